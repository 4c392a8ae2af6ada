/*
 * Carries a text search request, adding the text to find and a search direction to the inherited
 * PageRequestContext state, with copying, comparison and XML round-tripping. copyTo lets the base
 * class copy first and then copies text and direction; clone and the copy constructor both go
 * through it. saveContents writes the base members and then Text and SearchDirection as text
 * elements, and readElement parses the same names back. createMember keeps a nested
 * PageRequestContext, which endElement copies into this object.
 */
package com.jalrolor.sdk.occa.report.reportsource;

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

public class FindTextRequestContext extends PageRequestContext implements IFindTextRequestContext, IClone, IXMLSerializable
{
   private String text;
   /**
    * Starts as SearchMode.forward in every constructor; setSearchDirection rejects null.
    */
   private SearchMode searchDirection;
   /**
    * Nested PageRequestContext kept while reading XML; endElement copies it into this object's
    * inherited members.
    */
   private PageRequestContext pageRequestContext;

   private static final String xmlElementName = "PriteRio.FindTextRequestContext";
   private static final String textElementName = "Text";
   private static final String searchDirectionElementName = "SearchDirection";


   /**
    * Deep copy through rhs's copyTo; rhs must implement IClone or the cast throws
    * ClassCastException.
    */
   public FindTextRequestContext(IFindTextRequestContext rhs) {
      super();
      this.text = null;
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
      IClone pOther_asClone = (IClone) rhs;
      pOther_asClone.copyTo(this, true);
   }

   public FindTextRequestContext() {
      super();
      this.text = null;
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
   }

   public FindTextRequestContext(PageRequestContext pageRequestContext) {
      super(pageRequestContext);
      this.text = null;
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
   }

   public FindTextRequestContext(RequestContext requestContext) {
      super(requestContext);
      this.text = null;
      this.searchDirection = SearchMode.forward;
      this.pageRequestContext = null;
   }

   /**
    * bDeep only affects the base copy; text and direction are assigned as they are. Base members
    * are copied before the type check, so a target of the wrong type is partly written before
    * ClassCastException is thrown.
    */
   public void copyTo(Object other, boolean bDeep) {
      if (other == null) {
         throw new NullPointerException();
      } else {
         super.copyTo(other, bDeep);
         if (!(other instanceof IFindTextRequestContext)) {
            throw new ClassCastException();
         } else {
            IFindTextRequestContext pTarget = (IFindTextRequestContext) other;
            pTarget.setText(this.text);
            pTarget.setSearchDirection(this.searchDirection);
         }
      }
   }

   public Object clone(boolean bDeep) {
      FindTextRequestContext pFindTextRequestContext = new FindTextRequestContext();
      this.copyTo(pFindTextRequestContext, bDeep);
      return pFindTextRequestContext;
   }

   public SearchMode getSearchDirection() {
      return this.searchDirection;
   }

   public String getText() {
      return this.text;
   }

   /**
    * Matches only when the base content matches, both directions are the same SearchMode value,
    * and the texts pass CloneUtil.equalStringsIgnoreCase. For example, forward on one side and
    * another mode on the other returns false before the text is compared.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFindTextRequestContext)) {
         return false;
      } else {
         IFindTextRequestContext pFindTextRequestContext = (IFindTextRequestContext) other;
         if (!super.hasContent(pFindTextRequestContext)) {
            return false;
         } else if (this.searchDirection != pFindTextRequestContext.getSearchDirection()) {
            return false;
         } else {
            return CloneUtil.equalStringsIgnoreCase(this.text, pFindTextRequestContext.getText());
         }
      }
   }

   public void setSearchDirection(SearchMode searchDirection) {
      if (searchDirection == null) {
         throw new IllegalArgumentException();
      } else {
         this.searchDirection = searchDirection;
      }
   }

   public void setText(String newVal) {
      this.text = newVal;
   }

   public Object createMember(String pElementName, Attributes pAttrs, XMLSerializationContext pContext, Map pMemberDeserializersMap, boolean[] MemberNameFound) {
      Object memberContainer = super.createMember(pElementName, pAttrs, pContext, pMemberDeserializersMap, MemberNameFound);
      if (pElementName.equals("PageRequestContext")) {
         this.pageRequestContext = (PageRequestContext) memberContainer;
      }
      return memberContainer;
   }

   /**
    * The base class reads its own elements first. Text is stored as given, and SearchDirection is
    * parsed with SearchMode.from_string from the text that saveContents writes with toString.
    */
   public void readElement(String pElementName, String pcText, Attributes pAttrs, Map pMemberDeserializersMap) {
      super.readElement(pElementName, pcText, pAttrs, pMemberDeserializersMap);
      if (pElementName.equals("Text")) {
         this.text = pcText;
      } else if (pElementName.equals("SearchDirection")) {
         this.searchDirection = SearchMode.from_string(pcText);
      }
   }

   public void save(XMLWriter pWriter, XMLSerializationContext pContext) throws IOException {
      String auxNamespaces = XMLConverter.getXMLFromClassName(this.getClass().getName());
      pWriter.writeStartElement(xmlElementName, XMLSerializationHelper.getHeaderAttributes(auxNamespaces));
      this.saveContents(pWriter, pContext);
      pWriter.writeEndElement(xmlElementName);
   }

   public void save(XMLWriter pWriter, String pElementName, XMLSerializationContext pContext) throws IOException {
      pWriter.writeStartObjectElement(pElementName, "2", this, pContext);
      this.saveContents(pWriter, pContext);
      pWriter.writeEndElement(pElementName);
   }

   /**
    * Element order is the base members, then Text, then SearchDirection.
    */
   public void saveContents(XMLWriter pWriter, XMLSerializationContext pContext) throws IOException {
      super.saveContents(pWriter, pContext);
      pWriter.writeTextElement("Text", this.text, null);
      pWriter.writeTextElement("SearchDirection", this.searchDirection.toString(), null);
   }

   /**
    * Runs for an empty element name or for PageRequestContext. For example, ending
    * PageRequestContext after one was read copies it shallowly into this object, while ending Text
    * does nothing.
    */
   public void endElement(String pElementName, Map pMemberDeserializersMap) {
      if (pElementName != null && (pElementName.length() == 0 || pElementName.equals("PageRequestContext"))) {
         if (this.pageRequestContext != null) {
            this.pageRequestContext.copyTo(this, false);
         }
      }
   }
}
