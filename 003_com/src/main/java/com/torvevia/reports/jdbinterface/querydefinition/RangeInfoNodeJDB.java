package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class holds one node in a range info tree. A node is either a field range
 * (field, operator and value) or a node with child nodes.
 */

public class RangeInfoNodeJDB implements Cloneable {

	/**
	 * defines the type of this node.
	 */
	private RangeNodeType nodeType = RangeNodeType.fieldRange;

	/**
	 * this is the field this node is for. Only set if nodeType is RangeNodeType.fieldRange.
	 */
	private FieldInfo field = null;

	/**
	 * operator used to compare field and value. Only set if nodeType is RangeNodeType.fieldRange.
	 */
	private RangeOperator operator = RangeOperator.equal;

	/**
	 * Value used to compare with a field. If null, no value is set.
	 */
	private CrystalValue value = null;

	/**
	 * collection of child nodes. Cleared when nodeType is set to fieldRange.
	 */
	private Collection<RangeInfoNodeJDB> childNodes = null;

    /**
	 * clones this - implements the protected Object.clone()
	 */
	@Override
    public Object clone() throws CloneNotSupportedException {
		// super.clone() copies every field as is, so field, operator and value are shared with the
		// copy, and childNodes still points at the original list.
		RangeInfoNodeJDB newNode = (RangeInfoNodeJDB) super.clone();

		// child nodes are cloned as well
		if (newNode.childNodes != null) {
			// A fresh list keeps the copy from sharing the original's children. Each child is
			// cloned recursively, so the whole subtree is deep-copied.
			newNode.childNodes = new ArrayList<RangeInfoNodeJDB>();

			// childNodes here is the original's list; the copy's field was just replaced by the
			// new empty list.
			for (RangeInfoNodeJDB childNode : childNodes)
				newNode.childNodes.add((RangeInfoNodeJDB) childNode.clone());
		}

		return newNode;
	}
	/**
	 * @return Returns the nodeType.
	 */
	public RangeNodeType getNodeType() {
		return nodeType;
	}
	/**
	 * @param nodeType The nodeType to set.
	 */
	public void setNodeType(RangeNodeType nodeType) {
		if (nodeType != this.nodeType) {
			if (childNodes != null && !childNodes.isEmpty())
				;

			// This runs only when the type actually changes. A switch to fieldRange drops all
			// children; a switch to any other type resets field, operator and value.
			if (nodeType == RangeNodeType.fieldRange)
				this.clearChildInfo();
			else
				this.clearFieldRangeInfo();

			this.nodeType = nodeType;
		}
	}
	/**
	 * @return Returns the field.
	 */
	public FieldInfo getField() {
		return field;
	}
	/**
	 * @param field The field to set.
	 */
	public void setField(FieldInfo field) {

		if (nodeType != RangeNodeType.fieldRange)
			;

		this.field = field;
	}
	/**
	 * @return Returns the operator.
	 */
	public RangeOperator getOperator() {
		return operator;
	}
	/**
	 * @param operator The operator to set.
	 */
	public void setOperator(RangeOperator operator) {

		if (nodeType != RangeNodeType.fieldRange)
			;

		this.operator = operator;
	}
	/**
	 * @return Returns the value.
	 */
	public CrystalValue getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(CrystalValue value) {

		this.value = value;
	}
	/**
	 * @return Returns the childNodes.
	 */
	synchronized public Collection<RangeInfoNodeJDB> getChildNodes() {

		// The list is created lazily, so this never returns null and callers can add children
		// straight into the returned live collection.
		if (childNodes == null)
			childNodes = new ArrayList<RangeInfoNodeJDB>();

		return childNodes;
	}
	/**
	 * @param childNodes The childNodes to set.
	 */
	synchronized public void setChildNodes(Collection<RangeInfoNodeJDB> childNodes) {
		// The caller's collection is stored without copying. Null is allowed; the next
		// getChildNodes call replaces it with an empty list.
		this.childNodes = childNodes;
	}
	public void clearChildInfo() {
		// Nulling the list, rather than clearing it, leaves any collection a caller still holds
		// untouched.
		childNodes = null;
	}
	public void clearFieldRangeInfo() {
		field = null;
		// The operator goes back to equal, the same value a new node starts with.
		operator = RangeOperator.equal;
		value = null;
	}
}
