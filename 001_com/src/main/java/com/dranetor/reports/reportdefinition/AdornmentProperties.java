/*
 * Holds the border and fill settings of a report object: four side line styles, foreground and
 * background colours, line width, fill style, drop shadow, tight-horizontal flag, drawing type,
 * corner ellipse and a customize flag. Each is kept as a typed value in the inherited property
 * store, and most can also carry a formula. Several sizes are derived from the line width and must
 * be recalculated whenever the width changes. getLineMargins and getAdornmentSize combine those
 * sizes with the side styles, drawing type, padding and shadow to give how far the adornment
 * reaches around its content, and that result is cached until discardCachedMargins runs. Two
 * serialization paths exist, a nested record archive and a plain archive, and each save order must
 * match its load order field for field.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;
import com.dranetor.reports.common.enums.FillStyle;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;

/**
 * Values live in the superclass store, keyed by AdornmentPropertiesEnum; the int fields below are
 * plain Java fields that only recalcDerivedSizes fills, so no generic copy or load of the store
 * sets them.
 */
public class AdornmentProperties extends FormatProperties<AdornmentPropertiesEnum> implements IAdornments
{
   /**
    * Derived from the line width by recalcDerivedSizes; the five fields stay 0 on an instance
    * built with initialize false until something recalculates them.
    */
   private int thinPenWidth;
   private int lineGap;
   private int singleLineBreadth;
   private int lineSpacing;
   private int doubleLineWidth;
   private static final int DROP_SHADOW_SIZE = 60;
   /**
    * Result of getAdornmentSize, or null when it must be recomputed; the setters do not clear it.
    */
   private Margins cachedMargins;

   /**
    * Builds a fully initialised instance with the defaults set in the constructor below.
    */
   public AdornmentProperties()
   {
      this(true);
   }

   /**
    * With initialize true the defaults are no lines, black foreground, no background, line width
    * 20, solid fill, padding on, outside drawing and a zero corner ellipse; with false the store
    * is left unset, as createCopy needs before a copy is filled in.
    */
   public AdornmentProperties(boolean initialize)
   {
      super(AdornmentPropertiesEnum.class);
      this.cachedMargins = null;
      if(initialize)
      {
         this.setLeftLineStyle(LineStyle.noLine);
         this.setRightLineStyle(LineStyle.noLine);
         this.setTopLineStyle(LineStyle.noLine);
         this.setBottomLineStyle(LineStyle.noLine);
         this.setForegroundColour(Color.black);
         this.setBackgroundColour((Color)null);
         // Goes through initLineWidth so that the derived sizes match the width of 20 from the
         // start.
         this.initLineWidth(20);
         this.setFillStyle(FillStyle.solid);
         this.setPadContentRect(true);
         this.setDrawingType(AdornmentProperties.AdornmentDrawingType.outside);
         this.setCornerEllipse(TwipSize.ZERO_SIZE);
      }

   }

   /**
    * copyFrom fills only the property store, so the derived sizes are recalculated afterwards; the
    * margin cache starts empty and is not shared with other.
    */
   public AdornmentProperties(AdornmentProperties other)
   {
      super(AdornmentPropertiesEnum.class);
      this.cachedMargins = null;
      this.copyFrom(other);
      this.recalcDerivedSizes();
   }

   /**
    * Copies other, then each flag that is true clears one part of the copy: a side line becomes
    * noLine, the drop shadow is turned off or the background becomes null; a false flag keeps the
    * copied value.
    */
   public AdornmentProperties(boolean leftLine, boolean rightLine, boolean topLine, boolean bottomLine, boolean dropShadow, boolean backColour, AdornmentProperties other)
   {
      this(other);
      if(leftLine)
      {
         this.setInt(AdornmentPropertiesEnum.leftLineStyle, LineStyle.noLine.intValue());
      }

      if(rightLine)
      {
         this.setInt(AdornmentPropertiesEnum.rightLineStyle, LineStyle.noLine.intValue());
      }

      if(topLine)
      {
         this.setInt(AdornmentPropertiesEnum.topLineStyle, LineStyle.noLine.intValue());
      }

      if(bottomLine)
      {
         this.setInt(AdornmentPropertiesEnum.bottomLineStyle, LineStyle.noLine.intValue());
      }

      if(dropShadow)
      {
         this.setBoolean(AdornmentPropertiesEnum.dropShadow, false);
      }

      if(backColour)
      {
         this.setColour(AdornmentPropertiesEnum.backColour, (Color)null);
      }

   }

   public static AdornmentProperties fromHashSet(HashSet<FormattingAttribute> attributes)
   {
      AdornmentProperties properties = new AdornmentProperties();

      assert false;

      return properties;
   }

   /**
    * Derived sizes and cached margins are refreshed only when the superclass reports that at least
    * one attribute was applied; with nothing applied the instance is left as it was.
    */
   @Override
   boolean applyAttributes(Collection attributes, ReportDefinitionModel context, ReportObject reportObject)
   {
      boolean applied = super.applyAttributes(attributes, context, reportObject);
      if(applied)
      {
         this.recalcDerivedSizes();
         this.discardCachedMargins();
      }

      return applied;
   }

   /**
    * The value type of each property comes from its enum constant, so adding a property means
    * giving the constant its type there.
    */
   @Override
   public FormatPropertyType getPropertyValueType(AdornmentPropertiesEnum property)
   {
      return property.getType();
   }

   private void recalcDerivedSizes()
   {
      this.thinPenWidth = this.getLineWidth();
      this.lineGap = this.thinPenWidth > 0?this.thinPenWidth:20;
      this.singleLineBreadth = this.thinPenWidth;
      this.lineSpacing = this.lineGap + this.thinPenWidth;
      this.doubleLineWidth = this.singleLineBreadth + this.lineSpacing;
   }

   /**
    * Each side style is stored as its int value and turned back into a LineStyle on every read.
    */
   public LineStyle getLeftLineStyle()
   {
      return LineStyle.fromInt(this.getIntValue(AdornmentPropertiesEnum.leftLineStyle));
   }

   public void setLeftLineStyle(LineStyle style)
   {
      this.setInt(AdornmentPropertiesEnum.leftLineStyle, style.intValue());
   }

   public LineStyle getRightLineStyle()
   {
      return LineStyle.fromInt(this.getIntValue(AdornmentPropertiesEnum.rightLineStyle));
   }

   public void setRightLineStyle(LineStyle style)
   {
      this.setInt(AdornmentPropertiesEnum.rightLineStyle, style.intValue());
   }

   public LineStyle getTopLineStyle()
   {
      return LineStyle.fromInt(this.getIntValue(AdornmentPropertiesEnum.topLineStyle));
   }

   public void setTopLineStyle(LineStyle style)
   {
      this.setInt(AdornmentPropertiesEnum.topLineStyle, style.intValue());
   }

   public LineStyle getBottomLineStyle()
   {
      return LineStyle.fromInt(this.getIntValue(AdornmentPropertiesEnum.bottomLineStyle));
   }

   public void setBottomLineStyle(LineStyle style)
   {
      this.setInt(AdornmentPropertiesEnum.bottomLineStyle, style.intValue());
   }

   /**
    * The number of border sides (left, right, top, bottom) that are drawn with a line.
    */
   public int getLineSideCount()
   {
      int count = 0;
      LineStyle[] sides = { getLeftLineStyle(), getRightLineStyle(), getTopLineStyle(), getBottomLineStyle() };
      for (LineStyle side : sides)
      {
         if (side != null && side != LineStyle.noLine)
         {
            count++;
         }
      }
      return count;
   }

   public boolean isTightHorizontal()
   {
      return this.getBooleanValue(AdornmentPropertiesEnum.tightHorizontal);
   }

   public void setTightHorizontal(boolean tightHorizontal)
   {
      this.setBoolean(AdornmentPropertiesEnum.tightHorizontal, tightHorizontal);
   }

   public boolean isDropShadow()
   {
      return this.getBooleanValue(AdornmentPropertiesEnum.dropShadow);
   }

   public void setDropShadow(boolean dropShadow)
   {
      this.setBoolean(AdornmentPropertiesEnum.dropShadow, dropShadow);
   }

   public Color getForegroundColour()
   {
      return this.getColourValue(AdornmentPropertiesEnum.foreColour);
   }

   /**
    * Null is rejected because copyStateFrom, equals and hashCode call methods on the foreground
    * colour without a null check.
    */
   public void setForegroundColour(Color colour)
   {
      if(colour == null)
      {
         throw new IllegalArgumentException("ForeColour: null");
      }
      else
      {
         this.setColour(AdornmentPropertiesEnum.foreColour, colour);
      }
   }

   public Color getBackgroundColour()
   {
      return this.getColourValue(AdornmentPropertiesEnum.backColour);
   }

   /**
    * Null is allowed here and means no background; equals and copyStateFrom compare it in a
    * null-aware way.
    */
   public void setBackgroundColour(Color colour)
   {
      this.setColour(AdornmentPropertiesEnum.backColour, colour);
   }

   public int getLineWidth()
   {
      return this.getIntValue(AdornmentPropertiesEnum.lineWidth);
   }

   /**
    * Does the same as setLineWidth, so every path that writes the width also refreshes the derived
    * sizes; neither clears the cached margins.
    */
   private void initLineWidth(int width)
   {
      this.setInt(AdornmentPropertiesEnum.lineWidth, width);
      this.recalcDerivedSizes();
   }

   public void setLineWidth(int width)
   {
      this.setInt(AdornmentPropertiesEnum.lineWidth, width);
      this.recalcDerivedSizes();
   }

   public FillStyle getFillStyle()
   {
      return FillStyle.fromInt(this.getIntValue(AdornmentPropertiesEnum.fillStyle));
   }

   public void setFillStyle(FillStyle style)
   {
      this.setInt(AdornmentPropertiesEnum.fillStyle, style.intValue());
   }

   public boolean getPadContentRect()
   {
      return this.getBooleanValue(AdornmentPropertiesEnum.padContentRect);
   }

   void setPadContentRect(boolean padContentRect)
   {
      this.setBoolean(AdornmentPropertiesEnum.padContentRect, padContentRect);
   }

   public AdornmentProperties.AdornmentDrawingType getDrawingType()
   {
      return AdornmentProperties.AdornmentDrawingType.fromInt(this.getIntValue(AdornmentPropertiesEnum.drawingType));
   }

   public int getCustomizeFlag()
   {
      return this.getIntValue(AdornmentPropertiesEnum.customizeFlag);
   }

   public void setCustomizeFlag(int flag)
   {
      this.setInt(AdornmentPropertiesEnum.customizeFlag, flag);
   }

   void setDrawingType(AdornmentProperties.AdornmentDrawingType type)
   {
      this.setInt(AdornmentPropertiesEnum.drawingType, type.intValue());
   }

   /**
    * Builds a new TwipSize from the two stored ints on every call, so changing the returned object
    * does not change this instance.
    */
   public TwipSize getCornerEllipse()
   {
      return new TwipSize(this.getIntValue(AdornmentPropertiesEnum.cornerEllipseW), this.getIntValue(AdornmentPropertiesEnum.cornerEllipseH));
   }

   /**
    * Width and height are kept as two separate int properties.
    */
   public void setCornerEllipse(TwipSize size)
   {
      this.setInt(AdornmentPropertiesEnum.cornerEllipseW, size.cx);
      this.setInt(AdornmentPropertiesEnum.cornerEllipseH, size.cy);
   }

   public int getLineGap()
   {
      return this.lineGap;
   }

   public int getDoubleLineWidth()
   {
      return this.doubleLineWidth;
   }

   /**
    * The shadow size is a fixed 60 in both directions and does not depend on the line width;
    * getAdornmentSize adds the same 60.
    */
   public int getDropShadowWidth()
   {
      return 60;
   }

   public int getDropShadowHeight()
   {
      return 60;
   }

   /**
    * With width 20 this is 60 + 20 + 60 = 140: a double line, one gap, then the shadow, which only
    * extends to the right.
    */
   public int getMaximumRightAdornmentWidth()
   {
      return this.getDoubleLineWidth() + this.getLineGap() + this.getDropShadowWidth();
   }

   /**
    * With width 20 this is 60 + 20 = 80; there is no shadow on the left side.
    */
   public int getMaximumLeftAdornmentWidth()
   {
      return this.getDoubleLineWidth() + this.getLineGap();
   }

   /**
    * outside adds each side's line width, plus one gap per drawn side when padding is on; right
    * and bottom also get the gap when there is a drop shadow. inside adds no line width and, with
    * padding on, subtracts the gap, giving negative margins. line takes each side's width from the
    * opposite side's style. Example, outside with padding and width 20: a single left line gives
    * left 20 + 20 = 40.
    */
   public Margins getLineMargins()
   {
      int left = 0;
      int right = 0;
      int top = 0;
      int bottom = 0;
      AdornmentProperties.AdornmentDrawingType drawingType = this.getDrawingType();
      LineStyle leftStyle = this.getLeftLineStyle();
      LineStyle rightStyle = this.getRightLineStyle();
      LineStyle topStyle = this.getTopLineStyle();
      LineStyle bottomStyle = this.getBottomLineStyle();
      boolean dropShadow = this.isDropShadow();
      switch(drawingType)
      {
      case outside:
         left += this.lineStyleWidth(leftStyle);
         right += this.lineStyleWidth(rightStyle);
         top += this.lineStyleWidth(topStyle);
         bottom += this.lineStyleWidth(bottomStyle);
         if(this.getPadContentRect())
         {
            if(leftStyle != LineStyle.noLine)
            {
               left += this.lineGap;
            }

            if(topStyle != LineStyle.noLine)
            {
               top += this.lineGap;
            }

            if(rightStyle != LineStyle.noLine || dropShadow)
            {
               right += this.lineGap;
            }

            if(bottomStyle != LineStyle.noLine || dropShadow)
            {
               bottom += this.lineGap;
            }
         }
         break;
      // Margins here go negative; for example a drawn top line with width 20 gives top = -20.
      case inside:
         if(this.getPadContentRect())
         {
            if(leftStyle != LineStyle.noLine)
            {
               left -= this.lineGap;
            }

            if(topStyle != LineStyle.noLine)
            {
               top -= this.lineGap;
            }

            if(rightStyle != LineStyle.noLine || dropShadow)
            {
               right -= this.lineGap;
            }

            if(bottomStyle != LineStyle.noLine || dropShadow)
            {
               bottom -= this.lineGap;
            }
         }
         break;
      // Padding and the drop shadow add nothing here, and the gap is not used.
      case line:
         left += this.lineStyleWidth(rightStyle);
         right += this.lineStyleWidth(leftStyle);
         top += this.lineStyleWidth(bottomStyle);
         bottom += this.lineStyleWidth(topStyle);
      }

      return new Margins(left, right, top, bottom);
   }

   /**
    * Adds the fixed 60 to right and bottom when a drop shadow is on. Example, outside with
    * padding, width 20, double bottom line and shadow: bottom = 60 + 20 + 60 = 140. The value is
    * cached, so after changing a style, width, drawing type, padding or shadow through a setter,
    * discardCachedMargins must be called before this gives a current result.
    */
   public Margins getAdornmentSize()
   {
      if(this.cachedMargins != null)
      {
         return this.cachedMargins;
      }
      else
      {
         Margins margins = this.getLineMargins();
         if(this.isDropShadow())
         {
            margins = new Margins(margins.getLeft(), margins.getRight() + 60, margins.getTop(), margins.getBottom() + 60);
         }

         this.cachedMargins = margins;
         return this.cachedMargins;
      }
   }

   /**
    * The rect is grown by the cached adornment margins, so the same staleness rule as
    * getAdornmentSize applies.
    */
   public TwipRect calcFullRect(TwipRect rect)
   {
      return rect.growBy(this.getAdornmentSize());
   }

   public void discardCachedMargins()
   {
      this.cachedMargins = null;
   }

   /**
    * Single, dash and dot lines share the single breadth, a double line uses the double width, and
    * any other style, including noLine, takes no space.
    */
   private int lineStyleWidth(LineStyle style)
   {
      switch(style)
      {
      case singleLine:
      case dashLine:
      case dotLine:
         return this.singleLineBreadth;
      case doubleLine:
         return this.doubleLineWidth;
      default:
         return 0;
      }
   }

   public FormatFormulaFieldDefinition getLeftLineStyleFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.leftLineStyle);
   }

   public void setLeftLineStyleFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.leftLineStyle, formula);
   }

   public FormatFormulaFieldDefinition getRightLineStyleFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.rightLineStyle);
   }

   public void setRightLineStyleFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.rightLineStyle, formula);
   }

   public FormatFormulaFieldDefinition getTopLineStyleFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.topLineStyle);
   }

   public void setTopLineStyleFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.topLineStyle, formula);
   }

   public FormatFormulaFieldDefinition getBottomLineStyleFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.bottomLineStyle);
   }

   public void setBottomLineStyleFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.bottomLineStyle, formula);
   }

   public FormatFormulaFieldDefinition getTightHorizontalFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.tightHorizontal);
   }

   public void setTightHorizontalFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.tightHorizontal, formula);
   }

   public FormatFormulaFieldDefinition getDropShadowFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.dropShadow);
   }

   public void setDropShadowFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.dropShadow, formula);
   }

   public FormatFormulaFieldDefinition getForegroundColourFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.foreColour);
   }

   public void setForegroundColourFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.foreColour, formula);
   }

   public FormatFormulaFieldDefinition getBackgroundColourFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.backColour);
   }

   public void setBackgroundColourFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.backColour, formula);
   }

   public FormatFormulaFieldDefinition getLineWidthFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.lineWidth);
   }

   public void setLineWidthFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.lineWidth, formula);
   }

   public FormatFormulaFieldDefinition getFillStyleFormula()
   {
      return this.getFormulaDefinition(AdornmentPropertiesEnum.fillStyle);
   }

   public void setFillStyleFormula(FormatFormulaFieldDefinition formula)
   {
      this.setFormulaDefinition(AdornmentPropertiesEnum.fillStyle, formula);
   }

   /**
    * When the superclass returns a separate instance, for example one holding values resolved for
    * the row, its derived sizes are recalculated from its own line width, because the plain fields
    * are not carried over with the property store.
    */
   @Override
   public FormatProperties getCurrentFormatProperties(IRow row) throws FieldFetchException
   {
      AdornmentProperties current = (AdornmentProperties)super.getCurrentFormatProperties(row);
      if(current != this)
      {
         current.recalcDerivedSizes();
      }

      return current;
   }

   public AdornmentProperties getCurrentAdornmentProperties(IRow row) throws FieldFetchException
   {
      return (AdornmentProperties)this.getCurrentFormatProperties(row);
   }

   /**
    * Creates the empty or default instance that the superclass then fills when it copies.
    */
   @Override
   AdornmentProperties createCopy(boolean initialize)
   {
      return new AdornmentProperties(initialize);
   }

   /**
    * Builds a bitmask of the values that differ from properties and stores it as the defaults
    * vector: 1, 2, 4, 8 for the left, right, top and bottom styles, 16 tight horizontal, 64 drop
    * shadow, 128 foreground, 256 background, 512 line width and 1024 fill style. Example: only
    * width and fill differ gives 512 + 1024 = 1536.
    */
   @Override
   void copyStateFrom(FormatProperties properties)
   {
      AdornmentProperties other = (AdornmentProperties)properties;
      int flags = 0;
      if(this.getLeftLineStyle() != other.getLeftLineStyle())
      {
         flags |= 1;
      }

      if(this.getRightLineStyle() != other.getRightLineStyle())
      {
         flags |= 2;
      }

      if(this.getTopLineStyle() != other.getTopLineStyle())
      {
         flags |= 4;
      }

      if(this.getBottomLineStyle() != other.getBottomLineStyle())
      {
         flags |= 8;
      }

      if(this.isTightHorizontal() != other.isTightHorizontal())
      {
         flags |= 16;
      }

      if(this.isDropShadow() != other.isDropShadow())
      {
         flags |= 64;
      }

      if(!this.getForegroundColour().equals(other.getForegroundColour()))
      {
         flags |= 128;
      }

      // Sets the bit when exactly one of the two backgrounds is null, or when both are set and not
      // equal; two null backgrounds count as the same.
      if((this.getBackgroundColour() == null ? 1 : 0) != (other.getBackgroundColour() == null ? 1 : 0) || this.getBackgroundColour() != null && !this.getBackgroundColour().equals(other.getBackgroundColour()))
      {
         flags |= 256;
      }

      if(this.getLineWidth() != other.getLineWidth())
      {
         flags |= 512;
      }

      if(this.getFillStyle() != other.getFillStyle())
      {
         flags |= 1024;
      }

      this.setDefaultsVector(flags);
   }

   /**
    * True when the top or bottom style, the drop shadow or the line width is driven by a formula;
    * formulas on the left and right styles, the colours or the fill style do not count here.
    */
   boolean usesNonDefaultAppearance()
   {
      return (this.getFormulaDefinition(AdornmentPropertiesEnum.topLineStyle) != null) || (this.getFormulaDefinition(AdornmentPropertiesEnum.bottomLineStyle) != null) || (this.getFormulaDefinition(AdornmentPropertiesEnum.dropShadow) != null) || (this.getFormulaDefinition(AdornmentPropertiesEnum.lineWidth) != null);
   }

   /**
    * Writes an outer record, then an inner record holding the plain values, closes the inner one,
    * writes eleven formula slots into the outer record and closes that. The false boolean and the
    * null formula fill fixed slots that loadRecords reads and discards, so both must stay in place
    * for the positions to line up.
    */
   void saveRecords(ITslvOutputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
   {
      archive.startRecord(8837, 3072, 2);
      archive.startRecord(8836, 3072, 1);
      archive.storeEnum(this.getLeftLineStyle().intValue());
      archive.storeEnum(this.getRightLineStyle().intValue());
      archive.storeEnum(this.getTopLineStyle().intValue());
      archive.storeEnum(this.getBottomLineStyle().intValue());
      archive.storeBoolean(this.isTightHorizontal());
      archive.storeBoolean(false);
      archive.storeBoolean(this.isDropShadow());
      archive.storeColour(this.getForegroundColour());
      archive.storeColour(this.getBackgroundColour());
      archive.storeInt32(this.getLineWidth());
      archive.storeEnum(this.getFillStyle().intValue());
      archive.storeBoolean(this.getPadContentRect());
      archive.storeEnum(this.getDrawingType().intValue());
      this.getCornerEllipse().store(archive);
      archive.storeInt32(this.getCustomizeFlag());
      archive.endRecord();
      // Formulas are written through the model's field manager, one per slot and in the same order
      // that loadRecords reads them back.
      FieldManagerBase registry = (FieldManagerBase)context.getFieldManager();
      registry.saveFormula(this.getLeftLineStyleFormula(), archive);
      registry.saveFormula(this.getRightLineStyleFormula(), archive);
      registry.saveFormula(this.getTopLineStyleFormula(), archive);
      registry.saveFormula(this.getBottomLineStyleFormula(), archive);
      registry.saveFormula(this.getTightHorizontalFormula(), archive);
      registry.saveFormula(null, archive);
      registry.saveFormula(this.getDropShadowFormula(), archive);
      registry.saveFormula(this.getForegroundColourFormula(), archive);
      registry.saveFormula(this.getBackgroundColourFormula(), archive);
      registry.saveFormula(this.getLineWidthFormula(), archive);
      registry.saveFormula(this.getFillStyleFormula(), archive);
      archive.endRecord();
   }

   /**
    * Plain archive layout: the same values as the record form but without the placeholder boolean
    * or the null formula slot, followed by ten formulas; loadFromArchive reads them in exactly
    * this order.
    */
   @Override
   void saveToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException
   {
      archive.storeEnum(this.getLeftLineStyle().intValue());
      archive.storeEnum(this.getRightLineStyle().intValue());
      archive.storeEnum(this.getTopLineStyle().intValue());
      archive.storeEnum(this.getBottomLineStyle().intValue());
      archive.storeBoolean(this.isTightHorizontal());
      archive.storeBoolean(this.isDropShadow());
      archive.storeColour(this.getForegroundColour());
      archive.storeColour(this.getBackgroundColour());
      archive.storeInt32(this.getLineWidth());
      archive.storeEnum(this.getFillStyle().intValue());
      archive.storeBoolean(this.getPadContentRect());
      archive.storeEnum(this.getDrawingType().intValue());
      this.getCornerEllipse().saveContentsIn(archive);
      archive.storeInt32(this.getCustomizeFlag());
      FormulaFieldDefinition.saveFormula(archive, this.getLeftLineStyleFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getRightLineStyleFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getTopLineStyleFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getBottomLineStyleFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getTightHorizontalFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getDropShadowFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getForegroundColourFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getBackgroundColourFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getLineWidthFormula());
      FormulaFieldDefinition.saveFormula(archive, this.getFillStyleFormula());
   }

   /**
    * Reads back the layout written by saveToArchive. Unlike loadRecords, a null foreground colour
    * read here reaches setForegroundColour, which throws IllegalArgumentException. The width goes
    * through initLineWidth so the derived sizes follow it.
    */
   @Override
   void loadFromArchive(IInputArchive archive, IFieldManager manager) throws SaveLoadException, ArchiveException
   {
      this.setLeftLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setRightLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setTopLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setBottomLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setTightHorizontal(archive.loadBoolean());
      this.setDropShadow(archive.loadBoolean());
      this.setForegroundColour(archive.loadColour());
      this.setBackgroundColour(archive.loadColour());
      this.initLineWidth(archive.loadInt32());
      this.setFillStyle(FillStyle.fromInt(archive.loadEnum()));
      this.setPadContentRect(archive.loadBoolean());
      this.setDrawingType(AdornmentProperties.AdornmentDrawingType.fromInt(archive.loadEnum()));
      this.setCornerEllipse(TwipSize.LoadFrom(archive));
      this.setCustomizeFlag(archive.loadInt32());
      FormatFormulaFieldDefinition leftFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.leftLineStyle, leftFormula);
      FormatFormulaFieldDefinition rightFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.rightLineStyle, rightFormula);
      FormatFormulaFieldDefinition topFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.topLineStyle, topFormula);
      FormatFormulaFieldDefinition bottomFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.bottomLineStyle, bottomFormula);
      FormatFormulaFieldDefinition tightHorizontalFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.tightHorizontal, tightHorizontalFormula);
      FormatFormulaFieldDefinition dropShadowFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.dropShadow, dropShadowFormula);
      FormatFormulaFieldDefinition foreColourFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.foreColour, foreColourFormula);
      FormatFormulaFieldDefinition backColourFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.backColour, backColourFormula);
      FormatFormulaFieldDefinition lineWidthFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.lineWidth, lineWidthFormula);
      FormatFormulaFieldDefinition fillStyleFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(archive, manager, null);
      this.setFormulaDefinition(AdornmentPropertiesEnum.fillStyle, fillStyleFormula);
   }

   /**
    * Starts from the default instance, so any value that the record stream leaves out, such as the
    * corner ellipse or the customize flag, keeps its default.
    */
   static AdornmentProperties fromArchive(ITslvInputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
   {
      AdornmentProperties properties = new AdornmentProperties();
      properties.loadRecords(archive, context);
      return properties;
   }

   /**
    * Mirrors saveRecords: it opens the outer and then the inner record, reads the values, skips
    * whatever is left in the inner record, then reads the formula slots and skips the rest of the
    * outer record, which tolerates extra trailing data in either one.
    */
   final void loadRecords(ITslvInputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
   {
      archive.loadNextRecord(8837, 3072, 8001);
      archive.loadNextRecord(8836, 3072, 8001);
      this.setLeftLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setRightLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setTopLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setBottomLineStyle(LineStyle.fromInt(archive.loadEnum()));
      this.setTightHorizontal(archive.loadBoolean());
      // skipped slot, written as false by saveRecords
      archive.loadBoolean();
      this.setDropShadow(archive.loadBoolean());
      // A missing foreground colour becomes black, because setForegroundColour rejects null.
      Color foreColour = archive.loadColour();
      if(foreColour == null)
      {
         foreColour = Color.black;
      }

      this.setForegroundColour(foreColour);
      this.setBackgroundColour(archive.loadColour());
      this.initLineWidth(archive.loadInt32());
      this.setFillStyle(FillStyle.fromInt(archive.loadEnum()));
      this.setPadContentRect(archive.loadBoolean());
      this.setDrawingType(AdornmentProperties.AdornmentDrawingType.fromInt(archive.loadEnum()));
      // The corner ellipse and the customize flag are read only if the inner record still has
      // bytes left, so shorter records load and keep the current values.
      if(archive.getNBytesLeftInRecord() > 0)
      {
         this.setCornerEllipse(TwipSize.Load(archive));
      }

      if(archive.getNBytesLeftInRecord() > 0)
      {
         this.setCustomizeFlag(archive.loadInt32());
      }

      archive.skipRestOfRecord();
      FieldManagerBase registry = (FieldManagerBase)context.getFieldManager();
      FormatFormulaFieldDefinition leftFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.leftLineStyle, leftFormula);
      FormatFormulaFieldDefinition rightFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.rightLineStyle, rightFormula);
      FormatFormulaFieldDefinition topFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.topLineStyle, topFormula);
      FormatFormulaFieldDefinition bottomFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.bottomLineStyle, bottomFormula);
      FormatFormulaFieldDefinition tightHorizontalFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.tightHorizontal, tightHorizontalFormula);
      // Reads the formula slot that saveRecords fills with null and drops it, keeping the
      // following formulas aligned with their properties.
      registry.loadFormula(archive);
      FormatFormulaFieldDefinition dropShadowFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.dropShadow, dropShadowFormula);
      FormatFormulaFieldDefinition foreColourFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.foreColour, foreColourFormula);
      FormatFormulaFieldDefinition backColourFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.backColour, backColourFormula);
      FormatFormulaFieldDefinition lineWidthFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.lineWidth, lineWidthFormula);
      FormatFormulaFieldDefinition fillStyleFormula = registry.loadFormula(archive);
      this.setFormulaDefinition(AdornmentPropertiesEnum.fillStyle, fillStyleFormula);
      archive.skipRestOfRecord();
   }

   /**
    * Compares the stored values, the defaults vector and the customize flag; formulas and the
    * derived sizes are not part of the comparison. Line styles, fill style and drawing type are
    * compared by identity, which works because they are enum constants.
    */
   @Override
   public boolean equals(Object obj)
   {
      if(obj == this)
      {
         return true;
      }
      else if(obj != null && this.getClass() == obj.getClass())
      {
         AdornmentProperties other = (AdornmentProperties)obj;
         return this.getLeftLineStyle() == other.getLeftLineStyle() && this.getRightLineStyle() == other.getRightLineStyle() && this.getTopLineStyle() == other.getTopLineStyle() && this.getBottomLineStyle() == other.getBottomLineStyle() && this.isTightHorizontal() == other.isTightHorizontal() && this.isDropShadow() == other.isDropShadow() && this.getForegroundColour().equals(other.getForegroundColour()) && (this.getBackgroundColour() == null?other.getBackgroundColour() == null:this.getBackgroundColour().equals(other.getBackgroundColour())) && this.getLineWidth() == other.getLineWidth() && this.getFillStyle() == other.getFillStyle() && this.getPadContentRect() == other.getPadContentRect() && this.getDrawingType() == other.getDrawingType() && this.getCornerEllipse().equals(other.getCornerEllipse()) && this.getDefaultsVector() == other.getDefaultsVector() && this.getCustomizeFlag() == other.getCustomizeFlag();
      }
      else
      {
         return false;
      }
   }

   /**
    * Combines the same values that equals compares, so instances that are equal always hash alike.
    */
   @Override
   public int hashCode()
   {
      int hash = 17;
      hash = 37 * hash + this.getLeftLineStyle().hashCode();
      hash = 37 * hash + this.getRightLineStyle().hashCode();
      hash = 37 * hash + this.getTopLineStyle().hashCode();
      hash = 37 * hash + this.getBottomLineStyle().hashCode();
      hash = 37 * hash + (this.isTightHorizontal()?0:1);
      hash = 37 * hash + (this.isDropShadow()?0:1);
      hash = 37 * hash + this.getForegroundColour().hashCode();
      hash = 37 * hash + (this.getBackgroundColour() == null?0:this.getBackgroundColour().hashCode());
      hash = 37 * hash + this.getLineWidth();
      hash = 37 * hash + this.getFillStyle().hashCode();
      hash = 37 * hash + (this.getPadContentRect()?0:1);
      hash = 37 * hash + this.getDrawingType().hashCode();
      hash = 37 * hash + this.getCornerEllipse().hashCode();
      hash = 37 * hash + this.getDefaultsVector();
      hash = 37 * hash + this.getCustomizeFlag();
      return hash;
   }

   /**
    * The defaults vector is printed in hex, so its bits from copyStateFrom can be read directly.
    */
   @Override
   public String toString()
   {
      return "AdornmentProperties [leftLineStyle=" + this.getLeftLineStyle() + ", " + "rightLineStyle=" + this.getRightLineStyle() + ", " + "topLineStyle=" + this.getTopLineStyle() + ", " + "bottomLineStyle=" + this.getBottomLineStyle() + ", " + "tightHorizontal=" + this.isTightHorizontal() + ", " + "dropShadow=" + this.isDropShadow() + ", " + "foreColour=" + this.getForegroundColour() + ", " + "backColour=" + this.getBackgroundColour() + ", " + "lineWidth=" + this.getLineWidth() + ", " + "fillStyle=" + this.getFillStyle() + ", " + "padContentRect=" + this.getPadContentRect() + ", " + "drawingType=" + this.getDrawingType() + ", " + "cornerEllipse=" + this.getCornerEllipse() + ", " + "defaultsVector=" + Integer.toHexString(this.getDefaultsVector()) + ", " + "customizeFlag=" + this.getCustomizeFlag() + "]";
   }

   public int getLineSpacing()
   {
      return this.lineSpacing;
   }

   public int getThinPenWidth()
   {
      return this.thinPenWidth;
   }

   public int getSingleLineBreadth()
   {
      return this.singleLineBreadth;
   }

   /**
    * The int value of each constant is what saveRecords and saveToArchive write, so changing these
    * numbers changes how stored files are read back.
    */
   public static enum AdornmentDrawingType implements EnumValueProvider
   {
      outside(0),
      inside(1),
      line(2);

      private final int value;

      /**
       * Looks the constant up by its int value through EnumHelper; this is how the loaders and
       * getDrawingType turn the stored int back into a drawing type.
       */
      public static AdornmentProperties.AdornmentDrawingType fromInt(int intValue)
      {
         return EnumHelper.getValue(AdornmentProperties.AdornmentDrawingType.class, intValue);
      }

      private AdornmentDrawingType(int value)
      {
         this.value = value;
      }

      public int intValue()
      {
         return this.value;
      }
   }
}
