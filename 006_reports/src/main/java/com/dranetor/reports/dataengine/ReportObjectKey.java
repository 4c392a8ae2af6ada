/*
 * Identifies one instance of a report object within a grid data source, using the object
 * definition, a list of integer keys and a list of string names, and writes itself to or reads
 * itself from a record archive. sameAs compares two keys by object identity, data source link
 * head, formula list, and the contents of the keys and names. writeState resolves the object to
 * its position in the report definition and the data source to its index in the report's data
 * storage; readFields reverses this by looking both up again in the given report.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.GridElementIndex;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportElementMarker;
import com.dranetor.reports.totaller.GridRequest;

import java.util.ArrayList;

class ReportObjectKey implements GridRequest {
   private ReportObject reportObject;
   private GridSource group;
   /**
    * keys holds Integer values and names holds StringValue items, which is what writeState casts
    * them to.
    */
   private ArrayList keys = new ArrayList();
   private ArrayList names;
   private ArrayList values;

   public ReportObjectKey() {
   }

   ReportObjectKey(ReportObject template, ArrayList keys, ArrayList names, GridSource group) {
      this.reportObject = template;
      this.keys = keys;
      this.names = names;
      this.group = group;
   }

   /**
    * Shares the report object and data source with the original but gives the clone its own copies
    * of the keys and names lists, so adding to one list leaves the other unchanged.
    */
   protected Object clone() {
      ReportObjectKey theClone = new ReportObjectKey();
      theClone.reportObject = this.reportObject;
      theClone.group = this.group;
      theClone.keys = (ArrayList)this.keys.clone();
      theClone.names = (ArrayList)this.names.clone();
      return theClone;
   }

   /**
    * The objects must be the same instance. Different data sources still match when they share a
    * link head, unless the object is a cross-tab that is not loaded. After that, the data contexts
    * must hold the same formula instances in the same order, and keys and names must be equal
    * element by element.
    */
   boolean sameAs(ReportObjectKey other) {
      if (this.reportObject != other.reportObject) {
         return false;
      } else {
         if (this.group != other.group) {
            if (this.group.getLinkHead() != other.group.getLinkHead()) {
               return false;
            }

            if (this.reportObject instanceof CrossTabObject && !((CrossTabObject)this.reportObject).isLoaded()) {
               return false;
            }
         }

         ReportFieldSet me = this.group.getDataContext();
         ReportFieldSet him = other.group.getDataContext();
         if (me.getFormulaCount() != him.getFormulaCount()) {
            return false;
         } else {
            for(int i = 0; i < me.getFormulaCount(); ++i) {
               if (me.getFormula(i) != him.getFormula(i)) {
                  return false;
               }
            }

            if (this.keys.size() != other.keys.size()) {
               return false;
            } else {
               int index;
               for(index = 0; index < this.keys.size(); ++index) {
                  if (!this.keys.get(index).equals(other.keys.get(index))) {
                     return false;
                  }
               }

               if (this.names.size() != other.names.size()) {
                  return false;
               } else {
                  for(index = 0; index < this.names.size(); ++index) {
                     if (!this.names.get(index).equals(other.names.get(index))) {
                        return false;
                     }
                  }

                  return true;
               }
            }
         }
      }
   }

   public ReportObject getOptions() {
      return this.reportObject;
   }

   public void setOptions(ReportObject value) {
      this.reportObject = value;
   }

   /**
    * Returns the data source, typed as its marker interface.
    */
   public ReportElementMarker getDefinition() {
      return this.group;
   }

   void setGroup(ReportElementMarker value) {
      this.group = (GridSource)value;
   }

   /**
    * getValues returns the keys list and getItems returns the names list, not the separate values
    * list.
    */
   public ArrayList getValues() {
      return this.keys;
   }

   void setKeys(ArrayList value) {
      this.keys = value;
   }

   public ArrayList getItems() {
      return this.names;
   }

   public void setItems(ArrayList value) {
      this.names = value;
   }

   public ArrayList getValues2() {
      return this.values;
   }

   public void setValues(ArrayList value) {
      this.values = value;
   }

   /**
    * Record layout after the header: the object's section and index, the key count and keys, the
    * name count and names, the data source index, then the four position and object-type numbers.
    */
   protected void writeState(ITslvOutputRecordArchive out, ReportDocument report) throws ReportException {
      GridElementIndex element = ((IReportDefinition)report.getReportDefinition()).getItemFor(this.reportObject);
      int section = element.getFirst();
      int index = element.getSecond();
      int posSect = element.getFourth();
      int posIndex = element.getThird();
      int objType = element.getFifth();
      int objIndex = element.getSixth();
      out.startRecord(69, 1793, 4);
      out.storeInt32(section);
      out.storeInt32(index);
      int count = this.keys.size();
      out.storeInt32(count);

      int i;
      for(i = 0; i < count; ++i) {
         out.storeInt32((Integer)this.keys.get(i));
      }

      int objCount = this.names.size();
      out.storeInt32(objCount);

      for(i = 0; i < objCount; ++i) {
         out.storeString(((StringValue)this.names.get(i)).getString());
      }

      DataSourceManager mgr = (DataSourceManager)report.getDataStorage();
      // If the data source is not among the manager's sources, index 0 is written.
      int groupIndex = 0;

      for(int dsIndex = 0; dsIndex < mgr.getDataSourceCount(); ++dsIndex) {
         GridSource ds = (GridSource)mgr.getItem(dsIndex);
         if (ds == this.group) {
            groupIndex = dsIndex;
            break;
         }
      }

      out.storeInt32(groupIndex);
      out.storeInt32(posIndex);
      out.storeInt32(posSect);
      out.storeInt32(objType);
      out.storeInt32(objIndex);
      out.endRecord();
   }

   /**
    * Builds an empty key and fills it from the archive; throws ReportException when the stored
    * position names no object in the report definition.
    */
   static ReportObjectKey readState(ITslvInputRecordArchive in, ReportDocument report) throws ReportException {
      ReportObjectKey instance = new ReportObjectKey();
      instance.readFields(in, report);
      return instance;
   }

   private void readFields(ITslvInputRecordArchive in, ReportDocument report) throws ReportException {
      in.loadRecord(69, 1793, 69);
      int section = in.loadInt32();
      int index = in.loadInt32();
      ArrayList keys = new ArrayList();
      int count = in.loadInt32();

      int i;
      for(i = 0; i < count; ++i) {
         int item = in.loadInt32();
         keys.add(new Integer(item));
      }

      ArrayList names = new ArrayList();
      int objCount = in.loadInt32();

      for(i = 0; i < objCount; ++i) {
         StringValue item = StringValue.fromString(in.loadString());
         names.add(item);
      }

      int groupIndex = in.loadInt32();
      DataSourceManager mgr = (DataSourceManager)report.getDataStorage();
      // A stored index past the end is clamped to the last data source; for example, index 5 with
      // three sources reads source 2.
      if (groupIndex >= mgr.getDataSourceCount()) {
         groupIndex = mgr.getDataSourceCount() - 1;
      }

      this.group = (GridSource)mgr.getItem(groupIndex);
      int posIndex = -1;
      int posSect = -1;
      int objType = -1;
      int objIndex = -1;
      // the position fields are only read when the record holds more data
      if (in.getNBytesLeftInRecord() > 0) {
         posSect = in.loadInt32();
         posIndex = in.loadInt32();
         objType = in.loadInt32();
         objIndex = in.loadInt32();
      }

      // Without the trailing fields, the four position numbers stay -1.
      GridElementIndex element = new GridElementIndex(section, index, posSect, posIndex, objType, objIndex);
      // Skips any further bytes so the archive is positioned at the next record.
      in.skipRestOfRecord();
      ReportObject template = ((IReportDefinition)report.getReportDefinition()).getItemAt(element);
      if (template == null) {
         throw new ReportException(DataEngineResources.getFactory(), "NoReportObjectForInstanceKey");
      } else {
         this.setKeys(keys);
         this.setItems(names);
         this.setGroup(this.group);
         this.setOptions(template);
      }
   }
}
