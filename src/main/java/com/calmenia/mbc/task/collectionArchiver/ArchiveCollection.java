/*
 * Keeps a single archive task for the whole process behind a lazily created singleton. startTask
 * launches a new task only when there is none yet or the last one is FINISHED or PENDING.
 * forceRefresh can instead cancel a running task and replace it. The observer is attached before
 * execute, so the new task has its listener from its start. setObserver, clearObserver, cancelTask
 * and getArchiveCollectionStatus use the task without a null check, so a task must first have been
 * created by startTask or forceRefresh.
 */
package com.calmenia.mbc.task.collectionArchiver;

import android.content.Context;

public class ArchiveCollection {

	private static ArchiveCollection instance = null;
	/**
	 * Holds the current or most recent task; it is replaced by new tasks but never reset to null.
	 */
	private ArchiveCollectionTask archiveCollectionTask;
	
	private ArchiveCollection() {
	}

	/**
	 * Singleton
	 */
	public static ArchiveCollection getInstance() {
		if (instance == null) {
			instance = new ArchiveCollection();
		}
		return instance;
	}

	public void startTask(Context context, ArchiveCollectionObservable observable, boolean isExport, boolean isShare) {
		boolean startTask = false;
		// A PENDING or FINISHED task is treated as idle and simply replaced.
		if (archiveCollectionTask == null) {
			startTask = true;
		} else if (archiveCollectionTask.getArchiveCollectionStatus() == ArchiveCollectionStatus.FINISHED
				|| archiveCollectionTask.getArchiveCollectionStatus() == ArchiveCollectionStatus.PENDING) {
			startTask = true;
		}
		if (startTask) {

			archiveCollectionTask = new ArchiveCollectionTask(context, isExport, isShare);
			setObserver(observable);
			archiveCollectionTask.execute();
		}
	}

	public void cancelTask() {
		archiveCollectionTask.cancel(true);
	}

	public void forceRefresh(boolean forceRefresh, ArchiveCollectionObservable observable, Context context, boolean isExport, boolean isShare) {
		// Without a previous task, a forced refresh behaves exactly like startTask.
		if (forceRefresh && archiveCollectionTask != null) {
			// Only a running task is cancelled, with interruption; an idle one is dropped without
			// cancelling.
			if (archiveCollectionTask.getArchiveCollectionStatus() != ArchiveCollectionStatus.FINISHED
					&& archiveCollectionTask.getArchiveCollectionStatus() != ArchiveCollectionStatus.PENDING) {
				archiveCollectionTask.cancel(true);
			}
			archiveCollectionTask = new ArchiveCollectionTask(context, isExport, isShare);
			setObserver(observable);
			archiveCollectionTask.execute();
		} else {
			startTask(context, observable, isExport, isShare);
		}
	}

	public void setObserver(ArchiveCollectionObservable archiveCollectionObservable) {
		archiveCollectionTask.setArchiveCollectionObservable(archiveCollectionObservable);
	}

	public void clearObserver() {
		archiveCollectionTask.setArchiveCollectionObservable(null);
	}

	public boolean isArchiveCollectionInProgress() {

		// In progress means ARCHIVING, EXPORTING, SHARING or EXPORTING_SHARING.
		return (archiveCollectionTask != null && archiveCollectionTask.getArchiveCollectionStatus() != ArchiveCollectionStatus.FINISHED && archiveCollectionTask.getArchiveCollectionStatus() != ArchiveCollectionStatus.PENDING);
	}

	public ArchiveCollectionStatus getArchiveCollectionStatus()
	{
		return archiveCollectionTask.getArchiveCollectionStatus();
	}
	
	public interface ArchiveCollectionObservable {
		public void onArchiveCollectionStarted();

		public void onProgress(ArchiveCollectionStatus collectionArchiverStatus, int percentage);
		
		public void onArchiveCollectionFailed();

		public void onArchiveCollectionArchived(boolean isExport);
	}
	
	public static enum ArchiveCollectionStatus {
		PENDING, ARCHIVING, EXPORTING, SHARING, EXPORTING_SHARING, FINISHED
	}
}
