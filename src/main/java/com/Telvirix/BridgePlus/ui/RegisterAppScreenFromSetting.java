/*
 * Login screen: fills the fields from saved preferences, posts the typed credentials to the
 * provisioning URL on a worker thread and, when the reply names a SIP server, saves the
 * credentials, becomes the engine's listener and starts RegisterService. The engine later calls
 * notifyRegister from its own thread, and the screen then either opens HomeScreen and finishes or
 * shows the registration state. Toasts and activity changes are always posted to the UI thread,
 * because both the HTTP reply and the engine callback arrive on other threads.
 */
package com.Telvirix.BridgePlus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bridge.Global_variable;

import com.Telvirix.BridgePlus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.obvelia.sipua.ObveliaEngine;
import org.obvelia.sipua.http.HTTPserverResponce;
import org.obvelia.sipua.listener.RegisterUIListener;
import org.obvelia.sipua.util.ServerResponce;

/** The login screen: provisions the account, then waits for the engine to register. */
public class RegisterAppScreenFromSetting extends Activity implements RegisterUIListener {

	/**
	 * Set on every onCreate and shared statically, so it holds the application context of the
	 * latest login screen.
	 */
	public static Context registerAppContext;
	EditText username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerAppContext = getApplicationContext();
		setContentView(R.layout.login_screen);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		username.setText(settings.getString("username", ""));
		password.setText(settings.getString("password", ""));

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is trimmed but the password is sent exactly as typed.
				login(settings, username.getText().toString().trim(), password.getText().toString());
			}
		});
	}

	/** Sends the credentials to the provisioning server on a worker thread. */
	private void login(final SharedPreferences settings, final String user, final String pwd) {
		// The HTTP request blocks, so it runs here rather than on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("username", user));
				nameValuePair.add(new BasicNameValuePair("password", pwd));
				String reply = new HTTPserverResponce(RegisterAppScreenFromSetting.this)
						.httpreq(Global_variable.str_current_provision_url, nameValuePair);
				// Clearing this before parsing stops a server name left by an earlier login from
				// making a failed reply look accepted.
				Global_variable.sSip_Server = "";
				new ServerResponce(reply, RegisterAppScreenFromSetting.this).parseAll();

				// A reply without a SIP server is an error message, shown as it is
				if (Global_variable.sSip_Server.length() == 0) {
					show(reply);
					return;
				}
				// Credentials are saved only after a reply that names a server; commit writes them
				// before the service reads them.
				settings.edit().putString("username", user).putString("password", pwd)
						.putString("PREF_BRAND", Global_variable.sBrand).commit();
				// Flags that the balance must be fetched again for the new account.
				Global_variable.gRefreshBalance = 1;
				// Set before the service starts, so the engine's result after registering reaches
				// this screen.
				ObveliaEngine.setListener(RegisterAppScreenFromSetting.this);
				startService(new Intent(RegisterAppScreenFromSetting.this, RegisterService.class));
			}
		}).start();
	}

	private void show(final String message) {
		// Posted to the UI thread because show is also called from the login worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RegisterAppScreenFromSetting.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Opens the dial pad once the engine is registered, else says why not. */
	@Override
	public void notifyRegister() {
		// The engine calls this from its worker thread, so the check and any activity change are
		// moved to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// engine() returns the same instance the service registered; a newly created one
				// reports not registered.
				if (Receiver.engine(RegisterAppScreenFromSetting.this).isRegistered()) {
					startActivity(new Intent(RegisterAppScreenFromSetting.this, HomeScreen.class));
					finish();
				} else {
					// Holds, for example, "Registration failed: no answer" or a status code with
					// its reason text.
					show(Global_variable.gRegisterState);
				}
			}
		});
	}
}
