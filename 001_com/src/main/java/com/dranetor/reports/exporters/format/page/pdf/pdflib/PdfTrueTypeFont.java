package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.FontEmbeddingSession;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>PdfTrueTypeFont</code> is the class
 * representing a font dictionary entry with subtype
 * <code>/TrueType</code> in the object table.
 */
class PdfTrueTypeFont extends PdfFont
{
    /**
     * This is the font subtype for this font dictionary.
     */
    private static final String SUBTYPE_KEY = "/Subtype";
    private static final String TRUETYPE_VALUE = "/TrueType";
    private int m_fontId;
    private FontEmbeddingSession embeddingSession;

    private FontDescriptor fontDescriptor;
    private PdfMemoryStream fontFileStream;

    /**
     * We also need a font descriptor key
     */
    private static final String FONT_DESCRIPTOR_KEY = "/FontDescriptor";
    /**
     * These are the keys of the width table.
     */
    private static final String WIDTHS_KEY = "/Widths";
    private static final String FIRST_CHAR_KEY = "/FirstChar";
    private static final String LAST_CHAR_KEY = "/LastChar";
    private static final String TO_UNICODE_KEY = "/ToUnicode";



    public PdfTrueTypeFont(PdfName fontName, PdfName baseFontName,
			   FontMetrics metrics,
			   FontRenderContext rc,
			   Font AWTFont,
			   FontEmbeddingSession sess) {
	// No cmap name is passed for this font.
	super(fontName, baseFontName, metrics, rc, null);

	embeddingSession = sess;
	// The font is registered with the embedding session once, here. The returned id identifies it
	// in later layoutText calls.
	m_fontId = embeddingSession.addFont(AWTFont);

	this.put(SUBTYPE_KEY, TRUETYPE_VALUE);
    }

    @Override
    void release() {
	super.release();
    }

    @Override
    public void encodeText(String s) {
        // Text is laid out by the embedding session rather than registered with this object.
        embeddingSession.layoutText(s, m_fontId);
    }

    @Override
    public void encodeGlyphVector(GlyphVector glyphVector) {
    }

    @Override
    public void encodeGlyphs(short[] glyphs) {
    }

    /**
     * This creates a new font descriptor key and root reference. The
     * font descriptor needs to know the font file stream that will be used.
     */
    public void embedFontDescriptor(FontDescriptor fontDescriptor) {
	// This must be called before writeFontFile, which writes into the stream created here.
	this.fontDescriptor = fontDescriptor;

	this.putWrapped(FONT_DESCRIPTOR_KEY, fontDescriptor);

	/*
	 * Create a new font file stream associated with the font descriptor.
	 */
	this.fontFileStream = new PdfFlateMemoryStream();
	this.addToDocument(this.fontFileStream);
	this.fontDescriptor.setFontFile2(this.fontFileStream);
    }

    /**
     * Fill in the contents of the font file stream
     */
    public void writeFontFile(byte[] b) throws PdfException {
	OutputStream stream = this.fontFileStream.getOutputStream();

	try {
	    stream.write(b);
	    stream.close();
	}
	catch (IOException ex) {
	    // ignored
	}

	// /Length1 is the length of the font program before compression, taken from the input bytes.
	this.fontFileStream.put("/Length1", b.length);
	this.fontFileStream.complete();
    }

    /**
     * Write out the width table and the first/last char settings. The
     * caller passes the first character code, so the caller and this font
     * dictionary must agree about character encoding and mapping.
     */
    public void setWidthArray(int[] widths, int firstCharCode) {
	PdfArray widthsArray = new PdfArray(widths);
	this.addToDocument(widthsArray);

	// For example, firstCharCode 32 with 95 widths gives lastCharCode 126.
	int lastCharCode = firstCharCode + widths.length - 1;

	this.put(FIRST_CHAR_KEY, new Integer(firstCharCode));
	this.put(LAST_CHAR_KEY, new Integer(lastCharCode));

	this.putWrapped(WIDTHS_KEY, widthsArray);
    }

    /**
     * This writes a to unicode cmap.
     */

    public void writeToUnicodeCMap(String code, int[] from, int[] to_base1) throws PdfException {
    	PdfMemoryStream cmapStream;
        if (!PdfOptions.isCompressionDisabled()) {
            cmapStream = new PdfFlateMemoryStream();
        } else {
            cmapStream = new PdfMemoryStream();
        }
        this.addToDocument(cmapStream);

        this.putWrapped(TO_UNICODE_KEY, cmapStream);

        PdfPrintStream s = cmapStream.getPrintStream();
        final int rangeCount = from.length;

        try {
            s.writeLine("/CIDInit /ProcSet findresource begin 12 dict begin begincmap /CIDSystemInfo <<");
            s.writeLine("/Registry (" + code + ") /Ordering (UCS) /Supplement 0 >> def");
            s.writeLine("/CMapName /" + code + " def");
            // Each code is masked to its low byte, so the cmap uses one-byte codes. The first and
            // last entries of from bound the codespace, which assumes from is ascending.
            s.writeLine("1 begincodespacerange <" + String.format("%02x", from[0] & 0xFF) + "> <" + String.format("%02x", from[rangeCount-1] & 0xFF) + "> endcodespacerange");
            s.writeLine(rangeCount + " beginbfrange");

            for( int i = 0; i < rangeCount; i++) {
                final String step = String.format("%02x", from[i] & 0xff);
                // Each bfrange maps a single code to one 16-bit value written as four hex digits.
                // For example, from 0x41 and to 0x41 give "<41> <41> <0041>".
                final String base = String.format("%04x", to_base1[i]);
                s.writeLine("<" + step + "> <" + step + "> <" + base + ">");
            }

            s.writeLine("endbfrange");
            s.writeLine("endcmap CMapName currentdict /CMap defineresource pop end end");
        }
        finally {
            // The stream is completed even when a write throws.
            cmapStream.complete();
        }

    }
}
