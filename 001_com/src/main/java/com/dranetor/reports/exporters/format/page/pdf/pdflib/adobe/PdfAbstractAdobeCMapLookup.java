/*
 * Maps 16-bit Unicode code points to font codes using a properties-format CMap resource that each
 * subclass opens through openCMapStream. On the first mapChar call, loadMappings reads every key
 * as a start code and every value as two comma-separated integers. addRange stores these in a
 * two-level table of 256 subtables, each with 256 entries, allocated only when first needed and
 * indexed by the high byte and then the low byte. mapCode returns the stored code, or the input
 * unchanged when nothing is stored or loading has not succeeded. writeCharList and writeCharTable
 * walk the same table to print UTF-16LE CSV rows showing which code points have entries.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

/**
 * This class is inherited by each language-specific CMap loading class.  It provides 
 * the low-level functionality for looking up UNICODE to font mappings.
 *
 */
public abstract class PdfAbstractAdobeCMapLookup
{
    private static final boolean DEBUG = false; 
    /**
     * 256 subtables of 256 entries cover codes 0 through 0xFFFF, so a code at or above their
     * product (0x10000) can never be stored.
     */
    private static final int SUB_TABLE_SIZE = 256;
    private static final int SUB_TABLE_COUNT = 256;
    /**
     * A null row means no stored code has that high byte. Inside a row, -1 marks an empty slot,
     * which keeps it distinct from a real font code of 0.
     */
    private int[][] subTables; 
    /**
     * Set only after the whole stream has been read without an IOException. Until then mapCode
     * passes every code through unchanged.
     */
    private boolean loaded = false;
    

    /**
     *  This factory method opens an inputstream for reading the Adobe CMap file.
     *  @return the stream, or null if we can't open it properly (e.g. if it's missing)  
     */
    protected abstract InputStream openCMapStream(); 
   
    
    public PdfAbstractAdobeCMapLookup()
    {
        subTables = new int[SUB_TABLE_COUNT][]; // don't actually allocate the subtables till we need them. 
    }
    
    
    /**
     * Synchronized so that concurrent first callers parse the resource only once; later calls
     * return at the flag check. If the stream is null or reading fails, loaded stays false, so
     * each later mapChar call opens the resource and tries again.
     */
    synchronized void loadMappings()
    {
        if(loaded)
        {
            return; 
        }  
        
        InputStream cmapInput = openCMapStream(); 
        if(null==cmapInput)
        {
            return; 
        }
        
        Properties cMapProperties = new Properties(); 
        try
        {
            cMapProperties.load(cmapInput);
            Set keySet = cMapProperties.keySet(); 
            Object currentProperty = null; 
            int propertyIndex = 0; 
            int totalAdded = 0; 
            int duplicates = 0; 
            // Properties is a Hashtable, so keys come in hash order, not file order. Because
            // addRange never overwrites a slot, when ranges overlap it is this order that decides
            // which range fills a shared code.
            for(Object property : keySet )
            {
                Object rangeObj = cMapProperties.get(property); 
                if(rangeObj instanceof String  && property instanceof String)
                {
                    // The key is read as a decimal integer and becomes the first source code of
                    // the range.
                    int startCode = Integer.parseInt((String)property); 
                    String rangeData = (String) rangeObj; 
                    // The value is split at its first comma. The text before the comma becomes
                    // addRange's rangeSize argument, and the text after it becomes the font code
                    // for startCode. A value with no comma is ignored.
                    int commaIndex = rangeData.indexOf(',');
                    
                    if(commaIndex != -1)
                    {
                        try
                        {
                            int lastCode = Integer.parseInt(rangeData.substring(0, commaIndex)); 
                            int rangeTargetStart = Integer.parseInt(rangeData.substring(commaIndex + 1)); 
                            // Example: key "100" with value "3,500" makes the loop run three
                            // times, mapping codes 100, 101 and 102 to 500, 501 and 502.
                            addRange(startCode, lastCode, rangeTargetStart);
                        }
                        catch (NumberFormatException e)
                        {
                            // skip malformed entries
                        }  
                    }
                }
            }
           
            loaded = true;
         
        }
        catch (IOException e)
        {
            // mappings stay unloaded; codes are then returned unchanged
        }
        finally
        {
            // Runs on success and on failure, so the resource stream is released whenever it was
            // opened.
            try { cmapInput.close(); } catch (IOException closeEx) { }
        }
    }
    
    /**
     * Triggers the one-time load, then widens the UTF-16 unit to int. A char can never exceed
     * 0xFFFF, so every lookup falls inside the table.
     */
    public int mapChar(char code)
    {
        loadMappings();  // will no-op if already loaded.  
        return mapCode((int)code); 
    }
   
    
    
    /**
     * The loop writes rangeSize codes, startCode..startCode+rangeSize-1, below 0x10000. A zero or
     * negative size adds nothing.
     */
    private void addRange(int startCode, int rangeSize, int startFont)
    {  
        
        // Codes at or above 0x10000 are skipped. A range that crosses 0x10000 stops at 0xFFFF.
        if(startCode >= (SUB_TABLE_COUNT*SUB_TABLE_SIZE))
        {
            // not storing this range
            return; 
        }
        
        // range is from (startCode) to (startCode+rangeSize)
        // which maps to font code (startFont) up to (startFont+rangeSize)
        for(int codeIndex = 0; codeIndex < rangeSize && startCode+codeIndex < (SUB_TABLE_COUNT*SUB_TABLE_SIZE); codeIndex++)
        {
            int currentCode = startCode+codeIndex; 
            int currentFontCode = startFont + codeIndex; 
            // Example: code 0x4E01 gives level1 0x4E and level2 0x01.
            int level1 = (currentCode>>8) & 0xff;
            int level2 = (currentCode & 0xff); 
            
            // Rows are allocated on first write and filled with -1 so that slots never written
            // still read as empty.
            if(null==subTables[level1])
           {
               subTables[level1] = new int[SUB_TABLE_SIZE]; 
               Arrays.fill(subTables[level1], -1);
           }
           // Only empty slots are written. The first range to reach a code keeps it, and later
           // ranges covering the same code are dropped for that code.
           if(-1 == subTables[level1][level2])
           {
               subTables[level1][level2] = currentFontCode; 
           }
        }
    }
    

    /**
     * Needs two array reads. The input comes back unchanged in three cases: mappings not loaded,
     * no row for the high byte, or an empty slot. Every char therefore yields a usable code.
     */
    private int mapCode(int unicodePointCode)
    {
        if(loaded)
        {      
            int level1 = (unicodePointCode>>8) & 0xff; 
            int level2 = (unicodePointCode &   0xff); 
     
            if(null == subTables[level1])
            {
                return unicodePointCode; 
            }
            if(-1 == subTables[level1][level2])
            {
                return unicodePointCode; 
            }
           
            return subTables[level1][level2];
        }
        else
        {
            return unicodePointCode; 
        }
   }
    
    
    /**
     * Writes information for every character between  (start, end) to stream.  
     * Writes information to PrintStream
     */
    void writeCharList(OutputStream out, int start, int end, String label)
    {
        try
        {
            // Autoflush is on, so each row flushes at its println. The PrintStream is never
            // closed, which leaves out open for the caller.
            PrintStream ps = new PrintStream(out, true, "UTF-16LE");
            ps.print(label); 
            ps.print(',');
            ps.println("UnicodeDecimal,UnicodeHex"); 
            int maxRange = 65536; // limit.   
            int currentPoint; 
            
            // Stops at 0xFFFF whatever end is. If start is greater than end, nothing is written
            // after the header.
            for(currentPoint = start; currentPoint<=end && currentPoint<maxRange; currentPoint++)
            {
                int level1 = (currentPoint>>8) & 0xff; 
                int level2 = (currentPoint &   0xff); 
                int pdfCharCode = -1;  // just to initialize it.  
                int[] currentMappingArray = subTables[level1]; 
                if(null != currentMappingArray)
                {
                    pdfCharCode  = currentMappingArray[level2];
                    
                }
                
                if(-1 != pdfCharCode)
                {
                    // Example row for a stored code 0x41: "A",65,41. The decimal column comes
                    // before the hex column here.
                    char csvStringChar = (char)currentPoint; 
                    ps.print('"');
                    // A double quote is printed twice inside the quotes, which is the CSV escape,
                    // so the character stays a single field.
                    if('"' == csvStringChar)
                    {
                        ps.print(csvStringChar);
                    }
                    ps.print(csvStringChar); 
                    ps.print('"'); 
                    ps.print(','); 
                    
                    ps.print(currentPoint); 
                    ps.print(',');
                    ps.println(Integer.toHexString(currentPoint));
                }
             }
        }
        catch(UnsupportedEncodingException e)
        {
            // this should never happen, UTF-16LE is a standard charset
        }
    }
 
    
    /**
     * Writes information for every character between  (start, end) to stream.  
     * writes information to PrintStream.  
     */
    void writeCharTable(OutputStream out, 
                        int start, 
                        int end, 
                        String subsetTitle,
                        boolean bWriteTableHeader,
                        boolean bWriteFoundMappings, 
                        boolean bWriteNotFoundMappings)
    {
        // Any Exception is caught and dropped, so a failed write ends the table silently.
        try
        {
            PrintStream ps = new PrintStream(out, true, "UTF-16LE");
            // The shown export methods pass true only on their first call, so each file gets one
            // header line.
            if(bWriteTableHeader)
            {
                ps.println("Subset,Character,UnicodeHex,UnicodeDecimal,Support"); 
            }
            
            if(null==subsetTitle)
            {
                subsetTitle = ""; 
            }
            int maxRange = 0x10000; // limit.
            int currentPoint; 
            
            for(currentPoint = start; currentPoint<=end; currentPoint++)
            {
                // Codes above 0x10000 produce no row. 0x10000 itself passes this test, skips the
                // lookup below, and is reported as Unsupported.
                if(currentPoint > maxRange)
                {
                    // there are at least some cases where the end marker will be after the range we support...
                    continue; 
                }
                int pdfCharCode = -1; 
                // these upper ranges are not supported by this font conversion, so skip our down-level mapping process...
                if(currentPoint <= 0xffff)
                {
                      int level1 = (currentPoint>>8) & 0xff; 
                      int level2 = (currentPoint &   0xff); 
                      int[] currentMappingArray = subTables[level1]; 
                      if(null != currentMappingArray)
                      {
                          pdfCharCode  = currentMappingArray[level2];
                      }
                }
               
                if(-1 != pdfCharCode)
                {
                    // Example: title "Kanbun", range 0x3190 to 0x319f and stored code 0x3192 give
                    // the row: Kanbun 3190-319f,"<char>",3192,12690,Supported. Hex comes before
                    // decimal, the reverse of writeCharList.
                    if(bWriteFoundMappings)
                    {
                        ps.print(subsetTitle ); 
                        ps.print(' '); 
                        ps.print(Integer.toHexString(start)); 
                        ps.print('-'); 
                        ps.print(Integer.toHexString(end)); 
                        ps.print(','); 
                        
                        ps.print('"');
                        
                        char csvStringChar = (char)currentPoint; 
                        if('"' == currentPoint)
                        {
                            ps.print(csvStringChar);
                        }
                        ps.print(csvStringChar); 
                        
                        ps.print('"'); 
                        ps.print(','); 
                        ps.print(Integer.toHexString(currentPoint));
                        ps.print(',');
                        ps.print(currentPoint); 
                        ps.print(',');
                        ps.print("Supported"); 
                    }
                }
                else
                {
                    if(bWriteNotFoundMappings)
                    {
                        ps.print(subsetTitle ); 
                        ps.print(' '); 
                        ps.print(Integer.toHexString(start)); 
                        ps.print('-'); 
                        ps.print(Integer.toHexString(end)); 
                        ps.print(','); 
                        ps.print('"');
                        
                        char csvStringChar = (char)currentPoint; 
                        if('"' == currentPoint)
                        {
                            ps.print(csvStringChar);
                        }
                        ps.print(csvStringChar); 
                        
                        ps.print('"'); 
                        ps.print(','); 
                        ps.print(Integer.toHexString(currentPoint));
                        ps.print(',');
                        ps.print(currentPoint); 
                        ps.print(',');
                        ps.print("Unsupported");
                    }
                }
                // The row is ended only when at least one kind of row is enabled. With both flags
                // false, the call writes at most the header.
                if(true==bWriteNotFoundMappings ||  true==bWriteFoundMappings)
                {
                    ps.println();
                }
             }
            // The stream is flushed rather than closed, because closing would also close out,
            // which callers keep writing to across calls.
            ps.flush(); 
          }
        catch(Exception e)
        {
            
        }
    }
}
