/*
 * Runs a one-screen flashlight: the main button toggles the camera flash, a 0–10 seek bar switches
 * between steady light and strobe, and nav-bar buttons open popups for sound, a screen front
 * light, background themes, rating and sharing. onCreate loads SharedPreferences, starts ads,
 * wires the buttons, gates the themes, sets up the strobe bar and then checks the flash and camera
 * permission before creating a camera helper. Every camera call branches on API 22, using CamOne
 * up to it and Lolicam above it. Many flags are static or persisted, so they outlive one activity
 * instance, and the lifecycle methods release and reopen the camera from them.
 */
package mireto.flashlight;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Read together with flashLightStatus in the strobe listener: a level change starts the strobe
     * only while this is false, and a return to level 0 stops the strobe only while this is true.
     */
    static boolean flagstrobo;
    /**
     * Estado da flashlight*
     */
    static boolean flashLightStatus;
    /**
     * Raised only when the bar goes back to level 0 during a strobe, just before the strobe call
     * is repeated; nothing in this class lowers it again.
     */
    static boolean strobeToSteady;

    /**
     * Checked in onRestart when the light is on: if set, the strobe is stopped, the bar is reset
     * to 0 and the camera is reopened, and then the flag is cleared.
     */
    static boolean needstop;

    /**
     * Set whenever the activity leaves the screen with the camera released or never started;
     * onRestart reopens the camera only when this is true and the light is off, and clears it on
     * the other path.
     */
    static boolean pause;
    /**
     * Static, so it keeps its value into a new activity instance in the same process;
     * permissionsAndstartCam treats true at onCreate as an error and kills the process. Flash
     * clicks are ignored until it is true.
     */
    static boolean started;
    /**
     * Detects if Stopped activty
     */
    static boolean stopped;

    /**
     * Number of sessions in which the light was clicked while on, persisted as "rateapp"; -1 means
     * the automatic rate prompt is never shown again.
     */
    private static int rateapp;
    /**
     * Help make one rate per login
     */
    private static int rateapp2;
    /**
     * Set when the camera permission is granted
     */
    static boolean checkpermission;

    /**
     * Sound setting
     */
    static boolean psom;
    /**
     * Selected strobe level: 0 for steady light, up to the bar maximum of 10. It is also the index
     * of the highlighted speed label.
     */
    static int progresso;

    /**
     * Persisted error stage 0–3, written by fail1, fail2 and fail3; any value other than 0 stops
     * rateappcall from counting.
     */
    static int fail;

    /**
     * Holds the "pref" file. It is static so that the static helpers ratestop, ratemais and the
     * fail methods can write to it, which means preferencesLoad must run before any of them.
     */
    private static SharedPreferences sharedPref;
    /**
     * When true, onStop resets the light flags and finishes the activity.
     */
    static boolean merror;
    /**
     * Strobe period in milliseconds, set to 500 / level; it keeps its last value when the level
     * goes back to 0.
     */
    static int stroberate = 1000;
    /**
     * Control if the device have flash
     */
    static boolean hasCameraFlash;
    /**
     * Alternates whether the next call shows the interstitial
     */
    private boolean propg = false;
    /**
     * Objeto do botão Flashlight*
     */
    private ImageView imageFlashlight;
    private View popup;
    private View popuprate;
    private View front;
    private ImageView botsound;
    /**
     * Textview do strobo*
     */
    private TextView textView;
    /**
     * Open flags for the four overlays. closeAllPop hides each overlay whose flag is set and
     * reports whether any was set, which lets the back button close a popup instead of leaving.
     */
    private boolean shirt_open = false;
    private boolean rate_open = false;
    private boolean feedback_open = false;
    private boolean front_open = false;
    /**
     * Window attributes captured when the front light opens. setScreenBrightness and return_values
     * both write through this object, so it must be set before either is called.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Brightness the window had when the front light opened. It may be the window default of -1
     * (no override), and return_values writes it back unchanged.
     */
    private float initialBrightness;

    /**
     * Camera helpers. iniciar creates only the one for the running API level, so only that field
     * is ever assigned, and each call site picks it with the same SDK check.
     */
    private CamOne mCamOne;
    private Lolicam mLolicam;

    private SeekBar strobeBar;

    /**
     * Loaded once in startAdsandLoad and shown by adsinterstitial only if the load has finished.
     */
    private InterstitialAd mInterstitial;


    /**
     * Unlock stage read from "status_theme". 3 means the rewarded video unlocked every theme,
     * which also stops the unlock overlay from showing and changes when the shirt button runs the
     * interstitial step.
     */
    private int status_theme_aux;

    /**
     * Gates for theme groups 1–3, 4–6 and 7–9 in the change_bg_N handlers. They default to true,
     * so every theme stays open when the stored stage is 3 or more.
     */
    private boolean group_theme1 = true;
    private boolean group_theme2 = true;
    private boolean group_theme3 = true;
    /**
     * Reconhece qual theme o user tem ativado
     */
    private int themeselect = 0;

    /**
     * Set in preferencesLoad and used by Rate_Firebase and the share button.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        System.out.println("logd START CREATE");


        // The order matters. Preferences come first because adsinterstitial, themes_manager and
        // the rate logic read sharedPref and the loaded flags. The buttons are wired before
        // permissionsAndstartCam, which may disable imageFlashlight.
        preferencesLoad();


        startAdsandLoad();


        Bot_iniciate();


        themes_manager();

        StartSeekBarstrobe();

        permissionsAndstartCam();

    }

    /**
     * Copies the persisted settings into fields. rateapp2 keeps the rateapp value the session
     * started with, so rateappcall can count at most one increase per onCreate.
     */
    private void preferencesLoad() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        sharedPref = getSharedPreferences("pref", Context.MODE_PRIVATE);

        psom = sharedPref.getBoolean("sound", true);
        propg = sharedPref.getBoolean("propg", false);
        fail = sharedPref.getInt("fail", 0);
        rateapp = sharedPref.getInt("rateapp", 0);
        themeselect = sharedPref.getInt("theme_select", 0);
        status_theme_aux = sharedPref.getInt("status_theme", 0);
        rateapp2 = rateapp;
    }

    /**
     * Starts the ads SDK, then requests one interstitial and one banner. The interstitial is shown
     * later, by adsinterstitial, only if its load has finished.
     */
    private void startAdsandLoad() {
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);
    }

    /**
     * Creates the rewarded video instance, registers this activity as its listener and requests an
     * ad. The rewarded callbacks further down drive the unlock overlay.
     */
    private void rewardedvideo() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY",
                new AdRequest.Builder().build());
    }


    //region **************************INICIALIZADOR DE BOTOES**********************************************
    private void Bot_iniciate() {

        // Each Bot_ method finds its view and attaches a listener. Bot_flashlight also runs
        // adsinterstitial once, so the interstitial alternation advances on every onCreate.
        Bot_flashlight();
        Bot_Sound();
        Bot_Front();
        Bot_Shirt();
        Bot_rate();
        Bot_Share();

    }

    //region *************************************************BOT flashlight**********************************
    //INICIALIZADOR DO BT CLICK PARA LIGAR E DESLIGAR A LANTERNA E DO STROBO*
    private void Bot_flashlight() {
        imageFlashlight = findViewById(R.id.imageFlashlight);
        imageFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the flash is toggled, a click made while the light is on counts toward
                // the rate prompt through rateappcall.
                if (started) {
                    if (flashLightStatus) {
                        rateappcall();
                    }
                }


                // Up to API 22 there is no runtime permission, so only started is checked. Above
                // that, the click also needs checkpermission, otherwise the permission is asked
                // for again.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (started) {
                        mCamOne.clickflash();
                    }
                } else {
                    if (checkpermission) {
                        if (started) {
                            mLolicam.clickflash();
                        }
                    } else {
                        permissaocamera();
                    }
                }
            }

        });
        // This runs once during setup, outside the click listener, so every activity creation
        // flips the stored alternation, and the interstitial appears on every other creation.
        adsinterstitial();
    }

    // Shows the interstitial on every second call
    private void adsinterstitial() {
        // The turn is persisted under "propg" so the alternation continues across launches. If
        // propg is true but the ad has not loaded, the turn is still used up and no ad appears.
        // For example, a stored false becomes true with no ad; the next call shows the ad if it is
        // loaded and stores false again.
        if (propg) {

            if (mInterstitial.isLoaded()) {
                mInterstitial.show();
            }
            System.out.println("logd InterTrue");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("propg", false);
            editor.apply();
            propg = false;
        } else {
            System.out.println("logd Interfalse");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("propg", true);
            editor.apply();
            propg = true;
        }
    }

    //endregion
    //endregion

    //region ***************************************BOTOES NAV BAR*****************************************

    //region************************************SOUND************************************************************
    private void Bot_Sound() {
        botsound = findViewById(R.id.icSound);
        if (psom) {
            botsound.setImageResource(R.drawable.no_sound);
        } else {
            botsound.setImageResource(R.drawable.issound);
        }
        botsound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sound toggles share the every-other-call interstitial counter with app launches
                // and the other buttons. The icon shows no_sound while psom is true.
                adsinterstitial();

                if (!psom) {
                    psom = true;
                    botsound.setImageResource(R.drawable.no_sound);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("sound", true);
                    editor.apply();
                } else {
                    psom = false;
                    botsound.setImageResource(R.drawable.issound);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("sound", false);
                    editor.apply();
                }


            }
        });
    }

    //endregion

    //region**************************************Front*****************************************************

    private void Bot_Front() {
        ImageView botfront = findViewById(R.id.bot_front);
        botfront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bot_front();
            }

            private void bot_front() {

                // Closing any open popup first also restores the brightness of an earlier
                // front-light session. Without it, initialBrightness would be read from the dimmed
                // value.
                closeAllPop();

                // The slider maps 0–255 to window brightness. Each opening starts at 127, which is
                // about half (127 / 255 ≈ 0.498), whatever the previous session used.
                SeekBar brightnessBar = findViewById(R.id.seekBar_front);
                brightnessBar.setMax(255);
                brightnessBar.setProgress(127);
                windowParams = getWindow().getAttributes();
                initialBrightness = windowParams.screenBrightness;// initial screen brightness
                setScreenBrightness(127);

                // The flashlight icon inside the front-light layout restores the saved brightness
                // and hides every overlay. return_values runs first, and closeAllPop then writes
                // the same saved value again because front_open is still set.
                ImageView img_ret = findViewById(R.id.bot_flashlight);
                img_ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        return_values();
                        closeAllPop();
                    }
                });

                front = findViewById(R.id.front_act);
                front.setVisibility(View.VISIBLE);
                front_open = true;

                System.out.println("Log d entrou12");

                // Every progress change, whether from touch or from setProgress, goes straight to
                // the window, so the screen follows the slider live.
                brightnessBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                                setScreenBrightness(progress);
                            }

                            public void onStartTrackingTouch(SeekBar arg0) {
                            }

                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });


            }
        });

    }

    // Set Brightness
    private void setScreenBrightness(int brightness) {
        // Values outside 0–255 are ignored, so the window never gets a brightness above 1.0. A
        // value in range is scaled to 0.0–1.0; for example, 64 gives about 0.251.
        if (brightness < 0 || brightness > 255) {
            return;
        }

        windowParams.screenBrightness = brightness / 255.0f;
        getWindow().setAttributes(windowParams);

    }

    /**
     * Writes back the brightness captured when the front light opened. windowParams must already
     * be set, which is the case once bot_front has run.
     */
    private void return_values() {
        windowParams.screenBrightness = initialBrightness;// initial screen brightness
        getWindow().setAttributes(windowParams);
    }

    private void Bot_Shirt() {
        popup = findViewById(R.id.popup);

        final ImageView botshirt = findViewById(R.id.bot_shirt);
        botshirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAllPop();

                // Limiting both fades to one repeat ends the endless blinking of the arrow hint
                // started in onRewardedVideoAdLoaded, and the arrow is then hidden.
                fadeIn1.setRepeatCount(1);
                fadeOut1.setRepeatCount(1);
                ImageView seta = findViewById(R.id.seta);
                seta.setVisibility(View.INVISIBLE);
                // adsok is true unless a rewarded video has loaded. While it is false, the
                // interstitial step runs only when status_theme_aux is above 0, so a user at stage
                // 0 with a rewarded ad ready gets the popup without that step.
                if (adsok) {
                    adsinterstitial();
                    System.out.println("Log d entrou ads inter");
                } else {
                    if (status_theme_aux > 0) {
                        adsinterstitial();
                        System.out.println("Log d entrou ads inter2");
                    }
                }
                popup.setVisibility(View.VISIBLE);
                shirt_open = true;
            }
        });
    }

    /**
     * Applies the persisted theme. Values outside 0–9 match no case and keep the layout's own
     * background. change_bg also runs closeAllPop, which finds nothing open at startup.
     */
    private void theme_start() {

        switch (themeselect) {
            case 0:
                change_bg(0);
                break;
            case 1:
                change_bg(1);
                break;
            case 2:
                change_bg(2);
                break;
            case 3:
                change_bg(3);
                break;
            case 4:
                change_bg(4);
                break;
            case 5:
                change_bg(5);
                break;
            case 6:
                change_bg(6);
                break;
            case 7:
                change_bg(7);
                break;
            case 8:
                change_bg(8);
                break;
            case 9:
                change_bg(9);
                break;

        }

    }

    /**
     * Layout click handlers. Each handler persists its index under "theme_select" and shows that
     * theme only when its group flag allows it; theme 0 has no gate. A locked click does nothing,
     * and it does not close the popup either.
     */
    public void change_bg_0(View view) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("theme_select", 0);
        editor.apply();
        change_bg(0);

    }

    public void change_bg_1(View view) {
        if (group_theme1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 1);
            editor.apply();
            change_bg(1);
        }

    }

    public void change_bg_2(View view) {
        if (group_theme1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 2);
            editor.apply();
            change_bg(2);
        }

    }

    public void change_bg_3(View view) {
        if (group_theme1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 3);
            editor.apply();
            change_bg(3);
        }

    }

    public void change_bg_4(View view) {
        if (group_theme2) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 4);
            editor.apply();
            change_bg(4);
        }

    }

    public void change_bg_5(View view) {
        if (group_theme2) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 5);
            editor.apply();
            change_bg(5);
        }


    }

    public void change_bg_6(View view) {
        if (group_theme2) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 6);
            editor.apply();
            change_bg(6);
        }

    }

    public void change_bg_7(View view) {
        if (group_theme3) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 7);
            editor.apply();
            change_bg(7);
        }

    }

    public void change_bg_8(View view) {
        if (group_theme3) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 8);
            editor.apply();
            change_bg(8);
        }

    }

    public void change_bg_9(View view) {
        if (group_theme3) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("theme_select", 9);
            editor.apply();
            change_bg(9);
        }

    }

    /**
     * Maps 0–9 to bg_0 through bg_9 and then closes every popup, so picking a theme also dismisses
     * the theme popup. Other values only close popups.
     */
    private void change_bg(int theme) {
        ImageView background = findViewById(R.id.bg);
        switch (theme) {
            case 0:
                background.setImageResource(R.drawable.bg_0);
                break;
            case 1:
                background.setImageResource(R.drawable.bg_1);
                break;
            case 2:
                background.setImageResource(R.drawable.bg_2);
                break;
            case 3:
                background.setImageResource(R.drawable.bg_3);
                break;
            case 4:
                background.setImageResource(R.drawable.bg_4);
                break;
            case 5:
                background.setImageResource(R.drawable.bg_5);
                break;
            case 6:
                background.setImageResource(R.drawable.bg_6);
                break;
            case 7:
                background.setImageResource(R.drawable.bg_7);
                break;
            case 8:
                background.setImageResource(R.drawable.bg_8);
                break;
            case 9:
                background.setImageResource(R.drawable.bg_9);
                break;

        }
        closeAllPop();
    }
    //endregion

    //region*******************************************Rate****************************************************
    private void Bot_rate() {
        ImageView botrate = findViewById(R.id.bot_rate);
        botrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rate_popup_treatment();

            }
        });
    }

    /**
     * Shared by the nav-bar button and rateappcall. It opens the rate popup after closing the
     * others, animates the stars and the finger hint, and attaches a listener to each star.
     */
    private void rate_popup_treatment() {
        closeAllPop();
        popuprate = findViewById(R.id.popuprate);
        popuprate.setVisibility(View.VISIBLE);
        rate_open = true;


        // Fills the five stars one by one
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            ImageView star;
            int count = 0;

            @Override
            public void run() {
                // count starts at 0 and is increased first, so the runs at 350, 700, 1050, 1400
                // and 1750 ms fill star1 through star5. The sixth run, at 2100 ms, posts nothing
                // more, and the chain ends.
                ++count;
                if (count < 6) {
                    handler1.postDelayed(this, 350);
                    if (count == 1) {
                        star = findViewById(R.id.star1);
                        star.setImageResource(R.drawable.ic_star_black_24dp);
                    }
                    if (count == 2) {
                        star = findViewById(R.id.star2);
                        star.setImageResource(R.drawable.ic_star_black_24dp);
                    }
                    if (count == 3) {
                        star = findViewById(R.id.star3);
                        star.setImageResource(R.drawable.ic_star_black_24dp);
                    }
                    if (count == 4) {
                        star = findViewById(R.id.star4);
                        star.setImageResource(R.drawable.ic_star_black_24dp);
                    }
                    if (count == 5) {
                        star = findViewById(R.id.star5);
                        star.setImageResource(R.drawable.ic_star_black_24dp);
                    }


                } else {
                    handler1.removeCallbacks(this);
                }
            }
        }, 350);

        ImageView finger = findViewById(R.id.finger);
        finger.setVisibility(View.VISIBLE);


        // fadeIn has no start offset, so fadeOut starts at 0 + 800 + 600 = 1400 ms and lasts 600
        // ms. Both animations repeat without end.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        finger.setAnimation(fadeIn);
        finger.setAnimation(fadeOut);
        fadeIn.setDuration(250);
        fadeOut.setDuration(600);
        fadeOut.setStartOffset(fadeIn.getStartOffset() + 800 + 600);
        fadeIn.setRepeatCount(Animation.INFINITE);
        fadeOut.setRepeatCount(Animation.INFINITE);

        final ImageView star1 = findViewById(R.id.star1);
        final ImageView star2 = findViewById(R.id.star2);
        final ImageView star3 = findViewById(R.id.star3);
        final ImageView star4 = findViewById(R.id.star4);
        final ImageView star5 = findViewById(R.id.star5);
        // Five stars opens the store page for this package, trying the app-store URI first and the
        // web page when no activity handles that URI. Every star click ends with ratestop, so the
        // automatic prompt does not come back.
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Rate_Firebase("5-Star");
                System.out.println("5 star clicked");
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                popuprate.setVisibility(View.INVISIBLE);
                rate_open = false;
                ratestop();
            }
        });
        // One to four stars only log the rating and close the popup through closeAllPop, which
        // also clears rate_open.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("1 star clicked");
                Rate_Firebase("1-Star");
                lowstarclick();
                ratestop();
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("2 star clicked");
                Rate_Firebase("2-Star");
                lowstarclick();
                ratestop();
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("3 star clicked");
                Rate_Firebase("3-Star");
                lowstarclick();
                ratestop();
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("4 star clicked");
                Rate_Firebase("4-Star");
                lowstarclick();
                ratestop();
            }
        });
    }

    private void lowstarclick() {
        closeAllPop();
    }

    /**
     * -1 fails the rateapp >= 0 check in rateappcall, so once it is stored the automatic prompt
     * stays off. The rate button still opens the popup.
     */
    private static void ratestop() {
        System.out.println("Rate stoped");
        rateapp = -1;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("rateapp", rateapp);
        editor.apply();
    }

    private static void ratemais() {
        System.out.println("Rate mais ok");
        rateapp++;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("rateapp", rateapp);
        editor.apply();
    }

    /**
     * At most one step is counted per onCreate: after ratemais, rateapp no longer equals rateapp2
     * until the next preferencesLoad. For example, a stored 0 becomes 1 in the first session; in
     * the next session 1 becomes 2, which reaches the threshold, shows the popup and stores -1.
     * Any fail value other than 0 stops the counting.
     */
    private void rateappcall() {
        if (rateapp >= 0 && fail == 0 && rateapp2 == rateapp) {
            ratemais();
            if (rateapp >= 2) {
                rate_popup_treatment();
                ratestop();
            }
        }
    }

    /**
     * Ratings are logged as the SHARE event with CONTENT_TYPE "SHARE" and with ITEM_ID set to the
     * star label, for example "4-Star".
     */
    private void Rate_Firebase(String local) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SHARE");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, local);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    //endregion

    //region*****************************************Share***************************************************
    private void Bot_Share() {
        ImageView botshare = findViewById(R.id.bot_share);
        botshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes popups and advances the interstitial alternation, logs a SHARE event with
                // ITEM_ID "SHARECLICK", and then offers a plain-text message through the system
                // chooser. Any exception while building or starting the chooser is only printed.
                closeAllPop();
                adsinterstitial();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SHARE");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SHARECLICK");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);


                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String appname = getString(R.string.app_name);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, appname);
                    String shareMessage = "\n " + getString(R.string.Shareinfo) + "\n\n";
                    // The message is a blank line, the localized share text, and then the store
                    // link for this package.
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=mireto.flashlight \n\n";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                    startActivity(Intent.createChooser(sendIntent, getString(R.string.Sharetofrineds)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //endregion

    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Set up only when themes_manager finds the stage below 3. The button shows the rewarded video
     * only if it has loaded, so earlier taps do nothing.
     */
    private void Bot_unlock() {
        rewardedvideo();
        TextView botunlock = findViewById(R.id.unlockbutton);
        botunlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });
    }

    private void themes_manager() {
        theme_start();

        // While the stage is below 3, Theme_Alarm_manager is constructed with this activity and
        // the stage, and "status_theme" is read again, so whatever value is stored by then sets
        // the groups: 0 locks all three, 1 opens group 1, and 2 opens groups 1 and 2. A re-read
        // value of 3 or more matches no case and leaves every group open. The unlock button is set
        // up only when the re-read value is still below 3.
        int i = sharedPref.getInt("status_theme", 0);
        System.out.println("Log d status theme " + i);
        if (i < 3) {
            new Theme_Alarm_manager(this, i);
            i = sharedPref.getInt("status_theme", 0);
            switch (i) {
                case 0:
                    group_theme1 = false;
                    group_theme2 = false;
                    group_theme3 = false;
                    break;
                case 1:
                    group_theme1 = true;
                    group_theme2 = false;
                    group_theme3 = false;
                    break;
                case 2:
                    group_theme1 = true;
                    group_theme2 = true;
                    group_theme3 = false;
                    break;

            }

        }
        if (i < 3) {
            Bot_unlock();
        }
    }

    /**
     * True until a rewarded video loads, and true again after one fails to load. Bot_Shirt reads
     * it to decide the interstitial step.
     */
    private boolean adsok = true;
    /**
     * Fades for the arrow hint. Bot_Shirt changes the repeat counts that onRewardedVideoAdLoaded
     * set on these same objects.
     */
    private final AlphaAnimation fadeIn1 = new AlphaAnimation(0.0f, 1.0f);
    private final AlphaAnimation fadeOut1 = new AlphaAnimation(1.0f, 0.0f);

    //region*******************************************STROBO STARTER**************************************************
    private void StartSeekBarstrobe() {
        textView = findViewById(R.id.textView);
        strobeBar = findViewById(R.id.seekBar2);
        // The bar has levels 0–10 and starts at 0 on every onCreate, while progresso is static.
        // The listener keeps its own copy of the progress and applies it only when the touch ends.
        strobeBar.setMax(10);
        strobeBar.setProgress(0);


        strobeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The previous level's label is greyed before progresso is replaced, and then the
                // new level's label turns green.
                defaltcolor(progresso);
                progresso = progress;
                cortext(progresso);

                // Integer division: level 1 gives 500 ms, level 3 gives 166 ms, and level 10 gives
                // 50 ms. Level 0 would divide by zero, so the old period stays.
                if (progress > 0) {
                    stroberate = 500 / progress;

                }
                // Steady light to strobe happens only when a level above 0 is picked while the
                // light is on and no strobe is running. flashLightStatus is cleared before the
                // strobe is started through the helper for this API level.
                if (progresso > 0 && flashLightStatus && !flagstrobo) {
                    flashLightStatus = false;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        mCamOne.chamaStrobo();
                    } else {
                        mLolicam.chamaStroboL();
                    }
                }
                // Going from strobe back to steady light: strobeToSteady is raised and the strobe
                // call is made again. The code then waits one strobe period plus 1 ms before
                // flashon, which is 51 ms at level 10 and 501 ms at level 1. The sleep runs on the
                // thread that delivered the touch.
                if (progresso == 0 && flashLightStatus && flagstrobo) {
                    strobeToSteady = true;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        mCamOne.chamaStrobo();
                    } else {
                        mLolicam.chamaStroboL();
                    }

                    try {
                        Thread.sleep(stroberate + 1);
                        System.out.println("logd , entry" + stroberate + "5");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        mCamOne.flashon();
                    } else {
                        mLolicam.flashon();
                    }
                }
            }
        });
    }

    //endregion===============================
    private void cortext(int a) {
        // Turns label 0–10 green and leaves that label in textView. Any other value changes
        // nothing.
        switch (a) {
            case 0:
                textView = findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 1:
                textView = findViewById(R.id.textView1);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 2:
                textView = findViewById(R.id.textView2);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 3:
                textView = findViewById(R.id.textView3);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 4:
                textView = findViewById(R.id.textView4);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 5:
                textView = findViewById(R.id.textView5);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 6:
                textView = findViewById(R.id.textView6);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 7:
                textView = findViewById(R.id.textView7);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 8:
                textView = findViewById(R.id.textView8);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 9:
                textView = findViewById(R.id.textView9);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
            case 10:
                textView = findViewById(R.id.textView10);
                textView.setTextColor(Color.parseColor("#06a302"));
                break;
        }

    }

    /**
     * Same mapping as cortext, but it sets the grey default color. It is called with the old level
     * so that level's label stops standing out.
     */
    private void defaltcolor(int a) {
        switch (a) {
            case 0:
                textView = findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 1:
                textView = findViewById(R.id.textView1);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 2:
                textView = findViewById(R.id.textView2);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 3:
                textView = findViewById(R.id.textView3);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 4:
                textView = findViewById(R.id.textView4);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 5:
                textView = findViewById(R.id.textView5);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 6:
                textView = findViewById(R.id.textView6);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 7:
                textView = findViewById(R.id.textView7);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 8:
                textView = findViewById(R.id.textView8);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 9:
                textView = findViewById(R.id.textView9);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
            case 10:
                textView = findViewById(R.id.textView10);
                textView.setTextColor(Color.parseColor("#cacaca"));
                break;
        }

    }

    //endregion
    private void permissionsAndstartCam() {
        // The runtime-permission path is for API 23 and up; API 22 and below only check whether a
        // flash exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Because started is static, a true value at onCreate comes from an earlier instance
            // in the same process. The error is reported to Crashlytics unless fail is 3, fail1
            // records it, and the process is killed, which resets every static field.
            if (started) {
                if (fail != 3) {
                    Crashlytics.logException(new Exception("Erro000x000x000 - Erro Start later started."));
                }

                fail1();
                started = false;
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {

                hasCameraFlash = getApplicationContext().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


                // Without a flash feature, the button is disabled and fail1 marks the device,
                // which also turns off the rate prompt. On the granted path, checkpermission is
                // set before iniciar so flash clicks reach the camera.
                if (hasCameraFlash) {
                    boolean cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    if (cameraPermission) {
                        checkpermission = true;
                        iniciar();
                        System.out.println("logd , Is Enable aceess");

                    } else {
                        // permissaocamera only starts the request, after the alert once the user
                        // has denied it. The answer comes later in onRequestPermissionsResult. The
                        // check right after it only passes if the permission was granted in between.
                        permissaocamera();
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            System.out.println("logP 5");
                            checkpermission = true;
                            iniciar();
                        }

                        System.out.println("logd , Request Permission");
                    }
                } else {
                    Toast.makeText(this, getString(R.string.Noflash1), Toast.LENGTH_SHORT).show();
                    System.out.println("logd , No camera!");
                    fail1();
                    imageFlashlight.setEnabled(false);
                }
            }
        } else {
            hasCameraFlash = getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            if (!hasCameraFlash) {

                Toast.makeText(this, getString(R.string.Noflash), Toast.LENGTH_SHORT).show();
                System.out.println("logd , No camera!");
                fail1();
                imageFlashlight.setEnabled(false);

            } else {
                iniciar();
                System.out.println("logd , iniciate camera!");
            }

        }
    }

    /**
     * Solicitar permissão de acesso à câmera
     */
    private void permissaocamera() {
        // Requests the camera permission only when it is missing. If the user denied it before,
        // the explanation alert is shown and the request is made right away as well. Request code
        // 0 is not checked in onRequestPermissionsResult.
        int permissonCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissonCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                System.out.println("logP 3");
                showPermissionAlert();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                System.out.println("logP 4");
            }

        }
    }

    /**
     * Chama caso usuario clique em "Permitir" ou "Negar"
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores requestCode and grantResults and asks the system again. If the permission is now
        // granted, the camera helper is created; otherwise the explanation alert appears.
        System.out.println("logP 0");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("logP 1");
            checkpermission = true;
            iniciar();
        } else {
            System.out.println("logP 2");
            showPermissionAlert();
        }
    }

    private void showPermissionAlert() {
        // Title and message use the same Alertm string, and OK only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.Alertm));
        builder.setMessage(getString(R.string.Alertm));
        builder.setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
        System.out.println("logd don't have permission cam");

    }

    /**
     * Each call makes a new helper for this API level and replaces the field, passing the activity
     * to its constructor.
     */
    private void iniciar() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mCamOne = new CamOne(this);
        } else {
            mLolicam = new Lolicam(this);
        }


    }

    //endregion

    //region*********************************************activity states*****************************************
    @Override
    public void onBackPressed() {
        // true means a popup was open and has just been closed, so the press ends there and the
        // activity stays.
        if (closeAllPop()) {

        } else {
            // When the camera was started, the light is stopped the way it was started: a steady
            // light goes through flashoff and a running strobe through the strobe call, and then
            // the camera is released. Exceptions are only printed, so the back press still
            // completes.
            stopped = true;
            if (started) {
                started = false;

                if (flashLightStatus) {
                    if (progresso == 0) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            try {
                                mCamOne.flashoff();
                                mCamOne.stopPreviewAndFreeCamera();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            flashLightStatus = false;

                        } else {
                            try {
                                mLolicam.flashoff();
                                mLolicam.stopPreviewAndFreeCameraL();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            flashLightStatus = false;
                        }
                    } else {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            try {
                                mCamOne.chamaStrobo();
                                mCamOne.stopPreviewAndFreeCamera();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                mLolicam.chamaStroboL();
                                mLolicam.stopPreviewAndFreeCameraL();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        try {
                            mCamOne.stopPreviewAndFreeCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            mLolicam.stopPreviewAndFreeCameraL();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }


                }
                // After release, the bar, level and flags return to their defaults, and the
                // helper's flashimageonoff runs with flashLightStatus already false.
                strobeBar.setProgress(0);
                progresso = 0;
                pause = true;
                flashLightStatus = false;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        mCamOne.flashimageonoff();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mLolicam.flashimageonoff();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                System.out.println("Logd release camera from back button!");
                super.onBackPressed();
            } else {

                // Without a started camera, only the bar and the flags are reset before leaving.
                strobeBar.setProgress(0);
                progresso = 0;
                pause = true;
                flashLightStatus = false;
                super.onBackPressed();

            }

        }

    }


    @Override
    public void onStop() {

        super.onStop();

        // If the front light was open, closing it here also restores the window brightness.
        closeAllPop();

        // finish is requested here, but the method goes on, so the camera handling below still
        // runs.
        if (merror) {
            progresso = 0;
            pause = true;
            flashLightStatus = false;
            super.finish();

        }
        stopped = true;
        if (started) {
            // The camera is released and marked paused only while flashLightStatus is false. A lit
            // flash is not released here.
            if (!flashLightStatus) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        mCamOne.stopPreviewAndFreeCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mLolicam.stopPreviewAndFreeCameraL();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pause = true;
                System.out.println("Logd release camera from stop app!");
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    mCamOne.flashimageonoff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mLolicam.flashimageonoff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            pause = true;
            System.out.println("logd - Pausado");
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
        // pause with the light off means onStop or the back button released the camera, so it is
        // opened again: startCam up to API 22 and init above it.
        if (!flashLightStatus && pause) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    mCamOne.startCam();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mLolicam.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println("Logd iniciate camera from Restart!");

        } else {
            // needstop with the light on: the strobe is stopped, the level returns to 0 with its
            // label marked, and the camera is reopened. A failure while stopping the strobe
            // finishes the activity.
            if (needstop) {

                defaltcolor(progresso);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        mCamOne.chamaStrobo();
                    } catch (Exception e) {
                        finish();
                    }
                } else {
                    try {
                        mLolicam.chamaStroboL();
                    } catch (Exception e) {
                        finish();
                    }
                }

                strobeBar.setProgress(0);
                progresso = 0;
                cortext(progresso);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mCamOne.startCam();
                } else {
                    try {
                        mLolicam.init();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                needstop = false;
                System.out.println("Logd iniciate camera from Restart2!");
            } else {
                System.out.println("Logd entrou!");
                // The light kept running while stopped, so pause is cleared and only the button
                // image is updated.
                pause = false;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mCamOne.flashimageonoff();
                } else {
                    mLolicam.flashimageonoff();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides every open overlay, restoring brightness for the front light, and returns true if at
     * least one was open. onBackPressed uses the result to decide whether the press is consumed.
     * Views are looked up again each time because the fields may not be assigned yet.
     */
    private boolean closeAllPop() {
        boolean success = false;


        if (feedback_open) {
            findViewById(R.id.sendreportact).setVisibility(View.INVISIBLE);
            feedback_open = false;
            success = true;
        }
        if (shirt_open) {
            popup = findViewById(R.id.popup);
            popup.setVisibility(View.INVISIBLE);
            shirt_open = false;
            success = true;
        }
        if (rate_open) {
            popuprate = findViewById(R.id.popuprate);
            popuprate.setVisibility(View.INVISIBLE);
            rate_open = false;
            System.out.println("Entrou1");
            success = true;
        }
        if (front_open) {
            return_values();
            front = findViewById(R.id.front_act);
            front.setVisibility(View.INVISIBLE);
            front_open = false;
            System.out.println("Entrou1");
            success = true;
        }


        return success;
    }

    /**
     * Only moves the stage from 0 to 1, so a stage set by fail2 or fail3 is never lowered. It also
     * turns off the rate prompt through ratestop.
     */
    static void fail1() {
        if (fail == 0) {
            System.out.println("logd fail");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("fail", 1);
            editor.apply();
            fail = 1;
            ratestop();
        }
    }

    /**
     * Sets stage 2 with no check, even over stage 3.
     */
    static void fail2() {
        System.out.println("logd fail");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("fail", 2);
        editor.apply();
        fail = 2;
    }

    /**
     * Stage 3 also reports an exception to Crashlytics. permissionsAndstartCam skips its own
     * report when fail is 3.
     */
    static void fail3() {

        System.out.println("logd fail");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("fail", 3);
        editor.apply();
        fail = 3;
        Crashlytics.logException(new Exception("Erroback - Sucess after error IoI"));

    }

    //region =================================layout clicks and rewarded video=============================
    public void nothing(View v) {
        System.out.println("Ok");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the unlock overlay only while themes are still locked, sets adsok to false, and
        // starts the arrow hint. fadeOut1 waits 0 + 800 + 600 = 1400 ms and lasts 600 ms, and both
        // fades repeat until Bot_Shirt limits them.
        if (status_theme_aux < 3) {
            System.out.println("rewarded carregou");
            View unlockScreen = findViewById(R.id.UnlockLayout);
            unlockScreen.setVisibility(View.VISIBLE);
            adsok = false;
            ImageView seta = findViewById(R.id.seta);
            seta.setVisibility(View.VISIBLE);
            seta.setAnimation(fadeIn1);
            seta.setAnimation(fadeOut1);
            fadeIn1.setDuration(250);
            fadeOut1.setDuration(600);
            fadeOut1.setStartOffset(fadeIn1.getStartOffset() + 800 + 600);
            fadeIn1.setRepeatCount(Animation.INFINITE);
            fadeOut1.setRepeatCount(Animation.INFINITE);

        }

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        System.out.println("rewarded fechou");
        // A new ad is requested after each close so the unlock button has one ready again.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Stage 3 is persisted first, so the next onCreate skips Theme_Alarm_manager and the
        // unlock button. Every theme is then opened for this session and the overlay is hidden.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("status_theme", 3);
        editor.apply();
        status_theme_aux = 3;
        unlockitens();
        View unlockScreen = findViewById(R.id.UnlockLayout);
        unlockScreen.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("rewarded LeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        System.out.println("rewarded falhou");
        // With no rewarded ad, the shirt button goes back to running the interstitial step on
        // every click.
        adsok = true;
    }

    @Override
    public void onRewardedVideoCompleted() {

    }


    /**
     * Swaps the images of Img1–Img9 for l2 through l10, hides textdays1–3, opens all three groups,
     * and cancels the alarms with request codes 0, 1 and 2. A failure while cancelling is only
     * printed.
     */
    private void unlockitens() {

        ImageView img1 = findViewById(R.id.Img1);
        img1.setImageResource(R.drawable.l2);
        ImageView img2 = findViewById(R.id.Img2);
        img2.setImageResource(R.drawable.l3);
        ImageView img3 = findViewById(R.id.Img3);
        img3.setImageResource(R.drawable.l4);
        ImageView img4 = findViewById(R.id.Img4);
        img4.setImageResource(R.drawable.l5);
        ImageView img5 = findViewById(R.id.Img5);
        img5.setImageResource(R.drawable.l6);
        ImageView img6 = findViewById(R.id.Img6);
        img6.setImageResource(R.drawable.l7);
        ImageView img7 = findViewById(R.id.Img7);
        img7.setImageResource(R.drawable.l8);
        ImageView img8 = findViewById(R.id.Img8);
        img8.setImageResource(R.drawable.l9);
        ImageView img9 = findViewById(R.id.Img9);
        img9.setImageResource(R.drawable.l10);

        TextView text1 = findViewById(R.id.textdays1);
        text1.setVisibility(View.INVISIBLE);
        TextView text2 = findViewById(R.id.textdays2);
        text2.setVisibility(View.INVISIBLE);
        TextView text3 = findViewById(R.id.textdays3);
        text3.setVisibility(View.INVISIBLE);

        group_theme1 = true;
        group_theme2 = true;
        group_theme3 = true;
        try {
            CancelAlarm(0);
            CancelAlarm(1);
            CancelAlarm(2);
            System.out.println("Log Theme: ALARMES CANCELADOS");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * AlarmManager.cancel matches a PendingIntent by request code and an equal intent, so this
     * builds the same broadcast to BroadcastReceiverAux with the given code and flags 0 to cancel
     * a matching alarm. A missing AlarmManager skips the cancel, and any exception is only
     * printed.
     */
    private void CancelAlarm(int requestCode) {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, BroadcastReceiverAux.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    this, requestCode, intent, 0);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                System.out.println("Log Theme: Alarme cancelado de codigo: " + requestCode);
            }
        } catch (Exception e) {
            System.out.println("Log Theme: ALARMES não cancelado " + requestCode);
        }
    }

    //endregion
}
