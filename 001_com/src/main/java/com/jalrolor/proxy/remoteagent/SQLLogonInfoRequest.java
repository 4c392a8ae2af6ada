/*
 * Carries a table alias, a connection description and a table collection as an XML-serializable
 * request. Saving runs through saveContents after the RequestBase elements and writes TableAlias,
 * then ConnectionInfo and Tables as nested objects. On reading, readElement takes the TableAlias
 * text, and createMember keeps the ConnectionInfo and Tables objects built by ClassFactory. All
 * three fields begin null and are filled lazily by their getters, so calling a getter changes what
 * a later save writes.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.ConnectionInfo;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SQLLogonInfoRequest extends RequestBase
{
   private String tableAlias;
   private IConnectionInfo connectionInfo;
   private Tables tables;
   /**
    * Leaves all three fields null; the getters create defaults on demand, and the setters may also
    * store null.
    */
   public SQLLogonInfoRequest()
   {
      super();
      this.tableAlias = null;
      this.connectionInfo = null;
      this.tables = null;
      return;
   }

   /**
    * Stores the ClassFactory result only for ConnectionInfo and Tables, and only when it is
    * non-null. The object is returned for every element name, so the caller receives it even when
    * this class ignores it.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext deserializationContext, Map currentProperties, boolean[] rep2dNeeded)
   {
      Object member = ClassFactory.createObject(attributes, deserializationContext, rep2dNeeded);
      if (elementName.equals("ConnectionInfo"))
      {
         if (member != null)
         {
            this.connectionInfo = (IConnectionInfo)member;
         }
      }
      else
      {
         if (elementName.equals("Tables"))
         {
            if (member != null)
            {
               this.tables = (Tables)member;
            }
         }
      }
      return member;
   }

   /**
    * Does nothing at element end; values are stored as they arrive.
    */
   public void endElement(String elementName, Map currentProperties)
   {
      return;
   }

   /**
    * Creates and keeps an empty ConnectionInfo on first access, so after one call saveContents
    * writes that object instead of null.
    */
   public IConnectionInfo getConnectionInfo()
   {
      if (this.connectionInfo == null)
      {
         this.connectionInfo = new ConnectionInfo();
      }
      return this.connectionInfo;
   }

   public String getTableAlias()
   {
      if (this.tableAlias == null)
      {
         this.tableAlias = "";
      }
      return this.tableAlias;
   }

   public Tables getTables()
   {
      if (this.tables == null)
      {
         this.tables = new Tables();
      }
      return this.tables;
   }

   /**
    * Only TableAlias is read here as text. ConnectionInfo and Tables arrive through createMember,
    * and other scalar names are left to RequestBase.
    */
   public void readElement(String elementName, String cData, Attributes attributes, Map currentProperties)
   {
      super.readElement(elementName, cData, attributes, currentProperties);
      if (elementName.equals("TableAlias"))
      {
         this.tableAlias = cData;
      }
      return;
   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartElement("CrystalAnalysis.SQLLogonInfoRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("CrystalAnalysis.SQLLogonInfoRequest");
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
    * Writes the fields directly, not through the getters, so any field that was never set or read
    * is handed to the writer as null.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      super.saveContents(writer, serializationContext);
      writer.writeTextElement("TableAlias", this.tableAlias, null);
      writer.writeObjectElement((IXMLSerializable)this.connectionInfo, "ConnectionInfo", serializationContext);
      writer.writeObjectElement(this.tables, "Tables", serializationContext);
      return;
   }

   public void setConnectionInfo(IConnectionInfo connectionInfo)
   {
      this.connectionInfo = connectionInfo;
      return;
   }

   public void setTableAlias(String tableAlias)
   {
      this.tableAlias = tableAlias;
      return;
   }

   public void setTables(Tables tables)
   {
      this.tables = tables;
      return;
   }

   public void startElement(String elementName, Map currentProperties, Attributes attributes)
   {
      return;
   }

}
