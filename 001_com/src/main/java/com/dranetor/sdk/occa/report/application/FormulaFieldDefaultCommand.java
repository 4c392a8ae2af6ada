package com.dranetor.sdk.occa.report.application;

class FormulaFieldDefaultCommand extends FormulaFieldCommand
{
  /**
   * Default formula field command, created disabled.
   */
  FormulaFieldDefaultCommand()
  {
    objectType = 7;
    enabled = false;
  }
}
