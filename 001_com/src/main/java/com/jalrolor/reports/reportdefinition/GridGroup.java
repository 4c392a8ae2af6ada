/*
 * Models one group along an axis of a grid, such as a row or column heading. It holds a list of
 * cells whose first cell supplies the padding, an optional condition that gives the grouped field,
 * and an optional label text object and field object sized to fit inside that padding. Sizes are
 * kept as an inner width and height, and the outer size adds twice the padding on each side.
 * Subclasses supply layout, bounds and the parent group. The state is persisted in two formats:
 * writeRecord then writeObjects (read back by readRecord then readObjects, which share the
 * has-object flags), or save and load.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.formulas.FormulaTextUpdater;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.GridRowColumnValueFunctionFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class GridGroup {
    /**
     * 1440 twips make one inch. This is the default width given to label text objects in
     * applyDefaultSizes and createTotalObject.
     */
    static final int TWIPS_PER_INCH = 1440;
    protected GridObjectDefinition definition = null;
    /**
     * Holds GridCell entries, and their order matters: the padding getters read only index 0.
     * insertCell at index 0 or removing the first cell therefore changes every padding-derived
     * size.
     */
    protected List cells = new ArrayList();
    /**
     * The no-argument constructor leaves this false and the definition constructor sets it true.
     * setCellPadding does nothing while it is false, and both persistence formats store it.
     */
    protected boolean enabled = false;
    protected GridGroupCondition condition = null;
    /**
     * Serves as the group's name. An empty string means unnamed (see isNamed), and readObjects
     * fills an empty value from the sort field's formula identifier.
     */
    protected String formulaText = "";
    /**
     * Compared with the previous group's level in isNested, and also returned as the index by
     * getIndex.
     */
    protected short level = 0;
    protected FieldObject fieldObject = null;
    protected TextObject textObject = null;
    /**
     * Content size without padding. Neither value is clamped: fitWidth and setInnerWidth store a
     * negative result when the padding exceeds the given size, even though the text object itself
     * is clamped to 0.
     */
    protected int innerWidth = 0;
    protected int innerHeight = 0;
    /**
     * writeRecord sets these from the current objects and readRecord restores them. readObjects
     * uses them to know which object records follow, so readRecord must run before readObjects.
     */
    protected boolean hasFieldObject = false;
    protected boolean hasTextObject = false;
    /**
     * setX and setY build a new point instead of altering this one. invalidateLayout resets size
     * to ZERO_SIZE.
     */
    protected TwipPoint position = TwipPoint.ORIGIN;
    protected TwipSize size = TwipSize.ZERO_SIZE;
    protected Color color;
    /**
     * Placement of the group's label (its text object) inside the grid's label area, set by the
     * grid layout: offset from the grid's edge, indent within the label cell, and the extent the
     * label spans across the rows or columns it heads.
     */
    protected int labelOffsetX = 0;
    protected int labelOffsetY = 0;
    protected int labelIndentX = 0;
    protected int labelIndentY = 0;
    protected int labelSpanWidth = 0;
    protected int labelSpanHeight = 0;

    /**
     * Passes the grid object to FormulaTextUpdater when updateFormulaText rewrites
     * GridRowColumnValue arguments after a rename.
     */
    public static class UpdateInGridObjectContext extends FormulaTextUpdater.FunctionArgumentUpdateContext {
        GridObject gridObject;

        public UpdateInGridObjectContext(GridObject gridObject) {
            this.gridObject = gridObject;
        }

        public GridObject getGridObject() {
            return this.gridObject;
        }
    }

    protected abstract void updateLayout();

    protected abstract boolean placeObjectInBounds(ReportObject reportObject, TwipRect twipRect);

    protected abstract void setBounds(TwipRect twipRect);

    protected abstract void setPosition(TwipPoint twipPoint);

    public abstract boolean isSortable();

    public abstract boolean canPrintOnPage(int i);

    protected abstract GridCell findCellFor(GridGroup gridGroup);

    protected abstract GridGroup getParentGroup();

    protected GridGroup() {
    }

    /**
     * A new group has no cells, so its padding comes from the parent chain or the defaults until
     * cells are added.
     */
    GridGroup(GridObjectDefinition gridObjectDefinition, short s) {
        this.definition = gridObjectDefinition;
        this.level = s;
        this.enabled = true;
    }

    /**
     * The condition is reset but stays attached. The label and field objects are disposed and
     * nulled, so afterwards the size getters return 0 and the object getters return null.
     */
    void releaseObjects() {
        if (this.condition != null) {
            this.condition.reset();
        }
        if (this.textObject != null) {
            this.textObject.dispose();
            this.textObject = null;
        }
        if (this.fieldObject != null) {
            this.fieldObject.dispose();
            this.fieldObject = null;
        }
    }

    boolean hasCondition() {
        return this.condition != null;
    }

    GridObjectDefinition getDefinition() {
        return this.definition;
    }

    /**
     * Gives both the field and the text object the same section. An absent object is skipped.
     */
    void assignSection(Section section) {
        FieldObject fieldObject = getFieldObject();
        if (fieldObject != null) {
            fieldObject.setSection(section);
        }
        TextObject textObject = getTextObject();
        if (textObject != null) {
            textObject.setSection(section);
        }
    }

    /**
     * i becomes each cell's column spacing, which getLeftPadding reads, and i2 the row spacing,
     * which getTopPadding reads. Unlike setHorizontalInset and setVerticalInset, this does nothing
     * on a disabled group.
     */
    public void setCellPadding(int i, int i2) {
        if (!isEnabled()) {
            return;
        }
        int cellCount = getCellCount();
        for (int i3 = 0; i3 < cellCount; i3++) {
            GridCell cell = getCell(i3);
            cell.setColumnSpacing(i);
            cell.setRowSpacing(i2);
        }
    }

    /**
     * Asserts a condition is present. setLevel, isSuppressed, refreshFieldDefinition,
     * createFieldObject, writeObjects, save, load and readObjects all go through here, so the
     * condition must be set first.
     */
    public GridGroupCondition getCondition() {
        CrystalAssert.assertTrue(this.condition != null);
        return this.condition;
    }

    void setCondition(GridGroupCondition gridGroupCondition) {
        // The new condition is stored before the old one is reset. If the same instance is passed
        // again, it is reset while it stays attached.
        GridGroupCondition gridGroupCondition2 = this.condition;
        this.condition = gridGroupCondition;
        if (gridGroupCondition2 != null) {
            gridGroupCondition2.reset();
        }
    }

    public TwipPoint getPosition() {
        return this.position;
    }

    protected void setY(int i) {
        this.position = new TwipPoint(this.position.x, i);
    }

    protected void setX(int i) {
        this.position = new TwipPoint(i, this.position.y);
    }

    public TwipSize getSize() {
        return this.size;
    }

    TwipRect getBounds() {
        return new TwipRect(this.position, this.size);
    }

    /**
     * Here "leftPadding" is the sum of left and right padding, and "topPadding" the sum of top and
     * bottom. Example: left 40 and right 20 give 60, top 20 and bottom 10 give 30. A text base
     * width of 500 against an inner width of 800 takes 800, so the rectangle starts 60 left and 30
     * above the text and is 800+120=920 wide. The result is null without a text object or when
     * either extent is 0.
     */
    private TwipRect computeTextBounds() {
        int leftPadding = getLeftPadding() + getRightPadding();
        int topPadding = getTopPadding() + getBottomPadding();
        TwipRect twipRect = null;
        if (this.textObject != null) {
            int max = Math.max(this.textObject.getBaseWidth(), this.innerWidth);
            int max2 = Math.max(this.textObject.getBaseHeight(), this.innerHeight);
            if (max != 0 && max2 != 0) {
                twipRect = new TwipRect(this.textObject.getPosition().translate(-leftPadding, -topPadding), new TwipSize(max + (2 * leftPadding), max2 + (2 * topPadding)));
            }
        }
        return twipRect;
    }

    /**
     * The origin moves out by the same padding sums as in computeTextBounds, but the rectangle
     * keeps the field object's own size.
     */
    private TwipRect computeFieldBounds() {
        int leftPadding = getLeftPadding() + getRightPadding();
        int topPadding = getTopPadding() + getBottomPadding();
        TwipRect twipRect = null;
        if (this.fieldObject != null) {
            TwipPoint point = this.fieldObject.getPosition().translate(-leftPadding, -topPadding);
            TwipSize fieldSize = this.fieldObject.getSize();
            // the padded size is built but not used; the rectangle keeps the object's own size
            new TwipSize(fieldSize.cx + (2 * leftPadding), fieldSize.cy + (2 * topPadding));
            twipRect = new TwipRect(point, fieldSize);
        }
        return twipRect;
    }

    /**
     * Base versions of isSectionLevel and isKeepTogether. Both return false, so the style-based
     * branches of isSuppressed never fire unless a subclass overrides them.
     */
    public boolean isSectionLevel() {
        return false;
    }

    public boolean isKeepTogether() {
        return false;
    }

    short getLevel() {
        return this.level;
    }

    /**
     * The level is stored before the condition is notified, so onGroupChanged sees the new value.
     * This needs a condition.
     */
    void setLevel(short s) {
        this.level = s;
        getCondition().onGroupChanged(this);
    }

    public Color getColor() {
        return this.color;
    }

    void setColor(Color color) {
        this.color = color;
    }

    void setTextObject(TextObject textObject) {
        this.textObject = textObject;
    }

    void setFieldObject(FieldObject fieldObject) {
        this.fieldObject = fieldObject;
    }

    public FieldObject getFieldObject() {
        return this.fieldObject;
    }

    public TextObject getTextObject() {
        return this.textObject;
    }

    private boolean isActive() {
        return true;
    }

    void growWidth(int i) {
        this.innerWidth += i;
    }

    void growHeight(int i) {
        this.innerHeight += i;
    }

    /**
     * Derives the inner height from the outer size. Example: height 600 with top 40 and bottom 20
     * gives 600-120=480. The text object is clamped to 0 when the result is negative, while the
     * field object and innerHeight take the raw value.
     */
    void fitHeight() {
        int h = getSize().getHeight() - ((2 * getTopPadding()) + (2 * getBottomPadding()));
        if (this.textObject != null) {
            if (h >= 0) {
                this.textObject.setHeight(h);
            } else {
                this.textObject.setHeight(0);
            }
        }
        if (this.fieldObject != null) {
            this.fieldObject.setHeight(h);
        }
        this.innerHeight = h;
    }

    /**
     * Same as fitHeight along the width, using left and right padding.
     */
    void fitWidth() {
        int width = getSize().getWidth() - ((2 * getLeftPadding()) + (2 * getRightPadding()));
        if (this.textObject != null) {
            if (width >= 0) {
                this.textObject.setWidth(width);
            } else {
                this.textObject.setWidth(0);
            }
        }
        if (this.fieldObject != null) {
            this.fieldObject.setWidth(width);
        }
        this.innerWidth = width;
    }

    void setInnerWidth(int i) {
        // Inverse of getOuterWidth. Example: 1000 with left 40 and right 20 stores 880, and
        // getOuterWidth then returns 1000 again.
        this.innerWidth = i - ((2 * getLeftPadding()) + (2 * getRightPadding()));
    }

    int getInnerWidth() {
        return this.innerWidth;
    }

    int getInnerHeight() {
        return this.innerHeight;
    }

    public int getOuterWidth() {
        return this.innerWidth + (2 * getLeftPadding()) + (2 * getRightPadding());
    }

    /**
     * Inverse of getOuterHeight. Example: 600 with top 40 and bottom 20 stores 480.
     */
    void setInnerHeight(int i) {
        this.innerHeight = i - ((2 * getTopPadding()) + (2 * getBottomPadding()));
    }

    public int getOuterHeight() {
        return this.innerHeight + (2 * getTopPadding()) + (2 * getBottomPadding());
    }

    /**
     * Returns the base size plus padding on both sides, or 0 without the object. Example: base
     * width 1000 with left 40 and right 20 gives 1120. The three getters that follow work the same
     * way.
     */
    public int getFieldObjectWidth() {
        if (this.fieldObject == null) {
            return 0;
        }
        return this.fieldObject.getBaseWidth() + (2 * getLeftPadding()) + (2 * getRightPadding());
    }

    public int getFieldObjectHeight() {
        if (this.fieldObject == null) {
            return 0;
        }
        return this.fieldObject.getBaseHeight() + (2 * getTopPadding()) + (2 * getBottomPadding());
    }

    public int getTextObjectWidth() {
        if (this.textObject == null) {
            return 0;
        }
        return this.textObject.getBaseWidth() + (2 * getLeftPadding()) + (2 * getRightPadding());
    }

    public int getTextObjectHeight() {
        if (this.textObject == null) {
            return 0;
        }
        return this.textObject.getBaseHeight() + (2 * getTopPadding()) + (2 * getBottomPadding());
    }

    /**
     * Turns an outer width into the text object's width, clamped at 0. Example: 100 with left 40
     * and right 20 gives -20, which becomes 0. This does nothing without a text object.
     */
    void setTextObjectWidth(int i) {
        if (this.textObject != null) {
            int leftPadding = i - ((2 * getLeftPadding()) + (2 * getRightPadding()));
            if (leftPadding >= 0) {
                this.textObject.setWidth(leftPadding);
            } else {
                this.textObject.setWidth(0);
            }
        }
    }

    void setTextObjectHeight(int i) {
        if (this.textObject != null) {
            int topPadding = i - ((2 * getTopPadding()) + (2 * getBottomPadding()));
            if (topPadding >= 0) {
                this.textObject.setHeight(topPadding);
            } else {
                this.textObject.setHeight(0);
            }
        }
    }

    /**
     * Padding is read from the first cell only. With no cells it is inherited up the parent chain,
     * and the top of the chain falls back to GridCell.defaultRowSpacing.
     */
    public int getTopPadding() {
        if (this.cells.size() == 0) {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null) {
                return parentGroup.getTopPadding();
            }
            // A root with no cells falls back to the default row spacing here and the default
            // column spacing for left padding, but to 0 for bottom and right padding.
            return GridCell.defaultRowSpacing;
        }
        GridCell gridCell = (GridCell) this.cells.get(0);
        CrystalAssert.assertTrue(gridCell != null);
        return gridCell.getRowSpacing();
    }

    /**
     * With no cells and no parent this falls back to 0. Otherwise the value is the first cell's
     * bottom padding, the same field that setCellSpacing writes.
     */
    public int getBottomPadding() {
        if (this.cells.size() == 0) {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null) {
                return parentGroup.getBottomPadding();
            }
            return 0;
        }
        GridCell gridCell = (GridCell) this.cells.get(0);
        CrystalAssert.assertTrue(gridCell != null);
        return gridCell.getBottomPadding();
    }

    /**
     * Sets the bottom padding of every cell, so it changes what getBottomPadding returns.
     */
    public void setCellSpacing(int i) {
        int size = this.cells.size();
        for (int i2 = 0; i2 < size; i2++) {
            GridCell gridCell = (GridCell) this.cells.get(i2);
            CrystalAssert.assertTrue(gridCell != null);
            gridCell.setBottomPadding(i);
        }
    }

    public int getLeftPadding() {
        if (this.cells.size() == 0) {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null) {
                return parentGroup.getLeftPadding();
            }
            return GridCell.defaultColumnSpacing;
        }
        GridCell gridCell = (GridCell) this.cells.get(0);
        CrystalAssert.assertTrue(gridCell != null);
        return gridCell.getColumnSpacing();
    }

    /**
     * With no cells and no parent this falls back to 0. Otherwise the value is the first cell's
     * right padding.
     */
    public int getRightPadding() {
        if (this.cells.size() == 0) {
            GridGroup parentGroup = getParentGroup();
            if (parentGroup != null) {
                return parentGroup.getRightPadding();
            }
            return 0;
        }
        GridCell gridCell = (GridCell) this.cells.get(0);
        CrystalAssert.assertTrue(gridCell != null);
        return gridCell.getRightPadding();
    }

    /**
     * Passes the value to applyRowHeight on every cell. With no cells nothing happens.
     */
    public void setCellStyle(int i) {
        int size = this.cells.size();
        for (int i2 = 0; i2 < size; i2++) {
            GridCell gridCell = (GridCell) this.cells.get(i2);
            CrystalAssert.assertTrue(gridCell != null);
            gridCell.applyRowHeight(i);
        }
    }

    /**
     * The field object takes its default size. The text object takes the size of logical font 3 as
     * its height and one inch as its width.
     */
    protected void applyDefaultSizes() {
        if (this.fieldObject != null) {
            TwipSize defaultSize = this.fieldObject.getDefaultSize();
            this.fieldObject.setHeight(defaultSize.cy);
            this.fieldObject.setWidth(defaultSize.cx);
        }
        if (this.textObject != null) {
            this.textObject.setHeight(this.textObject.getReportDefinition().getLogicalFont(3).getSize());
            this.textObject.setWidth(TWIPS_PER_INCH);
        }
    }

    /**
     * Gives every cell the same span. The row variant below works the same way.
     */
    protected void setColumnSpanForCells(int i) {
        int size = this.cells.size();
        for (int i2 = 0; i2 < size; i2++) {
            GridCell gridCell = (GridCell) this.cells.get(i2);
            CrystalAssert.assertTrue(gridCell != null);
            gridCell.setColumnSpan(i);
        }
    }

    protected void setRowSpanForCells(int i) {
        int size = this.cells.size();
        for (int i2 = 0; i2 < size; i2++) {
            GridCell gridCell = (GridCell) this.cells.get(i2);
            CrystalAssert.assertTrue(gridCell != null);
            gridCell.setRowSpan(i);
        }
    }

    /**
     * Reaches the font manager through the grid object's report definition, asserting the grid
     * object exists.
     */
    protected FontManager getFontManager() {
        GridObject gridObject = this.definition.getGridObject();
        CrystalAssert.assertTrue(gridObject != null);
        return gridObject.getReportDefinition().getFontManager();
    }

    /**
     * Without a condition this is false. Otherwise the condition decides.
     */
    boolean isSpecialGroup() {
        return this.condition == null ? false : this.condition.isSpecialGroup();
    }

    public String getFormulaText() {
        return this.formulaText;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    private void setEnabled(boolean z) {
        this.enabled = z;
    }

    void addCell(GridCell gridCell) {
        this.cells.add(gridCell);
    }

    /**
     * An index of -1, or one at or past the end, appends the cell. Example: with 3 cells, index 3
     * appends, while index 1 puts the cell second and shifts the rest. Index 0 makes the new cell
     * the padding source.
     */
    void insertCell(int i, GridCell gridCell) {
        if (i == -1 || i >= this.cells.size()) {
            addCell(gridCell);
        } else {
            this.cells.add(i, gridCell);
        }
    }

    void removeCell(GridCell gridCell) {
        removeCellWithFlag(gridCell, false);
    }

    /**
     * The flag is ignored. List.remove removes the first entry equal to the cell and nothing if
     * there is none.
     */
    void removeCellWithFlag(GridCell gridCell, boolean z) {
        this.cells.remove(gridCell);
    }

    int getCellCount() {
        return this.cells.size();
    }

    /**
     * An index outside 0..count-1 makes ArrayList throw IndexOutOfBoundsException before the
     * assert is reached.
     */
    GridCell getCell(int i) {
        GridCell gridCell = (GridCell) this.cells.get(i);
        CrystalAssert.assertTrue(gridCell != null);
        return gridCell;
    }

    private void swapCells(int i, int i2) {
        GridCell gridCell = (GridCell) this.cells.get(i);
        this.cells.set(i, this.cells.get(i2));
        this.cells.set(i2, gridCell);
    }

    /**
     * Rebinds the field object to the condition's current field, so run this after the condition
     * changes.
     */
    void refreshFieldDefinition() {
        if (this.fieldObject != null) {
            this.fieldObject.setFieldDefinition(getCondition().getFieldDefinition());
        }
    }

    /**
     * An unconditional condition always suppresses. Otherwise the grid style must be suppressed,
     * the group sortable, and the group either keep-together or section-level. With the base
     * overrides, only the unconditional case applies.
     */
    protected boolean isSuppressed() {
        if (getCondition().isUnconditional()) {
            return true;
        }
        GridStyle style = this.definition.getStyle();
        CrystalAssert.assertTrue(style != null);
        if (isKeepTogether() && style.isSuppressed() && isSortable()) {
            return true;
        }
        return isSectionLevel() && style.isSuppressed() && isSortable();
    }

    /**
     * Whether this group is a row or a column of the grid; the base class is neither, GridRow and
     * GridColumn override.
     */
    public boolean isRow() {
        return false;
    }

    public boolean isColumn() {
        return false;
    }

    /**
     * A group is visible unless it is suppressed.
     */
    boolean isVisible() {
        return !isSuppressed();
    }

    /**
     * The field the group's condition groups on, or null without a condition.
     */
    public FieldDefinition getConditionField() {
        GridGroupCondition groupCondition = getCondition();
        return groupCondition == null ? null : groupCondition.getFieldDefinition();
    }

    /**
     * The label of a group is its text object.
     */
    TextObject getLabelObject() {
        return getTextObject();
    }

    int getLabelWidth() {
        return getTextObjectWidth();
    }

    int getLabelHeight() {
        return getTextObjectHeight();
    }

    /**
     * Label width with its padding and borders on both sides.
     */
    int computeLabelWidth() {
        return getTextObjectWidth() + 2 * getHorizontalBorder();
    }

    /**
     * Label height with its padding and borders on both sides.
     */
    int computeLabelHeight() {
        return getTextObjectHeight() + 2 * getVerticalBorder();
    }

    /**
     * A group is nested when it sits inside the group before it on its axis (a higher level than
     * the group at index - 1). The first group is nested only below level 0.
     */
    boolean isNested(int groupIndex) {
        // The base isRow returns false, so the base reads the definition's columns.
        List groups = isRow() ? this.definition.getRows() : this.definition.getColumns();
        // Example: rows at levels 0, 1, 1. Index 1 compares 1 with 0 and is nested, while index 2
        // compares 1 with 1 and is not. An index equal to the list size is allowed and compares
        // with the last group.
        if (groupIndex <= 0 || groupIndex > groups.size()) {
            return this.level > 0;
        }
        return ((GridGroup) groups.get(groupIndex - 1)).getLevel() < this.level;
    }

    /**
     * The label's padding is the group's cell padding; its borders are the label lines of the grid.
     */
    int getHorizontalPadding() {
        return getLeftPadding();
    }

    int getVerticalPadding() {
        return getTopPadding();
    }

    /**
     * Border and padding along the group's own axis (vertical for a row, horizontal for a column).
     */
    int getBorderSize() {
        return isRow() ? getVerticalBorder() : getHorizontalBorder();
    }

    int getPadding() {
        return isRow() ? getVerticalPadding() : getHorizontalPadding();
    }

    /**
     * How far the label is indented into the label area: the row's x indent, the column's y indent.
     */
    int getOffset() {
        return isRow() ? this.labelIndentX : this.labelIndentY;
    }

    /**
     * Lays the group out again from its cells.
     */
    protected void recalculate() {
        updateLayout();
    }

    /**
     * refresh and updateSize both end in updateLayout.
     */
    void refresh() {
        recalculate();
    }

    void updateSize() {
        recalculate();
    }

    /**
     * Drops the computed size; the next layout computes it again.
     */
    void invalidateLayout() {
        this.size = TwipSize.ZERO_SIZE;
    }

    void refreshReferences() {
        refreshFieldDefinition();
    }

    void adjustWidth(int delta) {
        growWidth(delta);
    }

    void adjustHeight(int delta) {
        growHeight(delta);
    }

    /**
     * The group's vertical padding is its cells' row spacing (see getTopPadding), the horizontal
     * padding their column spacing (see getLeftPadding).
     */
    public void setVerticalInset(int inset) {
        for (int i = 0; i < this.cells.size(); i++) {
            ((GridCell) this.cells.get(i)).setRowSpacing(inset);
        }
    }

    public void setHorizontalInset(int inset) {
        for (int i = 0; i < this.cells.size(); i++) {
            ((GridCell) this.cells.get(i)).setColumnSpacing(inset);
        }
    }

    /**
     * A group's name (its alias in GridRowColumnValue formulas) is its formula text.
     */
    String getName() {
        return this.formulaText;
    }

    /**
     * Renaming goes through updateFormulaText, so formulas that use the old name are rewritten.
     * setFormulaTextSilently stores the value without that step.
     */
    void setName(String name) {
        updateFormulaText(name);
    }

    String getAlias() {
        return getName();
    }

    void setAlias(String alias) {
        setName(alias);
    }

    String getGroupName() {
        return getName();
    }

    boolean isNamed() {
        return this.formulaText.length() > 0;
    }

    void setFieldBounds(FieldObject fieldObject, TwipRect bounds) {
        fieldObject.setBounds(bounds);
    }

    /**
     * A group without a condition, or with an unconditional one, forms no real group.
     */
    boolean isVoid() {
        return this.condition == null || this.condition.isUnconditional();
    }

    /**
     * A group's index in its axis is its level.
     */
    int getIndex() {
        return this.level;
    }

    void setIndex(short index) {
        setLevel(index);
    }

    /**
     * Returns the width of the vertical label lines, for rows or columns by isRow.
     * computeLabelWidth adds it once per side, and getVerticalBorder does the same with the
     * horizontal lines.
     */
    int getHorizontalBorder() {
        return this.definition.getGridObject().getLineWidth(isRow()
                ? GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE
                : GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_VERTICAL_LINES_TYPE);
    }

    int getVerticalBorder() {
        return this.definition.getGridObject().getLineWidth(isRow()
                ? GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_HORIZONTAL_LINES_TYPE
                : GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE);
    }

    void setLabelOffsetX(int x) {
        this.labelOffsetX = x;
    }

    void setLabelOffsetY(int y) {
        this.labelOffsetY = y;
    }

    void setLabelIndentX(int x) {
        this.labelIndentX = x;
    }

    void setLabelIndentY(int y) {
        this.labelIndentY = y;
    }

    void setLabelSpanWidth(int width) {
        this.labelSpanWidth = width;
    }

    void setLabelSpanHeight(int height) {
        this.labelSpanHeight = height;
    }

    protected void prepareText() {
        TextObject textObject = getTextObject();
        if (textObject != null) {
            textObject.updateText();
        }
    }

    /**
     * Finishes the field object before the text object, skipping any that are absent.
     */
    protected void finishObjects() {
        FieldObject fieldObject = getFieldObject();
        if (fieldObject != null) {
            fieldObject.finish();
        }
        TextObject textObject = getTextObject();
        if (textObject != null) {
            textObject.finish();
        }
    }

    protected boolean containsObject(ReportObject reportObject) {
        CrystalAssert.assertTrue(reportObject != null);
        // Compares with equals on each present object. A null argument fails the assert.
        return (this.textObject != null && this.textObject.equals(reportObject)) || (this.fieldObject != null && this.fieldObject.equals(reportObject));
    }

    // index 0 refers to the text object, index 1 to the field object
    protected boolean matchReference(ReportObject reportObject, ReportObjectReference reportObjectReference) {
        if (reportObject.equals(this.textObject)) {
            reportObjectReference.labelNumber = 0;
            return true;
        }
        if (reportObject.equals(this.fieldObject)) {
            reportObjectReference.labelNumber = 1;
            return true;
        }
        return false;
    }

    /**
     * Inverse of matchReference. Any other number gives null, and 0 or 1 also give null when that
     * object is absent.
     */
    protected ReportObject getObjectByReference(ReportObjectReference reportObjectReference) {
        if (reportObjectReference.labelNumber == 0) {
            return this.textObject;
        }
        if (reportObjectReference.labelNumber == 1) {
            return this.fieldObject;
        }
        return null;
    }

    /**
     * Compares by identity the format formula each object holds under key str, checking the text
     * object first.
     */
    ReportObject findObjectByFormula(FormatFormulaFieldDefinition formatFormulaFieldDefinition, String str) {
        if (this.textObject != null && this.textObject.getProperties().getFormulaFieldDefinition(str) == formatFormulaFieldDefinition) {
            return this.textObject;
        }
        if (this.fieldObject != null && this.fieldObject.getProperties().getFormulaFieldDefinition(str) == formatFormulaFieldDefinition) {
            return this.fieldObject;
        }
        return null;
    }

    /**
     * Delegates to the condition. The base condition adds nothing.
     */
    void addDependencies(Set set, boolean z) {
        if (this.condition != null) {
            this.condition.collectDependencies(set, z);
        }
    }

    void setFormulaTextSilently(String str) {
        if (!this.formulaText.equals(str)) {
            this.formulaText = str;
        }
    }

    /**
     * If the text changes and both old and new are non-empty, this collects every in-use format
     * formula field that formats a report object and rewrites GridRowColumnValue arguments from
     * the old name to the new one within this grid, then stores the new text. Naming a previously
     * unnamed group, or clearing the name, rewrites nothing. The asserts run even when the text is
     * unchanged.
     */
    void updateFormulaText(String str) {
        GridObject gridObject = this.definition.getGridObject();
        CrystalAssert.assertTrue(gridObject != null);
        ReportDefinition reportDefinition = gridObject.getReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        CrystalAssert.assertTrue(fieldManager != null);
        if (!this.formulaText.equals(str)) {
            if (this.formulaText.length() > 0 && str.length() > 0) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < fieldManager.countFormulaFields(false, false); i++) {
                    FormulaFieldDefinition formulaFieldDefinition = fieldManager.findFormulaField(i, false, false);
                    if (formulaFieldDefinition.isFormatFormula() && reportDefinition.isFieldInUse(formulaFieldDefinition)) {
                        FormatFormulaFieldDefinition formatFormulaFieldDefinition = (FormatFormulaFieldDefinition) formulaFieldDefinition;
                        if (formatFormulaFieldDefinition.getReportObjectBeingFormatted() != null) {
                            arrayList.add(formulaFieldDefinition);
                        }
                    }
                }
                FormulaTextUpdater.updateFunctionArguments(arrayList, this.formulaText, str, new UpdateInGridObjectContext(gridObject), new FormulaTextUpdater.FunctionArgumentUpdateInfoProvider[]{GridRowColumnValueFunctionFactory.getInstance()}, reportDefinition.getReportDocument().getNullReportFormulaContext());
            }
            this.formulaText = str;
        }
    }

    private Locale getLocale() {
        return this.definition.getReportDefinition().getLocale();
    }

    /**
     * Builds a label with the localized "Total" string and expansion turned off. The font comes
     * from the options, or logical font 6 without them. The height is the font size and the width
     * one inch, and the inner size is then copied from the text object.
     */
    void createTotalObject(ObjectInGridFormatOptions objectInGridFormatOptions) {
        GridObject gridObject = this.definition.getGridObject();
        CrystalAssert.assertTrue(gridObject != null);
        this.textObject = TextObject.createGridTextObject(gridObject, ReportDefinitionResources.loadString(getLocale(), "Total"), objectInGridFormatOptions);
        CrystalAssert.assertTrue(this.textObject != null);
        ReportObjectProperties properties = this.textObject.getProperties().setExpand(false);
        this.textObject.setProperties(properties);
        getFontManager();
        LogicalFont logicalFont = objectInGridFormatOptions != null ? objectInGridFormatOptions.getFontColourProperties().getFont() : gridObject.getReportDefinition().getLogicalFont(6);
        FontColourProperties fontColourProperties = this.textObject.getFontColourProperties();
        fontColourProperties.setFont(logicalFont);
        this.textObject.setFontColourProperties(fontColourProperties);
        this.textObject.setHeight(logicalFont.getSize());
        this.textObject.setWidth(TWIPS_PER_INCH);
        this.innerWidth = this.textObject.getBaseWidth();
        this.innerHeight = this.textObject.getBaseHeight();
    }

    /**
     * Does nothing when the condition has no field. The font and colour come from the options, or
     * logical font 6 and black without them. Properties are copied with expansion off and the
     * object gets its default size. Unlike createTotalObject, the inner size is left unchanged.
     */
    void createFieldObject(ObjectInGridFormatOptions objectInGridFormatOptions) {
        FieldDefinition fieldDefinition = getCondition().getFieldDefinition();
        if (fieldDefinition == null) {
            return;
        }
        GridObject gridObject = this.definition.getGridObject();
        ReportDefinition reportDefinition = gridObject.getReportDefinition();
        LogicalFont logicalFont;
        Color black = Color.black;
        if (objectInGridFormatOptions != null) {
            logicalFont = objectInGridFormatOptions.getFontColourProperties().getFont();
            black = objectInGridFormatOptions.getFontColourProperties().getColour();
        } else {
            logicalFont = reportDefinition.getLogicalFont(6);
        }
        CrystalAssert.assertTrue(logicalFont != null);
        this.fieldObject = FieldObject.createWithDefinition(gridObject, fieldDefinition, logicalFont, black);
        CrystalAssert.assertTrue(this.fieldObject != null);
        ReportObjectProperties reportObjectProperties = new ReportObjectProperties(this.fieldObject.getProperties());
        reportObjectProperties.setExpand(false);
        this.fieldObject.setProperties(reportObjectProperties);
        TwipSize defaultSize = this.fieldObject.getDefaultSize();
        this.fieldObject.setHeight(defaultSize.cy);
        this.fieldObject.setWidth(defaultSize.cx);
    }

    /**
     * The field order must match readRecord: colour, size, position, inner width and height,
     * enabled, level, the two has-object flags, then formula text. The flags are refreshed here
     * from the current objects as a side effect.
     */
    void writeRecord(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
        iTslvOutputRecordArchive.startRecord(203, 1792, 1);
        iTslvOutputRecordArchive.storeColor(this.color);
        this.size.store(iTslvOutputRecordArchive);
        this.position.writeRecord(iTslvOutputRecordArchive);
        iTslvOutputRecordArchive.storeInt32(this.innerWidth);
        iTslvOutputRecordArchive.storeInt32(this.innerHeight);
        iTslvOutputRecordArchive.storeBoolean(this.enabled);
        iTslvOutputRecordArchive.storeInt16(this.level);
        this.hasFieldObject = this.fieldObject != null;
        iTslvOutputRecordArchive.storeBoolean(this.hasFieldObject);
        this.hasTextObject = this.textObject != null;
        iTslvOutputRecordArchive.storeBoolean(this.hasTextObject);
        iTslvOutputRecordArchive.storeString(this.formulaText);
        iTslvOutputRecordArchive.endRecord();
    }

    /**
     * Writes the condition, then the field object, then the text object, which is the order
     * readObjects reads. The objects must not change after writeRecord, or the stored flags and
     * the written records disagree.
     */
    protected void writeObjects(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
        getCondition().writeCondition(iTslvOutputRecordArchive, reportContext);
        if (this.fieldObject != null) {
            this.fieldObject.writeRecord(iTslvOutputRecordArchive, reportContext);
        }
        if (this.textObject != null) {
            this.textObject.writeRecord(iTslvOutputRecordArchive, reportContext);
        }
    }

    void readRecord(ITslvInputRecordArchive iTslvInputRecordArchive) throws SaveLoadException, ArchiveException {
        iTslvInputRecordArchive.startRecord(203, 1792, 101);
        this.color = iTslvInputRecordArchive.loadColor();
        this.size = TwipSize.Load(iTslvInputRecordArchive);
        this.position = TwipPoint.readFrom(iTslvInputRecordArchive);
        this.innerWidth = iTslvInputRecordArchive.loadInt32();
        this.innerHeight = iTslvInputRecordArchive.loadInt32();
        this.enabled = iTslvInputRecordArchive.loadBoolean();
        this.level = (short) iTslvInputRecordArchive.loadInt16();
        this.hasFieldObject = iTslvInputRecordArchive.loadBoolean();
        this.hasTextObject = iTslvInputRecordArchive.loadBoolean();
        // The formula text is optional. When the record has nothing left, the current text is
        // kept, and readObjects may then fill it from the sort field.
        if (iTslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.formulaText = iTslvInputRecordArchive.loadString();
        }
        iTslvInputRecordArchive.endRecord();
    }

    /**
     * Unlike releaseObjects, this keeps the field object and only calls onReset on it.
     */
    void releaseFieldObject() {
        if (this.fieldObject != null) {
            this.fieldObject.onReset();
        }
    }

    /**
     * Order: colour, size, position, condition, then for each object a presence flag followed by
     * its contents, position and size (field object before text object), then inner width and
     * height, enabled and formula text. load reads the same order. The level is not part of this
     * format.
     */
    public void save(IOutputArchive iOutputArchive) throws SaveLoadException, ArchiveException, NotImplementedException {
        iOutputArchive.storeColor(this.color);
        this.size.saveContentsIn(iOutputArchive);
        this.position.writeTo(iOutputArchive);
        getCondition().save(iOutputArchive);
        boolean z = this.fieldObject != null;
        iOutputArchive.storeBoolean(z);
        if (z) {
            this.fieldObject.saveContentsIn(iOutputArchive);
            this.fieldObject.getPosition().writeTo(iOutputArchive);
            this.fieldObject.getSize().saveContentsIn(iOutputArchive);
        }
        boolean z2 = this.textObject != null;
        iOutputArchive.storeBoolean(z2);
        if (z2) {
            this.textObject.saveContentsIn(iOutputArchive);
            this.textObject.getPosition().writeTo(iOutputArchive);
            this.textObject.getSize().saveContentsIn(iOutputArchive);
        }
        iOutputArchive.storeInt(this.innerWidth);
        iOutputArchive.storeInt(this.innerHeight);
        iOutputArchive.storeBoolean(this.enabled);
        iOutputArchive.storeString(this.formulaText);
    }

    /**
     * Needs a definition whose grid object has a section, and a condition already set. The
     * position and size read after each object's contents are applied over them. The text object's
     * name is always unregistered, the field object's only when the document lookup maps that name
     * to this object.
     */
    void load(IInputArchive iInputArchive) throws ArchiveException, SaveLoadException {
        this.color = iInputArchive.loadColor();
        this.size = TwipSize.LoadFrom(iInputArchive);
        this.position = TwipPoint.readFrom(iInputArchive);
        GridObject gridObject = this.definition.getGridObject();
        Section section = gridObject.getSection();
        getCondition().load(iInputArchive, section.getReportDefinition().getFieldManager(), this);
        if (iInputArchive.loadBoolean()) {
            this.fieldObject = (FieldObject) ReportObjectFactory.readObject(iInputArchive, section);
            this.fieldObject.loadContentsFrom(iInputArchive, gridObject);
            if (this.fieldObject.getName() != null && gridObject.getDocument().lookupNamedObject(this.fieldObject.getName()) == this.fieldObject) {
                this.fieldObject.unregisterName();
            }
            this.fieldObject.setPosition(TwipPoint.readFrom(iInputArchive));
            this.fieldObject.setSize(TwipSize.LoadFrom(iInputArchive));
        }
        if (iInputArchive.loadBoolean()) {
            this.textObject = (TextObject) ReportObjectFactory.readObject(iInputArchive, section);
            this.textObject.loadContentsFrom(iInputArchive, gridObject);
            this.textObject.unregisterName();
            this.textObject.setPosition(TwipPoint.readFrom(iInputArchive));
            this.textObject.setSize(TwipSize.LoadFrom(iInputArchive));
        }
        this.innerWidth = iInputArchive.loadInt();
        this.innerHeight = iInputArchive.loadInt();
        this.enabled = iInputArchive.loadBoolean();
        this.formulaText = iInputArchive.loadString();
    }

    /**
     * Runs after readRecord, whose flags say which object records follow. A still-empty formula
     * text takes the sort field's formula identifier, without any formula rewriting.
     */
    protected void readObjects(ITslvInputRecordArchive iTslvInputRecordArchive, AreaPair.GroupAreaPair groupAreaPair) throws SaveLoadException, ArchiveException {
        GridObject gridObject = this.definition.getGridObject();
        CrystalAssert.assertTrue(gridObject != null);
        ReportDefinition reportDefinition = gridObject.getReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        getCondition().readCondition(iTslvInputRecordArchive, reportDefinition, groupAreaPair);
        if (this.hasFieldObject) {
            this.fieldObject = (FieldObject) FieldObject.readObjectRecord(iTslvInputRecordArchive, reportDefinition, gridObject);
        }
        if (this.hasTextObject) {
            this.textObject = (TextObject) TextObject.readObjectRecord(iTslvInputRecordArchive, reportDefinition, (IReportObjectContainer) gridObject);
        }
        if (getFormulaText().equals("")) {
            FieldDefinition sortFieldDefinition = getCondition().getSortFieldDefinition();
            if (sortFieldDefinition != null) {
                this.formulaText = sortFieldDefinition.getFormulaIdentifier();
            }
        }
    }

    /**
     * Adds the field object's dependencies, then the text object's. Unlike addDependencies, the
     * condition is not consulted.
     */
    public void addDependenciesWithOptions(Set set, DependencyFieldSetOptions dependencyFieldSetOptions) {
        FieldObject fieldObject = getFieldObject();
        if (fieldObject != null) {
            fieldObject.addDependentFields(set, dependencyFieldSetOptions);
        }
        TextObject textObject = getTextObject();
        if (textObject != null) {
            textObject.addDependentFields(set, dependencyFieldSetOptions);
        }
    }
}
