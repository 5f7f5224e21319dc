/*
 * Builds the settings screen. It applies the chosen or system locale, inflates the layout, then
 * binds each switch, seek bar and spinner to a listener class and seeds that control from shared
 * preferences. Each listener is attached before the stored value is pushed into its control, so
 * restoring a value can fire the listener. The public restoring flags stay true during that push
 * and are cleared right after, and the listeners that receive this activity can read them. Tapping
 * a row container hands its switch or spinner to a small listener class. Leaving goes through
 * goBackToMain, which either uses the inherited back handling when Main is running in a task or
 * closes after a short delay.
 */
package me.belmenix.earthquaketracker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.scwang.wave.MultiWaveHeader;

import base.BaseActivity;

import util.PreferenceUtils;

import java.util.List;
import java.util.Locale;

import earthquake.ui.SwitchToggleListener;
import earthquake.ui.SettingsToggleListener;
import earthquake.ui.LanguageToggleListener;
import earthquake.ui.SpinnerClickListener;
import earthquake.ui.SettingsSwitchListener;
import earthquake.ui.PressStateScheduler;
import earthquake.ui.LanguageSelectionListener;
import earthquake.ui.SeekBarChangeListener;
import earthquake.ui.DataKeepingSpinnerListener;
import earthquake.ui.ActionRunner;
import earthquake.ui.SettingsClickListener;
import earthquake.ui.CheckedChangeListener;

import app.quake.QuakeUtils;

import reporting.ErrorReporter;

public class Settings extends BaseActivity {

    /**
     * Every flag starts true, and onCreate clears each one just after its control has been seeded.
     * restoringManualLanguage is cleared only when manual language is off in preferences, so with
     * it on it stays true for the life of the activity.
     */
    public boolean restoringManualLanguage = true;
    public boolean skipLanguageSelection = true;
    public boolean restoringBackgroundServices = true;
    public boolean restoringVibration = true;
    public boolean restoringNearMeCountry = true;
    public boolean restoringNearMeDistance = true;
    public boolean restoringMagnitudeMinimum = true;
    public boolean restoringMileSystem = true;
    public boolean restoringMapAnimation = true;
    public boolean restoringSatelliteMap = true;
    public boolean restoringEmergencyMode = true;
    public boolean skipMileDialog = false;

    /**
     * Distance per seek bar step. onCreate maps a stored distance d to progress d / 50 - 1, so 250
     * becomes 4 and the fallback of 50 becomes 0.
     */
    public final int nearMeDistanceStep = 50;
    /**
     * Magnitude per seek bar step. A stored 1.5 gives (int) (1.5 / 0.5 - 1) = 2, and the fallback
     * 0.5 gives 0.
     */
    public final float magnitudeStep = 0.5f;
    /**
     * Position of the default locale's language in langsArray. The switch in onCreate sets it, and
     * it is -1 before that.
     */
    public int languageIndex = -1;
    public String language;
    /**
     * Read from the launch intent or the saved state in onCreate. Together with the
     * FirstNotifiClick preference, it gates the one-time highlight of the background services row.
     */
    public boolean openedFromNotification = false;

    /**
     * Searches every running task for one whose base activity is Main. If one exists, the
     * inherited back handling runs. Otherwise finishDelayed schedules ActionRunner 350 ms later.
     */
    public final void goBackToMain() {
        boolean inBackStack = false;
        new Main();
        // Asking for Integer.MAX_VALUE tasks means the scan covers every task the system chooses
        // to return.
        List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : taskList)
            if (Main.class.getName().equals(task.baseActivity.getClassName())) {
                inBackStack = true;
                break;
            }
        if (inBackStack)
            super.onBackPressed();
        else
            finishDelayed();
    }

    /** Restarts the app so that the stored language takes effect. */
    public final void applyLanguage() {
        // Takes the same delayed ActionRunner path that goBackToMain uses when no task has Main as
        // its base.
        finishDelayed();
    }

    /**
     * The Handler is built on the main looper, so ActionRunner mode 3 runs on the UI thread 350 ms
     * later even if this is called from another thread.
     */
    public final void finishDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunner(3, this), 350);
    }

    /**
     * System back is routed through goBackToMain, so it goes through the Main check instead of
     * straight to the inherited behaviour.
     */
    @Override
    public final void onBackPressed() {
        goBackToMain();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = getSharedPreferences("ZamyadEarthquakeTracker", MODE_PRIVATE);
        // With manual language on, the stored code is applied, falling back to "en". Otherwise the
        // system language is applied only when it differs from the stored code: stored "en" with
        // system "fr" applies "fr", while system "en" applies nothing. This runs before
        // setContentView, so any change is in place when the layout is inflated.
        if (sharedPrefs.getBoolean("ManualLanguageStatus", false))
            QuakeUtils.setActivityLocale(this, sharedPrefs.getString("ManualLanguage", "en"));
        else if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals(sharedPrefs.getString("ManualLanguage", "en")))
            QuakeUtils.setActivityLocale(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        setContentView(R.layout.activity_settings);

        // Starts the error reporter that the notification-flag parsing below records into.
        ErrorReporter.getInstance().start();

        // Make room for the status bar above the header
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and in that case the
        // spacer and header keep their layout heights.
        if (resId > 0) {
            View statusBarSpacer = findViewById(R.id.statusBarHeight);
            ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(resId);
            MultiWaveHeader waveHeader = findViewById(R.id.settingsMultiWaveHeader);
            layoutParams = waveHeader.getLayoutParams();
            int waveHeaderHeight = getResources().getDimensionPixelSize(R.dimen.mwhHeight);
            // The header grows by the status bar height. For example, a 24 px bar on a 200 px
            // header gives 224 px, so the wave shape still shows below the bar.
            layoutParams.height = waveHeaderHeight + getResources().getDimensionPixelSize(resId);
        }

        try {
            // A fresh start reads the flag from the launch intent, while a recreated activity
            // reads it from the saved state instead.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null)
                    openedFromNotification = extras.getBoolean("fromNotifi");
            } else {
                // The null check comes first because unboxing a missing value would throw. A value
                // of another type throws ClassCastException, which the catch records, and
                // openedFromNotification stays false.
                if (savedInstanceState.getSerializable("fromNotifi") != null)
                    openedFromNotification = (Boolean) savedInstanceState.getSerializable("fromNotifi");
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().recordException(e);
        }

        View backButton = findViewById(R.id.settingsBackButton);
        backButton.setOnClickListener(new SettingsClickListener(this, 0));

        ScrollView settingsScrollView = findViewById(R.id.settingsScrollView);
        Spinner settingsLanguageSpinner = findViewById(R.id.settingsLanguageSpinner);
        // The order of this array fixes the positions used by the locale switch below, with
        // English at index 2.
        String[] langsArray = new String[]{"عربي", "中国人", "English", "Filipino", "Français", "Deutsch", "हिन्दी", "Bahasa Indonesia", "Gaeilge", "Italiana", "日本", "한국인", "فارسی", "Polski", "Português", "Русский", "Española", "svenska", "ไทย", "Türk", "українська"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, 2132017158, langsArray);
        // The spinner starts disabled and at half opacity. The language switch listener below is
        // handed this spinner.
        settingsLanguageSpinner.setEnabled(false);
        settingsLanguageSpinner.setAlpha(0.5f);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        settingsLanguageSpinner.setAdapter(adapter);
        // Maps the default locale's language code to its position in langsArray and stores it in
        // languageIndex. Any code without a case, English included, falls to index 2. Indonesian
        // is matched by the legacy code "in".
        switch (Locale.getDefault().getLanguage()) {
            case "ar":
                settingsLanguageSpinner.setSelection(0);
                languageIndex = 0;
                break;
            case "zh":
                settingsLanguageSpinner.setSelection(1);
                languageIndex = 1;
                break;
            case "fil":
                settingsLanguageSpinner.setSelection(3);
                languageIndex = 3;
                break;
            case "fr":
                settingsLanguageSpinner.setSelection(4);
                languageIndex = 4;
                break;
            case "de":
                settingsLanguageSpinner.setSelection(5);
                languageIndex = 5;
                break;
            case "hi":
                settingsLanguageSpinner.setSelection(6);
                languageIndex = 6;
                break;
            case "in":
                settingsLanguageSpinner.setSelection(7);
                languageIndex = 7;
                break;
            case "ga":
                settingsLanguageSpinner.setSelection(8);
                languageIndex = 8;
                break;
            case "it":
                settingsLanguageSpinner.setSelection(9);
                languageIndex = 9;
                break;
            case "ja":
                settingsLanguageSpinner.setSelection(10);
                languageIndex = 10;
                break;
            case "ko":
                settingsLanguageSpinner.setSelection(11);
                languageIndex = 11;
                break;
            case "fa":
                settingsLanguageSpinner.setSelection(12);
                languageIndex = 12;
                break;
            case "pl":
                settingsLanguageSpinner.setSelection(13);
                languageIndex = 13;
                break;
            case "pt":
                settingsLanguageSpinner.setSelection(14);
                languageIndex = 14;
                break;
            case "ru":
                settingsLanguageSpinner.setSelection(15);
                languageIndex = 15;
                break;
            case "es":
                settingsLanguageSpinner.setSelection(16);
                languageIndex = 16;
                break;
            case "sv":
                settingsLanguageSpinner.setSelection(17);
                languageIndex = 17;
                break;
            case "th":
                settingsLanguageSpinner.setSelection(18);
                languageIndex = 18;
                break;
            case "tr":
                settingsLanguageSpinner.setSelection(19);
                languageIndex = 19;
                break;
            case "uk":
                settingsLanguageSpinner.setSelection(20);
                languageIndex = 20;
                break;
            default:
                settingsLanguageSpinner.setSelection(2);
                languageIndex = 2;
                break;
        }
        settingsLanguageSpinner.setOnItemSelectedListener(new LanguageSelectionListener(this, sharedPrefs, settingsLanguageSpinner));

        Switch languageSwitch = findViewById(R.id.manualLanguageSwitch);
        // The listener comes first and the stored state second, so a stored true fires
        // LanguageToggleListener while restoringManualLanguage is still true.
        languageSwitch.setOnCheckedChangeListener(new LanguageToggleListener(this, settingsLanguageSpinner, sharedPrefs, languageSwitch));
        languageSwitch.setChecked(sharedPrefs.getBoolean("ManualLanguageStatus", false));
        if (!sharedPrefs.getBoolean("ManualLanguageStatus", false)) {
            restoringManualLanguage = false;
        }
        ConstraintLayout manualLanguageContainer = findViewById(R.id.languageSettingsContainer);
        // Tapping the whole row goes to SwitchToggleListener with the row's switch. Each row on
        // this screen passes its own number, 0 to 11 with none repeated.
        manualLanguageContainer.setOnClickListener(new SwitchToggleListener(languageSwitch, 9));

        View spinnerContainer = findViewById(R.id.selectLanguage);
        // Row taps go to SpinnerClickListener with the spinner. This row uses mode 1, and the data
        // keeping row uses mode 0.
        spinnerContainer.setOnClickListener(new SpinnerClickListener(settingsLanguageSpinner, 1));

        Switch backgroundServicesSwitch = findViewById(R.id.backgroundServicesSwitch);
        // SettingsToggleListener serves six switches here, told apart by the trailing number: 0
        // vibration, 1 map animation, 2 satellite map, 3 emergency mode, 4 background services and
        // 5 my country in near me.
        backgroundServicesSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, sharedPrefs, 4));
        backgroundServicesSwitch.setChecked(sharedPrefs.getBoolean("BackgroundServicesStatus", false));
        // Clearing the flag only after setChecked keeps it true for any listener call that a
        // stored true triggers.
        if (restoringBackgroundServices) restoringBackgroundServices = false;
        ConstraintLayout backgroundServicesContainer = findViewById(R.id.backgroundServices);
        backgroundServicesContainer.setOnClickListener(new SwitchToggleListener(backgroundServicesSwitch, 10));
        // Highlight the background services row the first time the screen is opened from a notification
        if (openedFromNotification && sharedPrefs.getBoolean("FirstNotifiClick", true)) {
            // Schedules two PressStateScheduler steps, mode 0 and then mode 1, 250 ms apart on the
            // main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new PressStateScheduler(this, backgroundServicesContainer, 0), 500);
            new Handler(Looper.getMainLooper()).postDelayed(new PressStateScheduler(this, backgroundServicesContainer, 1), 750);
            // Written at once, so later notification launches skip the highlight even if this
            // screen closes before the delayed steps run.
            PreferenceUtils.putBoolean(sharedPrefs, "FirstNotifiClick", false);
        }

        Switch smCountrySwitch = findViewById(R.id.showMyCountrySwitch);
        smCountrySwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, sharedPrefs, 5));
        smCountrySwitch.setChecked(sharedPrefs.getBoolean("ShowMyCountryInNearMeStatus", false));
        ConstraintLayout smCountryNearMeContainer = findViewById(R.id.myCountryNearMeContainer);
        smCountryNearMeContainer.setOnClickListener(new SwitchToggleListener(smCountrySwitch, 11));
        if (restoringNearMeCountry) restoringNearMeCountry = false;

        Switch smCountryNotificationSwitch = findViewById(R.id.showMyCountryNotificationSwitch);
        // The four notification switches use CheckedChangeListener with modes 0 to 3 and get no
        // activity reference, so no restoring flag applies to them.
        smCountryNotificationSwitch.setOnCheckedChangeListener(new CheckedChangeListener(0, sharedPrefs));
        smCountryNotificationSwitch.setChecked(sharedPrefs.getBoolean("ShowMyCountryNotificationStatus", false));
        ConstraintLayout smCountryNotificationContainer = findViewById(R.id.myCountryNotificationContainer);
        smCountryNotificationContainer.setOnClickListener(new SwitchToggleListener(smCountryNotificationSwitch, 0));

        Switch nearMeSwitch = findViewById(R.id.nearMeNotificationSwitch);
        nearMeSwitch.setOnCheckedChangeListener(new CheckedChangeListener(1, sharedPrefs));
        nearMeSwitch.setChecked(sharedPrefs.getBoolean("NearMeNotificationStatus", false));
        ConstraintLayout nearMeContainer = findViewById(R.id.nearMeContainer);
        nearMeContainer.setOnClickListener(new SwitchToggleListener(nearMeSwitch, 1));

        Switch veryDangerousSwitch = findViewById(R.id.veryDangerousNotificationSwitch);
        veryDangerousSwitch.setOnCheckedChangeListener(new CheckedChangeListener(2, sharedPrefs));
        veryDangerousSwitch.setChecked(sharedPrefs.getBoolean("VeryDangerousNotificationStatus", false));
        ConstraintLayout veryDangerousContainer = findViewById(R.id.veryDangerousContainer);
        veryDangerousContainer.setOnClickListener(new SwitchToggleListener(veryDangerousSwitch, 2));

        TextView nearMeDistanceUnit = findViewById(R.id.nearMeDenominator);
        // The label is chosen from the stored flag rather than from the mile switch, which is
        // seeded further down.
        if (sharedPrefs.getBoolean("MileSystemStatus", false))
            nearMeDistanceUnit.setText(getString(R.string.settingsMile));
        else
            nearMeDistanceUnit.setText(getString(R.string.settingsKilometer));
        SeekBar nearMeDistanceSeekBar = findViewById(R.id.nearMeDistanceSeekBar);
        nearMeDistanceSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, sharedPrefs, 0));
        // Progress is the inverse of step * (progress + 1). A stored 250 gives 250 / 50 - 1 = 4,
        // and a missing key falls back to one step and gives 0. Integer division drops any
        // remainder, so 260 also gives 4.
        nearMeDistanceSeekBar.setProgress(sharedPrefs.getInt("NearMeDistanceValue", nearMeDistanceStep) / nearMeDistanceStep - 1);
        if (restoringNearMeDistance) restoringNearMeDistance = false;

        SeekBar magnitudeMinimumSeekBar = findViewById(R.id.magnitudeMinimumSeekBar);
        magnitudeMinimumSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, sharedPrefs, 1));
        // Same mapping with float division followed by truncation: 1.5 / 0.5 - 1 = 2, and 1.7
        // gives (int) 2.4 = 2.
        magnitudeMinimumSeekBar.setProgress((int) (sharedPrefs.getFloat("MagnitudeMinimumValue", magnitudeStep) / magnitudeStep - 1));
        if (restoringMagnitudeMinimum) restoringMagnitudeMinimum = false;

        Switch vibrationSwitch = findViewById(R.id.vibrationSwitch);
        vibrationSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, sharedPrefs, 0));
        vibrationSwitch.setChecked(sharedPrefs.getBoolean("VibrationNotificationStatus", false));
        ConstraintLayout vibrationContainer = findViewById(R.id.vibrationContainer);
        vibrationContainer.setOnClickListener(new SwitchToggleListener(vibrationSwitch, 3));

        if (restoringVibration) restoringVibration = false;
        Switch soundSwitch = findViewById(R.id.soundNotificationSwitch);
        soundSwitch.setOnCheckedChangeListener(new CheckedChangeListener(3, sharedPrefs));
        soundSwitch.setChecked(sharedPrefs.getBoolean("SoundNotificationStatus", false));
        ConstraintLayout soundContainer = findViewById(R.id.soundNotificationContainer);
        soundContainer.setOnClickListener(new SwitchToggleListener(soundSwitch, 4));

        Spinner dataKeepingSpinner = findViewById(R.id.dataKeepingSpinner);
        // Persian-digit labels are used when QuakeUtils.isFarsiLanguage is true. Both arrays list
        // the same day counts in the same order that the switch below relies on.
        adapter = new ArrayAdapter<>(this, 2132017158, QuakeUtils.isFarsiLanguage(this) ? new String[]{"۷", "۱۵", "۳۰", "۶۰", "۹۰"} : new String[]{"7", "15", "30", "60", "90"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataKeepingSpinner.setAdapter(adapter);
        dataKeepingSpinner.setOnItemSelectedListener(new DataKeepingSpinnerListener(sharedPrefs));
        // Stored days map to spinner positions. 7 and any value not listed reach the default case
        // and select position 0. The default label comes first, but Java still tests every case
        // label, so 15 selects 1.
        switch (sharedPrefs.getInt("DataKeepingDays", 7)) {
            default:
                dataKeepingSpinner.setSelection(0);
                break;
            case 15:
                dataKeepingSpinner.setSelection(1);
                break;
            case 30:
                dataKeepingSpinner.setSelection(2);
                break;
            case 60:
                dataKeepingSpinner.setSelection(3);
                break;
            case 90:
                dataKeepingSpinner.setSelection(4);
                break;
        }
        View dataKeepingSpinnerContainer = findViewById(R.id.dataKeepingContainer);
        dataKeepingSpinnerContainer.setOnClickListener(new SpinnerClickListener(dataKeepingSpinner, 0));

        Switch units = findViewById(R.id.mileKilometerSwitch);
        // Unlike the other toggles, SettingsSwitchListener is given the switch itself.
        // restoringMileSystem is true while a stored true is pushed in.
        units.setOnCheckedChangeListener(new SettingsSwitchListener(this, sharedPrefs, units));
        units.setChecked(sharedPrefs.getBoolean("MileSystemStatus", false));
        if (restoringMileSystem) restoringMileSystem = false;
        ConstraintLayout container = findViewById(R.id.mileKilometerContainer);
        container.setOnClickListener(new SwitchToggleListener(units, 5));

        Switch mapAnimation = findViewById(R.id.mapAnimationSwitch);
        mapAnimation.setOnCheckedChangeListener(new SettingsToggleListener(this, sharedPrefs, 1));
        mapAnimation.setChecked(sharedPrefs.getBoolean("MapAnimationStatus", false));
        if (restoringMapAnimation) restoringMapAnimation = false;
        container = findViewById(R.id.mapAnimationSwitchContainer);
        container.setOnClickListener(new SwitchToggleListener(mapAnimation, 6));

        Switch satelliteMap = findViewById(R.id.satelliteMapSwitch);
        satelliteMap.setOnCheckedChangeListener(new SettingsToggleListener(this, sharedPrefs, 2));
        satelliteMap.setChecked(sharedPrefs.getBoolean("SatelliteMapStatus", false));
        if (restoringSatelliteMap) restoringSatelliteMap = false;
        container = findViewById(R.id.satelliteMapContainer);
        container.setOnClickListener(new SwitchToggleListener(satelliteMap, 7));

        Switch emergencyMode = findViewById(R.id.emergencyModeSwitch);
        emergencyMode.setOnCheckedChangeListener(new SettingsToggleListener(this, sharedPrefs, 3));
        emergencyMode.setChecked(sharedPrefs.getBoolean("EmergencyModeStatus", false));
        if (restoringEmergencyMode) restoringEmergencyMode = false;
        container = findViewById(R.id.emergencyModeContainer);
        container.setOnClickListener(new SwitchToggleListener(emergencyMode, 8));

        View infoButton = findViewById(R.id.languageInfoButton);
        // The info buttons use SettingsClickListener modes 1 to 5. Mode 0 is the back button, and
        // modes 6 and 7 are the donation and social buttons.
        infoButton.setOnClickListener(new SettingsClickListener(this, 1));
        infoButton = findViewById(R.id.vibrationInfoButton);
        infoButton.setOnClickListener(new SettingsClickListener(this, 2));
        infoButton = findViewById(R.id.nearMeInfoButton);
        infoButton.setOnClickListener(new SettingsClickListener(this, 3));
        infoButton = findViewById(R.id.dataKeepingInfoButton);
        infoButton.setOnClickListener(new SettingsClickListener(this, 4));
        infoButton = findViewById(R.id.themesInfoButton);
        infoButton.setOnClickListener(new SettingsClickListener(this, 5));
        // The donation row and button start hidden and are shown only when
        // QuakeUtils.donationEnabled is set, which Splash loads from the "donation" preference.
        // The social button stays hidden in both cases.
        ConstraintLayout donationLayout = findViewById(R.id.notificationsSettingsLayout);
        donationLayout.setVisibility(View.GONE);
        ImageView donationButton = findViewById(R.id.bringRandomImageButton);
        donationButton.setVisibility(View.GONE);
        donationButton.setOnClickListener(new SettingsClickListener(this, 6));
        ImageView socialButton = findViewById(R.id.imageSocialBringRandomImage);
        socialButton.setVisibility(View.GONE);
        socialButton.setOnClickListener(new SettingsClickListener(this, 7));
        if (QuakeUtils.donationEnabled) {
            donationLayout.setVisibility(View.VISIBLE);
            donationButton.setVisibility(View.VISIBLE);
        }
    }

}
