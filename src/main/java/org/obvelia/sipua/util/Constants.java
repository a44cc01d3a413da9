/*
 * Holds one app-wide mutable call number string, starting empty.
 */
package org.obvelia.sipua.util;

public class Constants {

	public static String callNo = "";

}
