/*
 * Static queries over an IReportDefinition. Most methods filter its area pairs down to group
 * pairs, or collect report objects of one kind by walking every section's object list in section
 * order. Each result is a fresh ArrayList, so an empty report gives an empty list. One method
 * checks whether all sections share one orientation, and refreshSubreports refreshes the first
 * data source of the main report and of each subreport that is not on demand.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair;
import com.priterio.sdk.enums.SectionOrientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ReportHelper
{
	private ReportHelper() {
	}

	/**
	 * Only group area pairs sorted in originalOrder are counted; for example, three groups of
	 * which one keeps original order give 1, and non-group pairs are ignored.
	 */
	public static int countUnsortedGroups(IReportDefinition reportDefinition)
	{
		int total = 0;
		for (AreaPair areaPair : reportDefinition.getAreaPairs())
		{
			if (areaPair instanceof GroupAreaPair
					&& ((GroupAreaPair) areaPair).getGroupOptions().getSortDirection() == SortDirection.originalOrder)
			{
				total++;
			}
		}
		return total;
	}

	/**
	 * Keeps the order in which getAreaPairs returns the pairs.
	 */
	public static List<GroupAreaPair> getGroupAreaPairs(IReportDefinition reportDefinition)
	{
		List<GroupAreaPair> groupAreaPairList = new ArrayList<GroupAreaPair>();
		for (AreaPair areaPair : reportDefinition.getAreaPairs())
		{
			if (areaPair instanceof GroupAreaPair)
			{
				GroupAreaPair groupAreaPair = (GroupAreaPair) areaPair;
				groupAreaPairList.add(groupAreaPair);
			}
		}
		return groupAreaPairList;
	}

	/**
	 * The instanceof test also collects subclasses of BoxObject; objects appear section by
	 * section, in each section's own order.
	 */
	public static List<BoxObject> getBoxObjects(IReportDefinition reportDefinition)
	{
		List<BoxObject> objectList = new ArrayList<BoxObject>();
		Iterator iterator = reportDefinition.getSections().iterator();
		while (iterator.hasNext())
		{
			Section section = (Section) iterator.next();
			for (ReportObject reportObject : section.getReportObjects())
			{
				if (reportObject instanceof BoxObject)
				{
					objectList.add((BoxObject) reportObject);
				}
			}
		}

		return objectList;
	}

	public static Collection<LineObject> getLineObjects(IReportDefinition reportDefinition)
	{
		List<LineObject> objectList = new ArrayList<LineObject>();
		Iterator iterator = reportDefinition.getSections().iterator();
		while (iterator.hasNext())
		{
			Section section = (Section) iterator.next();
			for (ReportObject reportObject : section.getReportObjects())
			{
				if (reportObject instanceof LineObject)
				{
					objectList.add((LineObject) reportObject);
				}
			}
		}

		return objectList;
	}

	public static List<SubreportObject> getSubreportObjects(IReportDefinition reportDefinition)
	{
		List<SubreportObject> objectList = new ArrayList<SubreportObject>();
		Iterator iterator = reportDefinition.getSections().iterator();
		while (iterator.hasNext())
		{
			Section section = (Section) iterator.next();
			for (ReportObject reportObject : section.getReportObjects())
			{
				if (reportObject instanceof SubreportObject)
				{
					objectList.add((SubreportObject) reportObject);
				}
			}
		}

		return objectList;
	}

	public static List<VisualizationObject> getVisualizationObjects(IReportDefinition reportDefinition)
	{
		List<VisualizationObject> chartObjectList = new ArrayList<VisualizationObject>();
		Iterator iterator = reportDefinition.getSections().iterator();
		while (iterator.hasNext())
		{
			Section section = (Section) iterator.next();
			for (ReportObject reportObject : section.getReportObjects())
			{
				if (reportObject instanceof VisualizationObject)
				{
					chartObjectList.add((VisualizationObject) reportObject);
				}
			}
		}

		return chartObjectList;
	}

	/**
	 * The orientation every section of the report has, or null when the sections' orientations
	 * differ.
	 */
	public static SectionOrientation getConstantSectionOrientation(IReportDefinition reportDefinition)
	{
		// Traced: if sections are Portrait, Portrait, Portrait, the first sets the value and the
		// rest match, giving Portrait; a Landscape anywhere returns null at once; a report with no
		// sections also returns null.
		SectionOrientation orientation = null;
		for (Section section : reportDefinition.getSections())
		{
			SectionOrientation sectionOrientation = section.getSectionProperties().getOrientation();
			if (orientation == null)
			{
				orientation = sectionOrientation;
			}
			else if (orientation != sectionOrientation)
			{
				return null;
			}
		}
		return orientation;
	}

	/**
	 * Looks at this one section only, unlike getSubreportObjects, which walks the whole report.
	 */
	public static List<SubreportObject> getSectionSubreportObjects(Section section)
	{
		List<SubreportObject> objectList = new ArrayList<SubreportObject>();
		for (ReportObject reportObject : section.getReportObjects())
		{
			if (reportObject instanceof SubreportObject)
			{
				objectList.add((SubreportObject) reportObject);
			}
		}

		return objectList;
	}

	/**
	 * Does nothing when the main document has data access disabled; otherwise only the first data
	 * source of each document is refreshed, each time with false as the second argument.
	 */
	public static void refreshSubreports(ReportDocument reportDocument) throws GeneralException, LogonFailureException, ReportDefinitionException
	{
		if (!reportDocument.isDataAccessEnabled())
		{
			return;
		}
		IReportDefinition mainReportDefinition = reportDocument.getReportDefinition();
		if (mainReportDefinition.getReportDocument().getDataSourceManager().hasDataSources())
		{
			mainReportDefinition.getReportDocument().getDataSourceManager().refreshDataSource(mainReportDefinition.getReportDocument().getDataSourceManager().getFirstDataSource(), false);
		}

		// On-demand subreports are skipped; every other subreport is refreshed only when its own
		// document has data access enabled and has data sources, regardless of the main report's
		// settings.
		for (SubreportObject subreportObject : getSubreportObjects(mainReportDefinition))
		{
			if (subreportObject.isOnDemand())
			{
				continue;
			}
			IReportDefinition subreportDefinition = subreportObject.getSubreportDefinition();
			if (subreportDefinition.getReportDocument().isDataAccessEnabled())
			{
				if (subreportDefinition.getReportDocument().getDataSourceManager().hasDataSources())
				{
					subreportDefinition.getReportDocument().getDataSourceManager().refreshDataSource(subreportDefinition.getReportDocument().getDataSourceManager().getFirstDataSource(), false);
				}
			}
		}
	}

	/**
	 * DETAIL-grid visualizations are always collected, GROUP-grid ones only when skipGroups is
	 * false, and any other grid type never.
	 */
	public static List<VisualizationObject> getVisualizationObjectsByGrid(IReportDefinition reportDefinition, boolean skipGroups)
	{
		List<VisualizationObject> dataObjectList = new ArrayList<VisualizationObject>();
		Iterator iterator = reportDefinition.getSections().iterator();
		while (iterator.hasNext())
		{
			Section section = (Section) iterator.next();
			for (ReportObject reportObject : section.getReportObjects())
			{
				if (reportObject instanceof VisualizationObject)
				{
					VisualizationObject visualizationObject = (VisualizationObject) reportObject;
					if (visualizationObject.getGridType() == ValueGridType.DETAIL) // at Detail
					{
						dataObjectList.add(visualizationObject);
					}
					else if (!skipGroups && visualizationObject.getGridType() == ValueGridType.GROUP) // at Group
					{
						dataObjectList.add(visualizationObject);
					}
				}
			}
		}

		return dataObjectList;
	}

	/**
	 * Collects OLE objects across every section in section order, with subclasses included by
	 * instanceof.
	 */
	public static List<OleObject> getOleObjects(IReportDefinition reportDefinition)
	{
		List<OleObject> oleObjectList = new ArrayList<OleObject>();
		Iterator iterator = reportDefinition.getSections().iterator();
		while (iterator.hasNext())
		{
			Section section = (Section) iterator.next();
			for (ReportObject reportObject : section.getReportObjects())
			{
				if (reportObject instanceof OleObject)
				{
					oleObjectList.add((OleObject) reportObject);
				}
			}
		}

		return oleObjectList;
	}
}
