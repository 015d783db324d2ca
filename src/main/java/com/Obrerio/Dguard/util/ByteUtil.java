/*
 * Converts between primitive integers and byte arrays, and between bytes and hex text. The
 * toInt16Bits, toInt32Bits and toLong64Bits readers and the toByte writers use big-endian order at
 * a caller-given offset, and each writer returns the number of bytes it filled so the caller can
 * advance its offset. getLittleEndian and getBigEndian form a matching four-byte pair with the
 * least significant byte first. The hex helpers write space-separated pairs that fromHex can parse
 * back.
 */
package com.Obrerio.Dguard.util;

public class ByteUtil {
	/**
	 * The constants are longs from 0 to 127, so only byte values in that range can equal one of
	 * them; bytes 0x80 to 0xFF match none, masked or not.
	 */
	public static final long BINARY_HEX_NULL = 0x00L; // 0
	public static final long BINARY_HEX_START_OF_HEADING = 0x01L; // 1
	public static final long BINARY_HEX_START_OF_TEXT = 0x02L; // 2
	public static final long BINARY_HEX_END_OF_TEXT = 0x03L; // 3
	public static final long BINARY_HEX_END_OF_TRANSMIT = 0x04L; // 4
	public static final long BINARY_HEX_ENQUIRY = 0x05L; // 5
	public static final long BINARY_HEX_ACKNOWLEDGE = 0x06L; // 6
	public static final long BINARY_HEX_BELL = 0x07L; // 7
	public static final long BINARY_HEX_BACK_SPACE = 0x08L; // 8
	public static final long BINARY_HEX_HORIZONTAL_TAB = 0x09L; // 9
	public static final long BINARY_HEX_LINE_FEED = 0x0AL; // 10
	public static final long BINARY_HEX_VERTICAL_TAB = 0x0BL; // 11
	public static final long BINARY_HEX_FORM_FEED = 0x0CL; // 12
	public static final long BINARY_HEX_CARRIAGE_RETURN = 0x0DL; // 13
	public static final long BINARY_HEX_SHIFT_OUT = 0x0EL; // 14
	public static final long BINARY_HEX_SHIFT_IN = 0x0FL; // 15
	public static final long BINARY_HEX_DATA_LINE_ESCAPE = 0x10L; // 16
	public static final long BINARY_HEX_DEVICE_CONTROL_1 = 0x11L; // 17
	public static final long BINARY_HEX_DEVICE_CONTROL_2 = 0x12L; // 18
	public static final long BINARY_HEX_DEVICE_CONTROL_3 = 0x13L; // 19
	public static final long BINARY_HEX_DEVICE_CONTROL_4 = 0x14L; // 20
	public static final long BINARY_HEX_NEGATIVE_ACKNOWLEDGE = 0x15L; // 21
	public static final long BINARY_HEX_SYNCHRONOUS_IDLE = 0x16L; // 22
	public static final long BINARY_HEX_END_OF_TRANSMIT_BLOCK = 0x17L; // 23
	public static final long BINARY_HEX_CANCEL = 0x18L; // 24
	public static final long BINARY_HEX_END_OF_MEDIUM = 0x19L; // 25
	public static final long BINARY_HEX_SUBSTITUTE = 0x1AL; // 26
	public static final long BINARY_HEX_ESCAPE = 0x1BL; // 27
	public static final long BINARY_HEX_FILE_SEPARATOR = 0x1CL; // 28
	public static final long BINARY_HEX_GROUP_SEPARATOR = 0x1DL; // 29
	public static final long BINARY_HEX_RECORD_SEPARATOR = 0x1EL; // 30
	public static final long BINARY_HEX_UNIT_SEPARATOR = 0x1FL; // 31
	public static final long BINARY_HEX_SPACE = 0x20L; // 32
	public static final long BINARY_HEX_EXCLAMATION_POINT = 0x21L; // 33
	public static final long BINARY_HEX_DOUBLE_QUOTE = 0x22L; // 34
	public static final long BINARY_HEX_POUND_NUMBER_SIGN = 0x23L; // 35
	public static final long BINARY_HEX_DOLLAR_SIGN = 0x24L; // 36
	public static final long BINARY_HEX_PERCENT_SIGN = 0x25L; // 37
	public static final long BINARY_HEX_AMPERSAND = 0x26L; // 38
	public static final long BINARY_HEX_SINGLE_QUOTE = 0x27L; // 39
	public static final long BINARY_HEX_LEFT_PARENTHESIS = 0x28L; // 40
	public static final long BINARY_HEX_RIGHT_PARENTHESIS = 0x29L; // 41
	public static final long BINARY_HEX_ASTERISK = 0x2AL; // 42
	public static final long BINARY_HEX_PLUS_SIGN = 0x2BL; // 43
	public static final long BINARY_HEX_COMMA = 0x2CL; // 44
	public static final long BINARY_HEX_HYPHEN_MINUS_SIGN = 0x2DL; // 45
	public static final long BINARY_HEX_PERIOD = 0x2EL; // 46
	public static final long BINARY_HEX_FORWARD_SLASH = 0x2FL; // 47
	public static final long BINARY_HEX_ZERO_DIGIT = 0x30L; // 48
	public static final long BINARY_HEX_ONE_DIGIT = 0x31L; // 49
	public static final long BINARY_HEX_TWO_DIGIT = 0x32L; // 50
	public static final long BINARY_HEX_THREE_DIGIT = 0x33L; // 51
	public static final long BINARY_HEX_FOUR_DIGIT = 0x34L;// 52
	public static final long BINARY_HEX_FIVE_DIGIT = 0x35L;// 53
	public static final long BINARY_HEX_SIX_DIGIT = 0x36L;// 54
	public static final long BINARY_HEX_SEVEN_DIGIT = 0x37L;// 55
	public static final long BINARY_HEX_EIGHT_DIGIT = 0x38L;// 56
	public static final long BINARY_HEX_NINE_DIGIT = 0x39L;// 57
	public static final long BINARY_HEX_COLON = 0x3AL;// 58
	public static final long BINARY_HEX_SEMICOLON = 0x3BL;// 59
	public static final long BINARY_HEX_LESS_THAN_SIGN = 0x3CL;// 60
	public static final long BINARY_HEX_EQUALS_SIGN = 0x3DL;// 61
	public static final long BINARY_HEX_GREATER_THAN_SIGN = 0x3EL;// 62
	public static final long BINARY_HEX_QUESTION_MARK = 0x3FL;// 63
	public static final long BINARY_HEX_AT_SIGN = 0x40L;// 64
	public static final long BINARY_HEX_CAPITAL_A = 0x41L;// 65
	public static final long BINARY_HEX_CAPITAL_B = 0x42L;// 66
	public static final long BINARY_HEX_CAPITAL_C = 0x43L;// 67
	public static final long BINARY_HEX_CAPITAL_D = 0x44L;// 68
	public static final long BINARY_HEX_CAPITAL_E = 0x45L;// 69
	public static final long BINARY_HEX_CAPITAL_F = 0x46L;// 70
	public static final long BINARY_HEX_CAPITAL_G = 0x47L;// 71
	public static final long BINARY_HEX_CAPITAL_H = 0x48L;// 72
	public static final long BINARY_HEX_CAPITAL_I = 0x49L;// 73
	public static final long BINARY_HEX_CAPITAL_J = 0x4AL;// 74
	public static final long BINARY_HEX_CAPITAL_K = 0x4BL;// 75
	public static final long BINARY_HEX_CAPITAL_L = 0x4CL;// 76
	public static final long BINARY_HEX_CAPITAL_M = 0x4DL;// 77
	public static final long BINARY_HEX_CAPITAL_N = 0x4EL;// 78
	public static final long BINARY_HEX_CAPITAL_O = 0x4FL;// 79
	public static final long BINARY_HEX_CAPITAL_P = 0x50L;// 80
	public static final long BINARY_HEX_CAPITAL_Q = 0x51L;// 81
	public static final long BINARY_HEX_CAPITAL_R = 0x52L;// 82
	public static final long BINARY_HEX_CAPITAL_S = 0x53L;// 83
	public static final long BINARY_HEX_CAPITAL_T = 0x54L;// 84
	public static final long BINARY_HEX_CAPITAL_U = 0x55L;// 85
	public static final long BINARY_HEX_CAPITAL_V = 0x56L;// 86
	public static final long BINARY_HEX_CAPITAL_W = 0x57L;// 87
	public static final long BINARY_HEX_CAPITAL_X = 0x58L;// 88
	public static final long BINARY_HEX_CAPITAL_Y = 0x59L;// 89
	public static final long BINARY_HEX_CAPITAL_Z = 0x5AL;// 90
	public static final long BINARY_HEX_LEFT_BRACKET = 0x5BL;// 91
	public static final long BINARY_HEX_BACKWARD_SLASH = 0x5CL;// 92
	public static final long BINARY_HEX_RIGHT_BRACKET = 0x5DL;// 93
	public static final long BINARY_HEX_CARET = 0x5EL;// 94
	public static final long BINARY_HEX_UNDERSCORE = 0x5FL;// 95
	public static final long BINARY_HEX_BACK_QUOTE = 0x60L;// 96
	public static final long BINARY_HEX_LOWER_CASE_A = 0x61L;// 97
	public static final long BINARY_HEX_LOWER_CASE_B = 0x62L;// 98
	public static final long BINARY_HEX_LOWER_CASE_C = 0x63L;// 99
	public static final long BINARY_HEX_LOWER_CASE_D = 0x64L;// 100
	public static final long BINARY_HEX_LOWER_CASE_E = 0x65L;// 101
	public static final long BINARY_HEX_LOWER_CASE_F = 0x66L;// 102
	public static final long BINARY_HEX_LOWER_CASE_G = 0x67L;// 103
	public static final long BINARY_HEX_LOWER_CASE_H = 0x68L;// 104
	public static final long BINARY_HEX_LOWER_CASE_I = 0x69L;// 105
	public static final long BINARY_HEX_LOWER_CASE_J = 0x6AL;// 106
	public static final long BINARY_HEX_LOWER_CASE_K = 0x6BL;// 107
	public static final long BINARY_HEX_LOWER_CASE_L = 0x6CL;// 108
	public static final long BINARY_HEX_LOWER_CASE_M = 0x6DL;// 109
	public static final long BINARY_HEX_LOWER_CASE_N = 0x6EL;// 110
	public static final long BINARY_HEX_LOWER_CASE_O = 0x6FL;// 111
	public static final long BINARY_HEX_LOWER_CASE_P = 0x70L;// 112
	public static final long BINARY_HEX_LOWER_CASE_Q = 0x71L;// 113
	public static final long BINARY_HEX_LOWER_CASE_R = 0x72L;// 114
	public static final long BINARY_HEX_LOWER_CASE_S = 0x73L;// 115
	public static final long BINARY_HEX_LOWER_CASE_T = 0x74L;// 116
	public static final long BINARY_HEX_LOWER_CASE_U = 0x75L;// 117
	public static final long BINARY_HEX_LOWER_CASE_V = 0x76L;// 118
	public static final long BINARY_HEX_LOWER_CASE_W = 0x77L;// 119
	public static final long BINARY_HEX_LOWER_CASE_X = 0x78L;// 120
	public static final long BINARY_HEX_LOWER_CASE_Y = 0x79L;// 121
	public static final long BINARY_HEX_LOWER_CASE_Z = 0x7AL;// 122
	public static final long BINARY_HEX_LEFT_BRACE = 0x7BL;// 123
	public static final long BINARY_HEX_VERTICAL_BAR = 0x7CL;// 124
	public static final long BINARY_HEX_RIGHT_BRACE = 0x7DL;// 125
	public static final long BINARY_HEX_TILDE = 0x7EL;// 126
	public static final long BINARY_HEX_DELTA = 0x7FL;// 127


	/**
	 * Reads two bytes from beginIndex with the first as the high byte; for example {0x12, 0x34}
	 * gives 0x1234 = 4660, and the result always lies between 0 and 65535.
	 */
	public static final int toInt16Bits(byte[] value, int beginIndex) {
     // The & 0xFF stops sign extension; without it byte 0xFF would become -1 and set all of the
     // high bits.
     int i = (value[beginIndex] & 0xFF) << 8;
     beginIndex++;
     i |= (value[beginIndex] & 0xFF);
     return i;
    }
  
	/**
	 * The top byte shifted by 24 reaches the sign bit, so {0xFF, 0, 0, 0} gives -16777216, while
	 * {0, 0, 1, 0} gives 256.
	 */
	public static final int toInt32Bits(byte[] value, int beginIndex) {
	 int i = (value[beginIndex] & 0xFF) << 24;
	 beginIndex++;
	 i |= (value[beginIndex] & 0xFF) << 16;
	 beginIndex++;
	 i |= (value[beginIndex] & 0xFF) << 8;
	 beginIndex++;
	 i |= (value[beginIndex] & 0xFF);
     return i;
    }

	public static final long toLong64Bits(byte[] value, int beginIndex) {
    // The long mask 0xFFL makes each shift happen in 64 bits; with an int mask, shifts of 32 or
    // more would be taken modulo 32 and land in the wrong byte.
    long i = (value[beginIndex] & 0xFFL) << 56;
    beginIndex++;
    i |= (value[beginIndex] & 0xFFL) << 48;
    beginIndex++;
    i |= (value[beginIndex] & 0xFFL) << 40;
    beginIndex++;
    i |= (value[beginIndex] & 0xFFL) << 32;
    beginIndex++;
    i |= (value[beginIndex] & 0xFFL) << 24;
    beginIndex++;
    i |= (value[beginIndex] & 0xFFL) << 16;
    beginIndex++;
    i |= (value[beginIndex] & 0xFFL) << 8;
    beginIndex++;
    i |= (value[beginIndex] & 0xFFL);
    return i;
	}
	
	/**
	 * The third argument is a count, because the loop runs to beginIndex + endIndex; each byte
	 * becomes two lowercase digits plus a space, so {0x0A, 0xFF} gives "0a ff " with a trailing
	 * space.
	 */
	public static String toHex(byte[] src, int beginIndex, int endIndex)
	{
		StringBuilder sb = new StringBuilder();
	
		for (int i = beginIndex; i < beginIndex+endIndex; i++)
		{
			sb.append(String.format("%1$02x", (src[i] & 0xFF)));
			sb.append(" ");
		}
		
		return sb.toString();
	}
	
	/*  result length(int32byte):2 */
	 public static final int toByte16Bits(short src, byte[] dest, int beginIndex) {
	  // The high byte goes first, so src 0x1234 writes 0x12 and then 0x34; dest is changed in
	  // place and must hold two bytes from beginIndex.
	  dest[beginIndex] = (byte) (src >> 8 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src & 0xFF);
	  return 2;
	 }

	 /*  result length(int32byte):4 */
	 public static final int toByte32Bits(int src, byte[] dest, int beginIndex) {
	  // Uses the layout that toInt32Bits reads, so toInt32Bits(dest, beginIndex) gives back src;
	  // 0x01020304 writes 01 02 03 04.
	  dest[beginIndex] = (byte) (src >> 24 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 16 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 8 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src & 0xFF);
	  return 4;
	 }

	 /* result length(int64byte):8 */
	 public static final int toByte64Bits(long src, byte[] dest, int beginIndex) {
	  // Because src is a long, shifts of 32 to 56 keep their bits, and each cast keeps the low
	  // eight bits of the shifted value.
	  dest[beginIndex] = (byte) (src >> 56 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 48 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 40 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 32 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 24 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 16 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src >> 8 & 0xFF);
	  beginIndex++;
	  dest[beginIndex] = (byte) (src & 0xFF);
	  return 8;
	 }

	 public static String byteToHexString(byte[] src)
	 {
		return byteToHexString(src, 0, src.length);
	 }
	 
	 /**
	  * Unlike toHex, the loop stops at index size, so the third argument is an exclusive end
	  * index; the one-argument form passes 0 and src.length to cover the whole array.
	  */
	 public static String byteToHexString(byte[] src, int startIdx, int size)
	 {
		 StringBuilder sb = new StringBuilder();
		 for (int i = startIdx; i < size; i++)
		 {
            // %02X prints a byte as its unsigned value in two uppercase digits, so byte -1 becomes
            // "FF".
            sb.append(String.format("%02X ", src[i]));
            
         }
        return sb.toString();
		 
	 }

		public static String fromHex(String src) {
	        return fromHex(src, null);
	    }

	    /**
	     * Splits on single spaces and parses each token in base 16; the trailing space left by
	     * toHex or byteToHexString adds no token, because split drops trailing empty strings.
	     */
	    public static String fromHex(String src, String chrestName) {
	        try {
	            String[] tmp = src.split(" "); 

	            byte[] res = new byte[tmp.length];

	            for (int i = 0; i < tmp.length ;i++ ) {
	            	// Keeps the low byte, so "ff" parses to 255 and is stored as byte -1.
	            	res[i] = (byte) (Integer.parseInt((tmp[i]), 16) & 0xFF);
	            }

	            // With no charset name, the bytes are decoded with the platform default charset.
	            return chrestName == null ?
	                    new String(res) :
	                    new String(res, chrestName);

	        } catch (Exception e) {
	        }
	        // Any failure, such as an empty token from two adjacent spaces, a non-hex token or an
	        // unknown charset name, returns null instead of throwing.
	        return null;
	    }
	    
	    /**
	     * Puts the least significant byte first, so 0x01020304 yields {0x04, 0x03, 0x02, 0x01};
	     * the unsigned shift and the mask give the same bytes for negative values.
	     */
	    public static byte[] getLittleEndian(int value) {
	        byte[] result = new byte[4];
	        result[3] = (byte)((value >>> 24) & 0xFF);
	        result[2] = (byte)((value >>> 16) & 0xFF);
	        result[1] = (byte)((value >>> 8) & 0xFF);
	        result[0] = (byte)((value >>> 0) & 0xFF);
	        return result;
	    }  
	    
	    /**
	     * Treats data[3] as the most significant byte and data[0] as the least, which undoes
	     * getLittleEndian: {0x04, 0x03, 0x02, 0x01} gives 0x01020304. Only four elements are read,
	     * and a shorter array throws ArrayIndexOutOfBoundsException.
	     */
	    public static int getBigEndian(byte[] data) throws Exception {
	        final int[] byteValues = new int[4];
	        for (int i = 0; i < byteValues.length; ++i) {
	            byteValues[i] = (data[3 - i] & 0xFF);
	        }
	        // The shifted values fill separate bytes, so adding them gives the same result as OR;
	        // a byteValues[0] of 0x80 or more makes the result negative.
	        return (byteValues[0] << 24)
	                + (byteValues[1] << 16)
	                + (byteValues[2] << 8)
	                + (byteValues[3] << 0);    
	    }  

	public static void main(String[] args) {
	}
 }
