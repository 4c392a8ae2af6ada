package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.TableJoinEnforcedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

public class CompositeQuery implements IDFQuery
{
	static class JoinNode implements Cloneable
	{
		private JoinType joinType = JoinType.innerJoin;
		private IDFTable fromTable = null;			// if fromTable != null then fromSubtree must be null
		private IDFTable toTable = null;				// if toTable != null then toSubtree must be null
		private JoinNode fromSubtree = null;
		private JoinNode toSubtree = null;
		private LinkNode links = null;
		private boolean evaluated = false;
		
		/**
		 * Holds how the table join is enforced.
		 * Default is that nothing is enforced.
		 */
		private TableJoinEnforcedType tableJoinEnforced = TableJoinEnforcedType.notEnforced;
		
		// default constructor
		public JoinNode()
		{
		}		
		
		/**
		 * Clone.
		 */
		public synchronized Object clone() throws CloneNotSupportedException {
			// Subtrees and links are cloned deeply. Table references are shared with the original,
			// and the evaluated flag is copied as it stands.
			JoinNode clone = (JoinNode) super.clone();
			
			if (this.fromSubtree != null)
			{
				clone.fromSubtree = (JoinNode) fromSubtree.clone();
			}
			if (this.toSubtree != null)
			{
				clone.toSubtree = (JoinNode) toSubtree.clone();
			}
			if (this.links != null)
			{
				clone.links = (LinkNode) links.clone();
			}
			return clone;
		}		
		
		public JoinType getJoinType()
		{
			return joinType;
		}

		public void setJoinType(JoinType newJoinType)
		{
			this.joinType = newJoinType;
		}
		
		public IDFTable getFromTable()
		{
			return fromTable;
		}

		/**
		 * A non-null table clears the from subtree, keeping the rule on the field. Passing null
		 * leaves any subtree in place. The other three table and subtree setters follow the same
		 * rule.
		 */
		public void setFromTable(IDFTable newFromTable)
		{
			this.fromTable = newFromTable;
			if(this.fromTable != null)
			{
				this.fromSubtree = null;
			}
		}
		
		public IDFTable getToTable()
		{
			return toTable;
		}



		public void setToTable(IDFTable newToTable)
		{
			this.toTable = newToTable;
			if(this.toTable != null)
			{
				this.toSubtree = null;
			}
		}
		
		public JoinNode getFromSubtree()
		{
			return fromSubtree;
		}
		
	
		
		public void setFromSubtree(JoinNode newFromSubtree)
		{
			this.fromSubtree = newFromSubtree;
			if(this.fromSubtree != null)
			{
				this.fromTable = null;
			}
		}
		
		
		
		public JoinNode getToSubtree()
		{
			return toSubtree;
		}
		
		
		
		public void setToSubtree(JoinNode newToSubtree)
		{
			this.toSubtree = newToSubtree;
			if(this.toSubtree != null)
			{
				this.toTable = null;
			}
		}
		
		
		
		public LinkNode getLinks()
		{
			return links;
		}
		
		
		
		public void setLinks(LinkNode newLinks)
		{
			this.links = newLinks;
		}
		
		
		
		/**
		 * Undefined only when both a table and a subtree are set, which the setters never produce.
		 * joinNull when neither is set.
		 */
		public JoinOperandType getFromOperandType()
		{
			if (fromTable != null && fromSubtree == null)
				return JoinOperandType.table;
			
			if (fromSubtree != null && fromTable == null)
				return JoinOperandType.joinSubtree;
			
			if (fromSubtree == null && fromTable == null)
				return JoinOperandType.joinNull;
			
			return JoinOperandType.undefined;
		}
		
		
		
		public JoinOperandType getToOperandType()
		{
			if (toTable != null && toSubtree == null)
				return JoinOperandType.table;
			
			if (toSubtree != null && toTable == null)
				return JoinOperandType.joinSubtree;
			
			if (toSubtree == null && toTable == null)
				return JoinOperandType.joinNull;
			
			return JoinOperandType.undefined;
		}
		
		
		
		/**
		 * The same side is used at every level, so for [[A B] C] and fromSide this adds only A,
		 * while AddTablesFromJoin adds A and B. Subtree tables come before the node's own table,
		 * the from side before the to side, and tables already present are not added again.
		 */
		public void addTables(SideOfNode whichSide, Collection<IDFTable> tables)
		{
			// first from side
			if (whichSide == SideOfNode.fromSide || whichSide == SideOfNode.bothSides)
			{
				IDFTable fromTable = getFromTable();
				JoinNode fromSubtree = getFromSubtree();
				if(fromTable != null && fromSubtree != null)
				{
					CrystalAssert.ASSERT(false);
					// Returning here also skips the to side.
					return;
				}
				if (fromSubtree != null)
				{
					fromSubtree.addTables(whichSide, tables);
				}
				if (fromTable != null && !tables.contains(fromTable))
				{
					tables.add(fromTable);
				}
			}
			
			// then to side
			if (whichSide == SideOfNode.toSide || whichSide == SideOfNode.bothSides)
			{
				IDFTable toTable = getToTable();
				JoinNode toSubtree = getToSubtree();
				if(toTable != null && toSubtree != null)
				{
					CrystalAssert.ASSERT(false);
					return;
				}
				if (toSubtree != null)
				{
					toSubtree.addTables(whichSide, tables);
				}
				if (toTable != null && !tables.contains(toTable))
				{
					tables.add(toTable);
				}
			}
		}
		
		
		
		/**
		 * Unlike addTables, once a side is chosen every table under it is collected, because
		 * subtrees are walked with bothSides.
		 */
		public static void AddTablesFromJoin(JoinNode joinNode, Collection<IDFTable> tables, SideOfNode whichSide)
		{
			if (joinNode == null)
			{
				CrystalAssert.ASSERT(false);
				return;
			}
			
			// first from side of joinNode
			if (whichSide == SideOfNode.fromSide || whichSide == SideOfNode.bothSides)
			{
				IDFTable fromTable = joinNode.getFromTable();
				JoinNode fromSubtree = joinNode.getFromSubtree();
				if(fromTable != null && fromSubtree != null)
				{
					CrystalAssert.ASSERT(false);
					return;
				}
				if (fromSubtree != null)
				{
					AddTablesFromJoin (fromSubtree, tables, SideOfNode.bothSides);
				}
				if (fromTable != null && !tables.contains(fromTable))
				{
					tables.add(fromTable);
				}
			}

			// then to side of joinNode
			if (whichSide == SideOfNode.toSide || whichSide == SideOfNode.bothSides)
			{
				IDFTable toTable = joinNode.getToTable();
				JoinNode toSubtree = joinNode.getToSubtree();
				if(toTable != null && toSubtree != null)
				{
					CrystalAssert.ASSERT(false);
					return;
				}
				if (toSubtree != null)
				{
					AddTablesFromJoin (toSubtree, tables, SideOfNode.bothSides);
				}
				if (toTable != null && !tables.contains(toTable))
				{
					tables.add(toTable);
				}
			}
		}
		
		/**
		 * Recursively travese the join nodes tree and add each JoinNode in the 
		 * tree to join nodes list.
		 * @param startJoinNode
		 * @param joinNodes
		 * @throws QueryEngineException
		 */
		public static void AddJoinNodes(JoinNode startJoinNode, List<JoinNode> joinNodes)
		throws QueryEngineException
		{
			// Children go in before the node itself, so for [[A B] C] the list becomes [inner,
			// outer]. A node already in the list is skipped along with its subtrees.
			if(startJoinNode == null || joinNodes.contains(startJoinNode))
			{
				return;
			}
			JoinOperandType fromOpType = startJoinNode.getFromOperandType();
			
			if (fromOpType != JoinOperandType.table)
			{
				JoinNode fromJoin = startJoinNode.getFromSubtree();
				if(fromJoin != null)
				{
					AddJoinNodes(fromJoin, joinNodes);
				}
			}
			JoinOperandType toOpType = startJoinNode.getToOperandType();
			if (toOpType != JoinOperandType.table)
			{
				JoinNode toJoin = startJoinNode.getToSubtree();
				if(toJoin != null)
				{
					AddJoinNodes(toJoin, joinNodes);
				}
			}
			// The node may have been added while its subtrees were walked, so it is checked again.
			if(! joinNodes.contains(startJoinNode))
				joinNodes.add(startJoinNode);
		}
		
		
		
		/**
		 * Recursively travese the linknodes tree and collapse "and" linknodes
		 * that have a missing or useless side.
		 * Returns true if the link is useful as it is; otherwise returns false and
		 * adds the link that should replace it, if any, to replaceLinks.
		 * @param currLink
		 * @param replaceLinks
		 */
		public static boolean RemoveUselessLinkNodes (LinkNode currLink, List<LinkNode> replaceLinks) 
		{
			// Only "and" nodes are rebuilt. Other operators are kept without looking at their
			// children, and an unknown operator counts as useless. For and(unknown, eq(a,b)) this
			// returns false and adds eq(a,b). For and(unknown, unknown) it returns false and adds
			// nothing, so the caller drops the node.
			if (currLink == null)
			{
				CrystalAssert.ASSERT(false);
				return false;
			}
			
			LinkOperator linkOp = currLink.getLinkOperator();
			
			if (linkOp == LinkOperator.unknown) 
				return false;
			
			if (linkOp != LinkOperator.and)
				return true;
			
			LinkNode fromLink = currLink.getFromSubtree();
			LinkNode toLink = currLink.getToSubtree();

			List<LinkNode> newLinks = new ArrayList<LinkNode>(1);
			
			boolean fromUseless = false;

			if (fromLink != null)
			{
				if (! RemoveUselessLinkNodes (fromLink, newLinks))
				{
					if (newLinks.size() > 0)
						currLink.setFromSubtree (newLinks.get(0));
					else
						fromUseless = true;
				}
			}
			else
			{
				fromUseless = true;
			}
			
			boolean toUseless = false;
			// The list is reused for the to side, so whatever the from side added must be removed
			// first.
			newLinks.clear();

			if (toLink != null)
			{
				if (! RemoveUselessLinkNodes (toLink, newLinks))
				{
					if (newLinks.size() > 0)
						currLink.setToSubtree (newLinks.get(0));
					else
						toUseless = true;
				}
			}
			else
			{
				toUseless = true;
			}
			
			if (!fromUseless && !toUseless)
				return true;
			
			if (fromUseless && toUseless)
				return false;
			
			if (fromUseless)
				replaceLinks.add (currLink.getToSubtree());
			
			if (toUseless)
				replaceLinks.add (currLink.getFromSubtree());
				
			CrystalAssert.ASSERT (replaceLinks != null);
			return false;
		}

		/**
		 * Removes useless links from the join node and replaces subtrees
		 * without links by their from table, recursively.
		 * @param joinNode
		 */
		public static void RemoveUselessJoinNodes (JoinNode joinNode)
		{
			// If the whole link tree turns out useless, the node is left with null links. A child
			// without links is replaced by its from table, so such a child must hold nothing but a
			// from table. Children with links are cleaned recursively but stay subtrees, even when
			// that cleaning leaves them without links.
			if (joinNode == null)
			{
				return;
			}
			
			LinkNode link = joinNode.getLinks();
			
			if (link != null)
			{
				List<LinkNode> newLinks = new ArrayList<LinkNode>(1);
				LinkNode parent = null;
				
				if (! RemoveUselessLinkNodes (link, newLinks))
				{
					if (newLinks.size() > 0)
						parent = newLinks.get(0);
					joinNode.setLinks (parent);
				}
			}			
			
			JoinNode fromNode = joinNode.getFromSubtree ();
			if (fromNode != null)
			{
				if (fromNode.getLinks () != null)
				{
					RemoveUselessJoinNodes (fromNode);
				}
				else
				{
					CrystalAssert.ASSERT (fromNode.getToTable() == null);
					
					IDFTable fromTable = fromNode.getFromTable();
					CrystalAssert.ASSERT (fromTable != null);
					if (fromTable != null)
					{
						joinNode.setFromSubtree (null);
						joinNode.setFromTable (fromTable);
					}
				}
			}
 
			JoinNode toNode = joinNode.getToSubtree ();
			if (toNode != null)
			{
				if (toNode.getLinks () != null)
				{
					RemoveUselessJoinNodes (toNode);
				}
				else
				{
					CrystalAssert.ASSERT (toNode.getToTable() == null);
					
					IDFTable fromTable = toNode.getFromTable();
					CrystalAssert.ASSERT (fromTable != null);
					if (fromTable != null)
					{
						joinNode.setToSubtree (null);
						joinNode.setToTable (fromTable);
					}
				}
			}
		}

		/**
		 * Structural comparison: tables by equals, then enforcement type and join type, then both
		 * subtrees recursively. Link trees and the evaluated flag are not compared, so nodes with
		 * different links can still count as copies.
		 */
		public boolean isCopy (JoinNode that)
		{
			if (that == null)
				return false;

			if (this.equals (that))
				return true;

			IDFTable atable;
			IDFTable btable;
			
			atable = this.fromTable;
			btable = that.getFromTable ();
			
			if (atable != null && btable != null)
			{
				if (!atable.equals (btable))
					return false;
			}
			else if (! (atable == null && btable == null))
			{
				return false;
			}

			atable = this.toTable;
			btable = that.getToTable ();

			if (atable != null && btable != null)
			{
				if (!atable.equals (btable))
					return false;
			}
			else if (! (atable == null && btable == null))
			{
				return false;
			}

			TableJoinEnforcedType astrategy = this.tableJoinEnforced;
			TableJoinEnforcedType bstrategy = that.getTableJoinEnforcedType ();

			if (!astrategy.equals (bstrategy))
				return false;
				
			JoinType ajoinType = this.joinType;
			JoinType bjoinType = that.getJoinType ();
			
			if (! ajoinType.equals (bjoinType))
				return false;

			JoinNode asubtree = this.fromSubtree;
			JoinNode bsubtree = that.getFromSubtree ();

			if (asubtree != null && bsubtree != null)
			{
				if (!asubtree.isCopy (bsubtree))
					return false;
			}
			else if (! (asubtree == null && bsubtree == null))
			{
				return false;
			}

			asubtree = this.toSubtree;
			bsubtree = that.getToSubtree ();

			if (asubtree != null && bsubtree != null)
			{
				if (!asubtree.isCopy (bsubtree))
					return false;
			}
			else if (! (asubtree == null && bsubtree == null))
			{
				return false;
			}

			return true;
		}
		
		/**
		 * Recurses only into operands that are subtrees.
		 */
		private void clearFlags()
		{
			this.evaluated =false;
			
			if(getFromOperandType() == JoinOperandType.joinSubtree)
				getFromSubtree().clearFlags();
			if(getToOperandType() == JoinOperandType.joinSubtree)
				getToSubtree().clearFlags();
		}
		
		/**
		 * Resets the evaluated flags of the whole tree before walking. Calling getNextJoin without
		 * this resumes from whatever state the last walk left.
		 */
		public JoinNode getFirstJoin() throws QueryEngineException
		{
			// First clear all the evaluated flags;
			this.clearFlags();
			return getNextJoin();
		}
		
		/**
		 * Post-order walk: a node is returned only after every join node in its from subtree, and
		 * then in its to subtree, has been returned. It is then marked evaluated so it is returned
		 * only once. For [[A B] C] the inner node comes first, then the outer one, then null.
		 * Table and empty operands count as already evaluated.
		 */
		public JoinNode getNextJoin() throws QueryEngineException
		{
			if(this.evaluated)
				return null; // Everything is evaluated from this subtree
		
			boolean fromSideEval   = false;
			boolean toSideEval	   = false;
			JoinNode fromJoinNode  = null;
			JoinNode toJoinNode    = null;
			
			JoinOperandType fromOpType = this.getFromOperandType();		
			
			if(fromOpType == JoinOperandType.table || fromOpType == JoinOperandType.joinNull)
				fromSideEval = true;
			else if(fromOpType == JoinOperandType.joinSubtree)
			{
				fromJoinNode = this.getFromSubtree();
				fromSideEval = fromJoinNode.evaluated;
			}
			else
				throw new QueryEngineException("JRC00000767",	"",
						   QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			if(! fromSideEval)
			{ 
				// FromSide is not evaluated, so go down the tree further.			
				return fromJoinNode.getNextJoin();
			}
			
			// From Node has been done, so check the To Node
			JoinOperandType toOpType = this.getToOperandType();
			
			if(toOpType == JoinOperandType.table || toOpType == JoinOperandType.joinNull)
				toSideEval = true;
			else if(toOpType == JoinOperandType.joinSubtree)
			{
				toJoinNode = this.getToSubtree();
				toSideEval = toJoinNode.evaluated;
			}
			
			if(toSideEval)
			{
				// Both sides are evaluated, so this joinNode can be used
				this.evaluated =true;
				return this;
			}
			
			// since toSide is not evaluated we will recurse down the tree
			return toJoinNode.getNextJoin();
		}

		public TableJoinEnforcedType getTableJoinEnforcedType()
		{
			return tableJoinEnforced;
		}


		public void setTableJoinEnforcedType(TableJoinEnforcedType newJoinEnforcedType)
		{
			this.tableJoinEnforced = newJoinEnforcedType;
		}		
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			toString(sb);
			return sb.toString();
		}

		/**
		 * For [[A B] C] this yields "[[A B ]C ]".
		 */
		private void toString(StringBuilder sb)
		{
			sb.append("[");
			if(this.fromSubtree != null)
				this.fromSubtree.toString(sb);
			if(this.fromTable != null)
				sb.append(this.fromTable.getAlias() + " ");
			if(this.toSubtree != null)
				this.toSubtree.toString(sb);
			if(this.toTable != null)
				sb.append(this.toTable.getAlias() + " ");
			sb.append("]");
		}
	}

	static class LinkNode implements Cloneable
	{
		private LinkOperator linkOperator = LinkOperator.unknown;
		private IDFField fromField = null;		// if fromField is not null, fromValue and fromSubtree must be null
		private IDFField toField = null;			// if toField is not null, toValue and toSubtree must be null
		private CrystalValue fromValue = null;	// if fromValue is not null, fromField and fromSubtree must be null
		private CrystalValue toValue = null;		// if toValue is not null, toField and toSubtree must be null
		private LinkNode fromSubtree = null;		// if fromSubtree is not null, fromField and fromValue must be null
		private LinkNode toSubtree = null;		// if toSubtree is not null, toField and toValue must be null

		private boolean fromVisited = false;
		private boolean toVisited = false;
		
		/**
		 * Whether the link node is offline.
		 */
		 protected boolean offline = false;
		
		// default constructor
		public LinkNode()
		{
		}		
		
		/**
		 * Clone.
		 */
		public synchronized Object clone() throws CloneNotSupportedException {
			// Subtrees are cloned. Fields and values are shared with the original, and the visited
			// flags are copied as they stand.
			LinkNode clone = (LinkNode) super.clone();
			
			if (this.fromSubtree != null)
			{
				clone.fromSubtree = (LinkNode) fromSubtree.clone();
			}
			if (this.toSubtree != null)
			{
				clone.toSubtree = (LinkNode) toSubtree.clone();
			}
			return clone;
		}

		
		
		public LinkOperator getLinkOperator()
		{
			return linkOperator;
		}



		public void setLinkOperator(LinkOperator newLinkOperator)
		{
			this.linkOperator = newLinkOperator;
		}



		public IDFField getFromField()
		{
			return fromField;
		}



		/**
		 * A non-null field clears the value and the subtree on this side. Passing null leaves them
		 * as they are.
		 */
		public void setFromField(IDFField newFromField)
		{
			this.fromField = newFromField;
			if(this.fromField != null)
			{
				this.fromValue = null;
				this.fromSubtree = null;
			}
		}



		public IDFField getToField()
		{
			return toField;
		}

	

		public void setToField(IDFField newToField)
		{
			this.toField = newToField;
			if(this.toField != null)
			{
				this.toValue = null;
				this.toSubtree = null;
			}
		}



		public CrystalValue getFromValue()
		{
			return fromValue;
		}

	

		public void setFromValue(CrystalValue newFromValue)
		{
			this.fromValue = newFromValue;
			if(this.fromValue != null)
			{
				this.fromField = null;
				this.fromSubtree = null;
			}
		}

	

		public CrystalValue getToValue()
		{
			return toValue;	
		}

	

		public void setToValue(CrystalValue newToValue)
		{
			this.toValue = newToValue;
			if(this.toValue != null)
			{
				this.toField = null;
				this.toSubtree = null;
			}
		}

	

		public LinkNode getFromSubtree()
		{
			return fromSubtree;
		}

	

		public void setFromSubtree(LinkNode newFromSubtree)
		{
			this.fromSubtree = newFromSubtree;
			if(this.fromSubtree != null)
			{
				this.fromField = null;
				this.fromValue = null;
			}
		}

	

		public LinkNode getToSubtree()
		{
			return toSubtree;
		}

	

		public void setToSubtree(LinkNode newToSubtree)
		{
			this.toSubtree = newToSubtree;
			if(this.toSubtree != null)
			{
				this.toField = null;
				this.toValue = null;
			}
		}

	

		/**
		 * A field takes precedence over a literal, and a literal over a subtree. Undefined means
		 * no operand is set at all.
		 */
		public LinkOperandType getFromOperandType()
		{
			if (fromField != null)
				return LinkOperandType.field;
			if (fromValue != null)
				return LinkOperandType.literal;
			if (fromSubtree != null)
				return LinkOperandType.subtree;
			return LinkOperandType.undefined;
		}
	
		
	
		public LinkOperandType getToOperandType()
		{
			if (toField != null)
				return LinkOperandType.field;
			if (toValue != null)
				return LinkOperandType.literal;
			if (toSubtree != null)
				return LinkOperandType.subtree;
			return LinkOperandType.undefined;
		}
		
		
		
		
		
		/**
		 * Recursively travese the linknodes tree and add each from-side IDFField in the 
		 * tree to fields list.
		 * @param currLink
		 * @param fields
		 * @throws QueryEngineException
		 */
		public static void AddFromFields (LinkNode currLink, List<IDFField> fields)
			throws QueryEngineException
		{
			// currLink must be non-null. This collects the from fields of every node, including
			// nodes inside the to subtree, and never takes a to field. For and(eq(a.x, b.y),
			// eq(a.z, c.w)) the list becomes [a.x, a.z].
			LinkOperandType fromOpType = currLink.getFromOperandType ();
			
			if (fromOpType == LinkOperandType.field)
			{
				// if field add to list
				IDFField leftIDFField = currLink.getFromField ();
				if(leftIDFField != null && ! fields.contains(leftIDFField))
					fields.add(leftIDFField);
			}

			if (fromOpType == LinkOperandType.subtree)
			{
				LinkNode current = currLink.getFromSubtree ();
				if (current != null)
					AddFromFields (current, fields);
			}
			
			if (currLink.getToOperandType() == LinkOperandType.subtree)
			{
				// recurse into the right subtree
				LinkNode current = currLink.getToSubtree ();
				if (current != null)
					AddFromFields (current, fields);
			}
		}
		/**
		 * Recursively travese the linknodes tree and add each to-side IDFField in the 
		 * tree to fields list.
		 * @param currLink
		 * @param fields
		 * @throws QueryEngineException
		 */
		public static void AddToFields (LinkNode currLink, List<IDFField> fields)
			throws QueryEngineException
		{
			// The to subtree is walked before the from subtree, so for and(eq(a.x, b.y), eq(a.z,
			// c.w)) the list becomes [c.w, b.y].
			LinkOperandType toOpType = currLink.getToOperandType ();
			
			if (toOpType == LinkOperandType.field)
			{
				// if field add to list
				IDFField rightIDFField = currLink.getToField ();
				if(rightIDFField != null && ! fields.contains(rightIDFField))
					fields.add(rightIDFField);
			}

			if (toOpType == LinkOperandType.subtree)
			{
				LinkNode current = currLink.getToSubtree ();
				if (current != null)
					AddToFields (current, fields);
			}
			
			if (currLink.getFromOperandType() == LinkOperandType.subtree)
			{
				// recurse into the left subtree
				LinkNode current = currLink.getFromSubtree ();
				if (current != null)
					AddToFields (current, fields);
			}
		}
		
		
		
		
		
		/**
		 * Recursively travese the linknodes tree and add each from-side IDFField table in the 
		 * tree to tables set.
		 * @param currLink
		 * @param tables
		 * @throws QueryEngineException
		 */
		public static void AddFromTables (LinkNode currLink, SortedSet<IDFTable> tables)
			throws QueryEngineException
		{
			CrystalAssert.ASSERT(currLink != null);
			currLink.getTables(SideOfNode.fromSide, tables);
		}
		
		public static void AddToTables (LinkNode currLink, SortedSet<IDFTable> tables)
					throws QueryEngineException
		{
			CrystalAssert.ASSERT(currLink != null);
			currLink.getTables(SideOfNode.toSide, tables);
		}
			

		/**
		 * A plain collection keeps duplicates here. The sorted sets passed in by AddFromTables and
		 * AddToTables drop them.
		 */
		private void getTables(SideOfNode whichSide, Collection<IDFTable> tables)
				throws QueryEngineException
		{
			IDFTable currTable = getFirstTable(whichSide);
			
			while (currTable != null)
			{
				tables.add(currTable);
				currTable = getNextTable(whichSide);
			}			
		}
		
		
		
		private void clearFlags()
		{
			fromVisited = false;
			toVisited = false;
			
			if(getFromOperandType() == LinkOperandType.subtree)
				getFromSubtree().clearFlags();
			if(getToOperandType() == LinkOperandType.subtree)
				getToSubtree().clearFlags();
		}
	
		/**
		 * Clears the visited flags of the whole subtree, so an earlier unfinished iteration cannot
		 * hide tables.
		 */
		public IDFTable getFirstTable(SideOfNode whichSide) throws QueryEngineException
		{
			// First clear all the visited flags;
			this.clearFlags();
			return getNextTable(whichSide);
		}
		
		/**
		 * Returns the tables of the link tree one per call, from side before to side, with the
		 * visited flags recording where to resume. A field on the side not asked for is marked
		 * visited but skipped, and a literal gives no table. In both cases the call falls through
		 * to the next operand instead of returning null, because null means the subtree is
		 * exhausted. The side filter applies at every level, so asking for fromSide also yields
		 * the from fields of nodes inside a to subtree.
		 */
		public IDFTable getNextTable(SideOfNode whichSide) throws QueryEngineException
		{
			if(! this.fromVisited)
			{
				LinkOperandType fromOpType = getFromOperandType();
				if(fromOpType == LinkOperandType.field)
				{
					// fromField so mark it visited and return the field's table
					this.fromVisited = true;
					if(whichSide != SideOfNode.toSide)
						return getFromField().getTable();
				}
				else if(fromOpType == LinkOperandType.literal)
				{
					this.fromVisited = true;
				}
				else
				{
					// I have a from subTree so I want to get his next table.
					LinkNode fromSubTree = getFromSubtree();
					// Reached when the operand is undefined as well as when it is a subtree.
					if(fromSubTree == null)
						throw new QueryEngineException("JRC00000772",	"",
								   QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

					IDFTable nextTable = fromSubTree.getNextTable(whichSide);
					if(nextTable != null)
						return nextTable;
					else
						this.fromVisited = true;
				
				}
			}
			
			// Now check if we have a toField
			if(! this.toVisited)
			{
				LinkOperandType toOpType =getToOperandType();
				if(toOpType== LinkOperandType.field)
				{
					// toField so mark it visited and return the field's table
					this.toVisited = true;
					if(whichSide != SideOfNode.fromSide)
						return getToField().getTable();
				}
				else if(toOpType== LinkOperandType.literal)
				{
					// toValue we are done
					this.toVisited = true;
				}
				else
				{
					// I have a to subTree so I want to get his next table.
					LinkNode toSubTree = getToSubtree();
					if(toSubTree == null)
						throw new QueryEngineException("JRC00000773",	"",
								   QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

					IDFTable nextTable = toSubTree.getNextTable(whichSide);
					if(nextTable != null)
						return nextTable;
					else
						this.toVisited = true;
				
				}
			}
 
			// I have visited the fromSubtree and toSubtree, the fromField, toField  and the fromValue and toValue so return null;
			return null;
		}
	}

	/**
	 * Stores all the links in this query
	 */
	private Collection<Link> links;
}
