/*
 * Holds one shared ObjectRemoverTask that deletes a single object, and lets callers start,
 * force-restart, cancel or query it. A new task is built only when none exists or the stored one
 * is PENDING or FINISHED, unless forceRefresh with true replaces a running one after cancelling
 * it. Each new task gets its observer before execute. getObjectName reports the name passed to the
 * most recent task.
 */
package com.calmenia.mbc.task.elementRemover;

import android.content.Context;

public class ObjectRemover {
	
	private ObjectRemoverTask objectRemoverTask;
	
	private static ObjectRemover instance;
	
	public static ObjectRemover getInstance() {
		if (instance == null) {
			instance = new ObjectRemover();
		}
		return instance;
	}

	private ObjectRemover() {
	
	}
	
	/**
	 * While an object removal is REMOVING, the call is ignored and its arguments are dropped.
	 * Callers can check isRemoveInProgress first.
	 */
	public void startTask(Context context, ObjectRemoverObservable observer, String sObjectName, String sObjectReference, String sSublevelReference, String sCatalogReference) {
		if (objectRemoverTask == null || 
				objectRemoverTask.getObjectRemoveStatus() == ObjectRemoveStatus.FINISHED || 
				objectRemoverTask.getObjectRemoveStatus() == ObjectRemoveStatus.PENDING) { 
				objectRemoverTask = new ObjectRemoverTask(context, sObjectName, sObjectReference, sSublevelReference, sCatalogReference);
				setObserver(observer);			
				objectRemoverTask.execute();
		}
	}
	
	public void cancelTask() {
		objectRemoverTask.cancel(true);
	}
	
	/**
	 * With forceRefresh true and an existing task, a task still in progress is cancelled with
	 * interruption and a new removal starts for the given object. With false, or before any task
	 * exists, it is a plain startTask.
	 */
	public void forceRefresh(boolean forceRefresh, ObjectRemoverObservable observer, Context context, String sObjectName, String sObjectReference, String sSublevelReference, String sCatalogReference) {
		if (forceRefresh && objectRemoverTask != null) {
			if (objectRemoverTask.getObjectRemoveStatus() != ObjectRemoveStatus.FINISHED && 
					objectRemoverTask.getObjectRemoveStatus() != ObjectRemoveStatus.PENDING) {
				objectRemoverTask.cancel(true);
			}
			objectRemoverTask = new ObjectRemoverTask(context, sObjectName, sObjectReference, sSublevelReference, sCatalogReference);
			setObserver(observer);			
			objectRemoverTask.execute();
		} else {
			startTask(context, observer, sObjectName, sObjectReference, sSublevelReference, sCatalogReference);
		}
	}
	
	public void setObserver(ObjectRemoverObservable observer) {
		objectRemoverTask.setObjectRemoverObservable(observer);
	}
	
	public void clearObserver() {
		objectRemoverTask.setObjectRemoverObservable(null);
	}
	
	/**
	 * Only REMOVING gives true; a null task, PENDING or FINISHED all give false.
	 */
	public boolean isRemoveInProgress() {
		boolean isRemoveInProgress = false;
		if (objectRemoverTask != null && 
				objectRemoverTask.getObjectRemoveStatus() != ObjectRemoveStatus.FINISHED && 
				objectRemoverTask.getObjectRemoveStatus() != ObjectRemoveStatus.PENDING) {
			isRemoveInProgress = true;
		}
		return isRemoveInProgress;
	}
		
	public enum ObjectRemoveStatus {
        PENDING, 
        REMOVING, 
        FINISHED
    }
	
	public interface ObjectRemoverObservable {
	    void onObjectRemoveStarted();
	    void onObjectRemoveDone(boolean bIsSuccessful);
	    void onObjectRemoveFailed();
	    void onProgress(ObjectRemoveStatus objectRemoveStatus);
	}

	public ObjectRemoveStatus getObjectRemoveStatus() {
		return objectRemoverTask.getObjectRemoveStatus();
	}
	
	/**
	 * Reads from the stored task, so it needs a task to have been started.
	 */
	public String getObjectName() {
		return objectRemoverTask.getObjectName();
	}
}
