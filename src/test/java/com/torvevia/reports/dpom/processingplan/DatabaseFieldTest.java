/*
 * Tests DatabaseField: a valid field exposes its column name, table alias, an empty description in
 * place of null, its formula type and a database field key built from the third argument, and
 * equality takes in the size, so 20 and 21 differ. An empty table, column or key text, or a
 * negative size, each throw DataProcessingException. A last test checks that
 * SavedDataSchema.fromValue round-trips the current schema, maps 0 to noSavedData and reports 1792
 * as the version of 1792.
 */
package com.torvevia.reports.dpom.processingplan;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.DataProcessingException;
import org.junit.jupiter.api.Test;

class DatabaseFieldTest
{
    @Test
    void databaseFieldKeepsColumnAliasAndKey() throws Exception
    {
        // A null description is stored as the empty string, which is why the field built with ""
        // below compares equal.
        DatabaseField f = new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", null, ValueType.string, 20);
        assertEquals("Amount", f.getName());
        assertEquals("Orders", f.getTableAlias());
        assertEquals("", f.getDescription());
        assertEquals(FormulaValueType.string, f.getFormulaValueType());
        // The key uses the third argument, Orders.Amount, not the braced formula form.
        assertEquals(new FieldKey(FieldDefinitionType.DATABASE, "Orders.Amount"), f.getFieldKey());
        assertEquals(f, new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", "", ValueType.string, 20));
        assertNotEquals(f, new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", "", ValueType.string, 21));
    }

    @Test
    void invalidFieldsAreRejected()
    {
        // Each case below breaks one argument and keeps the rest valid, so each rejection comes
        // from that argument.
        assertThrows(DataProcessingException.class,
            () -> new DatabaseField("", "Amount", "n", "{n}", null, ValueType.string, 1));
        assertThrows(DataProcessingException.class,
            () -> new DatabaseField("T", "", "n", "{n}", null, ValueType.string, 1));
        assertThrows(DataProcessingException.class,
            () -> new DatabaseField("T", "C", "", "{n}", null, ValueType.string, 1));
        assertThrows(DataProcessingException.class,
            () -> new DatabaseField("T", "C", "n", "{n}", null, ValueType.string, -1));
    }

    @Test
    void savedDataSchemaReadsBackStoredValues()
    {
        assertSame(SavedDataSchema.CURRENT, SavedDataSchema.fromValue(SavedDataSchema.CURRENT.value()));
        assertSame(SavedDataSchema.noSavedData, SavedDataSchema.fromValue(0));
        assertEquals(1792, SavedDataSchema.fromValue(1792).getVersion());
    }
}
