package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelOperand;

/**
 * Answers field values for the position it stands for: a record, a grid cell or a section of the
 * report being formatted.
 */
public interface ChangeContext
{
    /**
     * @return the value of the field at this position
     */
    Value getFieldValue(FieldDefinition2 field) throws ChangeException;

    /**
     * @return true if this position answers values of the field
     */
    boolean containsField(FieldDefinition2 field) throws ChangeException;

    /**
     * @return the value of the hierarchy level operand at this position
     */
    Value getHierarchyLevelValue(HierarchyLevelOperand hierarchyLevelOperand) throws ChangeException;
}
