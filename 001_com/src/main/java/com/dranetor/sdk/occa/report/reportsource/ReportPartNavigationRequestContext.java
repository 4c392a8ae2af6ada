/*
 * Request context for moving to a given report part, made of the fields kept by RequestContextBase
 * plus one report part ID. Copying, comparison, member creation and XML output each run the base
 * class step first and then handle the part ID. getReportPart creates an empty ReportPartID on
 * first call when none is set, so callers reading through the getter never see null, while the
 * field itself can still be null for copyTo and saveContents.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ReportPartID;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportPartNavigationRequestContext extends RequestContextBase implements IReportPartNavigationRequestContext, IClone, IXMLSerializable {
   private IReportPartID reportPart = null;
   private static final String classTag = "PriteRio.ReportPartNavigationRequestContext";
   private static final String reportPartIDTag = "ReportPartID";


   /**
    * Copies from the given context with deep set to true; the context must also implement IClone
    * or the cast throws ClassCastException.
    */
   public ReportPartNavigationRequestContext(IReportPartNavigationRequestContext context) {
      ((IClone)context).copyTo(this, true);
   }

   public ReportPartNavigationRequestContext() {
   }

   /**
    * Takes only the base fields; the report part stays unset until first read or set.
    */
   public ReportPartNavigationRequestContext(RequestContextBase base) {
      super(base);
   }

   public Object clone(boolean deep) {
      IReportPartNavigationRequestContext copy = new ReportPartNavigationRequestContext();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Base fields are copied first. The part ID is read from the field, not the getter, so a null
    * part stays null in the target; with deep true a non-null part is cloned, otherwise it is
    * shared.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else {
         super.copyTo(target, deep);
         if (!(target instanceof IReportPartNavigationRequestContext)) {
            throw new ClassCastException();
         } else {
            IReportPartNavigationRequestContext context = (IReportPartNavigationRequestContext)target;
            if (this.reportPart != null && deep) {
               context.setReportPart((IReportPartID)this.reportPart.clone(deep));
            } else {
               context.setReportPart(this.reportPart);
            }

         }
      }
   }

   /**
    * Creating the ID on demand means a call to this getter, hasContent included, can change a null
    * field into an empty ReportPartID.
    */
   public IReportPartID getReportPart() {
      if (this.reportPart == null) {
         this.reportPart = new ReportPartID();
      }

      return this.reportPart;
   }

   /**
    * Uses getReportPart on both sides, so a context with no part set is compared as if it held an
    * empty ReportPartID, and this object's field is filled in as a side effect.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IReportPartNavigationRequestContext)) {
         return false;
      } else {
         IReportPartNavigationRequestContext context = (IReportPartNavigationRequestContext)other;
         if (!super.hasContent(context)) {
            return false;
         } else if (!CloneUtil.hasContent(this.getReportPart(), context.getReportPart())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void setReportPart(IReportPartID id) {
      this.reportPart = id;
   }

   /**
    * The base class builds the member; it is kept as the part ID only when the element is
    * ReportPartID.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = super.createMember(name, attributes, context, map, created);
      if (name.equals("ReportPartID")) {
         this.reportPart = (IReportPartID)member;
      }

      return member;
   }

   /**
    * Has no text elements of its own, so it only passes every element on to the base class.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
   }

   /**
    * Writes a root element tagged with this object's runtime class name, then base and part
    * contents.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.ReportPartNavigationRequestContext", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.ReportPartNavigationRequestContext");
   }

   /**
    * Used when this context is nested inside another object, under the element name the caller
    * chooses.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", (IXMLSerializable)this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Writes the field directly, so an unset part is passed as null rather than created the way
    * getReportPart would.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      writer.writeObjectElement((IXMLSerializable)this.reportPart, "ReportPartID", context);
   }
}
