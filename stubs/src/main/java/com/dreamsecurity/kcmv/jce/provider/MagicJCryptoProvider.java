package com.dreamsecurity.kcmv.jce.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import org.bouncycastle.crypto.engines.LEAEngine;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseBlockCipher;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the commercial "MJC" JCE provider, which no registry serves. It registers a
 * provider named "MJC" that hands every algorithm the library asks of it on to BouncyCastle;
 * the two flags of installProvider are ignored.
 */
public final class MagicJCryptoProvider extends Provider {

	private static final long serialVersionUID = 1L;

	private static final Provider BC = new BouncyCastleProvider();

	/** type, name asked by the library, BouncyCastle's name */
	private static final String[][] ALGORITHMS = {
		{ "Cipher", "SEED", "SEED" },
		{ "Cipher", "ARIA", "ARIA" },
		{ "Cipher", "AES", "AES" },
		{ "Cipher", "RSA", "RSA" },
		{ "KeyFactory", "RSA", "RSA" },
		{ "MessageDigest", "SHA-256", "SHA-256" },
		{ "MessageDigest", "SHA256", "SHA-256" },
		{ "MessageDigest", "SHA-512", "SHA-512" },
		{ "MessageDigest", "SHA512", "SHA-512" },
		{ "Mac", "HmacSHA256", "HMACSHA256" },
		{ "Mac", "HMAC-SHA256", "HMACSHA256" },
		{ "Mac", "HMACwithSHA256", "HMACSHA256" },
	};

	private MagicJCryptoProvider() {
		super("MJC", "1.0", "Stand-in provider handing on to BouncyCastle");
		for (String[] a : ALGORITHMS) {
			putService(new Delegate(this, a[0], a[1], a[2]));
		}
		putService(new Service(this, "Cipher", "LEA", LEA.class.getName(), null, null));
	}

	public static synchronized void installProvider(boolean ignored1, boolean ignored2) {
		if (Security.getProvider("MJC") == null) {
			Security.addProvider(new MagicJCryptoProvider());
		}
	}

	/** LEA block cipher: BouncyCastle has the engine but registers no cipher for it. */
	public static final class LEA extends BaseBlockCipher {
		public LEA() {
			super(new LEAEngine());
		}
	}

	private static final class Delegate extends Service {
		private final String bcName;

		Delegate(Provider provider, String type, String name, String bcName) {
			super(provider, type, name, MagicJCryptoProvider.class.getName(), null, null);
			this.bcName = bcName;
		}

		@Override
		public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
			return BC.getService(getType(), bcName).newInstance(constructorParameter);
		}
	}
}
