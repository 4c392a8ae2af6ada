package com.priterio.reportformulacomponent;

/**
 * Represents a Summary field definition
 */
public interface RFCSummaryFieldDefinition extends RFCFieldDefinition 
{
}
