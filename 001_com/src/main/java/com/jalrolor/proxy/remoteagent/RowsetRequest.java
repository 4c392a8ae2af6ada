/*
 * Carries the parameters of a rowset fetch as an XML-serializable request: bookmarks on either
 * side, a filter string, three record or batch limits, and a group path, rowset metadata and
 * parameter fields as nested objects. Writing goes from save to saveContents, which lets
 * RequestBase write its own elements first and then emits the scalar elements followed by the
 * three object elements. Reading is driven by callbacks: readElement takes scalar text by element
 * name after passing it to RequestBase, and createMember builds nested objects through
 * ClassFactory and keeps them when the element name matches. The object fields are non-null from
 * the constructor, so their getters need no lazy creation.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.RowsetMetaData;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RowsetRequest extends RequestBase
{
   private int previousBookmark;
   private int nextBookmark;
   private IGroupPath groupPath;
   private String filter;
   private IRowsetMetaData metaData;
   private int maxNumOfRecords;
   private int batchSize;
   private int rowsetMaxRecords;
   private Fields parameterFields;
   /**
    * Starts with empty GroupPath, RowsetMetaData and Fields instances, so their getters return
    * non-null until a setter or deserialization replaces them; filter alone stays null and is
    * defaulted later in getFilter.
    */
   public RowsetRequest()
   {
      super();
      this.previousBookmark = 0;
      this.nextBookmark = 0;
      this.groupPath = new GroupPath();
      this.filter = null;
      this.metaData = new RowsetMetaData();
      this.maxNumOfRecords = 0;
      this.batchSize = 0;
      this.rowsetMaxRecords = 0;
      this.parameterFields = new Fields();
      return;
   }

   /**
    * Called for each nested object element: ClassFactory builds the instance from the element's
    * attributes. Only GroupPath, MetaData and ParameterFields are stored, and each only when the
    * factory returned non-null, so a failed creation leaves the constructor's default in place.
    * The created object is returned for every element name, including names this class ignores.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext deserializationContext, Map currentProperties, boolean[] rep2dNeeded)
   {
      Object member = ClassFactory.createObject(attributes, deserializationContext, rep2dNeeded);
      if (elementName.equals("GroupPath"))
      {
         if (member != null)
         {
            this.groupPath = (IGroupPath)member;
         }
      }
      else
      {
         if (elementName.equals("MetaData"))
         {
            if (member != null)
            {
               this.metaData = (IRowsetMetaData)member;
            }
         }
         else
         {
            if (elementName.equals("ParameterFields"))
            {
               if (member != null)
               {
                  this.parameterFields = (Fields)member;
               }
            }
         }
      }
      return member;
   }

   /**
    * Does nothing; scalar values are already stored by readElement and nested objects by
    * createMember.
    */
   public void endElement(String elementName, Map currentProperties)
   {
      return;
   }

   public int getBatchSize()
   {
      return this.batchSize;
   }

   /**
    * Replaces a null filter with the empty string and stores it, so after this call saveContents
    * passes the empty string for Filter instead of null.
    */
   public String getFilter()
   {
      if (this.filter == null)
      {
         this.filter = "";
      }
      return this.filter;
   }

   public IGroupPath getGroupPath()
   {
      return this.groupPath;
   }

   public int getMaxNumOfRecords()
   {
      return this.maxNumOfRecords;
   }

   public IRowsetMetaData getMetaData()
   {
      return this.metaData;
   }

   public int getNextBookmark()
   {
      return this.nextBookmark;
   }

   public Fields getParameterFields()
   {
      return this.parameterFields;
   }

   public int getPreviousBookmark()
   {
      return this.previousBookmark;
   }

   public int getRowsetMaxRecords()
   {
      return this.rowsetMaxRecords;
   }

   /**
    * Delegates to RequestBase first so inherited elements are read, then matches the name against
    * the six scalar elements. Names that match none of them, including those only the superclass
    * handles, leave this class's fields unchanged. Integer text goes through XMLConverter.getInt,
    * while Filter text is kept as given.
    */
   public void readElement(String elementName, String cData, Attributes attributes, Map currentProperties)
   {
      super.readElement(elementName, cData, attributes, currentProperties);
      if (elementName.equals("PreviousBookmark"))
      {
         this.previousBookmark = XMLConverter.getInt(cData);
      }
      else
      {
         if (elementName.equals("NextBookmark"))
         {
            this.nextBookmark = XMLConverter.getInt(cData);
         }
         else
         {
            if (elementName.equals("Filter"))
            {
               this.filter = cData;
            }
            else
            {
               if (elementName.equals("MaxNumOfRecords"))
               {
                  this.maxNumOfRecords = XMLConverter.getInt(cData);
               }
               else
               {
                  if (elementName.equals("BatchSize"))
                  {
                     this.batchSize = XMLConverter.getInt(cData);
                  }
                  else
                  {
                     if (elementName.equals("RowsetMaxRecords"))
                     {
                        this.rowsetMaxRecords = XMLConverter.getInt(cData);
                     }
                  }
               }
            }
         }
      }
      return;
   }

   /**
    * Writes this request as a top-level CrystalAnalysis.RowsetRequest element. Its header
    * attributes come from the XML form of the runtime class name, so a subclass would be tagged
    * with its own class.
    */
   public void save(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartElement("CrystalAnalysis.RowsetRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("CrystalAnalysis.RowsetRequest");
      return;
   }

   /**
    * Writes this request nested under an element name the caller chooses, with the same contents
    * as the top-level form.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, serializationContext);
      this.saveContents(writer, serializationContext);
      writer.writeEndElement(elementName);
      return;
   }

   /**
    * Element order here is the output order: inherited elements, then the six scalars, then
    * GroupPath, MetaData and ParameterFields. The raw filter field is written, not getFilter(), so
    * a filter that was never set or read reaches writeTextElement as null.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      super.saveContents(writer, serializationContext);
      writer.writeIntElement("PreviousBookmark", this.previousBookmark, null);
      writer.writeIntElement("NextBookmark", this.nextBookmark, null);
      writer.writeTextElement("Filter", this.filter, null);
      writer.writeIntElement("MaxNumOfRecords", this.maxNumOfRecords, null);
      writer.writeIntElement("BatchSize", this.batchSize, null);
      writer.writeIntElement("RowsetMaxRecords", this.rowsetMaxRecords, null);
      writer.writeObjectElement((IXMLSerializable)this.groupPath, "GroupPath", serializationContext);
      writer.writeObjectElement((IXMLSerializable)this.metaData, "MetaData", serializationContext);
      writer.writeObjectElement(this.parameterFields, "ParameterFields", serializationContext);
      return;
   }

   public void setBatchSize(int batchSize)
   {
      this.batchSize = batchSize;
      return;
   }

   public void setFilter(String filter)
   {
      this.filter = filter;
      return;
   }

   public void setGroupPath(IGroupPath groupPath)
   {
      this.groupPath = groupPath;
      return;
   }

   public void setMaxNumOfRecords(int maxNumOfRecords)
   {
      this.maxNumOfRecords = maxNumOfRecords;
      return;
   }

   public void setMetaData(IRowsetMetaData metaData)
   {
      this.metaData = metaData;
      return;
   }

   public void setNextBookmark(int nextBookmark)
   {
      this.nextBookmark = nextBookmark;
      return;
   }

   public void setPreviousBookmark(int previousBookmark)
   {
      this.previousBookmark = previousBookmark;
      return;
   }

   public void setRowsetMaxRecords(int rowsetMaxRecords)
   {
      this.rowsetMaxRecords = rowsetMaxRecords;
      return;
   }

   public void setParameterFields(Fields parameterFields)
   {
      this.parameterFields = parameterFields;
      return;
   }

   public void startElement(String elementName, Map currentProperties, Attributes attributes)
   {
      return;
   }

}
