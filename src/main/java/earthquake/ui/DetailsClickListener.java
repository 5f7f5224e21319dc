/*
 * Handles clicks on a Details screen. The action code fixed at construction picks what happens:
 * request location permissions, blink a view and return to the main screen, share a text summary
 * of the quake, restart the update timers once, confirm opening the source page, alternate the
 * message shown on the map, or open the system location settings. All state that is read or
 * changed lives on the Details instance, so this listener keeps none of its own.
 */
package earthquake.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.util.Timer;

import androidx.appcompat.app.AlertDialog;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Details;
import compat.PermissionHelper;
import reporting.ErrorReporter;

public final class DetailsClickListener implements View.OnClickListener {

    /**
     * Codes 0 to 5 each have their own branch, and code 6 and any other value both open the
     * location settings.
     */
    public final int action;
    public final Details details;

    public DetailsClickListener(Details details, int action) {
        this.action = action;
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        Details details = this.details;
        switch (action) {
            case 0:
                // Asks for fine and coarse location together, so the result comes back to the
                // Details screen once, under its PERMISSION_REQUEST_CODE.
                PermissionHelper.requestPermissions(details, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, details.PERMISSION_REQUEST_CODE);
                break;
            case 1: {
                // Blinks a view on the screen before exitToMain leaves it.
                QuakeUtils.blinkView(details.findViewById(2131296490));
                details.exitToMain();
                break;
            }
            case 2: {
                QuakeUtils.blinkView(details.findViewById(2131296491));
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareText = details.title + "\n" + details.getString(2131820826) + ": " + details.magnitudeLabel.getText() + "\n" + details.getString(2131820629) + ": " + details.depthLabel.getText() + "\n" + details.getString(2131820677) + ": \u200e" + details.coordinatesLabel.getText() + "\n" + details.getString(2131820864) + ": \u200e" + details.timeLabel.getText() + "\n\n" + details.getString(2131820584) + "\n" + details.getString(2131820638) + "\n" + ("https://play.google.com/store/apps/details?id=" + details.getPackageName());
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, details.getString(2131820584));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // createChooser makes the user pick a receiving app on each share, and its title
                // is two strings joined by a space.
                details.startActivity(Intent.createChooser(intent, details.getString(2131820854) + " " + details.getString(2131820637)));
                break;
            }
            case 3:
                // Runs once, because later clicks see hasDistanceChanged set and do nothing. The
                // handler's pending callbacks and each old timer are stopped in separate try
                // blocks, so a missing one does not block the rest. Then a 50 ms update timer and
                // a 10 ms retry timer start, with redrawCount at 0.
                if (!details.hasDistanceChanged) {
                    try {
                        details.handler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        details.updateTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        details.pollTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    details.hasDistanceChanged = true;

                    try {
                        details.redrawCount = 0;
                        details.updateTimer = new Timer();
                        // A delay of 0 runs the first update at once, then it repeats every 50 ms
                        // on the Timer's own background thread.
                        details.updateTimer.scheduleAtFixedRate(new DetailsUpdateTask(details, 0), 0, 50);
                    }
                    catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }

                    // Created outside the try above, so the retry timer still starts even if the
                    // update timer could not be scheduled.
                    details.retryTimer = new Timer();
                    details.retryTimer.scheduleAtFixedRate(new DetailsUpdateTask(details, 1), 0, 10);
                }
                break;
            case 4:
                // Without a detailUrl there is no page to open, so a long toast is shown instead
                // of the dialog.
                if (details.detailUrl != null) {
                    AlertDialog dialog = new AlertDialog.Builder(details, 2131886390).create();
                    dialog.setTitle(details.getString(2131820620));
                    dialog.setMessage(details.getString(2131820646));

                    // Positive opens the source page, negative only closes the dialog.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, details.getString(2131820818), new DialogClickListener(0, details));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, details.getString(2131820594), new DismissClickListener(0));

                    dialog.show();
                } else {
                    Toast.makeText(details.getApplicationContext(), details.getString(2131820804), Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                if (details.isMapReady) {
                    // attempts acts as a toggle. From 0 a click shows the fixed string and sets 1;
                    // from 1 it shows pendingMessage and sets 2; from 2 the fixed string again and
                    // back to 1. Clicks therefore alternate fixed, pending, fixed and so on. Any
                    // other value changes nothing, and no branch runs until isMapReady is true.
                    int attempts = details.attempts;
                    if (attempts == 0) {
                        details.showMessage(details.getString(2131820637));
                        details.attempts = 1;
                    } else if (attempts == 1) {
                        details.showMessage(details.pendingMessage);
                        details.attempts = 2;
                    } else if (attempts == 2) {
                        details.showMessage(details.getString(2131820637));
                        details.attempts = 1;
                    }
                }
                break;
            case 6: {
                details.getClass();
                // The settings screen's return reaches Details under
                // LOCATION_SETTINGS_REQUEST_CODE.
                details.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), details.LOCATION_SETTINGS_REQUEST_CODE);
                break;
            }
            default: {
                details.getClass();
                details.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), details.LOCATION_SETTINGS_REQUEST_CODE);
                break;
            }
        }
    }
}
