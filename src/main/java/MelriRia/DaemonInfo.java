package MelriRia;

/**
 * Holds the connection settings for one policy daemon; the pool entry at index 0 is the one
 * PolicyDaemon reads for IP, secondary IPs and port.
 */
public class DaemonInfo  {

	/**
	 * 멤버변수 설명 
	 * 에이전트(데몬)에 속한 멤버들은
	 * 에이전트(데몬)과의 커뮤니케이션을 위한 정보가 담김
	 * ( ex. IP, Port 등..) 
	 * Daemon Port : 데몬(에이전트)와의 통신을 위한 default 포트
	 * Daemon IP : Dr.Guard Management Agent가 설치된 곳의 IP
	 * Daemon Timeout : 데몬과의 연결 설정시 지정해놓은 제한시간
	 *
	 */

	private int timeOut;	//데몬 소켓 타임아웃
	private String daemon_ip; //데몬 IP정보
	/**
	 * Failover addresses; PolicyDaemon.login and login_newPolicy pass both on and shuffle the
	 * three addresses before connecting.
	 */
	private String daemon_ip2; //단축 Failover 방식 2번째 IP
	private String daemon_ip3; //단축 Failover 방식 3번째 IP
	private int daemon_port; //데몬 포트정보
	private boolean CacheMode;
	/**
	 * Defaults to 0 until set; stored and returned as given, with no range check.
	 */
	private int infoidx  = 0;
	private String audit_path;
	private String server_name;
	private String audit_option;
	private String token_file;
	
	public String getTokenFile() {
		return token_file;
	}

	public void setTokenFile(String token_file) {
		this.token_file = token_file;
	}

	public void setAuditPath(String audit_path){
		 this.audit_path = audit_path;
	}
	
	public String getAuditPath(){
		return this.audit_path;
	}

	/*
	 * 감사로그 옵션 설정 함수
	 * 
	 * Param : audit_option - type:String
	 * 									외부변수값
	 */
	public void setAuditOption(String audit_option){
		this.audit_option = audit_option;
	}
	
	/*
	 * 감사로그 옵션 반환 함수
	 */
	public String getAuditOption(){
		return this.audit_option;
	}
	
	/*
	 * 보안적용대상 DB Server명 설정 함수 
	 * 
	 * Param : server_name - type:String
	 * 								외부변수값
	 */
	public void setSeverName(String server_name){
		this.server_name = server_name;
	}

	/*
	 * 보안적용대상 DB Server명 반환 함수
	 */
	public String getServerName(){
		return this.server_name;
	}
	
	
	public String getDaemon_ip() {
		return daemon_ip;
	}
	
	public String getDaemon_ip2() {
		return daemon_ip2;
	}
	
	public String getDaemon_ip3() {
		return daemon_ip3;
	}
	

	public void setDaemon_ip(String daemon_ip) {
		this.daemon_ip = daemon_ip;
	}
	
	public void setDaemon_ip2(String daemon_ip2) {
		this.daemon_ip2 = daemon_ip2;
	}
	
	public void setDaemon_ip3(String daemon_ip3) {
		this.daemon_ip3 = daemon_ip3;
	}
	
	
	
	
	
	public void setCacheMode(boolean cacheMode) {
		CacheMode = cacheMode;
	}
	public boolean getCacheMode() {
		return CacheMode;
	}

	public int getDaemon_port() {
		return daemon_port;
	}

	public void setDaemon_port(int daemon_port) {
		this.daemon_port = daemon_port;
	}

	public void setDaemon_InfoIndex(int infoidx) {
		this.infoidx = infoidx;
	}

	public int getDaemon_InfoIndex() {
		return infoidx;
	}
	
	public int getTimeOut(){
		return this.timeOut;
	}
	
	public void setTimeOut(int timeOut){
		this.timeOut = timeOut;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("* Daemon IP : " 					+ this.daemon_ip);
		sb.append("* Daemon PORT : "				+ this.daemon_port);
		sb.append("* Daemon Socket Timeout : "	    + this.timeOut);
		return sb.toString();
	}
	
}
