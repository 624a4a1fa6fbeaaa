package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend server (its HTTP API and web pages), in-process on 127.0.0.1 at
 * the port of the app's base URL setting (res/values/config.xml api_base_url). ApiClient posts
 * form parameters to /api/{ApiAction code} with the header "Cookie: cookie=..."; every reply is
 * the envelope {errcode, info, data}. It answers from in-memory state; each job adds the actions
 * it needs.
 */
public class BackendStandIn implements HttpHandler {

    /** The registered users: phone, password, and the session cookie of the last login. */
    public static class User {
        public final String phone;
        public String password;
        public String cookie;

        public User(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    public final Map<String, User> users = new HashMap<>();
    /** The files uploaded through the Qiniu SDK, by key. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** The customer-service contacts SERVICE_INFO answers; a null phone answers an error. */
    public String serviceTel = "400-000-0000";
    public String serviceQQ = "800000000";
    /** The latest version VERSION_INFO answers: the app's own (the manifest sets no versionCode, so 0). */
    public int versionCode = 0;
    public String versionDescription = "";
    public String downloadUrl = "";
    public int forceUpdate = 0;

    /**
     * One part of the backend: the actions of one area of the app. answer gives null for an action
     * that is not its own; user is the one whose cookie came with the request, or null.
     */
    public interface Area {
        JSONObject answer(ApiAction action, Map<String, String> params, User user) throws JSONException;
    }

    /** The catalogue (items, banners, categories, articles, lending platforms): catalogue.json beside this file. */
    public final JSONObject catalogue;

    /**
     * The bodies of the web pages (e.g. "serviceAgreementFTL") by path; any other page shows its own
     * name. Each is sent with a title (its first heading) and the request's parameters.
     */
    public final Map<String, String> pages = new HashMap<>();

    /** A page computed from the request's parameters: a JSONObject (e.g. the old "itemList") or a web page's body. */
    public interface Form {
        Object answer(Map<String, String> params) throws JSONException;
    }

    /** The form pages by path (without the leading slash). */
    public final Map<String, Form> forms = new HashMap<>();

    /** The areas asked in turn for the actions answered nowhere above. */
    public final List<Area> areas = new ArrayList<>();

    /** The ID-check SDK's service (paths /sdk/...). */
    public final SdkStandIn sdk = new SdkStandIn();

    /** The base URL it was started at: every URL it answers starts with it. */
    public final String base;
    /** Days the stand-in's date is ahead of the machine's: a test moves it to let terms fall due. */
    public int daysAhead;

    private final HttpServer server;

    private BackendStandIn(String base) throws IOException {
        this.base = base;
        users.put("13800000000", new User("13800000000", "123456"));
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/com/brivenor/amer/backend/catalogue.json")), "UTF-8")
                    .replace("{base}", base));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The areas of the app's jobs, each answering its own actions.
        areas.add(new AccountArea(this));
        areas.add(new RechargeArea(this));
        areas.add(new PurseArea(this));
        areas.add(new IdentityArea(this));
        areas.add(new ShellArea(this));
        areas.add(new OrdersArea(this));
        areas.add(new MallArea(this));
        areas.add(new BillsArea(this));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the stand-in on the port of baseUrl, e.g. the app's api_base_url. */
    public static BackendStandIn start(String baseUrl) throws IOException {
        return new BackendStandIn(baseUrl);
    }

    /** The stand-in's time: the machine's, moved by daysAhead. */
    public long now() {
        return System.currentTimeMillis() + daysAhead * 86400000L;
    }

    /** The area of a type, for the facts another area keeps. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) return type.cast(area);
        }
        throw new IllegalStateException(type.getSimpleName() + " not registered");
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (uploads.containsKey(path.substring(1))) {
            send(exchange, "application/octet-stream", uploads.get(path.substring(1)));
            return;
        }
        if (forms.containsKey(path.substring(1))) {
            Map<String, String> params = params(exchange);
            try {
                Object answer = forms.get(path.substring(1)).answer(params);
                if (answer instanceof JSONObject) send(exchange, "application/json", answer.toString().getBytes("UTF-8"));
                else send(exchange, "text/html", page(path.substring(1), answer.toString(), params));
            } catch (JSONException e) {
                send(exchange, "application/json", "{}".getBytes("UTF-8"));
            }
            return;
        }
        if (!path.equals("/") && !path.startsWith("/sdk/") && !path.startsWith("/api/")) {
            String body = pages.containsKey(path.substring(1)) ? pages.get(path.substring(1)) : "<h1>" + path.substring(1) + "</h1>";
            send(exchange, "text/html", page(path.substring(1), body, params(exchange)));
            return;
        }
        JSONObject reply;
        try {
            if (path.equals("/")) {
                reply = upload(exchange);
            } else if (path.startsWith("/sdk/")) {
                reply = sdk.answer(path.substring(5), form(exchange));
            } else {
                ApiAction action = null;
                for (ApiAction a : ApiAction.values()) {
                    if (path.equals("/api/" + a.code)) action = a;
                }
                reply = action == null ? error(404, "未知请求")
                        : answer(action, form(exchange), user(exchange));
            }
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        send(exchange, "application/json", reply.toString().getBytes("UTF-8"));
    }

    /** A web page: titled by its first heading (else its path), with the request's parameters below its body. */
    private static byte[] page(String path, String body, Map<String, String> params) throws IOException {
        Matcher heading = Pattern.compile("<h1>(.*?)</h1>").matcher(body);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(heading.find() ? heading.group(1) : path).append("</title></head><body>").append(body);
        for (Map.Entry<String, String> param : params.entrySet()) {
            html.append("<p>").append(param.getKey()).append(": ")
                    .append(param.getValue().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        return html.append("</body></html>").toString().getBytes("UTF-8");
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Logs a registered user in as LOGIN does and gives the session cookie. */
    public String logIn(String phone) {
        User user = users.get(phone);
        user.cookie = UUID.randomUUID().toString();
        return user.cookie;
    }

    /** The user whose session cookie the request carries, or null. */
    private User user(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        return header != null && header.startsWith("cookie=") ? user(header.substring(7)) : null;
    }

    /** The user whose session cookie this is (e.g. the one a web page's URL carries), or null. */
    public User user(String cookie) {
        for (User user : users.values()) {
            if (user.cookie != null && user.cookie.equals(cookie)) return user;
        }
        return null;
    }

    private JSONObject answer(ApiAction action, Map<String, String> params, User user) throws JSONException {
        switch (action) {
            case SERVICE_INFO:
                if (serviceTel == null) return error(1, "暂无客服信息");
                return ok(new JSONObject().put("serviceTel", serviceTel).put("serviceQQ", serviceQQ));
            case LOGIN: {
                User registered = users.get(params.get("cellphone"));
                if (registered == null || !registered.password.equals(params.get("password"))) {
                    return error(1, "账号或密码错误");
                }
                return ok(new JSONObject().put("cookie", logIn(registered.phone)));
            }
            case VERSION_INFO:
                return ok(new JSONObject().put("versionCode", versionCode).put("description", versionDescription)
                        .put("downLoadUrl", downloadUrl).put("isForceUpdate", forceUpdate));
            default:
                for (Area area : areas) {
                    JSONObject reply = area.answer(action, params, user);
                    if (reply != null) return reply;
                }
                return error(404, "未知请求");
        }
    }

    public static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errcode", 0).put("info", "").put("data", data);
    }

    public static JSONObject error(int errcode, String info) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("info", info).put("data", new JSONObject());
    }

    /**
     * Takes an upload of the Qiniu SDK (ApiConfig.uploadConfiguration points it here): a multipart
     * form with the fields key, token and file. The file is kept under its key.
     */
    private JSONObject upload(HttpExchange exchange) throws IOException, JSONException {
        String form = read(exchange).toString("ISO-8859-1");
        Matcher key = Pattern.compile("name=\"key\"(?:\r\n[^\r\n]+)*\r\n\r\n([^\r]*)").matcher(form);
        Matcher file = Pattern.compile("name=\"file\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(form);
        if (!key.find() || !file.find()) {
            return new JSONObject().put("error", "no file");
        }
        uploads.put(key.group(1), file.group(1).getBytes("ISO-8859-1"));
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        return new JSONObject().put("key", key.group(1)).put("hash", Integer.toHexString(file.group(1).hashCode()));
    }

    private static ByteArrayOutputStream read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes;
    }

    /** The query's parameters and the form's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) params.putAll(decode(query));
        return params;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return decode(read(exchange).toString("UTF-8"));
    }

    private static Map<String, String> decode(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }
}
