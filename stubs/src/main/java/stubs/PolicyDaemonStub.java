package stubs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.dreamsecurity.kcmv.jce.provider.MagicJCryptoProvider;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the policy daemon, a server that can't be had here. Written from the agent's side
 * of the protocol (NetSock, FileSock, PolicyDaemon, SecureContext.SetTokenInfo, AgentInfo).
 *
 * issue DIR POLICIES AGENT_ID AGENT_PWD TOKEN_PWD: makes the daemon's and the agent's RSA key
 * pairs, a key and IV for each column policy, and writes into DIR the agent token file
 * (agent.token), the policy file (policy.dat) and the daemon's own state (daemon.properties).
 *
 * serve DIR PORT: answers agents on 127.0.0.1:PORT until stopped.
 *
 * The policies file has one column policy a line, fields separated by blanks:
 * TABLE COLUMN ALGORITHM RANDOM_IV LOCATION INDEX MASK SUID WEEKDAYS FROM_DATE TO_DATE FROM_HOUR TO_HOUR
 * and procedure and function policies, each parameter as TABLE COLUMN CRYPTO_MODE:
 * PROCEDURE NAME RETURN_TYPE [TABLE COLUMN CRYPTO_MODE]...
 * FUNCTION NAME RETURN_TYPE CRYPTO_MODE TABLE COLUMN [TABLE COLUMN CRYPTO_MODE]...
 */
public class PolicyDaemonStub {

	private static final Provider BC = new BouncyCastleProvider();
	private static final String RSA = "RSA/NONE/OAEPWithSHA256AndMGF1Padding";
	/** Lifetime of the column keys it issues. */
	private static final String KEY_FROM = "2000-01-01";
	private static final String KEY_TO = "2099-12-31";

	private final Properties state = new Properties();
	private final List<String[]> policies;
	private final List<String[]> routines = new ArrayList<>();
	private final PrivateKey daemonKey;
	private final PublicKey agentKey;
	private ServerSocket server;
	/** ARIA key and IV of the last session: what the agent encrypts with. */
	private volatile byte[] sessionKey;
	private volatile byte[] sessionIv;

	public static void main(String[] args) throws Exception {
		if (args.length == 6 && args[0].equals("issue")) {
			issue(new File(args[1]), new File(args[2]), args[3], args[4], args[5]);
		} else if (args.length == 3 && args[0].equals("serve")) {
			PolicyDaemonStub daemon = new PolicyDaemonStub(new File(args[1]));
			daemon.start(Integer.parseInt(args[2]));
			System.out.println("policy daemon stand-in on 127.0.0.1:" + args[2]);
		} else {
			System.err.println("usage: issue DIR POLICIES AGENT_ID AGENT_PWD TOKEN_PWD | serve DIR PORT");
			System.exit(2);
		}
	}

	public static void issue(File dir, File policyList, String agentId, String agentPwd, String tokenPwd) throws Exception {
		dir.mkdirs();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", BC);
		gen.initialize(2048);
		KeyPair daemon = gen.generateKeyPair();
		KeyPair agent = gen.generateKeyPair();
		SecureRandom rnd = new SecureRandom();

		Properties st = new Properties();
		st.setProperty("daemon.private", b64(daemon.getPrivate().getEncoded()));
		st.setProperty("agent.public", b64(agent.getPublic().getEncoded()));
		st.setProperty("agent.id", agentId);
		st.setProperty("agent.pwd", agentPwd);
		st.setProperty("policies", policyList.getAbsolutePath());
		for (String[] p : readPolicies(policyList)) {
			byte[] key = new byte[p[2].matches("(ARIA|LEA|AES)256") ? 32 : 16];
			byte[] iv = new byte[16];
			rnd.nextBytes(key);
			rnd.nextBytes(iv);
			st.setProperty("key." + p[0] + "." + p[1], b64(key));
			st.setProperty("iv." + p[0] + "." + p[1], b64(iv));
		}
		try (OutputStream out = new FileOutputStream(new File(dir, "daemon.properties"))) {
			st.store(out, "policy daemon stand-in state");
		}

		String token = "tokenItselfPubKey&" + b64(agent.getPublic().getEncoded())
				+ ",tokenItselfPrivKey&" + b64(agent.getPrivate().getEncoded())
				+ ",tokenPolicyPubKey&" + b64(daemon.getPublic().getEncoded())
				+ ",tokenAgentID&" + agentId + ",tokenAgentPWD&" + agentPwd + ",tokenAgentIP&127.0.0.1";
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pbkdf2(tokenPwd, "DGuardTokenFileKeySalt"), "SEED"),
				new IvParameterSpec(pbkdf2(tokenPwd, "DGuardTokenFileIVSalt")));
		Files.write(new File(dir, "agent.token").toPath(),
				(b64(seed.doFinal(token.getBytes(StandardCharsets.UTF_8))) + "\n").getBytes(StandardCharsets.US_ASCII));

		new PolicyDaemonStub(dir).writePolicyFile(new File(dir, "policy.dat"), agent.getPublic(), rnd);
	}

	public PolicyDaemonStub(File dir) throws Exception {
		MagicJCryptoProvider.installProvider(false, false);
		try (InputStream in = new FileInputStream(new File(dir, "daemon.properties"))) {
			state.load(in);
		}
		KeyFactory kf = KeyFactory.getInstance("RSA", BC);
		daemonKey = kf.generatePrivate(new PKCS8EncodedKeySpec(unb64(state.getProperty("daemon.private"))));
		agentKey = kf.generatePublic(new X509EncodedKeySpec(unb64(state.getProperty("agent.public"))));
		policies = readPolicies(new File(state.getProperty("policies")));
		for (String line : Files.readAllLines(new File(state.getProperty("policies")).toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("PROCEDURE ") || line.startsWith("FUNCTION ")) {
				routines.add(line.trim().split("\\s+"));
			}
		}
	}

	/** Starts serving on 127.0.0.1 in a background thread. */
	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		accept.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				in.readInt();
				int type = in.readInt();
				byte[] reply;
				if (type == 101 || type == 301) {
					reply = session(in, type + 1);
				} else if (type == 104 || type == 304) {
					reply = login(in, type);
				} else if (type == 6) {
					reply = procedure(field(in));
				} else if (type == 10) {
					reply = function(field(in));
				} else if (type == 13 || type == 15) {
					reply = crypt(in, type);
				} else {
					return;
				}
				out.write(reply);
				out.flush();
			}
		} catch (IOException | GeneralSecurityException e) {
			// agent closed the connection or sent what no agent sends
		}
	}

	/** The agent's random, RSA-encrypted to the daemon, against our own encrypted to the agent. */
	private byte[] session(DataInputStream in, int answer) throws IOException, GeneralSecurityException {
		byte[] agentRandom = rsa(Cipher.DECRYPT_MODE, daemonKey, unb64(field(in)));
		field(in); // agent ID
		byte[] ours = new byte[16];
		new SecureRandom().nextBytes(ours);
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		for (int i = 0, j = 8; i < 8; i++, j++) {
			key[i] = agentRandom[i];
			key[j] = ours[i];
			iv[i] = agentRandom[j];
			iv[j] = ours[j];
		}
		sessionKey = key;
		sessionIv = iv;
		return message(answer, null, b64(rsa(Cipher.ENCRYPT_MODE, agentKey, ours)), "0");
	}

	/** 104 (old protocol) or 304: the agent's ID and password, answered with the policies or a refusal. */
	private byte[] login(DataInputStream in, int type) throws IOException, GeneralSecurityException {
		String id = new String(session(Cipher.DECRYPT_MODE, unb64(field(in))), StandardCharsets.UTF_8);
		String pwd = new String(session(Cipher.DECRYPT_MODE, unb64(field(in))), StandardCharsets.UTF_8);
		if (!id.equals(state.getProperty("agent.id")) || !pwd.equals(state.getProperty("agent.pwd"))) {
			return message(type + 2, null, "login refused: wrong agent ID or password");
		}
		List<String> fields = new ArrayList<>();
		for (String[] p : policies) {
			for (String f : type == 104 ? oldRow(p) : netRow(p)) {
				fields.add(sealed(f));
			}
		}
		return message(type + 1, policies.size(), fields.toArray(new String[0]));
	}

	/** 6: a procedure's policy (7), each field sealed with the last session's key, or a refusal (8). */
	private byte[] procedure(String name) throws GeneralSecurityException {
		String[] r = routine("PROCEDURE", name);
		if (r == null) {
			return message(8, null, sealed("no policy for procedure " + name));
		}
		ByteBuffer params = ByteBuffer.allocate(4).putInt((r.length - 3) / 3);
		List<String> fields = new ArrayList<>();
		for (int i = 3; i + 2 < r.length; i += 3) {
			// column mode, data type, crypto mode, a field read unsealed, database, user, table, column
			fields.addAll(List.of(sealed("Parameter"), sealed("VARCHAR"), sealed(r[i + 2]), "0", sealed("SID"), sealed("DGUARD"),
					sealed(r[i]), sealed(r[i + 1])));
		}
		return concat(message(7, 1, sealed(r[1]), sealed(r[2])), params.array(), message(-1, null, fields.toArray(new String[0])));
	}

	/** 10: a function's policy (11), in plain fields, or a refusal (12). */
	private byte[] function(String name) {
		String[] r = routine("FUNCTION", name);
		if (r == null) {
			return message(12, null, "no policy for function " + name);
		}
		List<String> fields = new ArrayList<>();
		for (int i = 6; i + 2 < r.length; i += 3) {
			fields.addAll(List.of(r[i + 2], "0", "DGUARD", "SID", r[i], r[i + 1]));
		}
		ByteBuffer params = ByteBuffer.allocate(4).putInt((r.length - 6) / 3);
		return concat(message(11, 1, r[1], r[2], r[3], "SID", "DGUARD", r[4], r[5]), params.array(),
				message(-1, null, fields.toArray(new String[0])));
	}

	/**
	 * 13 or 15: encrypts or decrypts the data with the named column's key, as the agent does: the
	 * plain part of a sub-crypto column kept, and a random IV taken, as CipherContext.genRandomIV
	 * does, from the SHA-256 of 6 random bytes and the issued IV, the bytes going before the data.
	 */
	private byte[] crypt(DataInputStream in, int type) throws IOException {
		for (int i = 0; i < 3; i++) {
			field(in); // cipher context, policy key, database
		}
		String table = field(in).toUpperCase();
		String column = field(in).toUpperCase();
		String data = field(in);
		for (String[] p : policies) {
			if (p[0].equals(table) && p[1].equals(column)) {
				int index = Boolean.parseBoolean(subCrypto(p)) ? Integer.parseInt(p[5]) : 0;
				if (data.length() <= index) {
					return message(type + 1, null, "", data);
				}
				boolean front = p[4].equalsIgnoreCase("front");
				int cut = front ? index : data.length() - index;
				String plain = front ? data.substring(0, cut) : data.substring(cut);
				String body = index == 0 ? data : (front ? data.substring(cut) : data.substring(0, cut)).trim();
				try {
					String alg = p[2].replace("256", "");
					byte[] iv = unb64(iv(p));
					String random = "";
					if (Boolean.parseBoolean(p[3])) {
						alg = alg.equals("SEED") ? "SEED" : "ARIA"; // CipherContext.makeCipher
						byte[] r = new byte[6];
						if (type == 13) {
							new SecureRandom().nextBytes(r);
							random = b64(r);
						} else {
							r = unb64(body.substring(0, 8));
							body = body.substring(8);
						}
						iv = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(concat(r, iv)), 16);
					}
					Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5Padding", "MJC");
					c.init(type == 13 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(unb64(key(p)), alg),
							new IvParameterSpec(iv));
					String result = type == 13 ? random + b64(c.doFinal(body.getBytes(StandardCharsets.UTF_8)))
							: new String(c.doFinal(unb64(body)), StandardCharsets.UTF_8);
					return message(type + 1, null, "", front ? plain + result : result + plain);
				} catch (GeneralSecurityException | RuntimeException e) {
					return message(type + 1, null, e.toString(), "");
				}
			}
		}
		return message(type + 1, null, "no policy for " + table + "." + column, "");
	}

	private String[] routine(String kind, String name) {
		for (String[] r : routines) {
			if (r[0].equals(kind) && r[1].equalsIgnoreCase(name)) {
				return r;
			}
		}
		return null;
	}

	private String sealed(String field) throws GeneralSecurityException {
		return b64(session(Cipher.ENCRYPT_MODE, field.getBytes(StandardCharsets.UTF_8)));
	}

	/** The 17 fields NetSock.ReceiveSubCryptoPolicy (old protocol) reads for one policy. */
	private String[] oldRow(String[] p) {
		return new String[] { "ORCL", "DGUARD", p[0], p[1], p[9], p[10], p[11], p[12], p[2], key(p), iv(p),
				subCrypto(p), p[4], p[5], "false", "false", p[3] };
	}

	/** The 27 fields NetSock.ReceiveSubCryptoPolicy_keyValid reads for one policy. */
	private String[] netRow(String[] p) {
		return new String[] { "ORCL", "DGUARD", p[0], p[1], p[9], p[10], p[11], p[12], p[2], key(p), iv(p),
				KEY_FROM, KEY_TO, subCrypto(p), p[4], p[5], "false", "false", p[3], p[7], p[6], "0", "0", "0", p[8], p[6], "0" };
	}

	/** The 27 fields FileSock.ReceiveSubCryptoPolicy_keyValid reads for one policy. */
	private String[] fileRow(String[] p) {
		return new String[] { "ORCL", "DGUARD", p[0], p[1], p[9], p[10], p[11], p[12], p[2], key(p), iv(p),
				KEY_FROM, KEY_TO, subCrypto(p), p[4], p[5], "false", "false", p[3], p[7], p[6], "0", "0", "0", p[8], "0", "0" };
	}

	private String key(String[] p) {
		return state.getProperty("key." + p[0] + "." + p[1]);
	}

	private String iv(String[] p) {
		return state.getProperty("iv." + p[0] + "." + p[1]);
	}

	private static String subCrypto(String[] p) {
		return String.valueOf(!p[4].equalsIgnoreCase("none"));
	}

	private void writePolicyFile(File file, PublicKey agent, SecureRandom rnd) throws Exception {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		rnd.nextBytes(key);
		rnd.nextBytes(iv);
		Cipher aria = Cipher.getInstance("ARIA/CBC/PKCS5Padding", BC);
		aria.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARIA"), new IvParameterSpec(iv));
		Mac mac = Mac.getInstance("HMACSHA256", BC);
		mac.init(new SecretKeySpec(key, "HMACSHA256"));
		try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
			w.println("DGUARD POLICY FILE");
			w.println(System.currentTimeMillis());
			w.println(b64(rsa(Cipher.ENCRYPT_MODE, agent, key)));
			w.println(b64(rsa(Cipher.ENCRYPT_MODE, agent, iv)));
			w.println(policies.size());
			for (String[] p : policies) {
				String row = b64(aria.doFinal(String.join("`", fileRow(p)).getBytes(StandardCharsets.UTF_8)));
				mac.update(row.getBytes(StandardCharsets.UTF_8));
				w.println(row);
			}
			w.println(b64(mac.doFinal()));
		}
	}

	private static List<String[]> readPolicies(File file) throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("PROCEDURE ") && !line.startsWith("FUNCTION ")) {
				String[] p = line.split("\\s+");
				if (p.length != 13) {
					throw new IOException("a policy takes 13 fields: " + line);
				}
				p[0] = p[0].toUpperCase();
				p[1] = p[1].toUpperCase();
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * [total length][type][count?] then each field as [length][UTF-8 bytes], written at once; a
	 * type of -1 gives the fields alone, to be joined to a message with concat.
	 */
	private static byte[] message(int type, Integer count, String... fields) {
		List<byte[]> parts = new ArrayList<>();
		int head = type == -1 ? 0 : 8;
		int size = head + (count == null ? 0 : 4);
		for (String f : fields) {
			byte[] b = f.getBytes(StandardCharsets.UTF_8);
			parts.add(b);
			size += 4 + b.length;
		}
		ByteBuffer buf = ByteBuffer.allocate(size);
		if (head > 0) {
			buf.putInt(size).putInt(type);
		}
		if (count != null) {
			buf.putInt(count);
		}
		for (byte[] b : parts) {
			buf.putInt(b.length).put(b);
		}
		return buf.array();
	}

	private static byte[] concat(byte[]... parts) {
		ByteBuffer buf = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(b -> b.length).sum());
		for (byte[] b : parts) {
			buf.put(b);
		}
		return buf.array();
	}

	private static String field(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private byte[] session(int mode, byte[] data) throws GeneralSecurityException {
		Cipher aria = Cipher.getInstance("ARIA/CBC/PKCS5Padding", BC);
		aria.init(mode, new SecretKeySpec(sessionKey, "ARIA"), new IvParameterSpec(sessionIv));
		return aria.doFinal(data);
	}

	private static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance(RSA, BC);
		c.init(mode, key);
		return c.doFinal(data);
	}

	private static byte[] pbkdf2(String password, String salt) {
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
		gen.init(password.getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8), 1024);
		return ((KeyParameter) gen.generateDerivedParameters(128)).getKey();
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	private static byte[] unb64(String s) {
		return Base64.getDecoder().decode(s);
	}
}
