package com.dranetor.reports.formatter.formatter.linemodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.IModelLine;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;
import com.dranetor.reports.formatter.formatter.linemodel.rtf.LMGraphicObject;
import com.dranetor.reports.formatter.formatter.linemodel.rtf.LMRichTextObject;
import com.dranetor.reports.formatter.formatter.linemodel.txt.LMPlainTextObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * LMPageLine. Represents a logical "line" for lines drawn on paper. Caution - this is not quite the same as an RTF "line" - for that, take a look at RTFLine. The "bounding box" that encloses a PageLine is found by combining a number of DrawLine
 * objects. The origin of a different objects associated with the same physical page line will be different! Only the line location within the section is the same.
 */
class DefaultPageLine implements ILMPageLine
{
    /**
     * Ctor.
     */
    public DefaultPageLine()
    {
        lineHeight = 0;
        baselineOffset = 0;
        backgroundColour = ColourValue.noColour;
    }

    /**
     * Internally accessible accessor function. The offset is measured from the top of the line to its baseline.
     * @return The new baseline
     */
    public final int getBaselineOffset()
    {
        return baselineOffset;
    }

    /**
     * Internally accessible accessor function. The line height is the height of the bounding box around the contents of a physical line on a page.
     * @return The line height
     */
    public final int getLineHeight()
    {
        return lineHeight;
    }

    /**
     * Internally accessible mutator function. The offset is measured from the top of the line to its baseline.
     * @param offset The new baseline
     */
    final void setBaselineOffset(int offset)
    {
        baselineOffset = offset;
    }

    /**
     * Internally accessible mutator function. The line height is the height of the bounding box around the contents of a physical line on a page.
     * @param height The line height
     */
    final void setLineHeight(int height)
    {
        lineHeight = height;
    }

    /**
     * Internally accessible GetNumObjects accessor function. This returns the count of objects in this line.
     * @return The object count
     */
    public final int getObjectCount()
    {
        return objects.size();
    }

    /**
     * Internally accessible GetObject accessor function. This returns a pointer to an ILMObject representing an object on this logical line at the index passed in. A NULL is returned if the index is past the end array. On failure we assert
     * and return NULL.
     * @param index Index of the object to return
     * @return An object or NULL if index out of range
     */
    public ILMObject getObjectByIndex(int index)
    {
        // check for out of range index
        if(index >= objects.size() || index < 0)
        {
            // debug trace
            CrystalAssert.ASSERT(false);

            return null;
        }

        // must have checked it is within range
        return objects.get(index);
    }

    /**
     * Internally accessible mutator function. This property indicates whether the developer wishes all objects in the Line to be given a background colour .
     * @param colour The new colour
     */
    final void setBackgroundColour(ColourValue colour)
    {
        backgroundColour = colour;
    }

    /**
     * Internally accessible accessor function. This property indicates whether the developer wishes all objects in the Line to be given a background colour .
     * @return The object colour
     */
    public final ColourValue getBackgroundColour()
    {
        return backgroundColour;
    }

    /**
     * ClearObjects - remove ALL objects from this page line
     */
    void clearObjects()
    {
        objects.clear();
    }

    /**
     * Reset - guarantee that we have nothing
     */
    void reset()
    {
        objects.clear();
        backgroundColour = ColourValue.noColour;
        lineHeight = 0;
        baselineOffset = 0;
    }

    /**
     * PopulateFrom - move from a model line to this real line
     * @param srcLine 
     * @param lineWidth 
     */
    void populateFrom(IModelLine srcLine, int lineWidth)
    {
        // delete all known objects
        clearObjects();

        // copy the line metrics
        baselineOffset = srcLine.getBottom();
        lineHeight = srcLine.getLineHeight();

        // check to see if the line itself has a uniform background
        ColourValue interestingColur = ColourValue.noColour;
        // Stays true only while every object so far has the same non-empty background; one object
        // without a background, or with a different colour, blocks the line colour for good.
        boolean foundOddBackground = true;
        int backgroundCoveredWidth = 0;


        // add all the incoming model objects to the actual list of objects
        LayoutUnit lOut;
        ILMObject lmObj;
        LMUserData userData;
        // The unit's user data must not be null, and neither must its bounds when a background
        // colour is present.
        for(int i = 0, nObjects = srcLine.getUnitCount(); i < nObjects; ++i)
        {
            // get next incoming object
            lOut = srcLine.getUnit(i);

            // convert model to line object
            lmObj = createObject(lOut);

            // store the new line object
            objects.add(lmObj);

            // get any relevant user data for the object
            userData = lOut.getUserData();

            // has the background checks been disabled earlier
            if(foundOddBackground)
            {
                // is there an interesting object background colour
                if(ColourValue.noColour != userData.backgroundColour)
                {
                    // was it interesting before?
                    if(interestingColur != ColourValue.noColour)
                    {
                        // yes - is this guy the same
                        if(interestingColur.equals(userData.backgroundColour))
                        {
                            // same - aggregate width
                            backgroundCoveredWidth += userData.bounds.getWidth();

                        }
                        else
                        {
                            // different - stop
                            foundOddBackground = false;
                        }

                    }
                    else
                    {
                        // encountered the most interesting case - the first colour
                        interestingColur = userData.backgroundColour;
                        backgroundCoveredWidth += userData.bounds.getWidth();
                    }
                }
                else
                {
                    // found something without a background
                    foundOddBackground = false;
                }
            }

            // cleanup
            lmObj = null;
            userData = null;
        }

        // init
        float coveredPercent = 0;

        // have we seen an "interesting" background colour
        if(foundOddBackground)
        {
            // An empty source line keeps the flag true but never picks a colour, so this check
            // blocks the division.
            if(ColourValue.noColour != interestingColur)
            {
                // what percent of the line have the same background
                coveredPercent = (float)backgroundCoveredWidth;
                // e.g. 4000 covered over lineWidth 6000 gives 66.7%, above the threshold; if
                // lineWidth is 0, the float division gives infinity or NaN instead of throwing.
                coveredPercent /= (float)lineWidth;
                coveredPercent *= 100.0f;

                // Exactly 60% is not enough; backgroundColour keeps its previous value, which
                // clearObjects did not reset.
                if(coveredPercent > 60f)
                {
                    // go to town
                    backgroundColour = interestingColur;
                }

            }
        }
    }

    /**
     * CreateObject
     * @param src 
     * @return 
     */
    private ILMObject createObject(LayoutUnit src)
    {
        // init
        AbstractLMObject rObj = null;

        // which kind is it?
        if(src.getUserData().text != null)
        {
            rObj = new LMPlainTextObject();
        }
        else if(src.getUserData().textLine != null)
        {
            rObj = new LMRichTextObject();
        }
        else if(src.getUserData().graphicObject != null)
        {
            rObj = new LMGraphicObject();
        }
        else
        {
            // its nullo - return it
            return null;
        }

        // fill it and return it
        rObj.applyLayout(src);

        return rObj;
    }

    /**
     * Dump - called to enable the model to debug dump information as a model pass completes
     * @param file 
     * @throws IOException 
     */
    void dump(RandomAccessFile file) throws IOException
    {
        // is the file pointer valid
        if(file == null)
        {
            // nothing to write to
            return;
        }

        // build the line header
        final int objectCount = objects.size();
        StringBuilder dumpedName = new StringBuilder();

        // convert colour to components
        int[] colourStuff = new int[3];

        if(backgroundColour != ColourValue.noColour)
        {
            // Each component is kept in the range 0 to 255, e.g. 200 prints as 200.
            colourStuff[0] = ((backgroundColour.getColorRef() >> 16) & 0xff);
            colourStuff[1] = ((backgroundColour.getColorRef() >> 8) & 0xff);
            colourStuff[2] = ((backgroundColour.getColorRef() >> 0) & 0xff);
        }
        else
        {
            // -1 for all three components marks "no colour" in the dump.
            colourStuff[0] = -1;
            colourStuff[1] = -1;
            colourStuff[2] = -1;
        }
        dumpedName.append("----------------\r\n");
        dumpedName.append("  ObjectCount : ").append(objectCount);
        dumpedName.append("\r\n  BaselineOffset : ").append(baselineOffset);
        dumpedName.append("\r\n  LineHeight : ").append(lineHeight);
        dumpedName.append("\r\n  backgroundcolour: (R: ").append(String.valueOf(colourStuff[0])).append(" G: ").append(String.valueOf(colourStuff[1])).append(" B: ").append(String.valueOf(colourStuff[2])).append(")\r\n");

        // do the output
        file.writeChars(dumpedName.toString());
        for(int i = 0; i < objectCount; ++i)
        {
            // say where line is
            file.writeChars("  Object: " + i + "\r\n");

            // get the appropriate object
            if(objects.get(i) != null)
            {
                objects.get(i).debugDump(file);
            }
        }

        // surround line with differentiator
        file.writeChars("----------------\r\n");

    }

    /**
     * I am a class that is used to sort the page lines into order based on baseline offset
     */
    static class BaselineComparator implements Comparator<ILMPageLine>
    {
        public int compare(ILMPageLine l1, ILMPageLine l2)
        {
            // A null line is treated as equal to anything, which makes the ordering inconsistent;
            // callers must not pass nulls.
            if(l1 == null || l2 == null)
            {
                CrystalAssert.ASSERT(false);
                return 0;
            }
            int bline1 = l1.getBaselineOffset();
            int bline2 = l2.getBaselineOffset();
            // Compares explicitly rather than subtracting, so large offsets cannot overflow.
            if(bline1 > bline2)
            {
                return 1;
            }
            else if(bline1 < bline2)
            {
                return -1;
            }

            return 0;
        }

    }

    /**
     * list of page line objects composing the line
     */
    private final ArrayList<ILMObject> objects = new ArrayList<ILMObject>();

    /**
     * baselineOffset - offset from top of line to baseline
     */
    private int baselineOffset;

    /**
     * lineHeight - total height of the line
     */
    private int lineHeight;

    /**
     * A single background colour specified for all objects on a line.
     */
    private ColourValue backgroundColour;

}
