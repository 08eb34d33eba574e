/*
 * Stand-in for the game's REST server, run in-process by the tests and the start. It answers each
 * /restful/v1.0/... path of api.ApiService with the {"status","message","data"} envelope, keeps
 * the users' state in memory and serves its seed data from data.json beside it, plus the static
 * pages and update files of this folder.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {

  /** One endpoint: the request's JSON in, the reply's data out. */
  public interface Route {
    Object answer(JSONObject request) throws Exception;
  }

  /** A request the server turns down, with the status and message the app shows. */
  public static class Refusal extends RuntimeException {
    final String status;

    public Refusal(String status, String message) {
      super(message);
      this.status = status;
    }
  }

  /** One user of the game and what the app has changed for it. */
  public static class User {
    public final long id;
    public final String token = UUID.randomUUID().toString().replace("-", "");
    public final String aesKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    public final String inviteCode;
    public String nickName;
    public String headImageUrl;
    public int balance;
    public int energy;
    public int answerCount;
    public boolean wxBound;
    /** What each part of the game keeps for this user, under its own keys. */
    public final JSONObject state = new JSONObject();

    User(long id) {
      this.id = id;
      this.inviteCode = "ZR" + (100000 + id);
      this.nickName = "游客" + (100000 + id);
    }
  }

  public static final File HOME = new File("stubs/backend");

  public final JSONObject data;
  final Map<String, Route> routes = new HashMap<>();
  final Map<String, User> users = new LinkedHashMap<>();
  final List<String[]> log = new ArrayList<>();
  private HttpServer server;
  private long nextUserId = 1;

  public Backend() throws Exception {
    data = new JSONObject(read(new File(HOME, "data.json")));
    StartRoutes.register(this);
    QuizRoutes.register(this);
    JackpotRoutes.register(this);
    WithdrawRoutes.register(this);
    ShareRoutes.register(this);
    GameRoutes.register(this);
    DkRoutes.register(this);
  }

  /** Starts on a free loopback port. */
  public static Backend start() throws Exception {
    Backend backend = new Backend();
    backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    backend.server.createContext("/", backend::handle);
    backend.server.setExecutor(Executors.newFixedThreadPool(4));
    backend.server.start();
    return backend;
  }

  public void stop() {
    server.stop(0);
  }

  /** The base URL the app's AppInfo.baseUrl is set to. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void on(String name, Route route) {
    routes.put(name, route);
  }

  public synchronized User newUser() {
    User user = new User(nextUserId++);
    user.energy = data.optJSONObject("user").optInt("energy");
    user.balance = data.optJSONObject("user").optInt("accountAmount");
    users.put(user.token, user);
    return user;
  }

  /** The user the request's token names; refused as an expired login otherwise. */
  public synchronized User user(JSONObject request) {
    User user = users.get(request.optString("token"));
    if (user == null) {
      throw new Refusal("401", "0010 登录已失效");
    }
    return user;
  }

  public synchronized void remove(User user) {
    users.remove(user.token);
  }

  /** The bodies received on an endpoint, oldest first. */
  public synchronized List<JSONObject> requests(String name) {
    List<JSONObject> found = new ArrayList<>();
    for (String[] entry : log) {
      if (entry[0].equals(name)) {
        try {
          found.add(new JSONObject(entry[1]));
        } catch (org.json.JSONException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return found;
  }

  /** Seed rows of data.json as a list; empty when the section is missing. */
  public JSONArray seed(String section) {
    JSONArray rows = data.optJSONArray(section);
    return rows == null ? new JSONArray() : rows;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    try {
      if (path.startsWith("/restful/v1.0/")) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        send(exchange, 200, "application/json", answer(name, body));
      } else {
        File file = new File(HOME, path.substring(1)).getCanonicalFile();
        if (!file.getPath().startsWith(HOME.getCanonicalPath()) || !file.isFile()) {
          send(exchange, 404, "text/plain", "not found");
        } else {
          String type = path.endsWith(".html") ? "text/html; charset=utf-8"
              : path.endsWith(".png") ? "image/png" : "application/json";
          send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
      }
    } catch (Exception e) {
      send(exchange, 500, "text/plain", String.valueOf(e));
    }
  }

  /** The reply to a request body sent to an endpoint. */
  public synchronized String answer(String name, String body) throws Exception {
    log.add(new String[] {name, body.isEmpty() ? "{}" : body});
    JSONObject reply = new JSONObject();
    Route route = routes.get(name);
    try {
      if (route == null) {
        throw new Refusal("404", "接口不存在: " + name);
      }
      Object result = route.answer(new JSONObject(body.isEmpty() ? "{}" : body));
      reply.put("status", "200");
      reply.put("message", "");
      reply.put("data", result == null ? new JSONObject() : result);
    } catch (Refusal refusal) {
      reply.put("status", refusal.status);
      reply.put("message", refusal.getMessage());
    }
    return reply.toString();
  }

  /**
   * The request carries the device's mac and a signature as util.DeviceUtils.signParams makes it:
   * SHA-256 over the sorted key=value pairs, leaving out the fields added after signing.
   */
  static void requireSigned(JSONObject req, String... addedAfter) throws Exception {
    if (!req.has("mac") || !req.has("sign")) {
      throw new Refusal("400", "设备信息不完整");
    }
    List<String> unsigned = new ArrayList<>(Arrays.asList(addedAfter));
    unsigned.add("sign");
    List<String> keys = new ArrayList<>();
    for (Iterator<String> it = req.keys(); it.hasNext(); ) {
      String key = it.next();
      if (!unsigned.contains(key)) {
        keys.add(key);
      }
    }
    Collections.sort(keys);
    StringBuilder text = new StringBuilder();
    for (String key : keys) {
      text.append(key).append('=').append(req.opt(key)).append('&');
    }
    byte[] hash = MessageDigest.getInstance("SHA-256")
        .digest(text.toString().getBytes(StandardCharsets.UTF_8));
    StringBuilder sign = new StringBuilder();
    for (byte x : hash) {
      sign.append(String.format("%02x", x));
    }
    if (!sign.toString().equals(req.getString("sign"))) {
      throw new Refusal("400", "签名错误");
    }
  }

  /** The date a number of days before today, as yyyy-MM-dd. */
  static String day(int daysAgo) {
    return LocalDate.now().minusDays(daysAgo).toString();
  }

  /** The time now, as yyyy-MM-dd HH:mm:ss. */
  static String now() {
    return time(new Date());
  }

  static String time(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
  }

  private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
    send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
