/*
 * Checks that settings written through one RMSParams survive into a new instance opened under the
 * same name.
 */
package com.dorridex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A flushing put saves every cached setting, also those put without a flush. */
@RunWith(RobolectricTestRunner.class)
public class RMSParamsTest {
    @Test
    public void aFlushSavesEveryCachedValue() {
        Context context = RuntimeEnvironment.getApplication();
        RMSParams rms = new RMSParams("settings", context);
        rms.put("sound", "off", false);
        // The two-argument put flushes, which also saves the unflushed sound value; a key that was
        // never put returns the given default.
        rms.put("trail", "on");
        RMSParams again = new RMSParams("settings", context);
        assertEquals("off", again.get("sound"));
        assertEquals("on", again.get("trail", "none"));
        assertEquals("none", again.get("autoplay", "none"));
    }
}
