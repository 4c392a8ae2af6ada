/*
 * Holds the result of an HTML prompt render: the markup plus four method-name strings, all read
 * from and written to XML. There is no constructor, so every field starts null until a setter or
 * readElement fills it. readElement sets fields by element name, and saveContents writes the same
 * five names. The two save overloads wrap that content in either a fixed root element or an
 * element named by the caller.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingHTMLRenderResult implements IPromptingHTMLRenderResult, IXMLSerializable
{
    private static final String PROMPTING_HTML_RENDER_RESULT_ELEMENT = "PromptingHTMLRenderResult";
    private static final String HTML_ELEMENT = "HTML";
    private static final String SUBMIT_METHOD_ELEMENT = "SubmitMethod";
    private static final String CANCEL_METHOD_ELEMENT = "CancelMethod";
    private static final String UPDATE_METHOD_ELEMENT = "UpdateMethod";
    private static final String RESET_METHOD_ELEMENT = "ResetMethod";
    private String html;
    private String submitMethod;
    private String updateMethod;
    private String cancelMethod;
    private String resetMethod;
    
    @Override
    public String getFormat() {
        // Matches the format that PromptingHTMLRenderOption reports.
        return "html";
    }
    
    @Override
    public String getHTML() {
        return this.html;
    }
    
    @Override
    public void setHTML(final String html) {
        this.html = html;
    }
    
    @Override
    public String getSubmitMethod() {
        return this.submitMethod;
    }
    
    @Override
    public void setSubmitMethod(final String submitMethod) {
        this.submitMethod = submitMethod;
    }
    
    @Override
    public String getCancelMethod() {
        return this.cancelMethod;
    }
    
    @Override
    public void setCancelMethod(final String cancelMethod) {
        this.cancelMethod = cancelMethod;
    }
    
    @Override
    public String getUpdateMethod() {
        return this.updateMethod;
    }
    
    @Override
    public void setUpdateMethod(final String updateMethod) {
        this.updateMethod = updateMethod;
    }
    
    @Override
    public String getResetMethod() {
        return this.resetMethod;
    }
    
    @Override
    public void setResetMethod(final String resetMethod) {
        this.resetMethod = resetMethod;
    }
    
    @Override
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    @Override
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        return null;
    }
    
    @Override
    public void endElement(final String s, final Map map) {
    }
    
    @Override
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        // Uses separate if statements rather than else-if. The five names are distinct, so at most
        // one field is set per call. Any other name is ignored.
        if (s.equals("HTML")) {
            this.html = s2;
        }
        if (s.equals("SubmitMethod")) {
            this.submitMethod = s2;
        }
        if (s.equals("CancelMethod")) {
            this.cancelMethod = s2;
        }
        if (s.equals("UpdateMethod")) {
            this.updateMethod = s2;
        }
        if (s.equals("ResetMethod")) {
            this.resetMethod = s2;
        }
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The top-level form: a fixed root tag with header attributes built from the runtime class
        // name.
        xmlWriter.writeStartElement("PromptingHTMLRenderResult", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PromptingHTMLRenderResult");
    }
    
    @Override
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // The nested form: the caller's element name replaces the fixed root tag, and the string
        // "2" is passed as given.
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Writes in a different order from the field declarations, which does not matter because
        // readElement matches by name. Each name must match its readElement check exactly.
        xmlWriter.writeTextElement("HTML", this.html, null);
        xmlWriter.writeTextElement("SubmitMethod", this.submitMethod, null);
        xmlWriter.writeTextElement("CancelMethod", this.cancelMethod, null);
        xmlWriter.writeTextElement("UpdateMethod", this.updateMethod, null);
        xmlWriter.writeTextElement("ResetMethod", this.resetMethod, null);
    }
}
