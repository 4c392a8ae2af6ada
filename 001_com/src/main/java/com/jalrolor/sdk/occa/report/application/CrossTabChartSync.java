/*
 * Keeps charts built from a cross-tab tied to that cross-tab as charts and cross-tabs are added,
 * replaced, removed, moved, or have their summaries changed. Most entry points find the owning
 * cross-tab by the cross-tab name stored in the chart definition. They then work on the owner's
 * chart list from getCrossTabCharts, which builds that list once by scanning every chart object
 * and caches it on the cross-tab object. Changes to the list are followed by syncChart, which
 * makes the chart definition match the owner's cross-tab definition. It does this either in place
 * or through a cloned chart handed to the object controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.definition.Area;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.definition.ChartType;
import com.jalrolor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.jalrolor.sdk.occa.report.definition.CrossTabObject;
import com.jalrolor.sdk.occa.report.definition.IArea;
import com.jalrolor.sdk.occa.report.definition.IChartObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.IReportDefinition;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.Section;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Iterator;
import java.util.Locale;

final class CrossTabChartSync {
   private CrossTabChartSync() {
   }

   /**
    * Puts chartObj into the owner's cached list in place of the entry whose name matches, ignoring
    * case, and then syncs it in place. If no name matches, the list is left unchanged, but the
    * chart is still synced.
    */
   static void replaceCrossTabChart(IChartObject chartObj, ReportDefController rdc) {
      CrossTabChartDefinition chartDef = (CrossTabChartDefinition)chartObj.getChartDefinition();
      ICrossTabObject owner = (ICrossTabObject)rdc.findObjectByName(chartDef.getCrossTabName());
      ReportObjects chartObjects = getCrossTabCharts((CrossTabObject)owner, rdc);

      for(int i = 0; i < chartObjects.size(); ++i) {
         if(chartObj.getName().equalsIgnoreCase(chartObjects.getReportObject(i).getName())) {
            // Only the first matching entry is replaced.
            chartObjects.set(i, chartObj);
            break;
         }
      }

      syncChart(chartObj, true, rdc);
   }

   /**
    * Resyncs each chart in the cross-tab's list in place, so every definition follows the current
    * cross-tab definition. An empty list does nothing.
    */
   static void syncCrossTabCharts(CrossTabObject crossTabObject, ReportDefController rdc) {
      ReportObjects chartObjects = getCrossTabCharts(crossTabObject, rdc);

      for(int i = 0; i < chartObjects.size(); ++i) {
         IChartObject chartObj = (IChartObject)chartObjects.getReportObject(i);
         syncChart(chartObj, true, rdc);
      }

   }

   /**
    * Removes from the report every cross-tab chart whose definition names crossTabName, ignoring
    * case. The fromSummariesChange flag is passed straight to removeObject.
    */
   static void refreshChartsForCrossTab(String crossTabName, ReportObjectController roc, boolean fromSummariesChange) throws ReportSDKException {
      ReportObjects allCharts = roc.getReportObjectsByKind(ReportObjectKind.chart);

      for(int i = 0; i < allCharts.size(); ++i) {
         IChartObject chartObj = (IChartObject)allCharts.getReportObject(i);
         // The chart type is tested first, so the cast to CrossTabChartDefinition only happens for
         // cross-tab charts.
         if(chartObj.getChartDefinition().getChartType() == ChartType.crossTab && ((CrossTabChartDefinition)chartObj.getChartDefinition()).getCrossTabName().equalsIgnoreCase(crossTabName)) {
            roc.removeObject(chartObj, fromSummariesChange);
         }
      }

   }

   /**
    * Charts that are not cross-tab charts are ignored. Otherwise the chart is dropped from its
    * owner's cached list, so later syncs, summary updates and moves no longer see it; the report
    * object itself is not removed here.
    */
   static void removeCrossTabChart(IChartObject chartObj, ReportDefController rdc) {
      if(chartObj.getChartDefinition().getChartType() == ChartType.crossTab) {
         CrossTabChartDefinition chartDef = (CrossTabChartDefinition)chartObj.getChartDefinition();
         ICrossTabObject owner = (ICrossTabObject)rdc.findObjectByName(chartDef.getCrossTabName());
         getCrossTabCharts((CrossTabObject)owner, rdc).remove(chartObj);
      }
   }

   static void addCrossTabChart(IChartObject chartObj, ReportDefController rdc) {
      CrossTabChartDefinition chartDef = (CrossTabChartDefinition)chartObj.getChartDefinition();
      ICrossTabObject owner = (ICrossTabObject)rdc.findObjectByName(chartDef.getCrossTabName());
      // If no object carries the named cross-tab, the chart is neither listed nor synced.
      if(owner != null) {
         getCrossTabCharts((CrossTabObject)owner, rdc).add(chartObj);
         syncChart(chartObj, true, rdc);
      }

   }

   /**
    * Checks that a cross-tab chart may be placed in containerSection. The section must have a
    * position offset other than -1 and must not be a detail section. The chart's cross-tab must
    * also be found by name, ignoring case, in the header or footer area of that same container,
    * and it must be of crosstab kind. The method returns quietly when all of these hold.
    */
   static void checkChartMove(IChartObject chart, ISection containerSection, ReportDefController rdc, Locale locale) throws ReportDefControllerException {
      if(!(chart.getChartDefinition() instanceof CrossTabChartDefinition)) {
         ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal", locale));
      }

      int containerIndex = rdc.getReportSectionController().getSectionPositionOffset(containerSection);
      if(containerIndex == -1 || containerSection.getKind() == AreaSectionKind.detail) {
         ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal", locale));
      }

      IArea headerArea = getHeaderArea(rdc.getReportDefinition(), containerIndex);
      IArea footerArea = getFooterArea(rdc.getReportDefinition(), containerIndex);
      String crossTabName = ((CrossTabChartDefinition)chart.getChartDefinition()).getCrossTabName();
      // The header area is searched first; the footer is searched only when the header has no
      // object with that name.
      IReportObject crosstabReportObject = findReportObjectByName(headerArea, crossTabName);
      if(crosstabReportObject == null) {
         crosstabReportObject = findReportObjectByName(footerArea, crossTabName);
      }

      // An object with the right name but another kind is rejected just like a missing one.
      if(crosstabReportObject == null || crosstabReportObject.getKind() != ReportObjectKind.crosstab) {
         ReportDefControllerException.throwReportDefControllerException(-2147213277, SDKResourceManager.getString("Error_MoveCrossTabChartFailed", locale));
      }

   }

   // container index 0 is the report area, -1 the page area, otherwise group (index - 1)
   private static IArea getHeaderArea(IReportDefinition reportDefinition, int containerIndex) {
      if(containerIndex == 0) {
         return reportDefinition.getReportHeaderArea();
      } else {
         return containerIndex == -1?reportDefinition.getPageHeaderArea():reportDefinition.getGroupHeaderArea(containerIndex - 1);
      }
   }

   /**
    * Footer counterpart of getHeaderArea, using the same index mapping.
    */
   static IArea getFooterArea(IReportDefinition reportDefinition, int containerIndex) {
      if(containerIndex == 0) {
         return reportDefinition.getReportFooterArea();
      } else {
         return containerIndex == -1?reportDefinition.getPageFooterArea():reportDefinition.getGroupFooterArea(containerIndex - 1);
      }
   }

   /**
    * Returns the first object, in section order, whose name matches ignoring case. A null area, a
    * null name or no match all give null.
    */
   private static IReportObject findReportObjectByName(IArea area, String reportObjectName) {
      if(area != null && reportObjectName != null) {
         Sections sections = area.getSections();
         int sectionsCount = sections.size();

         for(int i = 0; i < sectionsCount; ++i) {
            ISection section = sections.getSection(i);
            ReportObjects reportObjects = section.getReportObjects();
            Iterator iterator = reportObjects.iterator();

            while(iterator.hasNext()) {
               IReportObject reportObject = (IReportObject)iterator.next();
               if(reportObjectName.equalsIgnoreCase(reportObject.getName())) {
                  return reportObject;
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * With isInPlace true, this edits chartObj's definition directly. With false, it syncs a deep
    * clone from clone(true) and submits the clone as a replacement for chartObj through the object
    * controller's modify. It returns without change for charts that are not cross-tab charts, or
    * when the named cross-tab is not found in the report definition.
    */
   static void syncChart(IChartObject chartObj, boolean isInPlace, ReportDefController rdc) {
      if(chartObj.getChartDefinition().getChartType() != ChartType.crossTab) {
         return;
      } else {
         IChartObject localChartObj;
         if(!isInPlace) {
            localChartObj = (IChartObject)chartObj.clone(true);
         } else {
            localChartObj = chartObj;
         }

         // Checked even after the type test, because the chart type and the class of the
         // definition are read separately.
         if(!(localChartObj.getChartDefinition() instanceof CrossTabChartDefinition)) {
            return;
         } else {
            CrossTabChartDefinition chartDef = (CrossTabChartDefinition)localChartObj.getChartDefinition();
            String crossTabName = chartDef.getCrossTabName();
            // The owner is looked up on the report definition here, while the other entry points
            // ask the controller.
            ICrossTabObject ownerCrossTabObj = (ICrossTabObject)rdc.getReportDefinition().findObjectByName(crossTabName);
            if(ownerCrossTabObj == null) {
               return;
            } else {
               chartDef.syncWithCrossTab(ownerCrossTabObj.getCrossTabDefinition());
               if(!isInPlace) {
                  try {
                     // A ReportSDKException from modify ends the call without being passed on to
                     // the caller.
                     rdc.getReportObjectController().modify(chartObj, localChartObj);
                  } catch (ReportSDKException e) {
                     ;
                  }
               }

            }
         }
      }
   }

   /**
    * For each chart of the owner, a deep clone gets updateSummary(summaryIndex, added). Only
    * clones whose definition reports a change go to modify with false as the last argument, so
    * unchanged charts cause no modify call. An exception from modify propagates and stops the
    * loop, leaving the later charts untouched.
    */
   static void updateChartsSummary(ICrossTabObject owner, int summaryIndex, boolean added, ReportDefController rdc) throws ReportSDKException {
      ReportObjects crossTabCharts = getCrossTabCharts((CrossTabObject)owner, rdc);

      for(int i = 0; i < crossTabCharts.size(); ++i) {
         IChartObject oldChart = (IChartObject)crossTabCharts.getReportObject(i);
         IChartObject newChart = (IChartObject)oldChart.clone(true);
         if(newChart.getChartDefinition() instanceof CrossTabChartDefinition && ((CrossTabChartDefinition)newChart.getChartDefinition()).updateSummary(summaryIndex, added)) {
            rdc.getReportObjectController().modify(oldChart, newChart, false);
         }
      }

   }

   /**
    * Moves the charts of a cross-tab that is being moved to section. Charts that shared the
    * cross-tab's old section follow it into section at their current top and left. The other
    * charts are stacked in a detail section placed directly after section in its area.
    */
   static void moveCrossTabCharts(ICrossTabObject crossTabObj, ISection section, ReportDefController rdc) throws ReportSDKException {
      ISection sectionOld = rdc.getReportDefinition().findSectionByName(crossTabObj.getSectionName());
      IArea areaOld = rdc.getReportObjectController().getParentArea(sectionOld);
      IArea areaNew = rdc.getReportObjectController().getParentArea(section);
      IReportDefinition repDef = rdc.getReportDefinition();
      int oldIndex = repDef.getAreas().indexOf(areaOld);
      int newIndex = repDef.getAreas().indexOf(areaNew);
      // With 7 areas, new index 2 mirrors to 4, so a move from area 4 to area 2 moves no charts.
      int newIndexMirror = repDef.getAreas().size() - newIndex - 1;
      // nothing to do when the cross-tab stays in the same area or its matching header/footer
      if(oldIndex != newIndex && oldIndex != newIndexMirror) {
         ISection detailSection = null;
         boolean needToCreate = false;
         // outIndex is section's position in its area; the following slot is reused only when it
         // holds no report objects.
         int outIndex = rdc.findSectionIndex(section, new Area[1]);
         if(outIndex + 1 < areaNew.getSections().size()) {
            int destDetailSectionCount = areaNew.getSections().getSection(outIndex + 1).getReportObjects().size();
            if(destDetailSectionCount == 0) {
               detailSection = areaNew.getSections().getSection(outIndex + 1);
            }
         }

         // The new section is only prepared here. It is added to the area lazily, so no empty
         // section is created when every chart stays with the cross-tab.
         if(detailSection == null) {
            detailSection = new Section();
            detailSection.setName(rdc.generateSectionName(areaNew));
            detailSection.setKind(areaNew.getKind());
            detailSection.setHeight(ReportDefController.FIELD_SECTION_DEFAULT_HEIGHT);
            needToCreate = true;
         }

         ReportObjects crossTabCharts = getCrossTabCharts((CrossTabObject)crossTabObj, rdc);
         // Stacked charts start one vertical spacing from the top, and each next top adds the
         // previous chart's height plus the spacing. For example, with spacing s and heights 500
         // then 300, the tops are s and 500 + 2s.
         int topPos = ReportDefController.verticalSpacing;

         for(int i = 0; i < crossTabCharts.size(); ++i) {
            IChartObject chart = (IChartObject)crossTabCharts.getReportObject(i);
            // Section names are compared with the cross-tab's old section, ignoring case.
            if(!chart.getSectionName().equalsIgnoreCase(sectionOld.getName())) {
               if(needToCreate) {
                  rdc.getReportSectionController().add(detailSection, areaNew, outIndex + 1);
                  // The section is looked up again by name after adding, so the later moves target
                  // the section as held by the report rather than the local object.
                  detailSection = rdc.findSectionByName(detailSection.getName());
                  needToCreate = false;
               }

               rdc.getReportObjectController().move(chart, detailSection, topPos, ReportDefController.leftMargin);
               topPos += chart.getHeight() + ReportDefController.verticalSpacing;
            } else {
               rdc.getReportObjectController().move(chart, section, chart.getTop(), chart.getLeft());
            }
         }
      }

   }

   /**
    * Returns the list cached on the cross-tab, or builds one by collecting every cross-tab chart
    * that names this cross-tab, ignoring case. Callers change the returned list directly, so their
    * changes persist across calls.
    */
   private static ReportObjects getCrossTabCharts(CrossTabObject crossTabObject, ReportDefController rdc) {
      ReportObjects crossTabCharts = crossTabObject.getCrossTabCharts();
      if(crossTabCharts != null) {
         return crossTabCharts;
      } else {
         ReportObjects crossTabCharts1 = new ReportObjects();

         try {
            ReportObjects itemCharts = rdc.getReportObjectsByKind(ReportObjectKind.chart);

            for(int j = 0; j < itemCharts.size(); ++j) {
               IChartObject chartObject = (IChartObject)itemCharts.getReportObject(j);
               if(chartObject.getChartDefinition().getChartType() == ChartType.crossTab && chartObject.getChartDefinition() instanceof CrossTabChartDefinition) {
                  CrossTabChartDefinition chartDef = (CrossTabChartDefinition)chartObject.getChartDefinition();
                  if(crossTabObject.getName().equalsIgnoreCase(chartDef.getCrossTabName())) {
                     crossTabCharts1.add(chartObject);
                  }
               }
            }
         } catch (ReportSDKException e) {
            return crossTabCharts1;
         } finally {
            // The cache is set in finally, so it is stored even when reading the charts fails,
            // holding whatever was collected by then.
            crossTabObject.setCrossTabCharts(crossTabCharts1);
         }

         return crossTabCharts1;
      }
   }
}
