/*
 * Robolectric tests that start the app through its real entry and check Main's behaviour at start
 * and afterwards. Every test goes through launch, which creates Splash, takes the intent Splash
 * started and sets up Main with it. launch records each controller so that tearDown can destroy
 * any Main still alive. setUp resets the static fields in Main and QuakeUtils, because they
 * outlive both activities and tests. The tests seed the app's preferences before launching, then
 * check the dialogs, started intents and services, log entries and stored preferences.
 */
package me.belmenix.earthquaketracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.quake.QuakeUtils;

/**
 * Consent, ads, remote config and Main's launch dialogs (rate, update, notification permission),
 * each run from the app's start: Splash seeds the settings and starts Main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsentAdsTest {
    /**
     * The format of the stored ad times. adTime writes epoch milliseconds in this format, so tests
     * can seed "last shown" values that the app parses back.
     */
    private static final SimpleDateFormat AD_TIME = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);

    /**
     * Every Main that launch set up, in start order. Tests close a given run with started.get(n)
     * before launching the next one.
     */
    private final List<ActivityController<? extends Main>> started = new ArrayList<>();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app uses, opened in private mode (0), so the test both
        // seeds and reads what Main writes.
        prefs = app.getSharedPreferences("ZamyadEarthquakeTracker", 0);
        QuakeUtils.database = null;
        QuakeUtils.interstitialAd = null;
        // These statics carry ad and search state across activities. Without a reset, a counter or
        // ready flag from an earlier test would change this test's result.
        Main.interstitialCounter = 0;
        Main.interstitialMustShow = false;
        Main.interstitialReady = false;
        Main.searchMode = false;
        Main.searchText = "";
    }

    @After
    public void tearDown() {
        // Clears the ad network availability that the interstitial test switches on.
        MobileAds.setAdNetworkAvailable(false);
        // Destroys every Main still alive so that a later test does not share its lifecycle; close
        // skips any that are already destroyed.
        for (ActivityController<? extends Main> main : started)
            close(main);
    }

    // Helpers

    /**
     * Opens the app as the launcher does: Splash seeds the settings and starts Main. Splash ends in
     * its onCreate, so it is only created: a shown Splash holds its first frame back for ever.
     */
    private Main launch() {
        return launch(Main.class);
    }

    private <T extends Main> T launch(Class<T> type) {
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        // Main is built from the exact intent Splash sent, so it receives whatever Splash put
        // there.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so Main is on screen when the
        // test checks its dialogs.
        ActivityController<T> main = Robolectric.buildActivity(type, next).setup();
        started.add(main);
        // Runs the main-thread work that startup posted, so dialogs and listeners are in place
        // before the test looks.
        idle();
        return main.get();
    }

    private void close(ActivityController<? extends Main> main) {
        // A Main that ended itself, as after the update dialog, may already be destroyed, so only
        // live ones are taken through pause, stop and destroy.
        if (!main.get().isDestroyed())
            main.pause().stop().destroy();
    }

    private static void idle() {
        // Robolectric's main looper is paused and runs tasks only when told; idle runs every task
        // that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String adTime(long millis) {
        return AD_TIME.format(new Date(millis));
    }

    private static void click(Dialog dialog, int button) {
        // The app's dialogs may be AppCompat or framework AlertDialogs, which are unrelated
        // classes with separate getButton methods, so each gets its own branch.
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(button).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        // Idles so that the click's listener work has finished before the caller asserts.
        idle();
    }

    // Jobs

    @Test
    public void consentRequiredThenGivenWritesGdprAllow() throws Exception {
        // Consent not required (the update turns "unknown" into "not required"): no form.
        Main main = launch();
        // No dialog of any kind appears on this plain first start.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.contains("GDPR_Allow"));
        close(started.get(0));

        SharedPreferences consent = app.getSharedPreferences("ump_consent_stand_in", 0);
        // With consent_status seeded as 2, the next start requires consent and shows the form.
        consent.edit().putInt("consent_status", 2).apply();
        main = launch();
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotNull(form);
        assertTrue(form.isShowing());
        assertFalse(prefs.contains("GDPR_Allow"));
        // The positive button gives consent: the status becomes 3, and the app stores GDPR_Allow
        // as true, which the banner test shows the ad intervals depend on.
        click(form, DialogInterface.BUTTON_POSITIVE);
        assertFalse(form.isShowing());
        assertEquals(3, consent.getInt("consent_status", 0));
        assertTrue(prefs.getBoolean("GDPR_Allow", false));
    }

    @Test
    public void ratePromptOnFifthRunNotFourth() throws Exception {
        // Main raises appRunsCounter on each start. From 3 the first launch reaches 4 with no
        // prompt, and the second launch prompts.
        prefs.edit().putInt("appRunsCounter", 3).apply();
        Main main = launch();
        assertNull(main.rateDialog);
        assertEquals(4, prefs.getInt("appRunsCounter", 0));
        close(started.get(0));

        main = launch();
        AlertDialog rate = main.rateDialog;
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        // The rate dialog has three buttons: positive is rate, neutral is later, negative is
        // cancel.
        assertEquals(main.getString(R.string.btn_rate), rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(main.getString(R.string.btn_later), rate.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(main.getString(R.string.btn_cancel), rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Rate opens the store page and the prompt never comes back.
        click(rate, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(QuakeUtils.appStoreLink, store.getDataString());
        assertTrue(prefs.getBoolean("appRateShown", false));
        close(started.get(1));
        // Reset to 4, this start would prompt if the app had not been rated; because appRateShown
        // is set, no dialog appears and the counter is not raised.
        prefs.edit().putInt("appRunsCounter", 4).apply();
        assertNull(launch().rateDialog);
        assertEquals(4, prefs.getInt("appRunsCounter", 0));
    }

    /** Catches System.exit so that a test can see the app close itself. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Null until exit is attempted, then the status passed to System.exit.
         */
        Integer status;

        /**
         * Both checkPermission overloads allow everything, so installing this manager blocks no
         * other call made by the app or by Robolectric.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing stops the exit, which keeps the JVM running the tests alive and lets the
            // test catch the call.
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void updateDialogForNewerRemoteVersionAndCancelClosesApp() throws Exception {
        // The remote version as the config listener stores it; the app is 2.5.
        prefs.edit().putFloat("forceUpdateVersion", 3.0f).apply();
        // A stored remote version of 3.0, above the app's 2.5, makes Main show the forced-update
        // dialog at start.
        Main main = launch();
        AlertDialog update = main.updateDialog;
        assertNotNull(update);
        assertTrue(update.isShowing());
        assertEquals(main.getString(R.string.btn_update), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            // Cancelling, rather than choosing update, must still end the app. The trap catches
            // the System.exit call made while the looper runs.
            update.cancel();
            idle();
            fail("cancelling the update dialog did not end the app");
        } catch (SecurityException e) {
            // System.exit was called.
        } finally {
            // Removed in finally, so a failed assertion cannot leave exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        // An exit status of 0 together with a finishing Main shows that both the process exit and
        // the activity finish were requested.
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationRefusalShowsDialogAndGrantRestartsService() throws Exception {
        // Splash turns the background-service setting on; the permission is not granted yet.
        Main main = launch();
        // Started with the service setting on, Main asks for POST_NOTIFICATIONS under its
        // permissionRequestCode.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(main.permissionRequestCode, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // The lists ask for a fetch whatever the answer; only the starts after it count here.
        while (shadowOf(app).getNextStartedService() != null) ;

        // Delivers a denial directly, as the system would. Only the refusal dialog follows, and no
        // service is started.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog refused = main.permissionDialog;
        assertTrue(refused.isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // OK opens the notification settings; coming back with the permission starts the service.
        click(refused, DialogInterface.BUTTON_POSITIVE);
        // The settings screen is opened for a result under notificationRequestCode, so its return
        // goes to Main.onActivityResult.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(main.notificationRequestCode, settings.requestCode);
        // The permission is granted before the result is delivered, so onActivityResult finds it
        // and starts Services.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A grant in the answer itself starts it too.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void interstitialRequestedAfterSetCountAndShownOnNextResume() throws Exception {
        // Remote config asks for an interstitial every 3 detail openings; the last one was a day ago.
        long now = System.currentTimeMillis();
        // A day-old last showing keeps the time rule from holding the ad back, so only the count
        // of openings decides.
        prefs.edit().putInt("admobCounterInterstitial", 3)
                .putString("Ads_Interstitial_Latest_Show_Time", adTime(now - 86400000L)).apply();
        // Creates the app's table and stores one quake from an hour ago, so the world list has a
        // row to click.
        QuakeUtils.createEarthquakeTable(app);
        ContentValues row = new ContentValues();
        row.put("id", 1);
        row.put("title", "10 km N of Tabriz");
        row.put("power", "4.6");
        row.put("depth", "10.0");
        // The time is stored as text with a zone, in the format the list reads back.
        row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH).format(new Date(now - 3600000L)));
        row.put("lat", "38.2");
        row.put("lon", "46.3");
        row.put("country", "Iran");
        row.put("iso", "IR");
        row.put("iso3", "IRN");
        row.put("url", "https://feed.example/1");
        row.put("server", "usgs");
        row.put("notified", 0);
        row.put("tags", " Iran");
        QuakeUtils.database.insert("Earthquakes", null, row);
        MobileAds.setAdNetworkAvailable(true);

        Main main = launch();
        RecyclerView list = main.findViewById(R.id.worldRecyclerView);
        RecyclerView.ViewHolder holder = null;
        // The list fills on a later pass, so the clock moves on 100 ms at a time, for up to 5 s,
        // until position 0 has a holder.
        for (int i = 0; i < 50 && holder == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            holder = list.findViewHolderForAdapterPosition(0);
        }
        assertNotNull("the stored quake is not listed", holder);

        View quakeRow = holder.itemView;
        // Two clicks open Details but do not yet flag the interstitial; the third reaches the
        // count of 3.
        quakeRow.performClick();
        quakeRow.performClick();
        assertEquals(Details.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Main.interstitialMustShow);
        quakeRow.performClick();
        // Main's one-second clock requests the ad; the stand-in network fills it.
        for (int i = 0; i < 100 && !Main.interstitialReady; i++) {
            // Sleeps in real time and idles after each sleep, for up to about 10 s, until an ad is
            // ready.
            Thread.sleep(100);
            idle();
        }
        assertTrue("no interstitial was loaded after 3 openings", Main.interstitialReady);
        assertNotNull(QuakeUtils.interstitialAd);

        // Back from the details screen, Main shows it once.
        started.get(0).pause().resume();
        assertFalse(Main.interstitialReady);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    // Rules

    @Test
    public void bannerShownOnlyOnceItsIntervalHasPassed() throws Exception {
        // The banner interval is (admobTimerMinute min + admobTimerHour h) / 12: 15 min by default.
        long now = System.currentTimeMillis();
        // The banner was last shown 20 minutes ago, past the default 15 minutes, so this start
        // shows it and stores a new time.
        prefs.edit().putString("Ads_Banner_Latest_Show_Time", adTime(now - 20 * 60000L)).apply();
        Main main = launch();
        assertEquals(View.VISIBLE, main.adContainer.getVisibility());
        RelativeLayout holder = main.findViewById(R.id.adBannerContainer);
        // An identity check: the banner view is attached to this exact container.
        assertTrue(QuakeUtils.bannerAd.getParent() == holder);
        long stored = AD_TIME.parse(prefs.getString("Ads_Banner_Latest_Show_Time", "")).getTime();
        // A time within the last minute shows the showing replaced the old value.
        assertTrue(stored > now - 60000L);

        // Not yet: the time stays as it was.
        String tenMinutesAgo = adTime(now - 10 * 60000L);
        prefs.edit().putString("Ads_Banner_Latest_Show_Time", tenMinutesAgo).apply();
        // 10 minutes is under 15, so the result is false and the stored time stays as it was.
        assertFalse(main.isIntervalElapsed("Ads_Banner_Latest_Show_Time", main.bannerIntervalDivisor));
        assertEquals(tenMinutesAgo, prefs.getString("Ads_Banner_Latest_Show_Time", ""));
        // Never shown: now is stored and the window starts.
        prefs.edit().remove("Ads_Banner_Latest_Show_Time").apply();
        // With no stored time, the result is false and now is stored as the start of the window.
        assertFalse(main.isIntervalElapsed("Ads_Banner_Latest_Show_Time", main.bannerIntervalDivisor));
        assertTrue(prefs.contains("Ads_Banner_Latest_Show_Time"));
        // Without consent no interval ever passes.
        String dayAgo = adTime(now - 86400000L);
        // Even a day-old time gives false once GDPR_Allow is false, and the time is left
        // unchanged.
        prefs.edit().putString("Ads_Banner_Latest_Show_Time", dayAgo).putBoolean("GDPR_Allow", false).apply();
        assertFalse(main.isIntervalElapsed("Ads_Banner_Latest_Show_Time", main.bannerIntervalDivisor));
        assertEquals(dayAgo, prefs.getString("Ads_Banner_Latest_Show_Time", ""));
    }

    @Test
    public void remoteConfigStoresTheValuesSplashReads() {
        // Values from an earlier fetch, all unlike the in-app defaults.
        prefs.edit().putInt("admobTimerHour", 9).putInt("admobTimerMinute", 9)
                .putBoolean("admobStatusBanner", false).putBoolean("admobStatusInterstitial", false)
                .putInt("admobCounterInterstitial", 9).putString("admobIDBanner", "b").putString("admobIDInterstitial", "i")
                .putBoolean("eugsStatus", false).putBoolean("irgsStatus", true).putBoolean("usgsStatus", false)
                .putString("developerMail", "old@mail.example").putBoolean("forceUpdate", false)
                .putFloat("forceUpdateVersion", 1.5f).putString("appStoreLink", "s").putString("otherAppsURL", "o")
                .putLong("emergencyModeRepeatSecs", 9).putLong("autoUpdateRepeatMins", 9)
                .putLong("autoUpdateStepsMins", 9).putBoolean("donation", true).apply();
        // Launching lets the config listener write the activated values, which here are the in-app
        // defaults, over every seeded one.
        launch();
        Map<String, Object> expected = new HashMap<>();
        // The boxed types must match what getAll returns for each key: 3 is an Integer, 0.0f a
        // Float and 45L a Long, otherwise assertEquals fails.
        expected.put("admobTimerHour", 3);
        expected.put("admobTimerMinute", 0);
        expected.put("admobStatusBanner", true);
        expected.put("admobStatusInterstitial", true);
        expected.put("admobCounterInterstitial", 2);
        expected.put("admobIDBanner", "ca-app-pub-0000000000000000/0000000000");
        expected.put("admobIDInterstitial", "ca-app-pub-0000000000000000/1111111111");
        expected.put("eugsStatus", true);
        expected.put("irgsStatus", false);
        expected.put("usgsStatus", true);
        expected.put("developerMail", "support@mail.example");
        expected.put("forceUpdate", true);
        expected.put("forceUpdateVersion", 0.0f);
        expected.put("appStoreLink", "https://play.google.com/store/apps/details?id=com.example.earthquaketracker");
        expected.put("otherAppsURL", "https://play.google.com/store/apps/dev?id=0000000000000000000");
        expected.put("emergencyModeRepeatSecs", 45L);
        expected.put("autoUpdateRepeatMins", 7L);
        expected.put("autoUpdateStepsMins", 2L);
        expected.put("donation", false);
        Map<String, ?> stored = prefs.getAll();
        for (Map.Entry<String, Object> entry : expected.entrySet())
            assertEquals(entry.getKey(), entry.getValue(), stored.get(entry.getKey()));

        // The next start applies them.
        Robolectric.buildActivity(Splash.class).create();
        assertEquals(3, QuakeUtils.interstitialTimerHours);
        assertEquals(2, QuakeUtils.interstitialClickCount);
        assertTrue(QuakeUtils.showBanner);
        // irgsStatus is the preference that sets QuakeUtils.irscEnabled.
        assertFalse(QuakeUtils.irscEnabled);
        assertEquals("support@mail.example", QuakeUtils.developerEmail);
        assertEquals(0.0, QuakeUtils.forceUpdateVersion, 0.0);
        assertEquals(45L, QuakeUtils.emergencyRepeatSeconds);
        assertFalse(QuakeUtils.donationEnabled);
    }

    /** Main whose remote-config defaults resource holds the text in {@link #defaults}. */
    public static class OtherDefaultsMain extends Main {
        /**
         * Static, so the test can set it before Robolectric creates the activity.
         */
        static String defaults;
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and reused. It wraps the real assets, display metrics and configuration,
            // so every other resource lookup behaves as usual.
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public XmlResourceParser getXml(int id) {
                        // Only the remote-config defaults XML is replaced; every other id goes to
                        // the real resources.
                        if (id != R.xml.firebase_defaults)
                            return super.getXml(id);
                        try {
                            XmlPullParser parser = Xml.newPullParser();
                            parser.setInput(new StringReader(defaults));
                            // XmlResourceParser is an interface, so a dynamic proxy can stand in
                            // for it and forward each call to the pull parser reading the string.
                            return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                                    new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                                        try {
                                            return method.invoke(parser, args);
                                        } catch (InvocationTargetException e) {
                                            // Unwrapping passes the parser's own exception, such
                                            // as a parse error, on to the caller instead of
                                            // InvocationTargetException.
                                            throw e.getCause();
                                        }
                                    });
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void defaultsXmlKeepsOnlyWholeEntriesUpToAParseError() {
        // The first entry has a key but no value, the second a value but no key, and the third an
        // extra element between its key and value. The last entry is never closed, so the parse
        // ends with an error there.
        OtherDefaultsMain.defaults = "<defaultsMap>"
                + "<entry><key>admobTimerHour</key></entry>"
                + "<entry><value>8</value></entry>"
                + "<entry><key>admobTimerMinute</key><note>x</note><value>15</value></entry>"
                + "<entry><key>developerMail</key><value>dev@mail.example</value></entry>"
                + "<entry><key>donation</key><value>true</value>";
        launch(OtherDefaultsMain.class);
        // A key without a value is dropped and does not pair with the next entry's value.
        assertEquals(0, prefs.getInt("admobTimerHour", -1));
        // The extra note element does not stop the third entry's key and value from pairing.
        assertEquals(15, prefs.getInt("admobTimerMinute", -1));
        assertEquals("dev@mail.example", prefs.getString("developerMail", null));
        // The entry cut off by the error is not applied; the ones before it are.
        assertFalse(prefs.getBoolean("donation", true));
        // A key missing from the defaults is still written, as 0.
        assertEquals(0, prefs.getInt("admobCounterInterstitial", -1));
    }
}
