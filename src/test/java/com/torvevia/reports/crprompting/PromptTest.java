/*
 * Saves a password prompt holding one string value through the XML serializer, checks that the
 * written text never contains the plain value, then loads it back and reads the same string. A
 * resource bundle added before the save maps the Prompt and PropertyBag class names so the
 * serializer can write and rebuild both.
 */
package com.torvevia.reports.crprompting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.torvevia.prompting.internal.PropertyBag;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.Test;

class PromptTest
{
    /** A saved password prompt holds its password only encrypted and reads back with it as its value. */
    @Test
    void passwordIsSavedOnlyEncryptedAndReadBack() throws Exception
    {
        Prompt password = new Prompt();
        password.setValueType(PromptValueType.string);
        // Setting the password flag is what makes the save write the value only in encrypted form.
        password.setIsPassword(true);
        IPromptValue.IPromptValueList values = new PromptValueList();
        values.add(ValueConverter.getPromptValue(PromptValueType.string, "Secret7"));
        password.setValues(values);

        // The XML serializer's mappings name neither class; these map each class name to itself.
        String prompt = Prompt.class.getName(), bag = PropertyBag.class.getName();
        // The bundle is added through a static call before either serializer instance below is
        // made.
        XMLObjectSerializer.addResourceBundle(new ListResourceBundle()
        {
            protected Object[][] getContents()
            {
                return new Object[][] {{prompt, prompt}, {bag, bag}};
            }
        });
        StringWriter xml = new StringWriter();
        new XMLObjectSerializer().save(password, xml);
        // The XML text is passed as the failure message, so a failing run shows what was written.
        assertFalse(xml.toString().contains("Secret7"), xml.toString());
        Prompt loaded = (Prompt) new XMLObjectSerializer().load(new StringReader(xml.toString()));
        // The first loaded value is cast to a string value to read back the decrypted text.
        assertEquals("Secret7", ((IPromptValue.IString) loaded.getValues().get(0)).getStringValue());
    }
}
