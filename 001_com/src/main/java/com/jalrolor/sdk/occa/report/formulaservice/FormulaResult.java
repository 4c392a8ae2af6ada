package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Object which holds the result from a verify formula method call.
 */
public class FormulaResult implements IXMLSerializable,IClone
{
        // private fields
        private FormulaValueType formulaValueType = FormulaValueType.unknown;
        /**
         * This field stays null until getFormulaErrors creates an empty collection or a value is
         * set.
         */
        private FormulaErrors formulaErrors = null;
        /**
         * options is copied and compared, but saveContents and readElement do not write or read
         * it. Its value is therefore not kept across XML serialization.
         */
        private int options = 0;


        //PUBLIC FUNCTIONS

        /**
          * Standard Java clone method
          */
          public Object clone(boolean deep)
          {
            // The clone is built with the default constructor and then filled by copyTo, so both
            // follow the same rules.
            com.jalrolor.sdk.occa.report.formulaservice.FormulaResult clone = new com.jalrolor.sdk.occa.report.formulaservice.FormulaResult();
            this.copyTo(clone,deep);
            return clone;
          }

          /**
          * Copies this formula result into the given object.
          */
          public void copyTo(Object clonedObject, boolean deep)
          {
               // The target must be a non-null FormulaResult. Otherwise NullPointerException or
               // ClassCastException is thrown before any field changes.
               if(clonedObject == null) {
                    throw new NullPointerException();
               }

               if(!(clonedObject instanceof FormulaResult)) {
                    throw new ClassCastException();
               }

               FormulaResult clonedFormulaResult = (FormulaResult)clonedObject;
               clonedFormulaResult.setFormulaValueType(formulaValueType);
               // A shallow copy shares the same FormulaErrors instance with this object, while a
               // deep copy clones it. A null field stays null either way.
               if(this.formulaErrors != null && deep)
                    clonedFormulaResult.setFormulaErrors((FormulaErrors)this.formulaErrors.clone(deep));
               else
                    clonedFormulaResult.setFormulaErrors(this.formulaErrors);
               clonedFormulaResult.setOptions(options);
          }

        /* default constructor */
        public FormulaResult()
        {
        }

        /**
         * This copy is always deep, and a null argument throws NullPointerException.
         */
        public FormulaResult(FormulaResult other)
        {
          other.copyTo(this,true);
        }

         /**
         * Gets the formula value type
         */
        public FormulaValueType getFormulaValueType()
        {
          return formulaValueType;
        }

        /**
         * Gets the type option of the formula result
         */
        public int getOptions()
        {
          return options;
        }

        /*
         * Getter for formula errors
         */
        public FormulaErrors getFormulaErrors()
        {
          // This getter never returns null. On first call it creates an empty collection and
          // stores it in the field.
          if (formulaErrors == null)
          {
            formulaErrors = new FormulaErrors();
          }

          return formulaErrors;
        }

        /**
         * Returns whether the given object has the same content as this one.
         */
        public boolean hasContent(Object o)
        {
          if (o == null)
          {
            return false;
          }
          if(!(o instanceof FormulaResult))
          {
            return false;
          }
          FormulaResult other = (FormulaResult)o;

          // Value types are compared by identity. Codes from from_int that are not named constants
          // get fresh instances, so two equal unnamed codes compare as different.
          if(formulaValueType != other.getFormulaValueType())
            return false;
          if(options != other.getOptions())
            return false;
          // Calling getFormulaErrors on both sides creates empty collections as a side effect of
          // the comparison.
          if(!(CloneUtil.hasContent(getFormulaErrors(),other.getFormulaErrors())))
            return false;
          return true;
        }

        /**
         * Sets the type value of the formula result
         */
        public void setFormulaValueType(FormulaValueType formulaValueType1)
        {
          formulaValueType = formulaValueType1;
        }

        /**
         * Sets the option results of the formula result
         */
        public void setOptions(int i)
        {
          options = i;
        }

        /**
         * This setter is package-private, so only code in this package can replace the errors.
         */
        void setFormulaErrors(FormulaErrors the_Errors)
        {
          formulaErrors=the_Errors;
        }

        /**
         * Write this object and all contents out to the XML Stream.
         */
        public void save(XMLWriter w, XMLSerializationContext c) throws IOException
        {
          // The element name is a fixed literal, while the header attributes use the class-derived
          // name. A subclass would still write "PriteRio.FormulaResult".
          w.writeStartElement("PriteRio.FormulaResult", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName(this.getClass().getName())));
          this.saveContents(w,c);
          w.writeEndElement("PriteRio.FormulaResult");
        }

        /**
         * Write this object and all contents to the xml stream as a contained object
         */
        public void save(XMLWriter w, String s, XMLSerializationContext c) throws IOException
        {
          w.writeStartObjectElement(s, "2", this, c);
          this.saveContents(w,c);
          w.writeEndElement(s);
        }

        /**
         * Write this object's contents out to the XML Stream.
         */
        public void saveContents(XMLWriter w, XMLSerializationContext c) throws IOException
        {
          w.writeEnumElement("FormulaValueType",formulaValueType,null);
          // The field is written directly, not through the getter. A result whose errors were
          // never requested passes null here rather than an empty collection.
          w.writeObjectElement(formulaErrors,"FormulaErrors",c);
        }

         public void startElement(String name,Map contextData,Attributes attributes)
         {
            return;
         }

         public void endElement(String name,Map contextData)
         {
            return;
         }

        public void readElement(String name, String contents, Attributes attributes,Map contextData)
        {
           // An unrecognized name falls back to unknown instead of throwing. Null contents throws
           // NullPointerException.
           if (name.equals("FormulaValueType"))
             formulaValueType=FormulaValueType.from_string(contents);

           return;
        }

        public Object createMember(String name,Attributes attributes,XMLSerializationContext context,Map contextData, boolean[] fail)
        {
           Object obj = ClassFactory.createObject(attributes,context,fail);
           // Only the "FormulaErrors" member is kept, and the cast throws if the created object is
           // of another type.
           if ( name.equals("FormulaErrors") && obj != null )
               formulaErrors = (FormulaErrors) obj;
           return obj;
        }

};
