package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.StartSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.task.catalogParser.PackageParserAndDBUpdate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileInputStream;
import java.util.ArrayList;

/** Test helper: the stand-in's official catalogs, listed and installed from the download list, and the catalog data steps the tests share. */
public class CatalogSupport {
	/** The stand-in's free official catalog (name, reference) and its premium one. */
	public static final String EURO = "Euro coins", EURO_REF = "0000001", BIRDS = "Bird stamps";

	/** Drawer "download" on the main screen -> AllCatalogsToDownloadActivity, listing the stand-in's catalogs. */
	public static AllCatalogsToDownloadActivity openDownloadList(MainActivity main) {
		ShadowStatFs.registerStats(MbcApplication.getCurrentPictureFolder(), 1000000, 1000000, 1000000); // 3.8 GB free
		main.findViewById(R.id.linearlayout_download).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AllCatalogsToDownloadActivity.class.getName(), intent.getComponent().getClassName());
		AllCatalogsToDownloadActivity list = Robolectric.buildActivity(AllCatalogsToDownloadActivity.class, intent).setup().get();
		idle();
		return list;
	}

	/** Taps the row of the catalog named name. */
	public static void tap(AllCatalogsToDownloadActivity list, String name) {
		ListView view = list.findViewById(android.R.id.list);
		StartSupport.draw(view);
		for (int i = 0; i < MbcApplication._CatalogToDownloadBeans.size(); i++) {
			CatalogToDownloadBean c = MbcApplication._CatalogToDownloadBeans.get(i);
			if (c.name.equals(name)) {
				view.performItemClick(view.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		assertNotNull("no catalog " + name + " in the list", null);
	}

	/** First run, then the free official catalog installed from the download list; returns the main screen, resumed. */
	public static ActivityController<MainActivity> installEuroCoins(String email) throws Exception {
		ActivityController<MainActivity> main = StartSupport.firstRun(email, "tester");
		tap(openDownloadList(main.get()), EURO);
		main.pause().resume();
		idle();
		return main;
	}

	/** The app started again (legals accepted: welcome -> AppLoader -> main screen). */
	public static ActivityController<MainActivity> restart() throws Exception {
		WelcomeActivity welcome = StartSupport.launch().get();
		idle();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		idle();
		return main;
	}

	/**
	 * A stand-in sample package (EURO_COINS: Euro coins, France 0000111, 0000112, Germany 0000121; BIRD_STAMPS) read into the
	 * database by the package reader, as a download does once the zip is unpacked (pictures not copied).
	 */
	public static void readPackage(String name) throws Exception {
		try (FileInputStream in = new FileInputStream("stubs/server/data/packages/" + name + "/package.xml")) {
			assertTrue(new PackageParserAndDBUpdate().parse(in, 0, null));
		}
	}

	/** Counts changed the way the lists' + and - buttons do it (column: 4 collection, 8 to buy, 12 to sell, first price type). */
	public static void collect(String objectRef, int nb, int column) {
		ObjectBean o = ObjectBean.fetchFromObjectReference(objectRef).get(0);
		o.collection.changeCollection(o.reference, o.sublevelReference, o.catalogReference, nb, column);
	}

	/** AddModifyElementActivity started by that intent: types the name, presses OK and checks the screen closes. */
	public static void save(Intent intent, int field, String name) {
		assertEquals(AddModifyElementActivity.class.getName(), intent.getComponent().getClassName());
		AddModifyElementActivity a = Robolectric.buildActivity(AddModifyElementActivity.class, intent).setup().get();
		idle();
		((EditText) a.findViewById(field)).setText(name);
		shadowOf(a).clickMenuItem(R.id.menu_ok_id);
		idle();
		assertTrue(a.isFinishing());
	}

	public static CatalogBean catalogNamed(String name) {
		for (CatalogBean c : CatalogBean.fetchAll()) {
			if (c.name.equals(name)) return c;
		}
		throw new AssertionError("no catalog " + name);
	}

	/** A raw row (setup only): v's values plus the column, value pairs. */
	public static void insert(String table, ContentValues v, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			v.put(pairs[i], pairs[i + 1]);
		}
		MbcApplication._db.getWritableDatabase().insert(table, null, v);
	}

	/** The object references the search results screen lists. */
	public static ArrayList<String> references(AllSearchResultActivity results) {
		ArrayList<String> refs = new ArrayList<String>();
		ListView list = results.findViewById(R.id.androidlist1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			refs.add(((ObjectBean) list.getAdapter().getItem(i)).reference);
		}
		return refs;
	}
}
