/*
 * Walks the singleton tree of built-in functions, collecting the identifier of each top-level
 * directory and of each function it lists directly, and checks that the named directories and a
 * sample of functions are present. containsAll is used, so added directories or functions do not
 * fail the test, and each failure message prints the whole collected set.
 */
package com.dranetor.reports.formulas.builtins;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FunctionContainer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BuiltInFunctionsTest {

    @Test
    void theBuiltInTreeListsEveryDirectoryWithItsFunctions() {
        Set<String> directories = new HashSet<String>();
        Set<String> functions = new HashSet<String>();
        for (FunctionContainer directory : BuiltInFunctions.getInstance().getDirectories()) {
            directories.add(directory.getIdentifier());
            for (FormulaFunctionDefinition function : directory.getFunctions()) {
                functions.add(function.getIdentifier());
            }
        }
        // Directory identifiers are title-cased with spaces, while function identifiers are
        // compared in lower case.
        assertTrue(directories.containsAll(Arrays.asList("Math", "Financial", "Strings", "Date and Time",
            "Date Ranges", "Ranges", "Type Conversion", "Programming Shortcuts")), directories.toString());
        assertTrue(functions.containsAll(Arrays.asList("fv", "nper", "db", "coupncd", "dollarfr", "received",
            "lowercase", "uppercase", "isnumeric", "cstr", "hasupperbound", "includeslowerbound", "choose", "iif")),
            functions.toString());
    }
}
