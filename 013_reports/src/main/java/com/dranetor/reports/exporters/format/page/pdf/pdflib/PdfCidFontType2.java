/*
 * Describes a CIDFontType2 font dictionary. Setters collect the default and per-CID horizontal and
 * vertical widths. writeEntries emits these together with the CIDToGIDMap, CIDSystemInfo and
 * FontDescriptor entries, then adds the base entries. Character codes come from the glyph mapper
 * when one is given.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.GlyphMapper;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;

public class PdfCidFontType2 extends CidWidthTable
{
    /**
     * The PDF default width for a CID font is 1000, so /DW is written only when this value differs
     * from it.
     */
    private int cidDefaultWidth;
    private FontEncoding widths;
    private int cidDefaultVerticalWidth;
    private FontEncoding verticalWidths;
    private GlyphMapper glyphMapper;
    
    protected PdfCidFontType2(final PdfName pdfName, final PdfName pdfName2, final FontMetrics fontMetrics, final FontRenderContext fontRenderContext, final GlyphMapper glyphMapper) throws PdfExportError {
        super(pdfName, pdfName2, fontMetrics, fontRenderContext);
        this.encodingHandler = null;
        this.cidDefaultWidth = 1000;
        this.widthWriter = null;
        this.cidSink = null;
        this.widths = null;
        this.cidDefaultVerticalWidth = 1000;
        this.verticalWidths = null;
        this.glyphMapper = glyphMapper;
    }
    
    /**
     * Throws ProgrammerError when the CIDSystemInfo or FontDescriptor source has not been set.
     * /CIDToGIDMap, /W and /W2 are written only when set, and /DW and /DW2 only when they are not
     * 1000. The subtype and width entries go out before the inherited entries.
     */
    void writeEntries(final PdfWriter pdfWriter) throws PdfExportError {
        this.putObject("/Subtype", "/CIDFontType2");
        if (null != this.encodingHandler) {
            this.putWrapped("/CIDToGIDMap", this.encodingHandler);
        }
        if (null == this.cidSink) {
            throw new ProgrammerError();
        }
        this.putWrapped("/CIDSystemInfo", this.cidSink);
        if (null == this.widthWriter) {
            throw new ProgrammerError();
        }
        this.putWrapped("/FontDescriptor", this.widthWriter);
        if (1000 != this.cidDefaultWidth) {
            this.putObject("/DW", new Integer(this.cidDefaultWidth));
        }
        if (null != this.widths) {
            this.putWrapped("/W", this.widths);
        }
        if (this.cidDefaultVerticalWidth != 1000) {
            this.putObject("/DW2", new Integer(this.cidDefaultVerticalWidth));
        }
        if (null != this.verticalWidths) {
            this.putWrapped("/W2", this.verticalWidths);
        }
        super.writeEntries(pdfWriter);
    }
    
    /**
     * Values above 1000 are ignored and the previous width is kept: 1200 leaves 1000 in place,
     * while 600 is stored. Zero and negative values are accepted.
     */
    void setDefaultWidth(final int cidDefaultWidth) {
        if (cidDefaultWidth <= 1000) {
            this.cidDefaultWidth = cidDefaultWidth;
        }
    }
    
    /**
     * Same rule as setDefaultWidth: anything above 1000 is dropped without notice.
     */
    void setDefaultVerticalWidth(final int cidDefaultVerticalWidth) {
        if (cidDefaultVerticalWidth <= 1000) {
            this.cidDefaultVerticalWidth = cidDefaultVerticalWidth;
        }
    }
    
    void setWidths(final FontEncoding widths) {
        this.widths = widths;
    }
    
    void setVerticalWidths(final FontEncoding verticalWidths) {
        this.verticalWidths = verticalWidths;
    }
    
    /**
     * Uses the glyph mapper's code for ch when a mapper was supplied; otherwise it uses the
     * inherited mapping.
     */
    protected int charCode(final char ch) {
        final char ch2 = ch;
        return (this.glyphMapper != null) ? this.glyphMapper.mapChar(ch2) : super.charCode(ch2);
    }
}
