/*
 * Replacement backend for the app (a stand-in for the app's own server, which can't be had).
 * A small HTTP/1.1 server on 127.0.0.1 (plain JDK sockets) that answers the endpoints
 * the app's code calls: the signed JSON calls under app/<module>!<method>.action, the captcha page,
 * the file upload, the uploaded files and the site's pages the app opens or shares. It keeps its
 * state in memory (Store) and computes every answer from that state and the request.
 *
 * Start: java -cp <classes> backend.BackendServer [port]   (default 8080; prints the base URL and
 * logs the SMS and captcha codes it would have sent), or in-process with BackendServer.start(port)
 * (port 0 = a free port). The app is pointed at it with -Dboss.siteBaseUrl=<base URL>.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {
    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private final Store store;
    private final Map<String, Req.Handler> routes = new HashMap<String, Req.Handler>();

    private BackendServer(int port) throws IOException {
        store = new Store();
        UserModule.register(routes);
        ListingModule.register(routes);
        ShopModule.register(routes);
        SocialModule.register(routes);
        GoldModule.register(routes);
        GoldModule.seed(store);
        SocialModule.seed(store);
        ListingModule.seed(store);
        for (String img : new String[] {"upload/spreadcodelogo.png", "mobile/images/share_img.png"}) {
            store.files.put(img, Store.png(120, 120, 0xF08C1E));
            store.fileTypes.put(img, "image/png");
        }
        store.files.put("mobile/images/shqu_ad_share_img.jpg", Store.png(300, 150, 0xF08C1E));
        store.fileTypes.put("mobile/images/shqu_ad_share_img.jpg", "image/png");
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket c = socket.accept();
                    open.add(c);
                    pool.execute(() -> {
                        connection(c);
                    });
                } catch (IOException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The site base URL, ending in "/": the value for the boss.siteBaseUrl setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** What the user's phone would receive: the last SMS code sent to this mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            Object[] last = null;
            for (Map.Entry<String, Object[]> e : store.smsCodes.entrySet())
                if (e.getKey().startsWith(mobile + "|") && (last == null || (Long) e.getValue()[1] >= (Long) last[1]))
                    last = e.getValue();
            return last == null ? null : (String) last[0];
        }
    }

    /** What the captcha picture of the newest captcha session shows. */
    public String captchaCode() {
        synchronized (store) {
            return store.lastCaptchaSession == null ? null : store.captchas.get(store.lastCaptchaSession);
        }
    }

    /** The site's admin publishes a version of the app: the update check offers it to older installs. */
    public void release(String versionName, String memo) {
        synchronized (store) {
            Map<String, Object> v = Store.map(store.dict.get("version"));
            v.put("currVer", String.valueOf(Integer.parseInt(store.confStr("version.currVer", "0")) + 1));
            v.put("versionname", versionName);
            v.put("memo", memo);
        }
    }

    /** A copy of the stored records of one kind ("person", "work", "shop", "order", ...), for a look at what it holds. */
    public java.util.List<Map<String, Object>> records(String kind) {
        synchronized (store) {
            java.util.List<Map<String, Object>> out = new java.util.ArrayList<Map<String, Object>>();
            for (Rec r : store.all(kind)) out.add(new LinkedHashMap<String, Object>(r));
            return out;
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (open) {
            for (Socket c : open) {
                try {
                    c.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("Backend running at " + s.getBaseUrl() + "  (start the app with -Dboss.siteBaseUrl="
                + s.getBaseUrl() + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ---- HTTP/1.1 ----

    /**
     * One request of a connection. The request target is kept byte for byte (as ISO-8859-1 text),
     * because the app sends some values unescaped (spaces, quotes, UTF-8 text), which a strict
     * URI parser would refuse; Req decodes them.
     */
    static final class Exchange {
        String method, target, version = "HTTP/1.1", path, query;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];
        final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
    }

    private void connection(Socket c) {
        try {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                Exchange ex = read(in);
                if (ex == null) break;
                String conn = ex.headers.get("connection");
                boolean close = "close".equalsIgnoreCase(conn) || !"keep-alive".equalsIgnoreCase(conn) && ex.version.equals("HTTP/1.0");
                Object[] reply;
                try {
                    reply = serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = new Object[] {500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)};
                }
                byte[] body = (byte[]) reply[2];
                StringBuilder h = new StringBuilder("HTTP/1.1 ").append(reply[0]).append(reply[0].equals(200) ? " OK" : " Error")
                        .append("\r\nContent-Type: ").append(reply[1]).append("\r\nContent-Length: ").append(body.length)
                        .append("\r\nCache-Control: no-cache\r\n");
                for (Map.Entry<String, String> e : ex.replyHeaders.entrySet())
                    h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                if (close) h.append("Connection: close\r\n");
                out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(ex.method)) out.write(body);
                out.flush();
                if (close) break;
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            open.remove(c);
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) >= 0 && ch != '\n') if (ch != '\r') b.write(ch);
        if (ch < 0 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Exchange read(InputStream in) throws IOException {
        String first = line(in);
        while (first != null && first.isEmpty()) first = line(in);
        if (first == null) return null;
        Exchange ex = new Exchange();
        int a = first.indexOf(' '), b = first.lastIndexOf(' ');
        ex.method = a < 0 ? first : first.substring(0, a);
        ex.target = b > a ? first.substring(a + 1, b) : a < 0 ? "/" : first.substring(a + 1);
        if (first.substring(b + 1).startsWith("HTTP/")) ex.version = first.substring(b + 1);
        else ex.target = first.substring(a + 1);
        String t = ex.target;
        if (t.startsWith("http://") || t.startsWith("https://")) {
            int slash = t.indexOf('/', t.indexOf("//") + 2);
            t = slash < 0 ? "/" : t.substring(slash);
        }
        int q = t.indexOf('?');
        ex.path = q < 0 ? t : t.substring(0, q);
        ex.query = q < 0 ? null : t.substring(q + 1);
        if (ex.path.isEmpty()) ex.path = "/";
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) ex.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(ex.headers.get("transfer-encoding"))) {
            while (true) {
                String size = line(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((h = line(in)) != null && !h.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                copy(in, body, n);
                line(in);
            }
        } else if (ex.headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(ex.headers.get("content-length")));
        }
        ex.body = body.toByteArray();
        return ex;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) throw new IOException("body ended early");
            out.write(buf, 0, r);
            n -= r;
        }
    }

    /** Answers one request: {status, content type, body}. */
    private Object[] serve(Exchange ex) {
        String path = ex.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        String cookie = ex.headers.get("cookie");
        if (path.startsWith("/app/") && name.contains("!")) {
            Req r;
            synchronized (store) {
                r = new Req(store, getBaseUrl(), path, ex.query, cookie);
            }
            if (r.key().equals("login!getYzm")) return captcha(ex, r);
            if (r.key().equals("upload!uploadFile")) return upload(ex, r);
            Req.Handler h = routes.get(r.key());
            if (h != null) {
                Object out;
                synchronized (store) {
                    try {
                        UserModule.reviewAuth(store);
                        ListingModule.review(store);
                        ShopModule.review(store);
                        out = h.handle(r);
                    } catch (Req.Fail f) {
                        out = f.reply;
                    }
                }
                if (out instanceof Req.Html) return html(((Req.Html) out).body);
                return new Object[] {200, "application/json;charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8)};
            }
        }
        Object page;
        synchronized (store) {
            page = Site.page(store, getBaseUrl(), path, ex.query);
        }
        if (page instanceof Req.Html) return html(((Req.Html) page).body);
        if (page instanceof String) return new Object[] {200, store.fileTypes.get(page), store.files.get(page)};
        return new Object[] {404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8)};
    }

    private static Object[] html(String html) {
        return new Object[] {200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8)};
    }

    /** login!getYzm: a new captcha for the session (the cookie), shown as an image. */
    private Object[] captcha(Exchange ex, Req r) {
        String sid = null;
        for (String c : r.cookie.split(";")) {
            c = c.trim();
            if (c.startsWith("BOSSSID=")) sid = c.substring(8);
        }
        String code;
        synchronized (store) {
            if (sid == null || sid.isEmpty()) sid = Long.toHexString(store.random.nextLong() & Long.MAX_VALUE);
            code = store.code(store.confInt("limits.captchaLength", 4));
            store.captchas.put(sid, code);
            store.lastCaptchaSession = sid;
        }
        System.out.println("[captcha] session=" + sid + " code=" + code);
        StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\">"
                + "<rect width=\"120\" height=\"40\" fill=\"#f4f4f4\"/>");
        for (int i = 0; i < 4; i++)
            svg.append("<line x1=\"").append(store.random.nextInt(120)).append("\" y1=\"").append(store.random.nextInt(40))
                    .append("\" x2=\"").append(store.random.nextInt(120)).append("\" y2=\"").append(store.random.nextInt(40))
                    .append("\" stroke=\"#bbb\"/>");
        for (int i = 0; i < code.length(); i++)
            svg.append("<text x=\"").append(12 + i * 26).append("\" y=\"29\" font-size=\"24\" font-family=\"monospace\" ")
                    .append("fill=\"#35a\" transform=\"rotate(").append(store.random.nextInt(30) - 15).append(' ')
                    .append(20 + i * 26).append(" 20)\">").append(code.charAt(i)).append("</text>");
        svg.append("</svg>");
        ex.replyHeaders.put("Set-Cookie", "BOSSSID=" + sid + "; Path=/");
        return new Object[] {200, "image/svg+xml;charset=UTF-8", svg.toString().getBytes(StandardCharsets.UTF_8)};
    }

    /** upload!uploadFile: the multipart POST of utils/upload/UploadTask; the reply is {"error","url"}. */
    private Object[] upload(Exchange ex, Req r) {
        byte[] body = ex.body;
        String type = ex.headers.get("content-type");
        Map<String, Object> out;
        String boundary = type != null && type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).trim() : "";
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = boundary.isEmpty() ? -1 : text.indexOf("--" + boundary);
        int head = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = head < 0 ? -1 : text.lastIndexOf("\r\n--" + boundary);
        if (r.user == null) {
            out = Req.obj("error", 1, "message", "登录已失效，请重新登录");
        } else if (!"POST".equals(ex.method) || head < 0 || end < head + 4) {
            out = Req.obj("error", 2, "message", "没有收到文件");
        } else if (end - head - 4 > store.confInt("limits.uploadMaxBytes", 10485760)) {
            out = Req.obj("error", 3, "message", "文件太大");
        } else {
            String headers = text.substring(start, head);
            String ext = "jpg";
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String f = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                if (f.lastIndexOf('.') >= 0) ext = f.substring(f.lastIndexOf('.') + 1).toLowerCase();
            }
            byte[] data = new byte[end - head - 4];
            System.arraycopy(body, head + 4, data, 0, data.length);
            String path;
            synchronized (store) {
                path = store.saveFile("u" + r.user.id(), ext.matches("[a-z0-9]{1,5}") ? ext : "jpg", data);
            }
            out = Req.obj("error", 0, "url", path);
        }
        return new Object[] {200, "application/json;charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8)};
    }
}
