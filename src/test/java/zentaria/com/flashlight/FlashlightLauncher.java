/*
 * Supplies the fake-device helpers the other test classes import, plus one runnable launch check.
 * addCamera registers a camera2 device with Robolectric's CameraManager shadow and sets the flash
 * system feature to match; runTasksInPlace lets tests wait for AsyncTask results on the looper,
 * and flashMode reads the torch state. The launch test calls these before building the activity,
 * then prints states, renders the screen and follows the widget's launch button.
 */
package zentaria.com.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import com.wazirdevs.flashlighthb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android does: the launcher intent, then the
 * home-screen widget. Robolectric's camera shadows stand in for the phone's camera. Run it with
 * mvn test -Dtest=FlashlightLauncher; the screen is saved as target/flashlight.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashlightLauncher {

    /** Gives the device a camera facing the given way, with or without a flash, and its output sizes. */
    static void addCamera(String id, int lensFacing, boolean flash, Size... sizes) {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        // Every given size becomes an output size of the stream configuration map; a call with no
        // sizes still builds a map.
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(context.getSystemService(CameraManager.class)).addCamera(id, characteristics);
        // The system feature is set on every call, so the last camera added decides it: adding
        // flash, flashless, then flash cameras leaves FEATURE_CAMERA_FLASH true.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    }

    /** AsyncTask work runs in place, its result on the main looper. */
    static void runTasksInPlace() {
        // Runs doInBackground on the calling thread as soon as execute is called; onPostExecute
        // still goes through the main looper, so callers must idle it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The flash mode of the activity's capture request, or null before the camera is open. */
    static Integer flashMode(FlashlightActivity activity) {
        // Reads the torch state from the builder's FLASH_MODE entry; callers compare it with
        // Integer.valueOf of FLASH_MODE_TORCH or FLASH_MODE_OFF.
        return activity.captureRequestBuilder == null ? null : activity.captureRequestBuilder.get(CaptureRequest.FLASH_MODE);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true, new Size(640, 480));
        runTasksInPlace();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class, launch).setup().get();
        // Lets the camera callbacks and task results posted during setup run before any state is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Launched with " + launch);
        System.out.println("on image: " + (activity.onButton.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", off image: " + (activity.offButton.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        Integer flashMode = flashMode(activity);
        // The null check comes before unboxing, so a camera that never opened prints off instead
        // of throwing.
        System.out.println("torch: " + (flashMode != null && flashMode == CaptureRequest.FLASH_MODE_TORCH ? "on" : "off"));
        System.out.println("countdown: " + ((TextView) activity.findViewById(R.id.tv_stopwatch)).getText());

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this relies on setup having laid out
        // the decor view; drawing gives real pixels because the class runs in NATIVE graphics
        // mode.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/flashlight.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/flashlight.png");

        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(widgets).createWidget(FlashlightWidget.class, R.layout.widget);
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_launch_button).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("widget button starts: " + started + " launchedWidget="
                + started.getBooleanExtra("launchedWidget", false));
    }
}
