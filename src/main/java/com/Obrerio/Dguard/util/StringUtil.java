/*
 * Static helpers for splitting text, reading line files and CSV rows, converting Korean character
 * sets, pulling IPv4 addresses and ports out of strings, computing HMACs and RSA signatures, and
 * SEED/CBC encryption. The SEED key and IV are derived from a passphrase with PBKDF2. encryptSeed
 * and decryptSeed share getCipher, decryptBackupSeed uses getBackupCipher, and the DGF pair uses
 * getDGFCipher, so ciphertext must go back through the matching decrypt method with the same
 * passphrase. Most methods catch exceptions, print the message and return null, an empty string or
 * a partly filled result, so callers must check what comes back. The decrypt methods rethrow
 * instead.
 */
package com.Obrerio.Dguard.util;

import MelriRia.DgBase64;

import com.Obrerio.util.PBKDF2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtil {

	/**
	 * Pattern Compile 을 수행하여 결과값을 문자열 배열로 리턴
	 * Object.
	 * 
	 * @param inputString
	 * @param patternString
	 * @return
	 */
	public static String[] patternCompile(String inputString,
			String patternString) {
		String[] stringArray = null;

		// Null input yields null rather than an empty array. Pattern.split drops trailing empty
		// strings, so "a,b,," split on "," gives ["a","b"], while "a,,b" keeps the empty middle
		// field.
		if (inputString == null)
			return null;

		Pattern p = Pattern.compile(patternString);
		stringArray = p.split(inputString);

		return stringArray;
	}

	public static boolean existData(String[] parseData, String targetData) {
		boolean exist = false;
		// Stops at the first element equal to targetData. A null array or a null element throws
		// NullPointerException.
		for (int i = 0; i < parseData.length; i++) {
			if (parseData[i].equals(targetData)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	public static byte[] getLogHmac(byte[] keydata, String messageStr) {
		Mac mm = null;
		byte[] macRet = null;
		try {
			// The provider is chosen by the name "MJC". If that provider or algorithm is not
			// registered, the message is printed and null is returned. The text is encoded as
			// EUC-KR, so the MAC does not depend on the platform default charset.
			mm = Mac.getInstance("HMAC-SHA256", "MJC");
			mm.init(new SecretKeySpec(keydata, "HMAC-SHA256"));
			macRet = mm.doFinal(messageStr.getBytes("EUC-KR"));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return macRet;
	}



	
	/**
	 * 함수명  : get1024Hmac 
	 * 파라미터 : algo       - HMAC 알고리즘 명
	 *           skey       - 이용자 지정 Key 값 
	 *           pMessage   - 서비스 사이트에서 입력받은 값        
	 * 리턴값   : 인자로 받은 문자열(EUC-KR)에 대해, 지정한 알고리즘으로 계산한 HMAC 바이트 배열을 리턴
	 */
	public static byte[] get1024Hmac(String algo, byte[] skey, String pMessage) {
		byte[] hmac = null;
		try {
			// The same algo string names both the Mac and the key spec, so it must be a name the
			// installed providers accept for both.
			Mac mm = Mac.getInstance(algo); // mac initialize(getMac)
			mm.init(new SecretKeySpec(skey, algo)); // mac init

			// hmac
			hmac = mm.doFinal(pMessage.getBytes("EUC-KR"));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return hmac;
	}

	public static byte[] getHmacHex(byte[] keydata, String messageStr) {
		// The result is the lowercase hex text of the digest as bytes, not the raw MAC. A 32-byte
		// SHA-256 digest gives 64 bytes.
		return hmacSHA256(keydata, messageStr);
	}
	/**
	 * Builds HMAC-SHA256 by hand from MessageDigest with a 64-byte block. Unlike the Mac-based
	 * methods here, the message is encoded as UTF-8, so non-ASCII text gives a different result
	 * than with EUC-KR.
	 */
	public static byte[] hmacSHA256(byte[] secret_key, String value) {
		byte[] digest = null;
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");

		} catch (java.security.NoSuchAlgorithmException e) {
			throw new AssertionError(
					"hmacSHA256(): SHA-256 algorithm not found!");
		}

		// 64바이트보다 크면 해시 먼저 수행
		if (secret_key.length > 64) {
			// Keys longer than the 64-byte block are replaced by their 32-byte SHA-256 hash before
			// padding. Shorter keys are used as they are.
			messageDigest.update(secret_key);
			secret_key = messageDigest.digest();
			messageDigest.reset();
		}

		System.out.println("key.length : " + secret_key.length);

		byte[] keyBlock = new byte[64];

		// keyBlock안에 secret_key배열 내용 복사
		for (int i = 0; i < secret_key.length; i++) {
			keyBlock[i] = secret_key[i];
		}
		// secret_key.length 에서 keyBlock.length 까지의 요소에 0추가
		for (int i = secret_key.length; i < keyBlock.length; i++) {
			keyBlock[i] = 0;
		}

		// inner padding - key XOR 0x36
		for (int i = 0; i < keyBlock.length; i++) {
			// The block now holds key XOR 0x36 (the inner pad), which is hashed together with the
			// message to give hashedBlock.
			keyBlock[i] = (byte) (keyBlock[i] ^ 0x36);
		}

		// inner hash 수행
		// stage 1) hash keyBlock
		messageDigest.update(keyBlock);

		try {
			messageDigest.update(value.getBytes("UTF-8"));

		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(
					"ITunesU.hmacSH256(): UTF-8 encoding not supported!");

		}

		byte[] hashedBlock = messageDigest.digest();
		messageDigest.reset();

		// outer hash 수행
		// stage 1) keyBlock with outer padding (0x36 -> 0x5c)
		for (int i = 0; i < keyBlock.length; i++) {
			// XOR with (0x5c ^ 0x36) turns key^0x36 into key^0x5c, which is the outer pad, without
			// keeping a separate copy of the key.
			keyBlock[i] = (byte) (keyBlock[i] ^ (byte) (0x5c ^ 0x36));
		}

		// stage 2) hash the padded block
		messageDigest.update(keyBlock);

		// stage 3) followed by the inner hash
		messageDigest.update(hashedBlock);
		digest = messageDigest.digest();

		char[] tmpBuff = new char[digest.length * 2];

		for (int j = 0; j < digest.length; j++) {
			for (int k = 0; k < 2; k++) {
				// For k=0 the shift of 4 takes the high nibble, and for k=1 the shift of 0 takes
				// the low nibble. The mask drops sign-extension bits, so byte 0xA3 (-93) gives
				// nibbles 10 and 3, written "a3".
				int nib = (digest[j] >> (4 - k * 4)) & 0x0f;

				if (nib < 10) {
					tmpBuff[j * 2 + k] = (char) ('0' + nib);
				} else {
					tmpBuff[j * 2 + k] = (char) ('a' + nib - 10);
				}

			}

		}

		System.out.println("Result in SHA-256 with Key : "
				+ new String(tmpBuff) + " Length : " + new String(tmpBuff).length());
		// Hex digits are ASCII, so the default-charset bytes equal the hex text in any
		// ASCII-compatible charset.
		return new String(tmpBuff).getBytes();

	}

	public static byte[] getHmacSHA1(byte[] skey, String strings) {
		Mac mac = null;
		byte[] hmac = null;
		String macAlg = "HmacSHA1"; // hmac algorithm

		try {
			// HmacSHA1 from the default providers gives a 20-byte raw MAC. On failure it returns
			// null.
			mac = Mac.getInstance(macAlg);
			mac.init(new SecretKeySpec(skey, macAlg));
			hmac = mac.doFinal(strings.getBytes("EUC-KR"));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return hmac;
	}


	public static String getErrorTrace(Exception ex) {
		StringWriter ret = new StringWriter();
		// Captures the full stack trace, including causes, as one string instead of printing it.
		ex.printStackTrace(new PrintWriter(ret));

		return ret.toString();
	}

	public static void main(String[] args) {
	}

	/**
	 * 해당 경로에 있는 파일을 읽어들여 마지막 줄을 String 변수로 반환하는 메소드 입력 : File Path
	 * 리턴 : String (last line)
	 * 
	 * @param filepath
	 * @return
	 */
	public static String readTokenFile(String filepath) {
		String line = null;
		String getToken = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(filepath));
			// Each line overwrites the previous one, so only the last line is returned. An empty
			// file gives null. If a read fails midway, the last line read before the failure is
			// returned.
			while ((line = in.readLine()) != null) {
				getToken = line;
			}
			in.close();

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return getToken;
	}

	/**
	 * SEED 알고리즘을 돌려 plain text 를 알고리즘을 돌린다.
	 * 인자 : plain String, key character
	 * 리턴 : encrypted String
	 * 
	 * @param src, key
	 * @return
	 */
	public static String encryptSeed(String src, String key) {
		String ret = "";
		// A null cipher from getCipher makes doFinal throw inside the try, which returns ""
		// instead of propagating.
		Cipher cipher = getCipher(key, Cipher.ENCRYPT_MODE);
		try {
			byte[] encodedSource = cipher.doFinal(src.getBytes());
			byte[] encodedBase64Src = DgBase64.getEncoder().encode(encodedSource);

			// Base64 output is ASCII, so decoding it as UTF-8 gives the same characters.
			ret = new String(encodedBase64Src, "UTF-8");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return ret;
	}

	/**
	 * Base64 로 인코딩된 암호문을 Seed 알고리즘을 돌려 plain text 로 decrypt 한다.
	 * 인자 : encrypted text
	 * 리턴 : plain text
	 * 
	 * @param _src
	 * @param key
	 * @return
	 */
	public static String decryptSeed(String _src, String key) throws Exception {
		String ret = "";
		Cipher cipher = getCipher(key, Cipher.DECRYPT_MODE);
		try {
			// Reverses encryptSeed: Base64-decode, decrypt, then decode the plaintext as UTF-8.
			// Any failure, including a null cipher, is rethrown wrapped with an "ERROR
			// decryptSeed." prefix.
			byte[] data = _src.getBytes();
			byte[] decodedBase64Dst = DgBase64.getDecoder().decode(data);

			byte[] doFinal = cipher.doFinal(decodedBase64Dst);
			ret = new String(doFinal, "UTF-8");
			return ret;
		} catch (Exception e) {
			throw new Exception("ERROR decryptSeed. " + e.toString());
		}

	}

	/**
	 * pass key 를 이용하여 Cipher 를 생성하여 반환한다.
	 * 
	 * @param key
	 * @param mode
	 * @return
	 */
	public static Cipher getCipher(String key, int mode) {
		Cipher cipher = null;

		SecretKeySpec key_spec = null;
		String hashAlg = "SHA256"; // 해시 알고리즘 명
		String keySalt = "DGuardTokenFileKeySalt";
		String ivSalt = "DGuardTokenFileIVSalt";
		int keyIt = 1024;
		int ivIt = 1024;

		String ALGORITHM = "SEED";
		String CIPHER_MODE = "SEED/CBC/PKCS5Padding";
		String CRYPTO_PROVIDOR = "MJC";
		try {
			// Key and IV come from the same passphrase with fixed, different salts, 1024
			// iterations and 16 bytes each, which matches SEED's 128-bit key and 16-byte block.
			// The same passphrase therefore always gives the same key and IV. With PKCS5 padding,
			// 10 plaintext bytes become 16 ciphertext bytes and 16 become 32.
			byte[] derivedKey = PBKDF2.deriveKey(key.getBytes(),
					keySalt.getBytes(), keyIt, 16);
			byte[] ivkey = PBKDF2
					.deriveKey(key.getBytes(), ivSalt.getBytes(), ivIt, 16);
			key_spec = new SecretKeySpec(derivedKey, ALGORITHM);
			cipher = Cipher.getInstance(CIPHER_MODE, CRYPTO_PROVIDOR);
			cipher.init(mode, key_spec, new IvParameterSpec(ivkey));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return cipher;
	}
	
	
	/**
	 * Same steps as decryptSeed, but the cipher comes from getBackupCipher.
	 */
	public static String decryptBackupSeed(String _src, String key) throws Exception {
		String ret = "";
		Cipher cipher = getBackupCipher(key, Cipher.DECRYPT_MODE);
		try {
			byte[] data = _src.getBytes();
			byte[] decodedBase64Dst = DgBase64.getDecoder().decode(data);

			byte[] doFinal = cipher.doFinal(decodedBase64Dst);
			ret = new String(doFinal, "UTF-8");
			return ret;
		} catch (Exception e) {
			throw new Exception("ERROR decryptSeed. " + e.toString());
		}

	}

	public static Cipher getBackupCipher(String key, int mode) {
		Cipher cipher = null;

		SecretKeySpec key_spec = null;
		String hashAlg = "SHA256"; // 해시 알고리즘 명
		String keySalt = "DGuardTokenFileKeySalt";
		String ivSalt = "DGuardTokenFileIVSalt";
		int keyIt = 1024;
		int ivIt = 1024;

		String ALGORITHM = "SEED";
		String CIPHER_MODE = "SEED/CBC/PKCS5Padding";
		String CRYPTO_PROVIDOR = "MJC";
		try {
			// Uses the same salts, iteration counts and lengths as getCipher, so for a given
			// passphrase it builds the same key and IV.
			byte[] derivedKey = PBKDF2.deriveKey(key.getBytes(),
					keySalt.getBytes(), keyIt, 16);
			byte[] ivkey = PBKDF2
					.deriveKey(key.getBytes(), ivSalt.getBytes(), ivIt, 16);
			key_spec = new SecretKeySpec(derivedKey, ALGORITHM);
			cipher = Cipher.getInstance(CIPHER_MODE, CRYPTO_PROVIDOR);
			cipher.init(mode, key_spec, new IvParameterSpec(ivkey));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return cipher;
	}

	/**
	 * 파일이름과, Option 배열갯수를 입력받아서 해당 파일을 읽어들여 Hashmap 의 Vector 로 반환한다.
	 * 
	 * @param filename
	 * @param optionCount
	 * @return
	 */
	public static Vector readCSVFile(File filename, int optionCount)
			throws Exception {
		String message = "";
		Vector groupList = new Vector();
		try {
			RandomAccessFile r = new RandomAccessFile(filename, "r");
			int i = 0;
			// RandomAccessFile.readLine maps each byte to one char from 0 to 255. Re-encoding as
			// ISO8859-1 therefore recovers the original bytes, which are then decoded as EUC-KR
			// and trimmed.
			while ((message = r.readLine()) != null) {
				if (message != null) {
					String euckrStr = new String(
							message.getBytes("ISO8859-1"), "EUC-KR").trim();
					message = euckrStr;
				}
				
				// Blank lines and lines whose first character is '#' are skipped. Any failure is
				// rethrown wrapped after being printed.
				if (message != null && message.length() != 0) {
					// # 값은 패스
					if (!message.substring(0, 1).equals("#")) {
						// the list holds each line's cells, so a duplicate line gives equal cells
						HashMap cells = getCellDevide(message, optionCount);
						// Vector.contains compares HashMaps with equals, so a later line with
						// identical cell values is not added again.
						if (!groupList.contains(cells)) {
							groupList.addElement(cells);
						} else {
							System.out.println(message + " is skip...");
						}
						i++;
					}
				}
			}
			r.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new Exception(e);
		}

		return groupList;
	}

	public static HashMap getCellDevide(String msg, int optionCount) {
		HashMap cellData = new HashMap();
		// Cells are keyed "cell_1" to "cell_n" in column order. Because trailing empty fields are
		// dropped by the split, "a,b,," yields only cell_1 and cell_2.
		String[] splitData = StringUtil.patternCompile(msg, ",");
		for (int i = 0; i < splitData.length; i++) {
			cellData.put("cell_" + (i + 1), splitData[i]);
		}

		// A non-zero optionCount makes any row with a different cell count stop the whole JVM with
		// exit code -1. For example, "a,b,," with optionCount 4 counts 2 cells and exits. An
		// optionCount of 0 disables the check.
		if (optionCount != 0)
			if (splitData.length != optionCount) {
				System.out
						.println("ImportPolicyData.java : [Invalid CSV file format.] param : ["
								+ optionCount
								+ "], csv : ["
								+ splitData.length + "]");
				System.out.println("Data : " + cellData);
				System.out.println("Stop import");
				System.exit(-1);
			}
		return cellData;
	}

	public static String appendHmac(HashMap data) {
		StringBuffer sb = new StringBuffer();
		// KEYNAME is split on backticks and must yield at least four parts. Otherwise the appends
		// below throw ArrayIndexOutOfBoundsException. A missing KEYNAME gives a null array and a
		// NullPointerException.
		String[] keyname = patternCompile((String) data.get("KEYNAME"), "\\`");
		String SUBCRYPTOFLAG = "";
		// Each flag becomes "False" only for the exact string "0". Any other value, including a
		// missing key, becomes "True".
		if ("0".equals((String) data.get("SUBCRYPTOFLAG"))) {
			SUBCRYPTOFLAG = "False";
		} else {
			SUBCRYPTOFLAG = "True";
		}
		String SUBCRYPTOLOCATION = (String) data.get("SUBCRYPTOLOCATION");
		// A missing SUBCRYPTOLOCATION or "N/A" contributes nothing to the result.
		if (SUBCRYPTOLOCATION == null || "N/A".equals(SUBCRYPTOLOCATION)) {
			SUBCRYPTOLOCATION = "";
		}
		String LENGTHFUNCTION = "";
		if ("0".equals((String) data.get("LENGTHFUNCTION"))) {
			LENGTHFUNCTION = "False";
		} else {
			LENGTHFUNCTION = "True";
		}

		String USE_MD = "";
		if ("0".equals((String) data.get("USE_MD"))) {
			USE_MD = "False";
		} else {
			USE_MD = "True";
		}

		String USE_RAND = "";
		if ("0".equals((String) data.get("USE_RAND"))) {
			USE_RAND = "False";
		} else {
			USE_RAND = "True";
		}

		// Fields are concatenated in a fixed order with no separators, so changing the order
		// changes the resulting string. A missing plain field such as ALG is appended as the text
		// "null".
		sb.append(keyname[0]);
		sb.append(keyname[1]);
		sb.append(keyname[2]);
		sb.append(keyname[3]);
		sb.append((String) data.get("ALG"));
		sb.append(SUBCRYPTOFLAG);
		sb.append(SUBCRYPTOLOCATION);
		sb.append((String) data.get("SUBCRYPTOINDEX"));
		sb.append(LENGTHFUNCTION);
		sb.append((String) data.get("SEC_KEY"));
		sb.append((String) data.get("SEC_IV"));
		sb.append(USE_MD);
		sb.append(USE_RAND);

		return sb.toString();
	}

	/**
	 * 해당 String 을 ISO8859-1 => KSC5601
	 * 
	 * @param txt
	 * @return
	 */
	public static String isoToKsc(String txt) {
		String ko = null;
		try {
			// Reinterprets each char's low byte as KSC5601. This only makes sense for text that
			// was read as ISO8859-1. An unsupported charset name gives null.
			ko = new String(txt.getBytes("8859_1"), "KSC5601");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ko;
	}

	public static String isoToEuckr(String txt) {
		String ko = null;
		try {
			ko = new String(txt.getBytes("8859_1"), "EUC-KR");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ko;
	}

	public static String kscToEuckr(String txt) {
		String ko = null;
		try {
			ko = new String(txt.getBytes("KSC5601"), "EUC-KR");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ko;
	}

	public static String utf8ToEuckr(String txt) {
		String ko = null;
		try {
			// Encodes to UTF-8 and decodes those bytes as EUC-KR. This reinterprets the bytes
			// rather than transcoding the characters.
			ko = new String(txt.getBytes("UTF-8"), "EUC-KR");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ko;
	}

	public static String changeCharSet(String txt, String fromSet, String toSet) {
		String ko = null;
		try {
			// Generic form of the conversions above: fromSet names the encoding of the bytes, and
			// toSet names how those bytes are decoded. A null txt or an unknown charset name
			// prints the error and returns null.
			ko = new String(txt.getBytes(fromSet), toSet);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ko;
	}

	public static Properties loadProperties(File file) {
		Properties p = new Properties();
		FileInputStream fi = null;
		try {
			// If opening or loading fails, the returned Properties is empty or holds only the
			// entries read before the failure.
			fi = new FileInputStream(file);
			p.load(fi);
			fi.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return p;
	}

	public static String[] getIPsFromSting(String src) {

		// Each octet alternative allows 0 to 255, with up to two digits for values below 100. The
		// pattern has no boundaries, so matches are also found inside longer text.
		Pattern p = Pattern
				.compile("((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[0-9]{1,2})\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[0-9]{1,2})");
		Matcher m = p.matcher(src);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			sb.append(m.group() + " ");
		}

		// reset() rewinds the matcher so that find() tests whether there was any match at all.
		// With none, an empty array is returned instead of [""].
		if (m.reset().find()) {
			return sb.toString().split(" ");
		} else {
			return new String[0];
		}
	}

	public static int getPortFromString(String src, String matchStr) {
		int result = -1;
		int sIndex = src.indexOf(matchStr);
		StringBuffer sb = new StringBuffer();
		try {
			// 구분자 다음 문자부터 문자열 끝까지 숫자를 읽는다
			for (int i = sIndex + matchStr.length(); i < src.length(); i++) {
				String a = src.substring(i, i + 1);
				Integer.parseInt(a);
				sb.append(a);
			}
			result = Integer.parseInt(sb.toString());
		} catch (Exception e) {

		}
		return result;
	}

	public static byte[] getSignDataFromAgentInfo(AgentInfo agentinfo) {
		PrivateKey priKey = null;
		byte[] itselfsign = null;
		byte[] tokenAgentID = null;
		Signature sign = null;
		try {

			// The agent ID is signed as UTF-8 bytes. The stored private key is Base64 text holding
			// a PKCS#8 key, which is decoded before the key factory parses it.
			tokenAgentID = agentinfo.getTokenAgentID().getBytes("UTF8");
			byte[] itselfprivkey = agentinfo.getTokenItselfPrivKey().getBytes();

			byte[] encodedKey = DgBase64.getDecoder().decode(itselfprivkey);

			// The key factory comes from the provider named "MJC", while the Signature comes from
			// the default providers. On any failure the method returns null.
			KeyFactory kf = KeyFactory.getInstance("RSA", "MJC");
			priKey = kf.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));

			sign = Signature.getInstance("SHA256withRSA");
			sign.initSign(priKey);
			sign.update(tokenAgentID);
			itselfsign = sign.sign();

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return itselfsign;
	}

	public static byte[] getSignData(byte[] itselfPrivateKey, String msg) {
		PrivateKey priKey = null;
		byte[] signMsg = null;
		Signature sign = null;
		try {

			KeyFactory kf = KeyFactory.getInstance("RSA", "MJC");
			// The key must already be raw PKCS#8 bytes, not Base64. The message is signed in the
			// platform default charset.
			priKey = kf.generatePrivate(new PKCS8EncodedKeySpec(
					itselfPrivateKey));

			sign = Signature.getInstance("SHA256withRSA");
			sign.initSign(priKey);
			sign.update(msg.getBytes());
			signMsg = sign.sign();

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return signMsg;
	}

	public static String[] getAnyStartIPs(String ip) {
		String startAllIP = "*.*.*.*";
		String[] allIPs = null;
		try {
			String[] spIP = patternCompile(ip, "\\.");
			String[] retIPs = new String[spIP.length];
			retIPs[retIPs.length - 1] = ip;
			for (int i = 0; i < spIP.length - 1; i++) {
				retIPs[i] = "";
				// Walks j backwards and prepends, so the octets come out in their original order
				// followed by a trailing dot.
				for (int j = i; j >= 0; j--) {
					retIPs[i] = spIP[j] + "." + retIPs[i];
				}
				for (int j = i; j < spIP.length - 1; j++) {
					// The first wildcard follows that trailing dot directly, and each later one
					// adds its own dot.
					if (j > i) {
						retIPs[i] = retIPs[i] + ".*";
					} else {
						retIPs[i] = retIPs[i] + "*";
					}
				}
			}

			allIPs = new String[retIPs.length + 1];
			allIPs[0] = startAllIP;
			System.arraycopy(retIPs, 0, allIPs, 1, retIPs.length);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return allIPs;
	}

	public static String[] getAnyStartIPsWithoutAll(String ip) {
		String[] retIPs = null;
		try {
			String[] spIP = patternCompile(ip, "\\.");
			retIPs = new String[spIP.length];
			retIPs[retIPs.length - 1] = ip;
			for (int i = 0; i < spIP.length - 1; i++) {
				retIPs[i] = "";
				for (int j = i; j >= 0; j--) {
					retIPs[i] = spIP[j] + "." + retIPs[i];
				}
				for (int j = i; j < spIP.length - 1; j++) {
					if (j > i) {
						retIPs[i] = retIPs[i] + ".*";
					} else {
						retIPs[i] = retIPs[i] + "*";
					}
				}
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return retIPs;
	}

	/**
	 * 파일을 읽어들여 Vector 로 돌려주는 메소드 입력 : File 출력 : Vector
	 * 
	 * @param filename
	 * @return
	 */
	public static Vector readFile(File filename) {
		String message = "";
		String euckrStr = "";
		Vector groupList = new Vector();
		try {
			RandomAccessFile r = new RandomAccessFile(filename, "r");
			int i = 0;
			while ((message = r.readLine()) != null) {
				if (message != null) {
					// Uses the same byte recovery and EUC-KR decoding as readCSVFile. Lines are
					// trimmed and empty ones dropped, but '#' lines are kept. A read failure
					// returns the lines collected so far.
					euckrStr = new String(message.getBytes("ISO8859-1"),
							"EUC-KR").trim();

					if (euckrStr.length() > 0)
						groupList.addElement(euckrStr);
				}
			}
			r.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return groupList;
	}

	public static HashMap lowerCaseKeyMap(HashMap inData) {
		HashMap result = new HashMap();

		// Keys must be Strings, or the cast throws ClassCastException. Keys that differ only in
		// case collapse into one entry, and whichever the iteration meets last wins.
		Set s = inData.keySet();
		Iterator iter = s.iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			Object value = inData.get(key);
			// BigDecimal values become Integer by parsing their string form. 3 becomes 3, but 2.5
			// or a value outside the int range throws NumberFormatException.
			if (value instanceof BigDecimal) {
				String s1 = String.valueOf((BigDecimal) inData.get(key));
				result.put(((String) key).toLowerCase(),
						Integer.parseInt(s1));
			} else
				result.put(((String) key).toLowerCase(), value);
		}

		return result;
	}

	public static HashMap upperCaseKeyMap(HashMap inData) {
		HashMap result = new HashMap();

		Set s = inData.keySet();
		Iterator iter = s.iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			Object value = inData.get(key);
			// Unlike lowerCaseKeyMap, values are copied unchanged, including any BigDecimal.
			result.put(((String) key).toUpperCase(), value);
		}

		return result;
	}

	public static boolean isNumeric(String str) {

		// The whole string must be an optional sign followed by one or more digits. "-12" is true,
		// while "1.5", "" and " 1" are false. A null string throws NullPointerException.
		Pattern pCnt = Pattern.compile("[+-]?\\d+");
		Matcher mCnt = pCnt.matcher(str);
		if (mCnt.matches())
			return true;

		return false;

	}

	public static long getTimeInMillisOfMidNight(int hour) {
		long midnightTomorrow = 0;
		try {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Returns today at hour:00:00.000 in the default time zone, so hour 0 gives the start
			// of the current day. Calendar is lenient, so hour 24 rolls over to the start of the
			// next day.
			now.set(Calendar.HOUR_OF_DAY, hour);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);

			midnightTomorrow = now.getTimeInMillis();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return midnightTomorrow;
	}

	

	public static String twowayEncryptStringByByte(CipherManager cm, byte[] turn) {
		// The input is Base64-encoded, encrypted with cm, and the ciphertext is Base64-encoded
		// again to give printable text.
		byte[] wrkStr = cm.encryptTwoway(DgBase64.getEncoder().encode(turn));
		wrkStr = DgBase64.getEncoder().encode(wrkStr);
		return new String(wrkStr);
	}

	public static String getPolicyStringData(CipherManager cm, byte[] sPstring) {
		// Base64-decodes the input and decrypts it with cm. getPolicyStringData builds the String
		// in the platform default charset, and getPolicyByteData returns the raw bytes.
		return new String(cm.decryptTwoway(DgBase64
				.getDecoder().decode(sPstring)));
	}

	public static byte[] getPolicyByteData(CipherManager cm, byte[] sPstring) {
		return cm.decryptTwoway(DgBase64.getDecoder().decode(
				sPstring));
	}

	/**
	 * Same encoding flow as encryptSeed, but the cipher comes from getDGFCipher.
	 */
	public static String encryptDGFSeed(String src, String key) {
		String ret = "";
		Cipher cipher = getDGFCipher(key, Cipher.ENCRYPT_MODE);
		try {
			byte[] encodedSource = cipher.doFinal(src.getBytes());
			byte[] encodedBase64Src = DgBase64.getEncoder().encode(encodedSource);

			ret = new String(encodedBase64Src, "UTF-8");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return ret;
	}

	public static String decryptDGFSeed(String _src, String key) throws Exception {
		// Same decoding flow as decryptSeed, but it needs a cipher from getDGFCipher with the same
		// passphrase.
		String ret = "";
		Cipher cipher = getDGFCipher(key, Cipher.DECRYPT_MODE);
		try {
			byte[] data = _src.getBytes();
			byte[] decodedBase64Dst = DgBase64.getDecoder().decode(data);

			byte[] doFinal = cipher.doFinal(decodedBase64Dst);
			ret = new String(doFinal, "UTF-8");
			return ret;
		} catch (Exception e) {
			throw new Exception("ERROR decryptSeed. " + e.toString());
		}

	}

	public static Cipher getDGFCipher(String key, int mode) {
		Cipher cipher = null;

		SecretKeySpec key_spec = null;
		String saltString = "DgJaVaApIClIeNT";
		String AlgName = "SHA256"; // 해시 알고리즘 명

		// Here the passphrase serves as the PBKDF2 salt and a fixed string as the password. The IV
		// salt is the passphrase reversed, so "abc" uses "cba", and a palindrome passphrase gives
		// identical key and IV bytes. A null key leads to a NullPointerException inside the try,
		// and the method returns null.
		String keySalt = key;

		String ivSalt = rejectString(key);
		int keyIt = 1024;
		int ivIt = 1024;

		String ALGORITHM = "SEED";
		String CIPHER_MODE = "SEED/CBC/PKCS5Padding";
		String CRYPTO_PROVIDOR = "MJC";
		try {
			byte[] derivedKey = PBKDF2.deriveKey(saltString.getBytes(),
					keySalt.getBytes(), keyIt, 16);
			byte[] ivkey = PBKDF2
					.deriveKey(saltString.getBytes(), ivSalt.getBytes(), ivIt, 16);
			key_spec = new SecretKeySpec(derivedKey, ALGORITHM);
			cipher = Cipher.getInstance(CIPHER_MODE, CRYPTO_PROVIDOR);
			cipher.init(mode, key_spec, new IvParameterSpec(ivkey));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return cipher;
	}

	// 문자열을 뒤집어주는 메소드
	public static String rejectString(String input) {
		StringBuffer sb = new StringBuffer();

		if (input == null) {
			return null;
		}

		int len = input.length();

		// Reverses char by char, so a surrogate pair ends up with its two halves swapped. Null
		// input returns null.
		for (int i = len - 1; i >= 0; i--) {
			sb.append(input.charAt(i));
		}

		return sb.toString();
	}
}
