package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.TextDefinition;

import java.util.ArrayList;

/**
 * Contains information about how a particular paragraph is laid out
 */
public class ParagraphLayoutResult
{

    /**
     * The paragraph section that this layout represents.
     */
    private TextDefinition reportSection;

    /**
     * The laid out lines of text.
     */
    private ArrayList lines = new ArrayList();

    /**
     * The cached length for this object, or -1 if not yet computed.
     *
     */
    private int cachedLength = -1;

    /**
     * Supplies the rotation; getRotation needs it non-null.
     */
    private ReportObjectProperties textFormat = null;

    /**
     * Construct the Layout result object
     *
     * @param reportSection The paragraph that this layout represents
     * @param textFormat
     */
    public ParagraphLayoutResult(TextDefinition reportSection, ReportObjectProperties textFormat)
    {
        this.reportSection = reportSection;
        this.textFormat = textFormat;
    }

    /**
     * Return the paragraph section that this layout result is associated with
     *
     * @return paragraph section that this layout result is associated with
     */
    public TextDefinition getSection()
    {
        return reportSection;
    }

    /**
     * Return the total number of lines over all entries
     *
     * @return the total number of lines over all entries
     */
    public int getTotalHeight()
    {
        int result = 0;
        for (int i = 0; i < lines.size(); ++i)
        {
            ParagraphLayout pl = (ParagraphLayout)lines.get(i);
            result += pl.getLineCount();
        }
        return result;
    }

    /**
     * Return the number of ParagrahLayout (words/objects) that we have
     *
     * @return the number of ParagrahLayout (words/objects) that we have
     */
    public int getLineCount()
    {
        return lines.size();
    }

    /**
     * Return the specified entry
     *
     * @param index The index by which to return the entry
     */
    public ParagraphLayout getLine(int index)
    {
        return (ParagraphLayout)lines.get(index);
    }

    /**
     * Add the specified line
     *
     * @param line The line to add
     */
    void addLine(ParagraphLayout line)
    {
        lines.add(line);
    }

    /**
     * Return the length of the layout, computing and caching it on first use.
     */
    public int getLength()
    {
        // -1 marks "not computed". The cache is never cleared, so lines added after the first call
        // are not reflected.
        if (cachedLength == -1)
        {
            computeLineOffsets();
        }
        return cachedLength;
    }

    private void computeLineOffsets()
    {
        // Each entry's offset is the running sum of the heights before it. E.g. heights 12 and 8
        // give offsets 0 and 12 and a length of 20.
        cachedLength = 0;

        // On first pass, cache offsets.
        int lineU = 0;
        for (int i = 0; i < lines.size(); ++i)
        {
            ParagraphLayout pl = getLine(i);
            pl.cacheOffsetAndHeight(lineU);
            lineU += pl.getHeight();
        }
        cachedLength = lineU;
    }

    /**
     * Returns the offset within the paragraph of the beginning or ending of the given line.
     *
     * @param numPrecedingLines The number of lines preceding the line whose offset is requested.
     * @param begin             true if the beginning of the line is desired, false otherwise.
     * @return Offset from the beginning of the paragraph.
     */
    public int getOffsetAt(int numPrecedingLines, boolean begin)
    {
        int precedingLineCount = numPrecedingLines;
        // Counts down through entries: with 2 and 3 lines, 3 preceding lines select line 1 of the
        // second entry. Past the last line it returns 0.
        for (int i = 0; i < lines.size(); ++i)
        {
            ParagraphLayout pl = getLine(i);
            if (precedingLineCount < pl.getLineCount())
            {
                return pl.getLine(precedingLineCount).getOffset(begin);
            }
            else
            {
                precedingLineCount -= pl.getLineCount();
            }
        }
        return 0;
    }

    /**
     * Return line index that corresponds to the specified offset.
     *
     * @param u The offset (in VDU's) from the beginning of the paragraph.
     * @return Line index that corresponds to the specified offset.
     */
    public int getLineIndexFor(int u)
    {
        int runningU = 0;
        int index = 0;
        int i = 0;
        // u of 0 or less gives 0, and u beyond the total height gives the total line count. An
        // offset on a boundary counts into the next line: lines of 10 and 10 give index 1 for u =
        // 10 and for u = 15.
        while (u > 0 && i < lines.size())
        {
            ParagraphLayout pl = getLine(i);
            /*
                If the offset is in this ParagraphLayout,
                spelunk into the lines of this ParagraphLayout,
                otherwise it's safe to skip the whole object.
             */
            if (u < pl.getHeight())
            {
                for (int j = 0; u > 0 && j < pl.getLineCount(); j++)
                {
                    runningU = pl.getLine(j).getHeight();
                    if (u < runningU)
                    {
                        break;
                    }
                    u -= runningU;
                    index++;
                }
                break;
            }
            u -= pl.getHeight();
            index += pl.getLineCount();
            i++;
        }
        return index;
    }

    public int getRotation()
    {
        return textFormat.getRotation();
    }

    /**
     * Largest line content height over all entries; 0 when there are no lines.
     */
    float getMaxWidth()
    {
        ParagraphLine pLine;
        float topWidth = 0;
        for (int i = 0; i < lines.size(); ++i)
        {
            ParagraphLayout pl = getLine(i);
            for (int j = 0; j < pl.getLineCount(); j++)
            {
                pLine = pl.getLine(j);
                topWidth = Math.max(pLine.getContentHeight(), topWidth);
            }
        }

        return topWidth;
    }

    int computeRowsFor(int beginPara, int limit)
    {
        /* First we need to figure out where we are in relation to the current run */
        double currentVDUHeight = 0.0;
        int currentRow = 1;
        int relRow = 0, relLine = 0;
        int tempLength = 0;
        getOffsetAt(beginPara, false);
        /*As we skip through the paragraphs we are updating the relIndex*/
        int i;
        // Locates the entry (relRow) and line (relLine) where counting starts from beginPara.
        for (i = 0; i < lines.size(); ++i)
        {
            if (tempLength >= beginPara)
            {
                break;
            }
            ParagraphLayout pl = getLine(i);
            for (relLine = 0; relLine < pl.getLineCount(); relLine++)
            {
                tempLength++;
                if (tempLength >= beginPara)
                {
                    break;
                }

            }
            relRow = i;
        }

        /*At this point relRow and relLine point at the line where counting starts */
        for (int j = relRow; j < lines.size(); ++j)
        {
            ParagraphLayout pl = getLine(j);
            for (int k = relLine; k < pl.getLineCount(); k++)
            {
                currentVDUHeight += pl.getLine(k).getHeight();

                // The row count starts at 1 and advances only while the cumulative height stays
                // below limit. E.g. limit 25, heights 10, 10, 10 returns 3.
                if (currentVDUHeight < limit)
                {
                    currentRow++;
                }
                else
                {
                    return currentRow;
                }
            }
            relLine = 0;

        }

        return currentRow;
    }
}
