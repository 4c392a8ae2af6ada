/*
 * Fixes the inherited type code at 3 and marks the action as not an add.
 */
package com.jalrolor.sdk.occa.report.application;

class FormulaCommand extends AddTableJoinAction
{

   FormulaCommand()
   {
      this.type = 3;
      this.isAdd = false;
   }
}
