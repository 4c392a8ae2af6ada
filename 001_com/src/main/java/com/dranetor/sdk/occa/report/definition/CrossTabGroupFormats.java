package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The row or column group formats of a crosstab. Controlled code cannot add or remove entries;
 * changes are made to the formats already in the collection.
 */
public class CrossTabGroupFormats extends ReportSDKVector<ICrossTabGroupFormat> implements IXMLSerializable
{

   private static final String crossTabGroupFormatElement = "CrossTabGroupFormat";

   public CrossTabGroupFormats()
   {
   }

   /**
    * Creates the object described by the XML attributes and adds it to this
    * collection when the element is a group format.
    */
   public Object createMember(
         String elementName,
         Attributes attributes,
         XMLSerializationContext serializationContext,
         Map deserializerContext,
         boolean[] cr)
   {
      // We are reading the XML and created an object in the following line.
      Object obj = ClassFactory.createObject(attributes, serializationContext, cr);

      // Only CrossTabGroupFormat elements are added, in document order; a null object is skipped.
      // The object is still returned so it can be filled in.
      if (elementName.equals(crossTabGroupFormatElement))
      {
         if (obj != null)
         {
            add((ICrossTabGroupFormat)obj);
         }
      }
      return obj;
   }

   /**
    * Performs end element processing for this element. This is used for
    * deserialization of objects.
    */
   public void endElement(
         String element,
         Map deserializerContext)
   {
   }

   public void readElement(
         String elementName,
         String value,
         Attributes attributes,
         Map deserializerContext)
   {
   }

   public void save(
         XMLWriter wtr,
         XMLSerializationContext context)
         throws IOException
   {
      wtr.writeStartElement("PriteRio.CrossTabGroupFormats",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass()
                  .getName())));

      saveContents(wtr, context);
      wtr.writeEndElement("PriteRio.CrossTabGroupFormats");
   }// end save method

   public void save(
         XMLWriter wtr,
         String name,
         XMLSerializationContext context)
         throws IOException
   {
      wtr.writeStartObjectElement(name,
            "2",
            this,
            context);

      saveContents(wtr, context);

      wtr.writeEndElement(name);
   }

   public void saveContents(
         XMLWriter wtr,
         XMLSerializationContext context)
         throws IOException
   {
      // Each entry is written under the same element name that createMember looks for, so
      // reloading rebuilds the list in the same order.
      int count = size();
      for (int i = 0; i < count; i++)
      {
         ((IXMLSerializable)this.get(i)).save(wtr, crossTabGroupFormatElement, context);
      }// end for
   }

   public void startElement(
         String name,
         Map map,
         Attributes attributes)
   {
   }

   /**
    *
    * @param index
    *           the index in of the format to return
    * @return the group format at the specified index
    */
   public ICrossTabGroupFormat getCrossTabGroupFormat(
         int index)
   {
      return super.get(index);
   }

   public boolean isDirectlyControllable()
   {
      return true;
   }

   // this vector can't be modified by the user
   protected void doControllerAdd(
         int index,
         ICrossTabGroupFormat value)
         throws ReportSDKException
   {
      // Always throws, so a controlled add never changes the collection. The message is localized
      // with the controller's locale.
      String desc = SDKResourceManager.getString("Error_CannotModifyCrossTabGroupFormats",
            m_controllableMixin.getControllerInterface().getLocale());
      ReportSDKException.throwReportSDKException(-2147467259,
            desc);
   }

   // this vector can't be modified by the user
   protected void doControllerRemove(
         int index)
         throws ReportSDKException
   {
      // Always throws, so a controlled remove never changes the collection.
      String desc = SDKResourceManager.getString("Error_CannotModifyCrossTabGroupFormats",
            m_controllableMixin.getControllerInterface().getLocale());
      ReportSDKException.throwReportSDKException(-2147467259,
            desc);
   }
}
