/*
 * Builds summaries of a collection from the SQLite database. fetchAll walks the catalogs held by
 * MbcApplication and calls fetch once for an overall summary (null catalog reference) and once for
 * each catalog that has entries, keeping the results in order. fetch runs a series of raw queries
 * against object_table and collection_table, filtered by catalog reference when one is given. It
 * packs the counts and money values into four SummaryCollection tallies held by one SummaryBean.
 * The price column names for each type come from string resources, so the valuation queries rely
 * on those resources naming real object_table columns.
 */
package com.calmenia.mbc.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

/**
 * One summary entry: a catalog's label and icon, how many objects it references, and four tallies
 * with the same layout; sCatalogReference is null for the all-objects entry that fetchAll builds.
 */
public class SummaryBean {

    public String sCatalogName;
    public String sCatalogReference;
    /**
     * Empty string for the all-objects entry, otherwise the catalog's icon_filename.
     */
    public String icon_filename;
    /**
     * Number of object_table rows for this catalog, or for every catalog when the reference is
     * null; it counts referenced objects, not copies held.
     */
    public int nbRefObjCatalog;
    /**
     * Owned quantities; to_buy, to_sold and to_exchange hold the quantities from the matching
     * collection_table column groups.
     */
    public SummaryCollection collection;
    public SummaryCollection to_buy;
    public SummaryCollection to_sold;
    public SummaryCollection to_exchange;
    
    /**
     * Stores the arguments as given, with no validation; nbRefObj ends up in nbRefObjCatalog.
     */
    public SummaryBean(String sCatalogName, String sCatalogReference, String icon_filename, int nbRefObj, SummaryCollection collection, SummaryCollection to_buy, SummaryCollection to_sold, SummaryCollection to_exchange){
		this.nbRefObjCatalog = nbRefObj;
		this.sCatalogName = sCatalogName;
		this.sCatalogReference = sCatalogReference;
		this.icon_filename = icon_filename;
		
		this.collection = collection;
		this.to_buy = to_buy;
		this.to_sold = to_sold;
		this.to_exchange = to_exchange;
	}
    
    // Return all summary from collection
  	public static ArrayList<SummaryBean> fetchAll() {
  		// Sized to the number of catalogs; the list ends with at most one more entry than that,
  		// the all-objects summary.
  		ArrayList<SummaryBean> all = new ArrayList<SummaryBean>(MbcApplication._CatalogBeans.size());
  		SummaryBean summaryBean;

  		// With no catalogs at all, the method returns an empty list, so even the all-objects
  		// summary is skipped.
  		if (! MbcApplication._CatalogBeans.isEmpty()) {
	  		// The all-objects entry comes first, with a null reference so fetch applies no filter,
	  		// unless the has_edit_param_names resource is exactly "yes".
	  		if(!MbcApplication.getAppContext().getString(R.string.has_edit_param_names).equals("yes")){
	  			// add all objects summary
	  			summaryBean = fetch(null, MbcApplication.getAppContext().getString(R.string.all_objects), "");
	  			all.add(summaryBean);
	  		}
	  		// add summary for each catalog object
	  		for (CatalogBean mCatalogBeans : MbcApplication._CatalogBeans) {
	  			
    			// Initialise catalog parameters
	  			MbcApplication.initArrays(mCatalogBeans);
	  			
	  			// initArrays runs for every catalog just before this check, even for catalogs then
	  			// skipped; only catalogs for which hasObjectFromCatalogReference is true get an
	  			// entry, appended in _CatalogBeans order.
	  			if(CollectionBean.hasObjectFromCatalogReference(mCatalogBeans.reference)){
		  			// Each fetch runs six fixed queries plus up to four valuation queries, so the
		  			// cost of fetchAll grows with the number of catalogs that qualify.
		  			summaryBean = fetch(mCatalogBeans.reference, mCatalogBeans.name, mCatalogBeans.icon_filename);
		  			all.add(summaryBean);
	  			}
		   	}
  		}
  		
  		return all;
  	}

  	// Return Summary from collection (with specific catalog if catalog not null)
  	public static SummaryBean fetch(final String catalog_reference, final String catalog_name, final String icon_filename) {
		// Names of the object_table price columns for types 1 to 4, spliced into the valuation
		// SQL; a type whose name is empty keeps a value of 0.
		String prixType1 = MbcApplication.getAppContext().getResources().getString(R.string.prix_type1);
		String prixType2 = MbcApplication.getAppContext().getResources().getString(R.string.prix_type2);
		String prixType3 = MbcApplication.getAppContext().getResources().getString(R.string.prix_type3);
		String prixType4 = MbcApplication.getAppContext().getResources().getString(R.string.prix_type4);
		
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();

		// For a null reference, where and joinTable stay empty and args is null, so every query
		// covers all catalogs; otherwise each query carries exactly one ? placeholder, matching
		// the single bound argument.
		String where = "";
		String joinTable = "";
		String sql = "";
		// catalog reference bound to the "?" placeholders of the queries
		String[] args = catalog_reference != null ? new String[] { catalog_reference } : null;
		
		// OBJECT table
		// get number of references object for catalog
		if(catalog_reference != null){
			where = "WHERE object_catalog_reference=?";
		}
		
		// Counts object_table rows, that is referenced objects, whether or not any copy is owned.
		sql = "SELECT COUNT(*) FROM object_table " + where;
		Cursor cursor = db.rawQuery(sql, args);
		cursor.moveToFirst();
		
		int nbRefObjCatalog = 0;
		// The same guard follows every query: a value is read only if the cursor has a row and a
		// column, otherwise the default 0 stays.
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			nbRefObjCatalog = cursor.getInt(0);
		}
		
		// Computes summary for collection
		// COLLECTION table
		
		// 4 types de comptes
		String columnsToCount = ""
				+ "SUM(collection_nb_t1), SUM(collection_nb_t2), SUM(collection_nb_t3), SUM(collection_nb_t4), "
				+ "SUM(to_buy_nb_t1), SUM(to_buy_nb_t2), SUM(to_buy_nb_t3), SUM(to_buy_nb_t4), "
				+ "SUM(to_sold_nb_t1), SUM(to_sold_nb_t2), SUM(to_sold_nb_t3), SUM(to_sold_nb_t4), "
				+ "SUM(to_exchange_nb_t1), SUM(to_exchange_nb_t2), SUM(to_exchange_nb_t3), SUM(to_exchange_nb_t4)";
		
		// get sums collection for catalog
		if(catalog_reference != null){
			where = "WHERE collection_catalog_reference=?";
			// Starts with AND because it is appended to queries that already have a WHERE clause,
			// and it qualifies the column with collection_table because the valuation queries also
			// read object_table.
			joinTable = " AND collection_table.collection_catalog_reference=?";
		}
		
		// Returns one row of 16 sums, read below in blocks of four: indexes 0 to 3 owned, 4 to 7
		// to_buy, 8 to 11 to_sold, 12 to 15 to_exchange, each block in type order 1 to 4.
		sql = "SELECT " + columnsToCount + " FROM collection_table " + where;
		cursor = db.rawQuery(sql, args);
		cursor.moveToFirst();
		
		int collectionNbT1 = 0;
		int collectionNbT2 = 0;
		int collectionNbT3 = 0;
		int collectionNbT4 = 0;
		
		int to_buyNbT1 = 0;
		int to_buyNbT2 = 0;
		int to_buyNbT3 = 0;
		int to_buyNbT4 = 0;
		
		int to_soldNbT1 = 0;
		int to_soldNbT2 = 0;
		int to_soldNbT3 = 0;
		int to_soldNbT4 = 0;
		
		int to_exchangeNbT1 = 0;
		int to_exchangeNbT2 = 0;
		int to_exchangeNbT3 = 0;
		int to_exchangeNbT4 = 0;
		
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			collectionNbT1 = cursor.getInt(0);
			collectionNbT2 = cursor.getInt(1);
			collectionNbT3 = cursor.getInt(2);
			collectionNbT4 = cursor.getInt(3);
			
			to_buyNbT1 = cursor.getInt(4);
			to_buyNbT2 = cursor.getInt(5);
			to_buyNbT3 = cursor.getInt(6);
			to_buyNbT4 = cursor.getInt(7);
			
			to_soldNbT1 = cursor.getInt(8);
			to_soldNbT2 = cursor.getInt(9);
			to_soldNbT3 = cursor.getInt(10);
			to_soldNbT4 = cursor.getInt(11);
			
			to_exchangeNbT1 = cursor.getInt(12);
			to_exchangeNbT2 = cursor.getInt(13);
			to_exchangeNbT3 = cursor.getInt(14);
			to_exchangeNbT4 = cursor.getInt(15);
		}
		
		// Counts collection rows whose four owned quantities add up to more than zero; a row with
		// t1=0, t2=2, t3=0, t4=1 counts once, and an all-zero row not at all.
		sql = "SELECT COUNT(*) FROM collection_table WHERE (collection_nb_t1+collection_nb_t2+collection_nb_t3+collection_nb_t4) > 0" + joinTable;
		cursor = db.rawQuery(sql, args);
		cursor.moveToFirst();
		
		// Nombre de références collection
		int nbRefCollection = 0;
		
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			nbRefCollection = cursor.getInt(0);
		}
		
		// These stay 0 unless at least one owned row exists, since only then does the valuation
		// query run.
		double nbValeurCollectionType1 = 0;
		double nbValeurCollectionType2 = 0;
		double nbValeurCollectionType3 = 0;
		double nbValeurCollectionType4 = 0;
		
		// Calcul de la valeur
		if (nbRefCollection > 0){
	
			// 4 types de prix
			columnsToCount =  prixType1.length() > 0 ? " SUM(REPLACE(object_table."+prixType1+", ',', '.') * collection_table.collection_nb_t1)" : "";
			// A type whose price column name is empty adds no term, and its value below is left at
			// 0.
			columnsToCount += prixType2.length() > 0 ? ", SUM(REPLACE(object_table."+prixType2+", ',', '.') * collection_table.collection_nb_t2)" : "";
			columnsToCount += prixType3.length() > 0 ? ", SUM(REPLACE(object_table."+prixType3+", ',', '.') * collection_table.collection_nb_t3)" : "";
			columnsToCount += prixType4.length() > 0 ? ", SUM(REPLACE(object_table."+prixType4+", ',', '.') * collection_table.collection_nb_t4)" : "";
	
			// Joins each collection row to its object through collection_object_reference; each
			// SUM term turns a decimal comma in the price text into a dot so SQLite can multiply
			// it, e.g. price "12,50" with collection_nb_t1 = 3 adds 37.5 to the type 1 total.
			sql = "SELECT " + columnsToCount + " FROM object_table, collection_table "
					+ "WHERE collection_table.collection_object_reference=object_table.object_reference" + joinTable;
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
	
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				nbValeurCollectionType1 = prixType1.length() > 0 ? cursor.getDouble(0) : 0;
				nbValeurCollectionType2 = prixType2.length() > 0 ? cursor.getDouble(1) : 0;
				nbValeurCollectionType3 = prixType3.length() > 0 ? cursor.getDouble(2) : 0;
				nbValeurCollectionType4 = prixType4.length() > 0 ? cursor.getDouble(3) : 0;
			}
		}
		
		// Nombre de références a Acheter
		sql = "SELECT COUNT(*) FROM collection_table WHERE (to_buy_nb_t1+to_buy_nb_t2+to_buy_nb_t3+to_buy_nb_t4) > 0" + joinTable;
		// The same count-then-value pattern repeats for to_buy, then to_sold and to_exchange; each
		// valuation query multiplies the prices by its own column group and runs only when its
		// count is positive.
		cursor = db.rawQuery(sql, args);
		cursor.moveToFirst();
		
		int nbRefAchat = 0;
		
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			nbRefAchat = cursor.getInt(0);
		}
		
		double nbValeurAchatType1 = 0;
		double nbValeurAchatType2 = 0;
		double nbValeurAchatType3 = 0;
		double nbValeurAchatType4 = 0;
		
		// Calcul des valeurs
		if (nbRefAchat > 0){
	
			// 4 types de valeurs
			columnsToCount =  prixType1.length() > 0 ? " SUM(REPLACE(object_table."+prixType1+", ',', '.') * collection_table.to_buy_nb_t1)" : "";
			columnsToCount += prixType2.length() > 0 ? ", SUM(REPLACE(object_table."+prixType2+", ',', '.') * collection_table.to_buy_nb_t2)" : "";
			columnsToCount += prixType3.length() > 0 ? ", SUM(REPLACE(object_table."+prixType3+", ',', '.') * collection_table.to_buy_nb_t3)" : "";
			columnsToCount += prixType4.length() > 0 ? ", SUM(REPLACE(object_table."+prixType4+", ',', '.') * collection_table.to_buy_nb_t4)" : "";
	
			sql = "SELECT " + columnsToCount + " FROM object_table, collection_table "
					+ "WHERE collection_table.collection_object_reference=object_table.object_reference" + joinTable;
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
	
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				nbValeurAchatType1 = prixType1.length() > 0 ? cursor.getDouble(0) : 0;
				nbValeurAchatType2 = prixType2.length() > 0 ? cursor.getDouble(1) : 0;
				nbValeurAchatType3 = prixType3.length() > 0 ? cursor.getDouble(2) : 0;
				nbValeurAchatType4 = prixType4.length() > 0 ? cursor.getDouble(3) : 0;
			}
		}
		
		// Nombre de références a vendre
		sql = "SELECT COUNT(*) FROM collection_table WHERE (to_sold_nb_t1+to_sold_nb_t2+to_sold_nb_t3+to_sold_nb_t4) > 0" + joinTable;
		cursor = db.rawQuery(sql, args);
		cursor.moveToFirst();
		
		int nbRefVente = 0;
		
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			nbRefVente = cursor.getInt(0);
		}
		
		double nbValeurVenteType1 = 0;
		double nbValeurVenteType2 = 0;
		double nbValeurVenteType3 = 0;
		double nbValeurVenteType4 = 0;
		
		// Calcul des valeurs
		if (nbRefVente > 0){
	
			// 4 types de valeurs
			columnsToCount =  prixType1.length() > 0 ? " SUM(REPLACE(object_table."+prixType1+", ',', '.') * collection_table.to_sold_nb_t1)" : "";
			columnsToCount += prixType2.length() > 0 ? ", SUM(REPLACE(object_table."+prixType2+", ',', '.') * collection_table.to_sold_nb_t2)" : "";
			columnsToCount += prixType3.length() > 0 ? ", SUM(REPLACE(object_table."+prixType3+", ',', '.') * collection_table.to_sold_nb_t3)" : "";
			columnsToCount += prixType4.length() > 0 ? ", SUM(REPLACE(object_table."+prixType4+", ',', '.') * collection_table.to_sold_nb_t4)" : "";
	
			sql = "SELECT " + columnsToCount + " FROM object_table, collection_table "
					+ "WHERE collection_table.collection_object_reference=object_table.object_reference" + joinTable;
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
	
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				nbValeurVenteType1 = prixType1.length() > 0 ? cursor.getDouble(0) : 0;
				nbValeurVenteType2 = prixType2.length() > 0 ? cursor.getDouble(1) : 0;
				nbValeurVenteType3 = prixType3.length() > 0 ? cursor.getDouble(2) : 0;
				nbValeurVenteType4 = prixType4.length() > 0 ? cursor.getDouble(3) : 0;
			}
		}
		
		// Nombre de références a échanger
		sql = "SELECT COUNT(*) FROM collection_table WHERE (to_exchange_nb_t1+to_exchange_nb_t2+to_exchange_nb_t3+to_exchange_nb_t4) > 0" + joinTable;
		cursor = db.rawQuery(sql, args);
		cursor.moveToFirst();
		
		int nbRefEchange = 0;
		
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			nbRefEchange = cursor.getInt(0);
		}
		
		double nbValeurEchangeType1 = 0;
		double nbValeurEchangeType2 = 0;
		double nbValeurEchangeType3 = 0;
		double nbValeurEchangeType4 = 0;
		
		// Calcul des valeurs
		if (nbRefEchange > 0){
	
			// 4 types de valeurs
			columnsToCount =  prixType1.length() > 0 ? " SUM(REPLACE(object_table."+prixType1+", ',', '.') * collection_table.to_exchange_nb_t1)" : "";
			columnsToCount += prixType2.length() > 0 ? ", SUM(REPLACE(object_table."+prixType2+", ',', '.') * collection_table.to_exchange_nb_t2)" : "";
			columnsToCount += prixType3.length() > 0 ? ", SUM(REPLACE(object_table."+prixType3+", ',', '.') * collection_table.to_exchange_nb_t3)" : "";
			columnsToCount += prixType4.length() > 0 ? ", SUM(REPLACE(object_table."+prixType4+", ',', '.') * collection_table.to_exchange_nb_t4)" : "";
	
			sql = "SELECT " + columnsToCount + " FROM object_table, collection_table "
					+ "WHERE collection_table.collection_object_reference=object_table.object_reference" + joinTable;
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
	
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				nbValeurEchangeType1 = prixType1.length() > 0 ? cursor.getDouble(0) : 0;
				nbValeurEchangeType2 = prixType2.length() > 0 ? cursor.getDouble(1) : 0;
				nbValeurEchangeType3 = prixType3.length() > 0 ? cursor.getDouble(2) : 0;
				nbValeurEchangeType4 = prixType4.length() > 0 ? cursor.getDouble(3) : 0;
			}
		}
		cursor.close();
		
		// Each tally pairs a row count with the per-type quantity sums and the per-type values
		// computed above.
		SummaryCollection collection = new SummaryCollection(nbRefCollection, collectionNbT1, collectionNbT2, collectionNbT3, collectionNbT4, nbValeurCollectionType1, nbValeurCollectionType2, nbValeurCollectionType3, nbValeurCollectionType4);
		SummaryCollection to_buy = new SummaryCollection(nbRefAchat, to_buyNbT1, to_buyNbT2, to_buyNbT3, to_buyNbT4, nbValeurAchatType1, nbValeurAchatType2, nbValeurAchatType3, nbValeurAchatType4);
		SummaryCollection to_sold = new SummaryCollection(nbRefVente, to_soldNbT1, to_soldNbT2, to_soldNbT3, to_soldNbT4, nbValeurVenteType1, nbValeurVenteType2, nbValeurVenteType3, nbValeurVenteType4);
		SummaryCollection to_exchange = new SummaryCollection(nbRefEchange, to_exchangeNbT1, to_exchangeNbT2, to_exchangeNbT3, to_exchangeNbT4, nbValeurEchangeType1, nbValeurEchangeType2, nbValeurEchangeType3, nbValeurEchangeType4);
		
		// catalog_name and icon_filename pass through untouched; catalog_reference stays null for
		// the all-objects summary.
		return new SummaryBean(catalog_name, catalog_reference, icon_filename, nbRefObjCatalog, collection, to_buy, to_sold, to_exchange);
    }
}
