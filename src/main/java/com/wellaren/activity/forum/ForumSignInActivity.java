/*
 * Collects a user name and password and checks them against the forum server on a background task.
 * The task puts the credentials into the shared SessionManager and signs in through loadUser. Back
 * on the main thread, it stores them in preferences only after the server reports success, so the
 * account screen can find them later.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cricket.training.And.skills.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.SessionManager;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorReporter;

/**
 * Signs in to the forum of the ARG_MODULE_ID it was started with. Signed in, it stores the user name
 * and password for that account and returns RESULT_OK; refused, it shows the server's message and
 * stays open.
 */
public class ForumSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The fields are read at tap time, and each tap builds a new task, since an
                // AsyncTask runs only once.
                new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString()).execute();
            }
        });
    }

    private final class SignInTask extends AsyncTaskBase {
        private final ApplicationContext context = (ApplicationContext) getApplicationContext();
        /**
         * Read when the task is built, on the main thread; an intent without the extra gives 0.
         */
        private final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        private final String userName, password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            try {
                // loadUser signs in with whatever the session holds, so the credentials go in
                // first; they stay there even if the server refuses them.
                context.sessionManager.setCredentials(userName, password);
                return context.sessionManager.loadUser(moduleId);
            } catch (Exception ex) {
                ErrorReporter.log(ex);
                // A null result makes onPostExecute do nothing, so the screen stays open without a
                // message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            SessionManager.Result<?> r = (SessionManager.Result<?>) result;
            if (r != null && r.success) {
                ForumAccount account = context.sessionManager.getAccount(moduleId);
                context.preferences.setForumUserName(account, userName);
                context.preferences.setForumPassword(account, password);
                setResult(RESULT_OK);
                finish();
            } else if (r != null) {
                Toast.makeText(ForumSignInActivity.this, r.message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
