/*
 * An undoable report command that points a parameter field at a prompt inside a list-of-values
 * network and sets how the field is shown on the viewer panel. create checks that the network and
 * the prompt exist before handing out a command. captureState records the field's current network
 * UUID, prompt UUID and show type. execute applies the new values and undo reapplies the recorded
 * ones. Both go through applyParameter, which looks up the field by id on each call and marks the
 * document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditDCPParameterCommand extends ReportCommand
{

    /**
     * The command name is passed to ReportCommand and also forms the end of the logger name.
     */
    private static String commandName = "ChangePromptingObjectCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private FieldID fieldId;
    private final UUID lovNetworkReference;
    private final UUID promptId;
    private UUID originalLovNetworkReference;
    private UUID originalPromptId;
    private ParameterFieldDefinition.ShowOnViewerPanelType originalShowType;
    private ParameterFieldDefinition.ShowOnViewerPanelType showType;
    static final boolean assertionsDisabled = !EditDCPParameterCommand.class.desiredAssertionStatus();

    /**
     * Logs the request, builds the command and validates it, then logs the result. An invalid
     * network or prompt makes create throw, so no command is returned.
     */
    public static EditDCPParameterCommand create(ReportDocument rd, FieldID fieldId, UUID lovNetworkReference, UUID promptId, ParameterFieldDefinition.ShowOnViewerPanelType showType)
    {
        if(logger.isEnabled(ReportCommand.commandLogLevel))
        {
            Object infoParams[] = {
                (new StringBuilder()).append("fieldID=").append(fieldId).toString(), (new StringBuilder()).append("lovNetworkReference=").append(lovNetworkReference).toString(), (new StringBuilder()).append("promptIndex=").append(promptId).toString()
            };
            CommandLogHelper.logCommand(logger, ReportCommand.commandLogLevel, commandName, null, true, rd, infoParams);
        }
        // fieldId and lovNetworkReference must be non-null, but this is checked only when
        // assertions are on. promptId and showType are not checked here.
        if(!assertionsDisabled && (fieldId == null || lovNetworkReference == null))
            throw new AssertionError();
        EditDCPParameterCommand command = new EditDCPParameterCommand(rd, fieldId, lovNetworkReference, promptId, showType);
        command.validate();
        if(logger.isEnabled(ReportCommand.commandLogLevel))
            CommandLogHelper.logCommand(logger, ReportCommand.commandLogLevel, commandName, command, false, rd, null);
        return command;
    }

    private void validate()
    {
        // The network is looked up through the report definition's prompt manager, and the prompt
        // must belong to that network. Each failure throws a GeneralException with its own code.
        ILOVNetwork lNet = getReportDocument().getReportDefinition().getPromptManager().getLovNetwork(lovNetworkReference);
        if(lNet == null)
            throw new GeneralException("JRC00003234", "", ReportDefinitionResources.getFactory(), "LOVNetworkNotFound");
        if(lNet.getPrompt(promptId) == null)
            throw new GeneralException("JRC00003235", "", ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
    }

    private EditDCPParameterCommand(ReportDocument rd, FieldID fieldId, UUID lovNetworkReference, UUID promptId, ParameterFieldDefinition.ShowOnViewerPanelType showType)
    {
        super(rd, commandName);
        this.fieldId = fieldId;
        this.lovNetworkReference = lovNetworkReference;
        this.promptId = promptId;
        this.showType = showType;
    }

    private ParameterFieldDefinition getParameterField()
    {
        // A field that cannot be found throws a GeneralException. A field of another type is
        // reported through CrystalAssert before the cast.
        FieldDefinition p = getReportDocument().getReportDefinition().getFieldManager().findField(fieldId);
        if(p == null)
            throw new GeneralException("JRC00003236", "", ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist");
        CrystalAssert.ASSERT(p instanceof ParameterFieldDefinition);
        return (ParameterFieldDefinition)p;
    }

    /**
     * The same method serves execute and undo; only the values passed in differ.
     */
    private void applyParameter(UUID lovNetworkReference, UUID promptId, ParameterFieldDefinition.ShowOnViewerPanelType showType)
    {
        ParameterFieldDefinition p = getParameterField();
        p.setNetworkUUID(lovNetworkReference);
        p.setPromptUUID(promptId);
        p.setShowOnViewerPanel(showType);
        // Marks the document modified on both execute and undo.
        getReportDocument().setModified(true);
    }

    @Override
    protected void execute()
    {
        if(logger.isEnabled(ReportCommand.commandLogLevel))
            CommandLogHelper.logPerform(logger, ReportCommand.commandLogLevel, commandName, this, true, getReportDocument());
        applyParameter(lovNetworkReference, promptId, showType);
        if(logger.isEnabled(ReportCommand.commandLogLevel))
            CommandLogHelper.logPerform(logger, ReportCommand.commandLogLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo()
    {
        if(logger.isEnabled(ReportCommand.commandLogLevel))
            CommandLogHelper.logUndo(logger, ReportCommand.commandLogLevel, commandName, this, true, getReportDocument());
        // Relies on captureState having run. Without it the recorded values are still null, and
        // those nulls are what get applied.
        applyParameter(originalLovNetworkReference, originalPromptId, originalShowType);
        if(logger.isEnabled(ReportCommand.commandLogLevel))
            CommandLogHelper.logUndo(logger, ReportCommand.commandLogLevel, commandName, this, false, getReportDocument());
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    // ReportCommand.setup calls prepare: the state is captured there.
    @Override
    protected void prepare()
    {
        captureState();
    }

    protected void captureState()
    {
        if(logger.isEnabled(ReportCommand.commandLogLevel))
            CommandLogHelper.logSetup(logger, ReportCommand.commandLogLevel, commandName, this, true, getReportDocument());
        ParameterFieldDefinition p = getParameterField();
        // The original network is read from the field's current network object, so the field must
        // already have one when this runs.
        originalLovNetworkReference = p.getLOVNetwork().getUUID();
        originalPromptId = p.getPromptUUID();
        originalShowType = p.getShowOnViewerPanel();
        if(logger.isEnabled(ReportCommand.commandLogLevel))
            CommandLogHelper.logSetup(logger, ReportCommand.commandLogLevel, commandName, this, false, getReportDocument());
    }

}
