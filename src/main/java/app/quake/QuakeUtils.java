package app.quake;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import de.westnordost.countryboundaries.CountryBoundaries;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Services;

import earthquake.ui.AnimationEndListener;

import reporting.ErrorReporter;

public abstract class QuakeUtils {

    //region Service Vars

    public static String developerEmail = "developer@mail.example";

    /**
     * These settings are plain public statics with the defaults shown; no method in this class
     * reads them, so what they control is decided by the code that sets and reads them.
     */
    public static boolean interstitialAdsEnabled = true;

    public static boolean irscEnabled = false;

    public static boolean showBanner = true;
    public static boolean showInterstitial = true;
    public static boolean showRewarded = true;

    public static InterstitialAd interstitialAd;
    public static CountryBoundaries countryBoundaries;

    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static AdView bannerAd;

    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static int adFrequency = 4;
    public static int adCounter = 1;
    public static int adStartOffset = 2;

    public static boolean forceUpdate = false;
    public static double forceUpdateVersion = 0;
    public static String otherAppsUrl = "https://play.google.com/store/apps/dev?id=1234567890123456789";
    public static String appStoreLink = "https://play.google.com/store/apps/details?id=com.example.earthquaketracker";
    public static long emergencyRepeatSeconds = 45;
    public static long autoUpdateRepeatMinutes = 7;
    public static long autoUpdateStepMinutes = 2;
    public static boolean notificationsShown = false;
    public static boolean emscEnabled = true;
    public static boolean usgsEnabled = true;
    public static int interstitialTimerHours = 3;
    public static int interstitialTimerMinutes = 0;
    public static int interstitialClickCount = 2;
    public static boolean donationEnabled = false;
    /** Scheme and host (e.g. http://127.0.0.1:8080) that replace those of the feed URLs; empty keeps them */
    public static String feedBaseUrl = "";

    //endregion

    //region Animations

    public static void blinkView(ImageView view) {
        // Alpha runs from 0 to 0.4 over 150 ms, then the single reversed repeat brings it back to
        // 0, so one blink lasts 300 ms.
        Animation blinker = new AlphaAnimation(0.0f, 0.4f);
        blinker.setDuration(150);
        blinker.setRepeatCount(1);
        blinker.setRepeatMode(Animation.REVERSE);

        // Animation alpha multiplies the view's own alpha, so the view is set fully opaque first
        // to make the 0 to 0.4 range take effect as written.
        view.setAlpha(1.0f);
        view.startAnimation(blinker);

        blinker.setAnimationListener(new AnimationEndListener(1, view));
    }

    //endregion

    //region Busy Flag Manager
    public static SQLiteDatabase database;

    /** Busy flags of the database operations, one slot per operation */
    public static final boolean[] busyFlags = new boolean[10];

    /** Release busy state of database */
    public static void releaseBusy(int i) {
        // i must be 0 to 9, the length of busyFlags, or this throws
        // ArrayIndexOutOfBoundsException; in this class createEarthquakeTable uses slot 3 and
        // readEarthquakes slot 4.
        busyFlags[i] = false;
        for (boolean b : busyFlags) {
            if (b) {
                return;
            }
        }
    }


    //endregion

    //region Private Methods

    public static boolean createEarthquakeTable(Context context) {
        // The database field is opened lazily and reused across calls; it is reopened only when it
        // is null or was closed elsewhere.
        try {
            if (database == null || !database.isOpen()) {
                database = context.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
            }

            // Slot 3 stays true only while the schema work runs; both the success path and the
            // catch block clear it through releaseBusy.
            busyFlags[3] = true;

            // Create a new table if not already exists
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + "Earthquakes" + " (" +
                            "id" + " INTEGER PRIMARY KEY " +
                            "," + "title" + " TEXT " +
                            "," + "power" + " TEXT " +
                            "," + "depth" + " TEXT " +
                            "," + "time" + " TEXT " +
                            "," + "lat" + " TEXT " +
                            "," + "lon" + " TEXT " +
                            "," + "country" + " TEXT " +
                            "," + "iso" + " TEXT " +
                            "," + "iso3" + " TEXT " +
                            "," + "url" + " TEXT " +
                            "," + "server" + " TEXT " +
                            "," + "notified" + " INTEGER " +
                            "," + "tags" + " TEXT" +
                            ");"
            );
            /** Check if tags column exist then add it to table */
            Cursor columns = database.rawQuery("PRAGMA table_info(" + "Earthquakes" + ")", null);
            boolean hasTagsColumn = false;
            while (columns.moveToNext()) {
                String name = columns.getString(columns.getColumnIndex("name"));
                if (name.equalsIgnoreCase("tags")) {
                    hasTagsColumn = true;
                }
            }
            columns.close();
            if (!hasTagsColumn) {
                String addColumnQuery = "ALTER TABLE " + "Earthquakes" + " ADD COLUMN tags TEXT;";
                database.execSQL(addColumnQuery);
            }

            releaseBusy(3);
            return true;
        } catch (Exception ex) {
            releaseBusy(3);
            ErrorReporter.getInstance().report(ex);
            return false;
        }
    }

    /**
     * Returns a raw list of Earthquake with three outcomes: null when the table could not be set
     * up, a one-item list holding a sentinel with id -1 and title "Crashed" when opening or
     * querying fails, and otherwise one item per row that parsed; rows that fail to parse are
     * reported and skipped, so a non-empty table can still give an empty list.
     */
    public static ArrayList readEarthquakes(Context context) {
        ArrayList earthquakes = new ArrayList();

        if (!createEarthquakeTable(context)) {
            return null;
        }

        Cursor cursor;
        try {
            if (database == null || !database.isOpen()) {
                database = context.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
            }

            busyFlags[4] = true;

            // No selection and no ORDER BY, so every row comes back in whatever order SQLite
            // returns them.
            cursor = database.query("Earthquakes", new String[]{"id", "title", "power", "depth", "time", "lat", "lon", "country", "iso", "iso3", "url", "server", "notified", "tags"}, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                SimpleDateFormat dateFormat;

                // One formatter serves the whole cursor; each stored time text must match this
                // pattern, date and time followed by a zone name, or parse throws and that row is
                // skipped.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);

                while (!cursor.isAfterLast()) {
                    try {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String quakeTitle = cursor.getString(cursor.getColumnIndex("title"));
                        String quakePower = cursor.getString(cursor.getColumnIndex("power"));
                        String quakeDepth = cursor.getString(cursor.getColumnIndex("depth"));
                        String quakeTime = cursor.getString(cursor.getColumnIndex("time"));
                        String quakeLat = cursor.getString(cursor.getColumnIndex("lat"));
                        String quakeLon = cursor.getString(cursor.getColumnIndex("lon"));
                        String quakeCountry = cursor.getString(cursor.getColumnIndex("country"));
                        String quakeIso = cursor.getString(cursor.getColumnIndex("iso"));
                        String quakeIso3 = cursor.getString(cursor.getColumnIndex("iso3"));
                        String quakeUrl = cursor.getString(cursor.getColumnIndex("url"));
                        String quakeServer = cursor.getString(cursor.getColumnIndex("server"));
                        // Only a stored 1 counts as notified; 0, any other number or NULL give
                        // false.
                        boolean quakeNotified = (cursor.getInt(cursor.getColumnIndex("notified")) == 1);
                        String quakeTags = cursor.getString(cursor.getColumnIndex("tags"));

                        Earthquake eq = new Earthquake();

                        eq.id = id;
                        eq.title = quakeTitle;
                        // Double.valueOf throws on null or non-numeric text; the per-row catch
                        // below reports it and drops only this row.
                        eq.magnitude = Double.valueOf(quakePower);
                        eq.depth = Double.valueOf(quakeDepth);
                        // The default zone is only a fallback here, because the 'z' field in the
                        // pattern takes the zone from the text itself.
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        eq.time = dateFormat.parse(quakeTime);
                        eq.latitude = Double.valueOf(quakeLat);
                        eq.longitude = Double.valueOf(quakeLon);
                        eq.country = quakeCountry;
                        eq.iso = quakeIso;
                        eq.iso3 = quakeIso3;
                        eq.url = quakeUrl;
                        eq.server = quakeServer;
                        eq.notified = quakeNotified;
                        eq.tags = quakeTags;

                        earthquakes.add(eq);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorReporter.getInstance().report(ex);
                    }
                    // Advancing sits outside the per-row try, so a row that throws still moves the
                    // cursor and the loop cannot stall on it.
                    cursor.moveToNext();
                }
            }

            cursor.close();
            releaseBusy(4);
        } catch (Exception ex) {
            releaseBusy(4);
            ErrorReporter.getInstance().report(ex);

            // The catch-all returns this sentinel rather than null so that callers can tell a
            // failed query apart from a failed table setup.
            Earthquake eq = new Earthquake();
            eq.id = -1;
            eq.title = "Crashed";
            ArrayList crashedList = new ArrayList();
            crashedList.add(eq);

            return crashedList;
        }

        return earthquakes;
    }

    /**
     * Uses its own database file, opened on every call and closed at the end, instead of the
     * shared database field, and takes no busy slot. Returns null when opening, creating or
     * querying fails; rows that fail to parse are skipped.
     */
    public static ArrayList loadNotified(Context context) {
        ArrayList earthquakes = new ArrayList();

        /** Try to Load Notified */
        try {
            SQLiteDatabase notifiedDb = context.openOrCreateDatabase("Notified", Context.MODE_PRIVATE, null);

            // Create a new table if not already exits 1st time
            notifiedDb.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + "Notified" + " (" +
                            "id" + " INTEGER PRIMARY KEY AUTOINCREMENT " +
                            "," + "power" + " TEXT " +
                            "," + "time" + " TEXT " +
                            "," + "lat" + " TEXT " +
                            "," + "lon" + " TEXT" +
                            ");"
            );

            Cursor cursor = notifiedDb.query("Notified", new String[]{"id", "power", "time", "lat", "lon"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String notifiedPower = cursor.getString(cursor.getColumnIndex("power"));
                        String notifiedTime = cursor.getString(cursor.getColumnIndex("time"));
                        String notifiedLat = cursor.getString(cursor.getColumnIndex("lat"));
                        String notifiedLon = cursor.getString(cursor.getColumnIndex("lon"));

                        Earthquake eq = new Earthquake();

                        eq.id = id;
                        // Only id, magnitude, time, latitude and longitude are filled; the other
                        // Earthquake fields keep their defaults.
                        eq.magnitude = Double.valueOf(notifiedPower);

                        /** Time Section */
                        SimpleDateFormat dateFormat;
                        // A new formatter is made for each row; the stored time must carry a zone
                        // name in the same form that readEarthquakes expects.
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        eq.time = dateFormat.parse(notifiedTime);

                        eq.latitude = Double.valueOf(notifiedLat);
                        eq.longitude = Double.valueOf(notifiedLon);

                        earthquakes.add(eq);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorReporter.getInstance().report(ex);
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
            notifiedDb.close();
            return earthquakes;
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return null;
        }
    }

    //endregion

    //region Math

    /** Great-circle distance in km (spherical law of cosines, mean Earth radius) */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        // 0.017453292519943295 is pi/180, turning degrees into radians.
        double lat1Rad = lat1 * 0.017453292519943295;
        double lat2Rad = lat2 * 0.017453292519943295;
        double sinLat1 = StrictMath.sin(lat1Rad);
        double sinProduct = StrictMath.sin(lat2Rad) * sinLat1;
        double cosLat1 = StrictMath.cos(lat1Rad);
        double cosProduct = StrictMath.cos(lat2Rad) * cosLat1;
        // Computes R times acos(sin lat1 sin lat2 + cos lat1 cos lat2 cos dLon) with R = 6371.01
        // km. From (0, 0) to (0, 90) the sine product is 0 and cos 90 degrees is 0, so acos(0) =
        // pi/2 and the result is about 10007.6 km.
        return StrictMath.acos(StrictMath.cos(lon2 * 0.017453292519943295 - lon1 * 0.017453292519943295) * cosProduct + sinProduct)
                * 6371.01;
    }

    //endregion

    //region زبان فارسی/انگلیسی - Language

    public static String toLatinDigits(String text) {
        // Each call maps one Persian digit (U+06F0 to U+06F9) to its ASCII digit; the patterns
        // hold no regex metacharacters, so replaceAll acts as a literal replace, and Arabic-Indic
        // digits from U+0660 are left as they are.
        text = text.replaceAll("۰", "0");
        text = text.replaceAll("۱", "1");
        text = text.replaceAll("۲", "2");
        text = text.replaceAll("۳", "3");
        text = text.replaceAll("۴", "4");
        text = text.replaceAll("۵", "5");
        text = text.replaceAll("۶", "6");
        text = text.replaceAll("۷", "7");
        text = text.replaceAll("۸", "8");
        text = text.replaceAll("۹", "9");
        return text;
    }

    public static String formatDistance(Context context, double distanceKm) {
        String distanceText;
        String kmText;

        // String.valueOf then a split at the dot keeps the integer part, so the distance is cut
        // off, not rounded: 12.9 km becomes "12".
        String[] kmParts = String.valueOf(distanceKm).split("\\.");
        kmText = (kmParts.length > 0) ? kmParts[0] : String.valueOf(distanceKm);

        // When the mile flag is set, the already cut km value is converted and cut again: 12.9 km
        // gives 12, times 0.621371 is 7.456452, shown as "7".
        if (context.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE).getBoolean("MileSystemStatus", false)) {
            String[] mileParts = String.valueOf(Double.parseDouble(kmText) * 0.621371).split("\\.");
            distanceText = (mileParts.length > 0) ? mileParts[0] : String.valueOf(Double.parseDouble(kmText) * 0.621371);
            distanceText = distanceText + " " + context.getString(R.string.MileAway);
        } else {
            distanceText = kmText + " " + context.getString(R.string.KmAway);
        }

        if (isFarsiLanguage(context)) {
            return toPersianDigits(distanceText);
        } else {
            return distanceText;
        }
    }

    /**
     * Converts a Gregorian date to the Jalali calendar and returns year/month/day in Persian
     * digits with month and day padded to two places. g_m must be 1 to 12, or the month table
     * lookup throws. Years after 1600 are counted from Gregorian 1600, which is Jalali 979, and
     * the rest from 621.
     */
    public static String formatPersianDate(int g_y, int g_m, int g_d) {
        int jy = 0;
        int[] g_days_before_month = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

        int gy;
        if (g_y > 1600) {
            gy = g_y - 1600;
            jy = 979;
        } else {
            gy = g_y - 621;
        }

        // the leap day of the current year counts only after February
        int gy2 = (g_m > 2) ? (gy + 1) : gy;

        // Days from the epoch: 365 per whole year plus leap days by the Gregorian rule (every 4th
        // year, minus every 100th, plus every 400th), then the day in the current year;
        // subtracting 80 makes day 0 the first day of the Jalali year in the epoch year.
        int g_day_no = 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 - 80 + g_d + g_days_before_month[g_m - 1];

        // 12053 = 33 * 365 + 8, the days in a 33-year Jalali cycle with 8 leap years.
        jy += 33 * (g_day_no / 12053);
        int j_day_no = g_day_no % 12053;

        // 1461 = 4 * 365 + 1, the days of a 4-year block with one leap year.
        jy += 4 * (j_day_no / 1461);

        j_day_no = j_day_no % 1461;

        // The first year of each block has 366 days; past it, one day is removed so that the
        // remaining years divide evenly by 365.
        if (j_day_no > 365) {
            j_day_no--;
            jy += j_day_no / 365;
            j_day_no %= 365;
        }

        // The first six months have 31 days (186 in all) and the rest 30. Day index 185 gives
        // month 185 / 31 + 1 = 6 and day 185 % 31 + 1 = 31; index 200 gives month (200 - 186) / 30
        // + 7 = 7 and day 14 % 30 + 1 = 15.
        int jm = (j_day_no < 186) ? j_day_no / 31 + 1 : (j_day_no - 186) / 30 + 7;

        int jd = ((j_day_no < 186) ? j_day_no % 31 : (j_day_no - 186) % 30) + 1;

        String persianYear = String.valueOf(jy);
        String persianMonth = (jm < 10) ? "0" + jm : String.valueOf(jm);
        String persianDay = (jd < 10) ? "0" + jd : String.valueOf(jd);

        return toPersianDigits(persianYear) + "/" + toPersianDigits(persianMonth) + "/" + toPersianDigits(persianDay);
    }

    public static boolean isNightMode(Context context) {
        // Masking keeps only the night bits of uiMode, so only an explicit night setting counts
        // and an undefined one is treated as day.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return (currentNightMode == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * The following function is to check which language has been selected by user for showing labels
     */
    public static boolean isFarsiLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);
        // When ManualLanguageStatus is true the stored ManualLanguage decides alone (default
        // "en"), and Farsi means it equals "fa". Otherwise the language comes from
        // Resources.getSystem(), the system configuration, so locale changes made to the app's own
        // resources by setActivityLocale or setServiceLocale do not affect this result.
        return ((preferences.getBoolean("ManualLanguageStatus", false) && preferences.getString("ManualLanguage", "en").equals("fa")) || (!preferences.getBoolean("ManualLanguageStatus", false) && (Resources.getSystem().getConfiguration().locale.getLanguage().equals("fa"))));
    }

    public static boolean isServiceRunning(Context context) {
        if (context == null) {
            return false;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list holds running services as this process can see them; a match is by fully
        // qualified class name against the app's Services class.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);

        if (runningServices == null) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
            if (Services.class.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region Date

    public static boolean isToday(Date dateToCheck) {
        try {
            Calendar dateToCheckCalendar = Calendar.getInstance();
            dateToCheckCalendar.setTime(dateToCheck);

            Calendar currentDate = Calendar.getInstance();

            // Compares year and day of year in the default time zone, which works across months; a
            // null date makes setTime throw, so the result is false.
            return (dateToCheckCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) && (dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR));
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return false;
        }
    }

    public static boolean isYesterday(Date dateToCheck) {
        try {
            Calendar dateToCheckCalendar = Calendar.getInstance();
            dateToCheckCalendar.setTime(dateToCheck);

            Calendar yesterdayDate = Calendar.getInstance();
            // Adding -1 day carries over year ends: on the first day of a year this lands on the
            // last day of the previous year, and the year check still matches.
            yesterdayDate.add(Calendar.DATE, -1);

            return (dateToCheckCalendar.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)) && (dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR));
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return false;
        }
    }

    /**
     * Today and yesterday give the time followed by the localized label; any other day gives the
     * Jalali date from formatPersianDate and then the time. The whole result is converted to
     * Persian digits whatever the selected language, and any failure returns Date.toString().
     */
    public static String formatRelativeDate(Context context, Date dateToFormat) {
        try {
            SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

            Calendar dateToCheckCalendar = Calendar.getInstance();
            dateToCheckCalendar.setTime(dateToFormat);

            Calendar currentDate = Calendar.getInstance();

            Calendar yesterdayDate = Calendar.getInstance();
            yesterdayDate.add(Calendar.DATE, -1);

            if ((dateToCheckCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) && (dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR))) {
                return toPersianDigits(dateFormatHour.format(dateToFormat) + " " + context.getString(R.string.today));
            } else if ((dateToCheckCalendar.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)) && (dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR))) {
                return toPersianDigits(dateFormatHour.format(dateToFormat) + " " + context.getString(R.string.yesterday));
            } else {
                return toPersianDigits(formatPersianDate(dateToCheckCalendar.get(Calendar.YEAR), (dateToCheckCalendar.get(Calendar.MONTH) + 1), dateToCheckCalendar.get(Calendar.DAY_OF_MONTH)) + " " + dateFormatHour.format(dateToFormat));
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return dateToFormat.toString();
        }
    }

    /**
     * Converts a Jalali date to Gregorian and returns "yyyy-MM-dd" in Latin digits, month and day
     * padded to two places. Years above 979 are counted from Jalali 979, which is Gregorian 1600,
     * and the rest from Gregorian 621.
     */
    public static String persianToGregorian(int persianYear, int persianMonth, int persianDay) {
        int gregorian_epoch_year;
        if (persianYear > 979) {
            persianYear -= 979;
            gregorian_epoch_year = 1600;
        } else {
            gregorian_epoch_year = 621;
        }

        int day_in_year = persianYear * 365; //تعداد روزهای سال*تعداد سال ها
        int leapDay_in_year = persianYear / 33 * 8; // leap days of the complete 33-year cycles

        // Leap days already passed in the current, incomplete 33-year cycle, one for about every
        // four years.
        int number_of_days_passed_in_current_year = ((persianYear % 33 + 3) / 4);

        if (persianMonth < 7) {
            number_of_days_passed_in_current_year += (persianMonth - 1) * 31;
        } else {
            number_of_days_passed_in_current_year += (6 * 31) + ((persianMonth - 7) * 30);
        }
        number_of_days_passed_in_current_year += persianDay;

        int gregorian_day_no = day_in_year + leapDay_in_year + number_of_days_passed_in_current_year;
        // The offset of 78 lines up the Jalali count with the Gregorian one, so the number counts
        // days from the start of the Gregorian epoch year.
        gregorian_day_no += 78; //از تفاضل روز اول فروردین سال جلالی و میلادی

        // 146097 is the number of days in 400 Gregorian years, which repeat exactly.
        int gregorian_year = (gregorian_day_no / 146097) * 400 + gregorian_epoch_year; //تعداد روزهای 400 سال
        gregorian_day_no %= 146097; //باقی مانده تقسیم روزهای گذشته بر تعداد روزهای 400 سال

        // Inside a 400-year block the first century has 36525 days and the later ones 36524.
        // Removing one day before dividing lines the count up with 36524-day centuries, and adding
        // one back from day 365 on keeps the missing leap day of a century year in line.
        if (gregorian_day_no > 36524) {

            gregorian_day_no--;
            gregorian_year += (gregorian_day_no / 36524) * 100; //100 years per 36524 days
            gregorian_day_no %= 36524; //remained days

            if (gregorian_day_no >= 365) {
                gregorian_day_no++;
            }
        }

        gregorian_year += (gregorian_day_no / 1461) * 4; //1461 = 365 * 4 + 1;
        gregorian_day_no %= 1461;

        // As in the Jalali case, the first year of the 4-year block has 366 days, so one is
        // removed before the remaining years are split by 365.
        if (gregorian_day_no > 365) {
            gregorian_day_no--;
            gregorian_year += gregorian_day_no / 365;
            gregorian_day_no %= 365;
        }

        // Turns the zero-based day of the year into a one-based one for the month walk below.
        gregorian_day_no++;

        int gregorian_month;

        // Index 0 is a zero-length placeholder, so the loop index ends as the calendar month, 1 to
        // 12.
        int[] monthLengths = new int[]
                {
                        0, 31, ((gregorian_year % 4 == 0 && gregorian_year % 100 != 0) || (gregorian_year % 400 == 0)) ? 29 : 28,
                        31, 30, 31, 30, 31, 31, 30, 31, 30, 31
                }; // month lengths, February by leap year


        // Subtracts whole months until the day fits: day 45 is over 31 in January, leaves 14,
        // which fits February, so the month is 2 and the day 14.
        for (gregorian_month = 0; gregorian_month < 13; ++gregorian_month) {
            int monthLength = monthLengths[gregorian_month];

            if (gregorian_day_no <= monthLength)
                break;

            gregorian_day_no -= monthLength;
        }

        String gregorian_year_string = String.valueOf(gregorian_year);
        String gregorian_month_string = (gregorian_month < 10) ? "0" + gregorian_month : String.valueOf(gregorian_month);
        String gregorian_day_string = (gregorian_day_no < 10) ? "0" + gregorian_day_no : String.valueOf(gregorian_day_no);

        return gregorian_year_string + "-" + gregorian_month_string + "-" + gregorian_day_string;
    }

    /**
     * Replaces the Latin digits of the text with Persian digits
     */
    public static String toPersianDigits(String text) {
        // Each single-digit pattern is a plain literal, and the Persian digits produced are not
        // ASCII digits, so no later replacement can touch them and the order does not matter.
        text = text.replaceAll("0", "۰");
        text = text.replaceAll("1", "۱");
        text = text.replaceAll("2", "۲");
        text = text.replaceAll("3", "۳");
        text = text.replaceAll("4", "۴");
        text = text.replaceAll("5", "۵");
        text = text.replaceAll("6", "۶");
        text = text.replaceAll("7", "۷");
        text = text.replaceAll("8", "۸");
        text = text.replaceAll("9", "۹");
        return text;
    }

    public static Context createLocaleContext(Context context, String language) {
        // Locale.setDefault changes the JVM-wide default, so later formatting in the process that
        // takes no explicit locale uses this language too.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // The configuration is copied, so the passed context keeps its resources; only resources
        // read through the returned context use the new locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);

        return context.createConfigurationContext(config);
    }

    public static void setActivityLocale(Activity activity, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = activity.getBaseContext().getResources();
        // Unlike createLocaleContext, this changes the configuration object of the base context's
        // own Resources in place and pushes it through updateConfiguration, so strings loaded
        // later from those resources use the new language.
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setServiceLocale(Service service, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = service.getBaseContext().getResources();
        // Same in-place change as setActivityLocale, applied to the service's base context
        // resources.
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Looks for the first "km " in the lowercased text with Persian digits turned Latin, and reads
     * the whole-number distance either just before it or, when only a space comes before it, from
     * the text after it. Any failure, such as a number with a decimal point reaching
     * Integer.parseInt, is reported and returns the text unchanged.
     */
    public static String kmToMiles(String text) {
        try {
            String matchText = QuakeUtils.toLatinDigits(text.toLowerCase());
            if (matchText.contains("km ")) {
                String[] parts = matchText.split("km ");
                // Goes on only when "km " follows a digit or a space; otherwise the text is
                // returned as is.
                if (parts[0].charAt(parts[0].length() - 1) == ' ' || Character.isDigit(parts[0].charAt(parts[0].length() - 1))) {
                    StringBuilder digits = new StringBuilder();
                    StringBuilder prefix = new StringBuilder();
                    // Walks parts[0] backwards: the last character always goes into digits, every
                    // other digit joins digits and every non-digit joins prefix, so the prefix
                    // comes from the lowercased text.
                    for (int i = parts[0].length() - 1; i >= 0; i--) {
                        if (i == parts[0].length() - 1) {
                            digits.append(parts[0].charAt(i));
                        } else {
                            if (Character.isDigit(parts[0].charAt(i))) {
                                digits.append(parts[0].charAt(i));
                            } else {
                                prefix.append(parts[0].charAt(i));
                            }
                        }
                    }
                    digits.reverse();
                    prefix.reverse();

                    String kmNumber = digits.toString().trim();

                    // tailIndex 1 means the number came before "km " and the text after it is
                    // kept; 0 means the number was read from the text after "km ", which is then
                    // not kept.
                    int tailIndex = 0;
                    if (kmNumber.isEmpty()) {
                        StringBuilder digitsAfter = new StringBuilder();
                        for (int i = parts[1].length() - 1; i >= 0; i--) {
                            if (i == parts[1].length() - 1) {
                                digitsAfter.append(parts[1].charAt(i));
                            } else {
                                if (Character.isDigit(parts[1].charAt(i))) {
                                    digitsAfter.append(parts[1].charAt(i));
                                } else {
                                    prefix.append(parts[1].charAt(i));
                                }
                            }
                        }
                        digitsAfter.reverse();
                        kmNumber = digitsAfter.toString().trim();
                    } else {
                        tailIndex = 1;
                    }

                    double miles = Integer.parseInt(kmNumber) * 0.621371;

                    if (tailIndex == 1) {
                        DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                        // For "10 km N of X" the parts are "10 " and "n of x", the number is 10
                        // and 10 * 0.621371 = 6.21371 prints as "6.2"; the tail is taken from the
                        // original text with the length of parts[1], so it keeps its case, giving
                        // "6.2 mi N of X".
                        text = prefix + oneDecimal.format(miles) + " mi " + text.substring(text.length() - parts[tailIndex].length());
                    } else {
                        DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                        // Only the prefix and the converted number remain here; with 25 read after
                        // "km " the number part is "15.5 mi ".
                        text = prefix + oneDecimal.format(miles) + " mi ";
                    }
                }
            }
            return text;
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return text;
        }
    }

    /**
     * Same today/yesterday test as formatRelativeDate, but the label comes first, digits stay
     * Latin, and older dates use the Gregorian "yyyy/MM/dd HH:mm:ss" in the default zone.
     */
    public static String formatDateTime(Context context, Date quakeDate) {
        try {
            SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat dateFormatAll = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

            Calendar dateToCheckCalendar = Calendar.getInstance();
            dateToCheckCalendar.setTime(quakeDate);

            Calendar currentDate = Calendar.getInstance();

            Calendar yesterdayDate = Calendar.getInstance();
            yesterdayDate.add(Calendar.DATE, -1);

            if ((dateToCheckCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) && (dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR))) {
                return context.getString(R.string.today) + " " + dateFormatHour.format(quakeDate);
            } else if ((dateToCheckCalendar.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)) && (dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR))) {
                return context.getString(R.string.yesterday) + " " + dateFormatHour.format(quakeDate);
            } else {
                return dateFormatAll.format(quakeDate);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return quakeDate.toString();
        }
    }

    /**
     *
     * @param quakeDate The date that we want to convert to Date Format
     * @param pattern The pattern that we need to believe that `quakeDate` is written in that
     * @param isLocalTime If `quakeDate` is local time(and not utc) then set it true; else its false
     */
    public static Date parseDate(String quakeDate, String pattern, boolean isLocalTime) {
        // When isLocalTime is true, quakeDate must be epoch milliseconds written as digits. It is
        // formatted in the default zone and parsed back, so anything finer than pattern is
        // dropped; for example, "yyyy-MM-dd HH:mm" loses the seconds. Otherwise the text is read
        // as GMT unless pattern parses a zone. Returns null on any failure.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
            Date quakeTime;

            if (isLocalTime) {
                dateFormat.setTimeZone(TimeZone.getDefault());
                quakeTime = dateFormat.parse(dateFormat.format(Long.valueOf(quakeDate)));
            } else {
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                quakeTime = dateFormat.parse(quakeDate);
            }

            return quakeTime;
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return null;
        }
    }

    /**
     * Returns the feed URL with its scheme and host replaced by feedBaseUrl when that is set, so
     * that the feeds can be served from this machine; otherwise the URL as given.
     */
    public static String feedUrl(String url) {
        if (feedBaseUrl == null || feedBaseUrl.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return feedBaseUrl + (path < 0 ? "" : url.substring(path));
    }

    //endregion

}
