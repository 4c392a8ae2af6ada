package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportException;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Represents a font that will be written to PDF document as a "simple" font
 * using /WinAnsiEncoding.
 */
public class WinAnsiFont extends SimpleFont
{
    /**
     * Stays null until fillFontDictionary runs, and loadWinAnsiWidths writes into it, so that
     * method must run after the table is created.
     */
    private WidthTable widths = null;

    /**
     * Scratch space buffer
     */
    private StringBuffer charBuffer = new StringBuffer(64);

    /**
     * fontFile and fontInfo are passed straight to the superclass together with the
     * /WinAnsiEncoding name, so every instance of this class is a simple font with that encoding.
     */
    public WinAnsiFont(com.dranetor.reports.exporters.format.page.pdf.pdflib.FontFile fontFile,
               com.dranetor.reports.exporters.format.page.pdf.pdflib.FontFile fontInfo,
               FontMetrics fontMetrics,
               FontRenderContext frc) throws PdfExportException
    {
        // The encoding name is fixed here. The only thing that varies between instances is the
        // font data.
        super(fontFile, fontInfo, fontMetrics, frc, "/WinAnsiEncoding");
    }

    /**
     * Similar to the superclass method but this has to deal with special
     * case where the font widths must always cover characters 0-255
     */
    protected void fillFontDictionary(int font_ordinal, short fontRefNum, PdfDictionary _fontDictDO)
        throws PdfExportException
    {
        //generate the basic entries for the font dictionary
        super.fillFontDictionary(font_ordinal, fontRefNum, _fontDictDO);

        /*
         The widths dictionary specifies byte characters
         */
        widths = new WidthTable(metricsSource.getWidths());
        // The table goes into the dictionary before its WinAnsi entries are filled in, so it is
        // the same table object that loadWinAnsiWidths later changes.
        _fontDictDO.add(widths);
        /*
         Reference the WinAnsiEncoding
         */
        setEncoding("/WinAnsiEncoding");

        // Must come after the table is created. It stores the widths of the Unicode characters
        // that WinAnsi places in 128-159. For example, the width of the euro (8364) is stored at
        // code 128, so the range 0-255 below also covers these upper codes.
        loadWinAnsiWidths();

        /*
         The First and Last characters specify the mapping index for the widths[] array.
         */
        setFirstAndLastChar(this.widths, 0, 255);
    }

    /**
     * There is a set of characters that we always want in this font dictionary.
     * Force the metrics source to give us widths for these characters.
     */
    private void loadWinAnsiWidths() throws PdfExportException
    {
         //{8364, 128}    /* euro */
        int codePoint = 8364;
        // charWidth is asked about the Unicode code point, because the font knows the glyph by
        // that value and not by its WinAnsi byte.
        int width = metricsSource.charWidth(codePoint);
        // The mapping turns 8364 into 128, which is the index the width is stored under. A null
        // logger means nothing is logged here.
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8218, 130}    /* single low quote */
        codePoint = 8218;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{402, 131}    /* florin (latin small letter f) */
        codePoint = 402;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8222, 132}    /* double low quote */
        codePoint = 8222;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8230, 133}    /* ellipsis */
        codePoint = 8230;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8224, 134}    /* dagger */
        codePoint = 8224;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8225, 135}    /* double dagger */
        codePoint = 8225;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{710, 136}    /* modifier letter circumflex accent */
        codePoint = 710;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{710, 136}    /* modifier letter circumflex accent */
        codePoint = 710;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8240, 137}    /* per mille */
        codePoint = 8240;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{352, 138}    /* capital S with caron */
        codePoint = 352;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8249, 139}    /* single left angle quote */
        codePoint = 8249;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{338, 140}    /* capital OE ligature */
        codePoint = 338;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{381, 142}    /* capital Z with caron */
        codePoint = 381;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8216, 145}    /* single open quote */
        codePoint = 8216;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8217, 146}    /* single close quote */
        codePoint = 8217;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8220, 147}    /* double open quote */
        codePoint = 8220;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8221, 148}    /* double close quote */
        codePoint = 8221;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8226, 149}    /* bullet */
        codePoint = 8226;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8211, 150}    /* en dash */
        codePoint = 8211;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8212, 151}    /* em dash */
        codePoint = 8212;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{732, 152}    /* small tilde */
        codePoint = 732;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8482, 153}    /* trademark */
        codePoint = 8482;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{353, 154}    /* small s with caron */
        codePoint = 353;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{8250, 155}    /* single right angle quote */
        codePoint = 8250;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{339, 156}    /* small oe ligature */
        codePoint = 339;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{382, 158}    /* small z with caron */
        codePoint = 382;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));

         //{376, 159}    /* capital Y with diaeresis */
        codePoint = 376;
        width = metricsSource.charWidth(codePoint);
        widths.setWidth(mapCharToWinAnsi((char)codePoint, null), new Integer(width));
    }

    /**
    * Convert any full-width characters in the string into their plain text equivalents;
    * characters without a WinAnsi mapping become '?'.
    */
    public String convertToWinAnsi(String input, ILoggerService logger)
    {
        //shortcut
        if (null == input)
        {
            // A null input gives a null result, not an empty string.
            return null;
        }

        // The copy into charBuffer is made only on the first changed character. If nothing
        // changes, the very same input String is returned.
        int modificationsApplied = 0;
        char prev;
        char next;
        int inputLen = input.length();
        for (int ix = 0; ix < inputLen; ++ix)
        {
            // Fullwidth forms U+FF01-U+FF5E lie exactly 0xFEE0 above ASCII. For example, U+FF21 -
            // 0xFEE0 = 0x41, which is 'A'.
            prev = input.charAt(ix);

            //fullwidth ASCII variants
            if ('\uff01' <= prev && prev <= '\uff5e')
            {
                //shift down to the matching ASCII character
                next = (char)(prev - 0xFEE0);
            }
            else
            {
                // Only characters outside the fullwidth ASCII block get here. They are either
                // specific look-alikes or go through the general WinAnsi test.
                switch (prev)
                {
                    case '\uFFE5':
                    {
                        //turn fullwidth yen into normal yen
                        next = '\u00A5';
                        break;
                    }
                    case '\uFE69':
                    {
                        //small dollar -> normal dollar
                        next = '$';
                        break;
                    }
                    case '\u201B':
                    {
                        //single high reversed-9 quote
                        next = '`';
                        break;
                    }
                    case '\u2032':
                    {
                        //prime/minutes -> normal, non-slanted quote
                        next = '\'';
                        break;
                    }
                    case '\u2033':
                    {
                        //double prime -> normal, non-slanted double quote
                        next = '"';
                        break;
                    }
                    case '\u203C':
                    {
                        //double exclamation mark -> normal exclamation mark
                        next = '!';
                        break;
                    }
                    default:
                    {
                        //characters without a WinAnsi mapping become '?'
                        next = prev;
                        // Any character that mapCharToWinAnsi cannot place becomes '?', and that
                        // includes the control range 0x80-0x9F. The second test stops a real '?'
                        // from being counted as unmapped, although the result would be the same
                        // either way.
                        if ('?' == mapCharToWinAnsi(prev, logger) && prev != '?')
                        {
                            next = '?';
                        }
                        break;
                    }
                }
            }

            // Only a changed character causes a copy, so plain text costs no allocation.
            if (prev != next)
            {
                //create the alternative buffer
                if (0 == modificationsApplied)
                {
                    //the first modification:
                    charBuffer.delete(0, charBuffer.length());
                    // Every character maps to exactly one character, so the copy has the same
                    // length and index ix in the input is still index ix in the copy.
                    charBuffer.append(input);
                    modificationsApplied = 1;
                }

                // Characters already written stay in place. Only the current index is overwritten.
                charBuffer.setCharAt(ix, next);
            }
        }

        if (0 != modificationsApplied)
        {
            // charBuffer belongs to the instance and is reused on every call. The result handed
            // back is a new String built from it.
            return charBuffer.toString();
        }

        return input;
    }

    /**
     * Maps each char of the string to its equivalent winansi char
     * @param input The string to map
     * @param logger ILogger reference for logging problem characters. Null is allowed.
     * @return A string of chars from the winansi codepage
     */
    public String convertCharsToWinAnsi(String input, ILoggerService logger)
    {
        //shortcut
        if (null == input)
        {
            return null;
        }

        int modificationsApplied = 0;
        char prev;
        char next;
        int inputLen = input.length();
        for (int ix = 0; ix < inputLen; ++ix)
        {
            prev = input.charAt(ix);
            // This gives the WinAnsi byte value as a char. For example, the euro 8364 becomes
            // (char)128, and unmapped characters become '?'.
            next = mapCharToWinAnsi(prev, logger);

            if (prev != next)
            {
                //create the alternative buffer
                if (0 == modificationsApplied)
                {
                    //the first modification:
                    charBuffer.delete(0, charBuffer.length());
                    charBuffer.append(input);
                    modificationsApplied = 1;
                }

                // Same in-place overwrite as in convertToWinAnsi. The lengths stay equal.
                charBuffer.setCharAt(ix, next);
            }
        }

        if (0 != modificationsApplied)
        {
            // As above, charBuffer is shared scratch space that is reused across calls.
            return charBuffer.toString();
        }

        return input;
    }

    /**
     * mapCharToWinAnsi
     * @param c The char that needs to be transformed into a winansi
     *          equivalent.
     * @param logger ILogger reference for logging problem characters. Use null to ignore the parameter
     * @return A winansi char that cooresponds to the unicode char
     *         passed in as a param.
     */
    public static char mapCharToWinAnsi(char c, ILoggerService logger )
    {
        // The mask only changes the type. For a char, cval always holds the same value as c.
        int cval = (int)c & 0xFFFF;

        //test for a single-byte character vs. a character from a more extensive codepage
        if (0 == (c & 0xFF00))
        {
            //test for the control range 0x0080-0x009F:
            if (128 == (c & 0x00E0))
            {
                //fill with a placeholder char
                return '?';
            }
            // 0x00-0x7F and 0xA0-0xFF pass through unchanged. The code treats Unicode and WinAnsi
            // as the same for these values.
            return (char)cval;
        }

        // Only characters of 0x100 and above reach this switch. Codes 129, 141, 143, 144 and 157
        // are never returned, so the table is one-way from Unicode into 128-159.
        switch (c)
        {
             //{8364, 128}    /* euro */
            case 8364:
            {
                // The 0xFF mask has no effect on values below 256. Here it gives 128.
                return (0xFF & 128);
            }
              //{8218, 130}    /* single low quote */
            case 8218:
            {
                return (0xFF & 130);
            }
            //{402, 131}    /* florin (latin small letter f) */
            case 402:
            {
                return (0xFF & 131);
            }
            //{8222, 132}    /* double low quote */
            case 8222:
            {
                return (0xFF & 132);
            }
            //{8230, 133}    /* ellipsis */
            case 8230:
            {
                return (0xFF & 133);
            }
            //{8224, 134}    /* dagger */
            case 8224:
            {
                return (0xFF & 134);
            }
            //{8225, 135}    /* double dagger */
            case 8225:
            {
                return (0xFF & 135);
            }
            //{710, 136}    /* modifier letter circumflex accent */
            case 710:
            {
                return (0xFF & 136);
            }
            //{8240, 137}    /* per mille */
            case 8240:
            {
                return (0xFF & 137);
            }
            //{352, 138}    /* capital S with caron */
            case 352:
            {
                return (0xFF & 138);
            }
            //{8249, 139}    /* single left angle quote */
            case 8249:
            {
                return (0xFF & 139);
            }
            //{338, 140}    /* capital OE ligature */
            case 338:
            {
                return (0xFF & 140);
            }
            //{381, 142}    /* capital Z with caron */
            case 381:
            {
                return (0xFF & 142);
            }
            //{8216, 145}    /* single open quote */
            case 8216:
            {
                return (0xFF & 145);
            }
            //{8217, 146}    /* single close quote */
            case 8217:
            {
                return (0xFF & 146);
            }
            //{8220, 147}    /* double open quote */
            case 8220:
            {
                return (0xFF & 147);
            }
            //{8221, 148}    /* double close quote */
            case 8221:
            {
                return (0xFF & 148);
            }
            //{8226, 149}    /* bullet */
            case 8226:
            {
                return (0xFF & 149);
            }
            //{8211, 150}    /* en dash */
            case 8211:
            {
                return (0xFF & 150);
            }
            //{8212, 151}    /* em dash */
            case 8212:
            {
                return (0xFF & 151);
            }
            //{732, 152}    /* small tilde */
            case 732:
            {
                return (0xFF & 152);
            }
            //{8482, 153}    /* trademark */
            case 8482:
            {
                return (0xFF & 153);
            }
            //{353, 154}    /* small s with caron */
            case 353:
            {
                return (0xFF & 154);
            }
            //{8250, 155}    /* single right angle quote */
            case 8250:
            {
                return (0xFF & 155);
            }
            //{339, 156}    /* small oe ligature */
            case 339:
            {
                return (0xFF & 156);
            }
            //{382, 158}    /* small z with caron */
            case 382:
            {
                return (0xFF & 158);
            }
            //{376, 159}    /* capital Y with diaeresis */
            case 376:
            {
                return (0xFF & 159);
            }
            // Any other character above 0xFF has no byte in the table.
            default :
            {
                //if the logger is active then log the unmapped character
                if (null != logger && logger.isEnabled(com.dranetor.reports.common.logging.LogLevel.DEBUG))
                {
                    // The message is built only when DEBUG is enabled, so a disabled logger adds
                    // no cost.
                    logger.logDebugMessage("No mapping for char "+c+" value is "+(int)c);
                }
                if (PdfDebug.isConsoleOutputEnabled())
                {
                    // Console output is controlled separately from the logger and is printed even
                    // when the logger is null.
                    System.out.println("No mapping for char "+c+" value is "+(int)c);
                }

                //return a placeholder char
                return '?';
            }
        }
    }


    /**
     * Provide consistent handling for the normalization of full-width UTF-16 vs
     * ascii.
     */
    private static char normalizeFullWidthChar(char prev)
    {
        // This is the same rule as convertToWinAnsi, applied to one character without logging. An
        // input '?' also comes back as '?'.
        char next;

        //fullwidth ASCII variants
        if ('\uff01' <= prev && prev <= '\uff5e')
        {
            //shift down to the matching ASCII character
            next = (char)(prev - 0xFEE0);
        }
        else
        {
            // These look-alikes are replaced before the WinAnsi test. Without them they would turn
            // into '?'.
            switch (prev)
            {
                case '\uFFE5':
                {
                    //turn fullwidth yen into normal yen
                    next = '\u00A5';
                    break;
                }
                case '\uFE69':
                {
                    //small dollar -> normal dollar
                    next = '$';
                    break;
                }
                case '\u201B':
                {
                    //single high reversed-9 quote
                    next = '`';
                    break;
                }
                case '\u2032':
                {
                    //prime/minutes -> normal, non-slanted quote
                    next = '\'';
                    break;
                }
                case '\u2033':
                {
                    //double prime -> normal, non-slanted double quote
                    next = '"';
                    break;
                }
                case '\u203C':
                {
                    //double exclamation mark -> normal exclamation mark
                    next = '!';
                    break;
                }
                default:
                {
                    //characters without a WinAnsi mapping become '?'
                    next = prev;

                    // The result for '?' itself is '?' either way, so no special case is needed
                    // here.
                    if ('?' == mapCharToWinAnsi(prev, null))
                    {
                        next = '?';
                    }
                    break;
                }
            }
        }
        return next;
    }

    /**
     * Writes a CSV listing of every character that can be shown in WinAnsi.
     */
    public static void dumpWinAnsiMapping(String[] args)
    {
        try
        {
            // The file is written as UTF-16LE so that characters outside the CSV's native range
            // come through intact. The true flag turns on autoflush at println.
            PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream("c:\\winansi.csv")), true, "UTF-16LE");
            out.println("WinAnsiCharacter,UnicodeDecimal,UnicodeHex,Substituted,SubstitutedUnicodeHex");
            out.flush();
            // This covers every UTF-16 code unit from 0x0000 to 0xFFFF, surrogates included.
            for (int ix = 0; ix < 0x10000; ++ix)
            {
                char nextChar = normalizeFullWidthChar((char)ix);

                // The row is written when the normalized character has a WinAnsi byte. '?' is
                // added on its own, because its mapping cannot be told apart from failure.
                if ('?' != mapCharToWinAnsi(nextChar, null) || ix == '?')
                {
                    out.print('\"');

                    //a quote inside a CSV field is doubled
                    if (ix == '\"')
                    {
                        out.print('\"');
                    }

                    // The raw character is written, not its normalized form.
                    out.print((char)ix);
                    out.print('\"');
                    out.print(',');
                    out.print(ix);
                    out.print(',');
                    out.print(Integer.toHexString(ix));
                    out.print(',');
                    // The last two columns show whether normalization changed the character and,
                    // if it did, the hex value of the replacement.
                    if (ix != nextChar)
                    {
                        out.print("yes,");
                        out.println(Integer.toHexString(nextChar));
                    }
                    else
                    {
                        out.println("no,");
                    }
                }
            }
            out.flush();
            out.close();
            if (out.checkError())
            {
                throw new IOException("Could not write winansi.csv");
            }
        }
        catch (Throwable t)
        {
            //failures are passed on to the caller
            if (t instanceof Error)
            {
                throw (Error)t;
            }
            throw new RuntimeException(t);
        }
    }
}
