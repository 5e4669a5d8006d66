/*
 * Builds a tools screen that shows the user's account, picture folder, Excel export folder,
 * drawer-visibility checkboxes and list-display mode, and launches the app's long-running
 * features. Every row and checkbox uses this fragment as its click listener, and onClick
 * dispatches on the view id. Before any action that could clash, the code queries the singleton
 * task objects (FolderMover, CatalogRemover, CatalogLoader, CatalogImportExcel, ImportCollection,
 * CatalogCloudUpload) for a running job. If one is running, it shows a wait toast or reopens that
 * job's screen instead. A picture-folder change runs from a storage choice dialog to a
 * confirmation dialog and then to FolderMoveActivity. While a move is running, onResume registers
 * the fragment as the FolderMover observer so the folder label can refresh when the move ends.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmenia.mbc.R;
import com.calmenia.mbc.civ.AvatarImageView;
import com.calmenia.mbc.task.catalogCloudUpload.CatalogCloudUpload;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.collectionImport.ImportCollection;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.task.pictureMover.FolderMover;
import com.calmenia.mbc.utils.AvailableSpaceHandler;
import com.calmenia.mbc.utils.StorageOptions;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Acts as the single OnClickListener for every row and checkbox in the layout. It implements
 * FolderMoverObservable, but only the move-done callback changes anything.
 */
public class ToolsFragment extends Fragment implements
        View.OnClickListener, FolderMover.FolderMoverObservable {
    /**
     * Account texts are kept as fields so onResume can refresh them after the user returns from
     * the account screen.
     */
    private TextView email_account;
    private TextView pseudo_account;
    /**
     * Refreshed in onCreateView, in onResume and in onFolderMoveDone, so it follows the current
     * picture folder.
     */
    private TextView tv_value_picture_folder;
    /**
     * Its text is read back by exportCollectionExcel as the parent directory of the export file,
     * so the label and the output path stay the same.
     */
    private TextView tv_value_export_collection_excel;
    private TextView tv_option_display;
    /**
     * Rows kept as fields are the ones onResume may hide according to resource flags; rows that
     * are never hidden are local variables in onCreateView.
     */
    private LinearLayout linearlayout_download;
    private LinearLayout linearlayout_iduser;
    private LinearLayout linearlayout_displaySynthesis;
    private LinearLayout linearlayout_exportCollectionExcel;
    private LinearLayout linearlayout_import_catalog_as_excel;
    private LinearLayout linearlayout_importExportCollection;
    private LinearLayout linearlayout_restoreCollection;
    private LinearLayout linearlayout_rss;
    private LinearLayout linearlayout_share;
    /**
     * Each checkbox mirrors one static drawer-visibility flag in MbcApplication; onClick writes
     * the new checked state back through the matching setter.
     */
    private CheckBox checkbox_help;
    private CheckBox checkbox_download;
    private CheckBox checkbox_rss;
    private CheckBox checkbox_share;
    private CheckBox checkbox_synthesis;
    private CheckBox checkbox_import_export_collection;
    private CheckBox checkbox_restore_collection;
    private CheckBox checkbox_export_collection_excel;
    private CheckBox checkbox_import_catalog_as_excel;
    private AvatarImageView civ_avatar;

    /**
     * Intent extra keys put on the Intents sent to ExcelExportActivity and FolderMoveActivity.
     */
    public static final String EXTRA_MESSAGE_EXCEL_EXPORT_FILE = "com.calmenia.mbc.MESSAGE_EXCEL_EXPORT_FILE";
    public static final String EXTRA_MESSAGE_FROM_FOLDER = "com.calmenia.mbc.MESSAGE_FROM_FOLDER";
    public static final String EXTRA_MESSAGE_TO_FOLDER = "com.calmenia.mbc.MESSAGE_TO_FOLDER";

    /**
     * No state is prepared here; all view binding and filling happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds every view, registers this fragment as the click listener, then
     * fills values from the static state in MbcApplication.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        tv_value_picture_folder = (TextView) view.findViewById(R.id.value_picture_folder);
        tv_value_export_collection_excel = (TextView) view.findViewById(R.id.value_export_collection_excel);
        tv_option_display = (TextView) view.findViewById(R.id.tv_option_display);
        linearlayout_iduser = (LinearLayout) view.findViewById(R.id.linearlayout_iduser);
        civ_avatar = (AvatarImageView) view.findViewById(R.id.civ_avatar);
        linearlayout_displaySynthesis = (LinearLayout) view.findViewById(R.id.linearlayout_displaySynthesis);
        linearlayout_exportCollectionExcel = (LinearLayout) view.findViewById(R.id.linearlayout_exportCollectionExcel);
        linearlayout_import_catalog_as_excel = (LinearLayout) view.findViewById(R.id.linearlayout_import_catalog_as_excel);
        // The picture-folder, help and display-option rows only need a listener and are never
        // hidden, so they are not stored in fields.
        LinearLayout linearlayout_changePictureFolder = (LinearLayout) view.findViewById(R.id.linearlayout_changePictureFolder);
        linearlayout_rss = (LinearLayout) view.findViewById(R.id.linearlayout_rss);
        linearlayout_share = (LinearLayout) view.findViewById(R.id.linearlayout_share);
        LinearLayout linearlayout_help = (LinearLayout) view.findViewById(R.id.linearlayout_help);
        linearlayout_download = (LinearLayout) view.findViewById(R.id.linearlayout_download);
        linearlayout_importExportCollection = (LinearLayout) view.findViewById(R.id.linearlayout_importExportCollection);
        linearlayout_restoreCollection = (LinearLayout) view.findViewById(R.id.linearlayout_restoreCollection);
        LinearLayout linearlayout_option_display = (LinearLayout) view.findViewById(R.id.linearlayout_option_display);

        checkbox_help = (CheckBox) view.findViewById(R.id.checkbox_help);
        checkbox_rss = (CheckBox) view.findViewById(R.id.checkbox_rss);
        checkbox_download = (CheckBox) view.findViewById(R.id.checkbox_download);
        checkbox_synthesis = (CheckBox) view.findViewById(R.id.checkbox_synthesis);
        checkbox_share = (CheckBox) view.findViewById(R.id.checkbox_share);
        checkbox_import_export_collection = (CheckBox) view.findViewById(R.id.checkbox_import_exort_collection);
        checkbox_restore_collection = (CheckBox) view.findViewById(R.id.checkbox_restore_collection);
        checkbox_export_collection_excel = (CheckBox) view.findViewById(R.id.checkbox_export_collection_excel);
        checkbox_import_catalog_as_excel = (CheckBox) view.findViewById(R.id.checkbox_import_catalog_as_excel);

        // Adding a new row or checkbox needs both a setOnClickListener call here and a matching id
        // branch in onClick, otherwise its taps do nothing.
        linearlayout_iduser.setOnClickListener(this);
        linearlayout_displaySynthesis.setOnClickListener(this);
        linearlayout_exportCollectionExcel.setOnClickListener(this);
        linearlayout_import_catalog_as_excel.setOnClickListener(this);
        linearlayout_changePictureFolder.setOnClickListener(this);
        linearlayout_rss.setOnClickListener(this);
        linearlayout_importExportCollection.setOnClickListener(this);
        linearlayout_restoreCollection.setOnClickListener(this);
        linearlayout_share.setOnClickListener(this);
        linearlayout_help.setOnClickListener(this);
        linearlayout_download.setOnClickListener(this);
        checkbox_help.setOnClickListener(this);
        checkbox_rss.setOnClickListener(this);
        checkbox_download.setOnClickListener(this);
        checkbox_synthesis.setOnClickListener(this);
        checkbox_share.setOnClickListener(this);
        checkbox_import_export_collection.setOnClickListener(this);
        checkbox_restore_collection.setOnClickListener(this);
        checkbox_export_collection_excel.setOnClickListener(this);
        checkbox_import_catalog_as_excel.setOnClickListener(this);
        checkbox_import_catalog_as_excel.setOnClickListener(this);
        linearlayout_option_display.setOnClickListener(this);

        // The avatar is only replaced when an avatar file exists, and setState(2) is applied only
        // in that case; otherwise the view keeps its default from the layout.
        if (MbcApplication.getAvatarFile() != null) {
            Drawable avatarDrawable = Drawable.createFromPath(MbcApplication.getAvatarFile().getPath());
            civ_avatar.setImageDrawable(avatarDrawable);
            civ_avatar.setState(2);
        }
        email_account = (TextView) view.findViewById(R.id.email_account);
        email_account.setText(MbcApplication.getIdUser());
        pseudo_account = (TextView) view.findViewById(R.id.pseudo_account);
        pseudo_account.setText(MbcApplication.getPseudoUser());

        tv_value_picture_folder.setText(MbcApplication.getCurrentPictureFolder());
        // Shows the root of the app-specific external files directory, which becomes the export
        // folder through the label text.
        tv_value_export_collection_excel.setText(MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath());
        // Checkboxes start from the current static drawer flags, so the screen reflects whatever
        // earlier toggles set.
        checkbox_help.setChecked(MbcApplication._bDrawerHelpIsVisible);
        checkbox_rss.setChecked(MbcApplication._bDrawerRssIsVisible);
        checkbox_download.setChecked(MbcApplication._bDrawerDownloadIsVisible);
        checkbox_synthesis.setChecked(MbcApplication._bDrawerSynthesisIsVisible);
        checkbox_share.setChecked(MbcApplication._bDrawerShareIsVisible);
        checkbox_import_export_collection.setChecked(MbcApplication._bDrawerImportExportIsVisible);
        checkbox_restore_collection.setChecked(MbcApplication._bDrawerManageCollectionIsVisible);
        checkbox_export_collection_excel.setChecked(MbcApplication._bDrawerExportExcelIsVisible);
        checkbox_import_catalog_as_excel.setChecked(MbcApplication._bDrawerImportExcelIsVisible);
        // The label names the mode that is currently active, read from the static flag.
        if (MbcApplication._bDisplayTwoPictures) {
            tv_option_display.setText(getString(R.string.display_two_pictures_in_list));
        } else {
            tv_option_display.setText(getString(R.string.display_one_picture_in_list));
        }
        return view;
    }

    /**
     * Refreshes values that other screens may have changed (folder, account, avatar), re-attaches
     * the move observer and hides rows for features that the resources turn off.
     */
    @Override
    public void onResume() {
        tv_value_picture_folder.setText(MbcApplication.getCurrentPictureFolder());
        email_account.setText(MbcApplication.getIdUser());
        pseudo_account.setText(MbcApplication.getPseudoUser());
        if (MbcApplication.getAvatarFile() != null) {
            Drawable avatarDrawable = Drawable.createFromPath(MbcApplication.getAvatarFile().getPath());
            civ_avatar.setImageDrawable(avatarDrawable);
            civ_avatar.setState(2);
        }
        // Re-registering only while a move runs lets onFolderMoveDone update the folder label
        // after the user comes back from FolderMoveActivity mid-move.
        if (FolderMover.getInstance().isMoveInProgress()) {
            FolderMover.getInstance().setObserver(this);
        }
        // Most feature rows are hidden only when their flag string is exactly "no", so any other
        // value keeps them visible.
        if (getString(R.string.has_import_logi_collector).equals("no")) {
            linearlayout_importExportCollection.setVisibility(View.GONE);
        }
        // This row uses the opposite test: it stays visible only when the flag is exactly "yes",
        // so "no", an empty value or any other text hides it.
        if (!getString(R.string.has_import_catalog_as_excel).equals("yes")) {
            linearlayout_import_catalog_as_excel.setVisibility(View.GONE);
        }
        if (getString(R.string.has_manage_collection).equals("no")) {
            linearlayout_restoreCollection.setVisibility(View.GONE);
        }
        // The RSS row is hidden when the rss_theme_url array has no entries; the getActivity check
        // guards access to resources through a detached fragment.
        if (getActivity() != null && getActivity().getResources().getStringArray(R.array.rss_theme_url).length == 0) {
            linearlayout_rss.setVisibility(View.GONE);
        }
        if (getString(R.string.has_share_collection).equals("no")) {
            linearlayout_share.setVisibility(View.GONE);
        }
        if (getString(R.string.has_download_catalog).equals("no")) {
            linearlayout_download.setVisibility(View.GONE);
        }
        if (getString(R.string.has_export_collection_as_excel).equals("no")) {
            linearlayout_exportCollectionExcel.setVisibility(View.GONE);
        }
        if (getString(R.string.has_synthesis).equals("no")) {
            linearlayout_displaySynthesis.setVisibility(View.GONE);
        }
        if (getString(R.string.has_edit_user_id).equals("no")) {
            linearlayout_iduser.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Dispatches on the clicked view id. Row ids open screens or run guarded actions, and checkbox
     * ids push the new checked state to MbcApplication. A CheckBox toggles itself before its click
     * listener runs, so isChecked already holds the new value.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linearlayout_iduser) {
            manageIdUser();
        } else if (id == R.id.linearlayout_help) {
            displayHelp();
        } else if (id == R.id.linearlayout_download) {
            displayDownload();
        } else if (id == R.id.linearlayout_displaySynthesis) {
            displaySynthesis();
        } else if (id == R.id.linearlayout_exportCollectionExcel) {
            exportCollectionExcel();
        } else if (id == R.id.linearlayout_import_catalog_as_excel) {
            importCollectionExcel();
        } else if (id == R.id.linearlayout_importExportCollection) {
            importExportCollection();
        } else if (id == R.id.linearlayout_restoreCollection) {
            manageCollection();
        } else if (id == R.id.linearlayout_rss) {
            showRss();
        } else if (id == R.id.linearlayout_changePictureFolder) {
            changePictureFolder();
        } else if (id == R.id.linearlayout_share) {
            // Opens the shared catalogs screen directly, with no online check and no in-progress
            // check.
            startActivity(new Intent(getActivity(), AllUsersCatalogsActivity.class));
        } else if (id == R.id.checkbox_help) {
            MbcApplication.setHelpVisibility(checkbox_help.isChecked());
        } else if (id == R.id.checkbox_rss) {
            MbcApplication.setRssVisibility(checkbox_rss.isChecked());
        } else if (id == R.id.checkbox_download) {
            MbcApplication.setDownloadVisibility(checkbox_download.isChecked());
        } else if (id == R.id.checkbox_synthesis) {
            MbcApplication.setSynthesisVisibility(checkbox_synthesis.isChecked());
        } else if (id == R.id.checkbox_share) {
            MbcApplication.setShareVisibility(checkbox_share.isChecked());
        } else if (id == R.id.checkbox_import_exort_collection) {
            MbcApplication.setImportExportVisibility(checkbox_import_export_collection.isChecked());
        } else if (id == R.id.checkbox_restore_collection) {
            MbcApplication.setManageCollectionVisibility(checkbox_restore_collection.isChecked());
        } else if (id == R.id.checkbox_import_catalog_as_excel) {
            MbcApplication.setImportExcelVisibility(checkbox_import_catalog_as_excel.isChecked());
        } else if (id == R.id.checkbox_export_collection_excel) {
            MbcApplication.setExportExcelVisibility(checkbox_export_collection_excel.isChecked());
        } else if (id == R.id.linearlayout_option_display) {
            // The label is re-read from the flag after switching, so it always shows the new mode;
            // for example, false switched to true shows the two-pictures text.
            MbcApplication.switchDisplayTwoPictures();
            if (MbcApplication._bDisplayTwoPictures) {
                tv_option_display.setText(getString(R.string.display_two_pictures_in_list));
            } else {
                tv_option_display.setText(getString(R.string.display_one_picture_in_list));
            }
        }
    }

    /**
     * Needs a network connection; without one, only a long toast is shown.
     */
    private void displayHelp() {
        if (Utils.isOnline()) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            // Picks the help URL by locale language: "fr" (also for a locale such as fr_CA) gets
            // the French URL, and every other language gets the English one.
            if (Utils.getCurrentLocale(getResources().getConfiguration()).getLanguage().equals("fr")) {
                intent.putExtra("com.calmenia.mbc.MESSAGE_URL_WEBSITE", getString(R.string.urlHelp_fr));
            } else {
                intent.putExtra("com.calmenia.mbc.MESSAGE_URL_WEBSITE", getString(R.string.urlHelp_en));
            }
            intent.putExtra("com.calmenia.mbc.MESSAGE_TITLE_WEBSITE", getString(R.string.menu_help));
            startActivity(intent);
        } else {
            String sText = getString(R.string.internet_not_available);
            Toast toast = Toast.makeText(getActivity(), sText, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The first running task wins, in this order: move, remove, upload, collection import, then
     * catalog download. An upload only shows a toast. With no download or Excel import running, the
     * catalog list opens if online; otherwise the running download or import screen is reopened.
     */
    private void displayDownload() {
        if (FolderMover.getInstance().isMoveInProgress()) {
            displayMove();
        } else if (CatalogRemover.getInstance().isRemoveInProgress()) {
            displayRemoveCatalog();
        } else if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_export_and_upload), Toast.LENGTH_LONG);
            toast.show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            displayImport();
        } else if (!CatalogLoader.getInstance().isDownloadInProgress()
                && !CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            if (Utils.isOnline()) {
                startActivity(new Intent(getActivity(), AllCatalogsToDownloadActivity.class));
            } else {
                String sText = getString(R.string.internet_not_available);
                Toast toast = Toast.makeText(getActivity(), sText, Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Intent intent = new Intent(getActivity(), CatalogDownloadActivity.class);
            intent.putExtra("com.calmenia.mbc.MESSAGE", "empty");
            intent.putExtra("com.calmenia.mbc.MESSAGE_PACKAGE_NAME", "empty");
            intent.putExtra("com.calmenia.mbc.MESSAGE_PACKAGE_REFERENCE", "empty");
            intent.putExtra("com.calmenia.mbc.MESSAGE_NB_OBJECT", "empty");
            intent.putExtra("com.calmenia.mbc.MESSAGE_NB_PICTURE", "empty");
            startActivity(intent);
        } else if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Intent intent = new Intent(getActivity(), CatalogCloudDownloaderActivity.class);
            intent.putExtra("com.calmenia.mbc.MESSAGE", CatalogImportExcel.getInstance().getExcelFileName());
            intent.putExtra("com.calmenia.mbc.MESSAGE_PACKAGE_NAME", CatalogImportExcel.getInstance().getInitialCatalogName());
            intent.putExtra("com.calmenia.mbc.MESSAGE_PACKAGE_SIZE", CatalogImportExcel.getInstance().getInitialCatalogSize());
            intent.putExtra("com.calmenia.mbc.MESSAGE_PACKAGE_REFERENCE", "empty");
            intent.putExtra("com.calmenia.mbc.MESSAGE_NB_OBJECT", "empty");
            intent.putExtra("com.calmenia.mbc.MESSAGE_NB_PICTURE", "empty");
            startActivity(intent);
        }
    }

    /**
     * Reopens the removal screen for a running removal, and both catalog extras carry the literal
     * "empty"; it is called only from displayDownload.
     */
    private void displayRemoveCatalog() {
        Intent intent = new Intent(getActivity(), CatalogRemoveActivity.class);
        intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME", "empty");
        intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_FOLDER_NAME", "empty");
        startActivity(intent);
    }

    /**
     * Reopens the move screen for a running move, and both folder extras carry the literal
     * "empty"; it is called only from displayDownload.
     */
    private void displayMove() {
        Intent intent = new Intent(getActivity(), FolderMoveActivity.class);
        intent.putExtra(EXTRA_MESSAGE_FROM_FOLDER, "empty");
        intent.putExtra(EXTRA_MESSAGE_TO_FOLDER, "empty");
        startActivity(intent);
    }

    /**
     * The isRestore flag picks the screen: a restore reopens ManageCollectionActivity and a plain
     * import reopens ImportExportCollectionActivity. Each opens with a matching wait toast. Both
     * branches require an import in progress, so nothing happens when none is running.
     */
    private void displayImport() {
        if (ImportCollection.getInstance().isImportCollectionInProgress()
                && !ImportCollection.getInstance().isRestore()) {
            startActivity(new Intent(getActivity(), ImportExportCollectionActivity.class));
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG);
            toast.show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress()
                && ImportCollection.getInstance().isRestore()) {
            startActivity(new Intent(getActivity(), ManageCollectionActivity.class));
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Opens the import/export screen without the running-task checks that the Excel actions
     * perform.
     */
    private void importExportCollection() {
        startActivity(new Intent(getActivity(), ImportExportCollectionActivity.class));
    }

    private void manageCollection() {
        startActivity(new Intent(getActivity(), ManageCollectionActivity.class));
    }

    /**
     * Needs a network connection; it returns early with a toast when offline.
     */
    private void showRss() {
        if (!Utils.isOnline()) {
            String sText = getString(R.string.internet_not_available);
            Toast toast = Toast.makeText(getActivity(), sText, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        startActivity(new Intent(getActivity(), AllRssActivity.class));
    }

    /**
     * Opens the account screen; onResume refreshes the email, pseudo and avatar when the user
     * comes back.
     */
    private void manageIdUser() {
        startActivity(new Intent(getActivity(), MyAccountActivity.class));
    }

    private void displaySynthesis() {
        startActivity(new Intent(getActivity(), SummaryActivity.class));
    }

    /**
     * Checks run in a fixed order (removal, then download or Excel import, then collection
     * import), and the first running task decides which wait toast appears. The import screen
     * opens only when all are idle.
     */
    private void importCollectionExcel() {
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG);
            toast.show();
        } else if (CatalogLoader.getInstance().isDownloadInProgress()
                || CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG);
            toast.show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_import), Toast.LENGTH_LONG);
            toast.show();
        } else {
            Intent intent = new Intent(getActivity(), CatalogImportExcelActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Uses the same guard order as importCollectionExcel before starting an export.
     */
    private void exportCollectionExcel() {
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG);
            toast.show();
        } else if (CatalogLoader.getInstance().isDownloadInProgress()
                || CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG);
            toast.show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_import), Toast.LENGTH_LONG);
            toast.show();
        } else {
            // The output path is the export label text plus "export_" + app name + ".xls"; with
            // the label "/data/dir" and the app name "MyApp", the activity receives
            // "/data/dir/export_MyApp.xls".
            String sName = "export_" + getString(R.string.app_name) + ".xls";
            File outFile = new File(tv_value_export_collection_excel.getText().toString(), sName);
            Intent intent = new Intent(getActivity(), ExcelExportActivity.class);
            intent.putExtra(EXTRA_MESSAGE_EXCEL_EXPORT_FILE, outFile.getAbsolutePath());
            startActivity(intent);
        }
    }

    /**
     * Uses the same guard chain as the Excel actions, plus a running move reopens the move screen.
     * Otherwise it offers a storage choice only when more than one storage location exists.
     */
    private void changePictureFolder() {
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG);
            toast.show();
        } else if (CatalogLoader.getInstance().isDownloadInProgress()
                || CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG);
            toast.show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_import), Toast.LENGTH_LONG);
            toast.show();
        } else if (FolderMover.getInstance().isMoveInProgress()) {
            Intent intent = new Intent(getActivity(), FolderMoveActivity.class);
            intent.putExtra(EXTRA_MESSAGE_FROM_FOLDER, "empty");
            intent.putExtra(EXTRA_MESSAGE_TO_FOLDER, "empty");
            startActivity(intent);
        } else {
            // Refreshes the static count and paths in StorageOptions; it must run before they are
            // read below.
            StorageOptions.determineStorageOptions();
            if (StorageOptions.count > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.ic_sdcard_black);
                builder.setTitle(getString(R.string.settings_select_picture_folder));

                int nb = StorageOptions.count;
                String[] sTab = new String[nb];
                // Stays -1 when the current folder matches no path, so no item is preselected; if
                // several paths matched, the last one would win.
                int select = -1;
                for (int i = 0; i < nb; i++) {
                    if (StorageOptions.paths[i].equals(MbcApplication.getCurrentPictureFolder())) {
                        select = i;
                    }
                    // Each item reads "(<free GB><unit>) - <path>"; DecimalFormat "#.##" keeps at
                    // most two decimals, so 12.3456 becomes "12.35" and 2.0 becomes "2".
                    double dAvailableSpace = AvailableSpaceHandler.getAvailableSpaceInGB(StorageOptions.paths[i]);
                    DecimalFormat df = new DecimalFormat("#.##");
                    sTab[i] = "(" + df.format(dAvailableSpace) + getString(R.string.memory_space_unit) + ") - " + StorageOptions.paths[i];
                }
                // The list tracks the checked item itself, so this listener does nothing; the OK
                // handler reads the checked position from the dialog's list view.
                builder.setSingleChoiceItems(sTab, select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog) dialog;
                        int iPos = alert.getListView().getCheckedItemPosition();
                        // Position -1 means nothing was chosen, and the dialog just closes.
                        // Picking the current folder shows a toast, and only a different path
                        // leads to the move confirmation.
                        if (iPos != -1) {
                            if (!StorageOptions.paths[iPos].equals(MbcApplication.getCurrentPictureFolder())) {
                                startMoveTo(StorageOptions.paths[iPos]);
                            } else {
                                Toast toast = Toast.makeText(getActivity(), R.string.no_folder_movement, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Toast toast = Toast.makeText(getActivity(), R.string.only_one_sdcard, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Asks for confirmation before moving the catalog subfolder from the current picture folder to
     * sTo. The current folder is captured when the dialog is built, not when the user answers.
     */
    private void startMoveTo(final String sTo) {
        final String sCurrentPictureDir = MbcApplication.getCurrentPictureFolder();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_sdcard_black);
        builder.setTitle(getString(R.string.settings_picture_folder));
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The confirmation message names the destination as the catalog subfolder under sTo, the
        // same path the positive button moves to.
        File fDest = new File(sTo + "/" + getString(R.string.folder_catalog));
        builder.setMessage(getString(R.string.validate_folder_destination, fDest.getAbsoluteFile()));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Comparing canonical paths catches destinations that only look different:
                // "/a/b/../c" and "/a/c" resolve to the same path, so no move starts.
                File fFrom = new File(sCurrentPictureDir + "/" + getString(R.string.folder_catalog));
                File fTo = new File(sTo + "/" + getString(R.string.folder_catalog));
                String from = "";
                String to = "";
                try {
                    from = fFrom.getCanonicalPath();
                    to = fTo.getCanonicalPath();
                } catch (IOException e) {
                    //Exception ignored
                }
                // If the first canonicalisation throws, both strings stay empty and compare equal,
                // which gives the move-useless toast instead of a move.
                if (from.equals(to)) {
                    Toast toast = Toast.makeText(getActivity(), R.string.move_useless, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // FolderMoveActivity receives the canonical source and destination paths under
                    // the extra keys declared above.
                    Intent intent = new Intent(getActivity(), FolderMoveActivity.class);
                    intent.putExtra(EXTRA_MESSAGE_FROM_FOLDER, from);
                    intent.putExtra(EXTRA_MESSAGE_TO_FOLDER, to);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Nothing is shown when a move starts; the move screen itself shows start and progress.
     */
    @Override
    public void onFolderMoveStarted() {
    }

    /**
     * Progress updates are not shown on this screen.
     */
    @Override
    public void onProgress(FolderMover.FolderMoveStatus folderMoveStatus, int nProgress) {
    }

    /**
     * Re-reads the picture folder from MbcApplication whatever the value of bOk, so the label
     * shows whichever folder is current after the move ends.
     */
    @Override
    public void onFolderMoveDone(boolean bOk) {
        tv_value_picture_folder.setText(MbcApplication.getCurrentPictureFolder());
    }

    /**
     * A failed move leaves the label as it was.
     */
    @Override
    public void onFolderMoveFailed() {
    }
}
