/*
 * Deletes one sublevel of a catalog on a background thread. doInBackground first removes the
 * sublevel's picture folders under the catalog and personal catalog roots. It then deletes the
 * sublevel's rows from the sublevel, object, note and collection tables in one transaction.
 * Finally it subtracts the sublevel's picture, object and personal picture counts from the owning
 * catalog and saves that catalog. The lifecycle callbacks move sublevelRemoveStatus through
 * PENDING, REMOVING and FINISHED, and each change is passed to the observer if one is attached at
 * that moment.
 */
package com.calmenia.mbc.task.elementRemover;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;

import java.io.File;
import java.util.ArrayList;

public class SublevelRemoverTask extends AsyncTask<Void, Integer, Boolean> {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private Context mAppContext;
    /**
     * Receives start, progress and completion callbacks; while it is null the task runs without
     * reporting anything.
     */
    private SublevelRemover.SublevelRemoverObservable sublevelRemoverObserver;
    private String sSublevelName;
    private String sSublevelReference;
    private String sCatalogReference;
    /**
     * Read through getSublevelRemoveStatus; it starts PENDING and ends FINISHED after both normal
     * completion and cancellation.
     */
    private SublevelRemover.SublevelRemoveStatus sublevelRemoveStatus = SublevelRemover.SublevelRemoveStatus.PENDING;

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Builder">

    public SublevelRemoverTask(Context mAppContext, String sSublevelName, String sSublevelReference, String sCatalogReference){
        // Keeps the application context instead of the passed one, so a passed activity is not
        // referenced while the task runs.
        this.mAppContext = mAppContext.getApplicationContext();
        this.sSublevelName = sSublevelName;
        this.sSublevelReference = sSublevelReference;
        this.sCatalogReference = sCatalogReference;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Getter & Setter">

    public String getSublevelName(){ return sSublevelName; }

    //</editor-fold>
    // <editor-fold desc="AsyncTask handler">

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // AsyncTask does not call onPostExecute after cancellation, so a cancelled removal is
        // reported here as finished with result false.
        sublevelRemoveStatus = SublevelRemover.SublevelRemoveStatus.FINISHED;

        if(sublevelRemoverObserver != null) sublevelRemoverObserver.onSublevelRemoveDone(false);
    }

    @Override
    protected void onPreExecute() {
        sublevelRemoveStatus = SublevelRemover.SublevelRemoveStatus.REMOVING;

        if(sublevelRemoverObserver != null) sublevelRemoverObserver.onSublevelRemoveStarted();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        sublevelRemoveStatus = SublevelRemover.SublevelRemoveStatus.FINISHED;

        // A null result is skipped so the observer's boolean parameter is never unboxed from null.
        if(sublevelRemoverObserver != null && result != null) sublevelRemoverObserver.onSublevelRemoveDone(result);
    }

    SublevelRemover.SublevelRemoveStatus getSublevelRemoveStatus(){ return sublevelRemoveStatus; }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if(progress != null && progress.length > 0){
            // Only the value 1 means removing; any other value reports PENDING. The status
            // changes whether or not an observer is attached; an attached observer is told.
            if(progress[0] == 1) {
                sublevelRemoveStatus = SublevelRemover.SublevelRemoveStatus.REMOVING;
            } else {
                sublevelRemoveStatus = SublevelRemover.SublevelRemoveStatus.PENDING;
            }

            if(sublevelRemoverObserver != null) sublevelRemoverObserver.onProgress(sublevelRemoveStatus);
        }
    }

    //</editor-fold>
    // <editor-fold desc="Process">

    @Override
    protected Boolean doInBackground(Void... params) {

        String sSublevelFolder;

        File file;

        try{
            // Reports REMOVING through onProgressUpdate before any file is touched.
            publishProgress(1);

            // The sublevel's pictures live under picture folder, then catalog folder, then catalog
            // reference, then sublevel reference; with catalog C1 and sublevel S2 this removes the
            // S2 folder inside C1.
            sSublevelFolder = mAppContext.getString(R.string.folder_catalog) + "/" + sCatalogReference + "/" + sSublevelReference;

            file = new File(MbcApplication.getCurrentPictureFolder() + "/" + sSublevelFolder);
            removeDirectory(file);

            // Cancellation is checked between steps; returning here leaves the database rows
            // untouched, and onCancelled reports false.
            if(isCancelled()) return false;

            sSublevelFolder = mAppContext.getString(R.string.folder_catalog_perso) + "/" + sCatalogReference + "/" + sSublevelReference;

            file = new File(MbcApplication.getCurrentPictureFolder() + "/" + sSublevelFolder);
            removeDirectory(file);

            if(isCancelled()) return false;

            String _where;

            // The counts must be read before the rows are deleted, because afterwards the sublevel
            // row no longer exists to supply them.
            ArrayList<SublevelBean> arraySublevelBean = SublevelBean.fetchFromSublevelReference(sSublevelReference);

            int nb_picture = 0;
            int nb_object = 0;
            int nb_picture_perso = 0;

            if(arraySublevelBean.size() > 0){
                // Counts are stored as strings; a missing value counts as 0, and a non-numeric
                // value throws, which the outer catch turns into false after the folders are
                // already gone.
                nb_picture = arraySublevelBean.get(0).nb_picture == null?0:Integer.valueOf(arraySublevelBean.get(0).nb_picture);
                nb_object = arraySublevelBean.get(0).nb_object == null?0:Integer.valueOf(arraySublevelBean.get(0).nb_object);
                nb_picture_perso = arraySublevelBean.get(0).nb_picture_perso == null?0:Integer.valueOf(arraySublevelBean.get(0).nb_picture_perso);
            }

            SQLiteDatabase db = MbcApplication._db.getWritableDatabase();

            String[] args = new String[]{sSublevelReference};
            String table;

            try {
                publishProgress(1);

                // All four deletes share one transaction: setTransactionSuccessful is reached only
                // if none of them throws, and endTransaction in the finally block then commits or
                // rolls back.
                db.beginTransaction();

                // Delete sublevel
                table = "sublevel_table";
                _where = "sublevel_reference=?";

                // Each delete matches on the same sublevel reference argument; deleting zero rows
                // is not an error.
                db.delete(table, _where, args);

                // Delete objects
                table = "object_table";
                _where = "object_sublevel_reference=?";

                db.delete(table, _where, args);

                // Delete notes
                table = "note_table";
                _where = "note_sublevel_reference=?";

                db.delete(table, _where, args);

                // Delete collection
                table = "collection_table";
                _where = "collection_sublevel_reference=?";

                db.delete(table, _where, args);

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

            // UPDATE CATALOG
            ArrayList<CatalogBean> arrayCatalogBean = CatalogBean.fetchFromCatalogReference(sCatalogReference);

            if(arrayCatalogBean.size() > 0){
                // Subtracts the removed sublevel's counts, e.g. a catalog nb_picture of "40" minus
                // a sublevel with 12 pictures is saved as "28"; a null catalog count stays null.
                if(arrayCatalogBean.get(0).nb_picture != null) arrayCatalogBean.get(0).nb_picture = String.valueOf(Integer.valueOf(arrayCatalogBean.get(0).nb_picture) - nb_picture);
                if(arrayCatalogBean.get(0).nb_object != null) arrayCatalogBean.get(0).nb_object = String.valueOf(Integer.valueOf(arrayCatalogBean.get(0).nb_object) - nb_object);
                if(arrayCatalogBean.get(0).nb_picture_perso != null) arrayCatalogBean.get(0).nb_picture_perso = String.valueOf(Integer.valueOf(arrayCatalogBean.get(0).nb_picture_perso) - nb_picture_perso);

                // persist runs outside the transaction, so if it fails the sublevel rows are
                // already deleted.
                arrayCatalogBean.get(0).persist();
            }

        } catch (final Exception e){
            // Any failure, including a bad count string or a database error, ends the task with
            // false instead of propagating.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // </editor-fold>
    // <editor-fold desc="Interface">

    public void setSublevelRemoverObservable(SublevelRemover.SublevelRemoverObservable observable){
        sublevelRemoverObserver = observable;
    }

    // </editor-fold>
    // <editor-fold desc="Utils">

    public void removeDirectory(File directory) {
        // Returns quietly for a null, missing or non-directory path, so a sublevel that has no
        // folder under one of the roots is not an error.
        if(directory == null) return;
        if(!directory.exists()) return;
        if(!directory.isDirectory()) return;

        String [] list = directory.list();

        if(list != null) {
            File entry;
            for(String file : list) {
                // Stops the walk on cancellation; the directory delete below then fails while
                // entries remain, leaving them on disk.
                if(isCancelled()) break;

                entry = new File(directory, file);
                if(entry.isDirectory()) {
                    // Subdirectories are emptied and removed depth-first before their parent.
                    removeDirectory(entry);
                } else {
                    // If a file cannot be deleted, the walk of this directory stops and the
                    // directory itself is kept, without telling the caller.
                    if (!entry.delete()) return;
                }
            }
        }
        // File.delete removes only empty directories, so this succeeds only once every entry above
        // was removed.
        if(!directory.delete()) return;
    }

    // </editor-fold>

}
