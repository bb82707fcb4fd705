/*
 * Drives the main screen through its buttons after a full launch and checks both the views and the
 * "pref" SharedPreferences file they write. The tests cover the sound toggle, the screen-light
 * mode and its brightness bar, the theme thumbnails gated by status_theme, and the rewarded-video
 * unlock. They also cover the stored interstitial turn, the rating popup and its store links, the
 * light-off counter that opens the rating, and the share chooser. Each launch goes through
 * StartApp, which resets MainActivity's statics but not the preferences, so a second launch in the
 * same test reads what the first one stored.
 */
package mireto.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The same private "pref" file the app writes; tests read it to check stored state and edit it
     * to set up a launch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @Test
    public void soundTapFlipsTheStoredSettingAndTheIconAndANewLaunchShowsIt() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        View sound = main.findViewById(R.id.icSound);
        // A fresh install shows no_sound. One tap switches the icon to issound and stores sound as
        // false, so the icon and the stored flag always move together.
        assertEquals(R.drawable.no_sound, StartApp.image(sound));
        sound.performClick();
        assertEquals(R.drawable.issound, StartApp.image(sound));
        assertFalse(prefs().getBoolean("sound", true));

        // A relaunch reads the stored false and shows issound. A tap on a further launch brings
        // back no_sound and stores true.
        assertEquals(R.drawable.issound, StartApp.image(StartApp.launchWithCameraGranted().findViewById(R.id.icSound)));
        View again = StartApp.launchWithCameraGranted().findViewById(R.id.icSound);
        again.performClick();
        assertEquals(R.drawable.no_sound, StartApp.image(again));
        assertTrue(prefs().getBoolean("sound", false));
    }

    @Test
    public void screenLightSetsTheWindowBrightnessAndRestoresItOnReturn() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        float before = main.getWindow().getAttributes().screenBrightness;
        // Screen-light mode shows front_act and sets the window brightness to 127 / 255, about
        // 0.498. This matches the bar level divided by 255, since a level of 255 gives 1 below.
        main.findViewById(R.id.bot_front).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.front_act).getVisibility());
        assertEquals(127 / 255f, main.getWindow().getAttributes().screenBrightness, 0);

        ((SeekBar) main.findViewById(R.id.seekBar_front)).setProgress(255);
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0);

        // Going back to flashlight mode puts back the brightness read before the switch and hides
        // front_act.
        main.findViewById(R.id.bot_flashlight).performClick();
        assertEquals(before, main.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.front_act).getVisibility());
    }

    @Test
    public void themeThumbnailsSetTheBackgroundOnlyForUnlockedGroupsAndTheChoiceIsRestored() throws Exception {
        // The row is the stored status_theme and the column is the group of Img1, Img4 or Img7. A
        // tap on a locked group leaves the last background: at status 2, the third tap on Img7
        // keeps bg_4.
        int[][] shownForStatus = {
                {R.drawable.bg_0, R.drawable.bg_0, R.drawable.bg_0},
                {R.drawable.bg_1, R.drawable.bg_1, R.drawable.bg_1},
                {R.drawable.bg_1, R.drawable.bg_4, R.drawable.bg_4},
                {R.drawable.bg_1, R.drawable.bg_4, R.drawable.bg_7}};
        for (int status = 0; status <= 3; status++) {
            // commit() writes synchronously, so the launch below already sees the new status, and
            // clear() removes whatever the previous round stored.
            prefs().edit().clear().putInt("status_theme", status).commit();
            MainActivity main = StartApp.launchWithCameraGranted();
            main.findViewById(R.id.bot_shirt).performClick();
            assertEquals(View.VISIBLE, main.findViewById(R.id.popup).getVisibility());
            int[] thumbnails = {R.id.Img1, R.id.Img4, R.id.Img7};
            for (int i = 0; i < 3; i++) {
                main.findViewById(thumbnails[i]).performClick();
                assertEquals("status " + status + ", group " + (i + 1),
                        shownForStatus[status][i], StartApp.image(main.findViewById(R.id.bg)));
            }
            // theme_select holds the last background that took effect: 0 when no group is open,
            // else 1, 4 or 7. For example, it is 4 at status 2.
            assertEquals(new int[]{0, 1, 4, 7}[status], prefs().getInt("theme_select", 0));
        }
        // The loop's last round left status 3 and theme_select 7, so the new launch restores bg_7.
        // The popup's first child then brings back bg_0 and stores 0.
        MainActivity main = StartApp.launchWithCameraGranted();
        assertEquals(R.drawable.bg_7, StartApp.image(main.findViewById(R.id.bg)));
        ((ViewGroup) main.findViewById(R.id.popup)).getChildAt(0).performClick();
        assertEquals(R.drawable.bg_0, StartApp.image(main.findViewById(R.id.bg)));
        assertEquals(0, prefs().getInt("theme_select", -1));
    }

    @Test
    public void rewardedVideoShowsTheUnlockAndItsRewardUnlocksAllThemesAndCancelsTheAlarms() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        // Before any unlock, Img1 shows its locked l2_b picture.
        assertEquals(R.drawable.l2_b, StartApp.image(main.findViewById(R.id.Img1)));
        // The listener is the one the app registered on the shared rewarded-video instance, so
        // calling it here stands in for the ad SDK's callbacks.
        RewardedVideoAdListener listener = MobileAds.getRewardedVideoAdInstance(main).getRewardedVideoAdListener();

        // Once a video is loaded, the unlock panel and seta become visible.
        listener.onRewardedVideoAdLoaded();
        assertEquals(View.VISIBLE, main.findViewById(R.id.UnlockLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.seta).getVisibility());

        // The type and amount are arbitrary here; only the arrival of the reward is checked,
        // against the state that follows.
        listener.onRewarded(new RewardItem() {
            public String getType() {
                return "unlock";
            }

            public int getAmount() {
                return 1;
            }
        });
        // A reward raises status_theme straight to 3 and hides the unlock panel.
        assertEquals(3, prefs().getInt("status_theme", 0));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.UnlockLayout).getVisibility());
        int[] thumbnails = {R.id.Img1, R.id.Img2, R.id.Img3, R.id.Img4, R.id.Img5, R.id.Img6, R.id.Img7,
                R.id.Img8, R.id.Img9};
        int[] unlocked = {R.drawable.l2, R.drawable.l3, R.drawable.l4, R.drawable.l5, R.drawable.l6,
                R.drawable.l7, R.drawable.l8, R.drawable.l9, R.drawable.l10};
        for (int i = 0; i < 9; i++) {
            assertEquals(unlocked[i], StartApp.image(main.findViewById(thumbnails[i])));
        }
        // The countdown is hidden, and no unlock alarm is left scheduled.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textdays1).getVisibility());
        assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Img9 belongs to the last group, so its background applies only because every group is
        // now unlocked.
        main.findViewById(R.id.Img9).performClick();
        assertEquals(R.drawable.bg_9, StartApp.image(main.findViewById(R.id.bg)));
    }

    @Test
    public void bannerLoadsAtStartAndTheInterstitialTurnAlternatesAndIsStored() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        // The banner ad starts loading during launch.
        assertTrue(((AdView) main.findViewById(R.id.adView)).isLoading());
        // propg is the stored interstitial turn. A fresh launch leaves it true, and each counted
        // tap below flips it.
        assertTrue(prefs().getBoolean("propg", false));
        main.findViewById(R.id.icSound).performClick();
        assertFalse(prefs().getBoolean("propg", true));
        main.findViewById(R.id.bot_share).performClick();
        assertTrue(prefs().getBoolean("propg", false));
        // A relaunch also flips it, here from true to false.
        main = StartApp.launchWithCameraGranted();
        assertFalse(prefs().getBoolean("propg", true));

        // While a rewarded video waits, opening the themes takes no turn until a group is unlocked.
        RewardedVideoAdListener listener = MobileAds.getRewardedVideoAdInstance(main).getRewardedVideoAdListener();
        listener.onRewardedVideoAdLoaded();
        main.findViewById(R.id.bot_shirt).performClick();
        assertFalse(prefs().getBoolean("propg", true));
        // Error code 3 reports the video failed to load, so nothing waits any more and the next
        // opening of the themes takes a turn again.
        listener.onRewardedVideoAdFailedToLoad(3);
        main.findViewById(R.id.bot_shirt).performClick();
        assertTrue(prefs().getBoolean("propg", false));
    }

    @Test
    public void rateFillsTheStarsAndFiveStarsOpensTheStorePageElseTheHttpPage() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        main.findViewById(R.id.bot_rate).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.popuprate).getVisibility());
        // Stars fill one every 350 ms. After the first 350 ms only star1 is filled, and star2
        // still reports resource 0.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.ic_star_black_24dp, StartApp.image(main.findViewById(R.id.star1)));
        assertEquals(0, StartApp.image(main.findViewById(R.id.star2)));
        // Four more steps, 1750 ms in all, fill star5.
        ShadowLooper.idleMainLooper(4 * 350, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.ic_star_black_24dp, StartApp.image(main.findViewById(R.id.star5)));

        // Three stars closes the popup without opening anything and stores rateapp as -1.
        main.findViewById(R.id.star3).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.popuprate).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(-1, prefs().getInt("rateapp", 0));

        main.findViewById(R.id.bot_rate).performClick();
        main.findViewById(R.id.star5).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.popuprate).getVisibility());
        // Five stars opens the store's market: link.
        assertEquals(Uri.parse("market://details?id=mireto.flashlight"), shadowOf(main).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=mireto.flashlight"));
        // Only the http link is made resolvable, and checkActivities makes startActivity throw for
        // any intent nothing resolves. The market: link therefore fails, and the app must fall
        // back to the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.bot_rate).performClick();
        main.findViewById(R.id.star5).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    /** Turns the light on and off, as a user does. */
    private static void onAndOff(MainActivity main) {
        main.findViewById(R.id.imageFlashlight).performClick();
        main.findViewById(R.id.imageFlashlight).performClick();
    }

    @Test
    public void lightOffCountsOncePerLaunchAndTheSecondCountOpensTheRatingItselfOnce() throws Exception {
        // Two on/off cycles in one launch raise rateapp only to 1, because light-off counts once
        // per launch.
        MainActivity main = StartApp.launchWithCameraGranted();
        onAndOff(main);
        onAndOff(main);
        assertEquals(1, prefs().getInt("rateapp", 0));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.popuprate).getVisibility());

        main = StartApp.launchWithCameraGranted();
        onAndOff(main);
        // The second launch's first light-off opens the rating popup by itself and stores -1.
        assertEquals(View.VISIBLE, main.findViewById(R.id.popuprate).getVisibility());
        assertEquals(-1, prefs().getInt("rateapp", 0));

        main = StartApp.launchWithCameraGranted();
        onAndOff(main);
        // With rateapp at -1, later light-offs neither count nor open the popup.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.popuprate).getVisibility());
        assertEquals(-1, prefs().getInt("rateapp", 0));

        // With fail stored as 1, the light-off leaves rateapp at 1.
        prefs().edit().putInt("rateapp", 1).putInt("fail", 1).commit();
        onAndOff(StartApp.launchWithCameraGranted());
        assertEquals(1, prefs().getInt("rateapp", 0));
    }

    @Test
    public void shareOpensAChooserWithTheShareTextAndTheStoreLink() throws Exception {
        MainActivity main = StartApp.launchWithCameraGranted();
        main.findViewById(R.id.bot_share).performClick();
        // The share button starts a chooser whose wrapped ACTION_SEND intent carries plain text
        // with the share message and the store's https link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.Sharetofrineds), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(main.getString(R.string.Shareinfo))
                && text.contains("https://play.google.com/store/apps/details?id=mireto.flashlight"));
    }
}
