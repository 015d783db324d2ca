/*
 * Static helpers for byte packing, clock readings, zero-padded index labels, random byte prefixes
 * and hex output. Each method is independent and keeps no state; the random helpers create a fresh
 * SHA1PRNG SecureRandom on every call.
 */
package MelriRia;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class Util {

	/**
	 * Reads the first four bytes as a big-endian int; masking with 0xFF stops sign extension, so
	 * {0x00,0x00,0x01,0xFF} gives 511. Arrays shorter than four bytes throw.
	 */
	public static int byteToint( byte[] b ) {
		return ((b[0]&0xFF)<<24) | ((b[1]&0xFF)<<16) | ((b[2]&0xFF)<<8) | (b[3]&0xFF);
	}

	// get current date
	public static long getCurrentDate()
	{
		return new Date().getTime();
	}
	
	// get current time
	public static int getCurrentTime()
	{
		// Returns only the hour of day, 0 to 23.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	
	// get current day
	public static int getCurrentDay()
	{
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one yields 0 to 6.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	// the index of function should be 4 digits
	// if less than 4, then fill the digit as 0
	public static String getLengthFuncIndex( int nIndex ) {
		// Example: 42 becomes "[0042]"; a value longer than four characters, such as 12345 or
		// -1000, returns null.
		String strIndex = String.valueOf( nIndex );
		int nTerm = 4 - strIndex.length();
		
		if( nTerm < 0 ) return null;
		
		for( int i = 0; i < nTerm; i++ )
			strIndex = "0" + strIndex;
		
		strIndex = "[" + strIndex + "]";
		
		return strIndex;
	}
	
	// skip the first 3 bytes of random index
	public static byte[] RemoveRandom( byte[] bytes_with_random_in_48byte ) {
		// Expects at least three bytes; a shorter array gives a negative length and throws.
		byte[] bytes_without_random = new byte[ bytes_with_random_in_48byte.length-3 ];
		int cnt = 0;
		
		for ( int i = 3; i < bytes_with_random_in_48byte.length; i++ ) {
			bytes_without_random[ cnt ] = bytes_with_random_in_48byte[ i ];
			cnt++;
		}
		
		return bytes_without_random;
	}
	
	// add 3 bytes of randome index into the front of input bytes
	public static byte[] AddRandom( byte[] bytes ) {
		int cnt = 0;
		int insertPlace = 3;
		byte[] bytes_with_random = null;
		int combined_length = bytes.length + insertPlace;
		
		// If the SecureRandom cannot be created, the message is printed and null is returned
		// instead of the input.
		try
		{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			byte[] rb = new byte[ 3 ];
			sr.nextBytes( rb );
			
			bytes_with_random = new byte[ combined_length ];
			cnt = 0;
			for( int i = 0; i < rb.length; i++ ) {
				bytes_with_random[ cnt ] = rb[ i ];
				cnt++;
			}
			
			for( int i = 0; i < bytes.length; i++ ) {
				bytes_with_random[ cnt ] = bytes[ i ];
				cnt++;
			}
		}
		catch( Exception e )
		{
			System.out.println( "AddRandom error msg : " + e.getMessage() );
		}
		
		return bytes_with_random;
	}
	
	public static byte[] genRandom( int nLen ) {
		byte[] bytes_with_random = new byte[ nLen ];

		try
		{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.nextBytes( bytes_with_random );
		}
		catch( Exception e )
		{
			System.out.println( "AddRandom error msg : " + e.getMessage() );
		}

		return bytes_with_random;
	}
	
	public static void println( String str ) { 
		System.out.println( str ); } 
	
  public static String bytesToHex(byte[] bytes) {
      // Each byte gives two uppercase hex digits, high nibble first, so 0x1F becomes "1F".
      char[] hexArray = "0123456789ABCDEF".toCharArray();
      char[] hexChars = new char[bytes.length * 2];
      for ( int j = 0; j < bytes.length; j++ ) {
          int v = bytes[j] & 0xFF;
          hexChars[j * 2] = hexArray[v >>> 4];
          hexChars[j * 2 + 1] = hexArray[v & 0x0F];
      }
      return new String(hexChars);
	    }
	
	public static byte[] copyOf( byte[] org, int newLength ) {
		byte[] copy = new byte[ newLength ];
		// Truncates or pads with zero bytes to newLength, copying only the prefix both arrays
		// share.
		System.arraycopy( org, 0, copy, 0, Math.min(org.length, newLength) );
		return copy;
	}
	
	public static void fill( int[] a, int value ) {
	    int len = a.length;
	    for (int i = 0; i < len; i++)
	    	a[i] = value;
	}
	
}
