// The stand-in for the app's back end (test support, not part of the app): its data store. It
// holds the articles, categories and settings read from the seed file, computes each reply from
// them (by time, last id, category, word, page), and keeps what the app sends (feedback, push
// tokens, tracking hits, uploads, crash logs, login details). Tests use its public methods.
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;

public final class Store {
    /** Format of cdate, udate and u_time: "yyyy-MM-dd HH:mm:ss", local time at GMT+05:30. */
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final ZoneOffset ZONE = ZoneOffset.ofHoursMinutes(5, 30);
    /** Articles per page for archive, category and trend_list replies; cap of a full download. */
    public static final int PAGE_SIZE = 10, FULL_DOWNLOAD_MAX = 100, TREND_WORDS_MAX = 10;
    /** The JSON keys of an article; each is always sent, "" when unset. */
    public static final List<String> ARTICLE_KEYS = List.of("article_id", "cid", "cname", "language", "atype",
            "article_title", "adesc", "atag", "aimg", "wurl", "cdate", "udate", "adate", "data", "scloud",
            "image_album", "ref_source", "ref_url", "author", "author_details");

    /** One file part of an upload, saved under uploadDir(). */
    public record FilePart(String name, String fileName, String contentType, long size, Path savedAs) { }

    /** One user-content upload: its text parts by name, and its file parts. */
    public record Upload(Map<String, String> fields, List<FilePart> files) { }

    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<Map<String, String>> categories = new ArrayList<>();
    private final Map<Integer, Map<String, String>> articles = new LinkedHashMap<>();
    private final Map<Integer, Map<String, String>> deleted = new LinkedHashMap<>();
    /** What the app sent, by kind: feedback, tracking, crash, login, request. */
    private final Map<String, List<Map<String, String>>> logs = new HashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Path uploadDir;
    private LocalDateTime lastStamp = LocalDateTime.of(2000, 1, 1, 0, 0);

    Store(Path seedFile, Path uploadDir) throws IOException {
        this.uploadDir = uploadDir;
        String[] defaults = {"bpath", "http://www.portal.example/images", "vbpath", "http://www.portal.example/track",
                "vbeat", "N", "adtype", "0", "epath", "", "ads_lotame", "N", "normal_msg", "", "update_msg", "",
                "fnat", "N", "fint", "N", "fnatc", "0", "fintc", "0", "uc", "1", "wpath", "http://www.newsportal.example",
                "languages", "Tamil,English", "language_enable", "1"};
        for (int i = 0; i < defaults.length; i += 2) settings.put(defaults[i], defaults[i + 1]);
        if (seedFile != null) loadSeed(seedFile);
    }

    // ---- seed -------------------------------------------------------------------------------

    /** Blocks "[settings]", "[category]", "[article]" of "key = value" lines; "#" starts a comment line. */
    private void loadSeed(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        LocalDateTime now = now();
        Map<String, String> block = null;
        List<Map<String, String>> seedArticles = new ArrayList<>();
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                String section = line.substring(1, line.length() - 1).trim().toLowerCase(Locale.ROOT);
                block = new LinkedHashMap<>();
                if (section.equals("category")) categories.add(block);
                else if (section.equals("article")) seedArticles.add(block);
                else if (section.equals("settings")) block = settings;
                else throw new IllegalArgumentException("seed: unknown section " + line);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0 || block == null) throw new IllegalArgumentException("seed: bad line: " + line);
            block.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        for (Map<String, String> a : seedArticles) {
            for (String k : List.of("cdate", "udate")) {
                if (a.containsKey(k)) a.put(k, format(seedTime(a.get(k), now)));
            }
            put(complete(a, a.getOrDefault("cdate", format(now))));
        }
        for (Map<String, String> a : articles.values()) bump(parse(a.get("udate")));
    }

    /** "-90m", "-3h", "-2d" (before the load time) or "yyyy-MM-dd HH:mm:ss". */
    private static LocalDateTime seedTime(String v, LocalDateTime now) {
        if (!v.startsWith("-")) return LocalDateTime.parse(v, TIME_FORMAT);
        long n = Long.parseLong(v.substring(1, v.length() - 1));
        return switch (v.charAt(v.length() - 1)) {
            case 'm' -> now.minusMinutes(n);
            case 'h' -> now.minusHours(n);
            case 'd' -> now.minusDays(n);
            default -> throw new IllegalArgumentException("seed: bad time " + v);
        };
    }

    // ---- time -------------------------------------------------------------------------------

    public static LocalDateTime now() { return LocalDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS); }

    public static String format(LocalDateTime t) { return t.format(TIME_FORMAT); }

    /** Parses a stamp; null for a missing or unreadable one. */
    static LocalDateTime parse(String s) {
        try { return LocalDateTime.parse(s.trim(), TIME_FORMAT); } catch (RuntimeException e) { return null; }
    }

    private void bump(LocalDateTime t) { if (t != null && t.isAfter(lastStamp)) lastStamp = t; }

    /** A new stamp: now, but always a second past every stamp given before, so "after u_time" sees it. */
    private String nextStamp() {
        LocalDateTime t = now();
        if (!t.isAfter(lastStamp)) t = lastStamp.plusSeconds(1);
        lastStamp = t;
        return format(t);
    }

    /** The newest stamp given to any article (creation, edit or deletion). */
    public synchronized String lastStamp() { return format(lastStamp); }

    // ---- articles (test API) ------------------------------------------------------------------

    private Map<String, String> complete(Map<String, String> in, String stamp) {
        Map<String, String> a = new LinkedHashMap<>();
        for (String k : ARTICLE_KEYS) a.put(k, "");
        in.forEach((k, v) -> a.put(k, v == null ? "" : v));
        if (a.get("article_id").isEmpty()) {
            int max = 0;
            for (int id : articles.keySet()) max = Math.max(max, id);
            for (int id : deleted.keySet()) max = Math.max(max, id);
            a.put("article_id", String.valueOf(max + 1));
        }
        String id = String.valueOf(Integer.parseInt(a.get("article_id")));
        String cdate = a.get("cdate").isEmpty() ? stamp : a.get("cdate"), cname = "";
        for (Map<String, String> c : categories) if (a.get("cid").equals(c.get("cid"))) cname = c.get("cname");
        Map<String, String> defaults = map("atype", "1", "language", "Tamil", "cdate", cdate, "udate", cdate,
                "adate", cdate, "aimg", "a" + id + ".png", "wurl", "http://www.newsportal.example/news/" + id + ".html",
                "cname", cname == null ? "" : cname);
        defaults.forEach((k, v) -> { if (a.get(k).isEmpty()) a.put(k, v); });
        return a;
    }

    private void put(Map<String, String> a) {
        deleted.remove(Integer.parseInt(a.get("article_id")));
        articles.put(Integer.parseInt(a.get("article_id")), a);
    }

    /**
     * Adds an article from its JSON keys (ARTICLE_KEYS; others are sent too). Missing: article_id =
     * highest id + 1, cdate = udate = a new stamp, atype "1", language "Tamil", aimg "a<id>.png",
     * wurl, cname from cid. The next u_time reply lists it in a_list. Returns the stored copy.
     */
    public synchronized Map<String, String> addArticle(Map<String, String> fields) {
        Map<String, String> in = new LinkedHashMap<>(fields);
        in.remove("cdate");
        in.remove("udate");
        Map<String, String> a = complete(in, nextStamp());
        put(a);
        return new LinkedHashMap<>(a);
    }

    /** Short form of addArticle; returns the new id. */
    public int addArticle(String cid, String language, String atype, String title, String desc, String tags) {
        return Integer.parseInt(addArticle(Map.of("cid", cid, "language", language, "atype", atype,
                "article_title", title, "adesc", desc, "atag", tags)).get("article_id"));
    }

    /** Changes fields of a stored article and gives it a new udate, so the next u_time reply lists it in u_list. */
    public synchronized boolean editArticle(int id, Map<String, String> changes) {
        Map<String, String> a = articles.get(id);
        if (a == null) return false;
        changes.forEach((k, v) -> {
            if (!k.equals("article_id")) a.put(k, v == null ? "" : v);
        });
        a.put("udate", nextStamp());
        return true;
    }

    /** Removes an article; the next u_time reply lists it in d_list. */
    public synchronized boolean deleteArticle(int id) {
        Map<String, String> a = articles.remove(id);
        if (a == null) return false;
        a.put("udate", nextStamp());
        deleted.put(id, a);
        return true;
    }

    /** The stored article, or null. */
    public synchronized Map<String, String> article(int id) {
        return articles.containsKey(id) ? new LinkedHashMap<>(articles.get(id)) : null;
    }

    /** Stored articles, newest cdate first. */
    public synchronized List<Map<String, String>> articles() { return copies(select(a -> true, 0, Integer.MAX_VALUE)); }

    public synchronized List<Map<String, String>> categories() { return copies(categories); }

    public synchronized Map<String, String> settings() { return new LinkedHashMap<>(settings); }

    /** Changes a setting (bpath, vbeat, adtype, fnatc, languages, ...) for the following replies. */
    public synchronized void setSetting(String key, String value) { settings.put(key, value); }

    // ---- what the app sent (test API) ---------------------------------------------------------

    /** Query parameters of each module=feedback request (name, email, comments, ...). */
    public List<Map<String, String>> feedback() { return log("feedback"); }

    /** Screen-tracking hits (GET /images?type=.. and /track?type=..): method, path, the parameters, body if any. */
    public List<Map<String, String>> trackingHits() { return log("tracking"); }

    /** Query parameters of each app_crash_log.php request (crash_log, ...). */
    public List<Map<String, String>> crashLogs() { return log("crash"); }

    /** Query parameters of each module=login request (first_name, email_id, dob, gender, fbid, ...). */
    public List<Map<String, String>> logins() { return log("login"); }

    /** Every request: method, host, uri. */
    public List<Map<String, String>> requests() { return log("request"); }

    /** Push tokens by udid. */
    public synchronized Map<String, String> tokens() { return new LinkedHashMap<>(tokens); }

    public synchronized List<Upload> uploads() { return List.copyOf(uploads); }

    public Path uploadDir() { return uploadDir; }

    private synchronized List<Map<String, String>> log(String kind) { return copies(logs.getOrDefault(kind, List.of())); }

    private static List<Map<String, String>> copies(List<Map<String, String>> l) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : l) out.add(new LinkedHashMap<>(m));
        return out;
    }

    synchronized void record(String kind, Map<String, String> entry) {
        logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(new LinkedHashMap<>(entry));
    }

    synchronized void addToken(String udid, String token) { tokens.put(udid, token); }

    synchronized void addUpload(Upload u) { uploads.add(u); }

    // ---- replies ----------------------------------------------------------------------------

    /** Fields every newarticle, pusharticle, settings and category_list reply carries. */
    synchronized Map<String, Object> common() {
        Map<String, Object> m = new LinkedHashMap<>();
        settings.forEach((k, v) -> {
            if (!k.equals("languages") && !k.equals("language_enable")) m.put(k, v);
        });
        m.put("language", List.of(map("data", settings.get("languages"), "enable", settings.get("language_enable"))));
        return m;
    }

    private List<Map<String, String>> select(Predicate<Map<String, String>> p, int skip, int max) {
        Comparator<Map<String, String>> newest = Comparator.comparing((Map<String, String> a) -> a.get("cdate"))
                .thenComparing(a -> Integer.parseInt(a.get("article_id")));
        return articles.values().stream().filter(p).sorted(newest.reversed()).skip(skip).limit(max).toList();
    }

    private static Map<String, Object> lists(Map<String, Object> m, List<Map<String, String>> a,
                                             List<Map<String, String>> u, List<Map<String, String>> d) {
        m.put("a_count", String.valueOf(a.size()));
        m.put("a_list", copies(a));
        m.put("u_list", copies(u));
        m.put("d_list", copies(d));
        return m;
    }

    /** module=newarticle / pusharticle / settings, by the query parameters. */
    synchronized Map<String, Object> articleReply(Map<String, String> q) {
        Map<String, Object> m = common();
        String module = q.getOrDefault("module", ""), view = q.getOrDefault("view", "");
        if (module.equals("settings")) {
            m.put("a_count", String.valueOf(articles.size()));
            return m;
        }
        if (view.equals("category_list")) {
            m.put("clist", copies(categories));
            return m;
        }
        int lid = intParam(q.get("lid"), Integer.MAX_VALUE);
        Predicate<Map<String, String>> older = a -> lid <= 0 || Integer.parseInt(a.get("article_id")) < lid;
        String cid = q.getOrDefault("cid", "");
        if (!cid.isEmpty() && !cid.equals("1000")) {
            return lists(m, select(older.and(a -> cid.equals(a.get("cid"))), 0, PAGE_SIZE), List.of(), List.of());
        }
        if (view.equals("archive") || !cid.isEmpty()) {
            return lists(m, select(older, 0, PAGE_SIZE), List.of(), List.of());
        }
        if (!q.containsKey("u_time")) return lists(m, select(a -> true, 0, FULL_DOWNLOAD_MAX), List.of(), List.of());
        LocalDateTime since = parse(q.get("u_time"));
        Predicate<String> after = s -> since == null || (parse(s) != null && parse(s).isAfter(since));
        List<Map<String, String>> dl = new ArrayList<>();
        for (Map<String, String> a : deleted.values()) if (after.test(a.get("udate"))) dl.add(a);
        return lists(m, select(a -> after.test(a.get("cdate")), 0, Integer.MAX_VALUE),
                select(a -> !after.test(a.get("cdate")) && after.test(a.get("udate")), 0, Integer.MAX_VALUE), dl);
    }

    private static List<String> tags(Map<String, String> a) {
        List<String> out = new ArrayList<>();
        for (String t : a.getOrDefault("atag", "").split(",")) {
            String w = t.strip().replaceFirst("^#+", "").strip();
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    /** module=trending: the most used tags, without "#", most used first. */
    synchronized Map<String, Object> trendWords() {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Map<String, String> a : select(x -> true, 0, Integer.MAX_VALUE)) {
            for (String t : tags(a)) count.merge(t, 1, Integer::sum);
        }
        List<String> words = count.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue())
                .limit(TREND_WORDS_MAX).map(Map.Entry::getKey).toList();
        return Json.obj("trend_words", words);
    }

    /**
     * module=trending&view=trend_list: articles with the word (leading "#" dropped, any case) as a
     * tag or inside the title, newest first; page is zero-based (absent = 0), PAGE_SIZE each.
     */
    synchronized Map<String, Object> trendList(Map<String, String> q) {
        String w = q.getOrDefault("q", "").strip().replaceFirst("^#+", "").strip().toLowerCase(Locale.ROOT);
        int page = Math.max(0, intParam(q.get("page"), 0));
        Predicate<Map<String, String>> match = a -> !w.isEmpty() && (a.get("article_title").toLowerCase(Locale.ROOT)
                .contains(w) || tags(a).stream().anyMatch(t -> t.equalsIgnoreCase(w)));
        return lists(common(), select(match, page * PAGE_SIZE, PAGE_SIZE), List.of(), List.of());
    }

    /** Stored titles that start with the text, then those that contain it (any case), at most size. */
    synchronized List<String> suggest(String text, int size) {
        String t = text.strip().toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        if (t.isEmpty()) return out;
        List<Map<String, String>> all = select(a -> true, 0, Integer.MAX_VALUE);
        for (int pass = 0; pass < 2; pass++) {
            for (Map<String, String> a : all) {
                String title = a.get("article_title"), low = title.toLowerCase(Locale.ROOT);
                boolean hit = pass == 0 ? low.startsWith(t) : low.contains(t);
                if (hit && !out.contains(title) && out.size() < size) out.add(title);
            }
        }
        return out;
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** An ordered string map from key, value, key, value, ... */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static int intParam(String v, int def) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return def; }
    }

    /** Splits a raw query string; values are URL-decoded (kept raw where that fails). */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.putIfAbsent(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }
}
