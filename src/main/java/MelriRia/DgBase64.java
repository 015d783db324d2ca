package MelriRia;

import java.util.Base64;

/**
 * Base64 for token files and daemon messages. The decoder ignores line breaks, so a token file
 * that ends in a newline still reads.
 */
public class DgBase64 {

	public static Base64.Encoder getEncoder() {
		return Base64.getEncoder();
	}

	/**
	 * The MIME decoder skips characters outside the Base64 alphabet, such as a trailing newline.
	 */
	public static Base64.Decoder getDecoder() {
		return Base64.getMimeDecoder();
	}
}
