/*
 * Replaces one group sort with another.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.ISort;

public interface IGroupSortController {
   void modify(ISort oldSort, ISort newSort) throws ReportSDKException;
}
