package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * Command used to manage changes in Z order.
 */
public class MoveObjectOrderCommand extends ReportCommand
{
    /**
     * Create the command.
     *
     * @param reportDocument The report document.
     * @param ro The object to move.
     * @param index The new index for the object.
     *
     * @return The command to execute.
     *
     * @throws InvalidArgumentException If any of the arguments are invalid.
     */
    public static Command create(ReportDocument reportDocument, ReportObject ro, int index)
        throws InvalidArgumentException
    {
        // Only negative indexes are rejected here. The upper bound is checked in validate against
        // the section's object count.
        if (reportDocument == null || ro == null || index < 0)
            throw new InvalidArgumentException();

        return new MoveObjectOrderCommand(reportDocument, ro, index);
    }


    /**
     * Create the command.
     *
     * @param reportDocument The report document.
     * @param ro The object to move.
     * @param index The new index for the object.
    */
    private MoveObjectOrderCommand(ReportDocument reportDocument, ReportObject ro, int index)
    {
        super(reportDocument, "MoveObjectOrderCommand");
        // The object is held by name and looked up again in validate and prepare.
        objectName = ro.getName();
        targetOrder = index;
    }


    /**
     * create does not call this. It also checks the upper bound of targetOrder, which prepare does
     * not check.
     */
    public void validate() throws InvalidArgumentException
    {
        ReportObject ro = (ReportObject) getReportDocument().lookupNamedObject(objectName);

        if (ro == null)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ReportObjectError");

        // targetOrder is a 0-based position. With 3 objects, only 0 to 2 pass.
        if (targetOrder >= ro.getSection().getObjectCount())
        {
            throw new InvalidArgumentException();
        }

        if (ro.isInGrid () || ro.hasContainerRef ())
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "MoveObjectOrderError");
        }
    }


    /**
     * Prepare the command.
     */
    @Override
    protected void prepare() throws CrystalException
    {
        ReportObject ro = (ReportObject)getReportDocument().lookupNamedObject(objectName);

        // Checked again because prepare can run without validate. Here the failure is a
        // ReportModificationException.
        if (ro.isInGrid() ||
            ro.hasContainerRef())
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "MoveObjectOrderError");
        }

        Section section = ro.getSection();
        sectionIndex = getSectionIndex(section);
        // The current position is recorded so undo can move the object back to it.
        orderIndex = section.indexOfObject(ro);
    }


    /**
     * Perform the command.
     */
    @Override
    protected void redo() throws CrystalException
    {
        moveObject(orderIndex, targetOrder);
    }


    /**
     * This command can always execute.
     */
    @Override
    public boolean canExecute()
    {
        return true;
    }


    /**
     * Undo the command.
     */
    @Override
    protected void undo() throws CrystalException
    {
        // Undo takes whatever object is at targetOrder, so the section order must not change
        // between redo and undo.
        moveObject(targetOrder, orderIndex);
    }


    /**
     * Move the object at one position of the section to another position.
     *
     * @param fromIndex The original position of the object.
     * @param toIndex The final position of the object.
     *
     * @exception ReportModificationException If there is no object at the original position.
     */
    private void moveObject(int fromIndex, int toIndex) throws ReportModificationException
    {
        // The object is found by its position in the section, not by name.
        Section section = getSection(sectionIndex);
        ReportObject ro = section.getObject(fromIndex);

        if (ro == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportObjectError");

        ReportDefinition doc = getCurrentReportDefinition();
        doc.changeObjectOrder(ro, toIndex);
    }


    /**
     * the object name
     */
    protected final String objectName;

    /**
     * The section index.
     */
    protected int sectionIndex = -1;

    /**
     * The original order index.
     */
    protected int orderIndex = -1;

    /**
     * The target order index.
     */
    protected int targetOrder = -1;
}
