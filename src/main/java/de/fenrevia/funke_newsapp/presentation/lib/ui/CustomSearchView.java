/*
 * Wraps an inflated EditText in a FrameLayout and passes its events to a single
 * OnQueryTextListener. Every keystroke goes out as onQueryTextChange. The keyboard search action
 * or an Enter key-down goes through submit to onQueryTextSubmit, and focus changes go to
 * onFocusChanged. setQuery writes text into the field and can submit it as well. The listener can
 * be set or replaced at any time; until then, all events are dropped.
 */
package de.fenrevia.funke_newsapp.presentation.lib.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import de.fenrevia.funke_newsapp.R;

/**
 * Search field that reports its text, its submits and its focus to one listener.
 */
public class CustomSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        void onFocusChanged(boolean hasFocus);
    }

    private final EditText searchEditText;
    private OnQueryTextListener onQueryTextListener;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view puts the layout inside it, so findViewById below searches that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.custom_search_view, this, true);
        searchEditText = findViewById(R.id.search_edit_text);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener may still be null when text arrives, for example while the layout
                // is restored, so every callback checks for it.
                if (onQueryTextListener != null) {
                    // The listener's boolean result is ignored; the text change goes ahead either
                    // way.
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The search key of the keyboard submits the current text.
        searchEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // A hardware Enter produces both a down and an up event. Only the down event submits,
            // so one key press sends one query.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                submit();
                // Returning true consumes the action, so the keyboard does not run its own default
                // for it.
                return true;
            }
            // Other actions, such as Done or Next, return false and keep their default handling.
            return false;
        });
        searchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (onQueryTextListener != null) {
                onQueryTextListener.onFocusChanged(hasFocus);
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setQueryHint(CharSequence hint) {
        searchEditText.setHint(hint);
    }

    public CharSequence getQueryHint() {
        return searchEditText.getHint();
    }

    /**
     * Puts the query into the field and, with submit, hands it on as if the reader had sent it.
     */
    public void setQuery(CharSequence query, boolean submit) {
        // setText fires the TextWatcher, so the listener gets onQueryTextChange with the new text
        // before any submit below.
        searchEditText.setText(query);
        // Puts the cursor after the last character. length() is 0 for empty text, which is still a
        // valid position.
        searchEditText.setSelection(searchEditText.length());
        if (submit) {
            submit();
        }
    }

    private void submit() {
        if (onQueryTextListener != null) {
            // The submitted text is read from the field at this moment, and the listener's boolean
            // result is ignored.
            onQueryTextListener.onQueryTextSubmit(searchEditText.getText().toString());
        }
    }
}
