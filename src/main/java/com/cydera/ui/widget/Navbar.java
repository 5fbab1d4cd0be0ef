/*
 * Toolbar holding a search Input, a row of actions, a custom action button and an overflow button,
 * all inflated from view_navbar. Input events are turned into Callback calls. A search action with
 * non-empty text triggers onSubmit, gaining focus triggers onFocus, and losing focus triggers
 * onDismiss and hides the soft keyboard. The two buttons report through ActionCallback. Both
 * callbacks are optional and are checked for null at the moment of each event.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.cydera.ui.AppResources;
import com.cydera.ui.Image;
import com.cydera.ui.Input;
import com.cydera.ui.util.BackgroundHelper;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.task.TaskRunner;

public class Navbar extends Toolbar {

    protected Callback callback;

    protected Input input;
    protected Image customOverflow;
    protected Image customAction;
    protected LinearLayout actions;

    protected ActionCallback actionCallback;

    public Navbar(Context context) {
        this(context, null);
    }

    public Navbar(Context context, AttributeSet attrs) {
        // When no style is given, the theme's toolbarStyle attribute supplies the defaults, as it
        // does for a plain Toolbar.
        this(context, attrs, AppResources.AttrRes.toolbarStyle);
    }

    public Navbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), AppResources.LayoutRes.view_navbar, this);

        input = (Input) findViewById(AppResources.IdRes.input);
        input.setActionListener(new Input.ActionListener() {
            // Enter and delete actions are ignored; only a search action submits.
            @Override
            public void onEnter() {

            }

            @Override
            public void onSearch() {
                if (!TextUtils.isEmpty(input.getText()) && callback != null)
                    callback.onSubmit(input.getText().toString());
            }

            @Override
            public void onDelete() {

            }
        });

        input.setFocusListener(new Input.FocusListener() {
            @Override
            public void onFocusGained() {
                if (callback != null)
                    callback.onFocus();
            }

            @Override
            public void onFocusLost() {
                if (callback != null)
                    callback.onDismiss();
                // HIDE_NOT_ALWAYS leaves the keyboard open if it was forced shown.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        actions = (LinearLayout) findViewById(AppResources.IdRes.actions);
        customAction = (Image) findViewById(AppResources.IdRes.action);
        customOverflow = (Image) findViewById(AppResources.IdRes.overflow);

        // Each button gets its own oval pressed background, created separately so the two do not
        // share drawable state.
        BackgroundHelper.applyBackground(customAction, BackgroundDrawables.createOvalBackground(0, ColorUtil.getColor(getResources(), AppResources.ColorRes.black_pressed)));
        BackgroundHelper.applyBackground(customOverflow, BackgroundDrawables.createOvalBackground(0, ColorUtil.getColor(getResources(), AppResources.ColorRes.black_pressed)));

        customAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs on the main thread after a short delay, and actionCallback is
                // read only when it runs. A callback replaced during the delay is therefore the
                // one that receives the click.
                TaskRunner.runOnMainShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (actionCallback != null)
                            actionCallback.onActionClick();
                    }
                });
            }
        });

        customOverflow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskRunner.runOnMainShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (actionCallback != null)
                            actionCallback.onOverflowClick();
                    }
                });
            }
        });
    }

    /**
     * Only makes the row visible; nothing in this class hides it again.
     */
    public void showActions() {
        actions.setVisibility(VISIBLE);
    }

    public void setCustomActionDrawable(Drawable drawable) {
        customAction.setImageDrawable(drawable);
    }

    public Image getCustomAction() {
        return customAction;
    }

    public void setCustomOverflowDrawable(Drawable drawable) {
        customOverflow.setImageDrawable(drawable);
    }

    public Image getCustomOverflow() {
        return customOverflow;
    }

    /**
     * Clears any typed text and shows the string as a hint only, so getText does not return it.
     */
    public void setText(String text) {
        input.setText(null);
        input.setHint(text);
    }

    public String getText() {
        // A null text from the input gives null rather than an exception.
        return input.getText() != null ? input.getText().toString() : null;
    }

    /**
     * Replaces any typed text with the given string as real content, unlike setText, which only
     * sets the hint.
     */
    public void appendText(String text) {
        input.setText(null);
        input.append(text);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public interface Callback {
        void onFocus();

        void onSubmit(String text);

        void onDismiss();
    }

    public interface ActionCallback {
        void onActionClick();

        void onOverflowClick();
    }

}
