/*
 * Produces an Informix-style FROM clause, in which outer joins are written as comma-separated
 * tables marked with an OUTER keyword. buildJoinClause clones the query's join tree and calls
 * rebalanceJoinNode until it reports no change. It then visits nodes through resetAndFindNode and
 * findNode, stores on each node text built from its tables or from its children's stored text, and
 * uses the root's text as the FROM clause. Because each node reads its children's text, the
 * traversal must reach children before their parent.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.queryengine.IJoinNode;
import com.jalrolor.reports.queryengine.ILinkNode;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinNode;
import com.jalrolor.reports.queryengine.JoinOperandType;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.HashSet;
import java.util.Iterator;

public class InformixJoinBuilder extends JoinBuilder {
  /**
   * initOuterKeywords runs after the superclass constructor, so its keywords are the ones in
   * effect for this builder.
   */
  public InformixJoinBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, OuterJoinEscSeqType ojesType, VerifyJoinTreeOptionType vjtoType, ExtendableOptions qbOptions)
  {
    super(nameBuilder, valueBuilder, ojesType, vjtoType, qbOptions);
    
    initOuterKeywords();
  }
  
  /**
   * Both directions use the same keyword; the side it precedes marks which operand is outer.
   */
  public void initOuterKeywords()
  {
    leftOuterJoinKeyword = " OUTER ";
    this.rightOuterJoinKeyword = " OUTER ";
  }
  
  @Override
  public void buildJoinClause(IQueryInfo queryInfo, QueryOptions queryOptions, ExtendableOptions queryBuilderOptions, Query query)
    throws QueryEngineException
  {
    StringBuilder leftTable = new StringBuilder();
    StringBuilder rightTable = new StringBuilder();
    StringBuilder joinString = new StringBuilder();
    
    // Both builders are required before any text is produced; a missing one is reported as
    // UnknownQueryTarget.
    if ((nameBuilder == null) || (valueBuilder == null)) {
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
    }
    
    IJoinNode joinTree = queryInfo.getJoinNode();
    // Without a join tree, the inherited buildFromClause builds the FROM clause instead.
    if (joinTree == null)
    {
      buildFromClause(queryInfo, queryBuilderOptions, query);
    }
    else
    {
      JoinNode copyTree = null;
      try
      {
        // Rebalancing and setText act on the object returned by clone() rather than on joinTree
        // itself. A failed or null clone is reported as UnexpectedQueryEngineError.
        copyTree = (JoinNode)joinTree.clone();
      }
      catch (CloneNotSupportedException e)
      {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }
      
      if (copyTree == null) {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }
      
      // Passes repeat until rebalanceJoinNode returns false for the whole tree.
      while (rebalanceJoinNode((IJoinNode)copyTree, queryBuilderOptions)) {}
      
      for (JoinNode currentNode = (JoinNode)copyTree.resetAndFindNode(); currentNode != null; currentNode = (JoinNode)copyTree.findNode())
      {
        JoinOperandType leftOperand = currentNode.getLeftOperandType();
        JoinOperandType rightOperand = currentNode.getRightOperandType();
        // A table operand is rendered by the name builder, and a node operand reuses the text
        // already stored on that child. An empty operand leaves the buffer cleared.
        if (leftOperand != JoinOperandType.empty)
        {
          if (leftOperand == JoinOperandType.tableOnly)
          {
            ITable aTable = currentNode.getLeftTable();
            leftTable.delete(0, leftTable.length());
            nameBuilder.appendTableName(aTable, queryBuilderOptions, leftTable);
          }
          else
          {
            JoinNode childNode = (JoinNode)currentNode.getLeftNode();
            leftTable.delete(0, leftTable.length());
            leftTable.append(childNode.getText());
          }
        }
        else {
          leftTable.delete(0, leftTable.length());
        }
        
        if (rightOperand != JoinOperandType.empty)
        {
          if (rightOperand == JoinOperandType.tableOnly)
          {
            ITable aTable = currentNode.getRightTable();
            rightTable.delete(0, rightTable.length());
            nameBuilder.appendTableName(aTable, queryBuilderOptions, rightTable);
          }
          else
          {
            JoinNode childNode = (JoinNode)currentNode.getRightNode();
            rightTable.delete(0, rightTable.length());
            rightTable.append(childNode.getText());
          }
        }
        else {
          rightTable.delete(0, rightTable.length());
        }
        
        if ((leftOperand != JoinOperandType.empty) && (rightOperand != JoinOperandType.empty))
        {
          // Values 1 and 32 give a plain list, 2 puts OUTER before the right side and 4 puts it
          // before the left side; 8 and 16 are rejected. Example for value 2 with tables A and B:
          // A, listSeparator, " OUTER ", B. A node on the outer side is wrapped in openParen and
          // closeParen, so the whole group is outer.
          switch (currentNode.getJoinType().getValue())
          {
          case 1: 
          case 32: 
            joinString.delete(0, joinString.length());
            joinString.append(leftTable);
            joinString.append(listSeparator);
            joinString.append(rightTable);
            break;
          case 2: 
            joinString.delete(0, joinString.length());
            joinString.append(leftTable);
            joinString.append(listSeparator);
            joinString.append(leftOuterJoinKeyword);
            if (rightOperand == JoinOperandType.nodeOnly)
            {
              joinString.append(openParen);
              joinString.append(rightTable);
              joinString.append(closeParen);
            }
            else {
              joinString.append(rightTable);
            }
            break;
          case 4: 
            joinString.delete(0, joinString.length());
            joinString.append(this.rightOuterJoinKeyword);
            if (leftOperand == JoinOperandType.nodeOnly)
            {
              joinString.append(openParen);
              joinString.append(leftTable);
              joinString.append(closeParen);
            }
            else {
              joinString.append(leftTable);
            }
            joinString.append(listSeparator);
            joinString.append(rightTable);
            break;
          case 8: 
          case 16: 
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidJoinType");
          }
          
        } else if (leftOperand != JoinOperandType.empty) {
          joinString.delete(0, joinString.length());
          joinString.append(leftTable);
        } else {
          joinString.delete(0, joinString.length());
          joinString.append(rightTable);
        }
        
        currentNode.setText(joinString.toString());
      }
      
      query.setFrom(copyTree.getText());
    }
  }
  
  // Rotates nested inner joins to the right where the link allows it; returns true if the tree changed.
  protected boolean rebalanceJoinNode(IJoinNode current, ExtendableOptions queryBuilderOptions)
    throws QueryEngineException
  {
    if (current == null) {
      return false;
    }
    // Children are rebalanced first, so rotations happen bottom-up; the flags record whether
    // anything below changed.
    boolean lft;
    if (current.getLeftOperandType() == JoinOperandType.nodeOnly) {
      lft = rebalanceJoinNode(current.getLeftNode(), queryBuilderOptions);
    } else {
      lft = false;
    }
    
    boolean rft;
    if (current.getRightOperandType() == JoinOperandType.nodeOnly) {
      rft = rebalanceJoinNode(current.getRightNode(), queryBuilderOptions);
    } else {
      rft = false;
    }
    
    JoinType currentJoinType = current.getJoinType();
    
    // Only an inner node whose left operand is an inner-join node can rotate; otherwise only the
    // children's result is returned.
    if (currentJoinType != JoinType.inner) {
      return (lft) || (rft);
    }
    
    JoinOperandType leftChildType = current.getLeftOperandType();
    if (leftChildType != JoinOperandType.nodeOnly) {
      return (lft) || (rft);
    }
    
    IJoinNode leftChild = current.getLeftNode();
    IJoinNode rightChild = current.getRightNode();
    ITable rightChildLeafTable = current.getRightTable();
    
    JoinType leftChildJoinType = leftChild.getJoinType();
    if (leftChildJoinType != JoinType.inner) {
      return (lft) || (rft);
    }
    IJoinNode grandchild1 = leftChild.getLeftNode();
    ITable grandChild1LeafTable = leftChild.getLeftTable();
    IJoinNode grandChild2 = leftChild.getRightNode();
    ITable grandChild2Table = leftChild.getRightTable();
    
    // The rotation turns ((G1 join G2) join R) into (G1 join (G2 join R)). It is allowed only if
    // every table in the current link lies in G2 or R, because that link moves to the lower node,
    // which no longer contains G1. A link with no tables passes.
    HashSet currentLeft = new HashSet();
    HashSet gc2RightSet = new HashSet();
    HashSet rightChildSet = new HashSet();
    
    ILinkNode currentLinkNode = current.getLinkNode();
    collectLinkTables(currentLinkNode, queryBuilderOptions, currentLeft);
    
    // A side is either a node, whose tables are collected recursively, or a leaf table that is
    // added directly.
    if (grandChild2 != null) {
      collectJoinTables(grandChild2, queryBuilderOptions, gc2RightSet);
    } else if (grandChild2Table != null) {
      gc2RightSet.add(grandChild2Table);
    }
    if (rightChild != null) {
      collectJoinTables(rightChild, queryBuilderOptions, rightChildSet);
    } else if (rightChildLeafTable != null) {
      rightChildSet.add(rightChildLeafTable);
    }
    
    Iterator setIter = currentLeft.iterator();
    while (setIter.hasNext())
    {
      ITable curTable = (ITable)setIter.next();
      if ((!gc2RightSet.contains(curTable)) && (!rightChildSet.contains(curTable))) {
        return (lft) || (rft);
      }
    }
    
    current.setLeftNode(grandchild1);
    current.setLeftTable(grandChild1LeafTable);
    
    current.setRightNode(leftChild);
    current.setRightTable(null);
    
    leftChild.setLeftNode(grandChild2);
    leftChild.setLeftTable(grandChild2Table);
    leftChild.setRightNode(rightChild);
    leftChild.setRightTable(rightChildLeafTable);
    // The links swap: current takes the left child's old link between G1 and G2, and the left
    // child takes current's link, which now joins G2 and R.
    current.setLinkNode(leftChild.getLinkNode());
    
    leftChild.setLinkNode(currentLinkNode);
    
    // Returning true makes buildJoinClause run another pass, because the new shape may allow
    // further rotations.
    return true;
  }
}
