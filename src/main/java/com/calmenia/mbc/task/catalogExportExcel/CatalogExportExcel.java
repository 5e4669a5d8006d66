package com.calmenia.mbc.task.catalogExportExcel;

import android.content.Context;

import java.io.File;

/**
 * Export excel manager used to run the catalog export in background through a
 * single shared task
 */
public class CatalogExportExcel {
    /**
     * Catalog export excel status
     */
    public enum CatalogExportExcelStatus {
        /**
         * PENDING and FINISHED both count as idle: startTask replaces the task in either state,
         * and isCatalogExportExcelInProgress reports false for both.
         */
        PENDING,
        EXPORTING,
        FINISHED
    }
	/**
	 * Created lazily by getInstance, so every caller shares this one manager and the single task
	 * it holds.
	 */
	private static CatalogExportExcel instance = null;
	/**
	 * The only task tracked. Each new run replaces it with a fresh instance rather than executing
	 * it again. It stays null until the first start.
	 */
	private CatalogExportExcelTask catalogExportExcelTask;

    /**
     * Constructor
     */
	private CatalogExportExcel() {
	}

    /**
     * Get the instance of the catalog export excel manager
     * @return CatalogExportExcel instance
     */
	public static CatalogExportExcel getInstance(){
		if (instance == null) 
			instance = new CatalogExportExcel();
		return instance;
	}

    /**
     * Start the export excel task
     * @param context the parent context
     * @param ref The catalog reference
     * @param exportFileName The export file
     */
	public void startTask(Context context, String ref, File exportFileName) {
		// If current task never start
		if (catalogExportExcelTask == null) 
			// Start the task
			catalogExportExcelTask = new CatalogExportExcelTask(context, ref, exportFileName);
		// If the current task is finish and never be 
		// reused, we have to create a new instance
		else if (catalogExportExcelTask.getCatalogExportExcelStatus() == CatalogExportExcelStatus.FINISHED || 
				catalogExportExcelTask.getCatalogExportExcelStatus() == CatalogExportExcelStatus.PENDING)
			// Start the task
			catalogExportExcelTask = new CatalogExportExcelTask(context, ref, exportFileName);
		else
			// Do nothing, the task is already in
			// progress
			return;
		// Reached only right after a new task was assigned above. No observer is passed from the
		// replaced task, so callers attach one with setObserver afterwards.
		catalogExportExcelTask.execute();
	}

    /**
     * Cancel the export excel task
     */
    public void cancelTask() {
        // A task must already exist here, as it must for setObserver, clearObserver and the
        // getters below.
        catalogExportExcelTask.cancel(true);
    }

    /**
     * Restart the export excel task, cancelling the current one if it is in progress
     * @param forceRefresh true to restart an existing task
     * @param observable the catalog export excel Observer
     * @param context the parent context
     * @param ref  catalog reference
     * @param exportFileName The export file
     */
    public void forceRefresh(boolean forceRefresh, CatalogExportExcelObservable observable, Context context, String ref,File exportFileName) {
        // With forceRefresh false, a new task starts only when none is exporting; otherwise the
        // observable is attached to the running one.
        if(forceRefresh == true || !isCatalogExportExcelInProgress()) {
            // Cancel the current task if required
            if(isCatalogExportExcelInProgress())
            	catalogExportExcelTask.cancel(true);
            
            // A PENDING or FINISHED task is not cancelled, only dropped by this reassignment.
            catalogExportExcelTask = new CatalogExportExcelTask(context, ref, exportFileName);
            // Must come after the reassignment so the observer lands on the new task, and before
            // execute so it is in place when the task runs.
            setObserver(observable);
            catalogExportExcelTask.execute();
        } else setObserver(observable);
    }

    /**
     * Define the catalog export excel task observer
     * @param observable the catalog export excel Observer
     */
    public void setObserver(CatalogExportExcelObservable observable) {
    	catalogExportExcelTask.setCatalogExportExcelObservable(observable);
    }

    /**
     * Clear the observer
     */
    public void clearObserver() {
    	catalogExportExcelTask.setCatalogExportExcelObservable(null);
    }

    /**
     * True only while a task exists and is EXPORTING, the single status other than PENDING and
     * FINISHED.
     */
    public boolean isCatalogExportExcelInProgress(){
    	if(catalogExportExcelTask != null && catalogExportExcelTask.getCatalogExportExcelStatus() != CatalogExportExcelStatus.FINISHED && 
    			catalogExportExcelTask.getCatalogExportExcelStatus() != CatalogExportExcelStatus.PENDING)
    		return true;
    	else
    		return false;
    }
    public CatalogExportExcelStatus getCatalogExportExcelStatus(){
      	return catalogExportExcelTask.getCatalogExportExcelStatus();
    }
    public String getExcelFileName(){
      	return catalogExportExcelTask.getExcelFileName();
    }
    public String getCatalogReference(){
    	return catalogExportExcelTask.getCatalogReference();
    }
    public String getCatalogName(){
    	return catalogExportExcelTask.getCatalogName();
    }
    public String getCatalogIcon(){
    	return catalogExportExcelTask.getCatalogIcon();
    }
    public String getCatalogNbObject(){
    	return catalogExportExcelTask.getCatalogNbObject();
    }
    public String getCatalogNbPicture(){
    	return catalogExportExcelTask.getCatalogNbPicture();
    }
    /** 
     * Interface definition for a callback to be invoked by <code>catalogExportExcelTask</code>.
     */
	public interface CatalogExportExcelObservable {
        /** 
         *  Called when the export starts
         */
		public void onCatalogExportExcelStarted();
        /** 
         *  Called on export progress
         */
		public void onProgress(CatalogExportExcelStatus status);
        /** 
         *  Called when the export is done
         */
		public void onCatalogExportExcelDone(boolean errorMessage);
		
        /** 
         *  Called when an error occurs
         */
        public void onCatalogExportExcelFailed();
	}
}
