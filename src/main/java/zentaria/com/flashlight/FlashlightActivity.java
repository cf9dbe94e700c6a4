/*
 * Runs a flashlight screen that lights the camera LED as a torch when one is found, or falls back
 * to a full-brightness screen light. On API 21 and above it opens the first non-front camera with
 * a flash through CameraManager; older devices use the legacy Camera with a preview on the
 * layout's SurfaceView, and that handle lives in a static field. onCreate updates launch counters
 * in preferences, checks for a new user and for a flash, and initialises the camera; it then
 * either starts FirstLaunchFlashTask or takes the no-LED path. The listener and task classes built
 * with this activity call back into its package-private methods and fields. The lifecycle
 * callbacks share the flashOff, countdownActive and adLoaded state to decide on wake locks, camera
 * release and ad loading, and the stored launch count drives analytics, the rating dialog and ad
 * deferral.
 */
package zentaria.com.flashlight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentaria.com.flashlight.analytics.Analytics;
import zentaria.com.flashlight.analytics.TrackerName;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.wazirdevs.flashlighthb.R;

import java.util.List;
import java.util.Timer;

/**
 * The activity takes SurfaceHolder callbacks itself because initCamera registers it on the preview
 * surface for the legacy camera path.
 */
public class FlashlightActivity extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Countdown length in seconds, static and shared with the other classes. startCountdown reads
	 * it for the delay, onStop reads it for the wake-lock timeout, and toggleFlash resets it to 0.
	 */
	public static int countdownSeconds;
	/**
	 * Legacy camera handle, static so it is not tied to one activity instance. onBackPressed,
	 * onStop and onDestroy each release it and set it back to null.
	 */
	public static Camera camera = null;

	private ImageView stopwatchActiveIcon, stopwatchInactiveIcon;
	private TextView stopwatchText;
	/**
	 * Flipped only by toggleMenu and starts false, so the first toggle shows the stopwatch and
	 * color switcher layouts.
	 */
	boolean menuVisible;
	/**
	 * True once initAds has run for this instance, whether or not an ad was actually requested.
	 * onStop clears it after destroying the ad view, so onResume or onPostResume can load again.
	 */
	boolean adLoaded = false;
	AdView adView;
	PowerManager pm;
	/**
	 * Partial wake lock, acquired only in onStop while flashOff is false and released in onResume
	 * or onDestroy. It is created in initCamera on the legacy path, or lazily in onStop.
	 */
	PowerManager.WakeLock wl;

	/**
	 * Read by onStop and surfaceDestroyed. When true, the camera is released or its preview
	 * stopped, and no wake lock is taken.
	 */
	boolean flashOff;

	Timer timer;
	CountdownTimerTask timerTask;
	Handler handler;
	/**
	 * Starts true, then onCreate overwrites it with the system flash feature and initCamera may
	 * overwrite it again. It decides whether toggleFlash runs FlashOffTask or the screen-light
	 * fallback.
	 */
	boolean hasFlash = true;

	private CameraManager cameraManager;
	CameraCaptureSession captureSession;
	CameraDevice cameraDevice;
	SurfaceTexture surfaceTexture;
	CaptureRequest.Builder captureRequestBuilder;
	volatile boolean cameraBusy = false;
	volatile boolean cameraOpen = false;
	/**
	 * Ensures surfaceCreated attaches the preview display at most once per instance.
	 */
	private boolean previewDisplaySet = false;
	Camera.Parameters cameraParameters;
	private SurfaceHolder surfaceHolder;
	boolean screenOn;

	/**
	 * Set by startTimer. When true, toggleFlash zeroes the countdown and onStop sizes the
	 * wake-lock timeout from countdownSeconds.
	 */
	boolean countdownActive;

	RelativeLayout colorSwitcherLayout;
	ImageView menuIcon;
	/**
	 * In-memory launch number from incrementLaunchCount, which showRateDialog forces to 1000. It
	 * drives both the rate-dialog window in toggleFlash and the ad-deferral window in initAds.
	 */
	int launchCount;
	boolean stopped;

	/**
	 * Result of checkNewUser. It is distinct from the stored KEY_NEW_USER preference that initAds
	 * reads into a local of the same name.
	 */
	boolean newUser;
	boolean verboseLogging;
	List<String> flashModes;

	/**
	 * Set at the start of processAd and cleared only by initAds. When ads are disabled it stays
	 * true, and onPostResume stops calling processAd.
	 */
	private boolean adsRequestPending = false;
	/**
	 * Index 0 to 9 into the drawables chosen by getOnDrawable and getMenuDrawable; other values
	 * fall back to a default drawable.
	 */
	int colorNumber = 0;
	/**
	 * Boxed so that null can mean the enabled preference has not been read yet.
	 */
	Boolean adsEnabled;
	RelativeLayout stopWatchLayout, menuLayout;
	ImageView onButton, offButton, displayLight;

	/**
	 * Maps a color index to the lit-button drawable. Index 0 and any value outside 1 to 9 both
	 * give poweron_new, so 12 shows the same image as 0.
	 */
	Drawable getOnDrawable(int colorNumber) {
		Drawable drawable;
		switch (colorNumber) {
		case 0:
			drawable = ContextCompat.getDrawable(this, R.drawable.poweron_new);
			break;
		case 1:
			drawable = ContextCompat.getDrawable(this, R.drawable.on1);
			break;
		case 2:
			drawable = ContextCompat.getDrawable(this, R.drawable.on2);
			break;
		case 3:
			drawable = ContextCompat.getDrawable(this, R.drawable.on3);
			break;
		case 4:
			drawable = ContextCompat.getDrawable(this, R.drawable.on4);
			break;
		case 5:
			drawable = ContextCompat.getDrawable(this, R.drawable.on5);
			break;
		case 6:
			drawable = ContextCompat.getDrawable(this, R.drawable.on6);
			break;
		case 7:
			drawable = ContextCompat.getDrawable(this, R.drawable.on7);
			break;
		case 8:
			drawable = ContextCompat.getDrawable(this, R.drawable.on8);
			break;
		case 9:
			drawable = ContextCompat.getDrawable(this, R.drawable.on9);
			break;
		default:
			drawable = ContextCompat.getDrawable(this, R.drawable.poweron_new);
			break;
		}
		return drawable;
	}

	/**
	 * screenBrightness takes 0 to 1 as an override, and a negative value hands control back to the
	 * user's preferred brightness. fadeInSwitcher passes 1 and fadeOutSwitcher passes -1.
	 */
	private void setScreenBrightness(float value) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = value;
		getWindow().setAttributes(lp);
	}

	/**
	 * Sends one analytics event whose action joins the flash modes, the exception text and the
	 * three flags, with maker and model as the label. Any failure while building or sending is
	 * swallowed, so reporting never disturbs the caller.
	 */
	final void reportError(Exception e, String category, boolean android6,
			boolean noCamera, boolean noParameters) {
		try {

			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			// Stays "null" on the legacy path when the mode list was never read. On API 21 and up
			// it becomes a fixed marker, because flashModes is only filled on the legacy path.
			// Example: modes off and torch give " off torch".
			String ledModes = "null";
			if (isAndroid6()) {
				ledModes = "Android6";
			} else {
				if (flashModes != null) {
					ledModes = "";
					for (String mode : flashModes) {
						ledModes += " " + mode;
					}
				}
			}
			trackEvent(ledModes + " " + e.toString() + " " + android6 + " "
					+ noCamera + " " + noParameters, category, manufacturer
					+ " " + model);
		} catch (Exception e1) {

		}
	}

	/**
	 * Sends an exception hit whose description StandardExceptionParser builds from the current
	 * thread name and the exception; fatal marks it as a crash in the report.
	 */
	final void trackException(Exception e, boolean fatal) {

		Tracker t = ((Analytics) getApplication())
				.getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(new StandardExceptionParser(this, null).getDescription(
						Thread.currentThread().getName(), e)).setFatal(fatal).build());
	}

	/**
	 * Builds the same flash-mode summary as reportError but without exception details, and uses
	 * status as the event category.
	 */
	private void trackDevice(String status) {
		try {

			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			String ledModes = "null";
			if (isAndroid6()) {
				ledModes = "Android6";
			} else {
				if (flashModes != null) {
					ledModes = "";
					for (String mode : flashModes) {
						ledModes += " " + mode;
					}
				}
			}
			trackEvent(ledModes + " ", status, manufacturer + " " + model);
		} catch (Exception e1) {

		}
	}

	final void trackEvent(String action, String category, String label) {

		Tracker t = ((Analytics) getApplication())
				.getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
				.setLabel(label).build());
	}

	final void logWarning(String msg) {
		trackEvent(msg, "Warning", "Warning");
	}

	/**
	 * Reports camera2 launch state as three flags after a fixed "Android_6" prefix, with device
	 * maker and model as the label; failures are swallowed.
	 */
	final void logLaunch(String action, boolean noDevice, boolean noRequestBuilder,
			boolean noSession) {
		try {

			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			trackEvent("Android_6 " + " " + noDevice + " " + noRequestBuilder + " "
					+ noSession, action, manufacturer + " " + model);
		} catch (Exception e1) {

		}
	}

	/**
	 * Afterwards exactly one of the two stopwatch icons is visible.
	 */
	private void setStopwatchActive(boolean isActive) {
		if (isActive) {
			stopwatchActiveIcon.setVisibility(View.VISIBLE);
			stopwatchInactiveIcon.setVisibility(View.INVISIBLE);
		} else {
			stopwatchActiveIcon.setVisibility(View.INVISIBLE);
			stopwatchInactiveIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same index mapping as getOnDrawable but for the menu icon; indices outside 0 to 9 fall back
	 * to poweron_new.
	 */
	Drawable getMenuDrawable(int colorNumber) {
		Drawable drawable;
		switch (colorNumber) {
		case 0:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu_green);
			break;
		case 1:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu1);
			break;
		case 2:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu2);
			break;
		case 3:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu3);
			break;
		case 4:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu3);
			break;
		case 5:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu5);
			break;
		case 6:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu6);
			break;
		case 7:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu7);
			break;
		case 8:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu8);
			break;
		case 9:
			drawable = ContextCompat.getDrawable(this, R.drawable.menu9);
			break;
		default:
			drawable = ContextCompat.getDrawable(this, R.drawable.poweron_new);
			break;
		}
		return drawable;
	}

	/**
	 * Reads the output sizes the camera offers for a SurfaceTexture target and throws
	 * IllegalStateException when it reports none.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	Size chooseOutputSize(String cameraId) throws CameraAccessException {
		StreamConfigurationMap map = cameraManager
				.getCameraCharacteristics(cameraId).get(
						CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);

		if (outputSizes == null || outputSizes.length == 0) {
			throw new IllegalStateException("Camera " + cameraId
					+ "doesn't support any outputSize.");
		}

		// choose the smallest size
		Size chosen = outputSizes[0];
		// A candidate replaces the current choice only when it is neither wider nor taller. For
		// 1920x1080, 640x480, 1280x720: the first stays, 640x480 replaces it, and 1280x720 is
		// skipped for being wider, giving 640x480. A size smaller in one dimension but larger in
		// the other never replaces the choice.
		for (Size s : outputSizes) {
			if (chosen.getWidth() < s.getWidth()
					|| chosen.getHeight() < s.getHeight()) {
				continue;
			}
			chosen = s;
		}
		return chosen;
	}

	/**
	 * Either only records that the ad is pending, or requests a banner into adView2. In both cases
	 * adLoaded becomes true and the pending flag clears, so the lifecycle callbacks skip it until
	 * onStop resets adLoaded.
	 */
	private void initAds() {
		// This local shadows the field: it holds the stored preference, while this.newUser holds
		// the result of checkNewUser.
		boolean newUser = PreferenceStore.getBooleanPref(
				getApplicationContext(), "FLASHLIGHT_ADS", "KEY_NEW_USER",
				false);
		// No ad is requested when checkNewUser did not flag the user, the stored flag is set, and
		// launchCount is at most 5 or is 1000 or 1001. Example: launch 3 takes this branch, while
		// launch 6 or 1002 loads an ad.
		if (!this.newUser && (launchCount <= 5 || launchCount >= 1000)
				&& launchCount < 1002 && newUser) {
			trackScreen("FLASHLIGHT_ADS_PENDING_TIMER");
			trackEvent("LAUNCH #" + " " + launchCount, "VIEW_COUNTER",
					"ADS_PENDING");
		} else {
			adView = (AdView) findViewById(R.id.adView2);
			// The request lists fixed test device ids, so those devices receive test ads.
			AdRequest request = new com.google.android.gms.ads.AdRequest.Builder()
					.addTestDevice("9608703627C3E797CB5552922418A707")
					.addTestDevice("73A49FF9775C3F95CB727E5FE0A760D5")
					.addTestDevice("DB0C4E95051B581274ECEBCC2EA52A9F")
					.addTestDevice("C13CD5C76AA13CB20BDD7994B39688A7")
					.addTestDevice("88DB61268750BFAC74A3EC1C5DAA7D02")
					.build();
			// The listener holds the activity and receives the ad load result.
			adView.setAdListener(new AdLoadListener(this));
			adView.loadAd(request);
			trackScreen("FLASHLIGHT_ADS");
		}
		adLoaded = true;
		adsRequestPending = false;
	}

	/**
	 * Formats the remaining time for the stopwatch text. 0 gives "00s" and 45 gives "45s"; 60 or
	 * more shows whole minutes by integer division, so 125 shows "2m".
	 */
	void showCountdown(int secondsLeft) {
		if (secondsLeft == 0) {
			stopwatchText.setText("00s");
		} else {
			if (secondsLeft < 60) {
				stopwatchText.setText(secondsLeft + "s");
			} else {
				int minutes = secondsLeft / 60;
				stopwatchText.setText(minutes + "m");
			}
		}
	}

	/**
	 * Turns on advertising id collection on the shared tracker before sending a screen view named
	 * by adStatus.
	 */
	private void trackScreen(String adStatus) {
		Tracker t = ((Analytics) getApplication())
				.getTracker(TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(adStatus);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Reads the stored counter, adds one and writes it back only while the result is below 10000.
	 * Once 9999 is stored, every later launch computes 10000 without saving, so the count stays
	 * capped there. onCreate calls this before checkNewUser, so the first launch after install
	 * sees 1.
	 */
	private void incrementLaunchCount() {
		launchCount = PreferenceStore.getIntPref(getApplicationContext(),
				"FLASHLIGHT_ADS", "KEY_VIEW_COUNTER", 0);
		launchCount++;
		if (launchCount < 10000) {
			PreferenceStore.putIntPref(getApplicationContext(),
					"FLASHLIGHT_ADS", "KEY_VIEW_COUNTER", launchCount);
		}
	}

	/**
	 * Stores 1000 as the launch count before showing the dialog, which moves it out of
	 * toggleFlash's 3 to 999 window, so the dialog appears only once. Each of the three buttons
	 * gets its own listener holding the activity.
	 */
	private void showRateDialog() {
		launchCount = 1000;
		PreferenceStore.putIntPref(getApplicationContext(), "FLASHLIGHT_ADS",
				"KEY_VIEW_COUNTER", launchCount);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.rate_content));
		builder.setTitle(getResources().getString(R.string.rate_title));
		builder.setCancelable(true);
		builder.setIcon(R.drawable.stars);
		builder.setNeutralButton(
				getResources().getString(R.string.rate_cancel),
				new RateNeutralClickListener(this));
		builder.setPositiveButton(
				getResources().getString(R.string.rate_dislike),
				new FeedbackClickListener(this));

		builder.setNegativeButton(
				getResources().getString(R.string.rate_5stars),
				new RateStarsListener(this));
		builder.create().show();
	}

	private boolean areAdsEnabled() {
		return PreferenceStore.getBooleanPref(getApplicationContext(),
				"FLASHLIGHT_ADS", "IS_ADS_ENABLED", false);
	}

	/**
	 * Marks the request as done before calling processAd, so that second call takes the else
	 * branch and the recursion stops after one level.
	 */
	private void setAdsEnabledDefaults() {
		PreferenceStore.putBooleanPref(getApplicationContext(),
				"FLASHLIGHT_ADS", "KEY_NEW_USER", true);
		PreferenceStore.putBooleanPref(getApplicationContext(),
				"FLASHLIGHT_ADS", "IS_ADS_ENABLED", true);
		PreferenceStore.putBooleanPref(getApplicationContext(),
				"FLASHLIGHT_ADS", "IS_ADS_REQUEST_DONE", true);
		processAd();
	}

	/**
	 * Sets the pending flag first. If the setup preference is missing, it goes through
	 * setAdsEnabledDefaults, which stores ads as enabled and calls back in. Otherwise it reads the
	 * enabled flag and either initialises ads or records a no-ads screen.
	 */
	private void processAd() {
		adsRequestPending = true;
		if (!isAdsRequestDone()) {
			setAdsEnabledDefaults();
		} else {
			adsEnabled = areAdsEnabled();
			if (adsEnabled) {
				Log.d("MainActivityDebug", "initAd @ processAd()");
				initAds();
			} else {
				trackScreen("NO_ADS_OLD_USER");
			}
		}
	}

	/**
	 * On API 21 and above, hasFlash becomes whether openCameraApi2 could start opening a flash
	 * camera. Below that, the legacy camera is opened, previewed on the layout's SurfaceView and
	 * queried for flash modes; each step catches its own failure so the others still run.
	 */
	final void initCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			hasFlash = openCameraApi2();
		} else {
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The wake lock is only created here. It is acquired in onStop and released in
			// onResume or onDestroy.
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "g15ab");
			try {
				try {
					surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceView))
							.getHolder();
					// Registers the activity so that surfaceCreated can attach the preview display
					// if the surface appears after the camera has opened.
					surfaceHolder.addCallback(this);
				} catch (Exception e) {
					e.printStackTrace();
					trackException(e, false);

				}
				// With no argument, Camera.open opens the first back-facing camera and returns
				// null when there is none. The rest is then skipped and hasFlash keeps the value
				// set in onCreate.
				camera = Camera.open();
				if (camera != null) {
					// Important initialize the preview
					try {
						if (surfaceHolder != null) {
							camera.setPreviewDisplay(surfaceHolder);
						}
					} catch (Exception e) {
						e.printStackTrace();
						trackException(e, false);
					}
					try {
						camera.startPreview();
					} catch (Exception e) {
						e.printStackTrace();
						trackException(e, false);
					}
					try {
						if (camera != null) {
							cameraParameters = camera.getParameters();
							screenOn = pm.isScreenOn();
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
						trackException(ex, true);
					}
					try {
						// If getParameters failed, cameraParameters is null and this line throws.
						// The catch then leaves flashModes and hasFlash unchanged.
						flashModes = cameraParameters.getSupportedFlashModes();
						hasFlash = hasFlashMode();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (final Exception ex) {
				trackException(ex, true);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * True only when the legacy mode list includes the on or torch mode; a null list counts as no
	 * flash.
	 */
	private boolean hasFlashMode() {
		return flashModes != null && (flashModes.contains(Camera.Parameters.FLASH_MODE_ON) || flashModes
				.contains(Camera.Parameters.FLASH_MODE_TORCH));
	}

	/**
	 * Returns true as soon as openCamera accepts the request. The device arrives later in
	 * CameraDeviceCallback on the calling thread's looper, because the handler is null. No flash
	 * camera, or any throwable, gives false.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean openCameraApi2() {
		boolean hasFlash = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cameraManager = (CameraManager) this
					.getSystemService(Context.CAMERA_SERVICE);
			String cameraId = findFlashCameraId();
			if (cameraId != null && !cameraId.isEmpty()) {
				Log.d("MainActivityDebug", "Found one camera with flash! Id = "
						+ cameraId);
				try {
					cameraManager.openCamera(cameraId,
							new CameraDeviceCallback(this), null);
					hasFlash = true;
				} catch (Throwable e) {
					Log.d("MainActivityDebug",
							"CameraAccessException: Failed to open the camera");
				}
			} else {
				Log.d("MainActivityDebug", "No camera found!");
			}
		}
		return hasFlash;
	}

	/**
	 * Returns the id of the first camera that is not front-facing and reports a flash unit. It
	 * returns an empty string when none qualifies or querying fails, and openCameraApi2 treats
	 * empty and null alike.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String findFlashCameraId() {
		try {
			String[] cameraIdList = cameraManager.getCameraIdList();
			for (final String id : cameraIdList) {
				CameraCharacteristics characteristics = cameraManager
						.getCameraCharacteristics(id);
				if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
					if (characteristics
							.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
						return id;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Does nothing unless both the device and the capture session exist. It sends one capture with
	 * the flash mode off, then hands teardown to BackgroundReleaseTask; if that task cannot be
	 * started, stopCamera2 closes everything directly.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	final void closeCameraAndroid6() {
		if (cameraDevice != null && captureSession != null) {
			try {
				captureRequestBuilder.set(CaptureRequest.FLASH_MODE,
						CaptureRequest.FLASH_MODE_OFF);
				captureSession.capture(captureRequestBuilder.build(), null,
						null);
				Log.d("MainActivityDebug", "close(): turning flash off");
			} catch (Throwable e) {
				Log.d("MainActivityDebug", "close(): Failed to turn flash off");
			}
			try {
				new BackgroundReleaseTask(this).execute();
			} catch (Exception e) {
				Log.d("MainActivityDebug", "Catch at closeCameraAndroid6()");
				try {
					stopCamera2();
				} catch (Throwable ex) {
					Log.d("MainActivityDebug", "Catcked Throwable stopCamera()");
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * True from API 21, which selects the camera2 path throughout the activity.
	 */
	final boolean isAndroid6() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Needs the session, texture and device to be non-null. It closes them in that order and
	 * clears the fields, so closeCameraAndroid6 skips any later call.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	final void stopCamera2() {
		captureSession.close();
		surfaceTexture.release();
		cameraDevice.close();
		cameraDevice = null;
		captureSession = null;
		Log.d("MainActivityDebug", "Flash turned off finished A6");
	}

	/**
	 * Shows the no-LED dialog only while NO_LED_WARNING_SHOWN is unset, but returns the value read
	 * before showing it. The first run therefore returns false and onCreate skips fadeInSwitcher;
	 * later runs return true and the screen light starts straight away.
	 */
	private boolean showLedWarningIfNeeded() {
		boolean msgShown = PreferenceStore.getBooleanPref(
				getApplicationContext(), "FLASHLIGHT_ADS",
				"NO_LED_WARNING_SHOWN", false);
		if (!msgShown) {
			// Build and show dialog
			new AlertDialog.Builder(this)
					.setTitle("Warning")
					.setMessage(getResources().getString(R.string.no_led_msg))
					.setPositiveButton("OK",
							new NoLedWarningClickListener(this))
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		return msgShown;
	}

	/**
	 * Screen-light mode: swaps the buttons, fades displayLight from transparent to opaque over 400
	 * ms, and forces the window to full brightness. The int setAlpha uses a 0 to 255 scale, so 20
	 * leaves the button mostly transparent.
	 */
	final void fadeInSwitcher() {
		offButton.setVisibility(View.INVISIBLE);
		onButton.setVisibility(View.VISIBLE);
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setAnimationListener(new FadeInListener(this));
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(400);
		displayLight.startAnimation(fadeInAnimation);
		onButton.setAlpha(20);
		setScreenBrightness(1f);
	}

	/**
	 * Reverse of fadeInSwitcher: a quicker 200 ms fade on an accelerating curve, after which
	 * brightness returns to the user's setting.
	 */
	private void fadeOutSwitcher() {
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setAnimationListener(new HideAnimationListener(this));
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setDuration(200);
		displayLight.startAnimation(fadeOutAnimation);
		setScreenBrightness(-1f);
	}

	private void setClickListeners() {
		offButton.setOnClickListener(new TorchOnClickListener(this));
		onButton.setOnClickListener(new StopTimerClickListener(this));
	}

	/**
	 * Launches 3 to 999 first get the rate dialog. With a flash, FlashOffTask runs; otherwise the
	 * screen light fades out and the buttons swap. A running countdown has its seconds and display
	 * zeroed, and the stopwatch is shown inactive.
	 */
	final void toggleFlash() {
		if (launchCount > 2 && launchCount < 1000) {
			showRateDialog();
		}
		menuIcon.setImageDrawable(ContextCompat.getDrawable(this,
				R.drawable.menu_3));
		if (hasFlash) {
			new FlashOffTask(this).execute();
		} else {
			fadeOutSwitcher();
			onButton.setVisibility(View.INVISIBLE);
			offButton.setVisibility(View.VISIBLE);
		}
		setStopwatchActive(false);
		if (countdownActive) {
			FlashlightActivity.countdownSeconds = 0;
			showCountdown(0);
		}
	}

	/**
	 * Restores the saved color index for the lit button and menu icon, and records it for
	 * analytics before enabling the switcher click.
	 */
	private void initColorSwitcher() {
		colorNumber = PreferenceStore.getIntPref(this,
				"FLASHLIGHT_ADS", "COLOR_NUMBER_KEY", 0);
		onButton.setImageDrawable(getOnDrawable(colorNumber));
		menuIcon.setImageDrawable(getMenuDrawable(colorNumber));
		trackEvent("Launch color #" + colorNumber, "Feature", "Color");
		colorSwitcherLayout
				.setOnClickListener(new ColorSwitchClickListener(this));
	}

	private void initStopwatch() {
		stopWatchLayout.setOnClickListener(new TimerClickListener(this));
	}

	/**
	 * Safe to call while a countdown already runs. The start event is sent only for a new
	 * countdown, the Timer is replaced, and pending Handler callbacks are removed so only the
	 * latest CountdownOffRunnable fires. Example: 90 seconds posts it after 90000 ms.
	 */
	final void startCountdown() {
		if (!this.countdownActive) {
			trackEvent("Countdown started", "Countdown", "Countdown action");
		}
		trackEvent("Countdown time : " + FlashlightActivity.countdownSeconds,
				"Countdown", "Countdown values");
		setStopwatchActive(true);
		startTimer();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		CountdownOffRunnable countdownOffRunnable = new CountdownOffRunnable(this);
		handler = new Handler();
		handler.postDelayed(countdownOffRunnable,
				(FlashlightActivity.countdownSeconds * 1000));
	}

	/**
	 * An unset preference (-1) means this is the first check: a launch count of 1 or less marks a
	 * new user and stores 1, and anything later stores 0. On every later launch the stored 1 or 0
	 * is returned unchanged.
	 */
	private boolean checkNewUser() {
		boolean newUser;
		int showOnLaunch = PreferenceStore.getIntPref(
				this, "FLASHLIGHT_ADS",
				"NEW_USER_ADS_SHOW", -1);
		if (showOnLaunch == -1) {
			Log.d("MainActivityDebug",
					"This is new user for this version");
			if (launchCount <= 1) {
				Log.d("MainActivityDebug", "First launch anyway");
				newUser = true;
				PreferenceStore.putIntPref(this,
						"FLASHLIGHT_ADS", "NEW_USER_ADS_SHOW", 1);
			} else {
				Log.d("MainActivityDebug",
						"Minimum seconds launch");
				newUser = false;
				PreferenceStore.putIntPref(this,
						"FLASHLIGHT_ADS", "NEW_USER_ADS_SHOW", 0);
			}
		} else if (showOnLaunch == 1) {
			newUser = true;
		} else {
			newUser = false;
		}
		return newUser;
	}


	/**
	 * Sends a click event, then shows or hides the stopwatch and color switcher layouts together
	 * and sends which way it went.
	 */
	final void toggleMenu() {
		trackEvent("Menu clicked", "Menu feature", "Menu visibility");
		if (menuVisible) {
			stopWatchLayout.setVisibility(View.INVISIBLE);
			colorSwitcherLayout.setVisibility(View.INVISIBLE);
			menuVisible = false;
			trackEvent("Menu hide", "Menu feature", "Menu visibility");
		} else {
			stopWatchLayout.setVisibility(View.VISIBLE);
			colorSwitcherLayout.setVisibility(View.VISIBLE);
			menuVisible = true;
			trackEvent("Menu show", "Menu feature", "Menu visibility");
		}
	}

	public boolean isAdsRequestDone() {
		return PreferenceStore.getBooleanPref(getApplicationContext(),
				"FLASHLIGHT_ADS", "IS_ADS_REQUEST_DONE", false);
	}

	/**
	 * A cancelled Timer cannot be reused, so a new one is created each time. The
	 * CountdownTimerTask first runs after one second and then every second on the Timer's own
	 * thread.
	 */
	public void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new CountdownTimerTask(this);
		timer.schedule(timerTask, 1000, 1000);
		countdownActive = true;
	}


	/**
	 * On the legacy path, the camera is stopped and released before the activity finishes, and the
	 * static handle and parameters are cleared. camera2 devices are not closed here, and failures
	 * only send an event.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (!isAndroid6()) {

				try {
					if (cameraParameters != null) {
						if (flashModes != null
								&& flashModes
										.contains(Camera.Parameters.FLASH_MODE_OFF)) {
							cameraParameters
									.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						} else {
							cameraParameters
									.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						}
					}
				} catch (Exception e) {
					trackEvent("NO OFF_MODE in LIST" + flashModes,
							"Important!!!", "Error");
				}

				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
					cameraParameters = null;
					Log.d("MainActivityDebug", " CAM = NULL");
				}
			}
		} catch (Exception e) {
			trackEvent("A<6 " + e, "Error on BackPressed", "Error while off");
		}
		super.onBackPressed();
	}

	/**
	 * Order matters here. The launch counter is bumped before checkNewUser, and the flash feature
	 * sets hasFlash before initCamera may overwrite it. The buttons are looked up before
	 * initColorSwitcher and the click listeners use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		colorSwitcherLayout = (RelativeLayout) findViewById(R.id.rl_colorswitcher);
		stopwatchActiveIcon = (ImageView) findViewById(R.id.iv_stopwatch_active);
		stopwatchInactiveIcon = (ImageView) findViewById(R.id.iv_stopwatch_not_active);
		stopwatchText = (TextView) findViewById(R.id.tv_stopwatch);
		stopWatchLayout = (RelativeLayout) findViewById(R.id.stopWatchLayout);
		menuLayout = (RelativeLayout) findViewById(R.id.rl_menuLayout);
		menuIcon = (ImageView) findViewById(R.id.iv_menu);

		// show the color switcher only on the first two launches
		int colorSwitcherShown = PreferenceStore.getIntPref(this, "FLASHLIGHT_ADS", "COLOR_SWITCHER_ICON_SHOWN", 0);
		if(colorSwitcherShown < 2) {
			colorSwitcherShown += 1;
			PreferenceStore.putIntPref(this, "FLASHLIGHT_ADS",
					"COLOR_SWITCHER_ICON_SHOWN", colorSwitcherShown);
			colorSwitcherLayout.setVisibility(View.VISIBLE);
		}else {
			colorSwitcherLayout.setVisibility(View.INVISIBLE);
		}
		menuLayout.setOnClickListener(new SwitchClickListener(this));
		initStopwatch();
		incrementLaunchCount();
		newUser = checkNewUser();
		boolean flashFeature = false;
		try{
			flashFeature = this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);
			hasFlash = flashFeature;
		}catch (Exception e) {

		}

		offButton = (ImageView) findViewById(R.id.off);
		onButton = (ImageView) findViewById(R.id.on);
		displayLight = (ImageView) findViewById(R.id.displayLight);
		initColorSwitcher();
		initCamera();
		// A mismatch means the camera query disagreed with the system flash feature. It is
		// reported with the legacy flash modes, or with both values on camera2.
		if(flashFeature != hasFlash) {
			try {
				String model = Build.MODEL;
				String manufacturer = Build.MANUFACTURER;
				if (!isAndroid6()) {
					String ledModes = "null";
					if (flashModes != null) {
						ledModes = "";
						for (String mode : flashModes) {
							ledModes += " " + mode;
						}
					}
					Log.d("MainActivityDebug", "Diff LED check");
					trackEvent(ledModes + " " + flashFeature, "LED check diff", manufacturer
							+ " " + model);
				} else {
					trackEvent(hasFlash + " != "
								+ flashFeature, "LED check diff", manufacturer + " "
								+ model);
				}
			} catch (Exception ex) {
				trackException(ex, false);
			}
		}
		// With a flash, the lit button is shown and FirstLaunchFlashTask runs. Otherwise the
		// result of the LED warning decides whether the screen light starts now.
		if (hasFlash) {
			offButton.setVisibility(View.INVISIBLE);
			onButton.setVisibility(View.VISIBLE);
			new FirstLaunchFlashTask(this).execute();
		} else {
			if(showLedWarningIfNeeded()) {
				fadeInSwitcher();
			}
		}
		setClickListeners();
		try {
			// The widget extra is only reported; it does not change behaviour.
			boolean launchedWidget = getIntent().getBooleanExtra(
					"launchedWidget", false);
			if (launchedWidget) {
				trackEvent("Widget click", "Widget", "Widget");
			}
		} catch (Exception e) {
			trackEvent("Error while read the intent", "Widget", "Widget");
		}
	}

	/**
	 * Destroys the ad view and ignores any failure, then releases a held wake lock. The camera is
	 * then released on whichever API path is in use, and the static handle is cleared on the
	 * legacy path.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivityDebug", "onDestroy()");
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {

		}
		// A lock taken in onStop for a lit torch is not kept past the activity.
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		if (!isAndroid6()) {
			try {
				if (cameraParameters != null) {
					if (flashModes != null
							&& flashModes
									.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						cameraParameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					} else {
						cameraParameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
				}
			} catch (Exception e) {
				trackEvent("SET OFF MODE FAIL" + flashModes, "Important!!!",
						"Error");
			}
			Log.d("MainActivityDebug", "cam == null ? " + (camera == null));
			if (camera != null) {
				Log.d("MainActivityDebug", "cam != null ::: stopping camera");
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} else {
			try {
				Log.d("MainActivityDebug", "onDestroy() Close camera Android 6");
				closeCameraAndroid6();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On API 23 and above, the menu layout fades from 0.9 to full opacity over 5 s and keeps that
	 * state. Ads are processed here only when no request is in flight and none has been loaded for
	 * this instance.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.d("MainActivityDebug", "onPostResume()");
		// Menu animation on API 23 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		Animation alphaAnim = new AlphaAnimation(0.9f, 1.00f);
		alphaAnim.setInterpolator(new DecelerateInterpolator());
		alphaAnim.setDuration(5000);
		alphaAnim.setAnimationListener(new AlphaAnimationListener(this));
		alphaAnim.setFillAfter(true);
		menuLayout.startAnimation(alphaAnim);

		}
		try {
			if (!adsRequestPending) {
				if (!adLoaded) {
					processAd();
				}
			}
		} catch (Exception onPostResumeException) {
			trackException(onPostResumeException, false);
		}
	}

	/**
	 * Clears stopped, retries ads only once processAd has read the enabled flag, and releases the
	 * wake lock now that the activity is visible. A false hasFlash is rechecked against the system
	 * feature. Lost views and click listeners are restored; before API 15 hasOnClickListeners does
	 * not exist, so the listeners are set unconditionally.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("MainActivityDebug", "onResume()");
		stopped = false;
		// adsEnabled stays null until processAd has read the preference.
		if (adsEnabled != null && !adLoaded) {
			if(adsEnabled) {
				Log.d("MainActivityDebug", "init ad @ onResume()");
				initAds();
			}
		}
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		if (!hasFlash) {
			hasFlash = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);
		}

		try {
			if(offButton == null || onButton == null || displayLight == null) {
				offButton = (ImageView) findViewById(R.id.off);
				onButton = (ImageView) findViewById(R.id.on);
				displayLight = (ImageView) findViewById(R.id.displayLight);
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if(!onButton.hasOnClickListeners() || !offButton.hasOnClickListeners()) {
					setClickListeners();
				}

			}else {
				setClickListeners();
			}
		} catch (Exception e) {
			trackEvent("IMPORTANT EXCEPTION AT RESUME", "ERROR!!!!", "ERROR!!!!!");
		}
	}

	/**
	 * While the light stays on, a timed partial wake lock keeps the CPU running. The timeout is
	 * the countdown plus 20 s (30 s gives 50000 ms), or 600000 ms without a countdown. When the
	 * light is off, the camera is released on the active path; the ad view is destroyed if the
	 * light is off or a countdown runs.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("MainActivityDebug", "onStop()");
		stopped = true;
		try {
			if ((flashOff || countdownActive) && adView != null) {
				adLoaded = false;
				adView.destroy();
			}
		} catch (Exception e) {

		}
		if (!flashOff) {
			if (wl == null) {
				pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"MyBestFlashlight");
			}
			if (countdownActive) {
				wl.acquire((FlashlightActivity.countdownSeconds * 1000) + 20000);
			} else {
				wl.acquire(600000);
			}

		}
		if (flashOff) {
			Log.d("MainActivityDebug", "Flash is off now in onStop()");
			if (!isAndroid6()) {
				try {
					if (cameraParameters != null) {
						if (flashModes != null
								&& flashModes
										.contains(Camera.Parameters.FLASH_MODE_OFF)) {
							cameraParameters
									.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						} else {
							cameraParameters
									.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						}
					}
				} catch (Exception e) {
					trackEvent("SET OFF MODE FAIL" + flashModes,
							"Important!!!", "Error");
				}
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			} else {
				try {
					closeCameraAndroid6();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Attaches the preview display once per instance when the surface appears after the legacy
	 * camera has opened; errors are only printed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		try {
			if (camera != null) {
				if (!previewDisplaySet) {
					camera.setPreviewDisplay(surfaceHolder);
					previewDisplaySet = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the preview and drops the holder only when flashOff is true. Otherwise the camera
	 * keeps running after the surface goes away.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (flashOff) {
			if (camera != null) {
				try {
					camera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			surfaceHolder = null;
		}
	}
}
