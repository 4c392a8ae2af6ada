/*
 * Stores the display options of a cross-tab as sixteen properties: one summarized-field direction,
 * two indent sizes and thirteen on/off flags, each with a default set where it is declared. The
 * same sixteen properties are handled in four places that must stay in step. copyTo copies them
 * through the ICrossTabStyle setters, hasContent compares them one by one, saveContents writes
 * each as a child element, and readElement reads each back by tag name. Reading is flat, with no
 * nested objects, so createMember always returns null and startElement and endElement do nothing.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabStyle implements ICrossTabStyle, IClone, IXMLSerializable {
   /**
    * readElement only overwrites fields whose tags appear, so a missing element leaves the value
    * already held, which on a new object is this default.
    */
   private SummarizedFieldDirection m_summarizedFieldDirection = SummarizedFieldDirection.vertical;
   private boolean m_enableIndentRowLabels = false;
   /**
    * Not range-checked anywhere: the setter, copyTo and readElement all accept any int, including
    * zero or negative values; the same holds for the column indent height.
    */
   private int m_rowLabelIndentWidth = 720;
   private boolean m_enableIndentColumnLabels = false;
   private int m_columnLabelIndentHeight = 180;
   private boolean m_enableShowCellMargins = true;
   private boolean m_repeatRowLabels = false;
   private boolean m_keepColumnsTogether = true;
   private boolean m_columnTotalsOnTop = true;
   private boolean m_rowTotalsOnLeft = true;
   private boolean m_suppressEmptyRows = false;
   private boolean m_suppressEmptyColumns = false;
   private boolean m_suppressRowGrandTotals = false;
   private boolean m_suppressColumnGrandTotals = false;
   private boolean m_showSummaryLabels = false;
   private boolean m_showGridLines = true;
   /**
    * These tag strings define the saved format, and saveContents and readElement use the same
    * literals. The row indent width is stored as RowLableIndentWidth and the column indent height
    * as ColumnLabelIndentWidth, so renaming either tag on one side only would stop saved files
    * from loading those values.
    */
   private static final String XML_TAG_SUMMARIZEDFIELDDIRECTION = "SummarizedFieldDirection";
   private static final String XML_TAG_ENABLEINDENTROWLABELS = "EnableIndentRowLabels";
   private static final String XML_TAG_ROWLABELINDENTWIDTH = "RowLableIndentWidth";
   private static final String XML_TAG_ENABLEINDENTCOLUMNLABELS = "EnableIndentColumnLabels";
   private static final String XML_TAG_COLUMNLABELINDENTHEIGHT = "ColumnLabelIndentWidth";
   private static final String XML_TAG_ENABLESHOWCELLMARGINS = "EnableShowCellMargins";
   private static final String XML_TAG_REPEATROWLABELS = "RepeatRowLabels";
   private static final String XML_TAG_KEEPCOLUMNSTOGETHER = "KeepColumnsTogether";
   private static final String XML_TAG_COLUMNTOTALSONTOP = "ColumnTotalsOnTop";
   private static final String XML_TAG_ROWTOTALSONLEFT = "RowTotalsOnLeft";
   private static final String XML_TAG_SUPPRESSEMPTYROWS = "SuppressEmptyRows";
   private static final String XML_TAG_SUPPRESSEMPTYCOLUMNS = "SuppressEmptyColumns";
   private static final String XML_TAG_SUPPRESSROWGRANDTOTALS = "SuppressRowGrandTotals";
   private static final String XML_TAG_SUPPRESSCOLUMNGRANDTOTALS = "SuppressColumnGrandTotals";
   private static final String XML_TAG_SHOWSUMMARYLABELS = "ShowSummaryLabels";
   private static final String XML_TAG_SHOWGRIDLINES = "ShowGridlines";

   public SummarizedFieldDirection getSummarizedFieldDirection() {
      return this.m_summarizedFieldDirection;
   }

   public void setSummarizedFieldDirection(SummarizedFieldDirection direction) {
      this.m_summarizedFieldDirection = direction;
   }

   /**
    * Sets only the flag. The indent width is stored separately and is not reset when the flag is
    * turned off.
    */
   public void enableIndentRowLabels(boolean enable) {
      this.m_enableIndentRowLabels = enable;
   }

   public boolean isShowGridlines() {
      return this.m_showGridLines;
   }

   public void setShowGridlines(boolean show) {
      this.m_showGridLines = show;
   }

   public boolean isIndentRowLabelsEnabled() {
      return this.m_enableIndentRowLabels;
   }

   public void setRowLabelIndentWidth(int width) {
      this.m_rowLabelIndentWidth = width;
   }

   public int getRowLabelIndentWidth() {
      return this.m_rowLabelIndentWidth;
   }

   public void enableIndentColumnLabels(boolean enable) {
      this.m_enableIndentColumnLabels = enable;
   }

   public boolean isIndentColumnLabelsEnabled() {
      return this.m_enableIndentColumnLabels;
   }

   public void setColumnLabelIndentHeight(int height) {
      this.m_columnLabelIndentHeight = height;
   }

   public int getColumnLabelIndentHeight() {
      return this.m_columnLabelIndentHeight;
   }

   public void enableShowCellMargins(boolean enable) {
      this.m_enableShowCellMargins = enable;
   }

   public boolean isShowCellMarginsEnabled() {
      return this.m_enableShowCellMargins;
   }

   /**
    * Starts from an object holding the defaults; copyTo then overwrites all sixteen properties, so
    * no default carries into the copy.
    */
   public Object clone(boolean deep) {
      CrossTabStyle copy = new CrossTabStyle();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Copies through the interface setters rather than the fields, so the target can be any
    * ICrossTabStyle. deep is not used, because every value is a boolean, an int or the direction
    * value, each assigned as it is. A null target throws NullPointerException and a non-style
    * target throws ClassCastException, both before anything is written.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof ICrossTabStyle)) {
         throw new ClassCastException();
      } else {
         ICrossTabStyle style = (ICrossTabStyle)target;
         style.setSummarizedFieldDirection(this.getSummarizedFieldDirection());
         style.enableIndentRowLabels(this.isIndentRowLabelsEnabled());
         style.setRowLabelIndentWidth(this.getRowLabelIndentWidth());
         style.enableIndentColumnLabels(this.isIndentColumnLabelsEnabled());
         style.setColumnLabelIndentHeight(this.getColumnLabelIndentHeight());
         style.enableShowCellMargins(this.isShowCellMarginsEnabled());
         style.setRepeatRowLabels(this.isRepeatRowLabelsEnabled());
         style.setKeepColumnsTogether(this.isKeepColumnsTogetherEnabled());
         style.setColumnTotalsOnTop(this.isColumnTotalsOnTopEnabled());
         style.setRowTotalsOnLeft(this.isRowTotalsOnLeftEnabled());
         style.setSuppressEmptyRows(this.isSuppressEmptyRowsEnabled());
         style.setSuppressEmptyColumns(this.isSuppressEmptyColumnsEnabled());
         style.setSuppressRowGrandTotals(this.isSuppressRowGrandTotalsEnabled());
         style.setSuppressColumnGrandTotals(this.isSuppressColumnGrandTotalsEnabled());
         style.setShowSummaryLabels(this.isShowSummaryLabels());
         style.setShowGridlines(this.isShowGridlines());
      }
   }

   public boolean hasContent(Object other) {
      if (!(other instanceof ICrossTabStyle)) {
         return true;
      } else {
         ICrossTabStyle style = (ICrossTabStyle)other;
         // Walks the properties in the same order as copyTo and returns false at the first
         // difference, and true only when all sixteen match. The direction is compared with !=, so
         // the two values must be the same instance.
         if (this.getSummarizedFieldDirection() != style.getSummarizedFieldDirection()) {
            return false;
         } else if (this.isIndentRowLabelsEnabled() != style.isIndentRowLabelsEnabled()) {
            return false;
         } else if (this.getRowLabelIndentWidth() != style.getRowLabelIndentWidth()) {
            return false;
         } else if (this.isIndentColumnLabelsEnabled() != style.isIndentColumnLabelsEnabled()) {
            return false;
         } else if (this.getColumnLabelIndentHeight() != style.getColumnLabelIndentHeight()) {
            return false;
         } else if (this.isShowCellMarginsEnabled() != style.isShowCellMarginsEnabled()) {
            return false;
         } else if (this.isRepeatRowLabelsEnabled() != style.isRepeatRowLabelsEnabled()) {
            return false;
         } else if (this.isKeepColumnsTogetherEnabled() != style.isKeepColumnsTogetherEnabled()) {
            return false;
         } else if (this.isColumnTotalsOnTopEnabled() != style.isColumnTotalsOnTopEnabled()) {
            return false;
         } else if (this.isRowTotalsOnLeftEnabled() != style.isRowTotalsOnLeftEnabled()) {
            return false;
         } else if (this.isSuppressEmptyRowsEnabled() != style.isSuppressEmptyRowsEnabled()) {
            return false;
         } else if (this.isSuppressEmptyColumnsEnabled() != style.isSuppressEmptyColumnsEnabled()) {
            return false;
         } else if (this.isSuppressRowGrandTotalsEnabled() != style.isSuppressRowGrandTotalsEnabled()) {
            return false;
         } else if (this.isSuppressColumnGrandTotalsEnabled() != style.isSuppressColumnGrandTotalsEnabled()) {
            return false;
         } else if (this.isShowSummaryLabels() != style.isShowSummaryLabels()) {
            return false;
         } else {
            return this.isShowGridlines() == style.isShowGridlines();
         }
      }
   }

   /**
    * The style has no child objects, so no member is created; every property arrives through
    * readElement.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      return null;
   }

   public void endElement(String name, Map map) {
   }

   public void readElement(String name, String value, Attributes attributes, Map map) {
      // Matches the element name against each tag and parses the text with XMLConverter, or with
      // SummarizedFieldDirection.from_string for the direction. Names that match no tag are
      // ignored, and the fields keep their values.
      if (name.equals("SummarizedFieldDirection")) {
         this.m_summarizedFieldDirection = SummarizedFieldDirection.from_string(value);
      } else if (name.equals("EnableIndentRowLabels")) {
         this.m_enableIndentRowLabels = XMLConverter.getBooleanValue(value);
      } else if (name.equals("RowLableIndentWidth")) {
         this.m_rowLabelIndentWidth = XMLConverter.getInt(value);
      } else if (name.equals("EnableIndentColumnLabels")) {
         this.m_enableIndentColumnLabels = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ColumnLabelIndentWidth")) {
         this.m_columnLabelIndentHeight = XMLConverter.getInt(value);
      } else if (name.equals("EnableShowCellMargins")) {
         this.m_enableShowCellMargins = XMLConverter.getBooleanValue(value);
      } else if (name.equals("RepeatRowLabels")) {
         this.m_repeatRowLabels = XMLConverter.getBooleanValue(value);
      } else if (name.equals("KeepColumnsTogether")) {
         this.m_keepColumnsTogether = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ColumnTotalsOnTop")) {
         this.m_columnTotalsOnTop = XMLConverter.getBooleanValue(value);
      } else if (name.equals("RowTotalsOnLeft")) {
         this.m_rowTotalsOnLeft = XMLConverter.getBooleanValue(value);
      } else if (name.equals("SuppressEmptyRows")) {
         this.m_suppressEmptyRows = XMLConverter.getBooleanValue(value);
      } else if (name.equals("SuppressEmptyColumns")) {
         this.m_suppressEmptyColumns = XMLConverter.getBooleanValue(value);
      } else if (name.equals("SuppressRowGrandTotals")) {
         this.m_suppressRowGrandTotals = XMLConverter.getBooleanValue(value);
      } else if (name.equals("SuppressColumnGrandTotals")) {
         this.m_suppressColumnGrandTotals = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ShowSummaryLabels")) {
         this.m_showSummaryLabels = XMLConverter.getBooleanValue(value);
      } else if (name.equals("ShowGridlines")) {
         this.m_showGridLines = XMLConverter.getBooleanValue(value);
      }

   }

   /**
    * Writes a root element for the style, with header attributes from the class name, and then the
    * sixteen property elements.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.CrossTabStyle", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.CrossTabStyle");
   }

   /**
    * Writes the same contents as the method above, but under an element name the caller chooses.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * This order sets the order of child elements in the output. readElement matches by name, so
    * reading does not depend on it.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeEnumElement("SummarizedFieldDirection", this.m_summarizedFieldDirection, null);
      writer.writeBooleanElement("EnableIndentRowLabels", this.m_enableIndentRowLabels, null);
      writer.writeIntElement("RowLableIndentWidth", this.m_rowLabelIndentWidth, null);
      writer.writeBooleanElement("EnableIndentColumnLabels", this.m_enableIndentColumnLabels, null);
      writer.writeIntElement("ColumnLabelIndentWidth", this.m_columnLabelIndentHeight, null);
      writer.writeBooleanElement("EnableShowCellMargins", this.m_enableShowCellMargins, null);
      writer.writeBooleanElement("RepeatRowLabels", this.m_repeatRowLabels, null);
      writer.writeBooleanElement("KeepColumnsTogether", this.m_keepColumnsTogether, null);
      writer.writeBooleanElement("ColumnTotalsOnTop", this.m_columnTotalsOnTop, null);
      writer.writeBooleanElement("RowTotalsOnLeft", this.m_rowTotalsOnLeft, null);
      writer.writeBooleanElement("SuppressEmptyRows", this.m_suppressEmptyRows, null);
      writer.writeBooleanElement("SuppressEmptyColumns", this.m_suppressEmptyColumns, null);
      writer.writeBooleanElement("SuppressRowGrandTotals", this.m_suppressRowGrandTotals, null);
      writer.writeBooleanElement("SuppressColumnGrandTotals", this.m_suppressColumnGrandTotals, null);
      writer.writeBooleanElement("ShowSummaryLabels", this.m_showSummaryLabels, null);
      writer.writeBooleanElement("ShowGridlines", this.m_showGridLines, null);
   }

   /**
    * Nothing to prepare, since every property is a simple text element handled in readElement.
    */
   public void startElement(String name, Map map, Attributes attributes) {
   }

   /**
    * Each setter from here on stores one flag with no checks or side effects. A new property must
    * also be added to copyTo, hasContent, readElement and saveContents, or it will be lost when
    * the style is cloned or saved.
    */
   public void setRepeatRowLabels(boolean repeat) {
      this.m_repeatRowLabels = repeat;
   }

   public boolean isRepeatRowLabelsEnabled() {
      return this.m_repeatRowLabels;
   }

   public void setKeepColumnsTogether(boolean keep) {
      this.m_keepColumnsTogether = keep;
   }

   public boolean isKeepColumnsTogetherEnabled() {
      return this.m_keepColumnsTogether;
   }

   public void setColumnTotalsOnTop(boolean onTop) {
      this.m_columnTotalsOnTop = onTop;
   }

   public boolean isColumnTotalsOnTopEnabled() {
      return this.m_columnTotalsOnTop;
   }

   public void setRowTotalsOnLeft(boolean onLeft) {
      this.m_rowTotalsOnLeft = onLeft;
   }

   public boolean isRowTotalsOnLeftEnabled() {
      return this.m_rowTotalsOnLeft;
   }

   public void setSuppressEmptyRows(boolean suppress) {
      this.m_suppressEmptyRows = suppress;
   }

   public boolean isSuppressEmptyRowsEnabled() {
      return this.m_suppressEmptyRows;
   }

   public void setSuppressEmptyColumns(boolean suppress) {
      this.m_suppressEmptyColumns = suppress;
   }

   public boolean isSuppressEmptyColumnsEnabled() {
      return this.m_suppressEmptyColumns;
   }

   /**
    * The two grand-total flags are kept apart from the two empty-row and empty-column flags, and
    * all four are copied, compared and saved on their own.
    */
   public void setSuppressRowGrandTotals(boolean suppress) {
      this.m_suppressRowGrandTotals = suppress;
   }

   public boolean isSuppressRowGrandTotalsEnabled() {
      return this.m_suppressRowGrandTotals;
   }

   public void setSuppressColumnGrandTotals(boolean suppress) {
      this.m_suppressColumnGrandTotals = suppress;
   }

   public boolean isSuppressColumnGrandTotalsEnabled() {
      return this.m_suppressColumnGrandTotals;
   }

   /**
    * Defaults to false and is copied, compared and saved like the other flags, under the
    * ShowSummaryLabels tag.
    */
   public void setShowSummaryLabels(boolean show) {
      this.m_showSummaryLabels = show;
   }

   public boolean isShowSummaryLabels() {
      return this.m_showSummaryLabels;
   }
}
