package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inserts a subreport object. Prepare also moves the subreport's page header and footer sections
 * into its report area. The wrapped DeleteOleObjectsCommand runs in the opposite direction: its
 * redo runs in undo, and its undo runs in finish.
 */
public class InsertSubreportObjectCommand extends InsertObjectCommand
{
    private static final String commandName = "InsertSubreportObjectCommand";
    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." +commandName);
    private final boolean isOnDemandSubreport;
    private final ReportDocument subreportDocument;
    /**
     * Built in create from the subreport document and prepared in prepare, after the page sections
     * have been moved.
     */
    private final DeleteOleObjectsCommand deleteOleObjectsCommand;

    /**
     * Create the command.
     *
     * @param document The report document.
     * @param section The section to insert into
     * @param bounds The bounds of the new object
     * @param isOnDemandSubreport True if the object is an on demand subreport.
     * @param subreportDocument The document being inserted.
     * @param objectName Name of the object
     * @return The command.
     */
    public static ReportCommand create(ReportDocument document, Section section, TwipRect bounds,
                ReportDocument subreportDocument, boolean isOnDemandSubreport, String objectName)
        throws InvalidArgumentException
    {
        // Log entering create method
        if (logger.isEnabled(logLevel))
        {
            Object[] logArguments =
                {   "section=" + section,
                    "bound=" + bounds,
                    "subreportDocument=" + subreportDocument,
                    "isOnDemandSubreport=" + isOnDemandSubreport,
                    "objectName=" + objectName
                };

            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, null,
                                              true, document, logArguments);
        }

        // The assert is followed by an explicit check, so null arguments still fail with
        // InvalidArgumentException even if the assert does not stop execution.
        CrystalAssert.assertTrue(document != null &&
            section != null &&
            bounds != null &&
            subreportDocument != null);

        // Validate the input parameters.
        if (document == null || section == null ||
            bounds == null || subreportDocument == null)
        {
            throw new InvalidArgumentException();
        }

        // Create a command for delete OLE objects.
        DeleteOleObjectsCommand deleteOleObjectsCmd = DeleteOleObjectsCommand.create(subreportDocument);

        // Create the commandToReturn.
        InsertObjectCommand commandToReturn = new InsertSubreportObjectCommand(
                                                                                document,
                                                                                section,
                                                                                bounds,
                                                                                subreportDocument,
                                                                                isOnDemandSubreport,
                                                                                objectName,
                                                                                deleteOleObjectsCmd);

        // The name is checked before the command is returned, so a bad name fails at creation,
        // before prepare or redo change either document.
        commandToReturn.validateName();

        // Log leaving create method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, commandToReturn,
                                              false, document, null);
        }

        return commandToReturn;
    }

    /**
     * Create
     */
    private InsertSubreportObjectCommand(ReportDocument document, Section section, TwipRect bounds,
           ReportDocument subreportDocument, boolean isOnDemandSubreport, String objectName,
           DeleteOleObjectsCommand deleteOleObjectsCommand)
    {
        // Set instance variables.
        super(document, commandName, section, bounds, objectName);
        this.subreportDocument = subreportDocument;
        this.isOnDemandSubreport = isOnDemandSubreport;
        this.deleteOleObjectsCommand = deleteOleObjectsCommand;
    }

    /**
     * Get if the command can be undone.
     *
     * @return <code>true</code> if the command can be undone.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Create the object.
     *
     * @return The subreport object.
     * @throws CrystalException.
     */
    @Override
    protected ReportObject createObject()
        throws CrystalException
    {
        // Get the report definition.
        ReportDefinition definition = this.getReportDocument().getReportDefinition();
        SubreportObject subreportObject = null;
        LogicalFont logicalFont = null;

        // Get the section to which the subreport object should be added.
        Section section = this.getSection(this.sectionIndex);

        // Get the subreport identifier.
        CrystalAssert.assertTrue(this.subreportDocument != null);
        // This number ties the new object to the subreport document that redo attaches.
        int subreportNumber = this.subreportDocument.getDocumentIndex();

        // Get a logical font so that object can be created.
        logicalFont = definition.getLogicalFont(0);
        // Uses the first logical font of the host definition, whatever font the subreport uses. An
        // on-demand object is drawn in blue, any other in black.
        CrystalAssert.assertTrue(logicalFont != null);

        // Create the subreport object.
        if (this.isOnDemandSubreport)
            subreportObject = new SubreportObject(section, logicalFont, Color.BLUE, subreportNumber);
        else
            subreportObject = new SubreportObject(section, logicalFont, new Color(0), subreportNumber);

        // Set the subreport object appropriately.
        subreportObject.setOnDemand(this.isOnDemandSubreport);
        // Each new object gets its own parameter link object, never shared with another subreport
        // object.
        ParameterLinkObject subLinkObject = new ParameterLinkObject();
        subreportObject.setParameterLinks(subLinkObject);

        // Return the subreport object.
        return subreportObject;
    }

    /**
     * Copies one section to another - including basic section properties and the
     * report objects.
     *
     * @param from The section to copy from.
     * @param to The section to copy to.
     */
    private void copySection(Section from, Section to)
    {
        // Copy the section properties
        to.setSectionProperties(from.getSectionProperties());

        // Copy the objects to the new section
        for (int i = 0; i < from.getObjectCount(); ++i)
            to.addObject(from.getObject(i));

        // Move drawing objects that end in the old section to the new section
        final IReportDefinition definition = this.subreportDocument.getReportDefinition();
        // A drawing object can end in the source section while being stored in any section. So
        // every report section is scanned, and the ones that end in the source section are
        // repointed.
        for (int i = 0; i < definition.getReportSectionCount(); ++i)
        {
            final Section area_section = definition.getReportSection(i);
            for (int objectIndex = 0; objectIndex < area_section.getObjectCount(); ++objectIndex)
            {
                ReportObject reportObject = area_section.getObject(objectIndex);
                if (reportObject instanceof DrawingObject)
                {
                    DrawingObject drawingObject = (DrawingObject)reportObject;
                    // Identity comparison: only objects whose end section is this exact Section
                    // instance are moved.
                    if (drawingObject.getEndSection() == from)
                        drawingObject.setEndSection(to);
                }
            }
        }

        // Copy the remaining section settings
        to.setSectionProperties(from.getSectionProperties());
    }

    /**
     * Copy the sections from an area pair to another
     *
     * @param from The area to copy from
     * @param to The area pair to copy to.
     */
    private void copyAreaPairSections(AreaPair from, AreaPair to)
    {
        // Retrieve the report definition
        ReportDefinition definition = this.subreportDocument.getReportDefinition();

        // Copy the header and footer sections from the page definition
        final Area[] areas = new Area[] { from.getTopArea(), from.getBottomArea() };
        // Both insert indexes are read once, before any section is created. Each area's copies
        // therefore land consecutively from that index. Example: header insert index 2 and three
        // page header sections give positions 2, 3 and 4.
        final int indexes[] = new int[] { to.getTopArea().getSectionCount(), to.getBottomArea().getSectionCount() };

        // Loop once for the header, once for the footer
        for (int areaN = 0; areaN < areas.length; ++areaN)
        {
            // Loop creating a new section on the area pair for each on in the area
            final int sectionCount = areas[areaN].getSectionCount();
            // Sources are collected here and removed only after the copy loop. That way
            // getSection(sectionN) reads the area before any of its sections has been removed from
            // the definition.
            final Section alreadyCopied[] = new Section[sectionCount];
            for (int sectionN = 0; sectionN < sectionCount; ++sectionN)
            {
                // Get the current section
                Section section = areas[areaN].getSection(sectionN);

                // Keep a record so that we can protect the source from deletion
                alreadyCopied[sectionN] = section;

                // Create a new target section
                Section new_section = to.createSection(areaN == 0, sectionN+indexes[areaN]);

                // Copy the current section into the target section
                this.copySection(section, new_section);

                // Add the new section to the report
                definition.addSection(new_section);
            }

            // Remove the sections from the report definition that have been moved
            for (int sectionN = 0; sectionN < sectionCount; ++sectionN)
                definition.removeSection(alreadyCopied[sectionN], false);
        }
    }

    /**
     * Move the page header/footers from the page area into the header/footer
     * of the report area.
     *
     * @param document The sub-report document being inserted.
     */
    private void moveSectionsFromPageArea(ReportDocument document)
    {
        // Operates on the subreport's own definition, not on the host document's.
        final IReportDefinition definition =
            this.subreportDocument.getReportDefinition();
        AreaPair.PageAreaPair pageAreaPair = definition.getPageAreaPair();

        // Do only if this sub-report has a page area
        if (pageAreaPair != null)
        {
            // Move the sections from the page area to the report area
            this.copyAreaPairSections(pageAreaPair, definition.getReportAreaPair());

            // Remove the page header/footer from the report definition
            definition.getAreaPairs().remove(pageAreaPair);
        }
    }

    /**
     * Prepares the command.
     *
     * @throws CrystalException
     */
    @Override
    protected void prepare()
        throws CrystalException
    {
        // Call the superclass prepare
        super.prepare();

        // Move the sections from the sub-report page area into the report area
        this.moveSectionsFromPageArea(this.subreportDocument);

        // Prepare the command that deletes the OLE objects
        this.deleteOleObjectsCommand.prepare();
    }

    /**
     * Perform the command - do the work
     *
     * @throws CrystalException For any error during the operation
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

        // Attach the sub-report document
        try
        {
            // The subreport is attached before super.redo runs. An IOException becomes a
            // ReportModificationException, so callers see a single error type.
            this.getReportDocument().attachSubreportDocument(this.subreportDocument);
        }
        catch (IOException e)
        {
            // Message arguments: the command name first, then the subreport's report name.
            String[] args =
                { this.getCommandName(),
                  this.subreportDocument.getReportName() };

            throw new ReportModificationException(
                              ReportDefinitionResources.getFactory(),
                              "ErrorAttachingSubreport",
                              args);
        }

        super.redo();

        // Log leaving perform method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this, false, this.getReportDocument());
        }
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
            // Undo first runs the OLE delete command forward, then the base class undo. Finish
            // reverses that delete after super.finish.
            CommandLogHelper.logUndo(logger, logLevel,
                                     commandName, this, true, this.getReportDocument());
        }

        // Perform the OLE object command
        this.deleteOleObjectsCommand.redo();

        // Call the base class implementation
        super.undo();

        // Log leaving undo method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel,
                                     commandName, this, false, this.getReportDocument());
        }
    }


    /**
     * Finishes the command.
     *
     * @throws CrystalException
     */
    @Override
    protected void finish()
        throws CrystalException
    {
        // Log entering finish method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel,
                                     commandName, this, true, this.getReportDocument());
        }

        // Attach the sub-report document
        try
        {
            // The same attach and error mapping as in redo, done here before super.finish.
            this.getReportDocument().attachSubreportDocument(this.subreportDocument);
        }
        catch (IOException e)
        {
            String[] args =
                { this.getCommandName(),
                  this.subreportDocument.getReportName() };

            throw new ReportModificationException(
                              ReportDefinitionResources.getFactory(),
                              "ErrorAttachingSubreport",
                              args);
        }

        super.finish();

        // Undo the OLE object command
        this.deleteOleObjectsCommand.undo();

        // Log leaving finish method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel,
                                     commandName, this, false, this.getReportDocument());
        }
    }
}
