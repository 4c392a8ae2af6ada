/*
 * Describes a parameter field for the record content model by binding a report-definition
 * parameter field to the FieldObject base and returning it from getDefinition. release clears the
 * reference and returns the instance to its pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/**
 * Field definition for parameter fields.
 */
public class ParameterFieldDefinition extends FieldObject implements IRCMParameterFieldDefinition
{
  /**
   * Fully qualified because the report-definition type has the same simple name as this class.
   */
  private com.jalrolor.reports.reportdefinition.ParameterFieldDefinition parameterField = null;
  private final ParameterFieldDefinition.Pool pool;

  private ParameterFieldDefinition()
  {
    super();
    parameterField = null;
    pool = ObjectFactory.getInstance().getParameterFieldPool();
  }
  ParameterFieldDefinition bind(com.jalrolor.reports.reportdefinition.ParameterFieldDefinition field)
  {
    // The base and getDefinition must refer to the same parameter field.
    super.bindDefinition(field);
    parameterField = field;
    return this;
  }

  /**
   * @see FieldObject#getDefinition()
   */
  protected FieldDefinition2 getDefinition()
  {
    return parameterField;
  }

  /**
   * @see com.dranetor.reports.formatter.model.PooledObject#release()
   */
  protected void release()
  {
    parameterField = null;
    pool.release(this);
  }

  static class Pool extends ObjectPool
  {
    ParameterFieldDefinition get()
    {
      return (ParameterFieldDefinition)super.acquire();
    }
    void release(ParameterFieldDefinition object)
    {
      super.release(object);
    }

    protected PooledObject create()
    {
      return new ParameterFieldDefinition();
    }
  }


}
