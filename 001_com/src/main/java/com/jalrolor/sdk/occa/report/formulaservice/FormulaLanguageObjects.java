package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contains a vector of FormulaLanguageObjects.
 */
public class FormulaLanguageObjects extends ReportSDKVector implements IClone, IXMLSerializable
{

    /**
     * Constructor that copies the given fields into this collection.
     */
    public FormulaLanguageObjects(Fields fields)
    {
        // A null fields argument throws NullPointerException before anything is copied. The true
        // flag requests a deep copy, as the clone methods in this package do.
        fields.copyTo(this, true);
    }

    /**
     * Default constructor
     */
    public FormulaLanguageObjects()
    {
    }

    /**
     * Returns a formula language object at the specified index
     */
    public IFormulaLanguageObject getFormulaLanguageObject(int index)
    {
        // The cast holds for elements added through add, because add rejects anything that is not
        // an IFormulaLanguageObject.
        return (IFormulaLanguageObject)get(index);
    }


    /* Add Operations */
    //admits IFormulaLanguageObject

    public boolean add(Object obj) {

        // Null is rejected so every element is non-null. saveContents can then write each one
        // without a check.
        if (obj == null) {
            throw new NullPointerException();
        }

        // This type check keeps the cast in getFormulaLanguageObject valid.
        if (!(obj instanceof IFormulaLanguageObject)) {
            throw new ClassCastException();
        }

        return super.add(obj);
    }

   /**
    * Indexed insertion applies the same null and type rules as add(Object).
    */
   public void add(int index, Object obj) {

        if (obj == null) {
            throw new NullPointerException();
        }

        if (!(obj instanceof IFormulaLanguageObject)) {
            throw new ClassCastException();
        }

        super.add(index, obj);
    }

    /**
     * Writes object to XML context.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The root element is named after this class, so a subclass writes its own name.
        String className = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(className, XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(writer, context);
        writer.writeEndElement(className);
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
        throws IOException
    {
        // The caller supplies the element name when this list is nested inside another object.
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // Each element is written under the tag "FormulaLanguageObject", the only tag createMember
        // keeps on read. Renaming it on one side breaks the round trip. Elements must also
        // implement IXMLSerializable, or the cast fails while saving.
        int sz = size();
        for (int i = 0; i < sz; i++)
            writer.writeObjectElement((IXMLSerializable)getFormulaLanguageObject(i), "FormulaLanguageObject", context);

    }

    /**
     * Called when reading an object preprocess the tag.
     */
    public void readElement(String name, String contents, Attributes attributes, Map map)
    {
    }


    /**
     * Returns an object through the object tag which may contain other tags
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context,
                Map map, boolean fail[])
    {
        // An object is created for any member tag, but only "FormulaLanguageObject" members are
        // kept. A null result from failed creation is skipped, and add throws if the object is not
        // an IFormulaLanguageObject.
        Object obj = ClassFactory.createObject(attributes, context, fail);
        if (name.equals("FormulaLanguageObject") && obj != null)
           add(obj);
        return obj;
    }

    /**
     * Called after processing all members of this object handles end element for this tag.
     */
    public void endElement(String name, Map map)
    {
    }

    /***
     * Called at the start of the member tag.
     */
    public void startElement(String name, Map map, Attributes attributes)
    {
    }

}
