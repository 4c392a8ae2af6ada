/*
 * perform records the guideline's position and its connections and then removes it, while redo
 * simply removes it again. undo recreates a guideline at the saved position and index and
 * reattaches the saved connections. sectionIndex and guidelineIndex come from the base command.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/*******************************************************************************
 * RemoveHorizontalGuidelineCommand
 * 
 * Description
 *  A reportCommand class to remove a horizontal guideline. 
 *  
 ******************************************************************************/
public class RemoveHorizontalGuidelineCommand extends ChangeHorizontalGuidelineCommand {

  /**
   * Position read by perform and needed by undo, because the guideline object is gone by the time
   * undo runs. It stays 0 until perform has run.
   */
  private int savedPosition = 0;

  private RemoveHorizontalGuidelineCommand(
    ReportDocument document,
    Section section,
    Guideline guideline) {
    super(
      document,
      "RemoveHorizontalGuidelineCommand",
      section,
      guideline);
  }

  public static Command create(
    ReportDocument document,
    Section section,
    Guideline guideline) {
    CrystalAssert.assertTrue(document != null && section != null && guideline != null);
    // After the assertion, any null argument makes create return null instead of throwing, so
    // callers must check the result.
    if (document == null || section == null || guideline == null) {
      return null;
    }
    return new RemoveHorizontalGuidelineCommand(document, section, guideline);
  }

  @Override
  protected void perform() throws CrystalException {
    Section section = getSection(sectionIndex);
    savedPosition = getCurrentGuideline().getPosition();
    // The attached connections are kept for undo, then the guideline goes.
    saveConnections(guidelineIndex);
    section.removeGuideline(getCurrentGuideline());
  }

  @Override
  protected void redo() throws CrystalException {
    Section section = getSection(sectionIndex);
    section.removeGuideline(getCurrentGuideline());    
  }

  @Override
  protected void undo() throws CrystalException {
    Section section = getSection(sectionIndex);
    // The guideline is recreated at its old index before the connections saved under that index
    // are restored.
    section.createGuideline(savedPosition, guidelineIndex);
    restoreConnections(guidelineIndex);
  }
}
