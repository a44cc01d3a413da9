/*
 * Builds a string of n characters, each drawn from the 62 letters and digits by one shared
 * java.util.Random; n of zero gives an empty string.
 */
package bridge;

import java.util.Random;

public class Rendom {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random random = new Random();

	/** Returns n random letters and digits. */
	public static String getRendom(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
