// Stand-in for the font helper of the Persian range date picker (a library not served here).
package c5;

import android.content.Context;
import android.graphics.Typeface;

public final class a_2 {
    public static Typeface a(Context context) {
        return Typeface.DEFAULT;
    }
}
