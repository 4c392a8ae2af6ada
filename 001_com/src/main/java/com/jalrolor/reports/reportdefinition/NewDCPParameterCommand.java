/*
 * Report command that adds a parameter field tied to a prompt inside an LOV network. create builds
 * the command and validates it at once, rejecting a duplicate parameter name, an unknown network
 * ID or a prompt missing from that network. redo adds the field and records its ID.
 */
package com.jalrolor.reports.reportdefinition;

import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.UUID;

public class NewDCPParameterCommand extends ReportCommand
{
    /**
     * Passed to the base class as the command name.
     */
    private static String CLASS_NAME;
    private final String name;
    private final String promptText;
    private final UUID lovNetworkId;
    private final UUID promptId;
    /**
     * Set by each redo from the field that the definition creates.
     */
    private FieldID fieldId;
    private final ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel;
    private boolean allowCustomValues;
    
    public static NewDCPParameterCommand create(final ReportDocument reportDocument, final String name, final String promptText, final boolean allowCustomValues, final UUID lovNetworkId, final UUID promptId, final ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType) throws CrystalException {
        // A Java assert, checked only when assertions are enabled; otherwise a null name or
        // network ID reaches validate.
        assert name != null && lovNetworkId != null;
        final NewDCPParameterCommand newDCPParameterCommand = new NewDCPParameterCommand(reportDocument, name, promptText, allowCustomValues, lovNetworkId, promptId, showOnViewerPanelType);
        newDCPParameterCommand.validate();
        return newDCPParameterCommand;
    }
    
    private NewDCPParameterCommand(final ReportDocument reportDocument, final String name, final String promptText, final boolean allowCustomValues, final UUID lovNetworkId, final UUID promptId, final ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) {
        super(reportDocument, NewDCPParameterCommand.CLASS_NAME);
        this.name = name;
        this.promptText = promptText;
        this.lovNetworkId = lovNetworkId;
        this.promptId = promptId;
        this.allowCustomValues = allowCustomValues;
        this.showOnViewerPanel = showOnViewerPanel;
    }
    
    public void validate() throws InvalidArgumentException {
        // Parameter names must be unique among the report's parameter fields.
        if (this.getCurrentReportDefinition().getFieldManager().getParameterFieldByName(this.name) != null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate");
        }
        // The prompt manager's lookup result is cast to an LOV network; a null result means no
        // such network.
        final ILOVNetwork ilovNetwork = (ILOVNetwork)this.getCurrentReportDefinition().getPromptManager().getPromptID(this.lovNetworkId);
        if (ilovNetwork == null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "LOVNetworkNotFound");
        }
        // The network was found, so the prompt ID must also name a prompt inside it.
        if (ilovNetwork.getPrompt(this.promptId) == null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
        }
    }
    
    @Override
    public boolean isUndoable() {
        return true;
    }
    
    @Override
    protected void redo() throws CrystalException {
        // promptId is passed before lovNetworkId here, the reverse of the constructor's order.
        this.fieldId = this.getReportDocument().getReportDefinition().addDCPParameterField(this.name, this.promptText, this.allowCustomValues, this.promptId, this.lovNetworkId, this.showOnViewerPanel).getFieldID();
    }
    
    static {
        NewDCPParameterCommand.CLASS_NAME = "ChangePromptingObjectCommand";
    }
}
