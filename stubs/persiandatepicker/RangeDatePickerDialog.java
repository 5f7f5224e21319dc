// Stand-in for the Persian range date picker dialog (a library not served here): a plain Dialog
// holding the fields Search sets. The search screen picks its range in the Material picker.
package persiandatepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

public class RangeDatePickerDialog extends Dialog {
    // F to L: colours of the dialog's parts
    public boolean pastDaysDisabled, gregorianDateShown, timePickerShown;
    public int selectionMode, F, G, H, I, J, K, L;
    public PersianCalendar currentDate;
    public Context owner;
    public Typeface typeface;
    public View confirmButton;
    public Object rangeListener;

    public RangeDatePickerDialog(Context context) {
        super(context);
    }
}
