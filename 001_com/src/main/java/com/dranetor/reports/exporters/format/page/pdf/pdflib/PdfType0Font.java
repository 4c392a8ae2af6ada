package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.awt.FontMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

/**
 * This is the class representation of a /Type0 font.
 */
class PdfType0Font extends PdfFont
{
    //
    // Constants
    //
    public static final String CMAP_UNIGB_UCS2_H = "UniGB-UCS2-H";
    public static final String CMAP_UNIGB_UCS2_V = "UniGB-UCS2-V";
    public static final String CMAP_UNICNS_UCS2_H = "UniCNS-UCS2-H";
    public static final String CMAP_UNICNS_UCS2_V = "UniCNS-UCS2-V";
    public static final String CMAP_UNIJIS_UCS2_H = "UniJIS-UCS2-H";
    public static final String CMAP_UNIJIS_UCS2_V = "UniJIS-UCS2-V";
    public static final String CMAP_UNIKS_UCS2_H = "UniKS-UCS2-H";
    public static final String CMAP_UNIKS_UCS2_V = "UniKS-UCS2-V";
    public static final String CMAP_IDENTITY_H = "Identity-H";
    public static final String CMAP_IDENTITY_V = "Identity-V";
    //
    // Data
    //
    /**
     * This string buffer is used to handle character map when
     * there is a character substitution.
     */
    private StringBuilder replacementBuffer;
    /**
     * The descendant font.
     */
    private PdfGlyphFont descendantFont;

    /**
     * Constructor
     *
     * @param fontName		the name of the font which will be used inside the
     *				page description.
     * @param baseFontName	the font name inside the PDF file itself.
     * @param cmapName          the name of the cmap to initialize with
     */
    public PdfType0Font(PdfName fontName, PdfName baseFontName, String cmapName) {
	// No metrics or render context is given here; size, metrics and bounds come from the
	// descendant font.
	super(fontName, baseFontName, null, null, cmapName);

	if (null == cmapName) {
	    throw new NullPointerException();
	}
	// Only the predefined CMaps listed above are accepted, and any other name throws.
	if (!(cmapName.equals(CMAP_UNIGB_UCS2_H) ||
	      cmapName.equals(CMAP_UNIGB_UCS2_V) ||
	      cmapName.equals(CMAP_UNICNS_UCS2_H) ||
	      cmapName.equals(CMAP_UNICNS_UCS2_V) ||
	      cmapName.equals(CMAP_UNIJIS_UCS2_H) ||
	      cmapName.equals(CMAP_UNIJIS_UCS2_V) ||
	      cmapName.equals(CMAP_UNIKS_UCS2_H) ||
	      cmapName.equals(CMAP_UNIKS_UCS2_V) ||
	      cmapName.equals(CMAP_IDENTITY_H) ||
	      cmapName.equals(CMAP_IDENTITY_V))) {

	    throw new IllegalArgumentException();
	}

	// Initialize the descendant font
	this.descendantFont = null;
        // This buffer is reused by every mapString call. A replacement is returned through
        // toString, so callers get a copy rather than the buffer.
        this.replacementBuffer = new StringBuilder(64);
    }


    /**
     * This sets a new descendant font
     */
    public void setDescendantFont(PdfGlyphFont font) {
	assert null != font;
	this.descendantFont = font;
    }

    /**
     * Overridden to write the subtype and the descendant fonts.
     */
    @Override
    protected void writeContent(PdfPrintStream s, PdfObject source)
	throws PdfException
    {
	this.put("/Subtype", "/Type0");

	// The encoding must be set before writing. The descendant font must be set as well, since its
	// reference goes into /DescendantFonts.
	if (null == this.getEncoding()) {
	    throw new IllegalStateException();
	}

	PdfArray a = new PdfArray();
	a.addReference(this.descendantFont);
	this.putChecked("/DescendantFonts", a);

	super.writeContent(s, source);
    }

    @Override
    public FontMetrics getFontMetrics() {
	// Metrics, size and bounds return null or zero until a descendant font is set.
	if (null != this.descendantFont) {
	    return(this.descendantFont.getMetrics());
	}
	else {
	    return(null);
	}
    }

    @Override
    public float getFontSize() {
	if (null == this.descendantFont) {
	    return(0.0f);
	}
	else {
	    return(this.descendantFont.getFontSize());
	}
    }

    @Override
    public Rectangle2D getStringBounds(String s) {
    	if (null == this.descendantFont) {
	    return(null);
	}
	else {
	    return(this.descendantFont.getStringBounds(s));
	}
    }

    public void setDescendantArray(PdfArray a) {}

    @Override
    public void encodeText(String s) {
	// Text is only registered when a descendant font is set; otherwise it is dropped.
	if (null != this.descendantFont) {
	    this.descendantFont.registerGlyphs(s);
	}
    }

    @Override
    public void encodeGlyphVector(GlyphVector glyphVector) {
	if (null != this.descendantFont) {
	    this.descendantFont.setGlyphVector(glyphVector);
	}
    }

    @Override
    public void encodeGlyphs(short[] glyphs) {
	if (null != this.descendantFont) {
	    this.descendantFont.setGlyphWidths(glyphs);
	}
    }

    /**
     * This maps the full width and small form currency signs to their
     * plain forms, and the won sign to its full width form.
     */
    @Override
    String mapString (String s, ILoggerService logger) {
        char c;
        int len, i;
        boolean change;
        // The buffer is filled with s at the first changed char, and each change replaces the char
        // at the same index, so the length never changes. A string with no mapped chars is
        // returned as is, without touching the buffer.
        boolean replaceBuffer = false;

        len = s.length();
        for (i = 0; i < len; ++i) {
            c = s.charAt(i);
            change = false;

            switch (c) {
            /* Full width $ */
            case '\uff04': {
                c = '$';
                change = true;
                break;
            }
            /* Small form variant $ */
            case '\ufe69': {
                c = '$';
                change = true;
                break;
            }
            /* Full width cent sign */
            case '\uffe0':
                c = '\u00a2';
                change = true;
                break;
            /* Full width pound sign */
            case '\uffe1':
                c = '\u00a3';
                change = true;
                break;
            /* Won sign */
            case '\u20a9':
                // Unlike the other cases, the won sign maps to its full width form.
                c = '\uffe6';
                change = true;
                break;
            }

            if (change) {
                // Does the replacement buffer already contain the string ?
                if (!replaceBuffer){
                    // Clearing the buffer first keeps text from an earlier call out of the result.
                    this.replacementBuffer.delete(0, this.replacementBuffer.length());
                    replaceBuffer = true;
                    this.replacementBuffer.append(s);
                }
                // Change the character in the buffer.
                this.replacementBuffer.setCharAt(i, c);
            }
        }

        if (replaceBuffer) {
            return(this.replacementBuffer.toString());
        } else {
            return(s);
        }
    }
}
