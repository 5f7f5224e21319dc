/*
 * Runs the app's main screen. onCreate builds a three-page swipeable pager under a wave header,
 * wires its buttons and search box to shared listener classes, and starts the background Services
 * when notifications are allowed. It also sets up consent, ads and remote configuration, and may
 * show rate, update or permission dialogs. Search mode is a header state that toggleSearchMode
 * flips, driven by the back key, the buttons and state restore. Public static flags and the search
 * text live for the whole process, and a fixed set of keys from them is written in
 * onSaveInstanceState and read back in onRestoreInstanceState. onCreate must fill the views and
 * progressBars before toggleSearchMode can run, and onResume replaces the periodic timers that
 * onDestroy cancels.
 */
package me.belmenix.earthquaketracker;

import compat.PermissionHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.scwang.wave.MultiWaveHeader;

import base.BaseActivity;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import listeners.ConfigListener;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import reporting.ErrorReporter;

import earthquake.ui.ClickListener;
import ui.MainDialogClickListener;
import earthquake.ui.CancelListener;
import earthquake.ui.ConnectionStatusTask;
import earthquake.ui.ConsentHandler;
import ui.InitListener;
import earthquake.ui.MainButtonListener;
import earthquake.ui.MainPageChangeListener;
import earthquake.ui.SearchTextWatcher;
import earthquake.ui.ProgressAnimationTask;
import earthquake.ui.WorldListFragment;
import ui.PagerAdapter;
import earthquake.ui.NearMeFragment;
import earthquake.ui.EarthquakeListFragment;
import earthquake.ui.DismissClickListener;

import app.quake.QuakeUtils;

/**
 * Public static fields here are shared by every instance in the process and survive recreation, so
 * onDestroy resets the search ones and bundle keys carry most of the rest. Instance fields hold
 * views, timers and dialogs that last only as long as this activity.
 */
public class Main extends BaseActivity {
    /**
     * Record which of world, dangerous and nearme have been marked in the current round;
     * markMagnitudeFinished clears all three together once each is set.
     */
    public static boolean worldMagnitudeMinimumFinished = false;
    public static boolean dangerousMagnitudeMinimumFinished = false;
    public static boolean nearmeMagnitudeMinimumFinished = false;
    public static boolean magnitudeAllFinished = false;
    /**
     * Static references, reassigned by every onCreate and started INVISIBLE there.
     */
    public static ConstraintLayout filterPanelOne, filterPanelTwo, filterPanelThree;
    /**
     * True while the header shows the search input. toggleSearchMode inverts it, onDestroy clears
     * it, and it is saved under the key searchMode.
     */
    public static boolean searchMode = false;
    /**
     * Saved and restored under the key nearmeDistanceHaveChange, not under its own name.
     */
    public static boolean distanceAllFinished = false;
    public static boolean worldNearmeDistanceFinished = false;
    public static boolean dangerousNearmeDistanceFinished = false;
    public static boolean nearmeNearmeDistanceFinished = false;
    /**
     * Period in seconds for the spinnerResetTimer and spinnerTimer tasks; onResume multiplies it
     * by 1000, so 1 gives 1000 ms.
     */
    public final long refreshSeconds = 1;
    public final int spinnerChance = 3;
    public final float spinnerAlpha = 0.1f;
    /**
     * Multiplied by 250 to give the titleStatusTimer period in ms, so 1 gives 250 ms.
     */
    public final long animationSpeed = 1;
    /**
     * Request code for the notification permission request made in onCreate;
     * onRequestPermissionsResult acts only on this code.
     */
    public final int permissionRequestCode = 777;
    /**
     * The only request code onActivityResult reacts to.
     */
    public final int notificationRequestCode = 888;
    /**
     * Divides the interval isIntervalElapsed computes for the banner key, so 12 makes the banner
     * gap one twelfth of the configured interstitial timer.
     */
    public final int bannerIntervalDivisor = 12;
    public final int interstitialIntervalDivisor = 1;
    /**
     * Only written by onRestoreInstanceState in this class, and saved under tabSelected.
     */
    public static int selectedTab;
    /**
     * searchText can become null after a restore if the bundle lacks its key.
     */
    public static String searchText = "", selectedText = "";
    /**
     * statusBarHeight stays 0 when the platform has no status_bar_height dimen.
     */
    public int statusBarHeight, selectedPage = -1;
    public ConstraintLayout adContainer;
    /**
     * The three interstitial values are saved under the adsInt keys; onResume shows the ad when
     * interstitialReady is true.
     */
    public static int interstitialCounter = 0;
    public static boolean interstitialMustShow = false;
    public static boolean interstitialReady = false;
    /**
     * When search mode is left, titleChanged picks title_changed over app_name for the title.
     */
    public boolean titleChanged = false;
    public boolean currentTimeOK = false;
    public boolean adsBannerClosed = false;
    public ConsentInformation consentInformation;
    public TextView titleView, subtitleView;
    public EditText searchInput;
    /**
     * Exactly twelve bars, filled in onCreate; toggleSearchMode walks every slot.
     */
    public ProgressBar[] progressBars;
    public Thread workerThread;
    /**
     * interstitialTimer is made once in onCreate; the other four timers are replaced on each
     * onResume and all five are cancelled in onDestroy.
     */
    public Timer interstitialTimer;
    public Timer spinnerResetTimer;
    public Timer spinnerTimer;
    public Timer titleStatusTimer;
    public Timer pendingSearchTimer;
    public AlertDialog updateDialog;
    public AlertDialog rateDialog;
    public AlertDialog permissionDialog;
    /**
     * Opened first in onCreate, because the locale choice, the rate counter and isIntervalElapsed
     * all read this file.
     */
    public SharedPreferences prefs;
    /**
     * snackbarShown is never reset in this instance, so the search instructions appear at most
     * once per activity.
     */
    public boolean snackbarShown = false;
    public boolean snackbarDismissed = false;

    /**
     * Sets the flag for the named source; any other name sets nothing, and repeating a name adds
     * nothing. When all three have been marked, in any order, the three flags and
     * magnitudeAllFinished are cleared so the next round starts empty. For example, world then
     * nearme leaves two flags set, and a later dangerous clears them all.
     */
    public static void markMagnitudeFinished(String item) {
        switch (item) {
            case "world":
                worldMagnitudeMinimumFinished = true;
                break;

            case "dangerous":
                dangerousMagnitudeMinimumFinished = true;
                break;

            case "nearme":
                nearmeMagnitudeMinimumFinished = true;
                break;
        }
        if (worldMagnitudeMinimumFinished && dangerousMagnitudeMinimumFinished && nearmeMagnitudeMinimumFinished) {
            worldMagnitudeMinimumFinished = false;
            dangerousMagnitudeMinimumFinished = false;
            nearmeMagnitudeMinimumFinished = false;
            magnitudeAllFinished = false;
        }
    }

    /**
     * Same round tracking as markMagnitudeFinished, applied to the near-me distance flags and
     * ending with distanceAllFinished cleared.
     */
    public static void markDistanceFinished(String item) {
        switch (item) {
            case "world":
                worldNearmeDistanceFinished = true;
                break;

            case "dangerous":
                dangerousNearmeDistanceFinished = true;
                break;

            case "nearme":
                nearmeNearmeDistanceFinished = true;
                break;
        }
        if (worldNearmeDistanceFinished && dangerousNearmeDistanceFinished && nearmeNearmeDistanceFinished) {
            worldNearmeDistanceFinished = false;
            dangerousNearmeDistanceFinished = false;
            nearmeNearmeDistanceFinished = false;
            distanceAllFinished = false;
        }
    }

    /**
     * Only notificationRequestCode acts, and only if the notification permission is now granted;
     * any other result goes to super and nothing else happens.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A running service is stopped before the start, so it starts over.
        if (requestCode == this.notificationRequestCode && PermissionHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            if (QuakeUtils.isServiceRunning(this)) {
                stopService(new Intent(this, Services.class));
            }
            startService(new Intent(this, Services.class));
        }
    }

    @Override
    public final void onBackPressed() {
        // In search mode the first back clears the text and the second leaves search mode. Outside
        // it, back steps one page toward index 0 (world), and only on that page does it finish
        // as usual.
        if (searchMode) {
            if (!searchInput.getText().toString().equals("")) {
                searchInput.setText("");
            } else {
                toggleSearchMode();
            }
        } else {
            RtlViewPager viewPager = findViewById(R.id.pager);
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The prefs are opened first because the locale choice reads them. Every view lookup below
     * depends on setContentView having run first.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.prefs = getSharedPreferences("ZamyadEarthquakeTracker", MODE_PRIVATE);
        // A manual language choice wins, defaulting to en. Otherwise the system language is
        // applied only when it differs from the stored ManualLanguage (en if unset). So with a
        // system language of de and nothing stored, de is applied; with en, no locale call is
        // made.
        if (this.prefs.getBoolean("ManualLanguageStatus", false)) {
            QuakeUtils.setActivityLocale(this, this.prefs.getString("ManualLanguage", "en"));
        } else if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals(this.prefs.getString("ManualLanguage", "en"))) {
            QuakeUtils.setActivityLocale(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        }
        setContentView(R.layout.activity_main);
        // ErrorReporter is initialized before any report call below.
        ErrorReporter.getInstance().init();
        // An exception from the permission check or the service start is reported, and onCreate
        // goes on.
        try {
            // Below API 33 there is no runtime notification permission, so only the running check
            // gates the start.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || PermissionHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                if (!QuakeUtils.isServiceRunning(this)) {
                    startService(new Intent(this, Services.class));
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        // getIdentifier returns 0 when the dimen does not exist; then the inflated sizes are kept
        // and statusBarHeight stays 0.
        int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResId > 0) {
            this.statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
            findViewById(R.id.statusBarBackground).getLayoutParams().height = this.statusBarHeight;
            ((MultiWaveHeader) findViewById(R.id.header)).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.header_height) + this.statusBarHeight;
            RtlViewPager pagerView = findViewById(R.id.pager);
            ViewGroup.MarginLayoutParams pagerMargins = (ViewGroup.MarginLayoutParams) pagerView.getLayoutParams();
            // The header grows by the status bar height while the pager's top margin shrinks by
            // it, so the pager keeps its place. For example, with a 24 px bar and a 200 px margin,
            // the margin becomes 176 px.
            pagerMargins.setMargins(0, getResources().getDimensionPixelSize(R.dimen.main_menu_margin_top) - this.statusBarHeight, 0, 0);
            pagerView.setLayoutParams(pagerMargins);
        }
        getResources().getConfiguration().getLayoutDirection();
        // The worker thread runs nothing.
        this.workerThread = new Thread(() -> { });
        this.workerThread.start();
        // The consent update is asynchronous, so consent may still be unresolved while the rest of
        // onCreate runs.
        ConsentRequestParameters consentParameters = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        ConsentHandler consentHandler = new ConsentHandler(this);
        // On success the handler loads the consent form; a failed update leaves GDPR_Allow as it is.
        this.consentInformation.requestConsentInfoUpdate(this, consentParameters, consentHandler, formError -> { });
        MobileAds.initialize(this, new InitListener());
        // isIntervalElapsed writes the current time when it returns true or when no time is stored
        // yet. So on the very first launch it only starts the clock, and no banner is made.
        this.adContainer = findViewById(R.id.banner);
        this.adContainer.setVisibility(View.GONE);
        // The banner container stays GONE unless the banner interval has elapsed. That interval is
        // divided by bannerIntervalDivisor (12).
        if (QuakeUtils.showBanner && isIntervalElapsed("Ads_Banner_Latest_Show_Time", this.bannerIntervalDivisor)) {
            RelativeLayout bannerContainer = findViewById(R.id.adBannerContainer);
            // The AdView goes into the static QuakeUtils.bannerAd, replacing any earlier one, and
            // the container is made visible once loading has begun.
            QuakeUtils.bannerAd = new AdView(this);
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            AdRequest adRequest = requestBuilder.build();
            QuakeUtils.bannerAd.setAdSize(AdSize.BANNER);
            QuakeUtils.bannerAd.setAdUnitId(QuakeUtils.bannerAdUnitId);
            bannerContainer.addView(QuakeUtils.bannerAd);
            QuakeUtils.bannerAd.loadAd(adRequest);
            this.adContainer.setVisibility(View.VISIBLE);
        }
        // The filter panels start INVISIBLE, and searchFilter stays GONE until toggleSearchMode
        // enters search mode.
        filterPanelOne = findViewById(R.id.filterpanel_one);
        filterPanelTwo = findViewById(R.id.filterpanel_two);
        filterPanelThree = findViewById(R.id.filterpanel_three);
        filterPanelOne.setVisibility(View.INVISIBLE);
        filterPanelTwo.setVisibility(View.INVISIBLE);
        filterPanelThree.setVisibility(View.INVISIBLE);
        findViewById(R.id.searchFilter).setVisibility(View.GONE);
        this.titleView = findViewById(R.id.titletext);
        this.subtitleView = findViewById(R.id.subtext);
        this.subtitleView.setVisibility(View.INVISIBLE);
        RtlViewPager rtlPager = findViewById(R.id.pager);
        // fragments and titles are filled in step, so index i of each list belongs to the same
        // page.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        SmartTabLayout mainTabs = findViewById(R.id.viewpagertab);
        WorldListFragment worldListFragment = new WorldListFragment();
        String worldListTitle = getString(R.string.title_setting);
        // The page order is fixed: 0 world, 1 earthquake list, 2 near me. onBackPressed counts
        // down toward page 0.
        pagerAdapter.fragments.add(worldListFragment);
        pagerAdapter.titles.add(worldListTitle);
        EarthquakeListFragment earthquakeListFragment = new EarthquakeListFragment();
        String earthquakeListTitle = getString(R.string.title_quake_sites);
        pagerAdapter.fragments.add(earthquakeListFragment);
        pagerAdapter.titles.add(earthquakeListTitle);
        NearMeFragment nearMeFragment = new NearMeFragment();
        String nearMeTitle = getString(R.string.title_near_me);
        pagerAdapter.fragments.add(nearMeFragment);
        pagerAdapter.titles.add(nearMeTitle);
        // With three pages, a limit of 3 keeps every page's fragment alive while swiping.
        rtlPager.setOffscreenPageLimit(3);
        rtlPager.setAdapter(pagerAdapter);
        rtlPager.addOnPageChangeListener(new MainPageChangeListener(this));
        mainTabs.setViewPager(rtlPager);
        // One MainButtonListener class serves five buttons, and the second argument differs per
        // button: 0 search, 1 close, 2 search back, 3 filter, 4 clear search.
        findViewById(R.id.btn_search).setOnClickListener(new MainButtonListener(this, 0));
        // Length and slot order are fixed here. toggleSearchMode shows or hides every slot, so
        // each one must be assigned.
        this.progressBars = new ProgressBar[12];
        this.progressBars[0] = findViewById(R.id.progressWorldMagnitude);
        this.progressBars[1] = findViewById(R.id.progressDangerousMagnitude);
        this.progressBars[2] = findViewById(R.id.progressEuropeMagnitude);
        this.progressBars[3] = findViewById(R.id.progressAsiaMagnitude);
        this.progressBars[4] = findViewById(R.id.progressAfricaMagnitude);
        this.progressBars[5] = findViewById(R.id.progressAustraliaMagnitude);
        this.progressBars[6] = findViewById(R.id.progressNorthAmericaMagnitude);
        this.progressBars[7] = findViewById(R.id.progressSouthAmericaMagnitude);
        this.progressBars[8] = findViewById(R.id.progressAntarcticaMagnitude);
        this.progressBars[9] = findViewById(R.id.progressAtlanticMagnitude);
        this.progressBars[10] = findViewById(R.id.progressIndianMagnitude);
        this.progressBars[11] = findViewById(R.id.progressPacificMagnitude);
        findViewById(R.id.btn_close).setOnClickListener(new MainButtonListener(this, 1));
        findViewById(R.id.btn_searchback).setOnClickListener(new MainButtonListener(this, 2));
        findViewById(R.id.btn_filter).setOnClickListener(new MainButtonListener(this, 3));
        ImageView imageClear = findViewById(R.id.btn_img_clearsearch);
        this.searchInput = findViewById(R.id.searchInput);
        // The watcher also receives the clear icon so it can act on it as the text changes.
        this.searchInput.addTextChangedListener(new SearchTextWatcher(this, imageClear));
        findViewById(R.id.btn_clearsearch).setOnClickListener(new MainButtonListener(this, 4));
        this.interstitialTimer = new Timer();
        // Mode 0 of ProgressAnimationTask starts at once and repeats each second on the Timer's
        // own thread, not the UI thread.
        this.interstitialTimer.scheduleAtFixedRate(new ProgressAnimationTask(this, 0), 0, 1000);
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder fetchSettings = new FirebaseRemoteConfigSettings.Builder();
        // A fetch times out after 60 s, and a fetched config counts as fresh for 60 s before
        // another network fetch is made.
        fetchSettings.setFetchTimeoutInSeconds(60);
        fetchSettings.setMinimumFetchIntervalInSeconds(60);
        firebaseRemoteConfig.setConfigSettingsAsync(fetchSettings.build());
        // Filled from R.xml.firebase_defaults, where each entry element holds a key child and a
        // value child.
        HashMap defaults = new HashMap();
        // Read the key/value defaults from the XML resource
        try {
            Resources resources = getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlPullParser xml = resources.getXml(R.xml.firebase_defaults);
                String key = null;
                String value = null;
                String currentTag = null;
                // Walks the parser events until END_DOCUMENT. currentTag tracks the open tag so a
                // TEXT event knows whether it is a key or a value. It is cleared on every end tag,
                // so text after a closing tag is ignored.
                for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // On each closing entry both parts must have been seen; an entry missing
                        // either is logged and dropped. key and value are reset after every entry
                        // so one entry's text never carries into the next. A repeated key
                        // overwrites the earlier value in the map.
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        currentTag = null;
                    } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                        int tagIndex;
                        // A hash test followed by equals picks the slot: a tag named key gives 0
                        // and one named value gives 1. Any other name gives -1 and a warning.
                        if (currentTag.hashCode() != 106079) {
                            if (currentTag.hashCode() == 111972721 && currentTag.equals("value")) {
                                tagIndex = 1;
                            } else {
                                tagIndex = -1;
                            }
                        } else if (currentTag.equals("key")) {
                            tagIndex = 0;
                        } else {
                            tagIndex = -1;
                        }
                        if (tagIndex == 0) {
                            key = xml.getText();
                        } else if (tagIndex == 1) {
                            value = xml.getText();
                        } else {
                            Log.w("FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML.");
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops the walk but keeps the entries read so far; they are still set
            // as defaults below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        // Defaults are set before fetchAndActivate. The listener is registered with this activity,
        // so the Tasks API drops it when the activity stops.
        firebaseRemoteConfig.setDefaultsAsync(defaults);
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new ConfigListener(this, firebaseRemoteConfig));
        // Counts onCreate calls, recreations included, until appRateShown is set. Calls 1 to 4
        // only count, and call 5 shows the dialog. Call 6 stores 0, so call 7 stores 1 and the
        // dialog returns on call 11.
        if (!this.prefs.getBoolean("appRateShown", false)) {
            int appRunsCounter = this.prefs.getInt("appRunsCounter", 0) + 1;
            this.prefs.edit().putInt("appRunsCounter", appRunsCounter).apply();
            if (appRunsCounter == 5) {
                this.rateDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
                this.rateDialog.setTitle(getString(R.string.dialog_rate_header));
                this.rateDialog.setMessage(getString(R.string.dialog_rate_message));
                // Rate and later go to MainDialogClickListener with indices 0 and 1; cancel uses
                // DismissClickListener.
                this.rateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_rate), new MainDialogClickListener(this, 0));
                this.rateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DismissClickListener(1));
                this.rateDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.btn_later), new MainDialogClickListener(this, 1));
                this.rateDialog.show();
            } else if (appRunsCounter > 5) {
                this.prefs.edit().putInt("appRunsCounter", 0).apply();
            }
        }
        if (QuakeUtils.forceUpdate) {
            try {
                // versionName must parse as a plain number such as "2.5". A value like "2.5.1"
                // throws, is reported, and no dialog is shown.
                double installedVersion = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                // The update dialog appears only when QuakeUtils.forceUpdateVersion is greater than
                // the parsed version.
                if (QuakeUtils.forceUpdateVersion > installedVersion) {
                    this.updateDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
                    this.updateDialog.setTitle(getString(R.string.dialog_update_header));
                    this.updateDialog.setMessage(getString(R.string.dialog_update_message));
                    this.updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_update), new MainDialogClickListener(this, 2));
                    // The cancel listener covers the dialog being dismissed by back or an outside
                    // touch rather than by its button.
                    this.updateDialog.setOnCancelListener(new CancelListener(this, 0));
                    this.updateDialog.show();
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SharedPreferences sharedPreferences = this.prefs;
            // On API 33 and up, the request is made only if at least one notification-type
            // preference is on and the permission is missing. The answer arrives in
            // onRequestPermissionsResult under permissionRequestCode.
            if ((sharedPreferences.getBoolean("BackgroundServicesStatus", false) || sharedPreferences.getBoolean("NearMeNotificationStatus", false) || sharedPreferences.getBoolean("ShowMyCountryNotificationStatus", false) || sharedPreferences.getBoolean("VeryDangerousNotificationStatus", false)) && PermissionHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, this.permissionRequestCode);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The static search state outlives this instance, so it is cleared to keep the next
        // instance from starting in search mode.
        searchMode = false;
        searchText = "";
        // Each cleanup step has its own try, so one failure never skips the rest. spinnerResetTimer,
        // spinnerTimer, titleStatusTimer and pendingSearchTimer exist only once onResume has run; before that,
        // their exceptions are caught here.
        try {
            this.workerThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These two cleanup steps always fail with a NullPointerException
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // interstitialTimer was made in onCreate, so unlike the next four it is present even
            // if onResume never ran.
            this.interstitialTimer.cancel();
            this.interstitialTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.spinnerResetTimer.cancel();
            this.spinnerResetTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.spinnerTimer.cancel();
            this.spinnerTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.titleStatusTimer.cancel();
            this.titleStatusTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.pendingSearchTimer.cancel();
            this.pendingSearchTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Services.appVisible = false;
        Dialog rate = this.rateDialog;
        if (rate != null && rate.isShowing()) {
            this.rateDialog.dismiss();
        }
        Dialog permission = this.permissionDialog;
        if (permission == null || !permission.isShowing()) {
            return;
        }
        this.permissionDialog.dismiss();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment receives every result first, whatever its request code.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Only this activity's code counts, and an empty result array does nothing. Only the first
        // entry is read, since the request asks for a single permission.
        if (requestCode == this.permissionRequestCode && grantResults.length > 0) {
            // A denial shows a dialog whose OK and cancel use MainDialogClickListener indices 3
            // and 4. A grant falls through to restart Services the same way onActivityResult does.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                try {
                    this.permissionDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
                    this.permissionDialog.setTitle(getString(R.string.gps_permission_header));
                    this.permissionDialog.setMessage(getString(R.string.gps_permission_message));
                    this.permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok), new MainDialogClickListener(this, 3));
                    this.permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new MainDialogClickListener(this, 4));
                    this.permissionDialog.show();
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                return;
            }
            if (QuakeUtils.isServiceRunning(this)) {
                stopService(new Intent(this, Services.class));
            }
            startService(new Intent(this, Services.class));
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Reads back the keys onSaveInstanceState writes, under the same names.
        selectedTab = bundle.getInt("tabSelected", 0);
        distanceAllFinished = bundle.getBoolean("nearmeDistanceHaveChange", false);
        worldNearmeDistanceFinished = bundle.getBoolean("worldNearmeDistanceFinished", false);
        dangerousNearmeDistanceFinished = bundle.getBoolean("dangerousNearmeDistanceFinished", false);
        nearmeNearmeDistanceFinished = bundle.getBoolean("nearmeNearmeDistanceFinished", false);
        worldMagnitudeMinimumFinished = bundle.getBoolean("worldMagnitudeMinimumFinished", false);
        dangerousMagnitudeMinimumFinished = bundle.getBoolean("dangerousMagnitudeMinimumFinished", false);
        nearmeMagnitudeMinimumFinished = bundle.getBoolean("nearmeMagnitudeMinimumFinished", false);
        searchMode = bundle.getBoolean("searchMode", false);
        searchText = bundle.getString("searchText");
        this.titleChanged = bundle.getBoolean("titleChanged", false);
        this.currentTimeOK = bundle.getBoolean("currentTimeOK", false);
        this.adsBannerClosed = bundle.getBoolean("adsBannerIsClosed", false);
        interstitialCounter = bundle.getInt("adsIntCounter", 0);
        interstitialMustShow = bundle.getBoolean("adsIntMustShow", false);
        interstitialReady = bundle.getBoolean("adsIntReady", false);
        if (searchMode) {
            // searchMode is forced false so toggleSearchMode takes its entering branch, which
            // resizes the header, shows the input and sets the flag true again. Since
            // snackbarShown is not saved, the instructions snackbar shows again after recreation.
            searchMode = false;
            toggleSearchMode();
            // The field's own state is not saved, so it is given the restored text.
            this.searchInput.setText(searchText);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // The flag is cleared before show, so a show that throws is not retried on the next
            // resume.
            if (interstitialReady && QuakeUtils.interstitialAd != null) {
                interstitialReady = false;
                try {
                    QuakeUtils.interstitialAd.show(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().report(e);
                }
            }
            try {
                // Old timers are cancelled before new ones are made, so each kind has one live
                // Timer however often onResume runs.
                if (this.spinnerResetTimer != null) {
                    this.spinnerResetTimer.cancel();
                    this.spinnerResetTimer.purge();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (this.spinnerTimer != null) {
                    this.spinnerTimer.cancel();
                    this.spinnerTimer.purge();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.spinnerResetTimer = new Timer();
            // Mode 1 begins after 1 s and mode 2 after 3 s, both repeating every refreshSeconds *
            // 1000 = 1000 ms.
            this.spinnerResetTimer.scheduleAtFixedRate(new ProgressAnimationTask(this, 1), 1000, this.refreshSeconds * 1000);
            this.spinnerTimer = new Timer();
            this.spinnerTimer.scheduleAtFixedRate(new ProgressAnimationTask(this, 2), 3000, this.refreshSeconds * 1000);
            try {
                // On the first resume titleStatusTimer is still null; the exception is caught
                // here, and the new Timer below is made either way.
                this.titleStatusTimer.cancel();
                this.titleStatusTimer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.titleStatusTimer = new Timer();
            // ConnectionStatusTask starts at once and repeats every animationSpeed * 250 = 250 ms.
            this.titleStatusTimer.scheduleAtFixedRate(new ConnectionStatusTask(this), 0, this.animationSpeed * 250);
            try {
                if (this.pendingSearchTimer != null) {
                    this.pendingSearchTimer.cancel();
                    this.pendingSearchTimer.purge();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.pendingSearchTimer = new Timer();
            // Mode 3 starts at once and repeats every 100 ms.
            this.pendingSearchTimer.scheduleAtFixedRate(new ProgressAnimationTask(this, 3), 0, 100L);
            // Each attached fragment has onResume called directly from here as well.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onResume();
            }
            Services.appVisible = true;
        } catch (Exception e) {
            // Any exception in the block above is reported, and the activity replaces itself with
            // Restart.
            ErrorReporter.getInstance().report(e);
            startActivity(new Intent(this, Restart.class));
            finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.clear();
        }
        // The activity's own state (its fragments included) goes into a bundle that is dropped,
        // so the pages are always made anew; only the keys below are kept.
        super.onSaveInstanceState(new Bundle());
        // Key names must match the reads in onRestoreInstanceState. magnitudeAllFinished,
        // selectedPage and the snackbar flags are not among them.
        bundle.putInt("tabSelected", selectedTab);
        bundle.putBoolean("nearmeDistanceHaveChange", distanceAllFinished);
        bundle.putBoolean("worldNearmeDistanceFinished", worldNearmeDistanceFinished);
        bundle.putBoolean("dangerousNearmeDistanceFinished", dangerousNearmeDistanceFinished);
        bundle.putBoolean("nearmeNearmeDistanceFinished", nearmeNearmeDistanceFinished);
        bundle.putBoolean("worldMagnitudeMinimumFinished", worldMagnitudeMinimumFinished);
        bundle.putBoolean("dangerousMagnitudeMinimumFinished", dangerousMagnitudeMinimumFinished);
        bundle.putBoolean("nearmeMagnitudeMinimumFinished", nearmeMagnitudeMinimumFinished);
        bundle.putBoolean("searchMode", searchMode);
        bundle.putString("searchText", searchText);
        bundle.putBoolean("titleChanged", this.titleChanged);
        bundle.putBoolean("currentTimeOK", this.currentTimeOK);
        bundle.putBoolean("adsBannerIsClosed", this.adsBannerClosed);
        bundle.putInt("adsIntCounter", interstitialCounter);
        bundle.putBoolean("adsIntMustShow", interstitialMustShow);
        bundle.putBoolean("adsIntReady", interstitialReady);
    }

    /**
     * Decides whether a timed ad may show now; when it may, it stores the current time under
     * adsPrefKey, so a true answer also restarts the interval. With GDPR_Allow false it returns
     * false and writes nothing; an unset GDPR_Allow counts as true.
     */
    public final boolean isIntervalElapsed(String adsPrefKey, int intervalDivisor) {
        if (!this.prefs.getBoolean("GDPR_Allow", true)) {
            return false;
        }
        boolean canShowAd = false;
        try {
            // Times are stored as text with one-second resolution and US-locale digits.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
            String storedDate = this.prefs.getString(adsPrefKey, null);
            // The current time is formatted and later reparsed, so both sides of the comparison
            // are cut to whole seconds.
            String currentDate = dateFormat.format(new Date(System.currentTimeMillis()));
            if (storedDate != null) {
                Date lastDate = dateFormat.parse(storedDate);
                // This is an int product, so it stays in range only while interstitialTimerHours is at most 596.
                int hoursMs = QuakeUtils.interstitialTimerHours * 3600000;
                // The interval in ms is (interstitialTimerMinutes minutes + interstitialTimerHours hours) divided by
                // intervalDivisor, all in int arithmetic. With interstitialTimerMinutes 30, interstitialTimerHours 2 and
                // divisor 12 it is (1,800,000 + 7,200,000) / 12 = 750,000 ms, or 12.5 minutes.
                // A divisor of 0 throws ArithmeticException, and the catch turns that into
                // false.
                int intervalMs = (QuakeUtils.interstitialTimerMinutes * 60000 + hoursMs) / intervalDivisor;
                Objects.requireNonNull(lastDate);
                lastDate.setTime(lastDate.getTime() + intervalMs);
                Date now = dateFormat.parse(currentDate);
                Objects.requireNonNull(now);
                // Equal times count as elapsed. For example, with stored time T and a 750,000 ms
                // interval, a call at T plus 12 minutes returns false and keeps T; a call at T
                // plus 13 minutes returns true and stores the new time.
                if (now.compareTo(lastDate) >= 0) {
                    this.prefs.edit().putString(adsPrefKey, currentDate).apply();
                    canShowAd = true;
                }
            } else {
                // With no stored time, the current time is stored and the answer stays false, so
                // the first call only starts the clock.
                this.prefs.edit().putString(adsPrefKey, currentDate).apply();
            }
        } catch (Exception e) {
            // A stored string that will not parse, a null parse result or an arithmetic error is
            // reported and yields false.
            ErrorReporter.getInstance().report(e);
        }
        return canShowAd;
    }

    /**
     * Switches the header between its normal and search layouts according to the static
     * searchMode, then inverts the flag; the header and pager fade in on both paths. Leaving
     * search empties and hides the input, hides the keyboard, and restores the logo, tabs,
     * progress bars and title. Entering enlarges the header, focuses the input, asks for the
     * keyboard, and shows the back and filter controls.
     */
    public final void toggleSearchMode() {
        MultiWaveHeader mainHeader = findViewById(R.id.header);
        RtlViewPager mainPager = findViewById(R.id.pager);
        SmartTabLayout mainTabs = findViewById(R.id.viewpagertab);
        ImageView appLogo = findViewById(R.id.applogo);
        ImageView searchIcon = findViewById(R.id.btn_img_search);
        View searchEnableBtn = findViewById(R.id.btn_search);
        ImageView closeIcon = findViewById(R.id.btn_img_close);
        View closeBtn = findViewById(R.id.btn_close);
        ImageView backIcon = findViewById(R.id.btn_img_back);
        View searchDisableBtn = findViewById(R.id.btn_searchback);
        ImageView filterIcon = findViewById(R.id.btn_img_filter);
        View filterBtn = findViewById(R.id.btn_filter);
        ConstraintLayout searchFilter = findViewById(R.id.searchFilter);
        ViewGroup.LayoutParams headerParams = mainHeader.getLayoutParams();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        YoYo.with(Techniques.FadeIn).duration(250).repeat(0).playOn(mainHeader);
        YoYo.with(Techniques.FadeIn).duration(250).repeat(0).playOn(mainPager);
        if (searchMode) {
            // Both header heights add statusBarHeight, matching the height onCreate set.
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.header_height) + this.statusBarHeight;
            mainHeader.setLayoutParams(headerParams);
            appLogo.setVisibility(View.VISIBLE);
            for (ProgressBar progressBar : this.progressBars) {
                progressBar.setVisibility(View.VISIBLE);
            }
            mainTabs.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).duration(250).repeat(0).playOn(mainTabs);
            this.searchInput.setVisibility(View.INVISIBLE);
            // Setting the text fires SearchTextWatcher like any other edit.
            this.searchInput.setText("");
            inputMethodManager.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
            searchEnableBtn.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).duration(250).repeat(0).playOn(searchIcon);
            closeBtn.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).duration(250).repeat(0).playOn(closeIcon);
            YoYo.with(Techniques.FadeOutDown).duration(250).repeat(0).playOn(backIcon);
            backIcon.setVisibility(View.GONE);
            searchDisableBtn.setVisibility(View.GONE);
            YoYo.with(Techniques.BounceInDown).duration(500).repeat(0).playOn(this.titleView);
            if (this.titleChanged) {
                this.titleView.setText(getString(R.string.title_changed));
            } else {
                this.titleView.setText(getString(R.string.app_name));
            }
            YoYo.with(Techniques.FadeOutDown).duration(250).repeat(0).playOn(filterIcon);
            filterIcon.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeOutDown).duration(250).repeat(0).playOn(filterBtn);
            filterBtn.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeOutDown).duration(350).repeat(0).playOn(searchFilter);
            searchFilter.setVisibility(View.GONE);
            searchMode = false;
        } else {
            // The search layout uses header_height_big in place of header_height.
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.header_height_big) + this.statusBarHeight;
            mainHeader.setLayoutParams(headerParams);
            appLogo.setVisibility(View.INVISIBLE);
            for (ProgressBar progressBar : this.progressBars) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            YoYo.with(Techniques.FadeOutUp).duration(250).repeat(0).playOn(mainTabs);
            mainTabs.setVisibility(View.INVISIBLE);
            this.searchInput.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(250).repeat(0).playOn(this.searchInput);
            this.searchInput.requestFocus();
            inputMethodManager.showSoftInput(this.searchInput, InputMethodManager.SHOW_IMPLICIT);
            YoYo.with(Techniques.FadeOutDown).duration(250).repeat(0).playOn(searchIcon);
            searchIcon.setVisibility(View.GONE);
            searchEnableBtn.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeOutDown).duration(250).repeat(0).playOn(closeIcon);
            closeIcon.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
            searchDisableBtn.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(250).repeat(0).playOn(backIcon);
            YoYo.with(Techniques.BounceInDown).duration(500).repeat(0).playOn(this.titleView);
            this.titleView.setText(getString(R.string.title_searching));
            // The subtitle is hidden on entry and is not made visible again on exit by this
            // method.
            this.subtitleView.setVisibility(View.INVISIBLE);
            filterIcon.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(250).repeat(0).playOn(filterIcon);
            filterBtn.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(250).repeat(0).playOn(filterBtn);
            searchFilter.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(350).repeat(0).playOn(searchFilter);
            // The snackbar is indefinite, so it stays until its action is pressed. Because
            // snackbarShown becomes true below and is never reset, it appears only on the first
            // entry in this instance.
            if (!this.snackbarShown && !this.snackbarDismissed) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.instructions_messages, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.snackbar_dismiss, new ClickListener(snackbar, 0));
                snackbar.show();
            }
            this.snackbarShown = true;
            this.snackbarDismissed = false;
            searchMode = true;
        }
    }
}
