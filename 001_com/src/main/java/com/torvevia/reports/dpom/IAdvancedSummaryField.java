package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;

/**
 *
 * Public interface implemented by summaries that are to be processed by the
 * library.
 *
 */
 public interface IAdvancedSummaryField extends ISummaryField
 {
 	/**
 	 * Returns the {@link HierarchicalSummaryType HierarchicalSummaryType} of
 	 * the summary field.
 	 */
    HierarchicalSummaryType getHierarchicalSummaryType();

 	/**
 	 * Returns whether this is a percentage summary (taken relative to a second group level); the
 	 * totaller tells such a summary from a plain one of the same field and operation by it.
 	 */
    default boolean isBuffered()
    {
        return isSecondaryGroupLevelEnabled();
    }

 	/**
 	 * Returns whether this is a hierarchical summary field.
 	 */
    boolean isHierarchical();

 	/**
 	 * Returns the level of the summary field.
 	 */
	int getLevel();

 	/**
 	 * Returns the base field of the summary field.
 	 */
	IField getSourceField();

 	/**
 	 * Returns the second field of a summary of two fields (weighted average, correlation,
 	 * covariance); a summary of one field has none.
 	 */
	default IField getSecondField()
	{
		return null;
	}

 	/**
 	 * Returns the name the summary field is built on; a field without another base name is its
 	 * own base.
 	 */
	default String getBaseName()
	{
		return getName();
	}

 	/**
 	 * Returns the code of the field's definition kind (a summary).
 	 */
	default int getFieldCode()
	{
		return com.torvevia.reports.datainterface.fields.FieldDefinitionType.SUMMARY_CODE;
	}

 	/**
 	 * Returns how many summary levels this field is nested below its source; 0 for a summary of
 	 * a plain field.
 	 */
	default int getDepth()
	{
		return 0;
	}

	/**
	 * True for a summary taken relative to a second group level (a percentage of another level's
	 * total); a plain summary has none.
	 */
	default boolean isSecondaryGroupLevelEnabled()
	{
		return false;
	}

	/**
	 * The second group level of such a summary; without one, its own group level.
	 */
	default int getSecondaryGroupLevel()
	{
		return getGroupLevel();
	}
 }
