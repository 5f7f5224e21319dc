/*
 * Shows the about screen. It first applies either the stored manual language or the system
 * language, then inflates the layout, falling back to a lighter layout if inflation runs out of
 * memory. Next it starts fade-in animations on each section and a rotation of the icon circle that
 * keeps repeating. The version label is filled from the package manager. The info button's expand
 * and collapse behaviour is handed to ToggleInfoListener, which receives this activity together
 * with the text, button, back bar and scroll container it works on.
 */
package me.belmenix.earthquaketracker;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import androidx.appcompat.app.AppCompatActivity;

import earthquake.ui.ToggleInfoListener;

import app.quake.QuakeUtils;

import reporting.ErrorReporter;

public class About extends AppCompatActivity {

    /**
     * Reset to false in each onCreate, and this class never changes it afterwards. The activity
     * itself is passed to ToggleInfoListener.
     */
    public boolean isExpanded;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("ZamyadEarthquakeTracker", MODE_PRIVATE);

        // A manual choice always wins. Otherwise the system language is applied only when it
        // differs from the stored ManualLanguage, which defaults to "en". For example, with no
        // saved prefs a system language of "fa" differs from "en", so "fa" is set; a system
        // language of "en" matches, so no locale call is made.
        if(prefs.getBoolean("ManualLanguageStatus", false)) {
            QuakeUtils.setActivityLocale(About.this, prefs.getString("ManualLanguage", "en"));
        }else{
            if(!Resources.getSystem().getConfiguration().locale.getLanguage().equals(prefs.getString("ManualLanguage", "en"))) {
                QuakeUtils.setActivityLocale(About.this, Resources.getSystem().getConfiguration().locale.getLanguage());
            }
        }
        try {
            // An OutOfMemoryError while inflating the full layout is caught, and the light layout
            // is used instead so the screen still opens.
            setContentView(R.layout.activity_about);
        }catch (OutOfMemoryError e) {
            setContentView(R.layout.activity_about_light);
        }
        // Started after the layout is set and before the version lookup below, which may report to
        // it.
        ErrorReporter.getInstance().start();

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets, so content can sit
        // under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        //Icon circle animation
        final ImageView iconCircle = findViewById(R.id.linear_circle);
        // Each turn is 360 degrees over 15000 ms. The linear interpolator keeps the speed
        // constant, so there is no easing pause where one turn hands over to the next.
        iconCircle.animate().rotationBy(360).withEndAction(new IconSpin(iconCircle)).setDuration(15000).setInterpolator(new LinearInterpolator()).start();

        //Logo animation
        YoYo.with(Techniques.FadeIn).duration(500).repeat(0).playOn(findViewById(R.id.logoImage));
        //App name animation
        YoYo.with(Techniques.FadeIn).duration(500).repeat(0).playOn(findViewById(R.id.appName));
        //Description animation
        YoYo.with(Techniques.FadeIn).duration(1500).repeat(0).playOn(findViewById(R.id.description));
        //Tagline animation
        YoYo.with(Techniques.FadeIn).duration(1500).repeat(0).playOn(findViewById(R.id.tagline));
        //Credit icon circle animation
        YoYo.with(Techniques.FadeIn).duration(1000).repeat(0).playOn(findViewById(R.id.credit_icon_circle));
        //Credit animation
        YoYo.with(Techniques.FadeIn).duration(1500).repeat(0).playOn(findViewById(R.id.credit));
        //Developer animation
        YoYo.with(Techniques.FadeIn).duration(1500).repeat(0).playOn(findViewById(R.id.developer));

        //Version animation
        final TextView version = findViewById(R.id.version);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText("v " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // INVISIBLE rather than GONE, so the label keeps its space and the layout does not
            // shift when the package lookup fails.
            version.setVisibility(View.INVISIBLE);
            ErrorReporter.getInstance().report(e);
        }
        YoYo.with(Techniques.FadeIn).duration(500).repeat(0).playOn(version);

        //Back to home animation
        final LinearLayout backToHome = findViewById(R.id.backToHome);
        YoYo.with(Techniques.FadeIn).duration(500).repeat(0).playOn(backToHome);

        //Back to home button
        findViewById(R.id.backBtn).setOnClickListener(view -> finish());

        //Infos button
        //Define button and info text
        isExpanded = false; //Define expanded option
        final ScrollView scrollViewContainer = findViewById(R.id.scrollViewContainer);
        final TextView infoText = findViewById(R.id.infoTxt);
        ImageButton infoButton = findViewById(R.id.infoBtn);
        // The listener gets the views it changes directly, so this method keeps no references to
        // them after it returns.
        infoButton.setOnClickListener(new ToggleInfoListener(About.this, infoText, infoButton, backToHome, scrollViewContainer));
    }

    /** Starts the next turn of the icon circle when one ends, so it keeps spinning. */
    private static final class IconSpin implements Runnable {
        private final ImageView icon;

        IconSpin(ImageView icon) {
            this.icon = icon;
        }

        @Override
        public void run() {
            // Passing this same Runnable as the end action queues the next 15000 ms turn each time
            // one finishes, so the spin continues with no counter or stop condition.
            icon.animate().rotationBy(360).withEndAction(this).setDuration(15000).setInterpolator(new LinearInterpolator()).start();
        }
    }
}
