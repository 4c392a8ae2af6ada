/*
 * Models one column group of a cross-tab: a grid column that also owns a row of summary label text
 * objects, one per summary of the cross-tab definition, laid out above its cells. The labels are
 * created, inserted, removed and cleared in step with the definition's summaries. Each of those
 * changes ends by renaming the labels from the column's base name. Setting a group condition
 * applies its options, which picks a unique formula name and then refreshes every cell. Saving
 * writes the label count after the base record and the labels after the base objects; loading
 * reserves null slots from that count and fills them while the layout records are read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.AlignmentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CrossTabColumn extends GridColumn {
   /**
    * Label i belongs to summary i of the cross-tab definition. Between loadFromArchive and
    * loadLayout this list holds null placeholders.
    */
   private List<TextObject> summaryLabels = new ArrayList();

   /**
    * Used by loadColumn. Only the group condition is set here; the rest of the state is read from
    * the archive.
    */
   private CrossTabColumn(IReportDefinition reportDefinition) {
      super();
      super.condition = new CrossTabGroupCondition(reportDefinition);

      assert super.condition != null;
   }

   CrossTabColumn(CrossTabDefinition definition, short index) {
      super(definition, index);
      super.condition = new CrossTabGroupCondition(definition.getReportDefinition());

      assert super.condition != null;

   }

   /**
    * Turns a row into a column. The row's condition and cell objects are shared, not copied, while
    * its field and text objects go through ReportObject.cloneObject. The summary label list starts
    * empty, so the closing computeSize sizes no labels.
    */
   CrossTabColumn(CrossTabRow row) {
      super();
      super.condition = row.getCondition();
      int cellCount = row.getCellCount();

      for(int i = 0; i < cellCount; ++i) {
         super.cells.add(row.getCell(i));
      }

      this.attachCells();
      super.objectDefinition = row.getObjectDefinition();
      this.setFieldObject((FieldObject)ReportObject.cloneObject((ReportObject)row.getFieldObject()));
      this.setTextObject((TextObject)ReportObject.cloneObject((ReportObject)row.getTextObject()));
      super.width = row.width;
      super.height = row.height;
      // Sizes are reset after width and height are copied, and position and size are then set from
      // the row.
      super.resetSizes();
      super.level = row.getLevel();
      super.position = row.getPosition();
      super.size = row.getSize();
      super.active = row.isActive();
      super.text = row.getText();
      super.colour = row.getColour();
      this.setIndex(row.getIndex());
      this.computeSize();
   }

   /**
    * The cell must be a CrossTabCell, or the cast throws. It is refreshed only after the base
    * class has added it.
    */
   void addCell(GridCell cell) {
      super.addCell(cell);
      this.finishCell((CrossTabCell)cell);
   }

   void release() {
      // Labels are cleared, unregistering their names, before the base class releases the rest.
      this.clearSummaryLabels();
      super.release();
   }

   /**
    * The condition must be a CrossTabGroupCondition. Its options are re-applied so that the name
    * and the cells follow the new condition.
    */
   void setCondition(GridGroupCondition condition) {
      super.setCondition(condition);
      this.applyGroupOptions(((CrossTabGroupCondition)condition).getOptionsImpl());
   }

   GroupOptions getGroupOptions() {
      return this.getGroupCondition().getOptionsImpl();
   }

   /**
    * The flag CrossTabFormatter's group hook reads (isColumnGroupHidden: the subtotal columns of
    * the group before a level are hidden when that group has it): the group's "suppress subtotal"
    * option.
    */
   @Override
   public boolean isKeepTogether() {
      return getGroupOptions().isSuppressRowColumnTotals();
   }

   /**
    * Whether the totals of this column group are shown: not suppressed by its "suppress
    * subtotal" option (FormattedCrossTabColumn.isTotalVisible).
    */
   public boolean isTotalVisible() {
      return !getGroupOptions().isSuppressRowColumnTotals();
   }

   void applyGroupOptions(GroupOptions options) {
      // The options are stored on the condition before the name is derived from its group field.
      this.getGroupCondition().setOptions(options, this);
      String baseName = super.condition.getGroupField().getBaseName();
      String name = baseName;
      // The base name is tried first, then the base name with "_0", "_1" and so on. For example,
      // if "Country" and "Country_0" are both taken, the name becomes "Country_1".
      int suffix = 0;

      // append a numeric suffix until the name is unique within the cross-tab
      for(; CrossTabDefinition.isNameTaken((CrossTabDefinition)super.objectDefinition, name, this.getIndex() + 1, false); name = baseName + "_" + suffix++) {
      }

      this.setFormulaText(name);
      // Runs after setFormulaText so cells refresh against the final options and name.
      this.refreshCells();
   }

   /**
    * Refreshes every cell, the same step addCell applies to a single new cell.
    */
   private void refreshCells() {
      int cellCount = this.getCellCount();

      for(int i = 0; i < cellCount; ++i) {
         CrossTabCell cell = (CrossTabCell)this.getCell(i);
         this.finishCell(cell);
      }

   }

   private void finishCell(CrossTabCell cell) {
      cell.refresh();
   }

   /**
    * Summary labels are matched with equals before the base class checks its own objects.
    */
   protected boolean containsObject(ReportObject object) {
      int labelCount = this.getSummaryLabelCount();

      for(int i = 0; i < labelCount; ++i) {
         if (object.equals(this.getSummaryLabel(i))) {
            return true;
         }
      }

      return super.containsObject(object);
   }

   /**
    * Object indexes 0 and 1 are handled by the base class, so summary label i is reported as i +
    * 2. getObjectByReference undoes this offset.
    */
   protected boolean resolveReference(ReportObject object, ReportObjectReference reference) {
      int labelCount = this.getSummaryLabelCount();

      for(int i = 0; i < labelCount; ++i) {
         if (object.equals(this.getSummaryLabel(i))) {
            reference.labelNumber = i + 2;
            return true;
         }
      }

      return super.resolveReference(object, reference);
   }

   /**
    * Example: labelNumber 3 maps to summary label 1. When assertions are off, an out-of-range
    * number throws IndexOutOfBoundsException here instead of getting the null that getSummaryLabel
    * returns.
    */
   protected ReportObject getObjectByReference(ReportObjectReference reference) {
      if (reference.labelNumber < 2) {
         return super.getObjectByReference(reference);
      } else {
         assert reference.labelNumber - 2 < this.getSummaryLabelCount();

         if (reference.labelNumber - 2 >= this.getSummaryLabelCount()) {
            throw new IndexOutOfBoundsException();
         } else {
            return this.getSummaryLabel(reference.labelNumber - 2);
         }
      }
   }

   /**
    * Places the labels in one row above the given origin, then hands the base class an origin
    * moved past them. With no labels, the origin is passed on unchanged.
    */
   protected void layoutObjects(TwipPoint origin) {
      TwipPoint point = origin;
      int labelCount = this.summaryLabels.size();
      if (labelCount > 0) {
         GridObject gridObject = this.getObjectDefinition().getGridObject();

         assert gridObject != null;

         int verticalInset = this.getVerticalBorder() + this.getVerticalPadding();
         int horizontalInset = this.getHorizontalBorder() + this.getHorizontalPadding();
         TwipPoint labelOrigin = point.addYOffset(-1 * verticalInset);
         int rowOffset = 0;
         int columnOffset = 0;
         // Only the first label's height is used. computeSize gives every label the same height.
         TextObject label = this.summaryLabels.get(0);

         assert label != null;

         int labelHeight = label.getHeight();
         // Example: origin y 1000, vertical border 10 and padding 20 give an inset of 30, so
         // labelOrigin.y is 970; a label height of 200 then puts the top at 770.
         int top = labelOrigin.y - labelHeight;
         int left = super.position.x + horizontalInset;
         // The gap is the horizontal padding plus the cell spacing when that is positive. Example:
         // padding 20 and spacing 40 give a gap of 60, so labels 500 and 600 wide start at left
         // and at left + 560.
         int spacing = this.getHorizontalPadding();
         if (this.getCellSpacing() > 0) {
            spacing += this.getCellSpacing();
         }

         for(int i = 0; i < labelCount; ++i) {
            label = this.summaryLabels.get(i);

            assert label != null;

            label.setX(left);
            label.setY(top);
            left += label.getWidth() + spacing;
         }

         // With the numbers above, the base class starts at 970 - 230, minus the width of the
         // column-label horizontal lines.
         point = labelOrigin.addYOffset(-1 * (labelHeight + verticalInset)).addYOffset(-1 * gridObject.getLineWidth(LineInGridType.columnLabelsHorizontalLines));
      }

      super.layoutObjects(point);
   }

   /**
    * Taken from the first cell; 0 when the column has no cells.
    */
   public int getCellSpacing() {
      if (this.getCellCount() == 0) {
         return 0;
      } else {
         CrossTabCell cell = (CrossTabCell)super.cells.get(0);

         assert cell != null;

         return cell.getSpacing();
      }
   }

   /**
    * After the base sizing, each label takes the width of the matching field object in the first
    * cell. All labels then get the height of the tallest one; for example, heights 200 and 260
    * both become 260.
    */
   protected void computeSize() {
      super.computeSize();
      CrossTabCell cell = (CrossTabCell)this.getCell(0);
      if (cell != null) {
         int maxHeight = 0;
         int labelCount = this.getSummaryLabelCount();

         for(int i = 0; i < labelCount; ++i) {
            assert cell.getArrangement().getValue() == 1;

            int width = cell.getFieldObject(i).getWidth();
            TextObject label = this.getSummaryLabel(i);
            if (label.getHeight() > maxHeight) {
               maxHeight = label.getHeight();
            }

            this.getSummaryLabel(i).setWidth(width);
         }

         labelCount = this.getSummaryLabelCount();

         for(int i = 0; i < labelCount; ++i) {
            this.getSummaryLabel(i).setHeight(maxHeight);
         }

      }
   }

   /**
    * Returns the live list. Changes made through it skip the renaming the other label methods
    * perform.
    */
   public List<TextObject> getSummaryLabels() {
      return this.summaryLabels;
   }

   /**
    * Turns off expand and right-aligns the label. It measures the text with the report's logical
    * font 1 and, with one line, uses the text height as the label height.
    */
   private void formatSummaryLabel(TextObject label, int summaryIndex) {
      ReportObjectProperties properties = label.getObjectProperties();
      if (properties.isExpand()) {
         properties.setExpand(false);
         label.setObjectProperties(properties);
      }

      label.setAlignment(AlignmentType.right);
      int cellWidth = 0;
      if (this.getCellCount() > 0) {
         FieldObject fieldObject = this.getCell(0).getFieldObject(summaryIndex);
         if (fieldObject != null) {
            cellWidth = fieldObject.getWidth();
         }
      }

      FontManager fontManager = this.getFontManager();

      assert fontManager != null;

      ReportDefinitionModel reportDefinition = (ReportDefinitionModel)this.getObjectDefinition().getReportDefinition();
      TwipSize textSize = reportDefinition.getLogicalFont(1).getStringSize(label.getTextDefinition().getText());
      int lineCount = 1;
      label.setHeight(textSize.getHeight() * lineCount + (lineCount - 1) * 10);
      // The label width is the larger of the text width and the first cell's field width for this
      // summary. If the text is wider, every cell's field for this summary is widened to the text
      // width; for example, text 900 against a field 700 sets the label and all those fields to
      // 900.
      label.setWidth(textSize.getWidth() > cellWidth ? textSize.getWidth() : cellWidth);
      if (textSize.getWidth() > cellWidth) {
         int cellCount = this.getCellCount();

         for(int i = 0; i < cellCount; ++i) {
            CrossTabCell cell = (CrossTabCell)this.getCell(i);

            assert cell != null;

            FieldObject summaryField = cell.getFieldObject(summaryIndex);
            if (summaryField != null) {
               summaryField.setWidth(textSize.getWidth());
            }
         }
      }

   }

  /**
   * Gives each cell of this new group that shows no summary yet one field object per summary, in
   * the cell's own grid format when the grid has object formats.
   */
  void initSummaries(List<FieldDefinition> fields, List<ObjectInGridFormatOptions> formats)
  {
    GridObject grid = objectDefinition.getGridObject();
    for (int c = 0, n = getCellCount(); c < n; c++)
    {
      GridCell cell = getCell(c);
      // Cells that already hold fields are skipped, so their existing summaries are not added
      // again.
      if (cell.getFieldCount() != 0)
      {
        continue;
      }
      // The formats list only decides whether any format is used. When a format is used, it comes
      // from the grid for this cell, not from the list.
      ObjectInGridFormatOptions format = formats.isEmpty() ? null : grid.getObjectFormat(cell);
      for (int i = 0; i < fields.size(); i++)
      {
        // Field i goes to position i, so the cell's field order matches the fields list.
        cell.insertField(fields.get(i), format, i);
      }
    }
  }

   /**
    * Rebuilds all labels: existing ones are cleared and their names unregistered, then one label
    * is made per summary. Each label's text is the display name of the summary's data field.
    * formatSummaryLabel may widen cell fields. Every summary field is cast to
    * SummaryFieldDefinition.
    */
   void createSummaryLabels(ObjectInGridFormatOptions options) {
      this.clearSummaryLabels();
      CrossTabDefinition definition = (CrossTabDefinition)this.getObjectDefinition();

      assert definition != null;

      CrossTabObject crossTab = (CrossTabObject)definition.getGridObject();

      assert crossTab != null;

      int summaryCount = definition.getSummaryCount();

      for(int i = 0; i < summaryCount; ++i) {
         FieldDefinition summarizedField = ((SummaryFieldDefinition)definition.getSummaryField(i)).getDataField();

         assert summarizedField != null;

         TextObject label = TextObject.createInGrid(crossTab, summarizedField.getDisplayName(), options);
         this.formatSummaryLabel(label, i);
         this.summaryLabels.add(label);
      }

      this.renameSummaryLabels();
   }

   /**
    * Unlike createSummaryLabels, the new label gets the cross-tab's default format and the height
    * of the current first label, so the row keeps one height. Later labels shift up by one, and
    * renaming moves their names too; for example, inserting at 1 into two labels makes the old
    * second label's name end in 2.
    */
   void insertSummaryLabel(int summaryIndex, ObjectInGridFormatOptions options) {
      CrossTabDefinition definition = (CrossTabDefinition)this.getObjectDefinition();

      assert definition != null;

      CrossTabObject crossTab = (CrossTabObject)definition.getGridObject();

      assert crossTab != null;

      FieldDefinition summarizedField = ((SummaryFieldDefinition)definition.getSummaryField(summaryIndex)).getDataField();

      assert summarizedField != null;

      TextObject label = TextObject.createInGrid(crossTab, summarizedField.getDisplayName(), options);
      CrossTabObject.applyDefaultFormat((ReportDefinitionModel)definition.getReportDefinition(), label);
      if (this.summaryLabels.size() > 0) {
         label.setHeight(this.summaryLabels.get(0).getHeight());
      }

      this.summaryLabels.add(summaryIndex, label);
      this.renameSummaryLabels();
   }

   /**
    * The removed label's name is unregistered, and the rest are renamed so their index suffixes
    * close the gap.
    */
   void removeSummaryLabel(int summaryIndex) {
      assert summaryIndex < this.summaryLabels.size();

      ReportObject label = (ReportObject)this.summaryLabels.remove(summaryIndex);
      label.unregisterName();
      this.renameSummaryLabels();
   }

   /**
    * Each label is taken out of the list and then its name is unregistered.
    */
   void clearSummaryLabels() {
      Iterator iterator = this.summaryLabels.iterator();

      while(iterator.hasNext()) {
         ReportObject label = (ReportObject)iterator.next();
         iterator.remove();
         label.unregisterName();
      }

      this.summaryLabels.clear();
   }

   public boolean hasSummaryLabels() {
      return this.getSummaryLabelCount() != 0;
   }

   public int getSummaryLabelCount() {
      return this.summaryLabels.size();
   }

   /**
    * An index at or past the end gives null. A negative index throws from the list.
    */
   public TextObject getSummaryLabel(int index) {
      return index >= this.summaryLabels.size() ? null : this.summaryLabels.get(index);
   }

   /**
    * Base objects are searched first. Labels then match when the formula attached to the given
    * property is this same object.
    */
   final ReportObject findObjectByFormula(FormatFormulaFieldDefinition formula, ReportObjectPropertiesEnum property) {
      ReportObject found = super.findObjectByFormula(formula, property);
      if (found != null) {
         return found;
      } else {
         for(int i = 0; i < this.getSummaryLabelCount(); ++i) {
            TextObject label = this.getSummaryLabel(i);
            if (label != null && label.getObjectProperties().getFormulaDefinition(property) == formula) {
               return label;
            }
         }

         return null;
      }
   }

   /**
    * Adds the border and padding on both sides. Example: a label 200 high with border 10 and
    * padding 20 gives 260; with no label at that index, 0.
    */
   public int getSummaryLabelHeight(int index) {
      TextObject label = this.getSummaryLabel(index);
      if (null != label) {
         return label.getHeight() + 2 * this.getVerticalBorder() + 2 * this.getVerticalPadding();
      } else {
         return 0;
      }
   }

   /**
    * Adds the horizontal padding on both sides but no border.
    */
   public int getSummaryLabelWidth(int index) {
      TextObject label = this.getSummaryLabel(index);
      if (null != label) {
         return label.getWidth() + 2 * this.getHorizontalPadding();
      } else {
         return 0;
      }
   }

   /**
    * 0 when the column has no cells.
    */
   public int getFirstCellWidth() {
      if (this.getCellCount() == 0) {
         return 0;
      } else {
         CrossTabCell cell = (CrossTabCell)super.cells.get(0);

         assert cell != null;

         return cell.getSize().getWidth();
      }
   }

   private CrossTabGroupCondition getGroupCondition() {
      assert super.condition != null;

      return (CrossTabGroupCondition)super.condition;
   }

   /**
    * Every row counts as a data row unless it is the last one and the style has grand totals.
    */
   public boolean isDataCell(int rowIndex) {
      return rowIndex != super.objectDefinition.getRowCount() - 1 || !((CrossTabStyle) super.objectDefinition.getStyle()).hasGrandTotals();
   }

   /**
    * Writes a record holding the base record data and the 16-bit label count, then the objects as
    * separate records, then an empty closing record. loadFromArchive reads them back in the same
    * order, with the same record numbers.
    */
   void saveRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel reportDefinition) throws SaveLoadException, ArchiveException {
      archive.startRecord(8653, 3072, 1);
      super.saveRecord(archive, reportDefinition);
      archive.storeInt16u(this.summaryLabels.size());
      archive.endRecord();
      this.saveObjects(archive, reportDefinition);
      archive.startRecord(8654, 3072, 0);
      archive.endRecord();
   }

   /**
    * Labels follow the base objects. loadLayout reads them in that order, after the base layout.
    */
   protected void saveObjects(ITslvOutputRecordArchive archive, ReportDefinitionModel reportDefinition) throws SaveLoadException, ArchiveException {
      super.saveObjects(archive, reportDefinition);
      int labelCount = this.summaryLabels.size();

      for(int i = 0; i < labelCount; ++i) {
         this.summaryLabels.get(i).saveTslv(archive, reportDefinition);
      }

   }

   /**
    * The other archive form writes, after the base data, the label count and then, for each label,
    * the label itself, its position and its size. load reads them in that order.
    */
   public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException {
      super.save(archive);
      int labelCount = this.summaryLabels.size();
      archive.storeInt16u(labelCount);

      for(int i = 0; i < labelCount; ++i) {
         TextObject label = this.summaryLabels.get(i);
         label.saveToArchive(archive);
         label.getPosition().saveContentsIn(archive);
         label.getSize().saveContentsIn(archive);
      }

   }

   /**
    * The column is put at its index in the definition before its records load: the group name field it holds finds
    * its group options there (GroupNameFieldDefinition.getGroupField).
    */
   static CrossTabColumn loadColumn(ITslvInputRecordArchive archive, GridObjectDefinition definition, AreaPair.GroupAreaPair pair, int index) throws SaveLoadException, ArchiveException {
      CrossTabColumn column = new CrossTabColumn(definition.getReportDefinition());
      // The columns list must already reach index, since set does not grow it.
      definition.getColumns().set(index, column);
      column.loadFromArchive(archive, definition, pair);
      return column;
   }

   void loadFromArchive(ITslvInputRecordArchive archive, GridObjectDefinition definition, AreaPair.GroupAreaPair pair) throws SaveLoadException, ArchiveException {
      super.objectDefinition = definition;

      assert super.objectDefinition != null;

      archive.loadNextRecord(8653, 3072, 8001);
      super.loadRecord(archive);
      int labelCount = 0;
      // A record that ends after the base data loads with no labels.
      if (archive.getNBytesLeftInRecord() > 0) {
         labelCount = archive.loadInt16u();
      }

      // placeholders, filled in by readObjectRecords
      for(int i = 0; i < labelCount; ++i) {
         this.summaryLabels.add((TextObject)null);
      }

      // Any further fields in the record are skipped.
      archive.skipRestOfRecord();
      this.loadLayout(archive, pair);
      archive.loadNextRecord(8654, 3072, 8001);
      archive.skipRestOfRecord();
   }

   /**
    * Reads labels in the order save writes them. A label registered in the document under its name
    * as itself is unregistered, and all labels are then renamed under this column's prefix.
    */
   void load(IInputArchive archive) throws SaveLoadException {
      super.load(archive);
      int labelCount = archive.loadInt16u();
      GridObject gridObject = super.objectDefinition.getGridObject();
      Section section = gridObject.getSection();

      for(int i = 0; i < labelCount; ++i) {
         TextObject label = (TextObject)ReportObjectFactory.readObject(archive, section);
         label.loadFrom(archive, gridObject);
         if (label.getName() != null && gridObject.getReportDocument().getObjectByName(label.getName()) == label) {
            label.unregisterName();
         }

         label.setPosition(TwipPoint.LoadFrom(archive));
         label.setSize(TwipSize.LoadFrom(archive));
         this.summaryLabels.add(label);
      }

      this.renameSummaryLabels();
   }

   /**
    * Replaces the null placeholders made by loadFromArchive, in order. The count of placeholders
    * decides how many label records are read, and none are read when it is zero.
    */
   protected void loadLayout(ITslvInputRecordArchive archive, AreaPair.GroupAreaPair pair) throws SaveLoadException, ArchiveException {
      super.loadLayout(archive, pair);
      int labelCount = this.getSummaryLabelCount();
      if (labelCount > 0) {
         GridObjectDefinition definition = this.getObjectDefinition();

         assert definition != null;

         GridObject gridObject = definition.getGridObject();

         assert gridObject != null;

         ReportDefinitionModel reportDefinition = (ReportDefinitionModel) gridObject.getReportDefinition();

         for(int i = 0; i < labelCount; ++i) {
            TextObject label = (TextObject)TextObject.load(archive, reportDefinition, (IReportObjectContainer)gridObject);
            this.summaryLabels.set(i, label);
         }

         this.renameSummaryLabels();
      }
   }

   /**
    * Labels must no longer be null placeholders here, since each one is asked for its
    * dependencies.
    */
   public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options) {
      super.collectDependencies(fields, options);

      for(int i = 0; i < this.getSummaryLabelCount(); ++i) {
         TextObject label = this.getSummaryLabel(i);
         label.collectDependencies(fields, options);
      }

   }

   void updateNames() {
      // The base names are updated first, and the labels are then renamed from the base name.
      super.updateNames();
      this.renameSummaryLabels();
   }

   /**
    * Names labels from the base name plus "_SummaryLabel" and the index; for example,
    * "Country_SummaryLabel0" and "Country_SummaryLabel1". Null placeholders are skipped.
    */
   private void renameSummaryLabels() {
      String prefix = this.getBaseName() + "_SummaryLabel";

      for(int i = 0; i < this.getSummaryLabelCount(); ++i) {
         TextObject label = this.getSummaryLabel(i);
         if (label != null) {
            label.setName(prefix + i);
         }
      }

   }
}
