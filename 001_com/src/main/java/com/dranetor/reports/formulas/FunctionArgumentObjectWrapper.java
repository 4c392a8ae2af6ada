package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * Adapts a plain argument definition to a formula language argument object. Description and
 * template are always empty.
 */
public class FunctionArgumentObjectWrapper implements FormulaLanguageFunctionArgumentObject
{

  private FormulaValueType formulaValueType = null;
  private String name = null;

  /**
   * Returns a new formula language function argument object which wraps another. If obj is already a
   * formula language function argument object, returns obj.
   */
  public static FormulaLanguageFunctionArgumentObject wrap(FormulaFunctionArgumentDefinition obj)
  {
    // Objects that already are argument objects are returned unchanged, so wrapping never nests.
    if (obj instanceof FormulaLanguageFunctionArgumentObject)
    {
      return (FormulaLanguageFunctionArgumentObject) obj;
    }
    else
    {
      // The name is taken from the value type, since the definition has no name of its own
      return new FunctionArgumentObjectWrapper(obj.getFormulaValueType().toString(), obj.getFormulaValueType());
    }
  }

  /**
   * Creates an argument object with the given name and type.
   */
  private FunctionArgumentObjectWrapper(String name, FormulaValueType formulaValueType)
  {
    this.name = name;
    this.formulaValueType = formulaValueType;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public String getDescription(Locale locale)
  {
    return "";
  }

  @Override
  public FormulaValueType getFormulaValueType()
  {
    return formulaValueType;
  }

  public String getLocalizedName(Locale locale)
  {
    // The same name is returned for every locale.
    return getName();
  }

  @Override
  public String getTemplate()
  {
    return "";
  }

}
