/*
 * Turns a query description (tables, links, fields, summaries, sorts, group fields, parameter
 * values, ranges and options) into a tree of query blocks held in rootNode. buildQueryWithLinks
 * first splits the tables into join groups through a join graph, settles each group's join tree
 * with dependency graphs and hands each group to buildJoinTree, which returns the new root. Only
 * after that tree exists does it place each field, summary, sort, group field, parameter value and
 * range on the block that the findNodeFor* lookups return. Those lookups walk rootNode, so they
 * return null until a build has produced a root. When link parameters are asked for, links between
 * tables of a parent and a descendant block become external join text and a parameterised range.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class QueryBuilder extends QEBase{


   /**
    * Root of the block tree; null until a join group has been built, and left untouched by a build
    * that finds no tables. hasNoRootNode, hasChildNodes and the find methods check for null before
    * using it. A new build does not reset it: the current value is passed into buildJoinTree.
    */
   protected QueryBlock rootNode = null;
   public QueryBuilder(final Session session){
      super(session);    
   }
   /**
    * Same build with the cross-block link step switched off, so links between different blocks add
    * no external joins or link parameters.
    */
   void buildQuery(final IQueryInfo info) throws QueryEngineException{
      buildQueryWithLinks(info, false);
   }
   /**
    * The order of steps matters. Fields can only be placed once the join tree exists.
    * collectLinkFields and updateOuterJoinFlags run after the plain and blob fields and before
    * summaries, sorts and group fields. prepareRangeFields runs after the record range is placed
    * and before the group range. A null info throws NullPointerException, and an empty table list
    * returns at once.
    */
   void buildQueryWithLinks(final IQueryInfo info, final boolean addLinkParameters) throws QueryEngineException{
      if (info == null){
         throw new NullPointerException();
      }
      // The tables the query touches; each one must end up in exactly one join group for the outer
      // loop below to finish.
      final List allTables = QueryInfo.collectTables(info, false);
      if (allTables.isEmpty()){
         return;
      }
      final ICollectionBase fields = info.getLinks();
      // Grouping is checked only after the tree exists, because a grouped query is refused when
      // the finished root does not support a native range.
      final boolean hasProjectionFields = !info.getGroupFields().isEmpty();
      final JoinGraph g = new JoinGraph(this.session);
      g.addJoins(fields, allTables);
      // Tables not yet claimed by a join group. Each pass of the outer loop claims the tables of
      // one group, and the loop ends when none are left.
      final SortedSet tablesLeft = new TreeSet();
      tablesLeft.addAll(allTables);
      while (!tablesLeft.isEmpty()){
         // A null group, or a group with no table set, is treated as an internal error rather than
         // skipped.
         final JoinNodeTables groupInfo = g.findGroup(tablesLeft);
         if (groupInfo == null){
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
         }
         final IJoinNode joinTree = groupInfo.getJoinNode();
         final SortedSet tables = groupInfo.getTables();
         if (tables == null){
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
         }
         // Only tables still unclaimed move into this group, so a table that an earlier group
         // already took stays with that group.
         final SortedSet tablesInJoinTree = new TreeSet();
         final Iterator iter = tables.iterator();
         while (iter.hasNext()){
            final ITable t = (ITable)iter.next();
            if (tablesLeft.contains(t)){
               tablesLeft.remove(t);
               tablesInJoinTree.add(t);
            }
         }
         // Stays null when the group has no join tree. The assertion below then fails and
         // rebuildJoins receives null.
         IJoinNode baseGroup = null;
         if (joinTree != null){
            // Starts at the group's size, so a first pass that adds no tables ends the loop at
            // once.
            long oldSize = tablesInJoinTree.size();
            boolean hasMoreTables = true;
            // Repeat until the set of tables in the join tree stops changing
            while (hasMoreTables){

               IJoinNode clonedJoins = null;
               try{
                  // Each pass builds its dependency groups on a fresh clone. joinTree itself is
                  // handed only to applyEnforcedTypes.
                  clonedJoins = (IJoinNode)joinTree.clone();
               }catch (final CloneNotSupportedException e) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
               }
               final DependencyGraph dependencyGraph = new DependencyGraph(this.session, false);
               dependencyGraph.buildGroups(clonedJoins);
               dependencyGraph.processTables(tablesInJoinTree);
               dependencyGraph.expandGroup(tablesInJoinTree);
               // expandGroup and applyEnforcedTypes both receive tablesInJoinTree, and the loop
               // repeats while its size changes. For example, 3 tables growing to 4 cause another
               // pass, and a pass that stays at 4 ends the loop.
               final JoinBlockBuilder block = dependencyGraph.getGroup(dependencyGraph.findBestGroup(tablesInJoinTree));
               if (block == null){
                  throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");

               }
               final TreeSet tablesInBlock = new TreeSet();
               block.collectTables(tablesInBlock);
               dependencyGraph.applyEnforcedTypes(joinTree, tablesInBlock, tablesInJoinTree);
               if (tablesInJoinTree.size() == oldSize){
                  hasMoreTables = false;
               }
               else{
                  oldSize = tablesInJoinTree.size();
               }
               // Overwritten on every pass, so only the block from the last, stable pass is used
               // below.
               baseGroup = block.getJoinNode();
               if (!hasMoreTables){
                  if (baseGroup != null){
                     JoinNode.simplifyLinks(baseGroup);
                  }
                  else{



                     // A block without a join node is expected to hold a single pending table. A
                     // new join node from the session, with that table set on its left, becomes
                     // the base group.
                     final SortedSet pendingTables = block.getPendingTables();
                     CrystalAssert.assertTrue(pendingTables.size() == 1);
                     if (!pendingTables.isEmpty()){
                        final ITable lastTable = (ITable)pendingTables.first();
                        if (lastTable == null){
                           CrystalAssert.assertTrue(false);
                           throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
                        }
                        baseGroup = this.session.getJoinNode();
                        baseGroup.setLeftTable(lastTable);
                     }
                  }
               }
            }
         }
         CrystalAssert.assertTrue(baseGroup != null);

         final JoinGraph tmpGraph = new JoinGraph(this.session);
         // The group's tables are copied into a new set, and each is checked for null, before the
         // joins are rebuilt.
         SortedSet tablesForRebuild = new TreeSet();
         final Iterator tmpIterator = tablesInJoinTree.iterator();
         while (tmpIterator.hasNext()){
            final ITable t2 = (ITable)tmpIterator.next();
            if (t2 == null){
               CrystalAssert.assertTrue(false);
               throw new QueryEngineException(QueryEngineResources.getFactory(),"UnexpectedQueryEngineError");
            }
            tablesForRebuild.add(t2);
         }
         IJoinNode treeForRebuild = baseGroup;
         // Rebuilds from the full link collection, limited to this group's tables and built around
         // baseGroup. A null result is asserted and then skips the group, so its tables never
         // reach rootNode.
         final IJoinNode rebuiltJoinTree = tmpGraph.rebuildJoins(fields, tablesForRebuild, treeForRebuild);
         if (rebuiltJoinTree == null){
            CrystalAssert.assertTrue(false);
         }
         if (rebuiltJoinTree != null){
            // Unlike the first pass, this dependency graph is built with true. buildJoinTree takes
            // the current root and returns the root to keep.
            final DependencyGraph dependencyGraph2 = new DependencyGraph(this.session, true);
            dependencyGraph2.buildGroups(rebuiltJoinTree);
            dependencyGraph2.processTables(tablesInJoinTree);
            this.rootNode = dependencyGraph2.buildJoinTree(this.rootNode, tablesInJoinTree);
         }
      }
      allTables.clear();
      // Relies on at least one group having been built into rootNode.
      if (hasProjectionFields && !this.rootNode.supportsNativeRange()){
         throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidGroupByQuery");
      }
      this.rootNode.collectParameterValues();
      final ICollectionBase fieldsAndFunctions = info.getFields();
      // Memo and blob fields that belong to a constructed-command block are held back here and
      // added only after every other field of the query.
      final List blobFields = new ArrayList();
      IField field;
      QueryBlock node;
      // A null field, or one with no block, is asserted and skipped rather than failing the build.
      // Summaries, sorts, group fields and parameter values below follow the same pattern.
      for (final Object element : (Iterable)fieldsAndFunctions){
         field = (IField)element;
         if (field == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node = findNodeForField(field);
         if (node == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         // Only constructed-command blocks hold these types back. On every other block type they
         // are added in the same loop as the other fields.
         final ValueType valueType = field.getValueType();
         if (node.getQueryType() == QueryType.CONSTRUCTED_COMMAND
               && (valueType == ValueType.memoType || valueType == ValueType.blobType)){
            blobFields.add(field);
         }
         else{
            node.addField(field);
         }
      }
      for(int nField = 0, nSize = blobFields.size(); nField < nSize; nField++){
         field = (IField)blobFields.get(nField);
         if (field == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node = findNodeForField(field);
         if (node == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node.addField(field);
      }
      // Runs once every plain and blob field is in place, and before summaries, sorts and group
      // fields are added.
      this.rootNode.collectLinkFields();
      this.rootNode.updateOuterJoinFlags();
      for (final Object element : (Iterable)info.getSummaryFields()){
         field = (IField)element;
         if (field == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node = findNodeForField(field);
         if (node == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node.addSummaryField(field);
      }
      // Sorts are added in the order given, each with its own descending flag, on the block of its
      // field. A sort entry with no field is skipped.
      for (final Object element : (Iterable)info.getSortFields()){
         final ISortField sortField = (ISortField)element;
         if (sortField == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         final boolean direction = sortField.isDescending();
         field = sortField.getField();
         if (field == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node = findNodeForField(field);
         if (node == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node.addSortField(field, direction);
      }
      // Group fields become projection fields of their block. The earlier native-range check has
      // already refused grouped queries on a root that lacks it.
      for (final Object element : (Iterable)info.getGroupFields()){
         field = (IField)element;
         if (field == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node = findNodeForField(field);
         if (node == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         node.addProjectionField(field);
      }
      for (final Object element : (Iterable)info.getParameterValues()){
         IParameter parameter; final IParameterValue parameterInfo = (IParameterValue)element;
         if (parameterInfo == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         parameter = parameterInfo.getParameter();
         if (parameter == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         final CrystalValue value = parameterInfo.getValue();
         // A parameter whose table maps to no block falls back to rootNode. When the root is a
         // stored procedure, such a parameter is asserted and dropped instead.
         node = findNodeForField(parameter);
         if (node == null){
            if (this.rootNode.getQueryType() == QueryType.STORED_PROCEDURE){
               CrystalAssert.assertTrue(false);
               continue;
            }
            node = this.rootNode;
         }
         node.setParameterValue(parameter, value);
      }

      // Links between tables of different query blocks become external joins and parameters on the child block
      if (addLinkParameters){
         // For each link, the block that holds the other block as a descendant becomes parentNode,
         // and its field becomes paramField. The descendant becomes childNode, and its field
         // becomes linkField. Links inside one block, or with a field in no block, are skipped.
         // Links between unrelated blocks are asserted and skipped.
         final int count = fields.size();

         for(int linkNum = 0; linkNum < count; linkNum++){
            final ILink currentLink = (ILink)fields.get(linkNum);
            final IDatabaseField left = currentLink.getLeftField();
            final IDatabaseField right = currentLink.getRightField();
            final LinkOperator op = currentLink.getOperator();
            left.getFullName();
            right.getFullName();
            QueryBlock leftNode = null;
            QueryBlock rightNode = null;
            leftNode = findNodeForField(left);
            rightNode = findNodeForField(right);
            if (leftNode == null || rightNode == null || leftNode == rightNode){
               continue;
            }
            String connectionPrefix = null;
            String paramPrefix = null;
            String paramName = null;
            String joinExp = null;
            // Set when the link's right field lies in the parent, so every ordering operator below
            // is mirrored to keep the parent field on the left.
            boolean reversed = false;
            QueryBlock parentNode = null;
            QueryBlock childNode = null;
            IDatabaseField paramField = null;
            IDatabaseField linkField = null;
            if (leftNode.containsDescendant(rightNode)){
               parentNode = leftNode;
               childNode = rightNode;
               paramField = left;
               linkField = right;
            }
            else if (rightNode.containsDescendant(leftNode)){
               reversed = true;
               parentNode = rightNode;
               childNode = leftNode;
               paramField = right;
               linkField = left;
            }
            else{
               CrystalAssert.assertTrue(false);
               continue;
            }

            final String leftFullName = paramField.getFullName();
            final String rightFullName = linkField.getFullName();
            connectionPrefix = "";
            String connectionPrefixForParams = "";

            final Connection connForParams = childNode.getConnection();
            if (connForParams != null){
               connectionPrefixForParams = connForParams.getName();
            }
            final Connection connForJoin = parentNode.getConnection();
            if (connForJoin != null){
               connectionPrefix = connForJoin.getName();
            }


            // The parent's join text is the parent field, an operator, and then a placeholder
            // naming the child's connection and the child field. For example, parent field text P,
            // child field text K and child connection C give P={?C: K} for the case that appends
            // "=". The case that appends "<" unreversed appends ">" when reversed. A code outside
            // these cases adds no operator.
            joinExp = leftFullName;
            switch (op.getCode()){
            case 4:

               joinExp += "=";
               break;
            case 16:

               if (reversed){
                  joinExp += ">";
               }
               else{
                  joinExp += "<";
               }
               break;
            case 64:

               if (reversed){
                  joinExp += "<";
               }
               else{
                  joinExp += ">";
               }
               break;
            case 32:

               if (reversed){
                  joinExp += ">=";
               }
               else{
                  joinExp += "<=";
               }
               break;
            case 128:

               if (reversed){
                  joinExp += "<=";
               }
               else{
                  joinExp += ">=";
               }
               break;
            case 8:

               joinExp += "!=";
               break;
            }

            joinExp += "{?";
            joinExp += connectionPrefixForParams + ": ";
            joinExp += rightFullName;
            joinExp += "}";

            parentNode.addExternalJoin(joinExp);
            IRangeInfoNode oldNode = null;
            IRangeInfoNode oldSubtree = null;
            // Copies the child's current range before the new comparison is attached, so it can be
            // put back if the child cannot use a range limit.
            oldNode = childNode.getRangeInfoNode();
            if (oldNode != null){
               oldSubtree = RangeInfoNode.copyNode(oldNode);
            }
            ITable table = null;
            table = paramField.getTable();
            if (table == null){
               CrystalAssert.assertTrue(false);
               continue;
            }
            // The parameter is named from the parent's connection and the parent field. For
            // example, connection C and field text P give "C: P". It takes the parent field's
            // type, attributes, kind, precision and size.
            paramPrefix = connectionPrefix + ": ";
            paramName = paramPrefix + leftFullName;
            final FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.valueType = paramField.getValueType();
            fieldInfo.attributes = paramField.getAttributes();
            fieldInfo.kind = paramField.getFieldKind();
            fieldInfo.precision = paramField.getPrecision();
            fieldInfo.size = paramField.getFieldSize();
            final Parameter newParameter = new Parameter(this.session, table, fieldInfo);
            newParameter.setName(paramName);
            final IRangeInfoNode newRangeInfo = this.session.getRangeInfoNode();
            // Read from the child field's side, so it mirrors the operator in the parent's join
            // text. Unreversed, the case that put "<" after the parent field gives GREATER here.
            // Codes not listed keep EQUAL.
            RangeOperator op2 = RangeOperator.EQUAL;
            switch (op.getCode()){
            case 4:

               op2 = RangeOperator.EQUAL;
               break;
            case 8:

               op2 = RangeOperator.NOT_EQUAL;
               break;
            case 16:

               if (reversed){
                  op2 = RangeOperator.LESS;
               }
               else{
                  op2 = RangeOperator.GREATER;
               }
               break;
            case 64:

               if (reversed){
                  op2 = RangeOperator.GREATER;
               }
               else{
                  op2 = RangeOperator.LESS;
               }
               break;
            case 32:

               if (reversed){
                  op2 = RangeOperator.LESS_EQUAL;
               }
               else{
                  op2 = RangeOperator.GREATER_EQUAL;
               }
               break;
            case 128:

               if (reversed){
                  op2 = RangeOperator.GREATER_EQUAL;
               }
               else{
                  op2 = RangeOperator.LESS_EQUAL;
               }
               break;
            }
            final ParameterInfoValue paramValue = ParameterInfoValue.of(newParameter);
            // The new range node compares the child-side linkField with the new parameter, using
            // op2.
            newRangeInfo.setField(linkField);
            newRangeInfo.setValue(paramValue);
            newRangeInfo.setNodeType(RangeNodeType.CASE);
            newRangeInfo.setOperator(op2);

            if (oldNode == null){
               childNode.setRangeInfo(newRangeInfo);
            }
            else{
               // An existing child range gets the comparison joined to it by AND; it is not
               // replaced.
               oldNode.addAndNode(newRangeInfo);
            }

            // When the child cannot apply a range limit, its range is set back to the copy taken
            // earlier, which is null if it had none. The condition is instead written as join text
            // on the child: the child field, the mirrored operator, then a placeholder naming the
            // parent's connection and the parent field. For example, P<{?C: K} on the parent pairs
            // with K>{?C: P} on the child.
            if (!childNode.canUseRangeLimit()){
               childNode.setRangeInfo(oldSubtree);

               joinExp = rightFullName;
               switch (op.getCode()){
               case 4:

                  joinExp += "=";
                  break;
               case 16:

                  if (reversed){
                     joinExp += "<";
                  }
                  else{
                     joinExp += ">";
                  }
                  break;
               case 64:

                  if (reversed){
                     joinExp += ">";
                  }
                  else{
                     joinExp += "<";
                  }
                  break;
               case 32:

                  if (reversed){
                     joinExp += "<=";
                  }
                  else{
                     joinExp += ">=";
                  }
                  break;
               case 128:

                  if (reversed){
                     joinExp += ">=";
                  }
                  else{
                     joinExp += "<=";
                  }
                  break;
               case 8:

                  joinExp += "!=";
                  break;
               }

               joinExp += "{?";
               joinExp += connectionPrefix + ": ";
               joinExp += leftFullName;
               joinExp += "}";

               childNode.addExternalJoin(joinExp);
            }
         }
      }
      // The whole record range goes to the one block that all its fields map to. Failing that, an
      // AND range is split, and each child range that maps to a single block is ANDed onto that
      // block's range. Child ranges that span blocks, and non-AND ranges that span blocks, are
      // dropped.
      final IRangeInfoNode rangeInfoNode = info.getRangeNode();
      if (rangeInfoNode != null){
         QueryBlock block = null;
         block = findNodeForRangeInfo(rangeInfoNode);
         if (block != null){
            block.setRangeInfo(RangeInfoNode.copyNode(rangeInfoNode));
         }
         else if (rangeInfoNode.getNodeType() == RangeNodeType.AND){
            for (final Object element : (Iterable)rangeInfoNode.getChildren()){
               final IRangeInfoNode eachRangeInfo = (IRangeInfoNode)element;
               CrystalAssert.assertTrue(eachRangeInfo != null);
               block = findNodeForRangeInfo(eachRangeInfo);
               if (block != null){
                  final IRangeInfoNode copiedRangeInfoNode = RangeInfoNode.copyNode(eachRangeInfo);
                  final IRangeInfoNode oldRangeInfo = block.getRangeInfoNode();
                  if (oldRangeInfo == null){
                     block.setRangeInfo(copiedRangeInfoNode);
                  }
                  else{
                     oldRangeInfo.addAndNode(copiedRangeInfoNode);
                  }
               }
            }
         }
      }
      this.rootNode.prepareRangeFields();
      // Unlike the record range, a group range that spans blocks is not split; it throws.
      final IRangeInfoNode groupRangeInfo = info.getGroupRangeNode();
      if (groupRangeInfo != null){
         final QueryBlock child = findNodeForRangeInfo(groupRangeInfo);
         if (child == null){
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                  "RangeInfoUsesFieldsFromMultipleQueries");
         }
         child.setRangeInfoSource(RangeInfoNode.copyNode(groupRangeInfo));
      }
      final QueryOptions info_options = info.getQueryOptions();
      // Options are applied from the root down. lockRows is then copied onto the root's own
      // options as a separate step.
      this.rootNode.applyQueryOptions(info_options);
      this.rootNode.getQueryOptions().lockRows = info_options.lockRows;
   }

   QueryBlock getRootNode(){
      return this.rootNode;
   }

   boolean hasNoRootNode(){
      return (this.rootNode == null);
   }

   /**
    * False both when nothing has been built and when the root has no child blocks.
    */
   boolean hasChildNodes(){
      if (this.rootNode == null){
         return false;
      }
      return !this.rootNode.getChildren().isEmpty();
   }
   /**
    * Depth-first search, starting at currentNode or at rootNode when currentNode is null, for a
    * block whose connection is the same object (compared by reference). A matching block is
    * returned before its children are searched, and earlier children are searched before later
    * ones.
    */
   QueryBlock findNodeForConnection(final IConnection connection, QueryBlock currentNode){
      if (this.rootNode == null){
         return null;
      }
      if (currentNode == null){
         currentNode = this.rootNode;
      }
      if (currentNode.getConnection() == connection){
         return currentNode;
      }
      final Iterator iter = currentNode.getChildren().iterator();
      while (iter.hasNext()){
         final QueryBlock child = (QueryBlock)iter.next();
         if (child == null){
            CrystalAssert.assertTrue(false);
            continue;
         }
         final QueryBlock result = findNodeForConnection(connection, child);
         if (result != null){
            return result;
         }
      }
      return null;
   }
   QueryBlock findNodeForTable(final ITable table){
      if (this.rootNode == null){
         return null;
      }
      return this.rootNode.findBlockForTable(table);
   }

   /**
    * Finds a field's block by its kind code, and the cast in each case fixes which interface the
    * field must implement. Table-bound fields are looked up by their table and expression fields
    * by their connection. A summary field recurses on the field it summarizes, so nested summaries
    * are followed down to a base field. An unknown code is asserted and gives null.
    */
   QueryBlock findNodeForField(final IField field){
      if (field == null){
         return null;
      }
      switch (field.getFieldKind().getCode()){
      case 4:

         return findNodeForTable(((IParameter)field).getTable());
      case 3:

         return findNodeForField(((ISummaryField)field).getSummarizedField());
      case 1:

         return findNodeForTable(((IDatabaseField)field).getTable());
      case 2:

         return findNodeForConnection(((IExpressionField)field).getConnection(), null);
      default:

         CrystalAssert.assertTrue(false);
         return null;
      }
   }

   /**
    * Returns a block only when the range's fields agree on one. For example, fields in blocks A,
    * A, B give null, and a range with no fields gives null. A field with no block that comes
    * before the first mapped field is passed over: blocks [none, A] give A, but [A, none] give
    * null.
    */
   QueryBlock findNodeForRangeInfo(final IRangeInfoNode rangeInfo){
      if (rangeInfo == null){
         return null;
      }
      final List fields = new ArrayList();
      RangeInfoNode.collectFields(rangeInfo, fields, false);
      if (fields.size() == 0){
         return null;
      }
      QueryBlock result = null;
      final Iterator iterator = fields.iterator();
      while (iterator.hasNext()){
         final IField f = (IField)iterator.next();
         final QueryBlock otherNode = findNodeForField(f);
         if (result == null){
            result = otherNode;
         }
         else if (result != otherNode){
            result = null;
            break;
         }
      }
      return result;
   }
}
