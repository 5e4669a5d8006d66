package com.calmenia.mbc.task.sharedObjectRemover;

import android.content.Context;

/**
 * Holds the single current ResetSharedObjectsTask for the whole app.
 */
public class ResetSharedObjects {
	public enum ResetSharedObjectsStatus{
		PENDING,RESETING,FINISHED
	}
	private static ResetSharedObjects instance;
    private ResetSharedObjectsTask resetSharedObjectsTask;
    private ResetSharedObjects(){
  	    super();
    }
    public static ResetSharedObjects getInstance() {
        if(instance==null)
            instance = new ResetSharedObjects();
        return instance;
    }
    public void startTask(Context context) {
        // A new task starts only if none exists or the current one is FINISHED or PENDING. A
        // reset in progress is left alone.
        if (resetSharedObjectsTask == null || resetSharedObjectsTask.getResetSharedObjectsStatus() == ResetSharedObjectsStatus.FINISHED
                || resetSharedObjectsTask.getResetSharedObjectsStatus() == ResetSharedObjectsStatus.PENDING) {
            resetSharedObjectsTask = new ResetSharedObjectsTask(context);
            resetSharedObjectsTask.execute(new Void[0]);
        }
    }
    public void cancelTask(){
    	resetSharedObjectsTask.cancel(true);
    }
    
    public interface ResetSharedObjectsObservable {

        public void onResetSharedObjectsStarted();

        public void onProgress(ResetSharedObjectsStatus status);

        public void onResetSharedObjectsDone(boolean result);

        public void onResetSharedObjectsFailed();

    }
    
    /**
     * Requires a task to exist. Before the first startTask, the field is null.
     */
    public void setObserver(ResetSharedObjectsObservable resetSharedObjectsObserver) {
    	resetSharedObjectsTask.setResetSharedObjectsObservable(resetSharedObjectsObserver);
    }
    
    /**
     * In progress means RESETING.
     */
    public boolean isResetSharedObjectsInProgress(){
    	if((resetSharedObjectsTask!=null)&&(resetSharedObjectsTask.getResetSharedObjectsStatus() != ResetSharedObjectsStatus.FINISHED
    			&&resetSharedObjectsTask.getResetSharedObjectsStatus()!=ResetSharedObjectsStatus.PENDING))
    		return true;
    	return false;
    }
    
    public ResetSharedObjectsStatus getResetSharedObjectsStatus(){
    	return resetSharedObjectsTask.getResetSharedObjectsStatus();
    }
}
