/*
 * Placeholder view that inflates a layout with a title, subtitle and action button into itself and
 * offers chained setters to fill them. The action button forwards clicks to an
 * EmptyActionListener, which can be set or replaced at any time because it is looked up on each
 * click.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;
import com.cydera.ui.Button;
import com.cydera.ui.Text;

public class Empty extends FrameLayout
{
    private ViewGroup root;
    private Text title;
    private Text subtitle;
    private Button actionButton;
    private EmptyActionListener actionListener;

    public Empty(Context context)
    {
        this(context, null);
    }

    public Empty(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public Empty(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Inflating with this as root attaches the layout's views directly under this FrameLayout,
        // so the findViewById calls below can find them and must come after it.
        inflate(context, R.layout.view_empty, this);

        this.root = (ViewGroup) findViewById(R.id.root);
        this.title = (Text) findViewById(R.id.text);
        this.title.setTypeface(null, Typeface.BOLD);
        this.subtitle = (Text) findViewById(R.id.subtext);
        this.actionButton = (Button) findViewById(R.id.action);
        this.actionButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks that arrive before any listener is set are ignored.
                if (actionListener != null)
                {
                    actionListener.onAction();
                }
            }
        });
    }

    /**
     * Also forces the title visible, whatever visibility the layout gave it.
     */
    public Empty setTitle(int resId)
    {
        this.title.setText(resId);
        this.title.setVisibility(VISIBLE);
        return this;
    }

    public Empty setSubtitle(int resId)
    {
        this.subtitle.setText(resId);
        this.subtitle.setVisibility(VISIBLE);
        return this;
    }

    public Empty setActionText(int resId)
    {
        this.actionButton.setText(resId);
        this.actionButton.setVisibility(VISIBLE);
        return this;
    }

    public Empty setActionText(String actionText)
    {
        // Null or empty text hides the button entirely (GONE, taking no space); setActionText(int)
        // has no such case and always shows it.
        if (TextUtils.isEmpty(actionText))
        {
            this.actionButton.setVisibility(GONE);
        }
        else
        {
            this.actionButton.setText(actionText);
            this.actionButton.setVisibility(VISIBLE);
        }

        return this;
    }

    public Empty tintBackground(int color)
    {
        if (this.root.getBackground() != null)
        {
            // mutate gives this view its own drawable state, so the MULTIPLY filter does not tint
            // other views that share the same background resource; with no background the call
            // does nothing.
            this.root.getBackground()
                .mutate()
                .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        return this;
    }

    public void setOnEmptyActionListener(EmptyActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    public interface EmptyActionListener
    {
        public void onAction();
    }
}
