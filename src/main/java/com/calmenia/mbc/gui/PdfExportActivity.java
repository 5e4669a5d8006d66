/*
 * Runs a PDF export of one catalog through the PdfExport singleton and shows the outcome, with a
 * link to open the written file on success. The file path and catalog reference come from intent
 * extras. The finished flag and the result are saved in the instance state, so a recreated
 * activity can redisplay the result without exporting again. onCreate reattaches to a running
 * export, starts a new one, or replays the saved result through onPdfExportDone; the cancel menu
 * item is shown only while an export is in progress.
 */
package com.calmenia.mbc.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.task.pdfExport.PdfExport;
import com.calmenia.mbc.task.pdfExport.PdfExportTask;

import java.io.File;

public class PdfExportActivity extends AppCompatActivity implements PdfExport.PdfExportObservable
{
	private ProgressBar pdf_export_progressbar;
	private LinearLayout LinearLayout_main;
	private TextView textView_export_in_progress;
	private TextView textView_open_pdf_file;
	private TextView textView_export_filename;
	private String sPdfFileName;
	private Menu myMenu;
	private static PdfExportTask pdfExportTask = null;
	private boolean isPdfExportFinished;
	private boolean bFinalResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_export);
		
		pdf_export_progressbar = (ProgressBar) findViewById(R.id.pdf_export_progressbar);
		LinearLayout_main = (LinearLayout) findViewById(R.id.LinearLayout_main);
		textView_export_in_progress = (TextView) findViewById(R.id.textView_export_in_progress);
		textView_export_filename = (TextView) findViewById(R.id.textView_export_filename);
		textView_open_pdf_file = (TextView) findViewById(R.id.textView_open_pdf_file);
		
		this.setTitle(R.string.export_pdf);
		
		// Show navigation-back button
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			// Home Button on Left side (left arrow)
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setElevation(2);
		}
		
		sPdfFileName = getIntent().getStringExtra("com.calmenia.mbc.PDF_EXPORT_FILE");
		String sCatalogueRef = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF");
		// On a first launch there is no saved state, so the export counts as not finished and
		// bFinalResult keeps its default false until the export reports.
		isPdfExportFinished = false;
		if (savedInstanceState != null)
		{
			isPdfExportFinished = savedInstanceState.getBoolean("isPdfExportFinished");
			bFinalResult = savedInstanceState.getBoolean("bFinalResult");
		}
		
		if (PdfExport.getInstance().isPdfExportInProgress())
		{
			// If cancel previously (orientation change) don't start again the task
			PdfExport.getInstance().setObserver(this);
		}
		else if (! isPdfExportFinished)
		{
			// The catalog list is reloaded into MbcApplication before the export starts.
			MbcApplication._CatalogBeans = CatalogBean.fetchAll();
			PdfExport.getInstance().startTask(this, sCatalogueRef, new File(sPdfFileName));
		}
		else
		{
			// Task has been done before (and activity recreated for orientation change)
			onPdfExportDone (bFinalResult);
		}
	}
	
	@Override
	protected void onResume ()
	{
		// Registered on every resume so that callbacks from an export started by a previous
		// instance reach this one.
		PdfExport.getInstance().setObserver(this);
		updateMenuVisibility();
		
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.cancel_actions, menu);
		this.myMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	public void updateMenuVisibility() {
		// Does nothing until onCreateOptionsMenu has stored the menu, so earlier calls leave the
		// item as inflated.
		if (this.myMenu != null) {
			MenuItem item = this.myMenu.findItem(R.id.menu_cancel_id);
			item.setVisible(true);
			// Cancel stays visible only while PdfExport reports an export in progress.
			if (! PdfExport.getInstance().isPdfExportInProgress())
			{
				item.setVisible(false);
			}
		}
	}
	
	///
	/// Methods for the menu
	///
	
	@Override
	public boolean onSupportNavigateUp()
	{
		this.finish();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle button activities
		if (item.getItemId() == R.id.menu_cancel_id)
		{
			if (PdfExport.getInstance().isPdfExportInProgress())
			{
				// Cancels only a running export; the screen closes either way.
				PdfExport.getInstance().cancelTask();
			}
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPdfExportStarted() {
	}
	
	@Override
	public void onProgress(PdfExport.PdfExportStatus status, int progress){
	}
	
	@Override
	public void onPdfExportDone(boolean bFinalResult)
	{
		this.bFinalResult = bFinalResult;
		isPdfExportFinished = true;
		// Replaces the progress views with the result panel; the isPdfExportFinished value set
		// just above is what onSaveInstanceState stores.
		LinearLayout_main.setVisibility(View.VISIBLE);
		pdf_export_progressbar.setVisibility(View.GONE);
		textView_export_in_progress.setVisibility(View.GONE);
		if (bFinalResult)
		{
			// On success the message includes the file path and the open link appears; on failure
			// the link is hidden.
			textView_export_filename.setText(getString(R.string.export_pdf_success, sPdfFileName));
			textView_open_pdf_file.setVisibility(View.VISIBLE);
		}
		else
		{
			textView_export_filename.setText(getString(R.string.export_pdf_failed));
			textView_open_pdf_file.setVisibility(View.GONE);
		}
		updateMenuVisibility();
	}
	
	@Override
	public void onPdfExportFailed()
	{
		// Failures reuse the done path with false, so the saved result and the view both match the
		// failed case.
		onPdfExportDone(false);
	}
	
	@Override
	protected void onDestroy()
	{
		if (pdfExportTask != null && pdfExportTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			PdfExport.getInstance().cancelTask();
			pdfExportTask = null;
		}
		super.onDestroy();
	}
	
	public void openPdfFile(View view)
	{
		try
		{
			File document = new File(sPdfFileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority is the package name plus ".provider", which must match a FileProvider
			// declared for this app; the read grant lets the viewer open the content URI.
			intent.setData(FileProvider.getUriForFile(this, getPackageName() + ".provider", document));
			startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.open_pdf_failed), Toast.LENGTH_LONG).show();
		}
		// The screen closes whether a viewer opened or the toast was shown.
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match the ones read back in onCreate.
		savedInstanceState.putBoolean("isPdfExportFinished", isPdfExportFinished);
		savedInstanceState.putBoolean("bFinalResult", bFinalResult);
	}
	
}
