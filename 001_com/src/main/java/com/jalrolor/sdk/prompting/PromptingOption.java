/*
 * Wraps one prompting render option so it can be written and read as a nested XML object. Nothing
 * is read as text. On reading, createMember builds the child object through ClassFactory and keeps
 * it when the element is named RenderOption. saveContents writes that object back under the same
 * name, so the two must stay in step.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingOption implements IPromptingOption, IXMLSerializable
{
    private static final String PROMPTING_OPTION_ELEMENT = "PromptingOption";
    private static final String RENDER_OPTION_ELEMENT = "RenderOption";
    private IPromptingRenderOption renderOption;
    
    @Override
    public IPromptingRenderOption getRenderOption() {
        return this.renderOption;
    }
    
    @Override
    public void setRenderOption(final IPromptingRenderOption renderOption) {
        this.renderOption = renderOption;
    }
    
    @Override
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    @Override
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        // ClassFactory builds the object from the element's attributes whatever the element is
        // named. Only a RenderOption element is stored, but the object is returned in every case.
        // If the built object does not implement IPromptingRenderOption, the cast throws
        // ClassCastException.
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        if (s.equals("RenderOption")) {
            this.renderOption = (IPromptingRenderOption)object;
        }
        return object;
    }
    
    @Override
    public void endElement(final String s, final Map map) {
    }
    
    @Override
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The top-level form, using a fixed root tag with header attributes from the runtime class
        // name.
        xmlWriter.writeStartElement("PromptingOption", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PromptingOption");
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The nested form, using the caller's element name and passing the string "2" as given.
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The render option must also implement IXMLSerializable, as PromptingHTMLRenderOption
        // does, or this cast throws ClassCastException.
        xmlWriter.writeObjectElement((IXMLSerializable)this.renderOption, "RenderOption", xmlSerializationContext);
    }
}
