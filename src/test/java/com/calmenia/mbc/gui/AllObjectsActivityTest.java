/*
 * Robolectric tests of AllObjectsActivity over a catalog PERSO_C with two personal sublevels, S1
 * and S2, each holding one object (OS1, OS2). setUp fills the MbcApplication statics the activity
 * reads, in order: rows first, then the beans fetched from them, then the activity. AsyncTasks run
 * inline, and the main looper is idled so their results are delivered. Each test drives a menu or
 * a row popup, then checks the extras of the started Intent or the stored data afterwards.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.CatalogSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The objects of a sublevel (AllObjectsActivity) and the screens started from it. */
@RunWith(RobolectricTestRunner.class)
public class AllObjectsActivityTest {
	private AllObjectsActivity activity;

	@Before
	public void setUp() {
		// Runnable::run runs the background work on the calling thread. Results posted to the main
		// thread still need the looper idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run at once
		MbcApplication.initCurrentPictureFolder();
		MbcApplication.initZoomThumbnail();
		MbcApplication.setCurrentViewMode(ViewMode.CATALOGS);
		MbcApplication.setManagementMode(ViewMode.COLLECTION);
		insert("catalog_table", new ContentValues(), "catalog_reference", "PERSO_C", "catalog_name", "Coins", "catalog_icon_filename", "",
				"catalog_nb_object", "2", "catalog_nb_picture_perso", "0");
		// The fetch only works after the insert above, so this order must stay.
		MbcApplication._CatalogBean = CatalogBean.fetchFromCatalogReference("PERSO_C").get(0);
		for (String s : new String[] {"S1", "S2"}) {
			insert("sublevel_table", new ContentValues(), "sublevel_reference", s, "sublevel_catalog_reference", "PERSO_C", "sublevel_name", "Sub " + s, "sublevel_icon_filename", "",
					"catalog_nb_object", "1", "catalog_nb_picture_perso", "0", "sublevel_is_sublevel_perso", "P");
			addObject("O" + s, s);
		}
		MbcApplication._SublevelBeans = SublevelBean.fetchFromCatalogReference("PERSO_C");
		MbcApplication._NoteBeans = NoteBean.fetchAll();
		// As AllSublevelsActivity leaves it when the second sublevel (by name) is tapped.
		MbcApplication._SublevelBean = MbcApplication._SublevelBeans.get(1);
		// Idling after setup lets queued loads finish, so the list rows exist before any test
		// reads them.
		activity = Robolectric.buildActivity(AllObjectsActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// _db is static, so closing it here keeps one test's connection from carrying into the
		// next.
		MbcApplication._db.close();
	}

	private static void addObject(String ref, String sublevel) {
		ContentValues v = new ContentValues();
		// %02d gives object_param_01 to object_param_20, each filled with "".
		for (int i = 1; i <= 20; i++) {
			v.put(String.format("object_param_%02d", i), "");
		}
		insert("object_table", v, "object_reference", ref, "object_name", "Name " + ref, "object_description", "",
				"object_sublevel_reference", sublevel, "object_catalog_reference", "PERSO_C", "object_is_object_perso", "P");
	}

	private View row() {
		// S2 holds a single object, so the first child is the OS2 row.
		return StartSupport.visibleList(activity).getChildAt(0);
	}

	/** Opens the row popup (XML onClick manageNote) and picks an item of all_objects_popup. */
	private Intent popup(int itemId) {
		// The popup item is passed straight to onMenuItemClick as a RoboMenuItem instead of
		// tapping it. getNextStartedActivity is null when nothing was started.
		row().findViewById(R.id.imageView2).performClick();
		activity.onMenuItemClick(new RoboMenuItem(itemId));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void browseAndAddToCollection() {
		// The pager opens on the tapped sublevel; one object checked, then "+" on the bottom bar.
		assertEquals("Name OS2", ((TextView) row().findViewById(R.id.text1)).getText().toString());
		((CheckBox) row().findViewById(R.id.checkbox_manage_collection)).setChecked(true);
		// The first row showing "Name OS2" proves the pager opened on S2, the sublevel at index 1.
		activity.findViewById(R.id.img_bottombar_plus).performClick();
		activity.onMenuItemClick(new RoboMenuItem(R.id.menu_add_object_1_id)); // first price name
		shadowOf(getMainLooper()).idle();
		// One copy of OS2 is now recorded under the first price name.
		assertEquals(1, ObjectBean.fetchFromObjectReference("OS2").get(0).collection.collection_nb_t1);
	}

	@Test
	public void addDuplicateModify() {
		// The options menu item creates a new object; its intent carries the sublevel being shown.
		shadowOf(activity).clickMenuItem(R.id.menu_add_new_object_id);
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals("CREATE_OBJECT", create.getStringExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE"));
		assertEquals("S2", create.getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF"));
		String[] modes = {"DUPLICATE_OBJECT", "MODIFY_OBJECT"};
		int[] items = {R.id.menu_duplicate_object_id, R.id.menu_modify_object_id};
		int[] titles = {R.string.duplicate_existing_object, R.string.modify_existing_object};
		for (int i = 0; i < 2; i++) {
			Intent intent = popup(items[i]);
			assertEquals(modes[i], intent.getStringExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE"));
			assertEquals("OS2", intent.getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF"));
			// Each intent is started for real, to check that AddModifyElementActivity picks its
			// title from the mode extra.
			AddModifyElementActivity screen = Robolectric.buildActivity(AddModifyElementActivity.class, intent).setup().get();
			assertEquals(activity.getString(titles[i]), screen.getTitle().toString());
		}
	}

	@Test
	public void moveObject() {
		// Move OS2 to the first sublevel through SublevelSelectorActivity.
		Intent intent = popup(R.id.menu_move_object_id);
		assertEquals("S2", intent.getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF"));
		SublevelSelectorActivity selector = Robolectric.buildActivity(SublevelSelectorActivity.class, intent).setup().get();
		ListView list = selector.findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0); // "Sub S1"
		// Idling delivers the move task's result before the database is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("S1", ObjectBean.fetchFromObjectReference("OS2").get(0).sublevelReference);
	}

	@Test
	public void moveObjectAcrossRecreate() {
		// The screen is recreated (rotation) while the move runs: the new one gets the result.
		ActivityController<SublevelSelectorActivity> c = Robolectric.buildActivity(SublevelSelectorActivity.class, popup(R.id.menu_move_object_id)).setup();
		((ListView) c.get().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// runOneTask runs only the next queued main-thread task, so the move is still in progress
		// when recreate() runs.
		shadowOf(getMainLooper()).runOneTask(); // started, not yet done
		c.recreate();
		// A visible progress bar on the new instance shows it reattached to the running move.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.pb_move_object).getVisibility());
		shadowOf(getMainLooper()).idle();
		// The new instance finishes once the result reaches it.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void removeObject() {
		// ObjectRemoveActivity gets the extras it reads and removes the object.
		Intent intent = popup(R.id.menu_remove_object_id);
		assertEquals("OS2", intent.getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_REFERENCE"));
		assertEquals("S2", intent.getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REFERENCE"));
		assertEquals("PERSO_C", intent.getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REFERENCE"));
		assertEquals("Name OS2", intent.getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_NAME"));
		// setup() starts the removal, and the idle lets it finish.
		Robolectric.buildActivity(ObjectRemoveActivity.class, intent).setup();
		shadowOf(getMainLooper()).idle();
		assertTrue(ObjectBean.fetchFromObjectReference("OS2").isEmpty());
	}

	@Test
	public void nonPremiumLimit() {
		// 25 personal objects: a 26th is refused without premium.
		for (int i = 0; i < MbcApplication.NBMAX_OBJECT_PERMITTED_WHEN_NOT_PREMIUM - 2; i++) {
			addObject("X" + i, "S1");
		}
		// The two objects from setUp plus NBMAX-2 more bring the count exactly to the maximum.
		shadowOf(activity).clickMenuItem(R.id.menu_add_new_object_id);
		// No screen is started; only the toast built from the premium-limit string is shown.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.create_catalog_permitted_only_for_premium, 25), ShadowToast.getTextOfLatestToast());
	}
}
