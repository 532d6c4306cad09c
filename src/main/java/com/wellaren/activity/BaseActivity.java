/*
 * Gives every screen built on it an action bar in the configured colour, with a title tinted for
 * contrast, then puts one fragment at a time in as the whole content. Subclasses call
 * super.onCreate first, so the bar is styled before show runs. show passes the module id to the
 * fragment through its arguments.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;

/**
 * An activity that shows one fragment of a forum module below an action bar in the configured
 * ActionBarBgColor, its title in the colour that reads on it.
 */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
        // onCreate then fails.
        int color = Color.parseColor(((ApplicationContext) getApplicationContext()).configManager.config.ActionBarBgColor);
        SpannableString title = new SpannableString(getTitle());
        title.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(color)), 0, title.length(), 0);
        getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getActionBar().setTitle(title);
    }

    protected void show(Fragment fragment, long moduleId) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(arguments);
        // The fragments look their views up in the whole activity, so the old one goes first, in a
        // transaction of its own, before the new one is added.
        Fragment old = getFragmentManager().findFragmentById(android.R.id.content);
        if (old != null) {
            getFragmentManager().beginTransaction().remove(old).commitNow();
        }
        // commit only schedules the add, so the fragment appears once the main looper runs, which
        // is why the tests wait for the card.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
