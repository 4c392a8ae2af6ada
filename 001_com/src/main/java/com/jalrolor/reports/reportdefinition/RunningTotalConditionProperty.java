/*
 * Captures a running total condition as comparable values: the condition type, a field ID, a group
 * area pair code or a formula description, and the report definition needed to turn an ID or code
 * back into live objects. Instances come from the of... factories or from fromCondition, which
 * picks a factory by the condition's type code. matches converts a live condition the same way and
 * compares it with equals. Equality resolves field IDs through the report definition, while group
 * codes and formula descriptions compare as values.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Describes a running total condition by its condition type together with the
 * condition field ID, the group area pair code or the formula description.
 */
public class RunningTotalConditionProperty
{
  private final RunningTotalCondition.ConditionType conditionType;
  private final FieldID fieldId;
  private final AreaPairCode groupPairCode;
  private final FormulaDescription formulaDescription;

  /**
   * Stays null for empty and formula properties, so getField and getGroupAreaPair return null for
   * them.
   */
  private IReportDefinition reportDefinition = null;

  private RunningTotalConditionProperty(
    final RunningTotalCondition.ConditionType conditionType,
    final FieldID fieldId,
    final AreaPairCode groupPairCode,
    final FormulaDescription formulaDescription,
    final IReportDefinition reportDefinition)
  {
    this.conditionType = conditionType;
    this.fieldId = fieldId;
    this.groupPairCode = groupPairCode;
    this.formulaDescription = formulaDescription;
    this.reportDefinition = reportDefinition;
  }

  /**
   * Create an empty running total condition.
   *
   * @return a property without any condition.
   */
  public static RunningTotalConditionProperty empty()
  {
    return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.NO_CONDITION, null, null, null, null );
  }

  /**
   * Keeps only the field's ID plus the report definition reached through the field's manager, so
   * the field is looked up again when needed.
   */
  public static RunningTotalConditionProperty ofField(final FieldDefinition conditionFieldDefinition) throws InvalidArgumentException
  {
    if ( null == conditionFieldDefinition )
    {
      throw new InvalidArgumentException();
    }
    return new RunningTotalConditionProperty(
      RunningTotalCondition.ConditionType.ON_FIELD_CHANGE,
      conditionFieldDefinition.getFieldID(),
      null,
      null,
      conditionFieldDefinition.getFieldManager().getReportDefinition());
  }

  /**
   * Keeps the pair's area pair code and its report so getGroupAreaPair can find the pair again by
   * kind and index.
   */
  public static RunningTotalConditionProperty ofGroup(final AreaPair.GroupAreaPair groupAreaPair) throws InvalidArgumentException
  {
    if ( null == groupAreaPair )
    {
      throw new InvalidArgumentException();
    }
    return new RunningTotalConditionProperty(
      RunningTotalCondition.ConditionType.ON_GROUP_CHANGE,
      null,
      groupAreaPair.getAreaPairCode(),
      null,
      groupAreaPair.getReport());
  }

  public static RunningTotalConditionProperty ofFormula(final FormulaDescription formulaDescription)
    throws InvalidArgumentException
  {
    if ( null == formulaDescription )
    {
      throw new InvalidArgumentException();
    }
    return new RunningTotalConditionProperty(
      RunningTotalCondition.ConditionType.ON_FORMULA,
      null,
      null,
      formulaDescription,
      null );
  }

  /**
   * Each type code maps to one factory. A field or group condition whose reference is null fails
   * in ofField or ofGroup with InvalidArgumentException.
   */
  public static RunningTotalConditionProperty fromCondition(final RunningTotalCondition condition) throws InvalidArgumentException
  {
    if ( null == condition )
    {
      throw new InvalidArgumentException();
    }

    switch ( condition.getConditionType().getValue() )
    {
      case RunningTotalCondition.ConditionType.CODE_NO_CONDITION:
      {
        return empty();
      }
      case RunningTotalCondition.ConditionType.CODE_ON_FIELD_CHANGE:
      {
        return ofField(condition.getField());
      }
      case RunningTotalCondition.ConditionType.CODE_ON_GROUP_CHANGE:
      {
        return ofGroup(condition.getGroupPair());
      }
      case RunningTotalCondition.ConditionType.CODE_ON_FORMULA:
      {
        final FormulaFieldDefinition formula = condition.getFormula();
        // Snapshots the formula's name, text, syntax and null treatment, so equality compares values rather
        // than formula objects.
        return ofFormula(new FormulaDescription(formula.getName(), formula.getFormulaText(), formula.getSyntax(), formula.getNullTreatment()));
      }
      // An unknown code trips the assertion and, if execution continues past it, the method
      // returns null.
      default:
      {
        CrystalAssert.assertTrue(false);
      }
    }

    return null;
  }

  public RunningTotalCondition.ConditionType getConditionType()
  {
    return conditionType;
  }

  // Returns FieldDefinition if a field is indeed a condition field. Otherwise returns null.
  public FieldDefinition getField()
  {
    if ( null == reportDefinition )
    {
      return null;
    }
    // Looks the field up by ID on every call, so the result follows the field manager's current
    // contents.
    return reportDefinition.getFieldManager().getFieldByID(fieldId);
  }

  // Returns GroupAreaPair if a group is a condition group. Otherwise returns null.
  public AreaPair.GroupAreaPair getGroupAreaPair()
  {
    if ( null == reportDefinition || null == groupPairCode )
    {
      return null;
    }

    // Finds the pair by the code's kind and index and asserts that it is a group pair before
    // casting.
    final AreaPair areaPair = reportDefinition.getAreaPair(groupPairCode.getKind(), groupPairCode.getIndex());
    CrystalAssert.assertTrue(areaPair != null && areaPair instanceof AreaPair.GroupAreaPair);
    return (AreaPair.GroupAreaPair) areaPair;
  }

  public FormulaDescription getFormulaDescription()
  {
    return formulaDescription;
  }

  /**
   * If fromCondition throws a CrystalException, the condition is treated as not matching instead
   * of passing the exception on.
   */
  public boolean matches(final RunningTotalCondition condition)
  {
    if ( null == condition )
    {
      return false;
    }

    final RunningTotalConditionProperty property;
    try
    {
      property = RunningTotalConditionProperty.fromCondition(condition);
    }
    catch (CrystalException ex)
    {
      return false;
    }
    return this.equals(property);
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o)
    {
      return true;
    }

    if ( null == o || getClass() != o.getClass() )
    {
      return false;
    }

    final RunningTotalConditionProperty property = (RunningTotalConditionProperty) o;

    if ( !conditionType.equals(property.getConditionType()) )
    {
      return false;
    }

    // Fields are compared after resolving their IDs. So an ID that no longer resolves equals an
    // absent field.
    final FieldDefinition field = this.getField();
    final FieldDefinition otherField = property.getField();

    if ( null == field && null != otherField )
    {
      return false;
    }

    if ( null != field && !field.equals(otherField) )
    {
      return false;
    }

    // Group codes and formula descriptions compare by value; a null equals only null.
    if ( null == groupPairCode && null != property.groupPairCode )
    {
      return false;
    }

    if ( null != groupPairCode && !groupPairCode.equals(property.groupPairCode) )
    {
      return false;
    }

    if ( null == formulaDescription && null != property.formulaDescription )
    {
      return false;
    }

    if ( null != formulaDescription && !formulaDescription.equals(property.formulaDescription) )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // The field is left out because equality compares resolved fields rather than IDs. Equal
    // properties still agree on type, group code and formula description, and all three are
    // hashed.
    return java.util.Objects.hash(conditionType, groupPairCode, formulaDescription);
  }

  @Override
  public String toString()
  {
    // Shows the raw field ID, not the resolved field, so the output does not depend on the report
    // definition.
    final StringBuilder retVal = new StringBuilder("RunningTotalConditionProperty:");
    retVal.append("<conditionType=");
    retVal.append(conditionType);
    retVal.append(">");
    retVal.append("<conditionFieldID=");
    retVal.append(fieldId);
    retVal.append(">");
    retVal.append("<conditionGroupAreaPairCode=");
    retVal.append(groupPairCode);
    retVal.append(">");
    retVal.append("<formulaDescription=");
    retVal.append(formulaDescription);
    retVal.append(">");
    return retVal.toString();
  }

}
