/*
 * Keeps an ordered list of IPromptGroupConstraint items on top of ReportSDKVector and saves and
 * restores it as XML. Saving writes each item in index order as a nested Constraint element.
 * Loading relies on createMember for each child: it builds the object from the element's
 * attributes and appends it, so after a load the list follows document order.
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

public class PromptGroupConstraints extends ReportSDKVector<IPromptGroupConstraint> implements IPromptGroupConstraints, IXMLSerializable {
    private static final String constraintKey = "Constraint";

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PromptGroupConstraints", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PromptGroupConstraints");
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
            ((IXMLSerializable) get(i)).save(writer, "Constraint", context);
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
        // ClassFactory picks the concrete type from the element's attributes; the object is
        // returned to the parser to be filled in whether or not it was added.
        Object retVal = ClassFactory.createObject(attr, context, isCustomType);
        // Only children named Constraint are added, and a null result from the factory is skipped
        // rather than stored.
        if (name.equals("Constraint") && retVal != null) {
            add((IPromptGroupConstraint) retVal);
        }
        return retVal;
    }

    @Override // com.dranetor.xml.serialization.IXMLSerializable
    public void readElement(String name, String value, Attributes attr, Map context) {
    }
}
