package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's API server: routes app paths to the area classes, on loopback only. */
public class StubServer {
    /** One handler per normalised path. It returns the "data" object, a Raw reply, or throws Fail. */
    public interface Handler {
        Object handle(Ctx c) throws Exception;
    }

    /** An error reply: apiCode and msg, with an empty data object. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON reply (image, web page, uploaded file). */
    public static class Raw {
        public final String type;
        public final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Area classes, each with a static register(StubServer); one that is missing is skipped. */
    private static final String[] AREAS = {"HomeApi", "AccountApi", "AddressApi", "ShopApi", "OrderApi",
            "RewardApi", "CommunityApi", "ShowOrderApi", "LiveApi", "TrialApi", "ProfileApi"};

    public final Store store;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private HttpServer mHttp;
    private ServerSocket mFront;

    private StubServer(Store store) {
        this.store = store;
    }

    /** Adds a route. Segments that are all digits are written "*"; versions (v2, v3) are left out. */
    public void on(String path, Handler h) {
        mRoutes.put(normalise(path, null), h);
    }

    public String getBaseUrl() {
        return store.base;
    }

    public void stop() throws IOException {
        mFront.close();
        mHttp.stop(0);
    }

    public static StubServer start(int port, Path data) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The HttpServer takes a free loopback port and is reached only through the relay. The
        // front socket on the requested port is the address clients use.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        String base = "http://127.0.0.1:" + front.getLocalPort() + "/";
        StubServer s = new StubServer(new Store(data, base));
        s.mHttp = http;
        s.mFront = front;
        for (String area : AREAS) {
            try {
                Class.forName("stubserver." + area).getMethod("register", StubServer.class).invoke(null, s);
            } catch (ClassNotFoundException e) {
                // no such area class
            }
        }
        http.createContext("/", s::serve);
        http.start();
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> relay(client, http.getAddress().getPort())).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    /**
     * Servers take a request target with raw UTF-8 in it (the app sends some keywords unencoded,
     * which Android's HttpURLConnection would percent-encode and the JVM's does not); HttpServer
     * answers those 400. The front socket percent-encodes the request line's non-ASCII bytes and
     * hands each request to HttpServer on a connection of its own (Connection: close).
     */
    static void relay(Socket client, int port) {
        try (Socket c = client; Socket back = new Socket("127.0.0.1", port)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            boolean lineDone = false;
            for (int b, last = 0; last != 0x0d0a0d0a && (b = in.read()) >= 0; last = last << 8 | b) {
                if (!lineDone && b == '\r') {
                    head.write("\r\nConnection: close".getBytes(StandardCharsets.US_ASCII));
                    lineDone = true;
                }
                if (!lineDone && b >= 0x80) head.write(String.format("%%%02X", b).getBytes(StandardCharsets.US_ASCII));
                else head.write(b);
            }
            back.getOutputStream().write(head.toByteArray());
            Thread body = new Thread(() -> {
                try {
                    in.transferTo(back.getOutputStream());
                } catch (IOException e) {
                    // the exchange is over
                }
            });
            body.start();
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        Path data = Paths.get("stubs/server/data.json");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = Paths.get(args[i + 1]);
        }
        StubServer s = start(port, data);
        System.out.println("stub-server listening on " + s.getBaseUrl());
        System.out.flush();
    }

    /**
     * "//product/v3/12/" gives "product/*" and collects "12" into args. Empty segments, leading
     * slashes and version segments are dropped.
     */
    static String normalise(String path, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.isEmpty() || seg.matches("v\\d+")) continue;
            if (seg.matches("-?\\d+")) {
                if (args != null) args.add(seg);
                seg = "*";
            }
            if (sb.length() > 0) sb.append('/');
            sb.append(seg);
        }
        return sb.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "");
        try {
            Ctx c;
            Object result;
            // Every request is handled under the store's lock, so this stub serves one request at
            // a time.
            synchronized (store) {
                c = new Ctx(this, ex);
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (c.user() != null ? "  [user " + c.userId() + "]" : ""));
                result = dispatch(c, path);
            }
            if (result instanceof Raw) {
                type = ((Raw) result).type;
                body = ((Raw) result).body;
            } else {
                // Each reply that does not fail uses code 1200 and the same fixed message.
                body = envelope(1200, "操作成功", result == null ? new JSONObject() : result);
            }
            if (c.cookie != null) addRawHeader(ex.getResponseHeaders(), "Set-Cookie", c.cookie);
        } catch (Fail f) {
            System.out.println("  -> " + f.code + " " + f.getMessage());
            body = envelope(f.code, f.getMessage(), new JSONObject());
        } catch (Exception e) {
            e.printStackTrace(System.out);
            body = envelope(1500, "服务器内部错误", new JSONObject());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // Every reply, including failures, goes out with HTTP status 200. The outcome is carried
        // only by apiCode and success in the envelope.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object dispatch(Ctx c, String path) throws Exception {
        if (path.matches("https?://.*")) return VideoSiteApi.answer(c, path);
        if (path.matches("/+img.*")) {
            int i = path.lastIndexOf("img/");
            return Media.image(store, i >= 0 ? path.substring(i + 4) : path.substring(path.indexOf("img") + 3));
        }
        if (path.matches("/+web/nav/?")) return ShopApi.navPage(store);
        if (path.matches("/+web/topic1/?")) return Media.page("topic1", "<a href=\"topic1-rules\">活动规则</a>");
        if (path.matches("/+web/.*")) return Media.page(path.replaceFirst("/+web/", ""), "");
        // Paths under /__test/ reach hooks that change codes, orders and config directly, without
        // any login.
        if (path.startsWith("/__test/")) return testHook(c, path.substring(8));
        List<String> args = new ArrayList<>();
        Handler h = mRoutes.get(normalise(path, args));
        if (h == null) throw new Fail(1404, "接口不存在: " + path);
        c.args = args;
        return h.handle(c);
    }

    private Object testHook(Ctx c, String name) {
        if (name.equals("lastCode")) {
            String code = store.codes.get(Store.key(c.param("target")));
            if (code == null) throw new Fail(1404, "没有验证码");
            return Json.obj("code", code);
        }
        if (name.equals("setPaid")) return OrderApi.markPaidOutside(store, c.param("orderNo"));
        if (name.equals("ship")) return OrderApi.ship(store, c.param("orderNo"));
        if (name.equals("setBackStatus")) return OrderApi.setBackStatus(store, c.param("backOrderNo"), c.param("status"));
        // The "config" hook passes all query parameters straight to HomeApi.config.
        if (name.equals("config")) return HomeApi.config(store, c.params);
        if (name.equals("verifyNext")) return AccountApi.verifyNext();
        throw new Fail(1404, "no such hook");
    }

    /**
     * Adds a header keeping the name's case. Headers.add would send "Set-cookie", while the app's
     * CookieHelper matches "Set-Cookie" exactly, so the value goes into Headers' own map.
     */
    @SuppressWarnings("unchecked")
    static void addRawHeader(Headers h, String name, String value) throws Exception {
        Class<?> uc = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = uc.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        long offset = (Long) uc.getMethod("objectFieldOffset", Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
        Map<String, List<String>> map = (Map<String, List<String>>) uc.getMethod("getObject", Object.class, long.class).invoke(unsafe, h, offset);
        map.put(name, new ArrayList<>(Collections.singletonList(value)));
    }

    static byte[] envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("apiCode", code);
        o.put("msg", msg);
        o.put("success", code == 1200);
        o.put("data", data);
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }
}
