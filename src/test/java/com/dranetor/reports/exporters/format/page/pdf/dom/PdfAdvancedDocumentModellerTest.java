/*
 * Drives PdfAdvancedDocumentModeller with dynamic-proxy fakes of the formatted-content and report
 * interfaces and inspects the PDF text it writes. The export helper runs the modeller's start,
 * page and finish calls in order, and the tests search the output for the version header, the
 * trailer, the title, the page objects and link annotations.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PdfAdvancedDocumentModellerTest
{
    /**
     * US Letter in twips: 8.5 by 11 inches at 1440 twips per inch.
     */
    private static final TwipSize LETTER = new TwipSize(12240, 15840);

    /** Answers from the map by method name, else false, 0, an empty list or null. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers)
    {
        // A map answer wins; otherwise the fake returns a neutral value for boolean, int, double
        // and List return types and null for the rest.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (answers.containsKey(method.getName()))
                return answers.get(method.getName());
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == double.class) return 0.0;
            if (r == List.class) return Collections.emptyList();
            return null;
        });
    }

    private static IFCMPage page(List<IFCMObjectInfo> children)
    {
        // One-inch margins of 1440 twips on every side, with the Letter size.
        IFCMPageAttributes attributes = fake(IFCMPageAttributes.class,
                Map.of("getPageMargins", new Margins(1440, 1440, 1440, 1440), "getFullSize", LETTER));
        return fake(IFCMPage.class, Map.of("getFullSize", LETTER, "getPageAttributes", attributes,
                "getChildObjects", children));
    }

    private static String export(IFCMPage... pages) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IReportInfoForExportJob reportInfo = fake(IReportInfoForExportJob.class,
                Map.of("getTitle", "Quarterly Sales", "getLocale", Locale.ENGLISH));
        PdfAdvancedDocumentModeller modeller = new PdfAdvancedDocumentModeller();
        // Each page is modelled and then released before the next one; finishDocument comes last
        // and writes the end of the file.
        modeller.startDocument(out, reportInfo, new LoggerServiceProvider());
        for (IFCMPage page : pages)
        {
            modeller.modelPage(page, null);
            modeller.release();
        }
        modeller.finishDocument();
        // ISO-8859-1 maps every byte to exactly one character, so binary stream data cannot break
        // the string searches.
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Two report pages become a two-page PDF 1.7 file with the report title in its info. */
    @Test
    void pagesAreExportedWithTheReportTitle() throws Exception
    {
        String pdf = export(page(List.of()), page(List.of()));
        assertTrue(pdf.startsWith("%PDF-1.7"));
        assertTrue(pdf.endsWith("%%EOF\n"));
        assertTrue(pdf.contains("/Title (Quarterly Sales)"));
        // Each page object is "/Type /Page" followed by a character other than "s", which leaves
        // out the "/Pages" tree node; two report pages must give two matches.
        Matcher pages = Pattern.compile("/Type\\s*/Page[^s]").matcher(pdf);
        int count = 0;
        while (pages.find())
            count++;
        assertEquals(2, count);
    }

    /** A web hyperlink on a report object becomes a borderless URI link; other links are skipped. */
    @Test
    void webHyperlinksBecomeUriAnnotations() throws Exception
    {
        // An http link one inch from the top left, 2 inches wide and a quarter inch tall.
        IFCMReportObject link = fake(IFCMReportObject.class, Map.of("getHyperlinkText", "http://localhost/orders",
                "getLocation", new TwipPoint(1440, 1440), "getSize", new TwipSize(2880, 360),
                "getFullSize", new TwipSize(2880, 360), "getFullRectLocation", new TwipPoint(1440, 1440)));
        // A file link placed one inch lower; it must leave no trace in the output.
        IFCMReportObject local = fake(IFCMReportObject.class, Map.of("getHyperlinkText", "file:/tmp/orders",
                "getLocation", new TwipPoint(1440, 2880), "getSize", new TwipSize(2880, 360),
                "getFullSize", new TwipSize(2880, 360), "getFullRectLocation", new TwipPoint(1440, 2880)));
        String pdf = export(page(List.of(link, local)));
        assertTrue(pdf.contains("/URI (http://localhost/orders)"));
        assertTrue(!pdf.contains("/tmp/orders"));
        // The link's border array starts with zeros, so no border is drawn around the link.
        assertTrue(pdf.contains("/Border  [ 0 0 0"));
    }

    /** A mail link in its usual form, mailto: without slashes, becomes a URI annotation too. */
    @Test
    void mailLinksBecomeUriAnnotations() throws Exception
    {
        // The mailto form has no slashes after the colon.
        IFCMReportObject mail = fake(IFCMReportObject.class, Map.of("getHyperlinkText", "mailto:staff@example.com",
                "getLocation", new TwipPoint(1440, 1440), "getSize", new TwipSize(2880, 360),
                "getFullSize", new TwipSize(2880, 360), "getFullRectLocation", new TwipPoint(1440, 1440)));
        String pdf = export(page(List.of(mail)));
        assertTrue(pdf.contains("/URI (mailto:staff@example.com)"));
    }
}
