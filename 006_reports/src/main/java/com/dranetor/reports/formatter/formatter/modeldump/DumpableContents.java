/*
 * Collects the page lines of one area as ModelPageLine objects, all built with a single shared
 * object factory. Lines come in through populateLines, with one line per grid strip, or through
 * addLine, with one empty line at a time. sortLines then orders them by baseline offset and
 * finishLines flushes their objects. Readers use getLineCount and getLineByIndex, and dumpLines
 * writes the stored lines as text to a RandomAccessFile.
 */
package com.dranetor.reports.formatter.formatter.modeldump;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineContents;
import com.dranetor.reports.formatter.formatter.modeldump.grid.GridColumn;
import com.dranetor.reports.formatter.formatter.grid.GridLayout;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lines modelled for one area of a page.
 */
public class DumpableContents implements ILMPageLineContents
  {
    /**
     * Raw list that holds only ModelPageLine instances; the casts in finishLines, getLineByIndex,
     * sortLines and dumpLines rely on that.
     */
    private ArrayList lines;

    /** factory shared by all lines */
    private final FormattedObject.FormattedObjectFactory lineCache;

    /**
     * The factory is stored rather than created, so every line built here shares the caller's
     * factory.
     */
    public DumpableContents(FormattedObject.FormattedObjectFactory lineCache)
      {
        this.lineCache = lineCache;
        lines = new ArrayList();
      }

    /**
     * Flushes the objects of every line.
     */
    public void finishLines()
      {
        int lineCount = lines.size();
        for(int i=0;i<lineCount;i++)
            ((ModelPageLine)lines.get(i)).flushObjects();
      }

    // INTERFACE ------------------------------------------------H

    public final int getLineCount() {return lines.size();}

    /**
     * An index past the end, for example 3 with three lines stored, or any negative index, fires
     * an assertion and returns null rather than throwing.
     */
    public ILMPageLine getLineByIndex(int index)
      {
        if(index>=lines.size() || index<0)
          {
            CrystalAssert.assertTrue(false);
            return null;
          }
        return (ILMPageLine) lines.get(index);
      }

    public int getPageLevelObjectCount() {
        CrystalAssert.assertTrue(false,"not implemented");
        throw new UnsupportedOperationException
            ("getPageLevelObjectCount not implemented");
      }

    public IFCMObjectInfo getPageLevelObjectByIndex(int index) {
        CrystalAssert.assertTrue(false,"not implemented");
        throw new UnsupportedOperationException
            ("getPageLevelObjectIndex not implemented");
      }

    /**
     * Adds one line per column of the grid; lines without a background colour get the
     * row fill.
     */
    public void populateLines(GridLayout gridRow, ColourValue rowFill, final int totLineWs)
      {
        final GridLayout row = gridRow;
        GridColumn strip = null;
        ModelPageLine line = null;
        // Strips are read by position from 0 to getLimit() minus one; a null strip is asserted and
        // skipped, so fewer lines than strips can be added.
        final int stripCount = row.getLimit();
        for(int i=0;i<stripCount;i++)
          {
            strip = row.getStrip(i);
            if(null == strip)
              { CrystalAssert.assertTrue(false); continue; }

            line = new ModelPageLine(lineCache);
            line.populate(strip, totLineWs);

            // The comparison is by identity; only a line that populate left at NO_COLOUR takes the
            // row fill, and a colour that comes from the strip is kept.
            if(line.getBackgroundColour() == ColourValue.NO_COLOUR)
                line.setBackgroundColour(rowFill);
            lines.add(line);
          }
      }

    /**
     * Adds a line without objects with the given baseline offset, height and background
     * colour.
     */
    public void addLine(int bs, int ls, ColourValue rowFill)
      {
        ModelPageLine hackLine = new ModelPageLine(lineCache);

        hackLine.setLineHeight(ls);
        hackLine.setBaselineOffset(bs);
        hackLine.setBackgroundColour(rowFill);

        lines.add(hackLine);
      }

    /** Sorts the lines by baseline offset. */
    public void sortLines()
      {
        int lineCount = lines.size();
        // An empty list returns early without sorting.
        if(0 == lineCount)
            return;

        // Collections.sort is stable, so lines with equal baseline offsets keep the order in which
        // they were added.
        Collections.sort(lines, new ModelPageLine.BaselineOffsetComparator());

      }

    public void clearLines()
      {
        lines.clear();
      }

    /**
     * Writes all stored lines to the file.
     */
    public void dumpLines(RandomAccessFile outStream)
        throws IOException
      {
        int lineCount = lines.size();
        // writeChars writes every character as two bytes, so the dump is not single-byte text.
        outStream.writeChars("LMPageLineContents : ----\r\n"+
            "  numLines = "+lineCount+"\r\n");
        ModelPageLine dumpedLine = null;
        int lineTop = 0, cumulH = 0;
        for(int i=0;i<lineCount;i++)
          {
            outStream.writeChars("Line "+i+" : ----------------------\r\n");
            dumpedLine = (ModelPageLine)lines.get(i);
            int baser = dumpedLine.getBaselineOffset();
            int lineHeight = dumpedLine.getLineHeight();

            // The top is derived as baseline minus height, e.g. baseline 240 and height 200 give
            // lineTop 40.
            lineTop = baser - lineHeight;
            outStream.writeChars("\tlineTop    = " + lineTop + "\r\n");
            dumpedLine.writeTo(outStream);
            // The cumulative value adds heights only and ignores gaps: heights 200 and 180 give
            // 380 after the second line, whatever the baselines are.
            cumulH = cumulH + lineHeight;
            outStream.writeChars("\tlineBottom = " + baser +
                "    cumulative offset = " + cumulH + "\r\n\r\n");
          }
      }
  }
