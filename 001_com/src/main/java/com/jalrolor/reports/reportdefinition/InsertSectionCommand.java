package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Insert a section into the supplied area.
 */
public class InsertSectionCommand extends ReportCommand
{
    private static String commandName = "InsertSectionCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." +commandName);

    /**
     * Set from whether the area is a header. Redo passes it to createSection, and undo uses it to
     * pick between header and footer sections, so both steps always use the same side.
     */
    protected final boolean atStart;
    /**
     * Kept as an index, not as the AreaPair itself. getAreaPair resolves it again on every redo
     * and undo.
     */
    protected final int areaPairIndex;
    protected final int sectionIndex;

    /**
     * Create command to insert a section
     *
     * @param document The document.
     * @param area The area.
     * @param sectionN The section number in the area.
     * @return The command to insert a section.
     * @throws InvalidArgumentException If an argument is invalid.
     */
    public static Command create(ReportDocument document, Area area, int sectionN)
        throws InvalidArgumentException
    {
        // Log entering create method
        if (logger.isEnabled(logLevel))
        {
            Object[] logArguments =
                { "area=" + area,
                  "sectionN=" + sectionN };

            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, null, true, document,
                                              logArguments);
        }

        // Validate input parameters
        if (document == null || area == null || sectionN < 0)
            throw new InvalidArgumentException();

        // Retrieve the area index
        int areaPairIndex = document.getReportDefinition().getAreaIndex(area.getAreaPair());
        // -1 means the area's parent pair is not in this report definition, so the area cannot be
        // a target.
        if (areaPairIndex == -1)
            throw new InvalidArgumentException();

        // Create the command.
        Command cmd;
        // Only a header area inserts on the header side. Every other area type inserts on the
        // footer side, with sectionN as the position there.
        cmd = new InsertSectionCommand(document, areaPairIndex, area.isHeader(), sectionN);

        // Log leaving create method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, cmd, false, document, null);
        }

        return cmd;
    }

    /**
     * Create command to insert a section
     */
    private InsertSectionCommand(ReportDocument document, int areaPairIndex,
                               boolean atStart, int sectionIndex)
    {
        super(document, commandName);

        this.atStart = atStart;
        this.sectionIndex = sectionIndex;
        this.areaPairIndex = areaPairIndex;
    }

    /**
     * Retrieve the area pair from the report definition
     *
     * @return The area pair
     * @throws ReportModificationException If the area pair no longer exists
     */
    private AreaPair getAreaPair()
        throws ReportModificationException
    {
        // Retrieve the area pair
        AreaPair areaPair = this.getCurrentReportDefinition().getAreaPair(this.areaPairIndex);
        // The index can stop resolving if the definition changed after this command was created.
        // This is reported as a modification error that carries the index.
        if (areaPair == null)
        {
            throw new ReportModificationException(
                              ReportDefinitionResources.getFactory(),
                              "AreaDoesNotExist",
                              new Integer(this.areaPairIndex));
        }

        return areaPair;
    }

    /**
     * Perform the command - do the work
     *
     * @throws CrystalException For any error
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        // Log entering perform method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this, true, this.getReportDocument());
        }

        // Retrieve the report definition
        ReportDefinition definition = this.getCurrentReportDefinition();

        // Retrieve the area
        AreaPair areaPair = this.getAreaPair();

        // Create a new section in the area
        Section section = areaPair.createSection(this.atStart, this.sectionIndex);
        CrystalAssert.assertTrue(section != null);

        // Insert the new section in the report definition
        definition.addSection(section);
        // Runs only after the section has been added to the definition.
        definition.invalidate();

        // Log leaving perform method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this, false, this.getReportDocument());
        }
    }

    /**
     * Determine if this command can be undone
     *
     * @return <code>true</code> if this command can be undone.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Undo the effects of this command.
     *
     * @throws CrystalException For any error from the operation
     */
    @Override
    protected void undo()
        throws CrystalException
    {
        // Log entering undo method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel,
                                     commandName, this, true, this.getReportDocument());
        }

        // Retrieve the report definition
        ReportDefinition definition = this.getCurrentReportDefinition();

        // Retrieve the areapair
        AreaPair areaPair = this.getAreaPair();

        // Retrieve the section - could be the one added to the end or the start
        Section section = null;
        // Undo finds the section by the same side and index that redo gave to createSection. It
        // relies on that index still holding the inserted section when undo runs.
        if (this.atStart)
            section = areaPair.getTopSection(this.sectionIndex);
        else
            section = areaPair.getBottomSection(this.sectionIndex);

        CrystalAssert.assertTrue(section != null);

        // Delete the section
        definition.removeSection(section, true);
        // Runs only after the section has been removed from the definition.
        definition.invalidate();

        // Log leaving undo method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel,
                                     commandName, this, false, this.getReportDocument());
        }
    }
}
