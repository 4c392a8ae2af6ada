package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Changes the name of an {@link Area}.
 */
public class ChangeAreaNameCommand extends ReportCommand
{
    private static String commandName = "ChangeAreaNameCommand";
    private static Logger logger8;
    
    
    /**
     * Creates a ChangeAreaNameCommand object.
     * @param reportDocument the document within which this command should operate.
     * @param oAreaCode the code of the area that is renamed.
     * @param nameNew the new area name.
     * @return a ChangeAreaNameCommand object.
     * @throws InvalidArgumentException Thrown when parameters are invalid, such as when new 
     * name is duplicate in report.
     */
    public static Command create(
        ReportDocument reportDocument,
        AreaCode oAreaCode,
        String nameNew)
        throws InvalidArgumentException
    {
        // Creation is logged before the arguments are checked, so a rejected call still leaves a
        // trace with the raw area code and name.
        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            Object[] args = new Object[]{"areaCode=" + oAreaCode, "newName=" + nameNew};
            CommandLogHelper.logCreateCommand (logger8, ChangeAreaNameCommand.logLevel, commandName, null, true, reportDocument, args);
        }

        // Ensure object is not null.
        if (reportDocument == null || oAreaCode == null || nameNew == null)
        {
            throw new InvalidArgumentException();
        }
        
        // The area must already exist in the report definition; only its code is stored, so the
        // command resolves it again each time it runs.
        ReportDefinition rd = reportDocument.getReportDefinition();
        Area oArea = rd.getArea(oAreaCode);
        
        // A code that names no area is rejected here rather than failing later in validate(),
        // which dereferences the looked-up area without a check.
        if (oArea == null)
        {
            throw new InvalidArgumentException();
        }
        
        // Create the command.
        Command command = new ChangeAreaNameCommand(reportDocument, oAreaCode, nameNew);
        
        // Validate the command.
        ((ChangeAreaNameCommand)command).validate();
        
        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            CommandLogHelper.logCreateCommand (logger8, ChangeAreaNameCommand.logLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }

    /**
     * Private constructor.<p>
     * Use create() to get a new command.
     */
    private ChangeAreaNameCommand(
        ReportDocument reportDocument,
        AreaCode oAreaCode,
        String nameNew)
    {
        super(reportDocument, commandName);
        this.newName   = nameNew;
        this.areaCode = oAreaCode;
    }

    
    /**
     * Validates the command.
     * @throws InvalidArgumentException thrown if the command is invalid.
     */
    public void validate()
        throws InvalidArgumentException
    {
        // Validate the new name against the area's current name.
        String sErrorCode = this.checkName(this.newName, this.getCurrentReportDefinition().getArea(this.areaCode).getName());
        // A null error code means the name passed checkName; any code is turned into a localized
        // argument error carrying the rejected name.
        if (sErrorCode != null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), sErrorCode, this.newName);
        }
    }

    
    /**
     * Does any preparations that can throw exceptions.
     * @throws CrystalException Thrown if there is an error preparing the command.
     */
    @Override
    protected void prepare()
        throws CrystalException
    {
        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            CommandLogHelper.logSetup(ChangeAreaNameCommand.logger8, ChangeAreaNameCommand.logLevel, commandName, this, true, this.getReportDocument());
        }

        // Remember the current name so that the change can be undone.
        this.oldName = this.getCurrentReportDefinition().getArea(this.areaCode).getName();

        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            CommandLogHelper.logSetup(ChangeAreaNameCommand.logger8, ChangeAreaNameCommand.logLevel, commandName, this, false, this.getReportDocument());
        }
    }

    /**
     * Executes the command.
     * @throws CrystalException Thrown if there is an error executing the command.
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            CommandLogHelper.logRedo(ChangeAreaNameCommand.logger8, ChangeAreaNameCommand.logLevel, commandName, this, true, this.getReportDocument());
        }

        // Change the area name to the new name specified in the constructor.
        this.setAreaName(this.newName, this.oldName);

        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            CommandLogHelper.logRedo(ChangeAreaNameCommand.logger8, ChangeAreaNameCommand.logLevel, commandName, this, false, this.getReportDocument());
        }
    }

    /**
     * Indicates if this command can be undone.
     * @return True always.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }
    
    /**
     * Undoes the command.
     * @throws CrystalException Thrown if there is an error undoing the command.
     */
    @Override
    protected void undo()
        throws CrystalException
    {
        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            CommandLogHelper.logUndo(ChangeAreaNameCommand.logger8, ChangeAreaNameCommand.logLevel, commandName, this, true, this.getReportDocument());
        }

        // Change the area name back to the old name.
        this.setAreaName(this.oldName, this.newName);

        if (ChangeAreaNameCommand.logger8.isEnabled(logLevel) )
        {
            CommandLogHelper.logUndo(ChangeAreaNameCommand.logger8, ChangeAreaNameCommand.logLevel, commandName, this, false, this.getReportDocument());
        }
    }

    /**
     * Just sets the area name.
     */
    private void setAreaName(String currentName, String previousName)
        throws CrystalException
    {
        // The name is checked again on every redo and undo because other commands may have claimed
        // it since creation.
        String sErrorCode = this.checkName(currentName, previousName);
        if (sErrorCode != null)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), sErrorCode, currentName);
        }
                
        // Change the area name.
        Area oArea = this.getCurrentReportDefinition().getArea(this.areaCode);
        // setName can refuse the name; the error then reports both the area's present name and the
        // one that was refused.
        if (oArea.setName(currentName) == false)
        {
          String[] sParameters = {this.getCommandName(), oArea.getName(), currentName};
          throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError", sParameters);
        }
    }
    
    /**
     * Checks whether the name can be given to the area.
     * Returns the error code, or null if the name is acceptable.
     */
    private String checkName(String currentName, String previousName)
    {
        String sErrorCode = null;
        
        // First, check if the name is valid, regardless of the area.
        if (CDObjectWithName.isValidName(currentName) == false)
        {
            sErrorCode = "InvalidName";
        }
        // Second, the name can remain the same.
        // Third, check that this name is not already used.
        else if (currentName.equals(previousName) == false
            && this.getReportDocument().lookupNamedObject(currentName) != null)
        {
            sErrorCode = "DuplicatedAreaName";
        }
        
        return sErrorCode;
    }
    

        
    /** Area's code to avoid holding the Area object. */
    private AreaCode areaCode;
    /** area's name before we change it. */
    private String oldName;
    /** The new area name. */
    private String newName;

    static
    {
        // Each command gets its own logger under the shared ReportCommand category, so logging can
        // be switched per command name.
        ChangeAreaNameCommand.logger8 = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ChangeAreaNameCommand.commandName);
    }

}
