package com.valvonor.ufl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaValueReference;
import org.junit.jupiter.api.Test;

class BarcodeLibraryTest {

    private static String evaluate(FormulaFunction function, String text) throws Exception {
        FormulaValueReference argument = new FormulaValueReference() {
            public FormulaValueType getFormulaValueType() {
                return FormulaValueType.string;
            }

            public FormulaValue getFormulaValue() {
                return StringValue.fromString(text);
            }
        };
        return ((StringValue) function.evaluate(new FormulaValueReference[] {argument})).getString();
    }

    @Test
    void code39KeepsItsCharacterSetAndDropsOthers() throws Exception {
        BarcodeLibrary library = new BarcodeLibrary();
        assertEquals(2, library.size());
        assertEquals("Code39", library.getFunction(0).getIdentifier());
        assertEquals("*AB-1 $*", evaluate(library.getFunction(0), "AB-1 a$"));
        assertEquals("**", evaluate(library.getFunction(0), ""));
    }

    @Test
    void code39AsciiShiftsCharactersOutsideTheSet() throws Exception {
        FormulaFunction ascii = new BarcodeLibrary().getFunction(1);
        assertEquals("*A+B/A/O%U%T%V%W%K%F$M*", evaluate(ascii, "Ab!/\u0000\u007f@`[;\r"));
        assertEquals("*X*", evaluate(ascii, "X\u00e9"));
    }
}
