/*
 * Runs the action of one settings-screen button, chosen by type when the listener is built, so one
 * class serves every button. Types 0 to 6 go back, compose an e-mail, share the store link, open
 * the store page, open a page of other apps, open About, or open a donation page; any other type
 * opens a support page. Cases 2, 4, 6 and the default catch a failed start, show a toast and
 * report it.
 */
package earthquake.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Locale;

import reporting.ErrorReporter;
import me.belmenix.earthquaketracker.About;
import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Settings;
import app.quake.QuakeUtils;
import util.PreferenceUtils;

/**
 * Click handler for the buttons of the settings screen
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int type;
    public final Settings settings;

    /**
     * Parameters come in the order settings, type, which is the reverse of the field order.
     */
    public SettingsClickListener(Settings settings, int type) {
        this.type = type;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                {
                    ImageView backButton = settings.findViewById(R.id.backButton);
                    QuakeUtils.blinkView(backButton);
                    settings.goBackToMain();
                    return;
                }
            case 1:
                {
                    // Contact by e-mail
                    Intent selector = new Intent(Intent.ACTION_SENDTO);
                    selector.setData(Uri.parse("mailto:"));
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{QuakeUtils.developerEmail});
                    // The middle word is lowercased with Locale.ROOT so the subject does not
                    // change with locale casing rules, such as the Turkish dotted i.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            settings.getString(2131820852) + " " + settings.getString(2131820574).toLowerCase(Locale.ROOT)
                            + " " + settings.getString(2131820584));
                    // The mailto: SENDTO selector limits the chooser to e-mail apps, while the
                    // SEND intent still carries the address and the subject.
                    emailIntent.setSelector(selector);
                    settings.startActivity(Intent.createChooser(emailIntent, settings.getString(2131820852)));
                    return;
                }
            case 2:
                {
                    // Share the store link
                    String link = PreferenceUtils.concat("https://play.google.com/store/apps/details?id=",
                            settings.getPackageName());
                    // The link is built before the try, so only the intent start is guarded.
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, link);
                        // Wrapping the intent in a chooser lets the user pick the sharing app each
                        // time rather than falling back to a saved default.
                        settings.startActivity(Intent.createChooser(intent,
                                settings.getString(2131820854) + " '" + settings.getString(2131820584) + "'"));
                    } catch (Exception e) {
                        Toast.makeText(settings, settings.getString(2131820804), Toast.LENGTH_LONG).show();
                        ErrorReporter.getInstance().report(e);
                    }
                    return;
                }
            case 3:
                {
                    // Open the store page, falling back to the web page
                    String packageName = settings.getPackageName();
                    try {
                        // The market: scheme needs a store app; without one, startActivity throws
                        // ActivityNotFoundException and the web page for the same package is
                        // opened instead.
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The store page opens as a new document and stays out of the history.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        settings.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        String link = PreferenceUtils.concat("https://play.google.com/store/apps/details?id=",
                                packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        settings.startActivity(intent);
                    }
                    return;
                }
            case 4:
                {
                    try {
                        settings.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(QuakeUtils.otherAppsUrl)));
                    } catch (Exception e) {
                        Toast.makeText(settings, settings.getString(2131820804), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        ErrorReporter.getInstance().report(e);
                    }
                    return;
                }
            case 5:
                settings.startActivity(new Intent(settings, About.class));
                return;
            case 6:
                {
                    try {
                        // Like case 4 and the default, this is a view intent for a fixed URL, and
                        // any start failure becomes a toast plus a report.
                        settings.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://donate.example/developer")));
                    } catch (Exception e) {
                        Toast.makeText(settings, settings.getString(2131820804), Toast.LENGTH_LONG).show();
                        ErrorReporter.getInstance().report(e);
                    }
                    return;
                }
            default:
                {
                    try {
                        // Any type not listed above lands here, so an unexpected value opens this
                        // support page rather than doing nothing.
                        settings.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://support.example/developer")));
                    } catch (Exception e) {
                        Toast.makeText(settings, settings.getString(2131820804), Toast.LENGTH_LONG).show();
                        ErrorReporter.getInstance().report(e);
                    }
                    return;
                }
        }
    }
}
