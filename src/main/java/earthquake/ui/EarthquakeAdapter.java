/*
 * Binds a list of Earthquake items to card rows for one of four hosts: the list, near-me, search
 * and world screens, with type fixed by whichever constructor ran. onCreateViewHolder inflates the
 * same card layout for every type and wires it into a holder class for that type, and
 * onBindViewHolder then fills that holder from items at the given position. Each bound row either
 * shows the country code and flag at once or starts a Timer that runs an EarthquakeLookupTask,
 * which is given this adapter, the position, the holder and type. Click and long-click listeners
 * get the same adapter, position and type, and updateItems swaps items and redraws.
 */
package earthquake.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quake.Earthquake;
import app.quake.QuakeUtils;

import com.haipq.android.flagkit.FlagImageView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Search;

/**
 * One adapter serves four screens. type picks the branch in every method, and each branch casts
 * host and the holder to one class, so a mismatch throws ClassCastException at bind time.
 */
public final class EarthquakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Selects the screen served: 0 the magnitude 5+ list, 1 near me, 2 search, 3 the world list.
    public final int type;
    // The fragment or activity that owns this adapter.
    public final Object host;
    /**
     * Shared by reference with whoever passed it to the constructor or to updateItems. Each bind
     * indexes into it, so every bound position must exist, and each element needs a non-null title
     * and magnitude, which are dereferenced here. Changes made to it elsewhere are drawn only
     * after a notify call.
     */
    public ArrayList<Earthquake> items;

    /**
     * All four branches do the same thing. The old list is emptied before the swap, so passing the
     * list the adapter already holds would leave it empty; that list is kept and only redrawn. A
     * list given to a constructor is cleared for the caller too.
     */
    public final void updateItems(ArrayList list) {
        // Compares references, not contents, so an equal but separate list still goes through the
        // clear-and-swap path below.
        if (list == this.items) {
            notifyDataSetChanged();
            return;
        }
        switch (this.type) {
            case 0:
                // Clearing runs before the reassignment, so it empties the outgoing list and not
                // the incoming one. The parameter is a raw ArrayList, so elements are not checked
                // here, and a non-Earthquake element fails with ClassCastException only when its
                // row is bound.
                this.items.clear();
                this.items = list;
                notifyDataSetChanged();
                return;
            case 1:
                this.items.clear();
                this.items = list;
                notifyDataSetChanged();
                return;
            case 2:
                this.items.clear();
                this.items = list;
                notifyDataSetChanged();
                return;
            default:
                this.items.clear();
                this.items = list;
                notifyDataSetChanged();
                return;
        }
    }

    @Override
    public final int getItemCount() {
        // Every type returns items.size(), so the row count always follows the current list; a
        // null list passed to updateItems makes this throw NullPointerException.
        switch (this.type) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // place and placeParts are assigned before use in each branch that reads them; the near-me
        // branch uses its own locals instead.
        String place;
        String[] placeParts;
        StringBuilder title;
        switch (this.type) {
            case 0:
                final EarthquakeViewHolder viewHolder = (EarthquakeViewHolder) holder;
                // Rows are not recycled. The lookup task and click listeners keep this holder and
                // position, so reusing the holder for another position would let them write into
                // or act on the wrong row.
                viewHolder.setIsRecyclable(false);
                final EarthquakeListFragment earthquakeListFragment = (EarthquakeListFragment) this.host;
                if (earthquakeListFragment.useMiles) {

                    // The miles conversion runs on the whole title text before the split, so both
                    // halves shown below carry the converted text.
                    place = QuakeUtils.kmToMiles(this.items.get(position).title);

                }
                else {

                    place = this.items.get(position).title;

                }
                // split takes a regular expression, but " Of " has no special characters and so
                // matches literally and case-sensitively. For example, "12 km NE Of Sample Town"
                // gives ["12 km NE", "Sample Town"], shown as title "12 km NE Of" and subtitle
                // "Sample Town". A second " Of " yields a third part that is never shown, and a
                // lowercase " of " does not split at all.
                placeParts = place.split(" Of ");
                if (placeParts.length >= 2) {

                    title = new StringBuilder();
                    title.append(placeParts[0]);
                    title.append(" Of");
                    viewHolder.titleText.setText(title.toString());

                    viewHolder.subtitleText.setText(placeParts[1]);

                }
                else {

                    // Without " Of " the title falls back to the unknown string resource and the
                    // whole place text becomes the subtitle.
                    viewHolder.titleText.setText(earthquakeListFragment.getString(R.string.unknown));
                    viewHolder.subtitleText.setText(place);

                }
                // requireNonNull throws if the fragment has no activity, since this branch has no
                // detached check like the near-me one.
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(earthquakeListFragment.getActivity()))) {

                    // Shows the first three characters of the magnitude's string form, which
                    // truncates rather than rounds: 5.27 shows as "5.2" and 10.4 as "10.". Farsi
                    // locales get those same three characters converted to Persian digits.
                    viewHolder.magnitudeText.setText(QuakeUtils.toPersianDigits(this.items.get(position).magnitude.toString().substring(0, 3)));

                }
                else {

                    viewHolder.magnitudeText.setText(this.items.get(position).magnitude.toString().substring(0, 3));

                }
                // Colour bands are below 4.0 green, 4.0 up to but not including 5.0 orange, and
                // 5.0 or more red, so 4.0 itself is orange. A NaN magnitude fails all three tests
                // and keeps the layout's default background.
                if (this.items.get(position).magnitude < 4.0) {

                    viewHolder.magnitudeText.setBackground(earthquakeListFragment.getResources().getDrawable(R.drawable.circle_green));

                }
                else if (this.items.get(position).magnitude >= 4.0 && this.items.get(position).magnitude < 5.0) {

                    viewHolder.magnitudeText.setBackground(earthquakeListFragment.getResources().getDrawable(R.drawable.circle_orange));

                }
                else if (this.items.get(position).magnitude >= 5.0) {

                    viewHolder.magnitudeText.setBackground(earthquakeListFragment.getResources().getDrawable(R.drawable.circle_red));

                }
                // Farsi locales get a relative date and others a full date and time, both taken
                // from the same time field.
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(earthquakeListFragment.getActivity()))) {

                    viewHolder.timeText.setText(QuakeUtils.formatRelativeDate(Objects.requireNonNull(earthquakeListFragment.getActivity()), this.items.get(position).time));

                }
                else {

                    viewHolder.timeText.setText(QuakeUtils.formatDateTime(Objects.requireNonNull(earthquakeListFragment.getActivity()), this.items.get(position).time));

                }
                // country must be non-null here, unlike the search branch. Each bind starts a
                // new Timer thread whose first run is immediate and repeats every lookupPeriodSeconds
                // seconds. A period of zero or less makes scheduleAtFixedRate throw
                // IllegalArgumentException.
                if (this.items.get(position).country.isEmpty()) {

                    // Keep retrying the country lookup until it arrives.
                    new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, position, viewHolder, 0), 0L, earthquakeListFragment.lookupPeriodSeconds * 1000L);

                }
                else {

                    // With a country already set, the spinner is hidden and the code text and flag
                    // are shown; iso3 fills the text while iso drives the flag view.
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.countryCodeText.setVisibility(View.VISIBLE);
                    viewHolder.flagImage.setVisibility(View.VISIBLE);
                    viewHolder.countryCodeText.setText(this.items.get(position).iso3);
                    viewHolder.flagImage.setCountryCode(this.items.get(position).iso);

                }
                // The trailing 0 matches type. Listeners capture position as bound, so rows must
                // be rebound after the list changes.
                viewHolder.itemView.setOnClickListener(new ResultClickListener(this, position, 0));
                // Both listeners are new objects on every bind and replace any set earlier on this
                // row.
                viewHolder.itemView.setOnLongClickListener(new ResultLongClickListener(this, position, 0));
                return;
            case 1:
                // The near-me row reuses the card layout but puts the distance where the other
                // types put the first title half, with the full, unsplit place text below it.
                final NearMeViewHolder nearMeHolder = (NearMeViewHolder) holder;
                nearMeHolder.setIsRecyclable(false);
                final NearMeFragment nearMeFragment = (NearMeFragment) this.host;
                // If the fragment is detached, nothing is written, no lookup starts and no
                // listeners are set, so the row keeps the inflated layout's contents until it is
                // bound again.
                if (nearMeFragment.getActivity() != null) {

                    // The formatted distance goes into distanceText, which onCreateViewHolder
                    // mapped to card_title.
                    final String distanceLabel = QuakeUtils.formatDistance(Objects.requireNonNull(nearMeFragment.getActivity()), this.items.get(position).distance);
                    nearMeHolder.distanceText.setText(distanceLabel);
                    String location;
                    // The near-me screen reads milesUnits, not useMiles like the other hosts.
                    if (nearMeFragment.milesUnits) {
                        location = QuakeUtils.kmToMiles(this.items.get(position).title);
                    }
                    else {
                        location = this.items.get(position).title;
                    }
                    nearMeHolder.locationText.setText(location);
                    if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(nearMeFragment.getActivity()))) {

                        nearMeHolder.magnitudeText.setText(QuakeUtils.toPersianDigits(this.items.get(position).magnitude.toString().substring(0, 3)));

                    }
                    else {

                        nearMeHolder.magnitudeText.setText(this.items.get(position).magnitude.toString().substring(0, 3));

                    }
                    // Same three-character magnitude text and the same colour bands as the list
                    // branch.
                    if (this.items.get(position).magnitude < 4.0) {

                        nearMeHolder.magnitudeText.setBackground(nearMeFragment.getResources().getDrawable(R.drawable.circle_green));

                    }
                    else if (this.items.get(position).magnitude >= 4.0 && this.items.get(position).magnitude < 5.0) {

                        nearMeHolder.magnitudeText.setBackground(nearMeFragment.getResources().getDrawable(R.drawable.circle_orange));

                    }
                    else if (this.items.get(position).magnitude >= 5.0) {

                        nearMeHolder.magnitudeText.setBackground(nearMeFragment.getResources().getDrawable(R.drawable.circle_red));

                    }
                    if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(nearMeFragment.getActivity()))) {

                        nearMeHolder.timeText.setText(QuakeUtils.formatRelativeDate(Objects.requireNonNull(nearMeFragment.getActivity()), this.items.get(position).time));

                    }
                    else {

                        nearMeHolder.timeText.setText(QuakeUtils.formatDateTime(Objects.requireNonNull(nearMeFragment.getActivity()), this.items.get(position).time));

                    }
                    // country is dereferenced directly, so a null country throws
                    // NullPointerException here, as it does in the list and world branches.
                    if (this.items.get(position).country.isEmpty()) {

                        // The same retry rules as the list branch apply, with lookupPeriodSeconds seconds
                        // as the period.
                        new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, position, nearMeHolder, 1), 0L, nearMeFragment.lookupPeriodSeconds * 1000L);

                    }
                    else {

                        nearMeHolder.progressBar.setVisibility(View.INVISIBLE);
                        nearMeHolder.countryCodeText.setVisibility(View.VISIBLE);
                        nearMeHolder.flagView.setVisibility(View.VISIBLE);
                        nearMeHolder.countryCodeText.setText(this.items.get(position).iso3);
                        nearMeHolder.flagView.setCountryCode(this.items.get(position).iso);

                    }
                    nearMeHolder.itemView.setOnClickListener(new ResultClickListener(this, position, 1));
                    nearMeHolder.itemView.setOnLongClickListener(new ResultLongClickListener(this, position, 1));

                }
                // Reached whether or not the fragment was attached.
                return;
            case 2:
                // The search host is itself an activity, so it is passed directly as the context
                // below and this branch needs no attachment check.
                final SearchResultViewHolder resultHolder = (SearchResultViewHolder) holder;
                // Recycling is off for the same reasons as in the list branch.
                resultHolder.setIsRecyclable(false);
                final Search search = (Search) this.host;
                // The search screen's unit flag is milesSystem, while the other hosts read
                // useMiles or milesUnits.
                if (search.milesSystem) {

                    place = QuakeUtils.kmToMiles(this.items.get(position).title);

                }
                else {

                    place = this.items.get(position).title;

                }
                // Same split and same unknown fallback as the list branch; only the string
                // building differs.
                final String[] split = place.split(" Of ");
                if (split.length >= 2) {

                    resultHolder.titleView.setText(split[0] + " Of");
                    resultHolder.subtitleView.setText(split[1]);

                }
                else {

                    resultHolder.titleView.setText(search.getString(R.string.unknown));
                    resultHolder.subtitleView.setText(place);

                }
                // The activity serves directly as the context for the language check and the date
                // formatting.
                if (QuakeUtils.isFarsiLanguage(search)) {

                    resultHolder.magnitudeView.setText(QuakeUtils.toPersianDigits(this.items.get(position).magnitude.toString().substring(0, 3)));

                }
                else {

                    resultHolder.magnitudeView.setText(this.items.get(position).magnitude.toString().substring(0, 3));

                }
                if (this.items.get(position).magnitude < 4.0) {

                    resultHolder.magnitudeView.setBackground(search.getResources().getDrawable(R.drawable.circle_green));

                }
                else if (this.items.get(position).magnitude >= 4.0 && this.items.get(position).magnitude < 5.0) {

                    resultHolder.magnitudeView.setBackground(search.getResources().getDrawable(R.drawable.circle_orange));

                }
                else if (this.items.get(position).magnitude >= 5.0) {

                    resultHolder.magnitudeView.setBackground(search.getResources().getDrawable(R.drawable.circle_red));

                }
                if (QuakeUtils.isFarsiLanguage(search)) {

                    resultHolder.timeView.setText(QuakeUtils.formatRelativeDate(search, this.items.get(position).time));

                }
                else {

                    resultHolder.timeView.setText(QuakeUtils.formatDateTime(search, this.items.get(position).time));

                }
                // This branch alone tolerates a null country and treats it like an empty one.
                if (this.items.get(position).country != null && !this.items.get(position).country.isEmpty()) {

                    resultHolder.progressBar.setVisibility(View.INVISIBLE);
                    resultHolder.countryCodeView.setVisibility(View.VISIBLE);
                    resultHolder.flagView.setVisibility(View.VISIBLE);
                    resultHolder.countryCodeView.setText(this.items.get(position).iso3);
                    resultHolder.flagView.setCountryCode(this.items.get(position).iso);

                }
                else {

                    // The period is lookupPeriodSeconds seconds, which must be positive for
                    // scheduleAtFixedRate.
                    new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, position, resultHolder, 2), 0L, search.lookupPeriodSeconds * 1000L);

                }
                // Listeners are set on every search row, whatever state its country lookup is in.
                resultHolder.itemView.setOnClickListener(new ResultClickListener(this, position, 2));
                resultHolder.itemView.setOnLongClickListener(new ResultLongClickListener(this, position, 2));
                return;
            default:
                // Type 3 and any other value land here and require a WorldListFragment host.
                final FlagViewHolder worldHolder = (FlagViewHolder) holder;
                // Recycling is off here too, since the lookup task and listeners also keep this
                // holder and position.
                worldHolder.setIsRecyclable(false);
                // The world list reads useMiles, like the magnitude 5+ list.
                final WorldListFragment worldListFragment = (WorldListFragment) this.host;
                if (worldListFragment.useMiles) {

                    place = QuakeUtils.kmToMiles(this.items.get(position).title);

                }
                else {

                    place = this.items.get(position).title;

                }
                // Same split and fallback rules as the list branch.
                placeParts = place.split(" Of ");
                if (placeParts.length >= 2) {

                    final StringBuilder titleBuilder = new StringBuilder();
                    titleBuilder.append(placeParts[0]);
                    titleBuilder.append(" Of");
                    worldHolder.titleView.setText(titleBuilder.toString());
                    worldHolder.subtitleView.setText(placeParts[1]);

                }
                else {

                    worldHolder.titleView.setText(worldListFragment.getString(R.string.unknown));
                    worldHolder.subtitleView.setText(place);

                }
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(worldListFragment.getActivity()))) {

                    worldHolder.magnitudeView.setText(QuakeUtils.toPersianDigits(this.items.get(position).magnitude.toString().substring(0, 3)));

                }
                else {

                    worldHolder.magnitudeView.setText(this.items.get(position).magnitude.toString().substring(0, 3));

                }
                if (this.items.get(position).magnitude < 4.0) {

                    worldHolder.magnitudeView.setBackground(worldListFragment.getResources().getDrawable(R.drawable.circle_green));

                }
                else if (this.items.get(position).magnitude >= 4.0 && this.items.get(position).magnitude < 5.0) {

                    worldHolder.magnitudeView.setBackground(worldListFragment.getResources().getDrawable(R.drawable.circle_orange));

                }
                else if (this.items.get(position).magnitude >= 5.0) {

                    worldHolder.magnitudeView.setBackground(worldListFragment.getResources().getDrawable(R.drawable.circle_red));

                }
                // This requireNonNull also covers the two getActivity calls below, which pass the
                // activity without a check of their own.
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(worldListFragment.getActivity()))) {

                    worldHolder.dateView.setText(QuakeUtils.formatRelativeDate(worldListFragment.getActivity(), this.items.get(position).time));

                }
                else {

                    worldHolder.dateView.setText(QuakeUtils.formatDateTime(worldListFragment.getActivity(), this.items.get(position).time));

                }
                // As in the list branch, an empty country starts a lookup Timer, here using the
                // world fragment's period, and a null country throws.
                if (this.items.get(position).country.isEmpty()) {

                    new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, position, worldHolder, 3), 0L, worldListFragment.lookupPeriodSeconds * 1000L);

                }
                else {

                    worldHolder.progressBar.setVisibility(View.INVISIBLE);
                    worldHolder.countryCodeView.setVisibility(View.VISIBLE);
                    worldHolder.flagView.setVisibility(View.VISIBLE);
                    worldHolder.countryCodeView.setText(this.items.get(position).iso3);
                    worldHolder.flagView.setCountryCode(this.items.get(position).iso);

                }
                worldHolder.itemView.setOnClickListener(new ResultClickListener(this, position, 3));
                worldHolder.itemView.setOnLongClickListener(new ResultLongClickListener(this, position, 3));
                return;

        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // viewType is ignored, so type alone picks the holder class and every row of one adapter
        // gets the same holder. Every type inflates earthquake_card_layout with attachToRoot
        // false, because RecyclerView attaches each row itself.
        switch (this.type) {
            case 0:
                final View listRow = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final EarthquakeViewHolder viewHolder = new EarthquakeViewHolder(listRow);
                viewHolder.titleText = (TextView) listRow.findViewById(R.id.card_title);
                viewHolder.subtitleText = (TextView) listRow.findViewById(R.id.card_subtitle_upper);
                // The view with id earthquake_time holds the magnitude, while card_subtitle_lower
                // holds the time; every holder type keeps this mapping.
                viewHolder.magnitudeText = (TextView) listRow.findViewById(R.id.earthquake_time);
                viewHolder.timeText = (TextView) listRow.findViewById(R.id.card_subtitle_lower);
                viewHolder.flagImage = (FlagImageView) listRow.findViewById(R.id.flag_image);
                viewHolder.countryCodeText = (TextView) listRow.findViewById(R.id.card_cc);
                viewHolder.progressBar = (ProgressBar) listRow.findViewById(R.id.progressBar);
                // All holder fields are assigned right after construction, so onBindViewHolder can
                // read them without null checks as long as the layout has each id.
                return viewHolder;
            case 1:
                final View nearMeRow = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final NearMeViewHolder nearMeHolder = new NearMeViewHolder(nearMeRow);
                // Near-me maps card_title to distance and card_subtitle_upper to location, where
                // the other types put the two title halves.
                nearMeHolder.distanceText = (TextView) nearMeRow.findViewById(R.id.card_title);
                nearMeHolder.locationText = (TextView) nearMeRow.findViewById(R.id.card_subtitle_upper);
                nearMeHolder.magnitudeText = (TextView) nearMeRow.findViewById(R.id.earthquake_time);
                nearMeHolder.timeText = (TextView) nearMeRow.findViewById(R.id.card_subtitle_lower);
                nearMeHolder.flagView = (FlagImageView) nearMeRow.findViewById(R.id.flag_image);
                nearMeHolder.countryCodeText = (TextView) nearMeRow.findViewById(R.id.card_cc);
                nearMeHolder.progressBar = (ProgressBar) nearMeRow.findViewById(R.id.progressBar);
                return nearMeHolder;
            case 2:
                final View resultRow = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final SearchResultViewHolder resultHolder = new SearchResultViewHolder(resultRow);
                resultHolder.titleView = (TextView) resultRow.findViewById(R.id.card_title);
                resultHolder.subtitleView = (TextView) resultRow.findViewById(R.id.card_subtitle_upper);
                resultHolder.magnitudeView = (TextView) resultRow.findViewById(R.id.earthquake_time);
                resultHolder.timeView = (TextView) resultRow.findViewById(R.id.card_subtitle_lower);
                resultHolder.flagView = (FlagImageView) resultRow.findViewById(R.id.flag_image);
                resultHolder.countryCodeView = (TextView) resultRow.findViewById(R.id.card_cc);
                resultHolder.progressBar = (ProgressBar) resultRow.findViewById(R.id.progressBar);
                return resultHolder;
            default:
                final View worldRow = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final FlagViewHolder worldHolder = new FlagViewHolder(worldRow);
                worldHolder.titleView = (TextView) worldRow.findViewById(R.id.card_title);
                worldHolder.subtitleView = (TextView) worldRow.findViewById(R.id.card_subtitle_upper);
                worldHolder.magnitudeView = (TextView) worldRow.findViewById(R.id.earthquake_time);
                worldHolder.dateView = (TextView) worldRow.findViewById(R.id.card_subtitle_lower);
                worldHolder.flagView = (FlagImageView) worldRow.findViewById(R.id.flag_image);
                worldHolder.countryCodeView = (TextView) worldRow.findViewById(R.id.card_cc);
                worldHolder.progressBar = (ProgressBar) worldRow.findViewById(R.id.progressBar);
                return worldHolder;
        }
    }

    /**
     * Each constructor fixes type from the host's class. The notify call runs before any observer
     * can be registered, so it has no effect.
     */
    public EarthquakeAdapter(final EarthquakeListFragment earthquakeListFragment, final ArrayList<Earthquake> list) {
        super();
        this.type = 0;
        this.host = earthquakeListFragment;
        this.items = list;
        this.notifyDataSetChanged();
    }

    /**
     * A WorldListFragment host gets type 3, which the default branches serve.
     */
    public EarthquakeAdapter(final WorldListFragment worldListFragment, final ArrayList<Earthquake> list) {
        super();
        this.type = 3;
        this.host = worldListFragment;
        this.items = list;
        this.notifyDataSetChanged();
    }

    /**
     * A NearMeFragment host gets type 1; the list is stored as given, with no copy.
     */
    public EarthquakeAdapter(final NearMeFragment nearMeFragment, final ArrayList<Earthquake> list) {
        super();
        this.type = 1;
        this.host = nearMeFragment;
        this.items = list;
        this.notifyDataSetChanged();
    }

    /**
     * A Search host gets type 2, and this is the only host that binding uses directly as a
     * context.
     */
    public EarthquakeAdapter(final Search search, final ArrayList<Earthquake> list) {
        super();
        this.type = 2;
        this.host = search;
        this.items = list;
        this.notifyDataSetChanged();
    }
}
