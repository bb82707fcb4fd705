/*
 * Drives the device torch through the legacy android.hardware.Camera API for one Activity. The
 * constructor finds the views, opens the camera (retrying once a second while it is unavailable),
 * attaches a preview view and loads the on and off click sounds. clickflash is the entry point:
 * once startCam has granted access, flashLightOnoff picks a steady torch toggle when
 * MainActivity.progresso is 0 and the strobe otherwise, then the icon is swapped and a sound
 * played. State is shared through static MainActivity fields (flashLightStatus, flagstrobo,
 * strobeToSteady, fail, merror, pause, started), which these methods both read and write.
 * stopPreviewAndFreeCamera releases the camera, and startCam opens it again.
 */
package mireto.flashlight;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

class CamOne
{

    /**
     * flashIcon switches between it2_1 and it2_2 in clickflash; imageFlashlight shows ic_on or
     * ic_off and is the control that is enabled only once the camera is ready.
     */
    private final ImageView flashIcon, imageFlashlight;
    private Camera mCamera;
    private Camera.Parameters parameters;
    private SoundPool soundPool;
    /**
     * loaded becomes true on the first load-complete callback; acesso gates clickflash and is set
     * at the end of each startCam path that finds a camera.
     */
    private boolean loaded, acesso = false;
    /**
     * count holds the retry ticks in startCam and is reset to 0 before each retry sequence.
     */
    private int soundon, soundoff, count = 0;
    /**
     * chamaStrobo stops the strobe by setting the runnable's flashLightStatus field to true and
     * dropping this reference, with no join or interrupt.
     */
    private Thread strobeThread;
    private StroboR strobe;
    private final Activity localActivity;

    /**
     * Added to the camera_preview container when the camera opens and removed in
     * stopPreviewAndFreeCamera.
     */
    private Pcamera mPreview;
    private FrameLayout preview;

    CamOne(Context context)
    {
        // The context must be an Activity; any other Context throws ClassCastException here.
        localActivity = (Activity) context;
        flashIcon = localActivity.findViewById(R.id.it2_1);
        imageFlashlight = localActivity.findViewById(R.id.imageFlashlight);
        // It stays disabled if the retries in startCam give up without a camera.
        imageFlashlight.setEnabled(false); // desativa turnon at first, becouse we turnoff camera that camera/ active is responsible.
        //estabelecendo acesso a camera

        startCam();
        loadsound();
    }

    private void loadsound()
    {
        soundPool = new SoundPool(0, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set when a sample finishes loading; the status argument is not checked.
                loaded = true;
            }
        });
        // The returned sample ids are what playSon and playSoff pass to play.
        soundoff = soundPool.load(localActivity, R.raw.b_off, 1); // in 2nd param u have to pass your desire ringtone
        soundon = soundPool.load(localActivity, R.raw.b_on, 1); // in 2nd param u have to pass your desire ringtone
    }

    /**
     * Before loading completes the sound is dropped, not queued.
     */
    private void playSon()
    {
        if (loaded)
        {
            soundPool.play(soundon, 1, 1, 1, 0, 1f);// Is the sound loaded already?
        }

    }
        private void playSoff()
        {
            if (loaded)
            {
                soundPool.play(soundoff, 1, 1, 1, 0, 1f);// Is the sound loaded already?
            }

    }

    /**
     * Two paths: an immediate open attaches the preview at once, while a failed open falls back to
     * the timed retry below; either way acesso and the enabled state are set only once a camera
     * exists.
     */
    void startCam()
    {
        mCamera = getCameraInstance();

        if (mCamera == null)
        {
            count = 0;
            // Handler() binds to the calling thread's Looper, so startCam must run on a thread
            // that has one, such as the UI thread.
            final Handler handler = new Handler();
            // When opening fails, this tries again once per second: a toast on tick 3, and it
            // gives up on tick 6, about six seconds after the first try.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    count = count + 1;
                    mCamera = getCameraInstance();
                    // keep waiting up to five seconds while there is no camera
                    if( count < 6 && mCamera == null)
                    {
                        System.out.println("time " + count);
                        if(count == 3)
                        {
                            Toast.makeText(localActivity, localActivity.getString(R.string.waitflash), Toast.LENGTH_SHORT).show();
                        }
                        handler.postDelayed(this, 1000);
                    } else
                    {
                        handler.removeCallbacks(this);
                        if(mCamera == null)
                        {
                            Toast.makeText(localActivity, localActivity.getString(R.string.camnotanswer), Toast.LENGTH_SHORT).show();
                            // Reported only when fail is not 3 and no earlier failure has set
                            // merror.
                            if(MainActivity.fail != 3 && !MainActivity.merror)
                            {
                                Crashlytics.logException(new Exception("Erro2 - Camera Not answer"));
                            }
                            System.out.println("logd , No camera!");
                            MainActivity.fail1();
                            MainActivity.merror = true;
                        } else
                        {
                            mPreview = new Pcamera(localActivity, mCamera);
                            preview = localActivity.findViewById(R.id.camera_preview);
                            preview.addView(mPreview);
                            System.out.println("logd starting camera");
                            if(mCamera != null)
                            {
                                parameters = mCamera.getParameters();
                                try
                                {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                acesso = true;
                                // flashimageonoff reads pause to decide whether the flashlight
                                // control is enabled.
                                MainActivity.pause = false;
                                imageFlashlight.setEnabled(true); // habilita turnon for use
                                MainActivity.started = true;

                            } else
                            {

                                acesso = true;
                                MainActivity.hasCameraFlash = false;
                                imageFlashlight.setEnabled(true);
                            }
                        }
                    }
                }
            }, 1000);

        } else
        {
            // The camera opened on the first try, so the preview is attached straight away.
            mPreview = new Pcamera(localActivity, mCamera);
            preview = localActivity.findViewById(R.id.camera_preview);
            preview.addView(mPreview);
            System.out.println("logd starting camera");
            // If getParameters throws, hasCameraFlash is cleared so clickflash shows the no-flash
            // toast; execution then continues below and still marks the camera started.
            try{
                parameters = mCamera.getParameters();
            }catch(Exception e){
                acesso = true;
                MainActivity.hasCameraFlash = false;
                imageFlashlight.setEnabled(true);
                Toast.makeText(localActivity, localActivity.getString(R.string.camnotanswer), Toast.LENGTH_SHORT).show();
                if(MainActivity.fail != 3 && !MainActivity.merror)
                {
                    Crashlytics.logException(new Exception("Erro11 - Cant getparameters!"));
                }
                System.out.println("logd , No camera!");
                MainActivity.fail1();
                MainActivity.merror = true;
            }
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            acesso = true;
            MainActivity.pause = false;
            imageFlashlight.setEnabled(true); // habilita turnon for use
            MainActivity.started = true;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera and returns null when
     * there is none; an exception is logged, recorded in MainActivity and also yields null.
     */
    private static Camera getCameraInstance()
    {
        Camera c = null;
        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e)
        {
            // Camera is not available (in use or does not exist)
            System.out.println("logd falha001");
            if(MainActivity.fail != 3 && !MainActivity.merror)
            {
                Crashlytics.logException(new Exception("Erro4 - Can't open camera " + e));
            }
            MainActivity.fail1();
            MainActivity.merror = true;
        }
        // Returns null if camera is unavailable
        return c;
    }

    /**
     * preview has been set on every startCam path that stored a camera, so removeView here has a
     * view to remove.
     */
    void stopPreviewAndFreeCamera()
    {

        if (mCamera != null)
        {
            // Call stopPreview() to stop updating the preview surface.
            mCamera.stopPreview();
            preview.removeView(mPreview);
            // Important: Call release() to release the camera for use by other
            // applications. Applications should release the camera immediately
            // during onPause() and re-open() it during onResume()).
            mCamera.release();
            System.out.println("Camera Released");
        }

    }

    /**
     * On any exception, including a null parameters when getParameters failed, the stack trace is
     * printed and flashLightStatus keeps its previous value.
     */
    void flashoff()
    {
        System.out.println("logd Flash on");
        try
        {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            imageFlashlight.setImageResource(R.drawable.ic_off);
            MainActivity.flashLightStatus = false;
            // fail advances through a full cycle: fail1 on an error, flashon moves 1 to 2, and
            // this moves 2 to 3.
            if(MainActivity.fail == 2)
            {
                MainActivity.fail3();
            }
        } catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    /**
     * Torch mode keeps the LED lit continuously; the status and icon change only if setParameters
     * succeeds.
     */
    void flashon()
    {
        System.out.println("logd Flash on");
        try
        {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            imageFlashlight.setImageResource(R.drawable.ic_on);
            MainActivity.flashLightStatus = true;
            if(MainActivity.fail == 1)
            {
                MainActivity.fail2();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Three cases. Flash off starts a strobe thread. strobeToSteady stops it, leaving
     * flashLightStatus and the icon untouched. Otherwise it stops the strobe and marks the flash off.
     */
    void chamaStrobo()
    {
        if (!MainActivity.flashLightStatus) // não executa rotina quando flash esta ligado
        {
            // The runnable shares this instance's camera and parameters, so steady mode and strobe
            // drive the same Camera object.
            strobe = new StroboR(mCamera, parameters); // instancia classe

            strobe.Stroberate = MainActivity.stroberate;
            strobeThread = new Thread(strobe);
            strobeThread.start();
            imageFlashlight.setImageResource(R.drawable.ic_on);
            MainActivity.flagstrobo = true;
            MainActivity.flashLightStatus = true;
            System.out.println("logd call strobo class");
        } else if (MainActivity.strobeToSteady)
        {
            // strobeThread is null when no strobe was started by this instance, so only the flags
            // are cleared.
            if (strobeThread != null)
            {
                strobe.flashLightStatus = true; // desative flag rodando nova thread
                strobeThread = null;
                MainActivity.flagstrobo = false;
                MainActivity.strobeToSteady = false;
                System.out.println("logd destroy strobo class");
            } else
            {
                System.out.println("logd end strobo without class");
                MainActivity.flagstrobo = false;
                MainActivity.strobeToSteady = false;
            }
        } else // desliga caso esteja ligando
        {
            // Plain switch-off: the strobe is signalled to stop if one runs, and the flash is
            // marked off with the off icon.
            if (strobeThread != null)
            {
                strobe.flashLightStatus = true; // desative flag rodando nova thread
                MainActivity.flashLightStatus = false;
                strobeThread = null;
                imageFlashlight.setImageResource(R.drawable.ic_off);
                MainActivity.flagstrobo = false;
                System.out.println("logd destroy strobo class 2");
            } else
            {
                imageFlashlight.setImageResource(R.drawable.ic_off);
                MainActivity.flagstrobo = false;
                MainActivity.flashLightStatus = false;
                System.out.println("logd end strobo without class 2");
            }
        }
    }

    /**
     * Nothing happens until acesso is true. The icon and sound are chosen from flashLightStatus
     * after the toggle, so starting the strobe, which sets it true, shows the on icon; psom true
     * mutes both sounds.
     */
    void clickflash()
    {
        if(acesso)
        {
            System.out.println("logd have acess");
            if (MainActivity.hasCameraFlash)
            {
                System.out.println("logd have cam");
                flashLightOnoff();
                if (MainActivity.flashLightStatus)
                {
                    flashIcon.setImageResource(R.drawable.it2_2);
                    if (!MainActivity.psom)
                    {
                        playSon(); // play som apps ---
                    }
                } else
                {
                    flashIcon.setImageResource(R.drawable.it2_1);
                    if (!MainActivity.psom)
                    {
                        playSoff();
                    }
                }
            } else
            {
                // A device without a flash gets a toast and is recorded as a failure through
                // fail1.
                Toast.makeText(localActivity, localActivity.getString(R.string.Noflash), Toast.LENGTH_SHORT).show();
                MainActivity.fail1();
            }
        }
    }


    private void flashLightOnoff()
    {
        // Example: progresso 0 with the torch lit calls flashoff; any non-zero progresso hands the
        // tap to chamaStrobo instead.
        if (MainActivity.progresso == 0)
        {
            if (MainActivity.flashLightStatus)
            {
                flashoff();
            } else
                flashon();
        } else
        {
            chamaStrobo(); // stroboout
        }
    }

    /**
     * Keeps the control's enabled state in step with MainActivity.pause, which startCam clears
     * once the camera is ready.
     */
    void flashimageonoff()
    {
        if (MainActivity.pause)
            imageFlashlight.setEnabled(false); // disables it when pause
        else
            imageFlashlight.setEnabled(true);
    }
}
