/*
 * Builds one compound command that clears every OLE object in the report definition. The
 * constructor walks the sections, and the objects within each, from last to first. It adds a
 * ClearObjectCommand for each object whose isOleObject is true, and the base class holds these
 * sub-commands.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class DeleteOleObjectsCommand extends MultipleCommandsReverseUndo
{
  public static DeleteOleObjectsCommand create(ReportDocument theDocument) throws InvalidArgumentException
  {
    CrystalAssert.assertTrue(theDocument != null);
    if (theDocument == null) throw new InvalidArgumentException();
    return new DeleteOleObjectsCommand(theDocument);
  }
  
  private DeleteOleObjectsCommand(ReportDocument theDocument) throws InvalidArgumentException
  {
    super(theDocument, "DeleteOleObjectsCommand");
    
    ReportDefinition reportDefinition = getReportDocument().getReportDefinition();
    CrystalAssert.assertTrue(reportDefinition != null);
    
    // The walk only builds sub-commands; nothing is removed while iterating.
    for (int i = reportDefinition.getSectionCount() - 1; i >= 0; i--)
    {
      Section section = reportDefinition.getSection(i);
      for (int j = section.getObjectCount() - 1; j >= 0; j--)
      {
        ReportObject object = section.getObject(j);
        if (object.isOleObject())
        {
          addCommand(ClearObjectCommand.createCommandAdjusting(getReportDocument(), object, false));
        }
      }
    }
  }
}
