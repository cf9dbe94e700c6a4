/*
 * Drives FlashlightActivity through whole user jobs under Robolectric, on fake camera2 devices
 * from FlashlightLauncher.addCamera, and reads the torch back through flashMode. Each test
 * launches a fresh activity, acts through clicks or dialog buttons, then checks views, drawables,
 * the FLASHLIGHT_ADS preferences, started intents or logs. The helpers idle the main looper after
 * each step because camera callbacks and task results arrive there as posted work.
 */
package zentaria.com.flashlight;

import static android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK;
import static android.hardware.camera2.CaptureRequest.FLASH_MODE_OFF;
import static android.hardware.camera2.CaptureRequest.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zentaria.com.flashlight.FlashlightLauncher.addCamera;
import static zentaria.com.flashlight.FlashlightLauncher.flashMode;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wazirdevs.flashlighthb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/** One test a job, each through the app's own views, dialogs and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

    static final Size VGA = new Size(640, 480);

    @Before
    public void setUp() {
        // countdownSeconds and camera are static, so without this reset a value left by an earlier
        // test in the same sandbox would reach the next launch.
        FlashlightActivity.countdownSeconds = 0;
        FlashlightActivity.camera = null;
        FlashlightLauncher.runTasksInPlace();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FLASHLIGHT_ADS", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock, so
        // delayed work such as animations needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<FlashlightActivity> start() {
        // The idle delivers work posted while setup() ran create, start and resume, such as camera
        // callbacks.
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        idle();
        return controller;
    }

    static FlashlightActivity launch() {
        return start().get();
    }

    static void click(FlashlightActivity activity, int id) {
        // performClick runs the listener at once; idling afterwards lets any work it posted finish
        // before the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    static boolean shown(FlashlightActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int imageOf(FlashlightActivity activity, int id) {
        // Compares images by the resource id the drawable was created from, which Robolectric's
        // drawable shadow records, instead of comparing bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String countdownText(FlashlightActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_stopwatch)).getText().toString();
    }

    /**
     * First launch on a back camera with a flash: the torch is lit at once, the on image and
     * colour switcher show, and the launch counter starts at 1.
     */
    @Test
    public void launchWithFlashLightsTheTorch() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        FlashlightActivity activity = launch();

        assertEquals(Integer.valueOf(FLASH_MODE_TORCH), flashMode(activity));
        assertTrue(shown(activity, R.id.on));
        assertFalse(shown(activity, R.id.off));
        assertTrue(shown(activity, R.id.rl_colorswitcher));
        assertEquals(1, prefs().getInt("KEY_VIEW_COUNTER", 0));
    }

    @Test
    public void onAndOffImagesSwitchTheTorch() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        FlashlightActivity activity = launch();

        // Tapping the lit on image turns the torch off and swaps to the off image; tapping off
        // relights it.
        click(activity, R.id.on);
        assertEquals(Integer.valueOf(FLASH_MODE_OFF), flashMode(activity));
        assertTrue(shown(activity, R.id.off));
        assertFalse(shown(activity, R.id.on));

        click(activity, R.id.off);
        assertEquals(Integer.valueOf(FLASH_MODE_TORCH), flashMode(activity));
        assertTrue(shown(activity, R.id.on));
        assertFalse(shown(activity, R.id.off));
    }

    @Test
    public void withoutFlashTheScreenIsTheLight() {
        // No camera is added, so there is no flash: a warning dialog shows and the screen light
        // stays hidden until the dialog is accepted.
        FlashlightActivity activity = launch();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_led_msg), shadowOf(warning).getMessage().toString());
        assertFalse(shown(activity, R.id.displayLight));

        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Moves the looper clock on one second, enough for the display light to become visible
        // after the button; brightness 1f is full screen brightness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(activity, R.id.displayLight));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(prefs().getBoolean("NO_LED_WARNING_SHOWN", false));

        click(activity, R.id.on);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.displayLight.getVisibility());
        // -1f is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, so turning the screen light
        // off hands brightness back to the system setting.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(shown(activity, R.id.off));
    }

    @Test
    public void menuShowsAndHidesTheControls() {
        FlashlightActivity activity = launch();
        click(activity, R.id.rl_menuLayout);
        assertTrue(shown(activity, R.id.stopWatchLayout));
        assertTrue(shown(activity, R.id.rl_colorswitcher));

        click(activity, R.id.rl_menuLayout);
        assertFalse(shown(activity, R.id.stopWatchLayout));
        assertFalse(shown(activity, R.id.rl_colorswitcher));
    }

    @Test
    public void colourCyclesIsStoredAndReadBack() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        FlashlightActivity activity = launch();
        // Colour 0 uses poweron_new; each tap on the switcher moves to the next colour, stores its
        // number and swaps the on and menu images.
        assertEquals(R.drawable.poweron_new, imageOf(activity, R.id.on));

        click(activity, R.id.rl_colorswitcher);
        assertEquals(1, prefs().getInt("COLOR_NUMBER_KEY", -1));
        assertEquals(R.drawable.on1, imageOf(activity, R.id.on));
        assertEquals(R.drawable.menu1, imageOf(activity, R.id.iv_menu));

        // Nine more taps make ten in all, which wraps the stored number from 9 back to 0.
        for (int i = 2; i <= 10; i++) {
            click(activity, R.id.rl_colorswitcher);
        }
        assertEquals(0, prefs().getInt("COLOR_NUMBER_KEY", -1));
        assertEquals(R.drawable.menu_green, imageOf(activity, R.id.iv_menu));

        // Two taps after the wrap store 2, and a fresh launch reads that number back into
        // colorNumber and its images.
        click(activity, R.id.rl_colorswitcher);
        click(activity, R.id.rl_colorswitcher);
        FlashlightActivity next = launch();
        assertEquals(2, next.colorNumber);
        assertEquals(R.drawable.on2, imageOf(next, R.id.on));
        assertEquals(R.drawable.menu2, imageOf(next, R.id.iv_menu));
    }

    @Test
    public void countdownTicksAndTurnsTheLightOff() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        FlashlightActivity activity = launch();
        // Launch lit the torch, so this tap turns it off; a countdown tap while off sets 10s and
        // starts no timer.
        click(activity, R.id.on);

        click(activity, R.id.stopWatchLayout);
        assertEquals("10s", countdownText(activity));
        assertNull(activity.timer);

        // Relighting with a countdown set starts the timer and the active stopwatch icon;
        // cancelling it leaves the test's timerTask.run call as the only tick.
        click(activity, R.id.off);
        activity.timer.cancel();
        assertTrue(shown(activity, R.id.iv_stopwatch_active));
        click(activity, R.id.stopWatchLayout);
        activity.timer.cancel();
        assertEquals("20s", countdownText(activity));

        activity.timerTask.run();
        assertEquals("19s", countdownText(activity));
        assertEquals(Integer.valueOf(FLASH_MODE_TORCH), flashMode(activity));

        // Twenty seconds of looper time bring the countdown to 00s and turn the torch off with the
        // off image shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(Integer.valueOf(FLASH_MODE_OFF), flashMode(activity));
        assertTrue(shown(activity, R.id.off));
        assertEquals("00s", countdownText(activity));
    }

    @Test
    public void rateDialogOnThirdLaunchWhenTheLightGoesOff() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        // A stored count of 2 makes this the third launch; the dialog appears when the light goes
        // off, not at launch, and the count is then stored as 1000.
        prefs().edit().putInt("KEY_VIEW_COUNTER", 2).commit();
        FlashlightActivity activity = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(activity, R.id.on);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
        assertEquals(1000, prefs().getInt("KEY_VIEW_COUNTER", 0));

        // Neutral records its choice as "NEUTRAL"; positive opens a chooser around a mailto
        // intent; negative opens the store details URL built from the package name.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("NEUTRAL", prefs().getString("APP_RATE_SELECTED_BUTTON", null));

        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());

        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void bannerForNewUserHeldBackForReturningUser() {
        FlashlightActivity activity = launch();
        assertTrue(shown(activity, R.id.adView2));
        assertTrue(prefs().getBoolean("IS_ADS_ENABLED", false));

        // With NEW_USER_ADS_SHOW at 0 and a count of 3, the next launch has no adView, hides
        // adView2, and still marks adLoaded.
        prefs().edit().putInt("NEW_USER_ADS_SHOW", 0).putInt("KEY_VIEW_COUNTER", 3).commit();
        FlashlightActivity returning = launch();
        assertNull(returning.adView);
        assertFalse(shown(returning, R.id.adView2));
        assertTrue(returning.adLoaded);
    }

    @Test
    public void backgroundKeepsALitTorchAndReleasesAnUnlitCamera() {
        addCamera("0", LENS_FACING_BACK, true, VGA);
        ActivityController<FlashlightActivity> controller = start();
        FlashlightActivity activity = controller.get();

        // Backgrounding with the torch lit holds a wake lock and keeps the camera open; coming
        // back releases the lock, and the on image still has a click listener.
        controller.pause().stop();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertNotNull(activity.cameraDevice);

        controller.restart().start().resume();
        assertFalse(lock.isHeld());
        assertTrue(activity.onButton.hasOnClickListeners());

        // Backgrounding with the torch off clears both the device and the session once the looper
        // has idled.
        click(activity, R.id.on);
        controller.pause().stop();
        idle();
        assertNull(activity.cameraDevice);
        assertNull(activity.captureSession);

        ActivityController<FlashlightActivity> lit = start();
        assertNotNull(lit.get().cameraDevice);
        lit.pause().stop().destroy();
        idle();
        assertNull(lit.get().cameraDevice);
    }

    @Test
    public void widgetButtonOpensTheActivity() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // createWidget runs FlashlightWidget's update for the new id; the click on its launch
        // button starts an activity that the application shadow records.
        int widgetId = shadowOf(widgets).createWidget(FlashlightWidget.class, R.layout.widget);
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_launch_button).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlashlightActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("launchedWidget", false));

        // Building the activity from that intent, with launchedWidget true, logs a Widget click
        // entry under the Analytics tag.
        Robolectric.buildActivity(FlashlightActivity.class, started).setup();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("Widget click")));
    }
}
