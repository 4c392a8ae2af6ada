package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets the alignment and offset of one existing tab stop, identified by paragraph and tab stop
 * index.
 */
public class ChangeTabStopCommand extends ChangeTextObjectCommand
{
    private static String commandName = "ChangeTabStopCommand";
    
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    
    private AlignmentType newAlignment;
    private AlignmentType oldAlignment;
    private int newOffset;
    private int oldOffset;
    private int paragraphIndex;
    private int tabStopIndex;

    private ChangeTabStopCommand(ReportDocument rd, TextObject o, int paragraphIndex, int tabstopIndex, AlignmentType newAlignment, int newOffset, boolean isGroupCommand)
    {
        super(rd, commandName, o, isGroupCommand);
        // This assertion always fails when assertions are on, so every construction reports that
        // tab stop order is not kept.
        CrystalAssert.ASSERT(false, "this command doesn't maintain sorted order for tabstops in the paragraph. use InsertTabStopCommand instead");
        this.newAlignment = newAlignment;
        this.newOffset = newOffset;
        this.paragraphIndex = paragraphIndex;
        this.tabStopIndex = tabstopIndex;
    }

    /**
     * modifies a tabstop.
     *
     * @param paragraphIndex The index of the paragraph that holds the tabstop.
     * @param tabstopIndex The index of the tabstop.
     * @param newAlignment
     * @param newOffset
     * @param isGroupCommand True if this command represents a series of commands.
     * @return the command
     */
    public static AggregatableChangeObjectCommand create(ReportDocument rd, TextObject o, int paragraphIndex, int tabstopIndex, AlignmentType newAlignment, int newOffset, boolean isGroupCommand)
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, rd, new Object[]{"textObj=" + o, "paragraphIndex="+paragraphIndex, "tabStopIndex="+tabstopIndex, "newAlignment=" + newAlignment, "newOffset=" + newOffset});
        
        // A negative tab stop index is not rejected here; validate() checks it against the tab
        // stops in the paragraph.
        if (rd == null  ||  o == null || newAlignment == null || paragraphIndex < 0)
            throw new IllegalArgumentException();

        ChangeTabStopCommand retVal = new ChangeTabStopCommand(rd, o, paragraphIndex, tabstopIndex, newAlignment, newOffset, isGroupCommand);
        retVal.validate();

        if (logger.isEnabled(logLevel))
            CommandLogHelper.logCommand(logger, logLevel, commandName, retVal, false, rd, null);
        
        return retVal;
    }

    // overridden BaseCommand methods
    
    /**
     * Validates the paragraph index, tabstop index and offset.
     */
    @Override
    protected void validate()
    {
        // super validates the source and destination text object types
        super.validate();                
        // validate the paragraph and tabstop indices
        TextObject to = (TextObject) getReportObject();       
        ChangeTextObjectCommand.Validator.validateParagraphIndex(paragraphIndex, to);
        ChangeTextObjectCommand.Validator.validateTabStopIndex(paragraphIndex, tabStopIndex, to);
        // An offset of zero is allowed; only negative offsets are rejected.
        if (newOffset < 0)
            throw new GeneralException("JRC00001007", "", ReportDefinitionResources.getFactory(), "InvalidTabStopOffset");
    }

    /**
     * Validates the command before setup.
     */
    @Override
    void prepareSetup()
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
        validate();
    }

    /**
     * Saves the current offset and alignment of the tabstop.
     */
    @Override
    void saveUndoState()
    {
        // This overrides the superclass snapshot of the whole text definition, so undo restores
        // only this one tab stop.
        TabStop tabStop = ((TextObject) getReportObject()).getTextDefinition().getParagraph(this.paragraphIndex).getTabStop(this.tabStopIndex);
        this.oldAlignment = tabStop.getAlignment();
        this.oldOffset = tabStop.getPosition();
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }

    /**
     * Applies the new offset and alignment to the tabstop.
     */
    @Override
    protected void perform()
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        // Validating again before the change catches indices that other commands have made invalid
        // since creation.
        validate();
        TextObject to = (TextObject) getReportObject();       
        to.getTextDefinition().getParagraph(paragraphIndex).setTabStop(tabStopIndex, newOffset, newAlignment);
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }

    /**
     * Restores the saved offset and alignment of the tabstop.
     */    
    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        TextObject to = (TextObject) getReportObject();       
        to.getTextDefinition().getParagraph(paragraphIndex).setTabStop(tabStopIndex, oldOffset, oldAlignment);
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }
}
