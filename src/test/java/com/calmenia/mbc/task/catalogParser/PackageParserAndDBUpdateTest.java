/*
 * Tests PackageParserAndDBUpdate.parse on XML catalog packages that the test writes itself.
 * write() builds one catalog R1 with a parameter name and a to-buy note, two sublevels S1 and S2
 * of 2 pictures each, and objects given as string arrays. The tests check a first install driven
 * by CatalogImportExcelTask, the refusal of a broken file leaving no rows of R1, and a second
 * version loaded through CatalogLoaderTask. That second version replaces the catalog rows but
 * keeps user data. Results are read back through the beans' fetch methods.
 */
package com.calmenia.mbc.task.catalogParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcelTask;
import com.calmenia.mbc.task.catalogLoader.CatalogLoaderTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageParserAndDBUpdateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The CDATA section lets values hold characters such as < or & without escaping.
     */
    private static String tag(String name, String value) {
        return "<" + name + "><![CDATA[" + value + "]]></" + name + ">";
    }

    // A package as CatalogImportExcelTask writes it; each object is {ref, sublevel ref, collection T1, favourite, note}
    private File write(String catalogName, String[]... objects) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><MBC><CATALOG>");
        xml.append(tag("CATALOG_REF", "R1")).append(tag("CATALOG_NAME", catalogName)).append(tag("CATALOG_PARAM_01_NAME", "Year"))
                .append(tag("CATALOG_NOTE_TO_BUY", "wish list")).append("</CATALOG><SUBLEVELS>");
        // Two sublevels of 2 pictures each, which the first test sees summed as a catalog
        // nb_picture of 4.
        for (String sublevel : new String[]{"S1", "S2"}) {
            xml.append("<SUBLEVEL>").append(tag("SUBLEVEL_REF", sublevel)).append(tag("SUBLEVEL_NAME", "Level " + sublevel))
                    .append(tag("SUBLEVEL_NB_PICTURE", "2")).append("</SUBLEVEL>");
        }
        xml.append("</SUBLEVELS><OBJECTS>");
        for (String[] o : objects) {
            // Array slots: 0 is the reference, 1 the sublevel, 2 the count, 3 the favourite, and 4
            // the note; every object gets a price of 2.5.
            xml.append("<OBJECT>").append(tag("OBJ_REF", o[0])).append(tag("OBJ_SUBLEVEL_REF", o[1])).append(tag("OBJ_NAME", "Name " + o[0]))
                    .append(tag("COLLECTION_T1", o[2])).append(tag("COLLECTION_PRICE", "2.5")).append(tag("OBJECT_FAVORITE", o[3]))
                    .append(tag("OBJECT_NOTE_CATALOG", o[4])).append("</OBJECT>");
        }
        // Each call writes a new temporary file, so the two versions in one test do not overwrite
        // each other.
        File file = File.createTempFile("package", ".xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write(xml.append("</OBJECTS></MBC>").toString().getBytes("UTF-8"));
        out.close();
        return file;
    }

    private File version1() throws Exception {
        // O1 in S1 has 3 held, is a favourite, and carries the note "mint"; O2 in S1 has an empty
        // count; O3 in S2 has 0.
        return write("Demo", new String[]{"O1", "S1", "3", "Y", "mint"}, new String[]{"O2", "S1", "", "", ""}, new String[]{"O3", "S2", "0", "", ""});
    }

    private static HashMap<String, ObjectBean> objects() {
        HashMap<String, ObjectBean> map = new HashMap<String, ObjectBean>();
        // Keys the objects of R1 by reference, so the tests look them up by name rather than by
        // list order.
        for (ObjectBean o : ObjectBean.fetchFromCatalogReference("R1")) {
            map.put(o.reference, o);
        }
        return map;
    }

    @Test
    public void installsCatalogAsTheExcelImportDoes() throws Exception {
        File file = version1();
        CatalogImportExcelTask task = new CatalogImportExcelTask(context, file, "IMPORT_CREATE", "", "", false);
        // The second argument is 0 here, while the loader test below passes its task's total.
        assertTrue(new PackageParserAndDBUpdate().parse(new FileInputStream(file), 0, task));

        CatalogBean catalog = CatalogBean.fetchFromCatalogReference("R1").get(0);
        assertEquals("Demo", catalog.name);
        assertEquals("3", catalog.nb_object);
        assertEquals("4", catalog.nb_picture);
        assertEquals("Year", catalog.param_name_01);
        assertEquals(2, SublevelBean.fetchFromCatalogReference("R1").size());
        // S1 holds O1 and O2, giving "2".
        assertEquals("2", SublevelBean.fetchFromSublevelReference("S1").get(0).nb_object);

        HashMap<String, ObjectBean> objects = objects();
        assertEquals(3, objects.size());
        assertEquals("Name O1", objects.get("O1").name);
        assertEquals("Y", objects.get("O1").isObjectFavorite);
        assertEquals(3, objects.get("O1").collection.collection_nb_t1);
        assertEquals(2.5, objects.get("O1").collection.collection_price, 0.001);
        // An empty count is stored as 0.
        assertEquals(0, objects.get("O2").collection.collection_nb_t1);
        // The catalog-wide note, stored with empty sublevel and object references, carries the
        // to-buy text.
        assertEquals("wish list", NoteBean.fetchFromReference("R1", "", "").get(0).description_to_buy);
        assertEquals("mint", NoteBean.fetchFromReference("R1", "S1", "O1").get(0).description);
    }

    @Test
    public void refusesMalformedFile() throws Exception {
        File file = version1();
        FileOutputStream out = new FileOutputStream(file, true);
        // Appends an OBJECT with an unclosed OBJ_REF after the root element, so the parse fails
        // near the end.
        out.write("<OBJECT><OBJ_REF>O9</OBJECT>".getBytes("UTF-8"));
        out.close();
        CatalogImportExcelTask task = new CatalogImportExcelTask(context, file, "IMPORT_CREATE", "", "", false);
        assertFalse(new PackageParserAndDBUpdate().parse(new FileInputStream(file), 0, task));
        // Although the catalog and sublevels came before the bad part, none of R1's rows remain
        // after the failed parse.
        assertEquals(0, CatalogBean.fetchFromCatalogReference("R1").size());
        assertEquals(0, SublevelBean.fetchFromCatalogReference("R1").size());
        assertEquals(0, objects().size());
    }

    @Test
    public void newVersionReplacesRowsAndKeepsUserData() throws Exception {
        CatalogLoaderTask task = new CatalogLoaderTask(context, "R1.zip", "1", "R1", "Demo", "3", "0", "1");
        assertTrue(new PackageParserAndDBUpdate().parse(new FileInputStream(version1()), task.getTotalNumberObject(), task));
        ObjectBean o2 = objects().get("O2");
        // The user marks O2 as a favourite; the new version must keep it.
        o2.isObjectFavorite = "Y";
        o2.persist();

        // Version 2 moves O1 to S2 without counts, keeps O2 and drops O3
        File file = write("Demo 2", new String[]{"O1", "S2", "0", "", ""}, new String[]{"O2", "S1", "", "", ""});
        assertTrue(new PackageParserAndDBUpdate().parse(new FileInputStream(file), task.getTotalNumberObject(), task));

        // The new version replaces the catalog row instead of adding a second one, and its object
        // count falls to 2.
        assertEquals(1, CatalogBean.fetchFromCatalogReference("R1").size());
        assertEquals("Demo 2", CatalogBean.fetchFromCatalogReference("R1").get(0).name);
        assertEquals("2", CatalogBean.fetchFromCatalogReference("R1").get(0).nb_object);
        assertEquals(2, SublevelBean.fetchFromCatalogReference("R1").size());
        HashMap<String, ObjectBean> objects = objects();
        assertEquals(2, objects.size());
        assertEquals("S2", objects.get("O1").sublevelReference);
        // O1 keeps its count of 3 although version 2 gives 0, and its collection row follows it to
        // S2.
        assertEquals(3, objects.get("O1").collection.collection_nb_t1);
        assertEquals("S2", objects.get("O1").collection.sublevel_reference);
        assertEquals("Y", objects.get("O2").isObjectFavorite);
        // The note moves with O1 and is now found under S2.
        assertEquals("mint", NoteBean.fetchFromReference("R1", "S2", "O1").get(0).description);
    }
}
