package com.priterio.reportformulacomponent;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.OperandField;

/**
 * Base contract for every field a formula can reference. The capability flags decide where the
 * field may be placed: sorting, grouping, naming in formula text, or auto-creation only.
 */
public interface RFCFieldDefinition extends OperandField
{
    /**
     * The type of value this field produces. Group condition names in RFCGroupOptionsHelper are
     * chosen by this type.
     */
    public abstract ValueType getValueType();   

    /**
     * Returns true if and only if the field can contain null values
     * @return true if and only if the field can contain null values
     */
    boolean isNullable();
    
    /**
     * returns true if and only if this field can be used in a "sort on" field to sort on.
     * @return true if and only if this field can be used in a "sort on" field to sort on.
     */
    boolean isSortable();

    /**
     * returns true if and only if this field can be used in a "group on" field.
     * @return true if and only if this field can be used in a "group on" field.
     */
    boolean isGroupable();

    /**
     * returns true if and only if this field can be referenced by name in a formula.  
     * @return true if and only if this field can be referenced by name in a formula.
     */
    boolean isFormulaReferenced();

    /**
     * returns true if and only if this field is a "special" field, a field which can't be placed in a report
     * by the user, but is just auto-created.  RecordNumber is an example of this.
     * @return true if and only if this field is a "special" field, a field which can't be placed in a report
     * by the user, but is just auto-created.  RecordNumber is an example of this.
     */
    boolean isSpecial();

    /**
     * returns true if and only if this field can be summarized.
     * @return true if and only if this field can be summarized.
     */
    boolean isSummarizable();
}
