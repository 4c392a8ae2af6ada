package com.torvevia.priterio.viewer.applet.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class TextInputPanelTest
{
    /** A boolean default of true keeps true at index 0, the value the true radio button stands for. */
    @Test
    void aBooleanDefaultOfTrueStaysOnTheTrueButton()
    {
        ViewerStrings strings = new ViewerStrings(Locale.ENGLISH);
        TextInputPanel panel = new TextInputPanel(strings, 2, false, false, false, false, null, null, false);
        EMParameterValue yes = new EMParameterValue(strings.coreStrings, true);
        panel.setDefaultValue(yes);
        assertEquals(2, panel.getValueCount());
        assertEquals(yes.getInputForm1(), panel.getValueAt(0).getInputForm1());
    }
}
