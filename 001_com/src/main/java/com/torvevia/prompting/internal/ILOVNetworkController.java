/*
 * Declares add, remove and modify for lov networks, each able to throw ReportSDKException; add
 * takes a position and returns an int.
 */
package com.torvevia.prompting.internal;

import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public interface ILOVNetworkController {
  int add(int pos, ILOVNetwork lovNet)
      throws ReportSDKException;

  void remove(ILOVNetwork lovNet)
      throws ReportSDKException;

  void modify(ILOVNetwork oldVal, ILOVNetwork newVal)
      throws ReportSDKException;

}
