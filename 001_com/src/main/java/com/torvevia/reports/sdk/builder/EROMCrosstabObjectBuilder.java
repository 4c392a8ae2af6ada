package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.definition.CrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;

import java.util.List;
import java.util.Locale;

/**
 * Responsible for building a Crosstab Object from a JRC Crosstab engine.
 *
 */
public class EROMCrosstabObjectBuilder extends EROMBuilderBase
{
	/**
	 * Resolves summary fields; shares the fetch context set through setReportInfoContext.
	 */
	private SummaryFieldBuilder summaryContext;
	private EROMGroupBuilder groupBuilder;
	private RecordSortBuilder sortBuilder;

	/**
	 * Creates a new instance of EROMCrosstabObjectBuilder.
	 *
	 * @param doc
	 *            Report document
	 */
   public static EROMCrosstabObjectBuilder create(ReportDocument doc)
   {
      return new EROMCrosstabObjectBuilder(doc);
   }
    
	   private EROMCrosstabObjectBuilder(ReportDocument doc)
	{
		super(doc);
		this.summaryContext = SummaryFieldBuilder.create(doc);
		this.groupBuilder = EROMGroupBuilder.create(doc);
		this.sortBuilder = RecordSortBuilder.create(doc);
	}

	/**
	 * Method for converting a JRC CrossTabObject to an instance of crosstabObject
	 * from EROM.
	 *
	 * @param xtab
	 *            The JRC crosstab object
	 * @return a new instance of the crosstabObject from EROM with the appropriate
	 *         properties set
	 */
	public ICrossTabObject toCrossTabObject(CrossTabObject xtab)
	{
		ICrossTabObject result = new com.dranetor.sdk.occa.report.definition.CrossTabObject();
		ReportObjectBuilder.copyCommonProperties(xtab, result);

		setDefinition(result, xtab.getGridDefinition());

		populateFormat(result.getCrossTabFormat(), xtab, locale);

		return result;
	}

	public static void populateFormat(ICrossTabFormat format, CrossTabObject xtabObj, Locale locale)
	{
		CrossTabDefinition xtab = xtabObj.getGridDefinition();
		CrossTabStyle style = (CrossTabStyle) xtab.getStyle();

		ICrossTabStyle targetStyle = format.getCrossTabStyle();
		if (targetStyle == null)
		{
			targetStyle = new com.dranetor.sdk.occa.report.definition.CrossTabStyle();
		}

		// Copy the viewable data from style to targetStyle
		JRCToEROMTypeUtility.applyCrossTabStyle(style, targetStyle);

		// Other copies
		targetStyle.setSummarizedFieldDirection(JRCToEROMTypeUtility.summarizedFieldDirection(xtab.getArrangement()));
		targetStyle.enableShowCellMargins(style.isShowCellMargins());

		// Group counts include the extra corner group, which is why rows and columns start at
		// index 1 and map to format index i - 1.
		int rowCount = xtab.getRowCount();
		int columnCount = xtab.getColumnCount();

		// Fill in the formatting information for the rows/columns from index 1 on;
		// the corner groups are formatted separately below
		for (int i = 1; i < rowCount; i++)
			populateGroupFormat(xtab.getRow(i), (CrossTabGroupFormat) format.getRowFormat(i - 1), locale);
		for (int i = 1; i < columnCount; i++)
			populateGroupFormat(xtab.getColumn(i), (CrossTabGroupFormat) format.getColumnFormat(i - 1), locale);

		format.setCrossTabStyle(targetStyle);

		CrossTabRow cornerRow = (CrossTabRow) xtabObj.getRow(0);
		CrossTabColumn cornerColumn = (CrossTabColumn) xtabObj.getColumn(0);
		// The corner row and column go into the last format slot, count - 1; for three row groups
		// the corner lands in row format 2.
		populateGroupFormat(cornerRow, (CrossTabGroupFormat) format.getRowFormat(rowCount - 1), locale);
		populateGroupFormat(cornerColumn, (CrossTabGroupFormat) format.getColumnFormat(columnCount - 1), locale);

		// Now iterate over every cell to get the groupSummary Fieldobject
		for (int row1 = 0; row1 < xtabObj.getRowCount(); row1++)
		{
			for (int column1 = 0; column1 < xtabObj.getColumnCount(); column1++)
			{
				GridCell cell = xtabObj.getCell(row1, column1);
				for (int i = 0; i < cell.getFieldCount(); i++)
				{
					// Index 0 maps to the last position, every other index moves down by one
					int sRow = (row1 == 0 ? xtabObj.getRowCount() : row1) - 1;
					int sColumn = (column1 == 0 ? xtabObj.getColumnCount() : column1) - 1;

					IFieldObject summaryField = new FieldObject();
					EROMFieldObjectBuilder.buildFieldObject(cell.getFieldObject(i), summaryField, locale);
					// The field object index i doubles as the summary definition index, so each
					// cell is assumed to hold one field object per summary in order.
					FieldDefinition fDef = xtab.getSummaryField(i);
					SummaryFieldDefinition sfDef = (fDef instanceof SummaryFieldDefinition) ? (SummaryFieldDefinition) fDef : null;
					if (sfDef != null && sfDef.getSummarizedField().isRunningTotalField())
					{
						// Running totals use the summarized field's name prefixed with "#" as data
						// source name; unsupported summaries get none.
						summaryField.setDataSourceName("#" + sfDef.getSummarizedField().getName());
					}
					else if (sfDef != null && sfDef.getOperation() != SummaryOperation.PLACE_HOLDER)
					{
						summaryField.setDataSourceName(sfDef.getFormulaPrefix());
					}
					format.setSummaryCell(sRow, sColumn, i, summaryField);
				}
			}
		}
	}

	public static void populateGroupFormat(GridGroup group, CrossTabGroupFormat gridGroupFormat, Locale locale)
	{
		JRCToEROMTypeUtility.applyGridGroupFormat(group, gridGroupFormat);

		gridGroupFormat.setAliasForFormulas(group.getName());

		// The field object is the group label if there is one, otherwise the text object is used.
		com.dranetor.reports.reportdefinition.FieldObject groupLabelFieldObject = group.getFieldObject(); // returns 'null' if not present
		// A group without a field object falls back to its text object as label.
		ReportObject groupNameObj = (groupLabelFieldObject == null) ? group.getTextObject() : groupLabelFieldObject;

		if (groupNameObj instanceof com.dranetor.reports.reportdefinition.FieldObject)
		{
			IFieldObject targetGroupLabelFieldObject = new FieldObject();
			// Built from groupLabelFieldObject, which is non-null whenever this branch runs.
			EROMFieldObjectBuilder.buildFieldObject(groupLabelFieldObject, targetGroupLabelFieldObject, locale);
			targetGroupLabelFieldObject.setDataSourceName(group.getCondition().getGroupField().getFormulaForm());
			gridGroupFormat.setGroupLabel(targetGroupLabelFieldObject);
		}
		else
		// must be a text Object
		{
			gridGroupFormat.setGroupLabel(EROMTextObjectBuilder.convertTextObject((TextObject) groupNameObj));
		}

		List groupSummaryTextObjects = group.isRow() ? ((CrossTabRow) group).getSummaryLabels() : ((CrossTabColumn) group).getSummaryLabels();

		if (groupSummaryTextObjects != null)
		{
			gridGroupFormat.adjustGroupSummaryLabelSize(groupSummaryTextObjects.size());
			for (int i = 0; i < groupSummaryTextObjects.size(); ++i)
				gridGroupFormat.setGroupSummaryLabel(i, EROMTextObjectBuilder
						.convertTextObject((TextObject) groupSummaryTextObjects.get(i)));
		}
		else
			gridGroupFormat.adjustGroupSummaryLabelSize(0);
		// The text object is the subtotal label only when a field object already serves as the
		// group label.
		if (groupLabelFieldObject != null)
		{
			TextObject subToalObject = group.getTextObject();
			if (subToalObject != null)
				gridGroupFormat.setGroupSubTotalLabel(EROMTextObjectBuilder.convertTextObject(subToalObject));
		}
	}

	/**
	 * Get the summary field used to initialize a group condition for this group.
	 *
	 * @param egroup
	 *            The group whose condition field is the fallback.
	 * @param xtab
	 *            The definition of the crosstab
	 * @param gc
	 *            The group options holding the sort orders
	 * @param index
	 *            the index through lists within the GroupOptions
	 */
    private IField getSortSummaryField(IGroup egroup, ICrossTabDefinition xtab, IGroupOptions gc, int index)
	{
		IntegerPairArray sortOrders = gc.getGroupIndexPairs();
		IField field;

		// Falls back to the group condition field when no sort order exists or its summary index
		// is out of range for the target crosstab.
		if (sortOrders == null || sortOrders.size() <= 0 || sortOrders.getSecond(index) >= xtab.getSummaryFields().size())
		{
			field = egroup.getConditionField();
		}
		else
		{
			field = ((CrossTabSummary) xtab.getSummaryFields().get(sortOrders.getSecond(index))).getSummaryField();
		}

		return field;
	}

	/**
	 * @return the specified sorting, or the default sorting of the group options if index is out of range
	 */
	private SortField getSortField(CrossTabDefinition xtab, IGroupOptions gc, int index)
	{
		IntegerPairArray sortOrders = gc.getGroupIndexPairs();
		SortField result;

		// The same fallback rule as getSortSummaryField, measured against the source crosstab's
		// summary count.
		if (sortOrders == null || sortOrders.size() <= 0 || sortOrders.getSecond(index) >= xtab.getSummaryCount())
		{
			result = new SortField(gc.getConditionField(), gc.getSortDirection());
		}
		else
		{
			// Each sort order pair holds the direction first and the summary index second.
			SortDirection sortDirection = SortDirection.fromInt(sortOrders.getFirst(index));
			FieldDefinition field = xtab.getSummaryField(sortOrders.getSecond(index));
			if (field instanceof SummaryFieldDefinition)
			{
				SummaryFieldDefinition sfd = (SummaryFieldDefinition) field;
				if (sfd.getSummarizedField() instanceof RunningTotalFieldDefinition)
				{
					// if selected as a sort field, use the running total itself instead
					field = sfd.getSummarizedField();
				}
			}
			result = new SortField(field, sortDirection);
		}
		return result;
	}

	@Override
    public void setReportInfoContext(FetchReportInfoContext ctx)
	{
		super.setReportInfoContext(ctx);
		this.groupBuilder.setReportInfoContext(ctx);
		this.summaryContext.setReportInfoContext(ctx);
		this.sortBuilder.setReportInfoContext(ctx);
	}

	/**
	 * Builds an SDK group with its sort from a crosstab grid group.
	 */
	IGroup buildGroup(CrossTabDefinition xtab,
			GridGroup grid_group,
			ICrossTabDefinition targetXtab,
			IField field)
	{
		IGroup result = new Group();

		// Without a fetch context, an empty group with no sort is returned.
		if (this.reportInfoContext == null)
			return result;
        IGroupOptions groupOptions = ((CrossTabGroupCondition)grid_group.getCondition()).getGroupOptions();

		result = this.groupBuilder.buildGroup(groupOptions, new Group());

		SortField sortField = getSortField(xtab,
		                                   groupOptions, 0);

		if (field == null && targetXtab != null)
		{
			field = getSortSummaryField(result,
		                               targetXtab,
		                               groupOptions,
		                               0);
		}

		ISort sort = this.sortBuilder.createSort(groupOptions, sortField, field);

		// If the sort field is a summary, use the matching summary field of the target crosstab
        IField f = sort.getSortField();
		// The sort field is swapped for the target crosstab's own summary instance with equal
		// content, so the sort refers to an object in the definition.
		if (f instanceof ISummaryFieldBase && targetXtab != null)
		{
			ISummaryFieldBase summaryField = (ISummaryFieldBase) f;
			for (int i = 0; i < targetXtab.getSummaryFields().size(); i++) // run on all summary fields of the whole crosstab
			{
				ISummaryFieldBase tempSummaryField = targetXtab.getSummaryFields().getSummary(i).getSummaryField();
				if (summaryField.hasContent(tempSummaryField))
				{
					sort.setSortField(tempSummaryField);
					break;
				}
			}
		}

		result.setSort(sort);
		return result;
	}

	/**
	 * Builds the EROM summary list from the summary field definitions of the JRC crosstab.
	 */
	private static CrossTabSummaries buildSummaries(CrossTabDefinition xtab, SummaryFieldBuilder ctx)
	{
		// With no fetch context, summary stays null and an entry with a null summary is still
		// added.
		final FetchReportInfoContext fctx = ctx.reportInfoContext;

		CrossTabSummaries lst = new CrossTabSummaries();
		for (int jj = 0; jj < xtab.getSummaryCount(); jj++)
		{
			FieldDefinition sfd = xtab.getSummaryField(jj);
			ISummaryFieldBase summary = null;
			if (sfd.isSummary())
			{
				SummaryFieldDefinition sd = (SummaryFieldDefinition) sfd;

				if (fctx != null)
				{
					if (sd.getSummarizedField().isRunningTotalField())
					{
						summary = (ISummaryFieldBase) fctx.findField(sd.getSummarizedField());
					}
					else if (sd.getOperation() != SummaryOperation.PLACE_HOLDER)
					{
						summary = ctx.createSummaryField(sd);
					}
					else
						continue;
				}
			}

			if (summary instanceof ISummaryField)
			{
				((ISummaryField) summary).setGroup(null);
			}

			CrossTabSummary csb = new CrossTabSummary();
			csb.setSummaryField(summary);

			lst.add(csb);
		}
		return lst;
	}

	/**
	 * Fills in summaries, row and column groups and percentages of the definition.
	 */
	private ICrossTabDefinition populateDefinition(ICrossTabDefinition result, CrossTabDefinition gd)
	{
		// Both branches set the summary fields; a null result only adds creation first.
		if (result == null)
		{

			result = new com.dranetor.sdk.occa.report.definition.CrossTabDefinition();

			result.setSummaryFields(buildSummaries(gd, this.summaryContext));
		}
		else
		{
			result.setSummaryFields(buildSummaries(gd, this.summaryContext));
		}
		Groups rowGroups = new Groups();
		// Loop through the 'row' groups;
		for (int ii = 0; ii < gd.getGroupRowCount(); ii++)
		{
			Group g;
			GridGroup group = gd.getGroupRow(ii);
			{
				g = (Group) buildGroup(gd, group, result, null);
				if (g != null)
				{
					g.setGroupIndex(ii);
				}
				// Groups are inserted by their loop index, even when buildGroup returns a group
				// with no sort.
				rowGroups.add(ii, g);
			}
		}
		Groups colGroups = new Groups();
		// Loop through the 'column' groups;
		for (int jj = 0; jj < gd.getGroupColumnCount(); jj++)
		{
			Group g;
			GridGroup group = gd.getGroupColumn(jj);
			{
				g = (Group) buildGroup(gd, group, result, null);
				if (g != null)
				{
					g.setGroupIndex(jj);
				}
				colGroups.add(jj, g);
			}
		}

		// Row and column groups must be set before populatePercentages, which reads them by index.
		result.setRowGroups(rowGroups);

		result.setColumnGroups(colGroups);

		populatePercentages(result, gd);

		return result;
	}

	void setDefinition(ICrossTabObject to, CrossTabDefinition gd)
	{
		ICrossTabDefinition result = to.getCrossTabDefinition();

		if (result == null)
		{
			result = new com.dranetor.sdk.occa.report.definition.CrossTabDefinition();
		}

		to.setCrossTabDefinition(result);

		populateDefinition(result, gd);
	}

	/**
	 * Populates the percentage information on the ICrossTabDefinition based on the supplied CrossTabDefinition.
	 *
	 * @param iCrossTabDef
	 *            the crosstab definition to store the info in
	 * @param gridDef
	 *            the crosstab definition to read the info from
	 */
	private void populatePercentages(ICrossTabDefinition iCrossTabDef, CrossTabDefinition gridDef)
	{
		// Summary i is paired with definition i, so this relies on buildSummaries having skipped
		// no entries.
		for (int i = 0; i < iCrossTabDef.getSummaryFields().size(); i++)
		{
			FieldDefinition xtabSummaryFieldDefinition = gridDef.getSummaryField(i);
			ICrossTabSummary crossTabSummary = iCrossTabDef.getSummaryFields().getSummary(i);
			ISummaryFieldBase summaryField = crossTabSummary.getSummaryField();

            SummarizedFieldDirection sfd = null;
			// Only Handle those field definitions that are Summary field definitions
			if (xtabSummaryFieldDefinition.isSummary())
			{
				SummaryFieldDefinition sfd2 = (SummaryFieldDefinition) xtabSummaryFieldDefinition;

				if (summaryField instanceof ISummaryField)
				{
					ISummaryField iSumfield = (ISummaryField) summaryField;

					// Only percentage summaries need the percentage settings
					if (sfd2.getSummaryType() != SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE)
					{
						iSumfield.setPercentageSummary(true);

						if (sfd2.getSummaryType() == SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE)
						{
							sfd = SummarizedFieldDirection.horizontal;
							// A percentage group index of 0 means the grand total, stored as null;
							// other values are 1-based, so index 2 refers to group 1.
							int groupThatThisSummaryIsAPercentFrom = sfd2.getPercentageLevel();
							if (groupThatThisSummaryIsAPercentFrom == 0)
							{
								iSumfield.setSecondGroupForPercentage(null);
							}
							else
							{
								iSumfield.setSecondGroupForPercentage(iCrossTabDef.getRowGroups().getGroup(
								    groupThatThisSummaryIsAPercentFrom - 1));
							}
						}
						else
						{
							// Any percentage type other than horizontal is treated as vertical and
							// uses column groups.
							sfd = SummarizedFieldDirection.vertical;
							int groupThatThisSummaryIsAPercentFrom = sfd2.getPercentageLevel();
							if (groupThatThisSummaryIsAPercentFrom == 0)
							{
								iSumfield.setSecondGroupForPercentage(null);
							}
							else
							{
								iSumfield.setSecondGroupForPercentage(iCrossTabDef.getColumnGroups().getGroup(
								    groupThatThisSummaryIsAPercentFrom - 1));
							}
						}
						crossTabSummary.setPercentageFrom(sfd);
					}
				}
			}
		}

	}
}
