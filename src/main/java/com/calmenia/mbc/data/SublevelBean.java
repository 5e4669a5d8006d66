/*
 * Maps one row of sublevel_table to a bean that can also travel as a Parcel. Its fetch methods
 * pass SQL selections and a sort order from string resources to the shared CREATOR. The bean also
 * carries counts that exist only in memory: nb_type1 to nb_type4 and nb_object_in_collection. The
 * view-mode variant of fetchFromCatalogReference fills these from CollectionBean data, and they
 * are written neither to the database nor to a parcel. Unless the mode is CATALOGS or the synoptic
 * collection view, that method also drops sublevels with no matching collection row. Its result
 * therefore depends on MbcApplication's view mode and synoptic flag.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.R;
import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

public class SublevelBean extends PersistentBean implements Parcelable {

    public String reference;
    public String catalogReference;
    public String catalogName;
    public String name;
    public String icon_filename;
    public String nb_object;
    public String nb_picture;
    public String nb_picture_perso;
    public String isSublevelPerso;

    /**
     * Set only by fetchFromCatalogReference with a view mode. Otherwise these are 0, and they are
     * lost when the bean is stored or parcelled.
     */
    public int nb_type1;
    public int nb_type2;
    public int nb_type3;
    public int nb_type4;
    
    
   
    // ***************************************************************************************
    // ***************************************************************************************
    // * FETCH
    // ***************************************************************************************
    // ***************************************************************************************
    
    static public ArrayList<SublevelBean> fetchAll() {
        return CREATOR.fetch(MbcApplication._db, null, null, MbcApplication.getAppContext().getResources().getString(
                R.string.sublevel_sort_order));
    }

    static public ArrayList<SublevelBean> fetchFromCatalogReference(
            String catalogReference) {
        String selection = "sublevel_catalog_reference="
                + DatabaseUtils.sqlEscapeString(catalogReference);
        return CREATOR.fetch(MbcApplication._db, selection, null, 
                MbcApplication.getAppContext().getResources().getString(R.string.sublevel_sort_order));
    }

    /**
     * The catalog reference and the name must both match exactly; each is quoted by
     * sqlEscapeString.
     */
    static public ArrayList<SublevelBean> fetchFromSublevelName(
            String catalogReference, String sublevel_name ) {
        String selection = "sublevel_catalog_reference="
        + DatabaseUtils.sqlEscapeString(catalogReference) + " AND sublevel_name="+DatabaseUtils.sqlEscapeString(sublevel_name);
        return CREATOR.fetch(MbcApplication._db, selection, null, 
                MbcApplication.getAppContext().getResources().getString(R.string.sublevel_sort_order));
    }
    
    static public ArrayList<SublevelBean> fetchFromCatalogReference(
            String catalogReference, MbcApplication.ViewMode viewMode) {
        // CATALOGS mode returns the plain catalog list, with every count left at 0.
        if(viewMode == MbcApplication.ViewMode.CATALOGS) {
            return fetchFromCatalogReference(catalogReference);
        } else {
            String selection = "sublevel_catalog_reference="
            + DatabaseUtils.sqlEscapeString(catalogReference);
            ArrayList<SublevelBean> list = CREATOR.fetch(MbcApplication._db, selection, null, 
                    MbcApplication.getAppContext().getResources().getString(R.string.sublevel_sort_order));
            int i = list.size() - 1;
            // && binds tighter than ||, so this branch runs unless viewMode is COLLECTION and the
            // synoptic view is on. For example, COLLECTION with synoptic off comes here, and so
            // does any other non-CATALOGS mode.
            if(!MbcApplication._isSynopticView && viewMode == MbcApplication.ViewMode.COLLECTION
                    ||
                    viewMode != MbcApplication.ViewMode.COLLECTION) {
                //Il faut retirer de la liste tous les sublevels qui n'y sont pas...
                ArrayList<String[]> collection_list = CollectionBean.fetchAllFromCatalogReferenceForViewMode ( viewMode, catalogReference );
                // Walking backward lets list.remove(i) drop an entry without shifting the entries
                // still to be visited.
                for ( i = list.size() - 1; i >= 0; i-- ) {
                    // The counters restart at zero, and the break below means only the first
                    // matching collection row adds to them.
                    list.get(i).nb_type1 = 0;
                    list.get(i).nb_type2 = 0;
                    list.get(i).nb_type3 = 0;
                    list.get(i).nb_type4 = 0;
                    boolean isFound = false;
                    for (String[] temp_list : collection_list) {
                        if(temp_list[0].equals(list.get(i).reference)) {
                            // For a row {ref, "2", "0", "1", "0"}, the sublevel ends with nb_type1
                            // at 2 and nb_type3 at 1.
                            list.get(i).nb_type1 = list.get(i).nb_type1 + Integer.valueOf(temp_list[1]);
                            list.get(i).nb_type2 = list.get(i).nb_type2 + Integer.valueOf(temp_list[2]);
                            list.get(i).nb_type3 = list.get(i).nb_type3 + Integer.valueOf(temp_list[3]);
                            list.get(i).nb_type4 = list.get(i).nb_type4 + Integer.valueOf(temp_list[4]);
                            isFound = true;
                            break;
                        }
                    }
                    if(!isFound) {
                        list.remove(i);
                    }
                }
            } else {
                // The synoptic collection view keeps every sublevel and records only the count at
                // index 1. With no break, the last matching row wins, and a sublevel with no match
                // gets 0.
                ArrayList<String[]> collection_list = CollectionBean.fetchAllFromCatalogReferenceForSynopticView ( catalogReference );
                for ( i = list.size() - 1; i >= 0; i-- ) {
                    list.get(i).nb_object_in_collection = 0;
                    for (String[] temp_list : collection_list) {
                        if(temp_list[0].equals(list.get(i).reference)) {
                            list.get(i).nb_object_in_collection = Integer.valueOf(temp_list[1]);
                        }
                    }
                }
            }
            return list;
        }
    }
    
    // Il y a normalement juste 1 seul sublevel pour une reference donnee; par
    // consequent on renvoie une ArrayList avec 1 seul element
    static public ArrayList<SublevelBean> fetchFromSublevelReference(String sublevelReference) {
        String selection = "sublevel_reference="
                + DatabaseUtils.sqlEscapeString(sublevelReference);
        return CREATOR.fetch(MbcApplication._db, selection, null, null);
    }



    // ***************************************************************************************
    // ***************************************************************************************
    // * DELETE
    // ***************************************************************************************
    // ***************************************************************************************
    static public void delete(ArrayList<SublevelBean> list_sublevels) {
        CREATOR.delete(MbcApplication._db, list_sublevels);
    }

    public int describeContents() {
        return 0;
    }

    // ***************************************************************************************
    // ***************************************************************************************
    // * CONSTRUCTOR
    // ***************************************************************************************
    // ***************************************************************************************

    public SublevelBean(String sublevel_reference, String sublevel_catalog_reference,
            String sublevel_catalog_name, String sublevel_name, String sublevel_icon_filename,
            String catalog_nb_object, String catalog_nb_picture, String picture_nb_picture_perso,
            String sublevel_is_sublevel_perso) {
        this.reference = sublevel_reference;
        this.catalogReference = sublevel_catalog_reference;
        this.catalogName = sublevel_catalog_name;
        this.name = sublevel_name;
        this.icon_filename = sublevel_icon_filename;
        this.nb_object = catalog_nb_object;
        this.nb_picture = catalog_nb_picture;
        this.nb_picture_perso = picture_nb_picture_perso;
        this.isSublevelPerso = sublevel_is_sublevel_perso;
    }

    /**
     * Reads _id and the nine stored text fields in writeToParcel's order. The in-memory counts
     * come back as 0.
     */
    public SublevelBean(Parcel in) {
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
        
    }

    /**
     * Reads columns 0 to 9 by position, so the query must return _id followed by the text columns
     * in the order write uses.
     */
    public SublevelBean(Cursor cursor) {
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
        
    }

    // ***************************************************************************************
    // ***************************************************************************************
    // * CREATOR
    // ***************************************************************************************
    // ***************************************************************************************

    public static final CreatorDB<SublevelBean> CREATOR = new CreatorDB<SublevelBean>() {
        // Serves Parcelable and also the fetch methods, which build each bean from a cursor row.
        public SublevelBean createFromParcel(Parcel in) {
            return new SublevelBean(in);
        }

        public SublevelBean[] newArray(int size) {
            return new SublevelBean[size];
        }

        public SublevelBean createFromCursor(Cursor cursor) {
            return new SublevelBean(cursor);
        }

        // Must stay equal to the class's own getTableName.
        public String getTableName() {
            return "sublevel_table";
        }
    };

    // ***************************************************************************************
    // ***************************************************************************************
    // * WRITE
    // ***************************************************************************************
    // ***************************************************************************************

    protected void write(ContentValues current) {
        // The view-mode counts are not written, so they never reach sublevel_table.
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
        
    }

    // ***************************************************************************************
    // ***************************************************************************************
    // * MISC
    // ***************************************************************************************
    // ***************************************************************************************

    public int nb_object_in_collection;
    

    /**
     * Returns the same table name as CREATOR.getTableName.
     */
    @Override
    protected String getTableName() {
        return "sublevel_table";
    }

}
