/*
 * Stores one row of collection_table per object reference and runs the SQLite queries that
 * summarise those rows by catalog, sublevel and object. Each row holds three references, sixteen
 * counters in four groups of four (collection, to_buy, to_sold, to_exchange) and three prices. The
 * static fetch methods read through the shared helper MbcApplication._db; most run an outer
 * DISTINCT query and then, for each value it returns, an inner count or SUM query, and they return
 * plain String arrays. changeCollection adjusts one counter, clamps it at zero, clears the group
 * price once the group total reaches zero, and then inserts or updates the row. Field order is
 * shared by the cursor constructor, the Parcel constructor and writeToParcel, so all three must be
 * changed together.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

/**
 * Row bean for collection_table. It can be rebuilt from a cursor, from a Parcel or from explicit
 * values, and it writes itself into ContentValues for storage.
 */
@SuppressWarnings("serial")
public class CollectionBean extends PersistentBean implements Parcelable {
	
	/**
	 * Android looks up a Parcelable's public static field named CREATOR. This CreatorDB also
	 * builds beans from cursors and supplies the table name used by the fetch and delete calls
	 * below.
	 */
	public static final CreatorDB<CollectionBean> CREATOR = new CreatorDB<CollectionBean>() {
		@Override
		public CollectionBean createFromParcel(Parcel source) {
			return new CollectionBean(source);
		}

		@Override
		public CollectionBean[] newArray(int size) {
			return new CollectionBean[size];
		}
		
		@Override
		public CollectionBean createFromCursor(Cursor c) {
			return new CollectionBean(c);
		}

		@Override
		public String getTableName() {
			// Must match getTableName below and the table name written into every raw SQL string
			// in this class.
			return "collection_table";
		}
	};
	
	/**
	 * Each group's four counters are only ever tested as a sum: "> 0" selects rows in a query, and
	 * "<= 0" clears the group price in changeCollection.
	 */
	public int collection_nb_t1;
	public int collection_nb_t2;
	public int collection_nb_t3;
	public int collection_nb_t4;
	
	public int to_buy_nb_t1;
	public int to_buy_nb_t2;
	public int to_buy_nb_t3;
	public int to_buy_nb_t4;
	
	public int to_sold_nb_t1;
	public int to_sold_nb_t2;
	public int to_sold_nb_t3;
	public int to_sold_nb_t4;
	
	public int to_exchange_nb_t1;
	public int to_exchange_nb_t2;
	public int to_exchange_nb_t3;
	public int to_exchange_nb_t4;
	
	/**
	 * Only three prices exist; the to_exchange group has no price column.
	 */
	public double collection_price;
	public double to_buy_price;
	public double to_sold_price;
	/**
	 * Stored in the collection_object_reference, collection_sublevel_reference and
	 * collection_catalog_reference columns.
	 */
	public String object_reference;
	public String sublevel_reference;
	public String catalog_reference;

	// Quotes a value as an SQL string literal, escaping embedded quotes
	private static String quote(String value) {
		// sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so
		// O'Neil becomes 'O''Neil'. String.valueOf turns null into the text "null", which is then
		// quoted as an ordinary string.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Delegates to CREATOR with the application-wide database helper.
	 */
	public static void delete(ArrayList<CollectionBean> list) {
		CREATOR.delete(MbcApplication._db, list);
	}
	
	/**
	 * Returns true when at least one row carries this catalog reference, whatever its counters
	 * hold. Any exception is printed and the method returns false.
	 */
	public static boolean hasObjectFromCatalogReference(String catalog_reference)
	{
		boolean has_catalog = false;
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		Cursor c = null;
		
		try
		{
			// With DISTINCT and an equality filter the result has at most one row, so only whether
			// the count is above zero matters.
			String sql = "SELECT DISTINCT collection_catalog_reference FROM collection_table WHERE collection_catalog_reference=" + quote(catalog_reference);
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			
			if (c.getCount() > 0)
				has_catalog = true;

			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();	    
		}

		return has_catalog;
	}
	
	/**
	 * Returns one {catalog, count} pair for each catalog that has rows whose collection counters
	 * sum above zero. The count is the number of such rows, not a sum of counters. For example,
	 * catalog A with three rows totalling 2, 0 and 1 yields {"A", "2"}. If an exception occurs,
	 * the pairs gathered so far are returned.
	 */
	public static ArrayList<String[]> fetchAllForSynopticView()
	{
		ArrayList<String[]> catalogs = new ArrayList<String[]>(10);
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		Cursor c = null;
		Cursor c1 = null;
		
		try
		{
			//---- Retrieve distinct catalog references---------
			String sql = "SELECT DISTINCT collection_catalog_reference FROM collection_table WHERE collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4 > 0";
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			
			// The do/while reads the current row before advancing, so it needs the guard to avoid
			// reading row 0 of an empty cursor.
			if (c.getCount() > 0)
			{
				
				
				do
				{
				    // Repeats the outer filter, so only rows that made the catalog qualify are
				    // counted.
				    sql = "SELECT collection_object_reference FROM collection_table WHERE collection_catalog_reference=" + quote(c.getString(0)) + " AND (collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4 > 0)";
				    c1 = db.rawQuery(sql, null);
				    c1.moveToFirst();
				    
				    // The inner cursor is closed right away because a new one is opened on every
				    // pass.
				    catalogs.add(new String[] {c.getString(0), Integer.toString(c1.getCount())});
				    c1.close();
				}
				while (c.moveToNext());
			}	

	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();	
		}

		return catalogs;
	}
	
	/**
	 * The view mode chooses which counter group both filters catalogs and is summed. Each result
	 * is {catalog, sum t1, sum t2, sum t3, sum t4}. For example, in TO_BUY with two rows of
	 * catalog A whose to_buy_nb_t1 values are 1 and 2, the second element is "3". Only these four
	 * modes assign sql; any other mode leaves it empty.
	 */
	public static ArrayList<String[]> fetchAllForViewMode(MbcApplication.ViewMode view_mode)
	{
		ArrayList<String[]> catalogs = new ArrayList<String[]>(10);
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		Cursor catalogCursor = null;
		Cursor valuesCursor = null;
		
		try
		{	
			String sql = "";
			String value_sql = "";
			
			if (view_mode == MbcApplication.ViewMode.COLLECTION)
			{
				sql = "SELECT DISTINCT collection_catalog_reference FROM collection_table WHERE collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4 > 0";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_BUY)
			{
				sql = "SELECT DISTINCT collection_catalog_reference FROM collection_table WHERE to_buy_nb_t1 + to_buy_nb_t2 + to_buy_nb_t3 + to_buy_nb_t4 > 0";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_SOLD)
			{
				sql = "SELECT DISTINCT collection_catalog_reference FROM collection_table WHERE to_sold_nb_t1 + to_sold_nb_t2 + to_sold_nb_t3 + to_sold_nb_t4 > 0";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_EXCHANGE)
			{
				sql = "SELECT DISTINCT collection_catalog_reference FROM collection_table WHERE to_exchange_nb_t1 + to_exchange_nb_t2 + to_exchange_nb_t3 + to_exchange_nb_t4 > 0";
			}
			
			catalogCursor = db.rawQuery(sql, null);
			catalogCursor.moveToFirst();
			
			// Skips the loop when no catalog has a positive total for the chosen group.
			if (catalogCursor.getCount() > 0)
			{	
				do
				{
					int nb_t1 = 0;
					int nb_t2 = 0;
					int nb_t3 = 0;
					int nb_t4 = 0;
					
					if (view_mode == MbcApplication.ViewMode.COLLECTION)
					{
					    // The sums cover every row of the catalog, including rows whose group
					    // total is zero; those rows add nothing.
					    value_sql = "SELECT SUM(collection_nb_t1), SUM(collection_nb_t2), SUM(collection_nb_t3), SUM(collection_nb_t4) FROM collection_table" 
		    					    + " WHERE collection_catalog_reference=" + quote(catalogCursor.getString(0));
					}
					else if (view_mode == MbcApplication.ViewMode.TO_BUY)
					{
						value_sql = "SELECT SUM(to_buy_nb_t1), SUM(to_buy_nb_t2), SUM(to_buy_nb_t3), SUM(to_buy_nb_t4) FROM collection_table" 
	    					    + " WHERE collection_catalog_reference=" + quote(catalogCursor.getString(0));
					}
					else if (view_mode == MbcApplication.ViewMode.TO_SOLD)
					{
						value_sql = "SELECT SUM(to_sold_nb_t1), SUM(to_sold_nb_t2), SUM(to_sold_nb_t3), SUM(to_sold_nb_t4) FROM collection_table" 
	    					    + " WHERE collection_catalog_reference=" + quote(catalogCursor.getString(0));
					}
					else if (view_mode == MbcApplication.ViewMode.TO_EXCHANGE)
					{
						value_sql = "SELECT SUM(to_exchange_nb_t1), SUM(to_exchange_nb_t2), SUM(to_exchange_nb_t3), SUM(to_exchange_nb_t4) FROM collection_table" 
	    					    + " WHERE collection_catalog_reference=" + quote(catalogCursor.getString(0));
					}
					
				    valuesCursor = db.rawQuery(value_sql, null);
				    valuesCursor.moveToFirst();
				    
				    // An aggregate without GROUP BY returns exactly one row, so this check passes
				    // whenever the query runs.
				    if (valuesCursor.getCount() > 0)
				    {
				    	nb_t1 = valuesCursor.getInt(0);
				    	nb_t2 = valuesCursor.getInt(1);
				    	nb_t3 = valuesCursor.getInt(2);
				    	nb_t4 = valuesCursor.getInt(3);
				    }
				    
				    // Sums are kept as decimal strings in positions 1 to 4 so that every result
				    // row has the same String[] shape.
				    catalogs.add(new String[] {catalogCursor.getString(0), Integer.toString(nb_t1), Integer.toString(nb_t2), Integer.toString(nb_t3), Integer.toString(nb_t4)});
				    valuesCursor.close();
				}
				while (catalogCursor.moveToNext());
			}	

	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (catalogCursor != null)
				catalogCursor.close();
			
			// Catches a values cursor left open when an exception is thrown between its rawQuery
			// and its close in the loop.
			if (valuesCursor != null)
				valuesCursor.close();	
		}

		return catalogs;
	}
	
	/**
	 * Works one level below fetchAllForSynopticView. For a single catalog it lists each sublevel
	 * that has rows with positive collection totals, paired with the number of such rows. For
	 * example, sublevel S with rows totalling 3 and 0 yields {"S", "1"}.
	 */
	public static ArrayList<String[]> fetchAllFromCatalogReferenceForSynopticView(String catalog_reference)
	{
		ArrayList<String[]> coins = new ArrayList<String[]>(10);
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		Cursor c = null;
		Cursor c1 = null;
		
		try
		{
			//---- Retrieve distinct sublevel references from catalog reference--------
			String sql = "SELECT DISTINCT collection_sublevel_reference FROM collection_table WHERE collection_catalog_reference=" + quote(catalog_reference) + " AND (collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4 > 0)";
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			
			if (c.getCount() > 0)
			{
				do
				{
					//----- Count objects for each sublevel reference ------------------------
				    sql = "SELECT collection_object_reference FROM collection_table" 
	    			      + " WHERE collection_catalog_reference=" + quote(catalog_reference) 
				    	  + " AND collection_sublevel_reference=" + quote(c.getString(0)) + " AND (collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4) > 0";
				    
				    c1 = db.rawQuery(sql, null);
				    c1.moveToFirst();
				    
				    // Position 0 is the sublevel reference and position 1 is the row count as a
				    // string.
				    coins.add(new String[] {c.getString(0), Integer.toString(c1.getCount())});
				    c1.close();
				}
				while (c.moveToNext());
			}	

	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();	
			
		}

		return coins;
	}
	
	/**
	 * For each sublevel in the catalog whose chosen group has a positive total, returns {sublevel,
	 * sum t1..t4}. The sublevel list is filtered by catalog, but the SUM queries filter on the
	 * sublevel reference alone. Rows of another catalog that share the same sublevel reference are
	 * therefore added in.
	 */
	public static ArrayList<String[]> fetchAllFromCatalogReferenceForViewMode(MbcApplication.ViewMode view_mode, String catalog_reference)
	{
		ArrayList<String[]> coins = new ArrayList<String[]>(10);
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		Cursor sublevelCursor = null;
		Cursor valuesCursor = null;
		
		try
		{	
			String sql = "";
			String value_sql = "";

			if (view_mode == MbcApplication.ViewMode.COLLECTION)
			{
				sql = "SELECT DISTINCT collection_sublevel_reference FROM collection_table WHERE collection_catalog_reference=" + quote(catalog_reference) + " AND (collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4 > 0)";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_BUY)
			{
				sql = "SELECT DISTINCT collection_sublevel_reference FROM collection_table WHERE collection_catalog_reference=" + quote(catalog_reference) + " AND (to_buy_nb_t1 + to_buy_nb_t2 + to_buy_nb_t3 + to_buy_nb_t4 > 0)";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_SOLD)
			{
				sql = "SELECT DISTINCT collection_sublevel_reference FROM collection_table WHERE collection_catalog_reference=" + quote(catalog_reference) + " AND (to_sold_nb_t1 + to_sold_nb_t2 + to_sold_nb_t3 + to_sold_nb_t4 > 0)";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_EXCHANGE)
			{
				sql = "SELECT DISTINCT collection_sublevel_reference FROM collection_table WHERE collection_catalog_reference=" + quote(catalog_reference) + " AND (to_exchange_nb_t1 + to_exchange_nb_t2 + to_exchange_nb_t3 + to_exchange_nb_t4 > 0)";
			}

			sublevelCursor = db.rawQuery(sql, null);
			sublevelCursor.moveToFirst();
			
			// Same empty-cursor guard as in fetchAllForViewMode.
			if (sublevelCursor.getCount() > 0)
			{
				do
				{
					int nb_t1 = 0;
					int nb_t2 = 0;
					int nb_t3 = 0;
					int nb_t4 = 0;
					
					if (view_mode == MbcApplication.ViewMode.COLLECTION)
					{
					    value_sql = "SELECT SUM(collection_nb_t1), SUM(collection_nb_t2), SUM(collection_nb_t3), SUM(collection_nb_t4) FROM collection_table" 
		    					    + " WHERE collection_sublevel_reference=" + quote(sublevelCursor.getString(0));
					}
					else if (view_mode == MbcApplication.ViewMode.TO_BUY)
					{
						value_sql = "SELECT SUM(to_buy_nb_t1), SUM(to_buy_nb_t2), SUM(to_buy_nb_t3), SUM(to_buy_nb_t4) FROM collection_table" 
	    					    + " WHERE collection_sublevel_reference=" + quote(sublevelCursor.getString(0));
					}
					else if (view_mode == MbcApplication.ViewMode.TO_SOLD)
					{
						value_sql = "SELECT SUM(to_sold_nb_t1), SUM(to_sold_nb_t2), SUM(to_sold_nb_t3), SUM(to_sold_nb_t4) FROM collection_table" 
	    					    + " WHERE collection_sublevel_reference=" + quote(sublevelCursor.getString(0));
					}
					else if (view_mode == MbcApplication.ViewMode.TO_EXCHANGE)
					{
						value_sql = "SELECT SUM(to_exchange_nb_t1), SUM(to_exchange_nb_t2), SUM(to_exchange_nb_t3), SUM(to_exchange_nb_t4) FROM collection_table" 
	    					    + " WHERE collection_sublevel_reference=" + quote(sublevelCursor.getString(0));
					}
					
					
				    valuesCursor = db.rawQuery(value_sql, null);
				    valuesCursor.moveToFirst();
				    
				    if (valuesCursor.getCount() > 0)
				    {
				    	nb_t1 = valuesCursor.getInt(0);
				    	nb_t2 = valuesCursor.getInt(1);
				    	nb_t3 = valuesCursor.getInt(2);
				    	nb_t4 = valuesCursor.getInt(3);
				    }
				    
				    // Same five-element shape as fetchAllForViewMode, with the sublevel reference
				    // in place of the catalog.
				    coins.add(new String[] {sublevelCursor.getString(0), Integer.toString(nb_t1), Integer.toString(nb_t2), Integer.toString(nb_t3), Integer.toString(nb_t4)});    
				    valuesCursor.close();
				}
				while (sublevelCursor.moveToNext());
			}	

	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (sublevelCursor != null)
				sublevelCursor.close();
			
			if (valuesCursor != null)
				valuesCursor.close();	
		}

		return coins;
	}
	
	/**
	 * Passes no selection, so every row of the table is turned into a bean.
	 */
	public static ArrayList<CollectionBean> fetchAll()
	{
		return CREATOR.fetch(MbcApplication._db, null, null, null);
	}
	
	/**
	 * Lists the distinct object references in a sublevel whose chosen counter group has a positive
	 * total. The filter uses the sublevel reference only, not the catalog. Returns an empty list
	 * when none match or when the query throws.
	 */
	public static ArrayList<String> fetchAllFromSublevelReferenceForViewMode(MbcApplication.ViewMode view_mode, String sublevel_reference)
	{
		ArrayList<String> coins = new ArrayList<String>(10);
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		Cursor c = null;
		
		try
		{	
			String sql = "";
			
			if (view_mode == MbcApplication.ViewMode.COLLECTION)
			{
				sql = "SELECT DISTINCT collection_object_reference FROM collection_table WHERE collection_sublevel_reference=" + quote(sublevel_reference) + " AND (collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4 > 0)";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_BUY)
			{
				sql = "SELECT DISTINCT collection_object_reference FROM collection_table WHERE collection_sublevel_reference=" + quote(sublevel_reference) + " AND (to_buy_nb_t1 + to_buy_nb_t2 + to_buy_nb_t3 + to_buy_nb_t4 > 0)";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_SOLD)
			{
				sql = "SELECT DISTINCT collection_object_reference FROM collection_table WHERE collection_sublevel_reference=" + quote(sublevel_reference) + " AND (to_sold_nb_t1 + to_sold_nb_t2 + to_sold_nb_t3 + to_sold_nb_t4 > 0)";
			}
			else if (view_mode == MbcApplication.ViewMode.TO_EXCHANGE)
			{
				sql = "SELECT DISTINCT collection_object_reference FROM collection_table WHERE collection_sublevel_reference=" + quote(sublevel_reference) + " AND (to_exchange_nb_t1 + to_exchange_nb_t2 + to_exchange_nb_t3 + to_exchange_nb_t4 > 0)";
			}
			
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			
			if (c.getCount() > 0)
			{
				do
				{
					coins.add(c.getString(0)); 
				}
				while (c.moveToNext());
			}	

	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();	
		}

		return coins;
	}
	
	public static ArrayList<CollectionBean> fetchFromObjectReference(String object_reference)
	{
		// Matches on the stored object reference column; the result is a list because nothing in
		// this query limits it to one row.
		String where = "collection_object_reference=" + quote(object_reference);
		return CREATOR.fetch(MbcApplication._db, where, null, null);
	}
	
	public static ArrayList<CollectionBean> fetchFromSublevelReference(String sublevel_reference)
	{
		// Returns every bean in the sublevel whatever its counters hold; this differs from the
		// view-mode queries, which skip zero-total rows.
		String where = "collection_sublevel_reference=" + quote(sublevel_reference);
		return CREATOR.fetch(MbcApplication._db, where, null, null);
	}
	
	public static ArrayList<CollectionBean> fetchFromCatalogReference(String catalog_reference)
	{
		// Returns every bean with this catalog reference, including rows whose counters are all
		// zero.
		String where = "collection_catalog_reference=" + quote(catalog_reference);
		return CREATOR.fetch(MbcApplication._db, where, null, null);
	}
	
	/**
	 * The codes for column_changed equal the cursor column positions: 4–7 are collection_nb_t1–t4,
	 * 8–11 to_buy, 12–15 to_sold and 16–19 to_exchange. Any other value changes no counter, but
	 * the insert or update below still runs. A counter that would go negative is clamped at 0. For
	 * example, collection_nb_t1 = 1 with change = -3 gives -2, which is stored as 0. If the other
	 * three are also 0, collection_price is written as 0.0 as well.
	 */
	public void changeCollection(String object_reference, String sublevel_reference, String catalog_reference, int change, int column_changed)
	{
		SQLiteDatabase db      = MbcApplication._db.getWritableDatabase();
		// Only the columns touched in the switch, plus the references on insert, are written; the
		// other columns are left as they are.
		ContentValues values   = new ContentValues();
		
		switch (column_changed)
		{
		case 4: 
			collection_nb_t1 += change;
			
			if (collection_nb_t1 < 0)
				collection_nb_t1 = 0;
			
			values.put("collection_nb_t1", collection_nb_t1);
			
			// The sum uses the already-clamped value, so a group whose counters are all zero
			// always has its price cleared in both the bean and the database.
			if ((collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4) <= 0)
			{
				values.put("collection_price", 0.0);
				collection_price = 0.0;
			}
			break;
		case 5: 
			collection_nb_t2 += change;
			
			if (collection_nb_t2 < 0)
				collection_nb_t2 = 0;
			
			values.put("collection_nb_t2", collection_nb_t2);
			
			if ((collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4) <= 0)
			{
				values.put("collection_price", 0.0);
				collection_price = 0.0;
			}
			break;
		case 6: 
			collection_nb_t3 += change;
			
			if (collection_nb_t3 < 0)
				collection_nb_t3 = 0;
			
			values.put("collection_nb_t3", collection_nb_t3);
			
			if ((collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4) <= 0)
			{
				values.put("collection_price", 0.0);
				collection_price = 0.0;
			}
			break;
		case 7: 
			collection_nb_t4 += change;
			
			if (collection_nb_t4 < 0)
				collection_nb_t4 = 0;
			
			values.put("collection_nb_t4", collection_nb_t4);
			
			if ((collection_nb_t1 + collection_nb_t2 + collection_nb_t3 + collection_nb_t4) <= 0)
			{
				values.put("collection_price", 0.0);
				collection_price = 0.0;
			}
			break;
		case 8: 
			to_buy_nb_t1 += change;
			
			if (to_buy_nb_t1 < 0)
				to_buy_nb_t1 = 0;
			
			values.put("to_buy_nb_t1", to_buy_nb_t1);
			
			// The to_buy group follows the collection pattern, with to_buy_price cleared once the
			// group empties.
			if ((to_buy_nb_t1 + to_buy_nb_t2 + to_buy_nb_t3 + to_buy_nb_t4) <= 0)
			{
				values.put("to_buy_price", 0.0);
				to_buy_price = 0.0;
			}
			break;
		case 9: 
			to_buy_nb_t2 += change;
			
			if (to_buy_nb_t2 < 0)
				to_buy_nb_t2 = 0;
			
			values.put("to_buy_nb_t2", to_buy_nb_t2);
			
			if ((to_buy_nb_t1 + to_buy_nb_t2 + to_buy_nb_t3 + to_buy_nb_t4) <= 0)
			{
				values.put("to_buy_price", 0.0);
				to_buy_price = 0.0;
			}
			break;
		case 10: 
			to_buy_nb_t3 += change;
			
			if (to_buy_nb_t3 < 0)
				to_buy_nb_t3 = 0;
			
			values.put("to_buy_nb_t3", to_buy_nb_t3);
			
			if ((to_buy_nb_t1 + to_buy_nb_t2 + to_buy_nb_t3 + to_buy_nb_t4) <= 0)
			{
				values.put("to_buy_price", 0.0);
				to_buy_price = 0.0;
			}
			break;
		case 11: 
			to_buy_nb_t4 += change;
			
			if (to_buy_nb_t4 < 0)
				to_buy_nb_t4 = 0;
			
			values.put("to_buy_nb_t4", to_buy_nb_t4);
			
			if ((to_buy_nb_t1 + to_buy_nb_t2 + to_buy_nb_t3 + to_buy_nb_t4) <= 0)
			{
				values.put("to_buy_price", 0.0);
				to_buy_price = 0.0;
			}
			break;
		case 12: 
			to_sold_nb_t1 += change;
			
			if (to_sold_nb_t1 < 0)
				to_sold_nb_t1 = 0;
			
			values.put("to_sold_nb_t1", to_sold_nb_t1);
			
			// The to_sold group follows the same pattern with to_sold_price.
			if ((to_sold_nb_t1 + to_sold_nb_t2 + to_sold_nb_t3 + to_sold_nb_t4) <= 0)
			{
				values.put("to_sold_price", 0.0);
				to_sold_price = 0.0;
			}
			break;
		case 13: 
			to_sold_nb_t2 += change;
			
			if (to_sold_nb_t2 < 0)
				to_sold_nb_t2 = 0;
			
			values.put("to_sold_nb_t2", to_sold_nb_t2);
			
			if ((to_sold_nb_t1 + to_sold_nb_t2 + to_sold_nb_t3 + to_sold_nb_t4) <= 0)
			{
				values.put("to_sold_price", 0.0);
				to_sold_price = 0.0;
			}
			break;
		case 14: 
			to_sold_nb_t3 += change;
			
			if (to_sold_nb_t3 < 0)
				to_sold_nb_t3 = 0;
			
			values.put("to_sold_nb_t3", to_sold_nb_t3);
			
			if ((to_sold_nb_t1 + to_sold_nb_t2 + to_sold_nb_t3 + to_sold_nb_t4) <= 0)
			{
				values.put("to_sold_price", 0.0);
				to_sold_price = 0.0;
			}
			break;
		case 15: 
			to_sold_nb_t4 += change;
			
			if (to_sold_nb_t4 < 0)
				to_sold_nb_t4 = 0;
			
			values.put("to_sold_nb_t4", to_sold_nb_t4);
			
			if ((to_sold_nb_t1 + to_sold_nb_t2 + to_sold_nb_t3 + to_sold_nb_t4) <= 0)
			{
				values.put("to_sold_price", 0.0);
				to_sold_price = 0.0;
			}
			break;
		case 16: 
			// The to_exchange group has no price, so this case and the next three only clamp and
			// store the counter.
			to_exchange_nb_t1 += change;
			
			if (to_exchange_nb_t1 < 0)
				to_exchange_nb_t1 = 0;
			
			values.put("to_exchange_nb_t1", to_exchange_nb_t1);
			break;
		case 17: 
			to_exchange_nb_t2 += change;
			
			if (to_exchange_nb_t2 < 0)
				to_exchange_nb_t2 = 0;
			
			values.put("to_exchange_nb_t2", to_exchange_nb_t2);
			break;
		case 18: 
			to_exchange_nb_t3 += change;
			
			if (to_exchange_nb_t3 < 0)
				to_exchange_nb_t3 = 0;
			
			values.put("to_exchange_nb_t3", to_exchange_nb_t3);
			break;
		case 19: 
			to_exchange_nb_t4 += change;
			
			if (to_exchange_nb_t4 < 0)
				to_exchange_nb_t4 = 0;
			
			values.put("to_exchange_nb_t4", to_exchange_nb_t4);
			break;
		}

		// An id of -1 marks a bean not yet stored. Otherwise the update selects rows by this
		// bean's own object_reference field, not the parameter, and writes the changed columns
		// into every row that has that reference.
		if (getId() == -1)
		{
			//---- On insère
			values.put("collection_object_reference", object_reference);
			values.put("collection_sublevel_reference", sublevel_reference);
			values.put("collection_catalog_reference", catalog_reference);
			
			// The reference parameters are used only on this insert path. SQLiteDatabase.insert
			// returns -1 on failure, so a failed insert leaves the bean unsaved and the next call
			// will try to insert again.
			_id = db.insert("collection_table", null, values);
		}
		else
		{
			//---- On met à jour les données sur l'inventaire modifié ------
			db.update("collection_table", values, " collection_object_reference=" + quote(this.object_reference), null);
		}
	}
	
	/**
	 * Reads by fixed index in this order: _id, the three references, sixteen counters in group
	 * order, then three prices. The cursor's projection must follow this order exactly.
	 */
	public CollectionBean(Cursor c) {
		_id = c.getLong(0);
		
		object_reference = c.getString(1);
		sublevel_reference = c.getString(2);
		catalog_reference = c.getString(3);
		
		collection_nb_t1 = c.getInt(4);
		collection_nb_t2 = c.getInt(5);
		collection_nb_t3 = c.getInt(6);
		collection_nb_t4 = c.getInt(7);
		
		to_buy_nb_t1 = c.getInt(8);
		to_buy_nb_t2 = c.getInt(9);
		to_buy_nb_t3 = c.getInt(10);
		to_buy_nb_t4 = c.getInt(11);
		
		to_sold_nb_t1 = c.getInt(12);
		to_sold_nb_t2 = c.getInt(13);
		to_sold_nb_t3 = c.getInt(14);
		to_sold_nb_t4 = c.getInt(15);
		
		to_exchange_nb_t1 = c.getInt(16);
		to_exchange_nb_t2 = c.getInt(17);
		to_exchange_nb_t3 = c.getInt(18);
		to_exchange_nb_t4 = c.getInt(19);
		
		collection_price = c.getDouble(20);
		to_buy_price = c.getDouble(21);
		to_sold_price = c.getDouble(22);
	}
	
	/**
	 * Copies each argument into the matching field and sets no id.
	 */
	public CollectionBean(String object_reference,
			              String sublevel_reference,
						  String catalog_reference,
						  int c_nb_t1,
						  int c_nb_t2,
						  int c_nb_t3,
						  int c_nb_t4,
						  int buy_nb_t1,
						  int buy_nb_t2,
						  int buy_nb_t3,
						  int buy_nb_t4,
						  int sold_nb_t1,
						  int sold_nb_t2,
						  int sold_nb_t3,
						  int sold_nb_t4,
						  int exchange_nb_t1,
						  int exchange_nb_t2,
						  int exchange_nb_t3,
						  int exchange_nb_t4,
						  double collection_price,
						  double to_buy_price,
						  double to_sold_price) {
		this.object_reference = object_reference;
		this.sublevel_reference = sublevel_reference;
		this.catalog_reference = catalog_reference;
		this.collection_nb_t1 = c_nb_t1;
		this.collection_nb_t2 = c_nb_t2;
		this.collection_nb_t3 = c_nb_t3;
		this.collection_nb_t4 = c_nb_t4;
		
		this.to_buy_nb_t1 = buy_nb_t1;
		this.to_buy_nb_t2 = buy_nb_t2;
		this.to_buy_nb_t3 = buy_nb_t3;
		this.to_buy_nb_t4 = buy_nb_t4;
		
		this.to_sold_nb_t1 = sold_nb_t1;
		this.to_sold_nb_t2 = sold_nb_t2;
		this.to_sold_nb_t3 = sold_nb_t3;
		this.to_sold_nb_t4 = sold_nb_t4;
		
		this.to_exchange_nb_t1 = exchange_nb_t1;
		this.to_exchange_nb_t2 = exchange_nb_t2;
		this.to_exchange_nb_t3 = exchange_nb_t3;
		this.to_exchange_nb_t4 = exchange_nb_t4;
		
		this.collection_price = collection_price;
		this.to_buy_price = to_buy_price;
		this.to_sold_price = to_sold_price;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. A change to either order
	 * without the other shifts every later value into the wrong field.
	 */
	public CollectionBean(Parcel source) {
		_id = source.readLong();
		
		object_reference = source.readString();
		sublevel_reference = source.readString();
		catalog_reference = source.readString();
		
		collection_nb_t1 = source.readInt();
		collection_nb_t2 = source.readInt();
		collection_nb_t3 = source.readInt();
		collection_nb_t4 = source.readInt();
		
		to_buy_nb_t1 = source.readInt();
		to_buy_nb_t2 = source.readInt();
		to_buy_nb_t3 = source.readInt();
		to_buy_nb_t4 = source.readInt();
		
		to_sold_nb_t1 = source.readInt();
		to_sold_nb_t2 = source.readInt();
		to_sold_nb_t3 = source.readInt();
		to_sold_nb_t4 = source.readInt();
		
		to_exchange_nb_t1 = source.readInt();
		to_exchange_nb_t2 = source.readInt();
		to_exchange_nb_t3 = source.readInt();
		to_exchange_nb_t4 = source.readInt();
		
		collection_price = source.readDouble();
		to_buy_price = source.readDouble();
		to_sold_price = source.readDouble();		
	}

	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id goes first so that it is restored before any other field.
		dest.writeLong(_id);
		
		dest.writeString(object_reference);
		dest.writeString(sublevel_reference);
		dest.writeString(catalog_reference);
		
		dest.writeInt(collection_nb_t1);
		dest.writeInt(collection_nb_t2);
		dest.writeInt(collection_nb_t3);
		dest.writeInt(collection_nb_t4);
		
		dest.writeInt(to_buy_nb_t1);
		dest.writeInt(to_buy_nb_t2);
		dest.writeInt(to_buy_nb_t3);
		dest.writeInt(to_buy_nb_t4);
		
		dest.writeInt(to_sold_nb_t1);
		dest.writeInt(to_sold_nb_t2);
		dest.writeInt(to_sold_nb_t3);
		dest.writeInt(to_sold_nb_t4);
		
		dest.writeInt(to_exchange_nb_t1);
		dest.writeInt(to_exchange_nb_t2);
		dest.writeInt(to_exchange_nb_t3);
		dest.writeInt(to_exchange_nb_t4);
		
		// The prices come last, matching the final three reads in the Parcel constructor.
		dest.writeDouble(collection_price);
		dest.writeDouble(to_buy_price);
		dest.writeDouble(to_sold_price);
	}

	@Override
	protected void write(ContentValues values) {
		values.put("_id", _id);
		
		values.put("collection_object_reference", object_reference);
		values.put("collection_sublevel_reference", sublevel_reference);
		values.put("collection_catalog_reference", catalog_reference);
		
		values.put("collection_nb_t1", collection_nb_t1);
		values.put("collection_nb_t2", collection_nb_t2);
		values.put("collection_nb_t3", collection_nb_t3);
		values.put("collection_nb_t4", collection_nb_t4);
		
		values.put("to_buy_nb_t1", to_buy_nb_t1);
		values.put("to_buy_nb_t2", to_buy_nb_t2);
		values.put("to_buy_nb_t3", to_buy_nb_t3);
		values.put("to_buy_nb_t4", to_buy_nb_t4);
		
		values.put("to_sold_nb_t1", to_sold_nb_t1);
		values.put("to_sold_nb_t2", to_sold_nb_t2);
		values.put("to_sold_nb_t3", to_sold_nb_t3);
		values.put("to_sold_nb_t4", to_sold_nb_t4);
		
		values.put("to_exchange_nb_t1", to_exchange_nb_t1);
		values.put("to_exchange_nb_t2", to_exchange_nb_t2);
		values.put("to_exchange_nb_t3", to_exchange_nb_t3);
		values.put("to_exchange_nb_t4", to_exchange_nb_t4);
		
		values.put("collection_price", collection_price);
		values.put("to_buy_price", to_buy_price);
		values.put("to_sold_price", to_sold_price);
	}

	@Override
	protected String getTableName() {
		return "collection_table";
	}
}
