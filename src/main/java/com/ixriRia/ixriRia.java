/*
 * Runs a console menu that moves mail through three zones. Option 'a' downloads mail in the red
 * zone, zips and encrypts it and hands it on; 'b' decrypts red-zone files and uploads them by
 * SFTP; 'c' downloads the returned files, encrypts them and uploads them to the green side; 'd'
 * decrypts, unzips and sends the mail through MailSend. All settings come from one shared
 * ConfigUtil, whose zone objects each action loads before checking completeness, and an incomplete
 * zone leads to that zone's password-protected configure step. main must connect the ConfigUtil
 * before any other call and disconnects it on exit.
 */
package com.ixriRia;

import com.ixriRia.config.ConfigUtil;
import com.ixriRia.config.ZippingAes256;
import com.ixriRia.service.CryptoUtils;
import com.ixriRia.service.MailImap;
import com.ixriRia.service.MailSend;
import com.ixriRia.service.SftpTransfer;

import java.io.Console;
import java.io.File;
import java.util.Scanner;

public class ixriRia {
	/**
	 * System.console() is null when no interactive console is attached, so readPass needs the
	 * program started from a terminal.
	 */
	static Console console = System.console();
	public static int mailsRecieved =0;

	private static ConfigUtil utilConfig = new ConfigUtil();
	/**
	 * Shared failed-password counter for the zone configure options. A correct password resets it
	 * to 3, and three wrong entries in a row reset it and return to the menu. Failures in one zone
	 * count against the others.
	 */
	static int attemptsLeft = 3;

	/**
	 * Skips empty lines and returns the first character of the first non-empty line in lower case,
	 * so "Abc" gives 'a'; a new Scanner over System.in is built on each call.
	 */
	public static char optionLine() {
		String option;
		Scanner sc = new Scanner(System.in);
		option = sc.nextLine();
		while (option.length() == 0) {
			option = sc.nextLine();
		}

		return option.toLowerCase().charAt(0);
	}
	
	/**
	 * Reads lines the same way as optionLine but returns the whole line unchanged, case included.
	 */
	public static String optionSLine() {
	String option;
	Scanner sc = new Scanner(System.in);
	option = sc.nextLine();
	while (option.length() == 0) {
		option = sc.nextLine();
	}
	
	return option;
}

	/**
	 * Reads without echo and turns the char array into a String.
	 */
	public static String readPass() {
		char[] password = console.readPassword();
		return String.valueOf(password);
	}

	public static void main(String[] args) {

		menu();
		String pswrd, password, cpswrd;
		// No other step runs without the database connection; on failure main returns before
		// reading any option.
		if (!utilConfig.setConnection()) {
			System.out.println("ErrorConnection with Embedded Database.");
			return;
		}
		// The first-run prompt appears only when checkPass rejects an empty password and
		// getZoneAdminPass returns null; both entries are asked again until they are equal, and
		// the result is stored with setAdminPass.
		if (!utilConfig.checkPass("") && utilConfig.getZoneAdminPass() == null) {
			System.out.print("Set Admin Password");
			pswrd = readPass();
			System.out.print("Confirm Password");
			cpswrd = readPass();
			while (!pswrd.equals(cpswrd)) {
				System.out.println("Try again, matching failed.");
				System.out.print("Enter Password: ");
				pswrd = readPass();
				System.out.print("Confirm Password: ");
				cpswrd = readPass();
			}
			password = pswrd;
			utilConfig.setAdminPass(password);
			menu();
		}
		char opt = optionLine();
		// This local counter shadows the static attemptsLeft, and only option 'f' uses it.
		int attemptsLeft = 3;
		// Each option passes through the checks below in turn; the option sets are disjoint, so at
		// most one branch acts, and an unlisted character only reprints the menu.
		while (opt != 'j') {
			if (opt == 'm') {
				// Loads the three zones before printing the five settings objects; through their
				// toString methods, passwords and keys appear only as "entered" or "null".
				utilConfig.getRedZone();
				utilConfig.getOrangeZone();
				utilConfig.getGreenZone();
				System.out.println(utilConfig.redZone.toString() + "\n" + utilConfig.orangeZone.toString() + "\n"
						+ utilConfig.greenZone.toString() + "\n" + utilConfig.sftpGreen.toString() + "\n"
						+ utilConfig.sftpOutput.toString());
			}
			if (opt == 'a' || opt == 'g') {
				System.out.println("RedZone");
				redZone(opt);
			}
			if (opt == 'c' || opt == 'b' || opt == 'h') {
				System.out.println("OrangeZone");
				orangeZone(opt);
			}
			if (opt == 'i' || opt == 'd' || opt == 'e') {
				System.out.println("GreenZone");
				greenZone(opt);
			}
			if (opt == 'f') {
				String oldPass;
				System.out.println("Enter Old Administrative Password: ");
				oldPass = readPass();
				if (utilConfig.checkPass(oldPass)) {
					attemptsLeft = 3;
					System.out.println("New Password: ");
					password = optionSLine();
					utilConfig.updateAdminPass(password, oldPass);
				} else {
					System.out.println("notMatched");
					// After a wrong old password, continue re-enters the loop with the same opt,
					// so 'f' prompts again. When the counter reaches 0 it is reset and a fresh
					// option is read.
					if (--attemptsLeft == 0) {
						attemptsLeft = 3;
						menu();
						opt = optionLine();
					}
					continue;
				}
			}
			if(opt == 's'){
				System.out.println("decrypt to ./RedZoneFile unencrypted");
				File inputFile = new File("D:/incrypted");
				CryptoUtils.decryptDIR("okay", inputFile, new File("./RedFileDecrypted"));
			}
			if(opt =='1'){
				menu();
			}
			
			// Every pass that does not continue ends here, so the menu is shown again and a new
			// option read; after '1' the menu prints twice.
			System.out.println("Main Menu Option:");
			menu();
			opt = optionLine();
		}
		System.out.println("\nExiting.");
		// Reached only through 'j'; closes the connection opened by setConnection.
		utilConfig.disconnect();
	}

	/**
	 * Option 'a' runs a download-and-forward cycle and option 'g' configures; any other character
	 * does nothing.
	 */
	private static void redZone(char opt) {
		if (opt == 'a') {
					utilConfig.getRedZone();
					System.out.println("Checking Configuration");
					// An incomplete configuration goes to the configure step and returns, so the
					// download runs only on the next 'a'.
					if (!utilConfig.redZone.isComplete()) {
						System.out.println("Configure RedZone");
						System.out.println(utilConfig.redZone);
						redZone('g');
						return;
					}
			
					System.out.println("Startig server");
					// A false result from MailImap.recieve is reported as no new messages and
					// skips all of the zipping, encryption and sending below.
					if(MailImap.recieve(utilConfig.redZone.getEmailList(),utilConfig.redZone.getEmailId(), utilConfig.redZone.getReceiverEmailPass(), utilConfig.redZone.getHost(), utilConfig.redZone.getPort())){		
						utilConfig.upDBDate();
						System.out.println("CreatingZIp and Encypting");
						System.out.println("..");
						ZippingAes256.createFileZip();
						File file = new File("./ixririaEmail.zip");
						File file2 = new File("./newZip");
						try{
							// The zip and ./newZip are deleted only after encryption succeeds; on
							// failure both stay and the method returns without sending.
							if (CryptoUtils.encrypt(utilConfig.redZone.getEncryptionOutputKey(), file)) {
								ZippingAes256.deleteDirectory(file);
								ZippingAes256.deleteDirectory(file2);
							}else{
								System.out.println("Encryption error, Trying reDownloading Emails");
								menu();
								return;
							}
							System.out.println("Sending");
						}catch(Exception e){
							e.printStackTrace();
							return;
						}
						utilConfig.sendRedZone(utilConfig.redZone.getOutPutFilePath());
						utilConfig.upDBDate();
						System.out.println(utilConfig.redZone.getOutPutFilePath());
					}else{
						System.out.println("No New Messages Recieved.");
					}
	}

		if (opt == 'g') {
			System.out.println("Configure RedZone. Enter Admin Password");
			String password = readPass();
			// A correct password resets the shared counter, stores the new red-zone settings and
			// then loads the zone again.
			if (utilConfig.checkPass(password)) {
				attemptsLeft = 3;
				System.out.println("Matched.");
				utilConfig.updateConfigureRedZone();
				utilConfig.getRedZone();
			} else {
				System.out.println("notMatched");
				attemptsLeft--;
				if (attemptsLeft == 0) {
					  attemptsLeft = 3;
					  menu();
					return;
					}
			// A wrong password recurses for another prompt; because the shared counter never
			// exceeds 3, one chain asks at most three times.
			redZone('g');
			}
		}
	}
	

	private static void orangeZone(char opt) {
		// Loads the orange zone on every call, before any option is handled.
		utilConfig.getOrangeZone();
		if (opt == 'b') {
			System.out.println("Checkin Configuration.");
			// Sending needs both the orange send fields and the output SFTP server.
			if (!(utilConfig.orangeZone.isCompleteSend())|| !(utilConfig.sftpOutput.isComplete())) {
				System.out.println("Configuration is incomplete.");
				System.out.println(utilConfig.orangeZone.dataSend());
				System.out.println(utilConfig.sftpOutput);
				orangeZone('h');
				return;
			}
			File inputFile = new File(utilConfig.orangeZone.getRedFileLocation());
			File outputFile = new File(utilConfig.orangeZone.getOutPutFileLocation());
			System.out.println("Decrypting");
			// Decrypts into ./RedFileDecrypted and uploads that same directory to
			// outPutFileLocation on the output server; if decryption fails, nothing is uploaded or
			// deleted.
			if (CryptoUtils.decryptDIR(utilConfig.orangeZone.getEncryptionInput(), inputFile, new File("./RedFileDecrypted"))) {
				System.out.println("Decrypting File from Red File Location Sending to" + utilConfig.orangeZone.getOutPutFileLocation());
				System.out.println("Sending");
				if (SftpTransfer.sendDir(new File("./RedFileDecrypted"), utilConfig.sftpOutput.getSFTPHOST(), utilConfig.sftpOutput.getSFTPPORT(),
					utilConfig.sftpOutput.getSFTPUSER(), utilConfig.sftpOutput.getSFTPPASS(), utilConfig.orangeZone.getOutPutFileLocation())) {
					System.out.println("Successfully Transferred.");			
					// Both locations are cleaned up only after the transfer succeeded, so a failed
					// one can be tried again.
					ZippingAes256.deleteDirectory(inputFile);
					ZippingAes256.deleteDirectory(outputFile);	
				}
			}
		} 
		if(opt =='c'){
			System.out.println("CheckingConfiguation");
			// This flow uses both servers, downloading from the output server and uploading to the
			// green one, so both must be complete.
			if (!(utilConfig.orangeZone.isCompleteRecieve()) || !(utilConfig.sftpOutput.isComplete())
					|| !(utilConfig.sftpGreen.isComplete())) {
				System.out.println("Configuration is incomplete");
				System.out.println(utilConfig.orangeZone.dataRecieve());
				System.out.println(utilConfig.sftpOutput);
				System.out.println(utilConfig.sftpGreen);
				orangeZone('h');
				return;
			}
			if (SftpTransfer.recieve(utilConfig.sftpOutput.getSFTPHOST(), utilConfig.sftpOutput.getSFTPPORT(),
					utilConfig.sftpOutput.getSFTPUSER(), utilConfig.sftpOutput.getSFTPPASS(),
					utilConfig.orangeZone.getSanitizedFileLocation())) {
					System.out.println("Successfully Recieved.");
					// Encryption reads the local ./SanitizedFile directory, and the upload sends
					// ./encryptedZip to greenFileLocation on the green server.
					File inputFile = new File("./SanitizedFile");
					File outputFile = new File(utilConfig.orangeZone.getGreenFileLocation());
					System.out.println("Encrypting");
					if (CryptoUtils.encryptDIR(utilConfig.orangeZone.getEncryptionOutput(), inputFile)) {
						System.out.println("Files Encrypted and Sending to" + utilConfig.orangeZone.getGreenFileLocation());
						System.out.println("Sending");
						if (SftpTransfer.sendDir(new File("./encryptedZip"), utilConfig.sftpGreen.getSFTPHOST(), utilConfig.sftpGreen.getSFTPPORT(), utilConfig.sftpGreen.getSFTPUSER(), utilConfig.sftpGreen.getSFTPPASS(), 
								utilConfig.orangeZone.getGreenFileLocation())) {
								System.out.println("Successfully Transferred.");
						}
						
					}
						// This cleanup runs whenever the download succeeded, whatever the
						// encryption and upload results.
						ZippingAes256.deleteDirectory(inputFile);
						ZippingAes256.deleteDirectory(outputFile);
			}
		}

		// Uses the same password loop as option 'g' in redZone, then calls
		// updateConfigureOrangeZone; the zone is not loaded again here, but every orangeZone call
		// loads it first.
		if (opt == 'h') {
			System.out.println("Enter Admin Password.");
			String password = readPass();
			if (utilConfig.checkPass(password)) {
				attemptsLeft = 3;
				System.out.println("Matched.");
				utilConfig.updateConfigureOrangeZone();
			} else {
				System.out.println("notMatched");
				attemptsLeft--;
				if (attemptsLeft == 0) {
					attemptsLeft = 3;
					menu();
					return;
				}
				
				orangeZone('h');
				}
		}
	}

	/**
	 * Option 'd' forwards mail, while 'e' and 'i' both lead to the password-protected configure
	 * step.
	 */
	public static void greenZone(char opt) {
		utilConfig.getGreenZone();
		if (opt == 'd') {
			if (!utilConfig.greenZone.isComplete()) {
				System.out.println("Configure GreenZone.");
				System.out.println(utilConfig.greenZone);
				greenZone('i');
				return;
			}
			System.out.println("Fetching Mails from Input Location using secretKey");
			// new File("GreenFileDecrypt") and "./GreenFileDecrypt" name the same directory
			// relative to the working directory, which unzipDir and the cleanup rely on.
			if (CryptoUtils.decryptDIR(utilConfig.greenZone.getEncryptionInputKey(),
					new File(utilConfig.greenZone.getInputFileLocation()), new File("GreenFileDecrypt"))) {
				System.out.println("Unzipping");
				if (ZippingAes256.unzipDir("./GreenFileDecrypt", "./MailFileZip")) {
					MailSend.sendDir(utilConfig.greenZone.getExternalEmail(), utilConfig.greenZone.getEmailPassword(),
							utilConfig.greenZone.getInternalEmail(),utilConfig.greenZone.getHost(),utilConfig.greenZone.getPort());
				}
				// Both working directories are removed once decryption has succeeded, even if
				// unzipping or sending did not.
				ZippingAes256.deleteDirectory(new File("./GreenFileDecrypt"));
				ZippingAes256.deleteDirectory(new File("./MailFileZip"));
			} else {
				// A false result from decryptDIR is reported as a wrong key and skips unzipping
				// and cleanup.
				System.out.println("Invalid Encryption Key");
			}
		}
		if (opt == 'e') {
			greenZone('i');
		}
		
		if (opt == 'i') {
			System.out.println("Enter Admin Password.");
			String password = readPass();
			if (utilConfig.checkPass(password)) {
				attemptsLeft = 3;
				System.out.println("Matched.");
				utilConfig.updateConfigureGreenZone();
			} else {
				System.out.println("notMatched");
				attemptsLeft--;
				if (attemptsLeft == 0) {
					attemptsLeft = 3;
					menu();
					return;
				}
				
				greenZone('i');
				}
			
		}
	}

	/**
	 * Lists only options a to j; main also handles 'm', 's' and '1', which do not appear here.
	 */
	public static void menu() {
		System.out.println(
				"a. Download Emails from Server\n" + "b. Send Emails for Sanitization\n"
				+ "c. Get Sanitization Emails\n" + "d. Send Emails to Internal Email-Id\n"
				+ "e. Map External Email to Internal Email\n" + "f. Set/Change Administrative Password\n"
				+ "g. Configure RedZone\n" + "h. Configure OrangeZone\n"
				+ "i. Configure GreenZone\n" + "j. Exit.");
	}

}
