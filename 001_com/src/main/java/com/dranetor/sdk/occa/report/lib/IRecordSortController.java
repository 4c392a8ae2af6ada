/*
 * Record-sort edits; add takes the position first and returns an int.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.ISort;

public interface IRecordSortController {
   void modify(ISort oldSort, ISort newSort) throws ReportSDKException;

   int add(int index, ISort sort) throws ReportSDKException;

   void remove(ISort sort) throws ReportSDKException;
}
