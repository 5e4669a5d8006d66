/*
 * Base for per-table factories that turn SQLite rows into PersistentBean subclasses and also act
 * as Parcelable creators. Subclasses supply the table name and the row-to-object mapping; fetch
 * and findById query through a given open helper and map rows with createFromCursor, while delete
 * removes rows by the ids of given objects, using SQLAbstractOpenHelper's id column.
 */
package com.calmenia.mbc.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import com.calmenia.mbc.data.PersistentBean;

import java.util.ArrayList;
import java.util.List;

public abstract class CreatorDB<T extends PersistentBean> implements Parcelable.Creator<T> {

    public abstract String getTableName();

    public abstract T createFromCursor(Cursor cursor);

    /**
     * Exceptions are printed and swallowed, returning the rows mapped so far; the cursor is closed
     * in every case.
     */
    public ArrayList<T> fetch(SQLAbstractOpenHelper oh, String selection, String[] selectionArgs, String orderBy) {
        ArrayList<T> models = new ArrayList<T>(10);

        Cursor c = null;

        try {
            SQLiteDatabase db = oh.getWritableDatabase();
            db.beginTransaction();
            try {
                c = db.query(this.getTableName(), null, selection, selectionArgs, null, null, orderBy);
                while (c.moveToNext()) {
                    T model = createFromCursor(c);
                    models.add(model);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return models;
    }

    /**
     * Unlike fetch, exceptions reach the caller; returns null when no row has this id.
     */
    public T findById(SQLAbstractOpenHelper oh, long id) {
        T model=null;
        SQLiteDatabase db = oh.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor=null;

        try {
            cursor = db.query(this.getTableName(), null, SQLAbstractOpenHelper.COL_ID+"="+id, null, null, null, null);

            db.setTransactionSuccessful();

            if (cursor.moveToFirst()) {
                model = createFromCursor(cursor);
            }
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    public int delete(SQLAbstractOpenHelper oh, List<T> list_objx) {
        int cont = 0;
        if (list_objx.size() > 0) {
            String where = "";
            for (int i = 0; i < list_objx.size(); i++) {
                // Ids 4, -1 and 9 build "_id = 4 OR _id = 9".
                long id=list_objx.get(i).getId();
                // unsaved objects (id -1) are skipped
                if (id!=-1) {
                    if (!where.isEmpty()) {
                        where += " OR ";
                    }
                    where += SQLAbstractOpenHelper.COL_ID +" = "+ id;
                }
            }
            // an empty where clause would delete every row of the table
            if (where.isEmpty()) {
                return 0;
            }
            SQLiteDatabase db = oh.getWritableDatabase();
            // Returns the number of rows removed; an empty list returns 0 without opening the
            // database.
            cont=db.delete(getTableName(), where, null);
        }
        return cont;
    }
}
