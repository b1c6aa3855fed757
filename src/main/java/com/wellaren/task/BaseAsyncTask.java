/*
 * Gives each execute call a new android.os.AsyncTask whose callbacks forward to the subclass's
 * parameterless hooks, and keeps a volatile state that other threads can poll. doInBackground runs
 * on a worker thread; the pre-execute, post-execute and cancel hooks run on the main thread.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background task with argument-free hooks. state is FINISHED once onPostExecute has run.
 */
public abstract class BaseAsyncTask {
    public enum AsyncTaskState { PENDING, RUNNING, FINISHED }

    public volatile AsyncTaskState state = AsyncTaskState.PENDING;

    public final void execute(Void... params) {
        // Set before the platform task is queued, so state is RUNNING as soon as execute returns;
        // a second execute builds a second platform task.
        state = AsyncTaskState.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BaseAsyncTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... ignored) {
                return BaseAsyncTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    BaseAsyncTask.this.onPostExecute(result);
                } finally {
                    // The finally block sets FINISHED even when the subclass's hook throws.
                    state = AsyncTaskState.FINISHED;
                }
            }

            @Override
            protected void onCancelled() {
                BaseAsyncTask.this.onCancelled();
                state = AsyncTaskState.FINISHED;
            }
        }.execute(params);
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
