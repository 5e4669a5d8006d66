/*
 * Maps rows of catalog_all_users_table to Java objects and back, so catalogs can be read from
 * SQLite, written to it and passed between Android components. Rows come in through the Cursor
 * constructor, which reads columns by position, and go out through write(), which fills
 * ContentValues by column name. The Parcel constructor and writeToParcel carry the same 51 values,
 * and must use the same order. Static helpers run queries through CREATOR against the shared
 * MbcApplication._db, filtering on the application-wide _AllUsersSortOrder or on a substring match
 * against object rows.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

public class CatalogAllUsersBean extends PersistentBean implements Parcelable {
	/**
	 * Builds beans both from a Parcel and from a query Cursor, so the static fetch helpers below
	 * can turn result rows into beans. Its getTableName must return the same string as the
	 * instance method, or fetches and bean writes would target different tables.
	 */
	public static final CreatorDB<CatalogAllUsersBean> CREATOR = new CreatorDB<CatalogAllUsersBean>() {
		@Override
		public CatalogAllUsersBean createFromParcel(Parcel source) {
			return new CatalogAllUsersBean(source);
		}

		@Override
		public CatalogAllUsersBean createFromCursor(Cursor cursor) {
			return new CatalogAllUsersBean(cursor);
		}

		@Override
		public CatalogAllUsersBean[] newArray(int size) {
			return new CatalogAllUsersBean[size];
		}

		@Override
		public String getTableName() {
			return "catalog_all_users_table";
		}
	};
	/**
	 * Must stay identical to CREATOR.getTableName; both name the table used for fetching and for
	 * this bean's own persistence.
	 */
	@Override
	protected String getTableName() {
		return "catalog_all_users_table";
	}

    /**
     * No selection and no arguments, so every row is returned. Sorting on lower(catalog_name)
     * makes the order ignore case: with SQLite's default binary comparison "Zeta" would sort
     * before "alpha", but lowered they come out as alpha, Zeta.
     */
    public static ArrayList<CatalogAllUsersBean> fetchAll() {
        String sortOrder = "lower(catalog_name) ASC";
        return CREATOR.fetch(MbcApplication._db, null, null, sortOrder);
    }
    /**
     * Picks a row filter from the global _AllUsersSortOrder. 1 keeps catalogs with at least one
     * object to buy, 2 those with nb_object_to_sold above zero, 3 those with something to
     * exchange. Any other value, such as 0 or 4, falls through to fetchAll. Each branch uses the
     * same case-insensitive name ordering.
     */
    public static ArrayList<CatalogAllUsersBean> fetchAllForSortOrder() {
        String sortOrder = "lower(catalog_name) ASC";
        if (MbcApplication._AllUsersSortOrder.intValue()==1)
            return CREATOR.fetch(MbcApplication._db, "nb_object_to_buy>0", null, sortOrder);
        else if (MbcApplication._AllUsersSortOrder.intValue()==2)
            return CREATOR.fetch(MbcApplication._db, "nb_object_to_sold>0", null, sortOrder);
        else if (MbcApplication._AllUsersSortOrder.intValue()==3)
            return CREATOR.fetch(MbcApplication._db, "nb_object_to_exchange>0", null, sortOrder);
        else
            return fetchAll();
    }
    /**
     * Finds catalogs that have at least one object whose xml_users text contains the filter. A
     * first query collects the distinct catalog references, then each reference costs one more
     * query to load its full catalog row. The result follows the lowered object catalog name order
     * of the first query.
     */
    public static ArrayList<CatalogAllUsersBean> fetchAllForEmail(String filter) {
        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
        ArrayList<CatalogAllUsersBean> list = new ArrayList<CatalogAllUsersBean>();
        // DISTINCT makes a catalog with several matching objects appear only once in the result.
        String query = "SELECT DISTINCT object_catalog_reference FROM object_all_users_table WHERE xml_users LIKE ? ORDER BY lower(object_catalog_name) ASC";
        // The filter is wrapped as a LIKE substring pattern: "bob" becomes "%bob%". A % or _
        // inside the filter acts as a wildcard. A null filter becomes the literal pattern "%null%"
        // through string concatenation.
        Cursor cursor = db.rawQuery(query, new String[]{"%" + filter + "%"});
        try {
        // On an empty result moveToFirst fails and getCount is 0, so the loop is skipped and an
        // empty list is returned. Otherwise the do-while reads the first row before advancing.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                // If no catalog row exists for a reference, fetchFromCatalogReference's get(0) on
                // an empty list throws IndexOutOfBoundsException, and that escapes this method.
                list.add(fetchFromCatalogReference(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        } finally {
            // The finally block closes the cursor even when a per-reference lookup throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Returns only the first row matching the reference, and any further rows with the same
     * reference are ignored. When nothing matches, get(0) on the empty list throws
     * IndexOutOfBoundsException rather than returning null.
     */
    public static CatalogAllUsersBean fetchFromCatalogReference(String catalogReference) {
        String where = "catalog_reference=?";
        return CREATOR.fetch(MbcApplication._db, where, new String[]{catalogReference}, null).get(0);
    }

    /**
     * Hands the whole list to CREATOR.delete against the shared database.
     */
    public static void delete(ArrayList<CatalogAllUsersBean> list) {
        CREATOR.delete(MbcApplication._db, list);
    }
	/**
	 * Reads values in exactly the order writeToParcel writes them: one long (_id), 47 strings,
	 * then three ints. Moving, adding or dropping a read on one side only shifts every later value
	 * into the wrong field.
	 */
	public CatalogAllUsersBean(Parcel source) {
		_id =source.readLong();
		reference =source.readString();
		name =source.readString();
		icon_filename=source.readString();
		nb_object =source.readString();
		nb_picture =source.readString();
		nb_picture_perso =source.readString();
		isCatalogPerso =source.readString();
		param_name_01=source.readString();
		param_name_02=source.readString();
		param_name_03=source.readString();
		param_name_04=source.readString();
		param_name_05=source.readString();
		param_name_06=source.readString();
		param_name_07=source.readString();
		param_name_08=source.readString();
		param_name_09=source.readString();
		param_name_10=source.readString();
		param_unit_01=source.readString();
		param_unit_02=source.readString();
		param_unit_03=source.readString();
		param_unit_04=source.readString();
		param_unit_05=source.readString();
		param_unit_06=source.readString();
		param_unit_07=source.readString();
		param_unit_08=source.readString();
		param_unit_09=source.readString();
		param_unit_10=source.readString();
		param_type_01=source.readString();
		param_type_02=source.readString();
		param_type_03=source.readString();
		param_type_04=source.readString();
		param_type_05=source.readString();
		param_type_06=source.readString();
		param_type_07=source.readString();
		param_type_08=source.readString();
		param_type_09=source.readString();
		param_type_10=source.readString();
		param_show_01=source.readString();
		param_show_02=source.readString();
		param_show_03=source.readString();
		param_show_04=source.readString();
		param_show_05=source.readString();
		param_show_06=source.readString();
		param_show_07=source.readString();
		param_show_08=source.readString();
        param_show_09=source.readString();
        param_show_10=source.readString();
        nb_object_to_buy=source.readInt();
        nb_object_to_sold=source.readInt();
        nb_object_to_exchange=source.readInt();
    }
    /**
     * Reads columns purely by index, so the cursor must project them in this order. Index 0 is
     * _id, 1 to 7 are the catalog attributes, 8 to 47 are the four groups of ten params (names,
     * units, types, show flags), and 48 to 50 are the buy, sold and exchange counters.
     */
    public CatalogAllUsersBean(Cursor cursor) {
        _id = cursor.getLong(0);
        reference = cursor.getString(1);
        name = cursor.getString(2);
        icon_filename = cursor.getString(3);
        nb_object = cursor.getString(4);
        nb_picture = cursor.getString(5);
        nb_picture_perso = cursor.getString(6);
        isCatalogPerso = cursor.getString(7);
        param_name_01 = cursor.getString(8);
        param_name_02 = cursor.getString(9);
        param_name_03 = cursor.getString(10);
        param_name_04 = cursor.getString(11);
        param_name_05 = cursor.getString(12);
        param_name_06 = cursor.getString(13);
        param_name_07 = cursor.getString(14);
        param_name_08 = cursor.getString(15);
        param_name_09 = cursor.getString(16);
        param_name_10 = cursor.getString(17);
        param_unit_01 = cursor.getString(18);
        param_unit_02 = cursor.getString(19);
        param_unit_03 = cursor.getString(20);
        param_unit_04 = cursor.getString(21);
        param_unit_05 = cursor.getString(22);
        param_unit_06 = cursor.getString(23);
        param_unit_07 = cursor.getString(24);
        param_unit_08 = cursor.getString(25);
        param_unit_09 = cursor.getString(26);
        param_unit_10 = cursor.getString(27);
        param_type_01 = cursor.getString(28);
        param_type_02 = cursor.getString(29);
        param_type_03 = cursor.getString(30);
        param_type_04 = cursor.getString(31);
        param_type_05 = cursor.getString(32);
        param_type_06 = cursor.getString(33);
        param_type_07 = cursor.getString(34);
        param_type_08 = cursor.getString(35);
        param_type_09 = cursor.getString(36);
        param_type_10 = cursor.getString(37);
        param_show_01 = cursor.getString(38);
        param_show_02 = cursor.getString(39);
        param_show_03 = cursor.getString(40);
        param_show_04 = cursor.getString(41);
        param_show_05 = cursor.getString(42);
        param_show_06 = cursor.getString(43);
        param_show_07 = cursor.getString(44);
        param_show_08 = cursor.getString(45);
        param_show_09 = cursor.getString(46);
        param_show_10 = cursor.getString(47);
        // These three counters are read as ints, while the other counts (nb_object, nb_picture)
        // stay as strings.
        nb_object_to_buy=cursor.getInt(48);
        nb_object_to_sold=cursor.getInt(49);
        nb_object_to_exchange=cursor.getInt(50);
    }

    /**
     * Maps fields to column names, which differ from the field names. For example, name goes to
     * catalog_name and param_unit_03 goes to catalog_param_03_unit. The column order used here is
     * the one the Cursor constructor's indexes must line up with.
     */
    @Override
    protected void write(ContentValues cv) {
        // _id is written too, so the stored row carries this bean's id along with the data
        // columns.
        cv.put("_id", _id);
        cv.put("catalog_reference", reference);
        cv.put("catalog_name", name);
        cv.put("catalog_icon_filename", icon_filename);
        cv.put("catalog_nb_object", nb_object);
        cv.put("catalog_nb_picture", nb_picture);
        cv.put("catalog_nb_picture_perso", nb_picture_perso);
        cv.put("catalog_is_catalog_perso", isCatalogPerso);
        cv.put("catalog_param_01_name", param_name_01);
        cv.put("catalog_param_02_name", param_name_02);
        cv.put("catalog_param_03_name", param_name_03);
        cv.put("catalog_param_04_name", param_name_04);
        cv.put("catalog_param_05_name", param_name_05);
        cv.put("catalog_param_06_name", param_name_06);
        cv.put("catalog_param_07_name", param_name_07);
        cv.put("catalog_param_08_name", param_name_08);
        cv.put("catalog_param_09_name", param_name_09);
        cv.put("catalog_param_10_name", param_name_10);
        cv.put("catalog_param_01_unit", param_unit_01);
        cv.put("catalog_param_02_unit", param_unit_02);
        cv.put("catalog_param_03_unit", param_unit_03);
        cv.put("catalog_param_04_unit", param_unit_04);
        cv.put("catalog_param_05_unit", param_unit_05);
        cv.put("catalog_param_06_unit", param_unit_06);
        cv.put("catalog_param_07_unit", param_unit_07);
        cv.put("catalog_param_08_unit", param_unit_08);
        cv.put("catalog_param_09_unit", param_unit_09);
        cv.put("catalog_param_10_unit", param_unit_10);
        cv.put("catalog_param_01_type", param_type_01);
        cv.put("catalog_param_02_type", param_type_02);
        cv.put("catalog_param_03_type", param_type_03);
        cv.put("catalog_param_04_type", param_type_04);
        cv.put("catalog_param_05_type", param_type_05);
        cv.put("catalog_param_06_type", param_type_06);
        cv.put("catalog_param_07_type", param_type_07);
        cv.put("catalog_param_08_type", param_type_08);
        cv.put("catalog_param_09_type", param_type_09);
        cv.put("catalog_param_10_type", param_type_10);
        cv.put("catalog_param_01_show", param_show_01);
        cv.put("catalog_param_02_show", param_show_02);
        cv.put("catalog_param_03_show", param_show_03);
        cv.put("catalog_param_04_show", param_show_04);
        cv.put("catalog_param_05_show", param_show_05);
        cv.put("catalog_param_06_show", param_show_06);
        cv.put("catalog_param_07_show", param_show_07);
        cv.put("catalog_param_08_show", param_show_08);
        cv.put("catalog_param_09_show", param_show_09);
        cv.put("catalog_param_10_show", param_show_10);
        cv.put("nb_object_to_buy", nb_object_to_buy);
        cv.put("nb_object_to_sold", nb_object_to_sold);
        cv.put("nb_object_to_exchange", nb_object_to_exchange);
    }
	/**
	 * Sets every persistent value except _id. _id is inherited and is not assigned here, so it
	 * keeps whatever value PersistentBean gives it.
	 */
	public CatalogAllUsersBean(
                               String reference,
                               String name,
                               String icon_filename,
                               String nb_object,
                               String nb_picture,
                               String nb_picture_perso,
                               String isCatalogPerso,
                               String param_name_01,
	                           String param_name_02,
	                           String param_name_03,
	                           String param_name_04,
	                           String param_name_05,
	                           String param_name_06,
	                           String param_name_07,
	                           String param_name_08,
	                           String param_name_09,
	                           String param_name_10,
	                           String param_unit_01,
	                           String param_unit_02,
	                           String param_unit_03,
	                           String param_unit_04,
	                           String param_unit_05,
	                           String param_unit_06,
	                           String param_unit_07,
	                           String param_unit_08,
	                           String param_unit_09,
	                           String param_unit_10,
	                           String param_type_01,
	                           String param_type_02,
	                           String param_type_03,
	                           String param_type_04,
	                           String param_type_05,
	                           String param_type_06,
	                           String param_type_07,
	                           String param_type_08,
	                           String param_type_09,
                               String param_type_10,
							   String param_show_01,
							   String param_show_02,
							   String param_show_03,
							   String param_show_04,
							   String param_show_05,
							   String param_show_06,
							   String param_show_07,
							   String param_show_08,
							   String param_show_09,
                               String param_show_10,
                               int nb_object_to_buy,
                               int nb_object_to_sold,
                               int nb_object_to_exchange

	) {
		this.reference = reference;
		this.name = name;
		this.icon_filename=icon_filename;
		this.nb_object=nb_object;
		this.nb_picture=nb_picture;
		this.nb_picture_perso=nb_picture_perso;
        this.isCatalogPerso =isCatalogPerso;
        this.param_name_01=param_name_01;
		this.param_name_02=param_name_02;
		this.param_name_03=param_name_03;
		this.param_name_04=param_name_04;
		this.param_name_05=param_name_05;
		this.param_name_06=param_name_06;
		this.param_name_07=param_name_07;
		this.param_name_08=param_name_08;
		this.param_name_09=param_name_09;
		this.param_name_10=param_name_10;
		this.param_unit_01=param_unit_01;
		this.param_unit_02=param_unit_02;
		this.param_unit_03=param_unit_03;
		this.param_unit_04=param_unit_04;
		this.param_unit_05=param_unit_05;
		this.param_unit_06=param_unit_06;
		this.param_unit_07=param_unit_07;
		this.param_unit_08=param_unit_08;
		this.param_unit_09=param_unit_09;
		this.param_unit_10=param_unit_10;
		this.param_type_01=param_type_01;
		this.param_type_02=param_type_02;
		this.param_type_03=param_type_03;
		this.param_type_04=param_type_04;
		this.param_type_05=param_type_05;
		this.param_type_06=param_type_06;
		this.param_type_07=param_type_07;
		this.param_type_08=param_type_08;
		this.param_type_09=param_type_09;
		this.param_type_10=param_type_10;
		this.param_show_01=param_show_01;
		this.param_show_02=param_show_02;
		this.param_show_03=param_show_03;
		this.param_show_04=param_show_04;
		this.param_show_05=param_show_05;
		this.param_show_06=param_show_06;
		this.param_show_07=param_show_07;
		this.param_show_08=param_show_08;
		this.param_show_09=param_show_09;
        this.param_show_10=param_show_10;
        this.nb_object_to_buy=nb_object_to_buy;
        this.nb_object_to_sold=nb_object_to_sold;
        this.nb_object_to_exchange=nb_object_to_exchange;
    }
	/**
	 * Overwrites only the three counters of every row whose catalog_reference matches, without
	 * loading or writing a bean. A null reference becomes the string "null" through
	 * String.valueOf. These counters are the ones fetchAllForSortOrder filters on, so an update
	 * changes which catalogs those filters return.
	 */
	public static void UpdateNbObject(String catalog_reference, int nb_to_buy, int nb_to_sold, int nb_to_exchange) {
        SQLiteDatabase db =  MbcApplication._db.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("nb_object_to_buy", nb_to_buy);
        cv.put("nb_object_to_sold", nb_to_sold);
        cv.put("nb_object_to_exchange", nb_to_exchange);
        // The leading space in the where clause is harmless to SQL. The update returns its row
        // count, which is discarded here.
        db.update("catalog_all_users_table", cv, " catalog_reference=?", new String[]{String.valueOf(catalog_reference)});
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    @Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order here is the contract read back by the Parcel constructor: _id first,
		// then the seven catalog strings, then the names, units, types and show flags in blocks of
		// ten.
		dest.writeLong(_id);
		dest.writeString(reference);
		dest.writeString(name);
		dest.writeString(icon_filename);
		dest.writeString(nb_object);
		dest.writeString(nb_picture);
		dest.writeString(nb_picture_perso);
		dest.writeString(isCatalogPerso);
		dest.writeString(param_name_01);
		dest.writeString(param_name_02);
		dest.writeString(param_name_03);
		dest.writeString(param_name_04);
		dest.writeString(param_name_05);
		dest.writeString(param_name_06);
		dest.writeString(param_name_07);
		dest.writeString(param_name_08);
		dest.writeString(param_name_09);
		dest.writeString(param_name_10);
		dest.writeString(param_unit_01);
		dest.writeString(param_unit_02);
		dest.writeString(param_unit_03);
		dest.writeString(param_unit_04);
		dest.writeString(param_unit_05);
		dest.writeString(param_unit_06);
		dest.writeString(param_unit_07);
		dest.writeString(param_unit_08);
		dest.writeString(param_unit_09);
		dest.writeString(param_unit_10);
		dest.writeString(param_type_01);
		dest.writeString(param_type_02);
		dest.writeString(param_type_03);
		dest.writeString(param_type_04);
		dest.writeString(param_type_05);
		dest.writeString(param_type_06);
		dest.writeString(param_type_07);
		dest.writeString(param_type_08);
		dest.writeString(param_type_09);
		dest.writeString(param_type_10);
		dest.writeString(param_show_01);
		dest.writeString(param_show_02);
		dest.writeString(param_show_03);
		dest.writeString(param_show_04);
		dest.writeString(param_show_05);
		dest.writeString(param_show_06);
		dest.writeString(param_show_07);
		dest.writeString(param_show_08);
		dest.writeString(param_show_09);
		dest.writeString(param_show_10);
        // The ints go last. If a string were added after them on only one side, the reader would
        // take string bytes as counter values.
        dest.writeInt(nb_object_to_buy);
        dest.writeInt(nb_object_to_sold);
        dest.writeInt(nb_object_to_exchange);

	}

	//region Variables
    public String icon_filename;
    /**
     * These catalog attributes are all kept as strings, including the counts and the
     * isCatalogPerso flag. reference is the key used by fetchFromCatalogReference and
     * UpdateNbObject.
     */
    public String nb_object,nb_picture,nb_picture_perso,isCatalogPerso, name, reference;
    /**
     * Ten parameter slots per group. Slot n of the name, unit, type and show groups together
     * describe one parameter, and each maps to catalog_param_nn_* columns.
     */
    public String param_name_01,param_name_02,param_name_03,param_name_04,param_name_05,param_name_06,param_name_07,param_name_08,param_name_09,param_name_10;
    public String param_unit_01,param_unit_02,param_unit_03,param_unit_04,param_unit_05,param_unit_06,param_unit_07,param_unit_08,param_unit_09,param_unit_10;
    public String param_type_01,param_type_02,param_type_03,param_type_04,param_type_05,param_type_06,param_type_07,param_type_08,param_type_09,param_type_10;
	public String param_show_01,param_show_02,param_show_03,param_show_04,param_show_05,param_show_06,param_show_07,param_show_08,param_show_09,param_show_10;
    /**
     * Counts of objects to buy, sell and exchange. A value above zero places the catalog in the
     * matching filtered list of fetchAllForSortOrder.
     */
    public int nb_object_to_buy,nb_object_to_sold,nb_object_to_exchange;
    //endregion
}
