/*
 * Holds the layout switches of an area, a background colour and optional condition formulas, and
 * moves them between objects and XML. The switches cover hide, suppress, page breaks, keep
 * together, print at bottom and page number reset. The colour is stored as an int and converted
 * through ColorConverter on every get, set, copy and compare. Condition formulas are created
 * lazily by getConditionFormulas, while copyTo, hasContent and saveContents read the field
 * directly so they do not create an empty set as a side effect. readElement picks up each value by
 * element name, and saveContents writes it back under the same names, so the two lists must stay
 * in step.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.ColorConverter;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class AreaFormat implements IAreaFormat, IClone, IXMLSerializable, IXMLSerializationOptions {
   private boolean hideForDrillDown = false;
   private boolean suppress = false;
   private boolean newPageAfter = false;
   private boolean newPageBefore = false;
   private boolean keepTogether = false;
   private boolean printAtBottomOfPage = false;
   private boolean resetPageNumberAfter = false;
   /**
    * Stored in the int form produced by ColorConverter.fromColor. -1 is the value until a colour
    * is set or read from XML.
    */
   private int backgroundColor = -1;
   /**
    * Null until it is read, set, or first requested through getConditionFormulas.
    */
   private SectionAreaFormatConditionFormulas conditionFormulas = null;
   private static final String backgroundColorTag = "BackgroundColor";

   public AreaFormat(IAreaFormat source) {
      source.copyTo(this, true);
   }

   public AreaFormat() {
   }

   public Object clone(boolean deep) {
      AreaFormat copy = new AreaFormat();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Flags are copied one by one, and the colour makes a round trip through Color on its way to
    * the target's setter. Condition formulas are cloned only when deep is set and they exist.
    * Otherwise the target gets the same instance, or null if none was created, so a shallow copy
    * shares later edits to the formulas.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IAreaFormat)) {
         throw new ClassCastException();
      } else {
         IAreaFormat format = (IAreaFormat)target;
         format.setEnableHideForDrillDown(this.hideForDrillDown);
         format.setEnableSuppress(this.suppress);
         format.setEnableNewPageAfter(this.newPageAfter);
         format.setEnableNewPageBefore(this.newPageBefore);
         format.setEnableKeepTogether(this.keepTogether);
         format.setEnablePrintAtBottomOfPage(this.printAtBottomOfPage);
         format.setEnableResetPageNumberAfter(this.resetPageNumberAfter);
         format.setBackgroundColor(ColorConverter.toColor(this.backgroundColor));
         if (this.conditionFormulas != null && deep) {
            format.setConditionFormulas((SectionAreaFormatConditionFormulas)this.conditionFormulas.clone(deep));
         } else {
            format.setConditionFormulas(this.conditionFormulas);
         }

      }
   }

   /**
    * Only the ConditionFormulas element yields a member. For any other element nothing is created
    * and null is returned.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = null;
      if (elementName.equals("ConditionFormulas")) {
         member = ClassFactory.createObject(attributes, context, created);
         if (member != null) {
            this.conditionFormulas = (SectionAreaFormatConditionFormulas)member;
         }
      }

      return member;
   }

   public void endElement(String elementName, Map map) {
   }

   public SectionAreaFormatConditionFormulas getConditionFormulas() {
      if (this.conditionFormulas == null) {
         this.conditionFormulas = new SectionAreaFormatConditionFormulas();
      }

      return this.conditionFormulas;
   }

   public boolean getEnableHideForDrillDown() {
      return this.hideForDrillDown;
   }

   public boolean getEnableKeepTogether() {
      return this.keepTogether;
   }

   public boolean getEnableNewPageAfter() {
      return this.newPageAfter;
   }

   public boolean getEnableNewPageBefore() {
      return this.newPageBefore;
   }

   public boolean getEnablePrintAtBottomOfPage() {
      return this.printAtBottomOfPage;
   }

   public boolean getEnableResetPageNumberAfter() {
      return this.resetPageNumberAfter;
   }

   public boolean getEnableSuppress() {
      return this.suppress;
   }

   /**
    * Converts the stored int back to a Color on each call.
    */
   public Color getBackgroundColor() {
      return ColorConverter.toColor(this.backgroundColor);
   }

   /**
    * Checks each flag, then the colour in int form, then the formulas. The other side's Color is
    * converted with fromColor, so two formats match when their ints are equal. When the other side
    * is an AreaFormat, its formulas are read through peekConditionFormulas, so two unset sets
    * reach CloneUtil.hasContent as null. For other IAreaFormat implementations the public getter
    * is used instead.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IAreaFormat)) {
         return false;
      } else {
         IAreaFormat format = (IAreaFormat)other;
         if (this.hideForDrillDown != format.getEnableHideForDrillDown()) {
            return false;
         } else if (this.suppress != format.getEnableSuppress()) {
            return false;
         } else if (this.newPageAfter != format.getEnableNewPageAfter()) {
            return false;
         } else if (this.newPageBefore != format.getEnableNewPageBefore()) {
            return false;
         } else if (this.keepTogether != format.getEnableKeepTogether()) {
            return false;
         } else if (this.printAtBottomOfPage != format.getEnablePrintAtBottomOfPage()) {
            return false;
         } else if (this.resetPageNumberAfter != format.getEnableResetPageNumberAfter()) {
            return false;
         } else if (this.backgroundColor != ColorConverter.fromColor(format.getBackgroundColor())) {
            return false;
         } else {
            SectionAreaFormatConditionFormulas formulas = null;
            if (format instanceof AreaFormat) {
               formulas = ((AreaFormat)format).peekConditionFormulas();
            } else {
               formulas = format.getConditionFormulas();
            }

            return CloneUtil.hasContent(this.conditionFormulas, formulas);
         }
      }
   }

   /**
    * Package-private read of the field that, unlike getConditionFormulas, never creates an empty
    * set.
    */
   SectionAreaFormatConditionFormulas peekConditionFormulas() {
      return this.conditionFormulas;
   }

   /**
    * Flag values go through XMLConverter.getBooleanValue and the colour goes through getInt.
    * Unknown element names are ignored and leave every field at its current value.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      if (elementName.equals("Hide")) {
         this.hideForDrillDown = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("Suppress")) {
         this.suppress = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("NewPageAfter")) {
         this.newPageAfter = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("NewPageBefore")) {
         this.newPageBefore = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("KeepTogether")) {
         this.keepTogether = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("PrintAtBottomOfPage")) {
         this.printAtBottomOfPage = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("ResetPageNumberAfter")) {
         this.resetPageNumberAfter = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("BackgroundColor")) {
         this.backgroundColor = XMLConverter.getInt(value);
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.AreaFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.AreaFormat");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Writes every flag and the colour on each save. The order differs from readElement's checks,
    * which does no harm because readElement dispatches by name.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeBooleanElement("Suppress", this.suppress, null);
      writer.writeBooleanElement("NewPageAfter", this.newPageAfter, null);
      writer.writeBooleanElement("NewPageBefore", this.newPageBefore, null);
      writer.writeBooleanElement("KeepTogether", this.keepTogether, null);
      writer.writeBooleanElement("ResetPageNumberAfter", this.resetPageNumberAfter, null);
      writer.writeBooleanElement("PrintAtBottomOfPage", this.printAtBottomOfPage, null);
      writer.writeBooleanElement("Hide", this.hideForDrillDown, null);
      writer.writeIntElement("BackgroundColor", this.backgroundColor, null);
      // An empty formula set is treated like an unset one and is passed to the writer as null.
      IXMLSerializable formulas = this.conditionFormulas != null && this.conditionFormulas.count() > 0 ? this.conditionFormulas : null;
      writer.writeObjectElement(formulas, "ConditionFormulas", context);
   }

   /**
    * Accepts null, which clears the formulas. getConditionFormulas then creates a new empty set on
    * its next call.
    */
   public void setConditionFormulas(SectionAreaFormatConditionFormulas conditionFormulas) {
      this.conditionFormulas = conditionFormulas;
   }

   public void setEnableHideForDrillDown(boolean hideForDrillDown) {
      this.hideForDrillDown = hideForDrillDown;
   }

   public void setEnableKeepTogether(boolean keepTogether) {
      this.keepTogether = keepTogether;
   }

   public void setEnableNewPageAfter(boolean newPageAfter) {
      this.newPageAfter = newPageAfter;
   }

   public void setEnableNewPageBefore(boolean newPageBefore) {
      this.newPageBefore = newPageBefore;
   }

   public void setEnablePrintAtBottomOfPage(boolean printAtBottomOfPage) {
      this.printAtBottomOfPage = printAtBottomOfPage;
   }

   public void setEnableResetPageNumberAfter(boolean resetPageNumberAfter) {
      this.resetPageNumberAfter = resetPageNumberAfter;
   }

   public void setEnableSuppress(boolean suppress) {
      this.suppress = suppress;
   }

   /**
    * Null is rejected with IllegalArgumentException, so backgroundColor only changes to a value
    * produced by ColorConverter.fromColor.
    */
   public void setBackgroundColor(Color color) {
      if (color == null) {
         throw new IllegalArgumentException();
      } else {
         this.backgroundColor = ColorConverter.fromColor(color);
      }
   }

   /**
    * Returns true for every instance, so the serializer option it answers is on for all area
    * formats.
    */
   public boolean skipWritingIdenticalObject() {
      return true;
   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}
