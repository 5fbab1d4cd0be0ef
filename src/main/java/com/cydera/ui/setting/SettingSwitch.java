/*
 * Builds a horizontal settings row with a switch, filled from the same styleable attributes as the
 * other setting rows. Every change to the switch, whether it comes from a row tap, setChecked or
 * the switch itself, reaches the OnToggleListener through a single checked-change listener. The
 * quiet flag silences that listener while setCheckedQuietly runs.
 */
package com.cydera.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.cydera.ui.AppResources;
import com.cydera.ui.Text;

/**
 * Settings row with a title, a subtitle and a switch. A tap on the row flips the switch, and each
 * flip that is not made quietly goes to the OnToggleListener.
 */
public class SettingSwitch extends LinearLayout {
    protected Text title;
    protected Text subtitle;
    protected SwitchCompat toggle;

    protected OnToggleListener listener;
    /**
     * True only while setCheckedQuietly runs; the change listener skips the callback while it is
     * set.
     */
    protected boolean quiet;

    public SettingSwitch(Context context) {
        this(context, null);
    }

    public SettingSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        inflate(context, AppResources.LayoutRes.view_setting_switch, this);
        title = (Text) findViewById(AppResources.IdRes.text);
        subtitle = (Text) findViewById(AppResources.IdRes.subtext);
        toggle = (SwitchCompat) findViewById(AppResources.IdRes.box);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);
        title.setText(a.getString(AppResources.StyleableIds.com_cydera_ui_text));
        subtitle.setText(a.getString(AppResources.StyleableIds.com_cydera_ui_subtext));
        a.recycle();

        // Fires only when the state actually changes, since CompoundButton ignores setChecked to
        // the state it already has.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!quiet && listener != null) {
                    listener.onToggle(checked);
                }
            }
        });

        // A tap anywhere on the row flips the switch, and the flip then goes through the change
        // listener above like any other change.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle.toggle();
            }
        });
    }

    public SettingSwitch setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
        return this;
    }

    public SettingSwitch setChecked(boolean checked) {
        toggle.setChecked(checked);
        return this;
    }

    /**
     * Shows the state without telling the listener.
     */
    public SettingSwitch setCheckedQuietly(boolean checked) {
        // The flag must be set before setChecked, because the change listener runs synchronously
        // inside that call. It is cleared right after so that later taps still notify.
        quiet = true;
        toggle.setChecked(checked);
        quiet = false;
        return this;
    }

    public interface OnToggleListener {
        void onToggle(boolean enabled);
    }
}
