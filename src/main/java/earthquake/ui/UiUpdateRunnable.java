package earthquake.ui;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

import reporting.ErrorReporter;
import me.belmenix.earthquaketracker.Details;

/**
 * Map updates run on the UI thread for the details screen
 */
public final class UiUpdateRunnable implements Runnable {
    public final int type;
    public final DetailsUpdateTask data;

    public UiUpdateRunnable(DetailsUpdateTask owner, int type) {
        this.type = type;
        this.data = owner;
    }

    @Override
    public final void run() {
        // Type 0 redraws through the owning task. Any other type adds a single marker for the
        // found location.
        if (this.type != 0) {
            Details activity = data.details;
            try {
                MarkerOptions iOptions = new MarkerOptions();
                iOptions.position(activity.mapBounds.getCenter());
                iOptions.title(activity.getString(2131820634) + " " + activity.gotDistance);
                iOptions.rotation(0.0f);
                iOptions.icon(BitmapDescriptorFactory.fromResource(2131165759));
                // Anchors of 0 pin the icon's top-left corner to the point, unlike the centered
                // markers elsewhere.
                iOptions.anchor(0.0f, 0.0f);
                // The options are kept on the activity before addMarker, so they are stored even
                // if adding fails.
                activity.adManager = iOptions;
                Marker marker = activity.interstitialHelper.addMarker(iOptions);
                // A null marker becomes an exception here, which is reported and closes the
                // screen.
                Objects.requireNonNull(marker);
                marker.showInfoWindow();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                activity.finish();
            }
        } else {
            data.updateUi();
        }
    }
}
