/*
 * Tests XMLObjectSerializer round trips through an in-memory stream. A static block registers a
 * bundle that maps the Node and DBField class names to test:Node and test:DBField and back. Saving
 * writes these names as xsi:type, and loading resolves them back to classes. Node is a small
 * IXMLSerializable tree: saving writes Name, Count and a typed Child element, while loading builds
 * the child through createMember and fills text values through readElement. Further tests cover a
 * root of unknown type, DBField's attribute bag, and leaving out null children.
 */
package com.jalrolor.xml.serialization;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.data.DBField;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ListResourceBundle;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;

class XMLObjectSerializerTest {
    static {
        // The test's own class mapping, added beside the main ClassMapping12 bundle.
        XMLObjectSerializer.addResourceBundle(new ListResourceBundle() {
            protected Object[][] getContents() {
                String node = Node.class.getName();
                String field = DBField.class.getName();
                return new Object[][] { { node, "test:Node" }, { "test:Node", node },
                    { field, "test:DBField" }, { "test:DBField", field } };
            }
        });
    }

    /** A small object tree: a name, a count and an optional nested node. */
    public static class Node implements IXMLSerializable {
        String name;
        int count;
        /**
         * Null at the leaf. saveContents still passes it to writeObjectElement, and the save
         * option decides whether an element appears.
         */
        Node child;

        public Node() { }

        Node(String name, int count, Node child) {
            this.name = name;
            this.count = count;
            this.child = child;
        }

        public Object createMember(String element, Attributes attrs, XMLSerializationContext context, Map props, boolean[] skip) {
            // The created object is returned for every element, but it is stored as child only
            // when the element is Child.
            Object member = ClassFactory.createObject(attrs, context, skip);
            if (element.equals("Child"))
                child = (Node) member;
            return member;
        }

        public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
            // In the root form the element name is always Node, with type properties built from
            // this class's mapped XML name, test:Node here.
            writer.writeStartElement("Node", SerializationHelper.createTypeProperties(
                XMLConverter.getXMLFromClassName(getClass().getName())));
            saveContents(writer, context);
            writer.writeEndElement("Node");
        }

        public void save(XMLWriter writer, String element, XMLSerializationContext context) throws IOException {
            writer.writeStartObjectElement(element, "2", this, context);
            saveContents(writer, context);
            writer.writeEndElement(element);
        }

        public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
            writer.writeTextElement("Name", name, null);
            writer.writeIntElement("Count", count, null);
            // child may be null; nullChildIsOmittedWhenExcluded shows the case where the element
            // is dropped.
            writer.writeObjectElement(child, "Child", context);
        }

        public void startElement(String element, Map props, Attributes attrs) { }

        public void endElement(String element, Map props) { }

        /**
         * Only Name and Count carry text, and Count is parsed back to an int, so -7 keeps its
         * sign.
         */
        public void readElement(String element, String value, Attributes attrs, Map props) {
            if (element.equals("Name"))
                name = value;
            else if (element.equals("Count"))
                count = XMLConverter.getInt(value);
        }
    }

    @Test
    void savedTreeLoadsBackWithEscapedText() throws Exception {
        // The root name holds <, &, > and quotes, which must be escaped when saving and restored
        // when loading.
        Node root = new Node("outer <&> \"q\"", 3, new Node("inner", -7, null));
        XMLObjectSerializer serializer = new XMLObjectSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.save(root, out);
        String xml = out.toString(StandardCharsets.UTF_8.name());
        // Confirms that the mapped type name, not the Java class name, was written.
        assertTrue(xml.contains("xsi:type=\"test:Node\""), xml);

        Node loaded = (Node) new XMLObjectSerializer().load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(root.name, loaded.name);
        assertEquals(3, loaded.count);
        assertNotNull(loaded.child);
        assertEquals("inner", loaded.child.name);
        assertEquals(-7, loaded.child.count);
        // The inner node had no child, so loading must not create one.
        assertNull(loaded.child.child);
    }

    @Test
    void rootOfUnknownTypeWithTypedChildLoadsAsNull() throws Exception {
        // No mapping knows the root's type. Even though the child's type is known, load gives null
        // for the whole document.
        String xml = "<Root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"test:Unknown\">"
            + "<Child xsi:type=\"test:Node\"><Name>inner</Name></Child></Root>";
        assertNull(new XMLObjectSerializer().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void fieldAttributeBagLoadsBack() throws Exception {
        DBField field = new DBField();
        field.setName("Amount");
        // A value in the field's attribute bag, checked after reload together with the name.
        field.getAttributes().putStringValue("Source", "ledger");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLObjectSerializer().save(field, out);

        DBField loaded = (DBField) new XMLObjectSerializer().load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Amount", loaded.getName());
        assertEquals("ledger", loaded.getAttributes().getStringValue("Source"));
    }

    @Test
    void nullChildIsOmittedWhenExcluded() throws Exception {
        XMLObjectSerializer serializer = new XMLObjectSerializer();
        // With excludeNullObjects on, a null child writes no Child element at all.
        serializer.getSaveOption().setExcludeNullObjects(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.save(new Node("solo", 1, null), out);
        assertFalse(out.toString(StandardCharsets.UTF_8.name()).contains("Child"));
    }
}
