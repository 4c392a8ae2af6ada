package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * A linkNode represents both internal and leaf nodes within a link tree.
 * 
 */
public class LinkNode implements Cloneable {

	/**
	 * Clone linkNode returning its new object reference. This will include a
	 * deep copy of the subtrees and the result.
	 */
	@Override
	public synchronized Object clone() throws CloneNotSupportedException {
		// Fields and literal values stay shared with the original. Only the subtrees and the
		// result buffer are copied.
		LinkNode newNode = (LinkNode) super.clone();
		if (null != this.fromSubtree) {
			newNode.fromSubtree = (LinkNode) this.fromSubtree.clone();
		}
		if (null != this.toSubtree) {
			newNode.toSubtree = (LinkNode) this.toSubtree.clone();
		}
		if (null != this.result) {
			newNode.result = new StringBuffer(this.result.toString());
		}

		return newNode;

	}

	/**
	 * Returns the LinkOperator for this linkNode.
	 */
	public LinkOperator getLinkOperator() {
		return this.linkOperator;
	}

	/**
	 * Set the linkOperator for this linkNode.
	 */
	public void setLinkOperator(LinkOperator linkOperator) {
		this.linkOperator = linkOperator;
	}

	/**
	 * Returns the "from" field for this linkNode.
	 */
	public DbFieldInfo getFromField() {
		return fromField;
	}

	/**
	 * Set the "from" field for this linkNode.
	 * 
	 * @param linkedField
	 *            The dbFieldInfo to link.
	 */
	public void setFromField(DbFieldInfo linkedField) {
		// Each side holds one of field, literal value or subtree. Setting a non-null one clears
		// the other two, and setting null clears nothing.
		this.fromField = linkedField;
		if (null != this.fromField)
		{
			this.fromValue = null;
			this.fromSubtree = null;
		}
	}

	/**
	 * Returns the "to" field for this.
	 */
	public DbFieldInfo getToField() {
		return this.toField;
	}

	/**
	 * Sets the "to" field for this linkNode.
	 * 
	 * @param toField
	 *            The dbFieldInfo to link to.
	 */
	public void setToField(DbFieldInfo toField) {
		this.toField = toField;
		if (null != this.toField)
		{
			this.toValue = null;
			this.toSubtree = null;
		}
	}

	/**
	 * Returns the "from" value for this link.
	 */
	public com.dranetor.reports.common.value.CrystalValue getFromValue() {
		return this.fromValue;
	}

	/**
	 * Sets the "from" literal for this link.
	 */
	public void setFromValue(CrystalValue fromLiteral) {
		this.fromValue = fromLiteral;
		if (null != this.fromValue)
		{
			this.fromField = null;
			this.fromSubtree = null;
		}
	}

	/**
	 * Returns the "to" value for this link.
	 */
	public CrystalValue getToValue() {
		return this.toValue;
	}

	/**
	 * Sets the "to" value for this link.
	 */
	public void setToValue(CrystalValue toLiteral) {
		this.toValue = toLiteral;
		if (null != this.toValue) {
			this.toField = null;
			this.toSubtree = null;
		}
	}

	/**
	 * Returns the "from" linkNode subtree for this link.
	 */
	public LinkNode getFromSubtree() {
		return fromSubtree;
	}

	/**
	 * Set the "from" LinkNode subtree for this link. If the subtree is
	 * non-null the fromValue and fromField are set as null.
	 */
	public void setFromSubtree(LinkNode fromSubtree) {
		this.fromSubtree = fromSubtree;
		if (null != this.fromSubtree) {
			this.fromValue = null;
			this.fromField = null;
		}
	}

	/**
	 * Returns the "to" LinkNode subtree for this link.
	 */
	public LinkNode getToSubtree() {
		return toSubtree;
	}

	/**
	 * Set the "to" LinkNode subtree for this link. If the subtree is
	 * non-null the toField and toValue are set as null.
	 */
	public void setToSubtree(LinkNode toSubtree) {
		this.toSubtree = toSubtree;
		if (null != this.toSubtree)
		{
			this.toField = null;
			this.toValue = null;
		}
	}

	/**
	 * Returns whatever result was stored for this link expression.
	 */
	public String getResult() {
		if (null == result) {
			return null;
		}

		return this.result.toString();
	}

	/**
	 * Store any result type for this link expression.
	 */
	public void setResult(String result) {
		//
		// Clear the current contents
		//
		this.result.delete(0, this.result.length());

		if (null != result) {
			this.result.append(result);
		}
	}

	/**
	 * Returns the type of the left side operand.
	 */
	public com.torvevia.reports.jdbinterface.common.LinkOperandType getFromOperandType() {
		// Operands are checked in this order. linkNull is never returned here, and a side with
		// nothing set reads as undefined.
		if (null != this.fromField) {
			return LinkOperandType.field;
		} else if (null != this.fromValue) {
			return LinkOperandType.literal;
		} else if (null != this.fromSubtree) {
			return LinkOperandType.subtree;
		}

		return LinkOperandType.undefined;
	}

	/**
	 * Returns the type of the right side operand.
	 */
	public LinkOperandType getToOperandType() {
		if (null != this.toField) {
			return LinkOperandType.field;
		} else if (null != this.toValue) {
			return LinkOperandType.literal;
		} else if (null != this.toSubtree) {
			return LinkOperandType.subtree;
		}

		return LinkOperandType.undefined;
	}

	/**
	 * Reset the visited flags of the tree so that is can be traversed
	 * again.
	 */
	private void resetTraversal(boolean forTableIteration) {
		if (forTableIteration) {
			this.fromTableVisited = false;
			this.toTableVisited = false;
		} else {
			this.linkVisited = false;
		}

		if (this.getFromOperandType() == LinkOperandType.subtree) {
			this.getFromSubtree().resetTraversal(forTableIteration);
		}

		if (this.getToOperandType() == LinkOperandType.subtree) {
			this.getToSubtree().resetTraversal(forTableIteration);
		}
	}

	/**
	 * Returns the first table referenced by the link tree for the given side.
	 */
	public TableInfo getFirstTable(SideOfNode side) throws DBException {
		this.resetTraversal(true);
		return this.getNextTable(side);
	}

	/**
	 * Steps to the next tableInfo in the linkNode such that for the calling side
	 * specified the other side's table is excluded.
	 */
	public TableInfo getNextTable(SideOfNode side) throws DBException {
		// For toSide, tables of from fields are skipped; for fromSide, tables of to fields are
		// skipped; any other side returns both. Example: link A.x = B.y gives A then null for
		// fromSide, and B then null for toSide.
		if (!this.fromTableVisited) {
			switch (this.getFromOperandType()) {
			case field:
				this.fromTableVisited = true; // the visit is now.
				// When this side is excluded, execution falls through to the literal case: the
				// field is marked visited and skipped like a literal.
				if (side != SideOfNode.toSide) {
					return (this.getFromField().table);
				}
			case literal:
				this.fromTableVisited = true;
				break;
			case subtree:
				LinkNode subtree = this.getFromSubtree();
				if (null != subtree) {
					TableInfo currentTbl = subtree.getNextTable(side);
					if (null != currentTbl) {
						return (currentTbl);
					} else {
						this.fromTableVisited = true; // Subtree is exhausted
														// of tables
					}
				} else {
					throw new DBException("RCICRC99999999", "",
							JDBInterfaceResources.getFactory(),
							"UnexpectedJDBInterfaceError");
				}
				break;
			default:
				// A side with no operand throws here, so a partly built link cannot be walked for
				// tables.
				throw new DBException("RCICRC99999999", "",
						JDBInterfaceResources.getFactory(),
						"UnexpectedJDBInterfaceError");
			}
		}

		if (!this.toTableVisited) {
			switch (this.getToOperandType()) {
			case field:
				this.toTableVisited = true; // the visit is now.
				if (side != SideOfNode.fromSide) {
					return (this.getToField().table);
				}
			case literal:
				this.toTableVisited = true;
				break;
			case subtree:
				LinkNode subtree = this.getToSubtree();
				if (null != subtree) {
					TableInfo currentTbl = subtree.getNextTable(side);
					if (null != currentTbl) {
						return (currentTbl);
					} else {
						this.toTableVisited = true; // Subtree is exhausted of
													// tables
					}
				} else {
					throw new DBException("RCICRC99999999", "",
							JDBInterfaceResources.getFactory(),
							"UnexpectedJDBInterfaceError");
				}
				break;
			default:
				throw new DBException("RCICRC99999999", "",
						JDBInterfaceResources.getFactory(),
						"UnexpectedJDBInterfaceError");
			}
		}

		// Duplicates are not removed, so a table used in several fields is returned once per
		// field.
		return null;
	}

	/**
	 * Return the first not visited node in the link tree
	 * 
	 */
	public LinkNode getFirstLink() throws DBException {
		// Visited flags are stored in the nodes, so each link walk must restart here. A table walk
		// keeps its own flags and is unaffected.
		this.resetTraversal(false);
		return this.getNextLink();
	}

	/**
	 * Returns links in post-order: the left subtree's links, then the right subtree's, then this
	 * node. Fields and literals are leaves, so a node with no subtree side is returned on the
	 * first call. Example: root R linking subtrees L1 and L2 gives L1, L2, R, then null.
	 */
	public LinkNode getNextLink() throws DBException {
		if (this.linkVisited) {
			return null;
		}

		boolean fromSubtreeLoopControl = false;
		boolean toSubtreeLoopControl = false;

		LinkNode fromSubtreeParent = null;
		LinkNode toSubtreeParent = null;

		switch (this.getFromOperandType()) {
		case field:
		case literal:
		// getFromOperandType never returns linkNull. An undefined side falls to the default and
		// throws.
		case linkNull:
			fromSubtreeLoopControl = true;
			break;
		case subtree:
			fromSubtreeParent = this.getFromSubtree();
			fromSubtreeLoopControl = fromSubtreeParent.linkVisited;
			break;
		default:
			throw new DBException("RCICRC99999999", "", JDBInterfaceResources
					.getFactory(), "UnexpectedJDBInterfaceError");
		}

		if (!fromSubtreeLoopControl) {
			return fromSubtreeParent.getNextLink();
		}

		switch (this.getToOperandType()) {
		case field:
		case literal:
		case linkNull:
			toSubtreeLoopControl = true;
			break;
		case subtree:
			toSubtreeParent = this.getToSubtree();
			toSubtreeLoopControl = toSubtreeParent.linkVisited;
			break;
		default:
			throw new DBException("RCICRC99999999", "", JDBInterfaceResources
					.getFactory(), "UnexpectedJDBInterfaceError");
		}

		if (!toSubtreeLoopControl) {
			return toSubtreeParent.getNextLink();
		} else {
			// The node is marked before it is returned, so the next call from the root passes over
			// it.
			this.linkVisited = true; // mark this link as being visited.
			return this;
		}
	}

	/**
	 * A new node has operator unknown and no operands, so both sides read as undefined until set.
	 */
	private LinkOperator linkOperator = LinkOperator.unknown;
	private DbFieldInfo fromField = null;
	private DbFieldInfo toField = null;
	private CrystalValue fromValue = null;
	private CrystalValue toValue = null;
	private LinkNode fromSubtree = null;
	private LinkNode toSubtree = null;

	private StringBuffer result = new StringBuffer();

	private boolean fromTableVisited = false;
	private boolean toTableVisited = false;
	private boolean linkVisited = false;
}
