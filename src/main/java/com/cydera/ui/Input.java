/*
 * An EditText that reports editing events to optional listeners. It reports text after each edit,
 * the done, send and search editor actions, backspace, and gaining or losing focus. Backspace is
 * caught at the input connection in two forms: a one-character delete before the cursor, and a
 * released delete key. This covers keyboards that send text commands as well as those that send
 * key events. The background type and tint come from styled attributes, and setting a background
 * resource keeps the current padding.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

public class Input extends EditText {

    /**
     * Each listener may be null, and each callback checks for null before calling it.
     */
    protected ActionListener actionListener;
    protected TextChangeListener textListener;
    protected FocusListener focusListener;

    public Input(Context context) {
        this(context, null);
    }

    public Input(Context context, AttributeSet attrs) {
        // Passing the platform edit text style keeps the standard EditText look when no style is
        // given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public Input(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textListener != null) {
                    // A null editable is passed on as null text, not as an empty string.
                    textListener.onTextChange(editable == null ? null : editable.toString());
                }
            }
        });

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and send both count as enter. Search gets its own callback, and other
                // actions are not reported.
                if (actionListener != null && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND)) {
                    actionListener.onEnter();
                }

                if (actionListener != null && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    actionListener.onSearch();
                }

                // Returning false leaves the platform's default handling of the action in place.
                return false;
            }
        });

        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);
        setBackgroundType(a.getInt(AppResources.StyleableIds.com_cydera_ui_input, 0));
        setColoringBackground(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringBackground, 0));
        a.recycle();
    }

    @SuppressWarnings("unused")
    public Input setActionListener(ActionListener listener) {
        actionListener = listener;
        return this;
    }

    @SuppressWarnings("unused")
    public Input setFocusListener(FocusListener listener) {
        focusListener = listener;
        return this;
    }

    @SuppressWarnings("unused")
    public Input setColoringBackground(int color) {
        if (color != 0) {
            // Zero leaves the background untinted. mutate() limits the filter to this field's
            // drawable.
            getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        return this;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Keyboards that send backspace as text deletion ask to delete exactly one
                // character before the cursor. Larger deletions are not reported.
                if (beforeLength == 1 && afterLength == 0) {

                    // backspace
                    if (actionListener != null) {
                        actionListener.onDelete();
                    }
                }
                // The listener is only notified; the deletion itself still goes through.
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only ACTION_UP is checked, so each key press is reported once rather than on
                // both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (actionListener != null) {
                        actionListener.onDelete();
                    }
                }
                return super.sendKeyEvent(event);
            }
        };
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focusListener != null) {
            if (focused) {
                focusListener.onFocusGained();
            } else {
                focusListener.onFocusLost();
            }
        }
    }

    @SuppressWarnings("unused")
    public Input setBackgroundType(int type) {
        // Only type 1 changes the background. Type 0 and any other value keep the current one.
        switch (type) {
            case 1:
                setBackgroundResource(AppResources.Drawables.selector_input);
                break;
        }
        return this;
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Setting a background can replace the padding with the drawable's own, so the padding is
        // saved beforehand and restored afterward.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        super.setBackgroundResource(resId);
        setPadding(left, top, right, bottom);
    }

    public interface ActionListener {
        void onEnter();

        void onSearch();

        void onDelete();
    }

    public interface FocusListener {
        void onFocusGained();

        void onFocusLost();
    }

    public interface TextChangeListener {
        void onTextChange(String text);
    }
}
