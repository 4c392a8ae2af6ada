/*
 * Holds an ordered list of prompts and moves it to and from XML. While reading, the framework
 * hands each created child object to createMember, which keeps those that arrive under a Prompt
 * element; the list has no text fields, so readElement ignores text. Writing emits each prompt as
 * a Prompt element directly inside the enclosing element, with no wrapper, so the same tag is used
 * in both directions.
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

public class Prompts extends ReportSDKVector<IPrompt> implements IPrompts, IXMLSerializable {
    private static final String PROMPT_TAG = "Prompt";

    @Override
    public void startElement(final String xmlTag, final Map context, final Attributes attributes) {
    }

    @Override
    public Object createMember(final String xmlTag, final Attributes attributes, final XMLSerializationContext serializationContext, final Map context, final boolean[] serializationFlags) {
        // Objects created for tags other than Prompt, and null results, are returned without being
        // added.
        final Object result = ClassFactory.createObject(attributes, serializationContext, serializationFlags);

        if (xmlTag.equals("Prompt") && result != null) {
            this.add((IPrompt)result);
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
        // The root element is named Prompt, while the header attributes are derived from the
        // runtime class name.
        final String tag = "Prompt";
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
        // Prompts are written in list order; each must implement IXMLSerializable or the cast
        // throws ClassCastException.
        for (int nIndex = 0, nCount = this.size(); nIndex < nCount; ++nIndex) {
            ((IXMLSerializable)this.get(nIndex)).save(xmlWriter, "Prompt", serializationContext);
        }
    }
}
