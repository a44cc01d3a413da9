/*
 * Plain holder for one notes row: id, note, number and date.
 */
package org.obvelia.sipua.util;

public class NotesDbRows{
	public long _Id;
	public String notes;
	public String number;
	public String date;
}
