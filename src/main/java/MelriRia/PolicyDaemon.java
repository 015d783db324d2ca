/*
 * Logs an agent into a policy daemon and returns the policy map it sends back. PolicyDeamonInit
 * builds the network and file sockets that the other methods here use, so it has to run first.
 * Both login methods take the first DaemonInfo in the pool and hand its three addresses and its
 * port to the network socket. They then run an RSA handshake that yields a pair of SEED keys, send
 * the credentials and receive policies. The map is kept in the inherited field and pushed into the
 * socket, and the connection is closed whatever the outcome; login_newPolicy reads policies
 * through the file socket when no connection is made.
 */
package MelriRia;

import PelnoVik.NetworkException;
import PelnoVik.SecureDriverException;

import SyriTro.FileSock;
import SyriTro.NetSock;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PolicyDaemon extends PolicyDaemonIF {
	
	public PolicyDaemon() throws SecureDriverException{
	}
	
	/**
	 * Both sockets are built from the same secure context sc; calling this again replaces them.
	 */
	public void PolicyDeamonInit() throws SecureDriverException{
		ns = new NetSock(sc);
		fs = new FileSock(sc);
	}
	
	/**
	 * A policy reply is read only when the socket reports a completed login; otherwise the message
	 * is just sent.
	 */
	public void CreateProcedureContext(String dataMsg) throws SecureDriverException, NetworkException{
		ns.SendProcMsg(dataMsg);
		if(ns.getIsLogin()) {
			ns.ProcReceivePolicy();
		}
	}
	
	public HashMap login(String user, String pass) 
			throws SecureDriverException, NetworkException, NoSuchAlgorithmException, IOException, 
			InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, 
			InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException, 
			BadPaddingException, InvalidParameterSpecException{
		
		// Reset first, so a login that throws leaves the field holding an empty map, not the
		// previous policies.
		pri_policyInfos = new HashMap();

		DaemonInfo dminfo = (DaemonInfo) sc.getDaemonInfoPool().get(0);
		ns.setDemonIP(dminfo.getDaemon_ip());
		ns.setDemonIP2(dminfo.getDaemon_ip2());
		ns.setDemonIP3(dminfo.getDaemon_ip3());
		// Shuffling comes after all three setters so it sees every address, and before
		// NetworkInit.
		ns.shuffleIP();
		ns.setDemonPort(dminfo.getDaemon_port());	
		
		m_ns = ns;

			Cipher cipher;
			PrivateKey privateKey;
			PublicKey publicKey;
			
			try {
				ns.NetworkInit();

				ns.setSecureContext(sc);
				ns.setCryptoContext(cCtx);

				
				// Sixteen random bytes are the client's share of the key material; bytes 0-7 feed
				// the transmit key and bytes 8-15 the receive key.
				SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
				byte[] randomByte = new byte[16];
				secureRandom.nextBytes(randomByte);
				
				String tokenFilePolicyPublicKey = sc.getTokenFilePolicyPublicKey();
				String tokenFileItselfPrivateKey = sc.getTokenFileItselfPrivateKey();
				
				// Both keys arrive Base64-encoded from the token file: an X.509 public key for the
				// policy side and a PKCS#8 private key for this agent.
				byte[] policyPublicKey = DgBase64.getDecoder().decode(tokenFilePolicyPublicKey);
				byte[] itselfPrivateKey = DgBase64.getDecoder().decode(tokenFileItselfPrivateKey);
				
				X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(policyPublicKey);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA", "MJC");
				publicKey = keyFactory.generatePublic(pubKeySpec);
				
				PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(itselfPrivateKey);
				privateKey = keyFactory.generatePrivate(privKeySpec);
				
				cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA256andMGF1Padding","MJC");
				// Encrypted with the policy side's public key, so only the holder of the matching
				// private key can read the random bytes.
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				byte[] RSAencryptedRandom = cipher.doFinal(randomByte);

				String stringencryptedRandom = DgBase64.getEncoder().encodeToString(RSAencryptedRandom);

				// Line breaks are removed so the value goes out as one unbroken token, even if the
				// encoder wraps its output.
				stringencryptedRandom = stringencryptedRandom.replaceAll("\n", "");
				stringencryptedRandom = stringencryptedRandom.replaceAll("\r", "");
				
				ns.SendSessionMsg(stringencryptedRandom, sc.getTokenFileAgentID());

				String sa = ns.RecvSessionMsg();

				byte[] encryptedMsg = null;
				// randomByte is never null here, so an empty reply is the only way to reach the
				// "Random is Null!" exception below.
				if(sa.length()>0){
					encryptedMsg = DgBase64.getDecoder().decode(sa); // SA SEED key 생성
					cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA256andMGF1Padding","MJC");
					cipher.init(Cipher.DECRYPT_MODE, privateKey);
					encryptedMsg = cipher.doFinal(encryptedMsg);
				}

				byte[] seedTxKeyBytes = new byte[16];
				byte[] seedRxKeyBytes = new byte[16];

				// SEED Key는 송신/수신 2개의 Key로 나누어 사용.
				// SEED Key는 Client의 난수 randomBytes, 그리고 t-mon Agent 에서 받은 RSA 복호화 값을 이용하여 t-mon Agent와 엔진이 서로 동일하게 생성할수 있는 방식
				
				if(randomByte != null && encryptedMsg != null){
					// Example: with random r0..r15 and decrypted reply d0..d15, Tx = r0..r7 d0..d7
					// and Rx = r8..r15 d8..d15. The reply must decrypt to at least 16 bytes, or
					// indexing throws ArrayIndexOutOfBoundsException.
					for (int i = 0, j = 8; i < 8; i++, j++) {
						seedTxKeyBytes[i] = randomByte[i];
						seedTxKeyBytes[j] = encryptedMsg[i];
						seedRxKeyBytes[i] = randomByte[j];
						seedRxKeyBytes[j] = encryptedMsg[j];
					}
				}else{
					throw new SecureDriverException("Random is Null!");
				}

				ns.setSEEDKey(seedTxKeyBytes, seedRxKeyBytes);

				ns.SendLoginMsg(user, pass);

				pri_policyInfos = ns.ReceiveSubCryptoPolicy();

				ns.setPolicies(pri_policyInfos);
				
			}catch(NoSuchAlgorithmException e){
				// Both handlers log and then throw a new exception that carries only the message;
				// any other exception passes through unchanged.
				LoggerUtil.error(e.getMessage());
				throw new NoSuchAlgorithmException(e.getMessage());
			}catch(SecureDriverException e2){
				LoggerUtil.error(e2.getMessage());
				throw new SecureDriverException(e2.getMessage());
			}
			
			finally{
				// Runs on success too, so each login opens and closes its own connection.
				ns.Close();
			}
		
		return pri_policyInfos;
	}
	// Daemon과 연결되면 네트워크로 정책을 받고, 연결되지 않으면 파일에서 정책을 읽음
	public HashMap login_newPolicy(String user, String pass) 
			throws SecureDriverException, NetworkException, NoSuchAlgorithmException, IOException, 
			InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, 
			InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException, 
			BadPaddingException, InvalidParameterSpecException{
		
		pri_policyInfos = new HashMap();

		DaemonInfo dminfo = (DaemonInfo) sc.getDaemonInfoPool().get(0);
		ns.setDemonIP(dminfo.getDaemon_ip());
		ns.setDemonIP2(dminfo.getDaemon_ip2());
		ns.setDemonIP3(dminfo.getDaemon_ip3());

		ns.shuffleIP();
		ns.setDemonPort(dminfo.getDaemon_port());
		m_ns = ns;
			Cipher cipher;
			PrivateKey privateKey;
			PublicKey publicKey;
			
			try {
				ns.NetworkInit();

				// If NetworkInit could not connect, the whole handshake is skipped and the else
				// branch loads policies from file.
				if(ns.isConnected()) {
					ns.setSecureContext(sc);
					ns.setCryptoContext(cCtx);


					SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
					byte[] randomByte = new byte[16];
					secureRandom.nextBytes(randomByte);

					String tokenFilePolicyPublicKey = sc.getTokenFilePolicyPublicKey();
					String tokenFileItselfPrivateKey = sc.getTokenFileItselfPrivateKey();

					byte[] policyPublicKey = DgBase64.getDecoder().decode(tokenFilePolicyPublicKey);
					byte[] itselfPrivateKey = DgBase64.getDecoder().decode(tokenFileItselfPrivateKey);

					X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(policyPublicKey);
					KeyFactory keyFactory = KeyFactory.getInstance("RSA", "MJC");
					publicKey = keyFactory.generatePublic(pubKeySpec);

					PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(itselfPrivateKey);
					privateKey = keyFactory.generatePrivate(privKeySpec);

					cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA256andMGF1Padding", "MJC");
					cipher.init(Cipher.ENCRYPT_MODE, publicKey);
					byte[] RSAencryptedRandom = cipher.doFinal(randomByte);

					String stringencryptedRandom = new String(DgBase64.getEncoder().encode(RSAencryptedRandom));

					stringencryptedRandom = stringencryptedRandom.replaceAll("\n", "");
					stringencryptedRandom = stringencryptedRandom.replaceAll("\r", "");

					// Same handshake as login, but with the _newPolicy message variants; policies
					// come back through ReceiveSubCryptoPolicy_keyValid.
					ns.SendSessionMsg_newPolicy(stringencryptedRandom, sc.getTokenFileAgentID());

					String sa = ns.RecvSessionMsg_newPolicy();

					byte[] encryptedMsg = null;
					if (sa.length() > 0) {
						encryptedMsg = DgBase64.getDecoder().decode(sa); // SA SEED key 생성
						cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA256andMGF1Padding", "MJC");
						cipher.init(Cipher.DECRYPT_MODE, privateKey);
						encryptedMsg = cipher.doFinal(encryptedMsg);
					}

					byte[] seedTxKeyBytes = new byte[16];
					byte[] seedRxKeyBytes = new byte[16];

					// SEED Key는 송신/수신 2개의 Key로 나누어 사용.
					// SEED Key는 Client의 난수 randomBytes, 그리고 t-mon Agent 에서 받은 RSA 복호화 값을 이용하여 t-mon Agent와 엔진이 서로 동일하게 생성할수 있는 방식

					if (randomByte != null && encryptedMsg != null) {
						for (int i = 0, j = 8; i < 8; i++, j++) {
							seedTxKeyBytes[i] = randomByte[i];
							seedTxKeyBytes[j] = encryptedMsg[i];
							seedRxKeyBytes[i] = randomByte[j];
							seedRxKeyBytes[j] = encryptedMsg[j];
						}
					} else {
						throw new SecureDriverException("Random is Null!");
					}

					ns.setSEEDKey(seedTxKeyBytes, seedRxKeyBytes);

					ns.SendLoginMsg_newPolicy(user, pass);
					pri_policyInfos = ns.ReceiveSubCryptoPolicy_keyValid();

					ns.setPolicies(pri_policyInfos);
				}else{
					ns.setSecureContext(sc);
					ns.setCryptoContext(cCtx);

					// Offline path: no credentials are exchanged, so the login flag is set by hand
					// after the file policies are installed.
					pri_policyInfos = fs.ReceiveSubCryptoPolicy_keyValid();

					ns.setPolicies(pri_policyInfos);
					ns.setIsLogin(true);
				}

			}catch(NoSuchAlgorithmException e){
				LoggerUtil.error(e.getMessage());
				throw new NoSuchAlgorithmException(e.getMessage());
			}catch(SecureDriverException e2){
				LoggerUtil.error(e2.getMessage());
				throw new SecureDriverException(e2.getMessage());
			}catch(Exception e3){
				// Catches every remaining exception, including the IOException and cryptographic
				// exceptions listed in throws, so these end in a null result and are not thrown.
				e3.printStackTrace();
				LoggerUtil.error(e3.getMessage());
				// a null map is how SecureUser.login learns that the login failed
				pri_policyInfos = null;
			}
			finally{
				// Also runs on the offline path, where isConnected was false.
				ns.Close();
			}
		
		return pri_policyInfos;
	}

}
