/*
 * Runs at launch. It installs a splash handler suited to the platform version, applies the locale,
 * writes default settings on the first run, and copies stored configuration into static QuakeUtils
 * fields that Settings and other screens read. It then starts Services when notifications are
 * allowed and the service is not already running, launches Main and finishes. The keep-on-screen
 * condition holds until that final finish() call.
 */
package me.belmenix.earthquaketracker;

import compat.PermissionHelper;

import splash.SplashScreenHandler;
import splash.SplashHandler;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import base.BaseActivity;

import reporting.ErrorReporter;

import app.quake.QuakeUtils;

public class Splash extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // API 31 and above get SplashScreenHandler, and earlier versions get the base
        // SplashHandler. Both install and the keep condition run before super.onCreate.
        SplashHandler splashHandler;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            splashHandler = new SplashScreenHandler(this);
        else
            splashHandler = new SplashHandler(this);
        splashHandler.install();
        // The splash stays on screen until Splash has handed on to Main.
        splashHandler.setKeepOnScreenCondition(() -> !isFinishing());
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = getSharedPreferences("ZamyadEarthquakeTracker", MODE_PRIVATE);
        // Uses the same locale rule as Settings: the stored code when manual language is on,
        // otherwise the system language when it differs from the stored one.
        if (sharedPrefs.getBoolean("ManualLanguageStatus", false)) {
            String language = sharedPrefs.getString("ManualLanguage", "en");
            QuakeUtils.setActivityLocale(this, language);
        } else
            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals(sharedPrefs.getString("ManualLanguage", "en"))) {
                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                QuakeUtils.setActivityLocale(this, language);
            }
        setContentView(R.layout.activity_splash);

        ErrorReporter.getInstance().start();

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, for example
        // behind the status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Write the default settings on the first launch
        if (sharedPrefs.getBoolean("FirstTime", true)) {
            // FirstTime is cleared first so this block runs once. Each apply updates the in-memory
            // values at once, so Main and Settings in this process already see them. These
            // defaults differ from the read fallbacks in Settings: vibration, for instance, starts
            // true here but reads as false when absent.
            sharedPrefs.edit().putBoolean("FirstTime", false).apply();
            sharedPrefs.edit().putBoolean("ManualLanguageStatus", false).apply();
            sharedPrefs.edit().putString("ManualLanguage", "en").apply();
            sharedPrefs.edit().putBoolean("VibrationNotificationStatus", true).apply();
            sharedPrefs.edit().putBoolean("SoundNotificationStatus", false).apply();
            sharedPrefs.edit().putBoolean("BackgroundServicesStatus", true).apply();
            sharedPrefs.edit().putBoolean("VeryDangerousNotificationStatus", true).apply();
            sharedPrefs.edit().putBoolean("NearMeNotificationStatus", true).apply();
            // Both values sit on whole steps of the Settings seek bars: 250 / 50 - 1 = 4 and 1.5 /
            // 0.5 - 1 = 2.
            sharedPrefs.edit().putInt("NearMeDistanceValue", 250).apply();
            sharedPrefs.edit().putFloat("MagnitudeMinimumValue", 1.5f).apply();
            sharedPrefs.edit().putInt("DataKeepingDays", 7).apply();
            sharedPrefs.edit().putBoolean("MileSystemStatus", false).apply();
            sharedPrefs.edit().putBoolean("MapAnimationStatus", false).apply();
            sharedPrefs.edit().putBoolean("SatelliteMapStatus", false).apply();
            sharedPrefs.edit().putBoolean("EmergencyModeStatus", false).apply();
            sharedPrefs.edit().putBoolean("ShowMyCountryNotificationStatus", false).apply();
            sharedPrefs.edit().putBoolean("ShowMyCountryInNearMeStatus", false).apply();
        }
        // Static QuakeUtils fields are reloaded from preferences on every launch. The keys differ
        // from the field names, and each getter's second argument is used when the key is absent,
        // so the interstitial timer defaults to 3 h 0 min.
        QuakeUtils.interstitialTimerHours = sharedPrefs.getInt("admobTimerHour", 3);
        QuakeUtils.interstitialTimerMinutes = sharedPrefs.getInt("admobTimerMinute", 0);
        QuakeUtils.showBanner = sharedPrefs.getBoolean("admobStatusBanner", true);
        QuakeUtils.interstitialAdsEnabled = sharedPrefs.getBoolean("admobStatusInterstitial", true);
        QuakeUtils.interstitialClickCount = sharedPrefs.getInt("admobCounterInterstitial", 2);
        QuakeUtils.bannerAdUnitId = sharedPrefs.getString("admobIDBanner", "ca-app-pub-0000000000000000/0000000000");
        QuakeUtils.interstitialAdUnitId = sharedPrefs.getString("admobIDInterstitial", "ca-app-pub-0000000000000000/1111111111");
        QuakeUtils.emscEnabled = sharedPrefs.getBoolean("eugsStatus", true);
        QuakeUtils.irscEnabled = sharedPrefs.getBoolean("irgsStatus", false);
        QuakeUtils.usgsEnabled = sharedPrefs.getBoolean("usgsStatus", true);
        QuakeUtils.developerEmail = sharedPrefs.getString("developerMail", "support@mail.example");
        QuakeUtils.forceUpdate = sharedPrefs.getBoolean("forceUpdate", true);
        QuakeUtils.forceUpdateVersion = sharedPrefs.getFloat("forceUpdateVersion", 0.0f);
        QuakeUtils.appStoreLink = sharedPrefs.getString("appStoreLink", "https://play.google.com/store/apps/details?id=com.example.earthquaketracker");
        QuakeUtils.otherAppsUrl = sharedPrefs.getString("otherAppsURL", "https://play.google.com/store/apps/dev?id=0000000000000000000");
        QuakeUtils.emergencyRepeatSeconds = sharedPrefs.getLong("emergencyModeRepeatSecs", 45);
        QuakeUtils.autoUpdateRepeatMinutes = sharedPrefs.getLong("autoUpdateRepeatMins", 7);
        QuakeUtils.autoUpdateStepMinutes = sharedPrefs.getLong("autoUpdateStepsMins", 2);
        QuakeUtils.donationEnabled = sharedPrefs.getBoolean("donation", false);
        QuakeUtils.feedBaseUrl = sharedPrefs.getString("feedBaseUrl", "");
        try {
            // Below API 33 there is no runtime notification permission, so the service may start.
            // From API 33 on it starts only once POST_NOTIFICATIONS is granted, and in both cases
            // only when it is not already running.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || PermissionHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                if (!QuakeUtils.isServiceRunning(Splash.this))
                    startService(new Intent(Splash.this, Services.class));
            }
        } catch (Exception e) {
            // The failure is reported and not rethrown, so Main is still launched.
            ErrorReporter.getInstance().report(e);
        }
        startActivity(new Intent(this, Main.class));
        // After finish, isFinishing returns true, which ends the splash keep-on-screen condition.
        finish();
    }
}
