/*
 * Splits a string into lines of at most a given number of characters. addText clears earlier
 * results and fills two parallel lists, one with each line's start offset and one with its length.
 * getWidth returns how many lines were made, getWrapWidth(i) the start of line i and
 * getBreakOffset(i) its length. Lines break at a line feed or carriage return, after the last
 * separator within the width, or at the width itself.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.linemodel.IReflowHelper;

import java.util.ArrayList;

public class LMReflowHelper implements IReflowHelper {
   public static final String SEPARATORS = " \t-.,\n;!?";
   public static final char CARRIAGE_RETURN = 13;
   public static final char LINE_FEED = '\n';
   public static final String TAB_STRING = "\t";
   private final ArrayList<Integer> lineStarts = new ArrayList<>();
   private final ArrayList<Integer> lineLengths = new ArrayList<>();

   @Override
   public void addText(String text, int lineWidth, int maxLines) {
      // Empty text, a width below 1 or a line limit below 1 throws IllegalArgumentException after
      // the assertion.
      if (text.length() != 0 && lineWidth >= 1 && maxLines >= 1) {
         this.reset();
         this.fillLines(text, maxLines, lineWidth);
      } else {
         CrystalAssert.ASSERT(false);
         throw new IllegalArgumentException();
      }
   }

   @Override
   public final int getWidth() {
      return this.lineStarts.size();
   }

   @Override
   public final int getBreakOffset(int index) {
      return this.lineLengths.get(index);
   }

   @Override
   public final int getWrapWidth(int index) {
      return this.lineStarts.get(index);
   }

   private void fillLines(String text, int maxLines, int lineWidth) {
      int start = 0;
      LMReflowHelper.ResultPair result = new LMReflowHelper.ResultPair();
      int lineCount = 0;

      // Stops when the text is used up or maxLines lines exist; text past the last line is not
      // recorded.
      for(; start < text.length() && lineCount < maxLines; ++lineCount) {
         this.lineStarts.add(start);
         findBreak(text, start, lineWidth, result);
         this.lineLengths.add(result.length);
         start = result.nextStart;
      }

   }

   private static final boolean isSeparator(char c) {
      return " \t-.,\n;!?".indexOf(c) >= 0;
   }

   private void reset() {
      this.lineStarts.clear();
      this.lineLengths.clear();
   }

   // Finds where the line starting at the given offset ends: at a line break, after the last separator, or at the width limit.
   private static final void findBreak(String text, int start, int lineWidth, LMReflowHelper.ResultPair result) {
      int end = Math.min(text.length(), start + lineWidth);
      int lastSeparator = -1;

      int pos;
      // Only characters within the width are scanned, so a line break past that point is handled
      // on a later line.
      for(pos = start; pos < end; ++pos) {
         switch(text.charAt(pos)) {
         case '\n':
            result.length = pos - start;
            result.nextStart = pos + 1;
            return;
         case '\r':
            result.length = pos - start;
            result.nextStart = pos + 1;
            // A CR that is followed by LF also consumes the LF. A line break is never counted in
            // the length.
            if (pos + 1 < text.length() && text.charAt(pos + 1) == '\n') {
               ++result.nextStart;
            }
            return;
         default:
            if (isSeparator(text.charAt(pos))) {
               lastSeparator = pos;
            }
         }
      }

      // The separator stays on the line it ends, and a line reaching the end of the text is not
      // split. Example: "hello world foo" at width 8 breaks after the space at 5, giving "hello "
      // (length 6); the line from 6 gives "world "; the last keeps "foo" whole.
      if (lastSeparator >= 0 && end != text.length()) {
         result.length = lastSeparator + 1 - start;
         result.nextStart = lastSeparator + 1;
      } else {
         result.length = end - start;
         result.nextStart = end;
      }

   }

   /**
    * Mutable holder reused across findBreak calls to return two values.
    */
   protected static final class ResultPair {
      public int length = 0;
      public int nextStart = 0;
   }
}
