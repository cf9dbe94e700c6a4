/*
 * Releases the camera2 camera off the UI thread: doInBackground hands over to releaseInBackground,
 * which calls stopCamera2 and catches any Throwable, so a failed release is only logged.
 */
package zentaria.com.flashlight;

import android.os.AsyncTask;
import android.util.Log;

class BackgroundReleaseTask extends AsyncTask<Void, Void, Void> {

    final FlashlightActivity activity;

    BackgroundReleaseTask(FlashlightActivity activity) {
        this.activity = activity;
    }

    protected Void releaseInBackground(Void... params) {
        try {
            this.activity.stopCamera2();
        } catch (Throwable t) {
            Log.d("MainActivityDebug", "Catch 111");
            t.printStackTrace();
        }
        // Nothing is passed on to onPostExecute.
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return releaseInBackground(params);
    }
}
