/*
 * Runs doInBackground on a new thread for each execute call, with the optional onPreExecute and
 * onPostExecute hooks posted to the activity's UI thread. Calling runOnUiThread from that thread
 * only queues the hook, so onPreExecute may still be pending while doInBackground runs. With a
 * null activity, only doInBackground runs.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.app.Activity;

public abstract class AsyncTask {
    Activity activity;

    public AsyncTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
    }

    public abstract void doInBackground();

    public void onPostExecute() {
    }


    public void execute() {
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPreExecute();
                        }
                    });
                }
                // If doInBackground throws, the thread ends here and onPostExecute is never
                // posted.
                doInBackground();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute();
                        }
                    });
                }
            }
        });
        background.start();
    }
}
