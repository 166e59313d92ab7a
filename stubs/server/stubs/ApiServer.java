/*
 * Stand-in for the two servers that can't be had here: the server-list web API
 * (api.serverlist.example: /list and /notify) and the push server (push.serverlist.example:
 * /push/register.php and /push/unregister.php). Both host names point at 127.0.0.1 through
 * stubs/hosts (-Djdk.net.hosts.file), and it listens there on port 443 over TLS, with a key pair
 * that keytool makes for both names at the first start and that this JVM is told to trust. It
 * serves the servers of stubs/servers.json (or of the file that the system property stubs.data
 * names), read anew on each request, and the images in stubs/img under /img/. It keeps the users,
 * their notification choices and the registered push devices in memory. Surefire starts it as a
 * JUnit run listener.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer extends RunListener {

    private static HttpsServer server;
    private static SSLContext tls;
    /**
     * All four maps are read and changed only inside methods synchronized on this class.
     */
    private static final Map<String, Integer> userOfDevice = new HashMap<>();
    private static final Map<Integer, Set<Integer>> notifyOfUser = new HashMap<>();
    private static final Map<Integer, String> registrationIdOfUser = new HashMap<>();
    private static final Set<String> pushDevices = new HashSet<>();

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    /**
     * Each call binds a new server, but the key pair and trust store are made only once per JVM.
     */
    public static synchronized void start() throws Exception {
        // Backlog 0 takes the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        if (tls == null) {
            tls = tls();
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/list", handler(ApiServer::list));
        server.createContext("/notify", handler(ApiServer::notify));
        // The prefix takes both register.php and unregister.php, and push decides which one
        // applies.
        server.createContext("/push/", exchange -> {
            boolean done = push(exchange.getRequestURI().getPath(), form(exchange).get("device"));
            send(exchange, done ? 200 : 404, "text/plain", (done ? "OK" : "Not Found").getBytes());
        });
        server.createContext("/img/", exchange -> {
            // Only the last path segment is used, so nothing outside stubs/img or in its
            // subfolders is served. Every file goes out as image/png.
            Path file = Paths.get("stubs/img", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes());
            }
        });
        server.start();
    }

    /** Makes the key pair with keytool, trusts it for this JVM's clients and answers a server context with it. */
    private static SSLContext tls() throws IOException, InterruptedException, GeneralSecurityException {
        Path store = Files.createTempDirectory("stubs").resolve("tls.p12");
        String password = "stubs-tls";
        // This uses the keytool of the running JVM. waitFor blocks until it exits, and a non-zero
        // exit code stops the start.
        int made = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", password,
                "-alias", "stubs", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.serverlist.example",
                "-ext", "SAN=dns:api.serverlist.example,dns:push.serverlist.example").start().waitFor();
        if (made != 0) {
            throw new IOException("keytool failed: " + made);
        }
        // These are read when the default SSL context is first made, so they must be set before
        // any client here connects. That context then trusts only this store.
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        // Conscrypt: Robolectric puts it first among the JVM's providers, and the JDK's TLS fails on it.
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public static synchronized void stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** The registration id that a user's device sent when it got its userID. */
    public static synchronized String registrationIdOf(int userID) {
        return registrationIdOfUser.get(userID);
    }

    public static synchronized boolean isPushDevice(String device) {
        return pushDevices.contains(device);
    }

    /** Registers the device, or removes it, as the path says; false for an unknown path or device. */
    private static synchronized boolean push(String path, String device) {
        // Registering a device again still gives true. Removing one not registered gives false,
        // and so 404.
        if (device != null && path.endsWith("/register.php")) {
            pushDevices.add(device);
            return true;
        }
        return device != null && path.endsWith("/unregister.php") && pushDevices.remove(device);
    }

    private static synchronized JSONObject list(Map<String, String> form) throws Exception {
        // A known userID skips the device lookup and keeps the stored registration id.
        Integer user = userOf(form, "id", "notify");
        if (user == null) {
            return error(101, "ユーザーが登録されていません");
        }
        JSONArray servers = servers();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            server.put("notify", notifyOfUser.get(user).contains(server.getInt("no")) ? 1 : 0);
        }
        return new JSONObject().put("status", 0).put("userID", user).put("servers", servers);
    }

    private static synchronized JSONObject notify(Map<String, String> form) throws Exception {
        Integer user = userOf(form, "device", "notify");
        if (user == null) {
            return error(201, "ユーザーが登録されていません");
        }
        // A missing or non-numeric server number throws, and handler turns that into 500.
        int no = Integer.parseInt(form.get("server"));
        JSONArray servers = servers();
        for (int i = 0; i < servers.length(); i++) {
            if (servers.getJSONObject(i).getInt("no") == no) {
                boolean on = "1".equals(form.get("register"));
                if (on) {
                    notifyOfUser.get(user).add(no);
                } else {
                    notifyOfUser.get(user).remove(no);
                }
                // Status 1 means notifications are now on and 0 off. A server not in the data
                // changes no choice and gives 202.
                return new JSONObject().put("status", on ? 1 : 0);
            }
        }
        return error(202, "サーバーが見つかりません");
    }

    /**
     * The user that the form's userID names, or null when no such user is known; without a userID
     * the device's user, made anew for a device not seen before.
     */
    private static Integer userOf(Map<String, String> form, String deviceKey, String registrationIdKey) {
        if (form.containsKey("userID")) {
            Integer user = Integer.valueOf(form.get("userID"));
            return notifyOfUser.containsKey(user) ? user : null;
        }
        String device = form.get(deviceKey);
        Integer user = userOfDevice.get(device);
        if (user == null) {
            // Users are never removed, so size + 1 counts up from 1 and never repeats. A missing
            // device key is a null key, which HashMap allows, so all such requests share one user.
            user = notifyOfUser.size() + 1;
            userOfDevice.put(device, user);
            notifyOfUser.put(user, new HashSet<>());
        }
        // This is overwritten on every device lookup, with null when the form lacks the key.
        registrationIdOfUser.put(user, form.get(registrationIdKey));
        return user;
    }

    private static JSONArray servers() throws Exception {
        Path data = Paths.get(System.getProperty("stubs.data", "stubs/servers.json"));
        // The file must hold an object with a "servers" array, or the request fails with 500.
        return new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getJSONArray("servers");
    }

    private static JSONObject error(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private interface Api {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    /** Answers with the api's JSON, or with status 500 and the error's text when it fails. */
    private static HttpHandler handler(Api api) {
        return exchange -> {
            try {
                // Error answers such as 101 or 202 still go out as HTTP 200, with the status held
                // in the JSON.
                send(exchange, 200, "application/json; charset=utf-8",
                        api.answer(form(exchange)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only the body is read, never the query string. A key without "=" gets "", and a repeated
        // key keeps its last value.
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of 0 means a chunked body here, so an empty image goes out chunked.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
