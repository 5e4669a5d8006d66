package com.calmenia.mbc.task.collectionExcelExport;

import android.content.Context;

import java.io.File;

public class ExcelExport 
{
	private static ExcelExport instance = null;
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
	
	/**
	 * This uses the same start rule as forceRefresh's fallback, but it attaches no observer. To
	 * get callbacks, call setObserver afterwards.
	 */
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
	 * With forceRefresh and an existing task, a running task is cancelled with interruption and
	 * replaced. Otherwise startTask is used, and the observer passed here is dropped.
	 */
	public void forceRefresh(boolean forceRefresh, ExcelExportObservable collectionUpdaterInterface, Context context, File file) 
	{
		if (forceRefresh && excelExportTask != null)
		{
			if (excelExportTask.getExcelExportStatus() != ExcelExportStatus.FINISHED && excelExportTask.getExcelExportStatus() != ExcelExportStatus.PENDING)
			{
				excelExportTask.cancel(true);
			}
			excelExportTask = new ExcelExportTask(context, file);
			setObserver(collectionUpdaterInterface);
			excelExportTask.execute();
		}
		else
		{
			startTask(context, file);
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
		return excelExportTask.getExcelExportStatus();
	}
	
}
