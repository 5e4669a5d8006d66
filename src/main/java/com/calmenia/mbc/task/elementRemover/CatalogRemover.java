/*
 * Holds one shared CatalogRemoverTask that deletes a catalog, and lets callers start,
 * force-restart, cancel or query it. A new task is built only when none exists or the stored one
 * is PENDING or FINISHED, unless forceRefresh asks for a running one to be cancelled and replaced.
 * The observer is set on each new task before execute. getCatalogName reports the name given to
 * the most recently started task.
 */
package com.calmenia.mbc.task.elementRemover;

import android.content.Context;

public class CatalogRemover {
	
	private CatalogRemoverTask catalogRemoverTask;
	
	private static CatalogRemover instance;
	
	public static CatalogRemover getInstance() {
		if (instance == null) {
			instance = new CatalogRemover();
		}
		return instance;
	}

	private CatalogRemover() {
	
	}
	
	/**
	 * While a removal is REMOVING, the request is ignored, so a second catalog is not removed
	 * until the first one reaches FINISHED.
	 */
	public void startTask(Context context, CatalogRemoverObservable observer, String sCatalogName, String sCatalogReference) {
		if (catalogRemoverTask == null || 
				catalogRemoverTask.getCatalogRemoveStatus() == CatalogRemoveStatus.FINISHED || 
				catalogRemoverTask.getCatalogRemoveStatus() == CatalogRemoveStatus.PENDING) { 
				catalogRemoverTask = new CatalogRemoverTask(context, sCatalogName, sCatalogReference);
				setObserver(observer);			
				catalogRemoverTask.execute();
		}
	}
	
	public void cancelTask() {
		catalogRemoverTask.cancel(true);
	}
	
	/**
	 * For example, forceRefresh(true, ...) while the stored task is REMOVING cancels it with
	 * interruption and then starts removing the newly given catalog. With false, or before any
	 * task exists, it behaves as startTask.
	 */
	public void forceRefresh(boolean forceRefresh, CatalogRemoverObservable observer, Context context, String sCatalogName, String sCatalogReference) {
		if (forceRefresh && catalogRemoverTask != null) {
			if (catalogRemoverTask.getCatalogRemoveStatus() != CatalogRemoveStatus.FINISHED && 
					catalogRemoverTask.getCatalogRemoveStatus() != CatalogRemoveStatus.PENDING) {
				catalogRemoverTask.cancel(true);
			}
			catalogRemoverTask = new CatalogRemoverTask(context, sCatalogName, sCatalogReference);
			setObserver(observer);			
			catalogRemoverTask.execute();
		} else {
			startTask(context, observer, sCatalogName, sCatalogReference);
		}
	}
	
	public void setObserver(CatalogRemoverObservable observer) {
		catalogRemoverTask.setCatalogRemoverObservable(observer);
	}
	
	public void clearObserver() {
		catalogRemoverTask.setCatalogRemoverObservable(null);
	}
	
	/**
	 * Returns true only for REMOVING; a null task, PENDING or FINISHED all give false.
	 */
	public boolean isRemoveInProgress() {
		boolean isRemoveInProgress = false;
		if (catalogRemoverTask != null && 
				catalogRemoverTask.getCatalogRemoveStatus() != CatalogRemoveStatus.FINISHED && 
				catalogRemoverTask.getCatalogRemoveStatus() != CatalogRemoveStatus.PENDING) {
			isRemoveInProgress = true;
		}
		return isRemoveInProgress;
	}
		
	public enum CatalogRemoveStatus {
        PENDING, 
        REMOVING, 
        FINISHED
    }
	
	public interface CatalogRemoverObservable {
	    void onCatalogRemoveStarted();
	    void onCatalogRemoveDone(boolean bIsSuccessful);
	    void onCatalogRemoveFailed();
	    void onProgress(CatalogRemoveStatus catalogRemoveStatus);
	}

	public CatalogRemoveStatus getCatalogRemoveStatus() {
		return catalogRemoverTask.getCatalogRemoveStatus();
	}
	
	/**
	 * Reads the name from the stored task, so a task must already exist.
	 */
	public String getCatalogName() {
		return catalogRemoverTask.getCatalogName();
	}
}
