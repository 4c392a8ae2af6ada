package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.TableInfo;

/**
 * A JoinNode represents both internal and leaf nodes within a join tree.
 * 
 * 
 * 
 */
public class JoinNode implements Cloneable {

	/**
	 * Clone joinNode returning its new object reference. This will include a
	 * deep copy of the subtrees, the links and the result.
	 */
	@Override
	public synchronized Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly. Tables and the join type stay shared, and the
		// visited flags are copied, so a clone taken mid-iteration resumes at the same point.
		JoinNode newNode = (JoinNode) super.clone();
		if (null != this.fromSubtree) {
			newNode.fromSubtree = (JoinNode) this.fromSubtree.clone();
		}
		if (null != this.toSubtree) {
			newNode.toSubtree = (JoinNode) this.toSubtree.clone();
		}
		if (null != this.links) {
			newNode.links = (LinkNode) this.links.clone();
		}
		if (null != this.result) {
			// The result gets its own buffer, so setResult on the copy leaves the original
			// unchanged.
			newNode.result = new StringBuffer(this.result.toString());
		}

		return newNode;

	}

	/**
	 * Returns the JoinType for this joinNode.
	 */
	public JoinType getJoinType() {
		return joinType;
	}

	/**
	 * Set the jointype for this joinNode.
	 */
	public void setJoinType(JoinType joinType) {
		this.joinType = joinType;
	}

	/**
	 * Returns the "from" Table for this join.
	 */
	public TableInfo getFromTable() {
		return this.fromTable;
	}

	/**
	 * Set the "from" table for this join. If the table is non-null the
	 * fromSubtree is set as null.
	 */
	public void setFromTable(TableInfo fromTable) {
		// Each side holds a table or a subtree, never both. Setting null does not clear the other
		// operand.
		this.fromTable = fromTable;
		if (null != this.fromTable)
		{
			this.fromSubtree = null;
		}
	}

	/**
	 * Returns the "to" Table for this join.
	 */
	public TableInfo getToTable() {
		return this.toTable;
	}

	/**
	 * Set the "to" table for this join. If the table is non-null the
	 * toSubtree is set as null.
	 */
	public void setToTable(TableInfo toTable) {
		this.toTable = toTable;
		if (null != this.toTable)
		{
			this.toSubtree = null;
		}
	}

	/**
	 * Returns the "from" JoinNode subtree for this join.
	 */
	public JoinNode getFromSubtree() {
		return this.fromSubtree;
	}

	/**
	 * Set the "from" JoinNode subtree for this join. If the subtree is
	 * non-null the fromTable is set as null.
	 */
	public void setFromSubtree(JoinNode fromSubtree) {
		this.fromSubtree = fromSubtree;
		if (null != this.fromSubtree)
		{
			this.fromTable = null;
		}
	}

	/**
	 * Returns the "to" JoinNode subtree for this join.
	 */
	public JoinNode getToSubtree() {
		return this.toSubtree;
	}

	/**
	 * Set the "to" JoinNode subtree for this join. If the subtree is
	 * non-null the toTable is set as null.
	 */
	public void setToSubtree(JoinNode toSubtree) {
		this.toSubtree = toSubtree;
		if (null != this.toSubtree)
		{
			this.toTable = null;
		}
	}

	/**
	 * Returns the linkNode tree for this join.
	 */
	public LinkNode getLinks() {
		return this.links;
	}

	/**
	 * Set the linkNode tree for this JoinNode.
	 */
	public void setLinks(LinkNode linkNode) {
		this.links = linkNode;
	}

	/**
	 * Returns the null Operand flag of this JoinNode.
	 */
	public boolean getJoinNullOperandExistsFlag() {
		return this.joinNullOperandExistsFlag;
	}

	/**
	 * Set the null Operand flag of this JoinNode.
	 * 
	 * @param boolValue
	 */
	public void setJoinNullOperandExistsFlag(boolean boolValue) {
		this.joinNullOperandExistsFlag = boolValue;
	}

	/**
	 * Returns whatever result was stored for this join expression.
	 */
	public String getResult() {
		if (null == result) {
			return null;
		}

		return this.result.toString();
	}

	/**
	 * Store any result type for this join expression.
	 */
	public void setResult(String result) {
		//
		// Clear the current contents
		//
		this.result.delete(0, this.result.length());

		// A null argument leaves the buffer empty, so getResult then returns an empty string, not
		// null.
		if (null != result) {
			this.result.append(result);
		}
	}

	/**
	 * Returns the type of the left side operand.
	 */
	public com.torvevia.reports.jdbinterface.common.JoinOperandType getFromOperandType() {
		if ((null != this.fromTable) && (null == this.fromSubtree)) {
			return JoinOperandType.table;
		} else if ((null != this.fromSubtree) && (null == this.fromTable)) {
			return JoinOperandType.joinSubtree;
		} else if ((null == this.fromSubtree) && (null == this.fromTable)) {
			return JoinOperandType.joinNull;
		}

		// The setters never leave a table and a subtree on one side, so this is reached only if
		// that rule is broken.
		return JoinOperandType.undefined;
	}

	/**
	 * Returns the type of the right side operand.
	 */
	public JoinOperandType getToOperandType() {
		if ((null != this.toTable) && (null == this.toSubtree)) {
			return JoinOperandType.table;
		} else if ((null != this.toSubtree) && (null == this.toTable)) {
			return JoinOperandType.joinSubtree;
		} else if ((null == this.toSubtree) && (null == this.toTable)) {
			return JoinOperandType.joinNull;
		}

		return JoinOperandType.undefined;
	}

	/**
	 * Reset the visited flags of the tree so that is can be traversed
	 * again.
	 */
	private void resetTraversal(boolean forTableIteration) {
		// Table and join iterations use separate flags, so resetting one leaves the other's
		// position intact.
		if (forTableIteration) {
			this.fromTableVisited = false;
			this.toTableVisited = false;
		} else {
			this.joinVisited = false;
		}

		if (this.getFromOperandType() == JoinOperandType.joinSubtree) {
			this.getFromSubtree().resetTraversal(forTableIteration);
		}

		if (this.getToOperandType() == JoinOperandType.joinSubtree) {
			this.getToSubtree().resetTraversal(forTableIteration);
		}
	}

	/**
	 * Will return the leftmost JoinNode from the tree.
	 */
	public JoinNode getFirstJoin() throws DBException {
		// The flags live in the nodes, so two join iterations over the same tree share one
		// position. Restart here before each walk.
		this.resetTraversal(false);
		return getNextJoin();
	}

	/**
	 * Steps to the next joinNode in order such that if you start with the
	 * first(leftmost) node and step to the next until null is reached, you will
	 * have all the nodes in the tree.
	 */
	public JoinNode getNextJoin() throws DBException {
		JoinNode currentJoinNode = null;
		boolean fromSubtreeLoopControl = false;
		boolean toSubtreeLoopControl = false;

		JoinNode fromSubtreeParent = null;
		JoinNode toSubtreeParent = null;

		// Order is post-order: the whole left subtree, then the right subtree, then this node.
		// Example: root R joins subtree S (A join B) with table C, and calls on R return S, R,
		// then null.
		if (this.joinVisited) // top node already traversed
		{
			return null;
		}

		// Continue the loop for the fromSubtree until OK
		//
		switch (this.getFromOperandType()) {
		case table:
		case joinNull:
			fromSubtreeLoopControl = true;
			break;
		case joinSubtree:
			fromSubtreeParent = this.getFromSubtree();
			fromSubtreeLoopControl = fromSubtreeParent.joinVisited;
			break;
		default:
			throw new DBException("RCICRC99999999", "", JDBInterfaceResources
					.getFactory(), "UnexpectedJDBInterfaceError");
		}
		// The left subtree is not finished, so its next join is returned before anything on the
		// right.
		if (!fromSubtreeLoopControl) {
			return fromSubtreeParent.getNextJoin(); // get Next Join from the
													// left side
		}

		// Now we start working the right side subtree.
		//
		switch (this.getToOperandType()) {
		case table:
		case joinNull:
			toSubtreeLoopControl = true;
			break;
		case joinSubtree:
			toSubtreeParent = this.getToSubtree();
			toSubtreeLoopControl = toSubtreeParent.joinVisited;
			break;
		}

		if (!toSubtreeLoopControl) {
			currentJoinNode = toSubtreeParent.getNextJoin();
		} else {
			// Both sides are leaves or finished, so this node comes next. It is marked so later
			// calls pass over it.
			this.joinVisited = true; // mark this join as being visited.
			currentJoinNode = this;
		}

		return currentJoinNode;
	}

	/**
	 * Will return the leftmost TableInfo from the tree.
	 */
	public TableInfo getFirstTable() throws DBException {
		this.resetTraversal(true);
		return this.getNextTable();
	}

	/**
	 * Steps to the next tableInfo in order such that if you start with the
	 * first(leftmost) node and step to the next until null is reached, you will
	 * have visited all the nodes in the tree.
	 */
	public TableInfo getNextTable() throws DBException {
		// Tables come left to right, and joinNull sides yield nothing. For (A join B) join C the
		// calls return A, B, C, then null. A table used in two joins is returned once per
		// occurrence.
		if (!this.fromTableVisited) {
			switch (this.getFromOperandType()) {
			case table:
				this.fromTableVisited = true; // the visit is now.
				return (this.getFromTable());
			case joinSubtree:
				TableInfo currentTbl = this.getFromSubtree().getNextTable();
				if (null != currentTbl) {
					return (currentTbl); // report the nextTable from the
											// subtree
				} else {
					// The exhausted left side falls through to the right side in the same call, so
					// no null is returned between them.
					this.fromTableVisited = true; // Subtree is exhausted of
													// tables
				}
				break;
			case joinNull: // in all subsequent iterations this will terminate
							// the loop.
				this.fromTableVisited = true;
				break;
			default:
				throw new DBException("RCICRC99999999", "",
						JDBInterfaceResources.getFactory(),
						"UnexpectedJDBInterfaceError");
			}
		}

		if (!this.toTableVisited) {
			switch (this.getToOperandType()) {
			case table:
				this.toTableVisited = true;
				return (this.getToTable());
			case joinSubtree:
				TableInfo currentTbl = this.getToSubtree().getNextTable();
				if (null != currentTbl) {
					return (currentTbl);
				} else {
					this.toTableVisited = true; // subtree is exhausted of
												// tables.
				}
				break;
			case joinNull: // in all subsequent iterations this will terminate
							// the loop.
				this.toTableVisited = true;
				break;
			default:
				throw new DBException("RCICRC99999999", "",
						JDBInterfaceResources.getFactory(),
						"UnexpectedJDBInterfaceError");
			}
		}

		return null;
	}

	/**
	 * A new node is an inner join with no operands, so both sides read as joinNull.
	 */
	private JoinType joinType = JoinType.innerJoin;
	private TableInfo fromTable = null;
	private TableInfo toTable = null;
	private JoinNode fromSubtree = null;
	private JoinNode toSubtree = null;
	private LinkNode links = null;

	private boolean fromTableVisited = false;
	private boolean toTableVisited = false;
	private boolean joinVisited = false;
	/**
	 * This flag is only stored; the setters never update it from the operands.
	 */
	private boolean joinNullOperandExistsFlag = false;

	private StringBuffer result = new StringBuffer();
}
