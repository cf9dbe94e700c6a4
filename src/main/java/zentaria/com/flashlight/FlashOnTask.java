/*
 * Lights the torch when TorchOnClickListener fires, reaching the activity through that listener.
 * Its steps match the first-launch task: camera work runs in onPostExecute on the UI thread,
 * camera2 sends a torch request once the builder and session exist, and the legacy path applies a
 * flash mode through the static camera. Errors are tracked and reported with which camera objects
 * were null.
 */
package zentaria.com.flashlight;

import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;
import android.os.AsyncTask;
import android.util.Log;

class FlashOnTask extends AsyncTask<Void, Void, Void> {

    final TorchOnClickListener clickListener;

    FlashOnTask(TorchOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected Void runInBackground(Void... params) {
        return null;
    }

    protected void applyFlashOn(Void result) {
        super.onPostExecute(result);
        try {
            // flashOff is cleared before any camera call, so a camera2 session configured later in
            // CaptureSessionCallback turns the torch on by itself.
            this.clickListener.activity.flashOff = false;
            if (clickListener.activity.isAndroid6()) {
                if (clickListener.activity.cameraDevice == null) {
                    Log.d("MainActivityDebug", "mCameraDevice == null at OFF button");
                    // Only the case where cameraOpen is true but no device is held gets logged;
                    // initCamera runs whenever the device is null.
                    if (clickListener.activity.cameraOpen) {
                        clickListener.activity.logLaunch("While ON mCD Android 6", clickListener.activity.cameraDevice == null, clickListener.activity.captureRequestBuilder == null, clickListener.activity.captureSession == null);
                    }
                    clickListener.activity.initCamera();
                }
                // If the builder or session is still null, nothing is sent here, and
                // CaptureSessionCallback sends the torch request once the session is configured.
                if (clickListener.activity.captureRequestBuilder != null && clickListener.activity.captureSession != null) {
                    clickListener.activity.captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    clickListener.activity.captureSession.capture(clickListener.activity.captureRequestBuilder.build(), null, null);
                } else {
                    if (clickListener.activity.verboseLogging) {
                        clickListener.activity.logLaunch("While ON mB&mS Android 6", clickListener.activity.cameraDevice == null, clickListener.activity.captureRequestBuilder == null, clickListener.activity.captureSession == null);
                    }
                }
            } else {
                if (FlashlightActivity.camera == null) {
                    Log.d("MainActivityDebug", "WARNING! cam == null while ON");
                    clickListener.activity.logWarning("cam == null while on");
                    clickListener.activity.initCamera();
                }
                // Torch is chosen when listed, otherwise on; with a null list or neither mode
                // present, torch is forced after a warning. For example, modes [off, auto, on]
                // pick on.
                if (clickListener.activity.flashModes != null && clickListener.activity.flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    clickListener.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (clickListener.activity.flashModes != null && clickListener.activity.flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    clickListener.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    clickListener.activity.logWarning("No TORCH mode while On");
                    clickListener.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                // If initCamera left the camera or cameraParameters null, the call above or this
                // one throws and lands in the catch block.
                FlashlightActivity.camera.setParameters(clickListener.activity.cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clickListener.activity.trackException(e, true);
            clickListener.activity.reportError(e, "Exception on off", clickListener.activity.isAndroid6(), FlashlightActivity.camera == null, clickListener.activity.cameraParameters == null);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyFlashOn(result);
    }
}
