package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.calmenia.mbc.gui.MbcApplication;

public abstract class PersistentBean
{
  /**
   * The meta-data ID representing an object that has not been 
   * saved to the database.
   */
  protected long _id = -1;
  
  /**
   * Get the name of the table that will contain the data.
   * 
   * @return The table name
   */
  protected abstract String getTableName();
  
  /**
   * Serialize the object to a {@link ContentValues} instance suitable
   * for inserting into the database.
   * 
   * @param value The values instance to write to.
   */
  protected abstract void write(ContentValues value);
  
  /**
   * Persist changes to this object in the database. This is the
   * preferred method for saving changes.
   */
  public void persist()
  {
    persist(MbcApplication._db.getWritableDatabase());
  }
  
  /**
   * Persist the object to the supplied database instance, it *must*
   * be writable. Clients may wish to call this method with a transactional
   * database instance during bulk operations.
   * 
   * @param db The database, it must be open and writable.
   * @throws AssertionError if the insert fails or the update does not change exactly one row.
   */
  void persist(SQLiteDatabase db)
  {
    // The transaction nests inside any the caller already opened. An insert returning -1 means it
    // failed, and an update by _id must match exactly one row.
    db.beginTransaction();
    try
    {
    ContentValues values = new ContentValues();
    write(values);

    if (this._id == -1)
    {
      this._id = db.insert(getTableName(), null, values);
      if (this._id == -1)
        throw new AssertionError();
    }
    else
    {
      int rows = db.update(getTableName(), 
        values, "_id=" + this._id, null);
      if (rows != 1)
        throw new AssertionError();
    }
    
    db.setTransactionSuccessful();
    }
    finally
    {
      db.endTransaction();
    }
  }
  
  /**
   * Detach the object from the database. Remember to call the
   * #persist method to persist changes.
   */
  public void detach()
  {
    // The next persist will insert a new row instead of updating this one.
    this._id = -1;
  }
  
  /**
   * @return The database meta-data unique ID of the object.
   */
  public long getId()
  {
    return _id;
  }
  
  /**
   * Remove the object from the database.
   */
  public void remove()
  {
    // The delete must remove exactly one row. The id is then reset to -1, so a later persist
    // inserts the bean as a new row.
    int rows = MbcApplication._db.getWritableDatabase().delete(
      getTableName(), "_id=" + this._id, null);
    if (rows != 1)
      throw new AssertionError();
    detach();
  }
}
