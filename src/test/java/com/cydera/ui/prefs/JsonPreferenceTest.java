package com.cydera.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JsonPreferenceTest {
    static class Value {
        int mode;
        String name;

        Value(int mode, String name) {
            this.mode = mode;
            this.name = name;
        }
    }

    static class Holder extends JsonPreference<Value> {
        Value changed;

        Holder(Context context) {
            super(context, Value.class, ".Test", "v1");
        }

        @Override
        public void onValueChanged(Value newValue) {
            changed = newValue;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValueLoadsBackAndDefaultStandsInWhenNoneIsStored() {
        Holder holder = new Holder(context);
        Value fallback = new Value(0, "default");
        assertNull(holder.load());
        assertSame(fallback, holder.loadOrDefault(fallback));

        holder.save(new Value(2, "saved"));
        Value loaded = new Holder(context).loadOrDefault(fallback);
        assertEquals(2, loaded.mode);
        assertEquals("saved", loaded.name);
    }

    @Test
    public void saveThroughOneHolderReachesAnotherHoldersOnValueChanged() {
        Holder writer = new Holder(context);
        Holder listener = new Holder(context);
        listener.register();

        writer.save(new Value(1, "popup"));
        ShadowLooper.idleMainLooper();

        assertEquals(1, listener.changed.mode);
        assertEquals("popup", listener.changed.name);
        listener.unregister();
    }
}
