/*
 * Checks two PdfGraphics2D behaviours on a real one-page PdfDocumentManager: clipRect intersects
 * with the current clip, and create copies the transform and font. The graphics helper builds the
 * document with a stub report info that supplies only a locale, opens a page, and wraps that page
 * in the graphics object.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class PdfGraphics2DTest
{
    private static PdfGraphics2D graphics() throws Exception
    {
        // The stub answers getLocale with English and returns null for every other method.
        IReportInfoForExportJob reportInfo = (IReportInfoForExportJob) Proxy.newProxyInstance(
                PdfGraphics2DTest.class.getClassLoader(), new Class<?>[] {IReportInfoForExportJob.class},
                (proxy, method, args) -> "getLocale".equals(method.getName()) ? Locale.ENGLISH : null);
        LoggerServiceProvider logger = new LoggerServiceProvider();
        // 612 by 792 points is US Letter, the same size as 12240 by 15840 twips at 20 twips per
        // point.
        PdfDocumentManager document = new PdfDocumentManager(new ByteArrayOutputStream(), 612, 792, reportInfo,
                PdfDocumentManager.VERSION_1_7, null, logger);
        // A page must be opened first so that currentPage has one to return to the graphics
        // object.
        document.nextPage(new TwipSize(12240, 15840));
        return new PdfGraphics2D(document.currentPage(), document, null, logger);
    }

    /** A metafile's nested clip rectangles narrow the visible area instead of replacing it. */
    @Test
    void clipRectNarrowsTheCurrentClip() throws Exception
    {
        PdfGraphics2D g = graphics();
        g.clipRect(0, 0, 100, 100);
        g.clipRect(50, 50, 100, 100);
        // The two rectangles overlap from 50 to 100 on each axis, so the clip becomes 50,50 with
        // width and height 50.
        assertEquals(new Rectangle(50, 50, 50, 50), g.getClipBounds());
    }

    /** A copy draws where and how the original would: same transform and font, and lines need no stroke set first. */
    @Test
    void copyKeepsTransformAndFontAndLinesDrawWithoutAStroke() throws Exception
    {
        PdfGraphics2D g = graphics();
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        g.translate(10, 20);
        g.setFont(font);
        // The copy is made after the translate and setFont, so it must carry both.
        PdfGraphics2D copy = (PdfGraphics2D) g.create();
        assertEquals(10.0, copy.getTransform().getTranslateX());
        assertEquals(20.0, copy.getTransform().getTranslateY());
        assertSame(font, copy.getFont());
        copy.drawLine(0, 0, 100, 100);
        // isFailed is false after drawing a line on the copy, although no stroke was ever set.
        assertFalse(copy.isFailed());
    }
}
