/*
 * Base activity that holds a ThemeSettings object, applies its style and bar colours before the
 * layout is set, and keeps it across recreation in the saved state under the key "coloring".
 * onCreate follows a fixed order: restore the coloring, apply it or a default built from
 * getDefaultColoringId, set the content view, call the initViews hook, then build and install the
 * toolbar. Subclasses supply the layout, the default theme id and the toolbar, and may override
 * the transparent status bar and toolbar shadow hooks.
 */
package com.cydera.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.cydera.ui.AppResources;
import com.cydera.ui.theme.ThemeSettings;
import com.cydera.ui.util.DeviceCompat;

public abstract class ThemedActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    protected ThemeSettings coloring;

    protected void restoreColoring(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            coloring = savedInstanceState.getParcelable("coloring");
        }
    }

    protected void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreColoring(savedInstanceState);
        // If coloring is not initialized yet - than initialize it with default themeId
        applyColoring(coloring != null ? coloring : ThemeSettings.fromTheme(getApplicationContext(), getDefaultColoringId()), false);

        // Integer.MIN_VALUE from getLayoutId means no content view is set here; initViews still
        // runs.
        if (getLayoutId() != Integer.MIN_VALUE) {
            setContentView(getLayoutId());
        }
        initViews();

        // The toolbar is created after initViews, so views found by subclasses are already
        // available to createToolbar.
        toolbar = createToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null && DeviceCompat.isLollipop() && hasToolbarShadow()) {
                // Create shadow under action bar on Lollipop and above devices
                getSupportActionBar().setElevation(getResources().getDimensionPixelSize(AppResources.DimenIds.shadow_xl));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("coloring", coloring);
    }

    @TargetApi(16)
    protected void applyColoring(ThemeSettings coloring, boolean isWindowRecreation) {
        this.coloring = coloring;
        // With recreation the style is not set here; recreate rebuilds the activity,
        // onSaveInstanceState stores the new coloring, and restoreColoring picks it up in the next
        // onCreate.
        if (isWindowRecreation) {
            recreate();
        } else {
            // Called from onCreate before setContentView, so the inflated views take this style.
            setTheme(coloring.styleRes);
            applyBarColors(coloring);
            if (DeviceCompat.isJellyBean() && isTransparentStatusBar()) {
                // Lets the layout extend under the status bar, so a transparent bar shows the
                // content behind it.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @TargetApi(21)
    protected void applyBarColors(ThemeSettings coloring) {
        if (DeviceCompat.isLollipop()) {
            getWindow().setStatusBarColor(isTransparentStatusBar() ? Color.TRANSPARENT : coloring.primaryDarkColor);
            getWindow().setNavigationBarColor(coloring.primaryDarkColor);
        }
    }

    protected boolean isTransparentStatusBar() {
        return false;
    }

    protected abstract int getLayoutId();

    protected boolean hasToolbarShadow() { return true; }

    protected abstract int getDefaultColoringId();

    protected abstract Toolbar createToolbar();
}
