package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.CatalogSupport.EURO;
import static com.calmenia.mbc.gui.CatalogSupport.EURO_REF;
import static com.calmenia.mbc.gui.CatalogSupport.catalogNamed;
import static com.calmenia.mbc.gui.CatalogSupport.save;
import static com.calmenia.mbc.gui.StartSupport.answer;
import static com.calmenia.mbc.gui.StartSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.DownloadedCatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.task.catalogExportExcel.CatalogExportExcel;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.pdfExport.PdfExport;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Official, personal and cloud catalogs, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

	/** The next activity a screen started, skipping WaitingActivity (started only to refresh the caller). */
	private static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, and null means nothing more was
		// started.
		Intent i = shadowOf(a).getNextStartedActivity();
		// Recursion skips any number of WaitingActivity intents in a row.
		return (i != null && i.getComponent().getClassName().equals(WaitingActivity.class.getName())) ? started(a) : i;
	}

	/** Builds the screen an intent names, as the system does when the app starts it. */
	private static <T extends Activity> ActivityController<T> screen(Class<T> c, Intent i) {
		// Fails at once when the intent names a different screen from the one expected.
		assertEquals(c.getName(), i.getComponent().getClassName());
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		idle();
		return a;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return screen(c, i).get();
	}

	/** The user comes back to a screen (it resumes and refreshes). */
	private static <T extends Activity> T back(ActivityController<T> a) {
		a.pause().resume();
		idle();
		return a.get();
	}

	private static boolean shows(View v, String text) {
		// Only an exact match of the whole text counts.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
		// Depth-first search through every child view, so text inside nested layouts is found.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** The list of the visible page; with a row showing text, taps it when tap is set, else returns it. */
	private static View row(FragmentActivity a, String text, boolean tap) {
		ListView list = StartSupport.visibleList(a);
		// The list is drawn first so its child views exist to be searched.
		StartSupport.draw(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				// The child index is passed as both position and id; it equals the adapter
				// position only while the first row shown is item 0.
				if (tap) list.performItemClick(list.getChildAt(i), i, i);
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The catalogs tab of the main screen (swiped to by the user). */
	private static MainActivity catalogsTab(ActivityController<MainActivity> main) {
		((ViewPager) back(main).findViewById(R.id.pager)).setCurrentItem(1);
		// idle lets the page change and its list load finish.
		idle();
		return main.get();
	}

	/** Opens a catalog row's popup (XML onClick manageNote) and picks item; returns the next screen started. */
	private static Intent catalogMenu(MainActivity main, String catalog, int item) {
		// imageView15 opens the catalog row's popup; the chosen item is then sent to
		// onMenuItemClick directly.
		row(main, catalog, false).findViewById(R.id.imageView15).performClick();
		main.onMenuItemClick(new RoboMenuItem(item));
		idle();
		// Returns the screen the item started, or null when it started none.
		return started(main);
	}

	private static void note(Intent intent, String text) {
		NoteActivity a = open(NoteActivity.class, intent);
		((EditText) a.findViewById(R.id.editText3)).setText(text);
		// Validating saves the note for whatever the intent points at.
		shadowOf(a).clickMenuItem(R.id.menu_validate_id);
	}

	private static List<String> notes(String catalogRef) {
		List<String> texts = new ArrayList<String>();
		for (NoteBean n : NoteBean.fetchFromCatalogReference(catalogRef)) {
			// Notes with a null or empty description are skipped, so only notes holding text are
			// counted.
			if (n.description != null && n.description.length() > 0) texts.add(n.description);
		}
		return texts;
	}

	@Test
	public void downloadListRefusePremiumInstallFree() throws Exception {
		AllCatalogsToDownloadActivity list = CatalogSupport.openDownloadList(StartSupport.firstRun("j14@mail.test", "tester").get());
		assertEquals(2, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
		CatalogSupport.tap(list, CatalogSupport.BIRDS); // price="premium", user not premium
		assertEquals(list.getString(R.string.permitted_only_for_premium),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		CatalogSupport.tap(list, EURO);
		// Installing stores the catalog, its 3 objects, one downloaded-package record and the
		// pictures.
		assertEquals(EURO, CatalogBean.fetchFromCatalogReference(EURO_REF).get(0).name);
		assertEquals(3, ObjectBean.fetchFromCatalogReference(EURO_REF).size());
		assertEquals(1, DownloadedCatalogBean.fetchAll().size());
		assertTrue(new File(MbcApplication.getCurrentPictureFolder(), "mbc/0000001/0000011/0000111.png").isFile());
		// The package zip is removed once installed.
		assertFalse(new File(MbcApplication.getCurrentPictureFolder(), "mbc/EURO_COINS.zip").exists());
	}

	@Test
	public void cancelDownload() throws Exception {
		AllCatalogsToDownloadActivity list = CatalogSupport.openDownloadList(StartSupport.firstRun("j14c@mail.test", "tester").get());
		// A single background thread runs the AsyncTasks, so the download can block there while
		// the test thread goes on.
		ExecutorService background = Executors.newSingleThreadExecutor();
		CountDownLatch connecting = new CountDownLatch(1);
		ResponseCache.setDefault(new ResponseCache() { // holds the package download until the test cancels it
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				// Only the package zip request is held; every other request goes through at once.
				if (uri.getPath().endsWith(".zip")) {
					// Tells the test that the download has reached the server request.
					connecting.countDown();
					try {
						Thread.sleep(120000);
					} catch (InterruptedException e) {
						// the cancel interrupts the download task
					}
				}
				// null means nothing is cached, so the request then goes to the server as usual.
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		CatalogDownloadActivity progress;
		try {
			ShadowPausedAsyncTask.overrideExecutor(background);
			CatalogSupport.tap(list, EURO);
			// Waits until the download is blocked in the request.
			assertTrue(connecting.await(30, TimeUnit.SECONDS)); // generous: a slow machine
			idle();
			// A second tap on the entry being downloaded opens the progress screen instead of a
			// new download.
			CatalogSupport.tap(list, EURO); // the running download: its progress screen
			progress = open(CatalogDownloadActivity.class, shadowOf(list).getNextStartedActivity());
			assertEquals(progress.getString(R.string.downloading), ((TextView) progress.findViewById(R.id.text5)).getText().toString());
			shadowOf(progress).clickMenuItem(R.id.menu_cancel_id);
			// Confirms the cancel question.
			answer(AlertDialog.BUTTON_POSITIVE);
			background.shutdown();
			assertTrue(background.awaitTermination(30, TimeUnit.SECONDS)); // long before the hold ends: the cancel interrupted it
			idle();
		} finally {
			// Restored in finally so later tests' connections are not held by this hook.
			ResponseCache.setDefault(null);
		}
		assertEquals(progress.getString(R.string.cancel_downloading), ShadowToast.getTextOfLatestToast());
		assertTrue(progress.isFinishing());
		assertFalse(CatalogLoader.getInstance().isDownloadInProgress());
		// After the cancel nothing of the catalog is stored: no catalog, no package record, no
		// zip.
		assertTrue(CatalogBean.fetchFromCatalogReference(EURO_REF).isEmpty());
		assertTrue(DownloadedCatalogBean.fetchAll().isEmpty());
		assertFalse(new File(MbcApplication.getCurrentPictureFolder(), "mbc/EURO_COINS.zip").exists());
	}

	@Test
	public void installUpdateOfNewPackageVersion() throws Exception {
		CatalogSupport.installEuroCoins("j15@mail.test");
		File index = new File(StandInServer.start(null).getWorkDir(), "catalogs/mbc/catalogs.xml");
		// The original bytes are kept so the finally block can restore the index.
		byte[] served = Files.readAllBytes(index.toPath());
		try {
			// Raises the served package_version from 1 to 2, so the installed version 1 is
			// reported as outdated.
			Files.write(index.toPath(), new String(served, StandardCharsets.UTF_8)
					.replace("package_version=\"1\"", "package_version=\"2\"").getBytes(StandardCharsets.UTF_8));
			MainActivity main = CatalogSupport.restart().get(); // the main screen checks the index at start
			TextView update = main.findViewById(R.id.textViewCheckUpdateAvailable);
			assertEquals(View.VISIBLE, update.getVisibility());
			assertEquals(main.getString(R.string.update_catalogue_available, EURO), update.getText().toString());
			update.performClick();
			open(AllCatalogsToDownloadActivity.class, started(main)); // installs the waiting update
		} finally {
			// Restores the index even if an assert above failed.
			Files.write(index.toPath(), served);
		}
		// The installed record now holds version 2, with objects and pictures in place again.
		assertEquals("2", DownloadedCatalogBean.fetchAll().get(0).package_version);
		assertEquals(3, ObjectBean.fetchFromCatalogReference(EURO_REF).size());
		assertTrue(new File(MbcApplication.getCurrentPictureFolder(), "mbc/0000001/0000011/0000111.png").isFile());
	}

	@Test
	public void removeCatalogAfterACancel() throws Exception {
		MainActivity main = catalogsTab(CatalogSupport.installEuroCoins("j16@mail.test"));
		catalogMenu(main, EURO, R.id.menu_remove_catalog_id);
		// Declining the removal question starts nothing.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(started(main));
		catalogMenu(main, EURO, R.id.menu_remove_catalog_id);
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent remove = started(main);

		List<Runnable> queued = new ArrayList<Runnable>(); // the remover waits: cancelled before it runs
		// Tasks are only collected, not run, so the cancel below comes before the remover works.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		CatalogRemoveActivity screen = open(CatalogRemoveActivity.class, remove);
		shadowOf(screen).clickMenuItem(R.id.menu_cancel_id);
		// The queued tasks run only after the cancel, which must make them leave the catalog in
		// place.
		queued.forEach(Runnable::run);
		idle();
		assertTrue(screen.isFinishing());
		// The cancelled remove left the catalog stored.
		assertEquals(1, CatalogBean.fetchFromCatalogReference(EURO_REF).size());

		// Tasks now run inline, so the remover finishes within open().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The same intent is used again for a removal that runs to the end.
		open(CatalogRemoveActivity.class, remove);
		assertTrue(CatalogBean.fetchFromCatalogReference(EURO_REF).isEmpty());
		assertTrue(ObjectBean.fetchFromCatalogReference(EURO_REF).isEmpty());
		assertTrue(DownloadedCatalogBean.fetchAll().isEmpty());
		assertFalse(new File(MbcApplication.getCurrentPictureFolder(), "mbc/" + EURO_REF).exists());
	}

	@Test
	public void createPersonalCatalogWithIconAndModify() throws Exception {
		CatalogSupport.openDownloadList(StartSupport.firstRun("j17@mail.test", "tester").get()); // brings the official icons
		ActivityController<MainActivity> controller = CatalogSupport.restart(); // which join the icon list at start
		MainActivity main = catalogsTab(controller);
		shadowOf(main).clickMenuItem(R.id.menu_add_new_catalog_id);
		AddModifyElementActivity create = open(AddModifyElementActivity.class, started(main));
		((EditText) create.findViewById(R.id.editText_catalog_name)).setText("My coins");
		create.findViewById(R.id.imageView_selected_icon).performClick();
		// The icon picker is started for a result and is not launched; its intent is taken here.
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		SelectIconActivity icons = open(SelectIconActivity.class, pick);
		GridView grid = icons.findViewById(R.id.gridview_all_icons);
		// The third icon, position 2, is the one chosen.
		grid.performItemClick(null, 2, 2); // catalog_00, catalog_0000001, catalog_0000002
		// Hands the picker's result back to the create screen as the system would.
		shadowOf(create).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		shadowOf(create).clickMenuItem(R.id.menu_ok_id);
		idle();
		CatalogBean mine = catalogNamed("My coins");
		assertEquals("P", mine.isCatalogPerso);
		assertEquals("catalog_0000002.png", mine.icon_filename);

		main = catalogsTab(controller);
		// Renaming through the modify item must keep the chosen icon.
		save(catalogMenu(main, "My coins", R.id.menu_modify_catalog_id), R.id.editText_catalog_name, "My old coins");
		CatalogBean renamed = CatalogBean.fetchFromCatalogReference(mine.reference).get(0);
		assertEquals("My old coins", renamed.name);
		assertEquals("catalog_0000002.png", renamed.icon_filename);
	}

	@Test
	public void notesOnCatalogSublevelAndObject() throws Exception {
		ActivityController<MainActivity> controller = CatalogSupport.installEuroCoins("j18@mail.test");
		MainActivity main = catalogsTab(controller);
		note(catalogMenu(main, EURO, R.id.menu_add_note_id), "whole set");
		// Tapping the catalog row opens its sublevels.
		row(main, EURO, true);
		AllSublevelsActivity sublevels = open(AllSublevelsActivity.class, started(main));
		// imageView2 opens a sublevel row's popup, whose note item is then sent directly.
		row(sublevels, "France", false).findViewById(R.id.imageView2).performClick();
		sublevels.onMenuItemClick(new RoboMenuItem(R.id.menu_add_note_id));
		note(started(sublevels), "mint sets");
		row(sublevels, "France", true);
		ActivityController<AllObjectsActivity> objects = screen(AllObjectsActivity.class, started(sublevels));
		row(objects.get(), "1 euro 2002", false).findViewById(R.id.imageView2).performClick();
		objects.get().onMenuItemClick(new RoboMenuItem(R.id.menu_add_note_id));
		note(started(objects.get()), "worn");
		// Notes on the catalog, a sublevel and an object are all found under the catalog
		// reference.
		assertEquals(3, notes(EURO_REF).size());

		// The objects screen is refreshed first so its row popup offers removal of the new note.
		row(back(objects), "1 euro 2002", false).findViewById(R.id.imageView2).performClick();
		objects.get().onMenuItemClick(new RoboMenuItem(R.id.menu_remove_note_id));
		assertEquals(2, notes(EURO_REF).size());
		assertFalse(notes(EURO_REF).contains("worn"));

		// The catalog popup's remove-all item deletes the notes of the catalog, its sublevel and
		// its object.
		catalogMenu(catalogsTab(controller), EURO, R.id.menu_remove_all_notes_id);
		assertTrue(notes(EURO_REF).isEmpty());
	}

	@Test
	public void catalogToPdf() throws Exception {
		MainActivity main = catalogsTab(CatalogSupport.installEuroCoins("j19@mail.test"));
		Intent export = catalogMenu(main, EURO, R.id.menu_save_as_pdf_id);
		PdfExportActivity screen = open(PdfExportActivity.class, export);
		// Path of the written PDF, passed to the export screen.
		String file = export.getStringExtra("com.calmenia.mbc.PDF_EXPORT_FILE");
		assertEquals(screen.getString(R.string.export_pdf_success, file), ((TextView) screen.findViewById(R.id.textView_export_filename)).getText().toString());
		// PdfReader numbers pages from 1, hence the loop bounds.
		PdfReader reader = new PdfReader(file);
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
		}
		reader.close();
		// The text must hold the catalog, both sublevels and two object names.
		for (String s : new String[] {EURO, "France", "Germany", "1 euro 2002", "2 euro 2002"}) {
			assertTrue(s + " in " + text, text.toString().contains(s));
		}
		screen.findViewById(R.id.textView_open_pdf_file).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The open link starts a viewer with a content Uri, not a file path.
		assertEquals("content", view.getData().getScheme());
	}

	/** Creates "My stamps" (sublevel Birds, object Robin), exports it to Excel and publishes it; returns the download list showing it. */
	private static AllCatalogsToDownloadActivity publishMyStamps(String email) throws Exception {
		ActivityController<MainActivity> controller = StartSupport.firstRun(email, "tester");
		MainActivity main = catalogsTab(controller);
		shadowOf(main).clickMenuItem(R.id.menu_add_new_catalog_id);
		save(started(main), R.id.editText_catalog_name, "My stamps");
		// The main screen is brought back to the catalogs tab so the new catalog's row is drawn.
		main = catalogsTab(controller);
		row(main, "My stamps", true);
		ActivityController<AllSublevelsActivity> sublevels = screen(AllSublevelsActivity.class, started(main));
		shadowOf(sublevels.get()).clickMenuItem(R.id.menu_add_new_sublevel_id);
		save(started(sublevels.get()), R.id.editText_sublevel_name, "Birds");
		// back() refreshes the sublevel list so the new "Birds" row can be tapped.
		row(back(sublevels), "Birds", true);
		AllObjectsActivity objects = open(AllObjectsActivity.class, started(sublevels.get()));
		shadowOf(objects).clickMenuItem(R.id.menu_add_new_object_id);
		save(started(objects), R.id.edt_object_name, "Robin");

		// Excel export, then publish (/cloud/upload uploads, /cloud/add registers)
		main = catalogsTab(controller);
		Intent intent = catalogMenu(main, "My stamps", R.id.menu_save_as_excel_id);
		CatalogExportExcelActivity export = open(CatalogExportExcelActivity.class, intent);
		// The export wrote the workbook at the path the intent names.
		assertTrue(new File(intent.getStringExtra("com.calmenia.mbc.EXCEL_EXPORT_FILE")).isFile());
		export.findViewById(R.id.textView_publish_catalog_excel_file).performClick();
		idle();
		// The file name text view reports the successful upload with the catalog's name.
		assertEquals(export.getString(R.string.upload_catalog_success, "My stamps"),
				((TextView) export.findViewById(R.id.textView_catalog_export_excel_filename)).getText().toString());
		AllCatalogsToDownloadActivity list = CatalogSupport.openDownloadList(main); // /cloud/list lists it first
		// The first entry of the shared list is the cloud one, with reference "mbc_cloud".
		CatalogToDownloadBean cloud = MbcApplication._CatalogToDownloadBeans.get(0);
		assertEquals("mbc_cloud", cloud.reference);
		assertEquals("My stamps", cloud.name);
		return list;
	}

	@Test
	public void personalCatalogToExcelAndCloudThenInstallIt() throws Exception {
		AllCatalogsToDownloadActivity list = publishMyStamps("j20@mail.test");

		// Install it (the .xls from /catalogs/<product>/), as a new catalog beside the local one of the same name
		CatalogSupport.tap(list, "My stamps");
		CatalogCloudDownloaderActivity download = open(CatalogCloudDownloaderActivity.class, started(list));
		answer(AlertDialog.BUTTON_NEGATIVE); // "create"
		assertEquals(download.getString(R.string.import_catalog_as_excel_done), ShadowToast.getTextOfLatestToast());
		// Counts catalogs named "My stamps" whose first object is "Robin": the local one plus the
		// installed one give 2; a catalog of that name with no objects would make get(0) throw.
		int withRobin = 0;
		for (CatalogBean c : CatalogBean.fetchAll()) {
			if (c.name.equals("My stamps") && ObjectBean.fetchFromCatalogReference(c.reference).get(0).name.equals("Robin")) withRobin++;
		}
		assertEquals(2, withRobin);
	}

	@Test
	public void cloudInstallGoesOnWhenTheScreenTurnsDuringTheCheck() throws Exception {
		AllCatalogsToDownloadActivity list = publishMyStamps("j21@mail.test");
		CatalogSupport.tap(list, "My stamps");
		Intent intent = started(list);
		// A list holds the controller so the lambda below can fill it.
		List<ActivityController<CatalogCloudDownloaderActivity>> download = new ArrayList<>();
		// start builds the cloud downloader; during recreates it while its .xls download is held
		// in the check.
		whileDownloading(".xls", () -> download.add(screen(CatalogCloudDownloaderActivity.class, intent)),
				() -> download.get(0).recreate()); // the user turns the phone during the check
		answer(AlertDialog.BUTTON_NEGATIVE); // "create"
		assertEquals(list.getString(R.string.import_catalog_as_excel_done), ShadowToast.getTextOfLatestToast());
		assertEquals(2, CatalogBean.fetchAll().stream().filter(c -> c.name.equals("My stamps")).count());
	}

	@Test
	public void cloudScreenOpenedDuringADownloadStartsNothing() throws Exception {
		AllCatalogsToDownloadActivity list = CatalogSupport.openDownloadList(StartSupport.firstRun("j22@mail.test", "tester").get());
		// The tap starts the EURO package download; during runs while the zip request is held.
		whileDownloading(".zip", () -> CatalogSupport.tap(list, EURO), () -> {
			Intent cloud = new Intent(list, CatalogCloudDownloaderActivity.class).putExtra("com.calmenia.mbc.MESSAGE", "My stamps");
			// A cloud screen opened while a download runs finishes at once.
			assertTrue(open(CatalogCloudDownloaderActivity.class, cloud).isFinishing());
			assertEquals("EURO_COINS.zip", MbcApplication._CatalogRefCurrentlyDownloaded); // the list still marks the download
		});
		// Once released, the first download completes normally and installs the 3 objects.
		assertEquals(3, ObjectBean.fetchFromCatalogReference(EURO_REF).size());
	}

	/** Runs start with the tasks on a background thread, then during while the first download of a file ending in suffix waits; then lets it go. */
	private static void whileDownloading(String suffix, Runnable start, Runnable during) throws Exception {
		ExecutorService background = Executors.newSingleThreadExecutor();
		// connecting tells the test the request is held; release lets it go.
		CountDownLatch connecting = new CountDownLatch(1), release = new CountDownLatch(1);
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				// Only the first matching request is held; later ones, with connecting already at
				// 0, go through.
				if (uri.getPath().endsWith(suffix) && connecting.getCount() > 0) {
					connecting.countDown();
					try {
						// The hold ends after 30 seconds at most, even if release never comes.
						release.await(30, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// a cancel interrupts the task
					}
				}
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		try {
			ShadowPausedAsyncTask.overrideExecutor(background);
			start.run();
			assertTrue(connecting.await(30, TimeUnit.SECONDS));
			idle();
			// during runs on the test thread while the download thread is blocked.
			during.run();
			release.countDown();
			background.shutdown();
			assertTrue(background.awaitTermination(30, TimeUnit.SECONDS));
			idle();
		} finally {
			ResponseCache.setDefault(null);
			// Tasks run inline again for whatever follows.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	@Test
	public void forceRefreshReportsToItsObserver() {
		// Tasks run inline on the test thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StringBuilder seen = new StringBuilder();
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		PdfExport.getInstance().forceRefresh(false, new PdfExport.PdfExportObservable() {
			public void onPdfExportStarted() { seen.append("pdf "); }
			public void onProgress(PdfExport.PdfExportStatus status, int nbMedia) {}
			public void onPdfExportFailed() { seen.append("failed "); }
			public void onPdfExportDone(boolean result) { seen.append(result + " "); }
		}, RuntimeEnvironment.getApplication(), "none", new File(cache, "none.pdf"));
		CatalogExportExcel.getInstance().forceRefresh(false, new CatalogExportExcel.CatalogExportExcelObservable() {
			public void onCatalogExportExcelStarted() { seen.append("excel "); }
			public void onProgress(CatalogExportExcel.CatalogExportExcelStatus status) {}
			public void onCatalogExportExcelDone(boolean result) { seen.append(result); }
			public void onCatalogExportExcelFailed() { seen.append("failed"); }
		}, RuntimeEnvironment.getApplication(), "none", new File(cache, "none.xls"));
		idle();
		// Both started marks come before both results, so the done callbacks arrive only once idle
		// runs the main looper.
		assertEquals("pdf excel true false", seen.toString()); // no catalog "none": an empty pdf, no sheet
	}
}
