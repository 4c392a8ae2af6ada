package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;

/**
 *
 * Public interface for a node in a hierarchical grouping structure.
 *
 */
public interface IContextNode
{
	/**
	 * Every accessor here, including plain navigation between nodes, can throw CrystalException,
	 * so callers must handle failure even when only walking the structure.
	 */
	int getLevel() throws CrystalException;
	int getSize() throws CrystalException;
	/**
	 * Takes a level on the same scale that getLevel returns, not an index.
	 */
	IContextNode getAncestor(int level) throws CrystalException;
	IContextNode getChild(int childIndex) throws CrystalException;
	IContextNode getNextNode() throws CrystalException;
	GroupPath getGroupPath() throws CrystalException;
    FormulaValue getFormulaValue() throws CrystalException;

	/**
	 * Retrieves a field value for the record associated with this context.
	 */
    CrystalValue getFieldValue(IField field) throws FieldFetchException;

    IHierarchyInfo getHierarchyInfo() throws CrystalException;

	int getChildCount() throws CrystalException;
}
