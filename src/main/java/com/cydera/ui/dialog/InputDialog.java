/*
 * Builds a dialog with a title, a subtitle, one text field and two buttons, on top of the base
 * dialog's two hosting modes. setUp inflates the layout and wires the buttons; the chainable
 * setters then fill in text, colours and the listener. The cancel button always dismisses and
 * reports onCancel. The action button dismisses and reports the entered text only when the field
 * is non-empty or empty input has been allowed.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.cydera.ui.AppResources;
import com.cydera.ui.Button;
import com.cydera.ui.Input;
import com.cydera.ui.Text;

public class InputDialog extends BaseDialog {
    protected Text title;
    protected Text subtitle;
    protected Input input;

    protected Button dismissButton;
    protected Button actionButton;

    protected InputListener listener;

    /**
     * False by default, so an empty field blocks the action button.
     */
    private boolean allowEmpty;

    public InputDialog(Activity activity) {
        super(activity);
    }

    public InputDialog(Context context, WindowManager windowManager) {
        super(context, windowManager);
    }

    /**
     * Runs inside the base constructor, before this class's own constructor body. Fields assigned
     * here must not get initialisers in their declarations, because those would run afterwards and
     * overwrite the bound views.
     */
    @Override
    protected void setUp() {
        super.setUp();

        inflateLayout(AppResources.LayoutRes.dialog_input);

        title = (Text) findViewById(AppResources.IdRes.text);
        subtitle = (Text) findViewById(AppResources.IdRes.subtext);
        input = (Input) findViewById(AppResources.IdRes.input);

        dismissButton = (Button) findViewById(AppResources.IdRes.dismiss);
        actionButton = (Button) findViewById(AppResources.IdRes.action);

        title.setTypeface(null, Typeface.BOLD);

        // The dialog is dismissed first, then the listener runs; with no listener the tap only
        // dismisses.
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With allowEmpty false and an empty field, the tap does nothing and the dialog
                // stays open.
                if (allowEmpty || (input.getText() != null && !TextUtils.isEmpty(input.getText()))) {
                    dismiss();
                    if (listener != null) {
                        listener.onConfirm(input.getText().toString());
                    }
                }
            }
        });
    }

    public InputDialog setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;

        return this;
    }

    /**
     * Always shows the title; only the String overload below can hide it, by passing null.
     */
    public InputDialog setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(VISIBLE);

        return this;
    }

    public InputDialog setTitle(String title) {
        if (title == null) {
            this.title.setVisibility(GONE);
        } else {
            this.title.setText(title);
            this.title.setVisibility(VISIBLE);
        }

        return this;
    }

    public InputDialog setSubtitle(int resId) {
        subtitle.setText(resId);
        subtitle.setVisibility(VISIBLE);

        return this;
    }

    public InputDialog setSubtitle(String subtitle) {
        if (subtitle == null) {
            this.subtitle.setVisibility(GONE);
        } else {
            this.subtitle.setText(subtitle);
            this.subtitle.setVisibility(VISIBLE);
        }

        return this;
    }

    public InputDialog setHint(String hint) {
        input.setHint(hint);

        return this;
    }

    public InputDialog setHint(int resId) {
        input.setHint(resId);

        return this;
    }

    public InputDialog setDismissText(int resId) {
        dismissButton.setText(resId);

        return this;
    }

    public InputDialog setActionText(int resId) {
        actionButton.setText(resId);

        return this;
    }

    /**
     * One colour tints the input's background and the text of both buttons.
     */
    public InputDialog setTextColor(int color) {
        input.setColoringBackground(color);
        dismissButton.setTextColor(color);
        actionButton.setTextColor(color);

        return this;
    }

    public InputDialog setListener(InputListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * onConfirm receives the field's text as a String. Closing by other means, such as a backdrop
     * tap in overlay mode, calls neither method.
     */
    public interface InputListener {
        void onCancel();

        void onConfirm(String text);
    }
}
