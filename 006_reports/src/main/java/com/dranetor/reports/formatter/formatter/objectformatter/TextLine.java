package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.attributes.StyleRef;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.encapsulation.RecordCodes;

import java.awt.font.TextLayout;
import java.util.ArrayList;

/**
 * Represents a portion of text from a node.
 */
public final class TextLine 
{
    private TextLayout textLayout;
    private float width;
    private int charOffset;
    private int charCount;
    private int spaceBefore;
    private int spaceAfter;
    private StyleRef style;

    public TextLine(TextLayout textLayout,
                    float width,
                    int charOffset,
                    int charCount,
                    StyleRef style)
    {
        this.textLayout = textLayout;
        this.width = width;
        this.charOffset = charOffset;
        this.charCount = charCount;
        this.style = style;
    }

    /**
     * Gets the TextLayout object for this portion of text.
     */
    public TextLayout getTextLayout()
    {
        return textLayout;
    }
    
    /**
     * The width in pixels.
     */
    public float getWidth()
    {
        return width;
    }

    /**
     * The ascent of the TextLayout object.
     */
    public float getAscent()
    {
        return textLayout.getAscent();
    }

    /**
     * The sum of the descent and leading attributes of the TextLayout object.
     */
    public float getHeight()
    {
        // Does not include the ascent; the full line height is getAscent() plus this value.
        return textLayout.getDescent() + textLayout.getLeading();
    }

    /**
     * Gets the starting character offset for this portion of text.
     */
    public int getCharOffset()
    {
        return charOffset;
    }

    /**
     * Gets the number of characters in this portion of text.
     */
    public int getCharCount()
    {
        return charCount;
    }
    
    public void setSpacing(int spaceBefore, int spaceAfter)
    {
        this.spaceBefore = spaceBefore;
        this.spaceAfter = spaceAfter;
    }
    
    public int getSpaceBefore()
    {
        return spaceBefore;
    }

    public int getSpaceAfter()
    {
        return spaceAfter;
    }

	/**
	 * A null result from getJustifiedLayout keeps the current layout.
	 */
	public void justify(float justifyWidth)
	{
		TextLayout layout = textLayout.getJustifiedLayout(justifyWidth);
		if (layout != null)
		{
			textLayout = layout;
		}
	}
	
	public void writeTo(ITslvOutputRecordArchive writer, RecordCodes format,
                        ParagraphLayout paragraphInfo)
        throws ArchiveException
    {
        writer.startRecord(format.textLine, 1360, 1);
        // font
        writer.storeInt32(getFont().getValue());
        // width
        if (getWidth() < 0)
        {
            // A negative width is written as zero.
            writer.storeInt16s(0);
        }
        else
        {
            writer.storeInt16s(DimensionUtil.fromPixels(getWidth()));
        }
        // char start
        writer.storeInt16u(0);
        // char count
        writer.storeInt16s(0);
        writer.storeInt16u(getSpaceAfter());

        // spaceBefore is used as the first run index and spaceAfter as the run count; one level is
        // written per run.
        ArrayList runs = paragraphInfo.getRunRange(spaceBefore, spaceAfter);
        int[] runsLevelsArray = new int[runs.size()];
        BidiRunLayout.computeLevels(runs, runsLevelsArray);

        for(int i = 0; i < runsLevelsArray.length; ++i)
        {
            writer.storeInt16u( runsLevelsArray[i] );
        }
        
        writer.endRecord();
    }

    private StyleRef getFont()
    {
        return style;
    }

}
