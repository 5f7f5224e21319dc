package com.scwang.wave;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the wave header library, which is not served here. It draws no waves: it is a
 * solid band in the primary colour, unless the layout gives it a background.
 */
public class MultiWaveHeader extends FrameLayout {
    private static final int BAND_COLOR = 0xFF1565C0;

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(BAND_COLOR);
        }
    }
}
