/*
 * Describes one link between two report fields: a source field, a target field and the operator
 * that joins them, which defaults to equality. Values arrive through copyTo or clone, through the
 * XML callbacks createMember and readElement, or through the setters. The setters wrap each
 * assignment in an IChange handed to the ControllableMixin, while XML reading and enumerateMembers
 * write the fields directly. saveContents writes FromField, ToField and LinkOperator, the same
 * names the read callbacks match.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldLink implements IXMLSerializable, IFieldLink, IClone, IControllable {

	/**
	 * The mixin is bound to this instance; every setter routes its assignment through makeChange
	 * on it.
	 */
	private final ControllableMixin controllableMixin = new ControllableMixin(this);


    /**
     * Resets the defaults first, then has obj push its values in through the setters with useRefs
     * true, so non-null fields are cloned rather than shared.
     */
    public FieldLink(IFieldLink obj) {
        fromField = null;
        toField = null;
        linkOperator = FieldLinkOperator.equalLink;
        obj.copyTo(this, true);
    }

    public FieldLink() {
        fromField = null;
        toField = null;
        linkOperator = FieldLinkOperator.equalLink;
   }

   public Object clone(boolean useRefs)
   {
       FieldLink obj = new FieldLink();
       copyTo(obj, useRefs);
       return obj;
   }

   /**
    * With useRefs true, non-null fields are cloned through their own clone; otherwise dest
    * receives the same field objects. The operator is always shared because operators are
    * constants. A null obj throws NullPointerException and a non-IFieldLink throws
    * ClassCastException.
    */
   public void copyTo(Object obj, boolean useRefs)
   {
      if(obj == null)
         throw new NullPointerException();
      if(!(obj instanceof IFieldLink))
         throw new ClassCastException();
      IFieldLink dest = (IFieldLink)obj;
      if(fromField != null && useRefs)
         dest.setFromField((IField)fromField.clone(useRefs));
      else
         dest.setFromField(fromField);
      if(toField != null && useRefs)
         dest.setToField((IField)toField.clone(useRefs));
      else
         dest.setToField(toField);
      dest.setLinkOperator(linkOperator);
   }

   /**
    * The factory builds the child from its attributes. It is kept only for a FromField or ToField
    * element with a non-null result, so a null result leaves the existing field in place. The
    * member is returned in every case so the parser can go on filling it.
    */
   public Object createMember(String name, Attributes atts, XMLSerializationContext context,
                              Map namespaceMap, boolean outerElement[])
   {
      Object member = ClassFactory.createObject(atts, context, outerElement);
      if( name.equals("FromField") ) {
          if (member != null)
              fromField = (IField)member;
      }
      else if( name.equals("ToField") && member != null )
          toField = (IField)member;
      return member;
   }

   public void endElement(String s, Map map) {
   }

   public FieldLinkOperator getLinkOperator() {
       return linkOperator;
   }

   public IField getFromField() {
       return fromField;
   }

   public IField getToField() {
       return toField;
   }

   /**
    * Compares content, not identity: the operator by reference, which works because operators are
    * shared constants, and each field through CloneUtil.hasContent. Returns false for null or a
    * non-IFieldLink.
    */
   public boolean hasContent(Object obj)
   {
      if(obj == null)
         return false;
      if(!(obj instanceof IFieldLink))
         return false;
      IFieldLink source = (IFieldLink)obj;
      if(linkOperator != source.getLinkOperator())
         return false;
      if(!CloneUtil.hasContent(fromField, source.getFromField()))
         return false;
      if(!CloneUtil.hasContent(toField, source.getToField()))
         return false;
      else
         return true;
   }

   /**
    * Parses the operator name with from_string, which throws IndexOutOfBoundsException for a name
    * it does not know.
    */
   public void readElement(String name, String value, Attributes atts, Map map) {
       if( name.equals("LinkOperator") )
           linkOperator = FieldLinkOperator.from_string(value);
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
      Properties headerAtts = XMLSerializationHelper.getHeaderAttributes(xmlName);
      writer.writeStartElement("PriteRio.FieldLink", headerAtts);
      saveContents(writer, context);
      writer.writeEndElement("PriteRio.FieldLink");
   }

   public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(name, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(name);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // Both fields are cast to IXMLSerializable, so a field that does not implement it causes a
      // ClassCastException here.
      writer.writeObjectElement((IXMLSerializable)getFromField(), "FromField", context);
      writer.writeObjectElement((IXMLSerializable)getToField(), "ToField", context);
      writer.writeEnumElement("LinkOperator", this.linkOperator, null);
   }

    public void setLinkOperator(FieldLinkOperator linkOperator) {
      // Null is rejected before any change is queued, which keeps linkOperator non-null.
      if (linkOperator == null)
          throw new IllegalArgumentException();
      controllableMixin.makeChange(new IChange() {
        public void run() {
          FieldLink.this.linkOperator = linkOperator;
        }
      });
    }

    public void setFromField(IField fromField) {
      // Unlike the operator, a null field is accepted; copyTo and hasContent both handle null
      // fields.
      controllableMixin.makeChange(new IChange() {
        public void run() {
          FieldLink.this.fromField = fromField;
        }
      });
    }

    public void setToField(IField toField) {
      controllableMixin.makeChange(new IChange() {
        public void run() {
          FieldLink.this.toField = toField;
        }
      });
    }

   public void startElement(String s, Map map, Attributes attributes) {
   }
   
   public ControllableMixin getControllableMixin() {
		return controllableMixin;
	}

	/**
	 * Reached only through direct control, which this class refuses; the assertion fires only when
	 * assertions are enabled.
	 */
	public void doControllerModification(Object changeInfo) {
		assert false : "not directly controllable";
	}

	public boolean isDirectlyControllable() {
		return false;
	}

  /**
   * Each field is replaced by whatever the visitor returns, so a visitor can swap out or keep
   * either reference. The operator is not visited.
   */
  public void enumerateMembers(IMemberVisitor visitor) {
    fromField = visitor.visit(fromField, false);
    toField = visitor.visit(toField, false);
  }

  private IField fromField;
    private IField toField;
    private FieldLinkOperator linkOperator;
}
