package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binary join tree node. Each side holds at most one operand, either a table or a subtree, and the
 * side setters keep that rule. The join type, link and enforced type describe how the two sides
 * are joined.
 */
public class JoinNode extends QEBase implements IJoinNode
{

	private JoinType joinType = JoinType.innerJoin;
	private ITable fromTable = null;
	private ITable toTable = null;
	private IJoinNode fromSubtree = null;
	private IJoinNode toSubtree = null;
	private ILinkNode link = null;

	/**
	 * Set once findRootJoinNodeCore has returned this node.
	 */
	private boolean resolved = false;
	private TableJoinEnforcedType tableJoinEnforcedType = TableJoinEnforcedType.LEFT;
	
	
	public JoinNode(Session session)
	{
		super(session);
	}

	
	/**
	 * Convert an IJoinNode tree into a tree of base engine JoinNodes.
	 * @param root the root of an ITable JOIN tree
	 * @return the root of an equivalent base engine JoinNode tree.
	 */
	public static com.torvevia.reports.jdbinterface.querydefinition.JoinNode toQueryDefinitionNode(IJoinNode root)
	{
		// A null root converts to null, which is also how the recursion on empty sides stops.
		if (root == null)
		{
			return null;	
		}
		
		com.torvevia.reports.jdbinterface.querydefinition.JoinNode node = 
			new com.torvevia.reports.jdbinterface.querydefinition.JoinNode();

		// a missing link or a link with an unknown operator becomes a cross join
		ILinkNode l = root.getLink();
		if (l != null)
		{
			if (l.getOperator() == LinkOperator.unknown)
			{
				node.setJoinType(JoinType.crossJoin);
			}
			else
			{
				node.setJoinType(root.getJoinType());
			}
		}
		else
		{
			node.setJoinType(JoinType.crossJoin);
		}
		
		if (root.getLeftTable() != null)
		{
			node.setFromTable(root.getLeftTable().getTableInfo());
		}
		if (root.getRightTable() != null)
		{
			node.setToTable(root.getRightTable().getTableInfo());
		}

		// Both subtrees are converted recursively before the links, so the result mirrors the
		// whole tree. Recursion depth equals tree depth.
		node.setFromSubtree(toQueryDefinitionNode(root.getLeftNode()));
		node.setToSubtree(toQueryDefinitionNode(root.getRightNode()));
		// The links are converted even when the join type was forced to crossJoin above.
		node.setLinks(LinkNode.toQueryDefinitionNode(root.getLink()));
		return node;
	}



	/**
	 * Subtrees and the link are cloned recursively, but the table references are not cloned here.
	 * The casts require every subtree to be a JoinNode and the link to be a LinkNode, or a
	 * ClassCastException is thrown.
	 */
	@Override
	public synchronized Object clone() throws CloneNotSupportedException
	{
		JoinNode c = (JoinNode)super.clone();
		if (fromSubtree != null)
		{
			c.fromSubtree = (JoinNode)fromSubtree.clone();
		}
		if (toSubtree != null)
		{
			c.toSubtree = (JoinNode)toSubtree.clone();
		}
		if (link != null)
		{
			c.link = (LinkNode)link.clone();
		}
		return c;
	}


	/** 
	 * @return the type of join this node represents.
	 */
	@Override
	public com.torvevia.reports.jdbinterface.common.JoinType getJoinType()
	{
		return joinType;
	}


	/** 
	 * @param joinType The join type
	 * @see JoinType 
	 */
	@Override
	public void setJoinType(com.torvevia.reports.jdbinterface.common.JoinType joinType)
	{
		this.joinType = joinType;
	}


	/**
	 * @return the table on the fromSide of the join.
	 */
	@Override
	public ITable getLeftTable()
	{
		return fromTable;
	}


	/**
	 * Specifies a table for the fromSide of this join.
	 * In this case the left operand is a table.
	 * <b>Note:</b> This setter encapsulates the "zero-or-one" relationship between
	 * the getLeftTable and getLeftNode.
	 * If this method is called with a non-null value, getLeftNode will
	 * subsequently return null as the subtree on the from side.
	 * @param fromTable the table on the fromSide of the join.
	 */
	@Override
	public void setLeftTable(ITable fromTable)
	{
		// Passing null clears only the table and leaves any existing subtree untouched.
		this.fromTable = fromTable;
		if (this.fromTable != null)
		{
			fromSubtree = null;
		}
	}


	/**
	 * @return the table on the toSide of the join.
	 */
	@Override
	public ITable getRightTable()
	{
		return toTable;
	}


	/**
	 * Specifies a table for the toSide of the join.
	 * In this case the right operand is a table.
	 * <b>Note:</b> This setter encapsulates the "zero-or-one" relationship between
	 * the getRightTable and getRightNode.
	 * If this method is called with a non-null value, getRightNode will
	 * subsequently return null as the subtree on the to side.
	 * @param toTable the table on the toSide of the join.
	 */
	@Override
	public void setRightTable(ITable toTable)
	{
		this.toTable = toTable;
		if (this.toTable != null)
		{
			toSubtree = null;
		}
	}


	/**
	 * @return the subtree of JoinNodes for the fromSide of this join.
	 */
	@Override
	public IJoinNode getLeftNode()
	{
		return fromSubtree;
	}


	/**
	 * Sets the JoinNode subtree for the fromSide of this join.
	 * In this case the left operand is a subtree of JoinNodes.
	 * <b>Note:</b> This setter encapsulates the "zero-or-one" relationship between
	 * the getLeftTable and getLeftNode.
	 * If this method is called with a non-null value, getLeftTable
	 * will subsequently return null as the table on the fromSide
	 * of the join.
	 * @param fromSubtree the JoinNode tree for the fromSide of the join.
	 */
	@Override
	public void setLeftNode(IJoinNode fromSubtree)
	{
		// Passing null clears only the subtree and leaves any existing table untouched.
		this.fromSubtree = fromSubtree;
		if (this.fromSubtree != null)
		{
			fromTable = null;
		}
	}


	/**
	 * @return the subtree of JoinNodes for the toSide of this join.
	 */
	@Override
	public IJoinNode getRightNode()
	{
		return toSubtree;
	}


	/**
	 * Sets the JoinNode subtree for the toSide of this join.
     * In this case the right operand is a subtree of JoinNodes.
	 * <b>Note:</b> This setter encapsulates the "zero-or-one" relationship between
	 * the getRightTable and getRightNode.
	 * If this method is called with a non-null value, getRightTable
	 * will subsequently return null as the table on the toSide
	 * of the join.
	 * @param toSubtree the JoinNode tree for the toSide of the join.
	 */
	@Override
	public void setRightNode(IJoinNode toSubtree)
	{
		this.toSubtree = toSubtree;
		if (this.toSubtree != null)
		{
			toTable = null;
		}
	}


	/**
	 * @return the link node connecting the fromSide of this join node to the toSide.
	 */
	@Override
	public ILinkNode getLink()
	{
		return link;
	}



	/**
	 * Sets the link node connecting the fromSide of this join node to the toSide.
	 * @param link the link node connecting the fromSide of this join node to the toSide.
	 */
	@Override
	public void setLink(ILinkNode link)
	{
		this.link = link;
	}


    /**
     * @return Indicates whether the left operand is a
     * table or a JoinNode subtree.
     */
	@Override
	public JoinOperandType getLeftOperandType()
	{
		// The setters never leave both table and subtree set, so undefined is reached only if both
		// fields are filled some other way.
		if (fromTable != null && fromSubtree == null)
		{
			return JoinOperandType.table;
		}
		else if (fromSubtree != null && fromTable == null)
		{
			return JoinOperandType.joinSubtree;
		}
		else if (fromSubtree == null && fromTable == null)
		{
			return JoinOperandType.joinNull;
		}
		return JoinOperandType.undefined;
	}

    /**
     * @return Indicates whether the right operand is a
     * table or a JoinNode subtree.
     */
	@Override
	public JoinOperandType getRightOperandType()
	{
		if (toTable != null && toSubtree == null)
		{
			return JoinOperandType.table;
		}
		else if (toSubtree != null && toTable == null)
		{
			return JoinOperandType.joinSubtree;
		}
		else if (toSubtree == null && toTable == null)
		{
			return JoinOperandType.joinNull;
		}
		return JoinOperandType.undefined;
	}


	/**
	 * Walk a join tree, collecting the leaf tables.
	 * @param sideToWalk the side(s) of the node tree to collect the tables from.
	 */
	public void collectTables(SideOfNode sideToWalk, Collection<ITable> tables)
	{
		// walk left
		if (sideToWalk == SideOfNode.fromSide || sideToWalk == SideOfNode.bothSides)
		{
			ITable ftab = getLeftTable();
			IJoinNode fsub = getLeftNode();
			// A side holding both a table and a subtree breaks the zero-or-one rule. The return
			// also skips the other side.
			if (ftab != null && fsub != null)
			{
				CrystalAssert.ASSERT(false);
				return;
			}
			else
			{
				if (fsub != null)
				{
					((JoinNode)fsub).collectTables(SideOfNode.bothSides, tables);
				}

				// The contains check keeps a table that appears under several nodes from being
				// added twice.
				if (ftab != null && !tables.contains(ftab))
				{
					tables.add(ftab);
				}
			}
		}

		if (sideToWalk == SideOfNode.toSide || sideToWalk == SideOfNode.bothSides)
		{
			// walk right
			ITable ttab = getRightTable();
			IJoinNode tsub = getRightNode();
			if (ttab != null && tsub != null)
			{
				CrystalAssert.ASSERT(false);
				return;
			}
			else
			{
				if (tsub != null)
				{
					((JoinNode)tsub).collectTables(SideOfNode.bothSides, tables);
				}

				if (ttab != null && !tables.contains(ttab))
				{
					tables.add(ttab);
				}
			}
		}
	}


	/**
	 * Walk a join tree, collecting the leaf tables.
	 * @param sideToWalk the side(s) of the node tree to collect the tables from.
	 */
	public static void collectTables(IJoinNode pj, Collection<ITable> tables, SideOfNode sideToWalk)
	{
		if (pj == null)
		{
			CrystalAssert.ASSERT(false);
			return;
		}

		// walk left
		if (sideToWalk == SideOfNode.fromSide || sideToWalk == SideOfNode.bothSides)
		{
			ITable ftab = pj.getLeftTable();
			IJoinNode fsub = pj.getLeftNode();
			if (ftab != null && fsub != null)
			{
				CrystalAssert.ASSERT(false);
				return;
			}
			else
			{
				if (fsub != null)
				{
					collectTables(fsub, tables, SideOfNode.bothSides);
				}

				if (ftab != null && !tables.contains(ftab))
				{
					tables.add(ftab);
				}
			}
		}


		if (sideToWalk == SideOfNode.toSide || sideToWalk == SideOfNode.bothSides)
		{
			// walk right
			ITable ttab = pj.getRightTable();
			IJoinNode tsub = pj.getRightNode();
			if (ttab != null && tsub != null)
			{
				CrystalAssert.ASSERT(false);
				return;
			}
			else
			{
				if (tsub != null)
				{
					collectTables(tsub, tables, SideOfNode.bothSides);
				}

				if (ttab != null && !tables.contains(ttab))
				{
					tables.add(ttab);
				}
			}
		}
	}


	/**
	 * Static method to iterate a JoinNode tree, collecting all joins.
	 */
	public static void collectJoinNodes (IJoinNode joinNode, List<IJoinNode> joins) throws QueryEngineException
	{
		// if there are no more joins, this branch (or level) is done
		if (joinNode == null || joins.contains(joinNode))
		{
			return;
		}

		// walk left
		if (joinNode.getLeftOperandType() != JoinOperandType.table)
		{
			IJoinNode fsub = joinNode.getLeftNode();
			if (fsub != null)
			{
				collectJoinNodes(fsub, joins);
			}
		}

		// walk right
		if (joinNode.getRightOperandType() != JoinOperandType.table)
		{
			IJoinNode tsub = joinNode.getRightNode();
			if (tsub != null)
			{
				collectJoinNodes(tsub, joins);
			}
		}

		if (!joins.contains(joinNode))
		{
			joins.add(joinNode);
		}
	}
	



	/**
	 * Reduce an AND link tree by removing links with an unknown operator.
	 * @return true if the link is kept as is; false if it is to be replaced by
	 * the link added to reducedLinks, or removed when none was added.
	 */
	public static boolean reduceLinks(ILinkNode link, List<ILinkNode> reducedLinks)
	{
		if (link == null)
		{
			CrystalAssert.ASSERT(false);
			return false;
		}

		LinkOperator lo = link.getOperator();
		if (lo == LinkOperator.unknown)
		{
			return false;
		}

		if (lo != LinkOperator.and)
		{
			return true;
		}
		else
		{
			ILinkNode left = link.getLeftNode();
			ILinkNode right = link.getRightNode();


			boolean removeLeft = false;
			boolean removeRight = false;
			// One list is reused for both sides, and only its first element is ever read.
			List subLinks = new ArrayList(1);

			if (left != null)
			{
				boolean leftHasExpression = reduceLinks(left, subLinks);
				if (!leftHasExpression)
				{
					if (subLinks.size() > 0)
					{
						link.setLeftNode((ILinkNode)subLinks.get(0));
					}
					else
					{
						removeLeft = true;
					}
				}
			}
			else
			{
				removeLeft = true;
			}

			// Cleared so that a replacement from the left side is not taken for the right side.
			subLinks.clear();

			if (right != null)
			{
				boolean rightHasExpression = reduceLinks(right, subLinks);
				if (!rightHasExpression)
				{
					if (subLinks.size() > 0)
					{
						link.setRightNode((ILinkNode)subLinks.get(0));
					}
					else
					{
						removeRight = true;
					}
				}
			}
			else
			{
				removeRight = true;
			}


				// both sides remain, so keep this AND link as is
				if (!removeLeft && !removeRight)
				{
					return true;
				}
				else if (removeLeft && removeRight)
				{
					return false;
				}

				// Exactly one side was removed here, so exactly one link is added.
				if (removeLeft)
				{
					// remove this node, and just keep right subtree
					reducedLinks.add(link.getRightNode());
				}
				if (removeRight)
				{
					// remove this node, and just keep left subtree
					reducedLinks.add(link.getLeftNode());
				}
				CrystalAssert.ASSERT(reducedLinks != null);
				return false;
		}
	}



	/*	
		Static method to iterate a JoinNode tree, reducing the links and collapsing
		sub join nodes without a link into their table.
	*/
	public static void collapseLeafSubtrees (IJoinNode joinNode)
	{
		// if there are no more joins, this branch (or level) is done
		if (joinNode == null)
		{
			return;
		}

		// process the subtree. The last level will not have a link,
		// so no-op at that point.
		ILinkNode link = joinNode.getLink();
		if (link != null)
		{
			List reducedLinks = new ArrayList(1);
			// True means the link stays as it is. False means it is replaced by the reduced link,
			// or by null when every part was dropped.
			boolean canBeCollapsed = reduceLinks(link, reducedLinks);
			ILinkNode keepNode = null;
			if (!canBeCollapsed)
			{
				if (reducedLinks.size() > 0)
				{
					keepNode = (ILinkNode)reducedLinks.get(0);
				}
				else
				{
					keepNode = null;
				}

				// The link may become null here, which lets the parent collapse this node the next
				// time it is walked.
				joinNode.setLink(keepNode);
			}
		}


		// walk left
		IJoinNode left = joinNode.getLeftNode();
		if (left != null)
		{
			link = left.getLink();
			if (link != null) // recurse
			{
				// Only children that still have a link are recursed into. A child whose link
				// becomes null during its own reduction is not collapsed into a table here.
				collapseLeafSubtrees(left);
			}
			else
			{
				// a node without a link is expected to hold only a left table
				CrystalAssert.ASSERT(left.getRightTable() == null);
				ITable lTable = left.getLeftTable();

				CrystalAssert.ASSERT(lTable != null);
				if (lTable != null)
				{
					joinNode.setLeftNode(null);
					joinNode.setLeftTable(lTable);
				}
			}
		}


		// walk right
		IJoinNode right = joinNode.getRightNode();
		if (right != null)
		{
			link = right.getLink();
			if (link != null) // recurse
			{
				collapseLeafSubtrees(right);
			}
			else
			{
				// a node without a link is expected to hold only a left table
				CrystalAssert.ASSERT(right.getRightTable() == null);
				// The right child's table is also read from its left side, following the
				// linkless-node rule above.
				ITable rTable = right.getLeftTable();

				CrystalAssert.ASSERT(rTable != null);
				if (rTable != null)
				{
					joinNode.setRightNode(null);
					joinNode.setRightTable(rTable);
				}
			}
		}

	}



	/**
	 * Compare two JoinNodes for equivalence.
	 * <p>Returns true if equals does, or if the tables, the enforced type,
	 * the join type and the subtrees are equivalent.</p>
	 */
	@Override
	public boolean isEquivalent(IJoinNode pj)
	{
		if (pj == null)
		{
			return false;
		}

		if (this.equals(pj))
		{
			return true;
		}

		ITable lTable = pj.getLeftTable();
		if (fromTable != null && lTable != null)
		{
			if (!fromTable.equals(lTable))
			{
				return false;
			}
		}
		else if (!(fromTable == null && lTable == null))
		{
			return false;
		}


		ITable rTable = pj.getRightTable();
		if (toTable != null && rTable != null)
		{
			if (!toTable.equals(rTable))
			{
				return false;
			}
		}
		else if (!(toTable == null && rTable == null))
		{
			return false;
		}

		TableJoinEnforcedType _enforcedType = pj.getEnforcedType();
		
		if (!tableJoinEnforcedType.equals(_enforcedType))
		{
			return false;				
		}
		

		boolean jt = (joinType.equals(pj.getJoinType()));
		if (!jt)
		{
			return false;
		}

		IJoinNode lNode = pj.getLeftNode();
		if (fromSubtree != null && lNode != null)
		{
			if (!fromSubtree.isEquivalent(lNode))
			{
				return false;
			}
		}
		else if (!(fromSubtree == null && lNode == null))
		{
			return false;
		}


		IJoinNode rNode = pj.getRightNode();
		if (toSubtree != null && rNode != null)
		{
			if (!toSubtree.isEquivalent(rNode))
			{
				return false;
			}
		}
		else if (!(toSubtree == null && rNode == null))
		{
			return false;
		}


		return true;
	}



	/**
	 * Clears the resolved flag across the whole tree. Every subtree must be a JoinNode.
	 */
	private void resetResolved()
	{
		resolved = false;
		JoinOperandType ft = getLeftOperandType();
		if (ft == JoinOperandType.joinSubtree)
		{
			((JoinNode)getLeftNode()).resetResolved();
		}
		JoinOperandType tt = getRightOperandType();
		if (tt == JoinOperandType.joinSubtree)
		{
			((JoinNode)getRightNode()).resetResolved();
		}
	}



	/**
	 * Clears the resolved state of this JoinNode tree and returns the first
	 * node found by findRootJoinNodeCore.
	 * @return the first unresolved join node whose operands are resolved.
 	 */
	public IJoinNode findRootJoinNode() throws QueryEngineException
	{
		resetResolved();
		return findRootJoinNodeCore();
	}




	/**
	 * Returns the next unresolved node of this tree whose operands are both
	 * resolved, and marks it resolved; returns null once this node is resolved.
	 */
	public IJoinNode findRootJoinNodeCore() throws QueryEngineException
	{
		if (resolved)
		{
			return null;
		}

		JoinNode fsub = null;
		JoinNode tsub = null;

		boolean leftResolved=false;
		boolean rightResolved=false;

		JoinOperandType ft = getLeftOperandType();
		if (ft == JoinOperandType.table || ft == JoinOperandType.joinNull)
		{
			leftResolved = true;
		}
		else if (ft == JoinOperandType.joinSubtree)
		{
			fsub = (JoinNode)getLeftNode();
			leftResolved = fsub.resolved;
		}
		else
		{
			// A left side holding both a table and a subtree cannot be ordered.
			throw new QueryEngineException("JRC00000767",
							"",
							QueryEngineResources.getFactory(),
							"UnexpectedQueryEngineError");
		}

		if (!leftResolved)
		{
			// An unresolved left subtree is finished before anything on the right is looked at.
			return fsub.findRootJoinNodeCore();
		}




		JoinOperandType tt = getRightOperandType();

		if (tt == JoinOperandType.table || tt == JoinOperandType.joinNull)
		{
			rightResolved = true;
		}
		else if (tt == JoinOperandType.joinSubtree)
		{
			tsub = (JoinNode)getRightNode();
			rightResolved = tsub.resolved;
		}


		if (rightResolved)
		{
			resolved = true;	
			return this;
		}

		return tsub.findRootJoinNodeCore();
	}



	/**
	 * @return the tableJoinEnforcedType
	 */
	@Override
	public TableJoinEnforcedType getEnforcedType() 
	{
		return tableJoinEnforcedType;
	}



	/**
	 * @param tableJoinEnforcedType the tableJoinEnforcedType to set
	 */
	public void setTableJoinEnforcedType(TableJoinEnforcedType tableJoinEnforcedType) 
	{
		this.tableJoinEnforcedType = tableJoinEnforcedType;
	}



	/**
	 * Lists the tables of this JoinNode tree.
	 */
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		appendTo(b);
		return b.toString();
	}


	
	/**
	 * Each node is bracketed, with its tables followed by a space. Example: R(left=A(t1,t2),
	 * right=t3) gives "[[t1 t2 ]t3 ]". Link conditions are not shown.
	 */
	private void appendTo(StringBuilder b)
	{
		b.append("["); // start root
		if (fromSubtree != null && fromSubtree instanceof JoinNode)
		{
			((JoinNode)fromSubtree).appendTo(b);
		}
		if (fromTable != null)
		{
			b.append(fromTable.getName() + " ");
		}

		if (toSubtree != null && toSubtree instanceof JoinNode)
		{
			((JoinNode)toSubtree).appendTo(b);
		}
		if (toTable != null)
		{
			b.append(toTable.getName() + " ");
		}
		b.append("]"); // end root
	}
}
