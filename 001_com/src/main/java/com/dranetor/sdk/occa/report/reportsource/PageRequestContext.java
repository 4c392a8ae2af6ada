/*
 * Holds the page-level request settings (page number, whether an incomplete page or an incomplete
 * page count is accepted) on top of the fields kept by RequestContext, and moves them between
 * objects and XML. Copying, comparison and XML output each run the RequestContext step first and
 * then handle the three page fields. When reading XML, createMember, readElement and endElement
 * are driven by the XML reader: a nested RequestContext element is kept in the requestContext
 * field and, when endElement gets an empty name, its base fields are copied onto this object. New
 * instances start at page 1 with both flags false.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PageRequestContext extends RequestContext implements IPageRequestContext, IClone, IXMLSerializable {
   /**
    * Starts at 1, so a fresh instance asks for the first page unless setPageNumber or readElement
    * changes it.
    */
   private int pageNumber = 1;
   private boolean allowIncompletePage = false;
   private boolean allowIncompletePageCount = false;
   /**
    * Set only by createMember while reading XML and used only in endElement; it is not written
    * out, copied or compared.
    */
   private RequestContext requestContext = null;
   private static final String classTag = "PriteRio.PageRequestContext";
   private static final String pageNumberTag = "PageNumber";
   private static final String allowIncompletePageTag = "AllowIncompletePage";
   private static final String allowIncompletePageCountTag = "AllowIncompletePageCount";
   protected static final String elementTag = "PageRequestContext";


   /**
    * Builds the copy through the source's own copyTo with deep set to true, so the source must
    * also implement IClone or the cast throws ClassCastException.
    */
   public PageRequestContext(IPageRequestContext obj) {
      ((IClone)obj).copyTo(this, true);
   }

   public PageRequestContext() {
   }

   /**
    * The base fields come from the RequestContext copy constructor; the page fields are copied
    * only when obj is non-null, so a null obj leaves them at page 1 and false.
    */
   public PageRequestContext(PageRequestContext obj) {
      super(obj);
      if (obj != null) {
         this.pageNumber = obj.getPageNumber();
         this.allowIncompletePage = obj.IsAllowIncompletePage();
         this.allowIncompletePageCount = obj.IsAllowIncompletePageCount();
      }

   }

   /**
    * Takes only the base fields; the page fields keep their defaults of page 1 and false.
    */
   public PageRequestContext(RequestContext obj) {
      super(obj);
   }

   /**
    * Goes through copyTo, so the clone gets the base fields plus all three page fields, with deep
    * passed on to the base copy.
    */
   public Object clone(boolean deep) {
      IPageRequestContext copy = new PageRequestContext();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * The null check comes first so a null target fails at once; the RequestContext copy then runs
    * before the type check, and the three page fields are set last through the target's setters.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else {
         super.copyTo(target, deep);
         if (!(target instanceof IPageRequestContext)) {
            throw new ClassCastException();
         } else {
            IPageRequestContext context = (IPageRequestContext)target;
            context.setPageNumber(this.pageNumber);
            context.setAllowIncompletePage(this.allowIncompletePage);
            context.setAllowIncompletePageCount(this.allowIncompletePageCount);
         }
      }
   }

   public int getPageNumber() {
      return this.pageNumber;
   }

   /**
    * Compares the base content first and then each page field with plain equality; any difference,
    * a null, or an object that is not an IPageRequestContext gives false. For example, two
    * contexts that differ only in page number, 3 against 4, return false.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IPageRequestContext)) {
         return false;
      } else {
         IPageRequestContext context = (IPageRequestContext)other;
         if (!super.hasContent(context)) {
            return false;
         } else if (this.pageNumber != context.getPageNumber()) {
            return false;
         } else if (this.allowIncompletePage != context.IsAllowIncompletePage()) {
            return false;
         } else if (this.allowIncompletePageCount != context.IsAllowIncompletePageCount()) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void setPageNumber(int pageNumber) {
      this.pageNumber = pageNumber;
   }

   public void setAllowIncompletePage(boolean allowIncompletePage) {
      this.allowIncompletePage = allowIncompletePage;
   }

   public boolean IsAllowIncompletePage() {
      return this.allowIncompletePage;
   }

   public void setAllowIncompletePageCount(boolean allowIncompletePageCount) {
      this.allowIncompletePageCount = allowIncompletePageCount;
   }

   public boolean IsAllowIncompletePageCount() {
      return this.allowIncompletePageCount;
   }

   /**
    * The base class makes the member object; this override only remembers it when the element is
    * named RequestContext, so endElement can merge it later.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = super.createMember(name, attributes, context, map, created);
      if (name.equals("RequestContext")) {
         this.requestContext = (RequestContext)member;
      }

      return member;
   }

   /**
    * The base class sees every element first; the three page elements are then parsed from text,
    * and names not matched here are left to the base class alone.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
      if (name.equals("PageNumber")) {
         this.pageNumber = XMLConverter.getInt(value);
      } else if (name.equals("AllowIncompletePage")) {
         this.allowIncompletePage = XMLConverter.getBooleanValue(value);
      } else if (name.equals("AllowIncompletePageCount")) {
         this.allowIncompletePageCount = XMLConverter.getBooleanValue(value);
      }

   }

   /**
    * Writes a self-describing root element whose header attributes come from this object's runtime
    * class name, so a subclass saved this way is tagged with its own class.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.PageRequestContext", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.PageRequestContext");
   }

   /**
    * Used when this object is nested inside another, under the element name the caller picks.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", (IXMLSerializable)this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Base content is written before the page elements; readElement matches by name, so reading
    * does not rely on this order.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      writer.writeIntElement("PageNumber", this.pageNumber, null);
      writer.writeBooleanElement("AllowIncompletePage", this.allowIncompletePage, null);
      writer.writeBooleanElement("AllowIncompletePageCount", this.allowIncompletePageCount, null);
   }

   /**
    * Acts only when the given name is non-null and empty and a RequestContext was captured; it
    * then does a shallow copy of that context's base fields onto this object.
    */
   public void endElement(String name, Map map) {
      if (name != null && name.length() == 0) {
         if (this.requestContext != null) {
            this.requestContext.copyTo(this, false);
         }

      }
   }
}
