/*
 * Downloads a set of RSS feeds and turns each feed item into an RssBean whose text is HTML ready
 * for display. The feeds are set up as parallel string-array resources. downloadAllRssFeed resets
 * the static rssbeans list, then for each feed fetches the XML to a file and passes it to parse.
 * parse walks the document down through readRss, readChannel and readItem. readItem is the only
 * method that appends to the list, so a download pass has to create the list before any item is
 * read, and each pass replaces the list from the previous one.
 */
package com.calmenia.mbc.data;

import android.content.Context;
import android.util.Xml;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssBean {

    /**
     * With namespace processing turned off in parse, a null namespace makes require check only the
     * event type and element name.
     */
    private static final String ns = null;

    /**
     * Stays null when the item has no pubDate, when the feed's date-format entry is empty, or when
     * the text does not match that format.
     */
    public Date sDate;
    public String sThemeName;
    public String sTitle;
    public String sHtml;
    public String sLink;
    /**
     * readItem fills this with the feed's index in the resource arrays, not with a resource id.
     */
    public int nThemeIcon;
    public boolean isRead;
    public String sThemeColor;

    /**
     * Shared accumulator that readItem adds to during a downloadAllRssFeed pass. It is null until
     * the first pass runs, so the read methods must not be called before that.
     */
    private static ArrayList<RssBean> rssbeans;

    public RssBean(String _sThemeName, int _nThemeIcon, String _sTitle, Date _sDate, String _sHtml,String _sLink,String _sThemeColor, boolean _isRead) {
        sThemeName = _sThemeName;
        nThemeIcon = _nThemeIcon;
        sTitle = _sTitle;
        sThemeColor = _sThemeColor;
        sDate = _sDate;
        sHtml = _sHtml;
        sLink = _sLink;
        isRead = _isRead;
    }


    /**
     * Returns null when offline. Otherwise it returns the items of every feed that could be read,
     * which may be an empty list. Entry i of each resource array describes feed i, so every array
     * needs at least as many entries as rss_theme_url. A shorter array throws outside the try and
     * ends the whole call.
     */
    static public ArrayList<RssBean> downloadAllRssFeed(Context ctx) {
        if (!Utils.isOnline()) {
            return null;
        }
        rssbeans = new ArrayList<RssBean>();
        String[] rss_theme_url = ctx.getResources().getStringArray(R.array.rss_theme_url);
        String[] rss_theme_name = ctx.getResources().getStringArray(R.array.rss_theme_name);
        String[] rss_encoding = ctx.getResources().getStringArray(R.array.rss_encoding);
        String[] rss_date_format = ctx.getResources().getStringArray(R.array.rss_date_format);
        String[] rss_content_tag = ctx.getResources().getStringArray(R.array.rss_content_tag);
        String[] rss_theme_color = ctx.getResources().getStringArray(R.array.rss_theme_color);
        for (int i = 0; i < rss_theme_url.length; i++) {
            String sUrl = rss_theme_url[i];
            String sThemeName = rss_theme_name[i];
            String sEncoding = rss_encoding[i];
            String sRssDateFormat = rss_date_format[i];
            String sRssContentTag = rss_content_tag[i];
            String sThemeColor = rss_theme_color[i];

            // Every feed uses the same file name, so each download replaces the previous feed's
            // file before it is parsed. The feeds are therefore handled strictly one after
            // another.
            final String _RSS_FILENAME = "rss.xml";
            File bookFile = new File(MbcApplication.getCurrentPictureFolder() + "/" + _RSS_FILENAME);
            try {
                Utils.downloadFileFromWeb(sUrl, _RSS_FILENAME, null, 0, 0, 0);
                InputStream inputStreamRss = new FileInputStream(bookFile.getAbsolutePath());
                // A failure in downloading or parsing is swallowed so the next feed is still
                // tried. Items already added by a feed that fails halfway stay in the list.
                parse(inputStreamRss, sThemeName, i, sEncoding, sRssDateFormat, sRssContentTag, sThemeColor);
            } catch (Exception e) {
            }
        }

        return rssbeans;
    }

    /**
     * Sets up the pull parser with the feed's own encoding and moves to the root start tag before
     * reading. The stream is closed even when parsing throws.
     */
    private static void parse(InputStream in, String sThemeName, int nThemeIcon, String sEncoding, String sRssDateFormat, String sRssContentTag, String sThemeColor) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, sEncoding);
            parser.nextTag();
            readRss(parser, sThemeName, sRssDateFormat, nThemeIcon, sRssContentTag, sThemeColor);
        } finally {
            in.close();
        }
    }

    /**
     * The root must be rss. Each channel child is read; any other child is skipped whole, so the
     * loop only sees direct children and stops on the closing rss tag.
     */
    public static void readRss(XmlPullParser parser, String sThemeName, String sRssDateFormat, int nThemeIcon, String sRssContentTag, String sThemeColor) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "rss");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sElementName = parser.getName();
            if (sElementName.equals("channel")) {
                readChannel(parser, sThemeName, sRssDateFormat, nThemeIcon, sRssContentTag, sThemeColor);
            }
            else {
                skip(parser);
            }
        }
    }

    /**
     * Reads at most 13 items per channel. After 13 items nIdxItem is 13, so the start tag of a
     * 14th item is skipped whole, which leaves the parser on its end tag, and the next check moves
     * on. Non-item children are skipped as well.
     */
    public static void readChannel(XmlPullParser parser, String sThemeName, String sRssDateFormat, int nThemeIcon, String sRssContentTag, String sThemeColor) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "channel");
        int nIdxItem = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (nIdxItem > 12 && parser.getEventType() == XmlPullParser.START_TAG) {
                skip(parser);
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sElementName = parser.getName();
            if (sElementName.equals("item")) {
                readItem(parser, sThemeName, sRssDateFormat, nThemeIcon, sRssContentTag, sThemeColor);
                nIdxItem++;
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Fields the item lacks stay empty strings and the date stays null. The content element is the
     * feed-specific sRssContentTag.
     */
    public static void readItem(XmlPullParser parser, String sThemeName, String sRssDateFormat, int nThemeIcon, String sRssContentTag, String sThemeColor) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String sTitle = "";
        String sDescription = "";
        String sLink = "";
        Date sDate = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sElementName = parser.getName();
            if (sElementName.equals("title")) {
                parser.require(XmlPullParser.START_TAG, ns, "title");
                sTitle = readText(parser);
                parser.require(XmlPullParser.END_TAG, ns, "title");
            } else if (sElementName.equals("link")) {
                parser.require(XmlPullParser.START_TAG, ns, "link");
                sLink = readText(parser);
                parser.require(XmlPullParser.END_TAG, ns, "link");
            } else if (sElementName.equals(sRssContentTag)) {
                parser.require(XmlPullParser.START_TAG, ns, sRssContentTag);
                sDescription = readText(parser);
                parser.require(XmlPullParser.END_TAG, ns, sRssContentTag);
            } else if (sElementName.equals("pubDate")) {
                parser.require(XmlPullParser.START_TAG, ns, "pubDate");
                String sDateTmp = readText(parser);
                // An empty format entry means the feed's dates are not parsed at all.
                if (sRssDateFormat.length() > 0) {
                    sDate = null;
                    try {
                        // Parsed in English, the language of the day and month names of RSS dates,
                        // whatever the device locale.
                        sDate = new SimpleDateFormat(sRssDateFormat, Locale.ENGLISH).parse(sDateTmp);
                    } catch (ParseException e) {

                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "pubDate");
            } else {
                skip(parser);
            }
        }
        // Only the start of the title counts. For example, "INFO maintenance" gives red, "FAQ
        // login" gives blue, and "Tip INFO" gives black because INFO is not at index 0.
        String sColor = "black";
        if (sTitle.indexOf("INFO") == 0) {
            sColor = "red";
        } else if (sTitle.indexOf("FAQ") == 0) {
            sColor = "blue";
        }
        String sHeader = "<B><FONT color=" + sColor + ">" + sTitle + "</FONT></B><HR><BR>";

        // Each '|' becomes a paragraph break plus a list bullet: "a|b" turns into "a<BR><BR><LI>
        // b", placed after the bold colored title and its rule.
        sDescription = sHeader + sDescription.replace("|", "<BR><BR><LI> ");


        rssbeans.add(new RssBean(sThemeName, nThemeIcon, sTitle, sDate, sDescription, sLink, sThemeColor, false));
    }

    /**
     * Leaves the parser on the element's end tag. For an empty element, next() already lands
     * there, so the result is "" and the caller's require for the end tag still holds.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Counts depth to pass the current element and all its children, stopping on the matching end
     * tag. For example, <a><b/></a> takes depth 1, 2, 1, 0.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
