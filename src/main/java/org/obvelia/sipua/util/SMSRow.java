/*
 * Plain holder for one SMS row: id, message, number, name, time.
 */
package org.obvelia.sipua.util;

public class SMSRow {
	
	public long _Id;
	public String msg;
	public String number;
	public String name;
	public String time;
	}
