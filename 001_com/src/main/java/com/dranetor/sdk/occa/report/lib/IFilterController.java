/*
 * Applies a changed filter through a single modify call.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IFilter;

public interface IFilterController {
   void modify(IFilter filter) throws ReportSDKException;
}
