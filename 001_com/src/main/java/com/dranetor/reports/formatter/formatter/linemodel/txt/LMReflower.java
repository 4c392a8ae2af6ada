/*
 * Lays out text as a column of fixed-height lines inside an object's bounds. reflow works out how
 * many lines fit, and how many characters fit per line, from the LineHeight and CharacterWidth
 * properties. It lets LMReflowHelper split the text, then passes an LMUserData and a one-line
 * rectangle for each non-empty line to the owning modeller's layoutObject. appendLineText turns a
 * text line into a string for both modellers.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.IReflowHelper;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.priterio.sdk.enums.AlignmentType;

import java.util.Properties;

public class LMReflower {
   private Properties properties;
   private AbstractObjectModeller owner;
   private final IReflowHelper helper = new LMReflowHelper();
   private final int lineHeight;

   public LMReflower(Properties properties, AbstractObjectModeller owner) {
      this.properties = properties;
      this.owner = owner;
      this.lineHeight = Integer.valueOf(properties.getProperty("LineHeight"));
   }

   public int reflow(IFCMTextualObject textualObject, String text, AlignmentType alignment, TwipRect bounds, int firstLine) {
      int availableLines = maxLines(textualObject, bounds, this.lineHeight);
      // firstLine lines are already used, so only the rest are available; firstLine then serves as
      // the running line index for the rectangles below.
      availableLines -= firstLine;
      if (availableLines <= 0) {
         return 0;
      } else {
         int characterWidth = Integer.parseInt(this.properties.getProperty("CharacterWidth"));
         // Example: a width of 1440 with CharacterWidth 120 allows 12 characters per line; a width
         // under one character lays out nothing.
         int charsPerLine = bounds.getWidth() / characterWidth;
         if (charsPerLine <= 0) {
            return 0;
         } else {
            this.helper.addText(text, charsPerLine, availableLines);
            int lineCount = this.helper.getWidth();

            for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
               LMUserData userData = new LMUserData();
               userData.textObject = textualObject;
               userData.alignment = alignment;
               int topOffset = firstLine * this.lineHeight;
               int bottomOffset = (1 + firstLine) * this.lineHeight;
               // Each line is one lineHeight tall, firstLine lines below the bounds' top, and
               // spans the full bounds width.
               TwipRect lineRect = new TwipRect(bounds.getLeft(), bounds.getTop() + topOffset, bounds.getRight(), bounds.getTop() + bottomOffset);
               userData.bounds = lineRect;
               int start = this.helper.getWrapWidth(lineIndex);
               int length = this.helper.getBreakOffset(lineIndex);
               // Empty lines are not laid out, but still take their line, so later lines move down.
               if (length != 0) {
                  userData.text = text.substring(start, start + length);
                  this.owner.layoutObject(lineRect, userData);
               }
               ++firstLine;
            }

            // The count includes empty lines, so callers can move their line counter past them.
            return lineCount;
         }
      }
   }

   private static final int maxLines(IFCMTextualObject textualObject, TwipRect bounds, int lineHeight) {
      if (textualObject.canGrow()) {
         int maxNumberOfTextLines = textualObject.getMaxNumberOfTextLines();
         // A growable object with no line limit set (0) is treated as unlimited.
         if (maxNumberOfTextLines == 0) {
            maxNumberOfTextLines = Integer.MAX_VALUE;
         }

         return maxNumberOfTextLines;
      } else {
         // number of whole lines that fit, rounded to the nearest line
         return (bounds.getHeight() + lineHeight / 2) / lineHeight;
      }
   }

   protected static int appendLineText(IFCMTextLine line, StringBuilder builder, boolean countTabs) {
      int length = 0;
      int elementCount = line.getElementCount();

      for(int elementIndex = 0; elementIndex < elementCount; ++elementIndex) {
         IFCMTextElement element = line.getTextElementByIndex(elementIndex);
         // Element type 0 appends a tab and type 1 a text run; other types add nothing. A null
         // builder only counts, and countTabs decides whether a tab adds to the count, though the
         // tab is appended either way.
         switch(element.getTextElementType().value()) {
         case 0:
            if (countTabs) {
               ++length;
            }

            if (null != builder) {
               builder.append('\t');
            }
            break;
         case 1:
            String textRun = element.getTextRun();
            if (null != textRun) {
               length += textRun.length();
               if (null != builder) {
                  builder.append(textRun);
               }
            }
         }
      }

      return length;
   }

   protected final int getLineHeight() {
      return this.lineHeight;
   }
}
