/*
 * Holds an ordered list of report objects and reads and writes them as repeated ReportObject XML
 * elements. doControllerAdd and doControllerRemove pass additions and removals to the
 * report-object controller, using the parent section from the inherited mixin. padWithNewObjects
 * appends reflectively created instances through super.add.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportObjects extends ReportSDKVector<IReportObject> implements IClone, IXMLSerializable
{
   /**
    * Deep-copies through copyFrom's copyTo, so the kind of copy depends on that method.
    */
   public ReportObjects(ReportObjects copyFrom)
   {
      copyFrom.copyTo(this, true);
   }

   public ReportObjects()
   {
   }

   /**
    * Only ReportObject elements are added, in document order. Null results are skipped, but the
    * created object is still returned.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map fixups, boolean[] resolvedFlags)
   {
      Object r = ClassFactory.createObject(attributes, context, resolvedFlags);
      if (name.equals("ReportObject")) {
         if (r != null) {
            this.add((IReportObject)r);
         }
      }

      return r;
   }

   public void endElement(String name, Map fixups)
   {
   }

   public IReportObject getReportObject(int index)
   {
      return this.get(index);
   }

   public void readElement(String name, String text, Attributes attributes, Map fixups)
   {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement("PriteRio.ReportObjects", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.ReportObjects");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Writes each entry in index order, which is the order createMember re-adds them on reading.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      for(int i = 0; i < this.size(); ++i) {
         writer.writeObjectElement((IXMLSerializable)this.get(i), "ReportObject", context);
      }

   }

   public void startElement(String name, Map fixups, Attributes attributes)
   {
   }

   /**
    * Appends instances at the end until the size reaches newCount. For example, size 2 and
    * newCount 5 appends three objects, while a newCount at or below the size adds nothing. The
    * class needs an accessible no-argument constructor. Instantiation failures become
    * ReportSDKRuntimeException.
    */
   void padWithNewObjects(int newCount, Class<? extends IReportObject> newObjectClass)
   {
      super.ensureCapacity(newCount);

      while(this.size() < newCount) {
         IReportObject newObject = null;

         try {
            newObject = newObjectClass.newInstance();
         } catch (InstantiationException e) {
            throw new ReportSDKRuntimeException();
         } catch (IllegalAccessException e) {
            throw new ReportSDKRuntimeException();
         }

         super.add(this.size(), newObject);
      }

   }

   /**
    * Ancestor 0 is cast to ISection, so this list must sit directly under a section, or the cast
    * fails.
    */
   protected void doControllerAdd(int index, IReportObject item) throws ReportSDKException
   {
      IEROMControllerInterface controllerInterface = (IEROMControllerInterface)this.m_controllableMixin.getControllerInterface();
      ISection section = (ISection)this.m_controllableMixin.getAncestor(0);
      controllerInterface.getReportObjectController().add(item, section, index);
   }

   protected void doControllerRemove(int index) throws ReportSDKException
   {
      IEROMControllerInterface controllerInterface = (IEROMControllerInterface)this.m_controllableMixin.getControllerInterface();
      // Passes the object still stored at index, so this must run before the entry leaves the
      // list.
      controllerInterface.getReportObjectController().remove(this.get(index));
   }

   public boolean isDirectlyControllable()
   {
      return true;
   }
}
