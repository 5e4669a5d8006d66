package com.calmenia.mbc.gui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.DownloadedCatalogBean;
import com.calmenia.mbc.task.catalogCloudUpload.CatalogCloudUpload;
import com.calmenia.mbc.task.catalogExportExcel.CatalogExportExcel;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.catalogParser.CatalogParser;
import com.calmenia.mbc.task.collectionImport.ImportCollection;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.task.pictureMover.FolderMover;
import com.calmenia.mbc.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements View.OnClickListener so that a single onClick, keyed on the view id, serves all the
 * views registered in onCreateView: the menu buttons, the progress rows, the update banner and the
 * premium links.
 */
public class MainScreenFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    static final int REQUESTCODE_PURCHASE_CATALOG = 10001;
    /**
     * Intent extra keys for the activities started below. A receiving activity must read an extra
     * with the identical string, so changing a value here changes the key that activity has to
     * look up.
     */
    public static final String EXTRA_MESSAGE = "com.calmenia.mbc.MESSAGE";
    public static final String EXTRA_MESSAGE_PACKAGE_NAME = "com.calmenia.mbc.MESSAGE_PACKAGE_NAME";
    public static final String EXTRA_MESSAGE_PACKAGE_REFERENCE = "com.calmenia.mbc.MESSAGE_PACKAGE_REFERENCE";
    public static final String EXTRA_MESSAGE_NB_OBJECT = "com.calmenia.mbc.MESSAGE_NB_OBJECT";
    public static final String EXTRA_MESSAGE_NB_PICTURE = "com.calmenia.mbc.MESSAGE_NB_PICTURE";
    public static final String EXTRA_MESSAGE_CATALOG_FOLDER_NAME = "com.calmenia.mbc.MESSAGE_CATALOG_FOLDER_NAME";
    public static final String EXTRA_MESSAGE_CATALOG_NAME = "com.calmenia.mbc.MESSAGE_CATALOG_NAME";
    /**
     * Static so it outlives a destroyed view: a new fragment instance sees a fetch that is still
     * RUNNING and does not start a second one. Because AllCatalogsLoaderTask is an inner class,
     * the task keeps the fragment instance that created it, and its onPostExecute updates that
     * instance's views.
     */
    private static AllCatalogsLoaderTask allCatalogsLoaderTask;

    /**
     * Progress rows, one per kind of background job. Each is VISIBLE only while its job's
     * singleton reports work in progress, and clicking it reopens that job's screen.
     */
    private LinearLayout linearLayoutDownloading, linearLayoutRemoving, linearLayoutMoving, linearLayoutImporting,
            linearLayoutExcelExportAndPublish;
    /**
     * Assigned in onCreateView. updateAvailableUpdateVisibility and updatePremiumVisibility write
     * to them, so those methods only work once the view has been created.
     */
    private TextView textViewCheckUpdateAvailable, textViewSwitchPremium, textViewActivationCode;
    /**
     * Assigned only in onActivityCreated, and only when the app is not premium and the Play button
     * resource is "yes". showGooglePlay puts it in the SKU query and compares existing purchases
     * against it.
     */
    private String SKU_PREMIUM;

    /**
     * Rebuilt on every showGooglePlay call; handlePurchase consumes through whichever client was
     * built last.
     */
    private BillingClient billingClient;
    private SkuDetails skuDetails;

    /**
     * Called by the billing library when a flow started by launchBillingFlow ends. On OK only the
     * first purchase in the list is handled. ITEM_ALREADY_OWNED activates premium directly without
     * consuming anything. Any other code, such as a cancelled flow, changes nothing.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchasess) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasess != null) {
                handlePurchase(purchasess.get(0));
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                activatePremium();
            }
        }
    };

    /**
     * Consumes the purchase token, which also acknowledges the purchase to the billing service.
     * activatePremium runs only inside the OK callback, so a failed consume leaves the app
     * non-premium.
     */
    void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    activatePremium();
                }
            }
        };
        // Returns at once; the listener above runs later, when the billing service answers.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Sets the premium flag in MbcApplication, tells the user, then refreshes all indicators so
     * that the purchase and activation-code links disappear. It needs the fragment attached,
     * because getActivity and getString are used directly.
     */
    private void activatePremium() {
        MbcApplication.activatePremium();
        Toast.makeText(getActivity(), getString(R.string.premium_version_activated), Toast.LENGTH_LONG).show();
        updateMainView();
        // The activation code is requested only when online. Offline, premium is still set
        // locally, but no code is created or emailed.
        if (Utils.isOnline()) {
            CreateAndSendCode workerCode = new CreateAndSendCode(
                    getString(R.string.urlCreateActivationCode),
                    getString(R.string.urlSendActivationCodeByEmail),
                    getString(R.string.folder_catalog));
            workerCode.execute();
        }
    }

    /**
     * Works in two modes. With bWithPayment true it looks up the premium product and opens the
     * purchase screen. With false it looks for an earlier purchase of SKU_PREMIUM and restores
     * premium if it finds one. When offline it shows a toast and returns before any billing client
     * is built.
     */
    public void showGooglePlay(final boolean bWithPayment) {
        if (!Utils.isOnline()) {
            Toast.makeText(getActivity(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
            return;
        }

        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connection setup is asynchronous, so every query happens inside onBillingSetupFinished.
        // If setup ends with any code other than OK, nothing else runs.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The query names only SKU_PREMIUM as an INAPP product. It is built before the
                // result check but used only when setup returned OK.
                List<String> skuList = new ArrayList<> ();
                skuList.add(SKU_PREMIUM);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if (bWithPayment) {
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {
                                        // With no product details, the purchase screen is never
                                        // opened and the user gets no message.
                                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                                            return;
                                        }
                                        BillingFlowParams flowParams =
                                                BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetailsList.get(0))
                                                        .build();

                                        // The returned code is read and dropped. The outcome of
                                        // the purchase reaches purchasesUpdatedListener instead.
                                        billingClient.launchBillingFlow(getActivity(), flowParams).getResponseCode();
                                    }
                                });
                    } else {
                        // Check has already been purchased
                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        // activatePremium runs once for each returned purchase whose SKU list
                        // contains SKU_PREMIUM, which restores premium without a new payment. If
                        // nothing matches, the state stays as it was.
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            if (purchase.getSkus().contains(SKU_PREMIUM)) {
                                activatePremium();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * At startup, a non-premium app with the Play button enabled silently restores any earlier
     * purchase through showGooglePlay(false). SKU_PREMIUM is set first because the billing
     * callbacks read it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (! MbcApplication.isPremium()) {
            if (getString(R.string.has_googleplay_button).equals("yes")) {
                SKU_PREMIUM = getString(R.string.sku_premium);
                // Init GooglePlay and check existing purchases
                showGooglePlay(false);
            }
        }
    }

    /**
     * Binds every view, registers this fragment as the click listener, lays out the configurable
     * menu and, when catalog download is enabled and the device is online, starts the remote
     * catalog check. The fields set here are used later by updateMainView, which onResume calls
     * after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main_screen_fragment,
                container, false);

        // The layout has twelve slots, but only indexes 0 to 9 get listeners and can be made
        // visible below. Slots 10 and 11 are hidden by the reset loop and stay hidden.
        TextView btnCatalog[] = new TextView[12];
        TextView textViewWelcome;
        ImageView imageViewFullScreen;
        TextView textViewInfo;

        btnCatalog[0] = (TextView)v.findViewById(R.id.textView_btn_01);
        btnCatalog[1] = (TextView)v.findViewById(R.id.textView_btn_02);
        btnCatalog[2] = (TextView)v.findViewById(R.id.textView_btn_03);
        btnCatalog[3] = (TextView)v.findViewById(R.id.textView_btn_04);
        btnCatalog[4] = (TextView)v.findViewById(R.id.textView_btn_05);
        btnCatalog[5] = (TextView)v.findViewById(R.id.textView_btn_06);
        btnCatalog[6] = (TextView)v.findViewById(R.id.textView_btn_07);
        btnCatalog[7] = (TextView)v.findViewById(R.id.textView_btn_08);
        btnCatalog[8] = (TextView)v.findViewById(R.id.textView_btn_09);
        btnCatalog[9] = (TextView)v.findViewById(R.id.textView_btn_10);
        btnCatalog[10] = (TextView)v.findViewById(R.id.textView_btn_11);
        btnCatalog[11] = (TextView)v.findViewById(R.id.textView_btn_12);

        textViewWelcome = (TextView)v.findViewById(R.id.textWelcome);
        imageViewFullScreen = (ImageView)v.findViewById(R.id.imageFullScreen);
        textViewInfo = (TextView)v.findViewById(R.id.textInfo);

        textViewSwitchPremium = (TextView)v.findViewById(R.id.textViewSwitchPremium);
        textViewActivationCode = (TextView)v.findViewById(R.id.textViewActivationCode);

        linearLayoutDownloading = (LinearLayout)v.findViewById(R.id.linearLayoutDownloading);
        linearLayoutRemoving = (LinearLayout)v.findViewById(R.id.linearLayoutRemoving);
        linearLayoutMoving = (LinearLayout)v.findViewById(R.id.linearLayoutMoving);
        linearLayoutImporting = (LinearLayout)v.findViewById(R.id.linearLayoutImporting);
        linearLayoutExcelExportAndPublish =
                (LinearLayout)v.findViewById(R.id.linearLayoutExcelExportAndPublish);
        textViewCheckUpdateAvailable =
                (TextView)v.findViewById(R.id.textViewCheckUpdateAvailable);

        // Only the first ten buttons are wired, matching the ten ids handled in onClick and the
        // idx < 10 bound of the layout loop.
        btnCatalog[0].setOnClickListener(this);
        btnCatalog[1].setOnClickListener(this);
        btnCatalog[2].setOnClickListener(this);
        btnCatalog[3].setOnClickListener(this);
        btnCatalog[4].setOnClickListener(this);
        btnCatalog[5].setOnClickListener(this);
        btnCatalog[6].setOnClickListener(this);
        btnCatalog[7].setOnClickListener(this);
        btnCatalog[8].setOnClickListener(this);
        btnCatalog[9].setOnClickListener(this);

        linearLayoutDownloading.setOnClickListener(this);
        linearLayoutRemoving.setOnClickListener(this);
        linearLayoutMoving.setOnClickListener(this);
        linearLayoutImporting.setOnClickListener(this);
        linearLayoutExcelExportAndPublish.setOnClickListener(this);
        textViewCheckUpdateAvailable.setOnClickListener(this);
        // Hidden from the start. It appears only once updateAvailableUpdateVisibility finds a
        // downloaded catalog whose listed version differs.
        textViewCheckUpdateAvailable.setVisibility(View.GONE);

        textViewWelcome.setOnClickListener(this);
        imageViewFullScreen.setOnClickListener(this);
        textViewInfo.setOnClickListener(this);
        textViewActivationCode.setOnClickListener(this);
        textViewSwitchPremium.setOnClickListener(this);

        // The resource string works as a feature switch. Only the exact value "no" disables
        // catalog download, both here and in the online checks in this method and in onResume.
        if (getString(R.string.has_download_catalog).equals("no")) {
            v.findViewById(R.id.textViewNoteCatalog).setVisibility(View.GONE);
        }

        // Setup menu buttons
        String[] btnActionsInMainScreen = MbcApplication.getBtnActionsInMainScreen();

        // Every slot starts GONE, so only the slots the loop below fills take up space.
        for (int i = 0; i < 12; i++) {
            btnCatalog[i].setVisibility(View.GONE);
        }
        int idx = 0;
        // Fills slots in order until the first empty key, and any keys after that are never shown.
        // For example, keys "_bDrawerHelpIsVisible", "_bDrawerRssIsVisible", "" make buttons 0 and
        // 1 show Help and RSS, and the loop ends at index 2.
        while (idx < 10) {
            if (btnActionsInMainScreen[idx].length() != 0) {
                btnCatalog[idx].setVisibility(View.VISIBLE);
                // A key not listed here leaves the button visible with the layout's default text
                // and icon, and display() does nothing when it is clicked.
                switch (btnActionsInMainScreen[idx]) {
                    case "_bDrawerImportExportIsVisible":
                        btnCatalog[idx].setText(R.string.menu_import_export_collection);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_import_export, 0, 0, 0);
                        break;
                    case "_bDrawerShareIsVisible":
                        btnCatalog[idx].setText(R.string.all_users_catalog_btn);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_all_users, 0, 0, 0);
                        break;
                    case "_bDrawerManageCollectionIsVisible":
                        btnCatalog[idx].setText(R.string.menu_archive_restore_collection);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save, 0, 0, 0);
                        break;
                    case "_bDrawerDownloadIsVisible":
                        btnCatalog[idx].setText(R.string.menu_download_catalogs);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_black, 0, 0, 0);
                        break;
                    case "_bDrawerExportExcelIsVisible":
                        btnCatalog[idx].setText(R.string.export_collection_excel);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_excel_black, 0, 0, 0);
                        break;
                    case "_bDrawerImportExcelIsVisible":
                        btnCatalog[idx].setText(R.string.import_catalog_excel);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_import_excel_black, 0, 0, 0);
                        break;
                    case "_bDrawerSynthesisIsVisible":
                        btnCatalog[idx].setText(R.string.see_synthesis);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_synthesis_black, 0, 0, 0);
                        break;
                    case "_bDrawerRssIsVisible":
                        btnCatalog[idx].setText(R.string.title_rss_feed);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rss_black, 0, 0, 0);
                        break;
                    case "_bDrawerHelpIsVisible":
                        btnCatalog[idx].setText(R.string.help);
                        btnCatalog[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_help_black, 0, 0, 0);
                        break;
                }
                idx++;
            } else {
                // Worked example: three configured actions fill indexes 0, 1 and 2. The loop stops
                // at index 3, which is odd, so that button becomes INVISIBLE rather than GONE. An
                // even stop index such as 2 stays GONE.
                if (idx % 2 != 0) {
                    // Keep a WRAP_CONTENT size for btn whatever it is invisible or not
                    // in order to not have a fill_parent size for buttons on the left
                    // when only one button in a row is visible
                    btnCatalog[idx].setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // Fills MbcApplication._CatalogToDownloadBeans in the background. The banner stays hidden
        // until that task's onPostExecute runs.
        if (Utils.isOnline() && !getString(R.string.has_download_catalog).equals("no")) {
            CheckCatalogUpdateAvailability();
        }

        return v;
    }

    /**
     * Runs after onCreateView, so the view fields are set. It refreshes every indicator each time
     * the screen returns to the front, because background jobs may have started or finished while
     * it was hidden.
     */
    @Override
    public void onResume() {
        updateMainView();
        if (Utils.isOnline() && !getString(R.string.has_download_catalog).equals("no")) {
            // Check the activation code is still up to date
            if (MbcApplication._bCheckActivationCodeTodo) {
                // Cleared before the check starts, so later resumes skip the network until other
                // code sets the flag again. The check includes the activation-code test in
                // checkActivationCodeVisibility.
                MbcApplication._bCheckActivationCodeTodo = false;
                CheckCatalogUpdateAvailability();
            }
        }
        super.onResume();
    }

    /**
     * Recomputes every indicator from the current static state. Because it writes to the view
     * fields, it is only valid after onCreateView. It is called from onResume and after a premium
     * activation.
     */
    public void updateMainView() {
        updatePremiumVisibility();
        updateDownloadingSpinnerVisibility();
        updateRemovingSpinnerVisibility();
        updateMovingSpinnerVisibility();
        updateImportingSpinnerVisibility();
        updateExportingAndUploadingSpinnerVisibility();
        updateAvailableUpdateVisibility();
    }

    /**
     * With the Play button enabled: premium hides both links; otherwise bCodeActivability true
     * shows only the activation-code link, and false shows only the purchase link. Without the
     * Play button, the purchase link is always hidden and the code link shows only for a
     * non-premium app with bCodeActivability true.
     */
    public void updatePremiumVisibility() {
        try {
            if (getString(R.string.has_googleplay_button).equals("yes")) {
                if (MbcApplication.isPremium()) {
                    textViewSwitchPremium.setVisibility(View.GONE);
                    textViewActivationCode.setVisibility(View.GONE);
                } else {
                    if (MbcApplication.bCodeActivability) {
                        textViewActivationCode.setVisibility(View.VISIBLE);
                        textViewSwitchPremium.setVisibility(View.GONE);
                    } else {
                        textViewActivationCode.setVisibility(View.GONE);
                        textViewSwitchPremium.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (MbcApplication.isPremium()) {
                    textViewActivationCode.setVisibility(View.GONE);
                } else {
                    if (MbcApplication.bCodeActivability) {
                        textViewActivationCode.setVisibility(View.VISIBLE);
                    } else {
                        textViewActivationCode.setVisibility(View.GONE);
                    }
                }
                textViewSwitchPremium.setVisibility(View.GONE);
            }
        } catch (java.lang.IllegalStateException e ) {
            // getString needs the fragment attached to a context and throws IllegalStateException
            // otherwise, for example when the catalog task finishes after the fragment was
            // detached. In that case the refresh is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // A finished or pending task is dropped. A running task is kept so that the next view does
        // not start a duplicate fetch; its results still go to the fragment instance that created
        // it.
        if (allCatalogsLoaderTask != null && allCatalogsLoaderTask.getStatus() != AsyncTask.Status.RUNNING ) {
            allCatalogsLoaderTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Static nested task that makes two GET requests one after the other: one to create an
     * activation code for the user, then one to email it. The result is true only when the second
     * response body is exactly "OK". It defines no onPostExecute, so the caller never sees that
     * result.
     */
    public static class CreateAndSendCode extends AsyncTask<Void, Integer, Boolean> {
        String urlCreateActivationCode, urlSendActivationCodeByEmail, folder_catalog;

        /**
         * Takes the URLs and folder name as plain strings because a static nested task has no
         * fragment on which to call getString.
         */
        public CreateAndSendCode(String urlCreateActivationCode, String urlSendActivationCodeByEmail,
                                 String folder_catalog) {
            super();

            this.urlCreateActivationCode = urlCreateActivationCode;
            this.urlSendActivationCodeByEmail = urlSendActivationCodeByEmail;
            this.folder_catalog = folder_catalog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Create and get activation code
                String url = urlCreateActivationCode +
                        "?email=" + MbcApplication.getIdUser()+
                        "&software=" + folder_catalog;
                URL obj;
                // The query carries MbcApplication.getIdUser as the email parameter and the
                // catalog folder as the software parameter. The same pair identifies the user in
                // the second request.
                obj = new URL(url);
                URLConnection urlConnection = obj.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                // The creation call's response is read to the end but its content is not used.
                // Only completing without an exception matters, because an IOException here skips
                // the email step and returns false.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                // Close reader
                reader.close();

                // Email activation code to user
                sb = new StringBuilder();
                // A fresh StringBuilder was made just above, so only this second response decides
                // the result.
                url = urlSendActivationCodeByEmail +
                        "?email=" + MbcApplication.getIdUser()+
                        "&software=" + folder_catalog;
                obj = new URL(url);
                urlConnection = obj.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                // Close reader
                reader.close();
                // Lines are joined without separators. A body of "OK" followed by a newline still
                // gives "OK" and true, whereas "OK " or "ok" gives false.
                if (sb.toString().equals("OK")) {
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                // Any failure, such as a malformed URL or an HTTP error status that makes
                // getInputStream throw, ends in false without rethrowing.
                return false;
            }
        }
    }

    /**
     * Inner class, so onPostExecute can call the fragment's private update methods. The background
     * step re-checks the activation code, then downloads and parses the catalog list, returning
     * null on any failure.
     */
    class AllCatalogsLoaderTask extends AsyncTask<Void, Void, List<CatalogToDownloadBean>> {

        private String catalogUrl;

        public AllCatalogsLoaderTask(String catalogUrl) {
            this.catalogUrl = catalogUrl;
        }

        @Override
        protected List<CatalogToDownloadBean> doInBackground(Void... voids) {
            // Runs first so that the activation state it writes to MbcApplication is in place when
            // onPostExecute calls updatePremiumVisibility. Its network calls run on this same
            // background thread.
            checkActivationCodeVisibility();
            try {
                URL url = new URL(catalogUrl);
                URLConnection urlConnection = url.openConnection();
                InputStream in = urlConnection.getInputStream();
                CatalogParser parser = new CatalogParser();
                // Returns whatever CatalogParser builds from the stream. Any exception from
                // connecting, reading or parsing falls through to the null below.
                return parser.parse(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CatalogToDownloadBean> catalogs) {
            super.onPostExecute(catalogs);
            // A null result, meaning the fetch failed, becomes an empty list, so the comparison
            // loops find no catalogs instead of meeting null. Otherwise the result is copied into
            // a new ArrayList.
            if (catalogs == null) {
                MbcApplication._CatalogToDownloadBeans = new ArrayList<>();
            } else {
                MbcApplication._CatalogToDownloadBeans = new ArrayList<> (catalogs);
            }
            // onPostExecute runs on the main thread, so these view updates are allowed here but
            // not in doInBackground.
            updateAvailableUpdateVisibility();
            updatePremiumVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the ten menu buttons maps to display with its zero-based slot. Three views open
        // the about screen, and the banner queues outdated catalogs before opening the download
        // screen.
        int id = v.getId();
        if (id == R.id.textView_btn_01) {
            display(0);
        } else if (id == R.id.textView_btn_02) {
            display(1);
        } else if (id == R.id.textView_btn_03) {
            display(2);
        } else if (id == R.id.textView_btn_04) {
            display(3);
        } else if (id == R.id.textView_btn_05) {
            display(4);
        } else if (id == R.id.textView_btn_06) {
            display(5);
        } else if (id == R.id.textView_btn_07) {
            display(6);
        } else if (id == R.id.textView_btn_08) {
            display(7);
        } else if (id == R.id.textView_btn_09) {
            display(8);
        } else if (id == R.id.textView_btn_10) {
            display(9);
        } else if (id == R.id.textWelcome) {
            showAbout();
        } else if (id == R.id.imageFullScreen) {
            showAbout();
        } else if (id == R.id.textInfo) {
            showAbout();
        } else if (id == R.id.linearLayoutDownloading) {
            displayDownload();
        } else if (id == R.id.linearLayoutRemoving) {
            displayRemoveCatalog();
        } else if (id == R.id.linearLayoutMoving) {
            displayMove();
        } else if (id == R.id.linearLayoutImporting) {
            displayImport();
        } else if (id == R.id.linearLayoutExcelExportAndPublish) {
            displayExcelExportAndUpload();
        } else if (id == R.id.textViewCheckUpdateAvailable) {
            // Created on first use and never cleared here, so it may already hold entries from
            // earlier clicks.
            if (MbcApplication._ListCatalogsWaitingForDownload == null) {
                MbcApplication._ListCatalogsWaitingForDownload = new ArrayList<CatalogToDownloadBean>();
            }
            // Reloads the downloaded catalogs on each click, so the comparison uses current local
            // data rather than an older snapshot.
            MbcApplication._DownloadedCatalogBeans = DownloadedCatalogBean.fetchAll();
            if (MbcApplication._DownloadedCatalogBeans.size() > 0 &&
                    MbcApplication._CatalogToDownloadBeans != null) {
                for (DownloadedCatalogBean downloadedCatalogBean : MbcApplication._DownloadedCatalogBeans) {
                    for (CatalogToDownloadBean catalogBean : MbcApplication._CatalogToDownloadBeans) {
                        // A catalog counts as outdated when its reference and package file name
                        // match a listed catalog and the version strings differ in any way. For
                        // example, a local version "2" against a listed "3" is queued, and "3"
                        // against "3" is not.
                        if (downloadedCatalogBean.reference.equals(catalogBean.reference) &&
                                downloadedCatalogBean.package_filename.equals(catalogBean.package_filename) &&
                                !downloadedCatalogBean.package_version.equals(catalogBean.package_version)) {
                            // Add catalog to the list of catalogs to download
                            MbcApplication._ListCatalogsWaitingForDownload.add(new CatalogToDownloadBean (
                                    catalogBean.name,
                                    catalogBean.description,
                                    catalogBean.reference,
                                    catalogBean.nb_object,
                                    catalogBean.nb_picture,
                                    catalogBean.icon,
                                    catalogBean.language,
                                    catalogBean.package_filename,
                                    catalogBean.package_version,
                                    catalogBean.image_file_format_version,
                                    catalogBean.package_file_size_kbytes,
                                    catalogBean.bd_filemane,
                                    catalogBean.bd_file_format_version,
                                    catalogBean.price));
                        }
                    }
                }
            }
            // Nothing opens when no catalog matched. displayDownload may open another job's screen
            // instead of the catalog list if a move, removal, upload or import is running.
            if (MbcApplication._ListCatalogsWaitingForDownload.size() > 0) {
                displayDownload();
            }
        } else if (id == R.id.textViewSwitchPremium) {
            showGooglePlay(true);
        } else if (id == R.id.textViewActivationCode) {
            checkActivationCode();
        }
    }

    /**
     * Reads the same action array that onCreateView used to label the buttons, so a slot's label
     * and its action always come from the same key. A key with no case does nothing.
     */
    public void display(int i) {
        switch (MbcApplication.getBtnActionsInMainScreen()[i]) {
            case "_bDrawerImportExportIsVisible":
                importExportCollection();
                break;
            case "_bDrawerShareIsVisible":
                Intent sharePackageIntent = new Intent(getActivity(), AllUsersCatalogsActivity.class);
                startActivity(sharePackageIntent);
                break;
            case "_bDrawerManageCollectionIsVisible":
                manageCollection();
                break;
            case "_bDrawerDownloadIsVisible":
                displayDownload();
                break;
            case "_bDrawerExportExcelIsVisible":
                exportCollectionExcel();
                break;
            case "_bDrawerImportExcelIsVisible":
                importCollectionExcel();
                break;
            case "_bDrawerSynthesisIsVisible":
                displaySynthesis();
                break;
            case "_bDrawerRssIsVisible":
                showRss();
                break;
            case "_bDrawerHelpIsVisible":
                displayHelp();
                break;
        }
    }

    /**
     * Opens the in-app help page only when online. The page URL and title are passed as extras
     * under literal keys.
     */
    public void displayHelp() {
        if (Utils.isOnline()) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            // Only a French locale selects the French help page; every other language gets the
            // English one.
            if (Utils.getCurrentLocale(getResources().getConfiguration()).getLanguage().equals("fr")) {
                intent.putExtra("com.calmenia.mbc.MESSAGE_URL_WEBSITE", getString(R.string.urlHelp_fr));
            } else {
                intent.putExtra("com.calmenia.mbc.MESSAGE_URL_WEBSITE", getString(R.string.urlHelp_en));
            }
            intent.putExtra("com.calmenia.mbc.MESSAGE_TITLE_WEBSITE", getString(R.string.menu_help));
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs a connection; offline it shows a toast and opens nothing.
     */
    public void showRss() {
        if (!Utils.isOnline()) {
            Toast.makeText(getActivity(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
            return;
        }

        Intent thisScreen = new Intent(getActivity(), AllRssActivity.class);
        startActivity(thisScreen);
    }

    public void manageCollection() {
        Intent intent = new Intent(getActivity(), ManageCollectionActivity.class);
        startActivity(intent);
    }

    public void importExportCollection() {
        Intent intent = new Intent(getActivity(), ImportExportCollectionActivity.class);
        startActivity(intent);
    }

    public void displayRemoveCatalog() {
        Intent intent = new Intent(getActivity(), CatalogRemoveActivity.class);
        // Both extras carry the literal "empty". displayMove and displayDownload send the same
        // value for fields they have no value for.
        intent.putExtra(EXTRA_MESSAGE_CATALOG_NAME, "empty");
        intent.putExtra(EXTRA_MESSAGE_CATALOG_FOLDER_NAME, "empty");
        startActivity(intent);
    }

    /**
     * Refuses to open the Excel import screen while another job runs, and the first check that
     * matches picks the message. For example, a running Excel import is caught by the second
     * check, so the user sees the wait-for-download message.
     */
    public void importCollectionExcel() {
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_remove),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (CatalogLoader.getInstance().isDownloadInProgress() ||
                CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_download),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_import),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_import_excel),
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getActivity(), CatalogImportExcelActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the same guards, in the same order, as importCollectionExcel. It then passes the export
     * file path to ExcelExportActivity.
     */
    public void exportCollectionExcel() {
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_remove),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (CatalogLoader.getInstance().isDownloadInProgress() ||
                CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_download),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_import),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_of_import_excel),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // For an app_name of "MyApp" the file is named export_MyApp.xls.
        String nameExcelFile = "export_" + getString(R.string.app_name);

        nameExcelFile = nameExcelFile + ".xls";
        // The file sits at the top of the app's external files directory, so every export uses the
        // same path.
        File xlsFile = new File(MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath(), nameExcelFile);

        Intent excelExport = new Intent(getActivity(), ExcelExportActivity.class);
        excelExport.putExtra("com.calmenia.mbc.MESSAGE_EXCEL_EXPORT_FILE", xlsFile.getAbsolutePath());
        startActivity(excelExport);
    }

    /**
     * Picks a screen by priority: a running move, then a removal, then an upload (a toast only),
     * then a collection import, then a catalog download or Excel import. Only when none of these
     * is running does it open the catalog list, and only with a connection.
     */
    public void displayDownload() {
        if (FolderMover.getInstance().isMoveInProgress()) {
            displayMove();
        } else if (CatalogRemover.getInstance().isRemoveInProgress()) {
            displayRemoveCatalog();
        } else if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_export_and_upload),
                    Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            displayImport();
        } else if (CatalogLoader.getInstance().isDownloadInProgress() ||
                CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            // Within this branch, a running catalog download takes precedence; the Excel import
            // screen opens only when no download is running.
            if (CatalogLoader.getInstance().isDownloadInProgress()) {
                Intent intent = new Intent(getActivity(), AllCatalogsToDownloadActivity.class);
                startActivity(intent);
            } else {
                if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
                    Intent intent = new Intent(getActivity(), CatalogCloudDownloaderActivity.class);
                    // The import singleton supplies the file name, catalog name and size, so the
                    // progress screen shows the job already running. Reference and counts are sent
                    // as "empty".
                    intent.putExtra(EXTRA_MESSAGE, CatalogImportExcel.getInstance().getExcelFileName());
                    intent.putExtra(EXTRA_MESSAGE_PACKAGE_NAME,
                            CatalogImportExcel.getInstance().getInitialCatalogName());
                    intent.putExtra("com.calmenia.mbc.MESSAGE_PACKAGE_SIZE",
                            CatalogImportExcel.getInstance().getInitialCatalogSize());
                    intent.putExtra(EXTRA_MESSAGE_PACKAGE_REFERENCE, "empty");
                    intent.putExtra(EXTRA_MESSAGE_NB_OBJECT, "empty");
                    intent.putExtra(EXTRA_MESSAGE_NB_PICTURE, "empty");
                    startActivity(intent);
                }
            }
        } else {
            // Connectivity is checked here through ConnectivityManager rather than Utils.isOnline.
            // No active network, or one that is not connected, gives the offline toast.
            ConnectivityManager connMgr = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                Intent intent = new Intent(getActivity(), AllCatalogsToDownloadActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void displayImport() {
        // Does nothing when no collection import is running. A running restore reopens
        // ManageCollectionActivity, and any other import reopens ImportExportCollectionActivity.
        if (ImportCollection.getInstance().isImportCollectionInProgress() &&
                !ImportCollection.getInstance().isRestore()) {
            Intent intent = new Intent(getActivity(), ImportExportCollectionActivity.class);
            startActivity(intent);
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_import),
                    Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() &&
                ImportCollection.getInstance().isRestore()) {
            Intent intent = new Intent(getActivity(), ManageCollectionActivity.class);
            startActivity(intent);
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_restore),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void displayExcelExportAndUpload() {
        // Acts only while an upload or an export runs. It passes the export singleton's current
        // file and catalog details so the reopened screen follows that job.
        if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress() ||
                CatalogExportExcel.getInstance().isCatalogExportExcelInProgress()) {
            // Open the export and upload activity window
            Intent intent = new Intent(getActivity(), CatalogExportExcelActivity.class);
            intent.putExtra("com.calmenia.mbc.EXCEL_EXPORT_FILE",
                    CatalogExportExcel.getInstance().getExcelFileName());
            intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF",
                    CatalogExportExcel.getInstance().getCatalogReference());
            // Extra keys are written as literals here; this one has the same value as
            // EXTRA_MESSAGE_CATALOG_NAME.
            intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME",
                    CatalogExportExcel.getInstance().getCatalogName());
            intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME",
                    CatalogExportExcel.getInstance().getCatalogIcon());
            intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NB_OBJECT",
                    CatalogExportExcel.getInstance().getCatalogNbObject());
            intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NB_PICTURE",
                    CatalogExportExcel.getInstance().getCatalogNbPicture());
            startActivity(intent);
            Toast.makeText(getActivity(), getString(R.string.please_wait_until_end_export_and_upload),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void displayMove() {
        Intent intent = new Intent(getActivity(), FolderMoveActivity.class);
        // "empty" is sent for both folders, as displayRemoveCatalog does for its extras.
        intent.putExtra("com.calmenia.mbc.MESSAGE_FROM_FOLDER", "empty");
        intent.putExtra("com.calmenia.mbc.MESSAGE_TO_FOLDER", "empty");
        startActivity(intent);
    }

    public void displaySynthesis() {
        startActivity(new Intent(getActivity(), SummaryActivity.class));
    }

    public void checkActivationCode() {
        startActivity(new Intent(getActivity(), EnterActivationCodeActivity.class));
    }

    public void showAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    public void updateRemovingSpinnerVisibility() {
        // Each progress row mirrors one singleton's in-progress flag. updateMainView calls all of
        // these methods together.
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            linearLayoutRemoving.setVisibility(View.VISIBLE);
        } else {
            linearLayoutRemoving.setVisibility(View.GONE);
        }
    }

    public void updateImportingSpinnerVisibility() {
        if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            linearLayoutImporting.setVisibility(View.VISIBLE);
        } else {
            linearLayoutImporting.setVisibility(View.GONE);
        }
    }
    public void updateExportingAndUploadingSpinnerVisibility() {
        // One row stands for two jobs: it shows while either the cloud upload or the Excel export
        // runs.
        if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress() ||
                CatalogExportExcel.getInstance().isCatalogExportExcelInProgress()) {
            linearLayoutExcelExportAndPublish.setVisibility(View.VISIBLE);
        } else {
            linearLayoutExcelExportAndPublish.setVisibility(View.GONE);
        }
    }

    public void updateMovingSpinnerVisibility() {
        if (FolderMover.getInstance().isMoveInProgress()) {
            linearLayoutMoving.setVisibility(View.VISIBLE);
        } else {
            linearLayoutMoving.setVisibility(View.GONE);
        }
    }

    public void updateDownloadingSpinnerVisibility() {
        // Shown for either an Excel import or a catalog download, the same two jobs that
        // displayDownload sends to a progress screen.
        if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            linearLayoutDownloading.setVisibility(View.VISIBLE);
        } else {
            if (CatalogLoader.getInstance().isDownloadInProgress()) {
                linearLayoutDownloading.setVisibility(View.VISIBLE);
            } else {
                linearLayoutDownloading.setVisibility(View.GONE);
            }
        }
    }

    private void CheckCatalogUpdateAvailability() {
        // Starts a fresh task when none exists or the last one is not RUNNING, because an
        // AsyncTask instance can only be executed once. The URL joins three resource strings with
        // slashes: catalogsUrl, then folder_catalog, then catalogsFilename.
        if (allCatalogsLoaderTask == null || allCatalogsLoaderTask.getStatus() != AsyncTask.Status.RUNNING) {
            allCatalogsLoaderTask = new AllCatalogsLoaderTask(
                    getString(R.string.catalogsUrl) + "/" +
                            getString(R.string.folder_catalog) + "/" +
                            getString(R.string.catalogsFilename));
            allCatalogsLoaderTask.execute();
        }
    }

    /**
     * Collects the package names of downloaded catalogs whose listed version differs, using the
     * same match as the banner click in onClick. It then shows or hides the banner.
     */
    private void updateAvailableUpdateVisibility() {
        String catalogsWaiting = "";

        MbcApplication._DownloadedCatalogBeans = DownloadedCatalogBean.fetchAll();
        if (MbcApplication._DownloadedCatalogBeans.size() > 0 &&
                MbcApplication._CatalogToDownloadBeans != null) {
            for (DownloadedCatalogBean downloadedCatalogBean : MbcApplication._DownloadedCatalogBeans) {
                for (CatalogToDownloadBean catalogBean : MbcApplication._CatalogToDownloadBeans) {
                    if (downloadedCatalogBean.reference.equals(catalogBean.reference) &&
                            downloadedCatalogBean.package_filename.equals(catalogBean.package_filename) &&
                            !downloadedCatalogBean.package_version.equals(catalogBean.package_version)) {
                        // Worked example: two outdated catalogs named A and B give "A, B, ",
                        // length 6. That is more than 2, so the banner shows "A, B". With no match
                        // the string stays empty and the banner is hidden.
                        catalogsWaiting = catalogsWaiting + downloadedCatalogBean.package_name + ", ";
                    }
                }
            }
        }

        // Hidden while a download or Excel import runs, even if updates are pending. The next call
        // to updateMainView re-evaluates it.
        if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress() ||
                CatalogLoader.getInstance().isDownloadInProgress()) {
            textViewCheckUpdateAvailable.setVisibility(View.GONE);
        } else {
            if (catalogsWaiting.length() > 2) {
                textViewCheckUpdateAvailable.setVisibility(View.VISIBLE);
                // Uses the application context's resources, which do not require the fragment to
                // be attached. The trailing ", " is cut off before formatting.
                textViewCheckUpdateAvailable.setText(MbcApplication.getAppContext().
                        getString(R.string.update_catalogue_available,
                                catalogsWaiting.substring(0, catalogsWaiting.length() - 2)));
            } else {
                textViewCheckUpdateAvailable.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the background thread of AllCatalogsLoaderTask. It first resets bCodeActivability to
     * false, then runs two blocks: one re-validates an expired premium code, and one decides
     * whether a non-premium user may enter a code. Every network or parse failure is swallowed and
     * leaves the state as already set.
     */
    private void checkActivationCodeVisibility() {
        MbcApplication.bCodeActivability = false;
        Date today = new Date();
        Date activationDate = MbcApplication.getCodeDateValidity();

        // Runs only for a premium app whose stored validity date has passed. A null date skips the
        // check and keeps premium.
        if (MbcApplication.isPremium() && activationDate != null && activationDate.before(today)) {
            // Time to check if the email has active code for the current version
            try {
                String url = getString(R.string.urlCheckEmail) +
                        "?email=" + MbcApplication.getIdUser()+
                        "&software=" + getString(R.string.folder_catalog);

                // The cast requires urlCheckEmail to be an https URL. A ClassCastException or any
                // I/O error ends in the empty catch with premium unchanged.
                HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String output = "";
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                {
                    output += inputLine;
                }
                in.close();
                // Runs only when "###" appears after the first character. The ten characters at
                // offsets 5 to 14 go to Utils.ConvertToDate, and one month is added to the result.
                if (output.indexOf("###") > 0) {
                    Date nextDateValidity = Utils.addOneMonth(
                            Utils.ConvertToDate(output.substring(5, 15)));
                    // Worked example: a parsed date 20 days ago plus one month lies in the future,
                    // so the validity date is extended and premium kept. A date 40 days ago plus
                    // one month is already past, so premium is removed. A result equal to today
                    // counts as valid.
                    if (!nextDateValidity.before(today)) {
                        MbcApplication.bCodeActivability = false;
                        MbcApplication.setCodeDateValidity(nextDateValidity);
                    } else {
                        // Deactivating makes isPremium false, so the second block below also runs
                        // in this same call and may reset bCodeActivability from its own response.
                        MbcApplication.bCodeActivability = true;
                        MbcApplication.deactivatePremium();
                    }
                }
            } catch (Exception e) {
            }
        }
        // A non-premium user, including one just deactivated above, may enter a code only if the
        // server's answer allows it.
        if (!MbcApplication.isPremium() && Utils.isOnline()) {
            try {
                String url = getString(R.string.urlCheckEmail) +
                        "?email=" + MbcApplication.getIdUser()+
                        "&software=" + getString(R.string.folder_catalog);
                URL obj;

                obj = new URL(url);
                URLConnection urlConnection = obj.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                // Close reader
                reader.close();

                // The response must start with "OK". A response shorter than two characters throws
                // here, the catch swallows the exception, and the flag stays false.
                if (sb.substring(0, 2).equals("OK")) {
                    MbcApplication.bCodeActivability = true;
                }
                // A response carrying a date can cancel the OK: if that date plus one month is
                // before today, code entry stays disabled.
                if (sb.indexOf("###") > 0) {
                    Date endDate = Utils.addOneMonth(Utils.ConvertToDate(sb.substring(5, 15)));
                    if (endDate.before(today)) {
                        MbcApplication.bCodeActivability = false;
                    }
                }

            } catch (Exception e) {
            }
        }
    }

}
