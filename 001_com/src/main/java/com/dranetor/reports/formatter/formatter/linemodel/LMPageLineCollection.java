package com.dranetor.reports.formatter.formatter.linemodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.IModelLine;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The ordered lines for one area of a page. Modellers append lines, sortLines orders them, and
 * clearLines empties the collection so it can be reused for the next page.
 */
public class LMPageLineCollection implements ILMPageLineCollection
{
   private final ArrayList<ILMPageLine> lines = new ArrayList<ILMPageLine>();

   public LMPageLineCollection()
   {
   }

   public final int getLineCount()
   {
      return lines.size();
   }

   public ILMPageLine getLineByIndex(int lineIndex)
   {
      // An out-of-range index asserts and returns null instead of throwing, so callers must handle
      // null.
      if (lineIndex >= lines.size() || lineIndex < 0)
      {
         CrystalAssert.ASSERT(false);
         return null;
      }
      return lines.get(lineIndex);
   }

   /***************************** ILMPageLineCollection interface ********************************/

   /**
    *  @return the number of page-level objects in this ILMPageLineCollection
    */
   public int getPageLevelObjectCount()
   {
      // Page-level objects are not supported by this collection; the call always throws.
      CrystalAssert.ASSERT(false, "not implemented");
      throw new UnsupportedOperationException("getPageLevelObjectCount not implemented");
   }

   /**
    *  returns a page-level object.
    *  @return IFCMObjectInfo for the page-level object.
    *  @param lineIndex index of the page-level object.
    */
   public IFCMObjectInfo getPageLevelObjectByIndex(int lineIndex)
   {
      CrystalAssert.ASSERT(false, "not implemented");
      throw new UnsupportedOperationException("getPageLevelObjectIndex not implemented");
   }






   /********************************** Line modeller Use only ********************************/

   public void addAlgorithmLines(ILineAlgorithm algorithm, ColourValue defaultBackColour, int totalWidth)
   {
      // Creates one page line per model line, over the given total width. Null model lines are
      // asserted and skipped. A line with no background of its own takes defaultBackColour.
      int numLines = algorithm.getModelLineCount();
      for (int i = 0; i < numLines; ++i)
      {
         IModelLine modelLine = algorithm.getModelLine(i);
         if (null == modelLine)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }
         LMPageLine pageLine = new LMPageLine();
         pageLine.load(modelLine, totalWidth);
         if (pageLine.getBackgroundColour() == ColourValue.noColour)
         {
            pageLine.setBackgroundColour(defaultBackColour);
         }
         lines.add(pageLine);
      }
   }

   /**
    * Add an empty page line
    * @param baselineOffset
    * @param lineHeight
    * @param backColour
    */
   public void addLine(int baselineOffset, int lineHeight, ColourValue backColour)
   {
      // Adds a line with no content that only occupies vertical space.
      LMPageLine pageLine = new LMPageLine();
      pageLine.setLineHeight(lineHeight);
      pageLine.setBaselineOffset(baselineOffset);
      pageLine.setBackgroundColour(backColour);

      lines.add(pageLine); // add always goes at end
   }

   public void sortLines()
   {
      if (lines.size() == 0) return;
      Collections.sort(lines, new LMPageLine.BaselineComparator());
   }

   public void clearLines()
   {
      lines.clear();
   }

   public void writeDump(RandomAccessFile file)
      throws IOException
   {
      int numLines = lines.size();
      // writeChars writes two bytes per character, so the dump is not single-byte text.
      file.writeChars("LMPageLineContents : ----\r\n" + "  numLines = " + numLines + "\r\n");
      int virtualTop = 0;
      for (int i= 0; i < numLines; i++)
      {
         file.writeChars("Line " + i + " : ----------------------\r\n");
         // The cast holds because both add methods only ever insert LMPageLine instances.
         LMPageLine pLine = (LMPageLine) lines.get(i);
         int bOff = pLine.getBaselineOffset();
         int lHeight = pLine.getLineHeight();
         // The line top is the baseline minus the height. For example, a baseline of 1440 and a
         // height of 240 give 1200.
         int lineTop = bOff - lHeight;
         file.writeChars("\tlineTop    = " + lineTop + "\r\n");
         pLine.dump(file);
         // This running total adds only the heights, ignoring baselines. For example, heights of
         // 240 and 300 print 240 and then 540.
         virtualTop += lHeight;
         file.writeChars("\tlineBottom = " + bOff + "    cumulative offset = " + virtualTop + "\r\n\r\n");
      }
   }
}
