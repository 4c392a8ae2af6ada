/*
 * Deletes a prompt, identified by UUID, from the report's prompt manager and then marks the
 * document as modified. create rejects a null UUID with IllegalArgumentException but does not
 * check the document.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;

import java.util.UUID;

public class RemovePromptingObjectCommand extends ReportCommand {

  /**
   * Fixed at creation; each redo removes the prompt with this UUID.
   */
  private UUID promptUuid;

  public static RemovePromptingObjectCommand create(ReportDocument reportDocument, UUID promptUuid) {
    if (promptUuid == null) {
      throw new IllegalArgumentException();
    }
    return new RemovePromptingObjectCommand(reportDocument, promptUuid);
  }

  private RemovePromptingObjectCommand(ReportDocument reportDocument, UUID promptUuid) {
    super(reportDocument, "RemovePromptingObjectCommand");
    this.promptUuid = promptUuid;
  }

  @Override
  protected void redo() throws CrystalException {
    // The prompt manager must be a PromptManagerImpl for the removal cast below.
    IPromptManager promptManager = getReportDocument().getReportDefinition().getPromptManager();
    promptManager.getPromptID(promptUuid);
    ((PromptManagerImpl) promptManager).removePrompt(promptUuid);
    getReportDocument().setModifiedFlag(true);
  }
}
