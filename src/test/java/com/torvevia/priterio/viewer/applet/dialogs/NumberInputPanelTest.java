/*
 * Checks how NumberInputPanel turns typed text into its value, with the second constructor
 * argument deciding whether empty text counts as a value.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NumberInputPanelTest {

    @Test
    void typedTextCountsOnlyAsANumber() {
        NumberInputPanel panel = new NumberInputPanel(null, false);
        panel.setValue("12.5");
        assertEquals("12.5", panel.getValue());
        // Text that does not parse as a number leaves getValue null rather than returning the
        // text.
        panel.setValue("abc");
        assertNull(panel.getValue());
    }

    @Test
    void emptyTextIsAnEmptyValueOnlyWhenNullIsAllowed() {
        NumberInputPanel open = new NumberInputPanel(null, true);
        open.setValue("");
        assertEquals("", open.getValue());
        NumberInputPanel strict = new NumberInputPanel(null, false);
        strict.setValue("");
        // Without that flag, empty text gives null.
        assertNull(strict.getValue());
    }
}
