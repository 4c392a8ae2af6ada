package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;

/**
 * Base for one cell of a grid object. It is linked to a GridRow and a GridColumn, and caches each
 * field object's offset from the cell position.
 */
public abstract class GridCell
{
	static final int DEFAULT_SIZE = 100;
	static final int DEFAULT_COUNT = 100;

	protected GridCell()
	{
	}

	GridCell(GridObjectDefinition enclosingObjectDef, GridRow row, GridColumn col)
	{
		this.objectDefinition = enclosingObjectDef;
		this.row = row;
		this.column = col;
	}

	void onReset()
	{
		// For derived objects
	}

	/**
	 * Applies the given FieldDefinition to this GridCell without an override format.
	 * 
	 * @param fieldDef
	 */
	void applyField(FieldDefinition fieldDef)
	{
		applyField(fieldDef, null);
	}

	/**
	 * Apply the field to the GridCell, and override the default formatting of the field.
	 * 
	 * @param fieldDef
	 * @param formatOptions
	 */
	protected abstract void applyField(FieldDefinition fieldDef, ObjectInGridFormatOptions formatOptions);

	/**
	 * Returns the FieldObject at the given index in the cell.
	 */
	public abstract FieldObject getFieldObject(int index);

	/** Get the number of rows spanned by the cell */
	public abstract int getRowCount();

	/** Get the number of columns spanned by the cell */
	public abstract int getColumnCount();

	/**
	 * Returns the FieldObject at the given location, relative to the location of cell.
	 * @param iRowOffset
	 * @param iColOffset
	 * @return FieldObject
	 */
	protected abstract FieldObject getFieldObjectAt(int iRowOffset, int iColOffset);

	/**
	 * Gets the number of FieldObjects in the cell.
	 * @return
	 */
	public abstract int getFieldCount();

	/**
	 * Returns the FieldDefinition of the n'th FieldObject
	 * @param index
	 * @return
	 */
	protected abstract FieldDefinition getFieldDefinition(int index);

	/**
	 * Removes the FieldObject at the given index.
	 * @param index
	 */
	protected abstract void removeFieldAt(int index);

	/**
	 * Adds the given FieldObject to the cell.
	 * @param value
	 */
	protected abstract void addFieldObject(FieldObject value);

	/**
	 * Puts the given FieldObject at position index of the cell's fields.
	 */
	protected abstract void insertFieldObject(FieldObject value, int index);

	/**
	 * Puts a new field object for the field, in the given format, at position index.
	 */
	void insertField(FieldDefinition fieldDef, ObjectInGridFormatOptions formatOptions, int index)
	{
		insertFieldObject(createFieldObject(fieldDef, formatOptions), index);
	}

	/**
	 * Replaces the field object at position index by a new one for the field, in the given format.
	 */
	void setFieldDefinitionAt(FieldDefinition fieldDef, int index, ObjectInGridFormatOptions formatOptions)
	{
		removeFieldAt(index);
		insertField(fieldDef, formatOptions, index);
	}

	/**
	 * Clears the FieldObjects in the cell.
	 */
	protected abstract void clearFields();

	/**
	 * Returns the maximum row spanned by the GridCell.
	 */
	protected abstract int getMaxRow();

	/**
	 * Returns the maximum column spanned by the GridCell.
	 * @return int
	 */
	protected abstract int getMaxColumn();

	/**
	 * Sets the number of rows for this GridCell.
	 * @param rowCount int
	 */
	protected abstract void setRowCount(int rowCount);

	/**
	 * Sets the number of columns for this GridCell
	 * @param columnCount int
	 */
	protected abstract void setColumnCount(int columnCount);

	/**
	 * Sets the height of this GridCell.
	 */
	public abstract void setHeight(int heightTwips);

	/**
	 * Sets the width of this GridCell.
	 */
	public abstract void setWidth(int widthTwips);

	/**
	 * Returns the row and column of a particular object within our GridCell.
	 * @param obj
	 * @return row,column pair
	 */
	protected abstract RowColNumberPair findRowColumn(ReportObject obj, TwipRect virtualBounds);

	/**
	 * Returns true if the given bounds fit within the cell starting at the given relative offsets.
	 * @param virtualBounds
	 * @param iRowOffset
	 * @param iColOffset
	 * @param bForceFullCoverage
	 */
	protected abstract boolean fitsInArea(TwipRect virtualBounds, int iRowOffset, int iColOffset,
			boolean bForceFullCoverage);

	protected abstract boolean containsObject(ReportObject targetObj);

	protected abstract boolean containsReference(ReportObject objToFind, ReportObjectReference targetObj);

	/**
	 * Resolves the given reference to a ReportObject in this cell.
	 */
	protected abstract ReportObject resolveReference(ReportObjectReference ref);

	/**
	 * Brings the size of this GridCell up to date with its FieldObjects.
	 */
	abstract void refresh();

	/**
	 * Fits the FieldObjects of this GridCell to the given bounds: with byRow the given row takes
	 * the height of the bounds, else the given column takes their width.
	 * @return true if the cell was laid out
	 */
	protected abstract boolean layoutCell(TwipRect bounds, int rowNumber, int columnNumber, boolean byRow);

	/**
	 * Clears the cached offsets of all FieldObjects in the GridCell.
	 */
	protected void clearPositionCache()
	{
		// Call this after the cell or its fields move. Otherwise getOffsetOf keeps returning the
		// offsets cached earlier.
		this.positionsByObject = null;
	}

	GridObjectDefinition getObjectDefinition()
	{
		return objectDefinition;
	}

	void attachToSection(Section sec)
	{
		int nFormat = getFieldCount();
		for (int iFormat = 0; iFormat < nFormat; iFormat++)
		{
			FieldObject field = getFieldObject(iFormat);
			if (field != null)
				field.setSection(sec);
		}
	}

	/**
	 * The padding around the cell's contents; a group takes its padding from its first cell. A new
	 * cell takes the padding of the grid's last cell (GridObjectDefinition.addCellAt); the first
	 * cell of a grid starts with the padding a group without cells reports.
	 */
	public int getTopPadding()
	{
		return topPadding;
	}

	void setTopPadding(int topPadding)
	{
		this.topPadding = topPadding;
	}

	public int getBottomPadding()
	{
		return bottomPadding;
	}

	void setBottomPadding(int bottomPadding)
	{
		this.bottomPadding = bottomPadding;
	}

	public int getLeftPadding()
	{
		return leftPadding;
	}

	public int getRightPadding()
	{
		return rightPadding;
	}

	public GridRow getRow()
	{
		return row;
	}

	void setRow(GridRow row)
	{
		this.row = row;
	}

	public GridColumn getColumn()
	{
		return column;
	}

	void setColumn(GridColumn column)
	{
		this.column = column;
	}

	public TwipSize getSize()
	{
		return size;
	}

	void setSize(TwipSize size)
	{
		this.size = size;
	}

	TwipPoint getPosition()
	{
		return position;
	}

	void setPosition(TwipPoint position)
	{
		this.position = position;
	}

	void setX(int newX)
	{
		// Builds a new TwipPoint instead of changing the old one. Cached offsets are not updated
		// by this.
		this.position = new TwipPoint(newX, this.position.y);
	}

	void setY(int newY)
	{
		this.position = new TwipPoint(this.position.x, newY);
	}

	public TwipPoint getOffsetOf(FieldObject field)
	{
		assert field != null;

		if (positionsByObject == null)
		{
			positionsByObject = new HashMap<FieldObject, TwipPoint>(getFieldCount());
		}

		// The offset is the field position minus the cell position. A field at (1500, 300) in a
		// cell at (1000, 200) gives (500, 100).
		TwipPoint pt = positionsByObject.get(field);

		if (pt != null)
			return pt;

		// Cache the computed offset.
		pt = field.getPosition().addOffset(-position.x, -position.y);

		positionsByObject.put(field, pt);

		return pt;
	}

	/**
	 * Returns the height of the GridCell in twips.
	 * @return int
	 */
	int getHeightTwips()
	{
		return heightTwips;
	}

	/**
	 * Sets the height of the GridCell to the given size, in twips.
	 * @param heightTwips
	 */
	void setHeightTwips(int heightTwips)
	{
		this.heightTwips = heightTwips;
	}

	/**
	 * Returns the width of the GridCell in twips.
	 * @return int
	 */
	int getWidthTwips()
	{
		return widthTwips;
	}

	/**
	 * Sets the GridCell to the given width, in twips.
	 * @param widthTwips
	 */
	void setWidthTwips(int widthTwips)
	{
		this.widthTwips = widthTwips;
	}

	/**
	 * Finds a FieldObject holding the FormatFormulaFieldDefinition in the given property.
	 * @param formatFormula
	 * @param propertyType
	 * @return FieldObject null if not found
	 */
	final ReportObject findObjectByFormat(FormatFormulaFieldDefinition formatFormula,
			ReportObjectPropertiesEnum propertyType)
	{
		for (int i = 0; i < getFieldCount(); i++)
		{
			FieldObject field = getFieldObject(i);

			// Matches only the identical formula object. Every field returned by getFieldObject
			// must be non-null here.
			if (field.getObjectProperties().getFormulaDefinition(propertyType) == formatFormula)
			{
				return field;
			}
		}
		return null;
	}
	
	/**
	 * Store contents in a TSLV record.
	 * @param archive archive
	 * @throws SaveLoadException SaveLoadException
	 * @throws ArchiveException ArchiveException
	 */
	void writeRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException
	{
		archive.startRecord(8661, 3072, 1);
        
        // The record form stores width and height as 32-bit values, while saveContents stores
        // unsigned 16-bit ones. Each loader must read the width its writer used.
        archive.storeInt32(this.widthTwips);
        archive.storeInt32(this.heightTwips);
        position.store(archive);
        size.store(archive);
		
		assert (this.objectDefinition != null);

		assert (this.row != null);
		assert (this.column!= null);
		
		// Row and column are stored as indices, so they must fit in 0..65535. readRecord resolves
		// them through objectDefinition, which requires rows and columns to be loaded before
		// cells.
		int iRow = this.objectDefinition.getRowIndex(this.row);
		int iCol = this.objectDefinition.getColumnIndex(this.column);
		
		archive.storeInt16u(iRow);
		archive.storeInt16u(iCol);
		
		archive.endRecord();
	}
	
	/**
	 * saveContents
	 * @param output
	 */
	public void saveContents(IOutputArchive output)
		throws SaveLoadException, ArchiveException, NotImplementedException
	{
	    output.storeInt16u(this.widthTwips);
	    output.storeInt16u(this.heightTwips);
	    position.saveContentsIn(output);
	    size.saveContentsIn(output);
	}

	/**
	 * Read content from a TSLV record.
	 * @param archive
	 * @throws SaveLoadException
	 * @throws ArchiveException
	 */
	void readRecord(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
	    // objectDefinition must already be set, because the row and column lookups below go
	    // through it.
	    archive.loadNextRecord(8661, 3072, 8001);
	    
	    this.widthTwips = archive.loadInt32();
	    this.heightTwips = archive.loadInt32();
	    this.position = TwipPoint.Load(archive);
	    this.size = TwipSize.Load(archive);
	    
	    int rowIndex = archive.loadInt16u();
	    int colIndex = archive.loadInt16u();
	    
	    // Link to the row and column of this cell; they must already be loaded.
	    this.row = this.objectDefinition.getRow(rowIndex);
	    this.column = this.objectDefinition.getColumn(colIndex);
	    
	    assert this.row != null;
	    assert this.column != null;
	    
	    // Back-links so both axes reach this cell: the row is indexed by column and the column by
	    // row.
	    this.row.setCell(colIndex, this);
	    this.column.setCell(rowIndex, this);
	

	    archive.skipRestOfRecord();
	}

	void onLoaded()
	{
		
	}
	
	void loadContents(IInputArchive input) throws ArchiveException, SaveLoadException
	{
		// Reads the unsigned 16-bit width and height that saveContents writes.
		this.widthTwips = input.loadInt16u();
		this.heightTwips = input.loadInt16u();
		this.position = TwipPoint.LoadFrom(input);
		this.size = TwipSize.LoadFrom(input);
	}

	/**
	 * True if all FieldObjects in this GridCell have the same dependencies. NB: this will always return true for cells
	 * that contain no FieldObjects. The result is cached.
	 * @return boolean
	 */
	public boolean isComplete()
	{
		// Computed once. Nothing in this class clears completeCached, so the first result stays in
		// place even if fields change afterwards.
		if (!this.completeCached)
		{
			// With no field objects the loop never runs, so an empty cell is complete.
			this.completeCached = true;
			this.complete = true;

			for (int i = 0, nFieldObjects = getFieldCount(); i < nFieldObjects; i++)
			{
				FieldObject field = getFieldObject(i);

				if (!field.hasSameDependencies())
				{
					this.complete = false;
					break;
				}
			}
		}

		return complete;
	}

	/**
	 * Creates a FieldObject for the given field definition. The font and colour come from the override format if
	 * given, else a Verdana font based on the report's default font is used.
	 * @param fieldDef FieldDefinition
	 * @param udacOverrideFormat ObjectInGridFormatOptions, may be null
	 * @return FieldObject
	 */
	protected FieldObject createFieldObject(FieldDefinition fieldDef, ObjectInGridFormatOptions udacOverrideFormat)
	{
		assert fieldDef != null;
        GridObject gridObj = null;
        Color Colour = null;
        LogicalFont font = null; 
        ReportDefinitionModel reportContext = null;
        
        gridObj = objectDefinition.getGridObject();
        reportContext = (ReportDefinitionModel) gridObj.getReportDefinition();
        font = null;
        Colour = Color.black;
        
        //Use the option and return FieldObject
        if (udacOverrideFormat != null)
        {
            font = udacOverrideFormat.getFontColourProperties().getFont();            
            Colour = udacOverrideFormat.getFontColourProperties().getColour();
        }
        else
        {
            // Starts from the report's default font 0. Without a FontManager, that font is used as
            // is instead of Verdana.
            font = reportContext.getLogicalFont(0);
            FontManager fm = reportContext.getFontManager();
            if (fm != null)
            {
                font = fm.getLogicalFont(
                    "Verdana",
                    font.getFamily(),
                    font.getPitch(),
                    font.getSize(),
                    font.isItalic(),
                    font.isUnderline(),
                    font.isStruckOut(),
                    font.getWeight());
            }
        }
        
        assert font != null;
        
        FieldObject fieldObj = FieldObject.createWithDefinition(gridObj, fieldDef, font, Colour);
        assert fieldObj != null;
        TwipSize defaultSize = fieldObj.getDefaultSize();
        // New field objects take their own default size.
        fieldObj.setHeight(defaultSize.cy);
        fieldObj.setWidth(defaultSize.cx);
        return fieldObj;
	}

    void updateObjectNames()
    {
        // A grid named Grid1 at row 2, column 3 gives names like Grid1_Row2_Column3_Summary0, with
        // the field index as the suffix.
        String fieldObjPrefix = getObjectDefinition().getGridObject().getName() + "_" + "Row" + getRow().getIndex() + "_" + "Column"
            + getColumn().getIndex() + "_" + "Summary";
        
        for (int fmtCur = 0, fmtCnt = getFieldCount(); fmtCur < fmtCnt; ++fmtCur)
        {
            FieldObject fieldObj = getFieldObject(fmtCur);
            if (fieldObj != null)
                fieldObj.setName(fieldObjPrefix + fmtCur);
        }
    }
    
    private Map<FieldObject, TwipPoint> positionsByObject = null;
    /**
     * New cells are 100 twips wide and high until a load or setter changes them.
     */
    private int widthTwips = DEFAULT_SIZE;
    private int heightTwips = DEFAULT_SIZE;
    GridObjectDefinition objectDefinition = null;
    private TwipPoint position = TwipPoint.ZERO_POSITION;
    private TwipSize size = TwipSize.ZERO_SIZE;
    private int topPadding = 100;
    private int bottomPadding = 0;
    private final int leftPadding = 100;
    private final int rightPadding = 0;
    private boolean completeCached = false;
    private boolean complete = false;
    GridRow row = null;
    GridColumn column = null;

	/**
	 * Releases the cell: its fields are dropped and it leaves its row and column.
	 */
	void dispose()
	{
		clearFields();
		clearPositionCache();
		row = null;
		column = null;
	}

	/**
	 * The share of the cell's size, in percent, across each axis (100 = full).
	 */
	private int scalePercent = 100;
	private int alternateScalePercent = 100;

	int getScalePercent()
	{
		return scalePercent;
	}

	void setScalePercent(int percent)
	{
		scalePercent = percent;
	}

	void setAlternateScalePercent(int percent)
	{
		alternateScalePercent = percent;
	}

	/**
	 * The baseline, an offset from the cell top, on which the cell's fields stand.
	 */
	private int baseline = 0;

	void setBaseline(int newBaseline)
	{
		baseline = newBaseline;
	}

	/**
	 * Moves every field so that its bottom stands on the given baseline of the cell.
	 */
	void applyAlignment(int alignBaseline)
	{
		int nFormat = getFieldCount();
		for (int iFormat = 0; iFormat < nFormat; iFormat++)
		{
			FieldObject field = getFieldObject(iFormat);
			if (field != null)
				field.setY(position.y + alignBaseline - field.getHeight());
		}
		clearPositionCache();
	}
}
