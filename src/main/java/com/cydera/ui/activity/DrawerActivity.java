/*
 * Builds a screen with a navigation drawer on top of the themed base activity. It supplies the
 * shared drawer layout, finds the content frame, navigation widget and drawer in it, and inflates
 * the subclass layout from getContentLayoutId into the frame. The drawer toggle links the
 * toolbar's home button to the drawer, and it is built only when super.onCreate has produced a
 * toolbar.
 */
package com.cydera.ui.activity;

import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.cydera.ui.AppResources;
import com.cydera.ui.widget.Navigation;

public abstract class DrawerActivity extends ThemedActivity {
    protected FrameLayout content;
    protected Navigation navigation;
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawer;

    @Override
    protected void initViews() {
        super.initViews();

        content = (FrameLayout) findViewById(AppResources.IdRes.content);
        navigation = (Navigation) findViewById(AppResources.IdRes.navigation);
        drawer = (DrawerLayout) findViewById(AppResources.IdRes.drawer);

        // The content frame is passed as root, so the subclass layout is added inside the frame
        // rather than replacing the drawer layout.
        FrameLayout.inflate(this, getContentLayoutId(), content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, AppResources.StringRes.drawer_open, AppResources.StringRes.drawer_close);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        navigation.setColorTheme(coloring);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the item first, so a tap on the home button opens or closes the drawer;
        // other items fall through to the base handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_navigation;
    }

    public void closeDrawer() {
        drawer.closeDrawer(Gravity.START);
    }

    protected abstract int getContentLayoutId();
}
