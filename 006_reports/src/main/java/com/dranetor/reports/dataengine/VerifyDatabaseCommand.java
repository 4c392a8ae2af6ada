package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * Command which verifies the database of a report through its data source manager.
 */
public class VerifyDatabaseCommand extends DataEngineCommand
{
  private boolean verifyFlagA;
  private boolean verifyFlagB;
  /**
   * Create a new verification command.
   *
   * @param element Report to verify
   */
  public VerifyDatabaseCommand(ReportDocument element, boolean verifyFlag1, boolean verifyFlag2
  )
  {
    super(element, "VerifyDatabaseCommand");
    // verifyFlag1 is stored in verifyFlagA and verifyFlag2 in verifyFlagB. execute passes them to
    // verifyDatabase in the order B, then A.
    verifyFlagA = verifyFlag1;
    verifyFlagB = verifyFlag2;
  }

  /**
   * Verify the database of the report.
   */
  public void execute() throws ReportCommandException
  {
    ((DataSourceManager)reportDefinition.getDataStorage()).verifyDatabase(verifyFlagB, verifyFlagA);
  }

  /**
   * @return False; report database verification is not undoable
   */
  public boolean isUndoable()
  {
    // The command keeps no state to undo; it only forwards both flags to verifyDatabase.
    return false;
  }
}
