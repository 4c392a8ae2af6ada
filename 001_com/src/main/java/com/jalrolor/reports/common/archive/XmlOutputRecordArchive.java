package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.Base64;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ColourValue;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes records as an XML document. Each record is an element, and each field is a
 * child element of its record.
 */
public class XmlOutputRecordArchive implements IOutputRecordArchive
{
    /**
     * XmlInputRecordArchive uses these names to find ids and schemas. Changing them breaks reading
     * documents already written.
     */
    static String DEFAULT_ELEMENT_NAME = "elem";
    static String ID_ATTRIBUTE = "id";
    static String SCHEMA_ATTRIBUTE = "schema";
    Namespace namespace = Namespace.NO_NAMESPACE;
    Document document = null;
    Element currentElement = null;
    /**
     * The nil attribute on null fields uses this namespace, and the reader looks it up there.
     */
    static Namespace XSI_NAMESPACE =
        Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    OutputStream output = null;

    // the caller's record archive support version.
    int version = 0;
    // if true, it should always output a schema number.
    boolean alwaysWriteSchema = false;

    /**
     * Create an archive instance which outputs records as an XML document to a stream.
     *
     * @param output The stream to write to; must not be null.
     * @param p_recordDepth The current record layout version.
     * @param rootElementName The xml element name for the root node, or null/empty to use the
     * first record as the root.
     */
    public XmlOutputRecordArchive(OutputStream output, int p_recordDepth,
            String rootElementName)
    {
        version = p_recordDepth;
        this.output = output;
        if (output == null)
        {
            throw new NullPointerException();
        }
        // without a root element name, the document is created by the first record.
        if (rootElementName != null && rootElementName.length() > 0)
        {
            // the root element is created in no namespace, like every record and field.
            currentElement = new Element(rootElementName, namespace);
            document = new Document(currentElement);
        }
    }

    public XmlOutputRecordArchive(OutputStream output, int p_recordDepth)
    {
        this(output, p_recordDepth, null);
    }

    /**
     * This allows the model writer to waste a little space and write a schema number (record layout
     * version) even if it is the most current (or latest) version.
     */
    public void setAlwaysWriteSchema(boolean writePrefix)
    {
        alwaysWriteSchema = writePrefix;
    }

    public boolean isAlwaysWriteSchema()
    {
        return alwaysWriteSchema;
    }

    /**
     * Returns the current record layout version that was given to this archive.
     */
    @Override
    public int getRecordDepth()
    {
        return version;
    }

    @Override
    public void reset() throws ArchiveException
    {
        boolean written = false;
        try
        {
            // With no root name and no record written there is no document, and nothing is output.
            if (document != null)
            {
                // Indents with two spaces and writes new lines.
                XMLOutputter xmlOutputter = new XMLOutputter(Format.getRawFormat().setIndent("  "));

                xmlOutputter.output(document, output);
            }
            written = true;
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
        finally
        {
            // This always drops the document and closes the output, even when writing failed. A
            // failed close is thrown only after a successful write, so the write error is the one
            // thrown.
            document = null;
            try
            {
                output.close();
            }
            catch (IOException ex)
            {
                if (written)
                {
                    output = null;
                    throw new ArchiveException(ex);
                }
                CrystalAssert.assertTrue(false);
            }
            output = null;
        }
    }

    /**
     * Writes a record element carrying the record id and, where needed, the schema index.
     *
     * @param type The record type, including both version and record class type.
     * @param schemaIndex The layout version; it is only written when it differs from the current
     * version, or when that is forced.
     * @param recordFlags Currently unused.
     * @param id An optional id of this instance of this record, written when non-zero.
     */
    @Override
    public void writeRecord(RecordType type, int schemaIndex, int recordFlags, int id)
        throws ArchiveException
    {
        String name = type.name;
        if (name == null || name.length() == 0)
        {
            name = DEFAULT_ELEMENT_NAME;
        }

        Element elem = new Element(name, namespace);
        // An id of 0 writes no attribute, and the reader also reads a missing id as 0.
        if (id != 0)
        {
            elem.setAttribute(ID_ATTRIBUTE, Integer.toString(id), namespace);
        }
        // allow the optional writing of the schema version
        // even when it is the most current version.
        if (alwaysWriteSchema || schemaIndex != version)
        {
            // When the index equals version the attribute is left out and the reader assumes its
            // own version. Writer and reader must therefore be given the same version.
            elem.setAttribute(SCHEMA_ATTRIBUTE, Integer.toString(schemaIndex), namespace);
        }

        // the first record becomes the root, unless a root already exists.
        if (currentElement == null)
        {
            // currentElement is null only before the first record, and only when no root name was
            // given. That record becomes the document root.
            document = new Document(elem);
        }
        else
        {
            currentElement.addContent(elem);
        }
        currentElement = elem;
    }

    /**
     * This should be matched with a record start, to indicate that a record has been completed.
     */
    @Override
    public void endRecord() throws ArchiveException
    {
        // Fields and records written next go to the parent element.
        currentElement = currentElement.getParentElement();
    }

    @Override
    public void writeRecordHeader(RecordType type, int schemaIndex, int recordFlags)
        throws ArchiveException
    {
        // the second int is written as the schema index.
        writeRecord(type, schemaIndex, recordFlags, 0);
    }

    /**
     * Call this instead of endRecord to have the same effect as endRecord.
     */
    @Override
    public void skipRecord() throws ArchiveException
    {
        // for now, do simple version.
        endRecord();
    }

    // adds a field element to the current record.
    void writeElement(String name, Object value) throws ArchiveException
    {
        if (name == null || name.length() == 0)
        {
            name = DEFAULT_ELEMENT_NAME;
        }
        Element child = new Element(name, namespace);

        // A null value becomes an empty element with xsi:nil="true", so an empty string and null
        // stay distinct.
        if (value != null)
        {
            // "text value"
            child.setText(value.toString());
        }
        else
        {
            // "null value"
            child.setAttribute("nil", "true", XSI_NAMESPACE);
        }
        // append it to the tree
        currentElement.addContent(child);
    }

    // TYPED FIELD WRITE METHODS
    @Override
    public void writeStringField(String name, String value) throws ArchiveException
    {
        writeElement(name, value);
    }

    @Override
    public void writeCountField(String name, int value) throws ArchiveException
    {
        // All numbers are written as decimal text, whatever width the method name suggests.
        writeElement(name, Integer.toString(value));
    }

    @Override
    public void writeShortField(String name, int value) throws ArchiveException
    {
        writeElement(name, Integer.toString(value));
    }

    @Override
    public void writeLengthField(String name, int value) throws ArchiveException
    {
        writeElement(name, Integer.toString(value));
    }

    @Override
    public void writeIntField(String name, int value) throws ArchiveException
    {
        writeElement(name, Integer.toString(value));
    }

    @Override
    public void writeByteField(String name, int value) throws ArchiveException
    {
        writeElement(name, Integer.toString(value));
    }

    @Override
    public void writeLongField(String name, long value) throws ArchiveException
    {
        writeElement(name, Long.toString(value));
    }

    @Override
    public void writeDoubleField(String name, double value) throws ArchiveException
    {
        // The reader turns this text back with Double.parseDouble.
        writeElement(name, Double.toString(value));
    }

    @Override
    public void writeBooleanField(String name, boolean value) throws ArchiveException
    {
        writeElement(name, (value ? "true" : "false"));
    }

    @Override
    public void writeBytesField(String name, byte[] value) throws ArchiveException
    {
        // Null becomes a nil element. An empty array becomes an element with empty text.
        if (value == null)
        {
            // Represent this as a null value
            writeElement(name, null);
        }
        else
        {
            writeElement(name, Base64.encode(value));
        }
    }

    @Override
    public void writeMappedField(String name, int value, Map mapping)
        throws ArchiveException
    {
        String enumValue = null;
        if (mapping != null)
        {
            // The map is keyed by Integer with String values. The reader needs the reverse map to
            // turn the text back.
            enumValue = (String) mapping.get(new Integer(value));
        }
        // A missing map, a missing key or an empty name falls back to the number as text.
        if (enumValue == null || enumValue.length() <= 0)
        {
            // just write the int, whatever it was.
            writeElement(name, Integer.toString(value));
        }
        else
        {
            // write the enum value found.
            writeElement(name, enumValue);
        }
    }

    @Override
    public void writeValueField(String name, Object value, IGetIdForObject lookup)
        throws ArchiveException
    {
        // values are not written by this archive.
    }

    @Override
    public void writeColorField(String name, Color data) throws ArchiveException
    {
        // Written as the decimal colour reference, which readColorField parses back.
        writeByteField(name, ColourValue.getColorRefFromColor(data));
    }

    @Override
    public void writeFlagsField(String name, int data) throws ArchiveException
    {
        writeIntField(name, data);
    }

    @Override
    public void writeIdField(String name, int data) throws ArchiveException
    {
        writeByteField(name, data);
    }
}
