/*
 * Each loader calls one module's forum, parses the JSON answer and stores the result on that
 * module's ForumModuleInfo, found by id in the list it shares with ConfigManager. loadUser signs
 * in with the credentials given to setCredentials and, while signedIn and a cookie are held, skips
 * signing in again. Only one cookie is held at a time: a Set-Cookie from any module replaces it,
 * and it is sent only to the module recorded in sessionCacheIndex. Every public method except
 * getModuleInfo and isLoggedIn does blocking network I/O, so on Android it must run off the main
 * thread.
 */
package com.wellaren.service;

import com.wellaren.model.forum.ForumModuleInfo;
import com.wellaren.model.forum.ForumModuleInfo.ForumConfig;
import com.wellaren.model.forum.ForumModuleInfo.ForumInfo;
import com.wellaren.model.forum.ForumModuleInfo.User;
import com.wellaren.model.forum.ForumStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Talks to the configured modules' forums over HTTP: form-encoded requests, JSON answers. It keeps
 * one session with a forum: its cookie in sessionCache, the id of its module in sessionCacheIndex.
 */
public final class ForumService {
    private final List<ForumModuleInfo> modules;
    public String sessionCache;
    public Long sessionCacheIndex;
    private String userName;
    private String password;
    private boolean signedIn;

    public ForumService(List<ForumModuleInfo> modules) {
        this.modules = modules;
    }

    /**
     * Linear search that returns null for an unknown id; call dereferences the result, so the
     * network methods need a configured id.
     */
    public ForumModuleInfo getModuleInfo(long id) {
        for (ForumModuleInfo module : modules) {
            if (module.id == id) {
                return module;
            }
        }
        return null;
    }

    public void loadForumConfig(long id) throws IOException, JSONException {
        JSONObject json = call(id, "config", null);
        ForumConfig config = new ForumConfig();
        // With a null fallback, an absent key leaves the flag null, and the is* checks on
        // ForumModuleInfo treat null as anything but "1".
        config.guestMemberList = json.optString("guestMemberList", null);
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        config.peopleDisabled = json.optString("peopleDisabled", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        getModuleInfo(id).forumConfig = config;
    }

    public void loadModuleInfo(long id) throws IOException, JSONException {
        JSONObject json = call(id, "info", null);
        ForumInfo info = new ForumInfo();
        info.name = json.optString("name", null);
        getModuleInfo(id).forumInfo = info;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public boolean isLoggedIn() {
        // Both are needed: signedIn records a successful sign-in or user call, and the cookie is
        // what makes later requests belong to that session.
        return signedIn && sessionCache != null;
    }

    /**
     * Signs in with the credentials when not logged in, then loads the signed-in user into the
     * module. Without credentials the module's user stays null; a refusal throws with the
     * server's message.
     */
    public void loadUser(long id) throws IOException, JSONException {
        if (!isLoggedIn()) {
            // Without stored credentials there is no sign-in attempt and no exception; the
            // module's user is left as it was.
            if (userName == null || password == null) {
                return;
            }
            // A refused sign-in throws here, before signedIn is set, so the next loadUser tries to
            // sign in again.
            succeeded(call(id, "signin", "userName=" + URLEncoder.encode(userName, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")));
            signedIn = true;
        }
        JSONObject json = call(id, "user", null);
        // signedIn follows the user call's own success, so a session the server has dropped makes
        // the next loadUser sign in again before succeeded throws.
        signedIn = json.optBoolean("success");
        succeeded(json);
        User user = new User();
        // getLong and getString throw JSONException when the field is absent, while a missing
        // avatarUrl is just null.
        user.userId = json.getLong("userId");
        user.userName = json.getString("userName");
        user.avatarUrl = json.optString("avatarUrl", null);
        getModuleInfo(id).user = user;
    }

    /** Ends the session on the server; true when it had one to end. */
    public boolean signOut(long id) {
        // Cleared before the request so that isLoggedIn is false even when the sign-out call
        // fails; the cookie itself stays in sessionCache.
        signedIn = false;
        try {
            // The empty form still counts as a form, so this is sent as a POST with an empty body.
            return call(id, "signout", "").optBoolean("success");
        } catch (IOException | JSONException ex) {
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
        JSONObject json = call(id, "statistics", null);
        ServiceResult<ForumStatistics> result = new ServiceResult<>();
        // Unlike the loaders, a refusal here does not throw: the result carries success false and
        // the server's message.
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        if (result.success) {
            result.data = new ForumStatistics();
            result.data.totalThreads = figure(json, "totalThreads");
            result.data.totalPosts = figure(json, "totalPosts");
            result.data.totalMembers = figure(json, "totalMembers");
            result.data.activeMembers = figure(json, "activeMembers");
            result.data.totalOnline = figure(json, "totalOnline");
            result.data.guestOnline = figure(json, "guestOnline");
        }
        return result;
    }

    private static Long figure(JSONObject json, String name) throws JSONException {
        // The has check turns a missing figure into null, but a present value that is not a number
        // still throws JSONException.
        return json.has(name) ? json.getLong(name) : null;
    }

    private static void succeeded(JSONObject json) throws IOException {
        if (!json.optBoolean("success")) {
            // optString without a fallback gives "" when the message is absent, so the exception
            // then has an empty message.
            throw new IOException(json.optString("message"));
        }
    }

    /** Asks the module's forum for path (a POST when form is given), keeping its session cookie. */
    private JSONObject call(long id, String path, String form) throws IOException, JSONException {
        // The path is appended after a slash; a module url ending "/api" and the path "statistics"
        // give ".../api/statistics".
        HttpURLConnection connection = (HttpURLConnection) new URL(getModuleInfo(id).url + "/" + path).openConnection();
        try {
            // Long.valueOf(id).equals copes with a null sessionCacheIndex and keeps one module's
            // cookie from being sent to another.
            if (sessionCache != null && Long.valueOf(id).equals(sessionCacheIndex)) {
                connection.setRequestProperty("Cookie", sessionCache);
            }
            if (form != null) {
                // Enabling output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // For status 400 and above the error stream is read, so the server's JSON error body
            // is still parsed and its success and message can be checked.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Only the name=value part before the first ';' is kept; "sid=abc; Path=/" is
                // stored as "sid=abc", and the module that sent it becomes the one it is replayed
                // to.
                sessionCache = cookie.split(";")[0];
                sessionCacheIndex = id;
            }
            try (Scanner body = new Scanner(in, "UTF-8")) {
                // The "\\A" delimiter makes next() return the whole body as one token; Scanner
                // throws NoSuchElementException on an empty body.
                return new JSONObject(body.useDelimiter("\\A").next());
            }
        } finally {
            // Disconnecting in finally releases the connection whether parsing succeeded or threw.
            connection.disconnect();
        }
    }

    /** What a call to the forum gave: data on success, else the server's message. */
    public static final class ServiceResult<T> {
        public boolean success;
        public String message;
        public T data;
    }
}
