/*
 * Holds the border, shadow, colour and fill settings of a report element in the keyed property
 * store inherited from FormatProperties, and turns them into the space the decoration takes around
 * its content. The value setters write keys, and setLineWidth also refreshes a set of derived
 * widths. getBorderInsets combines those widths with the drawing type, side styles and drop shadow
 * into cached insets, and applyBorderInsets uses them to grow or shrink a rectangle. The same keys
 * hold optional conditional formulas, which readFields and write handle together with the values
 * in a nested record pair whose field orders must match. withHighlighting rebuilds some of those
 * formulas from highlighting items, copying the shared default instance first when there are items
 * to apply.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.List;

import com.dranetor.reports.common.BorderInsets;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.formulas.FormulaException;

public class AdornmentProperties extends FormatProperties {
   /**
    * Keys into the inherited property store; the accessors below pass the same strings as
    * literals, so a key and its literal must change together.
    */
   public static final String LEFT_LINE_STYLE_KEY = "leftLineStyle";
   public static final String RIGHT_LINE_STYLE_KEY = "rightLineStyle";
   public static final String TOP_LINE_STYLE_KEY = "topLineStyle";
   public static final String BOTTOM_LINE_STYLE_KEY = "bottomLineStyle";
   public static final String TIGHT_HORIZONTAL_KEY = "tightHorizontal";
   public static final String DROP_SHADOW_KEY = "dropShadow";
   public static final String FORE_COLOUR_KEY = "foreColour";
   public static final String BACK_COLOUR_KEY = "backColour";
   public static final String LINE_WIDTH_KEY = "lineWidth";
   public static final String FILL_STYLE_KEY = "fillStyle";
   public static final String PAD_CONTENT_RECT_KEY = "padContentRect";
   public static final String DRAWING_TYPE_KEY = "drawingType";
   public static final String CORNER_ELLIPSE_W_KEY = "cornerEllipseW";
   public static final String CORNER_ELLIPSE_H_KEY = "cornerEllipseH";
   /**
    * Written after the corner ellipse and read back only when the record still has bytes left; it
    * lives outside the property store, so the copy constructor copies it by hand and equals and
    * hashCode ignore it.
    */
   private int cornerFlags;

   private static final int SHADOW_OFFSET = 60;
   /**
    * These widths are derived from the line width by updateMetrics and never set directly; on an
    * instance built with init false they stay zero until setLineWidth, the copy constructor or
    * extractChanges recomputes them.
    */
   private int padding;
   private int baseLineWidth;
   private int halfLineWidth;
   private int outerWidth;
   private int totalWidth;
   /**
    * Filled lazily by getBorderInsets and cleared only by invalidateBorderInsets; the setters here
    * leave it alone, so insets read before a change stay in use until invalidated.
    */
   private BorderInsets cachedBorderInsets = null;
   /**
    * Shared instance that read returns for records matching the defaults; isValidating recognises
    * it by identity and withHighlighting copies it before applying items.
    */
   private static AdornmentProperties DEFAULT = new AdornmentProperties(true);

   /**
    * Whitespace inserted between highlighting items to keep the generated
    * highlighting formulas readable.
    */
   private final String elseSeparator = " else\n";

   /**
    * This is used by a number of border properties to indicate that the defaults for
    * these properties should be applied by highlighting.
    */
   private final String defaultAttributeSuffix = "DefaultAttribute;";

   /**
    * Creates {@code AdornmentProperties} containing default values.
    */
   public AdornmentProperties() {
      this(true);
   }

   /**
    * Creates {@code AdornmentProperties} with default values, if {@code init} is
    * {@code true}.
    *
    * @param init
    *            specifies if default properties should be initialized.
    */
   public AdornmentProperties( boolean init ) {
      // With init false nothing is stored here and the derived widths stay zero until a line width
      // is set.
      if( init ) {
         setLeftLineStyle( LineStyle.NONE );
         setRightLineStyle( LineStyle.NONE );
         setTopLineStyle( LineStyle.NONE );
         setBottomLineStyle( LineStyle.NONE );
         setForeColour( Color.black );
         setBackColour( null );
         // Besides storing 20, this runs updateMetrics, giving padding 20, outer width 40 and
         // total width 60.
         setLineWidth( 20 );
         setFillStyle( FillStyle.DEFAULT );
         setPadContentRect( true );
         setDrawingType( DrawingType.OUTSIDE );
         setCornerEllipse( TwipSize.ZERO_SIZE );
      }
   }

   public AdornmentProperties( AdornmentProperties fromValues ) {
      this.copyFrom( fromValues );
      // cornerFlags is a plain field, so it is copied here directly, and the derived widths are
      // then rebuilt from the copied line width.
      this.cornerFlags = fromValues.cornerFlags;
      this.updateMetrics();
   }

   public AdornmentProperties( boolean removeLeftLineStyle, boolean removeRightLineStyle, boolean removeTopLineStyle,
         boolean removeBottomLineStyle, AdornmentProperties filterSource ) {
      // Starts from a full copy, then sets each side flagged for removal to no line; the derived
      // widths do not depend on side styles, and the new instance starts with no cached insets, so
      // its insets reflect the removed sides.
      this( filterSource );
      if( removeLeftLineStyle ) {
         setLeftLineStyle( LineStyle.NONE );
      }
      if( removeRightLineStyle ) {
         setRightLineStyle( LineStyle.NONE );
      }
      if( removeTopLineStyle ) {
         setTopLineStyle( LineStyle.NONE );
      }
      if( removeBottomLineStyle ) {
         setBottomLineStyle( LineStyle.NONE );
      }

   }

   /**
    * Derives every width from the line width alone: halfLineWidth and baseLineWidth equal it,
    * padding equals it unless it is zero or negative, when padding falls back to 20, outerWidth is
    * padding plus line width and totalWidth is base plus outer. For width 30 that gives padding
    * 30, outer 60, total 90; for width 0, padding 20, outer 20, total 20.
    */
   private void updateMetrics() {
      this.halfLineWidth = this.getLineWidth();
      this.padding = this.halfLineWidth > 0? this.halfLineWidth: 20;
      this.baseLineWidth = this.halfLineWidth;
      this.outerWidth = this.padding + this.halfLineWidth;
      this.totalWidth = this.baseLineWidth + this.outerWidth;
   }

   public LineStyle getLeftLineStyle() {
      // Decodes the stored int through LineStyle.fromValue; the setters store getValue, the same
      // int that write serialises.
      return LineStyle.fromValue( this.getIntProperty( "leftLineStyle" ) );
   }

   void setLeftLineStyle( LineStyle lineStyle ) {
      this.setIntProperty( "leftLineStyle", lineStyle.getValue() );
   }

   public LineStyle getRightLineStyle() {
      return LineStyle.fromValue( this.getIntProperty( "rightLineStyle" ) );
   }

   void setRightLineStyle( LineStyle lineStyle ) {
      this.setIntProperty( "rightLineStyle", lineStyle.getValue() );
   }

   public LineStyle getTopLineStyle() {
      return LineStyle.fromValue( this.getIntProperty( "topLineStyle" ) );
   }

   void setTopLineStyle( LineStyle lineStyle ) {
      this.setIntProperty( "topLineStyle", lineStyle.getValue() );
   }

   public LineStyle getBottomLineStyle() {
      return LineStyle.fromValue( this.getIntProperty( "bottomLineStyle" ) );
   }

   void setBottomLineStyle( LineStyle lineStyle ) {
      this.setIntProperty( "bottomLineStyle", lineStyle.getValue() );
   }

   public boolean isTightHorizontal() {
      return this.getBooleanProperty( "tightHorizontal" );
   }

   void setTightHorizontal( boolean flag ) {
      this.setBooleanProperty( "tightHorizontal", flag );
   }

   public boolean isDropShadow() {
      return this.getBooleanProperty( "dropShadow" );
   }

   void setDropShadow( boolean flag ) {
      this.setBooleanProperty( "dropShadow", flag );
   }

   public Color getForeColour() {
      return this.getColorProperty( "foreColour" );
   }

   void setForeColour( Color color ) {
      // Null is rejected, which is why readFields substitutes black for a missing colour, and why
      // equals, hashCode and inheritFrom call methods on a set fore colour without a null check.
      if( color == null )
         throw new IllegalArgumentException( "ForeColour: null" );
      this.setColorProperty( "foreColour", color );
   }

   public Color getBackColour() {
      return this.getColorProperty( "backColour" );
   }

   void setBackColour( Color color ) {
      // Null is allowed and means no back colour; equals, hashCode and inheritFrom treat null
      // explicitly.
      this.setColorProperty( "backColour", color );
   }

   public int getLineWidth() {
      return this.getIntProperty( "lineWidth" );
   }

   void setLineWidth( int width ) {
      this.setIntProperty( "lineWidth", width );
      // Keeps the derived widths in step with the new line width; cached border insets are not
      // refreshed here.
      this.updateMetrics();
   }

   public FillStyle getFillStyle() {
      return FillStyle.fromValue( this.getIntProperty( "fillStyle" ) );
   }

   void setFillStyle( FillStyle style ) {
      this.setIntProperty( "fillStyle", style.getValue() );
   }

   public boolean isPadContentRect() {
      return this.getBooleanProperty( "padContentRect" );
   }

   void setPadContentRect( boolean flag ) {
      this.setBooleanProperty( "padContentRect", flag );
   }

   public AdornmentProperties.DrawingType getDrawingType() {
      return AdornmentProperties.DrawingType.fromIndex( this.getIntProperty( "drawingType" ) );
   }

   /**
    * Stores the index, not the object; getDrawingType maps it back through fromIndex.
    */
   void setDrawingType( AdornmentProperties.DrawingType drawingType ) {
      this.setIntProperty( "drawingType", drawingType.getIndex() );
   }

   public TwipSize getCornerEllipse() {
      // Built fresh on each call from two int keys, so changing the returned size does not change
      // the stored values.
      final int width = this.getIntProperty( "cornerEllipseW" );
      final int height = this.getIntProperty( "cornerEllipseH" );
      return new TwipSize( width, height );
   }

   void setCornerEllipse( TwipSize size ) {
      this.setIntProperty( "cornerEllipseW", size.cx );
      this.setIntProperty( "cornerEllipseH", size.cy );
   }

   public int getPadding() {
      return this.padding;
   }

   public int getTotalWidth() {
      return this.totalWidth;
   }

   public int getShadowOffsetX() {
      // Fixed at 60 whatever the line width, matching the 60 that getBorderInsets adds to the
      // right and bottom insets for a drop shadow.
      return 60;
   }

   public int getShadowOffsetY() {
      return 60;
   }

   /**
    * Computes how far the decoration reaches past the content on each side, positive meaning
    * outward, and caches the result. Outside drawing adds each side's line width plus padding for
    * drawn sides, inside drawing only subtracts padding, and line drawing adds bare line widths
    * crossed over, so left uses the right style and top the bottom style. A drop shadow then adds
    * 60 to right and bottom in every mode.
    */
   public BorderInsets getBorderInsets() {
      if( this.cachedBorderInsets != null )
         return this.cachedBorderInsets;
      int left = 0;
      int right = 0;
      int top = 0;
      int bottom = 0;
      final AdornmentProperties.DrawingType drawingType = this.getDrawingType();
      final LineStyle leftStyle = this.getLeftLineStyle();
      final LineStyle rightStyle = this.getRightLineStyle();
      final LineStyle topStyle = this.getTopLineStyle();
      final LineStyle bottomStyle = this.getBottomLineStyle();
      final boolean dropShadow = this.isDropShadow();
      switch( drawingType.getIndex() ) {
      // Example at line width 20: a left style of value 2 that is not none gives 60 plus padding
      // 20, so 80; with a drop shadow, right gets its side width, padding 20 and later the 60
      // shadow offset.
      case 0: {
         left += this.getSideWidth( leftStyle );
         right += this.getSideWidth( rightStyle );
         top += this.getSideWidth( topStyle );
         bottom += this.getSideWidth( bottomStyle );
         if( leftStyle.isNone() == false ) {
            left += this.padding;
         }
         if( topStyle.isNone() == false ) {
            top += this.padding;
         }
         // A drop shadow forces padding on right and bottom even when that side draws no line.
         if( rightStyle.isNone() == false || dropShadow ) {
            right += this.padding;
         }
         if( bottomStyle.isNone() == false || dropShadow ) {
            bottom += this.padding;
            break;
         }
         break;
      }
      case 1: {
         // Inside drawing leaves line widths out and moves drawn edges inward by the padding, so
         // insets are zero or negative before any shadow; at line width 20 a drawn left side gives
         // -20.
         if( leftStyle.isNone() == false ) {
            left -= this.padding;
         }
         if( topStyle.isNone() == false ) {
            top -= this.padding;
         }
         if( rightStyle.isNone() == false || dropShadow ) {
            right -= this.padding;
         }
         if( bottomStyle.isNone() == false || dropShadow ) {
            bottom -= this.padding;
            break;
         }
         break;
      }
      case 2: {
         // Line drawing swaps opposite sides and adds no padding: a right style of value 2 at
         // width 20 puts 60 on the left inset.
         left += this.getSideWidth( rightStyle );
         right += this.getSideWidth( leftStyle );
         top += this.getSideWidth( bottomStyle );
         bottom += this.getSideWidth( topStyle );
         break;
      }
      }
      // Applied after the switch so every drawing type gets the shadow; inside drawing with a
      // drawn right side and a shadow gives -20 + 60 = 40 at line width 20.
      if( dropShadow ) {
         right += 60;
         bottom += 60;
      }
      this.cachedBorderInsets = new BorderInsets( left, right, top, bottom );
      return this.cachedBorderInsets;
   }

   /**
    * Moves each edge outward by its inset, so the negative insets of inside drawing shrink the
    * rectangle instead. When all four insets are zero the same object is returned, otherwise a new
    * one, and the argument is not changed here. Example: content (100, 100, 500, 300) with left
    * and top 40 and right and bottom 100 becomes (60, 60, 600, 400).
    */
   public TwipRect applyBorderInsets( TwipRect content ) {
      TwipRect stretched = content;
      final BorderInsets borderInsets = this.getBorderInsets();
      final int deltaX = borderInsets.getLeft();
      final int deltaW = borderInsets.getRight();
      final int deltaY = borderInsets.getTop();
      final int deltaH = borderInsets.getBottom();
      if( deltaX != 0 || deltaW != 0 || deltaY != 0 || deltaH != 0 ) {
         stretched = new TwipRect( content.left - deltaX, content.top - deltaY, content.right + deltaW, content.bottom + deltaH );
      }
      return stretched;
   }

   /**
    * Must be called after changing side styles, drawing type, drop shadow or line width once
    * insets have been read, since getBorderInsets otherwise keeps returning the old cache.
    */
   public void invalidateBorderInsets() {
      this.cachedBorderInsets = null;
   }

   /**
    * Maps a style's numeric value to the width its line takes: value 2 uses the total width,
    * values 1, 3 and 4 the base line width, any other value none; at line width 20 that is 60 or
    * 20.
    */
   private int getSideWidth( LineStyle style ) {
      final int irs = style.getValue();
      switch( irs ) {
      case 2:
         return this.totalWidth;
      case 1:
      case 3:
      case 4:
         return this.baseLineWidth;
      default:
         return 0;
      }
   }

   /**
    * Formula accessors use the same keys as the value accessors, pairing each formula with the
    * property it belongs to.
    */
   public ConditionalFormula getLeftBorder() {
      return this.getFormula( "leftLineStyle" );
   }

   void setLeftBorder( ConditionalFormula formula ) {
      this.setFormula( "leftLineStyle", formula );
   }

   public ConditionalFormula getRightBorder() {
      return this.getFormula( "rightLineStyle" );
   }

   void setRightBorder( ConditionalFormula formula ) {
      this.setFormula( "rightLineStyle", formula );
   }

   public ConditionalFormula getTopBorder() {
      return this.getFormula( "topLineStyle" );
   }

   void setTopBorder( ConditionalFormula formula ) {
      this.setFormula( "topLineStyle", formula );
   }

   public ConditionalFormula getBottomBorder() {
      return this.getFormula( "bottomLineStyle" );
   }

   void setBottomBorder( ConditionalFormula formula ) {
      this.setFormula( "bottomLineStyle", formula );
   }

   public ConditionalFormula getTightHorizontalBorder() {
      return this.getFormula( "tightHorizontal" );
   }

   void setTightHorizontalBorder( ConditionalFormula formula ) {
      this.setFormula( "tightHorizontal", formula );
   }

   public ConditionalFormula getDropShadowBorder() {
      return this.getFormula( "dropShadow" );
   }

   void setDropShadowBorder( ConditionalFormula formula ) {
      this.setFormula( "dropShadow", formula );
   }

   public ConditionalFormula getForeColourBorder() {
      return this.getFormula( "foreColour" );
   }

   void setForeColourBorder( ConditionalFormula formula ) {
      this.setFormula( "foreColour", formula );
   }

   public ConditionalFormula getBackColourBorder() {
      return this.getFormula( "backColour" );
   }

   void setBackColourBorder( ConditionalFormula formula ) {
      this.setFormula( "backColour", formula );
   }

   public ConditionalFormula getLineWidthBorder() {
      return this.getFormula( "lineWidth" );
   }

   void setLineWidthBorder( ConditionalFormula formula ) {
      this.setFormula( "lineWidth", formula );
   }

   public ConditionalFormula getFillStyleBorder() {
      return this.getFormula( "fillStyle" );
   }

   void setFillStyleBorder( ConditionalFormula formula ) {
      this.setFormula( "fillStyle", formula );
   }

   public FormatProperties extractChanges( FieldKey defaultsVector ) throws FormatException {
      // Recomputes the derived widths on the result so they match the line width it holds.
      final AdornmentProperties result = (AdornmentProperties)super.extractChanges( defaultsVector );
      result.updateMetrics();
      return result;
   }

   public AdornmentProperties copy( FieldKey copyVector ) throws FormatException {
      // Copying goes through extractChanges with the given vector, so the copy's derived widths
      // are refreshed too.
      return (AdornmentProperties)this.extractChanges( copyVector );
   }

   FormatProperties createInstance( boolean init ) {
      // Returns a new instance of this type, with defaults only if init is true.
      return new AdornmentProperties( init );
   }

   /**
    * Records in the defaults vector which properties differ from the source: 0x1 left, 0x2 right,
    * 0x4 top, 0x8 bottom, 0x10 tight horizontal, 0x40 drop shadow, 0x80 fore colour, 0x100 back
    * colour, 0x200 line width, 0x400 fill style. Bit 0x20 is never set, and pad content, drawing
    * type and corner ellipse are not compared. Example: differing only in fore colour and line
    * width gives 0x280. A source of another FormatProperties type fails the cast.
    */
   void inheritFrom( FormatProperties fromValues ) {
      final AdornmentProperties source = (AdornmentProperties)fromValues;
      int dv = 0;
      if( this.getLeftLineStyle() != source.getLeftLineStyle() ) {
         dv |= 0x1;
      }
      if( this.getRightLineStyle() != source.getRightLineStyle() ) {
         dv |= 0x2;
      }
      if( this.getTopLineStyle() != source.getTopLineStyle() ) {
         dv |= 0x4;
      }
      if( this.getBottomLineStyle() != source.getBottomLineStyle() ) {
         dv |= 0x8;
      }
      if( this.isTightHorizontal() != source.isTightHorizontal() ) {
         dv |= 0x10;
      }
      if( this.isDropShadow() != source.isDropShadow() ) {
         dv |= 0x40;
      }
      if( this.getForeColour().equals( source.getForeColour() ) == false ) {
         dv |= 0x80;
      }
      // Back colour may be null: the bit is set when exactly one side is null, or both are set and
      // unequal.
      if( (this.getBackColour() == null) != (source.getBackColour() == null) || this.getBackColour() != null
            && this.getBackColour().equals( source.getBackColour() ) == false ) {
         dv |= 0x100;
      }
      if( this.getLineWidth() != source.getLineWidth() ) {
         dv |= 0x200;
      }
      if( this.getFillStyle() != source.getFillStyle() ) {
         dv |= 0x400;
      }
      this.setDefaultsVector( dv );
   }

   boolean hasLineDecoration() {
      // True when top, bottom, drop shadow or line width is marked changed; left and right styles
      // are not consulted.
      return this.isPropertyChanged( "topLineStyle" ) || this.isPropertyChanged( "bottomLineStyle" ) || this.isPropertyChanged( "dropShadow" )
            || this.isPropertyChanged( "lineWidth" );
   }

   /**
    * Writes an outer record 237 holding an inner record 236 of plain values, followed by eleven
    * formulas. Order and types must match readFields exactly, including the constant false after
    * tight horizontal and the null formula after the tight-horizontal formula, positions that
    * readFields reads and discards.
    */
   void write( ITslvOutputRecordArchive output, ReportDocument containingRpt ) throws ReportException, ReadException {
      output.startRecord( 237, 1792, 2 );
      output.startRecord( 236, 1792, 1 );
      output.storeInt16s( this.getLeftLineStyle().getValue() );
      output.storeInt16s( this.getRightLineStyle().getValue() );
      output.storeInt16s( this.getTopLineStyle().getValue() );
      output.storeInt16s( this.getBottomLineStyle().getValue() );
      output.storeBoolean( this.isTightHorizontal() );
      output.storeBoolean( false );
      output.storeBoolean( this.isDropShadow() );
      output.storeColour( this.getForeColour() );
      output.storeColour( this.getBackColour() );
      output.storeInt32( this.getLineWidth() );
      output.storeInt16s( this.getFillStyle().getValue() );
      output.storeBoolean( this.isPadContentRect() );
      output.storeInt16s( this.getDrawingType().getIndex() );
      // Corner ellipse and corner flags come last in the inner record; readFields loads them only
      // when bytes remain, so records ending before them still read.
      this.getCornerEllipse().write( output );
      output.storeInt32( this.cornerFlags );
      output.endRecord();
      // The field manager is cast to FormulaSerializer; a report whose manager is not one fails
      // here with ClassCastException.
      final FormulaSerializer fs = (FormulaSerializer)containingRpt.getFieldManager();
      fs.writeFormula( this.getLeftBorder(), output );
      fs.writeFormula( this.getRightBorder(), output );
      fs.writeFormula( this.getTopBorder(), output );
      fs.writeFormula( this.getBottomBorder(), output );
      fs.writeFormula( this.getTightHorizontalBorder(), output );
      fs.writeFormula( (ConditionalFormula)null, output );
      fs.writeFormula( this.getDropShadowBorder(), output );
      fs.writeFormula( this.getForeColourBorder(), output );
      fs.writeFormula( this.getBackColourBorder(), output );
      fs.writeFormula( this.getLineWidthBorder(), output );
      fs.writeFormula( this.getFillStyleBorder(), output );
      output.endRecord();
   }

   static AdornmentProperties read( ITslvInputRecordArchive input, ReportDocument containingRpt ) throws ReportException, ReadException {
      // Reads into a fresh default-initialised instance; when no formula was read and the values,
      // including the defaults vector, equal DEFAULT, the shared DEFAULT is returned instead, so
      // many elements can hold the same object.
      final AdornmentProperties props = new AdornmentProperties();
      if( props.readFields( input, containingRpt ) == false && props.equals( AdornmentProperties.DEFAULT ) ) {
         return AdornmentProperties.DEFAULT;
      }
      return props;
   }

   public boolean isValidating() {
      // True only for the shared DEFAULT instance, by identity, not for an equal copy.
      return this == AdornmentProperties.DEFAULT;
   }

   /**
    * Fills this instance from the layout that write produces and returns true if at least one
    * formula was present, naming each one after its property along the way.
    */
   final boolean readFields( ITslvInputRecordArchive input, ReportDocument containingRpt ) throws ReportException, ReadException {
      boolean newParameterReferences = false;
      input.loadRecord( 237, 1792, 101 );
      input.loadRecord( 236, 1792, 101 );
      this.setLeftLineStyle( LineStyle.fromValue( input.loadInt16s() ) );
      this.setRightLineStyle( LineStyle.fromValue( input.loadInt16s() ) );
      this.setTopLineStyle( LineStyle.fromValue( input.loadInt16s() ) );
      this.setBottomLineStyle( LineStyle.fromValue( input.loadInt16s() ) );
      this.setTightHorizontal( input.loadBoolean() );
      // The constant false that write stores at this position; read and dropped.
      input.loadBoolean();
      this.setDropShadow( input.loadBoolean() );
      Color foreColor = input.loadColour();
      // A missing fore colour becomes black because setForeColour rejects null.
      if( foreColor == null )
         foreColor = Color.black;
      this.setForeColour( foreColor );
      this.setBackColour( input.loadColour() );
      // setLineWidth refreshes the derived widths as the value is read.
      this.setLineWidth( input.loadInt32() );
      this.setFillStyle( FillStyle.fromValue( input.loadInt16s() ) );
      this.setPadContentRect( input.loadBoolean() );
      this.setDrawingType( AdornmentProperties.DrawingType.fromIndex( input.loadInt16s() ) );
      // Records may end before these fields; then the corner ellipse keeps the value it had, zero
      // from the default constructor, and cornerFlags its current value.
      if( input.getNBytesLeftInRecord() > 0 ) {
         this.setCornerEllipse( TwipSize.Load( input ) );
      }
      if( input.getNBytesLeftInRecord() > 0 ) {
         this.cornerFlags = input.loadInt32();
      }
      // Skips whatever remains of the inner record before the formulas are read.
      input.skipRestOfRecord();
      final FormulaSerializer fs = (FormulaSerializer)containingRpt.getFieldManager();
      ConditionalFormula formula = null;
      // Each formula slot may be empty and then yields null; a non-null formula gets its
      // property's type id as name and makes the result true.
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setLeftBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.LEFT_LINE_STYLE );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setRightBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.RIGHT_LINE_STYLE );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setTopBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.TOP_LINE_STYLE );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setBottomBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.BOTTOM_LINE_STYLE );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setTightHorizontalBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.TIGHT_HORIZONTAL );
         newParameterReferences = true;
      }
      // Slot matching the null formula that write stores; read and dropped so the later slots stay
      // aligned.
      fs.readFieldDefinition( input );
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setDropShadowBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.DROP_SHADOW );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setForeColourBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.FORE_COLOUR );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setBackColourBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.BACK_COLOUR );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setLineWidthBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.LINE_WIDTH );
         newParameterReferences = true;
      }
      formula = (ConditionalFormula)fs.readFieldDefinition( input );
      this.setFillStyleBorder( formula );
      if( formula != null ) {
         formula.setName( FormulaTypeId.FILL_STYLE );
         newParameterReferences = true;
      }
      // Skips what remains of the outer record.
      input.skipRestOfRecord();
      return newParameterReferences;
   }

   /**
    * Compares all stored values plus the defaults vector; formulas, corner flags and the derived
    * widths, which follow from line width, are not compared, so instances with different formulas
    * can be equal.
    */
   public boolean equals( Object obj ) {
      if( obj == this ) {
         return true;
      }
      if( obj == null || this.getClass() != obj.getClass() ) {
         return false;
      }
      final AdornmentProperties other = (AdornmentProperties)obj;
      return this.getLeftLineStyle() == other.getLeftLineStyle() && this.getRightLineStyle() == other.getRightLineStyle()
            && this.getTopLineStyle() == other.getTopLineStyle() && this.getBottomLineStyle() == other.getBottomLineStyle()
            && this.isTightHorizontal() == other.isTightHorizontal() && this.isDropShadow() == other.isDropShadow()
            && this.getForeColour().equals( other.getForeColour() )
            && (this.getBackColour() == null? other.getBackColour() == null : this.getBackColour().equals( other.getBackColour() ))
            && this.getLineWidth() == other.getLineWidth() && this.getFillStyle() == other.getFillStyle()
            && this.isPadContentRect() == other.isPadContentRect() && this.getDrawingType() == other.getDrawingType()
            && this.getCornerEllipse().equals( other.getCornerEllipse() ) && this.getDefaultsVector() == other.getDefaultsVector();
   }

   public int hashCode() {
      // Combines the same values that equals compares, so equal instances get equal codes;
      // booleans add 0 for true and 1 for false.
      int result = 17;
      result = 37 * result + this.getLeftLineStyle().hashCode();
      result = 37 * result + this.getRightLineStyle().hashCode();
      result = 37 * result + this.getTopLineStyle().hashCode();
      result = 37 * result + this.getBottomLineStyle().hashCode();
      result = 37 * result + (this.isTightHorizontal()? 0 : 1);
      result = 37 * result + (this.isDropShadow()? 0 : 1);
      result = 37 * result + this.getForeColour().hashCode();
      result = 37 * result + (this.getBackColour() == null? 0 : this.getBackColour().hashCode());
      result = 37 * result + this.getLineWidth();
      result = 37 * result + this.getFillStyle().hashCode();
      result = 37 * result + (this.isPadContentRect()? 0 : 1);
      result = 37 * result + this.getDrawingType().hashCode();
      result = 37 * result + this.getCornerEllipse().hashCode();
      result = 37 * result + this.getDefaultsVector();
      return result;
   }

   public String toString() {
      // Lists the values and the defaults vector in hex; formulas are not shown.
      final StringBuffer buf = new StringBuffer();
      buf.append( "AdornmentProperties [" );
      buf.append( "leftLineStyle=" ).append( this.getLeftLineStyle() );
      buf.append( ", rightLineStyle=" ).append( this.getRightLineStyle() );
      buf.append( ", topLineStyle=" ).append( this.getTopLineStyle() );
      buf.append( ", bottomLineStyle=" ).append( this.getBottomLineStyle() );
      buf.append( ", tightHorizontal=" ).append( this.isTightHorizontal() );
      buf.append( ", dropShadow=" ).append( this.isDropShadow() );
      buf.append( ", foreColour=" ).append( this.getForeColour() );
      buf.append( ", backColour=" ).append( this.getBackColour() );
      buf.append( ", lineWidth=" ).append( this.getLineWidth() );
      buf.append( ", fillStyle=" ).append( this.getFillStyle() );
      buf.append( ", padContentRect=" ).append( this.isPadContentRect() );
      buf.append( ", drawingType=" ).append( this.getDrawingType() );
      buf.append( ", cornerEllipse=" ).append( this.getCornerEllipse() );
      buf.append( ", defaultsVector=" ).append( Integer.toHexString( this.getDefaultsVector() ) );
      buf.append( ']' );
      return buf.toString();
   }

   public int getOuterWidth() {
      // The width getters below return values cached by updateMetrics: outer is padding plus line
      // width, half and base both equal the line width.
      return this.outerWidth;
   }

   public int getHalfLineWidth() {
      return this.halfLineWidth;
   }

   public int getBaseLineWidth() {
      return this.baseLineWidth;
   }

   /**
    * Turns highlighting items into conditional formulas for the four side styles and the back
    * colour. Each call first clears those five formulas, then builds for each one a chain with one
    * clause per item that sets it, in list order, closed by the default attribute. Example: items
    * with conditions A and B setting left to SingleLine and NoLine give "if A then SingleLine
    * else", a line break, "if B then NoLine else", a line break, then "DefaultAttribute;".
    */
   public AdornmentProperties withHighlighting( ReportObjectFactory factory, List highlightingItems, LayoutElement element )
         throws FormulaException {
      AdornmentProperties props = this;
      // Only the shared DEFAULT is copied, and only when there are items; any other instance, or
      // DEFAULT with an empty list, is changed in place and returned.
      if( props.isValidating() ) {
         if( highlightingItems.size() > 0 ) {
            props = new AdornmentProperties( this );
         }
      }
      // Clearing first means formulas from an earlier call never survive, even for sides the new
      // items leave alone.
      props.clearBorders();
      String leftBorderFormula = "";
      String rightBorderFormula = "";
      String topBorderFormula = "";
      String bottomBorderFormula = "";
      String backcolourFormula = "";
      for( int i = 0; i < highlightingItems.size(); i++ ) {
         String colour = null;
         final HighlightingItem item = (HighlightingItem)highlightingItems.get( i );
         // The same condition prefix serves all five chains for this item.
         final String condition = props.describeCondition( item );
         final String command = "if " + condition + " then ";
         final HighlightingBorderStyle hborder = item.getBorderStyle();
         // getBorderStyleName returns null when the item leaves this side unchanged, and then no
         // clause is added.
         String borderStyle = props.getBorderStyleName( hborder, BorderSide.LEFT );
         if( borderStyle != null ) {
            leftBorderFormula = leftBorderFormula + command + borderStyle + this.elseSeparator;
         }
         borderStyle = props.getBorderStyleName( hborder, BorderSide.RIGHT );
         if( borderStyle != null ) {
            rightBorderFormula = rightBorderFormula + command + borderStyle + this.elseSeparator;
         }
         borderStyle = props.getBorderStyleName( hborder, BorderSide.BOTTOM );
         if( borderStyle != null ) {
            bottomBorderFormula = bottomBorderFormula + command + borderStyle + this.elseSeparator;
         }
         borderStyle = props.getBorderStyleName( hborder, BorderSide.TOP );
         if( borderStyle != null ) {
            topBorderFormula = topBorderFormula + command + borderStyle + this.elseSeparator;
         }
         // The item's back colour text goes into the chain as it is; null adds no clause.
         colour = item.getBackColour();
         if( colour != null ) {
            backcolourFormula = backcolourFormula + command + colour + this.elseSeparator;
         }
      }

      // A formula is created only for a chain that got at least one clause; the suffix closes the
      // last else.
      if( leftBorderFormula.length() > 0 ) {
         final String formulaText = leftBorderFormula + this.defaultAttributeSuffix;
         final ConditionalFormula leftBorder = props.createFormula( factory, formulaText,
               ConditionalFormula.FormatFormulaType.LINE_STYLES, FormulaTypeId.LEFT_LINE_STYLE, element );
         props.setAlternateFormula( "leftLineStyle", leftBorder );
      }
      if( rightBorderFormula.length() > 0 ) {
         final String formulaText = rightBorderFormula + this.defaultAttributeSuffix;
         final ConditionalFormula rightBorder = props.createFormula( factory, formulaText,
               ConditionalFormula.FormatFormulaType.LINE_STYLES, FormulaTypeId.RIGHT_LINE_STYLE, element );
         props.setAlternateFormula( "rightLineStyle", rightBorder );
      }
      if( topBorderFormula.length() > 0 ) {
         final String formulaText = topBorderFormula + this.defaultAttributeSuffix;
         final ConditionalFormula topBorder = props.createFormula( factory, formulaText,
               ConditionalFormula.FormatFormulaType.LINE_STYLES, FormulaTypeId.TOP_LINE_STYLE, element );
         props.setAlternateFormula( "topLineStyle", topBorder );
      }
      if( bottomBorderFormula.length() > 0 ) {
         final String formulaText = bottomBorderFormula + this.defaultAttributeSuffix;
         final ConditionalFormula bottomBorder = props.createFormula( factory, formulaText,
               ConditionalFormula.FormatFormulaType.LINE_STYLES, FormulaTypeId.BOTTOM_LINE_STYLE, element );
         props.setAlternateFormula( "bottomLineStyle", bottomBorder );
      }
      // Back colour uses the colour formula type rather than the line-style type used for the
      // sides.
      if( backcolourFormula.length() > 0 ) {
         final String formula = backcolourFormula + this.defaultAttributeSuffix;
         final ConditionalFormula backcolourBorder = props.createFormula( factory, formula,
               ConditionalFormula.FormatFormulaType.ALL_COLOURS, FormulaTypeId.BACK_COLOUR, element );
         props.setAlternateFormula( "backColour", backcolourBorder );
      }
      return props;
   }

   /**
    * Removes only the alternate formulas that withHighlighting can set; fore colour, width and the
    * other formulas are left alone.
    */
   private void clearBorders() {
      this.setAlternateFormula( "leftLineStyle", (ConditionalFormula)null );
      this.setAlternateFormula( "rightLineStyle", (ConditionalFormula)null );
      this.setAlternateFormula( "topLineStyle", (ConditionalFormula)null );
      this.setAlternateFormula( "bottomLineStyle", (ConditionalFormula)null );
      this.setAlternateFormula( "backColour", (ConditionalFormula)null );
   }

   /**
    * Maps an item's border code to a style name for one side, or null for no change. Codes 1 to 3
    * apply one style to every side; 4 and 5 put a single or double line on the bottom only, 6 and
    * 7 on the top only, and 8 gives single lines on left, right and top with a double bottom, all
    * other sides getting NoLine. Code 0 gives null; unknown codes trip the assertion and, if it
    * returns, yield null. Example: code 6 gives SingleLine for TOP and NoLine for LEFT.
    */
   private String getBorderStyleName( HighlightingBorderStyle border, BorderSide side ) {
      String result = null;
      switch( border.getCode() ) {
      case 0:
         result = null;
         break;
      case 1:
         result = "NoLine";
         break;
      case 2:
         result = "SingleLine";
         break;
      case 3:
         result = "DoubleLine";
         break;
      case 4:
         switch( side.getIndex() ) {
         case 0:
         case 1:
         case 2:
            result = "NoLine";
            break;
         case 3:
            result = "SingleLine";
            break;
         }
         break;
      case 5:
         switch( side.getIndex() ) {
         case 0:
         case 1:
         case 2:
            result = "NoLine";
            break;
         case 3:
            result = "DoubleLine";
            break;
         default:
         }
         break;
      case 6:
         switch( side.getIndex() ) {
         case 0:
         case 1:
         case 3:
            result = "NoLine";
            break;
         case 2:
            result = "SingleLine";
            break;
         }
         break;
      case 7:
         switch( side.getIndex() ) {
         case 0:
         case 1:
         case 3:
            result = "NoLine";
            break;
         case 2:
            result = "DoubleLine";
            break;
         }
         break;
      case 8:
         switch( side.getIndex() ) {
         case 0:
         case 1:
         case 2:
            result = "SingleLine";
            break;
         case 3:
            result = "DoubleLine";
            break;
         }
         break;
      default:
         Assertions.checkWithMessage( false, "Unexpected HighlightingBorderStyle" );
      }

      return result;
   }

   /**
    * Represents the four sides of a rectangle for calculating the border style in
    * highlighting.
    */
   private static final class BorderSide {
      /**
       * Indices 0 to 3 for left, right, top and bottom, the values getBorderStyleName switches on.
       */
      private static final int LEFT_INDEX = 0;
      private static final int RIGHT_INDEX = 1;
      private static final int TOP_INDEX = 2;
      private static final int BOTTOM_INDEX = 3;
      public static final AdornmentProperties.BorderSide LEFT = new AdornmentProperties.BorderSide( 0 );
      public static final AdornmentProperties.BorderSide RIGHT = new AdornmentProperties.BorderSide( 1 );
      public static final AdornmentProperties.BorderSide TOP = new AdornmentProperties.BorderSide( 2 );
      public static final AdornmentProperties.BorderSide BOTTOM = new AdornmentProperties.BorderSide( 3 );
      private final int index;

      private BorderSide( int index_ ) {
         this.index = index_;
      }

      public static AdornmentProperties.BorderSide fromIndex( int index_ ) {
         // Throws IndexOutOfBoundsException for indices outside 0 to 3.
         switch( index_ ) {
         case 0:
            return LEFT;
         case 1:
            return RIGHT;
         case 2:
            return TOP;
         case 3:
            return BOTTOM;
         default:
            throw new IndexOutOfBoundsException();
         }
      }

      public int getIndex() {
         return this.index;
      }

      public String toString() {
         switch( this.index ) {
         case 0:
            return "left";
         case 1:
            return "right";
         case 2:
            return "top";
         case 3:
            return "bottom";
         default:
            return "?";
         }
      }
   }

   /**
    * Where the decoration sits relative to the content; the index is what the property store and
    * the record hold, so the indices must stay stable, and getBorderInsets switches on 0 outside,
    * 1 inside and 2 line.
    */
   public static final class DrawingType {
      public static final int OUTSIDE_INDEX = 0;
      public static final int INSIDE_INDEX = 1;
      public static final int LINE_INDEX = 2;
      public static final AdornmentProperties.DrawingType OUTSIDE = new AdornmentProperties.DrawingType( 0 );
      public static final AdornmentProperties.DrawingType INSIDE = new AdornmentProperties.DrawingType( 1 );
      public static final AdornmentProperties.DrawingType LINE = new AdornmentProperties.DrawingType( 2 );
      private final int index;

      private DrawingType( int index_ ) {
         this.index = index_;
      }

      public static AdornmentProperties.DrawingType fromIndex( int index_ ) {
         // Throws IndexOutOfBoundsException outside 0 to 2, so a bad stored or read index fails in
         // getDrawingType or readFields.
         switch( index_ ) {
         case 0:
            return OUTSIDE;
         case 1:
            return INSIDE;
         case 2:
            return LINE;
         default:
            throw new IndexOutOfBoundsException();
         }
      }

      public int getIndex() {
         return this.index;
      }

      public String toString() {
         switch( this.index ) {
         case 0:
            return "outside";
         case 1:
            return "inside";
         case 2:
            return "line";
         default:
            return "?";
         }
      }
   }
}
