package com.dranetor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clears the specified text object's paragraph.
 */
public class ClearParagraphTextCommand extends ChangeTextObjectCommand
{
    /** string containing the name of this class */
    private static String className = "ClearParagraphTextCommand";

    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + className);


    /**
     * Creates a ClearParagraphTextCommand command to clear the specified paragraph.
     * @param inReportDocument the ReportDocument containing the target field to operate on
     * @param inTextObject the TextObject containing the paragraph to clear
     * @param inParagraphIndex the index of the paragraph to clear
     */
    public static AggregatableChangeObjectCommand create(ReportDocument inReportDocument,
                                                         TextObject inTextObject,
                                                         int inParagraphIndex,
                                                         boolean inUndoable)
    {
        if(logger.isEnabled(TRACE_LEVEL))
        {
            Object args[] = new Object[2];
            args[0] = "textObject=" + String.valueOf(inTextObject);
            args[1] = "paragraphIndex=" + String.valueOf(inParagraphIndex);
            CommandLogHelper.logCommand(logger, TRACE_LEVEL, className, null, true, inReportDocument, args);
        }

        assert inReportDocument != null && inTextObject != null;
        // A negative index is rejected here; the upper bound is checked against the text object by
        // validateTargetExists.
        if(inParagraphIndex < 0)
        {
            throw new IllegalArgumentException();
        }

        // The index is checked at creation, and again at setup and perform, since the paragraph
        // count can change between these steps.
        ClearParagraphTextCommand command = new ClearParagraphTextCommand(inReportDocument,
                                                                          inTextObject,
                                                                          inParagraphIndex,
                                                                          inUndoable);
        // validate that the target exist in the model
        command.validateTargetExists();

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logCommand(logger, TRACE_LEVEL, className, command, false, inReportDocument, null);
        }

        return command;
    }

    /**
     * Private constructor.
     *
     * @param inReportDocument  Document containing the text object to be changed.
     * @param inTextObject      TextObject containing the paragraph to clear.
     * @param inParagraphIndex  Index of the paragraph to clear.
     */
    private ClearParagraphTextCommand(ReportDocument inReportDocument,
                                      TextObject inTextObject,
                                      int inParagraphIndex,
                                      boolean inUndoable)
    {
        super(inReportDocument,
              className,
              inTextObject,
              inUndoable);

        // remember this index so that we can clear its paragraph when perform is called
        this.paragraphIndex = inParagraphIndex;
    }

    /**
     * Validates that this command has the essential targets in the model that it needs.
     */
    @Override
    void validateTargetExists()
    {
        // call super to validate that the selected textObject object actually exists in the model
        super.validateTargetExists();

        //validate that the paraIdx exists on the selected textObj
        TextObject obj = (TextObject)this.getTargetObject();
        // Throws if the index does not name an existing paragraph of this text object.
        ChangeTextObjectCommand.Validator.validateParagraphIndex(paragraphIndex, obj);
    }

    /**
     * overridden from super to perform this command's checks before it gets set up
     */
    @Override
    void prepareSetup()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logSetup(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }
        // Validation runs before the superclass setup, so an out-of-range index fails before any
        // setup work is done.
        validateTargetExists();
        super.prepareSetup();
    }

    @Override
    void finishPrepare()
    {
        super.finishPrepare();

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logSetup(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }


    /************************************************************************************
                                            perform
     ************************************************************************************/

    /**
     * Clears the specified paragraph.
     */
    @Override
    protected void perform()
    {
        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logPerform(logger, TRACE_LEVEL, className, this, true, getReportDocument());
        }

        // make sure the selected field exists
        validateTargetExists();

        // clear the selected paragraph
        TextObject textObject = (TextObject)getTargetObject();
        // Only the paragraph's contents are cleared; the paragraph itself stays in place, so other
        // paragraph indexes are not shifted.
        textObject.clearParagraph(paragraphIndex);

        if(logger.isEnabled(TRACE_LEVEL)) {
            CommandLogHelper.logPerform(logger, TRACE_LEVEL, className, this, false, getReportDocument());
        }
    }

    /************************************************************************************
                                            private members
     ************************************************************************************/

    /**
     * The index of the paragraph to clear
     */
    private int paragraphIndex;
}
