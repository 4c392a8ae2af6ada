/*
 * Carries the group path for a find-group request on top of the base request context fields, and
 * supports cloning, matching and XML round-tripping. clone and the copy constructor both go
 * through copyTo. copyTo lets the superclass copy the base fields first, then sets the group path,
 * cloning it only for deep copies. While XML is read, createMember captures a nested GroupPath or
 * RequestContext object, and endElement later copies a captured RequestContext onto this object
 * shallowly. Saving writes the base contents before the GroupPath element.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FindGroupRequestContext extends RequestContext implements IFindGroupRequestContext, IClone, IXMLSerializable {
   /**
    * Null until set; a copy either shares this path or clones it, depending on the deep flag.
    */
   private IGroupPath groupPath = null;
   /**
    * Holds a base context parsed from a nested RequestContext element until endElement copies it
    * onto this object.
    */
   private RequestContext requestContext = null;
   private static final String findGroupTagName = "PriteRio.FindGroupRequestContext";
   private static final String groupPathTagName = "GroupPath";

   /**
    * Deep-copies every field from the given context, which must implement IClone or the cast
    * throws ClassCastException. Field initializers run before this body, so they do not undo the
    * copy.
    */
   public FindGroupRequestContext(IFindGroupRequestContext context) {
      ((IClone)context).copyTo(this, true);
   }

   public FindGroupRequestContext() {
      super();
   }

   public FindGroupRequestContext(RequestContext context) {
      super(context);
   }

   public Object clone(boolean deep) {
      FindGroupRequestContext copy = new FindGroupRequestContext();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Throws NullPointerException for a null target. A target that is not an
    * IFindGroupRequestContext raises ClassCastException only after the superclass has copied its
    * fields.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else {
         super.copyTo(target, deep);
         if (!(target instanceof IFindGroupRequestContext)) {
            throw new ClassCastException();
         } else {
            IFindGroupRequestContext targetContext = (IFindGroupRequestContext)target;
            // A shallow copy, or a null path, shares the reference, so later changes to the path
            // show in both contexts.
            if (this.groupPath != null && deep) {
               targetContext.setGroupPath((IGroupPath)this.groupPath.clone(deep));
            } else {
               targetContext.setGroupPath(this.groupPath);
            }

         }
      }
   }

   public IGroupPath getGroupPath() {
      return this.groupPath;
   }

   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFindGroupRequestContext)) {
         return false;
      } else {
         IFindGroupRequestContext otherContext = (IFindGroupRequestContext)other;
         // The base fields and the group path must both match; any mismatch or a wrongly typed
         // argument gives false.
         if (!super.hasContent(otherContext)) {
            return false;
         } else if (!CloneUtil.hasContent(this.groupPath, otherContext.getGroupPath())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void setGroupPath(IGroupPath groupPath) {
      this.groupPath = groupPath;
   }

   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext serializationContext, Map objectMap, boolean[] handled) {
      Object member = super.createMember(elementName, attributes, serializationContext, objectMap, handled);
      if (elementName.equals("GroupPath")) {
         this.groupPath = (IGroupPath)member;
      } else if (elementName.equals("RequestContext")) {
         this.requestContext = (RequestContext)member;
      }

      return member;
   }

   public void readElement(String elementName, String value, Attributes attributes, Map objectMap) {
      super.readElement(elementName, value, attributes, objectMap);
   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
      writer.writeStartElement("PriteRio.FindGroupRequestContext", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("PriteRio.FindGroupRequestContext");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, serializationContext);
      this.saveContents(writer, serializationContext);
      writer.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
      super.saveContents(writer, serializationContext);
      writer.writeObjectElement((IXMLSerializable)this.groupPath, "GroupPath", serializationContext);
   }

   public void endElement(String elementName, Map objectMap) {
      // Runs only for an empty element name, and the copy is shallow, so this object shares the
      // captured context's members.
      if (elementName != null && elementName.length() == 0 && this.requestContext != null) {
         this.requestContext.copyTo(this, false);
      }

   }
}
