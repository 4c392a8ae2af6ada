/*
 * A report object that shows one field: it holds a data source string, a value type, a font colour
 * and a field format, and adds them to what the ReportObject base copies, compares and writes as
 * XML. Setting the value type also pushes it into the field format through FieldHelper, creating a
 * format if none exists. Loading uses readElement for the text values and createMember for the
 * font colour and format objects; readElement passes every element to the base class first,
 * createMember only the names it does not handle. The font colour and format getters create
 * defaults on first read.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldObject extends ReportObject implements IFieldObject, IClone
{
    private String m_DataSource = null;
    private IFontColor m_FontColor = null;
    private IFieldFormat m_FieldFormat = null;
    /**
     * Starts as unknownField rather than null, since setFieldValueType rejects null.
     */
    private FieldValueType m_FieldValueType = FieldValueType.unknownField;

    public FieldObject(IFieldObject copyMe)
    {
        // Runs the default constructor first so kind, width and height hold their defaults before
        // copyMe overwrites whatever it copies.
        this();
        copyMe.copyTo(this, true);
    }

    public FieldObject()
    {
        setKind(ReportObjectKind.field);
        setWidth(1440);
        setHeight(200);
    }

    // IClone
    public Object clone(boolean inInDeepCopy)
    {
        FieldObject lNewObj = new FieldObject();
        this.copyTo(lNewObj, inInDeepCopy);
        return lNewObj;
    }

    // IClone
    public void copyTo(Object inDest, boolean inInDeepCopy)
    {
        super.copyTo(inDest, inInDeepCopy);
        if (inDest instanceof IFieldObject == false)
            throw new ClassCastException();
        IFieldObject lFO = (IFieldObject) inDest;
        // The order matters: on a FieldObject destination setFieldValueType creates or updates a
        // format, and the setFieldFormat call below then replaces it with this object's format, so
        // the copy ends up with the source's format.
        lFO.setDataSource(m_DataSource);
        lFO.setFieldValueType(m_FieldValueType);

        // A null or shallow-copied font colour is shared by reference and only a deep copy clones
        // it; the field format below follows the same rule.
        if (m_FontColor == null || !inInDeepCopy)
            lFO.setFontColor(m_FontColor);
        else
            lFO.setFontColor((IFontColor) m_FontColor.clone(inInDeepCopy));

        if (m_FieldFormat == null || !inInDeepCopy)
            lFO.setFieldFormat(m_FieldFormat);
        else
            lFO.setFieldFormat((IFieldFormat) m_FieldFormat.clone(inInDeepCopy));
    }


    //--- IXMLSerializable ---//
    public void startElement(String inName, Map ioContextObject, org.xml.sax.Attributes inAtts)
    {
    }

    // Returns the object being created.
    public Object createMember(String inName, Attributes inAtts, XMLSerializationContext inContext, Map ioContextObject,
                               boolean[] outResult)
    {
        // Only the two object-valued members are built here; every other name goes to the base
        // class, which decides what it creates and returns.
        Object lObj = null;
        if (inName.equals("FontColor"))
        {
            lObj = ClassFactory.createObject(inAtts, inContext, outResult);
            if (lObj != null)
                m_FontColor = ((IFontColor) lObj);

        } else if (inName.equals("FieldFormat"))
        {
            lObj = ClassFactory.createObject(inAtts, inContext, outResult);
            if (lObj != null)
                m_FieldFormat = ((IFieldFormat) lObj);
        } else
            lObj = super.createMember(inName, inAtts, inContext, ioContextObject, outResult);
        return lObj;
    }

    public void readElement(String inName, String inXMLReadValue, Attributes inAtts, Map ioContextObject)
    {
        super.readElement(inName, inXMLReadValue, inAtts, ioContextObject);

        if (inName.equals("DataSource"))
            m_DataSource = inXMLReadValue;
        else if (inName.equals("FieldValueType"))
            m_FieldValueType = FieldValueType.from_string(inXMLReadValue);
    }

    public void endElement(String inName, Map ioContextObject)
    {
    }

    public void save(XMLWriter inXMLWriter, XMLSerializationContext inContext) throws IOException
    {
        inXMLWriter.writeStartElement("PriteRio.FieldObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter
                .getXMLFromClassName(this.getClass().getName())));
        saveContents(inXMLWriter, inContext);
        inXMLWriter.writeEndElement("PriteRio.FieldObject");
    }

    public void save(XMLWriter inXMLWriter, String inName, XMLSerializationContext inContext) throws IOException
    {
        inXMLWriter.writeStartObjectElement(inName, "2", this, inContext);
        saveContents(inXMLWriter, inContext);
        inXMLWriter.writeEndElement(inName);
    }

    public void saveContents(XMLWriter inXMLWriter, XMLSerializationContext inContext) throws IOException
    {
        super.saveContents(inXMLWriter, inContext);
        // The two value elements come first, then the font colour and format objects, all after
        // the base-class contents.
        inXMLWriter.writeTextElement("DataSource", this.getDataSource(), null);
        inXMLWriter.writeEnumElement("FieldValueType", m_FieldValueType, null);

        inXMLWriter.writeObjectElement((IXMLSerializable) m_FontColor, "FontColor", inContext);
        inXMLWriter.writeObjectElement((IXMLSerializable) m_FieldFormat, "FieldFormat", inContext);
    }


    public String getDataSource()
    {
        return m_DataSource;
    }

    /**
     * Reads the same field as getDataSource; setDataSourceName and setDataSource likewise write
     * one shared value.
     */
    public String getDataSourceName()
    {
        return m_DataSource;
    }


    // -- IFieldObject
    public IFieldFormat getFieldFormat()
    {
        // Created on first read, so this never returns null and a plain read can change the
        // object; getFontColor below behaves the same way.
        if ( m_FieldFormat == null )
            m_FieldFormat = new FieldFormat();
        
        return m_FieldFormat;
    }

    public FieldValueType getFieldValueType()
    {
        return m_FieldValueType;
    }

    public IFontColor getFontColor()
    {
        if ( m_FontColor == null )
            m_FontColor = new FontColor();
        
        return m_FontColor;
    }

    public boolean hasContent(Object inObj)
    {
        if (inObj == null)
            return false;
        if (inObj instanceof IFieldObject == false)
            return false;
        IFieldObject i_FieldObj = (IFieldObject) inObj;
        if (!super.hasContent(i_FieldObj))
            return false;
        // Value types are compared by reference with !=, then the data source with
        // CloneUtil.equalStrings.
        if (m_FieldValueType != i_FieldObj.getFieldValueType())
            return false;
        if (CloneUtil.equalStrings(m_DataSource, i_FieldObj.getDataSource()) == false)
            return false;
        // This side's font colour and format go through their getters, so a comparison creates
        // defaults here if they were missing.
        if (CloneUtil.hasContent(this.getFontColor(), i_FieldObj.getFontColor()) == false)
            return false;
        if (CloneUtil.hasContent(this.getFieldFormat(), i_FieldObj.getFieldFormat()) == false)
            return false;
        return true;
    }


    public void setDataSource(String inDataSource)
    {
        m_DataSource = inDataSource;
    }

    public void setDataSourceName(String inDataSourceName)
    {
        m_DataSource = inDataSourceName;
    }

    public void setFieldFormat(IFieldFormat inFieldFormat)
    {
        m_FieldFormat = inFieldFormat;
    }

    public void setFieldValueType(FieldValueType inFieldValueType)
    {
        // Null is rejected before anything changes, so a failed call leaves both the type and the
        // format as they were.
        if (inFieldValueType == null)
            throw new IllegalArgumentException();
        m_FieldValueType = inFieldValueType;

        // update the field format with the new valuetype
        if (this.m_FieldFormat == null)
            this.m_FieldFormat = new FieldFormat();
        FieldHelper.updateFieldFormatWithFieldValueType(this.m_FieldFormat, inFieldValueType);
    }

    public void setFontColor(IFontColor inFontColor)
    {
        m_FontColor = inFontColor;
    }

}
