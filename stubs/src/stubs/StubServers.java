/*
 * Stand-in servers for trying and testing the program on this machine; not part of the program.
 * They are real servers from Maven Central, on loopback: GreenMail for the mailboxes (IMAP and SMTP
 * over SSL) and Apache MINA SSHD for the SFTP hosts of the orange zone (password login, a folder of
 * its own as "/"). Settings: stubs/stubs.properties. The tests start them in-process.
 */
package stubs;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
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

	private StubServers(GreenMail mail, SshServer sftp) {
		this.mail = mail;
		this.sftp = sftp;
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
		return new StubServers(mail, sftp);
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
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/stubs.properties")) {
			settings.load(reader);
		}
		start(settings);
		System.out.println("Stand-in servers on " + settings.getProperty("host") + ": IMAPS "
				+ settings.getProperty("imaps.port") + ", SMTPS " + settings.getProperty("smtps.port") + ", SFTP "
				+ settings.getProperty("sftp.port") + " (root " + settings.getProperty("sftp.root")
				+ "). Mailboxes " + settings.getProperty("mail.accounts") + ". Ctrl+C stops them.");
		Thread.currentThread().join();
	}
}
