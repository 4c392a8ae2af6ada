package com.jalrolor.reports.formulas;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The reserved words of the formula language by syntax: the type keywords of Crystal syntax, the
 * keywords of Basic syntax, and the operator words and boolean literals of both. These are the
 * words the parser's keyword tables hold.
 */
final class ReservedWords
{
    private static final Set typeKeywords = new HashSet(Arrays.asList(new String[] {"numbervar", "currencyvar", "booleanvar", "datevar", "timevar", "datetimevar", "stringvar", "array", "default"}));

    private static final Set basicKeywords = new HashSet(Arrays.asList(new String[] {"dim", "as", "number", "double", "currency", "boolean", "date", "time", "datetime", "string", "elseif", "end", "until", "wend", "next", "rem", "let", "call"}));

    private static final Set operatorKeywords = new HashSet(Arrays.asList(new String[] {"shared", "global", "local", "range", "not", "to", "_to", "to_", "_to_", "upto", "upto_", "upfrom", "upfrom_", "is", "in", "and", "or", "xor", "eqv", "imp", "mod", "if", "then", "else", "do", "for", "while", "exit", "step", "select", "case", "startswith", "like", "redim", "preserve", "function", "optional", "option", "loop", "isnull"}));

    private static final Set booleanLiterals = new HashSet(Arrays.asList(new String[] {"true", "false", "yes", "no"}));

    private ReservedWords()
    {
    }

    /**
     * @param name a lower case formula language name.
     * @param syntax the syntax, or null for both syntaxes.
     * @return <code>true</code> if the name is a reserved word of the syntax. Basic syntax also
     *         reserves "formula".
     */
    static boolean isReservedWord(String name, FormulaInfo.Syntax syntax)
    {
        if (operatorKeywords.contains(name) || booleanLiterals.contains(name))
            return true;
        if (syntax != FormulaInfo.Syntax.basicSyntax && typeKeywords.contains(name))
            return true;
        if (syntax != FormulaInfo.Syntax.crystalSyntax)
        {
            if (basicKeywords.contains(name) || name.equals("formula")) //$NON-NLS-1$
                return true;
        }
        return false;
    }
}
