/*
 * Keeps a single Excel export task for the whole process behind a lazily created singleton.
 * startTask launches a task only when none exists or the last one is FINISHED or PENDING, and it
 * attaches no observer. forceRefresh attaches the given observer to either a new task or the
 * running one. cancelTask, setObserver and clearObserver check for null and do nothing before a
 * task exists. getExcelExportStatus does not check, so it needs a task to exist.
 */
package com.calmenia.mbc.task.collectionExcelExport;

import android.content.Context;

import java.io.File;

public class ExcelExport 
{
	private static ExcelExport instance = null;
	/**
	 * Holds the current or most recent task; it is replaced but never reset to null.
	 */
	private ExcelExportTask excelExportTask;
	
	private ExcelExport() 
	{
		
	}
	
	/**
	 * Singleton
	 */
	public static ExcelExport getInstance() 
	{
		if (instance == null) {
			instance = new ExcelExport();
		}
		return instance;
	}
	
	public void startTask(Context context, File file)
	{
		boolean startTask = false;
		if (excelExportTask == null)
		{
			startTask = true;
		}
		else if (excelExportTask.getExcelExportStatus() == ExcelExportStatus.FINISHED || excelExportTask.getExcelExportStatus() == ExcelExportStatus.PENDING) {
			startTask = true;
		}
		if (startTask)
		{
			
			// No observer is attached here, so a caller that wants callbacks must call setObserver
			// separately.
			excelExportTask = new ExcelExportTask(context, file);
			
			excelExportTask.execute();
		}
	}
	
	public void cancelTask()
	{
		if (excelExportTask != null)
		{
			excelExportTask.cancel(true);
		}
	}
	
	/**
	 * With forceRefresh, a running task is cancelled with interruption and replaced. Without it, a
	 * new task starts only when none is running. Either way the observer passed here is attached,
	 * to a new task before it runs, else to the running one.
	 */
	public void forceRefresh(boolean forceRefresh, ExcelExportObservable collectionUpdaterInterface, Context context, File file) 
	{
		if (forceRefresh || !isExcelExportInProgress())
		{
			// This is true only when forceRefresh is set, because the non-forced path reaches here
			// only when no task is running.
			if (isExcelExportInProgress())
			{
				excelExportTask.cancel(true);
			}
			excelExportTask = new ExcelExportTask(context, file);
			setObserver(collectionUpdaterInterface);
			excelExportTask.execute();
		}
		else
		{
			setObserver(collectionUpdaterInterface);
		}
	}
	
	
	public void setObserver(ExcelExportObservable excelExportObservable)
	{
		if (excelExportTask != null)
		{
			excelExportTask.setExcelExportObservable(excelExportObservable);
		}
	}
	public void clearObserver()
	{
		if (excelExportTask != null)
		{
			excelExportTask.setExcelExportObservable(null);
		}
	}
	
	public boolean isExcelExportInProgress()
	{
		
		// With three statuses, this holds only while the task is CREATING.
		return (excelExportTask != null && excelExportTask.getExcelExportStatus() != ExcelExportStatus.FINISHED && excelExportTask.getExcelExportStatus() != ExcelExportStatus.PENDING);
	}
	
	public interface ExcelExportObservable
	{
		public void onExcelExportStarted();
		
		public void onProgress(ExcelExportStatus ExcelExportStatus, int percentage);
		
		public void onExcelExportFailed();
		
		public void onExcelExportDone(boolean isExport);
	}
	
	
	
	public static enum ExcelExportStatus
	{
		PENDING, CREATING, FINISHED
	}
	
	public ExcelExportStatus getExcelExportStatus()
	{
		// Unlike setObserver, this has no null check, so it needs a task to exist.
		return excelExportTask.getExcelExportStatus();
	}
	
}
