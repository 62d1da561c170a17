// Stand-in for the news auth endpoint (the news page settings' FB_APIToken): plain HTTP on this
// machine. GET <link>?uid=<user id> answers {"token": <custom token>}, the JSON the app's
// LoginModel reads. The token is a JWT like a Firebase custom token: its claim "uid" names the
// user, the user id without the braces of a GUID, as the app compares it without them.
package stubs.newsauth;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Settings (system properties, read by the no-argument constructor): newsauth.host (default
 * 127.0.0.1) and newsauth.port (default 0, any free port).
 */
public class NewsAuthServer {
    public static final String PATH = "/newsAuth";

    private final HttpServer mServer;
    private final byte[] mSigningKey = new byte[32];

    public NewsAuthServer() throws IOException {
        this(System.getProperty("newsauth.host", "127.0.0.1"), Integer.getInteger("newsauth.port", 0));
    }

    public NewsAuthServer(String host, int port) throws IOException {
        new SecureRandom().nextBytes(mSigningKey);
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * What the news page settings take as FB_APIToken.
     */
    public String getLink() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + PATH;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String uid = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("uid=")) {
                uid = URLDecoder.decode(pair.substring(4), "UTF-8").replace("{", "").replace("}", "");
            }
        }
        JsonObject body = new JsonObject();
        int status = 200;
        if (!"GET".equals(exchange.getRequestMethod()) || uid.isEmpty()) {
            status = 400;
            body.addProperty("error", "Expected GET " + PATH + "?uid=<user id>");
        } else {
            body.addProperty("token", customToken(uid));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * An HS256 JWT with the claims uid, iat and exp (an hour later).
     */
    private String customToken(String uid) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", uid);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSigningKey, "HmacSHA256"));
            return signed + "." + base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
