/*
 * Keeps a list of integration strings that starts out null, since getDefault leaves it unset; the
 * getter, add and delete each treat null as an empty list. addIntegration creates the list on
 * first use and re-sorts the whole list after every add.
 */
package com.cydera.flyperlink.preferences;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IntegrationPreferences
{
    public static final String VERSION = "v1";
    public static final String NAME = ".IntegrationPreferences";

    private List<String> integrations;

    public static IntegrationPreferences getDefault(Context context)
    {
        return new IntegrationPreferences();
    }

    public List<String> getIntegrations()
    {
        // When nothing is stored this returns a fresh empty list that is not kept, so adding to it
        // changes nothing here; use addIntegration instead.
        return integrations != null ? integrations : new ArrayList<>();
    }

    public IntegrationPreferences setIntegrations(String[] items)
    {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to let add and
        // delete change it later.
        this.integrations = new ArrayList<>(Arrays.asList(items));
        return this;
    }

    public IntegrationPreferences setIntegrations(List<String> integrations)
    {
        // The given list is stored by reference, so later add or delete calls also change the
        // caller's list.
        this.integrations = integrations;
        return this;
    }

    public IntegrationPreferences addIntegration(String integration)
    {
        if (integration != null)
        {
            if (this.integrations == null)
            {
                this.integrations = new ArrayList<>();
            }

            this.integrations.add(integration);
            Collections.sort(integrations);
        }

        return this;
    }

    public IntegrationPreferences deleteIntegration(String integration)
    {
        if (this.integrations != null)
        {
            for (Iterator<String> iterator = this.integrations.iterator(); iterator.hasNext(); )
            {
                // Removes every matching entry, not just the first: with [a, b, a], deleting a
                // leaves [b].
                if (iterator.next().equals(integration))
                {
                    iterator.remove();
                }
            }
        }

        return this;
    }
}
