package com.ixriRia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Properties;

import com.ixriRia.config.ConfigUtil;
import com.ixriRia.config.SHA;
import com.ixriRia.config.ZippingAes256;

import stubs.StubServers;

/**
 * Runs the program in the test's working folder (target/test-work, a new JVM for each test class)
 * with typed lines as its input, and starts the stand-in servers in-process.
 */
final class ProgramRun {

	/** Empties the working folder and stores an admin password and the seeded setting rows. */
	static void freshSettings() {
		// Every entry of the working folder goes, the ./data database files included, so no
		// earlier test's state is left.
		for (File file : new File(".").getAbsoluteFile().listFiles()) {
			ZippingAes256.deleteDirectory(file);
		}
		ConfigUtil config = new ConfigUtil();
		config.setConnection();
		config.setAdminPass("admin");
		// The three get calls run so that the zone rows exist before setting updates them.
		config.getRedZone();
		config.getOrangeZone();
		config.getGreenZone();
		config.disconnect();
	}

	/** Sets a setting row as the configure menus store it: secrets encrypted. */
	static void setting(String table, String key, String value, boolean secret) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:h2:file:./data/demo", "sa", "password");
				PreparedStatement update = connection.prepareStatement("update " + table + " set ITEMVALUE = ? where KEYITEM = ?")) {
			update.setString(1, secret ? SHA.encrypt(value) : value);
			update.setString(2, key);
			// Exactly one row must match; a misspelled key or a missing seeded row throws instead
			// of passing quietly.
			if (update.executeUpdate() != 1) {
				throw new IllegalStateException("no row " + key);
			}
		}
	}

	/** Feeds the lines to System.in one at a time, as a terminal does, and returns what was printed. */
	static String typing(Runnable program, String... lines) {
		Deque<byte[]> queue = new ArrayDeque<>();
		for (String line : lines) {
			queue.add((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = new InputStream() {
			@Override
			public int read() {
				byte[] one = new byte[1];
				// Masking with 0xff maps each byte to 0 to 255, so -1 only ever means the end of
				// input.
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}
			@Override
			public int read(byte[] buffer, int offset, int length) {
				// Each read returns at most one line, so a reader that buffers gets only the
				// current line and the rest stay queued for the next prompt; once the queue is
				// empty, reads report end of input.
				byte[] line = queue.poll();
				if (line == null) {
					return -1;
				}
				int count = Math.min(length, line.length);
				System.arraycopy(line, 0, buffer, offset, count);
				if (count < line.length) {
					// The unread tail goes back to the front of the queue: a 5-byte line read with
					// length 2 returns 2 bytes and leaves the other 3 to be read next.
					queue.push(Arrays.copyOfRange(line, count, line.length));
				}
				return count;
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setIn(in);
		System.setOut(new PrintStream(out, true));
		try {
			program.run();
		} finally {
			// System.out is restored even when the program throws, then the captured text is
			// echoed and returned for assertions.
			System.setOut(stdout);
		}
		stdout.print(out);
		return out.toString();
	}

	static String main(String... lines) {
		return typing(() -> ixriRia.main(new String[0]), lines);
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The stand-ins on free ports; the program trusts their certificate and SFTP host key. */
	static StubServers stubs() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("host", "127.0.0.1");
		settings.setProperty("red.imaps.port", "" + freePort());
		settings.setProperty("red.account", "red@localhost:redpass");
		settings.setProperty("dovecot.dir", "dovecot");
		settings.setProperty("imaps.port", "" + freePort());
		settings.setProperty("smtps.port", "" + freePort());
		settings.setProperty("sftp.port", "" + freePort());
		settings.setProperty("mail.accounts", "external@localhost:extpass,internal@localhost:intpass");
		settings.setProperty("sftp.user", "orange");
		settings.setProperty("sftp.password", "orangepass");
		settings.setProperty("sftp.root", "sftp-root");
		settings.setProperty("sftp.hostkey", "sftp-hostkey.ser");
		settings.setProperty("tls.keystore", "../stub-tls.p12");
		settings.setProperty("tls.password", "changeit");
		// With user.home set to the working folder, SftpTransfer looks for .ssh/known_hosts there.
		System.setProperty("user.home", new File(".").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStore", "../stub-tls.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		return StubServers.start(settings);
	}
}
