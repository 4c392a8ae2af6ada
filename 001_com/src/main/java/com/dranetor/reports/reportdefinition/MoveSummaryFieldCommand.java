package com.dranetor.reports.reportdefinition;

/**
 * Command to move a summary field to another level.
 */
class MoveSummaryFieldCommand extends ChangeObjectCommand
{

  /**
   * The target level, an index into the area pair array.
   */
  private int targetPosition;

  /**
   * The level summarized over after the move, -1 until the command is prepared.
   */
  private int currentPosition;

  /**
   * The original area pair index of the field, restored on undo.
   */
  private int upperPosition;

  /**
   * The original summarized area pair index of the field, restored on undo.
   */
  private int lowerPosition;

  /**
   * Create a command to move a summary field definition to a new level.
   * @param rptdoc the report doc to work on
   * @param field  the summary field object to be adjusted
   * @param level  the target level, not negative
   * @return the command
   */
  static ReportCommand create(ReportDocument rptdoc, FieldObject field, int level)
  {
    // Checks arguments before construction; with assertions off, a negative level is only clamped
    // later in prepare.
    assert rptdoc != null && field != null && level >= 0;

    ChangeObjectCommand cmd = new MoveSummaryFieldCommand(rptdoc, field, level);
    // Fails fast with ClassCastException if the field is not a summary field, before the command
    // is queued.
    cmd.validateTargetExists();
    return cmd;

  }

  /**
   * Construct a move command for summary fields.
   * @param rptdoc the doc to work on
   * @param field  the field definition
   * @param level  the new level, an index into the area pair array
   */
  private MoveSummaryFieldCommand(ReportDocument rptdoc, FieldObject field, int level)
  {
    super(rptdoc, "MovePercentageSummaryCommand", field);
    targetPosition = level;
    currentPosition = -1;
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  /**
   * Verify that we have a summary field.
   */
  @Override
  void validateTargetExists()
  {
    super.validateTargetExists();
    FieldObject field = (FieldObject) getTargetObject();
    if (!(field.getFieldDefinition() instanceof SummaryFieldDefinition))
    {
      throw new ClassCastException();
    }

  }

  /**
   * Calculate the initial position.
   */
  @Override
  protected void prepare()
  {
    validateTargetExists();
    SummaryFieldDefinition fd = (SummaryFieldDefinition) ((FieldObject) getTargetObject()).getFieldDefinition();
    // Captures the original positions before any change, so undo can restore exactly these values.
    upperPosition = fd.getGroupLevel();
    lowerPosition = fd.getPercentageLevel();
    assert upperPosition >= lowerPosition;
    assert currentPosition == -1;
    assert targetPosition >= 0;
    currentPosition = lowerPosition;
    // Keeps the summarized level below the target. Lower 3 and target 2 gives 1. Target 0 gives
    // -1, which is raised to 0. Lower 1 and target 4 stays 1.
    if (currentPosition >= targetPosition)
    {
      currentPosition = targetPosition - 1;
    }
    if (currentPosition < 0)
    {
      currentPosition = 0;
    }
  }

  @Override
  protected void execute()
  {
    applyPosition(targetPosition,currentPosition);
  }

  @Override
  protected void undo()
  {
    applyPosition(upperPosition,lowerPosition);
  }

  /**
   * Sorts the field out in the specified area pair array entries. The field is moved to the upper position and
   * summarises over the lower position area pair.
   * @param upper the upper position
   * @param lower the lower position
   */
  private void applyPosition(int upper, int lower)
  {
    ReportDefinitionModel rptdef = getReportDefinitionModel();
    assert rptdef != null;
    IFieldManager fields = rptdef.getFieldManager();
    assert fields != null;
    FieldObject targetObject = (FieldObject)getTargetObject();

    FieldDefinition targetDef = targetObject.getFieldDefinition();
    assert targetDef instanceof SummaryFieldDefinition;
    SummaryFieldDefinition sumFieldDef = (SummaryFieldDefinition)targetDef;

    // Replaces the definition instead of mutating it. Only the area pair and the summarized index
    // change; operation, parameters, options and hierarchy type are carried over.
    FieldDefinition fd = fields.createHierarchicalSummaryField(rptdef.getAreaPairAt(upper),
      sumFieldDef.getDataField(), sumFieldDef.getOperation(), sumFieldDef.getSecondField(),
      sumFieldDef.getParameter(), sumFieldDef.getHierarchicalSummaryType(), lower,
      sumFieldDef.isPercentage());
    targetObject.setFieldDefinition(fd);
    // Listeners are told only after the new definition is in place.
    getReportDefinitionModel().notifyChanged();
  }
}
