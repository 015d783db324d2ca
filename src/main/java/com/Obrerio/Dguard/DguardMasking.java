/*
 * Finds resident-number-like substrings in text and either masks them or reports that one exists,
 * using two regular expressions read from a properties file. getInstance builds one shared object
 * on first use, and ManagerInit fills jPat there; Masking and rrnSearch only read jPat afterwards.
 * Each regex hit must also pass isValidJumin, which checks date-like digits and a weighted check
 * digit, before it is masked or reported.
 */
package com.Obrerio.Dguard;

import MelriRia.CryptoContext;
import MelriRia.LoggerUtil;
import MelriRia.SecureContext;

import com.Obrerio.Exception.DguardInitException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DguardMasking {
	SecureContext m_sc;
	CryptoContext m_cctx;
	private final String chSet = "UTF-8";

	private boolean isLogin = false;
	String ConfigFilePath = null;
	String TokenPath = null;
	
	
	// property keys of the resident number patterns
    String patternConfig1 = "JuminPattern1";
    String patternConfig2 = "JuminPattern2";
    
    
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built object, which double-checked locking relies on.
     */
    private static volatile DguardMasking instance = null;
    private int result = -6;
    /**
     * One compiled pattern per property key, filled once by ManagerInit and only read afterwards.
     */
    private Pattern[] jPat;
    
    private DguardMasking()
    {

    }
    
	public static DguardMasking getInstance() throws DguardInitException
	{
		if(instance == null)
		{
			synchronized (DguardMasking.class)
			{
				// The second check inside the lock stops two threads that both saw null from each
				// running ManagerInit.
				if(instance == null)
				{
					String configPath = "/sw/appsec/sec/dguard/conf/masking_pattern.conf";
					
					DguardMasking masking = new DguardMasking();
					
					try {
						masking.ManagerInit(configPath);
						// Published only after ManagerInit succeeds, so a failed load leaves
						// instance null and the next call tries again from scratch.
						instance = masking;
					} catch (Exception e) {
						if(instance != null)
						{
							instance = null;
						}
						// Any failure, including a missing pattern key, reaches the caller as
						// DguardInitException carrying the original message.
						throw new DguardInitException(e.getMessage());
					} 
					
				}
			}
		}
		return instance;
	}
	
	private void ManagerInit(String configPath) throws DguardInitException
    {
		String[] pattern = new String[2];
		jPat = new Pattern[pattern.length];
		
		Properties prop=new Properties();
        FileInputStream fi=null;
        try{
    	    	fi = new FileInputStream(new File(configPath));
    	    	prop.load(fi);

        }catch(IOException ioe){
          LoggerUtil.error("Property Path : [" + configPath + "]");
          throw new DguardInitException("[Property] failed access file!!");
        }
        finally
		{
        	if(fi != null)
        		safeFileISClose(fi);
		}
        ConfigFilePath = configPath;

        
        pattern[0] = prop.getProperty(patternConfig1);
        pattern[1] = prop.getProperty(patternConfig2);
        
		
		if ( (pattern[0] == null) || (pattern[1] == null)) {
			System.out.println("Pattern not Defined!");
		}        
		
		
	    // A missing key leaves a null entry, and Pattern.compile(null) throws
	    // NullPointerException, so initialization fails after the message above is printed.
	    for (int i = 0; i < pattern.length; i++)
	    {
    	    jPat[i]=Pattern.compile(pattern[i]);
	    }
    }
    
  public void safeFileISClose(FileInputStream IS)
  {
	  // Null is ignored and close errors are printed instead of thrown, so the finally block in
	  // ManagerInit does not raise a second exception.
	  if(IS == null) return;
	  try {
		  IS.close();
		  } catch ( IOException e) { System.out.println(e.getMessage()); }
  }
  
    
  private final static char repChar = '*';
  /**
   * Number of trailing characters overwritten in each validated match; a 14-character hit keeps
   * only its first 8 characters.
   */
  private final static int numOfRepChr = 6;
  
  
  public String Masking(String msg) {

		String reqData = msg;
		
		StringBuilder sb = new StringBuilder(reqData);
		
		// Patterns run in order on the same builder, so the second pattern sees text the first one
		// already masked.
		for (int j = 0; j < jPat.length; j++)
		{
			maskingPattern(sb, jPat[j]);
		}
		
		return sb.toString();
  }
  
  public boolean rrnSearch(String msg) {
		boolean rtnVal = false;

		String reqData = msg;
		StringBuilder sb = new StringBuilder(reqData);
		// Returns at the first validated hit; false comes back only when neither pattern yields
		// one.
		for (int j = 0; j < jPat.length; j++)
		{
			if (checkPattern(sb, jPat[j]))
				return true; 
		}
			
		return rtnVal;
  }

  private void maskingPattern(StringBuilder sb, Pattern p)
  {

	  Vector<FindString> fs = new Vector<FindString>();
	  
	  String data = sb.toString();
	  
	  Matcher m = p.matcher(data);
      
      
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			
			String s = data.substring(start, end);
      	  
			// Only hits that also pass the date and check-digit test are recorded; all other hits
			// stay unchanged.
			if(isValidJumin(s))
      	  	{
					FindString fst = new FindString();
					fst.setStart(start);
					fst.setEnd(end);
					fst.setStr(s);
				
					
					fs.addElement(fst);
      	  	}
		}
      
      // replace from the back so earlier offsets stay valid
      for(int i=fs.size()-1; i>=0; i--)
      {
    	  FindString fst = fs.get(i);
    	  // Overwrites the six characters that end at the match end, so the length does not
    	  // change; a match at offsets 10 to 24 has 18 to 24 replaced by "******".
    	  sb.replace(fst.getEnd()-numOfRepChr, fst.getEnd(), String.valueOf(repChar).repeat(numOfRepChr));
      }

  }
  
  private boolean checkPattern(StringBuilder sb, Pattern p)
  {
	  boolean rtnVal = false;
	  String data = sb.toString();
	  
	  Matcher m = p.matcher(data);
      
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			
			String s = data.substring(start, end);
      	  
			if(isValidJumin(s))
			{
				return true;
			}
			else
			{
				// A rejected candidate is printed with its offsets, and the search moves on to the
				// next hit.
				System.out.println("\t 1 (" + start + ", " + end + "), " + s);
			}
		}

	  return rtnVal;
  }
  
  /**
   * Holds one validated match so replacement can run after the matcher has finished scanning the
   * string.
   */
  class FindString
  {
	  private int start;
	  private int end;
	  private String str;
	  
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public String getStr() {
		return str;
	}
	public void setStr(String str) {
		this.str = str;
	}
  }
  
  private boolean isValidJumin(String str) {
      int sum=0, mCode;
      boolean ok =false;
      boolean isolder = true;
      //each weight
      int[] aWeightOld = {2,3,4,5,6,7,8,9,2,3,4,5};
      int[] aWeightYung = {9,8,7,6,5,4,3,2,9,8,7,6};
      try{
          //replace '-' if exist
          str = str.replaceAll("-", "");
          // A string too short after hyphen removal throws StringIndexOutOfBoundsException here or
          // below, and the empty catch turns it into false.
          String birthPart = str.substring(0,2);
          
          String monPart = str.substring(2,4);
          String dayPart = str.substring(4,6);
          
          
          
          // Comparisons are lexical on two-character strings, so month "13" or day "32" fails and
          // the method returns false.
          if(birthPart.compareTo("00") < 0
        		  || birthPart.compareTo("99") > 0
        		  || monPart.compareTo("01") < 0
        		  || monPart.compareTo("12") > 0
        		  || dayPart.compareTo("01") < 0
        		  || dayPart.compareTo("31") > 0
                  ) {  
              return ok;
          }
          
          
          //get yung code after  6's code
          mCode = Character.getNumericValue(str.charAt(6));
          
          // A seventh digit from 5 to 8 selects the second weight table and the second check-digit
          // rule; every other value uses the first.
          if(mCode > 4 && mCode < 9) {
              isolder = false; 
          }
          
          for(int j=0; j < 12;j++){
              if(isolder) {
                  sum = sum + Character.getNumericValue(str.charAt(j)) * aWeightOld[j];
              }
              else {
                  sum = sum + Character.getNumericValue(str.charAt(j)) * aWeightYung[j];                
              }
          }
          
          int nCode;
          if(isolder) {
              // Example: a remainder of 0 gives (11 - 0) % 10 = 1, and a remainder of 1 gives 10 %
              // 10 = 0.
              nCode = (11-sum%11) % 10;
          }
          else {
              int nTemp = sum % 11;
              int nTemp2;
              if(nTemp == 0) nTemp2= 1;
              else if(nTemp == 10) nTemp2=0;
              else nTemp2 = nTemp;
              
              // After a remainder of 0 maps to 1 and 10 maps to 0, two is added; a remainder of 8
              // gives 10, which wraps to 0.
              int nTemp3 = nTemp2 + 2;
              if(nTemp3 > 9) nCode = nTemp3 - 10;
              else nCode = nTemp3;
          }
          
          
          //compare with the 13th number (check digit)
          if(nCode == Character.getNumericValue(str.charAt(12))){
              ok = true;
          }
      }
      catch(Exception e){
      }
      return ok;
  }
    
}
