package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.DimensionUtil;

import java.awt.font.TextLayout;
import java.util.ArrayList;

/**
 * This class represents a span of text formatted on the same line.
 */
public final class TextLine
{

    /**
     * The actual text layout.
     */
    private TextLayout layout;

    /**
     * The current width of the Text Line.
     */
    private float width;

    /**
     * An alternative layout, initially null (see setPending and
     * getPendingLayout methods).
     */
    private TextLayout pendingLayout;

    /**
     * This is the width of the pending layout, if applicable.
     */
    private float pendingWidth;

    private int startIndex;

    private int endIndex;

    private int rangeStart;
    private int rangeEnd;

    /**
     * The style written out with this line.
     */
    private com.dranetor.reports.common.text.TextStyle style;

    /**
     * Create a new Text Line.
     */
    public TextLine(TextLayout layout, float width, int startIndex,
                    int endIndex, com.dranetor.reports.common.text.TextStyle style)
    {
        this.layout = layout;
        this.width = width;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.style = style;
        this.pendingLayout = null;
        this.pendingWidth = 0;
    }

    /**
     * Returns the TextLayout that represents this line.
     */
    public TextLayout getLayout()
    {
        return layout;
    }

    public float getWidth()
    {
        return width;
    }

    public float getAscent()
    {
        return layout.getAscent();
    }

    /**
     * Ascent is excluded here and is available separately from getAscent.
     */
    public float getHeight()
    {
        return layout.getDescent() + layout.getLeading();
    }

    /**
     * Returns the index in the underlying string that starts this line.
     */
    public int getStartIndex()
    {
        return startIndex;
    }

    /**
     * Returns the index in the underlying string that ends this line.
     */
    public int getEndIndex()
    {
        return endIndex;
    }

    public void setRange(int start, int end)
    {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public int getRangeStart()
    {
        return rangeStart;
    }

    public int getRangeEnd()
    {
        return rangeEnd;
    }

    /**
     * Justifies this text line to the requested width.
     */
    public void justify(float requestedWidth)
    {
        // The layout is given the full requested width. width is left
        // unchanged even after the layout is replaced.
        TextLayout justifiedLayout = layout.getJustifiedLayout(requestedWidth);
        // If the justification failed, just use the old layout
        if (justifiedLayout != null)
        {
            this.layout = justifiedLayout;
        }
    }

    /**
     * Writes this line to the given data stream.
     */
    public void writeTo(com.dranetor.reports.common.io.RecordOutput dataStream,
                        com.dranetor.reports.formatter.formatter.print.TextPrinter textPrinter, LayoutLine containerLine)
            throws com.dranetor.reports.common.io.RecordException
    {
        // The record carries the font id, width, two zero fields, the range end and then one
        // unsigned 32-bit value per glyph in [rangeStart, rangeEnd). setRange must be called
        // before this, otherwise both bounds are 0.
        dataStream.startRecord(textPrinter.recordType, 1360, 1);
        dataStream.writeInt16(getStyle().getFontId());
        dataStream.writeInt32(DimensionUtil.toInt(getWidth()));
        dataStream.writeUInt32(0);
        dataStream.writeInt32(0);
        dataStream.writeUInt32(getRangeEnd());
        ArrayList glyphList = containerLine.getGlyphs(this.rangeStart, this.rangeEnd);

        int glyphCount = glyphList.size();
        int[] glyphs = new int[glyphCount];
        ArrayHelper.copyInts(glyphList, glyphs);

        for (int i = 0; i < glyphCount; i++)
        {
            dataStream.writeUInt32(glyphs[i]);
        }
        dataStream.endRecord();
    }

    /**
     * Returns the style of the text
     */
    private com.dranetor.reports.common.text.TextStyle getStyle()
    {
        return style;
    }

    /**
     * Caches the pending layout as well as the width at which it should
     * be rendered.
     */
    void setPending(TextLayout layout, float width)
    {
        // This only caches the layout; layout and width are not changed.
        this.pendingLayout = layout;
        this.pendingWidth = width;
    }

    /**
     * Returns the pending layout if one exists, otherwise null.
     *
     * @see #setPending
     */
    public TextLayout getPendingLayout()
    {
        return pendingLayout;
    }

    public float getPendingWidth()
    {
        return pendingWidth;
    }

}
