package com.cydera.flyperlink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void parseTellsUrlsFromSearchText() {
        assertEquals("https://example.com/a?b=c", UrlUtils.parse(" https://example.com/a?b=c ", true));
        assertEquals("http://example.com/page", UrlUtils.parse("example.com/page", true));
        assertEquals("example.com", UrlUtils.parse("example.com", false));
        assertNull(UrlUtils.parse("weather tomorrow", true));
        assertNull(UrlUtils.parse("flyperlink", true));
        assertNull(UrlUtils.parse("", true));
        assertNull(UrlUtils.parse(null, true));
    }
}
