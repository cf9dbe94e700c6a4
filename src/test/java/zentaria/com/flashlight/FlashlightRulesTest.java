/*
 * Pins down the activity's rules with worked values: the countdown's steps and text, the choice of
 * flash camera and output size, launch bookkeeping, and reopening the camera after backgrounding.
 * It reuses FlashlightActivityTest's launch, click and preference helpers and FlashlightLauncher's
 * fake cameras.
 */
package zentaria.com.flashlight;

import static android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK;
import static android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT;
import static android.hardware.camera2.CaptureRequest.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zentaria.com.flashlight.FlashlightActivityTest.VGA;
import static zentaria.com.flashlight.FlashlightActivityTest.click;
import static zentaria.com.flashlight.FlashlightActivityTest.countdownText;
import static zentaria.com.flashlight.FlashlightActivityTest.launch;
import static zentaria.com.flashlight.FlashlightActivityTest.prefs;
import static zentaria.com.flashlight.FlashlightActivityTest.shown;
import static zentaria.com.flashlight.FlashlightActivityTest.start;
import static zentaria.com.flashlight.FlashlightLauncher.addCamera;
import static zentaria.com.flashlight.FlashlightLauncher.flashMode;

import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;

import com.wazirdevs.flashlighthb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The rules and branches that the jobs rest on, and the pre-Lollipop camera path. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightRulesTest {

    @Before
    public void setUp() {
        FlashlightActivity.countdownSeconds = 0;
        FlashlightActivity.camera = null;
        FlashlightLauncher.runTasksInPlace();
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field, so a value of 19 left by the legacy test would send later
        // tests down the old camera path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void timerStepsWhileOffAndWhileLit() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        FlashlightActivity activity = launch();
        // Launch lit the torch, so this tap turns it off; while off, each countdown tap moves
        // along 10, 20, 40, 60, 120, 180 and back to 0.
        click(activity, R.id.on);
        int[] offSteps = {10, 20, 40, 60, 120, 180, 0};
        for (int step : offSteps) {
            click(activity, R.id.stopWatchLayout);
            assertEquals(step, FlashlightActivity.countdownSeconds);
        }

        click(activity, R.id.off);
        // While lit, a tap moves to the first step above the seconds left, such as 15 to 20 or 179
        // to 180; past the last step, 200 becomes 260.
        int[][] litSteps = {{0, 10}, {5, 10}, {15, 20}, {30, 40}, {50, 60}, {100, 120}, {150, 180}, {179, 180}, {200, 260}};
        for (int[] step : litSteps) {
            FlashlightActivity.countdownSeconds = step[0];
            click(activity, R.id.stopWatchLayout);
            activity.timer.cancel();
            assertEquals(step[1], FlashlightActivity.countdownSeconds);
        }
    }

    @Test
    public void countdownShowsSecondsThenWholeMinutes() {
        FlashlightActivity activity = launch();
        int[] seconds = {0, 59, 60, 125};
        // Below a minute the text is two-digit seconds; from 60 on it shows whole minutes with the
        // rest dropped, so 125 seconds reads 2m.
        String[] texts = {"00s", "59s", "1m", "2m"};
        for (int i = 0; i < seconds.length; i++) {
            activity.showCountdown(seconds[i]);
            assertEquals(texts[i], countdownText(activity));
        }
    }

    @Test
    public void outputSizeIsTheSmallestAndNoneThrows() throws Exception {
        addCamera("0", LENS_FACING_BACK, true, new Size(1920, 1080), VGA, new Size(800, 400));
        addCamera("1", LENS_FACING_BACK, true);
        FlashlightActivity activity = launch();
        // 640×480 wins as the smallest by area, 307200 pixels against 320000 for 800×400, even
        // though 800×400 is shorter.
        assertEquals(VGA, activity.chooseOutputSize("0"));
        StreamConfigurationMap none = activity.getSystemService(CameraManager.class).getCameraCharacteristics("1")
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Clearing the map's recorded output formats leaves camera 1 with no size at all, which
        // chooseOutputSize reports as IllegalStateException.
        ReflectionHelpers.<SparseIntArray>getField(none, "mAllOutputFormats").clear();
        assertThrows(IllegalStateException.class, () -> activity.chooseOutputSize("1"));
    }

    @Test
    public void flashCameraSkipsFrontAndFlashless() {
        // The front camera is skipped despite its flash and camera 1 for having none, so the
        // device opened is camera 2.
        addCamera("0", LENS_FACING_FRONT, true, VGA);
        addCamera("1", LENS_FACING_BACK, false, VGA);
        addCamera("2", LENS_FACING_BACK, true, VGA);
        FlashlightActivity activity = launch();
        assertEquals("2", activity.cameraDevice.getId());
        assertEquals(Integer.valueOf(FLASH_MODE_TORCH), flashMode(activity));
    }

    @Test
    public void sessionConfiguredAfterOnStillLightsTheTorch() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        ActivityController<FlashlightActivity> controller = start();
        FlashlightActivity activity = controller.get();
        click(activity, R.id.on);
        // Backgrounded with the light off, the camera is closed and resuming does not reopen it;
        // tapping off must open it and end lit with flashOff false.
        controller.pause().stop();
        FlashlightActivityTest.idle();
        controller.restart().start().resume();
        assertNull(activity.cameraDevice);

        click(activity, R.id.off);
        assertEquals(Integer.valueOf(FLASH_MODE_TORCH), flashMode(activity));
        assertFalse(activity.flashOff);
    }

    @Test
    public void launchBookkeepingIsDecidedOnce() {
        // The first two launches count as new-user launches and the second still shows the colour
        // switcher; the third hides it.
        assertTrue(launch().newUser);
        FlashlightActivity second = launch();
        assertTrue(second.newUser);
        assertTrue(shown(second, R.id.rl_colorswitcher));
        assertFalse(shown(launch(), R.id.rl_colorswitcher));

        // From a count of 9998 the launch stores 9999 and is no longer new; the next launch
        // reports 10000 in launchCount while the stored count stays 9999.
        prefs().edit().clear().putInt("KEY_VIEW_COUNTER", 9998).commit();
        assertFalse(launch().newUser);
        assertEquals(0, prefs().getInt("NEW_USER_ADS_SHOW", -1));
        assertEquals(10000, launch().launchCount);
        assertEquals(9999, prefs().getInt("KEY_VIEW_COUNTER", 0));
    }

    @Test
    public void preLollipopCameraFallsBackToOnAndIsReleased() {
        // SDK 19 takes the legacy Camera path: with no camera2 device added it reports a flash,
        // starts in FLASH_MODE_ON, and a tap sets FLASH_MODE_OFF.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        ActivityController<FlashlightActivity> controller = start();
        FlashlightActivity activity = controller.get();
        Camera camera = FlashlightActivity.camera;
        assertTrue(activity.hasFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

        click(activity, R.id.on);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        SurfaceHolder holder = activity.<android.view.SurfaceView>findViewById(R.id.surfaceView).getHolder();
        activity.surfaceCreated(holder);
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        activity.surfaceDestroyed(holder);
        assertFalse(shadowOf(camera).isPreviewing());

        // Stopping the activity releases the camera and clears the static field; pressing back on
        // a later launch does the same.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(FlashlightActivity.camera);

        FlashlightActivity back = launch();
        Camera second = FlashlightActivity.camera;
        back.onBackPressed();
        assertTrue(shadowOf(second).isReleased());
        assertNull(FlashlightActivity.camera);
    }
}
