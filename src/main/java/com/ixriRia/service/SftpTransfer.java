/*
 * connect opens a JSch session with a 30-second timeout, and sendDir and recieve each open one
 * SFTP channel on it, move the files one by one and always close the session in finally. sendDir
 * pushes a local folder to a remote one; recieve pulls a remote folder into ./SanitizedFile.
 */
package com.ixriRia.service;

import java.io.File;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * Moves files to and from the SFTP hosts of the orange zone. A file moves: what was put or got is
 * removed from where it came from, so no file goes out twice. Host keys are checked against
 * ~/.ssh/known_hosts.
 */
public class SftpTransfer {

	private static Session connect(String host, int port, String user, String pass) throws JSchException {
		JSch jsch = new JSch();
		// Only the known_hosts file under the user.home property is loaded, so changing that
		// property changes which host keys are accepted.
		jsch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
		Session session = jsch.getSession(user, host, port);
		session.setPassword(pass);
		session.connect(30000);
		return session;
	}

	/**
	 * Puts the files of localDir into remoteDir on the host, creating remoteDir if it is missing.
	 */
	public static boolean sendDir(File localDir, String host, int port, String user, String pass, String remoteDir) {
		File[] files = localDir.listFiles(File::isFile);
		if (files == null) {
			System.out.println("No folder " + localDir);
			return false;
		}
		Session session = null;
		try {
			session = connect(host, port, user, pass);
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			try {
				// stat throws when the path is missing, and that is the signal to create it.
				sftp.stat(remoteDir);
			} catch (SftpException e) {
				sftp.mkdir(remoteDir);
			}
			for (File file : files) {
				sftp.put(file.getPath(), remoteDir + "/" + file.getName());
				// Each local file is deleted right after its own put, so a failure mid-loop leaves
				// only the unsent files locally; an empty folder still connects and returns true.
				file.delete();
				System.out.println("Sent " + file.getName());
			}
			sftp.disconnect();
			return true;
		} catch (JSchException | SftpException e) {
			System.out.println("SFTP transfer to " + host + " failed: " + e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/**
	 * Brings the files of remoteDir into ./SanitizedFile. False when nothing was there.
	 */
	public static boolean recieve(String host, int port, String user, String pass, String remoteDir) {
		File localDir = new File("./SanitizedFile");
		localDir.mkdirs();
		int count = 0;
		Session session = null;
		try {
			session = connect(host, port, user, pass);
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			Vector<ChannelSftp.LsEntry> entries = sftp.ls(remoteDir);
			for (ChannelSftp.LsEntry entry : entries) {
				// ls also lists folders, such as . and .., and these are skipped so only files are
				// fetched.
				if (entry.getAttrs().isDir()) {
					continue;
				}
				String remote = remoteDir + "/" + entry.getFilename();
				sftp.get(remote, new File(localDir, entry.getFilename()).getPath());
				// The remote copy is removed only after its get returned, so a failed get leaves
				// it on the host.
				sftp.rm(remote);
				System.out.println("Recieved " + entry.getFilename());
				count++;
			}
			sftp.disconnect();
		} catch (JSchException | SftpException e) {
			System.out.println("SFTP transfer from " + host + " failed: " + e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
		// An empty remote folder and a successful run look the same except for the printed message
		// and the false result.
		if (count == 0) {
			System.out.println("No files in " + remoteDir);
		}
		return count > 0;
	}
}
