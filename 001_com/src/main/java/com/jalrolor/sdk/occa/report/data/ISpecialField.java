/*
 * Narrows IField with one SpecialFieldType property, read and set through a getter-setter pair.
 */
package com.jalrolor.sdk.occa.report.data;

public interface ISpecialField extends IField {
  SpecialFieldType getSpecialType();

  void setSpecialType(SpecialFieldType specialType);
}
