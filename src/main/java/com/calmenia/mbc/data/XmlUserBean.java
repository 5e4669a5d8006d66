/*
 * Turns an XML string whose root is USERS into a list of user records, each holding an email, a
 * pseudo, an avatar URL, twelve integer counts and five text fields for buying, selling and
 * exchanging. parse moves an XmlPullParser across the root's children, hands each USER element to
 * readUser and passes any other element to skip. readUser walks one USER element's children,
 * filling locals through readText and readInt, and builds the bean once the element closes. The
 * helpers share only the parser's position: each starts on a START_TAG and leaves the parser on
 * that element's matching END_TAG, which the enclosing loops rely on.
 */
package com.calmenia.mbc.data;

import android.util.Xml;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUserBean {

    public String sEmail;
    public String sPseudo;
    public String sUrlAvatar;

    /**
     * Filled from the TO_BUY_T1..T4, TO_SOLD_T1..T4 and TO_EXCHANGE_T1..T4 elements; each stays 0
     * when its element is missing, empty or not a plain whole number.
     */
    public int nToBuyT1;
    public int nToBuyT2;
    public int nToBuyT3;
    public int nToBuyT4;
    public int nToSoldT1;
    public int nToSoldT2;
    public int nToSoldT3;
    public int nToSoldT4;
    public int nToExchangeT1;
    public int nToExchangeT2;
    public int nToExchangeT3;
    public int nToExchangeT4;

    /**
     * Taken as raw text from the OBJECT_NOTE_* elements; empty string when the element is absent.
     */
    public String sNoteToBuy;
    public String sNoteToSold;
    public String sNoteToExchange;

    /**
     * Kept as the element's raw text, so "12.50" stays a string and is never checked as a number;
     * empty when absent.
     */
    public String sPriceToBuy;
    public String sPriceToSold;
    /**
     * Stores every argument as given, with no checks; readUser passes its locals in exactly this
     * parameter order, so reordering parameters means changing that call too.
     */
    public XmlUserBean(String email,String pseudo,String urlavatar,
                       int nToBuyT1,int nToBuyT2,int nToBuyT3,int nToBuyT4,
                       int nToSoldT1,int nToSoldT2,int nToSoldT3,int nToSoldT4,
                       int nToExchangeT1,int nToExchangeT2,int nToExchangeT3,int nToExchangeT4,
                       String sNoteToBuy,String sNoteToSold,String sNoteToExchange,String sPriceToBuy,String sPriceToSold) {

        sEmail = email;
        sPseudo = pseudo;
        sUrlAvatar = urlavatar;

        this.nToBuyT1 = nToBuyT1;
        this.nToBuyT2 = nToBuyT2;
        this.nToBuyT3 = nToBuyT3;
        this.nToBuyT4 = nToBuyT4;

        this.nToSoldT1 = nToSoldT1;
        this.nToSoldT2 = nToSoldT2;
        this.nToSoldT3 = nToSoldT3;
        this.nToSoldT4 = nToSoldT4;

        this.nToExchangeT1 = nToExchangeT1;
        this.nToExchangeT2 = nToExchangeT2;
        this.nToExchangeT3 = nToExchangeT3;
        this.nToExchangeT4 = nToExchangeT4;

        this.sNoteToBuy = sNoteToBuy;
        this.sNoteToSold = sNoteToSold;
        this.sNoteToExchange = sNoteToExchange;

        this.sPriceToBuy = sPriceToBuy;
        this.sPriceToSold = sPriceToSold;

    }

    //Parses a USERS document into a list of users
    public static ArrayList<XmlUserBean> parse(String sDataXml) {

        // Created before the try so the caller always gets a list: any exception keeps the users
        // read before it, or leaves the list empty.
        ArrayList<XmlUserBean> userlist = new ArrayList<XmlUserBean>();

        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns the tag as written, so the name
            // checks below match unprefixed tags only.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(sDataXml));
            // nextTag skips the XML declaration and leading whitespace; if the root is not USERS,
            // require throws and parse returns an empty list.
            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, null, "USERS");

            // The first END_TAG reached here is the closing USERS tag, because readUser and skip
            // each consume their element through its own END_TAG.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Whitespace and other non-start events between elements are ignored.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                switch (name) {
                    case "USER":
                        XmlUserBean userbean = readUser(parser);
                        userlist.add(userbean);
                        break;
                    default:
                        // Unknown children are skipped with their whole subtree so the loop stays
                        // on the USERS level.
                        skip(parser);
                }
            }
        } catch (Exception e) {
        }

        return userlist;
    }

    /**
     * Expects the parser on a USER start tag; errors are thrown, not caught, so in parse a bad
     * USER stops the whole parse.
     */
    public static XmlUserBean readUser(XmlPullParser parser) throws XmlPullParserException, IOException {


        // Default avatar path built from two string resources joined by "/" plus
        // "/avatar/default.jpg"; it is replaced only when an AVATAR child is present.
        String sUrlAvatar = MbcApplication.getAppContext().getString(R.string.publicLocation) + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_default) + "/avatar/default.jpg";

        // Empty strings and zeros are the defaults, so missing elements give blank values, never
        // null.
        String sEmail = "";
        String sPseudo = "";

        String sNoteToBuy= "";
        String sNoteToSold= "";
        String sNoteToExchange= "";

        String sPriceToBuy = "";
        String sPriceToSold = "";

        int nToBuyT1 = 0;
        int nToBuyT2 = 0;
        int nToBuyT3 = 0;
        int nToBuyT4 = 0;
        int nToSoldT1 =0;
        int nToSoldT2 =0;
        int nToSoldT3 =0;
        int nToSoldT4 =0;
        int nToExchangeT1 =0;
        int nToExchangeT2= 0;
        int nToExchangeT3 =0;
        int nToExchangeT4 = 0;

        parser.require(XmlPullParser.START_TAG, null, "USER");
        // Ends on the USER closing tag, since each case consumes its child up to that child's
        // END_TAG.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "EMAIL":
                    // The second require checks that readText stopped on this element's own end
                    // tag; a nested child such as <EMAIL><B/></EMAIL> makes it throw.
                    parser.require(XmlPullParser.START_TAG, null, "EMAIL");
                    sEmail = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "EMAIL");
                    break;
                case "PSEUDO":
                    parser.require(XmlPullParser.START_TAG, null, "PSEUDO");
                    sPseudo = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "PSEUDO");
                    break;
                case "AVATAR":
                    parser.require(XmlPullParser.START_TAG, null, "AVATAR");
                    // An empty <AVATAR/> sets the URL to "" and so drops the default path.
                    sUrlAvatar = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "AVATAR");
                    break;
                case "TO_BUY_PRICE":
                    parser.require(XmlPullParser.START_TAG, null, "TO_BUY_PRICE");
                    sPriceToBuy = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_BUY_PRICE");
                    break;
                case "TO_BUY_T1":
                    parser.require(XmlPullParser.START_TAG, null, "TO_BUY_T1");
                    // <TO_BUY_T1>3</TO_BUY_T1> gives 3; "abc", " 3 " with spaces or <TO_BUY_T1/>
                    // give 0.
                    nToBuyT1 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_BUY_T1");
                    break;
                case "TO_BUY_T2":
                    parser.require(XmlPullParser.START_TAG, null, "TO_BUY_T2");
                    nToBuyT2 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_BUY_T2");
                    break;
                case "TO_BUY_T3":
                    parser.require(XmlPullParser.START_TAG, null, "TO_BUY_T3");
                    nToBuyT3 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_BUY_T3");
                    break;
                case "TO_BUY_T4":
                    parser.require(XmlPullParser.START_TAG, null, "TO_BUY_T4");
                    nToBuyT4 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_BUY_T4");
                    break;
                case "OBJECT_NOTE_TO_BUY":
                    parser.require(XmlPullParser.START_TAG, null, "OBJECT_NOTE_TO_BUY");
                    sNoteToBuy = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "OBJECT_NOTE_TO_BUY");
                    break;
                case "TO_SOLD_T1":
                    parser.require(XmlPullParser.START_TAG, null, "TO_SOLD_T1");
                    nToSoldT1 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_SOLD_T1");
                    break;
                case "TO_SOLD_T2":
                    parser.require(XmlPullParser.START_TAG, null, "TO_SOLD_T2");
                    nToSoldT2 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_SOLD_T2");
                    break;
                case "TO_SOLD_T3":
                    parser.require(XmlPullParser.START_TAG, null, "TO_SOLD_T3");
                    nToSoldT3 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_SOLD_T3");
                    break;
                case "TO_SOLD_T4":
                    parser.require(XmlPullParser.START_TAG, null, "TO_SOLD_T4");
                    nToSoldT4 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_SOLD_T4");
                    break;
                case "TO_SOLD_PRICE":
                    parser.require(XmlPullParser.START_TAG, null, "TO_SOLD_PRICE");
                    sPriceToSold = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_SOLD_PRICE");
                    break;
                case "OBJECT_NOTE_TO_SOLD":
                    parser.require(XmlPullParser.START_TAG, null, "OBJECT_NOTE_TO_SOLD");
                    sNoteToSold = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "OBJECT_NOTE_TO_SOLD");
                    break;
                case "TO_EXCHANGE_T1":
                    parser.require(XmlPullParser.START_TAG, null, "TO_EXCHANGE_T1");
                    nToExchangeT1 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_EXCHANGE_T1");
                    break;
                case "TO_EXCHANGE_T2":
                    parser.require(XmlPullParser.START_TAG, null, "TO_EXCHANGE_T2");
                    nToExchangeT2 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_EXCHANGE_T2");
                    break;
                case "TO_EXCHANGE_T3":
                    parser.require(XmlPullParser.START_TAG, null, "TO_EXCHANGE_T3");
                    nToExchangeT3 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_EXCHANGE_T3");
                    break;
                case "TO_EXCHANGE_T4":
                    parser.require(XmlPullParser.START_TAG, null, "TO_EXCHANGE_T4");
                    nToExchangeT4 = readInt(parser);
                    parser.require(XmlPullParser.END_TAG, null, "TO_EXCHANGE_T4");
                    break;
                case "OBJECT_NOTE_TO_EXCHANGE":
                    parser.require(XmlPullParser.START_TAG, null, "OBJECT_NOTE_TO_EXCHANGE");
                    sNoteToExchange = readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "OBJECT_NOTE_TO_EXCHANGE");
                    break;
                // A repeated known element simply overwrites the earlier value; unknown ones are
                // skipped whole.
                default:
                    skip(parser);
            }
        }
        // The parser now sits on the USER end tag, so parse's next() continues with the following
        // sibling.
        return new XmlUserBean(sEmail, sPseudo, sUrlAvatar,
                                nToBuyT1, nToBuyT2,nToBuyT3,nToBuyT4,
                                nToSoldT1,nToSoldT2,nToSoldT3,nToSoldT4,
                                nToExchangeT1,nToExchangeT2,nToExchangeT3,nToExchangeT4,
                                sNoteToBuy,sNoteToSold,sNoteToExchange,
                                sPriceToBuy,sPriceToSold);

    }


    /**
     * Called on a start tag: for <A>text</A> it returns "text" and nextTag moves onto </A>; for an
     * empty element next() already returns END_TAG, so it returns "" without moving further.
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
     * Same parser moves as readText, but the text goes through Integer.parseInt; any failure,
     * including overflow such as "3000000000", leaves 0 while still advancing to the end tag.
     */
    private static int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        int result = 0;
        if (parser.next() == XmlPullParser.TEXT) {
            try {
                result = Integer.parseInt(parser.getText());
            }catch (Exception e) {}
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and all its descendants, ending on its matching END_TAG; throws
     * IllegalStateException if not started on a start tag.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts open elements: for <A><B/></A> depth goes 1, 2 at B's start, 1 at B's end, 0 at
        // A's end, where the loop stops.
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
