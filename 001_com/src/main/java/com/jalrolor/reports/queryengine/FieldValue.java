/*
 * Wraps a field so it can be handled as a CrystalValue. Its value type comes from the field,
 * ordering is by the field's display name, and equality depends on which field instance it wraps.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;

import java.io.IOException;
import java.util.Comparator;

public class FieldValue
  extends CrystalValue {
  private IField field;

  private FieldValue(IField field) {
    this.field = field;
  }

  public static FieldValue of(IField field) {
    return new FieldValue(field);
  }

  public IField getField() {
    return this.field;
  }

  /**
   * Needs a non-null field, unlike compareFields, hashCode and toString, which treat a null field
   * as empty.
   */
  public ValueType getValueType() {
    return this.field.getValueType();
  }

  /**
   * other must be a FieldValue or the cast throws; for example, display names "Amount" and "Date"
   * give a negative result, and a null field sorts as "".
   */
  public int compareFields(Object other) {
    FieldValue otherFieldValue = (FieldValue)other;
    String fieldValueTitle = this.field == null ? "" : this.field.getDisplayName();
    String otherFieldValueTitle = otherFieldValue.field == null ? "" : otherFieldValue.field.getDisplayName();
    return fieldValueTitle.compareTo(otherFieldValueTitle);
  }
  /**
   * The comparator is not used; ordering is always by display name.
   */
  public int compareTo(Object other, Comparator comparator) {
    return this.compareFields(other);
  }

  /**
   * Needs the exact same class and the same field object, so two values wrapping distinct but
   * equal fields are unequal.
   */
  public boolean equals(Object other) {
    boolean equal = false;
    if (other != null && other.getClass().equals(this.getClass())) {
      FieldValue otherFieldValue = (FieldValue)other;
      equal = this.field == otherFieldValue.field;
    }
    return equal;
  }
  public int hashCode() {
    return this.field == null ? 0 : this.field.hashCode();
  }

  public String toString() {
    return this.field == null ? "" : this.field.toString();
  }

  /**
   * With assertions enabled this fails at the assert, otherwise it throws IOException;
   * storeToArchive writes nothing, and the two size methods return -1.
   */
  public void store(ValueType outValueType,
                    ExtendedDataOutput edo) throws IOException {
    assert false;
    throw new IOException();
  }

  public void storeToArchive(ValueType outValueType,
                             IOutputArchive outArchive) throws
      ArchiveException {
    assert false;
  }

  public int getEncodedSize(ValueType outValueType) {
    assert false;
    return -1;
  }

  public int getEncodedSizeForArchive(ValueType outValueType) {
    assert false;
    return -1;
  }
}
