package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Links a from field to a to field through an operator.
 */
public interface IFieldLink extends IClone {

  /**
   * Gets the "from" field of this link.
   * @return <code>Field</code> object representing the from field.
   * @see #setFromField
   */
  IField getFromField();
  /**
   * Sets the "from" field of this link.
   * @param field The <code>Field</code> object you'd like to set as
   *               a "from" field.
   * @see #getFromField
   */
  void setFromField(IField field);
  /**
   * Gets the "to" field of this link.
   * @return <code>Field</code> object representing the to field.
   * @see #setToField
   */
  IField getToField();
  /**
   * Sets the "to" field of this link.
   * @param field The <code>Field</code> object you'd like to set as
   *               a "to" field.
   * @see #getToField
   */
  void setToField(IField field);
  /**
   * Gets the operator of this link.
   * @return The <code>FieldLinkOperator</code> of this link.
   * @see #setLinkOperator
   */
  FieldLinkOperator getLinkOperator();
  /**
   * Sets the operator of this link.
   * @param type The <code>FieldLinkOperator</code> you'd like to set in
   *               your link.
   * @see #getLinkOperator
   */
  void setLinkOperator(FieldLinkOperator type);
}
