/*
 * Describes a border with four side line styles, a drop shadow flag, a tight horizontal flag,
 * background and border colors kept as packed ints, and an optional set of condition formulas. The
 * Color getters and setters convert through ColorConverter, while the Value variants expose the
 * raw ints that copyTo, hasContent and XML use directly. copyTo and hasContent walk the same
 * fields. saveContents writes them as named elements that readElement maps back, and createMember
 * builds the condition formulas. As in the boolean field format, formulas are created lazily by
 * their getter and saved only when non-empty.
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

public class Border implements IBorder, IClone, IXMLSerializable, IXMLSerializationOptions {
   public static final int DROPSHADOW_BREADTH = 60;
   private LineStyle leftLineStyle;
   private LineStyle rightLineStyle;
   private LineStyle topLineStyle;
   private LineStyle bottomLineStyle;
   private boolean hasDropShadow;
   /**
    * Starts at -1 in both constructors; the packed int is converted to java.awt.Color only in
    * getBackgroundColor and setBackgroundColor.
    */
   private int backgroundColorValue;
   /**
    * Starts at 0; it is stored, copied, compared and saved as a plain int under BorderColor.
    */
   private int borderColorValue;
   private boolean enableTightHorizontal;
   /**
    * Null until needed; getConditionFormulas creates an empty set, and peekConditionFormulas does
    * not.
    */
   private BorderConditionFormulas conditionFormulas;

   public Border(IBorder border) {
      this.leftLineStyle = LineStyle.noLine;
      this.rightLineStyle = LineStyle.noLine;
      this.topLineStyle = LineStyle.noLine;
      this.bottomLineStyle = LineStyle.noLine;
      this.hasDropShadow = false;
      this.backgroundColorValue = -1;
      this.borderColorValue = 0;
      this.enableTightHorizontal = false;
      this.conditionFormulas = null;
      // Defaults are assigned first, and then the source overwrites them through its own copyTo
      // with deep copying.
      border.copyTo((Object)this, true);
   }

   public Border() {
      this.leftLineStyle = LineStyle.noLine;
      this.rightLineStyle = LineStyle.noLine;
      this.topLineStyle = LineStyle.noLine;
      this.bottomLineStyle = LineStyle.noLine;
      this.hasDropShadow = false;
      this.backgroundColorValue = -1;
      this.borderColorValue = 0;
      this.enableTightHorizontal = false;
      this.conditionFormulas = null;
   }

   public Object clone(boolean deepCopy) {
      // Starts from a default border and lets copyTo fill it, so clone follows the same
      // formula-sharing rule as copyTo.
      IBorder border = new Border();
      this.copyTo((Object)border, deepCopy);
      return border;
   }

   public void copyTo(Object target, boolean deepCopy) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IBorder)) {
         throw new ClassCastException();
      } else {
         IBorder testObj = (IBorder)target;
         testObj.setHasDropShadow(this.hasDropShadow);
         testObj.setEnableTightHorizontal(this.enableTightHorizontal);
         testObj.setLeftLineStyle(this.leftLineStyle);
         testObj.setRightLineStyle(this.rightLineStyle);
         testObj.setTopLineStyle(this.topLineStyle);
         testObj.setBottomLineStyle(this.bottomLineStyle);
         // Colors move as raw ints through the Value setters, which skip the null check and Color
         // conversion done by setBackgroundColor and setBorderColor.
         testObj.setBackgroundColorValue(this.backgroundColorValue);
         testObj.setBorderColorValue(this.borderColorValue);
         // A deep copy clones the formula set; a shallow copy, or a null set, leaves both borders
         // holding the same reference.
         if (this.conditionFormulas != null && deepCopy) {
            testObj.setConditionFormulas((BorderConditionFormulas)this.conditionFormulas.clone(deepCopy));
         } else {
            testObj.setConditionFormulas(this.conditionFormulas);
         }

      }
   }

   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map references, boolean[] returnReference) {
      Object obj = null;
      if (name.equals("ConditionFormulas")) {
         // A null result from the factory leaves the current formulas in place and is returned as
         // null.
         obj = ClassFactory.createObject(attributes, context, returnReference);
         if (obj != null) {
            this.conditionFormulas = (BorderConditionFormulas)obj;
         }
      }

      return obj;
   }

   public void endElement(String name, Map references) {
   }

   public Color getBackgroundColor() {
      // Converts the packed int on every call; no Color object is kept.
      return ColorConverter.toColor(this.backgroundColorValue);
   }

   public Color getBorderColor() {
      return ColorConverter.toColor(this.borderColorValue);
   }

   public LineStyle getBottomLineStyle() {
      return this.bottomLineStyle;
   }

   public BorderConditionFormulas getConditionFormulas() {
      // Lazy creation: after this call the field is non-null, which changes what
      // peekConditionFormulas and hasContent see.
      if (this.conditionFormulas == null) {
         this.conditionFormulas = new BorderConditionFormulas();
      }

      return this.conditionFormulas;
   }

   public boolean getEnableTightHorizontal() {
      return this.enableTightHorizontal;
   }

   public boolean getHasDropShadow() {
      return this.hasDropShadow;
   }

   public LineStyle getLeftLineStyle() {
      return this.leftLineStyle;
   }

   public LineStyle getRightLineStyle() {
      return this.rightLineStyle;
   }

   public LineStyle getTopLineStyle() {
      return this.topLineStyle;
   }

   public boolean hasContent(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IBorder)) {
         return false;
      } else {
         IBorder bor = (IBorder)obj;
         // Checks run in the same order copyTo sets the fields; line styles are compared with ==,
         // and colors as raw ints, so two colors match only when their packed values are equal.
         if (this.hasDropShadow != bor.getHasDropShadow()) {
            return false;
         } else if (this.enableTightHorizontal != bor.getEnableTightHorizontal()) {
            return false;
         } else if (this.leftLineStyle != bor.getLeftLineStyle()) {
            return false;
         } else if (this.rightLineStyle != bor.getRightLineStyle()) {
            return false;
         } else if (this.topLineStyle != bor.getTopLineStyle()) {
            return false;
         } else if (this.bottomLineStyle != bor.getBottomLineStyle()) {
            return false;
         } else if (this.backgroundColorValue != bor.getBackgroundColorValue()) {
            return false;
         } else if (this.borderColorValue != bor.getBorderColorValue()) {
            return false;
         } else {
            BorderConditionFormulas bcFormulas = null;
            // For this class the raw field is read, so the comparison does not create an empty
            // formula set on the other border.
            if (bor instanceof Border) {
               bcFormulas = ((Border)bor).peekConditionFormulas();
            } else {
               bcFormulas = bor.getConditionFormulas();
            }

            return CloneUtil.hasContent(this.conditionFormulas, bcFormulas);
         }
      }
   }

   BorderConditionFormulas peekConditionFormulas() {
      return this.conditionFormulas;
   }

   public void readElement(String name, String text, Attributes attributes, Map references) {
      if (name.equals("LeftLineStyle")) {
         // Each element name maps to one field, and other names are ignored; BackColor and
         // BorderColor are parsed as plain integers by XMLConverter.getInt.
         this.leftLineStyle = LineStyle.from_string(text);
      } else if (name.equals("RightLineStyle")) {
         this.rightLineStyle = LineStyle.from_string(text);
      } else if (name.equals("TopLineStyle")) {
         this.topLineStyle = LineStyle.from_string(text);
      } else if (name.equals("BottomLineStyle")) {
         this.bottomLineStyle = LineStyle.from_string(text);
      } else if (name.equals("HasDropShadow")) {
         this.hasDropShadow = XMLConverter.getBooleanValue(text);
      } else if (name.equals("BackColor")) {
         this.backgroundColorValue = XMLConverter.getInt(text);
      } else if (name.equals("BorderColor")) {
         this.borderColorValue = XMLConverter.getInt(text);
      } else if (name.equals("TightHorizontal")) {
         this.enableTightHorizontal = XMLConverter.getBooleanValue(text);
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String version = XMLConverter.getXMLFromClassName(this.getClass().getName());
      // Top-level form with a fixed element name and header attributes derived from the runtime
      // class name.
      writer.writeStartElement("PriteRio.Border", XMLSerializationHelper.getHeaderAttributes(version));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.Border");
   }

   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException {
      // Nested form under a tag chosen by the caller, with the same contents as the top-level
      // save.
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Elements are written in a fixed order: the four line styles, HasDropShadow, BackColor,
      // BorderColor, TightHorizontal, then ConditionFormulas; these names match the ones
      // readElement checks.
      LineStyle lineStyle = this.leftLineStyle;
      writer.writeEnumElement("LeftLineStyle", lineStyle, null);
      lineStyle = this.rightLineStyle;
      writer.writeEnumElement("RightLineStyle", lineStyle, null);
      lineStyle = this.topLineStyle;
      writer.writeEnumElement("TopLineStyle", lineStyle, null);
      lineStyle = this.bottomLineStyle;
      writer.writeEnumElement("BottomLineStyle", lineStyle, null);
      boolean dropShadow = this.hasDropShadow;
      writer.writeBooleanElement("HasDropShadow", dropShadow, null);
      int backgroundColor = this.backgroundColorValue;
      writer.writeIntElement("BackColor", backgroundColor, null);
      int borderColor = this.borderColorValue;
      writer.writeIntElement("BorderColor", borderColor, null);
      boolean tightHorz = this.enableTightHorizontal;
      writer.writeBooleanElement("TightHorizontal", tightHorz, null);
      BorderConditionFormulas bCFormulas = null;
      // An absent or empty set is passed as null, so a set created only by the getter leaves the
      // output unchanged.
      if (this.conditionFormulas != null && this.conditionFormulas.count() > 0) {
         bCFormulas = this.conditionFormulas;
      }

      writer.writeObjectElement(bCFormulas, "ConditionFormulas", context);
   }

   public void setBackgroundColor(Color backgroundColor) {
      // A null Color is rejected with IllegalArgumentException; otherwise the color is packed into
      // the int field, which is what gets saved and compared.
      if (backgroundColor == null) {
         throw new IllegalArgumentException();
      } else {
         this.backgroundColorValue = ColorConverter.fromColor(backgroundColor);
      }
   }

   public void setBorderColor(Color borderColor) {
      if (borderColor == null) {
         throw new IllegalArgumentException();
      } else {
         this.borderColorValue = ColorConverter.fromColor(borderColor);
      }
   }

   public void setBottomLineStyle(LineStyle value) {
      // Each line-style setter rejects null, so the four side styles stay non-null for saving and
      // comparison.
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.bottomLineStyle = value;
      }
   }

   public void setConditionFormulas(BorderConditionFormulas value) {
      this.conditionFormulas = value;
   }

   public void setEnableTightHorizontal(boolean value) {
      this.enableTightHorizontal = value;
   }

   public void setHasDropShadow(boolean value) {
      this.hasDropShadow = value;
   }

   public void setLeftLineStyle(LineStyle value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.leftLineStyle = value;
      }
   }

   public void setRightLineStyle(LineStyle value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.rightLineStyle = value;
      }
   }

   public void setTopLineStyle(LineStyle value) {
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.topLineStyle = value;
      }
   }

   public boolean skipWritingIdenticalObject() {
      return true;
   }

   public void startElement(String name, Map references, Attributes attributes) {
   }

   /**
    * Raw accessors that copyTo and hasContent use, so colors pass between borders without
    * conversion.
    */
   public int getBackgroundColorValue() {
      return this.backgroundColorValue;
   }

   public int getBorderColorValue() {
      return this.borderColorValue;
   }

   /**
    * Stores any int without checks, unlike setBackgroundColor, which requires a non-null Color.
    */
   public void setBackgroundColorValue(int value) {
      this.backgroundColorValue = value;
   }

   public void setBorderColorValue(int value) {
      this.borderColorValue = value;
   }
}
