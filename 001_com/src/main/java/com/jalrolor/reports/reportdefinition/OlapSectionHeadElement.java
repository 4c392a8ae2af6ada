/*
 * Links one dimension condition of a section heading to its text object and to the database fields
 * it uses. Heading load creates one element per condition, sets its stored text, attaches a text
 * object and then reads its field record; saveFields writes the same record from a text object's
 * condition. updateText either rebuilds the field list or writes the dimension caption into the
 * text object.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

public class OlapSectionHeadElement {
   /**
    * Null until setTextObject; setTextValue reads through it, so it must be set before updateText
    * takes the caption path.
    */
   private TextObject textObject = null;
   private OlapGridQualifiedDimensionCondition condition;
   /**
    * Field definitions from loadFields or collectFields.
    */
   private List fields = new ArrayList();
   private String defaultText = "";
   private String text;

   OlapSectionHeadElement(OlapGridQualifiedDimensionCondition cond) {
      this.condition = cond;
   }

   String getText() {
      return this.text;
   }

   void setText(String text) {
      this.text = text;
   }

   TextObject getTextObject() {
      return this.textObject;
   }

   void setTextObject(TextObject textObject) {
      this.textObject = textObject;
   }

   void loadFields(ITslvInputRecordArchive iar, ReportDefinition reportContext) throws ArchiveException, SaveLoadException {
      // Record 334 holds a count and then that many fields read through the field manager, as
      // saveFields writes them.
      iar.startRecord(334, 1792, 327);
      int count = iar.readInt();
      IFieldManager fm = reportContext.getFieldManager();

      for (int i = 0; i < count; ++i) {
         FieldDefinition field = fm.readField(iar);
         this.fields.add(field);
      }

      iar.endRecord();
   }

   void updateText(OlapGridSectionHeadingObject parent, boolean isPlainOrTotal) throws FieldNotFoundException, SofaException {
      boolean ok = true;
      CrystalAssert.assertTrue(ok && this.condition != null);
      // A condition with field definitions gets its fields gathered; one without gets the
      // dimension caption as text.
      if (this.condition.hasFieldDefinitions()) {
         this.collectFields(parent);
      } else {
         String caption = this.condition.getDimension().getCaption(isPlainOrTotal);
         this.setTextValue(caption);
      }

   }

   private void collectFields(OlapGridSectionHeadingObject parent) throws FieldNotFoundException, SofaException {
      boolean ok = true;
      CrystalAssert.assertTrue(ok && this.condition != null);
      CrystalAssert.assertTrue(ok && parent != null);
      if (this.condition.hasFieldDefinitions()) {
         // The list is cleared and refilled, skipping duplicates by indexOf; fields A, B, A give
         // A, B.
         this.fields.clear();
         int ct = this.condition.getFieldCount();

         for (int i = 0; i < ct; ++i) {
            FieldDefinition fd = this.condition.getField(i);
            CrystalAssert.assertTrue(fd instanceof DatabaseFieldDefinition);
            int index = this.fields.indexOf(fd);
            if (index < 0) {
               this.fields.add(fd);
            }
         }
      }
   }

   /**
    * Writes the condition's field count and then each field, duplicates included, as loadFields
    * reads them back.
    */
   static void saveFields(ITslvOutputRecordArchive oar, SectionHeadingTextObject textObject, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
      oar.startRecord(334, 1792, 4);
      IFieldManager fm = reportContext.getFieldManager();
      OlapGridQualifiedDimensionCondition cond = textObject.getDimensionCondition();
      int tmp = cond.getFieldCount();
      oar.writeInt(tmp);

      for (int i = 0; i < tmp; ++i) {
         FieldDefinition field = cond.getField(i);
         fm.writeField(field, oar);
      }

      oar.endRecord();
   }

   private boolean setTextValue(String value) {
      TextDefinition textDefinition = this.textObject.getTextDefinition();
      // Only text with exactly one paragraph holding one text element is changed; with two
      // paragraphs it returns false and leaves the text as it was.
      if (textDefinition == null || textDefinition.getParagraphCount() != 1) {
         return false;
      }

      Paragraph paragraph = textDefinition.getParagraph(0);
      boolean ok = true;
      CrystalAssert.assertTrue(ok && paragraph != null);
      if (paragraph != null && paragraph.getElementCount() == 1) {
         ParagraphElement element = paragraph.getElement(0);
         ok = ok && element instanceof TextElement;
         CrystalAssert.assertTrue(ok);
         TextElement textElement = (TextElement)element;
         if (textElement != null) {
            textElement.setText(value);
            return true;
         }
      }

      return false;
   }

   public OlapGridQualifiedDimensionCondition getCondition() {
      return this.condition;
   }

   void setCondition(OlapGridQualifiedDimensionCondition cond, OlapGridSectionHeadingObject parent) throws FieldNotFoundException, SofaException {
      this.condition = cond;
   }
}
