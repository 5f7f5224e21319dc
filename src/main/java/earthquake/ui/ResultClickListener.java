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
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final int position;

    /**
     * position is stored now but used only on click. It must still be a valid index into items
     * then, or the lookup inside the try fails and the error path runs.
     */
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
                // getClass() throws NullPointerException for a null adapter, outside any try and
                // before the counter moves.
                earthquakeAdapter.getClass();
                // The counter counts every detail request, including ones that later fail or are
                // skipped for a null getActivity(). Once it reaches QuakeUtils.interstitialClickCount, the show flag
                // is set and counting restarts at 0. With a threshold of 3, clicks 3, 6 and 9 set
                // the flag.
                Main.interstitialCounter = Main.interstitialCounter + 1;
                int threshold = QuakeUtils.interstitialClickCount;
                Object host = earthquakeAdapter.host;
                if (Main.interstitialCounter >= threshold) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                EarthquakeListFragment fragment = (EarthquakeListFragment)host;
                // With a null getActivity() nothing opens and no toast appears, so the click only advances
                // the counter.
                if (fragment.getActivity() != null) {
                    try {
                        Intent intent = new Intent(((EarthquakeListFragment)host).getActivity(), Details.class);
                        // These twelve extra keys and value types must stay identical across all
                        // four branches, since each one opens the same Details screen.
                        intent.putExtra("id", ((Earthquake)earthquakeAdapter.items.get(position)).id);
                        intent.putExtra("title", ((Earthquake)earthquakeAdapter.items.get(position)).title);
                        intent.putExtra("power", ((Earthquake)earthquakeAdapter.items.get(position)).magnitude);
                        intent.putExtra("depth", ((Earthquake)earthquakeAdapter.items.get(position)).depth);
                        intent.putExtra("time", ((Earthquake)earthquakeAdapter.items.get(position)).time.toString());
                        intent.putExtra("lat", ((Earthquake)earthquakeAdapter.items.get(position)).latitude);
                        intent.putExtra("lon", ((Earthquake)earthquakeAdapter.items.get(position)).longitude);
                        intent.putExtra("country", ((Earthquake)earthquakeAdapter.items.get(position)).country);
                        intent.putExtra("iso", ((Earthquake)earthquakeAdapter.items.get(position)).iso);
                        intent.putExtra("iso3", ((Earthquake)earthquakeAdapter.items.get(position)).iso3);
                        intent.putExtra("url", ((Earthquake)earthquakeAdapter.items.get(position)).url);
                        intent.putExtra("server", ((Earthquake)earthquakeAdapter.items.get(position)).server);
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
                Main.interstitialCounter = Main.interstitialCounter + 1;
                int nearMeThreshold = QuakeUtils.interstitialClickCount;
                Object nearMeHost = nearMeAdapter.host;
                if (Main.interstitialCounter >= nearMeThreshold) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                NearMeFragment nearMeFragment = (NearMeFragment)nearMeHost;
                if (nearMeFragment.getActivity() != null) {
                    try {
                        Intent nearMeIntent = new Intent(((NearMeFragment)nearMeHost).getActivity(), Details.class);
                        nearMeIntent.putExtra("id", ((Earthquake)nearMeAdapter.items.get(position)).id);
                        nearMeIntent.putExtra("title", ((Earthquake)nearMeAdapter.items.get(position)).title);
                        nearMeIntent.putExtra("power", ((Earthquake)nearMeAdapter.items.get(position)).magnitude);
                        nearMeIntent.putExtra("depth", ((Earthquake)nearMeAdapter.items.get(position)).depth);
                        nearMeIntent.putExtra("time", ((Earthquake)nearMeAdapter.items.get(position)).time.toString());
                        nearMeIntent.putExtra("lat", ((Earthquake)nearMeAdapter.items.get(position)).latitude);
                        nearMeIntent.putExtra("lon", ((Earthquake)nearMeAdapter.items.get(position)).longitude);
                        nearMeIntent.putExtra("country", ((Earthquake)nearMeAdapter.items.get(position)).country);
                        nearMeIntent.putExtra("iso", ((Earthquake)nearMeAdapter.items.get(position)).iso);
                        nearMeIntent.putExtra("iso3", ((Earthquake)nearMeAdapter.items.get(position)).iso3);
                        nearMeIntent.putExtra("url", ((Earthquake)nearMeAdapter.items.get(position)).url);
                        nearMeIntent.putExtra("server", ((Earthquake)nearMeAdapter.items.get(position)).server);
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
                Object searchHost = searchAdapter.host;
                Main.interstitialCounter = Main.interstitialCounter + 1;
                if (Main.interstitialCounter >= QuakeUtils.interstitialClickCount) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                try {
                    Search search = (Search)searchHost;
                    // The Search host is itself the Context, so this branch has no null check
                    // before building the intent.
                    Intent searchIntent = new Intent(search, Details.class);
                    searchIntent.putExtra("id", ((Earthquake)searchAdapter.items.get(position)).id);
                    searchIntent.putExtra("title", ((Earthquake)searchAdapter.items.get(position)).title);
                    searchIntent.putExtra("power", ((Earthquake)searchAdapter.items.get(position)).magnitude);
                    searchIntent.putExtra("depth", ((Earthquake)searchAdapter.items.get(position)).depth);
                    searchIntent.putExtra("time", ((Earthquake)searchAdapter.items.get(position)).time.toString());
                    searchIntent.putExtra("lat", ((Earthquake)searchAdapter.items.get(position)).latitude);
                    searchIntent.putExtra("lon", ((Earthquake)searchAdapter.items.get(position)).longitude);
                    searchIntent.putExtra("country", ((Earthquake)searchAdapter.items.get(position)).country);
                    searchIntent.putExtra("iso", ((Earthquake)searchAdapter.items.get(position)).iso);
                    searchIntent.putExtra("iso3", ((Earthquake)searchAdapter.items.get(position)).iso3);
                    searchIntent.putExtra("url", ((Earthquake)searchAdapter.items.get(position)).url);
                    searchIntent.putExtra("server", ((Earthquake)searchAdapter.items.get(position)).server);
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
                if (Main.interstitialCounter >= worldThreshold) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                WorldListFragment worldFragment = (WorldListFragment)worldHost;
                if (worldFragment.getActivity() != null) {
                    try {
                        Intent worldIntent = new Intent(((WorldListFragment)worldHost).getActivity(), Details.class);
                        worldIntent.putExtra("id", ((Earthquake)worldAdapter.items.get(position)).id);
                        worldIntent.putExtra("title", ((Earthquake)worldAdapter.items.get(position)).title);
                        worldIntent.putExtra("power", ((Earthquake)worldAdapter.items.get(position)).magnitude);
                        worldIntent.putExtra("depth", ((Earthquake)worldAdapter.items.get(position)).depth);
                        worldIntent.putExtra("time", ((Earthquake)worldAdapter.items.get(position)).time.toString());
                        worldIntent.putExtra("lat", ((Earthquake)worldAdapter.items.get(position)).latitude);
                        worldIntent.putExtra("lon", ((Earthquake)worldAdapter.items.get(position)).longitude);
                        worldIntent.putExtra("country", ((Earthquake)worldAdapter.items.get(position)).country);
                        worldIntent.putExtra("iso", ((Earthquake)worldAdapter.items.get(position)).iso);
                        worldIntent.putExtra("iso3", ((Earthquake)worldAdapter.items.get(position)).iso3);
                        worldIntent.putExtra("url", ((Earthquake)worldAdapter.items.get(position)).url);
                        worldIntent.putExtra("server", ((Earthquake)worldAdapter.items.get(position)).server);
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
