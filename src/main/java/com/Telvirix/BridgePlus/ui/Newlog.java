/*
 * Shows the call log as a plain text list, one row per logged call, read once when the screen is
 * created, so calls logged while it is open do not appear until it is opened again.
 */
package com.Telvirix.BridgePlus.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** Lists the logged calls: number, length in seconds, date and time. */
public class Newlog extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> rows = new ArrayList<String>();
		for (Contact c : new DatabaseHandler(this).getAllContacts()) {
			// The stored time ends with a comma, as in "12,", and the date holds the date and the
			// clock time split by a comma, so swapping each comma for two spaces yields "555  12
			// <date>  <clock time>".
			rows.add(c.name + "  " + (c.time + c.date).replace(",", "  "));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
