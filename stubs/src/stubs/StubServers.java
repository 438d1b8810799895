/*
 * Stand-in servers for trying and testing the program on this machine; not part of the program.
 * They are real servers on loopback: Dovecot from Debian's packages for the red mailbox (IMAP over
 * SSL), GreenMail from Maven Central for the external and internal mailboxes (SMTP and IMAP over
 * SSL) and Apache MINA SSHD for the SFTP hosts of the orange zone (password login, a folder of its
 * own as "/"). Settings: stubs/stubs.properties. The tests start them in-process.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class StubServers implements AutoCloseable {

	public final GreenMail mail;
	public final SshServer sftp;
	private final Process redMailbox;
	public final int redImapsPort;

	private StubServers(GreenMail mail, SshServer sftp, Process redMailbox, int redImapsPort) {
		this.mail = mail;
		this.sftp = sftp;
		this.redMailbox = redMailbox;
		this.redImapsPort = redImapsPort;
	}

	public static StubServers start(Properties settings) throws Exception {
		String host = settings.getProperty("host");
		File keystore = new File(settings.getProperty("tls.keystore"));
		String storePassword = settings.getProperty("tls.password");
		if (!keystore.exists()) {
			keystore.getAbsoluteFile().getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + host, "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
					"-keystore", keystore.getPath(), "-storepass", storePassword).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + keystore);
			}
		}
		int redImapsPort = Integer.parseInt(settings.getProperty("red.imaps.port"));
		Process redMailbox = startDovecot(settings, host, redImapsPort, keystore, storePassword);
		System.setProperty("greenmail.tls.keystore.file", keystore.getAbsolutePath());
		System.setProperty("greenmail.tls.keystore.password", storePassword);
		GreenMail mail = new GreenMail(new ServerSetup[] {
				new ServerSetup(Integer.parseInt(settings.getProperty("imaps.port")), host, ServerSetup.PROTOCOL_IMAPS),
				new ServerSetup(Integer.parseInt(settings.getProperty("smtps.port")), host, ServerSetup.PROTOCOL_SMTPS) });
		mail.start();
		for (String account : settings.getProperty("mail.accounts").split(",")) {
			String[] addressPassword = account.trim().split(":", 2);
			mail.setUser(addressPassword[0], addressPassword[0], addressPassword[1]);
		}

		String user = settings.getProperty("sftp.user"), password = settings.getProperty("sftp.password");
		Path root = Paths.get(settings.getProperty("sftp.root")).toAbsolutePath();
		Files.createDirectories(root);
		SshServer sftp = SshServer.setUpDefaultServer();
		sftp.setHost(host);
		sftp.setPort(Integer.parseInt(settings.getProperty("sftp.port")));
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get(settings.getProperty("sftp.hostkey"))));
		sftp.setPasswordAuthenticator((u, p, session) -> u.equals(user) && p.equals(password));
		sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sftp.start();
		trustHostKey(sftp, host);
		return new StubServers(mail, sftp, redMailbox, redImapsPort);
	}

	/**
	 * Starts Dovecot in the foreground with a config, passwd file, Maildirs, log and run files of its
	 * own under dovecot.dir, and its TLS key and certificate taken from the stand-ins' keystore.
	 * Dovecot gives no mail access as root: the mailbox belongs to the system user mail, whose mail
	 * process chroots into the mail folder first, and the auth process runs as root, so neither
	 * needs to enter the project folder.
	 */
	private static Process startDovecot(Properties settings, String host, int port, File keystore, String storePassword)
			throws Exception {
		Path dir = Paths.get(settings.getProperty("dovecot.dir")).toAbsolutePath();
		Path mailDir = dir.resolve("mail");
		Path home = Files.createDirectories(mailDir.resolve(settings.getProperty("red.account").split(":")[0]));
		UserPrincipalLookupService users = mailDir.getFileSystem().getUserPrincipalLookupService();
		for (Path folder : List.of(mailDir, home)) {
			PosixFileAttributeView owner = Files.getFileAttributeView(folder, PosixFileAttributeView.class);
			owner.setOwner(users.lookupPrincipalByName("mail"));
			owner.setGroup(users.lookupPrincipalByGroupName("mail"));
		}

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			store.load(in, storePassword.toCharArray());
		}
		Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes());
		Files.writeString(dir.resolve("cert.pem"), "-----BEGIN CERTIFICATE-----\n"
				+ pem.encodeToString(store.getCertificate("stub").getEncoded()) + "\n-----END CERTIFICATE-----\n");
		Files.writeString(dir.resolve("key.pem"), "-----BEGIN PRIVATE KEY-----\n"
				+ pem.encodeToString(store.getKey("stub", storePassword.toCharArray()).getEncoded()) + "\n-----END PRIVATE KEY-----\n");
		Files.writeString(dir.resolve("passwd"), settings.getProperty("red.account") + "\n");
		Path conf = dir.resolve("dovecot.conf");
		Files.writeString(conf, String.join("\n",
				"protocols = imap",
				"listen = " + host,
				"base_dir = " + dir.resolve("run"),
				"state_dir = " + dir.resolve("state"),
				"log_path = " + dir.resolve("dovecot.log"),
				"ssl = required",
				"ssl_cert = <" + dir.resolve("cert.pem"),
				"ssl_key = <" + dir.resolve("key.pem"),
				"passdb {\n  driver = passwd-file\n  args = scheme=PLAIN " + dir.resolve("passwd") + "\n}",
				"userdb {\n  driver = static\n  args = uid=mail gid=mail home=" + mailDir + "/./%u\n}",
				"valid_chroot_dirs = " + mailDir,
				"default_internal_user = root",
				"first_valid_uid = 8",
				"mail_location = maildir:~/Maildir",
				"service imap-login {\n  inet_listener imap {\n    port = 0\n  }\n  inet_listener imaps {\n    port = " + port
						+ "\n    ssl = yes\n  }\n}", ""));
		Process dovecot = new ProcessBuilder("dovecot", "-F", "-c", conf.toString()).inheritIO().start();
		for (int tries = 0;; tries++) {
			try (Socket socket = new Socket(host, port)) {
				return dovecot;
			} catch (IOException notYet) {
				if (!dovecot.isAlive() || tries == 100) {
					dovecot.destroy();
					throw new IOException("Dovecot did not start, see " + dir.resolve("dovecot.log"));
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Adds the SFTP server's host key to ~/.ssh/known_hosts, where the program looks for it, as a
	 * user who accepts a new host's key does.
	 */
	private static void trustHostKey(SshServer sftp, String host) throws Exception {
		Path knownHosts = Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts");
		Files.createDirectories(knownHosts.getParent());
		String existing = Files.exists(knownHosts) ? Files.readString(knownHosts) : "";
		for (KeyPair key : sftp.getKeyPairProvider().loadKeys(null)) {
			String line = "[" + host + "]:" + sftp.getPort() + " " + PublicKeyEntry.toString(key.getPublic());
			if (!existing.contains(line)) {
				Files.writeString(knownHosts, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
		}
	}

	@Override
	public void close() throws IOException {
		mail.stop();
		sftp.stop();
		redMailbox.destroy();
		try {
			redMailbox.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/stubs.properties")) {
			settings.load(reader);
		}
		StubServers stubs = start(settings);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stubs.close();
			} catch (IOException e) {
				System.out.println("Stopping the stand-ins: " + e);
			}
		}));
		System.out.println("Stand-in servers on " + settings.getProperty("host") + ": Dovecot IMAPS "
				+ settings.getProperty("red.imaps.port") + " (" + settings.getProperty("red.account")
				+ "), GreenMail IMAPS " + settings.getProperty("imaps.port") + ", SMTPS " + settings.getProperty("smtps.port") + ", SFTP "
				+ settings.getProperty("sftp.port") + " (root " + settings.getProperty("sftp.root")
				+ "). Mailboxes " + settings.getProperty("mail.accounts") + ". Ctrl+C stops them.");
		Thread.currentThread().join();
	}
}
