/*
 * Extends the generic parameter instance with a group number and an exclusive flag, and carries
 * both through the same XML read and write cycle. On read, the two local tags are handled here and
 * every other tag is passed to the parent, so Owner still lands in the inherited field. On write,
 * the parent's contents come first and the two extra elements follow, all wrapped in this class's
 * own element name.
 */
package com.dranetor.sdk.prompting.report;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * @exclude
 */
public class BooleanParameterInstance extends ParameterInstance {

    /**
     * Used in place of the parent's element name when this instance is saved as a top-level
     * element.
     */
    private static final String xmlElementName="BooleanParameterInstance";
    
    private static final String groupNumberTag="GroupNumber";
    private static final String exclusiveTag="Exclusive";
    
    private boolean exclusive=false;
    /**
     * -1 stays in place when a document has no GroupNumber element, because readElement only
     * assigns on a matching tag.
     */
    private int groupNumber=-1;
    
    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }
    
    public boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }
    
    public void readElement(String name, String data, Attributes attribs, Map externalDataMap) {
        if (name.equals(groupNumberTag)) {
            this.groupNumber = XMLConverter.getInt(data);
        }
        else if (name.equals(exclusiveTag)) {
            this.exclusive = XMLConverter.getBoolean(data);
        }
        else {
            // Unmatched tags go up to ParameterInstance, which reads only Owner and ignores the
            // rest.
            super.readElement(name,data,attribs,externalDataMap);
        }
    }
    
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement(xmlElementName,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer,context);
        writer.writeEndElement(xmlElementName);
    }
    
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name,"2",this,context);
        saveContents(writer,context);
       writer.writeEndElement(name);
   }
   
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Parent fields are written first, so a reader meets Owner, Definition, Values and
        // Constraints before GroupNumber and Exclusive.
        super.saveContents(writer,context);
        writer.writeIntElement(groupNumberTag,groupNumber,null);
        writer.writeBooleanElement(exclusiveTag,exclusive,null);
    }
    
}
