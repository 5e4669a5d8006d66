/*
 * Removes one object off the main thread. It deletes up to five of its perso pictures from disk,
 * lowers the object and picture counts on its sublevel, deletes the object's object, note and
 * collection rows in one transaction, and then lowers the same counts on its catalog. The number
 * of pictures actually deleted sets how far both picture counts drop. The status moves PENDING,
 * then REMOVING, then FINISHED, and ObjectRemover reads it to gate new starts. A cancel, an
 * unknown object or any exception all end with false.
 */
package com.calmenia.mbc.task.elementRemover;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.elementRemover.ObjectRemover.ObjectRemoveStatus;
import com.calmenia.mbc.task.elementRemover.ObjectRemover.ObjectRemoverObservable;

import java.io.File;
import java.util.ArrayList;

public class ObjectRemoverTask extends AsyncTask<Void, Integer, Boolean> {
	
	private Context mAppContext;
	private String sObjectName;
	private String sObjectReference;
	private String sSublevelReference;
	private String sCatalogReference;
	private ObjectRemoverObservable objectRemoverObserver;
	private ObjectRemoveStatus objectRemoveStatus;
	
	public ObjectRemoverTask(Context context, String sObjectName, String sObjectReference, String sSublevelReference, String sCatalogReference) {
		super();
		objectRemoveStatus = ObjectRemoveStatus.PENDING;
		// Only the application context is kept, so the task does not hold a reference to the
		// calling activity.
		mAppContext = context.getApplicationContext();
		this.sObjectName = sObjectName;
		this.sObjectReference = sObjectReference;
		this.sSublevelReference = sSublevelReference;
		this.sCatalogReference = sCatalogReference;
	}	
	
	public String getObjectName() {
		return sObjectName;
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel. FINISHED here lets
	 * ObjectRemover start a new task, and the observer hears the cancel as done with false.
	 */
	protected void onCancelled() {
		super.onCancelled();
		objectRemoveStatus = ObjectRemoveStatus.FINISHED;
		if (objectRemoverObserver != null) {
			objectRemoverObserver.onObjectRemoveDone(false);
		}
	}	
	
	/**
	 * Runs inside execute on the calling thread, after ObjectRemover has already attached the
	 * observer.
	 */
	@Override
	protected void onPreExecute() {		
		// Notify observer that object removal begins
		if (objectRemoverObserver != null) {
			objectRemoverObserver.onObjectRemoveStarted();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Set on both true and false results, so a failed removal does not block later ones.
		objectRemoveStatus = ObjectRemoveStatus.FINISHED;
		// Notify observer that object removal has finished
		if (objectRemoverObserver != null && result != null) {
			objectRemoverObserver.onObjectRemoveDone(result);
		}
	}
	
	ObjectRemoveStatus getObjectRemoveStatus() {
		return objectRemoveStatus;
	}
	
	@Override
    protected void onProgressUpdate(Integer... values) {        
        super.onProgressUpdate(values);
        if (values != null && values.length > 0) {
            // 1 means REMOVING and any other value means PENDING; the status changes even with no
            // observer attached.
            if (values[0] == 1) {
                objectRemoveStatus = ObjectRemoveStatus.REMOVING;
            } else {
                objectRemoveStatus = ObjectRemoveStatus.PENDING;
            }
            if (objectRemoverObserver != null) {
                objectRemoverObserver.onProgress(objectRemoveStatus);
            }
        }
    }

	@Override
	protected Boolean doInBackground(Void... params) {
		
		try {
			// Reported first so the status is REMOVING before any lookup.
			publishProgress(1);
			int iNbPictPerso = 0;
			
			// 1. Remove pictures
			ArrayList<ObjectBean> oObjList = ObjectBean.fetchFromObjectReference(sObjectReference);
			// An unknown reference returns false before any file, count or row is changed.
			if (oObjList.size() == 0) {
				return false;
			}
			
			// Each removePict that returns true adds one. For example, an object whose slots 1 and
			// 3 name files present on disk gives iNbPictPerso 2, and both the sublevel and catalog
			// picture counts drop by 2.
			if (removePict(oObjList.get(0).picture_filename)) {
				iNbPictPerso = iNbPictPerso + 1;
			}
			if (removePict(oObjList.get(0).picture_filename_2)) {
				iNbPictPerso = iNbPictPerso + 1;
			}
			if (removePict(oObjList.get(0).picture_filename_3)) {
				iNbPictPerso = iNbPictPerso + 1;
			}
			if (removePict(oObjList.get(0).picture_filename_4)) {
				iNbPictPerso = iNbPictPerso + 1;
			}
			if (removePict(oObjList.get(0).picture_filename_5)) {
				iNbPictPerso = iNbPictPerso + 1;
			}
			// Checked after the pictures are gone and before any count or row is changed.
			if (isCancelled()) {
				return false;
			}
			
			// 2. Update sublevel object's count and picture perso count
			ArrayList<SublevelBean> oObjSublevelList = SublevelBean.fetchFromSublevelReference(sSublevelReference);
			// Counts are stored as strings. For example, nb_object 7 becomes 6, and
			// nb_picture_perso 10 with two deleted pictures becomes 8. A non-numeric value makes
			// Integer.valueOf throw NumberFormatException, which is caught below and gives false.
			if (oObjSublevelList.size() > 0) {
				if (oObjSublevelList.get(0).nb_object != null) {
					int iNbObject = Integer.valueOf(oObjSublevelList.get(0).nb_object).intValue() - 1;
					oObjSublevelList.get(0).nb_object = String.valueOf(iNbObject);
				}
				if (oObjSublevelList.get(0).nb_picture_perso != null) {
					int iNbPictureCurrent = Integer.valueOf(oObjSublevelList.get(0).nb_picture_perso).intValue() - iNbPictPerso;
					oObjSublevelList.get(0).nb_picture_perso = String.valueOf(iNbPictureCurrent);
				}
				oObjSublevelList.get(0).persist();
			}
			// This is the last cancel check; after it, the delete and the catalog update run
			// unless they throw.
			if (isCancelled()) {
				return false;
			}
			
			// 3. Remove the object from the database
			SQLiteDatabase oSqlLiteDatabaseTransaction = MbcApplication._db.getWritableDatabase();
			String[] sObjectReferenceWhereArgs = {sObjectReference};
			try {
				publishProgress(1);
				oSqlLiteDatabaseTransaction.beginTransaction();
				
				// Delete Object				
				oSqlLiteDatabaseTransaction.delete("object_table", "object_reference=?", sObjectReferenceWhereArgs);
				
				// Delete Note				
				oSqlLiteDatabaseTransaction.delete("note_table", "note_object_reference=?", sObjectReferenceWhereArgs);
				
				// Delete Collection				
				oSqlLiteDatabaseTransaction.delete("collection_table", "collection_object_reference=?", sObjectReferenceWhereArgs);
				
				oSqlLiteDatabaseTransaction.setTransactionSuccessful();
			} finally {
				oSqlLiteDatabaseTransaction.endTransaction();
			}
			
			// 4. Update catalog object's count and picture perso count
			ArrayList<CatalogBean> oObjCatalogList = CatalogBean.fetchFromCatalogReference(sCatalogReference);
			if (oObjCatalogList.size() > 0) {
				if (oObjCatalogList.get(0).nb_object != null) {
					int iNbObject = Integer.valueOf(oObjCatalogList.get(0).nb_object).intValue() - 1;
					oObjCatalogList.get(0).nb_object = String.valueOf(iNbObject);
				}
				if (oObjCatalogList.get(0).nb_picture_perso != null) {
					int iNbPictureCurrent = Integer.valueOf(oObjCatalogList.get(0).nb_picture_perso).intValue() - iNbPictPerso;
					oObjCatalogList.get(0).nb_picture_perso = String.valueOf(iNbPictureCurrent);
				}
				oObjCatalogList.get(0).persist();
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Looks for the file under <picture folder>/<folder_catalog_perso>/<catalog
	 * reference>/<sublevel reference>/<name>. It returns true once an existing regular file is
	 * found and delete is called, whatever delete returns. A null name, a missing file or a folder
	 * gives false.
	 */
	private boolean removePict(String sFileName) {
		if (sFileName != null) {
			String sCurrentPictObjectPersoFolder = mAppContext.getString(R.string.folder_catalog_perso) + "/" + sCatalogReference + "/" + sSublevelReference;
			File oPictObjectPersoFolder = new File(MbcApplication.getCurrentPictureFolder() + "/" + sCurrentPictObjectPersoFolder);
			File file = new File(oPictObjectPersoFolder, sFileName);
			if (file.exists() && file.isFile()) {
				file.delete();
				return true;
			}
		}
		return false;
	}

	public void setObjectRemoverObservable(
			ObjectRemoverObservable objectRemoverObserver) {
		this.objectRemoverObserver = objectRemoverObserver;
	}
}
