/*
 * Shows a release history as a vertical list, read from a raw JSON resource. loadChangelog parses
 * an array of objects, each holding a "release" string and a "changes" string array. It flattens
 * them in file order into Item rows, type 0 for a release and type 1 for a change.
 * ChangelogAdapter turns each type into a holder through getItemViewType and onCreateViewHolder,
 * and onBindViewHolder fills in the text. The list stays empty until loadChangelog has run without
 * error.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydera.ui.AppResources;
import com.cydera.ui.Text;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.util.HtmlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Changelog extends RecyclerView {

    public Changelog(final Context context) {
        this(context, null);
    }

    public Changelog(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Changelog(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Fixed size tells RecyclerView that adapter changes never alter this view's own size, so
        // it can skip a full relayout for them.
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Returns this so the call can be chained after construction. Any failure while reading or
     * parsing, such as a missing "release" or "changes" key, is printed and swallowed. In that
     * case no adapter is set and the list keeps whatever adapter it had before.
     */
    public Changelog loadChangelog(final int resId) {
        try {
            final StringBuilder textBuilder = new StringBuilder();
            // The reader is closed once it has been read.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(resId)));

            // Lines are joined with no separator and empty lines are dropped, so a JSON string
            // broken across lines has its parts glued together without a space or newline.
            for (String line; (line = reader.readLine()) != null; ) {
                if (line != null && line.length() != 0) {
                    textBuilder.append(line);
                }
            }
            reader.close();

            final List<Item> items = new ArrayList<>();
            // For example, [{"release":"R2","changes":["a","b"]}] yields three items: a type-0 row
            // "R2", then type-1 rows "a" and "b".
            final JSONArray changelog = new JSONArray(textBuilder.toString());
            final int length = changelog.length();

            // Each release row (type 0) is followed by its change rows (type 1)
            for (int i = 0; i < length; i++) {
                final JSONObject changelogRow = changelog.getJSONObject(i);
                items.add(new Item().setType(0).setText(changelogRow.getString("release")));

                final JSONArray changesArray = changelogRow.getJSONArray("changes");
                final int changeCount = changesArray.length();

                for (int j = 0; j < changeCount; j++)
                    items.add(new Item().setType(1).setText(changesArray.getString(j)));
            }

            setAdapter(new ChangelogAdapter(items));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * One list row: type 0 is a release heading and type 1 a change line. The adapter uses type
     * directly as the RecyclerView view type.
     */
    public static class Item {
        private int type;
        private String text;

        public Item setType(int type) {
            this.type = type;
            return this;
        }

        public String getText() {
            return text;
        }

        public Item setText(String text) {
            this.text = text;
            return this;
        }
    }

    /**
     * Row for one change entry, with a marker view whose background is tinted.
     */
    public static class ChangeHolder extends ViewHolder {
        public View tagView;
        public Text textView;

        public ChangeHolder(View itemView) {
            super(itemView);

            this.tagView = itemView.findViewById(AppResources.IdRes.tag);
            this.textView = (Text) itemView.findViewById(AppResources.IdRes.text);

            // mutate gives this view its own drawable state, so the MULTIPLY tint does not spread
            // to other views that share the same background drawable.
            this.tagView.getBackground().mutate().setColorFilter(ColorUtil.getColor(
                    itemView.getResources(), AppResources.ColorRes.text_secondary_dark),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Row for a release heading, shown in bold.
     */
    public static class ReleaseHolder extends ViewHolder {
        public Text textView;

        public ReleaseHolder(View itemView) {
            super(itemView);

            this.textView = (Text) itemView.findViewById(AppResources.IdRes.text);
            this.textView.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Holds the flattened Item list from loadChangelog as passed in; it is neither copied nor
     * changed afterwards.
     */
    public static class ChangelogAdapter extends Adapter<ViewHolder> {
        private List<Item> items;

        public ChangelogAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;

            // viewType is whatever getItemViewType returned, which is the Item's type field.
            switch (viewType) {
                case 0:
                    holder = new ReleaseHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.recycler_release, parent, false));
                    break;

                case 1:
                    holder = new ChangeHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.recycler_change, parent, false));
                    break;
                default:
                    holder = new ChangeHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.recycler_release, parent, false));
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Both row kinds run their text through HtmlUtils and then turn URLs, emails,
            // phone numbers and addresses into links.
            if (holder instanceof ReleaseHolder) {
                ((ReleaseHolder) holder).textView.setText(HtmlUtils.fromHtml(items.get(position).getText()));
                Linkify.addLinks(((ReleaseHolder) holder).textView, Linkify.ALL);
            }

            if (holder instanceof ChangeHolder) {
                ((ChangeHolder) holder).textView.setText(HtmlUtils.fromHtml(items.get(position).getText()));
                Linkify.addLinks(((ChangeHolder) holder).textView, Linkify.ALL);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
