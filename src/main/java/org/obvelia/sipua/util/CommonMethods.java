/*
 * Static helpers for the client: formatting a server balance reply as a currency string, splitting
 * text on a literal separator, building the user-agent string, and appending timestamped lines to
 * a log file on external storage. The user-agent and IMEI helpers read the shared context in
 * Receiver.mContext and a preference through RegisterAppScreenFromSetting.registerAppContext, so
 * both must be set before those helpers are called.
 */
package org.obvelia.sipua.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import bridge.Global_variable;

import com.Telvirix.BridgePlus.R;
import com.Telvirix.BridgePlus.ui.Receiver;
import com.Telvirix.BridgePlus.ui.RegisterAppScreenFromSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class CommonMethods {

	/***
	 * This function formats the string to show balance with currency symbol
	 * with seperators like; .
	 * 
	 * @param unformattedString
	 *            obtained from server
	 * @return String to show balance
	 */
	public static String getFormatedBalance(String unformattedString) {
		// Stays empty if any step below throws, so a short or malformed reply yields an empty
		// string rather than an exception.
		String s = "";

		try {
			String account_plan[] = unformattedString.split("\n");
			// Only the second line of the reply is used; in its semicolon fields, field 0 is
			// name:amount, field 2 has the currency between its first pair of quotes, and field 3
			// has the DecimalFormat pattern between quotes.
			account_plan = account_plan[1].split(";");

			System.out.println("Rs------------>>" + account_plan[0]);
			String curren = account_plan[2].split("\"")[1];
			String value = account_plan[0].split(":")[1];

			// The amount arrives in hundredths, e.g. 1234567 with pattern #,##0.00 gives 12345.67,
			// shown as "INR 12,345.67" in a locale with comma grouping.
			double currencyValue = Double.parseDouble(value.trim()) / 100;
			String displayMask = account_plan[3].split("\"")[1];

			DecimalFormat formatter = new DecimalFormat(displayMask);

			String formattedBalance = formatter.format(currencyValue);
			// obtain formatted balance from decimal format + seperator etc.

			s = curren + " " + formattedBalance;

		} catch (Exception e) {
		}

		return s;

	}

	private static String getValueWithDiaplayMask(float value) {
		try {
			String strValue[] = String.valueOf(value).split("\\.");

			StringBuffer sb = new StringBuffer(strValue[0]);

			// Walks i down from the digit count and inserts a comma wherever i digits remain to
			// its right, e.g. 1234567.0f gives commas at i=6 and i=3 and returns "1,234,567.0";
			// three digits or fewer are left as they are.
			for (int i = sb.length(); i > 0 && sb.length() > 3;) {
				if (i % 3 == 0) {
					sb.insert(sb.length() - i, ',');
				}
				i--;
			}

			return sb.toString() + "." + strValue[1];

		} catch (Exception e) {
			System.out.println("Exception  ==  " + e.getMessage());
			return "";
		}
	}

	/***
	 * Searches the string original for tokens separated by separator. If tokens
	 * found then add it to vector.
	 * 
	 * @param original
	 *            string which is to split
	 * @param separator
	 *            delimiter
	 * @return String Array of splitted token
	 */
	public static String[] split(String original, String separator) {
		// The separator is literal text, not a regex, and empty pieces are kept: split("a,,b,",
		// ",") returns {"a", "", "b", ""}, and input without the separator returns one element.
		Vector nodes = new Vector();

		// Parse nodes into vector
		int index = original.indexOf(separator);
		while (index >= 0) {
			nodes.addElement(original.substring(0, index));
			original = original.substring(index + separator.length());
			index = original.indexOf(separator);
		}
		// Get the last node
		nodes.addElement(original);

		// Create splitted string array
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				result[loop] = (String) nodes.elementAt(loop);
			}
			return result;
		}

		return result;
	}

	/******* Returns the device IMEI ********/
	private static String getIMEINumber() {
		String number = null;
		TelephonyManager telephonyManager = (TelephonyManager) Receiver.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			number = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return number;
	}

	

	static final String APP_NAME = "Boss";
	static char key[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	/**
	 * Keeps only the digits 0 to 9, e.g. "1.0.0" becomes "100"; after each deletion the scan
	 * restarts at the first character.
	 */
	static String removeDots(String strbuffer) {
		StringBuffer buffer = new StringBuffer(strbuffer);
		for (int i = 0; i < buffer.length();) {
			if (isKeyMatch(buffer.charAt(i))) {
				i++;
			} else {
				buffer = buffer.deleteCharAt(i);
				i = 0;
			}
		}
		return buffer.toString().trim();
	}

	private static boolean isKeyMatch(char keyy) {
		for (int i = 0; i < key.length; i++) {
			if (keyy == key[i])
				return true;
		}
		return false;
	}

	/******* Finds out the user agent and return resulted user agent ********/
	public static String getUserAgent() {
		String app_ver = "1.0.0";
		String ports = "01";
		String forAscent = "BR";
		String forMobile = "MA";
		String forSIP = "S";
		String versionName = "";
		String app_CodeStr = "";

		String app_name = Receiver.mContext.getResources().getString(
				R.string.app_name);

		try {
			versionName = Receiver.mContext.getApplicationContext()
					.getPackageManager().getPackageInfo(
							Receiver.mContext.getApplicationContext()
									.getPackageName(), 0).versionName;
			int app_CodeInt = Receiver.mContext.getApplicationContext()
					.getPackageManager().getPackageInfo(
							Receiver.mContext.getApplicationContext()
									.getPackageName(), 0).versionCode;
			app_CodeStr = app_CodeInt + "";

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// Joins the brand from the last parsed server response and the saved auth preference,
		// which is empty when unset, with an underscore.
		String sBrand = Global_variable.sBrand + "_"
				+ PreferenceManager.getDefaultSharedPreferences(RegisterAppScreenFromSetting.registerAppContext).getString("auth", "");
		
		String pltfrm = "ORIG/" + forAscent + forMobile + ports + forSIP
				+ removeDots(app_ver);
		String serial_no = "SN/" + getIMEINumber() + " (Android "
				+ versionName + ")";
		// The returned agent is the fixed prefix, the current network value and that brand text,
		// joined by underscores.
		String userAgent = "AN_BR3DGE_V4_" + Global_variable.g_network + "_" + sBrand;
		Log.i("appName", userAgent);
		return userAgent;

	}
	private static boolean writeLog = false;

	public static void writeLog(String log) {
		try {
			// Nothing is written while the flag is false; when true, each call opens the file in
			// append mode, writes a newline, timestamp and message, then closes it, and failures
			// are only printed.
			if (writeLog) {
				long time = System.currentTimeMillis();
				SimpleDateFormat df1 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				String date_time = df1.format(new Date(time));

				FileOutputStream fOut = new FileOutputStream(new File(
						"/sdcard/BossLog.txt"), true);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);

				osw.append("\n" + date_time + " : " + log);
				osw.flush();
				osw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
