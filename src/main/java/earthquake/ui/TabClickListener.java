package earthquake.ui;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

import compat.PermissionHelper;

/**
 * Click handler for NearMeFragment. 0 to 3 pick the day tabs 1 to 4 (a tab with no quakes ignores
 * the tap), 4 asks for the location permission (the answer reaches the fragment through Main), 5
 * opens the system location settings, 6 jumps to the top, 7 to the end, and any other value jumps
 * to the top and hides the new-quake button.
 */
public final class TabClickListener implements View.OnClickListener {

    public final NearMeFragment fragment;
    public final int kind;

    public TabClickListener(NearMeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int[] counts = {fragment.totalCount, fragment.todayCount, fragment.yesterdayCount, fragment.olderCount};
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (counts[kind] != 0) {
                    fragment.selectFilter(kind + 1, false);
                    fragment.updateList(false, true);
                }
                break;
            case 4:
                if (fragment.getActivity() != null) {
                    PermissionHelper.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, fragment.permissionRequestCode);
                }
                break;
            case 5:
                fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), fragment.locationSettingsRequestCode);
                break;
            case 6:
                fragment.scrollToTop();
                break;
            case 7:
                YoYo.with(Techniques.FadeIn).duration(fragment.animationDuration * 2L).repeat(0).playOn(fragment.recyclerView);
                fragment.recyclerView.scrollToPosition(Objects.requireNonNull(fragment.recyclerView.getAdapter()).getItemCount() - 1);
                fragment.setUpButtonVisible(false);
                fragment.setDownButtonVisible(false);
                break;
            default:
                fragment.scrollToTop();
                fragment.hideNewButton();
                break;
        }
    }
}
