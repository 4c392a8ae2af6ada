package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.HighlightingItem;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportEventType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.events.ObjectChangedEvent;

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
    public static CommandResult create(ReportDefinition reportDefinition, com.jalrolor.reports.reportdefinition.FieldObject insertFactory, List newHighlights)
    {
        CrystalAssert.assertTrue(reportDefinition != null && insertFactory != null && newHighlights != null);
        if (reportDefinition != null && insertFactory != null && newHighlights != null)
        {
            return new ChangeHighlightingCommand(reportDefinition, insertFactory, newHighlights);
        }
        return null;
    }

    private ChangeHighlightingCommand(ReportDefinition reportDefinition, com.jalrolor.reports.reportdefinition.FieldObject insertFactory, List newHighlights)
    {
        super(reportDefinition, "ChangeHighlightingCommand", insertFactory);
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
     * Fills newHighlights with copies of the target's current items; each copy is expected to
     * equal its source. Calling this twice appends a second set of copies.
     */
    public void captureHighlights() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.FieldObject insertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)this.getTargetObject();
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
     * execute applies the list passed to create, which is held in originalHighlights.
     */
    public void execute() throws CrystalException
    {
        this.applyHighlights(this.originalHighlights);
    }

    /**
     * redo applies the copies taken by captureHighlights, so those must be captured first or redo
     * applies an empty list.
     */
    public void redo() throws CrystalException
    {
        this.applyHighlights(this.newHighlights);
    }

    /**
     * The target's list is replaced by the given list object itself; later changes to that list
     * show in the target.
     */
    private void applyHighlights(List highlights)
    {
        com.jalrolor.reports.reportdefinition.FieldObject insertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)this.getTargetObject();
        insertFactory.setHighlightingItems(highlights);
        this.getReportDefinition().setModified(true);
        com.jalrolor.reports.reportdefinition.GridColumn areaOrSection = insertFactory.getArea();
        boolean inSection = insertFactory.isInSection();
        // The event carries the owner, area and section flag so listeners can find which part of
        // the layout changed.
        ObjectChangedEvent changeRelatedObjectsCommand = new ObjectChangedEvent(insertFactory, insertFactory.getOwner(), areaOrSection, inSection, true);
        this.getReportDefinition().fireEvent(ReportEventType.HIGHLIGHTING_CHANGED, changeRelatedObjectsCommand);
    }
}
