/*
 * Models a report object of crosstab kind that owns a cross-tab definition and a format, creates
 * each on first access, and keeps the format's cell layout matched to the definition.
 * setCrossTabDefinition registers this object with the definition and raises onSourceChanged,
 * which resizes the format from the definition's group and summary counts. copyTo and clone copy
 * the definition and format deeply when asked, and saving writes both after the base ReportObject
 * content. The chart list is held by reference and is neither saved nor compared here.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabObject extends ReportObject implements ICrossTabObject, IXMLSerializable, IClone {
   private ICrossTabDefinition crossTabDefinition = null;
   private ICrossTabFormat crossTabFormat = null;
   /**
    * Has no lazy default, so getCrossTabCharts returns null until a chart list is set or copied
    * in.
    */
   private ReportObjects crossTabCharts = null;
   private static final String crossTabDefinitionKey = "CrossTabDefinition";
   private static final String crossTabFormatKey = "CrossTabFormat";
   private static final int defaultWidth = 2940;
   private static final int defaultHeight = 860;

   /**
    * obj must not be null; it drives a deep copy into this new object through its own copyTo, so
    * obj's class decides what is copied.
    */
   public CrossTabObject(ICrossTabObject obj) {
      this.setKind(ReportObjectKind.crosstab);
      obj.copyTo(this, true);
   }

   /**
    * The definition and format stay null here and are only built when a getter, setter or XML read
    * first supplies them.
    */
   public CrossTabObject() {
      this.setKind(ReportObjectKind.crosstab);
      this.setHeight(860);
      this.setWidth(2940);
   }

   public Object clone(boolean deep) {
      CrossTabObject crosstabobject = new CrossTabObject();
      this.copyTo(crosstabobject, deep);
      return crosstabobject;
   }

   /**
    * The base state is copied first; the cast below needs value to be a CrossTabObject, not just
    * any ICrossTabObject.
    */
   public void copyTo(Object value, boolean deep) {
      super.copyTo(value, deep);
      if (!(value instanceof ICrossTabObject)) {
         throw new ClassCastException();
      } else {
         CrossTabObject crosstabobject = (CrossTabObject)value;
         // Setting the definition on the target fires its onSourceChanged and resizes the target's
         // format, so the format must be copied after this step or the copied format would be
         // replaced by the resized one; on a shallow copy both objects share, and are registered
         // with, one definition.
         if (this.crossTabDefinition != null && deep) {
            crosstabobject.setCrossTabDefinition((ICrossTabDefinition)this.crossTabDefinition.clone(deep));
         } else {
            crosstabobject.setCrossTabDefinition(this.crossTabDefinition);
         }

         if (this.crossTabFormat != null && deep) {
            crosstabobject.setCrossTabFormat((ICrossTabFormat)this.crossTabFormat.clone(deep));
         } else {
            crosstabobject.setCrossTabFormat(this.crossTabFormat);
         }

         // Charts are passed by reference even on a deep copy, so source and copy share one list.
         crosstabobject.setCrossTabCharts(this.crossTabCharts);
      }
   }

   /**
    * Restores the definition and format from their tags; assigns the fields directly, so no
    * source-changed event happens while reading, though the definition is registered with this object.
    */
   public Object createMember(String tag_name, Attributes attribs, XMLSerializationContext context, Map dictionary, boolean[] prevent_cachingFlag) {
      Object xml_object = null;
      if (tag_name.equals("CrossTabDefinition")) {
         xml_object = ClassFactory.createObject(attribs, context, prevent_cachingFlag);
         if (xml_object != null) {
            this.crossTabDefinition = (ICrossTabDefinition)xml_object;
            ((CrossTabDefinition)this.crossTabDefinition).addCrossTabObject(this);
         }
      } else if (tag_name.equals("CrossTabFormat")) {
         xml_object = ClassFactory.createObject(attribs, context, prevent_cachingFlag);
         if (xml_object != null) {
            this.crossTabFormat = (ICrossTabFormat)xml_object;
         }
      }

      return xml_object;
   }

   public void endElement(String tag_name, Map dictionary) {
   }

   /**
    * The getters create a default definition or format on either side when one is missing, so
    * comparing can allocate; chart lists play no part in the result.
    */
   public boolean hasContent(Object value) {
      if (value == null) {
         return false;
      } else if (!(value instanceof ICrossTabObject)) {
         return false;
      } else {
         ICrossTabObject crosstabobj = (ICrossTabObject)value;
         if (!super.hasContent(crosstabobj)) {
            return false;
         } else if (!CloneUtil.hasContent(this.getCrossTabDefinition(), crosstabobj.getCrossTabDefinition())) {
            return false;
         } else {
            return CloneUtil.hasContent(this.getCrossTabFormat(), crosstabobj.getCrossTabFormat());
         }
      }
   }

   public void readElement(String tag_name, String tag_value, Attributes attribs, Map dictionary) {
      super.readElement(tag_name, tag_value, attribs, dictionary);
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String tagName = "PriteRio.CrossTabObject";
      String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement(tagName, XMLSerializationHelper.getHeaderAttributes(xmlName));
      this.saveContents(writer, context);
      writer.writeEndElement(tagName);
   }

   public void save(XMLWriter writer, String parent_node_name, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(parent_node_name, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(parent_node_name);
   }

   /**
    * Writes the fields as held rather than through the getters, so no default definition or format
    * is created just by saving.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      writer.writeObjectElement((IXMLSerializable)this.crossTabDefinition, "CrossTabDefinition", context);
      writer.writeObjectElement((IXMLSerializable)this.crossTabFormat, "CrossTabFormat", context);
   }

   public void startElement(String tag_name, Map dictionary, Attributes attribs) {
      super.startElement(tag_name, dictionary, attribs);
   }

   /**
    * A definition made here is registered with this object but raises no onSourceChanged, so the
    * format is not resized to it.
    */
   public ICrossTabDefinition getCrossTabDefinition() {
      if (this.crossTabDefinition == null) {
         this.crossTabDefinition = new CrossTabDefinition();
         ((CrossTabDefinition)this.crossTabDefinition).addCrossTabObject(this);
      }

      return this.crossTabDefinition;
   }

   public void setCrossTabDefinition(ICrossTabDefinition value) {
      this.crossTabDefinition = value;
      if (this.crossTabDefinition != null) {
         ((CrossTabDefinition)this.crossTabDefinition).addCrossTabObject(this);
         // The event source is the definition, so onSourceChanged sizes the format to it.
         this.onSourceChanged(new EventObject(this.crossTabDefinition));
      }

   }

   public ICrossTabFormat getCrossTabFormat() {
      if (this.crossTabFormat == null) {
         this.crossTabFormat = new CrossTabFormat(1, 1, 1);
      }

      return this.crossTabFormat;
   }

   /**
    * Assigns without an event and without checking that the format matches the definition's
    * counts.
    */
   void setCrossTabFormat(ICrossTabFormat format) {
      this.crossTabFormat = format;
   }

   // Keeps the format's cell layout in step with changes to the grid or its summaries.
   void onSourceChanged(EventObject e) {
      // Requires a definition whenever the source is GridConditions or the definition itself;
      // other source types are ignored.
      if (e != null) {
         Object objSrc = e.getSource();
         if (objSrc != null) {
            // For a definition with 2 row groups, 1 column group and 3 summary fields the format
            // is initialized with (2, 1, 3); a CrossTabSummaries source with 4 entries only resets
            // summary cells to 4, and a null event or source does nothing.
            if (objSrc instanceof GridConditions || objSrc instanceof ICrossTabDefinition) {
               ((CrossTabFormat)this.getCrossTabFormat()).initialize(this.crossTabDefinition.getRowGroups().size(), this.crossTabDefinition.getColumnGroups().size(), this.crossTabDefinition.getSummaryFields().size());
            } else if (objSrc instanceof CrossTabSummaries) {
               ((CrossTabFormat)this.getCrossTabFormat()).resetSummaryCells(((CrossTabSummaries)objSrc).size());
            }

         }
      }
   }

   /**
    * May return null, as no default list is created.
    */
   public ReportObjects getCrossTabCharts() {
      return this.crossTabCharts;
   }

   public void setCrossTabCharts(ReportObjects value) {
      this.crossTabCharts = value;
   }
}
