package com.evritec.sifa.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-ins on one HTTP port (12030) for two outside services:
 * <ul>
 * <li>WeChat OAuth (wxapi/WXEntryActivity): GET /sns/oauth2/access_token (code -&gt; access_token,
 * openid; a code works once) and GET /sns/userinfo (openid, unionid, nickname, sex, headimgurl).
 * A code maps to the WeChat user registered with {@link #addWeChatUser}, or else to a new user
 * made for that code, whose head image is stored here.</li>
 * <li>Qiniu storage (qiniu-android-sdk UploadManager and the GET_QINIU_TOKEN download URL): a form
 * upload (multipart POST of token, key and file to /) checked against the upload tokens issued by
 * {@link #uploadToken}, answered {"key":..,"hash":..}; GET /file/&lt;key&gt; serves the stored bytes.</li>
 * </ul>
 */
public final class WebStandIn {
    public static final int PORT = 12030;
    private static final String AK = "sifa-stand-in-ak";
    private static final byte[] SK = "sifa-stand-in-secret".getBytes(StandardCharsets.UTF_8);

    public static final class WeChatUser {
        public final String unionId, openId, nickName, sex, headKey;

        WeChatUser(String unionId, String nickName, String sex, String headKey) {
            this.unionId = unionId;
            this.openId = "o" + unionId;
            this.nickName = nickName;
            this.sex = sex;
            this.headKey = headKey;
        }
    }

    private final String publicHost;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, WeChatUser> codeUsers = new ConcurrentHashMap<>();
    private final Map<String, WeChatUser> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> usedCodes = new ConcurrentHashMap<>();
    private HttpServer server;

    public WebStandIn(String publicHost) {
        this.publicHost = publicHost;
    }

    public void start(String bindHost) throws Exception {
        server = Http.server(bindHost, PORT);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    Http.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String base() { return "http://" + publicHost + ":" + PORT; }

    /** The WeChat user a login code stands for (sex "1" male, "2" female). */
    public WeChatUser addWeChatUser(String code, String unionId, String nickName, String sex) {
        WeChatUser u = new WeChatUser(unionId, nickName, sex, "wx/" + unionId + ".png");
        files.put(u.headKey, headImage(unionId));
        codeUsers.put(code, u);
        return u;
    }

    public byte[] file(String key) { return files.get(key); }

    public void putFile(String key, byte[] bytes) { files.put(key, bytes); }

    /** An upload token for one key, valid for an hour. */
    public String uploadToken(String key) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = b64(("{\"scope\":\"sifa:" + key + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        return AK + ":" + b64(hmac(policy)) + ":" + policy;
    }

    /** The private download URL of a stored key. */
    public String downloadUrl(String key) {
        String base = base() + "/file/" + key + "?e=" + (System.currentTimeMillis() / 1000 + 3600);
        return base + "&token=" + AK + ":" + b64(hmac(base));
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/sns/oauth2/access_token")) {
            String code = q.get("code");
            WeChatUser u = code == null ? null : codeUsers.get(code);
            if (code == null || code.isEmpty() || usedCodes.put(code, Boolean.TRUE) != null) {
                json(ex, "{\"errcode\":40163,\"errmsg\":\"invalid or used code\"}");
                return;
            }
            if (u == null) {
                String union = "u" + hex(sha1(code)).substring(0, 20);
                u = addWeChatUser(code, union, "微信用户" + union.substring(1, 5), "1");
            }
            String token = "at" + hex(sha1(code + System.nanoTime()));
            accessTokens.put(token, u);
            json(ex, "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"r" + token
                    + "\",\"openid\":\"" + u.openId + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"" + u.unionId + "\"}");
        } else if (path.equals("/sns/userinfo")) {
            WeChatUser u = accessTokens.get(String.valueOf(q.get("access_token")));
            if (u == null || !u.openId.equals(q.get("openid"))) {
                json(ex, "{\"errcode\":40001,\"errmsg\":\"invalid access_token\"}");
                return;
            }
            json(ex, "{\"openid\":\"" + u.openId + "\",\"nickname\":\"" + u.nickName + "\",\"sex\":" + u.sex
                    + ",\"province\":\"\",\"city\":\"\",\"country\":\"CN\",\"headimgurl\":\"" + base() + "/file/" + u.headKey
                    + "\",\"privilege\":[],\"unionid\":\"" + u.unionId + "\"}");
        } else if (path.startsWith("/file/") && "GET".equals(ex.getRequestMethod())) {
            byte[] b = files.get(path.substring("/file/".length()));
            if (b == null) {
                Http.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                Http.send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
            }
        } else if ("POST".equals(ex.getRequestMethod()) && (path.equals("/") || path.isEmpty())) {
            upload(ex);
        } else {
            Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange ex) throws Exception {
        // the SDK takes an answer without the header "X-Reqid" (exactly so) for a foreign server;
        // set() would store it as "X-reqid", putAll keeps the name as given
        ex.getResponseHeaders().putAll(java.util.Collections.singletonMap("X-Reqid",
                java.util.Collections.singletonList("req" + System.nanoTime())));
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            Http.send(ex, 400, "application/json", "{\"error\":\"multipart expected\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        Map<String, byte[]> parts = multipart(Http.read(ex.getRequestBody()), boundary);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        String scope = checkUploadToken(token);
        if (scope == null) {
            Http.send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (key == null) key = scope.contains(":") ? scope.substring(scope.indexOf(':') + 1) : hex(sha1(new String(file, StandardCharsets.ISO_8859_1)));
        if (file == null || (scope.contains(":") && !scope.equals("sifa:" + key))) {
            Http.send(ex, 403, "application/json", "{\"error\":\"key does not match token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(key, file);
        String hash = b64(sha1(new String(file, StandardCharsets.ISO_8859_1)));
        System.out.println("[storage] stored " + key + " (" + file.length + " bytes)");
        json(ex, "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}");
    }

    /** The scope of a valid, unexpired upload token, else null. */
    private String checkUploadToken(String token) {
        String[] p = token.split(":");
        if (p.length != 3 || !p[0].equals(AK) || !p[1].equals(b64(hmac(p[2])))) return null;
        String policy = new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8);
        int s = policy.indexOf("\"scope\":\"") + 9;
        int d = policy.indexOf("\"deadline\":") + 11;
        long deadline = Long.parseLong(policy.substring(d).replaceAll("[^0-9].*$", ""));
        if (deadline < System.currentTimeMillis() / 1000) return null;
        return policy.substring(s, policy.indexOf('"', s));
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            int ni = headers.indexOf("name=\"");
            if (ni < 0) continue;
            String name = headers.substring(ni + 6, headers.indexOf('"', ni + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void json(HttpExchange ex, String s) throws IOException {
        Http.send(ex, 200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] headImage(String seed) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(seed.hashCode() | 0xFF000000);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? c.getRGB() : 0xFFFFFFFF);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK, "HmacSHA1"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(String s) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
