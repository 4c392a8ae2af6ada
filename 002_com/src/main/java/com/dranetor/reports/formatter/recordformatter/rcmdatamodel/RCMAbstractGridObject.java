package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridGroup;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMGridCell;
import com.dranetor.reports.recordcontentmodel.IRCMGridObject;
import com.dranetor.reports.recordcontentmodel.IRCMGridObjectDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.IBooleanFormat;
import com.dranetor.reports.reportdefinition.IDateFormat;
import com.dranetor.reports.reportdefinition.IDateTimeFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.INumericFormat;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.dranetor.reports.reportdefinition.ITimeFormat;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/*
 * Abstract RCM representation of a grid (cross-tab style) object.
 * 
 * The labelCache maps an RCM row/column to the grid label shown there,
 * or nothing if there isn't one. Building it is linear and queries are
 * near constant. It's only built on demand.
 * 
 * Tricky bit:
 * If column headers are indented then an extra label row may have been
 * added. If row headers are indented then an extra label column may have
 * been added in front of the row headers. These indent rows/columns are
 * left out of the RCM row and column offsets.
 */

abstract class RCMAbstractGridObject extends RCMAbstractObject implements IRCMGridObject
{

    //=====================================================
    // Grid cell implementation
    //=====================================================

    /**
     * A read only view onto a row or column label cell of the grid.
     *
     */
    private static final class RCMGridLabelCell extends RCMAbstractObject implements IRCMGridCell, IRCMTextObject
    {
        //=====================================================
        // Nested classes
        //=====================================================

        private final class GridStringFieldSimpleContent implements IRCMSimpleTextContent
        {
            private final FormattedOtherFieldObject fofo;
            private final String value;

            /**
             * Lets a string-typed label keep its raw string value while taking font, alignment and
             * fixed texts from the formatted field itself.
             */
            private GridStringFieldSimpleContent(FormattedOtherFieldObject fofo)
            {
                this.fofo = fofo;
                // A field with no value shows as an empty string. The cast relies on the caller
                // having checked the value type is string.
                CrystalValue val = RCMAbstractOtherFieldObject.getCrystalValue(this.fofo.getRawValue());
                this.value = null == val ? "" : ((StringValue)
                    val).getString();
            }

            public String getValueString()
            {
                return value;
            }

            public IFontInfo getFontInfo()
            {
                return this.fofo.getFontColour();
            }

            public AlignmentType getHorizontalAlignment()
            {
                return this.fofo.getHorizontalAlignment();
            }

            public VerticalAlignmentType getVerticalAlignment()
            {
                return this.fofo.getVerticalAlignment();
            }

            public IStringFormat getSimpleTextProperties()
            {
                return this.fofo.getStringProperties();
            }

            public String getFixedLeft(boolean xlated)
            {
                return this.fofo.getFixedLeftString(xlated);
            }

            public String getFixedRight(boolean xlated)
            {
                return this.fofo.getFixedRightString(xlated);
            }

            public String getPrefix(boolean xlated)
            {
                return this.fofo.getPrefixString(xlated);
            }

            public String getSuffix(boolean xlated)
            {
                return this.fofo.getSuffixString(xlated);
            }
        }

        /**
         * Label cells take colours, adornments and hyperlinks from the label first and then from
         * the grid.
         */
        private final RCMAbstractGridObject grid;
        private final FormattedGridGroup group;
        private final FormattedGridObjectLabel label;

        private RCMGridLabelCell(RCMAbstractGridObject grid, FormattedGridGroup group,
            FormattedGridObjectLabel label)
        {
            // A label cell shares the grid's section.
            super(grid.getSection());
            this.grid = grid;
            this.group = group;
            this.label = label;
            // Filled on first use by getSimpleContent and kept afterwards.
            content = null;
        }

        //=========================
        // IRCMFieldDisplayProperties
        //=========================

        public Color getDisplayedBackgroundColour()
        {

            // Try the object's own background colour
            Color colBack = getBackgroundColour();
            // Fallback order: the cell's own colour, then the label's, then the grid's.
            if (null != colBack)
                return colBack;

            // try the grid label's background colour
            colBack = label.getBackColour();
            if (null != colBack)
                return colBack;

            // Punt to the grid's background colour
            return grid.getBackgroundColour();
        }

        public IAdornments getAdornments()
        {
            // Try the object adornments
            IAdornments result = super.getAdornments();
            // Fallback order: the cell's own adornments, then the label's, then the grid's.
            if (null != result)
                return result;

            // try the label object
            AdornmentProperties label_adornment = label.getAdornment();
            if (null != label_adornment)
                return label_adornment;

            // punt to the grid
            return grid.getAdornments();
        }

        /**
         * An empty string means no hyperlink, and the grid's is used. The inherited result must
         * not be null.
         */
        public String getHyperlink()
        {

            // Try the object hyperlink
            String result = super.getHyperlink();

            // We have a result
            if (result.length() != 0)
                return result;

            // Punt up to the grid
            return grid.getHyperlink();
        }

        //=========================
        // Common IRCMGridCell Implementation Stuff
        //=========================

        public boolean isGrandTotal()
        {
            // A label counts as a grand total when the row or column group it overlaps is the
            // grand total group.
            return group.isGrandTotalGroup();
        }

        public int getGroupLevel()
        {
            return (label.getGroupPath().getGroupLevel());
        }

        //=========================
        // IRCMTextObject properties
        //=========================

        IFormattedObject getFormattedObject()
        {
            return label.getLabel();
        }

        public boolean isSimpleContent()
        {
            return true;
        }

        private IRCMSimpleTextContent content;

        public IRCMSimpleTextContent getSimpleContent() throws CrystalException
        {
            if (null == content)
            {
                IFormattedObject fmOb = getFormattedObject();
                // Only string-typed other fields use the lightweight content. Every other label
                // object is read through a temporary RCMTextObject, which expects a
                // FormattedReportObject.
                if (fmOb instanceof FormattedOtherFieldObject
                    && ((FormattedOtherFieldObject) fmOb).getValueType() == ValueType.string)
                {
                    content = new GridStringFieldSimpleContent(((FormattedOtherFieldObject) fmOb));
                }
                else
                {
                    // Get the simple content as the RCMTextObject would reveal it
                    content = (new RCMTextObject(getSection(), (FormattedReportObject)
                        fmOb)).getSimpleContent();
                }
            }
            return content;
        }

        public IRCMFormattedTextContent getFormattedContent()
        {
            // Label cells are always simple content, so no formatted content is offered.
            return null;
        }
        
        public boolean isUnsupportedObject()
        {
			return false;
        }
    }

    // String field cell of the grid, looking up display properties in the grid
    private static final class RCMGridStringFieldCell extends RCMFormattedStringFieldObject
        implements IRCMGridCell, IRCMStringField
    {
        // The grid object we need to look up stuff in
        private final RCMAbstractGridObject grid;

        // The row and column group objects we need to look up stuff in for this cell
        private final FormattedGridGroup rowObj;
        private final FormattedGridGroup colObj;

        private RCMGridStringFieldCell(RCMAbstractGridObject grid, int row, int col,
            FormattedStringFieldObject val)
        {
            super(grid.getSection(), val);
            this.grid = grid;
            // row and col here are grid row and column indices, already converted from RCM
            // coordinates.
            this.rowObj = grid.getGridObject().getNthRow(row);
            this.colObj = grid.getGridObject().getNthColumn(col);
        }

        //=========================
        // Common IRCMGridCell Implementation Stuff
        //=========================

        public boolean isGrandTotal()
        {
            // A cell is a grand total if either its row or its column group is a grand total.
            return colObj.isGrandTotalGroup() || rowObj.isGrandTotalGroup();
        }

        public int getGroupLevel()
        {
            // Data cells have no group level of their own; -1 marks that.
            return -1;
        }

        //=========================
        // Common IRCMField Implementation Stuff
        //=========================
        public boolean isSimpleContent()
        {
            return true;
        }

        //=========================
        // IRCMFieldDisplayProperties
        //=========================

        public Color getDisplayedBackgroundColour()
        {

            // Try the object's own background colour
            Color colBack = getBackgroundColour();
            // Fallback order: the cell's own colour, then the row and column groups, then the
            // grid.
            if (null != colBack)
                return colBack;

            // try the row and column grid group's
            return grid.getBackgroundColour(rowObj,colObj);
        }

        public IAdornments getAdornments()
        {
            // Try the object's adornments first
            IAdornments result = super.getAdornments();
            if (null != result)
                return result;

            // punt up to the grid
            return grid.getAdornments();
        }

        public String getHyperlink()
        {

            // Try the object hyperlink
            String result = super.getHyperlink();

            // We have a result
            if (result.length() != 0)
                return result;

            // Punt up to the grid
            return grid.getHyperlink();
        }
    }

    /**
     * Base implementation for grid cells holding an other-field value
     * (number, currency, string, boolean, date, time or datetime).
     *
     */
    private abstract static class RCMAbstractGridFieldCell extends RCMAbstractOtherFieldObject implements IRCMGridCell
    {

        // The grid object we need to look up stuff in
        private final RCMAbstractGridObject grid;

        // The row and column group objects we need to look up stuff in
        private final FormattedGridGroup rowObj;
        private final FormattedGridGroup colObj;

        private RCMAbstractGridFieldCell(RCMAbstractGridObject grid, int row, int col,
            FormattedOtherFieldObject val, ValueType vtExpected)
        {
            super(grid.getSection(), val, vtExpected);

            this.grid = grid;
            // row and col are grid indices, not RCM coordinates.
            this.rowObj = grid.getGridObject().getNthRow(row);
            this.colObj = grid.getGridObject().getNthColumn(col);
        }

        //=========================
        // Common IRCMGridCell Implementation Stuff
        //=========================

        public boolean isGrandTotal()
        {
            // A cell is a grand total if either its row or its column group is a grand total.
            return colObj.isGrandTotalGroup() || rowObj.isGrandTotalGroup();
        }

        public int getGroupLevel()
        {
            // Data cells have no group level of their own; -1 marks that.
            return -1;
        }

        //=========================
        // IRCMFieldDisplayProperties
        //=========================

        public Color getDisplayedBackgroundColour()
        {

            Object fofo = null;

            // Try the object's own background colour
            Color colBack = getBackgroundColour();
            // Fallback order: the cell's own colour, then the row and column groups, then the
            // grid.
            if (null != colBack)
                return colBack;

            // try the row and column grid group's
            return grid.getBackgroundColour(rowObj,colObj);
        }

        public IAdornments getAdornments()
        {
            // Try the object's adornments first
            IAdornments result = super.getAdornments();
            if (null != result)
                return result;

            // punt up to the grid
            return grid.getAdornments();
        }

        /**
         * An empty string means no hyperlink, and the grid's is used.
         */
        public String getHyperlink()
        {

            // Try the object hyperlink
            String result = super.getHyperlink();

            // We have a result
            if (result.length() != 0)
                return result;

            // Punt up to the grid
            return grid.getHyperlink();
        }

        /**
         * String values are returned directly; other types use the base implementation.
         *
         */
        public String getValueString()
        {
            // String values are returned as their raw string rather than through the base
            // formatting.
            if (ValueType.string == getFieldValue().getValueType())
            {
                return (((StringValue) getFieldValue()).getString());
            }
            else
                return super.getValueString();
        }
    }

    private static final class RCMTextGridCell extends RCMAbstractGridFieldCell implements IRCMStringField
    {

        private RCMTextGridCell(RCMAbstractGridObject grid, int row, int col,
            FormattedOtherFieldObject val)
        {
            super(grid, row, col, val, ValueType.string);
        }

        //=========================
        // IRCMFormattedTextContent properties
        //=========================

        /**
         * Returns the formatted content of the underlying string field.
         *
         */
        public IRCMFormattedTextContent getFormattedContent()
        {

            // A new object is built on every call.
            return new RCMFormattedStringFieldObject(getSection(),getOtherFieldObject());
        }
    }

    private static final class RCMNumberCell extends RCMAbstractGridFieldCell implements IRCMNumberField
    {

        private final RCMNumberFieldObject copy;

        private RCMNumberCell(RCMAbstractGridObject grid, int rowCell, int columnCell,
            FormattedOtherFieldObject val)
        {
            // No single expected value type is passed because several number types are accepted.
            // The assertion below keeps currency out, since RCMCurrencyCell handles it.
            super(grid, rowCell, columnCell, val, null);
            assert (val.isNumeric() && val.getValueType() != ValueType.currency);
            // The field-specific getters delegate to this object built over the same formatted
            // field.
            copy = new RCMNumberFieldObject(getSection(),val);
        }

        //=========================
        // Common IRCMNumericField Implementation Stuff
        //=========================

        public double getValue()
        {
            return copy.getValue();
        }

        public double getDecimalValue()
        {
            return copy.getDecimalValue();
        }

        public long getLongValue()
        {
            return copy.getLongValue();
        }

        public double getNumberValue()
        {
            return copy.getNumberValue();
        }

        public boolean isSigned()
        {
            return copy.isSigned();
        }

        public INumericFormat numericProperties()
        {
            return copy.numericProperties();
        }
    }

    private static final class RCMCurrencyCell extends RCMAbstractGridFieldCell implements IRCMCurrencyField
    {

        private final RCMCurrencyFieldObject copy;

        private RCMCurrencyCell(RCMAbstractGridObject grid, int rowCell, int columnCell,
            FormattedOtherFieldObject val)
        {
            super(grid, rowCell, columnCell, val, ValueType.currency);
            copy = new RCMCurrencyFieldObject(getSection(),val);
        }

        //=========================
        // IRCMCurrencyField-specific
        //=========================

        /**
         * Returns the currency value of this field.
         *
         */
        public double getValue()
        {
            return copy.getValue();
        }

        /**
         * Returns the underlying getNumericFormat() from a currency field.
         *
         */
        public INumericFormat numericProperties()
        {
            return copy.numericProperties();
        }
    }

    private static final class RCMBooleanCell extends RCMAbstractGridFieldCell implements IRCMBooleanField
    {

        private final RCMBooleanFieldObject copy;

        private RCMBooleanCell(RCMAbstractGridObject grid, int rowCell, int columnCell,
            FormattedOtherFieldObject val)
        {
            super(grid, rowCell, columnCell, val, ValueType.bool);
            copy = new RCMBooleanFieldObject(getSection(),val);
        }

        //=========================
        // IRCMBooleanField-specific
        //=========================

        /**
         * Returns the boolean value of this field.
         *
         */
        public boolean getValue()
        {
            return copy.getValue();
        }

        /**
         * Returns the underlying getBooleanFormat() from a boolean field.
         *
         */
        public IBooleanFormat booleanProperties()
        {
            return copy.booleanProperties();
        }
    }

    private static final class RCMDateCell extends RCMAbstractGridFieldCell implements IRCMDateField
    {

        private final RCMDateFieldObject copy;

        private RCMDateCell(RCMAbstractGridObject grid, int rowCell, int columnCell,
            FormattedOtherFieldObject val)
        {
            super(grid, rowCell, columnCell, val, ValueType.date);
            copy = new RCMDateFieldObject(getSection(),val);
        }

        //=========================
        // IRCMDateField-specific
        //=========================

        /**
         * Returns the day portion of the field's date value.
         *
         */
        public int getDay()
        {
            return copy.getDay();
        }

        /**
         * Returns the month portion of the field's date value.
         *
         */
        public int getMonth()
        {
            return copy.getMonth();
        }

        /**
         * Returns the year portion of the field's date value.
         *
         */
        public int getYear()
        {
            return copy.getYear();
        }

        /**
         * Returns the Ole date portion of the field's date value.
         *
         */
        public double getOleDate()
        {
            return copy.getOleDate();
        }

        /**
         * Returns the underlying getDateFormat() from a date field.
         *
         */
        public IDateFormat dateProperties()
        {
            return copy.dateProperties();
        }
    }

    private static final class RCMTimeCell extends RCMAbstractGridFieldCell implements IRCMTimeField
    {

        private final RCMTimeFieldObject copy;

        private RCMTimeCell(RCMAbstractGridObject grid, int rowCell, int columnCell,
            FormattedOtherFieldObject val)
        {
            super(grid, rowCell, columnCell, val, ValueType.time);
            copy = new RCMTimeFieldObject(getSection(),val);
        }

        //=========================
        // IRCMTimeField-specific
        //=========================

        /**
         * Returns the hour portion of the field's time value.
         *
         */
        public int getHours()
        {
            return copy.getHours();
        }

        /**
         * Returns the minute portion of the field's time value.
         *
         */
        public int getMinutes()
        {
            return copy.getMinutes();
        }

        /**
         * Returns the number of nanoseconds represented in the field's time value.
         *
         */
        public long getNanoseconds()
        {
            return copy.getNanoseconds();
        }

        /**
         * Returns the number of seconds represented in the field's time value.
         *
         */
        public int getSeconds()
        {
            return copy.getSeconds();
        }

        /**
         * Returns the OleDate portion of Time.
         *
         */
        public double getOleDate()
        {
            return copy.getOleDate();
        }

        /**
         * Returns the underlying getTimeFormat() from a time field.
         *
         */
        public ITimeFormat timeProperties()
        {
            return copy.timeProperties();
        }
    }

    private static final class RCMDateTimeCell extends RCMAbstractGridFieldCell implements IRCMDateTimeField
    {

        private final RCMDateTimeFieldObject copy;

        private RCMDateTimeCell(RCMAbstractGridObject grid, int rowCell, int columnCell,
            FormattedOtherFieldObject val)
        {
            super(grid, rowCell, columnCell, val, ValueType.dateTime);
            copy = new RCMDateTimeFieldObject(getSection(),val);
        }

        //=========================
        // IRCMDateTimeField-specific
        //=========================

        /**
         * Returns the day component of the Date.
         *
         */
        public int getDay()
        {
            return copy.getDay();
        }

        /**
         * Returns the hour component of the Time.
         *
         */
        public int getHours()
        {
            return copy.getHours();
        }

        /**
         * Returns the minute component of the Time.
         *
         */
        public int getMinutes()
        {
            return copy.getMinutes();
        }

        /**
         * Returns the month component of the Date.
         *
         */
        public int getMonth()
        {
            return copy.getMonth();
        }

        /**
         * Returns any nanoseconds specified in the field's
         * time value.
         *
         */
        public long getNanoseconds()
        {
            return copy.getNanoseconds();
        }

        /**
         * Returns the second component of Time
         *
         */
        public int getSeconds()
        {
            return copy.getSeconds();
        }

        /**
         * Returns the year component of the Date.
         *
         */
        public int getYear()
        {
            return copy.getYear();
        }

        /**
         * Returns the underlying getDateTimeFormat()
         * from a datetime field.
         *
         */
        public IDateTimeFormat dateTimeProperties()
        {
            return copy.dateTimeProperties();
        }

        /**
         * Returns the underlying getDateFormat() from a datetime field.
         *
         */
        public IDateFormat dateProperties()
        {
            return copy.dateProperties();
        }

        /**
         * Returns the underlying getTimeFormat() from a datetime field.
         */
        public ITimeFormat timeProperties()
        {
            return copy.timeProperties();
        }

        /**
         * Returns the underlying Time value of a DateTime field
         * as an OLE Date.
         *
         */
        public double getOleDate()
        {
            return copy.getOleDate();
        }
    }

    /**
     * Dispatches to the appropriate cell class for the formatted field.
     *
     */
    private static IRCMGridCell CreateGridCell(RCMAbstractGridObject grid, int row, int col,
        FormattedReportObject fo)
    {
        // Do the field class split
        if (fo instanceof FormattedOtherFieldObject)
        {
            // Other fields split further by value type; string fields get their own cell class.
            return CreateFieldGridCell(grid, row, col, (FormattedOtherFieldObject) fo);

        }
        else if (fo instanceof FormattedStringFieldObject)
        {
            return CreateStringFieldGridCell(grid, row, col, (FormattedStringFieldObject)fo);
        }
        else
        {
            assert false;
            // Any other object type gives no cell, and getCell then returns null.
            return null; // Some other object
        }
    }

    /**
     * Constructs a grid cell for a string field object.
     * @param grid
     * @param row
     * @param col
     * @param sfo
     * @return RCMGridStringFieldCell
     *
     */
    private static RCMGridStringFieldCell CreateStringFieldGridCell(RCMAbstractGridObject grid, int row,
        int col, FormattedStringFieldObject sfo)
    {

        return new RCMGridStringFieldCell(grid, row, col, sfo);
    }

    private static RCMAbstractGridFieldCell CreateFieldGridCell(RCMAbstractGridObject grid, int row, int col,
        FormattedOtherFieldObject fo)
    {
        RCMAbstractGridFieldCell result = null;
        ValueType vt = null;

        // Special values get no cell
        if (fo.getRawValue() instanceof SpecialCrystalValue)
        {
            // Special values produce no cell, so a data position can also read as empty.
            return null;
        }

        // Do the ValueType split
        vt = fo.getValueType();
        // A numeric type that is neither a number nor currency falls through and leaves result
        // null.
        if (vt.isNumeric())
        {
            if (vt.isNumber())
            {
                result = new RCMNumberCell(grid, row, col, fo);
            }
            else if (ValueType.currency == vt)
            {
                result = new RCMCurrencyCell(grid, row, col, fo);
            }
        }
        else if (ValueType.string == vt)
        {
            result = new RCMTextGridCell(grid, row, col, fo);
        }
        else if (ValueType.bool == vt)
        {
            result = new RCMBooleanCell(grid, row, col, fo);
        }
        else if (vt.isDateOrTime())
        {
            if (ValueType.date == vt)
            {
                result = new RCMDateCell(grid, row, col, fo);
            }
            else if (ValueType.time == vt)
            {
                result = new RCMTimeCell(grid, row, col, fo);
            }
            else if (ValueType.dateTime == vt)
            {
                result = new RCMDateTimeCell(grid, row, col, fo);
            }
        }

        // Unsupported value types leave no cell
        assert (null != result);
        // With assertions off, an unsupported value type returns null instead of failing.
        return result;
    }

    //===============================================================
    // Grid object implementation
    //===============================================================

    /**
     * A map from an RCM row/column coordinate to the grid
     * label shown there, with no entry if there is none.
     *
     */
    Map<Point, FormattedGridObjectLabel> labelCache = null;

    RCMAbstractGridObject(RCMSectionObject parent, FormattedGridObjectContainer formatted)
    {
        super(parent);
        this.container = formatted;
    }

    // all concrete grid classes need this abstract access
    final FormattedGridObjectContainer container;

    abstract FormattedGridObject getGridObject();

    abstract public IRCMGridObjectDefinition getGridObjectDefinition();

    abstract FormattedGridGroup getNthRow(int row);

    abstract FormattedGridGroup getNthColumn(int col);

    /**
     * Used as a divisor and a modulus in the coordinate mapping, so it must be at least 1.
     */
    abstract int getRowsPerGridCell();

    /**
     * Used as a divisor and a modulus in the coordinate mapping, so it must be at least 1.
     */
    abstract int getColumnsPerGridCell();

    abstract boolean isSummaryHorizontal();

    abstract boolean isSummaryVertical();

    /**
     * Number of RCM rows taken by the column labels, leaving out the indent label row if there is one.
     * @return int
     *
     */
    int getRowOffsetFromColumnLabels()
    {
        // The indent label row is left out, so RCM data rows start one row earlier than grid data
        // rows when column labels are indented.
        return getGridObject().getRowOffsetForColumnLabels() - getNExtraIndentLabelRows();
    }

    int getNExtraIndentLabelRows()
    {
        // Always 0 or 1: indenting adds at most one extra label row.
        return getGridObject().getGridObject().getIndentColumnLabels() ? 1 : 0;
    }

    /**
     * Number of RCM columns taken by the row labels, leaving out the indent label column if there is one.
     * @return int
     *
     */
    int getColumnOffsetFromRowLabels()
    {
        return getGridObject().getColumnOffsetForRowLabels() - getNExtraIndentLabelColumns();
    }

    int getNExtraIndentLabelColumns()
    {
        // Always 0 or 1: indenting adds at most one extra label column.
        return getGridObject().getGridObject().getIndentRowLabels() ? 1 : 0;
    }

    /**
     * Returns number of rows including labels
     *
     */
    public int getNRows()
    {
        // Example: grid label offset 3 with indented column labels gives 3 - 1 = 2 label rows, and
        // 4 grid rows of 2 RCM rows each add 8, so there are 10 rows.
        return getRowOffsetFromColumnLabels() + (getGridObject().getNRows() * getRowsPerGridCell());
    }

    /**
     * Number of columns including labels
     *
     */
    public int getNColumns()
    {
        // Example: row label offset 2 without indenting, plus 5 grid columns of 3 RCM columns
        // each, gives 2 + 15 = 17 columns.
        return getColumnOffsetFromRowLabels() + (getGridObject().getNColumns() * getColumnsPerGridCell());
    }

    //========================
    // IRCMDisplayProperties
    //========================

    /**
     * Background colour of the given RCM cell, taken from its row and
     * column groups, else the grid background.
     *
     */
    public Color getBackgroundColour(int row, int col)
    {
        // either index works for the grid labels
        assert (row >= 0 && col >= 0 && row < getNRows() && col < getNColumns());

        // Get the grid row and column of the cell
        row = rowToGridRow(row);
        // Label rows and columns come back negative. They are passed on as a null group, so only
        // the other axis and the grid are consulted.
        col = colToGridCol(col);

        // Punt it to an inner routine that's got more readable internal row/col usage
        return getBackgroundColour(0 > row ? null : getNthRow(row),
            0 > col ? null : getNthColumn(col));
    }

    /**
     * Return the bkgd colour for the row or column group that's given.
     * The column group is tried first, unless the row is a grand total
     * and the column isn't, then the row group is tried first.
     * @param row	May be null
     * @param col	May be null
     * @return color
     *
     */
    private Color getBackgroundColour(FormattedGridGroup row, FormattedGridGroup col)
    {
        Color result = null;
        // By default the column group's colour wins over the row group's.
        FormattedGridGroup first = col;
        FormattedGridGroup second = row;

        // A grand total row crossing a non grand total column shows the row's colour first.
        // Otherwise the column still wins.
        if ((null != row) && row.isGrandTotalGroup() && (null != col) && !col.isGrandTotalGroup())
        {
            first = row;
            second = col;
        }

        // Either group may be null for label cells, and a group without its own colour falls
        // through to the next.
        if (null != first)
        {
            result = first.getBackColour();
            if (null != result)
                return result;
        }

        if (null != second)
        {
            result = second.getBackColour();
            if (null != result)
                return result;
        }

        // The grid's own background is the last resort, so the result is null only if the grid has
        // none either.
        return getBackgroundColour();
    }

    /**
     * Label rows give a negative result and are not divided, because Java integer division
     * truncates toward zero. With offset 2 and 2 rows per cell, label row 1 would give (1 - 2) / 2
     * = 0 and pass for grid row 0. Data row 5 gives (5 - 2) / 2 = 1.
     */
    private int rowToGridRow(int row)
    {
        if (isColLabel(row))
            return row - getRowOffsetFromColumnLabels();
        else
            return (row - getRowOffsetFromColumnLabels()) / getRowsPerGridCell();
    }

    /**
     * Same mapping as rowToGridRow for columns. Label columns come back negative, undivided, so
     * they can never alias grid column 0.
     */
    private int colToGridCol(int col)
    {
        if (isRowLabel(col))
            return col - getColumnOffsetFromRowLabels();
        else
            return (col - getColumnOffsetFromRowLabels()) / getColumnsPerGridCell();
    }

    private boolean isRowLabel(int col)
    {
        // Columns left of the data area hold row labels.
        return col < getColumnOffsetFromRowLabels();
    }

    private boolean isColLabel(int row)
    {
        // Rows above the data area hold column labels.
        return row < getRowOffsetFromColumnLabels();
    }

    /**
     * Mapper from grid label coordinates to RCM display coordinates.
     * @param labelRow	grid label row
     * @return int rcmRow
     *
     */
    int labelRowToRCMRow(int labelRow)
    {
        // Label rows at or past the grid's column-label offset are data-area rows and are scaled
        // by rows per cell. Example: grid offset 3, indent on, 2 rows per cell: labelRow 4 maps to
        // 2 + (4 - 3) * 2 = 4.
        int gridRowOffsetToColumnLabels = getGridObject().getRowOffsetForColumnLabels();

        // Is it a column header
        if (labelRow >= gridRowOffsetToColumnLabels)
        {
            return getRowOffsetFromColumnLabels()
                + ((labelRow - gridRowOffsetToColumnLabels) * getRowsPerGridCell());
        }
        else
        {
            // If column label indenting is in effect then this label lives one row
            // above where the RCM row of the column labels is
            if (getGridObject().getGridObject().getIndentColumnLabels() && (labelRow > 0))
            {
                // With indenting, every label row above 0 moves up one to drop the extra indent
                // row. Row 0 stays at 0.
                return labelRow - 1;
            }
            else
            {
                return labelRow;
            }
        }
    }

    /**
     * Mapper from grid label coordinates to RCM display coordinates.
     * @param labelCol grid label column
     * @return int rcmCol;
     *
     */
    int labelColToRCMCol(int labelCol)
    {
        // Mirrors labelRowToRCMRow for columns. Example: grid offset 2, no indent, 3 columns per
        // cell: labelCol 4 maps to 2 + (4 - 2) * 3 = 8.
        int gridColOffsetToRowLabels = getGridObject().getColumnOffsetForRowLabels();

        // Is it a row header
        if (labelCol >= gridColOffsetToRowLabels)
        {
            return getColumnOffsetFromRowLabels()
                + (((labelCol - gridColOffsetToRowLabels) * getColumnsPerGridCell()));
        }
        else
        {
            // If row label indenting is in effect then this label lives one column
            // left of where the RCM column of the row labels is
            if (getGridObject().getGridObject().getIndentRowLabels() && (labelCol > 0))
            {
                // With indenting, every label column above 0 moves left one to drop the extra
                // indent column. Column 0 stays at 0.
                return labelCol - 1;
            }
            else
            {
                return labelCol;
            }
        }
    }

    FormattedGridObjectLabel cacheGet(int row, int col)
    {
        // Point compares by x and y, so a freshly built key finds an entry stored under the same
        // row and column.
        return (FormattedGridObjectLabel) labelCache.get(new Point(row, col));
    }

    void cachePut(int row, int col, FormattedGridObjectLabel value)
    {
        // A null value removes the entry, so cacheGet returns null for it just as for a cell that
        // never had a label.
        if (null == value)
        {
            labelCache.remove(new Point(row, col));
        }
        else
        {
            labelCache.put(new Point(row, col), value);
        }
    }

    /**
     * Always starts a fresh map, so calling this again discards any earlier entries.
     */
    void generateLabelCache()
    {
        // Lazy init
        labelCache = new HashMap<Point,FormattedGridObjectLabel>();

        GridObject definition = getGridObject().getGridObject();
        boolean topTotals = definition.getRowTotalsOnTop();
        boolean leftTotals = definition.getColTotalsOnLeft();

        // Every label is visited once, so building the cache is linear in the number of labels.
        int nestedLabels = getGridObject().getNLabels();

        // Map each label onto the RCM cell it is shown in
        for (int i = 0; i < nestedLabels; ++i)
        {

            // Get the definition for this label
            FormattedGridObjectLabel label = getGridObject().getNthLabel(i);

            // Labels without an object are skipped
            if (null == label.getLabel())
                continue;

            boolean rowLabel = label.isRowLabel();

            // Row labels with totals at the bottom use their end row
            int rcmRow = labelRowToRCMRow(!topTotals && rowLabel ? label.getEndRow() : label.getStartRow());

            // Column labels with totals on the right use their end column
            int rcmCol = labelColToRCMCol(!leftTotals && !rowLabel ? label.getEndColumn()
                : label.getStartColumn());

            // Insert this post conversion coordinate
            cachePut(rcmRow, rcmCol, label);
        } // While still more labels to set
    }

    /**
     * Fetch the grid label corresponding the row and column for label cells, null if none
     *	
     * @param row >= 0 && < nRows()
     * @param col >= 0 && < nColumns()
     *
     *
     */
    private FormattedGridObjectLabel getGridLabel(int row, int col)
    {

        // Build the cache if it's needed
        if (null == labelCache)
        {
            // Built only on the first label lookup and reused afterwards. Later changes to the
            // grid are not picked up.
            generateLabelCache();
        }

        // Then we simply look into the cache - it returns null if there isn't one
        return cacheGet(row, col);
    }

        /**
     * Returns the offset within the grid cell (of its fields) that the
     * given RCM row and column show, depending on whether the summaries
     * are laid out horizontally or vertically.
     *
     */
    private int getCellOffset(int row, int column)
    {
        // Offset 0, the first field, is used when summaries are neither horizontal nor vertical.
        // Horizontal is checked first.
        int cellOffset = 0;
        if (isSummaryHorizontal())
        {
            // move the col index to where it needs to be from its left
            cellOffset = (column - getColumnOffsetFromRowLabels()) % getColumnsPerGridCell();
        }
        else if (isSummaryVertical())
        {
            // move the row index to move it to the right place from the top
            cellOffset = (row - getRowOffsetFromColumnLabels()) % getRowsPerGridCell();
        }

        return cellOffset;
    }

    private FormattedReportObject getGridCell(int row, int column)
    {
        // Only valid for data rows and columns. Label positions give negative grid indices here.
        return (FormattedReportObject) getNthRow(rowToGridRow(row))
            .getNthCell(colToGridCol(column)).getNthField(getCellOffset(row,column));
    }

    /**
     * Returns the specified cell in the grid, or null for a label
     * position without a label.
     *
     */
    public IRCMGridCell getCell(int row, int col)
    {
        // Check caller
        assert (row >= 0 && col >= 0 && row < getNRows() && col < getNColumns());

        // Get the different culling criteria
        boolean rowLabel = isRowLabel(col);
        boolean colLabel = isColLabel(row);
        // Negative for column label rows; only used as a grid index when the cell is a data cell.
        int gridRow = rowToGridRow(row);
        int gridCol = colToGridCol(col);

        // If not a label cell then it's a field cell	
        if (!rowLabel && !colLabel)
        {
            // May be null: special values, other unsupported values and non-field objects produce
            // no cell.
            return CreateGridCell(this, gridRow, gridCol, getGridCell(row,col));
        }

        // Else a label cell - missing label ret null
        FormattedGridObjectLabel label = getGridLabel(row,col);
        // A label position with no cached label, including positions a spanning label covers but
        // is not anchored at, yields no cell.
        if (null == label)
            return null;

        // Else create the label cell
        FormattedGridGroup overlappingGroup = colLabel ? getNthColumn(gridCol) : getNthRow(gridRow);
        return new RCMGridLabelCell(this, overlappingGroup, label);
    }

    /**
     * Height of the specified row, or -1
     *
     */
    public int getRowHeight(int row)
    {
        assert (0 <= row && row < getNRows());

        // If it's a grid row then it's a plain ol grid cell
        int gridRow = rowToGridRow(row);
        // Data rows take their height from the first data column's field plus the row group's
        // vertical gap.
        if (gridRow >= 0)
        {
            // The first column past the row labels stands in for the whole row.
            return (getGridCell(row, getColumnOffsetFromRowLabels()).getHeight()
                + getNthRow(gridRow).getVerticalGap());
        }
        else
        {
            // Look across the row for a label to take the height from
            FormattedGridObjectLabel vanillaLabel = null;
            int c = 0;
            for (; c < getNColumns(); ++c)
            {
                FormattedGridObjectLabel fthisColsHeader = getGridLabel(row, c);
                if (null != fthisColsHeader)
                {
                    // A label spanning a single row (or a non grand total one when indenting) is used directly
                    int rowSpan = (fthisColsHeader.getEndRow() - fthisColsHeader.getStartRow()) + 1;
                    // With indented column labels, any non grand total label is taken at once.
                    // Otherwise only a label spanning one row is. A label spanning several rows
                    // could give a height that is not this row's alone.
                    if ((0 != getNExtraIndentLabelRows() && !fthisColsHeader.getGridGroup(getGridObject().getGridObject())
                        .isGrandTotalGroup()) || (1 == rowSpan))
                    {
                        return fthisColsHeader.getHeight();
                    }
                    else if (null == vanillaLabel)
                    {
                        // Otherwise keep the first label found as a fallback
                        vanillaLabel = fthisColsHeader;
                    }
                }
            }

            // Fall back to the first label found
            if (null != vanillaLabel)
                return vanillaLabel.getHeight();

            // Unlike getColumnWidth, a label row with no label at all is allowed and reports -1.
            return -1;
        }
    }

    /**
     * Width of specified column, or -1
     *
     */
    public int getColumnWidth(int col)
    {
        assert (0 <= col && col < getNColumns());

        // If it's a grid column then it's a plain ol grid cell
        int gridCol = colToGridCol(col);
        if (gridCol >= 0)
        {
            // The first row below the column labels stands in for the whole column, plus the
            // column group's horizontal gap.
            return (getGridCell(getRowOffsetFromColumnLabels(), col).getWidth()
                + getNthColumn(gridCol).getHorizontalGap());
        }
        else
        {
            // Look down the column for a label to take the width from
            FormattedGridObjectLabel vanillaLabel = null;
            int r = 0;
            for (; r < getNRows(); ++r)
            {
                FormattedGridObjectLabel fthisRowsHeader = getGridLabel(r, col);
                if (null != fthisRowsHeader)
                {
                    // A label spanning a single column (or a non grand total one when indenting) is used directly
                    int colSpan = (fthisRowsHeader.getEndColumn() - fthisRowsHeader.getStartColumn()) + 1;
                    // Same rule as getRowHeight: indented non grand total labels, or single-column
                    // labels, are taken at once. Wider ones are only a fallback.
                    if ((0 != getNExtraIndentLabelColumns() && !fthisRowsHeader.getGridGroup(getGridObject().getGridObject())
                        .isGrandTotalGroup()) || (1 == colSpan))
                    {
                        return fthisRowsHeader.getWidth();
                    }
                    else if (null == vanillaLabel)
                    {
                        vanillaLabel = fthisRowsHeader; // Otherwise keep the first label found as a fallback
                    }
                }
            }

            // Fall back to the first label found
            if (null != vanillaLabel)
                return vanillaLabel.getWidth();

            assert (false); // Every label column should have a label
            return -1;
        }
    }

    //=======================================================
    // IFormattedObject properties
    //=======================================================

    /**
     * Overriding routine.
     *
     */
    IFormattedObject getFormattedObject()
    {
        // The grid container, not the inner grid object, is the formatted object this RCM object
        // reports.
        return container;
    }

    /**
     * Suppressed if either this object or the formatted grid says so.
     */
    public boolean suppressed()
    {
        // Also suppressed if the grid itself is suppressed
        return super.suppressed() || getGridObject().isSuppressed();
    }

    /**
     * Suppressed by design if either this object or the grid definition's properties say so.
     */
    public boolean suppressedByDesign()
    {
        // Also suppressed by design if the grid definition is suppressed
        return super.suppressedByDesign() || getGridObject().getGridObject().getObjectProperties()
            .isSuppress();
    }

    public boolean hasSuppressionFormula()
    {
        // Also has one if the grid definition has a suppression formula to evaluate
        FormatFormulaFieldDefinition suppressFormula = getGridObject().getGridObject().getObjectProperties()
            .getSuppressFormula();
        // A grid definition formula that FormulaUtils says needs no evaluation does not count.
        return super.hasSuppressionFormula()
            || !FormulaUtils.skipEvaluation(suppressFormula);
    }
}
