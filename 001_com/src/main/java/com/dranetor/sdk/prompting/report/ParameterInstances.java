/*
 * Keeps an ordered list of parameter instances and reads and writes them as repeated Instance
 * elements under one wrapper. During reading, createMember appends each created instance, so list
 * order follows document order; saving walks the list by index and writes each entry in turn.
 */
package com.dranetor.sdk.prompting.report;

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

/**
 * @exclude
 */
public class ParameterInstances  extends ReportSDKVector<ParameterInstance> implements IXMLSerializable {

    // local element names
    private static final String parameterInstancesTag="ParameterInstances";
    /**
     * Only child elements with this tag are added to the list.
     */
    private static final String instanceTag="Instance";
    
    public ParameterInstances() {
    }
    
    /** IXMLSerializable */
    
    public void startElement(String name, Map externalDataMap, Attributes attribs) {        
    }
    
    public void endElement(String name, Map externalDataMap) {        
    }
    
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map externalDataMap, boolean keyRef[]) { 
        Object result=ClassFactory.createObject(attribs,context,keyRef);
        // A null result from the factory is skipped instead of adding an empty slot; the cast also
        // accepts subclasses such as BooleanParameterInstance.
        if (name.equals(instanceTag) && result!=null) {
            add((ParameterInstance)result);
        }
        return result;
    }
    
    /**
     * The list holds no text fields, so text elements are ignored.
     */
    public void readElement(String name, String data, Attributes attribs, Map externalDataMap) {       
    }
    
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement(parameterInstancesTag,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer,context);
        writer.writeEndElement(parameterInstancesTag);
    }
    
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name,"2",this,context);
        saveContents(writer,context);
       writer.writeEndElement(name);
    }
    
    /**
     * An empty list writes only the wrapper element. Example: three instances produce three
     * Instance elements, written in index order 0, 1, 2.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // save parameter instances
        int size=size();
        for (int i=0;i<size;i++) {
            writer.writeObjectElement(get(i),instanceTag,context);
        }
    }    
}
