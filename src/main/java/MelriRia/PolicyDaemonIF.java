/*
 * Holds the state shared by subclasses (secure context, user, crypto context, sockets) and decodes
 * binary replies in which each string or byte field is a 4-byte length prefix followed by that
 * many bytes. parse walks the buffer with a moving cursor and calls checkRange before every
 * variable-size copy. For a policy list it builds a map of PolicyInfo objects and also registers a
 * CipherContext per policy in the secure context's shared cipher map, so setSecureContext must be
 * called first. Decoding failures are logged and turn into a null result.
 */
package MelriRia;

import PelnoVik.NetworkException;
import PelnoVik.SecureDriverException;

import SyriTro.FileSock;
import SyriTro.NetSock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class PolicyDaemonIF {
	/**
	 * Width of every length prefix, and the step taken over each int field's value in parse.
	 */
	protected int lengthSize = 4;
	protected int cmdSize = 1;
	/**
	 * Starts null; getPolicyInfos returns this same reference rather than a copy.
	 */
	protected HashMap pri_policyInfos = null;
	protected int delimNum;
	protected SecureContext sc = null;
	protected DaemonInfo daemonInfo = null;		
	protected NetSock ns = null;
	protected FileSock fs = null;
	protected SecureUser su = null;
	protected NetSock m_ns = null;
	protected CryptoContext cCtx;
	public void setSecureContext(SecureContext sc){
		this.sc=sc;
		// The count is copied once here, so later changes inside sc are not seen until this setter
		// is called again.
		delimNum = sc.getConnectCount();
	}
	public void setSecureUser(SecureUser su){
		this.su = su;
	}
	public NetSock getConnection(){
		return m_ns;
	}
	public void setCryptoContext(CryptoContext cCtx){
		this.cCtx = cCtx;
	}
	public HashMap getPolicyInfos(){
		return pri_policyInfos;
	}
	/**
	 * Initialisation, both login variants and procedure context creation are left to subclasses.
	 */
	public abstract void PolicyDeamonInit()
			throws SecureDriverException;
	public abstract HashMap login(String userName, String password) throws SecureDriverException, NetworkException, 
	NoSuchAlgorithmException, UnsupportedEncodingException, IOException, 
	InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, 
	InvalidAlgorithmParameterException, IllegalBlockSizeException, 
	NoSuchProviderException, BadPaddingException, InvalidParameterSpecException;	
	public abstract HashMap login_newPolicy(String userName, String password) throws SecureDriverException, NetworkException, 
	NoSuchAlgorithmException, UnsupportedEncodingException, IOException, 
	InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, 
	InvalidAlgorithmParameterException, IllegalBlockSizeException, 
	NoSuchProviderException, BadPaddingException, InvalidParameterSpecException;
	public abstract void  CreateProcedureContext(String procedureName)
		throws SecureDriverException, NetworkException;
	/**
	 * With flag 0 it reads two length-prefixed fields and returns null. With flag and type both 1
	 * it returns the decoded policy map. Any other combination returns null.
	 */
	protected Object parse(byte[] b, int type, int flag) {
		try {
			int length=0;
			
			Object object = null;
			int start=0;
			
				HashMap policyInfos = null;	
				
					if (flag==0)
					{
						if (type == 1){ 
						}
						else{
							// Layout: length L1 at bytes 0-3, a skipped field at 4..3+L1, a second
							// length at 4+L1, and the table name starting at 8+L1.
							int end = lengthSize;
							byte[] size = new byte[lengthSize];
							System.arraycopy(b, start, size, 0, lengthSize);
							length = Util.byteToint(size);
							checkRange(b, end, length);
							byte[] temp = new byte[length];
							System.arraycopy(b, end, temp, 0, length);
							end = end + length;
							System.arraycopy(b, end, size, 0, lengthSize);
							end = end + lengthSize;
							length = Util.byteToint(size);
							checkRange(b, end, length);
							temp = new byte[length];
							System.arraycopy(b, end, temp, 0, length);
							String tableName = new String(temp);
						}
						return object;
					}
					if (flag == type)
					{
						policyInfos = new HashMap();
						if (type == 1){
							// Byte 0 is skipped, the entry count occupies bytes 1-4, and the first
							// entry begins at offset 5.
							int end = 1;
								byte[] inLenByte = new byte[lengthSize];
								System.arraycopy(b, start + end, inLenByte, 0, lengthSize);
								end = end + lengthSize;
								int infoNum = Util.byteToint(inLenByte);
								// A count of zero or a negative count skips the loop, so an empty
								// map is returned rather than null.
								for (int i=0;i< infoNum;i++)
								{
									// policy's name
									byte n []= new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									// The check comes before allocation, so a negative length
									// becomes an IndexOutOfBoundsException (caught below) instead
									// of a NegativeArraySizeException.
									checkRange(b, end, length);
									byte[] temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + length;
									String policyName = new String(temp);
									
									// Type
									object=null;
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + length;
									String asType = new String(temp);
									// padding algorithm
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + length;
									String PaddingAlgorithm = new String(temp);
									
									// int fields advance by lengthSize, not by the read length
									//int blockSize
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + lengthSize;
									int int_blocksize = Util.byteToint(temp);
									
									//int keysize
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + lengthSize;
									int int_keysize = Util.byteToint(temp);
									
									//int rounds
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + lengthSize;
									int int_round = Util.byteToint(temp);
									
									//int param
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + lengthSize;
									int int_param = Util.byteToint(temp);
									
									// algorithm
									object=null;
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end = end + lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + length;
									String algorithm = new String(temp);
									
									// md flag
									n= new byte [lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									end=end+lengthSize;
									length = Util.byteToint(n);
									checkRange(b, end, length);
									temp = new byte[length];
									System.arraycopy(b, end, temp, 0, length);
									end = end + lengthSize;
									int mdFalg = Util.byteToint(temp);
									
									
									// key
									n = new byte[lengthSize];
									// Here the prefix is decoded before the cursor moves past it;
									// the final offset is the same as in the fields above.
									System.arraycopy(b, end, n, 0, lengthSize);
									length = Util.byteToint(n);
									end = end + lengthSize;
									checkRange(b, end, length);
									byte[] key = new byte[length];
									System.arraycopy(b, end, key, 0, length);
									end = end + length;
									
									// iv
									n = new byte[lengthSize];
									System.arraycopy(b, end, n, 0, lengthSize);
									length = Util.byteToint(n);
									end = end + lengthSize;
									checkRange(b, end, length);
									byte[] iv = new byte[length];
									System.arraycopy(b, end, iv, 0, length);
									end = end + length;
									PolicyInfo policyInfo = new PolicyInfo(policyName,asType,PaddingAlgorithm,algorithm,int_blocksize,int_keysize, int_round,int_param,algorithm, key, iv);
									policyInfo.setMdFalg(mdFalg);
									// Entries are keyed by name+type+padding, so a repeated key
									// replaces the earlier PolicyInfo.
									policyInfos.put(policyName+asType+PaddingAlgorithm, policyInfo);
									temp = null;
									// add the cipherContext
									CipherContext cc = new CipherContext(algorithm, key, iv);
									// This map belongs to sc and is not recreated per call. The
									// existing-key check means the first CipherContext for a key
									// stays even when a later duplicate replaces the PolicyInfo. A
									// null sc throws NullPointerException, which neither catch
									// clause handles.
									HashMap hm = sc.getCipherContexts();
									if(!hm.containsKey(policyName+asType+PaddingAlgorithm))
										hm.put(policyName+asType+PaddingAlgorithm, cc);
								}
								object = policyInfos; 
							}
						}
						else
							object =null;
						
					// Reached with null for every mode except the type-1 policy list.
					return object;
				} catch (SecureDriverException e) {
					// Cipher contexts added for entries decoded before the failure remain in sc,
					// but the partial map is discarded.
					LoggerUtil.error(e.getMessage());
					return null;
				} catch (IndexOutOfBoundsException e) {
					LoggerUtil.error(e.getMessage());
					return null;
				}
	}
	/**
	 * Comparing length with b.length - offset avoids int overflow from offset + length. Example:
	 * b.length 10, offset 8, length 3 gives 3 > 2 and throws. Offset 10 with length 0 passes.
	 */
	private void checkRange(byte[] b, int offset, int length) {
		if (length < 0 || offset < 0 || offset > b.length || length > b.length - offset)
			throw new IndexOutOfBoundsException("field length " + length + " at offset " + offset + " exceeds message size " + b.length);
	}
	
}
