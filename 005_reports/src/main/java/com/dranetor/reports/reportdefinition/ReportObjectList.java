/*
 * Extends a cross-tab row with an ordered list of text objects and connects that list to the base
 * class's context propagation, render notifications, ownership lookup, layout and persistence.
 * layoutContents sizes each item from the first text block and gives all items the tallest height;
 * applyPosition then places them side by side and passes the remaining offset to the base class.
 * Writing puts the base attributes and the item count in record 206, then the base contents and
 * each item, then record 207. readBody mirrors this and stores the count in declaredItemCount for
 * readFields, which it calls next.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import java.util.ArrayList;
import java.util.List;

public class ReportObjectList extends CrossTabRow
{

    /**
     * Used by readFrom; crossTab stays unset here and is assigned by readBody before any reading.
     */
    private ReportObjectList(ReportDefinition reportDefinition)
    {
        items = new ArrayList();
        options = new DateGroupOptions(reportDefinition);
        CrystalAssert.check(options != null);
    }

    ReportObjectList(CrossTabLayout layout, short crossTabTopBorder)
    {
        super(layout, crossTabTopBorder);
        items = new ArrayList();
        options = new DateGroupOptions(layout.getReportDefinition());
        CrystalAssert.check(options != null);
    }

    /**
     * Takes the options object, text blocks and geometry of from but starts with an empty item
     * list; the text blocks are added before initialize() runs.
     */
    ReportObjectList(FieldCollectionArea from)
    {
        items = new ArrayList();
        options = from.getOptions();
        int size = from.getTextBlockCount();
        for(int i = 0; i < size; i++)
            textBlocks.add(from.getTextBlock(i));

        initialize();
        rowIndex = from.getRowIndex();
        crossTab = from.getCrossTab();
        columnIndex = from.getColumnIndex();
        rowSpan = from.getRowSpan();
        colSpan = from.getColSpan();
        layoutInfo = from.getLayoutInfo();
        paddingInfo = from.getPaddingInfo();
        sizeInfo = from.getSizeInfo();
        lineWidth = from.getLineWidth();
        spacing = from.getSpacing();
        rowGap = from.getRowGap();
        checkBorderSupport();
    }

    GroupDefinition2 getSource()
    {
        return getGroupOptions().getSource();
    }

    void setSource(GroupDefinition2 source)
    {
        getGroupOptions().setSource(source);
        getGroupOptions().applySource(this);
    }

    /**
     * Gives each non-null item the new context before the base class propagates it to its own
     * parts.
     */
    protected void propagateContext(ObjectSource context)
    {
        int size = getItemCount();
        for(int i = 0; i < size; i++)
        {
            TextObject item = getItem(i);
            if(item != null)
                item.setSectionRef(context);
        }

        super.propagateContext(context);
    }

    protected void clearBody()
    {
        int size = getItemCount();
        for(int i = 0; i < size; i++)
        {
            TextObject item = getItem(i);
            if(item != null)
                item.onPreRender();
        }

        super.clearBody();
    }

    protected void resetLayout()
    {
        int size = getItemCount();
        for(int i = 0; i < size; i++)
        {
            TextObject item = getItem(i);
            if(item != null)
                item.onPostRender();
        }

        super.resetLayout();
    }

    /**
     * Items are checked before the base class through object.equals, so a null object throws
     * NullPointerException when at least one item exists.
     */
    protected boolean ownsObject(ReportObject object)
    {
        int size = getItemCount();
        for(int i = 0; i < size; i++)
            if(object.equals(getItem(i)))
                return true;

        return super.ownsObject(object);
    }

    protected boolean matchOwner(ReportObject object, BorderInfo borderInfo)
    {
        int size = getItemCount();
        for(int i = 0; i < size; i++)
            if(object.equals(getItem(i)))
            {
                // Stores the item index offset by 2 because values below 2 go to the base class:
                // item 0 is stored as 2 and item 3 as 5, and ownerOf reverses this.
                borderInfo.paddingBottom = i + 2;
                return true;
            }

        return super.matchOwner(object, borderInfo);
    }

    protected ReportObject ownerOf(BorderInfo borderInfo)
    {
        // values below 2 belong to the base class; items start at 2
        if(borderInfo.paddingBottom < 2)
            return super.ownerOf(borderInfo);
        // An index past the item list fails the check and then throws; because removeItem shifts
        // indexes, a value stored before a removal can name a different item or fall out of range.
        CrystalAssert.check(borderInfo.paddingBottom - 2 < getItemCount());
        if(borderInfo.paddingBottom - 2 >= getItemCount())
            throw new IndexOutOfBoundsException();
        else
            return getItem(borderInfo.paddingBottom - 2);
    }

    /**
     * Positions are computed only when there are items; an empty list passes topLeft to the base
     * class unchanged.
     */
    protected void applyPosition(ScreenPoint topLeft)
    {
        int size = items.size();
        if(size > 0)
        {
            GridSection context = getCrossTab().getContext();
            CrystalAssert.check(context != null);
            int topPadding = getTopPadding();
            int bottomPadding = getBottomPadding();
            int verticalSpace = topPadding + bottomPadding;
            int leftPadding = getLeftPadding();
            int rightPadding = getRightPadding();
            int horizontalSpace = leftPadding + rightPadding;
            int overallHeight = 0;
            int overallWidth = 0;
            topLeft = topLeft.offsetY(-1 * verticalSpace);
            TextObject item = (TextObject)items.get(0);
            CrystalAssert.check(item != null);
            int itemHeight = item.getSizeHeight();
            // All items share one top derived from the first item's height, which matches the
            // others once layoutContents has equalized the heights.
            int nextItemTop = topLeft.y - itemHeight;
            // Example: paddingInfo.left 10 with left and right padding of 5 gives a first left of
            // 20; with no first text length the span is 5, so items of width 100 and 80 are placed
            // at 20 and 125.
            int itemLeft = paddingInfo.left + horizontalSpace;
            // The gap between items is the right padding, widened by the first text block's length
            // when that length is positive.
            int itemSpan = getRightPadding();
            if(getFirstTextLength() > 0)
                itemSpan += getFirstTextLength();
            for(int i = 0; i < size; i++)
            {
                item = (TextObject)items.get(i);
                CrystalAssert.check(item != null);
                item.setLeft(itemLeft);
                item.setTop(nextItemTop);
                itemLeft += itemSpan + item.getWidth();
            }

            // The base class receives topLeft moved by the vertical padding twice, the item height
            // and the column-label line spacing: with padding 5+5, height 100 and spacing 3, the
            // total offset is 123.
            topLeft = topLeft.offsetY(-1 * (verticalSpace + itemHeight));
            topLeft = topLeft.offsetY(-1 * context.getSpacing(com.dranetor.reports.reportdefinition.CrossTabBorders.BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES));
        }
        super.applyPosition(topLeft);
    }

    /**
     * Returns 0 when there are no text blocks, otherwise the length of the first one.
     */
    public int getFirstTextLength()
    {
        if(getTextBlockCount() == 0)
            return 0;
        TextBlock block = (TextBlock)textBlocks.get(0);
        CrystalAssert.check(block != null);
        return block.getLength();
    }

    /**
     * Runs the base layout first. When a first text block exists, it copies each reference item's
     * width onto the item at the same index and raises every item to the tallest height, so
     * heights 120, 200 and 150 all become 200. The reference block must hold at least as many
     * items as this list.
     */
    protected void layoutContents()
    {
        super.layoutContents();
        TextBlock referenceBlock = (TextBlock)getTextBlock(0);
        if(referenceBlock == null)
            return;
        CrystalAssert.check(referenceBlock != null);
        int maxHeight = 0;
        int size = getItemCount();
        for(int i = 0; i < size; i++)
        {
            CrystalAssert.check(referenceBlock.getMode().getCode() == 1);
            int width = referenceBlock.getItem(i).getWidth();
            if(getItem(i).getSizeHeight() > maxHeight)
                maxHeight = getItem(i).getSizeHeight();
            getItem(i).setWidth(width);
        }

        int itemCount = getItemCount();
        for(int i = 0; i < itemCount; i++)
            getItem(i).setHeight(maxHeight);

    }

    /**
     * Returns the internal list itself, so changes made through it change this row's items.
     */
    public List getItems()
    {
        return items;
    }

    /**
     * Clears the expand flag on the item's formatting, writing the formatting back only when the
     * flag was set.
     */
    private void resetExpand(TextObject textObject, int index)
    {
        ReportObjectProperties formatting = textObject.getFormatting();
        if(formatting.isExpand())
        {
            formatting.setExpand(false);
            textObject.setFormatting(formatting);
        }
    }

    /**
     * Discards the current items and creates one text object per object in the cross tab, in the
     * same order. Each is named after that object's value field and formatted with format, and
     * each object must be a CrossTabField.
     */
    void rebuildItems(GridFormat format)
    {
        items.clear();
        CrossTabLayout grid = (CrossTabLayout)getCrossTab();
        CrystalAssert.check(grid != null);
        CrossTabObject gridObject = (CrossTabObject)grid.getContext();
        CrystalAssert.check(gridObject != null);
        int count = grid.getObjectCount();
        for(int i = 0; i < count; i++)
        {
            CrossTabField item = (CrossTabField)grid.getObjectAt(i);
            CellValue cv = item.getValueField();
            CrystalAssert.check(cv != null);
            TextObject child = TextObject.createNamedWithFormat(gridObject, cv.getRawName(), format);
            resetExpand(child, i);
            items.add(child);
        }

    }

    /**
     * Replaces the items with the given elements, which must be TextObject instances, and clears
     * expand on each as it is added.
     */
    void setItems(List textBlocks)
    {
        items.clear();
        int size = textBlocks.size();
        for(int i = 0; i < size; i++)
        {
            TextObject child = (TextObject)textBlocks.get(i);
            resetExpand(child, i);
            items.add(child);
        }

    }

    private void createItem(int itemIndex, GridFormat format)
    {
        CrossTabLayout grid = (CrossTabLayout)getCrossTab();
        CrystalAssert.check(grid != null);
        CrossTabObject gridObject = (CrossTabObject)grid.getContext();
        CrystalAssert.check(gridObject != null);
        CrossTabField gridChild = (CrossTabField)grid.getObjectAt(itemIndex);
        CellValue value = gridChild.getValueField();
        CrystalAssert.check(value != null);
        TextObject.createNamedWithFormat(gridObject, value.getRawName(), format);
    }

    /**
     * Later items shift down one index, so positions held elsewhere for those items become stale.
     */
    void removeItem(int itemIndex)
    {
        CrystalAssert.check(itemIndex < items.size());
        items.remove(itemIndex);
    }

    private void swapItems(int sourceIndex, int targetIndex)
    {
        TextObject item = (TextObject)items.get(sourceIndex);
        CrystalAssert.check(item != null);
        items.set(sourceIndex, items.get(targetIndex));
        items.set(targetIndex, item);
    }

    void clearItems()
    {
        items.clear();
    }

    public boolean hasItems()
    {
        if(getItemCount() == 0)
            return false;
        else
            return true;
    }

    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Returns null for an index at or past the end; a negative index goes to the list and throws.
     */
    public TextObject getItem(int objectIndex)
    {
        if(objectIndex >= items.size())
            return null;
        else
            return (TextObject)items.get(objectIndex);
    }

    private TwipRect getConditionedBoundsAt(int itemIndex)
    {
        TextObject item = getItem(itemIndex);
        if(item != null)
            return item.getConditionedBounds();
        else
            return null;
    }

    /**
     * The index selects an item, not a base row: height 100 with top and bottom padding of 5 gives
     * 120, and an index past the end gives 0.
     */
    public int getRowHeight(int rowIndex)
    {
        TextObject item = getItem(rowIndex);
        if(item != null)
            return item.getSizeHeight() + 2 * getTopPadding() + 2 * getBottomPadding();
        else
            return 0;
    }

    /**
     * Adds twice the right padding to the width: 80 with padding 5 gives 90, and an index past the
     * end gives 0.
     */
    public int getColumnWidth(int columnIndex)
    {
        TextObject item = getItem(columnIndex);
        if(item != null)
            return item.getWidth() + 2 * getRightPadding();
        else
            return 0;
    }

    /**
     * Returns 0 when there are no text blocks, otherwise the first block's layout state code.
     */
    public int getFirstTextAlignment()
    {
        if(getTextBlockCount() == 0)
            return 0;
        TextBlock block = (TextBlock)textBlocks.get(0);
        CrystalAssert.check(block != null);
        return block.getLayoutState().getCode();
    }

    private DateGroupOptions getGroupOptions()
    {
        CrystalAssert.check(options != null);
        return (DateGroupOptions)options;
    }

    /**
     * False only for the last row index when at least one row is visible: with 4 rows and 2
     * visible, index 3 gives false and index 2 gives true; with no visible rows, every index gives
     * true.
     */
    public boolean isExpandableAt(int objectIndex)
    {
        int rowCount = crossTab.rowCount();
        if(objectIndex != rowCount - 1 || crossTab.getVisibleRowCount() == 0)
            return true;
        else
            return false;
    }

    /**
     * The count in record 206 is what readBody reads to learn how many items follow, and contents
     * must be written in the order readFields reads them, base first and then items.
     */
    void writeItems(ITslvOutputRecordArchive eventListener, ReportDocument context)
        throws ReportException, ReadException
    {
        eventListener.startRecord(206, 1792, 1);
        super.writeTo(eventListener);
        eventListener.storeInt32(items.size());
        eventListener.endRecord();
        writeContents(eventListener, context);
        eventListener.startRecord(207, 1792, 0);
        eventListener.endRecord();
    }

    protected void writeContents(ITslvOutputRecordArchive eventListener, ReportDocument context)
        throws ReportException, ReadException
    {
        super.writeContents(eventListener, context);
        int size = items.size();
        for(int i = 0; i < size; i++)
            ((TextObject)items.get(i)).writeContent(eventListener, context);

    }

    /**
     * Builds an empty list tied to the cross tab's report definition and fills it from the stream;
     * crossTab is set inside readBody.
     */
    static ReportObjectList readFrom(ITslvInputRecordArchive reader, CrossTabBase crossTab, GroupAreas.GroupAreaPair areaPair)
        throws ReportException, ReadException
    {
        ReportObjectList objectList = new ReportObjectList(crossTab.getReportDefinition());
        CrystalAssert.check(objectList != null);
        objectList.readBody(reader, crossTab, areaPair);
        return objectList;
    }

    void readBody(ITslvInputRecordArchive reader, CrossTabBase inContext, GroupAreas.GroupAreaPair areaPair)
        throws ReportException, ReadException
    {
        crossTab = inContext;
        CrystalAssert.check(crossTab != null);
        reader.loadRecord(206, 1792, 101);
        super.readAttributes(reader);
        int size = 0;
        // A record that ends after the base attributes yields zero items, and skipRestOfRecord
        // below discards any further fields in the record.
        if(reader.getNBytesLeftInRecord() > 0)
            size = reader.loadInt32();
        // item count, the items themselves are read by readFields
        declaredItemCount = size;

        reader.skipRestOfRecord();
        // readFields must run after the count is stored, because it consumes declaredItemCount and
        // resets it.
        readFields(reader, areaPair);
        reader.loadRecord(207, 1792, 101);
        reader.skipRestOfRecord();
    }

    /**
     * Reads the base fields first, then creates declaredItemCount items from the stream with the
     * cross tab's context as parent and appends them. Resetting the count to 0 means a repeated
     * call adds no further items.
     */
    protected void readFields(ITslvInputRecordArchive reader, GroupAreas.GroupAreaPair areaPair)
        throws ReportException, ReadException
    {
        super.readFields(reader, areaPair);
        int size = declaredItemCount;
        declaredItemCount = 0;
        if(size > 0)
        {
            CrossTabBase tab = getCrossTab();
            CrystalAssert.check(tab != null);
            GridSection ctx = tab.getContext();
            CrystalAssert.check(ctx != null);
            ReportDocument rd = ctx.getReportContext();
            for(int i = 0; i < size; i++)
            {
                TextObject child = (TextObject)TextObject.createFromStreamWithParent(reader, rd, ctx);
                items.add(child);
            }

        }
    }

    /**
     * TextObject entries; position i is the index used by getItem, matchOwner and layoutContents.
     */
    private List items;
    /**
     * Holds the count read by readBody until readFields consumes it, and is 0 otherwise.
     */
    private int declaredItemCount;
}
