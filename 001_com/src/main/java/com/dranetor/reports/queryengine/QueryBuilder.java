package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfoValue;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * QueryBuilder - Analyzes an incoming query and builds the QueryTree
 */
class QueryBuilder
        extends QEBase
{
   protected QueryPlan rootNode = null;

   /**
    * Construct a QueryBuilder object.
    * @param session Session object
    */
   public QueryBuilder(Session session)
   {
      super(session);
   }

   /**
    * Analyze the query and build the QueryTree.
    * @param query
    * @throws QueryEngineException
    */
   void buildQuery(IQueryInfo query, boolean throwExceptionIfOuterJoin)
         throws QueryEngineException
   {
      this.buildQueryWithLinks(query, throwExceptionIfOuterJoin, false);
   }


   void buildQueryWithLinks(IQueryInfo query, boolean throwExceptionIfOuterJoin, boolean buildLinkRanges)
         throws QueryEngineException
   {
      if (query == null)
      {
         throw new NullPointerException();
      }

      List tables = QueryInfo.collectTables(query, false);
      if(tables.isEmpty())
      {
         // No tables: there is nothing to build.
         return;
      }
      Collection links = query.getLinks();
      boolean hasSelectFields = ! query.getSelectFields().isEmpty();

      // step 1: build JoinGraph

      JoinGraph joinGraph = new JoinGraph(session);
      joinGraph.addJoins(links, tables);

      // Tables are handed out to join candidates until the set is empty. Each pass removes at
      // least the candidate's tables that are still pending, so tables are never assigned twice.
      SortedSet tables2 = new TreeSet();
      tables2.addAll(tables);

      while (!tables2.isEmpty())
      {
         // step 2: build join tree
         // (convert cyclic join graph to JoinTree)

         JoinCandidate joinCandidate = joinGraph.findGroup(tables2);
         if (joinCandidate == null)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000656", "",
                  QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
         }
         IJoinNode joinTree = joinCandidate.getJoinNode();
         SortedSet candTables = joinCandidate.getTables();
         if (candTables == null)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException("JRC00000657", "",
                  QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
         }

         // Only tables still pending go into this candidate, because a candidate may include
         // tables an earlier pass already placed.
         SortedSet candTables2 = new TreeSet();
         for (Iterator i = candTables.iterator(); i.hasNext();)
         {
            ITable table = (ITable)i.next();
            if (tables2.contains(table))
            {
               tables2.remove(table);
               candTables2.add(table);
            }
         }

         //--------------------------------------------------------------------
         // step 3: compute JoinDependencies
         //--------------------------------------------------------------------

         IJoinNode jtrsTree = null;
         if (joinTree != null)
         {
            // The dependency rules repeat until applyDependencies leaves the table count
            // unchanged, which marks a fixed point. The count is then reset after every pass that
            // changes it.
            long prevNumTables = candTables2.size();
            boolean bContinue = true;
            JoinGroup joinDep;
            do
            {
               //-------------------------------------------------------------
               // step 3a: apply dependency rules to the join tree
               //-------------------------------------------------------------

               IJoinNode origJoinTree = null;
               try
               {
                  // Rules run on a clone so that finding the target table does not change the
                  // tree; only applyDependencies below changes joinTree.
                  origJoinTree = (IJoinNode) joinTree.clone();
               }
               catch (CloneNotSupportedException e)
               {
                  throw new QueryEngineException("JRC00000658", "",
                      QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
               }

               DependencyGraph jdg = new DependencyGraph(session, false, false);
               jdg.addJoinNodes(origJoinTree);
               jdg.linkTables(candTables2);
               jdg.assignTables(candTables2);
               int targetTable = jdg.findBestDependency(candTables2);
               joinDep = jdg.getDependency(targetTable);
               if (joinDep == null)
               {
                  throw new QueryEngineException("JRC00000659", "",
                          QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
               }

               //-------------------------------------------------------------
               // step 3b: apply dependencies to query
               //-------------------------------------------------------------

               TreeSet joinDepTables = new TreeSet();
               joinDep.collectTables(joinDepTables);
               jdg.collectLinkTables(joinTree, joinDepTables, candTables2);
               if (candTables2.size() == prevNumTables)
               {
                  // no more dependencies to apply

                  bContinue = false;
               }
               else
               {
                  prevNumTables = candTables2.size();
               }

               //-------------------------------------------------------------
               // step 3c: process additional clauses to the original query
               //-------------------------------------------------------------

               jtrsTree = joinDep.getJoinNode();

               if (!bContinue)
               {
                  // process additional where clauses

                  if (jtrsTree != null)
                  {
                     JoinNode.collapseLeafSubtrees(jtrsTree);
                  }
                  else
                  {
                     // With no join tree left, the single remaining dependent table becomes a
                     // one-table join node.
                     SortedSet targetDepTables = joinDep.getJoinedTables();

                     CrystalAssert.ASSERT(targetDepTables.size() == 1);
                     if (!targetDepTables.isEmpty())
                     {
                        ITable targetDepTable = (ITable)targetDepTables.first();
                        if (targetDepTable == null)
                        {
                           CrystalAssert.ASSERT(false);
                           throw new QueryEngineException("JRC00000660", "",
                                 QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                        }

                        jtrsTree = session.getJoinNode();
                        jtrsTree.setLeftTable(targetDepTable);
                     }
                  }
               }
            }
            while (bContinue);
         }
         // jtrsTree is still null here when the candidate had no join tree, and then buildJoinTree
         // gets null.
         CrystalAssert.ASSERT(jtrsTree != null);

         //--------------------------------------------------------------------
         // step 4: find JoinCondition objects to perform the join (algorithm)
         //--------------------------------------------------------------------

         JoinGraph jcGraph = new JoinGraph(session);
         SortedSet candTables3 = new TreeSet();
         for (Iterator i=candTables2.iterator(); i.hasNext();)
         {
            ITable table = (ITable)i.next();
            if (table == null)
            {
               CrystalAssert.ASSERT(false);
               throw new QueryEngineException("JRC00000661", "",
                     QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            candTables3.add(table);
         }

         IJoinNode jcTree = jcGraph.resolveJoinNode(links, candTables3, jtrsTree);
         if (jcTree == null)
         {
            CrystalAssert.ASSERT(false);
         }

         //--------------------------------------------------------------------
         // step 5: build QueryTree nodes
         //--------------------------------------------------------------------

         if (jcTree != null)
         {
            DependencyGraph qtNodeDepGraph = new DependencyGraph(session, true, throwExceptionIfOuterJoin);
            qtNodeDepGraph.addJoinNodes(jcTree);
            qtNodeDepGraph.linkTables(candTables2);
            // The previous root is passed in, so each candidate's nodes are joined into the same
            // tree across loop passes.
            rootNode = qtNodeDepGraph.buildJoin(rootNode, candTables2);
         }
      }
      // This clears the list returned by getTables; tables2 was taken from it, so the loop above
      // is not affected.
      tables.clear();

      // step 6: set up the parameter values of the tables
      if (hasSelectFields && ! rootNode.canUseSimpleQuery() )
      {
         throw new QueryEngineException("JRC00000662", "",QueryEngineResources.getFactory(),"InvalidGroupByQuery");
      }

      rootNode.addParameterValues();

      // step 7: set selection clauses

      // Exclude all memo/blob fields from the first pass.
      // they will be associated with the last QueryFragment

      Collection allFields = query.getAllFields();
      List memoFields = new ArrayList(); // memo or blob fields

      for (Iterator iter = allFields.iterator(); iter.hasNext();)
      {
         IField field = (IField)iter.next();
         if (field == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         QueryPlan node = findNodeForField(field);
         if (node == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         ValueType type = field.getValueType();
         // On nodes that do not run engine-built SQL (CONSTRUCTED_COMMAND), memo and blob fields
         // are added in their usual order.
         if (node.getQueryType() == QueryType.CONSTRUCTED_COMMAND
            && (type == ValueType.memo || type == ValueType.blob))
         {
            memoFields.add(field);
         }
         else
         {
            node.addSelectField(field);
         }
      }

      // add all memo/blob fields to the last query fragment

      for (Iterator iter = memoFields.iterator(); iter.hasNext();)
      {
         IField field = (IField)iter.next();
         if (field == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         QueryPlan node = findNodeForField(field);
         if (node == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }
         node.addSelectField(field);
      }

      // step 8: collect the link fields

      rootNode.collectLinkFields();

      // step 9: propagate inner joins

      rootNode.propagateInnerJoins();

      // step 11: set referenced fields

      Collection referencedFields = query.getReferencedFields();
      for (Iterator iter = referencedFields.iterator(); iter.hasNext();)
      {
         IField field = (IField)iter.next();
         if (field == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         QueryPlan node = findNodeForField(field);
         if (node == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         node.addDisplayField(field);
      }

      // step 12: set order by clauses

      Collection sortFields = query.getSortFields();
      for (Iterator iter = sortFields.iterator(); iter.hasNext();)
      {
         ISortField sortField = (ISortField)iter.next();
         if (sortField == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         boolean sortAscending = sortField.isAscending();
         IField field = sortField.getField();
         if (field == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         QueryPlan node = findNodeForField(field);
         if (node == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         node.addSortField(field, sortAscending);
      }
      //
      // Each select field needs a select clause in its query fragment.
      //
      Collection selectFields = query.getSelectFields();
      for (Iterator iter = selectFields.iterator(); iter.hasNext();)
      {
         IField field = (IField)iter.next();
         if (field == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         QueryPlan node = findNodeForField(field);
         if (node == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

          node.addSelectField(field);
      }


      //
      // Assign the parameter values of the query to the query nodes
      // that use the parameters.
      //
      Collection parmVals = query.getParameterValues();
      for (Iterator iter = parmVals.iterator(); iter.hasNext();)
      {
         IParameterValue pv = (IParameterValue)iter.next();
         if (pv == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

          IParameter parm = pv.getParameter();
          if (parm == null)
          {
              CrystalAssert.ASSERT(false);
              continue;
          }

          CrystalValue val = pv.getValue();

          // Parameter values are attached to every node of the parameter's table, and to the root
          // if no node uses it.
          Collection nodelist = this.getNodesForParameter(parm);

          // Only the Java assert fires here; with assertions disabled the value goes to the root
          // node.
          if (nodelist.isEmpty())
          {
              // This should never happen; fall back to the root node.
              assert false : "Why do we have a parameter that nothing is using?";
              rootNode.setParameterValue(parm, val);
          }
          else
          {
              for(Iterator niter = nodelist.iterator(); niter.hasNext(); )
              {
                  QueryPlan node = (QueryPlan)niter.next();
                  node.setParameterValue(parm, val);
              }
          }
      }

      //
      // If link ranges are requested, every link between two different
      // nodes is turned into a parameter clause on the dependent node and
      // a range on the other node, using the field of the dependent node
      // as the range value.
      //
      if (buildLinkRanges)
      {
          for(Iterator it = links.iterator(); it.hasNext(); )
          {
              ILink cc = (ILink)it.next();
              IDatabaseField left = cc.getLeftField();
              IDatabaseField right = cc.getRightField();

              LinkOperator cop = cc.getOperator();

              QueryPlan leftNode = findNodeForField(left);
              QueryPlan rightNode = findNodeForField(right);

              if (leftNode == null || rightNode == null)
              {
                  // The fields of this link are not in the query.
                  continue;
              }

              if (leftNode == rightNode)
              {
                  // Both fields are on the same node; no parameter is needed.
                  continue;
              }

              IDatabaseField parmField = null;
              IDatabaseField paramInfoField = null;
              QueryPlan parmNode = null;
              QueryPlan otherNode = null;

              // Set to true when the fields are swapped below, so the operators take their
              // mirrored form.
              boolean reversed = false;
              // The parameter clause always goes on the node that depends on the other, so the
              // other node's value is known by the time the dependent one runs. Links whose nodes
              // do not depend on each other either way are skipped.
              if (leftNode.hasDescendant(rightNode))
              {
                  parmNode = leftNode;
                  otherNode = rightNode;

                  parmField = left;
                  paramInfoField = right;
              }
              else if (rightNode.hasDescendant(leftNode))
              {
                  parmNode = rightNode;
                  otherNode = leftNode;
                  reversed = true;

                  parmField = right;
                  paramInfoField = left;
              }
              else
              {
                  CrystalAssert.ASSERT(false);
                  continue;
              }

              String leftName = parmField.getFullName();
              String rightName = paramInfoField.getFullName();

              String rightConnName = "";
              String leftConnName = "";

              Connection rightConn = otherNode.getConnection();
              if (rightConn != null)
                  rightConnName = rightConn.getName();

              Connection leftConn = parmNode.getConnection();
              if (leftConn != null)
                  leftConnName = leftConn.getName();

              // Build the parameter expression for the link
              String pcl = leftName;
              // Link operator values are 4 equal, 8 not equal, 16 less, 32 less-or-equal, 64
              // greater and 128 greater-or-equal, matching the strings appended. Any other value
              // appends nothing, so the clause becomes the field name followed directly by the
              // parameter reference.
              switch(cop.value())
              {
                  case 4:
                      pcl += "=";
                      break;
                  case 8:
                      pcl += "!=";
                      break;
                  case 16:
                      pcl += reversed ? ">" : "<";
                      break;
                  case 32:
                      pcl += reversed ? ">=" : "<=";
                      break;
                  case 64:
                      pcl += reversed ? "<" : ">";
                      break;
                  case 128:
                      pcl += reversed ? "<=" : ">=";
                      break;
              }

              pcl += ("{?");
              pcl += (rightConnName);
              pcl += (": ");
              pcl += (rightName);
              pcl += ("}");


              parmNode.addExternalJoin(pcl);

              // Save a copy of the range info that the other node
              // currently has, so that it can be restored later.
              IRangeInfoNode savedRangeInfo = null;

              // The copy is taken before the new range is attached, because addChild below changes
              // the existing range in place.
              IRangeInfoNode exsitingRange = otherNode.getRangeInfo();
              if (exsitingRange != null)
              {
                  savedRangeInfo = RangeInfoNode.copy(exsitingRange);
              }

              // Now add a range for the link to the other node

              String nodeConnectionName = leftConnName + ": ";
              String pn = nodeConnectionName + leftName;

              ParameterInfo p = new ParameterInfo();

              p.m_Name = pn;
              p.dataType = parmField.getValueType();
              p.m_Attributes = parmField.getPrecision();
              p.fieldKind = parmField.getFieldKind();
              p.m_Precision = parmField.getScale();
              p.fieldSize = parmField.getFieldInfo().fieldSize;

              // build Range
              IRangeInfoNode rinew = session.getRangeInfoNode();
              RangeOperator rop = RangeOperator.equal;

              // Relative to the other node's field, each operator is the mirror of the clause
              // above: with the dependent field on the left of "<", the other node gets
              // greaterThan, and likewise for the rest.
              switch(cop.value())
              {
                  case 4:
                      rop = RangeOperator.equal;
                      break;
                  case 8:
                      rop = RangeOperator.notEqual;
                      break;
                  case 16:
                      rop = reversed ? RangeOperator.lessThan : RangeOperator.greaterThan;
                      break;
                  case 32:
                      rop = reversed ? RangeOperator.notGreaterThan : RangeOperator.notLessThan;
                      break;
                  case 64:
                      rop = reversed ? RangeOperator.greaterThan : RangeOperator.lessThan;
                      break;
                  case 128:
                      rop = reversed ? RangeOperator.notLessThan  : RangeOperator.notGreaterThan;
                      break;
              }

              ParameterInfoValue pv = ParameterInfoValue.fromParameterValue(p);

              rinew.setField(paramInfoField);
              rinew.setValue(pv);
              rinew.setNodeType(RangeNodeType.fieldRange);
              rinew.setOperator(rop);

              if (exsitingRange == null)
              {
                  otherNode.setRangeInfo(rinew);
              }
              else
              {
                  exsitingRange.addChild(rinew);
              }

              // Restore the previous range info of the other node and
              // add the reverse link clause to it.
              if ( ! otherNode.canUseRangeInfo())
              {
                  // set range info node back to its existing pre-link value.
                  otherNode.setRangeInfo(savedRangeInfo);
                  // The reverse clause puts the other node's field on the left with the mirrored
                  // operator, so "a<{?c: b}" becomes "b>{?c2: a}".
                  pcl = rightName;
                  switch(cop.value())
                  {
                      case 4:
                          pcl += "=";
                          break;
                      case 8:
                          pcl += "!=";
                          break;
                      case 16:
                          pcl += reversed ? "<" : ">";
                          break;
                      case 32:
                          pcl += reversed ? "<=" : ">=";
                          break;
                      case 64:
                          pcl += reversed ? ">" : "<";
                          break;
                      case 128:
                          pcl += reversed ? ">=" : "<=";
                          break;
                  }

                  pcl += ("{?");
                  pcl += (leftConnName);
                  pcl += (": ");
                  pcl += (leftName);
                  pcl += ("}");
                  otherNode.addExternalJoin(pcl);
              }
          }
      }

      // step 13: set range filters
      IRangeInfoNode rifilter;

      rifilter = query.getRangeNode();

      if (rifilter != null)
      {
          // A filter whose fields all lie on one node is copied there whole. Under an AND, each
          // child whose fields share a node is AND-ed onto that node. Children that span nodes,
          // and non-AND filters that span nodes, are dropped.
          QueryPlan foundNode = findNodeForRangeInfo(rifilter);
          if (foundNode != null)
          {
              // All the fields are on a single node, so use the whole rangeNode tree
              foundNode.setRangeInfo(RangeInfoNode.copy(rifilter));
          }
          else if (rifilter.getNodeType() == RangeNodeType.and)
          {
              // The rangeNode is an AND, see if we can process each child separately

              IRangeInfoNode[] rangeInfoChildren = rifilter.getChildren().toArray(new IRangeInfoNode[0]);
              // Each child's copy is added under the node's current range, so children landing on
              // the same node are combined under it.
              for (int i = 0; i < rangeInfoChildren.length; ++i)
              {
                  IRangeInfoNode rangeInfoChild = rangeInfoChildren[i];
                  CrystalAssert.ASSERT(rangeInfoChild != null);
                  QueryPlan childNode = findNodeForRangeInfo(rangeInfoChild);
                  if (childNode != null)
                  {
                      // Found a node for this child

                      IRangeInfoNode rangeInfoChildCopy = RangeInfoNode.copy(rangeInfoChild);
                      IRangeInfoNode childNodeRangeInfoNode = childNode.getRangeInfo();
                      if (childNodeRangeInfoNode == null)
                      {
                          // The node has no rangeInfo yet
                          childNode.setRangeInfo(rangeInfoChildCopy);
                      }
                      else
                      {
                          // This range is AND-ed with the others in the node

                          childNodeRangeInfoNode.addChild(rangeInfoChildCopy);
                      }
                  }
              }
          }
      }

      // step 14: apply the range info

      rootNode.applyRangeInfo();

      // step 15: set the second range filter

      rifilter = query.getSecondRangeNode();
      if (rifilter != null)
      {
          // This both verifies that all the fields are on the same node
          // and returns the node for them
          QueryPlan foundNode = findNodeForRangeInfo(rifilter);
          // Unlike the first filter, the second filter is never split, and fields from several
          // nodes cause an exception.
          if (foundNode == null)
          {
              throw new QueryEngineException("JRC00000663", "",
                    QueryEngineResources.getFactory(), "RangeInfoUsesFieldsFromMultipleQueries");
          }
          foundNode.setRangeNode(RangeInfoNode.copy(rifilter));
      }

      // step 16: set query options

      QueryOptions query_options = query.getOptions();
      rootNode.applyOptions(query_options);
      // suppressWarnings is copied again after setQueryOptions so the root's options always carry
      // the query's value.
      rootNode.getOptions().suppressWarnings = query_options.suppressWarnings;

   }

   /**
    * Returns Root of QueryTree which is built.
    */
   QueryPlan getRootNode()
   {
      return rootNode;
   }

   /**
    * Returns true if QueryTree has no root.
    */
   boolean hasNoRoot()
   {
      return rootNode == null;
   }

   /**
    * Returns true if QueryTree has child nodes.
    */
   boolean hasChildNodes()
   {
      if (rootNode == null)
      {
         return false;
      }
      List listChildren = rootNode.getChildren();
      return ! listChildren.isEmpty();
   }

   /**
    * Returns the node that uses the specified connection or null.
    * @param connection the connection to look for in the QueryTree
    * @param startNode is the QueryPlan to start looking from
    * @return the matching node, or null if none is found or there is no Root Node
    */
   QueryPlan findNodeForConnection(IConnection connection, QueryPlan startNode)
   {
      if (rootNode == null)
         return null;

      // A null start node means the search begins at the root. The connection is matched by
      // identity, depth-first, and the first match is returned.
      if(startNode == null)
         startNode = rootNode;
      // if this is the node then return this node.
      if (startNode.getConnection() == connection)
         return startNode;

      // otherwise loop through the children
      List childList = startNode.getChildren();
      Iterator i = childList.iterator();
      while(i.hasNext())
      {
         QueryPlan node = (QueryPlan)i.next();
         if (node == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }

         // for each node, check all the children
         QueryPlan match = findNodeForConnection(connection, node);
         // and return any match found
         if (match != null)
         {
            return match;
         }
      }

      // else return that the node was not found.
      return null;
   }


   /**
    * Finds the QueryPlans associated with a given table.
    */
   Collection<QueryPlan> getNodesForTable(ITable table)
   {
      if (rootNode == null)
         return Collections.emptyList();
      else
         return rootNode.findNodesForTable(table);
   }

   /**
    * Finds the node associated with a given table.
    */
   QueryPlan findNodeForTable(ITable table)
   {
      if (rootNode == null)
         return null;
      else
         return rootNode.findNodeForTable(table);
   }


   /**
    * Finds the QueryPlans associated with a given parameter.
    *
    * These are the nodes for the table that contains the parameter.
    *
    */
   Collection<QueryPlan> getNodesForParameter(IField field)
   {
       // lets make sure it is a parameter
       if (field == null)
       {
           return Collections.emptyList();
       }
       final FieldKind fieldKind = field.getFieldKind();
       assert (fieldKind == FieldKind.parameter);
       // Kind 4 is a parameter; it is matched the same way in findNodeForField. A parameter with
       // no table yields an empty list.
       switch(fieldKind.value())
       {
       case 4:
           ITable parmTbl = ((IParameter)field).getTable();
           if (parmTbl == null)
               break;
           return this.getNodesForTable(parmTbl);
       default:
           assert false;
           break;
       }

       return Collections.emptyList();
   }

   /**
    * Finds the node associated with a given field.
    */
   QueryPlan findNodeForField( IField field )
   {
      if ( field == null )
      {
         return null;
      } 
   
      QueryPlan node = null;
      // Kinds 1 to 4 are database, expression, summary and parameter fields, going by the casts.
      // Database fields and parameters map through their table, and expression fields through
      // their connection.
      switch ( field.getFieldKind().value() )
      {
         case 1:
         {
            ITable table = ((IDatabaseField)field).getTable();
            node = findNodeForTable(table);
            break;
         }
         case 2:
         {
            IConnection conn = ((IExpressionField)field).getConnection();
            // get the node that uses this connection.
            node = findNodeForConnection(conn, null);
            break;
         }
         case 3:
         {
         
            // A summary resolves to the node of the field it summarizes, recursively.
            IField  summarizedField = ((ISummaryField)field).getSummarizedField();
            node = findNodeForField(summarizedField);
            break;
         }
         case 4:
         {
            ITable table = ((IParameter)field).getTable();
            node = findNodeForTable(table);
            break;
         }

         default:

            CrystalAssert.ASSERT(false);
            node = null;
            break;

      }  // switch

      return node;
   }



   /**
    * Finds the node associated with a given range info node.
    *
    * This function iterates the range info node tree and ensures that all
    * of the fields being used are on the same query node.
    *
    * If the fields are all on the same node, the node is returned, if not,
    * null is returned.
    *
    * If we are handed an empty range info node tree, we will return null
    *
    */
   QueryPlan findNodeForRangeInfo(IRangeInfoNode ri)
   {
       if (ri == null)
       {
           return null;
       }

       // Collect all fields used in this range info.
       List fieldList = new ArrayList();
       RangeInfoNode.collectFields(ri, fieldList, false);

       // An empty field list gives null, which callers treat the same as fields spread over
       // several nodes.
       if (fieldList.size() == 0)
       {
           return null;
       }

       // Loop through the fields to find their nodes
       QueryPlan lastNode = null;
       Iterator fli = fieldList.iterator();
       while(fli.hasNext())
       {
           IField field = (IField)fli.next();

           // A field with no node gives null, and the whole range info then returns null.
           QueryPlan newNode = findNodeForField(field);
           if (newNode == null)
           {
               return null;
           }

           if (lastNode == null)
           {
               lastNode = newNode;
           }
           else if (lastNode != newNode)
           {
               return null;
           }
       }

       return lastNode;
   }
 }// end class QueryBuilder
