/*
 * Stand-in for the Zouni app's own server (http://zouni.example:8080/) and its update server
 * (http://updates.example:8080/version/), neither of which can be had. One process serves both.
 * All data lives in memory and is seeded at start: three categories, a few articles and authors,
 * and the account zouni / zouni123. Published articles, tokens, likes and favourites are kept
 * until the process ends.
 *
 * Run it alone (JDK 17 single-file program, JDK classes only):
 *     java stubs/server/stub/ZouniServer.java [port]
 * Tests and launchers call ZouniServer.start() (port from -Dzouni.port, default 8080).
 * Update server settings: -Dzouni.versionCode=V (default 1), -Dzouni.apk=PATH (file offered as
 * the new version; without it the name is zouni-2.apk and downloading it answers 404).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class ZouniServer {
    private static final String BASE_URL = "http://zouni.example:8080";
    private static final String[] CATEGORIES = {"段子", "漫画", "自拍"};
    private static final int PAGE_SIZE = 3;
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern JSON_PAIR =
            Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    /** PKCS#8 private key matching the public key in the app's common.Encry. */
    private static final String PRIVATE_KEY =
            "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCoPHLpvGluXDIwA1uKu3FT0g9xKkkIriOvji2uDCPu"
            + "4ccv5oCpoARNYkx+3jFQVgcKATktp67vdGeM0CA1jydRrN4Nr0H05ocSIqokorY7mTc0JvqUQanzjO4Yllb12OYcmiFf"
            + "3pja3IIGSmIjmFsxmTvnQ6XdQwDE3eDC9dN5DBgly+eWcvYfJN8JpPavO+gOiXgTCTaybJUmnjL9GelJ4xqagbxiAYyf"
            + "WCOkT1m/pMPqvbOyqArstb1UVW7B9G1omt0pwBaPL1B8QO20+6OwsVk4+im4/jgiWoJ4RRUwSllORVWFhbfjh+eoplLP"
            + "gCrE020NJ3yzLeVwu2f1F4a5AgMBAAECgf9kFJHHukMornACCqf1FSI1sEtqEV2hFvbjrhDpQ7pHQXOHwKKJm0eelqYq"
            + "/W3DUhSd6bG6FyavYZq4NJefRP8pofdMQhYFOkjf4P9BDAqcfxOiqA1+ZLxVcQuy/2cmmVagF+YCwh5BvyvFJ5Ak3LMO"
            + "A7o/DrR9C9RJSN+McJt88LNWmZH6vEdTjGb5o32jrihdPdUp/1WnsUq4umnOei/hM9URz0cSxJOzAQjr1AzC8Njlf4Sc"
            + "69DX2ZKsUUCGCzIwJXt9SixXATpZ/RMY04sNu+y7uEpoLNvN2ohIq/RLoWwlFQkffJvgSFpXQRlDbwqVnfarFzINKoCN"
            + "9//0mGECgYEA0PmomeImmLRYJWyP60eh7xWhGi2z1nerT3oh+ap7b++aKeHhp6iuDMPN0WMpvw7JEs+huYo1FgrFKuKO"
            + "Khf2mjn/YJrVgxATGbvb9u3+oJWRIhlAoO7PtPTyWDl41K9zOXHketlJvCwutjAblr5yFebwHKV1dlkT4CJ85V528KEC"
            + "gYEAzhfzjJueyigzgt8zx6C/XYviFRJgGC5h000OPirPO78wj1O82DHuLXl8nrmRPGecZu0AhlVgp9A4kz8K+873XLQF"
            + "LBAa11vKXKzW1bbV1W5J7RNLY7wpKcUKBksP7nhu0TtqkRCisaIZJBh5vwxyo3CRWv3plgwrKSVjnEfhpxkCgYEAtYib"
            + "OQpm4vKPO/thzk5M0qdkapxXBDCypXkAOKUrU6K9tjJd10pF4BrcGU/ePPV4IJoz8DyqPvqeKtHiE5j7hSBqwx3d6lu1"
            + "a/5wZ8J5FkC3cfqj1Ol/j7/VImTSnVfIbZeNllZZolhzP5rs7HeGHZae8ROexW8+P89V1d7IzeECgYEApCmJ84eGPYs2"
            + "NNnsGeieZjpldNl1N+3COJjZboWVGwdY++H8u81R5mEt9hTkblQtzgKc92QMoL+IQSnnatraSLqQoB+X8dGI6Lc4TXXc"
            + "8KxwMGq9E42u0DnGmWqzHwZJZ1rHsROqNIplMk5Ys+iLbErfTbaRmNbKjnTc2oCbawkCgYBgIFVVyCSXNrD25Q8ppWSL"
            + "XeXrJbPknV5+ia/V5hCx2PAd69QKmFZlkBLQ321NbLiJBxyPtwvK9d9LDyjLLZL7shfwL0r354am6M4dUb/GbqI/NC8I"
            + "EUqidyuq9MTkqMCuvd5US0kvvM2k5aJYL+y+hAmUReItI0In11cjS3Oxpg==";

    private static HttpServer sServer;
    private static boolean sStarted;

    private final PrivateKey mKey;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final List<Article> mArticles = new ArrayList<>();
    private final List<Media> mMedia = new ArrayList<>();

    private record User(String name, String nick, String avatar, String md5) {
    }

    private record Media(String type, byte[] data) {
    }

    private record Part(String name, String fileName, byte[] data) {
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private static final class Article {
        final int mId;
        final int mType;
        final User mAuthor;
        final String mTime;
        final String mTitle;
        final String mContent;
        int mThumbsup;
        int mComments;
        int mFavorites;
        final Set<String> mFavoredBy = new HashSet<>();

        Article(int id, int type, User author, String time, String title, String content) {
            mId = id;
            mType = type;
            mAuthor = author;
            mTime = time;
            mTitle = title;
            mContent = content;
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("zouni.port", args[0]);
        }
        start();
        if (sServer != null) {
            System.out.println("ZouniServer listening on port " + sServer.getAddress().getPort());
        }
    }

    /** Starts the server once per JVM; a port already bound by another class loader's copy counts as running. */
    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        int port = Integer.getInteger("zouni.port", 8080);
        ZouniServer data = new ZouniServer();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/", data::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "zouni-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServer = server;
        } catch (BindException e) {
            System.err.println("ZouniServer: port " + port + " in use, assuming it is already running");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sStarted = true;
    }

    /** Stops the server (the tests make it unreachable so); the next start() seeds it anew. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        sStarted = false;
    }

    private ZouniServer() {
        try {
            mKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        seed();
    }

    private void seed() {
        User editor = addUser("zouni", "走你小编", Base64.getEncoder().encodeToString(png(0x3F8FD2, 48, 48)),
                md5("zouni123"));
        User ming = addUser("xiaoming", "小明", "", null);
        String cat = "<p>小猫第一次去钓鱼。</p>" + mediaTag("2-cat.png", png(0xF2A03D, 160, 120));
        String sky = "<p>今天的天空特别蓝。</p>" + mediaTag("2-sky.png", png(0x87CEEB, 160, 120));
        Object[][] rows = {
            {1, editor, "开门红", "<p>早上出门踩到口香糖，老板说这叫粘住好运。</p>", 5, 2, 1},
            {1, ming, "程序员的周末", "<p>周末想好好休息，结果梦里还在改 bug。</p>", 12, 4, 3},
            {1, editor, "减肥计划", "<p>减肥第一天，先吃顿好的给自己打气。</p>", 3, 0, 0},
            {1, ming, "地铁上", "<p>有人问我几点了，我掏出手机一看：没电了。</p>", 9, 1, 2},
            {1, editor, "新年愿望", "<p>去年的愿望是瘦十斤，今年的愿望还是。</p>", 1, 0, 0},
            {1, ming, "买菜", "<p>老妈让我买一斤鸡蛋，我问她一斤是几个。</p>", 7, 3, 1},
            {1, editor, "早起", "<p>闹钟响了三次，我关了三次，它终于放弃了。</p>", 2, 0, 1},
            {2, editor, "小猫钓鱼", cat, 8, 1, 2},
            {2, ming, "四格：加班", "<p>第一格：六点。第二格：八点。第三格：十点。第四格：天亮了。</p>", 4, 0, 0},
            {3, ming, "今天的天空", sky, 11, 2, 4},
            {3, editor, "新发型", "<p>理发师说这是今年最流行的发型。</p>", 6, 1, 0},
        };
        LocalDateTime first = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).minusHours(3L * rows.length);
        for (Object[] row : rows) {
            Article a = addArticle((Integer) row[0], (User) row[1], first.plusHours(3L * mArticles.size()),
                    (String) row[2], (String) row[3]);
            a.mThumbsup = (Integer) row[4];
            a.mComments = (Integer) row[5];
            a.mFavorites = (Integer) row[6];
        }
    }

    private User addUser(String name, String nick, String avatar, String md5) {
        User user = new User(name, nick, avatar, md5);
        mUsers.put(name, user);
        return user;
    }

    private Article addArticle(int type, User author, LocalDateTime time, String title, String content) {
        Article a = new Article(mArticles.size() + 1, type, author, TIME_FORMAT.format(time), title, content);
        mArticles.add(a);
        return a;
    }

    /** Stores a file part ("1-..." audio, "2-..." picture) and returns the HTML that shows it. */
    private String mediaTag(String name, byte[] data) {
        mMedia.add(new Media(contentType(name), data));
        String url = BASE_URL + "/media/" + mMedia.size();
        return name.startsWith("1-") ? "<audio controls src=\"" + url + "\"></audio>" : "<img src=\"" + url + "\">";
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply reply;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
                }
                reply = route(ex.getRequestURI().getPath(), params, contentType, body);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, TEXT, "server error".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        }
    }

    private synchronized Reply route(String path, Map<String, String> p, String contentType, byte[] body)
            throws IOException {
        switch (path) {
            case "/category": return json(200, "{\"status\":0,\"data\":" + categoriesJson() + "}");
            case "/article": return feed(p, false);
            case "/hot": return feed(p, true);
            case "/thumbsup/add": return thumbsup(p);
            case "/favorite/add": return favorite(p);
            case "/login": return login(p);
            case "/login/weixin": return loginWeixin(p);
            case "/logout":
                mTokens.remove(p.getOrDefault("token", ""));
                return json(200, "{\"status\":0,\"msg\":\"已退出\"}");
            case "/publish": return publish(p, contentType, body);
            case "/mine": return mine(p);
            case "/search": return search(p.getOrDefault("q", ""));
            case "/record/show": return recordShow(toInt(p.get("id")));
            case "/user/public": return userPage(mUsers.get(p.getOrDefault("name", "")));
            case "/about": return page(200, "关于走你", "<p>走你：每天一点轻松，段子、漫画和自拍。</p>");
            case "/help": return page(200, "帮助", "<p>下拉刷新，滑到底部加载更多；登录后可以收藏和发布。</p>");
            case "/register": return page(200, "注册", "<form><p><input name=\"name\" placeholder=\"用户名\"></p>"
                    + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                    + "<p><button type=\"button\">注册</button></p></form>"
                    + "<p>注册即表示同意<a href=\"/register/protocol\">用户协议</a>。</p>");
            case "/register/protocol": return page(200, "用户协议",
                    "<p>请文明发言，尊重他人；发布的内容须为本人所有或已获授权。</p>");
            default:
                if (path.startsWith("/media/")) {
                    int n = toInt(path.substring("/media/".length()));
                    return n >= 1 && n <= mMedia.size()
                            ? new Reply(200, mMedia.get(n - 1).type(), mMedia.get(n - 1).data()) : notFound();
                }
                if (path.startsWith("/version/")) {
                    return version(path.substring("/version/".length()));
                }
                return notFound();
        }
    }

    // ---- JSON endpoints ----

    private static String categoriesJson() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < CATEGORIES.length; i++) {
            b.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"name\":")
                    .append(q(CATEGORIES[i])).append('}');
        }
        return b.append(']').toString();
    }

    /** Answers /article (newest first) and /hot (most thumbs-up first) as Base64 of gzip of the JSON. */
    private Reply feed(Map<String, String> p, boolean hot) throws IOException {
        int type = toInt(p.get("type"));
        if (type < 1 || type > CATEGORIES.length) {
            return gzipJson("{\"status\":1,\"msg\":\"分类不存在\"}");
        }
        Comparator<Article> newest = Comparator.comparingInt((Article a) -> a.mId).reversed();
        Comparator<Article> order = hot
                ? Comparator.comparingInt((Article a) -> a.mThumbsup).reversed().thenComparing(newest) : newest;
        List<Article> list = mArticles.stream().filter(a -> a.mType == type).sorted(order).toList();
        int from = (Math.max(1, toInt(p.get("page"))) - 1) * PAGE_SIZE;
        StringBuilder b = new StringBuilder("{\"status\":0,\"data\":{\"articleCount\":").append(list.size())
                .append(",\"articleList\":[");
        for (int i = from; i < Math.min(from + PAGE_SIZE, list.size()); i++) {
            b.append(i == from ? "" : ",").append(articleJson(list.get(i)));
        }
        return gzipJson(b.append("]}}").toString());
    }

    private static String articleJson(Article a) {
        return "{\"id\":" + a.mId + ",\"avatar\":" + q(a.mAuthor.avatar()) + ",\"nick_name\":" + q(a.mAuthor.nick())
                + ",\"user_name\":" + q(a.mAuthor.name()) + ",\"add_time\":" + q(a.mTime) + ",\"title\":" + q(a.mTitle)
                + ",\"content\":" + q(a.mContent) + ",\"thumbsup_count\":" + a.mThumbsup + ",\"comment_count\":"
                + a.mComments + ",\"favorite_count\":" + a.mFavorites + "}";
    }

    private Reply thumbsup(Map<String, String> p) {
        Article a = article(toInt(p.get("articleid")));
        if (a == null) {
            return json(200, "{\"status\":1,\"msg\":\"文章不存在\"}");
        }
        a.mThumbsup++;
        return json(200, "{\"status\":0,\"msg\":\"点赞成功\",\"data\":{\"popMsg\":\"+1\",\"digupCount\":"
                + a.mThumbsup + "}}");
    }

    /** A user's repeated favourite of the same article succeeds without counting twice. */
    private Reply favorite(Map<String, String> p) {
        User user = mTokens.get(p.getOrDefault("usertoken", ""));
        if (user == null) {
            return json(200, "{\"status\":2,\"msg\":\"请先登录\"}");
        }
        Article a = article(toInt(p.get("articleid")));
        if (a == null) {
            return json(200, "{\"status\":1,\"msg\":\"文章不存在\"}");
        }
        if (a.mFavoredBy.add(user.name())) {
            a.mFavorites++;
        }
        return json(200, "{\"status\":0,\"msg\":\"收藏成功\",\"data\":{\"favoriteCount\":" + a.mFavorites + "}}");
    }

    private Reply login(Map<String, String> p) {
        Map<String, String> fields;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(p.getOrDefault("r", "")));
            fields = parseFlatJson(new String(plain, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return json(200, "{\"status\":3,\"msg\":\"请求无效\"}");
        }
        User user = mUsers.get(fields.getOrDefault("r1", ""));
        if (user == null || user.md5() == null || !user.md5().equalsIgnoreCase(fields.get("r2"))) {
            return json(200, "{\"status\":1,\"msg\":\"用户名或密码错误\"}");
        }
        return loginReply(user);
    }

    private Reply loginWeixin(Map<String, String> p) {
        String unionid = p.getOrDefault("unionid", "");
        if (unionid.isEmpty()) {
            return json(200, "{\"status\":3,\"msg\":\"请求无效\"}");
        }
        User user = mUsers.get("wx_" + unionid);
        if (user == null) {
            String nick = p.getOrDefault("nickname", "");
            user = addUser("wx_" + unionid, nick.isEmpty() ? "微信用户" : nick, "", null);
        }
        return loginReply(user);
    }

    private Reply loginReply(User user) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        mTokens.put(token, user);
        return json(200, "{\"status\":0,\"msg\":\"登录成功\",\"data\":{\"refreshToken\":" + q(token)
                + ",\"user\":{\"user_name\":" + q(user.name()) + ",\"nick_name\":" + q(user.nick()) + "}}}");
    }

    /**
     * Takes multipart/form-data; also URL-encoded forms, which is what the app's HTTP client sends
     * when there is no file to attach.
     */
    private Reply publish(Map<String, String> p, String contentType, byte[] body) {
        List<Part> files = new ArrayList<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            for (Part part : parseMultipart(contentType, body)) {
                if (part.name().startsWith("1-") || part.name().startsWith("2-")) {
                    files.add(part);
                } else {
                    p.put(part.name(), new String(part.data(), StandardCharsets.UTF_8));
                }
            }
        }
        User user = mTokens.get(p.getOrDefault("token", ""));
        if (user == null) {
            return json(401, "{\"status\":2,\"msg\":\"请先登录\"}");
        }
        int type = toInt(p.get("type"));
        if (type < 1 || type > CATEGORIES.length) {
            return json(400, "{\"status\":1,\"msg\":\"分类不存在\"}");
        }
        String text = p.getOrDefault("content", "").trim();
        if (text.isEmpty() && files.isEmpty()) {
            return json(400, "{\"status\":1,\"msg\":\"内容不能为空\"}");
        }
        StringBuilder html = new StringBuilder();
        if (!text.isEmpty()) {
            html.append("<p>").append(escapeHtml(text).replace("\n", "<br>")).append("</p>");
        }
        for (Part file : files) {
            String name = file.name().substring(0, 2) + (file.fileName() != null ? file.fileName() : file.name());
            html.append(mediaTag(name, file.data()));
        }
        String title = p.getOrDefault("workname", "").trim();
        if (title.isEmpty()) {
            title = text.isEmpty() ? "无题" : text.codePoints().limit(20)
                    .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        }
        Article a = addArticle(type, user, LocalDateTime.now(), title, html.toString());
        return json(200, "{\"status\":0,\"msg\":\"发布成功\",\"data\":{\"id\":" + a.mId + "}}");
    }

    private static Reply version(String name) throws IOException {
        String apk = System.getProperty("zouni.apk");
        Path file = apk == null ? null : Path.of(apk);
        String fileName = file == null ? "zouni-2.apk" : file.getFileName().toString();
        if (name.equals("version.txt")) {
            return new Reply(200, TEXT, ("{\"versionCode\":" + Integer.getInteger("zouni.versionCode", 1)
                    + ",\"newFileName\":" + q(fileName) + "}").getBytes(StandardCharsets.UTF_8));
        }
        if (file != null && name.equals(fileName) && Files.isRegularFile(file)) {
            return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file));
        }
        return notFound();
    }

    // ---- HTML pages ----

    private Reply mine(Map<String, String> p) {
        User user = mTokens.get(p.getOrDefault("token", ""));
        if (user == null) {
            return page(200, "我的", "<p>请先登录。</p>");
        }
        return page(200, user.nick(), "<h2>我的文章</h2>" + articleLinks(a -> a.mAuthor == user));
    }

    private Reply search(String query) {
        String form = "<form action=\"/search\"><input name=\"q\" value=\"" + escapeHtml(query)
                + "\"><button>搜索</button></form>";
        return page(200, "搜索", form + articleLinks(a -> a.mTitle.toLowerCase().contains(query.toLowerCase())));
    }

    private Reply recordShow(int id) {
        Article a = article(id);
        if (a == null) {
            return page(404, "文章不存在", "<p>文章不存在或已删除。</p>");
        }
        String author = URLEncoder.encode(a.mAuthor.name(), StandardCharsets.UTF_8);
        return page(200, a.mTitle, "<p><a href=\"/user/public?name=" + author + "\">" + escapeHtml(a.mAuthor.nick())
                + "</a> " + a.mTime + "</p><div>" + a.mContent + "</div><p>赞 " + a.mThumbsup + " · 评论 "
                + a.mComments + " · 收藏 " + a.mFavorites + "</p>");
    }

    private Reply userPage(User user) {
        if (user == null) {
            return page(404, "用户不存在", "<p>用户不存在。</p>");
        }
        String avatar = user.avatar().isEmpty() ? "" : "<img src=\"data:image/png;base64," + user.avatar() + "\">";
        return page(200, user.nick(), avatar + "<h2>" + escapeHtml(user.nick()) + "的文章</h2>"
                + articleLinks(a -> a.mAuthor == user));
    }

    private String articleLinks(Predicate<Article> filter) {
        StringBuilder b = new StringBuilder();
        for (int i = mArticles.size() - 1; i >= 0; i--) {
            Article a = mArticles.get(i);
            if (filter.test(a)) {
                b.append("<li><a href=\"/record/show?id=").append(a.mId).append("\">").append(escapeHtml(a.mTitle))
                        .append("</a> ").append(a.mTime).append("</li>");
            }
        }
        return b.length() == 0 ? "<p>暂无文章</p>" : "<ul>" + b + "</ul>";
    }

    private static Reply page(int code, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapeHtml(title)
                + "</title></head><body><h1>" + escapeHtml(title) + "</h1>" + body + "</body></html>";
        return new Reply(code, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private Article article(int id) {
        return id >= 1 && id <= mArticles.size() ? mArticles.get(id - 1) : null;
    }

    private static Reply json(int code, String json) {
        return new Reply(code, JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply gzipJson(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, TEXT, Base64.getEncoder().encode(out.toByteArray()));
    }

    private static Reply notFound() {
        return new Reply(404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Splits a multipart body; working on ISO-8859-1 text keeps every byte of binary parts as it is. */
    private static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = headerAttribute(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
            int headStart = pos + delimiter.length();
            int headEnd = all.indexOf("\r\n\r\n", headStart);
            int next = headEnd < 0 ? -1 : all.indexOf("\r\n" + delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(all.substring(headStart, headEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    parts.add(new Part(headerAttribute(line, "name"), headerAttribute(line, "filename"),
                            all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String headerAttribute(String header, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** Reads the top-level string and number values of a flat JSON object such as {"r1":"a","r2":"b"}. */
    private static Map<String, String> parseFlatJson(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = JSON_PAIR.matcher(json);
        while (m.find()) {
            map.put(unescapeJson(m.group(1)), m.group(2) != null ? unescapeJson(m.group(2)) : m.group(3));
        }
        return map;
    }

    private static String unescapeJson(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                b.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'b' -> b.append('\b');
                case 'f' -> b.append('\f');
                case 'n' -> b.append('\n');
                case 'r' -> b.append('\r');
                case 't' -> b.append('\t');
                case 'u' -> {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                }
                default -> b.append(e);
            }
        }
        return b.toString();
    }

    /** JSON string literal. */
    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"').toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "amr" -> "audio/amr";
            case "mp3" -> "audio/mpeg";
            case "m4a" -> "audio/mp4";
            case "aac" -> "audio/aac";
            case "3gp" -> "audio/3gpp";
            case "wav" -> "audio/wav";
            default -> "application/octet-stream";
        };
    }

    /** A PNG of one colour. */
    private static byte[] png(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
