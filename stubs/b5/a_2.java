// Stand-in for the Persian range date picker dialog (a library not served here): a plain Dialog
// holding the fields Search sets. The search screen picks its range in the Material picker.
package b5;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import c5.b_2;

public class a_2 extends Dialog {
    // z: days before today disabled, A: selection mode (2 = range), B: current date,
    // C, D: Gregorian date and time picker shown, s: owner, y: typeface, u: confirm button,
    // E: range listener, F to L: colours
    public boolean z, C, D;
    public int A, F, G, H, I, J, K, L;
    public b_2 B;
    public Context s;
    public Typeface y;
    public View u;
    public Object E;

    public a_2(Context context) {
        super(context);
    }
}
