package com.ixriRia.Model;

/**
 * SFTP target on the orange side, used both to push decrypted files and to fetch sanitized ones.
 */
public class SFTPOutputOrange {
	/**
	 * These fields start filled in, so a new instance already passes isComplete. 22 is the
	 * standard SSH port.
	 */
	String SFTPHOST ="203.0.113.10";
	int SFTPPORT =22;
	String SFTPUSER="root";
	String SFTPPASS="SFTP_PASSWORD_PLACEHOLDER";
	public String getSFTPHOST() {
		return SFTPHOST;
	}
	public void setSFTPHOST(String sFTPHOST) {
		SFTPHOST = sFTPHOST;
	}
	public int getSFTPPORT() {
		return SFTPPORT;
	}
	public void setSFTPPORT(int sFTPPORT) {
		SFTPPORT = sFTPPORT;
	}
	public String getSFTPUSER() {
		return SFTPUSER;
	}
	public void setSFTPUSER(String sFTPUSER) {
		SFTPUSER = sFTPUSER;
	}
	public String getSFTPPASS() {
		return SFTPPASS;
	}
	public void setSFTPPASS(String sFTPPASS) {
		SFTPPASS = sFTPPASS;
	}
	@Override
	public String toString() {
		return "SFTPOutputOrange [SFTPHOST=" + SFTPHOST + ", SFTPPORT=" + SFTPPORT + ", SFTPUSER=" + SFTPUSER
				+ ", SFTPPASS=" + (SFTPPASS==null ? "null":"entered") + "]";
	}
	/**
	 * This fails only if a setter clears a value or sets the port to 0.
	 */
	public boolean isComplete(){
		if(SFTPHOST == null || SFTPPORT==0 || SFTPUSER==null || SFTPPASS==null){
			return false;
		}
		return true;
	}
}
