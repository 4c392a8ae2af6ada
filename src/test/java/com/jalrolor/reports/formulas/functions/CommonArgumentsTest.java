/*
 * Checks that CommonArguments.validateIntegerArgument accepts a whole number at either end of its
 * range, rejects one outside it or with a fraction, and lets a null number pass without throwing.
 */
package com.jalrolor.reports.formulas.functions;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.SimpleFormulaValueReference;
import org.junit.jupiter.api.Test;

class CommonArgumentsTest {

    /**
     * Wraps one number as a single-element argument array, so each check has exactly one argument.
     */
    private static FormulaValueReference[] args(double value) {
        return new FormulaValueReference[] {
            SimpleFormulaValueReference.getFormulaValueReference(NumberValue.fromDouble(value)) };
    }

    @Test
    void integerArgumentMustBeWholeAndInRange() throws Exception {
        // With the trailing bounds 0 and 2, both ends are accepted, so the range is inclusive.
        CommonArguments.validateIntegerArgument(args(0), 0, 0, 2, "ArgumentOutOfRange");
        CommonArguments.validateIntegerArgument(args(2), 0, 0, 2, "ArgumentOutOfRange");
        // 3 is one past the top and 1.5 is in range but not whole, and each one throws.
        assertThrows(FormulaFunctionArgumentException.class,
            () -> CommonArguments.validateIntegerArgument(args(3), 0, 0, 2, "ArgumentOutOfRange"));
        assertThrows(FormulaFunctionArgumentException.class,
            () -> CommonArguments.validateIntegerArgument(args(1.5), 0, 0, 2, "ArgumentOutOfRange"));
        // A null value is left for the caller to handle.
        CommonArguments.validateIntegerArgument(new FormulaValueReference[] {
            SimpleFormulaValueReference.getNullFormulaValueReference(FormulaValueType.number) }, 0, 0, 2, "x");
    }

}
