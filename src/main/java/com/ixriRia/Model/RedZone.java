/*
 * Holds the red-zone mail account (address, password, host and port), the output path and output
 * encryption key, and a map from strings to dates kept in emailList. isComplete needs every string
 * set and at least one map entry, so an empty map alone keeps the zone unconfigured. ixriRia's
 * option 'a' passes the map, address, password, host and port to MailImap.recieve and encrypts
 * with the output key.
 */
package com.ixriRia.Model;

import java.util.Date;
import java.util.HashMap;

public class RedZone {

	private String ReceiverEmailPass;
	private String outPutFilePath;
	private String encryptionOutputKey;
	private String emailId;
	
	
	private String host;
	private String port;
	
	

	
	@Override
	public String toString() {
		return "RedZone [ReceiverEmailPass=" + (ReceiverEmailPass==null ? "null":"entered") + ", outPutFilePath=" + outPutFilePath + ", encryptionOutputKey="
		+ (encryptionOutputKey==null ? "null":"entered")+ ", emailId=" + emailId + ", host=" + host
				+ ", port=" + port + ", emailList=" + emailList + "]";
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public HashMap<String,Date> emailList = new HashMap<String,Date>();
	
	public HashMap<String, Date> getEmailList() {
		return emailList;
	}
	public void setEmailList(HashMap<String, Date> emailList) {
		this.emailList = emailList;
	}
	/**
	 * While the current map is empty the given map replaces it by reference, so later changes
	 * through either reference are seen by both; otherwise its entries are copied in and, for a
	 * key already present, the new date replaces the old one.
	 */
	public void addEmailList(HashMap<String, Date> newListEmail) {
		if(emailList.size()==0){
			this.emailList=newListEmail;
		}else{
			this.emailList.putAll(newListEmail);
		}
		
	}
	public String getReceiverEmailPass() {
		return ReceiverEmailPass;
	}
	public void setReceiverEmailPass(String ReceiverEmailPass) {
		this.ReceiverEmailPass = ReceiverEmailPass;
	}
	public String getOutPutFilePath() {
		return outPutFilePath;
	}
	public void setOutPutFilePath(String outPutFilePath) {
		this.outPutFilePath = outPutFilePath;
	}
	public String getEncryptionOutputKey() {
		return encryptionOutputKey;
	}
	public void setEncryptionOutputKey(String encryptionOutputKey) {
		this.encryptionOutputKey = encryptionOutputKey;
	}
	
	public boolean isComplete(){
		if(emailList.size() == 0 || outPutFilePath == null || ReceiverEmailPass ==null || encryptionOutputKey ==null || emailId ==null || host ==null || port ==null)
			return false;
		return true;
	}
	public RedZone(){
		this.encryptionOutputKey = null;
		this.outPutFilePath=null;
		this.emailId = null;
		this.port = null;
		this.host=null;
	}
	/**
	 * Sets only the password, path and key; the address, host and port stay null and the map stays
	 * empty, so isComplete still returns false.
	 */
	public RedZone(String ReceiverEmailPass, String outPutFilePath, String encryptionOutputKey) {
		super();
		this.ReceiverEmailPass = ReceiverEmailPass;
		this.outPutFilePath = outPutFilePath;
		this.encryptionOutputKey = encryptionOutputKey;
	}
	
}
