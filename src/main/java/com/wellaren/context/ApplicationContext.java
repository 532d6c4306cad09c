/*
 * Builds the app-wide objects once at start: Fresco, the settings read from assets, the forum
 * session on those settings, and the stored preferences.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.PreferencesManager;
import com.wellaren.manager.SessionManager;

/**
 * The application: holds the app's settings, the forum session and the stored preferences.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public SessionManager sessionManager;
    public PreferencesManager preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        // Made after configManager, since it keeps a reference to the same Config object and reads
        // its server address on each call.
        sessionManager = new SessionManager(configManager.config);
        preferences = new PreferencesManager(this);
    }

    /** Screens are started on this context from outside any activity, so each starts a task. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
