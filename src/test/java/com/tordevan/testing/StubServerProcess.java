package com.tordevan.testing;

import com.tordevan.base.GlobalInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Runs the stand-in API server (stubs/server) as its own process on loopback, once per JVM, and
 * points the app at it through the GlobalInfo.API_HOST_SETTING system property.
 */
public final class StubServerProcess {

    private StubServerProcess() {
    }

    /** Starts the server if this JVM has none yet; returns its base URL ("http://127.0.0.1:port/"). */
    public static synchronized String start() throws Exception {
        answerQiniuZone();
        String url = System.getProperty(GlobalInfo.API_HOST_SETTING);
        if (url != null) {
            return url;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-cp",
                "target/stub-server/classes" + File.pathSeparator + System.getProperty("java.class.path"),
                "stubserver.StubServer", "--port", "0", "--data", "stubs/server/data.json");
        builder.redirectErrorStream(true);
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line = out.readLine();
        while (line != null && !line.startsWith("stub-server listening on ")) {
            line = out.readLine();
        }
        if (line == null) {
            throw new IllegalStateException("the stub server did not start");
        }
        url = line.substring("stub-server listening on ".length()).trim();
        final boolean echo = Boolean.getBoolean("stubserver.log");
        Thread log = new Thread(() -> {
            try {
                // The server's request log is drained so that it never blocks on a full pipe, and
                // echoed with -Dstubserver.log=true.
                for (String next = out.readLine(); next != null; next = out.readLine()) {
                    if (echo) {
                        System.out.println("[stub-server] " + next);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        log.setDaemon(true);
        log.start();
        System.setProperty(GlobalInfo.API_HOST_SETTING, url);
        // The outside video sites that VideoUtil asks are answered by the server too: it is the
        // proxy of plain-http requests to other hosts, while loopback stays direct (the JVM's
        // default http.nonProxyHosts).
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(new URL(url).getPort()));
        return url;
    }

    /**
     * Qiniu's SDK asks its zone server (https://uc.qbox.me), which nothing here answers, for the
     * upload host of the server's video token (access key "local", bucket "tordevan-video"). Its
     * zone cache gets that answer, upload.qiniup.com, which the proxy above takes to the server.
     * Each sandbox (class loader) has its own SDK, so every start() fills it.
     */
    private static void answerQiniuZone() throws Exception {
        java.lang.reflect.Constructor<?> index = Class.forName("com.qiniu.android.common.AutoZone$ZoneIndex").getDeclaredConstructor(String.class, String.class);
        index.setAccessible(true);
        java.lang.reflect.Field field = com.qiniu.android.common.AutoZone.class.getDeclaredField("zones");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<Object, Object> zones = (java.util.Map<Object, Object>) field.get(com.qiniu.android.common.AutoZone.autoZone);
        zones.put(index.newInstance("local", "tordevan-video"), com.qiniu.android.common.FixedZone.createZoneInfo(new String[] {"upload.qiniup.com"}));
    }

    /** A test's own POST to the server's hooks, e.g. post("__test/setPaid?orderNo=..."). */
    public static String post(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
        connection.setRequestMethod("POST");
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** A test's own call to the server's test hooks, e.g. get("__test/lastCode?target=13800000000"). */
    public static String get(String path) throws Exception {
        return request("GET", path, null);
    }

    /** The same call with the app's session cookie: what the server holds for the app's signed-in user. */
    public static String getAsApp(String path) throws Exception {
        return request("GET", path, com.tordevan.CookieHelper.getInstance().getCookieString());
    }

    /** A POST (parameters in the path's query) as the app's signed-in user, to prepare what a test needs. */
    public static String postAsApp(String path) throws Exception {
        return request("POST", path, com.tordevan.CookieHelper.getInstance().getCookieString());
    }

    private static String request(String method, String path, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
