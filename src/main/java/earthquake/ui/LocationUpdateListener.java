/*
 * One LocationListener for two screens, picked by kind: 0 treats target as a Details activity, any
 * other value as a NearMeFragment. Both paths save each fix as strings under latestUserLat and
 * latestUserLon. Details also moves its map when one exists; NearMeFragment also resolves the
 * user's country through QuakeFeed and, if it was waiting for a first fix, reloads earthquakes.
 */
package earthquake.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.quake.QuakeFeed;

import compat.PermissionHelper;

import util.PreferenceUtils;

import me.belmenix.earthquaketracker.Details;

public final class LocationUpdateListener implements LocationListener {
    public final int kind;
    public final Object target;

    public LocationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLocationChanged(Location location) {
        switch (this.kind) {
            case 0:
                // A target of the wrong type for kind throws ClassCastException on this cast.
                Details details = (Details) this.target;
                // Coordinates are stored as String.valueOf text, e.g. 35.6892 becomes "35.6892",
                // with one apply per key.
                details.prefs.edit().putString("latestUserLat", String.valueOf(location.getLatitude())).apply();
                details.prefs.edit().putString("latestUserLon", String.valueOf(location.getLongitude())).apply();
                details.cachedLocation = location;
                // The map moves only once map exists; fixes that arrive earlier are
                // just stored.
                if (details.map != null) {
                    details.moveMapTo(location);
                    return;
                }
                return;
            default:
                NearMeFragment fragment = (NearMeFragment) this.target;
                // lastLocation is set before the prefs writes and the country lookup.
                fragment.lastLocation = location;
                fragment.prefs.edit().putString("latestUserLat", String.valueOf(location.getLatitude())).apply();
                fragment.prefs.edit().putString("latestUserLon", String.valueOf(location.getLongitude())).apply();

                // The country lookup runs only when getActivity() is non-null.
                if (fragment.getActivity() != null) {
                    String[] countryNames = new QuakeFeed(fragment.getActivity()).getCountryNames(
                            location.getLatitude(), location.getLongitude(), false);
                    // Only a non-null result with a non-empty first entry replaces userCountry;
                    // otherwise the previous country and its saved value stay.
                    if (countryNames != null && !countryNames[0].isEmpty()) {
                        fragment.userCountry = countryNames[0];
                        fragment.prefs.edit().putString("userCountry", fragment.userCountry).apply();
                        // An exact, case-sensitive match on "Iran" sets irgsStatus to true; no
                        // other country clears it here.
                        if (fragment.userCountry.equals("Iran")) {
                            PreferenceUtils.putBoolean(fragment.prefs, "irgsStatus", true);
                        }
                    }
                }

                // Clearing noLocationData before refreshEarthquakes(true) means only the first fix
                // after a missing location triggers the reload, not every later update.
                if (fragment.noLocationData) {
                    fragment.noLocationData = false;
                    fragment.refreshEarthquakes(true);
                    return;
                }
                return;
        }
    }

    /**
     * Both kinds ignore a provider being disabled.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        switch (this.kind) {
            case 0:
                Details details = (Details) this.target;
                // Without the fine location permission, the permission flow runs instead of
                // reading the last location.
                if (PermissionHelper.checkPermission(details.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    details.loadLastKnownLocation();
                    return;
                } else {
                    details.checkLocationPermission();
                    return;
                }
            default:
                ((NearMeFragment) this.target).setNetworkErrorVisible(false);
                return;
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
