package earthquake.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import app.quake.Earthquake;
import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Services;
import reporting.ErrorReporter;

/**
 * Page 0 of Main, the world list (not the Settings screen). Shows every stored quake at or above
 * the minimum magnitude of Settings, narrowed by the search text and a day filter, with a count per
 * day bucket on four labels. Periodic work runs through FetchTimerTask on four Timers, which
 * onDestroy() cancels. The sibling of EarthquakeListFragment.
 */
public class WorldListFragment extends Fragment {

	// View
	public ConstraintLayout errorLayout;
	public ConstraintLayout emptyStateLayout;
	public TextView countAllView;
	public TextView countTodayView;
	public TextView countYesterdayView;
	public TextView countOlderView;
	public ShimmerLayout shimmerLayout;
	public RecyclerView recyclerView;
	public EarthquakeAdapter adapter;
	/**
	 * The jump buttons: scrollTopButton scrolls to the top, scrollBottomButton to the end.
	 */
	public ImageButton scrollTopButton;
	public ImageButton scrollBottomButton;
	/**
	 * The new-quakes button, and the latch that keeps hideNewQuakesButton from running twice.
	 */
	public Button newQuakesButton;
	public boolean newQuakesHidden = false;
	/**
	 * Shown at the end of the list: opens Search for older quakes.
	 */
	public Button searchButton;
	/**
	 * Tip shown while the list stands at its top.
	 */
	public TextView refreshTipView;
	public Timer fetchTimer;
	public Timer updateTimer;
	public Timer searchTimer;
	public Timer reloadTimer;
	public ArrayList<Earthquake> quakes;
	public ArrayList<Earthquake> results;
	public Earthquake lastTopQuake;
	public SwipeRefreshLayout swipeRefresh;

	public SharedPreferences prefs;

	// Simple
	public final long updateInterval = 1;
	/**
	 * Seconds between two country lookups of a row.
	 */
	public final long lookupPeriodSeconds = 4;
	public boolean taskRunning = false;
	public boolean firstLoad = true;
	public boolean initialLoad = true;
	/**
	 * Vertical scroll offset above which a changed top quake brings up the new-quakes button.
	 */
	public final int scrollOffsetThreshold = 200;
	public boolean refreshPosted = false;
	public String lastSearchText = "";
	public int lastResultCount;
	public int countAll;
	public int countToday;
	public int countYesterday;
	public int countOlder;
	/**
	 * 1 all, 2 today, 3 yesterday, 4 older than yesterday.
	 */
	public int filterMode;
	public String scrollDirection = "goDown";
	public int scrollCount = 0;
	/**
	 * Scroll events in one direction that bring up the jump button of that direction.
	 */
	public final int scrollThreshold = 3;
	public final int animationDuration = 250;
	public boolean useMiles = false;
	public boolean skipNextUpdate = false;
	public int retryCount = 0;
	public final int retryLimit = 3;

	// Events

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // Create view
		View result = inflater.inflate(R.layout.fragment_world_list, container, false);

		// Set preferences
		prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);

		// Set count views
		countAllView = result.findViewById(R.id.worldCountAll);
		countTodayView = result.findViewById(R.id.worldCountToday);
		countYesterdayView = result.findViewById(R.id.worldCountYesterday);
		countOlderView = result.findViewById(R.id.worldCountOlder);

		// Empty view
		errorLayout = result.findViewById(R.id.worldEmptyLayout);
		errorLayout.setVisibility(View.GONE);

		// Default filter
		setFilter(1, false);

		// Filter events
		countAllView.setOnClickListener(new ListButtonListener(this, 0));
		countTodayView.setOnClickListener(new ListButtonListener(this, 1));
		countYesterdayView.setOnClickListener(new ListButtonListener(this, 2));
		countOlderView.setOnClickListener(new ListButtonListener(this, 3));

		// Scroll buttons
		scrollTopButton = result.findViewById(R.id.worldTopButton);
		scrollTopButton.setVisibility(View.GONE);
		scrollBottomButton = result.findViewById(R.id.worldBottomButton);
		scrollBottomButton.setVisibility(View.GONE);

		// Edge views
		refreshTipView = result.findViewById(R.id.worldTip);
		refreshTipView.setVisibility(View.GONE);
		searchButton = result.findViewById(R.id.worldSearchButton);
		searchButton.setVisibility(View.GONE);
		searchButton.setOnClickListener(new ListButtonListener(this, 4));

		// Shimmer
		emptyStateLayout = result.findViewById(R.id.worldEmptyStateLayout);
		emptyStateLayout.setVisibility(View.GONE);
		shimmerLayout = result.findViewById(R.id.worldShimmerLayout);
		shimmerLayout.startShimmerAnimation();

		// Refresh layout
		swipeRefresh = result.findViewById(R.id.worldRefreshLayout);
		swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
		swipeRefresh.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.progress_offset_end_base), getResources().getDimensionPixelSize(R.dimen.progress_offset));
		swipeRefresh.setOnRefreshListener(this::retry);

		// Recycle view
		recyclerView = result.findViewById(R.id.worldRecyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setOnScrollListener(new ListScrollListener(this));

		// Scroll events
		scrollTopButton.setOnClickListener(new ListButtonListener(this, 5));
		scrollBottomButton.setOnClickListener(new ListButtonListener(this, 6));

		newQuakesButton = result.findViewById(R.id.worldNewQuakesButton);
		newQuakesButton.setVisibility(View.GONE);
		newQuakesButton.setOnClickListener(new ListButtonListener(this, 7));

		// Generate list
		refreshList(false, false);

		// Start loading
		retry();

		// Follows the service's rounds every second
		updateTimer = new Timer();
		updateTimer.scheduleAtFixedRate(new FetchTimerTask(this, 0), 0, 1000);

		// Follows the search text every 250 ms
		searchTimer = new Timer();
		searchTimer.scheduleAtFixedRate(new FetchTimerTask(this, 1), 0, 250);

		// Save initial size of list
		lastResultCount = results != null ? results.size() : 0;

		reloadTimer = new Timer();
		reloadTimer.scheduleAtFixedRate(new FetchTimerTask(this, 2), 0, 1000);

		return result; // Return view
	}

	/**
	 * Rebuilds the list when Main reports a finished distance or magnitude job.
	 */
	@Override
	public final void onResume() { // On resume
		super.onResume();

		if(Main.distanceAllFinished || Main.magnitudeAllFinished){
			refreshList(true, false);
		}

		if(Main.distanceAllFinished){
			Main.markDistanceFinished("world");
		}

		if(Main.magnitudeAllFinished){
			Main.markMagnitudeFinished("world");
		}
	}

	@Override
	public final void onDestroy() { // On destroy
		super.onDestroy();

		Timer[] timers = {updateTimer, searchTimer, fetchTimer, reloadTimer};
		for (Timer t : timers) {
			// A timer that was never created is skipped.
			if (t != null) {
				t.cancel();
				t.purge();
			}
		}
	}

	// Methods

	/**
	 * Bolds the label of the chosen mode and resets the other three.
	 */
	public final void setFilter(final int mode, boolean updateForced){
		try {
			TextView[] views = {countAllView, countTodayView, countYesterdayView, countOlderView};
			for (int i = 0; i < views.length; i++) {
				views[i].setTypeface(null, mode == i + 1 ? Typeface.BOLD : Typeface.NORMAL);
				views[i].setTextColor(getResources().getColor(mode == i + 1 ? R.color.colorPersian : R.color.blueLight));
			}

			filterMode = mode;

			if (updateForced) {
				refreshList(false, false);
			}
		}
		catch (Exception e){
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Rebuilds the list. The stored quakes are re-read only when they changed since this list last
	 * read them or on the first load; otherwise the cached quakes are filtered again. forceSkipNew
	 * suppresses the new-quakes button. forcePreviousCount keeps the last counts instead of
	 * recounting.
	 */
	public final void refreshList(final boolean forceSkipNew, final boolean forcePreviousCount){

		if(getActivity() == null){
			return;
		}

		if(Services.quakesUpdated || initialLoad){
			Services.quakesUpdated = false;
			// Read again while the stored list only holds the "Crashed" placeholder entry
			int reads = 0;
			do {
				// A read that keeps failing, as on a damaged table, ends after ten with an empty list.
				if (++reads > 10) {
					quakes = new ArrayList<>();
					break;
				}
				quakes = QuakeUtils.readEarthquakes(getActivity());
				if (quakes == null) {
					quakes = new ArrayList<>();
					break;
				}
			} while(quakes.size() == 1 && quakes.get(0).id == -1 && quakes.get(0).title.equals("Crashed"));
		}
		else if(quakes == null){
			return;
		}

		useMiles = prefs.getBoolean("MileSystemStatus", false);
		float magnitudeMinimum = prefs.getFloat("MagnitudeMinimumValue", 250);

		// Check magnitude
		results = new ArrayList<>();
		for(int i = 0; i < quakes.size(); i ++){
			if (quakes.get(i).magnitude >= magnitudeMinimum) {
				results.add(quakes.get(i));
			}
		}

		// Search text
		String search = "";
		try {
			search = Main.searchText.toLowerCase();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// shownQuakes is what the day filter lists, matchedQuakes every search match for the counts
		ArrayList<Earthquake> shownQuakes = new ArrayList<>();
		ArrayList<Earthquake> matchedQuakes = new ArrayList<>();

		for(int i = 0; i < results.size(); i ++){
			Earthquake quake = results.get(i);
			try {
				if (quake.title.toLowerCase().contains(search) ||
						quake.magnitude.toString().toLowerCase().contains(search) ||
						quake.depth.toString().toLowerCase().contains(search) ||
						quake.time.toString().toLowerCase().contains(search) ||
						quake.latitude.toString().toLowerCase().contains(search) ||
						quake.longitude.toString().toLowerCase().contains(search) ||
						quake.country.toLowerCase().contains(search) ||
						quake.iso.toLowerCase().contains(search) ||
						quake.iso3.toLowerCase().contains(search) ||
						quake.server.toLowerCase().contains(search))
				{
					if (filterMode == 1
							|| (filterMode == 2 && QuakeUtils.isToday(quake.time))
							|| (filterMode == 3 && QuakeUtils.isYesterday(quake.time))
							|| (filterMode == 4 && !QuakeUtils.isToday(quake.time) && !QuakeUtils.isYesterday(quake.time))) {
						shownQuakes.add(quake);
					}
					matchedQuakes.add(quake);
				}
			}
			catch (Exception e){
				ErrorReporter.getInstance().report(e);
			}
		}

		// Set adapter
		if (initialLoad) {
			adapter = new EarthquakeAdapter(this, shownQuakes);
			recyclerView.setAdapter(adapter);
		}
		else if (adapter != null) {
			adapter.updateItems(shownQuakes);
		}

		if(!forcePreviousCount) {
			countAll = matchedQuakes.size();
			countToday = 0;
			countYesterday = 0;
			countOlder = 0;
			for (int i = 0; i < matchedQuakes.size(); i++) {
				if (QuakeUtils.isToday(matchedQuakes.get(i).time)) {
					countToday++;
				} else if (QuakeUtils.isYesterday(matchedQuakes.get(i).time)) {
					countYesterday++;
				} else {
					countOlder++;
				}
			}
		}

		// Count texts, in Persian digits when the language is Farsi
		int[] counts = {countAll, countToday, countYesterday, countOlder};
		int[] labels = {R.string.filter_all, R.string.today, R.string.yesterday, R.string.filter_older};
		TextView[] views = {countAllView, countTodayView, countYesterdayView, countOlderView};
		boolean farsi = QuakeUtils.isFarsiLanguage(getActivity());
		for (int i = 0; i < views.length; i++) {
			String count = String.valueOf(counts[i]);
			views[i].setText(getString(labels[i]) + " " + (farsi ? QuakeUtils.toPersianDigits(count) : count));
		}

		// Hide loading
		shimmerLayout.setVisibility(View.GONE);
		shimmerLayout.stopShimmerAnimation();

		// Check empty
		if(adapter != null && adapter.getItemCount() > 0){
			emptyStateLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		else {
			emptyStateLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
		}

		// While search mode is on, the first refresh after it skips the new-quake check
		if(Main.searchMode){
			skipNextUpdate = true;
		}
		else if(adapter != null){
			if(skipNextUpdate) {
				skipNextUpdate = false;
			}
			else {
				// A changed top quake brings up the new-quakes button once the list is scrolled
				if (lastTopQuake != null && results.size() > 0 && (!lastTopQuake.magnitude.equals(results.get(0).magnitude) || !lastTopQuake.latitude.equals(results.get(0).latitude) || !lastTopQuake.longitude.equals(results.get(0).longitude))) {
					if (!initialLoad && recyclerView.computeVerticalScrollOffset() > scrollOffsetThreshold && !forceSkipNew) {
						newQuakesButton.setVisibility(View.VISIBLE);
						YoYo.with(Techniques.FadeInUp)
								.duration(animationDuration)
								.repeat(0)
								.playOn(newQuakesButton);
					}
				}
				if (results.size() > 0) {
					lastTopQuake = results.get(0);
				}
			}
		}

		initialLoad = false;

		// Force hide jump buttons
		setUpButtonVisible(false);
		setDownButtonVisible(false);

		// An empty day bucket falls back to all
		if((filterMode == 2 && countToday <= 0) || (filterMode == 3 && countYesterday <= 0) || (filterMode == 4 && countOlder <= 0)){
			setFilter(1, true);
		}
	}

	/**
	 * Starts a fetch round unless one is running; FetchTimerTask 3 waits for its end.
	 */
	public final void retry() {
		if (!taskRunning) {
			taskRunning = true;
			emptyStateLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);

			boolean empty = recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0;
			if (firstLoad) {
				firstLoad = false;
				if (empty) {
					shimmerLayout.setVisibility(View.VISIBLE);
					shimmerLayout.startShimmerAnimation();
				}
			} else if (!swipeRefresh.isRefreshing() && !empty) {
				swipeRefresh.setRefreshing(true);
			} else if (empty) {
				// With an empty list the shimmer replaces the refresh spinner
				swipeRefresh.setRefreshing(false);
				shimmerLayout.setVisibility(View.VISIBLE);
				shimmerLayout.startShimmerAnimation();
			}

			Services.requestFetch(getActivity());

			fetchTimer = new Timer();
			fetchTimer.scheduleAtFixedRate(new FetchTimerTask(this, 3), 0, updateInterval * 1000);
		}
	}

	/**
	 * Shown once a run of failed fetches reaches retryLimit.
	 */
	public final void onRetriesExhausted() {
		if (getActivity() == null) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DialogStyle).create();
		dialog.setTitle(getString(R.string.retries_exhausted_header));
		dialog.setMessage(getString(R.string.retries_exhausted_message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok), new DialogClickListener(5, dialog));
		dialog.show();
	}

	/**
	 * The jump-to-top button: a press when the list is already at the top also resets the filter to
	 * all.
	 */
	public final void scrollToTop(){
		if(!recyclerView.canScrollVertically(-1)){
			setFilter(1, true);
		}

		YoYo.with(Techniques.FadeIn)
				.duration(animationDuration * 2)
				.repeat(0)
				.playOn(recyclerView);

		recyclerView.scrollToPosition(0);

		setUpButtonVisible(false);
		setDownButtonVisible(false);
	}

	/**
	 * Fades the new-quakes button out; ViewActionRunnable 3 hides it once the fade ends.
	 */
	public final void hideNewQuakesButton(){
		if(!newQuakesHidden){
			newQuakesHidden = true;

			YoYo.with(Techniques.FadeOutUp)
					.duration(animationDuration)
					.repeat(0)
					.playOn(newQuakesButton);

			new Handler().postDelayed(new ViewActionRunnable(this, 3), animationDuration);
		}
	}

	/**
	 * Showing either jump button first hides the other. Hiding slides it out and removes it when
	 * the slide ends (ViewActionRunnable 1).
	 */
	public final void setUpButtonVisible(final boolean visible){
		if(visible){
			if(scrollTopButton.getVisibility() != View.VISIBLE){
				if(scrollBottomButton.getVisibility() == View.VISIBLE){
					setDownButtonVisible(false);
				}
				scrollTopButton.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInUp).duration(animationDuration).repeat(0).playOn(scrollTopButton);
			}
		}
		else if (scrollTopButton.getVisibility() == View.VISIBLE) {
			YoYo.with(Techniques.SlideOutDown).duration(animationDuration / 2).repeat(0).playOn(scrollTopButton);
			new Handler().postDelayed(new ViewActionRunnable(this, 1), animationDuration / 2);
		}
	}

	/**
	 * Mirror of setUpButtonVisible for the jump-to-end button (ViewActionRunnable 0).
	 */
	public final void setDownButtonVisible(final boolean visible){
		if(visible){
			if(scrollBottomButton.getVisibility() != View.VISIBLE){
				if(scrollTopButton.getVisibility() == View.VISIBLE){
					setUpButtonVisible(false);
				}
				scrollBottomButton.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInUp).duration(animationDuration).repeat(0).playOn(scrollBottomButton);
			}
		}
		else if (scrollBottomButton.getVisibility() == View.VISIBLE) {
			YoYo.with(Techniques.SlideOutDown).duration(animationDuration / 2).repeat(0).playOn(scrollBottomButton);
			new Handler().postDelayed(new ViewActionRunnable(this, 0), animationDuration / 2);
		}
	}

}
