/*
 * Models one field object for rich-text output. processFieldObject builds a rectangle from the
 * object's left, top and right, with a height taken from the largest font size in the field's text
 * line, or from a fixed default when the line is empty and the object asks for a default height.
 * Fields whose rectangle fails the section modeller's minimum-size test are dropped. Otherwise an
 * LMUserData is filled with the field, its text line, background colour, alignment and bounds, and
 * handed with the rectangle to the section modeller for layout. The static helpers give the height
 * and the fallback alignment.
 */
package com.dranetor.reports.formatter.formatter.linemodel.rtf;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractFieldObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.priterio.sdk.enums.AlignmentType;

import java.util.Properties;

public class LMRichTextFieldModeller extends AbstractFieldObjectModeller
{
    /**
     * Default height in twips of a field that has no text.
     */
    private static final int defaultRectHeight = 100;

    /**
     Constructor.
     @param properties options for the writer.
     @param parentSectionModeller section modeller for objects created by this modeller
    */
    public LMRichTextFieldModeller(Properties properties, AbstractLMSectionModeller parentSectionModeller)
    {
        super(properties, parentSectionModeller);
    }

    /**
     * Reset modeller
     */
    @Override
    protected void reset()
    {
        super.reset();
    }

    /**
     * Process Field object
     * @param fieldObject Field object
     */
    @Override
    protected void processFieldObject(IFCMFieldObject fieldObject)
    {
        // objectRect supplies left, top and right; only the bottom is recomputed below.
        TwipRect objectRect = getObjectInfo().bounds;;//get Rect
        AlignmentType fieldAlignment = fieldObject.getHorizontalAlignment();
        IFCMTextLine textLine = fieldObject.getTextLine();
        int count = 0;
        if(textLine != null)
        {
            count = textLine.getElementCount();
        }
        // If the text line is missing or empty and no default height is requested, rect stays as
        // built by the no-argument constructor and goes to the size check as is.
        TwipRect rect = new TwipRect();
        // get the height from the text
        if(count > 0)
        {
            // Example: elements with font sizes 200 and 240 give a rect from objectRect's top down
            // to top + 240.
            int maxFontSize = maxFontSize(textLine);
            rect = new TwipRect(objectRect.getLeft(),
                                                    objectRect.getTop(),
                                                    objectRect.getRight(),
                                                    objectRect.getTop() + maxFontSize);
        }
        else if(getObjectInfo().useDefaultHeight)
        {
            rect = new TwipRect(objectRect.getLeft(),
                                                   objectRect.getTop(),
                                                   objectRect.getRight(),
                                                   objectRect.getTop() + defaultRectHeight);
        }
        // A rejected rect ends processing here, so nothing is laid out for this field.
        if (!getSectionModeller().fitsMinimumSize(rect))
        {
            return;
        }

        LMUserData userData = new LMUserData();
        userData.objectInfo = textualObject;
        userData.fieldObject = fieldObject;
        userData.textLine = textLine;
        userData.backgroundColour = ColourValue.fromColor(textualObject.getBackgroundColour());
        // A default alignment is resolved by value type: numeric raw values go right, all others
        // left.
        if(fieldAlignment == AlignmentType.defaultAligned)
        {
            userData.alignment = getDefaultAlignment(fieldObject);
        }
        else
        {
            userData.alignment = fieldAlignment;
        }
        userData.useDefaultHeight = getObjectInfo().useDefaultHeight;
        userData.bounds = rect;

        getSectionModeller().layoutTextObject(this, rect, userData,null);
    }

    /**
     * Compute maximal font size.
     * @param textLine The text line
     * @return Size of font.
     */
    private static int maxFontSize(IFCMTextLine textLine)
    {
        // Elements without font info are skipped; if none has any, the result is 0 and the rect
        // gets zero height.
        int result = 0;
        int elementCount = textLine.getElementCount();
        for(int i = 0; i < elementCount; i++)
        {
            IFCMFontInfo fontInfo = textLine.getTextElementByIndex(i).getFont();
            if(null != fontInfo)
            {
                int currentFontSize = fontInfo.getFontSize();
                if(result < currentFontSize)
                {
                    result = currentFontSize;
                }
            }
        }
        return result;
    }

    /**
     * Returns default alignment for text line
     * @param fieldObject Field object to be aligned
     * @return <code>AlignmentType</code> corresponding to the default
     * alignment for a field
     */
    private static AlignmentType getDefaultAlignment(IFCMFieldObject fieldObject)
    {
        return fieldObject.getRawValue().getValueType().isNumeric() ? AlignmentType.right : AlignmentType.left;
    }
}
