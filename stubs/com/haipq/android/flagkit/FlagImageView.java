package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Stand-in for the flag image library, which is not served here and whose flag art is not drawn
 * here. It shows the country code it holds as text on a solid grey background.
 */
public class FlagImageView extends ImageView {
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String countryCode = "";

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(0xFF607D8B);
        text.setColor(0xFFFFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode == null ? "" : countryCode.toUpperCase(Locale.ROOT);
        setContentDescription(this.countryCode);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, background);
        text.setTextSize(height * 0.5f);
        float baseline = height / 2f - (text.descent() + text.ascent()) / 2f;
        canvas.drawText(countryCode, width / 2f, baseline, text);
    }
}
