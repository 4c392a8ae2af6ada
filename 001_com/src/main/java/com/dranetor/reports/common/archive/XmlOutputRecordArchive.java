package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.Base64;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.DateValue;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *  Class to write/serialize the contents of archives.
 *  This is the XML version of IOutputRecordArchive.
 *  It is closely related to XmlInputRecordArchive, which reads archives
 *  of the same format.
 *  An XML archive has a root element that can be any name, and anonymous children. For example,
 *  <root>
 *    <child>child text</child>
 *    <another>other text</another>
 *  </root>
 */

public class XmlOutputRecordArchive implements IOutputRecordArchive
{
    static String defaultElementName = "elem";
    static String idAttribute = "id";
    static String schemaAttribute = "schema";

    /** Cached namespace */
    Namespace namespace = null;

    Document document = null;
    Element currentElement = null;

    /** XML Schema instance namespace */
    static Namespace xsiNamespace
        = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

    /**
     * Underlying stream we write
     */
    OutputStream output = null;

    /**
     * Default schema
     */
    int defaultSchema = 0;

    /**
     * If true, we write schemaID in each record/collection
     * even if it is the same as the default schemaID.
     */
    boolean alwaysWriteSchema = false;

    public XmlOutputRecordArchive(OutputStream output
                                , final int defaultSchema)
    {
        this(output, defaultSchema, null);
    }

    public XmlOutputRecordArchive(OutputStream output
                                , final int defaultSchema
                                , String rootElementName)
    {
        this.defaultSchema = defaultSchema;
        this.output = output;
        if (output == null)
        {
            throw new NullPointerException();
        }

        // if caller has requested a specific name for the root element,
        // we create one. Otherwise the first record becomes the root element.
        if (rootElementName != null && rootElementName.length() > 0)
        {
            // The namespace field is still null at this point, so the root element is created with
            // no namespace.
            currentElement = new Element(rootElementName, namespace);
            document = new Document(currentElement);
        }
    }

    /**
     * If true, put schemaID on each record/collection
     * even when schema is same as defaultSchema.
     */
    public void setAlwaysWriteSchema(boolean always)
    {
        alwaysWriteSchema = always;
    }
    public boolean isAlwaysWriteSchema()
    {
        return alwaysWriteSchema;
    }

    /**
     * Returns the default schema for records and collections.
     */
    @Override
    public int getDefaultSchema()
    {
        return defaultSchema;
    }

    @Override
    public void close()
    throws ArchiveException
    {
        try
        {
            // With no record ever started and no root name given, there is no document, and close
            // writes nothing before closing the stream.
            if( document != null)
            {
                // we do not use mixed content. Output should be "pretty".
                XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("  "));

                outputter.output(document, output);
            }
        }
        catch (IOException ex)
        {
            throw new ArchiveException("JRC00001621", "", ex);
        }
        finally
        {
            // The document and stream are released in finally so that even a failed write still
            // closes the stream.
            document = null;
            try
            {
                output.close();
            }
            catch (IOException ioex)
            {
                CrystalAssert.ASSERT(false);
                output = null;
                throw new ArchiveException("JRC00001621", "", ioex);
            }
            output = null;
        }
    }

    /**
     * Start a new record or collection.
     */
    @Override
    public void startRecord(RecordType type, 
                            int inSchemaIdValue,
                            int schemaVersion, // schema version
                            int recordId)
    throws ArchiveException
    {
        String elementName = type.name;
        if (elementName == null || elementName.length() == 0)
        {
            elementName = defaultElementName;
        }
        Element child = new Element(elementName, namespace);
        
        // An id of 0 is left out, and the reader takes a missing id to be 0.
        if (recordId != 0)
        {
            child.setAttribute(
                idAttribute, Integer.toString(recordId), namespace);
        }
        
        // The schema is written only when it differs from the default, unless alwaysWriteSchema is
        // set. The reader substitutes the default when the attribute is absent.
        if (alwaysWriteSchema ||
            inSchemaIdValue != defaultSchema)
        {
            child.setAttribute(
                schemaAttribute, Integer.toString(inSchemaIdValue), namespace);
        }
        // With no root name given, the first record becomes the document root. A second top-level
        // record would then start a new document in place of the first.
        if (currentElement == null)
        {
            document = new Document(child);
        }
        else
        {
            currentElement.addContent(child);
        }
        // go deeper in archive
        currentElement = child;
    }

    @Override
    public void endRecord()
        throws ArchiveException
    {
        // go back to the parent record of the stack.
        currentElement = currentElement.getParentElement();
    } // EndRecord()

    /**
     * Start a new collection.
     *
     * Note: a collection is simply a record containing a number of
     * records.
     */
    @Override
    public void startCollection(RecordType type
                              , int elementCount
                              , int schemaIdValue)
    throws ArchiveException
    {
        // install the record info
        startRecord(type, schemaIdValue, 0, 0);
    }

    @Override
    public void endCollection()
        throws ArchiveException
    {
        endRecord();
    }

    /**
     * Write an xml element child of currentElement with text
     * containing the value. Called by other store... methods like storeDouble.
     */
    void writeElement(String name, Object objValue)
    {
        String elementName = name;
        if (elementName == null || elementName.length() == 0)
        {
            elementName = defaultElementName;
        }
        org.jdom.Element child = new Element(elementName, namespace);
        if (objValue != null)
        {
            String s = objValue.toString();
            child.setText(s);
        }
        else // null value
        {   // add nil=true to xml.
            // A null value becomes an empty element with xsi:nil="true"; readTextOrNil turns that
            // back into null.
            child.setAttribute("nil", "true", xsiNamespace);
        }

        currentElement.addContent(child);
    }

    /**
     * Write a string or null.
     */
    @Override
    public void storeString(String name, String sValue)
    throws ArchiveException
    {
        writeElement(name, sValue);
    }

    @Override
    public void storeInt8s(String name, int iValue)
    throws ArchiveException
    {
        writeElement(name, Integer.toString(iValue));
    }

    @Override
    public void storeInt8u(String name, int iValue)
    throws ArchiveException
    {
        writeElement(name, Integer.toString(iValue));
    }

    @Override
    public void storeInt16s(String name, int iValue)
    throws ArchiveException
    {
        writeElement(name, Integer.toString(iValue));
    }

    @Override
    public void storeInt16u(String name, int iValue)
    throws ArchiveException
    {
        writeElement(name, Integer.toString(iValue));
    }

    @Override
    public void storeInt32(String name, int iValue)
    throws ArchiveException
    {
        writeElement(name, Integer.toString(iValue));
    }

    @Override
    public void storeInt64(String name, long lValue)
    throws ArchiveException
    {
        writeElement(name, Long.toString(lValue));
    }

    @Override
    public void storeDouble(String name, double dValue)
    throws ArchiveException
    {
        writeElement(name, Double.toString(dValue));
    }

    @Override
    public void storeBoolean(String name, boolean bValue)
    throws ArchiveException
    {
        writeElement(name, (bValue ? "true": "false"));
    }

    /**
     * Writes bytes as Base64 text, or nil if the bytes are null.
     */
    @Override
    public void storeBinary(String name, byte[] value)
    throws ArchiveException
    {
        if (value == null)
        {
            writeElement(name, null);
        }
        else
        {
            writeElement(name, Base64.encode(value) );
        }
    }

    @Override
    public void storeEnum(String name, int iValue, Map forwardMap)
    throws ArchiveException
    {
        if( forwardMap != null )
        {
            // The map is keyed by the boxed Integer. A missing or empty name falls back to the
            // number.
            String sText = (String) forwardMap.get(iValue);
            if( sText != null && sText.length() > 0 )
            {
                writeElement(name, sText);
                return;
            }
        }
        // if it was not in the map, store integer
        writeElement(name, Integer.toString(iValue));
    }

    /**
     * Writes a type code followed by the value. Writes only the
     * type code 0 if the value is null.
     *
     * Objects of other types are written as type code 13 followed by
     * the object ID from the stash (0 if there is no stash).
     */
    @Override
    public void storeValue(String name, Object objValue, IGetIdForObject stash)
    throws ArchiveException
    {
        // Each value is written as two sibling elements with the same name: a type code, then the
        // payload. A null writes only the code.
        if(objValue == null)
        {
            storeInt16u(name, 0);
        }
        else
        if(objValue instanceof String)
        {
            storeInt16u(name, 8);
            storeString(name, (String)objValue);
        }
        else
        if(objValue instanceof Short)
        {
            storeInt16u(name, 2);
            storeInt16s(name, ((Short)objValue).shortValue());
        }
        else
        if(objValue instanceof Integer)
        {
            storeInt16u(name, 3);
            storeInt32(name, ((Integer)objValue).intValue());
        }
        else
        if(objValue instanceof Byte)
        {
            storeInt16u(name, 16);
            storeInt8s(name,((Byte)objValue).byteValue());
        }
        else
        if(objValue instanceof Character)
        {
            storeInt16u(name, 18);
            // A char is stored by its numeric code as an unsigned 16-bit value.
            storeInt16u(name,((Character)objValue).charValue());
        }
        else
        if(objValue instanceof Long)
        {
            storeInt16u(name, 20);
            storeInt64(name, ((Long)objValue).longValue());
        }
        else
        if(objValue instanceof Double)
        {
            storeInt16u(name, 5);
            storeDouble(name, ((Double)objValue).doubleValue() );
        }
        else
        if(objValue instanceof Float)
        {
            storeInt16u(name, 4);
            // A float is widened to double, but the type code stays 4 so a reader can still tell
            // it apart from a double.
            storeDouble(name, ((Float)objValue).floatValue() );
        }
        else
        if(objValue instanceof Boolean)
        {
            storeInt16u(name, 11);
            storeBoolean(name, ((Boolean)objValue).booleanValue() );
        }
        else
        if(objValue instanceof Date)
        {
            storeInt16u(name, 7);
            // convert java date to an OLE date
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)objValue);
            DateValue dateValue = DateValue.fromCalendar(cal);
            storeDouble(name, dateValue.getOleDate() );
        }
        else
        if(objValue instanceof BigDecimal)
        {
            BigDecimal bd = (BigDecimal)objValue;

            // type code, scale and sign byte; the magnitude is not supported
            // and is written as zeros.
            storeInt16u(name, 14);
            storeInt8u(name, bd.scale());
            storeInt8u(name, (bd.signum() < 0 ? 0x80 : 0));

            BigInteger bi = bd.unscaledValue();

            // take the absolute value of the magnitude
            if (bi.signum() < 0)
            {
                bi = bi.negate();
            }
            /* less or equal to 96 bits */
            if(bi.bitLength() > 96)
            {
                CrystalAssert.ASSERT(false);
            }
            CrystalAssert.ASSERT(false, "BigDecimal not supported.");
            storeInt32(name, 0);
            storeInt64(name, 0L);
        }
        else
        if(objValue instanceof byte[])
        {
            /* only the length of the byte array is written */
            byte[] bytes = (byte[])objValue;
            storeInt16u(name, 0x2011);
            storeInt32(name, bytes.length );
        }
        else
        {
            // Without a stash, any other object is written with id 0.
            int objId = 0;
            if(stash != null)
            {
                objId = stash.getId(objValue);
            }
            storeInt16u(name, 13); // indirect type, 13 is object
            storeInt32(name, objId);
        } }

    @Override
    public void storeColour(String name, Color colour)
    throws ArchiveException
    {
        int iColourRef = ColourValue.getColorRefFromColor(colour);
        storeInt32(name, iColourRef);
    }

    @Override
    public void storeInt16Compressed(String name, int iValue)
    throws ArchiveException
    {
        storeInt16u(name, iValue);
    }

    @Override
    public void storeInt32Compressed(String name, int iValue)
    throws ArchiveException
    {
        storeInt32(name, iValue);
    }

}
