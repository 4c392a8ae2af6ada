/*
 * Builds XsltInfo with true for the German locale, and checks that the first item's name is the
 * German text.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class XsltInfoTest
{
    @Test
    void theSeededGenericItemIsNamedInTheRequestedLocale()
    {
        assertEquals("Generisches XSLT-Format", new XsltInfo(true, Locale.GERMAN).getItems().get(0).getName());
    }
}
