/*
 * Checks that, with the canvas locale set to English, getLocalizedDescription gives the same text
 * as getDescription for each listed element kind, including -1.
 */
package com.dranetor.threedg.pfj.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.threedg.chart.ChartCanvas;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ChartElementNamesTest
{
    @Test
    void localizedDescriptionsMatchTheEnglishOnes()
    {
        ChartCanvas canvas = new ChartCanvas();
        canvas.setLocale(Locale.ENGLISH);
        int[] kinds = {1, 2, 3, 4, 5, 248, 249, 277, 294, 295, 296, 297, 298, 299, 300, 302, 312, 313, 332,
            514, 515, 516, 517, 270, 12, -1};
        // The message carries the kind, so a mismatch names the entry that differs.
        for (int kind : kinds)
            assertEquals(ChartElementNames.getDescription(kind), ChartElementNames.getLocalizedDescription(canvas, kind),
                "kind " + kind);
    }
}
