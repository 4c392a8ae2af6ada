/*
 * Converts XILOVDataSource schemas into the ILOVDataSource form. A schema is a chain of XILOVField
 * levels, each wrapping a report field, and conversion yields one LOV object per level in order.
 * The first object has no node IDs, and the second object's first node ID is the first object's
 * ID. The field name, the table alias as qualifier, the length, and the value type mapped to
 * PromptValueType all carry over.
 */
package com.renrotor.reports.xicrlov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.FormulaField;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.ILOVField;
import com.renrotor.lov.ILOVObject;
import com.renrotor.prompting.objectmodel.common.PromptValueType;

import java.util.List;

import org.junit.jupiter.api.Test;

class XILOVDataSourceTest
{
    /**
     * Builds a level around a DBField with the given name, alias and type, with the length fixed
     * at 20.
     */
    private static XILOVField level(String name, String alias, FieldValueType type)
    {
        DBField field = new DBField();
        field.setName(name);
        field.setTableAlias(alias);
        field.setType(type);
        field.setLength(20);
        XILOVField level = new XILOVField();
        level.putName(name);
        level.putField(field);
        return level;
    }

    @Test
    void schemaLevelsBecomeChainedLovObjects()
    {
        XILOVField country = level("Country", "Customer", FieldValueType.stringField);
        XILOVField city = level("City", "Customer", FieldValueType.int32sField);
        // City is nested under Country, which makes a two-level chain.
        country.putChild(city);
        XILOVDataSource source = new XILOVDataSource();
        source.putName("Geography");
        source.putSchema(country);

        ILOVDataSource lov = source.toXIILOVDataSource();

        assertEquals("Geography", lov.getName());
        List<ILOVObject> objects = lov.getObjects();
        assertEquals(2, objects.size());
        assertEquals("Country", objects.get(0).getName());
        assertNull(objects.get(0).getNodeIDs());
        // The child object's first node ID is its parent's object ID, which links the levels.
        assertEquals(objects.get(0).getObjectID(), objects.get(1).getNodeIDs().get(0));
        ILOVField top = objects.get(0).getField();
        assertEquals("Country", top.getName());
        assertEquals("Customer", top.getQualifier());
        assertEquals(20, top.getLength());
        // A string field maps to STRING, while the int32s City field maps to NUMBER.
        assertEquals(PromptValueType.STRING, top.getType());
        assertEquals(PromptValueType.NUMBER, objects.get(1).getField().getType());
    }

    @Test
    void aFormulaFieldLevelConvertsWithoutTableAlias()
    {
        // A formula field has no table alias, and conversion must still give its name and type.
        FormulaField formula = new FormulaField();
        formula.setName("FullName");
        formula.setType(FieldValueType.stringField);
        XILOVField level = new XILOVField();
        level.putName("FullName");
        level.putField(formula);
        XILOVDataSource source = new XILOVDataSource();
        source.putSchema(level);

        ILOVField field = source.toXIILOVDataSource().getObjects().get(0).getField();

        assertEquals("FullName", field.getName());
        assertEquals(PromptValueType.STRING, field.getType());
    }
}
