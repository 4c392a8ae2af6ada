package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command that deletes a paragraph from a text object.  It does little
 * more than call TextDefinition.removeParagraph().
 */
public class DeleteParagraphCommand extends ChangeTextObjectCommand
{
    ////////////////////////////////////////////////////////////////
    // Locals
    ////////////////////////////////////////////////////////////////
    private int paragraphIndex;

    ////////////////////////////////////////////////////////////////
    // Logging data
    ////////////////////////////////////////////////////////////////
    private static String commandName = "DeleteParagraphCommand";
    /**
     * The logger name is the shared ReportCommand logger name plus this command's name, so logging
     * can be tuned for each command.
     */
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /////////////////////////////////////////////////////////////////
    // Construction
    /////////////////////////////////////////////////////////////////

    private DeleteParagraphCommand(ReportDocument parentReportDoc, TextObject textObj, int paraIndex, boolean adjustObjectsAfter)
    {
        super(parentReportDoc, commandName, textObj, adjustObjectsAfter);
        this.paragraphIndex = paraIndex;
    }

    /**
     * Validation runs at creation, so a bad index, or deleting the only paragraph, fails here
     * rather than when the command is performed.
     */
    public static AggregatableChangeObjectCommand create(ReportDocument parentReportDoc, TextObject textObj, int paraIndex, boolean adjustObjectsAfter)
    {
        // The arguments are logged before construction, so a creation that fails validation still
        // leaves a trace.
        if (logger.isEnabled(logLevel))
        {
            Object[] o = new Object[] {"textObj=" + textObj, "index=" + paraIndex };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, parentReportDoc, o);
        }

        assert parentReportDoc != null && textObj != null;
        DeleteParagraphCommand command = new DeleteParagraphCommand(parentReportDoc, textObj, paraIndex, adjustObjectsAfter);
        command.validate();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, parentReportDoc, null);

        return command;
    }

    /////////////////////////////////////////////////////////////////
    // Methods
    /////////////////////////////////////////////////////////////////

    /**
     * Verify that:<br>
     * -  The paragraph index points to a real paragraph for the specified object.
     * -  This isn't the only paragraph for the specified object.
     */
    @Override
    public void validate()
    {
        // Validate the target object
        super.validate();

        // Check to make sure the paragraph index is valid
        // It throws an exception by itself if not.
        Validator.validateParagraphIndex(paragraphIndex, (TextObject)this.getTargetObject());

        // There must be at least one paragraph.
        if (((TextObject)this.getTargetObject()).getTextDefinition().paragraphCount() == 1)
        {
            // Raised when the object has exactly one paragraph, so a text object is never left
            // with no paragraphs.
            throw new GeneralException("JRC00003220", "", ReportDefinitionResources.getFactory(), "ZeroParagraphError");
        }
    }

    /**
     * Perform the command.
     */
    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());

        // Validate
        this.validate();

        // Do it.
        TextDefinition textDef = ((TextObject)getTargetObject()).getTextDefinition();
        // This must be read before the removal, because afterwards the index points at a different
        // paragraph or at none.
        boolean hadEmbeddedFields = textDef.getParagraph(this.paragraphIndex).hasFieldElements();
        textDef.removeParagraphAt(this.paragraphIndex);

        // Removing embedded fields changes the fields in use, so the tracers are adjusted.
        if (hadEmbeddedFields)
        {
            this.getReportDefinitionModel().adjustTracers();
        }

        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
    }
} // end class DeleteParagraphCommand
