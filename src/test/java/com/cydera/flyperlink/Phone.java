/*
 * Drives the app in Robolectric the way a phone would, following one activity start after another
 * until none is queued or an intent leaves the app. Each started activity is built and resumed,
 * and the main looper is then advanced through idle. Any services started in the meantime are
 * created and each is sent one start command. StartTest also uses windows and idle.
 */
package com.cydera.flyperlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Plays the phone (README, "Start"): starts the launcher activity, or sends -Dphone.url as a user's VIEW
 * intent; runs the app's delays and follows what it starts; prints the screen it ends on (saved as
 * target/phone.png) or, for a URL, the windows shown. -Dphone.overlay=true grants the overlay permission.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Off unless the property is set to true.
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("phone.overlay"));
        String url = System.getProperty("phone.url", "");
        // Without a URL the package's launcher intent is used; with one, a browsable VIEW intent
        // is sent, as a browser would send it.
        Intent intent = url.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        Activity screen = null;
        for (ComponentName to; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // Stops at the first intent that resolves to no activity or to another package's
            // activity.
            if ((to = intent.resolveActivity(app.getPackageManager())) == null || !to.getPackageName().equals(app.getPackageName())) {
                System.out.println("leaves the app: " + intent);
                break;
            }
            System.out.println("starts " + to.getShortClassName());
            // setup takes the activity through create, start and resume with the intent that
            // started it.
            var controller = Robolectric.buildActivity(Class.forName(to.getClassName()).asSubclass(Activity.class), intent).setup();
            idle();
            // Started services are drained one at a time, with an idle after each so their own
            // posts run before the next is taken.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; idle()) {
                System.out.println("starts " + service.getComponent().getShortClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            // A finishing activity is destroyed; the last activity that stays open is the one
            // described at the end.
            if (controller.get().isFinishing()) controller.destroy(); else screen = controller.get();
        }
        if (!url.isEmpty()) {
            // For a URL, every window the window manager holds is listed with its size and the ids
            // and texts of its visible views.
            for (View window : windows()) System.out.println("window " + window.getWidth() + "x" + window.getHeight() + texts(window, true));
        } else if (screen != null) {
            View decor = screen.getWindow().getDecorView();
            ActionBar bar = screen instanceof AppCompatActivity ? ((AppCompatActivity) screen).getSupportActionBar() : null;
            System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + (bar != null ? bar.getTitle() : screen.getTitle()) + "\"" + texts(decor, false));
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/phone.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Twenty rounds of 250 ms advance the main looper by five seconds of app time. The short real
     * sleep between rounds gives work on other threads time to post back.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
    }

    private static String texts(View view, boolean ids) {
        // A view with no visible area adds nothing, and neither do its children.
        if (!view.getGlobalVisibleRect(new Rect())) return "";
        // Ids are shown by resource entry name and only when positive, so a view without an id
        // adds no name.
        StringBuilder texts = new StringBuilder(ids && view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append("\n  ").append(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i), ids));
        }
        return texts.toString();
    }
}
