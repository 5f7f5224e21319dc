/*
 * Shows the stored quakes that lie near the user's last known position, filtered by range or own
 * country, minimum magnitude, search text and a day tab. The position comes from saved preferences
 * at creation and from location updates on the network provider. updateList reads quakes through
 * QuakeUtils when Services reports a finished fetch, filters them, feeds EarthquakeAdapter and
 * redraws the four tab counts. refreshEarthquakes asks Services for a fetch and starts a
 * one-second timer, and further timers run from onCreateView until onDestroy. onCreateView must
 * run before the other methods, because it sets prefs and the views they use without null checks.
 */
package earthquake.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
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

import app.quake.Earthquake;
import app.quake.QuakeUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import compat.PermissionHelper;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Services;

import reporting.ErrorReporter;

import util.PreferenceUtils;

/**
 * Lists quakes near the last known location, filtered by distance, magnitude, search text and a
 * day tab. Four timers are started when the view is created, and all four are cancelled when it
 * is destroyed.
 */
public class NearMeFragment extends Fragment {
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public ConstraintLayout emptyLayout;
    public ConstraintLayout gpsErrorLayout;
    public ConstraintLayout networkErrorLayout;
    public ImageButton upButton;
    public ImageButton downButton;
    public Button newQuakeButton;
    /**
     * Quakes that passed the range or country test and the magnitude test, before the search and
     * tab filters. Each updateList pass with a location replaces it, and its first element drives
     * the new-quake check.
     */
    public ArrayList nearbyEarthquakes;
    /**
     * Restored from the saved latitude and longitude in onCreateView. While it is null, updateList
     * only sorts out the empty or list view and sets noLocationData.
     */
    public Location lastLocation;
    public boolean updateLock = false;
    /**
     * Cleared by the first refreshEarthquakes call, which alone may start the shimmer through the
     * firstLoad branch.
     */
    public boolean firstLoad = true;
    /**
     * Set by the first refreshEarthquakes call. After that, later calls skip the fetch and the new
     * timer and only adjust the refresh indicator or the shimmer. This class never clears it.
     */
    public boolean loadingStarted = false;
    /**
     * Guards hideNewButton so the fade-out plays once per showing.
     */
    public boolean newButtonHidden = false;
    public String searchQuery = "";

    public TextView allCountText;
    public TextView todayCountText;
    public TextView yesterdayCountText;
    public TextView olderCountText;


    /**
     * Full list read from storage. It is reused unchanged on passes where Services reports no
     * finished fetch.
     */
    public ArrayList allEarthquakes;

    public ShimmerLayout shimmerLayout;

    /**
     * updateTimer, searchTimer and earthquakeTimer are created in onCreateView, and refreshTimer
     * in the first refreshEarthquakes call.
     */
    public Timer updateTimer;
    public Timer searchTimer;
    /**
     * Reset to 0 whenever the up or down button visibility is set.
     */
    public int scrollCount = 0;
    public String scrollDirection = "goDown";
    public EarthquakeAdapter adapter;
    /**
     * 1 shows all quakes, 2 today's, 3 yesterday's and 4 the older ones. At 0 no quake would pass
     * the tab test, so onCreateView sets 1 through selectFilter before the first list pass.
     */
    public int filterMode;

    /**
     * Hidden when the view is created.
     */
    public ConstraintLayout hiddenPanel;

    /**
     * Read again from preferences at the start of every updateList call.
     */
    public boolean milesUnits = false;

    /**
     * When true, a quake outside the range is still listed if its country equals userCountry.
     */
    public boolean showOwnCountry = false;

    /**
     * Set while search mode is on, so the pass that follows search mode skips the new-quake check.
     */
    public boolean skipNextUpdate = false;

    /**
     * Despite their names, todayCount holds today's matches, coastalCount yesterday's and
     * olderCount older ones. totalCount is their sum.
     */
    public int totalCount = 0;
    /**
     * Each count is zeroed and rebuilt on passes without forcePreviousCount. When the chosen tab's
     * count is zero or less, the tab reverts to All.
     */
    public int todayCount = 0;
    public int yesterdayCount = 0;
    public int olderCount = 0;

    /**
     * First quake of the previous nearby list. A change in its magnitude or coordinates can bring
     * up the new-quake button.
     */
    public Earthquake lastTopEarthquake;

    /**
     * Set when updateList runs without a location. This class never clears it.
     */
    public boolean noLocationData = false;

    /**
     * Taken from the nearby list size at the end of onCreateView, or 0 when no list was built.
     */
    public int lastResultCount;

    /**
     * Points at the most recently created fragment, set in onCreateView.
     */
    public static NearMeFragment instance;

    public Timer refreshTimer;
    public Timer earthquakeTimer;

    /**
     * Starts true so the first updateList pass builds a new adapter. Only a pass that has a
     * location clears it; later passes reuse the adapter through updateItems.
     */
    public boolean needsNewAdapter = true;

    /**
     * Only request 200 is handled. An empty result array, as with a cancelled request, changes
     * nothing, and the first entry decides between starting updates and the GPS error.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if(grantResults.length > 0) {
                startLocationUpdates(grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Rebuilds with forceSkipNew so a change made elsewhere never pops the new-quake button,
        // then reports to Main that this screen has handled each finished flag.
        if(Main.distanceAllFinished || Main.magnitudeAllFinished) {
            updateList(true, false);
        }
        if(Main.distanceAllFinished) {
            Main.markDistanceFinished("nearme");
        }
        if(Main.magnitudeAllFinished) {
            Main.markMagnitudeFinished("nearme");
        }

    }

    /**
     * The new-quake button appears only when the list is scrolled more than 200 px from its top.
     */
    public final int scrollOffsetThreshold = 200;

    public final int refreshRequestCode = 25;
    /**
     * Base time in ms: hiding uses 125, the scroll-to-top fade 500, and searchTimer fires every
     * 250.
     */
    public final int animationDuration = 250;

    /**
     * Only one of the up and down buttons is shown at a time, and any change resets scrollCount.
     * Hiding plays a slide-out of animationDuration/2 (125 ms) and removes the view after the same
     * delay, so it stays visible for the animation.
     */
    public final void setDownButtonVisible(boolean visible){
        scrollCount = 0;
        if(visible){
            if(downButton.getVisibility() != View.VISIBLE){
                if(upButton.getVisibility() == View.VISIBLE){
                    setUpButtonVisible(false);
                }
                downButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(animationDuration).repeat(0).playOn(downButton);
            }
        }else{
            if(downButton.getVisibility() == View.VISIBLE){
                YoYo.with(Techniques.SlideOutDown).duration(animationDuration/2).repeat(0).playOn(downButton);
                new Handler().postDelayed(new HideViewTask(this, 0), animationDuration/2);
            }
        }
    }


    /**
     * Mirror of setDownButtonVisible. Showing one button first hides the other, and hiding uses
     * HideViewTask with index 1 after 125 ms.
     */
    public final void setUpButtonVisible(boolean visible){
        scrollCount = 0;
        if(visible){
            if(upButton.getVisibility() != View.VISIBLE){
                if(downButton.getVisibility() == View.VISIBLE){
                    setDownButtonVisible(false);
                }
                upButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(animationDuration).repeat(0).playOn(upButton);
            }
        }else{
            if(upButton.getVisibility() == View.VISIBLE){
                YoYo.with(Techniques.SlideOutDown).duration(animationDuration/2).repeat(0).playOn(upButton);
                new Handler().postDelayed(new HideViewTask(this, 1), animationDuration/2);
            }
        }
    }

    /**
     * When the list is already at the top and can't scroll up, this also switches back to the All
     * tab and rebuilds. In every case it jumps to the first item and hides both scroll buttons.
     */
    public final void scrollToTop(){
        if (!recyclerView.canScrollVertically(-1)){
            selectFilter(1, true);
        }
        YoYo.with(Techniques.FadeIn).duration(animationDuration*2L).repeat(0).playOn(recyclerView);
        recyclerView.scrollToPosition(0);
        setUpButtonVisible(false);
        setDownButtonVisible(false);
    }
    /**
     * Once newButtonHidden is set, later calls do nothing until it is reset. The view is hidden
     * after the full 250 ms fade.
     */
    public final void hideNewButton(){
        if(!newButtonHidden){
            newButtonHidden = true;
            YoYo.with(Techniques.FadeOutUp).duration(animationDuration).repeat(0).playOn(newQuakeButton);
            new Handler().postDelayed(new HideViewTask(this, 2), animationDuration);
        }
    }

    /**
     * Does nothing before onCreateView has found the layout. Showing the error hides the shimmer,
     * list and empty view. Hiding it shows the list again and calls refreshEarthquakes(true),
     * which after the first load only adjusts the indicator.
     */
    public final void setNetworkErrorVisible(boolean visible){
        if (networkErrorLayout != null) {
            if (visible) {
                networkErrorLayout.setVisibility(View.VISIBLE);
                if (shimmerLayout.getVisibility() == View.VISIBLE) {
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                }
                swipeRefresh.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                networkErrorLayout.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshEarthquakes(true);
            }
        }
    }

    /**
     * refreshTimer fires every 1000 * refreshPeriod ms, so 1000 ms.
     */
    public final long refreshPeriod = 1;
    public final long lookupPeriodSeconds = 4;
    public final int detailsRequestCode = 100;
    /**
     * Only request code onRequestPermissionsResult acts on.
     */
    public final int permissionRequestCode = 200;

    /**
     * Without permission, or when getActivity() is null, the GPS error is shown instead. Only the network
     * provider is used. A device without it gets no updates and no error view.
     */
    public final void startLocationUpdates(boolean permissionOK){
        if (permissionOK && getActivity() != null) {
            setGpsErrorVisible(false);
            LocationManager locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getAllProviders();
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                // A disabled provider brings up the network error, and updates are requested even
                // then.
                setNetworkErrorVisible(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                // Uses the 2000 ms and 1000 m minimums below, with locationListener as the
                // receiver.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationMinTime, locationMinDistance, locationListener);
            }
        }else {
            setGpsErrorVisible(true);
        }
    }

    public final int locationSettingsRequestCode = 300;

    /**
     * Passed to requestLocationUpdates as minimum time in ms and minimum distance in metres
     * between updates.
     */
    public final int locationMinTime = 2000;
    public final int locationMinDistance = 1000;

    /**
     * Same pattern as setNetworkErrorVisible. Hiding the GPS error also calls
     * refreshEarthquakes(true), which in onCreateView starts the first fetch when permission is
     * granted.
     */
    public final void setGpsErrorVisible(boolean visible){
        if (gpsErrorLayout != null) {
            if (visible) {
                gpsErrorLayout.setVisibility(View.VISIBLE);
                if (shimmerLayout.getVisibility() == View.VISIBLE) {
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                }
                swipeRefresh.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                gpsErrorLayout.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshEarthquakes(true);
            }
        }
    }
    /**
     * Receives the network-provider updates and is built with this fragment and index 1.
     */
    public final LocationUpdateListener locationListener = new LocationUpdateListener(1, this);
    /**
     * Opened in private mode in onCreateView. updateList reads it without a null check.
     */
    public SharedPreferences prefs;

    /**
     * Rebuilds the shown list and the tab counts from the stored quakes. forceSkipNew marks a
     * user-started update, which never brings up the new-quake button. forcePreviousCount keeps the previous
     * counts but still redraws their labels.
     */
    public final void updateList(boolean forceSkipNew, boolean forcePreviousCount){

        // A detached fragment has no context for reading storage or resources, so nothing is
        // changed.
        if(getActivity() == null){
            return;
        }

        milesUnits = prefs.getBoolean("MileSystemStatus", false);

        // Update country filter from latest preference
        showOwnCountry = prefs.getBoolean("ShowMyCountryInNearMeStatus", false);


        if(lastLocation != null) {
            double userLat = lastLocation.getLatitude();
            double userLon = lastLocation.getLongitude();


            if(getActivity() != null) {
                // Storage is read only after Services flags a finished or failed fetch, or on the
                // pass that builds the adapter. Otherwise the previous list is reused, and with no
                // list yet the method returns before touching any view.
                if (Services.fetchSucceeded || Services.fetchFailed || needsNewAdapter) {
                    // Read again while the stored list only holds the "Crashed" placeholder entry
                    int reads = 0;
                    do {
                        // A read that keeps failing, as on a damaged table, ends after ten with an empty list.
                        if (++reads > 10) {
                            allEarthquakes = new ArrayList();
                            break;
                        }
                        if (allEarthquakes == null) {
                            allEarthquakes = new ArrayList();
                        } else {
                            allEarthquakes.clear();
                        }
                        allEarthquakes = QuakeUtils.readEarthquakes(getActivity());
                        // A null read leaves an empty list and ends the loop. The loop only ends
                        // on null, on anything other than the single placeholder or after ten reads.
                        if (allEarthquakes == null) {
                            allEarthquakes = new ArrayList();
                            break;
                        }
                    } while (allEarthquakes.size() == 1 && ((Earthquake)allEarthquakes.get(0)).id == -1 && ((Earthquake)allEarthquakes.get(0)).title.equals("Crashed"));
                } else if (allEarthquakes == null) {
                    return;
                }
            }
            // The defaults apply only when the keys were never stored. The distance limit is taken
            // in the unit chosen by MileSystemStatus.
            int maxNearbyDistance = prefs.getInt("NearMeDistanceValue", 250);
            float minNearbyMagnitude = prefs.getFloat("MagnitudeMinimumValue", 250);
            boolean usingMiles = prefs.getBoolean("MileSystemStatus", false);

            nearbyEarthquakes = new ArrayList();

            for (int i = 0; i < allEarthquakes.size(); i++){
                double distanceKm = QuakeUtils.distanceKm(userLat, userLon, ((Earthquake)allEarthquakes.get(i)).latitude, ((Earthquake)allEarthquakes.get(i)).longitude);
                // Example: a quake 300 km away in miles mode gives 300 * 0.621371 ≈ 186.4, which
                // is within the default limit of 250. The same quake in kilometre mode, at 300, is
                // out.
                double distanceInUnit = usingMiles ? distanceKm * 0.621371 : distanceKm;
                boolean addQuake = distanceInUnit <= (double)maxNearbyDistance;
                // Quakes outside the range still count when they are in the user's own country
                if (!addQuake && showOwnCountry) {
                    addQuake = userCountry != null && userCountry.equals(((Earthquake)allEarthquakes.get(i)).country);
                }
                if (addQuake && ((Earthquake)allEarthquakes.get(i)).magnitude >= minNearbyMagnitude) {
                    ((Earthquake)allEarthquakes.get(i)).distance = distanceKm;
                    nearbyEarthquakes.add((Earthquake)allEarthquakes.get(i));
                }
            }


            // If reading the search text throws, the query stays empty, and contains("") is true
            // for every field, so nothing is filtered out.
            String query = "";
            try {
                query = Main.searchText.toLowerCase();
            }catch (Exception e){
                e.printStackTrace();
            }
            // The shown list also passes the tab test. The other list has only the search filter
            // applied and feeds the tab counts, so each tab shows its count whichever tab is
            // chosen.
            ArrayList filteredShownEarthquakes = new ArrayList();
            ArrayList filteredAllEarthquakes = new ArrayList();

            for (int i = 0; i < nearbyEarthquakes.size(); i++) {
                try {
                    // A quake matches if any of its text or numeric fields, lower-cased, contains
                    // the query. A quake whose fields throw, for example on a null field, is
                    // reported and left out of both lists.
                    if(((Earthquake)nearbyEarthquakes.get(i)).title.toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).magnitude.toString().toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).depth.toString().toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).time.toString().toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).latitude.toString().toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).longitude.toString().toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).country.toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).country.toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).tags.toLowerCase().contains(query) ||
                            ((Earthquake)nearbyEarthquakes.get(i)).server.toLowerCase().contains(query)) {
                        // Tab test by filterMode: 1 passes all, 2 today's, 3 yesterday's, and 4
                        // only what is neither today's nor yesterday's.
                        if (this.filterMode == 1 || (this.filterMode == 2 && QuakeUtils.isToday(((Earthquake)nearbyEarthquakes.get(i)).time)) || (this.filterMode == 3 && QuakeUtils.isYesterday(((Earthquake)nearbyEarthquakes.get(i)).time)) || (this.filterMode == 4 && !QuakeUtils.isToday(((Earthquake)nearbyEarthquakes.get(i)).time) && !QuakeUtils.isYesterday(((Earthquake)nearbyEarthquakes.get(i)).time))) {
                            filteredShownEarthquakes.add(((Earthquake)nearbyEarthquakes.get(i)));
                        }
                        filteredAllEarthquakes.add((Earthquake)nearbyEarthquakes.get(i));
                    }
                }
                catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }

            // The first pass with a location builds the adapter. Later passes hand it the new list
            // and redraw all rows.
            if (this.needsNewAdapter) {
                this.adapter = new EarthquakeAdapter(this, filteredShownEarthquakes);
                this.recyclerView.setAdapter(this.adapter);
            }
            if (this.adapter != null && !this.needsNewAdapter) {
                this.adapter.updateItems(filteredShownEarthquakes);
                adapter.notifyDataSetChanged();
            }
            // With forcePreviousCount set the counts keep their last values but are still drawn below.
            if(!forcePreviousCount){
                // update status
                totalCount = 0;
                todayCount = 0;
                yesterdayCount = 0;
                olderCount = 0;

                // Example: five matches, two from today, one from yesterday and two older, give
                // total 5, today 2, yesterday 1 and older 2.
                if (filteredAllEarthquakes.size() > 0) {
                    for (int i = 0; i < filteredAllEarthquakes.size(); i++) {
                        totalCount++;
                        if (QuakeUtils.isToday(((Earthquake) filteredAllEarthquakes.get(i)).time)) {
                            todayCount++;
                        } else if (QuakeUtils.isYesterday(((Earthquake) filteredAllEarthquakes.get(i)).time)) {
                            yesterdayCount++;
                        } else {
                            olderCount++;
                        }
                    }

                }
            }
            if (getActivity() != null) {
                String allText = String.valueOf(this.totalCount);
                String todayText = String.valueOf(this.todayCount);
                String yesterdayText = String.valueOf(this.yesterdayCount);
                String olderText = String.valueOf(this.olderCount);
                // For Farsi the digits are turned into Persian digits before they are shown.
                if (QuakeUtils.isFarsiLanguage(getActivity())) {
                    allText = QuakeUtils.toPersianDigits(allText);
                    todayText = QuakeUtils.toPersianDigits(todayText);
                    yesterdayText = QuakeUtils.toPersianDigits(yesterdayText);
                    olderText = QuakeUtils.toPersianDigits(olderText);
                }
                // Each label is a string resource, a space, then the count.
                this.allCountText.setText(this.getActivity().getString(2131820867) + " " + allText);
                this.todayCountText.setText(this.getActivity().getString(2131820866) + " " + todayText);
                this.yesterdayCountText.setText(this.getActivity().getString(2131820886) + " " + yesterdayText);
                this.olderCountText.setText(this.getActivity().getString(2131820820) + " " + olderText);
            }


            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmerAnimation();

            // The empty view is shown only while neither error layout is visible, so an error
            // screen is never covered.
            if(adapter != null && adapter.getItemCount() > 0){
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else if (gpsErrorLayout.getVisibility() != View.VISIBLE && networkErrorLayout.getVisibility() != View.VISIBLE){
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }

            boolean searchMode = Main.searchMode;
            // Search mode sets skipNextUpdate. The first update after search ends clears it and
            // skips the new-quake check, so returning from search neither shows the button nor
            // replaces lastTopEarthquake on that pass.
            if (searchMode && !skipNextUpdate) {
                skipNextUpdate = true;
            }
            if (adapter != null && !searchMode) {
                if (skipNextUpdate) {
                    skipNextUpdate = false;
                }else {
                    // The button shows only when the first quake differs in magnitude, latitude or
                    // longitude from the last recorded one. The adapter must not be new, the list
                    // must be scrolled past 200 px, and the update must not be user-started.
                    if (lastTopEarthquake != null && nearbyEarthquakes != null && nearbyEarthquakes.size() > 0 && (!lastTopEarthquake.magnitude.equals(((Earthquake)nearbyEarthquakes.get(0)).magnitude) || !lastTopEarthquake.latitude.equals(((Earthquake)nearbyEarthquakes.get(0)).latitude) || !lastTopEarthquake.longitude.equals(((Earthquake)nearbyEarthquakes.get(0)).longitude)) && !needsNewAdapter && recyclerView.computeVerticalScrollOffset() > this.scrollOffsetThreshold && !forceSkipNew) {
                        this.newQuakeButton.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).duration(this.animationDuration).repeat(0).playOn(newQuakeButton);
                    }
                    // The top quake is recorded on every checked pass, so one change brings up the
                    // button once.
                    if (nearbyEarthquakes != null && nearbyEarthquakes.size() > 0) {
                        lastTopEarthquake = (Earthquake)nearbyEarthquakes.get(0);
                    }
                }
            }
            if (needsNewAdapter) {
                needsNewAdapter = false;
            }
            // Both scroll buttons are hidden after each rebuild, which also resets scrollCount.
            setUpButtonVisible(false);
            setDownButtonVisible(false);
        }else {

            // Without a location no list is built, so the counts below keep their last values.
            noLocationData = true;

            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmerAnimation();

            if(adapter != null && adapter.getItemCount() > 0){
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else if (gpsErrorLayout.getVisibility() != View.VISIBLE && networkErrorLayout.getVisibility() != View.VISIBLE){
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);

            }
        }
        // A tab with no quakes falls back to All. selectFilter(1, true) runs updateList again, and
        // that pass ends without falling back, since filterMode is then 1.
        if (filterMode == 2 && todayCount <= 0) {
            selectFilter(1, true);
        }
        if (filterMode == 3 && yesterdayCount <= 0) {
            selectFilter(1, true);
        }
        if (filterMode == 4 && olderCount <= 0) {
            selectFilter(1, true);
        }
    }

    public String userCountry = null;

    /**
     * firstTime false, as from pull-to-refresh, lets the swipe indicator show when the list
     * already has items. An empty list gets the shimmer instead, unless an error layout is
     * visible.
     */
    public final void refreshEarthquakes(boolean firstTime){
        if(!loadingStarted) {
            loadingStarted = true;
            emptyLayout.setVisibility(View.GONE);
            if(firstLoad) {
                firstLoad = false;
                if (gpsErrorLayout.getVisibility() != View.VISIBLE && networkErrorLayout.getVisibility() != View.VISIBLE){
                    if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
                        this.shimmerLayout.setVisibility(View.VISIBLE);
                        this.shimmerLayout.startShimmerAnimation();
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (!swipeRefresh.isRefreshing() && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 && !firstTime) {
                    swipeRefresh.setRefreshing(true);
                } else if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
                    swipeRefresh.setRefreshing(false);
                    if (gpsErrorLayout.getVisibility() != View.VISIBLE && networkErrorLayout.getVisibility() != View.VISIBLE) {
                        shimmerLayout.setVisibility(View.VISIBLE);
                        shimmerLayout.startShimmerAnimation();
                        emptyLayout.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Asks Services for a fetch, then checks every second through refreshTimer, with index
            // 3, starting at once.
            Services.requestFetch(getActivity());

            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new NearMeTimerTask(this, 3), 0, 1000*refreshPeriod);
        }else {

            // While loading has already started, only the indicator or shimmer is adjusted. No
            // second fetch or timer is started here.
            if (!swipeRefresh.isRefreshing() && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 && !firstTime) {
                swipeRefresh.setRefreshing(true);
            } else if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
                swipeRefresh.setRefreshing(false);
                if(gpsErrorLayout.getVisibility() != View.VISIBLE && networkErrorLayout.getVisibility() != View.VISIBLE) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayout.startShimmerAnimation();
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Bolds and colours the chosen tab and resets the other three. If anything throws, for example
     * when getActivity() is null, filterMode keeps its old value, because it is set after the styling. With
     * force false only the styling changes.
     */
    public final void selectFilter(int mode, boolean force){
        try {
            if(mode == 1){
                allCountText.setTypeface(null, Typeface.BOLD);
                allCountText.setTextColor(getActivity().getResources().getColor(2131034182));
            }else{
                allCountText.setTypeface(null, Typeface.NORMAL);
                allCountText.setTextColor(getActivity().getResources().getColor(2131034239));
            }
            if(mode == 2){
                todayCountText.setTypeface(null, Typeface.BOLD);
                todayCountText.setTextColor(getActivity().getResources().getColor(2131034182));
            }else{
                todayCountText.setTypeface(null, Typeface.NORMAL);
                todayCountText.setTextColor(getActivity().getResources().getColor(2131034239));
            }
            if(mode == 3){
                yesterdayCountText.setTypeface(null, Typeface.BOLD);
                yesterdayCountText.setTextColor(getActivity().getResources().getColor(2131034182));
            }else{
                yesterdayCountText.setTypeface(null, Typeface.NORMAL);
                yesterdayCountText.setTextColor(getActivity().getResources().getColor(2131034239));
            }

            if(mode == 4){
                olderCountText.setTypeface(null, Typeface.BOLD);
                olderCountText.setTextColor(getActivity().getResources().getColor(2131034182));
            }else{
                olderCountText.setTypeface(null, Typeface.NORMAL);
                olderCountText.setTextColor(getActivity().getResources().getColor(2131034239));
            }

            // The mode is set only after all four labels are styled.
            filterMode = mode;
            if(force){
                updateList(false, false);
            }
        }catch (Exception ex){
            ErrorReporter.getInstance().recordException(ex);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view.
        View view = inflater.inflate(2131492986, group, false);
        instance = this;
        ErrorReporter.getInstance().startSession();

        // Throws if the fragment is not attached, so every later use of prefs relies on this line.
        prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);

        allCountText = view.findViewById(2131296768);
        todayCountText = view.findViewById(2131296767);
        yesterdayCountText = view.findViewById(2131296769);
        olderCountText = view.findViewById(2131296766);

        hiddenPanel = view.findViewById(2131296764);
        hiddenPanel.setVisibility(View.GONE);

        // Sets filterMode 1 and styles the All tab without rebuilding, as the saved location is
        // not restored yet.
        selectFilter(1, false);

        // Each tab and button gets its own listener index, from 0 to 8.
        allCountText.setOnClickListener(new TabClickListener(this, 0));
        todayCountText.setOnClickListener(new TabClickListener(this, 1));
        yesterdayCountText.setOnClickListener(new TabClickListener(this, 2));
        olderCountText.setOnClickListener(new TabClickListener(this, 3));

        // Load user country and turn on irgsStatus for users in Iran.
        userCountry = prefs.getString("userCountry", null);
        if (userCountry != null && userCountry.equals("Iran")) {
            PreferenceUtils.putBoolean(prefs, "irgsStatus", true);
        }

        upButton = view.findViewById(2131296773);
        upButton.setVisibility(View.GONE);

        downButton = view.findViewById(2131296772);
        downButton.setVisibility(View.GONE);

        emptyLayout = view.findViewById(2131296770);
        emptyLayout.setVisibility(View.GONE);

        shimmerLayout = view.findViewById(2131296779);
        // Shimmer runs from the start until a list pass or an error layout stops it.
        shimmerLayout.startShimmerAnimation();

        swipeRefresh = view.findViewById(2131296780);
        swipeRefresh.setColorSchemeColors(getResources().getColor(2131034140));
        swipeRefresh.setProgressViewOffset(false, getResources().getDimensionPixelSize(2131100473), getResources().getDimensionPixelSize(2131100471));
        // Pull-to-refresh passes false so the swipe indicator can show over a filled list.
        swipeRefresh.setOnRefreshListener(() -> refreshEarthquakes(false));



        recyclerView = view.findViewById(2131296778);
        recyclerView.setHasFixedSize(true);
        if(getActivity() != null) {
            Objects.requireNonNull(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        gpsErrorLayout = view.findViewById(2131296763);
        gpsErrorLayout.setVisibility(View.GONE);

        networkErrorLayout = view.findViewById(2131296762);
        networkErrorLayout.setVisibility(View.GONE);


        Button allowButton = view.findViewById(2131296776);
        if (getActivity() != null) {
            allowButton.setOnClickListener(new TabClickListener(this, 4));
        }

        Button locationSettingsButton = view.findViewById(2131296774);
        locationSettingsButton.setVisibility(View.VISIBLE);
        locationSettingsButton.setOnClickListener(new TabClickListener(this, 5));

        // Below API 23 permission is granted at install, so the check is skipped and true is kept.
        boolean permissionGranted = true;

        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionGranted = PermissionHelper.checkPermission(Objects.requireNonNull(getActivity()), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }
            // With permission, hiding the GPS error here calls refreshEarthquakes(true) first,
            // which starts the fetch and refreshTimer. The call further down then only adjusts the
            // indicator.
            startLocationUpdates(permissionGranted);
        }

        String savedUserLat = prefs.getString("latestUserLat",null);
        String savedUserLon = prefs.getString("latestUserLon",null);

        // Both values must be saved. A value that is not a number makes parseDouble throw here.
        if(savedUserLat != null && savedUserLon != null) {
            lastLocation = new Location("");
            lastLocation.setLatitude(Double.parseDouble(savedUserLat));
            lastLocation.setLongitude(Double.parseDouble(savedUserLon));
        }


        recyclerView.setOnScrollListener(new ScrollWatcher(this));

        upButton.setOnClickListener(new TabClickListener(this, 6));
        downButton.setOnClickListener(new TabClickListener(this, 7));

        newQuakeButton = view.findViewById(2131296781);
        newQuakeButton.setVisibility(View.GONE);
        newQuakeButton.setOnClickListener(new TabClickListener(this, 8));

        // The first list pass uses the restored location, if any, and builds the adapter.
        updateList(false, false);
        refreshEarthquakes(true);

        updateTimer = new Timer();
        // updateTimer and earthquakeTimer fire every 1000 ms and searchTimer every 250 ms, all
        // starting immediately.
        updateTimer.scheduleAtFixedRate(new NearMeTimerTask(this, 0), 0, 1000);
        searchTimer = new Timer();
        searchTimer.scheduleAtFixedRate(new NearMeTimerTask(this, 1), 0, animationDuration);
        // Reflects the list built by the updateList call above.
        if(nearbyEarthquakes != null) {
            lastResultCount = nearbyEarthquakes.size();
        }else{
            lastResultCount = 0;
        }

        earthquakeTimer = new Timer();
        earthquakeTimer.scheduleAtFixedRate(new NearMeTimerTask(this, 2), 0, 1000);

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            updateTimer.cancel();
            updateTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            searchTimer.cancel();
            searchTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            refreshTimer.cancel();
            refreshTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            earthquakeTimer.cancel();
            earthquakeTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
