/*
 * Pairs a file name with its path, with both subfolder entries starting at "/".
 */
package com.calmenia.mbc.data;

public class ExplorerBean {
    
    public String sFileName;
    public String sPath;
    public String sSubFolder1;
    public String sSubFolder2;


	public ExplorerBean(String sFileName, String sPath) {
        this.sFileName = sFileName;
        this.sPath = sPath;
        this.sSubFolder1 = "/";
        this.sSubFolder2 = "/";
	}
}
