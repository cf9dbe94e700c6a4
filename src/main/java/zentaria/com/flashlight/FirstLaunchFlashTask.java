/*
 * Lights the torch at first launch through either camera API. doInBackground returns null, so all
 * camera work runs in onPostExecute on the UI thread. On the camera2 path, a missing device is
 * opened through initCamera, and a torch request is sent only when both the builder and the
 * session exist. On the legacy path, a missing camera is opened, and a flash mode is chosen from
 * flashModes and applied. Any exception is tracked and reported along with which camera objects
 * were null.
 */
package zentaria.com.flashlight;

import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;
import android.os.AsyncTask;
import android.util.Log;

class FirstLaunchFlashTask extends AsyncTask<Void, Void, Void> {

    final FlashlightActivity activity;

    FirstLaunchFlashTask(FlashlightActivity activity) {
        this.activity = activity;
    }

    protected Void runInBackground(Void... params) {
        return null;
    }

    protected void applyFirstLaunch(Void result) {
        super.onPostExecute(result);
        try {
            // Clearing flashOff first means a camera2 session configured later, in
            // CaptureSessionCallback, also lights the torch.
            this.activity.flashOff = false;
            if (this.activity.isAndroid6()) {
                if (this.activity.cameraDevice == null) {
                    // If cameraOpen is true while cameraDevice is null, the two fields disagree;
                    // only that case is logged before initCamera runs.
                    if (this.activity.cameraOpen) {
                        Log.d("MainActivityDebug", "WARNING! mCameraDevice == null at first launch");
                        this.activity.logLaunch("First launch mCD Android 6", this.activity.cameraDevice == null, this.activity.captureRequestBuilder == null, this.activity.captureSession == null);
                    }
                    this.activity.initCamera();
                }
                // When the builder or session is still null, nothing is sent here; since flashOff
                // is already false, CaptureSessionCallback sends the torch request once a session
                // is configured.
                if (this.activity.captureRequestBuilder != null && this.activity.captureSession != null) {
                    this.activity.captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    this.activity.captureSession.capture(this.activity.captureRequestBuilder.build(), null, null);
                } else {
                    if (this.activity.verboseLogging) {
                        this.activity.logLaunch("First launch mB&mS Android 6", this.activity.cameraDevice == null, this.activity.captureRequestBuilder == null, this.activity.captureSession == null);
                    }
                }
            } else {
                if (FlashlightActivity.camera == null) {
                    Log.d("MainActivityDebug", "WARNING! cam == null at first launch");
                    this.activity.logWarning("cam == null first launch");
                    this.activity.initCamera();
                }
                // Torch is picked when listed, otherwise on; with a null list or neither mode
                // listed, torch is set anyway after a warning. For example, modes [off, on] pick
                // on.
                if (this.activity.flashModes != null && this.activity.flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (this.activity.flashModes != null && this.activity.flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    this.activity.logWarning("No TORCH mode while First launch");
                    this.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                FlashlightActivity.camera.setParameters(this.activity.cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.trackException(e, true);
            this.activity.reportError(e, "Exception first launch", this.activity.isAndroid6(), FlashlightActivity.camera == null, this.activity.cameraParameters == null);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyFirstLaunch(result);
    }

}
