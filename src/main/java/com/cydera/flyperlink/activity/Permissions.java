/*
 * Screen for granting the overlay and storage permissions, plus static checks that other
 * activities call before they rely on them. Each check returns false when DeviceCompat reports
 * that runtime permissions are not needed, and otherwise asks the system. The overlay switch opens
 * the system overlay settings for this package. The storage switch asks for the permission in-app
 * with request code 11, which onRequestPermissionsResult matches. onResume re-reads both states
 * because the overlay grant happens outside this activity. The FAB appears only once overlays are
 * allowed, and it moves on to Bookmarks.
 */
package com.cydera.flyperlink.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.cydera.flyperlink.R;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.setting.SettingSwitch;
import com.cydera.ui.util.DeviceCompat;
import com.cydera.ui.widget.Fab;

@TargetApi(23)
public class Permissions extends ThemedActivity {

    private Fab fab;
    private SettingSwitch overlaySwitch;
    private SettingSwitch storageSwitch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, Permissions.class));
    }

    public static boolean needsOverlayPermission(Context context) {
        // The && short-circuits, so Settings.canDrawOverlays, an API 23 call, only runs when
        // runtime permissions apply.
        return DeviceCompat.needsRuntimePermissions() && !Settings.canDrawOverlays(context);
    }

    public static boolean needsStoragePermission(Context context) {
        return DeviceCompat.needsRuntimePermissions() && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.fab = (Fab) findViewById(R.id.fab);
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bookmarks.start(Permissions.this);
                finish();
            }
        });
        // Starts hidden; onResume decides whether it shows, based on the current overlay
        // permission.
        this.fab.hide(false);

        this.overlaySwitch = (SettingSwitch) findViewById(R.id.overlay);
        this.overlaySwitch.setOnToggleListener(new SettingSwitch.OnToggleListener() {
            @Override
            public void onToggle(boolean enabled) {
                // The toggle value is ignored: every toggle opens the system settings page for
                // this package. No result comes back here, so the switch and FAB are brought in
                // line in onResume when the user returns.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            }
        });

        this.storageSwitch = (SettingSwitch) findViewById(R.id.storage);
        this.storageSwitch.setOnToggleListener(new SettingSwitch.OnToggleListener() {
            @Override
            public void onToggle(boolean enabled) {
                // Storage cannot be revoked from this screen, so turning the switch off only puts
                // it back to checked.
                if (!enabled) storageSwitch.setChecked(true);
                // Asks only while the permission is missing; request code 11 is the one handled in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Permissions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Permissions.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The FAB leads on to Bookmarks, so it is shown only when overlays are allowed and is
        // hidden again if that grant was removed.
        if (Settings.canDrawOverlays(this)) {
            this.fab.show(false);
        } else {
            fab.hide(false);
        }

        overlaySwitch.setCheckedQuietly(Settings.canDrawOverlays(this));
        storageSwitch.setCheckedQuietly(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 11:
                // An empty grantResults array, which a cancelled request can give, counts as
                // denied. Other request codes are ignored.
                this.storageSwitch.setCheckedQuietly(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permissions;
    }

    @Override
    protected int getDefaultColoringId() {
        return 6;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
