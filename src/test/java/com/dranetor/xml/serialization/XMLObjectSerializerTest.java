/*
 * Round-trips a small tree of nodes through the XML serializer and checks that text with markup
 * characters, a negative count and a null grandchild survive, and that a calendar turned into a
 * string reads back in the same month and day. Node writes itself as Name, Count and Child
 * elements; on load, createMember builds the nested object for each member element and readElement
 * fills the scalar fields from element text.
 */
package com.dranetor.xml.serialization;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;

class XMLObjectSerializerTest {

    /** A small object tree: a name, a count and an optional nested node. */
    public static class Node implements IXMLSerializable {
        String name;
        int count;
        Node child;

        public Node() { }

        Node(String name, int count, Node child) {
            this.name = name;
            this.count = count;
            this.child = child;
        }

        /**
         * Builds the member from the element's attributes through ClassFactory, handing isRef on
         * unchanged; only a Child element is stored, but every member is returned to the caller.
         */
        public Object createMember(String element, Attributes attrs, XMLSerializationContext context,
                Map<Object, Object> props, boolean[] isRef) {
            Object member = ClassFactory.createObject(attrs, context, isRef);
            if (element.equals("Child"))
                child = (Node) member;
            return member;
        }

        /**
         * Top-level form: a Node element carrying header attributes built from this class's XML
         * name, which the first test expects to include xsi:type="test:Node".
         */
        public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
            writer.writeStartElement("Node", SerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(getClass().getName())));
            saveContents(writer, context);
            writer.writeEndElement("Node");
        }

        /**
         * Nested form, used when a node is a member of another object: the caller names the
         * element and writeStartObjectElement also receives this node and the context.
         */
        public void save(XMLWriter writer, String element, XMLSerializationContext context) throws IOException {
            writer.writeStartObjectElement(element, "2", this, context);
            saveContents(writer, context);
            writer.writeEndElement(element);
        }

        /**
         * Body shared by both save forms; a null child is passed straight to writeObjectElement,
         * and the first test expects it to load back as null.
         */
        public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
            writer.writeTextElement("Name", name, null);
            writer.writeIntElement("Count", count, null);
            writer.writeObjectElement(child, "Child", context);
        }

        public void startElement(String element, Map<Object, Object> props, Attributes attrs) { }

        public void endElement(String element, Map<Object, Object> props) { }

        /**
         * Count is parsed from its text with XMLConverter.getInt, so -7 reads back as -7; any
         * element other than Name and Count is ignored.
         */
        public void readElement(String element, String value, Attributes attrs, Map<Object, Object> props) {
            if (element.equals("Name"))
                name = value;
            else if (element.equals("Count"))
                count = XMLConverter.getInt(value);
        }
    }

    @Test
    void savedTreeLoadsBackWithEscapedText() throws Exception {
        // The root name holds <, &, > and a double quote, so the saved XML must escape them and
        // the load must restore them for the names to compare equal.
        Node root = new Node("outer <&> \"q\"", 3, new Node("inner", -7, null));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLObjectSerializer().save(root, out);
        String xml = out.toString(StandardCharsets.UTF_8.name());
        // The whole XML is the failure message, so a wrong header shows the written text.
        assertTrue(xml.contains("xsi:type=\"test:Node\""), xml);

        Node loaded = (Node) new XMLObjectSerializer().load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(root.name, loaded.name);
        assertEquals(3, loaded.count);
        assertNotNull(loaded.child);
        assertEquals("inner", loaded.child.name);
        assertEquals(-7, loaded.child.count);
        assertNull(loaded.child.child);
    }

    @Test
    void aWrittenDateReadsBackInTheSameMonth() {
        // Calendar months are zero-based, so FEBRUARY is 1; checking both month and day catches an
        // offset in either direction of the string conversion.
        java.util.Calendar written = new java.util.GregorianCalendar(2000, java.util.Calendar.FEBRUARY, 25, 9, 5, 7);
        java.util.Calendar read = XMLConverter.getCalendar(XMLConverter.getCalendarString(written));
        assertEquals(java.util.Calendar.FEBRUARY, read.get(java.util.Calendar.MONTH));
        assertEquals(25, read.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
