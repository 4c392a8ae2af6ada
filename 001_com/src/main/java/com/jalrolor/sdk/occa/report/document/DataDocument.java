/*
 * Holds a report's data side, a database and a data definition, together with a name, remote ID,
 * UID property bag, option bits and timestamp, and reads and writes it as XML through the
 * serialization callbacks. copyTo is the copy path used by both clone and the copy constructor. A
 * deep copy clones the database first, then rebuilds the data definition step by step. The inner
 * FieldRemapper makes every field and group reference in the copy point at objects in the copied
 * database and definition, not at the source's. The getters for database, data definition and UID
 * create empty objects on first call.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.CustomFunctions;
import com.jalrolor.sdk.occa.report.data.DataDefinition;
import com.jalrolor.sdk.occa.report.data.Database;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.FilterItems;
import com.jalrolor.sdk.occa.report.data.Filters;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldRangeFilterItem;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.RunningTotalField;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Properties;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class DataDocument implements IXMLSerializable, IDataDocument, IClone {
   /**
    * These stay null until set, read from XML or first fetched through a lazy getter; copyTo and
    * saveContents read the fields directly, so they see null where the getters would create an
    * empty object.
    */
   private IDatabase database = null;
   private String remoteID = null;
   private String name = null;
   private PropertyBag uid = null;
   /**
    * Option bits kept as one int, compared as a whole in hasContent and written as a plain int by
    * saveContents.
    */
   private int options = 0;
   private IDataDefinition dataDefinition = null;
   private Date timestamp = null;

   /**
    * Always a deep copy: the source writes its whole state into this new instance through
    * copyTo(this, true).
    */
   public DataDocument(IDataDocument sourceDataDoc) {
      sourceDataDoc.copyTo(this, true);
   }

   public DataDocument() {
   }

   /**
    * With deep false the clone shares the UID, database, data definition and timestamp objects
    * with this document; name, remote ID and options are copied either way.
    */
   public Object clone(boolean deep) {
      DataDocument retval = new DataDocument();
      this.copyTo((Object)retval, deep);
      return retval;
   }

   /**
    * Appends a deep clone of each source item to fitemsDest. Field range items then get their
    * range field swapped for the remapper's match, which is null when the copy has no such field.
    * The cast of the old item assumes the clone kept the item's type.
    */
   private void copyFilterItems(FilterItems fitemsSource, FilterItems fitemsDest, DataDocument.FieldRemapper fieldRemapper) {
      int count = fitemsSource.size();
      fitemsDest.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         IClone fitemOldAbc = fitemsSource.getFilterItem(i);
         IFilterItem fitemNew = (IFilterItem)fitemOldAbc.clone(true);
         if (fitemNew instanceof IFieldRangeFilterItem) {
            IFieldRangeFilterItem oldRangeFilter = (IFieldRangeFilterItem)fitemOldAbc;
            ((IFieldRangeFilterItem)fitemNew).setRangeField(fieldRemapper.remapField(oldRangeFilter.getRangeField()));
         }

         fitemsDest.add(fitemNew);
      }

   }

   /**
    * Clones each filter deeply, then empties the clone's item list and refills it through
    * copyFilterItems, so the items are rebuilt with their fields remapped into the copy.
    */
   private void copyFilters(Filters filtersSource, Filters filtersDest, DataDocument.FieldRemapper fieldRemapper) {
      int count = filtersSource.size();
      filtersDest.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         IFilter filterOld = filtersSource.getFilter(i);
         IFilter filterNew = (IFilter)filterOld.clone(true);
         FilterItems fitemsOld = filterOld.getFilterItems();
         FilterItems fitemsNew = filterNew.getFilterItems();
         fitemsNew.removeAllElements();
         this.copyFilterItems(fitemsOld, fitemsNew, fieldRemapper);
         filtersDest.add(filterNew);
      }

   }

   /**
    * Each group is deep-cloned, then its condition field, any specified-value filters and any
    * hierarchical parent ID field are re-pointed through the remapper. This must run before
    * running totals and result fields are copied, because remapGroup searches the destination list
    * filled here.
    */
   private void copyGroups(Groups groupsSource, Groups groupsDest, DataDocument.FieldRemapper fieldRemapper) {
      int count = groupsSource.size();
      groupsDest.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         IGroup groupOld = groupsSource.getGroup(i);
         IGroup groupNew = (IGroup)groupOld.clone(true);
         groupNew.setConditionField(fieldRemapper.remapField(groupOld.getConditionField()));
         IGroupOptions optionsOld = groupOld.getOptions();
         IGroupOptions optionsNew = groupNew.getOptions();
         // Specified grouping keeps its own value filters; the clone's list is emptied and rebuilt
         // so they reference the copy's fields. The old options are cast on the assumption that
         // they have the same type as the cloned ones.
         if (optionsNew instanceof ISpecifiedGroupOptions) {
            ISpecifiedGroupOptions specSpecifiedGroupsOld = (ISpecifiedGroupOptions)optionsOld;
            ISpecifiedGroupOptions specSpecifiedGroupsNew = (ISpecifiedGroupOptions)optionsNew;
            Filters filtersOld = specSpecifiedGroupsOld.getSpecifiedValueFilters();
            Filters filtersNew = specSpecifiedGroupsNew.getSpecifiedValueFilters();
            filtersNew.removeAllElements();
            this.copyFilters(filtersOld, filtersNew, fieldRemapper);
         }

         // The new options are expected to carry hierarchical options whenever the old ones do,
         // since the parent ID field is set on them without a null check.
         if (optionsOld.getHierarchicalOptions() != null) {
            IField ir = fieldRemapper.remapField(optionsOld.getHierarchicalOptions().getParentIDField());
            optionsNew.getHierarchicalOptions().setParentIDField(ir);
         }

         groupsDest.add(groupNew);
      }

   }

   /**
    * Summary fields are deep-cloned, and their summarized field, group, secondary summarized field
    * and second percentage group are remapped; a null remap result leaves the clone's own value in
    * place. Any other kind is not cloned here but handed to remapField, which returns the copy's
    * matching object or, for kinds it cannot look up, a clone.
    */
   private IField copyField(IField field, DataDocument.FieldRemapper fieldRemapper) {
      if (field.getKind() == FieldKind.summaryField) {
         IField fieldNew = (IField)field.clone(true);
         ISummaryField summFieldOld = (ISummaryField)field;
         ISummaryField summFieldNew = (ISummaryField)fieldNew;
         IField summarizedField = summFieldOld.getSummarizedField();
         IGroup group = summFieldOld.getGroup();
         IField sumField = fieldRemapper.remapField(summarizedField);
         if (sumField != null) {
            summFieldNew.setSummarizedField(sumField);
         }

         if (group != null) {
            IGroup remapped = fieldRemapper.remapGroup(group);
            if (remapped != null) {
               summFieldNew.setGroup(remapped);
            }
         }

         if (summFieldOld.getSecondarySummarizedField() != null) {
            IField secondField = fieldRemapper.remapField(summFieldOld.getSecondarySummarizedField());
            if (secondField != null) {
               summFieldNew.setSecondarySummarizedField(secondField);
            }
         }

         IGroup secondGroup = summFieldOld.getSecondGroupForPercentage();
         if (secondGroup != null) {
            IGroup secondGroupNew = fieldRemapper.remapGroup(secondGroup);
            if (secondGroupNew != null) {
               summFieldNew.setSecondGroupForPercentage(secondGroupNew);
            }
         }

         return fieldNew;
      } else {
         return fieldRemapper.remapField(field);
      }
   }

   /**
    * Parameters are cloned and their browse field remapped. copyDataDefinition runs this before
    * groups and result fields, so that later parameter references can be resolved against
    * newParameterFields.
    */
   private void copyParameterFields(Fields fieldsSource, Fields fieldsDest, DataDocument.FieldRemapper fieldRemapper) {
      int count = fieldsSource.size();
      fieldsDest.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         IParameterField paramFieldOld = (IParameterField)fieldsSource.getField(i);
         IParameterField paramFieldNew = (IParameterField)paramFieldOld.clone(true);
         paramFieldNew.setBrowseField(fieldRemapper.remapField(paramFieldOld.getBrowseField()));
         fieldsDest.add(paramFieldNew);
      }

   }

   /**
    * Clones each running total and remaps its summarized and secondary summarized fields; a null
    * remap result keeps the clone's value.
    */
   private void copyRunningTotalFields(Fields fieldsSource, Fields fieldsDest, DataDocument.FieldRemapper fieldRemapper) {
      int count = fieldsSource.size();
      fieldsDest.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         RunningTotalField rtFieldOld = (RunningTotalField)fieldsSource.getField(i);
         RunningTotalField rtFieldNew = (RunningTotalField)rtFieldOld.clone(true);
         IField summarizedField = rtFieldOld.getSummarizedField();
         IField secondarySummarizedField = rtFieldOld.getSecondarySummarizedField();
         IField sumField = fieldRemapper.remapField(summarizedField);
         if (sumField != null) {
            rtFieldNew.setSummarizedField(sumField);
         }

         if (secondarySummarizedField != null) {
            IField secondField = fieldRemapper.remapField(secondarySummarizedField);
            if (secondField != null) {
               rtFieldNew.setSecondarySummarizedField(secondField);
            }
         }

         // Evaluate and reset conditions may hold either a field or a group, so each is tested
         // against both types and remapped with the matching lookup; a value of any other type
         // stays as the clone has it.
         if (rtFieldOld.getEvaluateCondition() != null && rtFieldOld.getEvaluateCondition() instanceof IField) {
            IField ec = fieldRemapper.remapField((IField)rtFieldOld.getEvaluateCondition());
            if (ec != null) {
               rtFieldNew.setEvaluateCondition(ec);
            }
         }

         if (rtFieldOld.getEvaluateCondition() != null && rtFieldOld.getEvaluateCondition() instanceof IGroup) {
            IGroup egc = fieldRemapper.remapGroup((IGroup)rtFieldOld.getEvaluateCondition());
            if (egc != null) {
               rtFieldNew.setEvaluateCondition(egc);
            }
         }

         if (rtFieldOld.getResetCondition() != null && rtFieldOld.getResetCondition() instanceof IField) {
            IField rc = fieldRemapper.remapField((IField)rtFieldOld.getResetCondition());
            if (rc != null) {
               rtFieldNew.setResetCondition(rc);
            }
         }

         if (rtFieldOld.getResetCondition() != null && rtFieldOld.getResetCondition() instanceof IGroup) {
            IGroup rgc = fieldRemapper.remapGroup((IGroup)rtFieldOld.getResetCondition());
            if (rgc != null) {
               rtFieldNew.setResetCondition(rgc);
            }
         }

         fieldsDest.add(rtFieldNew);
      }

   }

   /**
    * Goes through copyField, so summaries become fresh copies wired to the new groups, while other
    * kinds reuse the matching objects already in the copy's tables and field lists.
    */
   private void copyResultFields(Fields fieldsSource, Fields fieldsDest, DataDocument.FieldRemapper fieldRemapper) {
      int count = fieldsSource.size();
      fieldsDest.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         IField fieldOld = fieldsSource.getField(i);
         IField fieldToAdd = this.copyField(fieldOld, fieldRemapper);
         fieldsDest.add(fieldToAdd);
      }

   }

   /**
    * Used for both group sorts and record sorts; each clone's sort field is remapped and becomes
    * null if the copy has no match.
    */
   private void copySorts(Sorts sortsSource, Sorts sortsDest, DataDocument.FieldRemapper fieldRemapper) {
      int count = sortsSource.size();
      sortsDest.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         ISort sortOld = sortsSource.getSort(i);
         ISort sortNew = (ISort)sortOld.clone(true);
         sortNew.setSortField(fieldRemapper.remapField(sortOld.getSortField()));
         sortsDest.add(sortNew);
      }

   }

   /**
    * Copies this document's state into any IDataDocument. A null destination throws
    * NullPointerException and any other type throws ClassCastException before anything is written.
    * Name, remote ID and options are always copied by value. The UID, database, data definition
    * and timestamp are copied only when deep is true and the value is non-null; otherwise the
    * reference itself is shared.
    */
   public void copyTo(Object destination, boolean deep) {
      if (destination == null) {
         throw new NullPointerException();
      } else if (!(destination instanceof IDataDocument)) {
         throw new ClassCastException();
      } else {
         IDataDocument dest = (IDataDocument)destination;
         dest.setName(this.name);
         dest.setRemoteID(this.remoteID);
         dest.setOptions(this.options);
         if (this.uid != null && deep) {
            dest.setUID((PropertyBag)this.uid.clone(deep));
         } else {
            dest.setUID(this.uid);
         }

         // The database has to be on dest before the data definition is copied, because
         // copyDataDefinition resolves database fields against the tables of dest.getDatabase().
         if (this.database != null && deep) {
            dest.setDatabase((IDatabase)this.database.clone(deep));
         } else {
            dest.setDatabase(this.database);
         }

         if (this.dataDefinition != null && deep) {
            // When this document has no database and dest is a DataDocument, its lazy getter
            // creates an empty one here.
            IDatabase destDatabase = dest.getDatabase();
            dest.setDataDefinition(this.copyDataDefinition(this.dataDefinition, destDatabase));
         } else {
            dest.setDataDefinition(this.dataDefinition);
         }

         if (this.timestamp != null && deep) {
            // Date.clone gives the copy its own mutable Date instead of sharing this one.
            dest.setTimestamp((Date)this.timestamp.clone());
         } else {
            dest.setTimestamp(this.timestamp);
         }

      }
   }

   /**
    * Called by the XML reader for nested object elements. ClassFactory builds the object from the
    * attributes, and the UID, Database and DataDefinition tags store it in the matching field;
    * other tags still get the object back without it being stored.
    */
   public Object createMember(String tag, Attributes atts, XMLSerializationContext context, Map userData, boolean[] newContext) {
      Object o = ClassFactory.createObject(atts, context, newContext);
      if (tag.equals("UID")) {
         this.uid = (PropertyBag)o;
      } else if (tag.equals("Database")) {
         this.database = (IDatabase)o;
      } else if (tag.equals("DataDefinition")) {
         this.dataDefinition = (IDataDefinition)o;
      }

      return o;
   }

   /**
    * Builds a new DataDefinition whose references point into the copy. The remapper searches the
    * new lists as they fill, so the order matters: formula fields and custom functions are copied
    * whole first, then parameters, groups, running totals and result fields, so each step can find
    * what earlier steps added. Sorts and filters come last because they may name any of these.
    */
   private IDataDefinition copyDataDefinition(IDataDefinition dataDefinitionSource, IDatabase databaseDest) {
      Tables tables = databaseDest.getTables();
      Fields oldResultFields = dataDefinitionSource.getResultFields();
      Groups oldGroups = dataDefinitionSource.getGroups();
      Sorts oldGroupSorts = dataDefinitionSource.getGroupSorts();
      Sorts oldRecordSorts = dataDefinitionSource.getRecordSorts();
      Fields oldFormulaFields = dataDefinitionSource.getFormulaFields();
      Fields oldParameterFields = dataDefinitionSource.getParameterFields();
      Fields oldRunningTotalFields = dataDefinitionSource.getRunningTotalFields();
      CustomFunctions oldCustomFunctions = dataDefinitionSource.getCustomFunctions();
      IFilter oldRecordFilter = dataDefinitionSource.getRecordFilter();
      IFilter oldGroupFilter = dataDefinitionSource.getGroupFilter();
      IDataDefinition dataDefinitionDest = new DataDefinition();
      Fields newResultFields = dataDefinitionDest.getResultFields();
      Groups newGroups = dataDefinitionDest.getGroups();
      Sorts newGroupSorts = dataDefinitionDest.getGroupSorts();
      Sorts newRecordSorts = dataDefinitionDest.getRecordSorts();
      Fields newFormulaFields = dataDefinitionDest.getFormulaFields();
      Fields newParameterFields = dataDefinitionDest.getParameterFields();
      Fields newRunningTotalFields = dataDefinitionDest.getRunningTotalFields();
      CustomFunctions newCustomFunctions = dataDefinitionDest.getCustomFunctions();
      IFilter newRecordFilter = dataDefinitionDest.getRecordFilter();
      IFilter newGroupFilter = dataDefinitionDest.getGroupFilter();
      DataDocument.FieldRemapper remapper = new DataDocument.FieldRemapper(tables, newResultFields, newFormulaFields, newParameterFields, newRunningTotalFields, newGroups);
      oldFormulaFields.copyTo(newFormulaFields, true);
      oldCustomFunctions.copyTo(newCustomFunctions, true);
      this.copyParameterFields(oldParameterFields, newParameterFields, remapper);
      this.copyGroups(oldGroups, newGroups, remapper);
      this.copyRunningTotalFields(oldRunningTotalFields, newRunningTotalFields, remapper);
      this.copyResultFields(oldResultFields, newResultFields, remapper);
      this.copySorts(oldGroupSorts, newGroupSorts, remapper);
      this.copySorts(oldRecordSorts, newRecordSorts, remapper);
      // The new definition keeps its own record and group filter objects; only their items, free
      // editing text and name are filled from the source.
      this.copyFilterItems(oldRecordFilter.getFilterItems(), newRecordFilter.getFilterItems(), remapper);
      newRecordFilter.setFreeEditingText(oldRecordFilter.getFreeEditingText());
      newRecordFilter.setName(oldRecordFilter.getName());
      this.copyFilterItems(oldGroupFilter.getFilterItems(), newGroupFilter.getFilterItems(), remapper);
      newGroupFilter.setFreeEditingText(oldGroupFilter.getFreeEditingText());
      newGroupFilter.setName(oldGroupFilter.getName());
      return dataDefinitionDest;
   }

   /**
    * No closing work is needed: text values are taken in readElement and child objects in
    * createMember.
    */
   public void endElement(String tag, Map userData) {
   }

   /**
    * Creates and keeps an empty Database when none is set, so this never returns null, even after
    * setDatabase(null).
    */
   public IDatabase getDatabase() {
      if (this.database == null) {
         this.database = new Database();
      }

      return this.database;
   }

   public IDataDefinition getDataDefinition() {
      if (this.dataDefinition == null) {
         this.dataDefinition = new DataDefinition();
      }

      return this.dataDefinition;
   }

   public String getName() {
      return this.name;
   }

   public int getOptions() {
      return this.options;
   }

   public String getRemoteID() {
      return this.remoteID;
   }

   public Date getTimestamp() {
      return this.timestamp;
   }

   public PropertyBag getUID() {
      if (this.uid == null) {
         this.uid = new PropertyBag();
      }

      return this.uid;
   }

   /**
    * Compares content, not identity. Options, name, remote ID, UID, data definition, timestamp and
    * database are checked in that order, returning false at the first difference and false for
    * anything that is not an IDataDocument. Because of the lazy getters, a call can leave empty
    * UID, data definition and database objects on this document, and on obj if it is a
    * DataDocument.
    */
   public boolean hasContent(Object object) {
      if (!(object instanceof IDataDocument)) {
         return false;
      } else {
         IDataDocument obj = (IDataDocument)object;
         if (this.options != obj.getOptions()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.name, obj.getName())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.remoteID, obj.getRemoteID())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getUID(), obj.getUID())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getDataDefinition(), obj.getDataDefinition())) {
            return false;
         } else if (!CloneUtil.equalObjects(this.getTimestamp(), obj.getTimestamp())) {
            return false;
         } else {
            return CloneUtil.hasContent(this.getDatabase(), obj.getDatabase());
         }
      }
   }

   /**
    * Handles the plain text elements written by saveContents: Options is parsed with
    * XMLConverter.getInt and Timestamp with getDate, and unknown tags are ignored.
    */
   public void readElement(String tag, String data, Attributes atts, Map userData) {
      if (tag.equals("Name")) {
         this.name = data;
      } else if (tag.equals("RemoteID")) {
         this.remoteID = data;
      } else if (tag.equals("Options")) {
         this.options = XMLConverter.getInt(data);
      } else if (tag.equals("Timestamp")) {
         this.timestamp = XMLConverter.getDate(data);
      }

   }

   /**
    * Top-level form: wraps the contents in a root element whose header attributes are derived from
    * this class's name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.DataDocument", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.DataDocument");
   }

   /**
    * Nested form: the caller chooses the element name.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * The element names written here are the tags that readElement and createMember recognise when
    * reading back. Fields are written directly, so unset parts are passed as null rather than as
    * the empty objects the getters would create.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("Name", this.name, (Properties)null);
      writer.writeTextElement("RemoteID", this.remoteID, (Properties)null);
      writer.writeObjectElement(this.uid, "UID", context);
      writer.writeObjectElement((IXMLSerializable)this.database, "Database", context);
      writer.writeObjectElement((IXMLSerializable)this.dataDefinition, "DataDefinition", context);
      writer.writeIntElement("Options", this.options, (Properties)null);
      writer.writeStartElement("Timestamp", (Properties)null);
      writer.writeDate(this.timestamp);
      writer.writeEndElement("Timestamp");
   }

   public void setDatabase(IDatabase database) {
      this.database = database;
   }

   public void setDataDefinition(IDataDefinition dataDefinition) {
      this.dataDefinition = dataDefinition;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setOptions(int options) {
      this.options = options;
   }

   public void setRemoteID(String remoteID) {
      this.remoteID = remoteID;
   }

   public void setTimestamp(Date timestamp) {
      this.timestamp = timestamp;
   }

   public void setUID(PropertyBag uid) {
      this.uid = uid;
   }

   public void startElement(String tag, Map userData, Attributes atts) {
   }

   // Maps fields and groups of a source data definition onto their counterparts in the copy.
   private class FieldRemapper {
      /**
       * These hold the lists of the copy being built, not of the source, so every lookup returns
       * an object owned by the copy.
       */
      private Tables tables = null;
      private Fields resultFields = null;
      private Fields formulaFields = null;
      private Fields parameterFields = null;
      private Fields runningTotalFields = null;
      private Groups groups = null;

      FieldRemapper(Tables tables, Fields resultFields, Fields formulaFields, Fields parameterFields, Fields runningTotalFields, Groups groups) {
         this.tables = tables;
         this.resultFields = resultFields;
         this.formulaFields = formulaFields;
         this.parameterFields = parameterFields;
         this.runningTotalFields = runningTotalFields;
         this.groups = groups;
      }

      /**
       * Finds the copy's counterpart of oldField by kind, matching on formula form; a null input
       * returns null, and so does a lookup with no match. Kind value 1 is a database field,
       * searched among the data fields of the copy's table with the same alias. Values 2, 3 and 7
       * search the formula, parameter and running total fields respectively.
       */
      IField remapField(IField oldField) {
         if (oldField == null) {
            return null;
         } else {
            FieldKind fieldKind = oldField.getKind();
            IField newField = null;
            switch(fieldKind.value()) {
            case 1:
               IDBField dbField = (IDBField)oldField;
               String tableAlias = dbField.getTableAlias();
               int tableIndex = this.tables.findByAlias(tableAlias);
               Fields tableFields = this.tables.getTable(tableIndex).getDataFields();
               newField = this.findField(dbField.getFormulaForm(), tableFields, FieldDisplayNameType.formulaName);
               break;
            case 2:
               newField = this.findField(oldField.getFormulaForm(), this.formulaFields, FieldDisplayNameType.formulaName);
               break;
            case 3:
               newField = this.findField(oldField.getFormulaForm(), this.parameterFields, FieldDisplayNameType.formulaName);
               break;
            case 4:
            case 6:
            default:
               // These kinds, and any unknown value, have no list to search here, so they get a
               // deep clone instead of a lookup.
               newField = (IField)oldField.clone(true);
               break;
            case 5:
               // When the result field is not yet in the copy, copyField builds one on the spot,
               // so a reference can resolve before that field is added; the built object is not
               // added to resultFields here.
               newField = this.findField(oldField.getFormulaForm(), this.resultFields, FieldDisplayNameType.formulaName);
               if (newField == null) {
                  newField = DataDocument.this.copyField(oldField, this);
               }
               break;
            case 7:
               newField = this.findField(oldField.getFormulaForm(), this.runningTotalFields, FieldDisplayNameType.formulaName);
            }

            return newField;
         }
      }

      /**
       * fields.find is given the default locale and the formula name display type. A non-negative
       * index selects the field, so 2 returns the third entry, and a negative result becomes null.
       */
      IField findField(String nameOfOldField, Fields fields, FieldDisplayNameType formulaName) {
         int index = fields.find(nameOfOldField, formulaName, Locale.getDefault());
         return index >= 0 ? fields.getField(index) : null;
      }

      /**
       * Looks the old group up in the copy's group list and returns the copy's entry at the found
       * index, or null when findIndexOf reports a negative index.
       */
      IGroup remapGroup(IGroup oldGroup) {
         int index = this.groups.findIndexOf(oldGroup);
         return index >= 0 ? this.groups.getGroup(index) : null;
      }
   }
}
