/*
 * Copy filter that accepts only parameter fields that have no current values and no usage bit 4.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ParameterField;

class UnusedParameterFieldFilter implements ICopyFieldFilter
{
  public boolean NeedCopyField(IField f)
  {
    boolean sifIncluded = false;
    if (f instanceof ParameterField)
    {
      ParameterField pf = (ParameterField) f;
      // For example, no values with usage 1 passes, while usage 5, or any current value, fails.
      sifIncluded = pf.getCurrentValues().size() == 0 && (pf.getUsage() & 4) == 0;
    }
    return sifIncluded;
  }
}
