/*
 * Resync outcome codes 0 to 2, with labels equal to the constant names. The enum has no fromInt,
 * and toString returns the label.
 */
package com.priterio.sdk.enums;

public enum ResyncChanges {
  None(0, "None"),
  TableRemoved(1, "TableRemoved"),
  Modified(2, "Modified");

  private final int value;
  private final String label;

  private ResyncChanges(int value, String label) {
    this.value = value;
    this.label = label;
  }

  public int getValue() {
    return this.value;
  }

  public String toString() {
    return this.label;
  }
}
