/*
 * Launches the app as the home screen does and checks the splash screen. The manifest's launcher
 * intent must name splash, and its content shows a solid 0xff202020 background. A back press
 * during the wait neither finishes the splash nor starts anything. Only when the looper clock
 * reaches 1000 ms after creation does the splash start MainActivity and finish.
 */
package mireto.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashIgnoresBackAndOpensMainActivityAfterOneSecond() throws Exception {
        // Puts MainActivity's statics back to defaults and sets up the flash camera before any of
        // the app runs.
        StartApp.phone(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("mireto.flashlight");
        assertEquals(splash.class.getName(), launcher.getComponent().getClassName());

        ActivityController<splash> controller = Robolectric.buildActivity(splash.class, launcher).create();
        // The clock is read right after create(), so the waits below are counted from creation.
        long created = SystemClock.uptimeMillis();
        splash activity = controller.start().postCreate(null).resume().visible().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(0xff202020, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        activity.onBackPressed();
        // Idles the looper up to 999 ms after create(), whatever the clock shows now. That is one
        // millisecond short of the splash's delay, so nothing may have fired yet.
        ShadowLooper.idleMainLooper(created + 999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // This last millisecond reaches 1000 ms, and the start of MainActivity and finish() must
        // both happen at that moment.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
