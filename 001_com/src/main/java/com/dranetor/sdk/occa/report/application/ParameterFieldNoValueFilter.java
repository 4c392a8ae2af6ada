package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ParameterField;

//filter will find ParameterFields that have no current values
//and whose usage mask does not have bit 4 set
class ParameterFieldNoValueFilter implements ICopyFieldFilter
{
  /**
   * Copies only parameter fields with no current values whose usage mask has bit 4 clear; any
   * other field type returns false.
   */
  public boolean NeedCopyField(IField obj)
  {
    boolean NeedCopy = false;
    if (obj instanceof ParameterField)
    {
      ParameterField pf = (ParameterField)obj;
      if (pf.getCurrentValues().size()==0)
      {
        int UsageMask = pf.getUsage();
        if ((UsageMask & 4) == 0)
        {
          NeedCopy = true; 
        }
      }
    }
    return NeedCopy; 
  }
}
