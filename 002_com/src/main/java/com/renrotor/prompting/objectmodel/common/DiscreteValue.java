/*
 * Models one prompt value that is an ordinary string value with optional display text, an explicit
 * Null, or All, plus a flag for membership values. Instances come only from the two static
 * factories, and setValue, setIsAll and setIsNull keep the three states apart by clearing the
 * fields the other states use. hasContent drives equals and matches any IDiscreteValue field by
 * field. saveContents writes five child elements that readElement reads back one at a time, and
 * both save overloads wrap that same body in different start elements.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DiscreteValue
    implements IDiscreteValue
{
    public static DiscreteValue createDiscreteValue()
    {
        return new DiscreteValue();
    }

    /**
     * Exactly one of the states is in force after any setter: Null (value null), All (value and
     * display null, Null false), or a plain value (both flags false).
     */
    private boolean m_isNull;
    private boolean m_isAll;
    private boolean m_isMember;
    private String m_value;
    private String m_displayValue;

    /**
     * Starts in the Null state with every other field cleared; clone relies on this and then
     * overwrites every field through copyTo.
     */
    private DiscreteValue()
    {
        m_isAll = false;
        m_isNull = true;
        m_isMember = false;
        m_value = null;
        m_displayValue = null;
    }

    public static DiscreteValue createDiscreteValue(String value, String displayValue, boolean isMember)
    {
        return new DiscreteValue(value, displayValue, isMember);
    }

    /**
     * A null value gives a Null object that still keeps the given display text and member flag.
     * Example: ("US", "United States", false) gives Null false, All false.
     */
    private DiscreteValue(String value, String displayValue, boolean isMember)
    {
        setValue(value);
        m_displayValue = displayValue;
        m_isAll = false;
        if (value != null)
        {
            m_isNull = false;
        }
        else
        {
            m_isNull = true;
        }
        m_isMember = isMember;
    }

    public boolean getIsAll()
    {
        return m_isAll;
    }
    /**
     * Clears the value and display text, so later setting a plain value leaves the display text
     * null. Example: after setIsAll, setValue("CA") gives All false, Null false, display null.
     */
    public void setIsAll()
    {
        if (m_isAll)
        {
            return;
        }
        m_isAll = true;
        m_value = null;
        m_displayValue = null;
        m_isNull = false;
    }
    public boolean getIsNull()
    {
        return m_isNull;
    }
    /**
     * Returns early when already Null, so the call leaves the member flag and other fields
     * untouched in every case.
     */
    public void setIsNull()
    {
        if (m_isNull)
        {
            return ;
        }
        m_isNull = true;
        m_value = null;
        m_displayValue = null;
        m_isAll = false;
    }

    public boolean getIsMember()
    {
        return m_isMember;
    }

    public String getValue()
    {
        return m_value;
    }
    /**
     * Setting a value always clears All. A null value turns on Null, and a non-null value turns
     * Null off. The display value is not touched.
     */
    public void setValue(String value)
    {
        m_value = value;
        m_isAll = false;
        if (value == null)
        {
            m_isNull = true;
        }
        else
        {
            m_isNull = false;
        }
    }

    /**
     * The boolean is never read: every field is a boolean or an immutable String, so deep and
     * shallow copies come out the same. Passing null or an object of any other class throws.
     */
    public void copyTo(Object dest, boolean arg2)
    {
        if (dest == null)
        {
            throw new NullPointerException();
        }

        if (!(dest instanceof DiscreteValue))
        {
            throw new ClassCastException();
        }
        DiscreteValue destObj = (DiscreteValue)dest;
        destObj.m_isAll = m_isAll;
        destObj.m_isNull = m_isNull;
        destObj.m_isMember = m_isMember;
        destObj.m_value = m_value;
        destObj.m_displayValue = m_displayValue;
    }

    /**
     * Compares against any IDiscreteValue, not only this class. A string field that is null here
     * matches only a null string on the other side.
     */
    public boolean hasContent(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof IDiscreteValue))
        {
            return false;
        }
        IDiscreteValue objVal = (IDiscreteValue)obj;
        if (m_isNull != objVal.getIsNull())
        {
            return false;
        }
        if (m_isAll != objVal.getIsAll())
        {
            return false;
        }
        if (m_isMember != objVal.getIsMember())
        {
            return false;
        }
        // Null-aware string comparison: a null on this side matches only a null from the other
        // object; otherwise String.equals decides.
        if (m_value == null ? objVal.getValue() != null : m_value.equals(objVal.getValue()) == false)
        {
            return false;
        }
        if (m_displayValue == null ? objVal.getDisplayValue() != null : m_displayValue.equals(objVal.getDisplayValue()) == false)
        {
            return false;
        }
        return true;
    }

    public boolean equals(Object obj)
    {
        return hasContent(obj);
    }

    /**
     * Uses the same fields as equals, so equal objects hash the same.
     */
    public int hashCode()
    {
        final int HASH_INITVAL = 17;
        int hash = HASH_INITVAL;
        final int HASH_MULTIPLIER = 37;

        // Each flag adds 0 when true and 1 when false. Example: the default Null object gives
        // 17*37+0=629, then 23274, 861139, 31862143, and 1178899291 with both strings null.
        hash = (hash * HASH_MULTIPLIER) + (m_isNull ? 0 : 1);
        hash = (hash * HASH_MULTIPLIER) + (m_isAll ? 0 : 1);
        hash = (hash * HASH_MULTIPLIER) + (m_isMember ? 0 : 1);
        hash = (hash * HASH_MULTIPLIER) + (m_value == null ? 0 : m_value.hashCode());
        hash = (hash * HASH_MULTIPLIER) + (m_displayValue == null ? 0 : m_displayValue.hashCode());

        return hash;
    }

    public static final String XML_VALUE_ISNULL = "IsNull";
    public static final String XML_DISCRETEVALUE_ISALL = "IsAll";
    public static final String XML_VALUE_ISMEMBER = "IsMember";
    public static final String XML_DISCRETEVALUE_VALUE = "Value";
    public static final String XML_DISCRETEVALUE_DISPLAYVALUE = "DisplayValue";

    public Object createMember(String localName, org.xml.sax.Attributes attributes,
            XMLSerializationContext serialCtx, Map props, boolean[] isFrame)
    {
        // DiscreteValue contains no members
        return null;
    }

    public void endElement(String localName, Map props)
    {
    }

    /**
     * Each element sets its field directly, not through the setters, so flags are restored exactly
     * as saved whatever order the elements arrive in. Unknown element names are ignored.
     */
    public void readElement(String localName, String content, org.xml.sax.Attributes attributes, Map props)
    {
        if (localName.equals(XML_VALUE_ISNULL))
        {
            m_isNull = XMLConverter.getBooleanValue(content);
        }
        else if (localName.equals(XML_DISCRETEVALUE_VALUE))
        {
            m_value = content;
        }
        else if (localName.equals(XML_DISCRETEVALUE_ISALL))
        {
            m_isAll = XMLConverter.getBooleanValue(content);
        }
        else if (localName.equals(XML_VALUE_ISMEMBER))
        {
            m_isMember= XMLConverter.getBooleanValue(content);
        }
        else if (localName.equals(XML_DISCRETEVALUE_DISPLAYVALUE))
        {
            m_displayValue = content;
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext serialCtx)
        throws IOException
    {
        // Save full type here; no slide or version
        String fullTypeName = XMLConverter.getXMLFromClassName(getClass().getName());
        // Writes an element named after the full class name with the shared header attributes, for
        // a value saved as a top-level object.
        writer.writeStartElement(fullTypeName, SerializationHelper.getHeaderAttributes(fullTypeName));
        saveContents(writer, serialCtx);
        writer.writeEndElement(fullTypeName);
    }

    public void save(XMLWriter writer, String tag, XMLSerializationContext serialCtx)
        throws IOException
    {
        String version = "2";
        // Writes an element with the caller's tag, a fixed version "2" and this object's type
        // information, for a value nested inside another object.
        writer.writeStartObjectElement(tag, version, this, serialCtx);
        saveContents(writer, serialCtx);
        writer.writeEndElement(tag);
    }

    /**
     * Writes the three flags before the two strings; readElement matches by name, so this order is
     * not needed for reading.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext serialCtx)
        throws IOException
    {
        writer.writeBooleanElement(XML_VALUE_ISNULL, m_isNull, null);
        writer.writeBooleanElement(XML_DISCRETEVALUE_ISALL, m_isAll, null);
        writer.writeBooleanElement(XML_VALUE_ISMEMBER, m_isMember, null);
        writer.writeTextElement(XML_DISCRETEVALUE_VALUE, m_value, null);
        writer.writeTextElement(XML_DISCRETEVALUE_DISPLAYVALUE, m_displayValue, null);
   }

    public void startElement(String localName, Map props, org.xml.sax.Attributes attributes)
    {
    }

    public Object clone(boolean arg0)
    {
        DiscreteValue destObj = new DiscreteValue();
        copyTo(destObj, arg0);
        return destObj;
    }

    public String getDisplayValue()
    {
        return m_displayValue;
    }

}
