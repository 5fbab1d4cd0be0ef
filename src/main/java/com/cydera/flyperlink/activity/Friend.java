/*
 * Lets the user edit a prefilled message and share it, followed by the app's store link, through
 * any app that accepts plain text.
 */
package com.cydera.flyperlink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.ui.Input;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.widget.Fab;

public class Friend extends ThemedActivity {

    public static void start(final Context context) {
        final Intent intent = new Intent(context, Friend.class);
        context.startActivity(intent);
    }

    private Fab fab;

    private Input input;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackScreen(new Analytics.AnalyticsBuilder().setContext(getApplication())
                .setScreen(getClass().getName()));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        input = (Input) findViewById(R.id.input);
        final String text1 = getString(R.string.friend_text_1);
        final String text2 = getString(R.string.friend_text_2);
        final String text3 = getString(R.string.friend_text_3);
        // The three strings are joined with spaces and the escaped characters in the literal, with
        // a line break before the third.
        input.setText(text1 + " \ud83d\ude2e " + text2 + " \ud83d\ude4c\n" + text3 + " \ud83d\udcc8\ud83d\ude0a");

        fab = (Fab) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Analytics.trackEvent(new Analytics.AnalyticsEventBuilder().setContext(Friend.this)
                        .setCategory("friend").setAction("share"));
                final StringBuilder message = new StringBuilder();
                // With empty input, the message is only the store link; otherwise it is the text,
                // a line break, then the link.
                if (TextUtils.isEmpty(input.getText())) {
                    message.append("https://play.google.com/store/apps/details?id=com.cydera.flyperlink");

                } else {
                    message.append(input.getText());
                    message.append("\n");
                    message.append("https://play.google.com/store/apps/details?id=com.cydera.flyperlink");
                }

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, message.toString());
                intent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_TASK starts the share chooser target in its own task rather
                // than this activity's.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Friend.this.startActivity(intent);
            }

        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend;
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
