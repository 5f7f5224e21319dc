package earthquake.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses the dialog
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int id;

    public DismissClickListener(int id) {
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Whatever the id, the button closes the dialog.
        dialog.cancel();
    }
}
