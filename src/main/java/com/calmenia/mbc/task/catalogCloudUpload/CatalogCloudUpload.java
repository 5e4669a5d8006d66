package com.calmenia.mbc.task.catalogCloudUpload;

import android.content.Context;

public class CatalogCloudUpload {

    /**
     * This class will handle the Catalog upload to the cloud
     */
    private static CatalogCloudUpload instance;
    private CatalogCloudUploadTask catalogCloudUploadTask;

    private CatalogCloudUpload() {
    }

    /**
     * Singleton
     *
     * @return
     */
    public static CatalogCloudUpload getInstance() {
        if (instance == null) {
            instance = new CatalogCloudUpload();
        }
        return instance;
    }

    /**
     * Starts a new upload task unless one is already uploading.
     *
     * @param context
     * @param sUrlUpload
     * @param sExcelFilename
     * @param sZipFilename
     * @param sCatalogIcon
     * @param sCatalogName
     * @param sCatalogNbObject
     * @param sCatalogNbPicture
     */
    public void startTask(Context context, String sUrlUpload, String sExcelFilename, String sZipFilename, String sCatalogIcon, String sCatalogName, String sCatalogNbObject, String sCatalogNbPicture) {

        // While one is PENDING (not cancelled) or UPLOADING the call does nothing and these arguments are dropped.
        if (isNewTaskAllowed()) {
            catalogCloudUploadTask = new CatalogCloudUploadTask(context, sUrlUpload, sExcelFilename, sZipFilename, sCatalogIcon, sCatalogName, sCatalogNbObject, sCatalogNbPicture);
            catalogCloudUploadTask.execute();
        }
    }

    /**
     * A new task may start only when none exists, the current one is FINISHED, or it is PENDING but cancelled.
     */
    private boolean isNewTaskAllowed() {
        return (catalogCloudUploadTask == null) || (catalogCloudUploadTask.getCatalogCloudUploadStatus() == CatalogCloudUploadStatus.FINISHED || (catalogCloudUploadTask.getCatalogCloudUploadStatus() == CatalogCloudUploadStatus.PENDING && catalogCloudUploadTask.isCancelled()));
    }

    public void cancelTask() {
        // Interrupting the thread alone may not end a blocked socket write, so the open connection
        // is also disconnected.
        catalogCloudUploadTask.cancel(true);
        catalogCloudUploadTask.cancelConnection();
    }

    /**
     * Starts immediately the Task again
     *
     * @param context
     * @param forceRefresh
     */
    public void forceRefresh(boolean forceRefresh, CatalogCloudUploadObservable catalogObserver, Context context, String sUrlUpload, String sExcelFilename, String sZipFilename, String sCatalogIcon, String sCatalogName, String sCatalogNbObject, String sCatalogNbPicture) {
        // With forceRefresh, a task that is not PENDING or FINISHED is cancelled, and a new one
        // always replaces it. Otherwise a new one starts only where startTask would start one, and
        // else the observer is attached to the current task.
        if (forceRefresh || isNewTaskAllowed()) {
            if (isCatalogCloudUploadInProgress()) {
                catalogCloudUploadTask.cancel(true);
            }
            catalogCloudUploadTask = new CatalogCloudUploadTask(context, sUrlUpload, sExcelFilename, sZipFilename, sCatalogIcon, sCatalogName, sCatalogNbObject, sCatalogNbPicture);
            // The observer must be set after the new task is assigned, since setObserver targets
            // the current task, and before execute so onCatalogCloudUploadStarted reaches it.
            setObserver(catalogObserver);
            catalogCloudUploadTask.execute();
        } else {
            setObserver(catalogObserver);
        }

    }

    public void setObserver(CatalogCloudUploadObservable catalogObserver) {
        catalogCloudUploadTask.setCatalogCloudUploadObservable(catalogObserver);
    }

    public void clearObserver() {
        catalogCloudUploadTask.setCatalogCloudUploadObservable(null);
    }

    public boolean isCatalogCloudUploadInProgress() {
        // PENDING counts as not in progress, so forceRefresh replaces a PENDING task without cancelling it.
        return catalogCloudUploadTask != null && !(catalogCloudUploadTask.getCatalogCloudUploadStatus() == CatalogCloudUploadStatus.FINISHED || catalogCloudUploadTask.getCatalogCloudUploadStatus() == CatalogCloudUploadStatus.PENDING);
    }

    public CatalogCloudUploadStatus getCatalogCloudUploadStatus() {
        return catalogCloudUploadTask.getCatalogCloudUploadStatus();
    }

    public enum CatalogCloudUploadStatus {
        PENDING,
        UPLOADING,
        FINISHED
    }

    public interface CatalogCloudUploadObservable {

        public void onProgress(CatalogCloudUploadStatus status);

        public void onCatalogCloudUploadDone(boolean fileSuccessfullyUploaded);

        public void onCatalogCloudUploadStarted();

        public void onCatalogCloudUploadFailed();

    }

}
