package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request: its parameters (query, form, JSON or multipart body), session user and reply cookie. */
public class Ctx {
    public final StubServer server;
    public final Store store;
    public final String method;
    public final Map<String, String> params = new HashMap<>();
    /** Multipart files by part name: file name and bytes. */
    public final Map<String, Object[]> files = new HashMap<>();
    /** The "*" segments of the path, in order. */
    public List<String> args;
    /** Set-Cookie value to send, if any. */
    public String cookie;
    private final String mSession;

    Ctx(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.store = server.store;
        this.method = ex.getRequestMethod();
        String uri = ex.getRequestURI().toString();
        if (uri.contains("?")) parseQuery(uri.substring(uri.indexOf('?') + 1));
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JSONObject o = JSON.parseObject(text);
                for (String k : o.keySet()) params.put(k, o.getString(k));
            } else {
                parseQuery(text);
            }
        }
        String sid = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])ss=\"?([^\";]+)").matcher(cookies);
            if (m.find()) sid = m.group(1);
        }
        mSession = sid;
    }

    public String arg(int i) {
        return args.get(i);
    }

    public int argInt(int i) {
        return Integer.parseInt(args.get(i));
    }

    /** The parameter, or "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public int paramInt(String name, int dflt) {
        try {
            return (int) Double.parseDouble(param(name));
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The parameter; Fail 1600 with msg when it is empty. */
    public String need(String name, String msg) {
        String v = param(name);
        if (v.isEmpty()) throw new StubServer.Fail(1600, msg);
        return v;
    }

    public JSONObject user() {
        Integer id = mSession == null ? null : store.sessions.get(mSession);
        return id == null ? null : store.user(id);
    }

    public int userId() {
        return user().getIntValue("id");
    }

    /** The logged-in user; otherwise Fail 8002, on which the app opens its login page. */
    public JSONObject login() {
        JSONObject u = user();
        if (u == null) throw new StubServer.Fail(8002, "请先登录");
        return u;
    }

    /** Starts a session for the user and sends its cookie. */
    public void startSession(JSONObject u) {
        String sid = store.newSession(u.getIntValue("id"));
        cookie = "ss=\"" + sid + "\"; Path=/";
    }

    private void parseQuery(String q) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            try {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) files.put(name.group(1), new Object[]{file.group(1), bytes});
            else params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
