package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.IField;

/**
 * Package-private predicate that decides, field by field, which fields are copied.
 */
interface ICopyFieldFilter
  {
  /**
   * Returns whether the given field should be copied.
   */
  boolean NeedCopyField(IField field);  
}
