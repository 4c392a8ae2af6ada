/*
 * Holds a byte array and moves it to and from Base64 text inside a "Bytes" XML element. Text can
 * arrive whole through readElement, which decodes it at once, or in pieces through
 * readElementCharacters, which only collects chunks until endElement for "Bytes" decodes them
 * together. On writing, save opens a wrapper element and saveContents encodes the bytes in batches
 * of BATCH_SIZE. getBytes returns an empty array rather than null.
 */
package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.Base64;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IAdvancedXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.xml.sax.Attributes;

public class ByteArray implements IByteArray, IAdvancedXMLSerializable
{
    public ByteArray ()
    {
    }

    public ByteArray (byte[] byteArray)
    {
        // Keeps the caller's array itself, not a copy, so later changes to it show through
        // getBytes and serialization.
        m_ByteArray = byteArray;
    }

    public Object createMember (String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean[] aflag)
    {
        return null;
    }

    public void endElement (String s, Map map)
    {
        if (s.equals("Bytes"))
        {
            // The chunks are decoded together rather than one by one, so a 4-character Base64
            // group split across two chunks still decodes correctly.
            fromChars(byteLists);
        }
    }

    private void fromChars (ArrayList byteLists)
    {
        int total = 0; // total = how many chars are stored in byteLists
        int n = byteLists.size();
        for (int idx = 0; idx < n; ++idx)
        {
            total += ((char[])byteLists.get(idx)).length;
        }

        // With no characters collected, the current bytes are left as they were.
        if (total == 0)
        {
            return;
        }

        // compute expected byte[] length and decode to that buffer
        int len = Base64.decodingActualSize(byteLists, total);
        m_ByteArray = new byte[len];
        Base64.decode64(byteLists, total, m_ByteArray, len);
    }

    public boolean hasContent (Object obj)
    {
        if (!(obj instanceof IByteArray))
        {
            return false;
        }

        IByteArray byteArray = (IByteArray)obj;

        // This side goes through getBytes, so a null field is first replaced by an empty array and
        // then compares equal to an empty one.
        if (!Arrays.equals(getBytes(), byteArray.getBytes()))
        {
            return false;
        }

        return true;
    }

    public void fromString (String str)
    {
        int sourceLen = (str != null) ? str.length() : 0;
        // Null and empty strings leave the current bytes unchanged.
        if (sourceLen == 0)
        {
            return;
        }
        // compute expected byte[] length and decode to that buffer
        int len = Base64.decodingResultSize(sourceLen);
        // The buffer has one spare byte beyond the estimate, and the count the decoder returns,
        // not the estimate, sets the final length.
        byte[] byteBuffer = new byte[len + 1];
        int resultLen = Base64.decode64(str.toCharArray(), sourceLen, byteBuffer, len + 1);
        m_ByteArray = new byte[resultLen];
        System.arraycopy(byteBuffer, 0, m_ByteArray, 0, resultLen);
    }

    public byte[] getBytes ()
    {
        if (m_ByteArray == null)
        {
            // Replaces null with an empty array so that callers never receive null.
            m_ByteArray = new byte[0];
        }
        return m_ByteArray;
    }

    public void readElement (String name, String data, Attributes atts, Map map)
    {
        if (name.equals("Bytes"))
        {
            fromString(data);
        }
    }

    public boolean readElementCharacters (String name, char[] ch, Attributes atts, Map map)
    {
        if (name.equals("Bytes"))
        {
            if (ch != null)
            {
                // Chunks only accumulate here; nothing is decoded until endElement sees "Bytes".
                byteLists.add(ch);
            }
        }
        return true;
    }

    public void save (XMLWriter writer, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        writer.writeStartElement("PriteRio.ByteArray", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, xmlserializationcontext);
        writer.writeEndElement("PriteRio.ByteArray");
    }

    public void save (XMLWriter writer, String s, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(s, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(s);
    }

    public void save (String s)
    {
    }

    public void saveContents (XMLWriter writer, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        writer.writeStartElement("Bytes", null);

        // A null or empty array writes an empty Bytes element.
        if (m_ByteArray != null)
        {
            int byteArrayOffset = 0;
            int byteArrayLen = m_ByteArray.length;
            if (byteArrayLen > 0)
            {
                // Sized for one batch: (3072 / 3 + 1) * 4 = 4100 chars, one 4-char group more than
                // the 4096 a full batch needs, and reused for every batch.
                char[] cBuf = new char[(BATCH_SIZE / 3 + 1) * 4];
                do
                {
                    // Example: 7000 bytes go out as batches of 3072, 3072 and 856; since 3072 is a
                    // multiple of 3, only the last batch can end in padding, so the pieces join
                    // into one continuous Base64 text.
                    int byteBatchLen = (byteArrayLen - byteArrayOffset > BATCH_SIZE) ? BATCH_SIZE : (byteArrayLen - byteArrayOffset);
                    int bufLen = Base64.encodingResultSize(byteBatchLen) + 1;
                    int actualCharLen = Base64.encode64(m_ByteArray, byteArrayOffset, byteBatchLen, cBuf, bufLen);
                    writer.writeChars(cBuf, 0, actualCharLen);
                    byteArrayOffset += byteBatchLen;
                }while(byteArrayOffset < byteArrayLen);
            }
        }

        writer.writeEndElement("Bytes");
    }

    public void startElement (String s, Map map, Attributes attributes)
    {
    }

    public String toString()
    {
        // Unlike saveContents, this encodes the whole array in one call, with a buffer sized for
        // all of it.
        if (m_ByteArray == null)
            return "";

        if (m_ByteArray.length > 0)
        {
            int bufLen = Base64.encodingResultSize(m_ByteArray.length);
            char[] cBuf = new char[bufLen + 1];
            int actualCharLen = Base64.encode64(m_ByteArray, m_ByteArray.length, cBuf, bufLen + 1);
            return new String(cBuf, 0, actualCharLen);
        }
        return "";
    }

    ArrayList byteLists = new ArrayList();
    private byte[] m_ByteArray = null;
    private static int BATCH_SIZE = 3072;
}
