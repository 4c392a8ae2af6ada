/*
 * Holds the layout options of a cross-tab, such as summary direction, label indents, cell margins,
 * total placement, empty-row and grand-total suppression, summary labels and gridlines, and moves
 * them through copying, comparison and XML. Each field starts at the default in its initializer.
 * copyTo passes every option through the ICrossTabStyle setters, hasContent compares every option
 * through the getters, and saveContents and readElement map each of the sixteen fields to one
 * element tag. readElement accepts those elements in any order and leaves a field unchanged when
 * its tag is absent, so a partial document keeps the defaults.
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
    * Default direction; readElement replaces it with whatever SummarizedFieldDirection.from_string
    * returns for the saved text.
    */
   private SummarizedFieldDirection summarizedFieldDirection = SummarizedFieldDirection.vertical;
   private boolean enableIndentRowLabels = false;
   /**
    * Default row label indent of 720, used only when indenting is enabled by the separate flag
    * above; the setter accepts any int, negative included.
    */
   private int rowLabelIndentWidth = 720;
   private boolean enableIndentColumnLabels = false;
   /**
    * This height is written and read under the ColumnLabelIndentWidth tag, so that tag name must
    * stay as it is in both readElement and saveContents.
    */
   private int columnLabelIndentHeight = 180;
   private boolean enableShowCellMargins = true;
   private boolean repeatRowLabels = false;
   private boolean keepColumnsTogether = true;
   private boolean columnTotalsOnTop = true;
   private boolean rowTotalsOnLeft = true;
   private boolean suppressEmptyRows = false;
   private boolean suppressEmptyColumns = false;
   private boolean suppressRowGrandTotals = false;
   private boolean suppressColumnGrandTotals = false;
   private boolean showSummaryLabels = false;
   private boolean showGridlines = true;
   private static final String summarizedFieldDirectionKey = "SummarizedFieldDirection";
   private static final String enableIndentRowLabelsKey = "EnableIndentRowLabels";
   /**
    * The tag spelling RowLableIndentWidth is the one readElement and saveContents use; changing it
    * in only one of them would stop the saved width being read back.
    */
   private static final String rowLabelIndentWidthKey = "RowLableIndentWidth";
   private static final String enableIndentColumnLabelsKey = "EnableIndentColumnLabels";
   private static final String columnLabelIndentWidthKey = "ColumnLabelIndentWidth";
   private static final String enableShowCellMarginsKey = "EnableShowCellMargins";
   private static final String repeatRowLabelsKey = "RepeatRowLabels";
   private static final String keepColumnsTogetherKey = "KeepColumnsTogether";
   private static final String columnTotalsOnTopKey = "ColumnTotalsOnTop";
   private static final String rowTotalsOnLeftKey = "RowTotalsOnLeft";
   private static final String suppressEmptyRowsKey = "SuppressEmptyRows";
   private static final String suppressEmptyColumnsKey = "SuppressEmptyColumns";
   private static final String suppressRowGrandTotalsKey = "SuppressRowGrandTotals";
   private static final String suppressColumnGrandTotalsKey = "SuppressColumnGrandTotals";
   private static final String showSummaryLabelsKey = "ShowSummaryLabels";
   private static final String showGridlinesKey = "ShowGridlines";

   public SummarizedFieldDirection getSummarizedFieldDirection() {
      return this.summarizedFieldDirection;
   }

   public void setSummarizedFieldDirection(SummarizedFieldDirection direction) {
      this.summarizedFieldDirection = direction;
   }

   public void enableIndentRowLabels(boolean value) {
      this.enableIndentRowLabels = value;
   }

   /**
    * Gridlines are shown by default; the flag round-trips through the ShowGridlines tag.
    */
   public boolean isShowGridlines() {
      return  this.showGridlines;
   }

    public void setShowGridlines(boolean value) {
         this.showGridlines=value;
    }

   public boolean isIndentRowLabelsEnabled() {
      return this.enableIndentRowLabels;
   }

   /**
    * Stores the value as given with no range check or notification; a later copyTo or save carries
    * it on unchanged.
    */
   public void setRowLabelIndentWidth(int pixels) {
      this.rowLabelIndentWidth = pixels;
   }

   public int getRowLabelIndentWidth() {
      return this.rowLabelIndentWidth;
   }

   public void enableIndentColumnLabels(boolean value) {
      this.enableIndentColumnLabels = value;
   }

   public boolean isIndentColumnLabelsEnabled() {
      return this.enableIndentColumnLabels;
   }

   /**
    * Stored without checks; saveContents writes it under ColumnLabelIndentWidth and readElement
    * reads it from there.
    */
   public void setColumnLabelIndentHeight(int pixels) {
      this.columnLabelIndentHeight = pixels;
   }

   public int getColumnLabelIndentHeight() {
      return this.columnLabelIndentHeight;
   }

   public void enableShowCellMargins(boolean value) {
      this.enableShowCellMargins = value;
   }

   public boolean isShowCellMarginsEnabled() {
      return this.enableShowCellMargins;
   }

   /**
    * Starts from a default style and lets copyTo overwrite all sixteen options, so the clone
    * matches this style under hasContent.
    */
   public Object clone(boolean deep) {
      CrossTabStyle crosstabstyle = new CrossTabStyle();
      this.copyTo(crosstabstyle, deep);
      return crosstabstyle;
   }

   /**
    * Rejects null with NullPointerException and any other non-ICrossTabStyle with
    * ClassCastException; because copying goes through the interface setters, the target may be any
    * ICrossTabStyle implementation.
    */
   public void copyTo(Object value, boolean deep) {
      if (value == null) {
         throw new NullPointerException();
      } else if (!(value instanceof ICrossTabStyle)) {
         throw new ClassCastException();
      } else {
         ICrossTabStyle crosstabstyle = (ICrossTabStyle)value;
         // The deep flag makes no difference here: every option is a primitive except the
         // direction, which is passed as the same reference either way.
         crosstabstyle.setSummarizedFieldDirection(this.getSummarizedFieldDirection());
         crosstabstyle.enableIndentRowLabels(this.isIndentRowLabelsEnabled());
         crosstabstyle.setRowLabelIndentWidth(this.getRowLabelIndentWidth());
         crosstabstyle.enableIndentColumnLabels(this.isIndentColumnLabelsEnabled());
         crosstabstyle.setColumnLabelIndentHeight(this.getColumnLabelIndentHeight());
         crosstabstyle.enableShowCellMargins(this.isShowCellMarginsEnabled());
         crosstabstyle.setRepeatRowLabels(this.isRepeatRowLabelsEnabled());
         crosstabstyle.setKeepColumnsTogether(this.isKeepColumnsTogetherEnabled());
         crosstabstyle.setColumnTotalsOnTop(this.isColumnTotalsOnTopEnabled());
         crosstabstyle.setRowTotalsOnLeft(this.isRowTotalsOnLeftEnabled());
         crosstabstyle.setSuppressEmptyRows(this.isSuppressEmptyRowsEnabled());
         crosstabstyle.setSuppressEmptyColumns(this.isSuppressEmptyColumnsEnabled());
         crosstabstyle.setSuppressRowGrandTotals(this.isSuppressRowGrandTotalsEnabled());
         crosstabstyle.setSuppressColumnGrandTotals(this.isSuppressColumnGrandTotalsEnabled());
         crosstabstyle.setShowSummaryLabels(this.isShowSummaryLabels());
         crosstabstyle.setShowGridlines(this.isShowGridlines());
      }
   }

   /**
    * Compares the sixteen options in a fixed order and returns false at the first difference; a
    * value that is not an ICrossTabStyle, null included, skips every check and yields true.
    */
   public boolean hasContent(Object value) {
      if (value instanceof ICrossTabStyle) {
         ICrossTabStyle crosstabstyle = (ICrossTabStyle)value;
         // The direction is compared with !=, that is by reference, not by calling equals.
         if (this.getSummarizedFieldDirection() != crosstabstyle.getSummarizedFieldDirection()) {
            return false;
         }

         if (this.isIndentRowLabelsEnabled() != crosstabstyle.isIndentRowLabelsEnabled()) {
            return false;
         }

         if (this.getRowLabelIndentWidth() != crosstabstyle.getRowLabelIndentWidth()) {
            return false;
         }

         if (this.isIndentColumnLabelsEnabled() != crosstabstyle.isIndentColumnLabelsEnabled()) {
            return false;
         }

         if (this.getColumnLabelIndentHeight() != crosstabstyle.getColumnLabelIndentHeight()) {
            return false;
         }

         if (this.isShowCellMarginsEnabled() != crosstabstyle.isShowCellMarginsEnabled()) {
            return false;
         }

         if (this.isRepeatRowLabelsEnabled() != crosstabstyle.isRepeatRowLabelsEnabled()) {
            return false;
         }

         if (this.isKeepColumnsTogetherEnabled() != crosstabstyle.isKeepColumnsTogetherEnabled()) {
            return false;
         }

         if (this.isColumnTotalsOnTopEnabled() != crosstabstyle.isColumnTotalsOnTopEnabled()) {
            return false;
         }

         if (this.isRowTotalsOnLeftEnabled() != crosstabstyle.isRowTotalsOnLeftEnabled()) {
            return false;
         }

         if (this.isSuppressEmptyRowsEnabled() != crosstabstyle.isSuppressEmptyRowsEnabled()) {
            return false;
         }

         if (this.isSuppressEmptyColumnsEnabled() != crosstabstyle.isSuppressEmptyColumnsEnabled()) {
            return false;
         }

         if (this.isSuppressRowGrandTotalsEnabled() != crosstabstyle.isSuppressRowGrandTotalsEnabled()) {
            return false;
         }

         if (this.isSuppressColumnGrandTotalsEnabled() != crosstabstyle.isSuppressColumnGrandTotalsEnabled()) {
            return false;
         }

         if (this.isShowSummaryLabels() != crosstabstyle.isShowSummaryLabels()) {
            return false;
         }
         
         // Two default styles that differ only in gridlines pass every earlier check and are first
         // told apart here.
         if (this.isShowGridlines() != crosstabstyle.isShowGridlines()) {
            return false;
        }
      }

      return true;
   }

   /**
    * Every option is a text element handled by readElement, so no child object is ever created and
    * null is returned for any tag.
    */
   public Object createMember(String tag_name, Attributes attribs, XMLSerializationContext context, Map dictionary, boolean[] prevent_cachingFlag) {
      return null;
   }

   public void endElement(String tag_name, Map dictionary) {
   }

   /**
    * Dispatches on the tag name; booleans go through XMLConverter.getBooleanValue, the two sizes
    * through XMLConverter.getInt, and unknown tags are ignored.
    */
   public void readElement(String tag_name, String tag_value, Attributes attribs, Map dictionary) {
      if (tag_name.equals("SummarizedFieldDirection")) {
         this.summarizedFieldDirection = SummarizedFieldDirection.from_string(tag_value);
      } else if (tag_name.equals("EnableIndentRowLabels")) {
         this.enableIndentRowLabels = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("RowLableIndentWidth")) {
         this.rowLabelIndentWidth = XMLConverter.getInt(tag_value);
      } else if (tag_name.equals("EnableIndentColumnLabels")) {
         this.enableIndentColumnLabels = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("ColumnLabelIndentWidth")) {
         // Reads the column label indent height from the ColumnLabelIndentWidth tag, matching what
         // saveContents writes.
         this.columnLabelIndentHeight = XMLConverter.getInt(tag_value);
      } else if (tag_name.equals("EnableShowCellMargins")) {
         this.enableShowCellMargins = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("RepeatRowLabels")) {
         this.repeatRowLabels = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("KeepColumnsTogether")) {
         this.keepColumnsTogether = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("ColumnTotalsOnTop")) {
         this.columnTotalsOnTop = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("RowTotalsOnLeft")) {
         this.rowTotalsOnLeft = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("SuppressEmptyRows")) {
         this.suppressEmptyRows = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("SuppressEmptyColumns")) {
         this.suppressEmptyColumns = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("SuppressRowGrandTotals")) {
         this.suppressRowGrandTotals = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("SuppressColumnGrandTotals")) {
         this.suppressColumnGrandTotals = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("ShowSummaryLabels")) {
         this.showSummaryLabels = XMLConverter.getBooleanValue(tag_value);
      } else if (tag_name.equals("ShowGridlines")) {
        this.showGridlines =XMLConverter.getBooleanValue(tag_value);
     }

   }

   /**
    * Writes a standalone root element with header attributes derived from the class name; the
    * overload below nests the same contents under the parent's element name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String tagName = "PriteRio.CrossTabStyle";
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
    * Each tag written here must equal the one readElement tests for, or that option falls back to
    * its default when read again.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeEnumElement("SummarizedFieldDirection", this.summarizedFieldDirection, (String)null);
      writer.writeBooleanElement("EnableIndentRowLabels", this.enableIndentRowLabels, (String)null);
      writer.writeIntElement("RowLableIndentWidth", this.rowLabelIndentWidth, (String)null);
      writer.writeBooleanElement("EnableIndentColumnLabels", this.enableIndentColumnLabels, (String)null);
      writer.writeIntElement("ColumnLabelIndentWidth", this.columnLabelIndentHeight, (String)null);
      writer.writeBooleanElement("EnableShowCellMargins", this.enableShowCellMargins, (String)null);
      writer.writeBooleanElement("RepeatRowLabels", this.repeatRowLabels, (String)null);
      writer.writeBooleanElement("KeepColumnsTogether", this.keepColumnsTogether, (String)null);
      writer.writeBooleanElement("ColumnTotalsOnTop", this.columnTotalsOnTop, (String)null);
      writer.writeBooleanElement("RowTotalsOnLeft", this.rowTotalsOnLeft, (String)null);
      writer.writeBooleanElement("SuppressEmptyRows", this.suppressEmptyRows, (String)null);
      writer.writeBooleanElement("SuppressEmptyColumns", this.suppressEmptyColumns, (String)null);
      writer.writeBooleanElement("SuppressRowGrandTotals", this.suppressRowGrandTotals, (String)null);
      writer.writeBooleanElement("SuppressColumnGrandTotals", this.suppressColumnGrandTotals, (String)null);
      writer.writeBooleanElement("ShowSummaryLabels", this.showSummaryLabels, (String)null);
      writer.writeBooleanElement("ShowGridlines", this.showGridlines, (String)null);
   }

   public void startElement(String tag_name, Map dictionary, Attributes attribs) {
   }

   /**
    * This and the setters below assign the flag directly, with no validation or change event.
    */
   public void setRepeatRowLabels(boolean flag) {
      this.repeatRowLabels = flag;
   }

   public boolean isRepeatRowLabelsEnabled() {
      return this.repeatRowLabels;
   }

   public void setKeepColumnsTogether(boolean flag) {
      this.keepColumnsTogether = flag;
   }

   public boolean isKeepColumnsTogetherEnabled() {
      return this.keepColumnsTogether;
   }

   public void setColumnTotalsOnTop(boolean value) {
      this.columnTotalsOnTop = value;
   }

   public boolean isColumnTotalsOnTopEnabled() {
      return this.columnTotalsOnTop;
   }

   public void setRowTotalsOnLeft(boolean value) {
      this.rowTotalsOnLeft = value;
   }

   public boolean isRowTotalsOnLeftEnabled() {
      return this.rowTotalsOnLeft;
   }

   public void setSuppressEmptyRows(boolean value) {
      this.suppressEmptyRows = value;
   }

   public boolean isSuppressEmptyRowsEnabled() {
      return this.suppressEmptyRows;
   }

   public void setSuppressEmptyColumns(boolean value) {
      this.suppressEmptyColumns = value;
   }

   public boolean isSuppressEmptyColumnsEnabled() {
      return this.suppressEmptyColumns;
   }

   public void setSuppressRowGrandTotals(boolean value) {
      this.suppressRowGrandTotals = value;
   }

   public boolean isSuppressRowGrandTotalsEnabled() {
      return this.suppressRowGrandTotals;
   }

   public void setSuppressColumnGrandTotals(boolean value) {
      this.suppressColumnGrandTotals = value;
   }

   public boolean isSuppressColumnGrandTotalsEnabled() {
      return this.suppressColumnGrandTotals;
   }

   public void setShowSummaryLabels(boolean value) {
      this.showSummaryLabels = value;
   }

   public boolean isShowSummaryLabels() {
      return this.showSummaryLabels;
   }
}
