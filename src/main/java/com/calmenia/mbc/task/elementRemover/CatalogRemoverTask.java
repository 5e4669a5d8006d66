/*
 * Deletes a catalog off the main thread. doInBackground removes the catalog's original and perso
 * picture folders, then deletes its rows from six tables in one database transaction, and returns
 * whether it got through. The status starts at PENDING, becomes REMOVING through
 * publishProgress(1), and ends at FINISHED in onPostExecute or onCancelled. CatalogRemover reads
 * this status to decide whether a new task may start. An attached observer gets the started,
 * progress and done callbacks on the main thread, and a cancel is reported as done with false.
 */
package com.calmenia.mbc.task.elementRemover;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.elementRemover.CatalogRemover.CatalogRemoveStatus;
import com.calmenia.mbc.task.elementRemover.CatalogRemover.CatalogRemoverObservable;

import java.io.File;

public class CatalogRemoverTask extends AsyncTask<Void, Integer, Boolean> {
	
	/**
	 * Keeps the application context rather than the caller's, so the task does not hold on to an
	 * activity while it runs.
	 */
	private Context mAppContext;
	private String catalogReference;	
	private String catalogName;
	private CatalogRemoverObservable catalogRemoverObserver;
	private CatalogRemoveStatus catalogRemoveStatus;
	
	public CatalogRemoverTask(Context context, String sCatalogName, String sCatalogReference) {
		super();
		catalogRemoveStatus = CatalogRemoveStatus.PENDING;
		mAppContext = context.getApplicationContext();
		catalogName = sCatalogName;
		catalogReference = sCatalogReference;
	}	
	
	public String getCatalogName() {
		return catalogName;
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once cancel has been requested. Setting
	 * FINISHED here lets CatalogRemover accept a new start afterward.
	 */
	protected void onCancelled() {
		super.onCancelled();
		catalogRemoveStatus = CatalogRemoveStatus.FINISHED;
		if (catalogRemoverObserver != null) {
			catalogRemoverObserver.onCatalogRemoveDone(false);
		}
	}	
	
	/**
	 * Runs on the thread that calls execute and before execute returns, so the observer that
	 * CatalogRemover sets just before execute already receives this call.
	 */
	@Override
	protected void onPreExecute() {		
		// Notify observer that catalog removal begins
		if (catalogRemoverObserver != null) {
			catalogRemoverObserver.onCatalogRemoveStarted();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The status becomes FINISHED even when result is false, so a failed removal does not
		// block the next one.
		catalogRemoveStatus = CatalogRemoveStatus.FINISHED;
		// Notify observer that catalog removal has finished
		if (catalogRemoverObserver != null && result != null) {
			catalogRemoverObserver.onCatalogRemoveDone(result);
		}
	}
	
	CatalogRemoveStatus getCatalogRemoveStatus() {
		return catalogRemoveStatus;
	}
	
	@Override
    protected void onProgressUpdate(Integer... values) {        
        super.onProgressUpdate(values);
        // Each publishProgress(1) in doInBackground arrives here on the main thread.
        if (values != null && values.length > 0) {
            // Value 1 means REMOVING, and any other value means PENDING. The status changes
            // whether or not an observer is attached.
            if (values[0] == 1) {
                catalogRemoveStatus = CatalogRemoveStatus.REMOVING;
            } else {
                catalogRemoveStatus = CatalogRemoveStatus.PENDING;
            }
            if (catalogRemoverObserver != null) {
                catalogRemoverObserver.onProgress(catalogRemoveStatus);
            }
        }
    }

	@Override
	protected Boolean doInBackground(Void... params) {
		
		// Any exception from the file steps or the database steps, including one that aborts the
		// transaction, is caught below and turned into false.
		try {
			// 1. Delete the folder of the Catalog including both original and perso pictures
			// Original pictures
			publishProgress(1);
			// The path is the current picture folder, then the folder_catalog string, then the
			// reference. For example, reference C12 gives <picture folder>/<folder_catalog>/C12.
			String sCurrentPictCatalogFolder = mAppContext.getString(R.string.folder_catalog) + "/" + catalogReference;
			File oPictCatalogFolder = new File(MbcApplication.getCurrentPictureFolder() + "/" + sCurrentPictCatalogFolder);
			removeDirectory(oPictCatalogFolder);
			// Checked between the steps so that a cancel stops the work before the perso folder
			// and the database are touched. removeDirectory also stops between entries once the
			// task is cancelled.
			if (isCancelled()) {
				return false;
			}
			
			// Perso pictures
			String sCurrentPictCatalogPersoFolder = mAppContext.getString(R.string.folder_catalog_perso) + "/" + catalogReference;
			File oPictCatalogPersoFolder = new File(MbcApplication.getCurrentPictureFolder() + "/" + sCurrentPictCatalogPersoFolder);
			removeDirectory(oPictCatalogPersoFolder);
			if (isCancelled()) {
				return false;
			}
			
			// 2. Remove all catalog and its children from the database
			SQLiteDatabase oSqlLiteDatabaseTransaction = MbcApplication._db.getWritableDatabase();
			String[] sCatalogReferenceWhereArgs = {catalogReference};
			try {
				publishProgress(1);
				oSqlLiteDatabaseTransaction.beginTransaction();
				
				// Delete Catalog
				oSqlLiteDatabaseTransaction.delete("catalog_table", "catalog_reference=?", sCatalogReferenceWhereArgs);
				
				// Delete Sublevel
				oSqlLiteDatabaseTransaction.delete("sublevel_table", "sublevel_catalog_reference=?", sCatalogReferenceWhereArgs);
				
				// Delete Object
				oSqlLiteDatabaseTransaction.delete("object_table", "object_catalog_reference=?", sCatalogReferenceWhereArgs);
				
				// Delete Note
				oSqlLiteDatabaseTransaction.delete("note_table", "note_catalog_reference=?", sCatalogReferenceWhereArgs);
				
				// Delete Collection
				oSqlLiteDatabaseTransaction.delete("collection_table", "collection_catalog_reference=?", sCatalogReferenceWhereArgs);
				
				// Delete Catalog from list of downloaded Catalogs
				oSqlLiteDatabaseTransaction.delete("downloaded_catalog_table", "reference=?", sCatalogReferenceWhereArgs);
				
				oSqlLiteDatabaseTransaction.setTransactionSuccessful();
			} finally {
				oSqlLiteDatabaseTransaction.endTransaction();
			}
			// Deleted row counts are not checked, so a reference that matches no rows still gives
			// true.
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setCatalogRemoverObservable(
			CatalogRemoverObservable catalogRemoverObserver) {
		this.catalogRemoverObserver = catalogRemoverObserver;
	}
	
	/**
	 * Deletes a folder tree depth first: files are deleted, subfolders are recursed into, and then
	 * the folder itself is deleted. A null, missing or non-folder path is left alone. A cancel
	 * stops the loop, and a file that cannot be deleted ends the call without deleting its folder.
	 * Neither case is reported to the caller.
	 */
	public void removeDirectory(File dir) {
	    if (dir == null) {
	    	return;
	    }
	    
	    if (!dir.exists()) {	      
	    	return;
	    }
	    
	    if (!dir.isDirectory()) {	      
	    	return;
	    }
	    
	    // File.list returns null on an I/O error, and that case is handled like an empty folder.
	    String[] dirList = dir.list();
	    if (dirList != null) {
		    for (String filename : dirList) {
		    	if (isCancelled()) {
		    		break;
		    	}
		    	
		        File f = new File(dir, filename);
		        if(f.isDirectory()) {
		        	removeDirectory(f);
		        } else if (!f.delete()) {
		        	return;
		        }
		    }
	    }

	    // The result is ignored, and File.delete does not remove a folder that still has entries,
	    // as after a cancel.
	    dir.delete();
	}
}
