/*
 * Turns a QueryContext into a tree of QueryAdapter nodes rooted at rootNode. build groups the
 * context's columns into join segments with JoinPlanner, builds one definition per segment through
 * QueryBuilder and merges each into the tree. It then hands every target, filter, sort, group,
 * field value, limit and sort spec to the node owning its fields. The find methods map a field or
 * criteria tree to that node by walking the tree, so they return null while rootNode is null.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.NamedCollection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class QueryBuilder2 extends QueryBase
{
  protected QueryAdapter rootNode = null;

  public QueryBuilder2(QuerySession session)
  {
    super(session);
  }

  void build(QueryContext context)
    throws QueryEngineException
  {
    if (context == null)
    {
      throw new NullPointerException();
    }

    // With no columns, build returns before creating any node, so rootNode stays null and isEmpty2
    // reports true.
    List columns = SelectQuery.collectColumns(context, false);
    if (columns.isEmpty()) return;
    NamedCollection groupText = context.getCaption();
    // A non-empty group-by list requires the finished root to be pass-through; that is checked
    // once all segments are merged.
    boolean bSummary = !context.getDetailText().isEmpty();

    JoinPlanner root = new JoinPlanner(this.session);
    root.addJoins(groupText, columns);

    List outstanding = new ArrayList();
    outstanding.addAll(columns);
    // Each pass removes one segment's tables from outstanding; a segment that cannot be found
    // stops the build with an exception.
    while (!outstanding.isEmpty())
    {
      JoinSegment segment = root.findGroup(outstanding);
      if (segment == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }
      QueryDefinition definition = segment.getDefinition();
      List table = segment.getTables();
      if (table == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }

      List columnsHandled = new ArrayList();
      Iterator it = table.iterator();
      while (it.hasNext())
      {
        FieldRef ref = (FieldRef) it.next();
        // Only tables still outstanding are taken, so a table already claimed by an earlier
        // segment is not taken again at this step.
        if (outstanding.contains(ref))
        {
          outstanding.remove(ref);
          columnsHandled.add(ref);
        }
      }
      QueryDefinition join = null;
      if (definition != null)
      {
        long columnsSeen = columnsHandled.size();
        boolean more = true;
        // expand the handled tables until a pass adds no more of them
        while (more)
        {
          Object tailNode = null;
          QueryDefinition copy;
          try
          {
            // Each pass works on a fresh clone, so the segment's own definition is not changed by
            // QueryBuilder.
            copy = (QueryDefinition) definition.clone();
          }
          catch (CloneNotSupportedException e)
          {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
          }

          QueryBuilder qb = new QueryBuilder(this.session, false);
          qb.setDefinition(copy);
          qb.addTables(columnsHandled);

          qb.resolveTables(columnsHandled);

          SubQueryNode wrapper = qb.buildNode(qb.findLinks(columnsHandled));
          if (wrapper == null)
          {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
          }

          qb.expandTables(definition, wrapper.getSourceColumns(), columnsHandled);
          // Example: two handled tables grown to three by expandTables set columnsSeen to 3 and
          // run another pass; a pass that leaves three ends the growth.
          if (columnsHandled.size() == columnsSeen)
          {
            more = false;
          }
          else
          {
            columnsSeen = columnsHandled.size();
          }

          join = wrapper.getParentNode();
          // Once growth stops, every continue below ends the loop because more is false. That last
          // pass decides join: the wrapper's parent node if it has one, otherwise a sort
          // definition on its single matched column, otherwise null.
          if (more) continue;
          if (join != null)
          {
            Definitions.prepare(join);
            continue;
          }
          List fields = wrapper.getMatchedColumns();
          com.dranetor.reports.common.assertions.Assert.assertTrue(fields.size() == 1);
          // No matched column leaves join null, so this segment is skipped below without being
          // merged.
          if (fields.isEmpty())
          {
            continue;
          }

          FieldRef field = (FieldRef) fields.get(0);
          if (field == null)
          {
            com.dranetor.reports.common.assertions.Assert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), 
              "UnexpectedQueryEngineError");
          }
          QueryDefinition sort = this.session.createSortFactory();
          sort.setSort(field);
          join = sort;
        }

      }

      com.dranetor.reports.common.assertions.Assert.assertTrue(join != null);
      // A segment without a definition also reaches here with join null; its tables were already
      // removed from outstanding and get no node.
      if (join == null) continue;
      QueryBuilder qb = new QueryBuilder(this.session, true);
      qb.setDefinition(join);
      qb.addTables(columnsHandled);
      // rootNode starts null; each merge replaces it with the result of mergeInto.
      this.rootNode = qb.mergeInto(this.rootNode, columnsHandled);
    }
    columns.clear();

    if ((bSummary) && (!this.rootNode.isPassThrough()))
    {
      throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidGroupByQuery");
    }
    this.rootNode.populateRows();

    NamedCollection textColumns = context.getHeaderText();
    List temp = new ArrayList();
    Iterator it = textColumns.iterator();
    while (it.hasNext())
    {
      ColumnDefinition ds = (ColumnDefinition) it.next();
      if (ds == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
      }
      else
      {
        QueryAdapter owner = findNodeForField(ds);
        if (owner == null)
        {
          com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        }
        else
        {
          ValueType type = ds.getValueType();
          // these value types are added only after all other targets
          if ((owner.getResultType() == QueryType.SEQUENTIAL_FETCH) && ((
            (type == ValueType.MEMO) || (type == ValueType.BLOB))))
          {
            temp.add(ds);
          }
          else
            owner.addTarget(ds);
        }
      }
    }

    // Second pass for the deferred MEMO and BLOB columns; the owner is looked up again for each
    // one.
    it = temp.iterator();
    while (it.hasNext())
    {
      ColumnDefinition ds = (ColumnDefinition) it.next();
      if (ds == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
      }
      else
      {
        QueryAdapter owner = findNodeForField(ds);
        if (owner == null)
        {
          com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        }
        else
        {
          owner.addTarget(ds);
        }
      }
    }

    // Bindings and links are resolved once every target is in place, and before filters, sorts and
    // groups are attached.
    this.rootNode.collectBindings();
    this.rootNode.resolveLinks();

    // Each note column becomes a filter on the node that owns it; a column with no owner only
    // trips the assertion.
    it = context.getNotes().iterator();
    while (it.hasNext())
    {
      ColumnDefinition ds = (ColumnDefinition) it.next();
      if (ds == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
      }
      else
      {
        QueryAdapter owner = findNodeForField(ds);
        if (owner == null)
        {
          com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        }
        else
          owner.addFilter(ds);
      }
    }
    it = context.getFooterText().iterator();
    while (it.hasNext())
    {
      RowsetSource boundField = (RowsetSource) it.next();
      if (boundField == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
      }
      else
      {
        boolean descending = boundField.isDescending();
        ColumnDefinition ds = boundField.getSortField();
        if (ds == null)
        {
          com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        }
        else
        {
          QueryAdapter owner = findNodeForField(ds);
          if (owner == null)
          {
            com.dranetor.reports.common.assertions.Assert.assertTrue(false);
          }
          else
            owner.addOrderBy(ds, descending);
        }
      }
    }
    it = context.getDetailText().iterator();
    while (it.hasNext())
    {
      ColumnDefinition ds = (ColumnDefinition) it.next();
      if (ds == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
      }
      else
      {
        QueryAdapter owner = findNodeForField(ds);
        if (owner == null)
        {
          com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        }
        else
          owner.addGroupBy(ds);
      }
    }
    it = context.getLabel().iterator();
    while (it.hasNext())
    {
      FilterFactory item = (FilterFactory) it.next();
      if (item == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
      }
      else
      {
        QueryField field = item.getField();
        if (field == null)
        {
          com.dranetor.reports.common.assertions.Assert.assertTrue(false);
        }
        else
        {
          CrystalValue value = item.getValue();

          // A field with no owning node falls back to the root, unless the root takes no
          // parameters, in which case the item is skipped.
          QueryAdapter owner = findNodeForField(field);
          if (owner == null)
          {
            if (this.rootNode.getResultType() == QueryType.NO_PARAMETERS)
            {
              com.dranetor.reports.common.assertions.Assert.assertTrue(false);
              continue;
            }
            owner = this.rootNode;
          }

          owner.setFieldValue(field, value);
        }
      }
    }
    CriteriaNode summaryFields = context.getFormat();
    if (summaryFields != null)
    {
      // When every criteria field belongs to one node, a copy of the whole tree becomes that
      // node's limits.
      QueryAdapter owner = findNodeForRangeInfo(summaryFields);
      if (owner != null)
      {
        CriteriaNode node = AndCriteria.copyNode(summaryFields);
        owner.setLimits(node);
      }
      else if (summaryFields.getQuery() == CriteriaOperator.TYPE_AND)
      {
        // Otherwise a top-level AND is split: each conjunct goes to the node owning all its
        // fields, and conjuncts spanning nodes are dropped. Example: A.x > 1 AND B.y < 2 puts A.x
        // > 1 on A's node and B.y < 2 on B's. A tree that is not an AND and spans nodes applies no
        // limits.
        it = summaryFields.getCriteria().iterator();
        while (it.hasNext())
        {
          CriteriaNode node = (CriteriaNode) it.next();
          com.dranetor.reports.common.assertions.Assert.assertTrue(node != null);
          QueryAdapter parentNode = findNodeForRangeInfo(node);
          if (parentNode == null) continue;
          CriteriaNode newNode = AndCriteria.copyNode(node);
          CriteriaNode oldNode = parentNode.getLimits();
          if (oldNode == null)
          {
            parentNode.setLimits(newNode);
          }
          else
          {
            // A node that already has limits takes the copy through copyFrom rather than through
            // setLimits.
            oldNode.copyFrom(newNode);
          }
        }
      }
    }
    this.rootNode.updateCacheState();
    summaryFields = context.getStyle();
    if (summaryFields != null)
    {
      // Unlike limits, the sort spec is never split: fields from more than one node, or no field
      // references at all, throw RangeInfoUsesFieldsFromMultipleQueries.
      QueryAdapter owner = findNodeForRangeInfo(summaryFields);
      if (owner == null)
      {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "RangeInfoUsesFieldsFromMultipleQueries");
      }
      CriteriaNode node = AndCriteria.copyNode(summaryFields);
      owner.setSortSpec(node);
    }
    OptionsBlock baseOpts = context.getLayout();
    // Options are applied down the tree first; the base settings object is then assigned to the
    // root's own options.
    this.rootNode.applyOptions(baseOpts);
    this.rootNode.getOptions().settings = baseOpts.settings;
  }

  QueryAdapter getRootNode()
  {
    return this.rootNode;
  }

  boolean isEmpty2()
  {
    return this.rootNode == null;
  }

  boolean hasChildren()
  {
    if (this.rootNode == null)
    {
      return false;
    }
    return !this.rootNode.getChildren().isEmpty();
  }

  /**
   * Depth-first, visiting a parent before its children, matching the node whose engine is the same
   * object as table. A null root starts the search at rootNode, and no match gives null.
   */
  QueryAdapter findNode(ColumnGroup table, QueryAdapter root)
  {
    if (this.rootNode == null)
    {
      return null;
    }
    if (root == null)
    {
      root = this.rootNode;
    }

    if (root.getEngine() == table)
    {
      return root;
    }
    Iterator it = root.getChildren().iterator();
    while (it.hasNext())
    {
      QueryAdapter child = (QueryAdapter) it.next();
      if (child == null)
      {
        com.dranetor.reports.common.assertions.Assert.assertTrue(false);
      }
      else
      {
        QueryAdapter result = findNode(table, child);
        if (result != null)
        {
          return result;
        }
      }
    }
    return null;
  }

  QueryAdapter findNodeForTable(FieldRef table)
  {
    if (this.rootNode == null)
    {
      return null;
    }
    return this.rootNode.findNodeFor(table);
  }

  /**
   * Chooses the lookup by the field's kind code and casts to match. Code 4 uses the QueryField's
   * definition table, 3 recurses on the FieldFactory's parent, 1 uses the ColumnExpression's table
   * and 2 searches by the LiteralItem's data source. Any other code trips the assertion and
   * returns null.
   */
  QueryAdapter findNodeForField(ColumnDefinition field)
  {
    if (field == null)
    {
      return null;
    }

    switch (field.getTable().getKindCode())
    {
    case 4:
      return findNodeForTable(((QueryField) field).getDefinition());
    case 3:
      return findNodeForField(((FieldFactory) field).getParent());
    case 1:
      return findNodeForTable(((ColumnExpression) field).getTable2());
    case 2:
      return findNode(((LiteralItem) field).getDataSource(), null);
    }
    com.dranetor.reports.common.assertions.Assert.assertTrue(false);
    return null;
  }

  /**
   * Returns null when the tree has no field references or when they map to different nodes.
   */
  QueryAdapter findNodeForRangeInfo(CriteriaNode node)
  {
    if (node == null)
    {
      return null;
    }

    List criteria = new ArrayList();
    AndCriteria.collectFieldRefs(node, criteria, false);
    if (criteria.size() == 0)
    {
      return null;
    }

    // all fields must belong to the same node, otherwise there is no owner
    QueryAdapter owner = null;
    Iterator it = criteria.iterator();
    while (it.hasNext())
    {
      ColumnDefinition ds = (ColumnDefinition) it.next();
      QueryAdapter that = findNodeForField(ds);
      if (owner == null)
      {
        owner = that;
      }
      else if (owner != that)
      {
        return null;
      }
    }

    return owner;
  }
}
