/*
 * Checks the torch through both camera paths. The camera2 path is watched by the Session shadow,
 * which records the flash mode of every repeating request and counts closed sessions. The legacy
 * Camera path, used when SDK_INT is forced to 22, is read back through the preview's mCamera
 * field. The tests cover the on/off tap with its icons and sound, the strobe bar and the strobe's
 * real-time flashing off the main thread, and the camera permission and its alert. They also cover
 * a missing flash, back handling, camera release on stop, and the fail counter. @Before clears the
 * recorders and @After puts SDK_INT back, since both are static and would carry into the next
 * test.
 */
package mireto.flashlight;

import static android.hardware.camera2.CameraMetadata.FLASH_MODE_OFF;
import static android.hardware.camera2.CameraMetadata.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchTest.Session.class)
public class TorchTest {

    /**
     * The camera2 session as the phone runs it, keeping the flash mode of each repeating request
     * and counting the closes of this test's sessions (an earlier test's may be finalized).
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * Synchronized because the strobe sends requests from its own thread while the test reads
         * the list.
         */
        static final List<Integer> requests = Collections.synchronizedList(new ArrayList<>());
        static final Set<Session> sessions = Collections.synchronizedSet(new HashSet<>());
        static int closed;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) throws CameraAccessException {
            // Stores the request's FLASH_MODE, such as FLASH_MODE_OFF or FLASH_MODE_TORCH, before
            // passing the call on.
            requests.add(request.get(CaptureRequest.FLASH_MODE));
            sessions.add(this);
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        @Override
        protected void close() {
            // remove() is true only for a session of this test, so a close from a session left by
            // an earlier test is not counted.
            if (sessions.remove(this)) {
                closed++;
            }
            super.close();
        }
    }

    /** The legacy camera, held by another app while busy is set. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                // Thrown while busy is set, the way opening a camera held elsewhere fails.
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }
    }

    @Before
    public void newSession() {
        // Clears what earlier tests recorded in these statics.
        Session.requests.clear();
        Session.sessions.clear();
        Session.closed = 0;
    }

    @After
    public void backToThisSdk() {
        // SDK_INT is static, so without this a test that set 22 would leave the legacy path on for
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private static int lastRequest() {
        // The flash mode of the latest repeating request; it throws if no request was sent.
        return Session.requests.get(Session.requests.size() - 1);
    }

    private static Camera legacyCamera(MainActivity main) {
        FrameLayout preview = main.findViewById(R.id.camera_preview);
        // The preview's first child holds the legacy Camera in its private mCamera field.
        return ReflectionHelpers.getField(preview.getChildAt(0), "mCamera");
    }

    /** Moves the strobe bar to a level and lets go of it, as a finger does. */
    private static void strobe(MainActivity main, int level) {
        SeekBar bar = main.findViewById(R.id.seekBar2);
        bar.setProgress(level);
        // setProgress() reports a change but no end of touch, so onStopTrackingTouch is called by
        // hand to apply the level.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void tapSwitchesTheCamera2TorchAndPlaysTheUnmutedSound() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        View button = main.findViewById(R.id.imageFlashlight);
        assertTrue(button.isEnabled());
        // The launch already sent a repeating request with the flash off.
        assertEquals(FLASH_MODE_OFF, lastRequest());

        button.performClick();
        assertEquals(FLASH_MODE_TORCH, lastRequest());
        assertTrue(MainActivity.flashLightStatus);
        assertEquals(R.drawable.ic_on, StartApp.image(button));
        assertEquals(R.drawable.it2_2, StartApp.image(main.findViewById(R.id.it2_1)));

        MainActivity.psom = false;
        // The sound pool lives in mLolicam. notifyResourceLoaded marks b_off as loaded, so the
        // shadow records it when it plays.
        SoundPool sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mLolicam"), "soundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.b_off, true);
        button.performClick();
        assertEquals(FLASH_MODE_OFF, lastRequest());
        assertFalse(MainActivity.flashLightStatus);
        assertEquals(R.drawable.ic_off, StartApp.image(button));
        assertEquals(R.drawable.it2_1, StartApp.image(main.findViewById(R.id.it2_1)));
        // Only the off sound played; the tap that turned the light on played nothing.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.b_off));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.b_on));
    }

    @Test
    public void tapSwitchesTheLegacyTorchUpToApi22() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        MainActivity main = StartApp.launchWithCameraGranted();
        View button = main.findViewById(R.id.imageFlashlight);
        // At SDK_INT 22 the preview is a Pcamera holding an open legacy Camera.
        assertTrue(legacyCamera(main) != null && ((FrameLayout) main.findViewById(R.id.camera_preview))
                .getChildAt(0) instanceof Pcamera);

        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, legacyCamera(main).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_on, StartApp.image(button));
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, legacyCamera(main).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_off, StartApp.image(button));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void legacyCameraBusyAtStartOpensOnceItIsFree() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        StartApp.phone(true);
        BusyCamera.busy = true;
        MainActivity main = StartApp.launch().get();
        View button = main.findViewById(R.id.imageFlashlight);
        // The first open fails, so the button starts disabled.
        assertFalse(button.isEnabled());

        BusyCamera.busy = false;
        // Within 1000 ms of looper time the app tries again, now succeeds, and enables the button.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, legacyCamera(main).getParameters().getFlashMode());
    }

    /** Waits until the strobe turns the light off after a flash: its loop then sleeps with the light off. */
    private static void waitForStrobeOff(Supplier<Object> mode, Object torch, Object off) throws InterruptedException {
        Object previous = null;
        // Samples every millisecond for up to 3 s of wall-clock time. A TORCH sample followed
        // directly by an OFF one marks the end of a flash.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            Object now = mode.get();
            if (torch.equals(previous) && off.equals(now)) {
                return;
            }
            previous = now;
        }
        fail("the strobe does not flash");
    }

    @Test
    public void strobeLevelFlashesTheCamera2TorchAndLevelZeroGoesBackToSteadyLight() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        main.findViewById(R.id.imageFlashlight).performClick();

        // Level 10 gives stroberate 50. With 100 at level 5 and 125 at level 4 below, each rate
        // equals 500 divided by the level. The level's label takes 0xff06a302, and textView, level
        // 0's label, takes 0xffcacaca.
        strobe(main, 10);
        assertEquals(50, MainActivity.stroberate);
        assertEquals(0xff06a302, ((TextView) main.findViewById(R.id.textView10)).getCurrentTextColor());
        assertEquals(0xffcacaca, ((TextView) main.findViewById(R.id.textView)).getCurrentTextColor());
        waitForStrobeOff(TorchTest::lastRequest, FLASH_MODE_TORCH, FLASH_MODE_OFF);

        strobe(main, 0);
        // Level 0 stops the strobe and leaves the light steadily on, with textView taking the
        // colour back.
        assertFalse(MainActivity.flagstrobo);
        assertTrue(MainActivity.flashLightStatus);
        assertEquals(0xff06a302, ((TextView) main.findViewById(R.id.textView)).getCurrentTextColor());
        // After 200 ms the last request is TORCH, and no request arrives in the next 200 ms, so
        // the strobe thread has stopped.
        Thread.sleep(200);
        assertEquals(FLASH_MODE_TORCH, lastRequest());
        Session.requests.clear();
        Thread.sleep(200);
        assertTrue(Session.requests.isEmpty());
    }

    @Test
    public void withALevelChosenATapStartsTheStrobeAndTheNextTapTurnsItOff() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        // A level chosen with the light off only sets the rate; the strobe waits for the tap.
        strobe(main, 5);
        assertEquals(100, MainActivity.stroberate);
        assertFalse(MainActivity.flagstrobo);

        View button = main.findViewById(R.id.imageFlashlight);
        button.performClick();
        assertTrue(MainActivity.flagstrobo);
        waitForStrobeOff(TorchTest::lastRequest, FLASH_MODE_TORCH, FLASH_MODE_OFF);
        button.performClick();
        assertFalse(MainActivity.flashLightStatus);
        assertEquals(R.drawable.ic_off, StartApp.image(button));
        // The 300 ms wait lets any flash in progress end before the last request is checked to be
        // OFF.
        Thread.sleep(300);
        assertEquals(FLASH_MODE_OFF, lastRequest());
    }

    @Test
    public void strobeLevelFlashesTheLegacyTorchAndLevelZeroGoesBackToSteadyLight() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        MainActivity main = StartApp.launchWithCameraGranted();
        main.findViewById(R.id.imageFlashlight).performClick();

        strobe(main, 4);
        assertEquals(125, MainActivity.stroberate);
        Camera camera = legacyCamera(main);
        // The legacy strobe is watched through the Camera's parameters instead of session
        // requests.
        waitForStrobeOff(() -> camera.getParameters().getFlashMode(),
                Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);

        strobe(main, 0);
        assertTrue(MainActivity.flashLightStatus);
        // After 300 ms the flash mode is still TORCH, so the strobe has stopped flashing.
        Thread.sleep(300);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void startAsksForTheCameraAndOpensItOnceGranted() throws Exception {
        // phone(false) denies the camera, so the launch asks for it and no session gets
        // configured.
        StartApp.phone(false);
        MainActivity main = StartApp.launch().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(MainActivity.started);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED. The grant is also set on the application, so a check the
        // activity makes agrees with this result.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.started);
        assertEquals(FLASH_MODE_OFF, lastRequest());
    }

    @Test
    public void deniedCameraShowsTheAlertAndATapAsksAgain() throws Exception {
        StartApp.phone(false);
        MainActivity main = StartApp.launch().get();
        // -1 is PERMISSION_DENIED, which brings up the Alertm alert.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertAlert(main);

        // Once denied, the phone wants the reason shown along with the next request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The previous request is kept so the check below can prove, by identity, that the tap
        // makes a new request.
        Object asked = shadowOf(main).getLastRequestedPermission();
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.imageFlashlight).performClick();
        assertAlert(main);
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        // No camera request was sent while the permission is missing.
        assertTrue(Session.requests.isEmpty());
    }

    private static void assertAlert(Context context) {
        // The message view of the newest dialog, which must be showing the Alertm text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.Alertm), message.getText().toString());
    }

    @Test
    public void noFlashToastsDisablesTheButtonAndRecordsTheFailure() throws Exception {
        StartApp.phone(true);
        // Without the flash feature, the launch shows Noflash1, disables the button and stores
        // fail as 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity main = StartApp.launch().get();
        assertEquals(main.getString(R.string.Noflash1), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.imageFlashlight).isEnabled());
        assertEquals(1, main.getSharedPreferences("pref", 0).getInt("fail", 0));
    }

    @Test
    public void backClosesAnOpenPopupFirstThenTurnsTheLightOffAndLeaves() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        main.findViewById(R.id.imageFlashlight).performClick();
        main.findViewById(R.id.bot_shirt).performClick();

        // With a popup open, back only closes it; the light stays on and the activity stays.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.popup).getVisibility());
        assertFalse(main.isFinishing());
        assertTrue(MainActivity.flashLightStatus);

        // The second back sends FLASH_MODE_OFF, closes exactly one session and finishes.
        main.onBackPressed();
        assertEquals(FLASH_MODE_OFF, lastRequest());
        assertFalse(MainActivity.flashLightStatus);
        assertEquals(1, Session.closed);
        assertTrue(main.isFinishing());
    }

    @Test
    public void stopFreesTheCameraOnlyWithTheLightOffAndRestartOpensItAgain() throws Exception {
        StartApp.phone(true);
        ActivityController<MainActivity> controller = StartApp.launch();
        View button = controller.get().findViewById(R.id.imageFlashlight);
        button.performClick();
        // Stopping with the light on closes no session, and after restart the button is still
        // enabled.
        controller.pause().stop();
        assertEquals(0, Session.closed);
        controller.restart().start().resume();
        assertTrue(button.isEnabled());

        button.performClick();
        // With the light off, stop closes the session. After restart a new session sends OFF, and
        // a tap turns the torch on again.
        controller.pause().stop();
        assertEquals(1, Session.closed);
        Session.requests.clear();
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(FLASH_MODE_OFF, lastRequest());
        button.performClick();
        assertEquals(FLASH_MODE_TORCH, lastRequest());
    }

    @Test
    public void failureMovesFailToOneThenTwoOnLightThenThreeOnLightOff() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        // A second fail1() leaves fail at 1. Turning the light on then moves it to 2, and turning
        // it off stores 3 and sets rateapp to -1.
        MainActivity.fail1();
        MainActivity.fail1();
        assertEquals(1, MainActivity.fail);
        View button = main.findViewById(R.id.imageFlashlight);
        button.performClick();
        assertEquals(2, MainActivity.fail);
        button.performClick();
        assertEquals(3, main.getSharedPreferences("pref", 0).getInt("fail", 0));
        assertEquals(-1, main.getSharedPreferences("pref", 0).getInt("rateapp", 0));
    }
}
