package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

/**
 * Base for the value grids behind detail, group and cross-tab data. Subclasses override the no-op
 * hooks and default flags below.
 */
public abstract class ValueGridDefinition implements IDependeeChangedListener {
   protected ValueGridOrientation orientation;
   protected int areaIndex;
   protected ReportDefinition reportDefinition;
   protected int ownerId;

   /**
    * Type values 0, 1 and 2 map to the detail, group and cross-tab grids. Any other value asserts
    * and returns null. The report definition must be a ReportDefinition, or the cast fails.
    */
   public static ValueGridDefinition create(ValueGridType type, IReportDefinition reportDefinition) {
      ValueGridDefinition vgd = null;
      switch (type.getValue()) {
         case 0:
            vgd = new DetailValueGridDefinition((ReportDefinition)reportDefinition);
            break;
         case 1:
            vgd = new GroupValueGridDefinition((ReportDefinition)reportDefinition);
            break;
         case 2:
            vgd = new CrossTabValueGridDefinition((ReportDefinition)reportDefinition);
            break;
         default:
            CrystalAssert.assertTrue(false, "Not Implemented");
      }

      return vgd;
   }

   abstract int getValueCount();

   abstract void collectDependencies(Set fields, DependencyFieldSetOptions options);

   public int getAreaIndex() {
      return this.areaIndex;
   }

   public abstract ValueGridType getGridType();

   /**
    * Same as getGridType.
    */
   public ValueGridType getType() {
      return getGridType();
   }

   public boolean isFormatted() {
      return false;
   }

   public ValueGridOrientation getOrientation() {
      return this.orientation;
   }

   public abstract boolean isSortable();

   public abstract boolean isTotalRow();

   void reset() {
   }

   public boolean isVisible() {
      return true;
   }

   void onIndexChanged(int index) {
   }

   abstract void writeRecord(ITslvOutputRecordArchive output, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException;

   /**
    * New grids start with the default orientation and area index 0.
    */
   ValueGridDefinition(ReportDefinition reportDefinition) {
      this.orientation = ValueGridOrientation.defaultOrientation;
      this.areaIndex = 0;
      this.reportDefinition = reportDefinition;
   }

   void setOrientation(ValueGridOrientation orientation) {
      this.orientation = orientation;
   }

   ReportDefinition getReportDefinition() {
      return this.reportDefinition;
   }

   void onSubtreeChanged() {
   }

   /**
    * The id of the analysis object definition that uses this grid: the grid's index
    * (onIndexChanged), from which a detail grid numbers its groups' levels.
    */
   void setOwnerId(int ownerId) {
      this.ownerId = ownerId;
      onIndexChanged(ownerId);
   }

   int getOwnerId() {
      return this.ownerId;
   }

   /**
    * Whether the grid has values to show: at least one summary.
    */
   public boolean hasData() {
      return getSummaryCount() > 0;
   }

   /**
    * Detaches the grid from the cross-tab it reads; only the cross-tab grid has one.
    */
   void clearCrossTab() {
   }

   /**
    * Looks up the selected summary field again after the grid's source changed; only the
    * cross-tab grid selects one.
    */
   void refreshSelectedField() {
   }

   /**
    * Frees the grid when its definition drops it: the grid lets go of its groups and summaries.
    */
   void dispose() {
      reset();
   }

   /**
    * A null area pair resets the index to 0; otherwise the index follows the pair's level.
    */
   void updateAreaIndex(AreaPair areaPair) {
      if (areaPair == null) {
         this.areaIndex = 0;
      } else {
         this.areaIndex = areaPair.getLevel();
      }

   }

   public abstract void saveTo(IOutputArchive output) throws SaveLoadException, ArchiveException;

   abstract void readFrom(IInputArchive input) throws SaveLoadException, ArchiveException;

   public abstract FieldDefinition getField(int index);

   public abstract int getRowCount();

   /**
    * The number of axes a chart built on this grid has: one per group (row) of the grid.
    */
   public int getAxisCount() {
      return getRowCount();
   }

   public abstract int getColumnCount();

   public abstract SummaryFieldDefinition getSummaryField(int index);

   /**
    * The fields the grid groups on: one per row.
    */
   public int getFieldCount() {
      return getRowCount();
   }

   /**
    * The summaries the grid shows: one per column.
    */
   public int getSummaryCount() {
      return getColumnCount();
   }

   /**
    * A grid is enabled unless a subclass finds one of its fields missing.
    */
   public boolean isEnabled() {
      return true;
   }
}
