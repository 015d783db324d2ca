package com.Obrerio.Dguard;

/**
 * 사용 예제: 에이전트 로그인 후 TB_ENC/JUMIN 컬럼 정책으로 값을 암호화하고 다시 복호화한다.
 * Usage: DguardExample CONFIG_PATH AGENT_ID AGENT_PWD TOKEN_PWD VALUE
 */
public class DguardExample {

	public static void main(String[] args) throws Exception {
		// Init takes agent id, agent password and token password, with the config path last.
		DguardManager manager = DguardManager.Init(args[1], args[2], args[3], args[0]);
		String encrypted = manager.Encrypt("TB_ENC", "JUMIN", args[4]);
		System.out.println("encrypted : " + encrypted);
		System.out.println("decrypted : " + manager.Decrypt("TB_ENC", "JUMIN", encrypted));
	}
}
