// Stand-in for the app's backend server: one POST form URL (/post) where "app" and "req" pick the action,
// in-memory state seeded from backend-seed.txt beside this class; uploaded post images are served at
// GET /images/<id>.jpg.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend on http://127.0.0.1:18080/post by default. Every reply is JSON with "app", "req",
 * "success" and "message". From a test: BackendServer server = BackendServer.start(BackendServer.PORT);
 * ... server.stop(); each instance starts from the seed again.
 */
public class BackendServer {

    public static final int PORT = 18080;
    /** Message of a failure from a bad token (R.string.change_parameter_failed_code). */
    private static final String FAILED_PARAMETER = "failed_parameter";
    private static final String NO_DATA = "No Data Found";
    /** Rows per page of the timeline and the notification list. */
    private static final int PAGE = 10;

    private static class Account {
        String email, password, name, phone;
        int gender, role;
        long birthDate;
        boolean tutorial;
        double latitude, longitude;
        /** Whitelist entries {name, phone}. */
        final List<String[]> whitelist = new ArrayList<>();
    }

    private static class Post {
        int id, category;
        Account author;
        long dateTime;
        String content, address, picContent = "";
        double latitude, longitude;
        final List<Comment> comments = new ArrayList<>();
        final Set<Account> recommenders = new HashSet<>();
    }

    private static class Comment {
        int id;
        Account author;
        long dateTime;
        String text;
    }

    private static class Notification {
        int id;
        Account owner, from;
        Post post;
        long dateTime;
        String text;
        boolean read;
    }

    /** One panic of one account: the points sent with "send" and "handled", and who verified it. */
    private static class PanicSession {
        Account verifiedBy;
        final List<String> points = new ArrayList<>();
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** Oldest first; ids rise with each new post, comment and notification. */
    private final List<Post> posts = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    /** Keyed by email + "/" + session_id. */
    private final Map<String, PanicSession> sessions = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    /** Uploaded images by file name ("<idPost>.jpg"). */
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1;
    private final HttpServer server;

    /** Loads the seed and starts serving on 127.0.0.1:port. */
    private BackendServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void seed() throws IOException {
        long now = System.currentTimeMillis();
        List<Post> seeded = new ArrayList<>();
        for (String[] row : Servers.readData("backend-seed.txt")) {
            switch (row[0]) {
                case "account":
                    Account account = new Account();
                    account.email = row[1];
                    account.password = row[2];
                    account.name = row[3];
                    account.phone = row[4];
                    account.gender = Integer.parseInt(row[5]);
                    try {
                        account.birthDate = new SimpleDateFormat("yyyy-MM-dd").parse(row[6]).getTime();
                    } catch (ParseException e) {
                        throw new IOException(e);
                    }
                    account.role = Integer.parseInt(row[7]);
                    account.tutorial = Boolean.parseBoolean(row[8]);
                    accounts.add(account);
                    break;
                case "whitelist":
                    findAccount(row[1]).whitelist.add(new String[]{row[2], row[3]});
                    break;
                case "post":
                    seeded.add(addPost(findAccount(row[1]), Integer.parseInt(row[2]), row[7],
                            Double.parseDouble(row[4]), Double.parseDouble(row[5]), row[6],
                            now - Long.parseLong(row[3]) * 60000));
                    break;
                case "comment":
                    addComment(seeded.get(Integer.parseInt(row[1]) - 1), findAccount(row[2]), row[4],
                            now - Long.parseLong(row[3]) * 60000);
                    break;
                case "recommend":
                    recommend(seeded.get(Integer.parseInt(row[1]) - 1), findAccount(row[2]), true, now);
                    break;
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] image = images.get(path.substring("/images/".length()));
                if (image == null)
                    Servers.send(exchange, 404, "text/plain", new byte[0]);
                else
                    Servers.send(exchange, 200, "image/jpeg", image);
            } else {
                byte[] body = Servers.readAll(exchange.getRequestBody());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                if (contentType.startsWith("multipart/form-data"))
                    parseMultipart(body, contentType, params, files);
                else
                    params = Servers.parseForm(new String(body, StandardCharsets.UTF_8));
                Servers.sendJson(exchange, answer(params, files, exchange.getRequestHeaders().getFirst("Host")));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Servers.send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** The reply to one request; host is the host:port the image URLs are given with. */
    private Map<String, Object> answer(Map<String, String> p, Map<String, byte[]> files, String host) {
        Map<String, Object> r = new LinkedHashMap<>();
        String req = p.get("req");
        r.put("app", p.get("app"));
        r.put("req", req);
        String action = p.get("app") + "/" + req;
        if (action.equals("user/login"))
            return login(p, r);
        if (action.equals("user/forgetPassword"))
            return findAccount(p.get("email")) == null ? fail(r, NO_DATA)
                    : ok(r, "A password reset link has been sent to " + p.get("email"));

        Account me = tokens.get(p.get("token"));
        if (me == null)
            return fail(r, FAILED_PARAMETER);
        switch (action) {
            case "user/logout":
                tokens.remove(p.get("token"));
                return ok(r, "Logout Success");
            case "user/changeName":
            case "user/changePassword":
            case "user/changePhone":
            case "user/changeGender":
            case "user/changeBirthDate":
            case "user/sendFeedback":
                return changeSetting(me, req, p.get("value"), p.get("token"), r);
            case "user/tutorial":
                me.tutorial = "1".equals(p.get("value"));
                return ok(r, "Tutorial Saved");
            case "user/locationUpdate":
                me.latitude = Double.parseDouble(p.get("latitude"));
                me.longitude = Double.parseDouble(p.get("longitude"));
                return ok(r, "Location Updated");
            case "whitelist/add":
            case "whitelist/update":
            case "whitelist/remove":
                return whitelist(me, req, p, r);
            case "emerge/send":
            case "emerge/handled":
                return emerge(me, req, p, r);
            case "emerge/verify":
                if (me.role != 1)
                    return fail(r, "Only police accounts can verify");
                if (findAccount(p.get("email")) == null)
                    return fail(r, NO_DATA);
                session(p.get("email"), p.get("session_id")).verifiedBy = me;
                return ok(r, "Panic Verified");
            case "timeline/retrieveNew":
            case "timeline/retrieveActivity":
                return retrievePosts(me, req, p, r);
            case "timeline/getNotification":
                return getNotification(me, p, r);
            case "timeline/sendReadNotification":
                return sendReadNotification(me, p, r);
            case "timeline/createPost":
                Post created = addPost(me, Integer.parseInt(p.get("category")), p.get("content"),
                        Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")), "",
                        System.currentTimeMillis());
                ok(r, "Post Sent");
                r.put("idPost", String.valueOf(created.id));
                return r;
        }
        // The remaining actions are on an existing post.
        Post post = findPost(p.get("idPost"));
        if (post == null)
            return fail(r, NO_DATA);
        switch (action) {
            case "timeline/sendRecommendPost":
                recommend(post, me, Boolean.parseBoolean(p.get("recommend")), System.currentTimeMillis());
                r.put("idPost", p.get("idPost"));
                r.put("isRecommend", post.recommenders.contains(me));
                return ok(r, "Success");
            case "timeline/retrieveComment":
                return retrieveComment(post, r);
            case "timeline/createComment":
                Comment comment = addComment(post, me, p.get("comment"), System.currentTimeMillis());
                ok(r, "Comment Sent");
                r.put("idComment", String.valueOf(comment.id));
                r.put("datetime", comment.dateTime);
                return r;
            case "timeline/uploadImage":
                // The "image" part, served at http://HOST/images/<idPost>.jpg.
                images.put(post.id + ".jpg", files.get("image"));
                post.picContent = "http://" + host + "/images/" + post.id + ".jpg";
                return ok(r, "Image Uploaded");
            default:
                return fail(r, "Unknown request");
        }
    }

    // ---- user

    private Map<String, Object> login(Map<String, String> p, Map<String, Object> r) {
        Account account = findAccount(p.get("email"));
        if (account == null || !account.password.equals(p.get("password")))
            return fail(r, "Wrong email or password");
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("token", token);
        profile.put("email", account.email);
        profile.put("name", account.name);
        profile.put("phone", account.phone);
        profile.put("gender", account.gender);
        profile.put("birthDate", account.birthDate);
        profile.put("role", account.role);
        profile.put("tutorial", account.tutorial);
        List<Object> whitelist = new ArrayList<>();
        for (String[] contact : account.whitelist) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", contact[0]);
            entry.put("list", contact[1]);
            entry.put("status", whitelistStatus(contact[1]));
            whitelist.add(entry);
        }
        profile.put("whitelist", whitelist);
        r.put("data", Collections.singletonList(profile));
        return ok(r, "Login Success");
    }

    private Map<String, Object> changeSetting(Account me, String req, String value, String token,
                                              Map<String, Object> r) {
        switch (req) {
            case "changeName":
                me.name = value;
                break;
            case "changePassword":
                me.password = value;
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("name", me.name);
                data.put("token", token);
                r.put("data", Collections.singletonList(data));
                break;
            case "changePhone":
                Account owner = findAccountByPhone(value);
                // Message of R.string.change_phone_failed_code.
                if (owner != null && owner != me)
                    return fail(r, "failed_phone_used");
                me.phone = value;
                break;
            case "changeGender":
                me.gender = Integer.parseInt(value);
                break;
            case "changeBirthDate":
                me.birthDate = Long.parseLong(value);
                break;
            case "sendFeedback":
                feedback.add(me.email + ": " + value);
                return ok(r, "Feedback Sent");
        }
        return ok(r, "Setting Saved");
    }

    // ---- whitelist

    /** add, update (list_old is the phone replaced) and remove; status 1 when list is the phone of an account. */
    private Map<String, Object> whitelist(Account me, String req, Map<String, String> p, Map<String, Object> r) {
        String name = p.get("name");
        String list = p.get("list");
        r.put("name", name);
        r.put("list", list);
        r.put("list_old", p.get("list_old"));
        r.put("status", whitelistStatus(list));
        int index = -1;
        for (int i = 0; i < me.whitelist.size(); i++)
            if (samePhone(me.whitelist.get(i)[1], req.equals("update") ? p.get("list_old") : list))
                index = i;
        if (req.equals("add")) {
            if (index >= 0)
                return fail(r, "Phone number already in the whitelist");
            me.whitelist.add(new String[]{name, list});
            return ok(r, "Whitelist Added");
        }
        if (index < 0)
            return fail(r, NO_DATA);
        if (req.equals("update")) {
            me.whitelist.set(index, new String[]{name, list});
            return ok(r, "Whitelist Updated");
        }
        me.whitelist.remove(index);
        return ok(r, "Whitelist Removed");
    }

    /** 1 (registered) when the phone is an account's, else 0. */
    private int whitelistStatus(String phone) {
        return findAccountByPhone(phone) != null ? 1 : 0;
    }

    // ---- emerge

    /** Records a point of the panic; send answers the police accounts, handled ends the panic. */
    private Map<String, Object> emerge(Account me, String req, Map<String, String> p, Map<String, Object> r) {
        session(me.email, p.get("session_id")).points.add(req + " " + p.get("latitude") + "," + p.get("longitude"));
        List<Object> admins = new ArrayList<>();
        for (Account account : accounts) {
            if (account.role == 1 && account != me) {
                Map<String, Object> admin = new LinkedHashMap<>();
                admin.put("name", account.name);
                admin.put("email", account.email);
                admin.put("phone", account.phone);
                admins.add(admin);
            }
        }
        // EmergencyService reads adminAccounts unless the message says "Handled".
        r.put("adminAccounts", admins);
        return ok(r, req.equals("send") ? "Panic Sent" : "Panic Handled");
    }

    private PanicSession session(String email, String sessionId) {
        String key = email + "/" + sessionId;
        if (!sessions.containsKey(key))
            sessions.put(key, new PanicSession());
        return sessions.get(key);
    }

    // ---- timeline

    /** retrieveNew: posts of a category (0 = all), or one post with type loadone; retrieveActivity: own posts. */
    private Map<String, Object> retrievePosts(Account me, String req, Map<String, String> p, Map<String, Object> r) {
        String type = p.get("type");
        List<Post> list = new ArrayList<>();
        if ("loadone".equals(type)) {
            Post post = findPost(p.get("idPost"));
            if (post != null)
                list.add(post);
        } else {
            int category = Integer.parseInt(p.get("category"));
            for (Post post : newestFirst(posts)) {
                if (req.equals("retrieveActivity") ? post.author == me : category == 0 || post.category == category)
                    list.add(post);
            }
            list = page(list, post -> post.id, type, p.get("idPost"));
        }
        List<Object> array = new ArrayList<>();
        for (Post post : list) {
            boolean commented = false;
            for (Comment comment : post.comments)
                commented |= comment.author == me;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("idPost", String.valueOf(post.id));
            map.put("name", post.author.name);
            map.put("userPhoto", "");
            map.put("dateTime", post.dateTime);
            map.put("category", post.category);
            map.put("strContent", post.content);
            map.put("picContent", post.picContent);
            map.put("adminStatus", post.author.role);
            map.put("numComment", post.comments.size());
            map.put("numRecommend", post.recommenders.size());
            map.put("isCommented", commented ? 1 : 0);
            map.put("isRecommended", post.recommenders.contains(me) ? 1 : 0);
            map.put("latestComment", post.comments.isEmpty() ? "" : post.comments.get(post.comments.size() - 1).text);
            map.put("latitude", post.latitude);
            map.put("longitude", post.longitude);
            map.put("address", post.address);
            array.add(map);
        }
        r.put("type", type);
        r.put("posts", array);
        return ok(r, "Success");
    }

    private Map<String, Object> getNotification(Account me, Map<String, String> p, Map<String, Object> r) {
        List<Notification> own = new ArrayList<>();
        for (Notification notification : newestFirst(notifications))
            if (notification.owner == me)
                own.add(notification);
        List<Object> array = new ArrayList<>();
        for (Notification notification : page(own, n -> n.id, p.get("type"), p.get("idNotification"))) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("idNotification", String.valueOf(notification.id));
            map.put("idPost", String.valueOf(notification.post.id));
            map.put("userName", notification.from.name);
            map.put("userPhoto", "");
            map.put("dateTime", notification.dateTime);
            map.put("latestComment", notification.text);
            map.put("isRead", notification.read);
            array.add(map);
        }
        r.put("type", p.get("type"));
        r.put("notification", array);
        return ok(r, "Success");
    }

    private Map<String, Object> sendReadNotification(Account me, Map<String, String> p, Map<String, Object> r) {
        String id = p.get("idNotification");
        for (Notification notification : notifications) {
            if (notification.owner == me && String.valueOf(notification.id).equals(id)) {
                notification.read = Boolean.parseBoolean(p.get("isRead"));
                r.put("idNotification", id);
                r.put("isRead", notification.read);
                return ok(r, "Success");
            }
        }
        return fail(r, NO_DATA);
    }

    /** All comments of the post, newest first. */
    private Map<String, Object> retrieveComment(Post post, Map<String, Object> r) {
        List<Object> array = new ArrayList<>();
        for (Comment comment : newestFirst(post.comments)) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("idPost", String.valueOf(post.id));
            map.put("idComment", String.valueOf(comment.id));
            map.put("name", comment.author.name);
            map.put("userPhoto", "");
            map.put("dateTime", comment.dateTime);
            map.put("comment", comment.text);
            map.put("numRecommend", 0);
            map.put("isRecommend", 0);
            array.add(map);
        }
        r.put("comment", array);
        return ok(r, "Success");
    }

    private Post addPost(Account author, int category, String content, double latitude, double longitude,
                         String address, long dateTime) {
        Post post = new Post();
        post.id = nextId++;
        post.author = author;
        post.category = category;
        post.content = content;
        post.latitude = latitude;
        post.longitude = longitude;
        post.address = address;
        post.dateTime = dateTime;
        posts.add(post);
        return post;
    }

    /** Adds the comment and tells the post's author, unless the author wrote it. */
    private Comment addComment(Post post, Account author, String text, long dateTime) {
        Comment comment = new Comment();
        comment.id = nextId++;
        comment.author = author;
        comment.text = text;
        comment.dateTime = dateTime;
        post.comments.add(comment);
        addNotification(post, author, text, dateTime);
        return comment;
    }

    private void recommend(Post post, Account account, boolean recommend, long dateTime) {
        if (recommend && post.recommenders.add(account))
            addNotification(post, account, account.name + " recommends your post", dateTime);
        else if (!recommend)
            post.recommenders.remove(account);
    }

    private void addNotification(Post post, Account from, String text, long dateTime) {
        if (post.author == from)
            return;
        Notification notification = new Notification();
        notification.id = nextId++;
        notification.owner = post.author;
        notification.from = from;
        notification.post = post;
        notification.text = text;
        notification.dateTime = dateTime;
        notifications.add(notification);
    }

    /**
     * A page of a newest-first list: from id 0 or with "loadmore" the next PAGE rows older than the
     * given id (0 = the newest); with "loadnew" and an id all rows newer than it.
     */
    private static <T> List<T> page(List<T> newestFirst, ToIntFunction<T> id, String type, String from) {
        int fromId = Integer.parseInt(from);
        List<T> page = new ArrayList<>();
        for (T item : newestFirst) {
            int itemId = id.applyAsInt(item);
            if (fromId == 0 || "loadmore".equals(type)) {
                if ((fromId == 0 || itemId < fromId) && page.size() < PAGE)
                    page.add(item);
            } else if (itemId > fromId) {
                page.add(item);
            }
        }
        return page;
    }

    // ---- lookups and small helpers

    private Account findAccount(String email) {
        for (Account account : accounts)
            if (account.email.equalsIgnoreCase(email))
                return account;
        return null;
    }

    private Account findAccountByPhone(String phone) {
        for (Account account : accounts)
            if (samePhone(account.phone, phone))
                return account;
        return null;
    }

    private Post findPost(String id) {
        for (Post post : posts)
            if (String.valueOf(post.id).equals(id))
                return post;
        return null;
    }

    /** Phones compare by their digits and '+' only, so "0812-000 01" matches "081200001". */
    private static boolean samePhone(String a, String b) {
        return a.replaceAll("[^0-9+]", "").equals(b.replaceAll("[^0-9+]", ""));
    }

    private static <T> List<T> newestFirst(List<T> oldestFirst) {
        List<T> list = new ArrayList<>(oldestFirst);
        Collections.reverse(list);
        return list;
    }

    private static Map<String, Object> ok(Map<String, Object> r, String message) {
        r.put("success", true);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> fail(Map<String, Object> r, String message) {
        r.put("success", false);
        r.put("message", message);
        return r;
    }

    /** Splits a multipart/form-data body: text parts into fields, parts with a filename into files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
                                       Map<String, byte[]> files) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("\\bname=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        // "--" after a delimiter closes the body.
        while (body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, headerEnd, start);
            int next = indexOf(body, delimiter, headersEnd);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            // The CRLF before the next delimiter belongs to the delimiter.
            byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
            Matcher matcher = namePattern.matcher(headers);
            matcher.find();
            if (headers.contains("filename="))
                files.put(matcher.group(1), content);
            else
                fields.put(matcher.group(1), new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
