/*
 * Turns an XML catalog listing read from a stream into a list of CatalogToDownloadBean objects.
 * parse sets up a pull parser with namespace handling off, moves to the root element and hands
 * over to readCatalogs. readCatalogs walks the root's direct children, passing each "catalog"
 * element to readCatalog and any other element to skip. The stream is closed in a finally block,
 * so it is closed on success and on a parse error alike. readCatalog takes all of its data from
 * attributes and requires each catalog element to have no child elements.
 */
package com.calmenia.mbc.task.catalogParser;

import android.util.Xml;

import com.calmenia.mbc.data.CatalogToDownloadBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CatalogParser {
    // We don't use namespaces
    private static final String ns = null;

    public List<CatalogToDownloadBean> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            // Moves past the XML declaration and whitespace to the root start tag, which
            // readCatalogs then requires to be "catalogs".
            parser.nextTag();
            return readCatalogs(parser);
        } finally {
            in.close();
        }
    }

    public List<CatalogToDownloadBean> readCatalogs(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        List<CatalogToDownloadBean> catalogs = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "catalogs");
        // readCatalog and skip each leave the parser on their element's own end tag, so the first
        // END_TAG seen here is the closing "catalogs" tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("catalog")) {
                catalogs.add(readCatalog(parser));
            } else {
                skip(parser);
            }
        }
        return catalogs;
    }

    // Parses the attributes of a catalog entry.
    public CatalogToDownloadBean readCatalog(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "catalog");

        // XmlPullParser returns null for a missing attribute, so an absent attribute reaches the
        // bean as null rather than raising an error.
        String name = parser.getAttributeValue(ns, "name");
        String description = parser.getAttributeValue(ns, "description");
        String reference = parser.getAttributeValue(ns, "reference");
        String nb_object = parser.getAttributeValue(ns, "nb_object");
        String nb_picture = parser.getAttributeValue(ns, "nb_picture");
        String icon = parser.getAttributeValue(ns, "icon");
        String language = parser.getAttributeValue(ns, "language");
        String package_filename = parser.getAttributeValue(ns, "package_filename");
        String package_version = parser.getAttributeValue(ns, "package_version");
        String image_file_format_version = parser.getAttributeValue(ns, "image_file_format_version");
        String package_file_size_kbytes = parser.getAttributeValue(ns, "package_file_size_kbytes");
        String bd_filemane = parser.getAttributeValue(ns, "bd_filemane");
        String bd_file_format_version = parser.getAttributeValue(ns, "bd_file_format_version");
        String price = parser.getAttributeValue(ns, "price");

        // nextTag throws on non-whitespace text or on another start tag, so a catalog element with
        // content fails; require then confirms the tag reached is catalog's own end tag.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ns, "catalog");

        return new CatalogToDownloadBean(name, description, reference, nb_object, nb_picture, icon, language,
                package_filename, package_version, image_file_format_version, package_file_size_kbytes, bd_filemane,
                bd_file_format_version, price);
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested
    // tags. i.e.,
    // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going
    // until it
    // finds the matching END_TAG (as indicated by the value of "depth" being
    // 0).
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Precondition: the parser must sit on the start tag of the element to drop.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Example with <x><y/></x>: start at x with depth 1, START y gives 2, END y gives 1, END x
        // gives 0 and the loop stops on x's end tag.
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
