/*
 * Activity that reads the LaunchParams passed through launch, opens the URL as a custom tab in the
 * package its subclass names, and finishes at once. Subclasses supply the package and a fallback
 * opener used when the tab cannot open.
 */
package com.cydera.chromer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

@SuppressWarnings("unused")
public abstract class BridgeActivity extends Activity
{
    public static void launch(Context context, Class<? extends BridgeActivity> clazz, LaunchParams params)
    {
        // FLAG_ACTIVITY_NEW_TASK lets launch start the activity from a context that is not an
        // activity.
        context.startActivity(new Intent(context, clazz).putExtra("com.cydera.chromer.CHROMER", params).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setup()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setup();

        // Without params the activity only logs a warning. Both branches call finish right after
        // handing off.
        if (getIntent() != null && getIntent().getParcelableExtra("com.cydera.chromer.CHROMER") != null)
        {
            LaunchParams params = getIntent().getParcelableExtra("com.cydera.chromer.CHROMER");
            String url = params.getUrl();
            Intent intent = params.getIntent();
            Bundle extras = params.getExtras();

            CustomTabsHelper.open(this, getPackage(), intent, extras, Uri.parse(url), new CustomTabsHelper.FallbackOpener()
            {
                @Override
                public void openUri(Activity activity, Uri uri)
                {
                    BridgeActivity.this.openUri(activity, uri);
                }
            });

            finish();
        }
        else
        {
            Log.w(this.getClass().getName(), "Wrong intent passed.");
            finish();
        }
    }

    public abstract String getPackage();

    public abstract void openUri(Activity activity, Uri uri);
}
