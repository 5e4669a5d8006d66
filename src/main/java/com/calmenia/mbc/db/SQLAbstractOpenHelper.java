/*
 * Shared base for the app's SQLite open helpers: passes constructor arguments to SQLiteOpenHelper
 * unchanged and defines the id column name.
 */
package com.calmenia.mbc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SQLAbstractOpenHelper extends SQLiteOpenHelper {

    public static final int POS_ID=0;

    public final static String COL_ID="_id";


    public SQLAbstractOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
