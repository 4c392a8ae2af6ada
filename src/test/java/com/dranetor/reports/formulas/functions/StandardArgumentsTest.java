/*
 * Checks StandardArguments.checkRange on the argument at index 1 with inclusive bounds 0 to 2.
 * withMode puts a fixed 7 at index 0, outside those bounds, so a passing call also shows that no
 * other index is checked. A null number passes, while 3 and -1 raise a
 * FormulaFunctionArgumentException.
 */
package com.dranetor.reports.formulas.functions;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.SimpleFormulaValueReference;
import org.junit.jupiter.api.Test;

class StandardArgumentsTest
{
    private static FormulaValueReference[] withMode(FormulaValueReference mode)
    {
        return new FormulaValueReference[] {SimpleFormulaValueReference.getFormulaValueReference(NumberValue.fromDouble(7)), mode};
    }

    private static FormulaValueReference mode(double value)
    {
        return SimpleFormulaValueReference.getFormulaValueReference(NumberValue.fromDouble(value));
    }

    @Test
    void modeInsideTheRangeOrNotKnownYetPasses() throws Exception
    {
        // Both bounds are inclusive: 0 and 2 pass.
        StandardArguments.checkRange(withMode(mode(0)), 1, 0, 2, "ArgumentOutOfRange");
        StandardArguments.checkRange(withMode(mode(2)), 1, 0, 2, "ArgumentOutOfRange");
        // A null value is not yet known and is not checked.
        StandardArguments.checkRange(withMode(SimpleFormulaValueReference.nullNumber), 1, 0, 2, "ArgumentOutOfRange");
    }

    @Test
    void modeOutsideTheRangeIsRejected()
    {
        assertThrows(FormulaFunctionArgumentException.class,
            () -> StandardArguments.checkRange(withMode(mode(3)), 1, 0, 2, "ArgumentOutOfRange"));
        assertThrows(FormulaFunctionArgumentException.class,
            () -> StandardArguments.checkRange(withMode(mode(-1)), 1, 0, 2, "ArgumentOutOfRange"));
    }
}
