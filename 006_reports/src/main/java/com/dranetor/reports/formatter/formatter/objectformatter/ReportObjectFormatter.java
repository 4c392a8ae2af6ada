/*
 * Base for formatters that lay out one report object and write it to an output archive. The static
 * create factory picks a concrete formatter by the object's type and hands it the data context.
 * The constructor resolves adornment, object properties and, when present, conditional formatting
 * through the change context. accept registers the properties and report object with the
 * EncapsulationInfo; encapsulate later writes flags followed by indexes looked up there, plus an
 * explicit position and size when these differ from the report object's own.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportDefinition;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.StorageException;
import com.dranetor.reports.common.Strings;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.style.TextStyle;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.encapsulation.ConditionalFormatEncapsulator;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ConditionalFormat;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.FieldObject;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.PictureObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportElementBase;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.MapObject;
import com.jalrolor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.TextObject;

import java.awt.Cursor;
import java.util.List;

public abstract class ReportObjectFormatter extends LayoutSection implements LayoutItem, Cloneable {
   protected ReportObject reportObject;
   protected DataContext engineMode;
   protected AdornmentProperties adornment;
   protected ReportObjectProperties objectProperties;
   private ConditionalFormat conditionalFormat;
   protected boolean enabled;
   protected float spacing;

   /**
    * Type checks run in order and the first match wins, so a type matching two branches gets the
    * earlier formatter. A Section that is not formattable, and any type matching no branch, raise
    * FormatException. Every result gets engineMode, and TextInsertFormatter also receives it
    * through setDataContext.
    */
   public static ReportObjectFormatter create(FormatState parent, FormatState state, ReportObject reportObject, ChangeContext changeContext, DataContext engineMode) throws FormatException {
      ReportObjectFormatter formatter = null;
      if (reportObject instanceof FieldObject) {
         formatter = ObjectFormatterFactory.createFormatter(parent, state, (FieldObject)reportObject, changeContext);
      } else if (reportObject instanceof TextObject) {
         TextObject textObject = (TextObject)reportObject;
         formatter = new TextObjectFormatter(parent, state, textObject, changeContext);
      } else if (reportObject instanceof com.jalrolor.reports.reportdefinition.TextObject) {
         com.jalrolor.reports.reportdefinition.TextObject textObject = (com.jalrolor.reports.reportdefinition.TextObject)reportObject;
         formatter = new TextObject2Formatter(parent, state, textObject, changeContext);
      } else if (reportObject instanceof Section) {
         Section section = (Section)reportObject;
         if (!section.isFormattable()) {
            throw new FormatException(FormatterResources.getFactory(), "UnexpectedFormattingError");
         }

         formatter = new SectionFormatter(parent, state, section, changeContext);
      } else if (reportObject instanceof ChartObject) {
         ChartObject linkedObject = (ChartObject)reportObject;
         formatter = new LinkedObjectFormatter(parent, state, linkedObject, changeContext);
      } else if (reportObject instanceof PictureObject) {
         PictureObject pictureObject = (PictureObject)reportObject;
         formatter = new PictureObjectFormatter(parent, state, pictureObject, changeContext);
      } else if (reportObject instanceof BlobFieldObject) {
         BlobFieldObject factory = (BlobFieldObject)reportObject;
         formatter = new TextInsertFormatter(parent, state, factory, changeContext);
         ((TextInsertFormatter)formatter).setDataContext(engineMode);
      } else if (reportObject instanceof CrossTabObject) {
         formatter = new CrossTabObjectFormatter(parent, state, (CrossTabObject)reportObject, changeContext);
      } else if (reportObject instanceof OlapGridObject) {
         formatter = new NestedSectionFormatter(parent, state, (OlapGridObject)reportObject, changeContext);
      } else if (reportObject instanceof MapObject) {
         MapObject summaryField = (MapObject)reportObject;
         formatter = new SummaryFieldFormatter(parent, state, summaryField, changeContext);
      } else {
         if (!(reportObject instanceof GroupSection)) {
            throw new FormatException(FormatterResources.getFactory(), "ObjectTypeNotSupported");
         }

         GroupSection groupSection = (GroupSection)reportObject;
         formatter = new GroupObjectFormatter(parent, state, groupSection, changeContext);
      }

      ((ReportObjectFormatter)formatter).engineMode = engineMode;
      return (ReportObjectFormatter)formatter;
   }

   /**
    * Fields are reset to defaults before the report object is stored. Conditional formatting is
    * resolved only when the object has a non-empty one. A ChangeException is logged and rethrown
    * as FormatException, so a failed resolution yields no formatter.
    */
   protected ReportObjectFormatter(FormatState parent, FormatState state, ReportObject reportObject, ChangeContext changeContext) throws FormatException {
      super(parent, state);
      this.reportObject = null;
      this.engineMode = DataContext.DEFAULT;
      this.adornment = null;
      this.objectProperties = null;
      this.conditionalFormat = null;
      this.spacing = 0.0F;
      this.reportObject = reportObject;
      this.enabled = true;

      try {
         this.adornment = reportObject.getAdornmentProperties().applyChangesTyped(changeContext);
         this.objectProperties = reportObject.getFormatSource().getFormatOptions(changeContext);
         if (this.hasFormatSettings()) {
            this.conditionalFormat = (ConditionalFormat)reportObject.getConditionalFormat().applyChanges(changeContext);
         }

      } catch (ChangeException e) {
         Log.logException(e);
         throw new FormatException(e);
      }
   }

   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public String toString() {
      return "Formatted report object (" + this.reportObject.getTypeName() + ")";
   }

   public boolean hasOffset() {
      // Offsets are truncated to int first, so a left offset of 0.7, for example, counts as no
      // offset.
      return (int)this.objectProperties.getLeftOffset() != 0 || (int)this.objectProperties.getWidthOffset() != 0;
   }

   /**
    * Adds the width offset to the definition's width and clamps at zero, e.g. width 2000 with
    * offset 500 gives 2500 and with offset -2500 gives 0; the height is unchanged.
    */
   private TwipSize getOffsetPosition() {
      TwipSize size = this.reportObject.getSize();
      int offsetWidth = (int)this.objectProperties.getWidthOffset();
      if (offsetWidth != 0) {
         int width = size.cx + offsetWidth;
         if (width < 0) {
            width = 0;
         }

         size = new TwipSize(width, size.cy);
      }

      return size;
   }

   /**
    * A null size means the offset-adjusted definition size; the null is still passed on to the
    * base layout.
    */
   public void layout(ChangeContext changeContext, boolean isFirst, List result, TwipSize size) throws FormatException {
      if (size == null) {
         this.setSize(this.getOffsetPosition());
      } else {
         this.setSize(size);
      }

      super.layout(changeContext, isFirst, result, size);
   }

   /**
    * Does nothing at this level.
    */
   void setLayoutHint(int hint, boolean isOnNewPage) {
   }

   protected boolean canFormat() {
      return isFormattable(this.reportObject);
   }

   /**
    * True only for ReportElementBase, ChartObject, Section or GridObject instances; anything else,
    * null included, gives false.
    */
   public static boolean isFormattable(ReportObject item) {
      return !(item instanceof ReportElementBase) && !(item instanceof ChartObject) && !(item instanceof Section) && !(item instanceof GridObject) ? false : true;
   }

   public String getTypeName() {
      return this.reportObject.getTypeName();
   }

   public Object getReportObject() {
      return this.reportObject;
   }

   public boolean isSuppressed() {
      return this.objectProperties.isLayoutHidden();
   }

   public boolean isSuppressible() {
      return this.objectProperties == null ? true : this.objectProperties.isSuppressible();
   }

   public boolean isSuppressedAll() {
      return false;
   }

   public boolean isStartingChild() {
      return false;
   }

   public boolean isEndingChild() {
      return false;
   }

   public boolean isFixedHeight() {
      return false;
   }

   public boolean hasPendingBreak() {
      return false;
   }

   /**
    * A null or empty title override falls back to the report object's own title.
    */
   public String getTitle() {
      if (this.objectProperties == null) {
         return "";
      } else {
         String title = this.objectProperties.getTitleOverride();
         if (title == null || title.length() == 0) {
            title = this.reportObject.getTitle();
         }

         return title;
      }
   }

   /**
    * Without properties, or without a non-empty override name, the empty string is returned.
    */
   public String getObjectName() {
      ReportObjectProperties objectOptions = this.getObjectProperties();
      if (objectOptions == null) {
         return "";
      } else {
         String objectName = objectOptions.getObjectNameOverride();
         return !Strings.isNotEmpty(objectName) ? "" : objectName;
      }
   }

   /**
    * Without object properties the base rule applies; otherwise only the default format counts as
    * auto-sized.
    */
   protected boolean isAutoSized() {
      return this.objectProperties == null ? super.isAutoSized() : this.objectProperties.isDefaultFormat();
   }

   public AdornmentProperties getAdornment() {
      return this.adornment;
   }

   void setAdornment(AdornmentProperties adornment) {
      this.adornment = adornment;
   }

   /**
    * For a non-default format with margins set, a margin is kept only on a closed side, e.g.
    * margins of 40 on a formatter closed only at the top give top 40 and 0 elsewhere. With all
    * four sides closed, the base margins are returned unchanged.
    */
   public Margins getMargins() {
      Margins margins = super.getMargins();
      if (!this.objectProperties.isDefaultFormat() && margins.isSet()) {
         if (this.isClosedAtTop() && this.isClosedAtBottom() && this.isClosedAtLeft() && this.isClosedAtRight()) {
            return margins;
         } else {
            int top = this.isClosedAtTop() ? margins.getTop() : 0;
            int bottom = this.isClosedAtBottom() ? margins.getBottom() : 0;
            int left = this.isClosedAtLeft() ? margins.getLeft() : 0;
            int right = this.isClosedAtRight() ? margins.getRight() : 0;
            return new Margins(left, right, top, bottom);
         }
      } else {
         return margins;
      }
   }

   public ReportObjectProperties getObjectProperties() {
      return this.objectProperties;
   }

   /**
    * Registers the properties and report object that encapsulate later looks up by index and
    * asserts were found; format settings are added only when the info asks for formatting.
    */
   public void accept(EncapsulationInfo encapInfo) throws EncapsulationException {
      super.accept(encapInfo);
      if (this.objectProperties != null) {
         encapInfo.addFormatOptions(this.objectProperties);
      }

      if (encapInfo.isFormattingNeeded() && this.objectProperties != null) {
         encapInfo.addFormatSettings(this.objectProperties.getFormatSettings());
      }

      this.encapsulateReportObject(encapInfo);
   }

   protected void encapsulateReportObject(EncapsulationInfo encapInfo) {
      if (this.reportObject != null) {
         encapInfo.addReportObject(this.reportObject);
      }

   }

   /**
    * True only for a non-empty conditional format on a defined report document whose format kind
    * code is 8; a missing document gives false.
    */
   private boolean hasConditionalFormat() {
      boolean hasConditional = false;
      ConditionalFormat conditionalFormat = this.reportObject.getConditionalFormat();
      if (conditionalFormat != null && !conditionalFormat.isEmpty()) {
         ReportDocument reportDoc = ((IReportDefinition)this.reportObject.getReportPart()).getReportDocument();
         if (reportDoc == null || !reportDoc.isDefined()) {
            return false;
         }

         hasConditional = this.reportObject.getFormatSource().getFormatKind().getCode() == 8;
      }

      return hasConditional;
   }

   /**
    * Writes, in this order, the flags, the object-properties index, the adornment index, the
    * report-object index and, with flag 4 only, the position and size. Flag 4 is set when the
    * computed position or size differs from the report object's left, top, width or height.
    */
   public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException {
      // flag bits: 1 open at top, 2 open at bottom, 4 explicit position and size follow,
      // 8 always set, 16 and 32 describe conditional formatting
      int flags = 0;
      if (!this.isClosedAtTop()) {
         flags |= 1;
      }

      if (!this.isClosedAtBottom()) {
         flags |= 2;
      }

      boolean needsFormatterPos = false;
      // TwipPoint of the format area. With tight horizontal adornment it is scaled by the spacing.
      TwipPoint pos = TwipPoint.ZERO_POSITION.translate(this.getFormatArea(encapInfo));
      TwipPoint defaultPos = this.hasAdornment() ? pos.scaledBy(ReportDefinition.of(this.spacing)) : pos;
      TwipSize bounds = this.getFormatBounds(encapInfo);
      int left = this.reportObject.getLeft();
      int top = this.reportObject.getTop();
      int width = this.reportObject.getWidth();
      int height = this.reportObject.getHeight();
      if (defaultPos.x != left || defaultPos.y != top || bounds.getWidth() != width || bounds.getHeight() != height) {
         flags |= 4;
         needsFormatterPos = true;
      }

      flags |= 8;
      // Bits 16 and 32 are considered only when the object has a non-empty conditional format.
      if (this.hasFormatSettings()) {
         if (this.hasConditionalFormat()) {
            flags |= 16;
         }

         if (this.reportObject.getFormatSource().getFormatKind() == ReportObjectProperties.Kind.DYNAMIC) {
            flags |= 32;
         }
      }

      writer.storeInt32(flags);
      int propertiesIndex = encapInfo.indexOfFormatOptions(this.getObjectProperties());
      Assertions.checkWithMessage(propertiesIndex != -1, "Object properties not found in encapInfo");
      writer.storeInt32(propertiesIndex);
      this.encapsulateAdornment(encapInfo, writer);
      Assertions.check(this.getReportObject() instanceof ReportObject);
      int objectIndex = encapInfo.indexOfReportObject((ReportObject)this.getReportObject());
      Assertions.checkWithMessage(objectIndex != -1, "Report object not found in encapInfo");
      writer.storeInt32(objectIndex);
      // E.g. y -300 with height 1000 stores y 0 and height 700, while y -1200 stores height 0
      // after clamping; a y of exactly 0 leaves the height unchanged.
      if (needsFormatterPos) {
         try {
            int x = defaultPos.x;
            int y = defaultPos.y;
            int defaultY = 0;
            // a negative vertical position is clipped to zero and taken off the height
            if (y <= 0) {
               defaultY = y;
               y = 0;
            }

            TwipPoint fmtPos = new TwipPoint(x, y);
            fmtPos.store(writer);
            int heightEx = bounds.getHeight() + defaultY;
            if (heightEx < 0) {
               heightEx = 0;
            }

            TwipSize fmtBounds = new TwipSize(bounds.getWidth(), heightEx);
            fmtBounds.store(writer);
         } catch (StorageException e) {
            Log.logException(e);
            throw new EncapsulationException(e);
         }
      }

   }

   /**
    * Subclasses can override these two to change what encapsulate compares with the definition; by
    * default the area is the info's bounds and the bounds are this formatter's size.
    */
   protected TwipSize getFormatArea(EncapsulationInfo encapInfo) {
      return encapInfo.getBounds();
   }

   protected TwipSize getFormatBounds(EncapsulationInfo encapInfo) {
      return this.getSize();
   }

   /**
    * Stores an empty string when the formatted title equals the definition's title, with null
    * counting as empty, so only a differing title is written.
    */
   void writeTitle(ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException {
      String fmtTitle = this.getTitle();
      if (fmtTitle == null) {
         fmtTitle = "";
      }

      String modelTitle = this.reportObject.getTitle();
      if (modelTitle == null) {
         modelTitle = "";
      }

      if (fmtTitle.equals(modelTitle)) {
         fmtTitle = "";
      }

      writer.storeString(fmtTitle);
   }

   private boolean hasFormatSettings() {
      ConditionalFormat conditionalFormat = this.reportObject.getConditionalFormat();
      return conditionalFormat != null && !conditionalFormat.isEmpty();
   }

   /**
    * Writes nothing for an object without a non-empty conditional format.
    */
   protected void encapsulateFormatSettings(EncapsulationInfo encapInfo, ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException {
      if (this.hasFormatSettings()) {
         ConditionalFormatEncapsulator.encode(this.conditionalFormat, encapInfo, writer);
      }

   }

   /**
    * The adornment must already be registered in encapInfo, or the assertion check fails.
    */
   protected void encapsulateAdornment(EncapsulationInfo encapInfo, ITslvOutputRecordArchive writer) throws ArchiveException {
      int adornmentIndex = encapInfo.indexOfAdornment(this.getAdornment());
      Assertions.checkWithMessage(adornmentIndex != -1, "Adornment not found in encapInfo");
      writer.storeInt32(adornmentIndex);
   }

   /**
    * When not paging, a context that is none is reported as null; during paging the stored context
    * is returned as it is.
    */
   public DataContext getDataEngine(boolean paging) {
      return !paging && this.engineMode.isNone() ? null : this.engineMode;
   }

   public DataContext getDataEngineOrDefault(boolean paging) {
      return this.getDataEngine(paging);
   }

   public int getObjectIndex() {
      return this.reportObject.getFormatSource().getIndex();
   }

   /**
    * Counts only adornment that is present and tight horizontal; encapsulate then scales the
    * position by spacing.
    */
   protected boolean hasAdornment() {
      AdornmentProperties ap = this.getAdornment();
      return ap != null && ap.isTightHorizontal();
   }

   public Cursor getCursor() {
      return Cursor.getDefaultCursor();
   }

   /**
    * Object properties take precedence when present; otherwise the format source's text style is
    * used.
    */
   public TextStyle getTextStyle() {
      TextStyle textStyle = null;
      if (null == this.objectProperties) {
         textStyle = this.reportObject.getFormatSource().getTextStyle();
      } else {
         textStyle = this.objectProperties.getTextStyle();
      }

      return textStyle;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
