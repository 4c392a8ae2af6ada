/*
 * Undoable command that inserts a field object into a report section and, on request, a matching
 * heading object in the header area. execute runs the base insert, marks the layout stale and
 * signals the change. When needsSpecialInsert is set, it then builds and runs a heading command.
 * undo and redo replay the same steps and forward to that heading command when one was created.
 * findTarget builds the object to insert: a text object for BLOB fields, a formatted field object
 * otherwise.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ObjectBounds;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.format.Alignment;
import com.dranetor.reports.common.value.ValueType;
import java.awt.Color;

public class InsertFieldObjectCommand extends ReportObjectCommand {
   private FieldDefinition2 field;
   private ReportContext format;
   private Color color;
   /**
    * Heading command set by prepareInsert; it stays null when no special insert ran or the found
    * object was neither a field nor a text object, which undo and redo check for.
    */
   private CommandResult insertDelegate;
   private Alignment alignment;
   private boolean needsSpecialInsert;

   public static CommandResult createFieldObject(ReportDocument document, FieldDefinition2 field, ReportContext format, Formatting section, ObjectBounds bounds, boolean needsSpecialInsert, Color color) {
      return createFieldObjectWithText(document, field, format, section, bounds, needsSpecialInsert, color, "");
   }

   public static CommandResult createFieldObjectWithText(ReportDocument document, FieldDefinition2 field, ReportContext format, Formatting section, ObjectBounds bounds, boolean needsSpecialInsert, Color color, String text) {
      return new InsertFieldObjectCommand(document, field, format, section, bounds, needsSpecialInsert, color, text);
   }

   public static CommandResult createFieldObjectFromSpec(ReportDocument document, FieldDefinition2 field, Formatting section, ObjectBounds bounds, boolean needsSpecialInsert, String text) {
      // BLOB fields get no format context or color; every other field takes context 0 of the
      // report definition and black.
      if (field.getDefaultFormat() == ValueType.BLOB) {
         return new InsertFieldObjectCommand(document, field, (ReportContext)null, section, bounds, needsSpecialInsert, (Color)null, text);
      } else {
         ReportContext format = document.getReportDefinition().getContext(0);
         Color color = Color.BLACK;
         return new InsertFieldObjectCommand(document, field, format, section, bounds, needsSpecialInsert, color, text);
      }
   }

   InsertFieldObjectCommand(ReportDocument document, FieldDefinition2 field, ReportContext format, Formatting section, ObjectBounds bounds, boolean needsSpecialInsert, Color color, String text) {
      super(document, "InsertFieldObjectCommand", section, bounds, text);
      this.field = field;
      this.format = format;
      this.needsSpecialInsert = needsSpecialInsert;
      this.color = color;
      // Numeric value types are right aligned and all others left aligned; the heading command
      // reuses this alignment.
      this.alignment = field.getValueType().isNumeric() ? Alignment.RIGHT : Alignment.LEFT;
   }

   protected ConnectionTarget findTarget() throws ReportCommandException {
      this.getReportDefinition().updateLayout();
      Formatting section = this.getSection(this.sectionIndex);
      ConnectionTarget target;
      if (this.field.getValueType() == ValueType.BLOB) {
         target = TextInsertFactory.createObject(section, this.field, this.objectName);
      } else {
         // Non-BLOB fields get newly made option, setting and adornment objects, each built with
         // true, together with the stored format and color.
         FormatOptions options = new FormatOptions(true);
         FormatSettings settings = new FormatSettings(true);
         AdornmentProperties adornments = new AdornmentProperties(true);
         target = FieldInsertFactory.createFieldObject(section, this.field, options, adornments, settings, this.format, this.color);
      }

      return target;
   }

   private void prepareInsert() {
      ReportDocument2 reportPart = this.getReportDefinition();
      AreaPair areas;
      // The heading goes into the page header when the report uses one, otherwise into the report
      // header, always in the last primary section of that area, so the area needs at least one
      // primary section.
      if (reportPart.getReportOptions().usesPageHeader()) {
         areas = reportPart.getPageHeaderAreas();
      } else {
         areas = reportPart.getReportHeaderAreas();
      }

      Formatting section = areas.getPrimarySectionAt(areas.getPrimaryCount() - 1);
      String text = this.field.getCustomOrBaseText();
      reportPart.updateLayout();
      // The heading is one line of context 3's height at the top of the section, sharing the
      // command's x and width: for position x 120, width 900 and line height 240, the bounds are
      // (120, 0, 900, 240).
      int height = reportPart.getContext(3).getLineMetrics().getHeight();
      ObjectBounds bounds = new ObjectBounds(this.position.x, 0, this.position.width, height);
      int bottom = bounds.getBottom();
      int remaining = section.getHeight() - bottom;
      ConnectionTarget target = this.findObject(this.objectRef);
      if (target != null && (target.isFieldObject() || target.isTextObject())) {
         this.insertDelegate = InsertFieldFactory.createHeadingCommand(this.getReportDocument(), section, target.getReportObject(), bounds, text, this.alignment);
      }

   }

   public void execute() throws ReportCommandException {
      super.execute();
      this.getReportDefinition().invalidateLayout();
      this.getReportDefinition().fireModified();
      ReportDocument document = this.getReportDocument();
      // The FIELD_INSERTED event fires only when the field is also a TextObject; undo and redo
      // mirror this with FIELD_REMOVED and FIELD_INSERTED.
      if (this.field instanceof TextObject) {
         document.fireEvent(ObjectKey.FIELD_INSERTED, null);
      }

      if (this.needsSpecialInsert) {
         this.prepareInsert();
         // No heading command is created when the target is neither a field nor a text object.
         if (this.insertDelegate != null) {
            this.insertDelegate.prepare();
            this.insertDelegate.execute();
         }
      }

   }

   public void undo() throws ReportCommandException {
      super.undo();
      this.getReportDefinition().invalidateLayout();
      this.getReportDefinition().fireModified();
      ReportDocument document = this.getReportDocument();
      if (this.field instanceof TextObject) {
         document.fireEvent(ObjectKey.FIELD_REMOVED, null);
      }

      // The heading is undone after the base undo, and only if an earlier execute created it.
      if (this.insertDelegate != null) {
         this.insertDelegate.undo();
      }

   }

   public void redo() throws ReportCommandException {
      super.redo();
      this.getReportDefinition().invalidateLayout();
      this.getReportDefinition().fireModified();
      ReportDocument document = this.getReportDocument();
      if (this.field instanceof TextObject) {
         document.fireEvent(ObjectKey.FIELD_INSERTED, null);
      }

      // redo never calls prepareInsert, so it replays the heading command created by the earlier
      // execute.
      if (this.insertDelegate != null) {
         this.insertDelegate.redo();
      }

   }
}
