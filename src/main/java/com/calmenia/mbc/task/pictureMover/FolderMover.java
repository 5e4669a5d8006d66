/*
 * Keeps one folder-move background task for the whole process and lets callers start, replace,
 * cancel and watch it. startTask and forceRefresh build a new FolderMoverTask and execute it,
 * replacing the current one only when its status is FINISHED or PENDING, unless forceRefresh is
 * told to cancel it. Observers attach to whichever task is current, and the remaining methods pass
 * straight through to it.
 */
package com.calmenia.mbc.task.pictureMover;

import android.content.Context;

public class FolderMover {
	/**
	 * Order matters: the task publishes 1, 2 and 3 as COPYING, REMOVING and CANCELING, so
	 * reordering these values changes what its progress codes mean.
	 */
	public enum FolderMoveStatus{
		PENDING,COPYING,REMOVING,CANCELING,FINISHED
	}
	private static FolderMover instance;
    private FolderMoverTask folderMoverTask;
    private FolderMover(){
  	    super();
    }
    public static FolderMover getInstance() {
        if(instance==null)
            instance = new FolderMover();
        return instance;
    }
    /**
     * Ignored while a task is COPYING, REMOVING or CANCELING. No observer is set before execute,
     * so the onFolderMoveStarted from onPreExecute reaches nobody for tasks started here.
     */
    public void startTask(Context context, String sFromFolder,String sToFolder) {
        if (folderMoverTask == null || folderMoverTask.getFolderMoveStatus() == FolderMoveStatus.FINISHED
                || folderMoverTask.getFolderMoveStatus() == FolderMoveStatus.PENDING) {
            folderMoverTask = new FolderMoverTask(context,sFromFolder,sToFolder);
            folderMoverTask.execute(new Void[0]);
        }
    }
    /**
     * Needs a task already created; before that the field is null and this, like the pass-through
     * methods below, throws NullPointerException.
     */
    public void cancelTask(){
    	folderMoverTask.cancel(true);
    }
    
    public interface FolderMoverObservable {

        public void onFolderMoveDone(boolean result);
        
        public void onFolderMoveFailed();

        public void onProgress(FolderMoveStatus status,int percentage);
        
		public void onFolderMoveStarted();

    }
    public void forceRefresh(boolean cancelCurrent, FolderMoverObservable folderMoverObserver,Context context,
    		String sFromFolder,String sToFolder) {

        if(cancelCurrent){
            if(folderMoverTask!=null){
                // Only a running task is cancelled; a FINISHED or PENDING one is simply replaced.
                if(folderMoverTask.getFolderMoveStatus()!=FolderMoveStatus.FINISHED
                		&&folderMoverTask.getFolderMoveStatus()!=FolderMoveStatus.PENDING)
                	folderMoverTask.cancel(true);
                folderMoverTask = new FolderMoverTask(context,sFromFolder,sToFolder);
                // The observer is set before execute so onPreExecute can report the start to it.
                setObserver(folderMoverObserver);
                folderMoverTask.execute(new Void[0]);
                return;
            }
        }
        if (folderMoverTask == null || folderMoverTask.getFolderMoveStatus() == FolderMoveStatus.FINISHED
                || folderMoverTask.getFolderMoveStatus() == FolderMoveStatus.PENDING) {
            folderMoverTask = new FolderMoverTask(context,sFromFolder,sToFolder);
            setObserver(folderMoverObserver);
            folderMoverTask.execute(new Void[0]);
            return;
        }
        setObserver(folderMoverObserver);
    }
    
    public void setObserver(FolderMoverObservable folderMoverObserver) {
    	folderMoverTask.setFolderMoverObservable(folderMoverObserver);
    }
    
    public void clearObserver() {
    	folderMoverTask.setFolderMoverObservable(null);
    }
    
    public boolean isMoveInProgress(){
    	if((folderMoverTask!=null)&&(folderMoverTask.getFolderMoveStatus() != FolderMoveStatus.FINISHED
    			&&folderMoverTask.getFolderMoveStatus()!=FolderMoveStatus.PENDING))
    		return true;
    	return false;
    }
    
    public FolderMoveStatus getFolderMoveStatus(){
    	return folderMoverTask.getFolderMoveStatus();
    }
    
    /**
     * Setting CANCELING here makes the running copy stop and delete what it has copied.
     */
    public void setFolderMoveStatus(FolderMoveStatus folderMoveStatus){
    	folderMoverTask.setFolderMoveStatus(folderMoveStatus);
    }
    
    public String getToFolder(){
    	return folderMoverTask.getToFolder();
    }
}
