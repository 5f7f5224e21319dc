package earthquake.ui;

import com.google.android.gms.internal.ads.Qg;
import com.google.android.gms.internal.ads.dw;

import app.quake.ChainedCallback;

import callbacks.AnimationCallback;

import me.belmenix.earthquaketracker.Details;

/**
 * Both kinds run the same animation and differ only in the ChainedCallback code passed on, 8 or 9.
 */
public final class RetryCallback implements AnimationCallback {
    public final int kind;
    public final MapReadyCallback holder;

    public RetryCallback(MapReadyCallback holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    /**
     * A cancelled animation does nothing, so the chain stops there.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0:
                try {
                    Details d = this.holder.details;
                    // The second argument is the current camera zoom minus zoomLevel, e.g. 12 - 2
                    // = 10.
                    d.interstitialHelper.animateTo(
                            dw.z(d.mapBounds.getPosition(), d.interstitialHelper.getCameraState().zoom - d.zoomLevel),
                            d.adDelayMs, new ChainedCallback(8, this));
                    return;
                } catch (Exception e) {
                    Qg.s(e, e);
                    return;
                }
            default:
                try {
                    Details d = this.holder.details;
                    d.interstitialHelper.animateTo(
                            dw.z(d.mapBounds.getPosition(), d.interstitialHelper.getCameraState().zoom - d.zoomLevel),
                            d.adDelayMs, new ChainedCallback(9, this));
                    return;
                } catch (Exception e) {
                    Qg.s(e, e);
                    return;
                }
        }
    }
}
