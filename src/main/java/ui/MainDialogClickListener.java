package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Main;
import util.PreferenceUtils;

/**
 * Main's dialog buttons. 0 rate: opens the store page and never asks again. 1 later and 4 cancel:
 * close the dialog. 2 update: opens the store page and closes the app, as the update is forced.
 * 3 ok on the notification-permission dialog: opens the app's notification settings, whose result
 * Main.onActivityResult handles.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final Main activity;
    public final int kind;

    public MainDialogClickListener(Main activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                PreferenceUtils.putBoolean(this.activity.prefs, "appRateShown", true);
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QuakeUtils.appStoreLink)));
                break;

            case 2:
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QuakeUtils.appStoreLink)));
                this.activity.finish();
                break;

            case 3:
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.activity.getPackageName());
                this.activity.startActivityForResult(intent, this.activity.notificationRequestCode);
                break;

            default:
                dialog.dismiss();
                break;
        }
    }
}
