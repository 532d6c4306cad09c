/*
 * Wraps one android.os.AsyncTask and forwards its four callbacks to abstract methods, so
 * subclasses work without AsyncTask's generic parameters. status moves from PENDING to RUNNING in
 * execute, and to FINISHED after onPostExecute or on cancellation.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background task on android.os.AsyncTask. Tasks run one after another on AsyncTask's serial
 * executor, so a task has finished before the next one starts.
 */
public abstract class AsyncTaskBase {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    public TaskStatus status = TaskStatus.PENDING;

    /**
     * Built with the instance and executed at most once; AsyncTask throws IllegalStateException on
     * a second execute.
     */
    private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
        @Override
        protected void onPreExecute() {
            AsyncTaskBase.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            return AsyncTaskBase.this.doInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                AsyncTaskBase.this.onPostExecute(result);
            } finally {
                // Set in finally, so a throwing onPostExecute still marks the task finished.
                status = TaskStatus.FINISHED;
            }
        }

        @Override
        protected void onCancelled() {
            status = TaskStatus.FINISHED;
            AsyncTaskBase.this.onCancelled();
        }
    };

    public void execute(Void... params) {
        status = TaskStatus.RUNNING;
        task.execute(params);
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();
}
