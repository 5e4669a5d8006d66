/*
 * Applies one add or remove collection change to every checked object on a background thread,
 * wrapping the loop in a single database transaction. The updated list is then handed back to the
 * fragment on the UI thread. The fragment is held through a weak reference, so the result is
 * dropped if the fragment is gone by then.
 */
package com.calmenia.mbc.task.collectionUpdate;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.gui.AllObjectsActivity;
import com.calmenia.mbc.gui.MbcApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectionUpdateTask extends AsyncTask<Void, Void, ArrayList<ObjectBean>> {
	/**
	 * Stays null when no fragment is given, and onPostExecute then skips the callback.
	 */
	private WeakReference<AllObjectsActivity.PageListFragment> fragment;
	private ArrayList<ObjectBean> items;
	private boolean[] checkedItems;
	private AllObjectsActivity.AddRemoveCollectionType type;

	public CollectionUpdateTask(AllObjectsActivity.PageListFragment fragment, List<ObjectBean> items,
			boolean[] checkedItems, AllObjectsActivity.AddRemoveCollectionType type) {
		this.checkedItems = checkedItems;
		// A shallow copy: the list is the task's own, but the ObjectBean elements are the same
		// instances the caller holds.
		this.items = new ArrayList<ObjectBean>(items);
		if (fragment!=null){
			this.fragment= new WeakReference<AllObjectsActivity.PageListFragment>(fragment);
		}
		this.type=type;
	}
	
	@Override
	protected ArrayList<ObjectBean> doInBackground(Void... params) {
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		db.beginTransaction();
		// checkedItems runs parallel to items by index, so it must not be longer than the list.
		// For example, {true,false,true} updates items 0 and 2.
		for (int i = 0; i < checkedItems.length; i++) {
			if (checkedItems[i]){
				// Exactly one change is applied for each type; a type not listed here leaves the
				// checked items unchanged.
				if (type== AllObjectsActivity.AddRemoveCollectionType.ADD_TYPE_1){
					items.get(i).addCollectionState1();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.ADD_TYPE_2){
					items.get(i).addCollectionState2();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.ADD_TYPE_3){
					items.get(i).addCollectionState3();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.ADD_TYPE_4){
					items.get(i).addCollectionState4();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.REMOVE_TYPE_1){
					items.get(i).removeCollectionState1();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.REMOVE_TYPE_2){
					items.get(i).removeCollectionState2();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.REMOVE_TYPE_3){
					items.get(i).removeCollectionState3();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.REMOVE_TYPE_4){
					items.get(i).removeCollectionState4();
				}else if (type== AllObjectsActivity.AddRemoveCollectionType.REMOVE_ALL_TYPE){
					items.get(i).removeAllCollection();
				}
			}
		}
		// Marking the transaction successful before endTransaction makes it commit rather than
		// roll back.
		db.setTransactionSuccessful();
		db.endTransaction();
		return items;
	}

	@Override
	protected void onPostExecute(ArrayList<ObjectBean> result) {
		super.onPostExecute(result);
		if (fragment!= null){
			AllObjectsActivity.PageListFragment pageListFragment = fragment.get();
			// The fragment may have been collected while the task was running
			if (pageListFragment != null){
				// The same checkedItems array that was passed in is handed back.
				pageListFragment.setItems(result, checkedItems);
			}
		}
	}

}
