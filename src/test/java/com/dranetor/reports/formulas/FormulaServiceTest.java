/*
 * Exercises the formula service end to end on Crystal-syntax formula text. evaluate builds a fresh
 * client, variable manager and definition for each call, sets the text, optionally compiles it,
 * and evaluates it against a shared context in which every field is null. The tests check results
 * against hand-worked values. Two tests build their own objects instead: one works directly on
 * ValueNode constants, and the last registers an extra function in its own FunctionManager before
 * compiling a custom function.
 */
package com.dranetor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FormulaServiceTest {

    /**
     * Global state shared through the context by every evaluation in this class.
     */
    private static final FormulaState globals = new FormulaState();

    private static final FormulaContext context = new FormulaContext() {
        public FormulaValue getCurValue(OperandField field) { return null; }
        public boolean isCurValueNull(OperandField field) { return true; }
        public FormulaState getGlobalFormulaState() { return globals; }
        public DateTimeValue getDateTime() { return null; }
        public StringComparisonMethod getStringComparisonMethod() { return StringComparisonMethod.caseSensitive; }
        public Locale getLocale() { return Locale.US; }
    };

    private static FormulaValue evaluate(String text) throws FormulaException {
        // The usual path compiles before evaluating.
        return evaluate(text, true);
    }

    private static FormulaValue evaluate(String text, boolean compileFirst) throws FormulaException {
        final FormulaVariableManager globalVariables = new FormulaVariableManager();
        final FormulaClient client = new FormulaClient() {
            final FormulaService service = new FormulaService(this);
            public FormulaService getFormulaService() { return service; }
            public FormulaVariableManager getGlobalVariableManager() { return globalVariables; }
            public OperandField getFieldByFormulaForm(String formulaForm) { return null; }
            public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
            public String getExternalFunctionLibraryIdentifier(String functionName) { return null; }
            public Locale getLocale() { return Locale.US; }
            public Comparator getStringComparison() { return String.CASE_INSENSITIVE_ORDER; }
        };
        FormulaDefinition definition = new FormulaDefinition() {
            final FormulaInfo info = new FormulaInfo(client.getFormulaService(), this);
            public FormulaInfo getFormulaInfo() { return info; }
            public boolean isCustomFunction() { return false; }
            public void compile(FormulaContext c) throws FormulaException { client.getFormulaService().compile(this, c); }
            public FormulaValue evaluate(FormulaContext c) throws FormulaException { return client.getFormulaService().evaluate(this, c); }
            public FormulaValueType getRequiredFormulaValueType() { return FormulaValueType.unknown; }
            public Set<FormulaValueType> getAllowedFormulaValueTypes() { return Collections.singleton(FormulaValueType.unknown); }
            public void formulaInfoUpdated() { }
            public String getFormulaForm() { return "{@test}"; }
            public FormulaValueType getFormulaValueType() { return info.getFormulaValueType(); }
        };
        definition.getFormulaInfo().setText(text, FormulaInfo.Syntax.crystalSyntax);
        // When compileFirst is false, evaluate runs on a definition that was never compiled, and
        // the second test still expects its result.
        if (compileFirst)
            definition.compile(context);
        return definition.evaluate(context);
    }

    @Test
    void compilesAndEvaluatesAFormula() throws FormulaException {
        // Length('abcd') is 4 and 2 * 3 is 6, giving 10 only if multiplication binds before
        // addition.
        assertEquals(10.0, ((NumericValue) evaluate("Length('abcd') + 2 * 3")).getDouble(), 0.0);
    }

    @Test
    void aFormulaNotYetCompiledIsCompiledByEvaluate() throws FormulaException {
        // The formula is never compiled before evaluate, yet 3 + 4 must still give 7.
        assertEquals(7.0, ((NumericValue) evaluate("3 + 4", false)).getDouble(), 0.0);
    }

    @Test
    void statementSequencesAndOrReachTheirOwnChecksAndFolds() throws FormulaException {
        // A sequence yields its last statement: x is 3, the middle x * 2 - 1 (5) is discarded, and
        // x + 1 gives 4.
        assertEquals(4.0, ((NumericValue) evaluate("local numbervar x := 3; x * 2 - 1; x + 1")).getDouble(), 0.0);
        // 1 > 2 is false and 3 = 3 is true, so or gives true; with 3 = 4 both sides are false.
        assertEquals(BooleanValue.TRUE, evaluate("1 > 2 or 3 = 3"));
        assertEquals(BooleanValue.FALSE, evaluate("1 > 2 or 3 = 4"));
        // With a variable operand the result cannot come from constants alone: false or x = 1 with
        // x at 1 is true, and 5 > 2 and 5 = 1 is false.
        assertEquals(BooleanValue.TRUE, evaluate("local numbervar x := 1; false or x = 1"));
        assertEquals(BooleanValue.FALSE, evaluate("local numbervar x := 5; x > 2 and x = 1"));
    }

    @Test
    void roundingFunctionsAndModWorkOnScaledValuesAtTheGivenPlaces() throws FormulaException {
        // Round(2.567, 2) scales to 256.7, rounds to 257 and gives 2.57. Round(1234, -2) scales to
        // 12.34 and gives 1200. RoundUp(2.121, 2) scales to 212.1, goes up to 213 and gives 2.13.
        // Truncate(-2.567, 1) scales to -25.67, cuts toward zero to -25 and gives -2.5.
        assertEquals(2.57, ((NumericValue) evaluate("Round(2.567, 2)")).getDouble(), 1e-9);
        assertEquals(1200.0, ((NumericValue) evaluate("Round(1234, -2)")).getDouble(), 1e-9);
        assertEquals(2.13, ((NumericValue) evaluate("RoundUp(2.121, 2)")).getDouble(), 1e-9);
        assertEquals(-2.5, ((NumericValue) evaluate("Truncate(-2.567, 1)")).getDouble(), 1e-9);
        assertEquals(0.0, ((NumericValue) evaluate("5.5 mod 2")).getDouble(), 1e-9);
        // -7 mod 3 gives -1, so the result takes the sign of the dividend.
        assertEquals(-1.0, ((NumericValue) evaluate("-7 mod 3")).getDouble(), 1e-9);
    }

    @Test
    void dateComponentAndCaseFunctionsAreRegistered() throws FormulaException {
        // The expected 20200517 packs year, month and day as year * 10000 + month * 100 + day. The
        // month is read from a DateTime value rather than a Date.
        assertEquals(2020 * 10000 + 5 * 100 + 17, ((NumericValue) evaluate(
            "Year(Date(2020, 5, 17)) * 10000 + Month(DateTime(2020, 5, 17, 1, 2, 3)) * 100 + Day(Date(2020, 5, 17))")).getDouble(), 0.0);
        // UpperCase('ab') gives "AB" and LCase('CD') gives "cd", joined by &.
        assertEquals("ABcd", ((StringValue) evaluate("UpperCase('ab') & LCase('CD')")).getString());
    }

    @Test
    void numericTextTellsNumbersFromOtherText() throws FormulaException {
        // A signed decimal counts as numeric text; a letter after the digits does not.
        assertEquals(BooleanValue.TRUE, evaluate("NumericText('-12.5')"));
        assertEquals(BooleanValue.FALSE, evaluate("NumericText('12a')"));
    }

    @Test
    void aStringConstantWithBothQuotesIsWrittenAsTextThatParsesBack() throws FormulaException {
        String value = "it's \"x\"";
        // The value holds both an apostrophe and double quotes. It is written as Crystal-syntax
        // formula text, then that text is compiled and evaluated back; on failure the assertion
        // message shows the generated text.
        String text = new ValueNode(StringValue.fromString(value)).toFormulaText(FormulaInfo.Syntax.crystalSyntax, 0);
        assertEquals(value, ((StringValue) evaluate(text)).getString(), text);
    }

    @Test
    void aConstantNodeHoldingNullMatchesOnlyAnotherNull() {
        // A constant node with a null value and a declared string type.
        ValueNode empty = new ValueNode(null, FormulaValueType.string);
        // A null constant must not match a non-null string constant, but must match another null
        // string constant.
        assertFalse(empty.matches(new ValueNode(StringValue.fromString("a"))));
        assertTrue(empty.matches(new ValueNode(null, FormulaValueType.string)));
    }

    @Test
    void aCustomFunctionMayCallAFunctionThatAllowsItByItsArguments() throws FormulaException, FormulaFunctionSetupException {
        final FunctionManager functions = new FunctionManager();
        // A one-argument stub function in a new FunctionManager. allowInCustomFunctions decides
        // per call and permits it when the first argument reference is not null.
        functions.addFunction(new FormulaFunctionBase("ArgGate", "arggate", new FormulaFunctionArgumentDefinition[]
            { SimpleFormulaFunctionArgumentDefinition.number }) {
            public boolean allowInCustomFunctions(FormulaValueReference[] args, FormulaEnvironment env) { return args[0] != null; }
            public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) { return FormulaValueType.number; }
            public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) { return args[0].getFormulaValue(); }
        });
        final FormulaVariableManager globalVariables = new FormulaVariableManager();
        final FormulaClient client = new FormulaClient() {
            // The service is built with this function manager, so ArgGate can be resolved while
            // compiling.
            final FormulaService service = new FormulaService(this, functions);
            public FormulaService getFormulaService() { return service; }
            public FormulaVariableManager getGlobalVariableManager() { return globalVariables; }
            public OperandField getFieldByFormulaForm(String formulaForm) { return null; }
            public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
            public String getExternalFunctionLibraryIdentifier(String functionName) { return null; }
            public Locale getLocale() { return Locale.US; }
            public Comparator getStringComparison() { return String.CASE_INSENSITIVE_ORDER; }
        };
        CustomFunctionDefinition definition = new CustomFunctionDefinition() {
            final FormulaInfo info = new FormulaInfo(client.getFormulaService(), this);
            public FormulaInfo getFormulaInfo() { return info; }
            public boolean isCustomFunction() { return true; }
            public void compile(FormulaContext c) throws FormulaException { client.getFormulaService().compile(this, c); }
            public FormulaValueType getRequiredFormulaValueType() { return FormulaValueType.unknown; }
            public Set<FormulaValueType> getAllowedFormulaValueTypes() { return Collections.singleton(FormulaValueType.unknown); }
            public void formulaInfoUpdated() { }
            public String getFormulaForm() { return "Twice"; }
            public FormulaValueType getFormulaValueType() { return info.getFormulaValueType(); }
        };
        // The custom function body passes its parameter n to ArgGate. Compile must accept that
        // call and infer a number result for ArgGate(n) * 2.
        definition.getFormulaInfo().setText("Function (numberVar n) ArgGate(n) * 2", FormulaInfo.Syntax.crystalSyntax);
        definition.compile(context);
        // Compile stores the inferred type in the definition's info, which getFormulaValueType
        // reads.
        assertEquals(FormulaValueType.number, definition.getFormulaValueType());
    }
}
