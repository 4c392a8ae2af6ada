package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.ValueType;

import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command to create a new SQLExpression field.
 */
public class NewSQLExpressionCommand extends ReportCommand
{
  /**
   * The name also suffixes the logger name, so log configuration can target this command by it.
   */
  private static String commandName = "NewSQLExpressionCommand";

  private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

  private final String fieldName;

  private final String formulaText;

  private final boolean hasValueType;
  private final ValueType valueType;
  private final int maxLength;
  private Set<DatabaseFieldDefinition> dependencies;


  /**
   * Create a new expression field.
   * @param document The document
   * @param name     The name of the new expression field (without the leading {&commat;})
   * @param text     The text of the new expression field
   */
  public static NewSQLExpressionCommand create(ReportDocument document,
      String name, String text)
  {
      // A null type and zero length leave hasValueType false, so the field's type is resolved
      // rather than set explicitly.
      return createWithDefinition(document, name, text, null, 0, null);
  }

    /**
     * Create a new expression field.  If valueType is not null and maxLength is positive, then
     * explicitly define, rather than resolve the type.
     * @param document The document
     * @param name     The name of the new expression field (without the leading {&commat;})
     * @param text     The text of the new expression field
     * @param valueType   The ValueType
     * @param maxLength   The maximum length
     * @param dependencies  The field definitions that this sql expression field depends on. May be null.
     */
    public static NewSQLExpressionCommand createWithDefinition(ReportDocument document,
        String name, String text, ValueType valueType, int maxLength, Set<DatabaseFieldDefinition> dependencies)
    {
        if (logger.isEnabled(logLevel))
        {
            Object args[] = {"name=" + name,  "text=" + CommandLogHelper.quote(text)};
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, args);
        }

        // Only checked when assertions are enabled; a null text is never checked.
        assert document != null && name != null;

        NewSQLExpressionCommand command = new NewSQLExpressionCommand(document, name, text, valueType, maxLength,
            dependencies);

        // A duplicate name fails here, before a command is ever returned, rather than later during
        // execute.
        command.checkNameNotDuplicate();  // this will throw an exception if duplicate.

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, document, null);
        }

        return command;
    }

  /**
   * Private constructor.
   */
  private NewSQLExpressionCommand(ReportDocument document, String fieldName,
    String formulaText, ValueType valueType, int maxLength, Set<DatabaseFieldDefinition> dependencies)
  {
    super(document, commandName);
    this.fieldName = fieldName;
    this.formulaText = formulaText;
    // Both parts are needed: a type with maxLength 0 (as create passes) still means the type is
    // resolved, not defined.
    this.hasValueType = valueType != null && maxLength > 0;
    this.valueType = valueType;
    this.maxLength = maxLength;
    this.dependencies = dependencies;
  }
  
  /**
   * Asserts that there is not already a SQL expression field by the same name as the new
   * SQL expression field being added.
   */
  void checkNameNotDuplicate()
  {
    if (getDefinitionModel().getFieldManager().getSqlExpressionField(fieldName) != null)
    {
      throw new GeneralException("JRC00001298", "", ReportDefinitionResources.getFactory(),
                                 "SQLExpressionFieldNameIsDuplicate", fieldName);
    }
  }

  /**
   * Executes logic that actually creates the new expression.
   */
  @Override
  protected void execute()
  {
    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logPerform(logger, logLevel, commandName, null, true, getDocument());
    }

    ReportDefinitionModel model = getDefinitionModel();
    model.createSqlExpression(fieldName, formulaText, hasValueType);
    
    if (hasValueType)
    {
        // This lookup finds the field that createSqlExpression just added under the same name.
        SQLExpressionFieldDefinition field = model.getFieldManager().getSqlExpressionField(fieldName);
        // Marking it resolved lets the explicit type and length below stand in place of resolving
        // them.
        field.markResolved();
        field.setValueType(this.valueType);
        field.setDataSize(this.maxLength);
        // Dependencies are applied only on the explicit-type path; without a type and positive
        // length they are ignored even if given.
        if (dependencies != null)
        {
            field.setDependencies(dependencies);
        }
    }

    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
    }
  }

  /**
   * Is this Command undoable.
   * @return true if undoable else false.
   */
  @Override
  public boolean isUndoable()
  {
    return true;
  }

  /**
   * Undoes the creation of the new SQL Expression field.
   */
  @Override
  protected void undo()
  {
    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logUndo(logger, logLevel, commandName, null, true, getDocument());
    }
    // Removal is by name, which is unique because duplicates were refused at creation.
    getDefinitionModel().removeSqlExpression(fieldName);
    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
    }
  }
}
