/*
 * A SurfaceView that shows the preview of a legacy android.hardware.Camera given by the caller. It
 * registers itself as its holder's callback. On each surface change it stops the preview, attaches
 * the holder and starts the preview again. Failures are reported to Crashlytics only while
 * MainActivity.merror is false, then set that flag, so later failures are not reported again.
 */
package mireto.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

public class Pcamera extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private final Camera mCamera;

    public Pcamera(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push buffers are what the legacy camera preview needs on older Android versions; later
        // versions ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        System.out.println("logd Ok Pcamera");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        if (mHolder.getSurface() == null) {
            System.out.println("logd null surface");
            return;
        }

        try {
            // Stopping a preview that is not running can throw; that is ignored so the restart
            // below still happens.
            mCamera.stopPreview();
        } catch (Exception ignored) {
        }

        try {
            mCamera.setPreviewDisplay(mHolder);

            synchronized (this) {
                try {
                    mCamera.startPreview();
                } catch (Exception e) {
                    // Reporting is skipped when MainActivity.fail is 3 or an earlier failure has
                    // already set merror.
                    if (MainActivity.fail != 3 && !MainActivity.merror)
                        Crashlytics.logException(new Exception("Erro6 - Error starting camera preview:!"));
                    MainActivity.fail1();
                    Log.d("TAG", "Error starting camera preview: " + e.getMessage());
                    MainActivity.merror = true;
                }
            }
            System.out.println("logd Camera preview ok");

        } catch (Exception e) {

            if (MainActivity.fail != 3 && !MainActivity.merror)
                Crashlytics.logException(new Exception("Erro7 - Error starting camera preview:!"));
            MainActivity.fail1();
            Log.d("TAG", "Error starting camera preview: " + e.getMessage());
            MainActivity.merror = true;

        }
    }


}
