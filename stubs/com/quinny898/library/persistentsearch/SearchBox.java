/*
 * Stand-in for the persistent search library's SearchBox, which no registry serves: a one-line
 * text box that hands its term to SearchListener.onSearch when the keyboard's search action is
 * pressed. Only the members the app calls.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class SearchBox extends EditText {

    private SearchListener listener;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Voice input is not part of this stand-in. */
    public void enableVoiceRecognition(Activity activity) {
    }

    /**
     * Shown as the hint here, whereas the library's SearchBox puts it on a separate logo label.
     */
    public void setLogoText(String text) {
        setHint(text);
    }

    public void setLogoTextColor(int color) {
        setHintTextColor(color);
    }

    public void populateEditText(String text) {
        setText(text);
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (listener != null) {
            listener.onSearch(getText().toString());
        } else {
            super.onEditorAction(actionCode);
        }
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String term);

        void onResultClick(SearchResult result);
    }
}
