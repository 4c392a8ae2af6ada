package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

class PdfDocumentManagerTest
{
    private static final TwipSize LETTER = new TwipSize(12240, 15840);

    private static PdfDocumentManager newDocument(ByteArrayOutputStream out) throws Exception
    {
        // The document reads only the report's locale.
        IReportInfoForExportJob reportInfo = (IReportInfoForExportJob) Proxy.newProxyInstance(
                PdfDocumentManagerTest.class.getClassLoader(), new Class<?>[] {IReportInfoForExportJob.class},
                (proxy, method, args) -> "getLocale".equals(method.getName()) ? Locale.ENGLISH : null);
        return new PdfDocumentManager(out, 612, 792, reportInfo, PdfDocumentManager.VERSION_1_7, null,
                new LoggerServiceProvider());
    }

    interface Drawing
    {
        void draw(PdfDocumentManager document, PdfPage page) throws Exception;
    }

    /** Writes a one-page PDF drawn by drawing and returns its deflated streams, inflated. */
    private static String pageContent(Drawing drawing) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfDocumentManager document = newDocument(out);
        document.nextPage(LETTER);
        PdfPage page = document.currentPage();
        drawing.draw(document, page);
        document.writePage(page);
        document.writeFile(null);
        byte[] pdf = out.toByteArray();
        String raw = new String(pdf, StandardCharsets.ISO_8859_1), content = "";
        for (int at = raw.indexOf("/FlateDecode"); at >= 0; at = raw.indexOf("/FlateDecode", at + 1))
        {
            int start = raw.indexOf("stream\n", at) + 7;
            try (InflaterInputStream in = new InflaterInputStream(
                    new java.io.ByteArrayInputStream(pdf, start, pdf.length - start)))
            {
                content += new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
        }
        return content;
    }

    private static int count(String text, String part)
    {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1))
            n++;
        return n;
    }

    /** After stepping back a page, stepping forward lands on the next page; pages are found by number. */
    @Test
    void pagesCanBeRevisited() throws Exception
    {
        PdfDocumentManager document = newDocument(new ByteArrayOutputStream());
        document.nextPage(LETTER);
        PdfPage first = document.currentPage();
        document.nextPage(LETTER);
        PdfPage second = document.currentPage();
        assertTrue(document.previousPage());
        assertSame(first, document.currentPage());
        assertTrue(document.nextPage(LETTER));
        assertSame(second, document.currentPage());
        assertEquals(2, document.getPageCount());
        assertSame(first, document.getPage(0));
        assertSame(second, document.getPage(1));
    }

    /** A dash set inside a saved state and set again after the restore is written both times. */
    @Test
    void dashSetAgainAfterRestoreIsWritten() throws Exception
    {
        String content = pageContent((document, page) -> {
            page.setDashPattern(new int[] {3, 3}, 0);
            page.closePath(); // saves the state (q)
            page.setDashPattern(new int[] {5, 5}, 0);
            page.fillPath(); // restores it (Q), so the dash is [3 3] again
            page.setDashPattern(new int[] {5, 5}, 0);
        });
        assertEquals(2, count(content, "[ 5 5 ] 0 d"), content);
    }

    /** A plain fill colour after a fill pattern leaves the Pattern colour space. */
    @Test
    void plainFillAfterPatternIsRgb() throws Exception
    {
        String content = pageContent((document, page) -> {
            PdfPattern pattern = new PdfPattern(1, new PdfName("/P1")) {};
            document.addObject(pattern);
            page.setFillPattern(pattern);
            page.setFillRgb(255, 0, 0);
        });
        assertTrue(content.contains("/Pattern cs\n/P1 scn\n1 0 0 rg\n"), content);
    }

    /** Moving the text cursor after a line feed places the text at the given point. */
    @Test
    void textMovedAfterLineFeedLandsAtThePoint() throws Exception
    {
        String content = pageContent((document, page) -> {
            page.beginTextObject();
            page.setCharSpacing(12); // the leading (TL)
            page.beginText(); // next line (T*): the line origin is now 0 -12
            page.moveTextCursor(100, 700);
            page.endTextObject();
        });
        assertTrue(content.contains("T*\n100 712 Td\n"), content);
    }

    /** A page with a filled box is written as a PDF whose xref table points at every object. */
    @Test
    void pageWithBoxIsWrittenWithMatchingCrossReferences() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The document reads only the report's locale.
        IReportInfoForExportJob reportInfo = (IReportInfoForExportJob) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IReportInfoForExportJob.class},
                (proxy, method, args) -> "getLocale".equals(method.getName()) ? Locale.ENGLISH : null);
        PdfDocumentManager document = new PdfDocumentManager(out, 612, 792, reportInfo,
                PdfDocumentManager.VERSION_1_7, null, new LoggerServiceProvider());
        document.nextPage(new TwipSize(12240, 15840));
        PdfPage page = document.currentPage();
        page.setFillColor(Color.RED);
        page.appendRectangle(72, 72, 144, 72);
        page.fillOp();
        document.writePage(page);
        document.writeFile(null);

        String pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.7"));
        assertTrue(pdf.endsWith("%%EOF\n"));
        assertEquals(1, document.getPageCount());

        Matcher start = Pattern.compile("startxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
        assertTrue(start.find());
        int xref = Integer.parseInt(start.group(1));
        assertTrue(pdf.startsWith("xref", xref));

        Matcher header = Pattern.compile("xref \n0 (\\d+) \n").matcher(pdf);
        assertTrue(header.find(xref));
        int count = Integer.parseInt(header.group(1));
        assertTrue(count > 4);
        // Entries are 20 bytes each, object 0 first; every in-use entry points at its own object.
        int first = header.end() + 20;
        for (int n = 1; n < count; n++)
        {
            String entry = pdf.substring(first + (n - 1) * 20, first + n * 20);
            int offset = Integer.parseInt(entry.substring(0, 10));
            assertTrue(pdf.startsWith(n + " 0 obj", offset), "object " + n + " at " + offset);
        }
        assertTrue(pdf.contains("/Type /Catalog") || pdf.contains("/Type/Catalog"));
    }

    /** The xref table reports the stream position it was written at. */
    @Test
    void xrefTableOffsetIsWhereItWasWritten() throws Exception
    {
        PdfPrintStream stream = new PdfPrintStream(new ByteArrayOutputStream());
        stream.writeText("%PDF-1.7\n");
        XrefTable table = new XrefTable(null, 0);
        table.write(stream);
        assertEquals(9, table.getOffset());
    }

    /** A page's content stream in an encrypted document is written encrypted and decrypts to the drawing. */
    @Test
    void encryptedContentStreamDecryptsToTheDrawing() throws Exception
    {
        // A stand-in cipher: encrypting adds one to each byte and decrypting takes it off.
        PdfEncryptionSession session = new PdfEncryptionSession()
        {
            public Version getEncryptionVersion()
            {
                return new Version(1, 2);
            }

            public byte[] encrypt(byte[] data, int number, int generation)
            {
                byte[] result = data.clone();
                for (int i = 0; i < result.length; i++)
                    result[i]++;
                return result;
            }

            public void decryptInPlace(byte[] data, int number, int generation)
            {
                for (int i = 0; i < data.length; i++)
                    data[i]--;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IReportInfoForExportJob reportInfo = (IReportInfoForExportJob) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IReportInfoForExportJob.class},
                (proxy, method, args) -> "getLocale".equals(method.getName()) ? Locale.ENGLISH : null);
        PdfDocumentManager document = new PdfDocumentManager(out, 612, 792, reportInfo,
                PdfDocumentManager.VERSION_1_7, session, new LoggerServiceProvider());
        document.nextPage(LETTER);
        PdfPage page = document.currentPage();
        page.appendRectangle(72, 72, 144, 72);
        document.writePage(page);
        document.writeFile(null);

        byte[] pdf = out.toByteArray();
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        int start = raw.indexOf("stream\n", raw.indexOf("/FlateDecode")) + 7;
        byte[] data = java.util.Arrays.copyOfRange(pdf, start, raw.indexOf("\nendstream", start));
        session.decryptInPlace(data, 0, 0);
        try (InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(data)))
        {
            String content = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(content.contains("72 72 144 72 re"), content);
        }
    }
}
