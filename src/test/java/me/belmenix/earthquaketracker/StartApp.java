package me.belmenix.earthquaketracker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import feedserver.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user would open it: the feed stand-in serves the catalogue
 * given in -Dcatalogue, the device is placed in Tehran, Splash is launched and hands on to Main, the service runs its fetch round,
 * and each screen reached is written as a PNG under target/screens.
 * Run: mvn test -Dtest=StartApp -Dcatalogue=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        FeedServer feeds = new FeedServer(0, System.getProperty("catalogue"));
        feeds.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device's network location: Tehran.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.69);
        here.setLongitude(51.39);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.getSharedPreferences("ZamyadEarthquakeTracker", 0).edit()
                .putString("feedBaseUrl", "http://127.0.0.1:" + feeds.getPort()).apply();
        screens.mkdirs();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        save(splash, "splash");
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            // The host tells the app's running-service check that the service now runs.
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, Services.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
            Robolectric.buildService(Services.class, service).create().startCommand(0, 1);
        }
        Main main = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(locationManager).simulateLocation(here);
        // The round's answers arrive on OkHttp's threads; the main looper runs what they post.
        for (int i = 0; i < 150 && !Services.fetchSucceeded && !Services.fetchFailed; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = main.findViewById(R.id.pager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            save(main, "main-page-" + page);
        }
        feeds.stop();
        System.out.println("Fetch round " + (Services.fetchSucceeded ? "succeeded" : "failed")
                + "; screens written to " + screens.getAbsolutePath());
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
