/*
 * Checks how name builders quote a table name when they write it into SQL text. A JDK dynamic
 * proxy stands in for ITable and answers getTableName and getOwner from a map, so appendTableName
 * sees only those two values. Each case builds a builder from a quote type, two separators and the
 * unknown fully-qualified option, then compares the text that was appended.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Quoting of table names in the SQL that the name builders write. */
class NameBuilderTest {

    private static String tableName(NameBuilder builder, String name) {
        // The owner is given the same text as the table name, and the expected outputs of the
        // first two cases show no owner in front of the name.
        Map<String, Object> answers = Map.of("getTableName", name, "getOwner", name);
        ITable table = (ITable) Proxy.newProxyInstance(ITable.class.getClassLoader(), new Class<?>[] {ITable.class},
                (proxy, method, args) -> answers.get(method.getName()));
        StringBuilder out = new StringBuilder();
        builder.appendTableName(table, new ExtendableOptions(), out);
        return out.toString();
    }

    @Test
    void sqlServerDoublesClosingBracketInTableName() {
        NameBuilder builder = new SQLServerNameBuilder(QuoteCharType.SQUARE_BRACKET, QualifierSeparatorCharType.DOT,
                QualifierSeparatorCharType.DOT, FullyQualifiedNameOptionType.unknownOption, new ExtendableOptions());
        // A closing bracket inside the name is doubled, so Sales]2024 becomes [Sales]]2024].
        assertEquals("[Sales]]2024]", tableName(builder, "Sales]2024"));
    }

    @Test
    void backQuotedTableNameKeepsDoubleQuoteAndDoublesBackQuote() {
        NameBuilder builder = new NameBuilder(QuoteCharType.BACK_QUOTE, QualifierSeparatorCharType.DOT,
                QualifierSeparatorCharType.DOT, FullyQualifiedNameOptionType.unknownOption, new ExtendableOptions());
        // Only the chosen quote character is doubled: the double quotes pass through unchanged,
        // and the back quote in cm`s becomes two.
        assertEquals("`size \"in\" cm``s`", tableName(builder, "size \"in\" cm`s"));
    }

    @Test
    void informixOwnerWithoutDatabaseKeepsNameSeparator() {
        // The Informix builder gets a colon as its first separator and a dot as its second.
        NameBuilder builder = new InformixNameBuilder(QuoteCharType.DOUBLE_QUOTE, QualifierSeparatorCharType.COLON,
                QualifierSeparatorCharType.DOT, FullyQualifiedNameOptionType.unknownOption, new ExtendableOptions());
        // The owner holds the dotted text informix.customer while the table name is customer. The
        // expected result is informix, the dot and then the quoted name, with no colon anywhere.
        Map<String, Object> answers = Map.of("getTableName", "customer", "getOwner", "informix.customer");
        ITable table = (ITable) Proxy.newProxyInstance(ITable.class.getClassLoader(), new Class<?>[] {ITable.class},
                (proxy, method, args) -> answers.get(method.getName()));
        StringBuilder out = new StringBuilder();
        builder.appendTableName(table, new ExtendableOptions(), out);
        assertEquals("informix.\"customer\"", out.toString());
    }
}
