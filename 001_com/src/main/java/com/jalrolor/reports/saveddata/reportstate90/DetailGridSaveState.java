/*
 * Keeps a snapshot of a detail value grid that is used to decide whether the grid has changed and
 * to persist it. initFromDefinition adds the calculate-on-record-change flag, one Boolean per
 * summary record flag, copies of the group and detail sort fields, the hide-when-empty flag and
 * the each-record field to what GridSaveState fills in. isGridChanged compares these in turn and
 * only then defers to the superclass; isGroupFieldChanged uses the same check. writeTo and
 * readFrom mirror each other: superclass records, record 86 with the flags and counts, one offset
 * item per summary, the group and then the detail sort field records, and an empty record 87. The
 * summary list gathered while writing or reading the offset items is passed to both sort field
 * records.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinitionType;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.saveddata.offsetmanager.SummaryFieldOffsetItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Saved state of a detail value grid: a flag, a Boolean list, two sort field lists, a second flag
 * and an optional field. The group and summary offset items come from the superclass.
 */
class DetailGridSaveState extends GridSaveState {
   /**
    * Each entry is a new SortField built from the definition's field in initFromDefinition, and it
    * is compared with equals in isGridChanged.
    */
   private ArrayList groupSortFields = new ArrayList();
   private ArrayList detailSortFields = new ArrayList();
   private boolean calculateValueOnChangeOfRecord = false;
   /**
    * One Boolean per summary record flag of the definition, in index order. They are stored as
    * int32 values of 0 or 1.
    */
   private ArrayList summaryRecordFlags = new ArrayList();
   private boolean hideWhenEmpty = false;
   /**
    * Kept by reference and compared by identity, so an equal but distinct field object counts as
    * changed.
    */
   private FieldDefinition eachRecordField;

   public DetailGridSaveState() {
      this.eachRecordField = null;
   }

   /**
    * The first entry that decides the scan ends it. A group item with no order formula or a
    * summary with no definition gives true. An order formula, a percentage summary or another
    * dependency evaluated in group gives false. If nothing decides, the each-record field settles
    * it, and a missing one gives true. For example, one group whose formula is not evaluated in
    * group, followed by one percentage summary, gives false.
    */
   @Override
   boolean hasDateGroup() {
      int count = this.groupItems.size();

      int index;
      for(index = 0; index < count; ++index) {
         GroupInfoItem item = (GroupInfoItem)this.groupItems.get(index);
         FieldDefinition field = item.getGroupOptions().getGroupOrderFormula();
         if(field == null) {
            return true;
         }

         if(field.isEvaluatedInGroup()) {
            return false;
         }
      }

      count = this.summaryItems.size();

      for(index = 0; index < count; ++index) {
         SummaryFieldOffsetItem offsetItem = (SummaryFieldOffsetItem)this.summaryItems.get(index);
         SummaryFieldDefinition summary = (SummaryFieldDefinition)offsetItem.getDefinition();
         if(summary == null) {
            return true;
         }

         if(summary.isPercentage()) {
            return false;
         }

         // The dependency set can contain the summary itself, which is skipped here; the summary's
         // own check is isPercentage().
         Set dependencies = new HashSet();
         FieldDefinition.buildDependencyFieldSet(summary, dependencies, new DependencyFieldSetOptions());
         Iterator iterator = dependencies.iterator();

         while(iterator.hasNext()) {
            FieldDefinition dependency = (FieldDefinition)iterator.next();
            if(dependency != summary && dependency.isEvaluatedInGroup()) {
               return false;
            }
         }
      }

      if(this.eachRecordField != null && this.eachRecordField.isEvaluatedInGroup()) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Counts are compared before elements, so the index loops below stay within both lists.
    */
   @Override
   boolean isGridChanged(ValueGridDefinition definition, List list) {
      DetailValueGridDefinition detailDefinition = (DetailValueGridDefinition)definition;
      if(this.calculateValueOnChangeOfRecord != detailDefinition.getCalculateValueOnChangeOfRecord()) {
         return true;
      } else if(this.summaryRecordFlags.size() != detailDefinition.getSummaryRecordFlagCount()) {
         return true;
      } else {
         int count = detailDefinition.getSummaryRecordFlagCount();

         int index;
         for(int flagIndex = 0; flagIndex < count; ++flagIndex) {
            // The Booleans are compared as 0/1.
            index = ((Boolean)this.summaryRecordFlags.get(flagIndex)).booleanValue()?1:0;
            if(index != (detailDefinition.getSummaryRecordFlag(flagIndex)?1:0)) {
               return true;
            }
         }

         if(this.groupSortFields.size() != detailDefinition.getGroupSortFieldCount()) {
            return true;
         } else if(this.detailSortFields.size() != detailDefinition.getDetailSortFieldCount()) {
            return true;
         } else {
            count = detailDefinition.getGroupSortFieldCount();

            for(index = 0; index < count; ++index) {
               // Compared with equals against the stored sort field, not by identity.
               if(!detailDefinition.getGroupSortField(index).equals(this.groupSortFields.get(index))) {
                  return true;
               }
            }

            count = detailDefinition.getDetailSortFieldCount();

            for(index = 0; index < count; ++index) {
               if(!detailDefinition.getDetailSortField(index).equals(this.detailSortFields.get(index))) {
                  return true;
               }
            }

            if(this.hideWhenEmpty != detailDefinition.isHideWhenEmpty()) {
               return true;
            } else if(this.eachRecordField != detailDefinition.getEachRecordField()) {
               return true;
            } else if(this.eachRecordField != null && this.eachRecordField.getFieldDefinitionType() == FieldDefinitionType.FORMULA_TYPE && ReportState90.dependsOnAny((FormulaFieldDefinition)this.eachRecordField, list)) {
               return true;
            } else {
               // Only after every detail-specific check passes is the rest of the comparison left
               // to GridSaveState.
               return super.isGridChanged(definition, list);
            }
         }
      }
   }

   /**
    * Any change the detail check finds is also reported as a group field change.
    */
   @Override
   boolean isGroupFieldChanged(ValueGridDefinition definition, List list) {
      return this.isGridChanged(definition, list);
   }

   @Override
   void initFromDefinition(ValueGridDefinition definition) {
      // The superclass runs first and fills the group and summary items that hasDateGroup and
      // writeTo read.
      super.initFromDefinition(definition);
      DetailValueGridDefinition detailDefinition = (DetailValueGridDefinition)definition;
      this.calculateValueOnChangeOfRecord = detailDefinition.getCalculateValueOnChangeOfRecord();
      int count = detailDefinition.getSummaryRecordFlagCount();
      // Cleared first so that filling again does not duplicate the flags.
      this.summaryRecordFlags.clear();

      int index;
      for(index = 0; index < count; ++index) {
         this.summaryRecordFlags.add(new Boolean(detailDefinition.getSummaryRecordFlag(index)));
      }

      count = detailDefinition.getGroupSortFieldCount();

      for(index = 0; index < count; ++index) {
         SortField field = detailDefinition.getGroupSortField(index);
         SortField copy = new SortField(field);
         this.groupSortFields.add(copy);
      }

      count = detailDefinition.getDetailSortFieldCount();

      for(index = 0; index < count; ++index) {
         SortField field = detailDefinition.getDetailSortField(index);
         SortField copy = new SortField(field);
         this.detailSortFields.add(copy);
      }

      this.hideWhenEmpty = detailDefinition.isHideWhenEmpty();
      this.eachRecordField = detailDefinition.getEachRecordField();
   }

   @Override
   protected void writeTo(ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException {
      super.writeTo(archive, reportDefinition);
      // The fields are written in the order readFrom loads them: two flags, summary count, flag
      // count, the flags, hide-when-empty, each-record field.
      archive.startRecord(86, 1793, 4);
      archive.storeBoolean(this.calculateValueOnChangeOfRecord);
      // The load method reads and discards this flag, so its value has no effect on reload.
      archive.storeBoolean(false);
      int summaryCount = this.summaryItems.size();
      // On reload, this count sets how many offset items are read after record 86 and how many
      // summaries are taken from the grid definition.
      archive.storeUInt16(summaryCount);
      int flagCount = this.summaryRecordFlags.size();
      archive.storeUInt16(flagCount);

      for(int index = 0; index < flagCount; ++index) {
         archive.storeInt32(((Boolean)this.summaryRecordFlags.get(index)).booleanValue()?1:0);
      }

      archive.storeBoolean(this.hideWhenEmpty);
      reportDefinition.getFieldManager().writeField(this.eachRecordField, archive);
      archive.endRecord();
      // Summaries are collected in offset-item order and passed to both sort list writers.
      ArrayList summaries = new ArrayList();

      int index;
      for(index = 0; index < summaryCount; ++index) {
         SummaryFieldOffsetItem offsetItem = (SummaryFieldOffsetItem)this.summaryItems.get(index);
         summaries.add(offsetItem.getDefinition());
         // The summary itself is not stored with the item; readFrom reattaches it through
         // loadOwned using the summary at the same position.
         offsetItem.saveWithoutOwner(archive, reportDefinition.getFieldManager());
      }

      // Group sort fields are written before detail sort fields, and readFrom reads them back in
      // that order.
      DetailValueGridDefinition.writeSortFieldRecord(archive, reportDefinition, this.groupSortFields, summaries);
      DetailValueGridDefinition.writeSortFieldRecord(archive, reportDefinition, this.detailSortFields, summaries);
      archive.startRecord(87, 1793, 0);
      archive.endRecord();
   }

   @Override
   protected void readFrom(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, ValueGridDefinition gridDefinition) throws SaveLoadException {
      super.readFrom(archive, reportDefinition, gridDefinition);
      archive.startRecord(86, 1793, 2);
      this.calculateValueOnChangeOfRecord = archive.loadBoolean();
      // the second flag is read and discarded
      archive.loadBoolean();
      int summaryCount = archive.loadUInt16();
      int flagCount = archive.loadUInt16();
      this.summaryRecordFlags.clear();

      int index;
      for(index = 0; index < flagCount; ++index) {
         int flag = archive.loadInt32();
         this.summaryRecordFlags.add(new Boolean(flag != 0));
      }

      // Both trailing fields are read only if bytes remain in the record, so a record without them
      // still loads, leaving false and null in place.
      if(archive.getNBytesLeftInRecord() > 0) {
         this.hideWhenEmpty = archive.loadBoolean();
      }

      if(archive.getNBytesLeftInRecord() > 0) {
         this.eachRecordField = reportDefinition.getFieldManager().readField(archive);
      }

      archive.endRecord();
      // The grid definition has to be a detail grid with at least summaryCount summaries, since
      // they are fetched by index below.
      DetailValueGridDefinition detailDefinition = (DetailValueGridDefinition)gridDefinition;
      ArrayList summaries = new ArrayList();

      SummaryFieldDefinition summary;
      for(index = 0; index < summaryCount; ++index) {
         // Summaries are taken from the grid definition by position, matching the saved order of
         // the offset items.
         summary = detailDefinition.getSummaryField(index);
         summaries.add(summary);
         SummaryFieldOffsetItem offsetItem = SummaryFieldOffsetItem.loadOwned(archive, reportDefinition.getFieldManager(), summary);
         this.summaryItems.add(offsetItem);
      }

      // Both sort lists are resolved against the summaries just loaded, group list first, as in
      // writeTo.
      DetailValueGridDefinition.readSortFieldRecord(archive, reportDefinition, this.groupSortFields, summaries, 87);
      DetailValueGridDefinition.readSortFieldRecord(archive, reportDefinition, this.detailSortFields, summaries, 87);
      archive.startRecord(87, 1793, 2);
      archive.endRecord();
   }
}
