package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides a simple lookup mechanism for converting unicode to pdf
 * codes for Simplified Chinese (zh-CN)
 */
public class PdfAdobeUniGBToUCS2HLookup extends PdfAbstractAdobeCMapLookup
{
    private String resourcePath = "com/dranetor/reports/exporters/format/page/pdf/pdflib/adobe/UniGB-UCS2-H.properties"; 


    private PdfAdobeUniGBToUCS2HLookup()
    {
        // construct only through static invocation .
    } 

    /**
     * This is the shared instance; the mapping file is not read until the first mapChar call.
     */
    private static PdfAbstractAdobeCMapLookup INSTANCE = new PdfAdobeUniGBToUCS2HLookup();

    public static PdfAbstractAdobeCMapLookup getInstance()
    {
        return INSTANCE;  
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.PdfAbstractAdobeCMapLookup#openCMapStream()
     */
    @Override
    protected InputStream openCMapStream()
    {
        // Resolved through the class loader, so the path has no leading slash. A null result
        // leaves the mappings unloaded.
        return( getClass().getClassLoader().getResourceAsStream(resourcePath) );
    }
    
    /**
     * Writes out a csv (comma separated values) file
     * containing all possible mappings for Simplified Chinese
     */
    public static void exportSimplifiedChineseCsv(String[] args)
    {
        try
        {
            PdfAdobeUniGBToUCS2HLookup tempCmap = new PdfAdobeUniGBToUCS2HLookup();
            tempCmap.loadMappings();
            OutputStream f = null;
            // The output is written in UTF-16LE to a fixed path. The stream is closed even if
            // an exception occurs partway through.
            f = new BufferedOutputStream(new FileOutputStream("c:\\simplifiedChinese.csv"));  
            try
            {
            // The header is written only by this first call.
            tempCmap.writeCharTable(f,0x3190,0x319f, "Kanbun",true,true,true);
            tempCmap.writeCharTable(f,0x2E80,0x2EFF, "CJK Radicals Supplement",false,true,true);
            tempCmap.writeCharTable(f,0x2F00,0x2FDF, "KangXi Radicals",false,true,true);
            tempCmap.writeCharTable(f,0x3000,0x303F, "CJK Symbols and Punctuation",false,true,true);
            tempCmap.writeCharTable(f,0x3200,0x32FF, "Enclosed CJK Letters and Months",false,true,true);
            tempCmap.writeCharTable(f,0x3300,0x33FF, "CJK compatibility",false,true,true);
            tempCmap.writeCharTable(f,0x3400,0x4DB5, "CJK Unified Ideographs Extension A",false,true,true);
            tempCmap.writeCharTable(f,0x4E00,0x9FFF, "CJK Unified Ideographs",false,true,true);
            tempCmap.writeCharTable(f,0xF900,0xFAFF, "CJK compatibility ideographs",false,true,true);
            tempCmap.writeCharTable(f,0xFE30,0xFE4F, "CJK compatibility forms",false,true,true);
            tempCmap.writeCharTable(f,0xFF61,0xFF64, "CJK fullwidth puncutation (see fullwidth and halfwidth unicode range)",false,true,true);
            tempCmap.writeCharTable(f,0xFFE5,0xFFE5, "fullwidth Yen/Yuan (see fullwidth and halfwidth unicode range)",false,true,true);
            tempCmap.writeCharTable(f,0xFFE6,0xFFE6, "fullwidth Won (see fullwidth and halfwidth unicode range)",false,true,true);
            // Everything in ranges above 0xFFFF is reported as Unsupported.
            tempCmap.writeCharTable(f,0x20000, 0x2a6d6, "CJK Unified Ideographs Extension B",false,true,true);
            tempCmap.writeCharTable(f,0x2f800,0x2fa1f, "CJK Compatibility Ideographs Supplement",false,true,true);  
            // note, if we ever get past 16 bits on this version, we'll have to deal with surrogate pairs
            
            }
            finally
            {
                f.close(); 
            }
        }
         catch(Throwable e)
         {
             e.printStackTrace();
         }

        
    }
}
