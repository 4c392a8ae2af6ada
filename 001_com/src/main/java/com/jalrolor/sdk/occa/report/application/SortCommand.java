/*
 * Sets the inherited type code to 2 and marks the operation as not an add.
 */
package com.jalrolor.sdk.occa.report.application;

class SortCommand extends DatabaseConnectionOperation
{

   SortCommand()
   {
      this.type = 2;
      this.isAdd = false;
   }
}
