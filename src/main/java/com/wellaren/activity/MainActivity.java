/*
 * Opens on the account screen of the configured forum module and rebuilds it whenever a sign-in or
 * sign-up started from it returns.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: the account screen of the configured forum module.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the themed bar is in place before the first fragment.
        reloadNavigation();
    }

    /** Puts a fresh account screen in place, so its cards follow the current sign-in state. */
    public void reloadNavigation() {
        show(new ForumAccountFragment(), ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
    }

    /** Sign in (3) and sign up (7) are started on this activity; on their results the cards reload. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled sign-in reloads too.
        if (requestCode == 3 || requestCode == 7) {
            reloadNavigation();
        }
    }
}
