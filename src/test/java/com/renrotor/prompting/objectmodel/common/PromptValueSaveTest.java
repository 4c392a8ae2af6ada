/*
 * Saves DiscreteValue objects with XMLObjectSerializer and loads them back. It checks the value,
 * display text, member and null flags, and equality with the original. A static bundle maps the
 * class to the Prompting.DiscreteValue type name in both directions, so the saved type can be
 * resolved on load.
 */
package com.renrotor.prompting.objectmodel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.Test;

class PromptValueSaveTest
{
    static
    {
        XMLObjectSerializer.addResourceBundle(new ListResourceBundle()
        {
            protected Object[][] getContents()
            {
                String pkg = "com.renrotor.prompting.objectmodel.common.";
                return new Object[][] {
                    {pkg + "DiscreteValue", "Prompting.DiscreteValue"}, {"Prompting.DiscreteValue", pkg + "DiscreteValue"},
                };
            }
        });
    }

    /**
     * One serializer writes to memory and a fresh one reads, so no serializer state carries over
     * from save to load.
     */
    private static Object reload(IXMLSerializable value) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLObjectSerializer().save(value, out);
        return new XMLObjectSerializer().load(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void memberValuesKeepDisplayTextAcrossSaveAndLoad() throws Exception
    {
        // The arguments are the value, the display text and the member flag, which reads back
        // through getIsMember.
        DiscreteValue city = DiscreteValue.createDiscreteValue("[Geo].[Paris]", "Paris", true);
        DiscreteValue loaded = (DiscreteValue)reload(city);
        assertEquals("[Geo].[Paris]", loaded.getValue());
        assertEquals("Paris", loaded.getDisplayValue());
        assertTrue(loaded.getIsMember());
        assertFalse(loaded.getIsNull());
        // The reloaded copy is equal to the original, and its hashCode agrees, as equals requires.
        assertEquals(city, loaded);
        assertEquals(city.hashCode(), loaded.hashCode());

        // setIsAll clears the display text and makes the value no longer equal the original.
        loaded.setIsAll();
        assertNull(loaded.getDisplayValue());
        assertFalse(loaded.equals(city));
    }

    @Test
    void aValueSetOnAnEmptyDiscreteValueIsNotNullAfterSaveAndLoad() throws Exception
    {
        DiscreteValue city = new DiscreteValue();
        // setValue on an empty value clears its null state, and the loaded copy must keep that
        // state.
        city.setValue("[Geo].[Lyon]");
        assertFalse(city.getIsNull());
        DiscreteValue loaded = (DiscreteValue)reload(city);
        assertEquals("[Geo].[Lyon]", loaded.getValue());
        assertFalse(loaded.getIsNull());
    }
}
