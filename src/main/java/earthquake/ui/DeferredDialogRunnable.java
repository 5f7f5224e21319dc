package earthquake.ui;

import com.google.android.gms.internal.ads.dw;

import java.util.Objects;

import markers.MarkerHandle;

import markers.MarkerSpec;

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
                MarkerSpec spec = new MarkerSpec();
                spec.setPosition(d.mapBounds.getPosition());
                Details details2 = details.details;
                spec.title = details2.getString(2131820634) + " " + details2.gotDistance;
                spec.rotation = 0.0f;
                spec.icon = dw.d(2131165759);
                spec.anchorX = 0.0f;
                spec.anchorY = 0.0f;
                // The spec is stored in adManager first, and addMarker receives that stored spec.
                details.details.adManager = spec;
                MarkerHandle d2 = details2.interstitialHelper.addMarker(details2.adManager);
                // A null marker fails here with NullPointerException before showInfo is reached.
                Objects.requireNonNull(d2);
                d2.showInfo();
                return;
        }
    }
}
