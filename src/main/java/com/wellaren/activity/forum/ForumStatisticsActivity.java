/*
 * Shows the statistics fragment for the module id in its start intent, below BaseActivity's themed
 * bar; an intent without the id passes 0.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

public class ForumStatisticsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
    }
}
