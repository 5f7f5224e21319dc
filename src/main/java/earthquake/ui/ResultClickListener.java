package earthquake.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.quake2.Earthquake;
import app.quake2.QuakeUtils;
import me.belmenix.earthquaketracker.Details;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Search;
import reporting.ErrorReporter;

/**
 * One listener type serves four hosts, chosen by kind: 0 casts the adapter's host to
 * EarthquakeListFragment, 1 to NearMeFragment, 2 to Search, and any other value to
 * SettingsFragment. A kind that does not match the host's real type fails with ClassCastException.
 */
public final class ResultClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter holder;
    public final int position;

    /**
     * position is stored now but used only on click. It must still be a valid index into items
     * then, or the lookup inside the try fails and the error path runs.
     */
    public ResultClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.holder = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        int position = this.position;
        RecyclerView.Adapter adapter = this.holder;
        // kind selects which screen hosts the adapter
        switch (kind) {
            case 0:
                EarthquakeAdapter earthquakeAdapter = (EarthquakeAdapter)adapter;
                // getClass() throws NullPointerException for a null adapter, outside any try and
                // before the counter moves.
                earthquakeAdapter.getClass();
                // The counter counts every detail request, including ones that later fail or are
                // skipped for a null getActivity(). Once it reaches QuakeUtils.unitImperial, the show flag
                // is set and counting restarts at 0. With a threshold of 3, clicks 3, 6 and 9 set
                // the flag.
                Main.interstitialCounter = Main.interstitialCounter + 1;
                int threshold = QuakeUtils.unitImperial;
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
                        ((EarthquakeListFragment)host).startActivityForResult(intent, ((EarthquakeListFragment)host).maxCount);
                        return;
                    }catch (Exception e) {
                        // Any failure in the block above lands here, including a bad position or a
                        // null eventTime. It shows a long toast (duration 1) and passes the
                        // exception to the error reporter.
                        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(2131820630), 1).show();
                        ErrorReporter.getInstance().report(e);
                    }
                }
                break;

            case 1:
                EarthquakeAdapter earthquakeAdapter1 = (EarthquakeAdapter)adapter;
                earthquakeAdapter1.getClass();
                Main.interstitialCounter = Main.interstitialCounter + 1;
                int threshold1 = QuakeUtils.unitImperial;
                Object host1 = earthquakeAdapter1.host;
                if (Main.interstitialCounter >= threshold1) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                NearMeFragment fragment1 = (NearMeFragment)host1;
                if (fragment1.getActivity() != null) {
                    try {
                        Intent intent1 = new Intent(((NearMeFragment)host1).getActivity(), Details.class);
                        intent1.putExtra("id", ((Earthquake)earthquakeAdapter1.items.get(position)).id);
                        intent1.putExtra("title", ((Earthquake)earthquakeAdapter1.items.get(position)).title);
                        intent1.putExtra("power", ((Earthquake)earthquakeAdapter1.items.get(position)).magnitude);
                        intent1.putExtra("depth", ((Earthquake)earthquakeAdapter1.items.get(position)).depth);
                        intent1.putExtra("time", ((Earthquake)earthquakeAdapter1.items.get(position)).time.toString());
                        intent1.putExtra("lat", ((Earthquake)earthquakeAdapter1.items.get(position)).latitude);
                        intent1.putExtra("lon", ((Earthquake)earthquakeAdapter1.items.get(position)).longitude);
                        intent1.putExtra("country", ((Earthquake)earthquakeAdapter1.items.get(position)).country);
                        intent1.putExtra("iso", ((Earthquake)earthquakeAdapter1.items.get(position)).iso);
                        intent1.putExtra("iso3", ((Earthquake)earthquakeAdapter1.items.get(position)).iso3);
                        intent1.putExtra("url", ((Earthquake)earthquakeAdapter1.items.get(position)).url);
                        intent1.putExtra("server", ((Earthquake)earthquakeAdapter1.items.get(position)).server);
                        ((NearMeFragment)host1).startActivityForResult(intent1, ((NearMeFragment)host1).pageSize);
                        return;
                    }catch (Exception e) {
                        Toast.makeText(fragment1.getActivity(), fragment1.getActivity().getString(2131820630), 1).show();
                        ErrorReporter.getInstance().report(e);
                    }
                }
                break;

            case 2:
                EarthquakeAdapter earthquakeAdapter2 = (EarthquakeAdapter)adapter;
                Object host2 = earthquakeAdapter2.host;
                Main.interstitialCounter = Main.interstitialCounter + 1;
                if (Main.interstitialCounter >= QuakeUtils.unitImperial) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                try {
                    Search search = (Search)host2;
                    // The Search host is itself the Context, so this branch has no null check
                    // before building the intent.
                    Intent intent2 = new Intent(search, Details.class);
                    intent2.putExtra("id", ((Earthquake)earthquakeAdapter2.items.get(position)).id);
                    intent2.putExtra("title", ((Earthquake)earthquakeAdapter2.items.get(position)).title);
                    intent2.putExtra("power", ((Earthquake)earthquakeAdapter2.items.get(position)).magnitude);
                    intent2.putExtra("depth", ((Earthquake)earthquakeAdapter2.items.get(position)).depth);
                    intent2.putExtra("time", ((Earthquake)earthquakeAdapter2.items.get(position)).time.toString());
                    intent2.putExtra("lat", ((Earthquake)earthquakeAdapter2.items.get(position)).latitude);
                    intent2.putExtra("lon", ((Earthquake)earthquakeAdapter2.items.get(position)).longitude);
                    intent2.putExtra("country", ((Earthquake)earthquakeAdapter2.items.get(position)).country);
                    intent2.putExtra("iso", ((Earthquake)earthquakeAdapter2.items.get(position)).iso);
                    intent2.putExtra("iso3", ((Earthquake)earthquakeAdapter2.items.get(position)).iso3);
                    intent2.putExtra("url", ((Earthquake)earthquakeAdapter2.items.get(position)).url);
                    intent2.putExtra("server", ((Earthquake)earthquakeAdapter2.items.get(position)).server);
                    ((Search)host2).startActivityForResult(intent2, ((Search)host2).unusedThreshold);
                    return;
                }
                catch (Exception e) {
                    Context context = (Search)host2;
                    Toast.makeText(context, context.getString(2131820630), 1).show();
                    ErrorReporter.getInstance().report(e);
                }
                break;

            default:
                EarthquakeAdapter earthquakeAdapter3 = (EarthquakeAdapter)adapter;
                earthquakeAdapter3.getClass();
                Main.interstitialCounter = Main.interstitialCounter + 1;
                int threshold3 = QuakeUtils.unitImperial;
                Object host3 = earthquakeAdapter3.host;
                if (Main.interstitialCounter >= threshold3) {
                    Main.interstitialMustShow = true;
                    Main.interstitialCounter = 0;
                }
                SettingsFragment fragment3 = (SettingsFragment)host3;
                if (fragment3.getActivity() != null) {
                    try {
                        Intent intent3 = new Intent(((SettingsFragment)host3).getActivity(), Details.class);
                        intent3.putExtra("id", ((Earthquake)earthquakeAdapter3.items.get(position)).id);
                        intent3.putExtra("title", ((Earthquake)earthquakeAdapter3.items.get(position)).title);
                        intent3.putExtra("power", ((Earthquake)earthquakeAdapter3.items.get(position)).magnitude);
                        intent3.putExtra("depth", ((Earthquake)earthquakeAdapter3.items.get(position)).depth);
                        intent3.putExtra("time", ((Earthquake)earthquakeAdapter3.items.get(position)).time.toString());
                        intent3.putExtra("lat", ((Earthquake)earthquakeAdapter3.items.get(position)).latitude);
                        intent3.putExtra("lon", ((Earthquake)earthquakeAdapter3.items.get(position)).longitude);
                        intent3.putExtra("country", ((Earthquake)earthquakeAdapter3.items.get(position)).country);
                        intent3.putExtra("iso", ((Earthquake)earthquakeAdapter3.items.get(position)).iso);
                        intent3.putExtra("iso3", ((Earthquake)earthquakeAdapter3.items.get(position)).iso3);
                        intent3.putExtra("url", ((Earthquake)earthquakeAdapter3.items.get(position)).url);
                        intent3.putExtra("server", ((Earthquake)earthquakeAdapter3.items.get(position)).server);
                        ((SettingsFragment)host3).startActivity(intent3);
                        return;
                    }catch (Exception e) {
                        Toast.makeText(fragment3.getActivity(), fragment3.getActivity().getString(2131820630), 1).show();
                        ErrorReporter.getInstance().report(e);
                    }
                }
                break;

        }
    }
}
