package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.TextDefinition;

import java.util.ArrayList;

/**
 * The paragraph breakdown of a formatted text definition.
 */
public class FormattedTextDefinition
{
   private TextDefinition textDefinition;
   private final ArrayList<FormattedParagraph> paragraphs = new ArrayList<FormattedParagraph>();
   /**
    * A value of -1 means the length has not been computed; it is not reset when paragraphs are
    * added later.
    */
   private int cachedLength = -1;
   private ReportObjectProperties reportProperties = null;

   /**
    *
    * @param textDefinition the text definition
    * @param reportProperties the report object properties
    */
   public FormattedTextDefinition(TextDefinition textDefinition, ReportObjectProperties reportProperties)
   {
      this.textDefinition = textDefinition;
      this.reportProperties = reportProperties;
   }

   /**
    * @return the original text definition
    */
   public TextDefinition getTextDefinition()
   {
      return this.textDefinition;
   }

   /**
    * @return  Total line count for all paragraphs
    */
   public int getLineCount()
   {
      int answer = 0;
      for (int i = 0; i < this.paragraphs.size(); ++i)
         answer += this.paragraphs.get(i).getLineCount();
      return answer;
   }

   /**
    * Get the number of paragraphs
    * @return the number of paragraphs
    */
   public int getParagraphCount()
   {
      return this.paragraphs.size();
   }

   /**
    * Gets the specified paragraph.
    *
    * @param index The index of the paragraph to get.
    * @return the formatted paragraph
    */
   public FormattedParagraph getParagraph(int index)
   {
      return this.paragraphs.get(index);
   }

   /**
    * Adds a new FormattedParagraph
    * @param paragraph the paragraph to add
    */
   void addParagraph(FormattedParagraph paragraph)
   {
      this.paragraphs.add(paragraph);
   }

   /**
    * Lays the paragraphs one below the other from 0: each paragraph not yet measured caches its
    * lines' offsets and heights. Returns the total height in twips.
    */
   public int computeHeight()
   {
      int offset = 0;
      for (FormattedParagraph p : this.paragraphs) {
         if (!p.isHeightCached())
            p.cacheOffsetAndHeight(offset);
         offset += p.getHeight();
      }
      return offset;
   }

   /**
    * @return the height of all paragraphs, in twips
    */
   public int getTotalHeight()
   {
      return computeHeight();
   }

   /**
    * @return the height of all paragraphs, in points (20 twips a point)
    */
   public double getHeightInPoints()
   {
      return getTotalHeight() / 20.0;
   }

   /**
    * The vertical position of a line counted over all paragraphs: its top, or its bottom when
    * inclHeight is set; the total height past the last line.
    */
   public int getLinePosition(int lineIndex, boolean inclHeight)
   {
      int total = computeHeight();
      for (FormattedParagraph p : this.paragraphs) {
         if (lineIndex >= p.getLineCount()) {
            lineIndex -= p.getLineCount();
            continue;
         }
         FormattedTextLine line = p.getLine(lineIndex);
         return inclHeight ? line.getOffset() + Math.round(line.getHeight()) : line.getOffset();
      }
      return total;
   }

   /**
    * The index, over all paragraphs, of the line at the vertical position y; the line count when
    * y lies below the last line.
    */
   public int getLineAt(int y)
   {
      computeHeight();
      int lineIndex = 0;
      for (FormattedParagraph p : this.paragraphs) {
         for (int i = 0; i < p.getLineCount(); i++, lineIndex++) {
            FormattedTextLine line = p.getLine(i);
            if (y < line.getOffset() + Math.round(line.getHeight()))
               return lineIndex;
         }
      }
      return lineIndex;
   }

   /**
    * The number of rows, counted from 1, that fit below the given line in the height limit: the
    * count advances while the summed line heights stay below the limit. Limit 25 with line
    * heights 10, 10, 10 gives 3. (The 006 ParagraphLayoutResult.computeRowsFor, over paragraphs.)
    */
   public int getTextHeightAt(int beginLine, int limit)
   {
      double currentHeight = 0.0;
      int currentRow = 1;
      int relParagraph = 0, relLine = 0;
      int tempLength = 0;
      int i;
      // Locates the paragraph (relParagraph) and line (relLine) where counting starts.
      for (i = 0; i < this.paragraphs.size(); ++i)
      {
         if (tempLength >= beginLine)
         {
            break;
         }
         FormattedParagraph p = getParagraph(i);
         for (relLine = 0; relLine < p.getLineCount(); relLine++)
         {
            tempLength++;
            if (tempLength >= beginLine)
            {
               break;
            }
         }
         relParagraph = i;
      }

      for (int j = relParagraph; j < this.paragraphs.size(); ++j)
      {
         FormattedParagraph p = getParagraph(j);
         for (int k = relLine; k < p.getLineCount(); k++)
         {
            currentHeight += p.getLine(k).getHeight();
            if (currentHeight < limit)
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

   /**
    * @return The length of all the chars in the text definition
    */
   public int getLength()
   {
      if (this.cachedLength == -1)
         computeLength();
      return this.cachedLength;
   }

   /**
    * Sets the character offset for each paragraph and calculates the total length.
    */
   private void computeLength()
   {
      this.cachedLength = 0;
      int offset = 0;

      for (FormattedParagraph p : this.paragraphs) {
         p.setStartOffset(offset);
         offset += p.getLength();
      }

      this.cachedLength = offset;
   }

   /**
    * Finds the line with the given zero based index counted over all paragraphs.
    *
    *
    * @param lineIndex zero based line index
    * @param inclLength the returned offset is the end offset of the line
    *
    * @return the offset of the start of the line, or 0 if there is no such line
    */
   public int getLineOffset(int lineIndex, boolean inclLength)
   {
      // Count through the paragraphs to find the one containing the line.
      // As we do this, we subtract the line counts of the paragraphs we skip over so that
      // lineIndex is relative to the start of the current paragraph.
      for (FormattedParagraph p : this.paragraphs) {
         // Check if the line is in the current paragraph
         if (lineIndex >= p.getLineCount()) {
            // Lines before the target paragraph are subtracted: with line counts 2 and 3, index 3
            // becomes line 1 of the second paragraph.
            lineIndex -= p.getLineCount();
            continue;
         }

         FormattedTextLine line = p.getLine(lineIndex);
         return inclLength
            ? line.getStartOffset() + line.getLength()
            : line.getStartOffset();
      }
      return 0;
   }

   /**
    * Gets the line which contains the character at the given character offset. Never
    * returns more than the total line count.
    *
    * @param charOffset Offset to find line for.
    *
    * @return The line index
    */
   public int getLineIndexAt(int charOffset)
   {
      int lineIndex = 0;
      int paragIndex = 0;

      // Offset 0 or below gives line 0; an offset past the end stops at the total line count.
      while (charOffset > 0 && paragIndex < this.paragraphs.size()) {
         FormattedParagraph p = this.getParagraph(paragIndex);

         if (charOffset >= p.getLength()) {
            charOffset -= p.getLength();
            lineIndex += p.getLineCount();
            paragIndex++;
            continue;
         }

         for (int i = 0; charOffset > 0 && i < p.getLineCount(); i++) {
            FormattedTextLine line = p.getLine(i);

            // A character exactly at a line's end belongs to the next line.
            if (charOffset < line.getLength())
               return lineIndex;

            charOffset -= line.getLength();
            lineIndex++;
         }

         // Stops after the paragraph that contains the offset, even if its lines are used up.
         break;
      }

      return lineIndex;
   }

   /**
    * @return the rotation of the text, from the report object properties
    */
   public int getRotation()
   {
      return this.reportProperties.getRotation();
   }

   /**
    * @return the value taken from the report object properties
    */
   public int getTextLimit()
   {
      return this.reportProperties.getRotation();
   }

   /**
    * @return The maximum line width
    */
   float getMaxLineWidth()
   {
      float max = 0;

      for (FormattedParagraph p : this.paragraphs) {
         for (int i = 0; i < p.getLineCount(); i++)
            max = Math.max(p.getLine(i).getWidth(), max);
      }

      return max;
   }

   /**
    * @param lineOffset the number of lines to skip
    * @param linesToDraw the number of characters to cover
    * @return the one based count of lines, from the first line after the skipped ones, needed to
    * cover the given number of characters
    */
   int getCharIndexAt(int lineOffset, int linesToDraw)
   {
      double length = 0.0;
      int charIndex = 1;
      int lineOffsetForParagraph = 0;
      int lineCount = 0;
      int startParagraph = 0;
      // Loop through the paragraphs
      for (int pi = 0; pi < this.paragraphs.size() && lineCount < lineOffset; pi++) {
         FormattedParagraph p = getParagraph(pi);
         // Count the number of lines using both loops
         for (lineOffsetForParagraph = 0; lineOffsetForParagraph < p.getLineCount(); lineOffsetForParagraph++) {
            lineCount++;
            if (lineCount >= lineOffset) {
               break;
            }
         }
         startParagraph = pi;
      }
      // start drawing the lines
      paragLoop : for (int pi = startParagraph; pi < this.paragraphs.size(); pi++, lineOffsetForParagraph = 0) {
         // Loop through the lines in this paragraph
         FormattedParagraph afp = getParagraph(pi);
         // Line lengths add up until they reach the target; charIndex counts the lines used,
         // starting at 1.
         for (int i = lineOffsetForParagraph; i < afp.getLineCount(); i++, ++charIndex) {
            length += afp.getLine(i).getLength();
            if (length >= linesToDraw)
               break paragLoop;
         }
      }
      return charIndex;
   }
}
