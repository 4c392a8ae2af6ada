/*
 * Holds two flags, a multi-value separator string and an optional set of condition formulas, and
 * copies, compares, reads and writes them as XML. The formulas stay null until they are set, read
 * from XML or requested through getConditionFormulas, which creates an empty set. hasContent and
 * saveContents read the raw field, so neither creates the set. Both save methods share
 * saveContents, whose element names are the ones readElement and createMember match.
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
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class CommonFieldFormat implements ICommonFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{

    /**
     * Deep-copies the source through its copyTo; a null source throws NullPointerException.
     */
    public CommonFieldFormat(ICommonFieldFormat sourceCommonFieldFormat)
    {
        m_ConditionFormulas = null;
        sourceCommonFieldFormat.copyTo(this, true);
    }

    public CommonFieldFormat()
    {
        m_ConditionFormulas = null;
    }

    /**
     * Unlike the no-argument constructor, which leaves the separator null, this one sets it to a
     * comma.
     */
    public CommonFieldFormat(Locale locale)
    {
        m_ConditionFormulas = null;
        m_MultiValueSeparatorSymbol = ",";
    }

    public Object clone(boolean deep)
    {
        ICommonFieldFormat newInstance = new CommonFieldFormat();
        copyTo(newInstance, deep);
        return newInstance;
    }

    /**
     * Copies both flags and the separator. The formulas are cloned when deep and shared when
     * shallow. A null formulas field is passed on as null in both modes, so copying creates no
     * formulas on either side.
     */
    public void copyTo(Object dest, boolean deep)
    {
        if(dest == null)
            throw new NullPointerException();
        if(!(dest instanceof ICommonFieldFormat))
            throw new ClassCastException();
        ICommonFieldFormat destObj = (ICommonFieldFormat)dest;
        destObj.setEnableSuppressIfDuplicated(m_EnableSuppressIfDuplicated);
        destObj.setEnableSystemDefault(m_EnableSystemDefault);
        destObj.setMultiValueSeparatorSymbol(m_MultiValueSeparatorSymbol);
        if(m_ConditionFormulas != null && deep)
            destObj.setConditionFormulas((CommonFieldFormatConditionFormulas)m_ConditionFormulas.clone(deep));
        else
            destObj.setConditionFormulas(m_ConditionFormulas);
    }

    /**
     * Only the ConditionFormulas element produces an object here; for any other name nothing is
     * created and null is returned. A null result from ClassFactory leaves the current formulas in
     * place.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map addedElements, boolean addedAttributes[])
    {
        Object retObj = null;
        if(elementName.equals("ConditionFormulas"))
        {
            retObj = ClassFactory.createObject(attributes, context, addedAttributes);
            if(retObj != null)
                m_ConditionFormulas = (CommonFieldFormatConditionFormulas)retObj;
        }
        return retObj;
    }

    public void endElement(String elementName, Map addedElements)
    {
    }

    /**
     * Lazily creates an empty formulas set on the first call and stores it, so callers edit the
     * object this instance keeps.
     */
    public CommonFieldFormatConditionFormulas getConditionFormulas()
    {
        if(m_ConditionFormulas == null)
            m_ConditionFormulas = new CommonFieldFormatConditionFormulas();
        return m_ConditionFormulas;
    }

    public boolean getEnableSuppressIfDuplicated()
    {
        return m_EnableSuppressIfDuplicated;
    }

    public boolean getEnableSystemDefault()
    {
        return m_EnableSystemDefault;
    }

    public String getMultiValueSeparatorSymbol()
    {
        return m_MultiValueSeparatorSymbol;
    }

    /**
     * Returns true only when both flags, the separator and the formulas all match; a null or
     * non-ICommonFieldFormat argument gives false. The separator test treats two nulls as equal,
     * while null against "," is a mismatch and returns false.
     */
    public boolean hasContent(Object o)
    {
        if(o == null)
            return false;
        if(!(o instanceof ICommonFieldFormat))
            return false;
        ICommonFieldFormat other = (ICommonFieldFormat)o;
        if(m_EnableSuppressIfDuplicated != other.getEnableSuppressIfDuplicated())
            return false;
        if(m_EnableSystemDefault != other.getEnableSystemDefault())
            return false;
        if(m_MultiValueSeparatorSymbol == null ? other.getMultiValueSeparatorSymbol() != null : !m_MultiValueSeparatorSymbol.equals(other.getMultiValueSeparatorSymbol()))
            return false;
        CommonFieldFormatConditionFormulas otherConditionFormulas = null;
        // read the raw field so the other object's formulas are not created as a side effect
        if(other instanceof CommonFieldFormat)
            otherConditionFormulas = ((CommonFieldFormat)other).internalGetConditionFormulas();
        else
            otherConditionFormulas = other.getConditionFormulas();
        if(!CloneUtil.hasContent(m_ConditionFormulas, otherConditionFormulas))
            return false;
        else
            return true;
    }

    /**
     * Flags are parsed with XMLConverter.getBooleanValue, and the UseSystemDefault element feeds
     * the system-default flag under the same name saveContents writes.
     */
    public void readElement(String elementName, String val, Attributes attribs, Map addedElements)
    {
        if(elementName.equals("SuppressIfDuplicated"))
            m_EnableSuppressIfDuplicated = XMLConverter.getBooleanValue(val);
        else
        if(elementName.equals("UseSystemDefault"))
            m_EnableSystemDefault = XMLConverter.getBooleanValue(val);
        else
        if(elementName.equals("MultiValueSeparatorSymbol"))
            m_MultiValueSeparatorSymbol = val;
    }

    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("PriteRio.CommonFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.CommonFieldFormat");
    }

    public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * A formulas set with count 0 is written as if absent: null goes to writeObjectElement in both
     * that case and the unset case.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeBooleanElement("SuppressIfDuplicated", m_EnableSuppressIfDuplicated, null);
        writer.writeBooleanElement("UseSystemDefault", m_EnableSystemDefault, null);
        writer.writeTextElement("MultiValueSeparatorSymbol", m_MultiValueSeparatorSymbol, null);
        CommonFieldFormatConditionFormulas commonFieldFormatConditionFormulas = null;
        if(m_ConditionFormulas != null && m_ConditionFormulas.count() > 0)
            commonFieldFormatConditionFormulas = m_ConditionFormulas;
        writer.writeObjectElement(commonFieldFormatConditionFormulas, "ConditionFormulas", context);
    }

    public void setConditionFormulas(CommonFieldFormatConditionFormulas conditionFormulas)
    {
        m_ConditionFormulas = conditionFormulas;
    }

    public void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated)
    {
        m_EnableSuppressIfDuplicated = enableSuppressIfDuplicated;
    }

    public void setEnableSystemDefault(boolean enableSystemDefault)
    {
        m_EnableSystemDefault = enableSystemDefault;
    }

    public void setMultiValueSeparatorSymbol(String multiValueSeparatorSymbol)
    {
        m_MultiValueSeparatorSymbol = multiValueSeparatorSymbol;
    }

    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String elementName, Map addedElements, Attributes attribs)
    {
    }

    /**
     * Package-private raw read of the formulas field, null when unset; hasContent uses it to avoid
     * the lazy creation in getConditionFormulas.
     */
    CommonFieldFormatConditionFormulas internalGetConditionFormulas()
    {
        return m_ConditionFormulas;
    }

    /**
     * Defaults: suppression off, system default on, separator null (the Locale constructor sets a
     * comma instead), formulas unset.
     */
    private boolean m_EnableSuppressIfDuplicated = false;
    private boolean m_EnableSystemDefault = true;
    private String m_MultiValueSeparatorSymbol = null;
    private CommonFieldFormatConditionFormulas m_ConditionFormulas = null;
}
