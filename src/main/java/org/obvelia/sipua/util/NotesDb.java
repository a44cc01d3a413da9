/*
 * Stores call notes, each with a number and date, in a private SQLite table opened by each
 * instance. createTable must run once on a fresh database before rows are inserted or read; the
 * other methods insert, update, delete, count and read rows by _id, mapping them into NotesDbRows
 * objects.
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

public class NotesDb{
	private static final String DATABASE_NAME = "SBuzzDB";
	private static final String DATABASE_TABLE = "notestable";

	private static final String DATABASE_CREATE =
		"create table notestable(_id integer primary key autoincrement, "
			+ "notes text not null,number text not null,date text not null);";
	
	private SQLiteDatabase db;
	
	public NotesDb(Context ctx) 
	{
		
			// The database stays open from here until close is called.
			db= ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}
	
	
	public void createTable()
	{
	
		// Uses a plain create table, so SQLite raises an error if the table already exists; only
		// call this on a new database.
		db.execSQL(DATABASE_CREATE);
	}
	
	
	public void close() 
	{
		db.close();
	}

	
	public void createRow(String notes, String number, String date) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("notes", notes);
		initialValues.put("number", number);
		initialValues.put("date", date);
		db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public void deleteRow(long rowId) 
	{
		db.delete(DATABASE_TABLE, "_id=" + rowId, null);
	}

	
	public List<NotesDbRows> fetchAllRows()
	{
		ArrayList<NotesDbRows> ret = new ArrayList<NotesDbRows>();
		try 
		{
			Cursor c =  db.query(DATABASE_TABLE, new String[] {
				"_id", "notes","number","date" }, null, null, null, null, null);
			int numRows = c.getCount();
			// Positions on the first row so the loop reads exactly getCount rows; an empty table
			// gives an empty list.
			if(!c.isFirst())
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) 
			{
				NotesDbRows row = new NotesDbRows();
				row._Id = c.getLong(0);
				row.notes = c.getString(1);
				row.number = c.getString(2);
				row.date = c.getString(3);
				ret.add(row);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e)
		 {
			 // A failed query closes the database, so later calls on this instance fail until a
			 // new one is made.
			 close();
			Log.e("Exception on query", e.toString());
			
		}
		return ret;
	}
	
	public int noOfRows()
	{
		int numRows = 0;
		try 
		{
			Cursor c = db.query(DATABASE_TABLE, new String[] { "_id", "notes","number","date" },null, null, null, null, null);
			 numRows = c.getCount();
			 c.close();
		} 
		catch (SQLException e) 
		{
			close();
		}
		return numRows;
	}

	public NotesDbRows fetchRow(long rowId)
	{
		NotesDbRows row = new NotesDbRows();
		Cursor c = db.query(true, DATABASE_TABLE, new String[] { 
			"_id", "notes","number","date" }, "_id=" + rowId, null, null, null, null, null);
		// If no row has that id, the returned object keeps _Id 0 and null fields rather than being
		// null.
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			row._Id = c.getLong(0);
			row.notes = c.getString(1);
			row.number = c.getString(2);
			row.date = c.getString(3);
			
		}
		c.close();
		return row;
	}

	
	public void updateRow(long rowId, String notes, String number, String date)
	{
		ContentValues args = new ContentValues();
		args.put("notes",notes);
		args.put("number",number);
		args.put("date",date);
		db.update(DATABASE_TABLE, args, "_id=" + rowId, null);
	}
}
