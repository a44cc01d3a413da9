/*
 * Stores the call log in a SQLite table of name, time and date text columns. addContact appends
 * one row and getAllContacts reads every row back newest first; each call opens the database and
 * closes it before returning, so no connection is held between calls.
 */
package com.Telvirix.BridgePlus.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The call log. */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "callLog";
	private static final String TABLE_CALLS = "calls";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement _id grows with each insert, which is what lets getAllContacts sort by
		// insertion order.
		db.execSQL("create table calls(_id integer primary key autoincrement, "
				+ "name text, time text, date text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addContact(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("name", contact.name);
		values.put("time", contact.time);
		values.put("date", contact.date);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_CALLS, null, values);
		// Closing here means every insert costs a fresh open.
		db.close();
	}

	/** Every logged call, the latest first. */
	public List<Contact> getAllContacts() {
		List<Contact> list = new ArrayList<Contact>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_CALLS, new String[] { "name", "time", "date" }, null, null,
				null, null, "_id desc");
		while (c.moveToNext()) {
			list.add(new Contact(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		db.close();
		return list;
	}
}
