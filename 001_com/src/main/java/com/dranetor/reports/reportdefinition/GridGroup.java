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
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.priterio.reportformulacomponent.UpdateInGridObjectContext;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

abstract public class GridGroup
{
    /**
     * 1440 twips make one inch.
     */
    static final int TWIPS_PER_INCH = 1440;
    
    /**
     * The object definition to which this group belongs.
     */
    protected GridObjectDefinition objectDefinition = null;
    
    /**
     * The cells that make up this group.
     */
    protected java.util.List<GridCell> cells = new java.util.ArrayList<GridCell>();
    
    /**
     * Whether this group is active.
     */
    protected boolean active = false;
    
    /**
     * The condition that determines when this group applies.
     */
    protected GridGroupCondition condition = null;

    /**
     * The text displayed in the group, if any.
     */
    protected String text = ""; // non-null
    
    /**
     * The level at which this group applies.
     */
    protected short level = 0;
    
    /**
     * The position of this group, expressed as
     * an index into the array of rows/columns.
     * A value of -1 indicates that it is not
     * positioned.
     */
    private int index = -1;
    
    /**
     * The field object used to display this group.
     */
    private FieldObject field = null;
    
    /**
     * The text object used to display this group.
     */
    private TextObject textObject = null;

    /**
     * The inner width of this group.
     */
    protected int width = 0;
    
    /**
     * The inner height of this group.
     */
    protected int height = 0;

    /**
     * Defines whether this group uses
     * a field to display its contents.
     */
    protected boolean hasField = false;
    
    /**
     * Defines whether this group uses
     * a text object to display its contents.
     */
    protected boolean hasText = false;
    
    /**
     * This group's position in the layout.
     */
    protected TwipPoint position = TwipPoint.ZERO_POSITION;
    
    /**
     * This group's size in the layout.
     */
    protected TwipSize size = TwipSize.ZERO_SIZE;

    /**
     * This group's colour;
     */
    protected Color colour;

    /**
     * Create a new GridGroup.
     */
    protected GridGroup()
    {
    }

    /**
     * Create a new GridGroup.
     */
    GridGroup(GridObjectDefinition objectDefinition, short level)
    {
        this.objectDefinition = objectDefinition;
        this.level = level;
        active = true;
    }

    /**
     * The group owns its condition, text object and field object. Each is released or disposed
     * once and its reference cleared, so a second call does nothing.
     */
    void release()
    {
        if (condition != null)
        {
            condition.resetOptions();
            condition = null;
        }
        if (textObject != null)
        {
            textObject.unregisterName();        
            textObject = null;
        }
        if (field != null)
        {
            field.unregisterName();
            field = null;
        }
    }

    boolean hasCondition()
    {
        return condition != null;
    }

    /**
     * A void group has no grouping condition: it is the grand total row or column of the grid.
     */
    public boolean isVoid()
    {
        return !hasCondition();
    }

    /**
     * The inner width of the group, without its padding.
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * The inner height of the group, without its padding.
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * The field object shown in the group's cells, as getFieldObject.
     */
    public FieldObject getField()
    {
        return getFieldObject();
    }

    /**
     * This group's colour; may be null.
     */
    public Color getColor()
    {
        return colour;
    }

    /**
     * Returns the object definition that owns this group.
     * @return GridObjectDefinition
     */
    GridObjectDefinition getObjectDefinition() { return objectDefinition; }
    
    /**
     * Sets the section of this group's objects.
     * @param section
     */
    void setSection(Section section)
    {
        FieldObject f = getFieldObject();
        if (f != null) 
        {
            f.setSection(section);
        }
        
        TextObject t = getTextObject();
        if (t != null) 
        {
            t.setSection(section);
        }
    }
    
    /**
     * Sets the top and bottom padding for all cells in this group.
     * @param topPadding The new top padding, in twips.
     * @param bottomPadding The new bottom padding, in twips.
     */
    public void setCellPadding(int topPadding, int bottomPadding) 
    {
        // Inactive groups keep their cells' padding unchanged.
        if (!isActive()) 
        {
            return;
        }
        
        for (int i=0; i < getCellCount(); i+=1) 
        {
            GridCell cell = getCell(i);
            cell.setTopPadding(topPadding);
            cell.setBottomPadding(bottomPadding);
        }
    }
    
    /**
     * Returns the condition that determines when this
     * group is created.
     * @return GridGroupCondition
     */
    /**
     * The field the group is on, from its condition; null for a group without one (grand total).
     */
    public FieldDefinition getGroupField()
    {
        return condition == null ? null : condition.getGroupField();
    }

    public GridGroupCondition getCondition()
    { 
        // With assertions disabled this returns null when no condition is set. Callers can check
        // hasCondition first.
        assert (condition != null);
        return condition;         
    }
    
    void setCondition(GridGroupCondition inCondition)
    {
        // The new condition is stored before the old one is released.
        GridGroupCondition old = condition; 
        condition = inCondition;
        
        if (old != null)
        {
            old.resetOptions();
        }
    }
    
    /** 
     * Returns the position of this group.
     * @return TwipPoint
     */
    public TwipPoint getPosition() 
    { 
        return position; 
    }
    
    protected void setY(int newY) 
    {
        // A new point replaces the old one, so earlier getPosition results keep their values.
        position = new TwipPoint(position.x, newY); 
    }

    protected void setX(int newX) 
    {
        position = new TwipPoint(newX, position.y); 
    }
    
    /** 
     * Returns the size of this group.
     * @return TwipSize
     */                     
    public TwipSize getSize() 
    { 
        return size; 
    }

    /** 
     * Returns the bounds of this group.
     * @return TwipRect
     */
    public TwipRect getBounds() 
    { 
        // A new rectangle is built on each call.
        return new TwipRect(position, size); 
    }
    
    /**
     * Returns <code>true</code> if the object is a row within a grid.
     * @return boolean
     */
    public boolean isRow() {return false;}

    /**
     * Returns <code>true</code> if the object is a column within a grid.
     * @return boolean
     */
    public boolean isColumn() {return false;}

    /**
     * A grid group is never kept together on its own, as in the other copy of this class. The
     * cross-tab groups (CrossTabRow, CrossTabColumn) answer with their "suppress subtotal" option.
     */
    public boolean isKeepTogether() {return false;}

    /**
     * Returns the level at which this group applies.
     * The default value is 0.
     * @return short
     */
    short getLevel() 
    { 
        return level; 
    }
    
    void setLevel(short aLevel) 
    {
        level = aLevel;
        // A condition is required; it is bound to this group again after the level changes.
        getCondition().updateGroupOptions(this);
    }

    /**
     * Sets the index of this group.
     */
    void setIndex(int newIndex)
    {
        if (index == newIndex)
        {
            return;
        }
        
        // The early return avoids renaming objects and refreshing every cell when the index is
        // unchanged.
        index = newIndex;
        updateNames();
    }
    
    /**
     * Returns the index of this group.
     * @return int
     */
    int getIndex()
    { 
        return index;
    }
    
    /**
     * Returns the basic name for this group that is
     * used to generate the name of any objects
     * associated with it. 
     * @return String
     */
    final String getBaseName()
    {
        // Example: a grid object named Grid1 at index 2 gives Grid1_Row2 for a row and
        // Grid1_Column2 otherwise. An unpositioned group gives Grid1_Row-1. The base class answers
        // false to isRow, so without an override the column form is used.
        GridObjectDefinition grid = getObjectDefinition();
        
        String baseName = grid.getGridObject().getName();
        if (isRow()) {
            return baseName + "_Row" + getIndex();
        } else {
            return baseName + "_Column" + getIndex();
        }
    }
    
    /**
     * When the group's position in the table changes
     * the name of any objects associated with it must
     * be updated.
     */
    void updateNames()
    {
        // Objects become base plus "_Field" or "_Text", for example Grid1_Row2_Field. The grid
        // object must be reachable through the object definition.
        String base = getBaseName();
        
        if (field != null)
        {
            field.setName(base + "_Field");
        }
        
        if (textObject != null)
        {
            textObject.setName(base + "_Text");            
        }
        
        // refresh every cell of this group
        for (GridCell cell : cells)
            cell.refresh();
    }

    public Color getColour() { return this.colour; }
    void setColour(Color aColour) { this.colour = aColour; }
    
    /**
     * Sets the group's text object.
     * @param newTextObject
     */
    void setTextObject(TextObject newTextObject)
    {
        // Passing the current object returns early so it is not disposed. Otherwise the previous
        // object is disposed, the group takes ownership of the new one and renames it. A null
        // argument just drops the old object.
        if (textObject == newTextObject)
        {
            return;
        }
        
        if (textObject != null)
        {
            textObject.unregisterName();
        }
        
        textObject = newTextObject;
        updateNames();
    }
    
    /**
     * Sets the group's field object.
     * @param newFieldObject
     */
    void setFieldObject(FieldObject newFieldObject)
    {
        // The same ownership rule as setTextObject applies to the field object.
        if (field == newFieldObject)
        {
            return;
        }
        
        if (field != null)
        {
            field.unregisterName();
        }
        
        field = newFieldObject;
        updateNames();
    }
    
    /**
     * Returns the field object used by this group.
     * @return FieldObject
     */
    public FieldObject getFieldObject()
    {
        return field;
    }
    
    /**
     * Returns the text object used by this group.
     * @return TextObject
     */
    public TextObject getTextObject()
    {
        return textObject;
    }

    /**
     * Whether the group at the given level carries a title: its text object (the "Total" label
     * of initTotalText) on the total rows of that level. GridObjectFormatter asks each group with
     * its own level and places the title among the next level's labels, so the innermost level
     * (its rows are details, not totals) has none, unless it is the grand total level 0 itself.
     */
    public boolean hasTitle(int groupLevel)
    {
        final int levels = isRow() ? objectDefinition.getRowCount() : objectDefinition.getColumnCount();
        return textObject != null && (groupLevel == 0 || groupLevel < levels - 1);
    }
    
    /**
     * Adds the given width to this group.
     * @param delta
     */
    void addWidth(int delta)
    {
        width = width + delta;
    }
    
    /**
     * Adds the given height to this group.
     * @param delta
     */
    void addHeight(int delta)
    {
        height = height + delta;
    }
    
    /**
     * Fits the height of this group's objects to the
     * group's height minus its padding.
     */
    void updateHeight()
    {
        GridGroup group = this;
        
        // Padding counts twice on each side. Example: a size height of 300 with top padding 100
        // and bottom 0 gives 300 - 200 - 0 = 100. The inner height comes from the layout size, not
        // from the stored height.
        int innerHeight = group.getSize().getHeight() - (2*group.getTopPadding()) - (2*group.getBottomPadding());
        
        // adjust the height of the text object
        if (group.textObject != null)
        {
            // The text object never gets a negative height; it is clamped to 0 when padding
            // exceeds the size.
            if (innerHeight >= 0) {
                group.textObject.setHeight(innerHeight);
            } else {
                group.textObject.setHeight(0);
            }
        }
        
        // adjust the height of the field object
        if (group.field != null)
        {
            group.field.setHeight(innerHeight);
        }

        // update the inner size
        group.height = innerHeight;        
    }
    
    /** 
     * Fits the width of this group's objects to the
     * group's width minus its padding.
     */
    void updateWidth()
    {
        GridGroup group = this;
        
        // Same rule as updateHeight. Example: a width of 1440 with left padding 100 and right 0
        // gives 1440 - 200 - 0 = 1240.
        int innerWidth = group.getSize().getWidth() - (2*group.getLeftPadding()) - (2*group.getRightPadding());
        
        // adjust the width of the text object
        if (group.textObject != null)
        {
            if (innerWidth >= 0) {
                group.textObject.setWidth(innerWidth);
            } else {
                group.textObject.setWidth(0);
            }
        }
        
        // adjust the width of the field object
        if (group.field != null)
        {
            group.field.setWidth(innerWidth);
        }
        
        // update the inner size
        group.width = innerWidth;        
    }

    /**
     * Sets the inner width of this group from the given total width, minus its padding.
     * @param newInnerWidth The group's new total width.
     */
    void setInnerWidth(int newInnerWidth)
    {
        // The argument is the total width. getOuterWidth adds the same padding back, so with
        // unchanged padding it returns the value passed in here.
        width = newInnerWidth - (2*getLeftPadding()) - (2*getRightPadding());
    }

    /**
     * Returns the group's inner width plus its padding.
     */
    public int getOuterWidth()
    {
        return width + (2*getLeftPadding()) + (2*getRightPadding());
    }
    
    /**
     * Sets the inner height of this group from the given total height, minus its padding.
     * @param newInnerHeight The group's new total height.
     */
    void setInnerHeight(int newInnerHeight)
    {
        // The argument is the total height. getOuterHeight adds the same padding back.
        height = newInnerHeight - (2 * getTopPadding()) - (2 * getBottomPadding());
    }
    
    /**
     * Returns the group's inner height plus its padding.
     */
    public int getOuterHeight()
    {
        return height + (2 * getTopPadding()) + (2 * getBottomPadding());
    }

    /**
     * Gets the width of the field object (plus cell padding). Returns zero if no field object is associated 
     * with the grid group.
     * @return int the width of the field (plus cell padding)
     */
    public int getFieldWidth()
    {
        if( field == null )
        {
            return 0;
        }
        else
        {
            // With no field the result is 0, not the padding alone.
            return	field.getWidth() + (2 * getLeftPadding()) + (2 * getRightPadding());
        }
    }

    /**
     * Gets the height of the field object (plus cell padding). Returns zero if no field object is associated 
     * with the grid group.
     * @return int the height of the field (plus cell padding)
     */
    public int getFieldHeight()
    {
        if( field == null )
        {
            return 0;
        }
        else
        {
            return field.getHeight() + (2 * getTopPadding()) + (2 * getBottomPadding());
        }
    }

    /**
     * Gets the width of the text object (plus cell padding). Returns zero if no text object is associated 
     * with the grid group.
     */
    public int getTextWidth()
    {
        if( textObject == null )
        {
            return 0;
        }
        else
        {
            return textObject.getWidth() + (2 * getLeftPadding()) + (2 * getRightPadding());
        }
    }

    /**
     * Gets the height of the text object (plus cell padding). Returns zero if no text object is associated 
     * with the grid group.
     */
    public int getTextHeight()
    {
        if( textObject == null )
        {
            return 0;
        }
        else
        {
            return  textObject.getHeight() + (2 * getTopPadding()) + (2 * getBottomPadding());
        }
    }

    /**
     * Ensures that the width of the text object, if any,
     * is consistent with the inner width of this group.
     * @param newTotalWidth
     */
    void fitTextWidth(int newTotalWidth)
    {
        if (textObject != null)
        {
            // Only the text object is resized; the group's stored width is left unchanged.
            // Example: a total of 150 with left padding 100 gives 150 - 200 = -50, so the text
            // width becomes 0.
            int innerWidth = newTotalWidth - (2*getLeftPadding()) - (2*getRightPadding());

            if (innerWidth >= 0) {
                textObject.setWidth(innerWidth);
            } else {
                textObject.setWidth(0);
            }
        }        
    }
    
    /**
     * Ensures that the height of the text object, if any,
     * is consistent with the inner height of this group.
     * @param newTotalHeight
     */
    void fitTextHeight(int newTotalHeight)
    {
        if (textObject != null)
        {
            // The text height is clamped at 0 in the same way, and the stored height is left
            // unchanged.
            int innerHeight = newTotalHeight - (2*getTopPadding()) - (2*getBottomPadding());

            if (innerHeight >= 0) {
                textObject.setHeight(innerHeight);
            } else {
                textObject.setHeight(0);
            }
        }        
    }
    
    /**
     * Returns the top padding defined by this group.
     * The top padding is simply the top padding of the
     * first of its cells. If the 
     * group has no cells then its top padding is
     * the top padding of the parent group; if there
     * is no parent group, then the top padding is
     * 100.
     * 
     * @return int
     */
    public int getTopPadding()
    {
        if (cells.size() == 0)
        {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null)
            {
                return parentGroup.getTopPadding();
            }
            else
            {
                return 100;
            }
        }
        else
        {
            // Only the first cell counts; padding set on other cells does not change the group's
            // padding.
            GridCell cell = cells.get(0);
            assert (cell != null);
            return cell.getTopPadding();
        }
    }

    /**
     * Returns the bottom padding defined by this group.
     * The bottom padding is simply the bottom padding of the
     * first of its cells. If the 
     * group has no cells then its bottom padding is
     * the bottom padding of the parent group; if there
     * is no parent group, then the bottom padding is
     * 0.
     * 
     * @return int
     */
    public int getBottomPadding()
    {
        if (cells.size() == 0)
        {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null)
            {
                return parentGroup.getBottomPadding();
            }
            else
            {
                return 0;
            }
        }
        else
        {
            GridCell cell = cells.get(0);
            assert (cell != null);
            return cell.getBottomPadding();
        }
    }
    
    /**
     * Sets the height of all of this group's cells.
     * @param newHeight
     */
    void setCellHeights(int newHeight)
    {
        int n = cells.size();
        for (int i = 0; i < n; i++)
        {
            GridCell cell = cells.get(i);
            assert (cell != null);
            cell.setHeight(newHeight);
        }
    }
    
    /**
     * Returns the left padding defined by this group.
     * The left padding is simply the left padding of the
     * first of its cells. If the 
     * group has no cells then its left padding is
     * the left padding of the parent group; if there
     * is no parent group, then the left padding is
     * 100.
     * 
     * @return int
     */
    public int getLeftPadding()
    {
        if (cells.size() == 0)
        {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null)
            {
                return parentGroup.getLeftPadding();
            }
            else
            {
                return 100;
            }
        }
        else
        {
            GridCell cell = cells.get(0);
            assert (cell != null);
            return cell.getLeftPadding();
        }
    }

    /**
     * Returns the right padding defined by this group.
     * The right padding is simply the right padding of the
     * first of its cells. If the 
     * group has no cells then its right padding is
     * the right padding of the parent group; if there
     * is no parent group, then the right padding is
     * 0.
     * 
     * @return int
     */
    public int getRightPadding()
    {
        if (cells.size() == 0)
        {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null)
            {
                return parentGroup.getRightPadding();
            }
            else
            {
                return 0;
            }
        }
        else
        {
            GridCell cell = cells.get(0);
            assert (cell != null);
            return cell.getRightPadding();
        }
    }

    /**
     * Sets the width of all of this group's cells.
     * @param newWidth
     */
    void setCellWidths(int newWidth)
    {
        int n = cells.size();
        for (int i = 0; i < n; i++)
        {
            GridCell cell = cells.get(i);
            assert (cell != null);
            cell.setWidth(newWidth);
        }
    }
    
    /**
     * Resets the sizes of objects in this group to
     * their default values.
     */
    protected void resetSizes()
    {
        if (field != null)
        {
            TwipSize size = field.getDefaultSize();
            field.setHeight(size.cy);
            field.setWidth(size.cx);
        }
        
        if (textObject != null)
        {
            // The text height follows the size of logical font 3, and the width resets to 1440
            // twips, which is one inch.
            LogicalFont font = textObject.getDefinition().getLogicalFont(3);
            textObject.setHeight(font.getSize());
            textObject.setWidth(TWIPS_PER_INCH);
        }
    }
    
    /**
     * Sets the baseline of all of this group's cells.
     *
     */
    protected void setCellBaseline(int baseline)
    {
        int n = cells.size();
        for (int i = 0; i < n; i++)
        {
            GridCell cell = cells.get(i);
            assert (cell != null);
            cell.setBaseline(baseline);
        }
    }
    
    /**
     * Applies the alignment for the given baseline
     * to all of this group's cells.
     */
    protected void applyCellAlignment(int baseline)
    {
        int n = cells.size();
        for (int i = 0; i < n; i++)
        {
            GridCell cell = cells.get(i);
            assert (cell != null);
            cell.applyAlignment(baseline);
        }
    }
    
    /**
     * Returns the font manager used by the report that contains
     * the object that owns this group. 
     * @return FontManager
     */
    protected FontManager getFontManager()
    {
        GridObject object = objectDefinition.getGridObject();
        assert (object != null);
        return object.getDefinition().getFontManager();
    }
    
    /**
     * Returns <code>true</code> if this group has a condition
     * and that condition is true.
     * @return boolean
     */
    boolean isConditionTrue()
    {
        // A missing condition counts as false rather than as an error.
        return (condition == null ? false : condition.isSpecialGroup());
    }
    
    /**
     * Returns the text associated with this group.
     * @return String
     */
    public String getText() 
    { 
        return text; 
    }
    
    /**
     * Returns <code>true</code> if this group is active.
     * @return boolean
     */
    boolean isActive() 
    { 
        return active; 
    }

    /**
     * Adds the given cell to this group.
     * @param aCell
     */
    void addCell(GridCell aCell)
    {
        cells.add(aCell);
    }

    /**
     * Puts the given cell at the given index, filling the cells before it with null while loading.
     * @param cellIndex
     * @param aCell
     */
    void setCell(int cellIndex, GridCell aCell)
    {
        while (cells.size() <= cellIndex)
        {
            cells.add(null);
        }
        cells.set(cellIndex, aCell);
    }

    /**
     * Inserts the given cell into this group at the specified index.
     *
     * @param index int
     * @param newCell GridCell
     */
    void insertCell(int index, GridCell newCell)
    {
        // An index of -1, or any index at or past the end, appends. Other negative indexes make
        // List.add throw IndexOutOfBoundsException.
        if ( (index == -1) || (index >= cells.size()))
        {
            addCell(newCell);
        }
        else
        {
            cells.add(index, newCell);
        }
    }
    
    /**
     * Removes the given cell from this group.
     * @param cell
     */
    void removeCell(GridCell cell)
    {
        removeCell(cell, false);
    }
    
    /**
     * Removes the given cell from this group.
     */
    void removeCell(GridCell cell, boolean _bForUndoRedo)
    {
        // The flag is not used here. Only the first equal cell is removed, and a cell not in the
        // list is ignored.
        cells.remove(cell);
    }

    /**
     * Returns the number of cells in this group.
     * @return int
     */
    int getCellCount()
    {
        return cells.size();
    }
    
    /**
     * Returns the cell that occurs at the given index.
     * @param cellIndex
     * @return GridCell
     */
    GridCell getCell(int cellIndex)
    {
        GridCell cell = cells.get(cellIndex);
        assert (cell != null);
        return cell;
    }
    
    /**
     * This abstract method is responsible for computing the size of
     * the group from its cells.
     */
    protected abstract void computeSize();

    /**
     * Positions the objects belonging to this group, given the top left point.
     * @param origin
     */
    protected abstract void layoutObjects(TwipPoint origin);

    /**
     * Returns the first cell of this group that lies in the given group of the other axis.
     * @param group
     * @return GridCell
     */
    protected abstract GridCell findCellForGroup(GridGroup group);

    /**
     * Returns the group that follows this one, or null for the last one.
     * @return GridGroup
     */
    protected abstract GridGroup getNextGroup();
    
    /**
     * This abstract method is responsible for placing the
     * given object at the specified positon.
     * @param object
     * @param rect
     */
    protected abstract boolean placeObject(ReportObject object,
                                           TwipRect rect);

    /**
     * This abstract method is responsible for setting the bounds of the group.
     * @param bounds
     */
    protected abstract void setBounds(TwipRect bounds);
    
    /**
     * This abstract method is responsible for setting the position of the group.
     * @param position
     */
    protected abstract void setPosition(TwipPoint position);

    /**
     * This abstract method indicates whether this group can be
     * split across pages.
     */
    public abstract boolean canSplit(int inMaxHeight);
    
    /**
     * Creats a cell belonging to this group.
     * @param group
     * @return GridCell
     */
    protected abstract GridCell createCell(GridGroup group);
    
    /**
     * Returns the parent group, from which padding is taken
     * when this group has no cells.
     * @return GridGroup
     */
    protected abstract GridGroup getParentGroup();
    
    /**
     * This abstract method indicates whether this group has content.
     * @return boolean
     */
    public abstract boolean hasContent();

    /**
     * Sets the field object's field, if any, to the
     * field definition of this group's condition.
     */
    void refreshFieldFormat()
    {
        if (field != null)
        {
            // A condition is required.
            field.setFieldDefinition(getCondition().getColumnField());
        }
    }

    /**
     * Returns whether this group should be hidden.
     * @return boolean
     */
    protected boolean shouldHide()
    {
        // A condition is required, and a hidden condition wins. Otherwise the style's suppression
        // of empty groups hides a row or column that holds no field. The base class reports
        // neither kind, so only the condition counts unless a subclass overrides isRow or isColumn.
        if (getCondition().isSuppressed())
        {
            return true;
        }

        GridStyle style = objectDefinition.getGridStyle();
        assert (style != null);
        
        if (isColumn())
        {
            if (style.isSuppressEmpty() && !hasContent())
            {
                return true;
            }
        }

        if (isRow())
        {
            if (style.isSuppressEmpty() && !hasContent())
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns <code>true</code> if the grid group contains the specified
     * object. This method examines the text object and field object and not
     * their contents.
     * @param object
     * @return boolean
     */
    protected boolean containsObject(ReportObject object)
    {
        assert (object != null);
        
        if (   (textObject != null && textObject.equals(object)) 
            || (field      != null && field.equals(object)))
        {
            return true;
        }

        return false;
    }
    
    /**
     * Fills the reference with the kind of the given object
     * (0 for the text object, 1 for the field object).
     * @param object ReportObject
     * @param reference ReportObjectReference
     * @return true if the object belongs to this group
     */
    protected boolean resolveReference(ReportObject object, ReportObjectReference reference)
    {
        // Number 0 for the text object and 1 for the field object must match getObjectByReference,
        // which maps them back. Any other number resolves to null there. The object passed in must
        // not be null.
        if (object.equals(textObject))
        {
            reference.labelNumber = 0;
            return true;
        }
        if (object.equals(field))
        {
            reference.labelNumber = 1;
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns the reported object pointed by serialized reference
     * @param reference Serialized object reference
     * @return pointed ReportObject or NULL if the reference was invalid
     */
    protected ReportObject getObjectByReference(ReportObjectReference reference)
    {
        if (reference.labelNumber == 0)
        {
            return textObject;
        }
        if (reference.labelNumber == 1)
        {
            return field;
        }
        return null;
    }
    
    /**
     * Looks for object which has the given format formula applied 
     * @param formulaDefinition FormatFormulaFieldDefinition
     * @param rope ReportObjectPropertiesEnum
     * @return ReportObject which has the formula applied or NULL if there was no such object
     */
    ReportObject findObjectByFormula(FormatFormulaFieldDefinition formulaDefinition, ReportObjectPropertiesEnum rope)
    {
        if (textObject != null)
        {
            // Formulas are compared by identity, and the text object is checked before the field
            // object.
            if (textObject.getObjectProperties().getFormulaDefinition(rope) == formulaDefinition)
            {
                return textObject;
            }
        }
        if (field != null)
        {
            if (field.getObjectProperties().getFormulaDefinition(rope) == formulaDefinition)
            {
                return field;
            }
        }
        return null;
    }
    
    /**
     * Adds the formula fields referenced by the condition
     * of this group to the given set.
     * @param formulas
     * @param expandReferences
     */
    void collectFormulas(Set<FormulaFieldDefinitionBase> formulas, boolean expandReferences)
    {
        if (condition != null)
        {
            // Only the condition's formulas are collected, not those of the field or text object.
            condition.collectFormulaFields(formulas, expandReferences);
        }
    }
    
    /**
     * Sets the contents of this group to the specified
     * constant text value.
     * @param newText
     */
    void setTextOnly(String newText)
    {
        // Formulas are not touched. newText must be non-null to keep text non-null.
        if (!text.equals(newText)) 
        {
            text = newText;
        }        
    }
    
    /**
     * Sets the text of this group; when both the old and the new text
     * are non-empty, formulas using the old text are updated first.
     * @param newText
     */
    void setFormulaText(String newText)
    {
    	GridObject gridObject = objectDefinition.getGridObject();
        assert (gridObject != null) ;
        ReportDefinitionModel r = gridObject.getDefinition();
        assert (r!=null);
        IFieldManager fm = r.getFieldManager();
        assert (fm!=null);
		
        if (!text.equals(newText))
        {
            // Formula arguments are rewritten only when both texts are non-empty. Changing from or
            // to an empty text just stores the new value. newText must be non-null.
            if (text.length() > 0 && newText.length() > 0) {
                
                java.util.List fieldList = new ArrayList<>();
                
                // Every field from the field manager is passed, using the same false, false flags
                // for the count and the lookup.
                for (int i=0; i<fm.countFormulaFields(false, false); i++) {
                    Object field = fm.getField(i, false, false);
                    fieldList.add(field);
                }
                FormulaTextUpdater.updateFunctionArguments(fieldList, text, newText, 
                    new UpdateInGridObjectContext(gridObject), r.getReportDocument().getNullFormulaContext());
            }
            text = newText;
        }
    }
    
    private Locale getLocale()
    {
        return objectDefinition.getReportDefinition().getLocale();
    }
    
    /**
     * Creates a default text object for this group.
     * @param options
     */
    final void initTotalText(ObjectInGridFormatOptions options)
    {
        GridObject object = objectDefinition.getGridObject();
        assert (object != null);

        // create the text object
        TextObject t = TextObject.createInGrid(object, ReportDefinitionResources.loadString(getLocale(), "Total"), options);  //$NON-NLS-1$
        // Setting the object first disposes any previous text object and names the new one.
        setTextObject(t);

        assert (textObject != null);

        ReportObjectProperties props = textObject.getObjectProperties();
        // Can-grow is turned off so the text keeps the size set below.
        props.setExpand(false);
        textObject.setObjectProperties(props);

        // take the font from the options if given, otherwise
        // the report's font 6.
        LogicalFont font;
        if (options != null)
        {
            font = options.getFontColourProperties().getFont();
        }
        else
        {
            font = object.getDefinition().getLogicalFont(6);
        }
        
        FontColourProperties fc = textObject.getFontColourProperties();
        fc.setFont(font);
        textObject.setFontColour(fc);
        
        // the initial text object will always have a twip height of font height
        textObject.setHeight(font.getSize());
        
        // and twip width of 1440
        textObject.setWidth(TWIPS_PER_INCH); // initialize to 1440 twips

        // The group's inner size starts out equal to the text object's size.
        this.width  = textObject.getWidth();
        this.height = textObject.getHeight();
    }
    
    /**
     * Creates a default field object for this group.
     */
    final void createFieldObject(ObjectInGridFormatOptions options)
    {
        FieldDefinition f = getCondition().getColumnField();
        // With no field definition on the condition, no field object is made and any existing one
        // stays.
        if (f == null)
        {
            return;
        }
        
        GridObject object = objectDefinition.getGridObject();
        ReportDefinitionModel context = object.getDefinition();

        Color col = null;
        LogicalFont font = null;
        if (options != null)
        {
            font = options.getFontColourProperties().getFont();
            col = options.getFontColourProperties().getColour();
        }
        else
        {
            font = context.getLogicalFont(6);
            // Without options the field uses logical font 6 in black.
            col = Color.black;
        }
        assert (font != null);

        setFieldObject(FieldObject.createWithDefinition(object, f, font, col));
        assert (field != null);

        // The properties are copied, changed and set back rather than edited in place.
        ReportObjectProperties props = new ReportObjectProperties(field.getObjectProperties());
        props.setExpand(false);
        field.setObjectProperties(props);

        TwipSize tmp = field.getDefaultSize();
        field.setHeight(tmp.cy);
        field.setWidth(tmp.cx);
    }
    
    void saveRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel context)
	    throws SaveLoadException, ArchiveException
    {
        // The record is tagged 8650. loadRecord expects the same tag and must read these fields in
        // exactly this order.
        archive.startRecord(8650, 3 * 1024, 1);
        
        archive.storeColour(colour);
        size.store(archive);
        position.store(archive);
        
        archive.storeInt32(width);
        archive.storeInt32(height);
        
        archive.storeBoolean(active);
        archive.storeInt8u(level); // warning, convert short <--> int8u
        
        // is there is a field or a text object?
        hasField = field != null;
        // hasField and hasText are refreshed here from the current objects. loadLayout later reads
        // them to decide whether a field record and a text record follow the condition written by
        // saveObjects.
        archive.storeBoolean(hasField);
            
        hasText = textObject != null;
        archive.storeBoolean(hasText);
        
        archive.storeString(text);
        
        archive.endRecord();        
    }
   	
    protected void saveObjects(ITslvOutputRecordArchive archive, ReportDefinitionModel context)
	    throws SaveLoadException, ArchiveException
    {
        // The order is condition, then field, then text. loadLayout reads them back in the same
        // order, so reordering either side misaligns the archive. A condition must be set.
        getCondition().writeRecords(archive, context);
        
        if (field != null)
        {
            field.saveTslv(archive, context);
        }
        
        if (textObject != null)
        {
            textObject.saveTslv(archive, context);
        }
    }
    
    void loadRecord(ITslvInputRecordArchive archive)
		throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord(8650, 3 * 1024, 8001);
        
        colour = archive.loadColour();
        size = TwipSize.Load(archive);
        position = TwipPoint.Load(archive);
    
        width = archive.loadInt32();
        height = archive.loadInt32();

        active  = archive.loadBoolean();
        // Level is stored as an unsigned byte, so only levels 0 to 255 come back unchanged. The
        // cast turns the value back into a short.
        level = (short)archive.loadInt8u();
        hasField = archive.loadBoolean();
        hasText  = archive.loadBoolean();
        
        // the text is only present in records that still have bytes left
        if (archive.getNBytesLeftInRecord() > 0)
        {
            this.text = archive.loadString();
        }

        // Skipping the remainder leaves the archive at the next record even when this record holds
        // more bytes than are read here.
        archive.skipRestOfRecord();
    }
    
    /**
     * Clears the state flags on all fields in the 
     * group.
     *
     */
    void clearFieldState()
    {
        if (field != null)
        {
            field.resetCache();
        }
    }
    
    public void save(IOutputArchive archive)
		throws SaveLoadException, ArchiveException, NotImplementedException
    {
        archive.storeColour(colour);
        size.saveContentsIn(archive);
        position.saveContentsIn(archive);
        
		// The condition is written before the optional objects, and load reads it at the same
		// point.
		getCondition().save(archive);
        
        boolean bBool = (field != null);
        archive.storeBoolean(bBool);
        if (bBool)
        {
            field.saveToArchive(archive);
            field.getPosition().saveContentsIn(archive);
            field.getSize().saveContentsIn(archive);
        }
        
        bBool = (textObject != null);
        archive.storeBoolean(bBool);
        if (bBool) 
        {
            textObject.saveToArchive(archive);
            textObject.getPosition().saveContentsIn(archive);
            textObject.getSize().saveContentsIn(archive);
        }
        
        // Width and height are written as unsigned 16-bit values here, unlike the 32-bit values in
        // saveRecord. Only 0 to 65535 survive a save and load.
        archive.storeInt16u(width);
        archive.storeInt16u(height);
        
        archive.storeBoolean(active);

        archive.storeString(text);
    }
    
    void load(IInputArchive archive)
		throws ArchiveException, SaveLoadException
    {
        colour = archive.loadColour();
        size = TwipSize.LoadFrom(archive);
        position = TwipPoint.LoadFrom(archive);
        
        GridObject object = objectDefinition.getGridObject();
        Section section = object.getSection();
        
		IFieldManager fieldManager = section.getReportDefinition().getFieldManager();

        // Reads the condition.
        GridGroupCondition condition = getCondition();
        
        // A condition must already be attached; it is filled from the archive rather than created.
        condition.load(archive, fieldManager, this);

        // is there a field object?
        if (archive.loadBoolean())
        {
            // Each object is preceded by the boolean written by save. The casts assume the factory
            // yields a FieldObject here and a TextObject below.
            field = (FieldObject) ReportObjectFactory.readObject(archive, section);
            field.loadFrom(archive, object);
            field.setPosition(TwipPoint.LoadFrom(archive));
            field.setSize(TwipSize.LoadFrom(archive));
        }

        // is there a text object?
        if (archive.loadBoolean())
        {
            textObject = (TextObject) ReportObjectFactory.readObject(archive, section);
            textObject.loadFrom(archive, object);
            textObject.setPosition(TwipPoint.LoadFrom(archive));
            textObject.setSize(TwipSize.LoadFrom(archive));
        }

        width = archive.loadInt16u();
        height = archive.loadInt16u();
        
        active = archive.loadBoolean();
        
        text = archive.loadString();
    }

    /**
     * Reads the condition and contents for
     * this group.
     * 
     * @param archive ITslvInputRecordArchive
     * @param groupAreaPair AreaPair.GroupAreaPair
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    protected void loadLayout(ITslvInputRecordArchive archive, AreaPair.GroupAreaPair groupAreaPair)
		throws SaveLoadException, ArchiveException
    {
        GridObject object = objectDefinition.getGridObject();
        assert (object != null);
        
        ReportDefinitionModel context = object.getDefinition();
        assert (context != null);
        
        // load the condition
        getCondition().readRecords(archive, context, groupAreaPair);
    
        // read the field before the text
        if (hasField)
        {
            // This relies on hasField and hasText from loadRecord, so loadRecord must run before
            // loadLayout. The field is read before the text to match saveObjects.
            field = FieldObject.loadFromTslv(archive, context, object);
        }
        
        if (hasText)
        {
            textObject = (TextObject)TextObject.load(archive, context, (IReportObjectContainer) object);
        }        
        
        // if the text is empty, we set it 
        // to the name of the condition's field
        if (getText().equals(""))
        {
            // An empty text falls back to the display name of the condition's group field. If
            // there is no such field the text stays empty.
            FieldDefinition def = getCondition().getGroupField();
            if (def != null)
            {
                text = def.getDisplayName(); 
            }
        }
    }
    
    /**
     * Adds the database fields that are referenced by the 
     * group's contents to the given set.
     * @param fields
     * @param flags
     */
    public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions flags)
    {
        FieldObject field = getFieldObject();
        if (field != null)
        {
            field.collectDependencies(fields, flags);
        }

        
        TextObject textObj = getTextObject();
        if (textObj != null)
        {
            textObj.collectDependencies(fields, flags);
        }
    }    

    /**
     * Name given to this group; until one is set the group goes by its base name (Grid1_Row2).
     */
    private String name = null;

    /**
     * Label area laid out by GridObject.layoutCells: for a row, the width of the row-label area
     * that this row's label ends in and the height it spans; for a column, the height of the
     * column-label area and the width it spans. The insets place the label inside that area.
     */
    protected int labelAreaWidth = 0;
    protected int labelAreaHeight = 0;
    protected int labelSpanWidth = 0;
    protected int labelSpanHeight = 0;
    protected int labelLeftInset = 0;
    protected int labelTopInset = 0;

    /**
     * Padding around the objects of this group, taken from the insets of the objects it holds
     * (GridObject.adjustRowColumnPadding).
     */
    private int horizontalPadding = 0;
    private int verticalPadding = 0;

    /**
     * Raw position of this group in its definition's row or column list.
     */
    private int listPosition = -1;

    /**
     * Formats given by the grid style for this group's label text and group field.
     */
    private ObjectInGridFormatOptions groupNameFormat = null;
    private ObjectInGridFormatOptions groupFormat = null;

    public String getName()
    {
        return (name != null) ? name : getBaseName();
    }

    void setName(String newName)
    {
        name = newName;
    }

    /**
     * Stores this group's raw position in the definition's list.
     */
    void setPosition(int newListPosition)
    {
        listPosition = newListPosition;
    }

    /**
     * The label of this group: its text object.
     */
    public TextObject getLabel()
    {
        return getTextObject();
    }

    public TextObject getLabelObject()
    {
        return getTextObject();
    }

    public boolean isRowGroup()
    {
        return isRow();
    }

    public boolean isColumnGroup()
    {
        return isColumn();
    }

    /**
     * The group's number among the groups of its axis, from 0: its place in the list (its index once it is in
     * the list; before that, while its condition is bound, the level it was made for), less the total at place 0.
     */
    public short getGroupNumber()
    {
        return (short) ((index >= 0 ? index : getLevel()) - 1);
    }

    /**
     * A group is nested when it sits inside the group before it on its axis (a higher level
     * than the group at index - 1). The first group is nested only below level 0.
     */
    boolean isNested(int groupIndex)
    {
        List<? extends GridGroup> groups = isRow() ? objectDefinition.getRows() : objectDefinition.getColumns();
        if (groupIndex <= 0 || groupIndex > groups.size())
            return level > 0;
        return groups.get(groupIndex - 1).getLevel() < level;
    }

    void setLabelAreaWidth(int newWidth) { labelAreaWidth = newWidth; }
    void setLabelAreaHeight(int newHeight) { labelAreaHeight = newHeight; }
    void setLabelSpanWidth(int newWidth) { labelSpanWidth = newWidth; }
    void setLabelSpanHeight(int newHeight) { labelSpanHeight = newHeight; }
    void setLabelLeftInset(int inset) { labelLeftInset = inset; }
    void setLabelTopInset(int inset) { labelTopInset = inset; }

    /**
     * Places the label before the cell area, from the given point (the cell area's left edge for
     * a row, its top edge for a column). With fitted rows (grouped columns) the label area
     * includes the label itself, so the label starts where the area starts; otherwise the area
     * is what lies between the label and the cells, and the label ends where the area starts.
     */
    void setLabelPosition(TwipPoint origin)
    {
        TextObject label = getTextObject();
        if (label == null)
            return;
        GridStyle style = objectDefinition.getStyle();
        if (isRow())
        {
            int left = origin.x - labelAreaWidth - (style.isFitted() ? 0 : label.getWidth());
            label.setX(left);
            label.setY(origin.y);
        }
        else
        {
            int top = origin.y - labelAreaHeight - (style.isGrouped() ? 0 : label.getHeight());
            label.setX(origin.x);
            label.setY(top);
        }
    }

    /**
     * Label width with its margins and borders on both sides.
     */
    int computeLabelWidth()
    {
        TextObject label = getTextObject();
        int labelWidth = (label == null) ? 0 : label.getWidth();
        return labelWidth + 2 * getHorizontalMargin() + 2 * getHorizontalBorder();
    }

    /**
     * Label height with its margins and borders on both sides.
     */
    int computeLabelHeight()
    {
        TextObject label = getTextObject();
        int labelHeight = (label == null) ? 0 : label.getHeight();
        return labelHeight + 2 * getVerticalMargin() + 2 * getVerticalBorder();
    }

    /**
     * Size of the label across its axis: the text width of a row, the text height of a column.
     */
    int getLabelSize()
    {
        return isRow() ? getTextWidth() : getTextHeight();
    }

    /**
     * The label size with the label borders on both sides.
     */
    public int getTotalLabelSize()
    {
        return getLabelSize() + 2 * (isRow() ? getHorizontalBorder() : getVerticalBorder());
    }

    /**
     * Margins are the cell padding of the group; borders are the label lines of the grid.
     */
    int getHorizontalMargin() { return getLeftPadding(); }
    int getVerticalMargin() { return getTopPadding(); }

    int getHorizontalBorder()
    {
        return objectDefinition.getGridObject().getLineWidth(
            isRow() ? LineInGridType.rowLabelsVerticalLines : LineInGridType.columnLabelsVerticalLines);
    }

    int getVerticalBorder()
    {
        return objectDefinition.getGridObject().getLineWidth(
            isRow() ? LineInGridType.rowLabelsHorizontalLines : LineInGridType.columnLabelsHorizontalLines);
    }

    public int getHorizontalPadding() { return horizontalPadding; }
    void setHorizontalPadding(int padding) { horizontalPadding = padding; }
    public int getVerticalPadding() { return verticalPadding; }
    void setVerticalPadding(int padding) { verticalPadding = padding; }

    /**
     * Margin and padding along the group's own axis (vertical for a row, horizontal for a
     * column), and the left margin.
     */
    int getMargin() { return isRow() ? getVerticalMargin() : getHorizontalMargin(); }
    int getPadding() { return isRow() ? verticalPadding : horizontalPadding; }
    int getLeftMargin() { return getHorizontalMargin(); }

    /**
     * Margin and padding of the label across the group's axis (horizontal for a row label).
     */
    int getLabelMargin() { return isRow() ? getHorizontalMargin() : getVerticalMargin(); }
    int getLabelPadding() { return isRow() ? horizontalPadding : verticalPadding; }

    /**
     * The indent of this group's label within the label area.
     */
    public int getDepth() { return isRow() ? labelLeftInset : labelTopInset; }

    /**
     * The padding of the group's cells across its axis.
     */
    int getCellPadding() { return isRow() ? getLeftPadding() : getTopPadding(); }

    /**
     * Fixes the group's outer size to a size the user gave.
     */
    void setFixedWidth(int newWidth) { setInnerWidth(newWidth); }
    void setFixedHeight(int newHeight) { setInnerHeight(newHeight); }

    /**
     * Computes the size of the group from its cells.
     */
    protected void layoutContent()
    {
        computeSize();
    }

    /**
     * The size of the group's own objects (label text and group field).
     */
    protected TwipSize getContentSize()
    {
        return new TwipSize(Math.max(getTextWidth(), getFieldWidth()), Math.max(getTextHeight(), getFieldHeight()));
    }

    void setFieldBounds(FieldObject fieldObject, TwipRect bounds)
    {
        fieldObject.setRect(bounds);
    }

    void setBackgroundColour(Color background)
    {
        setColour(background);
    }

    /**
     * Releases the group from its definition: it holds no cells and has no position any more.
     */
    void detach()
    {
        cells.clear();
        index = -1;
        listPosition = -1;
    }

    /**
     * Applies the style's format for the group's label text.
     */
    void setGroupNameFormat(ObjectInGridFormatOptions format)
    {
        groupNameFormat = format;
        if (format != null && textObject != null)
            textObject.setFontColour(format.getFontColourProperties());
    }

    /**
     * Applies the style's format for the group's field.
     */
    void setGroupFormat(ObjectInGridFormatOptions format)
    {
        groupFormat = format;
        if (format != null && field != null)
            field.setFontColourProperties(format.getFontColourProperties());
    }
}
