package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.priterio.sdk.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents a single tab stop inserted into a paragraph of a
 * text object.  This tab has a specified alignment and position.
 */
public class InsertTabStopCommand extends ChangeTextObjectCommand
{
    private static String commandName = "InsertTabStopCommand";
    private static Logger logger = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    //The alignment of the tab
    private AlignmentType alignment;

    //The position of the tab
    private int position;

    //The paragraph number of the paragraph to add the tab on
    //  This is a zero based value
    private int paragraphIndex;


    private InsertTabStopCommand(ReportDocument doc, TextObject tObj, int paraIndex, AlignmentType align, int pos, boolean preserve)
    {
        super(doc, commandName, tObj, preserve);

        this.alignment = align;
        this.position = pos;
        this.paragraphIndex = paraIndex;
    }


    /**
     * Creates the command that inserts a tab stop into a text object
     * @param document       The report document
     * @param textObj        The text object to change
     * @param paragraphIndex The paragraph to add the tab to (zero based)
     * @param alignment      The alignment of the tab character
     * @param position       The position of the tab character, must be positive
     * @param preserve       Should we try and preserve paragraph alignment
     * @return The command to accomplish this.
     */
    public static AggregatableChangeObjectCommand createTabStop(ReportDocument document, TextObject textObj, int paragraphIndex, AlignmentType alignment, int position, boolean preserve)
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object args[] =
            {
                "textObj=" + textObj,
                "paragraphIndex=" + paragraphIndex,
                "alignment=" + alignment,
                "position=" + position
            };

            CommandLogHelper.logCommand(logger, ReportCommand.logLevel,
                                        commandName, null, true,
                                        document, args);
        }

        assert document != null && textObj != null && alignment != null;
        // Zero and negative positions are rejected before the command is built; the paragraph
        // index is checked by validate just after.
        if(position<=0)
          throw new GeneralException("JRC00003241","",ReportDefinitionResources.getFactory(),"InvalidTabStopPosition",new Integer(position));
        InsertTabStopCommand command = new InsertTabStopCommand(document,
            textObj, paragraphIndex, alignment, position,preserve);

        command.validate();

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel,
                                        commandName, command,
                                        false, document, (Object[])null);
        }

        return command;
    }

    /**
         * Validate the paragraph index
         * We still have to have the parent validator run as well
         */
    @Override
    void validate()
    {
      super.validate();
          ChangeTextObjectCommand.Validator.validateParagraphIndex(paragraphIndex, (TextObject)getTargetObject());
        }
    //Perform this command (on existing object) - add the tab.
    @Override
    protected void execute()
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel,
                                        commandName, this, true, this.getDocument());
        }
        //check the arguments for illegal value
        validate();
        //get the text object
        TextObject tObj = (TextObject) this.getTargetObject();
        //add this tab to the paragraph we're interested in
        tObj.getTextDefinition().getParagraph(paragraphIndex).addTabStop(alignment, position);
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel,
                                        commandName, this, false,
                                        this.getDocument());
        }
    }


}
