package com.priterio.reportformulacomponent;

/**
 * Represents a Conditional Sort formula field definition
 */
public interface RFCConditionalGroupSortFormulaFieldDefinition extends RFCFieldDefinition
{
}
