/*
 * Flashes the camera light through the older Camera API until stopped. After a 10 ms pause, each
 * pass reads the shared rate from MainActivity.stroberate, sets torch mode, sleeps that many
 * milliseconds, turns the flash off and sleeps again. Another thread ends the loop by setting
 * flashLightStatus.
 */
package mireto.flashlight;

import android.hardware.Camera;

class StroboR implements Runnable {
    int Stroberate;
    /**
     * Volatile so the loop sees a write from another thread; it is checked only at the top of each
     * pass, so stopping can lag by up to two sleeps.
     */
    volatile boolean flashLightStatus = false;
    private final Camera mCamera;
    private final Camera.Parameters mParameters;

    StroboR(Camera camera, Camera.Parameters parameters) {
        mCamera = camera;
        mParameters = parameters;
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
            // Re-read every pass, so a new rate takes effect on the next cycle; a rate of 100
            // gives 100 ms on and 100 ms off, a 200 ms period.
            Stroberate = MainActivity.stroberate;
            try {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                try {
                    mCamera.setParameters(mParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(Stroberate);
            } catch (InterruptedException e) {
                // An interrupt only cuts this sleep short and is printed; it does not end the
                // loop.
                e.printStackTrace();
            }
            try {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                try {
                    mCamera.setParameters(mParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(Stroberate);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
