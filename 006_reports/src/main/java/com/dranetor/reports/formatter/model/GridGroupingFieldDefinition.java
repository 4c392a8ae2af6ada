/*
 * Describes a grid grouping field for the record content model by wrapping a FormulaFieldProxy.
 * bind registers the proxy with the FieldObject base and clears the cached wrapper. The subtotal,
 * grand-total and summary queries pass through to the proxy, and getGridGroupingField wraps the
 * proxy's target on first request and reuses that wrapper afterwards. release frees the wrapper,
 * if one was made, and returns the instance to its pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMGridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldProxy;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/**
 * Field definition for grid grouping fields.
 */
public class GridGroupingFieldDefinition extends FieldObject implements IRCMGridGroupingFieldDefinition
{

  /**
   * Definition of the field to be used for grouping.
   */
  private FormulaFieldProxy gridGroupingDefinition = null;

  /**
   * Generic Field Definition implementation around gridGroupingDefinition
   */
  private FieldObject gridGroupingField = null;

  private final Pool pool;


  private GridGroupingFieldDefinition()
  {
    gridGroupingDefinition = null;
    gridGroupingField = null;
    pool = ObjectFactory.getInstance().getGridGroupingFieldPool();
  }

  GridGroupingFieldDefinition bind(FormulaFieldProxy field)
  {
    super.bindDefinition(field);
    gridGroupingDefinition = field;
    // A reused instance could still hold the previous field's wrapper, so it is dropped here and
    // rebuilt lazily for the new proxy.
    gridGroupingField = null;
    return this;
  }

  /**
   *
   * @see com.dranetor.reports.formatter.model.FieldObject#getDefinition()
   */
  protected FieldDefinition2 getDefinition()
  {
    return gridGroupingDefinition;
  }

  /**
   * @see IRCMGridGroupingFieldDefinition#canBeSubtotalled()
   */
  public boolean canBeSubtotalled()
  {
    return gridGroupingDefinition.canBeSubtotalled();
  }

  /**
   * @see IRCMGridGroupingFieldDefinition#canBeGrandTotalled()
   */
  public boolean canBeGrandTotalled()
  {
    return gridGroupingDefinition.canBeGrandTotalled();
  }

  /**
   * @see IRCMGridGroupingFieldDefinition#canBeSummarized()
   */
  public boolean canBeSummarized()
  {
    return gridGroupingDefinition.canBeSummarized();
  }

  /**
   * @see IRCMGridGroupingFieldDefinition#getGridGroupingField()
   */
  public IRCMFieldDefinition getGridGroupingField()
  {
    if (null == gridGroupingField)
    {
      // Built once per bind from the proxy's target through ReportObject.wrapFieldDefinition; this
      // object owns the result and releases it in release.
      gridGroupingField = ReportObject.wrapFieldDefinition(gridGroupingDefinition.getTarget());
    }
    return gridGroupingField;
  }

  /**
   * @see com.dranetor.reports.formatter.model.PooledObject#release()
   */
  protected void release()
  {
    gridGroupingDefinition = null;
    // the grouping field is only created once it has been requested
    if (null != gridGroupingField)
    {
      gridGroupingField.release();
    }
    gridGroupingField = null;
    // The wrapper has been released and cleared by this point, so the next user of the pooled
    // instance cannot reach it.
    pool.release(this);
  }

  static class Pool extends ObjectPool
  {
    void release(GridGroupingFieldDefinition object)
    {
      super.release(object);
    }

    GridGroupingFieldDefinition get()
    {
      return (GridGroupingFieldDefinition)super.acquire();
    }

    protected PooledObject create()
    {
      return new GridGroupingFieldDefinition();
    }
  }
}
