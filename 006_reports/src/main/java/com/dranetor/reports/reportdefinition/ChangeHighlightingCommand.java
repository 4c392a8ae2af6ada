package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.HighlightingItem;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Undoable command that replaces the highlighting items of one field insert factory and fires a
 * highlighting-changed event.
 */
public class ChangeHighlightingCommand extends com.jalrolor.reports.reportdefinition.ChangeObjectCommand
{
    private List originalHighlights = null;
    private List newHighlights = new ArrayList();

    /**
     * Returns null instead of a command when any argument is null, after the assertion has
     * reported it.
     */
    public static ChangeHighlightingCommand create(com.jalrolor.reports.reportdefinition.ReportDefinition reportDefinition, com.jalrolor.reports.reportdefinition.FieldObject insertFactory, List newHighlights)
    {
        CrystalAssert.assertTrue(reportDefinition != null && insertFactory != null && newHighlights != null);
        if (reportDefinition != null && insertFactory != null && newHighlights != null)
        {
            return new ChangeHighlightingCommand(reportDefinition, insertFactory, newHighlights);
        }
        return null;
    }

    private ChangeHighlightingCommand(com.jalrolor.reports.reportdefinition.ReportDefinition reportDefinition, com.jalrolor.reports.reportdefinition.FieldObject insertFactory, List newHighlights)
    {
        super(reportDefinition.getReportDocument(), "ChangeHighlightingCommand", insertFactory);
        this.originalHighlights = newHighlights;
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void dispose()
    {
        this.originalHighlights = null;
        this.newHighlights = null;
        super.dispose();
    }

    /**
     * Fills newHighlights with copies of the target's current items (the state undo restores); each
     * copy is expected to equal its source. Calling this twice appends a second set of copies.
     */
    protected void prepare() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.FieldObject insertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)this.getReportObject();
        List currentHighlights = insertFactory.getHighlightingItems();
        boolean itemEquals = false;
        for (int i = 0; i < currentHighlights.size(); i++)
        {
            HighlightingItem oldItem = (HighlightingItem)currentHighlights.get(i);
            HighlightingItem newItem = oldItem.copy();
            this.newHighlights.add(newItem);
            itemEquals = oldItem.equals(newItem);
            CrystalAssert.assertTrue(itemEquals);
        }
    }

    /**
     * The run applies the list passed to create, which is held in originalHighlights.
     */
    protected void redo() throws CrystalException
    {
        this.applyHighlights(this.originalHighlights);
    }

    /**
     * undo applies the copies taken by prepare, so those must be captured first or undo applies an
     * empty list.
     */
    protected void undo() throws CrystalException
    {
        this.applyHighlights(this.newHighlights);
    }

    /**
     * The target's items are replaced by the items of the given list.
     */
    private void applyHighlights(List highlights)
    {
        com.jalrolor.reports.reportdefinition.FieldObject insertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)this.getReportObject();
        insertFactory.setHighlightingItems(highlights);
        this.getReportDocument().setModifiedFlag(true);
        // Listeners are told of the changed object (the built change data carries the object;
        // they find its section from it).
        ChangeObjectData changeRelatedObjectsCommand = new ChangeObjectData(insertFactory);
        this.getReportDocument().notifyAllListeners(ChangeType.OBJECT_FORMAT_CHANGED, changeRelatedObjectsCommand);
    }
}
