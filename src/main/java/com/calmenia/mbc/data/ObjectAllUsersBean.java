/*
 * Maps rows of object_all_users_table to Java objects and back, and provides static queries over
 * that table. The static fetch methods build a WHERE restriction by pasting quoted values into SQL
 * text. They pass it, usually with the ORDER BY held in the object_sort_order string resource, to
 * CREATOR.fetch on the shared MbcApplication._db, while the count methods run a SUM query
 * themselves. An instance is filled from a Cursor by column position, from a Parcel in a fixed
 * field order, or from the all-fields constructor. It is written back through
 * write(ContentValues), which PersistentBean.persist uses to insert or update, so the table name
 * must stay identical in CREATOR, getTableName and every SUM query.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calmenia.mbc.R;
import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row of object_all_users_table; the inherited _id stays -1 until persist inserts the row, and
 * persist then stores the id that insert returns.
 */
public class ObjectAllUsersBean extends PersistentBean implements Parcelable
{

  /* Creator to recreate the object */
  public final static CreatorDB<ObjectAllUsersBean> CREATOR = new CreatorDB<ObjectAllUsersBean>()
  {
    @Override
    public ObjectAllUsersBean createFromParcel(Parcel in)
    {
      // Delegates to the Parcel constructor, which must read fields in exactly the order
      // writeToParcel writes them.
      return new ObjectAllUsersBean(in);
    }

    @Override
    public String getTableName()
    {
      // Must match getTableName and the table name typed into each SUM query, or the CREATOR's
      // queries and persist would reach different tables.
      return "object_all_users_table";
    }

    @Override
    public ObjectAllUsersBean[] newArray(int size)
    {
      return new ObjectAllUsersBean[size];
    }

    @Override
    public ObjectAllUsersBean createFromCursor(Cursor crs)
    {
      // The Cursor constructor reads columns by index, so any cursor passed here must list the
      // columns in the table's physical order.
      return new ObjectAllUsersBean(crs);
    }
  };

  @Override
  protected String getTableName()
  {
    // Used by PersistentBean.persist and remove to target inserts, updates and deletes of this
    // bean.
    return "object_all_users_table";
  }

  /* Doubles single quotes so the value can be placed inside a SQL string literal */
  private static String escapeSql(String value)
  {
    // Example: O'Brien becomes O''Brien, which SQLite reads back as O'Brien inside '...'; null is
    // returned as null, and concatenating it into a restriction yields the text null, so the query
    // then matches rows holding the literal string null.
    return value == null ? null : value.replace("'", "''");
  }

  /*
  static Fetch 
   */
  public static ArrayList<ObjectAllUsersBean> fetchAll()
  {
    // A null restriction puts no filter on the fetch, so every row of the table comes back,
    // ordered by the resource sort order.
    String _SQL_Restrict = null;
    String _SQL_OrderBy = MbcApplication.getAppContext().getString(R.string.object_sort_order);
    return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
  }

  /*
  static Fetch 
   */
  public static ArrayList<ObjectAllUsersBean> fetchFromObjectReference(String objectReference)
  {

    // Example: AB'1 gives object_reference='AB''1'; no ORDER BY is passed, so the row order is
    // whatever SQLite returns.
    String _SQL_Restrict = "object_reference='" + escapeSql(objectReference) + "'";
    String _SQL_OrderBy = null;
    return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
  }

  /*
  static Fetch 
   */
  public static ArrayList<ObjectAllUsersBean> fetchFromSublevelReference(String sublevelReference)
  {
    // Selects the objects of one sublevel; fetchFromSublevelReferenceForSortOrder falls back to
    // this method for mode 0 and for any unknown mode.
    String _SQL_Restrict = "object_sublevel_reference='" + escapeSql(sublevelReference) + "'";
    String _SQL_OrderBy = MbcApplication.getAppContext().getString(R.string.object_sort_order);
    return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
  }

  /*
  static Fetch 
   */
  public static ArrayList<ObjectAllUsersBean> fetchFromCatalogReference(String catalogReference)
  {
    // Same pattern as the sublevel fetch, but it filters on the catalog reference column.
    String _SQL_Restrict = "object_catalog_reference='" + escapeSql(catalogReference) + "'";
    String _SQL_OrderBy = MbcApplication.getAppContext().getString(R.string.object_sort_order);
    return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
  }

  /*
  static Fetch 
   */
  public static int getNbObjectToBuyFromSublevelReference(String sublevelReference)
  {
    // Stays 0 unless the cursor reports a row; the result is the total of nb_object_to_buy over
    // every object of the sublevel.
    int nb_total = 0;
    SQLiteDatabase _sqlDB = MbcApplication._db.getWritableDatabase();
    // Example: sublevel S1 with rows holding 2 and 3 to buy gives SUM = 5; in SQL, SUM over no
    // matching rows is NULL rather than 0.
    String query = "SELECT SUM(nb_object_to_buy) FROM " + "object_all_users_table" + " WHERE object_sublevel_reference='" + escapeSql(sublevelReference) + "'";
    Cursor cursor = _sqlDB.rawQuery(query, null);

    // An aggregate query without GROUP BY always returns exactly one row, so moveToFirst succeeds
    // and the count check passes.
    cursor.moveToFirst();
    if (cursor.getCount() > 0)
    {
      nb_total = cursor.getInt(0);
    }
    // Closing releases the cursor's window; each call opens a fresh cursor, so skipping this would
    // leak one per call.
    cursor.close();

    return nb_total;
  }

  /*
  static Fetch 
   */
  public static int getNbObjectToSoldFromSublevelReference(String sublevelReference)
  {
    // Same as the buy total but sums nb_object_to_sold over the sublevel.
    int nb_total = 0;
    SQLiteDatabase _sqlDB = MbcApplication._db.getWritableDatabase();
    String query = "SELECT SUM(nb_object_to_sold) FROM " + "object_all_users_table" + " WHERE object_sublevel_reference='" + escapeSql(sublevelReference) + "'";
    Cursor cursor = _sqlDB.rawQuery(query, null);

    cursor.moveToFirst();
    if (cursor.getCount() > 0)
    {
      nb_total = cursor.getInt(0);
    }
    cursor.close();

    return nb_total;
  }

  /*
  static Fetch 
   */
  public static int getNbObjectToExchangeFromSublevelReference(String sublevelReference)
  {
    // Same as the buy total but sums nb_object_to_exchange over the sublevel.
    int nb_total = 0;
    SQLiteDatabase _sqlDB = MbcApplication._db.getWritableDatabase();
    String query = "SELECT SUM(nb_object_to_exchange) FROM " + "object_all_users_table" + " WHERE object_sublevel_reference='" + escapeSql(sublevelReference) + "'";
    Cursor cursor = _sqlDB.rawQuery(query, null);

    cursor.moveToFirst();
    if (cursor.getCount() > 0)
    {
      nb_total = cursor.getInt(0);
    }
    cursor.close();

    return nb_total;
  }

  /*
  static Fetch 
   */
  public static int getNbObjectToBuyFromCatalogReference(String catalogReference)
  {
    // Catalog-level counterpart of the sublevel buy total: it sums across every sublevel row that
    // carries this catalog reference.
    int nb_total = 0;
    SQLiteDatabase _sqlDB = MbcApplication._db.getWritableDatabase();
    String query = "SELECT SUM(nb_object_to_buy) FROM " + "object_all_users_table" + " WHERE object_catalog_reference='" + escapeSql(catalogReference) + "'";
    Cursor cursor = _sqlDB.rawQuery(query, null);

    cursor.moveToFirst();
    if (cursor.getCount() > 0)
    {
      nb_total = cursor.getInt(0);
    }
    cursor.close();

    return nb_total;
  }

  /*
  static Fetch 
   */
  public static int getNbObjectToSoldFromCatalogReference(String catalogReference)
  {
    // Catalog-level total of nb_object_to_sold.
    int nb_total = 0;
    SQLiteDatabase _sqlDB = MbcApplication._db.getWritableDatabase();
    String query = "SELECT SUM(nb_object_to_sold) FROM " + "object_all_users_table" + " WHERE object_catalog_reference='" + escapeSql(catalogReference) + "'";
    Cursor cursor = _sqlDB.rawQuery(query, null);

    cursor.moveToFirst();
    if (cursor.getCount() > 0)
    {
      nb_total = cursor.getInt(0);
    }
    cursor.close();

    return nb_total;
  }

  /*
  static Fetch 
   */
  public static int getNbObjectToExchangeFromCatalogReference(String catalogReference)
  {
    // Catalog-level total of nb_object_to_exchange.
    int nb_total = 0;
    SQLiteDatabase _sqlDB = MbcApplication._db.getWritableDatabase();
    String query = "SELECT SUM(nb_object_to_exchange) FROM " + "object_all_users_table" + " WHERE object_catalog_reference='" + escapeSql(catalogReference) + "'";
    Cursor cursor = _sqlDB.rawQuery(query, null);

    cursor.moveToFirst();
    if (cursor.getCount() > 0)
    {
      nb_total = cursor.getInt(0);
    }
    cursor.close();

    return nb_total;
  }

  /*
  static Fetch 
   */
  public static ArrayList<ObjectAllUsersBean> fetchFromEmail(String user_email, String sublevel_reference)
  {

    String _SQL_Restrict = "object_sublevel_reference='" + escapeSql(sublevel_reference) + "' AND xml_users LIKE '%" + escapeSql(user_email) + "%'";
    String _SQL_OrderBy = MbcApplication.getAppContext().getString(R.string.object_sort_order);
    return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
  }

  /*
  static Fetch 
   */
  public static ArrayList<ObjectAllUsersBean> fetchFromSublevelReferenceForSortOrder(String sublevelReference)
  {
    String _SQL_Restrict = null;
    String _SQL_OrderBy = null;
    // ALL
    if (MbcApplication._AllUsersSortOrder == 0)
    {
      // Mode 0 applies no quantity filter and reuses the plain sublevel fetch.
      return fetchFromSublevelReference(sublevelReference);
    }
    // NB_BUY > 0
    else if (MbcApplication._AllUsersSortOrder == 1)
    {
      // Example: sublevel S1 in mode 1 gives object_sublevel_reference='S1' AND
      // nb_object_to_buy>0, so only objects with at least one to buy are listed.
      _SQL_Restrict = "object_sublevel_reference='" + escapeSql(sublevelReference) + "'" + " AND nb_object_to_buy>0";
      _SQL_OrderBy = MbcApplication.getAppContext().getString(R.string.object_sort_order);
      return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
    }
    // NB_SOLD > 0
    else if (MbcApplication._AllUsersSortOrder == 2)
    {
      // Mode 2 keeps only rows whose nb_object_to_sold is positive.
      _SQL_Restrict = "object_sublevel_reference='" + escapeSql(sublevelReference) + "'" + " AND nb_object_to_sold>0";
      _SQL_OrderBy = MbcApplication.getAppContext().getString(R.string.object_sort_order);
      return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
    }
    // NB_EXCHANGE > 0
    else if (MbcApplication._AllUsersSortOrder == 3)
    {
      // Mode 3 keeps only rows whose nb_object_to_exchange is positive.
      _SQL_Restrict = "object_sublevel_reference='" + escapeSql(sublevelReference) + "'" + " AND nb_object_to_exchange>0";
      _SQL_OrderBy = MbcApplication.getAppContext().getString(R.string.object_sort_order);
      return CREATOR.fetch(MbcApplication._db, _SQL_Restrict, null, _SQL_OrderBy);
    }
    else
    {
      // Any value outside 0..3 behaves like mode 0.
      return fetchFromSublevelReference(sublevelReference);
    }
  }

  /*
  static Fetch 
   */
  public static ArrayList<ObjectAllUsersBean> fetchSearchResult(String mSearchText, String mLigth_Tag_Pref, String mDark_Tag_Pref)
  {
    // Lowercases with the device locale and doubles single quotes, because the text is pasted
    // directly inside LIKE '%...%'. A null mSearchText throws NullPointerException here.
    String mSearchText_Final = mSearchText.toLowerCase(Locale.getDefault()).replace("'", "''");
    // Folds the same thirteen accented letters that the SQL replace chain folds in each column, so
    // both sides compare unaccented text. Example: Été lowercases to été and folds to ete. The
    // Java list and the SQL list must be kept identical.
    mSearchText_Final = mSearchText_Final.replace("ë", "e");
    mSearchText_Final = mSearchText_Final.replace("é", "e");
    mSearchText_Final = mSearchText_Final.replace("ê", "e");
    mSearchText_Final = mSearchText_Final.replace("è", "e");
    mSearchText_Final = mSearchText_Final.replace("â", "a");
    mSearchText_Final = mSearchText_Final.replace("à", "a");
    mSearchText_Final = mSearchText_Final.replace("ä", "a");
    mSearchText_Final = mSearchText_Final.replace("ù", "u");
    mSearchText_Final = mSearchText_Final.replace("ü", "u");
    mSearchText_Final = mSearchText_Final.replace("ï", "i");
    mSearchText_Final = mSearchText_Final.replace("î", "i");
    mSearchText_Final = mSearchText_Final.replace("ô", "o");
    mSearchText_Final = mSearchText_Final.replace("ç", "c");

    // Logs the normalized term verbosely, after quote doubling and folding.
    Log.v("MBC", "searchWord = " + mSearchText_Final);

    // Calculate _WhereClause
    String _WhereClause =
      "(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_name),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'"
      + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_description),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'"
      + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_sublevel_name),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";

    // Get Search Menu Settings
    String[] search_menu_array = MbcApplication.getAppContext().getResources().getStringArray(R.array.use_for_search_menu);
    // Update _WhereClause
    if (search_menu_array[0].equals("YES"))
    {
      // Entry i of use_for_search_menu enables object_param_(i+1) when it reads exactly YES, so
      // the array needs at least ten entries or indexing throws. Each enabled column adds an OR
      // term inside the parenthesis opened at the start. xml_users is always appended last before
      // the closing parenthesis, which keeps the whole match a single expression.
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_01),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    // Index 1 controls object_param_02; entries other than YES leave that column out of the
    // search.
    if (search_menu_array[1].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_02),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[2].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_03),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[3].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_04),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[4].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_05),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[5].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_06),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[6].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_07),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[7].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_08),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[8].equals("YES"))
    {
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_09),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }
    if (search_menu_array[9].equals("YES"))
    {
      // Last optional column, object_param_10, read from index 9.
      _WhereClause = _WhereClause
        + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_10),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";
    }

    //
    // XML USERS
    //
    _WhereClause = _WhereClause
      + " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(xml_users),'ë','e'),'é','e'),'ê','e'),'è','e'),'â','a'),'à','a'),'ä','a'),'ù','u'),'ü','u'),'ï','i'),'î','i'),'ô','o'),'ç','c') LIKE '%" + mSearchText_Final + "%'";

    //
    // CLOSE PARENTHESIS
    //
    _WhereClause = _WhereClause + ") ";

    //
    // Calculate _OrderBy
    // Must Use LOWER in order to Sort by Upper and Low
    //       
    String _OrderBy = "lower(object_catalog_name) ASC, lower(object_sublevel_name) ASC," + MbcApplication.getAppContext().getString(R.string.object_sort_order);

    //
    // Fetch in Database
    //
    return CREATOR.fetch(MbcApplication._db, _WhereClause, null, _OrderBy);
  }

  /*
  static Delete 
   */
  public static void delete(ArrayList<ObjectAllUsersBean> objects)
  {
    // Hands the whole list to the CREATOR, which removes them from the shared database.
    CREATOR.delete(MbcApplication._db, objects);
  }

  /**
   * This will be used only by the {@link CREATOR} to recreate the object from
   * a {@link Parcel}
   *
   * @param in
   */
  public ObjectAllUsersBean(Parcel in)
  {
    // Reads in exactly writeToParcel's order (long id, 23 strings, three ints, four strings); any
    // change to one side must be mirrored on the other.
    _id = in.readLong();
    sublevelReference = in.readString();
    sublevelName = in.readString();
    catalogReference = in.readString();
    catalogName = in.readString();
    reference = in.readString();
    name = in.readString();
    picture_filename = in.readString();
    description = in.readString();
    param_01 = in.readString();
    param_02 = in.readString();
    param_03 = in.readString();
    param_04 = in.readString();
    param_05 = in.readString();
    param_06 = in.readString();
    param_07 = in.readString();
    param_08 = in.readString();
    param_09 = in.readString();
    param_10 = in.readString();
    picture_filename_2 = in.readString();
    picture_filename_3 = in.readString();
    picture_filename_4 = in.readString();
    picture_filename_5 = in.readString();
    xml_users = in.readString();
    // The three counters sit between xml_users and the type strings in the parcel, matching their
    // write position.
    nb_object_to_buy = in.readInt();
    nb_object_to_sold = in.readInt();
    nb_object_to_exchange = in.readInt();
    type_buy = in.readString();
    type_sold = in.readString();
    type_exchange = in.readString();
    isObjectPerso = in.readString();
  }

  public ObjectAllUsersBean(Cursor crs)
  {
    // Columns are read by position: 0 is _id, 1 is object_reference, then 2..30 follow the order
    // of the keys in write. Reordering or adding table columns shifts these indexes.
    _id = crs.getLong(0);
    sublevelReference = crs.getString(2);
    sublevelName = crs.getString(3);
    catalogReference = crs.getString(4);
    catalogName = crs.getString(5);
    // The reference comes from column 1, ahead of the sublevel columns, even though it is assigned
    // later here.
    reference = crs.getString(1);
    name = crs.getString(6);
    picture_filename = crs.getString(7);
    description = crs.getString(8);
    param_01 = crs.getString(9);
    param_02 = crs.getString(10);
    param_03 = crs.getString(11);
    param_04 = crs.getString(12);
    param_05 = crs.getString(13);
    param_06 = crs.getString(14);
    param_07 = crs.getString(15);
    param_08 = crs.getString(16);
    param_09 = crs.getString(17);
    param_10 = crs.getString(18);
    picture_filename_2 = crs.getString(19);
    picture_filename_3 = crs.getString(20);
    picture_filename_4 = crs.getString(21);
    picture_filename_5 = crs.getString(22);
    xml_users = crs.getString(23);
    // Counters are read as int from columns 24 to 26.
    nb_object_to_buy = crs.getInt(24);
    nb_object_to_sold = crs.getInt(25);
    nb_object_to_exchange = crs.getInt(26);
    type_buy = crs.getString(27);
    type_sold = crs.getString(28);
    type_exchange = crs.getString(29);
    isObjectPerso = crs.getString(30);
  }

  @Override
  protected void write(ContentValues value)
  {
    // _id is written with the other values, so an update with these values rewrites the same id
    // and an insert carries the current id, including -1.
    value.put("_id", _id);
    value.put("object_sublevel_reference", sublevelReference);
    value.put("object_sublevel_name", sublevelName);
    value.put("object_catalog_reference", catalogReference);
    value.put("object_catalog_name", catalogName);
    value.put("object_reference", reference);
    value.put("object_name", name);
    value.put("object_picture_filename", picture_filename);
    value.put("object_description", description);
    value.put("object_param_01", param_01);
    value.put("object_param_02", param_02);
    value.put("object_param_03", param_03);
    value.put("object_param_04", param_04);
    value.put("object_param_05", param_05);
    value.put("object_param_06", param_06);
    value.put("object_param_07", param_07);
    value.put("object_param_08", param_08);
    value.put("object_param_09", param_09);
    value.put("object_param_10", param_10);
    value.put("object_picture_filename_2", picture_filename_2);
    value.put("object_picture_filename_3", picture_filename_3);
    value.put("object_picture_filename_4", picture_filename_4);
    value.put("object_picture_filename_5", picture_filename_5);
    value.put("xml_users", xml_users);
    value.put("nb_object_to_buy", nb_object_to_buy);
    value.put("nb_object_to_sold", nb_object_to_sold);
    value.put("nb_object_to_exchange", nb_object_to_exchange);
    value.put("type_buy", type_buy);
    value.put("type_sold", type_sold);
    value.put("type_exchange", type_exchange);
    value.put("object_is_object_perso", isObjectPerso);
  }

  @Override
  public int describeContents()
  {
    // No file descriptors are written to the parcel, so the flags are 0.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Write order defines the parcel layout that the Parcel constructor replays.
    dest.writeLong(_id);
    dest.writeString(sublevelReference);
    dest.writeString(sublevelName);
    dest.writeString(catalogReference);
    dest.writeString(catalogName);
    dest.writeString(reference);
    dest.writeString(name);
    dest.writeString(picture_filename);
    dest.writeString(description);
    dest.writeString(param_01);
    dest.writeString(param_02);
    dest.writeString(param_03);
    dest.writeString(param_04);
    dest.writeString(param_05);
    dest.writeString(param_06);
    dest.writeString(param_07);
    dest.writeString(param_08);
    dest.writeString(param_09);
    dest.writeString(param_10);
    dest.writeString(picture_filename_2);
    dest.writeString(picture_filename_3);
    dest.writeString(picture_filename_4);
    dest.writeString(picture_filename_5);
    dest.writeString(xml_users);
    dest.writeInt(nb_object_to_buy);
    dest.writeInt(nb_object_to_sold);
    dest.writeInt(nb_object_to_exchange);
    dest.writeString(type_buy);
    dest.writeString(type_sold);
    dest.writeString(type_exchange);
    dest.writeString(isObjectPerso);
  }

  /*
  Constructor setting all fields 
   */
  public ObjectAllUsersBean(
    String sublevelReference,
    String sublevelName,
    String catalogReference,
    String catalogName,
    String reference,
    String name,
    String picture_filename,
    String picture_filename_2,
    String picture_filename_3,
    String picture_filename_4,
    String picture_filename_5,
    String objectDescription,
    String param_01,
    String param_02,
    String param_03,
    String param_04,
    String param_05,
    String param_06,
    String param_07,
    String param_08,
    String param_09,
    String param_10,
    String xml_users,
    int nb_object_to_buy, 
    int nb_object_to_sold,
    int nb_object_to_exchange,
    String type_buy,
    String type_sold,
    String type_exchange,
    String isPerso)
  {
    // _id is not assigned here, so it stays at PersistentBean's -1, and the first persist inserts
    // a new row.
    this.sublevelReference = sublevelReference;
    this.sublevelName = sublevelName;
    this.catalogReference = catalogReference;
    this.catalogName = catalogName;
    this.reference = reference;
    this.name = name;
    this.picture_filename = picture_filename;
    this.picture_filename_2 = picture_filename_2;
    this.picture_filename_3 = picture_filename_3;
    this.picture_filename_4 = picture_filename_4;
    this.picture_filename_5 = picture_filename_5;
    // The objectDescription argument fills the description field, which write stores as
    // object_description.
    this.description = objectDescription;
    this.param_01 = param_01;
    this.param_02 = param_02;
    this.param_03 = param_03;
    this.param_04 = param_04;
    this.param_05 = param_05;
    this.param_06 = param_06;
    this.param_07 = param_07;
    this.param_08 = param_08;
    this.param_09 = param_09;
    this.param_10 = param_10;
    this.xml_users = xml_users;
    this.nb_object_to_buy = nb_object_to_buy;    
    this.nb_object_to_sold = nb_object_to_sold;
    this.nb_object_to_exchange = nb_object_to_exchange;
    this.type_buy = type_buy;
    this.type_sold = type_sold;
    this.type_exchange = type_exchange;
    this.isObjectPerso = isPerso;
  }
  
  /**
   * Matched by the sublevel fetches and sums through object_sublevel_reference.
   */
  public String sublevelReference;
  public String sublevelName;
  public String catalogReference;
  public String catalogName;
  public String reference;
  public String name;
  public String picture_filename;
  public String picture_filename_2;
  public String picture_filename_3;
  public String picture_filename_4;
  public String picture_filename_5;
  public String description;
  public String param_01;
  public String param_02;
  public String param_03;
  public String param_04;
  public String param_05;
  public String param_06;
  public String param_07;
  public String param_08;
  public String param_09;
  public String param_10;
  /**
   * Searched with LIKE by fetchFromEmail and always included in fetchSearchResult.
   */
  public String xml_users;
  /**
   * Summed per sublevel or catalog by the count methods, and filtered on by sort modes 1 to 3.
   */
  public int nb_object_to_buy;
  public int nb_object_to_sold;
  public int nb_object_to_exchange;
  public String type_buy;
  public String type_sold;
  public String type_exchange;
  /**
   * Stored in the object_is_object_perso column.
   */
  public String isObjectPerso;
  
}
