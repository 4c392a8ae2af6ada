package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.Base64;
import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.CrystalValue;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads records from an XML document. Each record is an element, and each field is a
 * child element of its record.
 */
public class XmlInputRecordArchive implements IInputRecordArchive
{
    /**
     * While this is null, the id and schema attributes are looked up without a namespace.
     */
    Namespace namespace = null;

    Document document = null;
    Element currentElement = null;
    /**
     * childIndex is the next child of currentElement to read. parentIndexes holds one saved index
     * for each open record.
     */
    int childIndex = 0;
    Stack parentIndexes = new Stack();
    // the caller's record archive support version.
    int version = 0;

    InputStream input = null;

    /**
     * Create an archive instance which provides access to records in an XML document read
     * from a stream.
     *
     * @param p_input The stream to read the document from.
     * @param recordDepth The current record layout version.
     */
    public XmlInputRecordArchive(InputStream p_input, int recordDepth)
        throws ArchiveException
    {
        // The stream is kept so that reset can close it.
        input = p_input;
        version = recordDepth;

        if (p_input == null)
        {
            throw new NullPointerException();
        }

        SAXBuilder builder = new SAXBuilder();
        // external entities and DTDs are never fetched.
        builder.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                // Every entity resolves to empty text, whatever its public or system id.
                return new InputSource(new StringReader(""));
            }
        });
        try
        {
            document = builder.build(p_input);
        }
        catch (JDOMException je)
        {
            throw new ArchiveException(CommonResources.getFactory(), "ErrorReadingXml", je.getMessage(), je);
        }
        catch (IOException ioe)
        {
            throw new ArchiveException(ioe);
        }
        if (document == null)
        {
            throw new ArchiveException(CommonResources.getFactory(), "InvalidFileFormat");
        }
        // Reading starts inside the root element. Its children are the records, and the root's own
        // name and attributes are never read as a record header.
        currentElement = document.getRootElement();
        if (currentElement == null)
        {
            throw new ArchiveException(CommonResources.getFactory(), "InvalidFileFormat");
        }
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
        try
        {
            input.close();
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    /**
     * This attempts to read a record header, ensuring that it corresponds to a given
     * type.
     */
    @Override
    public RecordInfo readRecord(RecordType expected)
        throws ArchiveException
    {
        RecordInfo info = new RecordInfo();
        RecordType readType = readRecordType(info);
        // The type is built from the element name alone, and RecordType.equals decides whether it
        // matches.
        if (!readType.equals(expected))
        {
            // make sure that it gets skipped, at any rate.
            endRecord();
            // Stepping out first leaves the reader at the next sibling, so the wrong record has
            // been passed over when this is thrown.
            throw new ArchiveException(CommonResources.getFactory(),
                    "UnexpectedRecordFound");
        }
        return info;
    }

    /**
     * Starts reading a record, and returns the type of the record found.
     *
     * @param info Receives the id and schema index from the record header.
     *
     * @return The type of the opened record.
     *
     * @throws ArchiveException Thrown if there are no more records.
     */
    @Override
    public RecordType readRecordType(RecordInfo info) throws ArchiveException
    {
        List list = currentElement.getChildren();
        // When no child is left at this level, there are no more records to read.
        if (childIndex >= list.size())
        {
            throw new ArchiveException(CommonResources.getFactory(), "RecordNotFound");
        }

        Element xmlChild = (Element)list.get(childIndex);
        RecordType type = new RecordType(xmlChild.getName());

        // handle the information from the record header too.
        info.typeId = 0;
        // typeId receives the id attribute and size receives the schema attribute. When absent
        // they default to 0 and to this archive's version, which matches what the writer leaves
        // out.
        info.size = version;
        Object readId = null;
        String id = null;
        if (namespace != null)
        {
            id = xmlChild.getAttributeValue(XmlOutputRecordArchive.ID_ATTRIBUTE, namespace);
        }
        else
        {
            id = xmlChild.getAttributeValue(XmlOutputRecordArchive.ID_ATTRIBUTE);
        }
        if (id != null && id.length() > 0)
        {
            // A non-numeric attribute throws NumberFormatException, not ArchiveException.
            info.typeId = Integer.parseInt(id);
        }
        String schema = null;
        if (namespace != null)
        {
            schema = xmlChild.getAttributeValue(XmlOutputRecordArchive.SCHEMA_ATTRIBUTE, namespace);
        }
        else
        {
            schema = xmlChild.getAttributeValue(XmlOutputRecordArchive.SCHEMA_ATTRIBUTE);
        }
        if (schema != null && schema.length() > 0)
        {
            info.size = Integer.parseInt(schema);
        }

        // now, save the current position as a return point, and reset the index
        // to walk the new element.
        childIndex++;
        // The index is advanced before it is saved, so endRecord resumes at the following sibling.
        parentIndexes.push(new Integer(childIndex));
        currentElement = xmlChild;
        childIndex = 0;

        return type;
    }

    /**
     * This should be matched with a record start, to indicate that a record has been
     * completed.
     */
    @Override
    public void endRecord() throws ArchiveException
    {
        // This stops at the root, since readRecordType never opened it.
        if (currentElement.isRootElement() || parentIndexes.isEmpty())
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "NoCurrentRecord");
        }

        currentElement = (Element) currentElement.getParent();
        // Restores the parent's read position that readRecordType saved.
        childIndex = ((Integer)parentIndexes.pop()).intValue();
    }

    /**
     * Reads a record header of the given type and returns the number of children of the
     * record.
     *
     * @param type The expected record type.
     */
    @Override
    public int findRecordId(RecordType type) throws ArchiveException
    {
        readRecord(type);
        // Counts all child elements, fields and nested records alike.
        return currentElement.getChildren().size();
    }

    /**
     * Call this instead of endRecord to have the same effect as endRecord.
     */
    @Override
    public void skipRecord() throws ArchiveException
    {
        endRecord();
    }

    // specialized field read methods
    String readTextValue(String name) throws ArchiveException
    {
        return readElementText(name, false);
    }

    // reads the next field element and returns its text.
    String readElementText(String name, boolean canBeNull) throws ArchiveException
    {
        List list = currentElement.getChildren();
        if (childIndex >= list.size())
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "ReadPastEndOfRecord");
        }

        // grab the element and check its name.
        Element child = (Element) list.get(childIndex);
        // The index is advanced before the name check, so a mismatched element is still consumed.
        childIndex++;
        String childName = child.getName();

        // A null or empty name skips the check. Names are compared without regard to case.
        if (name != null && name.length() > 0)
        {
            if (!name.equalsIgnoreCase(childName))
            {
                throw new ArchiveException(CommonResources.getFactory(), "InvalidFileFormat");
            }
        }

        // get the atomic value between the begin/end tags for this element.
        String text = child.getText();
        CrystalAssert.assertTrue(text != null);
        // Only string reads turn xsi:nil into null. Any other read of a nil element gets empty
        // text.
        if (canBeNull && text != null && text.length() == 0)
        {
            // check if this is so because it is a null valued element.
            String nil =
                child.getAttributeValue("nil", XmlOutputRecordArchive.XSI_NAMESPACE);
            if (nil != null && nil.equalsIgnoreCase("true"))
            {
                return null;
            }
        }
        return text;
    }

    // TYPED FIELD READ METHODS
    @Override
    public String readStringField(String name) throws ArchiveException
    {
        return readElementText(name, true);
    }

    @Override
    public int readCountField(String name) throws ArchiveException
    {
        // Every integer read parses decimal text the same way, whatever width its name suggests.
        // Non-numeric text throws NumberFormatException.
        return Integer.parseInt(readTextValue(name));
    }

    @Override
    public int readIntField(String name) throws ArchiveException
    {
        return Integer.parseInt(readTextValue(name));
    }

    @Override
    public int readShortField(String name) throws ArchiveException
    {
        return Integer.parseInt(readTextValue(name));
    }

    @Override
    public int readByteField(String name) throws ArchiveException
    {
        return Integer.parseInt(readTextValue(name));
    }

    @Override
    public int readLengthField(String name) throws ArchiveException
    {
        return Integer.parseInt(readTextValue(name));
    }

    @Override
    public long readLongField(String name) throws ArchiveException
    {
        return Long.parseLong(readTextValue(name));
    }

    @Override
    public double readDoubleField(String name) throws ArchiveException
    {
        return Double.parseDouble(readTextValue(name));
    }

    @Override
    public boolean readBooleanField(String name) throws ArchiveException
    {
        // Any text other than "true", in any case, reads as false.
        return (readTextValue(name).equalsIgnoreCase("true"));
    }

    @Override
    public byte[] readBytesField(String name) throws ArchiveException
    {
        return Base64.decode(readTextValue(name));
    }

    @Override
    public int readMappedField(String name, Map mapping) throws ArchiveException
    {
        String enumValue = readTextValue(name);
        if (mapping != null)
        {
            // This map goes from text to Integer, the reverse of the writer's map. Text with no
            // entry is parsed as a number.
            Integer mappedInteger = (Integer) mapping.get(enumValue);
            if (mappedInteger != null)
            {
                return mappedInteger.intValue();
            }
        }
        // by default, assume it is just a number...
        return Integer.parseInt(enumValue);
    }

    @Override
    public CrystalValue readValueField(String name, IGetObjectForId lookup)
        throws ArchiveException
    {
        // Always null. No field element is consumed.
        return null;
    }

    @Override
    public int readFlagsField(String name) throws ArchiveException
    {
        return readByteField(name);
    }

    @Override
    public int readIdField(String name) throws ArchiveException
    {
        return readLengthField(name);
    }

    @Override
    public Color readColorField(String name) throws ArchiveException
    {
        // The colour reference is parsed from decimal text.
        int col = readLengthField(name);
        return ColourValue.getColorFromColorRef(col);
    }

}
