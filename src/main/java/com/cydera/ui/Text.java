package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import androidx.collection.LruCache;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydera.ui.emoji.EmojiSpans;
import com.cydera.ui.util.RegexEscaper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Text extends TextView{

    protected static LruCache<String, Typeface> cache = new LruCache<>(12);

    protected String highlight;
    protected int highlightColor;
    protected boolean emojiEnabled;

    /**
     * Manager for loading Typeface.
     *
     * @param context from where the call is made.
     * @param name of the font to identify the cache.
     *
     * @return cached Typeface
     */
    public static Typeface loadTypeface(Context context, String name) {
        // Typefaces are loaded from assets/fonts/<name>.ttf once per name and kept in a cache of
        // 12 entries.
        if(cache.get(name) == null)
            cache.put(name, Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf"));

        return cache.get(name);
    }

    public Text(Context context) {
        this(context, null);
    }

    public Text(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attrs no highlight, emoji or typeface is configured.
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_cydera_ui, defStyleAttr, 0);

            setEmojiEnabled(a.getBoolean(R.styleable.com_cydera_ui_emoji, false));
            setHighlight(a.getString(R.styleable.com_cydera_ui_highlight));
            setHighlightSpanColor(a.getColor(R.styleable.com_cydera_ui_coloringHighlight, 0));
            setBackgroundTint(a.getColor(R.styleable.com_cydera_ui_coloringBackground, 0));

            if(a.getString(R.styleable.com_cydera_ui_typeface) != null){
                Typeface typeface = Text.loadTypeface(context, a.getString(R.styleable.com_cydera_ui_typeface));
                setTypeface(typeface);
            }

            a.recycle();
        }
    }

    /**
     * Sets the text to highlight.
     *
     * @param highlight set to highlight.
     */
    public Text setHighlight(String highlight) {
        this.highlight = highlight;
        return this;
    }

    /**
     * Sets the highlight color, applied with a low alpha.
     *
     * @param color base color of the highlight.
     */
    public Text setHighlightSpanColor(int color) {
        // Keeps the hue but forces alpha to 0x23, so the highlight shows as a faint tint.
        highlightColor = Color.argb(0x23, Color.red(color), Color.green(color), Color.blue(color));
        return this;
    }

    /**
     * Set the color as a tint for the drawable.
     *
     * @param color as drawable tint.
     */
    public Text setBackgroundTint(int color) {
        if(color != 0 && getBackground() != null)
            getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        return this;
    }

    /**
     * Adds EmojiSpans to the text.
     *
     * @param set true enables EmojiSpans
     */
    public Text setEmojiEnabled(boolean set) {
        emojiEnabled = set;
        // Re-sets the current text so emoji spans are added or left off under the new flag.
        setText(getText());
        return this;
    }

    /**
     * Sets the text with the highlight
     *
     * @see android.widget.TextView#setText(CharSequence, TextView.BufferType)
     */
    @Override
    public void setText(CharSequence text, final BufferType type) {
        // A null text is set as it is, as a plain TextView accepts it.
        if(TextUtils.isEmpty(highlight) || text == null)
            super.setText(emojiEnabled ? EmojiSpans.addEmojiSpans(getContext(), text) : text, type);
        else {
            // The highlight is escaped so it matches literally, ignoring case.
            Pattern pattern = Pattern.compile(RegexEscaper.escapeRegex(highlight), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);

            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            while (matcher.find()) {
                // Empty matches are skipped so no zero-length span is set; each match gets its own
                // span, since Spannable keeps one range per span object.
                if(matcher.start() != matcher.end())
                    builder.setSpan(new BackgroundColorSpan(highlightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            super.setText(emojiEnabled ? EmojiSpans.addEmojiSpans(getContext(), builder) : builder, type);
        }
    }

}
