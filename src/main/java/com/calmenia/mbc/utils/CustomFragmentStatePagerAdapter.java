/*
 * Pager adapter that manages one fragment per position. instantiateItem reuses a live fragment or
 * builds a new one from getItem with any saved state. destroyItem saves the fragment's state and
 * removes it. All adds and removes go into one pending transaction, which finishUpdate commits at
 * once. mFragments and mSavedState are parallel lists indexed by position and padded with nulls.
 * saveState and restoreState carry both lists across recreation under the keys "states" and
 * "f<index>".
 */
package com.calmenia.mbc.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Keeps one fragment per page like FragmentStatePagerAdapter: pages leaving the pager are removed
 * and only their saved state is kept. A page whose getItemPosition is POSITION_NONE is dropped
 * with its saved state, so notifyDataSetChanged() builds it again from getItem.
 */
public abstract class CustomFragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	/**
	 * Shared between instantiateItem/destroyItem and finishUpdate; null when nothing is pending.
	 */
	private FragmentTransaction mCurTransaction = null;
	private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private Fragment mCurrentPrimaryItem = null;

	public CustomFragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public void startUpdate(ViewGroup container) {
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fragment still alive at this position is returned as is, with no transaction.
		if (mFragments.size() > position) {
			Fragment f = mFragments.get(position);
			if (f != null) return f;
		}
		if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();

		Fragment fragment = getItem(position);
		// Saved state can only be applied before the fragment is added, so it is set here, ahead
		// of the add below.
		if (mSavedState.size() > position) {
			Fragment.SavedState fss = mSavedState.get(position);
			if (fss != null) fragment.setInitialSavedState(fss);
		}
		while (mFragments.size() <= position) mFragments.add(null);
		// New pages start hidden; setPrimaryItem shows whichever page becomes current.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.set(position, fragment);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();
		// The fragment is looked up by identity rather than by the position argument, which may
		// have shifted after a data change.
		int index = mFragments.indexOf(fragment);
		if (index >= 0) {
			// A page dropped by notifyDataSetChanged keeps no state; one scrolled away keeps it.
			boolean bRemoved = getItemPosition(fragment) == POSITION_NONE;
			while (mSavedState.size() <= index) mSavedState.add(null);
			// saveFragmentInstanceState needs an added fragment. Example: page 3 scrolled away
			// keeps its state at index 3, while a POSITION_NONE page at 3 stores null, so the next
			// getItem(3) starts fresh.
			mSavedState.set(index, (!bRemoved && fragment.isAdded()) ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
			mFragments.set(index, null);
		}
		mCurTransaction.remove(fragment);
		// This keeps setPrimaryItem from later changing the hints of a removed fragment.
		if (fragment == mCurrentPrimaryItem) mCurrentPrimaryItem = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Committing synchronously attaches the fragment views before ViewPager calls
			// isViewFromObject. Allowing state loss avoids an exception if this runs after
			// onSaveInstanceState.
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (mSavedState.size() > 0) {
			state = new Bundle();
			// The whole list is stored, null entries included, so the indexes still match
			// positions after restore.
			state.putParcelableArray("states", mSavedState.toArray(new Fragment.SavedState[0]));
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.get(i);
			if (f != null && f.isAdded()) {
				if (state == null) state = new Bundle();
				// putFragment stores a reference that getFragment resolves again with the same
				// "f<index>" key in restoreState.
				mFragmentManager.putFragment(state, "f" + i, f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// saveState returns null when both lists are empty, so there is nothing to restore.
		if (state == null) return;
		Bundle bundle = (Bundle) state;
		// The loader is needed to unparcel the Fragment.SavedState entries.
		bundle.setClassLoader(loader);
		mSavedState.clear();
		mFragments.clear();
		Parcelable[] fss = bundle.getParcelableArray("states");
		if (fss != null) {
			for (Parcelable p : fss) mSavedState.add((Fragment.SavedState) p);
		}
		for (String key : bundle.keySet()) {
			if (key.startsWith("f")) {
				// "f12" gives index 12. The "states" key does not start with "f", so it never
				// reaches this branch.
				int index = Integer.parseInt(key.substring(1));
				Fragment f = mFragmentManager.getFragment(bundle, key);
				if (f != null) {
					while (mFragments.size() <= index) mFragments.add(null);
					// Restored fragments stay hidden until setPrimaryItem picks the current one.
					f.setMenuVisibility(false);
					mFragments.set(index, f);
				}
			}
		}
	}
}
