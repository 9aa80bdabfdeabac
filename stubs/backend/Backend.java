/*
 * Backend: a small local stand-in for the app's backend (the update, reciter, audio, lesson,
 * search-index, page-file, word-meaning, feedback and support endpoints on the *.example hosts),
 * which cannot be had here. It runs on the JVM (not on the phone), using the JDK's HTTP server.
 *
 *   java -cp target/classes backend.Backend <port> <dataDir> [feedbackLog]
 *
 * Port 0 picks a free port. It prints "backend listening on <port>", then one line per request.
 * The emulator's JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so requests arrive in absolute form (GET http://www.x.example/...);
 * they are dispatched on the path. The app URL-encodes nothing, so the query is split on '&' and
 * the first '=' and values are kept raw. Every answer is built from the data folder and the
 * request; it always carries Content-Length.
 *
 * Endpoints (path -> data used):
 *   /backend/RPKG10/vupS40.php?<lang>&...&v=V          latest-version.txt (first line)
 *   /backend/RPKG10/reciterS40.php?...                 reciters/<id>/reciter.txt (ar=, en=)
 *   /backend/audio/<id>/<sura>.mp3|.dat (the BaseURL)  reciters/<id>/<sura>.mp3|.dat, Range
 *   /backend/RPKG10/qplug.php?...&filename=<n>         lessons/<n>/text.txt as records
 *   /backend/RPKG10/qplug.php?...&filename=<k>&se=1    search/words.txt split by
 *                                                      search/boundaries.txt, part k (1..50)
 *   /backend/RPKG10/qplug2.php?...&cont=<n>&filename=titles      lessons/<n>/titles.txt as records
 *   /backend/RPKG10/qplug2.php?...&cont=<n>&filename=<k>.mp3|.mp4 lessons/<n>/<k>.mp3|.mp4, Range
 *   /backend/Quran_WAP/texts40.php?...&req_id=T&req_data=S     images-per-sura.txt
 *   /backend/Quran_WAP/pages/Mogawed|NotMogawed/<s>_<p>.ast    pages/<s>_<n>.png, else
 *                                                      pages/blank.png, 5 images per file
 *   /backend/Quran_WAP/wMeaning/s40/<ar|ur>/<s>/<s>_<n>        wMeaning/<ar|ur>/<s>/<s>_<n>.txt
 *   /backend/RPKG10/FeedS40.php?...&form=F|S&info=..&problem=..  appends to the feedback log
 *
 * "As records" means: each line of the UTF-8 text file becomes one DataOutputStream.writeUTF
 * record (the terminator the app reads, "#" or "*", is the file's own last line). words.txt
 * lines are "word sura image aya" (image = 1-based image in the sura), one occurrence a line.
 * A missing lesson, titles or search part answers "File not found or inaccessible!"; a missing
 * word meaning answers "404 Not Found" (both with 200, as the app checks the text); a missing
 * audio, page or example media file answers status 404, as the app checks those by status.
 *
 * Page files need the header string the reader compares; it is read at run time from the first
 * writeUTF of a committed page file: the system property backend.pageHeaderFile, else
 * <dataDir>/../../../src/main/resources/NotMogawed/1_1.ast, else the same path from the working
 * directory. The feedback log is the third argument, else the system property
 * backend.feedbackLog, else <dataDir>/feedback.log.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class Backend implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** The text the app's downloaders look for when a lesson, titles or search file is absent. */
    private static final String NOT_FOUND_TEXT = "File not found or inaccessible!";
    /** The text the word-meaning downloaders look for. */
    private static final String NOT_FOUND_404 = "404 Not Found";

    private static final int IMAGES_PER_FILE = 5;

    private static final String AUDIO_HOST = "http://www.quran-downloads.example";
    private static final String PAGE_HOST = "http://www.app-server.example";
    private static final String UPDATE_HOST = "http://www.update-server.example";

    private static final Pattern AUDIO = Pattern.compile("/backend/audio/(\\d+)/(\\d+)\\.(mp3|dat)");
    private static final Pattern PAGE = Pattern.compile("/backend/Quran_WAP/pages/(Mogawed|NotMogawed)/(\\d+)_(\\d+)\\.ast");
    private static final Pattern MEANING = Pattern.compile("/backend/Quran_WAP/wMeaning/s40/(ar|ur)/(\\d+)/(\\d+)_(\\d+)");
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern MEDIA = Pattern.compile("\\d+\\.(mp3|mp4)");
    private static final Pattern DIGITS = Pattern.compile("(\\d+)");

    private final File data;
    private final File log;
    private final Object logLock = new Object();

    private Backend(File data, File log) {
        this.data = data;
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java backend.Backend <port> <dataDir> [feedbackLog]");
            System.exit(2);
        }
        File data = new File(args[1]).getAbsoluteFile();
        String logName = args.length > 2 ? args[2] : System.getProperty("backend.feedbackLog");
        File log = logName != null ? new File(logName) : new File(data, "feedback.log");
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", new Backend(data, log));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    // ---- dispatch ----

    public void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        Map<String, String> q = parseQuery(uri.getRawQuery());
        Reply r;
        try {
            if (path.endsWith("/vupS40.php") || path.endsWith("/FeedS40.php")) {
                // A phone's request takes a network round trip. An answer at once would let the
                // app's answer alert come before its progress alert on the emulator, which shows
                // an alert at once but queues a plain screen change; the progress alert covers it.
                Thread.sleep(300);
            }
            r = dispatch(ex, path, q);
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.text(500, "backend error: " + e);
        }
        try {
            send(ex, r);
        } finally {
            System.out.println(ex.getRequestMethod() + " " + uri + " -> " + r.status + " " + r.length + " bytes");
            System.out.flush();
        }
    }

    private Reply dispatch(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m;
        if (path.equals("/backend/RPKG10/vupS40.php")) {
            return update(q);
        } else if (path.equals("/backend/RPKG10/reciterS40.php")) {
            return reciters();
        } else if ((m = AUDIO.matcher(path)).matches()) {
            File f = new File(data, "reciters/" + Integer.parseInt(m.group(1)) + "/" + Integer.parseInt(m.group(2)) + "." + m.group(3));
            return f.isFile() ? Reply.file(f, range, m.group(3).equals("mp3") ? "audio/mpeg" : "application/octet-stream")
                    : Reply.text(404, NOT_FOUND_404);
        } else if (path.equals("/backend/RPKG10/qplug.php")) {
            return "1".equals(q.get("se")) ? searchPart(q.get("filename")) : lessonText(q.get("filename"));
        } else if (path.equals("/backend/RPKG10/qplug2.php")) {
            return "titles".equals(q.get("filename")) ? titles(q.get("cont")) : exampleMedia(q.get("cont"), q.get("filename"), range);
        } else if (path.equals("/backend/Quran_WAP/texts40.php")) {
            return pageList(q.get("req_id"), q.get("req_data"));
        } else if ((m = PAGE.matcher(path)).matches()) {
            return pageFile(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } else if ((m = MEANING.matcher(path)).matches()) {
            File f = new File(data, "wMeaning/" + m.group(1) + "/" + m.group(2) + "/" + m.group(3) + "_" + m.group(4) + ".txt");
            return m.group(2).equals(m.group(3)) && f.isFile() ? Reply.bytes(records(f)) : Reply.text(200, NOT_FOUND_404);
        } else if (path.equals("/backend/RPKG10/FeedS40.php")) {
            return feedback(q);
        }
        return Reply.text(404, NOT_FOUND_404);
    }

    // ---- endpoints ----

    /** S1: the app is current when its v= is not older than the published version. */
    private Reply update(Map<String, String> q) throws IOException {
        String latest = firstLine(new File(data, "latest-version.txt"));
        if (latest == null || compareVersions(q.get("v"), latest) >= 0) {
            return Reply.text(200, "<Versions>Not-Found</Versions>");
        }
        return Reply.text(200, "<Versions><JAD_URL>" + UPDATE_HOST + "/backend/RPKG10/app-" + latest
                + ".jad</JAD_URL></Versions>");
    }

    /** S8: one Narrator per reciters/<id>/ folder holding a reciter.txt, in id order. */
    private Reply reciters() throws IOException {
        TreeMap<Integer, File> ids = new TreeMap<Integer, File>();
        File[] dirs = new File(data, "reciters").listFiles();
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                if (NUMBER.matcher(dirs[i].getName()).matches() && new File(dirs[i], "reciter.txt").isFile()) {
                    ids.put(Integer.valueOf(dirs[i].getName()), dirs[i]);
                }
            }
        }
        if (ids.isEmpty()) {
            return Reply.text(200, "<Narrators>No-Narrators</Narrators>");
        }
        StringBuilder sb = new StringBuilder("<Narrators>");
        for (Map.Entry<Integer, File> e : ids.entrySet()) {
            Map<String, String> p = keyValues(new File(e.getValue(), "reciter.txt"));
            String ar = p.containsKey("ar") ? p.get("ar") : "";
            StringBuilder refs = new StringBuilder();
            for (int i = 0; i < ar.length(); i++) {
                refs.append("&#").append((int) ar.charAt(i)).append(';');
            }
            sb.append("<Narrator><ID>").append(e.getKey()).append("</ID><Localization><AR>").append(refs)
                    .append("</AR><EN>").append(p.containsKey("en") ? p.get("en") : "").append("</EN></Localization><BaseURL>")
                    .append(AUDIO_HOST).append("/backend/audio/").append(e.getKey()).append("/</BaseURL></Narrator>");
        }
        sb.append("</Narrators>");
        return Reply.text(200, sb.toString());
    }

    /** S2: the lesson text, saved verbatim by the app as Rules/Learn/<n>. */
    private Reply lessonText(String n) throws IOException {
        File f = n != null && NUMBER.matcher(n).matches() ? new File(data, "lessons/" + n + "/text.txt") : null;
        return f != null && f.isFile() ? Reply.bytes(records(f)) : Reply.text(200, NOT_FOUND_TEXT);
    }

    /** S3: the examples titles of lesson n. */
    private Reply titles(String n) throws IOException {
        File f = n != null && NUMBER.matcher(n).matches() ? new File(data, "lessons/" + n + "/titles.txt") : null;
        return f != null && f.isFile() ? Reply.bytes(records(f)) : Reply.text(200, NOT_FOUND_TEXT);
    }

    /** S4: example media k of lesson n, honouring Range. */
    private Reply exampleMedia(String n, String name, String range) throws IOException {
        if (n == null || name == null || !NUMBER.matcher(n).matches() || !MEDIA.matcher(name).matches()) {
            return Reply.text(404, NOT_FOUND_404);
        }
        File f = new File(data, "lessons/" + n + "/" + name);
        return f.isFile() ? Reply.file(f, range, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4")
                : Reply.text(404, NOT_FOUND_404);
    }

    /**
     * S7: search part k holds the words w with boundary[k-1] <= w < boundary[k] (String.compareTo),
     * words before the first boundary going to part 1, as QuranSearch.searchWord picks its file.
     * One record per word: word, then "a<sura>_<image>,<aya>" for each occurrence.
     */
    private Reply searchPart(String k) throws IOException {
        List<String> bounds = nonEmptyLines(new File(data, "search/boundaries.txt"));
        int part = k != null && NUMBER.matcher(k).matches() && k.length() < 4 ? Integer.parseInt(k) : -1;
        if (bounds == null || part < 1 || part > bounds.size()) {
            return Reply.text(200, NOT_FOUND_TEXT);
        }
        TreeMap<String, StringBuilder> entries = new TreeMap<String, StringBuilder>();
        List<String> words = nonEmptyLines(new File(data, "search/words.txt"));
        for (int i = 0; words != null && i < words.size(); i++) {
            String[] f = words.get(i).trim().split("\\s+");
            if (f.length != 4 || !NUMBER.matcher(f[1]).matches() || !NUMBER.matcher(f[2]).matches()
                    || !NUMBER.matcher(f[3]).matches()) {
                System.err.println("search/words.txt: skipped line " + (i + 1) + ": " + words.get(i));
                continue;
            }
            int index = 0;
            for (int b = 0; b < bounds.size(); b++) {
                if (f[0].compareTo(bounds.get(b)) >= 0) {
                    index = b;
                }
            }
            if (index + 1 != part) {
                continue;
            }
            StringBuilder sb = entries.get(f[0]);
            if (sb == null) {
                entries.put(f[0], sb = new StringBuilder(f[0]));
            }
            sb.append('a').append(f[1]).append('_').append(f[2]).append(',').append(f[3]);
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        for (StringBuilder sb : entries.values()) {
            out.writeUTF(sb.toString());
        }
        out.flush();
        return Reply.bytes(bo.toByteArray());
    }

    /**
     * S5: the page files of the sura named in req_data (its first number), for the type req_id
     * (1 = Mogawed, else NotMogawed); ceil(images / 5) files.
     */
    private Reply pageList(String type, String reqData) throws IOException {
        int[] images = imagesPerSura();
        Matcher m = DIGITS.matcher(reqData == null ? "" : reqData);
        int sura = m.find() && m.group(1).length() < 4 ? Integer.parseInt(m.group(1)) : 0;
        StringBuilder sb = new StringBuilder("<QuranText>");
        if (sura >= 1 && sura <= images.length) {
            String folder = "1".equals(type) ? "Mogawed" : "NotMogawed";
            int files = (images[sura - 1] + IMAGES_PER_FILE - 1) / IMAGES_PER_FILE;
            for (int p = 1; p <= files; p++) {
                sb.append("<URL>").append(PAGE_HOST).append("/backend/Quran_WAP/pages/").append(folder).append('/')
                        .append(sura).append('_').append(p).append(".ast</URL>");
            }
        }
        sb.append("</QuranText>");
        return Reply.text(200, sb.toString());
    }

    /**
     * S6: page file p of sura s: writeUTF(header), writeInt(count), count x writeInt(length), then
     * the PNGs; images (p-1)*5+1 .. min(p*5, images of the sura).
     */
    private Reply pageFile(int sura, int page) throws IOException {
        int[] images = imagesPerSura();
        if (sura < 1 || sura > images.length || page < 1 || (page - 1) * IMAGES_PER_FILE >= images[sura - 1]) {
            return Reply.text(404, NOT_FOUND_404);
        }
        String header = pageHeader();
        if (header == null) {
            return Reply.text(500, "backend: no page file to take the page-file header from"
                    + " (set -Dbackend.pageHeaderFile)");
        }
        int first = (page - 1) * IMAGES_PER_FILE + 1;
        int last = Math.min(page * IMAGES_PER_FILE, images[sura - 1]);
        List<byte[]> pngs = new ArrayList<byte[]>();
        for (int n = first; n <= last; n++) {
            File f = new File(data, "pages/" + sura + "_" + n + ".png");
            pngs.add(Files.readAllBytes((f.isFile() ? f : new File(data, "pages/blank.png")).toPath()));
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeUTF(header);
        out.writeInt(pngs.size());
        for (int i = 0; i < pngs.size(); i++) {
            out.writeInt(pngs.get(i).length);
        }
        for (int i = 0; i < pngs.size(); i++) {
            out.write(pngs.get(i));
        }
        out.flush();
        return Reply.bytes(bo.toByteArray());
    }

    /**
     * S11/S12: decodes name, e-mail (and for feedback country, phone, answers) and the problem
     * text, appends one line to the log; a second feedback from the same e-mail is "sent before".
     */
    private Reply feedback(Map<String, String> q) throws IOException {
        String form = q.get("form");
        String[] info = q.get("info") == null ? new String[0] : q.get("info").split(",", -1);
        boolean isFeedback = "F".equals(form);
        if (!(isFeedback || "S".equals(form)) || info.length < (isFeedback ? 4 : 2)) {
            return Reply.text(200, "failed: bad form or info");
        }
        Map<String, String> entry = new LinkedHashMap<String, String>();
        entry.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        entry.put("form", form);
        entry.put("lang", q.get("lang"));
        entry.put("model", q.get("model"));
        entry.put("name", decode(info[0]));
        entry.put("email", decode(info[1]));
        if (isFeedback) {
            entry.put("country", decode(info[2]));
            entry.put("phone", info[3].replace('_', ' '));
            entry.put("answer", q.get("answer"));
        }
        entry.put("problem", decode(q.get("problem") == null ? "" : q.get("problem")));
        synchronized (logLock) {
            String result = isFeedback && sentBefore(entry.get("email")) ? "sent before" : "success";
            entry.put("result", result);
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, String> e : entry.entrySet()) {
                line.append(line.length() == 0 ? "" : "\t").append(e.getKey()).append('=').append(escape(e.getValue()));
            }
            if (log.getParentFile() != null) {
                log.getParentFile().mkdirs();
            }
            Writer w = new OutputStreamWriter(new FileOutputStream(log, true), UTF8);
            try {
                w.write(line.append('\n').toString());
            } finally {
                w.close();
            }
            return Reply.text(200, result);
        }
    }

    /** True when the log already holds an accepted feedback (form F) from this e-mail. */
    private boolean sentBefore(String email) throws IOException {
        if (!log.isFile()) {
            return false;
        }
        List<String> lines = Files.readAllLines(log.toPath(), UTF8);
        for (int i = 0; i < lines.size(); i++) {
            List<String> fields = Arrays.asList(lines.get(i).split("\t"));
            if (fields.contains("form=F") && fields.contains("result=success")) {
                for (int j = 0; j < fields.size(); j++) {
                    if (fields.get(j).startsWith("email=") && fields.get(j).substring(6).equalsIgnoreCase(escape(email))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- helpers ----

    /** The app's field encoding: decimal UTF-16 codes joined by "x", spaces sent as "_". */
    private static String decode(String value) {
        String v = value.replace('_', ' ');
        if (!v.matches("\\d+(x\\d+)*")) {
            return v;
        }
        String[] codes = v.split("x");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            sb.append((char) Integer.parseInt(codes[i]));
        }
        return sb.toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Splits the raw query on '&' and the first '='; a part without '=' maps to "". */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> q = new HashMap<String, String>();
        if (query == null) {
            return q;
        }
        String[] parts = query.split("&");
        for (int i = 0; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            String key = eq < 0 ? parts[i] : parts[i].substring(0, eq);
            if (!q.containsKey(key)) {
                q.put(key, eq < 0 ? "" : parts[i].substring(eq + 1));
            }
        }
        return q;
    }

    /** Dotted versions compared part by part as numbers; a missing or bad v counts as oldest. */
    private static int compareVersions(String a, String b) {
        if (a == null || !a.matches("\\d+(\\.\\d+)*")) {
            return -1;
        }
        String[] x = a.split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long xi = i < x.length ? Long.parseLong(x[i]) : 0;
            long yi = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (xi != yi) {
                return xi < yi ? -1 : 1;
            }
        }
        return 0;
    }

    /** Each line of a UTF-8 text file as one writeUTF record; trailing empty lines dropped. */
    private static byte[] records(File f) throws IOException {
        List<String> lines = new ArrayList<String>(Files.readAllLines(f.toPath(), UTF8));
        while (!lines.isEmpty() && lines.get(lines.size() - 1).length() == 0) {
            lines.remove(lines.size() - 1);
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            out.writeUTF(i == 0 && line.startsWith("\uFEFF") ? line.substring(1) : line);
        }
        out.flush();
        return bo.toByteArray();
    }

    private static List<String> nonEmptyLines(File f) throws IOException {
        if (!f.isFile()) {
            return null;
        }
        List<String> out = new ArrayList<String>();
        List<String> lines = Files.readAllLines(f.toPath(), UTF8);
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i).replace("\uFEFF", "").trim();
            if (s.length() > 0) {
                out.add(s);
            }
        }
        return out;
    }

    private static String firstLine(File f) throws IOException {
        List<String> lines = nonEmptyLines(f);
        return lines == null || lines.isEmpty() ? null : lines.get(0);
    }

    /** "key=value" lines, split at the first '='. */
    private static Map<String, String> keyValues(File f) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        List<String> lines = nonEmptyLines(f);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            int eq = lines.get(i).indexOf('=');
            if (eq > 0) {
                m.put(lines.get(i).substring(0, eq).trim(), lines.get(i).substring(eq + 1).trim());
            }
        }
        return m;
    }

    /** The images of each sura (index 0 = sura 1), from images-per-sura.txt. */
    private int[] imagesPerSura() throws IOException {
        List<String> lines = nonEmptyLines(new File(data, "images-per-sura.txt"));
        List<Integer> counts = new ArrayList<Integer>();
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String[] f = lines.get(i).split("[\\s,]+");
            for (int j = 0; j < f.length; j++) {
                if (f[j].length() > 0) {
                    counts.add(Integer.valueOf(f[j]));
                }
            }
        }
        int[] a = new int[counts.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = counts.get(i).intValue();
        }
        return a;
    }

    /** The first writeUTF of a committed page file (see the top comment), or null. */
    private String pageHeader() throws IOException {
        String prop = System.getProperty("backend.pageHeaderFile");
        String rel = "src/main/resources/NotMogawed/1_1.ast";
        File[] candidates = {
            prop != null ? new File(prop) : null,
            new File(data, "../../../" + rel),
            new File(rel),
        };
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i] != null && candidates[i].isFile()) {
                DataInputStream in = new DataInputStream(new FileInputStream(candidates[i]));
                try {
                    return in.readUTF();
                } finally {
                    in.close();
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        try {
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            // -1 = no body, which the JDK server sends as Content-length: 0 (0 would mean chunked).
            ex.sendResponseHeaders(r.status, r.length == 0 ? -1 : r.length);
            if (r.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(r.body, r.offset, r.length);
                os.flush();
            }
        } finally {
            ex.close();
        }
    }

    /** One response: status, headers and a slice of a byte array. */
    private static final class Reply {
        final int status;
        final byte[] body;
        final int offset;
        final int length;
        final Map<String, String> headers = new TreeMap<String, String>();

        private Reply(int status, byte[] body, int offset, int length, String type) {
            this.status = status;
            this.body = body;
            this.offset = offset;
            this.length = length;
            headers.put("Content-Type", type);
        }

        static Reply text(int status, String text) {
            byte[] b = text.getBytes(LATIN1);
            return new Reply(status, b, 0, b.length, "text/plain; charset=ISO-8859-1");
        }

        static Reply bytes(byte[] b) {
            return new Reply(200, b, 0, b.length, "application/octet-stream");
        }

        /** A whole file (200) or, for "Range: bytes=N-" or "bytes=N-M", the rest of it (206). */
        static Reply file(File f, String range, String type) throws IOException {
            byte[] b = Files.readAllBytes(f.toPath());
            Matcher m = range == null ? null : Pattern.compile("\\s*bytes=(\\d+)-(\\d*)\\s*").matcher(range);
            if (m == null || !m.matches() || b.length == 0) {
                Reply r = new Reply(200, b, 0, b.length, type);
                r.headers.put("Accept-Ranges", "bytes");
                return r;
            }
            long start = Long.parseLong(m.group(1));
            long end = m.group(2).length() > 0 ? Math.min(Long.parseLong(m.group(2)), b.length - 1) : b.length - 1;
            if (start >= b.length || start > end) {
                Reply r = new Reply(416, new byte[0], 0, 0, type);
                r.headers.put("Content-Range", "bytes */" + b.length);
                return r;
            }
            Reply r = new Reply(206, b, (int) start, (int) (end - start + 1), type);
            r.headers.put("Accept-Ranges", "bytes");
            r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
            return r;
        }
    }
}
