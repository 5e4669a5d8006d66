/*
 * Shows one swipeable page per catalog in MbcApplication._CatalogAllUsersBeans, each page a list
 * fragment of that catalog's sublevels. With no signed-in user the sublevels are fetched by
 * catalog reference, and otherwise by the user's email together with that reference. Swiping
 * stores the selected catalog in shared state, and onResume moves the pager back to it and
 * rebuilds every page. Tapping a sublevel stores the page's list and the chosen bean in shared
 * state, then opens the objects screen.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.SublevelAllUsersBean;
import com.calmenia.mbc.gui.adapters.AllUsersSublevelsAdapter;

import java.util.Collections;

public class AllUsersSublevelsActivity extends AppCompatActivity {
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private Menu myMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_users_sublevels);

		PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
		ViewPager.LayoutParams LLParams = (ViewPager.LayoutParams) strip.getLayoutParams();
        // Marks the tab strip as a decoration of the ViewPager, so it is drawn with the pager
        // rather than handled as a page.
        LLParams.isDecor = true; 

		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE| ActionBar.DISPLAY_HOME_AS_UP);

			bar.setElevation( 2.0f);
			
			//If user is not connected
			if (MbcApplication._UserBean == null){
				bar.setSubtitle(getString(R.string.all_users_catalog_title));
				// Sort orders 0 to 3 each pick a title; any other value keeps the default activity
				// title.
				if (MbcApplication._AllUsersSortOrder.intValue() == 0) {
					setTitle(getString(R.string.sort_all));
				} else if (MbcApplication._AllUsersSortOrder.intValue() == 1) {
					setTitle(getString(R.string.sort_buy));
				} else if (MbcApplication._AllUsersSortOrder.intValue() == 2) {
					setTitle(getString(R.string.sort_sold));
				} else if (MbcApplication._AllUsersSortOrder.intValue() == 3) {
					setTitle(getString(R.string.sort_exchange));
				}
			}
			//Is user is connected
			else{
				bar.setSubtitle(MbcApplication.getDefaultPseudo(MbcApplication._UserBean.sPseudo, MbcApplication._UserBean.sEmail));
				setTitle(getString(R.string.menu_all_shops));
			}
		}

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(pageChangeListener);

	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// This method is call when swipe finished. Save your value from here
		@Override
		public void onPageSelected(int currentPageIndex) {

			// The page index equals the catalog index because the adapter's count and titles come
			// from this same list.
			MbcApplication._CatalogAllUsersBean = MbcApplication._CatalogAllUsersBeans.get(currentPageIndex);

		}

	};

	@Override
	public void onDestroy(){
		super.onDestroy();
	}



	@Override
	public boolean onSupportNavigateUp() {
		// Respond to the action bar's Up/Home button
		finish();
		return true;
	}

	protected void onResume(){
		super.onResume();

		// indexOf relies on the beans' equals; -1 means the stored catalog is not in the list, and
		// the pager stays where it is.
		if ( MbcApplication._CatalogAllUsersBeans.indexOf(MbcApplication._CatalogAllUsersBean ) != -1){
			mViewPager.setCurrentItem(MbcApplication._CatalogAllUsersBeans.indexOf(MbcApplication._CatalogAllUsersBean ), true);
		}


		// Together with getItemPosition returning POSITION_NONE, this rebuilds every page so each
		// fragment fetches its sublevels again.
		mPagerAdapter.notifyDataSetChanged();
	}

	public static class PageListFragment extends ListFragment
	implements AdapterView.OnItemClickListener {

		public static final String PAGE_TYPE = "page_type";
		private AllUsersSublevelsAdapter adapter;


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the view for this fragment
			return inflater.inflate(R.layout.fragment_list_sublevel, container,
					false);
		}



		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);

			// Read the page type from the arguments.
			int pageType = 0;
			// Without arguments the page type stays 0, which selects the first catalog.
			if (getArguments() != null) {
				pageType = getArguments().getInt(PAGE_TYPE);
			}




			adapter = new AllUsersSublevelsAdapter(
					getActivity());


			setListAdapter(adapter);



			// The page type is used directly as an index into the catalog list, so it must be
			// below that list's size.
			if (MbcApplication._UserBean == null) {
				// Load list content for the desired page
				adapter.setItems(SublevelAllUsersBean
						.fetchFromCatalogReferenceForSortOrder(MbcApplication._CatalogAllUsersBeans.get(pageType).reference));
			}else{
				adapter.setItems(SublevelAllUsersBean
						.fetchFromEmail(MbcApplication._UserBean.sEmail,MbcApplication._CatalogAllUsersBeans.get(pageType).reference));
			}

		}



		@Override
		public void onResume(){
			super.onResume();

			// Set here rather than in onCreate because getListView needs the view that
			// onCreateView builds.
			getListView().setOnItemClickListener(this);
		}

		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {

			//Start category activity
			try{

				MbcApplication._SublevelAllUsersBeans = adapter.getItems();
				
				// When the resource says "yes", the shared list is reversed and position p maps to
				// size-p-1; with 5 items, row 1 maps to index 3, the same bean the row showed
				// before the reversal.
				if (MbcApplication.getAppContext().getString(R.string.reverse_sublevel_sort_order_in_list).equals("yes")){
					Collections.reverse( MbcApplication._SublevelAllUsersBeans);
					MbcApplication._SublevelAllUsersBean = MbcApplication._SublevelAllUsersBeans.get(MbcApplication._SublevelAllUsersBeans.size()-position-1);
				}
				else{
					MbcApplication._SublevelAllUsersBean = MbcApplication._SublevelAllUsersBeans.get(position);
				}

				Intent intent = new Intent(getActivity(),
						AllUsersObjectsActivity.class);

				// Any exception while selecting or launching is caught and ignored, so nothing
				// opens.
				this.getActivity().startActivity(intent);
			}
			catch(Exception e){
				
			}

		}


	}

	public class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Create a new fragment and specify the page to show based on
			// position
			Fragment fragment = new PageListFragment();
			Bundle args = new Bundle();
			// The page index travels in the fragment arguments, which stay with the fragment if it
			// is recreated.
			args.putInt(PageListFragment.PAGE_TYPE, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return MbcApplication._CatalogAllUsersBeans.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return MbcApplication._CatalogAllUsersBeans.get(position).name;
		}

		/**
		 * The default implementation assumes that Fragments don't change, but refreshes 
		 * list if data is dynamic.
		 */
		public int getItemPosition(Object item){
			return POSITION_NONE;
		}

	}





}
