/*
 * Handles a tap on a result row by opening the Details screen for the item at position, passing
 * twelve of the item's fields as intent extras. Each branch first bumps the shared static
 * Main.interstitialCounter and may set Main.interstitialMustShow, so every listener instance and
 * every host feeds the same counter. The fragment branches build the intent from the fragment's
 * activity and do nothing when that activity is null, while kind 2 uses the Search host itself as
 * the Context. Kinds 0 to 2 start Details with startActivityForResult and the host's
 * detailsRequestCode, and the default branch uses startActivity, so no result comes back to that
 * host.
 */
package earthquake.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.quake.Earthquake;
import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Details;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Search;
import reporting.ErrorReporter;

/**
 * One listener type serves four hosts, chosen by kind: 0 casts the adapter's host to
 * EarthquakeListFragment, 1 to NearMeFragment, 2 to Search, and any other value to
 * WorldListFragment. A kind that does not match the host's real type fails with ClassCastException.
 */
public final class ResultClickListener implements View.OnClickListener {
    /**
     * Read on every click, never changed after construction.
     */
    public final int kind;
    /**
     * Cast to EarthquakeAdapter in every branch; its host field must hold the object the kind
     * names.
     */
    public final RecyclerView.Adapter adapter;
    /**
     * Captured when the listener is made; the item is looked up again at click time, so a changed
     * list can give a different item or an out-of-range error.
     */
    public final int position;

    public ResultClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // kind selects which screen hosts the adapter
        switch (kind) {
            case 0:
                EarthquakeAdapter earthquakeAdapter = (EarthquakeAdapter)adapter;
                // Throws NullPointerException for a null adapter before the counter is touched.
                earthquakeAdapter.getClass();
                // The counter counts every detail request, including ones that later fail or are
                // skipped for a null getActivity(). Once it reaches QuakeUtils.interstitialClickCount, the show flag
                // is set and counting restarts at 0. With a threshold of 3, clicks 3, 6 and 9 set
                // the flag.
                Main.interstitialCounter = Main.interstitialCounter + 1;
                // The threshold is read on each click, so a change to
                // QuakeUtils.interstitialClickCount applies from the next click. With a threshold
                // of 1 or less, the counter reaches it on the first increment and every click sets
                // the flag.
                int threshold = QuakeUtils.interstitialClickCount;
                Object host = earthquakeAdapter.host;
                if (Main.interstitialCounter >= threshold) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                // The cast comes after the counter update, so a host of the wrong type throws only
                // after the count has already advanced.
                EarthquakeListFragment fragment = (EarthquakeListFragment)host;
                // With a null getActivity() nothing opens and no toast appears, so the click only advances
                // the counter.
                if (fragment.getActivity() != null) {
                    try {
                        Intent intent = new Intent(((EarthquakeListFragment)host).getActivity(), Details.class);
                        intent.putExtra("id", earthquakeAdapter.items.get(position).id);
                        intent.putExtra("title", earthquakeAdapter.items.get(position).title);
                        // The extra is named "power" but carries the magnitude; Details must read
                        // the same key names.
                        intent.putExtra("power", earthquakeAdapter.items.get(position).magnitude);
                        intent.putExtra("depth", earthquakeAdapter.items.get(position).depth);
                        // Only the string form of time is sent, so the receiver gets text, not the
                        // original object.
                        intent.putExtra("time", earthquakeAdapter.items.get(position).time.toString());
                        intent.putExtra("lat", earthquakeAdapter.items.get(position).latitude);
                        intent.putExtra("lon", earthquakeAdapter.items.get(position).longitude);
                        intent.putExtra("country", earthquakeAdapter.items.get(position).country);
                        intent.putExtra("iso", earthquakeAdapter.items.get(position).iso);
                        intent.putExtra("iso3", earthquakeAdapter.items.get(position).iso3);
                        intent.putExtra("url", earthquakeAdapter.items.get(position).url);
                        intent.putExtra("server", earthquakeAdapter.items.get(position).server);
                        ((EarthquakeListFragment)host).startActivityForResult(intent, ((EarthquakeListFragment)host).detailsRequestCode);
                        return;
                    }catch (Exception e) {
                        // Any failure in the block above lands here, including a bad position or a
                        // null eventTime. It shows a long toast and passes the exception to the
                        // error reporter.
                        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(2131820630), Toast.LENGTH_LONG).show();
                        ErrorReporter.getInstance().report(e);
                    }
                }
                break;

            case 1:
                EarthquakeAdapter nearMeAdapter = (EarthquakeAdapter)adapter;
                nearMeAdapter.getClass();
                // Same counting and reset as kind 0, on the same static fields.
                Main.interstitialCounter = Main.interstitialCounter + 1;
                int nearMeThreshold = QuakeUtils.interstitialClickCount;
                Object nearMeHost = nearMeAdapter.host;
                if (Main.interstitialCounter >= nearMeThreshold) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                NearMeFragment nearMeFragment = (NearMeFragment)nearMeHost;
                // As in kind 0, a detached fragment makes the click a no-op apart from the
                // counter.
                if (nearMeFragment.getActivity() != null) {
                    try {
                        Intent nearMeIntent = new Intent(((NearMeFragment)nearMeHost).getActivity(), Details.class);
                        nearMeIntent.putExtra("id", nearMeAdapter.items.get(position).id);
                        nearMeIntent.putExtra("title", nearMeAdapter.items.get(position).title);
                        nearMeIntent.putExtra("power", nearMeAdapter.items.get(position).magnitude);
                        nearMeIntent.putExtra("depth", nearMeAdapter.items.get(position).depth);
                        nearMeIntent.putExtra("time", nearMeAdapter.items.get(position).time.toString());
                        nearMeIntent.putExtra("lat", nearMeAdapter.items.get(position).latitude);
                        nearMeIntent.putExtra("lon", nearMeAdapter.items.get(position).longitude);
                        nearMeIntent.putExtra("country", nearMeAdapter.items.get(position).country);
                        nearMeIntent.putExtra("iso", nearMeAdapter.items.get(position).iso);
                        nearMeIntent.putExtra("iso3", nearMeAdapter.items.get(position).iso3);
                        nearMeIntent.putExtra("url", nearMeAdapter.items.get(position).url);
                        nearMeIntent.putExtra("server", nearMeAdapter.items.get(position).server);
                        ((NearMeFragment)nearMeHost).startActivityForResult(nearMeIntent, ((NearMeFragment)nearMeHost).detailsRequestCode);
                        return;
                    }catch (Exception e) {
                        Toast.makeText(nearMeFragment.getActivity(), nearMeFragment.getActivity().getString(2131820630), Toast.LENGTH_LONG).show();
                        ErrorReporter.getInstance().report(e);
                    }
                }
                break;

            case 2:
                EarthquakeAdapter searchAdapter = (EarthquakeAdapter)adapter;
                // This branch has no null check on the adapter and no activity check, because the
                // Search host is an activity and serves as the Context directly.
                Object searchHost = searchAdapter.host;
                Main.interstitialCounter = Main.interstitialCounter + 1;
                // The threshold is read inline here, with the same rule: the counter resets to 0
                // whenever it reaches QuakeUtils.interstitialClickCount.
                if (Main.interstitialCounter >= QuakeUtils.interstitialClickCount) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                try {
                    Search search = (Search)searchHost;
                    Intent searchIntent = new Intent(search, Details.class);
                    // The extras match the other branches key for key, so Details reads one format
                    // whatever the source screen.
                    searchIntent.putExtra("id", searchAdapter.items.get(position).id);
                    searchIntent.putExtra("title", searchAdapter.items.get(position).title);
                    searchIntent.putExtra("power", searchAdapter.items.get(position).magnitude);
                    searchIntent.putExtra("depth", searchAdapter.items.get(position).depth);
                    searchIntent.putExtra("time", searchAdapter.items.get(position).time.toString());
                    searchIntent.putExtra("lat", searchAdapter.items.get(position).latitude);
                    searchIntent.putExtra("lon", searchAdapter.items.get(position).longitude);
                    searchIntent.putExtra("country", searchAdapter.items.get(position).country);
                    searchIntent.putExtra("iso", searchAdapter.items.get(position).iso);
                    searchIntent.putExtra("iso3", searchAdapter.items.get(position).iso3);
                    searchIntent.putExtra("url", searchAdapter.items.get(position).url);
                    searchIntent.putExtra("server", searchAdapter.items.get(position).server);
                    ((Search)searchHost).startActivityForResult(searchIntent, ((Search)searchHost).detailsRequestCode);
                    return;
                }
                catch (Exception e) {
                    Context context = (Search)searchHost;
                    Toast.makeText(context, context.getString(2131820630), Toast.LENGTH_LONG).show();
                    ErrorReporter.getInstance().report(e);
                }
                break;

            default:
                EarthquakeAdapter worldAdapter = (EarthquakeAdapter)adapter;
                worldAdapter.getClass();
                Main.interstitialCounter = Main.interstitialCounter + 1;
                int worldThreshold = QuakeUtils.interstitialClickCount;
                Object worldHost = worldAdapter.host;
                // Shares the counter with the other kinds, so taps across different screens add up
                // toward the same threshold.
                if (Main.interstitialCounter >= worldThreshold) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                WorldListFragment worldFragment = (WorldListFragment)worldHost;
                if (worldFragment.getActivity() != null) {
                    // Unlike the other kinds, this branch starts Details with startActivity and
                    // passes no request code, so the world fragment receives no result.
                    try {
                        Intent worldIntent = new Intent(((WorldListFragment)worldHost).getActivity(), Details.class);
                        worldIntent.putExtra("id", worldAdapter.items.get(position).id);
                        worldIntent.putExtra("title", worldAdapter.items.get(position).title);
                        worldIntent.putExtra("power", worldAdapter.items.get(position).magnitude);
                        worldIntent.putExtra("depth", worldAdapter.items.get(position).depth);
                        worldIntent.putExtra("time", worldAdapter.items.get(position).time.toString());
                        worldIntent.putExtra("lat", worldAdapter.items.get(position).latitude);
                        worldIntent.putExtra("lon", worldAdapter.items.get(position).longitude);
                        worldIntent.putExtra("country", worldAdapter.items.get(position).country);
                        worldIntent.putExtra("iso", worldAdapter.items.get(position).iso);
                        worldIntent.putExtra("iso3", worldAdapter.items.get(position).iso3);
                        worldIntent.putExtra("url", worldAdapter.items.get(position).url);
                        worldIntent.putExtra("server", worldAdapter.items.get(position).server);
                        ((WorldListFragment)worldHost).startActivity(worldIntent);
                        return;
                    }catch (Exception e) {
                        Toast.makeText(worldFragment.getActivity(), worldFragment.getActivity().getString(2131820630), Toast.LENGTH_LONG).show();
                        ErrorReporter.getInstance().report(e);
                    }
                }
                break;

        }
    }
}
