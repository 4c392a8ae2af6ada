/*
 * Wraps a GroupDefinition describing a row or column group cell, plus which end of a date period
 * the cell refers to. Most getters delegate to that definition. bindTo ties the definition to a
 * row or column group object: it packs the group index and field index into one int and picks a
 * value kind by group direction. readObjects builds a new definition from an archive and then
 * calls bindTo, so its report object must be a row or column group. writeTo and readFields
 * surround the definition with two empty records, while process and readObjects use a boolean
 * presence flag instead.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

public class CellFormat extends ReportElementBase3 {
   private GroupDefinition groupDefinition;
   private DatePeriodPart datePart;

   /**
    * Starts with FIRST_DATE and a fresh group definition built on the given field collection.
    */
   CellFormat(FieldCollection fields) {
      this.groupDefinition = null;
      this.datePart = CellFormat.DatePeriodPart.FIRST_DATE;
      this.groupDefinition = new GroupDefinition(fields);
   }

   /**
    * Builds a new GroupDefinition from the other's and maps the date part back through fromValue,
    * so values 0 and 1 give the shared FIRST_DATE and LAST_DATE constants.
    */
   CellFormat(CellFormat other) {
      this.groupDefinition = null;
      this.datePart = CellFormat.DatePeriodPart.FIRST_DATE;
      this.groupDefinition = new GroupDefinition(other.groupDefinition);
      this.datePart = CellFormat.DatePeriodPart.fromValue(other.datePart.getValue());
   }

   /**
    * Returns the definition through its GroupSettings type; getGroupImpl returns the same object
    * with its full type for package code.
    */
   public GroupSettings getGroup() {
      return this.groupDefinition;
   }

   GroupDefinition getGroupImpl() {
      return this.groupDefinition;
   }

   void setGroupImpl(GroupDefinition groupDefinition) {
      this.groupDefinition = groupDefinition;
   }

   DatePeriodPart getDatePart() {
      return this.datePart;
   }

   void setDatePart(DatePeriodPart datePart) {
      this.datePart = datePart;
   }

   public FieldDefinition2 getFirstObject() {
      return this.groupDefinition.getFirstObject();
   }

   public FieldDefinition2 getLastObject() {
      return this.groupDefinition.getLastObject();
   }

   public boolean isResizable() {
      return this.groupDefinition.isResizable();
   }

   public boolean isMovable() {
      return this.groupDefinition.isMovable();
   }

   /**
    * Only when the factory's options are not fixed does the group's last object become the target,
    * and the assertion expects one to exist; with fixed options the factory is left as it is.
    */
   void applyTo(FieldInsertFactory factory) {
      if (!factory.getOptions().isFixed()) {
         FieldDefinition2 lastObject = this.getLastObject();
         CrystalAssert.check(lastObject != null);
         factory.setTargetObject(lastObject);
      }

   }

   /**
    * Visible only when the display mode value is 3; every other mode counts as not visible.
    */
   public boolean isVisible() {
      return this.groupDefinition.getDisplayMode().getValue() == 3;
   }

   /**
    * Needs a row or column group object whose holder has a field. Row groups get THIRD_KIND and
    * column groups SECOND_KIND; the definition is then initialized with that kind, the packed
    * indices and the field's definition.
    */
   void bindTo(ReportObject reportObject) {
      CrystalAssert.check(reportObject.isRowGroup() || reportObject.isColumnGroup());
      FieldHolder holder = reportObject.getFieldHolder();
      CrystalAssert.check(holder != null);
      ReportField field = (ReportField)holder.getField();
      CrystalAssert.check(field != null);
      int packed = this.packShortPair(reportObject.getGroupIndex(), field.getFieldIndex());
      ValueKind kind;
      if (reportObject.isRowGroup()) {
         kind = ValueKind.THIRD_KIND;
      } else {
         kind = ValueKind.SECOND_KIND;
      }

      this.groupDefinition.initialize(kind, packed, field.getDefinition(), true);
   }

   /**
    * Puts low in the lower bits and high shifted left by 8; for example low 2 and high 3 give 2 |
    * 768 = 770.
    */
   private int packShortPair(short low, short high) {
      return low | high << 8;
   }

   /**
    * The condition holds exactly when the definition's shared status equals the shared argument,
    * so one call gathers the shared linked fields and another the unshared ones; a null linked
    * field is not added.
    */
   public void collectObjects(Set objects, boolean shared) {
      if (!shared && !this.groupDefinition.isSharedField() || shared && this.groupDefinition.isSharedField()) {
         LinkedField linkedField = this.groupDefinition.getLinkedField();
         if (linkedField != null) {
            objects.add(linkedField);
         }
      }

   }

   // Records 223 and 224 enclose the group definition.
   void writeTo(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException {
      writer.startRecord(223, 1792, 0);
      writer.endRecord();
      this.groupDefinition.writeTo(writer, document);
      writer.startRecord(224, 1792, 0);
      writer.endRecord();
   }

   void readFields(ITslvInputRecordArchive reader, FieldCollection fields, AreaPair.GroupAreaPair areaPair) throws ReportException, ArchiveException {
      // Each marker record is loaded and its payload skipped, so the legacy definition read starts
      // right after the opening marker and the closing marker is consumed after it.
      reader.loadRecord(223, 1792, 101);
      reader.skipRestOfRecord();
      this.groupDefinition.readLegacyFrom(reader, fields, areaPair);
      reader.loadRecord(224, 1792, 101);
      reader.skipRestOfRecord();
   }

   /**
    * The flag comes first and the definition follows only when it has a first object; readObjects
    * expects exactly this layout.
    */
   public void process(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      boolean hasFirstObject = this.groupDefinition.getFirstObject() != null;
      writer.storeBoolean(hasFirstObject);
      if (hasFirstObject) {
         this.groupDefinition.saveTo(writer);
      }

   }

   /**
    * On a true flag, reads a definition built from the context's new format settings, clears its
    * name field, installs it and binds it to reportObject; on a false flag the current definition
    * is kept.
    */
   public void readObjects(ITslvInputRecordArchive reader, FormulaContext2 context, ReportObject reportObject) throws ReportException {
      if (reader.loadBoolean()) {
         GroupDefinition definition = new GroupDefinition(context.newFormatSettings());
         definition.readFrom(reader, context);
         definition.setNameField(null);
         this.setGroupImpl(definition);
         this.bindTo(reportObject);
      }

   }

   /**
    * Two shared constants, values 0 and 1, for the first and last date of a period.
    */
   public static final class DatePeriodPart {
      public static final int FIRST_DATE_INDEX = 0;
      public static final int LAST_DATE_INDEX = 1;
      public static final DatePeriodPart FIRST_DATE = new DatePeriodPart(0);
      public static final DatePeriodPart LAST_DATE = new DatePeriodPart(1);
      private final int value;

      private DatePeriodPart(int value) {
         this.value = value;
      }

      /**
       * Values 0 and 1 map to the shared constants; any other value fails the assertion and, if
       * execution continues, gets a new instance holding that value.
       */
      public static DatePeriodPart fromValue(int value) {
         switch (value) {
            case 0:
               return FIRST_DATE;
            case 1:
               return LAST_DATE;
            default:
               CrystalAssert.check(false);
               return new DatePeriodPart(value);
         }
      }

      public static boolean isValidValue(int value) {
         return value >= 0 && value <= 1;
      }

      public int getValue() {
         return this.value;
      }

      /**
       * Values other than 0 and 1 print as a question mark.
       */
      public String toString() {
         switch (this.value) {
            case 0:
               return "firstDateInPeriod";
            case 1:
               return "lastDateInPeriod";
            default:
               return "?";
         }
      }
   }
}
