/*
 * Carries a formula's value type, an options number and a collection of formula errors, and
 * supports copying, content comparison and XML round trips. copyTo always copies the value type
 * and the options, while the errors are cloned only on a deep copy and are otherwise shared with
 * the source. On saving, saveContents writes the value type and then the errors. On loading,
 * readElement restores the type and createMember attaches the errors object built by the class
 * factory.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.client.helper.CloneUtil;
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
 * This class is used to hold information sent back by the
 *  formula service about a formula
 */

public class FormulaResult implements IClone, IXMLSerializable
{

    /**
     *
     * <code>getFormulaValueType</code>
     *
     * @return a <code>FormulaValueType</code> value
     */
    public FormulaValueType getFormulaValueType() { return m_FormulaValueType; }

    /**
     *
     * <code>getOptions</code>
     *
     * @return a <code>int</code> value
     */
    public int getOptions() {return m_Options; }

    /**
     * <code>getFormulaErrors</code>
     *
     * @return FormulaErrors
     */
    public FormulaErrors getFormulaErrors()
    {
        // Created lazily on first access, so callers always get a collection and may add to it
        // directly.
        if(m_FormulaErrors == null)
            m_FormulaErrors = new FormulaErrors();
        return m_FormulaErrors;
    }

    // constructor

    /**
     *
     * <code>FormulaResult</code>
     *
     * @param pObj a <code>FormulaResult</code> value
     */
    public FormulaResult(FormulaResult pObj)
    {
        // A null pObj throws NullPointerException; otherwise this is a deep copy, so the errors
        // are cloned rather than shared with pObj.
        pObj.copyTo(this,true);
    }

    public FormulaResult()
    {
    }

    // IClone implementation

    /**
     * <code>clone</code>
     *
     * @param isDeep a <code>boolean</code> value
     * @return a <code>Object</code> value
     */
    public Object clone(boolean isDeep) {
        FormulaResult fr = new FormulaResult();
        this.copyTo(fr,isDeep);
        return fr;
    }

    /**
     * <code>copyTo</code>
     *
     * @param dest an <code>Object</code> value
     * @param isDeep a <code>boolean</code> value
     */
    public void copyTo(Object dest, boolean isDeep)
    {
        if (dest == null)
            throw (new NullPointerException());

        if (!(dest instanceof FormulaResult))
            throw (new ClassCastException());

        FormulaResult rhs = (FormulaResult)dest;

        rhs.setFormulaValueType(m_FormulaValueType);

        // On a shallow copy, or when there are no errors yet, the destination gets the same
        // reference, possibly null. A shared non-null collection is seen by both objects, while a
        // null one is later created separately on each side by the lazy getter.
        if (m_FormulaErrors != null && isDeep)
            rhs.setFormulaErrors((FormulaErrors)(m_FormulaErrors.clone(isDeep)));
        else
            rhs.setFormulaErrors(m_FormulaErrors);

        rhs.setOptions(m_Options);

    }

    /**
     * <code>hasContent</code>
     *
     * @param other an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    public boolean hasContent(Object other) {
        if(other == null)
            return false;

        if(!(other instanceof FormulaResult))
            return false;

        FormulaResult view = (FormulaResult)other;

        // The value types are compared by reference, so two results match only when they hold the
        // same FormulaValueType instance.
        if (m_FormulaValueType != view.getFormulaValueType())
            return false;

        if(m_Options != view.getOptions())
            return false;

        // Going through the getters means a missing error collection is compared as an empty one,
        // and the call can leave both objects holding new empty collections.
        if (!CloneUtil.hasContent(this.getFormulaErrors(),view.getFormulaErrors()))
            return false;

        return true;
    }


//Interface methods from IXMLSerializable for the FormulaResult Class
    public void readElement(String elem, String value, Attributes attributes, Map mapVisitedReferences)
    {
        if(elem.equals("FormulaValueType"))
        {
            // The text value becomes an enum value through FormulaValueType.from_string; other
            // text elements are ignored.
            m_FormulaValueType = FormulaValueType.from_string(value);
        }
    }

    public void startElement(String elem, Map mapVisitedReferences, Attributes attributes){
    }

    public void endElement(String elem, Map mapVisitedReferences){
    }

    public Object createMember(String elem, Attributes attributes, XMLSerializationContext ctx, Map mapVisitedReferences, boolean[] b){
        Object obj = com.dranetor.xml.serialization.ClassFactory.createObject(attributes, ctx, b);
        // A factory object replaces the current errors only when it is non-null and its tag is
        // FormulaErrors; the object is returned for every tag.
        if(elem.equals("FormulaErrors"))
        {
            if(obj != null)
                m_FormulaErrors = (FormulaErrors)obj;
        }
        return obj;
    }

    public void save(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException {
        String key = XMLConverter.getXMLFromClassName(this.getClass().getName());
        // The header attributes are still looked up with the key derived from the class name, even
        // though the element name below is replaced.
        java.util.Properties atts = com.dranetor.client.helper.XMLSerializationHelper.getHeaderAttributes(key);

        // the element itself is written under a fixed name
        key = "PriteRio."+"FormulaResult";
        writer.writeStartElement(key,atts);
        saveContents(writer,ctx);
        writer.writeEndElement(key);
    }

    public void save(XMLWriter writer, String elem, XMLSerializationContext ctx)
    throws IOException {
        writer.writeStartObjectElement(elem, "2", this, ctx);
        saveContents(writer,ctx);
        writer.writeEndElement(elem);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException {
        writer.writeEnumElement("FormulaValueType", m_FormulaValueType, null);
        writer.writeObjectElement((IXMLSerializable)this.m_FormulaErrors, "FormulaErrors", ctx);
    }


    // Member vars

    private FormulaErrors m_FormulaErrors = null;
    private FormulaValueType m_FormulaValueType = FormulaValueType.unknown;
    private int m_Options = 0;


    public void setFormulaValueType(FormulaValueType arg)
    {
        m_FormulaValueType = arg;
    }

    public void setOptions(int arg)
    {
        m_Options = arg;
    }

    void setFormulaErrors(FormulaErrors arg) {
        m_FormulaErrors = arg;
    }
}
