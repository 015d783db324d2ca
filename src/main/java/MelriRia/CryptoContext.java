/*
 * Encrypts, decrypts, masks and digests column values for a session that has logged in against a
 * policy daemon. A caller sets a SecureContext and a SecureUser, then calls Login. After that, the
 * user's PolicyInfo map and the context's CipherContext map, both keyed by the same string, drive
 * the key-based encrypt, decrypt and digest methods. The key-based encrypt and decrypt entry
 * points check the policy's permissions and its date, time and week-day windows, then hand the
 * policy and cipher context to a protected worker. The workers cover strings (Base64 text with an
 * optional random-IV prefix, a plain prefix or suffix and a length prefix), raw byte arrays, and
 * streams cut into separately sealed chunks. Login locks the shared SecureContext, while most
 * encrypt and decrypt entry points are synchronized on this instance.
 */
package MelriRia;

import PelnoVik.NetworkException;
import PelnoVik.SecureDriverException;
import PelnoVik.SecureManagerException;

import ValraTix.ColumnContext;
import ValraTix.SubCryptoLocation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoContext {

	/**
	 * Holds the shared settings and the cipher context map. Both Login overloads lock on it, so it
	 * must be set through setSecureContext before any login call, or the synchronized block throws
	 * NullPointerException.
	 */
	protected SecureContext		sc = null;
	protected SecureUser		secureUser = null;
	/**
	 * Policy daemon connection taken from secureUser after a successful login; it stays null until
	 * then.
	 */
	protected PolicyDaemonIF	conn = null;
	/**
	 * Set once a login succeeds. Both Login overloads return true at once while it is set, so a
	 * later call does not log in a second time.
	 */
	protected boolean			isLogin = false;
	/**
	 * Charset name copied from the SecureContext at login, only when chSet_flag is on. The string
	 * encrypt and decrypt workers convert with it when set and with the platform default
	 * otherwise.
	 */
	private String				chSet = null;
	private boolean				chSet_flag = false;
	/**
	 * Together with DEF_BLOB_DEC_LENGTH this fixes the stream layout. The decrypt side cuts input
	 * at 1920 bytes and calls doFinal once per piece, so every full 1919-byte plaintext chunk must
	 * encrypt to exactly 1920 bytes.
	 */
	private final int			DEF_BLOB_ENC_LENGTH = 1919;		// plaintext chunk size for stream encryption
	private final int			DEF_BLOB_DEC_LENGTH = 1920;  	// ciphertext chunk size for stream decryption
	/**
	 * Login credentials, empty until Login(String, String) stores them. The seven-argument
	 * setSecureUser calls length() on both, so they must never be set to null.
	 */
	protected String			sID = "";
	protected String			sPWD = "";	
	private static long         dofinal = 0;
	private static long         getCipher = 0;
	private static long         decTime = 0;
	/**
	 * Server name of the first daemon entry in the context's pool, captured at login and sent with
	 * each log-server record.
	 */
	private String				serverName = null;
	
	
	/**
	 * Creates the SecureUser only once; later calls leave the existing one untouched. When an
	 * earlier Login has already stored both credentials, they take the place of altId and altPwd;
	 * if either is still empty, the given alternates are used.
	 */
	public void setSecureUser(String userName, String userPwd, String userRole, String userGroup, String userHost, String altId, String altPwd) throws SecureDriverException
	{
		if(secureUser == null) {
			if(sID.length() == 0 || sPWD.length() == 0){
				secureUser = new SecureUser(userName, userPwd, userRole, userGroup, userHost, altId, altPwd);
				secureUser.setSecureContext(sc);
			}else{
				secureUser = new SecureUser(userName, userPwd, userRole, userGroup, userHost, sID, sPWD);
				secureUser.setSecureContext(sc);				
			}
		}
	}
	
	/**
	 * Five-argument form with no alternate credentials. Like the other form, it does nothing once
	 * a SecureUser exists.
	 */
	public void setSecureUser(String userName, String userPwd, String userRole, String userGroup, String userHost) throws SecureDriverException
	{
		if(secureUser == null) {
			secureUser = new SecureUser(userName, userPwd, userRole, userGroup, userHost);
			secureUser.setSecureContext(sc);
		}
	}
	
	public SecureUser getSecureUser() {
		return secureUser;
	}
	
	/**
	 * Calls straight into secureUser, so one of the setSecureUser forms must run first or this
	 * throws NullPointerException.
	 */
	public void setSecureDBInfo(String dbName, String dbHost, String dbPort) throws SecureDriverException {
		secureUser.setDbInfo(dbName, dbHost, dbPort);
	}
		
	public void setSecureContext(SecureContext sc) {
		this.sc = sc;
	}
	
	public boolean getIsLogin() { return isLogin; }
	
	public SecureContext getSecureContext() { return sc; }
	
	public String getLoginID() { return sID; }
	
	/**
	 * Logs in with explicit credentials. The whole check-and-set runs under a lock on the shared
	 * SecureContext, so two threads cannot both pass the isLogin test and log in twice. A failed
	 * login clears the user, sends a failure record when log-server logging is on, and returns
	 * false with isLogin still false. Success keeps the daemon connection, marks the session
	 * logged in and reads the charset setting.
	 */
	public Boolean Login(String sID, String sPWD)
	throws SecureDriverException,
		   NetworkException,
		   NoSuchAlgorithmException,
		   InvalidKeyException,
		   InvalidKeySpecException,
		   NoSuchPaddingException,
		   InvalidAlgorithmParameterException,
		   IllegalBlockSizeException,
		   NoSuchProviderException,
		   BadPaddingException,
		   InvalidParameterSpecException,
		   IOException
	{
		Boolean ret = null;

		synchronized(sc) {	
			if(isLogin) return new Boolean(true);
			
			// Credentials are stored before the attempt, so they stay set even when the login
			// below fails.
			this.sID = sID;
			this.sPWD = sPWD;
			secureUser.setSecureContext(sc);

			LoggerUtil.setLogServer(sc.getLogServerIP(), sc.getLogServerPort());
			serverName = ((DaemonInfo)(sc.getDaemonInfoPool()).get(0)).getServerName();
			
			// On failure clear() runs on the user and isLogin stays false, so a later call makes a
			// fresh attempt.
			if( !secureUser.login(sID, sPWD) ) {	
				secureUser.clear();
				ret = new Boolean(false);
				 if(sc.getLogServerFlag()) LoggerUtil.send(serverName,sID , 1, 3, 5, "", "","Login Fail" ,"");
				return ret;
			}
			
			conn = secureUser.getPolicyDaemonIF();
			isLogin = true;

			// Charset handling is decided here once per session. With the flag off, chSet keeps
			// its earlier value (null on a first login) and is not used.
			chSet_flag = sc.getEncodingFlag();
			if(chSet_flag)
				chSet = sc.getEncodingType();			

			// Login Success!!
			if(sc.getLogServerFlag()) LoggerUtil.send(serverName, sID, 1, 3, 5, "", "", "Login Success!","");

			LoggerUtil.info("crypto context, login process success");
			ret = new Boolean(true);
		}
		return ret;
	}
	
	/**
	 * Logs in with credentials the SecureUser already holds. Unlike the two-argument form, it sets
	 * no log server, sends no log records and does not read the encoding flag, so chSet_flag and
	 * chSet keep whatever values they had.
	 */
	public Boolean Login()
	throws SecureDriverException,
	 	   NetworkException,
	 	   InvalidKeyException,
	 	   NoSuchAlgorithmException,
	 	   InvalidKeySpecException,
	 	   NoSuchPaddingException,
	 	   InvalidAlgorithmParameterException,
	 	   IllegalBlockSizeException,
	 	   NoSuchProviderException,
	 	   BadPaddingException,
	 	   InvalidParameterSpecException,
	 	   IOException
	{
		Boolean ret = null;
		
		synchronized(sc) {	
			if(isLogin) return new Boolean(true);
			
			secureUser.setSecureContext(sc);
			if( !secureUser.login() ) {	
				secureUser.clear();
				ret = new Boolean(false);
				return ret;
			}
			
			conn = secureUser.getPolicyDaemonIF();
			isLogin = true;
			ret = new Boolean(true);
		}
		return ret;
	}
		
	/**
	 * Reports whether the user's policy map has an entry under policyKey. A null map is logged as
	 * an error and reported as false.
	 */
	public boolean CompareToColumn(String policyKey) {
		
		boolean check_result=false;

		HashMap policyInfos = secureUser.getPolicyInfos();
		
		if(policyInfos == null) {
			LoggerUtil.error("Policy Null");
		}
		else if(policyInfos.containsKey(policyKey)) {
			check_result=true;
		}
	
		return check_result;
	}
	
	// Builds the policy key from its parts and checks whether a policy exists for it.
		public boolean CompareToColumn(String db_name, String user_name, String table_name, String column_name) {
			
			String policy_key = new String("");
			// The key is the literal text SID followed by the user, table and column names joined
			// with no separator; db_name does not enter it.
			policy_key = "SID"+user_name+table_name+column_name;
			return CompareToColumn(policy_key);
		}
	

    /**
     * The ColumnContext variants skip the key lookup and all access-control checks, working
     * directly on the policy and cipher that the column context carries.
     */
    public synchronized InputStream encrypt(ColumnContext columnContext, InputStream ins) {
        return privateEncrypt(columnContext.getPolicyInfo(), columnContext.getCipherContext(), ins);    	
    }

    public synchronized InputStream decrypt(ColumnContext columnContext, InputStream ins) {
        return privateDecrypt(columnContext.getPolicyInfo(), columnContext.getCipherContext(), ins);    	
    }

    /**
     * The given encLength, not available(), decides how many bytes are read and how they are split
     * into chunks.
     */
    public synchronized InputStream decrypt(ColumnContext columnContext, InputStream ins, long encLength) throws SecureDriverException{
        return privateDecrypt(columnContext.getPolicyInfo(), columnContext.getCipherContext(), ins, encLength);    	
    }
	
	/**
	 * Reads the stream in 1919-byte chunks and encrypts each with its own doFinal, so each chunk
	 * becomes a separate ciphertext. The concatenation is buffered in memory and returned as a new
	 * stream. A null input gives null, an empty input gives an empty stream, and any failure is
	 * logged and turns into a null return.
	 */
	protected InputStream privateEncrypt(PolicyInfo policyInfo, CipherContext cipherContext, InputStream ins) {
		
		InputStream return_stream = null;
    	OutputStream os = new ByteArrayOutputStream();
    	
    	if(ins == null) return null;
        
        byte[] bBlock = new byte[DEF_BLOB_ENC_LENGTH];
        byte[] bEnc = null;
        
        int len = 0;
        int count = 0;
        Cipher encCipher = null;
        
        try {
			encCipher = cipherContext.getEncCipher();
			if(encCipher == null) {
				throw new SecureManagerException("encrypt cipher is null");
			}			
        	
            boolean isSubCrypto = policyInfo.getIsSubCrypto();
            
            int totalCount = 0;
            int doFinCount = 0;

            while(true) {
	            len = ins.read(bBlock);   // Stream read
	            
	            if( len == -1 ) break;

	            count = count + 1;
                totalCount = totalCount + len;
                
	            // Only len bytes of the buffer go to doFinal, so a final partial chunk encrypts
	            // just its own bytes. doFinal returns the Cipher to its initialized state, which
	            // lets the same object seal chunk after chunk.
	            bEnc = encCipher.doFinal(bBlock, 0, len);
	            doFinCount = doFinCount + bEnc.length;
	            
	            os.write(bEnc);                
            }

            os.flush();
            
            // bBlock is reused to hold the whole ciphertext, and the returned stream wraps that
            // array.
            bBlock = ((ByteArrayOutputStream)os).toByteArray();
            
    	    return_stream = new ByteArrayInputStream(bBlock);
            os.close();			
        } catch (SecureDriverException e) {
        	LoggerUtil.error(e.getMessage());
    		try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (IOException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (SecureManagerException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (BadPaddingException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (IllegalBlockSizeException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        }
        
        return return_stream;
    }
    
    /**
     * Does the same chunked encryption as privateEncrypt but returns a two-slot array: slot 0 is
     * the total ciphertext length as a Long, slot 1 the stream. On failure slot 1 stays null and
     * slot 0 holds the bytes encrypted before the error. A null input returns null instead of an
     * array.
     */
    protected Object[] privateEncrypt_tibero(PolicyInfo policyInfo, CipherContext cipherContext, InputStream ins) {
		
		InputStream return_stream = null;
    	OutputStream os = new ByteArrayOutputStream();
    	long encCount = 0;
    	
    	int totalCount = 0;
    	
    	if(ins == null) return null;
        
        byte[] bBlock = new byte[DEF_BLOB_ENC_LENGTH];
        byte[] bEnc = null;
        
        int len = 0;
        int count = 0;
        Cipher encCipher = null;

        try {
			encCipher = cipherContext.getEncCipher();
			if(encCipher == null) {
				throw new SecureManagerException("encrypt cipher is null");
			}			
        	
            boolean isSubCrypto = policyInfo.getIsSubCrypto();

            while(true) {
	            len = ins.read(bBlock);   // Stream read
	            
	            if( len == -1 ) break;

	            count = count + 1;
                totalCount = totalCount + len;

	            bEnc = encCipher.doFinal(bBlock, 0, len);
	            
	            // Sums the ciphertext lengths, which is the figure the decrypt methods take as
	            // encLength. For example, 4000 plaintext bytes read as 1919, 1919 and 162 give two
	            // 1920-byte pieces plus the length of the last piece.
	            encCount = encCount + bEnc.length;

	            os.write(bEnc);                
            }
            os.flush();
            
            bBlock = ((ByteArrayOutputStream)os).toByteArray();
            
    	    return_stream = new ByteArrayInputStream(bBlock);
            os.close();			
        } catch (SecureDriverException e) {
        	LoggerUtil.error(e.getMessage());
    		try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (IOException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (SecureManagerException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (BadPaddingException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (IllegalBlockSizeException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        }
        
        Object[] return_value = new Object[2];
        
        return_value[0] = encCount;
        return_value[1] = return_stream;
        return return_value;
    }
   
    /**
     * Decrypts exactly count bytes, laid out as full 1920-byte chunks followed by one shorter
     * remainder, and calls doFinal per chunk to mirror how privateEncrypt sealed them. The stream
     * is marked first so that, on a cipher failure (including a missing cipher), it can be rewound
     * and handed back undecrypted.
     */
    protected InputStream privateDecrypt(PolicyInfo policyInfo, CipherContext cipherContext, InputStream ins, long count) {

    	if(ins == null) return null;
    	
    	// Under the InputStream contract, reset is promised only on streams that support marking,
    	// and only while no more than 1920 bytes have been read since this mark.
    	ins.mark(DEF_BLOB_DEC_LENGTH);
		InputStream return_stream = null;

    	OutputStream os = new ByteArrayOutputStream();

   	    byte[] bBlock = new byte[DEF_BLOB_DEC_LENGTH];

        Cipher decCipher = null;
        int i = 0;

        try {
			decCipher = cipherContext.getDecCipher();
			if(decCipher == null) {
				throw new SecureManagerException("encrypt cipher is null");
			}			
        	
            boolean isSubCrypto = policyInfo.getIsSubCrypto();
            
            long BLOB_BLOCK_SIZE=DEF_BLOB_DEC_LENGTH; //32bytes multiple
            // For count 5000, qtnt is 2 and rmnd is 1160, so two full 1920-byte chunks are
            // decrypted and then one 1160-byte remainder. For count 3840 the remainder is 0 and
            // the tail step is skipped.
            long qtnt = count / BLOB_BLOCK_SIZE;
            long rmnd = count % BLOB_BLOCK_SIZE;
            int incompleteCnt = (int) qtnt;		// number of full blocks
    		
            for(i=0;i<incompleteCnt;i++){				
                ins.read(bBlock, 0, (int)BLOB_BLOCK_SIZE);
				os.write(decCipher.doFinal(bBlock));
            }
		
            if(rmnd!=0) {	//레코드마지막에 BLOCK SIZE 맞추지 않은 암호화된 데이터가 있다면 
                byte[] temp_bBlock=	new byte[(int)rmnd];				
                ins.read(temp_bBlock, 0, (int)rmnd);
		os.write(decCipher.doFinal(temp_bBlock));
            }   
            
        	// Only the success path builds an output stream; the failure paths return either the
        	// rewound input or null.
        	bBlock = ((ByteArrayOutputStream)os).toByteArray();
            return_stream = new ByteArrayInputStream(bBlock);
        } catch (IOException e) {
        	// A read failure returns null rather than the input stream, since return_stream is
        	// still unset.
        	LoggerUtil.error(e.getMessage());
    		try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (SecureManagerException e) {
        	LoggerUtil.error(e.getMessage());
            // For cipher and policy failures the buffer is closed and the input rewound to its
            // mark, so the caller receives the original ciphertext stream. If close or the rewind
            // throws, null is returned instead.
            try{if(os != null) os.close();   ins.reset(); return ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage()); return return_stream;}
        } catch (BadPaddingException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();   ins.reset(); return ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage()); return return_stream;}
        } catch (IllegalBlockSizeException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();   ins.reset(); return ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage()); return return_stream;}
        } catch (SecureDriverException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();   ins.reset(); return ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage()); return return_stream;}	
		}
        
        return return_stream;
    }

    /**
     * Uses the same chunk layout as the length-driven privateDecrypt but returns a two-slot array:
     * total plaintext length as a Long, then the stream. A null input returns null instead of an
     * array.
     */
    protected Object[] privateDecrypt_tibero(PolicyInfo policyInfo, CipherContext cipherContext, InputStream ins, long count) {
    	Object[] return_value = new Object[2];
    	
    	if(ins == null) return null;
    	
    	ins.mark(DEF_BLOB_DEC_LENGTH);
		InputStream return_stream = null;

    	OutputStream os = new ByteArrayOutputStream();
    	long decCount = 0; 

   	    byte[] bBlock = new byte[DEF_BLOB_DEC_LENGTH];

        Cipher decCipher = null;
        int i = 0;

        try {
			decCipher = cipherContext.getDecCipher();
			if(decCipher == null) {
				throw new SecureManagerException("encrypt cipher is null");
			}			
        	
            boolean isSubCrypto = policyInfo.getIsSubCrypto();
            
            long BLOB_BLOCK_SIZE=DEF_BLOB_DEC_LENGTH; //32bytes multiple
            long qtnt = count / BLOB_BLOCK_SIZE;
            long rmnd = count % BLOB_BLOCK_SIZE;
            int incompleteCnt = (int) qtnt;		// number of full blocks
    		
            for(i=0;i<incompleteCnt;i++){				
                ins.read(bBlock, 0, (int)BLOB_BLOCK_SIZE);
                
                byte[] decb_temp = decCipher.doFinal(bBlock);
                
                // Running plaintext length, summed from what each doFinal returns, so it can
                // differ from count.
                decCount = decCount + decb_temp.length;
				os.write(decb_temp);
            }
		
            if(rmnd!=0) {	//레코드마지막에 BLOCK SIZE 맞추지 않은 암호화된 데이터가 있다면 
                byte[] temp_bBlock=	new byte[(int)rmnd];				
                ins.read(temp_bBlock, 0, (int)rmnd);
                
                byte[] decb_temp = decCipher.doFinal(temp_bBlock);
                
                decCount = decCount + decb_temp.length;
				os.write(decb_temp);
            }   
            
        	bBlock = ((ByteArrayOutputStream)os).toByteArray();
            return_stream = new ByteArrayInputStream(bBlock);
            
            return_value[0] = decCount;
            return_value[1] = return_stream;
        } catch (IOException e) {
        	LoggerUtil.error(e.getMessage());
    		try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());
    		return_value[0] = count;
            return_value[1] = ins;}
        } catch (SecureManagerException e) {
        	LoggerUtil.error(e.getMessage());
            // After a rewind the caller gets back the ciphertext stream and its length unchanged.
            // If close or reset throws, both slots stay null.
            try{if(os != null) os.close();   ins.reset();
            return_value[0] = count;
            return_value[1] = ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (BadPaddingException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();   ins.reset();
            return_value[0] = count;
            return_value[1] = ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (IllegalBlockSizeException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();   ins.reset();
            return_value[0] = count;
            return_value[1] = ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
        } catch (SecureDriverException e) {
        	LoggerUtil.error(e.getMessage());
            try{if(os != null) os.close();   ins.reset();
            return_value[0] = count;
            return_value[1] = ins;}catch(IOException e1){LoggerUtil.error(e1.getMessage());}	
		}
        
        return return_value;
    }


	/**
	 * Decrypts a stream whose length is not passed in; one byte read ahead plus available() gives
	 * its size. The chunk layout must match privateEncrypt: full 1920-byte chunks and one shorter
	 * tail. The stream is marked so that padding or block-size failures can rewind it; the other
	 * failures return the input without rewinding.
	 */
	protected InputStream privateDecrypt(PolicyInfo policyInfo, CipherContext cipherContext, InputStream ins) {

    	OutputStream os = new ByteArrayOutputStream();
    	
    	int count = 0;
    	Cipher decCipher = null;

    	if(ins == null) return null;
    	ins.mark(DEF_BLOB_DEC_LENGTH);

    	byte[] bBlock = new byte[DEF_BLOB_DEC_LENGTH];

        try {
        	decCipher = cipherContext.getDecCipher();
			if(decCipher == null) {
				throw new SecureManagerException("encrypt cipher is null");
			}

            boolean isSubCrypto = policyInfo.getIsSubCrypto();

	        int BLOB_BLOCK_SIZE=DEF_BLOB_DEC_LENGTH; //32bytes multiple

	        // The first byte is read ahead into the block, so available() plus one gives the whole length.
			int read = ins.read(bBlock, 0, 1);
	        // For a 4000-byte stream, available() reports 3999 after the first byte, so blobLength
	        // is 4000, giving 2 full chunks and a 160-byte tail. The size is right only for
	        // streams whose available() reports all remaining bytes, as ByteArrayInputStream does.
	        int	blobLength = ins.available() + 1;
	        int	blobLengthQtnt = blobLength / BLOB_BLOCK_SIZE;
	        int	blobLengthRmnd = blobLength % BLOB_BLOCK_SIZE;

	        for(int dblockCnt=0; dblockCnt < blobLengthQtnt; dblockCnt++){
	        	// The first byte already sits in bBlock[0], so the first full chunk reads only
	        	// 1919 more bytes and copies them in behind it. read then holds what that call
	        	// returned, so later chunks read a whole 1920 bytes straight into bBlock.
	        	if(read == 1) {
	        		byte[] bEnc = new byte[BLOB_BLOCK_SIZE-1];
	        		read = ins.read(bEnc, 0, BLOB_BLOCK_SIZE-1);
	        		System.arraycopy(bEnc, 0, bBlock, 1, BLOB_BLOCK_SIZE-1);
	        	}
	        	else {
	        		read = ins.read(bBlock, 0, BLOB_BLOCK_SIZE);
	        	}
	        	os.write(decCipher.doFinal(bBlock));
	        	count++;
	        }

	        // read is still 1 here only when no full chunk ran, i.e. the stream is shorter than
	        // 1920 bytes. The tail is then rebuilt from the held first byte plus blobLengthRmnd-1
	        // more: for a 100-byte stream, byte 0 plus 99 bytes, decrypted as one piece. A stream
	        // of exactly 1920 bytes leaves read at 1919 with a zero remainder, so neither tail
	        // branch runs.
	        if(read == 1) {
	        	byte[] bEnc_org = new byte[blobLengthRmnd];
	        	System.arraycopy(bBlock, 0, bEnc_org, 0, 1);
	        	byte[] bEnc = new byte[blobLengthRmnd-1];
	        	ins.read(bEnc, 0, blobLengthRmnd-1);
	        	System.arraycopy(bEnc, 0, bEnc_org, 1, blobLengthRmnd-1);
	        	os.write(decCipher.doFinal(bEnc_org));
	        }
	        else if(blobLengthRmnd != 0) {
	        	// Otherwise the tail is whatever available() now reports, 160 bytes in the
	        	// 4000-byte example.
	        	int available = ins.available();
	        	byte[] bEnc_org = new byte[available];
	        	ins.read(bEnc_org, 0, available);
	        	os.write(decCipher.doFinal(bEnc_org));
	        }

           return new ByteArrayInputStream(((ByteArrayOutputStream)os).toByteArray());
        }
        catch (IOException e) {
			// Read failures and a missing cipher return the input stream as it stands, without
			// rewinding.
			LoggerUtil.error(e.getMessage());
           try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
           return ins;
        } catch (SecureManagerException e) {
           LoggerUtil.error(e.getMessage());
           try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
           return ins;
        } catch (BadPaddingException e) {
           LoggerUtil.error(e.getMessage());
           // Padding and block-size failures rewind to the mark before returning the input.
           try{if(os != null) os.close();   ins.reset();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
           return ins;
        } catch (IllegalBlockSizeException e) {
           LoggerUtil.error(e.getMessage());
           try{if(os != null) os.close();   ins.reset();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
           return ins;
        } catch (SecureDriverException e) {
           LoggerUtil.error(e.getMessage());
           try{if(os != null) os.close();}catch(IOException e1){LoggerUtil.error(e1.getMessage());}
           return ins;
        }

    }

	/**
	 * Encrypts one string value into Base64 text according to its policy. A null or empty input
	 * yields either an encrypted fixed marker (null encryption on, partial encryption off) or an
	 * empty string. Otherwise the value is either partly encrypted, keeping getSubPlainIndex
	 * characters plain at the front or back, or encrypted whole after optional trimming set by the
	 * SecureContext. Random policies prepend a Base64 random part from which the IV is built, and
	 * length-checked policies put a prefix derived from the result length in front. Charset and
	 * cipher failures come out as SecureDriverException.
	 */
	protected String privateEncrypt(PolicyInfo policyInfo, CipherContext cipherContext, String decData)
		throws SecureDriverException{

		byte[] encData = null;
		byte[] randomEncData = null;
     	String temp_str = "";
    	String data = "";
    	String sub_str = "";

		try {
	        if(decData == null || decData.equals("")) {
	            boolean isSubCrypto = policyInfo.getIsSubCrypto();

		    // With null encryption on, an empty value is stored as the ciphertext of the marker
		    // _N/A_. Partial-encryption columns skip this and return an empty string.
		    if(policyInfo.getNullEnc() && !isSubCrypto ) {
	    		StringBuffer tdata = new StringBuffer();
				tdata.append("_N/A_");
				encData = tdata.toString().getBytes();
				if(policyInfo.getIsRandom()) {
					// Each value gets its own IV built from 6 random bytes. Both parts are
					// Base64-encoded and the random part goes first, where privateDecrypt splits
					// off an 8-byte prefix (6 bytes encode to 8 Base64 characters).
					byte[] rbytes = Util.genRandom(6);
					randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
					randomEncData = SecureBase64.encode(randomEncData, false);
					rbytes = SecureBase64.encode(rbytes, false);

					if(chSet_flag){
						data = new String(rbytes, chSet);
						temp_str = new String(randomEncData, chSet);
					}
					else{
						data = new String(rbytes);
						temp_str = new String(randomEncData);
					}
					data = (data).concat(temp_str);
				}
				else {
					encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
					
					if(chSet_flag){
						data = new String(encData, chSet);
					}
					else{
						data = new String(encData);
					}
				}
				if(policyInfo.getIsLenCheck()) {
					// The prefix covers the whole output. privateDecrypt later drops everything up
					// to and including the first ']' to undo it.
					data = Util.getLengthFuncIndex(data.length()).concat(data);
				}
				return data;
		    }
		    return "";
			}
			else {
		    		boolean isSubCrypto = policyInfo.getIsSubCrypto();
	            	boolean isCryptoLength = policyInfo.getIsLenCheck();
				
			    	if(isSubCrypto) {
				int temp_index = policyInfo.getSubPlainIndex();
				SubCryptoLocation lc = policyInfo.getSubCryptoLocation();	
				temp_str = decData;
				if(decData.length() > temp_index) {
					// FRONT keeps the first temp_index characters plain and encrypts the trimmed
					// rest. With index 7, 123456-7890123 keeps 123456- and encrypts 7890123. Any
					// random prefix sits between the plain part and the ciphertext.
					if(lc.equals(SubCryptoLocation.FRONT)) {
						if(chSet_flag){
							encData = decData.substring(temp_index).trim().getBytes(chSet);
						}
						else{
							encData = decData.substring(temp_index).trim().getBytes();
						}
						sub_str = (decData).substring(0,temp_index);
						
						if(policyInfo.getIsRandom()){
							byte[] rbytes = Util.genRandom(6);
							randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
							randomEncData = SecureBase64.encode(randomEncData, false);
							rbytes = SecureBase64.encode(rbytes, false);

							if(chSet_flag){
								data = new String(rbytes, chSet);
								temp_str = new String(randomEncData, chSet);
							}
							else{
								data = new String(rbytes);
								temp_str = new String(randomEncData);
							}
							data = sub_str.concat((data).concat(temp_str));
						}
						else {
							encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
							
							if(chSet_flag){
								data = new String(encData, chSet);
							}
							else{
								data = new String(encData);
							}
							data = sub_str.concat(data);
						}
						if(isCryptoLength) {
							data = Util.getLengthFuncIndex(data.length()).concat(data);
						}
						return data;    
					}
					else {
						// The other location keeps the last temp_index characters plain. With
						// index 3, ABCDEFGH encrypts ABCDE and appends FGH after the ciphertext,
						// with any random prefix at the very front.
						int temp_index2 = decData.length();
						
						if(chSet_flag){
							encData = decData.substring(0,temp_index2-temp_index).trim().getBytes(chSet);
						}
						else{
							encData = decData.substring(0,temp_index2-temp_index).trim().getBytes();
						}
						sub_str = (decData).substring(temp_index2-temp_index);
						System.out.println("encData : ["+encData+"]");
						System.out.println("plainData : ["+sub_str+"]");
						
						if(policyInfo.getIsRandom()) {
							byte[] rbytes = Util.genRandom(6);
							randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
							randomEncData = SecureBase64.encode(randomEncData, false);
							rbytes = SecureBase64.encode(rbytes, false);

							if(chSet_flag){
								data = new String(rbytes, chSet);
								temp_str = new String(randomEncData, chSet);
							}
							else{
								data = new String(rbytes);
								temp_str = new String(randomEncData);
							}
							data = (data).concat(temp_str).concat(sub_str);
						}
						else {
							encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
							
							if(chSet_flag){
								data = new String(encData, chSet);
							}
							else{
								data = new String(encData);
							}
							data = data.concat(sub_str);
						}
						if(isCryptoLength) {
							data = Util.getLengthFuncIndex(data.length()).concat(data);
						}
						return data;    
						}
					}
					else
					return decData;
					}

					else {
				   		// With the context's trim flag on, surrounding whitespace is removed
				   		// first, and an all-blank value returns an empty string instead of
				   		// ciphertext.
				   		if(sc.getTrimFlag()) {
							sub_str = new String(decData.toString().trim());

							if(sub_str.length() == 0) {
								return sub_str;
							}
							if(chSet_flag){
								encData = sub_str.getBytes(chSet);
							}
							else{
								encData = sub_str.getBytes();
							}
						}
						else{
							if(chSet_flag){
								encData = decData.getBytes(chSet);
							}
							else{
								encData = decData.getBytes();
							}
						}

					// Uses the same random-IV layout as above: Base64 random part, then Base64
					// ciphertext, with no plain part.
					if(policyInfo.getIsRandom()) {
						byte[] rbytes = Util.genRandom(6);
						randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
						randomEncData = SecureBase64.encode(randomEncData, false);
						rbytes = SecureBase64.encode(rbytes, false);

						if(chSet_flag){
							data = new String(rbytes, chSet);
							temp_str = new String(randomEncData, chSet);
						}
						else{
							data = new String(rbytes);
							temp_str = new String(randomEncData);
						}
						data = (data).concat(temp_str);
					}
					else {
							encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
							
							if(chSet_flag){
								data = new String(encData, chSet);
							}
							else{
								data = new String(encData);
							}	
					}

						if(isCryptoLength) {
							data = Util.getLengthFuncIndex(data.length()).concat(data);
						}
						return data;
					}
				}

			} catch (IOException e) {
				// getBytes(chSet) and new String(bytes, chSet) throw UnsupportedEncodingException,
				// an IOException, for an unknown charset name. It is wrapped in
				// SecureDriverException like the cipher errors.
				LoggerUtil.error(e.getMessage());
				throw new SecureDriverException(e.getMessage());
			} catch (BadPaddingException e) {
    			LoggerUtil.error(e.getMessage());
				throw new SecureDriverException(e.getMessage());
    		} catch (IllegalBlockSizeException e) {
    			LoggerUtil.error(e.getMessage());
				throw new SecureDriverException(e.getMessage());
    		}

    }

	/**
	 * Produces the same output format as the three-argument form. The only difference is that
	 * trimInput, not the SecureContext trim flag, decides trimming for whole-value encryption;
	 * partial encryption trims the encrypted part in both forms.
	 */
	protected String privateEncrypt(PolicyInfo policyInfo, CipherContext cipherContext, String decData, boolean trimInput)
		throws SecureDriverException{

		byte[] encData = null;
		byte[] randomEncData = null;
     	String temp_str = "";
    	String data = "";
    	String sub_str = "";

		try {
	        if(decData == null || decData.equals("")) {
	            boolean isSubCrypto = policyInfo.getIsSubCrypto();

	            if(policyInfo.getNullEnc() && !isSubCrypto ) {
	    		    StringBuffer tdata = new StringBuffer();
				    tdata.append("_N/A_");
				    encData = tdata.toString().getBytes();

					if(policyInfo.getIsRandom()) {
						byte[] rbytes = Util.genRandom(6);
						randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
						randomEncData = SecureBase64.encode(randomEncData, false);
						rbytes = SecureBase64.encode(rbytes, false);

						if(chSet_flag){
							data = new String(rbytes, chSet);
							temp_str = new String(randomEncData, chSet);
						} else {
							data = new String(rbytes);
							temp_str = new String(randomEncData);
						}
						data = (data).concat(temp_str);
					} else {
						encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
					
						if(chSet_flag){
							data = new String(encData, chSet);
						} else {
							data = new String(encData);
						}
					}
					if(policyInfo.getIsLenCheck()) {
						data = Util.getLengthFuncIndex(data.length()).concat(data);
					}
					return data;
		    	}
	            return "";
			} else {
		    		boolean isSubCrypto = policyInfo.getIsSubCrypto();
	            	boolean isCryptoLength = policyInfo.getIsLenCheck();
				
			    	if(isSubCrypto) {
						int temp_index = policyInfo.getSubPlainIndex();
						SubCryptoLocation lc = policyInfo.getSubCryptoLocation();	
						temp_str = decData;

						if(decData.length() > temp_index) {
							if(lc.equals(SubCryptoLocation.FRONT)) {
								if(chSet_flag){
									encData = decData.substring(temp_index).trim().getBytes(chSet);
								}
								else{
									encData = decData.substring(temp_index).trim().getBytes();
								}
								sub_str = (decData).substring(0,temp_index);
								
								if(policyInfo.getIsRandom()){
									byte[] rbytes = Util.genRandom(6);
									randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
									randomEncData = SecureBase64.encode(randomEncData, false);
									rbytes = SecureBase64.encode(rbytes, false);

									if(chSet_flag){
										data = new String(rbytes, chSet);
										temp_str = new String(randomEncData, chSet);
									} else {
										data = new String(rbytes);
										temp_str = new String(randomEncData);
									}
									data = sub_str.concat((data).concat(temp_str));
								} else {
									encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
									
									if(chSet_flag){
										data = new String(encData, chSet);
									} else {
										data = new String(encData);        
									}
									data = sub_str.concat(data);
								}
								if(isCryptoLength) {
									data = Util.getLengthFuncIndex(data.length()).concat(data);
								}
								return data;    
							} else {
								int temp_index2 = decData.length();
								
								if(chSet_flag){
									encData = decData.substring(0,temp_index2-temp_index).trim().getBytes(chSet);
								} else {
									encData = decData.substring(0,temp_index2-temp_index).trim().getBytes();
								}

								sub_str = (decData).substring(temp_index2-temp_index);
								System.out.println("encData : ["+encData+"]");
								System.out.println("plainData : ["+sub_str+"]");
								
								if(policyInfo.getIsRandom()) {
									byte[] rbytes = Util.genRandom(6);
									randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
									randomEncData = SecureBase64.encode(randomEncData, false);
									rbytes = SecureBase64.encode(rbytes, false);

									if(chSet_flag){
										data = new String(rbytes, chSet);
										temp_str = new String(randomEncData, chSet);
									} else {
										data = new String(rbytes);
										temp_str = new String(randomEncData);
									}
									data = (data).concat(temp_str).concat(sub_str);
								} else {
									encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
									
									if(chSet_flag){
										data = new String(encData, chSet);
									} else {
										data = new String(encData);
									}
									data = data.concat(sub_str);
								}
								if(isCryptoLength) {
									data = Util.getLengthFuncIndex(data.length()).concat(data);
								}
								return data;    
						}
					} else {
						return decData;
					}
				} else {
					// With trimInput set, a value of only whitespace returns an empty string
					// rather than ciphertext.
					if(trimInput) {
						sub_str = new String(decData.toString().trim());

						if(sub_str.length() == 0) {
							return sub_str;
						}
						if(chSet_flag){
							encData = sub_str.getBytes(chSet);
						}
						else{
							encData = sub_str.getBytes();
						}
					} else {
						if(chSet_flag){
							encData = decData.getBytes(chSet);
						} else{
							encData = decData.getBytes();
						}
					}

					if(policyInfo.getIsRandom()) {
						byte[] rbytes = Util.genRandom(6);
						randomEncData = cipherContext.makeCipher(cipherContext.genRandomIV(rbytes), true).doFinal(encData);
						randomEncData = SecureBase64.encode(randomEncData, false);
						rbytes = SecureBase64.encode(rbytes, false);

						if(chSet_flag) {
							data = new String(rbytes, chSet);
							temp_str = new String(randomEncData, chSet);
						} else {
							data = new String(rbytes);
							temp_str = new String(randomEncData);
						}
						data = (data).concat(temp_str);
					} else {
						encData = SecureBase64.encode(cipherContext.getEncCipher().doFinal(encData), false);
						
						if(chSet_flag){
							data = new String(encData, chSet);
						} else {
							data = new String(encData);
						}	
					}

						if(isCryptoLength) {
							data = Util.getLengthFuncIndex(data.length()).concat(data);
						}
					return data;
					}
				}

			} catch (IOException e) {
				LoggerUtil.error(e.getMessage());
				throw new SecureDriverException(e.getMessage());
			} catch (BadPaddingException e) {
    			LoggerUtil.error(e.getMessage());
				throw new SecureDriverException(e.getMessage());
    		} catch (IllegalBlockSizeException e) {
    			LoggerUtil.error(e.getMessage());
				throw new SecureDriverException(e.getMessage());
    		}

    }
	
	/*
	 * Encrypts byte[] data.
	 * @param	PolicyInfo			:	Policy information for function
	 *			CipherContext		:	Cipher info mapped to column for actual encryption
	 *			byte[] decData		:	Plaintext as byte[]
	 * @return	byte[] encData		:	Returns a ciphertext as byte[].
	 */
	protected byte[] privateEncrypt(PolicyInfo policyInfo, CipherContext cipherContext, byte[] decData)
	throws SecureDriverException{
		
		// Works on raw bytes with only the column's fixed cipher: no Base64, random IV, partial
		// encryption or length prefix. A null input returns null.
		byte[] encData = null;
		Cipher encCipher = null;
		
		try{
			if(decData == null) {
				encData = null;
			}
			else{
				boolean isSubCrypto = policyInfo.getIsSubCrypto();
				boolean isCryptoLength = policyInfo.getIsLenCheck();
				
				encCipher = cipherContext.getEncCipher();
				if(encCipher == null) {
					throw new SecureManagerException("encrypt cipher is null");
				}		
				
				encData = encCipher.doFinal(decData);
				
				return encData;				
			}
			
		} catch (SecureManagerException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (BadPaddingException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} 

		return encData;		
	}		
	
	/** Creates the HMAC or digest value, Base64 encoded. */
	protected String privateDigest(PolicyInfo policyInfo, CipherContext cipherContext, String decData)
		throws SecureDriverException{

		// Trims the value and converts it with the platform default charset, ignoring chSet. The
		// SecureContext flag then picks the keyed HMAC or the plain digest. A null or empty input
		// gives an empty string.
		byte[] digestData = null;
    	String data = "";
	    		
		try{
			if(decData == null || decData.equals("")) {
				data = "";
			}
			else{
		    	digestData = decData.toString().trim().getBytes();
		    	
		    	if( sc.getHmacDigestFlag() ) {
		    		digestData = cipherContext.getHmacDigest(digestData);
		    	}
		    	else {
		    		digestData = cipherContext.getDigest(digestData);
		    	}
	    		
				digestData = SecureBase64.encode(digestData, false);	
				data = new String(digestData); 			
			}
			
		} catch (IOException e) {
			LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		}      

		return data;
    }

	
	
	/**
	 * Digests a string under the policy and cipher context registered for key. Unlike encrypt and
	 * decrypt, it applies no permission, date, time or day checks. A missing policy or cipher
	 * context throws SecureDriverException.
	 */
	public String digest(String key, String decdata) throws SecureDriverException
	{
		// Dereferences decdata, so a null value fails with NullPointerException before the policy
		// lookup.
		decdata.getBytes();
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
	 
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}
		
		Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
	 
		if(ciphers.containsKey(key)) {
			return privateDigest(policyInfo, (CipherContext)ciphers.get(key), decdata);
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}

	/** Creates the HMAC or digest value of byte[] data. */
	protected byte[] privateDigest(PolicyInfo policyInfo, CipherContext cipherContext, byte[] decData)
		throws SecureDriverException{

		// Digests the bytes as given, with no trimming or Base64. Any exception from the cipher
		// context is logged and rethrown as SecureDriverException.
		byte[] digestData = null;

		try{
		    digestData = decData;
		    	
		    if( sc.getHmacDigestFlag() ) {
		    	digestData = cipherContext.getHmacDigest(digestData);
		    }
		    else {
		    	digestData = cipherContext.getDigest(digestData);
		    }
		} catch (Exception e) {
			LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		}
	
		return digestData;
    	}

	
	/**
	 * Byte-array counterpart of digest(String, String): the same two lookups and no access checks.
	 */
	public byte[] digest(String key, byte[] decdata) throws SecureDriverException
	{
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
	 
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}
		
		Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
	 
		if(ciphers.containsKey(key)) {
			return privateDigest(policyInfo, (CipherContext)ciphers.get(key), decdata);
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}
	
	/**
	 * Skips the key lookup and access checks; encryption uses whatever policy the column context
	 * carries.
	 */
	public synchronized String encrypt(ColumnContext columnContext, String data) throws SecureDriverException {
        return privateEncrypt(columnContext.getPolicyInfo(), columnContext.getCipherContext(), data);    	
	}

	/**
	 * Joins the four names with no separator, so different splits give the same key. A db of AB
	 * with user C and a db of A with user BC both start ABC, followed by table and column.
	 */
	public String Encrypt(String db_name, String user_name, String table_name, String column_name, String plainData) throws SecureDriverException
	{
		String policy_key = new String("");
		policy_key = db_name+user_name+table_name+column_name;
		return encrypt(policy_key, plainData);
	}
		
	/**
	 * Encrypts one string value after applying the policy's access rules. With access control on,
	 * a missing encrypt permission or a key period out of range fails at once. Date, time and
	 * day-of-week failures are soft and are only recorded. A soft failure on a masking policy
	 * returns masked output instead of ciphertext; without masking it throws with the recorded
	 * message.
	 */
	public synchronized String encrypt(String key, String plaindata) throws SecureDriverException
	{
		int	chkAccess = 0;
		String errMessage = null;
		
		// Dereferences plaindata, so a null value throws NullPointerException here. The
		// empty-value handling in privateEncrypt is reached only for an empty string.
		plaindata.getBytes();
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
	 
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}

		if(sc.getAccessControlFlag()) {
			if(policyInfo.getEncFlag()==false) {
				throw new SecureDriverException("Encrypt permitions do not allow!");
			}
			else{
				long sysdate = Util.getCurrentDate();
				int timeofday = Util.getCurrentTime();

				if(policyInfo.doCheckKeyValidPeriod()) {
					// Equal from and to dates switch the key-period check off. Otherwise the
					// current date must lie inside the range, both ends included.
					if(policyInfo.getKeyValidFromDate() != policyInfo.getKeyValidToDate()) {
						if(sysdate < policyInfo.getKeyValidFromDate() || sysdate > policyInfo.getKeyValidToDate()) {
							throw new SecureDriverException("Key Date is not valid");
						}
					}
				}
				if(policyInfo.doCheckValidPeriod()) {
				if(policyInfo.getValidFromDate() != policyInfo.getValidToDate()) {
					if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
						chkAccess = 1;
						errMessage = "Date is not valid";
					}
				}
				// The time window is half-open here: a timeofday equal to the end value fails.
				// Equal start and end disable the check.
				if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()) {
					if(timeofday < policyInfo.getValidFromTime() || timeofday >= policyInfo.getValidToTime()) {
						chkAccess = 1;
						errMessage = "Time is not valid";
					}
				}
			}

			// Runs whether or not the validity-period check is on. Each soft check overwrites
			// errMessage, so the last failure wins: an out-of-range date plus a bad week day
			// leaves Week day is not valid.
			int currentDay = Util.getCurrentDay();
			if(!policyInfo.doCheckDayOfWeek(currentDay)) {
				chkAccess = 1;
				errMessage = "Week day is not valid";
			}
		  }
		}
	 
		Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
		if(ciphers.containsKey(key)) {
			String returnValue = null;
			// errMaskFlag 0 masks the value as privateMaskingEncrypt does, and 1 returns the
			// policy's fixed mask string. Any other value leaves returnValue null, which the
			// caller then receives.
			if(chkAccess != 0 && policyInfo.getMaskingFlag()) {

				int errMaskFlag = policyInfo.getErrMaskFlag();

				System.out.println("[CryptoContext.encrypt()] errMaskFlag : "+errMaskFlag);

				if(errMaskFlag == 0){
					returnValue = privateMaskingEncrypt(policyInfo, (CipherContext)ciphers.get(key), plaindata);
				} else if(errMaskFlag == 1){
					returnValue = policyInfo.getMaskString();
				}
			} else {
				// A soft failure on a policy without masking becomes an exception here, carrying
				// the last recorded message.
				if(chkAccess != 0) throw new SecureDriverException(errMessage);
				returnValue = privateEncrypt(policyInfo, (CipherContext)ciphers.get(key), plaindata);
			}

			return returnValue;
		}
		else {

			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}


	/**
	 * Applies the same access rules and masking as encrypt(String, String). trimData goes to the
	 * four-argument privateEncrypt in place of the context trim flag.
	 */
	public synchronized String encrypt(String key, String plaindata, boolean trimData) throws SecureDriverException
	{
		int	chkAccess = 0;
		String errMessage = null;
		
		plaindata.getBytes();
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
	 
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}

		if(sc.getAccessControlFlag()) {
			if(policyInfo.getEncFlag()==false) {
				throw new SecureDriverException("Encrypt permitions do not allow!");
			}
			else{
				long sysdate = Util.getCurrentDate();
				int timeofday = Util.getCurrentTime();

				if(policyInfo.doCheckKeyValidPeriod()) {
					if(policyInfo.getKeyValidFromDate() != policyInfo.getKeyValidToDate()) {
						if(sysdate < policyInfo.getKeyValidFromDate() || sysdate > policyInfo.getKeyValidToDate()) {
							throw new SecureDriverException("Key Date is not valid");
						}
					}
				}
				if(policyInfo.doCheckValidPeriod()) {
				if(policyInfo.getValidFromDate() != policyInfo.getValidToDate()) {
					if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
						chkAccess = 1;
						errMessage = "Date is not valid";
					}
				}
				if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()) {
					if(timeofday < policyInfo.getValidFromTime() || timeofday >= policyInfo.getValidToTime()) { 
						chkAccess = 1;
						errMessage = "Time is not valid";
					}
				}
			}

			int currentDay = Util.getCurrentDay();
			if(!policyInfo.doCheckDayOfWeek(currentDay)) {
				chkAccess = 1;
				errMessage = "Week day is not valid";
			}
		  }
		}
	 
		Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
		if(ciphers.containsKey(key)) {
			String returnValue = null;
			if(chkAccess != 0 && policyInfo.getMaskingFlag()) {

				int errMaskFlag = policyInfo.getErrMaskFlag();

				System.out.println("[CryptoContext.encrypt()] errMaskFlag : "+errMaskFlag);

				if(errMaskFlag == 0){
					returnValue = privateMaskingEncrypt(policyInfo, (CipherContext)ciphers.get(key), plaindata);
				} else if(errMaskFlag == 1){
					returnValue = policyInfo.getMaskString();
				}
			} else {
				if(chkAccess != 0) throw new SecureDriverException(errMessage);
				returnValue = privateEncrypt(policyInfo, (CipherContext)ciphers.get(key), plaindata, trimData);
			}

			return returnValue;
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}

    /**
     * Stream encryption uses hard failures only. The encrypt permission is checked even without
     * access control, and an out-of-range date or time throws. The time window here includes its
     * end value, and no day-of-week check is made.
     */
    public synchronized InputStream encrypt(String key, InputStream plaindata) throws SecureDriverException
	{
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}
		
		if(policyInfo.getEncFlag()==false) {
			throw new SecureDriverException("Encrypt permitions do not allow!");
		}

	if(sc.getAccessControlFlag()) {
	  if(policyInfo.doCheckValidPeriod()) {
		long sysdate = Util.getCurrentDate();
		int timeofday = Util.getCurrentTime();

			if (policyInfo.getValidFromDate() != policyInfo.getValidToDate()){
				if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
					throw new SecureDriverException("Date is not valid");
				}
			}
			if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()){
				if(timeofday < policyInfo.getValidFromTime() || timeofday > policyInfo.getValidToTime()) {
					throw new SecureDriverException("Time is not valid");
				}
			}
	     }
  	  }
	 
        Cipher cipher = null;
	    		HashMap ciphers = sc.getCipherContexts();
	    		if(ciphers.containsKey(key)) {

                    return privateEncrypt(policyInfo, (CipherContext)ciphers.get(key), plaindata);
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
    }

    /**
     * Makes the same checks as the stream encrypt plus a day-of-week check. The result is
     * privateEncrypt_tibero's two-slot array of ciphertext length and stream.
     */
    public synchronized Object[] encrypt_tibero(String key, InputStream plaindata) throws SecureDriverException
    {	
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}
		    		
		if(policyInfo.getEncFlag()==false) {
			throw new SecureDriverException("Encrypt permitions do not allow!");
		}
		    		
		if(sc.getAccessControlFlag()) {
			if(policyInfo.doCheckValidPeriod()) {
				long sysdate = Util.getCurrentDate();
				int timeofday = Util.getCurrentTime();
			 
				if (policyInfo.getValidFromDate() != policyInfo.getValidToDate()){
					if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
						throw new SecureDriverException("Date is not valid");
					}
				}
				if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()){
					if(timeofday < policyInfo.getValidFromTime() || timeofday > policyInfo.getValidToTime()) {
						throw new SecureDriverException("Time is not valid");
					}
				}
			}
			if(policyInfo.doCheckDayOfWeek(Util.getCurrentDay()) == false) {
				throw new SecureDriverException("Day is not Match!");
			}	
		}
		    		
		Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
		if(ciphers.containsKey(key)) {
			return privateEncrypt_tibero(policyInfo, (CipherContext)ciphers.get(key), plaindata);
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}
	
    /**
     * Encrypts byte[] data.
	 * @param	key		:	Key for searching in hashmap
     *			decdata	:	Plaintext as byte[] format
     * @return	encData	:	Returns a ciphertext as byte[].
     */
    public synchronized byte[] encrypt(String key, byte[] decdata) throws SecureDriverException{
		// Checks the encrypt permission unconditionally. With access control on, it also checks
		// the date and time windows (end included) and the week day, all as hard failures.
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}
		
		if(policyInfo.getEncFlag()==false) {
			throw new SecureDriverException("Encrypt permitions do not allow!");
		}
		
		if(sc.getAccessControlFlag()) {
		  if(policyInfo.doCheckValidPeriod()) {
			long sysdate = Util.getCurrentDate();
			int timeofday = Util.getCurrentTime();

			if (policyInfo.getValidFromDate() != policyInfo.getValidToDate()){
				if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
					throw new SecureDriverException("Date is not valid");
				}
			}
			if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()){
				if(timeofday < policyInfo.getValidFromTime() || timeofday > policyInfo.getValidToTime()) {
					throw new SecureDriverException("Time is not valid");
				}
			}
	     }
	  if(policyInfo.doCheckDayOfWeek(Util.getCurrentDay()) == false) {		
	    	throw new SecureDriverException("Day is not Match!");
	  }
    	}
		
        Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
		if(ciphers.containsKey(key)) {
            return privateEncrypt(policyInfo, (CipherContext)ciphers.get(key), decdata);
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}
	
	/**
	 * Reverses the string encryption. It drops the length prefix, splits off the plain part for
	 * partial policies, Base64-decodes, then decrypts with either an IV rebuilt from the 8-byte
	 * random prefix or the fixed decrypt cipher. A null or empty input, or a value left empty
	 * after the prefix is removed, returns an empty string. Charset, plain index and location must
	 * match those used at encryption.
	 */
	protected String privateDecrypt(PolicyInfo policyInfo, CipherContext cipherContext, String encData)
		throws SecureDriverException{
        	
    		byte[] encdata;
		String enc_data;

    		byte[] decData = null;
    		String data = "";
    		String sub_str = "";

    		try {
        		if(encData == null || encData.equals(""))
        			data = "";
        		else {

	    			boolean isSubCrypto = policyInfo.getIsSubCrypto();
            			boolean isCryptoLength = policyInfo.getIsLenCheck();
            			// the length prefix that encryption put before the whole value
            			if(isCryptoLength) encData = encData.substring(encData.indexOf(']') + 1);

                		// When the value has no ']', indexOf returned -1 and nothing was cut. A
                		// value that held only the prefix is now empty and is returned as it is.
                		if(encData.equals("") || encData.length() == 0) {
                			data = encData.toString();
                		}

                		else {
				
				if(isSubCrypto ){
					int temp_index = policyInfo.getSubPlainIndex();
					SubCryptoLocation lc = policyInfo.getSubCryptoLocation();

					// FRONT: the first temp_index characters are the plain prefix and the trimmed
					// rest is ciphertext. The plain part is put back in front of the decrypted
					// text.
					if(lc.equals(SubCryptoLocation.FRONT)) {
						if(chSet_flag){
							encdata = encData.substring(temp_index).trim().getBytes(chSet);
						}
						else{
							encdata = encData.substring(temp_index).trim().getBytes();
						}

						sub_str = (encData).substring(0,temp_index);  
						
						if(policyInfo.getIsRandom()){
							// The first 8 bytes are the Base64 random part written at encryption.
							// Decoding them gives the bytes that rebuild the IV, and the remainder
							// is the Base64 ciphertext.
							byte[] rbytes = new byte[8];
							byte[] enc = new byte[encdata.length-8];

							System.arraycopy(encdata, 0, rbytes, 0, 8);
							System.arraycopy(encdata, 8, enc, 0, enc.length);
							
                                                        enc = SecureBase64.decode(enc);

							decData = cipherContext.makeCipher(cipherContext.genRandomIV(SecureBase64.decode(rbytes)), false).doFinal(enc);   // Base64.

						}
						else {
							decData = cipherContext.getDecCipher().doFinal(SecureBase64.decode(encdata));   // Base64.
						}

						if(chSet_flag){
							data = new String(decData, chSet);
						}
						else{
							data = new String(decData);
						}     
						data = sub_str.concat(data);
					}
					else {
						// The other location: the last temp_index characters are plain and are
						// appended after the decrypted text.
						int temp_index2 = encData.length();

						if(chSet_flag){
							encdata = encData.substring(0,temp_index2-temp_index).trim().getBytes(chSet);
						}
						else{
							encdata = encData.substring(0,temp_index2-temp_index).trim().getBytes();
						}

						sub_str = (encData).substring(temp_index2-temp_index);
						
						if(policyInfo.getIsRandom()){
							byte[] rbytes = new byte[8];
							byte[] enc = new byte[encdata.length-8];

							System.arraycopy(encdata, 0, rbytes, 0, 8);
							System.arraycopy(encdata, 8, enc, 0, enc.length);
							
							enc = SecureBase64.decode(enc);

							decData = cipherContext.makeCipher(cipherContext.genRandomIV(SecureBase64.decode(rbytes)), false).doFinal(enc);
						}
						else {
							decData = cipherContext.getDecCipher().doFinal(SecureBase64.decode(encdata));   // Base64.
						}
					
						if(chSet_flag){
							data = new String(decData, chSet);
						}
						else{
							data = new String(decData);
						}     


						data = data.concat(sub_str);
					}
				}
				else {
					// Whole-value ciphertext gets the same random-prefix split or fixed-cipher
					// decrypt, with no plain part.
					enc_data = encData;
					if(chSet_flag){
						encdata = enc_data.getBytes(chSet);
					}
					else{
						encdata = enc_data.getBytes();
					}

					if(policyInfo.getIsRandom()){
						byte[] rbytes = new byte[8];
						byte[] enc = new byte[encdata.length-8];

						System.arraycopy(encdata, 0, rbytes, 0, 8);
						System.arraycopy(encdata, 8, enc, 0, enc.length);

                		        	enc = SecureBase64.decode(enc);

						decData = cipherContext.makeCipher(cipherContext.genRandomIV(SecureBase64.decode(rbytes)), false).doFinal(enc);
					}
					else {
						decData = cipherContext.getDecCipher().doFinal(SecureBase64.decode(encdata));   // Base64.
					}	

					if(chSet_flag){
						data = new String(decData, chSet);
					}
					else{
						data = new String(decData);
					}

				}
			}
		}
		}
		catch (IOException e) {
			LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (BadPaddingException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} 

		return data;
	  	}

	/**
	 * Produces masked output without encrypting. The value, or its non-plain part for partial
	 * policies, becomes one asterisk per character while the plain part stays. An encrypt cipher
	 * must still exist, or the call fails. With index 7 and FRONT, 123456-7890123 becomes
	 * 123456-*******.
	 */
	protected String privateMaskingEncrypt(PolicyInfo policyInfo, CipherContext cipherContext, String maskdata)
		throws SecureDriverException{
        	
    		String data = "";
    		String sub_str = "";

            		try {
        		if(maskdata == null || maskdata.equals("")) {
        			data = "";
        		} else {
		      		boolean isSubCrypto = policyInfo.getIsSubCrypto();
	            		boolean isCryptoLength = policyInfo.getIsLenCheck();

	            		if(cipherContext.getEncCipher() == null) {
			    		throw new SecureManagerException("encrypt cipher is null");
	            		}
	            		if(maskdata.equals("") || maskdata.length() == 0) {
                		data = maskdata;
                		} 

                		else {	
				if(isSubCrypto ){
					int temp_index = policyInfo.getSubPlainIndex();
					SubCryptoLocation lc = policyInfo.getSubCryptoLocation();

					if(lc.equals(SubCryptoLocation.FRONT)) {
						sub_str = maskdata.substring(0,temp_index);  
		    				data = (sub_str).concat(decToMasking(maskdata.substring(temp_index)));
					}
					else {
						int temp_index2 = maskdata.length() - temp_index;
						// The part to be masked is trimmed before masking, so whitespace at its
						// ends gets no asterisks.
						String data_str = maskdata.substring(0, temp_index2).trim();
						sub_str = (maskdata).substring(temp_index2);
	    					data = (decToMasking(data_str)).concat(sub_str); 		
					}
				}
				else {
					data = decToMasking(maskdata);
				}
			}
        		}
            		} catch (Exception e) {
            			// Every failure, including substring throwing for a value shorter than the
            			// plain index, is rethrown as SecureDriverException.
            			LoggerUtil.error(e.getMessage());
            			throw new SecureDriverException(e.getMessage());
            		}
		  
	  	return data;
		}
	
	/**
	 * Decrypts a stored value and then masks it, so the output is one asterisk per decrypted
	 * character plus any plain part. For random policies it decrypts with the fixed decrypt cipher
	 * and then passes the bytes through Util.RemoveRandom, rather than splitting off an IV prefix.
	 */
	protected String privateMaskingDecrypt(PolicyInfo policyInfo, CipherContext cipherContext, String encData)
		throws SecureDriverException{
        	
    		byte[] encdata;
		String enc_data;

    		byte[] decData = null;
    		String data = "";
    		String sub_str = "";

    		try {
        		if(encData == null || encData.equals(""))
        			data = "";
        		else {
	    			boolean isSubCrypto = policyInfo.getIsSubCrypto();
				   	boolean isCryptoLength = policyInfo.getIsLenCheck();
				   	// Drops the length prefix the same way privateDecrypt does.
				   	if(isCryptoLength) encData = encData.substring(encData.indexOf(']') + 1);
				
				   	Cipher cipher_mode = cipherContext.getDecCipher();
                	if(cipher_mode == null) {
				   		throw new SecureManagerException("encrypt cipher is null");
		   			} 
                	else if(encData.equals("") || encData.length() == 0) {
                		data = encData.toString();
                	}
                	else {
						if(isSubCrypto ){
							int temp_index = policyInfo.getSubPlainIndex();
							SubCryptoLocation lc = policyInfo.getSubCryptoLocation();
							
							if(lc.equals(SubCryptoLocation.FRONT)) {
								if(chSet_flag){
									encdata = encData.substring(temp_index).trim().getBytes(chSet);
								}
								else{
									encdata = encData.substring(temp_index).trim().getBytes();
								}
								
								sub_str = (encData).substring(0,temp_index);
								decData = cipher_mode.doFinal(SecureBase64.decode(encdata));   // Base64.
                                if(policyInfo.getIsRandom()){
                                	decData = Util.RemoveRandom(decData);	
		        		}
								if (chSet_flag){                                                                                                                          
                                    data = decToMasking(new String(decData, chSet));
		        		}
								else {
			    			data = decToMasking(new String(decData));	
		        		}
                       
						
								data = sub_str.concat(data);
							}
							else {
								int temp_index2 = encData.length();
								if(chSet_flag){
									encdata = encData.substring(0,temp_index2-temp_index).trim().getBytes(chSet);
								}
								else{
									encdata = encData.substring(0,temp_index2-temp_index).trim().getBytes();
								}

								sub_str = (encData).substring(temp_index2-temp_index);
								decData = cipher_mode.doFinal(SecureBase64.decode(encdata));   // Base64.
                                if(policyInfo.getIsRandom()){
                                	decData = Util.RemoveRandom(decData);	
		        		}
		        		if(chSet_flag){
							data = decToMasking(new String(decData, chSet));
		                }
		        		else{
		        			data = decToMasking(new String(decData));
		                }
								data = data.concat(sub_str);
					}
				}
				else {
					enc_data = encData;
					if(chSet_flag){
					    encdata = enc_data.getBytes(chSet);
					}
					else{
						encdata = enc_data.getBytes();
					}					
                    decData = cipher_mode.doFinal(SecureBase64.decode(encdata));
					if(policyInfo.getIsRandom()){
                    	decData = Util.RemoveRandom(decData);	
					}
					if(chSet_flag){
					    data = new String(decData, chSet);
					}
					else{
						data = new String(decData);
					}
					data = decToMasking(data);
					
				}
            }
	  	}
    		}
	catch (SecureManagerException e) {
			LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (IOException e) {
			LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (BadPaddingException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} 

		return data;
	  	}
	
	/*
	 * Decrypts byte[] data.
	 * @param	PolicyInfo			:	Policy information for function
	 *			CipherContext		:	Cipher info mapped to column for actual decryption
	 *			byte[] encdata		:	Ciphertext as byte[]
	 * @return	byte[] decData		:	Returns a plaintext as byte[].
	 */
	protected byte[] privateDecrypt(PolicyInfo policyInfo, CipherContext cipherContext, byte[] encdata)
	throws SecureDriverException{
		
		// Raw-byte decryption with the column's fixed cipher, the inverse of the byte-array
		// privateEncrypt. A null input returns null.
		byte[] decData = null;
		Cipher decCipher = null;
		
		try{
			if(encdata == null) {
				decData = null;
			}
			else{
				decCipher = cipherContext.getDecCipher();
				if(decCipher == null) {
					throw new SecureManagerException("encrypt cipher is null");
				}		
				
				decData = decCipher.doFinal(encdata);
				
				return decData;				
			}
			
		} catch (SecureManagerException e) {
			LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (BadPaddingException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			LoggerUtil.error(e.getMessage());
			throw new SecureDriverException(e.getMessage());
		} 

		return decData;		
	}

	/**
	 * Skips the key lookup and access checks; decrypts with the column context's policy and
	 * cipher.
	 */
	public synchronized String decrypt(ColumnContext columnContext, String orgData) throws SecureDriverException {
        return privateDecrypt(columnContext.getPolicyInfo(), columnContext.getCipherContext(), orgData);    	
    }


	/**
	 * Builds the same separator-free key as Encrypt, so the same name combinations collide.
	 */
	public String decrypt(String db_name, String user_name, String table_name, String column_name, String decryptData) throws SecureDriverException
	{
		String policy_key = new String("");
		policy_key = db_name+user_name+table_name+column_name;
		return decrypt(policy_key, decryptData);
	}
			
	/*
	 * Decrypts byte[] data.
	 * @param	key		:	Key for searching in hashmap
     *			encdata	:	Ciphertext as byte[] format
     * @return	decData	:	Returns a plaintext as byte[].
     */
    public synchronized byte[] decrypt(String key, byte[] encdata) throws SecureDriverException{
		// Checks the decrypt permission unconditionally. With access control on, it also checks
		// date, time (end included) and week day, all as hard failures.
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}
		if(policyInfo.getDecFlag()==false) {
			throw new SecureDriverException("Decrypt permitions do not allow!");
		}
	
		if(sc.getAccessControlFlag()) {
		  if(policyInfo.doCheckValidPeriod()) {
			long sysdate = Util.getCurrentDate();
			int timeofday = Util.getCurrentTime();

			if (policyInfo.getValidFromDate() != policyInfo.getValidToDate()){
				if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
					throw new SecureDriverException("Date is not valid");
				}
			}
			if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()){
				if(timeofday < policyInfo.getValidFromTime() || timeofday > policyInfo.getValidToTime()) {
					throw new SecureDriverException("Time is not valid");
				}
			}
	     }

	  if(policyInfo.doCheckDayOfWeek(Util.getCurrentDay()) == false) {		
	    	throw new SecureDriverException("Day is not Match!");
	  }

    	}

        Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
		if(ciphers.containsKey(key)) {
            return privateDecrypt(policyInfo, (CipherContext)ciphers.get(key), encdata);
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}
	
	/**
	 * Decrypts one string value after applying the access rules. With access control on, a missing
	 * decrypt permission is a soft failure with no message, and a key-period failure throws at
	 * once. The date, time and day checks run only while no earlier soft failure exists. A soft
	 * failure on a masking policy returns masked output; otherwise it throws.
	 */
	public synchronized String decrypt(String key, String decdata) throws SecureDriverException
	{
		int chkAccess = 0;
		String errMessage = null;

		// Dereferences decdata, so a null value throws NullPointerException before the policy
		// lookup.
		decdata.getBytes();
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}

		if(sc.getAccessControlFlag()) {
		  if(policyInfo.getDecFlag()==false) {
			chkAccess = 1;
		  }

		long sysdate = Util.getCurrentDate();
		int timeofday = Util.getCurrentTime();

		if(policyInfo.doCheckKeyValidPeriod()) {
			if(policyInfo.getKeyValidFromDate() != policyInfo.getKeyValidToDate()) {
				if(sysdate < policyInfo.getKeyValidFromDate() || sysdate > policyInfo.getKeyValidToDate()) {
					throw new SecureDriverException("Key Date is not valid");
				}
			 }
		}

		// Checks stop at the first soft failure, so, unlike encrypt, the first message is kept. A
		// denied permission skips them all and leaves errMessage null, so without masking the
		// exception carries a null message.
		if(chkAccess == 0) {
		  if(policyInfo.doCheckValidPeriod()) {
			if(policyInfo.getValidFromDate() != policyInfo.getValidToDate()) {
				if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
					chkAccess = 1;
					errMessage = "Date is not valid";
				}
			}
			if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()) {
				// Half-open time window, as in encrypt(String, String).
				if(timeofday < policyInfo.getValidFromTime() || timeofday >= policyInfo.getValidToTime()) {
					chkAccess = 1;
					errMessage = "Time is not valid";
				}
			}
		  }

		int currentDay = Util.getCurrentDay();
		if(chkAccess==0 && !policyInfo.doCheckDayOfWeek(currentDay)) {
			chkAccess = 1;
			errMessage = "Day is not Match";
		}
	   }
      }

		Cipher cipher = null;
		HashMap ciphers = sc.getCipherContexts();
		if(ciphers.containsKey(key)) {
			String returnValue = null;
			if(chkAccess != 0 && policyInfo.getMaskingFlag()) {
		
				int errMaskFlag = policyInfo.getErrMaskFlag();
        			System.out.println("[CryptoContext.encrypt()] errMaskFlag : "+errMaskFlag);
				// errMaskFlag 0 decrypts and then masks, and 1 returns the fixed mask string; any
				// other value returns null.
				if(errMaskFlag == 0){
					returnValue = privateMaskingDecrypt(policyInfo, (CipherContext)ciphers.get(key), decdata);
					System.out.println("[CryptoContext.encrypt()] privateMaskingDecrypt : "+returnValue);
				} else if(errMaskFlag == 1){
					returnValue = policyInfo.getMaskString();
					System.out.println("[CryptoContext.encrypt()] policyInfo.getMaskString() : "+returnValue);
				}
			} else {
				if(chkAccess != 0) throw new SecureDriverException(errMessage);
				returnValue = privateDecrypt(policyInfo, (CipherContext)ciphers.get(key), decdata);
			}
			return returnValue;
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
	}
	
	/**
	 * Decrypts a stream of known ciphertext length. Permission, date, time (end included) and day
	 * failures all throw before any bytes are read.
	 */
	public synchronized InputStream decrypt(String key, InputStream encData, long encLength) throws SecureDriverException
	{
		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);	    			
		if(policyInfo == null) {
			throw new SecureDriverException("Check requested table name or column name");
		}	    			

		if(policyInfo.getDecFlag()==false) {
			throw new SecureDriverException("Decrypt permitions do not allow!");
		}
	    		
		if(sc.getAccessControlFlag()) {
		  if(policyInfo.doCheckValidPeriod()) {
			long sysdate = Util.getCurrentDate();
			int timeofday = Util.getCurrentTime();
		 
			if (policyInfo.getValidFromDate() != policyInfo.getValidToDate()){
				if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
					throw new SecureDriverException("Date is not valid");
				}
			}
			if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()){
				if(timeofday < policyInfo.getValidFromTime() || timeofday > policyInfo.getValidToTime()) {
					throw new SecureDriverException("Time is not valid");
				}
			}
	     }
	    			if(policyInfo.doCheckDayOfWeek(Util.getCurrentDay()) == false) {
	    				throw new SecureDriverException("Day is not Match!");		    			
	    			}	    			
	      	}
	    			
        Cipher cipher = null;	    			
		HashMap ciphers = sc.getCipherContexts();
		if(ciphers.containsKey(key)) {
			return privateDecrypt(policyInfo, (CipherContext)ciphers.get(key), encData, encLength);	    			
		}
		else {
			throw new SecureDriverException("There is not Cipher object matched table/column");
		}
    }

    /**
     * Makes the same checks as the stream decrypt and returns privateDecrypt_tibero's two-slot
     * array of plaintext length and stream.
     */
    public synchronized Object[] decrypt_tibero(String key, InputStream encData, long encLength) throws SecureDriverException
    {
   		PolicyInfo policyInfo = (PolicyInfo)secureUser.getPolicyInfos().get(key);
   		if(policyInfo == null) {
   			throw new SecureDriverException("Check requested table name or column name");
   		}
   		
   		if(policyInfo.getDecFlag()==false) {
   			throw new SecureDriverException("Decrypt permitions do not allow!");
   		}

   		if(sc.getAccessControlFlag()) {
   		  if(policyInfo.doCheckValidPeriod()) {
   			long sysdate = Util.getCurrentDate();
   			int timeofday = Util.getCurrentTime();

   			if (policyInfo.getValidFromDate() != policyInfo.getValidToDate()){
   				if(sysdate < policyInfo.getValidFromDate() || sysdate > policyInfo.getValidToDate()) {
   					throw new SecureDriverException("Date is not valid");
   				}
   			}
   			if (policyInfo.getValidFromTime() != policyInfo.getValidToTime()){
   				if(timeofday < policyInfo.getValidFromTime() || timeofday > policyInfo.getValidToTime()) {
   					throw new SecureDriverException("Time is not valid");
   				}
   			}
   		 }
   		  if(policyInfo.doCheckDayOfWeek(Util.getCurrentDay()) == false) {
   				throw new SecureDriverException("Day is not Match!");		    			
   			}	    			
   	   	}

        Cipher cipher = null;
   		HashMap ciphers = sc.getCipherContexts();
   		if(ciphers.containsKey(key)) {
   			return privateDecrypt_tibero(policyInfo, (CipherContext)ciphers.get(key), encData, encLength);	    			
   		}
   		else {
   			throw new SecureDriverException("There is not Cipher object matched table/column");
   		}
    }

	/**
	 * Returns the policy strings in the map's iteration order, which HashMap leaves undefined.
	 * keyStr holds the matching keys but is not returned, and an empty map gives an empty array.
	 */
	public String[] getPolicyInfoStr()
	{
		String keyStr[] = null;
		String infoStr[] = null;

	    HashMap policyInfo = secureUser.getPolicyInfos();
	    keyStr = new String[policyInfo.size()];
		infoStr = new String[policyInfo.size()];

	    if(!policyInfo.isEmpty()) {
			int i = 0;

		    Iterator it = policyInfo.entrySet().iterator();
		    while(it.hasNext()) {
			    Map.Entry e = (Map.Entry)it.next();

				keyStr[i] = e.getKey().toString();
				// Looks the value up again by its key, which yields the same PolicyInfo the entry
				// e already holds.
				infoStr[i] = ((PolicyInfo)policyInfo.get(keyStr[i])).getPolicyStr();
				i++;
			}
		}

		return infoStr;
	}

	/**
	 * Produces upper-case hex, two characters per byte: 0x3C becomes 3C and -1 becomes FF. The &
	 * 0xFF keeps negative bytes in 0..255 before the shift.
	 */
	public String bytesToHex(byte[] data) {
		final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[data.length * 2];
        for ( int j = 0; j < data.length; j++ ) {
            int v = data[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
	}
	
	/**
	 * One asterisk per char of the input, so abc becomes ***. A null input throws
	 * NullPointerException.
	 */
	public String decToMasking(String maskingStr){
		String orgStr = "";

		// We are assuming masking character "*"
		for(int i = 0; i < maskingStr.length(); i++)
		{
		  orgStr = orgStr + "*";
		}

		return orgStr;
	}

	/**
	 * Repeats maskStr once per input char: ab with # gives ##, and ab with xy gives xyxy.
	 */
	public String decToMasking(String maskingStr, String maskStr){
		String orgStr = "";

		for(int i = 0; i < maskingStr.length(); i++)
		{
		  orgStr = orgStr + maskStr;
		}

		return orgStr;
	}

	/**
	 * Returns null when no policy exists for the key.
	 */
	public String getOrgSID(String key){
		 PolicyInfo p = (PolicyInfo)secureUser.getPolicyInfos().get(key);

		 return p == null ? null : p.getOrgDBSid();
	}

	/**
	 * Number of policy entries the user holds; the map must not be null.
	 */
	public int getPolicyInfosNo(){
	
	    HashMap policyInfoMap = secureUser.getPolicyInfos();
	  
		return policyInfoMap.size();
	} 
	// for determining crypto columns.
	public boolean isCryptoColumn(String key){
		// True exactly when a policy exists for key, the same test as CompareToColumn(String) but
		// without its null-map check.
		PolicyInfo p = (PolicyInfo)secureUser.getPolicyInfos().get(key);
		if(p != null) return true;
		return false;
	}	

}
