/*
 * Checks how the name builders quote table and field names in the SQL they write. Each builder is
 * given a quote style, two qualifier separators, a name option and a qualifier location. The table
 * helper sets the name, the qualified name and the alias, plus qualifiers when some are given.
 * tableName runs buildFullTableName into a buffer. The expected outputs show the alias quoted
 * after a space and a quote character inside a name doubled.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import org.junit.jupiter.api.Test;

/** Quoting of table and field names in the SQL that the name builders write. */
class NameBuilderTest {

    private static TableInfo table(String name, String alias, String... qualifiers) {
        TableInfo table = new TableInfo();
        table.m_Name = name;
        // The qualified name starts as the bare name; a test that needs an owner overwrites it.
        table.m_QualifiedName = name;
        table.m_Alias = alias;
        // With no qualifiers given, m_Qualifiers is left as it is rather than set to an empty
        // array.
        if (qualifiers.length > 0) {
            table.m_Qualifiers = qualifiers;
        }
        return table;
    }

    private static String tableName(INameBuilder builder, TableInfo table) {
        StringBuffer out = new StringBuffer();
        builder.buildFullTableName(table, new ExtendableOptions(), out);
        return out.toString();
    }

    @Test
    void sqlServerDoublesClosingBracketInTableName() {
        INameBuilder builder = new SQLServerNameBuilder(QuoteCharType.squareBracket, QualifierSeparatorCharType.dot,
                QualifierSeparatorCharType.dot, FullyQualifiedNameOptionType.unknown, QualifierLocation.unknown,
                new ExtendableOptions());
        // The ] inside the name becomes ]] so it does not end the bracketed name early, and alias
        // t is written as [t].
        assertEquals("[Sales]]2024] [t]", tableName(builder, table("Sales]2024", "t")));
    }

    @Test
    void sybaseDoublesQuoteInTableName() {
        INameBuilder builder = new SybaseNameBuilder(QuoteCharType.doubleQuotation, QualifierSeparatorCharType.dot,
                QualifierSeparatorCharType.dot, FullyQualifiedNameOptionType.unknown, QualifierLocation.unknown,
                new ExtendableOptions());
        // The double quote inside the name is doubled, giving My"" inside the outer quotes.
        assertEquals("\"My\"\"Table\" \"t\"", tableName(builder, table("My\"Table", "t")));
    }

    @Test
    void backQuotedFieldNameKeepsDoubleQuoteAndDoublesBackQuote() {
        INameBuilder builder = new NameBuilder(QuoteCharType.backQuotation, QualifierSeparatorCharType.dot,
                QualifierSeparatorCharType.dot, FullyQualifiedNameOptionType.unknown, QualifierLocation.unknown,
                new ExtendableOptions());
        // The field is written with its table's alias o as the prefix, not with the table name
        // orders.
        DbFieldInfo field = new DbFieldInfo(table("orders", "o"));
        field.m_Name = "size \"in\" cm`s";
        StringBuffer out = new StringBuffer();
        builder.buildFullFieldName(field, new ExtendableOptions(), out);
        // Only the back quote, which is the active quote character, is doubled; the double quotes
        // pass through unchanged.
        assertEquals("`o`.`size \"in\" cm``s`", out.toString());
    }

    @Test
    void informixPutsDatabaseBeforeOwnerWithCatalogSeparator() {
        INameBuilder builder = new InformixNameBuilder(QuoteCharType.doubleQuotation, QualifierSeparatorCharType.colon,
                QualifierSeparatorCharType.dot, FullyQualifiedNameOptionType.unknown, QualifierLocation.unknown,
                new ExtendableOptions());
        // The qualifiers come in the order database, owner. The colon, the first separator,
        // follows the database, and the dot, the second, follows the owner.
        assertEquals("\"stores\":\"informix\".\"customer\" \"c\"",
                tableName(builder, table("customer", "c", "stores", "informix")));
    }

    @Test
    void informixOwnerWithoutDatabaseKeepsSchemaSeparator() {
        INameBuilder builder = new InformixNameBuilder(QuoteCharType.doubleQuotation, QualifierSeparatorCharType.colon,
                QualifierSeparatorCharType.dot, FullyQualifiedNameOptionType.unknown, QualifierLocation.unknown,
                new ExtendableOptions());
        TableInfo table = table("customer", "c");
        // With the owner coming only from the qualified name and no qualifiers set, the name is
        // written with the dot separator and no colon.
        table.m_QualifiedName = "informix.customer";
        assertEquals("\"informix\".\"customer\" \"c\"", tableName(builder, table));
    }
}
