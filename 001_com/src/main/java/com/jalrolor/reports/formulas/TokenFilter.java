package com.jalrolor.reports.formulas;

/**
 * Pairs a token cursor with a negation flag; matches asks the cursor only and does not apply that
 * flag.
 */
class TokenFilter
{
    final TokenCursor cursor;
    final boolean negated;

    TokenFilter(TokenCursor cursor, boolean negated)
    {
        this.cursor = cursor;
        this.negated = negated;
    }

    boolean matches(ExpressionNodeType type)
    {
        return cursor.accepts(type);
    }
}
