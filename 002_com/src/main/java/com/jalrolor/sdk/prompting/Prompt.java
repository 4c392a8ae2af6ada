/*
 * Holds the settings of one parameter prompt and converts them to and from XML through the
 * IXMLSerializable callbacks. Those settings are the name, field id, value type, flags for which
 * kinds of values are allowed, range limits, edit mask, pick list and current values. On load,
 * createMember stores the pick list and values objects, readElement fills the scalar fields by tag
 * name, and endElement rebuilds a password prompt's values from the decrypted password. On save,
 * both save overloads wrap saveContents, which writes the fields in a fixed order. For a password
 * prompt it writes an encrypted Password element in place of the plain values. The m_password
 * field carries the password between readElement and endElement, and between picking the value and
 * writing it.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 *  Implements IPrompt interface
 */
public class Prompt implements IPrompt, IXMLSerializable
{
    /**
     * Tag names used both when reading and when writing, so renaming one changes the XML this
     * class produces and also stops it from matching XML already written with the old name.
     */
    private static final String XML_PROMPT_NAME = "Name";
    private static final String XML_PROMPT_FIELDID = "FieldID";
    private static final String XML_PROMPT_DESC = "Desc";
    private static final String XML_PROMPT_VALUETYPE = "ValueType";
    private static final String XML_PROMPT_NULLABLE = "Nullable";
    private static final String XML_PROMPT_ALLOWMULTIPLEVALUES = "AllowMultiValues";
    private static final String XML_PROMPT_ALLOWDISCRETEVALUE = "AllowDiscreteValue";
    private static final String XML_PROMPT_ALLOWRANGEVALUE = "AllowRangeValue";
    private static final String XML_PROMPT_ALLOWCUSTOMVALUE = "AllowCustomValue";
    private static final String XML_PROMPT_HASRANGELIMIT = "HasRangeLimit";
    private static final String XML_PROMPT_MIN = "Min";
    private static final String XML_PROMPT_MAX = "Max";
    private static final String XML_PROMPT_EDITMASK = "EditMask";
    private static final String XML_PROMPT_PICKLIST = "PickList";
    private static final String XML_PROMPT_VALUES = "Values";
    private static final String XML_PROMPT_ISPASSWORD = "IsPassword";
    private static final String XML_PROMPT_PASSWORD = "Password";
    private static final String XML_PROMPT_VALUEREQUIRED = "ValueRequired";


    private String m_name = null;
    private String m_fieldID = null;
    private String m_description = null;
    /**
     * Defaults apply whenever a tag is absent on load: the value type is string, discrete values
     * are allowed, a value is required, and every other flag is false.
     */
    private ParameterValueType m_valueType = ParameterValueType.string;
    private boolean m_nullable = false;
    private boolean m_allowMultipleValues = false;
    private boolean m_allowDiscreteValue = true;
    private boolean m_allowRangeValue = false;
    private boolean m_allowCustomValue = false;
    private boolean m_hasRangeLimit = false;
    private boolean m_valueRequired = true;

    /**
     * Range limits stay as raw strings whatever the value type is, and nothing in this class
     * parses or compares them.
     */
    private String m_min = null;
    private String m_max = null;

    private String  m_editMask = null;
    private IPromptPickList m_pickList = null;
    private IValues m_values = null;

    private boolean m_isPassword = false;
    /**
     * Holds the plain-text password only for a short time: after a load it is moved into m_values
     * and cleared, and during a save it holds the value about to be encrypted.
     */
    private String m_password = null;

    public Prompt()
    {
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String value)
    {
        m_name = value;
    }

    public String getFieldID()
    {
        return m_fieldID;
    }

    public void setFieldID(String value)
    {
        m_fieldID = value;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String value)
    {
        m_description = value;
    }

    public ParameterValueType getValueType()
    {
        return m_valueType;
    }

    public void setValueType(ParameterValueType value)
    {
        m_valueType = value;
    }

    public boolean getNullable()
    {
        return m_nullable;
    }

    public void setNullable(boolean value)
    {
        m_nullable = value;
    }

    public boolean getAllowMultipleValues()
    {
        return m_allowMultipleValues;
    }

    public void setAllowMultipleValues(boolean value)
    {
        m_allowMultipleValues = value;
    }

    public boolean getAllowDiscreteValue()
    {
        return m_allowDiscreteValue;
    }

    public void setAllowDiscreteValue(boolean value)
    {
        m_allowDiscreteValue = value;
    }

    public boolean getAllowRangeValue()
    {
        return m_allowRangeValue;
    }

    public void setAllowRangeValue(boolean value)
    {
        m_allowRangeValue = value;
    }

    public boolean getAllowCustomValue()
    {
        return m_allowCustomValue;
    }

    public void setAllowCustomValue(boolean value)
    {
        m_allowCustomValue = value;
    }

    public boolean getHasRangeLimit()
    {
        return m_hasRangeLimit;
    }

    public void setHasRangeLimit(boolean value)
    {
        m_hasRangeLimit = value;
    }

    public String getMin()
    {
        return m_min;
    }

    public void setMin(String value)
    {
        m_min = value;
    }

    public String getMax()
    {
        return m_max;
    }

    public void setMax(String value)
    {
        m_max = value;
    }

    public String getEditMask()
    {
        return m_editMask;
    }

    public void setEditMask(String value)
    {
        m_editMask = value;
    }

    public IPromptPickList getPickList()
    {
        return m_pickList;
    }

    public void setPickList(IPromptPickList values)
    {
        m_pickList = values;
    }

    public IValues getValues()
    {
        return m_values;
    }

    public void setValues(IValues values)
    {
        m_values = values;
    }

    public boolean getValueRequired()
    {
        return m_valueRequired;
    }

    public void setValueRequired(boolean valueRequired)
    {
        this.m_valueRequired = valueRequired;
    }

    /*
     *   IXMLSerializable interfaces
     */

    public Object createMember(String localName, Attributes sx, XMLSerializationContext context, Map namespaceTable, boolean[] continueDeserialize)
    {
        // The factory builds whatever type the element's attributes name. The result is stored
        // only for the PickList and Values tags and is still returned for every other tag so that
        // the parser can go on into it. A null result simply leaves the field null.
        Object objResult = ClassFactory.createObject(sx, context, continueDeserialize);

        if (localName.equals(XML_PROMPT_PICKLIST))
        {
            m_pickList = (IPromptPickList) objResult;
        } else if (localName.equals(XML_PROMPT_VALUES))
        {
            m_values = (IValues) objResult;
        }

        return objResult;
    }

    public void startElement(String localName, Map namespaceTable, Attributes sx)
    {
    }

    public void readElement(String localName, String value, Attributes sx, Map namespaceTable)
    {
        if (localName.equals(XML_PROMPT_NAME))
        {
            m_name = value;
        }
        else if (localName.equals(XML_PROMPT_FIELDID))
        {
            m_fieldID = value;
        }
        else if (localName.equals(XML_PROMPT_DESC))
        {
            m_description = value;
        }
        else if (localName.equals(XML_PROMPT_VALUETYPE))
        {
            // The text is turned into an enum constant by the enum's own from_string, so unknown
            // text is handled however that method handles it.
            m_valueType = ParameterValueType.from_string(value);
        }
        else if (localName.equals(XML_PROMPT_NULLABLE))
        {
            m_nullable = XMLConverter.getBoolean(value);
        }
        else if (localName.equals(XML_PROMPT_ALLOWMULTIPLEVALUES))
        {
            m_allowMultipleValues = XMLConverter.getBoolean(value);
        }
        else if (localName.equals(XML_PROMPT_ALLOWDISCRETEVALUE))
        {
            m_allowDiscreteValue = XMLConverter.getBoolean(value);
        }
        else if (localName.equals(XML_PROMPT_ALLOWRANGEVALUE))
        {
            m_allowRangeValue = XMLConverter.getBoolean(value);
        }
        else if (localName.equals(XML_PROMPT_ALLOWCUSTOMVALUE))
        {
            m_allowCustomValue = XMLConverter.getBoolean(value);
        }
        else if (localName.equals(XML_PROMPT_HASRANGELIMIT))
        {
            m_hasRangeLimit = XMLConverter.getBoolean(value);
        }
        else if (localName.equals(XML_PROMPT_MIN))
        {
            m_min = value;
        }
        else if (localName.equals(XML_PROMPT_MAX))
        {
            m_max = value;
        }
        else if (localName.equals(XML_PROMPT_EDITMASK))
        {
            m_editMask = value;
        }
        else if (localName.equals(XML_PROMPT_ISPASSWORD))
        {
            m_isPassword = XMLConverter.getBoolean(value);
        }
        else if (localName.equals(XML_PROMPT_PASSWORD))
        {
            // The Password element holds encrypted text, so it is decrypted here and kept in plain
            // text until endElement moves it into the values.
            m_password = PasswordEncryptHelper.decryptPassword(value);
        }
        else if (localName.equals(XML_PROMPT_VALUEREQUIRED))
        {
            m_valueRequired = XMLConverter.getBoolean(value);
        }
    }

    public void endElement(String localName, Map namespaceTable)
    {

        // Runs only when the ending element has an empty local name and IsPassword was read as
        // true. It then replaces any Values read earlier with a new collection holding one
        // DiscreteValue made from the decrypted password, and clears m_password. For example, a
        // prompt with IsPassword true and a Password element that decrypts to "abc" loads with
        // values ["abc"].
        if (localName.length() <= 0 && m_isPassword)
        {
            m_values = new Values();
            DiscreteValue value = new DiscreteValue(m_password);
            m_password = null;
            m_values.add(value);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("Prompt", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, context);

        writer.writeEndElement("Prompt");
    }

    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(localName, "2", this, context);

        saveContents(writer, context);

        writer.writeEndElement(localName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // A local copy is written out, so the password branch can hide the values from the output
        // without changing m_values.
        IValues values = m_values;
        writer.writeTextElement(XML_PROMPT_NAME, m_name, null);
        writer.writeTextElement(XML_PROMPT_FIELDID, m_fieldID, null);
        writer.writeTextElement(XML_PROMPT_DESC, m_description, null);
        writer.writeEnumElement(XML_PROMPT_VALUETYPE, m_valueType, null);
        writer.writeBooleanElement(XML_PROMPT_NULLABLE, m_nullable, null);
        writer.writeBooleanElement(XML_PROMPT_ALLOWMULTIPLEVALUES, m_allowMultipleValues, null);
        writer.writeBooleanElement(XML_PROMPT_ALLOWDISCRETEVALUE, m_allowDiscreteValue, null);
        writer.writeBooleanElement(XML_PROMPT_ALLOWRANGEVALUE, m_allowRangeValue, null);
        writer.writeBooleanElement(XML_PROMPT_ALLOWCUSTOMVALUE, m_allowCustomValue, null);
        writer.writeBooleanElement(XML_PROMPT_HASRANGELIMIT, m_hasRangeLimit, null);
        writer.writeTextElement(XML_PROMPT_MIN, m_min, null);
        writer.writeTextElement(XML_PROMPT_MAX, m_max, null);
        writer.writeTextElement(XML_PROMPT_EDITMASK, m_editMask, null);
        writer.writeObjectElement((IXMLSerializable) m_pickList, XML_PROMPT_PICKLIST, context);

        // Cleared first so that a password left from an earlier save or load is not written again
        // when the values are null, empty or not discrete.
        m_password = null;
        // a password prompt writes its first discrete value encrypted instead of the plain values
        if(m_isPassword && m_values != null)
        {
            // Password prompts never write their values collection, even when it is empty or its
            // first item is not a discrete value; the Values element then gets a null object.
            values = null;
            if( m_values.size() > 0)
            {
                // Only the first value is used. For example, with values ["abc", "def"] only "abc"
                // is carried over to the Password element, and "def" is not written anywhere.
                Object obj = m_values.get(0);
                if( obj instanceof IDiscreteValue )
                {
                    m_password = ((IDiscreteValue)obj).getValue();
                }
            }
        }

        writer.writeObjectElement((IXMLSerializable) values, XML_PROMPT_VALUES, context);
        writer.writeBooleanElement(XML_PROMPT_ISPASSWORD, m_isPassword, null);
        // The password is encrypted at write time. For a prompt that is not a password prompt,
        // m_password is null here because it was cleared above.
        writer.writeTextElement(XML_PROMPT_PASSWORD, PasswordEncryptHelper.encryptPassword(m_password), null);
        writer.writeBooleanElement(XML_PROMPT_VALUEREQUIRED, m_valueRequired, null);
    }

    public boolean getIsPassword()
    {
        return m_isPassword;
    }

    public void setIsPassword(boolean mIsPassword)
    {
        m_isPassword = mIsPassword;
    }
}
