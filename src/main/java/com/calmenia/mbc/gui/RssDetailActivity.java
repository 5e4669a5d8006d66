/*
 * Shows the items of MbcApplication._RssBeans as swipeable pages, one PageFragment per list index,
 * each rendering that item's date, HTML body and link in a WebView. MbcApplication._RssBean holds
 * the current item and is shared both ways: the activity reads it on create and resume to set the
 * title and jump to its page, and each page swipe writes the newly selected item back into it. The
 * share menu item sends a subject and plain text that setSharedText derives from that current
 * item, so the share fields follow whichever page is showing. _RssBean must be set before this
 * activity is created, since onCreate reads its theme name straight away.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;

public class RssDetailActivity extends AppCompatActivity {

    /**
     * Created in onCreate and refreshed in onResume, so the page set tracks the shared list each
     * time the activity returns to the front.
     */
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Null when the theme has no action bar; onCreate guards its setup, but the page listener
     * calls it without a check.
     */
    private ActionBar bar;
    /**
     * Rebuilt by setSharedText on resume and on every page change, and read only when the share
     * item is tapped.
     */
    private String sShareText, sShareTitle;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared current item in step with the visible page, so a later onResume
            // scrolls back to this same page.
            MbcApplication._RssBean = MbcApplication._RssBeans.get(position);
            bar.setTitle(MbcApplication._RssBean.sThemeName);
            setSharedText();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_detail);
        PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) strip
                .getLayoutParams();
        // Marks the tab strip as a decor child, so the ViewPager lays it out beside the pages
        // instead of treating it as a page.
        params.isDecor = true;
        setTitle(MbcApplication._RssBean.sThemeName);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            bar.setElevation(2);
        }
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the pages first, so the index looked up next is valid against the current list
        // size.
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(
                MbcApplication._RssBeans.indexOf(MbcApplication._RssBean), true);
        setSharedText();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rss_detail_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including home, falls through to the superclass handling below.
        if (item.getItemId() == R.id.menu_item_share_id) {
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    this.sShareTitle);
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    this.sShareText);
            startActivity(Intent.createChooser(sendIntent,
                    getString(R.string.menu_share)));
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSharedText() {
        // Builds a subject such as "Theme / Title" from the current item's theme name and title.
        this.sShareTitle = MbcApplication._RssBean.sThemeName + " / "
                + MbcApplication._RssBean.sTitle;
        // From Android N on, the flagged overload is used; older releases only have the
        // single-argument form. Both render the HTML and keep only its text, with tags stripped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.sShareText = Html.fromHtml(MbcApplication._RssBean.sHtml,
                    Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            this.sShareText = Html.fromHtml(MbcApplication._RssBean.sHtml)
                    .toString();
        }
    }

    public static class PageFragment extends Fragment {

        public static final String PAGE_TYPE = "page_type";
        private int mNum;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.rss_detail_row, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The page index comes from the arguments set in PagerAdapter.getItem; without
            // arguments the page falls back to item 0.
            mNum = getArguments() != null ? getArguments().getInt(PAGE_TYPE)
                    : 0;

            try {
                WebView WVRss = (WebView) getView().findViewById(
                        R.id.webView_rss);
                // An XML declaration is prepended to the HTML sent to the WebView.
                String item, response = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
                // Without a date the text starts directly with "<BR>" and the body; with a link,
                // "<BR><BR><HR>" and an anchor to it are appended.
                item = MbcApplication._RssBeans.get(mNum).sDate != null ? ""
                        + MbcApplication._RssBeans.get(mNum).sDate
                        : "";
                item = item + "<BR>"
                        + MbcApplication._RssBeans.get(mNum).sHtml;

                // A null view throws. The catch below then drops the whole
                // page and leaves the WebView as it was.
                if (!TextUtils.isEmpty(MbcApplication._RssBeans.get(mNum).sLink))
                {
                    // Link and title are HTML-encoded, so a quote in the link cannot end the HREF
                    // attribute; a null title prints as "null".
                    item = item
                            + "<BR><BR><HR><A HREF=\""
                            + TextUtils.htmlEncode(MbcApplication._RssBeans.get(mNum).sLink)
                            + "\">"
                            + TextUtils.htmlEncode(String.valueOf(MbcApplication._RssBeans.get(mNum).sTitle))
                            + "</A><BR>";
                }
                // Loaded with no base URL and no history URL, as UTF-8 HTML.
                WVRss.loadDataWithBaseURL(null,
                        response + item,
                        "text/html", "UTF-8", null);
            } catch (NullPointerException npe) {
            }
        }
    }

    /**
     * Each position gets a new PageFragment carrying only its index; the item's content is read
     * from the shared list when the page resumes.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(PageFragment.PAGE_TYPE, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Read live from the shared list, so pages appear or vanish as it changes after each
            // notifyDataSetChanged.
            return MbcApplication._RssBeans.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged rebuilds the pages, so none is left past a shorter list.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab strip labels each page with its item's title.
            return MbcApplication._RssBeans.get(position).sTitle;
        }
    }

}
