/*
 * Checks that a paragraph field element's character spacing round-trips: saveContents writes it as
 * a CharacterSpacing element, and readElement with that tag and text sets it back.
 */
package com.dranetor.sdk.occa.report.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ParagraphElementTest
{
    @Test
    void characterSpacingIsSavedAndReadBack() throws Exception
    {
        ParagraphFieldElement element = new ParagraphFieldElement();
        element.setCharacterSpacing(40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLWriter writer = new XMLWriter(out, new SaveOption());
        element.saveContents(writer, new XMLSerializationContext());
        // The writer is flushed before the bytes are read, so the written text is in the stream.
        writer.flush();
        assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("<CharacterSpacing>40</CharacterSpacing>"));

        ParagraphFieldElement loaded = new ParagraphFieldElement();
        // Only the element name and its text are given; the two other arguments are null.
        loaded.readElement("CharacterSpacing", "40", null, null);
        assertEquals(40, loaded.getCharacterSpacing());
    }
}
