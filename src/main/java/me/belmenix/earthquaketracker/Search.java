/*
 * Runs a search screen that fetches the earthquakes of a picked date range from the seismic portal
 * and USGS FDSN event services, merges them into one deduplicated list, and shows it filtered by
 * text, minimum magnitude and day. The search button leads to onSearchClicked, which locks the
 * inputs and calls startLoading; startLoading queues one request per enabled source and starts
 * loadingTimer. retryFetch does nothing while a request is in flight, re-requests unfinished
 * sources up to three times, and then calls mergeEarthquakes. mergeEarthquakes builds the
 * earthquakes list and hands display to a worker SearchTask, and showFilteredResults turns that
 * list into adapter items and tab counters. The listeners, callbacks and timer tasks created here
 * each receive this activity, and all shared state sits in its public fields.
 */
package me.belmenix.earthquaketracker;

import callbacks.UsgsCallback;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import listeners.ShowDialogClickListener;

import persiandatepicker.Fonts;
import persiandatepicker.PersianCalendar;
import persiandatepicker.RangeDatePickerDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.RangeDateSelector;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.scwang.wave.MultiWaveHeader;

import androidx.appcompat.app.AppCompatActivity;

import handlers.SeismicPortalCallback;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import earthquake.ui.DismissClickListener;
import earthquake.ui.DialogClickListener;
import earthquake.ui.EarthquakeAdapter;
import earthquake.ui.EarthquakeListType;
import earthquake.ui.RefreshTask;
import earthquake.ui.SearchCallback;
import earthquake.ui.SearchClickListener;
import earthquake.ui.DateRangeConfirmListener;
import earthquake.ui.SearchScrollListener;
import earthquake.ui.SearchTask;
import earthquake.ui.SearchFieldWatcher;
import earthquake.ui.SearchUpdateTask;
import earthquake.ui.StatusUpdateTask;
import earthquake.ui.TextViewHider;

import app.quake.Earthquake;
import app.quake.QuakeUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import reporting.ErrorReporter;

/**
 * Each helper object built in onCreate gets this activity plus an integer code, so one helper
 * class can serve several controls; the same code must be kept when a control is rewired.
 */
public class Search extends AppCompatActivity {
    // Delays and timers
    public final long loadingPeriodSeconds = 1, lookupPeriodSeconds = 1, statusPeriodMultiplier = 1;

    // Layout references
    public Timer searchTextTimer, statusTimer, loadingTimer;
    public View dateRangeClearButton, searchClearButton;
    public Button scrollUpButton, searchButton;
    public ImageButton downButton, upButton;
    /**
     * dateRangeField shows the picked range as text and carries the range errors; searchField
     * holds the free-text filter.
     */
    public EditText dateRangeField, searchField;
    public TextView loadingText, loadingDotsText, allCountText, todayCountText, yesterdayCountText, olderCountText;
    /**
     * Holds the thread that mergeEarthquakes starts; it is null before the first merge and is
     * interrupted before being replaced.
     */
    public Thread workerThread;
    public final int detailsRequestCode = 100;
    /**
     * Scroll offset in pixels that the list must be past before showFilteredResults fades in the
     * scroll-up button for a new newest entry.
     */
    public final int scrollThreshold = 200;
    public SwipeRefreshLayout swipeRefresh;
    public ImageView leftIcon, rightIcon;
    public ConstraintLayout emptyLayout, tipLayout;
    public ShimmerLayout shimmerLayout;
    public RecyclerView recyclerView;
    public EarthquakeAdapter adapter;
    /**
     * Newest entry of the magnitude-filtered list as of the last refresh with an empty search
     * text; a change in its magnitude, latitude or longitude counts as a new quake.
     */
    public Earthquake lastEarthquake;
    public MaterialDatePicker datePicker;
    /**
     * Dates as yyyy-MM-dd strings written by setDateRange and sent in both request URLs; while
     * either is null, onSearchClicked refuses to search, and endDate may be moved one day ahead to
     * include today.
     */
    public String startDate = null, endDate = null;
    /**
     * searchText is lowercased and matched as a substring in showFilteredResults; both strings go
     * into the saved instance state and are read back from it.
     */
    public String searchText = "", latestSearch = "";
    public SharedPreferences preferences;
    /**
     * searchRunning blocks repeated searches, and scrollUpHiding stops hideScrollUpButton from
     * running again; fullyLoaded and partiallyLoaded record how the last fetch ended in
     * retryFetch.
     */
    public boolean searchRunning = false, scrollUpHiding = false, fullyLoaded = false,
            partiallyLoaded = false, seismicPortalDone = false, usgsDone = false,
            firstLoad = true, completionShown = false;
    /**
     * The merged and sorted list that feeds every filter; it is replaced on restore and rebuilt by
     * mergeEarthquakes, which also handles it being null.
     */
    public ArrayList<Earthquake> earthquakes = new ArrayList<>();
    /**
     * filterType holds the selected tab, 1 all, 2 today, 3 yesterday, 4 older. retriesLeft counts
     * the retry rounds retryFetch may still start and goes back to 3 after each completed fetch.
     */
    public int filterType, retriesLeft = 3;

    /**
     * loadStarted stops startLoading from queuing a second pair of requests until retryFetch ends
     * the current fetch. The in-flight flags are set just before a request is queued, so
     * retryFetch waits while either is set.
     */
    public boolean loadStarted = false, seismicInFlight = false, usgsInFlight = false;
    // Set by the request callbacks when a source could not be reached or answered with an error
    public boolean seismicUnavailable = false, usgsUnavailable = false;
    /**
     * primaryQuakes are all copied into the merge, and secondaryQuakes are added only when no
     * listed entry matches them in time and magnitude.
     */
    public final ArrayList<Earthquake> primaryQuakes = new ArrayList<>();
    public final ArrayList<Earthquake> secondaryQuakes = new ArrayList<>();
    /**
     * Used both as the icon fade length and as the delay before the tasks that follow each fade,
     * so the two stay in step.
     */
    public final int fadeDurationMs = 350; // Define animation duration
    /**
     * backFromSearch is set while a text search is shown and lets the next refresh with an empty
     * search text skip the new-quake check once.
     */
    public boolean milesSystem = false, backFromSearch = false, statusShown = false;

    // Counter variables
    public int allCount = 0, todayCount = 0, yesterdayCount = 0, olderCount = 0;
    public int scrollCount = 0; // Reset whenever a scroll button is shown or hidden
    public String scrollDirection = "goDown";

    /**
     * Slide-in uses the full 250 ms, while slide-out and the delayed task that follows it use
     * half, 125 ms.
     */
    public final int buttonAnimationMs = 250;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Preferences are read before the layout is set, so the locale chosen below is in place
        // when the views are inflated.
        super.onCreate(savedInstanceState);

        preferences = this.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);
        // A manual language choice always wins. Otherwise the system language is applied only when
        // it differs from the stored manual language: a system language of fa against the default
        // en sets fa, and en against en changes nothing.
        if (preferences.getBoolean("ManualLanguageStatus", false)) {
            QuakeUtils.setActivityLocale(this, preferences.getString("ManualLanguage", "en"));
        } else {
            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals(preferences.getString("ManualLanguage", "en"))) {
                QuakeUtils.setActivityLocale(this, Resources.getSystem().getConfiguration().locale.getLanguage());
            }
        }
        setContentView(R.layout.activity_search);
        // The reporter is started before any step that reports errors to it.
        ErrorReporter.getInstance().start();

        // getIdentifier returns 0 when the platform has no such dimension, so the header sizing
        // below runs only when a status bar height exists.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            View statusBarBackground = findViewById(R.id.status_bar_background);
            ViewGroup.LayoutParams params = statusBarBackground.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(resourceId);

            MultiWaveHeader multiWaveHeaderLayout = findViewById(R.id.main_multi_wave_header_layout);
            ViewGroup.LayoutParams layoutParams = multiWaveHeaderLayout.getLayoutParams();
            // The wave header grows by the status bar height. The main layout's top margin is
            // twice_big_margin minus that height; for example 48 px and 72 px give -24 px, pulling
            // the content up under the bar.
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.twice_and_half) + getResources().getDimensionPixelSize(resourceId);

            ConstraintLayout mainLayout = findViewById(R.id.activity_search_main_layout);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
            marginLayoutParams.setMargins(0, -getResources().getDimensionPixelSize(resourceId) + getResources().getDimensionPixelSize(R.dimen.twice_big_margin), 0, 0);
            mainLayout.setLayoutParams(marginLayoutParams);
        }

        // Find and set back button listener
        View backBtn = this.findViewById(R.id.toolbar_back_button);
        backBtn.setOnClickListener(new SearchClickListener(this, 0));

        allCountText = findViewById(R.id.filter_all_count);
        todayCountText = findViewById(R.id.filter_today_count);
        yesterdayCountText = findViewById(R.id.filter_yesterday_count);
        olderCountText = findViewById(R.id.filter_older_count);

        tipLayout = findViewById(R.id.activity_search_tip_message_container);
        // The tip message starts hidden.
        tipLayout.setVisibility(View.GONE);
        // refresh is false because the list, shimmer and empty views are not looked up yet, so
        // only the tab styles are set here.
        selectFilterType(1, false); // 1 = all earthquakes by default

        // Each counter text also works as its tab button, and its code tells the shared listener
        // class which tab was tapped.
        allCountText.setOnClickListener(new SearchClickListener(this, 5));
        todayCountText.setOnClickListener(new SearchClickListener(this, 6));
        yesterdayCountText.setOnClickListener(new SearchClickListener(this, 7));
        olderCountText.setOnClickListener(new SearchClickListener(this, 8));

        downButton = findViewById(R.id.go_down_button);
        downButton.setVisibility(View.GONE);
        upButton = findViewById(R.id.go_up_button);
        upButton.setVisibility(View.GONE);
        loadingText = findViewById(R.id.loading_message_text);
        loadingDotsText = findViewById(R.id.empty_message_text);
        // INVISIBLE keeps the text's space in the layout, unlike the GONE used for the buttons
        // above.
        loadingDotsText.setVisibility(View.INVISIBLE);

        // Date range picker
        RangeDateSelector rangeSelector = new RangeDateSelector();
        String pickerTitle = getString(R.string.SearchPickerTitle);
        String positiveButtonText = getString(R.string.ok);
        // Picks one of two theme resource ids depending on night mode.
        int selectedTheme = QuakeUtils.isNightMode(this) ? 2131886389 : 2131886909;

        // The builder's defaults are the widest bounds, and with no selection it opens at the
        // current month when that is inside them, else at the start bound
        CalendarConstraints.Builder constraints = new CalendarConstraints.Builder();
        // DateValidatorPointForward accepts every date at or after its point, and Long.MIN_VALUE
        // is the earliest possible point, so no day is disabled.
        constraints.setValidator(DateValidatorPointForward.from(Long.MIN_VALUE));
        CalendarConstraints calendarConstraints = constraints.build();

        // The picker is set up through its arguments bundle. It gets the chosen theme, the range
        // selector, the constraints above, and the title and positive button as plain text, with
        // null or 0 for the unused text items.
        MaterialDatePicker picker = new MaterialDatePicker<>();
        Bundle pickerArguments = new Bundle();
        pickerArguments.putInt("OVERRIDE_THEME_RES_ID", selectedTheme);
        pickerArguments.putParcelable("DATE_SELECTOR_KEY", rangeSelector);
        pickerArguments.putParcelable("CALENDAR_CONSTRAINTS_KEY", calendarConstraints);
        pickerArguments.putParcelable("DAY_VIEW_DECORATOR_KEY", null);
        pickerArguments.putInt("TITLE_TEXT_RES_ID_KEY", 2131820766);
        pickerArguments.putCharSequence("TITLE_TEXT_KEY", pickerTitle);
        pickerArguments.putInt("INPUT_MODE_KEY", 0);
        pickerArguments.putInt("POSITIVE_BUTTON_TEXT_RES_ID_KEY", 0);
        pickerArguments.putCharSequence("POSITIVE_BUTTON_TEXT_KEY", positiveButtonText);
        pickerArguments.putInt("POSITIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
        pickerArguments.putCharSequence("POSITIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
        pickerArguments.putInt("NEGATIVE_BUTTON_TEXT_RES_ID_KEY", 0);
        pickerArguments.putCharSequence("NEGATIVE_BUTTON_TEXT_KEY", null);
        pickerArguments.putInt("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
        pickerArguments.putCharSequence("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
        picker.setArguments(pickerArguments);

        datePicker = picker;

        // Start date setup
        leftIcon = findViewById(R.id.left_icon);
        dateRangeField = findViewById(R.id.date_range_edit_text);

        // Button to show date range picker
        View datePickerButton = findViewById(R.id.date_picker_button);
        // A Persian-calendar range dialog in two-date selection mode, shown by the date picker
        // button; it is given this activity as owner.
        PersianCalendar currentDate = new PersianCalendar();
        RangeDatePickerDialog rangeDialog = new RangeDatePickerDialog(this);
        rangeDialog.pastDaysDisabled = true;
        rangeDialog.selectionMode = 2;
        rangeDialog.currentDate = currentDate;
        rangeDialog.gregorianDateShown = false;
        rangeDialog.timePickerShown = false;
        rangeDialog.owner = this;
        // A window feature must be requested before the dialog's content view is set, so this call
        // has to stay ahead of setContentView.
        rangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (rangeDialog.getWindow() != null) {
            rangeDialog.getWindow().setGravity(Gravity.CENTER);
        }

        rangeDialog.typeface = Fonts.defaultTypeface(this);
        rangeDialog.setContentView(R.layout.light);
        // The confirm button can only be found after the dialog's content view is set just above.
        rangeDialog.confirmButton = rangeDialog.findViewById(R.id.confirm_button);
        rangeDialog.F = ContextCompat.getColor(this, R.color.light_background);
        rangeDialog.currentDate = new PersianCalendar();
        rangeDialog.selectionMode = 2;
        rangeDialog.timePickerShown = false;
        rangeDialog.gregorianDateShown = false;
        rangeDialog.setTitle(getString(R.string.SearchPickerTitle));
        // A touch outside the dialog closes it without picking a range.
        rangeDialog.setCanceledOnTouchOutside(true);
        rangeDialog.pastDaysDisabled = false;
        rangeDialog.F = getResources().getColor(R.color.colorIden);
        rangeDialog.G = getResources().getColor(R.color.colorIden);
        rangeDialog.H = getResources().getColor(R.color.voiletLight);
        rangeDialog.K = getResources().getColor(R.color.action_bar_text);
        rangeDialog.L = getResources().getColor(R.color.colorIden);
        rangeDialog.J = getResources().getColor(R.color.monza);
        rangeDialog.I = getResources().getColor(R.color.colorIden);
        // The same SearchCallback class receives the dialog's picked range here and, further down,
        // the list's pull-to-refresh.
        rangeDialog.rangeListener = new SearchCallback(this);

        datePickerButton.setOnClickListener(new ShowDialogClickListener(this, 1, rangeDialog));

        // Apply the picked date range
        datePicker.addOnPositiveButtonClickListener(new DateRangeConfirmListener(this));

        // Range text change listener
        dateRangeField.addTextChangedListener(new SearchFieldWatcher(this, 0));

        dateRangeClearButton = findViewById(R.id.date_range_clear_button);
        // Codes 9 and 10 go to the two clear buttons, and code 1 to the search button below.
        dateRangeClearButton.setOnClickListener(new SearchClickListener(this, 9));

        rightIcon = findViewById(R.id.right_icon);

        // Text filter text change listener
        searchField = findViewById(R.id.input_edit_text);
        searchField.addTextChangedListener(new SearchFieldWatcher(this, 1));

        searchClearButton = findViewById(R.id.input_clear_button);
        searchClearButton.setOnClickListener(new SearchClickListener(this, 10));

        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(new SearchClickListener(this, 1));

        emptyLayout = findViewById(R.id.activity_search_empty_layout);

        shimmerLayout = findViewById(R.id.shimmer_layout);
        shimmerLayout.setVisibility(View.GONE);

        swipeRefresh = findViewById(R.id.earthquakes_list_view_swipe_layout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The spinner starts at progress_offset_end plus progress_offset_end_base and ends at
        // progress_offset_end plus a second dimension, which places it below the raised header.
        swipeRefresh.setProgressViewOffset(false,
                getResources().getDimensionPixelSize(R.dimen.progress_offset_end) + getResources().getDimensionPixelSize(R.dimen.progress_offset_end_base),
                getResources().getDimensionPixelSize(R.dimen.progress_offset_end) + getResources().getDimensionPixelSize(2131100471));

        // when the user scrolls down to refresh
        swipeRefresh.setOnRefreshListener(new SearchCallback(this));

        recyclerView = findViewById(R.id.earthquakes_list_view);
        // Adapter changes do not change the list's own size, so the RecyclerView can skip
        // measuring itself again on each update.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Scroll events go to SearchScrollListener, and scrollCount is reset whenever the up or
        // down button is shown or hidden.
        recyclerView.setOnScrollListener(new SearchScrollListener(this));

        downButton.setOnClickListener(new SearchClickListener(this, 2));
        upButton.setOnClickListener(new SearchClickListener(this, 3));

        scrollUpButton = findViewById(R.id.scroll_up_button);
        // The scroll-up button stays hidden until showFilteredResults sees a new newest quake
        // while the list is scrolled down.
        scrollUpButton.setVisibility(View.GONE);
        scrollUpButton.setOnClickListener(new SearchClickListener(this, 4));

        // Start timers for the search text and status updates
        searchTextTimer = new Timer();
        // Both timers start at once and fire every 250 ms, since statusPeriodMultiplier is 1. Their
        // tasks run on the timers' own threads, and onDestroy cancels both.
        searchTextTimer.scheduleAtFixedRate(new RefreshTask(this, 0), 0, 250);

        statusTimer = new Timer();
        statusTimer.scheduleAtFixedRate(new StatusUpdateTask(this), 0, statusPeriodMultiplier * 250);

        // Shown each time the screen opens in Farsi while the preference flag
        // AdvancedSearchPersianTipShowed is false. The positive button goes to
        // DismissClickListener and the neutral button to a DialogClickListener that gets this
        // activity.
        if (QuakeUtils.isFarsiLanguage(this) && !preferences.getBoolean("AdvancedSearchPersianTipShowed", false)) {
            AlertDialog.Builder persianTipDialogBuilder = new AlertDialog.Builder(this, 2131886390);
            AlertDialog persianTipDialog = persianTipDialogBuilder.create();
            persianTipDialog.setMessage("\u0628\u0647 \u062f\u0644\u06cc\u0644 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u0647\u0627\u06cc \u0633\u0631\u0648\u0631 \u0632\u0644\u0632\u0644\u0647 \u0646\u06af\u0627\u0631\u06cc \u0627\u06cc\u0631\u0627\u0646 \u060c \u062c\u0633\u062a\u062c\u0648\u06cc \u067e\u06cc\u0634\u0631\u0641\u062a\u0647 \u0628\u0631\u0627\u06cc \u062f\u0627\u062f\u0647 \u0647\u0627\u06cc \u0627\u06cc\u0646 \u0633\u0631\u0648\u0631 \u0641\u0639\u0627\u0644 \u0646\u06cc\u0633\u062a \u060c \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0627\u06cc\u0646 \u0635\u0641\u062d\u0647 \u0641\u0642\u0637 \u0627\u0632 \u0637\u0631\u06cc\u0642 \u0633\u0631\u0648\u0631\u0647\u0627\u06cc \u0627\u0631\u0648\u067e\u0627 \u0648 \u0622\u0645\u0631\u06cc\u06a9\u0627 \u0627\u0633\u062a\u062e\u0631\u0627\u062c \u062e\u0648\u0627\u0647\u0646\u062f \u0634\u062f");
            persianTipDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645", new DismissClickListener(2));
            persianTipDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "\u062f\u06cc\u06af\u0631 \u0646\u0634\u0627\u0646 \u0646\u062f\u0647", new DialogClickListener(1, this));
            persianTipDialog.show();
        }
        // Fades in over 500 ms, stays fully visible until 3000 ms, then fades out and is fully
        // transparent at 3500 ms.
        TextView messageView = findViewById(R.id.text_message);

        // Fade in animation
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        // Pause, then fade out
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(3000);
        fadeOut.setDuration(500);

        // false means each child keeps its own interpolator, decelerating on the way in and
        // accelerating on the way out.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        messageView.setAnimation(animation);
        // TextViewHider receives the animation's events for messageView.
        animation.setAnimationListener(new TextViewHider(messageView));
    }

    @Override
    public final void onDestroy() {
        // Each timer is stopped in its own try block, so a failure in one step, such as
        // loadingTimer still being null when no search ran, does not skip the rest.
        super.onDestroy();

        // Stop timers and tasks safely before destroying the activity
        try {
            searchTextTimer.cancel();
            // purge removes the cancelled tasks from the timer's queue once no further runs are
            // wanted.
            searchTextTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            statusTimer.cancel();
            statusTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            loadingTimer.cancel();
            loadingTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StatusUpdateTask task = null;
            task.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        // The first back press only clears a non-empty search text, and a second press with the
        // field empty leaves the screen.
        if (!searchField.getText().toString().equals("")) {
            searchField.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            // The bundle is cleared before the activity's own state is added, so it ends up with
            // only the view state from super and the keys below.
            if (outState != null) outState.clear();
            super.onSaveInstanceState(outState);
            // These key names must match the ones onRestoreInstanceState reads.
            outState.putString("startDate", startDate);
            outState.putString("endDate", endDate);
            outState.putString("searchText", searchText);
            outState.putString("latestSearchString", latestSearch);
            outState.putBoolean("backFromSearchMode", backFromSearch);
            try {
                // Synchronize earthquakes list and save as JSON
                outState.putString("earthquakeList", new Gson().toJson(Collections
                        .synchronizedList(earthquakes)));
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().report(e);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // A missing key returns null, or false for the boolean, so the fields keep no stale
            // values from before.
            startDate = savedInstanceState.getString("startDate");
            endDate = savedInstanceState.getString("endDate");
            searchText = savedInstanceState.getString("searchText");
            latestSearch = savedInstanceState.getString("latestSearchString");
            backFromSearch = savedInstanceState.getBoolean("backFromSearchMode");
            try {
                // EarthquakeListType supplies the full generic list type, which Gson needs because
                // the element type is not kept at runtime.
                Type type = new EarthquakeListType().getType();
                Gson gson = new Gson();
                String earthquakeListJson = savedInstanceState.getString("earthquakeList");
                // A null or missing JSON string makes Gson return null, which leaves earthquakes
                // null until mergeEarthquakes creates a list again.
                earthquakes = gson.fromJson(earthquakeListJson, type);
                if (earthquakes != null && earthquakes.size() > 0) {
                    // In a new activity instance firstLoad is still true, so this call creates the
                    // adapter and fills the counters from the restored list.
                    showFilteredResults(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().report(e);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Merges the earthquakes of both sources, drops duplicates and entries without a location,
     * title-cases the location names, sorts the list and starts a worker thread to show it.
     */
    public final void mergeEarthquakes() {
        // Initialize the earthquakes list if it's null
        if (earthquakes == null) {
            earthquakes = new ArrayList<Earthquake>();
        }

        // Clear existing earthquakes if any
        if (earthquakes.size() > 0) {
            earthquakes.clear();
        }

        // Add all primary earthquakes
        if (primaryQuakes.size() > 0) {
            // Primary entries are taken as they are, with no duplicate check among themselves.
            earthquakes.addAll(primaryQuakes);
        }

        // Add the secondary earthquakes that are not listed yet
        if (secondaryQuakes.size() > 0) {
            // Each secondary entry is compared with every listed entry in turn, including
            // secondary entries added earlier, so repeats inside the secondary list are dropped
            // too.
            for (int i = 0; i < secondaryQuakes.size(); i++) {
                int j = 0;
                while (true) {
                    // Reaching the end without a match appends the entry.
                    if (j >= earthquakes.size()) {
                        earthquakes.add(secondaryQuakes.get(i));
                        break;
                    }
                    try {
                        // Window from 5 seconds before to 5 seconds after the listed earthquake
                        Calendar windowStart = Calendar.getInstance();
                        windowStart.setTime(earthquakes.get(j).time);
                        windowStart.add(Calendar.SECOND, -5);
                        Calendar windowEnd = Calendar.getInstance();
                        windowEnd.setTime(earthquakes.get(j).time);
                        windowEnd.add(Calendar.SECOND, 5);

                        // Same time (within the window) and same leading magnitude digits means a duplicate
                        if ((secondaryQuakes.get(i).time.compareTo(earthquakes.get(j).time) == 0
                                || secondaryQuakes.get(i).time.compareTo(windowStart.getTime()) >= 0
                                && secondaryQuakes.get(i).time.compareTo(windowEnd.getTime()) <= 0)
                                && secondaryQuakes.get(i).magnitude.toString().substring(0, 3)
                                .equals(earthquakes.get(j).magnitude.toString().substring(0, 3))) {
                            break;
                        }
                        j++;
                        continue;
                    } catch (Exception ex) {
                        // Any exception while comparing, such as a null time or a magnitude string
                        // shorter than three characters, is reported and the secondary entry is
                        // dropped without being added.
                        ErrorReporter.getInstance().report(ex);
                    }
                    break;
                }
            }
        }

        // Remove null entries
        Iterator<Earthquake> iterator = earthquakes.iterator();
        while (iterator.hasNext()) {
            try {
                // A null element makes requireNonNull throw, and the catch removes it through the
                // iterator, which keeps the loop valid while removing.
                Earthquake earthquake = iterator.next();
                Objects.requireNonNull(earthquake);
            } catch (Exception e) {
                iterator.remove();
                ErrorReporter.getInstance().report(e);
            }
        }

        // Sort earthquakes list
        try {
            if (earthquakes != null && earthquakes.size() > 0) {
                // The order comes from Earthquake's own comparison. If it throws, the list keeps
                // its merged order and processing continues.
                // Reversed, so the newest comes first as in the service's lists.
                Collections.sort(earthquakes, Collections.reverseOrder());
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

        // Capitalize each word in location string
        for (int i = 0; i < earthquakes.size(); i++) {
            try {
                StringBuilder sb = new StringBuilder();
                // Letters after a space are title-cased and all other letters lowercased, so new
                // york CITY becomes New York City. An entry whose title throws, for example a null
                // title, is reported and left unchanged.
                boolean nextTitleCase = true;

                for (char c : earthquakes.get(i).title.toCharArray()) {
                    if (Character.isSpaceChar(c)) {
                        nextTitleCase = true;
                    } else if (nextTitleCase) {
                        c = Character.toTitleCase(c);
                        nextTitleCase = false;
                    } else {
                        c = Character.toLowerCase(c);
                    }

                    sb.append(c);
                }

                earthquakes.get(i).title = sb.toString();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        // Filter out quakes with empty locations
        Iterator<Earthquake> titleIterator = earthquakes.iterator();
        // Title-casing runs first and turns NULL and null into Null, so checking all three
        // spellings catches every case form that survives it; null titles are removed here as
        // well.
        while (titleIterator.hasNext()) {
            Earthquake earthquake = titleIterator.next();
            if (earthquake.title == null
                    || earthquake.title.equals("NULL")
                    || earthquake.title.equals("Null")
                    || earthquake.title.equals("null"))
                titleIterator.remove();
        }

        // Assign descending positions after filtering
        int index = 0;
        // Ranks run backwards from the list order: with three entries, positions 0, 1 and 2 get
        // ranks 2, 1 and 0.
        for (int i = earthquakes.size(); i > 0; i--) {
            earthquakes.get(index).rank = i - 1;
            index++;
        }

        try {
            // On the first merge workerThread is null, and the caught exception covers that case.
            workerThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show the merged earthquakes on a worker thread
        workerThread = new Thread(new SearchTask(this, 9));
        workerThread.start();
    }

    /**
     * Shows the filtered list of earthquakes based on the selected filter type, search text,
     * and magnitude preference. Updates counters and shows UI states accordingly.
     *
     * @param keepCounts If true, the filter counters keep their previous values.
     */
    public final void showFilteredResults(boolean keepCounts) {
        // Read on every refresh, so a unit change made elsewhere applies to the next redraw.
        milesSystem = preferences.getBoolean("MileSystemStatus", false);
        // Magnitude filter
        final float magnitudeMinimum = preferences.getFloat("MagnitudeMinimumValue", 250);
        final ArrayList<Earthquake> filteredByMagnitude = new ArrayList<Earthquake>();

        // Filter the earthquake list by the minimum magnitude
        for (int i = 0; i < earthquakes.size(); i++) {
            // Entries below the stored minimum magnitude are dropped before any text or day
            // matching.
            if (earthquakes.get(i).magnitude >= magnitudeMinimum) {
                filteredByMagnitude.add(earthquakes.get(i));
            }
        }

        String query = null;
        try {
            // A null searchText throws here and falls back to an empty query, and an empty query
            // is contained in every string, so then every entry matches.
            query = searchText.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            query = "";
        }
        // Time filter
        ArrayList<Earthquake> filteredByTime = new ArrayList<Earthquake>();
        // Search filter only
        ArrayList<Earthquake> filteredByText = new ArrayList<Earthquake>();

        // Apply search query
        for (int i = 0; i < filteredByMagnitude.size(); i++) {
            try {
                // Fields are checked in order and checking stops at the first hit, so a null
                // country, server, magnitude type or tags field only drops an entry, after
                // reporting, when no earlier field matched.
                if (filteredByMagnitude.get(i).title.toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).magnitude.toString().toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).depth.toString().toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).time.toString().toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).latitude.toString().toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).longitude.toString().toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).country.toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).server.toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).magnitudeType.toLowerCase().contains(query)
                        || filteredByMagnitude.get(i).tags.toLowerCase().contains(query)) {
                    // Special date filtering
                    if (filterType == 1) {
                        filteredByTime.add(filteredByMagnitude.get(i));
                    } else if (filterType == 2 && QuakeUtils.isToday(filteredByMagnitude.get(i).time)) {
                        filteredByTime.add(filteredByMagnitude.get(i));
                    } else if (filterType == 3 && QuakeUtils.isYesterday(filteredByMagnitude.get(i).time)) {
                        filteredByTime.add(filteredByMagnitude.get(i));
                    } else if (filterType == 4 && !QuakeUtils.isToday(filteredByMagnitude.get(i).time) && !QuakeUtils.isYesterday(filteredByMagnitude.get(i).time)) {
                        filteredByTime.add(filteredByMagnitude.get(i));
                    }

                    // Every text match goes into filteredByText whatever the day, so the counters
                    // show totals for each tab no matter which tab is selected.
                    filteredByText.add(filteredByMagnitude.get(i));
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        // Set up RecyclerView adapter
        if (firstLoad) {
            // Only the first call builds the adapter; later calls swap its items and redraw the
            // whole list.
            adapter = new EarthquakeAdapter(Search.this, filteredByTime);
            recyclerView.setAdapter(adapter);
        }

        if (adapter != null && !firstLoad) {
            adapter.updateItems(filteredByTime);
            adapter.notifyDataSetChanged();
        }

        // Count filtered results
        if (!keepCounts) {
            allCount = 0;
            todayCount = 0;
            yesterdayCount = 0;
            olderCount = 0;
            if (filteredByText.size() > 0) {
                for (int i = 0; i < filteredByText.size(); i++) {
                    allCount++;
                    if (QuakeUtils.isToday(filteredByText.get(i).time)) {
                        todayCount++;
                    } else if (QuakeUtils.isYesterday(filteredByText.get(i).time)) {
                        yesterdayCount++;
                    } else {
                        olderCount++;
                    }
                }
            }
        }
        String allCountDigits = String.valueOf(allCount);
        String todayCountDigits = String.valueOf(todayCount);
        String yesterdayCountDigits = String.valueOf(yesterdayCount);
        String olderCountDigits = String.valueOf(olderCount);
        // Counts are shown in Persian digits when the UI is in Farsi.
        if (QuakeUtils.isFarsiLanguage(this)) {
            allCountDigits = QuakeUtils.toPersianDigits(allCountDigits);
            todayCountDigits = QuakeUtils.toPersianDigits(todayCountDigits);
            yesterdayCountDigits = QuakeUtils.toPersianDigits(yesterdayCountDigits);
            olderCountDigits = QuakeUtils.toPersianDigits(olderCountDigits);
        }
        // Update filter counts
        allCountText.setText(getString(R.string.menu_all) +
                " " + allCountDigits);
        todayCountText.setText(getString(R.string.menu_today) +
                " " + todayCountDigits);
        yesterdayCountText.setText(getString(R.string.menu_yesterday) +
                " " + yesterdayCountDigits);
        olderCountText.setText(getString(R.string.menu_older) +
                " " + olderCountDigits);
        // Show/hide empty and loading indicators
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmerAnimation();
        // The empty message shows whenever the adapter has no items for the chosen tab, even when
        // other tabs have matches.
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        if (searchText != null && !searchText.equals("")) {
            if (!backFromSearch) {
                backFromSearch = true;
            }
        }

        // With an empty search text, the first refresh after a text search only clears
        // backFromSearch, so going back from a search does not look like a new quake. Later
        // refreshes compare the newest magnitude-filtered entry with lastEarthquake.
        if (adapter != null && searchText != null && searchText.equals("")) {
            if (backFromSearch) {
                backFromSearch = false;
            } else {
                if (lastEarthquake != null && filteredByMagnitude.size() > 0 &&
                        (!lastEarthquake.magnitude.equals(filteredByMagnitude.get(0).magnitude)
                                || !lastEarthquake.latitude.equals(filteredByMagnitude.get(0).latitude)
                                || !lastEarthquake.longitude.equals(filteredByMagnitude.get(0).longitude))) {
                    // The button is offered only after the first load and when the list is
                    // scrolled more than scrollThreshold pixels, where a new top entry would be
                    // out of sight.
                    if (!firstLoad && recyclerView.computeVerticalScrollOffset() > scrollThreshold) {
                        scrollUpButton.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).duration(250).repeat(0).playOn(scrollUpButton);
                    }
                }
                // lastEarthquake is null on the first pass, which skips the comparison then and
                // sets it for the next refresh.
                if (filteredByMagnitude.size() > 0) lastEarthquake = filteredByMagnitude.get(0);
            }
        }

        if (firstLoad) {
            firstLoad = false;
        }

        // Both jump buttons are hidden after each refresh.
        setDownButtonVisible(false);
        setUpButtonVisible(false);
        // A day tab left with zero matches falls back to All and refreshes again; All never falls
        // back, so this goes at most one call deep. With keepCounts true the check uses the counts
        // from the earlier call.
        if (filterType == 2 && todayCount <= 0) {
            selectFilterType(1, true);
        }
        if (filterType == 3 && yesterdayCount <= 0) {
            selectFilterType(1, true);
        }
        if (filterType == 4 && olderCount <= 0) {
            selectFilterType(1, true);
        }
    }

    // Shows or hides the "Go Up" button with animation
    public final void setUpButtonVisible(boolean visible) {
        // Showing the up button first hides the down button, and setDownButtonVisible does the
        // same in reverse, so at most one of them is shown at a time.
        scrollCount = 0;
        int animationDuration = buttonAnimationMs;
        if (visible) {
            if (!(upButton.getVisibility() == View.VISIBLE)) {
                if (downButton.getVisibility() == View.VISIBLE) {
                    setDownButtonVisible(false);
                }
                upButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(animationDuration).repeat(0).playOn(upButton);
            }
        } else {
            if (upButton.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.SlideOutDown).duration(animationDuration / 2).repeat(0).playOn(upButton);
                // The no-argument Handler binds to the calling thread's Looper, so this method
                // must run on a thread that has one, such as the main thread. The task runs after
                // the 125 ms slide-out ends.
                new Handler().postDelayed(new SearchTask(this, 1), animationDuration / 2);
            }
        }
    }

    // Shows or hides the "Go Down" button with animation
    public final void setDownButtonVisible(boolean visible) {
        scrollCount = 0;
        int animationDuration = buttonAnimationMs;
        if (visible) {
            if (!(downButton.getVisibility() == View.VISIBLE)) {
                if (upButton.getVisibility() == View.VISIBLE) {
                    setUpButtonVisible(false);
                }
                downButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(animationDuration).repeat(0).playOn(downButton);
            }
        } else {
            if (downButton.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.SlideOutDown).duration(animationDuration / 2).repeat(0).playOn(downButton);
                // Same timing as in setUpButtonVisible, with code 0 for the down button in place
                // of code 1.
                new Handler().postDelayed(new SearchTask(this, 0), animationDuration / 2);
            }
        }
    }

    // Fades out the scroll-up button, once until it is reset
    public final void hideScrollUpButton() {
        // scrollUpHiding stays true after this call, so later calls do nothing until it is set
        // back to false.
        if (!scrollUpHiding) {
            scrollUpHiding = true;
            YoYo.with(Techniques.FadeOutUp).duration(250).repeat(0).playOn(scrollUpButton);
            new Handler().postDelayed(new SearchTask(this, 3), 250);
        }
    }

    /**
     * Updates the UI to reflect the selected filter type (All, Today, Yesterday, Older).
     * Changes text style based on selection and triggers filter results update.
     *
     * @param type    The selected filter type (1: All, 2: Today, 3: Yesterday, 4: Older).
     * @param refresh Whether to refresh the displayed results after updating the filter.
     */
    public final void selectFilterType(int type, boolean refresh) {
        try {
            // The selected tab is drawn bold in colorPersian and every other tab normal in
            // blueLight; a type outside 1 to 4 leaves all four unselected but is still stored.
            if (type == 1) {
                allCountText.setTypeface(null, Typeface.BOLD);
                allCountText.setTextColor(getResources().getColor(R.color.colorPersian));
            } else {
                allCountText.setTypeface(null, Typeface.NORMAL);
                allCountText.setTextColor(getResources().getColor(R.color.blueLight));
            }
            if (type == 2) {
                todayCountText.setTypeface(null, Typeface.BOLD);
                todayCountText.setTextColor(getResources().getColor(R.color.colorPersian));
            } else {
                todayCountText.setTypeface(null, Typeface.NORMAL);
                todayCountText.setTextColor(getResources().getColor(R.color.blueLight));
            }
            if (type == 3) {
                yesterdayCountText.setTypeface(null, Typeface.BOLD);
                yesterdayCountText.setTextColor(getResources().getColor(R.color.colorPersian));
            } else {
                yesterdayCountText.setTypeface(null, Typeface.NORMAL);
                yesterdayCountText.setTextColor(getResources().getColor(R.color.blueLight));
            }
            if (type == 4) {
                olderCountText.setTypeface(null, Typeface.BOLD);
                olderCountText.setTextColor(getResources().getColor(R.color.colorPersian));
            } else {
                olderCountText.setTypeface(null, Typeface.NORMAL);
                olderCountText.setTextColor(getResources().getColor(R.color.blueLight));
            }
            filterType = type;
            // Exceptions, for example from a call made before the counter views are found, are
            // reported and the filter is left as it was.
            if (refresh) showFilteredResults(false);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

    }

    /**
     * Applies the picked date range. Ranges longer than two days are rejected with an error.
     * An end date of today is moved to tomorrow so that the whole day is included.
     */
    public final void setDateRange(Long selectionStart, Long selectionEnd) {
        // 172800000 ms is two days, 48 times 3600 times 1000. The test is strict, so from day 1 to
        // day 3 at the same hour is accepted and day 1 to day 4 is rejected.
        if (selectionEnd - selectionStart > 172800000L) {
            startDate = null;
            endDate = null;
            dateRangeField.setText("");
            dateRangeField.requestFocus();
            // A rejected range also clears both dates, so the search button refuses to run until a
            // valid range is picked.
            dateRangeField.setError(getString(2131820722));
            // Remove error after 3 seconds
            new Handler(Looper.getMainLooper()).postDelayed(new SearchTask(this, 5), 3000);
        } else {
            // Locale.ENGLISH keeps the digits Latin, and the formatted strings go straight into
            // the request URLs.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date start = QuakeUtils.parseDate(selectionStart.toString(), "yyyy-MM-dd", true);
            Objects.requireNonNull(start);
            startDate = format.format(Long.valueOf(start.getTime()));
            Date end = QuakeUtils.parseDate(selectionEnd.toString(), "yyyy-MM-dd", true);
            Objects.requireNonNull(end);
            endDate = format.format(Long.valueOf(end.getTime()));
            if (QuakeUtils.isFarsiLanguage(this)) {
                // The yyyy-MM-dd parts become year, month and day for formatPersianDate, and the
                // Farsi text puts the end date before the start date.
                String[] startParts = startDate.split("-");
                String[] endParts = endDate.split("-");
                dateRangeField.setText(QuakeUtils.formatPersianDate(Integer.parseInt(endParts[0]), Integer.parseInt(endParts[1]), Integer.parseInt(endParts[2]))
                        + "   ~   " + QuakeUtils.formatPersianDate(Integer.parseInt(startParts[0]), Integer.parseInt(startParts[1]), Integer.parseInt(startParts[2])));
            } else {
                dateRangeField.setText(startDate.replace("-", "/") + "   ~   " + endDate.replace("-", "/"));
            }
            dateRangeField.setError(null);
            try {
                Calendar selectedEnd = Calendar.getInstance();
                Date endDay = format.parse(endDate);
                Objects.requireNonNull(endDay);
                selectedEnd.setTime(endDay);
                Calendar today = Calendar.getInstance();
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                // The end is compared with today by year and day of year in the default time zone;
                // if they match, the query end becomes tomorrow so that today's events are
                // included. The field keeps showing the picked day.
                if (selectedEnd.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && selectedEnd.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                    endDate = format.format(tomorrow.getTime());
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    /**
     * Triggered when the user clicks the search button.
     * Prevents multiple searches and checks for valid start and end dates.
     * If both dates are set, it initiates the loading process.
     * If not, it shows an error message and alerts the user.
     */
    public final void onSearchClicked() {
        // Do not repeat search
        if (searchRunning) {
            // A running search ignores further taps; startLoading repeats this check for its other
            // callers.
            return;
        }

        // If the date range is set, proceed with search
        if (startDate != null && endDate != null) {
            // Lock the input fields
            dateRangeField.setBackground(getDrawable(R.drawable.date_range_inset_background));
            searchField.setBackground(getDrawable(R.drawable.date_range_inset_background));
            dateRangeField.setEnabled(false);
            dateRangeClearButton.setEnabled(false);
            searchField.setEnabled(false);
            searchClearButton.setEnabled(false);
            searchButton.setEnabled(false);
            // Animate left icon
            YoYo.with(Techniques.FadeOutRight).duration(fadeDurationMs).repeat(0).playOn(leftIcon);
            // SearchTask codes 6 and 7 run once the 350 ms fades of the left and right icons end.
            new Handler(Looper.getMainLooper()).postDelayed(new SearchTask(this, 6), fadeDurationMs);
            // Animate right icon
            YoYo.with(Techniques.FadeOutRight).duration(fadeDurationMs).repeat(0).playOn(rightIcon);
            new Handler(Looper.getMainLooper()).postDelayed(new SearchTask(this, 7), fadeDurationMs);
            // Start search loading process
            startLoading();
            // If date range is not set
        } else {
            // Set focus on date range field
            dateRangeField.requestFocus();
            // Show error message
            dateRangeField.setError(getString(R.string.SearchStartDateError));
            // Remove error after 3 seconds
            new Handler(Looper.getMainLooper()).postDelayed(new SearchTask(this, 8), 3000);
        }
    }

    /**
     * Initiates the search process by starting data fetch from sources.
     * Triggered after user confirms the search criteria.
     */
    public final void startLoading() {
        // If earthquakes search is already running
        if (searchRunning) {
            return; // Exit search initiation if already running
        }
        // searchRunning is only set here; it is not cleared by any code in this class.
        searchRunning = true;

        // Hide empty list message
        emptyLayout.setVisibility(View.GONE);

        // If not refreshing yet and the list has items
        if (!swipeRefresh.isRefreshing() && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            // Show loading animation (swipe refresh)
            swipeRefresh.setRefreshing(true);
        }

        // If no data is currently displayed
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
            // Show loading animation (shimmer)
            swipeRefresh.setRefreshing(false);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmerAnimation();
        }

        // Start loading new data from sources
        QuakeUtils.emscEnabled = preferences.getBoolean("eugsStatus", true);
        QuakeUtils.irscEnabled = preferences.getBoolean("irgsStatus", false);
        QuakeUtils.usgsEnabled = preferences.getBoolean("usgsStatus", true);
        // A disabled source is marked done at once, so retryFetch does not wait for or retry it.
        // While an earlier load is still open, no new requests are queued and only the timer below
        // is started.
        if (!loadStarted) {
            loadStarted = true;
            fullyLoaded = false;
            partiallyLoaded = false;
            if (QuakeUtils.emscEnabled) {
                fetchSeismicPortal();
            } else {
                seismicPortalDone = true;
            }
            if (QuakeUtils.usgsEnabled) {
                fetchUsgs();
            } else {
                usgsDone = true;
            }
        }
        loadingTimer = new Timer();
        // Fires at once and then every 1000 ms on the timer's own thread.
        loadingTimer.scheduleAtFixedRate(new SearchUpdateTask(this), 0, loadingPeriodSeconds * 1000);
    }

    /**
     * Requests the earthquakes of the selected date range from the seismic portal.
     */
    public final void fetchSeismicPortal() {
        // The in-flight flag is raised before the call is queued, so a retryFetch check that runs
        // meanwhile returns without starting a second request.
        seismicInFlight = true;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set, and read and write timeouts keep the OkHttp defaults.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        // An FDSN event query in JSON format with start and end taken from the yyyy-MM-dd range
        // fields, passed through QuakeUtils.feedUrl before use.
        requestBuilder.url(QuakeUtils.feedUrl("https://www.seismicportal.eu/fdsnws/event/1/query?format=json&start=" + startDate + "&end=" + endDate));
        // enqueue runs the call in the background and delivers the result to SeismicPortalCallback
        // off the main thread; the Firebase wrapper also records the request for performance
        // monitoring.
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new SeismicPortalCallback(this));
    }

    /**
     * Requests the earthquakes of the selected date range from USGS.
     */
    public final void fetchUsgs() {
        usgsInFlight = true;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        // The same kind of request as fetchSeismicPortal, but in GeoJSON format with the starttime
        // and endtime parameter names, answered through UsgsCallback.
        requestBuilder.url(QuakeUtils.feedUrl("https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&starttime=" + startDate + "&endtime=" + endDate));
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new UsgsCallback(this));
    }

    /**
     * Checks the fetch state while no request is in flight. When both sources are done, merges
     * and shows the results. Otherwise retries the unfinished sources while retries remain, and
     * then shows what was loaded.
     */
    public final void retryFetch() {
        // Nothing is decided while a request is still out, so a slow answer is never retried over.
        if (seismicInFlight || usgsInFlight) return;
        if (seismicPortalDone && usgsDone) {
            // Both done, update
            mergeEarthquakes();
            // Clearing loadStarted lets the next startLoading queue fresh requests, and
            // retriesLeft goes back to 3 for that fetch.
            loadStarted = false;
            retriesLeft = 3;
            fullyLoaded = true;
            partiallyLoaded = false;
        } else {
            // Example: if USGS keeps failing, retriesLeft goes 3 to 2, 2 to 1 and 1 to 0, one
            // request each time, and the next check with 0 left merges what was loaded. That makes
            // at most four requests per source.
            if (retriesLeft > 0) {
                retriesLeft--;
                if (!seismicPortalDone) fetchSeismicPortal();
                if (!usgsDone) fetchUsgs();
            } else {
                // Failed. Show what we have
                mergeEarthquakes();
                fullyLoaded = false;
                partiallyLoaded = true;
                loadStarted = false;
                retriesLeft = 3;
            }
        }
    }
}
