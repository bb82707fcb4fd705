/*
 * Drives the device torch through the camera2 API for a flashlight screen, with a click sound and
 * an icon change on each toggle. The constructor looks up two ImageViews, calls init and loads the
 * two sounds. init reads camera "0"'s characteristics and, when it reports a flash and the camera
 * permission is held, opens it. The device callback then builds a flash-off preview request aimed
 * at a small SurfaceTexture and creates a session. The session callback stores that session,
 * starts the repeating request and enables the button. After that, clickflash routes each tap to
 * flashon/flashoff, which change FLASH_MODE on the shared builder and resend it, or to the strobe
 * runnable. Much of the state is static fields on MainActivity, which this class both reads and
 * writes.
 */
package mireto.flashlight;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Size;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

class Lolicam {

    /**
     * The constructor casts its Context to this type, so the views below are looked up in that
     * Activity's layout.
     */
    private final Activity localActivity;
    private final ImageView flashIcon;
    private final ImageView imageFlashlight;

    private CameraManager mCameraManager;

    /**
     * Filled in by the callbacks, in order: onOpened sets the device, builder, texture and
     * surface, and onConfigured sets the session. flashon, flashoff and chamaStroboL all use
     * mBuilder and mSession, so they only work after both callbacks have run.
     */
    private CameraDevice mCameraDevice;
    private CaptureRequest.Builder mBuilder;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private CameraCaptureSession mSession;


    /**
     * The strobe runnable and its thread; the thread reference is dropped when the strobe is
     * stopped through the runnable's flashLightStatus field.
     */
    private StroboRL strobe;
    private Thread strobeThread;
    /**
     * Becomes true when setup reaches an outcome (a configured session, a null session, or a
     * characteristics failure) and false when the permission is missing; clickflash uses it to
     * pick between toggling and the permission branch.
     */
    private boolean acesso = false;

    private SoundPool soundPool;
    /**
     * Set by the first load-complete callback, whichever of the two samples finishes first, and
     * without checking status; until then both play methods stay silent.
     */
    private boolean loaded;
    /**
     * Sample IDs returned by SoundPool.load, passed back to play.
     */
    private int soundon;
    private int soundoff;

    /**
     * Set when camera setup fails while MainActivity.stopped is true; a later successful session
     * then sets MainActivity.hasCameraFlash back to true.
     */
    private boolean flashLostWhileStopped = false;


    Lolicam(Context context) {

        System.out.println("Logd iniciou Loli");

        this.localActivity = (Activity) context;
        flashIcon = localActivity.findViewById(R.id.it2_1);
        imageFlashlight = localActivity.findViewById(R.id.imageFlashlight);
        // Stays disabled until onConfigured runs or setup fails, so taps cannot reach a half-built
        // camera.
        imageFlashlight.setEnabled(false);

        try {
            // Only printed on failure, so the sounds below are loaded either way.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadsound();

    }


    // Carrega áudio com Soundppool
    private void loadsound() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        SoundPool.Builder builder = new SoundPool.Builder();
        // Up to seven sounds can overlap, so quick repeated taps do not cut each other off.
        builder.setAudioAttributes(audioAttributes).setMaxStreams(7);
        soundPool = builder.build();
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        soundoff = this.soundPool.load(localActivity, R.raw.b_off, 1);
        soundon = this.soundPool.load(localActivity, R.raw.b_on, 1);

    }

    // Inicia som de LIGADO
    private void playSon() {
        if (loaded) {
            // Full volume on both channels, priority 1, no loop, normal playback rate.
            soundPool.play(soundon, 1, 1, 1, 0, 1f);
        }
    }

    // Inicia som de DESLIGADO
    private void playSoff() {
        if (loaded) {
            soundPool.play(soundoff, 1, 1, 1, 0, 1f);
        }
    }


    // Verifica se a camera possui flash e, com permissão, abre a camera (onOpened())
    void init() {
        System.out.println("Logd START cameraaccessException");

        //Recebe Serviço de camera
        mCameraManager = (CameraManager) localActivity.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics mCameraCharacteristics = null;

        // With no camera service, the characteristics stay null, hasFlashL stays false and the
        // "not available" toast is shown.
        if (mCameraManager != null) {
            try {
                mCameraCharacteristics = mCameraManager.getCameraCharacteristics("0");
            } catch (Exception e) {
                // The failure path shows a toast, reports unless MainActivity.fail is 3, and marks
                // the device as having no flash. It also re-enables the button, so a tap then
                // reaches clickflash's Noflash toast.
                Toast.makeText(localActivity, localActivity.getString(R.string.camnotanswer), Toast.LENGTH_SHORT).show();
                if (MainActivity.fail != 3)
                    Crashlytics.logException(new Exception("Erro13 - Erro get CameraCharacteristics: " + e));
                MainActivity.fail1();
                acesso = true;
                MainActivity.hasCameraFlash = false;
                System.out.println("Logd cameraloli get characteristics KO");
                imageFlashlight.setEnabled(true);
                if (MainActivity.stopped) {
                    flashLostWhileStopped = true;
                }
                return;
            }
            System.out.println("Logd cameraloli get characteristics ok");
        }


        boolean hasFlashL = false;
        if (mCameraCharacteristics != null) {
            // FLASH_INFO_AVAILABLE is a Boolean that is unboxed into the local.
            hasFlashL = mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }
        if (hasFlashL) {

            // From Android M the camera permission is granted at runtime. Without it, the button
            // is enabled and acesso is false, so the next tap goes to clickflash's permission
            // branch. Below M the permission comes with installation, so the camera is opened
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ActivityCompat.checkSelfPermission(localActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    imageFlashlight.setEnabled(true);
                    acesso = false;
                    return;
                }

                // start CALLBACK
                try {

                    // Opening is asynchronous; with a null handler the callbacks arrive on this
                    // thread's looper. If openCamera throws, the button stays disabled and the
                    // failure is reported unless the app is stopped or MainActivity.fail is 3.
                    mCameraManager.openCamera("0", new MyCameraDeviceStateCallback(), null);

                } catch (Exception open) {

                    open.printStackTrace();
                    if (!MainActivity.stopped && MainActivity.fail != 3)
                        Crashlytics.logException(new Exception("Erro0002 - Can't open camera" + open));
                    MainActivity.fail1();


                }

                System.out.println("logd , Flash avaible OK!");
            } else {

                // start CALLBACK
                try {

                    mCameraManager.openCamera("0", new MyCameraDeviceStateCallback(), null);

                } catch (Exception open) {

                    open.printStackTrace();
                    if (!MainActivity.stopped && MainActivity.fail != 3)
                        Crashlytics.logException(new Exception("Erro0002-3 - Can't open camera" + open));
                    MainActivity.fail1();

                }


            }
        } else {
            // Only a toast here; acesso and the button's enabled state are left as they were.
            Toast.makeText(localActivity, "Flash not available", Toast.LENGTH_SHORT).show();
        }

        System.out.println("Logd END cameraaccessException");
    }


    /**
     * Returns the output size that no other listed size beats in both width and height, scanning
     * from the first entry. For example, with 1920x1080, 640x480 and 320x240 the scan ends at
     * 320x240. If 640x360 comes before 480x480, the result stays 640x360, because 480 is taller
     * than 360. Only the torch is used, so the frames of this stream are never read here.
     */
    private Size getSmallestSize(String cameraId) throws CameraAccessException {
        CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null || outputSizes.length == 0) {
            throw new IllegalStateException(
                    "Camera " + cameraId + "doesn't support any outputSize.");
        }
        Size chosen = outputSizes[0];
        for (Size s : outputSizes) {
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                chosen = s;
            }
        }
        return chosen;
    }

    // Libera a camera LOLLIPOP
    void stopPreviewAndFreeCameraL() {
        // Does nothing unless both the device and the session are set. On other API levels it
        // closes the session before the device and clears both fields, even when a close throws.
        if (mCameraDevice != null && mSession != null) {
            try {
                // On API 21 exactly, closing is handed to a background task instead of being done
                // on this thread.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                    mSession.close();
                    mCameraDevice.close();
                } else {
                    // Fechamento em segundo plano, com cópias dos campos
                    stopPreviewAndFreeCameraInBackground();
                    // Returns early: the fields keep the closed camera until init replaces them.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCameraDevice = null;
            mSession = null;
        }
    }

    // Libera a camera fix LOLLIPOP
    private void stopPreviewAndFreeCameraInBackground() {
        System.out.println("log d iniciando FECHAmento 5.0");
        // The task closes these, not whatever a new init has put in the fields by then.
        final CameraCaptureSession session = mSession;
        final CameraDevice device = mCameraDevice;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                System.out.println("log d FECHANDO 5.0 0");
                try {
                    // Repeating and in-flight captures are stopped before the close; a
                    // CameraAccessException here is only printed, and the session and device are
                    // still closed.
                    session.stopRepeating();
                    session.abortCaptures();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                session.close();
                device.close();
                System.out.println("log d FECHANDO 5.0");
                return null;
            }
        };
        task.execute();
    }

    // Inicia STROBO
    void chamaStroboL() {
        // Three cases. Light off: start a strobe. strobeToSteady set: stop the strobe but keep
        // flashLightStatus true and the icon on. Otherwise: stop the strobe and turn status and
        // icon off.
        if (!MainActivity.flashLightStatus) {
            // The runnable gets the current session and builder, so a strobe started before
            // onConfigured gets null references.
            strobe = new StroboRL(mSession, mBuilder);
            strobe.Stroberate = MainActivity.stroberate;
            strobeThread = new Thread(strobe);
            strobeThread.start();
            imageFlashlight.setImageResource(R.drawable.ic_on);
            MainActivity.flagstrobo = true;
            MainActivity.flashLightStatus = true;
            System.out.println("logd call strobo class Loli");
        } else if (MainActivity.strobeToSteady) {
            if (strobeThread != null) {
                // The strobe is told to end through its own flashLightStatus field; the thread is
                // neither joined nor interrupted here, only dropped.
                strobe.flashLightStatus = true;
                strobeThread = null;
                MainActivity.flagstrobo = false;
                MainActivity.strobeToSteady = false;
                System.out.println("logd destroy strobo class Loli");
            } else {
                System.out.println("logd end strobo without class Loli");
                MainActivity.flagstrobo = false;
                MainActivity.strobeToSteady = false;
            }
        } else {
            if (strobeThread != null) {
                strobe.flashLightStatus = true;
                MainActivity.flashLightStatus = false;
                strobeThread = null;
                imageFlashlight.setImageResource(R.drawable.ic_off);
                MainActivity.flagstrobo = false;
                System.out.println("logd destroy strobo class 2");
            } else {
                // No strobe thread is running, so only the flags and the icon are reset.
                imageFlashlight.setImageResource(R.drawable.ic_off);
                MainActivity.flagstrobo = false;
                MainActivity.flashLightStatus = false;
                System.out.println("logd end strobo without class 2");
            }
        }
    }

    // Desliga Flash
    void flashoff() {
        try {
            // The flag on the shared builder changes and the request is resent as repeating. A
            // null builder or session throws here and ends up in the catch.
            mBuilder.set(CaptureRequest.FLASH_MODE,
                    CameraMetadata.FLASH_MODE_OFF);
            mSession.setRepeatingRequest(
                    mBuilder.build(),
                    null,
                    null);
        } catch (Exception e2) {
            // The camera is rebuilt only when the status still says on. The button stays disabled
            // until the new session is configured.
            if (MainActivity.flashLightStatus) {
                imageFlashlight.setEnabled(false);
                stopPreviewAndFreeCameraL();
                try {
                    init();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                Toast.makeText(localActivity, localActivity.getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
            }


            System.out.println("logd +" + e2);
        }

        // Reached after success and failure alike, so the status and icon always end up off.
        imageFlashlight.setImageResource(R.drawable.ic_off);
        MainActivity.flashLightStatus = false;
        // Steps MainActivity.fail from 2 to 3 through fail3; any other value is left alone.
        if (MainActivity.fail == 2)
            MainActivity.fail3();

    }

    // Liga Flash
    void flashon() {
        try {

            mBuilder.set(CaptureRequest.FLASH_MODE,
                    CameraMetadata.FLASH_MODE_TORCH);
            mSession.setRepeatingRequest(
                    mBuilder.build(), null, null);
        } catch (Exception e) {
            // flashLightOnoff calls this only when the status is off, so a failure always rebuilds
            // the camera. The status and icon stay as they were, since the torch did not come on.
            if (!MainActivity.flashLightStatus) {
                imageFlashlight.setEnabled(false);
                stopPreviewAndFreeCameraL();
                try {
                    init();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Toast.makeText(localActivity, localActivity.getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
            }
            System.out.println("logd +" + e);
            return;
        }

        // Only a successful request turns the status and icon on; a MainActivity.fail of 1 is then
        // stepped through fail2.
        imageFlashlight.setImageResource(R.drawable.ic_on);
        MainActivity.flashLightStatus = true;
        if (MainActivity.fail == 1) MainActivity.fail2();

    }

    // Loli CallBacks
    class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {

            // Stored before the first request so the flash methods can use the session even if the
            // request below fails.
            mSession = session;
            try {

                mSession.setRepeatingRequest(
                        mBuilder.build(),
                        null,
                        null);
                System.out.println("logd , Session Repeat ok");
            } catch (Exception e) {

                e.printStackTrace();
                if (MainActivity.fail != 3)
                    Crashlytics.logException(new Exception("Erro9 - Erro Start SessionRepeat: " + e));
                // A failed first repeating request finishes the Activity after reporting (skipped
                // when MainActivity.fail is 3).
                localActivity.finish();
                MainActivity.fail1();


            }
            // A null session takes the same path as a characteristics failure in init: no flash,
            // acesso set, button enabled.
            if (mSession == null) {
                Toast.makeText(localActivity, localActivity.getString(R.string.camnotanswer), Toast.LENGTH_SHORT).show();
                if (!MainActivity.stopped && MainActivity.fail != 3)
                    Crashlytics.logException(new Exception("Erro2 - Camera Not answer api21"));
                System.out.println("logd , No camera!");
                MainActivity.fail1();
                acesso = true;
                MainActivity.hasCameraFlash = false;
                imageFlashlight.setEnabled(true);
                if (MainActivity.stopped) {
                    flashLostWhileStopped = true;
                }

            } else {
                // A flash that was marked lost while stopped is restored here; pause is cleared
                // and started is set for MainActivity.
                acesso = true;
                if (flashLostWhileStopped) {
                    MainActivity.hasCameraFlash = true;
                }
                MainActivity.pause = false;
                imageFlashlight.setEnabled(true);
                MainActivity.started = true;
                System.out.println("Logd Session OK");
            }
        }

        /**
         * Left empty, so on failure the button stays disabled and acesso keeps its value.
         */
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    }

    class MyCameraDeviceStateCallback extends CameraDevice.StateCallback {

        @Override
        public void onOpened(CameraDevice camera) {

            // Stored before building the request, because getSmallestSize and createCaptureSession
            // are reached through this field.
            mCameraDevice = camera;

            try {
                System.out.println("Iniciando opOpened");

                mBuilder = mCameraDevice.createCaptureRequest(
                        CameraDevice.TEMPLATE_PREVIEW);


                // The session starts with the torch off; flashon later changes only this key on
                // the same builder.
                mBuilder.set(CaptureRequest.FLASH_MODE,
                        CameraMetadata.FLASH_MODE_OFF);

                List<Surface> outputs = new ArrayList<>();

                mSurfaceTexture = new SurfaceTexture(1);

                Size smallest = getSmallestSize(mCameraDevice.getId());
                // The smallest size keeps the unused preview stream as light as possible.
                mSurfaceTexture.setDefaultBufferSize(smallest.getWidth(), smallest.getHeight());
                mSurface = new Surface(mSurfaceTexture);
                outputs.add(mSurface);
                // The surface is both the session's single output and the request's target; a
                // target that is not among the session outputs would be rejected.
                mBuilder.addTarget(mSurface);

                // add SessionCallBack
                mCameraDevice.createCaptureSession(
                        outputs,
                        new MyCameraCaptureSessionStateCallback(),
                        null);

                System.out.println("logd , Opened ok!");
            } catch (CameraAccessException e) {
                e.printStackTrace();
                if (MainActivity.fail != 3)
                    Crashlytics.logException(new Exception("Erro10 - Erro Start camera open: " + e));
                // A CameraAccessException while building finishes the Activity after reporting
                // (skipped when MainActivity.fail is 3).
                localActivity.finish();
                MainActivity.fail1();

            }

        }

        @Override
        public void onDisconnected(CameraDevice device) {
            // The device is closed, but mCameraDevice and mSession still hold the old objects
            // until init replaces them.
            device.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
        }

    }

    //Verifica se possui permissão
    private void checkPermission() {
        // Only ever sets the flag to true; nothing here resets it if the permission is later
        // revoked.
        if (ActivityCompat.checkSelfPermission(localActivity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            MainActivity.checkpermission = true;
        }
    }

    // Caixa de alerta
    private void showPermissionAlert() {
        // The title and the message use the same string resource; the OK button has no listener,
        // so it just dismisses the dialog.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(localActivity);
        builder1.setTitle(localActivity.getString(R.string.Alertm));
        builder1.setMessage(localActivity.getString(R.string.Alertm));
        builder1.setPositiveButton(
                "OK",
                null);
        AlertDialog alertDialog1 = builder1.create();
        alertDialog1.show();

        System.out.println("logd don't have permission cam");
    }

    // Quando o usuario clica no botão
    void clickflash() {


        // The icon and sound follow the flashLightStatus left after the toggle, so a failed
        // flashon keeps the off icon and plays the off sound. A psom value of true mutes both
        // sounds.
        if (acesso) {
            System.out.println("logd have acess");
            if (MainActivity.hasCameraFlash) {
                System.out.println("logd have cam");
                flashLightOnoff();
                if (MainActivity.flashLightStatus) {
                    flashIcon.setImageResource(R.drawable.it2_2);
                    if (!MainActivity.psom) playSon();

                } else {
                    flashIcon.setImageResource(R.drawable.it2_1);
                    if (!MainActivity.psom) playSoff();
                }
            } else {
                Toast.makeText(localActivity, localActivity.getString(R.string.Noflash), Toast.LENGTH_SHORT).show();
            }
        } else if (!MainActivity.checkpermission) {

            // Rechecked on each tap until granted. With acesso false but checkpermission already
            // true, a tap does nothing.
            checkPermission();
            if (MainActivity.checkpermission) {
                try {
                    System.out.println("logd no access, try to star cam");
                    acesso = true;
                    // acesso is set before init, so a failure inside init that sets it false
                    // leaves the next tap in the permission branch.
                    init();
                    if (MainActivity.hasCameraFlash) {
                        System.out.println("logd without camera");
                        flashLightOnoff();
                        if (MainActivity.flashLightStatus) {
                            if (!MainActivity.psom) playSon();
                            flashIcon.setImageResource(R.drawable.it2_2);
                        } else {
                            if (!MainActivity.psom) playSoff();
                            flashIcon.setImageResource(R.drawable.it2_1);
                        }
                    } else {
                        Toast.makeText(localActivity, localActivity.getString(R.string.Noflash), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.println("logd erro1001");
                    if (MainActivity.fail != 3)
                        Crashlytics.logException(new Exception("Erro8 - code8 api21+"));
                    MainActivity.fail1();
                    // Any exception thrown in this block is reported (unless MainActivity.fail is
                    // 3) and finishes the Activity.
                    localActivity.finish();
                }
            } else {
                // Only the alert is shown; no permission request is made from here.
                showPermissionAlert();
            }
        }
    }

    // Liga / Desliga a luz
    private void flashLightOnoff() {
        // A progresso of 0 means steady light; any other value, such as 5, goes to chamaStroboL,
        // which both starts and stops the strobe.
        if (MainActivity.progresso == 0) {
            if (MainActivity.flashLightStatus) {
                flashoff();
            } else {
                flashon();
            }
        } else {
            chamaStroboL();
        }

    }

    void flashimageonoff() {

        // Mirrors MainActivity.pause onto the button: paused means disabled.
        if (MainActivity.pause) {
            imageFlashlight.setEnabled(false);
        } else {
            imageFlashlight.setEnabled(true);
        }

    }
}
