/*
 * Holds a document's summary properties (title, subject, author, keywords and comments) plus a
 * flag for saving with a preview, and moves them between objects and XML. copyTo writes all six
 * values into any ISummaryInfo through its setters, and the copy constructor and clone both rely
 * on it. For XML, saveContents writes five text elements and one boolean element, and the two save
 * overloads wrap them in a caller-named element or a fixed root element. On reading, readElement
 * fills the field whose element name matches. hasContent compares two summaries value by value.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SummaryInfo implements ISummaryInfo, IClone, IXMLSerializable {
   private String m_Title = null;
   private String m_Subject = null;
   private String m_Author = null;
   private String m_Keywords = null;
   private String m_Comments = null;
   /**
    * Starts false. In XML it is stored as a boolean element and parsed back through
    * XMLConverter.getBooleanValue.
    */
   private boolean m_IsSavingWithPreview = false;

   /**
    * The source must be non-null, and its own copyTo decides how this object's setters are filled.
    */
   public SummaryInfo(ISummaryInfo source) {
      source.copyTo(this, true);
   }

   public SummaryInfo() {
   }

   /**
    * A null target throws NullPointerException and a target that is not an ISummaryInfo throws
    * ClassCastException. Otherwise the flag is set first, then the five strings, each through the
    * target's setter, so any setter override runs.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof ISummaryInfo)) {
         throw new ClassCastException();
      } else {
         ISummaryInfo info = (ISummaryInfo)target;
         info.setIsSavingWithPreview(this.m_IsSavingWithPreview);
         info.setTitle(this.m_Title);
         info.setSubject(this.m_Subject);
         info.setAuthor(this.m_Author);
         info.setKeywords(this.m_Keywords);
         info.setComments(this.m_Comments);
      }
   }

   /**
    * The result is always a new plain SummaryInfo filled by copyTo, whatever the runtime class of
    * this object.
    */
   public Object clone(boolean deep) {
      ISummaryInfo copy = new SummaryInfo();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Returns null because a summary has no child objects; all content comes in through readElement
    * as text.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] created) {
      return null;
   }

   public void startElement(String elementName, Map objects, Attributes attributes) {
   }

   public void endElement(String elementName, Map objects) {
   }

   /**
    * Names are matched exactly and unknown elements are ignored. A field whose element is missing
    * from the XML keeps its current value, for example null for a string or false for the flag on
    * a fresh instance.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map objects) {
      if (elementName.equals("Title")) {
         this.m_Title = value;
      } else if (elementName.equals("Subject")) {
         this.m_Subject = value;
      } else if (elementName.equals("Author")) {
         this.m_Author = value;
      } else if (elementName.equals("Keywords")) {
         this.m_Keywords = value;
      } else if (elementName.equals("Comments")) {
         this.m_Comments = value;
      } else if (elementName.equals("IsSavingWithPreview")) {
         this.m_IsSavingWithPreview = XMLConverter.getBooleanValue(value);
      }

   }

   /**
    * Nested form: the element name comes from the enclosing object's serializer, and this object
    * and the fixed "2" go to writeStartObjectElement.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Root form: it uses a fixed element name, with header attributes derived by XMLConverter from
    * the runtime class name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.SummaryInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.SummaryInfo");
   }

   /**
    * Every element written here has a matching branch in readElement. The flag goes through
    * writeBooleanElement so that getBooleanValue can read it back.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("Title", this.m_Title, null);
      writer.writeTextElement("Subject", this.m_Subject, null);
      writer.writeTextElement("Author", this.m_Author, null);
      writer.writeTextElement("Keywords", this.m_Keywords, null);
      writer.writeTextElement("Comments", this.m_Comments, null);
      writer.writeBooleanElement("IsSavingWithPreview", this.m_IsSavingWithPreview, null);
   }

   public String getAuthor() {
      return this.m_Author;
   }

   public void setAuthor(String author) {
      this.m_Author = author;
   }

   public String getComments() {
      return this.m_Comments;
   }

   public void setComments(String comments) {
      this.m_Comments = comments;
   }

   public boolean getIsSavingWithPreview() {
      return this.m_IsSavingWithPreview;
   }

   public void setIsSavingWithPreview(boolean isSavingWithPreview) {
      this.m_IsSavingWithPreview = isSavingWithPreview;
   }

   public String getKeywords() {
      return this.m_Keywords;
   }

   public void setKeywords(String keywords) {
      this.m_Keywords = keywords;
   }

   public String getSubject() {
      return this.m_Subject;
   }

   public void setSubject(String subject) {
      this.m_Subject = subject;
   }

   public String getTitle() {
      return this.m_Title;
   }

   public void setTitle(String title) {
      this.m_Title = title;
   }

   /**
    * Returns false for null or for anything that is not an ISummaryInfo. Otherwise the flag is
    * checked first with a plain comparison, then each of the five strings through
    * CloneUtil.equalStringsIgnoreCase. The first mismatch ends the check, and the result is true
    * only if all six agree.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof ISummaryInfo)) {
         return false;
      } else {
         ISummaryInfo info = (ISummaryInfo)other;
         if (this.m_IsSavingWithPreview != info.getIsSavingWithPreview()) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.m_Title, info.getTitle())) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.m_Subject, info.getSubject())) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.m_Author, info.getAuthor())) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.m_Keywords, info.getKeywords())) {
            return false;
         } else {
            return CloneUtil.equalStringsIgnoreCase(this.m_Comments, info.getComments());
         }
      }
   }
}
