/*
 * Builds an undoable command that places an OLE object, taken from a storage directory entry at a
 * given index, into a report section. The static create method builds the command, then checks the
 * object name and that the document has a storage before returning it. The inherited insert flow
 * later calls createObject to build the OleObject from the stored entry, index and display type,
 * then positions and adds it. Argument checks in create and the constructor are Java assertions,
 * so they run only when assertions are enabled.
 */
package com.jalrolor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipRect;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <P>
 * Inserts an ole into a given section.
 */
public class InsertOleObjectCommand extends InsertObjectCommand
{
    private static String className = "InsertOleObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + className);
    
    /**
     * Directory holding the OLE storage; it is passed unchanged to OleObject in createObject.
     */
    private DirectoryEntry storageEntry;
    /**
     * Index of the object within storageEntry; create asserts it is non-negative, and createObject
     * also rejects negative values at run time.
     */
    private int imageIndex;
    /**
     * The constructor always overwrites this default of 1 with its argument.
     */
    private int oleDisplayType = 1;

    /**
     * <P>
     * Build a command to insert an ole.<br>
     */
    public static Command create(ReportDocument reportDoc, Section section,
        DirectoryEntry parentDir, int objectIndex, TwipRect rect, String objectName, int oleDisplayType)
    throws InvalidArgumentException,ReportModificationException
    {
        if(logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] params = new Object[4];
            params[0] = "section=" + section;
            params[1] = "imageBytes=TODO";
            params[2] = "contentRect=" + rect;
            params[3] = "objectName=" + objectName;
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true, reportDoc, params);
        }

        // make sure the ole is valid
        assert reportDoc != null && section != null && rect != null
            && parentDir != null && objectIndex >= 0;

        InsertOleObjectCommand command = new InsertOleObjectCommand(
            reportDoc, section, rect, parentDir, objectIndex,
            objectName, oleDisplayType );
        
        // Name checks run here when the command is built and again in the inherited redo before
        // each insertion, so a name taken in between fails at redo.
        command.validateName();
        
        if(logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, command, false, reportDoc, null);
        }

        return command;
    }

    /**
     * <P>
     * Constructor.
     * <br>
     * Protected for derived classes only!.<br>
     */
    protected InsertOleObjectCommand(ReportDocument reportDoc, Section section,
        TwipRect rect, DirectoryEntry parent, int objectIndex, String objectName,
        int oleDisplayType )
    {
        super(reportDoc, className, section, rect, objectName);

        this.storageEntry = parent;
        this.imageIndex = objectIndex;
        // Only display types 1 and 4 pass this check, and only when assertions are on; otherwise
        // any value is stored.
        assert oleDisplayType == 1 || oleDisplayType == 4;
        this.oleDisplayType = oleDisplayType;
    }

    /**
     * Also requires the report document to have a storage.
     */
    @Override
    public void validateName() throws InvalidArgumentException
    {
        super.validateName();
        // Runs after the base name checks, so a duplicate or malformed name is reported before a
        // missing storage.
        if (getReportDocument().getStorage() == null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ErrorLoadingImage");
        }
    }

    /**
     * <P>
     *  Create the ole object that this concrete command wishes to insert.
     */
    @Override
    protected ReportObject createObject() throws CrystalException
    {
        //Get section in which this object is inserted
        Section section = getSection(sectionIndex);

        // check bad parms..
        if (section == null || imageIndex < 0) 
        {
            // Catches a section lookup that returns null and a negative index at run time, since
            // the assertion in create may be disabled.
            throw new ReportModificationException(ReportDefinitionResources.getFactory(
            ), "ReportModificationError3", new String[]{getCommandName() } );
        }

        return new OleObject(section, storageEntry, imageIndex, oleDisplayType);
    }
}
