/*
 * Switches the flashlight off through whichever camera API isAndroid6 selects. onPreExecute swaps
 * the buttons at once, doInBackground does nothing, and the camera work runs in onPostExecute on
 * the UI thread. Camera2 sends an off request through the stored session; the legacy camera gets
 * the off mode, applies it and reads it back to check. flashOff is then set, and if the activity
 * has stopped, its camera is released too. On any exception, the camera is stopped or released and
 * flashOff is set all the same.
 */
package zentaria.com.flashlight;

import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

class FlashOffTask extends AsyncTask<Void, Void, Void> {

    final FlashlightActivity activity;

    FlashOffTask(FlashlightActivity activity) {
        this.activity = activity;
    }

    protected Void runInBackground(Void... params) {
        return null;
    }

    protected void applyFlashOff(Void result) {
        try {
            if (this.activity.isAndroid6()) {
                // Without both the builder and the session there is nothing to send the off
                // request through, so the miss is only tracked, and flashOff is still set below.
                if (this.activity.captureRequestBuilder != null && this.activity.captureSession != null) {
                    this.activity.captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    this.activity.captureSession.capture(this.activity.captureRequestBuilder.build(), null, null);
                } else {
                    Log.d("MainActivityDebug", "mBuilder/mSession == null at ON button");
                    this.activity.trackEvent("mBuilder/mSession == null at ON button", "Warning", "Warning");
                }
            } else {
                // Both branches set the off mode; the else branch also logs a warning when the
                // mode list is missing or lacks off.
                if (this.activity.flashModes != null && this.activity.flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.activity.logWarning("Off clicked/no OFF mode");
                }
                FlashlightActivity.camera.setParameters(this.activity.cameraParameters);
                // DOUBLE CHECK IF FLASH OFF
                try {
                    // Reading the mode back checks that the camera accepted it. A different mode,
                    // or a failure such as a null mode making equals throw, is only tracked and
                    // not retried.
                    String flashMode = FlashlightActivity.camera.getParameters().getFlashMode();
                    if (!flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        this.activity.trackEvent("Not off! Flashlight must be off, but on", "IMPORTANT!!!", "IMPORTANT ERROR");
                    }
                } catch (Exception e2) {
                    this.activity.trackEvent("Error while check NOT OFF", "IMPORTANT!!!", "IMPORTANT ERROR");
                }
            }
            // This is reached only when the off request went through without throwing; the catch
            // block below also sets flashOff after its own cleanup.
            this.activity.flashOff = true;
            // When the activity has stopped, the camera is also released: the legacy camera is
            // stopped, released and nulled, and the camera2 path closes through
            // closeCameraAndroid6.
            if (this.activity.stopped) {
                if (!this.activity.isAndroid6()) {
                    try {
                        // The null check covers parameters that were never read; a failure setting
                        // the mode is tracked, and the release below still runs.
                        if (this.activity.cameraParameters != null) {
                            if (this.activity.flashModes != null && this.activity.flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            } else {
                                this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            }
                        }
                    } catch (Exception e) {
                        this.activity.trackEvent("SET OFF MODE FAIL" + this.activity.flashModes, "Important!!!", "Error");
                    }
                    // The order is stopPreview, release, then null the static field, so a later on
                    // action finds it null and calls initCamera again.
                    if (FlashlightActivity.camera != null) {
                        FlashlightActivity.camera.stopPreview();
                        FlashlightActivity.camera.release();
                        FlashlightActivity.camera = null;
                    }
                } else {
                    try {
                        // Close errors are printed here instead of reaching the outer catch, which
                        // would run its own error cleanup.
                        this.activity.closeCameraAndroid6();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("MainActivityDebug", "Exception while off");
            this.activity.trackException(e, true);
            // Error cleanup differs by API: camera2 logs which of device, builder and session are
            // null and stops the camera; the legacy path reports the error, forces the off mode
            // and releases the camera.
            if (this.activity.isAndroid6()) {
                this.activity.logLaunch("While off A6", this.activity.cameraDevice == null, this.activity.captureRequestBuilder == null, this.activity.captureSession == null);
                try {
                    // Any Throwable from stopCamera2 is printed, so flashOff is still set below.
                    this.activity.stopCamera2();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                this.activity.reportError(e, "Exception while off", this.activity.isAndroid6(), FlashlightActivity.camera == null, this.activity.cameraParameters == null);
                try {
                    if (this.activity.cameraParameters != null) {
                        if (this.activity.flashModes != null && this.activity.flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        } else {
                            this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                    }
                } catch (Exception e2) {
                    this.activity.trackEvent("SET OFF MODE FAIL" + this.activity.flashModes, "Important!!!", "Error");
                }
                Log.d("MainActivityDebug", "cam == null ? " + (FlashlightActivity.camera == null));
                // The null check stops a second release when the camera was already released and
                // nulled.
                if (FlashlightActivity.camera != null) {
                    Log.d("MainActivityDebug", "cam != null ::: stopping camera");
                    FlashlightActivity.camera.stopPreview();
                    FlashlightActivity.camera.release();
                    FlashlightActivity.camera = null;
                }
            }
            // Set even after a failure, so flashOff matches the off button that onPreExecute
            // showed.
            this.activity.flashOff = true;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyFlashOff(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the button swap shows at once, before
        // any camera work.
        this.activity.onButton.setVisibility(View.INVISIBLE);
        this.activity.offButton.setVisibility(View.VISIBLE);
    }
}
