/*
 * Shows a swipeable detail view of catalog objects, one page per entry of the shared list
 * MbcApplication._ObjectAllUsersBeans, along with the users who want to buy, sell or exchange each
 * object. The activity's pager builds a PageFragment for each list index and passes that index in
 * the fragment's arguments. When a page is selected, MbcApplication._ObjectAllUsersBean is set to
 * that entry, so onResume can jump back to it. Each fragment fills in the description, ten
 * parameters, up to five pictures with markers, and a user list filtered by
 * MbcApplication._AllUsersSortOrder (0 all, 1 buy, 2 sell, 3 exchange). Tapping a user row opens
 * EmailActivity with the data stored in that row's tag.
 */
package com.calmenia.mbc.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.civ.CircleImageView;
import com.calmenia.mbc.data.ObjectAllUsersBean;
import com.calmenia.mbc.data.XmlUserBean;
import com.calmenia.mbc.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Hosts the pager. onCreate dereferences MbcApplication._ObjectAllUsersBean for the title, so that
 * shared field must be set before this activity starts.
 */
public class AllUsersObjectDetailActivity extends AppCompatActivity {
    /**
     * Support action bar fetched in onCreate; it can be null when the theme has no action bar, so
     * onCreate only configures it inside a null check.
     */
    private ActionBar bar;
    private ViewPager mViewPager;
    /**
     * Adapter whose page count and titles are read live from the shared list, not from a copy.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Only page selection matters here; scroll position and scroll state are ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int nPosition) {
            // Keeps the shared current object in step with the visible page, so onResume scrolls
            // back to the same entry after another screen returns.
            MbcApplication._ObjectAllUsersBean = MbcApplication._ObjectAllUsersBeans.get(nPosition);
            // Same "catalog / sublevel" title format as onCreate. For example, catalogName "Coins"
            // and sublevelName "Euro" give "Coins / Euro".
            bar.setTitle(MbcApplication._ObjectAllUsersBean.catalogName + " / " + MbcApplication._ObjectAllUsersBean.sublevelName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_users_object_detail);

        // Initial title comes from the current object before the pager is built; after that,
        // onPageSelected updates it on every swipe.
        setTitle(MbcApplication._ObjectAllUsersBean.catalogName + " / " + MbcApplication._ObjectAllUsersBean.sublevelName);

        // Bande de titres en décor du ViewPager
        PagerTabStrip title = findViewById(R.id.pager_title_strip);
        // The strip's layout params are cast to ViewPager.LayoutParams, so the strip must be a
        // direct child of the pager in the layout.
        ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) title.getLayoutParams();
        // Marking the strip as a decor view makes the ViewPager lay it out beside its pages
        // instead of treating it as one of the adapter's pages.
        layoutParams.isDecor = true;

        // The support fragment manager owns the page fragments; the adapter only creates them and
        // reports the count from the shared list.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

        // Initialisation de la Bar
        // *************************************************************************************
        bar = getSupportActionBar();
        // getSupportActionBar returns null when the theme supplies no bar, so the title options
        // and subtitle are skipped then.
        if (bar != null) {
            // Options
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setElevation(2f);
            // With no selected user, the subtitle names the active filter; sort values outside 0
            // to 3 leave it unset. With a selected user, it shows that user's name resolved from
            // pseudo and email.
            if (MbcApplication._UserBean == null) {
                if (MbcApplication._AllUsersSortOrder.intValue() == 0) {
                    bar.setSubtitle(getString(R.string.sort_all));
                } else if (MbcApplication._AllUsersSortOrder.intValue() == 1) {
                    bar.setSubtitle(getString(R.string.sort_buy));
                } else if (MbcApplication._AllUsersSortOrder.intValue() == 2) {
                    bar.setSubtitle(getString(R.string.sort_sold));
                } else if (MbcApplication._AllUsersSortOrder.intValue() == 3) {
                    bar.setSubtitle(getString(R.string.sort_exchange));
                }
            } else {
                bar.setSubtitle(MbcApplication.getDefaultPseudo(MbcApplication._UserBean.sPseudo, MbcApplication._UserBean.sEmail));
            }
        }

        // Rattacher l'adapter au ViewPager
        mViewPager = findViewById(R.id.pager);
        // Attaching the adapter creates the first pages, and their fragments read the shared list
        // through their index argument.
        mViewPager.setAdapter(mPagerAdapter);

        // Initialisation du listener sur la bascule pages
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * indexOf returns -1 when the current object is no longer in the list; ViewPager clamps a
     * negative item to 0, so the first page is shown. The true flag animates the scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // getCount reads the shared list live, so this picks up a changed size. getItemPosition
        // returns POSITION_NONE, so the pages are rebuilt and none is left past a shorter list.
        mPagerAdapter.notifyDataSetChanged();
        // Aller à la fiche courante
        mViewPager.setCurrentItem(MbcApplication._ObjectAllUsersBeans.indexOf(MbcApplication._ObjectAllUsersBean), true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen, which returns to whatever activity is below it.
        finish();

        // Returning true reports that the up press was handled here.
        return true;
    }

    /**
     * Maps pager positions one to one onto indexes of MbcApplication._ObjectAllUsersBeans.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made per request; it learns which object to show only from the
            // position stored in its arguments.
            Fragment ff = new PageFragment();
            Bundle args = new Bundle();
            // The position is stored under PAGE_TYPE, and updateView reads it back into
            // nNumObject.
            args.putInt(PageFragment.PAGE_TYPE, position);
            ff.setArguments(args);
            return ff;
        }

        @Override
        public int getCount() {

            // Read on every call, so a list that grows or shrinks while this screen is paused is
            // picked up by the notifyDataSetChanged in onResume.
            return MbcApplication._ObjectAllUsersBeans.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Label shown in the tab strip above each page: the object's name at that index.
            return MbcApplication._ObjectAllUsersBeans.get(position).name;

        }

    }

    /**
     * Static nested fragment, so the framework can recreate it without the activity instance;
     * everything it shows is read from the shared list through its index argument.
     */
    public static class PageFragment extends Fragment implements View.OnClickListener {
        /**
         * Argument key for the list index of the object this page shows.
         */
        public static final String PAGE_TYPE = "page_type";
        private TextView textViewObjectDescription;
        private LinearLayout linear_layout_users;
        private LinearLayout all_params_linearlayout;

        /**
         * Not saved in the instance state and reset in onCreateView, so every new view starts with
         * the description collapsed and the parameters hidden.
         */
        private boolean isDescriptionOpen;
        /**
         * Index 0 to 4 of the picture shown on the left. It is saved and restored, and set by taps
         * on the five markers.
         */
        private int nCurrentPicture = 0;
        /**
         * Set by updateMarkerAndArrowsVisibility to the number of the last filled picture slot.
         * For example, slots 1, 2 and 4 filled and 3 empty give 4.
         */
        private int nMaxPicture = 1;
        /**
         * Recomputed from the arguments in every updateView; the saved copy is overwritten there.
         */
        private int nNumObject;
        private boolean bIsUserAdded = false;

        /**
         * Restores the picture state saved by onSaveInstanceState under the same keys.
         * attachToRoot is false because the pager adds the view itself.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                nCurrentPicture = savedInstanceState.getInt("nCurrentPicture");
                nMaxPicture = savedInstanceState.getInt("nMaxPicture");
                nNumObject = savedInstanceState.getInt("nNumObject");
                bIsUserAdded = savedInstanceState.getBoolean("bIsUserAdded");
            }

            isDescriptionOpen = false;

            // The view holds the description, the parameter rows, the picture area and the user
            // list container.
            return inflater.inflate(R.layout.object_all_users_row, container, false);
        }

        // ///////////////////////////////////////////////////////////////////////////////
        @Override
        public void onResume() {
            // The listeners and the two-line limit are set again on every resume. updateView then
            // rebuilds the content from the shared list.
            super.onResume();

            // The lookups depend on getView(); a NullPointerException here is swallowed, so the
            // listener setup is skipped.
            try {
                textViewObjectDescription = getView().findViewById(R.id.textViewObjectDescription);
                all_params_linearlayout = getView().findViewById(R.id.all_params_linearlayout);

                // Click sur le texte
                textViewObjectDescription.setOnClickListener(this);

                // Limiter à deux lignes
                textViewObjectDescription.setMaxLines(2);

                // Click sur les images
                getView().findViewById(R.id.imageView_picture_1).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_2).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_3).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_4).setOnClickListener(this);
                getView().findViewById(R.id.imageView_picture_5).setOnClickListener(this);
            } catch (NullPointerException e) {
            }
            // Runs after the view fields are bound, because updateView uses
            // textViewObjectDescription and all_params_linearlayout.
            updateView();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // These keys must match the ones read back in onCreateView.
            super.onSaveInstanceState(outState);

            outState.putInt("nCurrentPicture", nCurrentPicture);
            outState.putInt("nMaxPicture", nMaxPicture);
            outState.putInt("nNumObject", nNumObject);
            outState.putBoolean("bIsUserAdded", bIsUserAdded);
        }

        /**
         * Fills the whole page. nNumObject is set first because every helper called after it
         * indexes the shared list with it.
         */
        private void updateView() {
            // Récupérer le type de fragment
            nNumObject = 0;
            // Without arguments the page falls back to index 0, the first object.
            if (getArguments() != null) {
                nNumObject = getArguments().getInt(PAGE_TYPE);
            }

            // Afficher/Masquer les deux photos sur une ligne
            showHideTwoPictures();
            // Text and parameters first, then the current picture, then the marker visibility and
            // nMaxPicture for this object's picture slots.
            updateAllDescriptionsItem();
            updateCurrentPicture();
            updateMarkerAndArrowsVisibility();

            // Tout basculer (Titre + paramètres)
            if (isDescriptionOpen) {
                // Expanded state, the same as the open branch of onClick: parameters shown and the
                // full description without a line limit.
                all_params_linearlayout.setVisibility(View.VISIBLE);

                Drawable mDrawable = getResources().getDrawable(R.drawable.ic_top);
                int iHeight = mDrawable.getIntrinsicHeight();
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // intrinsic size first; without this the arrow would be drawn with zero size.
                mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), iHeight);
                textViewObjectDescription.setCompoundDrawables(null, null, mDrawable, null);
                textViewObjectDescription.setMaxLines(Integer.MAX_VALUE);
                // Clearing the ellipsize lets the full text show, not a truncated line ending in
                // an ellipsis.
                textViewObjectDescription.setEllipsize(null);
            } else {
                // Collapsed state: parameters hidden, a downward arrow, and the description
                // limited to two lines.
                all_params_linearlayout.setVisibility(View.GONE);

                Drawable mDrawable = getResources().getDrawable(R.drawable.ic_bottom);
                int iHeight = mDrawable.getIntrinsicHeight();
                mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), iHeight);
                textViewObjectDescription.setCompoundDrawables(null, null, mDrawable, null);
                textViewObjectDescription.setMaxLines(2);
            }
            // *************************************************************************************
            // Boucle sur les objets XmlUserBean
            // (parse(MbcApplication._ObjectAllUsersBeans.get(nNumObject).xml_users))
            // *************************************************************************************
            linear_layout_users = getView().findViewById(R.id.linear_layout_users);
            // Rows are added only while the container is empty. This keeps repeated onResume calls
            // from appending the same users again; a newly inflated view starts empty and loads
            // once.
            if (linear_layout_users.getChildCount() == 0) // ne charger la liste qu'une seule fois
            {
                // *****************************************************************************************
                ObjectAllUsersBean objectAllsUsersBean = MbcApplication._ObjectAllUsersBeans.get(nNumObject);
                // *****************************************************************************************
                List<XmlUserBean> usersBean = XmlUserBean.parse(objectAllsUsersBean.xml_users);
                // A user is kept when the filter is 0, or when the summed counts of the chosen
                // kind are above zero. For example, with filter 1 and nToBuyT1..T4 of 0, 2, 0, 0
                // the sum is 2 and the row is shown; all zeros hide it. Any other filter value
                // adds no rows.
                for (XmlUserBean userBean : usersBean) {
                    if (MbcApplication._AllUsersSortOrder.intValue() == 0) {
                        addUserView(userBean, objectAllsUsersBean);
                    } else if (MbcApplication._AllUsersSortOrder.intValue() == 1 && (userBean.nToBuyT1 + userBean.nToBuyT2 + userBean.nToBuyT3 + userBean.nToBuyT4) > 0) { // à acheter
                        addUserView(userBean, objectAllsUsersBean);
                    } else if (MbcApplication._AllUsersSortOrder.intValue() == 2 && (userBean.nToSoldT1 + userBean.nToSoldT2 + userBean.nToSoldT3 + userBean.nToSoldT4) > 0) { // à vendre
                        addUserView(userBean, objectAllsUsersBean);

                    } else if (MbcApplication._AllUsersSortOrder.intValue() == 3 && (userBean.nToExchangeT1 + userBean.nToExchangeT2 + userBean.nToExchangeT3 + userBean.nToExchangeT4) > 0) { // à échanger
                        addUserView(userBean, objectAllsUsersBean);
                    }
                }
            }
        }

        /**
         * Inflates one user row, colours it, writes the detail text and avatar, and stores the
         * data later needed to write to that user in the row's tag.
         */
        public void addUserView(XmlUserBean userBean, ObjectAllUsersBean objectAllsUsersBean) {
            linear_layout_users = getView().findViewById(R.id.linear_layout_users);

            // Uses the hosting activity's inflater, so the fragment must be attached when this
            // runs.
            LayoutInflater LInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the row root's layout_ attributes are not applied; addView gives
            // it the container's default LinearLayout params.
            View view = LInflater.inflate(R.layout.object_user_row, null);
            // The row is added before it is filled; the views below are looked up inside this row
            // only.
            linear_layout_users.addView(view);

            LinearLayout linear_layout_color = view.findViewById(R.id.linear_layout_color);
            TextView tv_pseudo = view.findViewById(R.id.tv_pseudo);
            TextView tv_detail = view.findViewById(R.id.tv_details);
            CircleImageView civ_user_avatar = view.findViewById(R.id.civ_user_avatar);

            // The current user is tested first, so if they are also the selected user the row
            // stays red. Otherwise a row is blue only when a user is selected and the emails
            // match.
            if (userBean.sEmail.equals(MbcApplication.getIdUser())) // Si c'est l'utilisateur courant (fond rouge)
            {
                linear_layout_color.setBackgroundColor(Color.RED);
            } else if (MbcApplication._UserBean != null) {
                linear_layout_color.setBackgroundColor(Color.TRANSPARENT);
                if (userBean.sEmail.equals(MbcApplication._UserBean.sEmail)) // Si c'est l'utilisateur sélectionné (fond bleu)
                {
                    linear_layout_color.setBackgroundColor(Color.BLUE);
                }
            } else {
                linear_layout_color.setBackgroundColor(Color.TRANSPARENT);
            }

            // Up to three sections (buy, sell, exchange) are joined with the end_line string.
            // Filter 0 can yield all three; filters 1 to 3 yield at most their own section.
            String sDetail = "";
            // Déterminer les détails
            if (MbcApplication._AllUsersSortOrder.intValue() == 0 || MbcApplication._AllUsersSortOrder.intValue() == 1) {// à
                // acheter
                String sNbObject = "";
                // Builds a list of the four counts with their price-tier names from
                // arrays_prices_names, index 0 to 3 for T1 to T4. Zero counts are skipped and ", "
                // is added only after an earlier entry. For example, T1=2 and T3=1 give "2 name0,
                // 1 name2".
                if (userBean.nToBuyT1 > 0) {
                    sNbObject = Integer.toString(userBean.nToBuyT1) + " " + MbcApplication.arrays_prices_names[0];
                }

                if (userBean.nToBuyT2 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToBuyT2) + " " + MbcApplication.arrays_prices_names[1]);

                }

                if (userBean.nToBuyT3 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToBuyT3) + " " + MbcApplication.arrays_prices_names[2]);
                }

                if (userBean.nToBuyT4 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToBuyT4) + " " + MbcApplication.arrays_prices_names[3]);
                }

                String sPriceToBuy = "";
                // A decimal comma is turned into a point before parsing, so "12,50" reads as 12.5
                // and is shown. "0" or "0,00" is not shown. The unchanged string goes into the
                // format, followed by " €".
                if (!userBean.sPriceToBuy.isEmpty() && Double.valueOf(userBean.sPriceToBuy.replace(",", ".")) > 0) {
                    sPriceToBuy = getString(R.string.user_price_to_buy, userBean.sPriceToBuy) + " €";
                }

                String sNoteToBuy = "";
                // The note is appended to the section only when the user entered one.
                if (!userBean.sNoteToBuy.isEmpty()) {
                    sNoteToBuy = getString(R.string.user_note_to_buy, userBean.sNoteToBuy);
                }

                // The buy section is first, so it is assigned, not appended; it is built only when
                // at least one buy count is above zero.
                if ((userBean.nToBuyT1 + userBean.nToBuyT2 + userBean.nToBuyT3 + userBean.nToBuyT4) > 0) {
                    sDetail = getString(R.string.user_to_buy, sNbObject, sPriceToBuy) + sNoteToBuy;
                }
            }

            // Filter 0 also reaches this block, so the sell section is joined after a buy section
            // that is already present.
            if (MbcApplication._AllUsersSortOrder.intValue() == 0 || MbcApplication._AllUsersSortOrder.intValue() == 2) {// à
                // vendre
                String sNbObject = "";

                if (userBean.nToSoldT1 > 0) {
                    sNbObject = Integer.toString(userBean.nToSoldT1) + " " + MbcApplication.arrays_prices_names[0];
                }

                if (userBean.nToSoldT2 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToSoldT2) + " " + MbcApplication.arrays_prices_names[1]);
                }

                if (userBean.nToSoldT3 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToSoldT3) + " " + MbcApplication.arrays_prices_names[2]);
                }

                if (userBean.nToSoldT4 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToSoldT4) + " " + MbcApplication.arrays_prices_names[3]);
                }

                String sPriceToSold = "";
                // Same parsing as the buy price: comma to point, and shown only when above zero.
                if (!userBean.sPriceToSold.isEmpty() && Double.valueOf(userBean.sPriceToSold.replace(",", ".")) > 0) {
                    sPriceToSold = getString(R.string.user_price_to_sold, userBean.sPriceToSold) + " €";
                }

                String sNoteToSold = "";
                if (!userBean.sNoteToSold.isEmpty()) {
                    sNoteToSold = getString(R.string.user_note_to_sold, userBean.sNoteToSold);
                }

                if ((userBean.nToSoldT1 + userBean.nToSoldT2 + userBean.nToSoldT3 + userBean.nToSoldT4) > 0) {
                    // The end_line separator goes in only between two sections, never before the
                    // first one.
                    if (!sDetail.isEmpty()) {
                        sDetail += getString(R.string.end_line);
                    }
                    sDetail += getString(R.string.user_to_sold, sNbObject, sPriceToSold) + sNoteToSold;
                }
            }

            // Exchange section for filter 0 or 3. It carries no price, so an empty string fills
            // the format's second argument.
            if (MbcApplication._AllUsersSortOrder.intValue() == 0 || MbcApplication._AllUsersSortOrder.intValue() == 3) {// à
                // échanger
                String sNbObject = "";

                if (userBean.nToExchangeT1 > 0) {
                    sNbObject = Integer.toString(userBean.nToExchangeT1) + " " + MbcApplication.arrays_prices_names[0];
                }

                if (userBean.nToExchangeT2 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToExchangeT2) + " " + MbcApplication.arrays_prices_names[1]);
                }

                if (userBean.nToExchangeT3 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToExchangeT3) + " " + MbcApplication.arrays_prices_names[2]);
                }

                if (userBean.nToExchangeT4 > 0) {
                    if (!sNbObject.isEmpty()) {
                        sNbObject += ", ";
                    }
                    sNbObject += (Integer.toString(userBean.nToExchangeT4) + " " + MbcApplication.arrays_prices_names[3]);
                }

                String sNoteToExchange = "";
                if (!userBean.sNoteToExchange.isEmpty()) {
                    sNoteToExchange = getString(R.string.user_note_to_exchange, userBean.sNoteToExchange);
                }

                // As for buy and sell, an exchange section needs at least one count above zero.
                if ((userBean.nToExchangeT1 + userBean.nToExchangeT2 + userBean.nToExchangeT3 + userBean.nToExchangeT4) > 0) {

                    if (!sDetail.isEmpty()) {
                        sDetail += getString(R.string.end_line);
                    }
                    sDetail += getString(R.string.user_to_exchange, sNbObject, "") + sNoteToExchange;
                }
            }

            // An empty pseudo is replaced by the name getDefaultPseudo derives from the pseudo and
            // email; a non-empty pseudo is shown unchanged.
            if (userBean.sPseudo.isEmpty()) {
                tv_pseudo.setText(MbcApplication.getDefaultPseudo(userBean.sPseudo, userBean.sEmail));
            } else {
                tv_pseudo.setText(userBean.sPseudo);
            }
            tv_detail.setText(sDetail);
            // Both memory and network caching are disabled, so the avatar is fetched again on
            // every load. The avatar drawable appears while loading and on error.
            Picasso.get().load(userBean.sUrlAvatar).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(civ_user_avatar);

            // The 19 entries are read back by position in onClick: 0 email, 1 pseudo, 2 to 4
            // catalog, sublevel and object names, 5 to 8 buy counts, 9 to 12 sell counts, 13 to 16
            // exchange counts, 17 and 18 buy and sell prices. Reordering here breaks that mapping.
            // The click reaches onClick under the id linear_layout_user, so the row root must
            // carry that id.
            String[] arguments = {userBean.sEmail, userBean.sPseudo, objectAllsUsersBean.catalogName, objectAllsUsersBean.sublevelName, objectAllsUsersBean.name, Integer.toString(userBean.nToBuyT1), Integer.toString(userBean.nToBuyT2), Integer.toString(userBean.nToBuyT3), Integer.toString(userBean.nToBuyT4), Integer.toString(userBean.nToSoldT1), Integer.toString(userBean.nToSoldT2), Integer.toString(userBean.nToSoldT3), Integer.toString(userBean.nToSoldT4), Integer.toString(userBean.nToExchangeT1), Integer.toString(userBean.nToExchangeT2), Integer.toString(userBean.nToExchangeT3), Integer.toString(userBean.nToExchangeT4), userBean.sPriceToBuy, userBean.sPriceToSold};
            view.setTag(arguments);

            // Click sur les users
            view.setOnClickListener(this);
        }

        /**
         * Sets the description and fills the ten parameter rows for the object at nNumObject.
         * Parameter i uses entry i of each array, and the display_param_order entry chooses which
         * row it goes into.
         */
        private void updateAllDescriptionsItem() {
            // A local lookup of the same view that onResume stores in the field.
            TextView textViewObjectDescription = getView().findViewById(R.id.textViewObjectDescription);
            textViewObjectDescription.setText(MbcApplication._ObjectAllUsersBeans.get(nNumObject).description);

            // Les caractéristiques principales
            String[] arrays_display_param_order = getResources().getStringArray(R.array.display_param_order);
            // Per-parameter flag passed on to Utils.Convert along with each value.
            String[] arrays_hide_value_if_empty_or_0 = getResources().getStringArray(R.array.hide_value_if_empty_or_0);

            // For example, if display_param_order[0] were "3", param_01 would go into textView9
            // for its label and textView8 for its value.
            initParam(MbcApplication.arrays_param[0], MbcApplication.arrays_unit_param[0], MbcApplication.arrays_type_param[0], arrays_display_param_order[0], arrays_hide_value_if_empty_or_0[0], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_01);
            initParam(MbcApplication.arrays_param[1], MbcApplication.arrays_unit_param[1], MbcApplication.arrays_type_param[1], arrays_display_param_order[1], arrays_hide_value_if_empty_or_0[1], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_02);
            initParam(MbcApplication.arrays_param[2], MbcApplication.arrays_unit_param[2], MbcApplication.arrays_type_param[2], arrays_display_param_order[2], arrays_hide_value_if_empty_or_0[2], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_03);
            initParam(MbcApplication.arrays_param[3], MbcApplication.arrays_unit_param[3], MbcApplication.arrays_type_param[3], arrays_display_param_order[3], arrays_hide_value_if_empty_or_0[3], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_04);
            initParam(MbcApplication.arrays_param[4], MbcApplication.arrays_unit_param[4], MbcApplication.arrays_type_param[4], arrays_display_param_order[4], arrays_hide_value_if_empty_or_0[4], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_05);
            initParam(MbcApplication.arrays_param[5], MbcApplication.arrays_unit_param[5], MbcApplication.arrays_type_param[5], arrays_display_param_order[5], arrays_hide_value_if_empty_or_0[5], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_06);
            initParam(MbcApplication.arrays_param[6], MbcApplication.arrays_unit_param[6], MbcApplication.arrays_type_param[6], arrays_display_param_order[6], arrays_hide_value_if_empty_or_0[6], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_07);
            initParam(MbcApplication.arrays_param[7], MbcApplication.arrays_unit_param[7], MbcApplication.arrays_type_param[7], arrays_display_param_order[7], arrays_hide_value_if_empty_or_0[7], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_08);
            initParam(MbcApplication.arrays_param[8], MbcApplication.arrays_unit_param[8], MbcApplication.arrays_type_param[8], arrays_display_param_order[8], arrays_hide_value_if_empty_or_0[8], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_09);
            initParam(MbcApplication.arrays_param[9], MbcApplication.arrays_unit_param[9], MbcApplication.arrays_type_param[9], arrays_display_param_order[9], arrays_hide_value_if_empty_or_0[9], MbcApplication._ObjectAllUsersBeans.get(nNumObject).param_10);
        }

        /**
         * Shows the picture at nCurrentPicture on the left and the next slot on the right, and
         * highlights that picture's marker. For example, nCurrentPicture 2 puts picture_filename_3
         * on the left and picture_filename_4 on the right, with marker 3 focused.
         */
        private void updateCurrentPicture() {
            // Déterminer les images gauche et droite
            ImageView imageView_left = getView().findViewById(R.id.imageView_left);
            // The right image is hidden in single-picture mode by showHideTwoPictures but is still
            // loaded here.
            ImageView imageView_right = getView().findViewById(R.id.imageView_right);

            // *************************************************************************************
            // Afficher les marker
            // *************************************************************************************
            ImageView imageView_picture_1 = getView().findViewById(R.id.imageView_picture_1);
            ImageView imageView_picture_2 = getView().findViewById(R.id.imageView_picture_2);
            ImageView imageView_picture_3 = getView().findViewById(R.id.imageView_picture_3);
            ImageView imageView_picture_4 = getView().findViewById(R.id.imageView_picture_4);
            ImageView imageView_picture_5 = getView().findViewById(R.id.imageView_picture_5);

            try {
                // An empty first filename shows no_picture on both sides. A null one throws, and
                // the catch below sets the same placeholders.
                if (MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename.length() > 0) {
                    String sPicture_filename = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename;
                    String sPicture_filename_2 = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_2;

                    // All five markers are reset to unfocused first, so only the one matching
                    // nCurrentPicture is focused afterwards.
                    imageView_picture_1.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                    imageView_picture_2.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                    imageView_picture_3.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                    imageView_picture_4.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));
                    imageView_picture_5.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker));

                    if (nCurrentPicture == 0) {
                        sPicture_filename = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename;
                        sPicture_filename_2 = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_2;

                        imageView_picture_1.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                    }

                    if (nCurrentPicture == 1) {
                        sPicture_filename = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_2;
                        sPicture_filename_2 = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_3;

                        imageView_picture_2.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                    }

                    if (nCurrentPicture == 2) {
                        sPicture_filename = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_3;
                        sPicture_filename_2 = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_4;
                        imageView_picture_3.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                    }

                    if (nCurrentPicture == 3) {
                        sPicture_filename = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_4;
                        sPicture_filename_2 = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_5;
                        imageView_picture_4.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                    }

                    if (nCurrentPicture == 4) {
                        sPicture_filename = MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_5;
                        // The fifth slot is last, so nothing follows it on the right.
                        sPicture_filename_2 = "";
                        imageView_picture_5.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.ic_marker_focused));
                    }

                    // **********************************************************************
                    // Contenances non vide
                    // **********************************************************************
                    if (sPicture_filename.length() > 0) {
                        // Gauche
                        String sUrl_1 = MbcApplication.getAppContext().getString(R.string.url_browser) + MbcApplication.getAppContext().getString(R.string.folder_catalog_default) + "/" + MbcApplication._ObjectAllUsersBeans.get(nNumObject).catalogReference + "/" + MbcApplication._ObjectAllUsersBeans.get(nNumObject).sublevelReference + "/" + sPicture_filename;
                        // URL is url_browser plus folder_catalog_default, then
                        // "/catalogReference/sublevelReference/filename". When the chosen slot's
                        // name is empty this block is skipped and the previous images stay.
                        Picasso.get().load(sUrl_1).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).into(imageView_left);

                        // Droite
                        String sUrl_2 = MbcApplication.getAppContext().getString(R.string.url_browser) + MbcApplication.getAppContext().getString(R.string.folder_catalog_default) + "/" + MbcApplication._ObjectAllUsersBeans.get(nNumObject).catalogReference + "/" + MbcApplication._ObjectAllUsersBeans.get(nNumObject).sublevelReference + "/" + sPicture_filename_2;
                        Picasso.get().load(sUrl_2).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).into(imageView_right);
                    }
                } else { // Vide
                    imageView_left.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                    imageView_right.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                }
            } catch (Exception e) {
                // Any failure while choosing or loading shows the no_picture placeholder on both
                // sides.
                imageView_left.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
                imageView_right.setImageDrawable(Utils.getDrawable(getActivity(), R.drawable.no_picture));
            }
        }

        /**
         * In two-picture mode the right image is shown and the arrows are removed with GONE. In
         * single mode the right image is removed and the arrows become INVISIBLE, so they still
         * take up their space.
         */
        public void showHideTwoPictures() {
            try {
                if (MbcApplication._bDisplayTwoPictures) // visible
                {
                    getView().findViewById(R.id.imageView_right).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.imageView_previous_picture).setVisibility(View.GONE);
                    getView().findViewById(R.id.imageView_next_picture).setVisibility(View.GONE);
                } else // invisible
                {
                    getView().findViewById(R.id.imageView_right).setVisibility(View.GONE);
                    getView().findViewById(R.id.imageView_previous_picture).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.imageView_next_picture).setVisibility(View.INVISIBLE);
                }
            } catch (NullPointerException e) {
            }
        }

        // Détermine le nbre de marker nécessaire en fonction du nombre
        // d'images de
        // l'objet
        private void updateMarkerAndArrowsVisibility() {
            // Masquer ou afficher les markers
            ImageView imageView_picture_1 = getView().findViewById(R.id.imageView_picture_1);
            ImageView imageView_picture_2 = getView().findViewById(R.id.imageView_picture_2);
            ImageView imageView_picture_3 = getView().findViewById(R.id.imageView_picture_3);
            ImageView imageView_picture_4 = getView().findViewById(R.id.imageView_picture_4);
            ImageView imageView_picture_5 = getView().findViewById(R.id.imageView_picture_5);

            // Each filled slot shows its marker and raises nMaxPicture to that slot's number; an
            // empty or null slot hides its marker. The final value is the highest filled slot, and
            // 0 when none is filled.
            if (MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename == null || MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename.length() == 0) {
                imageView_picture_1.setVisibility(View.GONE);
                nMaxPicture = 0;
            } else {
                imageView_picture_1.setVisibility(View.VISIBLE);
                nMaxPicture = 1;
            }
            if (MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_2 == null || MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_2.length() == 0) {
                imageView_picture_1.setVisibility(View.GONE);
                imageView_picture_2.setVisibility(View.GONE);
            } else {
                imageView_picture_2.setVisibility(View.VISIBLE);
                nMaxPicture = 2;
            }
            if (MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_3 == null || MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_3.length() == 0) {
                imageView_picture_3.setVisibility(View.GONE);
            } else {
                imageView_picture_3.setVisibility(View.VISIBLE);
                nMaxPicture = 3;
            }
            if (MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_4 == null || MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_4.length() == 0) {
                imageView_picture_4.setVisibility(View.GONE);
            } else {
                imageView_picture_4.setVisibility(View.VISIBLE);
                nMaxPicture = 4;
            }
            if (MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_5 == null || MbcApplication._ObjectAllUsersBeans.get(nNumObject).picture_filename_5.length() == 0) {
                imageView_picture_5.setVisibility(View.GONE);
            } else {
                imageView_picture_5.setVisibility(View.VISIBLE);
                nMaxPicture = 5;
            }
        }

        /**
         * Maps sPositionNum "1" to "10" to a label and value TextView pair. A null or empty label
         * hides both views. Otherwise the label is set and the value is formatted by Utils.Convert
         * from the value, unit, type and hide flag.
         */
        private void initParam(String sCaracteristique, String sUnit, String sType, String sPositionNum, String sHide, String sValue) {
            TextView textViewValue = null;
            TextView textViewCaracteristique = null;

            int nIdCaracteristique = 0;
            int nIdValue = 0;
            switch (sPositionNum) {
                case "1":
                    nIdCaracteristique = R.id.textView5;
                    nIdValue = R.id.textView4;
                    break;
                case "2":
                    nIdCaracteristique = R.id.textView7;
                    nIdValue = R.id.textView6;
                    break;
                case "3":
                    nIdCaracteristique = R.id.textView9;
                    nIdValue = R.id.textView8;
                    break;
                case "4":
                    nIdCaracteristique = R.id.textView11;
                    nIdValue = R.id.textView10;
                    break;
                case "5":
                    nIdCaracteristique = R.id.textView13;
                    nIdValue = R.id.textView12;
                    break;
                case "6":
                    nIdCaracteristique = R.id.textView15;
                    nIdValue = R.id.textView14;
                    break;
                case "7":
                    nIdCaracteristique = R.id.textView17;
                    nIdValue = R.id.textView16;
                    break;
                case "8":
                    nIdCaracteristique = R.id.textView19;
                    nIdValue = R.id.textView18;
                    break;
                case "9":
                    nIdCaracteristique = R.id.textView21;
                    nIdValue = R.id.textView20;
                    break;
                case "10":
                    nIdCaracteristique = R.id.textView23;
                    nIdValue = R.id.textView22;
                    break;
            }
            // The ids come from the switch above, so sPositionNum must be one of "1" to "10".
            textViewValue = getView().findViewById(nIdValue);
            textViewCaracteristique = getView().findViewById(nIdCaracteristique);
            if (sCaracteristique == null) {
                textViewCaracteristique.setVisibility(View.GONE);
                textViewValue.setVisibility(View.GONE);
            } else if (sCaracteristique.length() == 0) {
                textViewCaracteristique.setVisibility(View.GONE);
                textViewValue.setVisibility(View.GONE);
            } else {
                // Préfixer par le libellé de tarif si le paramètre est un TARIF
                String sCaracteristique_ = sCaracteristique;
                // A parameter of type "PRICE" gets the type_price label in front, for example
                // "<type_price> Weight".
                if (sType.equals("PRICE")) {
                    sCaracteristique_ = getString(R.string.type_price) + " " + sCaracteristique_;
                }
                textViewCaracteristique.setText(sCaracteristique_);
                textViewValue.setText(Utils.Convert(sValue, sUnit, sType, sHide, "YES"));
            }
        }

        /**
         * Handles three kinds of click: the description toggle, the five picture markers, and the
         * user rows built by addUserView.
         */
        @Override
        public void onClick(View v) {
            int nId = v.getId();
            if (nId == R.id.textViewObjectDescription) {
                // Flips the same state that updateView applies. The flag is changed here so the
                // next updateView on resume keeps the chosen state.
                if (isDescriptionOpen) {
                    isDescriptionOpen = false;
                    all_params_linearlayout.setVisibility(View.GONE);

                    Drawable mDrawable = getResources().getDrawable(R.drawable.ic_bottom);
                    int iHeight = mDrawable.getIntrinsicHeight();
                    mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), iHeight);
                    textViewObjectDescription.setCompoundDrawables(null, null, mDrawable, null);
                    textViewObjectDescription.setMaxLines(2);
                } else {
                    isDescriptionOpen = true;
                    all_params_linearlayout.setVisibility(View.VISIBLE);

                    Drawable mDrawable = getResources().getDrawable(R.drawable.ic_top);
                    int iHeight = mDrawable.getIntrinsicHeight();
                    mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), iHeight);
                    textViewObjectDescription.setCompoundDrawables(null, null, mDrawable, null);
                    textViewObjectDescription.setMaxLines(Integer.MAX_VALUE);
                    textViewObjectDescription.setEllipsize(null);
                }
            } else if (nId == R.id.imageView_picture_1) {
                // Marker taps only change the picture index and redraw the pictures; the user list
                // and parameters are untouched.
                nCurrentPicture = 0;
                updateCurrentPicture();
            } else if (nId == R.id.imageView_picture_2) {
                nCurrentPicture = 1;
                updateCurrentPicture();
            } else if (nId == R.id.imageView_picture_3) {
                nCurrentPicture = 2;
                updateCurrentPicture();
            } else if (nId == R.id.imageView_picture_4) {
                nCurrentPicture = 3;
                updateCurrentPicture();
            } else if (nId == R.id.imageView_picture_5) {
                nCurrentPicture = 4;
                updateCurrentPicture();
            } else if (nId == R.id.linear_layout_user) { // Click sur les users
                // The tag is the 19-entry array from addUserView, read back by the same positions.
                String[] arguments = (String[]) v.getTag();
                // The sender is the signed-in user; both names go through getDefaultPseudo, which
                // falls back to the email.
                String sEmailSender = MbcApplication.getIdUser();
                String sPseudoSender = MbcApplication.getDefaultPseudo(MbcApplication.getPseudoUser(), MbcApplication.getIdUser());
                String sEmailRecipient = arguments[0];
                String sPseudoRecipient = MbcApplication.getDefaultPseudo(arguments[1], arguments[0]);

                String sMessageCatalogName = arguments[2];
                String sMessageSublevelName = arguments[3];
                String sMessageObjectName = arguments[4];

                String sNbToBuyT1 = arguments[5];
                String sNbToBuyT2 = arguments[6];
                String sNbToBuyT3 = arguments[7];
                String sNbToBuyT4 = arguments[8];

                String sNbToSoldT1 = arguments[9];
                String sNbToSoldT2 = arguments[10];
                String sNbToSoldT3 = arguments[11];
                String sNbToSoldT4 = arguments[12];

                String sNbToExchangeT1 = arguments[13];
                String sNbToExchangeT2 = arguments[14];
                String sNbToExchangeT3 = arguments[15];
                String sNbToExchangeT4 = arguments[16];

                String sPriceToBuy = arguments[17];
                String sPriceToSold = arguments[18];

                // *************************************************************************************
                // Lancer l'activité de l'Email
                // *************************************************************************************
                Intent i = new Intent(getContext(), EmailActivity.class);
                // All values travel as String extras, counts and prices included, exactly as they
                // were tagged.
                i.putExtra("com.calmenia.mbc.EMAIL_SENDER", sEmailSender);
                i.putExtra("com.calmenia.mbc.PSEUDO_SENDER", sPseudoSender);
                i.putExtra("com.calmenia.mbc.EMAIL_RECIPIENT", sEmailRecipient);
                i.putExtra("com.calmenia.mbc.PSEUDO_RECIPIENT", sPseudoRecipient);
                i.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME", sMessageCatalogName);
                i.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME", sMessageSublevelName);
                i.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_NAME", sMessageObjectName);
                i.putExtra("com.calmenia.mbc.NB_TO_BUY_T1", sNbToBuyT1);
                i.putExtra("com.calmenia.mbc.NB_TO_BUY_T2", sNbToBuyT2);
                i.putExtra("com.calmenia.mbc.NB_TO_BUY_T3", sNbToBuyT3);
                i.putExtra("com.calmenia.mbc.NB_TO_BUY_T4", sNbToBuyT4);
                i.putExtra("com.calmenia.mbc.NB_TO_SOLD_T1", sNbToSoldT1);
                i.putExtra("com.calmenia.mbc.NB_TO_SOLD_T2", sNbToSoldT2);
                i.putExtra("com.calmenia.mbc.NB_TO_SOLD_T3", sNbToSoldT3);
                i.putExtra("com.calmenia.mbc.NB_TO_SOLD_T4", sNbToSoldT4);
                i.putExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T1", sNbToExchangeT1);
                i.putExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T2", sNbToExchangeT2);
                i.putExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T3", sNbToExchangeT3);
                i.putExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T4", sNbToExchangeT4);

                i.putExtra("com.calmenia.mbc.PRICE_TO_BUY", sPriceToBuy);
                i.putExtra("com.calmenia.mbc.PRICE_TO_SOLD", sPriceToSold);

                // Starts the email screen from the fragment; this activity stays below it and its
                // onResume runs again when the user returns.
                startActivity(i);
            }
        }

    }
}
