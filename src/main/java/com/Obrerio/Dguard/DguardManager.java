/*
 * Wraps a login-bound crypto context as a process-wide singleton that encrypts, decrypts and
 * digests strings, byte arrays and streams per table and column. getInstance or Init builds one
 * manager, reads a properties file, installs the crypto provider and runs Login. Login checks the
 * agent ID, password and token password against the token file, then stores the secure context,
 * crypto context, login ID and server name that every later call shares. Each crypto method builds
 * its key name from the table and column and calls the crypto context. When the log-server flag is
 * on, it also sends a success or failure record.
 */
package com.Obrerio.Dguard;

import PelnoVik.SecureDriverException;

import MelriRia.CryptoContext;
import MelriRia.DaemonInfo;
import MelriRia.LoggerUtil;
import MelriRia.SecureBase64;
import MelriRia.SecureContext;

import com.Obrerio.Exception.DGuardPropertyException;
import com.Obrerio.Exception.DguardCryptoException;
import com.Obrerio.Exception.DguardInitException;
import com.Obrerio.Exception.DguardLoginException;
import com.Obrerio.Exception.DguardNetworkException;
import com.dreamsecurity.kcmv.jce.provider.MagicJCryptoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <p>
 * DguardManager 클래스
 * </p>
 * <p>
 * 암복호화 기능을 제공하는 클래스
 * </p>
 */
public class DguardManager {
	/**
	 * Secure context that Login loads from ConfigFilePath; the crypto, trim and encoding methods
	 * all dereference it, so they depend on Login having set it.
	 */
	SecureContext m_sc;
	/**
	 * Crypto context for the login ID, obtained in Login and fetched once more after the token
	 * checks pass.
	 */
	CryptoContext m_cctx;

	/**
	 * Charset used in isCryptoData to turn a candidate ciphertext into bytes before Base64
	 * decoding.
	 */
	private final String chSet = "UTF-8"; // 사용될 캐릭터 셋

	private boolean isLogin = false; // 에이전트 로그인 실패/성공 여부

	/**
	 * Set by ManagerInit before Login, because Login loads the secure context from this field.
	 */
	String ConfigFilePath = null;
	/**
	 * Value of the token_file property; ManagerInit refuses to continue when it is absent.
	 */
	String TokenPath = null;

	/**
	 * Shared by getInstance and Init; volatile so that the unsynchronized first check in
	 * getInstance sees a fully built manager.
	 */
	private static volatile DguardManager instance = null;

	// 암호화 초기화 결과
	private int result = -6;

	// 접속 서버
	private String serverName = null;

	// 접속 아이디
	private String loginID = null;

	/**
	 * Private so that managers are created only by getInstance and Init, which publish one only
	 * after ManagerInit returns.
	 */
	private DguardManager() {
	}

	/**
	 * 에이전트 로그인
	 *
	 * @param loginID
	 * @param password
	 * @param tokenPassword
	 * @param configPath
	 * @return
	 * @throws DguardInitException
	 * @throws DguardLoginException
	 * @throws DguardNetworkException
	 */
	private int Login(String loginID, String password, String tokenPassword,
			String configPath) throws DguardInitException,
			DguardLoginException, DguardNetworkException,
			DGuardPropertyException {
		// Returned as is when the secure or crypto context cannot be obtained; ManagerInit then
		// stores it in the field result.
		int result = -3;

		try {
			// Reads the field rather than the argument, so ManagerInit must assign ConfigFilePath
			// before calling Login.
			this.m_sc = SecureContext.getInstance(this.ConfigFilePath);
			// 에이전트 정보가 없음
			if (m_sc == null)
				return result;

			this.m_cctx = m_sc.getCryptoContext(loginID);
			// 암복호화 컨텍스트가 없음
			if (m_cctx == null)
				return result;

			// A null password from a missing property fails here with a NullPointerException,
			// which the catch below turns into DGuardPropertyException.
			this.m_cctx.setSecureUser("apiDB", "apiDBUser", "apiDBPort", "apiDBSid", "apiDBUser", loginID, password.trim());

			// The checks run in the order token password, agent ID, agent password; each failure
			// stores its own code (-4, -5, -6) in the field result and returns it, so the first
			// mismatch decides the code.
			if (!this.m_sc.MatchTokenFilePassword(tokenPassword)) {
				LoggerUtil.info("token file password is not matched");
				this.result = -4;
				return this.result;
			} else {
				LoggerUtil.info("login success");
				String tokenFileAgentID = m_sc.getTokenFileAgentID();
				String tokenFileAgentPWD = m_sc.getTokenFileAgentPWD();
				// Both sides are trimmed before comparing, so " agent " matches "agent".
				if (!loginID.trim().equals(tokenFileAgentID.trim())) {
					LoggerUtil.info("Agent ID is not matched");
					this.result = -5;
					return this.result;
				}
				if (!password.trim().equals(tokenFileAgentPWD.trim())) {
					LoggerUtil.info("Agent Password is not matched");
					this.result = -6;
					return this.result;
				}

			}
		}catch(Exception e){
			LoggerUtil.error("[DguardManager.Login()] id/pw : ["+loginID+"]");
			LoggerUtil.error(e.getMessage());
			e.printStackTrace();
			// Any exception from the lookups or checks surfaces as this one property error, with
			// the original message only logged.
			throw new DGuardPropertyException("DGERR_INIT_203: DGuard Account Error.");

		}

		// Reached only when all three token checks passed; the context is fetched again and the
		// user is set with the untrimmed password.
		if (this.m_sc != null) {
			this.m_cctx = m_sc.getCryptoContext(loginID);
			try {
				this.m_cctx.setSecureUser("apiDB", "apiDBUser", "apiDBPort", "apiDBSid", "apiDBUser", loginID, password);
			} catch (Exception e1) {
				throw new DguardInitException("DGERR_INIT_203: Dguard Account Error.");
			}

			try {
				// CheckLogin decides the final code: 0 on success, -1 otherwise; an exception from
				// it becomes an init error instead.
				if (m_sc.CheckLogin()) {
					result = 0;
				} else {
					result = -1;
				}
			} catch (Exception e) {
				LoggerUtil.error("DguardManager Exception : " + e.getMessage());
				throw new DguardInitException("DGERR_INIT_204: Policy Server connection and initialization error.");
			}

			// The login ID and the first daemon's server name are kept for the log-server records
			// sent by the crypto methods.
			this.loginID = loginID;
			DaemonInfo dinfo = (DaemonInfo) this.m_sc.getDaemonInfoPool().get(0);
			this.serverName = dinfo.getServerName();
		}

		LoggerUtil.info("[Login Result : " + result + "]");

		return result;
	}

	/**
	 * Returns the code from the last Login (0 on success, negative on failure); after getInstance
	 * this is the only way to learn of a failed login, because that path does not throw on a
	 * negative code.
	 */
	public int getInitResult() {
		return this.result;
	}


	/**
	 * 환경 변수 DGUARD_CONF_PATH에서 configPath를 가지고 옴
	 * @return
	 * @throws DguardInitException
	 */
	public static DguardManager getInstance() throws DguardLoginException,
			DguardNetworkException, DguardInitException, DGuardPropertyException {
		// Double-checked creation reads the config path from DGUARD_CONF_PATH. instance is set only
		// after ManagerInit succeeds, so no caller sees a half-built object and a failure, checked
		// or not, leaves the next call to retry.
		if (instance == null) {
			// Locks the same class object as the static synchronized Init, so the two creation
			// paths never build managers at the same time.
			synchronized (DguardManager.class) {
				if (instance == null) {

					// An unset variable gives null here, which fails inside ManagerInit before any
					// file is read.
					String configPath = System.getenv("DGUARD_CONF_PATH");

					System.out.println("DGUARD_CONF_PATH : [" + configPath + "]");
					System.out.println("DguardManager Version : 3.0.4.1");
					DguardManager manager = new DguardManager();
					try {
						// Each catch below rethrows a new exception of the same type with the same
						// message.
						manager.ManagerInit(configPath);
						instance = manager;
					} catch (DguardLoginException e) {
						if (instance != null)
							instance = null;
						throw new DguardLoginException(e.getMessage());
					} catch (DguardNetworkException e) {
						if (instance != null)
							instance = null;
						throw new DguardNetworkException(e.getMessage());
					} catch (DguardInitException e) {
						if (instance != null)
							instance = null;
						throw new DguardInitException(e.getMessage());
					} catch (DGuardPropertyException e) {
						if (instance != null)
							instance = null;
						throw new DGuardPropertyException(e.getMessage());
					}
				}
			}
		}

		return instance;
	}

	/**
	 *
	 * @param loginID
	 * @param password
	 * @param tokenPassword
	 * @param configPath
	 * @return
	 * @throws DguardInitException
	 */
	public synchronized static DguardManager Init(String loginID, String password, String tokenPassword, String configPath)
			throws DguardLoginException, DguardNetworkException, DguardInitException, DGuardPropertyException {
		// Once a manager exists, from either path, it is returned unchanged and the given ID,
		// passwords and path are not used.
		if (instance == null) {
			DguardManager manager = new DguardManager();

			try {
				// Unlike the getInstance path, this ManagerInit throws on a negative login code,
				// so a manager is published here only after a successful login.
				manager.ManagerInit(loginID, password, tokenPassword, configPath);
				instance = manager;
			} catch (DguardLoginException e) {
				if (instance != null)
					instance = null;
				throw new DguardLoginException(e.getMessage());
			} catch (DguardNetworkException e) {
				if (instance != null)
					instance = null;
				throw new DguardNetworkException(e.getMessage());
			} catch (DguardInitException e) {
				if (instance != null)
					instance = null;
				throw new DguardInitException(e.getMessage());
			} catch (DGuardPropertyException e) {
				if (instance != null)
					instance = null;
				throw new DGuardPropertyException(e.getMessage());
			}
		}

		return instance;
	}

	/**
	 * 설정 파일 경로 등을 로드하고 초기화하여 에이전트 로그인한다.
	 * 로그인된 설정값들은 전역변수에 세팅됨.
	 * @param configPath 설정 파일
	 * @throws DguardInitException
	 */
	private void ManagerInit(String configPath) throws DguardInitException,
			DguardLoginException, DguardNetworkException, DGuardPropertyException {
		// An unreadable properties file becomes DGuardPropertyException, and the stream is closed
		// in either case.
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(configPath));
			props.load(fis);
		} catch (IOException e) {
			LoggerUtil.error("Property Path : [" + configPath + "]");
			throw new DGuardPropertyException("[Property] failed access file!!");
		} finally {
			if (fis != null) {
				safeFileISClose(fis);
			}
		}

		this.ConfigFilePath = configPath;
		this.TokenPath = props.getProperty("token_file");
		this.TokenPath = props.getProperty("token_file");
		if (this.TokenPath == null) {
			throw new DGuardPropertyException("[Property] Login id does not exist!!");
		}
		try {
			// A provider installation failure is only printed, and login still runs.
			MagicJCryptoProvider.installProvider(false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Credentials come from the SecureId, SecurePwd and TokenPwd properties; a negative code
		// is stored but not thrown, so callers must check getInitResult.
		this.result = this.Login(props.getProperty("SecureId"), props.getProperty("SecurePwd"), props.getProperty("TokenPwd"), configPath);
	}

	/**
	 * 동적으로 configPath를 지정해서 로그인해야할 경우
	 * 설정 파일 경로 등을 로드하고 초기화하여 에이전트 로그인한다.
	 * 로그인된 설정값들은 전역변수에 세팅됨.
	 * @param loginID 에이전트 ID
	 * @param password 에이전트 PW
	 * @param tokenPassword 토큰 PW
	 * @param configPath 설정 파일
	 * @throws DguardInitException
	 */
	private void ManagerInit(String loginID, String password, String tokenPassword, String configPath) throws DguardInitException,
			DguardLoginException, DguardNetworkException, DGuardPropertyException {
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(configPath));
			props.load(fis);
		} catch (IOException e) {
			LoggerUtil.error("Property Path : [" + configPath + "]");
			throw new DGuardPropertyException("DGERR_INIT_201: Invalid Configuration File.");
		} finally {
			if (fis != null) {
				safeFileISClose(fis);
			}
		}

		this.ConfigFilePath = configPath;
		this.TokenPath = props.getProperty("token_file");
		if (this.TokenPath == null) {
			throw new DGuardPropertyException("DGERR_INIT_201: Invalid Configuration File. (TokenPath is null) ");
		}
		try {
			// Here a provider failure stops initialization instead of being ignored.
			MagicJCryptoProvider.installProvider(false, false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DguardInitException("DGERR_INIT_201: Invalid INICrypto Module.");
		}

		// Any negative code, including the token mismatches, ends in DguardInitException.
		this.result = this.Login(loginID, password, tokenPassword, configPath);
		if (this.result < 0)
			throw new DguardInitException("DGERR_INIT_204: Policy Server connection and initialization error.");
	}

	/**
	 * 해당 파일에 대해 disk I/O를 마치고 사용중인 InputStream 객체를 close 한다.
	 */
	public void safeFileISClose(FileInputStream fis) {
		// Close errors are logged and swallowed so they cannot replace an exception already
		// leaving the caller's try block.
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				LoggerUtil.error(e.getMessage());
			}
		}
	}

	/**
	 * encrypt / decrypt
	 *
	 * @throws DguardCryptoException
	 */
	public String Encrypt(String SId, String SSysCd, String tableName,
						  String ColName, String text) throws DguardCryptoException {
		String result = null;

		// With double-encryption checking on, input that isCryptoData recognises as ciphertext is
		// either rejected or returned unchanged, depending on the error flag; that check itself
		// attempts a decryption.
		if (this.m_sc.getDoubleEncFlag()
				&& this.isCryptoData(tableName, ColName, text))
			if (this.m_sc.getDoubleEncErrorFlag()) {
				throw new DguardCryptoException(
						"DGERR_ENC_301: The input value is already encrypted.");
			} else {
				return text;
			}

		// The key name is the fixed prefix plus table and column, uppercased: table tb_enc with
		// column jumin gives SIDDGUARDTB_ENCJUMIN.
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		String plainText = "";

		// Null and empty input are both encrypted as the empty string.
		if (text == null || text.length() == 0) {
			text = plainText;
		}

		try {
			result = this.m_cctx.encrypt(sid, text);
			// Records go out only when the log-server flag is set; on failure the record is sent
			// before the exception is thrown.
			if (this.m_sc.getLogServerFlag()) {
				String orgSid = this.m_cctx.getOrgSID(sid);
				LoggerUtil.send(this.serverName, this.loginID, 3, 3, 5,
						tableName, ColName, "Encrypt Success", orgSid);
			}
		} catch (SecureDriverException e) {
			e.printStackTrace();
			if (this.m_sc.getLogServerFlag()) {
				String orgSid = this.m_cctx.getOrgSID(sid);
				LoggerUtil.send(this.serverName, this.loginID, 3, 1, 5,
						tableName, ColName, "Encrypt Fail", orgSid);
			}
			throw new DguardCryptoException(
					"DGERR_ENC_302: An error occurred during the encryption process.");
		} catch (Exception e) {
			e.printStackTrace();
			if (this.m_sc.getLogServerFlag()) {
				String orgSid = this.m_cctx.getOrgSID(sid);
				LoggerUtil.send(this.serverName, this.loginID, 3, 1, 5,
						tableName, ColName, "암호화 실패", orgSid);
			}
			throw new DguardCryptoException(
					"DGERR_ENC_302: An error occurred during the encryption process.");
		}

		return result;
	}

	/**
	 *
	 * @param text
	 * @return
	 * @throws DguardCryptoException
	 */
	public String Encrypt(String text) throws DguardCryptoException {
		// Null and empty input skip encryption and come back as given, unlike the five-argument
		// form, which encrypts them as empty.
		if ((text == null) || (text.equals("")))
			return text;

		// Fixed table and column, so the key name is always SIDDGUARDTB_ENCJUMIN.
		String table = "TB_ENC";
		String col = "JUMIN";
		String SId = "SID";
		String SSysCd = "DGUARD";

		return Encrypt(SId, SSysCd, table, col, text);
	}

	/**
	 *
	 * @param SId
	 * @param SSysCd
	 * @param tableName
	 * @param ColName
	 * @param text // 암호화할 문자열
	 * @param trim // Trim 사용 여부 (true:사용 / false:사용안함)
	 * @return
	 * @throws DguardCryptoException
	 */
	public String Encrypt(String SId, String SSysCd, String tableName,
						  String ColName, String text, boolean trim) throws DguardCryptoException {
		// Same steps as the five-argument Encrypt, except that the trim choice is passed through
		// to the crypto context.
		String result = null;

		if (this.m_sc.getDoubleEncFlag()
				&& this.isCryptoData(tableName, ColName, text))
			if (this.m_sc.getDoubleEncErrorFlag()) {
				throw new DguardCryptoException(
						"DGERR_ENC_301: The input value is already encrypted.");
			} else {
				return text;
			}

		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		String plainText = "";

		if (text == null || text.length() == 0) {
			text = plainText;
		}

		try {
			result = this.m_cctx.encrypt(sid, text, trim);
			if (this.m_sc.getLogServerFlag()) {
				String orgSid = this.m_cctx.getOrgSID(sid);
				LoggerUtil.send(this.serverName, this.loginID, 3, 3, 5,
						tableName, ColName, "Encrypt Success", orgSid);
			}
		} catch (SecureDriverException e) {
			e.printStackTrace();
			if (this.m_sc.getLogServerFlag()) {
				String orgSid = this.m_cctx.getOrgSID(sid);
				LoggerUtil.send(this.serverName, this.loginID, 3, 1, 5,
						tableName, ColName, "Encrypt Fail", orgSid);
			}
			throw new DguardCryptoException(
					"DGERR_ENC_302: An error occurred during the encryption process.");
		} catch (Exception e) {
			e.printStackTrace();
			if (this.m_sc.getLogServerFlag()) {
				String orgSid = this.m_cctx.getOrgSID(sid);
				LoggerUtil.send(this.serverName, this.loginID, 3, 1, 5,
						tableName, ColName, "암호화 실패", orgSid);
			}
			throw new DguardCryptoException(
					"DGERR_ENC_302: An error occurred during the encryption process.");
		}

		return result;
	}

	/**
	 * Trim 사용하지 않는 Encrypt
	 * @param text // 암호화할 문자열
	 * @return
	 * @throws DguardCryptoException
	 */
	public String Encrypt_noTrim(String text) throws DguardCryptoException {
		// Uses the same default table and column as Encrypt(text), with trim set to false.
		if ((text == null) || (text.equals("")))
			return text;

		String table = "TB_ENC";
		String col = "JUMIN";
		String SId = "SID";
		String SSysCd = "DGUARD";

		return Encrypt(SId, SSysCd, table, col, text, false);
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param text
	 * @return
	 * @throws DguardCryptoException
	 */
	public String Encrypt(String tableName, String ColName, String text)
			throws DguardCryptoException {
		String SId = "SID";
		String SSysCd = "DGUARD";

		return Encrypt(SId, SSysCd, tableName, ColName, text);
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param binaryText
	 * @return
	 * @throws DguardCryptoException
	 */
	public byte[] Encrypt(String tableName, String ColName, byte[] binaryText)
			throws DguardCryptoException {
		// There is no double-encryption check here, and only failures are sent to the log server.
		byte[] result = null;
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		if (binaryText == null) {
			result = binaryText;
		} else {
			try {
				result = this.m_cctx.encrypt(sid, binaryText);
			} catch (Exception e) {
				e.printStackTrace();
				if (this.m_sc.getLogServerFlag()) {
					String orgSid = this.m_cctx.getOrgSID(sid);
					LoggerUtil.send(this.serverName, this.loginID, 3, 1, 5,
							tableName, ColName, "암호화 실패", orgSid);
				}
				throw new DguardCryptoException(
						"DGERR_ENC_302: An error occurred during the encryption process.");
			}
		}

		return result;
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param binaryStream
	 * @return
	 */
	public InputStream Encrypt(String tableName, String ColName,
							   InputStream binaryStream) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		InputStream result = null;

		// Null input gives null; any failure is printed and also yields null, so callers must test
		// the result.
		if (binaryStream == null) {
			result = binaryStream;
		} else {
			try {
				result = this.m_cctx.encrypt(sid, binaryStream);
			} catch (SecureDriverException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param binaryStream
	 * @return
	 */

	public Object[] EncryptStream(String tableName, String ColName,
								  InputStream binaryStream) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		Object[] result = null;

		// Returns the crypto context's Object[] result, or null for null input or any failure.
		if (binaryStream == null) {
			result = null;
		} else {
			try {
				result = this.m_cctx.encrypt_tibero(sid, binaryStream);
			} catch (SecureDriverException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 *
	 * @param SId
	 * @param SSysCd
	 * @param tableName
	 * @param ColName
	 * @param text
	 * @return
	 * @throws DguardCryptoException
	 */
	public String Decrypt(String SId, String SSysCd, String tableName,
						  String ColName, String text) throws DguardCryptoException {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();
		String result = "";

		// Null and empty input are returned unchanged.
		if ((text == null) || (text.length() == 0)) {
			result = text;
		} else {
			try {
				result = this.m_cctx.decrypt(sid, text);
				// A _N/A_ result from the crypto context is returned as the empty string.
				if (result.equals("_N/A_"))
					result = "";
				if (this.m_sc.getLogServerFlag()) {
					String orgSid = this.m_cctx.getOrgSID(sid);
					// A result containing ** is logged as a failure but still returned to the
					// caller.
					if (result.indexOf("**") >= 0) {
						LoggerUtil.send(this.serverName, this.loginID, 4, 1,
								5, tableName, ColName, "Decrypt Fail", orgSid);
					} else {
						LoggerUtil.send(this.serverName, this.loginID, 4, 3,
								5, tableName, ColName, "Decrypt Success",
								orgSid);
					}
				}
			} catch (SecureDriverException e) {
				if (this.m_sc.getLogServerFlag()) {
					String orgSid = this.m_cctx.getOrgSID(sid);
					LoggerUtil.send(this.serverName, this.loginID, 4, 1, 5,
							tableName, ColName, "Decrypt Fail", orgSid);
				}
				// The exception flag chooses between throwing and returning the input text
				// unchanged.
				if (this.m_sc.getExceptionFlag()) {
					throw new DguardCryptoException(
							"DGERR_DEC_303: An error occurred during the decryption process.");
				} else {
					result = text;
				}
			} catch (Exception e) {
				if (this.m_sc.getLogServerFlag()) {
					String orgSid = this.m_cctx.getOrgSID(sid);
					LoggerUtil.send(this.serverName, this.loginID, 4, 1, 5,
							tableName, ColName, "복호화 실패", orgSid);
				}
				if (this.m_sc.getExceptionFlag()) {
					throw new DguardCryptoException(
							"DGERR_DEC_303: An error occurred during the decryption process.");
				} else {
					result = text;
				}
			}
		}
		return result;
	}

	/**
	 *
	 * @param text
	 * @return
	 * @throws DguardCryptoException
	 */
	public String Decrypt(String text) throws DguardCryptoException {
		if ((text == null) || (text.equals("")))
			return text;
		// Same default table and column as Encrypt(text), so values it encrypted decrypt here.
		String table = "TB_ENC";
		String col = "JUMIN";
		String SId = "SID";
		String SSysCd = "DGUARD";

		return Decrypt(SId, SSysCd, table, col, text);
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param text
	 * @return
	 * @throws DguardCryptoException
	 */
	public String Decrypt(String tableName, String ColName, String text)
			throws DguardCryptoException {
		String SId = "SID";
		String SSysCd = "DGUARD";

		return Decrypt(SId, SSysCd, tableName, ColName, text);
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param binaryText
	 * @return
	 */
	public byte[] Decrypt(String tableName, String ColName, byte[] binaryText) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();
		byte[] result = null;

		// Null input gives null; with the exception flag off, a failed decryption returns the
		// input bytes.
		if ((binaryText == null)) {
			result = binaryText;
		} else {
			try {
				result = this.m_cctx.decrypt(sid, binaryText);
			} catch (Exception e) {
				if (this.m_sc.getLogServerFlag()) {
					String orgSid = this.m_cctx.getOrgSID(sid);
					LoggerUtil.send(this.serverName, this.loginID, 4, 1, 5,
							tableName, ColName, "복호화 실패", orgSid);
				}
				if (this.m_sc.getExceptionFlag()) {
					try {
						throw new DguardCryptoException(
								"DGERR_DEC_303: An error occurred during the decryption process.");
					} catch (Exception e1) {
					}
				} else {
					result = binaryText;
				}
			}
		}
		return result;
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param binaryStream
	 * @param length
	 * @return
	 */
	public InputStream Decrypt(String tableName, String ColName,
							   InputStream binaryStream, long length) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		InputStream result = null;

		// The length is passed through to the crypto context; null input or any failure gives
		// null.
		if (binaryStream == null) {
			result = binaryStream;
		} else {
			try {
				result = this.m_cctx.decrypt(sid, binaryStream, length);
			} catch (SecureDriverException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param binaryStream
	 * @param length
	 * @return
	 */
	public Object[] DecryptStream(String tableName, String ColName,
								  InputStream binaryStream, long length) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		Object[] result = null;

		// Returns the crypto context's Object[] result, or null for null input or any failure.
		if (binaryStream == null) {
			result = null;
		} else {
			try {
				result = this.m_cctx.decrypt_tibero(sid, binaryStream, length);
			} catch (SecureDriverException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 *
	 * @param SId
	 * @param SSysCd
	 * @param tableName
	 * @param ColName
	 * @param text
	 * @return
	 */
	public String MsgDigest(String SId, String SSysCd, String tableName,
							String ColName, String text) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();
		String result = "";

		// A failed digest is only printed, and the empty string is returned.
		try {
			result = this.m_cctx.digest(sid, text);
		} catch (SecureDriverException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param text
	 * @return
	 */
	public String MsgDigest(String tableName, String ColName, String text) {
		String SId = "SID";
		String SSysCd = "DGUARD";

		return MsgDigest(SId, SSysCd, tableName, ColName, text);
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param binaryText
	 * @return
	 */
	public byte[] MsgDigest(String tableName, String ColName, byte[] binaryText) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		sid = sid.toUpperCase();

		byte[] result = null;

		// A failed digest is only printed, and null is returned.
		try {
			result = this.m_cctx.digest(sid, binaryText);
		} catch (SecureDriverException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 *
	 * @param byteArray
	 * @return
	 */
	public String byteArrayToHex(byte[] byteArray) {
		// Null or empty arrays give null rather than an empty string.
		if ((byteArray == null) || (byteArray.length <= 0)) {
			return null;
		}

		StringBuffer sRet = new StringBuffer(byteArray.length * 2);
		String sTmp;
		int ni = 1;
		for (int i = 0; i < byteArray.length; i++) {
			// Prefixing 0 and keeping the last two characters pads each byte to two lowercase
			// digits: 0x0A gives 0a and 0xFF gives ff; masking with 0xFF stops negative bytes from
			// becoming eight digits.
			sTmp = "0" + Integer.toHexString(byteArray[i] & 0xFF);
			sRet.append(sTmp.substring(sTmp.length() - 2));
			sRet.append(" ");
			// ni counts bytes from 1, so a newline follows the trailing space of every 20th byte.
			if ((ni++ % 20) == 0) {
				sRet.append("\n");
			}
		}
		return sRet.toString();
	}

	/**
	 *
	 * @param tableName
	 * @param ColName
	 * @param originalText
	 * @return
	 */
	public boolean isCryptoData(String tableName, String ColName,
								String originalText) {
		boolean result = false;
		try {
			if ((originalText == null) || (originalText.length() == 0)) {
				result = false;
			} else {
				// Values shorter than 24 characters are never treated as ciphertext.
				if (originalText.length() < 24) {
					result = false;
				} else {
					String cipherText = originalText;
					// A 31-character value is checked on its last 24 characters, dropping the
					// first seven.
					if (cipherText.length() == 31) {
						cipherText = originalText.substring(7);
					}
					byte[] tempData = SecureBase64.decode(cipherText
							.getBytes(this.chSet));
					// Decoded lengths that are not a multiple of 16 are rejected without
					// attempting decryption.
					if (tempData.length % 16 != 0) {
						result = false;
					} else {
						try {
							// With the exception flag off, a failed Decrypt returns the input
							// instead of throwing, so only a changed value counts.
							result = !originalText.equals(this.Decrypt(tableName, ColName, originalText));
						} catch (Exception e) {
							result = false;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any decoding or charset error counts as not encrypted.
			result = false;
		}

		return result;
	}

	public int getPolicySize() {
		return this.m_cctx.getPolicyInfosNo();
	}

	/**
	 * Uses the same uppercased key name as the crypto methods, so it answers for exactly the key
	 * they would look up.
	 */
	public boolean isCryptoColumn(String tableName, String ColName) {
		String sid = "SID" + "DGUARD" + tableName + ColName;
		return this.m_cctx.isCryptoColumn(sid.toUpperCase());
	}

	/**
	 * Trim and encoding settings live on the shared secure context, so a change applies to every
	 * later call on this manager.
	 */
	public void setTrimFlag(boolean flag) {
		this.m_sc.setTrimFlag(flag);
	}

	public boolean getTrimFlag() {
		return this.m_sc.getTrimFlag();
	}

	/**
	 *
	 * @param flag
	 */
	public void setEncodingFlag(boolean flag) {
		this.m_sc.setEncodingFlag(flag);
	}

	public void setEncodingType(String charsetname) {
		this.m_sc.setEncodingType(charsetname);
	}

	public boolean getEncodingFlag() {
		return this.m_sc.getEncodingFlag();
	}

	public String getEncodingType() {
		return this.m_sc.getEncodingType();
	}
}
