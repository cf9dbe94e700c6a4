/*
 * Finishes camera2 setup: once the session is configured, it is stored on the activity and, if the
 * flashlight should be on, one torch request is sent through it. A failed configuration is only
 * logged as a warning.
 */
package zentaria.com.flashlight;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

    final FlashlightActivity activity;

    CaptureSessionCallback(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Log.d("MainActivityDebug", "onConfigureFailed");
        this.activity.logWarning("A6 onConfiguredFailed");
    }

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        this.activity.captureSession = cameraCaptureSession;
        // Checking flashOff here means a switch-off made while the session was being configured
        // wins; the session is stored either way for later requests.
        if (!this.activity.flashOff) {
            this.activity.captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            try {
                this.activity.captureSession.capture(this.activity.captureRequestBuilder.build(), null, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
