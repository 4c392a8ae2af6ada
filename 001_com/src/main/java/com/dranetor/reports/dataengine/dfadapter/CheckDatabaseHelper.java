/*
 * Gathers the tables produced by applying a data foundation's table mapping and builds a field
 * mapping for each one. load must be called first: it fills the failed-table list and the
 * name-to-table map through applyTableMapping, copies the names, then pairs each name with a
 * mapping from buildMapping. Every getter throws IllegalStateException before load.
 * buildMappingFor does not need load, and it maps a named target table with no source table.
 */
package com.dranetor.reports.dataengine.dfadapter;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMapping;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldRef;
import com.dranetor.reports.reportdefinition.fieldmapping.TargetFieldRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckDatabaseHelper
{
   private IReportDataFoundation dataFoundation;
   private boolean loaded = false;
   private List<String> failedTables = new ArrayList();
   private List<String> tableNames = new ArrayList();
   private Map<String, IDFTable> tablesByName = new HashMap();
   private Map<String, FieldMapping> mappingsByName = new HashMap();

   public CheckDatabaseHelper(IReportDataFoundation dataFoundation) {
      this.dataFoundation = dataFoundation;
   }

   /**
    * If applyTableMapping throws LogonFailureException, loaded stays false and no mappings are
    * built.
    */
   public void load(boolean dataVerification) throws LogonFailureException {
      this.dataFoundation.applyTableMapping(dataVerification, this.failedTables, this.tablesByName);
      this.loaded = true;
      this.tableNames.addAll(this.tablesByName.keySet());
      Iterator<String> iterator = this.tableNames.iterator();

      while(iterator.hasNext()) {
         String tableName = iterator.next();
         FieldMapping mapping = this.buildMapping(tableName, this.tablesByName.get(tableName));
         this.mappingsByName.put(tableName, mapping);
      }

   }

   /**
    * Returns the field itself rather than a copy, so changes a caller makes show up in this
    * helper.
    */
   public List<String> getTableNames() {
      if(!this.loaded) {
         throw new IllegalStateException();
      } else {
         return this.tableNames;
      }
   }

   public List<String> getFailedTables() {
      if(!this.loaded) {
         throw new IllegalStateException();
      } else {
         return this.failedTables;
      }
   }

   public IDFTable getTable(String name) {
      if(!this.loaded) {
         throw new IllegalStateException();
      } else {
         return this.tablesByName.get(name);
      }
   }

   public FieldMapping getMapping(String name) {
      if(!this.loaded) {
         throw new IllegalStateException();
      } else {
         return this.mappingsByName.get(name);
      }
   }

   public FieldMapping buildMappingFor(String name) {
      return this.buildMapping(name, null);
   }

   /**
    * Rejects a null or empty name with IllegalArgumentException. Each field of the target table
    * gets an entry. That entry points at the same-named source field when one exists and its value
    * type is compatible, and at TargetFieldRef.ROOT otherwise. For example, with a null source
    * table, as passed by buildMappingFor, every field maps to ROOT.
    */
   private FieldMapping buildMapping(String name, IDFTable srcTable) {
      if(name != null && name.length() != 0) {
         IDFMTable tgtTable = this.dataFoundation.getTableByName(name);
         List tgtFields = new ArrayList();
         this.dataFoundation.setTableFields(tgtTable, tgtFields);
         FieldMapping mapping = new FieldMapping();
         Iterator<IDFField> iterator = ((List<IDFField>) tgtFields).iterator();

         while(iterator.hasNext()) {
            IDFField tgtField = iterator.next();
            String fieldName = tgtField.getName();
            IDFField srcField = null;
            if(srcTable != null) {
               srcField = srcTable.getField(fieldName);
            }

            // Fields without a compatible counterpart in the source table stay unmapped
            TargetFieldRef targetFieldRef = TargetFieldRef.ROOT;
            if(srcField != null && this.dataFoundation.isCompatibleType(tgtField.getValueType(), srcField.getValueType())) {
               targetFieldRef = new TargetFieldRef(srcField.GetFullName());
            }

            mapping.addMapping(new FieldRef(tgtField.GetFullName()), targetFieldRef);
         }

         return mapping;
      } else {
         throw new IllegalArgumentException();
      }
   }
}
