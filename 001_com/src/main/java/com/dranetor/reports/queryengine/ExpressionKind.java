package com.dranetor.reports.queryengine;

/**
 * What a query expression stands for: nothing yet, a column of a base table, a database field, a
 * field, a summary or a computed expression. Typesafe enumeration, compared by identity.
 */
public final class ExpressionKind {

    public static final ExpressionKind NONE = new ExpressionKind("none");
    public static final ExpressionKind BASE = new ExpressionKind("base");
    public static final ExpressionKind COLUMN = new ExpressionKind("column");
    public static final ExpressionKind DATABASE_FIELD = new ExpressionKind("databaseField");
    public static final ExpressionKind FIELD = new ExpressionKind("field");
    public static final ExpressionKind SUMMARY = new ExpressionKind("summary");
    public static final ExpressionKind EXPRESSION = new ExpressionKind("expression");

    private final String name;

    private ExpressionKind(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
