/*
 * Evaluates Crystal-syntax formulas through a minimal client, definition and context, and checks
 * their results: arithmetic, string, financial and date-time functions, number format patterns,
 * and the error each bad input raises. Two tests compile a formula over the fields amount and
 * stamp, and extract from it a field comparison for a record selection. formula builds a
 * FormulaInfo from text, and evaluate and number run it against the one shared context.
 */
package com.jalrolor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class FormulaEvaluationTest {

    /**
     * One global state shared by every test through the context below.
     */
    private static final FormulaState globals = new FormulaState();

    /**
     * This context gives no current field values and no date-time, so only formulas that need
     * neither can be evaluated with it.
     */
    private static final FormulaContext context = new FormulaContext() {
        public FormulaValue getCurValue(OperandField field) { return null; }
        public FormulaState getGlobalFormulaState() { return globals; }
        public DateTimeValue getDateTime() { return null; }
    };

    /**
     * A number field and a date-time field, found by their formula forms {T.amount} and {T.stamp}.
     * Any other form finds nothing.
     */
    private static final OperandField amount = new OperandField() {
        public String getFormulaForm() { return "{T.amount}"; }
        public FormulaValueType getFormulaValueType() { return FormulaValueType.number; }
    };

    private static final OperandField stamp = new OperandField() {
        public String getFormulaForm() { return "{T.stamp}"; }
        public FormulaValueType getFormulaValueType() { return FormulaValueType.dateTime; }
    };

    private static FormulaInfo formula(final String text, final FormulaInfo.Syntax syntax) {
        final FormulaVariableManager globalVariables = new FormulaVariableManager();
        final FormulaClient client = new FormulaClient() {
            final FormulaService service = new FormulaService(this);
            public FormulaService getFormulaService() { return service; }
            public FormulaVariableManager getGlobalVariableManager() { return globalVariables; }
            public StringComparisonMethod getStringComparisonMethod() { return StringComparisonMethod.caseSensitive; }
            // Compares by the fields' own formula forms, so only the exact texts {T.amount} and
            // {T.stamp} resolve.
            public OperandField getFieldByFormulaForm(String formulaForm) { return amount.getFormulaForm().equals(formulaForm) ? amount : stamp.getFormulaForm().equals(formulaForm) ? stamp : null; }
            public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
            public Locale getLocale() { return Locale.US; }
        };
        FormulaDefinitionBase definition = new FormulaDefinitionBase() {
            final FormulaInfo info = new FormulaInfo(client.getFormulaService(), this);
            public FormulaInfo getFormulaInfo() { return info; }
            public boolean isCustomFunction() { return false; }
            public void compile(FormulaContext c) throws FormulaException { info.compile(c); }
            public FormulaValueType getRequiredFormulaValueType() { return FormulaValueType.unknown; }
            public void formulaInfoUpdated() { }
            public String getFormulaForm() { return "@test"; }
            public FormulaValueType getFormulaValueType() { return info.getFormulaValueType(); }
        };
        FormulaInfo info = definition.getFormulaInfo();
        info.setText(text, syntax);
        return info;
    }

    /**
     * Always uses Crystal syntax and the shared context, and getFormulaValue returns the result.
     */
    private static FormulaValue evaluate(String text) throws FormulaException {
        return formula(text, FormulaInfo.Syntax.crystalSyntax).getFormulaValue(context);
    }

    @Test
    void evaluatesArithmeticWithBuiltInFunctionsAndVariables() throws FormulaException {
        // 1 + 2 * 3 is 7, not 9, because of precedence.
        assertEquals(7.0, ((NumberValue) evaluate("1 + 2 * 3")).getDouble(), 0.0);
        // Length('abc') is 3, and adding 1 gives 4.
        assertEquals(4.0, ((NumberValue) evaluate("Length('abc') + 1")).getDouble(), 0.0);
        // x is 5, which is greater than 3, so the if takes its then branch.
        assertEquals("big", ((StringValue) evaluate("local numbervar x := 5; if x > 3 then 'big' else 'small'")).getString());
    }

    @Test
    void toWordsSpellsTheWholePartAndTheDecimalPlaces() throws FormulaException {
        // 123.454 to 2 places gives 123 in words and the cents as 45 / 100. With 0 places, -7 is
        // spelled with a leading minus.
        assertEquals("one hundred twenty-three and 45 / 100", ((StringValue) evaluate("ToWords(123.454, 2)")).getString());
        assertEquals("minus seven", ((StringValue) evaluate("ToWords(-7, 0)")).getString());
    }

    @Test
    void selectionExtractionKeepsFieldComparisonsAndDropsTheRest() throws FormulaException {
        // Only {T.amount} > 5 compares a field with a constant. The Length(ToText(...)) term is
        // dropped, so the extracted expression is the comparison alone.
        FormulaInfo info = formula("{T.amount} > 5 and Length(ToText({T.amount})) = 3", FormulaInfo.Syntax.crystalSyntax);
        info.compile(context);

        FieldExpression where = info.createFieldExpression(context, true, new FieldExpression.Options());

        assertSame(FieldExpression.Type.GREATER_THAN, where.getType());
        FieldExpression.BinaryOperator comparison = (FieldExpression.BinaryOperator) where;
        assertSame(amount, ((FieldExpression.Field) comparison.getLeftSubexpression()).getField());
        assertEquals(5.0, ((NumberValue) ((FieldExpression.Value) comparison.getRightSubexpression()).getValue()).getDouble(), 0.0);
    }

    @Test
    void selectionExtractionLeavesTheFormulasDateTimeLiteralAsItWas() throws FormulaException {
        // The strict comparison with 10:00:00 comes out as not-less-than 10:00:01, one second
        // later. The second pass must give the same second, so the first extraction left the
        // formula's literal as it was.
        FormulaInfo info = formula("{T.stamp} > #2020-01-01 10:00:00#", FormulaInfo.Syntax.crystalSyntax);
        info.compile(context);
        DateTimeValue next = (DateTimeValue) evaluate("DateTime(2020, 1, 1, 10, 0, 1)");

        for (int i = 0; i < 2; i++) {
            FieldExpression.BinaryOperator where = (FieldExpression.BinaryOperator) info.createFieldExpression(context, true, new FieldExpression.Options());
            assertSame(FieldExpression.Type.NOT_LESS_THAN, where.getType());
            assertEquals(0, next.compareTo(((FieldExpression.Value) where.getRightSubexpression()).getValue()), "extraction " + i);
        }
    }

    @Test
    void typeCheckerRejectsAddingAStringToANumber() {
        FormulaInfo info = formula("1 + 'a'", FormulaInfo.Syntax.crystalSyntax);
        // Compiling checks types, so adding a string to a number fails there, before any
        // evaluation.
        assertThrows(FormulaException.class, () -> info.compile(context));
    }

    @Test
    void divisionByZeroIsAFormulaError() {
        // The error is identified by its resource key, DivisionByZero.
        FormulaException ex = assertThrows(FormulaException.class, () -> evaluate("local numbervar z := 0; 1 / z"));
        assertEquals("DivisionByZero", ex.getResourceKey());
    }

    /**
     * Casts to NumericValue so that any numeric result can be read as a double.
     */
    private static double number(String text) throws FormulaException {
        return ((NumericValue) evaluate(text)).getDouble();
    }

    @Test
    void dbReportsAPeriodBeyondTheLifeAsAFormulaError() {
        // The period asked for, 7, lies past the 5-period life.
        assertThrows(FormulaException.class, () -> evaluate("DB(1000, 100, 5, 7)"));
    }

    @Test
    void dateDiffCountsTheMinutesBetweenDatesThousandsOfYearsApart() throws FormulaException {
        // Every day is 1440 minutes, so the minute count over about 9900 years must equal 1440
        // times the day count exactly.
        assertEquals(1440 * number("DateDiff('d', Date(100, 1, 1), Date(9999, 12, 31))"),
            number("DateDiff('n', Date(100, 1, 1), Date(9999, 12, 31))"), 0.0);
    }

    @Test
    void shiftDateTimeReadsRulesAfterTheSummerTimeNameAndRulesOverTheNewYear() throws FormulaException {
        // EST is 300 minutes and EDT is in force on 1 July, so 12:00 shifts back four hours to
        // 08:00. The CL rules run across the new year, and the summer offset of 240 - 60 = 180
        // minutes turns 12:00 on 15 January into 09:00.
        assertEquals(0, ((DateTimeValue) evaluate("DateTime(2020, 7, 1, 8, 0, 0)")).compareTo((DateTimeValue) evaluate(
            "ShiftDateTime(DateTime(2020, 7, 1, 12, 0, 0), 'UTC,0', 'EST,300,EDT;3.2.0/2:0,11.1.0/2:0')")));
        assertEquals(0, ((DateTimeValue) evaluate("DateTime(2020, 1, 15, 9, 0, 0)")).compareTo((DateTimeValue) evaluate(
            "ShiftDateTime(DateTime(2020, 1, 15, 12, 0, 0), 'UTC,0', 'CL,240,CLS,-60;9.1.0/0:0,4.1.0/0:0')")));
    }

    @Test
    void fvTakesAPeriodCountBelowOne() throws FormulaException {
        // 100 * (1.1^0.5 - 1) / 0.1 is about 48.81, the future value over half a period.
        assertEquals(100 * (Math.pow(1.1, 0.5) - 1) / 0.1, number("FV(0.1, 0.5, -100)"), 1e-9);
    }

    @Test
    void vdbWithFactorAndNoSwitchRejectsANegativeFactor() {
        // A factor of -2 with no switch is refused with a formula error.
        assertThrows(FormulaException.class, () -> evaluate("VDB(1000, 100, 5, 0, 1, -2, false)"));
    }

    @Test
    void oddFirstPriceAtAZeroYieldIsNotNaN() throws FormulaException {
        // A yield of 0 must still give a number, and the test asserts it is not NaN.
        assertFalse(Double.isNaN(number(
            "ODDFPRICE(Date(2008, 11, 11), Date(2021, 3, 1), Date(2008, 10, 15), Date(2009, 3, 1), 0.0785, 0, 100, 2)")));
    }

    @Test
    void nowShowsTheTimeOfDay() throws FormulaException {
        // Now prints as a time of day, such as 9:05:07 PM, with any non-word characters before AM
        // or PM.
        String now = ((StringValue) evaluate("Now")).getString();
        assertTrue(now.matches("\\d{1,2}:\\d{2}:\\d{2}\\W*[AP]M"), now);
    }

    @Test
    void dtsToTimeStringOfADateOnlyStringGivesNoValue() throws FormulaException {
        // A string with a date but no time gives null rather than a value.
        assertNull(evaluate("DTSToTimeString('2020-01-02')"));
    }

    @Test
    void ppmtRejectsAPeriodHalfwayPastTheLastOne() {
        // With only 2 periods, period 2.5 lies past the last one and is refused.
        assertThrows(FormulaException.class, () -> evaluate("PPmt(0.1, 2.5, 2, 1000)"));
    }

    @Test
    void extractStringCutsTheOriginalWhereTheUpperCasedTextIsLonger() throws FormulaException {
        // The sharp s upper-cases to two letters; the cut must still fall after "/O=" in the input.
        assertEquals("Acme", ((StringValue) evaluate("ExtractString('Straße/O=Acme/OU=x', '/o=', '/')")).getString());
    }

    @Test
    void caseInsensitiveReplaceCutsTheOriginalWhereTheLowerCasedTextIsLonger() throws FormulaException {
        // The dotted capital I lower-cases to two chars; the match must still be cut from the input.
        assertEquals("\u0130xb", ((StringValue) evaluate("Replace('\u0130ab', 'A', 'x', 1, -1, 1)")).getString());
    }

    @Test
    void inStrRevOfAnEmptySearchStringStaysInsideTheText() throws FormulaException {
        // An empty search string matches at the start position: 3, the text's length, by default,
        // or the given 2.
        assertEquals(3.0, number("InStrRev('abc', '')"), 0.0);
        assertEquals(2.0, number("InStrRev('abc', '', 2)"), 0.0);
    }

    @Test
    void aStringConstantWithBothQuotesIsWrittenAsTextThatParsesBack() throws FormulaException {
        String value = "it's \"x\"";
        // The value holds both an apostrophe and a double quote, and whatever text toFormulaText
        // writes must evaluate back to the same string.
        String text = new ValueNode(StringValue.fromString(value)).toFormulaText(FormulaInfo.Syntax.crystalSyntax, 0);
        assertEquals(value, ((StringValue) evaluate(text)).getString(), text);
    }

    @Test
    void aGroupedNumberPatternRepeatsItsGroupForALongNumber() {
        // The three-digit group repeats for every group of the number, so 1234567 becomes
        // 1,234,567.
        assertEquals("1,234,567", FormatStringParser.formatNumber("#,##0", ",", ".", "1234567"));
    }

    @Test
    void aNumberPatternWithAnOptionalDigitAfterARequiredOneIsRefused() {
        // A pattern with an optional digit after a required one gives null, both before the
        // decimal point in 0# and after it in 0.#0.
        assertNull(FormatStringParser.formatNumber("0#", ",", ".", "12"));
        assertNull(FormatStringParser.formatNumber("0.#0", ",", ".", "1.25"));
    }

    @Test
    void integerDivisionByOneDropsTheFraction() throws FormulaException {
        // The backslash is integer division, so 2.5 \ 1 drops the fraction and gives 2.
        assertEquals(2.0, ((NumberValue) evaluate("2.5 \\ 1")).getDouble(), 0.0);
    }
}
