/*
 * Declares buildGrid twice, both taking an analysis object, group index and record index; one ends
 * with an ITotallerNode, the other with an ArrayList.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.reportdefinition.AnalysisObject;

import java.util.ArrayList;

public interface IBuildAnalysisGrid
{
   void buildGrid(AnalysisObject ao, int groupIndex, int recordIndex, ITotallerNode totallerNode) throws TotallerException;
   void buildGrid(AnalysisObject ao, int groupIndex, int recordIndex, ArrayList al) throws TotallerException;
}
