package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 *
 * This class is used to hold the name and description of a
 * formula language element
 *
 */

public class FormulaLanguageObject implements IFormulaLanguageObject, IClone, IXMLSerializable
{

    private static final String nameTag = "Name";
    /**
     * The description has its own tag, so on reading it is set apart from the name.
     */
    private static final String descriptionTag = "Description";
    protected String name;
    protected String description;

    /**
     * <code>getName</code>
     *
     * @return a <code>String</code> value with formula field name
     */
    public String getName() {
        return name;
    }

    /**
     * <code>setName</code> sets the arg as the name
     *
     * @param arg a string to be set to
     */
    public void setName(String arg) {
        name = arg;
    }


    /**
     * <code>getDescription</code>
     *
     * @return a <code>String</code> value containing formuala field description
     */
    public String getDescription() {
        return description;
    }

    /**
     * <code>setDescription</code> sets the arg as the description
     *
     * @param arg a string to be set to
     */
    public void setDescription(String arg) {
        description = arg;
    }

    // constructors

    public FormulaLanguageObject(IFormulaField value) {
        // The formula field copies itself into this object, so value must not be null.
        value.copyTo(this,true);
    }

    public FormulaLanguageObject()
    {
    }

    // from IClone
    /**
     * <code>clone</code>
     *
     * @param isDeep a <code>boolean</code> whether to perform a deep or shallow cloning of this object
     * @return a <code>Object</code> value
     */
    public Object clone(boolean isDeep) {
        // Always builds the base class, so a subclass that does not override clone loses its own
        // fields.
        FormulaLanguageObject fnobj = new FormulaLanguageObject();
        this.copyTo(fnobj,isDeep);
        return fnobj;
    }

    /**
     * <code>copyTo</code> method copies this cloneable object into the given object
     *
     * @param objectToCopyTo an <code>Object</code> value
     * @param isDeep a <code>boolean</code> whether to perform a deep copy
     */
    public void copyTo(Object objectToCopyTo, boolean isDeep) {
        // Throws before any field is touched, so a failed copy leaves the target unchanged.
        if (objectToCopyTo == null)
            throw (new NullPointerException());

        if (!(objectToCopyTo instanceof FormulaLanguageObject))
            throw (new ClassCastException());

        FormulaLanguageObject fnobj = (FormulaLanguageObject)objectToCopyTo;

        // Strings are immutable, so deep and shallow copies share them in the same way.
        fnobj.setName(name);
        fnobj.setDescription(description);

    }

    /**
     * <code>hasContent</code> returns true if the other object contains the same content, false otherwise.
     * Both the object being passed in, and this obect must not be null.
     *
     * @param other an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    public boolean hasContent(Object other) {
        if (other == null)
            return false;

        if (!(other instanceof IFormulaLanguageObject))
            return false;

        IFormulaLanguageObject igoobj = (IFormulaLanguageObject)other;

        // Only the name and description are compared, so objects of different subclasses can match
        // here.
        if(!CloneUtil.equalStrings(name,igoobj.getName()))
            return false;
        if(!CloneUtil.equalStrings(description,igoobj.getDescription()))
            return false;

        return true;
    }

    //Interface methods from IXMLSerializable for the FormulaLanguageObject Class
    public void readElement(String elem, String value, Attributes attributes, Map mapVisitedReferences)
    {
        // Each tag is read into its own field.
        if (elem.equals(nameTag))
        {
            this.name = value;
        }
        else if (elem.equals(descriptionTag))
        {
            this.description = value;
        }
    }

    public void startElement(String elem, Map mapVisitedReferences, Attributes attributes)
    {
    }

    public void endElement(String elem, Map mapVisitedReferences)
    {
    }

    public Object createMember(String elem, Attributes attributes, XMLSerializationContext ctx, Map mapVisitedReferences, boolean[] b)
    {
        // This type has no child objects, so returning null signals that nothing is to be created.
        return null;
    }

    public void saveContents(XMLWriter writer,XMLSerializationContext ctx) throws IOException
    {
        // Each value goes under its own tag, written name first, then description.
        writer.writeTextElement(FormulaLanguageObject.nameTag, this.name, null);
        writer.writeTextElement(FormulaLanguageObject.descriptionTag, this.description, null);
    }

    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        // The element name comes from the runtime class, so subclasses that inherit this method
        // save under their own name.
        String key = XMLConverter.getXMLFromClassName(this.getClass().getName());
        java.util.Properties atts = com.dranetor.client.helper.XMLSerializationHelper.getHeaderAttributes(key);
        writer.writeStartElement(key, atts);
        saveContents(writer, ctx);
        writer.writeEndElement(key);
    }

    public void save(XMLWriter writer, String elem, XMLSerializationContext ctx) throws IOException
    {
        writer.writeStartObjectElement(elem, "2", this, ctx);
        saveContents(writer,ctx);
        writer.writeEndElement(elem);
    }


}
