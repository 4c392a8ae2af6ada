/*
 * Drives a TslvWriter that turns records into XML. It writes a font record holding a string, a
 * nested size record with an unnamed int, and a null style, then parses the output with JDOM. It
 * checks the two-space indentation, record names used as element names, the id and schema
 * attributes, and xsi:nil for a null value.
 */
package com.dranetor.reports.common.io2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class TslvWriterTest {

    @Test
    void recordsBecomeIndentedNestedElements() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TslvWriter writer = new TslvWriter(out, 1);
        // Schema 3 and id 7 come out as attributes on the font element.
        writer.startElement(new RecordKey(5, "font"), 3, 0, 7);
        writer.writeStringElement("name", "Arial");
        writer.startElement(new RecordKey(6, "size"), 1, 0, 0);
        // With a null name the value is written in an element named elem.
        writer.writeIntElement(null, 10);
        writer.endElement();
        // A null string still produces a style element, marked with xsi:nil="true".
        writer.writeStringElement("style", null);
        writer.endElement();
        writer.close();

        String xml = out.toString("UTF-8");
        // The first child of the root starts on a new line, indented by two spaces.
        assertTrue(xml.contains("\n  <name>Arial</name>"), xml);
        Element font = new SAXBuilder().build(new ByteArrayInputStream(out.toByteArray())).getRootElement();
        assertEquals("font", font.getName());
        assertEquals("7", font.getAttributeValue("id"));
        assertEquals("3", font.getAttributeValue("schema"));
        Element size = font.getChild("size");
        // the default level and a zero id are left out
        assertNull(size.getAttributeValue("schema"));
        assertNull(size.getAttributeValue("id"));
        assertEquals("10", size.getChildText("elem"));
        Namespace xsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        assertEquals("true", font.getChild("style").getAttributeValue("nil", xsi));
    }
}
