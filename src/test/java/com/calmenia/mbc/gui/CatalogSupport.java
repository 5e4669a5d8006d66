package com.calmenia.mbc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.widget.ListView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogToDownloadBean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/** Test helper: the stand-in's official catalogs, listed and installed the way J14 does it. */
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
		shadowOf(getMainLooper()).idle();
		return list;
	}

	/** Taps the row of the catalog named name. */
	public static void tap(AllCatalogsToDownloadActivity list, String name) {
		ListView view = list.findViewById(android.R.id.list);
		view.measure(0, 0);
		view.layout(0, 0, 480, 3000);
		for (int i = 0; i < MbcApplication._CatalogToDownloadBeans.size(); i++) {
			CatalogToDownloadBean c = MbcApplication._CatalogToDownloadBeans.get(i);
			if (c.name.equals(name)) {
				view.performItemClick(view.getChildAt(i), i, i);
				shadowOf(getMainLooper()).idle();
				return;
			}
		}
		assertNotNull("no catalog " + name + " in the list", null);
	}

	/** First run (J1), then the free official catalog installed from the download list; returns the main screen, resumed. */
	public static ActivityController<MainActivity> installEuroCoins(String email) throws Exception {
		ActivityController<MainActivity> main = StartSupport.firstRun(email, "tester");
		tap(openDownloadList(main.get()), EURO);
		main.pause().resume();
		shadowOf(getMainLooper()).idle();
		return main;
	}

	/** The app started again (legals accepted: welcome -> AppLoader -> main screen). */
	public static ActivityController<MainActivity> restart() throws Exception {
		WelcomeActivity welcome = StartSupport.launch().get();
		shadowOf(getMainLooper()).idle();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		shadowOf(getMainLooper()).idle();
		return main;
	}
}
