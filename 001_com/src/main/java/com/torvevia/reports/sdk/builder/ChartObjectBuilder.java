/*
 * Converts a visualization object from the report definition model into an SDK chart object. It
 * copies the common properties, builds a chart definition, takes the group index and report area
 * from the object's section, and attaches a graphic instance. The chart definition is built one of
 * two ways, chosen by the value grid type. Standard (detail or group) grids turn their summaries
 * into data fields and their dimension records into axis groups. Cross-tab grids use one summary
 * and the cross-tab's row and column groups. Data fields are always set before groups are
 * assigned, because group sorts and percentage conditions are matched against those fields.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GroupValueGridDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.StandardValueGridDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;
import com.dranetor.reports.reportdefinition.VisualizationDefinition;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartGroupType;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.visualization.GraphicInstance;

class ChartObjectBuilder extends EROMBuilderBase {
	
	/**
	 * Construction goes only through create, which wraps the document for the base builder.
	 */
	private ChartObjectBuilder(ReportDocument document) {
		super(document);
	}
	
	static ChartObjectBuilder create(ReportDocument rdoc) {
		
		return new ChartObjectBuilder(rdoc);	
	}
	
	/**
	 * Group index is zero-based: a section in a group area with group number 3 gives index 2, and
	 * any other section gives -1. convertSectionKind rejects a null section with
	 * IllegalArgumentException, so the object needs a section.
	 */
	IChartObject createChartObject(VisualizationObject visObj) {
		
		IChartObject chartObj = new ChartObject();
		ReportObjectBuilder.copyCommonProperties(visObj, chartObj);
		
		chartObj.setChartDefinition(getChartDefinition(visObj));
		Section section = visObj.getSection();
		int indexOfGroup = -1;
		if (section != null && section.getArea().isGroup())
			indexOfGroup = section.getGroupNumber() - 1;
		chartObj.setChartGroupIndex(indexOfGroup);
		chartObj.setChartReportArea(convertSectionKind(section));
		
		// The visualization's graphic instance is wrapped in the SDK GraphicInstance type, and a
		// clone of that wrapper is stored on the chart.
		chartObj.setGraphicInstance(new GraphicInstance(visObj.getGraphicInstance()).clone());
		
		return chartObj;
	}
	
	/**
	 * Only a CrossTabValueGridDefinition takes the cross-tab path; every other grid goes to the
	 * standard builder.
	 */
	IChartDefinition getChartDefinition(VisualizationObject visObj) {
		
		if (visObj.getValueGridDefinition() instanceof CrossTabValueGridDefinition)
			return buildCrossTabChartDefinition(visObj);
		else
			return buildStandardChartDefinition(visObj);
	}
	
	private IChartDefinition buildStandardChartDefinition(VisualizationObject visObj) {
		
		IChartDefinition result = new ChartDefinition();
		
		ValueGridDefinition grid = visObj.getValueGridDefinition();
		
		// Grid type codes map 0 to detail, 1 to group and 2 to crossTab; any other code keeps the
		// detail default.
		ChartType type = ChartType.detail;
		switch (grid.getType().getCode()) {
			case 0:
				type = ChartType.detail;
				break;
			case 1:
				type = ChartType.group;
				break;
			case 2:
				type = ChartType.crossTab;
				break;
		}
		result.setChartType(type);
		
		// A grid that is not a standard grid returns with only its chart type set, without data
		// fields, groups or sorts.
		if (!(grid instanceof StandardValueGridDefinition)) {
			return result;
		}
		
		StandardValueGridDefinition std = (StandardValueGridDefinition) grid;
		if (grid instanceof DetailValueGridDefinition) {
			
			DetailValueGridDefinition dvg = (DetailValueGridDefinition) grid;
			
			boolean drawPerRec = dvg.isForAllRecords();
			boolean drawPerGroup = dvg.isForEachRecord();
			// If neither flag is set, the chart draws on change of group. If the all-records flag
			// is set, forAllRecords wins whether or not the each-record flag is also set.
			boolean groupChanged = !drawPerGroup && !drawPerRec;
			
			if (groupChanged)
				result.setGroupType(ChartGroupType.onChangeOfGroup);
			else if (drawPerRec)
				result.setGroupType(ChartGroupType.forAllRecords);
			else
				result.setGroupType(ChartGroupType.forEachRecord);
			
			// A label field is resolved only when the each-record flag is set and an each-record
			// field is named.
			if (drawPerGroup && dvg.getEachRecordField() != null) {
				
				IField field = reportInfoContext.findField(dvg.getEachRecordField());
				result.setLabelField(field);
			}
		}
		else {
			// Group grids always draw on change of group.
			result.setGroupType(ChartGroupType.onChangeOfGroup);
		}
		
		SummaryFieldBuilder builder = SummaryFieldBuilder.create(reportDocument);
		builder.setReportInfoContext(reportInfoContext);
		
		int count = std.getSummaryCount();
		Fields fields = new Fields();
		for (int i = 0; i < count; i++) {
			
			SummaryFieldDefinition field = std.getSummaryField(i);
			IField summary = null;
			
			boolean drawsWithReportObject = false;
			if (std instanceof DetailValueGridDefinition) {
				
				DetailValueGridDefinition dv = (DetailValueGridDefinition) std;
				// For detail grids, a summary is charted as its plain summarized field when its
				// own flag is set or the grid draws for each record. For example, an each-record
				// grid with three summaries yields three plain field references and no new summary
				// fields.
				if (dv.getSummaryFieldFlag(i) || dv.isForEachRecord())
					drawsWithReportObject = true;
			}
			
			if (drawsWithReportObject) {
				
				//just add the data field
				summary = reportInfoContext.findField(field.getSummarizedField());
			}
			else {
				// Only newly built summary fields get percentage-group handling; the plain field
				// references above skip it.
				summary = builder.createSummaryField(field);
				applyPercentageGroup(std, field, result, (ISummaryField) summary);
			}
			
			//do not assign a group for the field
			if (summary instanceof ISummaryField)
				((ISummaryField)summary).setGroup(null);
			
			// Fields are added in summary order, so data field i corresponds to the grid's summary
			// i.
			fields.add(summary);
		}
		
		// Data fields must be on the definition before assignGroups, since createGroup searches
		// them to retarget axis sorts. applySortFields must run after, since it reads the assigned
		// groups.
		result.setDataFields(fields);
		assignGroups(result, visObj);
		
		applySortFields(visObj, result);
		
		return result;
	}


	/**
	 * Only detail grids are handled. The first sort field of the dimension feeding each axis
	 * (Group and Series) is looked up, and percentage settings are applied to the sort field of
	 * the first group on the matching axis.
	 */
	private void applySortFields(VisualizationObject visObj, IChartDefinition result) {
		//apply percentage group information to the sort fields of the axes, if any
		ValueGridDefinition valDef = visObj.getValueGridDefinition();
		if (!(valDef instanceof DetailValueGridDefinition))
			return;
			
		DetailValueGridDefinition dvg = (DetailValueGridDefinition) valDef;
		VisualizationDefinition visDef = visObj.getAnalysisDefinition();
		
		SortField series = 
			dvg.getSortField(getDimensionIndex(dvg, PFJDriverUtils.getDimensionFeedDefID(visDef.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Series)), 0);
		SortField group = 
			dvg.getSortField(getDimensionIndex(dvg, PFJDriverUtils.getDimensionFeedDefID(visDef.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Group)), 0);
		
		ISort areaSort = result.getGroups().size() > 0 ? result.getGroups().getGroup(0).getSort() : null;
		ISort seriesSort = result.getSeries().size() > 0 ? result.getSeries().getGroup(0).getSort() : null;
		
		// The Group-axis sort pairs with the bottom group's sort, and the Series-axis sort pairs
		// with the series group's sort.
		applyPercentageGroup(dvg, group == null ? null : group.getField(), result, areaSort == null ? null : areaSort.getSortField());
		applyPercentageGroup(dvg, series == null ? null : series.getField(), result, seriesSort == null ? null : seriesSort.getSortField());
	}


	/**
	 * Acts only when the definition is a percentage summary, the SDK field is a summary field and
	 * the grid is a detail grid. For a percentage level of 1 on a chart that has both a group axis
	 * and a series axis, the bottom group becomes the second group for the percentage. Level 0, or
	 * a missing axis, leaves the field unchanged.
	 */
	private void applyPercentageGroup(ValueGridDefinition dvg, FieldDefinition f, IChartDefinition result, IField fd) {
		//apply percentage group information to summary fields where applicable
		if (!(f instanceof SummaryFieldDefinition && fd instanceof ISummaryField))
			return;
		
		SummaryFieldDefinition sfdf = (SummaryFieldDefinition) f;
		ISummaryField isummary = (ISummaryField) fd;
		
		if (sfdf.isPercentage() && dvg instanceof DetailValueGridDefinition) {
		
			int groupIndex = sfdf.getPercentageLevel();
	
			IGroup bottomGroup = result.getGroups().size() > 0 ? result.getGroups().getGroup(0) : null;
			IGroup topGroup = result.getSeries().size() > 0 ? result.getSeries().getGroup(0) : null;
			
			if (bottomGroup != null && topGroup != null && groupIndex == 1)
				isummary.setSecondGroupForPercentage(bottomGroup);
		}
	}
	
	private IChartDefinition buildCrossTabChartDefinition(VisualizationObject visObj) {
		
		CrossTabChartDefinition result = new CrossTabChartDefinition();
		// The new definition is expected to default to crossTab, so no chart type is set here.
		assert result.getChartType() == ChartType.crossTab;
		
		CrossTabValueGridDefinition grid = (CrossTabValueGridDefinition) visObj.getValueGridDefinition();
		// A null grid yields a bare cross-tab definition with no name, orientation, fields or
		// groups.
		if (grid == null) {
			return result;
		}
		
		result.setCrossTabObjectName(grid.getCrossTab().getName());
		result.setChartOrientation(
			JRCToEROMTypeUtility.convertCrossTabChartOrientation(grid.getOrientation(), grid.hasBothDimensions()));
		result.setSummaryFieldIndex(grid.getSummaryFieldIndex());
		
		SummaryFieldBuilder builder = SummaryFieldBuilder.create(reportDocument);
		SummaryFieldDefinition field = (SummaryFieldDefinition) grid.getSummaryField();
		
		// Data fields are set only when the summary has a summarized field. With NO_OPERATION, an
		// empty field list is set. Groups are assigned in every case past the null-grid check.
		if (field != null && field.getSummarizedField() != null) {
		
			builder.setReportInfoContext(reportInfoContext);
			
			Fields fields = new Fields();
			if (field.getOperation() != SummaryOperation.NO_OPERATION) {
				
				IField summary = builder.createSummaryField(field);
				//do not assign a group for the field
				if (summary instanceof ISummaryField)
					((ISummaryField)summary).setGroup(null);
			
				fields.add(summary);
			}
			
			result.setDataFields(fields);
		}
		assignGroups(result, visObj);
		
		return result;
	}
	
	/**
	 * Both lists are cleared first, so repeated calls replace the groups instead of adding to
	 * them. The non-vertical group goes to the group list and the vertical one to series. A null
	 * group leaves its list empty.
	 */
	private void assignGroups(IChartDefinition result, VisualizationObject visObj) {
		
		//the bottom-most axis is a standard group on the result
		//the top-most is the series axis
		Groups target = result.getGroups();
		Groups series = result.getSeries();
		
		target.clear();
		series.clear();
		
		IGroup bottomGroup = createGroup(result, visObj, false);
		IGroup topGroup = createGroup(result, visObj, true);
		
		if (topGroup != null)
			series.add(topGroup);		
		if (bottomGroup != null)
			target.add(bottomGroup);
	}

	/**
	 * For standard grids, the axis group's summary sort is repointed to the first data field whose
	 * content matches, so sorting uses the same field object the chart draws. Cross-tab grids get
	 * a fresh cross-tab builder on each call. Other grid types assert and yield null.
	 */
	private IGroup createGroup(IChartDefinition result, VisualizationObject visObj, boolean isVerticalGroup) {
		
		ValueGridDefinition valDef = visObj.getValueGridDefinition();
		if (valDef instanceof StandardValueGridDefinition) {
		
			IGroup axisGroup = 
				createAxisGroup(visObj, isVerticalGroup);
			if (axisGroup != null && axisGroup.getSort() != null) {
				
				//point the sort at the matching data field
				ISort sort = axisGroup.getSort();
				IField sortString = sort.getSortField();
				if (sortString instanceof ISummaryField) {
					
					ISummaryField sf = (ISummaryField) sortString;
					for (int i = 0; i < result.getDataFields().size(); i++) {
						IField df = result.getDataFields().get(i);
						if (sf.hasContent(df)) {
							sort.setSortField(df);
							break;
						}
					}
				}
			}
			
			return axisGroup;
		}
		else if (valDef instanceof CrossTabValueGridDefinition) {
			
			EROMCrosstabObjectBuilder ctabBuilder = 
				EROMCrosstabObjectBuilder.create(reportDocument);
			ctabBuilder.setReportInfoContext(reportInfoContext);
				
			return createCrossTabGroup(result, (CrossTabValueGridDefinition) valDef,
				ctabBuilder, isVerticalGroup);
		}
		
		assert false : "grid definition type not handled";
		return null;
	}
	
	/**
	 * Orientation codes pick the cross-tab group. On the group axis, codes 0 and 2 take row group
	 * 0 (with a percentage condition), and codes 1 and 3 take column group 0. A series group
	 * exists only when the grid has both dimensions. Then code 0 takes row group 1, code 1 takes
	 * column group 1, code 2 takes column group 0 and code 3 takes row group 0. For example, code
	 * 2 with both dimensions puts row 0 on the group axis and column 0 on series.
	 */
	private IGroup createCrossTabGroup(IChartDefinition result,
		CrossTabValueGridDefinition grid, EROMCrosstabObjectBuilder builder, boolean isVerticalGroup) {
		
		CrossTabObject ctab = grid.getCrossTab();
		CrossTabDefinition ctabDefn = ctab.getGridDefinition();
		GridGroup group = null;
		boolean shouldApplyPercentageCondition = false;
		
		if (!isVerticalGroup) {
			
			switch (grid.getOrientation().getCode()) {
				case 0:
				case 2:
					if (ctab.getRowGroupCount() > 0) {
						group = ctab.getRowGroup(0);
					}
					shouldApplyPercentageCondition = true;
					break;
				case 1:
				case 3:
					if (ctab.getColumnGroupCount() > 0) 
						group = ctab.getColumnGroup(0);
					break;
			}
		}
		else {
			
			
			if (grid.hasBothDimensions()) {
				switch (grid.getOrientation().getCode()) {
					case 0:
						if (ctab.getRowGroupCount() > 1) { 
							group = ctab.getRowGroup(1);
							shouldApplyPercentageCondition = true;
						}
						break;
					case 1:
						if (ctab.getColumnGroupCount() > 1) 
							group = ctab.getColumnGroup(1);
						break;
					case 2:
						if (ctab.getColumnGroupCount() > 0)
							group = ctab.getColumnGroup(0);
						break;
					case 3:
						if (ctab.getRowGroupCount() > 0) {
							group = ctab.getRowGroup(0);
							shouldApplyPercentageCondition = true;
						}
						break;
				}
			}
		}
		
		// No matching row or column group means no group for this axis.
		if (group == null)
			return null;
		
		IField summary = null;
		if (shouldApplyPercentageCondition) {
			
			SummaryFieldDefinition sfdefn = 
				(SummaryFieldDefinition) grid.getSummaryField();
			CrossTabGroupCondition ctabGrpCond = 
				(CrossTabGroupCondition) group.getCondition();
			// Each pair's second value is a cross-tab summary index. Indexes at or past the
			// summary count are skipped. For example, pairs (0,2) and (1,5) with four summaries
			// skip 5 and test 2.
			IntegerPairArray grpList = ctabGrpCond.getGroupOptions().getGroupIndexPairs();
			
			for (int i = 0; i < grpList.size(); i++) {
				
				int groupSumIndex = grpList.getSecond(i);
				if (groupSumIndex >= ctab.getSummaryCount())
					continue;
				
				SummaryFieldDefinition sf = (SummaryFieldDefinition) ctab.getSummaryField(groupSumIndex);
				// Matching is by object identity with the grid's charted summary. On a match, the
				// group is tied to the chart's first data field, the only one the cross-tab path
				// builds.
				if (sfdefn == sf)
					summary = result.getDataFields().get(0);
			}
		}
			
		// The summary passed here is null unless the percentage condition matched.
		return builder.buildGroup(ctabDefn, group, null, summary);
	}


	/**
	 * The grid dimension feeding the Series axis (vertical) or the Group axis is located, and -1
	 * there means no group. Detail grids build a new group and sort from that dimension's group
	 * options. Group grids reuse the report's own group and sort.
	 */
	private IGroup createAxisGroup(VisualizationObject visObj, boolean isVerticalGroup) {
		
		ValueGridDefinition valDef = visObj.getValueGridDefinition();
		VisualizationDefinition visDef = visObj.getAnalysisDefinition();
		
		EROMGroupBuilder groupBuilder = null;
		RecordSortBuilder sortBuilder = null;
		IGroup group = null;
		ISort sort = null;
		
		int groupIndex = getDimensionIndex(valDef, PFJDriverUtils.getDimensionFeedDefID(visDef.getGraphicInstance(),
			isVerticalGroup ? PFJDriverUtils.PFJAxisType.Series : PFJDriverUtils.PFJAxisType.Group));
		if (groupIndex < 0)
			return null;
			
		if (valDef instanceof DetailValueGridDefinition) {
			
			DetailValueGridDefinition grid = (DetailValueGridDefinition) valDef;
			groupBuilder = EROMGroupBuilder.create(reportDocument);
			sortBuilder = RecordSortBuilder.create(reportDocument);
			
			groupBuilder.setReportInfoContext(reportInfoContext);
			sortBuilder.setReportInfoContext(reportInfoContext);
			
			IGroupOptions groupOpt = grid.getGroupOptions(groupIndex);
			SortField perfSort = null;
			
			// The preferred sort is the first primary sort for dimension 0 and the first secondary
			// sort for dimension 1. Any other index gets none.
			if (groupIndex == 0)
				perfSort = grid.getPrimarySortField(0);
			else if (groupIndex == 1)
				perfSort = grid.getSecondarySortField(0);
			
			group = groupBuilder.buildGroup(groupOpt, new Group());
			sort = sortBuilder.createSort(groupOpt, perfSort, null);
		}
		else if (valDef instanceof GroupValueGridDefinition) {
			
			assert valDef instanceof GroupValueGridDefinition;
			
			// The report group index is offset by the grid's first group option. For example, a
			// first option with group index 2 and dimension 1 gives 4: group and sort 4 are read,
			// and the group index is set to 3.
			int actualIndex = 1 + groupIndex +
				((GroupValueGridDefinition) valDef).getGroupOptions(0).getGroupIndex();
			
			group = reportInfoContext.getGroup(actualIndex);
			sort = reportInfoContext.getSort(actualIndex);
			
			if (!(group instanceof Group)) {
				//Error occured. Group is not of the expected type
				throw new GeneralException("JRC00001746", "",
					JRCAdapterResources.getFactory(),
					"CannotSetGroupIdx", 0);
			}
				
			((Group)group).setGroupIndex(actualIndex - 1);
		}
		else
			return null;
		
		// The sort is attached in both branches and may be null when the builder or context
		// supplies none.
		group.setSort(sort);
		return group;
	}
	
	/**
	 * The index of the grid dimension that feeds a chart axis: the index kept by the dimension
	 * record labelled with the feed id (as AddVisualizationGroupCommand made it); -1 when the grid
	 * has no dimension of that feed.
	 */
	private static int getDimensionIndex(ValueGridDefinition grid, String feedId) {
		VisualizationDataMapper.VisualizationDimensionMapRecord dimensionRecord = grid.findDimensionRecord(feedId, 0);
		return dimensionRecord == null ? -1 : dimensionRecord.getIndex();
	}

	/**
	 * Header sections map to the header kind and others to the footer kind. Detail maps to detail
	 * whatever its header flag. A null section or any other pair kind raises
	 * IllegalArgumentException.
	 */
	private AreaSectionKind convertSectionKind(Section section) {
		
		if (section == null) {
			throw new IllegalArgumentException();
		}
		
		AreaPairKind pairKind = section.getAreaPairKind();
		boolean isHeader = section.isHeaderSection();
		
		switch (pairKind) {
			case report:		
				return isHeader ? AreaSectionKind.reportHeader : AreaSectionKind.reportFooter;		
			case page:
				return isHeader ? AreaSectionKind.pageHeader : AreaSectionKind.pageFooter;
			case group: {
				return isHeader ? AreaSectionKind.groupHeader : AreaSectionKind.groupFooter;
			}
			case detail: {
				return AreaSectionKind.detail;
			}
			default:
				throw new IllegalArgumentException();
		}
	}
}
