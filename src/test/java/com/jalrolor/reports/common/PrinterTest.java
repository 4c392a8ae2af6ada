/*
 * Saves a printer built from settings into an in-memory record archive and loads it back, then
 * checks the fallback values of a printer created without settings.
 */
package com.jalrolor.reports.common;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.PageOrientationType;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;
import org.junit.jupiter.api.Test;

class PrinterTest {

    /** A display printer stores its settings in the report and the report reads them back. */
    @Test
    void displayPrinterSettingsReadBackFromTheArchive() throws Exception {
        PrinterSettings settings = PrinterSettings.create();
        settings.setPaperCode(PrinterSettings.PAPER_A4);
        settings.setOrientation(PageOrientationType.landscapeOrientation);

        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        // Writer and reader use the same version, 3072.
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 3072);
        Printer.createPrinterFromSettings(settings).save(out);
        // reset is called before the file is turned into an input stream for the load.
        out.reset();

        Printer loaded = Printer.load(new TslvInputRecordArchive(file.toInputStream(), 3072));
        // A printer built from settings reads back with driver name DISPLAY and the same paper and
        // orientation, and still matches the original settings.
        assertEquals("DISPLAY", loaded.getDriverName());
        assertEquals(PrinterSettings.PAPER_A4, loaded.getPaperSize());
        assertEquals(PageOrientationType.landscapeOrientation, loaded.getOrientation());
        assertTrue(loaded.isSameSettings(settings));
    }

    /** Unset values fall back: letter paper, paper source 1, portrait from the page format. */
    @Test
    void printerWithoutSettingsUsesDefaults() {
        Printer printer = Printer.createDefaultPrinter();
        assertEquals(PrinterSettings.PAPER_LETTER, printer.getPaperSize());
        assertEquals(1, printer.getPaperSource());
        assertEquals(PageOrientationType.portraitOrientation, printer.getOrientation());
        // A default printer matches null settings but not a freshly created settings object.
        assertTrue(printer.isSameSettings(null));
        assertFalse(printer.isSameSettings(PrinterSettings.create()));
    }
}
