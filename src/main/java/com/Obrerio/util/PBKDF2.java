/*
 * Derives keyLength bytes from a password and salt by PBKDF2 with HMAC-SHA256, one 32-byte block
 * at a time, and wraps any provider failure in IllegalStateException.
 */
package com.Obrerio.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (RFC 8018) with HMAC-SHA256, over the password bytes as given.
 */
public class PBKDF2 {

	public static byte[] deriveKey(byte[] password, byte[] salt, int iterations, int keyLength) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(password, "HmacSHA256"));
			int hLen = mac.getMacLength();
			byte[] out = new byte[keyLength];
			// For keyLength 48 and a 32-byte MAC, block 1 fills bytes 0 to 31 and block 2 fills
			// the last 16; keyLength 0 returns an empty array.
			for (int block = 1, pos = 0; pos < keyLength; block++, pos += hLen) {
				mac.update(salt);
				mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
				byte[] u = mac.doFinal();
				byte[] t = u.clone();
				for (int i = 1; i < iterations; i++) {
					u = mac.doFinal(u);
					for (int j = 0; j < t.length; j++) {
						t[j] ^= u[j];
					}
				}
				System.arraycopy(t, 0, out, pos, Math.min(hLen, keyLength - pos));
			}
			return out;
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
