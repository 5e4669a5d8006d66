/*
 * Shows one form for creating, modifying or duplicating a catalog, a sublevel or an object, with
 * the title and visible section chosen from the MESSAGE_MODIFY_OR_CREATE extra. onCreate reads the
 * intent extras and restores the selected icon index. initView fills the fields from
 * MbcApplication's shared parameter arrays and from the stored object, and onResume shows the
 * section that matches the type. Pressing OK, or Enter in the catalog or sublevel name field,
 * calls validateData. It collects the trimmed values, writes edited parameter definitions back
 * into the shared arrays for catalogs, and hands everything to the ElementModifier singleton. That
 * task reports back through the ElementModifierObservable callbacks, which switch the menu items
 * and close the screen with a result.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.task.elementMofifier.ElementModifier;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/*
 * Android activity displaying a screen to enter data for catalog/sublevel/objects to be created or modified
 */
public class AddModifyElementActivity extends AppCompatActivity implements ElementModifier.ElementModifierObservable, View.OnClickListener {
    
    /**
     * Element references, names and the catalog icon file name come from the intent extras in
     * onCreate. When a catalog is saved, validateData replaces sCatalogIconFilename with the name
     * of the selected icon file.
     */
    private String sActivityType, sCatalogRef, sCatalogName, sCatalogIconFilename, sSublevelRef, sSublevelName, sObjectRef;
    /**
     * Kept from onCreateOptionsMenu so updateMenuVisibility can switch the items later; it stays
     * null until the menu has been created.
     */
    private Menu myMenu;
    /**
     * Index into MbcApplication.iconFiles of the icon shown in imageView_selected_icon. It is
     * saved in onSaveInstanceState, read back in onCreate and replaced by the result of
     * SelectIconActivity.
     */
    private int nCurrentCatalogIcon = 0;
    /**
     * Set only when the index came from a saved state, so MODIFY_CATALOG keeps the user's pick
     * instead of looking up the stored icon file name again.
     */
    private boolean bIconRestored = false;
    private ScrollView scrollview_modify_element;
    private ImageView imageView_sublevel_icon, imageView_object_icon, imageView_selected_icon;
    /**
     * Sections toggled by updateView and initView: one of catalog, sublevel or object is visible,
     * and the progress layout replaces the scroll view while a catalog removal runs.
     */
    private LinearLayout linearlayout_catalog, linearlayout_sublevel, linearlayout_object, linearlayout_progressbar, linearlayout_object_parameters;



     /**
      * Sets up the screen, its title and the action bar
      */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_add_modify_element);



        /**
         * Read the element references and names passed by the invoking Activity
         */
        sActivityType = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE");
        sCatalogRef = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF");
        sCatalogName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME");
        sCatalogIconFilename = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME");

        // Sublevel and object extras are read for every type; getStringExtra returns null for any
        // extra the caller did not put into the intent.
        sSublevelRef = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF");
        sSublevelName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME");

        sObjectRef = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF");

        // Called with the catalog reference before initView, which reads arrays_param,
        // arrays_unit_param, arrays_type_param and the display flags of MbcApplication through
        // initParam and initObjectParams.
        MbcApplication.initArraysByString(sCatalogRef);

        // Only the title depends on the type here; an unknown type keeps the default title, and
        // the visible section is chosen later in updateView.
        switch (sActivityType) {
            case "MODIFY_CATALOG":
                setTitle(R.string.modify_existing_catalog);
                break;
            case "MODIFY_SUBLEVEL":
                setTitle(R.string.modify_existing_sublevel);
                break;
            case "MODIFY_OBJECT":
                setTitle(R.string.modify_existing_object);
                break;
            case "CREATE_CATALOG":
                setTitle(R.string.add_new_catalog);
                break;
            case "CREATE_SUBLEVEL":
                setTitle(R.string.add_new_sublevel);
                break;
            case "CREATE_OBJECT":
                setTitle(R.string.add_new_object);
                break;
            case "DUPLICATE_OBJECT":
                setTitle(R.string.duplicate_existing_object);
                break;
            default:
                break;
        }


        // Sets the display options for making the correct elements visible
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up navigation is handled by onSupportNavigateUp, which only closes the screen.
            actionBar.setDisplayOptions( ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM );
            actionBar.setElevation( 2 );
        }
        
        
        // The first icon is the default. After recreation the saved index replaces it, and
        // bIconRestored tells initView to keep that index for MODIFY_CATALOG.
        nCurrentCatalogIcon = 0;
        if( savedInstanceState != null ) {
            nCurrentCatalogIcon = savedInstanceState.getInt("nCurrentCatalogIcon");
            bIconRestored = true;
        }

        scrollview_modify_element = (ScrollView) findViewById(R.id.scrollview_modify_element);
        

        imageView_sublevel_icon = (ImageView) findViewById(R.id.imageView_sublevel_icon);
        imageView_object_icon = (ImageView) findViewById(R.id.imageView_object_icon);
        imageView_selected_icon = (ImageView) findViewById(R.id.imageView_selected_icon);

        linearlayout_catalog = (LinearLayout) findViewById(R.id.linearlayout_catalog);
        linearlayout_sublevel = (LinearLayout) findViewById(R.id.linearlayout_sublevel);
        linearlayout_object = (LinearLayout) findViewById(R.id.linearlayout_object);
        linearlayout_progressbar = (LinearLayout) findViewById(R.id.linearlayout_progressbar);
        linearlayout_object_parameters = (LinearLayout) findViewById(R.id.linearlayout_object_parameters);

        // A tap on the selected icon reaches onClick, which opens SelectIconActivity through
        // displaySelectIcons.
        imageView_selected_icon.setOnClickListener(this);

        // initView runs once per creation, so field values and key listeners are in place before
        // onResume calls updateView.
        initView();
    }
    

    private void initView() {
        // While CatalogRemover has a removal running, the form is hidden behind the progress
        // layout, and the method returns before any field is filled or any Enter listener is
        // attached.
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            scrollview_modify_element.setVisibility(View.GONE);
            linearlayout_progressbar.setVisibility(View.VISIBLE);
            return;
        }
        else {
            scrollview_modify_element.setVisibility(View.VISIBLE);
            linearlayout_progressbar.setVisibility(View.GONE);
        }
        
        
        // Parameter definitions can be edited only for catalogs, and only when the
        // has_edit_param_names resource equals yes. Otherwise the section is INVISIBLE, so it
        // still takes its space in the layout.
        if (sActivityType.equals("MODIFY_CATALOG") || sActivityType.equals("CREATE_CATALOG")) {
            if(getString(R.string.has_edit_param_names).equals("yes")) {
                linearlayout_object_parameters.setVisibility(View.VISIBLE);

                // Each call fills one row, index 0 to 9, from the shared arrays; these ten rows
                // match the ten positions that saveInArrays writes back in validateData.
                initParam(0, R.id.checkbox_param_01_name, R.id.edt_param_01_name, R.id.edt_param_01_unit, R.id.edt_param_01_type);
                initParam(1, R.id.checkbox_param_02_name, R.id.edt_param_02_name, R.id.edt_param_02_unit, R.id.edt_param_02_type);
                initParam(2, R.id.checkbox_param_03_name, R.id.edt_param_03_name, R.id.edt_param_03_unit, R.id.edt_param_03_type);
                initParam(3, R.id.checkbox_param_04_name, R.id.edt_param_04_name, R.id.edt_param_04_unit, R.id.edt_param_04_type);
                initParam(4, R.id.checkbox_param_05_name, R.id.edt_param_05_name, R.id.edt_param_05_unit, R.id.edt_param_05_type);

                initParam(5, R.id.checkbox_param_06_name, R.id.edt_param_06_name, R.id.edt_param_06_unit, R.id.edt_param_06_type);
                initParam(6, R.id.checkbox_param_07_name, R.id.edt_param_07_name, R.id.edt_param_07_unit, R.id.edt_param_07_type);
                initParam(7, R.id.checkbox_param_08_name, R.id.edt_param_08_name, R.id.edt_param_08_unit, R.id.edt_param_08_type);
                initParam(8, R.id.checkbox_param_09_name, R.id.edt_param_09_name, R.id.edt_param_09_unit, R.id.edt_param_09_type);
                initParam(9, R.id.checkbox_param_10_name, R.id.edt_param_10_name, R.id.edt_param_10_unit, R.id.edt_param_10_type);

                // Clicks on the type buttons reach onClick, which toggles their label through
                // switchText; buttons of PRICE parameters were disabled in initParam and so get no
                // clicks.
                findViewById(R.id.edt_param_01_type).setOnClickListener(this);
                findViewById(R.id.edt_param_02_type).setOnClickListener(this);
                findViewById(R.id.edt_param_03_type).setOnClickListener(this);
                findViewById(R.id.edt_param_04_type).setOnClickListener(this);
                findViewById(R.id.edt_param_05_type).setOnClickListener(this);
                findViewById(R.id.edt_param_06_type).setOnClickListener(this);
                findViewById(R.id.edt_param_07_type).setOnClickListener(this);
                findViewById(R.id.edt_param_08_type).setOnClickListener(this);
                findViewById(R.id.edt_param_09_type).setOnClickListener(this);
                findViewById(R.id.edt_param_10_type).setOnClickListener(this);
            } else {
                linearlayout_object_parameters.setVisibility(View.INVISIBLE);
            }


            /**
             * Add the catalog Icons list if it doesn't exist yet.
             */
            if( MbcApplication.iconFiles == null ) {
                MbcApplication.initCatalogIconList();
            }

            // The bounds check skips a restored index that lies past the end of the list, and then
            // no image is set here. Example: with 5 icon files, index 5 is skipped and index 4 is
            // drawn.
            if( MbcApplication.iconFiles.length > nCurrentCatalogIcon ) {
                if( MbcApplication.iconFiles[nCurrentCatalogIcon] != null ) {
                    imageView_selected_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(MbcApplication.iconFiles[nCurrentCatalogIcon].getAbsolutePath(), 100, 100));
                }
            }
        }

        
        // Prefills the catalog name with all of its text selected, so typing replaces it, and
        // finds the icon index from the stored icon file name.
        if (sActivityType.equals("MODIFY_CATALOG")) {
            EditText editText_catalog_name = (EditText) findViewById(R.id.editText_catalog_name);
            editText_catalog_name.setText(sCatalogName);
            editText_catalog_name.setSelection(0, sCatalogName.length());

            // This runs after the restore in onCreate, so in MODIFY_CATALOG a restored index is
            // kept; otherwise the index is recomputed from sCatalogIconFilename.
            int nRestoredIcon = nCurrentCatalogIcon;
            nCurrentCatalogIcon = 0;
            boolean bIconFound = false;
            // The counter stops at the match. Example: for files a.png, b.png and c.png with
            // sCatalogIconFilename b.png the index is 1. With no match the loop ends at 3, which
            // is reset to 0 below.
            for (File catalogFile : MbcApplication.iconFiles) {
                if (catalogFile.getName().equals(sCatalogIconFilename)) {
                    bIconFound = true;
                    break;
                }
                nCurrentCatalogIcon++;
            }

            if( bIconFound == false ) {
                nCurrentCatalogIcon = 0;
            }
            if( bIconRestored ) {
                nCurrentCatalogIcon = nRestoredIcon;
            }

            imageView_selected_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile( MbcApplication.iconFiles[nCurrentCatalogIcon].getAbsolutePath(), 100, 100));
        }


        // A sublevel shows its catalog's icon, read from the catalog icon folder under the current
        // picture folder; nothing is drawn when the file does not exist.
        if (sActivityType.equals("CREATE_SUBLEVEL")) {
            TextView tv = (TextView) findViewById(R.id.textView_title_sublevel);
            tv.setText(getString(R.string.create_new_sublevel_in_catalog, sCatalogName ));

            // The path is the picture folder, a slash and the catalog icon folder name, with
            // sCatalogIconFilename as the child file.
            File v_icon_file = new File( MbcApplication.getCurrentPictureFolder() + "/" + getString(R.string.folder_catalog_icons), sCatalogIconFilename );
            if( v_icon_file.exists() == true ) {
                imageView_sublevel_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(v_icon_file.getPath(), 100, 100));
            }
        }

        // Same as creation, except that the current sublevel name is prefilled with all of it
        // selected and the heading names both the sublevel and the catalog.
        if (sActivityType.equals("MODIFY_SUBLEVEL")) {
            EditText editText_sublevel_name = (EditText) findViewById(R.id.editText_sublevel_name);
            editText_sublevel_name.setText(sSublevelName);
            editText_sublevel_name.setSelection(0, sSublevelName.length());

            TextView tv = (TextView) findViewById(R.id.textView_title_sublevel);
            tv.setText(getString(R.string.modify_sublevel_in_catalog, sSublevelName, sCatalogName ));

            File v_icon_file = new File( MbcApplication.getCurrentPictureFolder() + "/" + getString(R.string.folder_catalog_icons), sCatalogIconFilename );
            if( v_icon_file.exists() == true ) {
                imageView_sublevel_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(v_icon_file.getPath(), 100, 100));
            }
        }



        // A new object starts with blank values, but labels, units and input types still come from
        // the catalog's parameter arrays.
        if (sActivityType.equals("CREATE_OBJECT")) {
            // Create the fields for the params of the object
            initObjectParams(null);

            // Initialize the title of the view's header
            TextView tv = (TextView) findViewById(R.id.textView_title_object);
            tv.setText(getString(R.string.create_new_object_in_sublevel_catalog, sCatalogName, sSublevelName));

            // Display the preferred icon
            File v_icon_file = new File( MbcApplication.getCurrentPictureFolder() + "/" + getString(R.string.folder_catalog_icons), sCatalogIconFilename );
            if( v_icon_file.exists() == true ) {
                imageView_object_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(v_icon_file.getPath(), 100, 100));
            }
        }

        if (sActivityType.equals("MODIFY_OBJECT") || sActivityType.equals("DUPLICATE_OBJECT")) {
            // The object is read back by its reference and only the first entry is used. An empty
            // result leaves the fields blank and hides the heading, so the form can still be
            // filled.
            ArrayList<ObjectBean> objectList = ObjectBean.fetchFromObjectReference( sObjectRef );
            TextView tv = (TextView) findViewById(R.id.textView_title_object);

            if (objectList.size() == 0) {
                // Create the fields for the params of the object
                initObjectParams(null);

                // Hide the heading
                tv.setVisibility(View.GONE);
            } else {
                // Create the fields for the params of the object
                initObjectParams(objectList.get(0));

                // Initialize the title of the view's header
                if( sActivityType.equals( "MODIFY_OBJECT" ) ) {
                    // MODIFY_OBJECT and DUPLICATE_OBJECT differ here only in the heading text;
                    // both prefill from the same stored object.
                    tv.setText(getString(R.string.modify_object_in_sublevel_catalog, objectList.get(0).name, sCatalogName, sSublevelName));
                }
                else {
                    if (sActivityType.equals("DUPLICATE_OBJECT")) {
                        tv.setText(getString(R.string.duplicate_object_in_sublevel_catalog, objectList.get(0).name, sCatalogName, sSublevelName));
                    }
                }
            }

            // Display the preferred icon
            File v_icon_file = new File( MbcApplication.getCurrentPictureFolder() + "/" + getString(R.string.folder_catalog_icons), sCatalogIconFilename );
            if( v_icon_file.exists() == true ) {
                imageView_object_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(v_icon_file.getPath(), 100, 100));
            }
        }



        // Pressing Enter in either name field submits the form the same way as the OK item. Only
        // the key release triggers validateData and is consumed; the press and every other key
        // return false and go on to the field.
        EditText editText_catalog_name = (EditText) findViewById(R.id.editText_catalog_name);
        editText_catalog_name.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    validateData();
                    return true;
                }
                return false;
            }
        });


        // The sublevel field gets the same listener. Both listeners are attached for every type,
        // including when their section is hidden.
        EditText editText_sublevel_name = (EditText) findViewById(R.id.editText_sublevel_name);
        editText_sublevel_name.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    validateData();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Initialize parameter
     */
    private void initParam(int paramIndex, int checkboxId, int editTextName, int editTextUnit, int editTextType){
        ((EditText)findViewById(editTextName)).setText(MbcApplication.arrays_param[paramIndex]);
        ((EditText)findViewById(editTextUnit)).setText(MbcApplication.arrays_unit_param[paramIndex]);

        // The display checkbox mirrors the stored flag, but a parameter without a name is always
        // shown unchecked, matching saveInArrays, which clears the flag for empty names.
        if( MbcApplication.arrays_boolean_display_param_in_object_list[paramIndex] == true ) {
            ((CheckBox) findViewById(checkboxId)).setChecked(true);
        } else {
            ((CheckBox) findViewById(checkboxId)).setChecked(false);
        }

        if( MbcApplication.arrays_param[paramIndex].length() == 0 ) {
            ((CheckBox) findViewById(checkboxId)).setChecked(false);
        }

        // The type button shows the stored type. PRICE shows type_price and is locked by disabling
        // the button, NUMBER shows type_number, and any other value, including the empty string,
        // shows type_text. switchText and saveInArrays later rely on these labels.
        switch (MbcApplication.arrays_type_param[paramIndex]) {
            case "PRICE":
                ((Button) findViewById(editTextType)).setText(R.string.type_price);
                findViewById(editTextType).setEnabled(false);
                break;
            case "NUMBER":
                ((Button) findViewById(editTextType)).setText(R.string.type_number);
                break;
            default:
                ((Button) findViewById(editTextType)).setText(R.string.type_text);
                break;
        }
    }




    /**
     * Fills the name, description and ten parameter rows from objectBean, or with empty strings
     * when it is null. Each row is labelled from the shared arrays, and rows whose parameter has
     * no name are hidden by initObjectParam.
     */
    private void initObjectParams(ObjectBean objectBean) {

        String v_objectName = "";
        String v_objectDescription = "";
        String v_objectParam01 = "";
        String v_objectParam02 = "";
        String v_objectParam03 = "";
        String v_objectParam04 = "";
        String v_objectParam05 = "";
        String v_objectParam06 = "";
        String v_objectParam07 = "";
        String v_objectParam08 = "";
        String v_objectParam09 = "";
        String v_objectParam10 = "";


        if (objectBean != null) {
            v_objectName = objectBean.name;
            v_objectDescription = objectBean.description;
            v_objectParam01 = objectBean.param_01;
            v_objectParam02 = objectBean.param_02;
            v_objectParam03 = objectBean.param_03;
            v_objectParam04 = objectBean.param_04;
            v_objectParam05 = objectBean.param_05;
            v_objectParam06 = objectBean.param_06;
            v_objectParam07 = objectBean.param_07;
            v_objectParam08 = objectBean.param_08;
            v_objectParam09 = objectBean.param_09;
            v_objectParam10 = objectBean.param_10;
        }

        // Name and description use fixed labels with no unit and an empty type, so they are always
        // shown and are not forced to one line.
        initObjectParam(getResources().getString(R.string.name), "", "", v_objectName, (TextView) findViewById(R.id.tv_object_name), (EditText) findViewById(R.id.edt_object_name), (LinearLayout) findViewById(R.id.ll_object_name));
        initObjectParam(getResources().getString(R.string.description), "", "", v_objectDescription, (TextView) findViewById(R.id.tv_object_description), (EditText) findViewById(R.id.edt_object_description), (LinearLayout) findViewById(R.id.ll_object_description));

        // Selecting the whole prefilled name lets typing replace it when modifying or duplicating;
        // for CREATE_OBJECT nothing is selected.
        if (sActivityType.equals("DUPLICATE_OBJECT")) {
            ((EditText) findViewById(R.id.edt_object_name)).setSelection(0, v_objectName.length());
        }
        if (sActivityType.equals("MODIFY_OBJECT")) {
            ((EditText) findViewById(R.id.edt_object_name)).setSelection(0, v_objectName.length());
        }

        // Parameter n uses index n minus 1 of the shared arrays, the same order used by initParam
        // and saveInArrays.
        initObjectParam(MbcApplication.arrays_param[0], MbcApplication.arrays_unit_param[0], MbcApplication.arrays_type_param[0], v_objectParam01, (TextView) findViewById(R.id.tv_object_param_01), (EditText) findViewById(R.id.edt_object_param_01), (LinearLayout) findViewById(R.id.ll_object_param_01));
        initObjectParam(MbcApplication.arrays_param[1], MbcApplication.arrays_unit_param[1], MbcApplication.arrays_type_param[1], v_objectParam02, (TextView) findViewById(R.id.tv_object_param_02), (EditText) findViewById(R.id.edt_object_param_02), (LinearLayout) findViewById(R.id.ll_object_param_02));
        initObjectParam(MbcApplication.arrays_param[2], MbcApplication.arrays_unit_param[2], MbcApplication.arrays_type_param[2], v_objectParam03, (TextView) findViewById(R.id.tv_object_param_03), (EditText) findViewById(R.id.edt_object_param_03), (LinearLayout) findViewById(R.id.ll_object_param_03));
        initObjectParam(MbcApplication.arrays_param[3], MbcApplication.arrays_unit_param[3], MbcApplication.arrays_type_param[3], v_objectParam04, (TextView) findViewById(R.id.tv_object_param_04), (EditText) findViewById(R.id.edt_object_param_04), (LinearLayout) findViewById(R.id.ll_object_param_04));
        initObjectParam(MbcApplication.arrays_param[4], MbcApplication.arrays_unit_param[4], MbcApplication.arrays_type_param[4], v_objectParam05, (TextView) findViewById(R.id.tv_object_param_05), (EditText) findViewById(R.id.edt_object_param_05), (LinearLayout) findViewById(R.id.ll_object_param_05));
        initObjectParam(MbcApplication.arrays_param[5], MbcApplication.arrays_unit_param[5], MbcApplication.arrays_type_param[5], v_objectParam06, (TextView) findViewById(R.id.tv_object_param_06), (EditText) findViewById(R.id.edt_object_param_06), (LinearLayout) findViewById(R.id.ll_object_param_06));
        initObjectParam(MbcApplication.arrays_param[6], MbcApplication.arrays_unit_param[6], MbcApplication.arrays_type_param[6], v_objectParam07, (TextView) findViewById(R.id.tv_object_param_07), (EditText) findViewById(R.id.edt_object_param_07), (LinearLayout) findViewById(R.id.ll_object_param_07));
        initObjectParam(MbcApplication.arrays_param[7], MbcApplication.arrays_unit_param[7], MbcApplication.arrays_type_param[7], v_objectParam08, (TextView) findViewById(R.id.tv_object_param_08), (EditText) findViewById(R.id.edt_object_param_08), (LinearLayout) findViewById(R.id.ll_object_param_08));
        initObjectParam(MbcApplication.arrays_param[8], MbcApplication.arrays_unit_param[8], MbcApplication.arrays_type_param[8], v_objectParam09, (TextView) findViewById(R.id.tv_object_param_09), (EditText) findViewById(R.id.edt_object_param_09), (LinearLayout) findViewById(R.id.ll_object_param_09));
        initObjectParam(MbcApplication.arrays_param[9], MbcApplication.arrays_unit_param[9], MbcApplication.arrays_type_param[9], v_objectParam10, (TextView) findViewById(R.id.tv_object_param_10), (EditText) findViewById(R.id.edt_object_param_10), (LinearLayout) findViewById(R.id.ll_object_param_10));

        // Any non-empty type, PRICE or NUMBER, switches that field to a decimal number keyboard;
        // setRawInputType changes only the keyboard shown, not which characters the field accepts.
        if (MbcApplication.arrays_type_param[0].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_01)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[1].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_02)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[2].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_03)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[3].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_04)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[4].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_05)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[5].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_06)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[6].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_07)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[7].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_08)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[8].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_09)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (MbcApplication.arrays_type_param[9].length() > 0) {
            ((EditText) findViewById(R.id.edt_object_param_10)).setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * Shows one labelled field, or hides its whole row when the label is empty. Example: label
     * Weight, unit kg and type NUMBER give the caption Weight (kg), the hint Weight and a
     * single-line field; with type PRICE the caption starts with the type_price text and a space.
     */
    private void initObjectParam(String label, String charging_unit, String type, String value, TextView tv, EditText et, LinearLayout ll) {
        if (label.length() > 0) {
            String unit = "";
            if (charging_unit.length() > 0) {
                unit = " (" + charging_unit + ")";
            }

            if (type.equals("PRICE")) {
                tv.setText(getString(R.string.type_price) + " " + label + unit);
            } else {
                tv.setText(label + unit);
            }

            et.setHint(label);
            et.setText(value);
            // Only PRICE and NUMBER fields are forced to one line; text values keep the layout's
            // own line setting.
            if (type.equals("PRICE")) {
                et.setSingleLine(true);
            } else {
                if (type.equals("NUMBER")) {
                    et.setSingleLine(true);
                }
            }
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the ten parameter type buttons toggles its label, and the selected icon opens
        // the icon picker; clicks on any other view are ignored.
        int id = v.getId();
        if (id == R.id.edt_param_01_type) {
            switchText(R.id.edt_param_01_type);
        } else if (id == R.id.edt_param_02_type) {
            switchText(R.id.edt_param_02_type);
        } else if (id == R.id.edt_param_03_type) {
            switchText(R.id.edt_param_03_type);
        } else if (id == R.id.edt_param_04_type) {
            switchText(R.id.edt_param_04_type);
        } else if (id == R.id.edt_param_05_type) {
            switchText(R.id.edt_param_05_type);
        } else if (id == R.id.edt_param_06_type) {
            switchText(R.id.edt_param_06_type);
        } else if (id == R.id.edt_param_07_type) {
            switchText(R.id.edt_param_07_type);
        } else if (id == R.id.edt_param_08_type) {
            switchText(R.id.edt_param_08_type);
        } else if (id == R.id.edt_param_09_type) {
            switchText(R.id.edt_param_09_type);
        } else if (id == R.id.edt_param_10_type) {
            switchText(R.id.edt_param_10_type);
        } else if (id == R.id.imageView_selected_icon) {
            displaySelectIcons();
        }
    }

    /**
     * Open the SelectIconActivity screen
     */
    private void displaySelectIcons() {
        // The request code is matched again in onActivityResult to read the chosen index.
        Intent intent = new Intent( this, SelectIconActivity.class );

        startActivityForResult(intent, MbcApplication.SELECT_CATALOG_ICON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MbcApplication.SELECT_CATALOG_ICON) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                // The index defaults to 0 when the extra is missing and is used directly as an
                // index into MbcApplication.iconFiles. A cancelled pick leaves the old index and
                // image unchanged.
                nCurrentCatalogIcon = data.getIntExtra("result_selecticonactivity_selected_icon_index", 0);
                imageView_selected_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(MbcApplication.iconFiles[nCurrentCatalogIcon].getAbsolutePath(), 100, 100));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    
    
    /**
     * Toggles a type button's label: type_number becomes type_text, and any other label becomes
     * type_number. Only the label changes here; saveInArrays turns it into the stored type when
     * the form is validated.
     */
    private void switchText(int resource) {
        Button editText_type = (Button) findViewById(resource);
        if (editText_type.getText().equals(getString(R.string.type_number))) {
            editText_type.setText(R.string.type_text);
        } else {
            editText_type.setText(R.string.type_number);
        }
    }

    /**
     * Closes the Activity when the "up" button in the action bar is pressed
     * @return true as the navigation has been handled
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Refreshes the view each time the Activity comes to the foreground
     */
    @Override
    protected void onResume() {
        // The sections are shown or hidden each time the screen resumes, so the right one is
        // visible after returning from SelectIconActivity. A save still running, such as after
        // recreation, reports its end to this instance.
        if (ElementModifier.getInstance().isModificationInProgress()) {
            ElementModifier.getInstance().setObserver(this);
        }
        updateView();
        super.onResume();
    }

    /**
     * Updates the UI of the Activity when the Activity is set to be visible after being inactive
     */
    private void updateView() {
        
        
        // For each known type exactly one of the three sections is made visible; an unknown type
        // leaves the layout's visibility as it is.
        switch (sActivityType) {
            case "CREATE_CATALOG":
            case "MODIFY_CATALOG":
                linearlayout_catalog.setVisibility(View.VISIBLE);
                linearlayout_sublevel.setVisibility(View.GONE);
                linearlayout_object.setVisibility(View.GONE);

                // This is skipped while iconFiles is not loaded; once loaded it must hold nCurrentCatalogIcon.
                if (MbcApplication.iconFiles != null) {
                    imageView_selected_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile( MbcApplication.iconFiles[nCurrentCatalogIcon].getAbsolutePath(), 100, 100));
                }
                break;
                
            case "CREATE_SUBLEVEL":
            case "MODIFY_SUBLEVEL":
                linearlayout_catalog.setVisibility(View.GONE);
                linearlayout_sublevel.setVisibility(View.VISIBLE);
                linearlayout_object.setVisibility(View.GONE);
                break;

            case "MODIFY_OBJECT":
            case "CREATE_OBJECT":
            case "DUPLICATE_OBJECT":
                linearlayout_catalog.setVisibility(View.GONE);
                linearlayout_sublevel.setVisibility(View.GONE);
                linearlayout_object.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
    
    
    /**
     * Inflates R.menu.add_modify_element_actions and sets the visibility of its items
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        getMenuInflater().inflate( R.menu.add_modify_element_actions, menu );
        myMenu = menu;
        // The items are set right after inflation, so a task that is already running, for example
        // after recreation, shows cancel instead of ok.
        updateMenuVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    
    
    
    /**
     * Show or hide the menu items based on the modify element task
     *
     * The cancel item is shown only while a modification task is in progress, the ok item otherwise
     */
    public void updateMenuVisibility() {
        // When this runs from onElementModifyStarted before the menu exists, nothing is changed,
        // and onCreateOptionsMenu applies the same state once it inflates the menu.
        if (myMenu != null) {
            MenuItem menuItemCancel = myMenu.findItem(R.id.menu_cancel_id);
            MenuItem menuItemOk = myMenu.findItem(R.id.menu_ok_id);

            // Defaults come first, then the two items are swapped while a modification task runs.
            menuItemCancel.setVisible(false);
            menuItemOk.setVisible(true);
            if (ElementModifier.getInstance().isModificationInProgress()) {
                menuItemCancel.setVisible(true);
                menuItemOk.setVisible(false);
            }
        }
    }

    /**
     * Method to handle the menu items referenced in res/menu/add_modify_element_actions.xml
     * against the id of the menu item that was clicked
     * @param item the MenuItem that was clicked
     * @return true if the item was handled here, otherwise the result of the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_ok_id) {
            // The OK item is disabled before validating, so further taps on it do not call
            // validateData again.
            item.setEnabled(false);
            validateData();
            return true;
        } else {
            if (id == R.id.menu_cancel_id) {
                // Cancel stops a running task first and then closes the screen in every case
                // without setting a result, so the caller gets the default canceled result.
                if (ElementModifier.getInstance().isModificationInProgress() == true) {
                    ElementModifier.getInstance().cancelTask();
                }
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    
    
    /**
     * Collects every field, whatever the type, trimmed of surrounding spaces, and starts the
     * ElementModifier task. Nothing happens while a task is already running, so neither OK nor
     * Enter can start a second one.
     */
    private void validateData() {
        if (ElementModifier.getInstance().isModificationInProgress() == false) {
            /**
             * Take the file name of the selected catalog icon
             */
            if (sActivityType.equals("MODIFY_CATALOG") || sActivityType.equals("CREATE_CATALOG")) {
                // For catalogs, the icon to save is the selected file's name, not the name passed
                // in, so picking a new icon changes what is stored.
                sCatalogIconFilename = MbcApplication.iconFiles[nCurrentCatalogIcon].getName();
            }

            // Fields of hidden sections are read as well, so all values are passed along whatever
            // the type.
            EditText editText_catalog_name = (EditText) findViewById(R.id.editText_catalog_name);
            String v_catalogName = editText_catalog_name.getText().toString().trim();

            EditText editText_sublevel_name = (EditText) findViewById(R.id.editText_sublevel_name);
            String v_sublevelName = editText_sublevel_name.getText().toString().trim();


            EditText editText_object_name = (EditText) findViewById(R.id.edt_object_name);
            String v_objectName = editText_object_name.getText().toString().trim();

            EditText editText_object_description = (EditText) findViewById(R.id.edt_object_description);
            String v_objectDescription = editText_object_description.getText().toString().trim();

            EditText editText_object_param_01 = (EditText) findViewById(R.id.edt_object_param_01);
            String v_objectParam01 = editText_object_param_01.getText().toString().trim();

            EditText editText_object_param_02 = (EditText) findViewById(R.id.edt_object_param_02);
            String v_objectParam02 = editText_object_param_02.getText().toString().trim();

            EditText editText_object_param_03 = (EditText) findViewById(R.id.edt_object_param_03);
            String v_objectParam03 = editText_object_param_03.getText().toString().trim();

            EditText editText_object_param_04 = (EditText) findViewById(R.id.edt_object_param_04);
            String v_objectParam04 = editText_object_param_04.getText().toString().trim();

            EditText editText_object_param_05 = (EditText) findViewById(R.id.edt_object_param_05);
            String v_objectParam05 = editText_object_param_05.getText().toString().trim();

            EditText editText_object_param_06 = (EditText) findViewById(R.id.edt_object_param_06);
            String v_objectParam06 = editText_object_param_06.getText().toString().trim();

            EditText editText_object_param_07 = (EditText) findViewById(R.id.edt_object_param_07);
            String v_objectParam07 = editText_object_param_07.getText().toString().trim();

            EditText editText_object_param_08 = (EditText) findViewById(R.id.edt_object_param_08);
            String v_objectParam08 = editText_object_param_08.getText().toString().trim();

            EditText editText_object_param_09 = (EditText) findViewById(R.id.edt_object_param_09);
            String v_objectParam09 = editText_object_param_09.getText().toString().trim();

            EditText editText_object_param_10 = (EditText) findViewById(R.id.edt_object_param_10);
            String v_objectParam10 = editText_object_param_10.getText().toString().trim();

            // Edited parameter definitions are written into the shared MbcApplication arrays
            // before the task starts. reorderPrices runs after all ten rows are saved because it
            // reads every position.
            if(getString(R.string.has_edit_param_names).equals("yes")) {
                if (sActivityType.equals("MODIFY_CATALOG") || sActivityType.equals("CREATE_CATALOG")) {
                    saveInArrays(0, R.id.checkbox_param_01_name, R.id.edt_param_01_name, R.id.edt_param_01_unit, R.id.edt_param_01_type);
                    saveInArrays(1, R.id.checkbox_param_02_name, R.id.edt_param_02_name, R.id.edt_param_02_unit, R.id.edt_param_02_type);
                    saveInArrays(2, R.id.checkbox_param_03_name, R.id.edt_param_03_name, R.id.edt_param_03_unit, R.id.edt_param_03_type);
                    saveInArrays(3, R.id.checkbox_param_04_name, R.id.edt_param_04_name, R.id.edt_param_04_unit, R.id.edt_param_04_type);
                    saveInArrays(4, R.id.checkbox_param_05_name, R.id.edt_param_05_name, R.id.edt_param_05_unit, R.id.edt_param_05_type);
                    saveInArrays(5, R.id.checkbox_param_06_name, R.id.edt_param_06_name, R.id.edt_param_06_unit, R.id.edt_param_06_type);
                    saveInArrays(6, R.id.checkbox_param_07_name, R.id.edt_param_07_name, R.id.edt_param_07_unit, R.id.edt_param_07_type);
                    saveInArrays(7, R.id.checkbox_param_08_name, R.id.edt_param_08_name, R.id.edt_param_08_unit, R.id.edt_param_08_type);
                    saveInArrays(8, R.id.checkbox_param_09_name, R.id.edt_param_09_name, R.id.edt_param_09_unit, R.id.edt_param_09_type);
                    saveInArrays(9, R.id.checkbox_param_10_name, R.id.edt_param_10_name, R.id.edt_param_10_unit, R.id.edt_param_10_type);

                    reorderPrices();
                }
            }

            
            // The activity is passed as the first two arguments, and its ElementModifierObservable
            // callbacks then update the menu and close the screen. nCurrentCatalogIcon is passed
            // along with the icon file name.
            ElementModifier.getInstance().startTask( this, this, sActivityType,
                                            sCatalogRef, sCatalogName, sCatalogIconFilename, 
                                            sSublevelRef, sSublevelName,
                                            sObjectRef,
                                            nCurrentCatalogIcon, v_catalogName,
                                            v_sublevelName, v_objectName, v_objectDescription, v_objectParam01, v_objectParam02, v_objectParam03, v_objectParam04, v_objectParam05, v_objectParam06, v_objectParam07, v_objectParam08, v_objectParam09, v_objectParam10
                                             );
        }
    }

    /**
     * Rearrange the order of prices, if there are any of course.
     * Do this so price columns are always continuous and displayed correctly
     */
    private void reorderPrices() {
        StringBuilder prices = new StringBuilder();
        int[] indexforPrices = new int[4]; /* The maximum number of price columns equals the size of the array */
        int size = 0;

        // Records the positions of PRICE parameters in ascending order in indexforPrices and
        // concatenates their names. An empty concatenation means no price column has a name.
        for (int i = 0; i < 10; i++) {
            if (MbcApplication.arrays_type_param[i].equals("PRICE")) {
                prices.append(MbcApplication.arrays_param[i]);
                indexforPrices[size++] = i;
            }
        }

        // When no price column has a name and there are more than one of them, the first price
        // position gets the object label and a fixed unit and is hidden from the object list. A
        // single unnamed price column is left as it is.
        if (prices.length() == 0) {  // empty
            if (size > 1) {
                MbcApplication.arrays_param[indexforPrices[0]] = getString(R.string.object);
                MbcApplication.arrays_unit_param[indexforPrices[0]] = "\u20ac";
                MbcApplication.arrays_display_param_in_object_list[indexforPrices[0]] = "";
                MbcApplication.arrays_boolean_display_param_in_object_list[indexforPrices[0]] = false;
            }
        } else {   // not empty
            if (size > 1) {
                // For each price position but the last, names are pulled forward only if a later
                // price position has a name, which is what lets the inner while loop end. Example:
                // PRICE at 2, 5 and 7 named empty, empty and B. At position 2 the shift runs twice
                // and B ends at 2 with 5 and 7 empty; at position 5 no later name exists, so
                // nothing moves.
                for (int i = 0; i < size - 1; i++) {
                    StringBuilder str = new StringBuilder();
                    for (int j = i + 1; j < size; j++) {
                        str.append(MbcApplication.arrays_param[indexforPrices[j]]);
                    }
                    if (str.length() > 0) {
                        if (size > 1) {
                            // Shift the following price columns up until this one has a name
                            while (MbcApplication.arrays_param[indexforPrices[i]].length() == 0) {
                                for (int j = i + 1; j < size; j++) {
                                    // Each step moves the name, unit and both display flags one
                                    // price position up and clears the source. arrays_type_param
                                    // is not moved, since every position in indexforPrices already
                                    // holds PRICE.
                                    MbcApplication.arrays_param[indexforPrices[j - 1]] = MbcApplication.arrays_param[indexforPrices[j]];
                                    MbcApplication.arrays_param[indexforPrices[j]] = "";
                                    MbcApplication.arrays_unit_param[indexforPrices[j - 1]] = MbcApplication.arrays_unit_param[indexforPrices[j]];
                                    MbcApplication.arrays_unit_param[indexforPrices[j]] = "";
                                    MbcApplication.arrays_display_param_in_object_list[indexforPrices[j - 1]] = MbcApplication.arrays_display_param_in_object_list[indexforPrices[j]];
                                    MbcApplication.arrays_display_param_in_object_list[indexforPrices[j]] = "";
                                    MbcApplication.arrays_boolean_display_param_in_object_list[indexforPrices[j - 1]] = MbcApplication.arrays_boolean_display_param_in_object_list[indexforPrices[j]];
                                    MbcApplication.arrays_boolean_display_param_in_object_list[indexforPrices[j]] = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Save params to arrays
     */
    private void saveInArrays(int paramIndex, int checkboxId, int editTextName, int editTextUnit, int editTextType){
        // Writes one row back to the shared arrays, with name and unit trimmed of surrounding
        // spaces.
        MbcApplication.arrays_param[paramIndex] = ((EditText) findViewById(editTextName)).getText().toString().trim();
        MbcApplication.arrays_unit_param[paramIndex] = ((EditText) findViewById(editTextUnit)).getText().toString().trim();
        // The display flag is kept twice, as the string YES or empty and as a boolean, and both
        // are cleared for a parameter without a name.
        if (((CheckBox) findViewById(checkboxId)).isChecked() ) {
            MbcApplication.arrays_display_param_in_object_list[paramIndex] = "YES";
            MbcApplication.arrays_boolean_display_param_in_object_list[paramIndex] = true;
        } else {
            MbcApplication.arrays_display_param_in_object_list[paramIndex] = "";
            MbcApplication.arrays_boolean_display_param_in_object_list[paramIndex] = false;
        }

        if (MbcApplication.arrays_param[paramIndex].length() == 0) {
            MbcApplication.arrays_display_param_in_object_list[paramIndex] = "";
            MbcApplication.arrays_boolean_display_param_in_object_list[paramIndex] = false;
        }
        // The stored type comes from the button label: type_number gives NUMBER and type_text
        // gives an empty string. A label that matches neither, as on a disabled PRICE button,
        // leaves the stored type unchanged.
        String type = ((Button) findViewById(editTextType)).getText().toString().trim();
        if (type.equals(getString(R.string.type_number))) {
            MbcApplication.arrays_type_param[paramIndex] = "NUMBER";
        } else if (type.equals(getString(R.string.type_text))) {
            MbcApplication.arrays_type_param[paramIndex] = "";
        }
    }


    @Override
    protected void onSaveInstanceState( Bundle savedInstanceState ) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the icon index is saved explicitly; onCreate reads it back and sets bIconRestored
        // so initView keeps it.
        savedInstanceState.putInt("nCurrentCatalogIcon", nCurrentCatalogIcon);
    }


    @Override
    public void onProgress(ElementModifier.ElementModifyStatus p_status) {

    }

    /**
     * Implement the onElementModifyDone() method of the ElementModifierObservable interface
     *
     * @param p_success true if finished OK, false otherwise
     */
    @Override
    public void onElementModifyDone( boolean p_success ) {
        // On completion the caller gets RESULT_OK with an empty intent, and this screen closes.
        Intent rtnIntent = new Intent();
        setResult( RESULT_OK, rtnIntent );
        finish();
    }

    @Override
    public void onElementModifyStarted() {
        // Called when the task starts, so the menu shows cancel instead of ok.
        updateMenuVisibility();
    }

    /**
     * Called when the modification of the element failed
     */
    @Override
    public void onElementModifyFailed() {
        
        // A failed task returns RESULT_CANCELED with an empty intent, so the caller sees the same
        // code as when the user cancels.
        Intent rtnIntent = new Intent();
        setResult( RESULT_CANCELED, rtnIntent );
        finish();
    }
}
