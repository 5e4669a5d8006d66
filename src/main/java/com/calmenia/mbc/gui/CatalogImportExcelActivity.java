/*
 * Lets the user pick an Excel file and imports it as a catalog in two passes, both run by the
 * shared CatalogImportExcel singleton. Tapping the filename opens a system file chooser, and the
 * returned Uri goes to PickiT. PickiT's completion callback starts a CHECK_EXCEL_FILE task. When
 * that check succeeds, isCheckDone becomes true and startImportExcel launches the real import in
 * IMPORT_CREATE or IMPORT_UPDATE mode, asking the user first when an existing catalog reference
 * was found. One pair of done and failed callbacks serves both passes, told apart by isCheckDone,
 * and error text travels through static fields on MbcApplication that are cleared once shown.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.calmenia.mbc.R;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.util.Locale;

/**
 * This activity observes the import task, listens for clicks on both text views and receives
 * PickiT path results; every task start registers this instance as observer so callbacks reach the
 * live activity.
 */
public class CatalogImportExcelActivity extends AppCompatActivity implements CatalogImportExcel.CatalogImportExcelObservable, View.OnClickListener, PickiTCallbacks {
	/**
	 * Kept so updateMenuVisibility and the task-starting methods can toggle the cancel item; it is
	 * null until onCreateOptionsMenu runs, and every user checks for that.
	 */
	private Menu myMenu; // contains the menu
	private LinearLayout linearlayout_catalog_import_excel;
	private LinearLayout linearlayout_progressbar;
	private TextView textView_excel_filename;
	private ImageView imageViewImportExcel;
	/**
	 * Holds either the placeholder text from R.string.excel_filename or the path PickiT returned;
	 * the initial empty value is replaced in onCreate before any use.
	 */
	private String sSelectedFilename = "";
	/**
	 * False during the check pass and true once the check succeeded and the real import starts;
	 * the shared completion callbacks rely on it to decide whether to chain the import or close
	 * the screen.
	 */
	private boolean isCheckDone;
	private PickiT pickiT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_import_excel);

		// The Title and the ActionBar
		setTitle(R.string.import_catalog_excel);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setElevation(2);
		}

		pickiT = new PickiT(this, this, this);

		// Restores variables
		sSelectedFilename = getString(R.string.excel_filename);
		isCheckDone = false;

		// After recreation the saved path and phase replace the defaults, so a check that already
		// passed survives a rotation.
		if (savedInstanceState != null) {
			sSelectedFilename = savedInstanceState.getString("sSelectedFilename");
			isCheckDone = savedInstanceState.getBoolean("isCheckDone");
		}

		// The views
		TextView textView_explainations = findViewById(R.id.textView_explainations);
		textView_excel_filename = findViewById(R.id.textView_excel_filename);
		imageViewImportExcel = findViewById(R.id.imageViewImportExcel);
		linearlayout_catalog_import_excel = findViewById(R.id.linearlayout_catalog_import_excel);
		linearlayout_progressbar = findViewById(R.id.linearlayout_progressbar);

		// Initializes the TextViews
		textView_excel_filename.setText(sSelectedFilename);

		// Sets listeners
		textView_excel_filename.setOnClickListener(this);
		textView_explainations.setOnClickListener(this);

		// ----------------------------------------------
		// In case onResume after onCreate !
		// ----------------------------------------------
		if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
			CatalogImportExcel.getInstance().setObserver(this);
			linearlayout_catalog_import_excel.setVisibility(View.GONE);
			imageViewImportExcel.setVisibility(View.GONE);
			linearlayout_progressbar.setVisibility(View.VISIBLE);
		} else {
			linearlayout_catalog_import_excel.setVisibility(View.VISIBLE);
			imageViewImportExcel.setVisibility(View.VISIBLE);
			linearlayout_progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// ----------------------------------------------
		// In case onResume without onCreate !
		// ----------------------------------------------
		if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
			CatalogImportExcel.getInstance().setObserver(this);
			linearlayout_catalog_import_excel.setVisibility(View.GONE);
			imageViewImportExcel.setVisibility(View.GONE);
			linearlayout_progressbar.setVisibility(View.VISIBLE);
		}
		// On first start the menu can still be null, so this does nothing and onCreateOptionsMenu
		// applies the visibility later.
		updateMenuVisibility();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cancel_actions, menu);
		myMenu = menu; // Get your menu
		updateMenuVisibility(); // Find the relevant actions and change visibility
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		// Handle item selection
		int itemId = item.getItemId();
		// Cancel stops a running task first, then closes the screen in every case, even when no
		// task is running.
		if (itemId == R.id.menu_cancel_id) {
			if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
				CatalogImportExcel.getInstance().cancelTask();
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The cancel item shows only during the real import. With isCheckDone false, the check pass,
	 * it stays hidden; with isCheckDone true and a task running it appears; once that task stops
	 * it is hidden again.
	 */
	public void updateMenuVisibility() {
		if (null != myMenu) {
			MenuItem this_item = myMenu.findItem(R.id.menu_cancel_id);
			this_item.setVisible(false);
			if (isCheckDone && CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
				this_item.setVisible(true);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Asks PickiT to delete its temporary file before leaving through the Up button.
		pickiT.deleteTemporaryFile(this);
		finish();
		return true;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		// Only a successful result of the file selection request is handled; PickiT resolves the
		// Uri to a path asynchronously and reports through PickiTonCompleteListener.
		if (requestCode == MbcApplication.EXCEL_FILE_SELECTION) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				int sdk = Build.VERSION.SDK_INT;
				pickiT.getPath(uri, sdk);
			}
		}
		super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// ---------------------------------------------------------------------------------------
		// The TextView for the filename to import
		// ---------------------------------------------------------------------------------------
		if (id == R.id.textView_excel_filename) {

			try {
				// Picking again restarts from the check pass, and the label shows the placeholder
				// until the new file passes the check.
				isCheckDone = false;
				textView_excel_filename.setText(getString(R.string.excel_filename));

				// Select an Excel file
				String[] mimetypes = {"application/*"};
				Intent intent = new Intent();
				intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				startActivityForResult(intent, MbcApplication.EXCEL_FILE_SELECTION);
			} catch (ActivityNotFoundException ex) {
				// Reached when no activity on the device handles ACTION_GET_CONTENT.
				Toast.makeText(this, R.string.install_file_chooser, Toast.LENGTH_SHORT).show();
			}
		}

		// ---------------------------------------------------------------------------------------
		// The TextView for the explainations
		// ---------------------------------------------------------------------------------------
		else if (id == R.id.textView_explainations) {
			// The explanation page needs a network connection; offline, the user gets a long toast
			// instead.
			if (Utils.isOnline()) {
				// Open the sample catalog page
				Uri urlspecific;
				// Find the language
				Locale current = Utils.getCurrentLocale(getResources().getConfiguration());
				String slocale = current.getLanguage();
				// Only French gets its own page; any other language, for example "de" or "es",
				// falls back to "en". The language code and the catalog folder name are appended
				// to the URL resource, so that resource has to end right before a language value.
				if (slocale.equals("fr")) {
					urlspecific = Uri.parse(getString(R.string.urlSampleCatalogAsExcel) + "fr&product=" + getString(R.string.folder_catalog));
				} else {
					urlspecific = Uri.parse(getString(R.string.urlSampleCatalogAsExcel) + "en&product=" + getString(R.string.folder_catalog));
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, urlspecific);
				startActivity(intent);
			} else {
				String text_message_internet = getString(R.string.internet_not_available);
				Toast toast = Toast.makeText(getApplicationContext(), text_message_internet, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * Handles completion of both passes. In the check pass an error message takes precedence over
	 * isSuccess: it is shown, the path is reset and the shared message cleared. A clean success
	 * moves to the import pass, and a silent failure just resets the path. In the import pass the
	 * outcome is toasted, the shared message cleared and the screen closed.
	 */
	@Override
	public void onCatalogImportExcelDone(boolean isSuccess) {
		// The form is shown again first, so it is visible behind the replace-or-create dialog if
		// one follows.
		linearlayout_catalog_import_excel.setVisibility(View.VISIBLE);
		imageViewImportExcel.setVisibility(View.VISIBLE);
		linearlayout_progressbar.setVisibility(View.GONE);

		if (!isCheckDone) {
			if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0) {
				Toast toast = Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG);
				toast.show();
				sSelectedFilename = getString(R.string.excel_filename);
				MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
			} else if (isSuccess) {
				// Set before startImportExcel so the callbacks of the next task are read as the
				// import pass and the cancel item can appear.
				isCheckDone = true;
				textView_excel_filename.setText(sSelectedFilename);
				startImportExcel();
			} else {
				sSelectedFilename = getString(R.string.excel_filename);
			}
		} else {
			if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0) {
				Toast toast = Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.import_catalog_as_excel_done), Toast.LENGTH_LONG);
				toast.show();
			}
			// Cleared even when already empty, so no stale message reaches the next import.
			MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
			finish();
		}
		// Re-evaluated last, once isCheckDone and the task state reflect this callback.
		updateMenuVisibility();
	}

	@Override
	public void onCatalogImportExcelStarted() {
		linearlayout_catalog_import_excel.setVisibility(View.GONE);
		imageViewImportExcel.setVisibility(View.GONE);
		linearlayout_progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCatalogImportExcelFailed() {
		linearlayout_catalog_import_excel.setVisibility(View.VISIBLE);
		imageViewImportExcel.setVisibility(View.VISIBLE);
		linearlayout_progressbar.setVisibility(View.GONE);

		if (!isCheckDone) {
			if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0) {
				Toast toast = Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG);
				toast.show();
				sSelectedFilename = getString(R.string.excel_filename);
				MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
			} else {
				sSelectedFilename = getString(R.string.excel_filename);
			}
		} else {
			if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0) {
				Toast toast = Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG);
				toast.show();
			}
			MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
			finish();
		}
		updateMenuVisibility();
	}

	@Override
	public void onProgress(CatalogImportExcel.CatalogImportExcelStatus object) {
		linearlayout_catalog_import_excel.setVisibility(View.GONE);
		imageViewImportExcel.setVisibility(View.GONE);
		linearlayout_progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * A non-empty existing reference in the shared field makes the user choose between replacing
	 * that catalog (IMPORT_UPDATE), creating a new one (IMPORT_CREATE) or cancelling; with no
	 * reference, the import starts in IMPORT_CREATE mode directly.
	 */
	private void startImportExcel() {
		if (MbcApplication.sExistingCatalogReferenceFoundDuringImportCatalogFromExcel.length() > 0) {
			// The CATALOG already exists. Show dialog to "Update" or "Create"
			// The existing items are separated by "#####".
			final String catalog_ref = MbcApplication.sExistingCatalogReferenceFoundDuringImportCatalogFromExcel.split("#####")[1];

			final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setIcon(R.drawable.ic_launcher);
			mBuilder.setTitle(getString(R.string.app_name));
			mBuilder.setMessage(getString(R.string.error_import_excel_05, catalog_ref));
			mBuilder.setPositiveButton(R.string.replace_it,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startImportTask("IMPORT_UPDATE");
							dialog.dismiss();
						}
					});
			mBuilder.setNegativeButton(R.string.create,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startImportTask("IMPORT_CREATE");
						}
					});
			// Cancel only closes the dialog; isCheckDone stays true and the form stays visible, so
			// picking another file restarts from the check.
			mBuilder.setNeutralButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			AlertDialog helloDialog = mBuilder.create();
			helloDialog.show();

		} else {
			startImportTask("IMPORT_CREATE");
		}
	}

	/**
	 * Shows the progress bar and the cancel item right away, without waiting for
	 * updateMenuVisibility. It then starts the chosen mode on the checked file with the
	 * application context and registers this activity for the task's callbacks.
	 */
	private void startImportTask(String mode) {
		linearlayout_catalog_import_excel.setVisibility(View.GONE);
		imageViewImportExcel.setVisibility(View.GONE);
		linearlayout_progressbar.setVisibility(View.VISIBLE);
		if (null != myMenu) {
			MenuItem this_item = myMenu.findItem(R.id.menu_cancel_id);
			this_item.setVisible(true);
		}
		// Import
		CatalogImportExcel.getInstance().startTask(
				getApplicationContext(),
				new File(sSelectedFilename),
				mode, "", "", false);
		CatalogImportExcel.getInstance().setObserver(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sSelectedFilename", sSelectedFilename);
		outState.putBoolean("isCheckDone", isCheckDone);
	}

	@Override
	public void PickiTonUriReturned() {}

	@Override
	public void PickiTonStartListener() {}

	@Override
	public void PickiTonProgressUpdate(int progress) {}

	@Override
	public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
		if (!wasSuccessful || path == null || path.isEmpty()) {
			sSelectedFilename = getString(R.string.excel_filename);
			return;
		}
		sSelectedFilename = path;

		if (null != myMenu) {
			MenuItem this_item = myMenu.findItem(R.id.menu_cancel_id);
			this_item.setVisible(false);
		}

		linearlayout_catalog_import_excel.setVisibility(View.GONE);
		imageViewImportExcel.setVisibility(View.GONE);
		linearlayout_progressbar.setVisibility(View.VISIBLE);

		// Start task
		CatalogImportExcel.getInstance().startTask(
				getApplicationContext(),
				new File(sSelectedFilename),
				"CHECK_EXCEL_FILE", "", "", false);

		CatalogImportExcel.getInstance().setObserver(this);
	}
}
