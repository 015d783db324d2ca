/*
 * Reads a properties configuration file into a context object, cached per file path, that other
 * code queries for daemon connection settings, driver info, log-server, policy, trim, encoding and
 * HMAC flags, and a random 16-byte key and IV per instance. getInstance creates the object and
 * runs init, which installs the JCE provider, parses the file through daemonInfoInit, and only
 * then draws the key and IV from the SecureRandom algorithm that parsing supplied.
 * MatchTokenFilePassword reads the token file named by the first DaemonInfo and hands it to
 * SetTokenInfo, which derives a SEED key and IV from the password with PBKDF2, decrypts the file
 * and stores six fields. CheckLogin and DestoryKeys both work through the CryptoContext cached
 * under the current agent ID.
 */
package MelriRia;

import PelnoVik.NetworkException;
import PelnoVik.SecureDBException;
import PelnoVik.SecureDriverException;

import com.Obrerio.util.PBKDF2;
import com.dreamsecurity.kcmv.jce.provider.MagicJCryptoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureContext {
	/**
	 * Maps a config file path to its initialized context; getInstance is static synchronized, so
	 * through it each path gets at most one cached instance.
	 */
	private static HashMap secCtx = new HashMap();
	/**
	 * daemonInfoInit fills this with daemonNum entries at indexes 0 to daemonNum-1, and
	 * MatchTokenFilePassword reads the token file path from index 0.
	 */
	private Vector daemonInfoPool = new Vector();
	private Vector policyInfo = null;
	private DriverInfo _driverInfo = null;
	protected PolicyDaemon conn = null;
	private boolean isInit = false;
	/**
	 * The default of 1 is replaced by the daemon_number entry during init.
	 */
	private int daemonNum = 1;  //daemon number

	private boolean isUseCrypto = false;

	/**
	 * Both maps stay null until init runs, so the token-keyed getCryptoContext and DestoryKeys
	 * need init to have completed first.
	 */
	private HashMap cipherContexts = null;
	private HashMap cryptoContexts = null;

	private Vector table_keyinfos =	new Vector();

	private CryptoContext cryptoContext = null;
	/**
	 * Marks that m_cctx has been built by the no-argument getCryptoContext; that instance is
	 * separate from those held in cryptoContexts.
	 */
	private boolean is_cCtx = false;
	private CryptoContext m_cctx = null;

	private int qcMode = 0;

	private String dbUser;
	private String tokenPwd;
	private String jdbcUrl;
	
	private String tokenAgentID;
	private String tokenAgentPWD;
	private String tokenAgentIP;

	private String tokenFileItselfPubKey;
	private String tokenFileItselfPriKey;
	private String tokenFilePolicyPubKey;
	
	/**
	 * init fills each array with 16 bytes from the SecureRandom algorithm named in the config
	 * file.
	 */
	private byte[] encode_strKey = null;
	private byte[] encode_strIV = null;

	private boolean double_enc_flag = false;
	private String random_alg = null;
	private boolean logserver_flag = false;
	private String logServerIP = null;
	private int logServerPort = 0;
	private boolean accFlag = false;
	/**
	 * Replaced during init by the value of the Timeout entry.
	 */
	private int policy_timeout = 10000;
	private String agentTokenPath = null;
	private boolean policyFileFlag = false;
	private String policyFilePath = null;
	private boolean trimFlag = false;
	private boolean exception_flag = false;
	private boolean doubleEnc_error_flag = false;
	private boolean multibyte_encoding_flag = false;
	private String multibyte_encoding_type = null;
	private boolean hmacDigest_flag = false;

	/**
	 * Returns the cached context for this path or builds one. If init throws SecureDBException,
	 * the error is logged and thrown, and nothing is cached, so a later call tries again.
	 */
	public static synchronized SecureContext getInstance(String fname) throws SecureDriverException
	{
		if (secCtx.containsKey(fname))
		{
			return (SecureContext)secCtx.get(fname);
		}
		else
		{
			synchronized (secCtx)
			{
				SecureContext sctx = new SecureContext();
				try
				{
					sctx.init(fname);
				}
				catch (SecureDBException ex)
				{
					LoggerUtil.error(ex.getMessage() );
					throw new SecureDriverException(ex.getMessage());
				}
				secCtx.put(fname, sctx);
				return sctx;
			}

		}


	}

	/**
	 * Builds one CryptoContext on the first call and returns that same object on every later call.
	 */
	public CryptoContext getCryptoContext()
	{
		if (is_cCtx == false)
		{
			m_cctx = new CryptoContext();
			m_cctx.setSecureContext(this);
			is_cCtx = true;
		}
		return m_cctx;
	}

	/**
	 * Returns the context cached for tokenId, creating and storing one on first request; the
	 * method lock makes concurrent callers with the same ID get the same object.
	 */
	public synchronized CryptoContext getCryptoContext(String tokenId)
	{
		CryptoContext CCtx = null;
		if (cryptoContexts.containsKey(tokenId) == false)
		{
			CCtx = new CryptoContext();
			CCtx.setSecureContext(this);
			cryptoContexts.put(tokenId, CCtx);
		}
		else
		{
			CCtx = (CryptoContext)cryptoContexts.get(tokenId);
		}

		return CCtx;
	}



	/** Init SecureContext object
	 * Initialization function of SecureContext object
	 * @param fname - config file path
	 *
	*/
	public void init(String fname) throws SecureDriverException, SecureDBException
	{
		cipherContexts = new HashMap();
		cryptoContexts = new HashMap();
		// Installs the JCE provider from the imported provider library before any cipher is
		// requested.
		MagicJCryptoProvider.installProvider(false, false);
		isUseCrypto = true;
		// This must run before the SecureRandom lookup below, because random_alg is set only while
		// the file is parsed.
		daemonInfoInit(fname);

		encode_strKey = new byte[16];  // 128bit
		encode_strIV = new byte[16];  // 128bit

		try
		{
			// A name the platform does not know raises NoSuchAlgorithmException, which is logged
			// and rethrown as SecureDBException, so getInstance caches nothing.
			SecureRandom rnd = SecureRandom.getInstance(random_alg);
			rnd.nextBytes(encode_strKey);
			rnd.nextBytes(encode_strIV);
		}
		catch(Exception e)
		{
			LoggerUtil.error(e.getMessage() );
			throw new SecureDBException(e.getMessage() );
		}

		// Set only after parsing and key generation have both succeeded.
		isInit = true;
	}

	/**
	 * Copies each config entry into a DaemonInfo or a field. Every key read here must be present,
	 * since each value is dereferenced, and a numeric entry that is not an integer makes the
	 * Integer constructor throw NumberFormatException.
	 */
	private void daemonInfoInit(String fname) throws SecureDBException
	{
		Properties prop = new Properties();
		FileInputStream fis = null;
		try
		{
			File configFile = new File(fname);
			fis = new FileInputStream(configFile);
			prop.load(fis);
			// Clearing the reference after a successful close keeps the catch block from closing
			// the stream a second time.
			fis.close();
			fis = null;
		}
		catch (IOException e)
		{
			// Closes the stream when load fails after the file was opened; an error from that
			// close is ignored so the original I/O error is what gets reported.
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e1) {}
			}
			LoggerUtil.error(e.getMessage() );
			throw new SecureDBException(e.getMessage() );
		}

		// The text is parsed as a decimal integer, so a Query_Collection_Mode of 2 gives qcMode 2.
		qcMode = (new Integer(prop.getProperty(SecureDriverConst.QueryCollectoinMode))).intValue();

		daemonNum = (new Integer(prop.getProperty(SecureDriverConst.CONFIG_DAEMON_NUMBER))).intValue();

		// Every pass reads the same keys, so with daemon_number set to 2 both DaemonInfo entries
		// receive identical settings.
		for (int i=1 ; i<=daemonNum ; i++)
		{
			DaemonInfo dinfo = new DaemonInfo();
			String daemon_ip = prop.getProperty(SecureDriverConst.CONFIG_DAEMON_IP);
			// An empty value skips the setter and leaves that DaemonInfo property at its default.
			if (false == daemon_ip.equalsIgnoreCase(""))
			{
				dinfo.setDaemon_ip(daemon_ip);
			}
			String daemon_ip2 = prop.getProperty(SecureDriverConst.CONFIG_DAEMON_IP2);
			if (false == daemon_ip2.equalsIgnoreCase(""))
			{
				dinfo.setDaemon_ip2(daemon_ip2);
			}
			String daemon_ip3 = prop.getProperty(SecureDriverConst.CONFIG_DAEMON_IP3);
			if (false == daemon_ip3.equalsIgnoreCase(""))
			{
				dinfo.setDaemon_ip3(daemon_ip3);
			}
			String daemon_port = prop.getProperty(SecureDriverConst.CONFIG_DAEMON_PORT);
			int daePort = (new Integer(daemon_port)).intValue();
			if (false == daemon_port.equalsIgnoreCase(""))
			{
				dinfo.setDaemon_port(daePort);
			}

		    String info_index = prop.getProperty(SecureDriverConst.CONFIG_INFO_INDEX);
		    int info_dex = (new Integer(info_index)).intValue();
			if (false == info_index.equalsIgnoreCase(""))
			{
				dinfo.setDaemon_InfoIndex(info_dex);
			}

		    String cache_mode = prop.getProperty(SecureDriverConst.CONFIG_CACHE_MODE);
		    // Boolean parsing yields true only for a case-insensitive "true"; any other text gives
		    // false.
		    boolean cacheMode = (new Boolean(cache_mode)).booleanValue();
			if (false == cache_mode.equalsIgnoreCase(""))
			{
				dinfo.setCacheMode(cacheMode);
			}

			// The field is overwritten on each pass and also stored in the DaemonInfo, so it ends
			// up holding the value set on the last pass.
			agentTokenPath = prop.getProperty(SecureDriverConst.CONFIG_TOKEN_FILE);
			if (false == agentTokenPath.equalsIgnoreCase(""))
			{
				dinfo.setTokenFile(agentTokenPath);
			}
			
			String audit_path = prop.getProperty(SecureDriverConst.CONFIG_AUDIT_PATH);
			if (false == audit_path.equalsIgnoreCase(""))
			{
				dinfo.setAuditPath(audit_path);
			}
			
			String audit_option = prop.getProperty(SecureDriverConst.CONFIG_AUDIT_OPTION);
			if (false == audit_option.equalsIgnoreCase(""))
			{
				dinfo.setAuditOption(audit_option);
			}

			String server_name = prop.getProperty(SecureDriverConst.CONFIG_SERVER_NAME);
			if (false == server_name.equalsIgnoreCase(""))
			{
				dinfo.setSeverName(server_name);
			}

			// Inserting at i-1 appends in order, since the pool starts empty and grows by one
			// entry per pass.
			daemonInfoPool.add((i-1), dinfo);
		}

		String db_type = prop.getProperty(SecureDriverConst.CONFIG_DB);
		// The db_type value selects the factory that builds the DriverInfo.
		_driverInfo = DriverInfoFactory.getInstance(db_type).createDriverInfo();

		String prove_mode = prop.getProperty(SecureDriverConst.CONFIG_PROVE_MODE);
		if (prove_mode.equalsIgnoreCase("false"))
		{
		}
		else
		{
		}
		// dbUser is set to a fixed string rather than taken from the file.
		dbUser = "DGUARD";

		// The token file can later replace the agent ID and password through SetTokenInfo.
		tokenAgentID = prop.getProperty(SecureDriverConst.CONFIG_AGENTID);
		tokenAgentPWD = prop.getProperty(SecureDriverConst.CONFIG_AGENTPWD);
		tokenPwd = prop.getProperty(SecureDriverConst.CONFIG_AGENTPIN);

		String double_enc_flag = prop.getProperty(SecureDriverConst.DOUBLE_ENC_PREVENT);
		// The local variable shadows the field, so the field has to be written through this.
		if (double_enc_flag.equalsIgnoreCase("true"))  	this.double_enc_flag = true;

		// init reads this value to pick the SecureRandom algorithm.
		random_alg = prop.getProperty(SecureDriverConst.RANDOM_ALGORITHM);

		String log_server_use = prop.getProperty(SecureDriverConst.LOG_SERVER_USE);
		if (log_server_use.equalsIgnoreCase("true"))
			logserver_flag = true;

		logServerIP = prop.getProperty(SecureDriverConst.LOG_SERVER_IP);
		String logPort = prop.getProperty(SecureDriverConst.LOG_SERVER_PORT);
		// log_server_port has to be an integer even when log_server_use is not "true".
		logServerPort = (new Integer(logPort)).intValue();

		String acc_flag = prop.getProperty(SecureDriverConst.ACCESS_CONTROL_FLAG);
		if (acc_flag.equalsIgnoreCase("true"))  this.accFlag = true;
		
		// The local string shadows the field, which receives its parsed integer value.
		String policy_timeout = prop.getProperty(SecureDriverConst.POLICY_TIMEOUT);
		this.policy_timeout = (new Integer(policy_timeout)).intValue();

		String policy_file_flag = prop.getProperty(SecureDriverConst.POLICY_FILE_ENABLE);
		if (policy_file_flag.equalsIgnoreCase("true"))  this.policyFileFlag = true;

		this.policyFilePath = prop.getProperty(SecureDriverConst.POLICY_FILE_PATH);
		
		String isTrimFlag = prop.getProperty(SecureDriverConst.IS_TRIM_FLAG);
		if (isTrimFlag.equalsIgnoreCase("true"))  this.trimFlag = true;
		
		String isExceptionFlag = prop.getProperty(SecureDriverConst.EXCEPTION_FLAG);
		if (isExceptionFlag.equalsIgnoreCase("true"))  this.exception_flag = true;
		
		String isDoubleEncFlag = prop.getProperty(SecureDriverConst.DOUBLE_ENC_ERROR_FLAG);
		if (isDoubleEncFlag.equalsIgnoreCase("true"))  this.doubleEnc_error_flag = true;
		
		String encoding_flag = prop.getProperty(SecureDriverConst.ENCODING_FLAG);
		if (encoding_flag.equalsIgnoreCase("true"))  this.multibyte_encoding_flag = true;

		this.multibyte_encoding_type = prop.getProperty(SecureDriverConst.ENCODING_TYPE);
		
		String hmacDigestUseFlag = prop.getProperty(SecureDriverConst.HMAC_DIGEST_USE);
		if (hmacDigestUseFlag.equalsIgnoreCase("true"))  this.hmacDigest_flag = true;
	}

	public DriverInfo getDriverInfo()
	{
		return _driverInfo;
	}

	public Vector getDaemonInfoPool()
	{
		return daemonInfoPool;
	}

	public int getQueryCollectMode()
	{
		return qcMode;
	}

	public HashMap getCipherContexts()
	{
		return cipherContexts;
	}

	public int getConnectCount()
	{
		return daemonNum;
	}






	/**
	 * Logs in through the CryptoContext cached under tokenAgentID, using the stored agent ID and
	 * password, and returns true only if Login returns true. Encoding and algorithm errors are
	 * rethrown as new exceptions of the same type; every other listed failure is logged and leaves
	 * the result false.
	 */
	public boolean CheckLogin() throws NoSuchAlgorithmException , UnsupportedEncodingException
 	{
 		Boolean rBool = new Boolean(false);

 		CryptoContext Cctx = getCryptoContext(tokenAgentID);
 		Cctx.setSecureContext(this);

 		try
 		{
 			System.out.println("CheckLogin start! : " + tokenAgentID);
 			if (Cctx.Login(tokenAgentID, tokenAgentPWD) == true)
 			{
 				System.out.println("CheckLogin True!");
 				rBool = new Boolean(true);
 			}
 			else
 			{
 				System.out.println("CheckLogin False!");
 				rBool = new Boolean(false);
 			}
 		}
 		catch (UnsupportedEncodingException ue)
 		{
			LoggerUtil.error(ue.getMessage());
			throw new UnsupportedEncodingException(ue.getMessage());
 		}
		catch (NoSuchAlgorithmException na)
		{
			LoggerUtil.error(na.getMessage());
			throw new NoSuchAlgorithmException(na.getMessage());
 		}
		catch (SecureDriverException ex)
 		{
			LoggerUtil.error(ex.getMessage());

 		}
 		catch (NetworkException nex)
 		{
			LoggerUtil.error(nex.getMessage());
 		}
		catch(InvalidKeyException ike)
		{
			LoggerUtil.error(ike.getMessage());
 		}
		catch(InvalidKeySpecException ikse)
		{
			LoggerUtil.error(ikse.getMessage());
 		}
		catch(InvalidParameterSpecException ipse)
		{
			LoggerUtil.error(ipse.getMessage());
 		}
		catch(NoSuchPaddingException nspe)
		{
			LoggerUtil.error(nspe.getMessage());
 		}
		catch(BadPaddingException bpe)
		{
			LoggerUtil.error(bpe.getMessage());
 		}
		catch(IllegalBlockSizeException ibse)
		{
			LoggerUtil.error(ibse.getMessage());
 		}
		catch(NoSuchProviderException nspe)
		{
			LoggerUtil.error(nspe.getMessage());
 		}
		catch(InvalidAlgorithmParameterException iape)
		{
			LoggerUtil.error(iape.getMessage());
		}
		catch(IOException ioe)
		{
			LoggerUtil.error(ioe.getMessage());
 		}

 		return rBool;
 	}

	/**
	 * Base64-decodes the text, decrypts it with the cipher the caller has already initialized, and
	 * decodes the result as UTF-8. It returns null on bad padding, a wrong block size or an I/O
	 * error.
	 */
	private String TokenFileDecrypt(Cipher dCipher, String dataBuf)
 	{
		try
		{
			byte[] cipherByte = DgBase64.getDecoder().decode(dataBuf);
 			byte[] decrypted = dCipher.doFinal(cipherByte);

			String dec_data = new String(decrypted, "UTF8");
			return dec_data;
		}
		catch(BadPaddingException pe)
		{
			LoggerUtil.error(pe.getMessage());
		}
		catch(IllegalBlockSizeException ioe)
		{
			LoggerUtil.error(ioe.getMessage());
		}
		catch(IOException ioe1)
		{
			LoggerUtil.error(ioe1.getMessage());
		}

		return null;
  	}

	/**
	 * Derives the key and the IV separately with PBKDF2 from the same password, using different
	 * salts, 1024 iterations and 16 bytes each, for SEED in CBC mode. The password is turned into
	 * bytes with the platform default charset. A NoSuchAlgorithmException or
	 * NoSuchProviderException is logged and gives false.
	 */
	private boolean SetTokenInfo(String tokenPWDData, String sBuf) throws NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		Boolean setFlag = new Boolean(false);
	    String Algorithm_Hash = "SHA256";
	    String Algorithm_KeySalt = "DGuardTokenFileKeySalt";
	    String Algorithm_IVSalt = "DGuardTokenFileIVSalt";

        int keyIterations = 1024;
        int ivIterations = 1024;


		try
		{
			byte[] keyBytes =PBKDF2.deriveKey(tokenPWDData.getBytes(), Algorithm_KeySalt.getBytes(), keyIterations, 16);
			byte[] ivBytes = PBKDF2.deriveKey(tokenPWDData.getBytes(), Algorithm_IVSalt.getBytes(), ivIterations, 16);

			String transformation = "SEED/CBC/PKCS5Padding";
			SecretKeySpec key = new SecretKeySpec(keyBytes, "SEED");
			// The cipher is requested from a provider by name, so it depends on the provider
			// installed in init.
			Cipher cipher_dec = Cipher.getInstance(transformation, "MJC");
			IvParameterSpec isec = new IvParameterSpec(ivBytes);
			cipher_dec.init(Cipher.DECRYPT_MODE, key, isec);

			String decryptStr = TokenFileDecrypt(cipher_dec, sBuf);
			// decryption fails when the password is wrong
			if (decryptStr == null)
				return false;
			// The plaintext is comma-separated entries of the form name&value, such as
			// tokenItselfPubKey&A,tokenItselfPrivKey&B, with six entries in a fixed order.
			String[] enc_data = decryptStr.split(",");

			int cnt_conf = 0;
			for(int i=0; i<enc_data.length; i++)
	        {
				String[] sArray = enc_data[i].split("&");

				// Each name is accepted only at its own position, so an entry that is out of order
				// is neither stored nor counted.
				if(i == 0 && sArray[0].equals("tokenItselfPubKey"))
				{
					this.tokenFileItselfPubKey = sArray[1];
					cnt_conf = cnt_conf + 1;
				}
				else if(i == 1 && sArray[0].equals("tokenItselfPrivKey"))
				{
					this.tokenFileItselfPriKey = sArray[1];
					cnt_conf = cnt_conf + 1;
				}
				else if(i == 2 && sArray[0].equals("tokenPolicyPubKey"))
				{
					this.tokenFilePolicyPubKey = sArray[1];
					cnt_conf = cnt_conf + 1;
				}
				else if(i == 3 && sArray[0].equals("tokenAgentID"))
				{
					this.tokenAgentID = sArray[1];
					cnt_conf = cnt_conf + 1;
				}
				else if(i == 4 && sArray[0].equals("tokenAgentPWD"))
				{
					this.tokenAgentPWD = sArray[1];
					cnt_conf = cnt_conf + 1;
				}
				else if(i == 5 && sArray[0].equals("tokenAgentIP"))
				{
					this.tokenAgentIP = sArray[1];
					cnt_conf = cnt_conf + 1;
				}
	        }

			// Returns true only when all six entries matched. Fields assigned before a mismatch
			// keep their new values even when the result is false.
			if (cnt_conf == 6)
				setFlag = new Boolean(true);
			else
				setFlag = new Boolean(false);
		}
		catch (NoSuchAlgorithmException nae)
    	{
			LoggerUtil.error("EXCEPTION: NoSuchAlgorithmException");
    	}
		catch (NoSuchProviderException nspe)
		{
			LoggerUtil.error(nspe.getMessage());
		}

    	return setFlag;

    }

	public String getTokenFilePolicyPublicKey()
	{
		return tokenFilePolicyPubKey;
	}

	public String getTokenFileItselfPrivateKey()
	{
		return tokenFileItselfPriKey;
	}

	public String getTokenFileItselfPublicKey()
	{
		return tokenFileItselfPubKey;
	}
	
	public String getTokenFileAgentIP()
	{
		return tokenAgentIP;
	}

	public Vector getTableKeyword()
	{
		return table_keyinfos;
	}

	public String getTokenFileAgentID()
	{
		return tokenAgentID;
	}

	public String getTokenFileAgentPWD()
	{
		return tokenAgentPWD;
	}

	public String getDBuser()
	{
		return dbUser;
	}

	public String gettokenPwd()
	{
		return tokenPwd;
	}

	public String getjdbcUrl()
	{
		return jdbcUrl;
	}

	public String getRandomAlg()
	{
		return this.random_alg;
	}

	public boolean getDoubleEncFlag()
	{
		return this.double_enc_flag;
	}
	
	public String getLogServerIP()
	{
		return logServerIP;
	}
	public int getLogServerPort()
	{
		return logServerPort;
	}

	public boolean getLogServerFlag()
	{
		return logserver_flag;
	}

	public boolean getAccessControlFlag()
	{
		return accFlag;
	}
	
	public int getTimeout()
	{
		return this.policy_timeout;
	}
	
	public boolean getPolicyFileFlag()
	{
		return this.policyFileFlag;
	}
	
	public String getPolicyFilePath()
	{
		return this.policyFilePath;
	}
	
	public String getAgentTokenPath()
	{
		return this.agentTokenPath;
	}
	
	public boolean getTrimFlag()
	{
		return this.trimFlag;
	}
	
	public void setTrimFlag(boolean flag)
	{
		this.trimFlag=flag;
	}
	
	public boolean getExceptionFlag()
	{
		return this.exception_flag;
	}
	
	public boolean getDoubleEncErrorFlag()
	{
		return this.doubleEnc_error_flag;
	}

	public boolean getEncodingFlag()
	{
		return this.multibyte_encoding_flag;
	}

	public String getEncodingType()
	{
		return this.multibyte_encoding_type;
	}

	public void setEncodingFlag(boolean encodingFlag)
	{
		this.multibyte_encoding_flag=encodingFlag;
	}

	public void setEncodingType(String encodingType)
	{
		this.multibyte_encoding_type=encodingType;
	}
	
	public boolean getHmacDigestFlag()
	{
		return this.hmacDigest_flag;
	}

	/**
	 * Reads at most 4069 characters in a single read from the token file of the first DaemonInfo
	 * and checks them against the given password through SetTokenInfo. Read failures are rethrown
	 * as SecureDBException.
	 */
	public boolean MatchTokenFilePassword(String srtToke) throws SecureDBException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		boolean rBool = false;
		String agentFilePath = ((DaemonInfo)this.getDaemonInfoPool().get(0)).getTokenFile();
		FileReader fileStr = null;

		try
		{
			fileStr = new FileReader(agentFilePath);
			char[] buf = new char[4069];
			int n;
			n = fileStr.read(buf, 0, buf.length);
			String sBuf = new String(buf, 0, n);

 			if (this.SetTokenInfo(srtToke, sBuf))
 			{
 				rBool = true;
 			}
 		}
		catch (IOException ie)
		{
			LoggerUtil.error(ie.getMessage() );
			throw new SecureDBException(ie.getMessage() );
		}
    	finally
    	{
    		// Runs on every path, so the reader is closed whether decryption succeeds, fails or
    		// throws.
    		this.safeFileReaderClose(fileStr);
    	}

 		return rBool;
	}

	/**
	 * Accepts null and logs a close failure instead of throwing, so a call from a finally block
	 * cannot replace the exception already in flight.
	 */
	public void safeFileReaderClose(FileReader fileStr)
	{
		try
		{
			if (null != fileStr) fileStr.close();
		}
		catch (IOException ie)
		{
			LoggerUtil.error(ie.getMessage() );
		}
	}

	/**
	 * Destroys the SecureUser keys first, then the session key of each CipherContext. A failure on
	 * one entry is logged with its map key and the loop moves on, and the method returns true
	 * whenever it finishes.
	 */
	public boolean DestoryKeys() throws SecureDBException
	{
		boolean rbool = false;
		String destoryDiff = null;

		CryptoContext Cctx = getCryptoContext(tokenAgentID);
		Cctx.setSecureContext(this);
		SecureUser su = Cctx.getSecureUser();
		su.destoryKeys();

		Set set = this.cipherContexts.entrySet();
		Iterator i = set.iterator();

		while(i.hasNext())
		{
			Map.Entry me = (Map.Entry)i.next();

			try
			{
				destoryDiff = (String)me.getKey();
				CipherContext cctx = (CipherContext)me.getValue();
				cctx.destorySkey();
				// Putting a value under a key that already exists changes no structure in the
				// HashMap, so the iterator does not throw ConcurrentModificationException.
				this.cipherContexts.put(destoryDiff, cctx);
			}
			catch (SecureDriverException e)
			{
				LoggerUtil.error("[Key Destory Fail] : '"+destoryDiff+"'");
			}
		}

		rbool = new Boolean(true);

		return rbool;
	}
}
