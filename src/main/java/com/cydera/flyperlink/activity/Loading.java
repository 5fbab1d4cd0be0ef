/*
 * Splash screen that waits one second on the main thread, then either opens Permissions, when
 * Permissions.needsOverlayPermission says it is needed, or opens Bookmarks. It finishes itself in
 * both cases, so going back does not return to it.
 */
package com.cydera.flyperlink.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.cydera.flyperlink.R;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.task.TaskRunner;

public class Loading extends ThemedActivity {
    @Override
    protected void onCreate (Bundle saved) {
        super.onCreate(saved);

        TaskRunner.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash left with back starts nothing.
                if (isFinishing()) {
                    return;
                }

                if (Permissions.needsOverlayPermission(Loading.this)) {
                    Permissions.start(Loading.this);
                    finish();
                } else {
                    startActivity(new Intent(Loading.this, Bookmarks.class));
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId () {
        return R.layout.activity_loading;
    }

    @Override
    protected int getDefaultColoringId () {
        return 20;
    }

    @Override
    protected Toolbar createToolbar () {
        return null;
    }
}
