/*
 * Turns a report field into plain-text layout units. processFieldObject reads the field's text
 * line into a string through LMReflower.appendLineText. Numeric fields become one unwrapped line
 * at the top of the object bounds. Other fields are wrapped by the LMReflower built in the
 * constructor, starting at the job's current line count. Both paths hand an LMUserData and a
 * one-line rectangle to layoutObject.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractFieldObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.priterio.sdk.enums.AlignmentType;

import java.util.Properties;

public class LMPlainTextFieldModeller extends AbstractFieldObjectModeller {
   private final LMReflower reflower;

   public LMPlainTextFieldModeller(Properties properties, AbstractLMSectionModeller sectionModeller) {
      super(properties, sectionModeller);
      this.reflower = new LMReflower(properties, this);
   }

   @Override
   protected void reset() {
      super.reset();
   }

   @Override
   protected void processFieldObject(IFCMFieldObject fieldObject) {
      StringBuilder text = new StringBuilder();
      // Tabs count as one character each, so a field holding only a tab still has length 1 and is
      // laid out.
      int length = LMReflower.appendLineText(fieldObject.getTextLine(), text, true);
      if (0 < length) {
         AlignmentType alignment = fieldObject.getHorizontalAlignment();
         if (fieldObject.isNumeric()) {
            // numeric values are laid out on a single line, without wrapping
            this.addTextRun(this.textualObject, text.toString(), alignment, this.getObjectInfo().bounds);
         } else {
            this.reflower.reflow(this.textualObject, text.toString(), alignment, this.getObjectInfo().bounds, this.getJobInfo().lineCount);
         }

      }
   }

   private void addTextRun(IFCMTextualObject textualObject, String text, AlignmentType alignment, TwipRect bounds) {
      LMUserData userData = new LMUserData();
      userData.textObject = textualObject;
      userData.alignment = alignment;
      // The rectangle keeps the full object width but is exactly one line tall, using the
      // reflower's LineHeight, so a numeric value never spills onto a second line.
      TwipRect lineRect = new TwipRect(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getTop() + this.reflower.getLineHeight());
      userData.bounds = lineRect;
      userData.text = text;
      this.layoutObject(lineRect, userData);
   }
}
