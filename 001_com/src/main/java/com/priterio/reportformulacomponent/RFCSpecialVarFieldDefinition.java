package com.priterio.reportformulacomponent;

/**
 * Represents a specialvar field.  a specialvar is a keyword that can be used in a formula but not
 * anywhere else.  As well, its values change over the course of the period.
 */
public interface RFCSpecialVarFieldDefinition extends RFCFieldDefinition
{

}
