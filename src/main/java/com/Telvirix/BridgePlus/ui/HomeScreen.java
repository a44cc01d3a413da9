/*
 * A dial-pad screen that edits a number field with its own keypad, can fill that field from a
 * picked contact, and places a call through the engine returned by Receiver.engine after a
 * registration check. onCreate binds the views and listeners, and onResume shows the registration
 * state and the balance text. When Global_variable.gRefreshBalance is 1 and the state reads
 * Registered, onResume fetches the balance on a worker thread first. State is shared through
 * static fields (home_activity, balanceString, the last-call fields) and the default
 * SharedPreferences. The settings-menu, exit-menu and back paths each halt any live engine and
 * null Receiver.mObveliaEngine before finishing; the exit and back paths also stop
 * RegisterService.
 */
package com.Telvirix.BridgePlus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bridge.Global_variable;

import com.Telvirix.BridgePlus.R;

import java.util.ArrayList;

import org.obvelia.sipua.ObveliaEngine;
import org.obvelia.sipua.http.Balance;
import org.obvelia.sipua.listener.ConnectivityStateListner;
import org.obvelia.sipua.listener.RegisterUIListener;

/**
 * Every keypad, star, hash, delete and call button reports to onClick(View). onResume registers
 * the activity as the engine and connectivity listener.
 */
public class HomeScreen extends Activity implements View.OnClickListener,RegisterUIListener,ConnectivityStateListner	{

	public static final boolean market = false;
	private static String applicationNtwrkInfo;
	public static final int FIRST_MENU_ID = Menu.FIRST;
	/**
	 * Item ids are offsets from Menu.FIRST, so the four ids differ; onCreateOptionsMenu adds only
	 * the configure, about and exit items.
	 */
	public static final int CONFIGURE_MENU_ITEM = FIRST_MENU_ID + 1;
	public static final int CALL_MENU_ITEM = FIRST_MENU_ID + 2;
	public static final int ABOUT_MENU_ITEM = FIRST_MENU_ID + 3;
	public static final int EXIT_MENU_ITEM = FIRST_MENU_ID + 4;
	/**
	 * Set in onCreate and cleared in both finish and onDestroy, so it holds an instance only while
	 * that instance is open.
	 */
	public static HomeScreen home_activity = null;

	public static final boolean release = true;
	TextView txtstatus, balance, Brand, user;
	ImageButton logBtn, contactBtn, btnCall, btnDel,logo;
	EditText txtNumber;
	Button btnStar, btnHash;
	public static String statesString = "";
	NetworkInfo info;
	/**
	 * These four are filled from preferences by logvalue, each defaulting to an empty string.
	 */
	public static String lastcall;
	public static String lastcallername;
	public static String cdate;
	public static String ctime;
	/**
	 * Written on the worker thread started in onResume and read on the UI thread; being static,
	 * the last fetched text outlives a recreated activity.
	 */
	private static String balanceString = "";
	Chronometer cmtr;
	String onenumber;
	protected static final String[] PEOPLE_PROJECTION = null;
	private ProgressDialog progressDialog;
	/**
	 * The about dialog is cancelled before a new one is built, so at most one is held here at a
	 * time.
	 */
	private static AlertDialog m_AlertDlg;

	/**
	 * Request code for the contact picker, matched in onActivityResult.
	 */
	static final int PICK_CONTACT = 1;

	/**
	 * Slot d holds the key for digit d, as bound in onCreate from n00 to n09.
	 */
	private Button[] btns = new Button[10];
	/**
	 * Created in onCreate on the main thread, so its posts run on the UI thread.
	 */
	private Handler handler = null;

	@Override
	public void onStart() {
		super.onStart();
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		// The balance request blocks, so it runs on a new thread and touches the view only through
		// runOnUiThread. If the state is not Registered, the thread ends and the flag stays 1, so
		// the next onResume tries again.
		if (Global_variable.gRefreshBalance == 1) {
			Thread trd = new Thread(new Runnable() {

				@Override
				public void run() {
					if (Global_variable.gRegisterState.trim().equalsIgnoreCase("Registered")) {
						RefreshBalance();
						Global_variable.gRefreshBalance = 0;
						
						runOnUiThread(new Runnable()	{
							@Override
							public void run() {
								if(balanceString=="")
								{
									balanceString = "NA";
								}
								balance.setText(balanceString);
								balance.setTextColor(Color.parseColor("#22d5fb"));
								
							}
							
						});
					}

				}

			});
			trd.start();
		} else{
			// With no refresh pending, the cached text is shown, or NA before any fetch has been
			// stored.
			if(balanceString=="")
			{
				balanceString = "NA";
			}
			balance.setText(balanceString);
			balance.setTextColor(Color.parseColor("#22d5fb"));
			
			
		}
		

		// Listeners are set again on each resume, so callbacks reach the instance that is now in
		// front.
		ObveliaEngine.setListener(this);
		Receiver.setConnetivityStateListner(this);
	
		if(Global_variable.gRegisterState!="")
		{
			txtstatus.setText(Global_variable.gRegisterState);
			txtstatus.setTextColor(Color.parseColor("#22d5fb"));
		}
		
	}

	/**
	 * Blocks until the request returns, so it must run off the UI thread as onResume does. It
	 * clears the refresh flag and prefixes the returned text, e.g. a return of 5.00 gives
	 * "Balance: 5.00".
	 */
	protected void RefreshBalance() {
		Balance bal = new Balance(this);
		balanceString = "";
		Global_variable.gRefreshBalance = 0;
		balanceString = "Balance: " + bal.SendHttpRequset();

	}
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("oncreate_homescreen");
		home_activity = this;
		setContentView(R.layout.dialpad_screen);

		Brand = (TextView) findViewById(R.id.BrandDialPad);
		// Missing preference keys give empty text, so a missing username still shows the label
		// "User: ".
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		String BrandFromPref = settings.getString("PREF_BRAND", "");
		Brand.setText(BrandFromPref);
		Brand.setTextColor(Color.parseColor("#22d5fb"));
		
		txtstatus = (TextView) findViewById(R.id.sttus);
		balance = (TextView) findViewById(R.id.bal);
		user = (TextView) findViewById(R.id.user);
		
		String t_user="User: ";	
		String tmp_user=settings.getString("username", "");
		t_user=t_user.concat(tmp_user);
		user.setText(t_user);
		user.setTextColor(Color.parseColor("#22d5fb"));
		

		
		logBtn = (ImageButton) findViewById(R.id.log);

		contactBtn = (ImageButton) findViewById(R.id.contact);

		txtNumber = (EditText) findViewById(R.id.txtNumber);
		// Tapping the field hides the soft keyboard, so the keypad buttons are the usual way to
		// enter digits.
		txtNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtNumber.getWindowToken(), 0);
			}
		});

		btns[0] = (Button) findViewById(R.id.n00);
		btns[1] = (Button) findViewById(R.id.n01);
		btns[2] = (Button) findViewById(R.id.n02);
		btns[3] = (Button) findViewById(R.id.n03);
		btns[4] = (Button) findViewById(R.id.n04);
		btns[5] = (Button) findViewById(R.id.n05);
		btns[6] = (Button) findViewById(R.id.n06);
		btns[7] = (Button) findViewById(R.id.n07);
		btns[8] = (Button) findViewById(R.id.n08);
		btns[9] = (Button) findViewById(R.id.n09);
		btnCall = (ImageButton) findViewById(R.id.btnCall);
		btnCall.setOnClickListener(this);

		btnStar = (Button) findViewById(R.id.btnStar);
		btnHash = (Button) findViewById(R.id.btnHash);
		btnStar.setOnClickListener(this);
		btnHash.setOnClickListener(this);
		btnDel = (ImageButton) findViewById(R.id.del);
		btnDel.setOnClickListener(this);
		// A long press on delete clears the whole number.
		btnDel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				txtNumber.setText("");
				return true;
			}
		});

		for (int i = 0; i <= 9; i++) {
			btns[i].setOnClickListener(this);
		}

		// A long press on 0 appends a plus sign at the end of the text, not at the cursor.
		btns[0].setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				txtNumber.append("+");
				return true;
			}
		});

		handler = new Handler();

		logBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast.makeText(HomeScreen.this, "Please wait...", Toast.LENGTH_SHORT).show();
				

				Intent calllogIntent1 = new Intent(HomeScreen.this, Newlog.class); // Newlog
				startActivity(calllogIntent1);

			}
		});

		// The picked contact comes back in onActivityResult under PICK_CONTACT.
		contactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);

				startActivityForResult(intent, PICK_CONTACT);

			}
		});

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case PICK_CONTACT:
			// The returned data is read only when the picker returns RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = getContentResolver().query(contactData, null, null,
						null, null);
				if (c.moveToFirst()) {

					String contactId = c.getString(c
							.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					// Strips the brackets from the list's text form, e.g. [555, 777] becomes "555,
					// 777", and a single entry becomes just that number or "Unsaved".
					onenumber = getPhoneNumbers(contactId).toString()
							.replace("[", "");
					onenumber = onenumber.replace("]", "").trim();
					System.out.println("3233242323423>>" + onenumber);

					// The phone rows are queried a second time to build the choices for the picker
					// dialog.
					final ArrayList<String> phonenumbers = getPhoneNumbers(contactId);
					final CharSequence[] cs = phonenumbers
							.toArray(new CharSequence[phonenumbers.size()]);

					System.out.println("243424242>>" + onenumber);

					// With two or more numbers, the user chooses one; the choice fills the field
					// and is also committed under the key finalnum.
					if (cs.length > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle("Pick a number to call");
						builder.setItems(cs,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										System.out
												.println("number selected from list..."
														+ String.valueOf(cs[which]));
										String finalnum = cs[which].toString();
										txtNumber.setText(finalnum);
										

										SharedPreferences.Editor edit = PreferenceManager
												.getDefaultSharedPreferences(HomeScreen.this)
												.edit();
										edit.putString("finalnum", finalnum);
										edit.commit();
									}
								});
						builder.show();
					} else {
						// A single entry of "Unsaved" is the placeholder from getPhoneNumbers for
						// a contact without numbers.
						if (!onenumber.equals("Unsaved")) {
							txtNumber.setText(onenumber);
						} else {
							Toast.makeText(this, "Number is not saved",
									Toast.LENGTH_LONG).show();
						}
					}

				}
				// The cursor is closed whether or not it had a row.
				c.close();
			}
			break;

		}
	}

	/**
	 * Collects the NUMBER of each Phone row whose CONTACT_ID equals id, with id bound as an
	 * argument. The list is never empty: with no rows it holds the single placeholder "Unsaved",
	 * which callers test for.
	 */
	private ArrayList<String> getPhoneNumbers(String id) {
		ArrayList<String> phones = new ArrayList<String>();
		Cursor cursor = this.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { id }, null);
		while (cursor.moveToNext()) {
			phones.add(cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		}
		cursor.close();
		if (phones.size() == 0)
			phones.add("Unsaved");
		return phones;
	}

	/**
	 * Returns the first number whose display name contains name anywhere, e.g. "Ann" matches
	 * "Joanna", or "Unsaved" when no row matches. Any % or _ in name acts as a LIKE wildcard.
	 */
	public String getPhoneNumber(String name, Context context) {
		String ret = null;
		// The name is passed as a bound argument so it cannot alter the query
		String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " like ?";
		String[] selectionArgs = new String[] { "%" + name + "%" };
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor c = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				selection, selectionArgs, null);
		if (c.moveToFirst()) {
			ret = c.getString(0);
		}
		c.close();
		if (ret == null)
			ret = "Unsaved";
		return ret;
	}

	/**
	 * Reads the boolean preference "on", false when unset; the setter below commits it at once.
	 */
	public static boolean on(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("on", false);
	}

	public static void on(Context context, boolean on) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean("on", on);
		edit.commit();
	}
	
	@Override
	public void onClick(View v) {
		String new_String;

		// Each key inserts at the cursor and moves the cursor past the new character, e.g. "123"
		// with the cursor at 1 and key 9 gives "1923" with the cursor at 2.
		int i_start = txtNumber.getSelectionStart();

		if (v == btns[0]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "0" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btns[1]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "1" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btns[2]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "2" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btns[3]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "3" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);

		} else if (v == btns[4]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "4" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);

		} else if (v == btns[5]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "5" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);

		} else if (v == btns[6]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "6" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btns[7]) {

			new_String = txtNumber.getText().toString().substring(0, i_start) + "7" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btns[8]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "8" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btns[9]) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "9" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btnStar) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "*" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);
			
			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btnHash) {
			new_String = txtNumber.getText().toString().substring(0, i_start) + "#" + txtNumber.getText().toString().substring(i_start);
			txtNumber.setText(new_String);

			if (txtNumber.getText().length() > 0)
				txtNumber.setSelection(i_start + 1);
		} else if (v == btnDel) {
			// Delete removes the character before the cursor, e.g. "1923" with the cursor at 2
			// gives "123" with the cursor at 1; at position 0 nothing changes.
			if (txtNumber.getText().length() > 0) {
				i_start = txtNumber.getSelectionStart();

				if(i_start != 0) {
					new_String = txtNumber.getText().toString().substring(0, i_start - 1) + txtNumber.getText().toString().substring(i_start);
					txtNumber.setText(new_String);

					if (txtNumber.getText().length() > 0)
						txtNumber.setSelection(i_start - 1);
				}
			}
		} else if (v == btnCall) {

			System.out.println("buttoncall_homescreen");
			runOnUiThread(new Runnable() {
				public void run() {
					// The post defers the check until the current click has been handled.
					handler.post(new Runnable() {
						public void run() {

							// Only an existing engine that reports not registered triggers the
							// dialog, which sends the user to RegisterAppScreenFromSetting and
							// finishes this screen. Every other case, including no engine at all,
							// goes to call_menu.
							boolean enginenull = Receiver.mObveliaEngine == null;
														
							if (!enginenull && !Receiver.engine(HomeScreen.this).isRegistered() ) {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
								builder.setMessage("You are not registered please login again.")
								       .setCancelable(false)
								       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	   Intent homeIntent = new Intent(HomeScreen.this, RegisterAppScreenFromSetting.class);
												startActivity(homeIntent);
												finish();
								           }
								       });
								AlertDialog alert = builder.create();
								alert.show();
							} else {
								call_menu();
							}
						}
					});
				}
			});
		}
	}

	void call_menu() {
		// Spaces are removed before dialing, e.g. "555 123" is dialed as "555123".
		String target = txtNumber.getText().toString().replace(" ", "");

		// Only the static reference is cleared; a dialog already shown is not cancelled here.
		if (m_AlertDlg != null)
			m_AlertDlg = null;

		String calledNo = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this).getString("", "");

		System.out.println("CALLED NO-->" + calledNo);

		// With an empty pad but a number already stored under the same key written below, no call
		// is placed. Any other case overwrites the stored number and dials.
		if (target.trim().length() == 0 && calledNo.trim().length() != 0) {
			System.out.println("From dial pad register failed case");
		} else {

			// Store the dialed number so it is available in case of failure
			SharedPreferences.Editor edit = PreferenceManager
					.getDefaultSharedPreferences(HomeScreen.this).edit();
			// Stores the raw field text, spaces included, while the call below uses target with
			// spaces removed.
			edit.putString("", txtNumber.getText().toString()); 

			edit.commit();

			String calledNo1 = PreferenceManager.getDefaultSharedPreferences(
					HomeScreen.this).getString("", "");
			System.out.println("CALLED NO-2----->" + calledNo1);

			String callPref = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("pref", " ");
			getResources().getStringArray(R.array.pref_values);
			Log.i("callPref", ""+callPref);

			// Hands the space-free number to the engine that Receiver.engine returns for this
			// context.
			Receiver.engine(this).call(target, true);
		}

	}

	/**
	 * Uses the context held in Receiver.mContext; "Unknown" is returned when that is null or the
	 * package is not found.
	 */
	public static String getVersion() {
		return getVersion(Receiver.mContext);
	}

	public static String getVersion(Context context) {
		String s = "Unknown";
		try {
			if (context == null) {
				return s;
			}

			PackageManager pm = context.getPackageManager();
			PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
			s = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

	/**
	 * Loads the last-call preferences into the static fields and stores one Contact row. Its
	 * second value is the time preference with a trailing comma, and its third is date and time
	 * joined by a comma, e.g. "d,t".
	 */
	public void logvalue() {
		
		 lastcall= PreferenceManager.getDefaultSharedPreferences(HomeScreen.this)
					.getString("outcallnum", "");
		 
		 lastcallername= PreferenceManager.getDefaultSharedPreferences(HomeScreen.this)
					.getString("lastnameornumber", "");


		 cdate = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this)
					.getString("currentdate", "");
		 ctime = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this)
					.getString("currenttime", "");
		 
		String timer = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this)
					.getString("time", "");
	 
		DatabaseHandler db =new  DatabaseHandler(this);
		db.addContact(new Contact(lastcallername,timer+",",cdate+","+ctime));
		
		System.out.println("xzzzz3223xz=");
		
		 
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The super result is returned, so menu display follows the base class.
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, ABOUT_MENU_ITEM, 0, R.string.menu_about).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, EXIT_MENU_ITEM, 0, R.string.menu_exit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, CONFIGURE_MENU_ITEM, 0, R.string.menu_settings).setIcon(
				android.R.drawable.ic_menu_preferences);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case CONFIGURE_MENU_ITEM:
			try {
				
				// The engine is halted and its static reference cleared before leaving, so every
				// null check on Receiver.mObveliaEngine then sees no engine.
				if (Receiver.mObveliaEngine != null)
				{
					Receiver.engine(this).halt();
					Receiver.mObveliaEngine = null;
				}
				
				Intent intent = new Intent(this, RegisterAppScreenFromSetting.class);
				this.startActivity(intent);
				
				HomeScreen.this.finish();
			}

			catch (ActivityNotFoundException e) {
			}
			break;

		case CALL_MENU_ITEM:
			call_menu();
			break;

		case ABOUT_MENU_ITEM:

			if (m_AlertDlg != null) {
				m_AlertDlg.cancel();
			}
			// Literal backslash-n pairs in the about text become line breaks, and ${VERSION} is
			// replaced with the package version name.
			m_AlertDlg = new AlertDialog.Builder(this)
					.setMessage(
							getString(R.string.about).replace("\\n", "\n")
									.replace("${VERSION}", getVersion(this)))
					.setTitle(getString(R.string.menu_about))
					.setIcon(R.drawable.logo_btn)
					.setCancelable(true).show();

			break;

		case EXIT_MENU_ITEM:
			
			// Connectivity changes are ignored before teardown starts.
			Receiver.ignoreConnectivity(true);
			Runnable terminateSession=new Runnable(){

				@Override
				public void run() {
					try {
						Receiver.TerminateSession();
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					
				}};
				
			// TerminateSession runs on its own thread, so the UI thread goes on to halt the engine
			// and finish without waiting for it.
			new Thread(terminateSession).start();
			
			// The same halt, stop-service and clear sequence as in onBackPressed.
			if(Receiver.mObveliaEngine != null){	
				Receiver.engine(this).halt();
				stopService(new Intent(this, RegisterService.class));
				Receiver.mObveliaEngine = null;
			}
			HomeScreen.this.finish();
			break;

		}

		return result;
	}

	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void finish() {
		super.finish();

		// Clearing here and in onDestroy leaves no stale reference whichever runs first.
		if (home_activity != null)
			home_activity = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (home_activity != null)
			home_activity = null;
	}
	
	/**
	 * Maps each NetworkInfo state to a display word; any state not listed, such as UNKNOWN, gives
	 * "Unknown".
	 */
	private String getNetworkStateString(NetworkInfo.State state) {
		String newStateString;
		switch (state) {
		case CONNECTED:
			newStateString = "Connected";
			break;
		case CONNECTING:
			newStateString = "Connecting";
			break;
		case DISCONNECTED:
			newStateString = "Disconnected";
			break;
		case DISCONNECTING:
			newStateString = "Disconnecting";
			break;
		case SUSPENDED:
			newStateString = "Suspended";
			break;
		default:
			newStateString = "Unknown";
			break;
		}
		return newStateString;
	}

	@Override
	public void notifiState(String stateListner) {
		// Only logs the notification; no view changes.
		System.out.println("Alex Notification on Home screen"+stateListner);
		
	}

	/**
	 * Shows a non-cancellable spinner before doInBackground starts the Newlog screen and dismisses
	 * it in onPostExecute. The result is always an empty string.
	 */
	class BackGroundProcess extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(HomeScreen.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Please wait.");
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resp = "";

			try {
				// The lock is this task object, not the activity.
				synchronized (this) {
					Intent msgIntent = new Intent(HomeScreen.this, Newlog.class); // Newlog
					startActivity(msgIntent);
				}

			} catch (Exception e) {
				System.out.println("Exception from RegisterAppScreenTwo in AsyncTask.");
			}

			return resp;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

		}

	}


	@Override
	public void notifyRegister() {
		
		
		
	}


	@Override
	public void onBackPressed() {
		// Same teardown as the exit menu, except TerminateSession runs here on the UI thread and
		// any exception from it is only logged.
		Receiver.ignoreConnectivity(true);
		if(Receiver.mObveliaEngine != null){
			Receiver.engine(this).halt();
			stopService(new Intent(this, RegisterService.class));
			Receiver.mObveliaEngine = null;
		}
		
		try {
			Receiver.TerminateSession();
		} catch (Exception e) {
			Log.i("Exception in Probe", "" + e.getMessage());
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
		// The back key is consumed here by moving the task to the background, which leaves the
		// activity alive and the engine running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        moveTaskToBack(true);
	        handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
}
