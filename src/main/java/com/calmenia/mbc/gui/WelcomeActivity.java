/*
 * Runs the welcome screen: it shows the user's email, pseudo and avatar, holds startup until the
 * legals are accepted and storage permissions are granted, and then loads the application's shared
 * state in the background. onCreate checks permissions, which may trigger a request on Android 6+.
 * It wires text watchers that write each edit back into MbcApplication, then either starts
 * AppLoader at once or shows the legals form. Loading can start from three places: onCreate, the
 * legals OK button, or onRequestPermissionsResult. AppLoader fills MbcApplication's static fields
 * off the main thread, then onPostExecute either reports a missing picture folder, finishes the
 * activity, or opens MainActivity.
 */
package com.calmenia.mbc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmenia.mbc.R;
import com.calmenia.mbc.civ.AvatarImageView;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    private EditText email_account;
    private EditText pseudo_account;
    private AvatarImageView civ_avatar;
    /**
     * The progress layout and the legals layout are shown in turn. onRequestPermissionsResult
     * treats a visible progress layout as the sign that the legals were accepted.
     */
    private LinearLayout layout_ProgresBarWelcome;
    private LinearLayout layout_legals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setTitle(R.string.app_name);
        // When a permission is missing, this sends a request and returns false, so no loading
        // starts below. The answer arrives in onRequestPermissionsResult.
        MbcApplication._areAllPermissionsDeclared = checkManifestPermission();
        MbcApplication.initIdUser();
        layout_legals = (LinearLayout) findViewById(R.id.layout_legals);
        layout_ProgresBarWelcome = (LinearLayout) findViewById(R.id.layout_ProgresBarWelcome);
        email_account = (EditText) findViewById(R.id.email_account);
        pseudo_account = (EditText) findViewById(R.id.pseudo_account);
        TextView btn_legals_ok = (TextView) findViewById(R.id.tv_btn_legals_ok);
        TextView btn_legals_quit = (TextView) findViewById(R.id.tv_btn_legals_quit);
        TextView btn_legals_access = (TextView) findViewById(R.id.tv_btn_legals_access);
        civ_avatar = (AvatarImageView) findViewById(R.id.civ_avatar);
        // Reset so that only an image picked on this screen counts as a new avatar.
        MbcApplication._isNewAvatarSelected = false;

        btn_legals_ok.setOnClickListener(this);
        btn_legals_quit.setOnClickListener(this);
        btn_legals_access.setOnClickListener(this);
        civ_avatar.setOnClickListener(this);
        // This runs before the watchers are attached, so it does not write the value back through
        // setIdUser.
        email_account.setText(MbcApplication.getIdUser());
        MbcApplication.initCurrentPictureFolder();
        // Reuses the stored avatar file and sets the view to state 2, the same state set after a
        // pick in onActivityResult.
        if (MbcApplication.getAvatarFile() != null) {
            Drawable avatarDrawable = Drawable.createFromPath(MbcApplication.getAvatarFile().getPath());
            civ_avatar.setImageDrawable(avatarDrawable);
            civ_avatar.setState(2);
        }

        email_account.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable e) {
                // Every edit stores the trimmed text, so the checks in onClick read a value
                // without surrounding spaces.
                MbcApplication.setIdUser(email_account.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        pseudo_account.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable e) {
                MbcApplication.setPseudoUser(pseudo_account.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Setting the text again now that the watchers are attached passes both values through
        // afterTextChanged, which stores them trimmed.
        email_account.setText(MbcApplication.getIdUser());
        email_account.clearFocus();
        pseudo_account.setText(MbcApplication.getPseudoUser());
        pseudo_account.clearFocus();

        MbcApplication.initLegals();
        // The form is skipped only when acceptance is recorded and an email id is stored. An empty
        // id brings the legals form back even after an earlier acceptance.
        if (MbcApplication._isLegalsAcccepted && !MbcApplication.getIdUser().equals("")) {// la procédure légale a déjà été acceptée,pas besoin de l'afficher
            //initialisation du programme
            layout_ProgresBarWelcome.setVisibility(View.VISIBLE);
            layout_legals.setVisibility(View.GONE);

            // Without permissions the progress layout stays visible and loading waits for
            // onRequestPermissionsResult.
            if (MbcApplication._areAllPermissionsDeclared) {
                // asynchronous loading
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    //for Android 3.0 and above
                    new AppLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    //before Android 3.0
                    new AppLoader().execute();
                }
            }
        } else {
            layout_ProgresBarWelcome.setVisibility(View.GONE);
            layout_legals.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches clicks from the three legals buttons and the avatar view by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_legals_ok:

                CheckBox ck_legals = (CheckBox) findViewById(R.id.checkBoxAgreeLegals);
                // An empty id also fails the "@" test below, so this warning is followed by the
                // same warning again.
                if (MbcApplication.getIdUser().isEmpty()) {
                    Toast.makeText(MbcApplication.getAppContext(), R.string.warning_email_not_defined, Toast.LENGTH_LONG).show();
                }
                // The checks run in order: "@" present, then a non-empty pseudo, then the ticked
                // checkbox, and only the first failure warns. For example, "a@b" with an empty
                // pseudo shows only the pseudo warning.
                if (!MbcApplication.getIdUser().contains("@")) {
                    Toast.makeText(MbcApplication.getAppContext(), R.string.warning_email_not_defined, Toast.LENGTH_LONG).show();
                } else if (MbcApplication.getPseudoUser().isEmpty()) {
                    Toast.makeText(MbcApplication.getAppContext(), R.string.warning_pseudo_not_defined, Toast.LENGTH_LONG).show();
                } else if (!ck_legals.isChecked()) {
                    Toast.makeText(MbcApplication.getAppContext(), R.string.warning_legals, Toast.LENGTH_LONG).show();
                } else {//initialisation du programme
                    layout_ProgresBarWelcome.setVisibility(View.VISIBLE);
                    layout_legals.setVisibility(View.GONE);
                    //save legals answer
                    MbcApplication._isLegalsAcccepted = true;
                    MbcApplication.setLegalsAcceptance(true);
                    if (MbcApplication._areAllPermissionsDeclared) {
                        // asynchronous loading
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            //for Android 3.0 and above
                            new AppLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            //before Android 3.0
                            new AppLoader().execute();
                        }
                    }
                }
                break;
            case R.id.tv_btn_legals_quit:
                finish();
                break;
            case R.id.civ_avatar:
                // Opens a content picker for any openable image. Request code 996 is matched in
                // onActivityResult.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 996);
                break;
            case R.id.tv_btn_legals_access:
                startActivity(new Intent(this, com.calmenia.mbc.gui.LegalsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The folder is initialised first so the avatar file below can be written.
        MbcApplication.initCurrentPictureFolder();
        // Cancelled picks and other request codes skip straight to super.
        if (requestCode == 996 && resultCode == RESULT_OK) {
            try {
                // A null result intent makes data.getData() throw NullPointerException, which is
                // caught below.
                InputStream is = MbcApplication.getAppContext().getContentResolver()
                        .openInputStream(data.getData());
                // decodeStream returns null for data that is not a readable image. The avatar file
                // is then left untouched and the error below is shown.
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    // The input stream is closed even if decoding throws.
                    is.close();
                }
                if (bitmap == null) {
                    throw new IOException("picture not decodable");
                }

                // The picked image is re-encoded as JPEG at quality 100 over the default avatar
                // file, replacing any earlier avatar.
                FileOutputStream fos = new FileOutputStream(MbcApplication.getDefaultAvatarFilename());
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    Drawable avatarDrawable = Drawable.createFromPath(MbcApplication.getDefaultAvatarFilename().getPath());
                    civ_avatar.setImageDrawable(avatarDrawable);
                    civ_avatar.setState(2);

                    fos.flush();
                } finally {
                    fos.close();
                }
                // The view shows a drawable read from the file, so the bitmap's pixels can be
                // released here.
                bitmap.recycle();
                // Marks that the avatar file was replaced on this screen.
                MbcApplication._isNewAvatarSelected = true;

            } catch (IOException | NullPointerException | OutOfMemoryError e) {
                // Any read, null-data or out-of-memory failure shows the error and returns without
                // calling super.
                Toast.makeText(MbcApplication.getAppContext(), getString(R.string.error_while_add_picture), Toast.LENGTH_LONG).show();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Handle the permission request response of android 6
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This callback is handled only on Android 6+, the versions on which
        // checkManifestPermission sends a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeCheck=checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            int readCheck=checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            
            // Both permissions are needed. If either is denied, the activity finishes. The request
            // code is not checked.
            if (writeCheck==PackageManager.PERMISSION_GRANTED&&readCheck==PackageManager.PERMISSION_GRANTED) {
            	MbcApplication._areAllPermissionsDeclared = true;
                // The progress layout is only visible once the legals are accepted; start loading.
                if (layout_ProgresBarWelcome.getVisibility() == View.VISIBLE) {
                    // No version check is needed here, because this branch already requires
                    // Android 6+.
                    new AppLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                finish();
            }
        }
    }
    /**
     * Returns true on versions before Android 6 or when both storage permissions are held.
     * Otherwise it requests only the missing ones with request code 1 and returns false.
     */
    private boolean checkManifestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")!=PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE")!=PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            
            if (!permissionsNeeded.isEmpty()) {
            	requestPermissions(
                		permissionsNeeded.toArray(new String[0]),
                        1);
            } else {
                return true;
            }
        } else {// < MARSHMALLOW
            return true;
        }
        return false;
    }

    /**
     * Background loader that fills MbcApplication's static catalog, note and settings state before
     * MainActivity opens.
     */
    private class AppLoader extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

       
        /**
         * Work runs only if the picture folder can be initialised and permissions are granted.
         * Otherwise nothing loads, and onPostExecute decides what to do.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // time-consuming initialisations
        	if (MbcApplication.initCurrentPictureFolder()&&MbcApplication._areAllPermissionsDeclared){
        		
        		//copy catalogs icons
            	Utils.copyAllCatalogIconsIntoDrawable();
                //enable download catalog
                Utils.downloadCalaogFromWeb();
            	//start at catalogs section
                MbcApplication.setCurrentViewMode(MbcApplication.ViewMode.CATALOGS);
                //refresh catalog list
                MbcApplication._CatalogBeans = CatalogBean.fetchAll();
                //refresh note list
                MbcApplication._NoteBeans = NoteBean.fetchAll();
                //initialize Warn New Information
                MbcApplication.initWarnNewsInformation();

                //initialize application Sort Order
                MbcApplication.initSortOrder();
                // Display and behaviour settings follow the sort order, each read by its own init
                // method.
                MbcApplication.initZoomThumbnail();
                MbcApplication.initDisplayTwoPictures();
                MbcApplication.initManagePictureToolBar();
                MbcApplication.initManagementMode();
                // The user id and pseudo are reloaded here after the catalog and note data.
                MbcApplication.initIdUser();
                MbcApplication.initPseudoUser();
                MbcApplication.initCatalogIconList();

                // initialize all internal arrays needed to display the files in the grid
                // Pass null as the view to update the arrays as first but not display them
                MbcApplication.initArrays(null);
                // Put in visible the good buttons for each mode
                MbcApplication.initMainScreenButtonsVisibility();
                // The avatar is initialised after the arrays and the button visibility for the
                // current mode are set up.
                MbcApplication.initAvatar();

                // Clears per-session state: the synoptic view, code activation and the messages
                // left by an Excel catalog import.
                MbcApplication.dCodeDateValidity = MbcApplication.getCodeDateValidity();
                MbcApplication._isSynopticView = false;
                MbcApplication.bCodeActivability = false;
                MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
                MbcApplication.sExistingCatalogReferenceFoundDuringImportCatalogFromExcel = "";                
        	}
     
        	// Always false. onPostExecute does not read its argument.
        	return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean result) {
        	
	    	super.onPostExecute(result);
	    	// Re-checks the picture folder on the main thread. On failure, a non-cancelable dialog
	    	// whose only button closes the activity is shown instead of continuing.
	    	if (!MbcApplication.initCurrentPictureFolder()){
	    		AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
	    		builder.setIcon(R.drawable.ic_launcher);
	    		builder.setTitle(WelcomeActivity.this.getString(R.string.app_name));
	    		builder.setMessage(WelcomeActivity.this.getString(R.string.sdcard_missing));
	    		builder.setCancelable(false);
	    		builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    				WelcomeActivity.this.finish();
	    			}

	    		});
	    		final AlertDialog dialog = builder.create();
	    		dialog.show();	    	
	    	} else {if (!MbcApplication._areAllPermissionsDeclared){
	    		         // Permissions are still missing, so the screen closes.
	    		         finish();
	    	         }else{
	    		      //If legals have been accepted, then let's start
                     if (MbcApplication._isLegalsAcccepted) {
                         // Opens MainActivity and removes this screen from the back stack. Without
                         // an accepted legals flag, the screen stays open.
                         Intent mainActivity = new Intent(WelcomeActivity.this, com.calmenia.mbc.gui.MainActivity.class);
                         WelcomeActivity.this.startActivity(mainActivity);
                         WelcomeActivity.this.finish();
                     }
                 }
            }
	    }
       
    } 

}
