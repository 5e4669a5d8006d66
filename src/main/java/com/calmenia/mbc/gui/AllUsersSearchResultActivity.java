/*
 * Runs a user search in the background from the word in an ACTION_SEARCH intent and shows the
 * matching beans in a list, with a progress bar until the search ends. Results go into
 * MbcApplication._ObjectAllUsersBeans, which the list, the row click handler and a recreated
 * instance all read. On re-creation, the saved isSearchFinished flag and the static task decide
 * whether to start a new search or redraw from the shared list. Tapping a row stores that bean in
 * MbcApplication._ObjectAllUsersBean before opening the detail screen.
 */
package com.calmenia.mbc.gui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ObjectAllUsersBean;
import com.calmenia.mbc.gui.adapters.AllUsersObjectsAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllUsersSearchResultActivity extends AppCompatActivity {
	/**
	 * Static so that onCreate can check whether a search is running before starting another.
	 */
	private static SearchTask searchTask;
	/**
	 * Holds the task this instance created, so onDestroy cancels only its own search and not one
	 * started by a newer instance.
	 */
	private SearchTask startedSearchTask;
	private ActionBar bar = null;
	private ListView listView;
	private LinearLayout listView_linearlayout;
	private ProgressBar search_progressbar;
	private String sSearchWord;
	private AllUsersObjectsAdapter adapter;
	private boolean isSearchFinished;
	private TextView textView_search_in_progress;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			// Indexing the shared list by row position works because the adapter's items and the
			// shared list are copies of the same list, in the same order.
			MbcApplication._ObjectAllUsersBean = MbcApplication._ObjectAllUsersBeans.get(position);
			Intent intent;
			intent = new Intent(getApplication(), AllUsersObjectDetailActivity.class);


			startActivity(intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_users_search_result);

		sSearchWord = "";
		final Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			sSearchWord = intent.getStringExtra(SearchManager.QUERY);
			// Get the search data passed in the intent
			getIntent().getBundleExtra(
					SearchManager.APP_DATA);

		} else {
			sSearchWord = "";
		}

		setTitle(getString(R.string.searching));

		bar = getSupportActionBar();

		if (bar != null) {
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
					| ActionBar.DISPLAY_SHOW_TITLE
					| ActionBar.DISPLAY_HOME_AS_UP);

			bar.setElevation(2.0f);
		}

		adapter = new AllUsersObjectsAdapter(this);

		search_progressbar = (ProgressBar) findViewById(R.id.search_progressbar);
		listView_linearlayout = (LinearLayout) findViewById(R.id.listView_linearlayout);

		listView = (ListView) findViewById(R.id.search_list);
		textView_search_in_progress = (TextView) findViewById(R.id.textview_search_in_progress);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

		if (savedInstanceState != null) {
			// The flag is kept only while the shared list still exists, so a cleared list makes
			// the search run again.
			isSearchFinished = savedInstanceState
					.getBoolean("isSearchFinished") && (MbcApplication._ObjectAllUsersBeans != null);
		}

		// A new search starts only when none has finished and there is no running task with
		// results already present; for example, after a rotation with a finished search, the else
		// branch redraws from the shared list.
		if (( ( MbcApplication._ObjectAllUsersBeans == null) || ( MbcApplication._ObjectAllUsersBeans.isEmpty())
				|| ( searchTask == null) || ( searchTask.getStatus() != AsyncTask.Status.RUNNING)) && ( !isSearchFinished)) {

			searchTask = new SearchTask(sSearchWord);
			startedSearchTask = searchTask;
			searchTask.execute();
		} else {
			search_progressbar.setVisibility(View.GONE);
			listView_linearlayout.setVisibility(View.VISIBLE);
			adapter.setItems(new ArrayList<ObjectAllUsersBean>(MbcApplication._ObjectAllUsersBeans));
			if (isSearchFinished) {
				// Restores the title built in onPostExecute, which onSaveInstanceState stored.
				setTitle(savedInstanceState.getCharSequence("sActionBarTitle", getTitle()));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}

	/**
	 * Does nothing until a search has finished, so the progress bar stays visible; onResume calls
	 * it so a screen shown again reflects a search that ended while it was hidden.
	 */
	private void updateView() {
		if (isSearchFinished) {
			search_progressbar.setVisibility(View.GONE);
			textView_search_in_progress.setVisibility(View.GONE);
			listView_linearlayout.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Respond to the action bar's Up/Home button
		finish();
		return true;
	}

	class SearchTask extends AsyncTask<Void, Void, List<ObjectAllUsersBean>> {
		private String sSearchWord;

		public SearchTask(String sSearchWord) {
			this.sSearchWord = sSearchWord;
		}

		@Override
		protected List<ObjectAllUsersBean> doInBackground(Void... params) {
			List<ObjectAllUsersBean> fetchList = null;
			try {
				fetchList = ObjectAllUsersBean.fetchSearchResult(sSearchWord, "",
						"");
			} 
			catch (Exception e) {
				e.printStackTrace();
				// Any failure becomes a null result, which onPostExecute treats as an empty list.
				fetchList = null;
			}

			return fetchList;

		}

		@Override
		protected void onPostExecute(List<ObjectAllUsersBean> result) {
			super.onPostExecute(result);
			List<ObjectAllUsersBean> itemsToDraw;

			// A failed search returns null; the shared list is then emptied so that it matches
			// this screen, which shows none.
			if (result == null) {
				itemsToDraw = new ArrayList<ObjectAllUsersBean>();
			} else {
				itemsToDraw = result;
			}
			MbcApplication._ObjectAllUsersBeans = new ArrayList<ObjectAllUsersBean>(itemsToDraw);

			// Records the searched word in shared state next to its results.
			MbcApplication._sLastResearchedWord = sSearchWord;

			adapter.setItems(new ArrayList<ObjectAllUsersBean>(itemsToDraw));
			isSearchFinished = true;

			// The title depends on the row count: 0 gives "no_object : word" and hides the list, 1
			// gives "1 object : word", and 3 gives "3 objects : word".
			String sActionBarTitle = getString(R.string.no_object) + " : " + sSearchWord;
			if (adapter.getCount() == 1) {
				sActionBarTitle = adapter.getCount() + " " + getString(R.string.object) + " : " + sSearchWord;
			} else if (adapter.getCount() > 1) {
				sActionBarTitle = adapter.getCount() + " " + getString(R.string.objects) + " : " + sSearchWord;
			} else {
				listView.setVisibility(View.GONE);
			}
			// An empty search word replaces any count title with the favourites title.
			if (sSearchWord.equals("")) {
				sActionBarTitle = getString(R.string.my_favorite_objects);
			}
			bar.setTitle(sActionBarTitle);
			updateView();

		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// The task this screen started is cancelled and released; a recreated activity starts
		// its own search unless one has finished.
		if (startedSearchTask != null) {
			startedSearchTask.cancel(true);
			// The static field is cleared only while it still points at this instance's task.
			if (searchTask == startedSearchTask) {
				searchTask = null;
			}
			startedSearchTask = null;
		}
	}

	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// Both values are read back in onCreate to skip a new search and restore the title.
		out.putBoolean("isSearchFinished", isSearchFinished);
		if (bar != null) {
			out.putCharSequence("sActionBarTitle", bar.getTitle());
		}

	};

}
