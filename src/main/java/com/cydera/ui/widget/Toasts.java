/*
 * Shows a short message as a standard Android Toast, reusing the notice layout and notify tint of
 * the window notices, placed at the bottom with the notify_offset margin.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cydera.ui.AppResources.ColorRes;
import com.cydera.ui.AppResources.DimenIds;
import com.cydera.ui.AppResources.IdRes;
import com.cydera.ui.AppResources.LayoutRes;
import com.cydera.ui.Text;
import com.cydera.ui.util.ColorUtil;

public class Toasts {
    /**
     * Resolves the resource before the String overload's null check, so this overload needs a
     * non-null context.
     */
    public static void show(Context context, int stringResId) {
        Toasts.show(context, context.getString(stringResId));
    }

    public static void show(Context context, String message) {
        // A null context shows nothing.
        if (context != null) {
            View view = View.inflate(context, LayoutRes.view_notify, null);
            Text text = (Text) view.findViewById(IdRes.text);
            text.setText(message);
            // The background is mutated before tinting so the tint stays on this toast's view.
            text.getBackground().mutate().setColorFilter(ColorUtil.getColor(context.getResources(), ColorRes.notify), PorterDuff.Mode.MULTIPLY);
            Toast notify = new Toast(context);
            notify.setDuration(Toast.LENGTH_SHORT);
            // Bottom gravity with no horizontal shift, lifted by notify_offset pixels.
            notify.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelSize(DimenIds.notify_offset));
            notify.setView(view);
            notify.show();
        }
    }
}
