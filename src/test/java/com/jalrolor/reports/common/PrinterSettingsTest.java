/*
 * Checks how printer settings become a Java print request attribute set, their paper size in
 * tenths of a millimetre, and their map form. Only fields that were set become attributes: with
 * paper alone there is no orientation or sides entry.
 */
package com.jalrolor.reports.common;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.enums.PageOrientationType;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;
import org.junit.jupiter.api.Test;

class PrinterSettingsTest {

    @Test
    void requestAttributesCarryOnlyTheSetFields() throws Exception {
        PrinterSettings settings = PrinterSettings.create();
        settings.setPaperCode(PrinterSettings.PAPER_A4);
        assertNull(settings.toRequestAttributes().get(OrientationRequested.class));
        assertNull(settings.toRequestAttributes().get(Sides.class));

        settings.setOrientation(PageOrientationType.landscapeOrientation);
        // Vertical duplex is expected to become Sides.TWO_SIDED_LONG_EDGE, and A4 becomes
        // MediaSizeName.ISO_A4.
        settings.setDuplex(PrinterSettings.DUPLEX_VERTICAL);
        PrintRequestAttributeSet set = settings.toRequestAttributes();
        assertEquals(OrientationRequested.LANDSCAPE, set.get(OrientationRequested.class));
        assertEquals(MediaSizeName.ISO_A4, set.get(javax.print.attribute.standard.Media.class));
        assertEquals(Sides.TWO_SIDED_LONG_EDGE, set.get(Sides.class));
    }

    @Test
    void a4PaperIs297MillimetresHigh() throws Exception {
        PrinterSettings settings = PrinterSettings.create();
        settings.setPaperCode(PrinterSettings.PAPER_A4);
        // A4 is 210 by 297 millimetres, giving 2100 and 2970 in tenths.
        assertEquals(2100, settings.getPaperWidthTenthsMm());
        assertEquals(2970, settings.getPaperHeightTenthsMm());
    }

    @Test
    void presetPaperSettingsConvertToAMap() throws Exception {
        PrinterSettings settings = PrinterSettings.create();
        settings.setPaperCode(PrinterSettings.PAPER_A4);
        // The map holds the paper code itself under the key paperSize.
        assertEquals(PrinterSettings.PAPER_A4, settings.toMap().get("paperSize"));
    }
}
