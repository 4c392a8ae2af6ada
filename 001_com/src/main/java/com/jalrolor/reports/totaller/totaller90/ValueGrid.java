/*
 * Holds the row and column groups of a totalled grid and answers value and cell lookups over them
 * for the IGridFieldValues interface. A loader first calls reserveCapacity to make null slots,
 * then setRow and setColumn to fill them. buildGroups then links the flat lists into trees by
 * group order. buildSortedLists walks those trees through the subclass's assignRowIndex and
 * assignColumnIndex to build display-order lists, which sorted lookups use when the grid object
 * reverses rows or columns. Cells a row does not hold are answered by one shared default cell, and
 * values come from the subclass's fetchValue.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.IValueGridGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ValueGrid extends CDObjectWithDependencies implements IGridFieldValues
{
    private static final int MAX_GROUP_LEVELS = 100;
    /**
     * Row groups in stored order; slots start as null from reserveCapacity and are filled by
     * setRow.
     */
    protected List rows;
    /**
     * Column groups in stored order, filled the same way by setColumn.
     */
    protected List columns;
    /**
     * Rows in display order, built by buildSortedLists; while null, getGroupByIndex uses stored
     * order.
     */
    protected List rowsByIndex = null;
    protected List columnsByIndex = null;
    /**
     * Level-0 groups found by buildGroups; getCellList and buildSortedLists read them, so both
     * need buildGroups to have run first.
     */
    protected List rowRootGroups = null;
    protected List columnRootGroups = null;
    protected ValueGridCell defaultCell = null;
    protected GridObject gridObject;
    protected boolean nullsSuppressed = false;
    /**
     * Source of field values, set through setFetcher; getFormulaContext exposes it only when it is
     * also a FormulaContext.
     */
    protected IFetchFieldValues fieldFetcher;
    protected ValueGridFetchFieldValues fetchValues = null;


    /**
     * The lists start empty, so reserveCapacity must add slots before setRow or setColumn, since
     * List.set throws IndexOutOfBoundsException past the current size.
     */
    protected ValueGrid(GridObject gridObject){
        super();
        this.gridObject = gridObject;
        this.rows = new ArrayList();
        this.columns = new ArrayList();
        CrystalAssert.assertTrue(this.rows != null);
        CrystalAssert.assertTrue(this.columns != null);
    }
    IFetchFieldValues getFieldFetcher() {
        return this.fieldFetcher;
    }
    FormulaContext getFormulaContext() {
        // instanceof is false for null, so an unset fetcher also yields null.
        return (FormulaContext)(this.fieldFetcher instanceof FormulaContext?this.fieldFetcher:null);
    }
    public void onChanged() {
        this.notifyDependentsOfType(ChangeType.GRID_VALUES_CHANGED);
    }
    @Override
    public int getRowCount() {
        // The count includes slots reserved but not yet filled.
        return this.rows != null?this.rows.size():0;
    }
    @Override
    public int getColumnCount() {
        return this.columns != null?this.columns.size():0;
    }
    @Override
    public IValueGridCell getCell(int rowIndex,int columnIndex){
        ValueGridRow row=(ValueGridRow)this.getGroupByIndex(rowIndex,true);
        CrystalAssert.assertTrue(row != null);
        int groupIndex=((CrossTabValueGroup)this.getGroup(columnIndex,true)).getGroupIndex();
        ValueGridCell cell=row.findCell(groupIndex);
        if(cell == null) {
            cell=this.getDefaultCell();
            cell.init(row,groupIndex);
        }
        return cell;
    }
    /**
     * Both indexes are taken in stored order, and the column index is used directly as the cell
     * key.
     */
    protected ValueGridCell getCellInStoredOrder(int rowIndex,int columnIndex) {
        return this.getOrAddCell(rowIndex,columnIndex,false);
    }
    /**
     * The sorted flag affects only the row lookup. On a miss nothing is added to the row; the
     * shared default cell is re-initialised and returned, as in getCell.
     */
    protected ValueGridCell getOrAddCell(int rowIndex,int columnIndex,boolean sorted) {
        ValueGridRow row=(ValueGridRow)this.getGroupByIndex(rowIndex,sorted);
        ValueGridCell cell=row.findCell(columnIndex);
        if(cell == null) {
            cell=this.getDefaultCell();
            cell.init(row,columnIndex);
        }
        return cell;
    }
    // The sorted order is used only when asked for, enabled on the grid object and already built.
    @Override
    public IValueGridGroup getGroupByIndex(int index,boolean sorted) {
        // An index past the end of the sorted list falls back to the stored list; with three
        // sorted rows, index 4 reads rows.get(4).
        if(this.gridObject.isRowsReversed() && this.rowsByIndex != null && sorted && index < this.rowsByIndex.size()) {
            CrystalAssert.assertTrue(this.rowsByIndex != null && index < this.rowsByIndex.size());
            return (ValueGridRow)this.rowsByIndex.get(index);
        }
        return (ValueGridRow)this.rows.get(index);
    }
    @Override
    public IValueGridGroup getGroup(int index,boolean sorted){
        // Same rule for columns, using isColumnsReversed and columnsByIndex.
        if(this.gridObject.isColumnsReversed() && this.columnsByIndex != null && sorted && index < this.columnsByIndex.size()) {
            CrystalAssert.assertTrue(this.columnsByIndex != null && index < this.columnsByIndex.size());
            return (CrossTabValueGroup)this.columnsByIndex.get(index);
        }
        return (CrossTabValueGroup)this.columns.get(index);
    }
    // One shared cell stands in for every cell that has no values of its own.
    ValueGridCell getDefaultCell() {
        // Created on first use with a null row and column 0; callers must call init before using
        // it, because methods such as isDefaultCell read the row.
        if(this.defaultCell == null) {
            this.defaultCell= this.createCell(null,0);
        }
        return this.defaultCell;
    }

    /**
     * Subclass rule for group levels; linkGroup does not set a parent pointer when the parent's
     * level is omitted.
     */
    public abstract boolean isOmitted(int level);
    /**
     * Walks stored order and counts rows that are not null groups; every slot must already be
     * filled, because the assertion expects a row.
     */
    protected int countVisibleRows(){
        int visible=0;
        int count=this.getRowCount();
        for(int i=0;i < count;++i) {
            ValueGridRow row=(ValueGridRow)this.getGroupByIndex(i,false);
            CrystalAssert.assertTrue(row != null);
            if(!row.isNullGroup()) {
                ++visible;
            }
        }
        return visible;
    }
    /**
     * Column counterpart of countVisibleRows, with the same filled-slot expectation.
     */
    int countVisibleColumns() {
        int visible=0;
        int count=this.getColumnCount();
        for(int i=0;i < count;++i) {
            CrossTabValueGroup column=(CrossTabValueGroup)this.getGroup(i,false);
            CrystalAssert.assertTrue(column != null);
            if(!column.isNullGroup()) {
                ++visible;
            }
        }
        return visible;
    }
    @Override
    public GridObject getGridObject() {
        return this.gridObject;
    }

    boolean isNullsSuppressed() {
        return this.nullsSuppressed;
    }

    protected abstract ValueGridCell createCell(ValueGridRow row,int columnIndex);
    @Override
    public CrystalValue getGroupValue(IValueGridGroup group){
        if(group instanceof ValueGridGroup) {
            return this.getValue((ValueGridGroup)group);
        }
        throw new IllegalStateException();
    }
    protected CrystalValue getValue(ValueGridGroup group) {
        CrystalAssert.assertTrue(group != null);
        return group.getValue();
    }
    @Override
    public List getCellList(boolean columnGroups,int level) {
        ArrayList result=new ArrayList();
        if(columnGroups) {
            this.collectGroups(this.columnRootGroups,level,result);
        }
        else {
            this.collectGroups(this.rowRootGroups,level,result);
        }
        return result;
    }
    /**
     * Works depth-first over each sibling list. A group at the target order is taken, a shallower
     * one is searched through its children, and the first deeper one ends the scan of that list.
     * For sibling orders [1, 1, 2] and level 1, two groups are taken and the scan stops at the
     * third. Pending lists are never searched.
     */
    private void collectGroups(List groups,int level,List result) {
        int count=groups.size();
        for(int i=0;i < count;++i) {
            ValueGridGroup group=(ValueGridGroup)groups.get(i);
            int groupLevel=group.getOrder();
            if(groupLevel == level) {
                result.add(group);
            }
            else if(groupLevel < level) {
                this.collectGroups(group.getChildren(),level,result);
            }
            else {
                return;
            }
        }
    }
    @Override
    public void setFetcher(IFetchFieldValues fieldFetcher) {
        this.fieldFetcher = fieldFetcher;
    }
    protected abstract void clearCells();

    /**
     * Links every row, then every column, into trees, using one array that holds the latest group
     * seen at each level. The array has 100 entries, so a grid with more levels would overflow it.
     */
    protected void buildGroups(boolean forward) {
        CrystalAssert.assertTrue(this.gridObject != null);
        this.rowRootGroups=new ArrayList();
        this.columnRootGroups=new ArrayList();
        ValueGridGroup[] groupsByLevel=new ValueGridGroup[100];
        int rowLevels=this.gridObject.getRowCount();
        // Clears only the levels this pass uses; linkGroup never reads at or past levelCount, so
        // entries left from the row pass cannot leak into the column pass.
        for(int level=0;level < rowLevels;++level) {
            groupsByLevel[level]=null;
        }
        int rowCount=this.getRowCount();
        for(int i=0;i < rowCount;++i) {
            int index=i;
            // Because linkGroup inserts at the front of each list, a forward walk leaves the
            // children, pending and root lists with the last-visited group first; roots A then B
            // end up as [B, A].
            if(!forward) {
                index=rowCount - i - 1;
            }
            ValueGridRow row=(ValueGridRow)this.getGroupByIndex(index,false);
            CrystalAssert.assertTrue(row != null);
            this.linkGroup(row,groupsByLevel,rowLevels);
        }
        int columnLevels=this.gridObject.getColumnCount();
        for(int level=0;level < columnLevels;++level) {
            groupsByLevel[level]=null;
        }
        int columnCount=this.getColumnCount();
        for(int i=0;i < columnCount;++i) {
            int index=i;
            if(!forward) {
                index=columnCount - i - 1;
            }
            CrossTabValueGroup column=(CrossTabValueGroup)this.getGroup(index,false);
            CrystalAssert.assertTrue(column != null);
            this.linkGroup(column,groupsByLevel,columnLevels);
        }
        // Hook for subclasses, called once both trees are linked.
        this.finishGroupHierarchy();
    }
    protected abstract void finishGroupHierarchy();
    /**
     * Pre-sizes both display lists with nulls, then lets each root place itself and its subtree;
     * each call returns the next free position. With forward false the roots are visited last to
     * first.
     */
    protected void buildSortedLists(boolean forward) {
        int rowCount=this.rows.size();
        int columnCount=this.columns.size();
        this.rowsByIndex=new ArrayList();
        this.columnsByIndex=new ArrayList();
        ((ArrayList)this.rowsByIndex).ensureCapacity(rowCount);
        for(int i=0;i < rowCount;++i) {
            this.rowsByIndex.add(null);
        }
        ((ArrayList)this.columnsByIndex).ensureCapacity(columnCount);
        for(int i=0;i < columnCount;++i) {
            this.columnsByIndex.add(null);
        }
        int rowIndex=0;
        int columnIndex=0;
        int rootCount=this.rowRootGroups.size();
        for(int i=0;i < rootCount;++i) {
            int index=i;
            if(!forward) {
                index=rootCount - i - 1;
            }
            rowIndex=this.assignRowIndex((ValueGridGroup)this.rowRootGroups.get(index),rowIndex);
        }
        int columnRootCount=this.columnRootGroups.size();
        for(int i=0;i < columnRootCount;++i) {
            int index=i;
            if(!forward) {
                index=columnRootCount - i - 1;
            }
            columnIndex=this.assignColumnIndex((ValueGridGroup)this.columnRootGroups.get(index),columnIndex);
        }
    }
    /**
     * Places the group at index and returns the next free position; indexRowGroup does this for a
     * group and its subtree.
     */
    protected abstract int assignRowIndex(ValueGridGroup group,int index);

    /**
     * Puts the group at index, then its pending groups, then its children, each through
     * assignRowIndex. For a group with pending [P] and children [C1, C2], none with subtrees,
     * starting at 0 and going forward: the group gets 0, P 1, C1 2, C2 3, and 4 is returned.
     */
    protected int indexRowGroup(ValueGridGroup group,int index,boolean forward) {
        // Positions past the pre-sized end are appended instead of set, so a walk longer than the
        // stored row count does not throw.
        if(index >= this.rowsByIndex.size()) {
            this.rowsByIndex.add(group);
        }
        else {
            this.rowsByIndex.set(index,group);
        }
        ++index;
        List children=group.getChildren();
        List pending=group.getPending();
        int pendingCount=pending.size();
        for(int i=0;i < pendingCount;++i) {
            int position=i;
            // forward false reverses the order within both the pending list and the child list.
            if(!forward) {
                position=pendingCount - i - 1;
            }
            index=this.assignRowIndex((ValueGridGroup)pending.get(position),index);
        }
        int childCount=children.size();
        for(int i=0;i < childCount;++i) {
            int position=i;
            if(!forward) {
                position=childCount - i - 1;
            }
            index=this.assignRowIndex((ValueGridGroup)children.get(position),index);
        }
        return index;
    }

    /**
     * Column counterpart of assignRowIndex.
     */
    protected abstract int assignColumnIndex(ValueGridGroup group,int index);

    /**
     * Same placement as indexRowGroup, writing into columnsByIndex and recursing through
     * assignColumnIndex.
     */
    protected int indexColumnGroup(ValueGridGroup group,int index,boolean forward) {
        if(index >= this.columnsByIndex.size()) {
            this.columnsByIndex.add(group);
        }
        else {
            this.columnsByIndex.set(index,group);
        }
        ++index;
        List children=group.getChildren();
        List pending=group.getPending();
        int pendingCount=pending.size();
        for(int i=0;i < pendingCount;++i) {
            int position=i;
            if(!forward) {
                position=pendingCount - i - 1;
            }
            index=this.assignColumnIndex((ValueGridGroup)pending.get(position),index);
        }
        int childCount=children.size();
        for(int i=0;i < childCount;++i) {
            int position=i;
            if(!forward) {
                position=childCount - i - 1;
            }
            index=this.assignColumnIndex((ValueGridGroup)children.get(position),index);
        }
        return index;
    }

    /**
     * Attaches one group under the most recent group of a lower order and records it as the newest
     * group of its own order; callers reset groupsByLevel for each pass.
     */
    protected void linkGroup(ValueGridGroup group,ValueGridGroup[] groupsByLevel,int levelCount) {
        int level=group.getOrder();
        CrystalAssert.assertTrue(level < levelCount);
        if(level > 0) {
            int parentLevel;
            // the parent is the last group seen on the nearest higher level
            for(parentLevel=level - 1;parentLevel >= 0 && groupsByLevel[parentLevel] == null;--parentLevel) {
                ;
            }
            // A group above level 0 needs some earlier group at a lower order; otherwise there is
            // no parent entry to read.
            CrystalAssert.assertTrue(parentLevel >= 0);
            // Only the parent pointer depends on isOmitted; the group is still added to the
            // parent's lists either way.
            if(!this.isOmitted(parentLevel)) {
                group.setParent(groupsByLevel[parentLevel]);
            }
            // isSameGroup puts the group in the parent's children when true and in its pending
            // list when false; inserting at index 0 reverses the visit order.
            if(!groupsByLevel[parentLevel].isSameGroup(group,this.gridObject)) {
                groupsByLevel[parentLevel].getPending().add(0,group);
            }
            else {
                groupsByLevel[parentLevel].getChildren().add(0,group);
            }
        }
        groupsByLevel[level]=group;
        // Level-0 groups become roots, and isFirst picks the row or the column root list,
        // whichever pass is running.
        if(level == 0) {
            if(group.isFirst()) {
                this.rowRootGroups.add(0,group);
            }
            else {
                this.columnRootGroups.add(0,group);
            }
        }
        // Clearing deeper levels stops a later group from attaching to one from an earlier branch.
        // For orders 0, 1, 0, 2, the order-2 group attaches to the second order-0 group, because
        // the second order-0 group cleared level 1.
        for(int deeper=level + 1;deeper < levelCount;++deeper) {
            groupsByLevel[deeper]=null;
        }
    }
    /**
     * Appends null slots, so it expects empty lists; setRow and setColumn then fill slots 0 to
     * count - 1.
     */
    protected void reserveCapacity(int rowCount,int columnCount){
        ((ArrayList)this.rows).ensureCapacity(rowCount);
        for(int i=0;i < rowCount;++i) {
            this.rows.add(null);
        }
        ((ArrayList)this.columns).ensureCapacity(columnCount);
        for(int i=0;i < columnCount;++i) {
            this.columns.add(null);
        }
    }
    protected void setColumn(ValueGridGroupInfo info,CrystalValue value,int index,boolean hidden) {
        // Replaces the existing slot at index with a new column built from the info; index is also
        // passed to the new group.
        CrossTabValueGroup column=new CrossTabValueGroup(info.level,index,info.firstValue,info.secondValue,value);
        this.columns.set(index,column);
        if(column != null) {
            column.setHidden(hidden);
            column.setLabel(info.label);
            column.setName(info.name);
            column.setTitle(info.title);
        }
    }
    protected void setRow(ValueGridGroupInfo info,CrystalValue value,int index,boolean hidden) {
        // The grid is passed to the row, and cells later reach the columns and the default cell
        // through row.getFieldValues().
        ValueGridRow row=new ValueGridRow(info.level,index,info.firstValue,info.secondValue,value,this);
        if(row != null) {
            row.setHidden(hidden);
            row.setLabel(info.label);
            row.setName(info.name);
            row.setTitle(info.title);
        }
        this.rows.set(index,row);
    }
    protected void setNullsSuppressed(boolean nullsSuppressed){
        this.nullsSuppressed=nullsSuppressed;
    }
    @Override
    public CrystalValue getCellValue(int rowIndex,int columnIndex,int fieldIndex) {
        FieldDefinition field= this.getFieldDefinition(rowIndex, columnIndex, fieldIndex);
        try {
            return this.getFieldValue(field,rowIndex,columnIndex);
        }catch(FieldFetchException e) {
            return null;
        }
    }
    protected abstract CrystalValue fetchValue(FieldDefinition field,int rowIndex,int columnIndex,boolean isSummary) throws FieldFetchException;
    @Override
    public CrystalValue getSummaryValue(int rowIndex,int columnIndex,int fieldIndex) {
        FieldDefinition field=this.getFieldDefinition(rowIndex,columnIndex,fieldIndex);
        try {
            return this.fetchValue(field,rowIndex,columnIndex,true);
        }
        catch(FieldFetchException e) {
            return null;
        }
    }
    /**
     * These IGridValues members return fixed results in this class: zero counts, and null values
     * and highlights.
     */
    @Override
    public int getCellCount() {
        return 0;
    }
    @Override
    public CrystalValue getRowValue(int index) {
        return null;
    }
    @Override
    public CrystalValue getColumnValue(int index) {
        return null;
    }
    @Override
    public int getValueCount() {
        return 0;
    }
    @Override
    public IGridValues.HLInfo getRowHighlight(int index) {
        return null;
    }
    @Override
    public IGridValues.HLInfo getColumnHighlight(int index) {
        return null;
    }
    @Override
    public IGridValues.HLInfo getHighlight(int rowIndex,int columnIndex) {
        return null;
    }
    /**
     * Does nothing here; groups, display lists and the default cell are kept.
     */
    @Override
    public void reset() {
    }
}
