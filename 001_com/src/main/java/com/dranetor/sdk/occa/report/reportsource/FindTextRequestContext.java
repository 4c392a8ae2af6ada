/*
 * Carries the search text and search direction for a find-text request on top of the page request
 * context fields, with cloning, matching and XML round-tripping. Every constructor sets the
 * direction to forward, so a new context searches forward until told otherwise. copyTo lets the
 * superclass copy first, then copies the text and direction by reference. While XML is read,
 * readElement parses the Text and SearchDirection values, createMember captures a nested
 * PageRequestContext, and endElement copies that captured context onto this one shallowly.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FindTextRequestContext extends PageRequestContext implements IFindTextRequestContext, IClone, IXMLSerializable {
   private String text = null;
   /**
    * setSearchDirection rejects null, and saveContents calls toString on this value.
    */
   private SearchMode searchDirection;
   /**
    * Holds a page context parsed from a nested PageRequestContext element until endElement copies
    * it onto this object.
    */
   private PageRequestContext pageRequestContext;
   private static final String findTextTagName = "PriteRio.FindTextRequestContext";
   private static final String textTagName = "Text";
   private static final String searchDirectionTagName = "SearchDirection";

   /**
    * Sets the forward default before the deep copy, so the copied direction replaces it. The
    * argument must implement IClone.
    */
   public FindTextRequestContext(IFindTextRequestContext context) {
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
      ((IClone)context).copyTo(this, true);
   }

   public FindTextRequestContext() {
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
   }

   public FindTextRequestContext(PageRequestContext context) {
      super(context);
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
   }

   public FindTextRequestContext(RequestContext context) {
      super(context);
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
   }

   public Object clone(boolean deep) {
      FindTextRequestContext copy = new FindTextRequestContext();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Throws NullPointerException for a null target. A target that is not an
    * IFindTextRequestContext raises ClassCastException after the superclass has already copied its
    * fields. The captured pageRequestContext is never copied.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else {
         super.copyTo(target, deep);
         if (!(target instanceof IFindTextRequestContext)) {
            throw new ClassCastException();
         } else {
            IFindTextRequestContext targetContext = (IFindTextRequestContext)target;
            targetContext.setText(this.text);
            targetContext.setSearchDirection(this.searchDirection);
         }
      }
   }

   public SearchMode getSearchDirection() {
      return this.searchDirection;
   }

   public String getText() {
      return this.text;
   }

   /**
    * Text is compared without regard to case, so "Total" and "TOTAL" match, while the two
    * directions are compared by reference.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFindTextRequestContext)) {
         return false;
      } else {
         IFindTextRequestContext otherContext = (IFindTextRequestContext)other;
         if (!super.hasContent(otherContext)) {
            return false;
         } else if (this.searchDirection != otherContext.getSearchDirection()) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.text, otherContext.getText())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void setSearchDirection(SearchMode searchDirection) {
      // Rejecting null keeps a value that saveContents and hasContent can use.
      if (searchDirection == null) {
         throw new IllegalArgumentException();
      } else {
         this.searchDirection = searchDirection;
      }
   }

   public void setText(String text) {
      this.text = text;
   }

   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext serializationContext, Map objectMap, boolean[] handled) {
      Object member = super.createMember(elementName, attributes, serializationContext, objectMap, handled);
      if (elementName.equals("PageRequestContext")) {
         this.pageRequestContext = (PageRequestContext)member;
      }

      return member;
   }

   public void readElement(String elementName, String value, Attributes attributes, Map objectMap) {
      super.readElement(elementName, value, attributes, objectMap);
      if (elementName.equals("Text")) {
         this.text = value;
      } else if (elementName.equals("SearchDirection")) {
         // The XML value is converted through SearchMode.from_string and stored as returned.
         this.searchDirection = SearchMode.from_string(value);
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
      writer.writeStartElement("PriteRio.FindTextRequestContext", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("PriteRio.FindTextRequestContext");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, serializationContext);
      this.saveContents(writer, serializationContext);
      writer.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
      super.saveContents(writer, serializationContext);
      writer.writeTextElement("Text", this.text, (java.util.Properties)null);
      // Written in the SearchMode's string form, which readElement passes back to from_string when
      // the context is loaded.
      writer.writeTextElement("SearchDirection", this.searchDirection.toString(), (java.util.Properties)null);
   }

   public void endElement(String elementName, Map objectMap) {
      // Runs for an empty element name or for the PageRequestContext end tag, and only after a
      // page context has been captured.
      if (elementName != null && (elementName.length() == 0 || elementName.equals("PageRequestContext")) && this.pageRequestContext != null) {
         this.pageRequestContext.copyTo(this, false);
      }

   }
}
