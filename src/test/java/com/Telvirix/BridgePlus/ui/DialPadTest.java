/*
 * Tests the dial pad on its own under Robolectric: key editing, the call log screen, the balance
 * line, contact picking through a fake contacts provider, the menu and the on flag. Only the
 * balance test talks to the provider stub; the rest need no network. Host.reset in tearDown clears
 * the engine and statics each test may leave behind.
 */
package com.Telvirix.BridgePlus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bridge.Global_variable;

import com.Telvirix.BridgePlus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

	/**
	 * JUnit makes a new instance per test, so every test starts with a fresh dial pad.
	 */
	private final HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
	private final EditText number = (EditText) home.findViewById(R.id.txtNumber);

	@After
	public void tearDown() {
		Host.reset();
	}

	private void press(int... ids) {
		for (int id : ids)
			home.findViewById(id).performClick();
	}

	@Test
	public void keysEditAtTheCursor() {
		press(R.id.n01, R.id.n02, R.id.n03, R.id.btnHash);
		assertEquals("123#", number.getText().toString());
		number.setSelection(1);
		// Keys insert at the cursor: with the cursor at 1, "123#" becomes "1923#" and the cursor
		// moves to 2.
		press(R.id.n09);
		assertEquals("1923#", number.getText().toString());
		assertEquals(2, number.getSelectionStart());
		// Delete removes the character before the cursor: "1923#" with cursor 2 loses '9', then
		// '1', leaving "23#" with the cursor at 0.
		press(R.id.del, R.id.del);
		assertEquals("23#", number.getText().toString());
		// At cursor 0 there is nothing before it, so delete changes nothing.
		press(R.id.del);
		assertEquals("23#", number.getText().toString());
		// A long press on 0 adds '+' and a long press on delete clears the field.
		home.findViewById(R.id.n00).performLongClick();
		assertEquals("23#+", number.getText().toString());
		home.findViewById(R.id.del).performLongClick();
		assertEquals("", number.getText().toString());

		InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(number, 0);
		number.performClick();
		// Tapping the number field must hide the soft keyboard.
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void starKeepsCallLogAndLogButtonListsCalls() throws Exception {
		// Fills the preferences logvalue reads, so exactly one row is logged.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("lastnameornumber", "555")
				.putString("time", "12").putString("currentdate", "15-12-2026").putString("currenttime", "20:40:00").commit();
		home.logvalue();
		press(R.id.log);
		// The log button's intent is launched by hand because Robolectric does not start
		// activities itself.
		Activity log = Host.start(shadowOf(home).getNextStartedActivity());
		ListView list = ((Newlog) log).getListView();
		// Number, length, date and time are joined by two spaces each.
		assertEquals("555  12  15-12-2026  20:40:00", list.getAdapter().getItem(0));

		// Star only types '*' and leaves the log with its one row.
		press(R.id.btnStar);
		assertEquals("*", number.getText().toString());
		assertEquals(1, new DatabaseHandler(home).getAllContacts().size());
	}

	@Test
	public void balanceShownAfterResumeOrTheReplyWhenRefused() throws Exception {
		Host.startStub();
		HomeScreen loggedIn = Host.login("bob", "hunter2");
		TextView balance = (TextView) loggedIn.findViewById(R.id.bal);
		Host.waitFor(() -> balance.getText().toString().startsWith("Balance"));
		assertEquals("Balance: EUR 1,234.56", balance.getText().toString());

		// A changed password makes the server refuse, and onResume refetches only because the
		// refresh flag is set.
		PreferenceManager.getDefaultSharedPreferences(loggedIn).edit().putString("password", "changed").commit();
		Global_variable.gRefreshBalance = 1;
		loggedIn.onResume();
		Host.waitFor(() -> Global_variable.gRefreshBalance == 0 && balance.getText().toString().contains("Invalid"));
		assertEquals("Balance: Invalid username or password", balance.getText().toString());
	}

	/** The phone's contacts: 1 Ann with one number, 2 Bob with two, 3 Cy with none. */
	public static class Contacts extends ContentProvider {
		private static final String[][] PHONES = { { "1", "Ann", "555" }, { "2", "Bob", "111" }, { "2", "Bob", "222" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A URI outside the phone table is a contact lookup, answered with a single _ID row
			// taken from the URI's last segment.
			if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				contact.addRow(new Object[] { uri.getLastPathSegment() });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { Phone.NUMBER });
			for (String[] row : PHONES) {
				// A name query matches by substring with '%' stripped, e.g. "%Bo%" matches Bob;
				// otherwise the argument is a contact id.
				boolean byName = selection.startsWith(Phone.DISPLAY_NAME);
				if (byName ? row[1].contains(args[0].replace("%", "")) : row[0].equals(args[0]))
					phones.addRow(new Object[] { row[2] });
			}
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Presses the contact button and answers the picker it opened with the given contact id.
	 */
	private void pick(long id) {
		press(R.id.contact);
		Intent picker = shadowOf(home).getNextStartedActivity();
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
	}

	@Test
	public void contactPickFillsThePad() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		pick(1);
		assertEquals("555", number.getText().toString());

		// Contact 2 has two numbers, so a chooser appears; item 1 picks the second number, which
		// is also saved as finalnum.
		pick(2);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);
		assertEquals("222", number.getText().toString());
		assertEquals("222", PreferenceManager.getDefaultSharedPreferences(home).getString("finalnum", ""));

		// Contact 3 has no numbers, so only a toast is shown.
		pick(3);
		assertEquals("Number is not saved", ShadowToast.getTextOfLatestToast());

		// A name lookup returns the first matching number, and no match gives "Unsaved".
		assertEquals("111", home.getPhoneNumber("Bo", home));
		assertEquals("Unsaved", home.getPhoneNumber("Zed", home));
	}

	@Test
	public void menuAboutAndSettings() {
		shadowOf(home).clickMenuItem(HomeScreen.ABOUT_MENU_ITEM);
		assertEquals("VoIP Dial Pad\nVersion 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// An engine exists here so the settings item can be seen to drop it before going back to
		// login.
		Receiver.engine(home);
		shadowOf(home).clickMenuItem(HomeScreen.CONFIGURE_MENU_ITEM);
		assertNull(Receiver.mObveliaEngine);
		assertTrue(home.isFinishing());
		assertEquals(RegisterAppScreenFromSetting.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onFlag() {
		// The flag starts false and reads true once set.
		assertFalse(HomeScreen.on(home));
		HomeScreen.on(home, true);
		assertTrue(HomeScreen.on(home));
	}
}
