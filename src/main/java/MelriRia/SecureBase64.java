package MelriRia;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 for encrypted column values. Malformed input is reported as IOException.
 */
public class SecureBase64 {

	/**
	 * lineBreak picks MIME output, cut into 76-character lines with CRLF; otherwise one unbroken
	 * line.
	 */
	public static byte[] encode(byte[] data, boolean lineBreak) throws IOException {
		return lineBreak ? Base64.getMimeEncoder().encode(data) : Base64.getEncoder().encode(data);
	}

	/**
	 * The basic decoder rejects line breaks.
	 */
	public static byte[] decode(byte[] data) throws IOException {
		try {
			return Base64.getDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
