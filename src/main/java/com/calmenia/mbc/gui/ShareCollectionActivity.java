/*
 * Runs the screen from which the user shares their collection, fetches objects others have shared,
 * or resets their own shared objects, each through one of three singleton background tasks. A
 * click on one of three choice rows passes a chain of guards, starts the task and registers this
 * activity as its observer. The task's callbacks then go through one update method per task, which
 * swaps the choice rows for a progress area and, once the task is done, for a result view.
 * Finished flags and outcomes are kept in the saved state, so a result can be redrawn after
 * recreation, and Back or Up first returns to the choices while a result is shown.
 */
package com.calmenia.mbc.gui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CollectionBean;
import com.calmenia.mbc.gui.adapters.SharedCatalogsAdapter;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.collectionArchiver.ArchiveCollection;
import com.calmenia.mbc.task.collectionArchiver.ArchiveCollection.ArchiveCollectionObservable;
import com.calmenia.mbc.task.collectionArchiver.ArchiveCollection.ArchiveCollectionStatus;
import com.calmenia.mbc.task.collectionImport.ImportCollection;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.task.sharedObjectImport.ImportSharedObjects;
import com.calmenia.mbc.task.sharedObjectImport.ImportSharedObjects.ImportSharedObjectsObservable;
import com.calmenia.mbc.task.sharedObjectImport.ImportSharedObjects.ImportSharedObjectsStatus;
import com.calmenia.mbc.task.sharedObjectRemover.ResetSharedObjects;
import com.calmenia.mbc.task.sharedObjectRemover.ResetSharedObjects.ResetSharedObjectsObservable;
import com.calmenia.mbc.task.sharedObjectRemover.ResetSharedObjects.ResetSharedObjectsStatus;
import com.calmenia.mbc.utils.Utils;

/**
 * Observes all three tasks at once; each task's progress callback is an overload of onProgress,
 * told apart by the status enum type it receives.
 */
public class ShareCollectionActivity extends AppCompatActivity implements OnClickListener, ImportSharedObjectsObservable, ArchiveCollectionObservable, ResetSharedObjectsObservable {

	/**
	 * Kept from onCreateOptionsMenu so updateMenuVisibility can toggle the cancel item later; it
	 * stays null until the menu is built, and updateMenuVisibility does nothing until then.
	 */
	private Menu myMenu;
	/**
	 * The three choice rows, the progress area holding the spinner and status text, and the parent
	 * whose gravity is set to top when the shared list is shown.
	 */
	private LinearLayout LinearLayout_progress,LinearLayout_share, LinearLayout_shared_objects, LinearLayout_reset_shared_objects, shared_object_parent;
	private ProgressBar shared_object_progressbar;
	private TextView textview_search_in_progress;
	private ExpandableListView expandableListView_shared_objects;

	/**
	 * Each done image marks which task produced the result on screen; only the archive and reset
	 * done handlers make one visible.
	 */
	private ImageView imageView_share_done, imageView_shared_objects_done, imageView_reset_shared_objects_done;
	private ImageView imageView_welcome_share;

	/**
	 * Each Finished flag is true while that task's result screen is shown, and any one of them set
	 * makes Back and Up return to the choices instead of leaving. The paired bFinalResult field
	 * keeps the outcome so the same result can be redrawn after recreation.
	 */
	private boolean isImportSharedObjectsFinished;
	private boolean bFinalResultImportSharedObjects;
	private boolean isArchiveFinished;
	private boolean bFinalResultArchive;
	private boolean isResetFinished;
	private boolean bFinalResultReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_collection);
		setTitle(R.string.share_collection);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Shows the up arrow, the title and any custom view; up presses arrive in
			// onSupportNavigateUp.
			int actionBarOptions = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;
			actionBar.setDisplayOptions(actionBarOptions);
			actionBar.setElevation(2);
		}

		shared_object_parent = findViewById(R.id.shared_object_parent);
		LinearLayout_progress = findViewById(R.id.LinearLayout_progress);
		LinearLayout_share = findViewById(R.id.LinearLayout_share);
		LinearLayout_shared_objects = findViewById(R.id.LinearLayout_shared_objects);
		LinearLayout_reset_shared_objects = findViewById(R.id.LinearLayout_reset_shared_objects);
		shared_object_progressbar = findViewById(R.id.shared_object_progressbar);
		expandableListView_shared_objects = findViewById(R.id.expandableListView_shared_objects);
		textview_search_in_progress = findViewById(R.id.textview_search_in_progress);
		imageView_share_done = findViewById(R.id.imageView_share_done);
		imageView_shared_objects_done = findViewById(R.id.imageView_shared_objects_done);
		imageView_reset_shared_objects_done = findViewById(R.id.imageView_reset_shared_objects_done);
		imageView_welcome_share = findViewById(R.id.imageView_welcome_share);

		// On recreation only the flags and outcomes come back; the views are rebuilt below from
		// each task's current status. A key absent from the bundle reads as false.
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			isImportSharedObjectsFinished = savedInstanceState.getBoolean("isImportSharedObjectsFinished");
			bFinalResultImportSharedObjects = savedInstanceState.getBoolean("bFinalResultImportSharedObjects");
			isArchiveFinished = savedInstanceState.getBoolean("isArchiveFinished");
			bFinalResultArchive = savedInstanceState.getBoolean("bFinalResultArchive");
			isResetFinished = savedInstanceState.getBoolean("isResetFinished");
			bFinalResultReset = savedInstanceState.getBoolean("bFinalResultReset");
		}

		// Les clics
		LinearLayout_share.setOnClickListener(this);
		// All three rows share this activity as listener, and onClick tells them apart by view id.
		LinearLayout_shared_objects.setOnClickListener(this);
		LinearLayout_reset_shared_objects.setOnClickListener(this);

		/** ImportSharedObjects **/
		if (ImportSharedObjects.getInstance().isImportSharedObjectsInProgress()) {
			// set the observer
			ImportSharedObjects.getInstance().setObserver(this);
			// update screen
			updateImportSharedView(ImportSharedObjects.getInstance().getImportSharedObjectsStatus());
		} else if (isImportSharedObjectsFinished) {
			// The task no longer runs, but its result was on screen before recreation, so no
			// observer is set. If the task still reports FINISHED, updateImportSharedView calls
			// the done handler with the restored outcome, which redraws the result from the shared
			// catalogs list; any other status only refreshes the menu.
			updateImportSharedView(ImportSharedObjects.getInstance().getImportSharedObjectsStatus());
		}

		/** ArchiveCollection **/
		if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
			// set the observer
			ArchiveCollection.getInstance().setObserver(this);
			// update screen
			updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
		} else if (isArchiveFinished) {
			// Same replay for the archive task: a FINISHED status redraws the share-done or
			// not-done message from the restored bFinalResultArchive.
			updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
		}

		/** ResetSharedObjects **/
		if (ResetSharedObjects.getInstance().isResetSharedObjectsInProgress()) {
			// set the observer
			ResetSharedObjects.getInstance().setObserver(this);
			// update screen
			updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
		} else if (isResetFinished) {
			// Same replay for the reset task, using the restored bFinalResultReset.
			updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
		}
	}

	/**
	 * Returns to the three-choice screen and clears every Finished flag, so the next Back or Up
	 * leaves the activity. It shows the status text again, but does not touch the parent gravity
	 * changed by the done handlers.
	 */
	private void resetAllVisibility() {
		LinearLayout_share.setVisibility(View.VISIBLE);
		LinearLayout_shared_objects.setVisibility(View.VISIBLE);
		LinearLayout_reset_shared_objects.setVisibility(View.VISIBLE);
		imageView_welcome_share.setVisibility(View.VISIBLE);
		expandableListView_shared_objects.setVisibility(View.GONE);
		LinearLayout_progress.setVisibility(View.GONE);
		shared_object_progressbar.setVisibility(View.GONE);
		// The import done handler hides this text when it shows the list, so it is made visible
		// again here.
		textview_search_in_progress.setVisibility(View.VISIBLE);
		imageView_share_done.setVisibility(View.GONE);
		imageView_shared_objects_done.setVisibility(View.GONE);
		imageView_reset_shared_objects_done.setVisibility(View.GONE);
		isResetFinished = false;
		isArchiveFinished = false;
		isImportSharedObjectsFinished = false;
	}

	@Override
	public boolean onSupportNavigateUp() {

		// With a result on screen, Up returns to the choices and does not leave; only from the
		// choice screen does it finish the activity. Returning true in both cases reports the
		// navigation as handled.
		if (isResetFinished || isArchiveFinished || isImportSharedObjectsFinished) {
			resetAllVisibility();
		} else {
			finish();
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {

		// Same rule as Up: the first Back from a result goes to the choices, and a second Back
		// leaves.
		if (isResetFinished || isArchiveFinished || isImportSharedObjectsFinished) {
			resetAllVisibility();
		} else{
			super.onBackPressed();
		}

	}

	@Override
	protected void onResume() {
		// Only reattaches observers for tasks still running; unlike onCreate it does not replay a
		// finished result, which is drawn only by onCreate and the done callbacks.
		super.onResume();
		/** ImportSharedObjects **/
		if (ImportSharedObjects.getInstance().isImportSharedObjectsInProgress()) {
			// set the observer
			ImportSharedObjects.getInstance().setObserver(this);
			// update screen
			updateImportSharedView(ImportSharedObjects.getInstance().getImportSharedObjectsStatus());
		}

		/** ArchiveCollection **/
		if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
			// set the observer
			ArchiveCollection.getInstance().setObserver(this);
			// update screen
			updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
		}

		/** ResetSharedObjects **/
		if (ResetSharedObjects.getInstance().isResetSharedObjectsInProgress()) {
			// set the observer
			ResetSharedObjects.getInstance().setObserver(this);
			// update screen
			updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cancel_actions, menu);
		this.myMenu = menu;
		this.updateMenuVisibility();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the cancel item while at least one of the three tasks reports it is in progress. The
	 * item is hidden first, so once every task has stopped the next call turns it off. Called at
	 * the end of every view update and after each start.
	 */
	public void updateMenuVisibility() {
		if (this.myMenu != null) {
			MenuItem cancelItem = this.myMenu.findItem(R.id.menu_cancel_id);
			cancelItem.setVisible(false);
	
			if (ImportSharedObjects.getInstance().isImportSharedObjectsInProgress()) {
				cancelItem.setVisible(true);
			}
			if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
				cancelItem.setVisible(true);
			}
			if (ResetSharedObjects.getInstance().isResetSharedObjectsInProgress()) {
				cancelItem.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Cancels every task still running, not only the one on screen, then returns to the
		// choices. resetAllVisibility clears the Finished flags, so a later Back leaves the
		// activity.
		if (item.getItemId() == R.id.menu_cancel_id) {
			if (ImportSharedObjects.getInstance().isImportSharedObjectsInProgress()) {
				// stop the task
				ImportSharedObjects.getInstance().cancelTask();
			}
			if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
				// stop the task
				ArchiveCollection.getInstance().cancelTask();
			}
			if (ResetSharedObjects.getInstance().isResetSharedObjectsInProgress()) {
				// stop the task
				ResetSharedObjects.getInstance().cancelTask();
			}
			resetAllVisibility();
		}

		// The cancel item is not consumed here; the superclass result is returned for it and for
		// all other items.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void updateImportSharedView(ImportSharedObjectsStatus importSharedObjectsStatus) {
		// IMPORTING hides the three choice rows and any list and shows the spinner with the
		// searching text. FINISHED hands over to the done handler with the stored outcome. Any
		// other status leaves the views as they are.
		if (importSharedObjectsStatus == ImportSharedObjectsStatus.IMPORTING) {
			// les bandeaux
			LinearLayout_share.setVisibility(View.GONE);
			LinearLayout_shared_objects.setVisibility(View.GONE);
			LinearLayout_reset_shared_objects.setVisibility(View.GONE);
			expandableListView_shared_objects.setVisibility(View.GONE);

			// le progress bar
			LinearLayout_progress.setVisibility(View.VISIBLE);
			shared_object_progressbar.setVisibility(View.VISIBLE);
			textview_search_in_progress.setText(getString(R.string.searching_please_wait));
			imageView_share_done.setVisibility(View.GONE);
			imageView_shared_objects_done.setVisibility(View.GONE);
			imageView_reset_shared_objects_done.setVisibility(View.GONE);

		} else if (importSharedObjectsStatus == ImportSharedObjectsStatus.FINISHED) {
			onImportSharedObjectsDone(bFinalResultImportSharedObjects);
		}
		// Runs for every status, so the cancel item follows the task's in-progress state.
		this.updateMenuVisibility();
	}

	private void updateArchiveView(ArchiveCollectionStatus archiveCollectionStatus) {
		// ARCHIVING and SHARING both show the same progress screen with the sharing text; no
		// per-step text or progress number is shown.
		if (archiveCollectionStatus == ArchiveCollectionStatus.ARCHIVING || archiveCollectionStatus == ArchiveCollectionStatus.SHARING) {
			// les bandeaux
			LinearLayout_share.setVisibility(View.GONE);
			LinearLayout_shared_objects.setVisibility(View.GONE);
			LinearLayout_reset_shared_objects.setVisibility(View.GONE);
			expandableListView_shared_objects.setVisibility(View.GONE);

			// le progress bar
			LinearLayout_progress.setVisibility(View.VISIBLE);
			shared_object_progressbar.setVisibility(View.VISIBLE);
			

			textview_search_in_progress.setText(getString(R.string.sharing_collection));
			imageView_share_done.setVisibility(View.GONE);
			imageView_shared_objects_done.setVisibility(View.GONE);
			imageView_reset_shared_objects_done.setVisibility(View.GONE);

		} else if (archiveCollectionStatus == ArchiveCollectionStatus.FINISHED) {
			// Passes the stored outcome, which after recreation is the value restored from the
			// bundle.
			onArchiveCollectionArchived(bFinalResultArchive);
		}
		this.updateMenuVisibility();
	}

	private void updateResetView(ResetSharedObjectsStatus resetSharedObjectsStatus) {
		// Same layout as the other two update methods, but with the reset text; FINISHED replays
		// the done handler with the stored outcome.
		if (resetSharedObjectsStatus == ResetSharedObjectsStatus.RESETING) {
			// les bandeaux
			LinearLayout_share.setVisibility(View.GONE);
			LinearLayout_shared_objects.setVisibility(View.GONE);
			LinearLayout_reset_shared_objects.setVisibility(View.GONE);
			expandableListView_shared_objects.setVisibility(View.GONE);

			// le progress bar
			LinearLayout_progress.setVisibility(View.VISIBLE);
			shared_object_progressbar.setVisibility(View.VISIBLE);
			textview_search_in_progress.setText(getString(R.string.reseting_shared_objects));
			imageView_share_done.setVisibility(View.GONE);
			imageView_shared_objects_done.setVisibility(View.GONE);
			imageView_reset_shared_objects_done.setVisibility(View.GONE);

		} else if (resetSharedObjectsStatus == ResetSharedObjectsStatus.FINISHED) {
			onResetSharedObjectsDone(bFinalResultReset);
		}
		this.updateMenuVisibility();
	}

	@Override
	public void onClick(View v) {
		// The ids match the three rows registered in onCreate; clicks from any other view fall
		// through and do nothing.
		switch (v.getId()) {
		case R.id.LinearLayout_share:
			sharedObjects(v);
			break;
		case R.id.LinearLayout_shared_objects:
			getSharedObjects(v);
			break;
		case R.id.LinearLayout_reset_shared_objects:
			resetSharedObjects(v);
			break;
		}
	}

	public void sharedObjects(View v) {

		// Sharing needs at least one collection entry with something to buy, sell or exchange, and
		// the scan stops at the first bean whose twelve counters sum above zero. For instance, a
		// bean with to_sold_nb_t2 = 1 and every other counter at 0 sums to 1 and allows sharing.
		// An empty fetchAll result, or counters that are all zero, ends with the error toast.
		boolean isThereSomeObjectToShare = false;
		for(CollectionBean collectionBean : CollectionBean.fetchAll()){
			if(collectionBean.to_buy_nb_t1+collectionBean.to_buy_nb_t2+collectionBean.to_buy_nb_t3+collectionBean.to_buy_nb_t4+collectionBean.to_sold_nb_t1+collectionBean.to_sold_nb_t2+collectionBean.to_sold_nb_t3+collectionBean.to_sold_nb_t4+collectionBean.to_exchange_nb_t1+collectionBean.to_exchange_nb_t2+collectionBean.to_exchange_nb_t3+collectionBean.to_exchange_nb_t4>0){
				isThereSomeObjectToShare = true;
				break;
			}
		}
		if(!isThereSomeObjectToShare){
			Toast.makeText(getApplicationContext(), getString(R.string.error_no_collection), Toast.LENGTH_LONG).show();
			return;
		}

		// The guards run in a fixed order, and the first that fails shows its toast and returns
		// without starting anything: missing user id, no network, then a catalog removal, a
		// catalog download, an import or a restore in progress. getSharedObjects and
		// resetSharedObjects repeat the same chain without the object check.
		if (MbcApplication.getIdUser().length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
			return;
		}
		

		if (!Utils.isOnline()) {
			Toast.makeText(getApplicationContext(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
			return;
		}

		if (CatalogRemover.getInstance().isRemoveInProgress()) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (CatalogLoader.getInstance().isDownloadInProgress()) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The two import checks differ only in isRestore, which picks the import or the restore
		// wording for the same wait message.
		if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore() == false) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
			return;
		}
		if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore() == true) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
			return;
		}

		// Starts the archive task; once the observer is registered, its callbacks drive
		// updateArchiveView and onArchiveCollectionArchived.
		ArchiveCollection.getInstance().startTask(this, this, false, true);
		ArchiveCollection.getInstance().setObserver(this);

		// Shows the cancel item if the task now reports it is in progress.
		this.updateMenuVisibility();

	}

	public void getSharedObjects(View v) {

		if (MbcApplication.getIdUser().length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
			return;
		}

		if (!Utils.isOnline()) {
			Toast.makeText(getApplicationContext(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
			return;
		}

		if (CatalogRemover.getInstance().isRemoveInProgress()) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (CatalogLoader.getInstance().isDownloadInProgress()) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore() == false) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
			return;
		}
		if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore() == true) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
			return;
		}
		

		// We launch the shared objects import
		ImportSharedObjects.getInstance().startTask(this);
		// Registers this activity so the import's callbacks reach updateImportSharedView and
		// onImportSharedObjectsDone.
		ImportSharedObjects.getInstance().setObserver(this);

		this.updateMenuVisibility();
	}

	public void resetSharedObjects(View v) {

		if (MbcApplication.getIdUser().length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
			return;
		}

		if (!Utils.isOnline()) {
			Toast.makeText(getApplicationContext(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
			return;
		}

		if (CatalogRemover.getInstance().isRemoveInProgress()) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (CatalogLoader.getInstance().isDownloadInProgress()) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore() == false) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
			return;
		}
		if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore() == true) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
			return;
		}

		// We launch the shared objects reset
		ResetSharedObjects.getInstance().startTask(this);
		// Registers this activity so the reset's callbacks reach updateResetView and
		// onResetSharedObjectsDone.
		ResetSharedObjects.getInstance().setObserver(this);

		this.updateMenuVisibility();
	}

	@Override
	public void onImportSharedObjectsStarted() {
		// Reads the status from the task singleton, so the screen reflects the task's current
		// state.
		this.updateImportSharedView(ImportSharedObjects.getInstance().getImportSharedObjectsStatus());
	}

	@Override
	public void onProgress(ImportSharedObjectsStatus importSharedObjectsStatus) {
		// The status argument is not used; the singleton's current status is read instead, as in
		// the other two progress callbacks.
		this.updateImportSharedView(ImportSharedObjects.getInstance().getImportSharedObjectsStatus());
	}

	@Override
	public void onArchiveCollectionStarted() {
		this.updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
	}

	@Override
	public void onProgress(ArchiveCollectionStatus archiveCollectionStatus, int currentProgress) {
		// The progress value is not shown; only the status decides the view.
		this.updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
	}

	@Override
	public void onResetSharedObjectsStarted() {
		this.updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
	}

	@Override
	public void onProgress(ResetSharedObjectsStatus resetSharedObjectsStatus) {
		this.updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
	}

	@Override
	public void onImportSharedObjectsDone(boolean bFinalResultImportSharedObjects) {
		// The flag makes Back and Up return to the choices, and onSaveInstanceState carries it
		// across recreation.
		isImportSharedObjectsFinished = true;
		this.bFinalResultImportSharedObjects = bFinalResultImportSharedObjects;

		imageView_share_done.setVisibility(View.GONE);
		imageView_shared_objects_done.setVisibility(View.GONE);
		imageView_reset_shared_objects_done.setVisibility(View.GONE);
		imageView_welcome_share.setVisibility(View.GONE);

		// The list shown comes from the application-wide shared catalogs list, not from the
		// callback argument; the outcome is only stored. A non-empty list replaces the whole
		// screen with the expandable list and hides the status text and spinner.
		if (MbcApplication._SharedCatalogs.size() > 0) {
			LinearLayout_share.setVisibility(View.GONE);
			LinearLayout_shared_objects.setVisibility(View.GONE);
			LinearLayout_progress.setVisibility(View.GONE);
			LinearLayout_reset_shared_objects.setVisibility(View.GONE);
			shared_object_progressbar.setVisibility(View.GONE);
			textview_search_in_progress.setVisibility(View.GONE);
			// Aligns the parent's content to the top for the list; resetAllVisibility does not
			// undo this.
			shared_object_parent.setGravity(Gravity.TOP);
			expandableListView_shared_objects.setVisibility(View.VISIBLE);
			// A new adapter is built on each call, so a replay after recreation shows the
			// application list as it is at that moment.
			SharedCatalogsAdapter adapter = new SharedCatalogsAdapter(this, MbcApplication._SharedCatalogs);
			expandableListView_shared_objects.setAdapter(adapter);
		} else {
			// An empty list reuses the progress area without the spinner to show the empty-list
			// message.
			LinearLayout_share.setVisibility(View.GONE);
			LinearLayout_shared_objects.setVisibility(View.GONE);
			LinearLayout_reset_shared_objects.setVisibility(View.GONE);
			expandableListView_shared_objects.setVisibility(View.GONE);

			// le progress bar
			LinearLayout_progress.setVisibility(View.VISIBLE);
			shared_object_progressbar.setVisibility(View.GONE);
			textview_search_in_progress.setText(getString(R.string.my_shared_objects_list_is_empty));
		}

		this.updateMenuVisibility();
	}

	@Override
	public void onArchiveCollectionArchived(boolean bFinalResultArchive) {
		// Storing the outcome lets a FINISHED status after recreation redraw this same message.
		isArchiveFinished = true;
		this.bFinalResultArchive = bFinalResultArchive;

		LinearLayout_share.setVisibility(View.GONE);
		LinearLayout_shared_objects.setVisibility(View.GONE);
		LinearLayout_reset_shared_objects.setVisibility(View.GONE);
		LinearLayout_progress.setVisibility(View.VISIBLE);
		shared_object_progressbar.setVisibility(View.GONE);
		textview_search_in_progress.setVisibility(View.VISIBLE);
		expandableListView_shared_objects.setVisibility(View.GONE);
		// Only the share done image is shown, marking this result as coming from the share task.
		imageView_share_done.setVisibility(View.VISIBLE);
		imageView_shared_objects_done.setVisibility(View.GONE);
		imageView_reset_shared_objects_done.setVisibility(View.GONE);
		if (!bFinalResultArchive) {
			textview_search_in_progress.setText(getApplicationContext().getString(R.string.archive_not_done));
		} else {
			// On success the message is formatted with the user id from MbcApplication, which
			// sharedObjects checked was not empty before starting.
			textview_search_in_progress.setText(getApplicationContext().getString(R.string.share_done, MbcApplication.getIdUser()));
		}

		this.updateMenuVisibility();
	}

	@Override
	public void onResetSharedObjectsDone(boolean bFinalResultReset) {
		// Same pattern as the archive handler: the flag and outcome are set first, then the
		// progress area is reused for a success or failure message next to the reset done image.
		isResetFinished = true;
		this.bFinalResultReset = bFinalResultReset;

		LinearLayout_share.setVisibility(View.GONE);
		LinearLayout_shared_objects.setVisibility(View.GONE);
		LinearLayout_reset_shared_objects.setVisibility(View.GONE);
		LinearLayout_progress.setVisibility(View.VISIBLE);
		shared_object_progressbar.setVisibility(View.GONE);
		textview_search_in_progress.setVisibility(View.VISIBLE);
		expandableListView_shared_objects.setVisibility(View.GONE);
		imageView_share_done.setVisibility(View.GONE);
		imageView_shared_objects_done.setVisibility(View.GONE);
		imageView_reset_shared_objects_done.setVisibility(View.VISIBLE);
		if (!bFinalResultReset) {
			textview_search_in_progress.setText(getApplicationContext().getString(R.string.reset_shared_objects_not_done));
		} else {
			textview_search_in_progress.setText(getApplicationContext().getString(R.string.reset_shared_objects_done));
		}

		this.updateMenuVisibility();
	}

	@Override
	public void onImportSharedObjectsFailed() {
		// Rien à faire je crois
	}

	@Override
	public void onArchiveCollectionFailed() {
		// Rien à faire je crois
	}

	@Override
	public void onResetSharedObjectsFailed() {
		// Rien à faire je crois
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The six keys must match the ones read in onCreate; a key that differs reads back as
		// false and drops the result screen after recreation.
		super.onSaveInstanceState(savedInstanceState);
		// Save the state of the tasks
		savedInstanceState.putBoolean("isImportSharedObjectsFinished", isImportSharedObjectsFinished);
		savedInstanceState.putBoolean("bFinalResultImportSharedObjects", bFinalResultImportSharedObjects);
		savedInstanceState.putBoolean("isArchiveFinished", isArchiveFinished);
		savedInstanceState.putBoolean("bFinalResultArchive", bFinalResultArchive);
		savedInstanceState.putBoolean("isResetFinished", isResetFinished);
		savedInstanceState.putBoolean("bFinalResultReset", bFinalResultReset);
	}
	

}
