/*
 * Keys each value by the account's module id, so each forum module keeps its own pair. Reads
 * return null when nothing is stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * The stored forum user name and password of each forum account, kept in SharedPreferences. A null
 * value clears the stored one.
 */
public class PreferencesManager {
    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getForumUserName(ForumAccount account) {
        // For module 1 the key is "forum_user_name_1".
        return preferences.getString("forum_user_name_" + account.moduleId, null);
    }

    public void setForumUserName(ForumAccount account, String value) {
        // apply writes to disk in the background, but the new value can be read at once from this
        // SharedPreferences.
        preferences.edit().putString("forum_user_name_" + account.moduleId, value).apply();
    }

    public String getForumPassword(ForumAccount account) {
        return preferences.getString("forum_password_" + account.moduleId, null);
    }

    public void setForumPassword(ForumAccount account, String value) {
        preferences.edit().putString("forum_password_" + account.moduleId, value).apply();
    }
}
