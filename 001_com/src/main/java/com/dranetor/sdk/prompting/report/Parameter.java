/*
 * Holds a parameter definition and converts it to and from XML through the IXMLSerializable
 * callbacks. Plain text values (name, description, value type, group reference) arrive through
 * readElement, while the nested constraint and default values are built by ClassFactory in
 * createMember and stored by tag. saveContents writes the fields in a fixed order, and both save
 * overloads wrap that output, one under the Parameter tag with class header attributes and one
 * under a caller-chosen name.
 */
package com.dranetor.sdk.prompting.report;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.prompting.IPromptGroupConstraint;
import com.dranetor.sdk.prompting.IValues;
import com.dranetor.sdk.prompting.ParameterValueType;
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
public class Parameter implements IParameter, IXMLSerializable {
    
    // local element names
    private static final String parameterTag="Parameter";
    private static final String nameTag="Name";
    private static final String descriptionTag="Desc";
    private static final String valueTypeTag="ValueType";
    private static final String promptGroupRefTag="PromptGroupRef";
    private static final String constraintRefTag="ConstraintRef";
    private static final String defaultValuesTag="DefaultValues";
    
    private String name;
    private String description;
    /**
     * New instances, and documents without a ValueType element, keep the string type.
     */
    private ParameterValueType valueType=ParameterValueType.string; // default value type
    private IValues defaultValues;
    private String promptGroupReference;
    private IPromptGroupConstraint promptGroupConstraint;
    
    public Parameter() {
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public ParameterValueType getValueType() {
        return this.valueType;
    }
    
    public void setValueType(ParameterValueType valueType) {
        this.valueType = valueType;
    }
    
    public IValues getDefaultValues() {
        return this.defaultValues;
    }
    
    public void setDefaultValues(IValues defaultValues) {
        this.defaultValues = defaultValues;
    }
    
    public String getPromptGroupReference() {
        return this.promptGroupReference;
    }
    
    public void setPromptGroupReference(String promptGroupReference) {
        this.promptGroupReference = promptGroupReference;
    }
    
    public IPromptGroupConstraint getPromptGroupConstraint() {
        return promptGroupConstraint;
    }
    
    public void setPromptGroupConstraint(IPromptGroupConstraint promptGroupConstraint) {
        this.promptGroupConstraint = promptGroupConstraint;
    }
    
    /* IXMLSerializable */
    
    public void startElement(String name, Map externalDataMap, Attributes attribs) {        
    }
    
    public void endElement(String name, Map externalDataMap) {        
    }
    
    /**
     * Every member element is instantiated, even one with an unknown tag; only ConstraintRef and
     * DefaultValues are kept, yet the created object is returned in all cases.
     */
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map externalDataMap, boolean keyRef[]) { 
        Object result=ClassFactory.createObject(attribs,context,keyRef);
        if (name.equals(constraintRefTag)) {
            promptGroupConstraint=(IPromptGroupConstraint)result;
        }
        else if (name.equals(defaultValuesTag)) {
            defaultValues=(IValues)result;
        }
        return result;
        
    }
    
    /**
     * Tags other than the four listed fall through without effect, so a field missing from the
     * document keeps its current value.
     */
    public void readElement(String name, String data, Attributes attribs, Map externalDataMap) {
        if (name.equals(nameTag)) {
            this.name = data;
        }
        else if (name.equals(descriptionTag)) {
            this.description = data;
        }
        else if (name.equals(valueTypeTag)) {
            // The element text is converted by from_string back into a ParameterValueType.
            this.valueType = ParameterValueType.from_string(data);
        }
        else if (name.equals(promptGroupRefTag)) {
            this.promptGroupReference = data;
        }
    }
    
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Top-level form: the element name is fixed, while the header attributes are derived from
        // the runtime class name, so a subclass records its own class.
        writer.writeStartElement(parameterTag,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer,context);
        writer.writeEndElement(parameterTag);
    }
    
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name,"2",this,context);
        saveContents(writer,context);
       writer.writeEndElement(name);
    }
    
    /**
     * Output order is Name, Desc, ValueType, PromptGroupRef, ConstraintRef, DefaultValues;
     * readElement and createMember match by tag, not by position.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement(nameTag,this.name,null);
        writer.writeTextElement(descriptionTag,this.description,null);
        
        writer.writeEnumElement(valueTypeTag,this.valueType,null);
        
        writer.writeTextElement(promptGroupRefTag,this.promptGroupReference,null);
        
        // The stored constraint and default values must implement IXMLSerializable or these casts
        // throw ClassCastException; a null field passes the cast.
        writer.writeObjectElement((IXMLSerializable)promptGroupConstraint,constraintRefTag,context);
        writer.writeObjectElement((IXMLSerializable)defaultValues,defaultValuesTag,context);
    }
        
    
}
