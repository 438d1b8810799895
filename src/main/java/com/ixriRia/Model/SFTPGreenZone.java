/*
 * Holds the SFTP host, port, user and password of the green-side server that ixriRia's option 'c'
 * uploads encrypted files to. isComplete treats a port of 0, the int default, as unset, and
 * toString masks the password.
 */
package com.ixriRia.Model;

public class SFTPGreenZone {
		
		String SFTPHOST ;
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
			return "SFTPGreenZone [SFTPHOST=" + SFTPHOST + ", SFTPPORT=" + SFTPPORT + ", SFTPUSER=" + SFTPUSER
					+ ", SFTPPASS=" + (SFTPPASS==null ? "null":"entered") + "]";
		}
		public boolean isComplete(){
			if(SFTPHOST == null || SFTPPORT==0 || SFTPUSER==null || SFTPPASS==null){
				return false;
			}
			return true;
		}
	
}
