package com.Obrerio.Dguard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.Properties;

import stubs.PolicyDaemonStub;

/**
 * Test helper: issues an agent token and policy file with the policy daemon stand-in, and writes
 * an agent config (a copy of conf/dguard.properties) that points at them.
 */
public class Agent {

	/**
	 * The stub issues with these credentials, and the tests log in with the same ones.
	 */
	public static final String ID = "agent01";
	public static final String PWD = "agentpwd";
	public static final String TOKEN_PWD = "tokenpwd";

	/** Issues into dir from the given policies file, and returns the config path. */
	public static String issue(File dir, String policies, String... settings) throws Exception {
		PolicyDaemonStub.issue(dir, new File(policies), ID, PWD, TOKEN_PWD);
		Properties conf = new Properties();
		try (FileInputStream in = new FileInputStream("conf/dguard.properties")) {
			conf.load(in);
		}
		conf.setProperty("token_file", new File(dir, "agent.token").getPath());
		conf.setProperty("Policy_File_Path", new File(dir, "policy.dat").getPath());
		// Each call gets a free port, so configs issued in one run do not share a daemon.
		conf.setProperty("daemon_port", String.valueOf(freePort()));
		return write(conf, new File(dir, "dguard.properties"), settings);
	}

	/** Writes a copy of the config beside it, with other settings, and returns its path. */
	public static String copy(String config, String name, String... settings) throws Exception {
		Properties conf = new Properties();
		try (FileInputStream in = new FileInputStream(config)) {
			conf.load(in);
		}
		return write(conf, new File(new File(config).getParentFile(), name), settings);
	}

	private static String write(Properties conf, File config, String... settings) throws IOException {
		// settings are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < settings.length; i += 2) {
			conf.setProperty(settings[i], settings[i + 1]);
		}
		try (FileOutputStream out = new FileOutputStream(config)) {
			conf.store(out, null);
		}
		return config.getPath();
	}

	/** Starts the stand-in on the config's daemon port. */
	public static PolicyDaemonStub serve(String config) throws Exception {
		Properties conf = new Properties();
		try (FileInputStream in = new FileInputStream(config)) {
			conf.load(in);
		}
		// The stub works from the config's folder, so serve must follow issue into that same
		// folder.
		PolicyDaemonStub daemon = new PolicyDaemonStub(new File(config).getParentFile());
		daemon.start(Integer.parseInt(conf.getProperty("daemon_port")));
		return daemon;
	}

	/** The key the stand-in issued for a column. */
	public static byte[] columnKey(File dir, String table, String column) throws IOException {
		Properties state = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "daemon.properties"))) {
			state.load(in);
		}
		// Keys are stored in Base64 under key.TABLE.COLUMN.
		return Base64.getDecoder().decode(state.getProperty("key." + table + "." + column));
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port, which is released again for the caller.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
