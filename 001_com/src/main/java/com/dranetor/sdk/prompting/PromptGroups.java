/*
 * Keeps an ordered list of IPromptGroup items on top of ReportSDKVector and saves and restores it
 * as XML. Saving writes each group in index order as a nested PromptGroup element. Loading builds
 * each child in createMember from its attributes and appends it, so after a load the list follows
 * document order.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptGroups extends ReportSDKVector<IPromptGroup> implements IPromptGroups, IXMLSerializable {
    private static final String promptGroupKey = "PromptGroup";

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PromptGroups", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PromptGroups");
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        int size = size();
        for (int i = 0; i < size; i++) {
            ((IXMLSerializable) get(i)).save(writer, "PromptGroup", context);
        }
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void startElement(String name, Map context, Attributes attr) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void endElement(String name, Map context) {
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public Object createMember(String name, Attributes attr, XMLSerializationContext context, Map objectContext, boolean[] isCustomType) {
        // The factory chooses the concrete class from the attributes; the object goes back to the
        // parser to be filled even if it is not added.
        Object retVal = ClassFactory.createObject(attr, context, isCustomType);
        // Only PromptGroup children are appended, and a null from the factory is skipped.
        if (name.equals("PromptGroup") && retVal != null) {
            add((IPromptGroup) retVal);
        }
        return retVal;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void readElement(String name, String value, Attributes attr, Map context) {
    }
}
