/*
 * Wraps one cipher setup from the "MJC" provider: RSA decryption with OAEP and SHA-256 under a
 * PKCS#8 private key, or a block algorithm in CBC mode with PKCS5 padding under a raw key and IV.
 * The key field holds whichever key the constructor was given. Each call builds a fresh Cipher. On
 * any exception it logs the message and returns null, so callers must check the result for null.
 */
package com.Obrerio.Dguard.util;

import MelriRia.LoggerUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The agent's RSA private key (PKCS#8) for the policy file's key and IV, or a symmetric key and
 * IV for its rows. Failures are logged and give null.
 */
public class CipherManager {

	private String algorithm;
	private byte[] key;
	/**
	 * Set only by the three-argument constructor; an object built from the private key alone has
	 * no IV and suits decryptPrivateKey only.
	 */
	private byte[] iv;

	public CipherManager(String algorithm, byte[] privateKey) {
		this.algorithm = algorithm;
		this.key = privateKey;
	}

	public CipherManager(String algorithm, byte[] key, byte[] iv) {
		this.algorithm = algorithm;
		this.key = key;
		this.iv = iv;
	}

	public byte[] decryptPrivateKey(byte[] data) {
		try {
			PrivateKey privateKey = KeyFactory.getInstance("RSA", "MJC").generatePrivate(new PKCS8EncodedKeySpec(key));
			Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA256andMGF1Padding", "MJC");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			LoggerUtil.error("[CipherManager.decryptPrivateKey()] " + e.getMessage());
		}
		return null;
	}

	public byte[] encryptTwoway(byte[] data) {
		return twoway(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decryptTwoway(byte[] data) {
		return twoway(Cipher.DECRYPT_MODE, data);
	}

	private byte[] twoway(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "MJC");
			cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			LoggerUtil.error("[CipherManager.twoway()] " + e.getMessage());
		}
		return null;
	}
}
