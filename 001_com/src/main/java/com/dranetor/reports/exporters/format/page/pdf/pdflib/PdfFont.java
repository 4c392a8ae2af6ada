/*
 * Base for PDF font dictionaries. The constructor writes /Type /Font, an optional /BaseFont and an
 * /Encoding given as a name or as an encoding dictionary. It also keeps the AWT metrics and render
 * context used to measure text. Subclasses turn text, glyph ids or glyph vectors into encoded
 * output, while this base returns mapped and normalized text unchanged. Ascent and descent stay
 * zero until they are set, and per-character sizes come from an optional vertical metrics table.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.VerticalMetricsTable;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

public abstract class PdfFont extends PdfDictionary
{
    public static final String WIN_ANSI_ENCODING = "/WinAnsiEncoding";
    private static final String TYPE_KEY = "/Type";
    private static final String FONT_KEY = "/Font";
    private static final String BASE_FONT_KEY = "/BaseFont";
    private static final String ENCODING_KEY = "/Encoding";

    private static final String BASE_ENCODING_KEY = "/BaseEncoding";
    protected PdfName resourceName;
    protected PdfName baseFontName;
    protected FontRenderContext fontRenderContext;
    protected FontMetrics fontMetrics;
    protected double ascent;
    protected double descent;
    protected VerticalMetricsTable verticalMetrics;

    /**
     * Only a String or a PdfDictionary encoding is accepted, and anything else throws
     * IllegalArgumentException. A null encoding leaves /Encoding out.
     */
    protected PdfFont(PdfName resourceName, PdfName baseFontName, FontMetrics fontMetrics, FontRenderContext fontRenderContext, Object encoding)
    {
        this.put("/Type", "/Font");
        this.baseFontName = baseFontName;
        if (null != this.baseFontName)
        {
            this.putChecked("/BaseFont", this.baseFontName);
        }

        this.resourceName = resourceName;
        this.baseFontName = null;
        this.fontRenderContext = fontRenderContext;
        this.fontMetrics = fontMetrics;
        this.ascent = 0.0D;
        this.descent = 0.0D;
        // the encoding is either a name or an encoding dictionary
        if (null != encoding)
        {
            if (!(encoding instanceof String) && !(encoding instanceof PdfDictionary))
            {
                throw new IllegalArgumentException();
            }

            if (encoding instanceof String)
            {
                this.setEncodingName((String) encoding);
            }
            else
            {
                if (!(encoding instanceof PdfDictionary))
                {
                    throw new IllegalArgumentException();
                }

                this.setEncodingDictionary((PdfDictionary) encoding);
            }
        }

    }

    static String encodingOf(Font font)
    {
        if (font == null)
        {
            return null;
        }
        assert false;
        return null;
    }

    /**
     * A PDF font name for a font that reports no name of its own: its PostScript name (else its
     * logical name) without spaces.
     */
    static String createPdfFontNameFromFont(java.awt.Font f)
    {
        String name = f.getPSName();
        if (null == name)
        {
            name = f.getName();
        }
        return removeSpaces(name);
    }

    /**
     * Removes every space by copying the pieces between spaces: "Arial Bold MT" yields "Arial",
     * then "Bold", then "MT" after the last space, giving "ArialBoldMT". A string without spaces
     * is returned as it is.
     */
    static String removeSpaces(String s)
    {
        String t = null;
        int nextSpace = s.lastIndexOf(' ');
        if (nextSpace == -1)
        {
            return s;
        }
        else
        {
            StringBuilder sb = new StringBuilder(s.length());
            int prevSpace = 0;
            int start = 0;

            // The loop stops once the space just found is the last one, whose index was taken
            // first.
            while (prevSpace != nextSpace)
            {
                prevSpace = s.indexOf(32, start);
                sb.append(s.substring(start, prevSpace));
                start = prevSpace + 1;
            }

            if (s.length() > nextSpace)
            {
                sb.append(s.substring(start, s.length()));
            }

            return sb.toString();
        }
    }

    public PdfName getResourceName()
    {
        return this.resourceName;
    }

    /**
     * Reads the point size of the font behind the stored metrics.
     */
    public float getFontSize()
    {
        return this.fontMetrics.getFont().getSize2D();
    }

    @Override
    void release()
    {
        this.resourceName = null;
        this.baseFontName = null;
        super.release();
    }

    /**
     * Returns null when no render context was given; otherwise it measures with the font behind
     * the metrics, so the bounds match that font's size and style.
     */
    public Rectangle2D getStringBounds(String s)
    {
        if (null == this.fontRenderContext)
        {
            return null;
        }
        else
        {
            Font f = this.fontMetrics.getFont();
            return f.getStringBounds(s, this.fontRenderContext);
        }
    }

    public FontMetrics getFontMetrics()
    {
        return this.fontMetrics;
    }

    void setEncodingDictionary(PdfDictionary encodingDict)
    {
        this.putWrapped("/Encoding", encodingDict);
    }

    void setEncodingName(String encodingName)
    {
        // The name is stored as a PdfName, for example "/WinAnsiEncoding".
        this.putChecked("/Encoding", new PdfName(encodingName));
    }

    public Object getEncoding()
    {
        return this.get("/Encoding");
    }

    public abstract void encodeText(String text);

    public abstract void encodeGlyphs(short[] glyphs);

    public abstract void encodeGlyphVector(GlyphVector glyphVector);

    /**
     * A String entry is returned as is. A dictionary entry yields its String base encoding; any
     * other entry reaches the assertion and yields null.
     */
    public String getEncodingName()
    {
        Object obj = this.getEncoding();
        if (null == obj)
        {
            return null;
        }
        else
        {
            if (obj instanceof PdfDictionary)
            {
                Object baseEncoding = ((PdfDictionary) obj).get("/BaseEncoding");
                if (baseEncoding instanceof String)
                {
                    return (String) baseEncoding;
                }
            }
            else if (obj instanceof String)
            {
                return obj.toString();
            }

            CrystalAssert.ASSERT(false, "Pdf: Invalid encoding object: " + obj.getClass().getName());
            return null;
        }
    }

    /**
     * Returns the text unchanged in this base class; the logger is not used.
     */
    String mapString(String text, ILoggerService logger)
    {
        return text;
    }

    /**
     * The base font replaces no characters: text is returned unchanged.
     */
    public String normalize(String text, ILoggerService logger)
    {
        return text;
    }

    String mapStringWithLogger(String s, ILoggerService logger)
    {
        return s;
    }

    public double getAscent()
    {
        return this.ascent;
    }

    public void setAscent(double a)
    {
        this.ascent = a;
    }

    public double getDescent()
    {
        return this.descent;
    }

    public void setDescent(double d)
    {
        this.descent = d;
    }

    public void setVerticalMetrics(VerticalMetricsTable verticalMetrics)
    {
        this.verticalMetrics = verticalMetrics;
    }

    /**
     * Returns 0 when no vertical metrics table has been set.
     */
    public int getCharWidth(int code)
    {
        return this.verticalMetrics == null ? 0 : this.verticalMetrics.getMetrics(code).advanceHeight;
    }

    /**
     * Returns 0 when no vertical metrics table has been set.
     */
    public int getCharHeight(int code)
    {
        return this.verticalMetrics == null ? 0 : this.verticalMetrics.getMetrics(code).advanceHeight;
    }
}
