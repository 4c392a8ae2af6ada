package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import org.junit.jupiter.api.Test;

class PdfDocumentManagerTest
{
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
}
