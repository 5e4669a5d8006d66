/*
 * Maps one row of sublevel_all_users_table to a bean that can also travel between Android
 * components as a Parcel. The static fetch methods build SQL selections and pass them, with a sort
 * order taken from string resources, to the shared CREATOR, which builds each bean through the
 * Cursor constructor; write and writeToParcel go the other way. Besides its text columns, each row
 * carries counts of objects to buy, sell and exchange. UpdateNbObject rewrites those counts in
 * place, and fetchFromCatalogReferenceForSortOrder filters on them. The column order, the parcel
 * order and the ContentValues keys must all stay in step.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.R;
import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

public class SublevelAllUsersBean extends PersistentBean implements Parcelable {

    /**
     * Key matched by fetchFromSublevelReference and UpdateNbObject, and the value object rows hold
     * in object_sublevel_reference.
     */
    public String reference;
    public String catalogReference;
    public String catalogName;
    public String name;
    public String icon_filename;
    public String nb_object;
    public String nb_picture;
    public String nb_picture_perso;
    public String isSublevelPerso;

    
    
   
    // ***************************************************************************************
    // ***************************************************************************************
    // * FETCH
    // ***************************************************************************************
    // ***************************************************************************************
    
    static public ArrayList<SublevelAllUsersBean> fetchAll() {
    	// No selection is applied, so every row comes back, ordered by the sublevel_sort_order
    	// resource.
    	return CREATOR.fetch(MbcApplication._db, null, null, MbcApplication.getAppContext().getResources().getString(
                R.string.sublevel_sort_order));
    }

    static public ArrayList<SublevelAllUsersBean> fetchFromCatalogReference(
            String catalogReference) {
        // sqlEscapeString wraps the reference in quotes and doubles any quote inside it, so the
        // value is compared as a single literal.
        String selection = "sublevel_catalog_reference="
                + DatabaseUtils.sqlEscapeString(catalogReference);
        return CREATOR.fetch(MbcApplication._db, selection, null, 
                MbcApplication.getAppContext().getResources().getString(R.string.sublevel_sort_order));
    }

    // Il y a normalement juste 1 seul sublevel pour une reference donnee; par
    // consequent on renvoie une ArrayList avec 1 seul element
    static public ArrayList<SublevelAllUsersBean> fetchFromSublevelReference(String sublevelReference) {
        String selection = "sublevel_reference="
                + DatabaseUtils.sqlEscapeString(sublevelReference);
        // No sort order is passed, since one row is expected.
        return CREATOR.fetch(MbcApplication._db, selection, null, null);
    }

    
    
    /**
     * Finds the catalog's sublevels that have at least one object whose xml_users text contains
     * sEmail anywhere. It reads distinct sublevel references from object_all_users_table and looks
     * up each one. Every reference found must have a row in sublevel_all_users_table, because
     * get(0) on an empty lookup throws IndexOutOfBoundsException.
     */
    static public ArrayList<SublevelAllUsersBean> fetchFromEmail(String sEmail,
            String catalogReference) {
        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT object_sublevel_reference"
                + " FROM object_all_users_table WHERE "
                + "object_catalog_reference=? AND "
                + "xml_users LIKE ? ORDER BY "
                + MbcApplication.getAppContext().getResources().getString(R.string.sublevel_in_object_sort_order),
                new String[] { String.valueOf(catalogReference), "%" + sEmail + "%" });

        ArrayList<SublevelAllUsersBean> result = new ArrayList<SublevelAllUsersBean>();
        try {
            // The do-while reads a row before it tests, so the count check keeps it off an empty
            // cursor. The cursor is closed even if a lookup throws.
            cursor.moveToFirst();
            if(cursor.getCount()>0) {
                do {
                    result.add(SublevelAllUsersBean.fetchFromSublevelReference(cursor.getString(0)).get(0));
                } while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    
    static public ArrayList<SublevelAllUsersBean> fetchFromCatalogReferenceForSortOrder(String catalogReference) {
        // The sort mode picks which counter must be positive: 1 for buy, 2 for sell, 3 for
        // exchange. With mode 2, for example, a sublevel whose nb_object_to_sold is 0 is left out.
        // Any other mode returns the whole catalog.
        if(MbcApplication._AllUsersSortOrder==1) {
            String sSelection = "sublevel_catalog_reference="
            + DatabaseUtils.sqlEscapeString(catalogReference) + " AND nb_object_to_buy>0";
            return CREATOR.fetch(MbcApplication._db,
                    sSelection, null, MbcApplication.getAppContext().getResources().getString(R.string.sublevel_sort_order));
        } else if(MbcApplication._AllUsersSortOrder==2) {
            String sSelection = "sublevel_catalog_reference="
            + DatabaseUtils.sqlEscapeString(catalogReference) + " AND nb_object_to_sold>0";
            return CREATOR.fetch(MbcApplication._db,
                    sSelection, null, MbcApplication.getAppContext().getResources().getString(R.string.sublevel_sort_order));
        } else if(MbcApplication._AllUsersSortOrder==3) {
            String sSelection = "sublevel_catalog_reference="
            + DatabaseUtils.sqlEscapeString(catalogReference) + " AND nb_object_to_exchange>0";
            return CREATOR.fetch(MbcApplication._db,
                    sSelection, null, MbcApplication.getAppContext().getResources().getString(R.string.sublevel_sort_order));
        }
        return fetchFromCatalogReference(catalogReference);
    }
 
    // ***************************************************************************************
    // ***************************************************************************************
    // * DELETE
    // ***************************************************************************************
    // ***************************************************************************************
    static public void delete(ArrayList<SublevelAllUsersBean> list_sublevels) {
        // Hands the whole list to the shared CREATOR, which deletes it from the application
        // database.
        CREATOR.delete(MbcApplication._db, list_sublevels);
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    // ***************************************************************************************
    // ***************************************************************************************
    // * CONSTRUCTOR
    // ***************************************************************************************
    // ***************************************************************************************

    public SublevelAllUsersBean(String sublevel_reference, String sublevel_catalog_reference,
            String sublevel_catalog_name, String sublevel_name, String sublevel_icon_filename,
            String catalog_nb_object, String catalog_nb_picture, String picture_nb_picture_perso,
            String sublevel_is_sublevel_perso, int nb_object_to_buy, int nb_object_to_sold, int nb_object_to_exchange) {
        // This constructor does not assign _id.
        this.reference = sublevel_reference;
        this.catalogReference = sublevel_catalog_reference;
        this.catalogName = sublevel_catalog_name;
        this.name = sublevel_name;
        this.icon_filename = sublevel_icon_filename;
        this.nb_object = catalog_nb_object;
        this.nb_picture = catalog_nb_picture;
        this.nb_picture_perso = picture_nb_picture_perso;
        this.isSublevelPerso = sublevel_is_sublevel_perso;
        
        this.nb_object_to_buy = nb_object_to_buy;
        this.nb_object_to_sold = nb_object_to_sold;
        this.nb_object_to_exchange = nb_object_to_exchange;
    }

    /**
     * Reads in exactly the order writeToParcel writes: _id, nine strings, then the three counters.
     * A change on one side must be mirrored on the other.
     */
    public SublevelAllUsersBean(Parcel in) {
        _id = in.readLong();
        reference = in.readString();
        catalogReference = in.readString();
        catalogName = in.readString();
        name = in.readString();
        icon_filename = in.readString();
        nb_object = in.readString();
        nb_picture = in.readString();
        nb_picture_perso = in.readString();
        isSublevelPerso = in.readString();
        
        nb_object_to_buy = in.readInt();
        nb_object_to_sold= in.readInt();
        nb_object_to_exchange= in.readInt();
        
    }

    /**
     * Columns are read by position. 0 is _id, 1 to 9 are the text columns in the order write uses,
     * and 10 to 12 are the counters, so a query must return them in that order.
     */
    public SublevelAllUsersBean(Cursor cursor) {
        _id = cursor.getLong(0);
        reference = cursor.getString(1);
        catalogReference = cursor.getString(2);
        catalogName = cursor.getString(3);
        name = cursor.getString(4);
        icon_filename = cursor.getString(5);
        nb_object = cursor.getString(6);
        nb_picture = cursor.getString(7);
        nb_picture_perso = cursor.getString(8);
        isSublevelPerso = cursor.getString(9);
        
        nb_object_to_buy = cursor.getInt(10);
        nb_object_to_sold= cursor.getInt(11);
        nb_object_to_exchange= cursor.getInt(12);
    }

    // ***************************************************************************************
    // ***************************************************************************************
    // * CREATOR
    // ***************************************************************************************
    // ***************************************************************************************

    public static final CreatorDB<SublevelAllUsersBean> CREATOR = new CreatorDB<SublevelAllUsersBean>() {
        // Meets the Parcelable requirement for a static CREATOR, and also builds beans from cursor
        // rows for the fetch methods.
        public SublevelAllUsersBean createFromParcel(Parcel in) {
            return new SublevelAllUsersBean(in);
        }

        public SublevelAllUsersBean[] newArray(int size) {
            return new SublevelAllUsersBean[size];
        }

        public SublevelAllUsersBean createFromCursor(Cursor cursor) {
            return new SublevelAllUsersBean(cursor);
        }

        // Must stay equal to the class's own getTableName.
        public String getTableName() {
            return "sublevel_all_users_table";
        }
    };

    // ***************************************************************************************
    // ***************************************************************************************
    // * WRITE
    // ***************************************************************************************
    // ***************************************************************************************

    protected void write(ContentValues current) {
        // _id is stored along with every column. nb_picture_perso goes to the
        // catalog_nb_picture_perso column.
        current.put("_id", _id);
        current.put("sublevel_reference", reference);
        current.put("sublevel_catalog_reference", catalogReference);
        current.put("sublevel_catalog_name", catalogName);
        current.put("sublevel_name", name);
        current.put("sublevel_icon_filename", icon_filename);
        current.put("catalog_nb_object", nb_object);
        current.put("catalog_nb_picture", nb_picture);
        current.put("catalog_nb_picture_perso", nb_picture_perso);
        current.put("sublevel_is_sublevel_perso", isSublevelPerso);

        current.put("nb_object_to_buy", nb_object_to_buy);
        current.put("nb_object_to_sold", nb_object_to_sold);
        current.put("nb_object_to_exchange", nb_object_to_exchange);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_id);
        out.writeString(reference);
        out.writeString(catalogReference);
        out.writeString(catalogName);
        out.writeString(name);
        out.writeString(icon_filename);
        out.writeString(nb_object);
        out.writeString(nb_picture);
        out.writeString(nb_picture_perso);
        out.writeString(isSublevelPerso);
        
        out.writeInt(nb_object_to_buy);
        out.writeInt(nb_object_to_sold);
        out.writeInt(nb_object_to_exchange);
    }

    // ***************************************************************************************
    // ***************************************************************************************
    // * MISC
    // ***************************************************************************************
    // ***************************************************************************************

    public int nb_object_to_buy;
    /**
     * These counters are set by every constructor and are the values
     * fetchFromCatalogReferenceForSortOrder filters on.
     */
    public int nb_object_to_sold;
    public int nb_object_to_exchange;
    

    /**
     * Overwrites the three counters of each row whose sublevel_reference matches and leaves the
     * other columns alone. Beans already loaded keep their old values. An unknown reference
     * changes nothing, because update creates no row.
     */
    static public void UpdateNbObject( String sublevel_reference, int nb_object_to_buy, int nb_object_to_sold, int nb_object_to_exchange) {
        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("nb_object_to_buy", nb_object_to_buy);
        cv.put("nb_object_to_sold", nb_object_to_sold);
        cv.put("nb_object_to_exchange", nb_object_to_exchange);
        db.update("sublevel_all_users_table", cv, " sublevel_reference=?", new String[] { String.valueOf(sublevel_reference) });
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    protected String getTableName() {
        // Same table name that the CREATOR returns.
        return "sublevel_all_users_table";
    }

}
