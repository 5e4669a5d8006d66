/*
 * Robolectric tests that start the app from a first run and drive the main screen, the sublevel
 * screen and the export, import and cloud screens through taps and menu items, then check the
 * stored beans. Started screens are never launched by themselves: each test takes the next started
 * intent with next() and builds that activity by hand, so the order of taps and next() calls must
 * match the order in which screens start. The helpers share the main controller and the last
 * sublevel screen: tab() and export() refresh the main screen, open() records the sublevel screen,
 * and back() resumes that recorded screen. open() must therefore run before back().
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.CatalogSupport.catalogNamed;
import static com.calmenia.mbc.gui.CatalogSupport.collect;
import static com.calmenia.mbc.gui.CatalogSupport.save;
import static com.calmenia.mbc.gui.StartSupport.answer;
import static com.calmenia.mbc.gui.StartSupport.idle;
import static com.calmenia.mbc.gui.StartSupport.visibleList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.CollectionBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import standin.StandInServer;

/** Cloud unpublish, Excel import, and the sublevel screen's actions, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CatalogImportAndSublevelTest {
	/**
	 * Account address passed to StartSupport.firstRun in setUp, so each test starts from a new
	 * first run with this account.
	 */
	private static final String EMAIL = "jobs2@mail.test";
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Set by open() and read by back(); calling back() before any open() dereferences null.
	 */
	private ActivityController<AllSublevelsActivity> sublevelScreen;

	@Before
	public void setUp() throws Exception {
		// firstRun returns the controller of the already set-up main screen; it is kept so the
		// screen can be paused and resumed as on a return.
		controller = StartSupport.firstRun(EMAIL, "tester");
		main = controller.get();
	}

	/** The stand-in's sample official catalog, installed by the package reader as a download does. */
	private static void euroCoins() throws Exception {
		// Tests that use this catalog rely on its sublevels "France" and "Germany" and on object
		// references such as 0000111, 0000112 and 0000121.
		CatalogSupport.readPackage("EURO_COINS");
	}

	/** The next started activity of that class (others started in between are skipped). */
	private static Intent next(Class<?> c) {
		Intent i;
		// getNextStartedActivity removes each intent it returns, so intents for other classes are
		// dropped for good, and null ends the loop once the queue is empty.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("not started: " + c.getSimpleName());
		return null;
	}

	private static SublevelBean sublevel(String catalogRef, String name) {
		// Linear search by exact name; the first match wins and null comes back when no sublevel
		// has the name, so callers that read .reference then throw.
		for (SublevelBean s : SublevelBean.fetchFromCatalogReference(catalogRef)) {
			if (s.name.equals(name)) {
				return s;
			}
		}
		return null;
	}

	/** The main screen's tab (1 catalogs, 2 collection, 3 to buy...) after a return to the screen. */
	private ListView tab(int page) {
		// The pause and resume make the main screen refresh its lists as it does when the user
		// comes back to it; the page switch is done without animation.
		controller.pause().resume();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page, false);
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Each catalog list fragment carries its page in the "viewpager_main" argument; the
			// first fragment with the wanted page is used.
			if (f instanceof MainCatalogListFragment && f.getArguments().getInt("viewpager_main") == page) {
				return ((ListFragment) f).getListView();
			}
		}
		fail("no tab " + page);
		return null;
	}

	/**
	 * Returns the adapter index of the first item with that name, or -1 when none matches.
	 */
	private static int position(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// The lists hold catalogs, sublevels or catalogs to download; an item of any other
			// type fails the cast with a ClassCastException.
			String n = o instanceof CatalogBean ? ((CatalogBean) o).name : o instanceof SublevelBean ? ((SublevelBean) o).name : ((CatalogToDownloadBean) o).name;
			if (n.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The row of that name, as the list draws it. */
	private static View row(ListView list, String name) {
		int i = position(list.getAdapter(), name);
		// Fails with the missing name as message, before getView could be asked for index -1.
		assertTrue(name, i >= 0);
		// With a null convert view the adapter builds a new row, so its child views can be found
		// and clicked without a layout pass.
		return list.getAdapter().getView(i, null, list);
	}

	/** A tap on the catalog in a main tab opens its sublevels. */
	private AllSublevelsActivity open(int page, String catalogName) {
		ListView list = tab(page);
		// The click passes a null view and id 0; when the name is absent the position is -1.
		list.performItemClick(null, position(list.getAdapter(), catalogName), 0);
		// The sublevel screen is built from the intent the tap queued, and setup takes it through
		// create, start and resume.
		sublevelScreen = Robolectric.buildActivity(AllSublevelsActivity.class, next(AllSublevelsActivity.class)).setup();
		return sublevelScreen.get();
	}

	/** Back on the sublevel screen from the screen it started. */
	private AllSublevelsActivity back() {
		// A pause and resume of the recorded screen, so it reloads what the started screen
		// changed.
		sublevelScreen.pause().resume();
		idle();
		return sublevelScreen.get();
	}

	/** Row popup (XML onClick manageNote) of the sublevel, then one of its items. */
	private static void popup(AllSublevelsActivity a, String sublevelName, int itemId) {
		row(visibleList(a), sublevelName).findViewById(R.id.imageView2).performClick();
		// The popup's own click is not performed; onMenuItemClick is called with a fake item of
		// that id, as the popup would call it.
		a.onMenuItemClick(new RoboMenuItem(itemId));
		idle();
	}

	/** A personal catalog from the main menu. */
	private CatalogBean personalCatalog(String name) {
		// The menu item queues an AddModifyElementActivity intent, which save() fills in with the
		// name and completes.
		shadowOf(main).clickMenuItem(R.id.menu_add_new_catalog_id);
		save(next(AddModifyElementActivity.class), R.id.editText_catalog_name, name);
		return catalogNamed(name);
	}

	/** The sublevel screen's add menu. */
	private static void addSublevel(AllSublevelsActivity a, String name) {
		shadowOf(a).clickMenuItem(R.id.menu_add_new_sublevel_id);
		save(next(AddModifyElementActivity.class), R.id.editText_sublevel_name, name);
	}

	/** A tap on the sublevel, then the objects screen's add menu for each name. */
	private static void addObjects(AllSublevelsActivity a, String sublevelName, String... names) {
		ListView list = visibleList(a);
		list.performItemClick(null, position(list.getAdapter(), sublevelName), 0);
		// Each add below queues its own AddModifyElementActivity intent, taken in turn by next().
		AllObjectsActivity objects = Robolectric.buildActivity(AllObjectsActivity.class, next(AllObjectsActivity.class)).setup().get();
		for (String name : names) {
			shadowOf(objects).clickMenuItem(R.id.menu_add_new_object_id);
			save(next(AddModifyElementActivity.class), R.id.edt_object_name, name);
		}
	}

	/** The catalog row popup's Excel export; returns the export screen once done. */
	private CatalogExportExcelActivity export(String catalogName) {
		// imageView15 is the popup button of a catalog row on the catalogs tab (page 1).
		row(tab(1), catalogName).findViewById(R.id.imageView15).performClick();
		main.onMenuItemClick(new RoboMenuItem(R.id.menu_save_as_excel_id));
		CatalogExportExcelActivity a = Robolectric.buildActivity(CatalogExportExcelActivity.class, next(CatalogExportExcelActivity.class)).setup().get();
		idle();
		// The publish link becomes visible once the export has run, so this assert also proves the
		// idle above let the export finish.
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView_publish_catalog_excel_file).getVisibility());
		return a;
	}

	private static CollectionBean counts(String objectRef) {
		// Reads the first object with that reference and returns its collection counts.
		return ObjectBean.fetchFromObjectReference(objectRef).get(0).collection;
	}

	@Test
	public void unpublishCloudCatalog() {
		personalCatalog("Cloud coins");
		export("Cloud coins").findViewById(R.id.textView_publish_catalog_excel_file).performClick(); // /cloud/upload, /cloud/add
		idle();

		main.findViewById(R.id.linearlayout_download).performClick();
		ActivityController<AllCatalogsToDownloadActivity> screen = Robolectric.buildActivity(AllCatalogsToDownloadActivity.class, next(AllCatalogsToDownloadActivity.class)).setup();
		idle();
		ListView list = screen.get().findViewById(android.R.id.list);
		// Only a cloud entry is expected to show this icon; the assert checks it is visible for
		// the published catalog.
		View cloud = row(list, "Cloud coins").findViewById(R.id.imageViewatalogMBCCloud);
		assertEquals(View.VISIBLE, cloud.getVisibility());
		cloud.performClick();
		// Confirms the removal question, which queues the remover screen.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent remove = next(CatalogCloudRemoverActivity.class);
		// The URL carries the name form-encoded, with the space written as "+".
		assertTrue(remove.getStringExtra("com.calmenia.mbc.URL").contains("&name=Cloud+coins"));
		CatalogCloudRemoverActivity remover = Robolectric.buildActivity(CatalogCloudRemoverActivity.class, remove).setup().get();
		idle();
		// The remover finishes by itself once its request is done.
		assertTrue(remover.isFinishing());

		shadowOf(screen.get()).receiveResult(remove, Activity.RESULT_OK, null); // the list is read again (/cloud/list)
		idle();
		// The published catalog is gone from the reloaded list while the official "Euro coins"
		// entry is still offered.
		assertEquals(-1, position(list.getAdapter(), "Cloud coins"));
		assertTrue(position(list.getAdapter(), "Euro coins") >= 0);
	}

	@Test
	public void publishReportsAnUploadTheServerRefuses() throws Exception {
		personalCatalog("Refused coins");
		CatalogExportExcelActivity a = export("Refused coins");
		// Only the file name is kept, since the server stores the upload under that name in its
		// cloud folder.
		String xls = new File(a.getIntent().getStringExtra("com.calmenia.mbc.EXCEL_EXPORT_FILE")).getName();
		File inTheWay = new File(StandInServer.start(null).getWorkDir(), "cloud/mbc/files/" + xls);
		assertTrue(inTheWay.mkdirs()); // the server cannot store it
		a.findViewById(R.id.textView_publish_catalog_excel_file).performClick();
		idle();
		// Removes only the last directory; the parents made by mkdirs stay in the server's work
		// folder.
		inTheWay.delete();
		// The failure is reported in the file name text view rather than in a toast.
		assertEquals(a.getString(R.string.upload_catalog_failed), StartSupport.text(a, R.id.textView_catalog_export_excel_filename));
	}

	/** A personal catalog "My coins" (sublevel "Euro", objects "1 cent", one collected, and "2 cents") exported to Excel. */
	private Uri exportedCatalog() {
		CatalogBean coins = personalCatalog("My coins");
		addSublevel(open(1, "My coins"), "Euro");
		// back() is needed because the add screen changed the data behind the sublevel list, and
		// the tap needs the refreshed row.
		addObjects(back(), "Euro", "1 cent", "2 cents");
		for (ObjectBean o : ObjectBean.fetchFromCatalogReference(coins.reference)) {
			if (o.name.equals("1 cent")) {
				// Count 1 of type 4, the collection type, as in emptyCatalogAndSublevelFromList;
				// "2 cents" keeps 0.
				collect(o.reference, 1, 4); // one in the collection
			}
		}
		// The export writes the workbook whose content Uri is returned below.
		export("My coins");
		// What a file chooser answers: a content Uri (here from the app's own FileProvider).
		return FileProvider.getUriForFile(main, main.getPackageName() + ".provider", new File(main.getExternalFilesDir(""), "My_coins.xls"));
	}

	/** Drawer -> import screen; the file name click opens the chooser, whose answer goes through PickiT to the check pass. */
	private CatalogImportExcelActivity importExcel(Uri file) {
		// Opens the import screen from the drawer item.
		main.findViewById(R.id.linearlayout_import_catalog_as_excel).performClick();
		CatalogImportExcelActivity a = Robolectric.buildActivity(CatalogImportExcelActivity.class, next(CatalogImportExcelActivity.class)).setup().get();
		a.findViewById(R.id.textView_excel_filename).performClick();
		// The file name click starts the chooser for a result; that request is taken from the
		// shadow rather than launched.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		// Answers the chooser with the content Uri as a file picker would, which starts the check
		// pass.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		// Runs the check pass and, unless it asks a question, the import itself.
		idle();
		return a;
	}

	@Test
	public void importCatalogFromExcel() throws Exception {
		// Fresh start, no catalog installed or created: a workbook the app's Excel export wrote
		// ("My coins": sublevels Euro, Franc and Mark, 5 objects, "1 cent" once in the collection).
		File file = new File(main.getExternalFilesDir(""), "My_coins.xls");
		// Files.copy fails if the target exists; after a first run it does not.
		Files.copy(Paths.get("src/test/resources/excel/My_coins.xls"), file.toPath());
		Uri xls = FileProvider.getUriForFile(main, main.getPackageName() + ".provider", file);
		CatalogImportExcelActivity a = importExcel(xls);
		assertEquals(main.getString(R.string.import_catalog_as_excel_done), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The import created exactly one catalog.
		assertEquals(1, CatalogBean.fetchAll().size());
		CatalogBean coins = catalogNamed("My coins");
		// nb_object is stored as text: 5 objects gives "5".
		assertEquals("5", coins.nb_object);
		// Keyed by sublevel reference so each object's sublevelReference can be turned back into a
		// sublevel name below.
		TreeMap<String, String> sublevels = new TreeMap<String, String>();
		for (SublevelBean s : SublevelBean.fetchFromCatalogReference(coins.reference)) {
			sublevels.put(s.reference, s.name);
		}
		// The TreeSet sorts the names, so the check does not depend on the order they were read.
		assertEquals("[Euro, Franc, Mark]", new TreeSet<String>(sublevels.values()).toString());
		TreeMap<String, String> objects = new TreeMap<String, String>();
		for (ObjectBean o : ObjectBean.fetchFromCatalogReference(coins.reference)) {
			objects.put(o.name, sublevels.get(o.sublevelReference));
			// Only "1 cent" carries a collection count, 1, read back from the sheet; every other
			// object has 0.
			assertEquals(o.name.equals("1 cent") ? 1 : 0, o.collection.collection_nb_t1);
		}
		// TreeMap prints its keys in sorted order, so each object is listed with the name of its
		// sublevel.
		assertEquals("{1 cent=Euro, 1 franc=Franc, 1 mark=Mark, 2 cents=Euro, 5 francs=Franc}", objects.toString());

		importExcel(xls);
		answer(DialogInterface.BUTTON_NEGATIVE); // a catalog of that name exists: "create a new one"
		assertEquals(2, CatalogBean.fetchAll().size());
		// 5 objects from each of the two imported catalogs give 10 personal objects.
		assertEquals(10, ObjectBean.countPersonalObjects());

		// Not premium: 25 personal objects at most, so this import is refused at the check pass.
		for (int i = 0; i < 15; i++) {
			// 15 bare rows flagged "P" take the personal count from 10 to 25, the limit, so the
			// next import of 5 more objects would exceed it.
			ContentValues v = new ContentValues();
			v.put("object_reference", "F" + i);
			v.put("object_is_object_perso", "P");
			// Written straight into object_table with only a reference and the personal flag set.
			MbcApplication._db.getWritableDatabase().insert("object_table", null, v);
		}
		importExcel(xls);
		// The expected toast is the import error text followed by the premium limit text built
		// with 25.
		assertEquals(main.getString(R.string.error_import_excel_07) + main.getString(R.string.create_catalog_permitted_only_for_premium, 25), ShadowToast.getTextOfLatestToast());
		// The refused import added no third catalog.
		assertEquals(2, CatalogBean.fetchAll().size());
	}

	@Test
	public void importReplacesCatalogOfSameNameKeepingCounts() {
		importExcel(exportedCatalog());
		answer(DialogInterface.BUTTON_POSITIVE); // "replace it"
		assertEquals(main.getString(R.string.import_catalog_as_excel_done), ShadowToast.getTextOfLatestToast());
		assertEquals(1, CatalogBean.fetchAll().size());
		ArrayList<ObjectBean> objects = ObjectBean.fetchFromCatalogReference(catalogNamed("My coins").reference);
		// The replaced catalog holds exactly the two objects from the sheet.
		assertEquals(2, objects.size());
		assertEquals(2, ObjectBean.countPersonalObjects()); // the old rows are gone
		for (ObjectBean o : objects) {
			assertEquals(o.name.equals("1 cent") ? 1 : 0, o.collection.collection_nb_t1); // counts come back from the sheet
		}
	}

	@Test
	public void aFailedReplaceKeepsTheOldCatalog() throws Exception {
		Uri xls = exportedCatalog();
		// Path where the replace writes its package file: the catalog folder inside the current
		// picture folder.
		File pkg = new File(MbcApplication.getCurrentPictureFolder() + "/" + main.getString(R.string.folder_catalog), main.getString(R.string.packageXMLFilename));
		pkg.getParentFile().mkdirs();
		assertTrue(pkg.createNewFile()); // left behind by an earlier run: the replace cannot write its package
		importExcel(xls);
		answer(DialogInterface.BUTTON_POSITIVE); // "replace it"
		// After the failed replace there is still one catalog, with its two objects.
		assertEquals(1, CatalogBean.fetchAll().size());
		assertEquals(2, ObjectBean.fetchFromCatalogReference(catalogNamed("My coins").reference).size());
	}

	@Test
	public void browseSearchFavourites() throws Exception {
		euroCoins();
		// A second catalog, so the search can be checked to stay within the opened catalog.
		CatalogSupport.readPackage("BIRD_STAMPS");
		AllSublevelsActivity a = open(1, "Euro coins");
		ListView list = visibleList(a);
		// "Euro coins" shows two sublevels, France and Germany.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, position(list.getAdapter(), "Germany"), 0);
		// The objects screen's intent is taken but not built; the tap has already set the current
		// sublevel on MbcApplication.
		next(AllObjectsActivity.class);
		assertEquals("Germany", MbcApplication._SublevelBean.name);

		// Search in this catalog (menu_allsublevels_search_id): not refused; the search dialog then
		// hands the query and the app data to the screen named as this one's default searchable.
		assertTrue(a.onSearchRequested());
		// Reads the search target declared for this activity in the manifest metadata.
		Bundle meta = a.getPackageManager().getActivityInfo(a.getComponentName(), PackageManager.GET_META_DATA).metaData;
		assertEquals(".gui.AllSearchResultActivity", meta.getString("android.app.default_searchable"));
		// Builds by hand the search intent the dialog would send, carrying the current catalog
		// reference as app data.
		Bundle appData = new Bundle();
		appData.putString("CATALOG_REFERENCE", MbcApplication._CatalogBean.reference);
		appData.putString("SUBLEVEL_REFERENCE", "");
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(a, AllSearchResultActivity.class)
				.putExtra(SearchManager.QUERY, "eagle").putExtra(SearchManager.APP_DATA, appData);
		assertEquals("[0000121]", results(search)); // the bird stamp "Eagle" is in another catalog

		// The catalog's favourites
		for (String ref : new String[] {"0000112", "0000212"}) {
			ObjectBean o = ObjectBean.fetchFromObjectReference(ref).get(0);
			o.isObjectFavorite = "Y";
			o.persist();
		}
		shadowOf(a).clickMenuItem(R.id.menu_favorite_id);
		assertEquals("[0000112]", results(next(AllSearchResultActivity.class)));
	}

	private static String results(Intent intent) {
		// The static object list on MbcApplication is shared between screens; it is cleared before
		// each results screen is built.
		MbcApplication._ObjectBeans = null;
		AllSearchResultActivity r = Robolectric.buildActivity(AllSearchResultActivity.class, intent).setup().get();
		idle();
		return CatalogSupport.references(r).toString();
	}

	@Test
	public void modifySublevelWithAnEmptyNameKeepsItsObjects() {
		CatalogBean coins = personalCatalog("My coins");
		AllSublevelsActivity a = open(1, "My coins");
		addSublevel(a, "Misc");
		addObjects(back(), "Misc", "Token");
		// The reference is taken before the change so the sublevel can be read back after it.
		String ref = sublevel(coins.reference, "Misc").reference;
		popup(back(), "Misc", R.id.menu_modify_sublevel_id);
		// Saving with an empty name must leave the old name in place.
		save(next(AddModifyElementActivity.class), R.id.editText_sublevel_name, "");
		assertEquals("Misc", SublevelBean.fetchFromSublevelReference(ref).get(0).name);
		// Objects keep a copy of their sublevel's name, which must stay unchanged too.
		assertEquals("Misc", ObjectBean.fetchFromSublevelReference(ref).get(0).sublevelName);
	}

	@Test
	public void addAndModifySublevel() {
		CatalogBean coins = personalCatalog("My coins");
		AllSublevelsActivity a = open(1, "My coins");
		addSublevel(a, "Commemoratives");
		SublevelBean added = sublevel(coins.reference, "Commemoratives");
		// "P" marks a personal sublevel.
		assertEquals("P", added.isSublevelPerso);
		// A personal sublevel's reference is its catalog's reference followed by "_".
		assertTrue(added.reference.startsWith(coins.reference + "_"));

		popup(back(), "Commemoratives", R.id.menu_modify_sublevel_id);
		Intent modify = next(AddModifyElementActivity.class);
		// The same add and modify screen is told by this extra to modify a sublevel instead of
		// creating one.
		assertEquals("MODIFY_SUBLEVEL", modify.getStringExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE"));
		save(modify, R.id.editText_sublevel_name, "Commemorative 2 euro");
		// Read back by the unchanged reference: the rename keeps the sublevel's identity.
		assertEquals("Commemorative 2 euro", SublevelBean.fetchFromSublevelReference(added.reference).get(0).name);
	}

	@Test
	public void createCatalogAcrossRecreate() {
		// The screen is recreated (rotation) while the save runs: the new one closes with the result.
		shadowOf(main).clickMenuItem(R.id.menu_add_new_catalog_id);
		ActivityController<AddModifyElementActivity> c = Robolectric.buildActivity(AddModifyElementActivity.class, next(AddModifyElementActivity.class)).setup();
		((EditText) c.get().findViewById(R.id.editText_catalog_name)).setText("My coins");
		// The OK item starts the save.
		shadowOf(c.get()).clickMenuItem(R.id.menu_ok_id);
		shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // started, not yet done
		// The recreated screen must still receive the save's end and close with RESULT_OK.
		c.recreate();
		idle();
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
	}

	@Test
	public void moveSublevel() {
		CatalogBean coins = personalCatalog("My coins");
		CatalogBean stamps = personalCatalog("My stamps");
		AllSublevelsActivity a = open(1, "My coins");
		addSublevel(a, "Misc");
		addObjects(back(), "Misc", "Token");
		String from = sublevel(coins.reference, "Misc").reference;

		popup(back(), "Misc", R.id.menu_move_sublevel_id);
		// The selector is told which sublevel to move through this extra.
		Intent move = next(CatalogSelectorActivity.class);
		assertEquals(from, move.getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF"));
		CatalogSelectorActivity selector = Robolectric.buildActivity(CatalogSelectorActivity.class, move).setup().get();
		ListView list = selector.findViewById(android.R.id.list);
		list.performItemClick(null, position(list.getAdapter(), "My stamps"), 0);
		idle();
		assertTrue(selector.isFinishing());

		SublevelBean moved = sublevel(stamps.reference, "Misc");
		// The new reference is the target catalog's reference plus the part after the source
		// catalog's reference: with a source of C_1 and a target of S, it becomes S_1.
		assertEquals(stamps.reference + from.substring(coins.reference.length()), moved.reference);
		// The source catalog has no sublevel left.
		assertTrue(SublevelBean.fetchFromCatalogReference(coins.reference).isEmpty());
		ObjectBean token = ObjectBean.fetchFromSublevelReference(moved.reference).get(0);
		assertEquals(stamps.reference, token.catalogReference);
		// The object counts move with the sublevel: 0 in the source catalog, 1 in the target.
		assertEquals("0", catalogNamed("My coins").nb_object);
		assertEquals("1", catalogNamed("My stamps").nb_object);
	}

	@Test
	public void moveSublevelAcrossRecreate() {
		// The screen is recreated (rotation) while the move runs: the new one closes once it ends.
		personalCatalog("My coins");
		personalCatalog("My stamps");
		addSublevel(open(1, "My coins"), "Misc");
		popup(back(), "Misc", R.id.menu_move_sublevel_id);
		ActivityController<CatalogSelectorActivity> c = Robolectric.buildActivity(CatalogSelectorActivity.class, next(CatalogSelectorActivity.class)).setup();
		ListView list = c.get().findViewById(android.R.id.list);
		list.performItemClick(null, position(list.getAdapter(), "My stamps"), 0);
		shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // started, not yet done
		c.recreate();
		// The recreated selector shows the move's progress bar while the move is still running.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.pb_move_sublevel).getVisibility());
		idle();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void removeSublevel() {
		CatalogBean coins = personalCatalog("My coins");
		AllSublevelsActivity a = open(1, "My coins");
		addSublevel(a, "Misc");
		// A second sublevel, which must survive the removal.
		addSublevel(back(), "Kept");
		addObjects(back(), "Misc", "Token", "Medal");
		String ref = sublevel(coins.reference, "Misc").reference;

		popup(back(), "Misc", R.id.menu_remove_sublevel_id);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The confirmation queues the remove screen, which is built here and does the removal.
		Robolectric.buildActivity(SublevelRemoveActivity.class, next(SublevelRemoveActivity.class)).setup();
		idle();
		assertEquals(main.getString(R.string.sublevel_removed, "Misc"), ShadowToast.getTextOfLatestToast());
		assertTrue(SublevelBean.fetchFromSublevelReference(ref).isEmpty());
		assertTrue(ObjectBean.fetchFromSublevelReference(ref).isEmpty());
		// Both objects were in "Misc", so the catalog's object count drops to 0.
		assertEquals("0", catalogNamed("My coins").nb_object);
		// Only "Kept" remains.
		assertEquals(1, SublevelBean.fetchFromCatalogReference(coins.reference).size());
	}

	@Test
	public void declineRemoveSublevel() {
		CatalogBean coins = personalCatalog("My coins");
		AllSublevelsActivity a = open(1, "My coins");
		addSublevel(a, "Misc");
		// Drains the start queue so the asserts below see only what the popup and the answer
		// start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
		popup(back(), "Misc", R.id.menu_remove_sublevel_id);
		org.junit.Assert.assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // only the question
		answer(DialogInterface.BUTTON_NEGATIVE);
		// A negative answer starts no remover.
		org.junit.Assert.assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, SublevelBean.fetchFromCatalogReference(coins.reference).size());
	}

	@Test
	public void emptyCatalogAndSublevelFromList() throws Exception {
		euroCoins();
		// Type 4 is the collection and type 8 is the to-buy list, per these comments; the middle
		// value is the count.
		collect("0000111", 2, 4);   // collection, first price
		collect("0000121", 1, 4);
		collect("0000111", 1, 8);   // to buy
		collect("0000112", 1, 8);
		collect("0000121", 1, 8);

		// Collection tab: the catalog row popup empties the catalog from the collection only.
		row(tab(2), "Euro coins").findViewById(R.id.imageView15).performClick();
		// From the collection tab, the catalog's remove item empties only its collection counts.
		main.onMenuItemClick(new RoboMenuItem(R.id.menu_remove_catalog_id));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, counts("0000111").collection_nb_t1);
		assertEquals(0, counts("0000121").collection_nb_t1);
		// The to-buy count of 0000111 survives the collection being emptied.
		assertEquals(1, counts("0000111").to_buy_nb_t1);

		// To-buy tab: the sublevel France is emptied from the to-buy list, Germany stays.
		AllSublevelsActivity a = open(3, "Euro coins");
		assertEquals(ViewMode.TO_BUY, MbcApplication.getCurrentViewMode());
		// In to-buy mode the sublevel's remove item clears the to-buy counts of France only.
		popup(a, "France", R.id.menu_remove_catalog_id);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, counts("0000111").to_buy_nb_t1);
		assertEquals(0, counts("0000112").to_buy_nb_t1);
		// 0000121 is outside France, so its to-buy count of 1 stays.
		assertEquals(1, counts("0000121").to_buy_nb_t1);
	}

	@Test
	public void buildToBuyAndToSellLists() throws Exception {
		euroCoins();
		// Three copies of 0000111 in the collection; the other objects have none.
		collect("0000111", 3, 4);
		AllSublevelsActivity a = open(1, "Euro coins");

		// To buy: every object of France not in the collection gets one copy to buy.
		popup(a, "France", R.id.menu_generate_to_buy_id);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent update = next(AutomaticUpdateActivity.class);
		// "8" matches the to-buy type used with collect.
		assertEquals("8", update.getStringExtra("com.calmenia.mbc.TYPE_TO_USE"));
		Robolectric.buildActivity(AutomaticUpdateActivity.class, update).setup();
		idle();
		assertEquals(main.getString(R.string.toast_update_tobuy_done), ShadowToast.getTextOfLatestToast());
		// 0000111 is in the collection and gets 0; 0000112 is not and gets 1; 0000121 is outside
		// France and keeps 0.
		assertEquals(0, counts("0000111").to_buy_nb_t1);
		assertEquals(1, counts("0000112").to_buy_nb_t1);
		assertEquals(0, counts("0000121").to_buy_nb_t1);

		// To sell: one copy of each object is kept, the others go to the to-sell list.
		popup(back(), "France", R.id.menu_generate_to_sold_id);
		answer(DialogInterface.BUTTON_POSITIVE);
		Robolectric.buildActivity(AutomaticUpdateActivity.class, next(AutomaticUpdateActivity.class)).setup();
		idle();
		assertEquals(main.getString(R.string.toast_update_tosell_done), ShadowToast.getTextOfLatestToast());
		assertEquals(1, counts("0000111").collection_nb_t1);
		// Of 3 copies of 0000111, 1 is kept and 2 go to the to-sell list.
		assertEquals(2, counts("0000111").to_sold_nb_t1);
		// 0000112 has no copy in the collection, so nothing is put up for sale.
		assertEquals(0, counts("0000112").to_sold_nb_t1);
	}
}
