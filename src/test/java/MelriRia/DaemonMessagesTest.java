package MelriRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import PelnoVik.SecureDriverException;

import ValraTix.CryptoMode;
import ValraTix.FunctionContext;
import ValraTix.FunctionReturnType;
import ValraTix.ProcedureContext;
import ValraTix.ProcedureReturnType;
import ValraTix.QueryContextCache;
import SyriTro.NetSock;

import com.Obrerio.Dguard.Agent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PolicyDaemonStub;

/** The daemon's other messages, after an old-protocol login. */
public class DaemonMessagesTest {

	/**
	 * Column keys are the strings SID, DGUARD, the table and the column run together with no
	 * separator.
	 */
	private static final String JUMIN = "SIDDGUARDTB_ENCJUMIN";
	private static final String NAME = "SIDDGUARDTB_CUSTNAME";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String config;
	private static PolicyDaemonStub daemon;
	private static CryptoContext cctx;

	@BeforeClass
	public static void start() throws Exception {
		config = Agent.issue(tmp.getRoot(), "stubs/policies.txt");
		daemon = Agent.serve(config);
		cctx = login(config, Agent.PWD);
	}

	@AfterClass
	public static void stop() throws Exception {
		daemon.stop();
	}

	/**
	 * Logs in in this order: the context for the agent id, the database and user details, a
	 * successful token-password match, then Login.
	 */
	private static CryptoContext login(String configPath, String pwd) throws Exception {
		SecureContext sc = SecureContext.getInstance(configPath);
		CryptoContext ctx = sc.getCryptoContext(Agent.ID);
		ctx.setSecureUser("apiDB", "apiDBUser", "apiDBPort", "apiDBSid", "apiDBUser", Agent.ID, pwd);
		assertTrue(sc.MatchTokenFilePassword(Agent.TOKEN_PWD));
		ctx.Login();
		return ctx;
	}

	/**
	 * Runs NetworkInit again on the connection the context already holds, rather than opening
	 * another.
	 */
	private static NetSock reconnect() throws Exception {
		NetSock ns = cctx.getSecureUser().getPolicyDaemonIF().getConnection();
		ns.NetworkInit();
		return ns;
	}

	@Test
	public void oldProtocolLoginReceivesThePoliciesOrRefuses() throws Exception {
		assertTrue(cctx.getIsLogin());
		String enc = cctx.encrypt(JUMIN, "9001011234568");
		assertEquals("9001011234568", cctx.decrypt(JUMIN, enc));
		assertEquals("Hong Gildong", cctx.decrypt(NAME, cctx.encrypt(NAME, "Hong Gildong")));

		// a daemon of its own, so that the session keys of the others stay the last ones
		String wrong = Agent.copy(config, "wrong.properties", "daemon_port", String.valueOf(Agent.freePort()));
		PolicyDaemonStub other = Agent.serve(wrong);
		try {
			// A wrong agent password leaves the context logged out instead of throwing.
			assertFalse(login(wrong, "wrongpwd").getIsLogin());
		} finally {
			other.stop();
		}
	}

	@Test
	public void procedurePoliciesAreCached() throws Exception {
		PolicyDaemonIF daemonIF = cctx.getSecureUser().getPolicyDaemonIF();
		reconnect();
		// The procedure is asked for in lower case and cached under its upper-case name.
		daemonIF.CreateProcedureContext("sp_cust_save");
		ProcedureContext proc = QueryContextCache.getInstance().getProcedureContext("SP_CUST_SAVE");
		assertEquals(ProcedureReturnType.ROWCOUNT, proc.getProccedureReturnType());
		assertEquals(2, proc.getPrameterListSize());
		assertEquals("JUMIN", proc.getParameterContext(1).getColumnName());
		assertEquals(CryptoMode.ENCRYPT, proc.getParameterContext(1).getCryptoMode());
		// Encrypting through the parameter context must equal encrypting by column key, so both
		// resolve to the same JUMIN key.
		assertEquals(cctx.encrypt(JUMIN, "9001011234568"), cctx.encrypt(proc.getParameterContext(1), "9001011234568"));

		daemonIF.CreateProcedureContext("SP_NONE");
		// An unknown procedure clears the connection's login flag and caches nothing.
		assertFalse(daemonIF.getConnection().getIsLogin());
		assertNull(QueryContextCache.getInstance().getProcedureContext("SP_NONE"));
	}

	@Test
	public void functionPoliciesAreReadWhole() throws Exception {
		NetSock ns = reconnect();
		ns.SendFuncMsg("FN_NONE");
		ns.FuncReceivePolicy();
		// The flag follows the last reply: FN_NONE clears it and FN_JUMIN sets it again.
		assertFalse(ns.getIsLogin());
		ns.SendFuncMsg("FN_JUMIN");
		ns.FuncReceivePolicy();
		assertTrue(ns.getIsLogin());
		FunctionContext fn = QueryContextCache.getInstance().getFunctionContext("FN_JUMIN");
		assertEquals(FunctionReturnType.VARCHAR, fn.getFunctionReturnType());
		assertEquals(1, fn.getInputParameterSize());
		assertEquals(cctx.encrypt(JUMIN, "9001011234568"), cctx.encrypt(fn, "9001011234568"));
	}

	@Test
	public void remoteEncryptAndDecryptMatchTheLocalKeys() throws Exception {
		NetSock ns = reconnect();
		ns.SendEncrypt("ctx", JUMIN, "SID", "TB_ENC", "JUMIN", "9001011234568");
		String remote = ns.receiveEncrypt();
		// JUMIN encryption is repeatable, so the daemon's ciphertext can be compared with the
		// local one directly.
		assertEquals(cctx.encrypt(JUMIN, "9001011234568"), remote);
		ns.SendDecrypt("ctx", JUMIN, "SID", "TB_ENC", "JUMIN", cctx.encrypt(JUMIN, "8001012234567"));
		assertEquals("8001012234567", ns.receiveDecrypt());

		// random IV and sub-crypto columns, each way
		String[][] columns = { { "NAME", "Hong Gildong" }, { "PHONE", "010-1234-5678" }, { "EMAIL", "hong@mail.kr" } };
		for (String[] c : columns) {
			String key = "SIDDGUARDTB_CUST" + c[0];
			ns.SendEncrypt("ctx", key, "SID", "TB_CUST", c[0], c[1]);
			// These columns are checked by decrypting the other side's output, because their
			// ciphertexts need not match from call to call.
			assertEquals(c[1], cctx.decrypt(key, ns.receiveEncrypt()));
			ns.SendDecrypt("ctx", key, "SID", "TB_CUST", c[0], cctx.encrypt(key, c[1]));
			assertEquals(c[1], ns.receiveDecrypt());
		}

		ns.Close();
		try {
			// After Close, a read must throw SecureDriverException rather than return a
			// ciphertext.
			ns.receiveEncrypt();
			fail("a failed read gave a ciphertext");
		} catch (SecureDriverException e) {
			// expected
		}
	}
}
