/*
 * Supplies the Traditional Chinese CMap resource to the shared lookup code and exposes one eagerly
 * created instance through getInstance. exportTraditionalChineseCsv builds a separate instance,
 * loads it, and appends one writeCharTable section per Unicode block to a fixed CSV file.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides a simple lookup mechanism  for converting unicode to pdf 
 * codes for Traditional Chinese (zh-TW) 
 */
public class PdfAdobeUniCNSToUCS2HLookup extends PdfAbstractAdobeCMapLookup
{
    /**
     * Classpath resource that openCMapStream opens, in the key=value format that loadMappings
     * parses.
     */
    private String resourcePath = "com/dranetor/reports/exporters/format/page/pdf/pdflib/adobe/UniCNS-UCS2-H.properties"; 
   
    private PdfAdobeUniCNSToUCS2HLookup()
    {
        // construct only through static invocation
    } 
    
    
    /**
     * Created when the class initializes. Its mappings load lazily on its first mapChar call.
     */
    private static PdfAdobeUniCNSToUCS2HLookup INSTANCE = new PdfAdobeUniCNSToUCS2HLookup();
    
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
        // Returns null if the resource is missing. loadMappings then leaves the instance unloaded,
        // so mapChar returns every code unchanged.
        return( getClass().getClassLoader().getResourceAsStream(resourcePath) );
    }
    
    /**
     * Writes out a csv (comma separated values) file
     * containing all possible mappings for Taiwanese (traditional Chinese)
     */
    public static void exportTraditionalChineseCsv(String[] args)
    {
        OutputStream f = null;
        try
        {
            // A new instance rather than INSTANCE, loaded explicitly so the table is filled before
            // any rows are written.
            PdfAdobeUniCNSToUCS2HLookup tempCmap = new PdfAdobeUniCNSToUCS2HLookup();
            tempCmap.loadMappings();
            // If any writeCharTable call throws before close, the stream is closed in the finally block.
            f = new BufferedOutputStream(new FileOutputStream("c:\\traditionalChinese.csv"));  
 
            // Only this first call writes the header. Each later call adds its rows below it in
            // the same UTF-16LE stream.
            tempCmap.writeCharTable(f,0x3100,0x312f, "Bopomofo",true,true,true);
            tempCmap.writeCharTable(f,0x3190,0x319f, "Kanbun"   ,false,true,true);
            tempCmap.writeCharTable(f,0x31A0,0x31BF, "Bopomofo extended",false,true,true);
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
            // Both of the last two ranges lie above 0x10000, and writeCharTable writes no rows for
            // codes above 0x10000.
            tempCmap.writeCharTable(f,0x20000, 0x2a6d6, "CJK Unified Ideographs Extension B",false,true,true);
            tempCmap.writeCharTable(f,0x2f800,0x2fa1f, "CJK Compatibility Ideographs Supplement",false,true,true);  
            // note, if we ever get past 16 bits on this version, we'll have to deal with surrogate pairs
            
            f.close(); 
            
        }
         catch(Throwable e)
         {
             // Any failure, including a missing output directory, is printed and not rethrown.
             e.printStackTrace();
         }
         finally
         {
             // Closes the stream even if a write threw partway. After a normal run this is a
             // second close of a stream already closed in the try block.
             if (f != null)
             {
                 try
                 {
                     f.close();
                 }
                 catch (IOException e)
                 {
                     e.printStackTrace();
                 }
             }
         }

        
    } 
    
}
