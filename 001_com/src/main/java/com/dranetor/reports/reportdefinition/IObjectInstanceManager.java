/*
 * Creates object instances from a report object with formula values, indexes, summaries, bounds,
 * graphic, data mapper and properties, and lists them; creation takes ArrayLists, while
 * IObjectInstance exposes Lists.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.value.CrystalValue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IObjectInstanceManager {
   void createObjectInstance(ReportObject reportObject, ArrayList<CrystalValue> formulaValues, ArrayList<Integer> indexList, ArrayList<CrystalValue> summaryValues, Rectangle bounds, GraphicInstance graphicInstance, VisualizationDataMapper dataMapper, Map<String, String> properties);

   List<IObjectInstance> getObjectInstances();
}
