/*
 * Walks a tree of TotalNode objects as CellFormat cursors. Each RecordCursor pairs one node with
 * the IntPath that locates it, and the constructor requires the node's level to equal the path
 * depth. Movement methods return new cursors and leave this one unchanged: withIndent and
 * withPadding descend to a child, withBold and withItalic step to the next or previous sibling
 * section, and reset climbs to the parent. withBorder and copy ask the GroupTotaller for a node
 * when no sibling is available. Row positions come from the node's start row, which can be shifted
 * by the baseOffset set through setAlignment.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.TotallerException;

class RecordCursor implements CellFormat, GridInfo
{
    private final GroupTotaller groupTotaller;
    private final TotalNode node;
    private final IntPath path;
    /**
     * Subtracted from the node's start row when setWrap(true) asks for a relative row; it stays 0
     * until setAlignment is called.
     */
    private int baseOffset;
    
    RecordCursor(final GroupTotaller groupTotaller, final TotalNode node, final IntPath path) {
        this.baseOffset = 0;
        this.groupTotaller = groupTotaller;
        this.node = node;
        this.path = path;
        // Level and depth must match, because the sibling moves read path.getValueAt(depth) as
        // this node's section index in the leaf node.
        CrystalAssert.check(this.node.getLevel() == this.path.getDepth());
    }
    
    public void setAlignment(final int baseOffset) {
        this.baseOffset = baseOffset;
    }
    
    public boolean isEmpty() {
        return this.node.getChildLevel() != 0;
    }
    
    public int getLevel() {
        return this.node.getChildLevel();
    }
    
    /**
     * Returns a cursor on the child section at index, with the path extended by that index. index
     * must be below getLevel(), the node's child level, or IndexOutOfBoundsException is thrown.
     */
    public CellFormat withIndent(final int index) {
        if (index >= this.getLevel()) {
            throw new IndexOutOfBoundsException();
        }
        final BaseTotaller child = this.node.getChild();
        final IntPath childPath = this.path.getChildPath(index);
        final ChildTotaller section = child.getSection(index);
        CrystalAssert.check(section != null);
        return new RecordCursor(this.groupTotaller, section, childPath);
    }
    
    /**
     * Finds the child node covering an absolute row. Valid rows run from the start row through
     * start row + getAlignment() - 1, so start 10 with 4 records accepts rows 10 to 13 and throws
     * for 14. A node without a child gives null for a valid row.
     */
    public CellFormat withPadding(final int row) {
        RecordCursor recordCursor = null;
        final int startRow = this.node.getStartRow();
        if (row >= startRow && row <= startRow + this.getAlignment() - 1) {
            final BaseTotaller child = this.node.getChild();
            if (child != null) {
                // The child is looked up at this cursor's depth, and the found node's index among
                // its siblings becomes the last step of the child path.
                final TotalNode nodeAt = child.findNodeAt(this.path.getDepth(), row, null);
                CrystalAssert.check(nodeAt != null);
                final int indexOfNode = child.indexOfNode(nodeAt);
                final IntPath childPath = this.path.getChildPath(indexOfNode);
                recordCursor = new RecordCursor(this.groupTotaller, nodeAt, childPath);
            }
            return recordCursor;
        }
        throw new IndexOutOfBoundsException();
    }
    
    /**
     * True only below the root and only when another section follows this one in the leaf node,
     * for example index 2 of 4 sections. isComplete returns the same value.
     */
    public boolean isVisible() {
        final int depth = this.path.getDepth();
        return depth > 0 && this.path.getValueAt(depth) + 1 < this.node.createLeafNode().getSectionCount();
    }
    
    /**
     * Steps to the next sibling section: index 1 with 3 sections gives section 2 on getNextPath().
     * Returns null at the last section or when there is no leaf node.
     */
    public CellFormat withBold() {
        RecordCursor recordCursor = null;
        final BaseTotaller leafNode = this.node.createLeafNode();
        if (leafNode != null) {
            final int depth = this.path.getDepth();
            final int valueAt = this.path.getValueAt(depth);
            if (valueAt + 1 < leafNode.getSectionCount()) {
                final ChildTotaller section = leafNode.getSection(valueAt + 1);
                final IntPath nextPath = this.path.getNextPath();
                recordCursor = new RecordCursor(this.groupTotaller, section, nextPath);
            }
        }
        return recordCursor;
    }
    
    /**
     * Steps to the previous sibling on getPreviousPath(), or returns null at index 0.
     */
    public CellFormat withItalic() {
        RecordCursor recordCursor = null;
        final int depth = this.path.getDepth();
        final int valueAt = this.path.getValueAt(depth);
        if (valueAt > 0) {
            final IntPath previousPath = this.path.getPreviousPath();
            final BaseTotaller leafNode = this.node.createLeafNode();
            CrystalAssert.check(leafNode != null);
            final ChildTotaller section = leafNode.getSection(valueAt - 1);
            CrystalAssert.check(section != null);
            recordCursor = new RecordCursor(this.groupTotaller, section, previousPath);
        }
        return recordCursor;
    }
    
    /**
     * Finds the next node at the same depth. That is the next sibling if one exists; otherwise the
     * GroupTotaller resolves the row just past this node, relative start plus record count (start
     * 10, 4 records, base 0 gives row 14). SummaryIndex.initialize walks a whole level by calling
     * this until it returns null.
     */
    public CellFormat withBorder() {
        CellFormat cellFormat = null;
        final BaseTotaller leafNode = this.node.createLeafNode();
        if (leafNode != null) {
            final int depth = this.path.getDepth();
            if (this.path.getValueAt(depth) + 1 < leafNode.getSectionCount()) {
                return this.withBold();
            }
            cellFormat = this.groupTotaller.getCellFormat(depth, this.setWrap(true) + this.getAlignment());
        }
        return cellFormat;
    }
    
    /**
     * Mirrors withBorder to find the previous node at the same depth. It returns null when the
     * relative start row is 0, the previous sibling when the index is above 0, and otherwise the
     * node at the row just before this one's relative start.
     */
    public CellFormat copy() {
        CellFormat cellFormat = null;
        if (this.setWrap(true) > 0) {
            final int depth = this.path.getDepth();
            if (this.path.getValueAt(depth) > 0) {
                cellFormat = this.withItalic();
            }
            else {
                cellFormat = this.groupTotaller.getCellFormat(depth, this.setWrap(true) - 1);
            }
        }
        return cellFormat;
    }
    
    /**
     * Returns the parent cursor, built from the leaf node's parent and the parent path, or null at
     * depth 0.
     */
    public CellFormat reset() {
        if (this.path.getDepth() > 0) {
            final IntPath parentPath = this.path.getParentPath();
            final TotalNode parentNode = this.node.createLeafNode().getParentNode();
            return new RecordCursor(this.groupTotaller, parentNode, parentPath);
        }
        return null;
    }
    
    /**
     * Number of records the node spans; withPadding and withBorder use it as the node's row count.
     */
    public int getAlignment() {
        return this.node.getRecordCount();
    }
    
    public int getWidth2() {
        return this.node.getColumnCount();
    }
    
    /**
     * getLength and getStart are valid only when the node is a RunList; addRecord calls them for
     * each run index below getHeight() on packed nodes.
     */
    public int getLength(final int index) {
        CrystalAssert.check(this.node instanceof RunList);
        return ((RunList)this.node).lengthAt(index);
    }
    
    public int getStart(final int index) {
        CrystalAssert.check(this.node instanceof RunList);
        return ((RunList)this.node).offsetAt(index);
    }
    
    /**
     * Returns the node's start row, minus baseOffset when relative is true: start 25 with base 20
     * gives 5.
     */
    public int setWrap(final boolean relative) {
        final int startRow = this.node.getStartRow();
        return relative ? (startRow - this.baseOffset) : startRow;
    }
    
    /**
     * A packed node reports its run count, and any other node reports one.
     */
    public int getHeight() {
        if (this.node.isPacked()) {
            CrystalAssert.check(this.node instanceof RunList);
            return ((RunList)this.node).size();
        }
        return 1;
    }
    
    public int getWidth() {
        return this.node.getLevel();
    }
    
    public IntPath getFont() {
        return this.path;
    }
    
    public CrossTabGrid getCellBuilder(final CrossTabObject crossTabObject) throws TotallerException {
        return this.node.getCrossTab(crossTabObject);
    }
    
    public Value getColor(final ReportObject reportObject) throws TotallerException {
        return this.node.evaluateValue(reportObject);
    }
    
    public String getTextValue() throws TotallerException {
        return this.node.getGroupName();
    }
    
    public String getLabel() throws TotallerException {
        return this.node.getGroupName();
    }
    
    public void setFont(final String text, final boolean first, final boolean second) {
        this.node.setFont(text, first, second);
    }
    
    public int getEnd() {
        return this.node.getEndIndex();
    }
    
    public boolean isComplete() {
        return this.isVisible();
    }
    
    public int getHAlign() {
        return this.node.getNullCount();
    }
    
    public int getVAlign() {
        return this.node.getRowSpan();
    }
    
    public boolean isSuppressed() {
        return this.node.isDetailNode();
    }
    
    public boolean isEmpty3() {
        return this.node.isPacked();
    }
    
    public boolean isFixed() {
        return this.node.isSingleRow();
    }
    
    /**
     * Level 0 has no spec and returns null; a node at any deeper level is cast to ChildTotaller to
     * read its spec.
     */
    public CellValue getBackground() {
        if (this.node.getLevel() == 0) {
            return null;
        }
        return ((ChildTotaller)this.node).getSpec().getText();
    }
    
    public CellValue getForeground() {
        if (this.node.getLevel() == 0) {
            return null;
        }
        return ((ChildTotaller)this.node).getSpec().getFieldKind();
    }
    
    int getSectionSegments() {
        return this.node.getSegments();
    }
    
    CrossTabGrid getCellAt(final int index, final boolean flag) {
        return this.node.getCellAt(index, flag);
    }
}
