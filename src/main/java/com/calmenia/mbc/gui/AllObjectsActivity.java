/*
 * Shows one swipeable page per sublevel of the current catalog, each page listing that sublevel's
 * objects for the current view mode, and lets the user act on them. The pager reports the visible
 * page into mCurrentFragment and the selected sublevel into MbcApplication._SublevelBean, and the
 * bottom bar, the row buttons and the popups all act on that page's adapter. Most state lives in
 * MbcApplication statics (catalog, sublevels, modes, zoom, sort order, parameter arrays), so any
 * change to it is shown by calling notifyDataSetChanged on the pager, which rebuilds every page
 * and fetches its list again. Adding and removing checked objects goes through
 * CollectionUpdateTask; notes, edits, moves and deletions open other activities.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.gui.adapters.AllObjectsAdapter;
import com.calmenia.mbc.task.collectionUpdate.CollectionUpdateTask;
import com.calmenia.mbc.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the objects of the catalog MbcApplication._CatalogBean, one page per sublevel of
 * MbcApplication._SublevelBeans, and opens on MbcApplication._SublevelBean.
 */
public class AllObjectsActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	/**
	 * Intent extra keys: NoteActivity gets all three, and AllSearchResultActivity gets the catalog
	 * one.
	 */
	public final static String EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_CATALOG_REFERENCE";
	public final static String EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_SUBLEVEL_REFERENCE";
	public final static String EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_OBJECT_REFERENCE";

	// The order of the add and remove types matches the item ids below.
	public enum AddRemoveCollectionType { ADD_TYPE_1, ADD_TYPE_2, ADD_TYPE_3, ADD_TYPE_4, REMOVE_TYPE_1, REMOVE_TYPE_2, REMOVE_TYPE_3, REMOVE_TYPE_4, REMOVE_ALL_TYPE }

	/**
	 * ADD_IDS[i] maps to AddRemoveCollectionType.values()[i] and REMOVE_IDS[i] to values()[4 + i],
	 * so both arrays must keep the enum's order.
	 */
	private static final int[] ADD_IDS = {R.id.menu_add_object_1_id, R.id.menu_add_object_2_id, R.id.menu_add_object_3_id, R.id.menu_add_object_4_id};
	private static final int[] REMOVE_IDS = {R.id.menu_remove_object_1_id, R.id.menu_remove_object_2_id, R.id.menu_remove_object_3_id, R.id.menu_remove_object_4_id};
	/**
	 * MODE_IDS, MODE_NAMES and MODES are parallel: index i is the same management mode in the
	 * popup, its label and its ViewMode.
	 */
	private static final int[] MODE_IDS = {R.id.menu_change_collection_id, R.id.menu_change_to_buy_id, R.id.menu_change_to_sold_id, R.id.menu_change_to_exchange_id};
	private static final int[] MODE_NAMES = {R.string.change_mode_choice_collection, R.string.change_mode_choice_to_buy, R.string.change_mode_choice_to_sold, R.string.change_mode_choice_to_exchange};
	private static final ViewMode[] MODES = {ViewMode.COLLECTION, ViewMode.TO_BUY, ViewMode.TO_SOLD, ViewMode.TO_EXCHANGE};

	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	// The page shown, set by the pager; the bottom bar and the row handlers act on its list.
	private PageListFragment mCurrentFragment;
	private LinearLayout linearlayout_bottombar_manage_collection;
	private TextView tv_title_bottombar;
	/**
	 * The row view whose popup manageNote opened last; onMenuItemClick reads that view's String[]
	 * tag for the note and object entries.
	 */
	private View lastPopupView = null;

	// Returns a PageListFragment for each sublevel.
	public class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Only the page index is stored; the fragment looks up its sublevel in _SublevelBeans
			// when it is created.
			Fragment fragment = new PageListFragment();
			Bundle args = new Bundle();
			args.putInt(PageListFragment.PAGE_TYPE, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows _SublevelBeans, so that list must not change size without a
			// notifyDataSetChanged.
			return MbcApplication._SublevelBeans.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return MbcApplication._SublevelBeans.get(position).name;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every notifyDataSetChanged rebuilds the pages, so each list is fetched again.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The primary item is the visible page, which is the page the bottom bar acts on.
			mCurrentFragment = (PageListFragment) object;
		}
	}

	// Fragment listing the objects of one sublevel for the current view mode.
	public static class PageListFragment extends ListFragment {
		public static final String PAGE_TYPE = "page_type";
		/**
		 * Read directly by the activity through mCurrentFragment for items, checks and refreshes.
		 */
		private AllObjectsAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_list, container, false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the fragment shows the first sublevel.
			int page_type = 0;
			if (getArguments() != null) {
				page_type = getArguments().getInt(PAGE_TYPE);
			}
			adapter = new AllObjectsAdapter(getActivity());
			setListAdapter(adapter);
			// The list is fetched once per fragment instance. Mode, sort and zoom changes reach
			// the screen only because the pager throws pages away and creates new ones.
			ArrayList<ObjectBean> items = ObjectBean.fetchFromSublevelReference(MbcApplication._SublevelBeans.get(page_type).reference, MbcApplication.getCurrentViewMode());
			// The sort switch of the options menu reverses the configured object order.
			if (MbcApplication._SublevelSortOrder) {
				Collections.reverse(items);
			}
			adapter.setItems(items);
		}

		/**
		 * Called by CollectionUpdateTask with the updated objects; the selection is kept.
		 */
		public void setItems(ArrayList<ObjectBean> items, boolean[] checkedItems) {
			adapter.setItems(items, checkedItems);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The detail screen pages through this list, starting on the tapped object.
			MbcApplication._ObjectBeans = adapter.getItems();
			MbcApplication._ObjectBean = MbcApplication._ObjectBeans.get(position);
			startActivity(new Intent(getActivity(), ObjectDetailActivity.class));
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps _SublevelBean on the visible page: adding an object and the search read it.
			MbcApplication._SublevelBean = MbcApplication._SublevelBeans.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_objects);
		// The screen title is the catalog name; each page title is its sublevel name.
		setTitle(MbcApplication._CatalogBean.name);

		((ViewPager.LayoutParams) findViewById(R.id.pager_title_strip).getLayoutParams()).isDecor = true;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
			actionBar.setElevation(2);
		}

		// All four bottom bar views share onClick, which tells them apart by id.
		linearlayout_bottombar_manage_collection = (LinearLayout) findViewById(R.id.linearlayout_bottombar_manage_collection);
		tv_title_bottombar = (TextView) findViewById(R.id.tv_title_bottombar);
		tv_title_bottombar.setOnClickListener(this);
		findViewById(R.id.img_bottombar_plus).setOnClickListener(this);
		findViewById(R.id.img_bottombar_minus).setOnClickListener(this);
		findViewById(R.id.img_bottombar_checkbox).setOnClickListener(this);

		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		// onPageSelected runs only on a page change, so the starting sublevel is chosen in
		// onResume, not here.
		mViewPager.addOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The row adapter reads the parameter arrays of the catalog.
		MbcApplication.initArraysByString(MbcApplication._CatalogBean.reference);
		// Reopens on the stored sublevel when it belongs to this catalog; otherwise the pager
		// keeps its page and _SublevelBean is left unchanged. smoothScroll false jumps straight
		// there.
		if (MbcApplication._SublevelBeans.indexOf(MbcApplication._SublevelBean) != -1) {
			mViewPager.setCurrentItem(MbcApplication._SublevelBeans.indexOf(MbcApplication._SublevelBean), false);
		}
		// Rebuilds the pages so changes made in other screens show up.
		mPagerAdapter.notifyDataSetChanged();
		updateView();
	}

	/**
	 * The bottom bar is hidden in CATALOGS management mode or when there is no collection
	 * management; otherwise its title names the management mode.
	 */
	private void updateView() {
		if (MbcApplication._CurrentManagementMode == ViewMode.CATALOGS || getString(R.string.change_mode_choice_collection).length() == 0) {
			linearlayout_bottombar_manage_collection.setVisibility(View.GONE);
		} else {
			linearlayout_bottombar_manage_collection.setVisibility(View.VISIBLE);
			// A management mode missing from MODES gives -1 and an empty bar title instead of an
			// index error.
			int i = Arrays.asList(MODES).indexOf(MbcApplication._CurrentManagementMode);
			tv_title_bottombar.setText(i == -1 ? "" : getString(MODE_NAMES[i]));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.all_objects_actions, menu);
		// Objects are added only in CATALOGS mode, as sublevels are.
		if (MbcApplication.getCurrentViewMode() != ViewMode.CATALOGS) {
			menu.removeItem(R.id.menu_add_new_object_id);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_allobjects_search_id) {
			onSearchRequested();
		} else if (itemId == R.id.menu_favorite_id) {
			Intent intent = new Intent(this, AllSearchResultActivity.class);
			intent.putExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE, MbcApplication._CatalogBean.reference);
			startActivity(intent);
		} else if (itemId == R.id.menu_add_new_object_id) {
			// The limit is checked before opening the creation screen, so over the limit only a
			// toast is shown.
			if (!isObjectLimitReached()) {
				startElementActivity("CREATE_OBJECT", "");
			}
		} else if (itemId == R.id.menu_sort_id) {
			// Flipping the flag and rebuilding the pages reverses every list, because each new
			// fragment reads _SublevelSortOrder when it is created.
			MbcApplication.switchSublevelSortOrder();
			mPagerAdapter.notifyDataSetChanged();
		} else if (itemId == R.id.menu_zoom_plus_id || itemId == R.id.menu_zoom_minus_id) {
			// Zoom entries from the options menu share the handling of the row popup.
			onMenuItemClick(item);
		}
		// Every branch falls through to the superclass result, which also handles entries not
		// matched here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation finishes this screen instead of starting a parent one.
		finish();
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		// The search is scoped to the visible sublevel and prefilled with the last searched word.
		Bundle bundle = new Bundle();
		bundle.putString("CATALOG_REFERENCE", MbcApplication._CatalogBean.reference);
		bundle.putString("SUBLEVEL_REFERENCE", MbcApplication._SublevelBean.reference);
		startSearch(MbcApplication._sLastResearchedWord, true, bundle, false);
		return true;
	}

	/**
	 * Licence limit: without premium, no personal object is added once there are
	 * NBMAX_OBJECT_PERMITTED_WHEN_NOT_PREMIUM of them.
	 */
	private boolean isObjectLimitReached() {
		// Example: with a limit of 10 and 10 personal objects already stored, the test is true and
		// creation is refused; with 9 it is false.
		if (!MbcApplication.isPremium() && ObjectBean.countPersonalObjects() >= MbcApplication.NBMAX_OBJECT_PERMITTED_WHEN_NOT_PREMIUM) {
			Toast.makeText(getApplicationContext(), getString(R.string.create_catalog_permitted_only_for_premium, MbcApplication.NBMAX_OBJECT_PERMITTED_WHEN_NOT_PREMIUM), Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	/**
	 * sModifyOrCreate is CREATE_OBJECT, MODIFY_OBJECT or DUPLICATE_OBJECT here, and the object
	 * reference is empty for a creation. The sublevel sent is _SublevelBean, the visible page.
	 */
	private void startElementActivity(String sModifyOrCreate, String sObjectReference) {
		Intent intent = new Intent(this, AddModifyElementActivity.class);
		intent.putExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE", sModifyOrCreate);
		intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF", MbcApplication._CatalogBean.reference);
		intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME", MbcApplication._CatalogBean.name);
		intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME", MbcApplication._CatalogBean.icon_filename);
		intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", MbcApplication._SublevelBean.reference);
		intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME", MbcApplication._SublevelBean.name);
		intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF", sObjectReference);
		startActivity(intent);
	}

	/**
	 * Handles clicks on the bottom bar buttons and title.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_bottombar_plus) {
			// ADD_TYPE_1 is applied directly when the catalog has a single collection state.
			showCountPopup(v, R.menu.all_objects_bottombar_plus, ADD_IDS, R.string.menu_add_object, AddRemoveCollectionType.ADD_TYPE_1);
		} else if (id == R.id.img_bottombar_minus) {
			showCountPopup(v, R.menu.all_objects_bottombar_minus, REMOVE_IDS, R.string.menu_remove_object, AddRemoveCollectionType.REMOVE_TYPE_1);
		} else if (id == R.id.img_bottombar_checkbox) {
			showPopup(v, R.menu.all_objects_bottombar_checkbox);
		} else if (id == R.id.tv_title_bottombar) {
			// Each management mode whose label is empty is removed from the choice.
			PopupMenu popup = showPopup(v, R.menu.all_objects_bottombar_change_viewmode);
			// Items are removed after show(); the indices of MODE_IDS and MODE_NAMES line up.
			for (int i = 0; i < MODE_IDS.length; i++) {
				if (getString(MODE_NAMES[i]).equals("")) {
					popup.getMenu().removeItem(MODE_IDS[i]);
				}
			}
		}
	}

	private PopupMenu showPopup(View v, int menuId) {
		// Every popup reports to onMenuItemClick and is returned so callers can trim its entries.
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);
		popup.getMenuInflater().inflate(menuId, popup.getMenu());
		popup.show();
		return popup;
	}

	/**
	 * An empty first price name means a single collection state, applied at once. Otherwise each
	 * named state gets an entry titled with its name.
	 */
	private void showCountPopup(View v, int menuId, int[] itemIds, int titleId, AddRemoveCollectionType firstType) {
		// Reads arrays_prices_names[0] to [3], one per entry of itemIds. Example: names "A", "B",
		// "", "" give two entries titled with "A" and "B" through titleId, and entries 3 and 4 are
		// removed.
		if (MbcApplication.arrays_prices_names[0].equals("")) {
			addOrRemoveObjects(firstType);
			return;
		}
		PopupMenu popup = showPopup(v, menuId);
		for (int i = 0; i < itemIds.length; i++) {
			if (MbcApplication.arrays_prices_names[i].equals("")) {
				popup.getMenu().removeItem(itemIds[i]);
			} else {
				popup.getMenu().findItem(itemIds[i]).setTitle(getString(titleId, MbcApplication.arrays_prices_names[i]));
			}
		}
	}

	/**
	 * At least one row of the visible page must be checked. Otherwise only a toast is shown.
	 */
	private void addOrRemoveObjects(AddRemoveCollectionType type) {
		// Null until the pager has set a primary page.
		if (mCurrentFragment == null) {
			return;
		}
		boolean[] checkedItems = mCurrentFragment.adapter.getCheckedItems();
		boolean hasSelectedItem = false;
		// ORs every checked flag; an empty list counts as nothing selected.
		for (boolean bSelected : checkedItems) {
			hasSelectedItem = hasSelectedItem || bSelected;
		}
		if (!hasSelectedItem) {
			Toast.makeText(getApplicationContext(), getString(R.string.warning_no_object_selected), Toast.LENGTH_SHORT).show();
		} else {
			// The task receives the fragment so it can hand back the updated list with the same
			// checked flags through setItems.
			new CollectionUpdateTask(mCurrentFragment, mCurrentFragment.adapter.getItems(), checkedItems, type).execute();
		}
	}

	/**
	 * The view tag holds the object reference. The object toggles between favorite "Y" and "".
	 */
	public void manageFavorites(View v) {
		if (mCurrentFragment == null) {
			return;
		}
		// Every item with that reference is toggled and persisted: "Y" becomes "", any other value
		// becomes "Y".
		String sReference = v.getTag().toString();
		for (ObjectBean objectbean : mCurrentFragment.adapter.getItems()) {
			if (objectbean.reference.equals(sReference)) {
				objectbean.isObjectFavorite = "Y".equals(objectbean.isObjectFavorite) ? "" : "Y";
				objectbean.persist();
			}
		}
		// Redraws the rows so the favorite marker follows the bean.
		mCurrentFragment.adapter.notifyDataSetChanged();
	}

	/**
	 * The tag is an Object array: the object reference, then the four counts of the management
	 * mode. Opens the price dialog of that mode.
	 */
	public void managePrice(View vButtonUnit) {
		// o[1] to o[4] are parsed as ints only when the mode has a title, so TO_EXCHANGE never
		// parses them.
		Object[] o = (Object[]) vButtonUnit.getTag();
		if (o == null || o.length == 0 || mCurrentFragment == null) {
			return;
		}
		final String sObjectReference = o[0].toString();
		// The mode is captured when the dialog opens, so validating writes the column of that mode
		// even if the mode changes meanwhile.
		final ViewMode mode = MbcApplication._CurrentManagementMode;
		for (final ObjectBean obj : mCurrentFragment.adapter.getItems()) {
			if (!obj.reference.equals(sObjectReference)) {
				continue;
			}
			// In TO_EXCHANGE mode the price stays 0 and the title stays empty.
			double price = 0;
			int titleId = 0;
			if (mode == ViewMode.COLLECTION) {
				price = obj.collection.collection_price;
				titleId = R.string.sentence_change_collection_price;
			} else if (mode == ViewMode.TO_BUY) {
				price = obj.collection.to_buy_price;
				titleId = R.string.sentence_change_to_buy_price;
			} else if (mode == ViewMode.TO_SOLD) {
				price = obj.collection.to_sold_price;
				titleId = R.string.sentence_change_to_sold_price;
			}
			View promptsView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_change_price, null);
			((TextView) promptsView.findViewById(R.id.tv_unit)).setText(MbcApplication.arrays_prices_units[0]);
			((TextView) promptsView.findViewById(R.id.tv_title_change_price)).setText(titleId == 0 ? "" : MbcApplication.createSummaryText(getApplicationContext(), titleId,
					Integer.parseInt(o[1].toString()), Integer.parseInt(o[2].toString()), Integer.parseInt(o[3].toString()), Integer.parseInt(o[4].toString())));

			// The first three PRICE parameters fill the price rows; an empty value leaves its row hidden.
			String[] params = new String[]{obj.param_01, obj.param_02, obj.param_03, obj.param_04, obj.param_05, obj.param_06, obj.param_07, obj.param_08, obj.param_09, obj.param_10};
			// The row, title and value id arrays are parallel, one entry per price row.
			int[] rowIds = {R.id.layout_price_1, R.id.layout_price_2, R.id.layout_price_3};
			int[] titleIds = {R.id.tv_title_price_1, R.id.tv_title_price_2, R.id.tv_title_price_3};
			int[] valueIds = {R.id.tv_price_1, R.id.tv_price_2, R.id.tv_price_3};
			for (int rowId : rowIds) {
				promptsView.findViewById(rowId).setVisibility(View.GONE);
			}
			// i counts every PRICE parameter, even an empty one, so the k-th PRICE parameter
			// always uses row k. Example: params 2, 5 and 7 are PRICE and param 5 is empty, so
			// rows 1 and 3 show and row 2 stays hidden. The loop stops after ten parameters or
			// three PRICE ones.
			int i = 0;
			for (int j = 0; j <= 9 && i < 3; j++) {
				if (MbcApplication.arrays_type_param[j].equals("PRICE")) {
					if (params[j] != null && params[j].length() > 0) {
						((TextView) promptsView.findViewById(titleIds[i])).setText(getString(R.string.type_price) + " " + MbcApplication.arrays_param[j]);
						((TextView) promptsView.findViewById(valueIds[i])).setText(Utils.ReformatPrice(params[j], MbcApplication.arrays_unit_param[j]));
						promptsView.findViewById(rowIds[i]).setVisibility(View.VISIBLE);
					}
					i++;
				}
			}

			final EditText edt_change_price = (EditText) promptsView.findViewById(R.id.edt_change_price);
			// %.2f follows the default locale and may show a comma, which validation turns back
			// into a point before parsing.
			edt_change_price.setText(String.format("%.2f", price));

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setIcon(R.drawable.ic_price);
			alertDialogBuilder.setTitle(obj.name);
			alertDialogBuilder.setView(promptsView);
			alertDialogBuilder.setPositiveButton(R.string.menu_validate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A comma typed as decimal separator is read as a point; an empty or non-numeric
					// entry is stored as 0, as on the detail screen. Nothing is stored in
					// TO_EXCHANGE mode.
					double dblEditTextPrice;
					try {
						dblEditTextPrice = Double.parseDouble(edt_change_price.getText().toString().replace(",", "."));
					} catch (NumberFormatException e) {
						dblEditTextPrice = 0;
					}
					String sColumn = null;
					if (mode == ViewMode.COLLECTION) {
						obj.collection.collection_price = dblEditTextPrice;
						sColumn = "collection_price";
					} else if (mode == ViewMode.TO_BUY) {
						obj.collection.to_buy_price = dblEditTextPrice;
						sColumn = "to_buy_price";
					} else if (mode == ViewMode.TO_SOLD) {
						obj.collection.to_sold_price = dblEditTextPrice;
						sColumn = "to_sold_price";
					}
					if (sColumn != null) {
						ContentValues values = new ContentValues();
						values.put(sColumn, dblEditTextPrice);
						// Only the captured mode's column is written, in the row keyed by the
						// object reference.
						MbcApplication._db.getWritableDatabase().update("collection_table", values, " collection_object_reference=?", new String[]{sObjectReference});
					}
					// The rows read the price from the bean changed above, so a redraw is enough.
					mCurrentFragment.adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			alertDialogBuilder.create().show();
		}
	}

	/**
	 * The view tag is the String array of AllObjectsAdapter: catalog reference [0], sublevel
	 * reference [1], object reference [2], note flag "YES"/"NO" [3], note id [4], personal
	 * marker [5], name [6], favorite [7].
	 */
	public void manageNote(View view) {
		// The row view is kept so onMenuItemClick can read its tag after the popup closes.
		PopupMenu popup = new PopupMenu(this, view);
		popup.setOnMenuItemClickListener(this);
		lastPopupView = view;
		popup.getMenuInflater().inflate(R.menu.all_objects_popup, popup.getMenu());

		// Hide Zoom- at minimum zoom, Zoom+ at maximum zoom
		if (MbcApplication._CurrentZoomThumbnail == 1) {
			popup.getMenu().removeItem(R.id.menu_zoom_minus_id);
		} else if (MbcApplication._CurrentZoomThumbnail == 7) {
			popup.getMenu().removeItem(R.id.menu_zoom_plus_id);
		}

		String[] tags = (String[]) view.getTag();
		// Objects are changed only in CATALOGS mode, and only personal ("P") objects can be
		// modified, moved or removed. Any object can be duplicated into a personal one.
		boolean isCatalogsMode = MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS;
		if (!isCatalogsMode || !"P".equals(tags[5])) {
			popup.getMenu().removeItem(R.id.menu_modify_object_id);
			popup.getMenu().removeItem(R.id.menu_move_object_id);
			popup.getMenu().removeItem(R.id.menu_remove_object_id);
		}
		if (!isCatalogsMode) {
			popup.getMenu().removeItem(R.id.menu_duplicate_object_id);
		}

		if (tags[3].equals("NO")) {
			popup.getMenu().removeItem(R.id.menu_remove_note_id);
		} else if (tags[3].equals("YES")) {
			// With a note, the add entry opens the same NoteActivity but is titled as a
			// modification.
			popup.getMenu().findItem(R.id.menu_add_note_id).setTitle(R.string.menu_modify_note);
		}
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		// Null when no row popup has been opened yet.
		String[] tags = (lastPopupView != null) ? (String[]) lastPopupView.getTag() : null;

		// Compares the id with all three parallel arrays. Example: REMOVE_IDS[2] gives
		// values()[6], REMOVE_TYPE_3.
		for (int i = 0; i < 4; i++) {
			if (id == ADD_IDS[i]) {
				addOrRemoveObjects(AddRemoveCollectionType.values()[i]);
			} else if (id == REMOVE_IDS[i]) {
				addOrRemoveObjects(AddRemoveCollectionType.values()[4 + i]);
			} else if (id == MODE_IDS[i]) {
				// Sets the mode, retitles the bottom bar and rebuilds the pages so the lists are
				// fetched again.
				MbcApplication.setManagementMode(MODES[i]);
				updateView();
				mPagerAdapter.notifyDataSetChanged();
			}
		}

		if (id == R.id.menu_remove_all_object_id) {
			// Removing all still goes through the selection check, so it acts only on checked
			// rows.
			addOrRemoveObjects(AddRemoveCollectionType.REMOVE_ALL_TYPE);
		} else if ((id == R.id.menu_select_all_id || id == R.id.menu_unselect_all_id) && mCurrentFragment != null) {
			boolean[] selected = mCurrentFragment.adapter.getCheckedItems();
			// Overwrites the adapter's flag array with all true or all false and passes it back.
			Arrays.fill(selected, id == R.id.menu_select_all_id);
			mCurrentFragment.adapter.setCheckedItems(selected);
		} else if (id == R.id.menu_zoom_plus_id) {
			MbcApplication.ZoomThumbnailPlus();
			mPagerAdapter.notifyDataSetChanged();
		} else if (id == R.id.menu_zoom_minus_id) {
			MbcApplication.ZoomThumbnailMinus();
			mPagerAdapter.notifyDataSetChanged();
		} else if (tags == null) {
			// The entries below all need a row tag; without one the click is not handled.
			return false;
		} else if (id == R.id.menu_add_note_id) {
			Intent intent = new Intent(this, NoteActivity.class);
			intent.putExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE, tags[0]);
			intent.putExtra(EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE, tags[1]);
			intent.putExtra(EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE, tags[2]);
			startActivity(intent);
		} else if (id == R.id.menu_remove_note_id) {
			// tags[4] holds the note id as text and is parsed to a long; deletion uses the current
			// view mode.
			NoteBean.deleteNoteFromId(Long.valueOf(tags[4]), MbcApplication._CurrentViewMode);
			mCurrentFragment.adapter.notifyDataSetChanged();
		} else if (id == R.id.menu_modify_object_id) {
			startElementActivity("MODIFY_OBJECT", tags[2]);
		} else if (id == R.id.menu_duplicate_object_id) {
			// A duplicate is a new personal object, so the licence limit applies to it too.
			if (!isObjectLimitReached()) {
				startElementActivity("DUPLICATE_OBJECT", tags[2]);
			}
		} else if (id == R.id.menu_move_object_id) {
			Intent intent = new Intent(this, SublevelSelectorActivity.class);
			intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", tags[1]);
			intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF", tags[2]);
			intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_NAME", tags[6]);
			startActivity(intent);
		} else if (id == R.id.menu_remove_object_id) {
			Intent intent = new Intent(this, ObjectRemoveActivity.class);
			intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_NAME", tags[6]);
			intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_REFERENCE", tags[2]);
			intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REFERENCE", tags[1]);
			intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REFERENCE", tags[0]);
			startActivity(intent);
		}
		// Always false, including for handled entries.
		return false;
	}
}
