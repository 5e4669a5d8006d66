/*
 * Shows a summary of all categories, loading SummaryBean.fetchAll on a background AsyncTask and
 * showing a progress bar meanwhile. A successful fetch is copied into
 * MbcApplication._SynthesisBeans, which outlives the activity, so a recreated instance can show it
 * without fetching again. The task reference is static and isSummaryFinished is saved in the
 * instance state; onCreate uses both, with the cache, to decide between starting a task and
 * showing cached beans. onPostExecute switches the screen to either the list or the empty-result
 * layout, and onDestroy cancels a task still running.
 */
package com.calmenia.mbc.gui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.SummaryBean;
import com.calmenia.mbc.gui.adapters.SummaryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Affiche la synthèse de toutes les catégories
 *
 */
public class SummaryActivity extends AppCompatActivity {

	private SummaryAdapter adapter;
	private ProgressBar synthesis_progressbar;
    private TextView textView_synthesis_in_progress;
    private LinearLayout listView_linearlayout;
    private LinearLayout linearlayout_empty_result;

    /**
     * Set only when a fetch returns a list; a failed fetch leaves it false so a recreated activity
     * fetches again.
     */
    private boolean isSummaryFinished = false;

    /**
     * Static so the reference survives recreation; SummaryTask is an inner class, so each task
     * holds the activity that created it and updates that instance's views.
     */
    private static SummaryTask summaryTask;
    class SummaryTask extends AsyncTask<Void, Void, List<SummaryBean>> {
        @Override
        protected List<SummaryBean> doInBackground(Void... voids) {
            try {
                // Any exception is printed and turned into a null result, which onPostExecute
                // treats as a failed fetch.
                return SummaryBean.fetchAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<SummaryBean> summaryBeans) {
            super.onPostExecute(summaryBeans);
            synthesis_progressbar.setVisibility(View.GONE);
            textView_synthesis_in_progress.setVisibility(View.GONE);
            // A null result shows the empty-result layout but leaves the cache and
            // isSummaryFinished unchanged.
            boolean fetched = summaryBeans != null;
            if (summaryBeans == null) {
                summaryBeans = new ArrayList<>();
            } else {
                // mise a jour du all synthesis bean
                MbcApplication._SynthesisBeans = new ArrayList<>(summaryBeans);
            }

            if (summaryBeans.size() == 0) {
                linearlayout_empty_result.setVisibility(View.VISIBLE);
                listView_linearlayout.setVisibility(View.GONE);
            } else {
                linearlayout_empty_result.setVisibility(View.GONE);
                listView_linearlayout.setVisibility(View.VISIBLE);
            }
            // The adapter gets its own copy, so replacing the cache later does not change the list
            // on screen.
            adapter.setItems(new ArrayList<>(summaryBeans));
            if (fetched) {
                isSummaryFinished = true;
            }
        }
    }
    private void startSynthesis() {
        // Overwrites the static reference; onDestroy only reaches the task stored here.
        summaryTask = new SummaryTask();
        summaryTask.execute();
    }


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summary);

		synthesis_progressbar = (ProgressBar) findViewById(R.id.synthesis_progressbar);
        listView_linearlayout = (LinearLayout) findViewById(R.id.listView_linearlayout);
        linearlayout_empty_result = (LinearLayout) findViewById(R.id.linearlayout_empty_result);
        textView_synthesis_in_progress = (TextView) findViewById(R.id.textView_synthesis_in_progress);

		setTitle(R.string.menu_synthesis);
        // Activation de la ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
        }

        // The list of all CatalogBeans
        MbcApplication._CatalogBeans = CatalogBean.fetchAll();

        // The adapter starts empty; it is filled either by the task's onPostExecute or from the
        // cache below.
        adapter = new SummaryAdapter(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);

        // operation de synthese en tache de fond
        if (savedInstanceState != null) {
            // Restores whether the previous instance finished its fetch, so a rotation after
            // success does not refetch.
            isSummaryFinished = savedInstanceState.getBoolean("isSummaryFinished");
        }
        // Restarts unless the summary already finished with cached beans or, with cached beans
        // present, a task is still running. For example, after rotation during a run with a filled cache, the cached
        // beans are shown and no second task starts.
        if ((MbcApplication._SynthesisBeans == null || MbcApplication._SynthesisBeans.isEmpty()
                || summaryTask == null || summaryTask.getStatus() != AsyncTask.Status.RUNNING)
                && (!isSummaryFinished || MbcApplication._SynthesisBeans == null)) {
            // only when synthesis is not finished
            startSynthesis();
        } else {
            // Reached, for example, with the flag true, three cached beans and summaryTask null
            // after onDestroy: the first clause holds but the second fails, so the three beans are
            // shown directly.
            synthesis_progressbar.setVisibility(View.GONE);
            textView_synthesis_in_progress.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<>(MbcApplication._SynthesisBeans));
            if (MbcApplication._SynthesisBeans.size() == 0) {
                linearlayout_empty_result.setVisibility(View.VISIBLE);
                listView_linearlayout.setVisibility(View.GONE);
            } else {
                linearlayout_empty_result.setVisibility(View.GONE);
                listView_linearlayout.setVisibility(View.VISIBLE);
            }
        }
	}

    @Override
    protected void onResume() {
        // Runs after onCreate and on each return to the screen, refilling the list from the cache
        // when the condition below holds.
        updateView();
        super.onResume();
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (summaryTask != null) {
            // A running task is cancelled so it does not outlive this activity; a recreated
            // activity starts its own.
            if (summaryTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(false) lets doInBackground run to its end, but a cancelled AsyncTask
                // skips onPostExecute, so no views of this destroyed activity are touched.
                summaryTask.cancel(false);
            }
            // Cleared so the next onCreate sees no task and starts a new one unless the cache and
            // flag allow skipping it.
            summaryTask = null;
        }
        super.onDestroy();
    }

    private void updateView() {
        // && binds tighter than ||, so this reads (cache not empty and task running) or (summary
        // finished and cache present).
        if (MbcApplication._SynthesisBeans != null && !MbcApplication._SynthesisBeans.isEmpty() &&
                summaryTask != null && summaryTask.getStatus() == AsyncTask.Status.RUNNING
                || isSummaryFinished && MbcApplication._SynthesisBeans != null) {
            // A fresh adapter is built each time; it is attached only when the cache has beans.
            adapter = new SummaryAdapter(this);
            ListView listView = (ListView) findViewById(android.R.id.list);
            if (MbcApplication._SynthesisBeans.size() > 0) {
                listView.setAdapter(adapter);
                adapter.setItems(new ArrayList<>(MbcApplication._SynthesisBeans));
                if (MbcApplication._SynthesisBeans.size() == 0) {
                    linearlayout_empty_result.setVisibility(View.VISIBLE);
                    listView_linearlayout.setVisibility(View.GONE);
                } else {
                    linearlayout_empty_result.setVisibility(View.GONE);
                    listView_linearlayout.setVisibility(View.VISIBLE);
                }
            } else {
                // With an empty cache the ListView itself is hidden rather than showing the
                // empty-result layout.
                listView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can tell, after recreation, whether the cached beans came from a
        // finished fetch.
        outState.putBoolean("isSummaryFinished", isSummaryFinished);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // no actionbar menu
        return true;
    }

}
