/*
 * Provides the shared state and behavior of a report field: name, description, heading text, value
 * type, length and an attribute property bag, plus XML reading and writing, copying, comparison
 * and choice of display name. Name, description and heading text change through the controllable
 * mixin's makeChange. setType and setLength refuse changes outright while an enabled controller is
 * attached. readElement and createMember rebuild the state from XML by assigning fields directly,
 * and saveContents writes it back in a fixed order. getDisplayName builds on getShortName and
 * getLongName, which subclasses can override.
 */
package com.dranetor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

public abstract class Field
   implements IControllable, IXMLSerializable, IField, IClone
{
   public Field()
   {
   }
   
   public ControllableMixin getControllableMixin()
   {
      return controllableMixin;
   }
   /**
    * Created with this field as its owner; the name, description and heading setters route their
    * changes through it.
    */
   final protected ControllableMixin controllableMixin = new ControllableMixin(this);
   
   public Object createMember(java.lang.String name,
      org.xml.sax.Attributes attributes,
      XMLSerializationContext
      serializationContext,
      java.util.Map unknownAttributes,
      boolean[] hasNullID)
   {
      // Only the Attributes element is kept, as the attribute bag; objects for other element names
      // are built and returned but not stored.
      Object result = ClassFactory.createObject(attributes, serializationContext, hasNullID);
      if (name.equals(attributesTag))
      {
         attributeBag = (PropertyBag)result;
      }
      return result;
   }
   
   public void endElement(java.lang.String name,
      java.util.Map unknownAttributes)
   {
   }
   
   /**
    * Fields are assigned directly here, bypassing the setters, so no controller check or
    * makeChange applies while reading. Length text goes through XMLConverter.getInt and type text
    * through FieldValueType.from_string.
    */
   public void readElement(java.lang.String name,
      java.lang.String content,
      org.xml.sax.Attributes attributes,
      java.util.Map unknownAttributes)
   {
      if (name.equals(nameName))
      {
         
            this.name = content;
         
      }
      else if (name.equals(descriptionName))
      {
         description = content;
      }
      else if (name.equals(typeName))
      {
         type = FieldValueType.from_string(content);
      }
      else if (name.equals(lengthName))
      {
         length = XMLConverter.getInt(content);
      }
      else if (name.equals(headingName))
      {
         headingText = content;
      }
   }
   
   /**
    * Neither save overload writes an enclosing element, and the tag argument is not used; only the
    * contents go into whatever element the caller has open.
    */
   public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws java.io.IOException
   {
      saveContents(writer, serializationContext);
   }
   
   public void save(XMLWriter writer,  String tag, XMLSerializationContext serializationContext) throws java.io.IOException
   {
      saveContents(writer, serializationContext);
   }
   
   /**
    * attributeBag is passed as the raw field, so a bag that was never created is written as null
    * rather than as an empty bag.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws java.io.IOException
   {
      writer.writeTextElement(nameName, name, null);
      writer.writeTextElement(descriptionName, description, null);
      writer.writeEnumElement(typeName, type, null);
      writer.writeIntElement(lengthName, length, null);
      writer.writeTextElement(headingName, headingText, null);
      writer.writeObjectElement(attributeBag, attributesTag, serializationContext);
   }
   
   public void startElement(java.lang.String name,
      java.util.Map unknownAttributes,
      org.xml.sax.Attributes attributes)
   {
   }
   
   public Object clone(boolean deep)
   {
      return null;
   }
   
   /**
    * Values go through the target's setters, so a target with an enabled controller makes
    * setLength throw UnsupportedOperationException before anything else is copied. The attribute
    * bag is handled only for Field targets. With deep set and a bag present, the bag is cloned;
    * otherwise the same bag, or null, is shared.
    */
   public void copyTo(Object obj, boolean deep)
   {
      if (obj == null)
      {
         throw new NullPointerException();
      }
      if (!(obj instanceof IField))
      {
         throw new java.lang.ClassCastException();
      }
      IField target = (IField)obj;
      target.setLength(this.length);
      target.setName(this.name);
      target.setDescription(this.description);
      target.setHeadingText(this.headingText);
      target.setType(this.getType());
      
      if (target instanceof Field)
      {
         if (this.attributeBag != null && deep)
         {
            ((Field)target).setAttributes((PropertyBag)this.attributeBag.clone(deep));
         }
         else
         {
            ((Field)target).setAttributes(this.attributeBag);
         }
      }
   }
   
   public boolean hasContent(Object objectTarget)
   {
     if (objectTarget == null)
     {
        return false;
     }

     if (!(objectTarget instanceof IField))
     {
        return false;
     }

     IField target = (IField)objectTarget;

     if (this.type != target.getType())
     {
        return false;
     }

     // Length is skipped when the target is a formula field, so two fields that differ only in
     // length still match in that case.
     if (target.getKind() != FieldKind.formulaField)
     {
        if (this.length != target.getLength())
        {
           return false;
        }
     }

     // Names match ignoring case, for example Sales and SALES, while description and heading text
     // must match exactly.
     if (! CloneUtil.equalStringsIgnoreCase (name, target.getName()) )
     {
        return false;
     }
     if ( ! CloneUtil.equalStrings(description, target.getDescription()) )
     {
        return false;
     }
     if ( ! CloneUtil.equalStrings(headingText, target.getHeadingText()) )
     {
        return false;
     }
     // Attributes are compared only against another Field; getAttributes creates empty bags on
     // both sides if they were null.
     if ( (target instanceof Field) && !CloneUtil.hasContent(this.getAttributes(), ((Field)target).getAttributes()))
     {
        return false;
     }
     return true;
  }

   protected String name = null;
   public String getName()
   {
      return name;
   }
   public void setName(final String value){
      controllableMixin.makeChange(new IChange() {
         public void run() {
            name = value;
         }
      });
   }


   /**
    * Returns an empty string instead of null and ignores the locale. getLongName, getFormulaForm
    * and getDisplayName all go through this method.
    */
   public String getShortName( java.util.Locale locale) {
	  return (name == null) ? "" : name;
   }

   public String getLongName( java.util.Locale locale)
   {
		return this.getShortName( locale);
   }
   
   /**
    * Wraps the long name in braces, so a field named Sales gives {Sales}; the builder's capacity
    * adds 2 for the braces. The long name is requested with a null locale, which any override of
    * getLongName receives.
    */
   public String getFormulaForm() {
       String longName = getLongName(null);

       StringBuilder stringBuilder = new StringBuilder(longName.length() + 2);
       stringBuilder.append('{').append(longName).append('}');
       return stringBuilder.toString();
   }
   
   /**
    * Chooses the text by the display type's int code. fieldName reads the name field directly,
    * while shortName and longName go through the overridable getters. Description and heading text
    * fall back to the short name when null or empty, so an empty description on a field named
    * Sales gives Sales. A code without a case gives null, and a null displayType throws
    * NullPointerException.
    */
   public String getDisplayName( FieldDisplayNameType displayType, 
                                 java.util.Locale locale){
      switch(displayType.value()){
      
         case FieldDisplayNameType._fieldName:
            return (name == null) ? "" : name; 
         case FieldDisplayNameType._shortName:
            return getShortName( locale);
         case FieldDisplayNameType._longName:
            return getLongName( locale);
         case FieldDisplayNameType._description:{
            String desc = getDescription();
            if( desc == null || desc.length() == 0 )
               desc = getShortName( locale);
            return desc;
            }
         case FieldDisplayNameType._formulaName:
            return getFormulaForm();
         case FieldDisplayNameType._headingText: {
            String heading = getHeadingText();
            if( heading == null || heading.length() == 0 )
               heading = getShortName( locale);
            return heading;
            }
      }         
      return null;
   }
   FieldValueType type = FieldValueType.unknownField;
   public FieldValueType getType()
   {
      return type;
   }
   /**
    * Rejects null with IllegalArgumentException and rejects any change while an enabled controller
    * is attached. Unlike setName, the change does not go through makeChange.
    */
   public void setType(FieldValueType value)
   {
      if (value == null){
         throw new IllegalArgumentException();
      }
      if (ControllableHelper.hasEnabledController(this)){
         throw new UnsupportedOperationException();
      }
      type = value;
   }

   public boolean getIsRecurring()
   {
      return false;
   }
   
   public boolean getIsPrintTime()
   {
      return false;
   }
   

   int length = 0;
   public int getLength()
   {
      return length;
   }
   /**
    * Same controller check as setType. There is no range check, so any int, including a negative
    * one, is stored.
    */
   public void setLength(int value)
   {
      if (ControllableHelper.hasEnabledController(this)){
         throw new UnsupportedOperationException();
      }
      length = value;
   }
   
   
   private String description = null;
   public String getDescription()
   {
      return description;
   }
   public void setDescription(final String value){
      controllableMixin.makeChange(new IChange() {
         public void run() {
            description = value;
         }
      });
   }
   
   
   private String headingText = null;
   public String getHeadingText()
   {
      return headingText;
   }
   public void setHeadingText(final String value){
      controllableMixin.makeChange(new IChange() {
         public void run() {
            headingText = value;
         }
      });
   }


   /**
    * Creates and keeps an empty bag on first access, so this never returns null, even after
    * setAttributes(null).
    */
   public PropertyBag getAttributes()
   {
      if ( attributeBag == null)
    	   attributeBag = new PropertyBag();
      return attributeBag;
   }
   public void setAttributes(PropertyBag value)
   {
      attributeBag = value;
   }
   private PropertyBag attributeBag = null;

   
   /**
    * Element names shared by readElement and saveContents, so reading and writing use the same
    * tags.
    */
   private final static String nameName = "Name";
   private final static String descriptionName = "Description";
   private final static String typeName = "Type";
   private final static String lengthName = "Length";
   private final static String headingName = "HeadingText";

   private final static String attributesTag = "Attributes";
   
}
