/*
 * Holds two SQL strings, a statement and a special statement, and moves them to and from XML as
 * text elements. It implements IXMLSerializable directly rather than extending RequestBase, so it
 * has no inherited elements and no nested objects: createMember returns null and only readElement
 * fills fields. Both getters turn a null field into a stored empty string.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SQLStatementResult implements IXMLSerializable
{
   private String statement;
   private String specialStatement;
   public SQLStatementResult()
   {
      super();
      this.statement = null;
      this.specialStatement = null;
      return;
   }

   /**
    * This type has no nested object elements, so nothing is created for any name.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext deserializationContext, Map currentProperties, boolean[] rep2dNeeded)
   {
      return null;
   }

   public void endElement(String elementName, Map currentProperties)
   {
      return;
   }

   public String getSpecialStatement()
   {
      if (this.specialStatement == null)
      {
         this.specialStatement = "";
      }
      return this.specialStatement;
   }

   /**
    * The default is stored, so calling this before save turns a null Statement into an empty one
    * in the output.
    */
   public String getStatement()
   {
      if (this.statement == null)
      {
         this.statement = "";
      }
      return this.statement;
   }

   /**
    * Element names are matched exactly, and any other element is ignored.
    */
   public void readElement(String elementName, String cData, Attributes attributes, Map currentProperties)
   {
      if (elementName.equals("Statement"))
      {
         this.statement = cData;
      }
      else
      {
         if (elementName.equals("SpecialStatement"))
         {
            this.specialStatement = cData;
         }
      }
      return;
   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartElement("CrystalAnalysis.SQLStatementResult", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("CrystalAnalysis.SQLStatementResult");
      return;
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, serializationContext);
      this.saveContents(writer, serializationContext);
      writer.writeEndElement(elementName);
      return;
   }

   /**
    * Writes Statement before SpecialStatement from the raw fields, so unset values are passed to
    * the writer as null.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeTextElement("Statement", this.statement, null);
      writer.writeTextElement("SpecialStatement", this.specialStatement, null);
      return;
   }

   public void setSpecialStatement(String specialStatement)
   {
      this.specialStatement = specialStatement;
      return;
   }

   public void setStatement(String statement)
   {
      this.statement = statement;
      return;
   }

   public void startElement(String elementName, Map currentProperties, Attributes attributes)
   {
      return;
   }

}
