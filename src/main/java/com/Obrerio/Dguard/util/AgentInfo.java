/*
 * Holds six agent and token settings as strings and converts them to and from a single
 * comma-separated text of "name&value" pairs. getAgentTokenInfo writes the pairs in a fixed order,
 * and setData reads them back by position, so both methods must keep the same field order.
 */
package com.Obrerio.Dguard.util;

public class AgentInfo {
	// agent config info
	private String tokenItselfPubKey = null;   //. 토큰 자신의 공개키
	private String tokenItselfPrivKey = null;  //. 토큰 자신의 개인키
	private String tokenPolicyPubKey = null;   //. 토큰 정책 공개키
	private String tokenAgentID = null;        //. 토큰 에이전트 ID
	private String tokenAgentPWD = null;       //. 토큰 에이전트 PW
	private String tokenAgentIP = null;        //. 에이전트 IP

	private String getTokenItselfPubKey() {
		return tokenItselfPubKey;
	}

	public void setTokenItselfPubKey(String tokenItselfPubKey) {
		this.tokenItselfPubKey = tokenItselfPubKey;
	}

	public String getTokenItselfPrivKey() {
		return tokenItselfPrivKey;
	}

	public void setTokenItselfPrivKey(String tokenItselfPrivKey) {
		this.tokenItselfPrivKey = tokenItselfPrivKey;
	}

	public String getTokenPolicyPubKey() {
		return tokenPolicyPubKey;
	}

	public void setTokenPolicyPubKey(String tokenPolicyPubKey) {
		this.tokenPolicyPubKey = tokenPolicyPubKey;
	}

	public String getTokenAgentID() {
		return tokenAgentID;
	}

	public void setTokenAgentID(String tokenAgentID) {
		this.tokenAgentID = tokenAgentID;
	}

	public String getTokenAgentPWD() {
		return tokenAgentPWD;
	}

	public void setTokenAgentPWD(String tokenAgentPWD) {
		this.tokenAgentPWD = tokenAgentPWD;
	}

	public String getTokenAgentIP() {
		return tokenAgentIP;
	}

	public void setTokenAgentIP(String tokenAgentIP) {
		this.tokenAgentIP = tokenAgentIP;
	}
	
	public String getAgentTokenInfo()
	{
		// A null field is appended as the text "null", so after a round trip through setData it
		// comes back as the string "null", not as null.
		StringBuffer sb = new StringBuffer();
		
		sb.append("tokenItselfPubKey&").append(this.tokenItselfPubKey).append(",");
		sb.append("tokenItselfPrivKey&").append(this.tokenItselfPrivKey).append(",");
		sb.append("tokenPolicyPubKey&").append(this.tokenPolicyPubKey).append(",");
		sb.append("tokenAgentID&").append(this.tokenAgentID).append(",");
		sb.append("tokenAgentPWD&").append(this.tokenAgentPWD).append(",");
		sb.append("tokenAgentIP&").append(this.tokenAgentIP);
		
		return sb.toString(); 
	}
	
	public void setData(String configInfo)
	{
		String[] cofiginfos = StringUtil.patternCompile(configInfo, ",");
		
		// The field is chosen by the piece's position, not by the name before '&'; pieces after
		// the sixth match no case and are ignored.
		for(int i=0; i<cofiginfos.length; i++)
		{
			// -1 keeps an empty value as the second piece
			String[] caluesplit = cofiginfos[i].split("&", -1);
			// A piece with no '&' splits into one element, so reading index 1 throws
			// ArrayIndexOutOfBoundsException.
			switch (i)
			{
				case 0:
					// Only the second piece of each split is kept.
					this.tokenItselfPubKey = caluesplit[1]; break;
				case 1:
					this.tokenItselfPrivKey = caluesplit[1]; break;
				case 2:
					this.tokenPolicyPubKey = caluesplit[1]; break;
				case 3:
					this.tokenAgentID = caluesplit[1]; break;
				case 4:
					this.tokenAgentPWD = caluesplit[1]; break;
				case 5:
					this.tokenAgentIP = caluesplit[1]; break;
			}
		}
	}
}
