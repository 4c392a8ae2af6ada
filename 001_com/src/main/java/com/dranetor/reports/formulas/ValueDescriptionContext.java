package com.dranetor.reports.formulas;

import java.util.List;

/**
 * A formula context or data row that can supply the descriptions of a field's current values,
 * such as the descriptions that go with the values of a parameter field.
 */
public interface ValueDescriptionContext
{
    /**
     * @param field the field whose value descriptions are wanted
     * @return the descriptions of the field's current values, in the order of the values
     * @throws FormulaClientException if the descriptions cannot be read
     */
    public List<String> getValueDescriptions(OperandField field) throws FormulaClientException;
}
