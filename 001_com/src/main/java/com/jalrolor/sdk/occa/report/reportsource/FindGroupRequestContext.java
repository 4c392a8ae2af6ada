/*
 * Carries a request to locate a group by adding an IGroupPath to the inherited RequestContext
 * state, with deep or shallow copying, content comparison and XML round-tripping. Copying and
 * cloning both go through copyTo, which lets the base class copy its members before the group path
 * is copied or cloned. Saving writes the base members and then a GroupPath element. Reading hands
 * each member element to the base createMember, keeps the returned GroupPath or nested
 * RequestContext, and endElement folds a kept RequestContext back into this object.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FindGroupRequestContext extends RequestContext implements IFindGroupRequestContext, IClone, IXMLSerializable
{
   private IGroupPath groupPath;
   /**
    * Nested RequestContext kept while reading XML; only endElement uses it, copying it into this
    * object's inherited members.
    */
   private RequestContext requestContext;

   private static final String xmlElementName = "PriteRio.FindGroupRequestContext";
   private static final String groupPathElementName = "GroupPath";


   /**
    * Deep copy through other's copyTo; other must also implement IClone or the cast throws
    * ClassCastException, and a null argument throws NullPointerException.
    */
   public FindGroupRequestContext(IFindGroupRequestContext other) {
      super();
      this.groupPath = null;
      this.requestContext = null;
      IClone pOther_asClone = (IClone) other;
      pOther_asClone.copyTo(this, true);
   }

   public FindGroupRequestContext() {
      super();
      this.groupPath = null;
      this.requestContext = null;
   }

   public FindGroupRequestContext(RequestContext requestContext) {
      super(requestContext);
      this.groupPath = null;
      this.requestContext = null;
   }

   /**
    * Base members are copied before the type check, so a target that is not an
    * IFindGroupRequestContext is already partly written when ClassCastException is thrown. With
    * bDeep the group path is cloned; otherwise, or when it is null, the target gets the same
    * reference.
    */
   public void copyTo(Object other, boolean bDeep) {
      if (other == null) {
         throw new NullPointerException();
      } else {
         super.copyTo(other, bDeep);
         if (!(other instanceof IFindGroupRequestContext)) {
            throw new ClassCastException();
         } else {
            IFindGroupRequestContext pTarget = (IFindGroupRequestContext) other;
            if (this.groupPath != null && bDeep) {
               pTarget.setGroupPath((IGroupPath) this.groupPath.clone(bDeep));
            } else {
               pTarget.setGroupPath(this.groupPath);
            }

         }
      }
   }

   public Object clone(boolean bDeep) {
      FindGroupRequestContext pFindGroupRequestContext = new FindGroupRequestContext();
      this.copyTo(pFindGroupRequestContext, bDeep);
      return pFindGroupRequestContext;
   }

   public IGroupPath getGroupPath() {
      return this.groupPath;
   }

   /**
    * True only when other is an IFindGroupRequestContext, the base members pass super.hasContent
    * and the two group paths pass CloneUtil.hasContent; null or any other type gives false.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFindGroupRequestContext)) {
         return false;
      } else {
         IFindGroupRequestContext pFindGroupRequestContext = (IFindGroupRequestContext) other;
         return !super.hasContent(pFindGroupRequestContext) ? false : CloneUtil.hasContent(this.groupPath,
            pFindGroupRequestContext.getGroupPath());
      }
   }

   public void setGroupPath(IGroupPath newGroupPath) {
      this.groupPath = newGroupPath;
   }

   /**
    * The base class builds the member object first; this override only remembers it when the
    * element is GroupPath or RequestContext, and returns it in every case.
    */
   public Object createMember(String pElementName, Attributes pAttrs, XMLSerializationContext pContext, Map pMemberDeserializersMap, boolean[] MemberNameFound) {
      Object memberContainer = super.createMember(pElementName, pAttrs, pContext, pMemberDeserializersMap, MemberNameFound);
      if (pElementName.equals("GroupPath")) {
         this.groupPath = (IGroupPath) memberContainer;
      } else if (pElementName.equals("RequestContext")) {
         this.requestContext = (RequestContext) memberContainer;
      }
      return memberContainer;
   }

   public void readElement(String pElementName, String pcText, Attributes pAttrs, Map pMemberDeserializersMap) {
      super.readElement(pElementName, pcText, pAttrs, pMemberDeserializersMap);
   }

   /**
    * Writes a standalone root element with header attributes derived from this class's name,
    * wrapping the same contents that the named save below writes.
    */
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

   public void saveContents(XMLWriter pWriter, XMLSerializationContext pContext) throws IOException {
      super.saveContents(pWriter, pContext);
      pWriter.writeObjectElement((IXMLSerializable) this.groupPath, "GroupPath", pContext);
   }

   /**
    * An empty element name is taken as the end of this object's own element. Only then, and only
    * if a nested RequestContext was read, are its members copied shallowly into this object.
    */
   public void endElement(String pElementName, Map pMemberDeserializersMap) {
      if (pElementName != null && pElementName.length() == 0 && this.requestContext != null) {
         this.requestContext.copyTo(this, false);
      }
   }
}
