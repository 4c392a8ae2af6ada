/*
 * Holds the definition of one prompt and converts it to and from XML. The definition covers its
 * name, field ID, description and value type, its permission flags, its min, max and edit mask, an
 * optional pick list and its current values. When reading, the XML layer calls readElement for
 * text children and createMember for object children (PickList, Values), then endElement. An empty
 * element name there turns a decrypted password into the prompt's only value. When saving,
 * saveContents writes every field in a fixed order. For a password prompt it moves the first
 * discrete value out of Values into an encrypted Password element. The password field is scratch
 * state shared by these steps.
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

public class Prompt implements IPrompt, IXMLSerializable
{
   /**
    * Each tag is used both by readElement to recognise an incoming element and by saveContents to
    * name the written one. Renaming a tag changes the output and stops older XML from filling that
    * field.
    */
   private static final String NAME_TAG= "Name",
   FIELD_ID_TAG= "FieldID",
   DESC_TAG= "Desc",
   VALUE_TYPE_TAG= "ValueType",
   NULLABLE_TAG= "Nullable",
   ALLOW_MULTI_VALUES_TAG= "AllowMultiValues",
   ALLOW_DISCRETE_VALUE_TAG= "AllowDiscreteValue",
   ALLOW_RANGE_VALUE_TAG= "AllowRangeValue",
   ALLOW_CUSTOM_VALUE_TAG= "AllowCustomValue",
   HAS_RANGE_LIMIT_TAG= "HasRangeLimit",
   MIN_TAG= "Min",
   MAX_TAG= "Max",
   EDIT_MASK_TAG= "EditMask",
   PICK_LIST_TAG= "PickList",
   VALUES_TAG= "Values",
   IS_PASSWORD_TAG= "IsPassword",
   PASSWORD_TAG= "Password",
   VALUE_REQUIRED_TAG= "ValueRequired";
   private String name= null,
   fieldId= null,
   description= null;
   private ParameterValueType valueType= ParameterValueType.string;
   /**
    * These defaults apply to a newly constructed prompt and to any flag whose element is absent
    * from the XML being read. Discrete values are allowed and a value is required; every other
    * flag starts off.
    */
   private boolean nullable= false,
   allowMultipleValues= false,
   allowDiscreteValue= true,
   allowRangeValue= false,
   allowCustomValue= false,
   hasRangeLimit= false,
   valueRequired= true;
   private String min= null,
   max= null,
   editMask= null;
   private IPromptPickList pickList= null;
   private IValues values= null;
   /**
    * isPassword decides how values are persisted. password holds plain text only between
    * readElement and endElement, or between the start of saveContents and its Password element.
    */
   private boolean isPassword= false;
   private String password= null;
   public Prompt()
   {
   }
/*          IPrompt      */
   public String getName()
   {
      return this.name;
   }
   public void setName(final String value)
   {
      this.name= value;
   }
   public String getFieldID()
   {
      return this.fieldId;
   }
   public void setFieldID(final String value)
   {
      this.fieldId= value;
   }
   public String getDescription()
   {
      return this.description;
   }
   public void setDescription(final String value)
   {
      this.description= value;
   }
   public ParameterValueType getValueType()
   {
      return this.valueType;
   }
   public void setValueType(final ParameterValueType value)
   {
      this.valueType= value;
   }
   public boolean getNullable()
   {
      return this.nullable;
   }
   public void setNullable(final boolean value)
   {
      this.nullable= value;
   }
   public boolean getAllowMultipleValues()
   {
      return this.allowMultipleValues;
   }
   public void setAllowMultipleValues(final boolean value)
   {
      this.allowMultipleValues= value;
   }
   public boolean getAllowDiscreteValue()
   {
      return this.allowDiscreteValue;
   }
   public void setAllowDiscreteValue(final boolean value)
   {
      this.allowDiscreteValue= value;
   }
   public boolean getAllowRangeValue()
   {
      return this.allowRangeValue;
   }
   public void setAllowRangeValue(final boolean value)
   {
      this.allowRangeValue= value;
   }
   public boolean getAllowCustomValue()
   {
      return this.allowCustomValue;
   }
   public void setAllowCustomValue(final boolean value)
   {
      this.allowCustomValue= value;
   }
   public boolean getHasRangeLimit()
   {
      return this.hasRangeLimit;
   }
   public void setHasRangeLimit(final boolean value)
   {
      this.hasRangeLimit= value;
   }
   public String getMin()
   {
      return this.min;
   }
   public void setMin(final String value)
   {
      this.min= value;
   }
   public String getMax()
   {
      return this.max;
   }
   public void setMax(final String value)
   {
      this.max= value;
   }
   public String getEditMask()
   {
      return this.editMask;
   }
   public void setEditMask(final String value)
   {
      this.editMask= value;
   }
   public IPromptPickList getPickList()
   {
      return this.pickList;
   }
   public void setPickList(final IPromptPickList value)
   {
      this.pickList= value;
   }
   public IValues getValues()
   {
      return this.values;
   }
   public void setValues(final IValues value)
   {
      this.values= value;
   }
   public boolean getValueRequired()
   {
      return this.valueRequired;
   }
   public void setValueRequired(final boolean value)
   {
      this.valueRequired= value;
   }
/*          IXMLSerializable      */
   public void startElement(final java.lang.String s,
                            final Map map,
                            final Attributes att)
   {
   }
   /**
    * Builds the child from the element's attributes through ClassFactory and keeps it only for the
    * PickList or Values tag. The same instance is returned whatever the tag, so objects under
    * other tags are created but not held here. Each cast throws ClassCastException if the factory
    * produced a different type.
    */
   public Object createMember(final java.lang.String s,
                              final Attributes att,
                              final XMLSerializationContext xmlsc,
                              final Map map,
                              final boolean[] abool)
   {
      Object obj= ClassFactory.createObject(att,
                                            xmlsc,
                                            abool);
      if (s.equals(PICK_LIST_TAG))
      {
         this.pickList=(IPromptPickList)obj;
      }
      else if (s.equals(VALUES_TAG))
      {
         this.values=(IValues)obj;
      }
      return obj;
   }
   public void endElement(final java.lang.String s,
                          final Map map)
   {
      // Only a call with an empty element name does any work; named child elements end without
      // effect here.
      if (s.length() <= 0)
      {
         // IsPassword and Password must already have been read when this runs, and saveContents
         // writes them after Values. For a password prompt, any Values object stored by
         // createMember is replaced by a new list holding just the decrypted password.
         if (this.isPassword)
         {
            this.values= new Values();
            final IDiscreteValue dv= new DiscreteValue(this.password);
            // Cleared so the plain text lives only inside the new discrete value, and a later save
            // starts from the values rather than this field.
            this.password= null;
            this.values.add(dv);
         }
      }
   }
   public void readElement(final java.lang.String s,
                           final java.lang.String s1,
                           final Attributes att,
                           final Map map)
   {
      // Dispatches on the element name. Unrecognised names are ignored, and a repeated element
      // overwrites the earlier one.
      if (s.equals(NAME_TAG))
      {
         this.name= s1;
      }
      else if (s.equals(FIELD_ID_TAG))
      {
         this.fieldId= s1;
      }
      else if (s.equals(DESC_TAG))
      {
         this.description= s1;
      }
      else if (s.equals(VALUE_TYPE_TAG))
      {
         this.valueType= ParameterValueType.from_string(s1);
      }
      else if (s.equals(NULLABLE_TAG))
      {
         this.nullable= XMLConverter.getBoolean(s1);
      }
      else if (s.equals(ALLOW_MULTI_VALUES_TAG))
      {
         this.allowMultipleValues= XMLConverter.getBoolean(s1);
      }
      else if (s.equals(ALLOW_DISCRETE_VALUE_TAG))
      {
         this.allowDiscreteValue= XMLConverter.getBoolean(s1);
      }
      else if (s.equals(ALLOW_RANGE_VALUE_TAG))
      {
         this.allowRangeValue= XMLConverter.getBoolean(s1);
      }
      else if (s.equals(ALLOW_CUSTOM_VALUE_TAG))
      {
         this.allowCustomValue= XMLConverter.getBoolean(s1);
      }
      else if (s.equals(HAS_RANGE_LIMIT_TAG))
      {
         this.hasRangeLimit= XMLConverter.getBoolean(s1);
      }
      else if (s.equals(MIN_TAG))
      {
         this.min= s1;
      }
      else if (s.equals(MAX_TAG))
      {
         this.max= s1;
      }
      else if (s.equals(EDIT_MASK_TAG))
      {
         this.editMask= s1;
      }
      else if (s.equals(IS_PASSWORD_TAG))
      {
         this.isPassword= XMLConverter.getBoolean(s1);
      }
      else if (s.equals(PASSWORD_TAG))
      {
         // Decrypted on read so endElement can wrap the plain text in a DiscreteValue;
         // saveContents encrypts it again on the way out.
         this.password= PasswordEncryptHelper.decryptPassword(s1);
      }
      else if (s.equals(VALUE_REQUIRED_TAG))
      {
         this.valueRequired= XMLConverter.getBoolean(s1);
      }
   }
   public void save(final XMLWriter xmlw,
                    final XMLSerializationContext xmlsc) throws IOException
   {
      // Root form: always an element named Prompt, with header attributes derived from the runtime
      // class name, so a subclass writes its own class name in the header.
      xmlw.writeStartElement("Prompt",
                             XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(xmlw,
                   xmlsc);
      xmlw.writeEndElement("Prompt");
   }
   public void save(final XMLWriter xmlw,
                    final String s,
                    final XMLSerializationContext xmlsc) throws IOException
   {
      // Nested form: the caller picks the element name, as a collection does with its child tag.
      xmlw.writeStartObjectElement(s,
                                   "2",
                                   this,
                                   xmlsc);
      saveContents(xmlw,
                   xmlsc);
      xmlw.writeEndElement(s);
   }
   public void saveContents(final XMLWriter xmlw,
                            final XMLSerializationContext xmlsc) throws IOException
   {
      // The order below is the order of elements in the output. Null strings are passed through to
      // the writer unchanged.
      xmlw.writeTextElement(NAME_TAG,
                            this.name,
                            null);
      xmlw.writeTextElement(FIELD_ID_TAG,
                            this.fieldId,
                            null);
      xmlw.writeTextElement(DESC_TAG,
                            this.description,
                            null);
      xmlw.writeEnumElement(VALUE_TYPE_TAG,
                            this.valueType,
                            null);
      xmlw.writeBooleanElement(NULLABLE_TAG,
                               this.nullable,
                               null);
      xmlw.writeBooleanElement(ALLOW_MULTI_VALUES_TAG,
                               this.allowMultipleValues,
                               null);
      xmlw.writeBooleanElement(ALLOW_DISCRETE_VALUE_TAG,
                               this.allowDiscreteValue,
                               null);
      xmlw.writeBooleanElement(ALLOW_RANGE_VALUE_TAG,
                               this.allowRangeValue,
                               null);
      xmlw.writeBooleanElement(ALLOW_CUSTOM_VALUE_TAG,
                               this.allowCustomValue,
                               null);
      xmlw.writeBooleanElement(HAS_RANGE_LIMIT_TAG,
                               this.hasRangeLimit,
                               null);
      xmlw.writeTextElement(MIN_TAG,
                            this.min,
                            null);
      xmlw.writeTextElement(MAX_TAG,
                            this.max,
                            null);
      xmlw.writeTextElement(EDIT_MASK_TAG,
                            this.editMask,
                            null);
      xmlw.writeObjectElement((IXMLSerializable)this.pickList,
                              PICK_LIST_TAG,
                              xmlsc);
      IValues localValues= this.values;
      // Reset first so a password left from an earlier save or read is never written for a
      // non-password prompt.
      this.password= null;
      // Example: a password prompt whose values hold one DiscreteValue "abc" writes no value list.
      // It writes "abc" encrypted in Password instead. If values is empty, or its first entry is
      // not an IDiscreteValue, password stays null. After the call this.password keeps whatever
      // value was written.
      if (this.isPassword)
      {
         if(this.values!=null) {
            localValues= null;
            // this is a password; values either contains:
            // * nothing (no value has been provided)
            // or
            // * an IDiscreteValue object holding the password
            if (this.values.size() > 0)
            {
               final Object o= this.values.get(0);
               if (o instanceof IDiscreteValue)
               {
                  final IDiscreteValue dv=(IDiscreteValue)o;
                  this.password= dv.getValue();
               }
            }
         }
      }
      // For password prompts localValues is null here, so the value leaves only through the
      // Password element.
      xmlw.writeObjectElement((IXMLSerializable)localValues,
                              VALUES_TAG,
                              xmlsc);
      xmlw.writeBooleanElement(IS_PASSWORD_TAG,
                               this.isPassword,
                               null);
      xmlw.writeTextElement(PASSWORD_TAG,
                            PasswordEncryptHelper.encryptPassword(this.password),
                            null);
      xmlw.writeBooleanElement(VALUE_REQUIRED_TAG,
                               this.valueRequired,
                               null);
   }

   public boolean getIsPassword()
   {
      return this.isPassword;
   }

   /**
    * Only flips the flag; values are moved into the Password element at the next save, not here.
    */
   public void setIsPassword(boolean val)
   {
      this.isPassword= val;
   }

}
