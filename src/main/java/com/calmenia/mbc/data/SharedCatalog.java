/*
 * Holds a named catalog with its description and list of sublevels. getNbEmails adds up each
 * sublevel's e-mail count and gives 0 for an empty list.
 */
package com.calmenia.mbc.data;

import java.util.List;

public class SharedCatalog {

	String name;
	String sDescription;
	List<SharedSublevel> sublevels;
	
	public SharedCatalog( String _name, String _sDescription, List<SharedSublevel> _sublevels) {
		name=_name;
		sDescription = _sDescription;
		sublevels = _sublevels;
	}
	
	public String getName() { return name; }
	public String getDescription() { return sDescription; }
	
	public List<SharedSublevel> getSublevels()
	{
		return sublevels;
	}
	
	public int getNbEmails()
	{
		int sizeResult=0;
		for (SharedSublevel ss : sublevels)
		{
			sizeResult += ss.getNbEmails();
		}
		return sizeResult;
	}	
}
