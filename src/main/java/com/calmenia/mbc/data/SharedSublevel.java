/*
 * Holds a named sublevel with its description and its SharedEmail list. getNbEmails is the size of
 * that list, which SharedCatalog adds up across its sublevels.
 */
package com.calmenia.mbc.data;

import java.util.List;

public class SharedSublevel {

	String sSublevelName;
	String sDescription;
	List<SharedEmail> emails;
	
	public SharedSublevel( String _sSublevelName, String _sDescription, List<SharedEmail> _emails) {
		sSublevelName=_sSublevelName;
		sDescription = _sDescription;
		emails = _emails;
	}
	
	public String getSublevelName(){ return sSublevelName; }
	public String getDescription(){ return sDescription; }
	public List<SharedEmail> getEmails(){ return emails; }
	public int getNbEmails(){ return emails.size(); }
	
}
