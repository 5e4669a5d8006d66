/*
 * Holds one summary tally: how many collection rows have a positive quantity, the quantity summed
 * per type 1 to 4, and the value per type computed from the price columns.
 */
package com.calmenia.mbc.data;

public class SummaryCollection {
    
    public int nbRefObject;
	
    public int nbObjType1;
    public int nbObjType2;
    public int nbObjType3;
    public int nbObjType4;
    
    public double fValeurType1;
    public double fValeurType2;
    public double fValeurType3;
    public double fValeurType4;
    
	
	/**
	 * nbRef is stored in nbRefObject, and each nbValeurType argument in the matching fValeurType
	 * field.
	 */
	public SummaryCollection(int nbRef, int nbObjType1, int nbObjType2, int nbObjType3, int nbObjType4, double nbValeurType1, double nbValeurType2, double nbValeurType3, double nbValeurType4){
		this.nbRefObject = nbRef;		

		this.nbObjType1 = nbObjType1;
		this.nbObjType2 = nbObjType2;
		this.nbObjType3 = nbObjType3;
		this.nbObjType4 = nbObjType4;
				
		this.fValeurType1 = nbValeurType1;
		this.fValeurType2 = nbValeurType2;
		this.fValeurType3 = nbValeurType3;
		this.fValeurType4 = nbValeurType4;
	}

}
