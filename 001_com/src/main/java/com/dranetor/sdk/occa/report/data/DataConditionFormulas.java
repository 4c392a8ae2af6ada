package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This class holds the base data member and common operations for condition formula collections such as
 * TopNConditionFormulas.
 */
abstract class DataConditionFormulas implements IClone, IXMLSerializable, IControllable {
   /** Basic property bag */
   private PropertyBag propertyBag;

   /** The formula type identifier that is declared in the conditional formula type. NOTE: package access for
    * sub-classes
    */
   ConditionFormulaType formulaType = null;

   /** The formula that is declared within the conditional formula block. */
   private IDataConditionFormula formula = null;

   private static final String FORMULA_ELEMENT = "Formula";

   private final ControllableMixin controllableMixin;

   /**
    * Default constructor
    */
   public DataConditionFormulas() {
      controllableMixin = new ControllableMixin(this);
      propertyBag = new PropertyBag();
   }

   /**
    * Clears all formulas from this object
    */
   public void clear() {
      propertyBag.clear();
   }

   /**
    * Creates a copy of this object.
    *
    * @param deep <I>true</I> for a deep copy, else <i>false</i> for a shallow copy
    *
    * @return the cloned copy of this object.
    */
   public Object clone(boolean deep) {
      Object copy = null;
      try {
         // This needs a no-argument constructor accessible on the runtime subclass. If
         // instantiation fails, the exception is dropped and clone returns null.
         copy = this.getClass().newInstance();
         this.copyTo(copy, deep);
      } catch (InstantiationException e) {
         // swallow exception
      } catch (IllegalAccessException e) {
         // swallow exception
      }

      return copy;
   }

   /**
    * Copy data from this object to the Object passed in, which must be of the same base object type.
    *
    * @param target an object to contain copied data from this object - may not be another base object type
    * @param deep   <I>true</I> for a deep copy, else <i>false</i> for a shallow copy
    */
   public void copyTo(Object target, boolean deep) {
      if (target != null) {
         if (target instanceof DataConditionFormulas) {
            DataConditionFormulas targetFormulas = (DataConditionFormulas)target;
            if (deep) {
               // Deep copy: fill the target's existing bag when CloneUtil allows it, otherwise
               // replace the target's bag with a deep clone of this one.
               if (CloneUtil.canCopyTo(propertyBag, targetFormulas.propertyBag)) {
                  propertyBag.copyTo(targetFormulas.propertyBag, true);
               } else {
                  targetFormulas.propertyBag = (PropertyBag)propertyBag.clone(deep);
               }
            } else {
               // Shallow copy: both objects share one bag, so later puts or removes through either
               // object show in both.
               targetFormulas.propertyBag = propertyBag;
            }
         } else {
            // Only DataConditionFormulas targets are accepted. A null target throws
            // NullPointerException instead.
            throw new ClassCastException();
         }
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Returns the number of formulas in this collection
    *
    * @return an integer representing the number of formulas in this collection
    */
   public int getFormulaCount() {
      // A null bag counts as zero formulas.
      if (propertyBag != null) {
         return propertyBag.size();
      } else {
         return 0;
      }
   }

   /**
    * Describes the action to be taken whenever a new object is created in response to a start element with nested XML elements.
    *
    * @param elementName the name of the element
    * @param attrs       the attributes
    * @param isEmpty     true if the XML element has no nested elements
    */
   public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context, Map props,
                              boolean[] isEmpty) {
      // A member is created for every nested element, but only the one named "Value" is kept as
      // the pending formula.
      Object member = ClassFactory.createObject(attrs, context, isEmpty);

      // there is only the one member in this object
      if (elementName.equals("Value")) {
         formula = (IDataConditionFormula)member;
      }

      return member;
   }

   /**
    * Describes the actions to be taken whenever an element hierarchy is terminated. If this element is the FormulaType
    * and IDataConditionFormula combination, then this method will add this pair to the known formula collection.
    *
    * @param elementName the name of the terminating element
    */
   public void endElement(String elementName, Map props) {
      if (elementName.equals(FORMULA_ELEMENT)) {
         // A Formula element enters the collection only when both its ID and its Value were read,
         // otherwise the pair is dropped. Both fields are reset after every Formula element so
         // that parts of one entry never carry into the next.
         if (formulaType != null && formula != null) {
            if (propertyBag == null) {
               propertyBag = new PropertyBag();
            }
            propertyBag.put(formulaType, formula);
         }
         formulaType = null;
         formula = null;
      }
   }

   /**
    * Returns the requested IDataConditionFormula via its identifier
    *
    * @param id the IDataConditionFormula identifier
    *
    * @return the formula associated with this identifier
    */
   public IDataConditionFormula findFormula(Object id) {
      IDataConditionFormula formula = null;

      // A missing id, or a stored value that is not an IDataConditionFormula, yields null.
      Object obj = propertyBag.get(id);
      if (obj instanceof IDataConditionFormula) {
         formula = (IDataConditionFormula)obj;
      }

      return formula;
   }

   /**
    * Returns true if there are formulas in this object relative to the passed in object
    *
    * @param obj the object to be compared with this one
    *
    * @return <i>true</i> if this object has content relative to the compared object, else <i>false</i>
    */
   public boolean hasContent(Object obj) {
      if (obj == null) {
         return false;
      }
      if (!(obj instanceof DataConditionFormulas)) {
         return false;
      }

      DataConditionFormulas data = (DataConditionFormulas)obj;

      // Only the two bags are compared; the pending formulaType and formula are not.
      if (!CloneUtil.hasContent(this.propertyBag, data.propertyBag)) {
         return false;
      }

      return true;
   }

   /**
    * Puts a formula/value pair in the collection. If the identifier is a ConditionFormulaType, it is also set on the
    * formula. A null formula removes the identifier from the collection.
    *
    * @param id     the identifier associated with the new formula value pair
    * @param object the formula associated with this identifier
    */
   public void putFormula(Object id, IDataConditionFormula object) {
      if (id != null) {
         if (object != null) {
            // The formula is stamped with its own key before storing. Keys of other types are
            // stored without touching the formula. A null id is ignored, and a null formula
            // removes the entry.
            if (id instanceof ConditionFormulaType) {
               object.setConditionFormulaType((ConditionFormulaType)id);
            }
            propertyBag.put(id, object);
         } else {
            propertyBag.remove(id);
         }
      }
   }

   /**
    * Describes the actions to be taken whenever processing element content. This method is overridden by the
    * TopNConditionFormulas class.
    *
    * @param elementName the name of the element
    * @param elementValue   the element value
    * @param attrs       the SAX Attributes
    * @param props       the property map
    */
   public void readElement(String elementName, String elementValue, Attributes attrs, Map props) {
   }

   /**
    * Removes the requested item from this collection.
    *
    * @param id the identifier to be used in this method
    */
   void removeFormula(Object id) {
      if (propertyBag != null) {
         propertyBag.remove(id);
      }
   }

   /**
    * Serializes this conditional formula collection
    *
    * @param writer  the XMLWriter to use in this operation
    * @param context the serialization context to be used with this operation
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.DataConditionFormulas",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement("PriteRio.DataConditionFormulas");
   }

   /**
    * Serializes this object under the given element name.
    *
    * @param writer   the XMLWriter to be used for writing XML found in this object
    * @param tagName  the XML element name for this object
    * @param context  the serialization context
    */
   public void save(XMLWriter writer, String tagName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(tagName, "1", this, context);
      saveContents(writer, context);
      writer.writeEndElement(tagName);
   }

   /**
    * Serializes the contents of the object.
    *
    * @param writer  the XMLWriter to be used for writing XML found in this object
    * @param context the serialization context
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // write the conditional formulas
      for (Object id : propertyBag.keySet()) {
         // Each entry becomes a Formula element holding an ID text from id.toString() and a Value
         // object. For TopNConditionFormulas the ID is read back with
         // TopNConditionFormulaType.from_string, so the key's toString must be a form it accepts.
         // Entries that are not IDataConditionFormula are not written. Formulas must implement
         // IXMLSerializable or the cast throws.
         Object obj = propertyBag.get(id);

         if (obj instanceof IDataConditionFormula) {
            IDataConditionFormula cField = (IDataConditionFormula) obj;
            // write out each formula type/formula pair
            writer.writeStartElement(FORMULA_ELEMENT, null);
            writer.writeTextElement("ID", id.toString(), null);
            ((IXMLSerializable)cField).save(writer, "Value", context);
            writer.writeEndElement(FORMULA_ELEMENT);
         }
      }
   }

   /**
    * Describes the actions to be taken whenever a new element has been encountered. Sub-classes of this base class
    * can override this method as necessary.
    *
    * @param elementName the name of the element
    * @param attrs       the attributes of the element
    */
   public void startElement(String elementName, Map props, Attributes attrs) {
   }

   /**
    * Returns the ControllableMixin for this object.
    *
    * @return the controllable mixin associated with this object.
    */
   public ControllableMixin getControllableMixin() {
      return controllableMixin;
   }

   /**
    * Handles modification (writing) of this object's state by a controller.
    * <p>
    * Since this object (DataConditionFormulas) is not directly controllable, it does nothing.
    */
   public void doControllerModification(Object memento) {
      // The assert fires only when assertions are enabled; otherwise this call does nothing.
      assert (false) : "not directly controllable";
   }

   /**
    * indicates whether the implementer is directly controllable.
    *
    * @return true if this object is directly controllable, otherwise false
    */
   public boolean isDirectlyControllable() {
      return false;
   }

   /**
    * Passes the property bag of this object to the visitor.
    */
   public void enumerateMembers(IMemberVisitor memberVisitor) {
      boolean writeAllMode = true;
      // The visitor may return a different bag, so the result is assigned back.
      propertyBag = memberVisitor.visit(propertyBag, writeAllMode);
   }

}
