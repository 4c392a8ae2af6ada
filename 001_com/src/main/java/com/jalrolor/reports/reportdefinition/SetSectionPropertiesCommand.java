/*
 * Undoable command that applies a collection of attributes to one section of a report. create
 * rejects null or empty input, builds the command and runs validate on it before returning it.
 * prepare stores a snapshot of the section's current properties in a FormatPropertiesStore, keyed
 * by the command's name. redo applies the attribute collection through setSectionAttributes. undo
 * loads the snapshot, sets it on the section and then refreshes the definition's section list.
 * release empties the store before handing on to the base release.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetSectionPropertiesCommand extends ChangeSectionCommand
{
    /**
     * Must be set before the logger initializer at the end of the class; its earlier position
     * ensures that.
     */
    private static String commandName = "SetSectionPropertiesCommand";

    public static Command create(
            ReportDocument reportDocument,
            Section targetSection,
            Collection sectionAttributes)
            throws InvalidArgumentException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) {
            Object[] params = new Object[2];
            params[0] = "section=" + targetSection;
            params[1] = "sectionAttributes=" +
                        CommandLogHelper.collectionToString(sectionAttributes);
            CommandLogHelper.logCreateCommand(logger,
                                              ReportCommand.logLevel,
                                              commandName,
                                              null,
                                              true,
                                              reportDocument,
                                              params);
        }

        // A collection of size zero is rejected along with null; for example, an empty list throws
        // InvalidArgumentException before any command is built.
        if (
                (reportDocument == null)
                || (targetSection == null)
                || (sectionAttributes == null)
                || (sectionAttributes.size() == 0) ) {
            throw new InvalidArgumentException();
        } else {
            SetSectionPropertiesCommand command;
            command = new SetSectionPropertiesCommand(reportDocument,
                                                      targetSection,
                                                      sectionAttributes);
            // validate runs on the built command before the completion log entry and before the
            // command is returned.
            command.validate();

            if ( logger.isEnabled(ReportCommand.logLevel) ) {
                CommandLogHelper.logCreateCommand(logger,
                                                  ReportCommand.logLevel,
                                                  commandName,
                                                  command,
                                                  false,
                                                  reportDocument,
                                                  null);
            }

            return command;
        }
    }

    private SetSectionPropertiesCommand(
            ReportDocument reportDocument,
            Section targetSection,
            Collection sectionAttributes)
    {
        super(reportDocument, commandName, targetSection);
        // Assigned as given, not copied, so the caller's later changes to the collection reach
        // redo.
        this.sectionAttributes = sectionAttributes;
    }

    @Override
    protected void release()
    {
        // The cache exists only after prepare has run, so it may still be null here.
        if (this.sectionPropertiesCache != null) {
            this.sectionPropertiesCache.clear();
        }
        // The base release runs after this command's own cache is emptied.
        super.release();
    }

    @Override
    public boolean canExecute()
    {
        return true;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());
        Section targetSection = this.getSection();

        // create the properties cache
        this.sectionPropertiesCache = new FormatPropertiesStore();
        
        // The snapshot is keyed by getName(), the same key undo uses to load it back.
        this.sectionPropertiesCache.storeProperties(
            targetSection.getSectionProperties(),
            this.getName());
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void redo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());
        // The section is fetched through getSection on each call rather than held from prepare.
        this.getCurrentReportDefinition().setSectionAttributes(
                this.getSection(),
                this.sectionAttributes);
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo()  throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        Section targetSection = this.getSection();

        // restore the cached properties
        SectionProperties sp = (SectionProperties) this.sectionPropertiesCache.loadProperties(
            this.getCurrentReportDefinition(), getName());

        getCurrentReportDefinition().setSectionProperties(targetSection, sp);

        // After the properties are restored, undo refreshes the section list; redo does not call
        // this here.
        getCurrentReportDefinition().updateSectionList();
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    private FormatPropertiesStore sectionPropertiesCache;
    /**
     * create ensures this collection is non-null and non-empty before the constructor stores it.
     */
    private Collection     sectionAttributes = null;


    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
}
