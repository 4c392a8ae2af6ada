/*
 * Holds the text lines of one laid-out line together with its position and metrics. layoutItems
 * derives lineHeight and totalHeight from the lines' ascent and height, and setOffset must be
 * called before getOffset. The ascent, descent, left, top and line spacing fields change only
 * through their setters.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.DimensionUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.reportdefinition.ParagraphDef;

import java.util.ArrayList;

public final class LayoutCell
{
    private ArrayList items;
    private int left;
    private int top;
    private float lineSpacing;
    private int lineHeight;
    private int totalHeight;
    private int offset;
    private int maxAscent;
    private int maxDescent;
    
    public LayoutCell() {
        this.items = new ArrayList();
        this.lineSpacing = 0.0f;
        this.lineHeight = 0;
        // -1 marks totalHeight and offset as not yet computed; getOffset throws while offset is
        // still -1.
        this.totalHeight = -1;
        this.offset = -1;
    }
    
    public void addItem(final TextLine item) {
        this.items.add(item);
    }
    
    public int getItemCount() {
        return this.items.size();
    }
    
    public TextLine getItem(final int index) {
        return (TextLine) this.items.get(index);
    }
    
    public void setOffset(final int offset) {
        this.offset = offset;
    }
    
    /**
     * The largest ascent and the largest line height across the items are gathered first. MULTIPLE
     * sets lineHeight to the rounded ascent and scales ascent plus height plus 0.5 by the factor
     * ParagraphDef.fixedToDouble returns for fixedLineSpace. Any other type must be EXACT:
     * totalHeight is the given value, and lineHeight is what remains after the rounded height,
     * floored at zero, e.g. 300 with a largest height of 40 gives 260, and 30 gives 0. The
     * maxAscent and maxDescent fields are left untouched.
     */
    public void layoutItems(final LineSpacingType lineSpacingType, final int fixedLineSpace) {
        float maxAscent = 0.0f;
        float maxDescent = 0.0f;
        for (int i = 0; i < this.items.size(); ++i) {
            final TextLine item = this.getItem(i);
            maxAscent = Math.max(maxAscent, item.getAscent());
            maxDescent = Math.max(maxDescent, item.getHeight());
        }
        if (lineSpacingType == LineSpacingType.MULTIPLE) {
            this.lineHeight = DimensionUtil.round(maxAscent);
            this.totalHeight = DimensionUtil.round(ParagraphDef.fixedToDouble(fixedLineSpace) * (maxAscent + maxDescent + 0.5));
        }
        else {
            CrystalAssert.check(lineSpacingType == LineSpacingType.EXACT);
            this.totalHeight = fixedLineSpace;
            this.lineHeight = Math.max(0, this.totalHeight - DimensionUtil.round(maxDescent));
        }
    }
    
    public int getLineHeight() {
        return this.lineHeight;
    }
    
    public int getTotalHeight() {
        return this.totalHeight;
    }
    
    public int getLeft() {
        return this.left;
    }
    
    public int getTop() {
        return this.top;
    }
    
    public int getMaxAscent() {
        return this.maxAscent;
    }
    
    public int getMaxDescent() {
        return this.maxDescent;
    }
    
    public float getContentWidth() {
        // An empty cell has no width; otherwise the width is the last line's width plus the
        // visible advance of its layout.
        if (this.items.size() == 0) {
            return 0.0f;
        }
        final TextLine lastItem = (TextLine) this.items.get(this.items.size() - 1);
        return lastItem.getWidth() + lastItem.getLayout().getVisibleAdvance();
    }
    
    /**
     * Returns the offset alone, or plus totalHeight when includeLinesHeight is set, e.g. offset
     * 100 and totalHeight 260 give 360.
     */
    public int getOffset(final boolean includeLinesHeight) {
        if (this.offset == -1) {
            throw new IllegalStateException("the offset has not been calculated");
        }
        return includeLinesHeight ? (this.offset + this.totalHeight) : this.offset;
    }
    
    public void setLineSpacing(final float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }
    
    public float getLineSpacing() {
        return this.lineSpacing;
    }
    
    public void setAscentDescent(final int maxAscent, final int maxDescent) {
        this.maxAscent = maxAscent;
        this.maxDescent = maxDescent;
    }
    
    public void setLeftTop(final int left, final int top) {
        this.left = left;
        this.top = top;
    }
}
