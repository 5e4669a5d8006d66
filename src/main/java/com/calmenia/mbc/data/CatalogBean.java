/*
 * Represents one row of catalog_table as a bean that can be read from a database cursor, written
 * back as ContentValues, and passed between Android components as a Parcel. The static helpers
 * hand the shared MbcApplication._db to the CREATOR, which builds beans from cursor rows or
 * parcels. The cursor constructor, write, the parcel constructor and writeToParcel each walk the
 * same fixed field order, so adding or moving a column means editing all four together. fetchAll
 * with a view mode also merges per-catalog counts from CollectionBean into int fields that are
 * neither stored nor parcelled.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

/**
 * Persistence comes from PersistentBean through write and getTableName. Parcelable support comes
 * from writeToParcel, describeContents and the static CREATOR field, which Android looks up by
 * that name.
 */
public class CatalogBean extends PersistentBean  implements Parcelable {
    public String reference;              // Grâce à la référence on reliera cette table à la table des objets
    public String name;
    public String icon_filename;
    /**
     * The object and picture counts are kept as text: they are read with getString and stored as
     * given, and nothing in this class parses them.
     */
    public String nb_object;
    public String nb_picture;
    public String nb_picture_perso;
    /**
     * Stored as text as well; no code in this class interprets its value.
     */
    public String isCatalogPerso;
    /**
     * Ten numbered parameter slots, each described by a name, a unit, a type and a show entry with
     * the same two-digit suffix. write stores them as catalog_param_NN_name, _unit, _type and
     * _show, with the number placed before the kind.
     */
    public String param_name_01;
    public String param_name_02;
    public String param_name_03;
    public String param_name_04;
    public String param_name_05;
    public String param_name_06;
    public String param_name_07;
    public String param_name_08;
    public String param_name_09;
    public String param_name_10;
    public String param_unit_01;
    public String param_unit_02;
    public String param_unit_03;
    public String param_unit_04;
    public String param_unit_05;
    public String param_unit_06;
    public String param_unit_07;
    public String param_unit_08;
    public String param_unit_09;
    public String param_unit_10;
    public String param_type_01;
    public String param_type_02;
    public String param_type_03;
    public String param_type_04;
    public String param_type_05;
    public String param_type_06;
    public String param_type_07;
    public String param_type_08;
    public String param_type_09;
    public String param_type_10;
    public String param_show_01;
    public String param_show_02;
    public String param_show_03;
    public String param_show_04;
    public String param_show_05;
    public String param_show_06;
    public String param_show_07;
    public String param_show_08;
    public String param_show_09;
    public String param_show_10;
    /**
     * Set only by the synoptic branch of fetchAll(ViewMode). It is never read from the cursor, the
     * parcel or the constructor, so it is 0 on any other bean.
     */
    public int nb_object_in_collection;
    /**
     * Per-type counts set by the filtering branch of fetchAll(ViewMode) from columns 1 to 4 of the
     * matching count row. Like nb_object_in_collection, they are not persisted or parcelled.
     */
    public int nb_type1;
    public int nb_type2;
    public int nb_type3;
    public int nb_type4;

    /**
     * Returns every catalog row with no filter, ordered by the lowercased catalog_name. The count
     * fields stay at 0.
     */
    static public ArrayList<CatalogBean> fetchAll() {
        return CREATOR.fetch(MbcApplication._db, null, null, "lower(catalog_name) ASC");
    }

    /**
     * Returns the catalog list trimmed and annotated for a view mode. CATALOGS returns the plain
     * list. The synoptic collection view keeps every catalog and sets nb_object_in_collection.
     * Every other case drops catalogs absent from the view and fills nb_type1 to nb_type4.
     */
    static public ArrayList<CatalogBean> fetchAll(MbcApplication.ViewMode viewMode) {
        if (viewMode == MbcApplication.ViewMode.CATALOGS) {
            return fetchAll();
        }
        ArrayList<CatalogBean> l = CREATOR.fetch(MbcApplication._db, null, null, "lower(catalog_name) ASC");
        // The condition is false only when viewMode is COLLECTION and _isSynopticView is true. For
        // example, COLLECTION with the synoptic flag off, or any mode other than CATALOGS and
        // COLLECTION, takes the filtering branch.
        if ((MbcApplication._isSynopticView == false && viewMode == MbcApplication.ViewMode.COLLECTION) || viewMode != MbcApplication.ViewMode.COLLECTION) {
            // Keep only the catalogs present in the current view, with their counts per type
            ArrayList<String[]> countList = CollectionBean.fetchAllForViewMode(viewMode);
            // Walks from the end so that l.remove(i) only shifts entries already visited.
            // Iterating forward would skip the element after each removed one.
            for (int i = l.size() - 1; i >= 0; i--) {
                boolean isFound = false;
                // Counters start from zero for each catalog, so the additions below reflect only
                // this call.
                l.get(i).nb_type1 = 0;
                l.get(i).nb_type2 = 0;
                l.get(i).nb_type3 = 0;
                l.get(i).nb_type4 = 0;
                for (String[] count : countList) {
                    // A null count[0] would throw NullPointerException here. A catalog whose
                    // reference is null simply never matches.
                    if (count[0].equals(l.get(i).reference)) {
                        l.get(i).nb_type1 = l.get(i).nb_type1 + Integer.valueOf(count[1]);
                        l.get(i).nb_type2 = l.get(i).nb_type2 + Integer.valueOf(count[2]);
                        l.get(i).nb_type3 = l.get(i).nb_type3 + Integer.valueOf(count[3]);
                        l.get(i).nb_type4 = l.get(i).nb_type4 + Integer.valueOf(count[4]);
                        isFound = true;
                        // Because of the break, only the first row whose reference matches
                        // contributes, so each addition adds to zero. For a row {ref, "3", "0",
                        // "2", "1"}, the catalog ends with nb_type1=3, nb_type2=0, nb_type3=2 and
                        // nb_type4=1.
                        break;
                    }
                }
                // Catalogs with no count row in the current view are removed, so the returned list
                // can be shorter than the table, or empty.
                if (isFound == false) {
                    l.remove(i);
                }
            }
        } else {
            // Synoptic view: number of collection objects for each catalog
            ArrayList<String[]> countList = CollectionBean.fetchAllForSynopticView();
            // Nothing is removed in this branch; catalogs without a matching row keep
            // nb_object_in_collection at 0.
            for (int i = l.size() - 1; i >= 0; i--) {
                l.get(i).nb_object_in_collection = 0;
                for (String[] count : countList) {
                    // There is no break, so if several rows share a reference, the last one wins
                    // rather than the values being summed.
                    if (count[0].equals(l.get(i).reference)) {
                        l.get(i).nb_object_in_collection = Integer.valueOf(count[1]);
                    }
                }
            }
        }
        return l;
    }

    /**
     * Builds the WHERE clause by hand, doubling each single quote so the value stays inside the
     * SQL string literal: for reference A'B the clause is catalog_reference='A''B'. String.valueOf
     * turns a null reference into the text null, so it then matches only a row whose reference is
     * that word. The result is a list, which is empty when nothing matches.
     */
    static public ArrayList<CatalogBean> fetchFromCatalogReference(String reference) {
        String wheres = "catalog_reference=" + "'" + String.valueOf(reference).replace("'", "''") + "'";
        return CREATOR.fetch(MbcApplication._db, wheres, null, null);
    }

    /**
     * Hands the beans to CreatorDB.delete on the shared database; how rows are matched is decided
     * there.
     */
    static public void delete(ArrayList<CatalogBean> items) {
        CREATOR.delete(MbcApplication._db, items);
    }

    /**
     * Factory shared by Parcelable unmarshalling and CreatorDB queries. fetch and delete go
     * through it, and its getTableName returns the same constant as the instance method, so both
     * paths address one table.
     */
    static public final CreatorDB<CatalogBean> CREATOR = new CreatorDB<CatalogBean>() {
        public CatalogBean createFromParcel(Parcel in) {
        	return new CatalogBean(in);
        }

        @Override
        public CatalogBean[] newArray(int size) {
    		return new CatalogBean[size];
    	}

    	@Override
    	public CatalogBean createFromCursor(Cursor cursor) {
    		return new CatalogBean(cursor);
    	}

    	@Override
    	public String getTableName() {
    		return TABLE_NAME;
    	}
    };

    /**
     * Reads values in exactly the order writeToParcel writes them; any mismatch shifts every later
     * field. The count fields are not in the parcel and come back as 0.
     */
    public CatalogBean(Parcel in) {
        _id = in.readLong();
    	reference = in.readString();
    	name = in.readString();
    	icon_filename = in.readString();
    	nb_object = in.readString();
    	nb_picture = in.readString();
    	nb_picture_perso = in.readString();
    	isCatalogPerso = in.readString();
    	param_name_01 = in.readString();
    	param_name_02 = in.readString();
    	param_name_03 = in.readString();
    	param_name_04 = in.readString();
    	param_name_05 = in.readString();
    	param_name_06 = in.readString();
    	param_name_07 = in.readString();
    	param_name_08 = in.readString();
    	param_name_09 = in.readString();
    	param_name_10 = in.readString();
    	param_unit_01 = in.readString();
    	param_unit_02 = in.readString();
    	param_unit_03 = in.readString();
    	param_unit_04 = in.readString();
    	param_unit_05 = in.readString();
    	param_unit_06 = in.readString();
    	param_unit_07 = in.readString();
    	param_unit_08 = in.readString();
    	param_unit_09 = in.readString();
    	param_unit_10 = in.readString();
    	param_type_01 = in.readString();
    	param_type_02 = in.readString();
    	param_type_03 = in.readString();
    	param_type_04 = in.readString();
    	param_type_05 = in.readString();
    	param_type_06 = in.readString();
    	param_type_07 = in.readString();
    	param_type_08 = in.readString();
    	param_type_09 = in.readString();
    	param_type_10 = in.readString();
    	param_show_01 = in.readString();
    	param_show_02 = in.readString();
    	param_show_03 = in.readString();
    	param_show_04 = in.readString();
    	param_show_05 = in.readString();
    	param_show_06 = in.readString();
    	param_show_07 = in.readString();
    	param_show_08 = in.readString();
    	param_show_09 = in.readString();
    	param_show_10 = in.readString();
    }
    
    /**
     * Reads by column position, not by name, so the query behind the cursor must return _id first,
     * followed by the 47 catalog columns in this order. The count fields are not read.
     */
    public CatalogBean(Cursor cursor) {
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
    }

    /**
     * No special objects such as file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    protected void write(ContentValues values) {
        values.put("_id", _id);
        values.put("catalog_reference", reference);
        values.put("catalog_name", name);
        values.put("catalog_icon_filename", icon_filename);
        values.put("catalog_nb_object", nb_object);
        values.put("catalog_nb_picture", nb_picture);
        values.put("catalog_nb_picture_perso", nb_picture_perso);
        values.put("catalog_is_catalog_perso", isCatalogPerso);
        values.put("catalog_param_01_name", param_name_01);
        values.put("catalog_param_02_name", param_name_02);
        values.put("catalog_param_03_name", param_name_03);
        values.put("catalog_param_04_name", param_name_04);
        values.put("catalog_param_05_name", param_name_05);
        values.put("catalog_param_06_name", param_name_06);
        values.put("catalog_param_07_name", param_name_07);
        values.put("catalog_param_08_name", param_name_08);
        values.put("catalog_param_09_name", param_name_09);
        values.put("catalog_param_10_name", param_name_10);
        values.put("catalog_param_01_unit", param_unit_01);
        values.put("catalog_param_02_unit", param_unit_02);
        values.put("catalog_param_03_unit", param_unit_03);
        values.put("catalog_param_04_unit", param_unit_04);
        values.put("catalog_param_05_unit", param_unit_05);
        values.put("catalog_param_06_unit", param_unit_06);
        values.put("catalog_param_07_unit", param_unit_07);
        values.put("catalog_param_08_unit", param_unit_08);
        values.put("catalog_param_09_unit", param_unit_09);
        values.put("catalog_param_10_unit", param_unit_10);
        values.put("catalog_param_01_type", param_type_01);
        values.put("catalog_param_02_type", param_type_02);
        values.put("catalog_param_03_type", param_type_03);
        values.put("catalog_param_04_type", param_type_04);
        values.put("catalog_param_05_type", param_type_05);
        values.put("catalog_param_06_type", param_type_06);
        values.put("catalog_param_07_type", param_type_07);
        values.put("catalog_param_08_type", param_type_08);
        values.put("catalog_param_09_type", param_type_09);
        values.put("catalog_param_10_type", param_type_10);
        values.put("catalog_param_01_show", param_show_01);
        values.put("catalog_param_02_show", param_show_02);
        values.put("catalog_param_03_show", param_show_03);
        values.put("catalog_param_04_show", param_show_04);
        values.put("catalog_param_05_show", param_show_05);
        values.put("catalog_param_06_show", param_show_06);
        values.put("catalog_param_07_show", param_show_07);
        values.put("catalog_param_08_show", param_show_08);
        values.put("catalog_param_09_show", param_show_09);
        values.put("catalog_param_10_show", param_show_10);
    }

    /**
     * The write order must match the Parcel constructor: _id comes first as a long, then the
     * remaining 47 fields as strings. flags is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_id);
        out.writeString(reference);
        out.writeString(name);
        out.writeString(icon_filename);
        out.writeString(nb_object);
        out.writeString(nb_picture);
        out.writeString(nb_picture_perso);
        out.writeString(isCatalogPerso);
        out.writeString(param_name_01);
        out.writeString(param_name_02);
        out.writeString(param_name_03);
        out.writeString(param_name_04);
        out.writeString(param_name_05);
        out.writeString(param_name_06);
        out.writeString(param_name_07);
        out.writeString(param_name_08);
        out.writeString(param_name_09);
        out.writeString(param_name_10);
        out.writeString(param_unit_01);
        out.writeString(param_unit_02);
        out.writeString(param_unit_03);
        out.writeString(param_unit_04);
        out.writeString(param_unit_05);
        out.writeString(param_unit_06);
        out.writeString(param_unit_07);
        out.writeString(param_unit_08);
        out.writeString(param_unit_09);
        out.writeString(param_unit_10);
        out.writeString(param_type_01);
        out.writeString(param_type_02);
        out.writeString(param_type_03);
        out.writeString(param_type_04);
        out.writeString(param_type_05);
        out.writeString(param_type_06);
        out.writeString(param_type_07);
        out.writeString(param_type_08);
        out.writeString(param_type_09);
        out.writeString(param_type_10);
        out.writeString(param_show_01);
        out.writeString(param_show_02);
        out.writeString(param_show_03);
        out.writeString(param_show_04);
        out.writeString(param_show_05);
        out.writeString(param_show_06);
        out.writeString(param_show_07);
        out.writeString(param_show_08);
        out.writeString(param_show_09);
        out.writeString(param_show_10);
    }

	/**
	 * Builds a bean from explicit values passed in column order. Neither _id nor the count fields
	 * are assigned here.
	 */
	public CatalogBean(String reference,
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
			String param_show_10)


	{
        this.reference = reference;
        this.name = name;
        this.icon_filename = icon_filename;
        this.nb_object = nb_object;
        this.nb_picture = nb_picture;
        this.nb_picture_perso = nb_picture_perso;
        this.isCatalogPerso = isCatalogPerso;
        this.param_name_01 = param_name_01;
        this.param_name_02 = param_name_02;
        this.param_name_03 = param_name_03;
        this.param_name_04 = param_name_04;
        this.param_name_05 = param_name_05;
        this.param_name_06 = param_name_06;
        this.param_name_07 = param_name_07;
        this.param_name_08 = param_name_08;
        this.param_name_09 = param_name_09;
        this.param_name_10 = param_name_10;
        this.param_unit_01 = param_unit_01;
        this.param_unit_02 = param_unit_02;
        this.param_unit_03 = param_unit_03;
        this.param_unit_04 = param_unit_04;
        this.param_unit_05 = param_unit_05;
        this.param_unit_06 = param_unit_06;
        this.param_unit_07 = param_unit_07;
        this.param_unit_08 = param_unit_08;
        this.param_unit_09 = param_unit_09;
        this.param_unit_10 = param_unit_10;
        this.param_type_01 = param_type_01;
        this.param_type_02 = param_type_02;
        this.param_type_03 = param_type_03;
        this.param_type_04 = param_type_04;
        this.param_type_05 = param_type_05;
        this.param_type_06 = param_type_06;
        this.param_type_07 = param_type_07;
        this.param_type_08 = param_type_08;
        this.param_type_09 = param_type_09;
        this.param_type_10 = param_type_10;
        this.param_show_01 = param_show_01;
        this.param_show_02 = param_show_02;
        this.param_show_03 = param_show_03;
        this.param_show_04 = param_show_04;
        this.param_show_05 = param_show_05;
        this.param_show_06 = param_show_06;
        this.param_show_07 = param_show_07;
        this.param_show_08 = param_show_08;
        this.param_show_09 = param_show_09;
        this.param_show_10 = param_show_10;
    }

	/**
	 * Returns the same constant as CREATOR.getTableName, so instance writes and static fetches use
	 * one table.
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public static final String TABLE_NAME = "catalog_table";

}
