/*
 * Holds two flags for a field's format, suppress-if-duplicated (default false) and
 * use-system-default (default true), plus an optional map of condition formulas, and copies,
 * compares and serialises them as XML. The formula map stays null until getConditionFormulas
 * creates it or a setter or the XML load supplies one. copyTo, hasContent and saveContents read
 * the field directly, so none of them creates the map as a side effect.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CommonFieldFormat implements ICommonFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions {
   public CommonFieldFormat() {
   }

   public boolean getEnableSuppressIfDuplicated() {
      return this.enableSuppressIfDuplicated;
   }

   public boolean getEnableSystemDefault() {
      return this.enableSystemDefault;
   }

   public void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated) {
      this.enableSuppressIfDuplicated = enableSuppressIfDuplicated;
   }

   public void setEnableSystemDefault(boolean enableSystemDefault) {
      this.enableSystemDefault = enableSystemDefault;
   }

   /**
    * Creates an empty map on the first call and keeps it, so callers can add formulas straight to
    * the returned map.
    */
   public CommonFieldFormatConditionFormulas getConditionFormulas() {
      if(this.conditionFormulas == null) {
         this.conditionFormulas = new CommonFieldFormatConditionFormulas();
      }

      return this.conditionFormulas;
   }

   public void setConditionFormulas(CommonFieldFormatConditionFormulas conditionFormulas) {
      this.conditionFormulas = conditionFormulas;
   }

   public Object clone(boolean deep) {
      CommonFieldFormat copy = new CommonFieldFormat();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Copies both flags into the target passed as src. If src is null, a NullPointerException is
    * thrown; if it is not an ICommonFieldFormat, a ClassCastException is thrown. The formula map
    * is cloned only when deep is true and a map exists. Otherwise the target gets the same map
    * instance or null, so a shallow copy shares its formulas with this object.
    */
   public void copyTo(Object src, boolean deep) {
      if(src == null) {
         throw new NullPointerException();
      } else {
         ICommonFieldFormat commonFieldFormat;
         if(src instanceof ICommonFieldFormat) {
            commonFieldFormat = (ICommonFieldFormat)src;
         } else {
            throw new ClassCastException();
         }

         commonFieldFormat.setEnableSuppressIfDuplicated(this.enableSuppressIfDuplicated);
         commonFieldFormat.setEnableSystemDefault(this.enableSystemDefault);
         if(this.conditionFormulas != null && deep) {
            commonFieldFormat.setConditionFormulas((CommonFieldFormatConditionFormulas)this.conditionFormulas.clone(deep));
         } else {
            commonFieldFormat.setConditionFormulas(this.conditionFormulas);
         }

      }
   }

   /**
    * Returns false for null, for an object that is not an ICommonFieldFormat, or when either flag
    * differs. Otherwise the result is whatever CloneUtil.hasContent reports for the two formula
    * maps.
    */
   public boolean hasContent(Object obj) {
      if(obj == null) {
         return false;
      } else if(!(obj instanceof ICommonFieldFormat)) {
         return false;
      } else {
         ICommonFieldFormat cff = (ICommonFieldFormat)obj;
         if(this.enableSuppressIfDuplicated != cff.getEnableSuppressIfDuplicated()) {
            return false;
         } else if(this.enableSystemDefault != cff.getEnableSystemDefault()) {
            return false;
         } else {
            Object tmp = null;
            CommonFieldFormatConditionFormulas tmp1;
            // For a CommonFieldFormat, the other map is read without lazy creation, so two objects
            // that never had formulas compare null with null and no empty map is built on obj.
            // Other implementations go through their own getter.
            if(cff instanceof CommonFieldFormat) {
               tmp1 = ((CommonFieldFormat)cff).peekConditionFormulas();
            } else {
               tmp1 = cff.getConditionFormulas();
            }

            return !CloneUtil.hasContent(this.conditionFormulas, tmp1)?false:true;
         }
      }
   }

   /**
    * Builds an object only for the ConditionFormulas element and returns null for any other name.
    * A null result from ClassFactory leaves the current map in place, and a built object of
    * another type throws ClassCastException at the cast.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map objRefTable, boolean[] setReference) {
      Object obj = null;
      if(elementName.equals("ConditionFormulas")) {
         obj = ClassFactory.createObject(attributes, context, setReference);
         if(obj != null) {
            this.conditionFormulas = (CommonFieldFormatConditionFormulas)obj;
         }
      }

      return obj;
   }

   public void endElement(String elementName, Map objRefTable) {
   }

   /**
    * Reads the two flags under the names saveContents writes, using XMLConverter.getBooleanValue
    * to turn the text into a boolean. Any other element name is ignored.
    */
   public void readElement(String elementName, String elementValue, Attributes attributes, Map objRefTable) {
      if(elementName.equals("SuppressIfDuplicated")) {
         this.enableSuppressIfDuplicated = XMLConverter.getBooleanValue(elementValue);
      } else if(elementName.equals("UseSystemDefault")) {
         this.enableSystemDefault = XMLConverter.getBooleanValue(elementValue);
      }

   }

   /**
    * Writes a top-level PriteRio.CommonFieldFormat element whose header attributes come from the
    * runtime class name.
    */
   public void save(XMLWriter xw, XMLSerializationContext context) throws IOException {
      xw.writeStartElement("PriteRio.CommonFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(xw, context);
      xw.writeEndElement("PriteRio.CommonFieldFormat");
   }

   /**
    * Writes this object as a child element under a name the caller chooses, with the same body as
    * the top-level form.
    */
   public void save(XMLWriter xw, String elementName, XMLSerializationContext context) throws IOException {
      xw.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(xw, context);
      xw.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter xw, XMLSerializationContext context) throws IOException {
      xw.writeBooleanElement("SuppressIfDuplicated", this.enableSuppressIfDuplicated, null);
      xw.writeBooleanElement("UseSystemDefault", this.enableSystemDefault, null);
      // A map that is absent or has a count of 0 is passed to the writer as null. An empty map is
      // therefore written the same way as a missing one, and saving never creates the map.
      xw.writeObjectElement(this.conditionFormulas != null && this.conditionFormulas.count() > 0?this.conditionFormulas:null, "ConditionFormulas", context);
   }

   /**
    * Returns true for every instance.
    */
   public boolean skipWritingIdenticalObject() {
      return true;
   }

   // Returns the condition formulas as stored, without creating them on demand.
   CommonFieldFormatConditionFormulas peekConditionFormulas() {
      return this.conditionFormulas;
   }

   private boolean enableSuppressIfDuplicated = false;
   /**
    * Suppression starts off and the system default starts on.
    */
   private boolean enableSystemDefault = true;
   private CommonFieldFormatConditionFormulas conditionFormulas = null;

   /**
    * Deep-copies ocff into the new object through ocff.copyTo(this, true), replacing the field
    * defaults with the values copyTo sets. A null argument throws NullPointerException.
    */
   public CommonFieldFormat(ICommonFieldFormat ocff) {
      ocff.copyTo(this, true);
   }

   public void startElement(String elementName, Map objRefTable, Attributes attributes) {
   }
}
