/*
 * createFileZip packs every regular file under ./newZip into one archive, unzipDir unpacks all
 * archives of a folder into another, and deleteDirectory clears working folders; all three report
 * failure by printing and returning false, not by throwing.
 */
package com.ixriRia.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips the downloaded mails of ./newZip, unzips the mails that reach the green zone, and removes
 * the working folders.
 */
public class ZippingAes256 {

	/**
	 * Zips ./newZip, with paths relative to it, into ./ixririaEmail.zip.
	 */
	public static boolean createFileZip() {
		Path source = Paths.get("./newZip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("./ixririaEmail.zip"));
				Stream<Path> walk = Files.walk(source)) {
			for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
				// Entry names are relative and use '/', so ./newZip/x/y/body.txt is stored as
				// x/y/body.txt; only regular files are walked, so no folder entries are written.
				zip.putNextEntry(new ZipEntry(source.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
			return true;
		} catch (IOException e) {
			System.out.println("Error creating zip " + e);
			return false;
		}
	}

	/**
	 * Unzips every .zip file of zipDir into destDir.
	 */
	public static boolean unzipDir(String zipDir, String destDir) {
		File[] zips = new File(zipDir).listFiles((dir, name) -> name.endsWith(".zip"));
		if (zips == null) {
			System.out.println("No folder " + zipDir);
			return false;
		}
		try {
			for (File zipFile : zips) {
				// Archives are read in listing order with REPLACE_EXISTING, so an entry repeated
				// in a later archive overwrites the earlier copy, and the first I/O error stops
				// the whole run.
				try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
					for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
						File target = new File(destDir, entry.getName());
						if (entry.isDirectory()) {
							target.mkdirs();
							continue;
						}
						// Parent folders are made per file because archives from createFileZip
						// carry no folder entries; Files.copy stops at the end of the current
						// entry.
						target.getParentFile().mkdirs();
						Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			return true;
		} catch (IOException e) {
			System.out.println("Error unzipping " + e);
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static boolean deleteDirectory(File file) {
		// Children go first because File.delete fails on a non-empty folder; listFiles is null for
		// a plain or missing file, and only the top-level delete result is returned.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return file.delete();
	}
}
