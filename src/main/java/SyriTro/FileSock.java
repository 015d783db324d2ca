/*
 * Loads encrypted column-encryption policies from local files and registers a cipher context for
 * each one in the shared SecureContext. ReceiveSubCryptoPolicy_keyValid reads an agent token file,
 * decrypts it with the token password to get a Base64 private key, and uses that key to decrypt
 * the key and IV held in the policy file. An HMAC over the encrypted policy rows, computed with
 * the decrypted key, must match the file's last line before any row is decrypted with ARIA and
 * split into fields. Each row becomes a PolicyInfo in the returned map and a CipherContext in the
 * context's cipher map, both keyed by constant identifiers plus table and column.
 */
package SyriTro;

import PelnoVik.SecureDriverException;

import MelriRia.CipherContext;
import MelriRia.CryptoContext;
import MelriRia.DgBase64;
import MelriRia.LoggerUtil;
import MelriRia.PolicyInfo;
import MelriRia.SecureContext;

import ValraTix.QueryContextCache;
import ValraTix.SubCryptoLocation;

import com.Obrerio.Dguard.util.AgentInfo;
import com.Obrerio.Dguard.util.CipherManager;
import com.Obrerio.Dguard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FileSock {
	// Client Socket
	private Socket ClientSock = null;
	private String ip = "";
	private String ip2 = "";
	private int port = 0;

	// socket i/o stream
	private InputStream in = null;
	private OutputStream out = null;
	/**
	 * Charset that StringToByteFormat uses for the length-prefixed payload.
	 */
	private final String chSet = "UTF-8";

	private boolean isLogin = false;

	private SecureContext sc;
	private CryptoContext cCtx = null;

	private String DatabaseName = "";

	private HashMap policies = null;

	// cache
	private QueryContextCache qcc = QueryContextCache.getInstance();

	/**
	 * Set by setSEEDKey to exactly 16 bytes each.
	 */
	private byte[] seed_key = null;
	private byte[] seed_iv = null;

	public FileSock(SecureContext sc) {
		this.sc = sc;
	}

	/**
	 * Returns only the last line of the file, or an empty string if it cannot be read, since every
	 * exception is swallowed.
	 */
	private String readTokenFile(String filePath) {
		String ret = "";

		try {
			BufferedReader br;
			String line = null;

			br = new BufferedReader(new FileReader(filePath));

			while ((line = br.readLine()) != null) {
				ret = line;
			}

			br.close();

		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Base64-decodes the token, decrypts it with a cipher built from secretKey and reads the
	 * plaintext as UTF-8; a failure in those steps prints the trace and returns an empty string.
	 */
	private String salveToken(String agentToken, String secretKey) {
		String ret = "";

		Cipher cipher = StringUtil.getCipher(secretKey, Cipher.DECRYPT_MODE);

		try {
			byte[] tmp_Token = agentToken.getBytes();
			tmp_Token = DgBase64.getDecoder().decode(tmp_Token);
			tmp_Token = cipher.doFinal(tmp_Token);
			ret = new String(tmp_Token, "UTF-8");
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * RandomAccessFile.readLine maps each byte to one char, so re-encoding as ISO8859-1 recovers
	 * the raw bytes, which are then decoded as EUC-KR. Blank lines are dropped, and a read error
	 * leaves the lines gathered so far.
	 */
	public Vector readFile(File f) {
		String line = "";
		Vector tmplist = new Vector();
		RandomAccessFile lv_in;

		try {
			lv_in = new RandomAccessFile(f, "r");
			int recCnt = 0;

			while ((line = lv_in.readLine()) != null) {
				if (line != null) {
					line = new String(line.getBytes("ISO8859-1"), "EUC-KR");
					line = line.trim();
					if (line.length() > 0) {
						tmplist.addElement(line);
						recCnt++;
					}
				}
			}
			lv_in.close();
		} catch (Exception ex) {
		}

		return tmplist;
	}

	/**
	 * Uses the JCE provider named in the call; the data string is encoded with the platform
	 * default charset, and any failure prints the trace and returns null.
	 */
	public byte[] get2048Hmac(String algotithm, byte[] rawkey, String data) {
		byte[] ret = null;

		try {
			Mac hmac = null;
			hmac = Mac.getInstance(algotithm, "MJC");
			SecretKeySpec keySpec = new SecretKeySpec(rawkey, algotithm);

			hmac.init(keySpec);
			ret = hmac.doFinal(data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public boolean getIsLogin() {
		return this.isLogin;
	}

	public void setSecureContext(SecureContext sc) {
		this.sc = sc;
	}

	public void setCryptoContext(CryptoContext cCtx) {
		this.cCtx = cCtx;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setDemonIP(String ip) {
		this.ip = ip;
	}

	public void setDemonIP2(String ip2) {
		this.ip2 = ip2;
	}

	public void setDemonPort(int port) {
		this.port = port;
	}

	public void setPolicies(HashMap policies) {
		this.policies = policies;
	}

	/**
	 * Copies the first 16 bytes of each argument; a shorter array makes arraycopy throw.
	 */
	public void setSEEDKey(byte[] key, byte[] iv) {
		seed_key = new byte[16];
		seed_iv = new byte[16];
		System.arraycopy(key, 0, seed_key, 0, 16);
		System.arraycopy(iv, 0, seed_iv, 0, 16);
	}

	// concat
	private byte[] concatByteArray(byte[] byteA, byte[] byteB) {
		int lenA = byteA.length;
		int lenB = byteB.length;
		byte[] newByteArray = new byte[lenA + lenB];

		for (int i = 0; i < lenA; i++) {
			newByteArray[i] = byteA[i];
		}

		for (int i = 0; i < lenB; i++) {
			newByteArray[i + lenA] = byteB[i];
		}

		return newByteArray;
	}

	/**
	 * Builds the UTF-8 bytes prefixed by their length; e.g. "abc" yields netUtil.intToByteArray(3)
	 * followed by 61 62 63. An encoding failure is logged and null is returned.
	 */
	private byte[] StringToByteFormat(String data) throws SecureDriverException {
		byte[] newBytes = null;

		try {
			byte[] bytes = data.getBytes(chSet);
			newBytes = concatByteArray(netUtil.intToByteArray(bytes.length),bytes);
			bytes = null;
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.error("[NetSock.StringToByteFormat()] UnsupportedEncodingException!");
			LoggerUtil.error( e.getMessage() );
		}

		return newBytes;
	}

	/**
	 * Any exception while reading, decrypting, parsing or verifying is rethrown as
	 * SecureDriverException carrying the cause's message.
	 */
	public HashMap ReceiveSubCryptoPolicy_keyValid() throws SecureDriverException {
		HashMap ret = new HashMap();

		String result = "";

		Cipher cipher = StringUtil.getCipher(sc.gettokenPwd(), Cipher.DECRYPT_MODE);

		try {
			String strPath = sc.getAgentTokenPath();
			String strToken = readTokenFile(strPath);
			result = salveToken(strToken, sc.gettokenPwd());

			AgentInfo agentVal = new AgentInfo();
			agentVal.setData(result);

			// The token's private key field is Base64 text; once decoded it backs a CipherManager
			// used only to decrypt the key and IV lines.
			byte[] bb = agentVal.getTokenItselfPrivKey().getBytes();

			byte[] asemetricKeyB64 = DgBase64.getDecoder().decode(bb);

			CipherManager cm = new CipherManager(null, asemetricKeyB64);

			// read keydata
			Vector vtFull = new Vector();
			String line = "";

			String policyPath = sc.getPolicyFilePath();
			File f = new File(policyPath);
			RandomAccessFile lv_infile = new RandomAccessFile(f, "r");

			// Blank lines are skipped, so the fixed indexes below count non-blank lines: index 2
			// is the key, 3 the IV, 4 the row count, 5 onward the rows, and the last line the
			// checksum.
			while ((line = lv_infile.readLine()) != null)
				if (line != null && line.trim().length() > 0) {
					System.out.println("## read : [" + line + "]");
					vtFull.addElement(line);
				}
			lv_infile.close();

			String key_aes_Value = "";
			byte[] bEncKey = null;
			byte[] decKey = null;

			key_aes_Value = (String) vtFull.get(2);

			System.out.println("Key : " + key_aes_Value);

			bEncKey = DgBase64.getDecoder().decode(key_aes_Value.getBytes());
			System.out.println("bEncKey [" + bEncKey.length + "] : " + bEncKey);
			decKey = cm.decryptPrivateKey(bEncKey);
			System.out.println("decKey : " + decKey);

			String iv_aes_Value = "";
			byte[] bEncIV = null;
			byte[] decIV = null;

			iv_aes_Value = (String) vtFull.get(3);
			bEncIV = DgBase64.getDecoder().decode(iv_aes_Value.getBytes());
			decIV = cm.decryptPrivateKey(bEncIV);

			String checksum_aes_Value = "";
			checksum_aes_Value = (String) vtFull.get(vtFull.size() - 1);

			StringBuffer param = new StringBuffer();
			// Example: if index 4 holds "2", the lines at 5 and 6 are concatenated as the HMAC
			// input; a count beyond the file's lines throws.
			int rows = Integer.parseInt((String) vtFull.get(4));
			// vector size differ as rows to be verified
			for (int i = 5; i < 5 + rows; i++) {
				param.append((String) vtFull.get(i));
			}
			byte[] checksum_aes = null;
			checksum_aes = get2048Hmac("HMACwithSHA256", decKey, param.toString());

			byte[] b1 = DgBase64.getEncoder().encode(checksum_aes);
			String key_checksum_aes = new String(b1);

			// Compared as Base64 strings; on a mismatch no row is processed and an empty map is
			// returned.
			if (key_checksum_aes.equals(checksum_aes_Value)) {
				System.out.println("ok checksum : " + key_checksum_aes);
				// The decrypted key that produced the HMAC also serves as the ARIA key, together
				// with the decrypted IV.
				cm = new CipherManager("ARIA", decKey, decIV);

				// Insertion position in the table keyword list, so keywords added in this call
				// keep their order and go ahead of those already in the list.
				int i_k = 0;
				String lv_t;
				byte[] lv_t_bytes;
				byte[] decryptedTwo;
				for (int i = 5; i < rows + 5; i++) {
					lv_t = (String) vtFull.get(i);
					lv_t_bytes = lv_t.getBytes();
					decryptedTwo = cm.decryptTwoway(DgBase64.getDecoder().decode(lv_t_bytes));

					String decryptStr = new String(decryptedTwo);

					// Fields are separated by backticks and read strictly in order through
					// ptn_pos, so a row short of a field throws and aborts the whole load.
					String packets[] = StringUtil.patternCompile(decryptStr, "\\`");

					// the key (9), IV (10), HMAC key (23) and encryption key (26) fields are not printed
					for (int j = 0; j < packets.length; j++) {
						System.out.println("\t " + j + ", "+ (j == 9 || j == 10 || j == 23 || j == 26 ? "****" : packets[j]));
					}

					int ptn_pos = 0;

					String orgDbSid = packets[ptn_pos++];
					String orgDbUid = packets[ptn_pos++];
					
					String table = packets[ptn_pos++];
					String column = packets[ptn_pos++];

					System.out.println("=========================================================");
					System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] table/column : " + table + " / " + column);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					// from_date
					String from_date = packets[ptn_pos++];
					System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] fromDate : " + from_date);
					// Dates must match yyyy-MM-dd; a parse failure aborts the load.
					long l_from_date = sdf.parse(from_date).getTime();

					// to_date
					String to_date = packets[ptn_pos++];
					System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] toDate : " + to_date);
					long l_to_date = sdf.parse(to_date).getTime();

					// from_time
					String from_time = packets[ptn_pos++];
	        System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] fromTime : " + from_time);
					// Only the first two characters count, so "0930" or "09:30" gives hour 9.
					int i_from_time = Integer.parseInt(from_time.substring(0, 2));

					// to_time
					String to_time = packets[ptn_pos++];
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] toTime : " + to_time);
					int i_to_time = Integer.parseInt(to_time.substring(0, 2));

					// algorithm
					String algorithm = packets[ptn_pos++];
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] algorithm : " + algorithm);

					// key
					String key = packets[ptn_pos++];
					byte[] bkey = DgBase64.getDecoder()
							.decode(key.getBytes());

					// IV
					String iv = packets[ptn_pos++];
					byte[] biv = DgBase64.getDecoder()
							.decode(iv.getBytes());

					// KeyFrom_date
					String KeyFrom_date = packets[ptn_pos++];
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] KeyFromDate : " + KeyFrom_date);
					long l_KeyFrom_date = sdf.parse(KeyFrom_date)
							.getTime();

					// KeyTo_date
					String KeyTo_date = packets[ptn_pos++];
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] KeyToDate : " + KeyTo_date);
					long l_KeyTo_date = sdf.parse(KeyTo_date).getTime();

					// using Flag
					String usingFlag = packets[ptn_pos++];
					// new Boolean(String) is true only for "true" in any case; any other text
					// gives false.
					Boolean usingFlag_bool = new Boolean(usingFlag);

					// offset
					String offsetStr = packets[ptn_pos++];
					SubCryptoLocation location = null;
					// Any text other than front or end, ignoring case, maps to NONE.
					if (offsetStr.equalsIgnoreCase("front"))
						location = SubCryptoLocation.FRONT;
					else if (offsetStr.equalsIgnoreCase("end"))
						location = SubCryptoLocation.END;
					else
						location = SubCryptoLocation.NONE;

					// location
					int nNodeIdx = Integer.valueOf(packets[ptn_pos++]);

					// trx disable
					String trxDisable = packets[ptn_pos++];
					Boolean trxDisable_bool = new Boolean(trxDisable);

					// Maskng Disable
					String maskDisable = packets[ptn_pos++];
					Boolean ismask = new Boolean(maskDisable);

					// rand
					String rand = packets[ptn_pos++];
					Boolean isRandom = new Boolean(rand);
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] use_random : " + isRandom);

					// suid
					String suid = packets[ptn_pos++];
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] SUID : " + suid);
					
					// mask
					String masking = packets[ptn_pos++];
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] mask : [" + masking + "]");

					// hashType
					boolean isMd = false;
					String lv_hashType = packets[ptn_pos++];
					// Only a hash type of 1 sets isMd for the constructor; setIsMd later in this
					// loop is passed the masking-disable flag.
					if( Integer.valueOf(lv_hashType) == 1 ) isMd = true;

					// skip - hmacType
					String hmacType = packets[ptn_pos++];
					// skip - hmacKey
					String hmacKey = packets[ptn_pos++];

					// Read after the two skipped HMAC fields; the two encryption fields that
					// follow are likewise read only to keep ptn_pos aligned.
					String yoil = packets[ptn_pos++];
					
		      System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] yoill : " + yoil);
					
					// skip - encType
					String encType = packets[ptn_pos++];
					
					// skip - encKey
					String encKey = packets[ptn_pos++];

					// The map key joins these constant identifiers with table and column; the
					// row's own sid and uid are kept on the PolicyInfo through the setters below.
					String SID = "SID";
					String UID = "DGUARD";

					String cryptoInfo = SID + UID + table + column;

		System.out.println("sc.getRandomAlg : " + sc.getRandomAlg());
		
					PolicyInfo pi = new PolicyInfo(SID, UID, table, column,
							l_from_date, l_to_date, i_from_time, i_to_time, algorithm,
							bkey, biv, l_KeyFrom_date, l_KeyTo_date,
							usingFlag_bool, location, nNodeIdx, trxDisable_bool, 
							sc.getRandomAlg(), masking,
							isMd, yoil, suid);
	 					
					pi.setOrgDBSid( orgDbSid );
					pi.setOrgDBUid( orgDbUid );
					pi.setIsMd( ismask );
					pi.setIsRandome( isRandom );

					// When two rows share a table and column, the first one is kept here and in
					// the cipher context map below.
					if (!ret.containsKey(cryptoInfo))
						ret.put(cryptoInfo, pi);

					CipherContext cc = null;

					// Algorithms whose first three letters are SHA add no keyword; an algorithm
					// shorter than three characters throws here.
					if( algorithm != null && !algorithm.substring(0, 3).equalsIgnoreCase("SHA") )
					{
						String str = null;
						// Columns shorter than five characters are qualified with the table, e.g.
						// table EMP and column SSN give "EMP/SSN", while CUSTOMER_NO stays as it
						// is.
						if( column.length() < 5 )
							str = table + "/" + column;
						else
							str = column;

						Vector vtList = sc.getTableKeyword();
						if( !vtList.contains( str ) )
						{
							vtList.add( i_k, str );
							i_k++;
						}
					}
					else
					{
						LoggerUtil.info("[NetSock.ReceiveSubCryptoPolicy()] not keyword algorithm : " + algorithm );
					}

					// The random flag selects the CipherContext constructor that takes it;
					// otherwise the three-argument form is used.
					if( isRandom )
						cc = new CipherContext(pi.getAlgorithm(), pi.getKey(), pi.getIv(), isRandom);
					else
						cc = new CipherContext(pi.getAlgorithm(), pi.getKey(),pi.getIv());
					
					// The map is shared through the SecureContext, so an entry registered by an
					// earlier load is not replaced.
					HashMap cipherContexts = sc.getCipherContexts();

					if( !cipherContexts.containsKey(cryptoInfo) )
					{
						cipherContexts.put(cryptoInfo, cc);        
						System.out.println("[NetSock.java] Policy : " + cryptoInfo);
					}
					System.out.println("=========================================================");
				} // end of for
			}

		} // try
		catch (Exception ex) {

			ex.printStackTrace();
			String msg = "[NetSock.ReceiveSubCryptoPolicy()] Fail!";
			LoggerUtil.error(msg);
			LoggerUtil.error(ex.getMessage());
			throw new SecureDriverException(ex.getMessage());
		}
		
		LoggerUtil.info("[ReceiveSubPolicy] policys size : " + ret.size());
		
		return ret;
	}

	/**
	 * Right-aligns up to four bytes into a big-endian int with zero padding in front: {0x01,0x02}
	 * gives 258, and longer arrays use only their last four bytes.
	 */
	public static int byteArrayToInt(byte[] b) {
		ByteBuffer buf = ByteBuffer.allocate(4);

		byte[] tmpB = new byte[4];

		for (int i = 0; i < 4; i++) {
			if (i + b.length < 4)
				tmpB[i] = 0x00;
			else
				tmpB[i] = b[i + b.length - 4];
		}

		buf = ByteBuffer.wrap(tmpB);

		buf.order(ByteOrder.BIG_ENDIAN);
		return buf.getInt();
	}

  /**
   * Two uppercase hex digits per byte, high nibble first, as in Util.bytesToHex.
   */
  public String bytesToHex(byte[] bytes) {
      char[] hexArray = "0123456789ABCDEF".toCharArray();
      char[] hexChars = new char[bytes.length * 2];
      for ( int j = 0; j < bytes.length; j++ ) {
          int v = bytes[j] & 0xFF;
          hexChars[j * 2] = hexArray[v >>> 4];
          hexChars[j * 2 + 1] = hexArray[v & 0x0F];
      }
      return new String(hexChars);
	    }

}
