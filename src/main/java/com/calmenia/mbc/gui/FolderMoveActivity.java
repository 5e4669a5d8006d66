/*
 * Shows the progress of moving the picture folder from one location to another, carried out by the
 * shared FolderMover singleton. On creation the activity starts the move with the two folder paths
 * from the intent, or, if a move is already running, only attaches as observer. The singleton's
 * status drives the progress text: picture count and target while copying, and fixed messages
 * while canceling or removing. The cancel menu item only changes the shared status to CANCELING
 * and does nothing else to stop the move. The activity closes when the move reports done or
 * failed.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.task.pictureMover.FolderMover;

public class FolderMoveActivity extends AppCompatActivity implements FolderMover.FolderMoverObservable {

    private TextView progressTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_move);

        final Intent intent = getIntent();
        String sOldFolder = intent.getStringExtra("com.calmenia.mbc.MESSAGE_FROM_FOLDER");
        String sNewFolder = intent.getStringExtra("com.calmenia.mbc.MESSAGE_TO_FOLDER");

        LinearLayout progress_important = (LinearLayout)findViewById(R.id.folder_progressbar_layout);
        progressTextView = (TextView)progress_important.findViewById(R.id.text5);

        // Starting a second move over a running one is avoided. The current instance is attached
        // and shows the move's present status.
        if (FolderMover.getInstance().isMoveInProgress()) {
            Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_move, Toast.LENGTH_LONG).show();
            FolderMover.getInstance().setObserver(this);
            updateProgress(FolderMover.getInstance().getFolderMoveStatus());
        }
        else {
            FolderMover.getInstance().startTask(this, sOldFolder, sNewFolder);
        }

        this.setTitle(R.string.please_wait_while_moving);
        final ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setDisplayOptions(  ActionBar.DISPLAY_HOME_AS_UP |
                                    ActionBar.DISPLAY_SHOW_TITLE |
                                    ActionBar.DISPLAY_SHOW_CUSTOM);

            bar.setElevation(2);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so callbacks reach the instance on screen after
        // recreation.
        FolderMover.getInstance().setObserver(this);
        updateProgress(FolderMover.getInstance().getFolderMoveStatus());
    }

    /**
     * Sets the progress text for the given status. Statuses other than COPYING, CANCELING and
     * REMOVING leave the text as it is.
     */
    private void updateProgress(FolderMover.FolderMoveStatus folderMoveStatus) {
        if(folderMoveStatus == FolderMover.FolderMoveStatus.COPYING) {
            // While copying, the text stays unchanged if the catalog list has not been loaded.
            if (MbcApplication._CatalogBeans != null) {

                int totalPictures = 0;
                if (MbcApplication._CatalogBeans != null) {
                    // Both counters are strings and null ones are skipped. For example, beans with
                    // ("10", "2") and ("5", null) give a total of 17. A non-numeric value would
                    // throw NumberFormatException.
                    for (int i = 0; i < MbcApplication._CatalogBeans.size(); i++) {
                        if (MbcApplication._CatalogBeans.get(i).nb_picture != null)
                            totalPictures += Integer.parseInt(MbcApplication._CatalogBeans.get(i).nb_picture);
                        if (MbcApplication._CatalogBeans.get(i).nb_picture_perso != null)
                            totalPictures += Integer.parseInt(MbcApplication._CatalogBeans.get(i).nb_picture_perso);
                    }
                }

                progressTextView.setText(getString(R.string.move_to, totalPictures, FolderMover.getInstance().getToFolder()));
            }
        }
        else if (folderMoveStatus == FolderMover.FolderMoveStatus.CANCELING) {
            progressTextView.setText(getString(R.string.cancel_after_copy));
        }
        else if (folderMoveStatus == FolderMover.FolderMoveStatus.REMOVING) {
            progressTextView.setText(getString(R.string.remove_after_copy));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_move_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cancel_id) {
            // Cancelling is offered only during the copy phase. In any other status a toast says
            // it is not possible.
            if (FolderMover.getInstance().getFolderMoveStatus() == FolderMover.FolderMoveStatus.COPYING) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FolderMoveActivity.this);
                builder.setIcon(R.drawable.ic_stop);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.confirm_stop_move));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the shared status changes here. The progress text is updated when
                        // the mover reports progress, or when the screen resumes.
                        FolderMover.getInstance().setFolderMoveStatus(FolderMover.FolderMoveStatus.CANCELING);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            else {
                Toast.makeText(getApplicationContext(), R.string.cancel_moving_impossible, Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFolderMoveStarted() {}


    @Override
    public void onFolderMoveDone(boolean bSuccess) {
        if (bSuccess) {
            Toast.makeText(getApplicationContext(), getString(R.string.folder_moved), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.folder_not_moved), Toast.LENGTH_LONG).show();
        }
        // The screen closes after either outcome, and the toast tells the user which one happened.
        finish();
    }

    @Override
    public void onFolderMoveFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.folder_not_moved), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onProgress(FolderMover.FolderMoveStatus folderMoveStatus, int i) {
        // The reported count is not used. Only the status selects the message.
        updateProgress(folderMoveStatus);
    }

}
