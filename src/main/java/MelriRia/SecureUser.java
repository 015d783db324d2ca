/*
 * Holds a user's secure-account credentials and database connection details, and logs in through a
 * lazily created policy daemon to get a map of policy entries. Both login overloads build the
 * PolicyDaemon on first use, hand it the SecureContext set earlier through setSecureContext,
 * initialise it, then store whatever map the daemon returns; a null map counts as a failed login.
 * The stored map is exposed by getPolicyInfos and walked by destoryKeys. setSecureContext must
 * therefore be called before the first login for the daemon to receive a context.
 */
package MelriRia;

import PelnoVik.NetworkException;
import PelnoVik.SecureDriverException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecureUser {

	protected String SecureId = null;
	protected String SecurePwd = null;
	protected String DBid = null;
	protected String DBpwd = null; // unused
	protected String DBname = null;
	protected String DBip = null;
	protected String DBport = null;
	protected String DBsid = null;

	/**
	 * Map from String keys to PolicyInfo values from the last login; null before any login and
	 * after a failed one.
	 */
	private HashMap policyInfos = null;

	/**
	 * Passed to the daemon only when it is first created, so replacing it after the first login
	 * does not reach the existing daemon.
	 */
	private SecureContext sc = null;

	/**
	 * Package-private and created by whichever login runs first; later logins reuse it without
	 * initialising it again.
	 */
	PolicyDaemonIF conn = null;

	/**
	 * Rejects a null ip or sid with SecureDriverException; port, id and the secure credentials may
	 * be null.
	 */
	public SecureUser(String driverName, String ip, String port, String sid, String id, String secId, String secPwd)
			throws SecureDriverException {
		if (ip == null || sid == null) {
			throw new SecureDriverException("Check whether ip, sid  are null");
		}

		this.DBname = driverName;
		this.DBid = id;
		this.DBip = ip;
		this.DBport = port;
		this.DBsid = sid;

		this.SecureId = secId;
		this.SecurePwd = secPwd;
	}

	// driver Info
	public SecureUser(String name, String sid, String ip, String port,
			String id) {
		this.DBname = name;
		this.DBid = id;
		this.DBip = ip;
		this.DBport = port;
		this.DBsid = sid;
	}

	public SecureUser(String secID, String securePwd) {
		this.SecureId = secID;
		this.SecurePwd = securePwd;
	}

	public void setSeucreUserInfo(String secID, String securePwd) {
		this.SecureId = secID;
		this.SecurePwd = securePwd;
	}
	
	public void setDbInfo(String driverName, String sid, String ip, String port, String id) {
		this.DBname = driverName;
		this.DBid = id;
		this.DBip = ip;
		this.DBport = port;
		this.DBsid = sid;
	}
	
	/**
	 * Short form with no sid, so the driver name doubles as the sid and DBid keeps its previous
	 * value.
	 */
	public void setDbInfo(String driverName, String ip, String port) {
		this.DBname = driverName;
		this.DBip = ip;
		this.DBport = port;
		this.DBsid = driverName;
	}

	/**
	 * Overwrites the stored credentials before contacting the daemon, so they stay replaced even
	 * if the login fails or throws. Calls the daemon's login_newPolicy, while the no-argument
	 * overload calls login; both return TRUE only when the returned map is non-null.
	 */
	public Boolean login(String secID, String securePwd)
			throws SecureDriverException, NetworkException,
			NoSuchAlgorithmException, InvalidKeyException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			NoSuchProviderException, BadPaddingException,
			InvalidParameterSpecException, IOException {

		Boolean isSuccess = null;

		this.SecureId = secID;
		this.SecurePwd = securePwd;

		if (conn == null) {
			conn = new PolicyDaemon();
			conn.setSecureContext(sc);
			conn.PolicyDeamonInit();
		}

		HashMap policies = conn.login_newPolicy(secID, securePwd);
		this.policyInfos = policies;

		if (this.policyInfos == null) {
			isSuccess = new Boolean(false);
			System.out.println("Login failed id : ["+ this.SecureId +"]");
		} else {
			isSuccess = new Boolean(true);
		}

		System.out.println("Login info id : ["+ this.SecureId +"]");

		return isSuccess;
	}

	/**
	 * Uses the credentials stored by a constructor or setSeucreUserInfo; if neither set them, null
	 * id and password go to the daemon.
	 */
	public Boolean login() throws SecureDriverException, NetworkException,
			NoSuchAlgorithmException, InvalidKeyException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			NoSuchProviderException, BadPaddingException,
			InvalidParameterSpecException, IOException {

		Boolean isSuccess = null;

		if (conn == null) {
			conn = new PolicyDaemon();
			conn.setSecureContext(sc);
			conn.PolicyDeamonInit();
		}

		HashMap policies = conn.login(this.SecureId, this.SecurePwd);
		this.policyInfos = policies;

		if (this.policyInfos == null) {
			isSuccess = new Boolean(false);
			System.out.println("Login failed id : [" + this.SecureId + "]");
		} else {
			isSuccess = new Boolean(true);
		}

		System.out.println("Login info id : [" + this.SecureId + "]");

		return isSuccess;
	}

	public String getDBip() {
		return this.DBip;
	}

	public String getDBport() {
		return this.DBport;
	}

	public String getDBuser() {
		return this.DBid;
	}

	public PolicyDaemonIF getPolicyDaemonIF() {
		return conn;
	}

	public String getDBsid() {
		return this.DBsid;
	}

	public void setSecureContext(SecureContext sc) {
		this.sc = sc;
	}

	public String getSecureId() {
		return this.SecureId;
	}

	public HashMap getPolicyInfos() {
		return this.policyInfos;
	}

	public void clear() {

	}

	/**
	 * Only asks each PolicyInfo to destroy its key info; the entries stay in the map, and putting
	 * back an existing key replaces its value without a structural change, so the running
	 * iteration is not disturbed.
	 */
	public void destoryKeys() {
		if (policyInfos != null) {
			for (Map.Entry entry : (Set<Map.Entry>) policyInfos.entrySet()) {
				String key = (String) entry.getKey();
				PolicyInfo polInfo = (PolicyInfo) entry.getValue();
				polInfo.destoryKeyInfo();

				policyInfos.put(key, polInfo);
			}
		}
	}
}
