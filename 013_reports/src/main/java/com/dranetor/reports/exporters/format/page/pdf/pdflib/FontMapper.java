/*
 * Builds a lookup from font family and face name to the TrueType file that holds it.
 * loadSystemFonts asks the runtime for the font path, scanFontPath splits it into directories,
 * scanDirectory parses each readable file as a TrueType font, and registerFont files the font's
 * English family and face name with the file's canonical path in the static fontsByFamily map.
 * getFontFile reads that map, so it finds nothing until loadSystemFonts has run. The style tests
 * combine the Font style flags with space-separated words of the face name.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

import sun.awt.font.NativeFontWrapper;

/**
 * <p>Font mapping class for PDF font mapping</p>
 * <p>Description: Keeps a dictionary of the font files found
 *    on the system font path.</p>
 */

public class FontMapper
{
    
    
    /**
     * Accepts a name ending in .ttf or .ttc, compared case-insensitively.
     */
    private class TrueTypeFileFilter implements FilenameFilter
    {
    
        public boolean accept(File dir, String name)
        {
            if ((!name.toLowerCase().endsWith(".ttf"))
            &&  (!name.toLowerCase().endsWith(".ttc")))
        {
                return false;
        }
        else
        {
                return true;
        }
    }


    
    }
    
    /**
     * Maps each English family name to a TreeMap from English face name to canonical file path,
     * both sorted by String natural order.
     */
    private static TreeMap fontsByFamily = new TreeMap();
    
    private static TreeMap fontNames = new TreeMap();
    
    /**
     * Set by loadSystemFonts: true only when a font path was found and the scan reported at least
     * one font handled without an exception.
     */
    private static boolean fontsLoaded = false;
    
    /**
     * Creates the family map on first sight of a family and stores the path only if the face name
     * is absent, so the first file scanned for a name wins. Returns false only when a
     * ClassCastException or NullPointerException is caught; a face already present still returns
     * true.
     */
    private static boolean registerFont(Font font, String fileName)
    {
       
        TreeMap                 familyDic; 
        
        boolean                 result = true;
        
        familyDic = (TreeMap)fontsByFamily.get(font.getFamily(Locale.ENGLISH));
        
        if (null == familyDic)                      
        {
            try
            {
                familyDic = new TreeMap();
                fontsByFamily.put(font.getFamily(Locale.ENGLISH), familyDic);
            }

            catch (ClassCastException e)
            {
                result = false;
            }
            catch (NullPointerException e)
            {
                result = false;
            }              
        }
        
        if ((result)            
        &&  (null == (String) familyDic.get(
                        font.getFontName(Locale.ENGLISH))))    //  only the first font record for a name is stored
        {
            try
            {
                String name = font.getFontName(Locale.ENGLISH);
                
                familyDic.put(name, fileName);
                
                // Logs each new face, then a tab line of style words; a font prints Bold, Italic
                // or both, or else Plain.
                System.out.println(   font.getFamily(Locale.ENGLISH)
                                    + ", "
                                    + name + " " + fileName);
                
                System.out.print("\t");
                
                if (isBold(font))
                {
                    System.out.print(" Bold");   
                }
                if (isItalic(font))
                {
                    System.out.print(" Italic");
                }
                if (isPlain(font))
                {
                    System.out.print(" Plain");
                }
                System.out.println();
            }
            catch (ClassCastException e)
            {
                result = false;
            }
            catch (NullPointerException e)
            {
                result = false;
            }
        }

        familyDic = null;
        
        return result;
        
    }
    
    /**
     * Despite its name, returnError ends true once any directory reports a registered font; an
     * empty list, or one holding only separators, returns false before the loop.
     */
    private static boolean scanFontPath(String fontPathList)
    {
        ArrayList pathList = new ArrayList();
        boolean returnError = false;
        
        StringTokenizer st = 
            new StringTokenizer(fontPathList, File.pathSeparator);
        int numTokens = st.countTokens();
        if (0 == numTokens)
        {
            return returnError;
        }
        

        do
        {
            String token = st.nextToken();
            File dir = new File(token);
            if (dir.isDirectory())
            {
                // The scan is the left operand so every directory is scanned even after an earlier
                // one returned true; the same order at the registerFont call keeps every font
                // registered.
                returnError = scanDirectory(dir) || returnError;
            }
        }
        while (st.hasMoreTokens());
        
        return returnError;
    }
    
    
    /**
     * Tries every readable regular file, not only .ttf or .ttc names, and does not descend into
     * subdirectories. Files Font.createFont cannot parse, and IOExceptions from reading or
     * resolving the canonical path, just skip that file.
     */
    private static boolean scanDirectory(File theDir)
    {
        boolean returnError = false;
        
        // listFiles returns null when the directory cannot be listed, and that case returns
        // before the loop below.
        File[] fdir = theDir.listFiles();                

        if (null == fdir)
        {
            return returnError;
        }

        for (int i = 0; i < fdir.length; i++)
        {
            try
            {
                File thisPath = fdir[i];
                
                if ((thisPath.isFile())
                &&  (thisPath.canRead()))
                {   
                    // get the first font from the file

                    Font thisFont;
                    try (FileInputStream fontStream = new FileInputStream(thisPath))
                    {
                        // Font.createFont yields size 1 and PLAIN style, so the style tests at
                        // registration depend on the face-name words.
                        thisFont = Font.createFont (Font.TRUETYPE_FONT,
                                fontStream);
                    }
                
                    
                    if (null!=thisFont)
                    {
                        returnError = 
                                registerFont(thisFont, fdir[i].getCanonicalPath())
                                || returnError;
                    }
                    
                    thisFont = null;
                }
            }
            catch (FontFormatException f)
            {
                ;
            }
            catch (IOException e)
            {
                ;
            }
        }

        return returnError;
    
    }
     
    
    /**
     *      internal function to load the system
     *      fonts into an internal font map.
     */

    public static void loadSystemFonts()
    {
        
        String  fontPath = null;
        
        try
        {
            // If the lookup throws, fontPath stays null and no scan is made.
            fontPath = NativeFontWrapper.getFontPath(true);
        }
        catch (Exception e)
        {
            ;
        }
        
        // Calling again rescans and adds new faces, while names already stored keep their first
        // path.
        fontsLoaded = (null != fontPath) && scanFontPath(fontPath);
    }
    

    
    
    
    /**
     * Prints only face names, one per line, in family order then face order; the local fontNames
     * array hides the static field of that name.
     */
    static  public void listFonts()
    {
        Object[] fdir = fontsByFamily.keySet().toArray();
        
        for (int i=0; i<fdir.length; i++)
        {
            TreeMap thisDir = (TreeMap)fontsByFamily.get((String)fdir[i]);
            Object[] fontNames = thisDir.keySet().toArray();

            for (int j=0; j<fontNames.length; j++)
            {
                System.out.println((String)fontNames[j]);
            }
        }
        
        return;
    }
    
    
   /**
    *        gets the file name and path of the requested file.
    *        returns null if no matching name is found.
    */
    
    static public File getFontFile(Font requestedFont)
    {
        if (null == requestedFont)
        {
            return null;
        }

        // The keys are the English family and face name, the same ones registerFont stored, so a
        // match needs the exact, case-sensitive name.
        TreeMap familyDic = 
            (TreeMap)fontsByFamily.get(
                        requestedFont.getFamily(Locale.ENGLISH));
        
        String thisFont = null == familyDic ? null : (String) familyDic.get(requestedFont.getFontName
                (Locale.ENGLISH));
        
        File retVal = null;
        
        if (null!=thisFont)
        {
            retVal = new File(thisFont);
        }
        
        return retVal;
    }


    
    
    
    /**
     *      function to figure out what the closest 
     *      job-specified font can be mapped to.
     *      Not implemented; always returns null.
     */

    static public Font substituteFont(Font unknownFont)
    {
        AttributedCharacterIterator.Attribute[] attList;

        // unknownFont must not be null, since its attributes are read first.
        attList = unknownFont.getAvailableAttributes();
        

        System.out.println("PdfFontMapper.substituteFont is incomplete.");

        return null;

    } 
        
        
    
    
    
    /**
     * True when the bold flag is set or any space-separated word of the face name equals bold,
     * bolditalic or italicbold, ignoring case. Arial Bold Italic matches on Bold; Arial-Bold is
     * one word and does not.
     */
    static public boolean isBold(Font font)
    {
        if (font.isBold())
        {
            return true;
        }
        
        StringTokenizer st = 
            new StringTokenizer(font.getFontName(Locale.ENGLISH), " ");
        String name;
     
        // nextToken runs before hasMoreTokens is checked, so a face name with no non-space
        // character throws NoSuchElementException; the other style tests share this.
        do
        {
            String token = st.nextToken();
            name = token.toLowerCase();
            
            if (0 == name.compareTo("bold"))
            {
                return true;
            }
            else if (0 == name.compareTo("bolditalic"))
            {
                return true;
            }
            else if (0 == name.compareTo("italicbold"))
            {
                return true;
            }
            
        }
        while (st.hasMoreTokens());        
        
        return false;
    }
    
    /**
     * Same test as isBold, matching the words italic, bolditalic and italicbold.
     */
    static public boolean isItalic(Font font)
    {
        if (font.isItalic())
        {
            return true;
        }
        
        StringTokenizer st = 
            new StringTokenizer(font.getFontName(Locale.ENGLISH), " ");
        String name;
        
        do
        {
            String token = st.nextToken();
            name = token.toLowerCase();
            
            if (0 == name.compareTo("italic"))
            {
                return true;
            }
            else if (0 == name.compareTo("bolditalic"))
            {
                return true;
            }
            else if (0 == name.compareTo("italicbold"))
            {
                return true;
            }
        }
        while (st.hasMoreTokens());        
        
        return false;
    }
    
    static public boolean isBoldItalic(Font font)
    {
        // This returns true for any font styled both bold and italic, before the name check.
        if (font.isItalic() && font.isBold())
        {
            return true;
        }
        
        // Otherwise only the joined word bolditalic counts: Foo BoldItalic matches, Foo Bold
        // Italic does not.
        StringTokenizer st = 
            new StringTokenizer(font.getFontName(Locale.ENGLISH), " ");
        String name;
        
        do
        {
            String token = st.nextToken();
            name = token.toLowerCase();
            
            if (0 == name.compareTo("bolditalic"))
            {
                return true;
            }
        }
        while (st.hasMoreTokens());        
        
        return false;
    }
    
    static public boolean isItalicBold(Font font)
    {
        // Like isBoldItalic, this answers true for every font styled both bold and italic.
        if (font.isItalic() && font.isBold())
        {
            return true;
        }
        
        // Otherwise only the joined word italicbold counts, so a BoldItalic name does not match
        // here.
        StringTokenizer st = 
            new StringTokenizer(font.getFontName(Locale.ENGLISH), " ");
        String name;
        
        do
        {
            String token = st.nextToken();
            name = token.toLowerCase();
            
            if (0 == name.compareTo("italicbold"))
            {
                return true;
            }
        }
        while (st.hasMoreTokens());        
        
        return false;
    }
    
    /**
     * False when any face-name word is bold, italic, bolditalic or italicbold, or the style is not
     * plain; Times Roman from Font.createFont is plain, Times Bold is not.
     */
    static public boolean isPlain(Font font)
    {
        StringTokenizer st = 
            new StringTokenizer(font.getFontName(Locale.ENGLISH), " ");
        String name;
        
        do
        {
            String token = st.nextToken();
            name = token.toLowerCase();
            
            if (0 == name.compareTo("italic"))
            {
                return false;
            }
            else if (0 == name.compareTo("bold"))
            {
                return false;
            }
            else if (0 == name.compareTo("italicbold"))
            {
                return false;
            }
            else if (0 == name.compareTo("bolditalic"))
            {
                return false;
            }
        }
        while (st.hasMoreTokens());        
        
        if (!font.isPlain())
        {
            return false;
        }
        
        return true;
    }
    
    
}
