/*
 * Writes XML fragments to a buffered character stream, so output may stay in the buffer until
 * flush is called. Element bodies and attribute values pass character by character through
 * writeChar, which escapes markup characters, the active quote character and line ends. Primitive
 * and date values are formatted by XMLConverter, and attributes come from a Properties map.
 * Objects are written by their own save method, or as a self-closing reference element carrying
 * "id" and "content-id" when the save options ask to skip identical objects; ids come from the
 * shared XMLSerializationContext.
 */
package com.jalrolor.xml.serialization;

import java.io.Writer;
import java.util.Enumeration;

public class XMLWriter
{

    // This class provides methods to write some simple components to XML stream.
    // The methods take care of XML escapement and embeds extended conversions.

    private Writer writer = null;
    /**
     * Delimits every attribute value written here, and decides in writeChar whether an apostrophe
     * or a double quote inside an attribute must be escaped.
     */
    private char quoteChar    = '"';
    /**
     * Supplies the time zone plus the flags for excluding null values and for referencing objects
     * that were already written.
     */
    private SaveOption saveOption = null;

    private XMLWriter()
    {
    }

    protected XMLWriter( Writer writer, SaveOption saveOption )
    {
        // Wrapping in a BufferedWriter means callers must call flush before reading what reached
        // the given writer.
        this.writer = new java.io.BufferedWriter( writer );
        this.saveOption = saveOption;
    }

    public XMLWriter( java.io.OutputStream outStream, SaveOption saveOption )
    {
        setOutputStream(outStream);
        this.saveOption = saveOption;
    }

    public void flush() throws java.io.IOException
    {
        writer.flush();
    }

    public char getQuotechar()
    {
        return quoteChar;
    }

    /**
     * @return the time zone of the save options, or the default time zone if there are none
     */
    public java.util.TimeZone getSaveTimeZone()
    {
        if (saveOption != null) {
            return saveOption.getTimeZone();
        }
        return java.util.TimeZone.getDefault();
    }

    protected void setOutputStream(java.io.OutputStream outStream)
    {
        try {
            // The stream is always encoded as UTF-8, and the writer is buffered, so flush is
            // needed here too.
            writer = new java.io.BufferedWriter(
                new java.io.OutputStreamWriter( outStream, "utf-8" ) );
        }
        catch (java.io.UnsupportedEncodingException ex) {
            // shouldn't be here :)
            System.out.println(ex);
        }
    }

    public void setQuotechar(char c)
    {
        quoteChar = c;
    }

    /**
     * Escapes with isAttribute set, so the character matching quoteChar becomes an entity and
     * cannot end the attribute value early.
     */
    public void writeAttributeText(String text) throws java.io.IOException
    {
        int counter = text.length();
        for (int i = 0; i < counter; i++) {
            char ch = text.charAt(i);
            writeChar(ch, true);
        }
    }

    private void writeBoolean(boolean value) throws java.io.IOException
    {
        writer.write(XMLConverter.getBooleanString(value));
    }

    public void writeBooleanElement(String localName,
        boolean value, java.util.Properties prop) throws java.io.IOException
    {
        writeStartElement(localName, prop);
        writeBoolean(value);
        writeEndElement(localName);
    }

    public void writeChar(char ch, boolean isAttribute) throws java.io.IOException
    {
        // Control characters below 32, except tab, newline and carriage return, are not allowed in
        // XML 1.0, so each one is replaced by a single space.
        if ((ch < 32) && (ch != '\t') && (ch != '\n') && (ch != '\r')) {
            writer.write(' ');
            return;
        }
        switch (ch)
        {
            case '<' : {
                writeEntityRef("lt");
                break;
            }

            case '>' : {
                writeEntityRef("gt");
                break;
            }

            case '&' : {
                writeEntityRef("amp");
                break;
            }

            case '\'' : {
                // An apostrophe becomes "&apos;" only inside an attribute quoted with apostrophes.
                // In element text, or with double-quote delimiters, it is written as is.
                if (isAttribute && (this.quoteChar == '\'') ) {
                    writeEntityRef("apos");
                }
                else {
                    writer.write(ch);
                }
                break;
            }

            case '"' : {
                if (isAttribute && (this.quoteChar == '"')) {
                    writeEntityRef("quot");
                }
                else {
                    writer.write(ch);
                }
                break;
            }

            // Newline and carriage return are written as character references, such as "&#xa;", so
            // that a parser's line-end and attribute-value normalization does not turn them into a
            // plain newline or a space when the document is read back.
            case '\n' : {
                writeCharEntity(ch);
                break;
            }

            case '\r' : {
                writeCharEntity(ch);
                break;
            }

            default : {
                writer.write(ch);
                break;
            }
        }
    }

    /**
     * The hex is lowercase without padding, so '\n' (10) becomes "&#xa;" and '\r' (13) becomes
     * "&#xd;".
     */
    public void writeCharEntity(char ch) throws java.io.IOException
    {
        writer.write("&#x");
        writer.write(Integer.toHexString(ch));
        writer.write(';');
    }

    public void writeChars(char [] cBuff, int offset, int len)
        throws java.io.IOException
    {
        if (cBuff == null)
            return;

        // The end index is clamped to the array length. For example, with a length of 10, offset 8
        // and len 5, stop is 10 and only two characters are written.
        int stop = (cBuff.length < (offset + len) ? cBuff.length : (offset + len) );
        for (int i = offset; i < stop; i++)
            writeChar(cBuff[i], false);
    }

    public void writeDate(java.util.Date date) throws java.io.IOException
    {
        if (date != null)
            writer.write( XMLConverter.getDateString(date) );
    }

    private void writeDouble(double value) throws java.io.IOException
    {
        writer.write(XMLConverter.getDoubleString(value));
    }

    public void writeDoubleElement(String localName, double value,
        java.util.Properties prop) throws java.io.IOException
    {
        writeStartElement(localName, prop);
        writeDouble(value);
        writeEndElement(localName);
    }

    public void writeEndDocument() throws java.io.IOException
    {
    }

    public void writeEndElement(String localName) throws java.io.IOException
    {
        writer.write('<');
        writer.write('/');
        writer.write(localName);
        writer.write('>');
    }

    public void writeEntityRef(String text) throws java.io.IOException
    {
        writer.write('&');
        writer.write(text);
        writer.write(';');
    }

    public void writeEnumElement(String localName,
        Object value, java.util.Properties prop) throws java.io.IOException
    {
        // A null value is dropped when nulls are excluded. Otherwise it goes to writeTextElement,
        // which writes it as a nil element.
        if ( ( value == null) && (saveOption.isExcludeNullObjects() ) )
            return;

        if (value != null)
            writeTextElement(localName, value.toString(), prop);
        else
            writeTextElement(localName, null, prop);
    }

    private void writeInt(int value) throws java.io.IOException
    {
        writer.write(XMLConverter.getIntegerString(value));
    }

    public void writeIntElement(String localName, int value,
        java.util.Properties prop)  throws java.io.IOException
    {
        writeStartElement(localName, prop);
        writeInt(value);
        writeEndElement(localName);
    }

    public void writeObjectElement(IXMLSerializable value,
        String elemName, XMLSerializationContext context )
        throws java.io.IOException
    {
        if ( ( value == null ) && ( saveOption.isExcludeNullObjects() ) )
            return;

        if (value != null) {
            // An object that was already written is only referenced by its content id.
            if( saveOption != null && saveOption.isSkipWritingIdenticalObject() )
            {
                // A positive content id means the context already knows this object, so only a
                // reference element is written instead of its full content.
                int contentID = context.findContentId(value);
                if (contentID > 0)
                {
                  writeObjectReference(elemName, value, context, contentID); 
                  //writeObjectReference writes out a start/end element also
                  return; //early exit
                }
            }            
            value.save(this, elemName, context);
        }
        else {
            // A null object that is not excluded becomes an empty element with no attributes,
            // unlike null text, which gets xsi:nil.
            writer.write('<');
            writer.write(elemName);
            writer.write("/>");
        }
    }

    public void writeStartDocument() throws java.io.IOException
    {
    }

    public void writeStartElement(String localName, java.util.Properties prop)
        throws java.io.IOException
    {
        writer.write('<');
        writer.write(localName);
        if (prop != null) {
            String key;
            // Properties is a Hashtable, so attributes appear in hash order, not insertion order.
            // Every key must be a String or the cast fails.
            Enumeration enums = prop.keys();
            int count = prop.size();
            for (int i = 0; i < count; i++) {
                key = (String) enums.nextElement();
                writer.write(' ');
                writeAttributeText(key);
                writer.write('=');
                writer.write(quoteChar);
                writeAttributeText(prop.getProperty(key));
                writer.write(quoteChar);
            }
        }
        writer.write('>');
    }

    public void writeStartObjectElement(String prefix, String nodeName, Object obj,
        XMLSerializationContext context) throws java.io.IOException
    {
        java.util.Properties prop = new java.util.Properties();
        prop.setProperty(
            "xsi:type", XMLConverter.getXMLFromClassName(obj.getClass().getName()));

        int id = 0;
        // Objects the context marks for skipping are registered as content objects and take the id
        // returned by that call, which requires obj to implement IXMLSerializationOptions. Any
        // other object takes its ordinary object id. Either way, setObject then records the
        // id-to-object mapping.
        if (context.shouldSkipWriting(obj)) {
            id = context.registerContentObject((IXMLSerializationOptions) obj);
        }
        else {
            id = context.getObjectID(obj);
        }

        context.setObject(id, obj);
        prop.setProperty("id", String.valueOf(id));
        writeStartElement(prefix, prop);
    }

    public void writeText(String text) throws java.io.IOException
    {
        if (text == null)
            return;

        char ch;
        int counter = text.length();
        for (int i=0; i<counter; i++) {
            ch = text.charAt(i);
            writeChar(ch, false);
        }
    }

    public void writeTextElement(String localName, String text,
        java.util.Properties prop) throws java.io.IOException
    {
        writeTextElement(localName, text, prop, false);
    }

    public void writeTextElement(String localName, String text,
        java.util.Properties prop, boolean bNullAllowed) throws java.io.IOException
    {
        // With bNullAllowed true, null text is written as a nil element even when the options
        // exclude nulls.
        if ( ( text == null) && !bNullAllowed
            && (saveOption.isExcludeNullObjects() ))
            return;

        if (text != null) {
            writeStartElement(localName, prop);
            writeText(text);
            writeEndElement(localName);
        }
        else {
            // A caller-supplied prop is changed in place, so a Properties object that is reused
            // afterwards still carries xsi:nil.
            if ( prop == null )
                prop = new java.util.Properties();
            prop.setProperty( "xsi:nil", "true" );
            writeStartEndElement(localName, prop);
        }
    }

    void writeObjectReference( String localName, Object value,
        XMLSerializationContext context, int contentID )
        throws java.io.IOException
    {
        java.util.Properties prop = new java.util.Properties();
        prop.setProperty(
            "xsi:type", XMLConverter.getXMLFromClassName(value.getClass().getName()));

        int id = 0;
        // For an object the context marks for skipping, "id" is the context's current content
        // object id; otherwise "id" repeats contentID. In both cases, "content-id" holds the found
        // contentID.
        id = (context.shouldSkipWriting(value) ? context.getContentObjectID() : contentID);

        prop.setProperty("id", String.valueOf(id));
        prop.setProperty("content-id", String.valueOf(contentID));
        writeStartEndElement(localName, prop);
    }

    /**
     * Writes the same attribute sequence as writeStartElement, but closes the tag with "/>", so no
     * writeEndElement call may follow.
     */
    public void writeStartEndElement(String localName, java.util.Properties prop)
        throws java.io.IOException
    {
        writer.write('<');
        writer.write(localName);
        if (prop != null) {
            String key;
            Enumeration enums = prop.keys();
            int count = prop.size();
            for (int i = 0; i < count; i++) {
                key = (String) enums.nextElement();
                writer.write(' ');
                writeAttributeText(key);
                writer.write('=');
                writer.write(quoteChar);
                writeAttributeText(prop.getProperty(key));
                writer.write(quoteChar);
            }
        }
        writer.write('/');
        writer.write('>');
    }
}
