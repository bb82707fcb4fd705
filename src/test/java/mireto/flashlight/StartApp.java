/*
 * Gives every test the same start. phone() puts MainActivity's statics back to defaults and fakes
 * a device with a flash camera and the chosen camera permission. launch() then runs the manifest's
 * launcher activity, its 1000 ms wait and the activity it starts, and image() tells which drawable
 * resource a view shows. phone() must run before launch(); launchWithCameraGranted() does both.
 * Preferences, alarms and other app state are not reset here, so several launches in one test see
 * each other's stored data.
 */
package mireto.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Starts the app the way the phone does, and does the host's part only: a phone with a flash
 * camera, the launcher activity from the manifest's MAIN/LAUNCHER intent, the splash's 1000 ms,
 * and the activity that the splash starts. It prints which activity is on screen.
 * Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Prints the class, lifecycle state and MainActivity.started after a full launch, and
        // asserts nothing.
        MainActivity main = launchWithCameraGranted();
        System.out.println("On screen: " + main.getClass().getName() + ", "
                + main.getLifecycle().getCurrentState() + ", camera session configured: " + MainActivity.started);
    }

    /**
     * The phone, as a new process sees it: camera "0" with a flash, the flash feature, and the
     * user's answer to the camera permission.
     */
    static void phone(boolean grantCamera) throws Exception {
        // Static fields keep their values from an earlier launch or test. Every non-final one
        // therefore goes back to false, 0 or null by type, while final fields are left as they
        // are.
        for (Field f : MainActivity.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false
                        : f.getType() == int.class ? (Object) 0 : null);
            }
        }
        // Unlike the other statics, stroberate starts from 1000 rather than 0.
        MainActivity.stroberate = 1000;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" is added only when the list is empty. phone() may run several times in one
        // test, and the camera manager keeps the cameras already added.
        if (cameras.getCameraIdList().length == 0) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(camera);
            shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
                    .newBuilder().addOutputSize(new Size(1280, 720)).addOutputSize(new Size(320, 240)).build());
            shadowOf(cameras).addCamera("0", camera);
        }
        // The permission answer decides whether MainActivity can open the camera at once or has to
        // ask first.
        if (grantCamera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    /**
     * Starts the launcher activity, lets the splash's 1000 ms pass and starts the activity that it
     * asks for, which is left resumed with its callbacks run.
     */
    static ActivityController<MainActivity> launch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The launcher intent is looked up from the manifest rather than naming splash, so the
        // launch follows whatever activity the manifest declares.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, postCreate, resume and visible in order, as a phone does.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Advancing the paused looper clock by 1000 ms runs the splash's delayed start.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the very intent the splash started, so it gets whatever that
        // intent carries.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs anything the resumed activity posted before a test looks at it.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A phone whose user grants the camera, with the app started on it. */
    static MainActivity launchWithCameraGranted() throws Exception {
        phone(true);
        return launch().get();
    }

    /** The drawable resource that an ImageView shows, for the tests. */
    static int image(View view) {
        // Reads the resource id the drawable was created from, so tests compare resource ids
        // rather than drawable objects.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * The host's gap: a null handler means the calling thread's looper, as on a phone.
     */
    @Implements(CameraDeviceImpl.class)
    public static class NullHandlerCameraDevice extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs,
                CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
            // Only a null handler is replaced; a given one is passed on unchanged. With a replaced
            // handler, the session callbacks run on the calling thread's looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }
}
