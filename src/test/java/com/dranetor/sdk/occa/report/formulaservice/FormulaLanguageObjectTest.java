/*
 * Checks that a formula language object saved with saveContents writes its name and its
 * description, each inside its own XML element.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FormulaLanguageObjectTest {

    @Test
    void theNameAndDescriptionAreSavedUnderTheirOwnTags() throws Exception {
        FormulaLanguageObject function = new FormulaLanguageObject();
        function.setName("Sum");
        function.setDescription("Adds the values");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLWriter writer = new XMLWriter(out, new SaveOption());
        function.saveContents(writer, new XMLSerializationContext());
        // The writer is flushed before decoding, so all written text is in the byte stream.
        writer.flush();
        String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);

        // The whole XML is the failure message, so a miss shows what was written instead.
        assertTrue(xml.contains("<Name>Sum</Name>"), xml);
        assertTrue(xml.contains("<Description>Adds the values</Description>"), xml);
    }
}
