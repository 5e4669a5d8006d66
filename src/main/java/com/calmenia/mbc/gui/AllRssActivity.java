/*
 * Shows the list of RSS items returned by RssBean.downloadAllRssFeed and opens a detail screen for
 * the tapped item. The list lives in the static MbcApplication._RssBeans, shared with the detail
 * screen. AllRssLoaderTask fills that list off the main thread, sorts it and hands a copy to the
 * adapter. isDownloadFinished, kept across recreation through the saved state bundle, decides
 * whether onCreate starts a download or reuses the stored list, and updateView rebuilds the list
 * on resume only in the reuse case.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.RssBean;
import com.calmenia.mbc.gui.adapters.AllRssAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class AllRssActivity extends AppCompatActivity {

	private AllRssAdapter adapter;
	private LinearLayout layout_rss_progressbar;
	private LinearLayout listViewLayout;
	/**
	 * Static; a running download is cancelled and cleared when the activity is destroyed.
	 */
	private static AllRssLoaderTask allRssLoaderTask;
	/**
	 * Set only in onPostExecute. It is restored from the bundle only while _RssBeans is still
	 * non-null, so a list that has been cleared is downloaded again.
	 */
	private boolean isDownloadFinished;

	private void startDownloadRss(){
		allRssLoaderTask = new AllRssLoaderTask();
		allRssLoaderTask.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_rss);
        setTitle(R.string.title_rss_feed);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
        }
		adapter = new AllRssAdapter(this);
		ListView listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	    layout_rss_progressbar = findViewById(R.id.layout_rss_progressbar);
	    listViewLayout = findViewById(R.id.listView_rss_linearlayout);

		if (savedInstanceState != null)
			isDownloadFinished = savedInstanceState.getBoolean("is_downloading_rss_finished")
					&& (MbcApplication._RssBeans != null);

		// The task is cleared in onDestroy, so it is normally null here and the task clause is
		// true. In practice a download starts whenever isDownloadFinished is false: a first
		// launch, with no bundle, always downloads, while recreation after a finished download
		// shows the stored list.
		if (((MbcApplication._RssBeans == null) || (MbcApplication._RssBeans.isEmpty()) ||
				((allRssLoaderTask == null) || (allRssLoaderTask.getStatus() != AsyncTask.Status.RUNNING)))
				&& (!isDownloadFinished)){
			startDownloadRss();
		}else{
			layout_rss_progressbar.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			// The adapter gets its own copy, so later changes to the shared list do not alter what
			// it shows.
			adapter.setItems(new ArrayList<>(MbcApplication._RssBeans));
		}
	}
    
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onResume() {
		updateView();
		super.onResume();
	}

	private void updateView(){
		// Same test as in onCreate: it returns early while a download is pending. Otherwise it
		// replaces the adapter with a new one over a copy of the stored list.
		if (((MbcApplication._RssBeans == null) || (MbcApplication._RssBeans.isEmpty()) ||
				((allRssLoaderTask == null) || (allRssLoaderTask.getStatus() != AsyncTask.Status.RUNNING)))
				&& (!isDownloadFinished)){
			return;
		}
		adapter = new AllRssAdapter(this);
		ListView listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		adapter.setItems(new ArrayList<>(MbcApplication._RssBeans));
	}

	@Override
	protected void onDestroy() {
		// A running task is cancelled so it does not outlive this activity; a recreated activity
		// starts its own.
		if (allRssLoaderTask != null) {
			if (allRssLoaderTask.getStatus() == AsyncTask.Status.RUNNING)
				allRssLoaderTask.cancel(true);
			allRssLoaderTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("is_downloading_rss_finished", isDownloadFinished);
	}

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
    {
    	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The adapter's items are written back to the shared list so that position indexes
        	// exactly what was displayed. The tapped item is left in _RssBean for
        	// RssDetailActivity.
        	MbcApplication._RssBeans = adapter.getItems();
        	MbcApplication._RssBean = MbcApplication._RssBeans.get(position);
            Intent intent = new Intent(getApplicationContext(), RssDetailActivity.class);
            startActivity(intent);
    	}
    };
    
	/**
	 * Asynchronous task to download the RSS feeds.
	 *
	 */
	class AllRssLoaderTask extends AsyncTask<Void, Void, List<RssBean>> {
				
		public AllRssLoaderTask() {	
		}

		@Override
	    protected List<com.calmenia.mbc.data.RssBean> doInBackground(Void... params) {	 
			try {
				// Any exception yields null, which onPostExecute turns into an empty list.
				return RssBean.downloadAllRssFeed(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	    }
		@Override
	    protected void onPostExecute(List<RssBean> result) {
	        super.onPostExecute(result);
			// The progress area is hidden even when the download failed or returned nothing.
			layout_rss_progressbar.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
	        if (result == null){
	            result = new ArrayList<>();
	        }
	        MbcApplication._RssBeans = new ArrayList<>(result);
	        try {
	            // Comparing obj2 to obj1 reverses the natural order of sDate. An item with a null
	            // date compares equal to every other item, and a failed sort is ignored, leaving
	            // the list in whatever order it then holds.
	            Collections.sort(MbcApplication._RssBeans, new Comparator<RssBean>() {
	        		@Override
	        	    public int compare(RssBean obj1, RssBean obj2) {
	        			if (obj1.sDate == null || obj2.sDate == null)
	        	          return 0;
	        			return obj2.sDate.compareTo(obj1.sDate);
	                }
	            });
	        } catch (Exception e) {
	        }
	        adapter.setItems(new ArrayList<>(MbcApplication._RssBeans));
			isDownloadFinished = true;
	    }
	}	
}
