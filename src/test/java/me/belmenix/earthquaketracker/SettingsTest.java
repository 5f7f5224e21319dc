/*
 * Robolectric tests drive the Settings screen from its controls and then check each effect where
 * it lands: shared preferences, the near-me and list fragments in Main, started or stopped
 * services, dialogs and the intents that Settings, About, Restart and Splash start. Every test
 * begins with firstRun, so Splash has written its defaults before Settings is opened. The helpers
 * advance the main looper by fixed amounts with idle, so posted and delayed work runs before the
 * assertions. They also empty the shared started-activity queue with drainStarted, so a later read
 * sees only what the step under test started. Static fields on Main, QuakeUtils and Services are
 * reset around tests because one sandbox keeps them between tests.
 */
package me.belmenix.earthquaketracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.quake.Earthquake;
import app.quake.QuakeUtils;
import earthquake.ui.EarthquakeListFragment;
import earthquake.ui.NearMeFragment;

/**
 * The Settings screen (J11), About (J12) and Restart (J13): each control changed from the screen
 * and its effect seen where the setting is used, then the rules the controls rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application of the sandbox; it is also the source of the shadows for started services and
     * activities.
     */
    private Application app;
    /**
     * The preference file the app itself reads, so values written here steer the app and values
     * the app writes can be asserted.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);
        // Endless animations (About's spinning ring, progress bars) would keep an unpaused
        // choreographer drawing frames for ever.
        ShadowChoreographer.setPaused(true);
        // Static state left by an earlier test in the same sandbox
        Main.distanceAllFinished = false;
        // Both flags are asserted false in restoreKeepsListenersQuiet, so any value left by an
        // earlier test would break that check.
        Main.magnitudeAllFinished = false;
        // Closing and nulling the shared handle means storeQuake and the app reopen the database
        // inside this test rather than reuse a connection from the last one.
        if (QuakeUtils.database != null) QuakeUtils.database.close();
        QuakeUtils.database = null;
        // No feed server runs here: a fetch, if any starts, fails at once.
        prefs.edit().putString("feedBaseUrl", "http://127.0.0.1:9").apply();
    }

    @After
    public void tearDown() {
        // Same reset as in setUp, so a connection opened by this test is not left open for the
        // next one.
        if (QuakeUtils.database != null) QuakeUtils.database.close();
        QuakeUtils.database = null;
    }

    // ---- jobs ----

    /** J11 -> J6: the near-me distance and minimum magnitude moved on the screen rebuild near me. */
    @Test
    public void seekBarsRebuildTheNearMeList() {
        // Splash runs first so the default distance of 250 km and magnitude of 1.5 are stored
        // before Main reads them.
        firstRun();
        // User at latitude 35.7. A quake at 36.6 is 0.9 degrees north, about 100 km away; one at
        // 39.3 is 3.6 degrees north, about 400 km away.
        prefs.edit().putString("latestUserLat", "35.7").putString("latestUserLon", "51.4").apply();
        // about 100 km and 400 km north of the user, each once strong and once weak
        storeQuake(1, "Near strong", 4.0, 36.6, 51.4);
        // With the defaults of 250 km and 1.5, only ids 1 and 3 qualify: both are near, and both
        // are at or above 1.5.
        storeQuake(2, "Far strong", 4.0, 39.3, 51.4);
        storeQuake(3, "Near weak", 2.0, 36.6, 51.4);
        storeQuake(4, "Far weak", 2.0, 39.3, 51.4);
        // startMain waits 1500 ms so the fragments have built their lists before the first
        // assertion.
        ActivityController<Main> mainController = startMain();
        NearMeFragment nearMe = fragment(mainController.get(), NearMeFragment.class);
        // Splash's defaults: 250 km, magnitude 1.5
        assertEquals(List.of(1, 3), shownIds(nearMe.adapter.items));

        // Main is paused while Settings is in front, so the later resume is the point where it
        // picks up the changed values.
        mainController.pause();
        // Per the asserted pairs, distance notch p stores (p+1)×50 km and magnitude notch p stores
        // (p+1)×0.5. So notch 9 gives 500 km and notch 5 gives 3.0.
        Settings settings = openSettings();
        ((SeekBar) settings.findViewById(R.id.nearMeDistanceSeekBar)).setProgress(9);
        ((SeekBar) settings.findViewById(R.id.magnitudeMinimumSeekBar)).setProgress(5);
        // The labels follow the bars at once, with the distance as a whole number and the
        // magnitude with one decimal.
        assertEquals("500", text(settings, R.id.nearMeDistanceValue));
        assertEquals("3.0", text(settings, R.id.magnitudeMinimumValue));
        // Back with Main at the base of the task only closes Settings.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task whose base is Main tells Settings that going back will land in a running Main.
        task.baseActivity = new ComponentName(app, Main.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // Emptying the queue first means the null check below sees only a start caused by the back
        // press.
        drainStarted();
        settings.onBackPressed();
        // Settings finishes after a delay, so 400 ms pass before isFinishing is checked.
        idle(400);
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // On resume Main rebuilds near me with 500 km and 3.0. Ids 1 and 2 (both 4.0) are now
        // shown, while the weak ones at 2.0 drop out.
        mainController.resume();
        idle(1500);
        assertEquals(List.of(1, 2), shownIds(nearMe.adapter.items));
        mainController.pause().stop().destroy();
    }

    /** J11 -> J13 -> J1: a new language is confirmed, and the app restarts through Splash in it. */
    @Test
    public void languageChangeRestartsTheAppInTheNewLanguage() {
        // After Splash's defaults the manual-language switch is off, which is why the spinner
        // starts disabled.
        firstRun();
        Settings settings = openSettings();
        Spinner spinner = settings.findViewById(R.id.settingsLanguageSpinner);
        assertFalse(spinner.isEnabled());
        // A click on the row flips the switch. That enables the spinner and stores
        // ManualLanguageStatus at once, without a dialog.
        settings.findViewById(R.id.languageSettingsContainer).performClick();
        assertTrue(((Switch) settings.findViewById(R.id.manualLanguageSwitch)).isChecked());
        assertTrue(spinner.isEnabled());
        assertTrue(prefs.getBoolean("ManualLanguageStatus", false));

        // Picking an item opens a confirmation; 100 ms of idle lets the selection callback post
        // and show it.
        spinner.setSelection(4); // Français
        idle(100);
        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.language_dialog_title), shadowOf(dialog).getTitle().toString());
        // Only the positive button writes the language code; see
        // dismissedConfirmationsPutTheControlBack for the other branch.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("fr", prefs.getString("ManualLanguage", null));

        // Restart is started after a delay and Settings finishes; nextActivity waits 400 ms for
        // that start.
        Intent restartIntent = nextActivity(settings, 400);
        assertEquals(Restart.class.getName(), restartIntent.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Restart starts Splash and then exits the process; runRestart catches the exit and
        // returns Splash's intent.
        Intent splashIntent = runRestart(restartIntent);
        assertEquals(Splash.class.getName(), splashIntent.getComponent().getClassName());
        // Masking keeps only the two task flags, so other flags set on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splashIntent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // The default is forced to English first, so the next checks prove that Splash itself
        // switched both the resources and the JVM default to French.
        Locale.setDefault(Locale.ENGLISH);
        Splash splash = Robolectric.buildActivity(Splash.class, splashIntent).create().get();
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        // Splash still hands on to Main after applying the language.
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Settings opened again shows French chosen.
        Settings again = openSettings();
        assertEquals(4, ((Spinner) again.findViewById(R.id.settingsLanguageSpinner)).getSelectedItemPosition());
    }

    /** J11 -> J5: miles confirmed on the screen, the app restarts, and the list shows miles. */
    @Test
    public void unitChangeConfirmedShowsMilesInTheList() {
        firstRun();
        // The title holds a distance in kilometres, which the list is expected to rewrite in
        // miles.
        storeQuake(1, "100 km N Of Townsville", 5.5, 36.6, 51.4);
        Settings settings = openSettings();
        // Unlike most rows, this one asks first: the preference stays false until the dialog is
        // confirmed.
        settings.findViewById(R.id.mileKilometerContainer).performClick();
        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.unit_dialog_title), shadowOf(dialog).getTitle().toString());
        assertFalse(prefs.getBoolean("MileSystemStatus", false));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("MileSystemStatus", false));
        // Confirming starts Restart, so the app comes back with the new unit applied.
        assertEquals(Restart.class.getName(), nextActivity(settings, 400).getComponent().getClassName());

        // startMain runs Splash again. The assertions below require that this run keeps the miles
        // setting confirmed above.
        ActivityController<Main> mainController = startMain();
        EarthquakeListFragment dangerous = fragment(mainController.get(), EarthquakeListFragment.class);
        RecyclerView list = dangerous.recyclerView;
        // Holders exist only after the RecyclerView is measured and laid out, so without this call
        // position 0 would have no holder.
        layout(list, 1080, 1920);
        List<String> texts = new ArrayList<>();
        // All visible, non-empty text in the first row is joined so the check does not depend on
        // which view holds the distance.
        for (TextView t : textViews(list.findViewHolderForAdapterPosition(0).itemView)) texts.add(t.getText().toString());
        String shown = String.join("|", texts);
        // 100 km × 0.621371 ≈ 62.14, shown to one decimal as 62.1 mi, and the original "100 km"
        // must be gone.
        assertTrue(shown, shown.contains("62.1 mi N Of"));
        assertFalse(shown, shown.contains("100 km"));
        // Settings opened again labels the near-me distance in miles as well.
        assertEquals(app.getString(R.string.settingsMile), text(openSettings(), R.id.nearMeDenominator));
        mainController.pause().stop().destroy();
    }

    /** J11 -> J12: the About button opens About, which shows the version and toggles its info. */
    @Test
    public void aboutShowsVersionAndTogglesInfo() {
        firstRun();
        Settings settings = openSettings();
        // This button's click starts About.
        settings.findViewById(R.id.themesInfoButton).performClick();
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(About.class.getName(), aboutIntent.getComponent().getClassName());
        // About is built from the very intent Settings started, as the user's tap would build it.
        About about = Robolectric.buildActivity(About.class, aboutIntent).setup().get();
        // One second of idle lets About's delayed setup run, with the choreographer still paused.
        idle(1000);
        assertEquals("v 2.5", text(about, R.id.version));
        View info = about.findViewById(R.id.infoTxt);
        View backToHome = about.findViewById(R.id.backToHome);
        assertEquals(View.GONE, info.getVisibility());
        // Each click swaps the two views, and 600 ms covers the transition: info is shown while
        // backToHome is hidden, and the reverse.
        about.findViewById(R.id.infoBtn).performClick();
        idle(600);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, backToHome.getVisibility());
        about.findViewById(R.id.infoBtn).performClick();
        idle(600);
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, backToHome.getVisibility());
        // The back button finishes About.
        about.findViewById(R.id.backBtn).performClick();
        assertTrue(about.isFinishing());
    }

    /** J11 -> J14: emergency mode restarts the service, which comes back in emergency mode. */
    @Test
    public void emergencyModeRestartsTheServiceInEmergencyMode() {
        firstRun();
        // Clearing drops the services Splash started, so the next stopped and started entries come
        // from the row click.
        shadowOf(app).clearStartedServices();
        Settings settings = openSettings();
        // The click stores EmergencyModeStatus and restarts the service as a stop followed by a
        // start.
        settings.findViewById(R.id.emergencyModeContainer).performClick();
        assertTrue(prefs.getBoolean("EmergencyModeStatus", false));
        assertEquals(Services.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Services.class.getName(), start.getComponent().getClassName());

        // The service is run from the captured intent, with start flags 0 and start id 1.
        ServiceController<Services> service = Robolectric.buildService(Services.class, start).create().startCommand(0, 1);
        try {
            Notification shown = shadowOf(service.get()).getLastForegroundNotification();
            // The foreground notification carries the emergency-mode description as its text, and
            // the emergency timer has been created.
            assertEquals(app.getString(R.string.emergency_mode_description),
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(Services.emergencyTimer);
        } finally {
            // The service keeps a context and preferences in static fields; these are cleared so
            // later tests do not see this service's state.
            service.destroy();
            Services.appContext = null;
            Services.prefs = null;
        }
    }

    /** J11 -> J14: the background service switch restarts the service and offers the battery exemption. */
    @Test
    public void backgroundServiceSwitchRestartsServiceAndPromptsUntilDontAskAgain() {
        // Splash turns the background service on, so the first click turns it off.
        firstRun(); // background service on
        shadowOf(app).clearStartedServices();
        Settings settings = openSettings();
        View row = settings.findViewById(R.id.backgroundServices);
        // Turning it off restarts the service and shows no battery prompt, which the null latest
        // dialog confirms.
        row.performClick(); // off
        assertFalse(prefs.getBoolean("BackgroundServicesStatus", true));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowDialog.getLatestDialog());

        // Turning it on restarts the service and shows the battery-exemption prompt.
        row.performClick(); // on: restart and the prompt
        assertTrue(prefs.getBoolean("BackgroundServicesStatus", false));
        assertNotNull(shadowOf(app).getNextStartedService());
        AlertDialog prompt = latestAlert();
        assertEquals(app.getString(R.string.battery_dialog_title), shadowOf(prompt).getTitle().toString());
        // The positive button starts the system request to ignore battery optimizations for this
        // package, with a package: URI.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent exemption = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", exemption.getAction());
        assertEquals("package:" + app.getPackageName(), exemption.getDataString());

        // An off and on pair shows the prompt again, because nothing in the sandbox grants the
        // exemption.
        row.performClick();
        row.performClick(); // not exempted yet: asked again, this time "don't ask again"
        AlertDialog second = latestAlert();
        assertTrue(second != prompt);
        // The neutral button writes BackgroundServicesStatusBatteryWarning false and closes the
        // dialog.
        press(second, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(second.isShowing());
        assertFalse(prefs.getBoolean("BackgroundServicesStatusBatteryWarning", true));

        // After that, another off and on pair still turns the service on but shows no new dialog:
        // the latest is still the second one.
        row.performClick();
        row.performClick();
        assertTrue(prefs.getBoolean("BackgroundServicesStatus", false));
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    // ---- rules ----

    /**
     * While the screen fills from the preferences its listeners stay quiet: no dialog, no service
     * restart, no test buzz, no list rebuild, nothing rewritten; afterwards they act again.
     */
    @Test
    public void restoreKeepsListenersQuiet() {
        firstRun();
        // Every switch is set to a non-default value and both bars and the data-keeping list move
        // off their defaults. Restoring them would fire each listener if the screen were not
        // quiet.
        prefs.edit().putBoolean("ManualLanguageStatus", true).putString("ManualLanguage", "de")
                .putBoolean("BackgroundServicesStatus", true).putBoolean("MileSystemStatus", true)
                .putBoolean("EmergencyModeStatus", true).putBoolean("VibrationNotificationStatus", true)
                .putBoolean("ShowMyCountryInNearMeStatus", true).putBoolean("MapAnimationStatus", true)
                .putBoolean("SatelliteMapStatus", true).putBoolean("SoundNotificationStatus", true)
                .putInt("NearMeDistanceValue", 300).putFloat("MagnitudeMinimumValue", 4.5f)
                .putInt("DataKeepingDays", 60).apply();
        // Services started by Splash are cleared so that any start during the fill would show up.
        shadowOf(app).clearStartedServices();
        Settings settings = openSettings();

        // Filling the controls from these values must not show a dialog, stop or start the
        // service, vibrate, or set the rebuild flags.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(0, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(Main.distanceAllFinished);
        assertFalse(Main.magnitudeAllFinished);
        for (int id : new int[]{R.id.manualLanguageSwitch, R.id.backgroundServicesSwitch, R.id.mileKilometerSwitch,
                R.id.emergencyModeSwitch, R.id.vibrationSwitch, R.id.showMyCountrySwitch, R.id.mapAnimationSwitch,
                R.id.satelliteMapSwitch, R.id.soundNotificationSwitch})
            assertTrue(settings.getResources().getResourceEntryName(id), ((Switch) settings.findViewById(id)).isChecked());
        // Spinner item 5 stands for "de", and data-keeping item 3 for 60 days.
        assertEquals(5, ((Spinner) settings.findViewById(R.id.settingsLanguageSpinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) settings.findViewById(R.id.dataKeepingSpinner)).getSelectedItemPosition());
        // 300 km is notch 5, since (5+1)×50 = 300; 4.5 is notch 8, since (8+1)×0.5 = 4.5.
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.nearMeDistanceSeekBar)).getProgress());
        assertEquals(8, ((SeekBar) settings.findViewById(R.id.magnitudeMinimumSeekBar)).getProgress());
        assertEquals("300", text(settings, R.id.nearMeDistanceValue));
        assertEquals("4.5", text(settings, R.id.magnitudeMinimumValue));
        assertEquals(app.getString(R.string.settingsMile), text(settings, R.id.nearMeDenominator));
        // The restore left the stored values as they were, with nothing written back in a changed
        // form.
        assertEquals("de", prefs.getString("ManualLanguage", null));
        assertEquals(60, prefs.getInt("DataKeepingDays", 0));
        assertTrue(prefs.getBoolean("MileSystemStatus", false));

        // After the fill the same listeners act on the user's changes.
        settings.findViewById(R.id.vibrationContainer).performClick();
        settings.findViewById(R.id.vibrationContainer).performClick();
        assertEquals(75, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The country row changes its preference and also sets the near-me rebuild flag, which the
        // restore left untouched.
        settings.findViewById(R.id.myCountryNearMeContainer).performClick();
        assertFalse(prefs.getBoolean("ShowMyCountryInNearMeStatus", true));
        assertTrue(Main.distanceAllFinished);
    }

    /** The seek bars store one step per notch from the first notch up, and show what they store. */
    @Test
    public void seekBarStepsAndLabels() {
        firstRun();
        Settings settings = openSettings();
        SeekBar distance = settings.findViewById(R.id.nearMeDistanceSeekBar);
        SeekBar magnitude = settings.findViewById(R.id.magnitudeMinimumSeekBar);
        // Per the defaults: notch 4 gives (4+1)×50 = 250 km, and notch 2 gives (2+1)×0.5 = 1.5.
        assertEquals(4, distance.getProgress()); // 250 km
        assertEquals(2, magnitude.getProgress()); // 1.5
        // Notch 0 is a real value, 50 km and 0.5, not an off state. A user move also raises both
        // rebuild flags.
        distance.setProgress(0);
        magnitude.setProgress(0);
        assertEquals(50, prefs.getInt("NearMeDistanceValue", 0));
        assertEquals(0.5f, prefs.getFloat("MagnitudeMinimumValue", 0), 0);
        assertTrue(Main.distanceAllFinished);
        assertTrue(Main.magnitudeAllFinished);
        // The top notches store 1000 km and 9.0, which fits (p+1) steps with a maximum of 19 and
        // 17 notches.
        distance.setProgress(distance.getMax());
        magnitude.setProgress(magnitude.getMax());
        assertEquals(1000, prefs.getInt("NearMeDistanceValue", 0));
        assertEquals(9.0f, prefs.getFloat("MagnitudeMinimumValue", 0), 0);
        assertEquals("1000", text(settings, R.id.nearMeDistanceValue));
        assertEquals("9.0", text(settings, R.id.magnitudeMinimumValue));

        // The first notch stored, the screen opened again shows it.
        distance.setProgress(0);
        magnitude.setProgress(0);
        Settings again = openSettings();
        assertEquals("50", text(again, R.id.nearMeDistanceValue));
        assertEquals("0.5", text(again, R.id.magnitudeMinimumValue));
    }

    /** Each row toggles its switch, and each switch and the data-keeping list store their own key. */
    @Test
    public void rowsToggleTheirSwitchAndStoreTheirKey() {
        firstRun();
        Settings settings = openSettings();
        // Each pair is a row and its switch, matched by index to the key in keys.
        int[][] rows = {
                {R.id.nearMeContainer, R.id.nearMeNotificationSwitch},
                {R.id.veryDangerousContainer, R.id.veryDangerousNotificationSwitch},
                {R.id.myCountryNotificationContainer, R.id.showMyCountryNotificationSwitch},
                {R.id.soundNotificationContainer, R.id.soundNotificationSwitch},
                {R.id.vibrationContainer, R.id.vibrationSwitch},
                {R.id.mapAnimationSwitchContainer, R.id.mapAnimationSwitch},
                {R.id.satelliteMapContainer, R.id.satelliteMapSwitch}};
        String[] keys = {"NearMeNotificationStatus", "VeryDangerousNotificationStatus", "ShowMyCountryNotificationStatus",
                "SoundNotificationStatus", "VibrationNotificationStatus", "MapAnimationStatus", "SatelliteMapStatus"};
        for (int i = 0; i < rows.length; i++) {
            Switch toggle = settings.findViewById(rows[i][1]);
            // The current stored value is the starting point, whatever Splash wrote, so one click
            // must flip both the switch and the key.
            boolean before = prefs.getBoolean(keys[i], false);
            assertEquals(keys[i], before, toggle.isChecked());
            settings.findViewById(rows[i][0]).performClick();
            assertEquals(keys[i], !before, toggle.isChecked());
            assertEquals(keys[i], !before, prefs.getBoolean(keys[i], before));
        }
        // Data-keeping item 3 stores 60 days after the selection callback has run.
        Spinner keeping = settings.findViewById(R.id.dataKeepingSpinner);
        keeping.setSelection(3);
        idle(100);
        assertEquals(60, prefs.getInt("DataKeepingDays", 0));
    }

    /** A confirmation dismissed leaves the setting and puts the control back without asking again. */
    @Test
    public void dismissedConfirmationsPutTheControlBack() {
        firstRun();
        Settings settings = openSettings();
        Switch units = settings.findViewById(R.id.mileKilometerSwitch);
        settings.findViewById(R.id.mileKilometerContainer).performClick();
        AlertDialog unitDialog = latestAlert();
        // The negative button leaves the switch off and the preference false, and no other dialog
        // follows.
        press(unitDialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(units.isChecked());
        assertFalse(prefs.getBoolean("MileSystemStatus", true));
        assertTrue(ShadowDialog.getLatestDialog() == unitDialog);

        // Manual language is turned on first, since the spinner only takes a choice while enabled.
        settings.findViewById(R.id.languageSettingsContainer).performClick();
        Spinner spinner = settings.findViewById(R.id.settingsLanguageSpinner);
        spinner.setSelection(12);
        idle(100);
        AlertDialog languageDialog = latestAlert();
        assertTrue(languageDialog != unitDialog);
        // A cancel, as from back or an outside tap, counts as a dismissal just like the negative
        // button.
        languageDialog.cancel();
        idle(100);
        // The spinner returns to item 2 ("en") without a new dialog, and no restart is started.
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("en", prefs.getString("ManualLanguage", null));
        assertTrue(ShadowDialog.getLatestDialog() == languageDialog);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** The link buttons mail the developer, share the app, open the store and the web site. */
    @Test
    public void linkButtonsSendTheirIntents() {
        // These values are written before firstRun, and the assertions need Splash to leave them
        // in place.
        prefs.edit().putString("developerMail", "quakes@mail.example")
                .putString("otherAppsURL", "https://apps.example/more").apply();
        firstRun();
        Settings settings = openSettings();
        settings.findViewById(R.id.languageInfoButton).performClick();
        // The button starts a chooser; the real mail intent is its EXTRA_INTENT, with the address
        // from developerMail and a mailto: selector.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("quakes@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("mailto:", mail.getSelector().getDataString());
        settings.findViewById(R.id.vibrationInfoButton).performClick();
        // The share text ends in a store details link for this package.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        settings.findViewById(R.id.nearMeInfoButton).performClick();
        // These two buttons open the market link and the otherAppsURL address directly, not
        // through a chooser.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.dataKeepingInfoButton).performClick();
        assertEquals("https://apps.example/more", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /**
     * Opened from the service's notification the first time, the background service row flashes
     * once; back, with no Main to return to, restarts the app.
     */
    @Test
    public void openedFromTheNotification() {
        firstRun();
        // The fromNotifi extra marks an opening from the service notification.
        Intent fromNotification = new Intent(app, Settings.class).putExtra("fromNotifi", true);
        Settings settings = Robolectric.buildActivity(Settings.class, fromNotification).setup().get();
        View row = settings.findViewById(R.id.backgroundServices);
        // Around 600 ms in, the row is pressed, and 200 ms later it is released: one flash.
        idle(600);
        assertTrue(row.isPressed());
        idle(200);
        assertFalse(row.isPressed());
        // The flash clears FirstNotifiClick, so a second opening from the notification does not
        // flash.
        assertFalse(prefs.getBoolean("FirstNotifiClick", true));
        View again = Robolectric.buildActivity(Settings.class, fromNotification).setup().get().findViewById(R.id.backgroundServices);
        idle(600);
        assertFalse(again.isPressed());

        // No task with Main at its base was set in this test, so back from this screen starts
        // Restart rather than only closing.
        drainStarted();
        settings.findViewById(R.id.settingsBackButton).performClick();
        assertEquals(Restart.class.getName(), nextActivity(settings, 400).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    // ---- helpers ----

    /** The app's first start: Splash writes the default settings and hands on to Main. */
    private Intent firstRun() {
        // Only create runs, which is enough for Splash to store its defaults and start its next
        // activity.
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        // Later service assertions then see only services started after this point.
        shadowOf(app).clearStartedServices();
        return shadowOf(splash).getNextStartedActivity();
    }

    private ActivityController<Main> startMain() {
        // Main gets the intent Splash produced, as it would on a real start.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, firstRun()).setup();
        idle(1500);
        return controller;
    }

    private Settings openSettings() {
        // The 100 ms idle lets posted fill-in work run; the drain then drops anything started
        // while opening.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        idle(100);
        drainStarted();
        return settings;
    }

    /** Runs Restart until it asks the process to end; returns what it started. */
    private Intent runRestart(Intent intent) {
        // Restart is set up first, and its delayed work only runs once the looper is advanced
        // under the new security manager.
        Restart restart = Robolectric.buildActivity(Restart.class, intent).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every check except exit, which it turns into an exception naming the
        // status, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // 2100 ms of idle gives Restart time to start Splash and call exit. Reaching the fail
            // line means no exit happened.
            idle(2100);
            fail("Restart did not end the process");
        } catch (RuntimeException e) {
            // The exception can reach this point wrapped by the looper, so the chain is walked
            // down to the SecurityException.
            Throwable cause = e;
            while (!(cause instanceof SecurityException) && cause.getCause() != null) cause = cause.getCause();
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // The earlier manager goes back in every case, so later tests do not run with exit
            // blocked.
            System.setSecurityManager(previous);
        }
        // The intent is read after exit was caught, so it is what Restart started just before
        // exiting.
        return shadowOf(restart).getNextStartedActivity();
    }

    /**
     * The queue is shared with each activity's getNextStartedActivity, so this drain also empties
     * what per-activity reads would return.
     */
    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /**
     * The drain happens before the idle, so the start read afterwards is one made during the wait.
     */
    private Intent nextActivity(Activity activity, long ms) {
        drainStarted();
        idle(ms);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void storeQuake(int id, String title, double magnitude, double lat, double lon) {
        // The table is created on every call, and the insert relies on that call leaving
        // QuakeUtils.database open.
        QuakeUtils.createEarthquakeTable(app);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("power", String.valueOf(magnitude));
        values.put("depth", "10.0");
        // The time is one hour before now, written as text in this pattern. All numbers are stored
        // as strings, and notified is 0.
        values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 3600_000L)));
        values.put("lat", String.valueOf(lat));
        values.put("lon", String.valueOf(lon));
        values.put("country", "Iran");
        values.put("iso", "IR");
        values.put("iso3", "IRN");
        values.put("url", "");
        values.put("server", "EMSC");
        values.put("notified", 0);
        values.put("tags", "");
        QuakeUtils.database.insert("Earthquakes", null, values);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Main main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.getClass() == type) return (T) f;
        throw new AssertionError("no " + type.getSimpleName() + " in Main");
    }

    /**
     * Ids are sorted so the comparison does not depend on the order the adapter shows them in.
     */
    private static List<Integer> shownIds(List<?> items) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : items) ids.add(((Earthquake) o).id);
        Collections.sort(ids);
        return ids;
    }

    /**
     * The dialog must be showing, not just created. The cast fails if the latest dialog is not the
     * androidx AlertDialog.
     */
    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Presses a dialog button; the dialog hands the click on through its handler. */
    private static void press(AlertDialog dialog, int which) {
        // The 50 ms idle lets the handler deliver the click before the caller asserts its effect.
        dialog.getButton(which).performClick();
        idle(50);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first collection of visible TextViews with text. The children of a Spinner are skipped
     * so its item views are not counted.
     */
    private static List<TextView> textViews(View view) {
        List<TextView> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
            out.add((TextView) view);
        if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /**
     * EXACTLY specs of the given size make the view lay out its children as a screen of that size
     * would.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due within that span, including
     * delayed posts.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
