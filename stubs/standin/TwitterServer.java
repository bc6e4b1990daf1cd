// Plain stand-in for the Twitter API (the real service can't be reached here): a small HTTP server
// on 127.0.0.1 that serves the OAuth sign-in (request token, authorize as if the user approved,
// access token) and statuses/update.json, accepting only the tokens it issued. start() points
// twitter4j at it through twitter4j's own system properties, once per JVM.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TwitterServer {
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static TwitterServer instance;

    /** The statuses posted, in order. */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    public final String baseUrl;
    private final Map<String, String> callbacks = new HashMap<>();   // request token -> callback
    private final Map<String, String> verifiers = new HashMap<>();   // request token -> verifier
    private final List<String> accessTokens = new ArrayList<>();
    private int issued = 0;

    public static synchronized TwitterServer start() throws IOException {
        if (instance == null) {
            instance = new TwitterServer();
        }
        return instance;
    }

    private TwitterServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("twitter4j.restBaseURL", baseUrl + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", baseUrl + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl + "/oauth/access_token");
    }

    /**
     * Unlike Twitter, no OAuth signature is checked: only the oauth_token value in the
     * Authorization header is compared with the tokens issued here.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        form.putAll(parse(query == null ? "" : query));
        String token = headerToken(exchange);
        int n = ++issued;
        if (path.equals("/oauth/request_token")) {
            callbacks.put("request" + n, form.getOrDefault("oauth_callback", "oob"));
            answer(exchange, 200, "oauth_token=request" + n + "&oauth_token_secret=secret" + n + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") && callbacks.containsKey(form.get("oauth_token"))) {
            String requestToken = form.get("oauth_token");
            verifiers.put(requestToken, "verifier" + n);
            // Twitter shows a sign-in page at this step, but this stub redirects at once to the
            // saved callback, as if the user approved.
            exchange.getResponseHeaders().set("Location",
                    callbacks.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=verifier" + n);
            answer(exchange, 302, "");
        } else if (path.equals("/oauth/access_token") && token != null
                && form.get("oauth_verifier") != null && form.get("oauth_verifier").equals(verifiers.remove(token))) {
            accessTokens.add("access" + n);
            // Unlike Twitter, which names the account that signed in, this always gives the screen
            // name player and uses the request counter as user_id.
            answer(exchange, 200, "oauth_token=access" + n + "&oauth_token_secret=secret" + n + "&user_id=" + n + "&screen_name=player");
        } else if (path.equals("/1.1/statuses/update.json") && accessTokens.contains(token)) {
            statuses.add(form.get("status"));
            // The reply holds only id and text, far fewer fields than a Twitter status object.
            answer(exchange, 200, "{\"id\":" + n + ",\"text\":" + JSONObject.quote(form.get("status")) + "}");
        } else {
            answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    private static String headerToken(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = TOKEN.matcher(authorization == null ? "" : authorization);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
