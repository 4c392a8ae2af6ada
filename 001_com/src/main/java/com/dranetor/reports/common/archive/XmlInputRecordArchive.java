package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.Base64;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 *  Class to load/deserialize the contents of archives.
 *  This is the XML version of IInputRecordArchive.
 *  It is closely related to XmlOutputRecordArchive, which writes archives
 *  of the same format.
 *  An XML archive has a root element that can be any name, and anonymous children. For example,
 *  <root>
 *    <child>child text</child>
 *    <another>other text</another>
 *  </root>
 */

public class XmlInputRecordArchive implements IInputRecordArchive
{
    /** Cached namespace */
    Namespace namespace = null;

    /** The document we're reading from */
    Document document = null;

    /** Current element */
    Element currentElement = null;

    /**
     *  The index of the child of currentElement which will be
     *  read next.
     */
    int childIndex = 0;

    /**
     * Data types are allowed to leave some children of their element unread.
     * To track this, we store childIndex in indexStack on a record load and
     * restore it during skipRestOfRecord. This allows "nesting".
     */
    Stack<Integer> indexStack = new Stack<>();

    /**
     * The default schema for records we read and return
     */
    int defaultSchema = 0;

    /**
     * Controlling I/O stream.
     */
    InputStream input = null;

    /**
     * @param input the stream we read from
     * @param defaultSchema Default record/collection schema
     */
    public XmlInputRecordArchive(InputStream input, final int defaultSchema)
            throws ArchiveException
    {
        this.input = input;
        this.defaultSchema = defaultSchema;

        if (input == null)
        {
            throw new NullPointerException();
        }
        // External entities are switched off before parsing so the document can pull in nothing
        // beyond the stream's own bytes.
        SAXBuilder builder = new SAXBuilder();
        // archives never need external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try
        {
            document = builder.build(input);
        }
        catch (JDOMException | IOException ex)
        {
            throw new ArchiveException("JRC00001612", "", CommonResources.getFactory(), "ErrorReadingXml",
                    ex.getMessage(), ex);
        }
        // A parse that returns no document is reported as a format error, not a parse error.
        if (document == null)
        {
            throw new ArchiveException("JRC00001613", "", CommonResources.getFactory(), "InvalidFileFormat");
        }
        currentElement = document.getRootElement();
        if (currentElement == null)
        {
            throw new ArchiveException("JRC00001614", "", CommonResources.getFactory(), "InvalidFileFormat");
        }
    }

    /**
     * Returns the default schema for records and collections.
     */
    @Override
    public int getDefaultSchema()
    {
        return defaultSchema;
    }

    /**
     *  Close the archive for input, closing the underlying stream.
     */
    @Override
    public void close() throws ArchiveException
    {
        try
        {
            input.close();
        }
        catch (IOException e)
        {
            throw new ArchiveException("JRC00001615", "", e);
        }
    }

    /**
     * Loads the next record, which must be of the expected type,
     * and returns its id and schema.
     */
    @Override
    public RecordInfo loadRecord(RecordType typeExpected)
        throws ArchiveException
    {
        // load the record info
        RecordInfo recInfo = new RecordInfo();
        // This call has already descended into the record, so a type mismatch must climb back out
        // before throwing; otherwise the caller is left inside a record it never asked for.
        RecordType type = loadAnyRecord(recInfo);
        if (!type.equals(typeExpected))
        {
           skipRestOfRecord();
           throw new ArchiveException("JRC00001616", "", CommonResources.getFactory(), "UnexpectedRecordFound");
       }
       return recInfo;
   }

    /**
     * Loads the next record whatever its type, fills in its id and schema,
     * and descends into it.
     */
    @Override
    public RecordType loadAnyRecord(RecordInfo recordInfo)
        throws ArchiveException
    {
        // Records are the child elements of the current element, taken strictly in order;
        // attributes and text between them are never counted.
        List children = currentElement.getChildren(); // all child elements
        if (childIndex >= children.size())
        {
            // we've read past the last child
            throw new ArchiveException("JRC00001617", "", CommonResources.getFactory(), "RecordNotFound");
        }
        Element child = (Element)children.get(childIndex);
        RecordType type = new RecordType(child.getName());

        // initialize the object id to 0 and the schema id to the default
        recordInfo.objectId = 0;
        // A record with no schema attribute inherits the default schema, matching the writer,
        // which leaves the attribute out whenever it equals the default.
        recordInfo.schemaVersion = defaultSchema;

        String idStr = null; // null for refID or schemaID if not present
        String elementSchemaStr = null; // null if not present

        if (namespace != null)
        {
            idStr = child.getAttributeValue(XmlOutputRecordArchive.idAttribute, namespace);
        }
        else
        {
            idStr = child.getAttributeValue(XmlOutputRecordArchive.idAttribute);
        }
        // A missing or empty id leaves objectId at 0, the value the writer uses for "no id".
        // Non-numeric text raises NumberFormatException, not ArchiveException.
        if (idStr != null && idStr.length() > 0)
        {
            recordInfo.objectId = Integer.parseInt(idStr);
        }
        if (namespace != null)
        {
            elementSchemaStr = child.getAttributeValue(
                XmlOutputRecordArchive.schemaAttribute, namespace);
        }
        else
        {
            elementSchemaStr = child.getAttributeValue(XmlOutputRecordArchive.schemaAttribute);
        }
        if (elementSchemaStr != null && elementSchemaStr.length() > 0)
        {
            recordInfo.schemaVersion = Integer.parseInt(elementSchemaStr);
        }

        // go deeper in child
        ++childIndex;
        // The pushed index already points past this record, so after skipRestOfRecord the next
        // read is the sibling that follows it.
        indexStack.push(new Integer(childIndex));
        currentElement = child;
        childIndex = 0;
        return type;
    }

    /**
     *  The loaders call this routine to skip ahead to the end
     *  of a record. Code can test the schema ID to know which
     *  fields exist, and then skip unknown fields.
     *  Child elements of the record that have not yet been read
     *  are skipped by returning to the parent element.
     */
    @Override
    public void skipRestOfRecord()
        throws ArchiveException
    {
        // The root has no parent to return to, and an empty stack means no loadAnyRecord is open;
        // both mean there is no record to leave.
        if (currentElement.isRootElement() ||
            indexStack.isEmpty())
        {
            throw new ArchiveException("JRC00001618", "", CommonResources.getFactory(), "NoCurrentRecord");
        }
        else
        {
            // go to the parent.
            currentElement = (Element)currentElement.getParent();
            // restore the childIndex
            childIndex = indexStack.pop().intValue();
        }
    }

    /**
     * Loads a record for a collection and returns the number of
     * elements in the collection. This just loads the record
     * and returns the element count.
     */
    @Override
    public int loadCollection(RecordType typeExpected)
        throws ArchiveException
    {
        // load the record - ignore objectID and schema
        this.loadRecord(typeExpected);
        // return the number of elements
        return currentElement.getChildren().size();
    }

    /**
     * In case of error or early termination of reading a collection,we need to
     * skip ahead to the end of the record. Simply call skipRestOfRecord.
     */
    @Override
    public void skipRestOfCollection()
        throws ArchiveException
    {
        skipRestOfRecord();
    }

    /**
     * Returns the text from the next element in the record.
     * Throws an exception if at end of record, or if the element
     * name (tag) does not match as expected.
     */
    String readText(String elementNameExpected)
        throws ArchiveException
    {
        return readTextOrNil(elementNameExpected, false);
    }

    /**
     * Returns the text from the next element in the record and
     * handles the case when attribute xsi:nil is present on the
     * element and its value is "true".
     */
    String readTextOrNil(String elementNameExpected, boolean nilExpected)
        throws ArchiveException
    {
        List children = currentElement.getChildren(); // all child elements

        // Running out of children means the reader asked for more fields than the record holds,
        // usually because loader and writer disagree about the schema.
        if (childIndex >= children.size())
        {
            // we've read past the last child
            throw new ArchiveException("JRC00001619", "", CommonResources.getFactory(), "ReadPastEndOfRecord");
        }
        Element child = (Element)children.get(childIndex);

        // The index advances before the name check, so a mismatched element is consumed even
        // though an exception is thrown.
        ++childIndex;

        String elementName = child.getName();
        // A null or empty expected name accepts any tag. The comparison ignores case.
        if (elementNameExpected != null &&
            elementNameExpected.length() > 0 &&
            !elementNameExpected.equalsIgnoreCase(elementName))
        {
            throw new ArchiveException("JRC00001620", "", CommonResources.getFactory(), "InvalidFileFormat");
        }
        String childText = child.getText();

        assert (childText != null);

        if (nilExpected)
        {
            // Only an empty element that also carries xsi:nil="true" becomes null. Empty text
            // without the attribute stays an empty string, so "" and null survive a round trip as
            // different values.
            if (childText != null && childText.length() == 0)
            {
                String nilValue = child.getAttributeValue(
                    "nil", XmlOutputRecordArchive.xsiNamespace);
                if (nilValue != null && nilValue.equalsIgnoreCase("true"))
                {
                    childText = null;
                }
            }
        }
        return childText;
    }

    /**
     * Read a string or null
     */
    @Override
    public String loadString(String name)
        throws ArchiveException
    {
        return readTextOrNil(name, true);
    }

    @Override
    public int loadInt8s(String name)
        throws ArchiveException
    {
        // All integer widths parse as int, with no range check against the named width, so an
        // out-of-range value such as 300 for an 8-bit field is returned unchanged.
        return Integer.parseInt(readText(name));
    }

    @Override
    public int loadInt8u(String name)
        throws ArchiveException
    {
        return Integer.parseInt(readText(name));
    }

    @Override
    public int loadInt16s(String name)
        throws ArchiveException
    {
        return Integer.parseInt(readText(name));
    }

    @Override
    public int loadInt16u(String name)
        throws ArchiveException
    {
        return Integer.parseInt(readText(name));
    }

    @Override
    public int loadInt32(String name)
        throws ArchiveException
    {
        return Integer.parseInt(readText(name));
    }

    @Override
    public long loadInt64(String name)
        throws ArchiveException
    {
        return Long.parseLong(readText(name));
    }

    @Override
    public double loadDouble(String name)
        throws ArchiveException
    {
        return Double.parseDouble(readText(name));
    }

    @Override
    public boolean loadBoolean(String name)
        throws ArchiveException
    {
        // Anything other than "true", in any case, reads as false.
        return readText(name).equalsIgnoreCase("true");
    }

    /**
     * Reads Base64-encoded bytes
     */
    @Override
    public byte[] loadBinary(String name)
        throws ArchiveException
    {
        String text = readText(name);
        return Base64.decode(text);
    }

    @Override
    public int loadEnum(String name, Map reverseMap)
        throws ArchiveException
    {
        // The name is looked up in the map first. A value missing from the map falls back to a
        // plain integer, matching storeEnum, which writes the number when the map has no name.
        String text = readText(name);
        if( reverseMap != null )
        {
            Integer iInt = (Integer) reverseMap.get(text);
            if( iInt != null )
            {
                return iInt.intValue();
            }
        }
        // the text is not one of the values in the reverse map. Perhaps it is
        // an integer, e.g. -1
        return Integer.parseInt(text);
    }

    /**
     * Values are not read by this archive; always returns null.
     */
    @Override
    public CrystalValue loadValue(String name, IGetObjectForId reader)
    throws ArchiveException
    {
        return null;
    }

    @Override
    public int loadInt16Compressed(String name)
        throws ArchiveException
    {
        return loadInt16u(name);
    }

    @Override
    public int loadInt32Compressed(String name)
        throws ArchiveException
    {
        return loadInt32(name);
    }

    @Override
    public Color loadColour(String name)
        throws ArchiveException
    {
        // The colour is carried as a 32-bit colour reference integer and converted back with
        // ColourValue.
        int iColourRef = loadInt32(name);
        return ColourValue.getColorFromColorRef(iColourRef);
    }

}
