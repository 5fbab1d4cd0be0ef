/*
 * Describes one selectable color theme: its id, the style resource the id maps to, and the accent,
 * primary and primary-dark colors read from that style. fromTheme maps the id to a style and
 * resolves each color attribute from it. The result can then travel in a Parcel, with fields
 * written and read in one fixed order.
 */
package com.cydera.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydera.ui.AppResources;

public class ThemeSettings implements Parcelable {
    /**
     * Lists exactly the ids that getThemeStyle maps to a named style; any other id falls back to
     * the default style.
     */
    public static final int[] THEME_IDS = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    /**
     * Parcelable requires this; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ThemeSettings> CREATOR = new Parcelable.Creator<ThemeSettings>() {
        public ThemeSettings createFromParcel(Parcel parcel) {
            return new ThemeSettings(parcel);
        }

        public ThemeSettings[] newArray(int size) {
            return new ThemeSettings[size];
        }
    };

    public int accentColor,
               primaryColor,
               primaryDarkColor;

    public int styleRes;

    public int themeId;

    public static ThemeSettings fromTheme(Context context, int themeId) {
        ThemeSettings settings = new ThemeSettings();
        settings.themeId = themeId;
        settings.styleRes = getThemeStyle(themeId);

        // Each attribute is read in its own one-element array, so index 0 always refers to it. If
        // the style lacks the attribute, getColor returns 0, which is fully transparent.
        int[] attrs = new int[] { AppResources.attr.colorAccent };
        TypedArray ta = context.obtainStyledAttributes(settings.styleRes, attrs);
        settings.accentColor = ta.getColor(0, 0);
        // The TypedArray is returned to the system and must not be read afterwards.
        ta.recycle();

        attrs = new int[] { AppResources.attr.colorPrimary };
        ta = context.obtainStyledAttributes(settings.styleRes, attrs);
        settings.primaryColor = ta.getColor(0, 0);
        ta.recycle();

        attrs = new int[] { AppResources.attr.colorPrimaryDark };
        ta = context.obtainStyledAttributes(settings.styleRes, attrs);
        settings.primaryDarkColor = ta.getColor(0, 0);
        ta.recycle();

        return settings;
    }

    private static int getThemeStyle(int themeId) {
        switch (themeId) {
            case 0: return AppResources.style.blue_grey;
            case 1: return AppResources.style.red;
            case 2: return AppResources.style.pink;
            case 3: return AppResources.style.purple;
            case 4: return AppResources.style.deep_purple;
            case 5: return AppResources.style.indigo;
            case 6: return AppResources.style.blue;
            case 7: return AppResources.style.light_blue;
            case 8: return AppResources.style.cyan;
            case 9: return AppResources.style.teal;
            case 10: return AppResources.style.green;
            case 11: return AppResources.style.light_green;
            case 12: return AppResources.style.lime;
            case 13: return AppResources.style.yellow;
            case 14: return AppResources.style.amber;
            case 15: return AppResources.style.orange;
            case 16: return AppResources.style.deep_orange;
            case 17: return AppResources.style.brown;
            case 18: return AppResources.style.grey;
            case 19: return AppResources.style.black;
            case 20: return AppResources.style.white;
        }
        // Any id outside 0 to 20, including negative ids, lands here.
        return AppResources.style.theme;
    }

    /**
     * Leaves every field at 0; fromTheme or the Parcel constructor fills them in.
     */
    public ThemeSettings() { }

    public ThemeSettings(Parcel parcel) {
        // The read order must match writeToParcel exactly: themeId, accent, primary, primary dark,
        // then styleRes. Reordering either side silently swaps values.
        this.themeId = parcel.readInt();
        this.accentColor = parcel.readInt();
        this.primaryColor = parcel.readInt();
        this.primaryDarkColor = parcel.readInt();
        this.styleRes = parcel.readInt();
    }

    public int describeContents() {
        // The object holds only ints, so it has no special contents such as file descriptors to
        // flag.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.themeId);
        parcel.writeInt(this.accentColor);
        parcel.writeInt(this.primaryColor);
        parcel.writeInt(this.primaryDarkColor);
        parcel.writeInt(this.styleRes);
    }

}
