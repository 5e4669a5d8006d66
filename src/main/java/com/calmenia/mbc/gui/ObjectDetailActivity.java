/*
 * Shows one catalog object per page in a swipeable ViewPager, with its pictures, its ten described
 * parameters, and per-mode notes, prices and counters that are edited in place. Each page is a
 * PageFragment that holds only an index into the global MbcApplication._ObjectBeans list, so that
 * list and the selected MbcApplication._ObjectBean are the state all parts share. Selecting a page
 * updates the selected object, the action bar title and the share payload. A fragment's onResume
 * binds views and listeners, then calls updateView to redraw everything. Edits go straight to
 * SQLite; picture additions and removals also adjust the sublevel and catalog nb_picture_perso
 * counters.
 */
package com.calmenia.mbc.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the pager and the action bar menu. Also owns the share payload, which is rebuilt whenever
 * the selected object changes. The two static flags are read by every page when it redraws.
 */
public class ObjectDetailActivity extends AppCompatActivity
{
    /**
     * Intent extra key under which onClick passes EditPictureActivity the full path of the user
     * picture to edit. The path is built from the picture folder, the perso folder, the catalog
     * reference, the sublevel reference and the file name.
     */
    public final static String EXTRA_MESSAGE_CROP_PICTURE_FILENAME = "com.calmenia.mbc.MESSAGE_CROP_PICTURE_FILENAME";
    private ActionBar bar;
    /**
     * Kept static so the static updateMenuVisibility can reach it from a fragment's onResume. It
     * stays null until onCreateOptionsMenu runs; updateMenuVisibility catches the exception this
     * causes.
     */
    public static Menu myMenu = null;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Absolute paths of the selected object's picture files that exist on disk, at most five.
     * setSharedText clears and refills the list, and the share menu item reads it.
     */
    private ArrayList<String> sShareImage;
    /**
     * Subject and body of the share intent, built by setSharedText from the selected object's
     * names, description and non-blank parameters.
     */
    private String sShareText;
    private String sShareTitle;
    /**
     * Set by displayObjectFullScreen to true only when the right-hand image was tapped.
     * updateCurrentPicture then puts the second picture, not the first, into the full-screen image
     * view.
     */
    public static boolean bFullScreenPictureTwo = false;
    /**
     * Read by every page's switchToFullScreen to show either the full-screen layout or the normal
     * object row. onCreate resets it to false unless it is restored from the saved state, and
     * onSaveInstanceState stores it.
     */
    public static boolean bViewFullScreen = false;

    /**
     * One pager page, bound to the object at the index passed in its arguments. It binds its views
     * in onResume rather than onCreateView. It routes every tap through onClick, writes price and
     * note edits to the database through text watchers, and receives picked files through the
     * PickiT callbacks.
     */
    public static class PageFragment extends Fragment implements View.OnClickListener, PickiTCallbacks
    {
        /**
         * Argument key holding the page's index into MbcApplication._ObjectBeans;
         * PagerAdapter.getItem sets it to the page position.
         */
        private static final String PAGE_TYPE = "page_type";

        private TextView tv_object_description;

        private EditText edt_note_catalog;
        private EditText edt_note_collection;
        private EditText edt_note_to_buy;
        private EditText edt_note_to_sell;
        private EditText edt_note_to_exchange;

        /**
         * Index of this page's object in MbcApplication._ObjectBeans. updateView resets it from
         * the arguments on each redraw, so it always matches the page position, even after it is
         * restored from saved state.
         */
        private int nNumObject;
        /**
         * Index of the picture slot shown on the left, from 0 for picture_filename to 4 for
         * picture_filename_5. It is clamped after removals and set to the newest slot after
         * additions.
         */
        private int nCurrentPicture = 0;
        /**
         * Number of the highest filled picture slot, recomputed by
         * updateMarkerAndArrowsVisibility. addFromFile and removeCurrentPicture use it to choose
         * the picture shown after a change.
         */
        private int nMaxPicture = 1;
        private PickiT pickiT;
        /**
         * Root view the text watchers were last attached to. The watchers are added again only
         * when getView returns a different view, so repeated onResume calls on the same view do
         * not stack duplicate watchers.
         */
        private View watchedView;

        /**
         * Current object and its note rows. updateView and updateAllCollection both refresh them;
         * the watchers and counter buttons read them, so they must be set before any edit or tap
         * is handled.
         */
        private ObjectBean obj;
        ArrayList<NoteBean> note;

        private EditText edt_price_collection;
        private EditText edt_price_to_buy;
        private EditText edt_price_to_sell;

        private TextView tv_unit_collection;
        private TextView tv_unit_to_buy;
        private TextView tv_unit_to_sell;

        private TextView tv_nb_collection_type1;
        private TextView tv_nb_collection_type2;
        private TextView tv_nb_collection_type3;

        private TextView tv_nb_to_buy_type1;
        private TextView tv_nb_to_buy_type2;
        private TextView tv_nb_to_buy_type3;

        private TextView tv_nb_to_sell_type1;
        private TextView tv_nb_to_sell_type2;
        private TextView tv_nb_to_sell_type3;

        private TextView tv_nb_to_exchange_type1;
        private TextView tv_nb_to_exchange_type2;
        private TextView tv_nb_to_exchange_type3;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            // Registers this fragment as the PickiT callback receiver, so a path resolved from a
            // picked Uri comes back through PickiTonCompleteListener.
            pickiT = new PickiT(getContext(), this, getActivity());
            // A page created without arguments falls back to the first object in the list.
            nNumObject = (getArguments() != null) ? getArguments().getInt(PAGE_TYPE) : 0;
            // Called on the object before the view exists; addFromFile and removeCurrentPicture
            // call it again after each picture change.
            MbcApplication._ObjectBeans.get(nNumObject).checkAllPictures();
            // Restores the picture selection across recreation. The restored nNumObject is
            // overwritten again from the arguments in updateView.
            if (savedInstanceState != null)
            {
                nCurrentPicture = savedInstanceState.getInt("nCurrentPicture");
                nMaxPicture = savedInstanceState.getInt("nMaxPicture");
                nNumObject = savedInstanceState.getInt("nNumObject");
            }
            // attachToRoot is false because the ViewPager adds the returned view to itself.
            return inflater.inflate(R.layout.object_row, container, false);
        }

        /**
         * Copies the current object's notes, prices and twelve counters into the views and colours
         * them. Filled values are blue and zero values dark gray. It is called from updateView and
         * after every counter tap, so it must read obj.collection only after changeCollection has
         * run.
         */
        private void updateAllCollection()
        {
            // getColor needs a Context, so a detached fragment skips the whole refresh.
            if (getContext() == null)
            {
                return;
            }
            obj = MbcApplication._ObjectBeans.get(nNumObject);
            // Only the first note row is used; each note watcher updates that same row by its id.
            note = NoteBean.fetchFromReference(obj.catalogReference, obj.sublevelReference, obj.reference);
            // With no note row yet, the five note fields keep whatever text they already hold and
            // their colour is left as it is.
            if (note.size() > 0)
            {
                edt_note_catalog.setText(note.get(0).description);
                edt_note_collection.setText(note.get(0).description_collection);
                edt_note_to_buy.setText(note.get(0).description_to_buy);
                edt_note_to_sell.setText(note.get(0).description_to_sold);
                edt_note_to_exchange.setText(note.get(0).description_to_exchange);

                edt_note_catalog.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
                edt_note_collection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
                edt_note_to_buy.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
                edt_note_to_sell.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
                edt_note_to_exchange.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }

            // A zero price leaves the field's text as it is and greys the unit. A non-zero price
            // is written with two decimals in the default locale. For example, 12.5 becomes
            // "12.50", or "12,50" under a comma-decimal locale; the price watcher turns the comma
            // back into a dot before parsing.
            if (obj.collection.collection_price != 0.0)
            {
                edt_price_collection.setText(String.format(Locale.getDefault(),"%.2f", obj.collection.collection_price));
                tv_unit_collection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_unit_collection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }
            if (obj.collection.to_buy_price != 0.0)
            {
                edt_price_to_buy.setText(String.format(Locale.getDefault(), "%.2f", obj.collection.to_buy_price));
                tv_unit_to_buy.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_unit_to_buy.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }
            if (obj.collection.to_sold_price != 0.0)
            {
                edt_price_to_sell.setText(String.format(Locale.getDefault(), "%.2f", obj.collection.to_sold_price));
                tv_unit_to_sell.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_unit_to_sell.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            // Each counter is shown as a plain integer, formatted with the default locale like the
            // prices.
            tv_nb_collection_type1.setText(String.format(Locale.getDefault(),"%d", obj.collection.collection_nb_t1));
            tv_nb_collection_type2.setText(String.format(Locale.getDefault(),"%d", obj.collection.collection_nb_t2));
            tv_nb_collection_type3.setText(String.format(Locale.getDefault(),"%d", obj.collection.collection_nb_t3));
            tv_nb_to_buy_type1.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_buy_nb_t1));
            tv_nb_to_buy_type2.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_buy_nb_t2));
            tv_nb_to_buy_type3.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_buy_nb_t3));
            tv_nb_to_sell_type1.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_sold_nb_t1));
            tv_nb_to_sell_type2.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_sold_nb_t2));
            tv_nb_to_sell_type3.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_sold_nb_t3));
            tv_nb_to_exchange_type1.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_exchange_nb_t1));
            tv_nb_to_exchange_type2.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_exchange_nb_t2));
            tv_nb_to_exchange_type3.setText(String.format(Locale.getDefault(),"%d", obj.collection.to_exchange_nb_t3));
            // The price fields are always blue. Only their unit labels switch to gray when the
            // stored price is zero.
            edt_price_collection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            edt_price_to_buy.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            edt_price_to_sell.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            // The twelve counter blocks below all follow the same rule: a non-zero count is blue
            // and zero is dark gray. That covers three types for each of collection, to buy, to
            // sell and to exchange.
            if (obj.collection.collection_nb_t1 != 0)
            {
                tv_nb_collection_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_collection_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.collection_nb_t2 != 0)
            {
                tv_nb_collection_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_collection_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.collection_nb_t3 != 0)
            {
                tv_nb_collection_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_collection_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_buy_nb_t1 != 0)
            {
                tv_nb_to_buy_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_buy_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_buy_nb_t2 != 0)
            {
                tv_nb_to_buy_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_buy_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_buy_nb_t3 != 0)
            {
                tv_nb_to_buy_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_buy_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_sold_nb_t1 != 0)
            {
                tv_nb_to_sell_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_sell_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_sold_nb_t2 != 0)
            {
                tv_nb_to_sell_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_sell_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_sold_nb_t3 != 0)
            {
                tv_nb_to_sell_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_sell_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_exchange_nb_t1 != 0)
            {
                tv_nb_to_exchange_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_exchange_type1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_exchange_nb_t2 != 0)
            {
                tv_nb_to_exchange_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_exchange_type2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }

            if (obj.collection.to_exchange_nb_t3 != 0)
            {
                tv_nb_to_exchange_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }
            else
            {
                tv_nb_to_exchange_type3.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_gray));
            }
        }

        /**
         * Binds every view of the page, attaches the watchers once per view, lays out
         * manage-collection or detail mode, sets all click listeners, and then redraws through
         * updateView. A NullPointerException in the binding block is swallowed, so updateView and
         * super.onResume still run.
         */
        @Override
        public void onResume()
        {
            try
            {
                // Without a view nothing can be bound. The early return skips only the try block,
                // so updateView and super.onResume below still run.
                if (getView() == null)
                {
                    return;
                }
                tv_object_description = getView().findViewById(R.id.tv_object_description);

                final LinearLayout all_params_linearlayout = getView().findViewById(R.id.all_params_linearlayout);
                final LinearLayout manage_collection_linearlayout = getView().findViewById(R.id.manage_collection_linearlayout);
                // Syncs the two mode menu items with the current mode. It runs on every page
                // resume because the mode flag can change while this activity is away.
                updateMenuVisibility();

                final LinearLayout layout_collection = getView().findViewById(R.id.layout_collection);
                final LinearLayout layout_to_buy = getView().findViewById(R.id.layout_to_buy);
                final LinearLayout layout_to_sell = getView().findViewById(R.id.layout_to_sell);
                final LinearLayout layout_to_exchange = getView().findViewById(R.id.layout_to_exchange);

                // The view fields are looked up again on each resume, so they always point into
                // the current view hierarchy after the pager recreates a page.
                edt_note_catalog = getView().findViewById(R.id.edt_note_catalog);

                edt_note_collection = getView().findViewById(R.id.edt_note_collection);
                edt_price_collection = getView().findViewById(R.id.edt_price_collection);
                tv_unit_collection = getView().findViewById(R.id.tv_unit_collection);
                final LinearLayout layout_collection_type1 = getView().findViewById(R.id.layout_collection_type1);
                final LinearLayout layout_collection_type2 = getView().findViewById(R.id.layout_collection_type2);
                final LinearLayout layout_collection_type3 = getView().findViewById(R.id.layout_collection_type3);
                tv_nb_collection_type1 = getView().findViewById(R.id.tv_nb_collection_type1);
                tv_nb_collection_type2 = getView().findViewById(R.id.tv_nb_collection_type2);
                tv_nb_collection_type3 = getView().findViewById(R.id.tv_nb_collection_type3);
                TextView tv_title_collection_type1 = getView().findViewById(R.id.tv_title_collection_type1);
                TextView tv_title_collection_type2 = getView().findViewById(R.id.tv_title_collection_type2);
                TextView tv_title_collection_type3 = getView().findViewById(R.id.tv_title_collection_type3);
                ImageView img_minus_collection_type1 = getView().findViewById(R.id.img_minus_collection_type1);
                ImageView img_plus_collection_type1 = getView().findViewById(R.id.img_plus_collection_type1);
                ImageView img_minus_collection_type2 = getView().findViewById(R.id.img_minus_collection_type2);
                ImageView img_plus_collection_type2 = getView().findViewById(R.id.img_plus_collection_type2);
                ImageView img_minus_collection_type3 = getView().findViewById(R.id.img_minus_collection_type3);
                ImageView img_plus_collection_type3 = getView().findViewById(R.id.img_plus_collection_type3);

                edt_note_to_buy = getView().findViewById(R.id.edt_note_to_buy);
                edt_price_to_buy = getView().findViewById(R.id.edt_price_to_buy);
                tv_unit_to_buy = getView().findViewById(R.id.tv_unit_to_buy);
                final LinearLayout layout_to_buy_type1 = getView().findViewById(R.id.layout_to_buy_type1);
                final LinearLayout layout_to_buy_type2 = getView().findViewById(R.id.layout_to_buy_type2);
                final LinearLayout layout_to_buy_type3 = getView().findViewById(R.id.layout_to_buy_type3);
                tv_nb_to_buy_type1 = getView().findViewById(R.id.tv_nb_to_buy_type1);
                tv_nb_to_buy_type2 = getView().findViewById(R.id.tv_nb_to_buy_type2);
                tv_nb_to_buy_type3 = getView().findViewById(R.id.tv_nb_to_buy_type3);
                TextView tv_title_to_buy_type1 = getView().findViewById(R.id.tv_title_to_buy_type1);
                TextView tv_title_to_buy_type2 = getView().findViewById(R.id.tv_title_to_buy_type2);
                TextView tv_title_to_buy_type3 = getView().findViewById(R.id.tv_title_to_buy_type3);
                ImageView img_minus_to_buy_type1 = getView().findViewById(R.id.img_minus_to_buy_type1);
                ImageView img_plus_to_buy_type1 = getView().findViewById(R.id.img_plus_to_buy_type1);
                ImageView img_minus_to_buy_type2 = getView().findViewById(R.id.img_minus_to_buy_type2);
                ImageView img_plus_to_buy_type2 = getView().findViewById(R.id.img_plus_to_buy_type2);
                ImageView img_minus_to_buy_type3 = getView().findViewById(R.id.img_minus_to_buy_type3);
                ImageView img_plus_to_buy_type3 = getView().findViewById(R.id.img_plus_to_buy_type3);

                edt_note_to_sell = getView().findViewById(R.id.edt_note_to_sell);
                edt_price_to_sell = getView().findViewById(R.id.edt_price_to_sell);
                tv_unit_to_sell = getView().findViewById(R.id.tv_unit_to_sell);
                final LinearLayout layout_to_sell_type1 = getView().findViewById(R.id.layout_to_sell_type1);
                final LinearLayout layout_to_sell_type2 = getView().findViewById(R.id.layout_to_sell_type2);
                final LinearLayout layout_to_sell_type3 = getView().findViewById(R.id.layout_to_sell_type3);
                tv_nb_to_sell_type1 = getView().findViewById(R.id.tv_nb_to_sell_type1);
                tv_nb_to_sell_type2 = getView().findViewById(R.id.tv_nb_to_sell_type2);
                tv_nb_to_sell_type3 = getView().findViewById(R.id.tv_nb_to_sell_type3);
                TextView tv_title_to_sell_type1 = getView().findViewById(R.id.tv_title_to_sell_type1);
                TextView tv_title_to_sell_type2 = getView().findViewById(R.id.tv_title_to_sell_type2);
                TextView tv_title_to_sell_type3 = getView().findViewById(R.id.tv_title_to_sell_type3);
                ImageView img_minus_to_sell_type1 = getView().findViewById(R.id.img_minus_to_sell_type1);
                ImageView img_plus_to_sell_type1 = getView().findViewById(R.id.img_plus_to_sell_type1);
                ImageView img_minus_to_sell_type2 = getView().findViewById(R.id.img_minus_to_sell_type2);
                ImageView img_plus_to_sell_type2 = getView().findViewById(R.id.img_plus_to_sell_type2);
                ImageView img_minus_to_sell_type3 = getView().findViewById(R.id.img_minus_to_sell_type3);
                ImageView img_plus_to_sell_type3 = getView().findViewById(R.id.img_plus_to_sell_type3);

                edt_note_to_exchange = getView().findViewById(R.id.edt_note_to_exchange);
                final LinearLayout layout_to_exchange_type1 = getView().findViewById(R.id.layout_to_exchange_type1);
                final LinearLayout layout_to_exchange_type2 = getView().findViewById(R.id.layout_to_exchange_type2);
                final LinearLayout layout_to_exchange_type3 = getView().findViewById(R.id.layout_to_exchange_type3);
                tv_nb_to_exchange_type1 = getView().findViewById(R.id.tv_nb_to_exchange_type1);
                tv_nb_to_exchange_type2 = getView().findViewById(R.id.tv_nb_to_exchange_type2);
                tv_nb_to_exchange_type3 = getView().findViewById(R.id.tv_nb_to_exchange_type3);
                TextView tv_title_to_exchange_type1 = getView().findViewById(R.id.tv_title_to_exchange_type1);
                TextView tv_title_to_exchange_type2 = getView().findViewById(R.id.tv_title_to_exchange_type2);
                TextView tv_title_to_exchange_type3 = getView().findViewById(R.id.tv_title_to_exchange_type3);
                ImageView img_minus_to_exchange_type1 = getView().findViewById(R.id.img_minus_to_exchange_type1);
                ImageView img_plus_to_exchange_type1 = getView().findViewById(R.id.img_plus_to_exchange_type1);
                ImageView img_minus_to_exchange_type2 = getView().findViewById(R.id.img_minus_to_exchange_type2);
                ImageView img_plus_to_exchange_type2 = getView().findViewById(R.id.img_plus_to_exchange_type2);
                ImageView img_minus_to_exchange_type3 = getView().findViewById(R.id.img_minus_to_exchange_type3);
                ImageView img_plus_to_exchange_type3 = getView().findViewById(R.id.img_plus_to_exchange_type3);

                // These watchers are attached before updateView runs at the end of onResume, so
                // the setText calls in updateAllCollection also fire them and write the shown
                // values back to collection_table and the notes. They are attached once per view.
                if (watchedView != getView())
                {
                    watchedView = getView();
                // Parses the typed collection price and stores it in obj.collection and in
                // collection_table, matching the row by object reference. A comma becomes a dot
                // first, so "12,50" is saved as 12.5. Empty or non-numeric text, such as "", "-"
                // or "abc", saves 0. An update that matches no row changes nothing and inserts
                // nothing.
                edt_price_collection.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        String sPrice = edt_price_collection.getText().toString().trim();
                        try
                        {
                            sPrice = sPrice.replace(",", ".");
                            obj.collection.collection_price = Double.parseDouble(sPrice);
                        }
                        catch (NumberFormatException e)
                        {
                            obj.collection.collection_price = 0;
                        }
                        values.put("collection_price", obj.collection.collection_price);
                        db.update("collection_table", values, " collection_object_reference=?", new String[]{String.valueOf(obj.reference)});
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                // Same parse-and-save rule as the collection price, applied to to_buy_price: comma
                // to dot, and unparsable text stored as 0.
                edt_price_to_buy.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        String sPrice = edt_price_to_buy.getText().toString().trim();
                        try
                        {
                            sPrice = sPrice.replace(",", ".");
                            obj.collection.to_buy_price = Double.parseDouble(sPrice);
                        }
                        catch (NumberFormatException e)
                        {
                            obj.collection.to_buy_price = 0;
                        }
                        values.put("to_buy_price", obj.collection.to_buy_price);
                        db.update("collection_table", values, " collection_object_reference=?", new String[]{String.valueOf(obj.reference)});
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                // Same parse-and-save rule again, for the to-sell field. The value is stored in
                // to_sold_price.
                edt_price_to_sell.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        String sPrice = edt_price_to_sell.getText().toString().trim();
                        try
                        {
                            sPrice = sPrice.replace(",", ".");
                            obj.collection.to_sold_price = Double.parseDouble(sPrice);
                        }
                        catch (NumberFormatException e)
                        {
                            obj.collection.to_sold_price = 0;
                        }
                        values.put("to_sold_price", obj.collection.to_sold_price);
                        db.update("collection_table", values, " collection_object_reference=?", new String[]{String.valueOf(obj.reference)});
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                // Saves the trimmed catalog note text as the CATALOGS note of this object. It
                // updates the first existing note row by id, or creates one when none exists yet.
                // Each of the five note watchers follows this pattern with its own ViewMode.
                edt_note_catalog.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        String sDescription = edt_note_catalog.getText().toString().trim();
                        if (note.size() > 0)
                        {
                            NoteBean.UpdateNote(note.get(0).getId(), obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.CATALOGS);
                        }
                        else
                        {
                            NoteBean.CreateNote(obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.CATALOGS);
                        }
                        // Re-reads the notes right after a create, so the next keystroke finds the
                        // new row and updates it instead of creating another one.
                        note = NoteBean.fetchFromReference(obj.catalogReference, obj.sublevelReference, obj.reference);

                        // Refreshes the global note list so other screens see the edit without
                        // reloading it themselves.
                        MbcApplication._NoteBeans = NoteBean.fetchAll();

                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                // Collection note: the same update-or-create flow, tagged with
                // ViewMode.COLLECTION.
                edt_note_collection.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        String sDescription = edt_note_collection.getText().toString().trim();
                        if (note.size() > 0)
                        {
                            NoteBean.UpdateNote(note.get(0).getId(), obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.COLLECTION);
                        }
                        else
                        {
                            NoteBean.CreateNote(obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.COLLECTION);
                        }
                        note = NoteBean.fetchFromReference(obj.catalogReference, obj.sublevelReference, obj.reference);

                        MbcApplication._NoteBeans = NoteBean.fetchAll();

                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                // To-buy note: the same update-or-create flow, tagged with ViewMode.TO_BUY.
                edt_note_to_buy.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        String sDescription = edt_note_to_buy.getText().toString().trim();
                        if (note.size() > 0)
                        {
                            NoteBean.UpdateNote(note.get(0).getId(), obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.TO_BUY);
                        }
                        else
                        {
                            NoteBean.CreateNote(obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.TO_BUY);
                        }
                        note = NoteBean.fetchFromReference(obj.catalogReference, obj.sublevelReference, obj.reference);

                        MbcApplication._NoteBeans = NoteBean.fetchAll();

                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                // To-sell note: the same update-or-create flow, tagged with ViewMode.TO_SOLD.
                edt_note_to_sell.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        String sDescription = edt_note_to_sell.getText().toString().trim();
                        if (note.size() > 0)
                        {
                            NoteBean.UpdateNote(note.get(0).getId(), obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.TO_SOLD);
                        }
                        else
                        {
                            NoteBean.CreateNote(obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.TO_SOLD);
                        }
                        note = NoteBean.fetchFromReference(obj.catalogReference, obj.sublevelReference, obj.reference);

                        MbcApplication._NoteBeans = NoteBean.fetchAll();

                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                // To-exchange note: the same update-or-create flow, tagged with
                // ViewMode.TO_EXCHANGE.
                edt_note_to_exchange.addTextChangedListener(new TextWatcher()
                {
                    public void afterTextChanged(Editable editable)
                    {
                        String sDescription = edt_note_to_exchange.getText().toString().trim();
                        if (note.size() > 0)
                        {
                            NoteBean.UpdateNote(note.get(0).getId(), obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.TO_EXCHANGE);
                        }
                        else
                        {
                            NoteBean.CreateNote(obj.catalogReference, obj.sublevelReference, obj.reference, sDescription, MbcApplication.ViewMode.TO_EXCHANGE);
                        }
                        note = NoteBean.fetchFromReference(obj.catalogReference, obj.sublevelReference, obj.reference);

                        MbcApplication._NoteBeans = NoteBean.fetchAll();

                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                });
                }

                // Finds the parameter slots typed "PRICE" to title the three counter rows of each
                // section. For example, if slots 2, 5 and 7 are PRICE, the titles are
                // arrays_param[2], [5] and [7], and the unit comes from slot 7. A fourth PRICE
                // slot is ignored, and its unit is not taken either.
                String sPrice01 = "";
                String sPrice02 = "";
                String sPrice03 = "";
                String sPriceUnit = "";
                // The loop reads ten entries, so the three parameter arrays must hold at least ten
                // items.
                for (int nCount = 0; nCount < 10; nCount++)
                {
                    if (MbcApplication.arrays_type_param[nCount].equals("PRICE"))
                    {
                        if (sPrice01.isEmpty())
                        {
                            sPrice01 = MbcApplication.arrays_param[nCount];
                            sPriceUnit = MbcApplication.arrays_unit_param[nCount];
                        }
                        else if (sPrice02.isEmpty())
                        {
                            sPrice02 = MbcApplication.arrays_param[nCount];
                            sPriceUnit = MbcApplication.arrays_unit_param[nCount];
                        }
                        else if (sPrice03.isEmpty())
                        {
                            sPrice03 = MbcApplication.arrays_param[nCount];
                            sPriceUnit = MbcApplication.arrays_unit_param[nCount];
                        }
                    }
                }

                // Manage-collection mode shows the notes, prices and counters and hides the
                // parameter list. Detail mode, in the else branch, does the reverse.
                if (MbcApplication._ModeDetailOrManageCollection)
                {
                    // The description is cut to two lines to leave room for the collection blocks.
                    tv_object_description.setMaxLines(2);
                    all_params_linearlayout.setVisibility(View.GONE);
                    manage_collection_linearlayout.setVisibility(View.VISIBLE);

                    // A section is shown only when its mode label string is non-empty in the
                    // current resources. Each of the four sections is gated by its own string.
                    if (getString(R.string.change_mode_choice_collection).length() == 0)
                    {
                        layout_collection.setVisibility(View.GONE);
                    }
                    else
                    {
                        layout_collection.setVisibility(View.VISIBLE);
                        tv_unit_collection.setText(sPriceUnit);

                        // A counter row stays visible only when a matching PRICE parameter was
                        // found. With one PRICE slot, only the type 1 rows remain.
                        if (sPrice01.isEmpty())
                        {
                            layout_collection_type1.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_collection_type1.setText(sPrice01);
                        }
                        if (sPrice02.isEmpty())
                        {
                            layout_collection_type2.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_collection_type2.setText(sPrice02);
                        }
                        if (sPrice03.isEmpty())
                        {
                            layout_collection_type3.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_collection_type3.setText(sPrice03);
                        }
                    }

                    // To-buy section: the same gating by its label string, with unit and row
                    // titles taken from the PRICE scan.
                    if (getString(R.string.change_mode_choice_to_buy).length() == 0)
                    {
                        layout_to_buy.setVisibility(View.GONE);
                    }
                    else
                    {
                        layout_to_buy.setVisibility(View.VISIBLE);
                        tv_unit_to_buy.setText(sPriceUnit);
                        if (sPrice01.isEmpty())
                        {
                            layout_to_buy_type1.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_buy_type1.setText(sPrice01);
                        }
                        if (sPrice02.isEmpty())
                        {
                            layout_to_buy_type2.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_buy_type2.setText(sPrice02);
                        }
                        if (sPrice03.isEmpty())
                        {
                            layout_to_buy_type3.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_buy_type3.setText(sPrice03);
                        }
                    }

                    // To-sell section: gated by the to_sold label string, laid out the same way.
                    if (getString(R.string.change_mode_choice_to_sold).length() == 0)
                    {
                        layout_to_sell.setVisibility(View.GONE);
                    }
                    else
                    {
                        layout_to_sell.setVisibility(View.VISIBLE);
                        tv_unit_to_sell.setText(sPriceUnit);
                        if (sPrice01.isEmpty())
                        {
                            layout_to_sell_type1.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_sell_type1.setText(sPrice01);
                        }
                        if (sPrice02.isEmpty())
                        {
                            layout_to_sell_type2.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_sell_type2.setText(sPrice02);
                        }
                        if (sPrice03.isEmpty())
                        {
                            layout_to_sell_type3.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_sell_type3.setText(sPrice03);
                        }
                    }

                    // The exchange section gets row titles but no unit text, since it has no price
                    // field.
                    if (getString(R.string.change_mode_choice_to_exchange).length() == 0)
                    {
                        layout_to_exchange.setVisibility(View.GONE);
                    }
                    else
                    {
                        layout_to_exchange.setVisibility(View.VISIBLE);
                        if (sPrice01.isEmpty())
                        {
                            layout_to_exchange_type1.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_exchange_type1.setText(sPrice01);
                        }
                        if (sPrice02.isEmpty())
                        {
                            layout_to_exchange_type2.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_exchange_type2.setText(sPrice02);
                        }
                        if (sPrice03.isEmpty())
                        {
                            layout_to_exchange_type3.setVisibility(View.GONE);
                        }
                        else
                        {
                            tv_title_to_exchange_type3.setText(sPrice03);
                        }
                    }
                }
                else
                {
                    // Detail mode shows the whole description: no line limit and no ellipsis.
                    tv_object_description.setMaxLines(Integer.MAX_VALUE);
                    tv_object_description.setEllipsize(null);
                    all_params_linearlayout.setVisibility(View.VISIBLE);
                    manage_collection_linearlayout.setVisibility(View.GONE);
                }

                // Every tappable view of the page routes to onClick. The listeners are set again
                // on each resume because the view may be new.
                tv_object_description.setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_from_pickit).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_from_camera).setOnClickListener(this);
                getView().findViewById(R.id.imageView_modify_picture).setOnClickListener(this);
                getView().findViewById(R.id.imageView_remove_picture).setOnClickListener(this);
                getView().findViewById(R.id.imageView_popup).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_1).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_2).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_3).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_4).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_5).setOnClickListener(this);
                getView().findViewById(R.id.img_minus_collection_type1).setOnClickListener(this);
                img_minus_collection_type1.setOnClickListener(this);
                img_plus_collection_type1.setOnClickListener(this);
                img_minus_collection_type2.setOnClickListener(this);
                img_plus_collection_type2.setOnClickListener(this);
                img_minus_collection_type3.setOnClickListener(this);
                img_plus_collection_type3.setOnClickListener(this);
                img_minus_to_buy_type1.setOnClickListener(this);
                img_plus_to_buy_type1.setOnClickListener(this);
                img_minus_to_buy_type2.setOnClickListener(this);
                img_plus_to_buy_type2.setOnClickListener(this);
                img_minus_to_buy_type3.setOnClickListener(this);
                img_plus_to_buy_type3.setOnClickListener(this);
                img_minus_to_sell_type1.setOnClickListener(this);
                img_plus_to_sell_type1.setOnClickListener(this);
                img_minus_to_sell_type2.setOnClickListener(this);
                img_plus_to_sell_type2.setOnClickListener(this);
                img_minus_to_sell_type3.setOnClickListener(this);
                img_plus_to_sell_type3.setOnClickListener(this);
                img_minus_to_exchange_type1.setOnClickListener(this);
                img_plus_to_exchange_type1.setOnClickListener(this);
                img_minus_to_exchange_type2.setOnClickListener(this);
                img_plus_to_exchange_type2.setOnClickListener(this);
                img_minus_to_exchange_type3.setOnClickListener(this);
                img_plus_to_exchange_type3.setOnClickListener(this);
            }
            catch (NullPointerException e)
            {
                // ignored
            }
            // Runs after the watchers are attached, so its setText calls reach them. It also runs
            // even when the binding block above failed.
            updateView();
            super.onResume();
        }

        /**
         * Keeps the picture selection and the object index across recreation; onCreateView reads
         * these three keys back.
         */
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState)
        {
            super.onSaveInstanceState(savedInstanceState);
            savedInstanceState.putInt("nCurrentPicture", nCurrentPicture);
            savedInstanceState.putInt("nMaxPicture", nMaxPicture);
            savedInstanceState.putInt("nNumObject", nNumObject);
        }

        /**
         * Handles every tap on the page by comparing the view id against each button in turn.
         * Picture taps change nCurrentPicture and redraw the picture. Counter taps change the
         * collection by one and redraw the collection figures.
         */
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.imageView_picture_from_pickit)
            {
                // An object holds at most five pictures. Adding is allowed only while the fifth
                // slot is null or empty; otherwise a limit toast is shown.
                if ((MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5 == null) || (MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5.length() == 0))
                {
                    try
                    {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Opens any app that can return an openable image. The result arrives in
                        // onActivityResult under request code 996, where the Uri is handed to
                        // PickiT.
                        startActivityForResult(intent, 996);
                    }
                    catch (ActivityNotFoundException er)
                    {
                        // Shown when no app on the device handles ACTION_GET_CONTENT for images.
                        Toast.makeText(this.getContext(), R.string.install_file_chooser, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(MbcApplication.getAppContext(), MbcApplication.getAppContext().getString(R.string.add_picture_limit_reached),
                                   Toast.LENGTH_LONG).show();
                }
            }
            // Sends the currently shown picture to EditPictureActivity. Only file names containing
            // the prefix_catalog_perso string can be edited; any other picture gets a forbidden
            // toast.
            if (v.getId() == R.id.imageView_modify_picture)
            {
                final Intent intent = new Intent(MbcApplication.getAppContext(), EditPictureActivity.class);
                String sPicture = "";

                if (nCurrentPicture == 0)
                {
                    sPicture = MbcApplication._ObjectBeans.get(nNumObject).picture_filename;
                }

                if (nCurrentPicture == 1)
                {
                    sPicture = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_2;
                }

                if (nCurrentPicture == 2)
                {
                    sPicture = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_3;
                }

                if (nCurrentPicture == 3)
                {
                    sPicture = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_4;
                }

                if (nCurrentPicture == 4)
                {
                    sPicture = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5;
                }
                if (!sPicture.contains(MbcApplication.getAppContext().getString(R.string.prefix_catalog_perso)))
                {
                    Toast.makeText(MbcApplication.getAppContext(), getString(R.string.modify_official_picture_is_forbidden), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The full path joins the picture folder, the perso folder, the catalog
                    // reference, the sublevel reference and the file name. For example, folder
                    // "/x", perso folder "p", catalog "C1", sublevel "S2" and file "f.jpg" give
                    // "/x/p/C1/S2/f.jpg".
                    intent.putExtra(EXTRA_MESSAGE_CROP_PICTURE_FILENAME,
                                    MbcApplication.getCurrentPictureFolder() +
                                            "/" +
                                            MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" +
                                            MbcApplication._ObjectBeans.get(nNumObject).catalogReference + "/" +
                                            MbcApplication._ObjectBeans.get(nNumObject).sublevelReference + "/" +
                                            sPicture);
                    startActivity(intent);
                }
            }
            if (v.getId() == R.id.imageView_picture_from_camera)
            {
                // The camera path uses the same five-picture limit as the file picker. With no
                // output Uri, the camera returns a small bitmap in the "data" extra, which
                // onActivityResult saves.
                if ((MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5 == null) || (MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5.length() == 0))
                {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, MbcApplication.PICTURE_FROM_CAMERA);
                }
                else
                {
                    Toast.makeText(MbcApplication.getAppContext(), MbcApplication.getAppContext().getString(R.string.add_picture_limit_reached),
                                   Toast.LENGTH_LONG).show();
                }
            }
            if (v.getId() == R.id.imageView_remove_picture)
            {
                removeCurrentPicture();
            }
            if (v.getId() == R.id.imageView_popup)
            {
                editObject();
            }
            // Tapping the n-th marker shows picture n, counting from the first slot. Its next
            // picture appears on the right in two-picture mode.
            if (v.getId() == R.id.imageView_picture_1)
            {
                nCurrentPicture = 0;
                updateCurrentPicture();
            }
            if (v.getId() == R.id.imageView_picture_2)
            {
                nCurrentPicture = 1;
                updateCurrentPicture();
            }
            if (v.getId() == R.id.imageView_picture_3)
            {
                nCurrentPicture = 2;
                updateCurrentPicture();
            }
            if (v.getId() == R.id.imageView_picture_4)
            {
                nCurrentPicture = 3;
                updateCurrentPicture();
            }
            if (v.getId() == R.id.imageView_picture_5)
            {
                nCurrentPicture = 4;
                updateCurrentPicture();
            }
            else if (v.getId() == R.id.imageView_picture_5)
            {
                nCurrentPicture = 4;
                updateCurrentPicture();
            }
            // Each plus or minus button calls changeCollection with a delta of +1 or -1 and a
            // fixed selector number for its section and type row. updateAllCollection then redraws
            // every counter and price from obj.collection.
            if (v.getId() == R.id.img_minus_collection_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 4);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_collection_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 4);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_collection_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 5);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_collection_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 5);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_collection_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 6);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_collection_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 6);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_buy_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 8);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_buy_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 8);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_buy_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 9);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_buy_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 9);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_buy_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 10);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_buy_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 10);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_sell_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 12);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_sell_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 12);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_sell_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 13);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_sell_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 13);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_sell_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 14);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_sell_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 14);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_exchange_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 16);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_exchange_type1)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 16);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_exchange_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 17);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_exchange_type2)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 17);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_minus_to_exchange_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, -1, 18);
                updateAllCollection();
            }
            if (v.getId() == R.id.img_plus_to_exchange_type3)
            {
                obj.collection.changeCollection(obj.reference, obj.sublevelReference, obj.catalogReference, 1, 18);
                updateAllCollection();
            }
        }

        /**
         * Opens AddModifyElementActivity to modify an object. It acts on the global selected
         * object, catalog and sublevel, which the pager's page listener keeps in step with the
         * visible page. Only objects whose isObjectPerso is "P" can be edited; a null flag counts
         * as "" and shows the cannot-edit toast.
         */
        private void editObject()
        {
            try
            {
                if (getView() != null)
                {
                    String sPerso = MbcApplication._ObjectBean.isObjectPerso;
                    sPerso = (sPerso == null) ? "" : sPerso;
                    if (sPerso.equals("P"))
                    {
                        Intent intent = new Intent(getView().getContext(), AddModifyElementActivity.class);
                        intent.putExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE", "MODIFY_OBJECT");
                        intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF", MbcApplication._CatalogBean.reference);
                        intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME", MbcApplication._CatalogBean.name);
                        intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME", MbcApplication._CatalogBean.icon_filename);
                        intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", MbcApplication._SublevelBean.reference);
                        intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME", MbcApplication._SublevelBean.name);
                        intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF", MbcApplication._ObjectBean.reference);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(MbcApplication.getAppContext(), getString(R.string.cannot_edit_object), Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Collects a new picture from one of three sources: a camera thumbnail, a PickiT-picked
         * file, or a file path returned by another activity. Each source ends in addFromFile.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // Temporary file camera.jpg in the current picture folder. The camera result and the
            // PickiT callback both write to this same file.
            File picture_file = new File(MbcApplication.getCurrentPictureFolder());
            File picture_cropped_file = new File(picture_file, "camera.jpg");


            if (requestCode == MbcApplication.PICTURE_FROM_CAMERA) //camera
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // The camera thumbnail is written at JPEG quality 100 to the temporary file.
                    // Then addFromFile adds it to the object, and the temporary file is deleted
                    // afterwards.
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        try
                        {
                            Bitmap originalBitmap = (Bitmap) extras.getParcelable("data");
                            if (originalBitmap != null)
                            {
                                FileOutputStream fos = new FileOutputStream(picture_cropped_file);
                                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                originalBitmap.recycle();

                            }
                            addFromFile(picture_cropped_file.getAbsolutePath());
                            // The temporary file is removed only after addFromFile returns. A
                            // failed delete is logged and nothing else happens.
                            if ((picture_cropped_file.exists()) && !picture_cropped_file.delete())
                            {
                                Log.v("MBC", "Cannot delete " + picture_cropped_file.getAbsolutePath());
                            }


                        }
                        catch (IOException | NullPointerException e)
                        {
                            Toast.makeText(MbcApplication.getAppContext(),
                                           getString(R.string.error_while_add_picture),
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(MbcApplication.getAppContext(),
                                       getString(R.string.error_while_add_picture),
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Resolving the Uri to a file path is left to PickiT, which reports back through
            // PickiTonCompleteListener instead of returning a value here.
            if (requestCode == 996) //pickit
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    Uri selectedImageUri = data.getData();
                    pickiT.getPath(selectedImageUri, Build.VERSION.SDK_INT);
                }
            }

            // The chosen file's path arrives in the "result_exploreractivity_selected_filename"
            // extra and is added as is.
            if (requestCode == MbcApplication.PICTURE_FROM_FILE)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    addFromFile(data.getStringExtra("result_exploreractivity_selected_filename"));

                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Adds the file as the object's next picture through addPicture. On success it increments
         * nb_picture_perso on the sublevel and the catalog, redraws, and selects the new last
         * picture. On failure it shows an error toast and changes nothing.
         */
        private void addFromFile(String sPicture_filename)
        {
            if (MbcApplication._ObjectBeans.get(nNumObject).addPicture(MbcApplication.getAppContext(), sPicture_filename))
            {
                ArrayList<SublevelBean> ssb = SublevelBean.fetchFromSublevelReference(MbcApplication._ObjectBeans.get(nNumObject).sublevelReference);
                if (ssb.size() > 0)
                {
                    // The counter is stored as a string. "3" becomes "4", and a null counter
                    // starts at "1".
                    int nNbObjectPerso = (ssb.get(0).nb_picture_perso != null) ? Integer.parseInt(ssb.get(0).nb_picture_perso) + 1 : 1;
                    ssb.get(0).nb_picture_perso = String.valueOf(nNbObjectPerso);
                    ssb.get(0).persist();
                }
                ArrayList<CatalogBean> cb = CatalogBean.fetchFromCatalogReference(MbcApplication._ObjectBeans.get(nNumObject).catalogReference);
                if (cb.size() > 0)
                {
                    int nNbObjectPerso = (cb.get(0).nb_picture_perso != null) ? Integer.parseInt(cb.get(0).nb_picture_perso) + 1 : 1;
                    cb.get(0).nb_picture_perso = String.valueOf(nNbObjectPerso);
                    cb.get(0).persist();
                }
                MbcApplication._ObjectBeans.get(nNumObject).checkAllPictures();
                // updateView runs before the index is chosen because it recomputes nMaxPicture.
                // With three pictures after the add, nMaxPicture is 3 and the new picture at index
                // 2 is shown.
                updateView();
                nCurrentPicture = nMaxPicture - 1;
                if (nCurrentPicture >= nMaxPicture)
                {
                    nCurrentPicture = 0;
                }
                updateCurrentPicture();
            }
            else
            {
                Toast.makeText(this.getContext(), R.string.error_while_add_picture, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Removes the shown picture, but only when its file name contains the prefix_catalog_perso
         * string. On success it decrements nb_picture_perso on the sublevel and the catalog, then
         * redraws and clamps the selection into the new range.
         */
        private void removeCurrentPicture()
        {
            String sPicture_filename = "";

            if (nCurrentPicture == 0)
            {
                sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename;
            }

            if (nCurrentPicture == 1)
            {
                sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_2;
            }

            if (nCurrentPicture == 2)
            {
                sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_3;
            }

            if (nCurrentPicture == 3)
            {
                sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_4;
            }

            if (nCurrentPicture == 4)
            {
                sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5;
            }

            if (!sPicture_filename.contains(MbcApplication.getAppContext().getString(R.string.prefix_catalog_perso)))
            {
                Toast.makeText(MbcApplication.getAppContext(), getString(R.string.remove_official_picture_is_forbidden), Toast.LENGTH_LONG).show();
            }
            else if (MbcApplication._ObjectBeans.get(nNumObject).removePicture(MbcApplication.getAppContext(), sPicture_filename))
            {
                ArrayList<SublevelBean> ssb = SublevelBean.fetchFromSublevelReference(MbcApplication._ObjectBeans.get(nNumObject).sublevelReference);
                if (ssb.size() > 0)
                {
                    // A stored "4" becomes "3", and a null counter becomes "0".
                    int nNbObjectPerso = (ssb.get(0).nb_picture_perso != null) ? Integer.parseInt(ssb.get(0).nb_picture_perso) - 1 : 0;
                    ssb.get(0).nb_picture_perso = String.valueOf(nNbObjectPerso);
                    ssb.get(0).persist();
                }
                ArrayList<CatalogBean> cb = CatalogBean.fetchFromCatalogReference(MbcApplication._ObjectBeans.get(nNumObject).catalogReference);
                if (cb.size() > 0)
                {
                    int nNbObjectPerso = (cb.get(0).nb_picture_perso != null) ? Integer.parseInt(cb.get(0).nb_picture_perso) - 1 : 0;
                    cb.get(0).nb_picture_perso = String.valueOf(nNbObjectPerso);
                    cb.get(0).persist();
                }
                MbcApplication._ObjectBeans.get(nNumObject).checkAllPictures();
                updateView();
                // Removing slot index 4 of five leaves nMaxPicture at 4, so the index becomes 3.
                // Removing the only picture gives nMaxPicture 0, so the index goes to -1 and is
                // then raised to 0.
                if (nCurrentPicture > nMaxPicture - 1)
                {
                    nCurrentPicture = nMaxPicture - 1;
                }
                if (nCurrentPicture < 0)
                {
                    nCurrentPicture = 0;
                }

                updateCurrentPicture();
            }
        }

        /**
         * Full redraw of the page. It re-reads the object index from the arguments and reloads the
         * object and its notes. Then it applies full-screen mode, the picture toolbar and the
         * two-picture layout, and fills the parameters, the collection figures and the pictures.
         * Markers come last, so nMaxPicture reflects the object as it is now.
         */
        private void updateView()
        {

            nNumObject = (getArguments() != null) ? getArguments().getInt(PAGE_TYPE) : 0;
            obj = MbcApplication._ObjectBeans.get(nNumObject);
            note = NoteBean.fetchFromReference(obj.catalogReference, obj.sublevelReference, obj.reference);

            switchToFullScreen();
            showHidePictureToolbar();
            showHideTwoPictures();
            updateAllDescriptionsItem();
            updateAllCollection();
            updateCurrentPicture();
            updateMarkerAndArrowsVisibility();

        }

        /**
         * Two-picture mode shows the right image and hides both arrows. Single-picture mode hides
         * the right image and makes the arrows invisible, keeping their space in the layout.
         */
        private void showHideTwoPictures()
        {
            try
            {
                if (getView() != null)
                {
                    if (MbcApplication._bDisplayTwoPictures)
                    {
                        getView().findViewById(R.id.imageView_right).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.imageView_previous_picture).setVisibility(View.GONE);
                        getView().findViewById(R.id.imageView_next_picture).setVisibility(View.GONE);
                    }
                    else
                    {
                        getView().findViewById(R.id.imageView_right).setVisibility(View.GONE);
                        getView().findViewById(R.id.imageView_previous_picture).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.imageView_next_picture).setVisibility(View.INVISIBLE);
                    }
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Swaps the whole page between the full-screen layout and the normal object row, following
         * the shared bViewFullScreen flag.
         */
        private void switchToFullScreen()
        {
            try
            {
                if (getView() != null)
                {

                    if (bViewFullScreen)
                    {
                        getView().findViewById(R.id.LinearLayoutFullScreen).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.layout_object_row).setVisibility(View.GONE);
                    }
                    else
                    {
                        getView().findViewById(R.id.LinearLayoutFullScreen).setVisibility(View.GONE);
                        getView().findViewById(R.id.layout_object_row).setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Shows the picture toolbar only while the global toolbar flag is on; the manage-picture
         * menu item toggles that flag.
         */
        private void showHidePictureToolbar()
        {
            try
            {
                if (getView() != null)
                {
                    LinearLayout linearlayout_toolbar_picture = getView().findViewById(R.id.linearlayout_toolbar_picture);

                    if (MbcApplication._isManagePictureToolbarVisible)
                    {
                        linearlayout_toolbar_picture.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        linearlayout_toolbar_picture.setVisibility(View.GONE);
                    }
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Fills the description and the ten parameter rows. Slot i gets its name, unit and type
         * from the MbcApplication arrays and its position and hide rule from two resource arrays.
         * Each of these arrays must hold at least ten entries.
         */
        private void updateAllDescriptionsItem()
        {
            tv_object_description.setText(MbcApplication._ObjectBeans.get(nNumObject).description);
            String[] display_param_order = getResources().getStringArray(R.array.display_param_order);
            String[] hide_value_if_empty_or_0 = getResources().getStringArray(R.array.hide_value_if_empty_or_0);

            initParam(MbcApplication.arrays_param[0],
                      MbcApplication.arrays_unit_param[0],
                      MbcApplication.arrays_type_param[0],
                      display_param_order[0],
                      hide_value_if_empty_or_0[0],
                      MbcApplication._ObjectBeans.get(nNumObject).param_01);

            initParam(MbcApplication.arrays_param[1],
                      MbcApplication.arrays_unit_param[1],
                      MbcApplication.arrays_type_param[1],
                      display_param_order[1],
                      hide_value_if_empty_or_0[1],
                      MbcApplication._ObjectBeans.get(nNumObject).param_02);

            initParam(MbcApplication.arrays_param[2],
                      MbcApplication.arrays_unit_param[2],
                      MbcApplication.arrays_type_param[2],
                      display_param_order[2],
                      hide_value_if_empty_or_0[2],
                      MbcApplication._ObjectBeans.get(nNumObject).param_03);

            initParam(MbcApplication.arrays_param[3],
                      MbcApplication.arrays_unit_param[3],
                      MbcApplication.arrays_type_param[3],
                      display_param_order[3],
                      hide_value_if_empty_or_0[3],
                      MbcApplication._ObjectBeans.get(nNumObject).param_04);

            initParam(MbcApplication.arrays_param[4],
                      MbcApplication.arrays_unit_param[4],
                      MbcApplication.arrays_type_param[4],
                      display_param_order[4],
                      hide_value_if_empty_or_0[4],
                      MbcApplication._ObjectBeans.get(nNumObject).param_05);

            initParam(MbcApplication.arrays_param[5],
                      MbcApplication.arrays_unit_param[5],
                      MbcApplication.arrays_type_param[5],
                      display_param_order[5],
                      hide_value_if_empty_or_0[5],
                      MbcApplication._ObjectBeans.get(nNumObject).param_06);

            initParam(MbcApplication.arrays_param[6],
                      MbcApplication.arrays_unit_param[6],
                      MbcApplication.arrays_type_param[6],
                      display_param_order[6],
                      hide_value_if_empty_or_0[6],
                      MbcApplication._ObjectBeans.get(nNumObject).param_07);

            initParam(MbcApplication.arrays_param[7],
                      MbcApplication.arrays_unit_param[7],
                      MbcApplication.arrays_type_param[7],
                      display_param_order[7],
                      hide_value_if_empty_or_0[7],
                      MbcApplication._ObjectBeans.get(nNumObject).param_08);

            initParam(MbcApplication.arrays_param[8],
                      MbcApplication.arrays_unit_param[8],
                      MbcApplication.arrays_type_param[8],
                      display_param_order[8],
                      hide_value_if_empty_or_0[8],
                      MbcApplication._ObjectBeans.get(nNumObject).param_09);

            initParam(MbcApplication.arrays_param[9],
                      MbcApplication.arrays_unit_param[9],
                      MbcApplication.arrays_type_param[9],
                      display_param_order[9],
                      hide_value_if_empty_or_0[9],
                      MbcApplication._ObjectBeans.get(nNumObject).param_10);
        }

        /**
         * Shows the current picture on the left and in full screen, and the next slot's picture on
         * the right, and marks the current marker as focused. Each file is looked up first in the
         * catalog folder, then in the perso folder, and decoded sampled to 400 by 400. A missing
         * file or any exception shows the no_picture drawable.
         */
        private void updateCurrentPicture()
        {
            if (getView() != null)
            {
                ImageView imageView_left = getView().findViewById(R.id.imageView_left);
                ImageView imageView_right = getView().findViewById(R.id.imageView_right);
                ImageView imageFullScreen = getView().findViewById(R.id.imageFullScreen);
                ImageView imageView_picture_1 = getView().findViewById(R.id.imageView_picture_1);
                ImageView imageView_picture_2 = getView().findViewById(R.id.imageView_picture_2);
                ImageView imageView_picture_3 = getView().findViewById(R.id.imageView_picture_3);
                ImageView imageView_picture_4 = getView().findViewById(R.id.imageView_picture_4);
                ImageView imageView_picture_5 = getView().findViewById(R.id.imageView_picture_5);

                try
                {
                    // When the first slot is empty, the object is treated as having no pictures at
                    // all: all three image views get no_picture.
                    if (MbcApplication._ObjectBeans.get(nNumObject).picture_filename.length() > 0)
                    {
                        String sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename;
                        String sPicture_filename_2 = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_2;

                        // Every marker is reset to unfocused first, so only the current one ends
                        // up focused.
                        imageView_picture_1.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                        imageView_picture_2.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                        imageView_picture_3.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                        imageView_picture_4.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                        imageView_picture_5.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));

                        if (nCurrentPicture == 0)
                        {
                            sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename;
                            sPicture_filename_2 = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_2;
                            imageView_picture_1.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                        }

                        if (nCurrentPicture == 1)
                        {
                            sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_2;
                            sPicture_filename_2 = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_3;
                            imageView_picture_2.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                        }

                        if (nCurrentPicture == 2)
                        {
                            sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_3;
                            sPicture_filename_2 = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_4;
                            imageView_picture_3.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                        }

                        if (nCurrentPicture == 3)
                        {
                            sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_4;
                            sPicture_filename_2 = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5;
                            imageView_picture_4.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                        }

                        if (nCurrentPicture == 4)
                        {
                            sPicture_filename = MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5;
                            // The fifth slot has no following picture, so the right image falls
                            // back to no_picture.
                            sPicture_filename_2 = "";
                            imageView_picture_5.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                        }

                        if (sPicture_filename.length() > 0)
                        {
                            // Official pictures live under the catalog folder, then the catalog
                            // reference, then the sublevel reference. The same name under the
                            // perso folder is tried only when the first file does not exist.
                            File picture_filename_file = new File(MbcApplication.getCurrentPictureFolder() +
                                                                          "/" +
                                                                          MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" +
                                                                          MbcApplication._ObjectBeans.get(nNumObject).catalogReference + "/" +
                                                                          MbcApplication._ObjectBeans.get(nNumObject).sublevelReference);

                            File picture_filename_file_in_local = new File(picture_filename_file, sPicture_filename);
                            if (picture_filename_file_in_local.exists())
                            {
                                imageView_left.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                                imageFullScreen.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                            }
                            else
                            {

                                picture_filename_file = new File(MbcApplication.getCurrentPictureFolder() +
                                                                         "/" +
                                                                         MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" +
                                                                         MbcApplication._ObjectBeans.get(nNumObject).catalogReference + "/" +
                                                                         MbcApplication._ObjectBeans.get(nNumObject).sublevelReference);
                                picture_filename_file_in_local = new File(picture_filename_file, sPicture_filename);
                                if (picture_filename_file_in_local.exists())
                                {
                                    imageView_left.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                                    imageFullScreen.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                                }
                                else
                                {
                                    imageView_left.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                                    imageFullScreen.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                                }
                            }

                            picture_filename_file = new File(MbcApplication.getCurrentPictureFolder() +
                                                                     "/" +
                                                                     MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" +
                                                                     MbcApplication._ObjectBeans.get(nNumObject).catalogReference + "/" +
                                                                     MbcApplication._ObjectBeans.get(nNumObject).sublevelReference);
                            picture_filename_file_in_local = new File(picture_filename_file, sPicture_filename_2);
                            // An empty next-slot name means there is no second picture, so the
                            // right image shows no_picture.
                            if (sPicture_filename_2.length() == 0)
                            {
                                imageView_right.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));

                            }
                            else if (picture_filename_file_in_local.exists())
                            {
                                imageView_right.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                                // When full screen was opened from the right image, the
                                // full-screen view is overwritten with this second picture. That
                                // replaces the first picture set just above.
                                if (bFullScreenPictureTwo)
                                {
                                    imageFullScreen.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                                }
                            }
                            else
                            {

                                picture_filename_file = new File(MbcApplication.getCurrentPictureFolder() +
                                                                         "/" +
                                                                         MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" +
                                                                         MbcApplication._ObjectBeans.get(nNumObject).catalogReference + "/" +
                                                                         MbcApplication._ObjectBeans.get(nNumObject).sublevelReference);
                                picture_filename_file_in_local = new File(picture_filename_file, sPicture_filename_2);

                                if (picture_filename_file_in_local.exists())
                                {
                                    imageView_right.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                                    if (bFullScreenPictureTwo)
                                    {
                                        imageFullScreen.setImageBitmap(Utils.decodeSampledBitmapFromFile(picture_filename_file_in_local.getPath(), 400, 400));
                                    }
                                }
                                else
                                {
                                    imageView_right.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));

                                }
                            }

                        }
                        else
                        {
                            imageView_left.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                            imageView_right.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                            imageFullScreen.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                        }
                    }
                    else
                    {
                        imageView_left.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                        imageView_right.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                        imageFullScreen.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                    }
                }
                catch (Exception e)
                {
                    // On any failure, all three image views show no_picture, so a stale picture
                    // from the previous redraw is never left on screen.
                    imageView_left.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                    imageView_right.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                    imageFullScreen.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                    e.printStackTrace();
                }
            }
        }

        /**
         * Shows a marker for each filled picture slot and sets nMaxPicture to the number of the
         * last filled slot. For example, with slots 1, 2 and 3 filled, nMaxPicture is 3. Each
         * later filled slot overwrites the count of an earlier one.
         */
        private void updateMarkerAndArrowsVisibility()
        {
            if (getView() != null)
            {
                ImageView imageView_picture_1 = getView().findViewById(R.id.imageView_picture_1);
                ImageView imageView_picture_2 = getView().findViewById(R.id.imageView_picture_2);
                ImageView imageView_picture_3 = getView().findViewById(R.id.imageView_picture_3);
                ImageView imageView_picture_4 = getView().findViewById(R.id.imageView_picture_4);
                ImageView imageView_picture_5 = getView().findViewById(R.id.imageView_picture_5);

                if ((MbcApplication._ObjectBeans.get(nNumObject).picture_filename == null) || (MbcApplication._ObjectBeans.get(nNumObject).picture_filename.length() == 0))
                {
                    imageView_picture_1.setVisibility(View.GONE);
                    nMaxPicture = 0;
                }
                else
                {
                    imageView_picture_1.setVisibility(View.VISIBLE);
                    nMaxPicture = 1;
                }

                // An empty second slot hides the first marker too, so an object with a single
                // picture shows no marker at all.
                if ((MbcApplication._ObjectBeans.get(nNumObject).picture_filename_2 == null) || (MbcApplication._ObjectBeans.get(nNumObject).picture_filename_2.length() == 0))
                {
                    imageView_picture_1.setVisibility(View.GONE);
                    imageView_picture_2.setVisibility(View.GONE);
                }
                else
                {
                    imageView_picture_2.setVisibility(View.VISIBLE);
                    nMaxPicture = 2;
                }

                if ((MbcApplication._ObjectBeans.get(nNumObject).picture_filename_3 == null) || (MbcApplication._ObjectBeans.get(nNumObject).picture_filename_3.length() == 0))
                {
                    imageView_picture_3.setVisibility(View.GONE);
                }
                else
                {
                    imageView_picture_3.setVisibility(View.VISIBLE);
                    nMaxPicture = 3;
                }

                if ((MbcApplication._ObjectBeans.get(nNumObject).picture_filename_4 == null) || (MbcApplication._ObjectBeans.get(nNumObject).picture_filename_4.length() == 0))
                {
                    imageView_picture_4.setVisibility(View.GONE);
                }
                else
                {
                    imageView_picture_4.setVisibility(View.VISIBLE);
                    nMaxPicture = 4;
                }

                if ((MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5 == null) || (MbcApplication._ObjectBeans.get(nNumObject).picture_filename_5.length() == 0))
                {
                    imageView_picture_5.setVisibility(View.GONE);
                }
                else
                {
                    imageView_picture_5.setVisibility(View.VISIBLE);
                    nMaxPicture = 5;
                }
            }
        }

        /**
         * Puts one parameter into the title and value text view pair chosen by its display order,
         * "1" through "10". A PRICE title is prefixed with the type_price string and a space. The
         * value text comes from Utils.Convert with the unit, type and hide rule, plus "YES" as the
         * last argument.
         */
        private void initParam(String param_name, String param_unit, String param_type, String display_order, String hide_if_empty_or_zero, String param_value)
        {
            int nTextViewIdValue = 0;
            int nTextViewIdTitle = 0;
            switch (display_order)
            {
                case "1":
                    nTextViewIdTitle = R.id.textView5;
                    nTextViewIdValue = R.id.textView4;
                    break;
                case "2":
                    nTextViewIdTitle = R.id.textView7;
                    nTextViewIdValue = R.id.textView6;
                    break;
                case "3":
                    nTextViewIdTitle = R.id.textView9;
                    nTextViewIdValue = R.id.textView8;
                    break;
                case "4":
                    nTextViewIdTitle = R.id.textView11;
                    nTextViewIdValue = R.id.textView10;
                    break;
                case "5":
                    nTextViewIdTitle = R.id.textView13;
                    nTextViewIdValue = R.id.textView12;
                    break;
                case "6":
                    nTextViewIdTitle = R.id.textView15;
                    nTextViewIdValue = R.id.textView14;
                    break;
                case "7":
                    nTextViewIdTitle = R.id.textView17;
                    nTextViewIdValue = R.id.textView16;
                    break;
                case "8":
                    nTextViewIdTitle = R.id.textView19;
                    nTextViewIdValue = R.id.textView18;
                    break;
                case "9":
                    nTextViewIdTitle = R.id.textView21;
                    nTextViewIdValue = R.id.textView20;
                    break;
                case "10":
                    nTextViewIdTitle = R.id.textView23;
                    nTextViewIdValue = R.id.textView22;
                    break;
            }

            if (getView() != null)
            {
                TextView tv_material_value = getView().findViewById(nTextViewIdValue);
                TextView tv_material_title = getView().findViewById(nTextViewIdTitle);


                // A null or empty parameter name hides both its title and its value.
                if (param_name == null)
                {
                    tv_material_title.setVisibility(View.GONE);
                    tv_material_value.setVisibility(View.GONE);
                }
                else if (param_name.length() == 0)
                {
                    tv_material_title.setVisibility(View.GONE);
                    tv_material_value.setVisibility(View.GONE);
                }
                else
                {
                    tv_material_title.setText((param_type.equals("PRICE")) ? getString(R.string.type_price) + " " + param_name : param_name);
                    tv_material_value.setText(Utils.Convert(param_value, param_unit, param_type, hide_if_empty_or_zero, "YES"));
                }
            }
        }

        @Override
        public void PickiTonStartListener() {}

        @Override
        public void PickiTonProgressUpdate(int i) {}

        /**
         * Receives the path PickiT resolved. Only paths containing ".png", ".jpg" or ".jpeg" after
         * lower-casing are accepted, so "IMG.JPG" passes. The image is decoded and re-encoded as
         * JPEG quality 100 into camera.jpg, then added through addFromFile.
         */
        @Override
        public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason)
        {
            if (path != null && (path.toLowerCase().contains(".png") ||
                    path.toLowerCase().contains(".jpg") ||
                    path.toLowerCase().contains(".jpeg")))
            {
                try
                {
                    if (getActivity() == null)
                    {
                        Toast.makeText(MbcApplication.getAppContext(),
                                       getString(R.string.error_while_add_picture),
                                       Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The image is read through the content resolver from a file Uri, and the
                    // stream is closed before the decode result is checked.
                    InputStream is = getActivity().getContentResolver().openInputStream(Uri.fromFile(new File(path)));
                    Bitmap originalBitmap = BitmapFactory.decodeStream(is);

                    if (is != null)
                    {
                        is.close();
                    }
                    // A file that cannot be decoded raises an IOException, so it ends in the same
                    // error toast as any other failure.
                    if (originalBitmap == null)
                    {
                        throw new IOException("Cannot decode " + path);
                    }

                    File picture_file = new File(MbcApplication.getCurrentPictureFolder());
                    File picture_cropped_file = new File(picture_file, "camera.jpg");

                    FileOutputStream fos = new FileOutputStream(picture_cropped_file);
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    originalBitmap.recycle();

                    addFromFile(picture_cropped_file.getAbsolutePath());
                }
                catch (Exception | OutOfMemoryError e)
                {
                    e.printStackTrace();
                    Toast.makeText(MbcApplication.getAppContext(),
                                   getString(R.string.error_while_add_picture),
                                   Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this.getContext(), R.string.error_while_add_picture, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void PickiTonUriReturned() {}
    }

    public ObjectDetailActivity() {}

    /**
     * Keeps the global selected object in step with the visible page, so editObject and the share
     * action always act on what is shown.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // The position matches the index into MbcApplication._ObjectBeans, because the adapter
            // creates each page from that same index.
            MbcApplication._ObjectBean = MbcApplication._ObjectBeans.get(position);
            bar.setTitle(MbcApplication._ObjectBean.catalogName + " / " + MbcApplication._ObjectBean.sublevelName);
            // The share payload is rebuilt here, so the next share covers the newly visible
            // object.
            setSharedText();
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    /**
     * Sets up the title, the full-screen flag, the action bar, the mode subtitle and the pager.
     * onCreate does not choose the page; onResume selects the current object's page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object_detail);

        // The title comes from the global selected object, which must be set before this activity
        // starts.
        setTitle(MbcApplication._ObjectBean.catalogName + " / " + MbcApplication._ObjectBean.sublevelName);

        // Marking the tab strip as a decor view keeps it fixed in the ViewPager instead of being
        // treated as a page.
        final PagerTabStrip pagerTabStrip = findViewById(R.id.pager_title_strip);
        ((ViewPager.LayoutParams) pagerTabStrip.getLayoutParams()).isDecor = true;
        // A fresh start always opens outside full screen. Only a restored state brings the
        // full-screen flag back.
        bViewFullScreen = false;
        if (savedInstanceState != null)
        {
            bViewFullScreen = savedInstanceState.getBoolean("bViewFullScreen");
        }

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

        bar = getSupportActionBar();
        if (bar != null)
        {
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setElevation(2);
        }

        // The mode subtitle is set only when the activity was not opened from search with "YES".
        // Each of the five view modes maps to its own label.
        final String sFromSearchActivity = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SEARCH_RESULT");
        if ((sFromSearchActivity == null) || (!sFromSearchActivity.equals("YES")))
        {
            if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.CATALOGS)
            {
                bar.setSubtitle(R.string.change_mode_choice_catalogs);
            }
            else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.COLLECTION)
            {
                bar.setSubtitle(R.string.change_mode_choice_collection);
            }
            else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.TO_BUY)
            {
                bar.setSubtitle(R.string.change_mode_choice_to_buy);
            }
            else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.TO_SOLD)
            {
                bar.setSubtitle(R.string.change_mode_choice_to_sold);
            }
            else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.TO_EXCHANGE)
            {
                bar.setSubtitle(R.string.change_mode_choice_to_exchange);
            }
        }

        // Capacity five matches the five picture slots an object can have.
        sShareImage = new ArrayList<>(5);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);


    }

    /**
     * Saves the full-screen flag; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("bViewFullScreen", bViewFullScreen);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Together with POSITION_NONE in the adapter, this rebuilds every page, so list changes
        // made elsewhere show up on return.
        mPagerAdapter.notifyDataSetChanged();
        // This re-selects the page of the current object, since the list or selection may have
        // changed while away.
        mViewPager.setCurrentItem(MbcApplication._ObjectBeans.indexOf(MbcApplication._ObjectBean), true);
        // Rebuilt on resume because the selected object or its data may have changed while the
        // activity was away.
        setSharedText();
    }

    /**
     * In full screen, back only clears the full-screen flag and starts WaitingActivity. Otherwise
     * it falls through to the default behaviour.
     */
    @Override
    public void onBackPressed()
    {
        if (bViewFullScreen)
        {
            bViewFullScreen = false;
            startActivity(new Intent(this.getApplication(), WaitingActivity.class));
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * The up arrow always finishes the activity, whatever the back stack holds.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    /**
     * Stores the menu in the static field before updating it, so the pages can later update it
     * too.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.object_details_actions, menu);
        ObjectDetailActivity.myMenu = menu;
        updateMenuVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Exactly one of the two mode items is visible. "Manage collection" shows in detail mode, and
     * "view details" shows in manage-collection mode. Any failure, including a missing menu, is
     * printed and ignored.
     */
    private static void updateMenuVisibility()
    {
        try
        {
            MenuItem menuItemViewDetails = myMenu.findItem(R.id.menu_view_details_id);
            MenuItem menuItemManageCollection = myMenu.findItem(R.id.menu_manage_collection_id);

            if (menuItemManageCollection != null)
            {
                menuItemManageCollection.setVisible(!MbcApplication._ModeDetailOrManageCollection);
            }
            if (menuItemViewDetails != null)
            {
                menuItemViewDetails.setVisible(MbcApplication._ModeDetailOrManageCollection);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches menu taps: share, toggle the picture toolbar, or switch between detail and
     * manage-collection mode. Each toggle then starts WaitingActivity. The item is always passed
     * on to the superclass as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Shares the object's pictures and text. Each existing file is turned into a FileProvider
        // content Uri and added as a stream.
        if (id == R.id.menu_item_share_id)
        {
            ShareCompat.IntentBuilder intentBuilder =
                    ShareCompat.IntentBuilder.from(this)
                            .setType("image/*");

            List<File> fileListToRemove = new ArrayList<>();
            for (final String filename : sShareImage)
            {
                File file = new File(filename);
                try
                {
                    if (file.exists())
                    {
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                        intentBuilder.addStream(uri);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                    try
                    {
                        File destinationFile = new File(getApplicationContext().getExternalFilesDir("to_remove"), file.getName());
                        Utils.copyFile(file, getApplicationContext().getExternalFilesDir("to_remove").getAbsolutePath(), file.getName());
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", destinationFile);
                        intentBuilder.addStream(uri);
                        fileListToRemove.add(destinationFile);
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }


                }
            }

            // The subject and text come from setSharedText, which ran on page selection and on
            // resume.
            intentBuilder.setSubject(sShareTitle)
                         .setText(sShareText);

            Intent shareIntent = intentBuilder.getIntent();
            // Lets the receiving app read the content Uris added as streams.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Always shows the app chooser, even when only one target can handle the share.
            startActivity(Intent.createChooser(shareIntent,"Choose Application"));

        }
        if (id == R.id.menu_manage_picture_id)
        {
            // Flips the global picture toolbar flag; each page reads it in showHidePictureToolbar.
            MbcApplication.SwitchManagePictureToolBarVisibility();
            startActivity(new Intent(ObjectDetailActivity.this.getApplication(), WaitingActivity.class));

        }
        if (id == R.id.menu_view_details_id)
        {
            // Both mode items flip the same global flag. The menu is updated at once, before
            // WaitingActivity is started.
            MbcApplication.SwitchModeDetailOrManageCollection();
            updateMenuVisibility();
            startActivity(new Intent(ObjectDetailActivity.this.getApplication(), WaitingActivity.class));
        }
        if (id == R.id.menu_manage_collection_id)
        {
            MbcApplication.SwitchModeDetailOrManageCollection();
            updateMenuVisibility();
            startActivity(new Intent(ObjectDetailActivity.this.getApplication(), WaitingActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates one PageFragment per object in MbcApplication._ObjectBeans and titles each tab with
     * the object's name.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter
    {

        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position)
        {
            // A page only knows its position. If the global list is reordered, the same position
            // shows a different object the next time the pages are rebuilt.
            Fragment fragment;
            fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(PageFragment.PAGE_TYPE, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            // The page count follows the global list, so the pager must be notified whenever that
            // list changes.
            return MbcApplication._ObjectBeans.size();
        }

        /**
         * Every notifyDataSetChanged rebuilds the pages, so none is left past a shorter list.
         */
        @Override
        public int getItemPosition(@NonNull Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Tab titles are read from the same global list by position.
            return MbcApplication._ObjectBeans.get(position).name;
        }
    }


    /**
     * Takes a View parameter, the form a layout onClick handler needs. A tap on imageView_right
     * chooses the second picture for full screen; any other view chooses the first.
     */
    public void displayObjectFullScreen(View view)
    {
        bFullScreenPictureTwo = (view.getId() == R.id.imageView_right);

        bViewFullScreen = true;
        startActivity(new Intent(ObjectDetailActivity.this.getApplication(), WaitingActivity.class));

    }

    /**
     * Leaves full screen by clearing the shared flag and starting WaitingActivity, the same way
     * the back button does.
     */
    public void closeFullScreen(View view)
    {
        bViewFullScreen = false;
        startActivity(new Intent(ObjectDetailActivity.this.getApplication(), WaitingActivity.class));
    }

    /**
     * Builds the share subject, body and image list for the global selected object. For catalog
     * "A", sublevel "B" and name "N", the subject is "A / B / N". The body starts with "A / B" and
     * the object line, then adds "name : value" for each parameter whose converted text is not
     * blank.
     */
    private void setSharedText()
    {
        String[] display_param_in_object_list = getResources().getStringArray(R.array.display_param_in_object_list);
        String[] hide_value_if_empty_or_0 = getResources().getStringArray(R.array.hide_value_if_empty_or_0);
        sShareTitle = MbcApplication._ObjectBean.catalogName + " / " + MbcApplication._ObjectBean.sublevelName + " / " + MbcApplication._ObjectBean.name;
        sShareText = MbcApplication._ObjectBean.catalogName + " / " + MbcApplication._ObjectBean.sublevelName +
                "\n" +
                getString(R.string.object_upper) + " : " + MbcApplication._ObjectBean.name +
                " / " +
                MbcApplication._ObjectBean.description +
                "\n";

        // The last argument to Convert is the display_param_in_object_list entry here, while
        // initParam passes "YES". The shared text can therefore differ from what the page shows.
        String sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_01,
                                              MbcApplication.arrays_unit_param[0],
                                              MbcApplication.arrays_type_param[0],
                                              hide_value_if_empty_or_0[0],
                                              display_param_in_object_list[0]);

        // Parameters whose converted value is empty or whitespace are left out of the text
        // entirely.
        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[0] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_02,
                                       MbcApplication.arrays_unit_param[1],
                                       MbcApplication.arrays_type_param[1],
                                       hide_value_if_empty_or_0[1],
                                       display_param_in_object_list[1]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[1] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_03,
                                       MbcApplication.arrays_unit_param[2],
                                       MbcApplication.arrays_type_param[2],
                                       hide_value_if_empty_or_0[2],
                                       display_param_in_object_list[2]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[2] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_04,
                                       MbcApplication.arrays_unit_param[3],
                                       MbcApplication.arrays_type_param[3],
                                       hide_value_if_empty_or_0[3],
                                       display_param_in_object_list[3]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[3] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_05,
                                       MbcApplication.arrays_unit_param[4],
                                       MbcApplication.arrays_type_param[4],
                                       hide_value_if_empty_or_0[4],
                                       display_param_in_object_list[4]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[4] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_06,
                                       MbcApplication.arrays_unit_param[5],
                                       MbcApplication.arrays_type_param[5],
                                       hide_value_if_empty_or_0[5],
                                       display_param_in_object_list[5]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[5] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_07,
                                       MbcApplication.arrays_unit_param[6],
                                       MbcApplication.arrays_type_param[6],
                                       hide_value_if_empty_or_0[6],
                                       display_param_in_object_list[6]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[6] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_08,
                                       MbcApplication.arrays_unit_param[7],
                                       MbcApplication.arrays_type_param[7],
                                       hide_value_if_empty_or_0[7],
                                       display_param_in_object_list[7]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[7] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_09,
                                       MbcApplication.arrays_unit_param[8],
                                       MbcApplication.arrays_type_param[8],
                                       hide_value_if_empty_or_0[8],
                                       display_param_in_object_list[8]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[8] + " : " + sToBeDisplayed + "\n";
        }

        sToBeDisplayed = Utils.Convert(MbcApplication._ObjectBean.param_10,
                                       MbcApplication.arrays_unit_param[9],
                                       MbcApplication.arrays_type_param[9],
                                       hide_value_if_empty_or_0[9],
                                       display_param_in_object_list[9]);

        if (sToBeDisplayed.trim().length() != 0)
        {
            sShareText = sShareText + MbcApplication.arrays_param[9] + " : " + sToBeDisplayed + "\n";
        }

        // The list is cleared before refilling, so only the current object's pictures are shared.
        // Each slot adds at most one path.
        sShareImage.clear();
        addSharedImage(MbcApplication._ObjectBean.picture_filename);
        addSharedImage(MbcApplication._ObjectBean.picture_filename_2);
        addSharedImage(MbcApplication._ObjectBean.picture_filename_3);
        addSharedImage(MbcApplication._ObjectBean.picture_filename_4);
        addSharedImage(MbcApplication._ObjectBean.picture_filename_5);
    }

    /**
     * Adds the picture's path when the file exists, looking first in the catalog folder and then
     * in the perso folder. Null or empty names, files found in neither folder, and any exception
     * add nothing.
     */
    private void addSharedImage(final String sFilename)
    {
        try
        {
            if ((sFilename == null) || (sFilename.length() == 0)) return;
            File pictureFolder = new File(MbcApplication.getCurrentPictureFolder() +
                                                  "/" +
                                                  MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" +
                                                  MbcApplication._ObjectBean.catalogReference + "/" +
                                                  MbcApplication._ObjectBean.sublevelReference);

            File imageToAttachFile = new File(pictureFolder, sFilename);
            if (imageToAttachFile.exists())
            {
                sShareImage.add(imageToAttachFile.getPath());
            }
            else
            {
                pictureFolder = new File(MbcApplication.getCurrentPictureFolder() +
                                                 "/" +
                                                 MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" +
                                                 MbcApplication._ObjectBean.catalogReference + "/" +
                                                 MbcApplication._ObjectBean.sublevelReference);

                imageToAttachFile = new File(pictureFolder, sFilename);
                if (imageToAttachFile.exists())
                {
                    sShareImage.add(imageToAttachFile.getPath());
                }
            }
        }
        catch (Exception ignored) {}
    }
}
