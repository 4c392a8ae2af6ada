/*
 * Checks that copy gives independent ObjectFormattingOptions: setting firstOnPage on one copy
 * leaves later copies with it false.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ObjectFormattingOptionsTest {

    @Test
    void copiesDoNotShareSettings() {
        ObjectFormattingOptions options = new ObjectFormattingOptions(null, null, false, 0, 0, null, null, false, false, 1, null, false, false);
        options.copy().firstOnPage = true;
        assertFalse(options.copy().firstOnPage);
    }
}
