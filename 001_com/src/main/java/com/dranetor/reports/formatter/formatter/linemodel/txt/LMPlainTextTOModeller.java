/*
 * Models the paragraphs of a text object as wrapped plain-text lines. For each paragraph,
 * modelParagraph gathers the text of its lines into one string and passes it to an LMReflower. The
 * reflower lays out one unit per wrapped line, starting from the job's current line count. The
 * count then grows by the lines used, so the next paragraph starts below.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractTextObjectModeller;

import java.util.Properties;

public class LMPlainTextTOModeller extends AbstractTextObjectModeller {
   public static final char NEWLINE_CHAR = '\n';
   private final LMReflower reflower;

   public LMPlainTextTOModeller(Properties properties, AbstractLMSectionModeller sectionModeller) {
      super(properties, sectionModeller);
      this.reflower = new LMReflower(properties, this);
   }

   @Override
   protected void reset() {
      super.reset();
   }

   @Override
   protected AbstractTextObjectModeller.ParagraphInfo createParagraphInfo(IFCMTextParagraph paragraph) {
      AbstractTextObjectModeller.ParagraphInfo info = new AbstractTextObjectModeller.ParagraphInfo();
      info.topSpacing = paragraph.getTextLineCount();
      info.leftIndent = paragraph.getFirstLineIndent();
      info.rightIndent = paragraph.getLeftIndent();
      info.bottomSpacing = paragraph.getRightIndent();
      info.alignment = paragraph.getHorizontalAlignment();
      return info;
   }

   @Override
   protected void modelParagraph(IFCMTextParagraph paragraph, AbstractTextObjectModeller.ParagraphInfo info) {
      // Nothing is laid out when the object bounds fail the section modeller's minimum-size check,
      // or when info.topSpacing, which holds the paragraph's line count, is zero or less.
      if (!this.getSectionModeller().fitsMinimumSize(this.getObjectInfo().bounds)) {
         return;
      } else if (info.topSpacing <= 0) {
         return;
      } else {
         StringBuilder text = new StringBuilder();

         for(int lineIndex = 0; lineIndex < info.topSpacing; ++lineIndex) {
            IFCMTextLine line = paragraph.getTextLineByIndex(lineIndex);
            // A text line with no characters contributes a line feed, which LMReflowHelper treats
            // as a line break, so it becomes an empty line.
            if (line != null && LMReflower.appendLineText(line, text, true) == 0) {
               text.append('\n');
            }
         }

         if (text.length() == 0) {
            return;
         } else {
            int linesAdded = this.reflower.reflow(this.textualObject, text.toString(), info.alignment, this.getObjectInfo().bounds, this.getJobInfo().lineCount);
            this.getJobInfo().lineCount += linesAdded;
         }
      }
   }
}
