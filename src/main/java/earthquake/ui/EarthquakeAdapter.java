package earthquake.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.quake2.Earthquake;
import app.quake2.QuakeUtils;

import com.haipq.android.flagkit.FlagImageView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Search;

/**
 * One adapter serves four screens. type picks the branch in every method, and each branch casts
 * owner and the holder to one class, so a mismatch throws ClassCastException at bind time.
 */
public final class EarthquakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Selects the screen served: 0 list, 1 near me, 2 search, 3 settings.
    public final int type;
    // The fragment or activity that owns this adapter.
    public final Object host;
    /**
     * Held by reference, not copied; updateItems clears the current list before swapping in the
     * new one.
     */
    public ArrayList<Earthquake> items;

    /**
     * All four branches do the same thing. The old list is emptied before the swap, so passing the
     * list the adapter already holds would leave it empty; that list is kept and only redrawn. A
     * list given to a constructor is cleared for the caller too.
     */
    public final void updateItems(ArrayList list) {
        if (list == this.items) {
            notifyDataSetChanged();
            return;
        }
        switch (this.type) {
            case 0:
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

    /**
     * Every type counts the same list; an empty list shows no rows.
     */
    @Override
    public final int getItemCount() {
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
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        String str;
        String[] strings;
        StringBuilder userPlace;
        TextView setText;
        FlagImageView cF;
        FlagImageView cF2;
        switch (this.type) {
            case 0:
                final EarthquakeViewHolder viewHolder = (EarthquakeViewHolder) holder;
                // Rows are not recycled. The lookup task and click listeners keep this holder and
                // position i, so reusing the holder for another position would let them write into
                // or act on the wrong row.
                viewHolder.setIsRecyclable(false);
                final EarthquakeListFragment earthquakeListFragment = (EarthquakeListFragment) this.host;
                // kmToMiles runs on the whole place text before the split, so the distance in the
                // title is already converted.
                if (earthquakeListFragment.useMiles) {

                    str = QuakeUtils.kmToMiles(((Earthquake) this.items.get(i)).title);

                }
                else {

                    str = ((Earthquake)this.items.get(i)).title;

                }
                // The place is split on the case-sensitive " Of ": "12 km SW Of Ridgecrest" gives
                // title "12 km SW Of" and subtitle "Ridgecrest". Text without " Of " shows the
                // unknown label over the full place, and pieces after a second " Of " are dropped.
                strings = str.split(" Of ");
                if (strings.length >= 2) {

                    userPlace = new StringBuilder();
                    setText = viewHolder.titleText;
                    final StringBuilder sb = userPlace;
                    sb.append(strings[0]);
                    sb.append(" Of");
                    setText.setText(sb.toString());

                    viewHolder.subtitleText.setText(strings[1]);

                }
                else {

                    viewHolder.titleText.setText(earthquakeListFragment.getString(R.string.unknown));
                    viewHolder.subtitleText.setText(str);

                }
                // Here timeText shows the magnitude and magnitudeText below shows the date.
                // requireNonNull throws if the fragment has no activity, since this branch has no
                // detached check like the near-me one.
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(earthquakeListFragment.getActivity()))) {

                    setText = viewHolder.timeText;
                    // Taking the first three characters of the boxed magnitude's toString
                    // truncates rather than rounds: 4.57 gives "4.5", and 10.2 gives "10.". Digits
                    // become Persian only when isFarsiLanguage holds.
                    setText.setText(QuakeUtils.toPersianDigits(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3)));

                }
                else {

                    setText = viewHolder.timeText;
                    setText.setText(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3));

                }
                // Colour bands are green below 4.0, orange from 4.0 up to but not including 5.0,
                // and red from 5.0. NaN matches none and keeps the layout's background.
                if (((Earthquake)this.items.get(i)).magnitude < 4.0) {

                    viewHolder.timeText.setBackground(earthquakeListFragment.getResources().getDrawable(R.drawable.circle_green));

                }
                else if (((Earthquake)this.items.get(i)).magnitude >= 4.0 && ((Earthquake)this.items.get(i)).magnitude < 5.0) {

                    viewHolder.timeText.setBackground(earthquakeListFragment.getResources().getDrawable(R.drawable.circle_orange));

                }
                else if (((Earthquake)this.items.get(i)).magnitude >= 5.0) {

                    viewHolder.timeText.setBackground(earthquakeListFragment.getResources().getDrawable(R.drawable.circle_red));

                }
                // Farsi gets a relative date; other languages get a formatted date and time.
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(earthquakeListFragment.getActivity()))) {

                    viewHolder.magnitudeText.setText(QuakeUtils.formatRelativeDate(Objects.requireNonNull(earthquakeListFragment.getActivity()), ((Earthquake)this.items.get(i)).time));

                }
                else {

                    viewHolder.magnitudeText.setText(QuakeUtils.formatDateTime(Objects.requireNonNull(earthquakeListFragment.getActivity()), ((Earthquake)this.items.get(i)).time));

                }
                // country must be non-null here, unlike the search branch. Each bind starts a
                // new Timer thread whose first run is immediate and then repeats every blinkPeriod
                // seconds. A period of zero or less makes scheduleAtFixedRate throw
                // IllegalArgumentException.
                if (((Earthquake)this.items.get(i)).country.isEmpty()) {

                    // Keep retrying the country lookup until it arrives.
                    new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, i, viewHolder, 0), 0L, earthquakeListFragment.animationInterval * 1000L);

                }
                else {

                    // The progress bar becomes INVISIBLE, so it keeps its space in the layout.
                    viewHolder.magnitudeBar.setVisibility(View.INVISIBLE);
                    viewHolder.depthText.setVisibility(View.VISIBLE);
                    viewHolder.flagImage.setVisibility(View.VISIBLE);
                    viewHolder.depthText.setText(((Earthquake)this.items.get(i)).iso3);
                    cF = viewHolder.flagImage;
                    cF.setCountryCode(((Earthquake)this.items.get(i)).iso);

                }
                // The trailing 0 matches type. Listeners capture position i as bound, so rows must
                // be rebound after the list changes.
                viewHolder.itemView.setOnClickListener(new ResultClickListener(this, i, 0));
                viewHolder.itemView.setOnLongClickListener(new ResultLongClickListener(this, i, 0));
                return;
            case 1:
                // This branch shows the formatted distance as the title and the full place without
                // splitting it on " Of ".
                final EarthquakeCardHolderB cardHolderB = (EarthquakeCardHolderB) holder;
                cardHolderB.setIsRecyclable(false);
                final NearMeFragment nearMeFragment = (NearMeFragment) this.host;
                // With the fragment detached nothing is bound, and the row keeps the inflated
                // layout with no click listeners.
                if (nearMeFragment.getActivity() != null) {

                    final String formatDistance = QuakeUtils.formatDistance(Objects.requireNonNull(nearMeFragment.getActivity()), ((Earthquake)this.items.get(i)).distance);
                    cardHolderB.distanceText.setText(formatDistance);
                    String s;
                    // The near-me screen reads milesUnits, not useMiles like the other owners.
                    if (nearMeFragment.milesUnits) {
                        s = QuakeUtils.kmToMiles(((Earthquake)this.items.get(i)).title);
                    }
                    else {
                        s = ((Earthquake)this.items.get(i)).title;
                    }
                    cardHolderB.locationText.setText(s);
                    if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(nearMeFragment.getActivity()))) {

                        setText = cardHolderB.magnitudeText;
                        setText.setText(QuakeUtils.toPersianDigits(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3)));

                    }
                    else {

                        setText = cardHolderB.magnitudeText;
                        setText.setText(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3));

                    }
                    if (((Earthquake)this.items.get(i)).magnitude < 4.0) {

                        cardHolderB.magnitudeText.setBackground(nearMeFragment.getResources().getDrawable(R.drawable.circle_green));

                    }
                    else if (((Earthquake)this.items.get(i)).magnitude >= 4.0 && ((Earthquake)this.items.get(i)).magnitude < 5.0) {

                        cardHolderB.magnitudeText.setBackground(nearMeFragment.getResources().getDrawable(R.drawable.circle_orange));

                    }
                    else if (((Earthquake)this.items.get(i)).magnitude >= 5.0) {

                        cardHolderB.magnitudeText.setBackground(nearMeFragment.getResources().getDrawable(R.drawable.circle_red));

                    }
                    if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(nearMeFragment.getActivity()))) {

                        cardHolderB.timeText.setText(QuakeUtils.formatRelativeDate(Objects.requireNonNull(nearMeFragment.getActivity()), ((Earthquake)this.items.get(i)).time));

                    }
                    else {

                        cardHolderB.timeText.setText(QuakeUtils.formatDateTime(Objects.requireNonNull(nearMeFragment.getActivity()), ((Earthquake)this.items.get(i)).time));

                    }
                    if (((Earthquake)this.items.get(i)).country.isEmpty()) {

                        // The same retry rules as the list branch apply, with retryDelay seconds
                        // as the period.
                        new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, i, cardHolderB, 1), 0L, nearMeFragment.retryDelay * 1000L);

                    }
                    else {

                        cardHolderB.progressBar.setVisibility(View.INVISIBLE);
                        cardHolderB.depthText.setVisibility(View.VISIBLE);
                        cardHolderB.flagView.setVisibility(View.VISIBLE);
                        cardHolderB.depthText.setText(((Earthquake)this.items.get(i)).iso3);
                        cF2 = cardHolderB.flagView;
                        cF2.setCountryCode(((Earthquake)this.items.get(i)).iso);

                    }
                    cardHolderB.itemView.setOnClickListener(new ResultClickListener(this, i, 1));
                    cardHolderB.itemView.setOnLongClickListener(new ResultLongClickListener(this, i, 1));

                }
                return;
            case 2:
                // Search is itself the activity, so it is passed straight in as the context.
                final EarthquakeViewHolder2 viewHolder2 = (EarthquakeViewHolder2) holder;
                viewHolder2.setIsRecyclable(false);
                final Search search = (Search) this.host;
                if (search.milesSystem) {

                    str = QuakeUtils.kmToMiles(((Earthquake) this.items.get(i)).title);

                }
                else {

                    str = ((Earthquake)this.items.get(i)).title;

                }
                final String[] split = str.split(" Of ");
                if (split.length >= 2) {

                    viewHolder2.nameView.setText(split[0] + " Of");
                    viewHolder2.distanceView.setText(split[1]);

                }
                else {

                    viewHolder2.nameView.setText(search.getString(R.string.unknown));
                    viewHolder2.distanceView.setText(str);

                }
                if (QuakeUtils.isFarsiLanguage(search)) {

                    setText = viewHolder2.depthView;
                    setText.setText(QuakeUtils.toPersianDigits(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3)));

                }
                else {

                    setText = viewHolder2.depthView;
                    setText.setText(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3));

                }
                if (((Earthquake)this.items.get(i)).magnitude < 4.0) {

                    viewHolder2.depthView.setBackground(search.getResources().getDrawable(R.drawable.circle_green));

                }
                else if (((Earthquake)this.items.get(i)).magnitude >= 4.0 && ((Earthquake)this.items.get(i)).magnitude < 5.0) {

                    viewHolder2.depthView.setBackground(search.getResources().getDrawable(R.drawable.circle_orange));

                }
                else if (((Earthquake)this.items.get(i)).magnitude >= 5.0) {

                    viewHolder2.depthView.setBackground(search.getResources().getDrawable(R.drawable.circle_red));

                }
                if (QuakeUtils.isFarsiLanguage(search)) {

                    viewHolder2.timeView.setText(QuakeUtils.formatRelativeDate(search, ((Earthquake)this.items.get(i)).time));

                }
                else {

                    viewHolder2.timeView.setText(QuakeUtils.formatDateTime(search, ((Earthquake)this.items.get(i)).time));

                }
                // This branch alone tolerates a null country and treats it like an empty one.
                if (((Earthquake)this.items.get(i)).country != null && !((Earthquake)this.items.get(i)).country.isEmpty()) {

                    viewHolder2.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder2.magnitudeView.setVisibility(View.VISIBLE);
                    viewHolder2.flagView.setVisibility(View.VISIBLE);
                    viewHolder2.magnitudeView.setText(((Earthquake)this.items.get(i)).iso3);
                    final FlagImageView flagView = viewHolder2.flagView;
                    final Object item = this.items.get(i);

                    final Earthquake earthquake = (Earthquake)item;

                    flagView.setCountryCode(earthquake.iso);

                }
                else {

                    // The period is refreshSeconds, which must be positive for
                    // scheduleAtFixedRate.
                    new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, i, viewHolder2, 2), 0L, search.unusedCount * 1000L);

                }
                viewHolder2.itemView.setOnClickListener(new ResultClickListener(this, i, 2));
                viewHolder2.itemView.setOnLongClickListener(new ResultLongClickListener(this, i, 2));
                return;
            default:
                // Type 3 and any other value land here and require a SettingsFragment owner.
                final FlagViewHolder flagViewHolder = (FlagViewHolder) holder;
                flagViewHolder.setIsRecyclable(false);
                final SettingsFragment settingsFragment = (SettingsFragment) this.host;
                TextView setText2;
                if (settingsFragment.useMiles) {

                    str = QuakeUtils.kmToMiles(((Earthquake) this.items.get(i)).title);

                }
                else {

                    str = ((Earthquake)this.items.get(i)).title;

                }
                strings = str.split(" Of ");
                if (strings.length >= 2) {

                    final String s2 = strings[0];
                    final StringBuilder sb8 = new StringBuilder();
                    sb8.append(s2);
                    sb8.append(" Of");
                    flagViewHolder.titleView.setText(sb8.toString());
                    setText2 = flagViewHolder.subtitleView;
                    setText2.setText(strings[1]);

                }
                else {

                    flagViewHolder.titleView.setText(settingsFragment.getString(R.string.unknown));
                    flagViewHolder.subtitleView.setText(str);

                }
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(settingsFragment.getActivity()))) {

                    final TextView magnitudeView = flagViewHolder.magnitudeView;
                    magnitudeView.setText(QuakeUtils.toPersianDigits(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3)));

                }
                else {

                    final TextView magnitudeView2 = flagViewHolder.magnitudeView;
                    magnitudeView2.setText(((Earthquake)this.items.get(i)).magnitude.toString().substring(0, 3));

                }
                if (((Earthquake)this.items.get(i)).magnitude < 4.0) {

                    flagViewHolder.magnitudeView.setBackground(settingsFragment.getResources().getDrawable(R.drawable.circle_green));

                }
                else if (((Earthquake)this.items.get(i)).magnitude >= 4.0 && ((Earthquake)this.items.get(i)).magnitude < 5.0) {

                    flagViewHolder.magnitudeView.setBackground(settingsFragment.getResources().getDrawable(R.drawable.circle_orange));

                }
                else if (((Earthquake)this.items.get(i)).magnitude >= 5.0) {

                    flagViewHolder.magnitudeView.setBackground(settingsFragment.getResources().getDrawable(R.drawable.circle_red));

                }
                // getActivity is checked here and then passed unchecked to the date formatters
                // below.
                if (QuakeUtils.isFarsiLanguage(Objects.requireNonNull(settingsFragment.getActivity()))) {

                    setText2 = flagViewHolder.depthView;
                    setText2.setText(QuakeUtils.formatRelativeDate(settingsFragment.getActivity(), ((Earthquake)this.items.get(i)).time));

                }
                else {

                    setText2 = flagViewHolder.depthView;
                    setText2.setText(QuakeUtils.formatDateTime(settingsFragment.getActivity(), ((Earthquake)this.items.get(i)).time));

                }
                if (((Earthquake)this.items.get(i)).country.isEmpty()) {

                    new Timer().scheduleAtFixedRate(new EarthquakeLookupTask(this, i, flagViewHolder, 3), 0L, settingsFragment.refreshPeriod * 1000L);

                }
                else {

                    flagViewHolder.progressBar.setVisibility(View.INVISIBLE);
                    flagViewHolder.timeView.setVisibility(View.VISIBLE);
                    flagViewHolder.flagView.setVisibility(View.VISIBLE);
                    flagViewHolder.timeView.setText(((Earthquake)this.items.get(i)).iso3);
                    cF = flagViewHolder.flagView;
                    cF.setCountryCode(((Earthquake)this.items.get(i)).iso);

                }
                flagViewHolder.itemView.setOnClickListener(new ResultClickListener(this, i, 3));
                flagViewHolder.itemView.setOnLongClickListener(new ResultLongClickListener(this, i, 3));
                return;

        }

    }

    /**
     * viewType is ignored. All four types inflate the same card layout and differ only in which
     * holder field each view id fills. For case 0, card_title is the title, card_subtitle_upper
     * the subtitle, earthquake_time the magnitude, card_subtitle_lower the date and card_cc the
     * country label.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        switch (this.type) {
            case 0:
                // attachToRoot is false because RecyclerView adds the row to its parent itself.
                final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final EarthquakeViewHolder viewHolder = new EarthquakeViewHolder(inflate);
                final CardView cardView = (CardView) inflate.findViewById(R.id.card_view);
                viewHolder.titleText = (TextView) inflate.findViewById(R.id.card_title);
                viewHolder.subtitleText = (TextView) inflate.findViewById(R.id.card_subtitle_upper);
                viewHolder.timeText = (TextView) inflate.findViewById(R.id.earthquake_time);
                viewHolder.magnitudeText = (TextView) inflate.findViewById(R.id.card_subtitle_lower);
                viewHolder.flagImage = (FlagImageView) inflate.findViewById(R.id.flag_image);
                viewHolder.depthText = (TextView) inflate.findViewById(R.id.card_cc);
                viewHolder.magnitudeBar = (ProgressBar) inflate.findViewById(R.id.progressBar);
                return viewHolder;
            case 1:
                final View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final EarthquakeCardHolderB cardHolderB = new EarthquakeCardHolderB(inflate2);
                final CardView cardView2 = (CardView) inflate2.findViewById(R.id.card_view);
                cardHolderB.distanceText = (TextView) inflate2.findViewById(R.id.card_title);
                cardHolderB.locationText = (TextView) inflate2.findViewById(R.id.card_subtitle_upper);
                cardHolderB.magnitudeText = (TextView) inflate2.findViewById(R.id.earthquake_time);
                cardHolderB.timeText = (TextView) inflate2.findViewById(R.id.card_subtitle_lower);
                cardHolderB.flagView = (FlagImageView) inflate2.findViewById(R.id.flag_image);
                cardHolderB.depthText = (TextView) inflate2.findViewById(R.id.card_cc);
                cardHolderB.progressBar = (ProgressBar) inflate2.findViewById(R.id.progressBar);
                return cardHolderB;
            case 2:
                final View inflate3 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final EarthquakeViewHolder2 viewHolder2 = new EarthquakeViewHolder2(inflate3);
                final CardView cardView3 = (CardView) inflate3.findViewById(R.id.card_view);
                viewHolder2.nameView = (TextView) inflate3.findViewById(R.id.card_title);
                viewHolder2.distanceView = (TextView) inflate3.findViewById(R.id.card_subtitle_upper);
                viewHolder2.depthView = (TextView) inflate3.findViewById(R.id.earthquake_time);
                viewHolder2.timeView = (TextView) inflate3.findViewById(R.id.card_subtitle_lower);
                viewHolder2.flagView = (FlagImageView) inflate3.findViewById(R.id.flag_image);
                viewHolder2.magnitudeView = (TextView) inflate3.findViewById(R.id.card_cc);
                viewHolder2.progressBar = (ProgressBar) inflate3.findViewById(R.id.progressBar);
                return viewHolder2;
            default:
                final View inflate4 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earthquake_card_layout, viewGroup, false);
                final FlagViewHolder flagViewHolder = new FlagViewHolder(inflate4);
                final CardView cardView4 = (CardView) inflate4.findViewById(R.id.card_view);
                flagViewHolder.titleView = (TextView) inflate4.findViewById(R.id.card_title);
                flagViewHolder.subtitleView = (TextView) inflate4.findViewById(R.id.card_subtitle_upper);
                flagViewHolder.magnitudeView = (TextView) inflate4.findViewById(R.id.earthquake_time);
                flagViewHolder.depthView = (TextView) inflate4.findViewById(R.id.card_subtitle_lower);
                flagViewHolder.flagView = (FlagImageView) inflate4.findViewById(R.id.flag_image);
                flagViewHolder.timeView = (TextView) inflate4.findViewById(R.id.card_cc);
                flagViewHolder.progressBar = (ProgressBar) inflate4.findViewById(R.id.progressBar);
                return flagViewHolder;
        }
    }

    /**
     * Each constructor fixes type from the owner's class. The notify call runs before any observer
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
     * A settings owner gets type 3, which the default branches serve.
     */
    public EarthquakeAdapter(final SettingsFragment settingsFragment, final ArrayList<Earthquake> list) {
        super();
        this.type = 3;
        this.host = settingsFragment;
        this.items = list;
        this.notifyDataSetChanged();
    }

    public EarthquakeAdapter(final NearMeFragment nearMeFragment, final ArrayList<Earthquake> list) {
        super();
        this.type = 1;
        this.host = nearMeFragment;
        this.items = list;
        this.notifyDataSetChanged();
    }

    public EarthquakeAdapter(final Search search, final ArrayList<Earthquake> list) {
        super();
        this.type = 2;
        this.host = search;
        this.items = list;
        this.notifyDataSetChanged();
    }
}
