/*
 * Runs financial functions through the same path a report formula takes. evaluate builds a fresh
 * client and definition, sets Crystal-syntax text, compiles it against a shared context and
 * evaluates it. The tests probe edge inputs: rejected arguments must surface as FormulaException,
 * and numeric results are compared with a closed form or a limit within a tolerance. The text and
 * number helpers unwrap the result by casting it, so a value of another type fails the test with
 * ClassCastException.
 */
package com.dranetor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.StringComparisonMethod;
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

/**
 * The financial functions of the built-in function directory, each called from formula text through
 * the formula service, as a report formula calls them.
 */
class FinancialFunctionsTest {

    /**
     * Global state handed to every compile and evaluation through the shared context.
     */
    private static final FormulaState globals = new FormulaState();

    /**
     * No field values are available and the locale is US, so results depend only on the constants
     * in the formula text.
     */
    private static final FormulaContext context = new FormulaContext() {
        public FormulaValue getCurValue(OperandField field) { return null; }
        public boolean isCurValueNull(OperandField field) { return true; }
        public FormulaState getGlobalFormulaState() { return globals; }
        public DateTimeValue getDateTime() { return null; }
        public StringComparisonMethod getStringComparisonMethod() { return StringComparisonMethod.caseSensitive; }
        public Locale getLocale() { return Locale.US; }
    };

    private static FormulaValue evaluate(String text) throws FormulaException {
        final FormulaVariableManager globalVariables = new FormulaVariableManager();
        final FormulaClient client = new FormulaClient() {
            final FormulaService service = new FormulaService(this);
            public FormulaService getFormulaService() { return service; }
            public FormulaVariableManager getGlobalVariableManager() { return globalVariables; }
            // No field name resolves, so the formulas here may use only constants and functions.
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
        // The text is set, then compiled, then evaluated. Each call starts from a new definition,
        // so nothing is cached between tests.
        definition.getFormulaInfo().setText(text, FormulaInfo.Syntax.crystalSyntax);
        definition.compile(context);
        return definition.evaluate(context);
    }

    private static String text(String formula) throws FormulaException {
        return ((StringValue) evaluate(formula)).getString();
    }

    private static double number(String formula) throws FormulaException {
        return ((NumericValue) evaluate(formula)).getDouble();
    }

    /**
     * The five leading ODDFPRICE arguments (four dates and a coupon rate), shared by the tests.
     * Each test appends the yield, redemption and frequency.
     */
    private static final String ODD_FIRST_BOND = "Date(2008, 11, 11), Date(2021, 3, 1), Date(2008, 10, 15), Date(2009, 3, 1), 0.0785";

    @Test
    void dbReportsAPeriodBeyondTheLifeAsAFormulaError() {
        // With cost 1000, salvage 100 and life 5, both period 7 and period 6 lie past the life,
        // and each must throw.
        assertThrows(FormulaException.class, () -> evaluate("DB(1000, 100, 5, 7)"));
        assertThrows(FormulaException.class, () -> evaluate("DB(1000, 100, 5, 6)"));
    }

    @Test
    void fvTakesAPeriodCountBelowOne() throws FormulaException {
        // The expected value is -payment * ((1 + rate)^n - 1) / rate with payment -100, rate 0.1
        // and n 0.5: 100 * (1.0488 - 1) / 0.1, about 48.81.
        assertEquals(100 * (Math.pow(1.1, 0.5) - 1) / 0.1, number("FV(0.1, 0.5, -100)"), 1e-9);
    }

    @Test
    void oddFirstPriceAtAZeroYieldIsTheLimitOfSmallYields() throws FormulaException {
        double atZero = number("ODDFPRICE(" + ODD_FIRST_BOND + ", 0, 100, 2)");
        // A zero yield must still give a number. It is then checked against the price at a yield
        // of 1e-9, to within 0.001.
        assertFalse(Double.isNaN(atZero));
        assertEquals(number("ODDFPRICE(" + ODD_FIRST_BOND + ", 0.000000001, 100, 2)"), atZero, 1e-3);
    }

    @Test
    void oddFirstPriceRejectsANegativeFractionalYield() {
        // A yield of -0.05 is negative and not a whole number, and must throw.
        assertThrows(FormulaException.class, () -> evaluate("ODDFPRICE(" + ODD_FIRST_BOND + ", -0.05, 100, 2)"));
    }

    @Test
    void ppmtRejectsAPeriodHalfwayPastTheLastOne() {
        // Period 2.5 lies halfway past the last of 2 periods, so PPmt must throw.
        assertThrows(FormulaException.class, () -> evaluate("PPmt(0.1, 2.5, 2, 1000)"));
    }

    @Test
    void rateWithAGuessRejectsAPaymentTypeOtherThanZeroOrOne() {
        // The fifth argument is the payment type, here 2. The sixth, 0.1, is the guess.
        assertThrows(FormulaException.class, () -> evaluate("Rate(10, -100, 800, 0, 2, 0.1)"));
    }

    @Test
    void vdbWithFactorAndNoSwitchRejectsANegativeFactor() {
        // The sixth argument is the factor, here -2, with the no-switch flag false.
        assertThrows(FormulaException.class, () -> evaluate("VDB(1000, 100, 5, 0, 1, -2, false)"));
    }
}
