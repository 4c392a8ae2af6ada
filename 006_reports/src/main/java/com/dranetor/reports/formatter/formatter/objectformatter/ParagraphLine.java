/*
 * Holds the text lines of one paragraph line and the metrics that setters and computeMetrics fill
 * in. computeMetrics must run before height and leading mean anything. setOffset must run before
 * getOffset, which throws otherwise.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.LineSpacingRule;
import com.dranetor.reports.reportdefinition.Paragraph;

import java.util.ArrayList;

public final class ParagraphLine
{

    private ArrayList lines = new ArrayList();
    private int ascent;
    private int descent;
    private float width;
    private int totalLeading;
    private int leading;
    /**
     * -1 marks height and offset as not yet calculated.
     */
    private int height = -1;
    private int offset = -1;
    private int top;
    private int bottom;

    public void addLine(TextLine textline)
    {
        lines.add(textline);
    }

    public int getLineCount()
    {
        return lines.size();
    }

    public TextLine getLine(int i)
    {
        return (TextLine)lines.get(i);
    }

    public void setOffset(int i)
    {
        offset = i;
    }

    /**
     * Takes the largest ascent and height over all lines; with no lines both are 0.
     */
    public void computeMetrics(LineSpacingRule lineRule, int line_spacing)
    {
        float f = 0.0F;
        float f1 = 0.0F;
        for(int i = 0; i < lines.size(); i++)
        {
            TextLine textline = getLine(i);
            f = Math.max(f, textline.getAscent());
            f1 = Math.max(f1, textline.getHeight());
        }

        // MULTIPLE height is the spacing factor that fixedToDouble gives times (ascent + height +
        // 0.5), rounded. For example, a factor of 1.5 with 200 and 300 gives 750.75 before
        // rounding.
        if(lineRule == LineSpacingRule.MULTIPLE)
        {
            totalLeading = NumberUtil.round(f);
            leading = NumberUtil.round(f1);
            height = NumberUtil.round(Paragraph.fixedToDouble(line_spacing) * (f + f1 + 0.5D));
        } else
        {
            // Any other rule must be EXACT: height is line_spacing and the leading is its excess
            // over the largest line height, floored at 0. The leading field is left unchanged in
            // this case.
            CrystalAssert.check(lineRule == LineSpacingRule.EXACT);
            height = line_spacing;
            totalLeading = Math.max(0, height - NumberUtil.round(f1));
        }
    }

    public int getLeading()
    {
        // Returns totalLeading: the rounded largest ascent under MULTIPLE, or the excess height
        // under EXACT.
        return totalLeading;
    }

    public int getHeight()
    {
        return height;
    }

    public void setAscentDescent(int i, int j)
    {
        ascent = i;
        descent = j;
    }

    public int getAscent()
    {
        return ascent;
    }

    public int getDescent()
    {
        return descent;
    }

    public void setWidth(float f)
    {
        width = f;
    }

    public float getWidth()
    {
        return width;
    }

    public void setTopBottom(int i, int j)
    {
        top = i;
        bottom = j;
    }

    public int getTop()
    {
        return top;
    }

    public int getBottom()
    {
        return bottom;
    }

    public float getContentHeight()
    {
        // Zero for no lines; otherwise the last line's width plus its layout's visible advance.
        if(lines.size() == 0)
        {
            return 0.0F;
        } else
        {
            TextLine textline = (TextLine)lines.get(lines.size() - 1);
            return textline.getWidth() + textline.getTextLayout().getVisibleAdvance();
        }
    }

    public int getOffset(boolean flag)
    {
        if(offset == -1)
            throw new IllegalStateException("the offset has not been calculated");
        else
            return flag ? offset + height : offset;
    }

    public int getTotalLeading()
    {
        // Returns the leading field: the rounded largest line height under MULTIPLE, or whatever
        // setLeading stored.
        return leading;
    }

    public void setLeading(int i)
    {
        leading = i;
    }

}
