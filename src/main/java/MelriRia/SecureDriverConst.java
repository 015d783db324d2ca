/*
 * Names the property keys that SecureContext reads from the configuration file, along with
 * database type names, query collection mode and location values, and request and result codes;
 * interface fields are implicitly public static final.
 */
package MelriRia;

public interface SecureDriverConst {
	public String CONFIG_DAEMON_NUMBER = "daemon_number";
	public String CONFIG_DAEMON_IP = "daemon_ip";
	public String CONFIG_DAEMON_IP2 = "daemon_ip2";
	public String CONFIG_DAEMON_IP3 = "daemon_ip3";
	public String CONFIG_DAEMON_PORT = "daemon_port";
	/**
	 * This constant and POLICY_TIMEOUT share the key "Timeout", so a single config entry supplies
	 * both.
	 */
	public String CONFIG_SOCKET_TIMEOUT = "Timeout";
	public String CONFIG_LOGLEVEL = "log_level";
	public String CONFIG_CACHE_MODE = "cache";
	public String CONFIG_INFO_INDEX = "info_index";
	public String CONFIG_DB = "db_type";
	public String CONFIG_TOKEN_FILE = "token_file";
	public String CONFIG_DBUSER = "DBuser";
    public String CONFIG_DBPWD = "DBpwd";
    /**
     * This value differs from LOGIN_ID only in letter case, and Properties keys are
     * case-sensitive, so the two name different entries.
     */
    public String CONFIG_AGENTID = "SecureId";
    public String CONFIG_AGENTPWD = "SecurePwd";
    public String CONFIG_AGENTPIN = "TokenPwd";
    public String CONFIG_URL = "JDBC_URL";

    public String LOGIN_ID = "SecureID";
    public String LOGIN_PWD = "SecurePwd";

	public String DB_SQL = "mssql";
	public String DB_ORACLE = "oracle";
	public String DB_DB2 = "db2";
	public String CONFIG_AUDIT_PATH = "audit_path";
	public String CONFIG_AUDIT_OPTION = "audit_option";
	public String CONFIG_SERVER_NAME = "server_name";

	public String DOUBLE_ENC_PREVENT = "Double_Enc_Flag";
	public String RANDOM_ALGORITHM = "Random_Algorithm";
	public String LOG_SERVER_USE = "log_server_use";
	public String LOG_SERVER_IP = "log_server_ip";
	public String LOG_SERVER_PORT = "log_server_port";
	public String ACCESS_CONTROL_FLAG = "acc_flag";
	public String POLICY_TIMEOUT = "Timeout";
	public String POLICY_FILE_ENABLE = "Policy_File_Flag";
	public String POLICY_FILE_PATH = "Policy_File_Path";
	public String IS_TRIM_FLAG = "Trim_Flag";
	
	public String EXCEPTION_FLAG = "Exception_Flag";
	public String DOUBLE_ENC_ERROR_FLAG = "Double_Enc_Error_Flag";

	public String ENCODING_FLAG = "Encoding_Flag";
	public String ENCODING_TYPE = "Encoding_Type";
	
	/**
	 * daemonInfoInit reads this entry, and neither of its branches changes any state.
	 */
	public String CONFIG_PROVE_MODE = "prove_mode";
	
	//CERTIFICATION FILE
	public String Certification = "certification";	public String Private_Key = "private_key";
	//QUERY COLLECTION MODE
	public String QueryCollectoinMode = "Query_Collection_Mode";
	//OBJECT MODE
	public int QueryCollector = 1;	public int QueryParser = 2;	public int QueryExcute = 3;
	//QUERY COLLECTION LOCATION
	public String SubCryptLocation_FRONT = "front";	public String SubCryptLocation_END = "end";	
	/**
	 * daemonInfoInit sets hmacDigest_flag only when this entry is a case-insensitive "true".
	 */
	public String HMAC_DIGEST_USE = "Hmac_Digest_Use";
	
    
    /**
     * The three request codes are 1, 2 and 3, and the failure result code below is 0.
     */
    public int LOGIN_JDBC_REQ = 1;
    public int LOGIN_API_REQ = 2;
    public int LOGOUT_REQ = 3;
	public int RES_FAILURE = 0;
}
