/*
 * Lays out, resizes, stores and addresses a grid-shaped report object made of row groups, column
 * groups and the cells where they cross. Nearly all structural state lives in a
 * GridObjectDefinition and its GridStyle, and most accessors here simply forward to them, so a
 * definition must be present before any of them run. Layout runs in two steps. calculateSize sizes
 * every row and column, derives the row label width and column label height, and sets the total
 * size. calculatePosition then places rows, columns and their labels around the corner that those
 * label sizes define. Resize requests enter through adjustSize and adjustAll and end in a full
 * calculateSize when something changed, and the inner formula client sends grid-value lookups to
 * this object's own groups.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IContextNode;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.AdvancedFormulaFunction;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.NotFoundException;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFieldManager;
import com.priterio.reportformulacomponent.RFCGridObject;
import com.priterio.reportformulacomponent.RFCGroupNameFieldDefinition;
import com.priterio.reportformulacomponent.RFCSummaryFieldDefinition;
import com.priterio.reportformulacomponent.formulafunctions.hierarchy.GroupField;
import com.priterio.sdk.enums.SummaryOperation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class GridObject
extends ReportObject
implements IReportObjectContainer, RFCGridObject, IValueGridMetadata
{
	/**
	 * Width given to the first row's text label, and saved in the style as the row grand total
	 * width, when indented row labels are on, that row has no field label width, and no grand
	 * total width has been stored yet.
	 */
	public static final int DefaultTextLabelWidth = 1440;				// 1 inch default
	/**
	 * Outer gaps that setCellGaps(true) writes to every cell; getCellGaps compares the innermost
	 * cell's vertical gap against the vertical value.
	 */
	private static final int DefaultOuterGapVertical = 100;
	private static final int DefaultOuterGapHorizontal = 100;
	private static final int NoOuterGap = 0;
	/**
	 * Smallest height and width that enforceMinimumSize lets a rect keep;
	 * adjustGroupLabelWidthOrHeight also only applies label sizes strictly above these values.
	 */
	private static final int MinHeight = 60;
	private static final int MinWidth = 60; 
	static final int MaxNGridObjects = 255;

	public GridObject( Section aSection )
	{
		super( aSection );
	}

	public GridObject( Section aSection, ReportObjectProperties rop, AdornmentProperties ap )
	{
		super( aSection, rop, ap );
	}
	
	/**
	 * Grid objects supply no font or colour properties of their own, so callers of getFontColour
	 * must handle null here.
	 */
	@Override
	public FontColourProperties getFontColour()
	{
		return null;
	}
	
	/**
	 * Returns a fixed record tag of zero; nothing in this class derives it from the object's
	 * state.
	 */
	int getRecordTagValue()
	{
		return 0x00;
	}
	
	@Override
	protected abstract String getBaseName();
	@Override
	protected abstract int getSerialNumberID();
	/**
	 * Typed hit-test codes. Each int constant from -1 to 10 has one shared instance, so instances
	 * obtained from fromInt for a known code can be compared by identity.
	 */
	public static final class CursorHit {

	    // cursor hit-test values 
		public static final int _nothing = -1;
		public static final int _bottomBorder = 0;
		public static final int _rightBorder = 1;
		public static final int _bottomRightCorner = 2;
		public static final int _row = 3;
		public static final int _cell = 4;
		public static final int _column = 5;
		public static final int _rowLabel = 6;
		public static final int _field = 7;
		public static final int _columnLabel = 8;
		public static final int _sectHead = 9;
		public static final int _objInSectHead = 10;
		
		public static final CursorHit nothing = new CursorHit(_nothing);
		public static final CursorHit bottomBorder = new CursorHit(_bottomBorder);
		public static final CursorHit rightBorder = new CursorHit(_rightBorder);
		public static final CursorHit bottomRightCorner = new CursorHit(_bottomRightCorner);
		public static final CursorHit row = new CursorHit(_row);
		public static final CursorHit cell = new CursorHit(_cell);
		public static final CursorHit column = new CursorHit(_column);
		public static final CursorHit rowLabel = new CursorHit(_rowLabel);
		public static final CursorHit field = new CursorHit(_field);
		public static final CursorHit columnLabel = new CursorHit(_columnLabel);
		public static final CursorHit sectHead = new CursorHit(_sectHead);
		public static final CursorHit objInSectHead = new CursorHit(_objInSectHead);

		/**
		 * Maps a code to its shared instance. An unknown code fires the assert helper and, if
		 * execution goes on, yields a new instance that matches no constant by identity; for
		 * example, fromInt(11) prints as "?".
		 */
		public static CursorHit fromInt (int i) {
			switch (i) {
			case _nothing: return nothing;
			case _bottomBorder: return bottomBorder;
			case _rightBorder: return rightBorder;
			case _bottomRightCorner: return bottomRightCorner;
			case _row: return row;
			case _cell: return cell;
			case _column: return column;
			case _rowLabel: return rowLabel;
			case _field: return field;
			case _columnLabel: return columnLabel;
			case _sectHead : return sectHead;
			case _objInSectHead : return objInSectHead;
			default: CrystalAssert.ASSERT(false);
			return new CursorHit(i); 
			}
		}

		/**
		 * True for the contiguous range from _nothing to _objInSectHead (-1 through 10), which are
		 * exactly the codes fromInt and toString recognise.
		 */
		public static boolean isValidValue(int i) {
			return  i>=_nothing && i<=_objInSectHead;
		}
		
		public int value () {
			return this.intVal;
		}

		@Override
		public String toString () {
			switch (this.intVal) {
			case _nothing: return "nothing";
			case _bottomBorder: return "bottomBorder";
			case _rightBorder: return "rightBorder";
			case _bottomRightCorner: return "bottomRightCorner";
			case _row: return "row";
			case _cell: return "cell";
			case _column: return "column";
			case _rowLabel: return "rowLabel";
			case _field: return "field";
			case _columnLabel: return "columnLabel";
			case _sectHead: return "sectHead"; 
			case _objInSectHead : return "objInSectHead";
			default: return "?";
			}
		}
		
		private final int intVal;
		/**
		 * Private, so the only instances are the shared constants and the fallback created in
		 * fromInt.
		 */
		private CursorHit (final int intVal) {
			this.intVal = intVal;
		}
	}

	/**
	 * Given a rect, returns a possibly bigger rect to ensure that it is at least MinHeight tall
	 * and MinWidth wide
	 */
	static TwipRect enforceMinimumSize(TwipRect rect)
	{
	    // Height is fixed before width, and each step keeps the left and top edges, moving only
	    // the far edge outward. Example: a rect of 0,0,40,30 becomes 0,0,60,60. A rect that is
	    // already large enough comes back as the same object.
	    TwipRect result;
	    
	    result = rect;
	    
	    // Enforce Minimum size
	    result = enforceMinimumHeight(result);
	    result = enforceMinimumWidth(result);
	    
	    return result;
	}
	private static TwipRect enforceMinimumHeight(TwipRect rect)
	{
	    TwipRect result;
	    
	    result = rect;
		// Only the bottom edge moves, to top plus MinHeight; a rect spanning 100 to 130 vertically
		// becomes 100 to 160.
		if (result.getHeight()<MinHeight)
		{
			result = new TwipRect(result.left, result.top, result.right, result.top + MinHeight);
		}
		return result;
	}
	private static TwipRect enforceMinimumWidth(TwipRect rect)
	{
	    TwipRect result;
	    
	    result = rect;
		// Only the right edge moves, to left plus MinWidth; the top and bottom are left as they
		// are.
		if (result.getWidth()<MinWidth)
		{
			result = new TwipRect(result.left, result.top, result.left + MinWidth, result.bottom);
		}
		return result;
	}
	
	//
	// members
	//
	protected short gridID = 0;
	/**
	 * Object position recorded by the last calculatePosition call; both archive formats write it
	 * out and read it back.
	 */
	protected TwipPoint oldPosition = TwipPoint.ZERO_POSITION;
	/**
	 * Column label height and row label width in twips. calculateSize fills them,
	 * getCornerPosition reads them as the offset of the cell area, and the load paths restore them
	 * without recomputing.
	 */
	protected int lHeight = 0;
	protected int lWidth = 0;
	
	/**
	 * Holds the rows, columns, cells, summaries and GridStyle, and almost every method
	 * dereferences it. This object owns it: replacing it through setDefinition disposes the
	 * previous one.
	 */
	protected GridObjectDefinition gridObjDef= null;	

	
    protected GridObject( Section aSection, GridObjectDefinition gridObjDef ) 
    {
        // Installs the definition directly rather than through setDefinition, so nothing is
        // disposed and the report's fields-in-use are not invalidated at construction.
        this( aSection );
        CrystalAssert.ASSERT( null != gridObjDef );
		this.gridObjDef = gridObjDef;
    }
    
    @Override
    public void dispose()
    {
        // Clearing the definition through setDefinition disposes it and invalidates the report's
        // fields-in-use before the base class tears down the rest. That call needs the report
        // definition still to be reachable at this point.
        setDefinition( null );
        super.dispose();
    }
    
    public GridObjectDefinition getDefinition()
    {
    	return gridObjDef;
    }
    
    void setDefinition( GridObjectDefinition value )
    {
    	// Assigning the same instance does nothing. Otherwise the new definition is installed
    	// before the old one is disposed. The report definition's fields-in-use are then
    	// invalidated, because the fields the grid uses come from its definition.
    	if ( value!=gridObjDef )
    	{
    	    GridObjectDefinition oldDef = gridObjDef;
    		gridObjDef = value;
    		if ( null!=oldDef ) {
    		    oldDef.dispose();
    		}
    		GridObject.this.getReportDefinition().invalidateFieldsInUse();

    	}
    }
    
    @Override
    void setSection( Section value )
	{
		// Returns early when the section is unchanged, so the loops over children run only on a
		// real move. Rows, columns and cells each receive the new section so that they agree with
		// the grid.
		if ( getSection()==value )
		{
			return;
		}
		super.setSection( value );
		for ( int i=0, I=gridObjDef.getNRows(); i<I; i++ )
		{
			gridObjDef.getNthRow( i ).setSection( value );
		}
		for ( int i=0, I=gridObjDef.getNColumns(); i<I; i++ )
		{
			gridObjDef.getNthColumn( i ).setSection( value );
		}
		for ( int i=0, I=gridObjDef.getNCells(); i<I; i++ )
		{
			gridObjDef.getNthCell( i ).setSection( value );
		}
	}

	public short getGridID()
	{
		return gridID;
	}
	
    void updateRowGroupNumbers()
    {
        gridObjDef.updateRowGroupNumbers();
    }
    void updateColumnGroupNumbers()
    {
        gridObjDef.updateColumnGroupNumbers();
    }

    void insertRow( int nIndex, GridRow oGridRow ) 
	{
	    gridObjDef.insertRow(nIndex, oGridRow, true);
	}
	
	/**
	 * Inserts a column at the specified index.
	 */
	void insertColumn( int nIndex, GridColumn oGridColumn ) 
	{
	    gridObjDef.insertColumn(nIndex, oGridColumn, true);
	}

	/**
	 * Returns the horizontal and vertical gap between the outer gap of two cells.
	 */
	int getVerticalCellGap( boolean bGap )
	{
		return ( bGap ) ? DefaultOuterGapVertical : NoOuterGap;
	}
	
	int getHorizontalCellGap( boolean bGap )
	{
		return ( bGap ) ? DefaultOuterGapHorizontal : NoOuterGap;
	}
	
	/**
	 * Returns the outer gap, if any, between two neighbouring cells' borders.
	 */
	public boolean getCellGaps()
	{
		// Only the innermost cell is checked, and only its vertical gap. The result is true when
		// there is no innermost cell or when that gap equals the default of 100, and false for any
		// other value.
		boolean gaps = true;
		
		GridCell oLastGridCell = gridObjDef.getInnermostCell();
		if ( oLastGridCell!=null )
		{
			if ( oLastGridCell.getVerticalGap()!=DefaultOuterGapVertical )
			{
				gaps = false;
			}
		}
		
		return gaps;
	}
	
	/**
	 * Sets the horizontal and vertical gaps between the outer gaps of cells.
	 */
	void setCellGaps( boolean bValue )
	{
		// Visits every row and column index pair and writes both gaps into the cell at that pair.
		// A row or column whose hasCells is false is skipped before getCell is asked for it.
		int nHorizontalGap, nVerticalGap;
		
		
		nHorizontalGap = getHorizontalCellGap( bValue );
		nVerticalGap   = getVerticalCellGap( bValue );
		int nRows = gridObjDef.getNRows();
		int nColumns = gridObjDef.getNColumns();
		for ( int nRowN=0; nRowN<nRows; ++nRowN )
		{
			GridRow oGridRow = gridObjDef.getNthRow(nRowN);
			assert oGridRow != null;

			if ( !oGridRow.hasCells() )
			{
				continue;
			}
			
			for ( int nColN=0; nColN<nColumns; ++nColN )
			{
				GridColumn oGridColumn = gridObjDef.getNthColumn(nColN);				
				assert oGridColumn != null;

				if ( !oGridColumn.hasCells() )
				{
					continue;
				}
				GridCell oGridCell = gridObjDef.getCell(nRowN, nColN);
				assert oGridCell != null;

				oGridCell.setHorizontalGap( nHorizontalGap );
				oGridCell.setVerticalGap( nVerticalGap );
			}
		}
	}

	GridRow getInnermostRow()
	{
		return gridObjDef.getInnermostRow();
	}
	
	GridColumn getInnermostColumn()
	{
		return gridObjDef.getInnermostColumn();
	}
	
	GridCell getInnermostCell()
	{
		return gridObjDef.getInnermostCell();
	}


	// accessors
    /**
     * Given a row and column index, retrieves the relevent
     * GridCell
     * 
     * @param nRow The row (0 based) index of the grid cell
     * @param nColumn The column (0 based) index of the grid cell
     * @return GridCell corresponding to nRow, nColumn. Can be null
     */
    public GridCell getCell(int nRow, int nColumn)
    {
        return gridObjDef.getCell(nRow, nColumn);
    }
    

	// find any detail gridRow/gridColumn index values corresponding to a label area
	// index value. 
	int findColumnIndexInCells(GridColumn gridColumn)
	{
	    return gridObjDef.findColumnIndexInCells(gridColumn);
	}

	GridRow findRowByIndexInCells(int nRowIndex)
	{
		return gridObjDef.findRowByIndexInCells(nRowIndex);
	}

	
	GridColumn findColumnByIndexInCells(int nColumnIndex)
	{
		return gridObjDef.findColumnByIndexInCells(nColumnIndex);
	}
		
    
	void addRow( GridRow gridRow )
	{
		gridObjDef.addRow(gridRow, true);
	}


	void removeRow( int rowN )
	{
		gridObjDef.removeRow(rowN);
	}

	void addColumn( GridColumn gridColumn )
	{
		gridObjDef.addColumn(gridColumn, true);
	}

	void removeColumn( int colN )
	{
		gridObjDef.removeColumn(colN);
	}

	public int getNSummaries()
	{
        return gridObjDef.getNSummaries();
	}
	
	public FieldDefinition getNthSummaryField(int nFieldIndex)
	{
        return gridObjDef.getNthSummaryField(nFieldIndex);
	}
	
	/**
	 * Add a new summary to the Grid
	 * @param fd
	 */
	void addSummary(FieldDefinition fd)
	{
	    gridObjDef.addSummary(fd);
	}
	
	/**
	 * Remove a summary from the ReportObject
	 */
	void removeSummary(int index)
	{
	    gridObjDef.removeSummary(index);
	}
	
	int getIndentedRowInnerDimensionAreaWidth()
	{
        return gridObjDef.getIndentedRowInnerDimensionAreaWidth();
	}

	// row attributes
	void setRowColour( int rowN, Color colour )
	{
		// The index is checked only by the assert; with assertions off, an out-of-range row goes
		// straight to getNthRow.
		assert( rowN<gridObjDef.getNRows() );
		GridRow gridRow = gridObjDef.getNthRow(rowN);
		assert gridRow!=null;
		gridRow.setBackColour( colour );
	}
	
	
	Color getRowColour( int rowN )
	{
		assert( rowN<gridObjDef.getNRows() );
		GridRow gridRow = gridObjDef.getNthRow(rowN);
		assert gridRow!=null;
		return gridRow.getBackColour();
	}

	// column attributes
	void setColumnColour( int colN, Color colour )
	{
		assert( colN<gridObjDef.getNColumns() );
		GridColumn gridColumn = gridObjDef.getNthColumn(colN);
		assert gridColumn!=null;
		gridColumn.setBackColour( colour );
	}
	

	Color getColumnColour( int colN )
	{
		assert( colN<gridObjDef.getNColumns() );
		GridColumn gridColumn = gridObjDef.getNthColumn(colN);
		assert gridColumn!=null;
		return gridColumn.getBackColour();
	}

	
	//
	// group names
	//
	void setRowGroupAlias( int rowN, String groupAlias )
	{
		gridObjDef.setRowGroupAlias(rowN, groupAlias);
	}


	String getRowGroupAlias( int rowN )
	{
		return gridObjDef.getRowGroupAlias(rowN);
	}


	void setColumnGroupAlias( int colN, String groupAlias )
	{
		gridObjDef.setColumnGroupAlias(colN, groupAlias);
	}


	String getColumnGroupAlias( int colN )
	{
		return gridObjDef.getColumnGroupAlias(colN);
	}
	
	
	/**
	 *  @return the grouping field's ValueType	
	 */
	public ValueType getValueTypeOfContainingGridGroup(String groupName)
	{
        return gridObjDef.getValueTypeOfContainingGridGroup(groupName);
	}

	public FieldDefinition getGridGroupingField(String groupName)
	{
	    return gridObjDef.getGridGroupingFieldForFormula(groupName);
	}
	
    
    /**
     * A top level group area (number 0) returns 1
     * A second group area (number 1) returns 2
     * etc.
     *
     * any report area returns 0
     */
    public int getContainingGroupLevel()
    {
        // Requires the object to already sit in a section. Any area pair that is not a group pair
        // is treated as a report area and yields 0; for example, an object in the area of group
        // number 2 yields 3.
        Section oSection = getSection();
        assert( oSection != null );
        AreaPair oAreaPair = oSection.getAreaPair();
        assert( oAreaPair != null );
        
        // Report object in a group area
        if ( oAreaPair instanceof AreaPair.GroupAreaPair )
        {
            // add one, because group level ranges from 0 to n-1
            // inclusive.
            return ((AreaPair.GroupAreaPair)oAreaPair).getGroupN() + 1;
        }

        // report object in the report (any or all areas of report)
        assert( oAreaPair.isReportArea() );
        return 0;
    }
	
    // Grid access methods
	//=========================================================================
	

	List getGridRowList()
	{
        return gridObjDef.getGridRowList();
	}
	
	List getGridColumnList()
	{
        return gridObjDef.getGridColumnList();
	}
	
	public int getNRows()
	{
        return gridObjDef.getNRows();
	}
	
	public int getNColumns()
	{
        return gridObjDef.getNColumns();
	}
	
	int getNColumnCells()
	{
        return gridObjDef.getNColumnCells();
	}
	
	int getNRowCells()
	{
        return gridObjDef.getNRowCells();
	}
	
	public GridRow getNthRow(int rowNumber)
	{
        return gridObjDef.getNthRow(rowNumber);
	}
	
	public GridColumn getNthColumn(int columnNumber)
	{
        return gridObjDef.getNthColumn(columnNumber);
	}
	
	/**
     * @param isRow TRUE if the group is a row group, FALSE if not
     * @return the GridGroup of the specified type (either row or column) at the specified group level.
	 */
	public GridGroup getGroup(int groupLevel, boolean isRow) {
		// The level is used directly as the row or column index, so level 0 is the first row or
		// column.
		if (isRow)
			return getNthRow(groupLevel);
		else
			return getNthColumn(groupLevel);
	}

	/**
	 * @param isRow TRUE if the group is a row group, FALSE if not
	 * @return TRUE if there exists a group of the type (row/column) and group level specified.
	 * A negative <code>groupLevel</code> returns FALSE; if <code>groupLevel==0</code>, then it is
	 * always true. Otherwise the level must be below <code>getNRows()</code> or
	 * <code>getNColumns()</code>, depending on <code>isRow</code>.
	 */
	public boolean doesGroupExist(int groupLevel, boolean isRow) {
		// Example: with 3 rows, doesGroupExist(2, true) is true and doesGroupExist(3, true) is
		// false. With 0 rows, level 0 still reports true because that check comes before the count
		// check.
		if(groupLevel<0) {
			return false;
		}
		if(groupLevel==0) {
			return true;
		}
		if(isRow) {
			return groupLevel < getNRows();
		} else {
			return groupLevel < getNColumns();
		}
	}
	
	/**
	 * Row groups and rows are the same objects here: this count is the row count, and
	 * getNthRowGroup returns getNthRow; the column variants behave the same way.
	 */
	public int getNRowGroups()
	{
        return gridObjDef.getNRows();
	}
	
	public int getNColumnGroups()
	{
        return gridObjDef.getNColumns();
	}
	
	public GridRow getNthRowGroup(int rowGroupNumber)
	{
        return gridObjDef.getNthRow(rowGroupNumber);
	}
	
	public GridColumn getNthColumnGroup(int columnGroupNumber)
	{
        return gridObjDef.getNthColumn(columnGroupNumber);
	}
	
	int getNNonSuppressedRows()
	{
        return gridObjDef.getNNonSuppressedRows();
	}
	
	int getNNonSuppressedColumns()
	{
        return gridObjDef.getNNonSuppressedColumns();
	}
	
	boolean hasSummaryLabelRow()
	{
        return gridObjDef.hasSummaryLabelRow();
	}
	
	boolean hasSummaryLabelColumn()
	{
        return gridObjDef.hasSummaryLabelColumn();
	}

	// grid attributes
	public boolean getDrawCellGrid()
	{
		// Each grid style accessor below reads or writes the GridStyle held by the definition. The
		// asserts catch a missing style only when assertions are enabled.
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getDrawCellGrid();
	}
	
	
	void setDrawCellGrid(boolean bValue)
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setDrawCellGrid(bValue);
	}
	
	
	public boolean getDrawLabelGrid()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getDrawLabelGrid();
	}
	

	void setDrawLabelGrid( boolean bValue )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setDrawLabelGrid(bValue);
	}
	

	void setGridColour(Color colour)
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setGridColour(colour);
	}
	

	Color getGridColour()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getGridColour();
	}
	
	/**
	 * Returns the width of the row labels.
	 */
	public int getLabelWidth()
	{
		// Returns the value from the last calculateSize or load; reading it does not trigger a new
		// layout.
		return lWidth;
	}
	
	/**
	 * Returns the height of the column labels.
	 */
	int getLabelHeight()
	{
		return lHeight;
	}
	
	public abstract int getCompressedLabelWidth();
	public abstract int getCompressedLabelHeight();
	
    /**
     * Returns whether the row labels should be
     * repeated whenever there is a page break.
     *
     */
	public boolean getRepeatRowLabelsOnPageBreak()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getRepeatRowLabelsOnPageBreak();
	}
	

    /**
     * Sets whether the row labels should be
     * repeated whenever there is a page break.
     *
     */
	void setRepeatRowLabelsOnPageBreak( boolean b )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setRepeatRowLabelsOnPageBreak(b);
	}
	

    /**
     * Returns whether column segments should kept together and pushed to the 
     * next page when they won't fit. 
     *
     */
	public boolean getKeepColsTogetherOnPageBreak()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getKeepColsTogetherOnPageBreak();
	}
	
	
    /**
     * Sets whether columns segments should be kept together and pushed to the
     * next page when they won't fit.
     *
     */
	void setKeepColsTogetherOnPageBreak( boolean b )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setKeepColsTogetherOnPageBreak(b);
	}


    /**
     * Returns the state of the suppress empty rows property.
     */
	public boolean getSuppressEmptyRows()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getSuppressEmptyRows();
	}
	
	
    /**
     * Sets the state of the suppress empty rows property.
     */
	void setSuppressEmptyRows( boolean b )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setSuppressEmptyRows(b);
	}
	

    /**
     * Returns the state of the suppress empty columns property.
     */
	public boolean getSuppressEmptyCols()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getSuppressEmptyCols();
	}
	

    /**
     * Sets the state of the suppress empty columns property.
     */
	void setSuppressEmptyCols( boolean b )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setSuppressEmptyCols(b);
	}

	public boolean getSuppressRowGrandTotals() {
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getSuppressRowGrandTotals();
	}
	public boolean getSuppressColGrandTotals() {
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getSuppressColGrandTotals();
	}

	int getRowGrandTotalTextLabelWidth()
	{ 
	    return -1; 
	}
	void setRowGrandTotalTextLabelWidth( int n ) 
    {
    }
    
    /**
     * Sets whether the Row totals appear on the top or the bottom
     * of the Crosstab
     *
     */
    void setRowTotalsOnTop( boolean b )
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.setRowTotalsOnTop(b);
    }

    /**
     * Returns whether row totals are on the top or the bottom
     *
     */
    public boolean getRowTotalsOnTop()
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        return gridStyle.getRowTotalsOnTop();
    }

    /**
     * Sets whether the Column totals appear on the left or on the right
     * of the Crosstab
     */
    void setColTotalsOnLeft( boolean b )
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.setColTotalsOnLeft(b);
    }

    /**
     * Returns whether column totals are on the left or the right
     *
     */
    public boolean getColTotalsOnLeft()
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        return gridStyle.getColTotalsOnLeft();
    }
    

    /**
     * Sets whether the Row Labels appear indented or not
     */
    void setIndentRowLabels( boolean b )
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.setIndentRowLabels(b);
    }

    /**
     * Returns indentRowLabels
     */
    public boolean getIndentRowLabels()
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        return gridStyle.getIndentRowLabels();
    }

    /**
     * Sets whether the Column Labels appear indented or not
     */
    void setIndentColumnLabels( boolean b )
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.setIndentColumnLabels(b);
    }

    /**
     * Returns indentColumnLabels
     */
    public boolean getIndentColumnLabels()
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        return gridStyle.getIndentColumnLabels();
    }

    /**
     * Sets the amount of indentation for each row label
     */
    void setRowLabelIndentationAmount( int nInd )
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.setRowLabelIndentationAmount(nInd);
    }

    /**
     * Returns amount of indentation for each row label
     */
    public int getRowLabelIndentationAmount()
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        return gridStyle.getRowLabelIndentationAmount();
    }

    /**
     * Sets the amount of indentation for each column label
     */
    void setColLabelIndentationAmount( int nInd )
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.setColLabelIndentationAmount(nInd);
    }

    /**
     * Returns amount of indentation for each column label
     */
    public int getColLabelIndentationAmount()
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        return gridStyle.getColLabelIndentationAmount();
    }

    /**
     * @return the GridObjectFormattingOptions of this CrossTab.
     */
    public GridObjectFormattingOptions getGridObjectFormattingOptions() 
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        return gridStyle.getGridObjectFormattingOptions();
    }
    
    /**
     * Modifies all of the aspects of the GridObjectFormattingOptions
     * that are set in the passed in GridObjectFormattingOptions, but not those
     * that hasValue()==false.
     */
    void updateGridObjectFormattingOptions(GridObjectFormattingOptions sourceOptions) 
    {
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.getGridObjectFormattingOptions().update(sourceOptions);
    }
    
	List getDefaultObjFormatsInRow()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getDefaultObjFormatsInRow();
	}

	List getDefaultObjFormatsInColumn()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getDefaultObjFormatsInColumn();
	}

	List getDefaultObjFormatsInCell()
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		return gridStyle.getDefaultObjFormatsInCell();
	}

	void setDefaultObjFormatsInRow( List<TextandFieldLabelInGridFormat> defaultObjFormatsInRow )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setDefaultObjFormatsInRow(defaultObjFormatsInRow);
	}

	void setDefaultObjFormatsInColumn( List<TextandFieldLabelInGridFormat> defaultObjFormatsInColumn )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setDefaultObjFormatsInColumn(defaultObjFormatsInColumn);
	}

	void setDefaultObjFormatsInCell( List<ObjectInGridFormatOptions> defaultObjFormatsInCell )
	{
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		gridStyle.setDefaultObjFormatsInCell(defaultObjFormatsInCell);
	}

	// if found cell format who's applicable range includes the
	// specified cell, otherwise null.
	//
	ObjectInGridFormatOptions getCellFormatInGrid( GridCell oCell )
	{
		// Returns null at once when the style holds no cell formats. Otherwise the row and column
		// indices are found by equals scans over the definition; an index that is not found stays
		// -1 and is passed on unchanged. The short casts rely on fewer than 256 rows and columns,
		// which the asserts check.
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		List oFmtList = gridStyle.getDefaultObjFormatsInCell();
		// we can have 0 cell formats (?)
		if ( 0==oFmtList.size() )
		{
			return null;
		}
		GridRow oRow = oCell.getRow();
		assert( oRow != null );
		short sRow = -1;
		for ( int i=0, I=getNRows(); i<I; ++i )
		{
			if ( gridObjDef.getNthRow(i).equals( oRow ) )
			{
				sRow = (short)i;
				break;
			}
		}
		GridColumn oCol = oCell.getColumn();
		assert( oCol != null );
		short sCol = -1;
		for ( int i=0, I=getNColumns(); i<I; ++i )
		{
			if ( getNthColumn(i).equals( oCol ) )
			{
				sCol = (short)i;
				break;
			}
		}	
		assert sRow < 256;
		assert sCol < 256;	
		return ObjectInGridFormatOptions.GetObjFormatInCell(sRow, sCol, oFmtList);
	}

	void setSummaryFieldDefinition( FieldDefinition fieldDef, FieldObject field)
	{
	    gridObjDef.setSummaryFieldDefinition(fieldDef, field);
	}
	
	
	/**
	 * Sets the grid gap of each row and column: half the sum of the largest gaps
	 * between the full rect and the content rect of its labels and cell fields,
	 * top and bottom for rows, left and right for columns.
	 */
	protected void setGridGap()
	{
		// Rows look only at their labels' top and bottom margins and at the summary fields of the
		// cells they hold; columns look only at left and right margins. A group with no labels and
		// no cell fields gets a gap of 0.
		int nRows    = gridObjDef.getNRows();

		for ( int nRow=0; nRow<nRows; ++nRow )
		{
			int nTopGap    = 0;
			int nBottomGap = 0;

			GridRow oRow = gridObjDef.getNthRow(nRow);
			assert oRow != null;

			FieldObject fo = oRow.getFieldLabel();
			if ( null!=fo )
			{
				TwipRect oFullRect = fo.getFullRect();
				TwipRect oVisRect  = fo.getContentRect();

				nTopGap    = Math.max( nTopGap, ( oVisRect.top  - oFullRect.top ) );
				nBottomGap = Math.max( nBottomGap, ( oFullRect.bottom - oVisRect.bottom ) );
			}

			TextObject to = oRow.getTextLabel();
			if ( null!=to )
			{
				TwipRect oFullRect = to.getFullRect();
				TwipRect oVisRect  = to.getContentRect();

				nTopGap    = Math.max( nTopGap, ( oVisRect.top  - oFullRect.top ) );
				nBottomGap = Math.max( nBottomGap, ( oFullRect.bottom - oVisRect.bottom ) );
			}

			// cells
			
			int nCols = oRow.getNCells();

			// Cells are reached through the row itself, so every summary field of every cell in
			// this row counts toward its top and bottom gaps.
			for ( int nCol=0; nCol<nCols; ++nCol )
			{

			    GridCell oGridCell = oRow.getNthCell( nCol );
			    assert oGridCell != null;

			    int nSums = oGridCell.getNSummaries();
			    for ( int nSum=0; nSum<nSums; ++nSum )
			    {
			        FieldObject oFieldObject = oGridCell.getNthField( nSum );
			        assert oFieldObject != null;

			        TwipRect oFullRect = oFieldObject.getFullRect();
			        TwipRect oVisRect  = oFieldObject.getContentRect();

			        nTopGap    = Math.max( nTopGap, ( oVisRect.top  - oFullRect.top ) );
			        nBottomGap = Math.max( nBottomGap, ( oFullRect.bottom - oVisRect.bottom ) );
				}
			}

			// Example: a text label with 40 twips above its content and a cell field with 20 below
			// give a vertical grid gap of (40 + 20) / 2 = 30. Integer division drops an odd half.
			oRow.setGridVerticalGap( ( nTopGap + nBottomGap ) / 2 ); 
		}

		int nColumns = gridObjDef.getNColumns();

		for ( int nCol=0; nCol<nColumns; ++nCol )
		{
			int nLeftGap  = 0;
			int nRightGap = 0;

			GridColumn oCol = gridObjDef.getNthColumn(nCol);
			assert oCol != null;

			FieldObject fo = oCol.getFieldLabel();
			if ( ( fo==null ) == false )
			{
				TwipRect oFullRect = fo.getFullRect();
				TwipRect oVisRect  = fo.getContentRect();

				nLeftGap  = Math.max( nLeftGap, ( oVisRect.left - oFullRect.left ) );
				nRightGap = Math.max( nRightGap, ( oFullRect.right - oVisRect.right ) );
			}

			TextObject to = oCol.getTextLabel();
			if ( ( ( to==null ) == false ) )
			{
				TwipRect oFullRect = to.getFullRect();
				TwipRect oVisRect  = to.getContentRect();

				nLeftGap  = Math.max( nLeftGap, ( oVisRect.left - oFullRect.left ) );
				nRightGap = Math.max( nRightGap, ( oFullRect.right - oVisRect.right ) );
			}
			
			// cells
			int nCells = oCol.getNCells();
			for ( int nCell=0; nCell<nCells; ++nCell )
			{

			   GridCell oGridCell = oCol.getNthCell( nCell );
			   assert oGridCell != null;			

			   int nSums = oGridCell.getNSummaries();
			   for ( int nSum=0; nSum<nSums; ++nSum )
			   {
				FieldObject oFieldObject = oGridCell.getNthField( nSum );
				assert oFieldObject != null;

				TwipRect oFullRect = oFieldObject.getFullRect();
				TwipRect oVisRect  = oFieldObject.getContentRect();

				nLeftGap  = Math.max( nLeftGap, ( oVisRect.left - oFullRect.left ) );
				nRightGap = Math.max( nRightGap, ( oFullRect.right - oVisRect.right ) );
			   }

            }

			// The same averaging applies horizontally; a left gap of 50 and a right gap of 25 give
			// 37.
			oCol.setGridHorizontalGap( ( nLeftGap + nRightGap ) / 2 );
		}

	}


    /**
     * The position of the corner between the labels and the cells,
     * relative to the grid object.
     *
     * @return The interior position
     */
    TwipPoint getCornerPosition()
    {
        // Built from lWidth and lHeight, so it is current only after calculateSize.
        // calculatePosition adds it to the object position to find the top-left of the cell area.
        TwipPoint sz = new TwipPoint( lWidth, lHeight );
        return sz;
    }
    
    /**
     * Returns the size of the GridObject.
     */
    TwipSize getGridBodySize()
    {
        // Returns the whole object size, which calculateSize sets to the body plus the label width
        // and height.
        return getSize();
    }       
    
	@Override
	boolean containsObject( ReportObject oReportObject )
	{
		// Searches rows, then columns, then cells, stopping at the first one that reports the
		// object. The result is false when none does, including for an empty grid.
		for ( int i=0, I=gridObjDef.getNRows(); i<I; ++i )
		{
			GridRow oRow = gridObjDef.getNthRow(i);
			assert oRow != null;
			
			if ( oRow.containsObject( oReportObject ) )
			{
				return true;
			}
		}
		for ( int i=0, I=gridObjDef.getNColumns(); i<I; ++i )
		{
			GridColumn oCol = gridObjDef.getNthColumn(i);
			assert oCol != null;
			
			if ( oCol.containsObject( oReportObject ) )
			{
				return true;
			}
		}
		for ( int i=0, I=gridObjDef.getNCells(); i<I; ++i )
		{
			GridCell oCell = gridObjDef.getNthCell(i);
			assert oCell != null;
			
			if ( oCell.containsObject( oReportObject ) )
			{
				return true;
			}
		}

        return false;
	}

    /**
     * We redefine the effect of setting the content rect of an object.  We set
     * the position of the grid to be the content rect, and compute the size
     * based JUST on the contents of the grid.
     */
    @Override
    void setContentRect( TwipRect rectSourceIn )
    {
        // The base class stores the rect first. calculatePosition then uses the current lWidth,
        // lHeight and group sizes, and calculateSize recomputes the sizes afterwards.
        super.setContentRect( rectSourceIn );
        calculatePosition();
        calculateSize();
    }
    
    /**
     * Returns the minimum non-zero height of all rows in a spreadsheet or cross tab.
     */
    int getMinRowHeight() {
        // Rows of zero height are ignored. With no rows, or with every row at zero height,
        // Integer.MAX_VALUE comes back, so callers must treat that as having no height. Example:
        // heights of 0, 240 and 180 give 180.
        int rowHeight;
        int minHeight = Integer.MAX_VALUE;

        for ( int i=0, I=gridObjDef.getNRows(); i<I; ++i )
        {
            GridRow row = gridObjDef.getNthRow( i );
            assert( row != null );

            rowHeight = row.getSize().getHeight();
            if (minHeight > rowHeight && rowHeight != 0) {
                minHeight = rowHeight;
            }
        }

        return minHeight;
    }
    
    //
    // area sizing and childrens positioning
    //
    
    /**
     * Computes the size of the grid and of its row and column labels.
     */
    void calculateSize()
    {
        // A grid without rows or columns keeps its previous size and label sizes. Otherwise the
        // grid gaps are refreshed first so that row and column sizing sees them, then every row
        // and column sizes itself, and the label width and height are derived and added to the
        // body size.
        if ( gridObjDef.getNRows() == 0 || gridObjDef.getNColumns() == 0 )
        {
            return;
        }

        setGridGap();

        int cx, cy, gcx, gcy;

        GridRow oRow;
        GridColumn oCol;

        // Rows are sized before columns, and both use the grid gaps that setGridGap has just
        // written.
        for ( int i=0, I=gridObjDef.getNRows(); i<I; ++i )
        {
            oRow = gridObjDef.getNthRow( i );
            assert( oRow != null );
            oRow.calculateSize();
            
        }

        for ( int i=0, I=gridObjDef.getNColumns(); i<I; ++i )
        {
            oCol = gridObjDef.getNthColumn( i );
            assert oCol!=null;
            oCol.calculateSize();
        }

        // Body width comes from the last row's size and body height from the last column's size.
        // Each gets the matching outer border line added, which is zero when the cell grid is not
        // drawn.
        cy  = gridObjDef.getNthColumn( gridObjDef.getNColumns()-1 ).getSize().cy;
        cx  = gridObjDef.getNthRow( gridObjDef.getNRows()-1 ).getSize().cx;
        cx +=  getLineInGridObjectEffectiveWidth(LineInGridType.cellsRightBorder);
        cy +=  getLineInGridObjectEffectiveWidth(LineInGridType.cellsBottomBorder);
        size = new TwipSize( cx, cy );

        // Find the size of the label
        int nRows = gridObjDef.getNRows();
        assert nRows > 0;
        int nCols = gridObjDef.getNColumns();
        assert nCols > 0;
        gcx = 0;    // Label Width
        gcy = 0;    // Label Height
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;

        // For indented row labels, each row's label is pushed right by its level times the
        // indentation amount, and the label area is as wide as the widest pushed label. Example:
        // with an amount of 720, a 1000-wide label in row 1 and a 900-wide label in row 2 give
        // 1720 and 2340, so the area is 2340.
        if (gridStyle.getIndentRowLabels()) {
            int rowLabelIndentationAmount = gridStyle.getRowLabelIndentationAmount();
            int rowLabelWidth;          
            int indentedRowLabelWidth;
            int indentedRowLabelWidthMax = 0;
                for ( int i=0; i<gridObjDef.getNRows(); i++ )
                {
                    oRow = gridObjDef.getNthRow( i );
                    assert oRow != null;
                    rowLabelWidth = oRow.getFieldLabelWidth();
                    // A zero field label width is expected only for the first row of a cross tab,
                    // which carries a text label. Its width is the stored row grand total width
                    // plus twice each horizontal gap. If no width is stored yet, it is
                    // DefaultTextLabelWidth, which is then saved in the style for later passes.
                    if (rowLabelWidth==0) {
                        assert this instanceof CrossTabObject && i==0 && oRow.hasTextLabel(i);
                        if (gridStyle.getRowGrandTotalTextLabelWidth()>0) {
                            rowLabelWidth = gridStyle.getRowGrandTotalTextLabelWidth() + 2*oRow.getHorizontalGap() + 2*oRow.getGridHorizontalGap();
                            oRow.setTextLabelWidth(rowLabelWidth);
                        } else {
                            // default the row grand total text label width
                            oRow.getTextLabel().setWidth(DefaultTextLabelWidth);
                            rowLabelWidth = oRow.getTextLabelWidth();
                            
                            gridStyle.setRowGrandTotalTextLabelWidth(DefaultTextLabelWidth);
                        }
                    }
                    indentedRowLabelWidth = rowLabelWidth + rowLabelIndentationAmount*i;
                    if (indentedRowLabelWidth > indentedRowLabelWidthMax) {
                        indentedRowLabelWidthMax = indentedRowLabelWidth;
                    }
                }
            int rowHeight          = 0;
            int cellsGap   = 0; 
            cellsGap = gridObjDef.getNRows() - 1;

            // Each row's label space is the maximum minus its own indent, so indent plus space is
            // equal for every level; with the example above, rows 0, 1 and 2 get 2340, 1620 and
            // 900. Text labels other than a cross tab's first row are collapsed to width 0.
            for ( int i=0; i<gridObjDef.getNRows(); i++ )
            {
                oRow = gridObjDef.getNthRow( i );
                assert oRow != null;

                rowHeight         += oRow.getSize().getHeight();
                //set all row label heights to row height.
                oRow.setAllLabelHeight(oRow.getSize().getHeight());

                //rowLabelsWidth for each row labels column include indentation.
                //the cumulative width of all row labels for each level is the same.
                oRow.setTextLabelSpaceWidth(indentedRowLabelWidthMax-rowLabelIndentationAmount*i);
            
                //do not set the text label width-- otherwise it will expand to the full size of indentedRowWidth instead
                if (i==0 && this instanceof CrossTabObject) {
                    //TODO: move textLabelWidth to begin x+ textLabelSpaceWidth - textLabelWidth - 2*gap
                } else {                    
                    TextObject textLabel = oRow.getTextLabel();
                    if (textLabel!=null) {
                        textLabel.setWidth(0);                      
                    }                    
                }
            }

            // cellsGap is nRows - 1, one horizontal cell line between each pair of adjacent rows.
            gcy = rowHeight + getLineInGridObjectEffectiveWidth(LineInGridType.cellsHorizontalLines)*
                (cellsGap);

            gcx = indentedRowLabelWidthMax;

        } else {
            // Non-indented rows are walked from the innermost (last) to the outermost (first).
            // Each row's label height becomes the running total of its own height, the heights of
            // the rows inside it, and the lines between them, so an outer label spans the rows
            // nested under it.
            int fieldLabelWidth = 0;
            int curRowHeight = 0; 
            
            int cumLabelW = 0;  // cumulative width of the row labels
            int cumLabelH = 0;  // cumulative height of the row labels
            int cumTextLabelW = 0;
            int cellsGap   = 0; 
            int gap = getLineInGridObjectEffectiveWidth(LineInGridType.cellsHorizontalLines);
            int rowLabelsGap = getLineInGridObjectEffectiveWidth(LineInGridType.rowLabelsVerticalLines);
    
            //Rows are the parent
            for ( int i=nRows; i>0; i-- ) 
            {
                oRow = gridObjDef.getNthRow( i-1 );
                assert oRow != null;

                curRowHeight   = oRow.getSize().getHeight();
                cumLabelH += curRowHeight;
                //set row label heights to cumLabelH so that the height and vertical position of each row
                //in rowLabels is recorded
                oRow.setAllLabelHeight(cumLabelH);
            
                // accumulate the gaps in between, if there are any more rows
                if ( cellsGap < nRows - 1 )
                {
                    // A line is added during the first nRows - 1 iterations, that is, after every
                    // row except row 0.
                    cellsGap++;
                    cumLabelH += gap;   // heights for row labels
                }
            
                // update the row label widths 
                if ( oRow.hasTextLabel( i-1 ) == false )
                {
                    // A row without a text label resets the running text label width to zero. A
                    // row with one takes the width accumulated since the last reset, but only when
                    // there is more than one row. Both cases record the inner field label widths
                    // so far as the row's label space width.
                    oRow.setTextLabelWidth( cumTextLabelW = 0 );
                    oRow.setTextLabelSpaceWidth( cumLabelW );
                }
                else if ( nRows > 1 )
                {
                    oRow.setTextLabelWidth( cumTextLabelW );
                    oRow.setTextLabelSpaceWidth( cumLabelW );
                }
                
                // Example, for a grid that is not a cross tab, with three rows whose field label
                // widths are 1000, 900 and 800 and a row label line of 20: row 2 adds 800, row 1
                // adds 900 + 20, and row 0 adds 1000 + 20, so the area is 2740.
                fieldLabelWidth = oRow.getFieldLabelWidth();
                cumLabelW += fieldLabelWidth;
                cumTextLabelW += fieldLabelWidth;
                if (oRow.hasTextLabel(i-1)) {
                    cumTextLabelW += rowLabelsGap;
                }
                //for non crosstab always put a line between individual rowLabels
                if (i != nRows && !(this instanceof CrossTabObject && i == 1)) {
                    // In a cross tab the line after row 0 is left out, so the same widths give
                    // 2720. The innermost row never adds a line.
                    cumLabelW += rowLabelsGap;
                }
            }

            // if there are no subgroups, set the label width
            // to just include the border 
            if ( cumLabelW == 0 && nRows > 0 ) 
            {
                // Reached only when every field label width was zero. The first row's text label
                // width plus twice each horizontal gap then becomes both the label area and that
                // row's label space.
                cumLabelW = gridObjDef.getNthRow(0).getTextLabel().getWidth()
                     + ( 2 * gridObjDef.getNthRow(0).getHorizontalGap() 
                          + 2 * gridObjDef.getNthRow(0).getGridHorizontalGap() );
                gridObjDef.getNthRow(0).setTextLabelSpaceWidth( cumLabelW );
            }

            gcx = cumLabelW;
        }

        // Both left border lines count toward lWidth, which getCornerPosition uses as the x offset
        // of the cell area.
        gcx += getLineInGridObjectEffectiveWidth(LineInGridType.rowLabelsLeftBorder);
        gcx += getLineInGridObjectEffectiveWidth(LineInGridType.columnLabelsLeftBorder);
        lWidth = gcx;
        
        // Find the height of the column labels:
        // Count gaps between cells
        int cellsGap   = 0; 
        // The column side mirrors the row side: indented column labels take the tallest indented
        // label height, otherwise heights accumulate from the innermost column outward.
        int gap = getLineInGridObjectEffectiveWidth(LineInGridType.cellsVerticalLines);
        int columnsGap = getLineInGridObjectEffectiveWidth(LineInGridType.columnLabelsHorizontalLines);
        int cumLabelW = 0;  // cumulative width of the column labels
        int cumLabelH = 0;  // cumulative height of the column labels
        int cumTextLabelH = 0;
        if (gridStyle.getIndentColumnLabels()) {
            int colLabelIndentationAmount = gridStyle.getColLabelIndentationAmount();
            
            int fieldLabelHeight;           
            int indentedFieldLabelHeight;
            int indentedFieldLabelHeightMax = 0;
            int nColumns = gridObjDef.getNColumns();
            
            // column level from which the column labels are indented
            int firstLevelWithLabel = (getSuppressColGrandTotals()) ?  1 :  0;
            // Indentation counts from level 1 when column grand totals are suppressed, and a
            // negative level is clamped to zero. Example: with an amount of 180 and grand totals
            // suppressed, columns 0, 1 and 2 get indents of 0, 0 and 180.
            for ( int i=0; i<nColumns; i++ )
            {
                GridColumn col = gridObjDef.getNthColumn( i );
                assert col != null;
                
                fieldLabelHeight = col.getFieldLabelHeight();
                // As with rows, only the first column of a cross tab is expected to have no field
                // label height. Its text label height is used instead and written back as that
                // label's height.
                if (fieldLabelHeight==0) {
                    assert this instanceof CrossTabObject && i==0 && col.hasTextLabel(i);
                    fieldLabelHeight += col.getTextLabelHeight();
                    col.setTextLabelHeight(fieldLabelHeight);
                }
                int levelNumber = i-firstLevelWithLabel;
                indentedFieldLabelHeight = fieldLabelHeight + Math.max(0,colLabelIndentationAmount*levelNumber);
                if (indentedFieldLabelHeight > indentedFieldLabelHeightMax) {
                    indentedFieldLabelHeightMax = indentedFieldLabelHeight;
                }
                
            }
            int columnsWidth     = 0;
            for ( int i=0; i<gridObjDef.getNColumns(); i++ )
            {
                oCol = gridObjDef.getNthColumn( i );
                assert oCol != null;
                
                // Every column's labels get that column's own width. Its label space height is the
                // maximum minus its indent, so indent plus space is equal across levels.
                int columnWidth = oCol.getSize().getWidth();
                columnsWidth += columnWidth;
                oCol.setAllLabelWidth(columnWidth);
                
                //do not set the text label height to indentedRowHeightMax, instead move the text label in the corner.
                //set the text label spaces width.
                int levelNumber = i-firstLevelWithLabel;
                oCol.setTextLabelSpaceHeight(indentedFieldLabelHeightMax-Math.max(0,colLabelIndentationAmount*levelNumber));
    
                if (i==0 && this instanceof CrossTabObject) {
                    //TODO: move textLabelHeight to begin y+ textLabelSpaceHeight - textLabelHeight - 2*gap
                    
                } else {                    
                    TextObject textLabel = oCol.getTextLabel();
                    if (textLabel!=null) {
                        textLabel.setHeight(0);                     
                    }                    
                }
            }
        
            int columnsTotalWidth = columnsWidth + getLineInGridObjectEffectiveWidth(LineInGridType.cellsVerticalLines)*
            (gridObjDef.getNColumns()-1);
            
            cumLabelH = indentedFieldLabelHeightMax;
        } else {
            // Columns are walked from the innermost outward. Each label width becomes the running
            // width of its own column, the columns inside it, and the vertical lines between them,
            // so an outer label spans its nested columns.
            int curColWidth = 0;   
    
            // Columns are the parent
            for ( int i=nCols; i>0; i-- ) 
            {
                oCol = gridObjDef.getNthColumn( i-1 );
                assert oCol != null;
                
                curColWidth   = oCol.getSize().getWidth();
                cumLabelW += curColWidth;
                //set all column label widths to cumLabelW so that the width and horizontal position of each column
                //in columnLabels is recorded
                oCol.setAllLabelWidth(cumLabelW); 
                
                // accumulate the gaps in between, if there are any more columns
                if ( cellsGap < nCols - 1 )
                {
                    cellsGap++;
                    cumLabelW += gap;
                }
                
                // update the column label heights 
                if ( oCol.hasTextLabel( i-1 ) == false )
                {
                    // A column without a text label resets the running text label height,
                    // mirroring the row widths above. The label space height records the field
                    // label heights of the inner columns.
                    oCol.setTextLabelHeight( cumTextLabelH = 0 );
                    oCol.setTextLabelSpaceHeight( cumLabelH );
                }
                else if ( nCols > 1 )
                {
                    oCol.setTextLabelHeight( cumTextLabelH );
                    oCol.setTextLabelSpaceHeight( cumLabelH );
                }
                
                // A label line is added after every column except the innermost, and in a cross
                // tab also not after column 0. Example, for a grid that is not a cross tab:
                // heights of 300, 250 and 200 with a line of 15 give 200 + 265 + 315 = 780.
                cumLabelH += oCol.getFieldLabelHeight();
                cumTextLabelH += oCol.getFieldLabelHeight();
                if (oCol.hasTextLabel(i-1)) {
                    cumTextLabelH += columnsGap;
                }
                //for non cross tabs always put a line between
                if (i != nCols && !(this instanceof CrossTabObject && i == 1)) {
                    cumLabelH += columnsGap;
                }
            }
        }
        
        // if there are no subgroups, set the label height
        // to just include the border 
        if ( cumLabelH == 0 && nCols > 0 ) 
        {
            // Reached when the accumulated label height is zero. The first column's text label
            // height plus twice each vertical gap becomes both the label area and that column's
            // label space.
            cumLabelH = gridObjDef.getNthColumn(0).getTextLabel().getHeight()
                 + ( 2 * gridObjDef.getNthColumn(0).getVerticalGap() 
                      + 2 * gridObjDef.getNthColumn(0).getGridVerticalGap() );
            gridObjDef.getNthColumn(0).setTextLabelSpaceHeight( cumLabelH );
        }

        gcy = cumLabelH;
        
        // Top and bottom column label borders are included in lHeight, just as the left borders
        // are included in lWidth.
        gcy += getLineInGridObjectEffectiveWidth(LineInGridType.columnLabelsTopBorder);
        gcy += getLineInGridObjectEffectiveWidth(LineInGridType.columnLabelsBottomBorder);
        
        lHeight = gcy;

        // The object size is the body size plus the label width and height, so lWidth and lHeight
        // are exactly the offset of the cell area's corner.
        size = new TwipSize( size.cx + gcx, size.cy + gcy );

    }
    
    protected void   calculatePosition() 
    {
        // The cell area starts at the object position plus the label size from getCornerPosition.
        // Rows stack downward from it and columns rightward. Label anchors sit just outside it,
        // shifted left or up by the column label border widths.
        TwipPoint sizeCorner = getCornerPosition();
        TwipPoint ptObject = getPosition();
        TwipPoint ptNew = sizeCorner.addOffset(ptObject.x, ptObject.y);

		int nCurYPos = ptNew.y;
		
        TwipPoint ptChildPos = new TwipPoint( ptNew.x, ptNew.y ).addXOffset(-1*getLineInGridObjectEffectiveWidth(LineInGridType.columnLabelsLeftBorder));

        boolean rowTotalsOnTop = this.getRowTotalsOnTop();
        int nRows = gridObjDef.getNRows();
        for ( int i=0; i<nRows; i++ )
        {   
            GridRow row = null;
            // By default rows are placed last to first, so the last row ends up at the top; with
            // row totals on top they are placed in index order. Example with 3 rows and totals at
            // the bottom: rows 2, 1 and 0 receive increasing y positions.
            int nReversedIndex = nRows - i - 1;
            if (rowTotalsOnTop) {
                nReversedIndex = i;
            }
            row = gridObjDef.getNthRow( nReversedIndex );
            assert( row != null );
            row.setYPos( nCurYPos );
            row.setXPos( ptNew.x );

            // Indented labels, and labels when totals are on top, are anchored at each row's own
            // y. Otherwise every row label shares one anchor, which matches the cumulative label
            // heights that calculateSize gives non-indented rows.
            if ((getIndentRowLabels()) || (rowTotalsOnTop)) {
                row.setLabelPosition(new TwipPoint(ptChildPos.x, nCurYPos));
            } else {
                row.setLabelPosition(ptChildPos);
            }

            int rowHeight = row.getSize().getHeight();
            nCurYPos += rowHeight;
            // A row of zero height adds no line either, so a collapsed row takes no vertical
            // space.
            if (rowHeight != 0) {
               nCurYPos += getLineInGridObjectEffectiveWidth(LineInGridType.cellsHorizontalLines);
            }
        }

        ptChildPos = new TwipPoint( ptNew.x, ptNew.y ).addYOffset(-getLineInGridObjectEffectiveWidth(LineInGridType.columnLabelsBottomBorder));
        
        int nCurXPos = ptNew.x;
       boolean colTotalsOnLeft = this.getColTotalsOnLeft();
        int nCols = gridObjDef.getNColumns();
        for ( int i=0; i<nCols; i++ )
        {
			// Columns follow the same rule: by default the last column is placed leftmost, and
			// with column totals on the left column 0 is.
			int nReversedIndex = nCols - i - 1;
	        if (colTotalsOnLeft) {
	            nReversedIndex = i;
	        }
            
			GridColumn col = gridObjDef.getNthColumn( nReversedIndex );
            assert( col != null );

			col.setXPos( nCurXPos );
			col.setYPos( ptNew.y );
			
	        // Column labels get their own x only when indented or when totals are on the left;
	        // otherwise they share the anchor above the cell area.
	        if ((getIndentColumnLabels()) || (colTotalsOnLeft)) {
			    col.setLabelPosition(new TwipPoint(nCurXPos, ptChildPos.y));
			} else {
	            col.setLabelPosition(ptChildPos);
			}

            int colWidth = col.getSize().getWidth();
            nCurXPos += colWidth;
            if (colWidth != 0) {
              nCurXPos += getLineInGridObjectEffectiveWidth(LineInGridType.cellsVerticalLines);
            }
        }

        // The position just used is kept in oldPosition, which both archive formats write out.
        oldPosition = ptObject;
    }

	// resize body and label contents according to current sizes
	void updateGridObject( ReportDocument rpt )
	{
		updateGridObject( rpt, false );
	}
	void updateGridObject( ReportDocument rpt, boolean fMoveObject )
	{
		calculateSize();
        assert(false);
	}

	void pivot()
	{
        gridObjDef.pivot();
	}

	/**
	 * @return the width that must be taken by the specified part of a GridObject line
	 * when computing the sizes of the GridObject's component parts (e.g. FieldObjects).
	 */
	public int getLineInGridObjectEffectiveWidth(LineInGridType lineType) {
		// Whenever the cell grid is not drawn, every line type counts as zero width. This removes
		// every border and line term from calculateSize and calculatePosition.
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;

		int result = 0;
		if(!gridStyle.getDrawCellGrid()) {
			return result;
		}
		return gridStyle.getGridObjectFormattingOptions().getLineInGridObjectEffectiveWidth(lineType);
	}
	
	/**
	 * @return TRUE if the given LineInGridType is drawn, FALSE if not.
	 */
	public boolean getIsDrawLineInGridObject(LineInGridType oLineInGridType) {
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		boolean isDraw = gridStyle.getIsDrawLineInGridObject(oLineInGridType);
		return isDraw;
	}

	//
	// Adjust the size of a row/column containing a specific object and
	// return the row/column index.
	//
	int adjustSizeByRowColumnLabel( boolean bRow, ReportObject oAfterObject, TwipRect rect )
	{
		// Finds the row (when bRow is set) or the column whose field label or text label is
		// oAfterObject, resizes that label from rect, and returns the group's index, or -1 when no
		// label matches. Each match breaks out before the loop increment, so nGroupN still holds
		// the matched index.
		boolean bFound = false;
		GridStyle gridStyle = gridObjDef.getGridStyle();
		GridGroup oGroup = null;
		int nGroupN = 0;
        assert gridStyle != null;
        
        //heightDiff and WidthDiff represent the size adjustment of the oLabel Text
        int heightDiff = rect.getHeight() - oAfterObject.getSize().getHeight();
        int widthDiff = rect.getWidth() - oAfterObject.getSize().getWidth();
        int labelHeightDifffers = 0;
        int labelWidthDifferes = 0;
        boolean bIndentedLabels; 
        int nNumberGroups;
        if ( bRow )
        {
            bIndentedLabels = gridStyle.getIndentRowLabels();
            nNumberGroups = gridObjDef.getNRows();
        }
        else
        {
            bIndentedLabels = gridStyle.getIndentColumnLabels();
            nNumberGroups = gridObjDef.getNColumns();
        }

        // check the labels (TODO: move into object)
        for ( nGroupN=0; 
            nGroupN < nNumberGroups && !bFound;
            nGroupN++ )
        {   
        	if ( bRow )
        	{
        		oGroup = gridObjDef.getNthRow( nGroupN );
        	}	
        	else
        	{
        		oGroup = gridObjDef.getNthColumn( nGroupN );
        	}
            assert( oGroup!=null );
            // A row's field label changes width and a column's changes height. With indented
            // labels the group is also adjusted along the other axis, and the whole layout is
            // recomputed at once.
            if ( oAfterObject == oGroup.getFieldLabel() )
            {
                if ( bRow )
                {
                    oAfterObject.setWidth( rect.getWidth() );
                }
                else
                {
                    oAfterObject.setHeight( rect.getHeight() );
                }
                if ( bIndentedLabels )
                {
                    if ( bRow )
                    {
                    	//cumulative max row label height
						oGroup.adjustHeight(rect.getHeight());	  
                    }
                    else
                    {
						//cumulative max column label width
                        oGroup.adjustWidth(rect.getWidth());                       
                    }   
                    calculateSize();
                }
                bFound = true;
				break;
            }
            
            if ( oAfterObject == oGroup.getTextLabel() )
            {
            	// With indented labels only the text label of group 0 is resized, and for rows its
            	// width is also saved as the row grand total width. A text label on another group
            	// still counts as found but stays unchanged.
            	if (bIndentedLabels) {
            		//only expand row grand total labels.
            		if (nGroupN == 0) {
		            	if ( bRow )
		                {
							oAfterObject.setWidth( rect.getWidth() );

							//cumulative max row label height
		                	gridStyle.setRowGrandTotalTextLabelWidth(rect.getWidth());
							oGroup.adjustHeight(rect.getHeight());

		                }
		                else
		                {
							oAfterObject.setHeight( rect.getHeight() );

							//cumulative max column label width
							oGroup.adjustWidth(rect.getWidth());
		                }
                        calculateSize();
            		}
            		bFound = true;
					break;

				} else {              
					// don't resize, subsequent labels are overlaid
					if (nNumberGroups == 1) {
						if ( bRow ) {
							oAfterObject.setWidth( rect.getWidth() );
							oGroup.diffTextLabelSpaceWidth(widthDiff);
						}
						else {
							oAfterObject.setHeight( rect.getHeight() );
							oGroup.diffTextLabelSpaceHeight(heightDiff);
						}
					}  
					bFound = true;
					break;
				}
			}
		} 
 		return bFound ? nGroupN : -1;
	}	
	
	/**
	 * Returns the groups in an inclusive index range ordered from smallest to largest height
	 * (rows) or width (columns), so that adjustGroupCellSize handles the smallest first.
	 */
	private class GroupSorter {		
		
		public List<GridRow> getRowsToResizeInSortedOrder(int firstRow, int lastRow) 
		{
			List<GridRow> rowsToResize = new ArrayList();
			for (int row=firstRow; row<=lastRow; row++) {
				rowsToResize.add( gridObjDef.getNthRow(row) );
			}
			Collections.sort( rowsToResize, groupHeightComparator );
			
			return rowsToResize;
		}

		public List<GridColumn> getColumnsToResizeInSortedOrder(int firstColumn, int lastColumn) 
		{
			List<GridColumn> columnsToResize = new ArrayList();
			for (int column=firstColumn; column<=lastColumn; column++) {
				columnsToResize.add( gridObjDef.getNthColumn(column) );
			}
			Collections.sort( columnsToResize, groupWidthComparator );
			
			return columnsToResize;
		}
		
		
		/**
		 * The comparators subtract sizes to give ascending order. Collections.sort is stable, so
		 * equal sizes keep their index order.
		 */
		private Comparator<GridRow> groupHeightComparator =  new Comparator<GridRow>() {
			public int compare(GridRow group1, GridRow group2) {
				return group1.getSize().getHeight() - group2.getSize().getHeight();
			}
		};
		
		private Comparator<GridGroup> groupWidthComparator = new Comparator<GridGroup>() {
			public int compare(GridGroup group1, GridGroup group2) {
				return group1.getSize().getWidth() - group2.getSize().getWidth();
			}
		};
			
	}


	/**
	 * Collects the summary fields of a group's first cell only and orders them by height or width,
	 * smallest first.
	 */
	private class FieldSorter {
		
		public List getFieldsToResizeSortedByHeight(GridGroup group) {
			return getFieldsToResizeSortedByComparator(group, fieldObjectHeightComparator);
		}
		
		public List getFieldsToResizeSortedByWidth(GridGroup group) {
			return getFieldsToResizeSortedByComparator(group, fieldObjectWidthComparator);	
		}
		
		private List<FieldObject> getFieldsToResizeSortedByComparator(GridGroup group, Comparator<FieldObject> comparator)
		{
			List<FieldObject> fieldObjects = new ArrayList();
			
			GridCell cell = group.getNthCell(0);
			int summaryCount = cell.getNSummaries();
			for (int summary=0; summary<summaryCount; summary++) {
				fieldObjects.add( cell.getNthField(summary) );
			}
			Collections.sort(fieldObjects, comparator);
			
			return fieldObjects;
		}
			
		private Comparator<FieldObject> fieldObjectHeightComparator = new Comparator<FieldObject>() {
			public int compare(FieldObject fieldObject1, FieldObject fieldObject2) {
				return fieldObject1.getHeight() - fieldObject2.getHeight();
			}
		};
		
		private Comparator<FieldObject> fieldObjectWidthComparator = new Comparator<FieldObject>() {
			public int compare(FieldObject fieldObject1, FieldObject fieldObject2) {
				return fieldObject1.getWidth() - fieldObject2.getWidth();
		}
		};
	
	}
	

	static class GridFieldsDimensionsSpecifier {
		int[] widths;
		int[] heights;
				
		GridFieldsDimensionsSpecifier(int nrows, int ncols) {
			widths = new int[nrows];
			heights = new int[ncols];
		}		
	}
	
	private GroupSorter groupSorter_;
	private FieldSorter fieldSorter_;
	/**
	 * Each sorter is created on first use and then reused; neither holds any state besides its
	 * comparators.
	 */
	private GroupSorter getGroupSorter() {
		if (groupSorter_ == null) {
			groupSorter_ = new GroupSorter();
		}
		return groupSorter_;
	}
	
	private FieldSorter getFieldSorter() {
		if (fieldSorter_ == null) {
			fieldSorter_ = new FieldSorter();
		}			
		return fieldSorter_;
	}

	
	
	/**
	 * Adjusts a set of groups and their cells so that they are proportionally sized to fit an entire chunk of space completely.  
	 */
	private void adjustGroupCellSize(boolean bRows, int firstGroup, int lastGroup, int sizeDelta) 
	{					
		// Nothing happens when the first group in the range has no cells. The field count is read
		// from that group's first cell and used for every group in the range.
		GridGroup group = (bRows) ? gridObjDef.getNthRow(firstGroup) : gridObjDef.getNthColumn(firstGroup);
		if (group.getNCells() <= 0) {
			return; 
		}
		
		List resizeList;
		int deltaX;
		int deltaY;
		if (bRows)
		{
			resizeList = getGroupSorter().getRowsToResizeInSortedOrder(firstGroup, lastGroup);
			deltaX = 0;
			deltaY = sizeDelta;			
		}				
		else 
		{
			resizeList = getGroupSorter().getColumnsToResizeInSortedOrder(firstGroup, lastGroup);
			deltaX = sizeDelta;
			deltaY = 0;
		}
									
		int fieldCount = group.getNthCell(0).getNSummaries();		 // assume cells on this level have the same number of fields								
		int fieldsLeftCount = fieldCount * (lastGroup-firstGroup+1);// get total number of cell fields in group range
		// Each field takes an equal share of what is left, and then the amount it actually grew is
		// subtracted. A field held back by enforceMinimumSize therefore passes the rest on to
		// later fields. Example: 300 over three fields gives 100 each; if the first can only grow
		// by 40, the other two get 130 each.
		for (int resizeIndex=0, resizeCount=resizeList.size(); resizeIndex<resizeCount; resizeIndex++) {
			GridGroup currGroup = (GridGroup)resizeList.get(resizeIndex);
			List fieldList = (bRows) ? getFieldSorter().getFieldsToResizeSortedByHeight(currGroup) : getFieldSorter().getFieldsToResizeSortedByWidth(currGroup); 
			for (int fieldIndex=0; fieldIndex<fieldCount; fieldIndex++) {
				FieldObject field = (FieldObject)fieldList.get(fieldIndex);
				// Integer division leaves the remainder to the last field; 301 over three fields
				// gives 100, 100 and 101.
				int newDeltaX = deltaX / fieldsLeftCount;
				int newDeltaY = deltaY / fieldsLeftCount;							
				TwipRect oldRect = field.getContentRect();
				TwipRect newRect = oldRect.addSize(newDeltaX, newDeltaY);
				currGroup.adjustSize(field, enforceMinimumSize(newRect));
				deltaX -= field.getWidth() - oldRect.getWidth();
				deltaY -= field.getHeight() - oldRect.getHeight();
				fieldsLeftCount--;
			}
		}
    }
	
	
	protected void adjustGroupLabelWidthOrHeight(boolean bRows, int firstGroup, int lastGroup, int delta) 
    {
		// Adds delta to each field label in the inclusive range: width for rows, height for
		// columns. A result not strictly above MinWidth or MinHeight leaves that label untouched
		// rather than clamping it. Groups without a field label are passed over.
		for (int groupIndex=firstGroup; groupIndex<=lastGroup; groupIndex++) {
			GridGroup group = (bRows) ? gridObjDef.getNthRow(groupIndex) : gridObjDef.getNthColumn(groupIndex);
			assert( group!=null );
			FieldObject label = group.getFieldLabel();
			if (label!=null) {
				if (bRows) {
					int widthDelta = label.getWidth() + delta;
					if (widthDelta>MinWidth) {
						label.setWidth(widthDelta);
				    }
				}
				else {
					int heightDelta = label.getHeight() + delta;
					if (heightDelta>MinHeight) {
						label.setHeight(heightDelta);
				    }
				}      
            }
        }
    }
	
    /**
     * @return Whether the Grid was resized.
     */
    boolean adjustSize( ReportObject rpo, TwipRect rect )
    {    
        // rect is clamped to the minimum size before any group sees it. Rows and then columns are
        // offered the object, each loop stopping at the first group that accepts it; the column
        // loop runs whatever the row loop found.
        TwipRect rectEnsureMinimumSize = rect;
        boolean bFound = false;
        GridGroup oGroup = null;
        int nRows = gridObjDef.getNRows();

        rect = enforceMinimumSize(rectEnsureMinimumSize);
            
        // check the cells
	    for ( int i=0; i<nRows; i++ )
        {   
	        oGroup = gridObjDef.getNthRow( i );
            assert( oGroup!= null );
            if ( oGroup.adjustSize( rpo, rect ) )
            {
                bFound = true;
                break;
            }
        } 
	    
	    int nColumns = gridObjDef.getNColumns();
        for ( int i=0; i<nColumns; i++ )
        {   
            oGroup = gridObjDef.getNthColumn( i );
            assert( oGroup!= null );
            if ( oGroup.adjustSize( rpo, rect ) )
            {
                bFound = true;
                break;
            }
        }
		//
		// If object is a FieldObject do not adjust the grid labels
		// if so need a flag not to search the group labels
		// otherwise will find the group's textlabel.
		//
		boolean bIsFieldObject = (rpo instanceof FieldObject);
		
		// check the labels
		boolean bResizeRow = false;
		int rn = -1;
		// The deltas compare the clamped rect with the object's current size, so a rect raised to
		// the minimum can produce a larger delta than was asked for.
		int heightDelta = rect.getHeight() - rpo.getHeight();
		int widthDelta = rect.getWidth() - rpo.getWidth();
		GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        
		// If no group accepted the object, it is tried as a row label. With indented row labels a
		// match recomputes the layout and returns at once, skipping the cell and label changes
		// below.
		if ( !bFound ) 
		{
			bResizeRow = true;
			rn = adjustSizeByRowColumnLabel(bResizeRow, rpo, rect);
			if (rn>=0) {
				if (gridStyle.getIndentRowLabels()) {
					calculateSize();
					return true;
				} else {
					bFound = true;
				}
			}

			// Resize the cell groups
			if ( bFound && (heightDelta != 0) ) {
				// The height change is spread over the cells of the matched row only. For a
				// FieldObject matched below row 0, it covers every row from the match to the last.
				int lastRow = rn;
				if ( bIsFieldObject && (rn>0) ) {
					lastRow = nRows-1;
				}
				assert( lastRow < nRows );
				assert( rn <= lastRow );
				this.adjustGroupCellSize(bResizeRow, rn, lastRow, heightDelta);
			}
			
			// Resize the labels for each of the specified groups
			// proportional to the area measured from the parent
			// label to the end of the list.
			if ( bFound && !bIsFieldObject && widthDelta!=0 && rn>=0 && nRows>1 && (rn+1)<nRows ) 
			{		    
				// The width change is shared among the labels of the rows after the matched one.
				// Example: with 4 rows, a match at row 1 and a widthDelta of 300, rows 2 and 3
				// each get 150 more label width.
				int firstRow = rn+1;				
				adjustGroupLabelWidthOrHeight(bResizeRow, firstRow, nRows-1, widthDelta/(nRows-firstRow));			
	        }
	    } 


	    if ( !bFound )
	    {
	        // The same steps run for column labels when no row label matched: the width change
	        // goes to the cells, and the height change goes to the labels of deeper columns.
	        bResizeRow = false;

			rn = adjustSizeByRowColumnLabel( bResizeRow, rpo, rect);
			if (rn>=0) {
				if (gridStyle.getIndentColumnLabels()) {
					calculateSize();
					return true;
				} else {
					bFound = true;
				}
			}

			// Resize the cell groups
			if ( bFound && (widthDelta != 0) ) {
				int lastColumn = rn;
				if (bIsFieldObject && (rn>0)) {
					lastColumn = nColumns-1;
				}
				assert (lastColumn < nColumns);
				assert (rn <= lastColumn);
				adjustGroupCellSize( bResizeRow, rn, lastColumn, widthDelta );   
			}
			
			// Resize the labels for each of the specified groups
			// proportional to the height the parent + text labels.
			if ( bFound && !bIsFieldObject && heightDelta!=0 && rn>=0 && nColumns>1 && (rn+1)<nColumns )
			{		    
				int firstColumn = rn + 1;               				
				adjustGroupLabelWidthOrHeight(bResizeRow, firstColumn, nColumns-1, heightDelta/(nColumns-firstColumn));
			}
	    } 
   	    
	    // Any accepted adjustment ends with a full recalculation, so the totals and label sizes
	    // follow the group that changed.
	    if ( bFound )
        {
            calculateSize();    // force everything up to be resized
        }

	    return bFound;
    }		
    
    boolean hasSpecifiedValueGroup()
    {
		return gridObjDef.hasSpecifiedValueGroup();
    }
    
    void getGroupOrderFormulas( Set<FormulaFieldDefinitionBase> formulas, boolean bReadFormulas )
    {
        // Gathers formulas from every row group and then every column group into the caller's set,
        // so a formula used by several groups appears once.
        int i;
        GridGroup oGroup;
        
        int nRowGroups = gridObjDef.getNRowGroups();
        for ( i=0; i<nRowGroups; i++ )
        {
            oGroup = gridObjDef.getNthRowGroup( i );
            assert oGroup!=null;
            
            oGroup.getGroupOrderFormulas( formulas, bReadFormulas );
        }

        int nColumnGroups = gridObjDef.getNColumnGroups();
        for ( i=0; i<nColumnGroups; i++ )
        {
            oGroup = gridObjDef.getNthColumnGroup( i );
            assert oGroup!=null;
            
            oGroup.getGroupOrderFormulas( formulas, bReadFormulas );
        }
    }

    void computeNewRectInSection( ReportObject rpo, int ixLeft, int ixRight, boolean bHorizontal, TwipRect rectSource )
    {
        assert(false);
    }
	
	// DependencyFieldSet
	
	@Override
	public void buildDependencyFieldSet( Set<FieldDefinition> fieldset, DependencyFieldSetOptions options ) {
		// Grid contents contribute only when includeGridObjectContents is set; rows, columns and
		// cell fields then add their dependencies on top of the base object's.
		super.buildDependencyFieldSet( fieldset, options );
		if (options.includeGridObjectContents)
		{
			// populate with self and child fields (and whatever they reference)
			buildRowDependencies(fieldset, options);
			buildColumnDependencies(fieldset, options);
			buildCellDependencies(fieldset, options);						
		}
	}
	private void buildRowDependencies(Set<FieldDefinition> fieldset, DependencyFieldSetOptions options)
	{
		for (int row=0, rowCount=gridObjDef.getNRows(); row<rowCount; row++) {
			GridRow rowGroup = gridObjDef.getNthRow(row);
			assert rowGroup!=null;
			rowGroup.buildDependencyFieldSet(fieldset, options);
		}
	}
	private void buildColumnDependencies(Set<FieldDefinition> fieldset, DependencyFieldSetOptions options)
	{
		for (int col=0, colCount=gridObjDef.getNColumns(); col<colCount; col++) {
			GridColumn colGroup = gridObjDef.getNthColumn(col);
			assert colGroup!=null;
			colGroup.buildDependencyFieldSet(fieldset, options);
		}
	}
	private void buildCellDependencies(Set<FieldDefinition> fieldset, DependencyFieldSetOptions options)
	{
		// Each cell contributes through its summary field objects, one per summary.
		for (int cell=0, cellCount=gridObjDef.getNCells(); cell<cellCount; cell++) {
			GridCell gridCell = gridObjDef.getNthCell(cell);
			assert gridCell!=null;
			int fieldCount = gridCell.getNSummaries();
			for (int field=0; field<fieldCount; field++) {
				FieldObject fieldObj = gridCell.getNthField(field);
				assert fieldObj!=null;
				fieldObj.buildDependencyFieldSet( fieldset, options );
			}
		}
	}
	
	public enum gridComponent
	{
	    ROW,
	    COL,
	    CELL
	}
	/**
	 * Builds a separate dependency set for rows, then columns, then cells, using default options.
	 * A component is marked when any formula in its set changes formula variables. The set is
	 * cleared between components so that one component's formulas cannot mark another.
	 */
	public Set<gridComponent> calcSideEffects() {
	    Set<gridComponent> gridComponentsWithSideEffects = EnumSet.noneOf(gridComponent.class);
	    Set<FieldDefinition> fieldset = new HashSet<FieldDefinition>();
	    DependencyFieldSetOptions dependencyOptions = new DependencyFieldSetOptions();
	    //rows
	    buildRowDependencies(fieldset, dependencyOptions);
	    checkComponentSideEffects(gridComponentsWithSideEffects, fieldset, gridComponent.ROW);
	    fieldset.clear();
	    //columns
	    buildColumnDependencies(fieldset, dependencyOptions);
	    checkComponentSideEffects(gridComponentsWithSideEffects, fieldset, gridComponent.COL);
	    fieldset.clear();
	    //cells
	    buildCellDependencies(fieldset, dependencyOptions);
	    checkComponentSideEffects(gridComponentsWithSideEffects, fieldset, gridComponent.CELL);
	    fieldset.clear();
	    
	    return gridComponentsWithSideEffects;
	}
	
    private void checkComponentSideEffects(Set<gridComponent> gridComponentsWithSideEffects, Set<FieldDefinition> fieldset, gridComponent component)	    
    {
        // Stops at the first formula with side effects, since one is enough to mark the component.
        for (FieldDefinition fd : fieldset) {
            if (fd instanceof FormulaFieldDefinition)
            {
                if (((FormulaFieldDefinition)fd).hasSideEffectsOnFormulaVariables())
                {
                    gridComponentsWithSideEffects.add(component);
                    return;
                }
            }
        }
    }

	@Override
	void setupReportPartBookmark()
	{
		// After the base object, every field label and text label of each row and column, and
		// every cell summary field, sets up its own bookmark; missing labels are skipped.
		super.setupReportPartBookmark();
		int nRows = gridObjDef.getNRows();
		for ( int i=0; i<nRows; i++ )
		{
			GridRow oRow = gridObjDef.getNthRow( i );
			assert oRow != null;
			FieldObject fieldLabel = oRow.getFieldLabel();
			if ( fieldLabel != null )
			{
				fieldLabel.setupReportPartBookmark();
			}
			TextObject textLabel = oRow.getTextLabel();
			if ( textLabel != null )
			{
				textLabel.setupReportPartBookmark();
			}
		}
		int nColumns = gridObjDef.getNColumns();
		for ( int i=0; i<nColumns; i++ )
		{
			GridColumn oCol = gridObjDef.getNthColumn( i );
			assert oCol != null;
			FieldObject fieldLabel = oCol.getFieldLabel();
			if ( fieldLabel != null )
			{
				fieldLabel.setupReportPartBookmark();
			}
			TextObject textLabel = oCol.getTextLabel();
			if ( textLabel != null )
			{
				textLabel.setupReportPartBookmark();
			}
		}
		int nCells = gridObjDef.getNCells();
		for ( int i=0; i<nCells; i++ )
		{
			GridCell oCell = gridObjDef.getNthCell( i );
			assert oCell != null;
			int nSums = oCell.getNSummaries();
			for ( int nSum=0; nSum<nSums; nSum++ )
			{
				FieldObject oFieldObject = oCell.getNthField( nSum );
				assert oFieldObject != null;
				oFieldObject.setupReportPartBookmark();
			}
		}
	}

	@Override
	void store( V pwa, ReportDefinition rd ) throws SaveLoadException, ArchiveException
	{
		// mark start of object members
		pwa.A( 8526, 3072, 2 );
		// The base record is written first. The grid settings follow in a fixed order that load
		// reads back field by field, so any change here needs the matching change in load.
		super.store( pwa, rd );
		GridStyle gridStyle = gridObjDef.getGridStyle();
		assert gridStyle != null;
		pwa.storeBoolean( gridStyle.getDrawCellGrid() );
		pwa.storeBoolean( gridStyle.getDrawLabelGrid() );
		pwa.storeColour( gridStyle.getGridColour() );
		pwa.storeInt32( lHeight );
		pwa.storeInt32( lWidth );
		oldPosition.store( pwa );
		// gridID is written here as an unsigned 8-bit value, while saveContentsIn writes it as 16
		// bits; each reader uses the width that its writer used.
		pwa.storeInt8u( gridID );
		pwa.storeBoolean( gridStyle.getKeepColsTogetherOnPageBreak() );
		pwa.storeBoolean( gridStyle.getRepeatRowLabelsOnPageBreak() );
		pwa.storeBoolean( gridStyle.getSuppressEmptyCols() );
		pwa.storeBoolean( gridStyle.getSuppressEmptyRows() );

		// grid collection sizes
		pwa.storeInt16u( gridObjDef.getNColumns() );
		pwa.storeInt16u( gridObjDef.getNRows() );
		pwa.storeInt16u( gridObjDef.getNCells() );
		pwa.storeBoolean( gridStyle.getRowTotalsOnTop() );
		pwa.storeBoolean( gridStyle.getColTotalsOnLeft() );
		pwa.storeBoolean( gridStyle.getIndentRowLabels() );
		pwa.storeInt32( gridStyle.getRowLabelIndentationAmount() );
		pwa.storeBoolean( gridStyle.getIndentColumnLabels() );
		pwa.storeInt32( gridStyle.getColLabelIndentationAmount() );

		// mark end of object members
		pwa.A();
	}
	
	public void storeFileLocInfo( IOutputArchive oa ) throws SaveLoadException, ArchiveException
	{
        // The location is the document path, with " + " and the report name appended for a
        // subreport; an empty result falls back to the document title. canPasteGridObject builds
        // the same string to compare against.
        ReportDocument doc = getReportDefinition().getDocument() ;
        String subRptSuffix = "";
        if (! doc.isMainDocument())
        {
            subRptSuffix = " + " + doc.getReportName();
        }
        String docLocation = doc.getPathName()+subRptSuffix;
        if (docLocation.length()==0) docLocation = doc.getDocumentTitle();
        oa.storeString(docLocation);
    }
	
	@Override
	void storeObjectMembers( V pwa, ReportDefinition rd ) throws SaveLoadException, ArchiveException
	{
		// The formatting options come first, then every column, row and cell in index order; the
		// loading side must consume them in exactly this order.
		super.storeObjectMembers(pwa, rd);
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.getGridObjectFormattingOptions().store(pwa);

        int nCol, nRow, nCell;

        nCol = gridObjDef.getNColumns();
        nRow = gridObjDef.getNRows();
        nCell = gridObjDef.getNCells();
        
        for( int i = 0; i < nCol; i++ )
        {
			GridColumn curCol = gridObjDef.getNthColumn( i );
            assert( curCol != null );
        
            curCol.store( pwa, rd );
        }
        
        for( int i = 0; i < nRow; i++ )
        {
			GridRow curRow = gridObjDef.getNthRow( i );
            assert( curRow != null );
			
			curRow.store( pwa, rd );
       }

        for( int i = 0; i < nCell; i++ )
        {
			GridCell curCell = gridObjDef.getNthCell( i );
			assert( curCell != null );
			
			curCell.store( pwa, rd );
        }
	}		

	@Override
	void load( L pra, ReportDefinition rd )
		throws SaveLoadException, ArchiveException
	{
		
		// Reads back what store wrote, in the same order, into locals. The style is changed only
		// after the closing marker, while lHeight, lWidth, oldPosition and gridID are assigned as
		// they are read.
		int nCols, nCells, nRows;
		
		// mark start of object members
		pra.A( 8526, 3072, 8001 );
		
		super.load( pra, rd );
		
		boolean bDrawCellGrid = pra.loadBoolean();
		boolean bDrawLabelGrid = pra.loadBoolean();
		Color colourCellGrid = pra.loadColour();
		lHeight = pra.loadInt32();
		lWidth = pra.loadInt32();
		oldPosition = TwipPoint.Load(pra);
		gridID = (short) pra.loadInt8u();
		boolean b11 = pra.loadBoolean();
		boolean b12 = pra.loadBoolean();
		boolean b13 = pra.loadBoolean();
		boolean b14 = pra.loadBoolean();
		
		nCols = pra.loadInt16u();
		nRows = pra.loadInt16u();
		nCells = pra.loadInt16u();
		assert( gridObjDef.getGridColumnList() instanceof ArrayList );
		assert( gridObjDef.getGridRowList() instanceof ArrayList );
		assert( gridObjDef.getGridCellList() instanceof ArrayList );
		List gridColArray = gridObjDef.getGridColumnList();
		List gridRowArray = gridObjDef.getGridRowList();
		List gridCellArray = gridObjDef.getGridCellList();
		
		// The stored counts are applied to the live column, row and cell lists, which the asserts
		// expect to be ArrayLists, before any child is read.
		Utils.AddNullsToList( gridColArray, nCols );
		Utils.AddNullsToList( gridRowArray, nRows );
		Utils.AddNullsToList( gridCellArray, nCells );
		
        // Each later group of settings is read only when pra.F() returns a positive value.
        // Otherwise the defaults given here remain: false flags, a row indent of 720 and a column
        // indent of 180.
        boolean b0 = false;
        boolean b1 = false;
        boolean b2 = false;
        int rowIndent = 720;
        if ( pra.F() > 0 )
        {
            b0 = pra.loadBoolean();
            b1 = pra.loadBoolean();
            b2 = pra.loadBoolean();
        }
        if ( pra.F() > 0 )
        {
            rowIndent = pra.loadInt32();
        }
        boolean b3 = false;
        int colIndent = 180;
        if ( pra.F() > 0 )
        {
            b3 = pra.loadBoolean();
            colIndent = pra.loadInt32();
        }
        boolean b4 = false;
        if ( pra.F() > 0 )
        {
            b4 = pra.loadBoolean();
        }

        // mark end of object members
		pra.A();
		
        // All loaded settings are applied to the style in one block, after the whole record has
        // been read.
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
		gridStyle.setDrawCellGrid( bDrawCellGrid );
		gridStyle.setDrawLabelGrid( bDrawLabelGrid );
		gridStyle.setGridColour( colourCellGrid );
		gridStyle.setKeepColsTogetherOnPageBreak( b11 );
		gridStyle.setRepeatRowLabelsOnPageBreak( b12 );
		gridStyle.setSuppressEmptyCols( b13 );
		gridStyle.setSuppressEmptyRows( b14 );
        gridStyle.setRowTotalsOnTop( b0 );
        gridStyle.setColTotalsOnLeft( b1 );
        gridStyle.setIndentRowLabels( b2 );
        gridStyle.setIndentColumnLabels( b3 );
        gridStyle.setRowLabelIndentationAmount( rowIndent );
        gridStyle.setColLabelIndentationAmount( colIndent );
}

	@Override
	void setupAfterLoading() {
		// Runs each column's, row's and cell's own post-load setup, in the order they were stored.
		int nCol = gridObjDef.getNColumns();
		int nRow = gridObjDef.getNRows();
		int nCell = gridObjDef.getNCells();
		
		for( int i = 0; i < nCol; i++ )
		{
			GridColumn curCol = gridObjDef.getNthColumn( i );
			assert( curCol != null );
			curCol.setupAfterLoading();
		}
		
		for( int i = 0; i < nRow; i++ )
		{
			GridRow curRow = gridObjDef.getNthRow( i );
			assert( curRow != null );
			curRow.setupAfterLoading();
		}
		
		for( int i = 0; i < nCell; i++ )
		{
			GridCell curCell = gridObjDef.getNthCell( i );
			assert( curCell != null );
			curCell.setupAfterLoading();
		}

	}			
	
    private boolean canPasteGridObject( IInputArchive ia, Section oSection ) throws ArchiveException
    {
        // Builds the current document's location the same way storeFileLocInfo does, reads the
        // stored string from the archive, and returns true only when the two are equal.
        ReportDocument doc = oSection.getReportDefinition().getDocument() ;
        String subRptSuffix = "";
        if (! doc.isMainDocument())
        {
            subRptSuffix = " + " + doc.getReportName();
        }
        String curDocLocation = doc.getPathName()+subRptSuffix;
        if (curDocLocation.length()==0) curDocLocation = doc.getDocumentTitle();

        String clipBoardDocLocation = ia.loadString();
        if (clipBoardDocLocation.equals(curDocLocation))
        {
            return true;
        }
        return false;
    }
	
	@Override
	public void saveContentsIn( IOutputArchive oa )
	throws SaveLoadException, ArchiveException, NotImplementedException
	{
		// The order differs from store: gridID goes out as 16 bits before oldPosition, and
		// suppress-empty-rows precedes suppress-empty-columns. loadFrom mirrors exactly this
		// order, ending with the formatting options and the location string.
		super.saveContentsIn (oa);
		GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
		oa.storeBoolean( gridStyle.getDrawCellGrid() );
		oa.storeBoolean( gridStyle.getDrawLabelGrid() );
		oa.storeColour( gridStyle.getGridColour() );
		oa.storeInt32( lHeight );
		oa.storeInt32( lWidth );
		oa.storeInt16u( gridID );
		oldPosition.saveContentsIn( oa );
		oa.storeBoolean( gridStyle.getKeepColsTogetherOnPageBreak() );
		oa.storeBoolean( gridStyle.getRepeatRowLabelsOnPageBreak() );
		oa.storeBoolean( gridStyle.getSuppressEmptyRows() );
		oa.storeBoolean( gridStyle.getSuppressEmptyCols() );
        oa.storeBoolean( gridStyle.getRowTotalsOnTop() );
        oa.storeBoolean( gridStyle.getColTotalsOnLeft() );
        oa.storeBoolean( gridStyle.getIndentRowLabels() );
        oa.storeInt32( gridStyle.getRowLabelIndentationAmount() );
        oa.storeBoolean( gridStyle.getIndentColumnLabels() );
        oa.storeInt32( gridStyle.getColLabelIndentationAmount() );
        gridStyle.getGridObjectFormattingOptions().saveContentsIn( oa );
        storeFileLocInfo( oa );
	}	

	@Override
	void loadFrom ( IInputArchive ia, IReportObjectContainer oSection )
	throws ArchiveException, SaveLoadException
	{
		assert (oSection instanceof Section);
		// The base contents are read first. The object then registers with the report definition
		// as a cross tab and joins the given section, which also moves its rows, columns and cells
		// there. The settings then come back in saveContentsIn order.
		super.loadFrom( ia, oSection );
        ReportDefinition rd = getReportDefinition();
        if ( rd!=null )
        {
            rd.addCrossTabObject( (CrossTabObject)this );
        }
        Section parent = (Section)oSection;
		setSection( parent );
		boolean bDrawCellGrid = ia.loadBoolean();
		boolean bDrawLabelGrid = ia.loadBoolean();
		Color colourCellGrid = ia.loadColour();
		lHeight = ia.loadInt32();
		lWidth = ia.loadInt32();
		gridID = (short)ia.loadInt16u();
		oldPosition = TwipPoint.LoadFrom( ia );
		boolean b11 = ia.loadBoolean();
		boolean b12 = ia.loadBoolean();
		boolean b13 = ia.loadBoolean();
		boolean b14 = ia.loadBoolean();
        boolean b0 = ia.loadBoolean();
        boolean b1 = ia.loadBoolean();
        boolean b2 = ia.loadBoolean();
        int rowIndent = ia.loadInt32();
        boolean b3 = ia.loadBoolean();
        int colIndent = ia.loadInt32();
        GridStyle gridStyle = gridObjDef.getGridStyle();
        gridStyle.setDrawLabelGrid( bDrawLabelGrid );
        gridStyle.setDrawCellGrid( bDrawCellGrid );
        gridStyle.setGridColour( colourCellGrid );
        gridStyle.setKeepColsTogetherOnPageBreak( b11 );
        gridStyle.setRepeatRowLabelsOnPageBreak( b12 );
        gridStyle.setSuppressEmptyRows( b13 );
        gridStyle.setSuppressEmptyCols( b14 );
        gridStyle.setRowTotalsOnTop( b0 );
        gridStyle.setColTotalsOnLeft( b1 );
        gridStyle.setIndentRowLabels( b2 );
        gridStyle.setRowLabelIndentationAmount( rowIndent );
        gridStyle.setIndentColumnLabels( b3 );
        gridStyle.setColLabelIndentationAmount( colIndent );
        gridStyle.getGridObjectFormattingOptions().loadFrom(ia);
        
        // Reads the trailing location string, so the archive is left positioned after this
        // object's data.
        canPasteGridObject(ia, (Section)oSection); 
	}    

	@Override
	void loadObjectMembers( L pra, ReportDefinition rd, Section parent )
    	throws SaveLoadException, ArchiveException
	{
		super.loadObjectMembers( pra, rd, parent );
        // Keep-together and its formula are cleared after the base members load, whatever the
        // archive held. The formatting options are then loaded with one classifier for cross tabs
        // and another for other grids.
        if ( null!=objectProperties )
        {
            objectProperties.setKeepTogether( false );
            objectProperties.setKeepTogetherFormula( null  );
        }
        int classifier = 8653;
        if (!(this instanceof CrossTabObject)) {
            //grid object is a spreadsheet
            classifier = 8655;
        }
        GridStyle gridStyle = gridObjDef.getGridStyle();
        assert gridStyle != null;
        gridStyle.getGridObjectFormattingOptions().load( pra, classifier );
	}

	boolean canResize()	{return false;}
	
	@Override
	public boolean canRepeatOnHorizontalPages() {
		return false;
	}
	
	@Override
	public boolean canCutObject(int inRemainingHeight)
    {
        // Cutting needs strictly more remaining height than the compressed label height; with a
        // compressed height of 500, at least 501 must remain.
        return (inRemainingHeight > getCompressedLabelHeight());
    }
	
	@Override
	boolean alwaysFormat() 
	{ 
		return true; 
	}
	void initDefinitionAndStyle()
	{
	}
	
    public boolean shouldDrawTextLabel()
    { return true; }

	@Override
	boolean objectToReference( ReportObject targetObject, ReportObjectReference result )
	{
		// Fills the reference with the index of the first row, then column, then cell that
		// contains the target, and lets that group or cell complete it. A cell's indices come from
		// indexOf on the definition's lists, so they are -1 if its row or column is absent.
		// Returns false when nothing contains the target.
		int nRows = gridObjDef.getNRows();
		for ( int i=0; i<nRows; i++ )
		{
			GridRow oRow = gridObjDef.getNthRow(i);
			assert( oRow != null );
		
			if ( oRow.containsObject( targetObject ) )
			{
			 	result.rowN = i;
				return oRow.objectToReference( targetObject, result );
			}
		}	

		int nColumns = gridObjDef.getNColumns();
		for ( int i=0; i<nColumns; i++ )
		{
			GridColumn oColumn = gridObjDef.getNthColumn(i);
			assert( oColumn != null );
		
			if ( oColumn.containsObject( targetObject ) )
			{
			 	result.columnN = i;
				return oColumn.objectToReference( targetObject, result );
			}
		}	

		int nCells = gridObjDef.getNCells();
		for ( int i=0; i<nCells; i++ )
		{
			GridCell oCell = gridObjDef.getNthCell( i );
			assert( oCell != null );

			if ( oCell.containsObject( targetObject ) )
			{
				GridRow containingRow = oCell.getRow();
				assert containingRow!=null;
				int nRowIndex = gridObjDef.getGridRowList().indexOf( containingRow );

				result.rowN = nRowIndex;

				GridColumn containingColumn = oCell.getColumn();
				assert containingColumn!=null;

				int nColumnIndex = gridObjDef.getGridColumnList().indexOf( containingColumn );

				result.columnN = nColumnIndex;
				return oCell.objectToReference( targetObject, result );
			}
		}

		return false;
	}

	@Override
	ReportObject referenceToObject( ReportObjectReference reference )
	{
		// A label reference goes to the column when columnN is set, otherwise to the row. A
		// summary reference needs both indices and resolves through the cell at rowN and columnN.
		// Anything else yields null.
		if ( reference.labelN!=-1 )
		{
			if ( reference.columnN!=-1 )
			{
				assert( reference.columnN<gridObjDef.getNColumns() );
	
				GridColumn oColumn = gridObjDef.getNthColumn(reference.columnN);
				assert oColumn!=null;
	
				return oColumn.referenceToObject( reference );
			}
	
			if ( reference.rowN!=-1 )
			{
				assert( reference.rowN<gridObjDef.getNRows() );
	
				GridRow oRow = gridObjDef.getNthRow(reference.rowN);
				assert oRow!=null;
	
				return oRow.referenceToObject( reference );
			}
		}

		if ( reference.summaryN!=-1 )
		{
			// both row and column are required
			assert(	reference.columnN!=-1 &&
					reference.rowN!=-1 &&
					reference.columnN < gridObjDef.getNColumns() &&
					reference.rowN < gridObjDef.getNRows() );

			// retrieve the appropiate GridCell
			GridCell oCell = gridObjDef.getCell( reference.rowN, reference.columnN );
			assert oCell!=null;

			return oCell.referenceToObject( reference );
		}

		return null;
	}

	FormulaClient getGridObjectFormulaClient() {
		// Each call wraps the document's formula client in a new GridObjectFormulaClient bound to
		// this grid.
		return new GridObjectFormulaClient( GridObject.this.getReportDefinition().getDocument().getFormulaClient() );
	}
	
	
	/**
	 * A class that allows us to re-route queries for details about the
	 * ValueGridFields/Summaries inside this GridObject to the relevant
	 * ReportFormulaClient-related collaborators on this GridObject.
	 * <p>
	 * All other queries are answered by the containing ReportFormulaClient.
	 */
	private final class GridObjectFormulaClient implements IReportFormulaClient {
		/**
		 * Most methods pass straight through to the wrapped client. Only group name, summary,
		 * field-by-formula, group identifier and group option lookups consult this grid, and the
		 * group name and summary lookups only while the current function is FetchGridValue.
		 */
		public GridObjectFormulaClient(ReportFormulaClient reportFormulaClient) {
			this.reportFormulaClient = reportFormulaClient;
		}

		private final IReportFormulaClient reportFormulaClient;
		public RFCFieldManager getFieldManager() {
			return reportFormulaClient.getFieldManager();
		}
		public <T extends AdvancedFormulaFunction>FunctionEvaluator<T> getFunctionEvaluator( Class<T> functionType ) {
			return reportFormulaClient.getFunctionEvaluator( functionType );
		}
		public RFCGroupNameFieldDefinition getGroupNameField( OperandField group, int groupLevel, FormulaEnvironment environment )
		throws NotFoundException
		{
                        // Inside FetchGridValue, a group that the definition can identify answers
                        // with its own group name field; a null identifier falls back to the
                        // report.
                        if (isCallToFetchGridValue(environment))
                        {
			    String groupID = gridObjDef.getGroupIdentifier(group, groupLevel);
			    if (groupID != null) {
				return (RFCGroupNameFieldDefinition)gridObjDef.getGridGroupByName(groupID).getGroupCondition().getGroupNameField();
			    }
                        }
			return reportFormulaClient.getGroupNameField(group, groupLevel, environment);
		}
		public IReportDefinition getReportDefinition() {
			return GridObject.this.getReportDefinition();
		}
		public RFCSummaryFieldDefinition getSummaryField(SummaryOperation summaryOperation, int summaryLevel, RFCFieldDefinition baseValueField, RFCFieldDefinition conditionField, HierarchicalSummaryType hierarchicalSummaryType, FormulaEnvironment environment)
                {
			// Inside FetchGridValue, summaries resolve as this grid's cross tab summaries through
			// the report's field manager, as non-percentage with a final argument of 0. The
			// operation is converted through its integer value.
			if (!isCallToFetchGridValue(environment))
                            return reportFormulaClient.getSummaryField(summaryOperation, summaryLevel, baseValueField, conditionField, hierarchicalSummaryType, environment);
                        IReportDefinition rpt = getReportDefinition();
                        assert rpt!=null;
                        IFieldManager fieldManager = rpt.getFieldManager();
                        assert fieldManager!=null;
                        com.torvevia.reports.datainterface.SummaryOperation sumOp = com.torvevia.reports.datainterface.SummaryOperation.from_int( summaryOperation.intValue() );

                        return fieldManager.getCrossTabSummaryField( (CrossTabObject)GridObject.this, (FieldDefinition)baseValueField, sumOp, (FieldDefinition)conditionField, summaryLevel, SummaryFieldDefinitionBase.SummaryType.notPercentage, 0);

		}
		public RFCSummaryFieldDefinition getSummaryField( SummaryOperation summaryOperation, boolean bAllLevels, int summaryLevels, RFCFieldDefinition baseValueField, RFCFieldDefinition conditionField, OperandField group,int groupLevel, HierarchicalSummaryType hierarchicalSummaryType, FormulaEnvironment environment) throws NotFoundException
                {
                        // This overload and the next have no grid equivalent: inside
                        // FetchGridValue they throw NotFoundException instead of asking the
                        // report.
                        if (!isCallToFetchGridValue(environment))
                            return reportFormulaClient.getSummaryField(summaryOperation, bAllLevels, summaryLevels, baseValueField, conditionField, group, groupLevel, hierarchicalSummaryType, environment);
                        
                        throw new NotFoundException();
		}
                public RFCSummaryFieldDefinition getSummaryField( SummaryOperation summaryOperation, RFCFieldDefinition baseValueField, OperandField summarizedGroup, int groupLevelOffset, OperandField group, int groupLevel, HierarchicalSummaryType hierarchicalSummaryType, FormulaEnvironment environment) throws NotFoundException
                {
                        if (!isCallToFetchGridValue(environment))
                            return reportFormulaClient.getSummaryField(summaryOperation, baseValueField, summarizedGroup, groupLevelOffset, group, groupLevel, hierarchicalSummaryType, environment);
                        throw new NotFoundException();

                }
                /**
                 * Compares against the exact function name; a null current function counts as
                 * false.
                 */
                private boolean isCallToFetchGridValue(FormulaEnvironment environment)
                {
                    String crFuncName = environment.getFormulaInfo().getCurrentFunction();
                    if (crFuncName != null && crFuncName.equals("FetchGridValue"))
                        return true;
                    return false;
                }
		public boolean hasAlertWithName(String alertName) {
			return reportFormulaClient.hasAlertWithName( alertName );
		}
		public CustomFunctionDefinition getCustomFunctionDefinitionByName( String name) {
			return reportFormulaClient.getCustomFunctionDefinitionByName( name );
		}
		public String getExternalFunctionLibraryIdentifier(String functionName) {
			return reportFormulaClient.getExternalFunctionLibraryIdentifier( functionName );
		}
		/**
		 * Group-field syntax that names a group of this grid becomes a GroupField typed by that
		 * group's condition field. Any other form, or an unknown group name, goes to the report.
		 */
		public OperandField getFieldByFormulaForm( String formulaForm, FormulaEnvironment environment ) {
                     String groupName = GroupField.decodeGroupFieldSyntax(formulaForm);
                     if (groupName != null) {
                       GridGroup grp = getDefinition().getGridGroupByName(groupName);
                       if (grp != null)
                         return new GroupField(groupName, grp.getGroupCondition().getConditionField().getFormulaValueType());
		    }
		    return reportFormulaClient.getFieldByFormulaForm(formulaForm, environment);
                       
		}
		public FormulaService getFormulaService() {
			return reportFormulaClient.getFormulaService();
		}
		public FormulaVariableManager getGlobalVariableManager() {
			return reportFormulaClient.getGlobalVariableManager();
		}
		/**
		 * Grid context nodes map to the alias of the group at the node's group level, on the row
		 * or column axis. Other nodes go to the report. If the lookup throws, an empty string is
		 * returned.
		 */
		public String getGroupIdentifier(IContextNode node) {
			try {
				if (!(node instanceof IValueGridContextNode)) {
					return reportFormulaClient.getGroupIdentifier(node);
				}
				GroupPath gp = node.fetchGroupPath();
				GridGroup group = getGroup(gp.getGroupLevel(), ((IValueGridContextNode)node).isRow());
				return group.groupAlias;
			} catch (CrystalException e) {
				return "";
			}
		}
		
		/**
		 * Column groups are searched first, then row groups, so a row with the same alias replaces
		 * a column match. Unmatched names go to the report, and a match whose condition is not a
		 * CrossTabGroupCondition yields null.
		 */
		public IGroupOptions getGroupOptions( String groupName ) {
                        GridGroup foundGroup = null;
                        for (int i = 0, I = GridObject.this.getNColumnGroups(); i < I; i++) {
				GridGroup gridGroup = GridObject.this.getNthColumnGroup(i);
				if (gridGroup.groupAlias.equals(groupName)) {
                                    foundGroup = gridGroup;
                                    break;
                                }
			}
			for (int i = 0, I = GridObject.this.getNRowGroups(); i < I; i++) {
				GridGroup gridGroup = GridObject.this.getNthRowGroup(i);
				if (gridGroup.groupAlias.equals(groupName)) {
                                    foundGroup = gridGroup;
                                    break;
                                }
			}
                        if (null == foundGroup)
				return reportFormulaClient.getGroupOptions(groupName);
                        if (!(foundGroup.groupCondition instanceof CrossTabGroupCondition)) {
                          return null;
                        }
                        return ((CrossTabGroupCondition)(foundGroup.groupCondition)).getGroupOptionsInterface();
		}
		public Set<RFCSummaryFieldDefinition> createSummaryOperandsAtAllGroupLevels( RFCSummaryFieldDefinition summary ) {
			return reportFormulaClient.createSummaryOperandsAtAllGroupLevels( summary );
		}
		public RFCGridObject getGridObject(String gridObjectName)
		{
			return reportFormulaClient.getGridObject(gridObjectName);
		}
	}
	
	public boolean hasHierarchicalGroups() {
		// True when any row group or any column group is hierarchical; an axis with no groups
		// contributes false.
		return hasHierarchicalGroups(true) || hasHierarchicalGroups(false);
	}
	
	public boolean hasHierarchicalGroups(boolean isRow) {
		if(isRow) {
			for(int i=0;i<getNRowGroups();++i) {
				if(getNthRowGroup(i).isHierarchicalGroup()) {
					return true;
				}
			}
		} else {
			for(int i=0;i<getNColumnGroups();++i) {
				if(getNthColumnGroup(i).isHierarchicalGroup()) {
					return true;
				}
			}
		}
		return false;
	}

	public IField getGroupConditionField( GroupPath groupPath, boolean bIsForRow ) {
		// The group path's level indexes directly into rows or columns, and a null group gives a
		// null field.
		GridGroup oGroup = bIsForRow ? getNthRow(groupPath.getGroupLevel()) : getNthColumn(groupPath.getGroupLevel());
		return (oGroup != null) ? oGroup.getGroupCondition().getConditionField() : null;
	}

	public IField getGroupNameField( GroupPath groupPath, boolean bIsForRow ) {
		GridGroup oGroup = bIsForRow ? getNthRow(groupPath.getGroupLevel()) : getNthColumn(groupPath.getGroupLevel());
		return (oGroup != null) ? oGroup.getGroupCondition().getGroupNameField() : null;
	}

	boolean adjustAll()
	{
		// For each row, the fields in the first column of its tallest cell are refitted to at
		// least the minimum size; for each column, the fields in the first row of its widest cell
		// are. Groups without such a cell are skipped, and one calculateSize follows if anything
		// was adjusted.
		boolean bAdjusted = false;
		int nRows = gridObjDef.getNRows();
		for ( int i=0; i<nRows; i++ )
		{
			GridRow oRow = gridObjDef.getNthRow( i );
			GridCell maxHeightCell = oRow.getMaxHeightCell();
			if ( maxHeightCell != null )
			{
				int nCellRows = maxHeightCell.getNRows();
				for ( int nCellRow=0; nCellRow<nCellRows; nCellRow++ )
				{
					FieldObject fieldObject = maxHeightCell.getFieldObject( nCellRow, 0 );
					oRow.adjustSize( fieldObject, enforceMinimumSize( fieldObject.getContentRect() ) );
				}
				bAdjusted = true;
			}
		}
		int nColumns = gridObjDef.getNColumns();
		for ( int i=0; i<nColumns; i++ )
		{
			GridColumn oCol = gridObjDef.getNthColumn( i );
			GridCell maxWidthCell = oCol.getMaxWidthCell();
			if ( maxWidthCell != null )
			{
				int nCellColumns = maxWidthCell.getNColumns();
				for ( int nCellCol=0; nCellCol<nCellColumns; nCellCol++ )
				{
					FieldObject fieldObject = maxWidthCell.getFieldObject( 0, nCellCol );
					oCol.adjustSize( fieldObject, enforceMinimumSize( fieldObject.getContentRect() ) );
				}
				bAdjusted = true;
			}
		}
		if ( bAdjusted )
		{
			calculateSize();
		}
		return bAdjusted;
	}

}
