/*
 * A paragraph element that shows a field: it adds a data source string and a field format to the
 * kind and colour kept by ParagraphElement. Each operation runs the base version first and then
 * handles these two members, so the serialized order is Kind, FontColor, DataSource, FieldFormat.
 * The constructors leave the kind at invalid; it is set by setKind, copyTo or a parsed Kind
 * element. getFieldKind derives a field kind from the data source on each call.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParagraphFieldElement extends ParagraphElement implements IParagraphFieldElement, IClone
{
   private String dataSource;
   private IFieldFormat fieldFormat;

   /**
    * Copy constructor that takes a deep copy of other through other.copyTo.
    */
   public ParagraphFieldElement(IParagraphFieldElement other) {
      this.dataSource = null;
      this.fieldFormat = null;
      other.copyTo(this, true);
   }

   public ParagraphFieldElement() {
      this.dataSource = null;
      this.fieldFormat = null;
   }

   public Object clone(boolean deep)
   {
      ParagraphFieldElement other = new ParagraphFieldElement();
      this.copyTo(other, deep);
      return other;
   }

   /**
    * The base copy runs first. A target that is an IParagraphElement but not an
    * IParagraphFieldElement therefore has its kind and colour overwritten before this
    * ClassCastException is thrown. The data source string is always shared, and the field format
    * is cloned only when deep is true and it is non-null.
    */
   public void copyTo(Object to, boolean deep)
   {
      super.copyTo(to, deep);
      if (!(to instanceof IParagraphFieldElement)) {
         throw new ClassCastException();
      } else {
         IParagraphFieldElement pfe = (IParagraphFieldElement)to;
         pfe.setDataSource(this.dataSource);
         if (this.fieldFormat != null && deep) {
            pfe.setFieldFormat((IFieldFormat)this.fieldFormat.clone(deep));
         } else {
            pfe.setFieldFormat(this.fieldFormat);
         }

      }
   }

   /**
    * FieldFormat is handled here; every other tag falls to the base, which keeps only FontColor.
    */
   public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map param, boolean[] Cancel)
   {
      Object obj = null;
      if (tag.equals("FieldFormat")) {
         obj = ClassFactory.createObject(attributes, context, Cancel);
         if (obj != null) {
            this.fieldFormat = (IFieldFormat)obj;
         }

         return obj;
      } else {
         return super.createMember(tag, attributes, context, param, Cancel);
      }
   }

   public void endElement(String tag, Map param)
   {
   }

   public String getDataSource()
   {
      return this.dataSource;
   }

   /**
    * Lazily creates an empty FieldFormat, so hasContent and callers never receive null.
    */
   public IFieldFormat getFieldFormat()
   {
      if (this.fieldFormat == null) {
         this.fieldFormat = new FieldFormat();
      }

      return this.fieldFormat;
   }

   /**
    * Requires the other object to be a field element. It then compares the base kind and colour,
    * the data source with CloneUtil.equalStrings, and the format through the lazy getter, which
    * creates defaults on both objects when missing.
    */
   public boolean hasContent(Object obj)
   {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IParagraphFieldElement)) {
         return false;
      } else {
         IParagraphFieldElement other = (IParagraphFieldElement)obj;
         if (!super.hasContent(other)) {
            return false;
         } else if (!CloneUtil.equalStrings(this.dataSource, other.getDataSource())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getFieldFormat(), other.getFieldFormat())) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * The base parses Kind first; DataSource takes the element text unchanged.
    */
   public void readElement(String tag, String text, Attributes attributes, Map param)
   {
      super.readElement(tag, text, attributes, param);
      if (tag.equals("DataSource")) {
         this.dataSource = text;
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String className = "PriteRio.ParagraphFieldElement";
      String shortName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties header = XMLSerializationHelper.getHeaderAttributes(shortName);
      writer.writeStartElement(className, header);
      this.saveContents(writer, context);
      writer.writeEndElement(className);
   }

   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   /**
    * Base members are written first. fieldFormat is written raw, so a format that was never read
    * or set reaches the writer as null.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      super.saveContents(writer, context);
      writer.writeTextElement("DataSource", this.dataSource, (Properties)null);
      writer.writeObjectElement((IXMLSerializable)this.fieldFormat, "FieldFormat", context);
   }

   public void setDataSource(String dataSource)
   {
      this.dataSource = dataSource;
   }

   public void setFieldFormat(IFieldFormat fieldFormat)
   {
      this.fieldFormat = fieldFormat;
   }

   /**
    * This two-argument form is an overload and does not override the inherited three-argument
    * startElement.
    */
   public void startElement(String tag, Map param)
   {
   }

   /**
    * Not stored: it is recomputed on every call from the current data source through FieldHelper's
    * formula-form guess, so it follows setDataSource.
    */
   public FieldKind getFieldKind()
   {
      return FieldHelper.guessFieldTypeByFormulaForm(this.dataSource);
   }
}
