/*
 * Represents one prompting unit: a name, a description and a prompt group reference string, plus
 * an optional prompt group object and an optional unit constraint. It serializes the unit to and
 * from XML. Name, Desc and PGRef arrive as text through readElement, while PromptGroup and
 * Constraint arrive through createMember, which builds each object and stores it in the matching
 * field. PromptingUnits searches its units by the name and the PGRef string, so those two fields
 * are the lookup keys. saveContents writes all five children in one order for both save overloads.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingUnit implements IPromptingUnit, IXMLSerializable
{
   private static final String NAME_TAG = "Name";
   private static final String DESC_TAG = "Desc";
   private static final String PG_REF_TAG = "PGRef";
   private static final String PROMPT_GROUP_TAG = "PromptGroup";
   private static final String CONSTRAINT_TAG = "Constraint";

   /**
    * Starts null. PromptingUnits.find skips a null name whenever a name filter is given.
    */
   private String name = null;
   private String description = null;
   /**
    * This string is kept apart from the promptGroup object, and nothing here keeps the two in
    * step, so setting one leaves the other unchanged.
    */
   private String promptGroupRef = null;

   private IPromptGroup promptGroup = null;
   private IPromptingUnitConstraint constraint = null;

   public String getName()
   {
      return name;
   }

   public void setName(String nameVal)
   {
      name = nameVal;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String descVal)
   {
      description = descVal;
   }

   public String getPromptGroupRef()
   {
      return promptGroupRef;
   }

   public void setPromptGroupRef(String pgRefVal)
   {
      promptGroupRef = pgRefVal;
   }

   public IPromptGroup getPromptGroup()
   {
      return promptGroup;
   }

   public void setPromptGroup(IPromptGroup pg)
   {
      promptGroup = pg;
   }

   public IPromptingUnitConstraint getConstraint()
   {
      return constraint;
   }

   public void setConstraint(IPromptingUnitConstraint cst)
   {
      constraint = cst;
   }


   /**
    * The object is built from the attributes whatever the tag, and it is returned even when not
    * kept. Only PromptGroup and Constraint are stored. A null child clears the field, and a child
    * of the wrong type throws ClassCastException.
    */
   public Object createMember(String strElement, Attributes attributes, XMLSerializationContext context, Map mapChildren, boolean[] boolArray)
   {
      Object child = com.jalrolor.xml.serialization.ClassFactory.createObject(attributes, context, boolArray);
      if (strElement.equals(PROMPT_GROUP_TAG))
      {
         promptGroup = (IPromptGroup)child;
      }
      else if (strElement.equals(CONSTRAINT_TAG))
      {
         constraint = (IPromptingUnitConstraint)child;
      }
      return child;
   }

   public void endElement(String strElement, Map mapChars)
   {
   }

   /**
    * Each text child is stored unchanged, so an empty element yields whatever contents string the
    * reader passes. Tags other than Name, Desc and PGRef are ignored.
    */
   public void readElement(String strElement, String contents, Attributes attributes, Map mapChars)
   {
      if (strElement.equals(NAME_TAG))
      {
         name = contents;
      }
      else if (strElement.equals(DESC_TAG))
      {
         description = contents;
      }
      else if (strElement.equals(PG_REF_TAG))
      {
         promptGroupRef = contents;
      }
   }

   /**
    * The element name itself is the XML name derived from the runtime class name, so a subclass
    * writes a different tag. The same name is used for the header attributes and the closing tag.
    */
   public void save(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      String strElementName = XMLConverter.getXMLFromClassName(getClass().getName());
      writer.writeStartElement(strElementName, XMLSerializationHelper.getHeaderAttributes(strElementName));

      saveContents(writer,context );
      writer.writeEndElement(strElementName);
   }

   /**
    * Nested form: the parent chooses the tag, and the body is the same one written by the
    * standalone save.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      saveContents(writer,context );
      writer.writeEndElement(elementName);
   }

   /**
    * Writes Name, Desc and PGRef, then PromptGroup and Constraint. The two object fields are cast
    * to IXMLSerializable, so values given to the setters must implement it.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      // save name
      writer.writeTextElement(NAME_TAG, name, null);

      // save description
      writer.writeTextElement(DESC_TAG, description, null);

      // save prompt group reference
      writer.writeTextElement(PG_REF_TAG, promptGroupRef, null);

      // save prompt group
      writer.writeObjectElement((IXMLSerializable)promptGroup, PROMPT_GROUP_TAG, context);

      // save constraints
      writer.writeObjectElement((IXMLSerializable)constraint, CONSTRAINT_TAG, context);
   }

   public void startElement(String strTag, Map map, Attributes attributes)
   {
   }

}
