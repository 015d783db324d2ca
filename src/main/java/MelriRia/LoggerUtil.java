package MelriRia;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerUtil  {

	/**
	 * These paths are searched in this order on non-Windows hosts, and the first one that exists
	 * as a regular file wins.
	 */
	private final static String configArr[] =  
		{"/DGuard/etc/log.properties",
		"/usr/local/DGuard/etc/log.properties",
		"/selfwas/apache-tomcat-7.0.42/dguard/etc/log.properties",
		"/tmax/jeus5/dguard/etc/log.properties"};
	
	
	/**
	 * Must equal configArr.length, otherwise the search loop skips entries or runs past the end of
	 * the array.
	 */
	private final static int configCount = 4;
	
	private static DatagramSocket clientSocket = null;
	private static InetAddress IPAddress = null;
	private static String udpserverip = null;
	private static int udpPort = 0;
	private static String localAddressStr = null;
	
	/**
	 * SimpleDateFormat is not thread-safe: send, the only user, is synchronized.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");

	public LoggerUtil(String configFileName) {
		
	}
	
	public static void init(String configFileName) {
		 String configPath = null;
		 
		 // Any os.name beginning with "win" in any case selects the fixed Windows path without
		 // checking that the file exists.
		 if(System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("WIN")) {
				configPath = "C:\\Ineb\\Agent\\config\\log.properties";
	        }else {
	        	for(int i = 0; i <configCount; i ++){
	        		if(new File(configArr[i]).isFile()) {
	        			configPath = configArr[i];
	        			// Setting i to configCount ends the loop at the first match.
	        			i = configCount;
	        		}else {
	        			System.out.println("[SecureDriver.getConfigFilePath()] isFile false : " + configArr[i]);
	        		}
	        	}
	        }  
		 
		 // When no file is found on a non-Windows host, the two-argument init is never called.
		 if(configPath != null) {
			init(configFileName, configPath);
		 }
	}
	
	public static void init(String configFileName, String path) {
	}
	
	public static void info(String data){
		System.out.println(data);
	}
	
	public static void warn(String data){
		System.out.println(data);
	}
	
	public static void error(String data){
		System.out.println(data);
	}
	
	public static void fatal(String data){
		System.out.println(data);
	}
	
	/**
	 * Sets the target for UDP logging. If the local host lookup fails, localAddressStr stays null
	 * and appears as "null" in every record.
	 */
	public static void setLogServer(String ip, int port) {
		udpserverip = ip;
		udpPort = port;
		try {
			localAddressStr = InetAddress.getLocalHost().getHostAddress();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param prefix : Prefix 고객사에서 오는 프로젝트. Agent는 고정
	 * @param client : User 아이디
	 * @param selectCnt : Resultset Record Count
	 * @param updateCnt :  Update Count
	 * @param SQLType : SQL 문장 타입
	 * @param statement : SQL 문장
	 * @param sqlFilteType : [ex]  통과:J
	 * @param privType : [ex] 조회:R / 처리:W / 등록:U / 삭제:D / 기타:E
	 * @param msg : Oracle Message
	 */
	public static synchronized void send(String prefix, String client, int selectCnt, int updateCnt, int SQLType, String statement, String sqlFilteType, String privType, String msg) {
		// Builds one backtick-delimited record:
		// prefix`localIP`time`client`select`update`SQLType`statement`filter`priv`msg`. Backticks
		// inside the values are not escaped.
		String timeStr = df.format(new Date());
        //Prefix : 고객사에서 오는 프로젝트. Agent는 고정
        //client :User 아이디
        String text_prefix = prefix + "`" + localAddressStr + "`" + timeStr + "`" + client + "`";
        //selectCnt : Resultset Record Count
        //updateCnt : Update Count
        //SQLType : SQL 문장 타입
        String text_select1 = text_prefix + Integer.toString(selectCnt) + "`" + Integer.toString(updateCnt) + "`" + Integer.toString(SQLType) + "`";
        //statement : SQL 문장
        //sqlFilteType : [ex]  통과:J / 이상:N
        //privType : [ex] 조회:R / 처리:W / 등록:U / 삭제:D / 기타:E
        String text_param = text_select1 + statement + "`" + sqlFilteType + "`" + privType + "`" + msg + "`";
        sendUDP(text_param);
	}

	/**
	 * Send failures are printed and then dropped, so logging never throws an error to the caller.
	 */
	public static void sendUDP(String dataString) {
		try {
			byte[] SendData = dataString.getBytes("UTF-8");

			// The socket and the target address are resolved once, on the first send; a later
			// setLogServer call does not change where packets go.
			if(clientSocket == null) {
				clientSocket = new DatagramSocket();
				IPAddress = InetAddress.getByName(udpserverip);
				System.out.println("new DatagramSocket");
			}

			DatagramPacket sendPacket = new DatagramPacket(SendData, SendData.length, IPAddress, udpPort);
			clientSocket.send(sendPacket);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
