/*
 * A text report object that also carries the name of the field object it heads, and adds that name
 * to what the TextObject base copies, compares, reads and writes as XML.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldHeadingObject extends TextObject implements IFieldHeadingObject, IClone
{
    private String m_FieldObjectName = null;

    public FieldHeadingObject(IFieldHeadingObject copyMe)
    {
        // Fills this object by a deep copy from copyMe; the no-argument constructor, which sets
        // the kind, is not called here.
        copyMe.copyTo(this, true);
    }

    public FieldHeadingObject()
    {
        setKind(ReportObjectKind.fieldHeading);
    }

    // IClone
    public Object clone(boolean inInDeepCopy)
    {
        FieldHeadingObject lNewObj = new FieldHeadingObject();
        this.copyTo(lNewObj, inInDeepCopy);
        return lNewObj;
    }

    // IClone
    public void copyTo(Object inDest, boolean inInDeepCopy)
    {
        // The base class copies its own state first and the type check comes after, so a
        // destination that is not a field heading may already be partly filled when
        // ClassCastException is thrown.
        super.copyTo(inDest, inInDeepCopy);
        if (inDest instanceof IFieldHeadingObject == false)
            throw new ClassCastException();
        IFieldHeadingObject lNewObj = (IFieldHeadingObject) inDest;
        // The name is a string, so shallow and deep copies treat it alike.
        lNewObj.setFieldObjectName(m_FieldObjectName);
    }

    public String getFieldObjectName()
    {
        return m_FieldObjectName;
    }

    public boolean hasContent(Object inObj)
    {
        if (inObj == null)
            return false;
        if (inObj instanceof IFieldHeadingObject == false)
            return false;
        IFieldHeadingObject i_FieldHeadingObj = (IFieldHeadingObject) inObj;

        if (!super.hasContent(i_FieldHeadingObj))
            return false;

        // Reached only after the base text content matches; the name is then compared with
        // CloneUtil.equalStringsIgnoreCase.
        if (!CloneUtil.equalStringsIgnoreCase(m_FieldObjectName, i_FieldHeadingObj.getFieldObjectName()))
            return false;
        return true;
    }

    //--- IXMLSerializable ---//
    public void readElement(String inName, String inXMLReadValue, Attributes inAtts, Map ioContextObject)
    {
        // The base class sees every element first; only FieldObjectName is then kept here, as the
        // raw text value.
        super.readElement(inName, inXMLReadValue, inAtts, ioContextObject);
        if (inName.equals("FieldObjectName"))
            m_FieldObjectName = inXMLReadValue;
    }

    public void save(XMLWriter inXMLWriter, XMLSerializationContext inContext) throws IOException
    {
        inXMLWriter.writeStartElement("PriteRio.FieldHeadingObject", XMLSerializationHelper
                .getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(inXMLWriter, inContext);
        inXMLWriter.writeEndElement("PriteRio.FieldHeadingObject");
    }

    public void saveContents(XMLWriter inXMLWriter, XMLSerializationContext inContext) throws IOException
    {
        super.saveContents(inXMLWriter, inContext);
        // The name element is written after all base-class elements.
        inXMLWriter.writeTextElement("FieldObjectName", m_FieldObjectName, null);
    }

    public void setFieldObjectName(String inFieldObjectName)
    {
        m_FieldObjectName = inFieldObjectName;
    }


}
