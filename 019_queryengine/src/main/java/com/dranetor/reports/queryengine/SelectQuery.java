package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A select query: its field collections, criteria, links and options.
 */
public class SelectQuery extends QueryBase implements QueryContext, Dependent, Cloneable {
  /**
   * Type of results expected from the query.
   */
  protected QueryType resultType = QueryType.RECORDS;

  /**
   * Additional options for the query.
   */
  protected QueryOptions options = new QueryOptions(session);

  /**
   * Alias string for the select query, if any.
   */
  protected String alias = null;
  
  /**
   * Field collection returned by getHeaderText().
   */
  protected ICollectionBase selectCriteria = null;
  
  /**
   * Collection returned by getFooterText().
   */
  protected ICollectionBase groupCriteria = null;
  
  /**
   * Field collection returned by getDetailText().
   */
  protected ICollectionBase havingCriteria = null;
  
  /**
   * Field collection returned by getNotes().
   */
  protected ICollectionBase orderCriteria = null;

  /**
   * Collection returned by getLabel().
   */
  protected ICollectionBase limitCriteria = null;

  /**
   * The formatting node.
   */
  protected CriteriaNode firstSource = null;

  /**
   * The style node.
   */
  protected CriteriaNode secondSource = null;
  
  /**
   * The join tree.
   */
  protected QueryDefinition joinTree = null;

  /**
   * The links collection.
   */
  protected ICollectionBase links = null;
  
  /**
   * Construct a new select query.
   */
  public SelectQuery(QuerySession session) {
    super(session);
  }
  
  /**
   * @see java.lang.Object#clone()
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    // super.clone() copies every field by reference. The collections and criteria nodes below are
    // replaced with clones, but joinTree stays shared between the two queries.
    SelectQuery result = (SelectQuery)super.clone();

    // copy all option settings
    result.options = new QueryOptions(session);
    result.options.copyFrom(this.options);

    // deep clone for all column collections
    if (null != selectCriteria) {
      result.selectCriteria = (ICollectionBase)selectCriteria.clone();
    }
    if (null != groupCriteria) {
      result.groupCriteria = (ICollectionBase)groupCriteria.clone();
    }
    if (null != havingCriteria) {
      result.havingCriteria = (ICollectionBase)havingCriteria.clone();
    }
    if (null != orderCriteria) {
      result.orderCriteria = (ICollectionBase)orderCriteria.clone();
    }
    if (null != limitCriteria) {
      result.limitCriteria = (ICollectionBase)limitCriteria.clone();
    }
    if (null != firstSource) {
      result.firstSource = (CriteriaNode)firstSource.clone();
    }
    if (null != secondSource) {
      result.secondSource = (CriteriaNode)secondSource.clone();
    }
    if (null != links) {
      result.links = (ICollectionBase)links.clone();
    }
    return result;
  }
  
  /****************************************
   *  Methods required by QueryContext    *
   ****************************************/

  /**
   * Get the editable field collection, creating it on first use.
   * 
   * @returns collection of ColumnDefinition objects.
   */
  public synchronized ICollectionBase getHeaderText() throws QueryEngineException {
    // Each collection is created on first access and then kept, so later callers get the same
    // editable instance.
    if (null == selectCriteria) {
      selectCriteria = new com.dranetor.reports.queryengine.collection.FieldCollection(true);
    }
    return selectCriteria;
  }
  
  /**
   * Get the editable source collection, creating it on first use.
   * 
   * @returns collection of RowsetSource objects.
   */
  public synchronized ICollectionBase getFooterText() throws QueryEngineException {
    if (null == groupCriteria) {
      groupCriteria = new com.dranetor.reports.queryengine.collection.SourceCollection(session);
    }
    return groupCriteria;
  }
  
  /**
   * Get the editable field collection, creating it on first use.
   * 
   * @returns collection of ColumnDefinition objects.
   */
  public synchronized ICollectionBase getDetailText() throws QueryEngineException {
    if (null == havingCriteria) {
      havingCriteria = new com.dranetor.reports.queryengine.collection.FieldCollection(true);
    }
    return havingCriteria;
  }
  
  /**
   * Get the editable field collection, creating it on first use.
   * 
   * @returns collection of ColumnDefinition objects.
   */
  public synchronized ICollectionBase getNotes() throws QueryEngineException {
    if (null == orderCriteria) {
      orderCriteria = new com.dranetor.reports.queryengine.collection.FieldCollection(true);
    }
    return orderCriteria;
  }

  /**
   * Get the editable collection, creating it on first use.
   * 
   * @returns Potentially empty collection with FilterFactory objects.
   */
  public synchronized ICollectionBase getLabel() throws QueryEngineException {
    if (null == limitCriteria) {
      limitCriteria = new com.dranetor.reports.queryengine.collection.BindingCollection();
    }
    return limitCriteria;
  }
  
  /**
   * Get the formatting node for the query.
   * 
   * @returns CriteriaNode tree object or null if none defined.
   */
  public synchronized CriteriaNode getFormat() throws QueryEngineException {
    return firstSource;
  }
  
  /**
   * Set the formatting node for the query.
   * 
   * @param node CriteriaNode reference, null to remove the existing node.
   */
  public synchronized void setFormat(CriteriaNode node) throws QueryEngineException {
    firstSource = node;
  }
  
  /**
   * Get the style node for the query.
   * 
   * @returns CriteriaNode tree object or null if none defined.
   */
  public synchronized CriteriaNode getStyle() throws QueryEngineException {
    return secondSource;
  }
  
  /**
   * Set the style node for the query.
   * 
   * @param node CriteriaNode reference, null to remove the existing node.
   */
  public synchronized void setStyle(CriteriaNode node) throws QueryEngineException {
    secondSource = node;
  }
  
  /**
   * Get the property describing the source of the query.
   * 
   * @returns QueryDefinition reference, potentially null.
   */
  public synchronized QueryDefinition getSource() throws QueryEngineException {
    return joinTree;
  }
  
  /**
   * Set the join tree of the query.
   * 
   * @param node QueryDefinition reference, null to remove the existing tree.
   */
  public synchronized void setSource(QueryDefinition node) throws QueryEngineException {
    joinTree = node;
  }
  
  /**
   * Access the collection of links, creating it on first use.
   * 
   * @returns collection reference that is potentially empty.
   */
  public synchronized ICollectionBase getCaption() throws QueryEngineException {
    if (null == links) {
      links = new com.dranetor.reports.queryengine.collection.LinkCollection();
    }
    return links;
  }
  
  /**
   * Compiles the query and returns the rowset that produces its records,
   * sorted if the options ask for it. The rowset is initialized before
   * it is returned.
   *
   * @returns a new, initialized IRowset.
   * @throws QueryEngineException if the query does not produce a rowset.
   */
  public synchronized IRowset getValues() throws QueryEngineException {
    // The query is compiled anew on every call, so the rowset reflects the query's state at that
    // moment.
    QueryCompiler compiler = new QueryCompiler(session);
    compiler.compile(this);
    if (compiler.isRowsetless()) {
      throw new QueryEngineException(QueryEngineResources.getFactory(), "QueryDoesNotProduceRowset");
    }
    IRowset sourceRowset = compiler.getPlan().getRowset();
    Assert.assertTrue(null != sourceRowset);
    IRowset realSource = sourceRowset;
    
    // if asked to, return a sorted rowset
    if (options.sortRows && !sourceRowset.getColumns().isEmpty()) {
      realSource = new OrderedRowset(session, sourceRowset, options.sortKeys); 
    }
    realSource.initialize();
    return realSource;
  }
  
  /**
   * Provide a list of all the field names in this query.
   *
   * @param onlyUsed true for only names used in query, false for all available names.
   * @returns array of all the names for columns produced by this query.
   * 
   */
  public synchronized String[] getColumnNames(boolean onlyUsed) throws QueryEngineException {
    QueryCompiler compiler = new QueryCompiler(session);
    compiler.compile(this);
    
    List result = new ArrayList();
    // A query that produces no rowset yields an empty array instead of an error.
    if (!compiler.isRowsetless()) {
      SelectPlan selectPlan = compiler.getPlan();
      selectPlan.collectColumnNames(onlyUsed, result);
    }
    return (String[])result.toArray(new String[0]);
  }

  /**
   * Gets additional results-specific options.
   *
   * @returns QueryOptions object of this query.
   */
  public QueryOptions getLayout() throws QueryEngineException {
    return options;
  }

  /****************************************
   *  Methods specific to SelectQuery     *
   ****************************************/

  /**
   * Access to the type of query.
   *
   * @return Enumerated type specifying the resulting type of data returned.
   */
  public QueryType getResultType() {
    return resultType;
  }

  /**
   * Set the type of query result.
   *
   * @param type The Enumerated type specifying what kind of data the query will return.
   */
    public void setResultType(QueryType type) {
    resultType = type;
  }

  /**
   * Whether the collection returned by getDetailText() has any items.
   *
   * @return true if it is not empty, otherwise false.
   */
  public boolean hasHavingCriteria() {
    try {
      // getDetailText() creates the collection if it is missing, so this check also allocates it.
      // A failure gives false.
      return !getDetailText().isEmpty();
    }
    catch (QueryEngineException e) {
      Assert.assertTrue(false);
    }
    return false;
  }

  /****************************************
   * Non-interface methods for SelectQuery   *
   ****************************************/
  /**
   * Populates a list of all the field and parameter items in a query. Caller
   * can control which types of objects are returned.
   *
   * @param filterOnly Whether to include the items of getNotes().
   * @param extended Whether to include parameter values and the extra criteria fields.
   */
  static List collectParts(QueryContext selectQuery, boolean filterOnly, boolean extended)
      throws QueryEngineException {
    List result = new ArrayList();

    // Order of the result: header, footer column, detail, the two criteria nodes, then optional
    // notes and label values. Duplicates and nulls are skipped by equals().
    Iterator<ColumnDefinition> i = selectQuery.getHeaderText().iterator();
    while (i.hasNext()) {
      ColumnDefinition newField = i.next();
      if ((null != newField) && !result.contains(newField)) {
        result.add(newField);
      }
    }
    Iterator<RowsetSource> m = selectQuery.getFooterText().iterator();
    while (m.hasNext()) {
      RowsetSource newText = m.next();
      if (null == newText) {
        Assert.assertTrue(false);
      } else {
        ColumnDefinition newField = newText.getColumn();
        if ((null != newField) && !result.contains(newField)) {
          result.add(newField);
        }
      }
    }
    Iterator<ColumnDefinition> k = selectQuery.getDetailText().iterator();
    while (k.hasNext()) {
      ColumnDefinition newField = k.next();
      if ((null != newField) && !result.contains(newField)) {
        result.add(newField);
      }
    }

    // extract fields from the 2 criteria nodes
    AndCriteria.addCriteriaFields(selectQuery.getFormat(), result, extended);
    AndCriteria.addCriteriaFields(selectQuery.getStyle(), result, extended);

    // The notes collection is included only when filterOnly is true, despite the name.
    if (filterOnly) {
      k = selectQuery.getNotes().iterator();
      while (k.hasNext()) {
        ColumnDefinition newField = k.next();
        if ((null != newField) && !result.contains(newField)) {
          result.add(newField);
        }
      }
    }
    if (extended) {
      // for parameter objects, add the values they refer to
      Iterator<FilterFactory> n = selectQuery.getLabel().iterator();
      while (n.hasNext()) {
        FilterFactory parmConstraint = n.next();
        if (null == parmConstraint) {
          Assert.assertTrue(false);
          continue;
        }
        ColumnValue newParm = parmConstraint.getValue();
        if ((null != newParm) && !result.contains(newParm)) {
          result.add(newParm);
        }
      }
    }
    return result;
  }

  /**
   * Populates a list of all the fields in a query.
   * It recurses if there is a joins tree.
   *
   * @param selectQuery A query context for the collection site, may be null.
   * @param extendTree Whether to include linked fields as well.
   */
  public static List collectColumns(QueryContext selectQuery, boolean extendTree)
      throws QueryEngineException {
    List result = new ArrayList();
    // A null context gives an empty list rather than an error.
    if (null == selectQuery) {
      return result;
    }

    // Takes the notes but no parameter values, and flattens each item to its single-field
    // references.
    Iterator<ColumnDefinition> i = collectParts(selectQuery, true, false).iterator();
    while (i.hasNext()) {
      ColumnDefinition curCol = i.next();
      if (null == curCol) {
        Assert.assertTrue(false);
        continue;
      }
      SelectQuery.collectInto(curCol, result);
    }
    // Now recurse down into the join tree
    // and add those fields.
    if (extendTree) {
      QueryDefinition joinTree = selectQuery.getSource();
      if (null != joinTree) {
        JoinItem.collectFields(joinTree, result, SideOfNode.bothSides);
      }
    }
    return result;
  }
  
  /**
   * Collects all the single-field references for this item, no matter type.
   * 
   * @param newItem ColumnDefinition subtype item from the query.
   * @param state Accumulator for the fields added to.
   */
  static void collectInto(ColumnDefinition newItem, List state) {
    if (null == newItem) {
      return;
    }
    // Kinds 1 to 4 are handled. Kind 3 recurses into its target, so nested formulas are flattened
    // to fields. Duplicates are skipped in every case.
    switch (newItem.getKind().getValue()) { 
      case 1:
        FieldRef newField = ((ColumnExpression) newItem).getField();
        if (null != newField && !state.contains(newField)) {
          state.add(newField);
        }
        break;
      case 2:
        // skip duplicate field references
        Iterator<FieldRef> i = ((LiteralItem) newItem).getFields().iterator();
        while (i.hasNext()) {
          FieldRef curRef = i.next();
          if (null != curRef && !state.contains(curRef)) {
            state.add(curRef);
          }
        }
        break;
      case 3:
        ColumnDefinition curFormula = ((FieldFactory) newItem).getTarget();
        if (null != curFormula) {
          SelectQuery.collectInto(curFormula, state);
        }
        break;
      case 4:
        FieldRef paramField = ((ColumnValue)newItem).getField();
        if (null != paramField && !state.contains(paramField)) {
          state.add(paramField);
        }
        break;
      default:
        Assert.assertTrue(false);
    } // end switch
  }
  
  /**
   * Get the alias for this query, if any.
   *
   * @returns Potentially empty or null string.
   */
  String getAlias() {
    return alias;
  }

  /**
   * Sets the query alias.
   *
   * @param name Name to assign as an alias.
   */
  void setAlias(String name) {
    alias = name;
  }
  
  /**
   * Registers this query and all the items it uses with the visitor.
   *
   * @param visitor DependencyTracker to register onto.
   */
  public void acceptVisitor(Object visitor) throws SaveLoadException, ArchiveException, QueryEngineException {
    DependencyTracker myDeps = (DependencyTracker)visitor;

    boolean extendTree = true;
    boolean onlyFilters = true;
    List allItems = collectParts(this, onlyFilters, extendTree);
    // Links are added without removing duplicates, after the parts gathered above.
    if (null != links) {
      allItems.addAll(links);
    }
    // first, add this item
    myDeps.addLinkedItem(this);

    // then register the items it uses
    myDeps.registerAll(this, allItems);
  }

  /**
   * Writes this query to the stream of the given tracker.
   */
  public synchronized void writeTo(Object tracker) throws SaveLoadException, ArchiveException, QueryEngineException {
    DependencyTracker deps = (DependencyTracker)tracker;
    ITslvOutputRecordArchive outStream = deps.getOwner();

    // The write order below must match readFields exactly: select, joins, having, order,
    // parameters, the two criteria, links, distinct flag, then options.
    outStream.startRecord(QueryConstants.RECORD_KEY, 2304, 4, deps.indexOf(this));

    QueryConstants.writeValue(selectCriteria, deps, QueryConstants.SELECT_CRITERIA_KEY, "Field");
    QueryConstants.writeList(groupCriteria, deps, QueryConstants.JOIN_COUNT_KEY, false);

    QueryConstants.writeValue(havingCriteria, deps, QueryConstants.HAVING_KEY, "Field");
    QueryConstants.writeValue(orderCriteria, deps, QueryConstants.ORDER_KEY, "Field");
    QueryConstants.writeList(limitCriteria, deps, QueryConstants.PARAMETER_COUNT_KEY, false);

    AndCriteria.writeCriteria(firstSource, deps, QueryConstants.FIRST_SOURCE_KEY);
    AndCriteria.writeCriteria(secondSource, deps, QueryConstants.SECOND_SOURCE_KEY);

    // The join tree is never written, so a query saved with a join tree would lose it.
    Assert.assertTrue(null == joinTree);    

    QueryConstants.writeValue(links, deps, QueryConstants.LINKS_KEY, "Link");

    // write out query properties
    outStream.storeBoolean("SelectDistinctRecords", options.distinctRecords);
    options.write(deps);

    outStream.endRecord();
  }
  
  /**
   * Read a SelectQuery stream
   *
   * @param session QuerySession instance to use in creating the object.
   * @param loadContext Current context of the load.
   * @param inStream Stream at a position where the reader expects that record.
   * @throws SaveLoadException for any invalid data condition.
   * @throws ArchiveException for any stream I/O incompatibility.
   */
  static SelectQuery fromStream(QuerySession session, LoadContext loadContext, ITslvInputRecordArchive inStream)
      throws SaveLoadException, ArchiveException, QueryEngineException {

    SelectQuery newSelectQuery = new SelectQuery(session);
    newSelectQuery.readFields(loadContext, inStream);
    return newSelectQuery;
  }

  /**
   * Reads the contents of this query from the stream.
   *
   * @param loadContext Current context of the load.
   * @param inStream Stream to deserialize the object from.
   * @throws SaveLoadException for any invalid data condition.
   * @throws ArchiveException for any stream I/O incompatibility.
   */
  synchronized void readFields(LoadContext loadContext, ITslvInputRecordArchive inStream) throws SaveLoadException,
      ArchiveException, QueryEngineException {

    // The query is registered under its record id before its contents are read, so references read
    // later can resolve to it.
    loadContext.addItem(this, inStream.loadRecord(QueryConstants.RECORD_KEY).id);

    // traverse nested Stream objects
    getHeaderText();
    QueryConstants.readValue(selectCriteria, loadContext, inStream, QueryConstants.SELECT_CRITERIA_KEY, "Field");
    getFooterText();
    int nJoins = inStream.startCollection(QueryConstants.JOIN_COUNT_KEY);

    for (int i = 0; i < nJoins; i++) {
      JoinImpl tmpJoin = JoinImpl.read(session, loadContext, inStream);
      groupCriteria.add(tmpJoin);
    }
    inStream.skipRestOfCollection();
    
    getDetailText();
    QueryConstants.readValue(havingCriteria, loadContext, inStream, QueryConstants.HAVING_KEY, "Field");
    getNotes();
    QueryConstants.readValue(orderCriteria, loadContext, inStream, QueryConstants.ORDER_KEY, "Field");
    getLabel();
    int nBindings = inStream.startCollection(QueryConstants.PARAMETER_COUNT_KEY);

    for (int i = 0; i < nBindings; i++) {
      ParameterBinding curBinding = ParameterBinding.load(session, loadContext, inStream);
      limitCriteria.add(curBinding);
    }
    inStream.skipRestOfCollection();

    firstSource = AndCriteria.readCriteria(session, loadContext, inStream, QueryConstants.FIRST_SOURCE_KEY);
    secondSource = AndCriteria.readCriteria(session, loadContext, inStream, QueryConstants.SECOND_SOURCE_KEY);

    getCaption();
    QueryConstants.readValue(links, loadContext, inStream, QueryConstants.LINKS_KEY, "Link");
    
    // read in query properties
    options.distinctRecords = inStream.loadBoolean("SelectDistinctRecords");
    options.read(loadContext, inStream);

    inStream.skipRestOfRecord();
  }
  
  /**
   * Whether this query can ever be executed in isolation.
   * 
   * @return always false.
   */
  public boolean isIndependent() {
    // A select query always needs an enclosing context to run.
    return false;
  }
  
  /**
   * Callback when a query within the definition has been built & compiled.
   *
   * @param reused Set to true if an instance from the cache was used, false if it was not.
   */
  public void onBuilt(boolean reused) {
    // nothing to do
  }
}
