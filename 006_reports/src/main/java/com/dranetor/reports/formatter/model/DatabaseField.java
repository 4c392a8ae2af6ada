/*
 * Pooled field-model wrapper around a database field definition: bind attaches the definition, the
 * accessors read through to it, and release clears it and returns the object to the shared pool it
 * captured at construction.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMDatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

public class DatabaseField extends FieldObject implements IRCMDatabaseFieldDefinition {
  private DatabaseFieldDefinition definition = null;
  private final DatabaseFieldPool pool;
  
  
  /**
   * Private so instances come only from DatabaseFieldPool.create; the pool is fetched once from
   * the ModelFactory singleton and kept for release.
   */
  private DatabaseField() {
    this.pool = ModelFactory.instance().databaseFieldPool();
  }
  
  DatabaseField bind(DatabaseFieldDefinition item) {
    super.bindDefinition(item);
    this.definition = item;
    return this;
  }
  
  protected FieldDefinition2 getDefinition() {
    return definition;
  }
  
  /**
   * Reads the bound definition directly, so calling this before bind or after release dereferences
   * null.
   */
  public boolean isRecurringField() {
    return definition.isRecurring();
  }
  
  public boolean isConstantField() {
    return definition.isConstant();
  }


  protected void release() {
    definition = null;
    pool.recycle(this);
  }


  static class DatabaseFieldPool extends ObjectPool {
    DatabaseField borrow() {
      return (DatabaseField) super.acquire();
    }
    
    void recycle(DatabaseField item) {
      super.release(item);
    }
    
    protected PooledObject create() {
      return new DatabaseField();
    }
  }
}
