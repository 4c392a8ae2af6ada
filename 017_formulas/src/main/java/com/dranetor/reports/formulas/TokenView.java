/*
 * Pairs a token stream with a flag and reports whether the stream accepts a given token kind.
 */
package com.dranetor.reports.formulas;

class TokenView {
    final TokenStream stream;
    final boolean flag;

    TokenView(TokenStream tokenStream, boolean flag) {
        this.stream = tokenStream;
        this.flag = flag;
    }

    boolean matches(TokenKind kind) {
        return this.stream.accepts(kind);
    }
}
