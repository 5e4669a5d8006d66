/*
 * Tests that drive the collection screens against a local StandInServer: archive and restore,
 * LogiCollector export and import, and sharing objects with the community, including who else
 * shares and how it is reset. setUp starts the server, makes AsyncTasks run on the calling thread
 * and writes catalog C1 with objects O1 and O2 straight into the database, and each test then adds
 * its own collection rows. Each test sets its own user address, and that address names the files
 * the server keeps for it, as the upload and share paths in the refusal tests show. Those refusal
 * tests put a directory where the server would write the file, so storing it fails.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.StartSupport.click;
import static com.calmenia.mbc.gui.StartSupport.draw;
import static com.calmenia.mbc.gui.StartSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CollectionBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.SharedCatalog;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.zip.ZipInputStream;

import standin.StandInServer;

/** Collection restore and import, and the shared objects, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionImportAndSharingTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start(null);
		// With tasks run at once, the work started by each click is over when click returns, so
		// the status text read next is the final one rather than an in-progress message.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run at once
		MbcApplication.initCurrentPictureFolder();
		MbcApplication.setPseudoUser("tester");
		// Every test starts with catalog C1 "Coins", its sublevel SC1 "Euro" and objects O1 and
		// O2.
		addCatalog("C1", "Coins", "O1", "O2");
	}

	private static SQLiteDatabase db() {
		return MbcApplication._db.getWritableDatabase();
	}

	/**
	 * Writes one catalog, one sublevel whose reference is "S" plus the catalog's, and one object
	 * row per reference, each repeating the sublevel and catalog names; addCatalog("C2", "Stamps",
	 * "X1") gives sublevel SC2 holding X1.
	 */
	private static void addCatalog(String ref, String name, String... objects) {
		ContentValues c = new ContentValues();
		c.put("catalog_reference", ref);
		c.put("catalog_name", name);
		c.put("catalog_icon_filename", "");
		db().insert("catalog_table", null, c);
		c = new ContentValues();
		c.put("sublevel_reference", "S" + ref);
		c.put("sublevel_catalog_reference", ref);
		c.put("sublevel_name", "Euro");
		c.put("sublevel_icon_filename", "");
		db().insert("sublevel_table", null, c);
		for (String o : objects) {
			ContentValues v = new ContentValues();
			v.put("object_reference", o);
			v.put("object_name", "Name " + o);
			v.put("object_sublevel_reference", "S" + ref);
			v.put("object_sublevel_name", "Euro");
			v.put("object_catalog_reference", ref);
			v.put("object_catalog_name", name);
			db().insert("object_table", null, v);
		}
	}

	/**
	 * Writes the collection row directly, unlike CatalogSupport.collect, which goes through
	 * changeCollection: nb goes to the first price type's count, toSell to its to-sell count, and
	 * the price is always 2.5.
	 */
	private static void collect(String catalog, String object, int nb, int toSell) {
		ContentValues v = new ContentValues();
		v.put("collection_object_reference", object);
		v.put("collection_sublevel_reference", "S" + catalog);
		v.put("collection_catalog_reference", catalog);
		v.put("collection_nb_t1", nb);
		v.put("to_sold_nb_t1", toSell);
		v.put("collection_price", 2.5);
		db().insert("collection_table", null, v);
	}

	@Test
	public void archiveThenRestore() {
		// C2 is removed after the archive, so its object is counted as not restored.
		MbcApplication.setIdUser("j38@mail.test");
		addCatalog("C2", "Stamps", "X1");
		collect("C1", "O1", 3, 1);
		collect("C2", "X1", 1, 0);
		// The note is stored under C1, SC1, O1 for the collection view, and it is deleted before
		// the restore, so finding it afterwards shows that the archive carried it.
		NoteBean.CreateNote("C1", "SC1", "O1", "mint", ViewMode.COLLECTION);
		ManageCollectionActivity a = Robolectric.buildActivity(ManageCollectionActivity.class).setup().get();
		click(a, R.id.LinearLayout_archive);
		assertEquals(a.getString(R.string.archive_done), text(a, R.id.textView_restore_archive_in_progress));

		// Collection rows are kept; only the notes and catalog C2 with its objects go, so the
		// restore has to bring back the note and finds nowhere to put X1.
		db().execSQL("DELETE FROM note_table");
		db().execSQL("DELETE FROM catalog_table WHERE catalog_reference='C2'");
		db().execSQL("DELETE FROM object_table WHERE object_catalog_reference='C2'");
		a.onBackPressed();
		click(a, R.id.LinearLayout_restore);
		CollectionBean b = CollectionBean.fetchFromObjectReference("O1").get(0);
		assertEquals(3, b.collection_nb_t1);
		assertEquals(1, b.to_sold_nb_t1);
		assertEquals(2.5, b.collection_price, 0);
		assertTrue(CollectionBean.fetchFromObjectReference("X1").isEmpty());
		assertEquals("mint", NoteBean.fetchFromReference("C1", "SC1", "O1").get(0).description_collection);
		// Catalogs left out of the restore are listed by reference, each followed by a comma.
		assertEquals("C2,", MbcApplication._sListOfCatalogsNotFullyImportedIntoCollection);
		String shown = text(a, R.id.textView_restore_archive_in_progress);
		// Restored O1 counts 3 objects, and 1 of the 2 archived references came back (X1 did not);
		// startsWith allows more text after these two lines.
		assertTrue(shown, shown.startsWith(MessageFormat.format(a.getString(R.string.nb_object_restored), 3) + "\n"
				+ MessageFormat.format(a.getString(R.string.nb_ref_object_restored), 1, 2)));
	}

	@Test
	public void logiCollectorExportThenImport() {
		MbcApplication.setIdUser("j39@mail.test");
		collect("C1", "O2", 2, 0);
		ImportExportCollectionActivity a = Robolectric.buildActivity(ImportExportCollectionActivity.class).setup().get();
		click(a, R.id.LinearLayout_export);
		assertEquals(a.getString(R.string.export_logi_collector_done, "j39@mail.test"), text(a, R.id.textView_import_export_collection_in_progress));

		// Emptying the collection means the count found after import can only come from the
		// exported file.
		db().execSQL("DELETE FROM collection_table");
		a.onBackPressed();
		click(a, R.id.LinearLayout_import);
		assertEquals(2, CollectionBean.fetchFromObjectReference("O2").get(0).collection_nb_t1);
		// The import finds 2 objects, O2's count, and 1 reference out of 1.
		assertEquals(MessageFormat.format(a.getString(R.string.nb_object_imported), 2) + "\n"
				+ MessageFormat.format(a.getString(R.string.nb_ref_object_imported), 1, 1), text(a, R.id.textView_import_export_collection_in_progress));
	}

	@Test
	public void exportRefusedByTheServerIsNotDone() throws Exception {
		MbcApplication.setIdUser("j50@mail.test");
		collect("C1", "O2", 2, 0);
		// mkdirs makes the upload file's path a directory, so the export is refused and the screen
		// reports that it was not done.
		new File(StandInServer.start(null).getWorkDir(), "public/mbc/mbc_uploads_j50@mail.test.xml").mkdirs(); // the server cannot store it
		ImportExportCollectionActivity a = Robolectric.buildActivity(ImportExportCollectionActivity.class).setup().get();
		click(a, R.id.LinearLayout_export);
		assertEquals(a.getString(R.string.export_not_done), text(a, R.id.textView_import_export_collection_in_progress));
	}

	/** The community data (/community/locate, then the zip it names) that AllUsersCatalogsActivity loads. */
	private static String communityData() throws Exception {
		// callPHP returns the address of the zip; only its first entry is read, as UTF-8 text.
		String zip = Utils.callPHP(MbcApplication.getAppContext().getString(R.string.allUsersPHP) + "mbc");
		try (ZipInputStream in = new ZipInputStream(new URL(zip).openStream())) {
			in.getNextEntry();
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void resetRemovesMyObjectsFromTheCommunity() throws Exception {
		MbcApplication.setIdUser("j48@mail.test");
		collect("C1", "O1", 1, 2);
		ShareCollectionActivity a = Robolectric.buildActivity(ShareCollectionActivity.class).setup().get();
		click(a, R.id.LinearLayout_share);
		// The share has put this address into the community data, and the reset below has to take
		// it out again.
		assertTrue(communityData().contains("j48@mail.test"));

		a.onBackPressed();
		click(a, R.id.LinearLayout_reset_shared_objects);
		assertEquals(a.getString(R.string.reset_shared_objects_done), text(a, R.id.textview_search_in_progress));
		assertFalse(communityData().contains("j48@mail.test"));
	}

	@Test
	public void shareRefusedByTheServerIsNotDone() throws Exception {
		MbcApplication.setIdUser("j51@mail.test");
		collect("C1", "O1", 1, 2);
		File refused = new File(StandInServer.start(null).getWorkDir(), "community/mbc/shares/j51@mail.test.xml");
		refused.mkdirs(); // the server cannot store it
		// finally removes the blocking directory whatever the assertion does; delete takes off
		// only that last directory, not its parents.
		try {
			ShareCollectionActivity a = Robolectric.buildActivity(ShareCollectionActivity.class).setup().get();
			click(a, R.id.LinearLayout_share);
			assertEquals(a.getString(R.string.archive_not_done), text(a, R.id.textview_search_in_progress));
		} finally {
			refused.delete();
		}
	}

	@Test
	public void shareWithAPlusInTheAddress() throws Exception {
		// The plus sign in the address has to reach the community data as it is.
		MbcApplication.setIdUser("j52+mbc@mail.test");
		collect("C1", "O1", 1, 2);
		ShareCollectionActivity a = Robolectric.buildActivity(ShareCollectionActivity.class).setup().get();
		click(a, R.id.LinearLayout_share);
		assertTrue(communityData().contains("j52+mbc@mail.test"));
		a.onBackPressed();
		click(a, R.id.LinearLayout_reset_shared_objects); // the community as it was
	}

	@Test
	public void shareSaysWhenTheNetworkDrops() {
		MbcApplication.setIdUser("j53@mail.test");
		collect("C1", "O1", 1, 2);
		ShareCollectionActivity a = Robolectric.buildActivity(ShareCollectionActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces setUp's executor: the network is gone before the task runs, and the task runs
		// on its own thread, which is joined so that click still returns only after the task ends.
		ShadowPausedAsyncTask.overrideExecutor(r -> { // offline just as the task starts, on a worker thread as on a device
			shadowOf(cm).setActiveNetworkInfo(null);
			Thread t = new Thread(r);
			t.start();
			try { t.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
		});
		click(a, R.id.LinearLayout_share);
		// Losing the network gives both a toast and the not-done status text.
		assertEquals(a.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.archive_not_done), text(a, R.id.textview_search_in_progress));
	}

	@Test
	public void listsWhoShares() {
		// Another user shares in the same catalog, then I share and ask who else does.
		collect("C1", "O1", 1, 1);
		// The screen is built before either address is set; both shares below send the same O1 row
		// from this database, so each user shares 1 object in C1.
		ShareCollectionActivity a = Robolectric.buildActivity(ShareCollectionActivity.class).setup().get();
		MbcApplication.setIdUser("other49@mail.test");
		click(a, R.id.LinearLayout_share);
		MbcApplication.setIdUser("j49@mail.test");
		a.onBackPressed();
		click(a, R.id.LinearLayout_share);
		a.onBackPressed();
		click(a, R.id.LinearLayout_shared_objects);

		ExpandableListView view = a.findViewById(R.id.expandableListView_shared_objects);
		ExpandableListAdapter list = view.getExpandableListAdapter();
		// Only C1 has shared objects, so the list holds one catalog group.
		assertEquals(1, list.getGroupCount());
		assertEquals("Coins", ((SharedCatalog) list.getGroup(0)).getName());

		// The user taps the catalog: its sublevel row shows each other user's line, the address a link.
		draw(view);
		// Tapping group 0 expands it; after the redraw there are two rows, the catalog's own line
		// and its sublevel "Euro".
		view.performItemClick(view.getChildAt(0), 0, 0);
		draw(view);
		assertEquals(2, view.getChildCount());
		assertEquals("You share 1 object(s)", text(view.getChildAt(0), R.id.description));
		assertEquals("Euro", text(view.getChildAt(1), R.id.name));
		TextView line = view.getChildAt(1).findViewById(R.id.description);
		String address = "other49@mail.test";
		// The other user's line shows the pseudo name "tester" set in setUp, followed by the
		// object count.
		assertTrue(line.getText().toString().contains("\n" + address + " (tester): 1 object(s)\n"));
		Spanned spanned = (Spanned) line.getText();
		// Only the address is a link, so exactly one ClickableSpan covers it.
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals(address, spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
		links[0].onClick(line);
		// The link starts an activity whose EXTRA_INTENT is the mail, addressed to the other user,
		// with catalog and sublevel named between the two message strings.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(a.getString(R.string.welcome_email) + "Coins / Euro" + a.getString(R.string.msg_email), mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
