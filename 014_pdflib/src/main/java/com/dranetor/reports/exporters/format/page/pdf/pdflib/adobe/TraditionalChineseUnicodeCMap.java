package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adobe Traditional Chinese Unicode CMap. Describes how to embed higher unicode
 * points into the PDF file for Traditional Chinese text rendering.
 * <br>
 * NOTE: implements a singleton pattern.
 */
public class TraditionalChineseUnicodeCMap extends PdfAbstractAdobeCMapLookup
{
    /**
     * The name of the path to find the CMap file.  This CMap describes a method to embed MBCS
     * text into the pdf file.
     */
    private String cmapResourcePath ="com/dranetor/reports/exporters/format/page/pdf/pdflib/adobe/UniCNS-UCS2-H.properties";

    /**
     * A single instance of this class (singleton).  Default value.
     */
    private static TraditionalChineseUnicodeCMap INSTANCE = new TraditionalChineseUnicodeCMap();

    /**
     *  Constructor is private as part of the singleton pattern.
     */
    private TraditionalChineseUnicodeCMap()
    {
        // Only getInstance and the dump method create instances, because the constructor is
        // private.
        super();
    }

    /**
     * Accessor to retrieve the shared instance.
     * @return The shared instance of the object.
     */
    public static PdfAbstractAdobeCMapLookup getInstance()
    {
        // Every caller shares this one instance. Unlike the other CMaps, the field is declared
        // with this class's own type.
        return TraditionalChineseUnicodeCMap.INSTANCE;
    }

    /**
     * Open the InputStream that is raw file contents for the CMap resource.
     */
    protected InputStream openCMapStream()
    {
        // getResourceAsStream returns null if the properties file is not on the class loader's
        // path.
        return this.getClass().getClassLoader().getResourceAsStream(cmapResourcePath);
    }

    /**
     * A method used to dump the whole range of asian characters to a CSV file.
     */
    public static void dumpTraditionalChineseRanges(String [] args  )
    {
        try
        {
            // A fresh instance is used here instead of the shared one, so loading the map for the
            // dump does not touch INSTANCE.
            TraditionalChineseUnicodeCMap cmap = new TraditionalChineseUnicodeCMap();

            //initialize the CMap directly
            cmap.loadMappings();

            //write a file with all of the mappings
            OutputStream out = new BufferedOutputStream(new FileOutputStream(
                    "c:\\traditionalChinese.csv"));
            // Only this first call passes true as the first flag. Bopomofo is written first.
            cmap.writeCharTable(out, 0x3100, 0x312f, "Bopomofo",
                               true, true, true);
            cmap.writeCharTable(out, 0x3190, 0x319F, "Kanbun",
                               false, true, true);
            cmap.writeCharTable(out, 0x31A0, 0x31BF,
                               "Bopomofo extended", false, true, true);
            cmap.writeCharTable(out,
                               0x2E80, 0x2EFF,
                               "CJK Radicals Supplement", false, true, true);
            cmap.writeCharTable(out,
                               0x2F00, 0x2FDF,
                               "KangXi Radicals", false, true, true);
            cmap.writeCharTable(out,
                               0x3000, 0x303F,
                               "CJK Symbols and Punctuation", false, true, true);
            cmap.writeCharTable(out,
                               0x3200, 0x32FF,
                               "Enclosed CJK Letters and Months",
                               false, true, true);
            cmap.writeCharTable(out,
                               0x3300, 0x33FF,
                               "CJK compatibility", false, true, true);
            cmap.writeCharTable(out,
                               0x3400, 0x4DB5,
                               "CJK Unified Ideographs Extension A",
                               false, true, true);
            cmap.writeCharTable(out,
                               0x4E00, 0x9FFF,
                               "CJK Unified Ideographs", false, true, true);
            cmap.writeCharTable(out,
                               0xF900, 0xFAFF,
                               "CJK compatibility ideographs",
                               false, true, true);
            cmap.writeCharTable(out,
                               0xFE30, 0xFE4F,
                               "CJK compatibility forms", false, true, true);
            cmap.writeCharTable(out,
                               0xFF61, 0xFF64,
                               "CJK fullwidth puncutation (see fullwidth and halfwidth unicode range)",
                               false, true, true);

            cmap.writeCharTable(out, 0xFFE5, 0xFFE5,
                               "fullwidth Yen/Yuan (see fullwidth and halfwidth unicode range)",
                               false, true, true);

            cmap.writeCharTable(out, 0xFFE6, 0xFFE6,
                               "fullwidth Won (see fullwidth and halfwidth unicode range)",
                               false, true, true);

            // Ranges above 0xFFFF are passed as int values. A single Java char cannot hold these
            // code points.
            cmap.writeCharTable(out, 0x20000, 0x2A6D6,
                               "CJK Unified Ideographs Extension B", false, true, true);
            cmap.writeCharTable(out, 0x2F800, 0x2FA1F,
                               "CJK Compatibility Ideographs Supplement", false, true, true);

            // Closing the stream also flushes the buffered output. If an exception occurs, the
            // catch below leaves the stream unclosed.
            out.close();
        }
        catch (Throwable t)
        {
            //failures are reported to the caller
            throw new RuntimeException("Unable to dump Traditional Chinese ranges", t);
        }
    }
}
