/*
 * Holds up to seven optional format parts for one field (common, boolean, numeric, date, time,
 * date-time and string) and copies, compares and XML-serializes them as a unit. Each part has a
 * matching setter and getter. Only the common part is created on demand when read; the other
 * getters may return null. Saving writes the seven parts as child elements in a fixed order.
 * Loading goes the other way: the XML reader calls createMember for each child element, which
 * builds the object through ClassFactory and stores it in the field named by the element.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldFormat implements IFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{
    /**
     * Every part starts as null and stays null until a setter or createMember fills it; apart from
     * getCommonFormat, the getters return these fields unchanged, null included.
     */
    private ICommonFieldFormat m_CommonFormat = null;
    private IBooleanFieldFormat m_BooleanFormat = null;
    private INumericFieldFormat m_NumericFormat = null;
    private IDateFieldFormat m_DateFormat = null;
    private ITimeFieldFormat m_TimeFormat = null;
    private IDateTimeFieldFormat m_DateTimeFormat = null;
    private IStringFieldFormat m_StringFormat = null;

    public FieldFormat()
    {
    }

    /**
     * Fills the new object by asking copyMe to deep-copy itself into it, so each non-null part is
     * cloned rather than shared; a null copyMe throws NullPointerException.
     */
    public FieldFormat(IFieldFormat copyMe)
    {
        copyMe.copyTo(this, true);
    }

    // IClone
    public Object clone(boolean inInDeepCopy)
    {
        // Builds an empty instance and lets copyTo fill it, so the shallow or deep behaviour is
        // decided entirely there.
        FieldFormat lNewObj = new FieldFormat();
        this.copyTo(lNewObj, inInDeepCopy);
        return lNewObj;
    }

    // IClone
    public void copyTo(Object inDest, boolean inInDeepCopy)
    {
        // The destination is checked before anything is copied: null throws NullPointerException
        // and any object that is not an IFieldFormat throws ClassCastException.
        if (inDest == null)
            throw new NullPointerException();

        if (inDest instanceof IFieldFormat == false)
            throw new ClassCastException();

        IFieldFormat lFmt = (IFieldFormat) inDest;

        // Same pattern for all seven parts: a null part, or any part in a shallow copy, is passed
        // as the reference itself so both objects share it, and only a deep copy of a non-null
        // part calls its clone. For example copyTo(x, false) leaves x and this pointing at the
        // same common format, so editing one edits the other.
        if (m_CommonFormat == null || !inInDeepCopy)
            lFmt.setCommonFormat(m_CommonFormat);
        else
            lFmt.setCommonFormat((ICommonFieldFormat) this.getCommonFormat().clone(inInDeepCopy));

        if (m_BooleanFormat == null || !inInDeepCopy)
            lFmt.setBooleanFormat(m_BooleanFormat);
        else
            lFmt.setBooleanFormat((IBooleanFieldFormat) this.getBooleanFormat().clone(inInDeepCopy));

        if (m_NumericFormat == null || !inInDeepCopy)
            lFmt.setNumericFormat(m_NumericFormat);
        else
            lFmt.setNumericFormat((INumericFieldFormat) this.getNumericFormat().clone(inInDeepCopy));

        if (m_DateFormat == null || !inInDeepCopy)
            lFmt.setDateFormat(m_DateFormat);
        else
            lFmt.setDateFormat((IDateFieldFormat) this.getDateFormat().clone(inInDeepCopy));

        if (m_TimeFormat == null || !inInDeepCopy)
            lFmt.setTimeFormat(m_TimeFormat);
        else
            lFmt.setTimeFormat((ITimeFieldFormat) this.getTimeFormat().clone(inInDeepCopy));

        if (m_DateTimeFormat == null || !inInDeepCopy)
            lFmt.setDateTimeFormat(m_DateTimeFormat);
        else
            lFmt.setDateTimeFormat((IDateTimeFieldFormat) this.getDateTimeFormat().clone(inInDeepCopy));

        if (m_StringFormat == null || !inInDeepCopy)
            lFmt.setStringFormat(m_StringFormat);
        else
            lFmt.setStringFormat((IStringFieldFormat) this.getStringFormat().clone(inInDeepCopy));
    }


    //--- IXMLSerializable ---//
    public void startElement(String inName, Map ioContextObject, org.xml.sax.Attributes inAtts)
    {
    }

    // Returns the object being created.
    public Object createMember(String inName, Attributes inAtts, XMLSerializationContext inContext, Map ioContextObject,
                               boolean[] outResult)
    {
        // The object is built from the element's attributes before the name is checked, so an
        // element with an unlisted name is still created and returned but not stored in any field.
        Object lObj = ClassFactory.createObject(inAtts, inContext, outResult);
        if (inName.equals("CommonFormat"))
        {
            // A null result from the factory leaves the current part untouched rather than
            // clearing it; the same holds for each branch below.
            if (lObj != null)
                m_CommonFormat = ((ICommonFieldFormat) lObj);
        } else if (inName.equals("BooleanFormat"))
        {
            if (lObj != null)
                m_BooleanFormat = ((IBooleanFieldFormat) lObj);
        } else if (inName.equals("NumericFormat"))
        {
            if (lObj != null)
                m_NumericFormat = ((INumericFieldFormat) lObj);
        } else if (inName.equals("DateFormat"))
        {
            if (lObj != null)
                m_DateFormat = ((IDateFieldFormat) lObj);
        } else if (inName.equals("TimeFormat"))
        {
            if (lObj != null)
                m_TimeFormat = ((ITimeFieldFormat) lObj);
        } else if (inName.equals("DateTimeFormat"))
        {
            if (lObj != null)
                m_DateTimeFormat = ((IDateTimeFieldFormat) lObj);
        } else if (inName.equals("StringFormat"))
        {
            if (lObj != null)
                m_StringFormat = ((IStringFieldFormat) lObj);
        }

        return lObj;
    }

    public void readElement(String inName, String inXMLReadValue, Attributes inAtts, Map ioContextObject)
    {
    }

    public void endElement(String inName, Map ioContextObject)
    {
    }

    public void save(XMLWriter inXMLWriter, XMLSerializationContext inContext) throws IOException
    {
        // Writes a top-level element with a fixed name and header attributes derived from the
        // runtime class name, then the shared body.
        inXMLWriter.writeStartElement("PriteRio.FieldFormat", XMLSerializationHelper
                .getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(inXMLWriter, inContext);
        inXMLWriter.writeEndElement("PriteRio.FieldFormat");
    }

    public void save(XMLWriter inXMLWriter, String inName, XMLSerializationContext inContext) throws IOException
    {
        // Writes the format under an element name chosen by the caller instead of the fixed root
        // name; both save overloads share saveContents for the body.
        inXMLWriter.writeStartObjectElement(inName, "2", this, inContext);
        saveContents(inXMLWriter, inContext);
        inXMLWriter.writeEndElement(inName);
    }

    public void saveContents(XMLWriter inXMLWriter, XMLSerializationContext inContext) throws IOException
    {
        // These element names match the ones createMember recognizes, so a saved format reads back
        // into the same fields. Each part is cast to IXMLSerializable, so a part set through a
        // setter whose object does not implement it makes saving throw ClassCastException.
        inXMLWriter.writeObjectElement((IXMLSerializable) m_CommonFormat, "CommonFormat", inContext);
        inXMLWriter.writeObjectElement((IXMLSerializable) m_BooleanFormat, "BooleanFormat", inContext);
        inXMLWriter.writeObjectElement((IXMLSerializable) m_NumericFormat, "NumericFormat", inContext);
        inXMLWriter.writeObjectElement((IXMLSerializable) m_DateFormat, "DateFormat", inContext);
        inXMLWriter.writeObjectElement((IXMLSerializable) m_TimeFormat, "TimeFormat", inContext);
        inXMLWriter.writeObjectElement((IXMLSerializable) m_DateTimeFormat, "DateTimeFormat", inContext);
        inXMLWriter.writeObjectElement((IXMLSerializable) m_StringFormat, "StringFormat", inContext);
    }


    // -- IFieldFormat
    public IBooleanFieldFormat getBooleanFormat()
    {
        return m_BooleanFormat;
    }

    public ICommonFieldFormat getCommonFormat()
    {
        // Unlike the other getters, this one never returns null: the first call with no common
        // part stores a new CommonFieldFormat, so a plain read changes the object's state.
        if ( m_CommonFormat == null )
            m_CommonFormat = new CommonFieldFormat();
        
        return m_CommonFormat;
    }

    public IDateFieldFormat getDateFormat()
    {
        return m_DateFormat;
    }

    public IDateTimeFieldFormat getDateTimeFormat()
    {
        return m_DateTimeFormat;
    }

    public INumericFieldFormat getNumericFormat()
    {
        return m_NumericFormat;
    }

    public IStringFieldFormat getStringFormat()
    {
        return m_StringFormat;
    }

    public ITimeFieldFormat getTimeFormat()
    {
        return m_TimeFormat;
    }


    /**
     * Returns false for null or non-IFieldFormat input, then checks the parts one by one with
     * CloneUtil.hasContent and stops at the first that fails; true only if all seven pass.
     */
    public boolean hasContent(Object inObj)
    {
        if (inObj == null)
            return false;
        if (inObj instanceof IFieldFormat == false)
            return false;

        IFieldFormat i_FFmt = (IFieldFormat) inObj;
        // This side goes through getCommonFormat, so a comparison creates an empty common part
        // here if it was missing; the other six parts are passed as stored, possibly null.
        if (CloneUtil.hasContent(this.getCommonFormat(), i_FFmt.getCommonFormat()) == false)
            return false;
        if (CloneUtil.hasContent(m_BooleanFormat, i_FFmt.getBooleanFormat()) == false)
            return false;
        if (CloneUtil.hasContent(m_NumericFormat, i_FFmt.getNumericFormat()) == false)
            return false;
        if (CloneUtil.hasContent(m_DateFormat, i_FFmt.getDateFormat()) == false)
            return false;
        if (CloneUtil.hasContent(m_TimeFormat, i_FFmt.getTimeFormat()) == false)
            return false;
        if (CloneUtil.hasContent(m_DateTimeFormat, i_FFmt.getDateTimeFormat()) == false)
            return false;
        if (CloneUtil.hasContent(m_StringFormat, i_FFmt.getStringFormat()) == false)
            return false;
        return true;
    }


    /**
     * Stores the reference as given, without copying, so the caller and this format share the
     * object; null clears the part. The other setters follow the same rule.
     */
    public void setBooleanFormat(IBooleanFieldFormat inBooleanFormat)
    {
        m_BooleanFormat = inBooleanFormat;
    }

    public void setCommonFormat(ICommonFieldFormat inCommonFormat)
    {
        m_CommonFormat = inCommonFormat;
    }

    public void setDateFormat(IDateFieldFormat inDateFormat)
    {
        m_DateFormat = inDateFormat;
    }

    public void setDateTimeFormat(IDateTimeFieldFormat inDateTimeFormat)
    {
        m_DateTimeFormat = inDateTimeFormat;
    }

    public void setNumericFormat(INumericFieldFormat inNumericFormat)
    {
        m_NumericFormat = inNumericFormat;
    }

    public void setStringFormat(IStringFieldFormat inStringFormat)
    {
        m_StringFormat = inStringFormat;
    }

    public void setTimeFormat(ITimeFieldFormat inTimeFormat)
    {
        m_TimeFormat = inTimeFormat;
    }


    //--- IXMLSerializationOptions ---//
    public boolean skipWritingIdenticalObject()
    {
        // Always answers true, whatever the state of the format.
        return true;
    }

}
