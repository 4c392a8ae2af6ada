/*
 * Holds the column and row elements of a cross-tab grid and the ParagraphFlags options that
 * control totals, styling and group options. Column elements are CrossTabRow objects and row
 * elements are CrossTabColumn objects. The append and insert methods build a cell with its
 * GroupDefinition and GridChild constraint, put it into the grid, and then compute the group
 * choice. The layout kind is read from element 0. setLayoutKind pushes a kind to every element,
 * and the styling, refresh and validation helpers then walk the column list or the row list
 * according to that kind. The options must be set before any method that reads them is called.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.GridLayout.ArrangementType;
import com.dranetor.reports.reportdefinition.LineMetrics.LineMetricKind;
import com.dranetor.reports.reportdefinition.SummaryModes.CrossTabSummaryType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *	Grid of the column and row cells of a cross-tab.
 */
public class CrossTabGrid extends com.jalrolor.reports.reportdefinition.GridObjectDefinition
{
	/**
	 * Stays null after the no-argument constructor. countVisibleColumns, applyFormatting,
	 * isRowStyle, refreshCrossTab and the other option readers dereference it, so setOptions must
	 * run before any of them.
	 */
	private ParagraphFlags		options = null;

	CrossTabGrid ()										{}
	
	/**
	 * Asserts that the options are non-null and then stores them. The no-argument constructor
	 * leaves them unset.
	 */
	CrossTabGrid (ParagraphFlags optionsIn)	
	{
		CrystalAssert.check(optionsIn != null);
		
		setOptions (optionsIn);
	}	
	
	void				setOptions (ParagraphFlags optionsIn)										{options = optionsIn;}
	public ObjectFormatInfo			getCrossTabOptions ()										{return options;}	
	
	/**
	 * These level and offset overrides ignore their arguments. Offsets are always 0, and the base,
	 * footer and default level counts are always 1. The group and field counts come straight from
	 * the sizes of the column and row lists.
	 */
	protected int		getHeaderOffset (int baseLevelCountIn)						{return 0;}
	protected int		getColumnGroupCount (int trailerLevelCountIn)				{return columns.size () ;}
	protected int		getBaseLevelCount ()										{return 1;}
	protected int		getSubtotalOffset (int baseLevelCountIn)					{return 0;}
	protected int		getRowGroupCount (int trailerLevelCountIn)					{return rows.size () ;}
	protected int		getFooterLevelCount ()										{return 1;}
	protected int		getRowSpanOffset (int baseLevelCountIn)						{return 0;}
	protected int		getColumnSpanOffset (int baseLevelCountIn)					{return 0;}
	protected int		getDefaultLevelCount ()										{return 1;}
	/**
	 * The column level count is taken from the size of the row list, while the column field count
	 * on the next line comes from the column list.
	 */
	protected int		getColumnLevelCount ()										{return rows.size () ;}
	protected int		getColumnFieldCount ()										{return columns.size () ;}
			
		//	Returns the number of columns to print at the leaf level.

	protected int countVisibleColumns ()
	{
		int		columnCount;
		int		columnIndex;

		columnCount = 0;
		// The bound is size minus one because getColumnCell adds one to its index. Indices 0 to
		// size-2 therefore visit elements 1 to size-1, and element 0 is never counted. With 4
		// column elements, at most 3 can be counted.
		for (columnIndex = 0 ; columnIndex < (columns.size () - 1) ; columnIndex++)
			if (!getColumnCell (columnIndex).getContent ().isHidden ())
				columnCount++;

		// If no column is visible and the totals-row flag is off, one leaf column is still
		// reported. With the flag on, the result can be 0.
		boolean options2 = this.options.getTotalsRowFlag ();
		
		if ((columnCount == 0) && !options2)
			columnCount = 1;
			
		return columnCount;
	}

		//	Returns the number of rows to print at the leaf level.

	protected int countVisibleRows ()
	{
		int		rowCount;
		int		rowIndex;

		rowCount = 0;
		// Mirrors countVisibleColumns for the row list, but the zero case is governed by the
		// totals-column flag instead of the totals-row flag.
		for (rowIndex = 0 ; rowIndex < (rows.size () - 1) ; rowIndex++)
			if (!getRowCell (rowIndex).getContent ().isHidden ())
				rowCount++;

		boolean options2 = this.options.getTotalsColumnFlag ();
		
		if ((rowCount == 0) && !options2)
			rowCount = 1;
			
		return rowCount;
	}

	/**
	 * Converts a CrossTabColumn into a new CrossTabRow built from it. unwrapCell below does the
	 * reverse, and each method asserts the expected input type.
	 */
	protected CompositeReportObject	wrapCell (com.jalrolor.reports.reportdefinition.GridColumn sectionIn)
	{
		CrystalAssert.check (sectionIn instanceof com.jalrolor.reports.reportdefinition.CrossTabColumn);

		return new com.jalrolor.reports.reportdefinition.CrossTabRow ((com.jalrolor.reports.reportdefinition.CrossTabColumn) sectionIn);
	}

	protected com.jalrolor.reports.reportdefinition.GridColumn	unwrapCell (CompositeReportObject wrapperIn)
	{
		CrystalAssert.check (wrapperIn instanceof com.jalrolor.reports.reportdefinition.CrossTabRow);

		return new com.jalrolor.reports.reportdefinition.CrossTabColumn ((com.jalrolor.reports.reportdefinition.CrossTabRow) wrapperIn);
	}

				void	insertColumn (FieldDefinition2 groupFieldIn, int insertIndexIn)
	{
		// A new column element is a CrossTabRow built with this grid and the insert position
		// narrowed to short. The GroupDefinition is always created, but it is attached to the cell
		// only when a group field is given.
		com.jalrolor.reports.reportdefinition.CrossTabRow o = new com.jalrolor.reports.reportdefinition.CrossTabRow (this, (short) insertIndexIn);
		com.jalrolor.reports.reportdefinition.CrossTabRow o1 =  o;
		GroupDefinition groupField =  new GroupDefinition(this.getOwnerDocument());

		if (null != groupFieldIn)
		{
			// The GridChild constraint and the cell point at each other, and both share the same
			// GroupDefinition.
			GridChild oConstraint = new GridChild (this.getOwnerDocument());
			oConstraint.setGroup(groupField);

			CrystalAssert.check(groupField != null);
			groupField.setField(groupFieldIn);
				            
		    o1.setGroup (groupField);
		    o1.setConstraint (oConstraint);
		    
			oConstraint.setCell (o1);
		}

				// The group choice is computed only after this insertion, from the group number
				// the cell reports once it is in the grid.
				this.insertCell (insertIndexIn, o1);

		if (null != groupFieldIn)
		{
				//	Set the group choice.

			CrossTabObject crossTab =  (CrossTabObject ) this.crossTab;
			// The low 8 bits hold the group number and the cross-tab index is ORed in above them.
			// For example, group number 2 with cross-tab index 3 gives 2 | (3 << 8) = 770. The
			// field's value type then maps that value with ValueKind.COLUMN, and the result is
			// what gets stored.
			int groupChoiceIndex = o1.getGroupNumber ();
			
			groupChoiceIndex |= (crossTab.getCrossTabIndex () << 8);
			groupChoiceIndex = groupFieldIn.getValueType ().getGroupChoice (
						ValueKind.COLUMN,
						groupChoiceIndex);
			groupField.setGroupChoice (groupChoiceIndex);
		}
	}

	void			appendColumn (FieldDefinition2 groupFieldIn)
	{
		// When the list is empty and a real field is given, a field-less column is appended first.
		// For example, appending field F to an empty grid puts a null-field column at element 0
		// and F at element 1, which matches the one-element offset used in getColumnCell.
		if ((columns.size () == 0) && (groupFieldIn != null))
			appendColumn (null);

		insertColumn (groupFieldIn, columns.size () );
	}

		//	Row manipulators.

				void	insertRow (FieldDefinition2 groupFieldIn, int insertIndexIn)
	{
		// Row counterpart of insertColumn. It builds a CrossTabColumn and computes the group
		// choice with ValueKind.ROW, using the same group-number and shifted cross-tab-index
		// encoding.
		com.jalrolor.reports.reportdefinition.CrossTabColumn o = new com.jalrolor.reports.reportdefinition.CrossTabColumn (this, (short) insertIndexIn);
		com.jalrolor.reports.reportdefinition.CrossTabColumn o1 =  o;
		GroupDefinition groupField =  new GroupDefinition(this.getOwnerDocument());

		if (null != groupFieldIn)
		{
			GridChild oConstraint = new GridChild (this.getOwnerDocument());
			oConstraint.setGroup(groupField);

			CrystalAssert.check(groupField != null);
			groupField.setField(groupFieldIn);

		    o1.setGroup (groupField);		
		    o1.setConstraint (oConstraint);
		    
			oConstraint.setCell (o1);
		}

				this.insertCell (insertIndexIn, o1);

		if (null != groupFieldIn)
		{
				//	Set the group choice.

			CrossTabObject crossTab =  (CrossTabObject ) this.crossTab;
			int groupChoiceIndex = o1.getGroupNumber ();
			
			groupChoiceIndex |= (crossTab.getCrossTabIndex () << 8);
			groupChoiceIndex = groupFieldIn.getValueType ().getGroupChoice (
						ValueKind.ROW,
						groupChoiceIndex);
			groupField.setGroupChoice (groupChoiceIndex);
		}
	}

	void			appendRow (FieldDefinition2 groupFieldIn)
	{
		// Same leading field-less element rule as appendColumn, applied to the row list.
		if ((rows.size () == 0) && (groupFieldIn != null))
			appendRow (null);

		insertRow (groupFieldIn, rows.size () );
	}

	
					/**
					 * The new CrossTabCell takes the grid's current layout kind. addElement then
					 * registers it at the given column and row with the requested spans.
					 */
					protected	GridElement	createElement (CompositeReportObject columnIn, com.jalrolor.reports.reportdefinition.GridColumn rowIn, int columnSpanIn, int rowSpanIn)
	{
		com.jalrolor.reports.reportdefinition.CrossTabCell	elementGrid;
	
		elementGrid = new com.jalrolor.reports.reportdefinition.CrossTabCell (this, columnIn, rowIn, getLayoutKind ());
		CrystalAssert.check (elementGrid != null);
	
		addElement (elementGrid, columnIn, rowIn, columnSpanIn, rowSpanIn);
		
		return elementGrid;
	}

	/**
	 * An empty grid reports INVALID. Otherwise element 0 is taken to speak for all elements, since
	 * setLayoutKind gives every element the same arrangement.
	 */
	public ArrangementType				getLayoutKind ()
	{
		if (this.elements.size () == 0)
			return ArrangementType.INVALID;
			
		return ((com.jalrolor.reports.reportdefinition.CrossTabCell) getElement (0)).getArrangement ();
	}

	/**
	 * The field is read from element 0's insert factory at indexIn. This requires at least one
	 * element and an indexIn below that element's field count.
	 */
	FieldDefinition2						getFieldDefinitionAt (int indexIn)
	{
		CrystalAssert.check (getElement (0) instanceof com.jalrolor.reports.reportdefinition.CrossTabCell);
		
		com.jalrolor.reports.reportdefinition.CrossTabCell	element = (com.jalrolor.reports.reportdefinition.CrossTabCell) getElement (0);
		CrystalAssert.check (element != null);
		CrystalAssert.check (indexIn < element.getFieldCount());
			
		com.jalrolor.reports.reportdefinition.FieldObject			fieldInsertFactory;
	
		fieldInsertFactory = element.getInsertFactory(indexIn);
		CrystalAssert.check (fieldInsertFactory != null);
	
		return fieldInsertFactory.getField();
	}

	void	setLayoutKind (ArrangementType arrangementType)
	{
		// Passes true, so the cross-tab layout is invalidated after the change.
		setLayoutKind (arrangementType, true);
	}

	void	setLayoutKind
	(
		ArrangementType arrangementType,
		boolean				readOnlyIn
	)
	{
		int						elementIndex, elementCount;
		com.jalrolor.reports.reportdefinition.CrossTabCell	element;
	
			//	Make sure things will change.

		if (arrangementType.value () == getLayoutKind ().value ())
		    return;

 		elementCount = getElementCount ();

		for (elementIndex = 0 ; elementIndex < elementCount ; elementIndex++)
		{
			element = (com.jalrolor.reports.reportdefinition.CrossTabCell) getElement (elementIndex);
			CrystalAssert.check (element != null);

			element.setArrangement (arrangementType);
		}

		// When the flag is false, every element gets the new arrangement but the cross-tab layout
		// is not invalidated.
		if (readOnlyIn)
			crossTab.invalidateLayout ();
	}

	void addSummary( FieldDefinition2 sourceField, SummaryOperation commandIn, 
					FieldDefinition2 summarySource, int position  )
	{

	    // A plain summary is a NOT_PERCENTAGE summary with numerator 0.
	    addSummaryWithMode(sourceField, commandIn, summarySource, position, CrossTabSummaryType.NOT_PERCENTAGE, 0 );
	}
	
	
	void addSummaryWithMode( FieldDefinition2 sourceField, SummaryOperation commandIn, 
	        FieldDefinition2 summarySource, int position, CrossTabSummaryType percentage, int numerator )
	{
		CrossTabObject grid = (CrossTabObject) crossTab;
		CrystalAssert.check( grid != null ) ;
		com.jalrolor.reports.reportdefinition.ReportDefinition report =  grid.getReportDocument();
		CrystalAssert.check(report != null) ;
		FormulaContext2 fc = report.getFormulaContext();                       
		CrystalAssert.check(fc != null) ;
		
		// The summary field is created by the report's formula context for this cross-tab and then
		// added through appendSummary. The cross-tab, its report and the formula context are each
		// asserted non-null before this call.
		FieldDefinition2 summary =  fc.createSummary( grid, sourceField, commandIn, summarySource, position, percentage, numerator);
		
		appendSummary( summary );
	}
	
	protected void applyFormatting (int styleIndexIn)
	{
		int k;
	 
		// Style is pushed to the grid elements only when the options say a style is applied.
		// Layout value 0 styles every column element, value 1 styles every row element, and any
		// other value trips the assertion.
		if (options.isStyleApplied ())
		{
			switch (getLayoutKind ().value ())
			{
				case 0:	//	ArrangementType.COLUMN
					k = getColumnCount ();
					for (int m = 0 ; m < k ; m++)
					{	
						com.jalrolor.reports.reportdefinition.CrossTabRow cell =  (com.jalrolor.reports.reportdefinition.CrossTabRow ) getColumnElement (m);
						cell.applyStyle (styleIndexIn);
					}

					break;

				case 1:	//	ArrangementType.ROW
					k = getRowCount ();
					for (int m = 0 ; m < k ; m++)
					{	
						com.jalrolor.reports.reportdefinition.CrossTabColumn cell =  (com.jalrolor.reports.reportdefinition.CrossTabColumn ) getRowElement (m);
						cell.applyStyle (styleIndexIn);
					}
                    break;
				default:
					CrystalAssert.check (false, "Unexpected crossTabStyle");
					break;
			}
		}

	    // Base formatting runs whether or not a style was applied above.
	    super.applyFormatting (styleIndexIn);
	}

		//	Notify the cells of a change in display.

	void	setCellsExpanded (boolean isRowStyle)
	{
		int							k;

		// true walks the column elements and false walks the row elements, and each element in the
		// chosen list is marked expanded.
		if (isRowStyle)
		{
			k = getColumnCount ();
			for (int m = 0 ; m < k ; m++)
			{
				com.jalrolor.reports.reportdefinition.CrossTabRow cell = (com.jalrolor.reports.reportdefinition.CrossTabRow) getColumnElement (m);

				cell.markExpanded ();
			}
		}
		else
		{
			k = getRowCount ();
			for (int m = 0 ; m < k ; m++)
			{
				com.jalrolor.reports.reportdefinition.CrossTabColumn cell =  (com.jalrolor.reports.reportdefinition.CrossTabColumn) getRowElement (m);
				cell.markExpanded ();
			}
		}
	}

		void	refreshCells (boolean isRowStyle)
	{
	 	// refreshCrossTab passes true when the layout value is 0. That selects the column elements
	 	// here, which matches updateColumnCell's own check for value 0.
	 	if (isRowStyle)
		{
			int k = getColumnCount ();
			for (int m = 0 ; m < k ; m++)
			{	
				com.jalrolor.reports.reportdefinition.CrossTabRow cell =  (com.jalrolor.reports.reportdefinition.CrossTabRow) getColumnElement (m);
				updateColumnCell (cell);
			}
		}
		else
		{
			int k = getRowCount ();
			for (int m = 0 ; m < k ; m++)
			{
				com.jalrolor.reports.reportdefinition.CrossTabColumn cell =  (com.jalrolor.reports.reportdefinition.CrossTabColumn) getRowElement (m);
				updateRowCell (cell);
			}
		}
	}

	void	updateColumnCell (com.jalrolor.reports.reportdefinition.CrossTabRow cellIn)
	{
		// A column element's layout is cleared only under a column layout with a style applied,
		// and only if its summary count differs from the grid's. For example, a grid with 3
		// summaries and a cell with 2 gets its layout set to null.
		if ((getLayoutKind ().value () == 0) &&
			options.isStyleApplied ())
			if (cellIn.getSummaryCount () != getSummaryCount ())
				cellIn.setLayout (null);
	}

	void	updateRowCell (com.jalrolor.reports.reportdefinition.CrossTabColumn cellIn)
	{
		// Row counterpart of updateColumnCell. It acts only under layout value 1.
		if ((getLayoutKind ().value () == 1) &&
			options.isStyleApplied ())
			if (cellIn.getSummaryCount () != getSummaryCount ())
				cellIn.setLayout (null);
	}

		//	Make sure all the cells have settings.

		void	validateCells (int startingStyleIndex, boolean resizeOrreflow)
	{
		int					m, n;
	
		// Checks every column and row position for an insert factory at the given style index. The
		// method only asserts and changes nothing.
		for (m = 0 ; m < getColumnCount () ; m++)
			for (n = 0 ; n < getRowCount () ; n++)
			{
				CrystalAssert.check (getCellAt
							(
								m,
								n
							).getInsertFactory (startingStyleIndex) != null);
			}
	}

		void	applyToCells (int styleIndex, com.jalrolor.reports.reportdefinition.FieldProperties format)
	{
		int m, n;
	 	
		// Applies the format to each cell's insert factory at styleIndex. Cells without a factory
		// at that index are skipped.
		for (m = 0 ; m < getColumnCount () ; m++)
			for (n = 0 ; n < getRowCount () ; n++)
			{
			    com.jalrolor.reports.reportdefinition.FieldObject fif = getCellAt (m , n ).getInsertFactory ( styleIndex ) ;
			    if (null != fif)
			        fif.applyFormat(format);
			}
	}

		/**
		 * Adds the two header spans. For example, 3 column elements and 2 row elements give 2 + 1
		 * = 3.
		 */
		int							getTotalSpan ()						{return (getColumnHeaderSpan () + (getRowHeaderSpan ()));}
			
	GroupDefinition getNextColumnField (int groupIndexIn)
	{
		// Indices run through the column groups first and then continue into the rows. With 3
		// column elements, index 0 becomes 1, which is below 3, so it returns getColumnField(0),
		// the group of element 1. Index 2 becomes 3, which is not below 3, so it returns
		// getRowField(0).
		groupIndexIn += 1;

		if (groupIndexIn < columns.size ())
			return getColumnField (groupIndexIn - 1);
			
		return getRowField (groupIndexIn - columns.size ());
	}

	GroupDefinition getAdjacentField (int groupIndexIn, boolean backwardIn)
	{
		// Backward lookups delegate to getNextColumnField. Forward lookups walk the row groups
		// first and then the column groups, using getRowCount as the boundary.
		if (backwardIn)
			return getNextColumnField (groupIndexIn);
				
		groupIndexIn += 1;

		if (groupIndexIn < getRowCount ())
			return getRowField (groupIndexIn - 1);
			
		return getColumnField (groupIndexIn - getRowCount ());
	}

	protected int		getColumnHeaderSpan ()
	{
		int		columnHeaderSpan;

		// The span is the list size minus one, which leaves out element 0, or 0 when there is at
		// most one element. For example, 1 element gives 0 and 4 elements give 3.
		if ((columnHeaderSpan = columns.size ()) <= 1)
			return 0;

		columnHeaderSpan--;

		return columnHeaderSpan;
	}

	protected int		getRowHeaderSpan ()
	{
		int		rowHeaderSpan;

		if ((rowHeaderSpan = rows.size ()) <= 1)
			return 0;

		rowHeaderSpan--;

		return rowHeaderSpan;
	}

		//	Cell accessors.

	public CompositeReportObject	getColumnCell (int groupIndexIn)
	{
	
		// groupIndexIn is zero-based over group columns, so group 0 maps to element 1. The shifted
		// index must be below the list size.
		groupIndexIn += 1;

		CrystalAssert.check (groupIndexIn < columns.size ());
		CompositeReportObject cell =  getColumnElement (groupIndexIn);
		CrystalAssert.check ( cell != null) ;
		
		return cell;
	}

	public com.jalrolor.reports.reportdefinition.GridColumn	getRowCell (int groupIndexIn)
	{
	    
		groupIndexIn += 1;

		CrystalAssert.check (groupIndexIn < rows.size ());
		com.jalrolor.reports.reportdefinition.GridColumn cell =  getRowElement (groupIndexIn);
		CrystalAssert.check ( cell != null) ;
		
		return cell;
	}

		//	Definition accessors.

		GroupDefinition getColumnField (int fieldIndexIn)
	{
		// Returns the GroupDefinition of the column element at that group index, using the same
		// one-element offset as getColumnCell.
		com.jalrolor.reports.reportdefinition.CrossTabRow cell = (com.jalrolor.reports.reportdefinition.CrossTabRow) getColumnCell (fieldIndexIn);
		CrystalAssert.check ( cell != null) ;
		return cell.getGroup();
	}

		GroupDefinition getRowField (int fieldIndexIn)
	{
		com.jalrolor.reports.reportdefinition.CrossTabColumn cell =  (com.jalrolor.reports.reportdefinition.CrossTabColumn)getRowCell (fieldIndexIn);
		CrystalAssert.check ( cell != null) ;
		return cell.getGroup();
	}

	boolean isRowStyle ()
	{
		// Row style requires both an applied style and layout value 1. isColumnStyle below
		// requires value 0.
		return ((options).isStyleApplied () &&
					 (getLayoutKind ().value () == 1));    // ArrangementType.ROW
	}

	boolean			isColumnStyle ()
	{
		return ((options).isStyleApplied () &&
					 (getLayoutKind ().value () == 0));    // ArrangementType.COLUMN
	}

	protected int computeTrailingWidth ()
	{
		int		baseColumnIndex;
		int trailingWidth =0;

		// The base level count is 1 and getHeaderOffset always returns 0, so element 0 is
		// measured. If it has a trailer, the width of trailer 0 and one grid line are added. For
		// example, 1440 + 720 + 20 = 2180.
		baseColumnIndex = getBaseLevelCount ();
		CrystalAssert.check (baseColumnIndex > 0);

		com.jalrolor.reports.reportdefinition.CrossTabRow cell = (com.jalrolor.reports.reportdefinition.CrossTabRow) getColumnElement (
					this.getHeaderOffset (baseColumnIndex < 1 ? 0 : baseColumnIndex - 1));
		CrystalAssert.check ( cell != null) ;
		trailingWidth = cell.getWidth ();
		
		if (cell.hasTrailer ())
			trailingWidth += cell.getTrailerWidth (0 /*zeroth index*/) +
						(crossTab).getLineMetric (LineMetricKind.GRID_LINE);

		return trailingWidth;
	}

	boolean hasDuplicateFields ()
	{
		int							m, n;
		boolean			            duplicate = false;

		// Every column element's group field is compared with every row element's group field,
		// including element 0 of each list. The first match with a non-null row field stops both
		// loops and returns true.
		for (m = 0 ; m < getColumnCount () && !duplicate; m++)
		{
			CompositeReportObject cell =  getColumnElement (m);
			CrystalAssert.check ( cell instanceof com.jalrolor.reports.reportdefinition.CrossTabRow) ;
			
			GroupDefinition columnField = ((com.jalrolor.reports.reportdefinition.CrossTabRow) cell).getGroup();
		
			for (n = 0; n < getRowCount () && !duplicate; n++)
			{
			
				com.jalrolor.reports.reportdefinition.GridColumn area =  getRowElement (n);
				CrystalAssert.check ( area instanceof com.jalrolor.reports.reportdefinition.CrossTabColumn) ;
				
				GroupDefinition rowField = ((com.jalrolor.reports.reportdefinition.CrossTabColumn)area).getGroup();
				
				if ((rowField.getGroupField() != null) &&
					 ((rowField.getGroupField()).equals (columnField.getGroupField())))
				{
					duplicate = true;
					break;
				}
			}

			if (duplicate)
				return duplicate;
		}
		
		return duplicate;
	}

	boolean hasUnsetSummaries()
	{
		int							m, n;

		// Column elements are scanned first, then row elements. A formula summary whose code is
		// not valid is skipped, and the first unresolved summary field makes the result true.
		for (m = 0, n = columns.size () ; m < n ; m++)
		{
			com.jalrolor.reports.reportdefinition.CrossTabRow cell =  (com.jalrolor.reports.reportdefinition.CrossTabRow) getColumnElement (m);
			CrystalAssert.check (cell != null);

			FieldDefinition2 field = cell.getGroup().getSummaryField();
			
			if (field != null)
			{
			    if (field.isFormula())
			    {
			        com.jalrolor.reports.reportdefinition.FormulaFieldDefinition  bo = (com.jalrolor.reports.reportdefinition.FormulaFieldDefinition)field;
			        CrystalAssert.check(bo.getFormula() != null);
			        if (!bo.getFormula().hasValidCode())
			            continue;
			    }
			    
			    CrystalAssert.check(field != null);
				if (!field.isResolved ())
					return true;
			}
		}
		
		for (m = 0, n = rows.size (); m < n ; m++)
		{
			com.jalrolor.reports.reportdefinition.CrossTabColumn cell =  (com.jalrolor.reports.reportdefinition.CrossTabColumn) getRowElement (m);
			CrystalAssert.check (cell != null);
			
			FieldDefinition2 field = cell.getGroup().getSummaryField();
			
            if (field != null)
            {
                if (field.isFormula())
                {
                    com.jalrolor.reports.reportdefinition.FormulaFieldDefinition  bo = (com.jalrolor.reports.reportdefinition.FormulaFieldDefinition)field;
                    CrystalAssert.check(bo.getFormula() != null);
                    if (!bo.getFormula().hasValidCode())
                        continue;
                }
                
                CrystalAssert.check(field != null);
                if (!field.isResolved ())
                    return true;
            }
		}
		
		return false;
	}

	/**
	 * Returns the position of the cell within whichever list holds it, searching the columns
	 * before the rows, so a column index and a row index can be equal. A cell not found in either
	 * list also yields 0.
	 */
	int indexOfCell (GridCell cell)
	{
	    int	m;
	    
	    for (m = 0; m < columns.size (); m++)
	    {
	        if (getColumnElement (m).equals (cell))
	            return m;
	    }
	    
	    for (m = 0; m < rows.size (); m++)
	    {
	        if (getRowElement (m).equals(cell))
	            return m ;
	            
	    }
	        
	
        return 0;
	}

	boolean hasPendingCells()
	{
	    int	m;
	    
	    // true as soon as any column or row element reports that it is pending.
	    for (m = 0; m < columns.size (); m++)
	    {
	        if (getColumnElement (m).isPending())
	            return true;
	    }
	    
	    for (m = 0; m < rows.size (); m++)
	    {
	        if (getRowElement (m).isPending())
	            return true;
	            
	    }
	        
	
        return false;
	}

	boolean isValidCrossTab()
	{
		int m,n;
		
		// The grid is invalid if any summary is unset. It is also invalid if a summarized field,
		// or any field it depends on other than itself, is unsupported.
		if (hasUnsetSummaries())
			return false;
		
		for (m = 0, n = getSummaryCount() ; m < n ; m++)
		{
			com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summary = (com.jalrolor.reports.reportdefinition.SummaryFieldDefinition) getSummaryAt(m);
			
			FieldDefinition2 field = summary.getSummarizedField();
			if (field.isUnsupported())
				return false;
		
			// A fresh dependency set is built for each summary, so dependencies from one summary
			// are never checked against another.
			Set treeDeps = new HashSet();
			
			field.collectDependencies(treeDeps, new DependencyCollector());
			
			Iterator iter = treeDeps.iterator();			
			while (iter.hasNext())
			{
				Object otherObj = iter.next();
				CrystalAssert.check(otherObj instanceof FieldDefinition2);
				
				FieldDefinition2 other = (FieldDefinition2)otherObj;
				CrystalAssert.check (other != null);
				
				if (!other.equals(field) && other.isUnsupported())
					return false;
			}
		}
		
		return true;
	}

	void resetSummaryState()
	{
	    // The group field of every column element and every row element that has one is set to
	    // SummaryState.RESET. Null group fields are skipped.
	    int m , n;
	    
		for (m = 0, n = getColumnCount() ; m < n ; m++)
		{
			CompositeReportObject cell = getColumnElement(m);
			CrystalAssert.check(cell instanceof com.jalrolor.reports.reportdefinition.CrossTabRow);
			
			FieldDefinition2 summary = ((com.jalrolor.reports.reportdefinition.CrossTabRow)cell).getGroup().getGroupField();
			if(summary != null)
			    summary.setState(com.dranetor.reports.common.SummaryState.RESET);
		}
    		
		for (m = 0, n = getRowCount() ; m < n ; m++)
		{
			CrystalAssert.check(getRowElement(m) instanceof com.jalrolor.reports.reportdefinition.CrossTabColumn);
			
			FieldDefinition2 summary = ((com.jalrolor.reports.reportdefinition.CrossTabColumn)getRowElement(m)).getGroup().getGroupField();
			if(summary != null)
			    summary.setState(com.dranetor.reports.common.SummaryState.RESET);
		}
	}

	FieldDefinition2 lookupSummary(String fullyQualifiedSummaryName)
	{
		// Formula-type results are wrapped in a FormulaFieldProxy. Anything else, including null
		// (which fails both instanceof tests), is returned unchanged.
		FieldDefinition2 field = super.lookupSummary(fullyQualifiedSummaryName);
		if (field instanceof com.jalrolor.reports.reportdefinition.FormatProperty || field instanceof com.jalrolor.reports.reportdefinition.FormulaFieldDefinition)
			return new FormulaFieldProxy(field);
		else
			return field;
	}

	protected void refreshCrossTab()
	{
        // prepareRefresh runs on the options before the base refresh. If a style is applied, the
        // cells are then refreshed for the current layout and the cross-tab layout is invalidated.
        options.prepareRefresh();
    	super.refreshCrossTab();

        if (options.isStyleApplied ())
        {
            CrystalAssert.check (getLayoutKind ().value () != -1);
			this.refreshCells (getLayoutKind ().value () == 0);
			crossTab.invalidateLayout ();
        }

			//	Cache and restore.

		boolean oldTotalsColumn = options.getTotalsColumnFlag();
		boolean oldTotalsRow = options.getTotalsRowFlag();
		
		options.setTotalsRowFlag( oldTotalsRow );
		options.setTotalsColumnFlag( oldTotalsColumn );

        int oldGroupOptions = options.getGroupOptions();
        int oldPageNOptions = options.getPageNOptions();

        if ( options.hasGroupOptions() )
                options.setGroupOptions( oldGroupOptions );
            
        options.setPageNOptions( oldPageNOptions );
        
	}
}
