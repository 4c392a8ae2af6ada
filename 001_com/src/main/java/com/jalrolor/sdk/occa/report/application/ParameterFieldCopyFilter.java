package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.ParameterField;

/**
 * Filter that selects parameter fields without current values whose usage
 * does not include flag 4.
 */
class ParameterFieldCopyFilter implements ICopyFieldFilter {
    
  /**
   * Function used to determine if the field needs to be copied
   * @param field
   */
  @Override
  public boolean NeedCopyField(IField field) {    
    // Only parameter fields with no current values and usage bit 4 clear are copied; every other
    // field is skipped.
    if (field instanceof ParameterField) {
      ParameterField parameterField = (ParameterField)field;
      if ( (parameterField.getCurrentValues().size() == 0) &&
           ((parameterField.getUsage() & 4) == 0) ) {
        return true;
      }
    }
    return false;
  }
}
