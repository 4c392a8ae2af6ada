/*
 * Holds one page line built from a grid column. populate creates and loads one formatted object
 * per cell, copies the column's baseline and height, and may adopt a line-wide background colour.
 * flushObjects recycles the objects, and writeTo writes a readable text block for the line
 * followed by each object's own dump. BaselineOffsetComparator orders lines by baseline offset,
 * smallest first.
 */
package com.dranetor.reports.formatter.formatter.modeldump;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formatter.formatter.grid.GridCell;
import com.dranetor.reports.formatter.formatter.grid.GridColumn;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;

//a ModelPageLine represents a page line that can be populated by
// a Grid Column.
//Its formatted objects are created by and handed back to the
//FormattedObjectFactory it was built with.
class ModelPageLine implements ILMPageLine{
    public final int getBaselineOffset() {
        return this.baselineOffset;
    }
    public final int getLineHeight(){
        return this.lineHeight;
    }
    final void setBaselineOffset(int offset) {
        this.baselineOffset = offset;
    }
    final void setLineHeight(int height){
        this.lineHeight = height;
    }

    public final int getObjectCount(){
        return objects.size();
    }

    /**
     * Valid indexes run from 0 to getObjectCount() - 1; any other index asserts and returns null.
     */
    public ILMObject getObjectByIndex(int index){
        if (index < objects.size() && index >=0) {
            return (ILMObject)objects.get(index);
        }
        CrystalAssert.check(false);
        return null;
    }

    final void setBackgroundColour(ColourValue colour){
        this.backgroundColour = colour;
    }

    public final ColourValue getBackgroundColour(){
        return this.backgroundColour;
    }

    /**
     * Drops the list entries without recycling them; flushObjects is the call that returns them to
     * the factory.
     */
    void clearObjects() {
        this.objects.clear();
    }

    /**
     * Does what clearObjects does and also restores the colour, height and baseline to their
     * constructor values.
     */
    void reset(){
        this.objects.clear();
        this.backgroundColour = ColourValue.NONE;
        this.lineHeight = 0;
        this.baselineOffset = 0;
    }
    /**
     * backgroundColour is assigned only when the final test passes; otherwise the value from an
     * earlier call or from setBackgroundColour stays.
     */
    void populate(GridColumn column, int gridHeight) {
        clearObjects();

        baselineOffset = column.getBaseline();
        lineHeight = column.getHeight();

        FormattedObject fObject = null;
        GridCell cell = null;
        LayoutItem layoutItem = null;
        ColourValue curBackgroundColour = ColourValue.NONE;
        boolean addToBack = true;
        int totalWidth = 0;

        final int count = column.getItemCount();
        for(int index = 0; index < count; ++index) {
            // Objects are added in column item order, so object index i came from column item i.
            fObject = (FormattedObject) objectFactory.create();
            cell = column.getItem(index);
            fObject.loadFrom(cell);
            objects.add(fObject);

            layoutItem = cell.getExtent();
            //hunt for a color that is behind all the other components
            if (addToBack) {
                if(ColourValue.NONE == layoutItem.backColour) {
                    //move to a faster test
                    addToBack = false;
                }
                else if(ColourValue.NONE == curBackgroundColour) {
                    //we haven't found a color to compare with yet
                    curBackgroundColour = layoutItem.backColour;
                    //running tally is zero so set it to the current width
                    totalWidth += layoutItem.bounds.getWidth();
                }
                else if(curBackgroundColour.equals(layoutItem.backColour)) {
                    //the color matches, so increase our running total
                    totalWidth += layoutItem.bounds.getWidth();
                }
                else {
                    //this object has a color that differs from what we have
                    addToBack = false;
                }
            }
            layoutItem = null;
        }

        //if we are still testing to see if there is a line wide background
        //color see if its above a threshold.
        if (addToBack &&
            //it is possible for there to be no color.
            ColourValue.NONE != curBackgroundColour &&
            ((float)totalWidth / (float)gridHeight) * 100.00f > 60.00f
        ) {
            backgroundColour = curBackgroundColour;
        }
    }

    /**
     * Sorts ascending by baseline offset. A null argument asserts and counts as equal; an argument
     * that is not a ModelPageLine asserts and throws IllegalArgumentException.
     */
    static class BaselineOffsetComparator implements Comparator {
        public int compare(Object a, Object b) {
            if (null == a || null == b) {
                CrystalAssert.check(false);
                return 0;
            }
            if (!(a instanceof ModelPageLine) ||
                !(b instanceof ModelPageLine))
            {
                CrystalAssert.check(false);
                throw new IllegalArgumentException();
            }

            ModelPageLine aLine = (ModelPageLine)a;
            ModelPageLine bLine = (ModelPageLine)b;
            int aBaseline = aLine.getBaselineOffset();
            int bBaseline = bLine.getBaselineOffset();

            if (aBaseline > bBaseline) {
                return 1;
            }
            else if (aBaseline < bBaseline) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * The factory is fixed for the line's lifetime and serves both populate and flushObjects.
     */
    public ModelPageLine(FormattedObject.FormattedObjectFactory factory){
        objectFactory = factory;
        this.lineHeight = 0;
        this.baselineOffset = 0;
        this.backgroundColour = ColourValue.NONE;
        objects = new ArrayList();
    }

    /**
     * Recycles every object but leaves the list unchanged; populate, clearObjects or reset empty
     * it. An exception is printed and skips the remaining objects.
     */
    public void flushObjects() {
        int max = objects.size();
        try {
            for(int count = 0; count < max; ++count)
                 objectFactory.recycle(objects.get(count));
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * A null file writes nothing. RandomAccessFile.writeChars writes each character as two bytes,
     * high byte first, so the output is UTF-16 big-endian text with CRLF line ends. Lines without
     * a background colour print -1 for each channel.
     */
    void writeTo(RandomAccessFile file) throws IOException {
        if (null == file) {
            return;  // quietly fail
        }

        int numObjects = this.objects.size();
        int colr[];
        colr = new int[3];
        StringBuffer lineInfo = new StringBuffer();
        if (ColourValue.NONE != this.backgroundColour) {
            colr[0] = (byte)((this.backgroundColour.getRGB() >> 16) & 0xFF);
            colr[1] = (byte)((this.backgroundColour.getRGB() >>  8) & 0xFF);
            colr[2] = (byte)((this.backgroundColour.getRGB() >>  0) & 0xFF);
        }
        else {
            colr[0] = -1;
            colr[1] = -1;
            colr[2] = -1;
        }

        lineInfo.append("----------------\r\n"
            + "  ObjectCount : "
            + numObjects 
            + "\r\n  BaselineOffset : "
            + this.baselineOffset
            + "\r\n  LineHeight : "
            + this.lineHeight
            + "\r\n  backgroundcolour: (R: "
            + String.valueOf(colr[0])
            + " G: "
            + String.valueOf(colr[1])
            + " B: "
            + String.valueOf(colr[2])
            + ")\r\n");
        file.writeChars(lineInfo.toString());
        for (int objIndex = 0; objIndex < numObjects; objIndex++) {
            file.writeChars("  Object: "
                + objIndex 
                + "\r\n");
            FormattedObject formattedObject = 
                (FormattedObject)this.objects.get(objIndex);
            // Each object appends its own dump after its index label.
            formattedObject.dump(file);
        }
        file.writeChars("----------------\r\n");
    }

    /**
     * Formatted objects made by objectFactory, in column order after populate.
     */
    private ArrayList objects;
    private ColourValue backgroundColour;
    private int lineHeight;
    private int baselineOffset;
    private final FormattedObject.FormattedObjectFactory objectFactory;
}
