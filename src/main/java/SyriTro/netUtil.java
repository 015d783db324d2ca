/*
 * Converts between int values and four-byte big-endian arrays.
 */
package SyriTro;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class netUtil
{
	
	public static byte[] intToByteArray(int nValue) 
	{ 
	    ByteBuffer buf = ByteBuffer.allocate ( 4 );         

	    buf.putInt(nValue);
	    buf.order(ByteOrder.BIG_ENDIAN);
	    return buf.array(); 
	} 
	
	public static int byteArrayToInt(byte[] arr01) 
	{
		ByteBuffer buf = ByteBuffer.allocate ( 4 );   

		byte[] barr = new byte[4];
		
		// Right-aligns input into four bytes: shorter arrays get leading zeros, longer ones keep
		// their last four; {0x01,0x02} yields 258.
		for(int x = 0; x < 4; x++)
		{
			if(x+arr01.length < 4)
			{
				barr[x] = 0x00;
			}
			else
			{
				barr[x] = arr01[x + arr01.length - 4];
			}
		}

		buf = ByteBuffer.wrap(barr);
		
		buf.order(ByteOrder.BIG_ENDIAN);
		
		return buf.getInt();
	}
	
	public static int byteToint(byte[] barr)
	{
		// Masking with 0xff stops sign extension; only the first four bytes are read.
		return (barr[0] & 0xff) << 24 | (barr[1] & 0xff) << 16
				| (barr[2] & 0xff) << 8 | (barr[3] & 0xff);
	}
}
