package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.PdfAbstractAdobeCMapLookup;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;

/**
 * This represents the CID font type 2 objects in the
 * object table.
 */
class PdfCidFontType2 extends PdfGlyphFont
{
    /**
     * These are the various properties of the font that can be set.
     */
    private int defaultWidth;
    private PdfArray widths;
    private int defaultVerticalWidth;
    private PdfArray verticalWidths;
    private PdfAbstractAdobeCMapLookup cmapLookup;

    /**
     * Constructor.
     *
     * @param fontName		the name of the font which will be used inside the
     *				page description.
     * @param baseFontName	the font name inside the PDF file itself.
     */
    protected PdfCidFontType2(PdfName fontName, PdfName baseFontName,
			      FontMetrics metrics, FontRenderContext rc,
			      PdfAbstractAdobeCMapLookup lookupTable) {
	super(fontName, baseFontName, metrics, rc);

	this.cidToGidMap = null;
	// Both widths start at 1000, and writeContent omits /DW and /DW2 while they still hold that
	// value.
	this.defaultWidth = 1000;
	this.fontDescriptor = null;
	this.systemInfo = null;
	this.widths = null;
	this.defaultVerticalWidth = 1000;
	this.verticalWidths = null;
	this.cmapLookup = lookupTable;
    }

    /**
     * Overridden to write the CID font entries.
     */
    @Override
    protected void writeContent(PdfPrintStream s, PdfObject source)
	throws PdfException
    {
	this.put("/Subtype", "/CIDFontType2");

	// /CIDToGIDMap is optional, but system info and a font descriptor must be set before writing.
	if (null != this.cidToGidMap) {
	    PdfStream stream = this.cidToGidMap;
	    this.putWrapped("/CIDToGIDMap", stream);
	}

	if (null == this.systemInfo) {
	    throw new IllegalStateException();
	}
	this.putWrapped("/CIDSystemInfo", this.systemInfo);

	if (null == this.fontDescriptor) {
	    throw new IllegalStateException();
	}
	this.putWrapped("/FontDescriptor", this.fontDescriptor);

	if (1000 != this.defaultWidth) {
	    this.put("/DW", new Integer(this.defaultWidth));
	}
	if (null != this.widths) {
	    this.putWrapped("/W", this.widths);
	}
	if (this.defaultVerticalWidth != 1000) {
	    this.put("/DW2",
		     new Integer(this.defaultVerticalWidth));
	}
	if (null != this.verticalWidths) {
	    this.putWrapped("/W2", this.verticalWidths);
	}

	// The base class then puts its own /DW and /W, computed from the registered glyphs.
	super.writeContent(s, source);
    }

    void setDefaultWidth(int value) {
	// A value above 1000 is ignored, and the previous width is kept.
	if (value <= 1000) {
	    this.defaultWidth = value;
	}
    }

    void setDefaultVerticalWidth(int value) {
	if (value <= 1000) {
	    this.defaultVerticalWidth = value;
	}
    }

    void setWidths(PdfArray value) {
	this.widths = value;
    }

    void setVerticalWidths(PdfArray value) {
	this.verticalWidths = value;
    }


    // Override the mapCharCode method
    @Override
    protected int mapCharCode (char c) {
        char oc = c;
        int mc;
        // With a lookup table, the codes written to /W come from it. Without one, the char value
        // itself is used.
        if (this.cmapLookup != null) {
            mc = this.cmapLookup.mapChar(c);
        } else {
            mc = super.mapCharCode(c);
        }
        return(mc);
    }
}
