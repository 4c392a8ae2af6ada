/*
 * Represents a group placed in a cross-tab grid, linking itself to a CrossTabObject container and
 * to one of that container's subobjects as its current item. The link is stored as a grid index
 * and an item index, read from an archive by fromReader and turned back into object references by
 * clearCache, which looks up the matching grid among the document's lines. setContainer keeps the
 * container's group registration in step with the field, and onEvent drops the link when the
 * container reports its deletion. getAlignment and isInlineAllowed derive display values from the
 * container's row and column numbers, and write stores the fields in the order readFields expects.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

public class GroupObject extends ReportPartBase
{
    /**
     * Grid index loaded from the archive; clearCache compares it with each line's grid index to
     * find the container.
     */
    private int gridIndex;
    private CrossTabObject gridContainer = null;
    /**
     * Position of currentItem among the container's subobjects; loaded by readFields, used by
     * clearCache to pick the item, and recomputed by write before it is stored.
     */
    private int itemIndex;
    private FieldDefinition2 currentItem = null;
    private boolean isInline;
    /**
     * When false, clearCache detaches the group instead of searching the document for a grid.
     */
    private boolean hasRange;

    /**
     * Constructor
     */
    GroupObject(ReportDocument2 reportDocument2)
    {
        super(reportDocument2);
    }

    //
    // Methods to fully implement ReportPartBase
    //

    /**
     * see @ReportPartBase
     */
    public boolean getHasContent()
    {
        return false;
    }

    /**
     * see @ReportPartBase
     */
    public FieldSourceKind getFormat()
    {
        return FieldSourceKind.THIRD;
    }

    /**
     * see @ReportPartBase
     */
    int getKindCode()
    {
        return 0;
    }

    /**
     * see @ReportPartBase
     */
    public boolean getIsSectionBased()
    {
        return false;
    }

    //
    // Event handling
    //

    /**
     * Container object tells that it is being deleted, so this object detaches from it.
     */
    public void onEvent(Object theWhat, ObjectKey theWhich, Object theData)
    {
        // Only events whose source is the current container matter. Deletion unhooks the group
        // through setContainer, which also calls removeGroup on that container, and clears the
        // current item; a change event is accepted but does nothing.
        if (theWhat == gridContainer)
        {
            if (theWhich == ObjectKey.OBJECT_DELETED)
            {
                setContainer(null);
                currentItem = null;
            }
            else if (theWhich == ObjectKey.OBJECT_CHANGED)
            {
            }
        }
    }

    /**
     * Return the grid that contains this field.
     */
    public CrossTabObject getContainer()
    {
        return gridContainer;
    }

    /**
     * see @ReportPartBase
     */
    public ReportPositionType getAlignment()
    {
        // Starts from the stored alignment and returns it unchanged when there is no container or
        // when no branch below replaces it.
        ReportPositionType positionType = this.alignment;
        if (this.gridContainer == null)
        {
            return positionType;
        }
        // The container's row and column numbers decide whether the alignment is replaced. For
        // example, with alignment code 0, c = 2, r = 1 and isInline set the result is
        // SECOND_VALUE; with c = 2 and r = 0 it is FIRST_VALUE.
        int r = this.gridContainer.getRowNumber();
        int c = this.gridContainer.getColumnNumber();
        switch (this.alignment.getValue())
        {
            case 0:
                if (c > 0)
                {
                    if ((r == 1) && this.isInline)
                    {
                        positionType = ReportPositionType.SECOND_VALUE;
                    }
                    else if (r == 0)
                    {
                        positionType = ReportPositionType.FIRST_VALUE;
                    }
                }
                break;
            case 1:
                if (r > 0)
                {
                    if ((c == 1) && this.isInline)
                    {
                        positionType = ReportPositionType.THIRD_VALUE;
                    }
                    else if (c == 0)
                    {
                        positionType = ReportPositionType.NONE_VALUE;
                    }
                }
                break;
            // Codes 2 and 3 test the column first and the row second, so when both are 0 the later
            // FIRST_VALUE replaces NONE_VALUE.
            case 2:
            case 3:
                if (c == 0)
                {
                    positionType = ReportPositionType.NONE_VALUE;
                }
                if (r == 0)
                {
                    positionType = ReportPositionType.FIRST_VALUE;
                }
                break;
            case 4:
            {
            }
            break;
            // Any code other than 0 to 4 calls the assertion, and if execution continues the
            // stored alignment is returned.
            default:
                CrystalAssert.assertTrue(false, "Unexpected ValueGridOrientation");
        }
        return positionType;
    }

    /**
     * Set grid container for this object.
     */
    void setContainer(CrossTabObject mGridContainer)
    {
        // Unregisters from the old container before registering with the new one, so a group moved
        // through this method is not left listed in its previous container; passing null only
        // unregisters.
        if (this.gridContainer != null)
        {
            this.gridContainer.removeGroup(this);
        }
        this.gridContainer = mGridContainer;
        if (this.gridContainer != null)
        {
            this.gridContainer.addGroup(this);
        }
    }

    /**
     * Return the container item corresponding to this field.
     */
    public FieldDefinition2 getCurrentItem()
    {
        return this.currentItem;
    }

    /**
     * Return the item index corresponding to this field.
     */
    public int getItemIndex()
    {
        // Searches by identity. With no container, or when currentItem is not among the
        // subobjects, the result is 0, the same value as a match at the first position.
        int idx = 0;
        if (this.gridContainer != null)
        {
            for (int i = 0; i < this.gridContainer.getSubobjectCount(); i++)
            {
                if (this.currentItem == this.gridContainer.getSubobject(i))
                {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    /**
     * Indicate whether the container grid supports inline display.
     */
    public boolean isInlineAllowed()
    {
        boolean isInlineAllowed = this.isInline;
        if (this.gridContainer != null)
        {
            // Inline display is refused when row and column numbers add up to less than 2, for
            // example row 1 and column 0; otherwise the stored isInline flag is returned.
            if (this.gridContainer.getRowNumber() + this.gridContainer.getColumnNumber() < 2)
            {
                isInlineAllowed = false;
            }
        }
        return isInlineAllowed;
    }

    /**
     * see @ReportPartBase
     */
    public void clearCache()
    {
        // An attached container only needs its current item refreshed from the stored itemIndex.
        if (this.gridContainer != null)
        {
            this.currentItem = this.gridContainer.getSubobject(this.itemIndex);
            return;
        }
        if (!this.hasRange)
        {
            setContainer(null);
            return;
        }
        // Attaches to the first line whose grid index equals the loaded gridIndex and takes the
        // item at itemIndex from it.
        int i = this.document.getLineCount();
        for (int j = 0; j < i; j++)
        {
            CrossTabObject crossTab = this.document.getLineAt(j);
            if (crossTab.getGridIndex() == this.gridIndex)
            {
                this.setContainer(crossTab);
                this.currentItem = this.gridContainer.getSubobject(this.itemIndex);
                return;
            }
        }
        // Fall back to the last grid of the document
        if (i > 0)
        {
            // When the document has no lines at all, the method ends with the group still
            // detached.
            this.setContainer(this.document.getLineAt(i - 1));
            this.currentItem = this.gridContainer.getSubobject(this.itemIndex);
            return;
        }
    }

    /**
     * see @ReportPartBase
     */
    public void applyTo(Set objects, DependencyCollector dependencyCollector)
    {
        if (this.gridContainer != null)
        {
            // Delegates entirely to the container, so a detached group adds nothing.
            this.gridContainer.applyTo(objects, dependencyCollector);
        }
    }

    //
    // File I/O section
    //

    /**
     * Writes object data into file
     */
    public void write(ITslvOutputRecordArchive theWriter, ReportDocument2 reportDoc) throws ReportException, ArchiveException
    {
        // Record layout: grid index (0 when detached), alignment code, item index, isInline,
        // hasRange, then a closing marker; readFields reads the same sequence.
        theWriter.writeRecordMarker(290, 1792, 4);
        if (this.gridContainer == null)
        {
            theWriter.storeInt32(0);
        }
        else
        {
            theWriter.writeGridIndex(this.gridContainer.getGridIndex());
        }
        theWriter.storeInt32(this.alignment.getValue());
        if (this.gridContainer != null)
        {
            // Recomputes itemIndex before storing it: a match keeps its position, if no subobject
            // is currentItem the last pass leaves 0, and an empty container leaves the previous
            // value.
            for (int i = 0; i < this.gridContainer.getSubobjectCount(); i++)
            {
                if (this.currentItem == this.gridContainer.getSubobject(i))
                {
                    this.itemIndex = i;
                    break;
                }
                this.itemIndex = 0;
            }
        }
        theWriter.storeInt32(this.itemIndex);

        theWriter.storeBoolean(this.isInline);
        theWriter.storeBoolean(this.hasRange);
        theWriter.align();
        theWriter.writeRecordMarker(291, 1792, 4);
        theWriter.align();
    }

    /**
     * Reads the group object attributes.
     */
    static GroupObject fromReader(ITslvInputRecordArchive theReader, ReportDocument2 theReportDoc) throws ReportException, ArchiveException
    {
        // The returned group has no container yet; clearCache is what attaches it using the loaded
        // gridIndex and itemIndex.
        GroupObject group = new GroupObject(theReportDoc);
        group.readFields(theReader);
        return group;
    }

    private void readFields(ITslvInputRecordArchive theReader) throws ReportException
    {
        // The read order must match the order in which write stores these fields.
        this.gridIndex = theReader.loadInt32();
        this.alignment = ReportPositionType.fromValue(theReader.loadInt32());
        this.itemIndex = theReader.loadInt32();
        this.isInline = theReader.loadBoolean();
        // When the record has no bytes left, no range flag follows and hasRange stays true.
        this.hasRange = true;
        if  (theReader.getNBytesLeftInRecord() > 0)
        {
            this.hasRange = theReader.loadBoolean();
        }

        theReader.align();
        // Consumes the closing record, whose first two numbers match the marker write emits after
        // the fields.
        theReader.loadRecord(291, 1792, 285);
        theReader.align();
    }
}
