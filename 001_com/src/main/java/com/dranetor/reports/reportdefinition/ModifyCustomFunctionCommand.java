/*
 * Changes the formula text, syntax and URI of a custom-function field, as a command that can be
 * undone. The field is kept as a FieldID and resolved against the model's field manager at each
 * step, and create fails at once if it cannot be resolved. execute records the original text,
 * syntax and URI before writing the new values. undo writes the originals back and then clears
 * them, so undo depends on a preceding execute. The formula is rewritten only when the text or the
 * syntax differs, while the URI is set every time.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command is responsible for modifying custom-function fields.
 */
public class ModifyCustomFunctionCommand extends ReportCommand
{
  /** The name of this class, used in log output. */
  private static final String className = "ModifyCustomFunctionCommand";
  private static final Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand.ModifyCustomFunctionCommand");
  /**
   * create does not check this value, so it may be null and is then set on the field as null.
   */
  private final String newUri;
  private final String newText;
  private final FormulaInfo.Syntax newSyntax;
  /**
   * Filled in by execute and cleared by undo, so these three fields are non-null only between the
   * two calls.
   */
  private String originalText = null;
  private FormulaInfo.Syntax originalSyntax = null;
  /**
   * The field's ID is kept instead of the field object, so each step resolves the field as the
   * model holds it at that moment.
   */
  private final FieldID fieldId;
  private String originalUri = null;
  
  public static Command create(ReportDocument document, CustomFunctionFieldDefinition field, String newText, FormulaInfo.Syntax newSyntax, String newUri)
  {
    if(logger.isEnabled(logLevel))
    {
      Object[] args = {"customFunction=" + field, "newText=" + CommandLogHelper.quote(newText), "newSyntax=" + newSyntax, "newURI=" + newUri};
      CommandLogHelper.logCommand(logger, logLevel, className, null, true, document, args);
    }
    // Text and syntax are required, but newUri is not checked.
    if (field == null || newText == null || newSyntax == null)
    {
      throw new GeneralException("JRC00003244", "", ReportDefinitionResources.getFactory(), "InvalidArgumentsToCreateCommand");
    }
    ModifyCustomFunctionCommand result;
    result = new ModifyCustomFunctionCommand(document, field.getFieldID(), newText, newSyntax, newUri);
    // The field is resolved at creation so that an unknown field fails here rather than at
    // execute.
    result.resolveField();
    if (logger.isEnabled(logLevel))
    {
       CommandLogHelper.logCommand(logger, logLevel, className, null, false, document, null);
    }
    return result;
  }
  
  
  protected ModifyCustomFunctionCommand(ReportDocument document, FieldID customFieldID, String newText, FormulaInfo.Syntax newSyntax, String newUri)
  {
    super(document, className);
    this.newText = newText;
    this.newSyntax = newSyntax;
    this.fieldId = customFieldID;
    this.newUri = newUri;
    
  }
  
  
  private void resolveField()
  {
    try
    {
      getCustomFunctionField();
    }
    catch (ReportModificationException e)
    {
      // The checked exception is wrapped in an unchecked one, so create does not have to declare
      // it.
      throw new IllegalArgumentException(e);
    }    
  }
  
  
  protected CustomFunctionFieldDefinition getCustomFunctionField() throws ReportModificationException
  {
      CustomFunctionFieldDefinition targetCustomFunction;
      // A field that resolves to another type fails here with a ClassCastException.
      targetCustomFunction = (CustomFunctionFieldDefinition)fieldId.resolve(getModel().getFieldManager());
      if (targetCustomFunction == null)
      {
        throw new ReportModificationException("JRC00003245", "", ReportDefinitionResources.getFactory(), "FailedToGetFieldFromFieldID");
      }
      return targetCustomFunction;
  }
  
  
  @Override
  protected void execute()
  {
    try
    {
      if(logger.isEnabled(logLevel))
      {
         CommandLogHelper.logPerform(logger, logLevel, className, this, true , getDocument());
      }      
      CustomFunctionFieldDefinition targetCustomFunction = getCustomFunctionField();
            
      originalText = targetCustomFunction.getFormulaText();
      originalSyntax = targetCustomFunction.getFormulaSyntax();
      originalUri = targetCustomFunction.getUri();
      
      // The formula is rewritten when either part changes. For example, the same text with a new
      // syntax is still rewritten.
      if (!newText.equals(originalText) || (newSyntax != originalSyntax))
      {
        getModel().setFormulaText(targetCustomFunction, newText,  newSyntax, FormulaInfo.NullTreatment.asExceptions);
      }
      // The URI is written even when it is unchanged.
      targetCustomFunction.setUri(newUri);

      if(logger.isEnabled(logLevel))
      {
         CommandLogHelper.logPerform(logger, logLevel, className, this, false , getDocument());
      }
    } 
    catch (ReportModificationException e)
    {
      throw new GeneralException("JRC99999999", "", e);
    }
  }
  
  
  @Override
  protected void undo()
  {
    try
    {
      if(logger.isEnabled(logLevel))
      {
         CommandLogHelper.logUndo(logger, logLevel, className, this, true , getDocument());
      }
      CustomFunctionFieldDefinition targetCustomFunction = getCustomFunctionField();
      // The same test as in execute, negated: the formula is restored only if execute actually
      // rewrote it.
      if (!(newText.equals(originalText) && (newSyntax == originalSyntax)))
      {
        getModel().setFormulaText(targetCustomFunction, originalText, originalSyntax, FormulaInfo.NullTreatment.asExceptions);
      }
      targetCustomFunction.setUri(originalUri);
      // The originals are cleared so no stale state is left behind after the undo.
      originalUri = null;
      originalText = null;
      originalSyntax = null;
    } 
    catch (ReportModificationException e)
    {
      throw new GeneralException("JRC99999999", "", e);
    }
  }
    
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
