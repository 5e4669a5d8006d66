/*
 * Keeps one shared loader that owns at most one CatalogAllUsersLoaderTask at a time and decides
 * when to start, replace or cancel it. startTask and forceRefresh build a new task, attach the
 * observer before execute so the start callback reaches it, and run it. The other methods read or
 * change that current task. The task's status is the shared state: PENDING and FINISHED both count
 * as idle, and any other value counts as running.
 */
package com.calmenia.mbc.task.catalogAllUsersLoader;

import android.content.Context;

public class CatalogAllUsersLoader {


	public interface CatalogAllUsersLoaderObservable{
		public void onCatalogAllUsersDownloadStarted();
		public void onCatalogAllUsersDownloaded(boolean bSuccess);
		public void onCatalogAllUsersDownloadFailed();
		public void onProgress(CatalogAllUsersStatus catalogAllUsersDownloadStatus,
                               int iCatalogStep, int iCatalogMax, int iCatalogProgress);
	}

	private static CatalogAllUsersLoader instance;
	private CatalogAllUsersLoaderTask catalogAllUsersLoaderTask;
	/**
	 * The instance is created on the first call, and later calls return the same object, so every
	 * caller works with the same current task.
	 */
	public static CatalogAllUsersLoader getInstance(){
		if (instance==null){
			instance = new CatalogAllUsersLoader();
		}
		return instance;
	}
	private CatalogAllUsersLoader(){
	}
	public void startTask(Context context, CatalogAllUsersLoaderObservable
            catalogAllUsersLoaderObservable){
		// A new task is started only when there is none or the current one is idle. While one is
		// running, the call does nothing and the given observer is not attached to it.
		if (catalogAllUsersLoaderTask==null || catalogAllUsersLoaderTask.
                getCatalogAllUsersDownloadStatus()== CatalogAllUsersStatus.FINISHED || 
                catalogAllUsersLoaderTask.getCatalogAllUsersDownloadStatus()== CatalogAllUsersStatus.PENDING){
			catalogAllUsersLoaderTask = new CatalogAllUsersLoaderTask(context);
			setObserver(catalogAllUsersLoaderObservable);
			catalogAllUsersLoaderTask.execute();
		}
	}
	public void cancelTask(){
		catalogAllUsersLoaderTask.cancel(true);
	}
	public void forceRefresh(boolean bForceRefresh,
                             CatalogAllUsersLoaderObservable catalogAllUsersLoaderObservable, Context context){
		if (bForceRefresh && catalogAllUsersLoaderTask!=null){
			// With bForceRefresh, a running task is cancelled and a new one always replaces it.
			// Without the flag, or with no task yet, the normal startTask rules apply.
			if (catalogAllUsersLoaderTask.getCatalogAllUsersDownloadStatus()!= CatalogAllUsersStatus.FINISHED && 
					catalogAllUsersLoaderTask.getCatalogAllUsersDownloadStatus()!= CatalogAllUsersStatus.PENDING){
				catalogAllUsersLoaderTask.cancel(true);
			}
			catalogAllUsersLoaderTask = new CatalogAllUsersLoaderTask(context);
			setObserver(catalogAllUsersLoaderObservable);
			catalogAllUsersLoaderTask.execute();
		}
		else{
			startTask(context,catalogAllUsersLoaderObservable);
		}
	}
	public void setObserver(CatalogAllUsersLoaderObservable
            catalogAllUsersLoaderObservable){
		catalogAllUsersLoaderTask.setCatalogAllUsersLoaderObservable(catalogAllUsersLoaderObservable);;
	}
	public void clearObserver(){
		if (catalogAllUsersLoaderTask==null){
			return;
		}
		catalogAllUsersLoaderTask.setCatalogAllUsersLoaderObservable(null);;
	}

	public boolean isDownloadInProgress(){
		return catalogAllUsersLoaderTask!=null &&
                catalogAllUsersLoaderTask.getCatalogAllUsersDownloadStatus()!=
                        CatalogAllUsersStatus.FINISHED && catalogAllUsersLoaderTask.getCatalogAllUsersDownloadStatus() != CatalogAllUsersStatus.PENDING;
	}
    public enum CatalogAllUsersStatus{
		PENDING, DOWNLOADING,UNZIPPING, PARSING ,UPDATING_DATABASE,	FINISHED}
    public CatalogAllUsersStatus getCatalogAllUsersDownloadStatus() {
		return catalogAllUsersLoaderTask.getCatalogAllUsersDownloadStatus();
	}
}
