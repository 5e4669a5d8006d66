/*
 * Robolectric tests, with native graphics, for the object detail pager, its picture slots, the
 * picture editor and the search result list, all run on the EURO_COINS package. installEuroCoins
 * copies the package files under the picture folder, parses the package into the database and
 * fills the static MbcApplication lists and modes that the activities read. openDetail then goes
 * from the object list to the detail screen using the intent the list really starts. Each test
 * acts through clicks, menu items or activity results. It then reads the effect back from fresh
 * database lookups, from files on disk or from the views. AsyncTasks run on the calling thread, so
 * those effects are already in place when the asserts run.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.StartSupport.idle;
import static com.calmenia.mbc.gui.StartSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** The object detail, its pictures and the search results, on the stand-in's Euro coins package. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: EditPictureActivity shows its file through ImageView.setImageURI
public class ObjectJobsTest {
	/**
	 * A relative path, so it resolves against the working directory the tests run in.
	 */
	static final File PACKAGE = new File("stubs/server/data/packages/EURO_COINS");

	/** Installs the package as CatalogLoaderTask does once the zip is unpacked: pictures under <pf>/mbc, rows through the parser. */
	static void installEuroCoins() throws Exception {
		// AsyncTasks run at once on the calling thread, so anything a task writes is visible as
		// soon as the triggering call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run at once
		MbcApplication.initCurrentPictureFolder();
		Path to = new File(MbcApplication.getCurrentPictureFolder(), "mbc").toPath();
		try (Stream<Path> files = Files.walk(PACKAGE.toPath())) {
			// The cast lets the for-each loop read the stream, and the try closes it. Files.walk
			// lists each directory before its entries, so the folders exist before files are
			// copied into them.
			for (Path p : (Iterable<Path>) files::iterator) {
				// Each source path is re-rooted under <pf>/mbc by its path relative to the package
				// folder. For example, EURO_COINS/0000001/0000011/0000111.png becomes
				// mbc/0000001/0000011/0000111.png.
				Path q = to.resolve(PACKAGE.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(q);
				else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The rows are parsed only after the copy, so the parser finds the pictures in place.
		CatalogSupport.readPackage(PACKAGE.getName());
		// The static lists are reloaded from the database that was just filled, and initArrays
		// builds on them.
		MbcApplication._CatalogBeans = CatalogBean.fetchAll();
		MbcApplication._NoteBeans = NoteBean.fetchAll();
		MbcApplication.initArrays(null);
		MbcApplication.initZoomThumbnail();
		MbcApplication.setCurrentViewMode(ViewMode.CATALOGS);
		MbcApplication.setManagementMode(ViewMode.COLLECTION);
	}

	@Before
	public void setUp() throws Exception {
		installEuroCoins();
		// These static flags are reset so that each test starts on the plain detail page: no
		// collection management, no picture toolbar and one picture shown.
		MbcApplication._ModeDetailOrManageCollection = false;
		MbcApplication._isManagePictureToolbarVisible = false;
		MbcApplication._bDisplayTwoPictures = false;
	}

	/** Euro coins -> France -> the object of the given row, as AllSublevelsActivity and AllObjectsActivity lead there. */
	private ActivityController<ObjectDetailActivity> openDetail(int row) {
		// Catalog "0000001" is Euro coins, and its first sublevel is France, as the detail title
		// below confirms.
		MbcApplication._CatalogBean = CatalogBean.fetchFromCatalogReference("0000001").get(0);
		MbcApplication._SublevelBeans = SublevelBean.fetchFromCatalogReference("0000001");
		MbcApplication._SublevelBean = MbcApplication._SublevelBeans.get(0);
		AllObjectsActivity list = Robolectric.buildActivity(AllObjectsActivity.class).setup().get();
		idle();
		ListView lv = StartSupport.visibleList(list);
		// The row index is passed as both the position and the id.
		lv.performItemClick(lv.getChildAt(row), row, row);
		Intent detail = shadowOf(list).getNextStartedActivity();
		// The detail screen is built from the exact intent that the list started.
		ActivityController<ObjectDetailActivity> c = Robolectric.buildActivity(ObjectDetailActivity.class, detail).setup();
		idle();
		return c;
	}

	/** The page on screen. */
	private static View page(ObjectDetailActivity a) {
		ViewPager pager = a.findViewById(R.id.pager);
		// A ViewPager keeps neighbouring pages alive, so several fragments can exist at once. The
		// page shown is the one whose "page_type" argument equals the current item. Returns null
		// if none matches.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getArguments() != null && f.getArguments().getInt("page_type") == pager.getCurrentItem()) return f.getView();
		}
		return null;
	}

	/** A screen action that opens WaitingActivity, then the return to the screen. */
	private static void refresh(ActivityController<ObjectDetailActivity> c) {
		// Checking the started WaitingActivity also takes that intent off the queue, so later
		// getNextStartedActivity calls see only newer starts.
		assertEquals(WaitingActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing then resuming mimics coming back from WaitingActivity, and idle() comes before
		// any view is read.
		c.pause().resume();
		idle();
	}

	@Test
	public void objectDetail() {
		ActivityController<ObjectDetailActivity> c = openDetail(1);
		ObjectDetailActivity a = c.get();
		ViewPager pager = a.findViewById(R.id.pager);
		// The list gave one page per object. Row 1 opened the second of two pages.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Euro coins / France", a.getTitle().toString());
		View p = page(a);
		assertEquals("Tree of life, ring", text(p, R.id.tv_object_description));
		// display_param_order: the price (parameter 1) on row 4, the year on row 5
		assertEquals(a.getString(R.string.type_price) + " Face value", text(p, R.id.textView11));
		assertEquals("2.00 EUR", text(p, R.id.textView10));
		assertEquals("2002", text(p, R.id.textView12));

		// Pages: the first object
		pager.setCurrentItem(0);
		idle();
		// Moving to page 0 makes the first object, 0000111, the current bean.
		assertEquals("1 euro 2002", MbcApplication._ObjectBean.name);

		// Full screen from the picture, and back (XML onClick handlers)
		page(a).findViewById(R.id.imageView_left).performClick();
		refresh(c);
		assertEquals(View.VISIBLE, page(a).findViewById(R.id.LinearLayoutFullScreen).getVisibility());
		assertEquals(View.GONE, page(a).findViewById(R.id.layout_object_row).getVisibility());
		page(a).findViewById(R.id.imageFullScreen).performClick();
		refresh(c);
		assertEquals(View.VISIBLE, page(a).findViewById(R.id.layout_object_row).getVisibility());

		// Share: text and the picture through the FileProvider
		shadowOf(a).clickMenuItem(R.id.menu_item_share_id);
		// The started intent carries the actual share intent in EXTRA_INTENT, the way a chooser
		// does.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Euro coins / France / 1 euro 2002", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1 euro 2002 / Tree of life"));
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.calmenia.mbc.provider", picture.getAuthority());
		// The shared file is the package's own picture of object 0000111, offered through the
		// app's FileProvider authority.
		assertTrue(picture.getPath().endsWith("/0000111.png"));

		// Manage collection: counts, price and the note of each list
		shadowOf(a).clickMenuItem(R.id.menu_manage_collection_id);
		refresh(c);
		p = page(a);
		assertEquals("Face value", text(p, R.id.tv_title_collection_type1));
		// Only the first price type is shown for this object, so the type-2 block stays hidden.
		assertEquals(View.GONE, p.findViewById(R.id.layout_collection_type2).getVisibility());
		// Collection: +1, +1, −1 gives 1. To sell and to exchange get +1 each.
		p.findViewById(R.id.img_plus_collection_type1).performClick();
		p.findViewById(R.id.img_plus_collection_type1).performClick();
		p.findViewById(R.id.img_minus_collection_type1).performClick();
		p.findViewById(R.id.img_plus_to_sell_type1).performClick();
		p.findViewById(R.id.img_plus_to_exchange_type1).performClick();
		assertEquals("1", text(p, R.id.tv_nb_collection_type1));
		((EditText) p.findViewById(R.id.edt_price_to_sell)).setText("12,50");
		String[] notes = {"catalog note", "mint", "for Anna", "duplicate", "swap"};
		int[] fields = {R.id.edt_note_catalog, R.id.edt_note_collection, R.id.edt_note_to_buy, R.id.edt_note_to_sell, R.id.edt_note_to_exchange};
		for (int i = 0; i < 5; i++) {
			((EditText) p.findViewById(fields[i])).setText(notes[i]);
		}

		// No save button is pressed. The counts, price and notes below are read back from the
		// database straight after the edits.
		ObjectBean o = ObjectBean.fetchFromObjectReference("0000111").get(0);
		assertEquals(1, o.collection.collection_nb_t1);
		assertEquals(1, o.collection.to_sold_nb_t1);
		assertEquals(1, o.collection.to_exchange_nb_t1);
		// The price typed with a decimal comma, "12,50", is stored as 12.5.
		assertEquals(12.5, o.collection.to_sold_price, 0);
		// Notes are keyed by catalog, sublevel and object reference.
		NoteBean n = NoteBean.fetchFromReference("0000001", "0000011", "0000111").get(0);
		assertEquals(notes[0], n.description);
		assertEquals(notes[1], n.description_collection);
		assertEquals(notes[2], n.description_to_buy);
		assertEquals(notes[3], n.description_to_sold);
		assertEquals(notes[4], n.description_to_exchange);

		shadowOf(a).clickMenuItem(R.id.menu_view_details_id);
		refresh(c);
		assertEquals(View.VISIBLE, page(a).findViewById(R.id.all_params_linearlayout).getVisibility());
	}

	@Test
	public void detailAfterTheListGotShorter() {
		ActivityController<ObjectDetailActivity> c = openDetail(1);
		// The list is shortened while the screen is paused. On resume, the page index 1 it held no
		// longer exists.
		c.pause(); // the list now holds the first object only
		MbcApplication._ObjectBeans = new java.util.ArrayList<>(MbcApplication._ObjectBeans.subList(0, 1));
		MbcApplication._ObjectBean = MbcApplication._ObjectBeans.get(0);
		c.resume();
		idle();
		// With one object left, the page shows that object's description.
		assertEquals("Tree of life", text(page(c.get()), R.id.tv_object_description));
	}

	@Test
	public void pictures() throws Exception {
		// Row 0 opens object 0000111, whose first slot holds the official picture.
		ActivityController<ObjectDetailActivity> c = openDetail(0);
		ObjectDetailActivity a = c.get();
		shadowOf(a).clickMenuItem(R.id.menu_manage_picture_id);
		refresh(c);
		assertEquals(View.VISIBLE, page(a).findViewById(R.id.linearlayout_toolbar_picture).getVisibility());

		// Gallery, through PickiT: a content: Uri of a picture
		Robolectric.setupContentProvider(MyAccountActivityTest.Gallery.class, "test.gallery");
		Uri uri = Uri.parse("content://test.gallery/images/7");
		// The gallery PNG, 40x30 and blue, is served for this Uri. The provider only supplies its
		// display name.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(StartSupport.png(40, 30, Color.BLUE)));
		page(a).findViewById(R.id.imageView_picture_from_pickit).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();

		// Camera: the thumbnail of the "data" extra
		page(a).findViewById(R.id.imageView_picture_from_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap shot = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		// The camera result carries only a 60x20 green thumbnail in the "data" extra, and that
		// thumbnail is what gets stored.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		idle();

		ObjectBean o = ObjectBean.fetchFromObjectReference("0000111").get(0);
		// Slot 1 keeps the official picture. The gallery file takes slot 2 as _1 and the camera
		// file takes slot 3 as _2, each saved as JPEG under mbc_perso/<catalog>/<sublevel>.
		assertEquals("0000111.png", o.picture_filename);
		assertEquals("PERSO_0000111_1.jpg", o.picture_filename_2);
		assertEquals("PERSO_0000111_2.jpg", o.picture_filename_3);
		File perso = new File(MbcApplication.getCurrentPictureFolder(), "mbc_perso/0000001/0000011");
		Bitmap fromGallery = BitmapFactory.decodeFile(new File(perso, o.picture_filename_2).getPath());
		// The stored gallery picture keeps its 40-pixel width.
		assertEquals(40, fromGallery.getWidth());
		// Both the sublevel and the catalog count the two personal pictures added.
		assertEquals("2", SublevelBean.fetchFromSublevelReference("0000011").get(0).nb_picture_perso);
		assertEquals("2", CatalogBean.fetchFromCatalogReference("0000001").get(0).nb_picture_perso);

		// Crop / rotate the new (selected) picture in EditPictureActivity
		page(a).findViewById(R.id.imageView_modify_picture).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		File shotFile = new File(perso, "PERSO_0000111_2.jpg");
		// The newest picture, the camera shot, is the selected one, so the editor receives its
		// full path.
		assertEquals(shotFile.getPath(), edit.getStringExtra(ObjectDetailActivity.EXTRA_MESSAGE_CROP_PICTURE_FILENAME));
		EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class, edit).setup().get();
		idle();
		editor.findViewById(R.id.imageView_rotate_90).performClick();
		editor.findViewById(R.id.imageView_zoom_plus).performClick();
		shadowOf(editor).clickMenuItem(R.id.menu_ok_id);
		assertTrue(editor.isFinishing());
		Bitmap edited = BitmapFactory.decodeFile(shotFile.getPath());
		// After the 90° rotation, the zoom and OK, the editor writes back a 400x400 picture over
		// the same file.
		assertEquals(400, edited.getWidth());
		assertEquals(400, edited.getHeight());

		// Remove it
		page(a).findViewById(R.id.imageView_remove_picture).performClick();
		assertFalse(shotFile.exists());
		o = ObjectBean.fetchFromObjectReference("0000111").get(0);
		assertEquals("", o.picture_filename_3);
		assertEquals("1", SublevelBean.fetchFromSublevelReference("0000011").get(0).nb_picture_perso);
	}

	/** Two fingers on the picture editor, spread apart by that many pixels. */
	private static MotionEvent pinch(int action, float spread) {
		// The second pointer gets id 1, so the two fingers are told apart.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// Finger 0 rests at (100, 100). Finger 1 sits on the same row, spread pixels to the right.
		at[0].x = at[0].y = at[1].y = 100;
		at[1].x = 100 + spread;
		// Both times are 0, with no meta state or buttons, precision 1 and device, edge, source
		// and flags all 0.
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchHeldStillKeepsItsZoom() throws Exception {
		File f = new File(MbcApplication.getCurrentPictureFolder(), "pinch.png");
		Files.write(f.toPath(), StartSupport.png(40, 40, Color.RED));
		EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class,
				new Intent().putExtra(ObjectDetailActivity.EXTRA_MESSAGE_CROP_PICTURE_FILENAME, f.getPath())).setup().get();
		ImageView crop = editor.findViewById(R.id.imageViewCrop);
		// The pointer index 1 is packed into the action bits: the second finger lands 100 px from
		// the first.
		crop.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		float[] once = new float[9], twice = new float[9];
		crop.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
		crop.getImageMatrix().getValues(once);
		// The two ACTION_MOVE events have the same 300 px spread. The first raises the scale, and
		// the second must leave it as it is instead of scaling again.
		crop.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300)); // the fingers have not moved
		crop.getImageMatrix().getValues(twice);
		assertTrue(once[Matrix.MSCALE_X] > 1);
		assertEquals(once[Matrix.MSCALE_X], twice[Matrix.MSCALE_X], 1e-4f);
	}

	@Test
	public void checkAllPicturesEmptiesTheLastSlot() throws Exception {
		// Slot 2 names a missing file; slots 3-5 exist: they move up one and slot 5 empties.
		File perso = new File(MbcApplication.getCurrentPictureFolder(), "mbc_perso/0000001/0000011");
		// Three files, _1 to _3, are created. Slot 2's _9 has no file.
		perso.mkdirs();
		for (int i = 1; i <= 3; i++) new File(perso, "PERSO_0000111_" + i + ".jpg").createNewFile();
		ObjectBean o = ObjectBean.fetchFromObjectReference("0000111").get(0);
		o.picture_filename_2 = "PERSO_0000111_9.jpg";
		o.picture_filename_3 = "PERSO_0000111_1.jpg";
		o.picture_filename_4 = "PERSO_0000111_2.jpg";
		o.picture_filename_5 = "PERSO_0000111_3.jpg";
		// checkAllPictures works on the in-memory bean and stores the result, as the fresh fetch
		// below shows. Slots 3 to 5 move up one, and slot 5 becomes "".
		o.checkAllPictures();
		o = ObjectBean.fetchFromObjectReference("0000111").get(0);
		assertEquals("0000111.png", o.picture_filename);
		assertEquals("PERSO_0000111_1.jpg", o.picture_filename_2);
		assertEquals("PERSO_0000111_2.jpg", o.picture_filename_3);
		assertEquals("PERSO_0000111_3.jpg", o.picture_filename_4);
		assertEquals("", o.picture_filename_5);
	}

	@Test
	public void officialPicturesAreKept() {
		// The catalog's own picture can be neither edited nor removed.
		ActivityController<ObjectDetailActivity> c = openDetail(0);
		ObjectDetailActivity a = c.get();
		// Slot 1 is the catalog's picture. Both actions only show a toast, and the file and the
		// database row stay unchanged.
		page(a).findViewById(R.id.imageView_modify_picture).performClick();
		assertEquals(a.getString(R.string.modify_official_picture_is_forbidden), ShadowToast.getTextOfLatestToast());
		page(a).findViewById(R.id.imageView_remove_picture).performClick();
		assertEquals(a.getString(R.string.remove_official_picture_is_forbidden), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(MbcApplication.getCurrentPictureFolder(), "mbc/0000001/0000011/0000111.png").exists());
		assertEquals("0000111.png", ObjectBean.fetchFromObjectReference("0000111").get(0).picture_filename);
	}

	/** The search dialog's intent, as AllObjectsActivity.onSearchRequested scopes it to the catalog. */
	private static AllSearchResultActivity search(String word) {
		Bundle appData = new Bundle();
		appData.putString("CATALOG_REFERENCE", "0000001");
		appData.putString("SUBLEVEL_REFERENCE", "");
		// ACTION_SEARCH with QUERY and APP_DATA is the form that SearchManager delivers to a
		// searchable activity.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word).putExtra(SearchManager.APP_DATA, appData);
		AllSearchResultActivity a = Robolectric.buildActivity(AllSearchResultActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static View row(AllSearchResultActivity a, int i) {
		ListView list = a.findViewById(R.id.androidlist1);
		// getChildAt counts from the first row on screen, so i matches the list position only
		// while the list sits at the top.
		return list.getChildAt(i);
	}

	@Test
	public void searchResultActions() {
		AllSearchResultActivity a = search("2002");
		// "2002" matches three objects in this catalog, and the count is shown in the title.
		assertEquals("3 " + a.getString(R.string.objects) + " : 2002", a.getSupportActionBar().getTitle().toString());

		// Favourite toggle (XML onClick manageFavorites)
		row(a, 0).findViewById(R.id.checkBoxFavorites).performClick();
		// The checkbox tag holds the row's object reference, which is used to look the object up.
		String ref = (String) row(a, 0).findViewById(R.id.checkBoxFavorites).getTag();
		assertEquals("Y", ObjectBean.fetchFromObjectReference(ref).get(0).isObjectFavorite);

		// Bulk +: two rows checked, "+" then the first price type
		((CheckBox) row(a, 0).findViewById(R.id.checkbox_manage_collection)).setChecked(true);
		((CheckBox) row(a, 1).findViewById(R.id.checkbox_manage_collection)).setChecked(true);
		// "+" opens a menu. The item is handed straight to onMenuItemClick. Two rounds add 1 each
		// time to both checked rows, so each goes 0 → 2.
		a.findViewById(R.id.img_bottombar_plus).performClick();
		a.onMenuItemClick(new RoboMenuItem(R.id.menu_add_object_1_id));
		a.findViewById(R.id.img_bottombar_plus).performClick();
		a.onMenuItemClick(new RoboMenuItem(R.id.menu_add_object_1_id));
		idle();
		String ref2 = (String) row(a, 1).findViewById(R.id.checkBoxFavorites).getTag();
		assertEquals(2, ObjectBean.fetchFromObjectReference(ref).get(0).collection.collection_nb_t1);
		assertEquals(2, ObjectBean.fetchFromObjectReference(ref2).get(0).collection.collection_nb_t1);
		// Bulk -
		a.findViewById(R.id.img_bottombar_minus).performClick();
		a.onMenuItemClick(new RoboMenuItem(R.id.menu_remove_object_1_id));
		idle();
		assertEquals(1, ObjectBean.fetchFromObjectReference(ref2).get(0).collection.collection_nb_t1);

		// Price dialog of the row (XML onClick managePrice)
		row(a, 0).findViewById(R.id.linearlayout_price).performClick();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_change_price)).setText("3,75");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3.75, ObjectBean.fetchFromObjectReference(ref).get(0).collection.collection_price, 0);
		row(a, 0).findViewById(R.id.linearlayout_price).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_change_price)).setText(""); // the user clears the price
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, ObjectBean.fetchFromObjectReference(ref).get(0).collection.collection_price, 0);

		// Mode switch: the bottom bar title, then the catalog view hides the bar
		a.findViewById(R.id.tv_title_bottombar).performClick();
		a.onMenuItemClick(new RoboMenuItem(R.id.menu_change_to_buy_id));
		assertEquals(a.getString(R.string.change_mode_choice_to_buy), ((TextView) a.findViewById(R.id.tv_title_bottombar)).getText().toString());
		shadowOf(a).clickMenuItem(R.id.menu_modeview_catalog_id);
		assertEquals(View.GONE, a.findViewById(R.id.linearlayout_bottombar_manage_collection).getVisibility());
		shadowOf(a).clickMenuItem(R.id.menu_list_id);
		assertEquals(ViewMode.TO_BUY, MbcApplication._CurrentManagementMode);

		// A tap opens the detail paging through the results
		ListView list = a.findViewById(R.id.androidlist1);
		// Tapping a result opens the detail with the search flag set to "YES", and the tapped
		// result becomes the current bean.
		list.performItemClick(row(a, 1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("YES", detail.getStringExtra(AllSearchResultActivity.EXTRA_MESSAGE_SEARCH_RESULT));
		assertEquals(MbcApplication._ObjectBeans.get(1), MbcApplication._ObjectBean);
	}

	@Test
	public void bulkChangeNeedsASelection() {
		AllSearchResultActivity a = search("germany");
		// No row is checked, so "+" only warns with a toast, and object 0000121's count stays 0.
		a.findViewById(R.id.img_bottombar_plus).performClick();
		a.onMenuItemClick(new RoboMenuItem(R.id.menu_add_object_1_id));
		assertEquals(a.getString(R.string.warning_no_object_selected), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ObjectBean.fetchFromObjectReference("0000121").get(0).collection.collection_nb_t1);
	}
}
