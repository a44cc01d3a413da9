/*
 * Stands in for the Android system in tests: starts the provider stub, launches activities from
 * intents, runs started services and pumps the main looper while background work finishes. login
 * chains these steps the way a user would, from the launcher to the dial pad, and reset clears the
 * static state the app keeps between tests.
 */
package com.Telvirix.BridgePlus.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import bridge.Global_variable;

import com.Telvirix.BridgePlus.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ProviderStub;

/** Plays Android's part for the tests and the start: launches, starts services, runs the loop. */
public class Host {

	public static ProviderStub stub;

	/** Starts the provider stub once and points the app at it instead of the address in the code. */
	public static void startStub() throws Exception {
		// The stub lives for the whole JVM and is started only on the first call.
		if (stub == null)
			stub = new ProviderStub().start();
		// Every call points provisioning at the stub's local HTTP port.
		Global_variable.str_current_provision_url = "http://127.0.0.1:" + ProviderStub.HTTP_PORT;
	}

	/** Drops what the last run left in the app's statics. */
	public static void reset() {
		// halt sends the un-REGISTER before the engine is dropped, so the stub sees the session
		// end.
		if (Receiver.mObveliaEngine != null)
			Receiver.mObveliaEngine.halt();
		// Safe before any engine exists, as with no receiver this only clears the field.
		Receiver.ignoreConnectivity(true);
		Receiver.mObveliaEngine = null;
		Global_variable.gRegisterState = "";
		Global_variable.gRefreshBalance = 0;
	}

	/** Runs the main loop until the condition holds, for up to 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 seconds; a timeout does not fail, the caller's
		// assertions do.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs UI work posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the stub to print a line that starts with the prefix. */
	public static void waitForStub(String prefix) throws InterruptedException {
		waitFor(() -> stub.lines.stream().anyMatch(l -> l.startsWith(prefix)));
	}

	/** Launches the manifest's launcher activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in from the launcher as a user would and returns the dial pad it opens, or null. */
	public static HomeScreen login(String user, String password) throws Exception {
		final Activity login = launch();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		// Either the service was started, meaning the reply named a server, or a toast reported
		// the failure.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null || ShadowToast.shownToastCount() > 0);
		Intent service = shadowOf(app).getNextStartedService();
		// No service means login was refused, so there is no dial pad to return.
		if (service == null)
			return null;
		// Robolectric records started services without running them, so the command is delivered
		// here by hand.
		Robolectric.buildService(RegisterService.class, service).create().startCommand(0, 1);
		// The login screen finishes only once notifyRegister sees the engine registered.
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		// A failed registration starts no activity, so null is returned after the wait runs out.
		return next == null ? null : (HomeScreen) start(next);
	}
}
