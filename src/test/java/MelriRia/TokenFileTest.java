/*
 * Writes a token file sealed with StringUtil.encryptSeed under a known password and points a copy
 * of conf/dguard.properties at it. It then checks that SecureContext accepts only that password
 * and afterwards exposes each stored field.
 */
package MelriRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Obrerio.Dguard.util.AgentInfo;
import com.Obrerio.Dguard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TokenFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tokenFileOpensWithItsPasswordOnly() throws Exception {
		File token = tmp.newFile("agent.token");
		Properties conf = new Properties();
		try (FileInputStream in = new FileInputStream("conf/dguard.properties")) {
			conf.load(in);
		}
		conf.setProperty("token_file", token.getPath());
		File confFile = tmp.newFile("dguard.properties");
		try (FileOutputStream out = new FileOutputStream(confFile)) {
			conf.store(out, null);
		}
		// The context is created while the token file is still empty, so its contents are read no
		// earlier than the password match.
		SecureContext sc = SecureContext.getInstance(confFile.getPath());

		AgentInfo agent = new AgentInfo();
		agent.setTokenItselfPubKey("cHViMQ==");
		agent.setTokenItselfPrivKey("cHJpdjE=");
		agent.setTokenPolicyPubKey("cHViMg==");
		agent.setTokenAgentID("agent01");
		agent.setTokenAgentPWD("agentpwd");
		agent.setTokenAgentIP("127.0.0.1");
		// A newline is appended to the sealed text, so reading must tolerate a trailing line
		// break.
		Files.write(token.toPath(), (StringUtil.encryptSeed(agent.getAgentTokenInfo(), "tokenpwd") + "\n").getBytes(StandardCharsets.UTF_8));

		assertFalse(sc.MatchTokenFilePassword("wrongpwd"));
		// A failed match must not block a later correct one; the getters then return the values
		// set above unchanged.
		assertTrue(sc.MatchTokenFilePassword("tokenpwd"));
		assertEquals("cHViMQ==", sc.getTokenFileItselfPublicKey());
		assertEquals("cHJpdjE=", sc.getTokenFileItselfPrivateKey());
		assertEquals("cHViMg==", sc.getTokenFilePolicyPublicKey());
		assertEquals("agent01", sc.getTokenFileAgentID());
		assertEquals("agentpwd", sc.getTokenFileAgentPWD());
		assertEquals("127.0.0.1", sc.getTokenFileAgentIP());
	}
}
