/*
 * Holds the definition of one LOV: a name, a main field, optional sibling fields, a sort order, a
 * compare type, its own UUID, dependent UUIDs, extra text and the tag it saves under. It also
 * moves that state to and from XML through serialization callbacks. On read, createMember builds
 * child field objects through ClassFactory and stores them by tag, while readElement parses plain
 * text elements into the other fields. saveContents writes the same tag names that those two
 * callbacks look for. copyTo and clone copy the state shallowly or deeply, and hasContent compares
 * two objects field by field.
 */
package com.renrotor.lov;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVObject implements ILOVObject
{
   /**
    * This name is used twice: as the default start tag in save(writer, context) and as the text
    * element that stores lovTag.
    */
   private static final String LOV_TAG_NAME = "LOV";
   
   private static final String NAME_TAG = "Name";
   private static final String LOV_FIELD_TAG = "LOVField";
   private static final String SIBLING_FIELDS_TAG = "LOVSiblingFields";
   private static final String SORT_ORDER_TAG = "SortOrder";
   private static final String COMPARE_TYPE_TAG = "CompareType";
   private static final String CUID_TAG = "cuid";
   private static final String DEPENDENT_CUIDS_TAG = "Dependent_cuids";
   private static final String ADDITIONAL_INFO_TAG = "AdditionalInfo";
   
   protected String name = "";
   protected ILOVField lovField = null;
   protected ClonableList<ILOVField> siblingFields = null;
   protected SortOrder sortOrder = SortOrder.Ascending;
   protected FilterType compareType = FilterType.EQUAL_TO;
   /**
    * Each new instance gets a fresh random ID, which readElement replaces when it reads a cuid
    * element.
    */
   protected UUID cuid = UUID.randomUUID();
   /**
    * Stays null until a Dependent_cuids element is read or a list is set; while null, saveContents
    * writes no Dependent_cuids elements.
    */
   protected ClonableList<UUID> dependentCuids = null;
   protected String additionalInfo = "";
   /**
    * Element name used by save(writer, context); it is itself saved as the text of an LOV element,
    * so a changed tag is read back by readElement.
    */
   protected String lovTag = LOV_TAG_NAME;
   
   public LOVObject()
   {
      
   }
   
   @Override
   public String getName()
   {
      return name;
   }
   
   public void setName(String name)
   {
      this.name = name;
   }
   
   @Override
   public ILOVField getField()
   {
      return lovField;
   }
   
   public void setLOVField(ILOVField lovField)
   {
      this.lovField = lovField;
   }
   
   /**
    * Returns the stored list itself, which is null when no sibling field has been read or set.
    */
   @Override
   public ClonableList<ILOVField> getFields()
   {
      return siblingFields;
   }
   
   public void setSiblingFields(ClonableList<ILOVField> siblingFields)
   {
      this.siblingFields = siblingFields;
   }
   
   @Override
   public SortOrder getSortOrder()
   {
      return sortOrder;
   }
   
   public void setSortOrder(SortOrder sortOrder)
   {
      this.sortOrder = sortOrder;
   }
   
   @Override
   public FilterType getFilterType()
   {
      return compareType;
   }
   
   public void setCompareType(FilterType compareType)
   {
      this.compareType = compareType;
   }
   
   @Override
   public UUID getObjectID()
   {
      return cuid;
   }
   
   public void setCuid(UUID cuid)
   {
      this.cuid = cuid;
   }
   
   @Override
   public ClonableList<UUID> getNodeIDs()
   {
      return dependentCuids;
   }
   
   public void setDependentCuids(ClonableList<UUID> dependentCuids)
   {
      this.dependentCuids = dependentCuids;
   }
   
   /**
    * ClassFactory builds the child from its attributes for any tag. LOVField replaces the main
    * field, while each LOVSiblingFields element is appended, so siblings build up in document
    * order. Objects under any other tag are returned but not kept.
    */
   @Override
   public Object createMember(String tagname, Attributes attributes, XMLSerializationContext context,
            Map properties, boolean[] output)
   {

      Object member = ClassFactory.createObject(attributes, context, output);

      if (tagname.equals(LOV_FIELD_TAG))
      {
         this.lovField = (ILOVField) member;
      }
      else if (tagname.equals(SIBLING_FIELDS_TAG))
      {
         if (siblingFields == null)
            siblingFields = new ClonableList<ILOVField>();
         siblingFields.add((ILOVField) member);
      }

      return member;
   }
   
   @Override
   public void endElement(String elementname, Map properties) {}
   
   /**
    * SortOrder.valueOf needs the exact, case-sensitive constant name such as "Descending", and a
    * bad name throws IllegalArgumentException. UUID.fromString likewise throws on malformed text.
    * Element names not listed here are ignored.
    */
   @Override
   public void readElement(String elementname, String elementvalue, Attributes attributes, Map properties)
   {
      if (elementname.equals(NAME_TAG))
         name = elementvalue;
      else if (elementname.equals(SORT_ORDER_TAG))
         sortOrder = SortOrder.valueOf(elementvalue);
      else if (elementname.equals(COMPARE_TYPE_TAG))
         compareType = FilterType.valueOf(elementvalue);
      else if (elementname.equals(CUID_TAG))
         cuid = UUID.fromString(elementvalue);
      else if (elementname.equals(DEPENDENT_CUIDS_TAG))  
      {
         // The list is created on the first Dependent_cuids element; each later one adds one more
         // UUID.
         if (dependentCuids == null)
            dependentCuids = new ClonableList<UUID>();
         dependentCuids.add(UUID.fromString(elementvalue));
      } 
      else if (elementname.equals(ADDITIONAL_INFO_TAG))
         additionalInfo = elementvalue;
      else if (elementname.equals(LOV_TAG_NAME))
         lovTag = elementvalue;
   }
   
   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // The type attribute comes from the runtime class, so a subclass writes its own class name
      // rather than LOVObject.
      Properties attributes = SerializationHelper.createTypeProperties(XMLConverter.getXMLFromClassName(this.getClass().getName()));
      writer.writeStartElement(lovTag, attributes);
      saveContents(writer, context);
      writer.writeEndElement(lovTag);
   }
   
   @Override
   public void save(XMLWriter writer, String tagname, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tagname, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(tagname);
   }
   
   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // Name and AdditionalInfo are always written, even when empty, while a null main field,
      // sibling list, cuid or dependent list is skipped. For SortOrder, toString gives the
      // constant name, which readElement parses back with valueOf.
      writer.writeTextElement(NAME_TAG, name, null);
      
      if (lovField != null)
         lovField.save(writer, LOV_FIELD_TAG, context);
      
      if (siblingFields != null)
      {
         for (ILOVField field : siblingFields)
            field.save(writer, SIBLING_FIELDS_TAG, context);
      }
      
      writer.writeTextElement(SORT_ORDER_TAG, sortOrder.toString(), null);
      writer.writeTextElement(COMPARE_TYPE_TAG, compareType.toString(), null);
      
      if (cuid != null)
         writer.writeTextElement(CUID_TAG, cuid.toString(), null);
      
      if (dependentCuids != null)
      {
         for (UUID uuid : dependentCuids)
            writer.writeTextElement(DEPENDENT_CUIDS_TAG, uuid.toString(), null);
      }
      
      writer.writeTextElement(ADDITIONAL_INFO_TAG, additionalInfo, null);
      writer.writeTextElement(LOV_TAG_NAME, lovTag, null);      
   }
   
   @Override
   public void startElement(String elementname, Map properties, Attributes attributes) {}
   
   /**
    * The copy is always created as a LOVObject and filled through copyTo.
    */
   @Override
   public Object clone(boolean deep)
   {
      LOVObject cloned = new LOVObject();
      this.copyTo(cloned, deep);
      return cloned;
   }
   
   @Override
   public void copyTo(Object target, boolean deep)
   {
      // The target must be a LOVObject, or the cast throws ClassCastException. Each of the three
      // nested values follows the same rule. When deep and the source value is non-null, it is
      // copied into the target's existing object if CloneUtil allows that, and otherwise replaced
      // by a clone. In every other case the reference is shared, so a null source main field sets
      // the target's to null even when deep is true.
      LOVObject to = (LOVObject) target;
      to.name = this.name;
      
      if (this.lovField != null && deep)
      {
         if (CloneUtil.canCopyTo(this.lovField, to.lovField))
         {
            this.lovField.copyTo(to.lovField, deep);
         }
         else
         {
            to.lovField = (ILOVField)this.lovField.clone(deep);
         }
      }
      else
         to.lovField = this.lovField;
      
      if (this.siblingFields != null && deep)
      {
         if (CloneUtil.canCopyTo(this.siblingFields, to.siblingFields))
         {
            this.siblingFields.copyTo(to.siblingFields, deep);
         }
         else
         {
            to.siblingFields = (ClonableList)this.siblingFields.clone(deep);
         }
      }
      else
         to.siblingFields = this.siblingFields;
      
      to.sortOrder = this.sortOrder;
      to.compareType = this.compareType;
      // The ID is copied as well, so a clone carries the same object ID as its source.
      to.cuid = this.cuid;
      
      if (this.dependentCuids != null && deep)
      {
         if (CloneUtil.canCopyTo(this.dependentCuids, to.dependentCuids))
         {
            this.dependentCuids.copyTo(to.dependentCuids, deep);
         }
         else
         {
            to.dependentCuids = (ClonableList)this.dependentCuids.clone(deep);
         }
      }
      else
         to.dependentCuids = this.dependentCuids;
      
      to.additionalInfo = this.additionalInfo;
      to.lovTag = this.lovTag;
   }
   
   /**
    * Returns false at the first field that differs, checking them in the same order that
    * saveContents writes them. Because cuid is compared, a clone matches its source, while two
    * separately created objects differ unless their IDs are set equal.
    */
   @Override
   public boolean hasContent(Object obj)
   {
      if (!(obj instanceof LOVObject))
         return false;
      
      LOVObject other = (LOVObject)obj;
      
      if (!CloneUtil.equalStrings(this.name, other.name))
         return false;
      
      if (!CloneUtil.hasContent(this.lovField, other.lovField))
         return false;
      
      if (!CloneUtil.hasContent(this.siblingFields, other.siblingFields))
         return false;
      
      if (this.sortOrder != other.sortOrder)
         return false;
      
      if (this.compareType != other.compareType)
         return false;
      
      if (!CloneUtil.equalObjects(this.cuid, other.cuid))
         return false;
      
      if (!CloneUtil.hasContent(this.dependentCuids, other.dependentCuids))
         return false;
      
      if (!CloneUtil.equalStrings(this.additionalInfo, other.additionalInfo))
         return false;
      
      if (!CloneUtil.equalStrings(this.lovTag, other.lovTag))
         return false;
      
      return true;
   }
}
