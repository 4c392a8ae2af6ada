package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Command to create a new subreport link.
 */
public class NewSubreportLinkCommand extends SubreportLinkCommand
{
  /**
   * Set only by setUp, when no parameter field exists yet for the link. This command then
   * executes, undoes, disposes and destroys it along with itself.
   */
  private NewParameterCommand parameterCommand;

  /**
   * Creates a command that if executed will create
   * a new subreport link.
   * @param document The document of this command.
   * @param linkParameterName The parameter name under which this
   * link will be known.
   * @param link The first edge of the link.
   * @param parameter The second edge of the link. May be null.
   * @param parentDocument The parent document.
   * @return The command which really performs this action.
   */
  public static Command create(ReportDocument document,
                               String linkParameterName,
                               FieldDefinition link,
                               FieldDefinition parameter,
                               ReportDocument parentDocument)
  {
      assert document != null && linkParameterName != null && link != null && parentDocument != null;

    SubreportLinkCommand command = new NewSubreportLinkCommand(document,
                                                               linkParameterName,
                                                               link,
                                                               parameter,
                                                               parentDocument);

    // Validation runs at creation so a bad link fails early. parameterCommand is still null here,
    // so its check is skipped.
    command.validate();
    return command;
  }
  /**
   * Our constructor.
   */
  private NewSubreportLinkCommand(ReportDocument document,
                                  String linkParameterName,
                                  FieldDefinition link,
                                  FieldDefinition parameter,
                                  ReportDocument parentDocument)
  {
    super(document, "NewSubreportLinkCommand", linkParameterName, link, parameter, parentDocument);
  }

  @Override
  protected void validate()
  {
      super.validate();

      // The link parameter lives in the subreport (getParameterField looks it up there); a new link
      // must not exist for it yet.
      ReportDefinitionModel subreportModel =subreportDocument.getReportDefinition();
      Validator.validateNoDuplicateLink(subreportModel, getSubreportObject().getParameterLinks(),parameterName);
      Validator.validateFieldExists(getDocument(), mainFieldId);

      ParameterFieldDefinition link = getParameterField();
      // Type matching is checked only when the link's parameter field already exists; either side
      // may be missing.
      if(link != null)
      {
          FieldDefinition subreportField = null;
          FieldDefinition mainreportField = null;

          if (subreportFieldId != null) subreportField = getSubreportField();
          if (mainFieldId != null) mainreportField = getMainField();

          Validator.validateFieldTypes(link, subreportField);
          Validator.validateFieldTypes(link, mainreportField);
      }

      if (parameterCommand != null) parameterCommand.checkNameUnique();
  }
  /**
   * Set up the command so that all we have to do is execute.
   */
  @Override
  protected void setup()
  {
      // Validated again, since the model may have changed after creation.
      validate();
      
      if(getParameterField() == null)
      {
          // we have to create a new parameter field for this link.
          // get the type of the field.
          parameterCommand = createParameterCommand();
          parameterCommand.setup();

          // Without a subreport field no formula text is added, only the parameter.
          if (subreportFieldId != null)
              formulaCommand = createFormulaTextCommand();
      }
      super.setup();
  }
  /**
   * The actual execution of this Command.
   */
  @Override
  protected void execute()
  {
      // Validated once more, right before anything is changed.
      validate();
      
    // The parameter must exist before the link that uses it is made.
    if(parameterCommand != null) parameterCommand.execute();
    super.execute();
  }

  @Override
  protected void undo()
  {
      // Reverse of execute: the link goes first, then the parameter it used.
      super.undo();
      if(parameterCommand != null) parameterCommand.undo();
  }
  @Override
  protected void release()
  {
      if(parameterCommand != null) parameterCommand.release();
      super.release();
  }
  @Override
  protected void cleanup()
  {
      if(parameterCommand != null)
      {
          parameterCommand.cleanup();
          // Cleared so that later undo, dispose or validate calls skip the destroyed command.
          parameterCommand = null;
      }
      
      super.cleanup();
  }
  /**
   * Create a command to add the formula needed to create the
   * link.
   * @return The command (ChangeFormulaText) that
   * adds the necessary text to main report formula to create
   * the link.
   */
  private ChangeFormulaTextCommand createFormulaTextCommand()
  {
      // The condition {subreport field} = {?parameter} goes into the subreport's selection formula,
      // where the link parameter is.
      FieldDefinition field = getSubreportField();
      ReportDefinitionModel subreportModel = subreportDocument.getReportDefinition();
      assert subreportModel != null;
      FormulaFieldDefinition formulaFieldDef = null;
      // Group-level fields carry the link in the group selection formula; all others in the record
      // selection formula.
      if(field.isGroupLevel())
      {
          formulaFieldDef = subreportModel.getGroupSelectionFormula();
      }
      else
      {
          formulaFieldDef = subreportModel.getRecordSelectionFormula();
      }
      
      assert formulaFieldDef != null;
      
      String formulaText = addLinkToFormula(formulaFieldDef, field);
      
      return (ChangeFormulaTextCommand)ChangeFormulaTextCommand.create(subreportDocument, formulaFieldDef,
                                                     formulaText,
                                                     FormulaInfo.Syntax.crystalSyntax,
                                                     formulaFieldDef.getNullTreatment());
  }
  
  private NewParameterCommand createParameterCommand()
  {
      // The new parameter is named the same as the subreport link name.
      final String parameterName = this.parameterName;
      // The parameter takes the main report field's type.
      ValueType vt = getMainField().getValueType();
      // Number types are converted to ValueType.number.
      if(vt.isNumber())
      {
          vt = ValueType.number;
      }

      // Created in the subreport, where getParameterField looks for it.
      return (NewParameterCommand)NewParameterCommand.createValueTypeParameter(subreportDocument, this.parameterName,
              parameterName, vt);
  }
}
