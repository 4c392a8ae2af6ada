package com.priterio.reportformulacomponent;

/**
 * Represents a Group name field definition
 */
public interface RFCGroupNameFieldDefinition extends RFCFieldDefinition
{
    /**
     * The field whose values form the group.
     */
    public RFCFieldDefinition getGroupField();
    /**
     * Whether the group on that field is sorted.
     */
    public boolean            isSorted();
}
