/*
 * Runs the background quake service and the static state it shares with other classes.
 * requestFetch sets a date window and sends asynchronous requests to up to three quake feeds.
 * scheduleFetch acts only once no feed is in flight: it finishes the cycle, retries the feeds that
 * have not loaded, or gives up and processes what arrived. processQuakes reloads the stored
 * quakes, drops expired ones, merges the three feed lists while skipping near-duplicates, and
 * title-cases and renumbers the list before rewriting the Earthquakes table. It then raises
 * near-me, strong-quake and same-country alerts and records each one in the Notified database. The
 * lifecycle methods keep a foreground notification up, drive the refresh and emergency timers and
 * set restart alarms, so the static flags must be set and cleared in the order these methods use
 * them.
 */
package me.belmenix.earthquaketracker;

import androidx.core.app.NotificationCompat;

import quake.data.EarthquakeUpdateTask;

import app.quake.IrscFeed;
import app.quake.QuakeFeed;
import app.quake.UsgsFeed;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import earthquake.ui.ActionRunner;
import earthquake.ui.NotificationHelper;
import earthquake.ui.RefreshTask;
import earthquake.ui.ServicesCheckTask;

import app.quake.Earthquake;
import app.quake.QuakeUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import reporting.ErrorReporter;

import compat.ForegroundCompat;

/**
 * A started, unbound Service in which nearly every member is static. Timers, feed callbacks and
 * other components can therefore call the fetch and processing code through the class. The service
 * instance itself only manages lifecycle, timers, locale and the foreground notification.
 */
public class Services extends Service {

   /**
    * Set by markListRefreshed; cleared together once all three are set.
    */
   public static boolean nearMeListRefreshed = false, worldListRefreshed = false, dangerousListRefreshed = false, listRefreshPending = false;
   /**
    * Per-instance timer that drives RefreshTask. onStartCommand cancels and replaces it, so
    * repeated starts keep only one schedule, and onDestroy cancels it.
    */
   public Timer refreshTimer;

   /**
    * Thread running EarthquakeUpdateTask(3). Each processQuakes run that reaches its end
    * interrupts the previous thread and starts a fresh one. The field is null until the first such
    * run.
    */
   public static Thread workerThread;

   /**
    * Retry rounds scheduleFetch may still spend on feeds that have not loaded. Each round
    * decrements it, and it goes back to 3 when a cycle ends, whether it succeeded or not.
    */
   public static int retriesLeft = 3;

   /**
    * Per-feed loaded flags. scheduleFetch treats a cycle as complete only when all three are true.
    * requestFetch sets the flag of a disabled feed to true so the cycle never waits on it, and
    * each fetch method sets its own flag false when it cannot send a request.
    */
   public static boolean seismicPortalLoaded = false;
   public static boolean irscLoaded = false;
   public static boolean usgsLoaded = false;

   /**
    * fetchInProgress blocks a new round in requestFetch until scheduleFetch finishes the current one.
    */
   public static boolean fetchInProgress = false;
   /**
    * Outcome of the last finished cycle. scheduleFetch sets this flag when all feeds loaded and
    * sets fetchFailed instead when retries ran out. requestFetch clears both when a new cycle
    * starts.
    */
   public static boolean fetchSucceeded = false;
   public static boolean fetchFailed = false;
   /**
    * Set each time the stored quakes are rewritten. The world list clears quakesUpdated and the
    * magnitude list quakesChanged when it reads them again, whatever round runs then.
    */
   public static boolean quakesUpdated = false, quakesChanged = false;

   /**
    * Query window start in yyyy-MM-dd form, written by requestFetch when a cycle starts and read
    * by the seismic portal and USGS URLs.
    */
   public static String startDate;
   public static String endDate;
   /**
    * Time of the latest requestFetch call made while the service was running. It is updated even
    * when a fetch is already in progress.
    */
   public static Date lastCheckTime;

   //define variables for receive quake data from api

   public static final ArrayList<Earthquake> irscQuakes = new ArrayList<>();
   /**
    * True while the seismic portal request is outstanding. scheduleFetch does nothing while any of
    * the three fetching flags is set.
    */
   public static boolean seismicPortalFetching = false;


   /**
    * Third list merged by processQuakes. The field is final, so its contents are changed in place
    * rather than the list being replaced.
    */
   public static final ArrayList<Earthquake> usgsQuakes = new ArrayList<>();


   /**
    * Working list that processQuakes rebuilds on every run: the stored quakes read from the table,
    * minus expired and untitled ones, plus new entries from the three source lists. It is then
    * sorted, renumbered and written back.
    */
   public static ArrayList<Earthquake> quakes = new ArrayList<>();

   /**
    * First list merged by processQuakes. Like the other two source lists it is final and is filled
    * and emptied in place.
    */
   public static final ArrayList<Earthquake> seismicPortalQuakes = new ArrayList<>();
   public static boolean irscFetching = false;


   public static boolean usgsFetching = false;


   // Constants
   public static final String channelId = "zamyad.permanence";
   /**
    * User-visible name of the silent foreground channel whose id is channelId.
    */
   public static final String channelName = "Background Service"; // The user-visible name of the channel.
   /**
    * Channel used by showNotification for every alert. It is kept separate from the foreground
    * channel, which onCreate creates.
    */
   public static final String alertChannelId = "zamyad.alerts";
   public static final String alertChannelName = "Earthquake Alerts";
   /**
    * showNotification overwrites this with the truncated current time before each alert, so each
    * alert gets its own id.
    */
   public static int notificationId = 2;
   /**
    * Connect timeouts in seconds for the three feed clients. They cover only opening the
    * connection; reading the response keeps OkHttp's own defaults.
    */
   public static final Long seismicTimeoutSeconds = Long.valueOf(15);
   public static final Long irscTimeoutSeconds = Long.valueOf(15);
   public static final Long usgsTimeoutSeconds = Long.valueOf(15);


   /**
    * Preferences named ZamyadEarthquakeTracker, opened in onCreate and again in onStartCommand if
    * still null. processQuakes and showNotification use it without a null check, so they rely on
    * the service having started first.
    */
   public static SharedPreferences prefs;

   /**
    * System vibrator fetched in onCreate. showNotification calls it without a null check.
    */
   public static Vibrator vibrator;

   /**
    * Default notification sound, reloaded on every create and start. If loading throws, the
    * previous value stays.
    */
   public static Ringtone ringtone;

   /**
    * While set, showNotification will not start the ringtone again. showNotification sets it
    * before playing and does not clear it itself.
    */
   public static boolean ringtonePlaying = false;
   /**
    * Delay in milliseconds between starting the ringtone and running EarthquakeUpdateTask(4).
    */
   public static final long ringDelayMillis = 1000;

   /**
    * Timer for ServicesCheckTask, created only while emergency mode is on. Because it is static,
    * it can outlive a service instance until onStartCommand or onDestroy cancels it.
    */
   public static Timer emergencyTimer;
   /**
    * Re-entry flag for processQuakes. It is set for the body of a run and cleared at the end or in
    * the outer exception handler.
    */
   public static boolean checkRunning = false;

   /**
    * Application context used for databases, permission checks and notifications. onCreate and
    * onStartCommand may replace it with a context carrying the chosen language, so strings read
    * through it follow that language.
    */
   public static Context appContext;
   /**
    * While true, alerts get no notification, but qualifying quakes are still marked notified and
    * recorded in Notified.
    */
   public static boolean appVisible;

   /**
    * Sets the flag for "nearme", "world" or "dangerous"; any other string changes nothing. When
    * the call leaves all three set, all three and listRefreshPending are cleared together.
    */
   public static void markListRefreshed(String type) {
      switch (type) {
         case "nearme":
            nearMeListRefreshed = true;
            break;
         case "world":
            worldListRefreshed = true;
            break;
         case "dangerous":
            dangerousListRefreshed = true;
            break;
      }
      if (worldListRefreshed && dangerousListRefreshed && nearMeListRefreshed) {
         listRefreshPending = false;
         worldListRefreshed = false;
         dangerousListRefreshed = false;
         nearMeListRefreshed = false;
      }
   }

   /**
    * Runs one processing pass on the calling thread over the shared lists and both databases. Most
    * stages catch and report their own exceptions so one bad record does not stop the pass. The
    * outer catch clears checkRunning so a later call can run.
    */
   public static void processQuakes() {

      try {
         // A call made while the flag is set does no work: it clears the flag and returns, so the
         // call after it proceeds.
         if (checkRunning) {
            checkRunning = false;
            return;
         }

         checkRunning = true;

         // Counts table reads. readEarthquakes signals a failed read with a single entry whose id
         // is -1 and whose title is Crashed, and the loop reads again while it gets that entry.
         int reads = 0;
         do {
            // A read that keeps failing, as on a damaged table, ends after ten with an empty list.
            if (++reads > 10) {
               quakes = new ArrayList<>();
               break;
            }
            if (quakes == null) {
               quakes = new ArrayList<>();
            } else {
               quakes.clear();
            }

            quakes = QuakeUtils.readEarthquakes(appContext);

            // A null read is treated as an empty table and ends the retry loop at once.
            if (quakes == null) {
               quakes = new ArrayList<>();
               break;
            }

         } while (quakes.size() == 1 && ( quakes.get(0).getId() == -1 && quakes.get(0).getTitle().equals("Crashed")));

         // Expired quakes are collected first and removed afterwards, because removing from an
         // ArrayList inside its for-each loop throws ConcurrentModificationException.
         if (quakes.size() > 0) {
            Calendar keepingCutoff = Calendar.getInstance();
            // The cutoff is now minus DataKeepingDays, default 7. With 7, a quake from eight days
            // ago is dropped and one from six days ago is kept; a quake exactly at the cutoff is
            // kept.
            keepingCutoff.add(Calendar.DATE, -prefs.getInt("DataKeepingDays", 7));
            final ArrayList<Earthquake> itemsToRemove = new ArrayList<Earthquake>();

            for (Earthquake earthquake : quakes) {
               try {
                  // A quake whose time cannot be compared, such as one with a null time, is
                  // reported and kept.
                  if (earthquake.getTime().compareTo(keepingCutoff.getTime()) < 0) {
                     itemsToRemove.add(earthquake);
                  }
               } catch (Exception e) {
                  ErrorReporter.getInstance().report(e);
               }

            }
            try {
               quakes.removeAll(itemsToRemove);
            } catch (Exception e) {
               e.printStackTrace();
               ErrorReporter.getInstance().report(e);
            }
         }

         // Merge the extra lists, skipping quakes already present within 5 seconds with the same magnitude
         if (seismicPortalQuakes != null) {
            Calendar lowerBound = null;
            Calendar upperBound = null;
            if (seismicPortalQuakes.size() > 0) {
               lowerBound = Calendar.getInstance();
               upperBound = Calendar.getInstance();

               // The seismic portal list is merged first, then IRSC, then USGS. When two lists
               // carry the same quake, the copy from the earlier list is the one kept.
               for (int i = 0; i < seismicPortalQuakes.size(); i++) {
                  // Each candidate is compared with every quake in the working list, including
                  // ones added earlier in this same loop. Two near-identical entries within one
                  // source therefore also collapse into one.
                  boolean isDuplicate = false;
                  for (int j = 0; j < quakes.size(); j++) {
                     try {
                        // lowerBound is the stored time minus 5 s and upperBound the stored time
                        // plus 5 s; both ends are inclusive. Example: a stored quake at 10:00:00
                        // matches candidates from 09:59:55 to 10:00:05.
                        lowerBound.clear();
                        lowerBound = Calendar.getInstance();
                        lowerBound.setTime(quakes.get(j).getTime());
                        lowerBound.add(Calendar.SECOND, -5);
                        upperBound.clear();
                        upperBound = Calendar.getInstance();
                        upperBound.setTime(quakes.get(j).getTime());
                        upperBound.add(Calendar.SECOND, 5);
                        if (seismicPortalQuakes.get(i).getTime().compareTo(quakes.get(j).getTime()) == 0
                                || (seismicPortalQuakes.get(i).getTime().compareTo(lowerBound.getTime()) >= 0 && seismicPortalQuakes.get(i).getTime().compareTo(upperBound.getTime()) <= 0)) {
                           // Magnitudes match when the first three characters of their text agree.
                           // For example, 4.53 and 4.5 both give 4.5 and match, while 4.5 and 4.6
                           // do not, and 10.2 and 10.4 both give 10. and match.
                           if (seismicPortalQuakes.get(i).getMagnitude().toString().substring(0, 3).equals(quakes.get(j).getMagnitude().toString().substring(0, 3))) {
                              isDuplicate = true;
                              break;
                           }
                        }
                     } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                        // A failure while comparing counts as a duplicate, so a candidate whose
                        // time or magnitude is null is dropped rather than merged.
                        isDuplicate = true;
                        break;
                     }
                  }
                  if (!isDuplicate)
                     quakes.add(seismicPortalQuakes.get(i));
               }
            }
         }

         // Same matching rule as the seismic portal list above; candidates are also checked
         // against quakes merged from that list.
         if (irscQuakes != null) {
            Calendar lowerBound = null;
            Calendar upperBound = null;
            if (irscQuakes.size() > 0) {
               lowerBound = Calendar.getInstance();
               upperBound = Calendar.getInstance();

               for (int i = 0; i < irscQuakes.size(); i++) {
                  boolean isDuplicate = false;
                  for (int j = 0; j < quakes.size(); j++) {
                     try {
                        lowerBound.clear();
                        lowerBound = Calendar.getInstance();
                        lowerBound.setTime(quakes.get(j).getTime());
                        lowerBound.add(Calendar.SECOND, -5);
                        upperBound.clear();
                        upperBound = Calendar.getInstance();
                        upperBound.setTime(quakes.get(j).getTime());
                        upperBound.add(Calendar.SECOND, 5);
                        if (irscQuakes.get(i).getTime().compareTo(quakes.get(j).getTime()) == 0
                                || (irscQuakes.get(i).getTime().compareTo(lowerBound.getTime()) >= 0 && irscQuakes.get(i).getTime().compareTo(upperBound.getTime()) <= 0)) {
                           if (irscQuakes.get(i).getMagnitude().toString().substring(0, 3).equals(quakes.get(j).getMagnitude().toString().substring(0, 3))) {
                              isDuplicate = true;
                              break;
                           }
                        }
                     } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                        isDuplicate = true;
                        break;
                     }
                  }
                  if (!isDuplicate)
                     quakes.add(irscQuakes.get(i));
               }
            }
         }

         // Same matching rule again; USGS entries are checked against everything merged so far.
         if (usgsQuakes != null) {
            Calendar lowerBound = null;
            Calendar upperBound = null;
            if (usgsQuakes.size() > 0) {
               lowerBound = Calendar.getInstance();
               upperBound = Calendar.getInstance();

               for (int i = 0; i < usgsQuakes.size(); i++) {
                  boolean isDuplicate = false;
                  for (int j = 0; j < quakes.size(); j++) {
                     try {
                        lowerBound.clear();
                        lowerBound = Calendar.getInstance();
                        lowerBound.setTime(quakes.get(j).getTime());
                        lowerBound.add(Calendar.SECOND, -5);
                        upperBound.clear();
                        upperBound = Calendar.getInstance();
                        upperBound.setTime(quakes.get(j).getTime());
                        upperBound.add(Calendar.SECOND, 5);
                        if (usgsQuakes.get(i).getTime().compareTo(quakes.get(j).getTime()) == 0
                                || (usgsQuakes.get(i).getTime().compareTo(lowerBound.getTime()) >= 0 && usgsQuakes.get(i).getTime().compareTo(upperBound.getTime()) <= 0)) {
                           if (usgsQuakes.get(i).getMagnitude().toString().substring(0, 3).equals(quakes.get(j).getMagnitude().toString().substring(0, 3))) {
                              isDuplicate = true;
                              break;
                           }
                        }
                     } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                        isDuplicate = true;
                        break;
                     }
                  }
                  if (!isDuplicate)
                     quakes.add(usgsQuakes.get(i));
               }
            }
         }

         // Sorts by the reverse of Earthquake's natural ordering. This order decides the ranks and
         // ids assigned below, and with them the row order of the table.
         try {
            if ((null != quakes) && (0 < quakes.size()))
               Collections.sort(quakes, Collections.reverseOrder());

         } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            return;
         }

         // Title-cases each word: the first non-space character after a space goes to title case
         // and the rest to lower case. For example, NEAR COAST OF CHILE becomes Near Coast Of
         // Chile, and SOUTH-WEST becomes South-west because a hyphen does not start a word.
         if (quakes != null) {
            for (int i = 0; i < quakes.size(); i++) {
               try {
                  String title = quakes.get(i).getTitle();
                  StringBuilder sb = new StringBuilder();
                  boolean upcase = true;
                  for (char c : title.toCharArray()) {
                     if (Character.isSpaceChar(c)) {
                        upcase = true;
                     } else if (upcase) {
                        c = Character.toTitleCase(c);
                        upcase = false;
                     } else {
                        c = Character.toLowerCase(c);
                     }
                     sb.append(c);
                  }
                  title = sb.toString();
                  quakes.get(i).title = title;
               } catch (Exception e) {
                  e.printStackTrace();
                  ErrorReporter.getInstance().report(e);
               }
            }
         }


         // Drops quakes whose title is null or reads null in one of three casings. After
         // title-casing, a title of NULL or null already reads Null, so the other two checks catch
         // entries that step could not change.
         if (quakes != null) {
            final ArrayList<Earthquake> untitledQuakes = new ArrayList<>();
            for (final Earthquake earthquake : quakes) {
               try {
                  if ((earthquake.getTitle() == null) || earthquake.getTitle().equals("NULL") || earthquake.getTitle().equals("Null") || earthquake.getTitle().equals("null")) {
                     untitledQuakes.add(earthquake);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  ErrorReporter.getInstance().report(e);
               }
            }
            try {
               quakes.removeAll(untitledQuakes);
            } catch (Exception e) {
               e.printStackTrace();
               ErrorReporter.getInstance().report(e);
            }
         }

         boolean tableExists;
         if (quakes != null) {
            int n = quakes.size();
            // Ranks count down from size minus 1 in sorted order. With three quakes the first gets
            // 2, the second 1 and the last 0.
            // The row id, the table's primary key (the feeds number their quakes each from 1),
            // counts up in the same order, so the lists, which read the table in id order, show
            // the newest first.
            for (int m = 0; n > 0; m++) {
               quakes.get(m).rank = n - 1;
               quakes.get(m).id = m;
               n--;
            }
         }

         // Before the table is rewritten, every quake already flagged notified is written to
         // Notified, unless a row with the same magnitude, time, latitude and longitude is already
         // there.
         if (quakes != null && quakes.size() > 0) {
            ArrayList<Earthquake> notifiedQuakes = QuakeUtils.loadNotified(appContext);
            // If loadNotified returns null, this recording step is skipped for every quake.
            if (notifiedQuakes != null) {
               for (int i = 0; i < quakes.size(); i++) {
                  if (quakes.get(i).notified) {
                     boolean alreadyRecorded = false;
                     for (int j = 0; j < notifiedQuakes.size(); j++) {
                        // A match needs all four values to be equal, with times compared to the
                        // millisecond.
                        if (notifiedQuakes.get(j).getMagnitude().equals(quakes.get(i).getMagnitude())) {
                           if (notifiedQuakes.get(j).getTime().compareTo(quakes.get(i).getTime()) == 0) {
                              if (notifiedQuakes.get(j).getLatitude().equals(quakes.get(i).getLatitude()) && notifiedQuakes.get(j).getLongitude().equals(quakes.get(i).getLongitude())) {
                                 alreadyRecorded = true;
                                 break;
                              }
                           }
                        }
                     }

                     if (!alreadyRecorded) {
                        // Each insert opens and closes the Notified database. The values are
                        // embedded as quoted text after sanitize strips quote and other
                        // characters, and the time uses the pattern yyyy-MM-dd HH:mm:ss z in
                        // English.
                        SQLiteDatabase notifiedDb = appContext.openOrCreateDatabase("Notified", Context.MODE_PRIVATE, null);

                        String power = quakes.get(i).getMagnitude() == null ? "" : sanitize(quakes.get(i).getMagnitude().toString());
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                        String time = quakes.get(i).getTime() == null ? "" : sanitize(dateFormat.format(quakes.get(i).getTime()));
                        String lat = quakes.get(i).getLatitude() == null ? "" : sanitize(quakes.get(i).getLatitude().toString());
                        String lon = quakes.get(i).getLongitude() == null ? "" : sanitize(quakes.get(i).getLongitude().toString());
                        String insertSQL = "INSERT INTO " + "Notified"
                                + " (power , time , lat , lon)" +
                                " VALUES ('" + power + "' , '"
                                + time + "' , '"
                                + lat + "' , '"
                                + lon
                                + "');";

                        notifiedDb.execSQL(insertSQL);
                        notifiedDb.close();
                     }
                  }
               }
            }
         }
         // If the table is not available, neither the rewrite nor the alerts run, but the worker
         // thread below is still restarted.
         tableExists = QuakeUtils.createEarthquakeTable(appContext);

         if (tableExists) {
            try {
               if (quakes != null) {

                  // Open DB
                  if (QuakeUtils.database == null || !QuakeUtils.database.isOpen())
                     QuakeUtils.database = appContext.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);

                  // Lock
                  QuakeUtils.busyFlags[5] = true;

                  // Start transaction
                  SQLiteStatement stmt = null;
                  try {
                     // The delete and all inserts share one transaction. If it is not marked
                     // successful, endTransaction rolls the delete back and the previous rows
                     // remain.
                     QuakeUtils.database.beginTransaction();
                     QuakeUtils.database.execSQL("DELETE FROM " + "Earthquakes");
                     String sql = "INSERT INTO " + "Earthquakes" + " (id, title, power, depth, time, lat, lon, country, iso, iso3, url, server, notified, tags) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                     // One compiled statement is reused for every row, and clearBindings after
                     // each execute resets its parameters for the next row.
                     stmt = QuakeUtils.database.compileStatement(sql);

                     for (int i = 0; i < quakes.size(); i++) {
                        // A row that fails to bind or insert is reported and skipped. The
                        // transaction still commits with the other rows, because the error never
                        // reaches the outer catch.
                        try {
                           // The id assigned during renumbering, 0 for the first quake in sorted
                           // order, becomes the row's id. The notified updates below match rows by
                           // this id.
                           int id = quakes.get(i).getId();

                           String title = quakes.get(i).getTitle() == null ? "" : sanitize(quakes.get(i).getTitle());
                           String power = quakes.get(i).getMagnitude() == null ? "" : sanitize(quakes.get(i).getMagnitude().toString());
                           String depth = quakes.get(i).depth == null ? "" : sanitize(quakes.get(i).depth.toString());
                           DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                           String time = quakes.get(i).getTime() == null ? "" : sanitize(dateFormat.format(quakes.get(i).getTime()));
                           String lat = quakes.get(i).getLatitude() == null ? "" : sanitize(quakes.get(i).getLatitude().toString());
                           String lon = quakes.get(i).getLongitude() == null ? "" : sanitize(quakes.get(i).getLongitude().toString());
                           String country = quakes.get(i).getCountry() == null ? "" : sanitize(quakes.get(i).getCountry());
                           String iso = quakes.get(i).iso == null ? "" : sanitize(quakes.get(i).iso);
                           String iso3 = quakes.get(i).iso3 == null ? "" : sanitize(quakes.get(i).iso3);
                           // url and tags are stored as given, while the other text columns pass
                           // through sanitize.
                           String url = quakes.get(i).url == null ? "" : quakes.get(i).url;

                           String server = quakes.get(i).server == null ? "" : sanitize(quakes.get(i).server);
                           int notified = quakes.get(i).notified ? 1 : 0;
                           String tags = quakes.get(i).tags == null ? "" : quakes.get(i).tags;

                           // Parameters are 1-based and follow the column order of the INSERT. A
                           // new column needs its placeholder and its bind added at the same
                           // position.
                           int index = 1;
                           stmt.bindLong(index++, id);         // id
                           stmt.bindString(index++, title);          // title
                           stmt.bindString(index++, power);         // power
                           stmt.bindString(index++, depth);         // depth
                           stmt.bindString(index++, time);
                           stmt.bindString(index++, lat);
                           stmt.bindString(index++, lon);
                           stmt.bindString(index++, country);
                           stmt.bindString(index++, iso);
                           stmt.bindString(index++, iso3);
                           stmt.bindString(index++, url);
                           stmt.bindString(index++, server);
                           stmt.bindLong(index++, notified);     // notified
                           stmt.bindString(index++, tags);

                           stmt.execute();
                           stmt.clearBindings();
                        } catch (Exception e) {
                           ErrorReporter.getInstance().report(e);
                        }
                     }

                     QuakeUtils.database.setTransactionSuccessful();
                  } catch (Exception e) {
                     e.printStackTrace();
                     ErrorReporter.getInstance().report(e);
                  } finally {
                     QuakeUtils.database.endTransaction();
                  }

                  QuakeUtils.releaseBusy(5);
                  // Both flags are raised even when single rows failed, since per-row errors do
                  // not abort the transaction.
                  quakesUpdated = quakesChanged = true;
               }
               // --- SEND NOTIFICATION ---
               boolean hasRuntimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
               // Below API 23 permissions are granted at install time, so location counts as
               // permitted there.
               boolean locationPermitted = !hasRuntimePermissions || (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                       PackageManager.PERMISSION_GRANTED);
               double userLatitude = 0;
               double userLongitude = 0;
               boolean useMiles = false;
               String userCountry;
               ArrayList<Earthquake> notifiedQuakes;
               double mag;
               float minMagnitude;
               String magStr;
               String userLatText;
               String formattedDate;
               // Near-me alerts need the switch on and location permission. The user's position
               // comes from the last stored coordinates, not from a fresh location fix.
               if ((prefs.getBoolean("NearMeNotificationStatus", false) && locationPermitted)) {
                  if (quakes != null) {
                     notifiedQuakes = QuakeUtils.loadNotified(appContext);
                     // userLatText holds the stored latitude text and formattedDate the longitude.
                     // formattedDate is overwritten with the notification's date text inside the
                     // loop below.
                     userLatText = prefs.getString("latestUserLat", null);
                     formattedDate = prefs.getString("latestUserLon", null);
                     // The radius defaults to 250 and is taken in whichever unit MileSystemStatus
                     // selects, since the distance is converted to match before the comparison.
                     int nearMeRadius = prefs.getInt("NearMeDistanceValue", 250);
                     useMiles = prefs.getBoolean("MileSystemStatus", false);
                     minMagnitude = prefs.getFloat("MagnitudeMinimumValue", 250);

                     // Without both stored coordinates, no near-me alert is considered in this
                     // run.
                     if (userLatText != null && formattedDate != null) {
                        // The stored coordinates are text. Text that cannot be parsed throws
                        // NumberFormatException, which the outer handler catches, skipping every
                        // remaining alert block for this run.
                        userLatitude = Double.parseDouble(userLatText);
                        userLongitude = Double.parseDouble(formattedDate);

                        // لوپ
                        for (int i = 0; i < quakes.size(); i++) {
                           double distanceFromMe = QuakeUtils.distanceKm(
                                   userLatitude, userLongitude,
                                   quakes.get(i).getLatitude(), quakes.get(i).getLongitude()
                           );

                           // kilometres to miles
                           if (useMiles) {
                              // For example, a quake 300 km away becomes about 186.4 miles, inside
                              // a 250-mile radius but outside a 150-mile one.
                              distanceFromMe = distanceFromMe * 0.621371;
                           }

                           if (distanceFromMe <= nearMeRadius) {
                              if (quakes.get(i).getMagnitude() >= minMagnitude) {
                                 // A quake already flagged notified, by an earlier run or an
                                 // earlier block in this run, gets no further alert. Because each
                                 // block sets the flag, one quake raises at most one alert.
                                 if (!quakes.get(i).notified) {
                                    try {
                                       boolean alreadyRecorded = false;
                                       if (notifiedQuakes != null) {
                                          if (notifiedQuakes.size() > 0) {
                                             for (int j = 0; j < notifiedQuakes.size(); j++) {
                                                if (notifiedQuakes.get(j).getMagnitude().equals(quakes.get(i).getMagnitude())) {
                                                   if (notifiedQuakes.get(j).getTime().compareTo(quakes.get(i).getTime()) == 0) {
                                                      if (notifiedQuakes.get(j).getLatitude().equals(quakes.get(i).getLatitude()) && notifiedQuakes.get(j).getLongitude().equals(quakes.get(i).getLongitude())) {
                                                         alreadyRecorded = true;
                                                         break;
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                       if (!alreadyRecorded) {
                                          SQLiteDatabase notifiedDb = appContext.openOrCreateDatabase("Notified", Context.MODE_PRIVATE, null);

                                          String power = quakes.get(i).getMagnitude() == null ? "" : sanitize(quakes.get(i).getMagnitude().toString());
                                          DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                                          String time = quakes.get(i).getTime() == null ? "" : sanitize(dateFormat.format(quakes.get(i).getTime()));
                                          String lat = quakes.get(i).getLatitude() == null ? "" : sanitize(quakes.get(i).getLatitude().toString());
                                          String lon = quakes.get(i).getLongitude() == null ? "" : sanitize(quakes.get(i).getLongitude().toString());
                                          String insertSQL = "INSERT INTO " + "Notified"
                                                  + " (power , time , lat , lon)" +
                                                  " VALUES ('" + power + "' , '"
                                                  + time + "' , '"
                                                  + lat + "' , '"
                                                  + lon
                                                  + "');";

                                          notifiedDb.execSQL(insertSQL);
                                          notifiedDb.close();
                                       }

                                       // The flag is set in memory and in the Earthquakes row with
                                       // the same id. Slot 6 marks the row update and is released
                                       // again in the catch if anything after setting it throws.
                                       quakes.get(i).notified = true;
                                       if (QuakeUtils.database == null || !QuakeUtils.database.isOpen())
                                          QuakeUtils.database = appContext.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                                       QuakeUtils.busyFlags[6] = true;
                                       ContentValues values = new ContentValues();
                                       values.put("notified", 1);
                                       QuakeUtils.database.update("Earthquakes", values, "id=" + quakes.get(i).getId(), null);
                                       QuakeUtils.releaseBusy(6);

                                       // A quake already present in Notified only gets its flag
                                       // set. A notification goes out only for a quake recorded
                                       // just now, and only while the app is not visible.
                                       if (!alreadyRecorded && !appVisible) {
                                          // The intent carries every field the details screen
                                          // reads as extras. FLAG_ACTIVITY_CLEAR_TOP brings back
                                          // an existing Details activity by closing the activities
                                          // above it.
                                          final Intent detailsIntent = new Intent(appContext, Details.class);
                                          detailsIntent.putExtra("id", quakes.get(i).getId());
                                          detailsIntent.putExtra("title", quakes.get(i).getTitle());
                                          detailsIntent.putExtra("power", quakes.get(i).getMagnitude());
                                          detailsIntent.putExtra("depth", quakes.get(i).depth);
                                          // The time is passed as Date.toString text, not the
                                          // formatted text stored in the databases.
                                          detailsIntent.putExtra("time", quakes.get(i).getTime().toString());
                                          detailsIntent.putExtra("lat", quakes.get(i).getLatitude());
                                          detailsIntent.putExtra("lon", quakes.get(i).getLongitude());
                                          detailsIntent.putExtra("country", quakes.get(i).getCountry());
                                          detailsIntent.putExtra("iso", quakes.get(i).iso);
                                          detailsIntent.putExtra("iso3", quakes.get(i).iso3);
                                          detailsIntent.putExtra("url", quakes.get(i).url);
                                          detailsIntent.putExtra("server", quakes.get(i).server);
                                          detailsIntent.putExtra("tags", quakes.get(i).tags);

                                          detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                          String displayTitle;
                                          if (prefs.getBoolean("MileSystemStatus", false)) {
                                             // With miles selected, the title goes through
                                             // kmToMiles before it is shown.
                                             displayTitle = QuakeUtils.kmToMiles(quakes.get(i).getTitle());
                                          } else {
                                             displayTitle = quakes.get(i).getTitle();
                                          }
                                          mag = quakes.get(i).getMagnitude();
                                          // For example, a magnitude of 5.2 becomes the text 5.2,
                                          // which is then converted to Persian digits when the app
                                          // language is Farsi.
                                          if (QuakeUtils.isFarsiLanguage(appContext)) {
                                             magStr = QuakeUtils.toPersianDigits(Double.toString(mag));
                                          } else {
                                             magStr = Double.toString(mag);
                                          }
                                          try {
                                             if (QuakeUtils.isFarsiLanguage(appContext)) {
                                                DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                                                Calendar c = Calendar.getInstance();
                                                c.setTime(quakes.get(i).getTime());

                                                // Calendar.MONTH is zero-based, hence the +1 before
                                                // the Gregorian year, month and day are passed to
                                                // formatPersianDate.
                                                formattedDate = QuakeUtils.toPersianDigits(dateFormat.format(quakes.get(i).getTime())) + " " + QuakeUtils.formatPersianDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                                             } else {
                                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                                // Outside Farsi, the text is year/month/day followed
                                                // by 24-hour time with seconds.
                                                formattedDate = formatter.format(quakes.get(i).getTime().getTime());
                                             }
                                          } catch (Exception e) {
                                             ErrorReporter.getInstance().report(e);
                                             // A formatting failure leaves the date part empty, so
                                             // the text ends in a comma and a space.
                                             formattedDate = "";
                                          }

                                          // soundAlert is true, so vibration follows the vibration
                                          // switch, and a null action label means no button is
                                          // added.
                                          showNotification(magStr + " " + appContext.getString(R.string.WithinRange),
                                                  displayTitle + ", " + formattedDate, detailsIntent, true, null);
                                       }
                                    } catch (Exception e) {
                                       QuakeUtils.releaseBusy(6);
                                       e.printStackTrace();
                                       ErrorReporter.getInstance().report(e);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // Strong-quake alerts fire for magnitude 6 or more anywhere. They use no distance,
               // country or minimum-magnitude check and need no location permission.
               if ((prefs.getBoolean("VeryDangerousNotificationStatus", false))) {
                  if (quakes != null) {
                     notifiedQuakes = QuakeUtils.loadNotified(appContext);
                     // لوپ
                     for (int i = 0; i < quakes.size(); i++) {
                        if (quakes.get(i).getMagnitude() >= 6) {
                           if (!quakes.get(i).notified) {
                              try {
                                 boolean alreadyRecorded = false;
                                 if (notifiedQuakes != null) {
                                    if (notifiedQuakes.size() > 0) {
                                       for (int j = 0; j < notifiedQuakes.size(); j++) {
                                          if (notifiedQuakes.get(j).getMagnitude().equals(quakes.get(i).getMagnitude())) {
                                             if (notifiedQuakes.get(j).getTime().compareTo(quakes.get(i).getTime()) == 0) {
                                                if (notifiedQuakes.get(j).getLatitude().equals(quakes.get(i).getLatitude()) && notifiedQuakes.get(j).getLongitude().equals(quakes.get(i).getLongitude())) {
                                                   alreadyRecorded = true;
                                                   break;
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                                 if (!alreadyRecorded) {
                                    SQLiteDatabase notifiedDb = appContext.openOrCreateDatabase("Notified", Context.MODE_PRIVATE, null);

                                    String power = quakes.get(i).getMagnitude() == null ? "" : sanitize(quakes.get(i).getMagnitude().toString());
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                                    String time = quakes.get(i).getTime() == null ? "" : sanitize(dateFormat.format(quakes.get(i).getTime()));
                                    String lat = quakes.get(i).getLatitude() == null ? "" : sanitize(quakes.get(i).getLatitude().toString());
                                    String lon = quakes.get(i).getLongitude() == null ? "" : sanitize(quakes.get(i).getLongitude().toString());
                                    String insertSQL = "INSERT INTO " + "Notified"
                                            + " (power , time , lat , lon)" +
                                            " VALUES ('" + power + "' , '"
                                            + time + "' , '"
                                            + lat + "' , '"
                                            + lon
                                            + "');";

                                    notifiedDb.execSQL(insertSQL);
                                    notifiedDb.close();
                                 }

                                 quakes.get(i).notified = true;
                                 if (QuakeUtils.database == null || !QuakeUtils.database.isOpen())
                                    QuakeUtils.database = appContext.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                                 // Slot 7 plays the same role for this block's row update as slot
                                 // 6 does in the near-me block.
                                 QuakeUtils.busyFlags[7] = true;
                                 ContentValues values = new ContentValues();
                                 values.put("notified", 1);
                                 QuakeUtils.database.update("Earthquakes", values, "id=" + quakes.get(i).getId(), null);
                                 QuakeUtils.releaseBusy(7);

                                 if (!alreadyRecorded && !appVisible) {
                                    final Intent detailsIntent = new Intent(appContext, Details.class);
                                    detailsIntent.putExtra("id", quakes.get(i).getId());
                                    detailsIntent.putExtra("title", quakes.get(i).getTitle());
                                    detailsIntent.putExtra("power", quakes.get(i).getMagnitude());
                                    detailsIntent.putExtra("depth", quakes.get(i).depth);
                                    detailsIntent.putExtra("time", quakes.get(i).getTime().toString());
                                    detailsIntent.putExtra("lat", quakes.get(i).getLatitude());
                                    detailsIntent.putExtra("lon", quakes.get(i).getLongitude());
                                    detailsIntent.putExtra("country", quakes.get(i).getCountry());
                                    detailsIntent.putExtra("iso", quakes.get(i).iso);
                                    detailsIntent.putExtra("iso3", quakes.get(i).iso3);
                                    detailsIntent.putExtra("url", quakes.get(i).url);
                                    detailsIntent.putExtra("server", quakes.get(i).server);
                                    detailsIntent.putExtra("tags", quakes.get(i).tags);

                                    detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    String displayTitle;
                                    if (prefs.getBoolean("MileSystemStatus", false)) {
                                       displayTitle = QuakeUtils.kmToMiles(quakes.get(i).getTitle());
                                    } else {
                                       displayTitle = quakes.get(i).getTitle();
                                    }
                                    mag = quakes.get(i).getMagnitude();
                                    if (QuakeUtils.isFarsiLanguage(appContext)) {
                                       magStr = QuakeUtils.toPersianDigits(Double.toString(mag));
                                    } else {
                                       magStr = Double.toString(mag);
                                    }
                                    try {
                                       if (QuakeUtils.isFarsiLanguage(appContext)) {
                                          DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                                          Calendar c = Calendar.getInstance();
                                          c.setTime(quakes.get(i).getTime());

                                          formattedDate = QuakeUtils.toPersianDigits(dateFormat.format(quakes.get(i).getTime())) + " " + QuakeUtils.formatPersianDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                                       } else {
                                          SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                          formattedDate = formatter.format(quakes.get(i).getTime().getTime());
                                       }
                                    } catch (Exception e) {
                                       ErrorReporter.getInstance().report(e);
                                       formattedDate = "";
                                    }

                                    // Uses the same title string resource as the near-me block.
                                    showNotification(magStr + " " + appContext.getString(R.string.WithinRange),
                                            displayTitle + ", " + formattedDate, detailsIntent, true, null);
                                 }
                              } catch (Exception e) {
                                 QuakeUtils.releaseBusy(7);
                                 e.printStackTrace();
                                 ErrorReporter.getInstance().report(e);
                              }
                           }
                        }
                     }
                  }
               }

               // Country alerts need a non-empty stored userCountry, an exact case-sensitive match
               // with the quake's country text, and the minimum magnitude.
               if ((prefs.getBoolean("ShowMyCountryNotificationStatus", false))) {
                  if (quakes != null) {
                     notifiedQuakes = QuakeUtils.loadNotified(appContext);
                     userCountry = prefs.getString("userCountry", null);
                     minMagnitude = prefs.getFloat("MagnitudeMinimumValue", 250);

                     if (userCountry != null) {
                        if (!userCountry.equals("")) {

                           // لوپ
                           for (int i = 0; i < quakes.size(); i++) {
                              if (quakes.get(i).getCountry() != null && quakes.get(i).getCountry().equals(userCountry)) {
                                 if (quakes.get(i).getMagnitude() >= minMagnitude) {
                                    if (!quakes.get(i).notified) {
                                       try {
                                          boolean alreadyRecorded = false;
                                          if (notifiedQuakes != null) {
                                             if (notifiedQuakes.size() > 0) {
                                                for (int j = 0; j < notifiedQuakes.size(); j++) {
                                                   if (notifiedQuakes.get(j).getMagnitude().equals(quakes.get(i).getMagnitude())) {
                                                      if (notifiedQuakes.get(j).getTime().compareTo(quakes.get(i).getTime()) == 0) {
                                                         if (notifiedQuakes.get(j).getLatitude().equals(quakes.get(i).getLatitude()) && notifiedQuakes.get(j).getLongitude().equals(quakes.get(i).getLongitude())) {
                                                            alreadyRecorded = true;
                                                            break;
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                          if (!alreadyRecorded) {
                                             SQLiteDatabase notifiedDb = appContext.openOrCreateDatabase("Notified", Context.MODE_PRIVATE, null);

                                             String power = quakes.get(i).getMagnitude() == null ? "" : sanitize(quakes.get(i).getMagnitude().toString());
                                             DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                                             String time = quakes.get(i).getTime() == null ? "" : sanitize(dateFormat.format(quakes.get(i).getTime()));
                                             String lat = quakes.get(i).getLatitude() == null ? "" : sanitize(quakes.get(i).getLatitude().toString());
                                             String lon = quakes.get(i).getLongitude() == null ? "" : sanitize(quakes.get(i).getLongitude().toString());
                                             String insertSQL = "INSERT INTO " + "Notified"
                                                     + " (power , time , lat , lon)" +
                                                     " VALUES ('" + power + "' , '"
                                                     + time + "' , '"
                                                     + lat + "' , '"
                                                     + lon
                                                     + "');";

                                             notifiedDb.execSQL(insertSQL);
                                             notifiedDb.close();
                                          }

                                          quakes.get(i).notified = true;
                                          if (QuakeUtils.database == null || !QuakeUtils.database.isOpen())
                                             QuakeUtils.database = appContext.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                                          // Slot 9 marks this block's row update and is released
                                          // again in its catch.
                                          QuakeUtils.busyFlags[9] = true;
                                          ContentValues values = new ContentValues();
                                          values.put("notified", 1);
                                          QuakeUtils.database.update("Earthquakes", values, "id=" + quakes.get(i).getId(), null);
                                          QuakeUtils.releaseBusy(9);

                                          if (!alreadyRecorded && !appVisible) {
                                             final Intent detailsIntent = new Intent(appContext, Details.class);
                                             detailsIntent.putExtra("id", quakes.get(i).getId());
                                             detailsIntent.putExtra("title", quakes.get(i).getTitle());
                                             detailsIntent.putExtra("power", quakes.get(i).getMagnitude());
                                             detailsIntent.putExtra("depth", quakes.get(i).depth);
                                             detailsIntent.putExtra("time", quakes.get(i).getTime().toString());
                                             detailsIntent.putExtra("lat", quakes.get(i).getLatitude());
                                             detailsIntent.putExtra("lon", quakes.get(i).getLongitude());
                                             detailsIntent.putExtra("country", quakes.get(i).getCountry());
                                             detailsIntent.putExtra("iso", quakes.get(i).iso);
                                             detailsIntent.putExtra("iso3", quakes.get(i).iso3);
                                             detailsIntent.putExtra("url", quakes.get(i).url);
                                             detailsIntent.putExtra("server", quakes.get(i).server);
                                             detailsIntent.putExtra("tags", quakes.get(i).tags);

                                             detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                             String displayTitle;
                                             if (prefs.getBoolean("MileSystemStatus", false)) {
                                                displayTitle = QuakeUtils.kmToMiles(quakes.get(i).getTitle());
                                             } else {
                                                displayTitle = quakes.get(i).getTitle();
                                             }
                                             mag = quakes.get(i).getMagnitude();
                                             if (QuakeUtils.isFarsiLanguage(appContext)) {
                                                magStr = QuakeUtils.toPersianDigits(Double.toString(mag));
                                             } else {
                                                magStr = Double.toString(mag);
                                             }
                                             try {
                                                if (QuakeUtils.isFarsiLanguage(appContext)) {
                                                   DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                                                   Calendar c = Calendar.getInstance();
                                                   c.setTime(quakes.get(i).getTime());

                                                   formattedDate = QuakeUtils.toPersianDigits(dateFormat.format(quakes.get(i).getTime())) + " " + QuakeUtils.formatPersianDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                                                } else {
                                                   SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                                   formattedDate = formatter.format(quakes.get(i).getTime().getTime());
                                                }
                                             } catch (Exception e) {
                                                ErrorReporter.getInstance().report(e);
                                                formattedDate = "";
                                             }

                                             showNotification(magStr + " " + appContext.getString(R.string.WithinRange),
                                                     displayTitle + ", " + formattedDate, detailsIntent, true, null);
                                          }
                                       } catch (Exception e) {
                                          QuakeUtils.releaseBusy(9);
                                          e.printStackTrace();
                                          ErrorReporter.getInstance().report(e);
                                       }
                                    }
                                 }
                              }
                           }

                        }
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
               ErrorReporter.getInstance().report(e);
            }
         }

         // Restart the worker thread
         try {
            // On the first run workerThread is null, and the resulting exception is printed and
            // ignored.
            workerThread.interrupt();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // A new EarthquakeUpdateTask(3) thread starts after every run that gets this far,
         // including runs where the table was not available.
         workerThread = new Thread(new EarthquakeUpdateTask(3));
         workerThread.start();

         checkRunning = false;
      } catch (Exception e) {
         checkRunning = false;
         ErrorReporter.getInstance().report(e);
      }
   }

   /**
    * Starts a fetch cycle. When the service is not running it only starts the service. Otherwise
    * it reloads the source switches and, if no cycle is in progress, sends one request per enabled
    * source.
    */
   public static void requestFetch(Context context) {
      // If context is null, and we have a saved appContext object, use that as the context.
      if (context == null && appContext != null) {
         context = appContext;
      }

      // Start the service if it isn't running; otherwise fetch from the enabled sources
      if (QuakeUtils.isServiceRunning(context)) {
         // emscEnabled holds the "eugsStatus" switch and gates the seismic portal fetch.
         // irscEnabled holds "irgsStatus" and gates the IRSC fetch, and usgsEnabled holds
         // "usgsStatus" and gates the USGS fetch. The defaults are on, off and on.
         QuakeUtils.emscEnabled = context.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE)
                 .getBoolean("eugsStatus", true);
         QuakeUtils.irscEnabled = context.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE)
                 .getBoolean("irgsStatus", false);
         QuakeUtils.usgsEnabled = context.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE)
                 .getBoolean("usgsStatus", true);

         lastCheckTime = Calendar.getInstance().getTime();

         // fetchInProgress stays true until scheduleFetch ends the cycle, so calls made in between
         // only refresh the switches and lastCheckTime.
         if (!fetchInProgress) {
            fetchInProgress = true;
            fetchSucceeded = false;
            fetchFailed = false;

            // The window is yesterday to tomorrow: cal moves back one day for startDate, then
            // forward two days for endDate, spanning three calendar days.
            Calendar cal = Calendar.getInstance();
            DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            cal.add(Calendar.DATE, -1);
            startDate = dateFormatter.format(cal.getTime());
            cal.add(Calendar.DATE, 2);
            endDate = dateFormatter.format(cal.getTime());


            // A disabled source is marked loaded so the all-loaded check in scheduleFetch does not
            // wait for it. The loaded flags of enabled sources are not reset here.
            if (QuakeUtils.emscEnabled) {
               fetchSeismicPortal();
            } else {
               seismicPortalLoaded = true;
            }

            if (QuakeUtils.irscEnabled) {
               fetchIrsc();
            } else {
               irscLoaded = true;
            }

            if (QuakeUtils.usgsEnabled) {
               fetchUsgs();
            } else {
               usgsLoaded = true;
            }

         }
      } else {
         try {
            // startService runs onCreate and then onStartCommand. If both context and appContext
            // are null, requireNonNull throws, and like any refusal from the platform the failure
            // is only reported.
            Objects.requireNonNull(context).startService(new Intent(context, Services.class));
         } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
         }
      }

   }

   /**
    * Decides what happens once no feed request is outstanding. It finishes the cycle, retries the
    * feeds not yet loaded, or gives up and processes what arrived. Calls made while any fetching
    * flag is set do nothing.
    */
   public static void scheduleFetch() {
      if (!seismicPortalFetching && !irscFetching && !usgsFetching) {
         if (seismicPortalLoaded && irscLoaded && usgsLoaded) {
            // processQuakes runs before fetchInProgress is cleared, so requestFetch calls made
            // during processing do not start a new cycle.
            processQuakes();
            fetchInProgress = false;
            Calendar.getInstance().getTime();
            retriesLeft = 3;
            fetchSucceeded = true;
            fetchFailed = false;
         } else {
            // For example, with retriesLeft at 3, three incomplete passes each request the missing
            // feeds again and bring it down to 0. The fourth incomplete pass processes whatever
            // loaded and marks the cycle failed.
            if (retriesLeft > 0) {
               retriesLeft--;
               if (!seismicPortalLoaded) {
                  fetchSeismicPortal();
               }

               if (!irscLoaded) {
                  fetchIrsc();
               }

               if (!usgsLoaded) {
                  fetchUsgs();
               }

            } else {
               // Processing still runs when retries are exhausted, so the stored quakes and the
               // feeds that did load are merged and written.
               processQuakes();
               fetchSucceeded = false;
               fetchFailed = true;
               fetchInProgress = false;
               Calendar.getInstance().getTime();
               retriesLeft = 3;
            }
         }
      }
   }

   /**
    * Sends an asynchronous request to the seismic portal; the QuakeFeed callback handles the
    * response, not this method.
    */
   public static void fetchSeismicPortal() {
      seismicPortalFetching = true;

      // Without a context no request is made. The feed is marked not loaded and idle, and
      // scheduleFetch is called directly. If no other feed is busy, that spends a retry and calls
      // this method again, until the retries run out and processing runs.
      if (appContext == null) {
         seismicPortalLoaded = false;
         seismicPortalFetching = false;
         scheduleFetch();
         return;
      }

      // Each call builds a fresh client with only the connect timeout changed.
      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      clientBuilder.connectTimeout(seismicTimeoutSeconds, TimeUnit.SECONDS);
      OkHttpClient client = clientBuilder.build();
      // Uses startDate and endDate set by requestFetch. This feed names them start and end, while USGS
      // names them starttime and endtime.
      String urlStr = "https://www.seismicportal.eu/fdsnws/event/1/query?format=json&start=" + startDate + "&end=" + endDate;
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(QuakeUtils.feedUrl(urlStr));

      // The Firebase Performance wrapper enqueues the call on OkHttp's dispatcher and records its
      // timing; OkHttp runs the callback on a background thread.
      FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new QuakeFeed(15));
   }

   public static void fetchIrsc() {

      irscFetching = true;

      if (appContext == null) {
         irscLoaded = false;
         irscFetching = false;
         scheduleFetch();
         return;
      }

      String urlStr = "";

      // The feed file is chosen by app language: the Farsi list when isFarsiLanguage is true,
      // otherwise the default list.
      if (QuakeUtils.isFarsiLanguage(appContext)) {
         urlStr = "http://irsc.ut.ac.ir/events_list_fa.xml";
      } else {
         urlStr = "http://irsc.ut.ac.ir/events_list.xml";
      }

      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      clientBuilder.connectTimeout(irscTimeoutSeconds, TimeUnit.SECONDS);
      OkHttpClient client = clientBuilder.build();
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(QuakeUtils.feedUrl(urlStr));

      // IrscFeed handles the XML response. The same context check and retry path as the seismic
      // portal fetch applies here.
      FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new IrscFeed(15));
   }

   public static void fetchUsgs() {
      usgsFetching = true;

      if (appContext == null) {
         usgsLoaded = false;
         usgsFetching = false;
         scheduleFetch();
         return;
      }

      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      clientBuilder.connectTimeout(usgsTimeoutSeconds, TimeUnit.SECONDS);
      OkHttpClient client = clientBuilder.build();
      String urlStr = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&starttime=" + startDate
              + "&endtime=" + endDate;
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(QuakeUtils.feedUrl(urlStr));

      // UsgsFeed handles the GeoJSON response requested by format=geojson.
      FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new UsgsFeed(16));
   }

   /**
    * Sets up the shared static state the other methods rely on. If background services are
    * enabled, it then makes this a foreground service with an ongoing notification that opens
    * Settings.
    */
   @Override
   public final void onCreate() {
      super.onCreate();

      // Error reporting is set up first so failures later in setup can be reported.
      ErrorReporter.getInstance().init();
      appContext = getApplicationContext();
      vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

      try {
         ringtone = RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      } catch (Exception e) {
         ErrorReporter.getInstance().report(e);
      }

      prefs = getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);
      // A manual language choice wins. Otherwise the system language is applied only when it
      // differs from the stored ManualLanguage, default en. For example, a system language of fa
      // with nothing stored differs from en, so fa is applied; a system language of en is left
      // alone.
      if (prefs.getBoolean("ManualLanguageStatus", false)) {
         QuakeUtils.setServiceLocale(this, prefs.getString("ManualLanguage", "en"));
         appContext = QuakeUtils.createLocaleContext(appContext, prefs.getString("ManualLanguage", "en"));
      } else {
         Locale currentLocale = Resources.getSystem().getConfiguration().locale;
         if (!currentLocale.getLanguage().equals(prefs.getString("ManualLanguage", "en"))) {
            QuakeUtils.setServiceLocale(this, Resources.getSystem().getConfiguration().locale.getLanguage());
            appContext = QuakeUtils.createLocaleContext(appContext, Resources.getSystem().getConfiguration().locale.getLanguage());
         }
      }
      if (prefs.getBoolean("BackgroundServicesStatus", false)) {
         NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         // Clears every notification this app is showing, including alerts from earlier runs,
         // before the foreground one is posted.
         notificationManager.cancelAll();
         // Handler() binds to the calling thread's looper, which in onCreate is the main thread,
         // and runs ActionRunner(2) ten seconds later.
         new Handler().postDelayed(new ActionRunner(2, this), 10000);
         try {
            // From API 26 the notification needs a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               NotificationChannel channel = null;
               Notification notification = null;

               channel = NotificationHelper.createChannel(channelId, channelName);
               NotificationHelper.setPublicLockscreen(channel);
               ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

               NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
               final Intent intent = new Intent(appContext, Settings.class);
               // Emergency mode picks the emergency icon and description, and the normal variant
               // adds fromNotifi to the intent. Both use request code 1 with FLAG_UPDATE_CURRENT,
               // so a PendingIntent left from an earlier start takes this intent's extras.
               if (prefs.getBoolean("EmergencyModeStatus", false)) {
                  PendingIntent contentIntent = PendingIntent.getActivity(appContext, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                  builder.setOngoing(true);
                  builder.setSmallIcon(R.drawable.small_icon_emergency);
                  builder.setContentTitle(getString(R.string.emergency_mode));
                  builder.setContentText(getString(R.string.emergency_mode_description));
                  builder.setPriority(Notification.PRIORITY_HIGH);
                  builder.setCategory(Notification.CATEGORY_SERVICE);
                  builder.setContentIntent(contentIntent).addAction(R.drawable.setting_small, getString(R.string.setting), contentIntent);
                  notification = builder.build();
               } else {
                  intent.putExtra("fromNotifi", true);
                  PendingIntent contentIntent = PendingIntent.getActivity(appContext, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                  builder.setOngoing(true);
                  builder.setSmallIcon(R.drawable.small_icon);
                  builder.setContentTitle(getString(R.string.emergency_mode));
                  builder.setContentText(getString(R.string.app_description));
                  builder.setPriority(Notification.PRIORITY_HIGH);
                  builder.setCategory(Notification.CATEGORY_SERVICE);
                  builder.setContentIntent(contentIntent).addAction(R.drawable.setting_small, getString(R.string.setting), contentIntent);

                  notification = builder.build();
               }

               // From API 34 the foreground start goes through ForegroundCompat; earlier versions
               // call startForeground directly with id 1.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                  ForegroundCompat.startForeground(this, notification);
               } else {
                  startForeground(1, notification);
               }
            } else {
               // Below API 26 there are no channels, so the builder gets a null channel id, and
               // FLAG_IMMUTABLE is not used on this path.
               NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
               final Intent intent = new Intent(appContext, Settings.class);
               if (prefs.getBoolean("EmergencyModeStatus", false)) {
                  PendingIntent contentIntent = PendingIntent.getActivity(appContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                  builder.setSmallIcon(R.drawable.small_icon_emergency);
                  builder.setContentTitle(getString(R.string.emergency_mode));
                  builder.setContentText(getString(R.string.emergency_mode_description));
                  builder.setCategory(Notification.CATEGORY_SERVICE);
                  builder.setContentIntent(contentIntent).addAction(R.drawable.setting_small, getString(R.string.setting), contentIntent);
                  startForeground(1, builder.build());
               } else {
                  intent.putExtra("fromNotifi", true);
                  PendingIntent contentIntent = PendingIntent.getActivity(appContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                  builder.setSmallIcon(R.drawable.small_icon);
                  builder.setContentTitle(getString(R.string.emergency_mode));
                  builder.setContentText(getString(R.string.app_description));
                  builder.setCategory(Notification.CATEGORY_SERVICE);
                  builder.setContentIntent(contentIntent).addAction(R.drawable.setting_small, getString(R.string.setting), contentIntent);
                  startForeground(1, builder.build());
               }
            }

         } catch (Exception ex) {
            // If building or starting the foreground notification throws, an alarm restarts this
            // service 500 ms later and the error is reported.
            final Intent restartServiceIntent = new Intent(
                    appContext,
                    this.getClass());
            PendingIntent restartServicePendingIntent;

            // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed;
            // earlier versions use FLAG_ONE_SHOT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
               restartServicePendingIntent = PendingIntent.getService(
                       appContext, 1, restartServiceIntent, PendingIntent.FLAG_MUTABLE);
            } else {
               restartServicePendingIntent = PendingIntent.getService(
                       appContext, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            ((AlarmManager) appContext.getSystemService(ALARM_SERVICE)).set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 500,
                    restartServicePendingIntent);
            ErrorReporter.getInstance().report(ex);

         }
      }
   }

   /**
    * Stops both timers: cancel discards scheduled runs and purge removes cancelled tasks from the
    * queue. The static emergencyTimer field still holds its cancelled Timer afterwards.
    */
   @Override
   public final void onDestroy() {
      super.onDestroy();

      try {
         if (emergencyTimer != null) {
            emergencyTimer.cancel();
            emergencyTimer.purge();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      try {
         if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns null because the service only supports being started, not bound.
    */
   @Override
   public final IBinder onBind(final Intent intent) {
      return null;
   }

   /**
    * Runs on every start. It repeats the locale setup, restarts the refresh timer and rebuilds the
    * emergency timer from the current preferences, so starting the service again applies changed
    * settings.
    */
   @Override
   public final int onStartCommand(final Intent intent, final int flags, final int startId) {
      super.onStartCommand(intent, flags, startId);
      try {
         ringtone = RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      } catch (Exception e) {
         ErrorReporter.getInstance().report(e);
      }
      // Fills the shared context and preferences if they are still null when a start arrives.
      if (appContext == null) appContext = getApplicationContext();
      if (prefs == null) prefs = getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);

      if (prefs.getBoolean("ManualLanguageStatus", false)) {
         QuakeUtils.setServiceLocale(this, prefs.getString("ManualLanguage", "en"));
         appContext = QuakeUtils.createLocaleContext(appContext, prefs.getString("ManualLanguage", "en"));
      } else {
         Locale currentLocale = Resources.getSystem().getConfiguration().locale;
         if (!currentLocale.getLanguage().equals(prefs.getString("ManualLanguage", "en"))) {
            QuakeUtils.setServiceLocale(this, Resources.getSystem().getConfiguration().locale.getLanguage());
            appContext = QuakeUtils.createLocaleContext(appContext, Resources.getSystem().getConfiguration().locale.getLanguage());
         }
      }

      // Cancelling the previous timer first means repeated starts keep exactly one refresh
      // schedule.
      if (refreshTimer != null) refreshTimer.cancel();
      refreshTimer = new Timer();
      // Runs RefreshTask at once and then every autoUpdateRepeatMinutes × 60 000 ms, so a value of 5 gives a
      // 5-minute period. A value of 0 makes scheduleAtFixedRate throw IllegalArgumentException.
      refreshTimer.scheduleAtFixedRate(new RefreshTask(this, 1), 0, 60000L * QuakeUtils.autoUpdateRepeatMinutes);

      // With emergency mode off, the old emergency timer is cancelled below and none replaces it,
      // so the checks stop.
      boolean emergencyMode = prefs.getBoolean("EmergencyModeStatus", false);
      try {
         if (emergencyTimer != null) {
            emergencyTimer.cancel();
            emergencyTimer.purge();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (emergencyMode) {
         emergencyTimer = new Timer();
         // The period is emergencyRepeatSeconds × 1000 ms, so a value of 30 gives a check every 30
         // seconds.
         emergencyTimer.scheduleAtFixedRate(new ServicesCheckTask(), 0, QuakeUtils.emergencyRepeatSeconds * 1000L);
      }

      // START_STICKY asks the system to recreate the service after killing it. The new start then
      // calls onStartCommand with a null intent, which this method never reads.
      return START_STICKY;
   }

   /**
    * Runs when the app's task is removed. With background services on, it sets sixteen non-waking
    * alarms that start this service again, from 500 ms up to 48 hours later.
    */
   @Override
   public final void onTaskRemoved(final Intent rootIntent) {
      super.onTaskRemoved(rootIntent);
      boolean backgroundServicesOn = getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE).getBoolean("BackgroundServicesStatus", false);
      if (backgroundServicesOn) {
         final Intent restartServiceIntent = new Intent(
                 getApplicationContext(),
                 this.getClass());
         PendingIntent restartServicePendingIntent;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            restartServicePendingIntent = PendingIntent.getService(
                    getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_MUTABLE);
         } else {
            restartServicePendingIntent = PendingIntent.getService(
                    getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
         }
         AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
         // ELAPSED_REALTIME alarms do not wake the device; one that comes due while the device is
         // asleep fires at its next wake.
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 500,
                 restartServicePendingIntent);
         // Request codes 2 to 16 keep the later alarms distinct from each other and from the first
         // one's code 1. Delays are 1 and 2 hours, then every 2 hours up to 24, then 36 and 48; 48
         // hours is 172 800 000 ms, within int range.
         restartServicePendingIntent = restartIntent(2);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(3);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 2,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(4);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 4,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(5);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 6,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(6);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 8,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(7);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 10,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(8);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 12,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(9);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 14,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(10);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 16,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(11);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 18,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(12);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 20,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(13);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 22,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(14);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 24,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(15);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 36,
                 restartServicePendingIntent);
         restartServicePendingIntent = restartIntent(16);
         alarmManager.set(
                 AlarmManager.ELAPSED_REALTIME,
                 SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 48,
                 restartServicePendingIntent);

      }
   }


   /**
    * A PendingIntent that starts this service under its own request code: alarms set with one
    * PendingIntent replace each other, so each restart alarm needs its own.
    */
   private PendingIntent restartIntent(int requestCode) {
      return PendingIntent.getService(getApplicationContext(), requestCode, new Intent(getApplicationContext(), this.getClass()),
              Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);
   }

   /**
    * Posts one alert in the alert channel that opens the given intent. It then optionally vibrates
    * and plays the notification ringtone itself, because both channel and notification sound are
    * cleared. It needs appContext, prefs and vibrator to be set by onCreate.
    */
   public static void showNotification(String contentTitle, String contentText,
                                       Intent intent, boolean soundAlert, String actionLabel) {
      NotificationManager notificationManager = null;
      PendingIntent pendingIntent = null;
      Notification notification = null;
      NotificationChannel channel = null;


      // The current time truncated to int is both the notification id and the PendingIntent
      // request code. Alerts posted in different milliseconds therefore stay separate and keep
      // their own extras, instead of FLAG_UPDATE_CURRENT overwriting one shared PendingIntent.
      notificationId = (int) System.currentTimeMillis();
      notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // Alerts have their own channel: the foreground channel is silent, and an existing
         // channel's importance is never raised.
         channel = NotificationHelper.createHighChannel(alertChannelId, alertChannelName);
         NotificationHelper.clearSound(channel);
         // Creating an existing channel again leaves its sound and importance as they were, so
         // repeating this for every alert keeps one channel.
         notificationManager.createNotificationChannel(channel);
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, alertChannelId);
      builder.setSmallIcon(R.drawable.small_icon);
      builder.setContentTitle(contentTitle);
      builder.setContentText(contentText);
      builder.setAutoCancel(true);
      // FLAG_IMMUTABLE exists only from API 23, hence the split.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
         pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
      builder.setContentIntent(pendingIntent);
      // Every caller in this class passes null, so for them no button is added.
      if (actionLabel != null) {
         builder.addAction(R.drawable.setting_small, actionLabel, pendingIntent);
      }
      notification = builder.build();
      // With the sound cleared here and on the channel, the ringtone below is the only audible
      // alert. The audio attributes still mark the notification as a notification sound.
      notification.sound = null;
      notification.audioStreamType = Notification.STREAM_DEFAULT;
      notification.audioAttributes = new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

      notificationManager.notify(notificationId, notification);

      // Vibrates for 750 ms when the vibration switch is on and the caller asked for an alert.
      if (prefs.getBoolean("VibrationNotificationStatus", false) && soundAlert) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(NotificationHelper.createOneShotVibration(750));
         } else {
            vibrator.vibrate(750);
         }
      }

      // The ringtone starts only if it is not already playing and ringtonePlaying is false, so
      // alerts posted together produce a single sound.
      if (prefs.getBoolean("SoundNotificationStatus", false)) {
         try {
            if (ringtone != null) {
               if (!ringtone.isPlaying()) {
                  if (!ringtonePlaying) {
                     ringtonePlaying = true;
                     ringtone.play();
                     // The follow-up task runs on the main thread one second after playback
                     // starts.
                     new Handler(Looper.getMainLooper()).postDelayed(new EarthquakeUpdateTask(4), ringDelayMillis);
                  }
               }
            }
         } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
         }
      }
   }

   /**
    * Strips single quotes, percent signs, question marks and double quotes, and returns empty text
    * for null or on failure. For example, Cote d'Ivoire 50%? becomes Cote dIvoire 50.
    */
   public static String sanitize(String str) {
      String newStr = "";
      try {
      if (str == null) {
         newStr = "";
      } else {
         newStr = str;
         newStr = newStr.replaceAll("'", "");
         newStr = newStr.replaceAll("%", "");
         // replaceAll takes a regular expression, so the question mark is escaped; the other three
         // characters have no special meaning there.
         newStr = newStr.replaceAll("\\?", "");
         newStr = newStr.replaceAll("\"", "");
      }
      } catch (Exception e) {
         newStr = "";
         ErrorReporter.getInstance().report(e);
      }
      return newStr;
   }
}
