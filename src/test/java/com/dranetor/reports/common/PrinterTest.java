/*
 * Stores Printer objects in an in-memory TSLV record archive and loads them back. The tests check
 * that a display printer keeps its page settings and that a printer known only by name keeps its
 * name and falls back to default paper values. They also check how GetPrinter treats unknown
 * names, that an unexpected record makes Load throw, and the page size for letter extra paper.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.priterio.sdk.enums.PageOrientationType;

import org.junit.jupiter.api.Test;

class PrinterTest
{
    /**
     * Writes the printer into a memory file and closes the output archive before an input stream
     * is opened on the same file. It then loads the printer back; writer and reader are both given
     * the same 1792 argument.
     */
    private static Printer roundTrip(Printer printer) throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1792);
        printer.store(out);
        out.close();
        return Printer.Load(new TslvInputRecordArchive(file.openInputStream(), 1792));
    }

    @Test
    void displayPrinterKeepsItsSettingsThroughStoreAndLoad() throws Exception
    {
        PrinterSettings settings = PrinterSettings.create();
        settings.setOrientation(PageOrientationType.landscape);
        settings.setPaperSizeId(PrinterSettings.PAPER_A4);

        // GetUnPrinter wraps the settings in a printer whose driver name comes back as DISPLAY
        // after the round trip.
        Printer loaded = roundTrip(Printer.GetUnPrinter(settings));

        assertEquals("DISPLAY", loaded.getDriverName());
        // compareSettings against the original object checks the stored settings as a whole,
        // beyond the two fields checked one by one below.
        assertTrue(loaded.compareSettings(settings));
        assertEquals(PageOrientationType.landscape, loaded.getOrientation());
        assertEquals(PrinterSettings.PAPER_A4, loaded.getPaperSize());
        // A printer built from settings alone does not report itself as the default printer.
        assertFalse(loaded.isDefaultPrinter());
    }

    @Test
    void letterExtraPaperIsNineAndAHalfByTwelveInches()
    {
        PrinterSettings settings = PrinterSettings.create();
        settings.setPaperSizeId(PrinterSettings.PAPER_LETTER_EXTRA);
        java.awt.print.Paper paper = settings.toPageFormat().getPaper();
        // Paper is measured in points at 72 per inch, so 9.5 by 12 inches is 684 by 864 points;
        // the delta of 1 allows for rounding.
        assertEquals(9.5 * 72, paper.getWidth(), 1.0);
        assertEquals(12.0 * 72, paper.getHeight(), 1.0);
    }

    @Test
    void namedPrinterKeepsItsNameAndHasNoSettings() throws Exception
    {
        // fromName gives a printer that holds only a name: cloneSettings returns null, and
        // compareSettings(null) counts as a match.
        Printer loaded = roundTrip(Printer.fromName("Office Laser"));

        assertEquals("Office Laser", loaded.getPrinterName());
        assertNull(loaded.cloneSettings());
        assertTrue(loaded.compareSettings(null));
        // No settings: letter paper from the code table, source 1, portrait default page.
        assertEquals(PrinterSettings.PAPER_LETTER, loaded.getPaperSize());
        assertEquals(1, loaded.getPaperSource());
    }

    @Test
    void unknownPrinterGivesNullOnlyWhenAsked()
    {
        // An unknown name yields null only when the last argument is true; with false a printer is
        // still returned, and an empty name gives a printer even with true.
        assertNull(Printer.GetPrinter("no such printer here", "", "", null, true));
        assertNotNull(Printer.GetPrinter("no such printer here", "", "", null, false));
        assertNotNull(Printer.GetPrinter("", "", "", null, true));
    }

    @Test
    void unknownRecordTypeFailsTheLoad() throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1792);
        // A type 7 record with no content is written where a printer record is expected, and Load
        // must fail on it with SaveLoadException.
        out.startRecord(7, 1792, 0);
        out.endRecord();
        out.close();
        assertThrows(SaveLoadException.class,
                () -> Printer.Load(new TslvInputRecordArchive(file.openInputStream(), 1792)));
    }
}
