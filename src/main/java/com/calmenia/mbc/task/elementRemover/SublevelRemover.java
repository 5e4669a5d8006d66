/*
 * Holds one shared SublevelRemoverTask and lets callers start, force-restart, cancel or query it,
 * or change its observer. A new task is built only when none exists or the stored one reports
 * PENDING or FINISHED. forceRefresh with true cancels a task still in progress and always starts a
 * new one. The observer is attached to each new task before execute, and status and name queries
 * are forwarded to the stored task.
 */
package com.calmenia.mbc.task.elementRemover;

import android.content.Context;

public class SublevelRemover {
	
	private SublevelRemoverTask sublevelRemoverTask;
	
	private static SublevelRemover instance;
	
	public static SublevelRemover getInstance() {
		if (instance == null) {
			instance = new SublevelRemover();
		}
		return instance;
	}

	private SublevelRemover() {
	
	}
	
	/**
	 * While the stored task is REMOVING, the request is ignored and the old task keeps its
	 * observer.
	 */
	public void startTask(Context context, SublevelRemoverObservable observer, String sSublevelName, String sSublevelReference, String sCatalogReference) {
		if (sublevelRemoverTask == null || 
				sublevelRemoverTask.getSublevelRemoveStatus() == SublevelRemoveStatus.FINISHED || 
				sublevelRemoverTask.getSublevelRemoveStatus() == SublevelRemoveStatus.PENDING) { 
				sublevelRemoverTask = new SublevelRemoverTask(context, sSublevelName, sSublevelReference, sCatalogReference);
				setObserver(observer);			
				sublevelRemoverTask.execute();
		}
	}
	
	public void cancelTask() {
		sublevelRemoverTask.cancel(true);
	}
	
	/**
	 * With true and an existing task, the new sublevel replaces the running one, which is
	 * cancelled with interruption first. With false, or with no task yet, this is a plain
	 * startTask.
	 */
	public void forceRefresh(boolean forceRefresh, SublevelRemoverObservable observer, Context context, String sSublevelName, String sSublevelReference, String sCatalogReference) {
		if (forceRefresh && sublevelRemoverTask != null) {
			if (sublevelRemoverTask.getSublevelRemoveStatus() != SublevelRemoveStatus.FINISHED && 
					sublevelRemoverTask.getSublevelRemoveStatus() != SublevelRemoveStatus.PENDING) {
				sublevelRemoverTask.cancel(true);
			}
			sublevelRemoverTask = new SublevelRemoverTask(context, sSublevelName, sSublevelReference, sCatalogReference);
			setObserver(observer);			
			sublevelRemoverTask.execute();
		} else {
			startTask(context, observer, sSublevelName, sSublevelReference, sCatalogReference);
		}
	}
	
	/**
	 * Writes straight to the stored task, so a task must have been started first; startTask and
	 * forceRefresh call it only after storing the new task.
	 */
	public void setObserver(SublevelRemoverObservable observer) {
		sublevelRemoverTask.setSublevelRemoverObservable(observer);
	}
	
	/**
	 * Passes null so the caller's observer is detached without cancelling the task.
	 */
	public void clearObserver() {
		sublevelRemoverTask.setSublevelRemoverObservable(null);
	}
	
	/**
	 * A null task, PENDING or FINISHED gives false; only REMOVING gives true.
	 */
	public boolean isRemoveInProgress() {
		boolean isRemoveInProgress = false;
		if (sublevelRemoverTask != null && 
			sublevelRemoverTask.getSublevelRemoveStatus() != SublevelRemoveStatus.FINISHED && 
			sublevelRemoverTask.getSublevelRemoveStatus() != SublevelRemoveStatus.PENDING) {
			isRemoveInProgress = true;
		}
		return isRemoveInProgress;
	}
	
	public enum SublevelRemoveStatus {
        PENDING, 
        REMOVING, 
        FINISHED
    }
	
	public interface SublevelRemoverObservable {
	    void onSublevelRemoveStarted();
	    void onSublevelRemoveDone(boolean bIsSuccessful);
	    void onSublevelRemoveFailed();
	    void onProgress(SublevelRemoveStatus sublevelRemoveStatus);
	}

	public SublevelRemoveStatus getSublevelRemoveStatus() {
		return sublevelRemoverTask.getSublevelRemoveStatus();
	}
	
	/**
	 * Reads the name from the stored task, so it needs a task to have been started.
	 */
	public String getSublevelName() {
		return sublevelRemoverTask.getSublevelName();
	}
}
