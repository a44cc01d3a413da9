/*
 * Plain holder for one call-log row; the public fields are stored as given, with no checks.
 */
package com.Telvirix.BridgePlus.ui;

/** One row of the call log. */
public class Contact {
	public String name;
	public String time;
	public String date;

	public Contact(String name, String time, String date) {
		this.name = name;
		this.time = time;
		this.date = date;
	}
}
