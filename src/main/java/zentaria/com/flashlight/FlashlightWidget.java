/*
 * Home-screen widget provider whose only work is in onUpdate. Each update attaches a PendingIntent
 * to the widget's launch button, and that intent opens FlashlightActivity with action LAUNCH and
 * the extra launchedWidget set to true. The enable, disable and delete callbacks only log.
 */
package zentaria.com.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.wazirdevs.flashlighthb.R;

import java.util.Arrays;

public class FlashlightWidget extends AppWidgetProvider {

    final String logTag = "Flashlight_widget_logs";

    @Override
    public void onDeleted(Context ctx, int[] ids) {
        super.onDeleted(ctx, ids);
        Log.d(logTag, "onDeleted " + Arrays.toString(ids));
    }

    @Override
    public void onDisabled(Context ctx) {
        super.onDisabled(ctx);
        Log.d(logTag, "onDisabled");
    }

    @Override
    public void onEnabled(Context ctx) {
        super.onEnabled(ctx);
        Log.d(logTag, "onEnabled");
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] ids) {
        super.onUpdate(ctx, appWidgetManager, ids);
        Log.d(logTag, "onUpdate " + Arrays.toString(ids));

        RemoteViews remoteView = new RemoteViews(ctx.getPackageName(), R.layout.widget);

        Intent launchActivity = new Intent(ctx, FlashlightActivity.class);
        // The launchedWidget extra and the LAUNCH action mark the intent as coming from this
        // widget.
        launchActivity.putExtra("launchedWidget", true);
        launchActivity.setAction("LAUNCH");
        // With request code 0 and flags 0, every update gets the same PendingIntent for this
        // intent, since extras are not part of intent matching.
        PendingIntent launchActivityPending = PendingIntent.getActivity(ctx, 0, launchActivity, 0);
        remoteView.setOnClickPendingIntent(R.id.widget_launch_button, launchActivityPending);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(ids, remoteView);
    }
}
