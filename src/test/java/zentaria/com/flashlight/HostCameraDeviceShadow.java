package zentaria.com.flashlight;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

import java.util.List;

/**
 * The host's part: like Android, a capture session asked for with a null Handler is reported on
 * the calling thread's looper. Robolectric's shadow posts to the Handler as given.
 */
@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class HostCameraDeviceShadow extends ShadowCameraDeviceImpl {

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        // A null handler is replaced by one on the calling thread's looper, so session callbacks
        // run when that looper is idled, as they would on Android.
        super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
    }
}
