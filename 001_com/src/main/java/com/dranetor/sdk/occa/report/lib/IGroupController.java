/*
 * Group edits; add takes the position first, then the group, and returns an int.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IGroup;

public interface IGroupController {
   void modify(IGroup oldGroup, IGroup newGroup) throws ReportSDKException;

   int add(int index, IGroup group) throws ReportSDKException;

   void remove(IGroup group) throws ReportSDKException;
}
