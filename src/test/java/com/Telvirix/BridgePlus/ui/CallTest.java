/*
 * Drives whole calls under Robolectric against a local provider stub that records each request it
 * receives as a text line. Each test logs in through Host, dials with the pad's buttons and then
 * checks the stub's lines, the call log and the activity state; Host.reset in tearDown halts the
 * engine so static state does not leak into the next test.
 */
package com.Telvirix.BridgePlus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import bridge.Global_variable;

import com.Telvirix.BridgePlus.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	@Before
	public void setUp() throws Exception {
		// The stub is started once per JVM, so its lines are cleared here to hold only this test's
		// traffic.
		Host.startStub();
		Host.stub.lines.clear();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	/**
	 * Logs in, presses the given keys, then Call; with no keys the number is empty.
	 */
	private HomeScreen dial(int... keys) throws Exception {
		HomeScreen home = Host.login("alice", "secret");
		for (int key : keys)
			home.findViewById(key).performClick();
		home.findViewById(R.id.btnCall).performClick();
		return home;
	}

	private List<Contact> callLog() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllContacts();
	}

	@Test
	public void callReachesFarEndThenBackHangsUpAndProbesTunnel() throws Exception {
		HomeScreen home = dial(R.id.n05, R.id.n05, R.id.n05);
		Host.waitForStub("SIP ACK");
		assertTrue(Host.stub.lines.contains("SIP INVITE sip:555@127.0.0.1 from alice"));
		assertFalse(Global_variable.str_ToTag_id.isEmpty());

		// The first back press is consumed without finishing the dial pad.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isFinishing());

		Host.stub.lines.clear();
		// The second back press finishes the activity, ends the call with BYE, sends the tunnel
		// probe and drops the engine.
		home.onBackPressed();
		Host.waitForStub("SIP REGISTER");
		assertTrue(home.isFinishing());
		assertNull(Receiver.mObveliaEngine);
		assertTrue(Host.stub.lines.contains("SIP BYE sip:555@127.0.0.1 from alice"));
		// The probe line must carry the leg identifier and this call's session id and end with the
		// user's name.
		assertTrue(Host.stub.lines.stream().anyMatch(l -> l.startsWith("TUNNEL " + Global_variable.a_leg_identifier + "  "
				+ Global_variable.str_Session_id) && l.endsWith("(alice)")));
		assertEquals("555", callLog().get(0).name);
	}

	@Test
	public void rejectedCallIsLoggedWithNoLength() throws Exception {
		// An empty number yields an INVITE to "sip:@host", which this test expects to be refused.
		dial();
		Host.waitFor(() -> !callLog().isEmpty());
		assertTrue(Host.stub.lines.contains("SIP INVITE sip:@127.0.0.1 from alice"));
		// A refused call is logged by ended(0), so its time is "0" plus the trailing comma.
		assertEquals("0,", callLog().get(0).time);
	}

	@Test
	public void exitEndsSessionAndStopsService() throws Exception {
		HomeScreen home = dial(R.id.n07);
		Host.waitForStub("SIP ACK");
		Host.stub.lines.clear();
		// Exit must also close the tunnel session and the SIP registration and stop
		// RegisterService.
		shadowOf(home).clickMenuItem(HomeScreen.EXIT_MENU_ITEM);
		Host.waitForStub("TUNNEL");
		Host.waitForStub("SIP REGISTER");
		assertTrue(home.isFinishing());
		assertEquals(RegisterService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void unregisteredEngineSendsUserToLogin() throws Exception {
		// Creates an engine that never registers, so the dial pad must refuse to call.
		Receiver.engine(RuntimeEnvironment.getApplication());
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(R.id.btnCall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are not registered please login again.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(RegisterAppScreenFromSetting.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void connectivityChangeReachesDialPad() throws Exception {
		Host.login("alice", "secret");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured because the dial pad's reaction to the broadcast is only
		// printed.
		System.setOut(new PrintStream(printed, true));
		try {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Host.waitFor(() -> printed.size() > 0);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Notification on Home screenConnected"));
	}
}
