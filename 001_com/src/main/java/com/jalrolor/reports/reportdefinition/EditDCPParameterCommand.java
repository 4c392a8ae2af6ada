/*
 * Undoable command that points a parameter field at a prompt inside a LOV network and sets whether
 * the field shows on the viewer panel. create checks that both the network and the prompt inside
 * it exist before returning the command. prepare records the field's current network id, prompt id
 * and panel setting, and undo reapplies them through the same apply path that redo uses for the
 * new values. Each apply resets the field's prompt, tells listeners a parameter changed and marks
 * the document modified.
 */
package com.jalrolor.reports.reportdefinition;

import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.reports.crprompting.CRPromptingException;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.UUID;

public class EditDCPParameterCommand extends ReportCommand {
   private static String commandName;
   private FieldID fieldId;
   private final UUID lovNetworkId;
   private final UUID promptId;
   private UUID oldLovNetworkId;
   private UUID oldPromptId;
   private ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel;
   private ParameterFieldDefinition.ShowOnViewerPanelType oldShowOnViewerPanel;

   public static EditDCPParameterCommand create(ReportDocument document, FieldID fieldId, UUID lovNetworkId, UUID promptId, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) throws InvalidArgumentException {
      // This assert only runs when assertions are enabled; validate does the checks that always
      // run.
      assert fieldId != null && lovNetworkId != null;

      EditDCPParameterCommand command = new EditDCPParameterCommand(document, fieldId, lovNetworkId, promptId, showOnViewerPanel);
      command.validate();
      return command;
   }

   public void validate() throws InvalidArgumentException {
      // The network is looked up by id through the prompt manager; null means no such network.
      ILOVNetwork network = (ILOVNetwork)this.getReportDocument().getReportDefinition().getPromptManager().getPromptID(this.lovNetworkId);
      if (network == null) {
         throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "LOVNetworkNotFound");
      } else {
         Object prompt = network.getPrompt(this.promptId);
         if (prompt == null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
         }
      }
   }

   private EditDCPParameterCommand(ReportDocument document, FieldID fieldId, UUID lovNetworkId, UUID promptId, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel) {
      super(document, commandName);
      this.fieldId = fieldId;
      this.lovNetworkId = lovNetworkId;
      this.promptId = promptId;
      this.showOnViewerPanel = showOnViewerPanel;
   }

   @Override
   protected void redo() throws CrystalException {
      this.apply(this.lovNetworkId, this.promptId, this.showOnViewerPanel);
   }

   @Override
   protected void undo() throws ReportModificationException {
      this.apply(this.oldLovNetworkId, this.oldPromptId, this.oldShowOnViewerPanel);
   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   private void apply(UUID networkId, UUID newPromptId, ParameterFieldDefinition.ShowOnViewerPanelType panelType) throws ReportModificationException {
      ParameterFieldDefinition definition = this.getParameterFieldDefinition();

      try {
         // All three values are set before resetPrompt so the reset works from the new settings; a
         // prompting failure is rethrown as a report modification failure.
         definition.setShowOnViewerPanel(panelType);
         definition.setPromptId(newPromptId);
         definition.setLovNetworkId(networkId);
         definition.resetPrompt();
      } catch (CRPromptingException e) {
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationException", e);
      }

      // Listeners are told after the field has changed, with no extra argument.
      this.getReportDocument().notifyAllListeners(ChangeType.PARAMETER_CHANGED, null);
      this.getReportDocument().setModifiedFlag(true);
   }

   private ParameterFieldDefinition getParameterFieldDefinition() throws ReportModificationException {
      IReportDefinition reportDefinition = this.getReportDocument().getReportDefinition();
      FieldDefinition definition = reportDefinition.getFieldManager().getFieldByID(this.fieldId);
      if (definition == null) {
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist");
      } else {
         // The cast assumes the id names a parameter field; any other field type raises
         // ClassCastException here.
         return (ParameterFieldDefinition)definition;
      }
   }

   @Override
   protected void prepare() throws ReportModificationException {
      ParameterFieldDefinition definition = this.getParameterFieldDefinition();
      // getLovNetwork is dereferenced, so prepare fails unless the field already has a network.
      this.oldLovNetworkId = definition.getLovNetwork().getID();
      this.oldPromptId = definition.getPromptId();
      this.oldShowOnViewerPanel = definition.getShowOnViewerPanel();
   }

   static {
      commandName = "ChangePromptingObjectCommand";
   }
}
