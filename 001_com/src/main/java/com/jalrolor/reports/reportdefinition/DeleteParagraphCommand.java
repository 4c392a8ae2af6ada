/*
 * Removes one paragraph, chosen by index, from a text object's text definition. create rejects
 * null arguments and validates at once. redo validates again and removes the paragraph. When the
 * paragraph held field elements, redo also asks the report definition to gather its fields in use
 * again. The remember flag is passed to the base command unchanged.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteParagraphCommand extends ChangeTextObjectCommand
{
  private static String commandName = "DeleteParagraphCommand";
  private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  private DeleteParagraphCommand(ReportDocument theDocument, TextObject inTextObj, int inParagraphNumber, boolean remember)
  {
    super(theDocument, commandName, inTextObj, remember);
    paragraphIndex = inParagraphNumber;
  }
  
  public static AggregatableChangeObjectCommand create(ReportDocument theDocument, TextObject inTextObj, int inParagraphNumber, boolean remember)
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      Object[] inputParameters = { "textObj=" + inTextObj, "index=" + inParagraphNumber };
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, theDocument, inputParameters);
    }
    if ((theDocument == null) || (inTextObj == null))
    {
      throw new InvalidArgumentException();
    }
    DeleteParagraphCommand obj = new DeleteParagraphCommand(theDocument, inTextObj, inParagraphNumber, remember);
    obj.validate();
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, obj, false, theDocument, null);
    }
    return obj;
  }
  
  @Override
  public void validate()
    throws InvalidArgumentException
  {
    // The base checks come first, then the index must be a valid paragraph number for this text
    // object.
    super.validate();
    
    Validator.validateParagraphNumber(paragraphIndex, (TextObject)getReportObject());
  }
  
  @Override
  protected void redo()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getReportDocument());
    }
    // Validating again means an index that no longer names a paragraph fails before anything is
    // removed.
    validate();
    
    TextDefinition tdef = ((TextObject)getReportObject()).getTextDefinition();
    Paragraph paragraph = tdef.getParagraph(paragraphIndex);
    // Read before removal, while the paragraph is still at this index in the definition.
    boolean hasFields = paragraph.hasFieldElement();
    
    tdef.removeParagraphAt(paragraphIndex);
    
    // The fields in use are gathered again only when the removed paragraph held embedded fields,
    // as the com.dranetor command does.
    if (hasFields) {
      getCurrentReportDefinition().invalidateFieldsInUse();
    }
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  private int paragraphIndex;
}
