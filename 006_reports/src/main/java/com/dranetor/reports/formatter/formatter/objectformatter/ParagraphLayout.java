package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.attributes.Alignment;
import com.dranetor.reports.reportdefinition.BorderStyle;
import com.dranetor.reports.common.attributes.StyleRef;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.encapsulation.FileTable;
import com.dranetor.reports.formatter.formatter.encapsulation.RecordCodes;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TabStop2;
import com.dranetor.reports.reportdefinition.TextElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a paragraph layout in pixels.
 */
public final class ParagraphLayout 
{
    /**
     * Bounds of the line window used by getLineSpan and getLineAt; with the defaults of 0 and 0
     * the span is one line, not zero.
     */
    private int startLine = 0;
    private int endLine = 0;

    private Paragraph paragraph;
    private ArrayList lines = new ArrayList();
    /**
     * A value of -1 means "not yet calculated"; cacheOffsetAndHeight replaces it and getHeight
     * refuses to read it before then.
     */
    private int height = -1;
    private ArrayList runs;

    ParagraphLayout ( Paragraph paragraph )
    {
        this.paragraph = paragraph;
    }

    /**
     * Returns the Paragraph that this object represents a layout for.
     */
    public Paragraph getParagraph()
    {
        return paragraph;
    }

    /**
     * Returns the number of line layouts in this object.
     */
    public int getLineCount()
    { 
        return lines.size(); 
    }

    /**
     * Returns the line at the specified index.
     */
    public ParagraphLine getLine ( int index )
    { 
        return (ParagraphLine)lines.get(index); 
    }

    /**
     * Should only be used during format.
     */
    void addLine(ParagraphLine line)
    {
        lines.add(line);
    }
    
    /**
     * Calculates and caches the offset of each line and the cumulative
     * paragraph height. Can only be called once.
     */
    public void cacheOffsetAndHeight(int paragraphSpacingBefore)
    {
        // Check to see if the height has been initialized. Cannot do
        // calculations twice because they are dependent on each other.
        if ( height == -1 )
        {
            // Set before the loop so a second call takes the assertion branch instead of shifting
            // every line offset a second time.
            height = 0;

            // initialize offset
            int offset = paragraphSpacingBefore;

            // Each line starts where the previous one ended: with spacing 10 and line heights 12
            // and 14, the offsets are 10 and 22, and the height is 36 - 10 = 26.
            for (int i = 0; i < lines.size(); i++)
            {
                ParagraphLine line = getLine(i);
                line.setOffset(offset);
                int lineLeading = line.getHeight();
                offset += lineLeading;
            }
        
            // The leading paragraph spacing moves the line offsets down but is left out of the
            // reported height.
            height = offset - paragraphSpacingBefore;
        }
        else
        {
            // should never get here
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "cacheOffsetAndHeight() should only be called once for each paragraph");
        }

    }

    /**
     * If the total height has not been calculated, throws IllegalStateException.
     */
    public int getHeight()
    {
        // Guards against returning the -1 sentinel as if it were a real height.
        if (height == -1)
        {
            throw new IllegalStateException("the height has not been calculated");
        }
        return height;
    }

    /**
     * Sets the rich runs for the paragraph.
     */
    public void setRuns(ArrayList runs)
    {
        // Validation runs before the assignment, so a rejected list never replaces the current
        // runs.
        validateRuns(runs);
        this.runs = runs;
    }


    private void validateRuns( ArrayList runs )
    {

        if ( runs == null )
        {
            throw new IllegalArgumentException("runs must not be null");
        }

         // Every element is checked here, so the later casts to BoundsInfo in writeLine and
         // writeRun cannot fail for a list that passed.
         for (Iterator iter = runs.iterator();iter.hasNext();)
         {
            if ( ! (iter.next() instanceof BoundsInfo) )
            {
                throw new IllegalArgumentException("all elements must be RunInfos");
            }
         }
    }

    /**
     * Writes paragraph line records.
     * 
     * @param table The object table
     * @param streamer Record streamer
     * @param codes The record bytecodes in this format
     * @param startLine Start line number of the lines to write.
     * @param lineSpan Number of lines to write
     * 
     * @throws ArchiveException Raises if serialization fails.
     */

    public void writeLines(FileTable table, ITslvOutputRecordArchive streamer, RecordCodes codes, int startLine, int lineSpan)
     throws ArchiveException 
    {
        // Accepts only a non-empty range that lies wholly inside the cached lines; a lineSpan of
        // zero is rejected.
        if (startLine < 0 || lineSpan < 1
            || startLine + lineSpan > getLineCount())
        {
            throw new IllegalArgumentException("Invalid range of lines");
        }

        StyleRef bgColor = paragraph.getBackgroundColor();
        int rotation = 0;
        int radius = paragraph.getRadius();
        int innerPadding = paragraph.getInnerPadding(); 
        int externalPadding = paragraph.getExternalPadding();
        BorderStyle border = paragraph.getBorder();
        int traillingSpacing = paragraph.getSpacing();
                
        // The fields below are written in a fixed order (color, rotation, paddings, border,
        // spacing, radius, flags), and a reader must read them back in the same order.
        streamer.startRecord(codes.paragraphStart, 1360, 2);
        // background color
        streamer.storeInt32(bgColor.getValue());
        // rotation
        streamer.storeInt16s(rotation);
        // inner padding
        streamer.storeInt16s(innerPadding);
        // external padding
        streamer.storeInt16s(externalPadding);
        // border
        streamer.storeInt32(border.getValue());

        // trailingSpacing
        streamer.storeInt8s(traillingSpacing);
        // radius
        streamer.storeInt8s(radius);

        // flags
        int flags = 0x00;
        // Bit 0 of the flags byte marks justified alignment; no other bit is set.
        if (paragraph.getAlignment() == Alignment.JUSTIFIED)
        {
            flags |= 1;
        }

        streamer.storeInt8u(flags);

        streamer.endRecord();

        // tabs
        int tabCount = paragraph.getTabStopCount();
        // Every tab stop is written each time, whichever range of lines is requested.
        for (int i = 0; i < tabCount; ++i)
        {
            TabStop2 tab = paragraph.getTabStop(i);
            streamer.startRecord(codes.tabStop, 1360, 1);
            // alignment
            streamer.storeInt16s(tab.getAlignment());
            streamer.storeInt32(tab.getStyle().getValue());
            streamer.endRecord();

        }

        // line records
        for (int i = startLine; i < startLine + lineSpan; ++i)
        {
            ParagraphLine line = getLine(i);
            writeLine(table, streamer, codes, line);
        }

        // The paragraph record closes only after all the requested line records have been written.
        streamer.startRecord(codes.paragraphEnd, 1360, 0);
        streamer.endRecord();
    }

    private void writeLine(FileTable table, ITslvOutputRecordArchive streamer, 
                           RecordCodes codes, ParagraphLine line)
        throws ArchiveException
    {
        // write line record starts here.
        streamer.startRecord(codes.lineStart, 1360, 1);
        // yEnd
        streamer.storeInt16s(line.getOffset(false) + line.getAscent());
        // yStart
        int yStart = line.getAscent();
        streamer.storeInt16s(yStart);
        // line height
        streamer.storeInt16s(DimensionUtil.fromPixels((float) (line.getHeight() - yStart)));
        // line spacing
        streamer.storeInt16s(DimensionUtil.fromPixels(line.getLineSpacing()));

        streamer.endRecord();

        // A line that holds a single empty text line is written as one empty-line record and no
        // runs.
        if (!isSimpleLine(line))
        {
            int runIndex = line.getFirstRunIndex();

            for(int i = 0; i < line.getTextLineCount(); ++i)
            {
                TextLine textLine = line.getTextLine(i);
                textLine.writeTo(streamer, codes, this);
                int spanCount = textLine.getSpaceBefore()
                    + textLine.getSpaceAfter();
                // The loop bound is the sum of spaceBefore and spaceAfter, and runIndex carries
                // over between text lines, so runs written for one text line are not written again
                // for the next.
                for(; runIndex < spanCount;
                    ++runIndex)
                {
                    writeRun(table, streamer, codes,
                             (BoundsInfo) runs.get(runIndex));
                }
            }

            // Any runs the line owns that were not written above are written here; these must be
            // enabled, so they come out as run references.
            for(; runIndex < (line.getFirstRunIndex() + line.getRunCount());
                ++runIndex)
            {
                BoundsInfo runInfo = (BoundsInfo) runs.get(runIndex);
                // Only enabled runs are expected at this point; the check asserts that.
                com.dranetor.reports.common.diagnostics.Assertions.check(runInfo.enabled);
                writeRun(table, streamer, codes, runInfo);
            }
        }
        else
        {
            // The empty-line record takes its color reference from the paragraph's first element,
            // so the paragraph must hold at least one element.
            FontColourProperties props =
                paragraph.getElement(0).getProperties();
            streamer.startRecord(codes.emptyLine, 1360, 1);
            // color ref
            streamer.storeInt16u(table.getReference(props));
            // means that no text will be output, a blank line.
            streamer.endRecord();
        }

        // end of the line record
        streamer.startRecord(codes.lineEnd, 1360, 0);
        streamer.endRecord();
    }

    private boolean isSimpleLine(ParagraphLine line)
    {
        if (line.getTextLineCount() != 1)
        {
            return false;
        }
        // Simple means exactly one text line with zero characters.
        return (line.getTextLine(0).getCharCount()) == 0;
    }

    private void writeRun(FileTable table, ITslvOutputRecordArchive streamer,
                          RecordCodes codes, BoundsInfo runInfo)
        throws ArchiveException
    {
        // runInfo.top is used as the element index.
        ParagraphElement pe =
            paragraph.getElement(runInfo.top);

        int colorRef =
            table.getReference(pe.getProperties());

        // An enabled run is written only as a color reference; other runs cast the element to
        // TextElement and write its text.
        if (runInfo.enabled)
        {
            writeRunRef(table, streamer, codes, colorRef);
        }
        else
        {
            writeTextRun(table, streamer, codes,
                         runInfo, (TextElement) pe,
                         colorRef);
        }
    }

    private void writeTextRun(
        FileTable table, ITslvOutputRecordArchive streamer,
        RecordCodes codes, BoundsInfo runInfo,
        TextElement element, int colorRef)
        throws ArchiveException
    {
        // Text node chars.
        streamer.startRecord(codes.textRun, 1360, 4);
        // color ref
        streamer.storeInt16u(colorRef);
        // char code
        String text =
            element.getText().substring(
                runInfo.width, runInfo.width + runInfo.left);
        streamer.storeString(text);
        // font list
        streamer.storeInt16s(element.getFontIndex());

        // Bit 0 of the flags is set when runInfo.height is odd.
        int flags = 0;
        if (runInfo.height % 2 != 0)
        {
            flags |= 0x1;
        }

        // flags
        streamer.storeInt8u(flags);

        // glyph assignment arrays, one bit per character
        int arraySize = (runInfo.left + 7)/8;
        // Each array is one bit per character, rounded up: 9 characters need (9 + 7) / 8 = 2
        // bytes. The first array is all ones and the second all zeros.
        char[] glyphAssignment1 = new char[arraySize];
        char[] glyphAssignment2 = new char[arraySize];
        for(int i = 0; i < arraySize; ++i)
        {
            glyphAssignment1[i] =
                (char) 0xff;
        }

        // number of characters
        streamer.storeInt16u(runInfo.left);

        for(int i = 0; i < arraySize; ++i)
        {
            streamer.storeInt8u(glyphAssignment1[i]);
        }
        for(int i = 0; i < arraySize; ++i)
        {
            streamer.storeInt8u(glyphAssignment2[i]);
        }

        streamer.endRecord();
    }

    private void writeRunRef(FileTable table, ITslvOutputRecordArchive streamer,
                             RecordCodes codes, int colorRef)
        throws ArchiveException
    {
        streamer.startRecord(codes.runReference, 1360, 1);
        // color ref
        streamer.storeInt16u(colorRef);
        streamer.endRecord();
    }

    ArrayList getRunRange ( int startRun, int runCount )
    {
        // The range is a copy, so changes to it do not alter the runs list; the bounds must lie
        // within the runs list.
        ArrayList range = new ArrayList(runs.subList(startRun,startRun+runCount));
        return range;
    }
    
    public ArrayList getRuns()
    {
        return runs;
    }

    /**
     * @param startLine
     * @param endLine
     */
    public void setRange(int startLine, int endLine)
    {
        this.startLine = startLine;
        this.endLine = endLine;
    }
    
    public int getParagraphSpacing()
    {
        return paragraph.getSpacing();
    }

    public BorderStyle getStyle()
    {
        return paragraph.getBorder();
    }
    
    /**
     * Returns true if this ParagraphLayout has lines with text lines.
     */
	public boolean hasContent() 
	{
        // All conditions are needed; the line-span and line-count tests come first so getLineAt(0)
        // is not reached for an empty span or a layout without that line.
        if ( getLineSpan() > 0 && startLine < getLineCount() && getLineAt(0).getTextLineCount() > 0 )
        {
            return true;
        }
        else
        {
            return false;
        }       
	}
    
    public Alignment getAlignmentType()
    {
        return paragraph.getAlignment();
    }

    public int getLineSpan()
    {
        // Both ends are inclusive: lines 2 through 4 make a span of 3.
        return endLine - startLine + 1;
    }


    /**
     * @param i
     * @return
     */
    public ParagraphLine getLineAt(int i)
    {        
        // The index is relative to startLine set by setRange.
        return getLine(startLine+i);
    }

    public int getRadius()
    {
        return paragraph.getRadius();
    }

    public int getExternalPadding()
    {
        return paragraph.getExternalPadding();
    }
    
    public int getTabCount()
    {
    	return paragraph.getTabStopCount();
    }

    public int getInnerPadding()
    {
        return paragraph.getInnerPadding();
    }

    /**
     * @param i
     * @return
     */
    public int getLineHeight(int i)
    {
        // This returns the alignment of tab stop i, not a height of any line.
        return paragraph.getTabStop(i).getAlignment();
    }

    /**
     * @param i
     * @return
     */
    public StyleRef getBorderStyle(int i)
    {
        TabStop2 tab = paragraph.getTabStop(i);
        return tab.getStyle();
    }

}
