package com.dranetor.reports.reportdefinition;

/**
 * Holds a field definition together with a command kind and an index.
 */
public class ReportPartRef
{
   FieldDefinition2 owner;
   CommandKind state;
   int index;

   public ReportPartRef()
   {
      // A new reference starts with no owner, the default command kind and index -1.
      this.owner = null;
      this.state = CommandKind.TYPE_0;
      this.index = -1;
   }
}
