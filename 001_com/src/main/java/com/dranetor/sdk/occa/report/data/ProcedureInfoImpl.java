package com.dranetor.sdk.occa.report.data;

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

/**
 * This class holds information regarding a stored procedure
 */
class ProcedureInfoImpl implements IXMLSerializable, IProcedureInfo, IClone {

   /** The stored procedure name */
   private String name = "";

   /** The fields encompassing any parameters to this stored procedure */
   private Fields parameters = null;

   private final String PARAMETERS_ELEMENT = "Parameters";
   private final String    NAME_ELEMENT    = "Name";

   /**
    * Copy constructor
    *
    * @param procInfo a ProcedureInfo object used as the source in the copy operation
    */
   public ProcedureInfoImpl(IProcedureInfo procInfo) {
      // The source writes into this object through its setters, so name and parameters come across
      // deep-copied. A null source throws NullPointerException.
      procInfo.copyTo(this, true);
   }

   /**
    * Standard constructor
    */
   public ProcedureInfoImpl() {
   }

   /**
    * Returns a cloned copy of this object.
    *
    * @param deep <I>true</I> for a deep copy, else <i>false</i> for a shallow copy
    *
    * @return the cloned copy of the base object.
    */
   public Object clone(boolean deep) {
      // The clone is always a ProcedureInfoImpl, whatever the runtime class of this object.
      ProcedureInfoImpl clone = new ProcedureInfoImpl();
      this.copyTo(clone, deep);
      return clone;
   }

   /**
    * Copies this object to the target. If the target is an object of the same type, then both objects will contain
    * identical data members from the source object.
    *
    * @param targetObj the target of this copy operation
    * @param deep      <I>true</I> for a deep copy, else <i>false</i> for a shallow copy
    */
   public void copyTo(Object targetObj, boolean deep) {
      if (targetObj != null) {
         // Any IProcedureInfo is accepted, and data goes in through its setters rather than its
         // fields.
         if (targetObj instanceof IProcedureInfo) {
            IProcedureInfo pInfo = (IProcedureInfo)targetObj;

            // copy the primitives
            pInfo.setName(this.name);

            // copy core data members
            if (parameters != null && deep == true) {
               // Only a deep copy with parameters present clones them. Otherwise the same Fields
               // reference (or null) is passed, so shallow copies share one collection.
               pInfo.setParameters((Fields)parameters.clone(deep));
            } else {
               pInfo.setParameters(parameters);
            }
         } else {
            throw new ClassCastException();
         }
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Describes the action to be taken whenever a new object is created in response to a start element with nested XML elements.
    *
    * @param elementName the name of the element
    * @param attrs       attributes to associate with the new object
    * @param context     the serial context
    * @param props       property map associated with this element
    * @param isEmpty     true if the XML element has no nested elements
    *
    * @return the object created
    */
   public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context, Map props,
                              boolean[] isEmpty) {
      Object obj = ClassFactory.createObject(attrs, context, isEmpty);
      if (elementName.equals(PARAMETERS_ELEMENT)) {
         // The Parameters element must produce a Fields object, or the cast throws.
         parameters = (Fields)obj;
      }

      return obj;
   }

   /**
    * Describes the actions to be taken whenever an element hierarchy is terminated.
    *
    * @param elementName the name of the terminating element
    */
   public void endElement(String elementName, Map props) {
   }

   /**
    * Returns true if this object has content relative to the object passed in.
    *
    * @param obj Object to be compared with this object
    *
    * @return <i>true</i> if this object has content, else <i>false</i> relative to the compared object
    */
   public boolean hasContent(Object obj) {
      if (obj == null) {
         return false;
      }
      if (!(obj instanceof IProcedureInfo)) {
         return false;
      }

      // Names compare ignoring case. Parameters are read through getParameters, which attaches an
      // empty Fields when none is set, so a missing collection compares as empty.
      IProcedureInfo rhs = (IProcedureInfo)obj;

      // compare primitive types
      if (!CloneUtil.equalStringsIgnoreCase(name, rhs.getName())) {
         return false;
      }

      // compare the fields
      if (!CloneUtil.hasContent(getParameters(), rhs.getParameters())) {
         return false;
      }

      return true;
   }

   /**
    * Describes the actions to be taken whenever processing element content.
    *
    * @param elementName  the name of the element
    * @param elementValue the element value
    * @param attrs        the SAX Attributes
    * @param props        the property map
    */
   public void readElement(String elementName, String elementValue, Attributes attrs, Map props) {
      if (elementName.equals(NAME_ELEMENT)) {
         // The Name text replaces the name. Without a Name element the name stays "".
         name = elementValue;
      }
   }

   /**
    * Serializes this object
    *
    * @param writer  the XMLWriter to be used for writing XML found in this object
    * @param context the serialization context
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
      writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
      saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Serializes this object under the given element name.
    *
    * @param writer  the XMLWriter to be used for writing XML found in this object
    * @param tagName 	the XML element name for this object
    * @param context the serialization context
    */
   public void save(XMLWriter writer, String tagName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(tagName, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(tagName);
   }

   /**
    * Serializes the contents of the object.
    *
    * @param writer  the XMLWriter to be used for writing XML found in this object
    * @param context the serial context
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // write the name
      writer.writeTextElement(NAME_ELEMENT, name, null);

      // serialize the parameter collection
      writer.writeObjectElement(parameters, PARAMETERS_ELEMENT, context);
   }

   /**
    * Returns the name of the stored procedure
    *
    * @return the instance name
    */
   public String getName() {
      return name;
   }

   /**
    * Gets stored procedure parameters
    *
    * @return the stored procedure parameters
    */
   public Fields getParameters() {
      // initialize if needed
      if (parameters == null) {
         // The getter never returns null. The new Fields is kept, so changes made through it
         // persist.
         parameters = new Fields();
      }
      return parameters;
   }

   /**
    * Sets the ProcedureInfo parameters given a Fields object
    *
    * @param parameters the parameters to set
    */
   public void setParameters(Fields parameters) {
      // The reference is stored as given. Null is allowed and is replaced by an empty Fields on
      // the next getParameters.
      this.parameters = parameters;
   }

   /**
    * Put the name of the stored procedure
    *
    * @param name the stored procedure instance name
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Describes the actions to be taken whenever a new element has been encountered. Not called from within this object.
    *
    * @param elementName the name of the element
    * @param attrs       the attributes of the element
    */
   public void startElement(String elementName, Map props, Attributes attrs) {
   }
}
