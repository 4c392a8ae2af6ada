/*
 * Declares a cloneable sort as a field paired with a SortDirection, both readable and settable.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ISort extends IClone {
  SortDirection getDirection();

  IField getSortField();

  void setDirection(SortDirection direction);

  void setSortField(IField sortField);
}
