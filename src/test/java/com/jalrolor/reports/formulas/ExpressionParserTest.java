/*
 * Checks the parser in Crystal syntax, using a minimal client and formula definition. One test
 * checks that multiplication groups below addition in the tree, and the other that an unclosed
 * quoted string raises a parser error identified by its resource key.
 */
package com.jalrolor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ExpressionParserTest {

    /**
     * Builds just enough for a FormulaInfo to parse: a service, a global variable manager and the
     * US locale. The field and custom function lookups return null, and the string comparison
     * method is null.
     */
    private static FormulaInfo formula(final String text) {
        final FormulaVariableManager globals = new FormulaVariableManager();
        final FormulaClient client = new FormulaClient() {
            // The service takes the client itself, so it is made as a field of the anonymous
            // class, where this is available.
            final FormulaService service = new FormulaService(this);
            public FormulaService getFormulaService() { return service; }
            public FormulaVariableManager getGlobalVariableManager() { return globals; }
            public StringComparisonMethod getStringComparisonMethod() { return null; }
            public OperandField getFieldByFormulaForm(String formulaForm) { return null; }
            public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
            public Locale getLocale() { return Locale.US; }
        };
        FormulaDefinitionBase definition = new FormulaDefinitionBase() {
            // FormulaInfo is likewise given the definition it belongs to, through this inside the
            // anonymous class.
            final FormulaInfo info = new FormulaInfo(client.getFormulaService(), this);
            public FormulaInfo getFormulaInfo() { return info; }
            public boolean isCustomFunction() { return false; }
            public void compile(FormulaContext context) throws FormulaException { info.compile(context); }
            public FormulaValueType getRequiredFormulaValueType() { return FormulaValueType.unknown; }
            public void formulaInfoUpdated() { }
            public String getFormulaForm() { return "@test"; }
            public FormulaValueType getFormulaValueType() { return info.getFormulaValueType(); }
        };
        FormulaInfo info = definition.getFormulaInfo();
        // Only the text and syntax are set here, and the tests then parse by calling
        // getParsedExpression.
        info.setText(text, FormulaInfo.Syntax.crystalSyntax);
        return info;
    }

    @Test
    void crystalSyntaxMultiplicationBindsTighterThanAddition() throws FormulaException {
        ExpressionNode root = formula("1 + 2 * 3").getParsedExpression();

        // The root adds 1 to its child at index 1, which is the product 2 * 3, so the
        // multiplication was grouped first.
        assertEquals(ExpressionNodeType.Add, root.getNodeType());
        assertEquals(ExpressionNodeType.Multiply, ((ParentNode) root).get(1).getNodeType());
    }

    @Test
    void unterminatedStringIsAParserError() {
        FormulaException ex = assertThrows(FormulaException.class, () -> formula("'abc").getParsedExpression());

        // The error is identified by its resource key, ParserError_ApostropheExpected, rather than
        // by message text.
        assertEquals("ParserError_ApostropheExpected", ex.getResourceKey());
    }
}
