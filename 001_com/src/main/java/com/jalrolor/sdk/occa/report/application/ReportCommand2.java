package com.jalrolor.sdk.occa.report.application;

/**
 * Concrete Action for the report activity.
 */
class ReportCommand2 extends FormulaFieldAction {  
  /**
   * Action type 7; the base class supplies all other behaviour.
   */
  ReportCommand2() {
    this.type = 7;
    this.isAdd = false; //we do not append fields
  }

}
