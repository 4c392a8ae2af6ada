/*
 * Holds a cross-tab report object: a definition of row groups, column groups and summary fields, a
 * format sized to match those counts, and a list of charts. Setting a definition makes this object
 * its listener and fires onDefinitionChanged, which resizes the format through adjustFormatSizes
 * or adjustSummarySize. When nothing is held, the getters create a default definition or a 1,1,1
 * format. Cloning and the copy constructor both run copyTo, which sets the definition before the
 * format so that the copied format replaces the one the event resized. XML reading goes through
 * createMember, and saveContents writes the definition before the format, the order that reading
 * relies on.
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
   /**
    * Read directly by saveContents and onDefinitionChanged, which skip the lazy creation in
    * getCrossTabDefinition.
    */
   private ICrossTabDefinition m_crossTabDefinition = null;
   private ICrossTabFormat m_crossTabFormat = null;
   /**
    * Never created here. copyTo hands the same list reference to the copy even when deep is true,
    * and hasContent and saveContents ignore it.
    */
   private ReportObjects m_crossTabCharts = null;

   private static final String XML_TAG_CROSSTABDEFINITION = "CrossTabDefinition";
   private static final String XML_TAG_CROSSTABFORMAT = "CrossTabFormat";

   /**
    * Size of a new, empty cross-tab; the no-argument constructor sets the same values as literals.
    */
   private static final int EMPTY_CROSSTAB_WIDTH = 2940;
   private static final int EMPTY_CROSSTAB_HEIGHT = 860;

   /**
    * Kind is set first; then source.copyTo(this, true) fills in the rest with deep copies of the
    * definition and format.
    */
   public CrossTabObject(ICrossTabObject source) {
      this.setKind(ReportObjectKind.crosstab);
      source.copyTo(this, true);
   }

   public CrossTabObject() {
      this.setKind(ReportObjectKind.crosstab);
      this.setHeight(860);
      this.setWidth(2940);
   }

   /**
    * Builds a default object and lets copyTo overwrite it, so clone and the copy constructor share
    * one copying path.
    */
   public Object clone(boolean deep) {
      CrossTabObject copy = new CrossTabObject();
      this.copyTo(copy, deep);
      return copy;
   }

   public void copyTo(Object target, boolean deep) {
      super.copyTo(target, deep);

      if (!(target instanceof ICrossTabObject)) {
         throw new ClassCastException();
      } else {
         // The target must be a CrossTabObject. Another ICrossTabObject passes the check above and
         // then throws ClassCastException at this cast.
         CrossTabObject crossTab = (CrossTabObject)target;
         // Order matters: setCrossTabDefinition fires onDefinitionChanged on the target, which
         // resizes, or first creates, the target's current format. The format assignment below
         // then replaces that format with this one, so the copy keeps the source's sizes. With
         // deep false both objects hold the same definition, and the target also calls
         // addEventListener on it.
         if (this.m_crossTabDefinition != null && deep) {
            crossTab.setCrossTabDefinition((ICrossTabDefinition)this.m_crossTabDefinition.clone(deep));
         } else {
            crossTab.setCrossTabDefinition(this.m_crossTabDefinition);
         }

         // A null source format leaves the target's format null, so the target's getter later
         // creates a fresh 1,1,1 format.
         if (this.m_crossTabFormat != null && deep) {
            crossTab.setCrossTabFormat((ICrossTabFormat)this.m_crossTabFormat.clone(deep));
         } else {
            crossTab.setCrossTabFormat(this.m_crossTabFormat);
         }

         crossTab.setCrossTabCharts(this.m_crossTabCharts);
      }
   }

   /**
    * Returns the new definition or format, or null for any other element name.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = null;
      if (name.equals("CrossTabDefinition")) {
         member = ClassFactory.createObject(attributes, context, created);
         if (member != null) {
            // Assigned directly and subscribed, with no format resize. Reading the
            // format after this keeps the saved format sizes.
            this.m_crossTabDefinition = (ICrossTabDefinition)member;
            ((CrossTabDefinition)this.m_crossTabDefinition).addEventListener(this);
         }
      } else if (name.equals("CrossTabFormat")) {
         member = ClassFactory.createObject(attributes, context, created);
         if (member != null) {
            this.m_crossTabFormat = (ICrossTabFormat)member;
         }
      }

      return member;
   }

   public void endElement(String name, Map map) {
   }

   /**
    * Checks the base content, then the definition, then the format, and stops at the first
    * difference; charts are not compared. Because it uses the getters, it can create a default
    * definition or format on either object as a side effect.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof ICrossTabObject)) {
         return false;
      } else {
         ICrossTabObject crossTab = (ICrossTabObject)other;
         if (!super.hasContent(crossTab)) {
            return false;
         } else if (!CloneUtil.hasContent(this.getCrossTabDefinition(), crossTab.getCrossTabDefinition())) {
            return false;
         } else {
            return CloneUtil.hasContent(this.getCrossTabFormat(), crossTab.getCrossTabFormat());
         }
      }
   }

   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
   }

   /**
    * Writes a root element named for the object, with header attributes built from the class name;
    * the overload below writes the same contents under an element name the caller chooses.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.CrossTabObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.CrossTabObject");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Base-class content comes first, then the definition, then the format, matching the order in
    * which createMember expects them.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      writer.writeObjectElement((IXMLSerializable)this.m_crossTabDefinition, "CrossTabDefinition", context);
      writer.writeObjectElement((IXMLSerializable)this.m_crossTabFormat, "CrossTabFormat", context);
   }

   public void startElement(String name, Map map, Attributes attributes) {
      super.startElement(name, map, attributes);
   }

   /**
    * Creates and subscribes to a default definition but fires no event, so the format is not
    * resized to match.
    */
   public ICrossTabDefinition getCrossTabDefinition() {
      if (this.m_crossTabDefinition == null) {
         this.m_crossTabDefinition = new CrossTabDefinition();
         ((CrossTabDefinition)this.m_crossTabDefinition).addEventListener(this);
      }

      return this.m_crossTabDefinition;
   }

   /**
    * The definition must be a CrossTabDefinition, or the cast throws ClassCastException. Passing
    * null only clears the field and sends no event.
    */
   public void setCrossTabDefinition(ICrossTabDefinition definition) {
      this.m_crossTabDefinition = definition;
      if (this.m_crossTabDefinition != null) {
         ((CrossTabDefinition)this.m_crossTabDefinition).addEventListener(this);
         // Sends a synthetic event whose source is the definition itself, which sizes the format.
         this.onDefinitionChanged(new EventObject(this.m_crossTabDefinition));
      }

   }

   /**
    * onDefinitionChanged goes through this getter, so a resize always has a format to work on.
    */
   public ICrossTabFormat getCrossTabFormat() {
      if (this.m_crossTabFormat == null) {
         this.m_crossTabFormat = new CrossTabFormat(1, 1, 1);
      }

      return this.m_crossTabFormat;
   }

   /**
    * Package-private and sends no event: the format is stored as given with no resize, which
    * copyTo relies on to keep the copied sizes.
    */
   void setCrossTabFormat(ICrossTabFormat format) {
      this.m_crossTabFormat = format;
   }

   /**
    * Grid and definition changes resize the format to the current row group, column group and summary counts.
    * Summary changes resize only the summary part. Events with a null source, or any other source,
    * are ignored.
    */
   void onDefinitionChanged(EventObject event) {
      if (event != null) {
         Object source = event.getSource();
         if (source != null) {
            // The counts are read from m_crossTabDefinition directly, so a definition must already
            // be set. Example: 2 row groups, 1 column group and 3 summary fields call
            // adjustFormatSizes(2, 1, 3).
            if (source instanceof GridConditions || source instanceof ICrossTabDefinition) {
               ((CrossTabFormat)this.getCrossTabFormat()).adjustFormatSizes(this.m_crossTabDefinition.getRowGroups().size(), this.m_crossTabDefinition.getColumnGroups().size(), this.m_crossTabDefinition.getSummaryFields().size());
            } else if (source instanceof CrossTabSummaries) {
               // Only the summary part changes, and its count comes from the event's own
               // collection: 4 summaries give adjustSummarySize(4).
               CrossTabSummaries summaries = (CrossTabSummaries)source;
               ((CrossTabFormat)this.getCrossTabFormat()).adjustSummarySize(summaries.size());
            }

         }
      }
   }

   public ReportObjects getCrossTabCharts() {
      return this.m_crossTabCharts;
   }

   public void setCrossTabCharts(ReportObjects charts) {
      this.m_crossTabCharts = charts;
   }
}
