// Part of the news backend stand-in: a plain OpenID Connect sign-in for the one test user of user.json
// (discovery, authorization code with PKCE, token, userinfo, end session), the subscription status and the
// account deletion page.
package newsbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SignIn {

    private static final String SCOPE = "openid email profile offline_access";
    private static final String WRONG_CREDENTIALS = "E-Mail-Adresse oder Passwort ist falsch.";

    private final String url;
    private final JsonObject client;
    private final JsonObject user;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private volatile boolean deleted;

    SignIn(String url, JsonObject client, JsonObject user) {
        this.url = url;
        this.client = client;
        this.user = user;
    }

    NewsBackend.Reply handle(NewsBackend.Request request) {
        switch (request.path) {
            case "/.well-known/openid-configuration":
                return NewsBackend.Reply.json(discovery());
            case "/auth/authorize":
                return request.method.equals("POST") ? authorize(request) : NewsBackend.Reply.html(form(request, null));
            case "/auth/token":
                return token(request);
            case "/auth/userinfo":
                return userInfo(request);
            case "/auth/logout":
                return logout(request);
            case "/auth/jwks":
                JsonObject jwks = new JsonObject();
                jwks.add("keys", new JsonArray());
                return NewsBackend.Reply.json(jwks);
            case "/access":
                return access(request);
            case "/account/delete":
                return request.method.equals("POST") ? deleteAccount(request) : NewsBackend.Reply.html(deletionForm(null));
            default:
                return NewsBackend.Reply.notFound();
        }
    }

    /** True when the request carries a token of this sign-in (bearer or pp_token cookie) and the user may read the edition today. */
    boolean hasAccess(NewsBackend.Request request, String edition) {
        String token = bearer(request);
        String cookies = request.header("Cookie");
        if (token == null && cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("pp_token=")) {
                    token = cookie.substring("pp_token=".length());
                }
            }
        }
        return token != null && accessTokens.contains(token) && subscribed(edition, LocalDate.now().toString());
    }

    private JsonObject discovery() {
        JsonObject doc = new JsonObject();
        doc.addProperty("issuer", url);
        doc.addProperty("authorization_endpoint", url + "/auth/authorize");
        doc.addProperty("token_endpoint", url + "/auth/token");
        doc.addProperty("userinfo_endpoint", url + "/auth/userinfo");
        doc.addProperty("end_session_endpoint", url + "/auth/logout");
        doc.addProperty("jwks_uri", url + "/auth/jwks");
        doc.add("response_types_supported", array("code"));
        doc.add("subject_types_supported", array("public"));
        doc.add("id_token_signing_alg_values_supported", array("none"));
        doc.add("scopes_supported", array(SCOPE.split(" ")));
        doc.add("grant_types_supported", array("authorization_code", "refresh_token"));
        doc.add("code_challenge_methods_supported", array("S256", "plain"));
        doc.add("token_endpoint_auth_methods_supported", array("client_secret_basic", "client_secret_post"));
        return doc;
    }

    private String form(NewsBackend.Request request, String error) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\"><title>Anmelden</title>"
                + "</head><body><h1>Anmelden</h1>");
        if (error != null) {
            html.append("<p class=\"error\">").append(Newsroom.escape(error)).append("</p>");
        }
        html.append("<form method=\"post\" action=\"").append(url).append("/auth/authorize\">");
        for (String key : new String[]{"response_type", "client_id", "redirect_uri", "state", "nonce", "scope",
                "code_challenge", "code_challenge_method"}) {
            String value = request.param(key);
            if (value != null) {
                html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                        .append(Newsroom.escape(value)).append("\">");
            }
        }
        String hint = request.param("login_hint") != null ? request.param("login_hint") : "";
        return html.append("<input name=\"username\" value=\"").append(Newsroom.escape(hint)).append("\">")
                .append("<input name=\"password\" type=\"password\"><button type=\"submit\">Anmelden</button></form></body></html>")
                .toString();
    }

    /** Checks the test user's credentials and sends the browser back to the app with a one-time code. */
    private NewsBackend.Reply authorize(NewsBackend.Request request) {
        if (!client.get("clientId").getAsString().equals(request.param("client_id")) || !"code".equals(request.param("response_type"))
                || request.param("redirect_uri") == null) {
            return NewsBackend.Reply.text(400, "unknown client or response type");
        }
        if (!credentialsMatch(request)) {
            return NewsBackend.Reply.html(form(request, WRONG_CREDENTIALS));
        }
        String code = newToken();
        // A code stays here until it is redeemed, however long that takes, whereas OAuth 2.0 lets
        // an authorization code expire shortly after it is issued.
        codes.put(code, grant(request));
        String redirect = request.param("redirect_uri");
        String state = request.param("state");
        return NewsBackend.Reply.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code)
                + (state != null ? "&state=" + encode(state) : ""));
    }

    private boolean credentialsMatch(NewsBackend.Request request) {
        return !deleted && user.get("username").getAsString().equals(request.param("username"))
                && user.get("password").getAsString().equals(request.param("password"));
    }

    /** The edition's account deletion page: the user confirms with e-mail and password. */
    private String deletionForm(String error) {
        return "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\"><title>Konto löschen</title></head><body>"
                + "<h1>Konto löschen</h1>" + (error != null ? "<p class=\"error\">" + Newsroom.escape(error) + "</p>" : "")
                + "<form method=\"post\" action=\"" + url + "/account/delete\"><input name=\"username\">"
                + "<input name=\"password\" type=\"password\"><button type=\"submit\">Konto löschen</button></form></body></html>";
    }

    /** Deletes the account when e-mail and password match: its tokens stop working and it can sign in no more. */
    private NewsBackend.Reply deleteAccount(NewsBackend.Request request) {
        if (!credentialsMatch(request)) {
            return NewsBackend.Reply.html(deletionForm(WRONG_CREDENTIALS));
        }
        deleted = true;
        accessTokens.clear();
        refreshTokens.clear();
        return NewsBackend.Reply.html("<!DOCTYPE html><html lang=\"de\"><body><p>Ihr Konto ist gelöscht.</p></body></html>");
    }

    private static Map<String, String> grant(NewsBackend.Request request) {
        Map<String, String> grant = new ConcurrentHashMap<>();
        for (String key : new String[]{"client_id", "redirect_uri", "nonce", "code_challenge", "code_challenge_method"}) {
            if (request.param(key) != null) {
                grant.put(key, request.param(key));
            }
        }
        return grant;
    }

    private NewsBackend.Reply token(NewsBackend.Request request) {
        String[] credentials = {request.param("client_id"), request.param("client_secret")};
        String basic = request.header("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            credentials = new String[]{NewsBackend.Request.decode(pair[0]), pair.length > 1 ? NewsBackend.Request.decode(pair[1]) : null};
        }
        // A request that sends no client id or no secret passes this check in this stub, whereas
        // OAuth 2.0 makes a confidential client, one with a secret such as this, authenticate at
        // the token endpoint and answers invalid_client otherwise.
        if ((credentials[0] != null && !credentials[0].equals(client.get("clientId").getAsString()))
                || (credentials[1] != null && !credentials[1].equals(client.get("clientSecret").getAsString()))) {
            return error(401, "invalid_client");
        }
        String grantType = request.param("grant_type");
        if ("authorization_code".equals(grantType)) {
            Map<String, String> grant = request.param("code") == null ? null : codes.remove(request.param("code"));
            if (grant == null || !grant.get("redirect_uri").equals(request.param("redirect_uri"))
                    || !verifierMatches(grant, request.param("code_verifier"))) {
                return error(400, "invalid_grant");
            }
            return NewsBackend.Reply.json(tokens(grant.get("nonce")));
        }
        if ("refresh_token".equals(grantType)) {
            if (request.param("refresh_token") == null || !refreshTokens.remove(request.param("refresh_token"))) {
                return error(400, "invalid_grant");
            }
            return NewsBackend.Reply.json(tokens(null));
        }
        return error(400, "unsupported_grant_type");
    }

    private static boolean verifierMatches(Map<String, String> grant, String verifier) {
        String challenge = grant.get("code_challenge");
        if (challenge == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        if (!"S256".equals(grant.get("code_challenge_method"))) {
            return challenge.equals(verifier);
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject tokens(String nonce) {
        String accessToken = newToken();
        String refreshToken = newToken();
        accessTokens.add(accessToken);
        refreshTokens.add(refreshToken);
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", url);
        claims.addProperty("sub", user.get("sub").getAsString());
        claims.addProperty("aud", client.get("clientId").getAsString());
        claims.addProperty("iat", now);
        claims.addProperty("auth_time", now);
        claims.addProperty("exp", now + 3600);
        if (nonce != null) {
            claims.addProperty("nonce", nonce);
        }
        claims.addProperty("email", user.get("email").getAsString());
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";

        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", accessToken);
        tokens.addProperty("token_type", "Bearer");
        // The tokens stay valid in this stub until logout or account deletion, though this reply
        // gives them a lifetime of 3600 seconds, after which an OAuth 2.0 server stops taking the
        // access token.
        tokens.addProperty("expires_in", 3600);
        tokens.addProperty("refresh_token", refreshToken);
        tokens.addProperty("id_token", idToken);
        tokens.addProperty("scope", SCOPE);
        return tokens;
    }

    private NewsBackend.Reply userInfo(NewsBackend.Request request) {
        String token = bearer(request);
        if (token == null || !accessTokens.contains(token)) {
            NewsBackend.Reply reply = error(401, "invalid_token");
            reply.headers.put("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            return reply;
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"sub", "evolverid", "given_name", "family_name", "email", "email_verified"}) {
            info.add(key, user.get(key));
        }
        info.addProperty("name", user.get("given_name").getAsString() + " " + user.get("family_name").getAsString());
        info.addProperty("preferred_username", user.get("username").getAsString());
        return NewsBackend.Reply.json(info);
    }

    /** Ends the session: every token handed out so far stops working. */
    private NewsBackend.Reply logout(NewsBackend.Request request) {
        accessTokens.clear();
        refreshTokens.clear();
        String redirect = request.param("post_logout_redirect_uri");
        if (redirect == null) {
            return NewsBackend.Reply.html("<!DOCTYPE html><html lang=\"de\"><body><p>Sie sind abgemeldet.</p></body></html>");
        }
        String state = request.param("state");
        return NewsBackend.Reply.redirect(redirect + (state != null ? (redirect.contains("?") ? "&" : "?") + "state=" + encode(state) : ""));
    }

    /** The subscription status the app asks for with date, ssoid and edition. */
    private NewsBackend.Reply access(NewsBackend.Request request) {
        String date = request.param("date");
        String ssoid = request.param("ssoid");
        String edition = request.param("edition");
        if (date == null || ssoid == null || edition == null) {
            return error(400, "missing date, ssoid or edition");
        }
        JsonObject status = new JsonObject();
        status.addProperty("access", !deleted && ssoid.equals(user.get("evolverid").getAsString()) && subscribed(edition, date));
        return NewsBackend.Reply.json(status);
    }

    private boolean subscribed(String edition, String date) {
        for (JsonElement e : user.getAsJsonArray("subscriptions")) {
            JsonObject subscription = e.getAsJsonObject();
            if (subscription.get("edition").getAsString().equals(edition)
                    && subscription.get("from").getAsString().compareTo(date) <= 0
                    && subscription.get("until").getAsString().compareTo(date) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static String bearer(NewsBackend.Request request) {
        String authorization = request.header("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static NewsBackend.Reply error(int status, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return NewsBackend.Reply.json(status, body);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
