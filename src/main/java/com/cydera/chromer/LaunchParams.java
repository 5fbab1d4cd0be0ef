/*
 * Parcelable holder for a URL, the intent used to open it and an extras bundle, which
 * BridgeActivity reads from its launching intent. Each setter returns this, so calls can be
 * chained.
 */
package com.cydera.chromer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LaunchParams implements Parcelable
{
    public static final Creator<LaunchParams> CREATOR = new Creator<LaunchParams>()
    {
        @Override
        public LaunchParams createFromParcel(Parcel in)
        {
            return new LaunchParams(in);
        }

        @Override
        public LaunchParams[] newArray(int size)
        {
            return new LaunchParams[size];
        }
    };

    private String url;
    private Intent intent;
    private Bundle extras;

    public LaunchParams()
    {
    }

    protected LaunchParams(Parcel in)
    {
        // Fields are read in the same order writeToParcel writes them: url, intent, extras.
        // Changing one order without the other breaks the read.
        url = in.readString();
        intent = in.readParcelable(Intent.class.getClassLoader());
        extras = in.readBundle();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(url);
        dest.writeParcelable(intent, flags);
        dest.writeBundle(extras);
    }

    public String getUrl()
    {
        return url;
    }

    public LaunchParams setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public LaunchParams setExtras(Bundle extras)
    {
        this.extras = extras;
        return this;
    }

    public Intent getIntent()
    {
        return intent;
    }

    public LaunchParams setIntent(Intent intent)
    {
        this.intent = intent;
        return this;
    }
}
