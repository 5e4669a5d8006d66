/*
 * Drives the community screens in Robolectric against StandInServer, whose data reaches the app
 * only through the app's own download, upload and share tasks. setUp installs the sample catalog,
 * builds a small collection under BOB's id, uploads his avatar and shares it, then empties the
 * local collection and switches to the "me" identity. Each test therefore sees BOB's entries only
 * as shared data. The helpers open a screen, read list rows by reflection, follow the intent a
 * screen started, and poll image views until Picasso delivers. Every helper ends with idle(), so a
 * screen's queued main-thread work is done before the next assertion.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.CatalogSupport.insert;
import static com.calmenia.mbc.gui.StartSupport.click;
import static com.calmenia.mbc.gui.StartSupport.idle;
import static com.calmenia.mbc.gui.StartSupport.visibleList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ObjectAllUsersBean;
import com.calmenia.mbc.data.UserBean;
import com.calmenia.mbc.task.UploadAvatarTask;
import com.calmenia.mbc.task.catalogAllUsersLoader.CatalogAllUsersLoader;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.collectionArchiver.ArchiveCollection;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * The community screens against the stand-in server. Another user's shares reach
 * the stand-in through the app's own share path (/community/upload, /community/share) under his id, as his phone would send them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
	/**
	 * BOB's id is used both for sharing and for the recipient that the e-mail screen must receive
	 * in drillIntoSublevelsObjectsAndDetail.
	 */
	private static final String BOB = "bob@mail.test";

	@Before
	public void setUp() throws Exception {
		// Started before any app call, so the catalog download, avatar upload and share below have
		// a server to reach.
		StandInServer.start(null);
		Robolectric.setupContentProvider(PicassoProvider.class);
		// Background work now runs inline on the calling thread, but results still pass through
		// the main looper, which is why each task start is followed by idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run at once
		// MbcApplication holds its settings in static fields. These calls put them back to
		// first-run values, so a change made by one test does not reach the next.
		MbcApplication.initCurrentPictureFolder();
		MbcApplication.initSortOrder();
		MbcApplication.initDisplayTwoPictures();
		MbcApplication.initArrays(null);
		MbcApplication.initMainScreenButtonsVisibility();
		MbcApplication._UserBean = null;
		MbcApplication._CatalogAllUsersBeans = new ArrayList<>(); // a fresh start: nothing loaded yet
		// An empty last word lets the search test prove that the query "1 euro" was stored.
		MbcApplication._sLastResearchedWord = "";
		// the stand-in's official sample catalog, installed as from the download list (the download screen makes the waiting list)
		MbcApplication._ListCatalogsWaitingForDownload = new ArrayList<>();
		// Installs the catalog with reference 0000001 from the download path. idle() lets the
		// loader's main-thread steps finish before the collection rows below refer to its objects.
		CatalogLoader.getInstance().startTask(MbcApplication.getAppContext(), "EURO_COINS.zip", "1", "0000001", "Euro coins", "3", "3", "1");
		idle();
		// bob's own catalog, his wishes and offers, his avatar (/community/upload?avatar=), then his share (/community/upload, /community/share)
		insert("catalog_table", new ContentValues(), "catalog_reference", "PERSO_K", "catalog_name", "Keys", "catalog_icon_filename", "", "catalog_is_catalog_perso", "P");
		// The sublevel row points at PERSO_K, and the "P" flags mark the rows as personal. The
		// object row below repeats the sublevel and catalog names next to their references.
		insert("sublevel_table", new ContentValues(), "sublevel_reference", "PERSO_KS", "sublevel_catalog_reference", "PERSO_K", "sublevel_name", "Brass",
				"sublevel_icon_filename", "", "sublevel_is_sublevel_perso", "P");
		insert("object_table", new ContentValues(), "object_reference", "PERSO_K1", "object_name", "Old key", "object_sublevel_reference", "PERSO_KS",
				"object_sublevel_name", "Brass", "object_catalog_reference", "PERSO_K", "object_catalog_name", "Keys", "object_is_object_perso", "P");
		// A buy count of 2, with the 3.5 price that collect() always sets, comes back as "Wants to
		// buy 2 New for 3.5 €" on BOB's detail line.
		collect("0000001", "0000011", "0000111", "to_buy_nb_t1", 2);
		// With this buy row, Euro coins has a buy entry. Keys has none, which is what the buy sort
		// in the first test relies on.
		collect("0000001", "0000012", "0000121", "to_sold_nb_t2", 1);
		// This is the only exchange entry, so sorting by exchange lists Keys and not Euro coins
		// until another user offers a coin.
		collect("PERSO_K", "PERSO_KS", "PERSO_K1", "to_exchange_nb_t1", 1);
		// A width of 40 is what loaded() waits for on the avatar view, so the served avatar can be
		// told apart from a placeholder.
		BufferedImage avatar = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// Set before the avatar file is written and uploaded, so both run under BOB's id.
		MbcApplication.setIdUser(BOB);
		ImageIO.write(avatar, "png", MbcApplication.getDefaultAvatarFilename());
		// execute() returns after the upload because of the inline executor set above.
		new UploadAvatarTask(MbcApplication.getAppContext()).execute();
		// With the local file gone, the avatar on the detail screen can come only from the server.
		MbcApplication.getDefaultAvatarFilename().delete();
		share(BOB, "bob");
		// Only the collection rows are wiped; catalogs and objects stay. "me" starts with no
		// collection, which shareMyCollectionThenSeeMyObjects needs for its error_no_collection
		// toast.
		db().delete("collection_table", null, null);
		// Switched after the share, so later downloads and shares run as a user different from
		// BOB.
		MbcApplication.setIdUser("me@mail.test");
		MbcApplication.setPseudoUser("me");
	}

	private static SQLiteDatabase db() {
		return MbcApplication._db.getWritableDatabase();
	}

	/**
	 * Inserts one collection row for the given object references, with nb in the chosen count
	 * column. Every row gets to_buy_price 3.5, whatever the column.
	 */
	private static void collect(String catalog, String sublevel, String object, String column, int nb) {
		ContentValues v = new ContentValues();
		v.put("collection_object_reference", object);
		v.put("collection_sublevel_reference", sublevel);
		v.put("collection_catalog_reference", catalog);
		v.put(column, nb);
		v.put("to_buy_price", 3.5);
		db().insert("collection_table", null, v);
	}

	/** The share path of the app (ArchiveCollectionTask: /community/upload, then /community/share) under that user's id. */
	private static void share(String email, String pseudo) {
		MbcApplication.setIdUser(email);
		MbcApplication.setPseudoUser(pseudo);
		// idle() after the start delivers the task's main-thread steps, so the upload and the
		// share are finished when share() returns.
		ArchiveCollection.getInstance().startTask(MbcApplication.getAppContext(), null, false, true);
		idle();
	}

	private static AllUsersCatalogsActivity openCommunity() {
		// setup() runs create, start and resume. idle() then lets the community loader deliver its
		// lists.
		AllUsersCatalogsActivity a = Robolectric.buildActivity(AllUsersCatalogsActivity.class).setup().get();
		idle();
		return a;
	}

	/** Names of the rows (catalog, sublevel, object or user beans). */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			try {
				// UserBean rows show sPseudo. Any other bean must have a public field "name", or
				// the reflection error becomes an AssertionError that fails the test.
				names.add(o instanceof UserBean ? ((UserBean) o).sPseudo : (String) o.getClass().getField("name").get(o));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return names;
	}

	private static void clickRow(ListView list, String name) {
		// Rows are read twice here and once on failure, so the assertion message lists every row
		// name when the name is missing.
		int pos = rows(list).indexOf(name);
		assertTrue(name + " in " + rows(list), pos >= 0);
		// getChildAt takes an index among the views on screen, so the adapter position is shifted
		// by the first visible position. For example, position 3 with first visible 1 uses child
		// 2.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/**
	 * Selecting through BottomNavigationView fires the activity's item-selected listener, as a tap
	 * would.
	 */
	private static void tab(Activity a, int id) {
		((BottomNavigationView) a.findViewById(R.id.all_users_navigation)).setSelectedItemId(id);
		idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		// Built with the recorded intent, so the next screen gets the extras the previous one put.
		T a = Robolectric.buildActivity(expected, i).setup().get();
		idle();
		return a;
	}

	/** Waits for Picasso to put a bitmap of that width (the served file, not a placeholder) into the view. */
	private static boolean loaded(ImageView v, int width) throws InterruptedException {
		// 600 rounds of 50 ms real sleep give at least 30 s of real time. The idleFor call
		// advances the looper clock so that Picasso's batched results are delivered.
		for (int n = 0; n < 600; n++) { // 30 s at least: a slow machine
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso delivers its results in timed batches
			Drawable d = v.getDrawable();
			// Matching the width rejects placeholders. The served picture is checked at 64, the
			// avatar at 40.
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width) return true;
			Thread.sleep(50);
		}
		return false;
	}

	private static String title(AppCompatActivity a) {
		// String.valueOf turns a null title into "null" instead of throwing, so a missing title
		// fails the assertion.
		return String.valueOf(a.getSupportActionBar().getTitle());
	}

	@Test
	public void sharedCatalogsSortUsersHelpRefresh() {
		AllUsersCatalogsActivity a = openCommunity();
		ListView catalogs = a.findViewById(R.id.list_catalogs);
		assertTrue(rows(catalogs).containsAll(List.of("Euro coins", "Keys")));

		// The first click opens the sort choices and the second picks one; both go through
		// StartSupport.click.
		click(a, R.id.floating_sort);
		click(a, R.id.floating_sort_buy);
		assertEquals(a.getString(R.string.sort_buy), title(a));
		// Only Euro coins has a buy entry (BOB's count of 2), so Keys drops out.
		assertTrue(rows(catalogs).contains("Euro coins"));
		assertFalse(rows(catalogs).contains("Keys"));
		click(a, R.id.floating_sort);
		click(a, R.id.floating_sort_exchange);
		// Keys holds the only exchange entry, so the two catalogs swap.
		assertTrue(rows(catalogs).contains("Keys"));
		assertFalse(rows(catalogs).contains("Euro coins"));

		// users tab: bob, then bob's catalogs; back goes to the users again
		tab(a, R.id.menu_all_shops);
		ListView users = a.findViewById(R.id.list_users);
		assertEquals(View.VISIBLE, a.findViewById(R.id.listView_users_linearlayout).getVisibility());
		// On the users tab, the action bar title is the tab item's own title.
		assertEquals(((BottomNavigationView) a.findViewById(R.id.all_users_navigation)).getMenu().findItem(R.id.menu_all_shops).getTitle(), title(a));
		clickRow(users, "bob");
		// Tapping BOB lists his catalogs, in this order, with his pseudo as the subtitle.
		assertEquals(List.of("Euro coins", "Keys"), rows(catalogs));
		assertEquals("bob", String.valueOf(a.getSupportActionBar().getSubtitle()));
		// Back returns to the users list rather than leaving the screen.
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.listView_users_linearlayout).getVisibility());

		tab(a, R.id.menu_all_users_help);
		// The help URL is formatted with the language code, "en" under the default test locale.
		assertEquals(a.getString(R.string.url_help_stock_exchange, "en"), shadowOf((WebView) a.findViewById(R.id.webview_help)).getLastLoadedUrl());
		// The help tab is left without leaving the screen; the exchange sort chosen earlier still
		// applies to the list refreshed below.
		a.onBackPressed(); // catalogs tab, still sorted by exchange

		// ann offers a coin for exchange: a refresh shows the coin catalog among the exchanges
		collect("0000001", "0000012", "0000121", "to_exchange_nb_t1", 1);
		share("ann@mail.test", "ann");
		// The identity goes back to "me" before the refresh, so the download is made as the
		// viewing user.
		MbcApplication.setIdUser("me@mail.test");
		shadowOf(a).clickMenuItem(R.id.menu_refresh_id);
		idle();
		// After the refresh, the exchange sort also finds the coin that the second sharer offered.
		assertTrue(rows(catalogs).containsAll(List.of("Keys", "Euro coins")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.listView_linearlayout).getVisibility());
	}

	@Test
	public void cancelWhileLoadingClosesTheScreen() {
		AllUsersCatalogsActivity a = openCommunity();
		shadowOf(a).clickMenuItem(R.id.menu_refresh_id); // the download runs; its results wait in the main queue
		// Steps the main queue one task at a time until the loader reports a download. The cap of
		// 1000 stops the loop if that never happens.
		for (int n = 0; n < 1000 && !CatalogAllUsersLoader.getInstance().isDownloadInProgress(); n++) shadowOf(getMainLooper()).runOneTask();
		assertTrue(CatalogAllUsersLoader.getInstance().isDownloadInProgress());
		// While loading, the bottom navigation is hidden and cancel replaces refresh in the menu.
		assertEquals(View.GONE, a.findViewById(R.id.all_users_navigation).getVisibility());
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_cancel_id).isVisible());
		assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_refresh_id).isVisible());

		shadowOf(a).clickMenuItem(R.id.menu_cancel_id);
		idle();
		// Cancel both finishes the screen and clears the loader's in-progress flag.
		assertTrue(a.isFinishing());
		assertFalse(CatalogAllUsersLoader.getInstance().isDownloadInProgress());
	}

	@Test
	public void drillIntoSublevelsObjectsAndDetail() throws Exception {
		AllUsersCatalogsActivity a = openCommunity();
		clickRow(a.findViewById(R.id.list_catalogs), "Euro coins");
		AllUsersSublevelsActivity sublevels = next(a, AllUsersSublevelsActivity.class);
		clickRow(visibleList(sublevels), "France");
		AllUsersObjectsActivity objects = next(sublevels, AllUsersObjectsActivity.class);
		// The objects screen titles itself with the catalog name, and the detail screen below with
		// "catalog / sublevel".
		assertEquals("Euro coins", title(objects));
		clickRow(visibleList(objects), "1 euro 2002");
		AllUsersObjectDetailActivity detail = next(objects, AllUsersObjectDetailActivity.class);
		assertEquals("Euro coins / France", title(detail));

		// The first fragment of the detail screen holds the page of the chosen object.
		View page = detail.getSupportFragmentManager().getFragments().get(0).getView();
		View user = page.findViewById(R.id.linear_layout_user);
		assertEquals("bob", ((TextView) user.findViewById(R.id.tv_pseudo)).getText().toString());
		assertEquals("Wants to buy 2 New for 3.5 €", ((TextView) user.findViewById(R.id.tv_details)).getText().toString());
		assertTrue("picture from /pictures/", loaded(page.findViewById(R.id.imageView_left), 64));
		assertTrue("avatar from /public/", loaded(user.findViewById(R.id.civ_user_avatar), 40));
		// The click on the user line starts EmailActivity, which must receive BOB's address as its
		// recipient.
		user.performClick(); // the e-mail to the user starts here (EmailActivityTest)
		assertEquals(BOB, next(detail, EmailActivity.class).getIntent().getStringExtra("com.calmenia.mbc.EMAIL_RECIPIENT"));
	}

	@Test
	public void searchSharedObjects() throws Exception {
		AllUsersCatalogsActivity a = openCommunity();
		// Robolectric shows no search dialog, so the ACTION_SEARCH intent the system would send is
		// built by hand.
		shadowOf(a).clickMenuItem(R.id.menu_search_id);
		// the system sends the query as ACTION_SEARCH to the screen's default searchable activity
		String target = a.getPackageManager().getActivityInfo(a.getComponentName(), PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
		// The meta-data value is appended to the package name, so it has to be a relative name
		// starting with a dot. The next assertion checks that it resolves to
		// AllUsersSearchResultActivity.
		Intent search = new Intent(Intent.ACTION_SEARCH).setClassName(a, a.getPackageName() + target).putExtra(SearchManager.QUERY, "1 euro");
		assertEquals(AllUsersSearchResultActivity.class.getName(), search.getComponent().getClassName());
		AllUsersSearchResultActivity r = Robolectric.buildActivity(AllUsersSearchResultActivity.class, search).setup().get();
		idle();
		// The title reads the match count, the word "objects" and the query; two shared objects
		// match "1 euro".
		assertEquals("2 " + r.getString(R.string.objects) + " : 1 euro", title(r));
		ListView list = r.findViewById(R.id.search_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1 euro", MbcApplication._sLastResearchedWord);

		// Index 1 is the second result. getChildAt(1) matches it because the list is still
		// scrolled to the top.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AllUsersObjectDetailActivity detail = next(r, AllUsersObjectDetailActivity.class);
		assertEquals("Euro coins / Germany", title(detail));
	}

	@Test
	public void progressStillShownAfterAReturnMidTask() {
		AllUsersCatalogsActivity a = openCommunity();
		shadowOf(a).clickMenuItem(R.id.menu_refresh_id); // the download runs; its results wait in the main queue
		returnMidTask(a, CatalogAllUsersLoader.getInstance()::isDownloadInProgress);
		// Switches to the share tab, and the row collected next gives the share something to
		// upload.
		tab(a, R.id.menu_all_users_share_collection);
		collect("0000001", "0000011", "0000112", "to_sold_nb_t1", 1);
		a.findViewById(R.id.LinearLayout_share).performClick(); // the share runs
		returnMidTask(a, ArchiveCollection.getInstance()::isArchiveCollectionInProgress);
	}

	/** Steps the main queue until the task runs, then the user leaves and comes back: its progress stays in front. */
	private static void returnMidTask(AllUsersCatalogsActivity a, java.util.function.BooleanSupplier running) {
		// Steps the main queue, at most 1000 tasks, until the given task reports that it is
		// running.
		for (int n = 0; n < 1000 && !running.getAsBoolean(); n++) shadowOf(getMainLooper()).runOneTask();
		assertTrue(running.getAsBoolean());
		// On return, onResume must put the progress back and keep the navigation hidden while the
		// task is still in progress.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a); // the user leaves and comes back
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress_linearlayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.all_users_navigation).getVisibility());
		// Lets the running task finish, so the next step of the test does not start while it is
		// still in progress.
		idle();
	}

	@Test
	public void detailAfterTheListGotShorter() {
		openCommunity();
		// Fetches the "1 euro" results straight from the server, the two objects the search test
		// sees.
		List<ObjectAllUsersBean> found = ObjectAllUsersBean.fetchSearchResult("1 euro", "", "");
		MbcApplication._ObjectAllUsersBeans = new ArrayList<>(found);
		// The detail screen reads the list and the chosen bean from these statics, so no intent
		// extras are needed.
		MbcApplication._ObjectAllUsersBean = found.get(1);
		ActivityController<AllUsersObjectDetailActivity> c = Robolectric.buildActivity(AllUsersObjectDetailActivity.class).setup();
		idle();
		c.pause(); // a new search finds one object only
		// The list shrinks to one entry while paused, so the old index 1 no longer exists. On
		// resume the screen must show the current bean, France.
		MbcApplication._ObjectAllUsersBeans = new ArrayList<>(found.subList(0, 1));
		MbcApplication._ObjectAllUsersBean = found.get(0);
		c.resume();
		idle();
		assertEquals("Euro coins / France", title(c.get()));
	}

	@Test
	public void shareMyCollectionThenSeeMyObjects() {
		AllUsersCatalogsActivity a = openCommunity();
		tab(a, R.id.menu_all_users_share_collection);
		// With nothing shared yet, the shared-objects button only shows a toast, and sharing an
		// empty collection is refused.
		click(a, R.id.LinearLayout_shared_objects);
		assertEquals(a.getString(R.string.my_shared_objects_list_is_empty), ShadowToast.getTextOfLatestToast());
		click(a, R.id.LinearLayout_share);
		assertEquals(a.getString(R.string.error_no_collection), ShadowToast.getTextOfLatestToast());

		// A single sell row makes the share succeed; the toast names the sharing user's id.
		collect("0000001", "0000011", "0000112", "to_sold_nb_t1", 1);
		click(a, R.id.LinearLayout_share);
		assertEquals(a.getString(R.string.share_done, "me@mail.test"), ShadowToast.getTextOfLatestToast());
		click(a, R.id.LinearLayout_shared_objects);
		// My shared objects open on the catalogs list, with "me" as the subtitle and only the
		// catalog of the one shared row.
		assertEquals(View.VISIBLE, a.findViewById(R.id.listView_linearlayout).getVisibility());
		assertEquals("me", String.valueOf(a.getSupportActionBar().getSubtitle()));
		assertEquals(List.of("Euro coins"), rows(a.findViewById(R.id.list_catalogs)));
		clickRow(a.findViewById(R.id.list_catalogs), "Euro coins");
		AllUsersSublevelsActivity sublevels = next(a, AllUsersSublevelsActivity.class);
		assertEquals(List.of("France"), rows(visibleList(sublevels)));
		clickRow(visibleList(sublevels), "France");
		// The drill-down narrows to one sublevel and one object, the one collected above.
		assertEquals(List.of("2 euro 2002"), rows(visibleList(next(sublevels, AllUsersObjectsActivity.class))));
	}
}
