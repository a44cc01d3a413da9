/*
 * Masks an ASCII string by XOR-ing each byte with 0x70; for example 'A' (0x41) becomes '1' (0x31).
 */
package bridge;

public class Utils {

	/**
	 * XORs every byte with 0x70, as create_tunnel_probe_string does, keeping bytes that equal
	 * 0x70. Returns "FAILED" when the string can't be encoded.
	 */
	public static String Encrypt(String s) {
		try {
			byte[] b = s.getBytes("US-ASCII");
			for (int i = 0; i < b.length; i++) {
				if (b[i] != 0x70)
					b[i] = (byte) (b[i] ^ 0x70);
			}
			return new String(b, "US-ASCII");
		} catch (Exception e) {
			// Any exception, a null s included, ends here rather than reaching the caller, so
			// callers must check for this marker.
			return "FAILED";
		}
	}
}
