package com.calmenia.mbc.task.collectionExcelExport;

import android.content.Context;

import java.io.File;

public class ExcelExport 
{
	private static ExcelExport instance = null;
	/**
	 * The field has the same name as its type. Inside this class, ExcelExportTask.x means the
	 * field, not a static member.
	 */
	private ExcelExportTask ExcelExportTask;
	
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
	
	/**
	 * This uses the same start rule as forceRefresh's fallback, but it attaches no observer. To
	 * get callbacks, call setObserver afterwards.
	 */
	public void startTask(Context context, File file)
	{
		boolean startTask = false;
		if (ExcelExportTask == null)
		{
			startTask = true;
		}
		else if (ExcelExportTask.getExcelExportStatus() == ExcelExportStatus.FINISHED || ExcelExportTask.getExcelExportStatus() == ExcelExportStatus.PENDING) {
			startTask = true;
		}
		if (startTask)
		{
			
			ExcelExportTask = new ExcelExportTask(context, file);
			
			ExcelExportTask.execute();
		}
	}
	
	public void cancelTask()
	{
		if (ExcelExportTask != null)
		{
			ExcelExportTask.cancel(true);
		}
	}
	
	/**
	 * With forceRefresh and an existing task, a running task is cancelled with interruption and
	 * replaced. Otherwise startTask is used, and the observer passed here is dropped.
	 */
	public void forceRefresh(boolean forceRefresh, ExcelExportObservable collectionUpdaterInterface, Context context, File file) 
	{
		if (forceRefresh && ExcelExportTask != null)
		{
			if (ExcelExportTask.getExcelExportStatus() != ExcelExportStatus.FINISHED && ExcelExportTask.getExcelExportStatus() != ExcelExportStatus.PENDING)
			{
				ExcelExportTask.cancel(true);
			}
			ExcelExportTask = new ExcelExportTask(context, file);
			setObserver(collectionUpdaterInterface);
			ExcelExportTask.execute();
		}
		else
		{
			startTask(context, file);
		}
	}
	
	
	public void setObserver(ExcelExportObservable excelExportObservable)
	{
		if (ExcelExportTask != null)
		{
			ExcelExportTask.setExcelExportObservable(excelExportObservable);
		}
	}
	public void clearObserver()
	{
		if (ExcelExportTask != null)
		{
			ExcelExportTask.setExcelExportObservable(null);
		}
	}
	
	public boolean isExcelExportInProgress()
	{
		
		return (ExcelExportTask != null && ExcelExportTask.getExcelExportStatus() != ExcelExportStatus.FINISHED && ExcelExportTask.getExcelExportStatus() != ExcelExportStatus.PENDING);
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
		return ExcelExportTask.getExcelExportStatus();
	}
	
}
