/*
 * Shows the restart layout, then after 2000 ms runs ActionRunner with code 0 on the main thread.
 * Back is ignored, so the screen cannot be left before that runs.
 */
package me.belmenix.earthquaketracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import earthquake.ui.ActionRunner;

public class Restart extends AppCompatActivity {

    public final int redirectDelaySeconds = 2;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restart);

        //Define handler
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new ActionRunner(0, Restart.this),
                redirectDelaySeconds * 1000L //After 2 seconds
        );
    }

    //Fully neutralize back button
    @Override
    public final void onBackPressed() {

    }
}
