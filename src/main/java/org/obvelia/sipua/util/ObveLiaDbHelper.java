/*
 * Keeps saved login details in a private SQLite table: login, password, and two integer flags for
 * launching at phone start and auto-connecting on launch. It works like NotesDb: createTable runs
 * once on a new database, then rows are inserted, updated, deleted, counted and read by _id into
 * inner Row objects. Unlike NotesDb, query errors here are only logged or ignored and leave the
 * database open.
 */
package org.obvelia.sipua.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ObveLiaDbHelper {
	private static final String DATABASE_NAME = "IDTUROPE";
	private static final String DATABASE_TABLE = "user";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE =
		"create table user(_id integer primary key autoincrement, "
			+ "login text not null,pwd text not null,launchOnPhoneStart integer not null,autoCntOnLaunch integer not null);";
	
	private SQLiteDatabase db;
	
	public ObveLiaDbHelper(Context ctx) 
	{
		db=ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}
	
	
	public void createTable()
	{
	
		// Raises an error if the user table already exists, since the statement has no existence
		// check.
		db.execSQL(DATABASE_CREATE);
		
	}
	
	
	public void close() 
	{
		db.close();
	}

	
	/**
	 * The not-null columns make the insert fail for a null login or pwd, and insert reports that
	 * by returning -1, not by throwing.
	 */
	public void createRow(String login, String pwd, int lnchOnPhnstart, int autoCntOnLnch) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("login", login);
		initialValues.put("pwd", pwd);
		initialValues.put("launchOnPhoneStart", lnchOnPhnstart);
		initialValues.put("autoCntOnLaunch", autoCntOnLnch);
		db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public void deleteRow(long rowId) 
	{
		db.delete(DATABASE_TABLE, "_id=" + rowId, null);
	}

	
	public List<Row> fetchAllRows()
	{
		ArrayList<Row> ret = new ArrayList<Row>();
		try 
		{
			Cursor c =  db.query(DATABASE_TABLE, new String[] {
				"_id", "login","pwd","launchOnPhoneStart","autoCntOnLaunch" }, null, null, null, null, null);
			int numRows = c.getCount();
			// Moves to the first row so the loop reads getCount rows in order; an empty table
			// yields an empty list.
			if(!c.isFirst())
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) 
			{
				Row row = new Row();
				row._Id = c.getLong(0);
				row.login = c.getString(1);
				row.pwd = c.getString(2);
				row.launchOnPhoneStart = c.getInt(3);
				row.autoCntOnLaunch = c.getInt(4);
				ret.add(row);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e)
		 {
			Log.e("Exception on query", e.toString());
		}
		return ret;
	}
	
	public int noOfRows()
	{
		int numRows = 0;
		try 
		{
			Cursor c = db.query(DATABASE_TABLE, new String[] {"_id", "login","pwd","launchOnPhoneStart","autoCntOnLaunch" }, null, null, null, null, null);
			 numRows = c.getCount();
			 c.close();
		} 
		catch (SQLException e) 
		{
		}
		// Returns 0 when the query fails, since the exception is swallowed.
		return numRows;
	}

	public Row fetchRow(long rowId)
	{
		Row row = new Row();
		Cursor c = db.query(true, DATABASE_TABLE, new String[] { 
			"_id", "login","pwd","launchOnPhoneStart","autoCntOnLaunch" }, "_id=" + rowId, null, null, null, null, null);
		// When no row matches, the result keeps _Id 0, null strings and zero flags.
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			row._Id = c.getLong(0);
			row.login = c.getString(1);
			row.pwd = c.getString(2);
			row.launchOnPhoneStart = c.getInt(3);
			row.autoCntOnLaunch = c.getInt(4);
		}
		c.close();
		return row;
	}

	
	public void updateRow(long rowId, String login, String pwd, int lnchOnPhnstart, int autoCntOnLnch) 
	{
		ContentValues args = new ContentValues();
		args.put("login",login);
		args.put("pwd",pwd);
		args.put("launchOnPhoneStart",lnchOnPhnstart);
		args.put("autoCntOnLaunch",autoCntOnLnch);
		db.update(DATABASE_TABLE, args, "_id=" + rowId, null);
	}
	
	/**
	 * Row is an inner, non-static class, so its instances are created from inside the helper's
	 * fetch methods.
	 */
	class Row{

		public long _Id;
		public String login;
		public String pwd;
		public int launchOnPhoneStart;
		public int autoCntOnLaunch;
		
	}
}
