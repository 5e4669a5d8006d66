package com.calmenia.mbc.task.catalogImportExcel;

import android.content.Context;

import java.io.File;

/**
 * Import excel manager used to run the catalog import in background through a
 * single shared task
 */
public class CatalogImportExcel {
    /**
     * Catalog import excel status
     */
    public enum CatalogImportExcelStatus {
        /**
         * PENDING and FINISHED both count as idle: startTask replaces the task in either state,
         * and isCatalogImportExcelInProgress reports false for both.
         */
        PENDING,
        IMPORTING,
        FINISHED
    }
	/**
	 * Created lazily by getInstance, so every caller shares this one manager and the single task
	 * it holds.
	 */
	private static CatalogImportExcel instance = null;
	/**
	 * The only task tracked. Each new run replaces it with a fresh instance rather than executing
	 * it again. It stays null until the first start.
	 */
	private CatalogImportExcelTask catalogImportExcelTask;

    /**
     * Constructor
     */
    private CatalogImportExcel() {
	}

    /**
     * Get the instance of the catalog import excel manager
     * @return CatalogImportExcel instance
     */
	public static CatalogImportExcel getInstance(){
		if (instance == null) 
			instance = new CatalogImportExcel();
		return instance;
	}

    /**
     * Start the import excel task
     * @param context the parent context
     * @param file the excel file to import
     * @param catalogReference The catalog reference
     * @param initialCatalogName The initial catalog name
     * @param initialCatalogSize The initial catalog size
     * @param isCheckDone whether the check is already done
     */
	public void startTask(Context context, File file, String catalogReference, String initialCatalogName, String initialCatalogSize, boolean isCheckDone) {
		// If current task never start
		if (catalogImportExcelTask == null)
			// Start the task
			catalogImportExcelTask = new CatalogImportExcelTask(context, file, catalogReference, initialCatalogName, initialCatalogSize, isCheckDone);
		// If the current task is finish and never be 
		// reused, we have to create a new instance
		else if (catalogImportExcelTask.getCatalogImportExcelStatus() == CatalogImportExcelStatus.FINISHED || 
				catalogImportExcelTask.getCatalogImportExcelStatus() == CatalogImportExcelStatus.PENDING)
			// Start the task
			catalogImportExcelTask = new CatalogImportExcelTask(context, file, catalogReference, initialCatalogName, initialCatalogSize, isCheckDone);
		else
			// Do nothing, the task is already in
			// progress
			return;
		// Reached only right after a new task was assigned above. No observer is passed from the
		// replaced task, so callers attach one with setObserver afterwards. A call made while
		// IMPORTING returns earlier and ignores all new arguments.
		catalogImportExcelTask.execute();
	}

    /**
     * Cancel the import excel task
     */
    public void cancelTask() {
        // A task must already exist here, as it must for setObserver, clearObserver and the
        // getters below.
        catalogImportExcelTask.cancel(true);
    }

    
    /**
     * Restart the import excel task, cancelling the current one if it is in progress
     * @param forceRefresh true to restart an existing task
     * @param observable the catalog import excel Observer
     * @param context the parent context
     * @param file the excel file to import
     * @param catalogReference The catalog reference
     * @param initialCatalogName The initial catalog name
     * @param initialCatalogSize The initial catalog size
     * @param isCheckDone whether the check is already done
     */
    public void forceRefresh(boolean forceRefresh, CatalogImportExcelObservable observable, Context context, File file, String catalogReference, 
    		String initialCatalogName, String initialCatalogSize, boolean isCheckDone) {
        // With forceRefresh false, a new task starts only when none is importing; otherwise the
        // observable is attached to the running one.
        if(forceRefresh == true || !isCatalogImportExcelInProgress()) {
            // Cancel the current task if required
            if(isCatalogImportExcelInProgress())
            	catalogImportExcelTask.cancel(true);
            
            // A PENDING or FINISHED task is not cancelled, only dropped by this reassignment. The
            // new task takes file, names, size and isCheckDone from this call only.
            catalogImportExcelTask = new CatalogImportExcelTask(context, file, catalogReference, initialCatalogName, initialCatalogSize, isCheckDone);
            // Must come after the reassignment so the observer lands on the new task, and before
            // execute so it is in place when the task runs.
            setObserver(observable);
            catalogImportExcelTask.execute();
        } else setObserver(observable);
    }

    /**
     * Define the catalog import excel task observer
     * @param observable the catalog import excel Observer
     */
    public void setObserver(CatalogImportExcelObservable observable) {
    	catalogImportExcelTask.setCatalogImportExcelObservable(observable);
    }

    /**
     * Clear the observer
     */
    public void clearObserver() {
    	catalogImportExcelTask.setCatalogImportExcelObservable(null);
    }

    /**
     * True only while a task exists and is IMPORTING, the single status other than PENDING and
     * FINISHED.
     */
    public boolean isCatalogImportExcelInProgress(){
    	if(catalogImportExcelTask != null && catalogImportExcelTask.getCatalogImportExcelStatus() != CatalogImportExcelStatus.FINISHED && 
    			catalogImportExcelTask.getCatalogImportExcelStatus() != CatalogImportExcelStatus.PENDING)
    		return true;
    	else
    		return false;
    }
    public CatalogImportExcelStatus getCatalogImportExcelStatus(){
      	return catalogImportExcelTask.getCatalogImportExcelStatus();
    }
 
    public String getCatalogName(){
      	return catalogImportExcelTask.getCatalogName();
    }
    
    public String getInitialCatalogName(){
      	return catalogImportExcelTask.getInitialCatalogName();
    }
    
    public String getExcelFileName(){
      	return catalogImportExcelTask.getExcelFileName();
    }
    public String getInitialCatalogSize(){
      	return catalogImportExcelTask.getInitialCatalogSize();
    }
    
    /**
     * Reports the isCheckDone value held by the current task, which is the one given to the start
     * that created it.
     */
    public boolean getIsCheckDone(){
      	return catalogImportExcelTask.getIsCheckDone();
    }
    /** 
     * Interface definition for a callback to be invoked by <code>catalogImportExcelTask</code>.
     */
	public interface CatalogImportExcelObservable {
        /** 
         *  Called when the import starts
         */
		public void onCatalogImportExcelStarted();
        /** 
         *  Called on import progress
         */
		public void onProgress(CatalogImportExcelStatus status);
        /** 
         *  Called when the import is done
         */
		public void onCatalogImportExcelDone(boolean errorMessage);
		
        /** 
         *  Called when an error occurs
         */
        public void onCatalogImportExcelFailed();
	}
}
