/*
 * Adapts a formatted field object to the cell model, exposing its text pieces, font, format, raw
 * value and visibility, and resolving a default horizontal alignment. isClipped estimates a
 * clipping type from font size and character count and caches it. layoutCells produces the single
 * cell for the field, fills in a fallback background colour given through setBackColour, and
 * lowers the shared minimum object height in the options.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.enums.FieldType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

class FieldCellModel extends AbstractCellModel {
   private final FormattedOtherFieldObject fieldObject;
   /**
    * Stays null until setBackColour is called, and is used only for a cell that has no background
    * of its own.
    */
   private Color backColour = null;

   public FieldCellModel(FormattedOtherFieldObject fieldObject, SectionCellModel section) {
      super(section, fieldObject.getPreferredSize());
      this.fieldObject = fieldObject;
   }

   @Override
   protected IFormattedObject getFormattedObject() {
      return this.fieldObject;
   }

   @Override
   FormattedObjectType getObjectType() {
      return FormattedObjectType.field;
   }

   /**
    * True whenever a display string formula exists, whatever that formula evaluates to.
    */
   public boolean hasDisplayValue() {
      boolean hasValue = false;
      if (this.fieldObject.getFieldObject().getObjectProperties().getDisplayStringFormula() != null) {
         hasValue = true;
      }

      return hasValue;
   }

   /**
    * defaultAligned resolves to right for numeric fields and to left for all others. Any explicit
    * alignment is returned unchanged.
    */
   public AlignmentType getHorizontalAlignment() {
      AlignmentType alignment = this.fieldObject.getObjectFormat().getHorAlignment();
      AlignmentType defaultAlignment;
      if (this.fieldObject.isNumericType()) {
         defaultAlignment = AlignmentType.right;
      } else {
         defaultAlignment = AlignmentType.left;
      }

      if (alignment.equals(AlignmentType.defaultAligned)) {
         alignment = defaultAlignment;
      }

      return alignment;
   }

   public String getFieldName() {
      return this.fieldObject.getFieldObject().getFieldDefinition().getFormulaForm();
   }

   public boolean isNumeric() {
      return this.fieldObject.isNumericType();
   }

   public IFontInfo getFontInfo() {
      return this.fieldObject.getFontInfo();
   }

   public FieldType getFieldType() {
      // The type code is looked up against the field's own definition before FieldType.from_int
      // converts it.
      return FieldType.from_int(this.fieldObject.getFieldObject().getFieldTypeCode(this.fieldObject.getFieldObject().getFieldDefinition()));
   }

   public CrystalValue getRawValue() {
      return this.fieldObject.getNonSpecialValue();
   }

   public IFieldFormat getFieldFormat() {
      return this.fieldObject.getFieldProperties();
   }

   public String getFixedLeftString() {
      return this.fieldObject.getPaddedPrefix(true);
   }

   public String getFixedRightString() {
      return this.fieldObject.getPaddedSuffix(true);
   }

   public String getPrefixString() {
      return this.fieldObject.getPaddedInnerPrefix(true);
   }

   public String getSuffixString() {
      return this.fieldObject.getPaddedInnerSuffix(true);
   }

   public String getValueString() {
      return this.fieldObject.getMainText();
   }

   public ValueType getValueType() {
      return this.fieldObject.getValueType();
   }

   public boolean isVisible() {
      return this.fieldObject.isEnabled();
   }

   public String getStringValue() {
      return this.fieldObject.getRawText();
   }

   /**
    * A clipping type set earlier is returned directly; otherwise one is computed, stored with
    * setClipping and reused on later calls. Example: a font size of 10 and 12 characters give 120,
    * which is above a preferred width of 100, so Horizontal is stored, or Full if 10 also exceeds
    * the preferred height.
    */
   @Override
   public boolean isClipped() {
      ClippingType clipping = this.getClipping();
      if (null != clipping) {
         return clipping != ClippingType.None;
      } else {
         int fontSize = this.fieldObject.getFontInfo().getFontSize();
         int charCount = this.fieldObject.getPrefixLength() + this.fieldObject.getLeadingLength() + this.fieldObject.getValueLength() + this.fieldObject.getTrailingLength() + this.fieldObject.getSuffixLength();
         // Estimates the text extent from the font size and the number of characters shown.
         boolean clippedHorizontally = fontSize * charCount > this.fieldObject.getPreferredSize().cx;
         boolean clippedVertically = fontSize > this.fieldObject.getPreferredSize().cy;
         if (clippedVertically && clippedHorizontally) {
            this.setClipping(ClippingType.Full);
         } else if (clippedVertically) {
            this.setClipping(ClippingType.Vertical);
         } else if (clippedHorizontally) {
            this.setClipping(ClippingType.Horizontal);
         } else {
            this.setClipping(ClippingType.None);
         }

         return this.getClipping() != ClippingType.None;
      }
   }

   @Override
   void layoutCells(CMCellModelOptions options, int x, int y) {
      ArrayList cells = new ArrayList();
      y += this.getOffset().y;
      if (this.getCellsByRow().size() == 0) {
         CMCellObject cell = this.createCell(this.getFormattedObject(), x + this.getOffset().x, y);
         // A colour the cell already carries takes precedence over the fallback.
         if (cell.getBackgroundColour() == null && this.backColour != null) {
            cell.setBackgroundColour(this.backColour);
         }

         cells.add(cell);
      }

      this.getCellsByRow().put(y, cells);
      // The options' minimum object height is lowered to this object's minimum height when that is
      // smaller and positive. For example, a minimum of 240 and a height of 180 give 180, while a
      // height of 0 leaves 240.
      int height = this.getFormattedObject().getMinimumSize().getHeight();
      if (options.getMinObjectHeight() > height && height > 0) {
         options.setMinObjectHeight(height);
      }

   }

   public void setBackColour(Color backColour) {
      this.backColour = backColour;
   }
}
