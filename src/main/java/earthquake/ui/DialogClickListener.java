/*
 * Handles a dialog button whose action depends on type, casting owner to the object that action
 * needs. Types 0 and 2 start another screen from the owning activity, 1 and 3 write a boolean
 * preference, 4 turns a switch back on, and any other type only cancels the owner dialog.
 */
package earthquake.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Switch;
import android.widget.Toast;

import reporting.ErrorReporter;
import androidx.appcompat.app.AlertDialog;
import me.belmenix.earthquaketracker.Details;
import me.belmenix.earthquaketracker.Search;
import me.belmenix.earthquaketracker.Settings;

/**
 * Dialog button handler shared by several screens
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    /**
     * Its runtime type depends on type: 0 Details, 1 Search, 2 Settings, 3 SharedPreferences, 4
     * Switch, otherwise AlertDialog. A mismatch throws ClassCastException in onClick.
     */
    public final Object owner;

    public DialogClickListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        switch (this.type) {
            case 0:
                {
                    Details details = (Details) owner;
                    try {
                        // Opens the quake's detail URL in whatever app handles a view intent; if
                        // none is found or the URL fails, a toast is shown and the error is
                        // reported instead.
                        details.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(details.detailUrl)));
                    } catch (Exception e) {
                        Toast.makeText(details.getApplicationContext(), details.getString(2131820804), Toast.LENGTH_LONG)
                            .show();
                        ErrorReporter.getInstance().report(e);
                    }
                    break;
                }
            case 1:
                ((Search) owner).preferences.edit().putBoolean("AdvancedSearchPersianTipShowed", true).apply();
                dialog.cancel();
                break;
            case 2:
                {
                    Context context = (Settings) owner;
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The package: URI names this app, so the system prompt asks to exempt it from
                    // battery optimization.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                    break;
                }
            case 3:
                ((SharedPreferences) owner).edit().putBoolean("BackgroundServicesStatusBatteryWarning", false).apply();
                dialog.cancel();
                break;
            case 4:
                ((Switch) owner).setChecked(true);
                dialog.cancel();
                break;
            default:
                {
                    // The default case cancels owner, not the dialog passed in, so owner must be
                    // the dialog the button belongs to for it to close.
                    Dialog appDialog = (AlertDialog) owner;
                    appDialog.cancel();
                    break;
                }
        }
    }
}
