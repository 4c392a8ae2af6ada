/*
 * Saves and restores the settings of one OLAP value grid: its grid object, orientation, grid type,
 * summary flag, field index and name lists, qualified dimension conditions and chart field types.
 * initFromDefinition fills the state from a live definition. writeTo stores it after the base
 * class's data as record 92 followed by an empty record 93, and readFrom reads the same sequence
 * back in the same order. isGridChanged compares the held values with a definition to tell whether
 * the grid differs from the saved state. The list fields are filled by appending, so each is
 * expected to start empty, as on a new instance.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.OlapGridQualifiedDimensionCondition;
import com.jalrolor.reports.reportdefinition.OlapValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridOrientation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OlapGridSaveState extends ValueGridSaveState {
   private ValueGridOrientation orientation;
   private com.jalrolor.reports.reportdefinition.OlapValueGridDefinition.OlapGridType olapGridType;
   private boolean summaryOnly;
   private int h;
   /**
    * Compared with != in isGridChanged, so it must be the very object the definition returns;
    * readFrom resolves it through the report definition by grid id rather than loading it from the
    * archive.
    */
   private OlapGridObject gridObject;
   /**
    * Holds Integer entries. Field indexes and names are written with separate counts, and
    * readFrom's assert expects both sizes to equal the chart field type count.
    */
   private List fieldIndexes = new ArrayList();
   private List fieldNames = new ArrayList();
   /**
    * Holds what OlapGridQualifiedDimensionCondition.copy returned or what was loaded from the
    * archive, and is compared with the definition's list through equals.
    */
   private List qualifiedConditions = new ArrayList();
   private List chartFieldTypes = new ArrayList();

   OlapGridSaveState() {
   }

   @Override
   boolean isGridChanged(ValueGridDefinition definition, List list) {
      // A null definition casts without error and counts as changed. Otherwise each value is
      // checked in turn and the first difference returns true: the grid object, orientation and
      // grid type with !=, and the four lists with List.equals, which needs the same elements in
      // the same order. For example, held field indexes [1, 2] against a definition returning [2,
      // 1] report a change even if nothing else differs.
      OlapValueGridDefinition olapDefinition = (OlapValueGridDefinition)definition;
      if(olapDefinition == null) {
         return true;
      } else if(this.gridObject != olapDefinition.getGridObject()) {
         return true;
      } else if(this.orientation != olapDefinition.getOrientation()) {
         return true;
      } else if(this.summaryOnly != olapDefinition.isSummaryOnly()) {
         return true;
      } else if(this.olapGridType != olapDefinition.getOlapGridType()) {
         return true;
      } else if(!this.fieldIndexes.equals(olapDefinition.getFieldIndexes())) {
         return true;
      } else if(!this.fieldNames.equals(olapDefinition.getFieldNames())) {
         return true;
      } else if(!this.qualifiedConditions.equals(olapDefinition.getQualifiedConditions())) {
         return true;
      } else if(!this.chartFieldTypes.equals(olapDefinition.getChartFieldTypes())) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   boolean isGroupFieldChanged(ValueGridDefinition definition, List list) {
      // Uses the same full comparison as isGridChanged.
      return this.isGridChanged(definition, list);
   }

   @Override
   void initFromDefinition(ValueGridDefinition definition) {
      // Takes the grid object, orientation, flag and type as they are, and appends each list entry
      // to this state's own ArrayLists, so the state does not share the definition's list objects.
      OlapValueGridDefinition olapDefinition = (OlapValueGridDefinition)definition;
      this.gridObject = olapDefinition.getGridObject();
      this.orientation = olapDefinition.getOrientation();
      this.summaryOnly = olapDefinition.isSummaryOnly();
      this.olapGridType = olapDefinition.getOlapGridType();
      Iterator valueIterator = olapDefinition.getFieldIndexes().iterator();

      while(valueIterator.hasNext()) {
         Integer value = (Integer)valueIterator.next();
         this.fieldIndexes.add(value);
      }

      Iterator iterator = olapDefinition.getFieldNames().iterator();

      String name;
      while(iterator.hasNext()) {
         name = (String)iterator.next();
         this.fieldNames.add(name);
      }

      iterator = olapDefinition.getQualifiedConditions().iterator();

      while(iterator.hasNext()) {
         OlapGridQualifiedDimensionCondition condition = (OlapGridQualifiedDimensionCondition)iterator.next();
         // Stores what copy returns for each condition rather than the definition's own reference.
         this.qualifiedConditions.add(OlapGridQualifiedDimensionCondition.copy(condition));
      }

      iterator = olapDefinition.getChartFieldTypes().iterator();

      while(iterator.hasNext()) {
         com.jalrolor.reports.reportdefinition.OlapValueGridDefinition.OlapChartFieldType type = (com.jalrolor.reports.reportdefinition.OlapValueGridDefinition.OlapChartFieldType)iterator.next();
         this.chartFieldTypes.add(type);
      }

   }

   @Override
   protected void readFrom(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, ValueGridDefinition gridDefinition) throws SaveLoadException {
      // The base class's data comes first, in the same position where writeTo writes it; the
      // records below must be read in the order writeTo stores them.
      super.readFrom(archive, reportDefinition, gridDefinition);
      // Record 92 holds, in writeTo's order, the orientation, grid type, summary flag and h, then
      // the counted lists.
      archive.startRecord(92, 1793, 2);
      this.orientation = ValueGridOrientation.fromValue(archive.loadInt8());
      // The stored byte is used as an index into getAll(), the reverse of the ordinal() written by
      // writeTo; a value past the array's end throws ArrayIndexOutOfBoundsException.
      this.olapGridType = OlapValueGridDefinition.OlapGridType.getAll()[archive.loadInt8()];
      this.summaryOnly = archive.loadBoolean();
      this.h = archive.loadUInt16();
      OlapValueGridDefinition olapDefinition = (OlapValueGridDefinition)gridDefinition;
      // The grid object is not in the archive. It is looked up in the report definition by the id
      // of the grid object already on gridDefinition, so gridDefinition must carry one.
      this.gridObject = reportDefinition.getOlapGridObject(olapDefinition.getGridObject().getGridId());
      int index;
      int count;
      // getNBytesLeftInRecord() > 0 marks that the two lists follow; the count is read before each list.
      if(archive.getNBytesLeftInRecord() > 0) {
         count = archive.loadUInt16();

         for(index = 0; index < count; ++index) {
            this.fieldIndexes.add(Integer.valueOf(archive.loadInt32()));
         }

         count = archive.loadUInt16();

         for(index = 0; index < count; ++index) {
            this.fieldNames.add(archive.loadString());
         }
      } else {
         // without the lists in the record, two default entries are used
         this.fieldIndexes.add(Integer.valueOf(0));
         this.fieldIndexes.add(Integer.valueOf(0));
         this.fieldNames.add("");
         this.fieldNames.add("");
      }

      count = archive.loadUInt16();

      for(index = 0; index < count; ++index) {
         // Each condition loads itself with the report definition, matching condition.save in
         // writeTo.
         OlapGridQualifiedDimensionCondition condition = OlapGridQualifiedDimensionCondition.load(archive, reportDefinition);
         this.qualifiedConditions.add(condition);
      }

      // The default is two NoField entries. They are replaced when the record holds the list.
      // Without the list, they become column then row when isEntireGrid() is true.
      this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.NoField);
      this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.NoField);
      if(archive.getNBytesLeftInRecord() > 0) {
         int fieldCount = archive.loadUInt16();
         this.chartFieldTypes.clear();

         for(int n = 0; n < fieldCount; ++n) {
            OlapValueGridDefinition.OlapChartFieldType type = OlapValueGridDefinition.OlapChartFieldType.getAll()[archive.loadInt32()];
            this.chartFieldTypes.add(type);
         }

         // With assertions enabled, a chart list whose length differs from the field index or name
         // count fails here; for example, two indexes, two names and three chart types would trip
         // it.
         assert fieldCount == this.fieldIndexes.size() && fieldCount == this.fieldNames.size();
      } else if(olapDefinition.isEntireGrid()) {
         this.chartFieldTypes.clear();
         this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.EntireGridColumn);
         this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.EntireGridRow);
      }

      archive.endRecord();
      // Record 93 carries no data, but it is still opened and closed, matching the empty record 93
      // that writeTo emits.
      archive.startRecord(93, 1793, 2);
      archive.endRecord();
   }

   @Override
   protected void writeTo(ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException {
      super.writeTo(archive, reportDefinition);
      // Writes every list with its count, so a record written here always has bytes after h, and
      // readFrom takes its list-reading branches rather than the defaults.
      archive.startRecord(92, 1793, 4);
      archive.storeInt8(this.orientation.value());
      // The grid type goes out as its ordinal in one byte, which readFrom turns back into a type
      // through getAll(); orientation uses its own value() and fromValue pair instead.
      archive.storeInt8(this.olapGridType.ordinal());
      archive.storeBoolean(this.summaryOnly);
      archive.storeUInt16(this.h);
      // Counts are written as unsigned 16-bit values and read back with loadUInt16.
      archive.storeUInt16(this.fieldIndexes.size());
      Iterator iterator = this.fieldIndexes.iterator();

      String name;
      while(iterator.hasNext()) {
         Integer value = (Integer)iterator.next();
         archive.storeInt32(value);
      }

      archive.storeUInt16(this.fieldNames.size());
      iterator = this.fieldNames.iterator();

      while(iterator.hasNext()) {
         name = (String)iterator.next();
         archive.storeString(name);
      }

      archive.storeUInt16(this.qualifiedConditions.size());
      iterator = this.qualifiedConditions.iterator();

      while(iterator.hasNext()) {
         OlapGridQualifiedDimensionCondition condition = (OlapGridQualifiedDimensionCondition)iterator.next();
         condition.save(archive, reportDefinition);
      }

      archive.storeUInt16(this.chartFieldTypes.size());
      iterator = this.chartFieldTypes.iterator();

      while(iterator.hasNext()) {
         com.jalrolor.reports.reportdefinition.OlapValueGridDefinition.OlapChartFieldType type = (com.jalrolor.reports.reportdefinition.OlapValueGridDefinition.OlapChartFieldType)iterator.next();
         // Chart field types are stored as 32-bit ordinals, unlike the one-byte grid type, and are
         // also read back through getAll().
         archive.storeInt32(type.ordinal());
      }

      archive.endRecord();
      archive.startRecord(93, 1793, 0);
      archive.endRecord();
   }
}
