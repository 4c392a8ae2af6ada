/*
 * Describes a formula field for the record content model by wrapping a Format2 definition. bind
 * hands the definition to the FieldObject base through bindDefinition and also keeps a typed
 * reference to it. As a result, the formula text, constant, custom-function and visibility queries
 * read the same object that getDefinition exposes to the base. release clears the reference and
 * returns the instance to its pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.Format2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/**
 * Field definition for Formula fields
 */
class FormulaFieldDefinition extends FieldObject implements IRCMFormulaFieldDefinition
{
  private Format2 formulaField = null;

  private final FormulaFieldDefinition.Pool pool;

  private FormulaFieldDefinition()
  {
    formulaField = null;
    pool = ObjectFactory.getInstance().getFormulaFieldPool();
  }

  FormulaFieldDefinition bind(Format2 formulaField)
  {
    // The base must be bound with the same definition that getDefinition returns, or the shared
    // field queries and these formula queries would disagree.
    super.bindDefinition(formulaField);
    this.formulaField = formulaField;
    return this;
  }

  /**
   * @see IRCMFormulaFieldDefinition#getFormulaText()
   */
  public String getFormulaText()
  {
    return formulaField.getFormulaText();
  }

  /**
   * @see IRCMFormulaFieldDefinition#isConstantField()
   */
  public boolean isConstantField()
  {
    return formulaField.isConstantField();
  }

  public boolean isCustomFunction()
  {
    return formulaField.isCustomFunction();
  }

  /**
   * @see FieldObject#getDefinition()
   */
  protected FieldDefinition2 getDefinition()
  {
    return formulaField;
  }

  public boolean isVisible(){
    return formulaField.isVisible();
  }

  /**
   * @see com.dranetor.reports.formatter.model.PooledObject#release()
   */
  protected void release()
  {
    formulaField= null;
    pool.release(this);
  }

  static class Pool extends ObjectPool
  {

    FormulaFieldDefinition get()
    {
      return (FormulaFieldDefinition)super.acquire();
    }
    void release(FormulaFieldDefinition object)
    {
      super.release(object);
    }

    protected PooledObject create()
    {
      return new FormulaFieldDefinition();
    }
  }
}
