package MelriRia;

import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 실제 데이터베이스에 대한 접근 및 접속이 일어나는 모든 기록을 남기는 감사 로그.
 * DB에 대한 접근 시도에 대한 접근 IP, 부서명, 수행 SQL, DB SQL 주석 등 감사와 관련 된
 * 데이터를 남긴다
 *
 *
 */
public class AuditLog {
	public String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
	public String currentTime() {
		// Three-letter year pattern still prints the full year, e.g. 20240105 13:02:11.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyMMdd HH:mm:ss");
		return simpledateformat.format(new Date());
	}
	
	/**
	 * Appends one '#'-separated record per call; fields containing '#' or line breaks will split
	 * the record.
	 */
	public void WriteAudit(String fpath, 
			String userName, 
			String departmentName, 
			int QueryType, 
			int EffctRow,
			int ResultCode,
			String QueryListOBJ, 
			String CommentQuery,
			String OriginQuery,
			String ErrorMessage) {
		FileWriter fw = null;
		
		try {
			byte bBuf[] = new byte[1024];

			// Records this host's address, not the database's; getLocalHost may throw, which lands
			// in the IOException handler.
			InetAddress addr = InetAddress.getLocalHost();
			String ip = addr.getHostAddress();

			StringBuilder sb = new StringBuilder();
			sb.append(userName)
				.append("#")
				.append(ip)
				.append("#")
				.append(currentTime())
				.append("#")
				.append(departmentName)
				.append("#")
				.append(Integer.toString(QueryType))
				.append("#")
				.append(Integer.toString(EffctRow))
				.append("#")
				.append(Integer.toString(ResultCode))
				.append("#")
				.append(QueryListOBJ)
				.append("#")
				.append(CommentQuery)
				.append("#")
				.append(OriginQuery)
				.append("#")
				.append(ErrorMessage)
				.append("\r\n");
			StringBuilder logPath = new StringBuilder();
			// One file per day, e.g. fpath "/log/" gives /log/20240105_dguard_audit.log, so fpath
			// must end with a separator.
			logPath.append(fpath).append(getDate()).append("_dguard_audit.log");
			// Append mode keeps earlier records from the same day.
			fw = new FileWriter(logPath.toString(), true);
			fw.write(sb.toString());
			fw.close(); // 감사 로그 기록 종료

		} catch (IOException e) {
			LoggerUtil.error(e.getMessage());
			
			System.out.println("Audit log error :" + e.getMessage());
		} finally {
			// Runs even after the explicit close, so the writer may be closed twice.
			safeFileClose(fw);
		}
		
	}
	/**
	 * 감사로그 파일을 기록 또는 에러 상황 후에 정리
	 * @param file
	 */
	public void safeFileClose(FileWriter file) {
		// Null when opening the file failed, so there is nothing to close.
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				LoggerUtil.error(e.getMessage());
				
			}
		
		}
	}
}
//END
