/*
 * Supplies the Korean CMap resource to the shared lookup code and exposes one eagerly created
 * instance through getInstance. exportKoreanCsv loads a separate instance and writes Hangul
 * sections followed by the shared CJK sections to a fixed CSV file, one writeCharTable call per
 * block.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides a simple lookup mechanism for converting unicode to pdf
 * codes for Korean (ks)
 */
public class PdfAdobeUniKSToUCS2HLookup extends PdfAbstractAdobeCMapLookup
{
    /**
     * Classpath resource opened by openCMapStream and parsed by loadMappings as start=count,target
     * entries.
     */
    private String resourcePath = "com/dranetor/reports/exporters/format/page/pdf/pdflib/adobe/UniKS-UCS2-H.properties"; 

    private PdfAdobeUniKSToUCS2HLookup()
    {
        // construct only through static invocation .
    } 

    /**
     * Created when the class initializes. Loading is deferred to the first mapChar call.
     */
    private static PdfAbstractAdobeCMapLookup INSTANCE = new PdfAdobeUniKSToUCS2HLookup();
    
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
        // A null result leaves the lookup unloaded, so mapChar returns each code unchanged.
        return( getClass().getClassLoader().getResourceAsStream(resourcePath) );
    }
    
    /**
     * Writes out a csv (comma separated values) file
     * containing all possible mappings for Korean
     */
    public static void exportKoreanCsv(String[] args)
    {
        OutputStream f = null;
        try
        {
            // A separate instance, loaded explicitly so the table is filled before writing starts.
            PdfAdobeUniKSToUCS2HLookup tempCmap = new PdfAdobeUniKSToUCS2HLookup();
            tempCmap.loadMappings();
            // Declared before the try so that the finally block can close it if a later step
            // throws.
            f = new BufferedOutputStream(new FileOutputStream("c:\\korean.csv"));  
 
            // The only call with the header flag set, so the file starts with one header line.
            tempCmap.writeCharTable(f,0x1100,0x11ff, "hangul jamo",true,true,true);
            tempCmap.writeCharTable(f,0x20A9, 0x20A9, "normal Won sign", false,true,true);
            tempCmap.writeCharTable(f,0x3130, 0x3180, "hangul compatibility jamo", false,true,true);
            // This block spans high bytes 0xAC to 0xD7, so it reads many subtables. A row is
            // printed for every code, marked Supported or Unsupported.
            tempCmap.writeCharTable(f,0xac00,0xd7af, "hangul syllables", false,true,true);
            tempCmap.writeCharTable(f,0xffa0,0xffdc, "hangul fullwidth forms (see unicode fullwidth and halfwidth range)",false,true,true);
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
            // Codes above 0x10000 produce no rows, so these last two calls add nothing.
            tempCmap.writeCharTable(f,0x20000, 0x2a6d6, "CJK Unified Ideographs Extension B",false,true,true);
            tempCmap.writeCharTable(f,0x2f800,0x2fa1f, "CJK Compatibility Ideographs Supplement",false,true,true);  
            // note, if we ever get past 16 bits on this version, we'll have to deal with surrogate pairs
             
            
            f.close(); 
        }
        catch(Throwable e)
        {
            // Any failure is printed and not rethrown.
            e.printStackTrace();
        }
        finally
        {
            // Closes the stream when it was opened. After a normal run this follows the close
            // already done in the try block.
            if (f != null)
            {
                try
                {
                    f.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }

        
    }

}
