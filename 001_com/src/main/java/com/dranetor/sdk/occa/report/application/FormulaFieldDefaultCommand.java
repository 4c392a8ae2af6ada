package com.dranetor.sdk.occa.report.application;

class FormulaFieldDefaultCommand extends FormulaFieldCommand
{
  /**
   * The formula field command in remove mode: "do" removes the field and undo puts it back.
   */
  FormulaFieldDefaultCommand()
  {
    status = 7;
    adding = false;
  }
}
