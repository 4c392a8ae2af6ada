/*
 * Describes one key relationship between a primary and a foreign table: the two key names, the two
 * tables, the fields on each side, a join type and a link operator. Fields are added by name and
 * resolved against the matching table's field collection, so the tables must be set first. The
 * rest of the state is set through plain setters with no checks.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.collections.Fields;

public class ForeignKeyInfoItem extends QEBase implements IForeignKeyInfo {

  protected String keyName = null;
  protected String otherKeyName = null;
  protected ITable primaryTable = null;
  protected ITable foreignTable = null;
  protected Fields primaryFields = null;
  protected Fields foreignFields = null;
  /**
   * Defaults until set: no join type and the default link operator.
   */
  protected JoinType joinType = JoinType.none;
  protected LinkOperator linkOperator = LinkOperator.defaultOperator;


  /**
   * Both field lists are created with Fields(true) and marked read-only before any field is added.
   */
  public ForeignKeyInfoItem(Session session) {
    super(session);
    this.primaryFields = new Fields(true);
    this.foreignFields = new Fields(true);
    this.primaryFields.setReadOnly(true);
    this.foreignFields.setReadOnly(true);
  }

  public String getPrimaryKeyName() {
    return this.keyName;
  }
  public void setPrimaryKeyName(String keyName) {
    this.keyName = keyName;
  }

  public String getForeignKeyName() {
    return this.otherKeyName;
  }
  public void setForeignKeyName(String otherKeyName) {
    this.otherKeyName = otherKeyName;
  }

  public ITable getPrimaryTable() {
    return this.primaryTable;
  }
  public void setPrimaryTable(ITable primaryTable) {
    this.primaryTable = primaryTable;
  }

  public ITable getForeignTable() {
    return this.foreignTable;
  }
  public void setForeignTable(ITable foreignTable) {
    this.foreignTable = foreignTable;
  }

  public ICollectionBase getPrimaryFields() {
    return this.primaryFields;
  }
  /**
   * Looks the name up with getByName on the primary table's fields. With no primary table set, the
   * call does nothing and the name is not checked; an unknown name throws FieldNotFound and adds
   * nothing.
   */
  public void addPrimaryField(String fieldName) throws QueryEngineException {
    if (this.primaryTable != null) {
      IField field = (IField)this.primaryTable.getFields().getByName(fieldName);
      if (field == null) {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "FieldNotFound", fieldName);
      }
      this.primaryFields.addItem(field);
    }
  }

  public ICollectionBase getForeignFields() {
    return this.foreignFields;
  }
  /**
   * Mirrors addPrimaryField on the foreign side: with no table set the call has no effect, and an
   * unknown name throws FieldNotFound.
   */
  public void addForeignField(String fieldName) throws QueryEngineException {
    if (this.foreignTable != null) {
      IField field = (IField)this.foreignTable.getFields().getByName(fieldName);
      if (field == null) {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "FieldNotFound", fieldName);
      }
      this.foreignFields.addItem(field);
    }
  }

  public JoinType getJoinType() {
    return this.joinType;
  }
  public void setJoinType(JoinType joinType) {
    this.joinType = joinType;
  }

  public LinkOperator getLinkOperator() {
    return this.linkOperator;
  }
  public void setLinkOperator(LinkOperator linkOperator) {
    this.linkOperator = linkOperator;
  }
}
