/*
 * Checks how a database field names itself: a field given only a name has the formula form "{Id}",
 * and a field on a table with no alias has the full name "Id" with no table prefix.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torvevia.reports.jdbinterface.common.FieldInfo;

class DatabaseFieldTest
{
    @Test
    void aFieldMadeWithoutATableIsNamedByItsNameAlone()
    {
        DatabaseField field = new DatabaseField(new Session());
        field.setName("Id");

        assertEquals("{Id}", field.getFormulaForm());
    }

    @Test
    void aFieldOfATableWithoutAnAliasIsNamedByItsNameAlone()
    {
        Session s = new Session();
        FieldInfo id = new FieldInfo();
        id.m_Name = "Id";
        DatabaseField field = new DatabaseField(s, new Table(s, (Connection) null), id);

        assertEquals("Id", field.getFullName());
    }
}
