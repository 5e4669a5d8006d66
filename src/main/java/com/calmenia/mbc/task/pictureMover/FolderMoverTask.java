/*
 * Moves a folder on a background thread by copying its whole tree to the destination and then
 * deleting the source, with a notification and observer callbacks along the way. doInBackground
 * drives copyDirectory and removeDirectory, and the copy checks the status and isCancelled between
 * entries; a stop request deletes the partial copy and keeps the source. The status is shared
 * between threads: onProgressUpdate turns published codes into status values, FolderMover may set
 * CANCELING from outside, and onPostExecute or onCancelled set FINISHED.
 */
package com.calmenia.mbc.task.pictureMover;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MainActivity;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.pictureMover.FolderMover.FolderMoveStatus;
import com.calmenia.mbc.task.pictureMover.FolderMover.FolderMoverObservable;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FolderMoverTask extends AsyncTask<Void, Integer, Boolean> {
	private FolderMoveStatus folderMoveStatus = FolderMoveStatus.PENDING;

    private FolderMoverObservable folderMoverObserver;
	private Context mAppContext;
    private String sFromFolder;
    private String sToFolder;
	/**
	 * One id for every notification of this task, so each showNotification replaces the previous
	 * one and removeNotification clears it.
	 */
	int MY_NOTIFICATION_ID=1;

	public FolderMoverTask(Context context,String sFromFolder,String sToFolder){
		mAppContext = context.getApplicationContext();
        this.sFromFolder = sFromFolder;
        this.sToFolder = sToFolder;
		// The notification shows as soon as the task is built, before execute.
		showNotification(mAppContext.getString(R.string.moving_notification_text));
	}

	private void showNotification(String text){
    	Intent notifyIntent = new Intent(mAppContext,MainActivity.class);
    	PendingIntent pendingNotifyIntent = PendingIntent.getActivity(mAppContext, 0,
	                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(mAppContext)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(mAppContext.getString(R.string.app_name))
            .setContentText(text);
        mBuilder.setContentIntent(pendingNotifyIntent);
          NotificationManager notificationManager =
	        (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.notify(MY_NOTIFICATION_ID, mBuilder.build());
	}

	private void removeNotification(){
    	NotificationManager notificationManager =
		        (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(MY_NOTIFICATION_ID);
	}
	public String getToFolder() {
        return this.sToFolder;
    }
    @Override
    protected void onCancelled() {
    	super.onCancelled();
		folderMoveStatus=FolderMoveStatus.FINISHED;
		folderMoverObserver = null;
    	showNotification(mAppContext.getString(R.string.moving_notification_error));
    }
    
    @Override
    protected void onPreExecute() {
        if (folderMoverObserver != null) {
        	folderMoverObserver.onFolderMoveStarted();
        }
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
		// Also reached when the copy was stopped through CANCELING rather than cancel(), in which
		// case result is false.
		folderMoveStatus=FolderMoveStatus.FINISHED;
        if (folderMoverObserver != null && result != null) {
        	folderMoverObserver.onFolderMoveDone(result);
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The status changes whether or not an observer is attached, but a cancel set during the
        // copy is kept. The second progress value is not passed on, and observers always receive 0.
        if (progress != null && progress.length > 0) {
        	// 1, 2 and 3 are the ordinals of COPYING, REMOVING and CANCELING as published by
        	// doInBackground; any other value, such as 0, resets the status to PENDING.
        	if(progress[0] == 1) {
        		if (folderMoveStatus != FolderMoveStatus.CANCELING)
        			folderMoveStatus = FolderMoveStatus.COPYING;
        	}
        	else if (progress[0] == 2)
        		folderMoveStatus = FolderMoveStatus.REMOVING;
			else if (progress[0] == 3)
				folderMoveStatus = FolderMoveStatus.CANCELING;
        	else
        		folderMoveStatus = FolderMoveStatus.PENDING;
        	if (folderMoverObserver != null)
        		folderMoverObserver.onProgress(folderMoveStatus,0);
        }
    }

	FolderMoveStatus getFolderMoveStatus() {
		return folderMoveStatus;
	}

	/**
	 * Called from FolderMover; setting CANCELING makes copyDirectory stop at its next check and
	 * doInBackground then delete the partial copy.
	 */
	void setFolderMoveStatus(FolderMoveStatus folderMoveStatus) {
		this.folderMoveStatus = folderMoveStatus;
	}
    
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
            double count=0;
			publishProgress(1, 0);
			File src = new File(sFromFolder);
			File dest = new File(sToFolder);
			double countDirectory = Utils.countDirectory(src, 0);

			publishProgress(1, 0);
			count = copyDirectory(src, dest,count,countDirectory);
			// CANCELING was set from outside, or the task cancelled, during the copy. Delete what
			// has been copied so far and keep the source.
			if(getFolderMoveStatus()==FolderMoveStatus.CANCELING || isCancelled())
			{
				publishProgress(FolderMoveStatus.CANCELING.ordinal(), 0);
				double countDestinationDirectory = Utils.countDirectory(dest, 0);
				// Deletes the whole destination folder, including anything that was already there
				// before the copy.
				removeDirectory(dest,0,countDestinationDirectory);
				removeNotification();
				return false;
			}
			publishProgress(FolderMover.FolderMoveStatus.REMOVING.ordinal(), 0);
			removeDirectory(src,0,countDirectory);
			// Passes the destination's parent path on, e.g. "/sdcard/Pictures/New" gives
			// "/sdcard/Pictures"; with no '/' in sToFolder, substring(0, -1) throws and the catch
			// below runs after the source is already removed.
			MbcApplication.setCurrentPictureFolder(sToFolder.substring(0, sToFolder.lastIndexOf("/")));
			removeNotification();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any I/O or runtime failure ends with an error notification and a false result;
			// nothing copied or deleted so far is rolled back.
			showNotification(mAppContext.getString(R.string.moving_notification_error));
			return false;
		}
	}
	
	public void setFolderMoverObservable(FolderMoverObservable imageObservable) {
        this.folderMoverObserver = imageObservable;
    }

	/**
	 * Deletes dir and everything under it depth first and returns count plus one per subdirectory
	 * entered, e.g. 0 for a folder holding subfolders a and b gives 2. A non-directory is left in
	 * place, and a failed file delete ends that level early, so the folders above it stay too.
	 */
	public double removeDirectory(File dir,double count,double countDirectory) {
		if (dir == null)
			return count;
		if (!dir.exists())
			return count;
		if (!dir.isDirectory())
			return count;
		String[] list = dir.list();
		File entry;
		if (list != null) {
			for (String s : list) {
				entry = new File(dir, s);
				if (entry.isDirectory()) {
					if(count>countDirectory)
						countDirectory = count;
					count = removeDirectory(entry,count+1,countDirectory);
				} else {
					if (!entry.delete())
						return count;
				}
			}
		}
		if (!dir.delete())
			return count;
		return count;
	}
	/**
	 * Returns the running count of directories it created, threaded through every recursive call.
	 * Existing target files are overwritten, and an existing target directory is reused without
	 * being counted.
	 */
	public double copyDirectory(File sourceLocation, File targetLocation, double destinationDirectoryFileCount,
									double sourceDirectoryFileCount) throws IOException {

        if ((getFolderMoveStatus() == FolderMoveStatus.CANCELING) || isCancelled()) {
            return destinationDirectoryFileCount;
        }
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
				targetLocation.mkdir();
				destinationDirectoryFileCount++;
                // E.g. the 3rd directory created against a source count of 12 sends
                // (int)(100*3/12.0) = 25.
                publishProgress(1, (int)(100*(destinationDirectoryFileCount/ sourceDirectoryFileCount)));
            }

            String[] children = sourceLocation.list();
     		for (int i=0; i<sourceLocation.listFiles().length; i++) {
                // Checked before each child, so a stop request ends the walk between entries; a
                // file already being copied still finishes.
                if (getFolderMoveStatus() == FolderMoveStatus.CANCELING || isCancelled()) {
                    break;
                }
				destinationDirectoryFileCount = copyDirectory(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]),destinationDirectoryFileCount,sourceDirectoryFileCount);
     		}
		} else {
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}

		return destinationDirectoryFileCount;
	}
}
