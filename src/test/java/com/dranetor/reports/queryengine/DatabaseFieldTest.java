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
}
