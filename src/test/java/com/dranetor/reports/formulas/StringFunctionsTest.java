/*
 * Checks the string functions by running formula text end to end: evaluate wraps the text in an
 * anonymous formula definition whose client owns a new formula service, sets the text in Crystal
 * syntax, compiles it and then evaluates it against one shared context. Each call builds its own
 * client, service and variable manager, while the context and its global state are static and
 * shared by every test. text and number cast the result to the value type the tested function is
 * expected to return.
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
 * The string functions of the built-in function directory, each called from formula text through
 * the formula service, as a report formula calls them.
 */
class StringFunctionsTest {

    /**
     * Static, so the same global formula state is handed to every evaluation in this class.
     */
    private static final FormulaState globals = new FormulaState();

    /**
     * Reports every field as null and gives no current date-time, so formulas can only work on
     * literals; comparison is case-sensitive and the locale is US English.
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
     * Text is set first, then compiled and then evaluated, each step against the same shared
     * context; a formula that fails to parse or to run surfaces here as a FormulaException.
     */
    private static FormulaValue evaluate(String text) throws FormulaException {
        final FormulaVariableManager globalVariables = new FormulaVariableManager();
        final FormulaClient client = new FormulaClient() {
            // Created with this client, so the service and the client refer to each other.
            final FormulaService service = new FormulaService(this);
            public FormulaService getFormulaService() { return service; }
            public FormulaVariableManager getGlobalVariableManager() { return globalVariables; }
            // No field, custom function or external library resolves, so only built-in functions
            // and literals can appear in a test formula.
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
            // Asks for no particular result type, so the formula may return a string, a number or
            // any other value.
            public FormulaValueType getRequiredFormulaValueType() { return FormulaValueType.unknown; }
            public Set<FormulaValueType> getAllowedFormulaValueTypes() { return Collections.singleton(FormulaValueType.unknown); }
            public void formulaInfoUpdated() { }
            public String getFormulaForm() { return "{@test}"; }
            public FormulaValueType getFormulaValueType() { return info.getFormulaValueType(); }
        };
        definition.getFormulaInfo().setText(text, FormulaInfo.Syntax.crystalSyntax);
        definition.compile(context);
        return definition.evaluate(context);
    }

    /**
     * Throws ClassCastException rather than failing an assertion if the function returns a
     * non-string value.
     */
    private static String text(String formula) throws FormulaException {
        return ((StringValue) evaluate(formula)).getString();
    }

    private static double number(String formula) throws FormulaException {
        return ((NumericValue) evaluate(formula)).getDouble();
    }

    @Test
    void midCountsFromOneAndStopsAtTheEnd() throws FormulaException {
        // Positions start at 1: from the 2nd character of 'abcdef', 3 characters give "bcd".
        assertEquals("bcd", text("Mid('abcdef', 2, 3)"));
        assertEquals("cdef", text("Mid('abcdef', 3)"));
        // A length running past the end is cut: from position 5 only "ef" is left, not an error.
        assertEquals("ef", text("Mid('abcdef', 5, 10)"));
        // A start one past the last character gives the empty string, while a start of 0 or a
        // length of 0 throws.
        assertEquals("", text("Mid('abc', 4)"));
        assertThrows(FormulaException.class, () -> evaluate("Mid('abc', 0)"));
        assertThrows(FormulaException.class, () -> evaluate("Mid('abc', 1, 0)"));
    }

    @Test
    void replicateReverseAndTrimBuildTheirText() throws FormulaException {
        assertEquals("ababab", text("ReplicateString('ab', 3)"));
        assertEquals("cba", text("StrReverse('abc')"));
        // Trim drops spaces only at the ends; the single inner space stays.
        assertEquals("a b", text("Trim('  a b  ')"));
        assertEquals("a  ", text("TrimLeft('  a  ')"));
        assertEquals("  a", text("TrimRight('  a  ')"));
    }

    @Test
    void soundExGivesTheLetterAndThreeDigitCode() throws FormulaException {
        // The first letter is kept upper-cased and three digits follow: for "rupert", p gives 1, r
        // gives 6 and t gives 3, vowels being skipped.
        assertEquals("R163", text("SoundEx('rupert')"));
        // In "Ashcraft" the h between s and c does not separate them, so both code 2 count once,
        // giving 2, 6, 1.
        assertEquals("A261", text("SoundEx('Ashcraft')"));
        // The f after P has the same code as P and is dropped, leaving s, t, r as 2, 3, 6; "Lee"
        // has no coded letters and is padded with zeros.
        assertEquals("P236", text("SoundEx('Pfister')"));
        assertEquals("L000", text("SoundEx('Lee')"));
    }

    @Test
    void splitCutsAtTheDelimiterUpToTheCount() throws FormulaException {
        // UBound gives the count of pieces, and pieces are indexed from 1, so [2] is the second
        // one.
        assertEquals(3.0, number("UBound(Split('a,b,c', ','))"), 0.0);
        assertEquals("b", text("Split('a,b,c', ',')[2]"));
        // A count of 2 stops after the first cut, so the second piece keeps the rest, "b,c".
        assertEquals("b,c", text("Split('a,b,c', ',', 2)[2]"));
        assertEquals("b", text("Split('a b', ' ')[2]"));
        // With -1 as count there is no limit; mode 1 ignores case so 'X' and 'x' both cut, giving
        // 3 pieces, while mode 0 cuts only at 'x', leaving 'aXb' and 'c'.
        assertEquals("c", text("Split('aXbxc', 'x', -1, 1)[3]"));
        assertEquals(2.0, number("UBound(Split('aXbxc', 'x', -1, 0))"), 0.0);
    }

    @Test
    void splitIgnoringCaseCutsAtTheSamePlacesAfterADottedCapitalI() throws FormulaException {
        // Lower-casing U+0130 can yield more characters than the input holds, so the cut positions
        // must still be taken from the original text.
        assertEquals("c", text("Split('\u0130\u0130aXbXc', 'X', -1, 1)[3]"));
        assertEquals("\u0130a", text("Split('\u0130aXbxc', 'x', -1, 1)[1]"));
    }

    @Test
    void strCmpOrdersTextWithCaseByDefaultAndWithoutItOnRequest() throws FormulaException {
        // A lesser first argument gives -1.
        assertEquals(-1.0, number("StrCmp('abc', 'abz')"), 0.0);
        assertNotEquals(0.0, number("StrCmp('abc', 'ABC')"));
        assertNotEquals(0.0, number("StrCmp('abc', 'ABC', 0)"));
        // The third argument 1 ignores case, 0 keeps it, and any other value such as 2 is
        // rejected.
        assertEquals(0.0, number("StrCmp('abc', 'ABC', 1)"), 0.0);
        assertThrows(FormulaException.class, () -> evaluate("StrCmp('a', 'b', 2)"));
    }

    @Test
    void toTextFormatsNumbersDatesAndTimes() throws FormulaException {
        // With no decimal count the US locale output groups thousands with a comma and keeps the
        // one decimal.
        assertEquals("1,234.5", text("ToText(1234.5)"));
        assertEquals("1,234.50", text("ToText(1234.5, 2)"));
        // The third argument replaces the thousands separator and the fourth the decimal
        // separator.
        assertEquals("1 234;50", text("ToText(1234.5, 2, ' ', ';')"));
        assertEquals("1.234,50", text("ToText(1234.5, 2, '.', ',')"));
        // Zero decimals round 1234.4 to 1234, and an empty separator leaves the thousands
        // ungrouped.
        assertEquals("1234", text("ToText(1234.4, 0, '')"));
        assertEquals("True", text("ToText(true)"));
        assertEquals("2020-05-17", text("ToText(Date(2020, 5, 17), 'yyyy-MM-dd')"));
        // hh is the 12-hour clock and tt takes the given am or pm text, so 13:05 becomes "01:05
        // pm".
        assertEquals("01:05 pm", text("ToText(Time(13, 5, 9), 'hh:mm tt', 'am', 'pm')"));
        assertEquals("2020/05/07 13:05:09", text("ToText(DateTime(2020, 5, 7, 13, 5, 9), 'yyyy/MM/dd HH:mm:ss')"));
        assertThrows(FormulaException.class, () -> evaluate("ToText(1.5, -1)"));
    }

    @Test
    void urlEncodeAndDecodeFollowTheSchemeAndCharacterSet() throws FormulaException {
        // By default a space becomes %20, '/', '?' and '=' stay as they are, and é is written as
        // its two UTF-8 bytes.
        assertEquals("a%20b/c?d=%C3%A9", text("URLEncode('a b/c?d=\u00e9')"));
        // Mode 1 writes a space as '+' and escapes '/' as %2F.
        assertEquals("a+b%2Fc", text("URLEncode('a b/c', 1)"));
        assertEquals("a b/\u00e9", text("URLDecode('a%20b%2f%C3%A9')"));
        assertEquals("a b", text("URLDecode('a+b', 1)"));
        // With the third argument 1, é is written as the single byte %E9 instead of two UTF-8
        // bytes.
        assertEquals("%E9a%2Fb", text("URLEncode('\u00e9a/b', 0, 1, '', '/')"));
        assertEquals("\u00e9", text("URLDecode('%E9', 0, 1)"));
        // Without mode 1 a '+' is left as it is when decoding.
        assertEquals("a+b", text("URLDecode('a+b')"));
        // A '%' followed by only one hex digit is rejected.
        assertThrows(FormulaException.class, () -> evaluate("URLDecode('a%4')"));
    }

    @Test
    void valReadsTheLeadingNumber() throws FormulaException {
        // Leading spaces are skipped, then the sign, digits and one decimal point are read up to
        // the first letter.
        assertEquals(-12.5, number("Val(' -12.5abc')"), 1e-9);
        // A second decimal point ends the number, so "1.2.3" reads as 1.2.
        assertEquals(1.2, number("Val('1.2.3')"), 1e-9);
        // Spaces between digits are skipped, so "1 2 3" reads as 123, while text with no leading
        // digits gives 0.
        assertEquals(123.0, number("Val('1 2 3')"), 1e-9);
        assertEquals(0.0, number("Val('abc')"), 0.0);
    }

    @Test
    void valStopsAtAMinusAfterTheDigits() throws FormulaException {
        // A minus is taken only before the digits; after them it ends the number.
        assertEquals(12.0, number("Val('12-34')"), 1e-9);
    }

    @Test
    void extractStringCutsTheOriginalWhereTheUpperCasedTextIsLonger() throws FormulaException {
        // The sharp s upper-cases to two letters; the cut must still fall after "/O=" in the input.
        assertEquals("Acme", text("ExtractString('Straße/O=Acme/OU=x', '/o=', '/')"));
        // When the end delimiter does not occur, the result runs to the end of the input.
        assertEquals("Acme/OU=x", text("ExtractString('Straße/O=Acme/OU=x', '/o=', ';')"));
    }
}
