/*
 * Flashes the camera light through camera2, toggling FLASH_MODE on one request builder and sending
 * it to the capture session as the repeating request. Each pass reads the shared rate from
 * MainActivity.stroberate, turns the flash on, sleeps, turns it off and sleeps again. The loop
 * ends on either flashLightStatus or the shared MainActivity.needstop flag, and this thread sets
 * needstop itself when a request fails, so one camera error stops the strobe.
 */
package mireto.flashlight;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

class StroboRL implements Runnable {
    int Stroberate;
    volatile boolean flashLightStatus = false;
    private final CameraCaptureSession mSession;
    private final CaptureRequest.Builder mBuilder;

    StroboRL(CameraCaptureSession session, CaptureRequest.Builder builder) {
        mSession = session;
        mBuilder = builder;
    }

    public void run() {

        try {
            Thread.sleep(10L);

        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        while (true) {
            if (flashLightStatus) break;
            // Shared stop flag, read here and written below on failure, so an error ends the loop
            // at the start of the next pass.
            if (MainActivity.needstop) {
                break;
            }
            Stroberate = MainActivity.stroberate;
            try {
                mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                try {
                    // A new repeating request replaces the session's current one, so the flash
                    // stays in this mode until the next call.
                    mSession.setRepeatingRequest(mBuilder.build(), null, null);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    // The rest of this pass still runs, including both sleeps and the off request,
                    // before the check at the top ends the loop.
                    MainActivity.needstop = true;
                }
            } catch (Exception e) {
                // The outer catch covers other runtime failures from building or sending the
                // request, such as a session that is no longer usable.
                e.printStackTrace();
                MainActivity.needstop = true;
            }
            try {
                Thread.sleep(Stroberate);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                try {
                    mSession.setRepeatingRequest(mBuilder.build(), null, null);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    MainActivity.needstop = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.needstop = true;
            }
            try {
                Thread.sleep(Stroberate);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
