/*
 * Wraps the forum server's HTTP calls and keeps their outcome in one ForumAccount, made for the
 * configured module when the manager is built. Callers set credentials first; loadUser then signs
 * in, records the user and keeps the server's session token, which signOut later sends back. Each
 * public call builds a Result from the JSON answer's success and message fields. Network and JSON
 * failures are thrown to the caller, except in signOut.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The forum session: the account of the configured forum module, kept for the life of the app, the
 * credentials it signs in with, and the calls to its forum server.
 */
public class SessionManager {
    /**
     * Public, so other code can read or clear them directly; hasCredentials needs both to be
     * non-null.
     */
    public String userName;
    public String password;
    private final ConfigManager.Config config;
    private final ForumAccount account;
    /**
     * The token from the last successful sign-in; null before one and after a successful signOut.
     */
    private String session;

    public SessionManager(ConfigManager.Config config) {
        this.config = config;
        account = new ForumAccount(config.ForumModuleId);
    }

    /** The account of a configured forum module; null for any other module. */
    public ForumAccount getAccount(long moduleId) {
        // With ForumModuleId 1, getAccount(1) returns the account and getAccount(2) returns null.
        return moduleId == account.moduleId ? account : null;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Loads the forum's config from its server into the account. */
    public Result<ForumAccount.ForumConfig> loadForumConfig(long moduleId) throws IOException, JSONException {
        JSONObject response = call("config", null);
        JSONObject data = response.optJSONObject("data");
        ForumAccount.ForumConfig forumConfig = null;
        if (data != null) {
            forumConfig = new ForumAccount.ForumConfig();
            // optString with a null fallback leaves a field null when the server omits it, and the
            // ForumAccount checks read that as off.
            forumConfig.signUpEnabled = data.optString("signUpEnabled", null);
            forumConfig.peopleEnabled = data.optString("peopleEnabled", null);
            forumConfig.peopleRestricted = data.optString("peopleRestricted", null);
            forumConfig.messageEnabled = data.optString("messageEnabled", null);
            forumConfig.conversationEnabled = data.optString("conversationEnabled", null);
            forumConfig.guestSearchEnabled = data.optString("guestSearchEnabled", null);
            // Only a response with a data object replaces the stored config; otherwise the
            // previous one stays.
            getAccount(moduleId).forumConfig = forumConfig;
        }
        return result(response, forumConfig);
    }

    /**
     * Signs in with the session's credentials and sets the account's user. With no credentials it
     * calls nothing; a refused sign-in leaves the user as it is.
     */
    public Result<ForumAccount.ForumUser> loadUser(long moduleId) throws IOException, JSONException {
        if (!hasCredentials()) {
            // An empty Result: success is false, data and message are null, and no network call is
            // made.
            return new Result<ForumAccount.ForumUser>();
        }
        // A URL-encoded form body, so "a b&c" is sent as "a+b%26c".
        JSONObject response = call("signin", "userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        JSONObject data = response.optJSONObject("data");
        ForumAccount.ForumUser user = null;
        if (data != null) {
            user = new ForumAccount.ForumUser();
            // userId, userName and session are required: a data object lacking one throws
            // JSONException before the user is stored.
            user.userId = data.getString("userId");
            user.userName = data.getString("userName");
            user.avatarUrl = data.optString("avatarUrl", null);
            session = data.getString("session");
            getAccount(moduleId).user = user;
        }
        return result(response, user);
    }

    /** Signs out on the server; true when it did. */
    public boolean signOut(long moduleId) {
        try {
            // The && skips the call when there is no session; an answer without success counts as
            // false and keeps the token.
            boolean signedOut = session != null && call("signout", "session=" + session).optBoolean("success");
            if (signedOut) {
                session = null;
            }
            return signedOut;
        } catch (Exception ex) {
            return false;
        }
    }

    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject response = call("statistics", null);
        JSONObject data = response.optJSONObject("data");
        ForumStatistics statistics = null;
        if (data != null) {
            statistics = new ForumStatistics();
            statistics.totalThreads = count(data, "totalThreads");
            statistics.totalPosts = count(data, "totalPosts");
            statistics.totalMembers = count(data, "totalMembers");
            statistics.activeMembers = count(data, "activeMembers");
            statistics.totalOnline = count(data, "totalOnline");
            statistics.guestOnline = count(data, "guestOnline");
        }
        return result(response, statistics);
    }

    private static Integer count(JSONObject data, String name) throws JSONException {
        // A present count is read as an int; {"totalPosts": 12} gives 12 for totalPosts and null
        // for every other field.
        return data.has(name) ? Integer.valueOf(data.getInt(name)) : null;
    }

    private static <T> Result<T> result(JSONObject response, T data) {
        Result<T> result = new Result<T>();
        // A missing success field counts as failure.
        result.success = response.optBoolean("success");
        result.data = data;
        result.message = response.optString("message", null);
        return result;
    }

    /** Sends a call to the forum server, with a form body when one is given, and reads its JSON answer. */
    private JSONObject call(String path, String form) throws IOException, JSONException {
        // Opens a new connection for each call and closes it in finally, whether the read succeeds
        // or throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(config.ForumServerUrl + "/" + path).openConnection();
        try {
            if (form != null) {
                // Setting doOutput makes HttpURLConnection send a POST; calls without a form stay
                // GET.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // getInputStream throws IOException for an error status, so a server refusal reaches
            // the Result's message only when it comes back with a 2xx status.
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }

    public static class Result<T> {
        public boolean success;
        public T data;
        /** The server's message on a failure. */
        public String message;
    }
}
