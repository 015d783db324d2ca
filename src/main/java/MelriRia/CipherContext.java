/*
 * Creates and hands out block ciphers, digests and HMACs for one key and IV, choosing SEED, ARIA,
 * LEA or AES (always CBC with PKCS5 padding) from an algorithm string. The four-argument
 * constructor builds one encrypt and one decrypt Cipher up front, and getEncCipher/getDecCipher
 * reset them to init_iv on each call. The keep-key constructor only stores the key and a base IV.
 * With that stored key, makeCipher builds a fresh cipher for each IV, and genRandomIV derives such
 * IVs from a packet sequence and the base IV. The first constructor also copies the first 16 key
 * bytes into mdKey, which backs getDigest and the HMAC key used by getMac and getHmacDigest.
 */
package MelriRia;

import PelnoVik.SecureDriverException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherContext {
    /** Cipher. */
    protected Cipher encCipher = null;
    
    /** Cipher. */
    protected Cipher decCipher = null;
    
    /** Cipher Algorithm ID. */
    protected String algID = null;

	/** hash Algorithm. */
	protected String hashAlg = null;
    
    /**
     * Key shared by encCipher and decCipher. makeCipher and destorySkey overwrite it, so a later
     * getEncCipher or getDecCipher re-initialises with whichever key was stored last.
     */
    SecretKey skey = null;
    SecretKeyFactory skf = null;
    
    /** hashkey */
    byte[] mdKey = new byte[16];
    /**
     * Separate copy of the whole key, filled only by the SHA256 and SHA512 branches.
     */
    byte[] salt = null;
    /**
     * HMAC-SHA256 key built from mdKey at the end of the first constructor. The keep-key
     * constructor leaves it null.
     */
    SecretKeySpec hmac_sks = null;
    
    /** rand iv enable */
    boolean rand_iv_flag = false;
    /**
     * Copy of the key made only when the keep-key constructor runs with keepKey true. makeCipher
     * builds its SecretKeySpec from this array.
     */
    byte[] rand_key;
    /**
     * Base IV mixed into every genRandomIV result. It becomes a copy of init_iv when keepKey is
     * true.
     */
    byte[] rand_iv = new byte[16];
    /**
     * Algorithm name that makeCipher switches on. It is set only by the keep-key constructor.
     */
    String rand_alg = null;
    
    /** initial vector. */
    byte[] init_iv;

    /**
     * Rejects keys that are not 16 or 32 bytes, then builds both ciphers for the chosen algorithm
     * with the same key and IV. Failures inside a branch are logged rather than thrown, so the
     * object can come back with null or uninitialised ciphers. getEncCipher and getDecCipher throw
     * only in the null case.
     */
    public CipherContext(String alg, byte[] key,
            byte[] init_iv) throws SecureDriverException 
    {
        
    	byte[] pad;
        
        // Example: a 24-byte key matches neither length and throws "Key Length Error : 24" before
        // any field except pad is touched.
        if(key.length == 16)
        {
        	pad = new byte[16];
        }
        else if(key.length == 32)
        {
        	pad = new byte[32];
        }
        else
        {
        	throw new SecureDriverException("Key Length Error : "+key.length);
        }
        
    	pad = new byte[16];
        
        byte[] sk = key;
        byte[] siv = init_iv;
        
        // Kept so that getEncCipher and getDecCipher can rewind both ciphers to this same IV on
        // every call.
        this.init_iv = init_iv;
        
        // Only this comparison ignores case. "seed" selects SEED, but "aria" or "aes" fail the
        // exact-match tests below and reach the final else, which builds ARIA.
        if (alg.equalsIgnoreCase("SEED")) 
        {
            
	        algID = "SEED/CBC/PKCS5Padding";
	        try 
	        {
	            skey = new SecretKeySpec(sk, "SEED");
	            
	            // Two instances are needed because a Cipher holds a single mode and its own CBC
	            // chaining state.
	            encCipher = Cipher.getInstance(algID,"MJC");
	            
	       		decCipher = Cipher.getInstance(algID,"MJC");

	            // Both directions start from the same key and IV, so decCipher reverses what
	            // encCipher produced for the same message.
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
	            
	            decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("SEED init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("SEED init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("SEED init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("SEED init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}
        	
        } 
        else if (alg.equals("ARIA")) 
        {		
	        algID = "ARIA/CBC/PKCS5Padding";
	        
	        try 
	        {
	            
	            skey = new SecretKeySpec(sk, "ARIA");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}
        	
        } 
        else if (alg.equals("ARIA256")) 
        {
			System.out.println("[CipherContext] ARIA256 start!");	
	        System.out.println("[CipherContext] ARIA256 key size : "+sk.length);	
        	algID = "ARIA/CBC/PKCS5Padding";
	        
	        try 
	        {
	            
	            skey = new SecretKeySpec(sk, "ARIA");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}        	
        }
        else if (alg.equals("LEA")) 
        {
        	
	        algID = "LEA/CBC/PKCS5Padding";
	        
	        try 
	        {
	            
	            skey = new SecretKeySpec(sk, "LEA");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}
        	
        }
        else if (alg.equals("LEA256")) 
        {
			System.out.println("[CipherContext] LEA256 start!");	
	        System.out.println("[CipherContext] LEA256 key size : "+sk.length);	
        	// Same LEA setup as the LEA branch. Only the console output differs, and the key
        	// length still decides the key size.
        	algID = "LEA/CBC/PKCS5Padding";
	        
	        try 
	        {
	            
	            skey = new SecretKeySpec(sk, "LEA");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("LEA init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}        	
        }
        else if (alg.equals("AES")) 
        {
			System.out.println("[CipherContext] AES start!");	
	        System.out.println("[CipherContext] AES key size : "+sk.length);	
        	algID = "AES/CBC/PKCS5Padding";
	        
	        try 
	        {
	            
	            skey = new SecretKeySpec(sk, "AES");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}        	
        }
        else if (alg.equals("AES256")) 
        {
			System.out.println("[CipherContext] AES256 start!");	
	        System.out.println("[CipherContext] AES256 key size : "+sk.length);	
        	algID = "AES/CBC/PKCS5Padding";
	        
	        try 
	        {
	            
	            skey = new SecretKeySpec(sk, "AES");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}
        }
        else if (alg.equals("SHA256")) 
        {
			System.out.println("[CipherContext] AES256 start!");	
	        System.out.println("[CipherContext] AES256 key size : "+sk.length);	
        	algID = "AES/CBC/PKCS5Padding";
	        hashAlg = "SHA-256";
	        
	        try 
	        {
	        	// Allocated at the key's own length (16 or 32), so the whole key is copied into
	        	// salt.
	        	salt = new byte[sk.length];
	        	System.arraycopy(sk,0, salt, 0, sk.length);
	        	
	            skey = new SecretKeySpec(sk, "AES");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}
        }
        else if (alg.equals("SHA512")) 
        {
			System.out.println("[CipherContext] AES256 start!");	
	        System.out.println("[CipherContext] AES256 key size : "+sk.length);	
        	algID = "AES/CBC/PKCS5Padding";
	        hashAlg = "SHA-512";
	        
	        try 
	        {
	        	salt = new byte[sk.length];
	        	System.arraycopy(sk,0, salt, 0, sk.length);
	        	
	            skey = new SecretKeySpec(sk, "AES");

	       		encCipher = Cipher.getInstance(algID,"MJC");
	       		
	       		decCipher = Cipher.getInstance(algID,"MJC");
	            
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
		       		
		       	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (NoSuchPaddingException ne) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ne.getMessage());
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (NoSuchAlgorithmException ae) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ae.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("AES init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}
        }
        else 
        {

	        try {
	        	
		        algID = "ARIA/CBC/PKCS5Padding";
	        	
		        skey = new SecretKeySpec(sk, "ARIA");

	       		encCipher = Cipher.getInstance(algID,"MJC");

	       		decCipher = Cipher.getInstance(algID,"MJC");
       		
	            encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(siv));
	       		
	       		decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(siv));
	            
        	} catch (InvalidAlgorithmParameterException re) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(re.getMessage());
        	} catch (Exception ge) {
	        	LoggerUtil.error("ARIA init failed");
	        	LoggerUtil.error(ge.getMessage());
        	}
        }
            
        // Runs after every branch, even when cipher setup failed. Because the length check allows
        // only 16 or 32 bytes, copying 16 bytes always fits; with a 32-byte key the last 16 bytes
        // play no part in the HMAC key.
        System.arraycopy(sk,0, mdKey, 0, 16);
        hmac_sks = new SecretKeySpec(mdKey, "HmacSHA256");
    }
    
    /* rand iv enable */
    public CipherContext(String rand_alg, byte[] key, byte[] init_iv, boolean keepKey) throws SecureDriverException 
    {
        
    	byte[] pad;
        
    	this.rand_alg = rand_alg;
    	
        if(key.length == 16)
        {
        	pad = new byte[16];
        	
        	// Copies the key and IV only when keepKey is true. Otherwise rand_key stays null, and
        	// makeCipher has no key to build from. init_iv needs at least 16 bytes or the copy
        	// throws ArrayIndexOutOfBoundsException.
        	if(keepKey)
        	{
	        	this.rand_key = new byte[16];
	    	  	this.rand_iv = new byte[16];
	    	  	System.arraycopy(key,0, this.rand_key, 0, 16);
	    	  	System.arraycopy(init_iv,0, this.rand_iv, 0, 16); 
        	}
        }
        else if(key.length == 32)
        {
        	pad = new byte[32];
        	
        	if(keepKey)
        	{
	        	this.rand_key = new byte[32];
	    	  	this.rand_iv = new byte[16];
	    	  	System.arraycopy(key,0, this.rand_key, 0, 32);
	    	  	System.arraycopy(init_iv,0, this.rand_iv, 0, 16);        		
        	}
        }
        else
        {
        	throw new SecureDriverException("Key Length Error : "+key.length);
        }
        
    	pad = new byte[16];
        
        byte[] sk = key;
        byte[] siv = init_iv;
        
        // Kept by reference as in the first constructor. It is read only by getEncCipher and
        // getDecCipher.
        this.init_iv = init_iv;
    }    

	/**
	 * Returns a new cipher keyed from rand_key with the caller's IV, in encrypt mode when
	 * encryptFlag is true and decrypt mode otherwise. SEED is matched case-insensitively, and
	 * every other name, including ARIA and ARIA256, yields ARIA. Errors are logged, and the result
	 * can be null, or an instance whose init failed. This method also overwrites the shared algID
	 * and skey fields, so later getEncCipher and getDecCipher calls re-initialise with the
	 * rand_key key.
	 */
	public Cipher makeCipher(byte[] iv,boolean encryptFlag) {
	    /** Cipher. */
	    	Cipher cipher = null;

	        if (this.rand_alg.equalsIgnoreCase("SEED")) 
	        {
	            
		        algID = "SEED/CBC/PKCS5Padding";
		        try 
		        {
		            skey = new SecretKeySpec(this.rand_key, "SEED");
		            
		            // A new instance is created on each call, so ciphers for different IVs do not
		            // share chaining state with each other or with encCipher and decCipher.
		            cipher = Cipher.getInstance(algID,"MJC");
		            
		            if(encryptFlag)
		            {
		            	cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
		            }
		            else
		            {
		            	cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
		            }
	            
	        	} catch (NoSuchPaddingException ne) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ne.getMessage());
	        	} catch (InvalidAlgorithmParameterException re) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(re.getMessage());
	        	} catch (NoSuchAlgorithmException ae) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ae.getMessage());
	        	} catch (Exception ge) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ge.getMessage());
	        	}
	        } 
	        else if (this.rand_alg.equals("ARIA")) 
	        {		
		        algID = "ARIA/CBC/PKCS5Padding";
		        try 
		        {
		            
		            skey = new SecretKeySpec(this.rand_key, "ARIA");

		            cipher = Cipher.getInstance(algID,"MJC");
		       		
		       		
		       		if(encryptFlag)
		            {
		            	cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
		            }
		            else
		            {
		            	cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
		            }
		       		
		       		
	        	} catch (NoSuchPaddingException ne) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ne.getMessage());
	        	} catch (InvalidAlgorithmParameterException re) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(re.getMessage());
	        	} catch (NoSuchAlgorithmException ae) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ae.getMessage());
	        	} catch (Exception ge) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ge.getMessage());
	        	}
	        	
	        } 	        
	        else if (this.rand_alg.equals("ARIA256")) 
	        {		
		        algID = "ARIA/CBC/PKCS5Padding";
		        try 
		        {
		            
		            skey = new SecretKeySpec(this.rand_key, "ARIA");

		            cipher = Cipher.getInstance(algID,"MJC");
		       		
		       		
		       		if(encryptFlag)
		            {
		            	cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
		            }
		            else
		            {
		            	cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
		            }
		       		
		       		
	        	} catch (NoSuchPaddingException ne) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ne.getMessage());
	        	} catch (InvalidAlgorithmParameterException re) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(re.getMessage());
	        	} catch (NoSuchAlgorithmException ae) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ae.getMessage());
	        	} catch (Exception ge) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ge.getMessage());
	        	}
	        	
	        }
	        else 
	        {

		        
			        // Fallback for any rand_alg not matched above, so an unrecognised name still
			        // produces an ARIA cipher of rand_key's length.
			        algID = "ARIA/CBC/PKCS5Padding";
		        try 
		        {
		            skey = new SecretKeySpec(this.rand_key, "ARIA");
		            cipher = Cipher.getInstance(algID,"MJC");
		            if(encryptFlag)
	            	{
	            		cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
	            	}
	            	else{
	            		cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));

	            	}

	        	} catch (NoSuchPaddingException ne) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ne.getMessage());
	        	} catch (InvalidAlgorithmParameterException re) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(re.getMessage());
	        	} catch (NoSuchAlgorithmException ae) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ae.getMessage());
	        	} catch (Exception ge) {
		        	LoggerUtil.error("SEED init failed");
		        	LoggerUtil.error(ge.getMessage());
	        	}
	        }
	        
	        
		        
	    	// This is null if getInstance failed, and non-null but uninitialised if only init
	    	// failed.
	    	return cipher;
	}


    /**
     * Returns an HMAC-SHA256 Mac from the SunJCE provider, keyed with hmac_sks, for callers that
     * feed data incrementally. Any exception is logged, and the caller then gets null or a Mac
     * that init rejected.
     */
    public Mac getMac() throws SecureDriverException {
        Mac mac = null;     
        
        try {
   

        	// Uses SunJCE here, while getHmacDigest asks the MJC provider for the same algorithm.
        	mac= Mac.getInstance("HmacSHA256", "SunJCE");

            if(mac == null) {
                throw new SecureDriverException("Cipher instance have to init.");
            }            
           
            mac.init(hmac_sks);

        }catch (NoSuchAlgorithmException ne) {
        	LoggerUtil.error(ne.getMessage());
        } catch (InvalidKeyException ike) {
        	LoggerUtil.error(ike.getMessage());
        } catch (Exception ge) {
        	LoggerUtil.error(ge.getMessage());
        }

        return mac;
    }

	/**
	 * Computes a hash of mdKey followed by src, using the algorithm in hashAlg from the MJC
	 * provider. It returns null when the provider or algorithm is unavailable. Example: with a
	 * 10-byte src, dbytes is 26 bytes, with mdKey in positions 0 to 15 and src in 16 to 25.
	 */
	public byte[] getDigest(byte[] src) throws SecureDriverException {

		MessageDigest instance = null;
		byte[] digest = null;
		byte[] dbytes = null;
		

		try {
			System.out.println("hashAlg : ["+hashAlg+"]");
			instance = MessageDigest.getInstance(hashAlg,"MJC");

			if(instance == null) {
				throw new SecureDriverException("Cipher instance have to init.");
			} 			
			
			// Sizes the buffer for mdKey followed by src; a null src fails here with a
			// NullPointerException that is not caught.
			dbytes = new byte[src.length + mdKey.length];
			
			System.arraycopy(mdKey, 0, dbytes, 0, mdKey.length);
			System.arraycopy(src, 0, dbytes, mdKey.length, src.length);
			
			instance.update(dbytes);

			digest = instance.digest();

		} catch (NoSuchProviderException e1) {
			LoggerUtil.error(e1.getMessage());
		} catch (NoSuchAlgorithmException e1) {
			LoggerUtil.error(e1.getMessage());
		} 
		
		return digest;
	}

	/**
	 * Computes HMAC-SHA256 over the whole src in one doFinal call, keyed with hmac_sks from the
	 * MJC provider. Every exception is logged and null is returned.
	 */
	public byte[] getHmacDigest(byte[] src) throws SecureDriverException {

		Mac instance = null;
		byte[] digest = null;
		

		try {

			instance = Mac.getInstance("HmacSHA256","MJC");

			if(instance == null) {
				throw new SecureDriverException("Cipher instance have to init.");
			} 			
			
			instance.init(hmac_sks);
			
			digest = instance.doFinal(src);

		} catch (NoSuchProviderException e1) {
			LoggerUtil.error(e1.getMessage());
		} catch (NoSuchAlgorithmException e1) {
			LoggerUtil.error(e1.getMessage());
		} catch (Exception e1) {
			LoggerUtil.error(e1.getMessage());
		} 
		
		return digest;
	}	
	/**
	 * Computes a plain SHA-256 hash with no key material. It returns null if the MJC provider or
	 * the "SHA256" algorithm name is unavailable. genRandomIV relies on this method.
	 */
	public byte[] getSHA256Digest(byte[] src) throws SecureDriverException {

		MessageDigest instance = null;
		byte[] digest = null;
		
		try {

			// The name is spelled without the hyphen used in hashAlg, so this works only if the
			// MJC provider also registers "SHA256".
			instance = MessageDigest.getInstance("SHA256","MJC");

			if(instance == null) {
				throw new SecureDriverException("Cipher instance have to init.");
			} 			
			instance.update(src);

			digest = instance.digest();

		} catch (NoSuchProviderException e1) {
			LoggerUtil.error(e1.getMessage());
		} catch (NoSuchAlgorithmException e1) {
			LoggerUtil.error(e1.getMessage());
		} 
		
		return digest;
	}

	/**
	 * Computes a plain SHA-512 hash of src with no key prefix. It returns null when the provider
	 * or algorithm lookup fails.
	 */
	public byte[] getSHA512Digest(byte[] src) throws SecureDriverException {

		MessageDigest instance = null;
		byte[] digest = null;
		

		try {

			instance = MessageDigest.getInstance("SHA512","MJC");

			if(instance == null) {
				throw new SecureDriverException("Cipher instance have to init.");
			} 			
			instance.update(src);

			digest = instance.digest();

		} catch (NoSuchProviderException e1) {
			LoggerUtil.error(e1.getMessage());
		} catch (NoSuchAlgorithmException e1) {
			LoggerUtil.error(e1.getMessage());
		} 
		
		return digest;
	}


    /**
     * Returns encCipher without re-initialising it, so it carries on from whatever key and IV its
     * last init set. Throws if the first constructor never created it.
     */
    public Cipher getRandIVEncCipher() throws SecureDriverException {
        if(encCipher == null) {
            throw new SecureDriverException("Cipher instance have to init.");
        }
        return encCipher;
    }

    /**
     * Counterpart of getRandIVEncCipher for decCipher, also returned without re-initialising.
     */
    public Cipher getRandIVDecCipher() throws SecureDriverException {
        if(decCipher == null) {
            throw new SecureDriverException("Cipher instance have to init.");
        }
        return decCipher;
    }
        
    /**
     * Re-initialises encCipher with skey and init_iv on every call, so each message encrypted
     * through this getter starts from init_iv. A failed init is only printed, and the cipher is
     * returned anyway.
     */
    public Cipher getEncCipher() throws SecureDriverException {
        if(encCipher == null) {
            throw new SecureDriverException("Cipher instance have to init.");
        }
        
        try {
        	encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(init_iv));
	            
    	} catch (Exception ge) {
            ge.printStackTrace();
    	}        
        
        
        return encCipher;
    }

    /**
     * Mirrors getEncCipher for decryption. It rewinds decCipher to skey and init_iv so it can
     * decrypt output from a freshly fetched encCipher.
     */
    public Cipher getDecCipher() throws SecureDriverException {
    	
        if(decCipher == null) {
            throw new SecureDriverException("Cipher instance have to init.");
        }
        
        try {
        	decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(init_iv));
	            
    	} catch (Exception ge) {
            ge.printStackTrace();
    	}
        
        
        return decCipher;
    }
   
    /**
     * Replaces skey, rand_key and rand_iv with fresh 16-byte arrays and rebuilds both ciphers as
     * SEED ciphers on those arrays. mdKey, hmac_sks, salt and init_iv keep their values. Failures
     * are logged and not thrown.
     */
    public void destorySkey() throws SecureDriverException
    {
    	byte[] zKey = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    	byte[] zIv = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    	
  		try 
  		{
      		// skey and rand_key are built from the same zKey array, and rand_iv now points at zIv.
      		// Later makeCipher and genRandomIV calls use these arrays.
      		skey = new SecretKeySpec(zKey, "SEED");
      		rand_key = zKey;
      		rand_iv = zIv;
      		
      		// SEED is used whatever algorithm the object was built for. A following getEncCipher
      		// re-initialises this SEED cipher with skey and init_iv.
      		encCipher = Cipher.getInstance("SEED/CBC/PKCS5Padding","MJC");

      		decCipher = Cipher.getInstance("SEED/CBC/PKCS5Padding","MJC");
      		
      		encCipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(zIv));
      		      		
      		decCipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(zIv));
      		
      	} catch (NoSuchAlgorithmException ne) {
        	LoggerUtil.error("Skey Zero failed");
        	LoggerUtil.error(ne.getMessage());
      	} catch (NoSuchProviderException nne) {
        	LoggerUtil.error("Skey Zero failed");
        	LoggerUtil.error(nne.getMessage());
      	} catch (InvalidKeyException ie) {
        	LoggerUtil.error("Skey Zero failed");
        	LoggerUtil.error(ie.getMessage());
    	} catch (NoSuchPaddingException ge) {
        	LoggerUtil.error("Skey Zero failed");
        	LoggerUtil.error(ge.getMessage());
    	} catch (InvalidAlgorithmParameterException ge) {
        	LoggerUtil.error("Skey Zero failed");
        	LoggerUtil.error(ge.getMessage());
    	} 	
    }
    

    /**
     * Derives a 16-byte IV by hashing the 6-byte packet sequence followed by the 16-byte rand_iv
     * with SHA-256 and keeping the first 16 of the 32 digest bytes. The same sequence and rand_iv
     * always give the same IV, and different sequences give different inputs. On any failure, such
     * as packetSeq shorter than 6 bytes or a null digest, the trace is printed and the freshly
     * allocated 16-byte array is returned unchanged.
     */
    public byte[] genRandomIV(byte[] packetSeq)
    {
    	byte[] buf = new byte[6+16]; 
    	byte[] rtn = new byte[16];
    	
    	try
    	{
    		// Only the first 6 bytes of packetSeq count, so sequences that differ only after byte
    		// 6 yield the same IV. Example: the layout is buf[0..5] for the sequence and
    		// buf[6..21] for rand_iv.
    		System.arraycopy(packetSeq,0, buf, 0, 6); 
    		System.arraycopy(rand_iv,0, buf, 6, 16);
    		
    		System.arraycopy(getSHA256Digest(buf),0, rtn, 0, 16);
    		
    	}catch(Exception ne) {
    		ne.printStackTrace();
    	}
    	    	
    	return rtn;
    }
}
