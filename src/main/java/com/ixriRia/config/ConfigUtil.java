/*
 * Keeps the program's zone settings in an embedded H2 database and mirrors them into the public
 * red, green and orange zone and SFTP objects. setConnection must run first: it opens the one
 * Connection and Statement that every other method shares and creates the tables. The getRedZone,
 * getGreenZone and getOrangeZone loaders read key/value rows into the objects and seed the key
 * rows when a table is empty. The console menus read choices through ixriRia and write single rows
 * back. Secret values pass through SHA.encrypt before storage and SHA.decrypt on load, and the
 * class also checks the admin password, keeps the e-mail list with last-open times and copies the
 * encrypted output folder.
 */
package com.ixriRia.config;

import com.ixriRia.Model.DBDetails;
import com.ixriRia.Model.GreenZone;
import com.ixriRia.Model.OrangeZone;
import com.ixriRia.Model.RedZone;
import com.ixriRia.Model.SFTPGreenZone;
import com.ixriRia.Model.SFTPOutputOrange;
import com.ixriRia.ixriRia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class ConfigUtil {

	/**
	 * Holds the SHA.encrypt form of the admin password, not the typed text. It stays null until
	 * checkPass reads it from the database, or setAdminPass or updateAdminPass stores it.
	 */
	private  String zoneAdminPass;
	/**
	 * These zone objects are filled by the get*Zone loaders and the menus, and other code reads
	 * them directly.
	 */
	public GreenZone greenZone = new GreenZone();
	public RedZone redZone = new RedZone();
	public OrangeZone orangeZone = new OrangeZone();

	/**
	 * The output and green SFTP settings share the SFTP table and are told apart by the G or O
	 * ending of each key, for example SFTPHOSTG against SFTPHOSTO.
	 */
	public SFTPOutputOrange	sftpOutput = new SFTPOutputOrange();
	public SFTPGreenZone	sftpGreen = new SFTPGreenZone();
	
	private DBDetails dbDetails = new DBDetails();
	private Connection  connection = null;
	/**
	 * One Statement serves every non-parameterized query. JDBC closes a Statement's open ResultSet
	 * when that Statement runs again, so each read loop must finish before the next execute on it.
	 */
	private Statement statement = null;
	
	
	/**
	 * Only fills in the connection settings. Nothing touches the database until setConnection is
	 * called.
	 */
	public ConfigUtil() {
		zoneAdminPass=null;
		connection = null;
		
		dbDetails.setJdbcURL("jdbc:h2:file:./data/demo");
		dbDetails.setUsername("sa");
		dbDetails.setPassword("password");
	}
	
	/**
	 * Opens the database, creates the shared Statement and makes sure the tables exist. It returns
	 * false on any SQLException, and every such failure is reported as the database being in use
	 * elsewhere.
	 */
	public boolean setConnection() {
		try {
			connection = DriverManager.getConnection(dbDetails.getJdbcURL(),
					dbDetails.getUsername(), 
					dbDetails.getPassword());
			// The Statement has to exist before createTables, because createTables runs its DDL
			// through it.
			statement = connection.createStatement();
			createTables();
			System.out.println("Connected");
			return true;
		} catch (SQLException e1) {
			System.out.println("ErrorConnectionWithDatabase. Database is already in use elsewhere.");
		}
		return false;
	}
	
	/**
	 * Each CREATE uses IF NOT EXISTS, so calling it on every connect leaves existing rows alone.
	 * It returns true in every case, and failures are only printed.
	 */
	public boolean createTables() {
		// ADMINPASS has no auto-increment, and the other methods only use the row with ID 1, so it
		// holds one password.
		String sql = " CREATE TABLE IF NOT EXISTS ADMINPASS(ID INT PRIMARY KEY, PASSWORD VARCHAR(255));";
		try {
			statement.execute(sql);
			 // LOPEN records when an address was last opened. emailList inserts it as null, and
			 // upDBDate sets it.
			 sql = " CREATE TABLE IF NOT EXISTS EMAIL(ID INT AUTO_INCREMENT PRIMARY KEY, EMAILID VARCHAR(255), LOPEN timestamp );";
			 statement.execute(sql);
			 // The REDZONE, GREENZONE, ORANGEZONE and SFTP tables are key/value stores: one row
			 // per setting, named by KEYITEM, with the value in ITEMVALUE.
			 sql = " CREATE TABLE IF NOT EXISTS REDZONE(ID INT AUTO_INCREMENT PRIMARY KEY, KEYITEM VARCHAR(255), ITEMVALUE VARCHAR(255) );";
			 statement.execute(sql);
			 sql = " CREATE TABLE IF NOT EXISTS GREENZONE(ID INT AUTO_INCREMENT PRIMARY KEY, KEYITEM VARCHAR(255), ITEMVALUE VARCHAR(255) );";
			 statement.execute(sql);
			 sql = " CREATE TABLE IF NOT EXISTS ORANGEZONE(ID INT AUTO_INCREMENT PRIMARY KEY, KEYITEM VARCHAR(255), ITEMVALUE VARCHAR(255) );";
			 statement.execute(sql);
			 sql = " CREATE TABLE IF NOT EXISTS SFTP(ID INT AUTO_INCREMENT PRIMARY KEY, KEYITEM VARCHAR(255), ITEMVALUE VARCHAR(255) );";
			 statement.execute(sql);
			System.out.println("DB Connection Successful");
		} catch (SQLException e) {
			System.out.println("Error Finding/Creating Tables");
		}
		return true;
	}
	
	// Runs an update whose single parameter is user-supplied text.
	private int executeItemUpdate(String sql, String value) throws SQLException {
		try (PreparedStatement pStmt = connection.prepareStatement(sql)) {
			pStmt.setString(1, value);
			return pStmt.executeUpdate();
		}
	}
	
	/**
	 * Copies one stored red zone row into redZone. Keys are matched exactly and case-sensitively,
	 * and a key with no match is ignored.
	 */
	public void updateRZone(String k,String v) {	
		// Rows that were seeded but never set hold SQL NULL, and some may hold the text "null".
		// Either way the field keeps its current value.
		if (v == null || v.equals("null")) {
			return;
		}
		if (k.equals("userId")) {
			redZone.setEmailId(v);
		}
		if (k.equals("ReceiverEmailPass")) {
			// Stored secrets are in SHA.encrypt form, so they are turned back with SHA.decrypt
			// before they reach the in-memory object.
			redZone.setReceiverEmailPass(SHA.decrypt(v));
		}
		if (k.equals("outPutFilePath")) {
			redZone.setOutPutFilePath(v);
		}
		if (k.equals("encryptionOutputKey")) {
			redZone.setEncryptionOutputKey(SHA.decrypt(v));
		}
		if (k.equals("host")) {
			redZone.setHost(v);
		}
		if (k.equals("port")) {
			redZone.setPort(v);
		}
		
	
	}
	
	
	// Loads the red zone settings and e-mail list; seeds the key rows when the table is empty.
	public void getRedZone() {
		String sql = "Select * from REDZONE";
		int val = 0;

		try {
			// Each row is applied in turn, so a key stored twice ends with the value of the last
			// row read.
			ResultSet rows = statement.executeQuery(sql);
			while (rows.next()) {
				val++;
				String k = rows.getString("KEYITEM");
				String v = rows.getString("ITEMVALUE");
				updateRZone(k,v);
			}
		} catch (SQLException e) {
			System.err.println(e);
			System.out.println("Error getRedZoneConnecting to database");
		}
		// When REDZONE has no rows, its six key rows are inserted with null values, so the menu's
		// UPDATE ... WHERE KEYITEM statements later have a row to change. The freshly seeded rows
		// are not read back, so redZone keeps its defaults.
		if(val == 0) {
			try {
				sql="insert  into REDZONE (KEYITEM) values ('ReceiverEmailPass')";
				statement.execute(sql);
				sql="insert  into REDZONE (KEYITEM) values ('outPutFilePath')";
				statement.execute(sql);
				sql="insert  into REDZONE (KEYITEM) values ('encryptionOutputKey')";
				statement.execute(sql);
				sql="insert  into REDZONE (KEYITEM) values ('userId')";
				statement.execute(sql);
				sql="insert  into REDZONE (KEYITEM) values ('host')";
				statement.execute(sql);
				sql="insert  into REDZONE (KEYITEM) values ('port')";
				statement.execute(sql);
			} catch (SQLException e) {
				System.err.println(e);
				System.out.println("Error fetching cloumns to database");
			}
		}
		
		// The e-mail list is reloaded on every call. That is why emailList and upDBDate call
		// getRedZone to see the current table.
		sql = "Select * from EMAIL";
		val = 0;

		try {
			ResultSet rows = statement.executeQuery(sql);
			while (rows.next()) {
				val++;
				String k = rows.getString("EMAILID");
				Date v = rows.getTimestamp("LOPEN");
				// put adds new addresses and overwrites the time of known ones, but never removes
				// an entry, so addresses deleted from the table stay in the map.
				redZone.emailList.put(k, v);
			}
		} catch (SQLException e) {
			System.err.println(e);
			System.out.println("Error Connecting to database");
		}
	}
	
	
	/**
	 * The letters printed here must match the opt checks in updateConfigureRedZone, and 'h' is the
	 * exit key.
	 */
	public void RedZoneConfigMenu() {
		System.out.println(
				 "a)Change Receiver Email Password\n" 
				+"b)Change EncryptionOutputKey\n"
				+"c)Change Output File Location\n"
				+"d)Set Emails to Download.\n"
				+"e)Enter EmailId\n"
				+"f)ImapHost\n"
				+"g)ImapPort\n"
				
				+"h)Back ");
	}
	
	/**
	 * Runs the red zone menu until 'h' is entered. Each choice writes one REDZONE row, or the
	 * EMAIL table for 'd', and in most cases updates redZone as well. It returns false as soon as
	 * any SQLException occurs, leaving the loop, and returns true on a normal exit.
	 */
	public boolean updateConfigureRedZone( ) {	
		// Loads the current values first, so the "Present ..." prompts show stored data. On an
		// empty table this also seeds the rows the updates rely on.
		getRedZone();
		System.out.println("Enter New Configuration");		
		RedZoneConfigMenu();
		char opt = ixriRia.optionLine();
		String sql;
		while(opt != 'h') {
			try {
				if(opt == 'a') {
					
					System.out.print("Enter Email Password: ");
					String upValue = ixriRia.readPass();
					System.out.print("Confirm Password: ");
					String cpswrd = ixriRia.readPass();
							// On a mismatch, continue skips reading a new option, so the loop asks
							// again for the same setting until both entries match.
							if(!upValue.equals(cpswrd)) {
								System.out.println("Both Values Did not match");
								RedZoneConfigMenu();
								continue;
							}
					// The table gets the SHA.encrypt form and redZone gets the plain text, which
					// matches what updateRZone produces when it loads with SHA.decrypt.
					String secretKey= SHA.encrypt(upValue);			
					sql = "update REDZONE SET ITEMVALUE ='" + secretKey + "' WHERE KEYITEM ='ReceiverEmailPass'";
                    statement.executeUpdate(sql); 
                    redZone.setReceiverEmailPass(upValue); 
                    System.out.println("Rows Updated: 1");
				}
				
				if(opt == 'b') {
					
					System.out.print("Enter New Key: ");
					String upValue = ixriRia.readPass();
					System.out.print("Confirm Password: ");
					String cpswrd = ixriRia.readPass();
					if(!upValue.equals(cpswrd)) {System.out.println("Both Values Did not match");
					RedZoneConfigMenu();
					continue;} 
					
					String secretKey=SHA.encrypt(upValue);
					// If SHA.encrypt returns null, nothing is written and the same option is asked
					// again, because opt is unchanged.
					if(secretKey == null) {System.out.println("DB didnt update");continue;} 
                    sql = "update REDZONE SET ITEMVALUE ='" + secretKey + "' WHERE KEYITEM ='encryptionOutputKey'";
                    statement.executeUpdate(sql); 
                    redZone.setEncryptionOutputKey(upValue);
                    System.out.println("Rows Updated: 1");
				}
				if(opt == 'c') {
					System.out.print("Present Location: " + redZone.getOutPutFilePath() + "\nEnter New Location: ");
					String upValue = ixriRia.optionSLine();
					
					// The typed path goes through executeItemUpdate as a bound parameter, so any
					// quotes in it are stored as they were typed.
					sql = "update REDZONE SET ITEMVALUE = ? WHERE KEYITEM ='outPutFilePath'";
                    executeItemUpdate(sql, upValue); 
                    redZone.setOutPutFilePath(upValue);                    
                    System.out.println("Rows Updated: 1");
				}
				if(opt == 'd') {
					System.out.println("Present List\n");
					System.out.println(redZone.getEmailList());
					System.out.println("Enter New List: (Separated by ',')");
					// Addresses are lowercased here and again in emailList, so keys in
					// redZone.emailList compare case-insensitively.
					String emails = ixriRia.optionSLine().toLowerCase();
					
					
					emailList(emails);
                    
                    System.out.println("Rows Updated: 1");
				}
				if(opt == 'e') {
					System.out.print("Present EmailId: " + redZone.getEmailId());
					System.out.print("Enter New EmailId: ");
					String emailId = ixriRia.optionSLine().toLowerCase();
					
					redZone.setEmailId(emailId);
					sql = "update REDZONE SET ITEMVALUE = ? WHERE KEYITEM ='userId'";
                    executeItemUpdate(sql, emailId); 
                    redZone.setEmailId(emailId);
                    System.out.println("Rows Updated: 1");
				}
				
				if(opt == 'f') {
					System.out.println("ImapHost: ");
					String host = ixriRia.optionSLine();
					
					
					sql = "update REDZONE SET ITEMVALUE = ? WHERE KEYITEM ='host'";
                    executeItemUpdate(sql, host); 
                    redZone.setHost(host);
                    System.out.println("Rows Updated: 1");
				}
				
				if(opt == 'g') {
					System.out.println("ImapPort: ");
					String port = ixriRia.optionSLine();
					
					
					sql = "update REDZONE SET ITEMVALUE = ? WHERE KEYITEM ='port'";
                    executeItemUpdate(sql, port); 
                    redZone.setPort(port);
                    System.out.println("Rows Updated: 1");
				}
				RedZoneConfigMenu();				
				opt = ixriRia.optionLine();
				} catch (SQLException e) {
				System.out.println("Error Updating DATA");
				return false;
			}
		}

		return true;
	}

	
	/**
	 * Does the same job as updateRZone for the green zone. The two secret keys are stored
	 * encrypted and decrypted on load, and other keys are copied as they are.
	 */
	public void updateGZone(String k,String v) {	
		if (v == null || v.equals("null")) {
			return;
		}
		if (k.equals("inputFileLocation")) {
			greenZone.setInputFileLocation(v);
		}
		if (k.equals("internalEmail")) {
			greenZone.setInternalEmail(v);
		}
		if (k.equals("emailPassword")) {
			greenZone.setEmailPassword(SHA.decrypt(v));
		}
		if (k.equals("encryptionInputKey")) {
			greenZone.setEncryptionInputKey(SHA.decrypt(v));
		}
		if (k.equals("externalEmail")) {
			greenZone.setExternalEmail(v);
		}
		if (k.equals("host")) {
			greenZone.setHost(v);
		}
		if (k.equals("port")) {
			greenZone.setPort(v);
		}
	
	}

	/**
	 * Loads the GREENZONE rows into greenZone and seeds the seven key rows with null values when
	 * the table is empty. A read failure leaves val at 0, so the seeding is also tried then.
	 */
	public void getGreenZone() {
		String sql = "Select * from GREENZONE";
		int val = 0;
		try {
			ResultSet rows = statement.executeQuery(sql);
			while (rows.next()) {
				val++;
				String k = rows.getString("KEYITEM");
				String v = rows.getString("ITEMVALUE");
				updateGZone(k,v);
			}
		} catch (SQLException e) {
			System.out.println("Error Connecting to database");
		}
		if(val == 0) {
			try {
				sql="insert  into GREENZONE (KEYITEM) values ('inputFileLocation')";
				statement.execute(sql);
				sql="insert  into GREENZONE (KEYITEM) values ('internalEmail')";
				statement.execute(sql);
				sql="insert  into GREENZONE (KEYITEM) values ('emailPassword')";
				statement.execute(sql);
				sql="insert  into GREENZONE  (KEYITEM) values ('encryptionInputKey')";
				statement.execute(sql);
				sql="insert  into GREENZONE  (KEYITEM) values ('externalEmail')";
				statement.execute(sql);
				sql="insert  into GREENZONE  (KEYITEM) values ('host')";
				statement.execute(sql);
				sql="insert  into GREENZONE  (KEYITEM) values ('port')";
				statement.execute(sql);
			} catch (SQLException e) {
				System.err.println(e);
				System.out.println("Error fetching cloumns to database");
			}
		}
	}

	public void GreenZoneConfigMenu() {
		System.out.println(
				 "a)Input File Location\n" 
				+"b)Change EncryptionInputKey\n"
				+"c)EmailId\n"
				+"d)Email Password\n"
				+"e)InternalEmail\n"
				+"f)host\n"
				+"g)port\n"
				
				+"h)Back ");
	}
	
	
	/**
	 * Writes each choice to GREENZONE but never changes greenZone and does not load first. The
	 * in-memory values, including those shown by option 'a', only change when getGreenZone runs
	 * again.
	 */
	public boolean updateConfigureGreenZone( ) {	
		System.out.println("Enter New Configuration");		
		GreenZoneConfigMenu();
		char opt = ixriRia.optionLine();
		String sql;
		while(opt != 'h') {
			try {
				if(opt == 'a') {
					System.out.print("Present Location: " + greenZone.getInputFileLocation() + "\nEnter New Location: ");
					String upValue = ixriRia.optionSLine();
					
					sql = "update GREENZONE SET ITEMVALUE = ? WHERE KEYITEM ='inputFileLocation'";
                    executeItemUpdate(sql, upValue); 
                    System.out.println("Rows Updated: 1");
				}
				
				if(opt == 'b') {
					
					System.out.print("Enter New Key: ");
					String upValue = ixriRia.readPass();
					System.out.print("Confirm Password: ");
					String cpswrd = ixriRia.readPass();
							if(!upValue.equals(cpswrd)) {System.out.println("Both Values Did not match");
							GreenZoneConfigMenu();
							continue;} 
							String secretKey=SHA.encrypt(upValue);
							if(secretKey == null) {System.out.println("DB didnt update");continue;}
                            sql = "update GREENZONE SET ITEMVALUE ='" + secretKey + "' WHERE KEYITEM ='encryptionInputKey'";
                            statement.executeUpdate(sql); 
                            System.out.println("Rows Updated: 1");
				}
				if(opt == 'c') {
					System.out.print("Enter Email: ");
					String upValue = ixriRia.optionSLine().toLowerCase();
					
					
					// Option 'c', shown as EmailId, writes the externalEmail key. The value is
					// lowercased before storing.
					sql = "update GREENZONE SET ITEMVALUE = ? WHERE KEYITEM ='externalEmail'";
                    executeItemUpdate(sql, upValue); 
                    System.out.println("Rows Updated: 1");
				}
				if(opt == 'd') {
					System.out.print("Enter Password: ");
					String upValue = ixriRia.readPass();
					System.out.print("Confirm Password: ");
					String cpswrd = ixriRia.readPass();
							if(!upValue.equals(cpswrd)) {System.out.println("Both Values Did not match");
							GreenZoneConfigMenu();
							continue;
							}            
							// Unlike option 'b', no null check is made here, so the outcome of
							// SHA.encrypt is concatenated into the statement as it is.
							String secretKey= SHA.encrypt(upValue);
                    
                    sql = "update GREENZONE SET ITEMVALUE ='" + secretKey + "' WHERE KEYITEM ='emailPassword'";
                    statement.executeUpdate(sql); 
                    System.out.println("Rows Updated: 1");
				}
				if(opt == 'e') {
					System.out.print("Enter Internal Email: ");
					String upValue = ixriRia.optionSLine().toLowerCase();
					
					
					sql = "update GREENZONE SET ITEMVALUE = ? WHERE KEYITEM ='internalEmail'";
                    executeItemUpdate(sql, upValue); 
                    System.out.println("Rows Updated: 1");
				}
				if(opt == 'f') {
					System.out.println("Enter host");
					String upValue = ixriRia.optionSLine();
					
					
					sql = "update GREENZONE SET ITEMVALUE = ? WHERE KEYITEM ='host'";
                    executeItemUpdate(sql, upValue); 
                    System.out.println("Rows Updated: 1");
				}
				if(opt == 'g') {
					System.out.println("Enter port");
					String upValue = ixriRia.optionSLine();
					
					
					sql = "update GREENZONE SET ITEMVALUE = ? WHERE KEYITEM ='port'";
                    executeItemUpdate(sql, upValue); 
                    System.out.println("Rows Updated: 1");
				}
				
				GreenZoneConfigMenu();				
				opt = ixriRia.optionLine();
				} catch (SQLException e) {
				System.out.println("Error Updating DATA");
				return false;
			}
		}

		return true;
	}


	public  String getZoneAdminPass() {
		return zoneAdminPass;
	}

	public  void setZoneAdminPass(String zoneAdminPass) {
		this.zoneAdminPass = zoneAdminPass;
	}

	/**
	 * Closes the shared Connection. After this, setConnection must run again before any other
	 * database method.
	 */
	public boolean disconnect() {
		try {
			connection.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * Only the "green" argument prints anything. Other values are ignored.
	 */
	public void showZone(String zone) {
		if(zone.equals("green")){System.out.println(greenZone.toString());}
	}

	/**
	 * The table name is joined into the DDL text as given, and IF EXISTS makes a missing table
	 * count as success.
	 */
	public boolean dropTable(String table) {
		String sql = " DROP TABLE if exists " + table;
		try {
			statement.execute(sql);
			return true;
		} catch (SQLException e) {
			System.out.println("Updation Error");
			return false;
		}
	}

	/**
	 * Checks a typed password by comparing its SHA.encrypt form with the stored one. It returns
	 * false when no admin password row exists or the query fails.
	 */
	public boolean checkPass(String password) {
		String hashPassword =SHA.encrypt(password);
		// Once cached, the value in zoneAdminPass decides the result and the database is not read
		// again.
		if(zoneAdminPass != null) {
			if(zoneAdminPass.equals(hashPassword)) {
				return true;
			}else return false;
		}
		try {
			
			String sql = "select * from ADMINPASS where ID=1";
			ResultSet rows= statement.executeQuery(sql);
			if (rows.next()) {
				// The stored form is cached before the comparison, so later checks skip the query
				// even when this one fails.
				setZoneAdminPass(rows.getString("PASSWORD"));
				if(rows.getString("PASSWORD").equals(hashPassword)) {return true;}	
				else return false;
			}else return false;
		} catch (SQLException e) {

			e.printStackTrace();
		}
		System.out.println("ErrorConnection");
		return false;
				
	}
	
	/**
	 * Stores the first admin password as the ID 1 row and caches it. It returns false if the
	 * connection check fails or the insert fails.
	 */
	public boolean setAdminPass(String pass) {
		
		try {
			// Checks isClosed before the insert, so a closed connection is reported before the
			// password is encrypted.
			System.out.println("Connection to DataBase: " + !connection.isClosed());
		} catch (SQLException e1) {
			System.out.println("Error Connection with the DataBase.");
			e1.printStackTrace();
			return false;
			
		}
		
		String hashPassword =SHA.encrypt(pass);
		String sql = "Insert into ADMINPASS values (1,'" + hashPassword + "')";
			try {				
				statement.executeUpdate(sql);
				setZoneAdminPass(hashPassword);
				return true;
			} catch (SQLException e) {
				// ID is the primary key, so a second insert for ID 1 fails, and a failed insert is
				// reported as the value already existing.
				System.out.println("Value Already Exist. Try updating using old password.");
				return false;
			}
	}
	
	
	/**
	 * Replaces the admin password only when the old one matches. Both values are encrypted first,
	 * and if either result is null nothing is changed and false is returned.
	 */
	public boolean updateAdminPass(String pass,String oldPass) {
			String hashPasswordNew =SHA.encrypt(pass);
			String hashPasswordOld =SHA.encrypt(oldPass);
			if(hashPasswordNew == null || hashPasswordOld == null) {return false;}
			try {
				// Matching on the stored password instead of ID means a wrong old password updates
				// no rows.
				String sql = "UPDATE ADMINPASS SET PASSWORD ='" + hashPasswordNew + "' WHERE PASSWORD ='" + hashPasswordOld + "'";
                int rows = statement.executeUpdate(sql);
                // Zero updated rows means the old password didn't match. The cache is left alone
                // and false is returned.
                if(rows==0) {return false;}
                System.out.println("Rows Updated: " + rows);
			} catch (SQLException e) {
				System.out.println("SQLERROR");
				e.printStackTrace();				
				return false;
			}
			// The cache is updated only after a successful UPDATE, so checkPass then accepts the
			// new password without a query.
			setZoneAdminPass(hashPasswordNew);
		return true;
	}

	
	public boolean updateEmailLastOpen() {
		return true;
	}
	
	public boolean emailList(String emails) {
		PreparedStatement pStmt = null; 
		emails = emails.toLowerCase().replaceAll(" ", "");
		String[] emailList = emails.split(",");
        int addedmails = 0;
        HashMap<String, Date> newList = new HashMap<String, Date>();
		try {
			// Reloads redZone.emailList, so the known/unknown test below compares against the
			// table's current rows.
			getRedZone();
				for (String email : emailList) {

					// The map is not changed inside this loop, so the test uses only the addresses
					// known before the call.
					if (!redZone.emailList.containsKey(email)) {
						pStmt = connection.prepareStatement("insert into email (EMAILID , LOPEN) values(?,?)");
						pStmt.setString(1, email);
						pStmt.setTimestamp(2, null);
						newList.put(email, null);
						addedmails++;
					} else {
						pStmt = connection.prepareStatement(
								"update email set email.LOPEN = ? where EMAIL.emailid = ?");
						// The stored Date is copied into a Timestamp for JDBC, and a null time
						// stays null.
						Timestamp sqlTS = redZone.emailList.get(email) == null ? null : new Timestamp(redZone.emailList.get(email).getTime());
						pStmt.setTimestamp(1, sqlTS);
						pStmt.setString(2, email);
						newList.put(email, redZone.emailList.get(email));
						addedmails++;
					}
					// Each statement is prepared, run and closed once per address. An SQLException
					// ends the loop and returns false, and addresses already written stay written.
					pStmt.executeUpdate();
					pStmt.close();
				}
		} catch (SQLException e1) {
			e1.printStackTrace();
			return false;
		}
		System.out.println("Emails set for download: " + addedmails);
		return true;
	}
	
	/**
	 * Marks every address in redZone.emailList as opened now, one UPDATE per address.
	 */
	public void upDBDate() {
			Date date = new Date();
            // The time is taken once before the loop, so all addresses get the same LOPEN value.
            Timestamp sqlTS = new Timestamp(date.getTime());
			for (Map.Entry<String, Date> set : redZone.emailList.entrySet()) {
						PreparedStatement pStmt = null;
		                try {
 
		                    pStmt = connection.prepareStatement(
									"update email SET LOPEN = ? where emailid = ?");
		                    pStmt.setTimestamp(1, sqlTS);
		                    pStmt.setString(2, set.getKey());
		                    pStmt.executeUpdate();
		                    pStmt.close();
 
		                } catch (SQLException e) {
		                    // A failed update is only printed, and the loop moves on to the next
		                    // address.
		                    e.printStackTrace();
		                }
		                // Reloads redZone after each update, so the in-memory times follow the
		                // table.
		                getRedZone();



			}
}

	
	
	/**
	 * Moves the contents of ./encryptedZip into the destination folder, creating both folders when
	 * missing. The source folder is deleted only after the whole copy succeeds. On an IOException
	 * it returns false and the source is kept.
	 */
	public boolean sendRedZone(String destination) {
		File dir = new File("./encryptedZip");
		
		File dest = new File(destination);
		
		if(!dir.exists()) {
			dir.mkdirs();
		}
		if(!dest.exists()) {
			dest.mkdirs();
		}
		try {
			copyDirectory(dir, dest);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Invalid Location");
			return false;
		}
		ZippingAes256.deleteDirectory(dir);
	return true;
	}
	
	/**
	 * Copies a file or folder tree by recursion: folders are created and walked entry by entry,
	 * and files are streamed. An existing target file is overwritten, because FileOutputStream
	 * truncates it.
	 */
	public void copyDirectory(File sourceLocation , File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
			targetLocation.mkdir();
			}
			// Each entry is copied under the same name, so the target tree mirrors the source, for
			// example src/a/b.zip becomes dest/a/b.zip.
			String[] files = sourceLocation.list();
			for (int i = 0; i < files.length; i++) {
			copyDirectory(new File(sourceLocation, files[i]), new File(targetLocation, files[i]));
			}
		} else {
			try (InputStream in = new FileInputStream(sourceLocation);
					OutputStream out = new FileOutputStream(targetLocation)) {
	
			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, and each pass writes only the len bytes actually
			// read, so the last partial chunk is copied exactly.
			while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
			}
			}
		}
	}

	/**
	 * Printed again after each choice in updateConfigureOrangeZone, and 'o' is the exit key.
	 */
	public void OrangeZoneConfigMenu() {
		System.out.println(
				 "a)Red File Location\n" 
				+"b)outPutFileLocation\n"
				+"c)greenDriveLocation\n"
				+"d)encryptionOutputKey\n"
				+"e)encryptionInput\n"
				+"f)GreenZoneHost\n"
				+"g)GreenZonePort\n"
				+"h)GreenZoneUser\n"
				+"i)GreenZonePassword\n"
				+"j)OutputZoneHost\n"
				+"k)OutputZonePort\n"
				+"l)OutputZoneUser\n"
				+"m)OutputZonePassword\n"
				+"n)SanitizedFileLocation\n"
				+"o)Back ");
	}


	/**
	 * Runs the orange zone menu. Locations and keys go to ORANGEZONE and SFTP settings go to the
	 * SFTP table, and each choice also updates orangeZone, sftpGreen or sftpOutput. getOrangeZone
	 * runs first so the objects and seeded rows exist.
	 */
	public void updateConfigureOrangeZone( ) {	
		getOrangeZone();
		System.out.println("Enter New Configuration");		
		// Used only by option 'k'. Every other option reads through ixriRia.
		Scanner sc = new Scanner(System.in);
		System.out.println(
				"a)Red File Location\n" 
				+"b)outPutFileLocation\n"
				+"c)greenDriveLocation\n"
				+"d)encryptionOutputKey\n"
				+"e)encryptionInput\n"
				+"f)GreenZoneHost\n"
				+"g)GreenZonePort\n"
				+"h)GreenZoneUser\n"
				+"i)GreenZonePassword\n"
				+"j)OutputZoneHost\n"
				+"k)OutputZonePort\n"
				+"l)OutputZoneUser\n"
				+"m)OutputZonePassword\n"
				+"n)SanitizedFileLocation\n"
				+"o)Back ");
		char opt = ixriRia.optionLine();
		String sql;
		// The try wraps the whole loop, so any exception, such as a non-numeric port, prints a
		// message and ends the menu.
		try {
		while(opt != 'o') {
			
				switch(opt) {
					case 'a':
						System.out.println("Red File Location");
						String upValue = ixriRia.optionSLine();
						
						
						// The table name is given as OrangeZone but refers to the ORANGEZONE
						// table, because H2 folds unquoted names to upper case.
						sql = "update OrangeZone SET ITEMVALUE = ? WHERE KEYITEM ='redFileLocation'";
						executeItemUpdate(sql, upValue); 
						orangeZone.setRedFileLocation(upValue); 
						System.out.println("added");
						break;
					case 'b':
						System.out.println("outPutFileLocation");
						upValue = ixriRia.optionSLine();
						
						
						sql = "update OrangeZone SET ITEMVALUE = ? WHERE KEYITEM ='outPutFileLocation'";
						executeItemUpdate(sql, upValue); 
						orangeZone.setOutPutFileLocation(upValue); 
						System.out.println("added");
						break;
					case 'c':
						System.out.println("greenFileLocation");
						upValue = ixriRia.optionSLine();
						
						
						sql = "update OrangeZone SET ITEMVALUE = ? WHERE KEYITEM ='greenFileLocation'";
						executeItemUpdate(sql, upValue); 
						orangeZone.setGreenFileLocation(upValue); 
						System.out.println("added");
						break;
					case 'd':
						System.out.println("encryptionOutputKey");
						 upValue = ixriRia.readPass();
						 String cpswrd = ixriRia.readPass();
								// Here break only leaves the switch, so unlike the red and green
								// menus a mismatch falls through to showing the menu again and
								// reading a new option.
								if(!upValue.equals(cpswrd)) {
									System.out.println("Both Values Did not match");
									OrangeZoneConfigMenu();
									break;
								}   
								// Option 'd' writes the key encryptionOutput, the same name that
								// getOrangeZone seeds and updateOZone reads.
								sql = "update OrangeZone SET ITEMVALUE ='" + SHA.encrypt(upValue) + "' WHERE KEYITEM ='encryptionOutput'";
								statement.executeUpdate(sql); 
								orangeZone.setEncryptionOutput(upValue); 
								System.out.println("added");
								break;
					case 'e':
						System.out.println("encryptionInput");
						 upValue = ixriRia.readPass();
						 cpswrd = ixriRia.readPass();
								if(!upValue.equals(cpswrd)) {
									System.out.println("Both Values Did not match");
									OrangeZoneConfigMenu();
									break;
								}              
							
								sql = "update OrangeZone SET ITEMVALUE ='" + SHA.encrypt(upValue) + "' WHERE KEYITEM ='encryptionInput'";
								statement.executeUpdate(sql); 
								orangeZone.setEncryptionInput(upValue); 
								System.out.println("added");
								break;
					case 'f':
						System.out.println("GreenZoneHost");
						upValue = ixriRia.optionSLine();
						
						
						sql = "update SFTP SET ITEMVALUE = ? WHERE KEYITEM ='SFTPHOSTG'";
						executeItemUpdate(sql, upValue); 
						sftpGreen.setSFTPHOST(upValue); 
						System.out.println("added");
						break;
					case 'g':
						System.out.println("GreenZonePort"); {
						// The port is parsed to an int before storage. For example, "2222" is
						// stored as the text 2222, and updateServerZone parses it back on load.
						int port = Integer.parseInt(ixriRia.optionSLine()); 
						sql = "update SFTP SET ITEMVALUE ='" + port + "' WHERE KEYITEM ='SFTPPORTG'";
						statement.executeUpdate(sql); 
						sftpGreen.setSFTPPORT(port); 
						System.out.println("added");
						break;
					}
					case 'h':
						System.out.println("GreenZoneUser");
						 upValue = ixriRia.optionSLine();
						
						
						sql = "update SFTP SET ITEMVALUE = ? WHERE KEYITEM ='SFTPUSERG'";
						executeItemUpdate(sql, upValue); 
						sftpGreen.setSFTPUSER(upValue); 
						System.out.println("added");
						break;
					case 'i':
						 System.out.println("GreenZonePassword");
								 upValue = ixriRia.readPass();
								 cpswrd = ixriRia.readPass();
								if(!upValue.equals(cpswrd)) {
									System.out.println("Both Values Did not match");
									OrangeZoneConfigMenu();
									break;
								}              
							
								sql = "update SFTP SET ITEMVALUE ='" + SHA.encrypt(upValue) + "' WHERE KEYITEM ='SFTPPASSG'";
								statement.executeUpdate(sql); 
								sftpGreen.setSFTPPASS(upValue); 
								System.out.println("added");
								break;
					case 'j':
						System.out.println("OutputLocationHost");
						upValue = ixriRia.optionSLine();
						
						
						sql = "update SFTP SET ITEMVALUE = ? WHERE KEYITEM ='SFTPHOSTO'";
						executeItemUpdate(sql, upValue); 
						sftpOutput.setSFTPHOST(upValue); 
						System.out.println("added");
						break;
					case 'k':
						System.out.println("OutputPort");
						// A port that is not a number throws NumberFormatException here, which the
						// catch at the end turns into an exit from the menu.
						int outputPort = Integer.parseInt(sc.nextLine()); 
						sql = "update SFTP SET ITEMVALUE ='" + outputPort + "' WHERE KEYITEM ='SFTPPORTO'";
						statement.executeUpdate(sql); 
						sftpOutput.setSFTPPORT(outputPort); 
						System.out.println("added");
						break;
					case 'l':
						System.out.println("OutputUser");
						upValue = ixriRia.optionSLine();
						
						
						sql = "update SFTP SET ITEMVALUE = ? WHERE KEYITEM ='SFTPUSERO'";
						executeItemUpdate(sql, upValue); 
						sftpOutput.setSFTPUSER(upValue);
						System.out.println("added");
						break;
					case 'm':
						System.out.println("OutputPassword");
						 upValue = ixriRia.readPass();
						 cpswrd = ixriRia.readPass();
								if(!upValue.equals(cpswrd)) {
									System.out.println("Both Values Did not match");
									OrangeZoneConfigMenu();
									break;
								}              
							
								sql = "update SFTP SET ITEMVALUE ='" + SHA.encrypt(upValue) + "' WHERE KEYITEM ='SFTPPASSO'";
								statement.executeUpdate(sql); 
								sftpOutput.setSFTPPASS(upValue); 
								System.out.println("added");
								break;
						case 'n':
											System.out.println("SanitizedFileLocation");
											upValue = ixriRia.optionSLine();
											
											
											sql = "update OrangeZone SET ITEMVALUE = ? WHERE KEYITEM ='sanitizedFileLocation'";
											executeItemUpdate(sql, upValue); 
											orangeZone.setSanitizedFileLocation(upValue); 
											System.out.println("added");
											break;
					}
			
			
				// Runs after every case, including one that matched no letter, so an unknown key
				// just shows the menu again.
				OrangeZoneConfigMenu();				
				opt = ixriRia.optionLine();
			}
			 
		} catch (Exception e) {
				// Catches every Exception, so the caller gets no signal of failure apart from this
				// printed line.
				System.out.println("error updating orangeZone." + e);
		}
	}

			
	/**
	 * Copies one ORANGEZONE row into orangeZone. The two encryption keys are decrypted, and an
	 * unknown key or a null value changes nothing.
	 */
	public void updateOZone(String k,String v) {	
				if (v == null || v.equals("null")) {
					return;
				}
				if (k.equals("redFileLocation")) {
					orangeZone.setRedFileLocation(v);
				}
				if (k.equals("outPutFileLocation")) {
					orangeZone.setOutPutFileLocation(v);
				}
				if (k.equals("greenFileLocation")) {
					orangeZone.setGreenFileLocation(v);
				}
				if (k.equals("sanitizedFileLocation")) {
					orangeZone.setSanitizedFileLocation(v);
				}
				if (k.equals("encryptionOutput")) {
					orangeZone.setEncryptionOutput(SHA.decrypt(v));
				}
				if (k.equals("encryptionInput")) {
					orangeZone.setEncryptionInput(SHA.decrypt(v));
				}
				
			
			}
			/**
			 * Copies one SFTP row into sftpGreen or sftpOutput depending on the key's G or O
			 * ending. Passwords are decrypted and ports parsed.
			 */
			public void updateServerZone(String k,String v) {	
				if (v == null || v.equals("null")) {
					return;
				}
				if (k.equals("SFTPHOSTG")) {
					sftpGreen.setSFTPHOST(v);
				}
				if (k.equals("SFTPPORTG")) {
					// A stored port that is not a number throws NumberFormatException, which
					// getOrangeZone does not catch, so it reaches the caller.
					sftpGreen.setSFTPPORT(Integer.parseInt(v));
				}
				if (k.equals("SFTPUSERG")) {
					sftpGreen.setSFTPUSER(v);
				}
				if (k.equals("SFTPPASSG")) {
					sftpGreen.setSFTPPASS(SHA.decrypt(v));
				}
				if (k.equals("SFTPHOSTO")) {
					sftpOutput.setSFTPHOST(v);
				}
				if (k.equals("SFTPPORTO")) {
					sftpOutput.setSFTPPORT(Integer.parseInt(v));
				}
				if (k.equals("SFTPUSERO")) {
					sftpOutput.setSFTPUSER(v);
				}
				if (k.equals("SFTPPASSO")) {
					sftpOutput.setSFTPPASS(SHA.decrypt(v));
				}
				
			
			}
			

	// Loads the orange zone and SFTP settings; seeds the key rows when nothing was found.
	public void getOrangeZone() {
		String sql = "Select * from ORANGEZONE";
		int val = 0;
		try {
			ResultSet rows = statement.executeQuery(sql);
			while (rows.next()) {
				val++;
				String k = rows.getString("KEYITEM");
				String v = rows.getString("ITEMVALUE");
				updateOZone(k,v);
			}
		} catch (SQLException e) {
			System.err.println(e);
			System.out.println("Error getRedZoneConnecting to database");
		}
		// A read failure also leaves val at 0, so seeding is tried in that case too.
		if(val == 0) {
			try {
				sql="insert  into ORANGEZONE (KEYITEM) values ('redFileLocation')";
				statement.execute(sql);
				sql="insert  into ORANGEZONE (KEYITEM) values ('outPutFileLocation')";
				statement.execute(sql);
				sql="insert  into ORANGEZONE (KEYITEM) values ('greenFileLocation')";
				statement.execute(sql);
				sql="insert  into ORANGEZONE (KEYITEM) values ('encryptionInput')";
				statement.execute(sql);
				sql="insert  into ORANGEZONE (KEYITEM) values ('encryptionOutput')";
				statement.execute(sql);
				sql="insert  into ORANGEZONE (KEYITEM) values ('sanitizedFileLocation')";
				statement.execute(sql);
			} catch (SQLException e) {
				System.err.println(e);
				System.out.println("Error fetching cloumns to database");
			}
		}
		
		// val is not reset before this query, so the SFTP rows are seeded only when ORANGEZONE
		// also had no rows. If ORANGEZONE had rows and SFTP is empty, nothing is seeded here.
		sql = "Select * from SFTP";		

		try {
			ResultSet rows = statement.executeQuery(sql);
			while (rows.next()) {
				val++;
				String k = rows.getString("KEYITEM");
				String v = rows.getString("ITEMVALUE");
				updateServerZone(k,v);
			}
		} catch (SQLException e) {
			System.err.println(e);
			System.out.println("Error getOrangeConnecting to database");
		}
		// The eight key rows are inserted with null values, so the menu's SFTP updates have rows
		// to change. updateServerZone skips null values, so the objects keep their defaults.
		if(val == 0) {
			try {
				sql="insert  into SFTP (KEYITEM) values ('SFTPHOSTG')";
				statement.execute(sql);
				sql="insert  into SFTP (KEYITEM) values ('SFTPPORTG')";
				statement.execute(sql);
				sql="insert  into SFTP (KEYITEM) values ('SFTPUSERG')";
				statement.execute(sql);
				sql="insert  into SFTP (KEYITEM) values ('SFTPPASSG')";
				statement.execute(sql);
				sql="insert  into SFTP (KEYITEM) values ('SFTPHOSTO')";
				statement.execute(sql);
				sql="insert  into SFTP (KEYITEM) values ('SFTPPORTO')";
				statement.execute(sql);
				sql="insert  into SFTP (KEYITEM) values ('SFTPUSERO')";
				statement.execute(sql);
				sql="insert  into SFTP (KEYITEM) values ('SFTPPASSO')";
				statement.execute(sql);
			} catch (SQLException e) {
				System.err.println(e);
				System.out.println("Error fetching cloumns to database");
			}
		}
	}
}
