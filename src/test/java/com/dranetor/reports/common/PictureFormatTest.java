/*
 * Checks that PictureFormat keeps its cropping margins and derives its x and y scales from the
 * image size left after cropping, and that the scaled size is computed from those scales with
 * rounding.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PictureFormatTest {

    @Test
    void scalingWorksOnTheSizeLessCropping() {
        // cropping 100 left, 200 top, 300 right, 400 bottom
        PictureFormat format = new PictureFormat(new TwipRect(100, 200, 300, 400), PictureFormat.SCALE_UNIT, PictureFormat.SCALE_UNIT);
        assertEquals(100, format.getCropping().getLeft());
        assertEquals(400, format.getCropping().getBottom());

        // 1400 by 1600 less cropping of 100 plus 300 and 200 plus 400 leaves 1000 by 1000, so a
        // target of 1500 by 500 gives scales of 1500 and 500, with 1000 meaning one-to-one.
        PictureFormat scaled = format.withScaleFor(new TwipSize(1400, 1600), new TwipSize(1500, 500));
        assertEquals(1500, scaled.getXScale());
        assertEquals(500, scaled.getYScale());
        assertEquals(new TwipSize(1500, 500), scaled.getScaledSize(new TwipSize(1400, 1600)));
        // Asking again for the same target returns the same instance rather than a new object.
        assertSame(scaled, scaled.withScaleFor(new TwipSize(1400, 1600), new TwipSize(1500, 500)));

        // 333 * 1.5 = 499.5 rounds half up
        assertEquals(new TwipSize(500, 500), new PictureFormat(Margins.ZERO_MARGINS, 1500, 1000).getScaledSize(new TwipSize(333, 500)));
    }
}
