/*
 * Fetches the account balance over HTTP with the saved credentials and returns it formatted for
 * display. It blocks until the reply arrives, so callers run it off the UI thread.
 */
package org.obvelia.sipua.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bridge.Global_variable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.obvelia.sipua.util.CommonMethods;

public class Balance {

	private Context ct;

	public Balance(Context c) {
		this.ct = c;
	}

	/**
	 * Posts the stored username and password to Global_variable.sAuthUrl and blocks for the reply.
	 * Returns the formatted balance, e.g. "USD 5.00", or the reply itself when it holds none.
	 */
	public String SendHttpRequset() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ct);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("username", settings.getString("username", "")));
		nameValuePair.add(new BasicNameValuePair("password", settings.getString("password", "")));
		String reply = new HTTPserverResponce(ct).httpreq(Global_variable.sAuthUrl, nameValuePair);
		String formatted = CommonMethods.getFormatedBalance(reply);
		// A reply that formats to nothing, such as a refusal message, is returned unchanged so the
		// user sees the server's text.
		return formatted.length() > 0 ? formatted : reply;
	}
}
