/*
 * Removes one embedded field element from a text object. create rejects a null document, text
 * object or field element with InvalidArgumentException and passes groupWithNextCommand straight
 * to the base command. redo removes the stored element from the command's report object, which it
 * casts to TextObject.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class RemoveEmbeddedFieldCommand extends ChangeEmbeddedFieldCommand {

  private RemoveEmbeddedFieldCommand(ReportDocument reportDocument, TextObject textObject, FieldElement fieldElement, boolean groupWithNextCommand) {
    super(
      reportDocument,
      "RemoveEmbeddedFieldCommand",
      textObject,
      fieldElement,
      groupWithNextCommand);
  }

  /**
   * Creates the command
   */
  public static Command create(ReportDocument reportDocument, TextObject textObject, FieldElement fieldElement,boolean groupWithNextCommand)
    throws CrystalException {
    if ( fieldElement == null || reportDocument == null || textObject == null) {
      throw new InvalidArgumentException();
    }

    return new RemoveEmbeddedFieldCommand(reportDocument, textObject, fieldElement, groupWithNextCommand);
  }

  @Override
  protected void redo() throws CrystalException {
    ((TextObject) getReportObject()).removeFieldElement(getFieldElement());
  }

}
