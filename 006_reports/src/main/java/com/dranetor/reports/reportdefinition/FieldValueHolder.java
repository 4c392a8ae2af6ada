/*
 * Holds a number value together with the field element it is registered with; setting the owner,
 * including from the constructor, also calls FieldElement.setSection with this holder.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.NumberValue;

public class FieldValueHolder {
  private NumberValue value;

  private FieldElement owner; //the field element this holder is registered with

  private Boolean flag;

  FieldValueHolder(NumberValue value, FieldElement owner) {
    this.value = value;
    setOwner(owner);
  }

  public NumberValue getValue() {
    return value;
  }

  void setValue(NumberValue value) {
    this.value = value;
  }

  public FieldElement getOwner() {
    return owner;
  }

  void setOwner(FieldElement element) {
    this.owner = element;
    // Runs after the field is assigned, so setSection receives the new owner.
    FieldElement.setSection(owner, this, true);
  }

  public NumberValue getCurrentValue() {
    return getValue();
  }
}
