/*
 * Drives login end to end: each test starts the provider stub through Host, logs in, and checks
 * either the dial pad's labels or the latest toast, with Host.reset run after every test.
 */
package com.Telvirix.BridgePlus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import bridge.Global_variable;

import com.Telvirix.BridgePlus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Host.startStub();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void rightLoginOpensRegisteredDialPad() throws Exception {
		HomeScreen home = Host.login("alice", "secret");
		// The expected brand equals ProviderStub.BRAND, which the stub sends in its provisioning
		// reply.
		assertEquals("Stub Telecom", ((TextView) home.findViewById(R.id.BrandDialPad)).getText().toString());
		assertEquals("User: alice", ((TextView) home.findViewById(R.id.user)).getText().toString());
		assertEquals("Registered", ((TextView) home.findViewById(R.id.sttus)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		assertNull(Host.login("alice", "wrong"));
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deadServerShowsNetworkError() throws Exception {
		// None of the stub's servers listens on this port (they use 9002, 5060 and 5070), so
		// provisioning gets no HTTP answer.
		Global_variable.str_current_provision_url = "http://127.0.0.1:9";
		assertNull(Host.login("alice", "secret"));
		assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
	}
}
