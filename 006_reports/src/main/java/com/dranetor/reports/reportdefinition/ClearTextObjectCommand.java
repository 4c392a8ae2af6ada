/*
 * Builds a clear command for a text object and decides whether it can be undone from the object's
 * dependencies; the clearing itself comes from the inherited clear-object command.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashSet;
import java.util.Set;

public class ClearTextObjectCommand extends com.jalrolor.reports.reportdefinition.ClearObjectCommand
{
  private boolean undoable;

  protected static ReportCommand create(ReportDocument report, com.jalrolor.reports.reportdefinition.TextObject textObject, boolean clearFormatting)
  {
    CrystalAssert.check((report != null) && (textObject != null));

    if ((report != null) && (textObject != null))
    {
      boolean undoable = true;

      // Any dependency collected from the text object makes the command not undoable, and with
      // none it stays undoable; a null report or text object yields null after the assertion.
      Set references = new HashSet();
      textObject.collectDependencies(references);
      if (references.size() > 0) {
        undoable = false;
      }

      return new ClearTextObjectCommand(report, textObject, clearFormatting, undoable);
    }

    return null;
  }

  private ClearTextObjectCommand(ReportDocument report, com.jalrolor.reports.reportdefinition.TextObject textObject, boolean clearFormatting, boolean undoable) {
    super(report, textObject, "ClearTextObjectCommand", clearFormatting);
    this.undoable = undoable;
  }

  public boolean isUndoable() {
    return this.undoable;
  }
}
