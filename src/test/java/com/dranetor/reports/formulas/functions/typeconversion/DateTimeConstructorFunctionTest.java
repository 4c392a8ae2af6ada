/*
 * Builds the DateTime constructor function with no argument definitions and evaluates it with a
 * null context on year 2020, a null month and day 17, expecting a null result rather than an
 * exception.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.ValueNode;
import org.junit.jupiter.api.Test;

class DateTimeConstructorFunctionTest {

    @Test
    void aDateTimeWithANullPartIsNull() throws FormulaFunctionCallException {
        DateTimeConstructorFunction dateTime = new DateTimeConstructorFunction("DateTime", "datetime",
            new FormulaFunctionArgumentDefinition[0]);
        // The two-argument ValueNode gives a number type to a month that has no value to take it
        // from.
        FormulaValueReference[] parts = {
            new ValueNode(NumberValue.fromLong(2020)),
            new ValueNode(null, FormulaValueType.number),
            new ValueNode(NumberValue.fromLong(17)),
        };
        assertNull(dateTime.evaluate(parts, null));
    }
}
