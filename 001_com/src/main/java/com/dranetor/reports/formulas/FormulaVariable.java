package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * A variable used in a formula
 */
public class FormulaVariable
{
  /**
   * Formula variable scope
   */
  public static final class Scope
  {
    /**
     * fromCode and isValidCode accept only these three codes.
     */
    public static final int SHARED_CODE = 0;
    public static final int GLOBAL_CODE = 1;
    public static final int LOCAL_CODE = 2;

    /** shared variable */
    public static final Scope SHARED = new Scope(SHARED_CODE);
    /** global variable */
    public static final Scope GLOBAL = new Scope(GLOBAL_CODE);
    /** local variable */
    public static final Scope LOCAL = new Scope(LOCAL_CODE);

    private final int code;

    private Scope(int code)
    {
      this.code = code;
    }

    public static Scope fromCode(int code)
    {
      switch (code)
      {
        case SHARED_CODE:
          return SHARED;
        case GLOBAL_CODE:
          return GLOBAL;
        case LOCAL_CODE:
          return LOCAL;
        default:
          CrystalAssert.ASSERT(false);
          // An unknown code yields a new Scope that is identical to no constant. Scope does not
          // override equals, so it never matches SHARED, GLOBAL or LOCAL, and its toString is "".
          return new Scope(code);
      }
    }

    public static boolean isValidCode(int code)
    {
      switch (code)
      {
        case SHARED_CODE:
        case GLOBAL_CODE:
        case LOCAL_CODE:
          return true;
        default:
          return false;
      }
    }

    public int getCode()
    {
      return code;
    }

    @Override
    public String toString()
    {
      switch (code)
      {
        case SHARED_CODE:
          return "shared";
        case GLOBAL_CODE:
          return "global";
        case LOCAL_CODE:
          return "local";
        default:
          CrystalAssert.ASSERT(false);
          return "";
      }
    }
  }

  private String name;
  private Scope scope;
  private FormulaValueType formulaValueType;
  private int usageCount;
  private FormulaVariableManager manager;

  /**
   * Local variables start with a usage count of one, variables of other scopes with zero.
   */
  public FormulaVariable(String name, Scope scope, FormulaValueType formulaValueType, FormulaVariableManager manager)
  {
    this.name = name;
    this.scope = scope;
    this.formulaValueType = formulaValueType;
    this.manager = manager;
    // Local variables start in use, and using and notUsing reject locals, so a local is never
    // released through notUsing.
    this.usageCount = this.scope == Scope.LOCAL ? 1 : 0;
  }

  /**
   * Returns the variable name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the variable scope.
   */
  public Scope getScope()
  {
    return scope;
  }

  public FormulaValueType getFormulaValueType()
  {
    return formulaValueType;
  }

  public void using()
  {
    CrystalAssert.ASSERT(scope != Scope.LOCAL);
    usageCount++;
  }

  /**
   * Decrements the variable's usage count. If the variable is no longer used, it is released to the
   * FormulaVariableManager so that it can be reused
   */
  public void notUsing()
  {
    CrystalAssert.ASSERT(scope != Scope.LOCAL);
    // Reaching zero hands the variable back to the manager for reuse.
    usageCount--;
    if (isUsed() == false)
      manager.release(this);
  }

  /**
   * Returns true if the variable is in use.
   */
  public boolean isUsed()
  {
    return usageCount > 0;
  }

  /**
   * Sets the type of a variable whose base type is still unknown.
   */
  void refineType(FormulaValueType formulaValueType)
  {
    // Refinement is allowed only while the base type is unknown. Because hashCode includes the
    // type, the type should not change while the variable sits in a hash-based set such as the
    // manager's released set.
    CrystalAssert.ASSERT(this.formulaValueType.getBaseFormulaValueType() == FormulaValueType.unknown);
    this.formulaValueType = formulaValueType;
  }

  @Override
  public int hashCode()
  {
    int result = 17;
    // Equality and hash use only name, scope and type, and the name is matched case-sensitively.
    // Usage count and manager play no part.
    result = 37 * result + name.hashCode();
    result = 37 * result + scope.hashCode();
    result = 37 * result + formulaValueType.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;

    if (o == null || this.getClass().equals(o.getClass()) == false)
      return false;

    FormulaVariable variable = (FormulaVariable) o;

    return 
      name.equals(variable.name) && 
      scope.equals(variable.scope) && 
      formulaValueType.equals(variable.formulaValueType);
  }

  /**
   * Returns a String representation for debugging
   */
  @Override
  public String toString()
  {
    return "Variable [name=" + name + ", scope=" + scope + ", formulaValueType=" + formulaValueType + "]";
  }

}
