/*
 * Checks that the formula service turns a compiled Crystal-syntax filter formula over one dateTime
 * field into a field expression. For each call, the filter helper wires a fresh client, variable
 * manager and formula definition, sets the text, compiles it against a shared context, then asks
 * the service for the field expression with the given options. The client resolves only the field
 * {T.when}. Each test then checks the shape and type of the returned expression tree.
 */
package com.dranetor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FieldExpressionExtractorTest {

    /**
     * Global formula state that the shared context hands to every compile and extraction in this
     * class.
     */
    private static final FormulaState globals = new FormulaState();

    /**
     * Field values always read as null here, so no test depends on row data. Comparisons are
     * case-sensitive and use the US locale.
     */
    private static final FormulaContext context = new FormulaContext() {
        public FormulaValue getCurValue(OperandField field) { return null; }
        public boolean isCurValueNull(OperandField field) { return true; }
        public FormulaState getGlobalFormulaState() { return globals; }
        public DateTimeValue getDateTime() { return null; }
        public StringComparisonMethod getStringComparisonMethod() { return StringComparisonMethod.caseSensitive; }
        public Locale getLocale() { return Locale.US; }
    };

    /**
     * The only field the formulas can name. It is typed dateTime, matching the DateTime(...)
     * constants compared with it in the tests.
     */
    private static final OperandField when = new OperandField() {
        public String getFormulaForm() { return "{T.when}"; }
        public FormulaValueType getFormulaValueType() { return FormulaValueType.dateTime; }
    };

    private static FieldExpression filter(String text, FieldExpression.Options options) throws FormulaException {
        // A new variable manager and client per call, so no variables or compiled state carry over
        // between tests.
        final FormulaVariableManager globalVariables = new FormulaVariableManager();
        final FormulaClient client = new FormulaClient() {
            final FormulaService service = new FormulaService(this);
            public FormulaService getFormulaService() { return service; }
            public FormulaVariableManager getGlobalVariableManager() { return globalVariables; }
            // Field names are matched ignoring case. Any name other than {T.when} resolves to
            // null.
            public OperandField getFieldByFormulaForm(String formulaForm) { return when.getFormulaForm().equalsIgnoreCase(formulaForm) ? when : null; }
            public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
            public String getExternalFunctionLibraryIdentifier(String functionName) { return null; }
            public Locale getLocale() { return Locale.US; }
            public Comparator getStringComparison() { return String.CASE_INSENSITIVE_ORDER; }
        };
        FormulaDefinition definition = new FormulaDefinition() {
            // The info is built from the client's service and this definition, and
            // getFormulaValueType below reads its type back from it after compile.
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
        // Order matters: the text is set first, then compiled, and only the compiled definition is
        // passed to getFieldExpression.
        definition.getFormulaInfo().setText(text, FormulaInfo.Syntax.crystalSyntax);
        definition.compile(context);
        return client.getFormulaService().getFieldExpression(definition, context, true, options);
    }

    @Test
    void aDateTimeRangeArrayFilterIsExtractedWhenDateTimesAreNotAdjusted() throws FormulaException {
        FieldExpression.Options options = new FieldExpression.Options();
        // Date-time adjustment is switched off, the case the test name describes.
        options.setAdjustDateTimes(false);
        // Two disjoint one-day ranges in one array test the same field.
        FieldExpression where = filter("{T.when} in [DateTime(2020, 1, 1, 0, 0, 0) to DateTime(2020, 1, 2, 0, 0, 0), "
            + "DateTime(2020, 2, 1, 0, 0, 0) to DateTime(2020, 2, 2, 0, 0, 0)]", options);
        assertNotNull(where);
        assertSame(FieldExpression.Type.EQUAL, where.getType());
        // The casts expect a binary operator whose left side is a Field node holding the very
        // {T.when} object. Any other shape fails with ClassCastException.
        assertSame(when, ((FieldExpression.Field) ((FieldExpression.BinaryOperator) where).getLeftSubexpression()).getField());
    }

    @Test
    void anIfThenElseFalseFilterKeepsOnlyItsExtractablePart() throws FormulaException {
        // The else branch is false, so only rows meeting the if condition can match. The expected
        // NOT_LESS_THAN root comes from the > comparison in that condition, not from the Year(...)
        // test.
        FieldExpression where = filter("if {T.when} > DateTime(2020, 1, 1, 0, 0, 0) then Year({T.when}) = 2020 else false",
            new FieldExpression.Options());
        assertNotNull(where);
        assertSame(FieldExpression.Type.NOT_LESS_THAN, where.getType());
    }
}
