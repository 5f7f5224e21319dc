/*
 * Changes an icon on the Search screen between two drawables after each edit, one for an empty
 * field and the other for any text. Only afterTextChanged does any work; the other two callbacks
 * are empty.
 */
package earthquake.ui;

import android.text.Editable;
import android.text.TextWatcher;

import me.belmenix.earthquaketracker.Search;

/**
 * kind 0 only swaps leftIcon. Every other kind also stores the text in search.searchText and swaps
 * rightIcon instead.
 */
public final class SearchFieldWatcher implements TextWatcher {
    /**
     * Chooses which icon to change and whether the text is also stored.
     */
    public final int kind;
    public final Search search;

    public SearchFieldWatcher(Search search, int kind) {
        this.kind = kind;
        this.search = search;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                // Only a truly empty field counts as empty; a single space selects the second
                // drawable.
                if (editable.toString().equals("")) {
                     search.leftIcon.setImageDrawable(search.getDrawable(2131165701));
                } else {
                     search.leftIcon.setImageDrawable(search.getDrawable(2131165702));
                }
                break;

            default:
                // The text is stored before the icon changes, so searchText already holds the new
                // value when the icon updates.
                search.searchText = String.valueOf(editable);
                if (editable.toString().equals("")) {
                     search.rightIcon.setImageDrawable(search.getDrawable(2131165701));
                } else {
                     search.rightIcon.setImageDrawable(search.getDrawable(2131165702));
                }
                break;

        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
