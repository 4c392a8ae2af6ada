/*
 * Presents a formatted grid of groups as a flat table of rows and columns for the record content
 * model. Leading rows and columns hold labels, and each group row or column spans a fixed step of
 * table rows or columns when its cells repeat objects. Subclasses supply the grid, its groups, the
 * steps and the repeating axis, and the methods here map table positions to group and repeat
 * indices and back. Body cells are built fresh on every getCell call from a group cell's child,
 * typed by its value type. Header cells come from a label map built on first lookup and then kept,
 * and cells fall back to the grid's background, adornments and hyperlink.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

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
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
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

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/**
 * Row and column counts, cell lookups and sizes all go through the abstract grid accessors, so a
 * subclass only decides which grid is shown, its groups, the steps and which axis repeats.
 */
abstract class RepeatingState extends RCMFormattedBase implements IRCMGridObject
{
    /**
     * Kept only to be returned as this object's formatted object.
     */
    final FormattedGridObjectContainer gridContainer;

    /**
     * Chooses the cell kind by the object's runtime class; any other class trips the assertion
     * and, with assertions off, yields null, which getCell then returns as an empty cell.
     */
    private static IRCMGridCell createCell(RepeatingState owner, int groupRow, int groupColumn, FormattedReportObject object)
    {
        if (object instanceof FormattedOtherFieldObject)
            return createOtherCell(owner, groupRow, groupColumn, (FormattedOtherFieldObject) object);
        else if (object instanceof FormattedStringFieldObject)
            return createStringCell(owner, groupRow, groupColumn, (FormattedStringFieldObject) object);
        else
        {
            assert false;
            return null;
        }
    }

    private static StringFieldCell createStringCell(RepeatingState owner,int groupRow,int groupColumn,FormattedStringFieldObject object)
    {
        return new StringFieldCell(owner,groupRow,groupColumn,object);
    }

    private static FieldCellBase createOtherCell(RepeatingState owner,
                                                 int groupRow,int groupColumn,FormattedOtherFieldObject object)
    {
        // A special value gets no cell at all, so getCell returns null for that position.
        if (object.getCrystalValue() instanceof SpecialCrystalValue)
            return null;
        
        FieldCellBase result = null;
        ValueType type = object.getValueType();
        // Numeric types split into plain numbers and currency; a type matching none of the
        // branches leaves result null, which only the assertion below catches.
        if (type.isNumeric())
        {
            if (type.isNumber())
                result = new NumberField(owner, groupRow, groupColumn, object);
            else if (ValueType.currency == type)
                result = new CurrencyField(owner, groupRow, groupColumn, object);
        }
        else if (ValueType.string == type)
            result = new StringField(owner, groupRow, groupColumn, object);
        else if (ValueType.bool == type)
            result = new BooleanField(owner, groupRow, groupColumn, object);
        else if (type.isDateOrTime())
        {
            if (ValueType.date == type)
                result = new DateField(owner, groupRow, groupColumn, object);
            else if (ValueType.time == type)
                result = new TimeField(owner, groupRow, groupColumn, object);
            else if (ValueType.dateTime == type)
                result = new DateTimeField(owner, groupRow, groupColumn, object);
        }
        assert null != result;
        return result;
    }


    RepeatingState(RCMObjectContext ctx, FormattedGridObjectContainer gridContainer)
    {
        super(ctx);
        this.gridContainer  = gridContainer;
    }
    
    /**
     * The formatted grid laid out by this table; nearly every method here reads its counts, groups
     * and label settings, so it must be available before any of them run.
     */
    abstract FormattedGridObject getGridObject();

    abstract FormattedGridGroup getRowGroup(int groupRowIndex);

    abstract FormattedGridGroup getColumnGroup(int groupColumnIndex);

    /**
     * Number of table rows one group row spans; toGroupRow and getRepeatIndex divide by it, so it
     * must be at least 1.
     */
    abstract int  getRowStep();

    abstract int  getColumnStep();

    /**
     * getRepeatIndex checks this before isRowRepeating, so if both axes report repeating, only the
     * column offset picks the repeated object.
     */
    abstract boolean isColumnRepeating();

    abstract boolean isRowRepeating();
    
    // RowsBeforeGroups returns the # of rows which occur before the first row of groups.
    int getRowsBeforeGroups(){
    	
    	// Example: 3 column label rows with inline labels give 3 - 1 = 2 rows before the groups;
    	// without inline labels they give 3.
    	return getGridObject().getGridObject().getColumnLabelRowCount()
    	            - getRowHeaderOffset();
    }
    
    //this tells whether an offset is required for the rows due to the presence of the display headers
    int getRowHeaderOffset(){
    	return (getGridObject().getGridObject().isColumnLabelsInline() ? 1 : 0);
    }
    
    //ColumnsBeforeGroups returns the # of columns which occur before the first column of groups.
    int getColumnsBeforeGroups(){
    	
    	return getGridObject().getGridObject().getRowLabelColumnCount()
        	        - getColumnHeaderOffset();
    }
    
    //this tells whether an offset is required for the columns due to the presence of the display headers
    int getColumnHeaderOffset(){
    	return (getGridObject().getGridObject().isRowLabelsInline() ? 1 : 0);
    }
    
    // This is the total number of rows in the grid
    // This is #rows_before_groups + # of group rows *rowStep.
    @Override
    public int getNRows()
    {    	
        // Example: 2 rows before the groups, 4 group rows and a row step of 2 give 2 + 4 * 2 = 10
        // rows.
        return getRowsBeforeGroups()
             + getGridObject().getRowCount() * getRowStep();
    }

    
    // this is the total number of columns
    // this is #columns_before_groups + # of group columns*columnStep.
    @Override
    public int getNColumns()
    {
        return getColumnsBeforeGroups()
             + getGridObject().getColumnCount() * getColumnStep();
    }
    
    @Override
    public Color getBackgroundColour(int row,int column)
    {    
    	// Header rows and columns map to negative group indices, which become null groups here, so
    	// only the other axis's group or the grid's own background can supply the colour.
    	assert row >= 0 && column >= 0 && row < getNRows() && column < getNColumns();
        Color backgroundColour = null;
        int groupRow = toGroupRow(row);
        int groupColumn = toGroupColumn(column);
        
        FormattedGridGroup rowGroup    = (groupRow < 0) ? null : getRowGroup(groupRow);
        FormattedGridGroup columnGroup = (groupColumn < 0) ? null : getColumnGroup(groupColumn);

        backgroundColour = resolveBackground(rowGroup,columnGroup);
        return backgroundColour;
    }
    
    // the column group's colour is tried first, unless only the row group is a grand total
    private Color resolveBackground(FormattedGridGroup rowGroup,FormattedGridGroup columnGroup)
    {
    	Color backgroundColour = null;
        // lessPrimitive is tried first and morePrimitive is the fallback; by default that puts the
        // column group ahead of the row group.
        FormattedGridGroup morePrimitive = rowGroup;
        FormattedGridGroup lessPrimitive = columnGroup;
        
        // The swap needs both groups present and only the row group a grand total; each group's
        // colour is its getBorderColor value, and null means it offers none.
        if ((null != rowGroup) && rowGroup.isGrandTotal() && (null != columnGroup)
               && !columnGroup.isGrandTotal()) {
        	morePrimitive = columnGroup;
            lessPrimitive = rowGroup;
        }
        
        if (null != lessPrimitive) {
            backgroundColour = lessPrimitive.getBorderColor();
            if (null != backgroundColour) {
               return backgroundColour;
            }
        }
        if (null != morePrimitive) {
             backgroundColour = morePrimitive.getBorderColor();
             if (null != backgroundColour) {
                return backgroundColour;
            }
        }
        // Reached when neither group gives a colour, including a header corner where both groups
        // are null.
        return getBackgroundColour();
    }
    
    // returns the group index corresponding to row
    private int toGroupRow(int row){
    	// Header rows give negative indices from -getRowsBeforeGroups() up to -1, which callers
    	// use to tell headers from body rows; body rows are divided by the step. Example: 2 rows
    	// before the groups and a step of 3 map row 0 to -2 and row 7 to (7 - 2) / 3 = 1.
    	int groupRow = isInRowHeader(row)
        					? row - getRowsBeforeGroups()
        					: (( row - getRowsBeforeGroups()) / getRowStep());
        return groupRow;
    }
    
    // returns the group index corresponding to column
    private int toGroupColumn(int column){
    	// Same rule as toGroupRow on the column axis: header columns go negative, body columns are
    	// divided by the column step.
    	int groupColumn = isInColumnHeader(column)
							? column - getColumnsBeforeGroups()
							: (( column - getColumnsBeforeGroups()) / getColumnStep());
    	return 	groupColumn;
    }
    
    private boolean isInColumnHeader(int column)
    {
    	return  column < getColumnsBeforeGroups();
    }

    private boolean isInRowHeader(int row)
    {
    	return  row < getRowsBeforeGroups();
    }
    
    // returns the row index corresponding to groupRow
    int toRowIndex(int groupRow)
    {
        int nGroupRows = getGridObject().getGridObject().getRowLabelStart();
   
        // Label rows come in the labels' numbering, where the first getRowLabelStart() rows
        // are headers, one more than the grid has when the grand total's level takes a label row.
        // Rows at or past that count map onto the first row of their group block; the
        // header rows shift up by one when there is that one more, so label rows 0 and 1 both
        // land on row 0. Example: 3 header rows, header shown, rowStep 2: rowsBefore is 2, so
        // definition row 3 gives 2, row 5 gives 2 + 2*2 = 6, and row 1 gives 0.
        return groupRow >= nGroupRows
                ? getRowsBeforeGroups()
                    + (groupRow - nGroupRows) * getRowStep()
                : (nGroupRows > getRowsBeforeGroups() && groupRow > 0
                        ? (groupRow - 1)
                        : groupRow);
    }

    // returns the column index corresponding to groupColumn.
    int toColumnIndex(int groupColumn)
    {
        // Mirrors toRowIndex on the column axis. Example: a column label start of 3, 2 columns
        // before the groups and a step of 3: definition column 5 gives 2 + (5 - 3) * 3 = 8, and
        // column 2 gives 1 because 3 exceeds 2.
        int nGroupColumns = getGridObject().getGridObject().getColumnLabelStart();
        
        return groupColumn >= nGroupColumns
                ? getColumnsBeforeGroups()
                + (groupColumn - nGroupColumns) * getColumnStep()
                : nGroupColumns > getColumnsBeforeGroups() && groupColumn>0
                    ? groupColumn -1 : groupColumn;
    }

    // returns the label which occurs on the given row and column
    // if no label for the given row,column, return null
    FormattedGridObjectLabel findLabel(int row,int column)
    {
        // Point compares by value, so a freshly built key finds the stored entry; labelMap must
        // already exist, as getLabelAt ensures, or this throws a NullPointerException.
        return labelMap.get(new Point(row,column));
    }
    
    // a null label removes any label at this row & column
    void putLabel(int row,int column,FormattedGridObjectLabel label)
    {
    	// Needs labelMap to exist, like findLabel; a later buildLabelMap call replaces the map and
    	// drops anything put here.
    	if (null == label)
    		labelMap.remove(new Point(row,column));
    	else
    		labelMap.put(new Point(row,column),label);
    }

    // The grid's labels keyed by (row, column) in this object's row and column indices.
    // Built on first use.
    Map<Point,FormattedGridObjectLabel> labelMap = null;
    
    void buildLabelMap(){
    	// A new map on every call, so rebuilding discards all earlier entries.
    	labelMap = new HashMap<Point,FormattedGridObjectLabel>();
    	GridObject rawGridObject = getGridObject().getGridObject();
    	boolean isRowFooterEmpty = rawGridObject.isRowFooterEmpty();
        boolean isColumnFooterEmpty = rawGridObject.isColumnFooterEmpty();
    	// Labels are placed in label numbering first and converted to table indices through
    	// toRowIndex and toColumnIndex.
    	int nHeaders = getGridObject().getLabelCount();
    	
    	//for the number of headers (labels)
    	for(int k=0;k<nHeaders;k++){
    		//get the actual header
    		FormattedGridObjectLabel label = getGridObject().getLabel(k);
    		//labels without content are skipped
    		if (null != label.getObject()){
	    		boolean isTopOrLeft = label.isRowLabel();
	    		
	    		// A row label uses its last label row when the row footer is not empty and its
	    		// first row otherwise; every other label uses its first row. Columns follow the
	    		// reverse rule: a non-row label uses its last column when the column footer is not
	    		// empty.
	    		int rowIndex = toRowIndex( (isRowFooterEmpty || !isTopOrLeft) ? label.getStartX() : label.getEndX());
	    		int columnIndex = toColumnIndex( (isColumnFooterEmpty || isTopOrLeft) ? label.getStartY() : label.getEndY());
	    		// Two labels landing on the same position leave only the later one, since the map
	    		// replaces the earlier entry.
	    		putLabel(rowIndex, columnIndex, label);
    		}
    	}
    	
    }

    private FormattedGridObjectLabel getLabelAt(int row,int column)
    {
        // The map is built once and then kept, so labels changed after the first lookup are not
        // seen here.
        if (null == labelMap)
          buildLabelMap();
    
        return findLabel(row,column);
    }
    
    // index of the repeated object within a group cell
    private int getRepeatIndex(int row,int column){
    	
    	//for columns
    	if (isColumnRepeating())
    		return (column - getColumnsBeforeGroups()) % getColumnStep();
    	
    	//for rows
    	if (isRowRepeating())
    		return (row - getRowsBeforeGroups()) % getRowStep();
    	
    	// Neither axis repeats, so every position in a group cell shows its first child.
    	return 0;
    }
    
    // returns the report object shown at the given row + column
    private FormattedReportObject getReportObjectAt(int row,int column){
    	// The group cell's child is chosen by getRepeatIndex. Example: 1 column before the groups,
    	// a column step of 3 and column repeating: column 5 gives group column (5 - 1) / 3 = 1 and
    	// child (5 - 1) % 3 = 1.
    	int groupRow = toGroupRow(row);
    	int groupColumn = toGroupColumn(column);
    	// Only meaningful for body positions; a header row gives a negative group index.
    	FormattedGridGroup rowGroup = getRowGroup(groupRow);
    	// The cast assumes each child of a group cell is a report object.
    	return (FormattedReportObject)rowGroup.getCell(groupColumn).getChild(getRepeatIndex(row,column));
    }
    
    /**
     * Returns the cell at the given row and column. Header cells are labels, or null where there is none.
     */
    @Override
    public IRCMGridCell getCell(int row,int column)
    {
    	
    	assert	row >= 0 && column >= 0 && 
    					row < getNRows() && column < getNColumns();
    	// A position is a header if either its row or its column lies before the groups.
    	boolean  isColumnHeader = isInColumnHeader(column);
    	boolean  isRowHeader = isInRowHeader(row);
    	int groupRow = toGroupRow(row);
    	int groupColumn = toGroupColumn(column);
    	
    	// Body cells are created anew on each call and can be null, for example when the value is
    	// special.
    	if (!isColumnHeader && !isRowHeader)
    	{    		
    		return createCell(this,groupRow,groupColumn,getReportObjectAt(row, column));
    	}    	
    	// else we are in labels or blanks in the grid
        FormattedGridObjectLabel label = getLabelAt(row,column);
        // Header positions without a label, such as blanks in the corner, have no cell.
        if ( null == label) return null;    	    	
    	
    	// A header-row position takes the column group at its column, and a header-column position
    	// takes the row group at its row; a corner position counts as a header row.
    	FormattedGridGroup group = isRowHeader
    								? getColumnGroup(
    										groupColumn)
    								: getRowGroup(groupRow);
    	return new LabelCell(this, group, label);
    }

    /**
     * Returns the height of the row passed in, or -1 if a header row holds no label.
     */
    @Override
    public int getRowHeight(int row)
    {
        assert 0 <= row && row < getNRows();
        // For a body row, the height is the height of the report object in the first body column
        // plus the row group's getOuterWidth value.
        int groupRow = toGroupRow(row);
        //if we are not in the row header then grab one of the sections (say the first?)
        if ( groupRow >= 0){
        	//WARNING: this assumes that all sections have the same height
        	// otherwise we are in trouble.
        	return getReportObjectAt(row,getColumnsBeforeGroups()).getHeight()
        					+ getRowGroup(groupRow).getOuterWidth();
        }
    
        // otherwise we are in the row header: take a label spanning one row (or a
        // non-repeating one when the headers are offset), else the first label found.
        
        FormattedGridObjectLabel largestLabel = null;
        FormattedGridObjectLabel label2 = null;
        for(int k=0 ; k< getNColumns();k++){
        	
        	if (null !=
        		(label2 = getLabelAt(row,k))){
        		
        		// A label whose first and last rows are equal spans only this row, so its height
        		// is the row's height. With inline header rows, any label whose group is not void
        		// also qualifies.
        		if (  ((label2.getEndX() - label2.getStartX()) + 1 == 1) ||
        			     (  (getRowHeaderOffset() != 0)  && !label2.getGridGroup(getGridObject().getGridObject()).isVoid()))
        		{
        			return label2.getHeight();
        		}
        		else if (null == largestLabel){
        			largestLabel = label2;
        		}
        	}
        }
        // -1 tells the caller that no label covers this header row.
        return (null != largestLabel) ? largestLabel.getHeight() : -1;
    }
    
    /**
     * Returns the width of the column passed in. Similar to getRowHeight
     */    
    @Override
    public int getColumnWidth(int column)
    {
        assert 0 <= column && column < getNColumns();
        // For a body column, the width is the width of the report object in the first body row
        // plus the column group's getOuterHeight value.
        int groupColumn = toGroupColumn(column);
        //if we are not in the column header then grab one section's column width
        if ( groupColumn >= 0){
        	//WARNING: this assumes that all sections have the same column width
        	// otherwise we are in trouble.
        	return getReportObjectAt(getRowsBeforeGroups(),column).getWidth() + getColumnGroup(groupColumn).getOuterHeight();
        }
        // otherwise we are in the column header: take a label spanning one column (or a
        // non-repeating one when the headers are offset), else the first label found.
        
        FormattedGridObjectLabel largestLabel = null;
        FormattedGridObjectLabel label2 = null;
        for(int k=0 ; k< getNRows();k++){
        	//check if label2 is not null for this lookup
        	if (  null != 
        			(label2 = getLabelAt(k,column))){
        		// A label whose first and last columns are equal spans only this column; with
        		// inline header columns, any label whose group is not void also qualifies.
        		if (  ((label2.getEndY() - label2.getStartY()) + 1 == 1)  ||
        			      ((getColumnHeaderOffset() != 0)  && !label2.getGridGroup(getGridObject().getGridObject()).isVoid() ))
        		{
        			return label2.getWidth();
        		}
        		else if (null == largestLabel){
        			largestLabel = label2;
        		}
        	}
        }
        if (null != largestLabel)
        	return largestLabel.getWidth();
        // Reached only when no label covers this header column; with assertions off the caller
        // gets -1.
        assert false;
        return -1;
    }
    
    @Override
    IFormattedObject getFormattedObject()
    {
        return gridContainer;
    }
    
    @Override
    public boolean suppressed()
    {
        // The grid is hidden if the base says so or if its formatted grid is suppressed at format
        // time.
        return super.suppressed() || getGridObject().isSuppressed();
    }
    
    @Override
    public boolean suppressedByDesign()
    {
        // Design-time suppression comes from the grid definition's object properties rather than
        // the formatted grid.
        return super.suppressedByDesign() || getGridObject().getGridObject().getObjectProperties().isSuppressed();
    }
    
    @Override
    public boolean hasSuppressionFormula()
    {
        // A suppression formula on the grid counts only when it holds code.
        FormatFormulaFieldDefinition formula =
            getGridObject().getGridObject().getObjectProperties().getSuppressFormula();
        return super.hasSuppressionFormula()
            || !FormulaFieldDefinition.isNullOrNoCode(formula);
    }

    /**
     * Shared base for the typed field cells. It records the row and column groups of its position
     * at construction and falls back to the owning grid for background, adornments and hyperlink.
     */
    private static abstract class FieldCellBase extends RCMField implements IRCMGridCell
    {
        private final FormattedGridGroup rowGroup;
        private final FormattedGridGroup columnGroup;
        private final RepeatingState owner;
        
        private FieldCellBase(RepeatingState owner,int groupRow,int groupColumn,FormattedOtherFieldObject object,ValueType expectedValueType)
        {
            super(owner.getSection(), object, expectedValueType);
            this.owner = owner;
            // groupRow and groupColumn must be body indices, since they are handed straight to
            // getRow and getColumn.
            this.rowGroup       = owner.getGridObject().getRow(groupRow);
            this.columnGroup    = owner.getGridObject().getColumn(groupColumn);
        }

        @Override
        public boolean isGrandTotal()
        {
            // A cell is a grand total when either its row or its column group is one.
            return columnGroup.isGrandTotal()
                 || rowGroup.isGrandTotal();
        }
        
        @Override
        public int getGroupLevel(){
            // Body cells report no group level.
            return -1;
        }
        
        @Override
        public Color getDisplayedBackgroundColour()
        {
            Color clr = getBackgroundColour();
            // With no colour of its own, the cell takes the same group-based colour the grid
            // reports for its position.
            return null != clr ? clr : owner.resolveBackground(rowGroup, columnGroup);
        }
        
        @Override
        public IAdornments getAdornments()
        {
            IAdornments adornments = super.getAdornments();
            // The owning grid's adornments apply when the field has none of its own.
            return null != adornments ? adornments : owner.getAdornments();
        }
        
        @Override
        public String getHyperlink()
        {
            String hyperlink = super.getHyperlink();
            // An empty hyperlink means none, so the grid's is used; super.getHyperlink must not
            // return null here.
            return 0 != hyperlink.length() ? hyperlink : owner.getHyperlink();
        }

        @Override
        public String getValueString()
        {
            // String values return their raw text; other types go through the base class's value
            // formatting.
            if (ValueType.string == getFieldValue().getValueType())
                return ((StringValue)getFieldValue()).getString();
            else
                return super.getValueString();
        }        
    }

    /**
     * Cell for a string field object, with the same group and fallback rules as FieldCellBase but
     * built on formatted text content.
     */
    private static final class StringFieldCell extends FormattedTextContent implements IRCMGridCell
    {
        private final FormattedGridGroup rowGroup;
        private final FormattedGridGroup columnGroup;
        private final RepeatingState owner;

        private StringFieldCell(RepeatingState owner,int groupRow,int groupColumn,FormattedStringFieldObject object)
        {
            super(owner.getSection(), object);
            this.owner = owner;
            this.rowGroup       = owner.getGridObject().getRow(groupRow);
            this.columnGroup    = owner.getGridObject().getColumn(groupColumn);
        }

        @Override
        public boolean isGrandTotal()
        {
            return columnGroup.isGrandTotal()
                 || rowGroup.isGrandTotal();
        }
        
        @Override
        public boolean isSimpleContent()
        {
            // This cell always reports itself as simple content.
            return true;
        }

        @Override
        public int getGroupLevel(){
            return -1;
        }

        @Override
        public Color getDisplayedBackgroundColour()
        {
            Color clr = getBackgroundColour();
            return null != clr ? clr : owner.resolveBackground(rowGroup, columnGroup);
        }
        
        @Override
        public IAdornments getAdornments()
        {
            IAdornments adornments = super.getAdornments();
            return null != adornments ? adornments : owner.getAdornments();
        }
        
        @Override
        public String getHyperlink()
        {
            String hyperlink = super.getHyperlink();
            return 0 != hyperlink.length() ? hyperlink : owner.getHyperlink();
        }
    }
    
    private static final class DateTimeField extends FieldCellBase implements IRCMDateTimeField
    {
        /**
         * A second, typed formatter over the same section and object answers the date and time
         * parts, while the base class handles the shared field behaviour.
         */
        private final RCMDateTimeField dateTimeFormatter;

        private DateTimeField(RepeatingState owner,int groupRow,int groupColumn,FormattedOtherFieldObject object)
        {
            super(owner,groupRow, groupColumn, object, ValueType.dateTime);
            this.dateTimeFormatter = new RCMDateTimeField(getSection(), object);
        }

        @Override
        public int getDay()
        {
            return dateTimeFormatter.getDay();
        }

        @Override
        public int getHours()
        {
            return dateTimeFormatter.getHours();
        }

        @Override
        public int getMinutes()
        {
            return dateTimeFormatter.getMinutes();
        }
        
        @Override
        public int getMonth()
        {
            return dateTimeFormatter.getMonth();
        }

        @Override
        public long getNanoseconds()
        {
            return dateTimeFormatter.getNanoseconds();
        }

        @Override
        public int getSeconds()
        {
            return dateTimeFormatter.getSeconds();
        }

        @Override
        public int getYear()
        {
            return dateTimeFormatter.getYear();
        }

        @Override
        public IDateTimeFormat dateTimeProperties()
        {
            return dateTimeFormatter.dateTimeProperties();
        }

        @Override
        public IDateFormat dateProperties()
        {
            return dateTimeFormatter.dateProperties();
        }

        @Override
        public ITimeFormat timeProperties()
        {
            return dateTimeFormatter.timeProperties();
        }
        
        @Override
        public double getOleDate() { return dateTimeFormatter.getOleDate();}
    }

    private static final class TimeField extends FieldCellBase implements IRCMTimeField
    {
        /**
         * Answers the time parts and format for this cell, built over the same object as the base
         * field.
         */
        private final RCMTimeField timeFormatter;

        private TimeField(RepeatingState owner,int groupRow,int groupColumn,FormattedOtherFieldObject object)
        {
            super(owner,groupRow, groupColumn, object, ValueType.time);
            this.timeFormatter = new RCMTimeField(getSection(), object);
        }

        @Override
        public int getHours()
        {
            return timeFormatter.getHours();
        }

        @Override
        public int getMinutes()
        {
            return timeFormatter.getMinutes();
        }

        @Override
        public long getNanoseconds()
        {
            return timeFormatter.getNanoseconds();
        }

        @Override
        public int getSeconds()
        {
            return timeFormatter.getSeconds();
        }

        @Override
        public double getOleDate() { return timeFormatter.getOleDate();}

        @Override
        public ITimeFormat timeProperties()
        {
            return timeFormatter.timeProperties();
        }
    }

    private static final class DateField extends FieldCellBase implements IRCMDateField
    {
        /**
         * Answers the date parts and format for this cell, built over the same object as the base
         * field.
         */
        private final RCMDateField dateFormatter;

        private DateField(RepeatingState owner,int groupRow,int groupColumn,FormattedOtherFieldObject object)
        {
            super(owner,groupRow, groupColumn, object, ValueType.date);
            this.dateFormatter = new RCMDateField(getSection(), object);
        }

        @Override
        public int getDay()
        {
            return dateFormatter.getDay();
        }

        @Override
        public int getMonth()
        {
            return dateFormatter.getMonth();
        }

        @Override
        public int getYear()
        {
            return dateFormatter.getYear();
        }

        @Override
        public double getOleDate() { return dateFormatter.getOleDate();}

        @Override
        public IDateFormat dateProperties()
        {
            return dateFormatter.dateProperties();
        }
    }

    private static final class BooleanField extends FieldCellBase implements IRCMBooleanField
    {
        /**
         * Answers the boolean value and its format for this cell.
         */
        private final RCMBooleanField booleanFormatter;

        private BooleanField(RepeatingState owner,int groupRow,int groupColumn,FormattedOtherFieldObject object)
        {
            super(owner,groupRow, groupColumn, object, ValueType.bool);
            this.booleanFormatter = new RCMBooleanField(getSection(), object);
        }

        @Override
        public boolean getValue()
        {
            return booleanFormatter.getValue();
        }

        @Override
        public IBooleanFormat booleanProperties()
        {
            return booleanFormatter.booleanProperties();
        }
    }

    private static final class CurrencyField extends FieldCellBase implements IRCMCurrencyField
    {
        /**
         * Answers the currency value and its numeric format for this cell.
         */
        private final RCMCurrencyField currencyFormatter;

        private CurrencyField(RepeatingState owner,int groupRow,int groupColumn,FormattedOtherFieldObject object)
        {
            super(owner,groupRow, groupColumn, object, ValueType.currency);
            this.currencyFormatter = new RCMCurrencyField(getSection(), object);
        }

        @Override
        public double getValue()
        {
            return currencyFormatter.getValue();
        }

        @Override
        public INumericFormat numericProperties()
        {
            return currencyFormatter.numericProperties();
        }
    }

    private static final class NumberField extends FieldCellBase implements IRCMNumberField
    {
        private final RCMNumberField numberFormatter;

        private NumberField(RepeatingState owner, int groupRow, int groupColumn, FormattedOtherFieldObject object)
        {
            // No expected type is passed because several numeric types reach here; the assertion
            // limits them to numeric types other than currency.
            super(owner,groupRow, groupColumn, object, null);
            assert object.isNumericType() && object.getValueType() != ValueType.currency;
            this.numberFormatter = new RCMNumberField(getSection(), object);
        }

        @Override
        public double getValue()
        {
            return numberFormatter.getValue();
        }

        @Override
        public double getDecimalValue()
        {
            return numberFormatter.getDecimalValue();
        }

        @Override
        public long getLongValue()
        {
            return numberFormatter.getLongValue();
        }

        @Override
        public double getNumberValue()
        {
            return numberFormatter.getNumberValue();
        }

        @Override
        public boolean isSigned()
        {
            return numberFormatter.isSigned();
        }

        @Override
        public INumericFormat numericProperties()
        {
            return numberFormatter.numericProperties();
        }
    }

    private static final class StringField extends FieldCellBase implements IRCMStringField
    {
        private StringField(RepeatingState owner,int groupRow,int groupColumn,FormattedOtherFieldObject object)
        {
            super(owner,groupRow, groupColumn, object, ValueType.string);
        }

        @Override
        public IRCMFormattedTextContent getFormattedContent()
        {
            // A new content object is built on every call from the underlying field object.
            return new FormattedTextContent(getSection(), getFormattedOtherField());
        }
    }

    /**
     * Header cell wrapping a grid label. Its background and adornments fall back to the label's
     * own settings before the grid's, and its text content is built on first request and cached.
     */
    private final static class LabelCell extends RCMFormattedBase implements IRCMGridCell,IRCMTextObject
    {
    	private final FormattedGridObjectLabel label;
        private final FormattedGridGroup group;
        private final RepeatingState owner;
        private IRCMSimpleTextContent simpleContent;

    	private final class LabelTextContent implements IRCMSimpleTextContent
    	{
    		private final FormattedOtherFieldObject object;
    		private final String text;
    		
    		private LabelTextContent(FormattedOtherFieldObject object)
    		{
    			this.object = object;
    		    // The text is read once at construction: a missing value gives an empty string,
    		    // and a non-string value would fail the cast.
    		    CrystalValue txt = RCMField.unwrapValue(this.object.getNonSpecialValue());
    		    this.text = null == txt ? "" : ((StringValue)txt).getString();
    		}
    		
    		@Override
    		public String getValueString()
    		{
    			return this.text;
    		}
    		
    		@Override
    		public IFontInfo getFontInfo()
    		{
    			return object.getFontInfo();
    		}
    		
    		@Override
    		public AlignmentType getHorizontalAlignment()
    		{
    			return object.getAlignment();
    		}
    		
    		@Override
    		public AlignmentType getVerticalAlignment()
    		{
    			// Vertical alignment is fixed at the default rather than read from the object.
    			return AlignmentType.defaultAligned;
    		}
    		
    		@Override
    		public IStringFormat getSimpleTextProperties()
    		{
    			return object.getStringFormat();
    		}
    		
    		@Override
    		public String getFixedLeft(boolean after)
    		{
    			// Fixed left and right text map to the object's padded prefix and suffix, while
    			// getPrefix and getSuffix use the inner ones.
    			return object.getPaddedPrefix(after);
    		}
    		
    		@Override
    		public String getFixedRight(boolean after)
    		{
    			return object.getPaddedSuffix(after);
    		}
    		
    		@Override
    		public String getPrefix(boolean after)
    		{
    			return object.getPaddedInnerPrefix(after);
    		}
    		
    		@Override
    		public String getSuffix(boolean after)
    		{
    			return object.getPaddedInnerSuffix(after);
    		}
    	}
        
        private LabelCell(RepeatingState owner,FormattedGridGroup group,FormattedGridObjectLabel label)
        {
        	super(owner.getSection());
        	this.owner=owner;
            this.group=group;
            this.label=label;
            this.simpleContent = null;
        }

    	
        @Override
        public Color getDisplayedBackgroundColour()
        {
            // Unlike field cells, a label falls back to the label's own background and then the
            // grid's, never to group colours.
            Color clr = getBackgroundColour();
            if (null != clr) return clr;
            clr = label.getBackground();
            if (null != clr) return clr;
            return owner.getBackgroundColour();
        }
        
        @Override
        public IAdornments getAdornments()
        {
        	// The lookup order is the cell's own adornments, then the label's, then the grid's.
        	IAdornments o = super.getAdornments();
        	if (null != o ) return o;
        	o = label.getAdornmentProperties();
        	if (null != o ) return o;
        	return owner.getAdornments();
        }
        
        @Override
        public String getHyperlink()
        {
            String hyperlink = super.getHyperlink();
            // An empty hyperlink means none, so the grid's hyperlink is used instead.
            return 0 != hyperlink.length() ? hyperlink : owner.getHyperlink();
        }

        @Override
        public boolean isGrandTotal()
        {
            return group.isGrandTotal();
        }
        
        @Override
        public int getGroupLevel(){
            // The level comes from the label's group path, whereas field cells report -1.
            return label.getGroupPath().getGroupLevel();
        }

        @Override
        IFormattedObject getFormattedObject()
        {
            return label.getObject();
        }
        
        @Override
        public boolean isSimpleContent()
        {
            return true;
        }
        
        @Override
        public IRCMSimpleTextContent getSimpleContent() throws CrystalException
        {
        	// Built on the first call and reused afterwards.
        	if (null == simpleContent)
        	{
	        	IFormattedObject fmtObject = getFormattedObject();
	        	// A string-valued field label uses the lightweight LabelTextContent; anything else
	        	// is wrapped in an RCMTextObject, which requires the object to be a
	        	// FormattedReportObject.
	        	if (fmtObject instanceof FormattedOtherFieldObject &&
	        		((FormattedOtherFieldObject)fmtObject).getValueType() == ValueType.string)
	        	{
	       			this.simpleContent = new LabelTextContent((FormattedOtherFieldObject)fmtObject);
	        	}
	        	else
	        	{
	        		RCMTextObject textObject = new RCMTextObject(getSection(), (FormattedReportObject)fmtObject);
	        		this.simpleContent = textObject.getSimpleContent();
	        	}
        	}
        	return this.simpleContent;
        }
        
        @Override
        public IRCMFormattedTextContent getFormattedContent()
        {
        	// Labels offer only simple content, so callers must use getSimpleContent instead.
        	assert false;
        	throw new UnsupportedOperationException();
        }
    }
}
