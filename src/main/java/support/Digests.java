/*
 * Turns a string's UTF-8 bytes into a SHA-256 hex string.
 */
package support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 digests as 64 lowercase hex characters. */
public final class Digests {
	private Digests() {}

	public static String hexDigest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(64);
			// %02x pads each byte to two digits, so 10 gives 0a and the signed byte -1 gives ff.
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
