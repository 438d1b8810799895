package com.ixriRia.Model;

/**
 * SFTP target on the orange side, used both to push decrypted files and to fetch sanitized ones.
 */
public class SFTPOutputOrange {
	/**
	 * These fields start empty, so a new instance fails isComplete until the orange configure
	 * menu has set them.
	 */
	String SFTPHOST;
	int SFTPPORT;
	String SFTPUSER;
	String SFTPPASS;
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
	 * This fails while a value is unset or the port is 0.
	 */
	public boolean isComplete(){
		if(SFTPHOST == null || SFTPPORT==0 || SFTPUSER==null || SFTPPASS==null){
			return false;
		}
		return true;
	}
}
