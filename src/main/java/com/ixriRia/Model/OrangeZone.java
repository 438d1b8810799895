/*
 * Holds the orange-zone paths and keys for two separate flows and checks each flow on its own. The
 * send check covers the output location, the red file location and the input key, which ixriRia's
 * option 'b' needs to decrypt red-zone files and upload them. The receive check covers the green
 * file location, the output key and the sanitized location, which option 'c' uses. dataSend and
 * dataRecieve print only the fields of their own flow, so a failed check shows what that flow is
 * missing.
 */
package com.ixriRia.Model;

public class OrangeZone {

	private String outPutFileLocation=null;
	private String redFileLocation=null;
	private String greenFileLocation=null;
	/**
	 * Unlike the other fields it has no initializer and is nulled in the constructor instead;
	 * every field stays null until its setter runs, so a new instance fails both checks.
	 */
	private String SanitizedFileLocation;
	private String encryptionInput=null;
	private String encryptionOutput=null;

	
	/**
	 * Covers only the send flow; the receive fields may still be null when this returns true.
	 */
	public boolean isCompleteSend(){
		//outputFileLocation,redFileLocation,encryptionInput
		if(outPutFileLocation ==null || redFileLocation==null ||encryptionInput==null)
			return false;
		return true;
	}
	public String dataSend(){
		
		String res = "outPutFileLocation:" +outPutFileLocation + " redFileLocation:" + redFileLocation + "endcryptionInputKey: " + (encryptionInput==null ? "null":"entered") ;
		return res;
	}
	
	/**
	 * Independent of isCompleteSend: a zone can pass one check and fail the other, and option 'c'
	 * needs only this one plus its two SFTP servers.
	 */
	public boolean isCompleteRecieve(){
		//greenFileLocation, encryptionOutput, SanitizedFileLocation
		if(greenFileLocation==null || encryptionOutput==null || SanitizedFileLocation==null){
			return false;
		}
		return true;
	}
	public String dataRecieve(){
		
		String res = "greenFileLocation:" +greenFileLocation + " encryptionOutput:" + (encryptionOutput==null ? "null":"entered") + " SanitizedFileLocation:" + SanitizedFileLocation ;
		return res;
	}
	
	public String getSanitizedFileLocation() {
		return SanitizedFileLocation;
	}
	public void setSanitizedFileLocation(String sanitizedFileLocation) {
		SanitizedFileLocation = sanitizedFileLocation;
	}
	@Override
	public String toString() {
		// Masks both keys the same way dataSend and dataRecieve do, printing only whether each is
		// set.
		return "OrangeZone [outPutFileLocation=" + outPutFileLocation + ", redFileLocation=" + redFileLocation
				+ ", greenFileLocation=" + greenFileLocation + ", SanitizedFileLocation=" + SanitizedFileLocation
				+ ", encryptionInput=" + (encryptionInput==null ? "null":"entered") + ", encryptionOutput=" + (encryptionOutput==null ? "null":"entered") + "]";
	}
	public String getOutPutFileLocation() {
		return outPutFileLocation;
	}
	public void setOutPutFileLocation(String outPutFileLocation) {
		this.outPutFileLocation = outPutFileLocation;
	}
	public String getRedFileLocation() {
		return redFileLocation;
	}
	public void setRedFileLocation(String redFileLocation) {
		this.redFileLocation = redFileLocation;
	}
	public String getGreenFileLocation() {
		return greenFileLocation;
	}
	public void setGreenFileLocation(String greenFileLocation) {
		this.greenFileLocation = greenFileLocation;
	}
	public String getEncryptionInput() {
		return encryptionInput;
	}
	public void setEncryptionInput(String encryptionInput) {
		this.encryptionInput = encryptionInput;
	}
	public String getEncryptionOutput() {
		return encryptionOutput;
	}
	public void setEncryptionOutput(String encryptionOutput) {
		this.encryptionOutput = encryptionOutput;
	}
	public OrangeZone(){
		SanitizedFileLocation=null;
	}
	
}
