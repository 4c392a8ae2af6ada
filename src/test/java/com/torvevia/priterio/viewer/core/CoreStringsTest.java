/*
 * Checks that the strings load for a bare language locale as well as for one with a country.
 */
package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class CoreStringsTest
{
    @Test
    void plainEnglishLoadsTheStringsToo()
    {
        assertEquals("Loading...", new CoreStrings(Locale.ENGLISH).loading);
        assertEquals("Loading...", new CoreStrings(Locale.US).loading);
    }
}
