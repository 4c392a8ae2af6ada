/*
 * Reads records and values from an XML document that is parsed completely in the constructor.
 * Records are elements whose names give their types. Values are child elements read in order, with
 * their text parsed as numbers, booleans or hex. currentElement and childIndex mark the position;
 * entering a record pushes the parent's resume index onto parentIndexes, and exitRecord pops it.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.HexCodec;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.Value;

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

public class XmlRecordReader implements RecordReader
{
    /**
     * When non-null, the flags and version attributes are looked up in this namespace instead of
     * without one.
     */
    Namespace namespace = null;

    Document document = null;

    Element currentElement = null;

    /**
     * Index of the next child of currentElement to read as a record or value.
     */
    int childIndex = 0;

    /**
     * One Integer per entered record: the index in its parent at which reading resumes after
     * exitRecord.
     */
    Stack parentIndexes = new Stack();

    int version = 0;

    InputStream stream = null;

    public XmlRecordReader(InputStream in, int i) throws ReaderException
    {
        stream = in;
        version = i;
        // The field is assigned before this check, but the exception is raised before any parsing
        // starts.
        if(in == null)
            throw new NullPointerException();
        SAXBuilder saxbuilder = new SAXBuilder();
        // Do not resolve external entities
        saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try
        {
            document = saxbuilder.build(in);
        }
        catch(JDOMException jdomexception)
        {
            // Parse errors become ErrorReadingXml, with the parser's message as the argument and
            // the parser exception as the cause.
            throw new ReaderException(CommonResources.getFactory(), "ErrorReadingXml", jdomexception.getMessage(), jdomexception);
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
        if(document == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidFileFormat");
        currentElement = document.getRootElement();
        if(currentElement == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidFileFormat");
    }

    public int getVersion()
    {
        return version;
    }

    public void close() throws ReaderException
    {
        try
        {
            stream.close();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    public RecordHeader expectRecord(RecordType recordclass) throws ReaderException
    {
        RecordHeader recordheader = new RecordHeader();
        if(!readRecordHeader(recordheader).equals(recordclass))
        {
            exitRecord();
            throw new ReaderException(CommonResources.getFactory(), "UnexpectedRecordFound");
        }
        else
        {
            return recordheader;
        }
    }

    public RecordType readRecordHeader(RecordHeader recordheader) throws ReaderException
    {
        // Unlike the binary reader, the header is dereferenced, so it must not be null. A
        // non-numeric flags or version attribute throws NumberFormatException from parseInt, which
        // is not wrapped.
        List<Element> list = currentElement.getChildren();
        if(childIndex >= list.size())
            throw new ReaderException(CommonResources.getFactory(), "RecordNotFound");
        Element element = list.get(childIndex);
        RecordType recordclass = new RecordType(element.getName());

        recordheader.flags = 0;
        recordheader.version = version;
        String s = null;
        if(namespace != null)
            s = element.getAttributeValue(XmlNames.FLAGS_ATTRIBUTE, namespace);
        else
            s = element.getAttributeValue(XmlNames.FLAGS_ATTRIBUTE);
        if(s != null && s.length() > 0)
            recordheader.flags = Integer.parseInt(s);
        if(namespace != null)
            s = element.getAttributeValue(XmlNames.VERSION_ATTRIBUTE, namespace);
        else
            s = element.getAttributeValue(XmlNames.VERSION_ATTRIBUTE);
        if(s != null && s.length() > 0)
            recordheader.version = Integer.parseInt(s);

        // Step into the record, remembering where to continue in the parent
        childIndex++;
        parentIndexes.push(new Integer(childIndex));
        currentElement = element;
        childIndex = 0;

        return recordclass;
    }

    public void exitRecord() throws ReaderException
    {
        if(currentElement.isRootElement() || parentIndexes.isEmpty())
            throw new ReaderException(CommonResources.getFactory(), "NoCurrentRecord");
        // Children not yet read are simply left behind, which is why skipRecord can be the same as
        // exitRecord.
        currentElement = currentElement.getParent();
        childIndex = ((Integer)parentIndexes.pop()).intValue();
    }

    public int countRecords(RecordType recordclass) throws ReaderException
    {
        // Enters the list element itself and returns its number of children; <List><A/><B/></List>
        // gives 2. The caller must later exitRecord.
        expectRecord(recordclass);
        return currentElement.getChildren().size();
    }

    public void skipRecord() throws ReaderException
    {
        exitRecord();
    }

    String readText(String s) throws ReaderException
    {
        return readTextChecked(s, false);
    }

    String readTextChecked(String text, boolean checknull) throws ReaderException
    {
        List<Element> list = currentElement.getChildren();
        if(childIndex >= list.size())
            throw new ReaderException(CommonResources.getFactory(), "ReadPastEndOfRecord");
        Element element = list.get(childIndex);
        // The child is consumed before the name check, so a mismatch still moves past it. A null
        // or empty expected name skips the check, and the comparison ignores case.
        childIndex++;
        String s = element.getName();
        if(text != null && text.length() > 0 && !text.equalsIgnoreCase(s))
            throw new ReaderException(CommonResources.getFactory(), "InvalidFileFormat");
        String text1 = element.getText();
        Assert.assertTrue(text1 != null);
        // Only empty text marked nil="true" in the nil namespace yields null; empty text without
        // that mark returns "".
        if(checknull && text1 != null && text1.length() == 0)
        {
            String s2 = element.getAttributeValue("nil", XmlNames.NIL_NAMESPACE);
            if(s2 != null && s2.equalsIgnoreCase("true"))
                return null;
        }
        return text1;
    }

    public String readNullableString(String text) throws ReaderException
    {
        return readTextChecked(text, true);
    }

    /**
     * Every integer reader parses decimal text without any range check, so readByte accepts "300",
     * and bad text throws an unwrapped NumberFormatException.
     */
    public int readByte(String text) throws ReaderException
    {
        return Integer.parseInt(readText(text));
    }

    public int readUByte(String text) throws ReaderException
    {
        return Integer.parseInt(readText(text));
    }

    public int readShort(String text) throws ReaderException
    {
        return Integer.parseInt(readText(text));
    }

    public int readUShort(String text) throws ReaderException
    {
        return Integer.parseInt(readText(text));
    }

    public int readInt(String text) throws ReaderException
    {
        return Integer.parseInt(readText(text));
    }

    public long readLong(String text) throws ReaderException
    {
        return Long.parseLong(readText(text));
    }

    public double readDouble(String text) throws ReaderException
    {
        return Double.parseDouble(readText(text));
    }

    public boolean readBoolean(String text) throws ReaderException
    {
        // Any case of "true" gives true; every other text, including "1", gives false.
        return readText(text).equalsIgnoreCase("true");
    }

    /**
     * The element text is decoded as hexadecimal by HexCodec.
     */
    public byte[] readBytes(String text) throws ReaderException
    {
        return HexCodec.decode(readText(text));
    }

    public int readMappedInt(String text, Map map) throws ReaderException
    {
        // A symbolic name is looked up first and must map to an Integer; text that is not a key is
        // parsed as decimal. With {"Left" -> 0}, "Left" gives 0 and "7" gives 7.
        String s1 = readText(text);
        if(map != null)
        {
            Integer integer = (Integer)map.get(s1);
            if(integer != null)
                return integer.intValue();
        }
        return Integer.parseInt(s1);
    }

    /**
     * Returns null for every input and consumes no element.
     */
    public Value readObject(String s, ObjectMapping mapclass) throws ReaderException
    {
        return null;
    }

    /**
     * In XML the compact encodings have no special form: both are read as plain decimal text.
     */
    public int readCompactInt(String text) throws ReaderException
    {
        return readUShort(text);
    }

    public int readUIntCompact(String text) throws ReaderException
    {
        return readInt(text);
    }

    /**
     * The decimal text is taken as a colour reference and converted by ColourValue, as in the
     * binary reader.
     */
    public Color readColor(String text) throws ReaderException
    {
        int i = readInt(text);
        return ColourValue.getColorFromColorRef(i);
    }
}
