/*
 * Pairs an e-mail address with a description, both set once at construction.
 */
package com.calmenia.mbc.data;

public class SharedEmail {

	String sEmail;
	String sDescription;
	
	public SharedEmail( String _sEmail, String _sDescription) {
		sEmail=_sEmail;
		sDescription = _sDescription;
	}
	
	public String getEmail(){ return sEmail; }
	public String getDescription(){ return sDescription; }
	
}
