/*
 * Holds a byte array and moves it to and from XML as Base64 text. On save, saveContents writes one
 * Bytes element whose text is encoded in slices of chunkSize bytes. While reading,
 * readElementCharacters collects the character chunks of a Bytes element, and endElement decodes
 * them all at once. readElement offers a second route that decodes one whole string through
 * fromString. getBytes turns a null buffer into an empty one, so null and empty content compare
 * equal in hasContent.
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
import java.util.Properties;

import org.xml.sax.Attributes;

public class ByteArray implements IByteArray, IAdvancedXMLSerializable
{

    /**
     * Character arrays gathered from the Bytes element while reading; they are decoded only when
     * that element ends.
     */
    ArrayList chunks = new ArrayList();
    private byte[] bytes = null;
    /**
     * 3072 is a multiple of 3, so every full slice ends on a whole 3-byte group: 3072 / 3 = 1024
     * groups of four characters, which is 4096 characters.
     */
    private static int chunkSize = 3072;

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
    {
        // A byte array creates no nested objects; its content is text only.
        return null;
    }

    public void endElement(String name, Map map)
    {
        String tagName = name;
        if(tagName.equals("Bytes"))
        {
            this.decodeChunks(this.chunks);
        }
    }

    // Decodes the Base64 character chunks collected while reading into the byte buffer
    private void decodeChunks(ArrayList chunkList)
    {
        int totalLength = 0;

        for(int index = 0; index < chunkList.size(); ++index)
        {
            totalLength += ((char[])chunkList.get(index)).length;
        }

        // No characters were seen, so the current buffer is left as it was rather than replaced.
        if(totalLength == 0)
        {
            return;
        }
        else
        {
            // The output size is computed from all chunks together, and the buffer is allocated at
            // exactly that size.
            int actualSize = Base64.decodingActualSize(chunkList, totalLength);
            this.bytes = new byte[actualSize];
            Base64.decode64(chunkList, totalLength, this.bytes, actualSize);
            return;
        }
    }

    public boolean hasContent(Object obj)
    {
        if(!(obj instanceof IByteArray))
        {
            return false;
        }
        IByteArray byteArray = (IByteArray)obj;
        // The comparison goes through getBytes, so a null buffer on either side counts as empty;
        // content decides the result, not identity.
        if(!Arrays.equals(this.getBytes(), byteArray.getBytes()))
        {
            return false;
        }
        return true;
    }

    public void fromString(String value)
    {
        String text = value;
        // Null or empty text leaves the current bytes unchanged.
        int length = text != null ? text.length() : 0;
        if(length == 0)
        {
            return;
        }
        else
        {
            int resultSize = Base64.decodingResultSize(length);
            // The scratch buffer has one spare byte; only the decodedLength bytes actually
            // produced are copied into an array of exactly that size.
            byte[] buffer = new byte[resultSize + 1];
            int decodedLength = Base64.decode64(text.toCharArray(), length, buffer, resultSize + 1);
            this.bytes = new byte[decodedLength];
            System.arraycopy(buffer, 0, this.bytes, 0, decodedLength);
            return;
        }
    }

    public byte[] getBytes()
    {
        // Null is replaced lazily by an empty array, so this never returns null, and the array it
        // returns is the stored buffer itself.
        if(this.bytes == null)
        {
            this.bytes = new byte[0];
        }
        return this.bytes;
    }

    public void readElement(String name, String value, Attributes attr, Map map)
    {
        String tagName = name;
        if(tagName.equals("Bytes"))
        {
            // Decodes the element's whole text in one step, replacing the bytes only when the text
            // is non-empty.
            this.fromString(value);
        }
    }

    public boolean readElementCharacters(String name, char[] characters, Attributes attributes, Map map)
    {
        String tagName = name;
        if(tagName.equals("Bytes") && characters != null)
        {
            // Null character arrays are skipped; true is returned for every element name.
            this.chunks.add(characters);
        }
        return true;
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        XMLWriter out = writer;
        // The root element name is fixed, while the header attributes come from the class's XML
        // name.
        String elementName = "PriteRio.ByteArray";
        String className = this.getClass().getName();
        String xmlName = XMLConverter.getXMLFromClassName(className);
        Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlName);
        out.writeStartElement(elementName, headerAttributes);
        this.saveContents(writer, context);
        out.writeEndElement(elementName);
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
    {
        String elementName = name;
        String version = "2";
        // Written as a named object element with version "2"; the contents are the same Bytes
        // element the other save writes.
        writer.writeStartObjectElement(elementName, version, this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void save(String s)
    {
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        XMLWriter out = writer;
        String elementName = "Bytes";
        out.writeStartElement(elementName, (Properties)null);
        // A null or empty buffer still writes an empty Bytes element.
        if(this.bytes != null)
        {
            int length = this.bytes.length;
            if(length > 0)
            {
                int offset = 0;
                // Room for one full slice: (3072 / 3 + 1) * 4 = 4100 characters, one group more
                // than the 4096 a full slice needs.
                int charCount = (chunkSize / 3 + 1) * 4;
                char[] buffer = new char[charCount];
                int count;

                // Encode in chunks of chunkSize bytes
                do
                {
                    // Example with 7000 bytes: slices of 3072, 3072 and 856 bytes start at offsets
                    // 0, 3072 and 6144, and the loop ends once the offset reaches 7000.
                    int size = length - offset;
                    count = size > chunkSize ? chunkSize : size;
                    size = Base64.encodingResultSize(count);
                    // charCount is reused to hold the number of characters this slice produced, so
                    // only those characters are written.
                    charCount = Base64.encode64(this.bytes, offset, count, buffer, size + 1);
                    out.writeChars(buffer, 0, charCount);
                } while((offset += count) < length);
            }
        }
        out.writeEndElement(elementName);
    }

    public void startElement(String s, Map map, Attributes a)
    {
    }

    public String toString()
    {
        // Unlike getBytes, this does not allocate; a null and an empty buffer both give an empty
        // string.
        if(this.bytes == null)
        {
            return "";
        }
        else if(this.bytes.length > 0)
        {
            int length = this.bytes.length;
            int resultSize = Base64.encodingResultSize(length);
            char[] chars = new char[resultSize + 1];
            // Encodes the whole array in one pass, unlike the sliced encoding used when saving.
            length = Base64.encode64(this.bytes, this.bytes.length, chars, resultSize + 1);
            return new String(chars, 0, length);
        }
        else
        {
            return "";
        }
    }

    /**
     * Stores the given array itself, so later changes to that array show through getBytes.
     */
    public ByteArray(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public ByteArray()
    {
    }
}
