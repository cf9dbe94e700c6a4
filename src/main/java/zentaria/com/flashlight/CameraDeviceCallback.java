/*
 * Receives camera2 device state and, when the device opens, builds what the torch needs. It stores
 * the device on the activity, creates a still-capture request with auto-exposure on, and points it
 * at a surface backed by a new SurfaceTexture sized by chooseOutputSize. It then asks for a
 * capture session, whose outcome arrives in CaptureSessionCallback. Disconnects and errors only
 * clear cameraOpen, and errors are also tracked with their code.
 */
package zentaria.com.flashlight;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CameraDeviceCallback extends CameraDevice.StateCallback {

    final FlashlightActivity activity;

    CameraDeviceCallback(FlashlightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        Log.d("MainActivityDebug", "onDisconnected");
        this.activity.cameraOpen = false;
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        Log.d("MainActivityDebug", "onError");
        this.activity.cameraOpen = false;
        this.activity.trackEvent("A6 Camera Device Error code=" + error, "Error", "Error");
    }

    @Override
    public void onOpened(CameraDevice camera) {
        this.activity.cameraDevice = camera;
        this.activity.cameraOpen = true;
        try {
            this.activity.captureRequestBuilder = this.activity.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            this.activity.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            this.activity.surfaceTexture = new SurfaceTexture(1);
            // Camera2 accepts only output surfaces of a size the device supports, so the texture's
            // buffers are sized for this device id before the Surface is made from it.
            Size chooseSize = this.activity.chooseOutputSize(this.activity.cameraDevice.getId());
            this.activity.surfaceTexture.setDefaultBufferSize(chooseSize.getWidth(), chooseSize.getHeight());
            Surface cameraSurface = new Surface(this.activity.surfaceTexture);
            List<Surface> surfaceList = new ArrayList<Surface>();
            surfaceList.add(cameraSurface);
            // The same surface goes into both the session's output list and the request's targets,
            // because a request may only target surfaces configured in its session.
            this.activity.captureRequestBuilder.addTarget(cameraSurface);
            // With a null handler, the session callback runs on the calling thread's looper.
            this.activity.cameraDevice.createCaptureSession(surfaceList, new CaptureSessionCallback(this.activity), null);
        } catch (Throwable t) {
            t.printStackTrace();
            // Without a session the torch cannot light: the device is closed, so that the next
            // "on" opens it again, and the failure is reported.
            this.activity.logWarning("A6 onOpened failed " + t);
            camera.close();
            this.activity.cameraDevice = null;
            this.activity.cameraOpen = false;
        }
    }
}
