/*
 * Checks the timed theme unlocks. On first launch the app stores that day's midnight and the
 * midnights 1, 7 and 30 days later, and raises status_theme for every such day already reached. It
 * keeps one alarm at 19:30 on the next unlock day, with the current status as request code. The
 * alarm's broadcast to BroadcastReceiverAux posts a notification, raises the status and schedules
 * the next alarm, and the boot broadcast schedules the pending alarm again. firstLaunched() writes
 * the stored state of an older install, so a launch or broadcast can be checked against it.
 */
package mireto.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemeUnlockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);

    /**
     * Today moved by the given number of days, keeping the current time of day.
     */
    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    /**
     * The local midnight that starts that day, in milliseconds, which is the form the app stores
     * its days in.
     */
    private static long midnight(int fromToday) {
        Calendar day = day(fromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The stored state of a user who first launched the app some days ago, at the given level. */
    private void firstLaunched(int daysAgo, int status) {
        // clear() removes all other stored state first. For example, daysAgo 8 stores the first
        // launch 8 days back and the unlock days at -7, -1 and +22 days from today, so two of them
        // have passed.
        prefs.edit().clear().putInt("status_theme", status).putLong("date_firstlaunch", midnight(-daysAgo))
                .putLong("Day_unlock_1", midnight(1 - daysAgo)).putLong("Day_unlock_2", midnight(7 - daysAgo))
                .putLong("Day_unlock_3", midnight(30 - daysAgo)).commit();
    }

    private List<ScheduledAlarm> alarms() {
        // The alarm shadow keeps its alarms for the whole test, so a later call also shows alarms
        // left by earlier launches.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The one alarm left is the unlock alarm of this request code, at 19:30 of the given day. */
    private void assertAlarm(int requestCode, int daysFromToday) {
        // Exactly one alarm is required, so this also proves an earlier alarm was not left beside
        // the new one.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
        assertEquals(BroadcastReceiverAux.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = day(daysFromToday);
        at.set(Calendar.HOUR_OF_DAY, 19);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        // at keeps the current milliseconds, so it can differ from 19:30:00.000 by up to 999 ms;
        // the 1000 ms margin allows for that.
        assertTrue(Math.abs(at.getTimeInMillis() - alarm.triggerAtTime) < 1000);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int image(MainActivity main, int id) {
        return StartApp.image(main.findViewById(id));
    }

    @Test
    public void firstLaunchStoresTheUnlockDaysSchedulesTomorrowsAlarmAndShowsTheCountdown() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        // A fresh install stores today's midnight as its first launch and the three unlock days
        // after it.
        assertEquals(midnight(0), prefs.getLong("date_firstlaunch", 0));
        assertEquals(midnight(1), prefs.getLong("Day_unlock_1", 0));
        assertEquals(midnight(7), prefs.getLong("Day_unlock_2", 0));
        assertEquals(midnight(30), prefs.getLong("Day_unlock_3", 0));
        // Request code 0 matches status 0, and the alarm is due tomorrow at 19:30.
        assertAlarm(0, 1);
        assertEquals("Unlocks in 1 day", text(main, R.id.textdays1));
        assertEquals("Unlocks in 7 days", text(main, R.id.textdays2));
        assertEquals("Unlocks in 30 days", text(main, R.id.textdays3));
        int[] thumbnails = {R.id.Img1, R.id.Img2, R.id.Img3, R.id.Img4, R.id.Img5, R.id.Img6, R.id.Img7,
                R.id.Img8, R.id.Img9};
        int[] locked = {R.drawable.l2_b, R.drawable.l3_b, R.drawable.l4_b, R.drawable.l5_b, R.drawable.l6_b,
                R.drawable.l7_b, R.drawable.l8_b, R.drawable.l9_b, R.drawable.l10_b};
        // All nine thumbnails show their locked _b pictures.
        for (int i = 0; i < 9; i++) {
            assertEquals(locked[i], image(main, thumbnails[i]));
        }
    }

    @Test
    public void laterLaunchCatchesUpEveryPassedDayAndOpensTheirThemes() throws Exception {
        // Eight days in, the 1-day and 7-day unlocks have passed. One launch therefore raises
        // status 0 straight to 2 and schedules code 2 for the 30-day unlock, 22 days away.
        firstLaunched(8, 0);
        MainActivity main = StartApp.launchWithCameraGranted();
        assertEquals(2, prefs.getInt("status_theme", 0));
        assertAlarm(2, 22);
        assertEquals("Unlocks in 22 days", text(main, R.id.textdays3));
        assertEquals(R.drawable.l5, image(main, R.id.Img4));
        assertEquals(R.drawable.l8_b, image(main, R.id.Img7));

        // Img4's group is open and Img7's is not, so the second tap leaves bg_4.
        main.findViewById(R.id.Img4).performClick();
        main.findViewById(R.id.Img7).performClick();
        assertEquals(R.drawable.bg_4, image(main, R.id.bg));
    }

    @Test
    public void anUnlockDayReachedTodayRaisesOneLevelAndTheLastSchedulesNothing() throws Exception {
        // At status 3 no unlock is left, so nothing is scheduled.
        firstLaunched(8, 3);
        StartApp.launchWithCameraGranted();
        assertTrue(alarms().isEmpty());

        // The first unlock day is today's midnight, which is already reached at any hour today.
        // The status rises to 1, and the 7-day unlock is 6 days away.
        firstLaunched(1, 0);
        MainActivity main = StartApp.launchWithCameraGranted();
        assertEquals(1, prefs.getInt("status_theme", 0));
        assertAlarm(1, 6);
        assertEquals("Unlocks in 6 days", text(main, R.id.textdays2));
        assertEquals("Unlocks in 29 days", text(main, R.id.textdays3));

        // Seven days in, the second unlock day is today, so status 1 becomes 2 and code 2 is due
        // in 23 days.
        firstLaunched(7, 1);
        main = StartApp.launchWithCameraGranted();
        assertEquals(2, prefs.getInt("status_theme", 0));
        assertAlarm(2, 23);
        assertEquals("Unlocks in 23 days", text(main, R.id.textdays3));

        // Thirty days in, the last unlock day is today, so the status reaches 3 and no alarm is
        // set.
        firstLaunched(30, 2);
        StartApp.launchWithCameraGranted();
        assertEquals(3, prefs.getInt("status_theme", 0));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void unlockAlarmPostsTheNotificationThatOpensTheAppAndSchedulesTheNextUnlock() throws Exception {
        StartApp.launchWithCameraGranted();
        ScheduledAlarm alarm = alarms().get(0);
        // Firing tomorrow's alarm delivers its broadcast, and idling the looper runs the receiver.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.Description_notification),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.ticker), notification.tickerText);
        // flags must equal FLAG_AUTO_CANCEL exactly, so no other flag may be set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
        assertEquals(1, prefs.getInt("status_theme", 0));
        // The receiver raised status 0 to 1 and scheduled code 1 for the 7-day unlock, which is 7
        // days away from a first launch today.
        assertAlarm(1, 7);

        // Tapping the notification starts MainActivity.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachNotificationRaisesTheStatusAndNoneIsScheduledFromTheLast() {
        firstLaunched(7, 1);
        // A broadcast sent straight to the receiver acts as a fired alarm. Status 1 becomes 2, and
        // the 30-day unlock, 23 days off, is scheduled.
        app.sendBroadcast(new Intent(app, BroadcastReceiverAux.class));
        ShadowLooper.idleMainLooper();
        assertEquals(2, prefs.getInt("status_theme", 0));
        assertAlarm(2, 23);

        app.sendBroadcast(new Intent(app, BroadcastReceiverAux.class));
        ShadowLooper.idleMainLooper();
        assertEquals(3, prefs.getInt("status_theme", 0));
        // Reaching status 3 adds no alarm: the count stays at one, the code-2 alarm from the first
        // broadcast.
        assertEquals(1, alarms().size());
    }

    @Test
    public void afterRebootThePendingUnlockAlarmIsScheduledAgain() {
        // Days after the first launch of the unlock each status waits for: status 0 waits for day
        // 1, status 1 for day 7 and status 2 for day 30.
        int[] unlockDay = {1, 7, 30};
        for (int status = 0; status <= 3; status++) {
            firstLaunched(0, status);
            // Alarms from the previous round are cancelled, so only what the boot broadcast
            // schedules is counted.
            for (ScheduledAlarm alarm : alarms()) {
                ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
            }
            // The boot-completed broadcast alone, with no launch, must schedule the pending unlock
            // for the stored status.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            ShadowLooper.idleMainLooper();
            if (status < 3) {
                assertAlarm(status, unlockDay[status]);
            } else {
                assertTrue(alarms().isEmpty());
            }
        }

        // A day that passed while the phone was off is scheduled in the past, so it fires at once.
        firstLaunched(10, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertAlarm(1, -3);
    }
}
