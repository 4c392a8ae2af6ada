/*
 * Wraps a fixed text as an expression node. of() creates a new one per call, and createHandle
 * reports the constant-string kind.
 */
package com.dranetor.reports.reportdefinition;

public class ConstantString
extends Expression {
    private final String text;

    private ConstantString(String text) {
        this.text = text;
    }

    public static ConstantString of(String t) {
        return new ConstantString(t);
    }

    public String getText() {
        return this.text;
    }

    CommandKind createHandle() {
        return CommandKind.CONSTANT_STRING;
    }
}
