/*
 * Writes two section records under a root named report with XmlArchiveWriter and parses the result
 * with JDOM. It checks the element names, the id and schema attributes, that string text keeps its
 * leading, trailing and doubled spaces, and that ints and colours come out as decimal text.
 */
package com.dranetor.reports.common.records;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.archive.RecordType;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class XmlArchiveWriterTest
{
    @Test
    void writesNestedElementsWithTextKeptAsWritten() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlArchiveWriter writer = new XmlArchiveWriter(out, 5, "report");
        writer.startElement(new RecordType("section"), 5, 0, 3);
        writer.writeString("title", "  two  spaces ");
        writer.writeColor("colour", Color.RED);
        writer.endElement();
        // The second section has id 0, and only its schema attribute of 7 is checked.
        writer.startElement(new RecordType("section"), 7, 0, 0);
        writer.writeInt("height", 1440);
        writer.endElement();
        writer.close();

        Document doc = new SAXBuilder().build(new ByteArrayInputStream(out.toByteArray()));
        Element root = doc.getRootElement();
        assertEquals("report", root.getName());
        // JDOM returns a raw List here, so each child is cast to Element.
        List sections = root.getChildren();
        assertEquals(2, sections.size());

        Element first = (Element) sections.get(0);
        // Attributes and children are looked up in the element's own namespace, so the checks do
        // not depend on which namespace the writer uses.
        assertEquals("3", first.getAttributeValue("id", first.getNamespace()));
        // The two leading spaces, the doubled inner space and the trailing space must all survive
        // unchanged.
        assertEquals("  two  spaces ", first.getChild("title", first.getNamespace()).getText());
        // colours are stored as a COLORREF, red in the low byte
        assertEquals("255", first.getChild("colour", first.getNamespace()).getText());

        Element second = (Element) sections.get(1);
        assertEquals("7", second.getAttributeValue("schema", second.getNamespace()));
        assertEquals("1440", second.getChild("height", second.getNamespace()).getText());
    }
}
