/*
 * Stand-in for the app's servers (catalogs, cloud, community, news, RSS, licence, mail), for local
 * runs and tests. It is not the real service. This part keeps the community data: avatars and
 * collection archives (/community/upload), shares (/community/share) merged into the all-users data
 * served as <product>_all_users.zip (/community/locate, /community/data/), and the shared-objects list
 * and reset (/community/shared_objects, /community/reset). All state is in the work folder:
 *   public/<product>/            unzipped archives (<name>.xml) and avatar/<email>.jpg
 *   community/<product>/shares/  one share file per sharing user (<email>.xml)
 *   community/data/              <product>_all_users.zip, rebuilt at each /community/locate call
 */
package standin;

import static standin.StandInServer.esc;
import static standin.StandInServer.parse;
import static standin.StandInServer.safe;
import static standin.StandInServer.write;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Community {
    static final String ZIP_SUFFIX = "_all_users.zip";
    private static final String[] COUNTS = {"TO_BUY_T1", "TO_BUY_T2", "TO_BUY_T3", "TO_BUY_T4", "TO_SOLD_T1", "TO_SOLD_T2",
            "TO_SOLD_T3", "TO_SOLD_T4", "TO_EXCHANGE_T1", "TO_EXCHANGE_T2", "TO_EXCHANGE_T3", "TO_EXCHANGE_T4"};
    private static final String[] OBJECT_FIELDS = {"CATALOG_REF", "CATALOG_NAME", "SUBLEVEL_REF", "SUBLEVEL_NAME", "OBJECT_REF",
            "OBJECT_NAME", "OBJ_PICTURE_FILENAME", "OBJ_PICTURE_FILENAME_2", "OBJ_PICTURE_FILENAME_3", "OBJ_PICTURE_FILENAME_4",
            "OBJ_PICTURE_FILENAME_5", "OBJECT_DESC", "OBJECT_PERSO", "PARAM_01", "PARAM_02", "PARAM_03", "PARAM_04", "PARAM_05",
            "PARAM_06", "PARAM_07", "PARAM_08", "PARAM_09", "PARAM_10"};

    /** One sharing user: e-mail, pseudo and the OBJECT elements of the share file as tag -> text. */
    private record Share(String email, String pseudo, List<Map<String, String>> objects) {}

    private final File work;

    Community(File work) {
        this.work = work;
    }

    /** The avatar when avatar holds an e-mail, else an archive: a zip is unzipped (basenames) into public/<product>/. */
    synchronized String upload(String product, String avatar, StandInServer.Part p) throws IOException {
        File pub = new File(work, "public/" + safe(product));
        if (avatar != null && !avatar.isEmpty()) {
            write(new File(pub, "avatar/" + safe(avatar) + ".jpg"), p.bytes());
            return "OK";
        }
        if (!p.name().toLowerCase().endsWith(".zip")) {
            write(new File(pub, p.name()), p.bytes());
            return "OK";
        }
        int n = 0;
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(p.bytes()))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String name = e.getName().replaceAll(".*[/\\\\]", "");
                if (!e.isDirectory() && !name.isEmpty()) {
                    write(new File(pub, safe(name)), z.readAllBytes());
                    n++;
                }
            }
        }
        return n > 0 ? "OK" : "KO";
    }

    /** /community/share: takes the share file named by xml_file from public/<product>/ as this user's shared objects. */
    synchronized String share(String product, String xmlFile, String email) throws Exception {
        String base = xmlFile.replaceAll(".*[/\\\\]", "");
        File f = new File(work, "public/" + safe(product) + "/" + safe(base));
        if (base.isEmpty() || !f.isFile()) return "KO";
        Document d = parse(Files.readAllBytes(f.toPath()));
        Element root = d.getDocumentElement();
        String user = email.isEmpty() ? child(root, "EMAIL") : email;
        if (!root.getTagName().equals("OBJECTS") || user.isEmpty()) return "KO";
        Element e = null;
        for (Node n = root.getFirstChild(); n != null && e == null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals("EMAIL")) e = (Element) n;
        }
        if (e == null) e = (Element) root.insertBefore(d.createElement("EMAIL"), root.getFirstChild());
        e.setTextContent(user);
        StandInServer.save(d, shareFile(product, user));
        new File(work, "community/data/" + safe(product) + ZIP_SUFFIX).delete();
        return "OK";
    }

    /** /community/reset: drops the user's shared objects. */
    synchronized String reset(String product, String email) {
        if (email.isEmpty()) return "KO";
        shareFile(product, email).delete();
        new File(work, "community/data/" + safe(product) + ZIP_SUFFIX).delete();
        return "OK";
    }

    private File shareFile(String product, String email) {
        return new File(work, "community/" + safe(product) + "/shares/" + safe(email.toLowerCase()) + ".xml");
    }

    private List<Share> load(String product) throws Exception {
        List<Share> shares = new ArrayList<>();
        File[] files = new File(work, "community/" + safe(product) + "/shares").listFiles((dir, n) -> n.endsWith(".xml"));
        if (files == null) return shares;
        java.util.Arrays.sort(files);
        for (File f : files) {
            Element root = parse(Files.readAllBytes(f.toPath())).getDocumentElement();
            List<Map<String, String>> objects = new ArrayList<>();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element) || !((Element) n).getTagName().equals("OBJECT")) continue;
                Map<String, String> o = new LinkedHashMap<>();
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) o.put(((Element) c).getTagName(), c.getTextContent());
                }
                objects.add(o);
            }
            shares.add(new Share(child(root, "EMAIL"), child(root, "PSEUDO"), objects));
        }
        return shares;
    }

    private static String child(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) return n.getTextContent().trim();
        }
        return "";
    }

    private static int count(Map<String, String> o, String tag) {
        try {
            return (int) Double.parseDouble(o.getOrDefault(tag, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Objects count in the community data when the user wants to buy, sell or exchange some. */
    private static boolean offered(Map<String, String> o) {
        int n = 0;
        for (String c : COUNTS) n += Math.max(0, count(o, c));
        return n > 0 && !o.getOrDefault("CATALOG_REF", "").isEmpty() && !o.getOrDefault("SUBLEVEL_REF", "").isEmpty();
    }

    private static String v(Map<String, String> o, String tag) {
        return o.getOrDefault(tag, "");
    }

    private static void el(StringBuilder sb, String tag, String value) {
        sb.append('<').append(tag).append('>').append(esc(value)).append("</").append(tag).append('>');
    }

    /** /community/locate and /community/data/: writes community/data/<product>_all_users.zip holding <product>_all_users.xml. */
    synchronized File buildZip(String product) throws Exception {
        Map<String, String> users = new LinkedHashMap<>();
        TreeMap<String, Map<String, String>> cats = new TreeMap<>();
        TreeMap<String, Map<String, String>> subs = new TreeMap<>();
        TreeMap<String, Map<String, String>> objs = new TreeMap<>();
        TreeMap<String, StringBuilder> objUsers = new TreeMap<>();
        for (Share s : load(product)) {
            users.put(s.email(), s.pseudo());
            for (Map<String, String> o : s.objects()) {
                if (!offered(o)) continue;
                String c = v(o, "CATALOG_REF"), key = c + '\u0001' + v(o, "SUBLEVEL_REF");
                cats.putIfAbsent(c, o);
                subs.putIfAbsent(key, o);
                key += '\u0001' + v(o, "OBJECT_REF");
                objs.putIfAbsent(key, o);
                StringBuilder u = objUsers.computeIfAbsent(key, k -> new StringBuilder());
                u.append("<USER>");
                el(u, "PSEUDO", s.pseudo());
                el(u, "EMAIL", s.email());
                for (String t : COUNTS) if (count(o, t) > 0) el(u, t, String.valueOf(count(o, t)));
                for (String t : new String[]{"OBJECT_NOTE_TO_BUY", "OBJECT_NOTE_TO_SOLD", "OBJECT_NOTE_TO_EXCHANGE"}) {
                    if (!v(o, t).isEmpty()) el(u, t, v(o, t));
                }
                for (String t : new String[]{"TO_BUY_PRICE", "TO_SOLD_PRICE"}) {
                    if (!v(o, t).isEmpty() && !v(o, t).matches("0*(\\.0*)?")) el(u, t, v(o, t));
                }
                u.append("</USER>");
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<RESULTS>\n");
        el(sb, "NB_CATALOGS", String.valueOf(cats.size()));
        el(sb, "NB_SUBLEVELS", String.valueOf(subs.size()));
        el(sb, "NB_OBJECTS", String.valueOf(objs.size()));
        el(sb, "NB_USERS", String.valueOf(users.size()));
        sb.append("\n<ALL_USERS>\n");
        users.forEach((email, pseudo) -> {
            sb.append("<USER>");
            el(sb, "PSEUDO", pseudo);
            el(sb, "EMAIL", email);
            sb.append("</USER>\n");
        });
        sb.append("</ALL_USERS>\n<CATALOGS>\n");
        for (Map<String, String> o : cats.values()) {
            sb.append("<CATALOG>");
            el(sb, "CATALOG_REF", v(o, "CATALOG_REF"));
            el(sb, "CATALOG_PERSO", v(o, "CATALOG_PERSO"));
            el(sb, "CATALOG_NAME", v(o, "CATALOG_NAME"));
            el(sb, "CATALOG_ICON", v(o, "CATALOG_ICON"));
            sb.append("</CATALOG>\n");
        }
        sb.append("</CATALOGS>\n<SUBLEVELS>\n");
        for (Map<String, String> o : subs.values()) {
            sb.append("<SUBLEVEL>");
            el(sb, "SUBLEVEL_REF", v(o, "SUBLEVEL_REF"));
            el(sb, "SUBLEVEL_PERSO", v(o, "SUBLEVEL_PERSO"));
            el(sb, "SUBLEVEL_NAME", v(o, "SUBLEVEL_NAME"));
            el(sb, "SUBLEVEL_ICON", v(o, "CATALOG_ICON"));
            el(sb, "CATALOG_REF", v(o, "CATALOG_REF"));
            el(sb, "CATALOG_NAME", v(o, "CATALOG_NAME"));
            sb.append("</SUBLEVEL>\n");
        }
        sb.append("</SUBLEVELS>\n<OBJECTS>\n");
        objs.forEach((key, o) -> {
            sb.append("<OBJECT>");
            for (String t : OBJECT_FIELDS) el(sb, t, v(o, t));
            sb.append("<USERS>").append(objUsers.get(key)).append("</USERS></OBJECT>\n");
        });
        sb.append("</OBJECTS>\n</RESULTS>\n");
        String name = safe(product) + "_all_users";
        File zip = new File(work, "community/data/" + name + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry(name + ".xml"));
            z.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return zip;
    }

    /**
     * /community/shared_objects: for each catalog where the user shares objects, each sublevel of it in the
     * community data, with the other users who share objects there. Each user's line begins with the
     * address, as the app's list lays the address link over its start ("<email> (<pseudo>): <n> object(s)").
     */
    synchronized String sharedList(String product, String email) throws Exception {
        List<Share> shares = load(product);
        Share me = null;
        for (Share s : shares) if (s.email().equalsIgnoreCase(email)) me = s;
        if (email.isEmpty() || me == null) return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SHARED/>\n";
        TreeMap<String, String> myCats = new TreeMap<>();
        Map<String, Integer> mine = new HashMap<>();
        for (Map<String, String> o : me.objects()) {
            if (!offered(o)) continue;
            myCats.put(v(o, "CATALOG_REF"), v(o, "CATALOG_NAME"));
            mine.merge(v(o, "CATALOG_REF"), 1, Integer::sum);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SHARED>\n");
        for (Map.Entry<String, String> cat : myCats.entrySet()) {
            sb.append("<CATALOG>");
            el(sb, "NAME", cat.getValue());
            el(sb, "DESCRIPTION", "You share " + mine.get(cat.getKey()) + " object(s)");
            TreeMap<String, String> catSubs = new TreeMap<>();
            for (Share s : shares) {
                for (Map<String, String> o : s.objects()) {
                    if (offered(o) && v(o, "CATALOG_REF").equals(cat.getKey())) catSubs.put(v(o, "SUBLEVEL_REF"), v(o, "SUBLEVEL_NAME"));
                }
            }
            for (Map.Entry<String, String> sub : catSubs.entrySet()) {
                sb.append("\n<SUBLEVEL>");
                el(sb, "NAME", sub.getValue());
                el(sb, "DESCRIPTION", cat.getValue() + " / " + sub.getValue());
                for (Share s : shares) {
                    if (s == me) continue;
                    int n = 0;
                    for (Map<String, String> o : s.objects()) {
                        if (offered(o) && v(o, "CATALOG_REF").equals(cat.getKey()) && v(o, "SUBLEVEL_REF").equals(sub.getKey())) n++;
                    }
                    if (n == 0) continue;
                    sb.append("<EMAIL>");
                    el(sb, "ADDRESS", s.email());
                    el(sb, "DESCRIPTION", s.email() + (s.pseudo().isEmpty() ? "" : " (" + s.pseudo() + ")") + ": " + n + " object(s)");
                    sb.append("</EMAIL>");
                }
                sb.append("</SUBLEVEL>");
            }
            sb.append("\n</CATALOG>\n");
        }
        return sb.append("</SHARED>\n").toString();
    }
}
