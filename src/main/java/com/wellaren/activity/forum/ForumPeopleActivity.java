package com.wellaren.activity.forum;

import android.app.Activity;

/** A screen of the larger forum app that this part only opens. */
public class ForumPeopleActivity extends Activity {
}
