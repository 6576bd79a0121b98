/*
 * Stand-in for the Skat server: not the real server, only a plain replacement that lets the app run
 * on this machine. It serves the REST paths of de.brirarex.jskatforandroid.rest and plays scripted
 * WebSocket tables, all from a JSON data file (see example.json beside it), with its state in
 * memory.
 *
 * Start: java skatserver.SkatServer <httpPort> <wsPort> <dataFile>
 * Point the app at it with the "prefs" SharedPreferences key "serverUrl", e.g. "http://127.0.0.1:8080/".
 *
 * Data file: "accounts" (id, email, nickname (absent: none yet), avatar, sound, friends: ids); the
 * login's Bearer token is the account's email. "message" is served by messages. "tables" (name,
 * title, players, nurFreunde, script) are listed by gamelist as ws://127.0.0.1:<wsPort>/<name>;
 * "newTable" is the script of the address for a new table (/new). A script is a list of lines: each
 * is sent as text, except "> text" (wait until the client has sent that text) and "close reason".
 * "recorded": sessions, spiele (per session id), games (GameData per spielId). "statistics": main,
 * special, wertungszahl (timestamps in ISO 8601, which Gson reads by default).
 */
package skatserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SkatServer {
    private static final String COOKIE = "SKATSESSION";
    /** Name under which the "newTable" script of the data file is served. */
    private static final String NEW_TABLE = "new";

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final List<Account> accounts;
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, List<String>> clientTexts = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final TableServer tables;
    private final CountDownLatch wsStarted = new CountDownLatch(1);
    private volatile Exception wsError;

    static class Account {
        long id;
        String email, nickname;
        int avatar;
        String sound = "Kein Sound";
        Set<Long> friends = new LinkedHashSet<>();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: SkatServer <httpPort> <wsPort> <dataFile>");
            System.exit(2);
        }
        SkatServer server = new SkatServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
        server.start();
        System.out.println("Skat server stand-in: REST " + server.getBaseUrl() + ", tables ws://127.0.0.1:" + server.getWsPort() + "/");
        Thread.currentThread().join();
    }

    /**
     * Port 0 picks a free port; getHttpPort and getWsPort tell the bound ones after start().
     */
    public SkatServer(int httpPort, int wsPort, String dataFile) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        accounts = new ArrayList<>(Arrays.asList(gson.fromJson(data.get("accounts"), Account[].class)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        tables = new TableServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), wsPort));
    }

    public void start() throws IOException, InterruptedException {
        http.start();
        tables.start();
        if (!wsStarted.await(10, TimeUnit.SECONDS) || wsError != null) {
            http.stop(0);
            throw new IOException("WebSocket server did not start", wsError);
        }
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        tables.stop(1000);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getWsPort() {
        return tables.getPort();
    }

    /** The value for the app's "serverUrl" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort() + "/";
    }

    /** The texts that clients sent to the given table, in order. */
    public List<String> getClientTexts(String table) {
        List<String> texts = clientTexts.get(table);
        return texts == null ? new ArrayList<>() : new ArrayList<>(texts);
    }

    private String tableAddress(String table) {
        return "ws://127.0.0.1:" + getWsPort() + "/" + table;
    }

    // ---- REST ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(1);
            System.out.println(method + " /" + path);
            synchronized (this) {
                if (path.equals("login")) {
                    login(ex, method);
                    return;
                }
                Account account = sessionAccount(ex);
                if (account == null) {
                    send(ex, 401, null, null);
                } else {
                    route(ex, method, path, account);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex, String method) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Account account = null;
        if (method.equals("POST") && auth != null && auth.startsWith("Bearer ")) {
            for (Account a : accounts) {
                if (a.email.equalsIgnoreCase(auth.substring(7).trim())) {
                    account = a;
                }
            }
        }
        if (account == null) {
            send(ex, 401, null, null);
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, account);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session);
        json(ex, account.nickname == null ? Collections.singletonMap("noNickname", "true")
                : Collections.singletonMap("nickname", account.nickname));
    }

    private Account sessionAccount(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] nameValue = cookie.trim().split("=", 2);
                    if (nameValue[0].equals(COOKIE) && nameValue.length == 2 && sessions.containsKey(nameValue[1])) {
                        return sessions.get(nameValue[1]);
                    }
                }
            }
        }
        return null;
    }

    private void route(HttpExchange ex, String method, String path, Account account) throws IOException {
        String get = method.equals("GET") ? path : "";
        if (method.equals("POST") && path.startsWith("nickname/")) {
            changeNickname(ex, account, path.substring("nickname/".length()));
        } else if (get.equals("options/avatar")) {
            send(ex, 200, "text/plain", String.valueOf(account.avatar));
        } else if (method.equals("PUT") && path.startsWith("options/avatar/")) {
            account.avatar = Integer.parseInt(path.substring("options/avatar/".length()));
            send(ex, 200, null, null);
        } else if (get.equals("options/sound")) {
            send(ex, 200, "text/plain", account.sound);
        } else if (method.equals("PUT") && path.startsWith("options/sound/")) {
            account.sound = path.substring("options/sound/".length());
            send(ex, 200, null, null);
        } else if (get.equals("friends")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Account a : accounts) {
                if (account.friends.contains(a.id)) {
                    list.add(friendItem(a, true));
                }
            }
            json(ex, list);
        } else if (get.startsWith("friends/find/")) {
            String find = path.substring("friends/find/".length()).toLowerCase();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Account a : accounts) {
                if (a != account && a.nickname != null && a.nickname.toLowerCase().contains(find)) {
                    list.add(friendItem(a, account.friends.contains(a.id)));
                }
            }
            json(ex, list);
        } else if ((method.equals("PUT") || method.equals("DELETE")) && path.startsWith("friends/")) {
            long id = Long.parseLong(path.substring("friends/".length()));
            if (method.equals("DELETE")) {
                account.friends.remove(id);
            } else if (id != account.id && accounts.stream().anyMatch(a -> a.id == id)) {
                account.friends.add(id);
            } else {
                send(ex, 404, null, null);
                return;
            }
            send(ex, 200, null, null);
        } else if (get.equals("gamelist")) {
            JsonObject list = new JsonObject();
            list.addProperty("emptyServer", tableAddress(NEW_TABLE));
            JsonArray servers = new JsonArray();
            for (JsonElement t : data.getAsJsonArray("tables")) {
                JsonObject table = t.getAsJsonObject();
                JsonObject server = new JsonObject();
                server.addProperty("address", tableAddress(table.get("name").getAsString()));
                server.add("title", table.get("title"));
                server.add("players", table.get("players"));
                server.add("nurFreunde", table.get("nurFreunde"));
                servers.add(server);
            }
            list.add("servers", servers);
            json(ex, list);
        } else if (get.equals("messages")) {
            json(ex, data.get("message"));
        } else if (get.equals("recorded/sessions")) {
            json(ex, Collections.singletonMap("sessionList", data.getAsJsonObject("recorded").get("sessions")));
        } else if (get.startsWith("recorded/spiele/")) {
            JsonElement spiele = data.getAsJsonObject("recorded").getAsJsonObject("spiele").get(path.substring("recorded/spiele/".length()));
            json(ex, Collections.singletonMap("spieleList", spiele == null ? new JsonArray() : spiele));
        } else if (get.startsWith("recorded/game/")) {
            jsonOr404(ex, data.getAsJsonObject("recorded").getAsJsonObject("games").get(path.substring("recorded/game/".length())));
        } else if (get.startsWith("statistics/")) {
            jsonOr404(ex, data.getAsJsonObject("statistics").get(path.substring("statistics/".length())));
        } else {
            send(ex, 404, null, null);
        }
    }

    private void changeNickname(HttpExchange ex, Account account, String nickname) throws IOException {
        if (nickname.trim().isEmpty()) {
            json(ex, Collections.singletonMap("error", "Bitte gib einen Nickname ein."));
            return;
        }
        for (Account a : accounts) {
            if (a != account && nickname.equalsIgnoreCase(a.nickname)) {
                json(ex, Collections.singletonMap("error", "Dieser Nickname ist bereits vergeben."));
                return;
            }
        }
        account.nickname = nickname;
        json(ex, Collections.singletonMap("nickname", nickname));
    }

    private static Map<String, Object> friendItem(Account a, boolean isFriend) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", a.id);
        item.put("name", a.nickname);
        item.put("isFriend", isFriend);
        return item;
    }

    private void jsonOr404(HttpExchange ex, JsonElement body) throws IOException {
        if (body == null) {
            send(ex, 404, null, null);
        } else {
            json(ex, body);
        }
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json", gson.toJson(body));
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- WebSocket tables ----

    /** One joined client: its table, the texts it sent that the script has not read yet, and the script's thread. */
    private static class Player {
        String table;
        BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        Thread script;
    }

    private List<String> script(String table) {
        JsonArray lines = null;
        if (table.equals(NEW_TABLE)) {
            lines = data.getAsJsonArray("newTable");
        } else {
            for (JsonElement t : data.getAsJsonArray("tables")) {
                if (t.getAsJsonObject().get("name").getAsString().equals(table)) {
                    lines = t.getAsJsonObject().getAsJsonArray("script");
                }
            }
        }
        return lines == null ? null : Arrays.asList(gson.fromJson(lines, String[].class));
    }

    /**
     * Sends the lines in order; "> text" waits until the client has sent that text, "close reason"
     * closes the socket with that reason.
     */
    private static void play(WebSocket conn, List<String> script, Player player) {
        try {
            for (String line : script) {
                if (line.startsWith("> ")) {
                    String expected = line.substring(2);
                    while (!player.texts.take().equals(expected)) {
                        // skip texts the script does not wait for
                    }
                } else if (line.startsWith("close ")) {
                    conn.close(CloseFrame.NORMAL, line.substring("close ".length()));
                    return;
                } else {
                    conn.send(line);
                }
            }
        } catch (InterruptedException | org.java_websocket.exceptions.WebsocketNotConnectedException e) {
            // the client left
        }
    }

    private class TableServer extends WebSocketServer {
        TableServer(InetSocketAddress address) {
            super(address);
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Player player = new Player();
            player.table = conn.getResourceDescriptor().replaceFirst("^/", "").replaceFirst("\\?.*", "");
            System.out.println("[" + player.table + "] joined");
            conn.setAttachment(player);
            List<String> script = script(player.table);
            if (script == null) {
                conn.close(CloseFrame.NORMAL, "unknown table");
                return;
            }
            player.script = new Thread(() -> play(conn, script, player), "table " + player.table);
            player.script.setDaemon(true);
            player.script.start();
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Player player = conn.getAttachment();
            System.out.println("[" + player.table + "] < " + message);
            clientTexts.computeIfAbsent(player.table, t -> Collections.synchronizedList(new ArrayList<>())).add(message);
            player.texts.add(message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Player player = conn.getAttachment();
            if (player != null && player.script != null) {
                player.script.interrupt();
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
            if (conn == null) {
                wsError = ex;
                wsStarted.countDown();
            }
        }

        @Override
        public void onStart() {
            wsStarted.countDown();
        }
    }
}
