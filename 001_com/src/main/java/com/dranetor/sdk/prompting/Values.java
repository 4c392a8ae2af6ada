/*
 * Holds an ordered list of values and moves it to and from XML. During reading, the framework
 * passes each created child object to createMember, which keeps those created under a Value
 * element; readElement ignores text, as the list has no scalar fields. Writing emits every value
 * as a Value element inside the enclosing element, matching the tag createMember looks for.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Values extends ReportSDKVector<IValue> implements IValues, IXMLSerializable, IClone {
    private static final String VALUES_TAG = "Values";
    private static final String VALUE_TAG = "Value";

    @Override
    public void startElement(final String xmlTag, final Map context, final Attributes attributes) {
    }

    @Override
    public Object createMember(final String xmlTag, final Attributes attributes, final XMLSerializationContext serializationContext, final Map context, final boolean[] serializationFlags) {
        // Objects created for any other tag, and null results, are returned but not added to the
        // list.
        final Object result = ClassFactory.createObject(attributes, serializationContext, serializationFlags);

        if (xmlTag.equals("Value") && result != null) {
            this.add((IValue)result);
        }

        return result;
    }

    @Override
    public void endElement(final String xmlTag, final Map context) {
    }

    @Override
    public void readElement(final String xmlTag, final String value, final Attributes attributes, final Map context) {
    }

    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext serializationContext) throws IOException {
        // As root, the element is always named Values; the header attributes come from the runtime
        // class name.
        final String tag = "Values";
        xmlWriter.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, serializationContext);
        xmlWriter.writeEndElement(tag);
    }

    @Override
    public void save(final XMLWriter xmlWriter, final String tag, final XMLSerializationContext context) throws IOException {
        xmlWriter.writeStartObjectElement(tag, "2", this, context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(tag);
    }

    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext serializationContext) throws IOException {
        // Values are written in list order, so reading them back keeps their positions; each must
        // implement IXMLSerializable or the cast throws ClassCastException.
        for (int nIndex = 0, nCount = this.size(); nIndex < nCount; ++nIndex) {
            ((IXMLSerializable)this.get(nIndex)).save(xmlWriter, "Value", serializationContext);
        }
    }
}
