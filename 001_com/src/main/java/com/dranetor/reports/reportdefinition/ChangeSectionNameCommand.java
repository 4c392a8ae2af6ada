package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command changes the name of a section. It will validate the name, and will reject invalid names.
 */
public class ChangeSectionNameCommand extends ReportCommand
{
    private static String commandName = "ChangeSectionNameCommand";
    
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * @param doc
     * @param sectionCode SectionCode of section to rename.
     * @param newName
     * @throws GeneralException on any error
     */
    public static Command create(ReportDocument doc, SectionCode sectionCode, String newName)
    {
        if( logger.isEnabled(logLevel) )
        {
            Object[] p = {"sectionCode=" + sectionCode, "newName=" + newName };
            CommandLogHelper.logCommand( logger, logLevel, commandName, null, true, doc, p );
        }

        assert (doc != null) && (sectionCode != null) && (newName != null);
        ChangeSectionNameCommand cmd = new ChangeSectionNameCommand(doc, sectionCode, newName);
        // Invalid or already used names are rejected at creation with JRC00000990, before the
        // command is ever executed.
        cmd.validateNewName();
        
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logCommand( logger, logLevel, commandName, cmd, false, doc, null );
        }
        
        return cmd;
    }

    /**
     * Code the specifies the section which this command operates
     */
    private SectionCode sectionCode;

    /**
     * Old name of the section. Only set during {@link ChangeSectionNameCommand#captureState}
     */
    private String oldName;

    /**
     * New name of the section.
     */
    private String newName;

    /**
     * Create.
     */
    private ChangeSectionNameCommand(ReportDocument doc, SectionCode sectionCode, String newName)
    {
        super(doc, commandName);

        this.newName = newName;
        // The section is kept by its SectionCode and looked up again on every apply and capture.
        this.sectionCode = sectionCode;
    }

    /**
     * @throws GeneralException (JRC00000990) newName is invalid.
     */
    protected void validateNewName()
    {
        String errorId = checkName(this.newName);
        if (errorId != null)
        {
            throw new GeneralException(
                "JRC00000990",
                "",
                ReportDefinitionResources.getFactory(),
                errorId,
                this.newName);
        }
    }

    /**
     * Capture the old section name.
     * @see ReportCommand#captureState
     */
    @Override
    protected void setup()
    {
        // The old name is read at capture time; undo restores it, so captureState must run before
        // execute or undo applies a null name.
        oldName = getDocument().getDefinitionModel().getSectionByCode(sectionCode).getName();
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logSetup( logger, logLevel, commandName, this, false, getDocument() );
        }
    }

    @Override
    protected void execute()
    {
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logPerform( logger, logLevel, commandName, this, true, getDocument() );
        }
        applyName(this.newName);
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logPerform( logger, logLevel, commandName, this, false, getDocument() );
        }
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void undo()
    {
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logUndo( logger, logLevel, commandName, this, true, getDocument() );
        }
        
        // Undo goes through the same checks as execute, so the old name must still be valid and
        // free at that point.
        applyName(this.oldName);
        
        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logUndo( logger, logLevel, commandName, this, false, getDocument() );
        }
    }

    /**
     * Apply the supplied name to the section of this command.
     * @param name
     */
    private void applyName(String name)
    {
        // Checked again at apply time because other names in the document may have changed since
        // creation.
        String errorId = checkName(name);
        if (errorId != null)
        {
            throw new GeneralException(
                "JRC00000991",
                "",
                ReportDefinitionResources.getFactory(),
                errorId,
                name);
        }

        Section theSection = getDefinitionModel().getSectionByCode(sectionCode);
        
        // setName reports failure by returning false; that becomes JRC00000992 with this command's
        // name, the section's current name and the requested name.
        boolean okay = theSection.setName(name);
        
        if (!okay)
        {
            String args[] = {commandName, theSection.getName(), name, };
            throw new GeneralException(
                "JRC00000992",
                "",
                ReportDefinitionResources.getFactory(),
                "ReportModificationError",
                args);
        }
    }

    /**
     * Checks if <code>name</code> is valid and available.  If not returns a key
     * that distinguishes the problem.
     * @param name
     * @return If <code>name</code> is valid and available, then null is
     * returned.  Otherwise, an error key is returned:
     *  - InvalidNameError
     *  - DuplicatedSectionName
     */
    private String checkName(String name)
    {
        String errorResult = null;
        // Syntax is checked before any lookup, so InvalidNameError takes precedence over
        // DuplicatedSectionName.
        if (!CDObjectWithName.isValidName(name))
        {
            errorResult = "InvalidNameError";
        }
        else
        {
            // Check for conflict.
            // If a conflict exists, then look for a reference to that object.
            CDObjectWithName conflict = (CDObjectWithName) getDocument().getObjectByName(name);
            
            if (conflict != null)
            {
                // An existing object is tolerated when the object registered under name is this
                // very section, as when re-applying the name it already has.
                boolean okay = (conflict == getDocument().getDefinitionModel().getSectionByCode(sectionCode));
                if (!okay)
                {
                    // If the conflict found is not for this object, then it is an error.
                    // If there is no conflict found, then ChangeSectionNameCommand is still okay, and we return null.
                    errorResult = "DuplicatedSectionName";
                }
            }
        }
        return errorResult;
    }
}
