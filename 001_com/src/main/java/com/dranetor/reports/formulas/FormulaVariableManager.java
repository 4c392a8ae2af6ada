package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages variables used in a formula
 */
public class FormulaVariableManager
{

  /**
   * Current variables in insertion order. getNthVariable indexes this list.
   */
  private List<FormulaVariable> variables = new ArrayList<FormulaVariable>();
  /**
   * Released variables kept for reuse. Equal variables collapse to a single entry here.
   */
  private Set<FormulaVariable> unusedVariables = new HashSet<FormulaVariable>();

  /**
   * Returns the current variable with the given name and scope, or null if there is none.
   */
  public FormulaVariable getVariable(String name, FormulaVariable.Scope scope)
  {
    for (int i = 0; i < variables.size(); i++)
    {
      FormulaVariable variable = variables.get(i);
      // Names match under the parser's comparison mode and scopes match by identity. The first
      // match in insertion order wins.
      if (StringUtil.equalsIgnoreCase(variable.getName(), name, FormulaParser.nameComparisonMode) && variable.getScope() == scope)
        return variable;
    }
    return null; // Not found
  }

  private FormulaVariable findUnusedVariable(String name, FormulaVariable.Scope scope, FormulaValueType formulaValueType)
  {
    for (FormulaVariable variable : unusedVariables)
    {
      if (StringUtil.equalsIgnoreCase(variable.getName(), name, FormulaParser.nameComparisonMode)
          && variable.getScope() == scope
          && variable.getFormulaValueType() == formulaValueType)
      {
        // Removing during the for-each is only valid because the method returns immediately
        // afterwards.
        unusedVariables.remove(variable);
        return variable;
      }
    }
    return null;
  }

  /**
   * Adds a variable with the given parameters, reusing a released variable with the same name, scope and type if
   * there is one.
   */
  public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType formulaValueType)
  {
    // Try to reuse old variable if it exists.
    FormulaVariable result = findUnusedVariable(name, scope, formulaValueType);
    if (result == null) result = new FormulaVariable(name, scope, formulaValueType, this);

    // Add variable and return it.
    variables.add(result);
    return result;
  }

  /**
   * Adds an existing variable to the current variables. Managers that hand some scopes on to
   * another manager override this.
   */
  protected void registerVariable(FormulaVariable variable)
  {
    variables.add(variable);
  }

  /**
   * Removes the variable from the current variables and keeps it for reuse
   */
  protected void release(FormulaVariable variable)
  {
    CrystalAssert.ASSERT(!variable.isUsed()); // Only unused variables can be released
    // Removal is by identity, since another current variable may be equal by name, scope and type.
    for (int i = 0; i < variables.size(); i++)
    {
      if (variables.get(i) == variable)
      {
        variables.remove(i);
        break;
      }
    }
    unusedVariables.add(variable);
  }

  /**
   * Returns the number of currently defined variables.
   */
  public int getNVariables()
  {
    return variables.size();
  }

  /**
   * Returns the nth currently defined variable. Indices start from zero.
   */
  public FormulaVariable getNthVariable(int n)
  {
    return variables.get(n);
  }

}
