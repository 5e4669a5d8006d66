/*
 * Checks the main screen's jobs after a first run of the app. mainOnTab installs the sample
 * catalog and opens a page of the pager. The SearchDialog shadow records what the app opens the
 * system search with, because Robolectric never shows that dialog. The tests cover search across
 * catalogs, favourites, the synoptic and list views, the home buttons driven by the drawer check
 * boxes, About and Help, and the premium purchase and activation code, which never grant premium.
 * tearDown resets the static flags these tests change.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.CatalogSupport.references;
import static com.calmenia.mbc.gui.StartSupport.idle;
import static com.calmenia.mbc.gui.StartSupport.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;


/** Search, favourites, synoptic view, home buttons, About / Help, and the premium gates (which stay closed). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	@After
	public void tearDown() {
		// static state these tests change, back as a first run leaves it, for the test classes that follow
		MbcApplication.bCodeActivability = false;
		// The synoptic and two-pictures flags are changed by the tests below, so they are set back
		// to false here.
		MbcApplication._isSynopticView = false;
		MbcApplication._bDisplayTwoPictures = false;
	}

	/** First run, the sample catalog installed, then the main screen on the given tab. */
	private static MainActivity mainOnTab(String email, int tab) throws Exception {
		MainActivity main = StartSupport.firstRun(email, "Gina").get();
		// readPackage installs the sample catalog package that the search, favourite and
		// collection tests look up.
		CatalogSupport.readPackage("EURO_COINS");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab, false);
		idle();
		return main;
	}

	/** The system's search dialog, which Robolectric never shows: keeps what the app opened it with. */
	@Implements(SearchManager.class)
	public static class SearchDialog extends ShadowSearchManager {
		/**
		 * Static, because Robolectric creates the shadow instance. These fields keep the values of
		 * the last call and are not cleared between tests.
		 */
		static ComponentName from;
		static Bundle appData;

		@Implementation
		protected void startSearch(String query, boolean select, ComponentName launchActivity, Bundle appSearchData, boolean global) {
			// A global search has no launching screen, so from becomes null. The lookup of its
			// meta-data in searchAllCatalogs would then fail.
			from = global ? null : launchActivity;
			appData = appSearchData;
		}
	}

	@Test
	@Config(shadows = SearchDialog.class)
	public void searchAllCatalogs() throws Exception {
		MainActivity main = mainOnTab("gina@mail.test", 1);
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_allcatalogs_search_id).isVisible());
		// The click goes through startSearch, which fills from and appData for the intent built
		// below.
		shadowOf(main).clickMenuItem(R.id.menu_allcatalogs_search_id);
		// The dialog sends the word typed to the default_searchable activity of the screen that opened it, with its app data.
		String target = main.getPackageManager().getActivityInfo(SearchDialog.from, PackageManager.GET_META_DATA)
				.metaData.getString("android.app.default_searchable");
		Intent search = new Intent(Intent.ACTION_SEARCH).setClassName(main, main.getPackageName() + target)
				.putExtra(SearchManager.QUERY, "tree").putExtra(SearchManager.APP_DATA, SearchDialog.appData);
		AllSearchResultActivity results = Robolectric.buildActivity(AllSearchResultActivity.class, search).setup().get();
		idle();
		assertEquals("2 " + main.getString(R.string.objects) + " : tree", results.getSupportActionBar().getTitle().toString());
		assertEquals(2, references(results).size());
		// The two results are objects 0000111 and 0000112, in either order.
		assertTrue(references(results).contains("0000111") && references(results).contains("0000112"));
		assertEquals("tree", MbcApplication._sLastResearchedWord);
	}

	@Test
	public void favouritesAcrossCatalogs() throws Exception {
		MainActivity main = mainOnTab("hugo@mail.test", 1);
		ObjectBean eagle = ObjectBean.fetchFromObjectReference("0000121").get(0);
		eagle.isObjectFavorite = "Y";
		// The favourite flag is stored straight in the database, with no screen involved.
		eagle.persist();
		shadowOf(main).clickMenuItem(R.id.menu_favorite_id);
		Intent favourites = shadowOf(main).getNextStartedActivity();
		assertEquals(AllSearchResultActivity.class.getName(), favourites.getComponent().getClassName());
		// An empty catalog reference asks for favourites across all catalogs.
		assertEquals("", favourites.getStringExtra(AllSearchResultActivity.EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE)); // every catalog
		AllSearchResultActivity results = Robolectric.buildActivity(AllSearchResultActivity.class, favourites).setup().get();
		idle();
		assertEquals(main.getString(R.string.my_favorite_objects), results.getSupportActionBar().getTitle().toString());
		assertEquals("[0000121]", references(results).toString());
	}

	@Test
	public void synopticAndListViewOfTheCollection() throws Exception {
		MainActivity main = mainOnTab("ines@mail.test", 2);
		// One object goes into the collection, so the synoptic row shows 1 of 3 with the progress
		// bar at 1.
		ObjectBean.fetchFromObjectReference("0000111").get(0).addCollectionState1();
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_synoptic_id).isVisible());
		shadowOf(main).clickMenuItem(R.id.menu_synoptic_id);
		idle();
		// Each view hides its own menu item and shows the other's.
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_synoptic_id).isVisible());
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_list_id).isVisible());
		View row = collectionRow(main);
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearlayoutSynoptic).getVisibility());
		assertEquals("Euro coins (1 / 3)", ((TextView) row.findViewById(R.id.textViewCatalogName)).getText().toString());
		assertEquals(1, ((ProgressBar) row.findViewById(R.id.progressBarSynoptic)).getProgress());

		shadowOf(main).clickMenuItem(R.id.menu_list_id);
		idle();
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_synoptic_id).isVisible());
		row = collectionRow(main);
		assertEquals(View.GONE, row.findViewById(R.id.linearlayoutSynoptic).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearlayoutCatalog).getVisibility());
	}

	/** First row of the collection tab's list. */
	private static View collectionRow(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The argument value 2 picks out the collection tab's fragment. Fragments with no view
			// yet are skipped.
			if (f instanceof MainCatalogListFragment && f.getArguments().getInt("viewpager_main") == 2 && f.getView() != null) {
				ListView list = ((MainCatalogListFragment) f).getListView();
				// The list is laid out first, because an unmeasured ListView has no child rows to
				// return.
				StartSupport.draw(list);
				return list.getChildAt(0);
			}
		}
		throw new AssertionError("no collection tab");
	}

	@Test
	public void homeButtonsFollowTheDrawerCheckboxes() throws Exception {
		MainActivity main = StartSupport.firstRun("jack@mail.test", "Jack").get();
		// By default the first four buttons are Help, download, community and archive, and the
		// fifth is hidden.
		int[] buttons = {R.id.textView_btn_01, R.id.textView_btn_02, R.id.textView_btn_03, R.id.textView_btn_04};
		String[] first = {main.getString(R.string.help), main.getString(R.string.menu_download_catalogs),
				main.getString(R.string.all_users_catalog_btn), main.getString(R.string.menu_archive_restore_collection)};
		for (int i = 0; i < first.length; i++) {
			assertEquals(first[i], ((TextView) main.findViewById(buttons[i])).getText().toString());
		}
		assertEquals(View.GONE, main.findViewById(R.id.textView_btn_05).getVisibility());

		DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
		// The home item opens the drawer; slide() runs its animation so the open state can be
		// checked.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // the drawer opens
		slide(drawerLayout);
		assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
		View drawer = main.findViewById(R.id.left_drawer);
		CheckBox rss = drawer.findViewById(R.id.checkbox_rss);
		assertFalse(rss.isChecked());
		rss.performClick(); // RSS on: it comes second, after Help
		// The check box is saved at once in the app's shared preferences.
		assertTrue(main.getSharedPreferences(main.getPackageName(), 0).getBoolean("_bDrawerRssIsVisible", false));
		drawerLayout.closeDrawers(); // closing it rebuilds the home screen
		slide(drawerLayout);
		TextView second = main.findViewById(R.id.textView_btn_02);
		// With RSS on, its button takes the second place and the others move down one. The fifth
		// button becomes visible and the sixth stays invisible.
		assertEquals(main.getString(R.string.title_rss_feed), second.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView_btn_05).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.textView_btn_06).getVisibility());
		second.performClick();
		assertEquals(AllRssActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// One or two pictures per row
		TextView option = drawer.findViewById(R.id.tv_option_display);
		assertEquals(main.getString(R.string.display_one_picture_in_list), option.getText().toString());
		// One click swaps the label, the static flag and the saved preference together.
		drawer.findViewById(R.id.linearlayout_option_display).performClick();
		assertEquals(main.getString(R.string.display_two_pictures_in_list), option.getText().toString());
		assertTrue(MbcApplication._bDisplayTwoPictures);
		assertTrue(main.getSharedPreferences(main.getPackageName(), 0).getBoolean("_bDisplayTwoPictures", false));
	}

	@Test
	public void aboutAndHelp() throws Exception {
		MainActivity main = StartSupport.firstRun("kate@mail.test", "Kate").get();
		main.findViewById(R.id.textWelcome).performClick();
		Intent aboutIntent = shadowOf(main).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		assertEquals(main.getString(R.string.app_version) + " " + main.getString(R.string.app_date),
				((TextView) about.findViewById(R.id.tv_app_version_date)).getText().toString());
		// A first run shows the trial licence, and the activation-code link is hidden.
		assertEquals(main.getString(R.string.license_trial), ((TextView) about.findViewById(R.id.tv_premium)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.tv_get_activation_code).getVisibility());
		about.findViewById(R.id.tv_web_site).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(main.getString(R.string.web_mbc), site.getDataString());
		// Premium (set by the test): the status shows the month before the stored validity date, and the code link shows.
		MbcApplication.activatePremium();
		MbcApplication.setCodeDateValidity(Utils.ConvertToDate("2031-03-15"));
		// The screen is built again, because the licence text is filled when the activity is
		// created.
		about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		assertEquals(main.getString(R.string.access_bdd) + " " + main.getString(R.string.premium_to_date, "02/2031"),
				((TextView) about.findViewById(R.id.tv_premium)).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.tv_get_activation_code).getVisibility());

		// The drawer's Help entry opens HelpActivity on the English help URL.
		main.findViewById(R.id.left_drawer).findViewById(R.id.linearlayout_help).performClick();
		Intent helpIntent = shadowOf(main).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
		assertEquals(main.getString(R.string.menu_help), help.getTitle().toString());
		assertEquals(main.getString(R.string.urlHelp_en), shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** Billing clients started: each one listens for the Play store's purchase broadcasts. */
	private static int billingConnections(MainActivity main) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(main.getApplication()).getRegisteredReceivers()) {
			// Each receiver for the purchases-updated action counts as one billing connection.
			n += w.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void buyPremiumStaysUnpaid() throws Exception {
		MainActivity main = StartSupport.firstRun("liam@mail.test", "Liam").get();
		View buy = main.findViewById(R.id.textViewSwitchPremium);
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.textViewActivationCode).getVisibility());
		assertEquals(1, billingConnections(main)); // the start asked the billing library for past purchases: none
		buy.performClick();
		idle();
		assertEquals(2, billingConnections(main)); // a billing connection for the purchase; no Play store answers it
		// No toast appears at all, and the buy button stays visible because premium was never
		// granted.
		assertEquals(0, ShadowToast.shownToastCount()); // neither "no internet" nor "premium activated"
		assertFalse(MbcApplication.isPremium());
		assertEquals(View.VISIBLE, buy.getVisibility());
	}

	@Test
	public void activationCodeRefused() throws Exception {
		ActivityController<MainActivity> controller = StartSupport.firstRun("mia@mail.test", "Mia");
		MainActivity main = controller.get();
		View entry = main.findViewById(R.id.textViewActivationCode);
		assertEquals(View.GONE, entry.getVisibility()); // the stand-in's check_email said KO
		// The licence server offers the code entry for an e-mail it knows a code for; the test sets that state.
		MbcApplication.bCodeActivability = true;
		// Pausing and resuming makes the screen read the flag again and show the code entry.
		controller.pause().resume();
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		EnterActivationCodeActivity code = Robolectric.buildActivity(EnterActivationCodeActivity.class, intent).setup().get();
		((EditText) code.findViewById(R.id.edt_activation_code)).setText(" ABC-123 ");
		// The server refuses the code. The toast says so, and the screen stays open for another
		// try.
		code.findViewById(R.id.tv_validate).performClick();
		idle();
		assertEquals(main.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
		assertFalse(MbcApplication.isPremium());
		assertFalse(code.isFinishing());

		// Asking for a forgotten code only brings a toast naming the user's e-mail, and premium
		// stays off.
		code.findViewById(R.id.tv_code_forgotten).performClick();
		idle();
		assertEquals(main.getString(R.string.no_code, "mia@mail.test"), ShadowToast.getTextOfLatestToast());
		assertFalse(MbcApplication.isPremium());
	}
}
