/*
 * Holds a source field name paired with a target table, and makes the pair copyable and
 * XML-serializable. Copies go through copyTo, which both clone and the copy constructor call: a
 * deep copy clones the table, while a shallow one shares it. Reading is driven by the serializer
 * callbacks, where readElement fills the source field from its text element and createMember
 * builds and stores the table. These use the element names that saveContents writes, so a saved
 * instance reads back with both values.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldMappingFeedback implements IFieldMappingFeedback, IXMLSerializable
{
   public FieldMappingFeedback()
   {
   }
   
   public FieldMappingFeedback(String sourceField, ITable targetTable)
   {
      this.sourceField = sourceField;
      this.targetTable = targetTable;
   }
   
   /**
    * Fills this new instance by calling the argument's copyTo with deep set to true, so the
    * argument's copyTo decides what is copied.
    */
   FieldMappingFeedback(IFieldMappingFeedback iFieldMappingFeedback)
   {
      iFieldMappingFeedback.copyTo(this, true);
   }
   
   public String getSourceField()
   {
      return sourceField;
   }

   public void setSourceField(String sourceField)
   {
      this.sourceField = sourceField;
   }

   public ITable getTargetTable()
   {
      return targetTable;
   }

   public void setTargetTable(ITable targetTable)
   {
      this.targetTable = targetTable;
   }

   /**
    * Creates an empty instance and lets copyTo fill it, so clone(false) returns a new object that
    * shares the same ITable reference as this one.
    */
   public Object clone(boolean deep)
   {
      IFieldMappingFeedback iFieldMappingFeedback = new FieldMappingFeedback();
      copyTo(iFieldMappingFeedback, deep);
      return iFieldMappingFeedback;
   }

   /**
    * Only a FieldMappingFeedback target is accepted. Null raises NullPointerException and any
    * other type raises ClassCastException, both before any field is written.
    */
   public void copyTo(Object object, boolean deep)
   {
      if (object == null)
         throw new NullPointerException();
      if (!(object instanceof FieldMappingFeedback))
         throw new ClassCastException();
      FieldMappingFeedback fieldMappingFeedback = (FieldMappingFeedback)object;
      fieldMappingFeedback.setSourceField(sourceField);
      // Clones the table only when deep is true and a table is set. A null table or a shallow copy
      // passes the reference itself, so later changes to that table show in both objects.
      if (null != targetTable && deep)
         fieldMappingFeedback.setTargetTable((ITable)targetTable.clone(deep));
      else
         fieldMappingFeedback.setTargetTable(targetTable);
   }

   public void startElement(String memberName, Map memberMap, Attributes attributes)
   {
   }

   /**
    * Builds the member from the element's attributes through ClassFactory. Only a TargetTable
    * element is stored, and the built object is returned to the serializer either way.
    */
   public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map cleanUpMap, boolean[] isFullyLoaded)
   {
      Object member = ClassFactory.createObject(attributes, context, isFullyLoaded);
      if (memberName.equals(targetTableElement))
         targetTable = (ITable)member;
      return member;
   }

   public void endElement(String memberName, Map cleanUpMap)
   {
   }

   /**
    * Returns true only when the argument is a FieldMappingFeedback whose source field and target
    * table pass the CloneUtil checks against this one's; null or another type gives false.
    */
   public boolean hasContent(Object o)
   {
      if (o == null)
         return false;
      if (!(o instanceof FieldMappingFeedback))
         return false;
      FieldMappingFeedback fieldMappingFeedback = (FieldMappingFeedback)o;
      if (!CloneUtil.equalStrings(sourceField, fieldMappingFeedback.getSourceField()))
         return false;
      if (!CloneUtil.hasContent(getTargetTable(), fieldMappingFeedback.getTargetTable()))
         return false;
      return true;
   }

   public void readElement(String memberName, String text, Attributes attributes, Map cleanUpMap)
   {
      if (memberName.equals(sourceFieldElement))
         sourceField = text;
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
      writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
      saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Writes this object as a member element under the given name, with the same child elements as
    * the root form of save.
    */
   public void save(XMLWriter writer, String memberName, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(memberName, String.valueOf(2), this, context);
      saveContents(writer, context);
      writer.writeEndElement(memberName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeTextElement(sourceFieldElement, sourceField, null);
      writer.writeObjectElement((IXMLSerializable)targetTable, targetTableElement, context);
   }

   private String sourceField = null;
   private ITable targetTable = null;

   private static final String sourceFieldElement = "SourceField"; //$NON-NLS-1$
   private static final String targetTableElement = "TargetTable"; //$NON-NLS-1$
}
