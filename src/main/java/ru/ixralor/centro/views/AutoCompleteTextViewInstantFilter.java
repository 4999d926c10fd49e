/*
 * Opens the suggestion list the moment the field is entered, without waiting for a typed
 * threshold. enoughToFilter always returns true. Both gaining focus and a click call
 * showInstantDropDown, which refilters with an empty string and shows the popup.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that filters with no typed text at all: as soon as it gets focus or a
 * click, the drop-down shows every item of the adapter (whatever text the field shows), and it
 * narrows them as letters are typed.
 */
public class AutoCompleteTextViewInstantFilter extends AutoCompleteTextView {

    public AutoCompleteTextViewInstantFilter(Context context) {
        super(context);
    }

    public AutoCompleteTextViewInstantFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextViewInstantFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        // An empty text is enough: every item passes the filter.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            showInstantDropDown();
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // A click on a field that already has focus causes no focus change, so this path reopens
        // the list, e.g. after it was dismissed.
        showInstantDropDown();
        return result;
    }

    /**
     * The filter needs an adapter; before one is set there is nothing to show. An empty text lets
     * every item through.
     */
    private void showInstantDropDown() {
        // A view not yet attached to a window has no token to anchor the popup to.
        if (getAdapter() != null && getWindowToken() != null) {
            performFiltering("", 0);
            showDropDown();
        }
    }
}
