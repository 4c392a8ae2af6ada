/*
 * Saves a connection's name and description through an XML writer into memory and checks that each
 * appears as its own element in the text.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ConnectionTest {

    @Test
    void theNameAndDescriptionAreSavedForTheLoadToReadBack() throws Exception {
        Connection connection = new Connection();
        connection.setName("Sales");
        connection.setDescription("Orders of the year");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLWriter writer = new XMLWriter(out, new SaveOption());
        connection.saveContents(writer, new XMLSerializationContext());
        // Pushes out any output the writer still holds, so the byte array is complete before it is
        // decoded.
        writer.flush();
        String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);

        // The whole document is the failure message, so a mismatch shows what was written.
        assertTrue(xml.contains("<Name>Sales</Name>"), xml);
        assertTrue(xml.contains("<Description>Orders of the year</Description>"), xml);
    }
}
