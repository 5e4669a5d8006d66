/*
 * Robolectric tests for the tools in MainActivity's drawer, run on the Euro coins catalog that
 * ObjectJobsTest.installEuroCoins installs. setUp adds holdings in three lists and a note. The
 * tests check the Excel export, whose workbook is read back with Apache POI, and the summary. They
 * also check the picture folder move, including stops during the copy, the checks for a second
 * folder and for the network, and the RSS screens. Two shadows change the platform. TwoVolumes
 * adds a second external folder, and StopOnFirstFolder runs a hook in the middle of a folder copy.
 * drawer() builds one MainActivity per test, taps a row, and returns the started intent; the test
 * then builds that screen itself.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.CatalogSupport.collect;
import static com.calmenia.mbc.gui.StartSupport.idle;
import static com.calmenia.mbc.gui.StartSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.task.collectionExcelExport.ExcelExport;
import com.calmenia.mbc.task.pictureMover.FolderMover;
import com.calmenia.mbc.task.pictureMover.FolderMoverTask;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import standin.StandInServer;

/** The drawer's tools (ToolsFragment in MainActivity) on the stand-in's Euro coins package. */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {
	/** A device with an SD card: a second app folder beside the internal one. */
	@Implements(className = "android.app.ContextImpl")
	public static class TwoVolumes extends ShadowContextImpl {
		/**
		 * The folder reported as the second volume; each test sets it before the drawer is opened.
		 */
		static File card;

		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			// Keeps the real first external folder and appends the card, so the app sees two
			// folders to choose from.
			return new File[] {getExternalFilesDir(type), card};
		}
	}

	/** The screen sees each step of a folder move at once; {@code stop} runs when the copy makes its first folder. */
	@Implements(AsyncTask.class)
	public static class StopOnFirstFolder extends ShadowPausedAsyncTask {
		/**
		 * The hook for one test; it runs at most once and is then cleared.
		 */
		static Runnable stop;
		/**
		 * The AsyncTask this shadow stands over; it lets the shadow tell a folder move from other
		 * tasks.
		 */
		@RealObject AsyncTask<?, ?, ?> task;

		@ForType(AsyncTask.class)
		interface Real {
			@Direct void publishProgress(Object... values);
		}

		@Implementation
		protected void publishProgress(Object... values) {
			// Only FolderMoverTask is handled specially; the progress of every other task is
			// passed on untouched.
			boolean move = task instanceof FolderMoverTask;
			// The hook fires on the first report whose second progress value is above zero, the
			// point that the class comment gives as the first folder made.
			if (move && (Integer) values[1] > 0 && stop != null) {
				stop.run();
				// Cleared after one run so that later reports do not repeat the stop.
				stop = null;
			}
			// Forwards to the real publishProgress so that the task's progress still reaches the
			// screen.
			reflector(Real.class, task).publishProgress(values);
			// Idles after each move report so that the screen handles every step before the copy
			// goes on.
			if (move) idle();
		}
	}

	@Before
	public void setUp() throws Exception {
		// Holdings per list come from the comments on the collect lines: 0000111 has 3 in the
		// collection and 1 to buy, and 0000121 has 2 to sell.
		ObjectJobsTest.installEuroCoins();
		MbcApplication.setManagementMode(ViewMode.COLLECTION);
		collect("0000111", 3, 4);    // 3 in the collection (first price type)
		collect("0000111", 1, 8);    // 1 to buy
		collect("0000121", 2, 12);   // 2 to sell
		NoteBean.CreateNote("0000001", "0000011", "0000111", "mint", ViewMode.COLLECTION);
		// Reloads the static note list after the note is written, so it matches the database.
		MbcApplication._NoteBeans = NoteBean.fetchAll();
	}

	/**
	 * Built on the first drawer tap and reused by later taps; JUnit makes a new test instance per
	 * test, so each test gets its own screen.
	 */
	private MainActivity main;

	/** Taps a row of the drawer of the main screen; returns the intent it starts (null if none). */
	private Intent drawer(int id) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle();
		}
		// The tools fragment sits in the left_drawer container; its rows are tapped through the
		// fragment's view.
		Fragment tools = main.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		tools.getView().findViewById(id).performClick();
		idle();
		// Returns null when the tap only showed a dialog or a toast.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void exportCollectionToExcel() throws Exception {
		Intent intent = drawer(R.id.linearlayout_exportCollectionExcel);
		ExcelExportActivity a = Robolectric.buildActivity(ExcelExportActivity.class, intent).setup().get();
		idle();
		// The export file path travels in this extra; the success text embeds the same path.
		String file = intent.getStringExtra("com.calmenia.mbc.MESSAGE_EXCEL_EXPORT_FILE");
		assertEquals(a.getString(R.string.export_collection_excel_success, file), text(a, R.id.textView_export_filename));

		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
			// Each list on its sheet: title row, headings, then one row per object held (count, estimate)
			Sheet collection = wb.getSheet(a.getString(R.string.change_mode_choice_collection));
			// Row 2 is the first data row; cell 2 holds the name, cell 4 the count, and cell 5 the
			// estimate.
			Row r = collection.getRow(2);
			assertEquals("1 euro 2002", r.getCell(2).getStringCellValue());
			assertEquals(3, r.getCell(4).getNumericCellValue(), 0);
			assertEquals(3.0, r.getCell(5).getNumericCellValue(), 0);   // 3 x face value 1
			// The totals row right below the only data row sums E3:E3, Excel's 1-based row 3 being
			// row index 2.
			assertEquals("SUM(E3:E3)", collection.getRow(3).getCell(4).getCellFormula());
			Sheet toBuy = wb.getSheet(a.getString(R.string.change_mode_choice_to_buy));
			assertEquals(1, toBuy.getRow(2).getCell(4).getNumericCellValue(), 0);
			Sheet toSell = wb.getSheet(a.getString(R.string.change_mode_choice_to_sold));
			assertEquals("Germany", toSell.getRow(2).getCell(1).getStringCellValue());
			assertEquals(2, toSell.getRow(2).getCell(4).getNumericCellValue(), 0);
			// Nothing is held for exchange, so that sheet has no data row.
			assertEquals(null, wb.getSheet(a.getString(R.string.change_mode_choice_to_exchange)).getRow(2));
			// On the notes sheet the note follows a single heading row, at row 1.
			Row note = wb.getSheet(a.getString(R.string.note_excel)).getRow(1);
			assertEquals("1 euro 2002", note.getCell(2).getStringCellValue());
			assertEquals("mint", note.getCell(4).getStringCellValue());
		}

		// Open it through the FileProvider (XML onClick openExcelFile)
		a.findViewById(R.id.textView_open_excel_file).performClick();
		// Opening the file fires ACTION_VIEW on a content URI of the app's FileProvider authority.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("com.calmenia.mbc.provider", view.getData().getAuthority());
	}

	@Test
	public void excelTotalsFollowTheirColumnsWhenTheFirstPriceTypeHasNoName() throws Exception {
		// Adds holdings under the second price type, so the workbook has more than one price
		// column.
		collect("0000121", 2, 5);    // 2 in the collection under the second price type
		Intent intent = drawer(R.id.linearlayout_exportCollectionExcel);
		// Set after the drawer tap and before the export screen is built, so the export runs with
		// an empty first price name.
		MbcApplication.arrays_prices_names = new String[] {"", "Face value", "", ""};
		ExcelExportActivity a = Robolectric.buildActivity(ExcelExportActivity.class, intent).setup().get();
		idle();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(intent.getStringExtra("com.calmenia.mbc.MESSAGE_EXCEL_EXPORT_FILE")))) {
			Row total = wb.getSheet(a.getString(R.string.change_mode_choice_collection)).getRow(3);
			// Each total's column letter matches its own cell: cell 4 is E, cell 5 is F, and cell
			// 6 is G, even with the first name empty.
			assertEquals("SUM(E3:E3)", total.getCell(4).getCellFormula());
			assertEquals("SUM(F3:F3)", total.getCell(5).getCellFormula());
			assertEquals("SUM(G3:G3)", total.getCell(6).getCellFormula());
		}
	}

	@Test
	public void excelExportReportsAFileItCannotWrite() {
		Intent intent = drawer(R.id.linearlayout_exportCollectionExcel);
		// A folder created at the file path makes the write fail; mkdirs returning true confirms
		// that it was made.
		assertTrue(new File(intent.getStringExtra("com.calmenia.mbc.MESSAGE_EXCEL_EXPORT_FILE")).mkdirs()); // a folder is in the way
		ExcelExportActivity a = Robolectric.buildActivity(ExcelExportActivity.class, intent).setup().get();
		idle();
		// On failure the screen shows the failure text and hides the link for opening the file.
		assertEquals(a.getString(R.string.export_collection_excel_failed), text(a, R.id.textView_export_filename));
		assertEquals(View.GONE, a.findViewById(R.id.textView_open_excel_file).getVisibility());
	}

	@Test
	public void excelExportForceRefreshReportsToItsObserver() {
		StringBuilder seen = new StringBuilder();
		// Calls the export directly with an observer that records its callbacks; progress is
		// ignored.
		ExcelExport.getInstance().forceRefresh(false, new ExcelExport.ExcelExportObservable() {
			public void onExcelExportStarted() { seen.append("started "); }
			public void onProgress(ExcelExport.ExcelExportStatus status, int percentage) {}
			public void onExcelExportFailed() { seen.append("failed"); }
			public void onExcelExportDone(boolean isExport) { seen.append("done " + isExport); }
		}, RuntimeEnvironment.getApplication(), new File(RuntimeEnvironment.getApplication().getCacheDir(), "collection.xls"));
		idle();
		// Expects a start followed by a done with true, and no failure.
		assertEquals("started done true", seen.toString());
	}

	@Test
	public void summary() {
		Intent intent = drawer(R.id.linearlayout_displaySynthesis);
		SummaryActivity a = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
		idle();
		ListView list = a.findViewById(android.R.id.list);
		// Two rows: a total over all objects, then the one installed catalog.
		assertEquals(2, list.getAdapter().getCount());
		View all = list.getAdapter().getView(0, null, list);
		View coins = list.getAdapter().getView(1, null, list);
		assertEquals(a.getString(R.string.all_objects), text(all, R.id.tvCatalogName));
		assertEquals("Euro coins", text(coins, R.id.tvCatalogName));
		// The catalog has 3 references; only 0000111 is held in the collection, so that count is
		// 1.
		assertEquals(java.text.MessageFormat.format(a.getString(R.string.synthesis_title_nb_ref), 3), text(coins, R.id.tv_nbref_catalog));
		assertEquals(java.text.MessageFormat.format(a.getString(R.string.synthesis_title_nb_ref), 1), text(coins, R.id.tv_nbref_collection));
		// 3 coins at a face value of 1 each give 3.00 EUR; the 2 to sell give 2.00 EUR in the same
		// way.
		assertEquals("3 Face value " + a.getString(R.string.at) + " 3.00 EUR", text(coins, R.id.tv_nbprice_type1_collection));
		assertEquals("2 Face value " + a.getString(R.string.at) + " 2.00 EUR", text(coins, R.id.tv_nbprice_type1_to_sold));
	}

	@Test
	@Config(shadows = TwoVolumes.class)
	public void movePictureStorage() throws Exception {
		// A fresh temporary folder plays the card, so the move starts empty.
		TwoVolumes.card = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
		String internal = MbcApplication.getCurrentPictureFolder();
		// With two folders the tap opens a chooser dialog instead of starting a screen, hence
		// null.
		assertNull(drawer(R.id.linearlayout_changePictureFolder));
		// The chooser lists both folders; pick the card, then confirm
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, chooser.getListView().getCount());
		// Picks position 1, the card, then confirms in a second dialog.
		chooser.getListView().performItemClick(null, 1, 1);
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Source and target are the mbc subfolders of the two volumes; canonical paths make the
		// comparison independent of path spelling.
		assertEquals(new File(internal, "mbc").getCanonicalPath(), intent.getStringExtra("com.calmenia.mbc.MESSAGE_FROM_FOLDER"));
		assertEquals(new File(TwoVolumes.card, "mbc").getCanonicalPath(), intent.getStringExtra("com.calmenia.mbc.MESSAGE_TO_FOLDER"));

		FolderMoveActivity a = Robolectric.buildActivity(FolderMoveActivity.class, intent).setup().get();
		idle();
		assertEquals(a.getString(R.string.folder_moved), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// After the move the current picture folder is the card, the coin picture exists there,
		// and the internal mbc folder is gone.
		assertEquals(TwoVolumes.card.getCanonicalPath(), new File(MbcApplication.getCurrentPictureFolder()).getCanonicalPath());
		assertTrue(new File(TwoVolumes.card, "mbc/0000001/0000011/0000111.png").isFile());
		assertFalse(new File(internal, "mbc").exists());
	}

	/** Moves the picture folder to a new one, stopped by {@code stop} during the copy: nothing moves. */
	private FolderMoveActivity moveAndStop(Runnable stop) throws Exception {
		File from = new File(MbcApplication.getCurrentPictureFolder(), "mbc");
		// The target is a new temporary folder, so "to.exists() is false" shows that nothing was
		// written there.
		File to = new File(RuntimeEnvironment.getTempDirectory().create("card").toFile(), "mbc");
		// Set before the screen is built so that the first folder report of the copy triggers it.
		StopOnFirstFolder.stop = stop;
		FolderMoveActivity a = Robolectric.buildActivity(FolderMoveActivity.class, new Intent()
				.putExtra("com.calmenia.mbc.MESSAGE_FROM_FOLDER", from.getPath())
				.putExtra("com.calmenia.mbc.MESSAGE_TO_FOLDER", to.getPath())).setup().get();
		idle();
		// After the stop the source picture is still in place and the target folder was never left
		// behind.
		assertTrue(new File(from, "0000001/0000011/0000111.png").isFile());
		assertFalse(to.exists());
		return a;
	}

	@Test
	@Config(shadows = StopOnFirstFolder.class)
	public void stopMovePictureStorage() throws Exception {
		// what the screen's stop does once confirmed
		FolderMoveActivity a = moveAndStop(() -> FolderMover.getInstance().setFolderMoveStatus(FolderMover.FolderMoveStatus.CANCELING));
		assertEquals(a.getString(R.string.folder_not_moved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = StopOnFirstFolder.class)
	public void cancelMovePictureStorage() throws Exception {
		moveAndStop(() -> {
			FolderMover.getInstance().cancelTask();
			// Thread.interrupted clears the interrupt flag, so later blocking calls in the test
			// are not cut short.
			Thread.interrupted(); // the cancel interrupts the copy's thread, here the test's own
		});
	}

	@Test
	public void movingAndNewsNeedASecondFolderAndTheNetwork() {
		// The default device has one volume, so the tap only shows the only_one_sdcard toast.
		assertNull(drawer(R.id.linearlayout_changePictureFolder));
		assertEquals(main.getString(R.string.only_one_sdcard), ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so the RSS row shows a toast and
		// starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(drawer(R.id.linearlayout_rss));
		assertEquals(main.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rssRestoredAfterProcessDeath() throws Exception {
		StandInServer.start(null); // the feeds
		Intent intent = drawer(R.id.linearlayout_rss);
		android.os.Bundle saved = new android.os.Bundle();
		// The saved state says the download had finished while the static list is null; the screen
		// still lists the 3 items, so that flag alone does not make it use the missing list.
		saved.putBoolean("is_downloading_rss_finished", true);
		MbcApplication._RssBeans = null; // the process was killed: the static list is gone
		AllRssActivity a = Robolectric.buildActivity(AllRssActivity.class, intent).setup(saved).get();
		idle();
		assertEquals(3, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void rssSortedByDateInAnyLanguage() throws Exception {
		Locale before = Locale.getDefault();
		// The try/finally restores the default locale, so later tests in the same JVM run with the
		// locale they started with.
		Locale.setDefault(Locale.FRANCE); // the feeds' English day and month names stay readable
		try {
			// Runs the whole RSS test body under the French locale.
			rss();
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void rss() throws Exception {
		StandInServer.start(null); // the feeds
		Intent intent = drawer(R.id.linearlayout_rss);
		AllRssActivity a = Robolectric.buildActivity(AllRssActivity.class, intent).setup().get();
		idle();
		ListView list = a.findViewById(android.R.id.list);
		// Three items from the feeds, newest first, each with the theme of its feed.
		assertEquals(3, list.getAdapter().getCount());
		// Newest first, with the theme of its feed
		assertEquals("FAQ: How do I share my collection?", text(list.getChildAt(0), R.id.textView_rss_title));
		assertEquals("Tips", text(list.getChildAt(0), R.id.textView_rss_theme));

		// Tapping the second row opens the detail screen on page 1, under that item's feed title.
		list.performItemClick(list.getChildAt(1), 1, 1);
		RssDetailActivity d = Robolectric.buildActivity(RssDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("News", d.getTitle().toString());
		androidx.viewpager.widget.ViewPager pager = d.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		shadowOf(d).clickMenuItem(R.id.menu_item_share_id);
		// Sharing goes through a chooser, whose EXTRA_INTENT holds the share intent with subject
		// "theme / title".
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("News / Bird stamps", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("A premium catalog of garden bird stamps."));
	}
}
