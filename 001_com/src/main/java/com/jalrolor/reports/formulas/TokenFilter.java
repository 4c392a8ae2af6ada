package com.jalrolor.reports.formulas;

/**
 * Pairs a token cursor with whether its operators chain, as in "a op b op c"; a filter that does
 * not chain takes at most one operator.
 */
class TokenFilter
{
    final TokenCursor cursor;
    final boolean chainable;

    TokenFilter(TokenCursor cursor, boolean chainable)
    {
        this.cursor = cursor;
        this.chainable = chainable;
    }

    boolean matches(ExpressionNodeType type)
    {
        return cursor.contains(type);
    }
}
