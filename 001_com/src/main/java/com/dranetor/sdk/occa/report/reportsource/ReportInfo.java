/*
 * Describes a report by its page width, page height and report state, and moves that data between
 * objects and XML. copyTo and clone copy the two sizes and either share or clone the state object,
 * and hasContent compares all three fields. When reading XML, the state object comes from
 * createMember and the two sizes from readElement, which match the element names written by
 * saveContents.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportInfo implements IReportInfo, IClone, IXMLSerializable {
   /**
    * Both sizes start at 0 until set or read from XML.
    */
   private int pageWidth = 0;
   private int pageHeight = 0;
   private IReportStateInfo reportStateInfo = null;
   private static final String classTag = "PriteRio.ReportInfo";
   private static final String pageWidthTag = "PageWidth";
   private static final String pageHeightTag = "PageHeight";
   private static final String reportStateInfoTag = "ReportStateInfo";


   /**
    * Copies from the given info with deep set to true, so the report state is cloned, not shared;
    * a null info throws NullPointerException.
    */
   public ReportInfo(IReportInfo info) {
      info.copyTo(this, true);
   }

   public ReportInfo() {
   }

   public Object clone(boolean deep) {
      IReportInfo copy = new ReportInfo();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * The sizes are copied as values. The report state is cloned only when deep is true and it is
    * non-null; otherwise the target gets the same reference, so later changes to it show in both
    * objects.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IReportInfo)) {
         throw new ClassCastException();
      } else {
         IReportInfo info = (IReportInfo)target;
         info.setPageWidth(this.pageWidth);
         info.setPageHeight(this.pageHeight);
         if (this.reportStateInfo != null && deep) {
            info.setReportStateInfo((IReportStateInfo)this.reportStateInfo.clone(deep));
         } else {
            info.setReportStateInfo(this.reportStateInfo);
         }

      }
   }

   public int getPageHeight() {
      return this.pageHeight;
   }

   public int getPageWidth() {
      return this.pageWidth;
   }

   public IReportStateInfo getReportStateInfo() {
      return this.reportStateInfo;
   }

   /**
    * Compares the sizes with plain equality and the report state by content through
    * CloneUtil.hasContent. For example, a 600 by 800 info against a 600 by 900 one returns false
    * at the height check.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IReportInfo)) {
         return false;
      } else {
         IReportInfo info = (IReportInfo)other;
         if (this.pageWidth != info.getPageWidth()) {
            return false;
         } else if (this.pageHeight != info.getPageHeight()) {
            return false;
         } else if (!CloneUtil.hasContent(this.reportStateInfo, info.getReportStateInfo())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void setPageHeight(int pageHeight) {
      this.pageHeight = pageHeight;
   }

   public void setPageWidth(int pageWidth) {
      this.pageWidth = pageWidth;
   }

   public void setReportStateInfo(IReportStateInfo reportStateInfo) {
      this.reportStateInfo = reportStateInfo;
   }

   /**
    * Builds the nested object from its XML attributes and keeps it only when the element is
    * ReportStateInfo.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (name.equals("ReportStateInfo")) {
         this.reportStateInfo = (IReportStateInfo)member;
      }

      return member;
   }

   /**
    * Both sizes are parsed with XMLConverter.getInt; any other element name is ignored here.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("PageWidth")) {
         this.pageWidth = XMLConverter.getInt(value);
      } else if (name.equals("PageHeight")) {
         this.pageHeight = XMLConverter.getInt(value);
      }

   }

   /**
    * Writes a root element tagged with this object's runtime class name, then the contents.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.ReportInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.ReportInfo");
   }

   /**
    * Used when the info is nested inside another object, under the element name the caller
    * chooses.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", (IXMLSerializable)this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * The same three element names are read back by readElement and createMember.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeIntElement("PageWidth", this.pageWidth, null);
      writer.writeIntElement("PageHeight", this.pageHeight, null);
      writer.writeObjectElement((IXMLSerializable)this.reportStateInfo, "ReportStateInfo", context);
   }

   /**
    * Both element callbacks are left empty, since every field is set as soon as its element has
    * been read.
    */
   public void startElement(String name, Map map, Attributes attributes) {
   }

   public void endElement(String name, Map map) {
   }
}
