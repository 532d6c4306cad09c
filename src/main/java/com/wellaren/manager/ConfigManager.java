/*
 * Reads assets/config.json once, in the constructor, into a Config whose public fields other code
 * reads and may overwrite later.
 */
package com.wellaren.manager;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's settings, read from assets/config.json.
 */
public class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            // The \\A delimiter makes next() return the whole stream as one token; an empty file
            // throws instead.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            config.ForumModuleId = json.getLong("ForumModuleId");
            config.ForumServerUrl = json.getString("ForumServerUrl");
        } catch (Exception ex) {
            // Any failure, including a missing or mistyped key, becomes an IllegalStateException,
            // so the app stops at start rather than running with part of its settings.
            throw new IllegalStateException("assets/config.json cannot be read", ex);
        }
    }

    public static final class Config {
        /** Exactly "DARK" picks the dark layouts. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        /** The forum module that MainActivity shows, and the address of its forum server. */
        public long ForumModuleId;
        public String ForumServerUrl;
    }
}
