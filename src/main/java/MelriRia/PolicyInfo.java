/*
 * Holds one column's encryption policy: the database, user, table and column it applies to, a
 * validity window, the cipher name, the key and IV, and flags for sub-range encryption, masking,
 * null handling, day-of-week rules and per-operation rules. Most constructors XOR the supplied key
 * and IV with freshly generated random bytes and keep only the masked result. getKey and getIv
 * therefore rebuild the real values by XORing again with the stored masks. The validity checks
 * compare the from and to fields, and setSUIDFlag turns a four-digit string into the encrypt and
 * decrypt flags.
 */
package MelriRia;

import ValraTix.SubCryptoLocation;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class PolicyInfo { 
	private String orgDbSid; 
	private String orgDbUid;
	private String DbSid; 
	private String DbUserId; 
	private String table; 
	private String column;  
	
	private boolean isSubCrypto;
	private SubCryptoLocation subCryptoLocation;
	private int SubPlainIndex = 0;
	
	private boolean isLenCheck = false;
	private boolean isRandom = false;
	private boolean ismd = false;
	
	/**
	 * The row constructor sets all four validity fields to 1111. getValidFrom and getValidTo join
	 * each date with its time as text.
	 */
	private long validFromDate;
	private long validToDate;
	private int validFromTime;
	private int validToTime; 
	private String algorithm;
	/**
	 * doMdFalg treats any nonzero value as on.
	 */
	private int mdFalg;
	/**
	 * Held in masked form: each byte is the real byte XOR the matching byte of encode_strKey or
	 * encode_strIV. These are the caller's own arrays, rewritten in place by the masking
	 * constructors.
	 */
	private byte[] key;
	private byte[] iv;
	
	/**
	 * Per-instance masks that getKey and getIv XOR back, so they must stay unchanged for the life
	 * of the object.
	 */
	private byte[] encode_strKey;
	private byte[] encode_strIV;
	
	private final String chSet = "UTF-8";
	
	private boolean isMasking = false;
	private boolean isNullEnc = false;
	/**
	 * String of digit characters indexed by doCheckDayOfWeek, where a 1 at a position allows that
	 * day.
	 */
	private String yoil = null;
	private String[] macAddr = null;
	
	private boolean encryptFlag = false;
	private boolean decryptFlag = false;
	
	private long keyFromDate;
	private long keyToDate;
	private String maskString = null;
	private int errMaskFlag = 0;
	
	private byte[] rand_iv;
	
	
	/**
	 * Builds a policy from a string row: entries 0 to 3 name the target, 8 the algorithm, and 9
	 * and 10 the key and IV text. Entries 4 to 7 are not read, but the row needs at least 11
	 * entries.
	 */
	public PolicyInfo(String[] strRow) {
		this.DbSid = strRow[0];
		this.DbUserId = strRow[1];
		this.table = strRow[2];
		this.column = strRow[3];
		// With equal from and to values for both dates and times, doCheckValidPeriod returns
		// false.
		this.validToDate = 1111;
		this.validFromDate = 1111;
		this.validToTime = 1111;
		this.validFromTime = 1111;
		this.algorithm = strRow[8];
		
		try {
			this.key = strRow[9].getBytes(chSet);
			this.iv = strRow[10].getBytes(chSet);
			// The masks keep their default zero bytes, so getKey and getIv return the stored UTF-8
			// bytes unchanged. getIv reads 16 bytes, so the IV text must encode to at least 16.
			// getKey sizes its output only for 16 or 32 bytes.
			this.encode_strKey = new byte[this.key.length];
			this.encode_strIV = new byte[this.iv.length];
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.error(e.getMessage());
		}		
	}

	public PolicyInfo(String DbSid, String DbUserId, String table, String column, long validFromDate, long validToDate,
			int validFromTime, int validToTime, String algorithm, byte[] key, byte[] iv) {
		this.DbSid = DbSid;
		this.DbUserId = DbUserId;
		this.table = table;
		this.column = column;
		this.validFromDate = validFromDate;
		this.validToDate = validToDate;
		this.validFromTime = validFromTime;
		this.validToTime = validToTime; 
		this.algorithm = algorithm;
		
		
		// key must be 16 or 32 bytes. Any other length leaves encode_strKey null, and the XOR loop
		// below throws NullPointerException.
		if(key.length == 16)
			this.encode_strKey = new byte[16];
		else if(key.length == 32)
			this.encode_strKey = new byte[32];
		this.encode_strIV = new byte[16];
		SecureRandom random;
		try {
			// If the generator is unavailable, only a log line is written. The masks keep zero
			// bytes, and the key and IV are stored as given.
			random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(this.encode_strKey);
			random.nextBytes(this.encode_strIV);
		} catch (NoSuchAlgorithmException e) {
			LoggerUtil.error(e.getMessage());
		}
		
		// Masks the caller's arrays in place, so after construction the caller's key and iv hold
		// masked bytes. Only the first 16 IV bytes are masked, so iv needs at least 16. Example:
		// key byte 0x5A with mask 0x0F is stored as 0x55, and getKey computes 0x55 ^ 0x0F = 0x5A.
		for(int i = 0, len = key.length; i < len; i++) {
			byte keyData = key[i];
			byte keyRndData = this.encode_strKey[i];
			
			key[i] = (byte)(keyData ^ keyRndData);
			
			if(i < 16) {
				byte ivRndData = this.encode_strIV[i];
				iv[i] = (byte)(iv[i] ^ ivRndData);
			}
		}
		this.key = key;
		this.iv = iv;
	}
	
	/**
	 * Same masking as the previous constructor, then records the sub-range settings.
	 */
	public PolicyInfo(String DbSid, String DbUserId, String table, String column, long validFromDate, long validToDate,
			int validFromTime, int validToTime, String algorithm, byte[] key, byte[] iv, boolean isSubCrypto, SubCryptoLocation subCryptoLocation, int SubPlainIndex) {
		this.DbSid = DbSid;
		this.DbUserId = DbUserId;
		this.table = table;
		this.column = column;
		this.validFromDate = validFromDate;
		this.validToDate = validToDate;
		this.validFromTime = validFromTime;
		this.validToTime = validToTime; 
		this.algorithm = algorithm;
		
		if(key.length == 16)
			this.encode_strKey = new byte[16];
		else if(key.length == 32)
			this.encode_strKey = new byte[32];
		this.encode_strIV = new byte[16];
		SecureRandom random;
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(this.encode_strKey);
			random.nextBytes(this.encode_strIV);
		} catch (NoSuchAlgorithmException e) {
			LoggerUtil.error(e.getMessage());
		}
		
		for(int i = 0, len = key.length; i < len; i++) {
			byte keyData = key[i];
			byte keyRndData = this.encode_strKey[i];
			
			key[i] = (byte)(keyData ^ keyRndData);
			
			if(i < 16) {
				byte ivRndData = this.encode_strIV[i];
				iv[i] = (byte)(iv[i] ^ ivRndData);
			}
		}
		this.key = key;
		this.iv = iv;
		
		this.isSubCrypto = isSubCrypto;
		this.subCryptoLocation = subCryptoLocation;
		this.SubPlainIndex = SubPlainIndex;
	}
	
	
	
	/**
	 * Adds isLenCheck to the previous constructor; isRandom and ismd are still set only through
	 * their setters.
	 */
	public PolicyInfo(String DbSid, String DbUserId, String table, String column, long validFromDate, long validToDate,
			int validFromTime, int validToTime, String algorithm, byte[] key, byte[] iv, boolean isSubCrypto, SubCryptoLocation subCryptoLocation, int SubPlainIndex, boolean isLenCheck) {
		this.DbSid = DbSid;
		this.DbUserId = DbUserId;
		this.table = table;
		this.column = column;
		this.validFromDate = validFromDate;
		this.validToDate = validToDate;
		this.validFromTime = validFromTime;
		this.validToTime = validToTime; 
		this.algorithm = algorithm;
		
		if(key.length == 16)
			this.encode_strKey = new byte[16];
		else if(key.length == 32)
			this.encode_strKey = new byte[32];
		this.encode_strIV = new byte[16];
		SecureRandom random;
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(this.encode_strKey);
			random.nextBytes(this.encode_strIV);
		} catch (NoSuchAlgorithmException e) {
			LoggerUtil.error(e.getMessage());
		}
		
		for(int i = 0, len = key.length; i < len; i++) {
			byte keyData = key[i];
			byte keyRndData = this.encode_strKey[i];
			
			key[i] = (byte)(keyData ^ keyRndData);
			
			if(i < 16) {
				byte ivRndData = this.encode_strIV[i];
				iv[i] = (byte)(iv[i] ^ ivRndData);
			}
		}
		this.key = key;
		this.iv = iv;
		
		this.isSubCrypto = isSubCrypto;
		this.subCryptoLocation = subCryptoLocation;
		this.SubPlainIndex = SubPlainIndex;
		
		this.isLenCheck = isLenCheck;
	}
	
	/**
	 * Takes int dates, which are widened to long, and uses randomflag to name the SecureRandom
	 * algorithm.
	 */
	public PolicyInfo(String DbSid, String DbUserId, String table, String column, int validFromDate, int validToDate,
			int validFromTime, int validToTime, String algorithm, byte[] key, byte[] iv, boolean isSubCrypto, SubCryptoLocation subCryptoLocation, int SubPlainIndex, boolean isLenCheck, String randomflag) {
		this.DbSid = DbSid;
		this.DbUserId = DbUserId;
		this.table = table;
		this.column = column;
		this.validFromDate = validFromDate;
		this.validToDate = validToDate;
		this.validFromTime = validFromTime;
		this.validToTime = validToTime; 
		this.algorithm = algorithm;
		
		if(key.length == 16)
			this.encode_strKey = new byte[16];
		else if(key.length == 32)
			this.encode_strKey = new byte[32];
		this.encode_strIV = new byte[16];
		SecureRandom random;
		try {
			random = SecureRandom.getInstance(randomflag);
			random.nextBytes(this.encode_strKey);
			random.nextBytes(this.encode_strIV);
		} catch (NoSuchAlgorithmException e) {
			LoggerUtil.error(e.getMessage());
		} 
		
		for(int i = 0, len = key.length; i < len; i++) {
			byte keyData = key[i];
			byte keyRndData = this.encode_strKey[i];
			
			key[i] = (byte)(keyData ^ keyRndData);
			
			if(i < 16) {
				byte ivRndData = this.encode_strIV[i];
				iv[i] = (byte)(iv[i] ^ ivRndData);
			}
		}
		this.key = key;
		this.iv = iv;
		
		this.isSubCrypto = isSubCrypto;
		this.subCryptoLocation = subCryptoLocation;
		this.SubPlainIndex = SubPlainIndex;
		
		this.isLenCheck = isLenCheck;
	}
	
	public PolicyInfo(String DbSid, String DbUserId, String table, String column, long validFromDate, long validToDate,
			int validFromTime, int validToTime, String algorithm, byte[] key, byte[] iv, boolean isSubCrypto, SubCryptoLocation subCryptoLocation, 
			int SubPlainIndex, boolean isLenCheck, String randomflag, boolean isMasking, boolean isNullEnc, String yoil, String flag) {
		this.DbSid = DbSid;
		this.DbUserId = DbUserId;
		this.table = table;
		this.column = column;
		this.validFromDate = validFromDate;
		this.validToDate = validToDate;
		this.validFromTime = validFromTime;
		this.validToTime = validToTime; 
		this.algorithm = algorithm;
		
		this.isMasking = isMasking; 
		this.isNullEnc = isNullEnc;
		this.yoil = yoil;	
		// setSUIDFlag runs before the key is touched, so a short or non-numeric flag throws and
		// aborts construction before the caller's arrays are masked.
		this.setSUIDFlag(flag);
		
		if(key.length == 16)
			this.encode_strKey = new byte[16];
		else if(key.length == 32)
			this.encode_strKey = new byte[32];
		this.encode_strIV = new byte[16];
		SecureRandom random;
		try {
			random = SecureRandom.getInstance(randomflag);
			random.nextBytes(this.encode_strKey); 
			random.nextBytes(this.encode_strIV);
		} catch (NoSuchAlgorithmException e) {
			LoggerUtil.error(e.getMessage());
		}
		
		
		
		for(int i = 0, len = key.length; i < len; i++) {			
			key[i] = (byte)(key[i] ^ this.encode_strKey[i]);
			
			if(i < 16) {
				byte ivRndData = this.encode_strIV[i]; 
				iv[i] = (byte)(iv[i] ^ ivRndData);
			}
		}
		this.key = key;
		this.iv = iv;
		
		this.isSubCrypto = isSubCrypto;
		this.subCryptoLocation = subCryptoLocation;
		this.SubPlainIndex = SubPlainIndex;
		
		this.isLenCheck = isLenCheck;
	}
	
	public PolicyInfo(String DbSid, String DbUserId, String table, String column, long validFromDate, long validToDate,
			int validFromTime, int validToTime, String algorithm, byte[] key, byte[] iv, long keyFromDate, long keyToDate, boolean isSubCrypto, SubCryptoLocation subCryptoLocation, 
			int SubPlainIndex, boolean isLenCheck, String randomflag, String maskLen, boolean isNullEnc, String yoil, String flag) {
		this.DbSid = DbSid;
		this.DbUserId = DbUserId;
		this.table = table;
		this.column = column;
		this.validFromDate = validFromDate;
		this.validToDate = validToDate;
		this.validFromTime = validFromTime;
		this.validToTime = validToTime; 
		this.algorithm = algorithm;
		this.keyFromDate = keyFromDate;
		this.keyToDate = keyToDate;			
		this.rand_iv = new byte[16];
		// Copied before the XOR loop below, so rand_iv keeps the first 16 IV bytes unmasked while
		// this.iv is masked. iv needs at least 16 bytes.
		System.arraycopy(iv, 0, this.rand_iv, 0, 16);
		
		// Only the exact text "0" disables masking. Any other text, the empty string included,
		// enables masking and is kept as maskString. A one-character value gives errMaskFlag 0 and
		// any other length gives 1: "*" gives 0, while "**" and "" give 1.
		if(maskLen.length() > 0 && maskLen.equals("0"))
		{
			isMasking = false;
		}					
		else
		{
			isMasking = true;
			maskString = maskLen;					
			if(maskLen.length() == 1) 			// MASKING
			{
				errMaskFlag = 0;		
			}	
			else 								// MASKING
			{
				errMaskFlag = 1;	
			}
		}
				
		this.isNullEnc = isNullEnc;
		this.yoil = yoil;	
		this.setSUIDFlag(flag);
		
		if(key.length == 16)
			this.encode_strKey = new byte[16];
		else if(key.length == 32)
			this.encode_strKey = new byte[32];
		this.encode_strIV = new byte[16];
		SecureRandom random;
		try {
			random = SecureRandom.getInstance(randomflag);
			random.nextBytes(this.encode_strKey); 
			random.nextBytes(this.encode_strIV);
		} catch (NoSuchAlgorithmException e) {
			LoggerUtil.error(e.getMessage());
		}
		
		for(int i = 0, len = key.length; i < len; i++) {			
			key[i] = (byte)(key[i] ^ this.encode_strKey[i]);
			
			if(i < 16) {
				byte ivRndData = this.encode_strIV[i]; 
				iv[i] = (byte)(iv[i] ^ ivRndData);
			}
		}
		this.key = key;
		this.iv = iv;
		
		this.isSubCrypto = isSubCrypto;
		this.subCryptoLocation = subCryptoLocation;
		this.SubPlainIndex = SubPlainIndex;
		
		this.isLenCheck = isLenCheck;
	}
	
	public void setOrgDBSid(String orgDbSid) {
		this.orgDbSid = orgDbSid;
	}
	
	public void setOrgDBUid(String orgDBUid) {
		this.orgDbUid = orgDBUid;
	}
	public String getOrgDBSid()
	{
		return this.orgDbSid;
	}
	public String getOrgDBUid()
	{
		return this.orgDbUid;
	}
	
	public void setIsMd(boolean flag) {
		this.ismd = flag;
	}
	
	public boolean getIsMd()
	{
		return this.ismd;
	}
	
	public void setIsRandome(boolean flag) {
		this.isRandom = flag;
	}

	public boolean getIsRandom() {
		return this.isRandom;
	}
	
	public boolean getIsLenCheck() {
		return this.isLenCheck;
	}
	
	public boolean getIsSubCrypto() {
		return this.isSubCrypto;
	}
	
	public SubCryptoLocation getSubCryptoLocation() {
		return this.subCryptoLocation;
	}
	
	public int getSubPlainIndex() {
		return this.SubPlainIndex;
	}
	
	/**
	 * mdFalg changes only through setMdFalg, so the default 0 reads as off.
	 */
	public boolean doMdFalg() {
		if(this.mdFalg == 0)
			return false;
		else
			return true;
	}
	
	public void setMdFalg(int mdFalg) {
		this.mdFalg = mdFalg;
	}
	
	public String getAlgorithm() {
		return this.algorithm;
	}
	
	/**
	 * Returns a fresh array on each call and reads exactly 16 bytes of iv and encode_strIV.
	 */
	public byte[] getIv() {			
		byte[] orgIV = new byte[16];		
		for(int i = 0; i < 16; i++) {
			orgIV[i] = (byte) (this.iv[i] ^ this.encode_strIV[i]);
		}
		return orgIV;
	}
	
	/**
	 * Rebuilds the unmasked key in a new array of the same length and leaves the stored masked
	 * copy intact.
	 */
	public byte[] getKey() {
		byte[] key = null;		
		if(this.key.length == 16)
		{			
			key = new byte[16];
		}
		else if(this.key.length == 32) 
		{			
			key = new byte[32];
		}		
		for(int i = 0, len = this.key.length; i < len; i++) {
			key[i] = (byte) (this.key[i] ^ this.encode_strKey[i]);
		}
		return key;
	}
	
	public long getKeyValidFromDate() {
		return this.keyFromDate;
	}
	
	public long getKeyValidToDate() {
		return this.keyToDate;
	}
	
	public long getValidFromDate() {
		return this.validFromDate;
	}
	
	public int getValidFromTime() {
		return this.validFromTime;
	}
	
	public long getValidToDate() {
		return this.validToDate;
	}
	
	public int getValidToTime() {
		return this.validToTime;
	}
	
	/**
	 * Joins the date and time digits as text with no padding: date 123 with time 45 gives 12345,
	 * and with time 5 gives 1235. A long's text starts with "0" only when the value is 0, so a
	 * zero date returns 0.
	 */
	public long getValidFrom() {
		boolean flag = String.valueOf(this.validFromDate).startsWith("0");
		if(!flag) {		
			return Long.valueOf(String.valueOf(this.validFromDate) + String.valueOf(this.validFromTime));
		}
		return 0;	
	}
	
	public boolean getEncFlag() {
		return this.encryptFlag;
	}
	
	public boolean getDecFlag() {
		return this.decryptFlag;
	}
	
	public byte[] getRandIV()
	{
		return this.rand_iv;
	}
	
	/**
	 * Returns false only when both dates and both times are equal, as with the row constructor's
	 * 1111 values. Any difference returns true.
	 */
	public boolean doCheckValidPeriod() {
		if(this.validFromDate == this.validToDate) {
			if(this.validFromTime == this.validToTime)
				return false;
			else
				return true;			
		}
		else
			return true;
	}	
	
	/**
	 * Compares dates only. Only the last constructor sets keyFromDate and keyToDate; otherwise
	 * both stay 0 and this returns false.
	 */
	public boolean doCheckKeyValidPeriod() {
		if(this.keyFromDate == this.keyToDate) {			
			return false;
		}
		else
			return true;
	}	
	
	/**
	 * Same concatenation rule as getValidFrom, applied to the to fields.
	 */
	public long getValidTo() {
		boolean flag = String.valueOf(this.validToDate).startsWith("0");
		if(!flag) {			
			return Long.valueOf(String.valueOf(this.validToDate) + String.valueOf(this.validToTime));
		}
		return 0;
	}
	
	/**
	 * today is a 0-based index into yoil, and the character there must be a digit. Example: with
	 * yoil "0111110", today 0 reads 0 and returns false, and today 1 reads 1 and returns true.
	 * yoil stays null unless one of the last two constructors set it.
	 */
	public boolean doCheckDayOfWeek(int today) {
		int pYoil = Integer.valueOf(this.yoil.substring(today,today+1));
		
		if(pYoil == 1)
		{
			return true;
		}
		return false;
	}
		
	
	public boolean getMaskingFlag() {
		return isMasking;
	}
	
	public String getMaskString()
	{
		return this.maskString;
	}
	
	public int getErrMaskFlag()
	{
		return this.errMaskFlag;
	}

	public boolean getNullEnc()
	{
		return this.isNullEnc;
	}
	
	/**
	 * Zeroes the stored masked key and IV, which are the arrays the caller passed in; the masks
	 * are left as they are. iv must hold at least 16 bytes.
	 */
	public void destoryKeyInfo() {	 
		for(int i = 0; i < 16; i++) {
			this.iv[i] = 0x00;
		}
		for(int i = 0; i < this.key.length; i++) {
			this.key[i] = 0x00;  
		}
	}
	
	public String getPolicyStr()
	{
		// Encodes the stored masked key and IV, not the values that getKey and getIv rebuild.
		String ret = this.DbSid + " / " +
				this.DbUserId + " / " +
				this.table + " / " +
				this.column + " / " +				
				DgBase64.getEncoder().encodeToString(this.key)  + " / " +
				DgBase64.getEncoder().encodeToString(this.iv);		
		System.out.println("[PolicyInfo.getPolicyStr()] policy : " + ret);
		return ret;		
	}
	
	/**
	 * flag needs at least four digit characters, or substring or Integer.valueOf throws. A 1 at
	 * position 0 turns on decrypt, and a 1 at position 1 or 2 turns on encrypt; position 3 is
	 * parsed but unused. The flags are only ever set to true, so "0110" turns encrypt on and
	 * leaves decrypt off.
	 */
	public void setSUIDFlag(String flag) {		
		int[] flagArr = {0, 0, 0, 0};
		for(int i = 0; i < 4; i++)
		{
			flagArr[i] = Integer.valueOf(flag.substring(i,i+1));
		}
		
		if(flagArr[0] == 1)	// SELECT
		{
			this.decryptFlag = true;
		}	
			
		if(flagArr[1] == 1 || flagArr[2] == 1)		// INSERT OR UPDATE
		{
			this.encryptFlag = true;
		}
	}
	
}
