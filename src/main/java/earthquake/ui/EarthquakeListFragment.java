package earthquake.ui;

import android.content.Context;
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
 * Shows quakes of magnitude 5 or more, narrowed by the search text and a day filter, with a count
 * per day bucket on four labels. Periodic work runs through PollTask on four Timers, which
 * onDestroy() cancels.
 */
public class EarthquakeListFragment extends Fragment {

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
	public ImageButton scrollTopButton;
	public ImageButton scrollBottomButton;
	public Button newQuakesButton;
	public Timer searchTimer;
	public Timer loadingTimer;
	public Timer updateTimer;
	public Timer reloadTimer;
	public ArrayList<Earthquake> quakes;
	public ArrayList<Earthquake> filteredQuakes;
	public Earthquake lastTopQuake;
	public SwipeRefreshLayout refreshLayout;

	public SharedPreferences prefs;

	// Simple
	public final long updateInterval = 1;
	public final long lookupPeriodSeconds = 4;
	public boolean loading = false;
	public final int detailsRequestCode = 100;
	public boolean newQuakesHidden = false;
	public boolean firstLoad = true;
	/**
	 * Vertical scroll offset above which a changed top quake brings up the new-quakes button.
	 */
	public final int scrollOffsetThreshold = 200;
	public boolean refreshPosted = false;
	public String lastQuery = "";
	public int countAll;
	public int countToday;
	public int countYesterday;
	public int countOlder;
	public int scrollCount = 0;
	/**
	 * 1 all, 2 today, 3 yesterday, 4 older than yesterday. For any other value refreshList lists
	 * nothing.
	 */
	public int filterMode;
	public String scrollDirection = "goDown";

	public final int shimmerSpeed = 25;
	/**
	 * Milliseconds. Hide animations use half of it, 125 ms.
	 */
	public final int animationSpeed = 250;
	public boolean useMiles = false;

	/**
	 * Armed while search mode is on. The first refresh after search ends then skips the new-quake
	 * check and leaves lastTopQuake unchanged.
	 */
	public boolean skipNextUpdate = false;

	/**
	 * Points at the fragment whose view was created most recently. It is not cleared on destroy.
	 */
	public static EarthquakeListFragment instance = null;

	// Events

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // Create view
		View result = inflater.inflate(2131492902, container, false); // List xml

		// Set instance
		instance = this;

		// Set error reporter
		ErrorReporter.getInstance().init();

		// Set preferences
		prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);

		// Set count views
		countAllView = result.findViewById(R.id.countAllView);
		countTodayView = result.findViewById(R.id.countHighView);
		countYesterdayView = result.findViewById(R.id.countMidView);
		countOlderView = result.findViewById(R.id.countLowView);

		// Empty view
		errorLayout = result.findViewById(R.id.emptyLayout);
		errorLayout.setVisibility(View.GONE);

		// Default filter
		setFilter(1, false);

		// Filter events
		countAllView.setOnClickListener(new ListClickListener(this, 0));
		countTodayView.setOnClickListener(new ListClickListener(this, 1));
		countYesterdayView.setOnClickListener(new ListClickListener(this, 2));
		countOlderView.setOnClickListener(new ListClickListener(this, 3));

		// Scroll buttons
		scrollTopButton = result.findViewById(R.id.scrollTopButton);
		scrollTopButton.setVisibility(View.GONE);
		scrollBottomButton = result.findViewById(R.id.scrollBottomButton);
		scrollBottomButton.setVisibility(View.GONE);

		// Shimmer
		emptyStateLayout = result.findViewById(R.id.emptyStateLayout);
		emptyStateLayout.setVisibility(View.GONE);
		shimmerLayout = result.findViewById(R.id.shimmerLayout);
		shimmerLayout.startShimmerAnimation();

		// Refresh layout
		refreshLayout = result.findViewById(R.id.refreshLayout);
		refreshLayout.setColorSchemeColors(getResources().getColor(2131034140));
		refreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(2131100473), getResources().getDimensionPixelSize(2131100471));
		refreshLayout.setOnRefreshListener(this::startLoading);

		// Recycle view
		recyclerView = result.findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);

		// Layout manager
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);

		// Scroll listener
		recyclerView.setOnScrollListener(new ScrollWatcher(this));

		// Scroll events
		scrollTopButton.setOnClickListener(new ListClickListener(this, 4));
		scrollBottomButton.setOnClickListener(new ListClickListener(this, 5));

		newQuakesButton = result.findViewById(R.id.newQuakesButton);
		newQuakesButton.setVisibility(View.GONE);
		newQuakesButton.setOnClickListener(new ListClickListener(this, 6));

		// Generate list
		refreshList(false, false);

		// Start loading
		startLoading();

		// Updater every second
		updateTimer = new Timer();
		// Each Timer runs its task on its own background thread until onDestroy() cancels it. It starts at
		// once and then repeats every 1000 ms.
		updateTimer.scheduleAtFixedRate(new PollTask(this, 0), 0, 1000);

		// Search every 250 ms
		searchTimer = new Timer();
		searchTimer.scheduleAtFixedRate(new PollTask(this, 1), 0, 250);

		// Save initial size of list
		if(filteredQuakes != null){
			// refreshList above leaves filteredQuakes null only when it returned early, so the
			// count falls back to 0.
			lastResultCount = filteredQuakes.size();
		}
		else{
			lastResultCount = 0;
		}

		reloadTimer = new Timer();
		reloadTimer.scheduleAtFixedRate(new PollTask(this, 2), 0, 1000);

		return result; // Return view
	}

	public int lastResultCount;

	/**
	 * Rebuilds the list when Main reports a finished distance or magnitude job. The flags are read
	 * before being handed back to Main, so the refresh is not missed.
	 */
	@Override
	public final void onResume() { // On resume

		// Base
		super.onResume();

		// File changed
		if(Main.distanceAllFinished || Main.magnitudeAllFinished){
			// forceSkipNew keeps this rebuild from showing the new-quakes button.
			refreshList(true, false);
		}

		if(Main.distanceAllFinished){
			Main.markDistanceFinished("dangerous");
		}

		if(Main.magnitudeAllFinished){
			Main.markMagnitudeFinished("dangerous");
		}
	}

	/**
	 * Each timer is cancelled in its own try block. A timer that was never created throws, but
	 * that does not keep the others running.
	 */
	@Override
	public final void onDestroy() { // On destroy

		// Base
		super.onDestroy();

		// Stop updaters
		try{
			updateTimer.cancel();
			updateTimer.purge();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// Stop updaters
		try{
			searchTimer.cancel();
			searchTimer.purge();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// Stop loading
		try{
			loadingTimer.cancel();
			loadingTimer.purge();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// Stop reloading
		try{
			reloadTimer.cancel();
			reloadTimer.purge();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	// Methods

	public final void setFilter(final int mode, boolean updateForced){

		// Bolds the label of the chosen mode and resets the other three. If anything throws, the
		// error is reported and filterMode keeps its old value.
		try {

			// Update views
			if (mode == 1) {
				countAllView.setTypeface(null, Typeface.BOLD);
				countAllView.setTextColor(getActivity().getResources().getColor(2131034182));
			} else {
				countAllView.setTypeface(null, Typeface.NORMAL);
				countAllView.setTextColor(getActivity().getResources().getColor(2131034239));
			}
			if (mode == 2) {
				countTodayView.setTypeface(null, Typeface.BOLD);
				countTodayView.setTextColor(getActivity().getResources().getColor(2131034182));
			} else {
				countTodayView.setTypeface(null, Typeface.NORMAL);
				countTodayView.setTextColor(getActivity().getResources().getColor(2131034239));
			}
			if (mode == 3) {
				countYesterdayView.setTypeface(null, Typeface.BOLD);
				countYesterdayView.setTextColor(getActivity().getResources().getColor(2131034182));
			} else {
				countYesterdayView.setTypeface(null, Typeface.NORMAL);
				countYesterdayView.setTextColor(getActivity().getResources().getColor(2131034239));
			}
			if (mode == 4) {
				countOlderView.setTypeface(null, Typeface.BOLD);
				countOlderView.setTextColor(getActivity().getResources().getColor(2131034182));
			} else {
				countOlderView.setTypeface(null, Typeface.NORMAL);
				countOlderView.setTextColor(getActivity().getResources().getColor(2131034239));
			}

			// Set filter to view
			filterMode = mode;

			// Refresh list
			if (updateForced) {
				refreshList(false, false);
			}
		}
		catch (Exception e){
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Rebuilds the list. The quake file is re-read only when Services flags a change or on the
	 * first load; otherwise the cached quakes are filtered again. forceSkipNew suppresses the
	 * new-quakes button. forcePreviousCount keeps the last counts instead of recounting.
	 */
	public final void refreshList(final boolean forceSkipNew, final boolean forcePreviousCount){ // Refresh list

		// Without a context nothing can be read or rendered.
		if(getActivity() == null){
			return;
		}

		if(Services.quakesUpdated || Services.quakesChanged || initialLoad){ // If file is changed
			Services.quakesChanged = false;

			// Read quakes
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
				quakes = QuakeUtils.readEarthquakes(getActivity());
				// A null read ends with an empty list. A read of exactly one entry with status -1
				// titled "Crashed" is repeated, with no delay between attempts.
				if (quakes == null) {
					quakes = new ArrayList<>();
					break;
				}
			} while(quakes.size() == 1 && quakes.get(0).id == -1 && quakes.get(0).title.equals("Crashed"));
		}

		else if(quakes == null){
			// Nothing changed and nothing is cached yet, so the current views stay as they are.
			return;
		}

		// Miles
		Context context = getActivity();
		Objects.requireNonNull(context);
		// Read again on every rebuild, so a changed mile setting applies on the next refresh.
		useMiles = context.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE).getBoolean("MileSystemStatus", false);

		// Check magnitude
		filteredQuakes = new ArrayList<>();
		for(int i = 0; i < quakes.size(); i ++){
			// Quakes below magnitude 5 are dropped before search and counting, so they appear in
			// neither the list nor the counts.
			if (quakes.get(i).magnitude >= 5) {
				filteredQuakes.add(quakes.get(i));
			}
		}

		// Search text
		String search = "";
		try {
			// If searchText cannot be read, search stays empty and every quake passes the text
			// check.
			search = Main.searchText.toLowerCase();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// New
		ArrayList<Earthquake> shownQuakes = new ArrayList<>();
		// shownQuakes gets search matches that also pass the day filter, and it becomes the list. matchedQuakes
		// gets every search match and feeds the counts, so each label shows what its filter would
		// list.
		ArrayList<Earthquake> matchedQuakes = new ArrayList<>();

		// Filter
		for(int i = 0; i < filteredQuakes.size(); i ++){ // Check if it is ok to add that to final casted quakes

			// A quake whose fields throw is left out of both lists and is reported. The loop
			// then goes on with the next quake.
			try {
				// Check search
				if (filteredQuakes.get(i).title.toLowerCase().contains(search) ||
						filteredQuakes.get(i).magnitude.toString().toLowerCase().contains(search) ||
						filteredQuakes.get(i).depth.toString().toLowerCase().contains(search) ||
						filteredQuakes.get(i).time.toString().toLowerCase().contains(search) ||
						filteredQuakes.get(i).latitude.toString().toLowerCase().contains(search) ||
						filteredQuakes.get(i).longitude.toString().toLowerCase().contains(search) ||
						filteredQuakes.get(i).country.toLowerCase().contains(search) ||
						filteredQuakes.get(i).iso.toLowerCase().contains(search) ||
						filteredQuakes.get(i).iso3.toLowerCase().contains(search) ||
						filteredQuakes.get(i).server.toLowerCase().contains(search))
				{ // Check search

					if (filterMode == 1) {
						shownQuakes.add(filteredQuakes.get(i));
					} else if (filterMode == 2 && QuakeUtils.isToday(filteredQuakes.get(i).time)) {
						shownQuakes.add(filteredQuakes.get(i));
					} else if (filterMode == 3 && QuakeUtils.isYesterday(filteredQuakes.get(i).time)) {
						shownQuakes.add(filteredQuakes.get(i));
					} else if (filterMode == 4 && !QuakeUtils.isToday(filteredQuakes.get(i).time) && !QuakeUtils.isYesterday(filteredQuakes.get(i).time)) {
						// Mode 4 takes whatever is neither today nor yesterday.
						shownQuakes.add(filteredQuakes.get(i));
					}

					matchedQuakes.add(filteredQuakes.get(i));
				}
			}
			catch (Exception e){
				ErrorReporter.getInstance().report(e);
			}
		}

		// Set adapter
		if (initialLoad) {
			// The adapter is created once, on the first load. Later rebuilds swap its items.
			adapter = new EarthquakeAdapter(this, shownQuakes);
			recyclerView.setAdapter(adapter);
		}

		// Update data
		if (adapter != null) {
			if (!initialLoad) {
				adapter.updateItems(shownQuakes);
				adapter.notifyDataSetChanged();
			}
		}

		// When true, the counts from the previous rebuild are shown again unchanged.
		if(!forcePreviousCount) {

			// Count
			countAll = 0;
			countToday = 0;
			countYesterday = 0;
			countOlder = 0;
			// Every match lands in exactly one bucket, so countAll equals the sum. For example, 3
			// today, 1 yesterday and 2 older give 6, 3, 1 and 2. countToday, countYesterday and countOlder
			// hold today, yesterday and older.
			if (matchedQuakes.size() > 0) {
				for (int i = 0; i < matchedQuakes.size(); i++) {

					// Count
					countAll++;
					if (QuakeUtils.isToday(matchedQuakes.get(i).time)) {
						countToday++;
					} else if (QuakeUtils.isYesterday(matchedQuakes.get(i).time)) {
						countYesterday++;
					} else {
						countOlder++;
					}
				}
			}
		}

		// Postprocess
		if(getActivity() != null){

			// Read farsi digit mode
			String allText = String.valueOf(countAll);
			String todayText = String.valueOf(countToday);
			String yesterdayText = String.valueOf(countYesterday);
			String olderText = String.valueOf(countOlder);
			// Only the shown text is converted. The int counts stay as they are.
			boolean farsi = QuakeUtils.isFarsiLanguage(getActivity());
			if(farsi){
				allText = QuakeUtils.toPersianDigits(allText);
				todayText = QuakeUtils.toPersianDigits(todayText);
				yesterdayText = QuakeUtils.toPersianDigits(yesterdayText);
				olderText = QuakeUtils.toPersianDigits(olderText);
			}

			// Update count texts
			countAllView.setText(getActivity().getString(2131820867) + " " + allText);
			countTodayView.setText(getActivity().getString(2131820866) + " " + todayText);
			countYesterdayView.setText(getActivity().getString(2131820886) + " " + yesterdayText);
			countOlderView.setText(getActivity().getString(2131820820) + " " + olderText);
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
			// Shown whenever the adapter is missing or empty, including after a filter that
			// matches nothing.
			emptyStateLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
		}

		// Check data
		if(Main.searchMode){
			if(!skipNextUpdate) {
				skipNextUpdate = true;
			}
		}

		// Check new quakes
		if(adapter != null && !Main.searchMode){ // If adapter is ready
			if(skipNextUpdate) {
				skipNextUpdate = false;
			}
			else {

				// A new quake is assumed when the top entry's magnitude, latitude or longitude
				// differ from lastTopQuake. The button appears only after the first load, only once the
				// list is scrolled past scrollOffsetThreshold, and only when forceSkipNew is false.
				if (lastTopQuake != null && filteredQuakes != null) {
					if (filteredQuakes.size() > 0 && (!lastTopQuake.magnitude.equals(filteredQuakes.get(0).magnitude) || !lastTopQuake.latitude.equals(filteredQuakes.get(0).latitude) || !lastTopQuake.longitude.equals(filteredQuakes.get(0).longitude))) { // Check new quake is added
						if (!initialLoad && recyclerView.computeVerticalScrollOffset() > scrollOffsetThreshold && !forceSkipNew) {

							newQuakesButton.setVisibility(View.VISIBLE);
							YoYo.with(Techniques.FadeInUp)
									.duration(animationSpeed)
									.repeat(0)
									.playOn(newQuakesButton);
						}
					}
				}
				if (filteredQuakes != null) {
					if (filteredQuakes.size() > 0) {
						// Kept for the next comparison, which compares values rather than
						// identity.
						lastTopQuake = filteredQuakes.get(0); // Save top quake for future diff check
					}
				}
			}
		}

		// Hide loading forced
		if(initialLoad){
			// From here on, rebuilds reuse the adapter instead of creating one.
			initialLoad = false;
		}

		// Force hide up
		setTopButtonVisible(false);
		setBottomButtonVisible(false);

		// Force active mode
		if(filterMode == 2 && countToday <= 0){
			// An empty day bucket falls back to all and rebuilds. The recursive call stops there,
			// because mode 1 has no fallback.
			setFilter(1, true);
		}
		if(filterMode == 3 && countYesterday <= 0){
			setFilter(1, true);
		}
		if(filterMode == 4 && countOlder <= 0){
			setFilter(1, true);
		}
	}

	/**
	 * Runs only while loading is false and sets it at once, so repeated calls make no second
	 * service call or timer. Each pass replaces loadingTimer.
	 */
	public final void startLoading() {

		// Check not loading
		if (!loading) {

			// Set loading to true no matter
			loading = true;
			emptyStateLayout.setVisibility(View.GONE);

			// If first time
			if (firstLoad) {

				// Set first load to false
				firstLoad = false;

				// If list is empty
				if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
					// On the first load the shimmer shows only when nothing is listed yet.
					shimmerLayout.setVisibility(View.VISIBLE);
					shimmerLayout.startShimmerAnimation();
				}
			} else if (!refreshLayout.isRefreshing() && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {

				// If not refreshing and have items, show small loading
				refreshLayout.setRefreshing(true);
			} else if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {

				// If list is empty, show shimmer instead
				refreshLayout.setRefreshing(false);
				// With an empty list the shimmer replaces the refresh spinner, so only one
				// indicator shows.
				shimmerLayout.setVisibility(View.VISIBLE);
				shimmerLayout.startShimmerAnimation();
			}

			// Servicing call
			Services.requestFetch(getActivity());

			// Generate timer
			loadingTimer = new Timer();

			// Call service timer
			loadingTimer.scheduleAtFixedRate(new PollTask(this, 3), 0, updateInterval * 1000);
		}
	}

	/**
	 * A press when the list is already at the top also resets the filter to all. Otherwise it only
	 * scrolls.
	 */
	public final void scrollToTop(){

		// If top scroll, set to all mode
		if(!recyclerView.canScrollVertically(-1)){
			setFilter(1, true);
		}

		// Animate effect
		YoYo.with(Techniques.FadeIn)
				.duration(animationSpeed * 2)
				.repeat(0)
				.playOn(recyclerView);

		// Scroll top
		recyclerView.scrollToPosition(0);

		// Hide
		setTopButtonVisible(false);
		setBottomButtonVisible(false);
	}

	/**
	 * newQuakesHidden makes later calls do nothing. DelayedHideRunnable runs once the 250 ms fade
	 * ends.
	 */
	public final void hideNewQuakesButton(){

		// Hide current
		if(!newQuakesHidden){

			// Set hidden
			newQuakesHidden = true;

			// Animate hide
			YoYo.with(Techniques.FadeOutUp)
					.duration(animationSpeed)
					.repeat(0)
					.playOn(newQuakesButton);

			// Hide in delay
			new Handler().postDelayed(new DelayedHideRunnable(this, 3), animationSpeed);
		}
	}

	public boolean initialLoad = true;

	/**
	 * Showing either scroll button first hides the other, so at most one is visible through these
	 * methods. Every call resets scrollCount, even when nothing changes.
	 */
	public final void setTopButtonVisible(final boolean visible){

		// Counter
		scrollCount = 0;

		// Animation length
		final int duration = animationSpeed;

		// Show or hide with animator
		if(visible){ // Show if not shown yet
			if(scrollTopButton.getVisibility() != View.VISIBLE){

				// Hide the other button
				if(scrollBottomButton.getVisibility() == View.VISIBLE){
					// This cannot recurse endlessly, because the hide path never calls back into
					// the other method.
					setBottomButtonVisible(false);
				}

				scrollTopButton.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInUp)
						.duration(duration)
						.repeat(0)
						.playOn(scrollTopButton);
			}
		}
		else { // Hide if shown
			// The button stays VISIBLE while it slides out. DelayedHideRunnable runs when the 125
			// ms slide ends.
			if (scrollTopButton.getVisibility() == View.VISIBLE) {

				// Start hide
				YoYo.with(Techniques.SlideOutDown)
						.duration(duration / 2)
						.repeat(0)
						.playOn(scrollTopButton);

				// Stop show in the delay
				new Handler().postDelayed(new DelayedHideRunnable(this, 1), duration / 2);
			}
		}
	}

	/**
	 * Mirror of setTopButtonVisible for the bottom button. It passes 0 to DelayedHideRunnable
	 * where the top one passes 1.
	 */
	public final void setBottomButtonVisible(final boolean visible){

		// Counter
		scrollCount = 0;

		// Animation length
		final int duration = animationSpeed;

		// Show or hide with animator
		if(visible){ // Show if not shown yet
			if(scrollBottomButton.getVisibility() != View.VISIBLE){

				// Hide the other button
				if(scrollTopButton.getVisibility() == View.VISIBLE){
					setTopButtonVisible(false);
				}

				scrollBottomButton.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInUp)
						.duration(duration)
						.repeat(0)
						.playOn(scrollBottomButton);
			}
		}
		else { // Hide if shown
			if (scrollBottomButton.getVisibility() == View.VISIBLE) {

				// Start hide
				YoYo.with(Techniques.SlideOutDown)
						.duration(duration / 2)
						.repeat(0)
						.playOn(scrollBottomButton);

				// Stop show in the delay
				new Handler().postDelayed(new DelayedHideRunnable(this, 0), duration / 2);
			}
		}
	}

}
