/*
 * Keeps a single collection import task for the whole process behind a lazily created singleton.
 * startTask creates and runs a task only when none exists or the last one is FINISHED or PENDING.
 * forceRefresh can cancel a running task and replace it. In both cases the observer is attached
 * before execute. setObserver, clearObserver, cancelTask, getImportCollectionStatus and isRestore
 * use the task without a null check, so they need a task to have been started first.
 */
package com.calmenia.mbc.task.collectionImport;

import android.content.Context;

public class ImportCollection {
	private static ImportCollection instance = null;
	/**
	 * Holds the current or most recent task; it is replaced by each new start but never reset to
	 * null.
	 */
	private ImportCollectionTask importCollectionTask;
	
	private ImportCollection() {
	}

	/**
	 * Singleton
	 */
	public static ImportCollection getInstance() {
		if (instance == null) {
			instance = new ImportCollection();
		}
		return instance;
	}

	public void startTask(Context context, ImportCollectionObservable collectionUpdaterInterface, String pathName, boolean isRestore) {
		boolean startTask = false;
		if (importCollectionTask == null) {
			startTask = true;
		} else if (importCollectionTask.getImportCollectionStatus() == ImportCollectionStatus.FINISHED || importCollectionTask.getImportCollectionStatus() == ImportCollectionStatus.PENDING) {
			startTask = true;
		}
		if (startTask) {

			importCollectionTask = new ImportCollectionTask(context, pathName, isRestore);
			// The observer is attached before execute, so the new task has its listener from its
			// start.
			setObserver(collectionUpdaterInterface);
			importCollectionTask.execute();
		}
	}

	public void cancelTask() {
		importCollectionTask.cancel(true);
	}

	public void forceRefresh(boolean forceRefresh, ImportCollectionObservable collectionUpdaterInterface, Context context, String pathName, boolean isRestore) {
		// With no earlier task, this falls back to startTask even when forced.
		if (forceRefresh && importCollectionTask != null) {
			// Only a running import is cancelled, with interruption, before it is replaced.
			if (importCollectionTask.getImportCollectionStatus() != ImportCollectionStatus.FINISHED && importCollectionTask.getImportCollectionStatus() != ImportCollectionStatus.PENDING) {
				importCollectionTask.cancel(true);
			}
			importCollectionTask = new ImportCollectionTask(context, pathName, isRestore);
			setObserver(collectionUpdaterInterface);
			importCollectionTask.execute();
		} else {
			startTask(context, collectionUpdaterInterface, pathName, isRestore);
		}
	}

	public void setObserver(ImportCollectionObservable collectionUpdaterInterface) {
		importCollectionTask.setImportCollectionObservable(collectionUpdaterInterface);
	}

	public void clearObserver() {
		importCollectionTask.setImportCollectionObservable(null);
	}

	public boolean isImportCollectionInProgress() {

		// Given the three statuses, this is true only while the task is IMPORTING.
		return (importCollectionTask != null && importCollectionTask.getImportCollectionStatus() != ImportCollectionStatus.FINISHED && importCollectionTask.getImportCollectionStatus() != ImportCollectionStatus.PENDING);
	}

	public ImportCollectionStatus getImportCollectionStatus()
	{
		return importCollectionTask.getImportCollectionStatus();
	}
	
	/**
	 * Reports the restore flag given to the most recently created task, even after that task has
	 * finished.
	 */
	public boolean isRestore()
	{
		return importCollectionTask.isRestore();
	}
	
	public interface ImportCollectionObservable {
		public void onImportCollectionStarted();

		public void onProgress(ImportCollectionStatus collectionImportStatus, int percentage);
		
		public void onImportCollectionFailed();

		public void onImportCollectionDone(boolean restore);
	}
	
	public static enum ImportCollectionStatus {
		PENDING, IMPORTING, FINISHED
	}
}
