/*
 * Stand-in for the app's servers (catalogs, cloud, community, news, RSS, licence, mail), for local
 * runs and tests. It is not the real service. HTTPS on 127.0.0.1:9443 with the self-signed
 * certificate in stubs/server/standin.p12, SMTP on 127.0.0.1:2525 (MailReceiver). Read-only
 * sample data comes from stubs/server/data; everything it receives goes to a work folder.
 * Routes: see stubs/server/README.md.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTPS_PORT = 9443;
    public static final int SMTP_PORT = 2525;
    static final String PASSWORD = "standin";

    private static StandInServer running;

    final File home;
    final File data;
    final File work;
    private final Community community;
    private HttpsServer https;
    private ExecutorService pool;
    private MailReceiver mail;

    /** A reply: status, content type and the exact bytes sent with their length. */
    record Reply(int code, String type, byte[] body) {
        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
        static Reply xml(String s) {
            return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One uploaded file of a multipart body; name is the basename of the sent filename. */
    record Part(String name, byte[] bytes) {}

    StandInServer(File home, File dataDir, File workDir) throws IOException {
        this.home = home;
        this.data = dataDir != null ? dataDir : new File(home, "data");
        this.work = workDir != null ? workDir : Files.createTempDirectory("standin").toFile();
        work.mkdirs();
        community = new Community(work);
    }

    /**
     * Starts the stand-in once per JVM (later calls return the running instance). workDir holds
     * everything it receives (null: a new temp folder). Data and certificate are looked up from
     * -Dstandin.home, else from stubs/server under the current folder or a parent of it.
     * A copy of this class in another class loader of the same JVM (Robolectric gives test
     * classes their own) gets a handle on the running server through the standin.work property.
     */
    public static synchronized StandInServer start(File workDir) throws Exception {
        if (running == null) {
            String shared = System.getProperty("standin.work");
            StandInServer s = new StandInServer(home(), null, shared != null ? new File(shared) : workDir);
            if (shared == null) {
                s.open();
                System.setProperty("standin.work", s.work.getAbsolutePath());
            }
            running = s;
        }
        return running;
    }

    /** Stops the running stand-in, if any, and frees both ports. */
    public static synchronized void stop() {
        if (running != null && running.https != null) {
            System.clearProperty("standin.work");
            running.https.stop(0);
            running.pool.shutdownNow();
            running.mail.close();
            running = null;
        }
    }

    public File getWorkDir() {
        return work;
    }

    /** Folder where each received mail is kept as a .eml file. */
    public File getMailDir() {
        return new File(work, "mail");
    }

    /** Usage: StandInServer [dataDir] [workDir] */
    public static void main(String[] args) throws Exception {
        File dataDir = args.length > 0 && !args[0].isEmpty() ? new File(args[0]) : null;
        File workDir = args.length > 1 && !args[1].isEmpty() ? new File(args[1]) : null;
        synchronized (StandInServer.class) {
            running = new StandInServer(home(), dataDir, workDir);
            running.open();
        }
        System.out.println("Stand-in servers: https://" + HOST + ":" + HTTPS_PORT + "/ and smtp://" + HOST + ":" + SMTP_PORT);
        System.out.println("data: " + running.data.getAbsolutePath() + "  work: " + running.work.getAbsolutePath());
    }

    static File home() {
        String p = System.getProperty("standin.home");
        if (p != null) return new File(p);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, "standin.p12").isFile() && new File(d, "data").isDirectory()) return d;
            File s = new File(d, "stubs/server");
            if (new File(s, "standin.p12").isFile()) return s;
        }
        throw new IllegalStateException("stubs/server not found: set -Dstandin.home");
    }

    private void open() throws Exception {
        prepareCatalogs();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(home, "standin.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-https");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        mail = new MailReceiver(getMailDir(), HOST, SMTP_PORT);
        https.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            r = route(path, query(ex.getRequestURI().getRawQuery()), body, ex);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", ("Error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
        ex.close();
    }

    private Reply route(String path, Map<String, String> q, byte[] body, HttpExchange ex) throws Exception {
        String[] seg = path.startsWith("/") ? path.substring(1).split("/", 2) : new String[]{""};
        String rest = seg.length > 1 ? seg[1] : "";
        if (Arrays.asList(rest.split("/")).contains("..")) return Reply.notFound();
        String product = q.getOrDefault("product", q.getOrDefault("collection", "mbc"));
        String email = q.getOrDefault("email", q.getOrDefault("user_email", ""));
        switch (seg[0]) {
            case "catalogs": // official index, icons and package zips; else a file stored by /cloud/upload
                if (rest.isEmpty()) return Reply.notFound();
                Reply f = file(new File(work, "catalogs/" + rest), new File(data, "catalogs/" + rest));
                if (f.code() == 404 && rest.indexOf('/') > 0) {
                    String[] pn = rest.split("/", 2);
                    f = file(new File(work, "cloud/" + pn[0] + "/files/" + pn[1]));
                }
                return f;
            case "cloud":
                return cloud(rest, product, q, body, ex);
            case "community":
                return community(rest, product, email, q, body, ex);
            case "public": // avatars and uploaded archives
                return rest.isEmpty() ? Reply.notFound() : file(new File(work, "public/" + rest), new File(data, "public/" + rest));
            case "pictures": // pictures of the official packages, then any kept in the work folder
                if (rest.isEmpty()) return Reply.notFound();
                String[] pp = rest.split("/", 2);
                File[] pkgs = new File(data, "packages").listFiles(File::isDirectory);
                File[] tries = new File[(pkgs == null ? 0 : pkgs.length) + 1];
                for (int i = 0; pkgs != null && i < pkgs.length; i++) tries[i] = new File(pkgs[i], pp.length > 1 ? pp[1] : "");
                tries[tries.length - 1] = new File(work, "pictures/" + rest);
                return pp.length > 1 ? file(tries) : Reply.notFound();
            case "news":
                return rest.isEmpty() ? Reply.notFound() : file(new File(data, "news/" + rest));
            case "rss":
                return rest.isEmpty() ? Reply.notFound() : file(new File(data, "rss/" + rest));
            case "licence": // a licence server stand-in always refuses
                return Reply.text("KO");
            case "pages":
                if (rest.isEmpty()) return Reply.notFound();
                String t = esc(rest);
                return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + t
                        + "</title></head><body><h1>" + t + "</h1><p>Page of the local stand-in server (not the real site).</p></body></html>\n")
                        .getBytes(StandardCharsets.UTF_8));
            default:
                return Reply.notFound();
        }
    }

    // ---------------------------------------------------------------- cloud catalogs (/cloud/...)

    private synchronized Reply cloud(String op, String product, Map<String, String> q, byte[] body, HttpExchange ex) throws Exception {
        File dir = new File(work, "cloud/" + safe(product));
        String user = q.getOrDefault("user_email", "");
        File list = new File(dir, safe(user) + ".xml");
        switch (op) {
            case "upload": {
                Part p = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (p == null) return Reply.text("KO");
                write(new File(dir, "files/" + p.name()), p.bytes());
                return Reply.text("OK");
            }
            case "list":
                return Reply.xml(user.isEmpty() || !list.isFile() ? "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<catalogs/>\n"
                        : Files.readString(list.toPath()));
            case "add": {
                String excel = q.getOrDefault("excel_filename", "");
                String name = q.getOrDefault("name", "");
                if (user.isEmpty() || name.isEmpty() || !excel.endsWith(".xls") || !new File(dir, "files/" + safe(excel)).isFile()) {
                    return Reply.text("KO");
                }
                Document doc = list.isFile() ? parse(Files.readAllBytes(list.toPath())) : newCatalogs();
                removeByName(doc, name);
                Element c = doc.createElement("catalog");
                c.setAttribute("name", name);
                c.setAttribute("description", q.getOrDefault("description", ""));
                c.setAttribute("reference", "mbc_cloud");
                c.setAttribute("nb_object", integer(q.get("nb_object")));
                c.setAttribute("nb_picture", integer(q.get("nb_picture")));
                c.setAttribute("icon", q.getOrDefault("icon", ""));
                c.setAttribute("language", "");
                c.setAttribute("package_filename", safe(excel).substring(0, safe(excel).length() - 4));
                c.setAttribute("package_version", q.getOrDefault("date", "").isEmpty() ? "1" : q.get("date"));
                c.setAttribute("image_file_format_version", "1");
                c.setAttribute("package_file_size_kbytes", integer(q.get("package_file_size_kbytes")));
                c.setAttribute("bd_filemane", "");
                c.setAttribute("bd_file_format_version", "1");
                c.setAttribute("price", "free");
                doc.getDocumentElement().appendChild(c);
                save(doc, list);
                return Reply.text("OK");
            }
            case "remove": {
                if (!list.isFile()) return Reply.text("KO");
                Document doc = parse(Files.readAllBytes(list.toPath()));
                for (String pkg : removeByName(doc, q.getOrDefault("name", ""))) {
                    new File(dir, "files/" + pkg + ".xls").delete();
                    new File(dir, "files/" + pkg + ".zip").delete();
                }
                save(doc, list);
                return Reply.text("OK");
            }
            default:
                return Reply.notFound();
        }
    }

    private static Document newCatalogs() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement("catalogs"));
        return doc;
    }

    /** Removes the catalog entries with that name; returns their package names. */
    private static java.util.List<String> removeByName(Document doc, String name) {
        java.util.List<String> removed = new java.util.ArrayList<>();
        NodeList l = doc.getElementsByTagName("catalog");
        for (int i = l.getLength() - 1; i >= 0; i--) {
            Element c = (Element) l.item(i);
            if (c.getAttribute("name").equals(name)) {
                removed.add(c.getAttribute("package_filename"));
                c.getParentNode().removeChild(c);
            }
        }
        return removed;
    }

    // ---------------------------------------------------------------- community (/community/...)

    private Reply community(String op, String product, String email, Map<String, String> q, byte[] body, HttpExchange ex) throws Exception {
        switch (op) {
            case "upload": { // an avatar (with avatar=<email>), else a collection archive
                Part p = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                return Reply.text(p == null ? "KO" : community.upload(product, q.get("avatar"), p));
            }
            case "share":
                return Reply.text(community.share(product, q.getOrDefault("xml_file", ""), email));
            case "locate": { // absolute URL of the zip (built now from the shared data)
                String host = ex.getRequestHeaders().getFirst("Host");
                File zip = community.buildZip(product);
                return Reply.text("https://" + (host != null ? host : HOST + ":" + HTTPS_PORT) + "/community/data/" + zip.getName());
            }
            case "shared_objects":
                return Reply.xml(community.sharedList(product, email));
            case "reset":
                return Reply.text(community.reset(product, email));
            default:
                if (op.startsWith("data/") && op.endsWith(Community.ZIP_SUFFIX)) {
                    String prod = op.substring(5, op.length() - Community.ZIP_SUFFIX.length());
                    File zip = new File(work, "community/data/" + op.substring(5));
                    if (!zip.isFile() && !prod.isEmpty() && !prod.contains("/")) community.buildZip(prod);
                    return file(zip);
                }
                return Reply.notFound();
        }
    }

    // ---------------------------------------------------------------- official catalogs (served under /catalogs/)

    /**
     * For each data/catalogs/<product>/catalogs.xml: builds every package zip named in it from
     * data/packages/<package name less .zip>/ into work/catalogs/<product>/, and writes
     * there the index with the real object, picture and size counts.
     */
    private void prepareCatalogs() throws Exception {
        File[] products = new File(data, "catalogs").listFiles(File::isDirectory);
        for (File p : products == null ? new File[0] : products) {
            File index = new File(p, "catalogs.xml");
            if (!index.isFile()) continue;
            File out = new File(work, "catalogs/" + p.getName());
            out.mkdirs();
            Document doc = parse(Files.readAllBytes(index.toPath()));
            NodeList cats = doc.getElementsByTagName("catalog");
            for (int i = 0; i < cats.getLength(); i++) {
                Element c = (Element) cats.item(i);
                String pkg = c.getAttribute("package_filename");
                File src = new File(data, "packages/" + pkg.replaceFirst("\\.zip$", ""));
                if (pkg.isEmpty() || !new File(src, "package.xml").isFile()) continue;
                File zip = new File(out, pkg);
                int pictures = buildPackageZip(src, zip);
                int objects = parse(Files.readAllBytes(new File(src, "package.xml").toPath())).getElementsByTagName("OBJECT").getLength();
                c.setAttribute("nb_object", String.valueOf(objects));
                c.setAttribute("nb_picture", String.valueOf(pictures));
                c.setAttribute("package_file_size_kbytes", String.valueOf(Math.max(1, (zip.length() + 999) / 1000)));
            }
            save(doc, new File(out, "catalogs.xml"));
        }
    }

    /** package.xml at the root, then each folder entry before the files in it; returns the file count. */
    private static int buildPackageZip(File src, File zip) throws IOException {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("package.xml"));
            z.write(Files.readAllBytes(new File(src, "package.xml").toPath()));
            z.closeEntry();
            return addFolder(z, src, "");
        }
    }

    private static int addFolder(ZipOutputStream z, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return 0;
        Arrays.sort(files);
        int n = 0;
        for (File f : files) {
            if (f.isFile() && !prefix.isEmpty()) {
                z.putNextEntry(new ZipEntry(prefix + f.getName()));
                z.write(Files.readAllBytes(f.toPath()));
                z.closeEntry();
                n++;
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                z.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                z.closeEntry();
                n += addFolder(z, f, prefix + f.getName() + "/");
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- helpers

    /** The first of the candidates that is a regular file, or 404. */
    static Reply file(File... candidates) throws IOException {
        for (File f : candidates) {
            if (f != null && f.isFile()) {
                String n = f.getName().toLowerCase();
                String type = n.endsWith(".xml") ? "text/xml; charset=utf-8" : n.endsWith(".zip") ? "application/zip"
                        : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                        : n.endsWith(".xls") ? "application/vnd.ms-excel" : n.endsWith(".html") ? "text/html; charset=utf-8"
                        : "application/octet-stream";
                return new Reply(200, type, Files.readAllBytes(f.toPath()));
            }
        }
        return Reply.notFound();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The part of field "uploadedfile" (boundary from the Content-Type header), or null. */
    static Part multipart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";\\s]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return null;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int h = pos + delim.length;
            if (h + 1 < body.length && body[h] == '-' && body[h + 1] == '-') break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), h);
            if (hEnd < 0) break;
            int end = indexOf(body, next, hEnd + 4);
            while (end >= 0 && !delimiterEnd(body, end + next.length)) end = indexOf(body, next, end + 1);
            if (end < 0) break;
            String headers = new String(body, h, hEnd - h, StandardCharsets.UTF_8);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (Pattern.compile("\\bname=\"uploadedfile\"").matcher(headers).find() && fn.find()) {
                String name = fn.group(1).replaceAll(".*[/\\\\]", "");
                return name.isEmpty() ? null : new Part(safe(name), Arrays.copyOfRange(body, hEnd + 4, end));
            }
            pos = end + 2;
        }
        return null;
    }

    /** A delimiter line goes on with "--" (the last one) or CRLF, not with part content. */
    private static boolean delimiterEnd(byte[] a, int i) {
        return i + 1 < a.length && ((a[i] == '-' && a[i + 1] == '-') || (a[i] == '\r' && a[i + 1] == '\n'));
    }

    private static int indexOf(byte[] a, byte[] s, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) if (a[i + j] != s[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A file name made from user input: no folder separators, no "." or "..". */
    static String safe(String s) {
        String r = s == null ? "" : s.replaceAll("[/\\\\\\x00-\\x1f]", "_");
        return r.isEmpty() || r.equals(".") || r.equals("..") ? "_" + r : r;
    }

    static String integer(String s) {
        try {
            return String.valueOf((long) Double.parseDouble(s.trim()));
        } catch (Exception e) {
            return "0";
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void write(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // A default DocumentBuilderFactory reads a DOCTYPE, but this one rejects any document that
        // has one, so parse throws on such a file. Coalescing also joins CDATA sections with the
        // text around them into one text node.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setCoalescing(true);
        return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
    }

    static void save(Document doc, File f) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(doc), new StreamResult(out));
        write(f, out.toByteArray());
    }
}
