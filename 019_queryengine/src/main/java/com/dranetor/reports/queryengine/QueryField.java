package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.Value;

/** 
 *  A field which can appear in a rowset.
 */
public interface QueryField extends ColumnDefinition {

    /** 
     *  The saved definition of the field.
     */  
    FieldRef getDefinition();

    /** 
     *  The datatype of the field.
     */  
    BoundaryKind getDataType();

    /** 
     *  true if the field is NULLable.
     */  
    boolean isNullable();

    /** 
     *  true if the field is an aggregate.
     */  
    boolean isAggregate();

    /** 
     *  true if the field is a constant.
     */  
    boolean isConstant();

    /** 
     *  If the field is a constant, then this method returns the value of the
     *  constant.
     */  
    Value getValue();

    /** 
     * Returns true if this is equivalent to otherField.
     */
    boolean containsItem(QueryField otherField) throws QueryEngineException;

    
} // QueryField
