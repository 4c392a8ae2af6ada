/*
 * Holds one prompt's definition (value type, permission flags, limits, pick list and current
 * values) and moves it to and from XML. Reading runs through callbacks: readElement fills the
 * simple fields from text tags, createMember builds the PickList and Values child objects, and
 * endElement, when called with an empty tag, turns a stored password back into values. Writing
 * goes through either save overload into saveContents. A password prompt keeps its value out of
 * Values: saveContents writes the first discrete value encrypted under Password, and on reading,
 * the decrypted Password text replaces the values list.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.PasswordEncryptHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Prompt implements IPrompt, IXMLSerializable
{
   private static final String NAME_TAG = "Name";
   private static final String FIELD_ID_TAG = "FieldID";
   private static final String DESCRIPTION_TAG = "Desc";
   private static final String VALUE_TYPE_TAG = "ValueType";
   private static final String NULLABLE_TAG = "Nullable";
   private static final String ALLOW_MULTI_VALUES_TAG = "AllowMultiValues";
   private static final String ALLOW_DISCRETE_VALUE_TAG = "AllowDiscreteValue";
   private static final String ALLOW_RANGE_VALUE_TAG = "AllowRangeValue";
   private static final String ALLOW_CUSTOM_VALUE_TAG = "AllowCustomValue";
   private static final String HAS_RANGE_LIMIT_TAG = "HasRangeLimit";
   private static final String MIN_TAG = "Min";
   private static final String MAX_TAG = "Max";
   private static final String EDIT_MASK_TAG = "EditMask";
   private static final String PICK_LIST_TAG = "PickList";
   private static final String VALUES_TAG = "Values";
   private static final String IS_PASSWORD_TAG = "IsPassword";
   private static final String PASSWORD_TAG = "Password";
   private static final String VALUE_REQUIRED_TAG = "ValueRequired";

   /**
    * The defaults below stand whenever the matching tag is absent from the XML, because
    * readElement only assigns fields whose tag it meets: value type string, discrete values
    * allowed, a value required, and every other flag false.
    */
   private String _name = null;
   private String _fieldID = null;
   private String _description = null;
   private ParameterValueType _valueType = ParameterValueType.string;
   private boolean _nullable = false;
   private boolean _allowMultipleValues = false;
   private boolean _allowDiscreteValue = true;
   private boolean _allowRangeValue = false;
   private boolean _allowCustomValue = false;
   private boolean _hasRangeLimit = false;
   private boolean _valueRequired = true;
   private String _min = null;
   private String _max = null;
   private String _editMask = null;
   private IPromptPickList _pickList = null;
   private IValues _values = null;
   private boolean _isPassword = false;
   /**
    * Transient plaintext: set from the Password tag when read, moved into _values and cleared by
    * endElement, and refilled from the first value by saveContents.
    */
   private String _password = null;

   public String getName()
   {
      return _name;
   }

   public void setName(String name)
   {
      _name = name;
   }

   public String getFieldID()
   {
      return _fieldID;
   }

   public void setFieldID(String fieldID)
   {
      _fieldID = fieldID;
   }

   public String getDescription()
   {
      return _description;
   }

   public void setDescription(String desc)
   {
      _description = desc;
   }

   public ParameterValueType getValueType()
   {
      return _valueType;
   }

   public void setValueType(ParameterValueType valueType)
   {
      _valueType = valueType;
   }

   public boolean getNullable()
   {
      return _nullable;
   }

   public void setNullable(boolean nullable)
   {
      _nullable = nullable;
   }

   public boolean getAllowMultipleValues()
   {
      return _allowMultipleValues;
   }

   public void setAllowMultipleValues(boolean allowMultipleValues)
   {
      _allowMultipleValues = allowMultipleValues;
   }

   public boolean getAllowDiscreteValue()
   {
      return _allowDiscreteValue;
   }

   public void setAllowDiscreteValue(boolean allowDiscreteValue)
   {
      _allowDiscreteValue = allowDiscreteValue;
   }

   public boolean getAllowRangeValue()
   {
      return _allowRangeValue;
   }

   public void setAllowRangeValue(boolean allowRangeValue)
   {
      _allowRangeValue = allowRangeValue;
   }

   public boolean getAllowCustomValue()
   {
      return _allowCustomValue;
   }

   public void setAllowCustomValue(boolean allowCustomValue)
   {
      _allowCustomValue = allowCustomValue;
   }

   public boolean getHasRangeLimit()
   {
      return _hasRangeLimit;
   }

   public void setHasRangeLimit(boolean hasRangeLimit)
   {
      _hasRangeLimit = hasRangeLimit;
   }

   public String getMin()
   {
      return _min;
   }

   public void setMin(String min)
   {
      _min = min;
   }

   public String getMax()
   {
      return _max;
   }

   public void setMax(String max)
   {
      _max = max;
   }

   public String getEditMask()
   {
      return _editMask;
   }

   public void setEditMask(String editMask)
   {
      _editMask = editMask;
   }

   public IPromptPickList getPickList()
   {
      return _pickList;
   }

   public void setPickList(IPromptPickList pickList)
   {
      _pickList = pickList;
   }

   public IValues getValues()
   {
      return _values;
   }

   public void setValues(IValues values)
   {
      _values = values;
   }

   public boolean getValueRequired()
   {
      return _valueRequired;
   }

   public void setValueRequired(boolean valueRequired)
   {
      this._valueRequired = valueRequired;
   }

   // realizing XMLSerializable
   public Object createMember(String tag, Attributes attribs, XMLSerializationContext ctx,
                               Map buffers, boolean[] retRefs)
   {
      // ClassFactory builds the child from its attributes, and it is returned to the caller
      // whatever the tag; only PickList and Values children are also kept here, so other tags
      // create an object this class does not hold.
      Object res = ClassFactory.createObject(attribs, ctx, retRefs);
      if (tag.equals(PICK_LIST_TAG))
      {
         // The cast throws ClassCastException if the created object does not implement
         // IPromptPickList.
         _pickList = (IPromptPickList)res;
      }
      else if (tag.equals(VALUES_TAG))
      {
         _values = (IValues)res;
      }
      return res;
   }

   public void endElement(String tag, Map buffers)
   {
      // Non-empty tags need no action; only the empty-tag call does the password step.
      if (tag.length() > 0)
      {
         // nothing
      }
      else
      {
         // Any Values list already read is replaced, and only when _isPassword is true; the
         // decrypted _password, even if null, becomes a single discrete value. Deferring this step
         // to here makes it work whichever order IsPassword and Password were read in.
         if (_isPassword)
         {
            _values = new Values();
            DiscreteValue v = new DiscreteValue(_password);
            _password = null;
            _values.add(v);
         }
      }
   }

   public void readElement(String tag, String val, Attributes attribs, Map buffers)
   {
      if (tag.equals(NAME_TAG))
      {
         _name = val;
      }
      else if (tag.equals(FIELD_ID_TAG))
      {
         _fieldID = val;
      }
      else if (tag.equals(DESCRIPTION_TAG))
      {
         _description = val;
      }
      else if (tag.equals(VALUE_TYPE_TAG))
      {
         // An unknown type name makes from_string throw IndexOutOfBoundsException out of this
         // method.
         _valueType = ParameterValueType.from_string(val);
      }
      else if (tag.equals(NULLABLE_TAG))
      {
         _nullable = XMLConverter.getBoolean(val);
      }
      else if (tag.equals(ALLOW_MULTI_VALUES_TAG))
      {
         _allowMultipleValues = XMLConverter.getBoolean(val);
      }
      else if (tag.equals(ALLOW_DISCRETE_VALUE_TAG))
      {
         _allowDiscreteValue = XMLConverter.getBoolean(val);
      }
      else if (tag.equals(ALLOW_RANGE_VALUE_TAG))
      {
         _allowRangeValue = XMLConverter.getBoolean(val);
      }
      else if (tag.equals(ALLOW_CUSTOM_VALUE_TAG))
      {
         _allowCustomValue = XMLConverter.getBoolean(val);
      }
      else if (tag.equals(HAS_RANGE_LIMIT_TAG))
      {
         _hasRangeLimit = XMLConverter.getBoolean(val);
      }
      else if (tag.equals(MIN_TAG))
      {
         _min = val;
      }
      else if (tag.equals(MAX_TAG))
      {
         _max = val;
      }
      else if (tag.equals(EDIT_MASK_TAG))
      {
         _editMask = val;
      }
      else if (tag.equals(IS_PASSWORD_TAG))
      {
         // This only sets the flag; the values are rebuilt later in endElement.
         _isPassword = XMLConverter.getBoolean(val);
      }
      else if (tag.equals(PASSWORD_TAG))
      {
         // Stored decrypted; the field holds plaintext until endElement moves it into _values.
         _password = PasswordEncryptHelper.decryptPassword(val);
      }
      else if (tag.equals(VALUE_REQUIRED_TAG))
      {
         _valueRequired = XMLConverter.getBoolean(val);
      }
   }

   public void startElement(String tag, Map buffers, Attributes attribs)
   {
   }

   public void save(XMLWriter xw, XMLSerializationContext ctx) throws IOException
   {
      // Top-level form: a fixed Prompt element with header attributes derived from this object's
      // class name.
      xw.writeStartElement("Prompt",
                           XMLSerializationHelper.getHeaderAttributes(
                              XMLConverter.getXMLFromClassName(this.getClass().getName())));

      saveContents(xw, ctx);
      xw.writeEndElement("Prompt");
   }

   public void save(XMLWriter xw, String name, XMLSerializationContext ctx) throws IOException
   {
      // Nested form: the caller chooses the element name. Both overloads share saveContents, so
      // the body is identical.
      xw.writeStartObjectElement(name, "2", this, ctx);
      saveContents(xw, ctx);
      xw.writeEndElement(name);
   }

   public void saveContents(XMLWriter xw, XMLSerializationContext ctx) throws IOException
   {
      xw.writeTextElement(NAME_TAG, _name, null);
      xw.writeTextElement(FIELD_ID_TAG, _fieldID, null);
      xw.writeTextElement(DESCRIPTION_TAG, _description, null);
      xw.writeEnumElement(VALUE_TYPE_TAG, _valueType, null);
      xw.writeBooleanElement(NULLABLE_TAG, _nullable, null);
      xw.writeBooleanElement(ALLOW_MULTI_VALUES_TAG, _allowMultipleValues, null);
      xw.writeBooleanElement(ALLOW_DISCRETE_VALUE_TAG, _allowDiscreteValue, null);
      xw.writeBooleanElement(ALLOW_RANGE_VALUE_TAG, _allowRangeValue, null);
      xw.writeBooleanElement(ALLOW_CUSTOM_VALUE_TAG, _allowCustomValue, null);
      xw.writeBooleanElement(HAS_RANGE_LIMIT_TAG, _hasRangeLimit, null);
      xw.writeTextElement(MIN_TAG, _min, null);
      xw.writeTextElement(MAX_TAG, _max, null);
      xw.writeTextElement(EDIT_MASK_TAG, _editMask, null);
      // The cast to IXMLSerializable throws ClassCastException for a pick list that does not
      // implement it.
      xw.writeObjectElement((IXMLSerializable)_pickList, PICK_LIST_TAG, ctx);
      // value is what gets written under Values; for a password prompt it is swapped to null, so
      // the value appears only in encrypted form under Password.
      IValues value = _values;
      // Cleared first so that a password from an earlier load or save cannot be written when the
      // list is empty or its first entry is not discrete.
      _password = null;
      // Example: with _isPassword true and values [DiscreteValue("abc")], Values is written as
      // null and Password gets encryptPassword("abc"); any entries after the first are not written
      // at all.
      if (_isPassword && _values != null)
      {
         value = null;
         if (_values.size() > 0)
         {
            Object o = _values.get(0);
            // A first entry that is not an IDiscreteValue, such as a range value, leaves _password
            // null.
            if (o instanceof IDiscreteValue)
            {
               IDiscreteValue v = (IDiscreteValue)o;
               _password = v.getValue();
            }
         }
      }
      xw.writeObjectElement((IXMLSerializable)value, VALUES_TAG, ctx);
      xw.writeBooleanElement(IS_PASSWORD_TAG, _isPassword, null);
      // Written for every prompt; for a non-password prompt, _password is null at this point.
      xw.writeTextElement(PASSWORD_TAG, PasswordEncryptHelper.encryptPassword(_password), null);
      xw.writeBooleanElement(VALUE_REQUIRED_TAG, _valueRequired, null);
   }

   public boolean getIsPassword()
   {
      return _isPassword;
   }

   /**
    * Changing this flag changes both how saveContents writes values and whether endElement
    * replaces them on the next read.
    */
   public void setIsPassword(boolean isPassword)
   {
      _isPassword = isPassword;
   }
}
