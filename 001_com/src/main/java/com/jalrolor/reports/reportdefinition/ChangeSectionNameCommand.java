package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command that changes the name of a section.
 */
public class ChangeSectionNameCommand extends ReportCommand
{
    private static String commandName = "ChangeSectionNameCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

    private String newName;
    private String oldName;
    private SectionCode sectionCode;

    /**
     * Used to create a command to change a section name. This also does the
     * validation necessary to determine if the command can actually change
     * anything.
     * @param doc -  the ReportDocument to change
     * @param sc - the SectionCode of the section to change
     * @param name - String new name
     * @return a ReportCommand that can in fact change the name of a section
     * @throws InvalidArgumentException With a null argument, or a
     * new name that is not valid for this section
     */
    public static Command create(ReportDocument doc, SectionCode sc, String name)
        throws InvalidArgumentException
    {

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] args = { ("sectionCode=" + sc), ("newName=" + name) };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, args);
        }
        // Every argument, including the name, must be non-null. validate then checks whether the
        // name itself is acceptable.
        if (doc != null &&  sc != null &&  name != null)
        {
            ChangeSectionNameCommand cc = new ChangeSectionNameCommand(doc, sc, name);
            cc.validate();
            if (logger.isEnabled(ReportCommand.logLevel))
            {
                CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cc, false, doc, null);
            }
            return cc;
        }
        else
            throw new InvalidArgumentException();
    }

    /**
     * Constructor
     */
    private ChangeSectionNameCommand(ReportDocument doc, SectionCode sc, String name)
    {
        super(doc, commandName);
        this.newName = name;
        this.sectionCode = sc;
    }

    /**
     * Runs once at creation. applyName repeats the check on every redo and undo, because the
     * document can change in between.
     */
    public void validate() throws InvalidArgumentException
    {
        // make sure name can be set
        String errResource = validateName(newName);
        if (errResource != null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), errResource, newName);
        }
    }

    @Override
    protected void prepare() throws CrystalException
    {
        // save old name
        oldName = getReportDocument().getReportDefinition().getSection(sectionCode).getName();
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }
        applyName(newName);
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    public boolean canExecute() {
        return true;
    }
    
    @Override
    protected void undo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        }
        applyName(oldName);
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Shared by redo and undo. Here a failed name check becomes a ReportModificationException,
     * while validate raises InvalidArgumentException for the same check.
     */
    private void applyName(String name) throws CrystalException
    {
        String errResource = validateName(name);
        if (errResource != null)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), errResource, name);
        }
        Section s = getCurrentReportDefinition().getSection(sectionCode);
        // setName can still refuse the name. The error then carries the command name, the name the
        // section keeps, and the rejected name.
        if (!s.setName(name))
        {
            String[] args =
                {
                    getCommandName(), // Command name
                    s.getName(), // old name
                    name // new name
            };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError", args);
        }
    }

    /**
     * Returns a resource key naming the error, or null when the name passes.
     */
    private String validateName(String theName)
    {
        if (!CDObjectWithName.isValidName(theName))
        {
            return "InvalidNameError";
        }
        else if (getReportDocument().lookupNamedObject(theName) != null)
        {
            // there's an object named this, but is it the section that we're trying to change?
            if (getReportDocument().lookupNamedObject(theName) != getReportDocument().getReportDefinition().getSection(sectionCode))
            {
                // it's not the section we're looking for, thus we have a conflict
                return "DuplicatedSectionName";
            }
        }
        // looks ok to us
        return null;
    }

}
