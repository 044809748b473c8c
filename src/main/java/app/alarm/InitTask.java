/*
 * Runs app start-up work for an Activity on a background thread and reports completion on the UI
 * thread through an optional listener. Each step uses the application context, in this order:
 * globals, run state, run counter, preference migration, then loading the alarm list.
 */
package app.alarm;

import android.app.Activity;
import android.os.AsyncTask;

import app.alarm2.AlarmList;
import app.alarm2.AppState;

public class InitTask extends AsyncTask<Activity, Void, Activity> {
    private InitListener listener;

    public InitTask(InitListener listener) {
        this.listener = listener;
    }

    @Override
    protected Activity doInBackground(Activity... params) {
        AppGlobals.init(params[0].getApplicationContext());
        AppState.loadRunState(params[0].getApplicationContext());
        AppState.incrementRunCount(params[0].getApplicationContext());
        FirstRunPrefs.getInstance().migrateToV4(params[0].getApplicationContext());
        AlarmList.getInstance().loadIfNeeded(params[0].getApplicationContext());

        return params[0];
    }

    @Override
    protected void onPostExecute(Activity activity) {
        // onPostExecute runs on the UI thread; with a null listener, completion goes unreported.
        if (this.listener != null)
            this.listener.onInitFinished();
    }

    public static interface InitListener {
        public void onInitFinished();
    }
}
