/*
 * Supplies the Japanese CMap resource to the shared lookup code and exposes one eagerly created
 * instance through getInstance. exportJapaneseCsv loads a separate instance and writes one
 * writeCharTable section per Unicode block to a fixed CSV file, closing the file in an inner
 * finally.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides a simple lookup mechanism for converting unicode to pdf
 * code for Japanese (JIS) 
 */

public class PdfAdobeUniJISToUCS2HLookup extends PdfAbstractAdobeCMapLookup
{
    /**
     * Unlike the other lookups this field has package access, so code in the same package can read
     * or change it before openCMapStream runs.
     */
    String resourcePath = "com/dranetor/reports/exporters/format/page/pdf/pdflib/adobe/UniJIS-UCS2-H.properties"; 
    
    private PdfAdobeUniJISToUCS2HLookup()
    {
        // prevent construction outside of a factory method
    } 

    
    /**
     * Created when the class initializes. Its table is filled on the first mapChar call.
     */
    private static PdfAbstractAdobeCMapLookup INSTANCE = new PdfAdobeUniJISToUCS2HLookup();
    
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
        // Returns null if the resource is not on the classpath. The lookup then stays unloaded and
        // returns codes unchanged.
        return( getClass().getClassLoader().getResourceAsStream(resourcePath) );
    }

    
    /**
     * Writes out a csv (comma separated values) file
     * containing all possible mappings for Japanese
     */
    public static void exportJapaneseCsv(String[] args)
    {
        try
        {
            // A separate instance, loaded explicitly so the table is filled before rows are
            // written.
            PdfAdobeUniJISToUCS2HLookup tempCmap = new PdfAdobeUniJISToUCS2HLookup();
            tempCmap.loadMappings();
            OutputStream f = null;
            // If opening the file fails, the exception goes to the outer catch before any table is
            // written.
            f = new BufferedOutputStream(new FileOutputStream("c:\\japanese.csv"));  
            try
            {

            // The header is written only by this first call. The Hiragana and later sections
            // follow without one.
            tempCmap.writeCharTable(f,0x30a0,0x30ff,"Katakana",true,true,true);
            tempCmap.writeCharTable(f,0x3040,0x309f, "Hiragana",false,true,true);
            tempCmap.writeCharTable(f,0x31F0,0x31ff, "Katakana Phonetic Extensions",false,true,true);
            tempCmap.writeCharTable(f,0xFF65,0xFF9f, "Katakana fullwidth variations (see fullwidth and halfwidth range)",false,true,true);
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
            // These two ranges lie above 0x10000, and writeCharTable writes no rows for codes
            // there.
            tempCmap.writeCharTable(f,0x20000, 0x2a6d6, "CJK Unified Ideographs Extension B",false,true,true);
            tempCmap.writeCharTable(f,0x2f800,0x2fa1f, "CJK Compatibility Ideographs Supplement",false,true,true);  
            // note, if we ever get past 16 bits on this version, we'll have to deal with surrogate pairs
            
            }
            finally
            {
                // Runs even if a writeCharTable call throws. writeCharTable catches its own
                // exceptions, though, so this mainly covers errors outside it.
                f.close(); 
            }
        }
         catch(Throwable e)
         {
             // Failures are printed and not rethrown to the caller.
             e.printStackTrace();
         }
    }
}
