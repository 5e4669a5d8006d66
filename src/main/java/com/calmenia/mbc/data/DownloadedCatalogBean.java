/*
 * Represents one row of downloaded_catalog_table, recording a package file, its version, its
 * catalog reference and its package name. As with CatalogBean, CREATOR builds beans from query
 * rows and parcels, while write supplies the column values. The cursor, parcel and write paths all
 * use the same field order.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

public class DownloadedCatalogBean extends PersistentBean  implements Parcelable {
    public String package_filename;
    /**
     * Stored under the column named version, not package_version.
     */
    public String package_version;
    public String reference;
    public String package_name;

    /**
     * Returns every row with no filter and no ordering clause, so the order is whatever the query
     * yields.
     */
    static public ArrayList<DownloadedCatalogBean> fetchAll() {
        return CREATOR.fetch(MbcApplication._db, null, null, null);
    }

    static public void delete(ArrayList<DownloadedCatalogBean> items) {
        CREATOR.delete(MbcApplication._db, items);
    }

    public static final CreatorDB<DownloadedCatalogBean> CREATOR = new CreatorDB<DownloadedCatalogBean>() {
        public DownloadedCatalogBean createFromParcel(Parcel in) {
        	return new DownloadedCatalogBean(in);
        }

        @Override
        public DownloadedCatalogBean[] newArray(int size) {
    		return new DownloadedCatalogBean[size];
    	}

    	@Override
    	public DownloadedCatalogBean createFromCursor(Cursor cursor) {
    		return new DownloadedCatalogBean(cursor);
    	}

    	@Override
    	public String getTableName() {
    		return TABLE_NAME;
    	}
    };

    /**
     * Must read in the same order that writeToParcel writes, or every later field shifts.
     */
    public DownloadedCatalogBean(Parcel in) {
        _id = in.readLong();
    	package_filename = in.readString();
    	package_version = in.readString();
    	reference = in.readString();
    	package_name = in.readString();
    }
    
    /**
     * Columns are read by position: _id, then the four fields in declaration order. The query must
     * return them in that order.
     */
    public DownloadedCatalogBean(Cursor cursor) {
    	_id = cursor.getLong(0);
    	package_filename = cursor.getString(1);
    	package_version = cursor.getString(2);
    	reference = cursor.getString(3);
    	package_name = cursor.getString(4);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    protected void write(ContentValues values) {
        values.put("_id", _id);
        values.put("package_filename", package_filename);
        // The column name differs from the field name, so queries on this table must use version.
        values.put("version", package_version);
        values.put("reference", reference);
        values.put("package_name", package_name);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_id);
        out.writeString(package_filename);
        out.writeString(package_version);
        out.writeString(reference);
        out.writeString(package_name);
    }

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public static final String TABLE_NAME = "downloaded_catalog_table";

}
