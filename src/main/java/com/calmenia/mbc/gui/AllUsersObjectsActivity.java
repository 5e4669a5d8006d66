/*
 * Shows one swipeable page per sublevel in MbcApplication._SublevelAllUsersBeans for the current
 * catalog. Each page lists the objects of all users or, when _UserBean is set, only that user's
 * objects. PagerAdapter creates a PageListFragment for each index and passes the index in its
 * arguments. The fragment loads its items in onCreate, and on a tap stores the list and the tapped
 * object in MbcApplication before opening the detail screen. The page change listener records the
 * selected sublevel so onResume can return to it, and notifyDataSetChanged there rebuilds every
 * page because getItemPosition returns POSITION_NONE.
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
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ObjectAllUsersBean;
import com.calmenia.mbc.gui.adapters.AllUsersObjectsAdapter;
import com.calmenia.mbc.utils.CustomFragmentStatePagerAdapter;

/**
 * Class to view the objects associated to a category that belong to all users
 * by using a ViewPager.
 */
public class AllUsersObjectsActivity extends AppCompatActivity {

	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private Menu myMenu;

	/**
	 * A fragment which contains the list of objects for
	 * each category.
	 */
	public static class PageListFragment extends ListFragment implements AdapterView.OnItemClickListener {
		public static final String PAGE_TYPE = "page_type";
        private AllUsersObjectsAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_list, container, false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// With no arguments bundle, the page falls back to index 0.
			int type = 0;
			if (getArguments() != null) {
				type = getArguments().getInt(PAGE_TYPE);
			}
	        adapter = new AllUsersObjectsAdapter(getActivity());
	        setListAdapter(adapter);
			// With no selected user, the sublevel's objects come from
			// fetchFromSublevelReferenceForSortOrder. With a user, fetchFromEmail limits them to
			// that user's email within the same sublevel reference.
			if (MbcApplication._UserBean == null) 
				adapter.setItems(ObjectAllUsersBean.fetchFromSublevelReferenceForSortOrder(
						MbcApplication._SublevelAllUsersBeans.get(type).reference)
						);
			else
				adapter.setItems(ObjectAllUsersBean.fetchFromEmail(
						MbcApplication._UserBean.sEmail, 
						MbcApplication._SublevelAllUsersBeans.get(type).reference)
						);
		}

		@Override
	    public void onResume() {
			super.onResume();
			// The listener is set here because getListView needs the view that onCreateView has
			// already built.
			getListView().setOnItemClickListener(this);
	    }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any exception, for example getActivity returning null after the fragment is
			// detached, is caught and the tap is ignored.
			try {
	    		MbcApplication._ObjectAllUsersBeans = adapter.getItems();
	    		MbcApplication._ObjectAllUsersBean = MbcApplication._ObjectAllUsersBeans.get(position);
	    	    Intent intent = new Intent(getActivity(), AllUsersObjectDetailActivity.class);
	    	    getActivity().startActivity(intent);
			} catch(Exception e) {
			}
	    }
	}

	/**
	 * The adapter used
	 */
	public class PagerAdapter extends CustomFragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// A new fragment is built on each request, and the index i is both the sublevel
			// position and the PAGE_TYPE argument.
			Fragment fragment = new PageListFragment();
			Bundle args = new Bundle();
			args.putInt(PageListFragment.PAGE_TYPE, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count and the page titles both follow the shared sublevel list, so it must
			// be filled before this activity starts.
			return MbcApplication._SublevelAllUsersBeans.size();
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return MbcApplication._SublevelAllUsersBeans.get(i).name;
		}
		
	    @Override
	    public int getItemPosition(Object object) {
	    	// POSITION_NONE tells the pager that every existing page is gone. Each
	    	// notifyDataSetChanged therefore destroys and recreates the fragments, which fetch
	    	// their lists again in onCreate.
	    	return  POSITION_NONE;
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_users_objects);
        // _CatalogAllUsersBean must be set before this activity starts; its name becomes the
        // title.
        setTitle(MbcApplication._CatalogAllUsersBean.name);

	    final ViewPager.LayoutParams pagerTabStripLayoutParams = 
	    		(ViewPager.LayoutParams) findViewById(R.id.pager_title_strip).getLayoutParams();
	    // Marking the title strip as decor makes the ViewPager keep it fixed in place instead of
	    // treating it as an adapter page.
	    pagerTabStripLayoutParams.isDecor = true;
	    
	    mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
            if (MbcApplication._UserBean == null) {
                // With no selected user, the subtitle names sort order 0 to 3; any other value
                // leaves the subtitle unset.
                if (MbcApplication._AllUsersSortOrder == 0)
                    actionBar.setSubtitle(getString(R.string.sort_all));
                else if (MbcApplication._AllUsersSortOrder == 1)
                    actionBar.setSubtitle(getString(R.string.sort_buy));
                else if (MbcApplication._AllUsersSortOrder == 2)
                    actionBar.setSubtitle(getString(R.string.sort_sold));
                else if (MbcApplication._AllUsersSortOrder == 3)
                    actionBar.setSubtitle(getString(R.string.sort_exchange));
            }
            else {
                // With a selected user, the subtitle is the display name that getDefaultPseudo
                // builds from the user's pseudo and email.
                actionBar.setSubtitle(MbcApplication.getDefaultPseudo(MbcApplication._UserBean.sPseudo,
                        MbcApplication._UserBean.sEmail));
            }
        }
	    mViewPager = findViewById(R.id.pager);
	    mViewPager.setAdapter(mPagerAdapter);
	    mViewPager.addOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If we were on a sublevel we wanted to have
		// again the same view after the return.
		if (MbcApplication._SublevelAllUsersBeans.indexOf(MbcApplication._SublevelAllUsersBean) != -1)
			mViewPager.setCurrentItem(
					MbcApplication._SublevelAllUsersBeans.indexOf(MbcApplication._SublevelAllUsersBean),
					true);

		// Forces every page to be rebuilt (see getItemPosition), so each list is fetched again
		// with the current data.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Listener that when changing tab click lets you retrieve the corresponding sublevel 
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageSelected(int position) {
			// This fires only when the selection changes, so staying on the first page after
			// opening does not set _SublevelAllUsersBean here.
			MbcApplication._SublevelAllUsersBean = MbcApplication._SublevelAllUsersBeans.get(position);
		}
	};	
}
