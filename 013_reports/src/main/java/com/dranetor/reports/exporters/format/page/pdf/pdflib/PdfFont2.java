/*
 * Builds the font dictionary for one of the fourteen standard Type 1 fonts, which need no embedded
 * font data. The constructor passes only the resource name to the base class and nulls for its
 * other three arguments. It then puts the fixed /Type and /Subtype entries, and finally a
 * /BaseFont entry chosen from an integer selector in the range 1 to 14. No AWT font backs these
 * fonts, so the drawing methods have nothing to act on.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import java.awt.Font;
import java.awt.font.GlyphVector;

/*
 * PdfFont2
 *
 * Font dictionary for one of the standard Type 1 fonts.
 *
 */

public class PdfFont2 extends PdfFontBase {
    /**
     * Symbol font
     */
    public static final int SYMBOL = 1;
    /**
     * monospaced courier
     */
    public static final int COURIER = 2;
    /**
     * bold courier
     */
    public static final int COURIER_BOLD = 3;
    /**
     * bold oblique courier
     */
    public static final int COURIER_BOLD_OBLIQUE = 4;
    /**
     * oblique courier
     */
    public static final int COURIER_OBLIQUE = 5;
    /**
     * Proportionally sized helvetica
     */
    public static final int HELVETICA = 6;
    /**
     * bold helvetica
     */
    public static final int HELVETICA_BOLD = 7;
    /**
     * bold oblique helvetica
     */
    public static final int HELVETICA_BOLD_OBLIQUE = 8;
    /**
     * oblique helvetica
     */
    public static final int HELVETICA_OBLIQUE = 9;
    /**
     * Proportionally sized Times
     */
    public static final int TIMES_ROMAN = 10;
    /**
     * bold Times
     */
    public static final int TIMES_BOLD = 11;
    /**
     * italic Times
     */
    public static final int TIMES_ITALIC = 12;
    /**
     * bold italic Times
     */
    public static final int TIMES_BOLD_ITALIC = 13;
    /**
     * ZapfDingbats font
     */
    public static final int ZAPF_DINGBATS = 14;

    /**
     * Constructs a PdfFont instance
     */
    public PdfFont2(PdfName fontName, int fontDescriptor) throws PdfExportError {
        super(fontName, null, null, null);

        putObject("/Type", "/Font");
        putObject("/Subtype", "/Type1");

        // The descriptor is left null only on the default path, which throws, so every constructor
        // call that returns has put a non-null /BaseFont.
        String descriptor = null;
        switch (fontDescriptor) {
        case COURIER:
            descriptor = "/Courier";
            break;
        case COURIER_BOLD:
            descriptor = "/Courier-Bold";
            break;
        case COURIER_BOLD_OBLIQUE:
            descriptor = "/Courier-BoldOblique";
            break;
        case COURIER_OBLIQUE:
            descriptor = "/Courier-Oblique";
            break;
        case HELVETICA:
            descriptor = "/Helvetica";
            break;
        case HELVETICA_BOLD:
            descriptor = "/Helvetica-Bold";
            break;
        case HELVETICA_BOLD_OBLIQUE:
            descriptor = "/Helvetica-BoldOblique";
            break;
        case HELVETICA_OBLIQUE:
            descriptor = "/Helvetica-Oblique";
            break;
        case SYMBOL:
            descriptor = "/Symbol";
            break;
        case TIMES_BOLD:
            descriptor = "/Times-Bold";
            break;
        case TIMES_BOLD_ITALIC:
            descriptor = "/Times-BoldItalic";
            break;
        case TIMES_ITALIC:
            descriptor = "/Times-Italic";
            break;
        case TIMES_ROMAN:
            descriptor = "/Times-Roman";
            break;
        case ZAPF_DINGBATS:
            descriptor = "/ZapfDingbats";
            break;
        // Any selector outside 1 to 14, such as 0 or 15, throws here after /Type and /Subtype are
        // already in the dictionary, so the object never finishes construction.
        default:
            throw new ProgrammerError();
        }

        // For example, the selector HELVETICA_BOLD (7) puts the entry /BaseFont /Helvetica-Bold.
        putObject("/BaseFont", descriptor);
    }

    /**
     * Always returns null, so a caller that needs AWT metrics or glyph vectors must check for null
     * before using the result.
     */
    public Font getAwtFont () {
    	return null;
    }
    
    // The following methods do nothing for this font class.
    public void showText (String text) {
    	;
    }
    public void showGlyphVector (GlyphVector glyphVector) {
    	;
    }
    public void showGlyphIndices (short[] glyphIndices) {
    	;
    }
}
