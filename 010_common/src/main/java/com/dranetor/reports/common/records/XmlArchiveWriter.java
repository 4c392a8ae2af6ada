package com.dranetor.reports.common.records;

import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.Base64;
import com.dranetor.reports.common.diagnostics.Assertions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An ArchiveWriter2 implementation that generates XML documents.
 */
public class XmlArchiveWriter implements ArchiveWriter2
{
    /**
     * These names are shared by all instances. startElement and addTextElement fall back to
     * elementName when no name is given.
     */
    static String elementName = "elem"; // default element name
    static String idAttribute = "id";     // name for the id attribute
    static String schemaAttribute = "schema";  // name for schem attribute

    /**
     * The empty namespace, so elements and attributes carry no namespace prefix or URI. (JDOM
     * rejects a null namespace for attributes.)
     */
    Namespace namespace = Namespace.NO_NAMESPACE; // namespace - no prefix or URI
    Document document = null;
    Element currentElement = null; // current working top of the stack

    /**
     * Used only for the xsi:nil marker on null values.
     */
    static Namespace xsiNamespace = Namespace.getNamespace("xsi",
                                        "http://www.w3.org/2001/XMLSchema-instance");

    OutputStream stream = null;

    int typeCode = 0;

    /**
     * When set, every element gets a schema attribute, not only those whose typecode differs from
     * the writer's.
     */
    boolean writeAllSchema = false;

    /**
     * Constructs an ArchiveWriter that generates XML documents using the 3rd-party toolkit JDOM.
     *
     * @param stream The stream to write to.
     * @param typeCode The version stamp to use for embedded child records.
     * @param rootName The name of the root element in the document.
     */
    public XmlArchiveWriter(OutputStream stream, int typeCode, String rootName)
    {
        this.typeCode = typeCode;
        this.stream = stream;

        // A null stream fails here, at construction, rather than later at close, where the stream
        // is first used.
        if (null == stream)
            throw new NullPointerException();

        // Without a root name no document exists yet, and the first startElement supplies the
        // root.
        if (null != rootName && rootName.length() > 0)
        {
            currentElement = new Element(rootName, namespace);
            document = new Document(currentElement);
        }
    }

    /**
     * Constructs an ArchiveWriter that generates XML documents.
     *
     * @param stream The stream to write to.
     * @param typeCode The version stamp to use for embedded child records.
     */
    public XmlArchiveWriter(OutputStream stream, int typeCode)
    {
        this(stream, typeCode, null);
    }

    public void setWriteAllSchema(boolean v)
    {
        writeAllSchema = v;
    }

    public boolean isWriteAllSchema()
    {
        return writeAllSchema;
    }

    public int getTypeCode()
    {
        return typeCode;
    }

    /**
     * Close the archive writer.
     */
    public void close() throws BaseRecordException
    {
        boolean written = false;
        try
        {
            // A writer with no element ever started writes nothing, but the stream is still
            // closed.
            if (null != document)
            {
                // Output is indented by two spaces with newlines between elements.
                XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setIndent("  "));
                outputter.output(document, stream);
            }
            written = true;
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
        finally
        {
            // The finally block runs even when output fails, so the stream is always closed and
            // the document released.
            document = null;

            try
            {
              stream.close();
            }
            catch(IOException e) // duck
            {
              // A failure while closing is reported only after a successful output step, so it
              // never replaces an exception from that step.
              if (written)
              {
                  stream = null;
                  throw new BaseRecordException(e);
              }
              Assertions.check(false);
            }

            stream = null;
        }
    }

    /**
     * Starts a new nested element.
     *
     * @param type The record type
     * @param typeCode An 2-byte version stamp to associate with the embedded document.
     * @param dataSize Not used by the XML writer.
     * @param id An additional 2-byte identifier to associate with the embedded document.
     */
    public void startElement(RecordType type, int typeCode, int dataSize, int id)
        throws BaseRecordException
    {
        // This local shadows the static default. this.elementName below reaches the static field.
        String elementName = type.name;

        if (null == elementName || elementName.length() == 0)
            elementName = this.elementName;

        Element newElem = new Element(elementName, namespace);

        // Id 0 means no id attribute is written.
        if (id != 0)
            newElem.setAttribute(idAttribute, Integer.toString(id), namespace);

        // Example: with writer typecode 5, a child started with 5 gets no schema attribute, and
        // one started with 7 gets schema="7".
        if (writeAllSchema || typeCode != this.typeCode)
            newElem.setAttribute(schemaAttribute, Integer.toString(typeCode), namespace);

        // With no open element, the new element becomes the root of a new document, replacing any
        // earlier one.
        if (null == currentElement)
            document = new Document( newElem );
        else
            currentElement.addContent( newElem );

        // The new element stays the stack top until endElement.
        currentElement = newElem;
    }

    /**
     * End the current nested element.
     */
    public void endElement() throws BaseRecordException
    {
        // Moves up one level. Calling this with no open element throws NullPointerException.
        currentElement = currentElement.getParentElement();
    }

    /**
     * Starts a data block or element.
     *
     * @param type The record type
     * @param size The size of the block
     * @param flags The typecode to associate with the element.
     */
    public void startElement(RecordType type, int size, int flags)
        throws BaseRecordException
    {
        // The third argument becomes the typecode and the size is dropped. With id 0 no id
        // attribute is added.
        startElement(type, flags, 0, 0);
    }

    /**
     * Ends the current data block or element.
     */
    public void endBlock() throws BaseRecordException
    {
        // Blocks are ordinary elements here, so ending a block ends the current element.
        endElement();
    }


/************************************************************************
 ** RECORD CREATION
 ************************************************************************/

    void addTextElement(String name, Object value) throws BaseRecordException
    {
        // Unnamed values get the default element name. An element must be open, otherwise adding
        // the leaf throws NullPointerException.
        if (null == name || name.length() == 0)
            name = this.elementName;

        Element leaf = new Element(name, namespace);

        // Null gets xsi:nil="true" instead of text, so it stays distinct from an empty string.
        if (null != value)
            leaf.setText(value.toString());
        else
            leaf.setAttribute("nil", "true", xsiNamespace);

        // Add this element to the currently-nested XML element
        // (but do not adjust "currentElement" to make it the stack top)
        currentElement.addContent(leaf);
    }

    /**
     * Write a Unicode string to the vault stream.
     *
     * @param name The name of the string
     * @param s The String to write.
     */
    public void writeString(String name, String s) throws BaseRecordException
    {
        addTextElement(name, s);
    }

    /**
     * Write a one-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeByte(String name, int i) throws BaseRecordException
    {
        // Every integer width is written the same way, as decimal text. The width methods differ
        // only in name here.
        addTextElement(name, Integer.toString(i));
    }

    /**
     * Write a one-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeByteValue(String name, int i) throws BaseRecordException
    {
        addTextElement(name, Integer.toString(i));
    }

    /**
     * Write a two-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeShort(String name, int i) throws BaseRecordException
    {
        addTextElement(name, Integer.toString(i));
    }

    /**
     * Write a two-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeShortValue(String name, int i) throws BaseRecordException
    {
        addTextElement(name, Integer.toString(i));
    }

    /**
     * Write a four-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeInt(String name, int i) throws BaseRecordException
    {
        addTextElement(name, Integer.toString(i));
    }

    /**
     * Write a eight-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeLong(String name, long i) throws BaseRecordException
    {
        addTextElement(name, Long.toString(i));
    }

    /**
     * Write a eight-byte floating-pint number on the output stream.
     *
     * @param name The name of the value.
     * @param d Value to write.
     */
    public void writeDouble(String name, double d) throws BaseRecordException
    {
        addTextElement(name, Double.toString(d));
    }

    /**
     * Write a boolean on the output stream.
     *
     * @param name The name of the value.
     * @param b Value to write.
     */
    public void writeBoolean(String name, boolean b) throws BaseRecordException
    {
        addTextElement(name, (b ? "true" : "false") );
    }

    /**
     * Write an array of bytes to the output stream.
     *
     * @param name The name of the value.
     * @param b Value to write.
     */
    public void writeBytes(String name, byte b[]) throws BaseRecordException
    {
        // Bytes are written as Base64 text, and a null array becomes a nil element.
        if (null == b)
        {
            addTextElement(name, null);
        }
        else
            addTextElement(name, Base64.encode(b));
    }

    /**
     * Write a mapped value on the output stream.  The int will map to a string.
     *
     * @param name The name of the value.
     * @param value Value to write.
     * @param map Mapping of int values to strings.  May be null.
     */
    public void writeMapped(String name, int value, Map map)
        throws BaseRecordException
    {
        // Try to get the string
        String mappedValue;

        // Falls back to the decimal number when the map is null, has no entry, or maps to an empty
        // string. Example: with {3: "left"}, 3 writes "left" and 4 writes "4". Keys must be
        // Integer objects to match.
        if ((null != map) &&
            ((mappedValue = (String) map.get(new Integer(value))) != null) &&
            (mappedValue.length() > 0))
        {
            // Got it -- write it out
            addTextElement(name, mappedValue);
        }
        else
        {
            // Couldn't find it -- write out as an integer
            addTextElement(name, Integer.toString(value));
        }
    }

    /**
     * Write a generic persistent object to the output stream.
     *
     * @param name The name of the value.
     * @param o Value to write.
     * @param resolver Callback responsible for mapping an object to
     * an ID
     */
    public void writeObject(String name, Object o, ObjectIdResolver resolver)
        throws BaseRecordException
    {
    }

    /**
     * Write coded Color on the output stream.
     *
     * @param name The name of the value.
     * @param color Value to write.
     */
    public void writeColor(String name, java.awt.Color color)
        throws BaseRecordException
    {
        // The colour is stored as its RGB integer in decimal text.
        writeInt(name, com.dranetor.reports.common.value.ColourValue.getColorRefFromColor(color));
    }

    /**
     * Writes a compact value.
     *
     * @param name An optional tag name for the value
     * @param i The value to be written.
     */
    public void writeCompact(String name, int i) throws BaseRecordException
    {
        // Compact and variable-width values are plain decimal text like any int.
        writeShortValue(name, i);
    }

    /**
     * Writes a flexible int value.
     *
     * @param name An optional tag name associated with the value.
     * @param i The value to be written.
     */
    public void writeVarInt(String name, int i) throws BaseRecordException
    {
        writeInt(name, i);
    }



}
