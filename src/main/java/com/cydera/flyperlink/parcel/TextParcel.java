/*
 * Carries one string, possibly null, through Android's Parcelable mechanism: writeToParcel writes
 * the text as one string, and the Parcel constructor, reached through CREATOR, reads it back. The
 * write and the read must keep the same order if more fields are added.
 */
package com.cydera.flyperlink.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable} holding a single string.
 */
public class TextParcel implements Parcelable {

    private String text;

    public TextParcel() {
    }

    public TextParcel(Parcel in) {
        // A null written by writeString is read back as null.
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TextParcel> CREATOR = new Parcelable.Creator<TextParcel>() {

        @Override
        public TextParcel createFromParcel(Parcel in) {
            return new TextParcel(in);
        }

        @Override
        public TextParcel[] newArray(int size) {
            return new TextParcel[size];
        }
    };

    public String getText() {
        return text;
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public TextParcel setText(String text) {
        this.text = text;
        return this;
    }
}
