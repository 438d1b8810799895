/*
 * Holds the green-zone settings as strings: an input file location, internal and external mail
 * addresses, a mail password, an input decryption key, and a mail host and port. isComplete
 * returns true only when none of the seven is null, and ixriRia's option 'd' uses that result to
 * choose between forwarding mail and asking for configuration.
 */
package com.ixriRia.Model;

public class GreenZone {
	
	private String inputFileLocation;
	private String internalEmail;
	private String externalEmail;
	
	private String emailPassword;
	/**
	 * Set to null explicitly, the same as the default the other fields get, so isComplete fails
	 * until setEncryptionInputKey is called.
	 */
	private String encryptionInputKey =null;
	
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
	public String getExternalEmail() {
		return externalEmail;
	}
	public void setExternalEmail(String externalEmail) {
		this.externalEmail = externalEmail;
	}
	private String host;
	private String port;
	
	
	
	public String getInputFileLocation() {
		return inputFileLocation;
	}
	public void setInputFileLocation(String inputFileLocation) {
		this.inputFileLocation = inputFileLocation;
	}
	public String getInternalEmail() {
		return internalEmail;
	}
	public void setInternalEmail(String internalEmail) {
		this.internalEmail = internalEmail;
	}
	public String getEmailPassword() {
		return emailPassword;
	}
	public void setEmailPassword(String emailPassword) {
		this.emailPassword = emailPassword;
	}
	public String getEncryptionInputKey() {
		return encryptionInputKey;
	}
	public void setEncryptionInputKey(String encryptionInputKey) {
		this.encryptionInputKey = encryptionInputKey;
	}
	public boolean isComplete(){
		if(inputFileLocation==null || internalEmail==null || emailPassword ==null || encryptionInputKey ==null || host==null || port==null || externalEmail==null ){
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		// The password and key are printed only as "entered" or "null", never as their values,
		// while the addresses, path, host and port appear as stored.
		return "GreenZone [inputFileLocation=" + inputFileLocation + ", internalEmail=" + internalEmail
				+ ", externalEmail=" + externalEmail + ", emailPassword=" + (emailPassword==null ? "null":"entered") + ", encryptionInputKey=" + (encryptionInputKey==null ? "null":"entered") + ", host=" + host + ", port="
				+ port + "]";
	}
	
	
}
