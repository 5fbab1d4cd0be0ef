/*
 * Configures a text dialog built on BaseDialog: setUp inflates the dialog_text layout, binds a
 * title, a subtitle and two buttons, bolds the title and wires both buttons. Each setter returns
 * the builder for chaining, and each works on a view bound in setUp, so setters only work after
 * setUp has run. A click on either button dismisses the dialog first and then reports to the
 * optional DialogCallback: onDismiss for the dismiss button, onAction for the action button.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;

import com.cydera.ui.Button;
import com.cydera.ui.R;
import com.cydera.ui.Text;

public class DialogBuilder extends BaseDialog {

    protected Text title;

    protected Text subtitle;

    protected Button dismissButton;
    protected Button actionButton;
    protected DialogCallback listener;

    public DialogBuilder(Activity context) {
        super(context);
    }

    public DialogBuilder(Context context, WindowManager windowManager) {
        super(context, windowManager);
    }

    @Override
    protected void setUp() {
        super.setUp();
        inflateLayout(R.layout.dialog_text);

        // These lookups need the layout inflated on the line above.
        title = (Text) findViewById(R.id.text);
        subtitle = (Text) findViewById(R.id.subtext);
        dismissButton = (Button) findViewById(R.id.dismiss);
        actionButton = (Button) findViewById(R.id.action);

        title.setTypeface(null, Typeface.BOLD);

        // dismiss() runs before the callback; with no listener set, a click only dismisses.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onDismiss();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onAction();
            }
        });
    }

    /**
     * Resource-id setters always show the view; unlike the String overloads they cannot hide it.
     */
    public DialogBuilder setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Null hides the title instead of setting text; any non-null string is set and shown.
     */
    public DialogBuilder setTitle(String title) {
        if (title == null) {
            this.title.setVisibility(View.GONE);
        } else {
            this.title.setText(title);
            this.title.setVisibility(View.VISIBLE);
        }
        return this;
    }


    public DialogBuilder setSubtitle(int resId) {
        subtitle.setText(resId);
        subtitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same rule as setTitle(String): null hides the subtitle, anything else is set and shown.
     */
    public DialogBuilder setSubtitle(String subtitle) {
        if (subtitle == null) {
            this.subtitle.setVisibility(View.GONE);
        } else {
            this.subtitle.setText(subtitle);
            this.subtitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Setting a button's text is also what makes it visible; nothing here hides a button again.
     */
    public DialogBuilder setDismissText(int resId) {
        dismissButton.setText(resId);
        dismissButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogBuilder setActionText(int resId) {
        actionButton.setText(resId);
        actionButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * One color is applied to both buttons.
     */
    public DialogBuilder setButtonTextColor(int color) {
        dismissButton.setTextColor(color);
        actionButton.setTextColor(color);
        return this;
    }

    /**
     * Null is allowed; clicks then only dismiss.
     */
    public DialogBuilder setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Fired after one of the two buttons has dismissed the dialog.
     */
    public interface DialogCallback {

        void onAction();

        void onDismiss();
    }
}
