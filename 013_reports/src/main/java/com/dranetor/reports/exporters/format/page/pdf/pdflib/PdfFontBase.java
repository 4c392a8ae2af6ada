/*
 * Provides the shared part of PDF font dictionaries: the constructor stores /Type /Font and a
 * wrapped /BaseFont entry, while AWT FontMetrics and a FontRenderContext supply the size and text
 * bounds. Subclasses supply the three show methods, which emit text as a string, as glyph indices
 * or as a glyph vector. The static helpers turn an AWT Font into a PDF-style name such as
 * "TimesNewRoman,Bold".
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

public abstract class PdfFontBase extends PdfDictionary {

    protected PdfName fontDescriptor;
    protected PdfName baseFont;
    private FontEncoding fontEncoding;
    protected FontRenderContext renderContext;
    protected FontMetrics metrics;

    /* Represents the base font dictionary */
    protected PdfFontBase(PdfName fontDescriptor, PdfName baseFont, FontMetrics metrics, FontRenderContext renderContext)
            throws PdfExportError {
        putObject("/Type", "/Font");
        this.baseFont = baseFont;
        if (null != this.baseFont) {
        }
        // The name object is wrapped, so it is serialized through its own writeTo method.
        this.putWrapped("/BaseFont", this.baseFont);
        this.fontDescriptor = fontDescriptor;
        this.baseFont = null;
        this.fontEncoding = null;
        this.renderContext = renderContext;
        this.metrics = metrics;
    }

    /**
     * Builds the font's name without spaces plus a style suffix: a bold italic "Times New Roman"
     * gives "TimesNewRoman,BoldItalic", and a plain font gives only the name.
     */
    static String describeFont(Font vf) {
        if (vf == null) {
            return null;
        }
        String family = vf.getName();
        StringBuffer result = new StringBuffer(stripSpaces(family));
        if (!vf.isPlain()) {
            result.append(',');
            if (vf.isBold()) {
                result.append("Bold");
            }
            if (vf.isItalic()) {
                result.append("Italic");
            }
        }
        return result.toString();
    }

    /* Removes all spaces from the name */
    static String stripSpaces(String name) {
        // Traced on "New Times Roman": lastSpace is 9, the loop appends "New" and then "Times" and
        // stops when space reaches 9, and the tail "Roman" is then appended to give
        // "NewTimesRoman".
        int lastSpace = name.lastIndexOf(' ');
        if (lastSpace == -1) {
            return name;
        }
        int space = 0;
        int start = 0;
        StringBuffer result = new StringBuffer(name.length());
        while (space != lastSpace) {
            space = name.indexOf(' ', start);
            result.append(name.substring(start, space));
            start = space + 1;
        }
        if (name.length() > lastSpace) {
            result.append(name.substring(start, name.length()));
        }
        return result.toString();
    }

    public PdfName getFontDescriptor() {
        return fontDescriptor;
    }

    public void setFontEncoding(FontEncoding encoding) {
        this.fontEncoding = encoding;
    }

    /* Show text string for the type of font */
    public abstract void showText(String text);

    /* Show the text using glyph indices */
    public abstract void showGlyphIndices(short[] glyphs);

    /* Show the text using a glyph vector */
    public abstract void showGlyphVector(GlyphVector gv);

    public float getFontSize() {
        // Needs metrics to be non-null; the size comes from its Font as a float point size.
        return (float)metrics.getFont().getSize2D();
    }

    void release() {
        fontDescriptor = null;
        baseFont = null;
        fontEncoding = null;
        super.release();
    }

    public Rectangle2D getStringBounds2(String text) {
        // Returns null when no render context was supplied; otherwise returns the logical bounds
        // that AWT computes for the font.
        if (null == renderContext) {
            return null;
        }
        return metrics.getFont().getStringBounds(text, renderContext);
    }

    public FontMetrics getMetrics() {
        return metrics;
    }
}
