package earthquake.ui;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

import me.belmenix.earthquaketracker.Details;

/**
 * kind 0 calls applyMode on the holder. Any other kind adds a titled marker at the mapBounds
 * position and opens its info window.
 */
public final class DeferredDialogRunnable implements Runnable {
    public final int kind;
    public final CountdownTask holder;

    public DeferredDialogRunnable(CountdownTask holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.holder.applyMode();
                return;
            default:
                CountdownTask countdown = this.holder;
                MapReadyCallback details = countdown.owner;
                Details d = details.details;
                MarkerOptions spec = new MarkerOptions();
                spec.position(d.mapBounds.getCenter());
                Details details2 = details.details;
                spec.title(details2.getString(2131820634) + " " + details2.gotDistance);
                spec.rotation(0.0f);
                spec.icon(BitmapDescriptorFactory.fromResource(2131165759));
                spec.anchor(0.0f, 0.0f);
                // The spec is stored in adManager first, and addMarker receives that stored spec.
                details.details.adManager = spec;
                Marker d2 = details2.interstitialHelper.addMarker(details2.adManager);
                // A null marker fails here with NullPointerException before showInfo is reached.
                Objects.requireNonNull(d2);
                d2.showInfoWindow();
                return;
        }
    }
}
