/*
 * Changes three display settings of a text object (suppress-if-duplicate, suppression of blank
 * lines from embedded fields, and maximum line count) as one undoable command. The factory checks
 * the arguments and validates. saveUndoState records the current three values, perform writes the
 * new ones, and undo writes the recorded ones back. Unlike the ChangeTextObjectCommand subclasses,
 * it keeps no snapshot of the whole text definition, only these three values, so saveUndoState
 * must run before undo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ExceptionFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command to change the following properties of a text object:
 * <br/>&nbsp;&nbsp;-&nbsp;<code>suppressIfDuplicate</code>, 
 * <br/>&nbsp;&nbsp;-&nbsp;<code>suppressEmbeddedFieldBlankLines</code>, 
 * <br/>&nbsp;&nbsp;-&nbsp;<code>maxLineCount</code>
 */
public class ChangeTextObjectPropertiesCommand extends AggregatableChangeObjectCommand
{
    private static String commandName = "ChangeTextObjectPropertiesCommand";
	
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

	/**
	 * The old* fields are filled only by saveUndoState; until then they hold Java defaults (false,
	 * false, 0), which undo would write back.
	 */
	private boolean oldSuppressIfDuplicate;
    private boolean suppressIfDuplicate;
    private boolean oldSuppressEmbeddedFieldBlankLines;
    private boolean suppressEmbeddedFieldBlankLines;
    private int oldMaxLineCount;
    private int maxLineCount;
	
	/**
	 * Creates the command to change the text object properties.
	 * @param rd
	 * @param textObject
	 * @param suppressIfDuplicate
	 * @param suppressEmbeddedFieldBlankLines
	 * @param maxLineCount
	 * @param isGroupCommand
	 */
	private ChangeTextObjectPropertiesCommand(ReportDocument rd, TextObject textObject, boolean suppressIfDuplicate,
            boolean suppressEmbeddedFieldBlankLines, int maxLineCount, boolean isGroupCommand)
    {
        // The constructor only stores the values; argument checks happen in create.
        super(rd, commandName, textObject, isGroupCommand);
        this.suppressIfDuplicate = suppressIfDuplicate;
        this.suppressEmbeddedFieldBlankLines = suppressEmbeddedFieldBlankLines;
        this.maxLineCount = maxLineCount;
    }
    
    /**
     * Factory that creates a {@link ChangeTextObjectPropertiesCommand}.
     * Validates the parameters and the command.
     */
    public static AggregatableChangeObjectCommand create(ReportDocument rd, TextObject textObject, boolean suppressIfDuplicate,
            boolean suppressIfBlank, int maxLineCount, boolean isGroupCommand) throws CrystalException
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, rd, new Object[]
                                                                                                 {"textObj=" + textObject, "suppressIfDuplicate=" + suppressIfDuplicate,
                    "suppressEmbeddedFieldBlankLines=" + suppressIfBlank, "maxLineCount=" + maxLineCount});
        
        // A negative line count is rejected with an invalid-argument exception, while zero passes.
        if (rd == null || textObject == null || maxLineCount < 0)
            throw ExceptionFactory.invalidArgumentException("JRC00001022");

        // The suppressIfBlank argument becomes the suppressEmbeddedFieldBlankLines setting.
        ChangeTextObjectPropertiesCommand retVal = new ChangeTextObjectPropertiesCommand(rd, textObject,
                                                                   suppressIfDuplicate, suppressIfBlank, maxLineCount,
                                                                   isGroupCommand);
        // The inherited validate runs before the command is returned, so its checks fail at
        // creation rather than at perform.
        retVal.validate();

        if (logger.isEnabled(logLevel))
            CommandLogHelper.logCommand(logger, logLevel, commandName, retVal, false, rd, null);
        
        return retVal;
    }

    /**
     * Does nothing.
     */
    @Override
    void prepareSetup()
    {
    }

    
    /**
     * Saves the old text object properties to be restored on undo.
     */
    @Override
    void saveUndoState()
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
        // The values are read from the live object at setup time, so undo restores what the object
        // held just before this command ran, not at creation.
        TextObject textObj = (TextObject)getReportObject();
        this.oldSuppressIfDuplicate = textObj.isSuppressIfDuplicate();
        this.oldSuppressEmbeddedFieldBlankLines = textObj.isSuppressEmbeddedFieldBlankLines();
        this.oldMaxLineCount = textObj.getMaxLineCount();

        if (logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }

    /**
     * Modify the text object properties.
     */
    @Override
    protected void perform()
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        TextObject textObj = (TextObject)getReportObject();
        // All three values are written whether or not they differ from the current ones, so
        // repeating perform gives the same result.
        textObj.setSuppressIfDuplicate(this.suppressIfDuplicate);
        textObj.setSuppressEmbeddedFieldBlankLines(this.suppressEmbeddedFieldBlankLines);
        textObj.setMaxLineCount(this.maxLineCount);
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
    
    
    /**
     * Undo for {@link #perform()}
     */
    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        TextObject textObj = (TextObject)getReportObject();
        // Undo writes back all three values captured in saveUndoState, in the same order perform
        // writes them.
        textObj.setSuppressIfDuplicate(this.oldSuppressIfDuplicate);
        textObj.setSuppressEmbeddedFieldBlankLines(this.oldSuppressEmbeddedFieldBlankLines);
        textObj.setMaxLineCount(this.oldMaxLineCount);
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }

}
