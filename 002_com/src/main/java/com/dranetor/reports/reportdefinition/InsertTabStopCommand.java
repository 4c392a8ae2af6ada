/*
 * Adds a tab stop with a given alignment and position to one paragraph of a text object's text
 * definition. CreateCommand checks the arguments and rejects positions that are not positive. It
 * then builds the command through the private constructor and validates it before returning it.
 * perform checks the paragraph index again, then calls addTabStop on the chosen paragraph. Log
 * lines are written around creation and around perform when the logger's level allows it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.priterio.sdk.enums.AlignmentType;

import org.apache.log4j.Logger;

/**
 * InsertTabStopCommand inserts a tab stop into the specified paragraph of a
 * TextObject's text definition, using a specified alignment and position.
 */
public class InsertTabStopCommand extends ChangeTextObjectCommand
{

    private static String commandName = "InsertTabStopCommand";
    private static Logger logger = Logger.getLogger(
        "com.dranetor.reports.reportdefinition.InsertTabStopCommand");

    // Tab stop parameters
    private AlignmentType tabStopAlignment;
    /**
     * Always greater than zero, because CreateCommand throws before construction for any position
     * of 0 or less.
     */
    private int tabStopPosition;
    /**
     * Index of the target paragraph, checked by validate against the text object both at creation
     * and again at the start of each perform.
     */
    private int paragraphIndex;


    /**
     * Private constructor
     */
    private InsertTabStopCommand(ReportDocument document, TextObject textObj, int paraIndex,
        AlignmentType tabStopAlignment, int tabStopPosition,
        boolean aggregatable)
    {
        super(document, commandName, textObj, aggregatable);

        this.tabStopAlignment = tabStopAlignment;
        this.tabStopPosition = tabStopPosition;
        this.paragraphIndex = paraIndex;
    }

    static public AggregatableChangeObjectCommand CreateCommand(
        ReportDocument document, TextObject textObj, int paraIndex,
        AlignmentType tabAlignment, int tabPosition, boolean aggregatable)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params = { "textObj=" + textObj,
                                "paragraphIndex=" + paraIndex,
                                "alignment=" + tabAlignment,
                                "position=" + tabPosition };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, params);
        }

        assert(document != null && textObj != null && tabAlignment != null);
        // Zero and negative positions fail here with the position attached to the exception: for
        // example -5 and 0 throw, while 1 passes. The assert above runs only when assertions are
        // enabled.
        if (tabPosition <= 0)
        {
            throw new GeneralException("JRC00003241", "", ReportDefinitionResources.getFactory(),
                                     "InvalidTabStopPosition",
                                     new Integer(tabPosition));
        }

        // The constructor is private, so this factory is the only way to build the command, and a
        // bad paragraph index fails here rather than later.
        InsertTabStopCommand command = new InsertTabStopCommand(document, textObj, paraIndex,
            tabAlignment, tabPosition, aggregatable);
        // validate the command before returning it
        command.validate();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
        }

        return command;
    }

    /**
     * Tests preconditions for execution: the superclass checks and
     * that the paragraph index is in bounds.
     */
    void validate()
    {
        // Superclass checks run first, so the cast to TextObject on the next line only happens
        // once they have passed.
        super.validate();
        Validator.validateParagraphIndex(paragraphIndex, (TextObject) getObject());
    }

    /**
     * Performs the main action of this command
     */
    protected void perform()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
        }

        // re-check the paragraph index before using it
        validate();

        ((TextObject) getObject()).getTextDefinition().getNthParagraph(paragraphIndex)
            .addTabStop(tabStopAlignment, tabStopPosition);

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
        }
    }
}
