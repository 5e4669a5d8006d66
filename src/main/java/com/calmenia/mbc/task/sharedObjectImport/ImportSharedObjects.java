/*
 * Keeps one shared-object import task for the whole process and lets callers start, restart,
 * cancel and watch it. A new ImportSharedObjectsTask is built and executed only when none exists,
 * the current one is FINISHED or PENDING, or forceRefresh asks to cancel it; otherwise callers
 * just attach as observer.
 */
package com.calmenia.mbc.task.sharedObjectImport;

import android.content.Context;

public class ImportSharedObjects {
	/**
	 * With these three values, in progress means IMPORTING, the one status
	 * isImportSharedObjectsInProgress accepts.
	 */
	public enum ImportSharedObjectsStatus{
		PENDING,IMPORTING,FINISHED
	}
	private static ImportSharedObjects instance;
    private ImportSharedObjectsTask importSharedObjectsTask;
    private ImportSharedObjects(){
  	    super();
    }
    public static ImportSharedObjects getInstance() {
        if(instance==null)
            instance = new ImportSharedObjects();
        return instance;
    }
    /**
     * Does nothing while an import is IMPORTING.
     */
    public void startTask(Context context) {
        if (importSharedObjectsTask == null || importSharedObjectsTask.getImportSharedObjectsStatus() == ImportSharedObjectsStatus.FINISHED
                || importSharedObjectsTask.getImportSharedObjectsStatus() == ImportSharedObjectsStatus.PENDING) {
            importSharedObjectsTask = new ImportSharedObjectsTask(context);
            importSharedObjectsTask.execute(new Void[0]);
        }
    }
    /**
     * Requires an existing task; before the first start the field is null and this, setObserver,
     * clearObserver and the status getter throw NullPointerException.
     */
    public void cancelTask(){
    	importSharedObjectsTask.cancel(true);
    }
    
    public interface ImportSharedObjectsObservable {

        public void onImportSharedObjectsDone(boolean result);

        public void onImportSharedObjectsFailed();

        public void onProgress(ImportSharedObjectsStatus status);

		public void onImportSharedObjectsStarted();

    }
    public void forceRefresh(boolean cancelCurrent, ImportSharedObjectsObservable importSharedObjectsObserver,Context context) {

        // Taken when asked to cancel or when nothing is importing; only an IMPORTING task is
        // cancelled, and the observer is attached before execute so it is in place from the start.
        if(cancelCurrent || !isImportSharedObjectsInProgress()){
            if(isImportSharedObjectsInProgress())
            	importSharedObjectsTask.cancel(true);
            importSharedObjectsTask = new ImportSharedObjectsTask(context);
            setObserver(importSharedObjectsObserver);
            importSharedObjectsTask.execute(new Void[0]);
            return;
        }
        // An import in progress is left alone and the observer joins it.
        setObserver(importSharedObjectsObserver);
    }
    
    public void setObserver(ImportSharedObjectsObservable importSharedObjectsObserver) {
    	importSharedObjectsTask.setImportSharedObjectsObservable(importSharedObjectsObserver);
    }
    
    public void clearObserver() {
    	importSharedObjectsTask.setImportSharedObjectsObservable(null);
    }
    
    public boolean isImportSharedObjectsInProgress(){
    	if((importSharedObjectsTask!=null)&&(importSharedObjectsTask.getImportSharedObjectsStatus() != ImportSharedObjectsStatus.FINISHED
    			&&importSharedObjectsTask.getImportSharedObjectsStatus()!=ImportSharedObjectsStatus.PENDING))
    		return true;
    	return false;
    }
    
    public ImportSharedObjectsStatus getImportSharedObjectsStatus(){
    	return importSharedObjectsTask.getImportSharedObjectsStatus();
    }
}
