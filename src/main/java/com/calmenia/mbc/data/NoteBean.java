/*
 * Maps rows of note_table to note objects and offers static helpers that read, create, update and
 * clear notes through the shared database helper MbcApplication._db. Each note has five
 * description columns, one per view mode (catalogs, collection, to buy, to sold, to exchange), and
 * the view-mode methods choose which column a call touches. Clearing empties only the current
 * mode's column, then removes rows whose five columns are all empty, so a note remains while any
 * mode still holds text. The create and clear methods reload every note into
 * MbcApplication._NoteBeans after writing; the update methods leave that list as it was. Instances
 * also move through Parcels and are built from cursors by CREATOR.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.R;
import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NoteBean extends PersistentBean implements Parcelable {
	// List of fields

	public String title;
	/**
	 * Each description field mirrors its own note_description* column, so one note can hold
	 * separate text for every view mode; the helpers below write only the column chosen by the
	 * mode or by the string-resource checks.
	 */
	public String description;
	public String description_collection;
	public String description_to_buy;
	public String description_to_sold;
	public String description_to_exchange;
	public String date;
	public String catalog_reference;
	public String sublevel_reference;
	public String object_reference;

	// Db creator
	public static final CreatorDB<NoteBean> CREATOR = new CreatorDB<NoteBean>() {
		// Rebuilds a note by reading the Parcel in the same order writeToParcel writes it.
		public NoteBean createFromParcel(Parcel in) {
			return new NoteBean(in);
		}

		public NoteBean[] newArray(int size) {
			return new NoteBean[size];
		}

		// Delegates to the cursor constructor, which reads columns by position rather than by
		// name.
		public NoteBean createFromCursor(Cursor cursor) {
			return new NoteBean(cursor);
		}

		// Must stay equal to the instance getTableName and to the table named in the raw SQL
		// below, or the fetch helpers and the manual statements would hit different tables.
		public String getTableName() {
			return "note_table";
		}
	};

	/**
	 * A null selection passes no filter to fetch, so every note row is returned.
	 */
	public static ArrayList<NoteBean> fetchAll() {
		String request = null;
		return NoteBean.CREATOR.fetch(MbcApplication._db, request, null, null);
	}
	
	/**
	 * All three references must match; quote turns each into an escaped SQL literal, so a
	 * reference such as A'B becomes 'A''B' and cannot end the string early.
	 */
	public static ArrayList<NoteBean> fetchFromReference(String catalog_reference, String sublevel_reference, String object_reference) {
		String request = "note_catalog_reference=" + quote(catalog_reference) + " AND note_sublevel_reference=" + quote(sublevel_reference) + " AND note_object_reference=" + quote(object_reference);
		return NoteBean.CREATOR.fetch(MbcApplication._db, request, null, null);
	}
		
	/**
	 * Matches on catalog and sublevel only, so notes for every object in that sublevel are
	 * returned.
	 */
	public static ArrayList<NoteBean> fetchFromSublevelReference(String catalog_reference, String sublevel_reference) {
		String request = "note_catalog_reference=" + quote(catalog_reference) + " AND note_sublevel_reference=" + quote(sublevel_reference);
		return NoteBean.CREATOR.fetch(MbcApplication._db, request, null, null);
	}
	
	public static ArrayList<NoteBean> fetchFromCatalogReference(String catalog_reference) {
		// Broadest filter: every note under the catalog, whatever its sublevel or object.
		String request = "note_catalog_reference=" + quote(catalog_reference);
		return NoteBean.CREATOR.fetch(MbcApplication._db, request, null, null);		
	}

	/**
	 * String.valueOf maps a null reference to the four-letter text null, so a null argument is
	 * compared with that literal text rather than with SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Hands removal of these exact objects to CREATOR; unlike the view-mode deletes, it does not
	 * reload MbcApplication._NoteBeans.
	 */
	public static void delete(ArrayList<NoteBean> objects) {
		NoteBean.CREATOR.delete(MbcApplication._db, objects);
	}

	/**
	 * The catalog reference is passed as a bound argument, so no quoting is needed in the SQL
	 * text.
	 */
	public static void deleteAllNotesInCatalog(String catalog_reference, ViewMode viewMode) {

		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		// Set only by a recognised mode; for NONE or any other mode no column is cleared, no row
		// is deleted and the cached list is not reloaded.
		boolean _isView_is_Set = false;	
				
		if(viewMode == ViewMode.CATALOGS) {
			_isView_is_Set = true;	
			// Only the column owned by the current mode is emptied, so text stored under other
			// modes for the same catalog is kept.
			db.execSQL("UPDATE note_table SET note_description='' WHERE note_catalog_reference=?;", new Object[] { catalog_reference });
		}

		if(viewMode == ViewMode.COLLECTION) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_collection='' WHERE note_catalog_reference=?;", new Object[] { catalog_reference });
		}

		if(viewMode == ViewMode.TO_BUY) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_buy='' WHERE note_catalog_reference=?;", new Object[] { catalog_reference });
		}

		if(viewMode == ViewMode.TO_SOLD) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_sold='' WHERE note_catalog_reference=?;", new Object[] { catalog_reference });
		}

		if(viewMode == ViewMode.TO_EXCHANGE) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_exchange='' WHERE note_catalog_reference=?;", new Object[] { catalog_reference });
		}

		if(_isView_is_Set) {	
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();		
	
			// Deletes a row only once all five descriptions equal the empty string; a column
			// holding SQL NULL never compares equal to '', so a row with any NULL description is
			// kept.
			db.execSQL("DELETE FROM note_table WHERE note_catalog_reference=? AND note_description='' "
					+ "AND note_description_collection='' AND note_description_to_buy='' AND note_description_to_sold='' "
					+ "AND note_description_to_exchange='';", new Object[] { catalog_reference });	
	
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();		
	
	
			// Refreshes the application-wide note list so screens reading
			// MbcApplication._NoteBeans see the cleared and deleted rows.
			MbcApplication._NoteBeans = NoteBean.fetchAll();
		}
	}

	/**
	 * Same two-step clear-then-purge as the catalog version, but scoped by sublevel reference,
	 * which is matched on its own without the catalog reference.
	 */
	public static void deleteAllNotesInSublevel(String sublevel_reference, ViewMode viewMode) {

		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		boolean _isView_is_Set = false;	
				
		if(viewMode == ViewMode.CATALOGS) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description='' WHERE note_sublevel_reference=?;", new Object[] { sublevel_reference });
		}

		if(viewMode == ViewMode.COLLECTION) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_collection='' WHERE note_sublevel_reference=?;", new Object[] { sublevel_reference });
		}

		if(viewMode == ViewMode.TO_BUY) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_buy='' WHERE note_sublevel_reference=?;", new Object[] { sublevel_reference });
		}

		if(viewMode == ViewMode.TO_SOLD) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_sold='' WHERE note_sublevel_reference=?;", new Object[] { sublevel_reference });
		}

		if(viewMode == ViewMode.TO_EXCHANGE) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_exchange='' WHERE note_sublevel_reference=?;", new Object[] { sublevel_reference });
		}

		if(_isView_is_Set) {	
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();		
	
			// Purges only rows in this sublevel that no longer have text under any mode.
			db.execSQL("DELETE FROM note_table WHERE note_sublevel_reference=? AND note_description='' "
					+ "AND note_description_collection='' AND note_description_to_buy='' AND note_description_to_sold='' "
					+ "AND note_description_to_exchange='';", new Object[] { sublevel_reference });	
	
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();		
	
	
			MbcApplication._NoteBeans = NoteBean.fetchAll();
		}
	}

	/**
	 * Clears the current mode's text for a single row; the id is placed inside a quoted literal,
	 * so an id of 5 yields WHERE _id='5'.
	 */
	public static void deleteNoteFromId(Long id, ViewMode viewMode) {
		
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		boolean _isView_is_Set = false;	

		if(viewMode == ViewMode.CATALOGS) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description='' WHERE _id='" + id + "';");
		}

		if(viewMode == ViewMode.COLLECTION) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_collection='' WHERE _id='" + id + "';");
		}

		if(viewMode == ViewMode.TO_BUY) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_buy='' WHERE _id='" + id + "';");
		}

		if(viewMode == ViewMode.TO_SOLD) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_sold='' WHERE _id='" + id + "';");
		}

		if(viewMode == ViewMode.TO_EXCHANGE) {
			_isView_is_Set = true;	
			db.execSQL("UPDATE note_table SET note_description_to_exchange='' WHERE _id='" + id + "';");
		}
		
		if(_isView_is_Set) {
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();

			// A row is removed only when this clear left all five descriptions empty; otherwise it
			// stays with its other modes' text.
			db.execSQL("DELETE FROM note_table WHERE _id='" + id + "' AND note_description='' AND note_description_collection='' "
					+ "AND note_description_to_buy='' AND note_description_to_sold='' AND note_description_to_exchange='';");
			
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();

			MbcApplication._NoteBeans = NoteBean.fetchAll();
		}
	}
	
	/**
	 * The description must be non-null because trim is called on it; text that is empty after
	 * trimming creates no row.
	 */
	public static void CreateNote(String catalog_reference, String sublevel_reference, String object_reference, String description, ViewMode viewMode) {

		description = description.trim();

		if(description.isEmpty())
			return;
		
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		ContentValues values = new ContentValues();

		Date today;
		String date;
		String dateFormatPattern = "yyyy-MM-dd";
		today = Calendar.getInstance().getTime();
		// Locale.US keeps the yyyy-MM-dd output in ASCII digits whatever the device language,
		// giving a four-digit year then two-digit month and day.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
		date = dateFormat.format(today);

		values.put("note_title", "");

		// NONE and CATALOGS both write note_description; a mode outside these six puts no
		// description, yet the row is still inserted with the title, date and references.
		if(viewMode == ViewMode.NONE)
			values.put("note_description", description);
		
		if(viewMode == ViewMode.CATALOGS)
			values.put("note_description", description);

		if(viewMode == ViewMode.COLLECTION)
			values.put("note_description_collection", description);

		if(viewMode == ViewMode.TO_BUY)
			values.put("note_description_to_buy", description);

		if(viewMode == ViewMode.TO_SOLD)
			values.put("note_description_to_sold", description);

		if(viewMode == ViewMode.TO_EXCHANGE)
			values.put("note_description_to_exchange", description);

		values.put("note_date", date);
		values.put("note_catalog_reference", catalog_reference);
		values.put("note_sublevel_reference", sublevel_reference);
		values.put("note_object_reference", object_reference);
		// The insert runs directly on the database and its returned row id is ignored; the new id
		// reaches callers only through the reload at the end.
		db.insert("note_table", null, values);

		db.beginTransaction();
		db.setTransactionSuccessful();
		db.endTransaction();

		MbcApplication._NoteBeans = NoteBean.fetchAll();
	}

	/**
	 * Takes text for all five modes at once; every argument must be non-null for the trim calls,
	 * and the call does nothing only when all five are empty after trimming.
	 */
	public static void CreateNote(Context context, String catalog_reference, String sublevel_reference, String object_reference, String description, String description_collection, String description_to_buy, String description_to_sold, String description_to_exchange) {

		description = description.trim();
		description_collection = description_collection.trim();
		description_to_buy = description_to_buy.trim();
		description_to_sold = description_to_sold.trim();
		description_to_exchange = description_to_exchange.trim();

		if(description.isEmpty() && description_collection.isEmpty() && description_to_buy.isEmpty() && description_to_sold.isEmpty() && description_to_exchange.isEmpty())
			return;
		
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		ContentValues values = new ContentValues();

		Date today;
		String date;
		String dateFormatPattern = "yyyy-MM-dd";
		today = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
		date = dateFormat.format(today);

		values.put("note_title", "");

		// A description column is written only when its mode's label string is non-empty in the
		// current resources; when a label is empty, that column is left out of the insert.
		if(context.getString(R.string.change_mode_choice_catalogs).length() > 0)
			values.put("note_description", description);

		if(context.getString(R.string.change_mode_choice_collection).length() > 0)
			values.put("note_description_collection", description_collection);

		if(context.getString(R.string.change_mode_choice_to_buy).length() > 0)
			values.put("note_description_to_buy", description_to_buy);

		if(context.getString(R.string.change_mode_choice_to_sold).length() > 0)
			values.put("note_description_to_sold", description_to_sold);

		if(context.getString(R.string.change_mode_choice_to_exchange).length() > 0)
			values.put("note_description_to_exchange", description_to_exchange);

		values.put("note_date", date);
		values.put("note_catalog_reference", catalog_reference);
		values.put("note_sublevel_reference", sublevel_reference);
		values.put("note_object_reference", object_reference);
		db.insert("note_table", null, values);

		db.beginTransaction();
		db.setTransactionSuccessful();
		db.endTransaction();

		MbcApplication._NoteBeans = NoteBean.fetchAll();
	}

	/**
	 * Writes the one description into every column whose mode label is non-empty, so the same text
	 * replaces all modes at once; an empty description is still written, clearing those columns.
	 */
	public static void UpdateNote(Context context, Long id, String catalog_reference, String sublevel_reference, String object_reference, String description) {
		
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		ContentValues values = new ContentValues();

		description = description.trim();

		Date today;
		String date;
		String dateFormatPattern = "yyyy-MM-dd";
		today = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
		date = dateFormat.format(today);

		values.put("note_title", "");

		if(context.getString(R.string.change_mode_choice_catalogs).length() > 0)
			values.put("note_description", description);

		if(context.getString(R.string.change_mode_choice_collection).length() > 0)
			values.put("note_description_collection", description);

		if(context.getString(R.string.change_mode_choice_to_buy).length() > 0)
			values.put("note_description_to_buy", description);

		if(context.getString(R.string.change_mode_choice_to_sold).length() > 0)
			values.put("note_description_to_sold", description);

		if(context.getString(R.string.change_mode_choice_to_exchange).length() > 0)
			values.put("note_description_to_exchange", description);

		values.put("note_date", date);
		values.put("note_catalog_reference", catalog_reference);
		values.put("note_sublevel_reference", sublevel_reference);
		values.put("note_object_reference", object_reference);
		// The update also overwrites the date and all three references, so callers must pass the
		// row's current references to keep it in place.
		db.update("note_table", values, " _id='" + id + "'", null);

		
		db.beginTransaction();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Replaces only the current mode's column; NONE writes note_description like CATALOGS. Unlike
	 * CreateNote, empty text is stored rather than skipped, and no row is ever deleted here.
	 */
	public static void UpdateNote(Long id, String catalog_reference, String sublevel_reference, String object_reference, String description, ViewMode viewMode) {
		
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		ContentValues values = new ContentValues();

		description = description.trim();

		Date today;
		String date;
		String dateFormatPattern = "yyyy-MM-dd";
		today = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
		date = dateFormat.format(today);

		values.put("note_title", "");

		if(viewMode == ViewMode.NONE)
			values.put("note_description", description);
		
		if(viewMode == ViewMode.CATALOGS)
			values.put("note_description", description);

		if(viewMode == ViewMode.COLLECTION)
			values.put("note_description_collection", description);

		if(viewMode == ViewMode.TO_BUY)
			values.put("note_description_to_buy", description);

		if(viewMode == ViewMode.TO_SOLD)
			values.put("note_description_to_sold", description);

		if(viewMode == ViewMode.TO_EXCHANGE)
			values.put("note_description_to_exchange", description);

		values.put("note_date", date);
		values.put("note_catalog_reference", catalog_reference);
		values.put("note_sublevel_reference", sublevel_reference);
		values.put("note_object_reference", object_reference);
		db.update("note_table", values, " _id='" + id + "'", null);

		db.beginTransaction();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// Constructor
	public NoteBean(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them; changing one side without
		// the other shifts every later field.
		_id = in.readLong();
		title = in.readString();
		description = in.readString();
		description_collection = in.readString();
		description_to_buy = in.readString();
		description_to_sold = in.readString();
		description_to_exchange = in.readString();
		date = in.readString();
		catalog_reference = in.readString();
		sublevel_reference = in.readString();
		object_reference = in.readString();
	}

	// Constructor
	public NoteBean(Cursor cursor) {
		// Columns are read by index, so the query must return them in this order: 0 _id, 1 title,
		// 2 description, 3 date, 4 to 6 references, then 7 to 10 for the collection, to-buy,
		// to-sold and to-exchange descriptions.
		_id = cursor.getLong(0);
		title = cursor.getString(1);
		description = cursor.getString(2);
		description_collection = cursor.getString(7);
		description_to_buy = cursor.getString(8);
		description_to_sold = cursor.getString(9);
		description_to_exchange = cursor.getString(10);
		date = cursor.getString(3);
		catalog_reference = cursor.getString(4);
		sublevel_reference = cursor.getString(5);
		object_reference = cursor.getString(6);
	}

	// write all values to a row
	protected void write(ContentValues values) {
		// Column names here must match those in the raw SQL and ContentValues above; _id is
		// included, so the row keeps its existing key.
		values.put("_id", _id);
		values.put("note_title", title);
		values.put("note_description", description);
		values.put("note_description_collection", description_collection);
		values.put("note_description_to_buy", description_to_buy);
		values.put("note_description_to_sold", description_to_sold);
		values.put("note_description_to_exchange", description_to_exchange);
		values.put("note_date", date);
		values.put("note_catalog_reference", catalog_reference);
		values.put("note_sublevel_reference", sublevel_reference);
		values.put("note_object_reference", object_reference);
	}

	// Table name for database access
	protected String getTableName() {
		// Same table name as CREATOR.getTableName.
		return "note_table";
	}

	public int describeContents() {
		// Zero means the parcel holds no file descriptors or other special objects.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Field order here defines the parcel format read back by the Parcel constructor.
		dest.writeLong(_id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(description_collection);
		dest.writeString(description_to_buy);
		dest.writeString(description_to_sold);
		dest.writeString(description_to_exchange);
		dest.writeString(date);
		dest.writeString(catalog_reference);
		dest.writeString(sublevel_reference);
		dest.writeString(object_reference);
	}

	/**
	 * Builds a note in memory without an _id, so _id keeps whatever default PersistentBean gives
	 * it until the row is stored and fetched again.
	 */
	public NoteBean(String title, String description, String description_collection, String description_to_buy, String description_to_sold, String description_to_exchange, String date, String catalog_reference, String sublevel_reference, String object_reference) {
		this.title = title;
		this.description = description;
		this.description_collection = description_collection;
		this.description_to_buy = description_to_buy;
		this.description_to_sold = description_to_sold;
		this.description_to_exchange = description_to_exchange;
		this.date = date;
		this.catalog_reference = catalog_reference;
		this.sublevel_reference = sublevel_reference;
		this.object_reference = object_reference;
	}

}
