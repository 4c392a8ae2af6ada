package com.jalrolor.sdk.occa.report.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChartTextOptionsTest {

    @Test
    void deepCopyOfUnsetLegendFontDropsTheTargetsOwnFont() {
        ChartTextOptions target = new ChartTextOptions();
        target.getLegendFont().getIFont().setName("Courier");
        // The source never set its legend font, so it reads the default; the copy must read the same.
        new ChartTextOptions().copyTo(target, true);
        assertEquals(new ChartTextOptions().getLegendFont().getIFont().getName(), target.getLegendFont().getIFont().getName());
    }
}
