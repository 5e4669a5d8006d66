package com.calmenia.mbc.task.catalogLoader;

import android.content.Context;

/**
 * Download catalog manager used to start a download in background through a
 * single shared task
 */
public class CatalogLoader {
    /**
     * Catalog download status
     */
    public enum CatalogStatus {
        /**
         * Every status between PENDING and FINISHED counts as in progress. While in any of them,
         * startTask does nothing and forceRefresh cancels before replacing.
         */
        PENDING,
        DOWNLOADING,
        UNZIPPING,
        UPDATING_DATABASE,
        FINISHED
    }
	/**
	 * Created lazily by getInstance, so every caller shares this one manager and the single task
	 * it holds.
	 */
	private static CatalogLoader instance = null;
	/**
	 * The only task tracked. Each new run replaces it with a fresh instance rather than executing
	 * it again. It stays null until the first start.
	 */
	private CatalogLoaderTask catalogLoaderTask;

    /**
     * Constructor
     */
	private CatalogLoader() {
	}

    /**
     * Get the instance of the catalog download manager
     * @return CatalogLoader instance
     */
	public static CatalogLoader getInstance(){
		if (instance == null) 
			instance = new CatalogLoader();
		return instance;
	}

    /**
     * Start the download task
     * @param context the parent context
     * @param url the catalog url
     * @param ref The catalog reference
     * @param packageName The catalog package name
     * @param packageFilename The catalog package filename
     * @param version The catalog version
     * @param packageSize The catalog package size
     */
	public void startTask(Context context, String url, String ref, String packageName, String packageFilename, String version, String packageSize, String echo) {
		// If current task never start
		if (catalogLoaderTask == null) 
			// Start the task
			catalogLoaderTask = new CatalogLoaderTask(context, url, ref, packageName, packageFilename, version, packageSize, echo);
		// If the current task is finish and never be 
		// reused, we have to create a new instance
		else if (catalogLoaderTask.getCatalogDownloadStatus() == CatalogStatus.FINISHED || 
				catalogLoaderTask.getCatalogDownloadStatus() == CatalogStatus.PENDING)
			// Start the task
			catalogLoaderTask = new CatalogLoaderTask(context, url, ref, packageName, packageFilename, version, packageSize, echo);
		else
			// Do nothing, the task is already in
			// progress
			return;
		// Reached only right after a new task was assigned above. No observer is passed from the
		// replaced task, so callers attach one with setObserver afterwards. A call made during
		// DOWNLOADING, UNZIPPING or UPDATING_DATABASE returns earlier and ignores all new
		// arguments.
		catalogLoaderTask.execute();
	}

    /**
     * Get the download task percentage
     * @return Integer percentage
     */
    public Integer getPercentage() {
        // A task must already exist here, as it must for cancelTask, setObserver, clearObserver
        // and the getters below.
        return catalogLoaderTask.getPercentage();
    }

    /**
     * Cancel the download task
     */
    public void cancelTask() {
        catalogLoaderTask.cancel(true);
    }

    /**
     * Restart the download task, cancelling the current one if it is in progress
     * @param forceRefresh true to restart an existing task
     * @param observable the catalog download Observer
     * @param context the parent context
     * @param url the catalog url
     * @param ref The catalog reference
     * @param packageName The catalog package name
     * @param packageFilename The catalog package filename
     * @param version The catalog version
     * @param packageSize The catalog package size
     */
    public void forceRefresh(boolean forceRefresh, CatalogLoaderObservable observable, Context context, String url, String ref, String packageName, String packageFilename, String version, String packageSize, String echo) {
        // With forceRefresh false, a new task starts only when no download is in progress;
        // otherwise the observable is attached to the running one.
        if(forceRefresh == true || !isDownloadInProgress()) {
            // Cancel the current task if required
            if(isDownloadInProgress())
            	catalogLoaderTask.cancel(true);
            
            // A PENDING or FINISHED task is not cancelled, only dropped by this reassignment.
            catalogLoaderTask = new CatalogLoaderTask(context, url, ref, packageName, packageFilename, version, packageSize, echo);
            // Must come after the reassignment so the observer lands on the new task, and before
            // execute so it is in place when the task runs.
            setObserver(observable);
            catalogLoaderTask.execute();
        } else setObserver(observable);
    }

    /**
     * Define the catalog download task observer
     * @param observable the catalog download Observer
     */
    public void setObserver(CatalogLoaderObservable observable) {
    	catalogLoaderTask.setCatalogLoaderObservable(observable);
    }

    /**
     * Clear the observer
     */
    public void clearObserver() {
    	catalogLoaderTask.setCatalogLoaderObservable(null);
    }

    /**
     * True while a task exists in DOWNLOADING, UNZIPPING or UPDATING_DATABASE; false with no task
     * or when PENDING or FINISHED.
     */
    public boolean isDownloadInProgress(){
    	if(catalogLoaderTask != null && catalogLoaderTask.getCatalogDownloadStatus() != CatalogStatus.FINISHED && 
    			catalogLoaderTask.getCatalogDownloadStatus() != CatalogStatus.PENDING)
    		return true;
    	else
    		return false;
    }
    public CatalogStatus getCatalogDownloadStatus(){
      	return catalogLoaderTask.getCatalogDownloadStatus();
    }
    public String getCatalogPackageFileName(){
      	return catalogLoaderTask.getPackageFilename();
    }
    public String getCatalogVersion(){
    	return catalogLoaderTask.getVersion();
    }
    public String getCatalogReference(){
    	return catalogLoaderTask.getReference();
    }
    public String getCatalogPackageName(){
    	return catalogLoaderTask.getPackageName();
    }
    public Integer getTotalNumberObject(){
    	return catalogLoaderTask.getTotalNumberObject();
    }
    public Integer getTotalNumberPicture(){
    	return catalogLoaderTask.getTotalNumberPicture();
    }
    public String getCatalogPackageSize(){
    	return catalogLoaderTask.getPackageSize();
    }
    /** 
     * Interface definition for a callback to be invoked by <code>catalogLoaderTask</code>.
     */
	public interface CatalogLoaderObservable {
        /** 
         *  Called when the download starts
         */
		public void onCatalogDownloadStarted();
        /** 
         *  Called on download progress
         */
		public void onProgress(CatalogStatus status, int percentage);
        /** 
         *  Called when the download is done
         */
		public void onCatalogDownloaded(boolean errorMessage);
		
        /** 
         *  Called when an error occurs
         */
        public void onCatalogDownloadFailed();
	}
}
