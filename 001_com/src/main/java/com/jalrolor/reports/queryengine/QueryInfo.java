/*
 * Holds the description of one query (select, sort, group and summary field collections, parameter
 * values, two range trees, a join tree, links and a QueryOptions) and turns it into rows or SQL
 * text, or saves and loads it. The getters create collections lazily and then always return the
 * same live instance, so callers fill them in place. getResultRowset and getColumnNames hand the
 * whole object to a new QueryBuilder and read from its root node. collectFields and collectTables
 * gather deduplicated fields and tables. registerDependencies uses collectFields before
 * writeToArchive, and readFrom must read records in exactly the order writeToArchive writes them.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.engine.Engine;
import com.jalrolor.reports.queryengine.collections.Fields;
import com.jalrolor.reports.queryengine.collections.Links;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.collections.SortFields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryInfo extends QEBase implements IQueryInfo, IQEPersist, Cloneable {
   /**
    * Every new query starts as COMPOSITE. Only setType changes it, and the value is neither
    * written nor read by the archive methods, so a loaded query is COMPOSITE again.
    */
   protected QueryType type = QueryType.COMPOSITE;
   /**
    * Never null: created here, replaced by a fresh copy in clone, and returned live by
    * getQueryOptions so callers change options directly.
    */
   protected QueryOptions options = new QueryOptions(this.session);
   protected String name = null;
   /**
    * These collections, and links, stay null until their getter first runs. writeToArchive passes
    * the raw fields, so a collection never requested is handed to QEFileFormat as null.
    */
   protected ICollectionBase selectFields = null;
   protected ICollectionBase sortFields = null;
   protected ICollectionBase groupFields = null;
   protected ICollectionBase summaryFields = null;
   protected ICollectionBase parameterValues = null;
   protected IRangeInfoNode startRange = null;
   protected IRangeInfoNode endRange = null;
   /**
    * Set only through setJoinNode. It is not cloned separately, not read back by readFrom, and
    * must be null whenever writeToArchive runs.
    */
   protected IJoinNode joinTree = null;
   protected ICollectionBase links = null;

   public QueryInfo(Session session) {
      super(session);
   }

   @Override
   public synchronized Object clone() throws CloneNotSupportedException {
      // super.clone() gives the copy its field values. Each non-null collection and range node
      // below is then cloned so the copy holds its own objects, while type, name and joinTree keep
      // whatever super.clone() gave it.
      QueryInfo copy = (QueryInfo)super.clone();
      // copyFrom assigns modifications by reference, so the original and the clone share one
      // QueryModifications object until either calls setModifications.
      copy.options = new QueryOptions(this.session);
      copy.options.copyFrom(this.options);
      if (this.selectFields != null) {
         copy.selectFields = (ICollectionBase)this.selectFields.clone();
      }

      if (this.sortFields != null) {
         copy.sortFields = (ICollectionBase)this.sortFields.clone();
      }

      if (this.groupFields != null) {
         copy.groupFields = (ICollectionBase)this.groupFields.clone();
      }

      if (this.summaryFields != null) {
         copy.summaryFields = (ICollectionBase)this.summaryFields.clone();
      }

      if (this.parameterValues != null) {
         copy.parameterValues = (ICollectionBase)this.parameterValues.clone();
      }

      if (this.startRange != null) {
         copy.startRange = (IRangeInfoNode)this.startRange.clone();
      }

      if (this.endRange != null) {
         copy.endRange = (IRangeInfoNode)this.endRange.clone();
      }

      if (this.links != null) {
         copy.links = (ICollectionBase)this.links.clone();
      }

      return copy;
   }

   @Override
   public synchronized ICollectionBase getFields() throws QueryEngineException {
      // Created on the first call and kept. hasFields, collectFields and readFrom rely on these
      // getters so they never meet a null collection.
      if (this.selectFields == null) {
         this.selectFields = new Fields(true);
      }

      return this.selectFields;
   }

   @Override
   public synchronized ICollectionBase getSortFields() throws QueryEngineException {
      if (this.sortFields == null) {
         this.sortFields = new SortFields(this.session);
      }

      return this.sortFields;
   }

   @Override
   public synchronized ICollectionBase getGroupFields() throws QueryEngineException {
      if (this.groupFields == null) {
         this.groupFields = new Fields(true);
      }

      return this.groupFields;
   }

   @Override
   public synchronized ICollectionBase getSummaryFields() throws QueryEngineException {
      if (this.summaryFields == null) {
         this.summaryFields = new Fields(true);
      }

      return this.summaryFields;
   }

   @Override
   public synchronized ICollectionBase getParameterValues() throws QueryEngineException {
      if (this.parameterValues == null) {
         this.parameterValues = new ParameterValues();
      }

      return this.parameterValues;
   }

   @Override
   public synchronized IRangeInfoNode getRangeNode() throws QueryEngineException {
      return this.startRange;
   }

   @Override
   public synchronized void setRangeNode(IRangeInfoNode node) throws QueryEngineException {
      this.startRange = node;
   }

   @Override
   public synchronized IRangeInfoNode getGroupRangeNode() throws QueryEngineException {
      return this.endRange;
   }

   @Override
   public synchronized void setGroupRangeNode(IRangeInfoNode node) throws QueryEngineException {
      this.endRange = node;
   }

   @Override
   public synchronized IJoinNode getJoinNode() throws QueryEngineException {
      return this.joinTree;
   }

   @Override
   public synchronized void setJoinNode(IJoinNode node) throws QueryEngineException {
      this.joinTree = node;
   }

   @Override
   public synchronized ICollectionBase getLinks() throws QueryEngineException {
      if (this.links == null) {
         this.links = new Links();
      }

      return this.links;
   }

   @Override
   public synchronized IRowset getResultRowset() throws QueryEngineException {
      // Each call builds the query again from the current state. When the builder ends up with no
      // root node the query cannot yield rows, so QueryDoesNotProduceRowset is thrown.
      QueryBuilder builder = new QueryBuilder(this.session);
      builder.buildQuery(this);
      if (builder.hasNoRootNode()) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "QueryDoesNotProduceRowset");
      } else {
         IRowset rowset = builder.getRootNode().createRowset();
         CrystalAssert.assertTrue(rowset != null);
         IRowset result = rowset;
         // The rowset is wrapped only when useCompositeRowset is on and it has child rowsets. With
         // the default true and two child rowsets, the caller gets a CompositeRowset that is also
         // given caseSensitive; with no children it gets the root rowset itself.
         if (this.options.useCompositeRowset && !rowset.getChildRowsets().isEmpty()) {
            result = new CompositeRowset(this.session, rowset, this.options.caseSensitive);
         }

         result.close();
         return result;
      }
   }

   @Override
   public synchronized String[] getColumnNames(boolean sqlOption) throws QueryEngineException {
      // Collects the SQL strings the root node appends for this query, with sqlOption passed
      // through unchanged. When there is no root node the returned array is empty.
      QueryBuilder builder = new QueryBuilder(this.session);
      boolean useLinks = true;
      // Any non-null value for UseLegacyShowSQL turns links off, both for building the query and
      // for generating the SQL.
      if (Engine.getDefault().getConfigurationManager().getString("UseLegacyShowSQL") != null) {
         useLinks = false;
      }

      builder.buildQueryWithLinks(this, useLinks);
      ArrayList statements = new ArrayList();
      if (!builder.hasNoRootNode()) {
         builder.getRootNode().appendSql(sqlOption, statements, useLinks);
      }

      return ((String[])statements.toArray(new String[0]));
   }

   @Override
   public QueryOptions getQueryOptions() throws QueryEngineException {
      return this.options;
   }

   public QueryType getType() {
      return this.type;
   }

   public void setType(QueryType type) {
      this.type = type;
   }

   public boolean hasFields() {
      // Looks only at group fields and returns true when that collection is non-empty, creating it
      // on the first call. Select, sort and summary fields are not consulted.
      try {
         return !this.getGroupFields().isEmpty();
      } catch (QueryEngineException e) {
         CrystalAssert.assertTrue(false);
         return false;
      }
   }

   /**
    * Builds an ordered list without duplicates, using contains and hence equals. The order is:
    * select fields, the field behind each sort field, group fields, fields from both range trees,
    * summary fields when includeSortFields is true, and each parameter value's parameter when
    * includeParameters is true. Null entries are skipped, and a null sort field or parameter value
    * also asserts. Example: select [A, B], a sort on B and group [C] give [A, B, C].
    */
   static List collectFields(IQueryInfo info, boolean includeSortFields, boolean includeParameters) throws QueryEngineException {
      ArrayList result = new ArrayList();
      Iterator iterator = info.getFields().iterator();

      IField field;
      while(iterator.hasNext()) {
         field = (IField)iterator.next();
         if (field != null && !result.contains(field)) {
            result.add(field);
         }
      }

      iterator = info.getSortFields().iterator();

      while(iterator.hasNext()) {
         ISortField sortField = (ISortField)iterator.next();
         if (sortField == null) {
            CrystalAssert.assertTrue(false);
         } else {
            field = sortField.getField();
            if (field != null && !result.contains(field)) {
               result.add(field);
            }
         }
      }

      iterator = info.getGroupFields().iterator();

      while(iterator.hasNext()) {
         field = (IField)iterator.next();
         if (field != null && !result.contains(field)) {
            result.add(field);
         }
      }

      RangeInfoNode.collectFields(info.getRangeNode(), result, includeParameters);
      RangeInfoNode.collectFields(info.getGroupRangeNode(), result, includeParameters);
      // The summary collection is controlled by includeSortFields; sort fields were added above
      // whatever the flag says.
      if (includeSortFields) {
         iterator = info.getSummaryFields().iterator();

         while(iterator.hasNext()) {
            field = (IField)iterator.next();
            if (field != null && !result.contains(field)) {
               result.add(field);
            }
         }
      }

      if (includeParameters) {
         iterator = info.getParameterValues().iterator();

         while(iterator.hasNext()) {
            IParameterValue parameterValue = (IParameterValue)iterator.next();
            if (parameterValue == null) {
               CrystalAssert.assertTrue(false);
            } else {
               IParameter parameter = parameterValue.getParameter();
               if (parameter != null && !result.contains(parameter)) {
                  result.add(parameter);
               }
            }
         }
      }

      return result;
   }

   /**
    * A null info gives an empty list. Otherwise each field from collectFields (summary fields in,
    * parameters out) adds its tables through addTables, in field order and without duplicates.
    * With includeJoinTables, tables from the join tree's left side follow.
    */
   public static List collectTables(IQueryInfo info, boolean includeJoinTables) throws QueryEngineException {
      ArrayList tables = new ArrayList();
      if (info == null) {
         return tables;
      } else {
         boolean includeSortFields = true;
         boolean includeParameters = false;
         Iterator iterator = collectFields(info, includeSortFields, includeParameters).iterator();

         while(iterator.hasNext()) {
            IField field = (IField)iterator.next();
            if (field == null) {
               CrystalAssert.assertTrue(false);
            } else {
               addTables(field, tables);
            }
         }

         if (includeJoinTables) {
            IJoinNode node = info.getJoinNode();
            // The join node is cast to JoinNode to reach collectTablesOnSide, which is given the
            // same list.
            if (node != null) {
               ((JoinNode)node).collectTablesOnSide(SideOfNode.LEFT, tables);
            }
         }

         return tables;
      }
   }

   /**
    * Dispatches on the field's kind code. Code 1 adds a database field's table, 2 adds every table
    * an expression field uses, 3 recurses into the field a summary summarizes, and 4 adds a
    * parameter's table; any other code only asserts. Null and duplicate tables are skipped.
    * Example: a summary of an expression over T1 and T2 goes through case 3, then case 2, and adds
    * [T1, T2].
    */
   static void addTables(IField field, List tables) {
      if (field != null) {
         Iterator iterator;
         switch(field.getFieldKind().getCode()) {
         case 1:
            ITable table = ((IDatabaseField)field).getTable();
            if (table != null && !tables.contains(table)) {
               tables.add(table);
            }
            break;
         case 2:
            iterator = ((IExpressionField)field).getTables().iterator();

            while(iterator.hasNext()) {
               ITable expressionTable = (ITable)iterator.next();
               if (expressionTable != null && !tables.contains(expressionTable)) {
                  tables.add(expressionTable);
               }
            }

            return;
         case 3:
            IField summarizedField = ((ISummaryField)field).getSummarizedField();
            if (summarizedField != null) {
               addTables(summarizedField, tables);
            }
            break;
         case 4:
            ITable parameterTable = ((IParameter)field).getTable();
            if (parameterTable != null && !tables.contains(parameterTable)) {
               tables.add(parameterTable);
            }
            break;
         default:
            CrystalAssert.assertTrue(false);
         }
      }

   }

   /**
    * The name lives only in memory; the archive methods neither write nor read it.
    */
   String getName() {
      return this.name;
   }

   void setName(String name) {
      this.name = name;
   }

   @Override
   public void registerDependencies(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
      // The dependency list holds every field and parameter from collectFields, followed by all
      // links, which are appended without a duplicate check. The object is marked before
      // saveWithDependencies receives that list.
      SaveState state = (SaveState)obj;
      boolean includeSortFields = true;
      boolean includeParameters = true;
      List dependencies = collectFields(this, includeSortFields, includeParameters);
      if (this.links != null) {
         dependencies.addAll(this.links);
      }

      state.markObject(this);
      state.saveWithDependencies(this, dependencies);
   }

   @Override
   public synchronized void writeToArchive(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState state = (SaveState)obj;
      IOutputRecordArchive archive = state.getArchive();
      // Opens the query record under this object's saved id. The writes that follow, up to
      // endRecord, come in the sequence readFrom expects: select, sort, group, summary, parameter
      // values, start range, end range, links, the distinct flag, then the options record.
      archive.writeRecord(QEFileFormat.QUERY_INFO_RECORD, 2304, 4, state.getId(this));
      QEFileFormat.writeReferences(this.selectFields, state, QEFileFormat.SELECT_FIELDS_RECORD, "Field");
      // Sort fields and parameter values are written as whole objects. Field and link collections
      // are written only as references, and the objects they refer to are the ones
      // registerDependencies passes on.
      QEFileFormat.writeObjects(this.sortFields, state, QEFileFormat.SORT_FIELDS_RECORD, false);
      QEFileFormat.writeReferences(this.groupFields, state, QEFileFormat.GROUP_FIELDS_RECORD, "Field");
      QEFileFormat.writeReferences(this.summaryFields, state, QEFileFormat.SUMMARY_FIELDS_RECORD, "Field");
      QEFileFormat.writeObjects(this.parameterValues, state, QEFileFormat.PARAMETER_VALUES_RECORD, false);
      RangeInfoNode.writeOptionalNode(this.startRange, state, QEFileFormat.START_RANGE_RECORD);
      RangeInfoNode.writeOptionalNode(this.endRange, state, QEFileFormat.END_RANGE_RECORD);
      // The join tree is not persisted
      CrystalAssert.assertTrue(this.joinTree == null);
      QEFileFormat.writeReferences(this.links, state, QEFileFormat.LINKS_RECORD, "Link");
      // selectDistinct is written here because QueryOptions.writeToArchive stores only
      // caseSensitive and the modifications. Its other flags are not saved.
      archive.writeBooleanField("SelectDistinctRecords", this.options.selectDistinct);
      this.options.writeToArchive(state);
      archive.endRecord();
   }

   static QueryInfo load(Session session, LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
      QueryInfo info = new QueryInfo(session);
      info.readFrom(state, archive);
      return info;
   }

   synchronized void readFrom(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
      state.add(this, archive.readRecord(QEFileFormat.QUERY_INFO_RECORD).typeId);
      // Each getter runs before its reads so the collection exists. readReferences and the add
      // loops write into the field directly and would otherwise meet null.
      this.getFields();
      QEFileFormat.readReferences(this.selectFields, state, archive, QEFileFormat.SELECT_FIELDS_RECORD, "Field");
      this.getSortFields();
      // findRecordId gives the number of saved sort fields. Each one is read and added in turn,
      // and skipRecord is called before the group fields are read; parameter values below follow
      // the same pattern.
      int count = archive.findRecordId(QEFileFormat.SORT_FIELDS_RECORD);

      for(int i = 0; i < count; ++i) {
         SortField sortField = SortField.readSortField(this.session, state, archive);
         this.sortFields.add(sortField);
      }

      archive.skipRecord();
      this.getGroupFields();
      QEFileFormat.readReferences(this.groupFields, state, archive, QEFileFormat.GROUP_FIELDS_RECORD, "Field");
      this.getSummaryFields();
      QEFileFormat.readReferences(this.summaryFields, state, archive, QEFileFormat.SUMMARY_FIELDS_RECORD, "Field");
      this.getParameterValues();
      count = archive.findRecordId(QEFileFormat.PARAMETER_VALUES_RECORD);

      for(int i = 0; i < count; ++i) {
         ParameterValue parameterValue = ParameterValue.readFrom(this.session, state, archive);
         this.parameterValues.add(parameterValue);
      }

      archive.skipRecord();
      this.startRange = RangeInfoNode.readOptionalNode(this.session, state, archive, QEFileFormat.START_RANGE_RECORD);
      this.endRange = RangeInfoNode.readOptionalNode(this.session, state, archive, QEFileFormat.END_RANGE_RECORD);
      this.getLinks();
      QEFileFormat.readReferences(this.links, state, archive, QEFileFormat.LINKS_RECORD, "Link");
      // Read before options.readFrom, in the same order writeToArchive wrote them. Type, name and
      // joinTree are not read, so on an object made by load they keep their defaults.
      this.options.selectDistinct = archive.readBooleanField("SelectDistinctRecords");
      this.options.readFrom(state, archive);
      archive.endRecord();
   }

   /**
    * Always reports not loaded, and setLoaded ignores its argument, so this object keeps no load
    * flag.
    */
   @Override
   public boolean isLoaded() {
      return false;
   }

   @Override
   public void setLoaded(boolean loaded) {
   }
}
