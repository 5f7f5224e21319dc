// Stand-in for the font helper of the Persian range date picker (a library not served here).
package persiandatepicker;

import android.content.Context;
import android.graphics.Typeface;

public final class Fonts {
    public static Typeface defaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
