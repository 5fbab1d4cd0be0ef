/*
 * Lets an object with no payload pass through Android's Parcelable mechanism: writeToParcel writes
 * nothing, and the Parcel constructor that CREATOR calls reads nothing, so reading leaves the
 * parcel's position where it was.
 */
package com.cydera.flyperlink.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable} that carries no data.
 */
public class EmptyParcel implements Parcelable {

    public EmptyParcel() {
    }

    /**
     * Ignored.
     *
     * @param in the parcel
     */
    public EmptyParcel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<EmptyParcel> CREATOR = new Parcelable.Creator<EmptyParcel>() {

        @Override
        public EmptyParcel createFromParcel(Parcel in) {
            return new EmptyParcel(in);
        }

        @Override
        public EmptyParcel[] newArray(int size) {
            // The array's slots start as null; the caller fills them.
            return new EmptyParcel[size];
        }
    };
}
